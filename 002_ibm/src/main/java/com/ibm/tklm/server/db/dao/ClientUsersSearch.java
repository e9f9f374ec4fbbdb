/*
 * Reads client-user rows from KMT_CLIENT_USERS and turns them into KLMClientUser objects. Each
 * public lookup obtains a ResultSet, either through the Search helper or through a prepared
 * statement, and hands it to processResultSet. processResultSet copies CLIENT_UUID, UUID and
 * USER_ID from each row and closes the result set and its statement. One shared instance is
 * obtained through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

class ClientUsersSearch {
	private final static String CLASS_NAME = ClientUsersSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Lower-casing the column here matches the lower-cased parameter bound in lookupByUser, so the
	 * USER_ID comparison ignores case.
	 */
	private final String getClientsByUser = "select * from KMT_CLIENT_USERS where LOWER(USER_ID) = ?";
	
	private static ClientUsersSearch theInstance = null;
	
	private ClientUsersSearch() {
		
	}
	
	public static ClientUsersSearch getInstance() {
		// Built on first use; the private constructor forces callers to go through this method.
		if (theInstance == null) {
			theInstance = new ClientUsersSearch();
		}
		return theInstance;
	}
	
    public KLMClientUser[] lookupAll() throws TklmDataStoreException {
    	final String methodName = "lookupAll ()";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	Search search = new Search();
    	ResultSet rs = search.searchAll("KMT_CLIENT_USERS", "");
    	Collection<KLMClientUser> klmUsers = processResultSet(rs);
    	debug.exit("klmstoreapi", CLASS_NAME, methodName);
    	if (klmUsers == null) {
      		ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
      		throw odnee;
    	}
    	// Copies the rows into an array sized to the collection, so a table with no rows gives an
    	// empty array.
    	return klmUsers.toArray(new KLMClientUser[klmUsers.size()]);
    }

    
    /**
     * Consumes the whole result set and then closes both its statement and the set itself, so the
     * caller must not touch rs afterwards. With no rows the returned list is empty rather than
     * null.
     */
    private Collection<KLMClientUser> processResultSet(ResultSet rs) throws TklmDataStoreException {
    	String methodName = "processResultSet(rs)";
	    debug.entry("klmstoreapi", CLASS_NAME, methodName);
      	Collection<KLMClientUser> klmPolicy = new ArrayList<KLMClientUser>();
      	try {
	    	while (rs.next()) {
	      		KLMClientUser klmpolicy = new KLMClientUser();
	      		klmpolicy.setClientUUID(rs.getString("CLIENT_UUID"));
	      		klmpolicy.setUUID(rs.getString("UUID"));
	      		klmpolicy.setUserID(rs.getString("USER_ID"));      		
	      		
	      		klmPolicy.add(klmpolicy);
	    	}
	    } catch (SQLException sqlException) {
	    	// SQL errors go to the shared handler, and the finally block still closes the
	    	// statement and result set.
	    	Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
	    } finally {
	    	try {
				if (rs != null) {
				  // The statement is closed before the result set it produced.
				  rs.getStatement().close();
				  rs.close();
				  rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
	    }
      	debug.exit("klmstoreapi", CLASS_NAME, methodName, klmPolicy);
      	return klmPolicy;
    }
    
    public Collection<KLMClientUser> lookupByUser(String user) throws TklmDataStoreException {
    	String methodName = "lookupByUser (String)";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	PreparedStatement st = null;
    	ResultSet rs = null;
    	NamedParameters params = new NamedParameters();
    	// user must not be null, because toLowerCase is called on it before any query runs; for
    	// example "Admin" is bound as "admin".
    	params.addParam("USER_ID", user.toLowerCase());
    	
    	try {
    		st = Utils.createPreparedStatement(getClientsByUser, params);
	    	rs = st.executeQuery();
    	} catch (SQLException e) {
    		// Errors while preparing or running the query are wrapped and thrown before
    		// processResultSet is reached, so no rows are mapped.
    		throw new TklmDataStoreException(e);
    	}
    	
    	Collection<KLMClientUser> klmUsers = processResultSet(rs);
    	debug.exit("klmstoreapi", CLASS_NAME, methodName);
    	if (klmUsers == null) {
      		ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
      		throw odnee;
    	}
    	
    	return klmUsers;
    }

    public Collection<KLMClientUser> lookupByApplication(String applicationId) throws TklmDataStoreException {
    	String methodName = "lookupByApplication (String)";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName);
      	Search search = new Search();
      	// Asks Search for rows whose CLIENT_UUID column matches applicationId.
      	ResultSet rs = search.searchByName("KMT_CLIENT_USERS", "", 
	  		"CLIENT_UUID", applicationId);
      	Collection<KLMClientUser> klmUsers = processResultSet(rs);
      	if (klmUsers == null) {
	  		ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
	  		throw odnee;
      	}
    	debug.exit("klmstoreapi", CLASS_NAME, methodName);
      	return klmUsers;
    }

}
