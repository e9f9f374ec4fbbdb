/*
 * Signs 20 bytes of key material with a MAC key through kmipMacSign, stores the result in the
 * wrapping data, and checks that kmipVerifyMACSignature accepts it. Both calls read the same key
 * and the same wrapping data with its cryptographic parameters.
 */
package com.ibm.tklm.kmip.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;

import org.junit.jupiter.api.Test;

class KMIPCryptoImplTest {

	@Test
	void macMadeWithPkcs5PaddingVerifies() throws Exception {
		byte[] keyMaterial = new byte[20];
		byte[] macKeyBytes = new byte[32];
		for (int i = 0; i < macKeyBytes.length; i++) {
			// The MAC key bytes run from 1 to 32 and the material from 0 to 19, both filled in one
			// loop; the values only need to be fixed.
			macKeyBytes[i] = (byte) (i + 1);
			if (i < keyMaterial.length) {
				keyMaterial[i] = (byte) i;
			}
		}
		// Symmetric HMAC-SHA256 key, raw format.
		KMIPKey macKey = new KMIPKey(2, new KMIPKeyBlock(1, macKeyBytes, 9, 256));
		// MAC only, with the MAC key parameters asking for PKCS5 padding.
		KMIPKeyWrappingData data = new KMIPKeyWrappingData(2, null, null, "mac",
				new CryptographicParameters(null, 3, null, null), null, null);

		KMIPCryptoImpl crypto = new KMIPCryptoImpl();
		// The signature has to be set on data before verifying, because the verify call gets it
		// only through data.
		data.setMACSignature(crypto.kmipMacSign(keyMaterial, macKey, data));
		assertTrue(crypto.kmipVerifyMACSignature(keyMaterial, macKey, data));
	}
}
