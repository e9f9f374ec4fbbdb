/*
 * Reads and changes client records and client-to-key/certificate relations, fetching the data
 * store from APIUtil on every call instead of holding an SPI. Only addClient and
 * addClientKeyCertRelation open a CLIENT change-set context through ChangesetContextUtil and clear
 * it in a finally block; reads and deletes go straight to the data store.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.Collection;

/**
 * Has no fields or explicit constructor, so every instance works against whatever data store
 * APIUtil returns at call time.
 */
public class ClientService implements KLMService {

	public KLMClient getClient(String host, int port) throws KLMException {
		return APIUtil.getDataStore().getClient(host, port);
	}

	public Collection<KLMClient> getAllClients() throws KLMException {
		return APIUtil.getDataStore().getClientList();
	}

	/**
	 * idx and cnt pass unchanged to getClientList for paging; no range check is made here.
	 */
	public Collection<KLMClient> getAllClients(int idx, int cnt) throws KLMException {
		return APIUtil.getDataStore().getClientList(idx, cnt);
	}

	public Collection<KLMClient> searchClient(KLMClient template) throws KLMException {
		return APIUtil.getDataStore().searchClient(template);
	}

	public KLMClient addClient(KLMClient klmClient) throws KLMException {
		// DO CHANGE TRACKING
		String method = "addClient";

		try {
			// If a context already exists, none is created, and the clear in the finally leaves it
			// alone because its name is not "addClient".
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			return APIUtil.getDataStore().addClient(klmClient);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * Deletes open no change-set context and go straight to the data store.
	 */
	public void deleteClient(String clientId) throws KLMException {
		APIUtil.getDataStore().deleteClient(clientId);
	}

	/**
	 * Adds a client to key/certificate relation, with change tracking
	 * 
	 */
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws KLMException {

		String method = "addClientKeyCertRelation";

		try {
			// Uses the CLIENT object type even though the relation links a client to a key or
			// certificate.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);

			return APIUtil.getDataStore().addClientKeyCertRelation(clientKeyCertRelation);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(String clientId) throws KLMException {
		return APIUtil.getDataStore().searchClientKeyCertRelationByClient(clientId);
	}

	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(String keyCertId) throws KLMException {
		return APIUtil.getDataStore().searchClientKeyCertRelationByKeyCert(keyCertId);
	}

	public int getClientCount(String keyCertId) throws KLMException {
		return APIUtil.getDataStore().getClientCount(keyCertId);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelationTemplate) throws KLMException {
		return APIUtil.getDataStore().searchClientKeyCertRelation(clientKeyCertRelationTemplate);
	}

	public void deleteClientCert(String clientId) throws KLMException {
		APIUtil.getDataStore().deleteClientCert(clientId);
	}
}
