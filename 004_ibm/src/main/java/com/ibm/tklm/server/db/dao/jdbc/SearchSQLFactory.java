/*
 * Builds SELECT statements from the table metadata in DataBaseMetaData: an unfiltered select, a
 * select filtered by ANDed named parameters with optional ordering and row limit, and a
 * row-locking select by UUID. The filter and ORDER BY clauses come from FilterSQLFactory. Every
 * generator except the ordered, limited variant stores its statements in one synchronized map
 * shared by all callers of the single instance. Each of these generators uses its own key format.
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

/**
 * The Class SearchSQLFactory.
 * 
 */
class SearchSQLFactory {

    private static final String CLASS_NAME = SearchSQLFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    private static SearchSQLFactory factory = null;

    /**
     * Shared by all generators. The synchronized wrapper makes each get and each put atomic, but a
     * get followed by a put is not, so two callers may both build and store the same statement.
     */
    private Map<String, String> searchSqlMap = null;

    private boolean shouldDisplaySecretTags =  PropertyChecker.shouldDisplaySecretTags();


    private SearchSQLFactory() {
	searchSqlMap = Collections.synchronizedMap(new HashMap<String, String>());
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SearchSQLFactory getInstance() {
	if (factory == null) {
	    factory = new SearchSQLFactory();
	}
	return factory;
    }

    public String generateSearchByAndFilter(String tableName, String tableNameSuffix, NamedParameters filterParams) throws TklmDataStoreException {

	String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
	if(shouldDisplaySecretTags){
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, filterParams });
	}else{
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, "******" });
	}
	String selectSql = null;
	String key = null;
	// The key holds table, suffix and filter names in order, but no filter values, so one stored
	// statement serves every value set with the same names. A trailing 0 is appended: table T with
	// no suffix and filters A then B gives T:A:B0, and with no filter it gives T0.
	if (tableName != null && tableName.trim().length() > 0) {
	    key = tableName;
	    if (tableNameSuffix != null) {
		key += ":" + tableNameSuffix;
	    }
	    if (filterParams != null) {
		key += ":" + filterParams.getOrderedParameterNames();

	    }
	    key += 0;
	    if(shouldDisplaySecretTags){
	    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
	    }else{
	    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
	    }
	}

	// A blank table name leaves key null. The map accepts a null key, so the lookup still runs.
	selectSql = searchSqlMap.get(key);

	if (selectSql == null) {
	    // An unknown table leaves selectSql null, which is returned without being stored; no
	    // exception is raised.
	    Table table =  DataBaseMetaData.getInstance().getTableMap().get(tableName);
	    if (table != null) {

		StringBuffer buf = new StringBuffer(512);
		buf.append(" SELECT ");
		buf.append (table.getTableColumnListString( null));
		buf.append(" FROM ");
		buf.append(table.getFullyQualifiedTableName());
		// A null or empty filterParams gives a statement with no WHERE clause.
		if (filterParams != null && filterParams.size() > 0) {
		    buf.append(" WHERE ");
		    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
		    buf.append(filterSQL);
		}
		selectSql = buf.toString();
		searchSqlMap.put(key, selectSql);
	    }
	}
	
	if(shouldDisplaySecretTags){
		debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
	}else{
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	return selectSql;
    }

    /**
     * Builds the statement on every call and never reads or writes searchSqlMap. The key here is
     * only traced, and orderByParams and count do not enter it.
     */
    public String generateSearchByAndFilter(String tableName, String tableNameSuffix, NamedParameters filterParams, String[] orderByParams, int count) throws TklmDataStoreException {

 	String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams, int count)";
 	if(shouldDisplaySecretTags){
 		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, filterParams });
 	}else{
 		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, "******" });
 	}
 	String selectSql = null;
 	String key = null;
 	if (tableName != null && tableName.trim().length() > 0) {
 	    key = tableName;
 	    if (tableNameSuffix != null) {
 		key += ":" + tableNameSuffix;
 	    }
 	    if (filterParams != null) {
 		key += ":" + filterParams.getOrderedParameterNames();
 	    }
 	    if(shouldDisplaySecretTags){
 	    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
 	    }else{
 	    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
 	    }
 	}

 	if (selectSql == null) {
 	    Table table =  DataBaseMetaData.getInstance().getTableMap().get(tableName);
 	    if (table != null) {

 		StringBuffer buf = new StringBuffer(512);
 		buf.append(" SELECT ");
 		buf.append (table.getTableColumnListString( null));
 		buf.append(" FROM ");
 		buf.append(table.getFullyQualifiedTableName());
 		if (filterParams != null && filterParams.size() > 0) {
 		    buf.append(" WHERE ");
 		    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
 		    buf.append(filterSQL);
 		}
 		// The text from generateOrderBy is appended with no added space after the table name or
 		// filter.
 		if (orderByParams != null ){
 		    String orderSQL = FilterSQLFactory.getInstance().generateOrderBy(orderByParams);
 		    buf.append(orderSQL);
 		}
 		// A count of 0 or less adds no limit. A count of 25 appends FETCH FIRST 25 ROWS ONLY after
 		// the ordering.
 		if(count > 0){
 		    buf.append(" FETCH FIRST " + count + " ROWS ONLY");
 		}
 		selectSql = buf.toString();
 	    }
 	}
 	if(shouldDisplaySecretTags){
 		debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
 	}else{
 		debug.exit("klmstoreapi", CLASS_NAME, methodName);
 	}
 	return selectSql;
     }

    public String generateSearchAllSQL(String tableName, String tableNameSuffix) throws TklmDataStoreException {

    	String methodName = "generateSearchAllSQL(tableName, tableNameSuffix)";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix });
    	String selectSql = null;
    	if (tableName != null && tableName.trim().length() > 0) {
    	    // The key is table name plus suffix with no separator, so table KEYS with a null
    	    // suffix gives KEYSnull. The statement has no WHERE clause.
    	    String key = tableName + tableNameSuffix;

    	    selectSql = searchSqlMap.get(key);

    	    if (selectSql == null) {
    		Table table =  DataBaseMetaData.getInstance().getTableMap().get(tableName);
    		// An unknown table returns null and stores nothing.
    		if (table != null) {

    		    StringBuffer buf = new StringBuffer(512);
    		    buf.append(" SELECT ");
    		    buf.append (table.getTableColumnListString(null));
    		    buf.append(" FROM ");
    		    buf.append(table.getFullyQualifiedTableName());

    		    selectSql = buf.toString();
    		    searchSqlMap.put(key, selectSql);
    		}
    	    }
    	}
    	if(shouldDisplaySecretTags){
    		debug.exit("klmstoreapi", CLASS_NAME, methodName, selectSql);
    	}else{
    		debug.exit("klmstoreapi", CLASS_NAME, methodName);
    	}
    	return selectSql;
    }
      
    
    public String generateSQLForSelectForUpdate(String tableName, String tableNameSuffix) throws TklmDataStoreException {
    	// Passes null selectColumns, so the statement selects only UUID and VERSION.
    	return generateSQLForSelectForUpdate(tableName, tableNameSuffix, null);

    }

     public String generateSQLForSelectForUpdate(String tableName, String tableNameSuffix, Set<String>selectColumns) throws TklmDataStoreException {

	 String methodName = "generateSQLForSelectForUpdate(tableName, tableNameSuffix)";
	 debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {tableName, tableNameSuffix});
	 String recordLockSql = null;
	 if (tableName != null && tableName.trim().length() > 0) {
	     // The FOR UPDATE marker keeps these keys apart from generateSearchAllSQL keys for the
	     // same table and suffix. The set adds its toString form, such as [A, B].
	     String key = tableName + tableNameSuffix + " FOR UPDATE ";
	     // the selected columns are part of the statement, so they must be part of the cache key
	     if (selectColumns != null) {
		 key += selectColumns;
	     }

	     recordLockSql = searchSqlMap.get(key);

	     if (recordLockSql == null) {
		 StringBuffer buf = new StringBuffer(512);
		 Table table =  DataBaseMetaData.getInstance().getTableMap().get(tableName);
		 buf.append(" SELECT ");
		 buf.append ("UUID");
		 buf.append(",");
		 buf.append("VERSION");
		 // Extra columns follow UUID and VERSION in the set's iteration order. A set holding STATE
		 // gives SELECT UUID,VERSION,STATE FROM <name> WHERE UUID=? FOR UPDATE, and the single
		 // placeholder takes the row's UUID.
		 if(selectColumns != null && selectColumns.size() >0){
			Iterator<String> iter = selectColumns.iterator();
			while(iter.hasNext()){
			    String colName = iter.next();
			    buf.append(",");
			    buf.append(colName);
			}
		 }
		 buf.append(" FROM ");
		 buf.append(table.getFullyQualifiedTableName());
		 buf.append(" WHERE ");
		 buf.append("UUID");
		 buf.append("=");
		 buf.append("?");
		 buf.append(" FOR UPDATE ");
		 // Trimming drops the leading space before SELECT and the trailing space after FOR UPDATE
		 // before the statement is stored.
		 recordLockSql = buf.toString().trim();
		 searchSqlMap.put(key, recordLockSql);
	     }
	 }
	 if(shouldDisplaySecretTags){
		 debug.exit("klmstoreapi", CLASS_NAME, methodName, recordLockSql);
	 }else{
		 debug.exit("klmstoreapi", CLASS_NAME, methodName);
	 }
	 return recordLockSql;
     }

}
