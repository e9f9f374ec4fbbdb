/*
 * Hands random-byte requests to the provider in spi; only this package can set the provider.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.server.api.spi.KMIPrngSpi;

/**
 * Service front over KMIPrngSpi; every method hands its arguments to the provider unchanged.
 */
public class KMIPRandomNumberGenerationService implements KLMService {

	private KMIPrngSpi spi;

	KMIPRandomNumberGenerationService(KMIPrngSpi spi) {
		this.spi = spi;
	}

	/**
	 * The length goes to the provider as given, null included.
	 */
	public byte[] retrieve(Integer length) throws KMIPException {
		return spi.retrieve(length);
	}
}
