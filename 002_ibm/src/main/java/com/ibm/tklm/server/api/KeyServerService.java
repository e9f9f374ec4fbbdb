/*
 * Reports key server status by passing each call unchanged to the KeyServerServiceSpi given at
 * construction.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.spi.KeyServerServiceSpi;

import javax.servlet.http.HttpSession;

/**
 * Service front over KeyServerServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class KeyServerService implements KLMService {

	/**
	 * Set once by the package-private constructor, which ServiceFactory uses to keep a single
	 * instance.
	 */
	private KeyServerServiceSpi spi;

	KeyServerService(KeyServerServiceSpi spi) {
		this.spi = spi;
	}

	public TklmKeyServerStatus getKeyServerStatus() throws KLMException {
		return spi.getKeyServerStatus();
	}

	/**
	 * The user session and the HTTP session are both handed to the provider unchanged; this class
	 * uses neither.
	 */
	public TklmKeyServerStatus getKeyServerStatus(KLMUserSession userSession, HttpSession session) throws KLMException {
		return spi.getKeyServerStatus(userSession, session);
	}

	public TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException {
		return spi.getKeyServerStatusForUI();
	}
}
