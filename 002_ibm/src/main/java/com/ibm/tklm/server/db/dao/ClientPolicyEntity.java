/*
 * Stores and lists client policies: create passes a policy to ClientPolicyFactory, which inserts
 * it, and lookupAll passes the read to ClientPolicySearch. Both calls are wrapped in entry and
 * exit debug tracing. The class is used through one lazily created shared instance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;

import java.util.Map;

public class ClientPolicyEntity extends TklmEntity {
	
	public static final String className = ClientPolicyEntity.class.getName();

	public static final String TABLE_NAME = "KMT_CLIENT_POLICY";
	public static final String COLUMN_TYPE_OF_OBJECT = "TYPE_OF_OBJECT";
	public static final String COLUMN_OPERATION = "OPERATION";
	public static final String COLUMN_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private KMSDebug debug = KMSDebug.getDebug();

	
	private static ClientPolicyEntity theInstance = null;
	
	private ClientPolicyEntity() {
	}
	
	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static ClientPolicyEntity getInstance() {	
		if (theInstance == null) {
			theInstance = new ClientPolicyEntity(); 
		}
		return theInstance;
	}
	
    public KLMClientPolicy create(KLMClientPolicy policy) throws TklmDataStoreException {
		final String methodName = "create(KLMPolicy)";
		debug.entry("klmstoreapi", className, methodName, (policy != null) ? new Object[] {policy} : new Object[] {"null"});
    	
    	// A null policy returns null right away and never reaches the factory or the data store.
    	if (policy == null) {
    		debug.exit("klmstoreapi", className, methodName, "Null Parameters");
    		return null;   		
    	}
    	
    	KLMClientPolicy createdPolicy = ClientPolicyFactory.getInstance().create(policy);
    	debug.exit("klmstoreapi", className, methodName, policy.toString());
    	return createdPolicy; 
    }
	
	public Map<String, KLMClientPolicy> lookupAll() throws TklmDataStoreException {
		final String methodName = "lookupAll()";
		debug.entry("klmstoreapi", className, methodName);
		
		ClientPolicySearch search = ClientPolicySearch.getInstance();
		Map<String, KLMClientPolicy> policies = search.lookupAll();
		
		// When the search returns null, null is passed to the trace in place of the map's text.
		debug.exit("klmstoreapi", className, methodName, (policies != null) ? policies.toString() : null);
		return policies;
	}
}
