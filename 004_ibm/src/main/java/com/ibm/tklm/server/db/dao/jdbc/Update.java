/*
 * Runs a parameterised SQL UPDATE against a table known to DataBaseMetaData and records what
 * changed. execute gets the statement text from UpdateSQLFactory and binds values through
 * setParams in the same order the SQL was built. It then runs the statement and passes the
 * collected column values to Utils.updateChangeSet as an UPDATE operation. The secret-tag flag is
 * read once per instance, in the constructor.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;
import com.ibm.tklm.server.db.dao.jdbc.impl.TableColumn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Update {
    
	private static final String CLASS_NAME = Update.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    private boolean shouldDisplaySecretTags;
        
    public Update() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags(); 
	}

    /**
     * Performs the update SQL on the table specified
     * 
     * @param tableName - the database table 
     * @param tableNameSuffix - to mark this table
     * @param updateParams - properties that need to be updated
     * @param filterParams - filter properties 
     * @throws TklmDataStoreException
     */
    public void execute(String tableName, String tableNameSuffix, 
           NamedParameters updateParams, NamedParameters filterParams) throws TklmDataStoreException {
        final String methodName = "execute(tableName, tableNameSuffix, updateParams, filterParams)";
        if (shouldDisplaySecretTags)
		    debug.entry("klmstoreapi", CLASS_NAME, methodName,
			    new Object[]{tableName, tableNameSuffix, "*******", "******"});
        else 
            debug.entry("klmstoreapi", CLASS_NAME, methodName,
                    new Object[]{tableName, tableNameSuffix, "******", "******"});
            
        String sql = UpdateSQLFactory.getInstance().generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams);
        // The column list from table metadata lets setParams map parameter names to columns and
        // their SQL types; if the table's SQL is not already cached, missing metadata makes
        // generateParametersUpdate throw before this line.
        Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(tableName);
        List<TableColumn> columns = table.getColumnsWithGenerated();

        PreparedStatement prepSt = null;
        try {
            prepSt = Utils.createPreparedStatement(sql);
            // The change set is recorded only after executeUpdate returns without an exception,
            // and it uses exactly the values that were bound.
            Parameters params = setParams(prepSt, updateParams, filterParams, columns);
            prepSt.executeUpdate();
            Utils.updateChangeSet(tableName, params, KLMChangeSet.CHANGE_OPERATION_TYPE.UPDATE.ordinal());
        } catch (SQLException sqlException) {
            // SQL failures go to the shared handler instead of being rethrown here; a KLMException
            // from the Utils calls is wrapped as TklmDataStoreException.
            Utils.defaultSqlExceptionHandler(Update.class.getName(), "execute()", sqlException);
        } catch (KLMException klmException) {
        	throw new TklmDataStoreException(klmException);
        } finally {
            // Closing in finally releases the statement on both success and failure; a failure
            // while closing goes through the same handler.
            if (prepSt != null) {
                try {
					prepSt.close();
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(Update.class.getName(), "execute()", sqlException);
				}
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, "execute(tableName, tableNameSuffix, updateParams, filterParams)");
    }
    
    /**
     * Sets values to the parameters in the prepared statement
     * 
     * @param prepSt - the prepared statement to fill
     * @param updateParams - properties that need to be updated
     * @param filterParams - filter properties 
     * @param columns - a list of columns in the table
     * @throws SQLException
     */
    private Parameters setParams(PreparedStatement prepSt, NamedParameters updateParams, NamedParameters filterParams, List<TableColumn> columns) throws SQLException {
        final String methodName = "setParams(prepSt, updateParams, filterParams)";
        if (shouldDisplaySecretTags)
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
			new Object[]{prepSt, "**********", "************"});
        else
            debug.entry("klmstoreapi", CLASS_NAME, methodName,
                    new Object[]{prepSt, "******", "******"});
            
        // Indexing columns by name lets each parameter find its column, so parameter names must
        // match the metadata column names exactly.
        Map<String, TableColumn> mapColumns = new HashMap<String, TableColumn>();
        for (TableColumn tableColumn:columns) {
            mapColumns.put(tableColumn.getColumnName(), tableColumn);
        }

        // JDBC placeholders are 1-based and numbered across both loops. With two update parameters
        // and one filter parameter, the SET values take indices 1 and 2 and the filter value takes
        // 3, matching the SET-then-WHERE order in which UpdateSQLFactory writes the placeholders.
        int i=1;
        Iterator iter = updateParams.getOrderedNameIterator();
        String paramName = null;
        Object paramValue = null;
        TableColumn tblColumn = null;
        Map<String, Object> filledParamMap = new HashMap<String, Object>();
        Map<String, Integer> emptyParamMap = new HashMap<String, Integer>();
        Map<String, Object> filterParamMap = new HashMap<String, Object>();
        while (iter.hasNext()) {
            paramName = (String) iter.next();
            paramValue = updateParams.getParamValue(paramName);
            tblColumn = (TableColumn) mapColumns.get(paramName);
            // A null value is bound with the column's SQL type so the driver can send a typed
            // NULL; that column is recorded with its type rather than a value.
            if (paramValue == null) {
                prepSt.setObject(i, null, tblColumn.getDataType());
                // collect empty columns
                emptyParamMap.put(tblColumn.getColumnName(), tblColumn.getDataType());
            } else {
                prepSt.setObject(i, paramValue);
                // collect non-empty columns
                filledParamMap.put(tblColumn.getColumnName(), paramValue);
            }
            i++;
        }
        iter = filterParams.getOrderedNameIterator();
        while (iter.hasNext()) {
            paramName = (String) iter.next();
            paramValue = filterParams.getParamValue(paramName);
            tblColumn = mapColumns.get(paramName);
            prepSt.setObject(i, paramValue);
            // collect filter columns
            filterParamMap.put(tblColumn.getColumnName(), paramValue);
            i++;
        }       
                
        debug.exit("klmstoreapi", CLASS_NAME, "setParams(prepSt, updateParams, filterParams)");
        // The three maps split the update into set, nulled and filter columns, which execute hands
        // to the change set.
        return new Parameters(filledParamMap, emptyParamMap, filterParamMap);
    }

}
