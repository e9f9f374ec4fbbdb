/*
 * Keeps JDBC connection settings in one static Properties object that every instance shares. The
 * static setters fill it, and getConnectionProperties hands it to connection code through
 * IConnectionPropertiesProvider, so a setter must run before any connection is made.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.server.db.dao.jdbc.IConnectionPropertiesProvider;

import java.util.Properties;

public class DBPropertiesProviderImpl implements IConnectionPropertiesProvider {
    
    /**
     * Nothing ever clears it, so keys from an earlier call stay: calling the four-argument setter
     * after the five-argument one keeps the Kerberos entries.
     */
    static Properties props = new Properties();
    private static final KMSDebug debug = KMSDebug.getInstance();
    private static final String className = DBPropertiesProviderImpl.class.getName();
    
    public static void setConnectionProperties(String jdbcURL, String jdbcUID, String jdbcPW, String driverClass) throws Exception {
        final String methodName = "setConnectionProperties";
        
        // The password is left out of the traced arguments.
        debug.entry("migrate", className, methodName, new Object[] {jdbcURL, jdbcUID, driverClass});
        
        props.setProperty("driverClass", driverClass);
    	props.setProperty("url", jdbcURL);
    	props.setProperty("user", jdbcUID);
    	props.setProperty("password", jdbcPW);
    	
    	debug.exit("migrate", className, methodName);
    }
    
    public static void setConnectionProperties(String jdbcURL, String jdbcUID, String jdbcPW, String db2Principal, String driverClass) throws Exception {
        final String methodName = "setConnectionProperties";
        
        debug.entry("migrate", className, methodName, new Object[] {jdbcURL, jdbcUID, db2Principal, driverClass});
        
        setConnectionProperties(jdbcURL, jdbcUID, jdbcPW, driverClass);
        // Runs after the base setter, so these two keys are added on top of the four basic ones.
        props.setProperty("kerberosServerPrincipal", db2Principal);
        props.setProperty("securityMechanism", new String("11"));
        
        debug.exit("migrate", className, methodName);
    }
    
    /**
     * Returns the shared object itself, so later setter calls change what earlier callers hold.
     */
    public Properties getConnectionProperties() {
    	return props;
    }
}
