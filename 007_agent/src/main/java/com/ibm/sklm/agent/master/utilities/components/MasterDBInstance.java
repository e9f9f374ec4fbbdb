/*
 * Opens a JDBC connection to a DB2 database whose host, port, name and credentials come from
 * MasterUtilitiesConfig. getInstance must be called first because it assigns the static
 * utilityConfig field that getLocalConnection reads. The settings are stored in
 * DBConnPropertiesProviderImpl, system properties name the provider classes, and then
 * ConnectionFactory is renewed to hand out a connection.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.sql.Connection;

public class MasterDBInstance {

	private static final String CLASS_NAME = MasterDBInstance.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();
	private static MasterDBInstance masterDB = new MasterDBInstance();
	public static MasterUtilitiesConfig utilityConfig;

	// Empty private constructor
	private MasterDBInstance() {}
	
	/**
	 * Loads the utilities configuration and returns the MasterDBInstance
	 */
	public static MasterDBInstance getInstance() {
		// The config reference is fetched again on every call, while the returned object is
		// created once when the class loads.
		utilityConfig = MasterUtilitiesConfig.getInstance();
		return masterDB;
	}
	
	public static Connection getLocalConnection(){

		// Establish connection properties to be used
		String databaseIP = utilityConfig.getProperty(MasterUtilitiesConfig.DB_IP);
		String databasePort = utilityConfig.getProperty(MasterUtilitiesConfig.DB_PORT);
		String databaseName = utilityConfig.getProperty(MasterUtilitiesConfig.DB_NAME);
		String databaseUser = utilityConfig.getProperty(MasterUtilitiesConfig.DB_USER);
		String databasePassword = utilityConfig.getProperty(MasterUtilitiesConfig.DB_PASSWORD);
		utilityConfig.getProperty(MasterUtilitiesConfig.DB_TYPE);

		Connection conn = null;
		String connectionString = "jdbc:db2://" + databaseIP + ":" + databasePort + "/" + databaseName;
		System.out.println(connectionString);
		try {
			try {
				// Any failure while storing the settings is printed, and the method still
				// continues to the factory.
				DBConnPropertiesProviderImpl.setConnectionProperties(connectionString, databaseUser, databasePassword,
						"com.ibm.db2.jcc.DB2Driver");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These are process-wide system properties, so they apply to any code in the JVM that
			// reads these keys after this point.
			System.setProperty("tklm.connection.properties.provider",
					"com.ibm.sklm.agent.master.utilities.components.DBConnPropertiesProviderImpl");
			System.setProperty("tklm.connection.provider",
					"com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider");

			ConnectionFactory.getInstance();

			// On TklmDataStoreException the stack trace is printed and null is returned, so
			// callers must check the result before using it.
			conn = ConnectionFactory.renew().getConnection();

			System.out.println("Conn=" + conn);

		} catch (TklmDataStoreException e) {
			e.printStackTrace();
			conn = null;
		}

		return (conn);
	}
}
