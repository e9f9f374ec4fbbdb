package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.MasterKeyTransmitterServiceSpi;

/**
 * Thin pass-through to MasterKeyTransmitterServiceSpi. sendMasterKey opens no change-set context
 * and forwards the session and kmi to the spi.
 */
public class MasterKeyTransmitterService implements KLMService {
	private MasterKeyTransmitterServiceSpi spi =null;
	
	public MasterKeyTransmitterService(	MasterKeyTransmitterServiceSpi spi) {
		this.spi = spi;
	}
	
	/**
	 * Sends Master Key to WK Dst server.
	 * 
	 * @param userSession
	 * @return True if success
	 * @throws KLMException
	 */
	public boolean sendMasterKey(KLMUserSession userSession,KMTMultiMasterInstance kmi) throws KLMException {
		return spi.sendMasterKey(userSession, kmi);
	}

	
}
