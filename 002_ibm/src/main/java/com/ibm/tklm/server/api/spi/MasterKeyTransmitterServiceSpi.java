package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.KLMService;

/**
 * The MasterKeyTransmitterService class provides a way for the master server to perform key operations
 * 
 */
public abstract class MasterKeyTransmitterServiceSpi implements KLMService{

    /**
     * Sends the master key to a standby server
     * 
     * @param clientSession
     * @param standbyServerDetails (required).
     * @param sessionId (required). Unique string to identify the session.
     *
     * @return boolean true represents if the send master key request was successful.
     */
    public abstract boolean sendMasterKey(KLMUserSession clientSession, KMTMultiMasterInstance standbyServerDetails, String sessionId) throws KLMException;

}
