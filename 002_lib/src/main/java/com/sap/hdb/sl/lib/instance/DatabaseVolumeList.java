/*
 * Loads the database volumes into a list at construction. The protected constructor, reached
 * through DatabaseVolumeFactory.getInstance, sets the system user on the connection, queries
 * M_VOLUMES and adds one DatabaseVolume per row in result order. Java serialization is refused by
 * both serialization hooks.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Contains the list of DatabaseVolumes read from the M_VOLUMES view of the database.
 * 
 *
 */
public class DatabaseVolumeList extends ArrayList<DatabaseVolume> {

    private static final long serialVersionUID = 3435286965878020870L;
    private JdbcConnection connection = null;
        
    protected DatabaseVolumeList(final JdbcConnection connection, final DatabaseSystemUser systemUser) {
        this.connection = connection;
        // The user is set before the statement is prepared, so the query runs as that user.
        this.connection.setConnectUser(systemUser);
        PreparedStatement stmt = connection.prepareSQLCommand("SELECT HOST, PORT, SERVICE_NAME, SUBPATH, LIVECACHE_STORE, REMOVE_STATUS FROM M_VOLUMES");
        
        // The prepared statement is taken as a resource, so it is closed together with the result
        // set even if reading fails.
        try (PreparedStatement statement = stmt; ResultSet result = statement.executeQuery()) {
            while ( result.next() ) {
                final Hostname hostName  = new Hostname(result.getString("HOST"));
                final DatabasePort port  = new DatabasePort(result.getString("PORT"));
                // Uppercasing with Locale.ENGLISH maps e.g. indexserver to INDEXSERVER regardless
                // of the default locale; an unknown name throws IllegalArgumentException and a
                // null one NullPointerException.
                final Instance.ServiceName serviceName  = Instance.ServiceName.valueOf(result.getString("SERVICE_NAME").toUpperCase(Locale.ENGLISH));
                // Taken as stored, without any case change, so it must match a constant name
                // exactly.
                final LiveCache.LiveCacheStore liveCacheStore  = LiveCache.LiveCacheStore.valueOf(result.getString("LIVECACHE_STORE"));
                final DatabaseVolume volume = new DatabaseVolume(hostName, port, serviceName, liveCacheStore);       
                this.add(volume);
            }
        }catch (SQLException e) {
            throw new HdbException(e);    
        }
      
    }
    
    /**
     * Throws an exception that the class is not serializable
     * 
     * @param out Object output stream
     * 
     */
    private void writeObject( final ObjectOutputStream out) throws NotSerializableException {
        // ArrayList is serializable, so these hooks stop the list and its connection from being
        // written or read.
        throw new NotSerializableException(this.getClass().getName());
    }

    /**
     * Throws an exception that the class is not serializable
     * 
     * @param in Object input stream
     * 
     */
    private void readObject( final ObjectInputStream in) throws NotSerializableException {
        throw new NotSerializableException(this.getClass().getName());
    }

}
