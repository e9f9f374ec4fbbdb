/*
 * Caches the DatabaseSpecifics for the connected database in a lazily created singleton and
 * exposes its table map, URL and version through delegating getters. getInstance resolves the
 * specifics from a connection it borrows from ConnectionFactory and then closes. reinitialize
 * clears the DatabaseSpecificsFactory cache and rebuilds the singleton from a connection the
 * caller supplies.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.impl.DatabaseSpecifics;
import com.ibm.tklm.server.db.dao.jdbc.impl.DatabaseSpecificsFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DataBaseMetaData {
    DatabaseSpecifics dbSpecifics = null;
    private static DataBaseMetaData inst = null;
    private KMSDebug debug = KMSDebug.getDebug();
    private static final String className = DataBaseMetaData.class.getName();
    
    private DataBaseMetaData() throws TklmDataStoreException{
        initialize();
    }

    private DataBaseMetaData(Connection conn) throws TklmDataStoreException{
        initialize(conn);
    }
    
    private void initialize() throws TklmDataStoreException{
        String methodName = "initialize ()";
        debug.entry("klmstoreapi", className, methodName);
        Connection connection = null;

        try{
            connection = ConnectionFactory.getInstance().getConnection();
            dbSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(connection);
        }finally{
            try{
                // The borrowed connection is closed even when resolving the specifics throws. A
                // close error goes to the default handler.
                if (connection != null)connection.close();
            }catch(SQLException sqlException)
            {
                Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", className, methodName);

	}

    private void initialize(Connection conn) throws TklmDataStoreException{
        String methodName = "initialize (Connection)";
        debug.entry("klmstoreapi", className, methodName);
		// The caller's connection is used as is and is not closed here, so the caller keeps
		// ownership of it.
		dbSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(conn);
        debug.exit("klmstoreapi", className, methodName);

	}	    
    
    
    public static DataBaseMetaData getInstance() throws TklmDataStoreException{
        // The first call needs a working connection, so it throws while
        // ConnectionFactory.restrictAccess is set. Later calls return the cached instance without
        // touching the database.
        if(inst == null){
            inst = new DataBaseMetaData();
        }
        return inst;
    }
    
    public Map getTableMap(){
        String methodName = "getTableMap()";
        debug.entry("klmstoreapi", className, methodName);
        Map tableMap = dbSpecifics.getTableMap();
        debug.exit("klmstoreapi", className, methodName);
        return tableMap;
    }
    
    public String getURL() {
        String methodName = "getURL()";
        debug.entry("klmstoreapi", className, methodName);
        String URL = dbSpecifics.getDatabaseURL();
        debug.exit("klmstoreapi", className, methodName);
        return URL;
    }
    
    public String getProductVersion() {
        String methodName = "getProductVersion()";
        debug.entry("klmstoreapi", className, methodName);
        String version = dbSpecifics.getDatabaseVersion();
        debug.exit("klmstoreapi", className, methodName);
        return version;
    }
    
    public static DataBaseMetaData reinitialize(Connection connection) throws TklmDataStoreException{
        // Clears the DatabaseSpecificsFactory cache and then replaces the singleton
        // unconditionally. Later getInstance calls therefore see specifics resolved from this
        // connection.
        DatabaseSpecificsFactory.clearCache();
        inst = new DataBaseMetaData(connection);
        return inst;
    }
}
