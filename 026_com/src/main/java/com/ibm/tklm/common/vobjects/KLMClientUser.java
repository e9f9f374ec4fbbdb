package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * Data object for KMIP client-user
 */
public class KLMClientUser implements Serializable {

    /**
     * Holds three string ids linking a KMIP client to a user. Nothing is checked, so any of them
     * may be null, and UUID names this link record, not the client.
     */
    private static final long serialVersionUID = -3970866146064418827L;
    private String UUID; // client-user id
    /**
     * Refers to the client by its id only; no client object is held here.
     */
    private String clientUUID; // client id
    private String userID; // user connected to the client

    /**
     * Get the client-user object identifier
     * 
     * @return client-user object identifier
     */
    public String getUUID() {
        return UUID;
    }

    /**
     * Set the client-user object identifier
     * 
     * @param uUID
     *            client-user object identifier
     */
    public void setUUID(String uUID) {
        UUID = uUID;
    }

    /**
     * Get the client Id
     * 
     * @return KMIP client identifier
     */
    public String getClientUUID() {
        return clientUUID;
    }

    /**
     * set the client Id
     * 
     * @param clientUUID
     */
    public void setClientUUID(String clientUUID) {
        this.clientUUID = clientUUID;
    }

    /**
     * get the user Id
     * 
     * @return user connected to the client
     */

    public String getUserID() {
        return userID;
    }

    /**
     * Set the user Id
     * 
     * @param userID
     *            User connected to the client
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

}
