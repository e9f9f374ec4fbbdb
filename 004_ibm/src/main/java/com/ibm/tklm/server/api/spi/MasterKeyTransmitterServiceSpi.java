/*
 * Abstract KLMService contract for sending a master key to a target multi-master instance under a
 * user session, reporting the outcome as a boolean.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.KLMService;

public abstract class MasterKeyTransmitterServiceSpi implements KLMService {

	abstract public boolean sendMasterKey(KLMUserSession userSession, KMTMultiMasterInstance targetInstance) throws KLMException;

}
