/*
 * Builds SELECT statements for tables described by DataBaseMetaData and keeps most of them in a
 * cache shared through the single factory instance. Callers get that instance through getInstance.
 * They can then ask for a full-table select, an AND-filtered select with or without ordering and a
 * row limit, or a select that locks one row by UUID. Column lists and qualified table names come
 * from the Table object, and WHERE and ORDER BY text comes from FilterSQLFactory. The search
 * generators return null when the table is not in the metadata map and cache nothing in that case.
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
import java.util.Set;

 class SearchSQLFactory {
     
    private static final String CLASS_NAME = SearchSQLFactory.class.getName();
    
	private final KMSDebug debug = KMSDebug.getDebug();
	
	private static SearchSQLFactory factory = null;
	/**
	 * Maps each cache key to finished SQL. Collections.synchronizedMap makes each get and put
	 * atomic, but two threads that miss on the same key may both build the SQL; the later put then
	 * replaces equal text.
	 */
	private Map<String, String> searchSqlMap = null;

	private SearchSQLFactory() {
		searchSqlMap = Collections.synchronizedMap(new HashMap<String, String>());
	}

	/**
	 * Creates the single factory lazily; being synchronized, concurrent first calls cannot create
	 * two caches.
	 */
	public static synchronized SearchSQLFactory getInstance() {
		if (factory == null) {
			factory = new SearchSQLFactory();
		}
		return factory;
	}

    
	public String generateSearchByAndFilter(String tableName, String tableNameSuffix, NamedParameters filterParams)
			throws TklmDataStoreException {
        final String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
        if (PropertyChecker.shouldDisplaySecretTags()) debug.entry("klmstoreapi", CLASS_NAME, methodName, 
                                                                   new Object[] {tableName, tableNameSuffix, filterParams });
        else debug.entry("klmstoreapi", CLASS_NAME, methodName, 
                         new Object[] {tableName, tableNameSuffix, "******" });
        
		String selectSql = null;
		String key = null;
		// A key is built only for a non-blank table name. Otherwise it stays null, and the lookup
		// and put below use the null key.
		if (tableName != null && tableName.trim().length() > 0) {
			key = tableName;
			if (tableNameSuffix != null) {
				key += ":" + tableNameSuffix;
			}
			// The key holds parameter names in insertion order but no values, so cached SQL is
			// reused for any values under the same names in the same order. For example, table
			// ORDERS, suffix S and names ID then STATE give "ORDERS:S:ID:STATE0".
			if (filterParams != null) {
				key += ":" + filterParams.getOrderedParameterNames();	
			}
			key += "0";
            if (PropertyChecker.shouldDisplaySecretTags()) debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
            else debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
		}
	
		selectSql = searchSqlMap.get(key);
	
		if (selectSql == null) {
			Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(
					tableName);
			if (table != null) {
				StringBuffer buf = new StringBuffer(512);
				buf.append(" SELECT ");
				buf.append(table.getTableColumnListString(null));
				buf.append(" FROM ");
				buf.append(table.getFullyQualifiedTableName());
				
				// A null or empty filter set leaves the statement with no WHERE clause, so it
				// selects every row.
				if (filterParams != null && filterParams.size() > 0) {
					buf.append(" WHERE ");
					String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
					buf.append(filterSQL);
				}
				selectSql = buf.toString();
				// SQL is stored only when the table was found, so a missing table is looked up
				// again on every call.
				searchSqlMap.put(key, selectSql);
			}
		}
        if (PropertyChecker.shouldDisplaySecretTags()) debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
        else debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
		return selectSql;
	}
	
	public String generateSearchByAndFilter(String tableName, String tableNameSuffix, NamedParameters filterParams, String[] orderByParams, int count)
	throws TklmDataStoreException {
        final String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams, int count)";
        if (PropertyChecker.shouldDisplaySecretTags()) debug.entry("klmstoreapi", CLASS_NAME, methodName, 
                                                                   new Object[] {tableName, tableNameSuffix, filterParams });
        else debug.entry("klmstoreapi", CLASS_NAME, methodName, 
                         new Object[] {tableName, tableNameSuffix, "******" });
        
		String selectSql = null;
		// This key is built and traced but never used for a lookup; this overload rebuilds its
		// statement on every call and stores nothing.
		String key = null;
		if (tableName != null && tableName.trim().length() > 0) {
			key = tableName;
			if (tableNameSuffix != null) {
				key += ":" + tableNameSuffix;
			}
			if (filterParams != null) {
				key += ":" + filterParams.getOrderedParameterNames();	
			}
            if (PropertyChecker.shouldDisplaySecretTags()) debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
            else debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
		}
	
		// TODO: add and readd caching
	
		if (selectSql == null) {
			Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(
					tableName);
			if (table != null) {
				StringBuffer buf = new StringBuffer(512);
				buf.append(" SELECT ");
				buf.append(table.getTableColumnListString(null));
				buf.append(" FROM ");
				buf.append(table.getFullyQualifiedTableName());
				
				if (filterParams != null && filterParams.size() > 0) {
					buf.append(" WHERE ");
					String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
					buf.append(filterSQL);
				}
				// The ORDER BY text is appended with no separator, directly after the table name
				// or the WHERE clause.
				if (orderByParams != null) {
					String orderSQL = FilterSQLFactory.getInstance().generateOrderBy(orderByParams);
					buf.append(orderSQL);
				}
				// A count of zero or less adds no limit; a count of 25 appends " FETCH FIRST 25
				// ROWS ONLY".
				if (count > 0) {
					buf.append(" FETCH FIRST " + count + " ROWS ONLY");
				}
				selectSql = buf.toString();
			}
		}
        if (PropertyChecker.shouldDisplaySecretTags()) debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
        else debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
		return selectSql;
	}


	public String generateSearchAllSQL(String tableName, String tableNameSuffix)
	throws TklmDataStoreException {
        final String methodName = "generateSearchAllSQL(tableName, tableNameSuffix)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {tableName, tableNameSuffix});
		String selectSql = null;

		if (tableName != null && tableName.trim().length() > 0) {
			// Table name and suffix are joined with no separator, and a null suffix becomes the
			// text "null"; e.g. ORDERS with a null suffix gives the key "ORDERSnull".
			String key = tableName + tableNameSuffix;

			selectSql = searchSqlMap.get(key);

			if (selectSql == null) {
				Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(
						tableName);
				if (table != null) {
					StringBuffer buf = new StringBuffer(512);
					buf.append(" SELECT ");
					buf.append(table.getTableColumnListString(null));
					buf.append(" FROM ");
					buf.append(table.getFullyQualifiedTableName());
					selectSql = buf.toString();
					searchSqlMap.put(key, selectSql);
				}
			}
		}
        if (PropertyChecker.shouldDisplaySecretTags()) debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
        else debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return selectSql;
	}

	public String generateSQLForSelectForUpdate(String tableName, String tableNameSuffix)
	throws TklmDataStoreException {
		// Delegates with no extra columns, which yields the same SQL as an empty column set.
		return generateSQLForSelectForUpdate(tableName, tableNameSuffix, null);
	}

	public String generateSQLForSelectForUpdate(String tableName, String tableNameSuffix, Set<String>selectColumns)
	throws TklmDataStoreException {
        final String methodName = "generateSQLForSelectForUpdate(tableName, tableNameSuffix)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {tableName, tableNameSuffix});
		String recordLockSql = null;

		if (tableName != null && tableName.trim().length() > 0) {
			// The " FOR UPDATE " part keeps these keys apart from generateSearchAllSQL keys for
			// the same table and suffix. The column set is added in its toString form, e.g.
			// "[STATE]".
			String key = tableName + tableNameSuffix + " FOR UPDATE ";
			if (selectColumns != null) {
				key += selectColumns;
			}

			recordLockSql = searchSqlMap.get(key);

			if (recordLockSql == null) {
				StringBuffer buf = new StringBuffer(512);
				Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(
						tableName);
				buf.append(" SELECT ");
				buf.append("UUID");
				buf.append(",");
				buf.append("VERSION");
				// Extra columns follow UUID and VERSION in the set's iteration order, which is
				// also the order its toString uses in the key.
				if (selectColumns != null && selectColumns.size() > 0) {
					Iterator<String> iter = selectColumns.iterator();
					while (iter.hasNext()) {
						String colName = iter.next();
						buf.append(",");
						buf.append(colName);
					}
				}
				buf.append(" FROM ");
				buf.append(table.getFullyQualifiedTableName());
				buf.append(" WHERE ").append("UUID").append("=").append("?");
				buf.append(" FOR UPDATE ");
				// Trimming drops the leading and trailing spaces. With columns {STATE} the result
				// is "SELECT UUID,VERSION,STATE FROM <qualified name> WHERE UUID=? FOR UPDATE".
				recordLockSql = buf.toString().trim();

				searchSqlMap.put(key, recordLockSql);
			}
		}
        if (PropertyChecker.shouldDisplaySecretTags()) debug.exit("klmstoreapi", CLASS_NAME, methodName, recordLockSql);
        else debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return recordLockSql;
	}


}
