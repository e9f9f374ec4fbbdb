/*
 * Caches database-specific details (table map, URL, version) from DatabaseSpecificsFactory and
 * serves them through a lazily created singleton. getInstance borrows a connection from
 * ConnectionFactory only for the lookup and closes it. reinitialize clears the factory cache and
 * rebuilds from a caller's connection. clean empties and discards everything, so the next
 * getInstance starts over.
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
	/**
	 * Filled by either initialize and set to null by clean; the getters must not be called on an
	 * instance after clean.
	 */
	DatabaseSpecifics dbSpecifics = null;
	private static DataBaseMetaData inst = null;
	private KMSDebug debug = KMSDebug.getDebug();
	private static final String className = DataBaseMetaData.class.getName();
	private DataBaseMetaData() throws TklmDataStoreException {
		initialize();
	}
	
	private DataBaseMetaData(Connection conn) throws TklmDataStoreException {
		initialize(conn);
	}

	private void initialize() throws TklmDataStoreException {
		final String methodName = "initialize ()";
		debug.entry("klmstoreapi", className, methodName);
		Connection connection = null;
		try
		{
			// The connection serves only the specifics lookup and is closed in the finally block
			// even if the lookup throws; a close failure goes to Utils.defaultSqlExceptionHandler.
			connection = ConnectionFactory.getInstance().getConnection();
			dbSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(connection);
		}
		finally
		{
			try
			{
				if (connection != null)
					connection.close();
			}
			catch (SQLException sqlException)
			{
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName);
	} 

	/**
	 * The caller keeps ownership of conn; it is not closed here.
	 */
	private void initialize(Connection conn) throws TklmDataStoreException {
		final String methodName = "initialize (Connection)";
		debug.entry("klmstoreapi", className, methodName);
		dbSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(conn);
		debug.exit("klmstoreapi", className, methodName);
	} 

	public static DataBaseMetaData getInstance() throws TklmDataStoreException {
		// Double-checked so that only one thread opens a connection to build the shared instance.
		if (inst == null) {
			synchronized (DataBaseMetaData.class) {			
				if (inst == null) {
					inst = new DataBaseMetaData( );
				}
			}
		}		
		return inst;
	}

	public Map getTableMap() {
		final String methodName = "getTableMap()";
		debug.entry("klmstoreapi", className, methodName);
		Map tableMap = dbSpecifics.getTableMap();
		debug.exit("klmstoreapi", className, methodName);
		return tableMap;
	}
	
	public String getURL() {
		final String methodName = "getURL()";
		debug.entry("klmstoreapi", className, methodName);
		String URL = dbSpecifics.getDatabaseURL();
		debug.exit("klmstoreapi", className, methodName);
		return URL;
	}

	public String getProductVersion() {
		final String methodName = "getProductVersion()";
		debug.entry("klmstoreapi", className, methodName);
		String version = dbSpecifics.getDatabaseVersion();
		debug.exit("klmstoreapi", className, methodName);
		return version;
	}

	/*
	 *  This method refreshes the dbSpecifics object with the passed connection,
	 *  so that information can be taken from a database other than the one
	 *  used when the instance was first created.
	 */
	public static DataBaseMetaData reinitialize(Connection connection) throws TklmDataStoreException {
		// All cached database specific data is cleared in this call
		DatabaseSpecificsFactory.clearCache();
		// Replaces the singleton, so later getInstance calls see the data of the passed
		// connection.
		inst = new DataBaseMetaData(connection);
		return inst;
	}


	public void clean() {
		// Empties the table map before dropping the references, and nulls inst so the next
		// getInstance rebuilds from a fresh connection.
		dbSpecifics.getTableMap().clear();
		dbSpecifics = null;
		DatabaseSpecificsFactory.clearCache();
		inst = null;		
	}
}
