/*
 * Serves the management-side view of KMIP objects and their links to clients along two paths. Add,
 * get, delete and list calls go to a KMTObjectServiceSpi given at construction. Client-association
 * lookups, searches, counts and deleteObject go straight to the data store returned by
 * APIUtil.getDataStore(). Four of the five add methods and deleteObject bracket their work with a
 * changeset context opened under a fixed method name and cleared in finally, so it never outlives
 * the call. Three add methods also record a debug entry under the kmipobjectbrowser component.
 */
package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KMTObjectServiceSpi;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.Collection;

public class KMTObjectOperationService implements KLMService {

	/**
	 * Used by the add, get, delete and list methods; the data-store methods never touch it.
	 */
	private KMTObjectServiceSpi kmtObjectService = null;
	/**
	 * Instance field whose only use here is as the class argument in the debug.entry calls.
	 */
	private String CLASS_NAME = KMTObjectOperationService.class.getName();
	/**
	 * Static, so every instance shares the one debug object obtained from APIUtil when the class
	 * is initialised.
	 */
	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Package-private, so only code in com.ibm.tklm.server.api can create this service.
	 */
	KMTObjectOperationService(KMTObjectServiceSpi kmtObjectService) {
		this.kmtObjectService = kmtObjectService;
	}

	public ArrayList<KMIPObject> addSymmetricKeyKMTObject(
			KLMUserSession userSession, String clientName, int numberOfObjects,
			String algoType, int keyLength, String prefixName,
			String cryptoUsageMask, JSONObject keyObject,
			JSONObject attributes) throws KLMException {
		debug.entry("kmipobjectbrowser", CLASS_NAME, "addSymmetricKeyKMTObject");

		// The same name is given to initializeCSContext and clearCSContext; a mismatch would leave
		// the pair unbalanced.
		String method = "addSymmetricKeyKMTObject";
		try {
			ChangesetContextUtil
					.initializeCSContext(
							com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.KEY,
							method);
			return kmtObjectService.addSymmetricKeyKMTObject(userSession,
					clientName, numberOfObjects, algoType, keyLength,
					prefixName, cryptoUsageMask, keyObject, attributes);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * The only add method that opens no changeset context; it records the debug entry and forwards
	 * directly.
	 */
	public ArrayList<KMIPObject> addCertificateKMTObject(KLMUserSession user,
			String clientName, String algoType, int keyLength,
			String prefixName, String certificateCryptoUsageMask,
			String publicKeyCryptoUsageMask, JSONObject certObject,
			JSONObject publicKeyObject, JSONObject certAttributeObject,
			JSONObject pubKeyAttributesObject) throws KLMException {

		debug.entry("kmipobjectbrowser", CLASS_NAME, "addCertificateKMTObject");
		return kmtObjectService.addCertificateKMTObject(user, clientName,
				algoType, keyLength, prefixName, certificateCryptoUsageMask,
				publicKeyCryptoUsageMask, certObject, publicKeyObject,
				certAttributeObject, pubKeyAttributesObject);

	}

	/**
	 * Takes separate usage masks and attribute objects for each half of the pair, yet tags its
	 * context KEY, whereas KMIPService.createKeyPair uses KEYPAIR.
	 */
	public ArrayList<KMIPObject> addKeyPairKMTObject(KLMUserSession user,
			String clientName, int numberOfObjects, String algoType,
			int keyLength, String prefixName,
			String privateKeyCryptoUsageMask, String publicKeyCryptoUsageMask,
			JSONObject publicKeyObject, JSONObject privateKeyObject,
			JSONObject publicAttributesObject, JSONObject privateAttributesObject)
			throws KLMException {

		debug.entry("kmipobjectbrowser", CLASS_NAME, "addKeyPairKMTObject");

		String method = "addKeyPairKMTObject";
		try {
			ChangesetContextUtil
					.initializeCSContext(
							com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.KEY,
							method);
			return kmtObjectService.addKeyPairKMTObject(user, clientName,
					numberOfObjects, algoType, keyLength, prefixName,
					privateKeyCryptoUsageMask, publicKeyCryptoUsageMask,
					publicKeyObject, privateKeyObject, publicAttributesObject,
					privateAttributesObject);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Fetching all kmtobjects which is assocaited to a client
	 * 
	 * @param client_uuid
	 * @return KMTObjectToClient object
	 * @throws KLMException
	 */
	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid)
			throws KLMException {

		// Reads the data store directly and bypasses kmtObjectService, so no session is needed or
		// checked on this path.
		return APIUtil.getDataStore().getAllKMTObjectsToAClient(client_uuid);
	}

	public KMTObjectToClient getAllKMTObjectsToAClientContainingSpecificPatterns(
			String client_uuid, String namePattern, String uuidPattern)
			throws KLMException {

		// namePattern and uuidPattern are passed as given; how they match is left to the data
		// store.
		return APIUtil
				.getDataStore()
				.getAllKMTObjectsContainingSpecificPatternsToAClient(
						client_uuid, namePattern, uuidPattern);
	}

	/**
	 * Fetching client details to which a particular KMTObject is associated
	 * 
	 * @param objectUUID
	 * @return KLMClient object
	 * @throws KLMException
	 */
	public KLMClient getClientToAnObject(String objectUUID)
			throws KLMException {

		return APIUtil.getDataStore().getClientToAnObject(objectUUID);

	}

	/**
	 * The passed KMTObjectToClient is the search input, and the matches come back as a collection
	 * of the same type.
	 */
	public Collection<KMTObjectToClient> searchClient(
			KMTObjectToClient objToClientParam) throws KLMException {

		return APIUtil.getDataStore().searchClient(objToClientParam);
	}

	public Collection<KMTObject> getAllObjects() throws KLMException {
		return APIUtil.getDataStore().getObjects();
	}

	/**
	 * Tagged UNDEFINED because only a uuid is passed in, with no object type, unlike the add
	 * methods.
	 */
	public void deleteObject(String objUuid) throws KLMException {
		String method = "deleteObject";
		try {
			ChangesetContextUtil
					.initializeCSContext(
							com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.UNDEFINED,
							method);
			APIUtil.getDataStore().deleteObject(objUuid);
		}finally {
	        ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * objectType narrows the count to one kind of object for the given client.
	 */
	public Integer getObjectCountsToAClient(String clientUUID,
			KMTObjectTypeEnum objectType) throws TklmDataStoreException,
			KLMException {
		return APIUtil.getDataStore().getObjectCountsToAClient(clientUUID,
				objectType);
	}

	/**
	 * numberOfObjecs is spelled as it stands; it is forwarded as the number of secret data objects
	 * to add.
	 */
	public ArrayList<KMIPObject> addSecretDataKMTObject(
			KLMUserSession session, String clientName, int numberOfObjecs,
			int keyLength, String prefixName, String cryptoUsageMask,
			JSONObject keyBlock, JSONObject attributes) throws KLMException {

		String method = "addSecretDataKMTObject";
		try {
			ChangesetContextUtil
					.initializeCSContext(
							com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.SECRETDATA,
							method);
			return kmtObjectService.addSecretDataKMTObject(session, clientName,
					numberOfObjecs, keyLength, prefixName, cryptoUsageMask,
					keyBlock, attributes);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}
	
	public ArrayList<KMIPObject> addOpaqueObjectKMTObject(
			KLMUserSession userSession, String clientName, String namePrefix,
			JSONObject keyBlock, JSONObject attributesJson)
			throws KLMException {
		String method = "addOpaqueObjectKMTObject";
		try {
			ChangesetContextUtil
					.initializeCSContext(
							com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.OPAQUE,
							method);
			
		// The only add method with no count or key-length parameter; it forwards namePrefix with
		// the key block and attributes.
		return kmtObjectService.addOpaqueObjectKMTObject(userSession, clientName, namePrefix,keyBlock, attributesJson);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public KMIPObject getKMTObject(KLMUserSession session, String objectId)
			throws KLMException {
		return kmtObjectService.getKMTObject(session,objectId);
	}

	/**
	 * Unlike deleteObject, this goes through the spi with the caller's session and opens no
	 * changeset context here.
	 */
	public void deleteKMTObject(KLMUserSession userSession, String objectId)
			throws KLMException {
		kmtObjectService.deleteKMTObject(userSession,objectId);
		
	}

	/**
	 * offset and count select a page; needCount and cntHolder are forwarded, so any total count
	 * reaches the caller through cntHolder.
	 */
	public ArrayList<KMIPObject> getAllKMTObject(KLMUserSession session,
			String clientName, KMTObject kmtTemplate,int validateType,int offset,int count,boolean needCount,CountHolder cntHolder) throws KLMException {
		return kmtObjectService.getAllKMTObject(session, clientName, kmtTemplate,validateType,offset,count,needCount,cntHolder);
	}

}
