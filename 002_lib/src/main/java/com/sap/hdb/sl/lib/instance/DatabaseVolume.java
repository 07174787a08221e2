/*
 * Holds one volume's host, port, service and liveCache store as read by DatabaseVolumeList. All
 * fields are set once in the constructor and are only read afterwards.
 */
package com.sap.hdb.sl.lib.instance;

/**
 * Contains information about a database volume, the host name where it is located, the port, the service and the store.
 * 
 *
 */
public class DatabaseVolume {
    
    private Hostname hostName = null;
    private DatabasePort port = null;
    private Instance.ServiceName serviceName = null;
    private LiveCache.LiveCacheStore liveCacheStore = null;
    
    public DatabaseVolume(final Hostname hostName, final DatabasePort port, final Instance.ServiceName serviceName, final LiveCache.LiveCacheStore liveCacheStore) {
        this.hostName = hostName;
        this.port = port;
        this.serviceName = serviceName;
        this.liveCacheStore = liveCacheStore;
    }
    
    public Hostname getHostname() {
        return this.hostName;
    }
    
    /**
     * True only for EXCLUSIVE or SHARED; any other value, or null, gives false, since equals on
     * the constant with a null argument returns false.
     */
    public boolean getIsLiveCacheStore() {
        boolean isStore = false;
        if( LiveCache.LiveCacheStore.EXCLUSIVE.equals(this.liveCacheStore) || LiveCache.LiveCacheStore.SHARED.equals(this.liveCacheStore) ) {
            isStore = true;
        }
        
        return isStore;
    }
    
    public DatabasePort getPort() {
        return this.port;
    }
    
    public Instance.ServiceName getServiceName() {
        return this.serviceName;
    }
    
    public LiveCache.LiveCacheStore getLiveCacheStore() {
        return this.liveCacheStore;
    }

}
