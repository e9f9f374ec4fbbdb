/*
 * Checks the password-handling classes one at a time, each test calling static methods or fresh
 * objects directly with no shared state. Both licence checks answer false. Asking the factory for
 * a keystore handler ends in a LinkageError. The migration handler rejects a length-prefixed value
 * whose body is too short. A packet and a payload report back the key type and byte range they
 * were given.
 */
package com.ibm.tklm.obfuscation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.MigrationPasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.obfuscation.model.HeaderType;
import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Packet;
import com.ibm.tklm.obfuscation.model.Payload;
import com.ibm.tklm.obfuscation.util.RandomBytes;

import org.junit.jupiter.api.Test;

class PasswordHandlingTest {

	@Test
	void licenceCheckRefuses() {
		assertFalse(LicenseValidator.isValidLicense());
		assertFalse(TKLMUtil.isSKLMActivated());
	}

	@Test
	void keystoreHandlerStopsOnTheEmptiedFileUtilTable() {
		// LinkageError is the parent of ExceptionInInitializerError and NoClassDefFoundError, so
		// either class-loading failure on the way to the keystore handler satisfies the assertion.
		assertThrows(LinkageError.class,
				() -> PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE));
	}

	@Test
	void migrationRejectsValueNotInEarlierForm() {
		// length byte 5, but only two bytes follow
		assertThrows(IllegalArgumentException.class, () -> new MigrationPasswordHandler().op1("00050102"));
	}

	@Test
	void keyRecordNamesItsKeyTypeAndRange() {
		Packet auth = new Packet(HeaderType.H1);
		auth.setData(RandomBytes.keyBytes(KeyType.K3));
		// The key type read back after setData must match the type the random bytes were made for.
		assertEquals(KeyType.K3, auth.getKeyType());

		Payload payload = new Payload();
		payload.setBytes(new byte[] { 9, 1, 2, 3, 9 });
		payload.setStart(2);
		payload.setEnd(4);
		// The expected {1, 2, 3} sits at indices 1 to 3 of {9, 1, 2, 3, 9}, so with start 2 and
		// end 4 the test expects both bounds to count from one and to include both ends.
		assertArrayEquals(new byte[] { 1, 2, 3 }, RandomBytes.payloadBytes(payload));
	}
}
