/*
 * Builds a KMIPCreateKeyPairResponse from two Unique Identifier items with the same tag, and
 * checks which identifier each getter returns.
 */
package com.ibm.tklm.kmip.payloads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A Create Key Pair response payload as the protocol lays it out: private key identifier first. */
class KMIPCreateKeyPairResponseTest {

	@Test
	void firstIdentifierIsThePrivateKey() throws Exception {
		ArrayList<KMIPDataTypeObject> payload = new ArrayList<KMIPDataTypeObject>(Arrays.asList(
				new KMIPDataTextString(0x420094, "private-0001"), new KMIPDataTextString(0x420094, "public-0001")));
		// The constructor reads items 0 to payload.size(), here both; since the tags match, only
		// the order decides which identifier is the private one.
		KMIPCreateKeyPairResponse response = new KMIPCreateKeyPairResponse(payload, 0, payload.size());
		assertEquals("private-0001", response.getPrivateKeyUniqueIdentifier());
		assertEquals("public-0001", response.getPublicKeyUniqueIdentifier());
	}
}
