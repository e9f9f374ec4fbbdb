/*
 * Calls static APIUtil rules directly, with no server or data store: the key alias prefix check,
 * Base64 text unwrapping, the dates of a rekeyed key and the clean-up of device group ids.
 */
package com.ibm.tklm.server.api.spi.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyState;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The rules APIUtil applies without a data store. */
class APIUtilTest {

	@Test
	void keyAliasPrefixIsThreeLetters() throws Exception {
		APIUtil.validateKeyAliasPrefix("abc");
		assertThrows(KLMException.class, () -> APIUtil.validateKeyAliasPrefix("ab1"));
		// Digits and a fourth letter are both refused, as is null.
		assertThrows(KLMException.class, () -> APIUtil.validateKeyAliasPrefix("abcd"));
		assertThrows(KLMException.class, () -> APIUtil.validateKeyAliasPrefix(null));
	}

	@Test
	void base64TextIsDecodedAndBinaryIsNot() throws Exception {
		byte[] der = { 0x30, 0x03, 0x02, 0x01, 0x05 };
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
		InputStream decoded = APIUtil.getBase64Data(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		assertArrayEquals(der, decoded.readAllBytes());
		// Raw DER bytes are not taken as Base64, and the answer is null rather than an empty
		// stream.
		assertNull(APIUtil.getBase64Data(new ByteArrayInputStream(der)));
	}

	@Test
	void rekeyWithOffsetMovesTheDeactivationWithTheActivation() {
		KLMKey original = new KLMKey();
		original.setActivationDate(new Date(1000000L));
		original.setDeactivationDate(new Date(5000000L));
		KLMKey replacement = new KLMKey();
		APIUtil.setDeltaRekey(original, replacement, 9000000L, 60);
		// The offset of 60 is in seconds: 9000000 plus 60000 ms gives 9060000, and the
		// deactivation keeps the original span of 4000000 ms, giving 13060000.
		assertEquals(9060000L, replacement.getActivationDate().getTime());
		assertEquals(13060000L, replacement.getDeactivationDate().getTime());
		assertEquals(KeyState.PREACTIVE, replacement.getState());
	}

	@Test
	void deviceGroupIdsLoseRepeatsAndNulls() {
		// The order of first appearance is kept: 3, null, 1, 3 gives 3 then 1.
		assertEquals(Arrays.asList(3, 1), APIUtil.getDeviceTypeIntList(Arrays.asList(3, null, 1, 3)));
	}
}
