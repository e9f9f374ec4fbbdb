/*
 * Builds a JDBC connection to the local DB2 database from the host, port, name, user and password
 * held in MasterUtilitiesConfig. getInstance must run before getLocalConnection, because it fills
 * the static utilityConfig that the connection method reads. Connection properties go to a
 * provider picked by whether Kerberos is configured, and then ConnectionFactory is renewed and
 * asked for a connection.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.sklm.server.migrate.db.backup.DBPropertiesProviderImpl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;

import java.sql.Connection;
import java.util.Properties;

public class MasterDBInstance {
	private static final String CLASS_NAME = MasterDBInstance.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();
	private static MasterDBInstance masterDB = new MasterDBInstance();
	
	/**
	 * Null until getInstance is first called, and getLocalConnection dereferences it.
	 */
	public static MasterUtilitiesConfig utilityConfig;
	
	private MasterDBInstance()
	{}
	
	public static MasterDBInstance getInstance()
	{
		utilityConfig = MasterUtilitiesConfig.getInstance();
		return masterDB;
	}

	public static Connection getLocalConnection()
	{

	    String databaseIP       =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_IP);
	    String databasePort     =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_PORT);
	    String databaseName	    =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_NAME);
	    String databaseUser     =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_USER);
	    String databasePassword =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_PASSWORD);
	    String databaseType     =   utilityConfig.getProperty(MasterUtilitiesConfig.DB_TYPE);
	    Connection conn = null;

		String connectionString = "jdbc:db2://" + databaseIP + ":" + databasePort + "/" + databaseName;
		System.out.println(connectionString);
	
		try {
			// Failures while registering properties are only printed, so the code still sets the
			// providers and asks for a connection.
			try {
				// Set Property
				if(PropertyChecker.isKerberosConfigured()) {
					Properties props    =   TKLMUtil.getKerberosPropertiesForIp(databaseIP);
					DBPropertiesProviderImpl.setConnectionProperties(connectionString, databaseUser, databasePassword, props.getProperty("kerberosServerPrincipal") , "com.ibm.db2.jcc.DB2Driver");
				} else {
					DBConnPropertiesProviderImpl.setConnectionProperties(connectionString, databaseUser, databasePassword, "com.ibm.db2.jcc.DB2Driver");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// These are set before renew() so they are in place when the factory is rebuilt; the
			// check is repeated, so it matches the branch above only while it answers the same.
			System.setProperty("tklm.connection.properties.provider", PropertyChecker.isKerberosConfigured() ? DBPropertiesProviderImpl.class.getName() : DBConnPropertiesProviderImpl.class.getName());
			System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());

			ConnectionFactory.getInstance();
			conn   =   ConnectionFactory.renew().getConnection();
			System.out.println("Conn=" + conn);
		} catch (TklmDataStoreException e1) {
			e1.printStackTrace();
			conn = null;
		}
		return conn;
	}	

}
