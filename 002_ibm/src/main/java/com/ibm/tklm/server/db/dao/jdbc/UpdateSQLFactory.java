/*
 * Builds UPDATE statement text and caches it under a key made from table name, suffix and ordered
 * parameter names. A lazily created singleton holds a synchronized map from that key to the SQL
 * string, so calls with the same shape but different values reuse one string. The SET clause lists
 * each update name as name=? in iteration order, and FilterSQLFactory supplies the WHERE text when
 * filters are given.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class UpdateSQLFactory {

	private static final String CLASS_NAME = UpdateSQLFactory.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	private static UpdateSQLFactory factory = null;

	/**
	 * Individual map operations are synchronized, but get and put are separate calls, so two
	 * threads missing the same key may each build the statement and store it.
	 */
	private Map<String, String> updateSqlMap = null;

	private UpdateSQLFactory() {
		updateSqlMap = Collections.synchronizedMap(new HashMap<String, String>());
	}

	public static synchronized UpdateSQLFactory getInstance() {
		if (factory == null) {
			factory = new UpdateSQLFactory();
		}
		return factory;
	}

	public String generateParametersUpdate(String tableName,
			String tableNameSuffix, NamedParameters updateParams,
			NamedParameters filterParams) throws TklmDataStoreException {
		String methodName = "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)";

		if (PropertyChecker.shouldDisplaySecretTags()) {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ tableName, tableNameSuffix, updateParams, filterParams });
		} else {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ tableName, tableNameSuffix, "******", "******" });
		}

		String updateSql = null;
		String key = null;
		// For table T, suffix s and non-null parameter sets, the key is "T:s:" plus the update
		// names plus ":" plus the filter names. With a null or blank tableName, key stays null and
		// the lookup uses a null key.
		if ((tableName != null) && (tableName.trim().length() > 0)) {
			key = tableName;
			if (tableNameSuffix != null) {
				key += ":" + tableNameSuffix;
			}
			if (updateParams != null) {
				key += ":" + updateParams.getOrderedParameterNames();
			}
			if (filterParams != null) {
				key += ":" + filterParams.getOrderedParameterNames();
			}
			
			if (PropertyChecker.shouldDisplaySecretTags()) {
				this.debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
			} else {
				this.debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
			}
		}
		updateSql = updateSqlMap.get(key);
		if (updateSql == null) {
			Table table = (Table) DataBaseMetaData.getInstance().getTableMap()
					.get(tableName);

			// Reached only on a cache miss; without metadata no statement can be built.
			if (table == null) {
				throw new TklmDataStoreException("Metadata for table \""
						+ tableName + "\" not found");
			}
			StringBuffer buf = new StringBuffer(512);
			buf.append(" UPDATE ").append(table.getFullyQualifiedTableName())
					.append(" SET ");

			// Commas go only between entries, so names A,B give "A=?,B=?".
			Iterator nameIiter = updateParams.getOrderedNameIterator();
			while (nameIiter.hasNext()) {
				String paramName = (String) nameIiter.next();
				buf.append(paramName).append("=").append("?");
				if (nameIiter.hasNext()) {
					buf.append(",");
				}
			}
			// With no filters there is no WHERE clause, so the statement updates every row of the
			// table.
			if (filterParams.size() > 0) {
				buf.append(" WHERE ");
				String filterSQL = FilterSQLFactory.getInstance()
						.generateANDFilter(filterParams);
				buf.append(filterSQL);
			}
			updateSql = buf.toString();
			// Later calls with the same key return this string without reading metadata again.
			updateSqlMap.put(key, updateSql);
		}
		if (PropertyChecker.shouldDisplaySecretTags()) {
			this.debug.exit("klmstoreapi", CLASS_NAME, methodName, updateSql);
		} else {
			this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}
		return updateSql;
	}
}
