/*
 * Returns one Properties object that the external provider connects with.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import java.util.Properties;

/**
 * Supplies the JDBC driver class, URL and credentials for ExternalDriverManagerConnectionProvider.
 */
public interface IConnectionPropertiesProvider {

	public Properties getConnectionProperties();
}
