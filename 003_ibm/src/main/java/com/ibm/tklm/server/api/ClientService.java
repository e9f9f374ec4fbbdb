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

/**
 * This class provides services related with client operation as defined by the interface ClientServiceSpi.
 * 
 */
public class ClientService implements  KLMService{

	//Service Provider interface used by this class to call internal functions.
	private ClientServiceSpi spi;
	
	/**
	 * The constructor is package-private, so instances come only from this package. spi must be
	 * non-null for any method to work.
	 */
	ClientService( ClientServiceSpi spi){
		this.spi = spi;
	}
	
	/**
	 * This method will be called to get client for the given host name and port number.
	 * 
	 * @param host
	 *             the client host name
	 * @param port
	 *             the port number that client server is listening.
	 * @return
	 *             the KLMClient object.
	 */
	public KLMClient getClient(String host, int port) throws KLMException {
		// Lookups delegate directly to the spi and open no change-set context.
		return (spi.getClient(host, port));
	}

	/**
	 * This method will be called to get all registered clients.
	 * 
	 * @return the collection of KLMClient objects.
	 * @throws KLMException
	 */
	public Collection<KLMClient> getAllClients() throws KLMException {
		return (spi.getAllClients());
	}

	/**
	 * This method will be called to get all registered clients. It will use filters using criteriaMap if any provided by user. It will use offset,
	 * count to get appropriate result set.
	 * 
	 * @param clientTemplate
	 * @param offset
	 *            offset of the the search result.
	 * @param count
	 *            number of records needed.
	 * @param criteriaMap
	 *            search criteria.
	 * @param getCount
	 *            whether the count has to be fetched.
	 * @param cntHolder
	 *            the dataholder object which holds entityCount.
	 * 
	 * @return the collection of KLMClient objects.
	 * @throws KLMException
	 */
	public Collection<KLMClient> getAllClients(KLMClient clientTemplate, int offset, int count, Map<String, String> criteriaMap, boolean getCount, CountHolder cntHolder)
			throws KLMException {
		// cntHolder is passed through for the spi to fill, and this method does not read it.
		return (spi.getAllClients(clientTemplate, offset, count, criteriaMap, getCount, cntHolder));
	}

	/**
	 * Search client based on one or more criteria.
	 * 
	 * @param filter
	 *            the client filter
	 * @return the collection of clients as KLMClient
	 * @throws KLMException
	 */
	public Collection<KLMClient> searchClient(KLMClient filter) throws KLMException {
		return (spi.searchClient(filter));
	}

	/**
	 * This method will be called to add new client.
	 * 
	 * @param client
	 *            object client
	 * @return KLMClient client object
	 * @throws KLMException
	 */
	public KLMClient addClient(KLMClient client) throws KLMException {
		// Create operations open a change-set context tagged CLIENT and clear it in a finally
		// block, with no explicit commit in this class.
		String method =  "addClient";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			return spi.addClient(client);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Deletes the client with the given uuid.
	 * 
	 * @param uuid
	 *            uuid of the client to be deleted
	 * @throws KLMException
	 */
	public void deleteClient(String uuid) throws KLMException {
		String method =  "deleteClient";
		try {
			// Only the uuid is recorded for the deleted client. The object is built first so it
			// can be passed when the context is opened.
			Client client = new Client(uuid);
			
			// The SERVICE_DELETE context is opened before the spi call, so it describes the client
			// before it is removed.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method, client.toJSONObject(),
					KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			spi.deleteClient(uuid);
			// The commit runs only after spi.deleteClient returns normally. An exception skips it,
			// but the finally block still clears the context.
			ChangesetContextUtil.commit();
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
		}
	}
	
	/**
	 * Add client key's and certificate relationship.
	 * 
	 * @param clientKeyCertRelation
	 *            KLMClientKeyCertRelation object represents the relationship which need to be added between client and key certificate.
	 * @return KLMClientKeyCertRelation object.
	 * @throws KLMException
	 */
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {
		String method =  "addClientKeyCertRelation";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			// The key and certificate relation is tagged as a CLIENT change, not a CERTIFICATE
			// change.
			return spi.addClientKeyCertRelation(clientKeyCertRelation);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
		}
	}
 
     /**
     * Get client key's and certificate relationships for the given client.
     * 
     * @param clientUUID
     *            uuid of the client
     * @return collection of KLMClientKeyCertRelation objects.
     * @throws KLMException
     */
    public Collection<KLMClientKeyCertRelation> getClientKeyCertsByClient(String clientUUID) throws KLMException {
		return (spi.getClientKeyCertsByClient(clientUUID));
    }

	/**
     * Get all client key's and certificate relationships for the given key's and certificates.
     * 
     * @param keyCertUUID
     *            uuid of the key's and certificate
     * @return collection of KLMClientKeyCertRelation objects.
     * @throws KLMException
     */
    public Collection<KLMClientKeyCertRelation> getClientKeyCertsByKeyCert(String keyCertUUID) throws KLMException {
		return (spi.getClientKeyCertsByKeyCert(keyCertUUID));	
    }
  
  /**
   * Get client count
   * 
   * @param keyCertUUID
   *      uuid of the key's and certificate.
   * @return the number of clients.
   * @throws KLMException
   */
  public int getClientCount(String keyCertUUID) throws KLMException {
    return (spi.getClientCount(keyCertUUID));
  }

  /**
   * This method will be called to search client key and certificate relationship for the filter criteria
   * 
   * @param clientKeyCertRelation
   *      the KLMClientKeyCertRelation object containing the search criteria
   * @return collection of KLMClientKeyCertRelation objects.
   */
  public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws KLMException {
    return (spi.searchClientKeyCertRelation(clientKeyCertRelation));
  }

  /**
   * This method will be called to remove the client key certificate relationship for the specified client.
   * 
   * @param clientUUID
   *      the client uuid
   */
  public void deleteClientCert(String clientUUID) throws KLMException {
    String method = "deleteClientCert";
    try {
      // This removal opens a context but, unlike deleteClient, never calls commit.
      ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
      spi.deleteClientCert(clientUUID);
    } finally {
      ChangesetContextUtil.clearCSContext(method);
    }
  }

	/**
	 * Rename client name
	 * 
	 * @param UUID
	 * @param clientName
	 *            new client name
	 * @return void
	 * @throws KLMException
	 */
	public void updateClientName(String UUID, String clientName) throws KLMException {
		// Renames go straight to the spi without a change-set context.
		spi.updateClientName(UUID, clientName);
	}

	/**
	 * Assign users to client
	 * 
	 * @param clientName name of client
	 *  @param userList list of user who need to associate with client.
	 * @return list of users that is associated and which association is not added because already exists.
	 * @throws KLMException
	 */
	public ArrayList<String> assignUsersToClient(String clientName, String[] userList) throws KLMException {
		// userList is forwarded as given, with no null or duplicate check in this class.
		return (spi.assignUsersToClient(clientName, userList));
	}

	/**
	 * Remove the association of users from Client name
	 * 
	 * @param clientName
	 *            name of Client
	 * @param userList
	 *            list of user that need to be removed associated with client.
	 * @return list of users which association is not removed because does not exists(already non-existing).
	 * @throws KLMException
	 */
	public ArrayList<String> removeUsersFromClient(String clientName, String[] userList) throws KLMException {
		return (spi.removeUsersFromClient(clientName, userList));
	}

	/**
	 * Get user associated with Client
	 * 
	 * @param uuid
	 *            uuid of Client
	 * @return collection of KLMClientUser object(users)
	 * @throws KLMException
	 */
	public Collection<KLMClientUser> getUserAssociatedWithClient(String uuid) throws KLMException {
		return (spi.getUserAssociatedWithClient(uuid));
	}

	/**
	 * @param group
	 * @return KLMClient
	 * @throws KLMException
	 */
	public KLMClient addClientGroup(KLMClient group) throws KLMException {
		// Unlike the other methods, this context name includes the parameter type. The same string
		// is also passed to clearCSContext.
		String method = "addClientGroup(KLMClient)";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method);
			return spi.addClientGroup(group);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Assigns Clients listed in clientList to the client group specified.
	 * 
	 * @param groupName -The name of client group to which clients should be assigned.
	 * @param clientList -Name of all the clients that has to be assigned to client group.
	 * @return List of clients which are already associated with client group.
	 * @throws KLMException
	 */
	public ArrayList<String> assignClientsToGroup(String groupName, String[] clientList) throws KLMException {
		return spi.assignClientsToGroup(groupName, clientList);
	}

	/**
	 * Remove clients associated with client group
	 * @param groupName name of the client group from which clients needs to be removed
	 * @param clientList list of client name which needs to be removed.
	 * @return
	 * @throws KLMException
	 */
	public ArrayList<String> removeClientsFromGroup(String groupName, String[] clientList) throws KLMException {
		return (spi.removeClientsFromGroup(groupName, clientList));
	}
	
	/**
	 * Deletes the given client group with groupUUID
	 * 
	 * @param groupUUID -uuid of client group to be deleted
	 */
	public void deleteClientGroup(String groupUUID) throws KLMException {
	    String method = "deleteClientGroup(String uuid)";
	    try {
	      // The group is recorded as a Client built from groupUUID, under OBJECT_TYPE.CLIENT.
	      Client client = new Client(groupUUID);
	      
      ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CLIENT, method, client.toJSONObject(),
          KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
	      spi.deleteClientGroup(groupUUID);
	      // The commit runs only after spi.deleteClientGroup returns normally. The finally block
	      // clears the context either way.
	      ChangesetContextUtil.commit();
	    } finally {
	      ChangesetContextUtil.clearCSContext(method);
	    }
	}

	/**
	 * @param groupUUID
	 * @return
	 * @throws KLMException
	 */
	public Collection<KLMClient> getAllClientsOfGroup(String groupUUID) throws KLMException {
		return (spi.getAllClientsOfGroup(groupUUID));

	}

	/**
	 * Rename client group name
	 * 
	 * @param UUID
	 * @param groupName
	 *            new client group name
	 * @return void
	 * @throws KLMException
	 */
	public void updateClientGroupName(String UUID, String groupName) throws KLMException {
		spi.updateClientGroupName(UUID, groupName);
	}


}
