/*
 * Hands version queries to the provider in spi; the package-private constructor lets only this
 * package set the provider.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.spi.InfoServiceSpi;

/**
 * Service front over InfoServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class InfoService implements KLMService {

	private InfoServiceSpi spi;

	InfoService(InfoServiceSpi spi) {
		this.spi = spi;
	}

	/**
	 * The result and any exception come from the provider and are passed back as they are.
	 */
	public Versions getVersions(KLMUserSession user) throws KLMException {
		return spi.getVersions(user);
	}
}
