/*
 * Turns a client policy into named column values and inserts them as one row of KMT_CLIENT_POLICY.
 * create builds the values with getNamedParametersMap, runs the insert, then writes the UUID used
 * for the row back onto the policy. The caller therefore gets back the same object, now with its
 * key set. The factory is reached through a lazily created shared instance, and create is
 * package-visible so ClientPolicyEntity can call it.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.util.Date;

public class ClientPolicyFactory {
	
	private static ClientPolicyFactory factory = null;
	private static final String className = ClientPolicyFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

    public static ClientPolicyFactory getInstance() {
        if (factory == null) {
            factory = new ClientPolicyFactory();
        }
        return factory;
    } 
    
    KLMClientPolicy create(KLMClientPolicy policy) throws TklmDataStoreException {
 		final String methodName = "create(KLMPolicy)";
		
    	if (policy == null) {
    		return null; 
    	}
 		debug.entry("klmstoreapi", className, methodName, new Object[] {policy.toString()});

 		try {   		
 			Insert insert = new Insert();
 			NamedParameters params = this.getNamedParametersMap(policy);
			    	
 			insert.execute(ClientPolicyEntity.TABLE_NAME, "", params);
			
			// Reading the UUID back from the parameters covers both branches in
			// getNamedParametersMap: a UUID the caller supplied stays as it was, and a newly
			// generated one is copied onto the policy.
			policy.setUuid((String) params.getParamValue("UUID"));
    	} catch (TklmDataStoreException tklmDataStoreException) {
    		debug.trace("klmstoreapi", className, methodName, "tklmDataStoreException", tklmDataStoreException);
    		throw tklmDataStoreException;
    	}
		debug.exit("klmstoreapi", className, methodName, (policy == null) ? null : policy.toString());
        return policy;   	
    }
    
	private NamedParameters getNamedParametersMap(KLMClientPolicy policy) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap(KLMKey)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();

		try {
			// A UUID the caller supplied is kept; otherwise a new one is created with the "POLICY"
			// argument. A KLMException from that step is rewrapped as a TklmDataStoreException
			// that keeps only its message.
			if (policy.getUuid() != null) {
				np.addParam("UUID", policy.getUuid());
			} else {
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("POLICY"));
			}
		} catch (KLMException ex) {
			throw new TklmDataStoreException(ex.getMessage());
		}
		// A null operation or object type is left out of the map rather than added as null, so
		// those columns get no value from these parameters.
		if (policy.getOperation() != null) {
			np.addParam(ClientPolicyEntity.COLUMN_OPERATION, policy.getOperation());
		}
		
		if (policy.getTypeofobject() != null) {
			np.addParam(ClientPolicyEntity.COLUMN_TYPE_OF_OBJECT, policy.getTypeofobject());
		}
		// The timestamp is taken at the moment of the call and formatted as UTC, so every create
		// records a new one.
		np.addParam(ClientPolicyEntity.COLUMN_LAST_UPDATE_TIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));

		debug.exit("klmstoreapi", className, methodName);
		return np;
	}
}
