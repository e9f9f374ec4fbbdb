/*
 * Builds the parameterized INSERT statement for a table from the column and parameter lists held
 * in the shared DataBaseMetaData table map, and records each statement in insertSqlMap under a key
 * made from table, suffix and column list. One lazily created instance is reached through
 * getInstance. The two-argument generator delegates to the three-argument one with skipAutoParams
 * set to true. Trace output of the key and the statement is masked unless secret display was
 * enabled when the instance was created.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class InsertSQLFactory.
 * 
 */
class InsertSQLFactory {

    private static final String CLASS_NAME = InsertSQLFactory.class.getName();

    private final String category = "klmstoreapi";

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static InsertSQLFactory factory = null;

    private Map<String, String> insertSqlMap = null;

    /**
     * Read once when the instance is built, so this field keeps that value for the life of the
     * factory.
     */
    private boolean shouldDisplaySecretTags =  PropertyChecker.shouldDisplaySecretTags();


    private InsertSQLFactory() {
	insertSqlMap = new HashMap<String, String>();
    }

    public static InsertSQLFactory getInstance() {
	if (factory == null) {
	    factory = new InsertSQLFactory();
	}
	return factory;
    }

    public String generatePreparedStatementSQL(String tableName, String tableNameSuffix) throws TklmDataStoreException {
	String methodName = "generatePreparedStatementSQL(tableName, tableNameSuffix)";
	debug.entry(category, CLASS_NAME, methodName, new Object[]{tableName, tableNameSuffix });
	
	// Passes skipAutoParams as true; the three-argument form hands this flag to both the column
	// list and the parameter list.
	return generatePreparedStatementSQL(tableName, tableNameSuffix, true);
    }

    
    public String generatePreparedStatementSQL(String tableName, String tableNameSuffix, boolean skipAutoParams) throws TklmDataStoreException {
    	String methodName = "generatePreparedStatementSQL(tableName, tableNameSuffix, skipAutoParams)";
    	debug.entry(category, CLASS_NAME, methodName, new Object[]{tableName, tableNameSuffix });
    	String insertSQL = null;
    	String key = null;
  
    	// An unknown table name fails here with TklmDataStoreException, before any key or SQL is
    	// built.
    	Table table = (Table ) DataBaseMetaData.getInstance().getTableMap().get(tableName);
    	if(table == null){
    	    throw new TklmDataStoreException("Metadata for table \"" + tableName + "\" not found");
    	 }
    	
    	// The same skipAutoParams value goes to getParameterList below, so the columns and the
    	// VALUES list are built under one setting.
    	String columnList = table.getTableColumnListString(null, skipAutoParams);
    	
    	// The key is the table name, followed by the suffix and the column list when present,
    	// joined by colons: table T, suffix _1 and columns A,B give T:_1:A,B. It stays null for a
    	// blank name.
    	if(tableName != null && tableName.trim().length() > 0){
    	    key = tableName;
    	    if(tableNameSuffix != null){
    		key += ":"+tableNameSuffix;
    	    }
    	    
    	    if(columnList != null){
    	  	key += ":"+columnList;
    	    }
    	    if(shouldDisplaySecretTags){
    	    	debug.trace(category, CLASS_NAME, methodName, "key=" + key);
    	    }else{
    	    	debug.trace(category, CLASS_NAME, methodName, "key= ******");
    	    }
    	}
    	
    	if(insertSQL == null){

    	    StringBuffer buf = new StringBuffer(512);
    	    // Trimming leaves INSERT with no leading space, and the suffix is appended directly to
    	    // the qualified name with no separator. With columns A,B and parameters ?,? the result
    	    // reads INSERT INTO <name><suffix>(A,B) VALUES (?,?).
    	    buf.append (" INSERT ".trim());
    	    buf.append(" INTO ");
    	    buf.append(table.getFullyQualifiedTableName());
    	    if(tableNameSuffix != null){
    		buf.append(tableNameSuffix);
    	    }
    	    buf.append("(");
    	    buf.append(columnList);
    	    buf.append(")");
    	    buf.append(" VALUES ");
    	    buf.append("(");
    	    buf.append(table.getParameterList(skipAutoParams));
    	    buf.append(")");
    	    
    	    // The final trim removes any outer whitespace before the statement is stored under key
    	    // and returned.
    	    insertSQL = buf.toString().trim();
    	    insertSqlMap.put(key, insertSQL);
    	}
    	if(shouldDisplaySecretTags){
    		debug.exit(category, CLASS_NAME, methodName, "insertSQL=" + insertSQL);
    	}else{
    		debug.exit(category, CLASS_NAME, methodName, "insertSQL= ******");
    	}
    	return insertSQL;
     }

}
