/*
 * Builds and runs the INSERT for one client policy access record. create is package-private, so
 * only code in this package, such as ClientPolicyAccessEntity, can call it. It turns the value
 * object into named column parameters through getNamedParametersMap and passes them to Insert.
 * Data store failures are traced and rethrown unchanged, and on success the input object itself is
 * returned.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Date;

public class ClientPolicyAccessFactory {
	  /**
	   * Built lazily by the first getInstance call and reused afterwards.
	   */
	  private static ClientPolicyAccessFactory factory = null;
	  private static final String className = ClientPolicyAccessFactory.class.getName();
	  private final KMSDebug debug = KMSDebug.getDebug();
	  
	  public static ClientPolicyAccessFactory getInstance()
	  {
	    if (factory == null) {
	      factory = new ClientPolicyAccessFactory();
	    }
	    return factory;
	  }
	  
	  
	  /**
	   * A null argument returns null at once, before any tracing or database work.
	   */
	  KLMClientPolicyAccess create(KLMClientPolicyAccess policyAccess) throws TklmDataStoreException {
		    String methodName = "create(KLMClientPolicyAccess)";
		    if (policyAccess == null) {
		      return null;
		    }

		    debug.entry("klmstoreapi", className, "create(KLMClientPolicyAccess)", new Object[] { policyAccess.toString() });
		   
		    try {
			    Insert insert = new Insert();
			    NamedParameters params = getNamedParametersMap(policyAccess);
			    insert.execute(ClientPolicyAccessEntity.TABLE_NAME, "", params);
		    } catch (TklmDataStoreException tklmDataStoreException) {
		    	 debug.trace("klmstoreapi", className, "create(KLMClientPolicyAccess)", "tklmDataStoreException", tklmDataStoreException);
		    	 throw tklmDataStoreException;
		    }

		    debug.exit("klmstoreapi", className, "create(KLMClientPolicyAccess)", policyAccess == null ? null : policyAccess.toString());
		    // The input object is returned as it came in; the LAST_UPDATE_TIMESTAMP written to the
		    // row is not set on it.
		    return policyAccess;


		  }
	 
	  
	  /**
	   * Fields that are null are left out of the parameter set, so the INSERT names only the
	   * columns that have values. The app policy UUID is stored in the CLIENT_POLICY_UUID column.
	   */
	  private NamedParameters getNamedParametersMap(KLMClientPolicyAccess policyAccess) throws TklmDataStoreException {
		    String methodName = "getNamedParametersMap(KLMClientPolicyAccess)";
		    debug.entry("klmstoreapi", className, "getNamedParametersMap(KLMClientPolicyAccess)");
		    NamedParameters np = new NamedParameters();
		
		    if (policyAccess.getClientUUID() != null) {
		      np.addParam(ClientPolicyAccessEntity.COLUMN_CLIENT_UUID, policyAccess.getClientUUID());
		    }
		    
		    if (policyAccess.getAppPolicyUUID() != null) {
		      np.addParam(ClientPolicyAccessEntity.COLUMN_CLIENT_POLICY_UUID, policyAccess.getAppPolicyUUID() );
		    }
		    
		    if (policyAccess.getTypeofEntity() != null) {
		      np.addParam(ClientPolicyAccessEntity.COLUMN_TYPE_OF_ENTITY, policyAccess.getTypeofEntity());
		    }
		    
		    if (policyAccess.getEntityRef() != null) {
			      np.addParam(ClientPolicyAccessEntity.COLUMN_ENTITY_REF, policyAccess.getEntityRef());
		    }
		    
		    // Always added, whatever the input: the current time formatted as UTC by TKLMUtil, so
		    // every inserted row records when it was written.
		    np.addParam(ClientPolicyAccessEntity.COLUMN_LAST_UPDATE_TIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
		    
		    debug.exit("klmstoreapi", className, "getNamedParametersMap(KLMClientPolicyAccess)");
		    return np;
		  }

}
