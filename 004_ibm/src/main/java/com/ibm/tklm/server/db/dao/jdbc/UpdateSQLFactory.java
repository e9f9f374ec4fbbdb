/*
 * Builds and caches UPDATE statement text for Update, one string for each combination of table,
 * suffix, and ordered update and filter parameter names. generateParametersUpdate checks the cache
 * first. Only on a miss does it read table metadata and write column=? pairs, followed by an AND
 * filter from FilterSQLFactory. Placeholders appear in the names' iteration order, which Update
 * relies on when binding values.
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
     * Wrapped as a synchronized map so concurrent callers can read and add entries; two callers
     * that miss on the same key both build the text, and the later put replaces the earlier.
     */
    private Map<String, String> updateSqlMap = null;
	private boolean shouldDisplaySecretTags;

    private UpdateSQLFactory() {
        updateSqlMap = Collections.synchronizedMap(new HashMap<String, String>());
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags(); 
    }
    
    public static synchronized UpdateSQLFactory getInstance() {
        
        if (factory == null) {
            factory = new UpdateSQLFactory();
        }
        return factory;
    }
    
    /**
     * Generates the update sql String based on the table specified for the {@link Update}
     * 
     * @param tableName - the database table 
     * @param tableNameSuffix - to mark this table
     * @param updateParams - properties that need to be updated
     * @param filterParams - filter properties 
     * @return the update SQL statement
     * @throws TklmDataStoreException
     */
    public String generateParametersUpdate(String tableName, String tableNameSuffix,
            NamedParameters updateParams, NamedParameters filterParams) throws TklmDataStoreException {
        final String methodName = "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)";
	    if (shouldDisplaySecretTags) 
	        debug.entry("klmstoreapi", CLASS_NAME, methodName,
	            new Object[]{tableName, tableNameSuffix, updateParams, filterParams});
	    else 
	        debug.entry("klmstoreapi", CLASS_NAME, methodName,
	                new Object[]{tableName, tableNameSuffix, "******", "******"});
        
        String updateSql = null;
        String key = null;
        // Key parts are joined with colons, so a different suffix or parameter order gets its own
        // cache entry, even though the suffix never appears in the SQL. A null or blank table name
        // leaves the key null.
        if (tableName != null && tableName.trim().length() > 0) {
            key = tableName;
            if (tableNameSuffix != null ) {
                key = key + ":" + tableNameSuffix;
            }
            if (updateParams != null) {
                key = key + ":" + updateParams.getOrderedParameterNames(); 
            }
            if (filterParams != null) {
                key = key + ":" + filterParams.getOrderedParameterNames();
            }
		    if (shouldDisplaySecretTags)
		        debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
		    else
	                debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");
        }
        updateSql = updateSqlMap.get(key);
        if (updateSql == null) {
            Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(tableName);
            // Missing metadata is reported as TklmDataStoreException naming the table, and nothing
            // is cached for that key.
            if (table == null) {
                throw new TklmDataStoreException("Metadata for table \"" + tableName + "\" not found");
            }
            StringBuffer buf = new StringBuffer(512);
            buf.append(" UPDATE ");
            buf.append(table.getFullyQualifiedTableName());
            buf.append(" SET ");
            Iterator nameIterator = updateParams.getOrderedNameIterator();
            String paramName;
            // Commas go only between pairs, so update names A and B give SET A=?,B=?.
            while (nameIterator.hasNext()) {
                paramName = (String) nameIterator.next();
                buf.append(paramName);
                buf.append("=");
                buf.append("?");
                if (nameIterator.hasNext()) {
                    buf.append(",");
                }
            }
            // With no filter parameters no WHERE clause is written, so the statement applies to
            // every row of the table.
            if (filterParams.size() > 0) {
                buf.append(" WHERE ");
                String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
                buf.append(filterSQL);
            }
            updateSql = buf.toString();
            updateSqlMap.put(key, updateSql);
        }
		    if (shouldDisplaySecretTags) 
		        debug.exit("klmstoreapi", CLASS_NAME, methodName, updateSql);
		    else 
		        debug.exit("klmstoreapi", CLASS_NAME, methodName);
		    
        return updateSql;
    }
}
