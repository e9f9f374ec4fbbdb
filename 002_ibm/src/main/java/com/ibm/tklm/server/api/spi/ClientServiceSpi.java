/*
 * Defines the client contract: looking up, listing, searching, adding, renaming and deleting
 * KLMClient entries, keeping their relations to key certificates, and assigning or removing users.
 * No method takes a KLMUserSession, so any caller check happens before these calls or inside the
 * implementation. All methods declare KLMException.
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
	 * reformat is an int rather than a boolean; the values it accepts are set by the
	 * implementation.
	 */
	public abstract KLMClient getClient(String clientId, int reformat) throws KLMException;

	public abstract Collection<KLMClient> getAllClients() throws KLMException;
	
	/**
	 * Pages by lastIndex and pageSize, and passes the client argument together with the filter
	 * map, sort direction and a CountHolder.
	 */
	public abstract Collection<KLMClient> getAllClients(KLMClient client, int lastIndex, int pageSize, Map<String, String> filter,boolean ascending, CountHolder count) throws KLMException;
	
	public abstract Collection<KLMClient> searchClient(KLMClient client) throws KLMException;
	
	public abstract KLMClient addClient(KLMClient client) throws KLMException;
	
	public abstract void deleteClient(String clientId) throws KLMException;
	
	public abstract KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation client) throws KLMException;
	
	public abstract Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(String clientId) throws KLMException;
	
	public abstract Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(String certUuid) throws KLMException;
	
	/**
	 * Returns a count for one certificate uuid, whereas getClientKeyCertsByKeyCert returns the
	 * relations themselves.
	 */
	public abstract int getClientCount(String certUuid) throws KLMException;
	
	public abstract Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException;

	public abstract void deleteClientCert(String uniqueIdentifier) throws KLMException;

	public abstract void updateClientName(String clientId, String newClientId)throws KLMException;
	
	/**
	 * Both user methods take a client uuid and a String array of users and return an ArrayList of
	 * strings.
	 */
	public abstract ArrayList<String> assignUsersToClient(String clientUuid, String[] users ) throws KLMException;
	public abstract ArrayList<String> removeUsersFromClient(String clientUuid, String[] users ) throws KLMException;
	public abstract Collection<KLMClientUser> getUserAssociatedWithClient(String clientUuid)  throws KLMException;
}
