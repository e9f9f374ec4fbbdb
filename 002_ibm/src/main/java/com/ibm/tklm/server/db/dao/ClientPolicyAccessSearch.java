/*
 * Reads KMT_CLIENT_POLICY_ACCESS rows into KLMClientPolicyAccess objects. lookupAll and
 * lookupByTypeofEntity each get a ResultSet from a new Search and pass it to processResultSet.
 * That method maps every row, closes the statement and result set, and returns a list. The two
 * lookups handle "no match" differently: lookupAll throws ObjectDoesNotExistException when the
 * list is empty, while lookupByTypeofEntity returns an empty array.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientPolicyAccessSearch {
	 private static final String CLASS_NAME = ClientPolicyAccessSearch.class.getName();
	 private final KMSDebug debug = KMSDebug.getDebug();
	 /**
	  * Built lazily by the first getInstance call and shared by later callers.
	  */
	 private static ClientPolicyAccessSearch theInstance = null;

	  private ClientPolicyAccessSearch()
	  {
	  }

	  public static ClientPolicyAccessSearch getInstance() {
	    if (theInstance == null) {
	      theInstance = new ClientPolicyAccessSearch();
	    }
	    return theInstance;
	  }

	  /**
	   * Reads every row of the table. The not-found exception is raised after the exit trace has
	   * been written, so the trace alone does not show the failure.
	   */
	  public Collection<KLMClientPolicyAccess> lookupAll() throws TklmDataStoreException {
	    String methodName = "lookupAll ()";
	    debug.entry("klmstoreapi", CLASS_NAME, "lookupAll ()");

	    Search search = new Search();

	    ResultSet rs = search.searchAll(ClientPolicyAccessEntity.TABLE_NAME, "");

	    Collection<KLMClientPolicyAccess> klmPolicies = processResultSet(rs);

	    debug.exit("klmstoreapi", CLASS_NAME, "lookupAll ()");

	    if ((klmPolicies == null) || (klmPolicies.isEmpty())) {
	      ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();

	      throw odnee;
	    }

	    return klmPolicies;
	  }

	  /**
	   * Takes ownership of rs: it closes both the result set and its statement before returning,
	   * so callers must not touch rs afterwards. LAST_UPDATE_TIMESTAMP is not read, so the
	   * returned objects never carry it.
	   */
	  private Collection<KLMClientPolicyAccess> processResultSet(ResultSet rs) throws TklmDataStoreException
	  {
	    String methodName = "processResultSet(rs)";
	    debug.entry("klmstoreapi", CLASS_NAME, "processResultSet(rs)");
	
	    Collection<KLMClientPolicyAccess> klmPolicy = new ArrayList<KLMClientPolicyAccess>();
	    try
	    {
	      while (rs.next()) {
	        // Unlike processRow in the key/cert search, all four columns are read without checking
	        // the column set, so the query must return each of them.
	        KLMClientPolicyAccess klmpolicy = new KLMClientPolicyAccess();
	        klmpolicy.setClientUUID(rs.getString(ClientPolicyAccessEntity.COLUMN_CLIENT_UUID));
	        klmpolicy.setAppPolicyUUID(rs.getString(ClientPolicyAccessEntity.COLUMN_CLIENT_POLICY_UUID));
	        klmpolicy.setEntityRef(rs.getString(ClientPolicyAccessEntity.COLUMN_ENTITY_REF));
	        klmpolicy.setTypeofEntity(rs.getString(ClientPolicyAccessEntity.COLUMN_TYPE_OF_ENTITY));
	         klmPolicy.add(klmpolicy);
	      }
	    }
	    catch (SQLException sqlException) {
	      Utils.defaultSqlExceptionHandler(CLASS_NAME, "processResultSet(rs)", sqlException);
	    } finally {
	      try {
	        if (rs != null) {
	          rs.getStatement().close();
	          rs.close();  
	          rs = null;
	        }
	      } catch (SQLException sqlException) {
	        Utils.defaultSqlExceptionHandler(CLASS_NAME, "processResultSet(rs)", sqlException);
	      }
	    }
	    debug.exit("klmstoreapi", CLASS_NAME, "processResultSet(rs)", klmPolicy);
	    return klmPolicy;
	  }

	    
	  /**
	   * Matches rows by equality on TYPE_OF_ENTITY through Search.searchByName. For example, three
	   * matching rows give an array of length 3.
	   */
	  public KLMClientPolicyAccess[] lookupByTypeofEntity(String typeOfEntity) throws TklmDataStoreException
	  {
	    String methodName = "lookupByTypeofEntity (String)";
	    debug.entry("klmstoreapi", CLASS_NAME, "lookupByTypeofEntity (String)");

	    Search search = new Search();

	    ResultSet rs = search.searchByName(ClientPolicyAccessEntity.TABLE_NAME, "", ClientPolicyAccessEntity.COLUMN_TYPE_OF_ENTITY, typeOfEntity);

	    Collection<KLMClientPolicyAccess> klmPolicies = processResultSet(rs);

	    debug.exit("klmstoreapi", CLASS_NAME, "lookupByTypeofEntity (String)");

	    if (klmPolicies == null) {
	      ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();

	      throw odnee;
	    }

	    // Because the array passed in has exactly the list's size, toArray fills that array and
	    // returns it.
	    return klmPolicies.toArray(new KLMClientPolicyAccess[klmPolicies.size()]);
	  }


}
