/*
 * Builds the SQL text of a parameterized INSERT statement for a named table from the table
 * metadata held by DataBaseMetaData. Callers get the one shared instance through getInstance. The
 * two-argument generator delegates to the three-argument one, which reads the table's column and
 * parameter lists and wraps them in INSERT INTO ... VALUES. Each statement is also stored in
 * insertSqlMap under a key made of the table name, the suffix and the column list.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;

import java.util.HashMap;
import java.util.Map;

class InsertSQLFactory {

	private static final String CLASS_NAME = InsertSQLFactory.class.getName();
	private final String category = "klmstoreapi";
	private final KMSDebug debug = KMSDebug.getDebug();

	private static InsertSQLFactory factory = null;
	private Map<String, String> insertSqlMap = null;

	private InsertSQLFactory() {
		insertSqlMap = new HashMap<String, String>();
	}

	/**
	 * Creates the shared instance lazily on the first call and returns that same object on every
	 * later call.
	 */
	public static InsertSQLFactory getInstance() {
		if (factory == null) {
			factory = new InsertSQLFactory();
		}
		return factory;
	}

	public String generatePreparedStatementSQL(String tableName, String tableNameSuffix) throws TklmDataStoreException {

		String methodName = "generatePreparedStatementSQL(tableName, tableNameSuffix)";

		debug.entry(category, CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix });

		// Passes true for skipAutoParams, which the Table column-list and parameter-list methods
		// both receive.
		return generatePreparedStatementSQL(tableName, tableNameSuffix, true);
	}

	public String generatePreparedStatementSQL(String tableName, String tableNameSuffix, boolean skipAutoParams) throws TklmDataStoreException {

		String methodName = "generatePreparedStatementSQL(tableName, tableNameSuffix, skipAutoParams)";

		debug.entry(category, CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix });

		String insertSQL = null;
		String key = null;

		// A table missing from the metadata map raises TklmDataStoreException before any SQL is
		// built.
		Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(tableName);
		if (table == null) {
			throw new TklmDataStoreException("Metadata for table \""
					+ tableName + "\" not found");
		}
		String columnList = table.getTableColumnListString(null, skipAutoParams);

		// Example: table "KEYS" with suffix "_T" and columns "A,B" gives the key "KEYS:_T:A,B". A
		// null or blank name leaves the key null.
		if (tableName != null && tableName.trim().length() > 0) {
			key = tableName;

			if (tableNameSuffix != null) {
				key += ":" + tableNameSuffix;
			}
			if (columnList != null) {
				key += ":" + columnList;
			}
			// The key is traced in full only when secret tags may be displayed; otherwise it is
			// masked.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(category, CLASS_NAME, methodName, "key=" + key);
			} else {
				debug.trace(category, CLASS_NAME, methodName, "key= ******");
			}
		}

		if (insertSQL == null) {
			StringBuffer buf = new StringBuffer(512);
			// The call " INSERT ".trim() yields "INSERT", so the text starts "INSERT INTO ". The
			// suffix is appended straight after the qualified name with no separator, so "S.KEYS"
			// and "_T" become "S.KEYS_T".
			buf.append(" INSERT ".trim());
			buf.append(" INTO ");
			buf.append(table.getFullyQualifiedTableName());
			if (tableNameSuffix != null) {
				buf.append(tableNameSuffix);
			}
			buf.append("(");
			buf.append(columnList);
			buf.append(")");
			buf.append(" VALUES ");
			buf.append("(");
			buf.append(table.getParameterList(skipAutoParams));
			buf.append(")");

			insertSQL = buf.toString().trim();
			insertSqlMap.put(key, insertSQL);
		}

		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.exit(category, CLASS_NAME, methodName, "insertSQL="
					+ insertSQL);
		} else {
			debug.exit(category, CLASS_NAME, methodName, "insertSQL= ******");
		}
		return insertSQL;
	}
}
