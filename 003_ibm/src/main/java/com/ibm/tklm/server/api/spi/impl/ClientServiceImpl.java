/*
 * Implements the client service by handing each call to the shared data store obtained from
 * APIUtil, then recording a success audit event for every change. Clients and groups are both
 * KLMClient records: a group is an ordinary client record, and a client belongs to a group when
 * its parent UUID (Puuid) holds the group's UUID. The user-assignment and group-membership methods
 * first find the named client or group by name, apply each requested change, and return the names
 * they skipped. If no client or group has that name, they throw an exception carrying status 404.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ClientServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ClientServiceImpl extends ClientServiceSpi {

	private static String className = ClientServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Every data-store call in this class goes through this instance field, which is filled when
	 * the object is constructed.
	 */
	private DataStoreLocal dataStore = APIUtil.getDataStore();

	/**
	 * Resolves the message keys used in the audit text, such as CTGKM3525I.
	 */
	private static PropertyResource pr = new PropertyResource(
			"com.ibm.tklm.messages.");

	public ClientServiceImpl() throws KLMException {
		// NoOp

	}

	@Override
	public KLMClient getClient(String host, int port) throws KLMException {

		return this.dataStore.getClient(host, port);

	}

	@Override
	public Collection<KLMClient> getAllClients() throws KLMException {

		return this.dataStore.getClientList();

	}

	/**
	 * Paging and filtering are done by the data store; when needCount is set, it reports the total
	 * through cntHolder.
	 */
	@Override
	public Collection<KLMClient> getAllClients(KLMClient clientTemplate,
			int offset, int count, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder) throws KLMException {
		return this.dataStore.getClientList(clientTemplate, offset, count,
				filters, needCount, cntHolder);
	}
	
	
	
	@Override
	public Collection<KLMClient> searchClient(KLMClient client)
			throws KLMException {
		return this.dataStore.searchClient(client);

	}

	@Override
	public KLMClient addClient(KLMClient client) throws KLMException {
		debug.info("klmapi", className, "addClient", "");
		KLMClient addedClient = this.dataStore.addClient(client);
		// The audit names the client by its name when one is set and falls back to the UUID of the
		// client passed in, so an unnamed client is audited by that UUID.
		String resource = client.getUuid();
		if (client.getName() != null && !client.getName().isEmpty()) {
			resource = client.getName();
		}
		APIUtil.auditResourceMgmtEventSuccess(this, "Create Client", resource,
				pr.getFormattedString("CTGKM3525I",
						new Object[] { resource, client.getClientType(
								client.getType()) }));
		return addedClient;

	}

	@Override
	public void deleteClient(String clientUUID) throws KLMException {
		debug.info("klmapi", className, "deleteClient",
				"clientUUID=" + clientUUID);
		this.dataStore.deleteClient(clientUUID);
		APIUtil.auditResourceMgmtEventSuccess(this, "Delete Client", clientUUID);
	}

	@Override
	public KLMClientKeyCertRelation addClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {

		debug.info("klmapi", className, "addClientKeyCertRelation", "");
		KLMClientKeyCertRelation addedRelation = this.dataStore
				.addClientKeyCertRelation(clientKeyCertRelation);
		// The relation is audited as an update of the client it points to, using the client UUID
		// from the stored relation.
		APIUtil.auditResourceMgmtEventSuccess(this, "Update Client",
				addedRelation.getClientUUID(), pr
						.getString("CTGKM3409I"));

		return addedRelation;
	}

	@Override
	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(
			String clientUUID) throws KLMException {
		return this.dataStore.searchClientKeyCertRelationByClient(clientUUID);
	}

	@Override
	public Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(
			String keyCertUUID) throws KLMException {

		return this.dataStore.searchClientKeyCertRelationByKeyCert(keyCertUUID);
	}

	@Override
	public int getClientCount(String keyCertUUID) throws KLMException {

		return this.dataStore.getClientCount(keyCertUUID);
	}

	@Override
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(
			KLMClientKeyCertRelation client) throws KLMException {

		return this.dataStore.searchClientKeyCertRelation(client);
	}

	@Override
	public void deleteClientCert(String clientUUID) throws KLMException {
		debug.info("klmapi", className, "deleteClientCert",
				"clientUUID=" + clientUUID);
		this.dataStore.deleteClientCert(clientUUID);
		APIUtil.auditResourceMgmtEventSuccess(this, "DELETE CLIENT CERT",
				clientUUID);
	}

	@Override
	public void updateClientName(String UUID, String clientName) throws KLMException {
		debug.info("klmapi", className, "updateClientName",
				"UUID=" + UUID);
		this.dataStore.updateClientName(UUID, clientName);
		APIUtil.auditResourceMgmtEventSuccess(this, "Update Client",
				UUID, pr.getFormattedString("CTGKM3526I",
						new Object[] { UUID, clientName }));
		
	}
	
	/**
	 * Returns the users that were already assigned and so were skipped. Example: the client
	 * already has user "b" and userList is [a, B, c]; "B" matches "b" ignoring case and is
	 * returned, while "a" and "c" are added.
	 */
	@Override
	public ArrayList<String> assignUsersToClient(String clientName, String[] userList)
			throws KLMException {
		String METHOD_NAME = "assignUsersToClient(String,String[])";
        debug.serviceEntry("klmapi", className, METHOD_NAME, clientName, userList);
		debug.info("klmapi", className, "updateClientName",
				"clientName=" + clientName + ",userList" + userList);
		ArrayList<String> list = new ArrayList<String>();
		KLMClient client = new KLMClient();
		client.setName(clientName);
		// The search uses a template that has only the name set; the first match is taken as the
		// client.
		Collection<KLMClient> clients = this.searchClient(client);
		if(clients!=null&&!clients.isEmpty()){
			client = clients.iterator().next();
			// The user list is read once before the loop, so a new user named twice in userList is
			// not found on the second pass and is added again.
			Collection<KLMClientUser> appUsers = dataStore.lookupUserByClient(client.getUuid());
			for (String user : userList) {
				KLMClientUser appUserExists = appUsers.stream().filter(
						p -> p.getUserID().equalsIgnoreCase(user))
						.findAny().orElse(null);
				if (appUserExists != null) {
					list.add(user);
				}else{
					KLMClientUser applicationUser = new KLMClientUser();
					applicationUser.setUserID(user);
					applicationUser.setClientUUID(client.getUuid());
					dataStore.addUserToClient(applicationUser);
				}
			}	
			
			// The names actually assigned are userList minus the skipped names; both lists go into
			// the audit message.
			ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));
			usersList.removeAll(list);
			APIUtil.auditResourceMgmtEventSuccess(this, "Update Client",
					clientName, pr.getFormattedString("CTGKM3445I",
							new Object[] { usersList.toString(),list.toString()}));
			return list;	
		}else{
			throw new KLMException("CTGKM3408E", new Object[] {clientName},404);
			
		}			
	}
	
	/**
	 * This is the reverse of assignUsersToClient: the returned list holds the users that were not
	 * assigned to the client and so could not be removed. Matching ignores case, and a match is
	 * deleted by its stored UUID.
	 */
	@Override
	public ArrayList<String> removeUsersFromClient(String clientName, String[] userList)
			throws KLMException {
		String METHOD_NAME = "removeUsersFromClient(String,String[])";
        debug.serviceEntry("klmapi", className, METHOD_NAME, clientName, userList);
		debug.info("klmapi", className, "updateClientName",
				"clientName=" + clientName + ",userList" + userList);
		ArrayList<String> list = new ArrayList<String>();
		KLMClient client = new KLMClient();
		client.setName(clientName);
		Collection<KLMClient> clients = this.searchClient(client);
		if(clients!=null&&!clients.isEmpty()){
			client = clients.iterator().next();
			Collection<KLMClientUser> appUsers = dataStore.lookupUserByClient(client.getUuid());
			for (String user : userList) {
				KLMClientUser appUserExists = appUsers.stream().filter(
						p -> p.getUserID().equalsIgnoreCase(user))
						.findAny().orElse(null);
				if (appUserExists != null) {					
					dataStore.deleteClientUserData(appUserExists.getUUID());					
				}else{
					list.add(user);
				}
			}	
			
			// Removes the skipped names, leaving only the users that were removed for the audit
			// message.
			ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));
			usersList.removeAll(list);
			APIUtil.auditResourceMgmtEventSuccess(this, "Update Client",
					clientName, pr.getFormattedString("CTGKM3446I",
							new Object[] { usersList.toString(),list.toString()}));
			return list;	
		}else{
			throw new KLMException("CTGKM3408E", new Object[] {clientName},404);
			
		}			
    }
	
	/**
	 * Returns null, not an empty collection, when no client has the given UUID.
	 */
	@Override
	public Collection<KLMClientUser> getUserAssociatedWithClient(String uuid) throws KLMException {
		String METHOD_NAME = "getUserAssociatedWithClient(String)";
        debug.serviceEntry("klmapi", className, METHOD_NAME, uuid);
		KLMClient client = new KLMClient();
		client.setUuid(uuid);
		Collection<KLMClient> clients = this.searchClient(client);
		if(clients!=null&&!clients.isEmpty()) {
			client=clients.iterator().next();
			return dataStore.lookupUserByClient(client.getUuid());
		}else {
			return null;
		}
	}

	/**
	 * this add checks if the group name is available
	 */
	@Override
	public KLMClient addClientGroup(KLMClient group) throws KLMException {
		debug.entry("klmapi", className, "addClientGroup");
		
		// The group name must not already be used by a group; if it is, the method throws before
		// anything is stored.
		KLMClient checkGroup = dataStore.lookupByGroupName(group.getName());
		if(checkGroup != null) {
			throw new KLMException("CTGKM3542E", new Object[]{group.getName()});
		}
		KLMClient addedGroup = this.dataStore.addClient(group);
		// Unlike addClient, this falls back to the UUID of the stored record returned by the data
		// store.
		String resource = addedGroup.getUuid();
		if (group.getName() != null && !group.getName().isEmpty()) {
			resource = group.getName();
		}
		APIUtil.auditResourceMgmtEventSuccess(this, "Create Group", resource,
				pr.getFormattedString("CTGKM3533I",
						new Object[] { resource }));
		return addedGroup;

	}

	/**
	 * Returns the client names that were not moved into the group. A name is skipped when no
	 * client has that name, ignoring case, or when the client already has a parent, even if that
	 * parent is this same group.
	 */
	@Override
	public ArrayList<String> assignClientsToGroup(String groupName, String[] clientList)
			throws KLMException {
		String METHOD_NAME = "assignClientsToGroup(String,String[])";
        debug.serviceEntry("klmapi", className, METHOD_NAME, groupName, clientList);
		ArrayList<String> list = new ArrayList<String>();
		
		KLMClient group = new KLMClient();
		group.setName(groupName);
		Collection<KLMClient> groups = this.searchClient(group);
		if(groups!=null&&!groups.isEmpty()) {
			// correct group name found
			group = groups.iterator().next();
			// All clients are loaded once, and each requested name is matched against this
			// in-memory collection; clients with no name never match.
			Collection<KLMClient> allClients = this.getAllClients();
			for(String clientName : clientList) {
				KLMClient client = allClients.stream().filter(p -> p.getName() != null && p.getName().equalsIgnoreCase(clientName)).findAny().orElse(null);
				if(client == null) {
					list.add(clientName);
				}else if(client.getPuuid() != null){   //child of another group
					list.add(clientName);
				}else {                            // it is OK to update it with the new group
					// Membership is the client's parent UUID; the change only takes effect once it
					// is written through updateClientGroupRelationship.
					client.setPuuid(group.getUuid());
					dataStore.updateClientGroupRelationship(client);
				}
			}
			ArrayList<String> clientsList = new ArrayList<String>(Arrays.asList(clientList));
			clientsList.removeAll(list);
			APIUtil.auditResourceMgmtEventSuccess(this, "Update Group",
					groupName, pr.getFormattedString("CTGKM3534I",
							new Object[] { clientsList.toString(),list.toString()}));
			return list;	
			
		}else {
			throw new KLMException("CTGKM3535E", new Object[] {groupName},404);
		}
		
	}

	/**
	 * Only clients whose parent UUID equals this group's UUID are detached; clients that were not
	 * found or belong to no group or another group are returned as skipped.
	 */
	@Override
	public ArrayList<String> removeClientsFromGroup(String groupName, String[] clientList)
			throws KLMException {
		
		String METHOD_NAME = "removeClientsFromGroup(String,String[])";
        debug.serviceEntry("klmapi", className, METHOD_NAME, groupName, clientList);
		ArrayList<String> list = new ArrayList<String>();
		
		KLMClient group = new KLMClient();
		group.setName(groupName);
		Collection<KLMClient> groups = this.searchClient(group);
		if(groups!=null&&!groups.isEmpty()) {
			// correct group name found
			group = groups.iterator().next();
			Collection<KLMClient> allClients = this.getAllClients();
			for(String clientName : clientList) {
				KLMClient client = allClients.stream().filter(p -> p.getName() != null && p.getName().equalsIgnoreCase(clientName)).findAny().orElse(null);
				if(client == null) {
					list.add(clientName);
				}else if(client.getPuuid() != null && !client.getPuuid().isEmpty() && client.getPuuid().equals( group.getUuid() )){   //child of this group
					// Clearing the parent UUID to null makes the client ungrouped again, and that
					// state can then be assigned to any group.
					client.setPuuid(null);
					dataStore.updateClientGroupRelationship( client );					
				}else {// not a member of this group
					list.add(clientName);
				}
			}
			ArrayList<String> clientsList = new ArrayList<String>(Arrays.asList(clientList));
			clientsList.removeAll(list);
			APIUtil.auditResourceMgmtEventSuccess(this, "Update Group",
					groupName, pr.getFormattedString("CTGKM3536I",
							new Object[] { clientsList.toString(),list.toString()}));
			return list;	
			
		}else {
			throw new KLMException("CTGKM3535E", new Object[] {groupName},404);
		}
	}

	@Override
	public void deleteClientGroup(String groupUUID) throws KLMException {
		debug.info("klmapi", className, "deleteClientGroup",
				"GroupUUID=" + groupUUID);
		// A group is removed with the same delete call used for clients, because a group is itself
		// a client record.
		this.dataStore.deleteClient(groupUUID);
		APIUtil.auditResourceMgmtEventSuccess(this, "Delete Group", groupUUID);		
	}

	/**
	 * Returns null when the data store throws: the exception is only traced, so callers see null
	 * instead of an error.
	 */
	@Override
	public Collection<KLMClient> getAllClientsOfGroup(String groupUUID)
			throws KLMException {
		String METHOD_NAME = "getAllClientsOfGroup(groupUUID)";
        debug.serviceEntry("klmapi", className, METHOD_NAME, groupUUID);
        Collection<KLMClient> clients = null;
		try {
			clients = this.dataStore.getClientsAssociatedWithGroup(groupUUID);
		} catch (KLMException ex) {
			debug.trace("klmapi", className, METHOD_NAME, ex);
		}
		return clients;

	}

	@Override
	public void updateClientGroupName(String UUID, String groupName)throws KLMException {
		
		String METHOD_NAME = "updateClientGroupName(groupUUID, groupName)";
        debug.serviceEntry("klmapi", className, METHOD_NAME, UUID, groupName);
        // Renaming runs the same uniqueness check as addClientGroup and then reuses the client
        // rename, since the group name is stored as the client name.
        KLMClient checkGroup = dataStore.lookupByGroupName(groupName);
		if(checkGroup != null) {
			throw new KLMException("CTGKM3542E", new Object[]{groupName});
		}
		this.dataStore.updateClientName(UUID, groupName);
		APIUtil.auditResourceMgmtEventSuccess(this, "Update Group",
				UUID, pr.getFormattedString("CTGKM3547I",
						new Object[] { UUID, groupName }));
		
	}

}
