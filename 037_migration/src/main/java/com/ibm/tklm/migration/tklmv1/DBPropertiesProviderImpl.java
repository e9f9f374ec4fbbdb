/*
 * Holds JDBC connection settings in one class-wide Properties object. The static
 * setConnectionProperties stores the driver class, URL, user and password, and every instance
 * handed out as an IConnectionPropertiesProvider returns that same shared object from
 * getConnectionProperties. The settings must therefore be stored before a connection is requested,
 * and a later call overwrites the values seen by all instances.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.server.db.dao.jdbc.IConnectionPropertiesProvider;

import java.util.Properties;

public class DBPropertiesProviderImpl implements IConnectionPropertiesProvider
{
    static Properties props = new Properties();
    private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getInstance();
    private static final String className = com.ibm.tklm.migration.tklmv1.DBPropertiesProviderImpl.class.getName();
    public DBPropertiesProviderImpl()
    {
    }
    
    /**
     * @param url
     * @param user
     * @param password
     * @param driverClass
     * @throws Exception
     */
    public static void setConnectionProperties(String url, String user, String password, String driverClass) throws Exception
    {
        String METHODNAME = "setConnectionProperties";
        // The entry trace lists the URL, user and driver class, but leaves out the password.
        debug.entry("migrate", className, METHODNAME , new Object[]
        { url, user, driverClass });
        props.setProperty("driverClass", driverClass);
        props.setProperty("url", url);
        props.setProperty("user", user);
        props.setProperty("password", password);
        debug.exit("migrate", className, METHODNAME);
    }
    
    @Override
    public Properties getConnectionProperties()
    {
        return props;
    }
    
}
