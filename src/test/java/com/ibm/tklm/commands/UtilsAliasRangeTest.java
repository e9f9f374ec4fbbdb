/*
 * Calls Utils.validateAliasRange directly and expects a two-character range to be rejected with a
 * KLMException.
 */
package com.ibm.tklm.commands;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.exception.KLMException;

import org.junit.jupiter.api.Test;

/** Validation of the alias range that key creation takes. */
class UtilsAliasRangeTest {

	@Test
	void aShortRangeGivesTheValidationError() {
		assertThrows(KLMException.class, () -> Utils.validateAliasRange("AB"));
	}
}
