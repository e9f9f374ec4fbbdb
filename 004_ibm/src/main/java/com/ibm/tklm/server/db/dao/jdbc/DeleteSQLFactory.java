/*
 * Builds and caches the text of DELETE prepared statements, one entry per table, suffix and set of
 * filter column names. The table must be known to DataBaseMetaData, and the WHERE clause comes
 * from FilterSQLFactory.generateANDFilter. Because the cache key leaves out the filter values, one
 * SQL string serves every delete on the same table with the same columns, and the caller binds the
 * values later.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;

import java.util.HashMap;
import java.util.Map;

class DeleteSQLFactory {

    private static final String CLASS_NAME = DeleteSQLFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Shared instance, created on the first getInstance call. The cache lives inside it, so cached
     * SQL lasts as long as the instance does.
     */
    private static DeleteSQLFactory factory = null;

    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    private  Map<String, String> deleteSqlMap = null;

    private DeleteSQLFactory() {
        deleteSqlMap = new HashMap<String, String>();
    }

    public static DeleteSQLFactory getInstance() {

        if (factory == null) {
            factory = new DeleteSQLFactory();
        }
        return factory;
    }

    /**
     * Returns the cached or newly built SQL, or null when the table name is not in the metadata
     * table map. Null results are not cached, so an unknown table is looked up again on every
     * call.
     */
    public String generatePreparedStatementSQL(String tableName, String tableNameSuffix, NamedParameters filterParams) throws TklmDataStoreException {

        final String methodName = "generatePreparedStatementSQL(tableName, tableNameSuffix, filterParams)";

        if (shouldDisplaySecretTags)
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, filterParams });
        else
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { tableName, tableNameSuffix, "******" });

        String deleteSQL = null;

        String key = null;

        // Key example: table KMT_DEVICE, suffix "s" and ordered names list L give "KMT_DEVICE:s:"
        // + L, and a null suffix is left out. A null or blank table name leaves the key null.
        if (tableName != null && tableName.trim().length() > 0) {
            key = tableName;
            if (tableNameSuffix != null) {
                key += ":" + tableNameSuffix;
            }

            if (filterParams != null) {
                // The ordered param name list makes the key identical
                // for the same filterParams
                key += ":" + filterParams.getOrderedParameterNames();
            }

            if (shouldDisplaySecretTags)
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "key=" + key);
            else
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "key= ******");

        }

        deleteSQL = deleteSqlMap.get(key);

        if (deleteSQL == null) {
            // first check if the table exists or not before generate the sql.
            Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(tableName);

            if (table != null) {
                StringBuffer buf = new StringBuffer(512);

                // Trimming gives "DELETE", and the next append supplies the spaces, producing
                // "DELETE FROM <table>".
                buf.append(" DELETE ".trim());

                // Without filter parameters there is no WHERE clause,
                // i.e. all rows are deleted.
                buf.append(" FROM ");
                // Uses the fully qualified name from the metadata rather than the name passed in.
                buf.append(table.getFullyQualifiedTableName());

                if (filterParams.size() > 0) {
                    buf.append(" WHERE ");
                    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filterParams);
                    buf.append(filterSQL);
                }

                // Trailing blanks are trimmed before the text is cached and returned.
                deleteSQL = buf.toString().trim();

                deleteSqlMap.put(key, deleteSQL);
            }
        }

        if (shouldDisplaySecretTags)
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "deleteSQL=" + deleteSQL);
        else
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "deleteSQL= ******");

        return deleteSQL;
    }
}
