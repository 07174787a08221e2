package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;

public class DatabaseVolumeFactory {
    
    /**
     * Provide instance of the DatabaseVolumes
     * 
     * @param connection
     * @param systemUser
     * @return
     */
    public static DatabaseVolumeList getInstance(final JdbcConnection connection, final DatabaseSystemUser systemUser) {
        // Each call queries M_VOLUMES again and sets systemUser as the connect user on the given
        // connection.
        return new DatabaseVolumeList(connection, systemUser);
    }

}
