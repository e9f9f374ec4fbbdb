/*
 * Supplies random bytes for KMIP requests. The constructor chooses the SecureRandom source once,
 * trying TKLMUtil first and falling back to the named default algorithm and then the platform
 * default. retrieve fills a new array of the requested length from that shared source.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.security.SecureRandom;

/**
 * The KMIP SPI implementation that supplies random bytes.
 */
public class KMIPrngSpi {
	
	private SecureRandom kmipRandom;

	public KMIPrngSpi() {
		try {
			kmipRandom = TKLMUtil.getSecureRandom();
		} catch (Exception e) {
			try {
				kmipRandom = SecureRandom.getInstance(TKLMUtil.DEFAULT_SECURE_RANDOM_ALGO);
			} catch (Exception e2) {
				kmipRandom = new SecureRandom();  /* last resort */
			}
			kmipRandom = new SecureRandom();  /* last resort */
		}
	}

	/**
	 * Return an array of random bytes
	 * 
	 */
	public byte[] retrieve(Integer length) throws KMIPException {
		// A null or negative length is rejected, and a length of zero returns an empty array.
		if (length == null || length < 0) {
			throw new InvalidFieldException("CTGKM1509E", new Object[]{"length"});
		}
		byte[] answer = new byte[length];
		kmipRandom.nextBytes(answer);
		
		return answer;
	}
}
