/*
 * Deletes the rows of a table whose columns equal given values and returns the JDBC update count.
 * Both entry points end in deleteByANDFilter, which gets the statement text from the shared
 * DeleteSQLFactory, binds the values through Utils.createPreparedStatement, runs the statement and
 * closes it. Parameter names, values and the SQL go into the debug log only when PropertyChecker
 * allows secret tags; otherwise they are masked.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {

    private static final String CLASS_NAME = Delete.class.getName();

    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * Captured once when the object is built, so a later change affects only Delete objects
     * created afterwards.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    /* tableNameSuffix could be null or blank. */

    public int delete(String tableName, String tableNameSuffix,String paramName, String paramValue) throws TklmDataStoreException {

        final String methodName = "delete(String, String, String, String)";
        int count = -1;

        if (shouldDisplaySecretTags)
        debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = "+tableName + ", tableNameSuffix="+tableNameSuffix+ ", paramName=" + paramName + ", paramValue=" + paramValue});
        else
        debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = "+tableName + ", tableNameSuffix="+tableNameSuffix+ ", paramName= ******, paramValue= ******"});
        // Wraps the single column and value in NamedParameters so that a one-condition delete
        // takes the same AND-filter path.
        NamedParameters namedParams = new NamedParameters();
        namedParams.addParam(paramName, paramValue);
        count = deleteByANDFilter(tableName, tableNameSuffix, namedParams);

        return count;
    }

    /**
     * Deletes the rows that match all name-value pairs in namedParams. With an empty set the
     * generated SQL has no WHERE clause, so every row of the table is deleted.
     */
    public int deleteByANDFilter(String tableName, String tableNameSuffix,NamedParameters namedParams) throws TklmDataStoreException {

        final String methodName = "delete(tableName, tableNameSuffix, namedParams)";
        // Stays -1 if executeUpdate does not complete and the SQL error handler returns without
        // throwing.
        int count = -1;

        if (shouldDisplaySecretTags)
        debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = "+tableName + ", tableNameSuffix="+tableNameSuffix+ ", params=" + namedParams});
        else
        debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = "+tableName + ", tableNameSuffix="+tableNameSuffix+ ", params= ******"});

        String sql = DeleteSQLFactory.getInstance().generatePreparedStatementSQL(tableName, tableNameSuffix, namedParams);

        if (shouldDisplaySecretTags)
        debug.trace("klmstoreapi", methodName, CLASS_NAME, "Delete SQL=" + sql);
        else
        debug.trace("klmstoreapi", methodName, CLASS_NAME, "Delete SQL= ******");

        PreparedStatement prepSt = null;

        try {
            // The cached SQL holds only the filter structure; this call binds its own values here.
            prepSt = Utils.createPreparedStatement(sql, namedParams);

            count=prepSt.executeUpdate();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            // Closes the statement whether or not executeUpdate failed.
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sqlException) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
                }
            }
        }

        debug.trace("klmstoreapi", methodName, CLASS_NAME, "Rows deleted="+count);

        return count;
    }
}
