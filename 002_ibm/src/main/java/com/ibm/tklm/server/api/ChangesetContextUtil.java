package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.changeset.CSThreadLocal;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

/**
 * Utility class that provide method to captures KLMService method 
 * invocation and initializing ChangeSetContext in ThreadLocal.  
 */
public final class ChangesetContextUtil {
	
	/**
	 * unset CSContext on exit from the service method that created it.
	 *  
	 */
	public static void clearCSContext(String method){
		// Only the call whose method name matches the context's name removes it. A nested service
		// call that found a context already set therefore leaves the outer caller's context in
		// place. The null check covers an initialization that threw before anything was stored.
		if(CSThreadLocal.get() != null && CSThreadLocal.get().getName().equals(method)){
			CSThreadLocal.unset();
		}		
	}
	
	/**
	 * Initialize the CSContext for given service method.  
	 *  
	 */
	public static void initializeCSContext(ChangeSetContext.OBJECT_TYPE type, String method ) throws KLMException{
		// An existing context wins. Nested calls join the outer change set instead of starting
		// their own, and the stored name stays the outermost method's.
		if(CSThreadLocal.get() == null){
			ChangeSetContext changeSetContext = new ChangeSetContext(type, method);
			// Each new context gets a fresh UUID from "CHG_TRACK". If creating it throws, nothing
			// is stored on the thread.
			changeSetContext.setChangeSetUUID(UUIDFactory.getInstance().createUUID("CHG_TRACK"));
			CSThreadLocal.set(changeSetContext);
		}
	}	
	
	public static void initializeCSContext(ChangeSetContext.OBJECT_TYPE type, String method, JSONObject obj, KLMChangeSet.CHANGE_OPERATION_TYPE objectType) throws KLMException{
		if(CSThreadLocal.get() == null){
			ChangeSetContext changeSetContext = new ChangeSetContext(type,method,obj, objectType);
			changeSetContext.setChangeSetUUID(UUIDFactory.getInstance().createUUID("CHG_TRACK"));
			CSThreadLocal.set(changeSetContext);
		}
	}
	/**
	 * commit the CSContext.  
	 * @throws KLMException 
	 *  
	 */
   public static void commit() throws KLMException{
		// Commits whatever context is on this thread, including one opened by an outer caller.
		// With no context this does nothing.
		ChangeSetContext cntx = CSThreadLocal.get();
		if (cntx != null){
			APIUtil.getDataStore().commitChangeSet(cntx);	
		}
   }	
}
