/*
 * Supplies JDBC connection settings from one static Properties object, which every instance
 * returns from getConnectionProperties. The static setters fill that object, so the last call
 * decides the settings for all instances.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.server.db.dao.jdbc.IConnectionPropertiesProvider;

import java.util.Properties;

public class DBPropertiesProviderImpl implements IConnectionPropertiesProvider {

	static Properties props = new Properties();
	private static final KMSDebug debug = KMSDebug.getInstance();
	private static final String className = DBPropertiesProviderImpl.class.getName();

	public static void setConnectionProperties(String jdbcURL, String jdbcUID, String jdbcPW, String driverClass)
			throws Exception {
		String methodName = "setConnectionProperties";
		// The password is left out of the traced entry arguments.
		debug.entry("migrate", className, methodName, new Object[] { jdbcURL, jdbcUID, driverClass });
		props.setProperty("driverClass", driverClass);
		props.setProperty("url", jdbcURL);
		props.setProperty("user", jdbcUID);
		props.setProperty("password", jdbcPW);
		debug.exit("migrate", className, methodName);
	}

	public static void setConnectionProperties(String jdbcURL, String jdbcUID, String jdbcPW, String db2Principal,
			String driverClass) throws Exception {
		String methodName = "setConnectionProperties";
		debug.entry("migrate", className, methodName, new Object[] { jdbcURL, jdbcUID, db2Principal, driverClass });
		// Sets the four basic keys first, then adds the Kerberos principal and security mechanism
		// on top.
		setConnectionProperties(jdbcURL, jdbcUID, jdbcPW, driverClass);
		props.setProperty("kerberosServerPrincipal", db2Principal);
		String secmech = new String("11");
		props.setProperty("securityMechanism", secmech);
		debug.exit("migrate", className, methodName);
	}

	@Override
	public Properties getConnectionProperties() {
		// Returns the shared object itself rather than a copy, so later setter calls change what
		// earlier holders see.
		return props;
	}
}
