package com.ibm.tklm.obfuscation.handlers;

import com.ibm.tklm.obfuscation.operations.ChecksumVerifiedReader;
import com.ibm.tklm.obfuscation.operations.CryptoUtil;

/**
 * Encrypts passwords with the keys of the key file in the data directory, which is read only
 * when it matches its digest file.
 */
public class EncryptionPasswordHandler implements PasswordHandler {

	public String operation1(String password) throws Exception {
		return CryptoUtil.encryptWithPassphrase(password, readKeys());
	}

	public String operation2(String obfuscatedPassword) throws Exception {
		return CryptoUtil.decryptWithPassphrase(obfuscatedPassword, readKeys());
	}

	protected String readKeys() throws Exception {
		return ChecksumVerifiedReader.readDefaultVerifiedFile();
	}
}
