/*
 * Provides operations on the links between key-management objects and clients, stored in table
 * KMT_OBJECT_CLIENT_RN. Creating a link is handed to KMTObjectToClientRelationFactory, and every
 * lookup goes to the shared KMTObjectToClientSearch instance. Calls are wrapped in debug entry and
 * exit tracing. Each lookup that takes a UUID returns null for a null UUID without running any
 * search. Callers normally use getInstance, though the public constructor also allows separate
 * instances.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;

import java.util.Collection;

public class KMTObjectToClientRelationEntity {
	/**
	 * Passed as the class tag in every trace call.
	 */
	private static String className = KMTObjectToClientRelationEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * These table and column names are used by the factory as the named-parameter keys for its
	 * insert, so they must match the database schema.
	 */
	public static final String TABLE_NAME = "KMT_OBJECT_CLIENT_RN";
    public static final String CLIENT_UUID = "CLIENT_UUID";
    public static final String OBJECT_UUID = "OBJECT_UUID";
    public static final String LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	    
    private static KMTObjectToClientRelationEntity theInstance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static KMTObjectToClientRelationEntity getInstance() {
        if (theInstance == null) {
            theInstance = new KMTObjectToClientRelationEntity();
        }
        return theInstance;
    }
    
    public KMTObjectToClientRelationEntity() {
    }
    
    /**
     * The factory inserts the row and returns the same relation object. A null argument is traced
     * as "null" here but is still passed on, and the factory dereferences it before inserting.
     */
    public KMTObjectToClientRelation create(KMTObjectToClientRelation objectToClient) throws TklmDataStoreException {
        final String methodName = "create(KMTObjectToClientRelation)";
        debug.entry("klmstoreapi", className, methodName, (objectToClient != null) ? new Object[]{objectToClient} : new Object[]{"null"});
        KMTObjectToClientRelation objectToClientResult = KMTObjectToClientRelationFactory.getInstance().create(objectToClient);
        debug.exit("klmstoreapi", className, methodName, new Object[]{objectToClientResult});
        return objectToClientResult;
    }
    
    /**
     * Returns null for a null client UUID. Otherwise the search instance builds the result.
     */
    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid) throws TklmDataStoreException {
		final String methodName = "getAllKMTObjectsToAClient(client_uuid)";
		debug.entry("klmapi", className, methodName, new Object[] { client_uuid });
		if (client_uuid == null) {
			debug.exit("klmapi", className, methodName, null);
			return null;
		}
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		KMTObjectToClient objToClient = search.getAllKMTObjectsToAClient(client_uuid);
		debug.exit("klmapi", className, methodName, objToClient);
		return objToClient;
	}
       
    /**
     * The paging and counting arguments are passed to the search unchanged. How offset, count and
     * needCount are applied, and whether cntHolder gets filled, is decided there. The only check
     * made here is the null client UUID, which returns null.
     */
    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid, KMTObject kmtTemplate, int offset, int count, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		final String methodName = "getAllKMTObjectsToAClient(client_uuid)";
		debug.entry("klmapi", className, methodName, new Object[] { client_uuid });
		if (client_uuid == null) {
			debug.exit("klmapi", className, methodName, null);
			return null;
		}
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		KMTObjectToClient objToClient = search.getAllKMTObjectsToAClient(client_uuid, kmtTemplate, offset, count, needCount, cntHolder);
		debug.exit("klmapi", className, methodName, objToClient);
		return objToClient;
	}
    
    
    /**
     * Only the client UUID is checked. The name and UUID patterns are passed to the search as
     * given, including null.
     */
    public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String client_uuid, String namePattern, String uuidPattern) throws TklmDataStoreException {
		final String methodName = "getAllKMTObjectsToAClient(client_uuid,namePattern,uuidPattern)";
		debug.entry("klmapi", className, methodName, new Object[] { client_uuid });
		if (client_uuid == null) {
			debug.exit("klmapi", className, methodName, null);
			return null;
		}
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		KMTObjectToClient objToClient = search.getAllKMTObjectsContainingSpecificPatternsToAClient(client_uuid,namePattern,uuidPattern);
		debug.exit("klmapi", className, methodName, objToClient);
		return objToClient;
	}
        
	/**
	 * Looks up in the reverse direction, from an object UUID to its client. A null UUID returns
	 * null.
	 */
	public KLMClient getClientToAnObject(String objectUUID) throws TklmDataStoreException {
		final String methodName = "getClientToAnObject(objectUUID)";
		debug.entry("klmapi", className, methodName, new Object[] { objectUUID });
		if (objectUUID == null) {
			debug.exit("klmapi", className, methodName, null);
			return null;
		}
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		KLMClient klmClient = search.getClientToAnObject(objectUUID);
		debug.exit("klmapi", className, methodName, klmClient);
		return klmClient;
	}	
	
	/**
	 * For a null client UUID this returns null rather than zero, so callers must handle a null
	 * count. The object type is passed to the search as given.
	 */
	public Integer getObjectsCountToAClient(String client_uuid, KMTObjectTypeEnum objectType) throws TklmDataStoreException {
		final String methodName = "getObjectsCountToAClient(client_uuid,objectType)";
		debug.entry("klmapi", className, methodName, new Object[] { client_uuid });
		if (client_uuid == null) {
			debug.exit("klmapi", className, methodName, null);
			return null;
		}
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		return search.getObjectsCountToAClient(client_uuid,objectType);
	}
		
	/**
	 * The argument serves as a search template and is not null-checked here. The collection comes
	 * straight from the search.
	 */
	public Collection<KMTObjectToClient> searchClient(KMTObjectToClient objToClientParam) throws TklmDataStoreException {
		final String methodName = "lookup(client_uuid)";
		debug.entry("klmapi", className, methodName);
		KMTObjectToClientSearch search = KMTObjectToClientSearch.getInstance();
		Collection<KMTObjectToClient> objToClient = search.search(objToClientParam);
		debug.exit("klmapi", className, methodName, objToClient);
		return objToClient;
	}
     
}
