package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.KLMService;

/**
 * The MasterKeyReceiverService class provides a way for the master server to perform key operations
 * 
 */
public abstract class MasterKeyReceiverServiceSpi implements KLMService{

    /**
     * Gets a session key
     * 
     * @param sessionId (required). Unique string to identify the session.
     * 
     * @return Base64 encoded string that represents session key wrapped by standby public key
     */
    public abstract String getSessionKey(String sessionId) throws KLMException;

    /**
     * Receives the master key
     * 
     * @param sessionId (required). Unique string to identify the session.
     * @param masterKeyWrapBySessionKey (required). wrap the master key by the session key. URL encoded, base64 encoded 
     *        string that represents master key 
     * @param checksum (required). URL encoded, base64 encoded string that represents a combination of public key 
     *        of master server and replica UUID key wrapped by session key
     *
     * @return boolean true represents if the send master key request was successfully received.
     */
    public abstract boolean receiveMasterKey(String sessionId, String masterKeyWrapBySessionKey, String checksum) throws KLMException;
  
}
