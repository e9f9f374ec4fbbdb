/*
 * Supplies the trust store password from a lazily created singleton that reads the
 * tklm.ts.password property from the configuration file, turns it into clear text through
 * SmudgedBytes and caches the char array. Any failure, including a missing property, reaches the
 * caller as a SecurityException carrying the cause's message.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;

public class TrustStore {
	
	public static final String PROP_TS_PASSWORD = "tklm.ts.password";
	private static final String CLASS_NAME = "com.ibm.tklm.common.keystore.TrustStore";
	private char[] trustStorePassword = null;
	private static KMSDebug debug = KMSDebug.getDebug();		
	private static TrustStore trustStore = null;
	
	private TrustStore() {
		
	}
	
	/**
	 * Synchronized, so only one instance is ever created and the config read also runs under the
	 * class lock.
	 */
	public static synchronized char[]  getPassword() {
		if (trustStore == null) {
			trustStore = new TrustStore();
		}
		return trustStore.getTrustStorePassword();
	}
	
	private char[] getTrustStorePassword() {
		String METHOD_NAME = "getTrustStorePassword()";
		String obfuscatedPassword = null;
		String plainText = null;

		// After the first successful read, the cached array is returned and the config file is not
		// read again.
		if (trustStorePassword != null) {
			return this.trustStorePassword;
		}
		
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Config config =  Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init(propertiesFilePath);
			obfuscatedPassword = (String) config.get(PROP_TS_PASSWORD);
			byte[] pwBytes = null;
			if (obfuscatedPassword == null) {
				debug.trace("kmipmessage", CLASS_NAME, 
						METHOD_NAME, "TrustStore password not found in config File");
				throw new KLMException();
			}
			pwBytes = obfuscatedPassword.getBytes("UTF-8");
			// If operation2 rejects the stored bytes, the value is parsed as a hex string instead,
			// turned into clear text, re-encoded with operation1 and written back to the config
			// file.
			try {
				plainText = SmudgedBytes.operation2(pwBytes);
			} catch (Exception e) {
				pwBytes = TKLMUtil.hexStringToByteArray(obfuscatedPassword);
				plainText = SmudgedBytes.getClearTextPWstring(pwBytes);
				obfuscatedPassword = SmudgedBytes.operation1(plainText.getBytes("UTF-8"));
				config.add(PROP_TS_PASSWORD, obfuscatedPassword);
				config.write();
			}
			// Both paths end here: the stored string, possibly just rewritten, goes through
			// operation2 to give the password.
			String passwordString = SmudgedBytes.operation2(obfuscatedPassword);
			trustStorePassword = passwordString.toCharArray();
			return this.trustStorePassword;
		} catch (Exception e) {
			debug.exit("klmstoreapi", CLASS_NAME, "getTrustStorePassword");
			throw new SecurityException(e.getMessage());
		}
	}
}
