/*
 * The contract for one database's specifics: flags for batch and blob-stream support, a table map,
 * product name and version, the URL, SQL text for counting rows and for querying, inserting and
 * updating named properties, and a check for unique-constraint errors. DatabaseSpecificsFactory
 * builds one instance and shares it.
 */
package com.ibm.tklm.server.db.dao.jdbc.impl;

import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Database specific processing for the key manager store: product information and a Table object
 * for each KMT_ table of the database.
 */
public interface DatabaseSpecifics {

	public boolean getSupportsBatchUpdates();

	public void setSupportsBatchUpdates(boolean supportsBatchUpdates);

	public boolean getSupportsBlobStreams();

	public void setSupportsBlobStreams(boolean supportsBlobStreams);

	public Map getTableMap();

	public String getDatabaseProduct();

	public String getDatabaseVersion();

	public int readIntegerPropertyFromDatabase(Connection connection, String propertyName, int defaultValue,
			int minValue, int maxValue) throws TklmStoreSqlException;

	public String getSQLForCount(String tableName, String tableNameSuffix);

	public void updatePropertyValue(Connection connection, String propertyName, String newValue)
			throws TklmStoreSqlException;

	public String getSqlForPropertyUpdate();

	public String getSqlForPropertyInsert();

	public String getPropertyValue(Connection connection, String propertyName, String defaultValue)
			throws TklmStoreSqlException;

	public String getSqlForPropertyQuery();

	/**
	 * Lets callers tell a duplicate-key error apart from other SQL errors, and leaves the
	 * detection to each implementation.
	 */
	public boolean isUniqueConstraintViolation(SQLException sqlException);

	public String getDatabaseURL();

	public void setDatabaseURL(String databaseURL);
}
