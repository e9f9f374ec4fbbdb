/*
 * Reads application roles from KMT_APP_ROLE through the jdbc Search helper and turns each result
 * row into a KLMAppRole. getAll, searchByRoleName and getRolesForMember follow the same path: get
 * a ResultSet from Search, map every row through processRow, then close the statement and the
 * result set in a finally block. processRow copies NAME and UUID only when the current result set
 * has those columns, and it derives the role's default flag from the UUID. Callers share one
 * lazily created instance from getInstance, which keeps no state between queries because each
 * query builds its own Search.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The DAO class to handle search operations for KMT_APP_ROLE
 */
public class AppRoleSearch {

	private static final String CLASS_NAME = AppRoleSearch.class.getName();
	private KMSDebug debug=KMSDebug.getDebug();
	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static AppRoleSearch theInstance = null;

	private AppRoleSearch() {
	}
    /*
     * get the singleton instance
     * @return instance
     */
	public static AppRoleSearch getInstance(){
		if(theInstance == null){
			theInstance = new AppRoleSearch();
		}			
		return theInstance;		
	}
    /*
     * method to search and return all the roles in the KMT_APP_ROLE table
     */
    public Collection<KLMAppRole> getAll() throws TklmDataStoreException {
        String methodName = "getAll()";
        debug.entry("klmstoreapi", CLASS_NAME,methodName);

        Search search = new Search();
        ResultSet rs =  search.searchAll("KMT_APP_ROLE", "");
        Collection<KLMAppRole> changetSetList = new ArrayList<KLMAppRole>();
        try {
             // Each row becomes one role, and the list keeps the order in which the result set
             // returns the rows.
             while(rs.next()) {
                   KLMAppRole role = processRow(rs);
                   changetSetList.add(role);
             }

         } catch (SQLException sqlException) {
             // The finally block below still closes the statement and the result set, whatever the
             // handler does with the exception.
             Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
         } finally {
             try {
                 if(rs != null){
                     // Closes the statement that produced these rows so it does not stay open
                     // after the method returns, then closes the result set itself.
                     rs.getStatement().close();
                     rs.close();
                     rs = null;
                 }
             } catch (SQLException sqlException) {
                 Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
             }
         }
        debug.exit("klmstoreapi", CLASS_NAME,methodName,
        		"AllChanges Count = "+changetSetList.size());

         return changetSetList;
     }
	/*
	 * search a KMT_APP_ROLE value by 'name' column
	 */
     public KLMAppRole searchByRoleName(String name) throws TklmDataStoreException{
    	 String methodName= "searchByRoleName";
    	 debug.entry("klmstoreapi", CLASS_NAME,"searchByRoleName",name);
    	 // A null name returns null before any query is run.
    	 if(name == null){
    		 return null;
    	 }
    	 KLMAppRole role = null;		
    	 Search search = new Search();
    	 ResultSet rs = search.searchByName("KMT_APP_ROLE", "", "NAME", name);

		try {
			// Each matching row overwrites role, so when several rows match, the last row read is
			// returned; when no row matches, the result stays null.
			while (rs.next()) {
				role = processRow(rs);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByRoleName", sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByRoleName",sqlException);
			}
		}
    	 debug.exit("klmstoreapi", CLASS_NAME,"searchByRoleName", role);   	 
    	 return role;
     }
     /*
      * process a row in the KMT_APP_ROLE table to a KLMAppRole object
      */
     private KLMAppRole processRow(ResultSet rs) throws TklmDataStoreException, SQLException{
    	String methodName = "processRow";
  		debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	KLMAppRole entity = new KLMAppRole();
    	// The column set is read for each row, so the same mapper works for the full-table search
    	// and for the two-column join in getRolesForMember; a column that is absent leaves its
    	// field unset.
    	Set<String> colNameSet = Utils.getColumnNameSet(rs);
    	if(colNameSet.contains("NAME")){
    		entity.setName(rs.getString("NAME"));
    	}
    	if(colNameSet.contains("UUID")){
    		entity.setUUID(rs.getString("UUID"));
    		// The default flag is derived from the UUID prefix: a UUID beginning "0000" gives
    		// true, and any other UUID gives false.
    		entity.setIsDefault(entity.getUUID().startsWith("0000"));
    	}     	    	
     	debug.exit("klmstoreapi", CLASS_NAME, methodName, colNameSet!=null?colNameSet.toString():null);	
        return entity;
     }
     
     /*
      * method to search and return all the roles for a given member id
      */
     public List<KLMAppRole> getRolesForMember(String memberId) throws TklmDataStoreException {
         String methodName = "getRolesForMember";
         debug.entry("klmstoreapi", CLASS_NAME,methodName);
         
         // The UUID column here comes from KMT_APP_ROLE. Roles built from this query carry the
         // role's UUID, and their default flag is derived from it.
         String GET_ALL_ROLES_FOR_MEMBER = "SELECT KMT_APP_ROLE.NAME , KMT_APP_ROLE.UUID FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERID =  ? ";
         Search search = new Search();
         NamedParameters params = new NamedParameters();
         params.addParam("MEMBERID", memberId);
         ResultSet rs =  search.executeSQL(GET_ALL_ROLES_FOR_MEMBER, params);
         List<KLMAppRole> changetSetList = new ArrayList<KLMAppRole>();
         try {
              while(rs.next()) {
                    KLMAppRole role = processRow(rs);
                    changetSetList.add(role);
              }

          } catch (SQLException sqlException) {
              Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
          } finally {
              try {
                  if(rs != null){
                      rs.getStatement().close();
                      rs.close();
                      rs = null;
                  }
              } catch (SQLException sqlException) {
                  Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
              }
          }
         debug.exit("klmstoreapi", CLASS_NAME,methodName,
                 "AllChanges Count = "+changetSetList.size());

          return changetSetList;
      }
 
}
