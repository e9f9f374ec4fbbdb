// Stand-in for com.ibm.crypto.provider.AESKeySpec (the maker's JCE provider), written from its callers.
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/** The raw bytes of an AES key: 16, 24 or 32 of them. */
public class AESKeySpec implements KeySpec {

	private final byte[] key;

	public AESKeySpec(byte[] key) throws InvalidKeyException {
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			throw new InvalidKeyException("an AES key has 16, 24 or 32 bytes");
		}
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key.clone();
	}
}
