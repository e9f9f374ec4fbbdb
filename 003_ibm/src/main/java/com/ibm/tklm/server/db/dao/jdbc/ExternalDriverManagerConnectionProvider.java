/*
 * Supplies JDBC connections through DriverManager, using properties from a pluggable
 * IConnectionPropertiesProvider named by tklm.connection.properties.provider (environment variable
 * first, then system property). initialize must run first: it loads the properties and registers
 * the driver class found under driverClass. getConnection keeps one physical connection in a
 * field, opens it on first use or after it has closed, and returns a new ExternalConnectionWrapper
 * around that same connection on every call.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ExternalDriverManagerConnectionProvider implements IConnectionProvider {

	private KMSDebug debug = KMSDebug.getDebug();
	public static final String CLASS_NAME = ExternalDriverManagerConnectionProvider.class
			.getName();
	public static final String TKLM_CONNECTION_PROPERTIES_PROVIDER = "tklm.connection.properties.provider";
	public static final String CONNECTION_PROPS_PROVIDER_CLASS_NAME = "com.ibm.tklm.server.db.dao.jdbc.IConnectionPropertiesProvider";
	/**
	 * Keys read from the loaded properties; the whole Properties object also goes to
	 * DriverManager, so user and password reach the driver under the standard property names.
	 */
	public static final String DB_DRIVER_CLASS = "driverClass";
	public static final String DB_URL = "url";
	public static final String DB_UID = "user";
	public static final String DB_PWD = "password";
	
	public static final String DB_PRINCIPAL = "kerberosServerPrincipal";
	public static final String DB_SEC_MECH = "securityMechanism";

	private String driverClass = null;
	private Properties connectionProperties = null;
	/**
	 * One connection shared by all callers; it is reset to null whenever getConnection fails.
	 */
	private Connection connection = null;

	/**
	 * Loads the connection properties and registers the configured JDBC driver.
	 * 
	 * @throws TklmDataStoreException
	 */
	@Override
	public void initialize() throws TklmDataStoreException {
		final String methodName = "initialize()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		try {
			connectionProperties = getConnectionProperties();
			driverClass = connectionProperties
					.getProperty(DB_DRIVER_CLASS);
			// A missing driverClass gives Class.forName a null, whose NullPointerException is
			// caught below and wrapped like any other failure.
			Class clazz = Class.forName(driverClass);
			// Only an SQLException from registration goes to the shared SQL handler; reflection
			// and other errors are wrapped in TklmDataStoreException.
			DriverManager.registerDriver((Driver) clazz.newInstance());

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} catch (Exception ex) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, ex);
			throw new TklmDataStoreException(ex);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Gets the database connection from Connection Properties Provider 

	 * @throws TklmDataStoreException
	 */
	@Override
	public Connection getConnection() throws TklmDataStoreException {
		final String methodName = "getConnection()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		String url=null;
		try {
			// Reuses the open connection; if isClosed itself throws, the catch below turns that
			// into a BadConnectionException.
			if( connection != null && !connection.isClosed() ) {
				return new ExternalConnectionWrapper(connection);
			}
			url = connectionProperties.getProperty(DB_URL);
			String user = connectionProperties.getProperty(DB_UID);
			connectionProperties
					.getProperty(DB_PWD);

			StringBuffer buff = new StringBuffer();
			buff.append("\n");
			buff.append("+-------------------------------+\n");
			buff.append("| USING DriverManager CLASS   |\n");
			buff.append("+-------------------------------+\n");
			buff.append("\n");
			buff.append("  Loading JDBC Driver  -> " + driverClass + "\n");
			// URL and user appear in the trace only when secret tags may be shown; otherwise they
			// are masked.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				buff.append("  Connecting to        -> " + url + "\n");
			} else {
				buff.append("  Connecting to        -> ****** " + "\n");
			}
		
			connection = DriverManager.getConnection(url,
					connectionProperties);
			
			if (PropertyChecker.shouldDisplaySecretTags()) {
				buff.append("  Connected as         -> " + user + "\n");
			} else {
				buff.append("  Connected as         -> ****** " + "\n");
			}
			

			debug.trace("klmstoreapi", CLASS_NAME, methodName, buff.toString());
			
		} catch (Exception ex) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, ex);
			// Cleared so the next call tries a fresh connect. The exception carries url, which is
			// still null if the failure came from the isClosed check.
			connection = null;
			BadConnectionException bce = new BadConnectionException(ex);
			bce.setDataSourceName( url );
			throw bce;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return new ExternalConnectionWrapper(connection);
	}

	private Properties getConnectionProperties()
			throws IllegalAccessException, InstantiationException,
			ClassNotFoundException {

		// If neither the environment variable nor the property is set, Class.forName gets null and
		// the resulting unchecked exception is wrapped by initialize.
		String cpiClassName = System
				.getenv(TKLM_CONNECTION_PROPERTIES_PROVIDER);

		if (cpiClassName == null) {
			cpiClassName = System
					.getProperty(TKLM_CONNECTION_PROPERTIES_PROVIDER);
		}
		Class cpi = Class.forName(cpiClassName);
		IConnectionPropertiesProvider connectionsProvider = (IConnectionPropertiesProvider) cpi
				.newInstance();

		return connectionsProvider.getConnectionProperties();
	}
}
