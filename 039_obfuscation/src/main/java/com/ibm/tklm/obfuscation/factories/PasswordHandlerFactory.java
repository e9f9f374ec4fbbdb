package com.ibm.tklm.obfuscation.factories;

import com.ibm.tklm.obfuscation.handlers.FilePasswordHandler;
import com.ibm.tklm.obfuscation.handlers.KeystorePasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.obfuscation.util.FileUtil;

import java.io.File;

/**
 * This class is used as the factory class to generate different password handler objects
 */
public class PasswordHandlerFactory {
	private static PasswordHandlerFactory instance = null;
	static File userSecretFile = null;
	private static final String secretFileName = decode("");

	/**
	 * this method returns the singleton object of the Password Handler Factory class
	 * @return returns the PasswordHandlerFactory object
	 */
	public static PasswordHandlerFactory getInstance() {
		if (instance == null)
			instance = new PasswordHandlerFactory();
		return instance;
	}
	
	private PasswordHandlerFactory(){
	}

	/**
	 * this method returns the password handler based on the type of the password handler
	 * 
	 * @param type the type of the handler to be instantiated and returned
	 * @return an instance of the corresponding password handler as specified by the caller
	 * @throws Exception
	 */
	public PasswordHandler getPasswordHandler(PasswordHandlerType type) throws Exception {
		if (userSecretFile == null) {
			userSecretFile = FileUtil.findFirstMatch(FileUtil.getConfigPath(), secretFileName);
		}
		if (userSecretFile != null && userSecretFile.exists()) {
			return new FilePasswordHandler(userSecretFile);
		} else if (type == PasswordHandlerType.KEYSTORE) {
			return new KeystorePasswordHandler();
		}

		return null;
	}

	// reverses the XOR obfuscation of a constant string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
