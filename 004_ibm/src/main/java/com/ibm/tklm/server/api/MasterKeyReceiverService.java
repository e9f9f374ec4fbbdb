package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.MasterKeyReceiverServiceSpi;

/**
 * Thin pass-through to MasterKeyReceiverServiceSpi. Neither method opens a change-set context or
 * takes a user session.
 */
public class MasterKeyReceiverService implements KLMService {
	private MasterKeyReceiverServiceSpi spi = null;
	
	public MasterKeyReceiverService(MasterKeyReceiverServiceSpi spi) {
		this.spi = spi;
	}

	/**
	 * Get Session Key information for the WK src.
	 * 
	 * @return Session Key For Receiving wrapped Master Key
	 * @throws KLMException
	 */
	public String getSessionKey(String wkPublicKey) throws KLMException {
		return spi.getSessionKey(wkPublicKey);
	}

	/**
	 * Receives Encrypted Master Key from WK Source
	 * 
	 * @param wrappedMasterKey
	 * @return True if success
	 * @throws KLMException
	 */
	public boolean receiveMasterKey(String wkPublicKey, String wrappedMasterKey)
			throws KLMException {
		return spi.receiveMasterKey(wkPublicKey, wrappedMasterKey);
	}
}
