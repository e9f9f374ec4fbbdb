package com.ibm.tklm.server.db.dao.jdbc.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents database specific processing for the key manager
 * store. It is initialized from a JDBC DatabaseMetaData object and holds the
 * product information and a Table object for each KMT_ table found in the
 * database.
 */
public class DatabaseSpecificsImpl implements DatabaseSpecifics {

	private static final String className = DatabaseSpecificsImpl.class
			.getName();
	private final static String category = "klmstoreapi";

	// Debug object used for all tracing in this class
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Compared with SQLException.getErrorCode(), which JDBC leaves to each vendor. A database that
	 * reports duplicate keys with a different code makes isUniqueConstraintViolation return false.
	 */
	private final int UNIQUE_CONSTRAINT_VIOL_ERROR_CODE = -803;

	/**
	 * Indicates whether the underlying database supports batch updates
	 */

	protected boolean supportsBatchUpdates = false;
	/**
	 * Indicates if Blob streams are supported by the driver
	 */

	protected boolean supportsBlobStreams = false;
	/**
	 * Database product name. getDatabaseProductName
	 */
	protected String databaseProduct = null;
	/**
	 * Database product version. getDatabaseProductVersion
	 */
	protected String databaseVersion = null;

	/**
	 * Name of the database driver as returned from getDriverName
	 */
	protected String driverName = null;

	/**
	 * Name of the database URL obtained from the DatabaseMetaData object.
	 * getURL
	 */
	protected String databaseURL = null;

	/**
	 * Name of the database driver as returned from getDriverVersion
	 */
	protected String driverVersion = null;

	protected String dataSourceJndiName = null;
	protected String propertyValueQuery = null;
	protected String propertyUpdateSql = null;
	protected String propertyInsertSql = null;

	/**
	 * Map of table name to a Table object.
	 */
	private Map<String, TableImpl> tableMap = null;

	private String _tableNameSuffix;

	private static final String[] TABLE_TYPE = { "TABLE" };
	private static final String TABLE_NAME_PREFIX = "KMT_";
	private static final String KMT_TABLE_PATTERN = TABLE_NAME_PREFIX.concat("%");

	/**
	 * The database metadata column name for tables
	 */
	private final static String DATABASE_METADATA_COLUMN_TABLE_NAME = "TABLE_NAME";

	/**
	 * Read once per instance. Afterwards it decides whether SQL text and property values reach the
	 * trace or are masked as ******.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	/**
	 * Reads the product information from the DatabaseMetaData argument, reads
	 * the table name suffix from the metadata table and creates a Table object
	 * for every table in the database whose name starts with KMT_.
	 */
	public DatabaseSpecificsImpl(String smsSchemaName, DatabaseMetaData metaData) throws TklmStoreSqlException {

		String methodName = "DatabaseSpecificsImpl(String, DatabaseMetaData)";

		 debug.entry(category,className,methodName,smsSchemaName,metaData);

		// Map of table names to Table objects
		tableMap = new HashMap<String, TableImpl>();
		// Obtain database specific meta data and copy into the object being
		// constructed.

		Connection connection = null;

		// The connection must be captured here because getPropertyValue below needs it. If this
		// block fails before the assignment, the connection stays null.
		try {

			databaseProduct = metaData.getDatabaseProductName();
			databaseVersion = metaData.getDatabaseProductVersion();
			databaseURL = metaData.getURL();

			// This is the connection the metadata came from. This class never closes it; the
			// caller keeps ownership.
			connection = metaData.getConnection();

			setSupportsBatchUpdates(metaData.supportsBatchUpdates());

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName,
					sqlException);
		}
		// Blob streams are not used
		setSupportsBlobStreams(false);

		// grab table name suffix from the KMT_metadata table
		_tableNameSuffix = getPropertyValue(connection, "TableNameSuffix", null);

		//
		// grab all tables in servers database that satisfy the filter: TABLE and have prefix KMT_
		Collection<String> tableNames = new ArrayList<String>();
		try {

			// Catalog and schema are null, so tables from every schema visible to the connection
			// are matched. smsSchemaName does not narrow the search. A database that folds names
			// to lower case (PostgreSQL) stores them so.
			ResultSet tablesRS = metaData.getTables(null, null, metaData.storesLowerCaseIdentifiers()
					? KMT_TABLE_PATTERN.toLowerCase() : KMT_TABLE_PATTERN, TABLE_TYPE);

			while (tablesRS.next()) {
				String tableName = tablesRS.getString(DATABASE_METADATA_COLUMN_TABLE_NAME);
				tableNames.add(tableName);
			}

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName,
					sqlException);

		}

		// Loop through the found tables and initialize a table map.
		Iterator tableNamesIterator = tableNames.iterator();
		try {
			// for each table found in the database create a
			// table object. This table object represents table rows abd holds
			// meta data on that table

			while (tableNamesIterator.hasNext()) {
				String tableName = (String) tableNamesIterator.next();
				// Keyed by the bare table name in upper case, as the callers name it. If the same
				// name appears in two schemas, the later put replaces the earlier entry.
				tableMap.put(tableName.toUpperCase(), new TableImpl(null, tableName, _tableNameSuffix, metaData));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName,
					sqlException);
		}

		 debug.exit(category,className,methodName);

	}

	/**
	 * This method returns a boolean indicating if batch updates are supported
	 * by the current database. A false value indicates no batch updates are
	 * supported and a true value indicates that batch updates are supported.
	 */
	public boolean getSupportsBatchUpdates() {
		String methodName = "getSupportsBatchUpdates()";
		 debug.entry(category,className,methodName);
		 debug.exit(category,className,methodName,"supportsBatchUpdates="+supportsBatchUpdates);
		return supportsBatchUpdates;
	}

	/**
	 * This methods sets the supports batch updates flag to indicate if
	 * PreparedStatements support batch updates.
	 */

	public void setSupportsBatchUpdates(boolean supportsBatchUpdates) {
		String methodName = "setSupportsBatchUpdates(boolean)";
		 debug.entry(category,className,methodName,"supportsBatchUpdates="+supportsBatchUpdates);
		this.supportsBatchUpdates = supportsBatchUpdates;
		 debug.exit(category,className,methodName);

	}

	/**
	 * This method returns whether or not blob streams are supported. If blob
	 * streams are not supported then when blobs are set on PreparedStatements,
	 * they must be set with byte array arguments.
	 */

	public boolean getSupportsBlobStreams() {
		return supportsBlobStreams;
	}

	/**
	 * This method sets whether or not blob streams are supported. It false it
	 * indicates that byte arrays must be used for setParameter operations with
	 * blobs. If true it indicates that java.io.InputStream or java.sql.Blob
	 * arguments may be used.
	 */
	public void setSupportsBlobStreams(boolean supportsBlobStreams) {
		String methodName = "setSupportsBlobStreams(boolean)";
		 debug.entry(category,className,methodName,"supportsBlobStreams="+supportsBlobStreams);
		this.supportsBlobStreams = supportsBlobStreams;
		 debug.exit(category,className,methodName);

	}

	/**
	 * This method returns a java.util.Map of the tables found in the database
	 * when this object was constructed. The key is the table name and the
	 * value is a Table object.
	 */
	public Map getTableMap() {
		// This returns the field itself, not a copy, so changes made by a caller are seen by this
		// object.
		return tableMap;
	}

	/**
	 * This method returns a String containing the database product name as
	 * returned from the databaseMetaData getDatabaseProductName method.
	 */
	public String getDatabaseProduct() {
		return databaseProduct;
	}

	/**
	 * This method returns a String containing the database product version as
	 * returned from the databaseMetaData getDatabaseProductVersion method.
	 * 
	 */
	public String getDatabaseVersion() {
		return databaseVersion;
	}


	/**
	 * This method is used for reading values from the metadata table
	 * 
	 * 
	 */
	public int readIntegerPropertyFromDatabase(Connection connection,
			String propertyName, int defaultValue, int minValue, int maxValue)
			throws TklmStoreSqlException {
		String methodName = "readIntergerPropertyFromDatabase (Connection, propertyName, int, int, int)";
		 debug.entry(category, className, methodName, connection, propertyName,
		 new Integer(defaultValue), new Integer(minValue), new Integer(maxValue));
		
		// The default is passed as text so that a missing row parses back to defaultValue. A SQL
		// NULL value makes parseInt throw, and the default is kept.
		String stringValue = getPropertyValue(connection, propertyName,
				(new Integer(defaultValue)).toString());
		// Both bounds are inclusive. For example, with default 30, min 1 and max 100, a stored
		// "50" gives 50, while "500", "0" or "abc" give 30.
		int result = defaultValue;
		try {
			int newValue = Integer.parseInt(stringValue);
			if (newValue > maxValue) {
				debug.trace(category, className, methodName, "The value"
						+ newValue + " for the property " + propertyName
						+ " is larger than the maximum allowed value of "
						+ maxValue + ". The default value of " + defaultValue
						+ " will be used.");
			} else if (newValue < minValue) {
				debug.trace(category, className, methodName, "The value"
						+ newValue + " for the property " + propertyName
						+ " is less than the minimum allowed value of "
						+ minValue + ". The default value of " + defaultValue
						+ " will be used.");
			} else {
				result = newValue;
			}
		} catch (NumberFormatException numberFormatException) {
			debug.trace(category, className, methodName, "The value"
					+ stringValue + " for the property " + propertyName
					+ " cannot be converted to an integer. The "
					+ "default value of " + defaultValue + " will be used.");

		}
		 debug.exit(category, className, methodName, String.valueOf(result));
		return result;

	}

	/**
	 * This method is used for while servicing get number of rows requests
	 */
	public String getSQLForCount(String tableName, String tableNameSuffix) {
		String methodName = "getSQLForCount (String, String)";
		 debug.entry(category,className,methodName,tableName,tableNameSuffix);
				
			String querySQL = null;
			String key = tableName;
			
			// The suffix is appended with no separator, and a null suffix leaves the name
			// unchanged. For example, "KMT_KEYS" and "_01" give " SELECT   COUNT (*)  FROM
			// KMT_KEYS_01".
			if (tableNameSuffix != null) {
				key = key + tableNameSuffix;
				
			}
			// A table name cannot be a bind parameter, so it is concatenated into the SQL text.
			// Callers must pass a real table name.
			querySQL = " SELECT ".concat("  COUNT (*) ").concat(" FROM ").concat(key);

		if (shouldDisplaySecretTags) {
			 debug.exit(category,className,methodName,"sqlForCount="+querySQL);
		} else {
			 debug.exit(category,className,methodName,"sqlForCount= ******");
		}

		return querySQL;
	}


	/**
	 * This method is used to update a single property value if it exists. If it
	 * is not present then a row is inserted for the new property name. It is
	 * assumed that the property name and column names are correct. It does not
	 * do any checking of the prior property values.
	 */

	public void updatePropertyValue(Connection connection, String propertyName,
			String newValue) throws TklmStoreSqlException {
		String methodName = "updatePropertyValue(Connection, String, String)";
    	if(shouldDisplaySecretTags) {
    		 debug.entry(category,className,methodName,connection,propertyName,newValue);
    	} else {
             debug.entry(category,className,methodName,connection,propertyName,"******");
    	}
		// get sql for updating the property
		String updateSql = getSqlForPropertyUpdate();
		// Result of the update is the number of rows found. If it's zero then a
		// row should be inserted for it.
		
		PreparedStatement updateStmt = null;
		PreparedStatement insertStmt = null;

		try {
			updateStmt = connection.prepareStatement(updateSql);

			// The parameter order follows getSqlForPropertyUpdate: value first, then name. The
			// insert below uses the opposite order, name then value.
			updateStmt.setString(1, newValue);
			updateStmt.setString(2, propertyName);
			int rowsUpdated = updateStmt.executeUpdate();

			debug.trace(category,className,methodName,rowsUpdated+" rows were updated for property "+propertyName+".");


			// insert the new row
			if (rowsUpdated == 0) {
				String insertSql = getSqlForPropertyInsert();
				insertStmt = connection.prepareStatement(insertSql);

				insertStmt.setString(1, propertyName);
				insertStmt.setString(2, newValue);
				int rowsInserted = insertStmt.executeUpdate();
				debug.trace(category,className,methodName,rowsInserted+" rows were inserted for property "+propertyName+".");
			}
		} catch (SQLException sqlException) {

			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		}finally {
			// Both statements are closed here whether or not the update or insert succeeded.
			try {
				if(updateStmt != null) {
					updateStmt.close();
				}
				if(insertStmt != null) {
					insertStmt.close();
				}
			}catch(SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		 debug.exit(category,className,methodName);
	}

	/**
	 * This method returns the String for updating a property value
	 */

	public String getSqlForPropertyUpdate() {
		String methodName = "getSqlForPropertyUpdate()";
		 debug.entry(category,className,methodName);
		// Built on first use and cached in the field. Later calls return the same text: "UPDATE
		// KMT_metadata SET PROPERTY_VALUE=? WHERE PROPERTY_NAME=?".
		if (propertyUpdateSql == null) {
			StringBuffer buf = new StringBuffer(512);

			buf.append(" UPDATE ");
			buf.append(TABLE_NAME_PREFIX);
			buf.append("metadata");
			buf.append(" SET ");
			buf.append("PROPERTY_VALUE");
			buf.append("=");
			buf.append("?");
			buf.append(" WHERE ");
			buf.append("PROPERTY_NAME");
			buf.append("=");
			buf.append("?");

			propertyUpdateSql = buf.toString().trim();
		}
		
		
		if (shouldDisplaySecretTags) {
			 debug.exit(category,className,methodName,"SQL for updating property"+propertyUpdateSql);
		} else {
			 debug.exit(category,className,methodName,"SQL for updating property ******");
		}
		return propertyUpdateSql;
	}

	/**
	 * This method returns the String for inserting a new property
	 */

	public String getSqlForPropertyInsert() {
		String methodName = "getSqlForPropertyInsert()";
		 debug.entry(category,className,methodName);
		if (propertyInsertSql == null) {
			StringBuffer buf = new StringBuffer(512);

			// The trim keeps the final text free of a leading space: "INSERT INTO KMT_metadata
			// (PROPERTY_NAME,PROPERTY_VALUE) VALUES (?,?)".
			buf.append(" INSERT ".trim());
			buf.append(" INTO ");
			buf.append(TABLE_NAME_PREFIX);
			buf.append("metadata");
			buf.append(" ");
			buf.append("(");
			buf.append("PROPERTY_NAME");
			buf.append(",");
			buf.append("PROPERTY_VALUE");
			buf.append(")");
			buf.append(" VALUES ");
			buf.append("(");
			buf.append("?");
			buf.append(",");
			buf.append("?");
			buf.append(")");

			propertyInsertSql = buf.toString().trim();
		}
		
		
		if (shouldDisplaySecretTags) {
			 debug.exit(category,className,methodName,"SQL for inserting property "+propertyInsertSql);
		} else {
			 debug.exit(category,className,methodName,"SQL for inserting property ******");
		}
		return propertyInsertSql;
	}

	/**
	 * This method is used to get property values back that may be in the
	 * database or use default values if not present
	 */

	public String getPropertyValue(Connection connection, String propertyName, String defaultValue) throws TklmStoreSqlException {
		String methodName = "getPropertyValue(Connection, propertyName, defaultValue";
    	if(shouldDisplaySecretTags) {
    		 debug.entry(category,className,methodName,connection,propertyName,defaultValue);
    	} else {
             debug.entry(category,className,methodName,connection,propertyName,"******");
    	}

		String result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Create the statement to select the property value and pass it the
		// property name

		try {

			stmt = connection.prepareStatement(getSqlForPropertyQuery());

			stmt.setString(1, propertyName);
			rs = stmt.executeQuery();
			// Only the first matching row is read. A row whose value is SQL NULL returns null, not
			// defaultValue; the default applies only when no row exists.
			if (rs.next()) {
				result = rs.getString(1);
			} else {
				result = defaultValue;

				if (shouldDisplaySecretTags) {
					 debug.trace(category,className,methodName,"The proerty name " + propertyName
							+ " not found. The "
							+ "default value of " + defaultValue + " will be used.");
				} else {
					 debug.trace(category,className,methodName,"The proerty name " + propertyName
							+ " not found. The "
							+ "default value of ****** will be used.");
				}

			}
		} catch (SQLException sqlException) {
			// The stack trace is printed to standard error in addition to the handling done by
			// Utils.
			sqlException.printStackTrace();
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);

		} finally {
			// The result set is closed before its statement.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className,
						methodName, sqlException);

			}
		}
		if (shouldDisplaySecretTags) {
			debug.exit(category, className,methodName,"result =  "+result);
		} else {
			debug.exit(category, className,methodName,"result =  ******");
		}

		return result;
	}

	/**
	 * This method returns the String for getting a property value
	 */

	public String getSqlForPropertyQuery() {
		String methodName = "getSqlForPropertyQuery()";
		 debug.entry(category,className,methodName);
		// Cached like the update and insert SQL: "SELECT PROPERTY_VALUE FROM KMT_metadata WHERE
		// PROPERTY_NAME=?".
		if (propertyValueQuery == null) {
			StringBuffer buf = new StringBuffer(512);

			buf.append(" SELECT ");
			buf.append("PROPERTY_VALUE");
			buf.append(" FROM ");
			buf.append(TABLE_NAME_PREFIX);
			buf.append("metadata");
			buf.append(" WHERE ");
			buf.append("PROPERTY_NAME");
			buf.append("=");
			buf.append("?");

			propertyValueQuery = buf.toString().trim();
		}
		
		if (shouldDisplaySecretTags) {
			 debug.exit(category,className,methodName,"SQL for property update="+propertyValueQuery);
		} else {
			 debug.exit(category,className,methodName,"SQL for property update= ******");
		}
		return propertyValueQuery;
	}

	/**
	 * This method checks for a unique constraint violation. If the error code
	 * from the argument matches the UNIQUE_CONSTRAINT_VIOL_ERROR_CODE than a
	 * true is returned. Otherwise a false is returned
	 */
	public boolean isUniqueConstraintViolation(SQLException sqlException) {
		String methodName = "isUniqueConstraintViolation(sqlException)";
		 debug.entry(category,className,methodName,sqlException);
		boolean result = false;
		int sqlErrorCode = 0;
		sqlErrorCode = sqlException.getErrorCode();

		// Only the error code is checked. SQLState and any chained exceptions are ignored.
		if (sqlErrorCode == UNIQUE_CONSTRAINT_VIOL_ERROR_CODE) {
			result = true;
		}
		 
		 debug.exit(category,className,methodName,(" SQL Error code "+sqlErrorCode+", result="+result));
		return result;
	}

	/**
	 * This method returns a String containing the database URL from the
	 * DatabaseMetaData object.
	 */
	public String getDatabaseURL() {
		return databaseURL;
	}

	/**
	 * This method sets the database URL value.
	 */
	public void setDatabaseURL(String databaseURL) {
		this.databaseURL = databaseURL;
	}

}
