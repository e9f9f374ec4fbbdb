/*
 * Manages clients, their key/certificate relations and the users assigned to them, mostly by
 * passing calls straight to the data store, with info logging on the write paths. The user
 * assignment methods find a client by name and use the first match. They accept only REST clients,
 * and they compare the requested user IDs case-insensitively against the client's current users,
 * read once before the loop. Both return the names they could not act on rather than failing on
 * them.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ClientServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ClientServiceImpl extends ClientServiceSpi {
	private static String className = ClientServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Obtained when the instance is created, so each service instance holds its own data store
	 * reference.
	 */
	private DataStoreLocal dataStore = APIUtil.getDataStore();

	public ClientServiceImpl() throws KLMException {
	}

	@Override
	public KLMClient getClient(String host, int port) throws KLMException {
		return dataStore.getClient(host, port);
	}

	@Override
	public Collection<KLMClient> getAllClients() throws KLMException {
		return dataStore.getClientList();
	}

	/**
	 * Offset, count, filters and the count holder are passed unchanged, so paging and counting are
	 * whatever the data store does with them.
	 */
	@Override
	public Collection<KLMClient> getAllClients(KLMClient clientTemplate, int offset, int count,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return dataStore.getClientList(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	@Override
	public Collection<KLMClient> searchClient(KLMClient client) throws KLMException {
		return dataStore.searchClient(client);
	}

	@Override
	public KLMClient addClient(KLMClient client) throws KLMException {
		debug.info("klmapi", className, "addClient", "");
		return dataStore.addClient(client);
	}

	@Override
	public void deleteClient(String clientUUID) throws KLMException {
		debug.info("klmapi", className, "deleteClient", "clientUUID=" + clientUUID);
		dataStore.deleteClient(clientUUID);
	}

	@Override
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws KLMException {
		debug.info("klmapi", className, "addClientKeyCertRelation", "");
		return dataStore.addClientKeyCertRelation(clientKeyCertRelation);
	}

	@Override
	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(String clientUUID) throws KLMException {
		return dataStore.searchClientKeyCertRelationByClient(clientUUID);
	}

	@Override
	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(String keyCertUUID) throws KLMException {
		return dataStore.searchClientKeyCertRelationByKeyCert(keyCertUUID);
	}

	@Override
	public int getClientCount(String keyCertUUID) throws KLMException {
		return dataStore.getClientCount(keyCertUUID);
	}

	@Override
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {
		return dataStore.searchClientKeyCertRelation(clientKeyCertRelation);
	}

	@Override
	public void deleteClientCert(String clientUUID) throws KLMException {
		debug.info("klmapi", className, "deleteClientCert", "clientUUID=" + clientUUID);
		dataStore.deleteClientCert(clientUUID);
	}

	@Override
	public void updateClientName(String UUID, String clientName) throws KLMException {
		debug.info("klmapi", className, "updateClientName", "UUID=" + UUID);
		dataStore.updateClientName(UUID, clientName);
	}

	/**
	 * Returns the requested IDs that were already assigned and adds the rest. For example, with
	 * "alice" assigned and userList ["ALICE","bob"], it returns ["ALICE"] and adds bob. A client
	 * that is not REST fails with status 400 (CTGKM3406E), and an unknown name fails with 404
	 * (CTGKM3408E).
	 */
	@Override
	public ArrayList<String> assignUsersToClient(String clientName, String[] userList) throws KLMException {
		String METHOD_NAME = "assignUsersToClient(String,String[])";
		debug.serviceEntry("klmapi", className, METHOD_NAME, new Object[] { clientName, userList });
		debug.info("klmapi", className, "updateClientName",
				"clientName=" + clientName + ",userList" + userList);
		ArrayList<String> list = new ArrayList<String>();
		KLMClient client = new KLMClient();
		client.setName(clientName);
		Collection<KLMClient> clients = this.searchClient(client);
		if (clients != null && !clients.isEmpty()) {
			client = clients.iterator().next();
			if (client.getType() != KLMClient.TYPE_REST)
				throw new KLMException("CTGKM3406E", new Object[] { clientName }, 400);
			// This snapshot is not refreshed while users are added, so a name repeated in userList
			// is not yet in it and gets added once per occurrence.
			Collection<KLMClientUser> appUsers = dataStore.lookupUserByClient(client.getUuid());

			// users already assigned are returned to the caller
			for (String user : userList) {
				KLMClientUser appUserExists = appUsers.stream()
						.filter(p -> p.getUserID().equalsIgnoreCase(user)).findAny().orElse(null);
				if (appUserExists != null) {
					list.add(user);
				} else {
					KLMClientUser applicationUser = new KLMClientUser();
					applicationUser.setUserID(user);
					applicationUser.setClientUUID(client.getUuid());
					dataStore.addUserToClient(applicationUser);
				}

			}

		} else {
			throw new KLMException("CTGKM3408E", new Object[] { clientName }, 404);
		}

		return list;
	}

	@Override
	public ArrayList<String> removeUsersFromClient(String clientName, String[] userList) throws KLMException {
		String METHOD_NAME = "removeUsersFromClient(String,String[])";
		debug.serviceEntry("klmapi", className, METHOD_NAME, new Object[] { clientName, userList });
		debug.info("klmapi", className, "updateClientName",
				"clientName=" + clientName + ",userList" + userList);
		ArrayList<String> list = new ArrayList<String>();
		KLMClient client = new KLMClient();
		client.setName(clientName);
		Collection<KLMClient> clients = this.searchClient(client);
		if (clients != null && !clients.isEmpty()) {
			client = clients.iterator().next();
			if (client.getType() != KLMClient.TYPE_REST)
				throw new KLMException("CTGKM3406E", new Object[] { clientName }, 400);

			Collection<KLMClientUser> appUsers = dataStore.lookupUserByClient(client.getUuid());
			// users not assigned to the client are returned to the caller
			for (String user : userList) {
				// Matching ignores case against the snapshot taken before the loop, so a repeated
				// name finds the same entry again and its UUID is deleted a second time.
				KLMClientUser appUserExists = appUsers.stream()
						.filter(p -> p.getUserID().equalsIgnoreCase(user)).findAny().orElse(null);
				if (appUserExists != null) {
					dataStore.deleteClientUserData(appUserExists.getUUID());
				} else {

					list.add(user);
				}

			}

		} else {

			throw new KLMException("CTGKM3408E", new Object[] { clientName }, 404);
		}

		return list;
	}

	/**
	 * Looks the client up by UUID without checking its type. An unknown UUID returns null rather
	 * than an empty collection, so callers must check for null.
	 */
	@Override
	public Collection<KLMClientUser> getUserAssociatedWithClient(String uuid) throws KLMException {
		String METHOD_NAME = "getUserAssociatedWithClient(String)";
		debug.serviceEntry("klmapi", className, METHOD_NAME, new Object[] { uuid });
		KLMClient client = new KLMClient();
		client.setUuid(uuid);
		Collection<KLMClient> clients = this.searchClient(client);
		if (clients != null && !clients.isEmpty()) {
			client = clients.iterator().next();
			Collection<KLMClientUser> appUsers = dataStore.lookupUserByClient(client.getUuid());

			return appUsers;
		} else {
			return null;
		}

	}

}
