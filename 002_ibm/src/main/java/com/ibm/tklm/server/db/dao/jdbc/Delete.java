/*
 * Deletes table rows that match a set of named parameters, records each delete in the change set,
 * and marks the database as changed since the last incremental backup. delete wraps a single
 * name/value pair into NamedParameters and calls deleteByANDFilter. That method gets the SQL from
 * DeleteSQLFactory, binds parameters through Utils, runs the update, and passes the filter values,
 * keyed by column name via setParams, to Utils.updateDeleteChangeSet. Parameter values appear in
 * trace output only when PropertyChecker.shouldDisplaySecretTags allows it.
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

public class Delete {
    private static final String CLASS_NAME = Delete.class.getName();
    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * Shared across all Delete instances. It is null until the first delete or an explicit set,
     * true after any delete attempt, and false after resetDBUpdatedFlag, so callers of the getter
     * must handle null.
     */
    private static Boolean dBUpdatedAfterIncrementalBackup = null;
    
    public static Boolean isDBUpdatedAfterIncrementalBackup(){
    	return dBUpdatedAfterIncrementalBackup;
    }
    
    public static void resetDBUpdatedFlag(){
    	dBUpdatedAfterIncrementalBackup = false;
    }

    public static void setFlagIncrementalBackupRequired(){
    	dBUpdatedAfterIncrementalBackup = true;
    }
    
    public int delete(String tableName, String tableNameSuffix, String paramName, String paramValue) throws TklmDataStoreException {
        final String methodName = "delete(String, String, String, String)";

        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = " + tableName + ", tableNameSuffix=" + tableNameSuffix + ", paramName=" + paramName + ", paramValue=" + paramValue});

        }else{
            debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = " + tableName + ", tableNameSuffix=" + tableNameSuffix + ", paramName= ******, paramValue= ******"});
        }
        NamedParameters namedParams= new NamedParameters();
        namedParams.addParam(paramName, paramValue);
        return deleteByANDFilter(tableName, tableNameSuffix, namedParams);      
    }

    
    public int deleteByANDFilter(String tableName, String tableNameSuffix, NamedParameters namedParams) throws TklmDataStoreException {
        final String methodName = "delete(tableName, tableNameSuffix, namedParams)";
        int count = -1;
        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = " + tableName + ", tableNameSuffix=" + tableNameSuffix +  ", params=" + namedParams});
		} else {
			debug.entry("klmstoreapi", methodName, CLASS_NAME, new Object[] {"table name = " + tableName + ", tableNameSuffix=" + tableNameSuffix +  ", params= ******"});
		}
        // Set before the SQL runs, so a failed delete still marks the database as changed.
        setFlagIncrementalBackupRequired(); // A delete operation is coming in.
        String sql = DeleteSQLFactory.getInstance().generatePreparedStatementSQL(tableName, tableNameSuffix, namedParams);
        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.trace("klmstoreapi", methodName, CLASS_NAME, "Delete SQL="+sql);
        } else {
        	debug.trace("klmstoreapi", methodName, CLASS_NAME, "Delete SQL= ******");
        }
        PreparedStatement prepSt = null;
        // The columns, including generated ones, come from the cached metadata map keyed by the
        // unsuffixed tableName. An unknown name makes table null, and the next line then throws
        // NullPointerException.
        Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get(tableName);
         List<TableColumn> columns =  table.getColumnsWithGenerated();
        try {
            prepSt = Utils.createPreparedStatement(sql, namedParams);
            Parameters params = setParams(namedParams, columns);
            count = prepSt.executeUpdate();
            // Recorded only after executeUpdate returns, even when count is 0.
            Utils.updateDeleteChangeSet(tableName, params, KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal());

        }catch(SQLException sqlException){
            
            sqlException.printStackTrace();
            
            // If the default handler returns instead of throwing, count stays -1 and that value is
            // returned.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }catch(KLMException klmException) {
			// A KLMException from the Utils calls is wrapped, so callers of this method see only
			// TklmDataStoreException.
			throw new TklmDataStoreException(klmException); // Mask exception since KLM Exception cannot be propagated
		}finally{
            if (prepSt != null){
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


    
	/**
	 * Converts the filter parameters into a Parameters value for the change set. Each filter name
	 * is looked up among the table columns, and its value is stored under that column's name,
	 * while the filled and empty maps stay empty. A filter name with no exactly matching column
	 * makes mapColumns.get return null, and the put then throws NullPointerException.
	 */
	private Parameters setParams(NamedParameters filterParams, List<TableColumn> columns) throws SQLException {
		final String methodName = "setParams(prepSt, updateParams, filterParams)";
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME, "setParams(prepSt, updateParams, filterParams)", new Object[] { "**********", "************" });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, "setParams(prepSt, updateParams, filterParams)", new Object[] { "******", "******" });
		}
		

		Map<String, TableColumn> mapColumns = new HashMap<String, TableColumn>();
		for (TableColumn tableColumn : columns) {
			mapColumns.put(tableColumn.getColumnName(), tableColumn);
		}

		Map<String, Object> filterParamMap = new HashMap<String, Object>();
		Map<String, Object> filledParamMap = new HashMap<String, Object>();
		Map<String, Integer> emptyParamMap = new HashMap<String, Integer>();

		// Names are visited in the order given by getOrderedNameIterator, and each value is
		// fetched by its name.
		Iterator iter = filterParams.getOrderedNameIterator();
		while(iter.hasNext()){
			String paramName = (String) iter.next();
			Object paramValue = filterParams.getParamValue(paramName);
			TableColumn tblColumn = mapColumns.get(paramName);
			filterParamMap.put(tblColumn.getColumnName(), paramValue);
		}

		debug.exit("klmstoreapi", CLASS_NAME,
				"setParams(prepSt, updateParams, filterParams)");
		
		return new Parameters(filledParamMap, emptyParamMap, filterParamMap);
	}

}
