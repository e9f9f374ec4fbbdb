package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.protocol.ClientConfig;
import com.ibm.tklm.keyserver.ekm.protocol.EkmException;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * This class contains the implementation of the ClientConfig interface. This
 * layer has access to the ekm interface and to the key store.
 */

public class SpikeProvider implements ClientConfig {

	private KMSDebug debug = KMSDebug.getInstance(); // A debug utility

	// The name of the config file property for the poll interval
	private static final String pollIntervalProp;
	// The name of the config file property for the retry interval
	private static final String retryIntervalProp;
	// the name of the property which holds the name of the certificate to use
	// in signing the AES key down to the client.
	private static final String certAliasProp;

	private CryptoUtil cryptoOps; // Used to perform crypto ops on behalf of the
									// server
	private EkmKeyServer context; // Gives access the the server context.
	private Config config; // Gives access to the configuration information
	private SpikeCertificateVerifier certVerifier; // Validates the keys sent up
													// by the client.

	private static String logTag;

	String certAlias;

	private static final String[] messages;

	// Property names and messages are stored masked and decoded at class load.
	static {
		retryIntervalProp = decode(toChars(""));
		pollIntervalProp = decode(toChars(""));
		certAliasProp = decode(toChars(""));
		String[] table = new String[11];
		table[0] = decode(toChars(""));
		table[1] = decode(toChars(""));
		table[2] = decode(toChars(""));
		table[3] = decode(toChars(""));
		table[4] = decode(toChars(""));
		table[5] = decode(toChars(""));
		table[6] = decode(toChars(""));
		table[7] = decode(toChars(""));
		table[8] = decode(toChars(""));
		table[9] = decode(toChars(""));
		table[10] = decode(toChars(""));
		messages = table;
		logTag = decode(toChars(""));
	}

	public SpikeProvider(CryptoUtil ops, EkmKeyServer context) throws KLMException {

		cryptoOps = ops;
		this.context = context;
		config = context.getConfig();

		certVerifier = new SpikeCertificateVerifier(context);
	}

	/**
	 * Returns the interval the client should wait to poll for new instructions.
	 * The interval is measured in seconds.
	 * 
	 * @return Returns the requested poll interval. The value should be in
	 *         seconds.
	 */
	@Override
	public int getPollInterval() {
		
		try {
			String prop = null;
			prop = (String) config.get(pollIntervalProp);

			if (prop == null) {
				return 60 * 5; // if not set, default to 5 minutes
			}
			Integer i = new Integer(prop);
			return i.intValue() * 60; // we convert to seconds when we're done
		} catch (Exception e) {
			return 60 * 5; // default to 5 mins
		}
	}

	/**
	 * Returns the interval the client should wait to retry a failed connection.
	 * The interval is measured in seconds.
	 * 
	 * @return Return the requested retry interval. The value should be in
	 *         seconds.
	 */
	@Override
	public int getRetryInterval() {
		try {
			String prop = null;
			prop = (String) config.get(retryIntervalProp);

			if (prop == null) {
				return 60 * 5; // if not set, default to 5 minutes
			}
			Integer i = new Integer(prop);
			return i.intValue() * 60; // we convert to seconds when we're done
		} catch (Exception e) {
			return 60 * 5; // default to 5 mins
		}
	}

	/*
	 * Returns 0 if trusted, 3 if not trusted and 1 if the check failed.
	 */
	public int verifyCertificate(Certificate cert) {

		try {
			if (!certVerifier.isTrusted((X509Certificate) cert))
				return 3;
		} catch (KLMException e) {
			return 1;
		}

		return 0;
	}
	
	/* (non-Javadoc)
	 * @see ClientConfig#verifyCertificateChain(java.security.cert.Certificate[])
	 */
	@Override
	public int verifyCertificateChain(Certificate[] certChain) {

		try {
			if (!certVerifier.isTrustedChain((X509Certificate[]) certChain))
				return 3;
		} catch (KLMException e) {
			return 1;
		}

		return 0;
	}

	/**
	 * Loads the certificates stored under the certificate alias set in the
	 * configuration. The key list is not used.
	 * 
	 * @param keyList
	 *            , A list of the fingerprints of the public keys supported by
	 *            this client.
	 * @return Returns the certificates for the configured alias.
	 */
	@Override
	public Certificate[] loadCertificates(byte[][] keyList) throws Exception {
		certAlias = (String) config.get(certAliasProp);
		if (certAlias == null)
			throw new KLMException(messages[10]);

		return cryptoOps.getCertificatesByAlias(certAlias);
	}

	/**
	 * Returns the result of hmacAll over the entries held by the certificate
	 * verifier.
	 */
	@Override
	public ArrayList listKeys() throws Exception {
		byte[][] keyList = certVerifier.getEncodedCertificates();
		return cryptoOps.hmacAll(keyList);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#encrypt(java.lang.String, byte[], byte[], byte[], byte[])
	 */
	@Override
	public byte[] encrypt(String alias, byte[] plaintext, byte[] aad,
			byte[] random, byte[] authenticatedData) throws Exception {

		debug.entry(messages[2], logTag, messages[1]);

		String prefixAlias = alias;
		if (alias.indexOf("") != -1) {
			prefixAlias = alias.substring(0, alias.indexOf(""));
		}
		debug.trace(messages[2], logTag, messages[1], messages[0] + alias
				+ messages[3] + prefixAlias);

		return cryptoOps.encrypt(alias, plaintext, prefixAlias, aad, random,authenticatedData);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#decrypt(java.lang.String, byte[], byte[], byte[], byte[])
	 */
	@Override
	public byte[] decrypt(String alias, byte[] ciphertext, byte[] aad,
			byte[] random, byte[] authenticatedData) throws Exception {
		debug.entry(messages[2], logTag, messages[8]);

		String prefixAlias = alias;
		if (alias.indexOf("") != -1) {
			prefixAlias = alias.substring(0, alias.indexOf(""));
		}
		debug.trace(messages[2], logTag, messages[8], messages[0] + alias
				+ messages[3] + prefixAlias);

		return cryptoOps.decrypt(alias, ciphertext, prefixAlias, aad, random,authenticatedData);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#encryptSegment(java.lang.String, byte[], byte[], int, int)
	 */
	@Override
	public byte[] encryptSegment(String alias, byte[] plaintext, byte[] aad,
			int start, int length) throws Exception {
		return cryptoOps.hmac(alias, plaintext, aad, start, length);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#wrapKeyForCertificate(java.lang.String, byte[], java.security.cert.Certificate)
	 */
	@Override
	public byte[] wrapKeyForCertificate(String alias, byte[] uid,
			Certificate cert) throws Exception {

		if (certAlias == null)
			throw new Exception(messages[7]);
		debug.trace(messages[2], logTag, messages[6],
				messages[0] + alias);
		return cryptoOps.sign(certAlias, alias, uid, cert,
				context.getPassword());
	}

	@Override
	public boolean verifySignature(String algo, byte[] encodedParams,
			byte[] data, PublicKey key) throws Exception {
		return cryptoOps.verifySignature(key, algo, data, encodedParams);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#createSecretKey(byte[], java.lang.String)
	 */
	@Override
	public SecretKey createSecretKey(byte[] keyMaterial, String algorithm)
			throws Exception {
		debug.entry(messages[2], logTag, messages[9] + algorithm);
		return new SecretKeySpec(keyMaterial, algorithm);
	}

	/* (non-Javadoc)
	 * @see ClientConfig#checkIssuer(byte, byte[], java.security.cert.Certificate)
	 */
	@Override
	public boolean checkIssuer(byte identifierType, byte[] encodedIssuerName,
			Certificate signingCert) throws Exception {

		debug.entry(messages[2], logTag, messages[5]);
		if (identifierType == 9) {

			X509Certificate cert = (X509Certificate) signingCert;
			X500Principal subjectDN = cert.getIssuerX500Principal();
			X500Principal otherDN = null;

			try {
				otherDN = new X500Principal(encodedIssuerName);
			} catch (IllegalArgumentException iae) {
				debug.trace(messages[2], logTag, messages[5], iae);
				throw new EkmException(messages[4], (byte) 116, 99);
			}

			if (subjectDN.equals(otherDN)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	// Single-character values get their first character masked first.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x7f;
		return chars;
	}

	// XORs the characters with a repeating five-value key.
	private static String decode(char[] chars) {
		int length = chars.length;
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 115;
				break;
			default:
				key = 127;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars).intern();
	}

}
