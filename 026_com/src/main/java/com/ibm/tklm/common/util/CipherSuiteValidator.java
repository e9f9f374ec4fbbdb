package com.ibm.tklm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

/*
 * This class validate list of cipher suite provided by user with the one supported by servers.
 *
 */

public class CipherSuiteValidator {
	/**
	 * Must be declared before the singleton below. Static fields initialize in textual order, and
	 * the constructor writes into this map.
	 */
	private static Map<String,String> defaultCipherSuitesMap = new HashMap<String, String>();
	private static CipherSuiteValidator cipherSuiteValidator = new CipherSuiteValidator();



	/**
	 * Fills the map once, at class load, from the platform's default server cipher suites. Suites
	 * that are supported but not enabled by default count as invalid.
	 */
	private CipherSuiteValidator () {
		//Get the default cipher suites and create map for easy searching.
		SSLServerSocketFactory serverFactory = (SSLServerSocketFactory )SSLServerSocketFactory.getDefault();
		String[] defaultCipherSuites = serverFactory.getDefaultCipherSuites();
		for (int i= 0;i<defaultCipherSuites.length;i++) {
			defaultCipherSuitesMap.put(defaultCipherSuites[i],defaultCipherSuites[i]);
		}
	}
	public static CipherSuiteValidator getInstance () {
		return cipherSuiteValidator;
	}

	/**
	 * This method will tell whether provided cipher suite is supported by server or not.
	 *
	 * @param cipherSuite  tell the cipher being validated.
	 * @return true is returned if cipher suite is supported else false is returned.
	 */
	public boolean isCipherSuiteValid (String cipherSuite) {
		if (cipherSuite != null) {
			// Exact, case-sensitive name match.
			return defaultCipherSuitesMap.containsKey(cipherSuite);
		}
		return false;
	}

	/**
	 * This method on the basis of response returned tells whether list of cipher supported by servers is valid or not.
	 * If valid, null is returned and if invalid, method will return list of invalid cipher suite.
	 *
	 * @param cipherSuites - This is list of cipher suite seperated by comma.
	 * @return List<String> - This is list of cipher containing invalid suite.
	 */
	public List<String> areCipherSuitesValid (String cipherSuites) {
		// Stays null unless at least one entry fails, so callers must treat null as "all valid". A
		// null input also gives null.
		List<String> invalidCipherSuites = null;
		if (cipherSuites != null) {
			// Entries are not trimmed. "A, B" checks " B" with its leading space, and an empty
			// input yields one invalid entry "".
			String cipherSuiteArray[] = cipherSuites.split(",");
			if (cipherSuiteArray != null) {
				for (int i= 0;i< cipherSuiteArray.length ; i++) {
					if (!defaultCipherSuitesMap.containsKey(cipherSuiteArray[i])) {
						if (invalidCipherSuites == null) {
							invalidCipherSuites = new ArrayList<String>();
						}
						invalidCipherSuites.add(cipherSuiteArray[i]);
					}
				}
			}
		}
		return invalidCipherSuites;
	}

	public static void main (String argv[]) {
		System.out.println(CipherSuiteValidator.getInstance().isCipherSuiteValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384"));
		System.out.println(CipherSuiteValidator.getInstance().isCipherSuiteValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384"));
		System.out.println(CipherSuiteValidator.getInstance().isCipherSuiteValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384"));
		System.out.println(CipherSuiteValidator.getInstance().isCipherSuiteValid("SSL_ECDHE_RA_WITH_AES_256_CBC_SHA384"));

		System.out.println(CipherSuiteValidator.getInstance().areCipherSuitesValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384,SSL_ECDH_ECDSA_WITH_AES_128_CBC_SHA256,SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"));
		System.out.println(CipherSuiteValidator.getInstance().areCipherSuitesValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384,SSL_ECD_ECDSA_WITH_AES_128_CBC_SHA256,SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"));
		String invalidCiphersStr = String.join(",", CipherSuiteValidator.getInstance().areCipherSuitesValid("SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384,SSL_ECD_ECDSA_WITH_AES_128_CBC_SHA256,SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"));
		System.out.println("invalidCiphersStr=" + invalidCiphersStr);
		invalidCiphersStr = String.join(",", CipherSuiteValidator.getInstance().areCipherSuitesValid("SSL_ECDE_RSA_WITH_AES_256_CBC_SHA384,SSL_ECD_ECDSA_WITH_AES_128_CBC_SHA256,SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"));
		System.out.println("invalidCiphersStr=" + invalidCiphersStr);

	}
}
