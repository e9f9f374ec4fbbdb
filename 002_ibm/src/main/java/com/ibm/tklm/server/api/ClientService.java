/*
 * Exposes client operations, meaning client lookup, paging and search, client-to-key/certificate
 * relations and user assignment, by forwarding to a ClientServiceSpi. Reads and name or user
 * updates pass straight through. Adding or deleting a client, deleting its certificate, and adding
 * a key/certificate relation first put a CLIENT change-set context on the current thread through
 * ChangesetContextUtil, then call the spi, and clear that context in a finally block. Only
 * deleteClient commits the context itself, and it does so after the spi call returns normally.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.cs.Client;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ClientServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ClientService implements KLMService {
	private ClientServiceSpi spi;
	
	/**
	 * Package-private, so only code in com.ibm.tklm.server.api can build this service around an
	 * spi.
	 */
	ClientService(ClientServiceSpi spi){
		this.spi = spi;
	}
	
	public KLMClient getClient(String host, int port)
			throws KLMException {
		return spi.getClient(host, port);
	}

	public Collection<KLMClient> getAllClients() throws KLMException {
		return spi.getAllClients();
	}

	public Collection<KLMClient> getAllClients(KLMClient clientTemplate,
			int offset, int count, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.getAllClients(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	public Collection<KLMClient> searchClient(KLMClient client)
			throws KLMException {
		return spi.searchClient(client);
	}

	public KLMClient addClient(KLMClient client) throws KLMException {
		// clearCSContext unsets the thread's context only when its name equals this string, so the
		// same string goes to both calls. If a context is already on the thread,
		// initializeCSContext keeps it and creates none.
		String method = "addClient";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			return spi.addClient(client);
		}finally{
			// Runs even when the spi throws, so the context does not stay on the thread for later
			// work there.
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void deleteClient(String clientUUID) throws KLMException {
		String method = "deleteClient";
		try {
			// A Client built from the UUID alone is stored in the context as JSON with
			// SERVICE_DELETE, so the change set identifies the deleted client by its UUID.
			Client client = new Client(clientUUID);
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method, client.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			spi.deleteClient(clientUUID);
			// Reached only if deleteClient did not throw. commit() commits whatever context is on
			// the thread, which may be one an outer caller set if initializeCSContext found one
			// already there.
			ChangesetContextUtil.commit();
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public KLMClientKeyCertRelation addClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {
		String method = "addClientKeyCertRelation";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			return spi.addClientKeyCertRelation(clientKeyCertRelation);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(
			String clientUUID) throws KLMException {
		return spi.getClientKeyCertsByClient(clientUUID);
	}

	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(
			String keyCertUUID) throws KLMException {
		return spi.getClientKeyCertsByKeyCert(keyCertUUID);
	}

	public int getClientCount(String keyCertUUID) throws KLMException {
		return spi.getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {
		return spi.searchClientKeyCertRelation(clientKeyCertRelation);
	}

	public void deleteClientCert(String clientUUID) throws KLMException {
		String method = "deleteClientCert";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			spi.deleteClientCert(clientUUID);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void updateClientName(String UUID, String clientName)
			throws KLMException {
		// No change-set context is set up here, so any context already on the thread stays as it
		// is.
		spi.updateClientName(UUID, clientName);
	}

	public ArrayList<String> assignUsersToClient(String clientName,
			String[] userList) throws KLMException {
		return spi.assignUsersToClient(clientName, userList);
	}

	public ArrayList<String> removeUsersFromClient(String clientName,
			String[] userList) throws KLMException {
		return spi.removeUsersFromClient(clientName, userList);
	}

	public Collection<KLMClientUser> getUserAssociatedWithClient(
			String uuid) throws KLMException {
		return spi.getUserAssociatedWithClient(uuid);
	}

}
