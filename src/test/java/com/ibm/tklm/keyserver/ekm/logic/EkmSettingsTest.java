/*
 * Checks the static intToFixedBytes and longToFixedBytes. Values come out big-endian and
 * zero-padded on the left to the requested width. A value with an odd count of hex digits, such as
 * 0x123, gives 00 01 23.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The fixed-size conversions EkmSettings offers without a session. */
class EkmSettingsTest {

	@Test
	void valuesWithAnOddCountOfHexDigitsKeepTheirLeadingNibble() throws Exception {
		assertArrayEquals(new byte[] { 0, 0, 0, 1 }, EkmSettings.intToFixedBytes(1, 4));
		assertArrayEquals(new byte[] { 0, 0x01, 0x23 }, EkmSettings.intToFixedBytes(0x123, 3));
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0x0a, (byte) 0xbc },
				EkmSettings.longToFixedBytes(0xabcL, 9));
	}
}
