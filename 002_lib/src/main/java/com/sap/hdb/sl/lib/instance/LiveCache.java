package com.sap.hdb.sl.lib.instance;

/**
 * Database instance that may carry a LiveCache store volume.
 */
public class LiveCache extends Database {

    /**
     * @param instanceNumber The instance number of the database.
     * @param host The host where the database is running or should be installed.
     */
    protected LiveCache(InstanceNumber instanceNumber, Hostname host) {
        super(instanceNumber, host);
    }

    /**
     * @param instanceNumber The instance number of the database.
     */
    public LiveCache(InstanceNumber instanceNumber) {
        super(instanceNumber);
    }

    /**
     * Returns the data volume which is used as the LiveCache store.
     *
     * @param volumeList The list of data volumes which builds the database.
     * @return The volume that is used for the LiveCache store or <code>null</code>, if there is no store volume.
     */
    public DatabaseVolume getStore(DatabaseVolumeList volumeList) {
        // If several volumes are flagged as store, the last one in list order wins. If none is
        // flagged, null is returned.
        DatabaseVolume liveCacheStore = null;
        for (DatabaseVolume volume : volumeList) {
            if (volume.getIsLiveCacheStore()) {
                liveCacheStore = volume;
            }
        }
        return liveCacheStore;
    }

    public static enum LiveCacheStore {
        NO, SHARED, EXCLUSIVE;
    }
}
