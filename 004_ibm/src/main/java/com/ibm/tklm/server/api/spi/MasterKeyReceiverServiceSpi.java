/*
 * Abstract KLMService contract for receiving an encrypted master key and for issuing a session
 * key, both keyed by an authentication token string.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.KLMService;

public abstract class MasterKeyReceiverServiceSpi implements KLMService {
	abstract public boolean receiveMasterKey(String authToken, String encMasterKey) throws KLMException;
	abstract public String getSessionKey(String authToken) throws KLMException;
}
