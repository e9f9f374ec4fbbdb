/*
 * Checks the JSON encoder's form for a Big Integer item: its bytes become a 0x-prefixed hex string
 * with two digits per byte and the leading zeros kept.
 */
package com.ibm.tklm.kmip.encoder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;

import org.junit.jupiter.api.Test;

/** KMIP items written by the library's JSON encoder. */
class JSONEncoderTest {

	@Test
	void eightByteBigIntegerIsWrittenAsSixteenHexDigits() throws Exception {
		String json = new String(new JSONEncoder().encode(
				new KMIPDataBigInteger(0x420052, new byte[] { 0, 0, 0, 0, 0, 0, 1, 0 })), "UTF-8"); // Modulus
		// Eight bytes give sixteen digits; a shorter string would mean the leading zero bytes had
		// been dropped.
		assertTrue(json.contains("\"value\":\"0x0000000000000100\""), json);
	}
}
