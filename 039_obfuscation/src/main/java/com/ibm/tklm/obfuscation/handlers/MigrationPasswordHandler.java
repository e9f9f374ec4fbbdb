package com.ibm.tklm.obfuscation.handlers;

import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;

/**
 * Moves a password from the obfuscation of earlier versions (the hex string of smudged bytes:
 * fudge factor, length, bytes) to the obfuscation of the keystore password handler.
 */
public class MigrationPasswordHandler {

	/**
	 * @param oldPassword the password in the obfuscated form of an earlier version
	 * @return the password obfuscated by the keystore password handler
	 * @throws Exception when the value is not in the earlier form (e.g. already in the new one)
	 *             or cannot be obfuscated
	 */
	public String op1(String oldPassword) throws Exception {
		byte[] smudged = TKLMUtil.hexStringToByteArray(oldPassword);
		if (smudged.length < 2 || smudged.length != (smudged[1] & 0xFF) + 2) {
			throw new IllegalArgumentException();
		}
		String password = SmudgedBytes.getClearTextPWstring(smudged);
		return PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE)
				.operation1(password);
	}
}
