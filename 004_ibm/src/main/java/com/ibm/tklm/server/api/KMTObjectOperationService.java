/*
 * Manages KMT objects by combining two back ends: creation calls go through the
 * KMTObjectServiceSpi passed to the constructor, while lookups, searches, counts and deletes go
 * straight to the data store from APIUtil.getDataStore(). Symmetric-key and key-pair creation are
 * wrapped in a KEY change-set context that a finally block clears under the same label.
 * Certificate creation and the data-store calls run without one.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.server.api.spi.KMTObjectServiceSpi;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.Collection;

public class KMTObjectOperationService implements KLMService {

	/**
	 * Assigned only by the constructor; the creation methods dereference it.
	 */
	private KMTObjectServiceSpi kmtObjectService = null;
	private ClientService clientService = new ClientService();
	private String CLASS_NAME = KMTObjectOperationService.class.getName();
	/**
	 * Static, so one debug instance from APIUtil is shared by every instance of this class.
	 */
	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Package-private, so only code in this package can build the service.
	 */
	KMTObjectOperationService(KMTObjectServiceSpi kmtObjectService) {
		this.kmtObjectService = kmtObjectService;
	}

	public void addSymmetricKeyKMTObject(String clientName, int numberOfObjects,
			String algoType, String keyLength, String prefixName, String cryptoUsageMask) throws KLMException
	{
		debug.entry("kmipobjectbrowser",CLASS_NAME, "addSymmetricKeyKMTObject");
		String method = "addSymmetricKeyKMTObject";
		try {
			// Initialised inside the try so clearCSContext runs even if initialisation or the spi
			// call throws.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
			kmtObjectService.addSymmetricKeyKMTObject(clientName, numberOfObjects, algoType,
					keyLength, prefixName, cryptoUsageMask);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Takes the user session, unlike the symmetric-key variant, and calls the spi directly without
	 * opening a change-set context.
	 */
	public void addCertificateKMTObject(KLMUserSession user, String clientName, int numberOfObjects,
			String algoType, String prefixName, String cryptoUsageMask) throws KLMException
	{
		debug.entry("kmipobjectbrowser",CLASS_NAME, "addSymmetricKeyKMTObject");
		kmtObjectService.addCertificateKMTObject(user, clientName, numberOfObjects,
				algoType, prefixName, cryptoUsageMask);
	}

	public void addKeyPairKMTObject(KLMUserSession user, String clientName, int numberOfObjects,
			String algoType, String prefixName, String cryptoUsageMask) throws KLMException
	{
		debug.entry("kmipobjectbrowser", CLASS_NAME, "addSymmetricKeyKMTObject");
		String method = "addKeyPairKMTObject";
		try {
			// Key pairs are also tagged KEY here, and the same label is cleared in the finally
			// block.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
			kmtObjectService.addKeyPairKMTObject(user, clientName, numberOfObjects,
					algoType, prefixName, cryptoUsageMask);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * The data store is fetched afresh on each call, and the spi held by this instance is not
	 * involved.
	 */
	public KMTObjectToClient getAllKMTObjectsToAClient(
			String client_uuid) throws KLMException {
		return APIUtil.getDataStore().getAllKMTObjectsToAClient(client_uuid);
	}

	public KMTObjectToClient getAllKMTObjectsToAClientContainingSpecificPatterns(
			String client_uuid, String namePattern, String uuidPattern) throws KLMException {
		// Both patterns are passed to the data store unchanged, together with the client
		// identifier.
		return APIUtil.getDataStore().getAllKMTObjectsContainingSpecificPatternsToAClient(
				client_uuid, namePattern, uuidPattern);
	}

	public KLMClient getClientToAnObject(String objectUUID) throws KLMException {
		return APIUtil.getDataStore().getClientToAnObject(objectUUID);
	}

	public Collection<KMTObjectToClient> searchClient(
			KMTObjectToClient objToClientParam) throws KLMException {
		return APIUtil.getDataStore().searchClient(objToClientParam);
	}

	public Collection<KMTObject> getAllObjects() throws KLMException {
		return APIUtil.getDataStore().getObjects();
	}

	/**
	 * Deletes straight through the data store with no change-set context.
	 */
	public void deleteObject(String objUuid) throws KLMException {
		APIUtil.getDataStore().deleteObject(objUuid);
	}

	public Integer getObjectCountsToAClient(String clientUUID,
			KMTObjectTypeEnum objectType) throws TklmDataStoreException, KLMException {
		// The count comes from the data store for one client and one object type.
		return APIUtil.getDataStore().getObjectCountsToAClient(clientUUID, objectType);
	}

}
