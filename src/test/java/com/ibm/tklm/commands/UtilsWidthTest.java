/*
 * Checks how many display columns Utils.charWidthLength counts for a string.
 */
package com.ibm.tklm.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Display width of command output text. */
class UtilsWidthTest {

	@Test
	void wideAndFullwidthCharactersTakeTwoColumns() {
		// Null counts as zero columns rather than throwing.
		assertEquals(0, Utils.charWidthLength(null));
		assertEquals(3, Utils.charWidthLength("abc"));
		// A CJK ideograph, a Hangul syllable and a fullwidth Latin letter take two columns each,
		// and the plain x takes one: 7 in all.
		assertEquals(2 + 2 + 2 + 1, Utils.charWidthLength("\u4e2d\uac00\uff21x"));
	}
}
