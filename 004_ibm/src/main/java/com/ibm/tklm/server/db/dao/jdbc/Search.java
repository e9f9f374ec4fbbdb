/*
 * Builds SELECT statements from table names, named parameters and filter maps, runs them through
 * Utils prepared statements, and returns the open ResultSet to the caller. The simple lookups wrap
 * one name/value pair in NamedParameters and fall through to the three-argument searchByANDFilter.
 * The paged variants wrap the generated SQL in a ROW_NUMBER() outer query. When asked, they first
 * call getRecordCount, which rewrites the same SQL into a COUNT(*) query and stores the result in
 * a CountHolder. Every method reads the shouldDisplaySecretTags flag to decide whether parameter
 * values and SQL text reach the debug log or are masked as "******".
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.DeviceTypeSQLFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-query state; each call builds its own SQL string and statement, so one instance can
 * serve many queries in sequence.
 */
public class Search {

    private static final String CLASS_NAME = Search.class.getName();
    private final KMSDebug debug;
    /**
     * Read once in the constructor, so a property change made after construction has no effect on
     * this instance's logging. When false, parameter values and generated SQL are logged as
     * "******".
     */
    private boolean shouldDisplaySecretTags;
    
    public Search() {
        debug = KMSDebug.getDebug();
        shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
    }

    /**
     * Puts the single name/value pair into a fresh NamedParameters and delegates to the
     * three-argument searchByANDFilter. That call passes null device-type ids and column, so this
     * method adds no device-type clause of its own.
     */
    public ResultSet searchByName(String tableName, 
                                  String tableNameSuffix, 
                                  String nameParameterName, 
                                  String nameParamValue) throws TklmDataStoreException {

        String methodName = "searchByName(tableName, tableNameSuffix, nameParameterName, nameParamValue)";
        // Only the table name and suffix are logged in clear text when masking is on; the
        // parameter name and value are both masked.
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", 
                        CLASS_NAME, 
                        methodName, 
                        tableName, 
                        tableNameSuffix,
                        nameParameterName,
                        nameParamValue);
        } else {
            debug.entry("klmstoreapi", 
                        CLASS_NAME, 
                        methodName, 
                        tableName, 
                        tableNameSuffix,
                        "******",
                        "******");
        }
        
        NamedParameters params = new NamedParameters();
        params.addParam(nameParameterName, nameParamValue);
        ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }

    /**
     * Follows the same path as searchByName, with the pair naming a UUID column instead of a name
     * column. The ResultSet returned belongs to the caller, who must close it and its statement.
     */
    public ResultSet lookup(String tableName, 
                            String tableNameSuffix, 
                            String uuidParameterName, 
                            String uuidParameterValue) throws TklmDataStoreException {

        String methodName = "lookup(tableName, tableNameSuffix, uuidParameterName, uuidParameterValue)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", 
                        CLASS_NAME, 
                        methodName, 
                        tableName, 
                        tableNameSuffix,
                        uuidParameterName,
                        uuidParameterValue);
        } else {
            debug.entry("klmstoreapi", 
                        CLASS_NAME, 
                        methodName, 
                        tableName, 
                        tableNameSuffix,
                        "******",
                        "******");
        }
                
        NamedParameters params = new NamedParameters();
        params.addParam(uuidParameterName, uuidParameterValue);
        ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }
    
    /**
     * Passes null for selectColumns, which leaves the choice of select list to
     * SearchSQLFactory.generateSQLForSelectForUpdate.
     */
    public ResultSet lookupForUpdate(String tableName, 
            String tableNameSuffix, 
            String uuid) throws TklmDataStoreException {
    	return lookupForUpdate(tableName, tableNameSuffix, uuid, null);
    }
    /**
     * Unlike lookup, this method asks the factory for a select-for-update statement and binds the
     * uuid itself rather than delegating to searchByANDFilter. The rows stay open on the caller's
     * connection until the caller closes the ResultSet and its statement.
     */
    public ResultSet lookupForUpdate(String tableName, 
                                     String tableNameSuffix, 
                                     String uuid,
                                     Set<String> selectColumns) throws TklmDataStoreException {

        String methodName = "lookupForUpdate(tableName, tableNameSuffix, uuid)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, uuid);
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, "******");
        }
        
        NamedParameters params = new NamedParameters();
        
        // The key is always the literal "UUID", so the SQL produced by
        // generateSQLForSelectForUpdate must refer to a parameter of that name for the bind to
        // match.
        params.addParam("UUID", uuid);        
        String sql = SearchSQLFactory.getInstance().generateSQLForSelectForUpdate(tableName, tableNameSuffix, selectColumns);
        
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        
        try {
            prepSt = Utils.createPreparedStatement(sql, params);
            // The statement is not closed on success because closing it would also close rs;
            // closing both is left to the caller.
            rs = prepSt.executeQuery();
        } catch (SQLException sqlException) {   
            
            // The handler runs first, then the statement is closed so it does not stay open after
            // a failed query. If the handler returns instead of throwing, rs stays null and null
            // is returned.
            Utils.defaultSqlExceptionHandler(Insert.class.getName(), methodName, sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), methodName, sql1Exception);
                }
            }
        }
                
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;        
    }

    /**
     * Reads every row of the table chosen by tableName and tableNameSuffix, with no bound
     * parameters and no paging.
     */
    public ResultSet searchAll(String tableName, 
                               String tableNameSuffix) throws TklmDataStoreException {
        
        String methodName = "searchAll(tableName, tableNameSuffix)";
        
        debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix);
        
        String sql = SearchSQLFactory.getInstance().generateSearchAllSQL(tableName, tableNameSuffix);
        
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        
        try {
            prepSt = Utils.createPreparedStatement(sql);
            rs = prepSt.executeQuery();
        } catch (SQLException sqlException) {   
            
            Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchAll", sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchAll()", sql1Exception);
                }
            }
        }
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }

    /**
     * GUI listing query with paging, filters, an optional count and two table-specific modes
     * chosen by type. Here offset and count are absolute row bounds, not a page number and size.
     * The outer query keeps rows with ROW_NUM greater than offset and at most count. For example,
     * offset 10 and count 20 return rows 11 through 20. The filters map is modified: composite
     * keys are removed from it before the generic filter is built.
     */
    public ResultSet searchAll(String tableName, 
            String tableNameSuffix,
            int offset,
            int count,
            String sortCol,
            Map<String, String> filters,
            boolean needCount,
            CountHolder cntHolder,
            String type,
            Collection excludedFamilies,
            Collection permissions) throws TklmDataStoreException {

        String methodName = "searchAllForGUIREST";
        int startRowNum = offset;
        int endRowNum = count;

        String sql = SearchSQLFactory.getInstance().generateSearchAllSQL(tableName, tableNameSuffix);
        String tempSql = "";
        // The "derived" mode lists only device types that are not one of the built-in default
        // types and exposes two computed columns for display and filtering.
        if(type != null && type.equals("derived")) {
        	// Quoted, comma-separated list of the seven default type names. The WHERE clause below
        	// uses it to exclude those rows, and the device_family subquery uses it to find their
        	// family ids.
        	String comSepBaseDevType = "'"+KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName() + "','"
			    					+ KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName() + "','"
			    					+ KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName() + "','"
			            			+ KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() + "','"
									+ KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName() + "','"
									+ KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName() + "','"
									+ KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName() + "'";
			
	    	// The replace adds two computed columns after NAME: NAME again, aliased device_type,
	    	// and a DECODE that turns each BaseDeviceFamily ordinal stored in BASE_FAMILY_ID into
	    	// the matching default type name, aliased device_family. The select list from
	    	// generateSearchAllSQL must contain ",NAME," exactly. Otherwise the replace changes
	    	// nothing and neither alias exists.
	    	if(sql != null && !sql.trim().isEmpty()) {
	    		sql = sql.replace(",NAME,", 
	    			    				",NAME," +
	    			    				"NAME device_type," +
	    			    				"DECODE( BASE_FAMILY_ID ," +
												 KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() + ",'" + KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName() + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.LTO.ordinal()     + ",'" + KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()     + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()    + ",'" + KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()    + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()    + ",'" + KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()    + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal() + ",'" + KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName() + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() + ",'" + KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName() + "'," +
											 	 KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal() + ",'" + KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName() + "' ) " +
	    			    				"device_family" + ","
	    			    			);
	    		// This opens the WHERE clause, so the device_type and device_family conditions
	    		// below can start with AND. Rows with BASE_FAMILY_ID of 0 or less and the default
	    		// types themselves are left out.
	    		sql = sql + " WHERE BASE_FAMILY_ID > 0 AND NAME NOT IN ( " + comSepBaseDevType + " )";
	    	}
	    	
	    	//Search Device Type
	    	String valDeviceType = (String)filters.get("device_type");
	    	// The pattern is matched with LIKE against the physical NAME column, with single
	    	// quotes doubled. A blank or missing device_type entry adds nothing.
	    	if(sql != null && !sql.trim().isEmpty() && valDeviceType != null && !valDeviceType.trim().isEmpty()) {
	    		sql = sql + " AND ( " + "NAME" + " like '" + valDeviceType.replace("'", "''") + "' )";
	    		//remove the "device_type" which is a composite column (not a physical column) from the filter map & process other conditions
	    		//Otherwise, it will try to find "deviceType" column which doesn't exist.
	    		filters.remove("device_type");
	    	}
	    	
	    	//Search Device Family  
	    	String valDeviceFamily = (String)filters.get("device_family");
	    	// Filters by family name instead of id. The subquery finds the BASE_FAMILY_ID of each
	    	// default type whose NAME matches the pattern, and any derived row sharing that id
	    	// passes. For example, a pattern matching exactly one default name yields that type's
	    	// family id and selects every derived type in that family.
	    	if(sql != null && !sql.trim().isEmpty() && valDeviceFamily != null && !valDeviceFamily.trim().isEmpty()) {
	    		sql = sql + " AND ( BASE_FAMILY_ID IN ( select BASE_FAMILY_ID"
	    				+ " from KMT_DEVICE_TYPE"
	    				+ " where NAME like '" + valDeviceFamily.replace("'", "''") + "'"
	    				+ " AND " + "NAME" + " IN (" + comSepBaseDevType + " ) ) )";
	    				
	    		//remove the "device_family" which is a composite column (not a physical column) from the filter map & process other conditions
	    		//Otherwise, it will try to find "deviceFamily" column which doesn't exist.
	    		filters.remove("device_family");
	    	}
        } else {
        	//Exclude the given base families
        	Iterator itr = excludedFamilies.iterator();
        	// The excludedFamilies collection must not be null, because its iterator is taken
        	// before the empty check. Each Integer is appended followed by " , ". For ids 1 and 3
        	// the text is " WHERE BASE_FAMILY_ID NOT IN (1 , 3 , ".
        	tempSql = " WHERE BASE_FAMILY_ID NOT IN (";
        	while (itr.hasNext()) {
        		Integer familyIdToBeExcluded = (Integer)itr.next();
                tempSql = tempSql + familyIdToBeExcluded + " , ";
        	}
        	// An empty exclusion list becomes " WHERE 1=1 " so that the ROLE_NAME and filter
        	// clauses appended later can still begin with AND.
        	if (excludedFamilies.isEmpty()) {
        		tempSql = " WHERE 1=1 ";
        	} else {
        		// Cutting two characters drops the trailing ", " and leaves a space. The ids 1 and
        		// 3 end up as "NOT IN (1 , 3  ) ".
        		tempSql = tempSql.substring(0, tempSql.length() - 2);
        		tempSql = tempSql + " ) ";
        	}
        	
        	// Collects quoted role names, one per permission that has a device type. Which
        	// permissions qualify is decided over the whole permissions collection, not per
        	// permission: for "admin" or "rollover", any security-officer or view permission
        	// anywhere enables every entry. For "step", a security-officer permission or a
        	// view-plus-update permission is needed. Any other type, or a null type, collects
        	// nothing, so no ROLE_NAME clause is added. The permissions collection must not be
        	// null here.
        	String roles = "";
        	Iterator itr1 = permissions.iterator();
        	while (itr1.hasNext()) {
        		KLMPermission perm = (KLMPermission)itr1.next();
        		KLMDeviceType devType = perm.getDeviceType();
                if(type != null) {
                	if(type.equals("admin") || type.equals("rollover")) {
                		if(hasSecurityOfficerPermission(permissions) || hasViewPermission(permissions)) {
                			if(devType != null) {
                				// A device type named "3592" is written as 'TS3592'. Every other
                				// name is quoted as it is.
                				if(devType.getName().equals("3592")) {
                					roles = roles + "'TS3592' , ";
                				} else {
                					roles = roles + "'" + devType.getName() + "' , ";
                				}
                			}
                		}
                	} else if(type.equals("step")) {
                		if((hasSecurityOfficerPermission(permissions))
                				|| (hasViewPermission(permissions)
                						&& hasUpdatePermission(permissions))) {
                			if(devType != null) {
                				if(devType.getName().equals("3592")) {
                					roles = roles + "'TS3592' , ";
                				} else {
                					roles = roles + "'" + devType.getName() + "' , ";
                				}
                			}
                		}
                	}
                }
        	}
        	// The last two characters of roles are the trailing ", " left by the loop. The list
        	// then becomes an AND ROLE_NAME IN (...) condition after the family exclusion.
        	if(roles != null && !roles.isEmpty()) {
        		roles = roles.substring(0, roles.length() - 2);
        		if((tempSql != null) || !tempSql.isEmpty()) {
        			tempSql = tempSql + " AND ROLE_NAME IN ( ";
        			tempSql = tempSql + roles;
        			tempSql = tempSql + " ) ";
        		}
        	}
        	sql = sql + tempSql;
        }
        
        //Process filters 
        if (!(filters.isEmpty())) {
        	
            // Whatever keys remain after the composite ones were removed are turned into an
            // AND-joined clause by FilterSQLFactory. That clause is appended after the WHERE built
            // above.
            String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
            sql = sql + filterSQL;
        }
        
        //Get the filtered record count if requested through the flag. Set the value in cntHolder and return it to client
        
        if(needCount) {
        	// The count is taken before ORDER BY and paging are added, so it covers every filtered
        	// row and not just the current page. Because no NamedParameters are passed,
        	// getRecordCount runs it on a plain Statement.
        	getRecordCount(sql, cntHolder, null);
        }
        
        //process sort column. If present add ORDER BY sort_column in the query
        if(sortCol != null) {
        	// sortCol is appended as given, so it must be a valid column name, optionally followed
        	// by a direction, for the inner query.
        	sql = sql + " ORDER BY " + sortCol;
        }
        
        //now pulling the records for the range (startRowNum < current row <= endRowNum)
        
        String pagingSQL = "SELECT * FROM (" +
        		"SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" +
        		sql + ") " + "AS INNER_TABLE) AS OUTER_TABLE " +
        		"WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum) + 
                " AND OUTER_TABLE.ROW_NUM < " + String.valueOf(endRowNum+1);
        // pagingSQL numbers the filtered, sorted rows with ROW_NUMBER() OVER() and keeps those
        // where startRowNum < ROW_NUM < endRowNum + 1. With startRowNum 0 and endRowNum 25, rows 1
        // to 25 come back, and the extra ROW_NUM column comes first.
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        try {
            prepSt = Utils.createPreparedStatement(pagingSQL);
            rs = prepSt.executeQuery(); 
        } catch (SQLException sqlException) {   
            
            // If the handler returns without throwing, the statement is closed and null is
            // returned to the caller.
            Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchAll", sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchAll()", sql1Exception);
                }
            }
        }
               
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }
    
    /**
     * Returns true at the first permission whose action has bit 1 set, regardless of device type.
     * A null or empty collection gives false.
     */
    private boolean hasViewPermission(Collection permissions) {      
        boolean allowView = false;
        if(permissions != null) {
            Iterator itr = permissions.iterator();
            while(itr.hasNext()){
                KLMPermission perm = (KLMPermission)itr.next();
                KLMDeviceType deviceType = perm.getDeviceType();
                int action = perm.getAction();       
                if(((action & 1) == 1)) {
                    allowView = true;
                    return allowView;
                }
            }
        }
        return allowView;
    }
    
    /**
     * Compares the whole action value to 1024 rather than testing a bit, so an action with 1024
     * plus any other bit does not match. Returns true at the first match; null or empty gives
     * false.
     */
    private boolean hasSecurityOfficerPermission(Collection permissions) {
        if(permissions != null) {
            Iterator itr = permissions.iterator();
            while(itr.hasNext()){
                KLMPermission perm = (KLMPermission)itr.next();              
                if(perm.getAction() == 1024) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Both conditions must hold on the same permission: bit 1 and at least one of bits 2, 4 or 8.
     * For example, action 3 returns true. Action 1 on one entry and action 2 on another returns
     * false, because each loop pass overwrites both flags.
     */
    private boolean hasUpdatePermission(Collection permissions) {
        boolean allowView = false;
        boolean allowUpdate = false;
        if(permissions != null) {
            Iterator itr = permissions.iterator();
            while(itr.hasNext()){
                KLMPermission perm = (KLMPermission)itr.next();
                KLMDeviceType deviceType = perm.getDeviceType();
                int action = perm.getAction();
                allowView = (((action & 1) == 1) ? true : false); //read
                allowUpdate = ((((action & 2) == 2) || ((action & 4) == 4) || ((action & 8) == 8)) ? true : false);
                if(allowView && allowUpdate) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes null device-type ids and column name to the five-argument overload, which still
     * appends whatever DeviceTypeSQLFactory returns for nulls.
     */
    public ResultSet searchByANDFilter(String tableName, 
                                       String tableNameSuffix, 
                                       NamedParameters filterParams) throws TklmDataStoreException {
        return searchByANDFilter(tableName, tableNameSuffix, filterParams, null, null);        
    }
    
    /**
     * Delegates to the page-number overload, where offset is a 1-based page number and count is
     * the page size.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams,
            int offset,
            int count) throws TklmDataStoreException {
		return searchByANDFilter(tableName, tableNameSuffix, filterParams,
				null, null, offset, count);
    }
    
    /**
     * Delegates to the absolute-row overload with null device-type ids and column name. The
     * filters map passed in is modified by that call.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams,
            int offset,
            int count,
            String sortCol,
            Map<String, String> filters,
            boolean needCount,
            CountHolder cntHolder) throws TklmDataStoreException {
		return searchByANDFilter(tableName, tableNameSuffix, filterParams,
				null, null, offset, count, sortCol, filters, needCount, cntHolder);
    }    

    /**
     * Unpaged AND search. The factory builds the base SELECT from filterParams, a WHERE is
     * guaranteed, the device-type clause is appended, and the query runs with filterParams bound.
     */
    public ResultSet searchByANDFilter(String tableName, 
                                       String tableNameSuffix, 
                                       NamedParameters filterParams, 
                                       int[] deviceTypeIds, 
                                       String deviceTypeIdColumnName) throws TklmDataStoreException {

        String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams)";
     
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, filterParams);
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, "******");
        }
        
        
        String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(tableName, tableNameSuffix, filterParams);
        
        // The check is case-sensitive and needs spaces on both sides of WHERE. When it fails, "
        // WHERE 1=1 " gives the device-type clause a WHERE to attach to.
        if(!sql.contains(" WHERE "))
            sql = sql + " WHERE 1=1 ";
        
        sql = sql + DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null, deviceTypeIdColumnName);
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        
        try {
            prepSt = Utils.createPreparedStatement(sql, filterParams);
            rs = prepSt.executeQuery();
        } catch (SQLException sqlException) {   
            
            Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchByANDFilter()", sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchByANDFilter()", sql1Exception);
                }
            }
        }
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }
    
    /**
     * Page-based paging: offset is a 1-based page number and count is the page size, so offset
     * must be at least 1. The same filterParams bind both the paged query and the inner SELECT.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams, 
            int[] deviceTypeIds, 
            String deviceTypeIdColumnName,
            int offset,
            int count) throws TklmDataStoreException {

		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams)";

		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, filterParams);
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, "******");
		}
		
		// offset is a page number, count the page size
		int startRowNum = (offset - 1) * count;
		// For page 3 with 10 rows per page, startRowNum is 20 and endRowNum is 30, which returns
		// rows 21 to 30.
		int endRowNum = offset * count;

		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams);
		
        // For KMT_DEVICE_TYPE, the fallback WHERE also hides rows with BASE_FAMILY_ID of 0 or
        // less. This only happens when the factory emitted no WHERE; if filterParams produced one,
        // that condition is not added.
        if(!sql.contains(" WHERE ")) {
        	if(tableName.equals("KMT_DEVICE_TYPE")) {
            	sql = sql + " WHERE BASE_FAMILY_ID > 0";
            } else {
                sql = sql + " WHERE 1=1 ";
            }
        }

		sql = sql
				+ DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
						deviceTypeIds, null, deviceTypeIdColumnName);
        
        // FETCH FIRST endRowNum inside the inner query limits how many rows the database produces.
        // The outer ROW_NUM > startRowNum condition then skips the earlier pages.
        String pagingSQL = 
        		"SELECT * FROM " +
	    		"(SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" +
	    		sql + "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) " + "AS INNER_TABLE) AS OUTER_TABLE " +
	    		"WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum); 

		PreparedStatement prepSt = null;
		ResultSet rs = null;

		try {
	        // The full SQL contains only placeholders and literal filter text, but it is still
	        // masked unless secret tags may be shown.
	        if (shouldDisplaySecretTags) {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
	        } else {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
	        }
			prepSt = Utils.createPreparedStatement(pagingSQL, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {

			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
    }
    
    /**
     * Absolute-row paging like the GUI searchAll: offset is the exclusive start row and count the
     * inclusive end row. Offset 10 and count 20 return rows 11 through 20. The filters map must
     * not be null and is modified by this method.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams, 
            int[] deviceTypeIds, 
            String deviceTypeIdColumnName,
            int offset,
            int count,
            String sortCol,
            Map filters,
            boolean needCount,
            CountHolder cntHolder) throws TklmDataStoreException {

		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams,  deviceTypeIds, deviceTypeIdColumnName, offset , count, sortCol, filters )";

		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, filterParams, deviceTypeIds,
					deviceTypeIdColumnName, offset, count, sortCol, filters);
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, "******", deviceTypeIds,
					deviceTypeIdColumnName, offset, count, sortCol, 
					"******");
		}
		
		int startRowNum = offset;
		int endRowNum = count;
		
		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams);
		
        if(!sql.contains(" WHERE ")) {
        	if(tableName.equals("KMT_DEVICE_TYPE")) {
            	sql = sql + " WHERE BASE_FAMILY_ID > 0";
            } else {
                sql = sql + " WHERE 1=1 ";
            }
        }

		sql = sql
				+ DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
						deviceTypeIds, null, deviceTypeIdColumnName);
		
        // A SYMALIAS filter value is expected to carry one wrapper character at each end, such as
        // the % in "%SYS%". The inner text is compared with the literal SYSTEM_DEFAULT. For
        // "%SYS%", the inner text "SYS" is contained in it, so the clause becomes AND ( SYMALIAS
        // LIKE '%SYS%' OR SYMALIAS IS NULL).
        String tempSql = "";
        //A SYMALIAS filter matching SYSTEM_DEFAULT also matches rows whose SYMALIAS is null
        if(!(filters.isEmpty())) {
        	//SYMALIAS
        	if(filters.containsKey("SYMALIAS")) {
        		String value = (String)filters.get("SYMALIAS");
        		// The value must be at least two characters long, or substring throws. An inner
        		// text of "" (value "%%") is contained in SYSTEM_DEFAULT and takes the
        		// null-matching branch.
        		String newVal = value.substring(1, value.length()-1);
        		if(("SYSTEM_DEFAULT").contains(newVal)) {
        			if(value.toString().contains("%")) {
        				tempSql = tempSql + " AND ( " + "SYMALIAS" + " " + " LIKE ";
        				tempSql = tempSql + " '" + value.replace("'", "''") + "'";
        			}
        			tempSql = tempSql + " OR " + "SYMALIAS" + " IS NULL)";
        			sql = sql + tempSql;
        		} else {
        			// When the value does not match SYSTEM_DEFAULT, a LIKE condition is added only
        			// if the value contains %. A value without % adds no SYMALIAS condition at
        			// all.
        			if(value.toString().contains("%")) {
        				tempSql = tempSql + " AND " + "SYMALIAS" + " " + " LIKE ";
        				tempSql = tempSql + " '" + value.replace("'", "''") + "'";
        			}
        			sql = sql + tempSql;
        		}
        		// The key is removed so FilterSQLFactory does not add a second, plain SYMALIAS
        		// condition.
        		filters.remove("SYMALIAS");
        	}
        	
        	String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
        	if(filterSQL != null && !filterSQL.isEmpty())
        		sql = sql + filterSQL;
        }
        
        if(needCount) {
        	// The count covers the fully filtered query before ORDER BY and paging, and it binds
        	// the same filterParams as the page query.
        	getRecordCount(sql, cntHolder, filterParams);
        }
        
        //process sort column. If present add ORDER BY sort_column in the query
        if(sortCol != null) {
        	sql = sql + " ORDER BY " + sortCol;
        }
        
		// Same ROW_NUMBER paging as the page-based overload, but startRowNum and endRowNum come
		// straight from offset and count.
		String pagingSQL = 
	    		"SELECT * FROM " +
	    		"(SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" +
	    		sql + "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) " + "AS INNER_TABLE) AS OUTER_TABLE " +
	    		"WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum); 

		PreparedStatement prepSt = null;
		ResultSet rs = null;

		try {
			if (shouldDisplaySecretTags) {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
            } else {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
            }
			prepSt = Utils.createPreparedStatement(pagingSQL, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {

			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
    }
    
    /**
     * Device-listing variant with extra columns and filters. It adds a deviceTypeName column and
     * turns three composite filter keys (DEVICETYPE, deviceSerialOrText, machineIdOrText) into
     * subqueries or CASE expressions. It also maps two sort keys onto those expressions. The
     * filters map must not be null and loses each composite key it uses.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams,
            int[] deviceTypeIds, 
            String deviceTypeIdColumnName,
            int offset,
            int count,
            String sortCol,
            Map filters,
            boolean needCount,
            CountHolder cntHolder,
            boolean caller) throws TklmDataStoreException {

		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams,  deviceTypeIds, deviceTypeIdColumnName, offset , count, sortCol, filters )";

		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, filterParams, deviceTypeIds,
					deviceTypeIdColumnName, offset, count, sortCol, filters);
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, "******", deviceTypeIds,
					deviceTypeIdColumnName, offset, count, sortCol, 
					"******");
		}
		
		int startRowNum = offset;
		int endRowNum = count;
		
		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams);
		// Adds a correlated subquery column, deviceTypeName, that holds the name of the
		// kmt_device_type row whose uuid equals the row's DEVICETYPE. Sorting by type name depends
		// on it. The generated select list must contain ",DEVICETYPE," exactly.
		sql = sql.replace(",DEVICETYPE,", 
				",DEVICETYPE, (select kdt.name from kmt_device_type kdt " +
			                      " where kdt.uuid=devicetype ) deviceTypeName,");    
        if(!sql.contains(" WHERE ")) {
        	if(tableName.equals("KMT_DEVICE_TYPE")) {
            	sql = sql + " WHERE BASE_FAMILY_ID > 0";
            } else {
                sql = sql + " WHERE 1=1 ";
            }
        }
        
		sql = sql
				+ DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
						deviceTypeIds, null, deviceTypeIdColumnName);
		
		String deviceType = (String)filters.get("DEVICETYPE");
		// The caller gives a type name pattern, but the stored column holds uuids. The subquery
		// converts every type name matching the LIKE pattern into the set of uuids to accept.
		// Quotes are doubled, and a blank value adds nothing.
		if(sql != null && !sql.trim().isEmpty() && deviceType != null && !deviceType.trim().isEmpty()) {
    		filters.remove("DEVICETYPE");
    		sql = sql + " AND " + " deviceType in (select kdt.uuid from kmt_device_type kdt where kdt.name like '" + deviceType.replace("'", "''") + "' ) ";
    		
    	} 
		
		String deviceSerialOrText = (String)filters.get("deviceSerialOrText");
		// Uses DEVICETEXT when it is non-null and not all spaces, and SERIALNO otherwise. For
		// example, DEVICETEXT '  ' falls back to SERIALNO. The same expression serves the filter
		// and the sort, so both see the same value.
		String strdeviceSerialOrText = "( CASE WHEN ( DEVICETEXT is not null and trim(DEVICETEXT) != '' ) THEN " +
			                                                                  "DEVICETEXT else SERIALNO END )";
		// Only null skips this filter. An empty string still adds a LIKE '' condition.
		if(deviceSerialOrText != null) {
    		filters.remove("deviceSerialOrText");
    		sql = sql + " AND " + strdeviceSerialOrText + " like  '" + deviceSerialOrText.replace("'", "''") + "'";
    	} 
		
		String machineIdOrText = (String)filters.get("machineIdOrText");
		// Accepts a device when it is linked through kmt_machine_device to a machine whose
		// machinetext (or machineid, when the text is blank) matches the pattern.
		if(machineIdOrText != null) {
    		filters.remove("machineIdOrText");
    		sql = sql + " AND " + 
    		" uuid in " + 		
    		"(  select d.uuid from " + 
    		"kmt_machine_device md, " +
    		"kmt_machine m, " +
    		"kmt_device d" +
    		" where " + 
    		"md.machineid=m.uuid and " + 
    		"md.deviceid = d.uuid" + 
    		" and ( case when (m.machinetext is not null and trim(m.machinetext)<>'') then m.machinetext else m.machineid end ) " +    		
    		"like '" + machineIdOrText.replace("'", "''") + "' ) ";

    	} 
		
		// Keys not consumed above are passed to FilterSQLFactory as plain column filters.
		if(!(filters.isEmpty())) {
        	
        	String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
        	sql = sql + filterSQL;
        }
		
        // The count uses the query with every filter applied but before ORDER BY, so it reflects
        // all matching devices.
        if(needCount) {
        	getRecordCount(sql, cntHolder, filterParams);
        }
        //process sort column. If present add ORDER BY sort_column in the query
        if(sortCol != null) {
        	// startsWith lets a direction suffix survive the substitution. "DEVICETYPE DESC"
        	// becomes ORDER BY deviceTypeName DESC, which sorts by type name instead of by uuid.
        	// "deviceSerialOrText ASC" sorts by the CASE expression.
        	if(sortCol.startsWith("deviceSerialOrText")) {
        		sql = sql + " ORDER BY " + sortCol.replace("deviceSerialOrText", strdeviceSerialOrText);
        	} else if (sortCol.startsWith("DEVICETYPE")) {
        		
        		sql = sql + " ORDER BY " + sortCol.replace("DEVICETYPE", "deviceTypeName");
        	} else {
        		sql = sql + " ORDER BY " + sortCol;
        	}
       
        }
        
		// Same absolute-row paging as the previous overload: rows after offset, up to count.
		String pagingSQL = 
	    		"SELECT * FROM " +
	    		"(SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" +
	    		sql + "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) " + "AS INNER_TABLE) AS OUTER_TABLE " +
	    		"WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum); 

		PreparedStatement prepSt = null;
		ResultSet rs = null;

		try {
			if (shouldDisplaySecretTags) {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
            } else {
	            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=******");
            }
			prepSt = Utils.createPreparedStatement(pagingSQL, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {

			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
    }    
    
    /**
     * Top-N search. orderByParams and count go directly to the factory, and the resulting SQL runs
     * without paging, a WHERE fallback or a device-type clause.
     */
    public ResultSet searchByANDFilter(String tableName, 
                    String tableNameSuffix, 
                    NamedParameters filterParams, 
                    String[] orderByParams, 
                    int count) throws TklmDataStoreException {

        String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams, count)";

        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, filterParams);
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, tableName, tableNameSuffix, "******");
        }
        
        
        String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(tableName, tableNameSuffix, filterParams, orderByParams, count);                        

        PreparedStatement prepSt = null;
        ResultSet rs = null;
        
        try {
            prepSt = Utils.createPreparedStatement(sql, filterParams);
            rs = prepSt.executeQuery();
        } catch (SQLException sqlException) { 

            Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchByANDFilter()", sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), "searchByANDFilter()", sql1Exception);
                }
            }
        }
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }
    
    /**
     * Ordered search with an offset. count is passed only to the factory together with
     * orderByParams, and the outer query adds just ROW_NUM > offset, so any upper bound comes from
     * the SQL the factory generates.
     */
    public ResultSet searchByANDFilter(String tableName, 
            String tableNameSuffix, 
            NamedParameters filterParams, 
            String[] orderByParams, 
            int offset,
            int count,
            boolean needCount,
            CountHolder cntHolder) throws TklmDataStoreException {

		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams, count)";

		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, filterParams);
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, "******");
		}

		String sql = SearchSQLFactory.getInstance()
				.generateSearchByAndFilter(tableName, tableNameSuffix,
						filterParams, orderByParams, count);
		
		if (needCount == true) {
			// The count query is cut at the first "ORDER" so the count is taken without sorting.
			// With needCount true, the generated SQL must contain that text, because an index of
			// -1 makes substring throw.
			int start = sql.indexOf("ORDER");
			String tempSQL = sql.substring(0, start);
			getRecordCount(tempSQL, cntHolder, filterParams);
		}
		
		int endRowNum = count;
        int startRowNum = offset;
		
        // No upper row bound appears here; the outer query only skips the first offset rows of
        // whatever the inner query returns.
        String pagingSQL = "SELECT * FROM (" +
	    		"SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" +
	    		sql + ") " + "AS INNER_TABLE) AS OUTER_TABLE " +
	    		"WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);
        
		PreparedStatement prepSt = null;
		ResultSet rs = null;

		try {
			prepSt = Utils.createPreparedStatement(pagingSQL, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {

			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
	}
    
    /**
     * Binds an int value instead of a String under the given parameter name, then follows the same
     * three-argument path as searchByName.
     */
    public ResultSet searchByIntegerId(String tableName, 
            String tableNameSuffix, 
            String nameParameterName, 
            int intId) throws TklmDataStoreException {

		String methodName = "searchByIntegerId(tableName, tableNameSuffix, nameParameterName, nameParamValue)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
							tableName, tableNameSuffix, nameParameterName,
							intId);
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					tableName, tableNameSuffix, "******", intId);
		}
		
		NamedParameters params = new NamedParameters();
		params.addParam(nameParameterName, intId);
		ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
	}

    /**
     * Runs caller-supplied SQL with filterParams bound. When masking is on, only the method name
     * is logged, not the SQL or the parameters.
     */
    public ResultSet executeSQL(String sql, NamedParameters filterParams) throws TklmDataStoreException {
        
        String methodName = "executeCustomQuery(sql, filterParams)";
        
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, sql, filterParams);
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName);
        }
        
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        
        try {            
            prepSt = Utils.createPreparedStatement(sql, filterParams);
            rs = prepSt.executeQuery();
        } catch (SQLException sqlException) {   
                
            Utils.defaultSqlExceptionHandler(Insert.class.getName(), "executeCustomQuery()", sqlException);
            if (prepSt != null) {
                try {
                    prepSt.close();
                } catch (SQLException sql1Exception) {                                
                    Utils.defaultSqlExceptionHandler(Insert.class.getName(), "executeCustomQuery()", sql1Exception);
                }
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return rs;
    }
    
    /**
     * Turns a SELECT into a COUNT(*) query and stores the first column of the first row in
     * cntHolder. The text between character 7 and the space before the first "FROM" is treated as
     * the select list. The SQL must therefore start with "SELECT " and have exactly one character
     * before that FROM.
     */
    public static void getRecordCount(String sql, CountHolder cntHolder, NamedParameters filterParams) throws TklmStoreSqlException {
        
        final String METHOD_NAME = "gets";
        ResultSet rs = null;
        
        int count = 0;
        // indexOf is case-sensitive, so a lowercase "from" inside a select-list subquery, such as
        // the deviceTypeName column, is not mistaken for the main FROM.
        int start = sql.indexOf("FROM");
        
        // Without an uppercase FROM, nothing runs and cntHolder is left unchanged.
        if(start == -1) {
            return;
        }
        
        // Replace the selected column list with COUNT(*)
        String oldText = sql.substring(7, start-1);
        String newText = " COUNT(*) ";
        
        String tempSql = sql.replace(oldText, newText);
        
        System.out.println("New SQL :"+tempSql);
        
        try {
        	Statement stmt = null;
        	PreparedStatement prepStmnt = null;
        	// With parameters, the SQL runs as a prepared statement; without them, it runs on a
        	// plain Statement from Utils.
        	if(filterParams != null) {
        		prepStmnt = Utils.createPreparedStatement(tempSql, filterParams);
        		rs = prepStmnt.executeQuery();
        	} else {
        		stmt = Utils.createStatement();
        		rs = stmt.executeQuery(tempSql);
        	}
            
            if(rs == null) {
                cntHolder.setCount(0);
                System.out.println("Count :0");
            }
            
            // Only the first row is read. If the query returns no row, cntHolder keeps its earlier
            // value.
            if(rs.next()) {
                count = rs.getInt(1);
                System.out.println("Count :"+count);
                cntHolder.setCount(count);
            }
            
            
        } catch (SQLException sqlException) {            
            Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
        } catch (TklmDataStoreException e) {
        	e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    // The statement is reached through rs and closed first, so this method
                    // releases both its statement and its result set, unlike the search methods.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);                
            }
        }
    }    
}
