/*
 * Checks Utilities.getUsage on a mask with bit 31 set, which makes the int negative.
 */
package com.ibm.tklm.kmip.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Names of the bits set in a Cryptographic Usage Mask, as the KMIP library formats them. */
class UtilitiesTest {

	@Test
	void usageMaskWithTheTopBitSetIsNamedBitByBit() {
		// The timeout turns a hang on the negative value into a failure after 10 seconds.
		String usage = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Utilities.getUsage(0x80000004));
		String[] names = usage.split(", ");
		// Splitting on comma and space, the first name must equal the one given for 0x4 alone, and
		// the second is the entry for the top bit.
		assertArrayEquals(new String[] { Utilities.getUsage(0x4), names[1] }, names);
		// That entry ends in 80000000, the bit's hex value.
		assertTrue(names[1].endsWith("80000000"), names[1]);
	}
}
