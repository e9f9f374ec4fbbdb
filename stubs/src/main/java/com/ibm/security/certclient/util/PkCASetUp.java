// Stand-in for com.ibm.security.certclient.util.PkCASetUp (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.util;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Arrays;

/** Certificate authority helpers. */
public class PkCASetUp {

	/**
	 * The key identifier of RFC 5280 section 4.2.1.2: the SHA-1 hash of the subjectPublicKey bits
	 * (20 bytes), or in short form 0100 followed by the hash's last 60 bits (8 bytes).
	 */
	public static byte[] computeKID(PublicKey key, boolean shortForm) throws NoSuchAlgorithmException {
		byte[] keyBits;
		try {
			DerValue[] spki = new DerInputStream(key.getEncoded()).getSequence(2);
			byte[] bitString = spki[1].getDataBytes();
			keyBits = Arrays.copyOfRange(bitString, 1, bitString.length);
		} catch (IOException | ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("public key is not X.509 encoded", e);
		}
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(keyBits);
		if (!shortForm) {
			return hash;
		}
		byte[] kid = Arrays.copyOfRange(hash, hash.length - 8, hash.length);
		kid[0] = (byte) (0x40 | (kid[0] & 0x0F));
		return kid;
	}
}
