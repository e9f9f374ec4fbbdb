/*
 * Declares client management for a provider. It covers looking up, listing, adding and deleting
 * clients, linking them to keys and certificates, assigning users, and grouping clients. It
 * implements KLMService, holds no state and reports every failure as KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public abstract class ClientServiceSpi implements KLMService {

	/**
	 * clientType is an int here but a String in getClientCount.
	 */
	public abstract KLMClient getClient(final String clientName, final int clientType)throws KLMException;
	
	public abstract Collection<KLMClient> getAllClients() throws KLMException;

	/**
	 * Paged listing with offset, limit, filters, a direction flag and a caller-supplied
	 * CountHolder; unlike the certificate searches, it has no sort field.
	 */
	public abstract Collection<KLMClient> getAllClients(KLMClient client, int offset
			, int limit, Map<String, String> filters, boolean ascending
			, CountHolder countHolder) throws KLMException;

	public abstract Collection<KLMClient> searchClient(KLMClient client) throws KLMException;

	public abstract KLMClient addClient(KLMClient client) throws KLMException;

	public abstract void deleteClient(String clientName) throws KLMException;

	/**
	 * Relations use KLMClientKeyCertRelation from the db value-object package and can be looked up
	 * from either side, by client name or by alias.
	 */
	public abstract KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException;

	public abstract Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(String clientName) throws KLMException;

	public abstract Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(String alias) throws KLMException;
	
	public abstract int getClientCount(String clientType) throws KLMException;
	
	public abstract Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException;
	
	public abstract void deleteClientCert(String friendlyName) throws KLMException;

	/**
	 * Addressed by UUID, while deleteClient and the group operations use names.
	 */
	public abstract void updateClientName(String clientUuid, String alias)
			throws KLMException;

	/**
	 * The assign and remove methods take an array of names and return an ArrayList of strings.
	 */
	public abstract ArrayList<String> assignUsersToClient(String clientName,
			String[] userList2) throws KLMException;

	public abstract ArrayList<String> removeUsersFromClient(String clientName,
			String[] userList2) throws KLMException;

	public abstract Collection<KLMClientUser> getUserAssociatedWithClient(
			String clientName) throws KLMException;

	/**
	 * Groups are passed as KLMClient objects, the same type used for single clients.
	 */
	public abstract KLMClient addClientGroup(KLMClient createClientGroup)
			throws KLMException;

	public abstract ArrayList<String> assignClientsToGroup(String groupName, String[] clients) throws KLMException;

	public abstract ArrayList<String> removeClientsFromGroup(String groupName, String[] clients) throws KLMException;

	public abstract void deleteClientGroup(String clientGroupName)throws KLMException;

	public abstract Collection<KLMClient> getAllClientsOfGroup(String clientGroupName) throws KLMException;

	public abstract void updateClientGroupName(String clientGroupUuid, String clientGroupName) throws KLMException;	
}
