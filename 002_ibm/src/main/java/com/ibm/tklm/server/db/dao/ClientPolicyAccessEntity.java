/*
 * Entry point for the KMT_CLIENT_POLICY_ACCESS table, which links a client to a policy UUID, an
 * entity type and an entity reference. create hands its work to ClientPolicyAccessFactory, which
 * inserts the row. Both lookups hand theirs to ClientPolicyAccessSearch, and this class adds only
 * entry/exit tracing and a null guard on create. The table and column name constants are public
 * and are used by the factory and the search class, so they set the column names all three classes
 * use.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;

import java.util.Collection;

public class ClientPolicyAccessEntity extends TklmEntity {
	  public static final String className = ClientPolicyEntity.class.getName();
	  public static final String TABLE_NAME = "KMT_CLIENT_POLICY_ACCESS";
	  public static final String COLUMN_CLIENT_UUID = "CLIENT_UUID";
	  public static final String COLUMN_CLIENT_POLICY_UUID = "CLIENT_POLICY_UUID";
	  public static final String COLUMN_TYPE_OF_ENTITY = "TYPE_OF_ENTITY";
	  public static final String COLUMN_ENTITY_REF = "ENTITY_REF";
	  public static final String COLUMN_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	  
	  private KMSDebug debug = KMSDebug.getDebug();
	  /**
	   * Built lazily by the first getInstance call and shared afterwards.
	   */
	  private static ClientPolicyAccessEntity theInstance = null;

	  private ClientPolicyAccessEntity() {
	  }

	  public static ClientPolicyAccessEntity getInstance()
	  {
	    if (theInstance == null) {
	      theInstance = new ClientPolicyAccessEntity();
	    }
	    return theInstance;
	  }

	  
	  /**
	   * Returns null for a null argument without touching the database. Otherwise it returns what
	   * the factory returns, which is the same object that was passed in once the insert succeeds.
	   */
	  public KLMClientPolicyAccess create(KLMClientPolicyAccess policyAccess)
			    throws TklmDataStoreException
			  {
			    String methodName = "create(KLMClientPolicyAccess)";
			    // A placeholder string takes the place of a null argument in the entry trace.
			    Object[] params = policyAccess != null ? new Object[] {policyAccess} : new Object[]{"null"};
			    debug.entry("klmstoreapi", className, methodName, params);
			    
			    if (policyAccess == null) {
			      debug.exit("klmstoreapi", className, methodName, 
			        "Null Parameters");

			      return null;
			    }
			    
			    KLMClientPolicyAccess createdPolicy = ClientPolicyAccessFactory.getInstance().create(policyAccess);
			    debug.exit("klmstoreapi", className, methodName, createdPolicy.toString());
			    return createdPolicy;
			  }
	  
	  
	 /**
	  * Returns the rows whose TYPE_OF_ENTITY equals the argument, as an array; when nothing
	  * matches the search layer returns an empty array.
	  */
	 public KLMClientPolicyAccess[] lookupByTypeofEntity(String typeOfEntity) throws TklmDataStoreException
	 {
		 String methodName = "lookupByTypeofEntity(String)";
		    debug.entry("klmstoreapi", className, methodName, new Object[] { typeOfEntity });

		    ClientPolicyAccessSearch search = ClientPolicyAccessSearch.getInstance();
		    KLMClientPolicyAccess[] policyAccess = search.lookupByTypeofEntity(typeOfEntity);

		    debug.exit("klmstoreapi", className, methodName, policyAccess != null ? policyAccess.toString() : null);

		    return policyAccess;
	 }
	  
	 /**
	  * The search layer throws ObjectDoesNotExistException when the table is empty, so callers get
	  * either a non-empty collection or that exception.
	  */
	 public Collection<KLMClientPolicyAccess>lookupAll() throws TklmDataStoreException {
	    String methodName = "lookupAll()";
	    debug.entry("klmstoreapi", className, methodName);

	    ClientPolicyAccessSearch search = ClientPolicyAccessSearch.getInstance();
	    java.util.Collection<KLMClientPolicyAccess> policyAccess = search.lookupAll();

	    debug.exit("klmstoreapi", className, methodName, policyAccess != null ? policyAccess.toString() : null);
	    return policyAccess;
	  }
	  
}
