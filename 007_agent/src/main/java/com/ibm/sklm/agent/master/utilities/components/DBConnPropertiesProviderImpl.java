/*
 * Keeps JDBC connection settings in one static Properties object shared by every instance.
 * setConnectionProperties writes driver class, URL, user and password under fixed keys, and
 * getConnectionProperties returns that same object. The settings must be written before a
 * connection is requested, and a later call overwrites them for every reader.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.server.db.dao.jdbc.IConnectionPropertiesProvider;

import java.util.Properties;

public class DBConnPropertiesProviderImpl implements IConnectionPropertiesProvider {


	static Properties props = new Properties();
	private static final KMSDebug debug = KMSDebug.getInstance();
	private static final String className = DBConnPropertiesProviderImpl.class.getName();
	
	
	
	public static void setConnectionProperties(String jdbcURL, String jdbcUID, String jdbcPW, String driverClass) throws Exception  {
		    final String methodName = "setConnectionProperties";
		    // The password is left out of the traced entry arguments.
		    debug.entry("migrate", className, methodName, new Object[]{jdbcURL, jdbcUID, driverClass});
		
		    props.setProperty("driverClass", driverClass);
			props.setProperty("url", jdbcURL);
			props.setProperty("user", jdbcUID);
			props.setProperty("password", jdbcPW);
			
		
			debug.exit("migrate", className, methodName); 
	
	}

	
	@Override
	public Properties getConnectionProperties() {
		return props;
	}

}
