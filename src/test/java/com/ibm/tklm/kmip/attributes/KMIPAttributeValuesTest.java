/*
 * Builds attribute objects straight from their constructors and checks the field validation and
 * the encoded items a response would carry.
 */
package com.ibm.tklm.kmip.attributes;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Attribute values as the server builds them for a KMIP response. */
class KMIPAttributeValuesTest {

	@Test
	void usageLimitsWithTotalCountAndUnitPassTheFieldCheck() {
		// With a total count, a second count and a unit all given, checkAllFields must accept the
		// set.
		assertDoesNotThrow(() -> new UsageLimits(100L, 40L, 1).checkAllFields());
	}

	@Test
	void cryptographicParametersEncodeAlgorithmAndRandomIV() {
		ArrayList<String> tags = new ArrayList<String>();
		// The three null arguments leave their fields out, so only the items that were set are
		// encoded, in this tag order.
		for (KMIPDataTypeObject o : new CryptographicParameters(1, null, null, null, true, 3).getKMIPData().getValue())
			tags.add(Integer.toHexString(o.getTag()));
		// Integer.toHexString writes lower-case digits, hence 4200c5.
		assertEquals("[420011, 420028, 4200c5]", tags.toString()); // Block Cipher Mode, Cryptographic Algorithm, Random IV
	}
}
