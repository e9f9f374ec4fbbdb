/*
 * Wraps Java cryptography calls for digests, secret-key generation, key wrapping and unwrapping,
 * and key-pair checks behind a provider name chosen when an instance is built. Each constructor
 * reads a provider setting, from the global Config or from a Properties object, and compares it
 * with a table entry. On a match it registers an IBMJCEFIPS provider if needed and stores one
 * name; otherwise it stores another. Most later methods pass that stored providerName to
 * getInstance, while algorithm names, config keys and log text are read by index from a string
 * table built once at class load.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Crypto {

	/**
	 * Used by the hashing, key-generation, wrapping and signing methods; every constructor assigns
	 * it on both of its branches.
	 */
	private String providerName = null;
	private KMSDebug debug = KMSDebug.getInstance();
	private String className = Crypto.class.getName();
	/**
	 * Only the no-argument constructor assigns this, so with the other constructors it stays null.
	 */
	private String hashAlgorithm = null;

	/**
	 * Cycled by character position (j % 7) and combined with each call's key, so positions 0 to 6
	 * use entries 0 to 6 and position 7 wraps back to entry 0.
	 */
	private static final int[] KEY_MASK = { 37, 34, 100, 108, 61, 109, 77 };
	/**
	 * Has 73 slots, filled once in the static block; most names and messages below are looked up
	 * here by index.
	 */
	private static final String[] STRINGS;

	// Builds the string table from its packed, XOR-masked form.
	static {
		String[] table = new String[73];
		// The first call fills the table from slot 0 and returns the next free slot, so the second
		// sequence is stored directly after it.
		int count = unpackStrings("", 18, 11, table, 0);
		unpackStrings("", 4, 28, table, count);
		STRINGS = table;
	}

	// Each packed entry is a length char followed by that many masked chars.
	private static int unpackStrings(String packed, int firstLength, int key, String[] table, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Unmasking is a plain XOR, so applying the same key and mask again would restore the
			// packed characters.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ KEY_MASK[j % 7]));
			}
			// Interning makes identical entries share one String instance.
			table[count++] = new String(chars).intern();
			pos += length;
			// The returned count is the index just past the last filled slot, which lets a later
			// call append.
			if (pos >= packed.length()) {
				return count;
			}
			// Entries after the first take their length from a prefix character, so one entry can
			// hold at most 65535 characters; the first entry's length comes from firstLength
			// instead.
			length = packed.charAt(pos);
			pos++;
		}
	}

	public Crypto() throws KLMException {

		String methodName = STRINGS[18];
		debug.entry(STRINGS[27], className, methodName);

		Config config = Config.getInstance();
		String provider = null;

		// If either lookup throws, the exception is only traced: provider stays null, which
		// selects the else branch, and hashAlgorithm stays null because the default below is
		// skipped.
		try {
			provider = (String) config.get(STRINGS[28]);
			debug.trace(STRINGS[27], className, STRINGS[45], STRINGS[21] + provider);

			hashAlgorithm = (String) config.get(STRINGS[41]);
			// A missing or empty configured hash algorithm falls back to a fixed table entry.
			if (hashAlgorithm == null || hashAlgorithm.isEmpty()) {
				hashAlgorithm = STRINGS[20];
			}
		} catch (KLMException klme) {
			debug.trace(STRINGS[27], className, methodName, klme);
		}

		// The comparison ignores case, and a null provider takes the else branch.
		if (provider != null && provider.compareToIgnoreCase(STRINGS[65]) == 0) {

			providerName = STRINGS[48];
			debug.trace(STRINGS[27], className, methodName, STRINGS[44] + providerName);

			// The provider is added only when the name is not yet registered, so building many
			// instances does not install it repeatedly.
			if (Security.getProvider(providerName) == null) {
				Security.addProvider(new IBMJCEFIPS());
			}

		} else {
			providerName = STRINGS[37];
			debug.trace(STRINGS[27], className, methodName, STRINGS[44] + providerName);
		}
		debug.exit(STRINGS[27], className, methodName);
	}

	public Crypto(String alias, Properties props) throws KLMException {
		String methodName = STRINGS[5];

		debug.entry(STRINGS[27], className, methodName);

		Config config = Config.getInstance();
		String defaultProvider = null;
		try {
			// If props is null, the resulting exception is caught and only traced, and the
			// fallback provider is chosen.
			defaultProvider = props.getProperty(STRINGS[71]);
		} catch (Exception e) {
			debug.trace(STRINGS[27], className, STRINGS[32], e);
		}

		// This constructor compares against, and assigns, different table slots than the other two
		// constructors.
		if (defaultProvider != null && defaultProvider.compareToIgnoreCase(STRINGS[14]) == 0) {

			providerName = STRINGS[70];
			if (Security.getProvider(providerName) == null) {
				Security.addProvider(new IBMJCEFIPS());
			}

		} else {
			providerName = STRINGS[42];
			debug.trace(STRINGS[27], className, STRINGS[45], STRINGS[44] + providerName);
			debug.exit(STRINGS[27], className, STRINGS[45]);
			// The early return means the fallback path logs its exit once and skips the trace
			// below.
			return;
		}
		debug.trace(STRINGS[27], className, STRINGS[31], STRINGS[30] + providerName);
		debug.exit(STRINGS[27], className, STRINGS[45]);
	}

	public Crypto(KLMKeyStore keyStore, Properties props) throws KLMException {

		String methodName = STRINGS[64];

		debug.entry(STRINGS[27], className, methodName);
		String defaultProvider = null;
		try {
			// Uses the same setting key, match entry and provider names as the no-argument
			// constructor, but reads them from props instead of Config.
			defaultProvider = props.getProperty(STRINGS[28]);
			debug.trace(STRINGS[27], className, methodName, STRINGS[9] + defaultProvider);
		} catch (Exception e) {
			debug.trace(STRINGS[27], className, methodName, e);
		}
		if (defaultProvider != null && defaultProvider.compareToIgnoreCase(STRINGS[65]) == 0) {
			providerName = STRINGS[48];
			if (Security.getProvider(providerName) == null) {
				Security.addProvider(new IBMJCEFIPS());
			}
		} else {
			providerName = STRINGS[37];
			debug.trace(STRINGS[27], className, methodName, STRINGS[44] + providerName);
			debug.exit(STRINGS[27], className, methodName);
			return;
		}
		debug.trace(STRINGS[27], className, methodName, STRINGS[44] + providerName);
		debug.exit(STRINGS[27], className, methodName);
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Digests the key's encoded bytes with the configured hashAlgorithm; any exception, such as a
	 * null key or unknown algorithm, is traced and null is returned, so callers must check for
	 * null.
	 */
	public byte[] calculateHashValue(Key key) {
		String methodName = STRINGS[55];
		debug.entry(STRINGS[27], className, STRINGS[16]);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hashAlgorithm, providerName);

			byte[] encodedKey = null;

			encodedKey = key.getEncoded();
			debug.exit(STRINGS[27], className, methodName);
			return md.digest(encodedKey);
		} catch (Exception exp) {
			debug.trace(STRINGS[27], className, methodName, exp);
			debug.exit(STRINGS[27], className, methodName);
			return null;
		}
	}

	/**
	 * Initializes one KeyGenerator and draws numberKeys keys from it; keysize -1 means that a size
	 * is chosen from the algorithm name.
	 */
	public SecretKey[] generateSecretKeys(String str_algorithm, int keysize, int numberKeys) throws KLMException {

		debug.trace(STRINGS[27], className, STRINGS[0], STRINGS[36] + str_algorithm + STRINGS[29] + keysize + STRINGS[40] + numberKeys);

		// The array is allocated outside the try, so a negative numberKeys throws
		// NegativeArraySizeException unwrapped; zero yields an empty array.
		SecretKey[] secretKeys = new SecretKey[numberKeys];
		KeyGenerator keyGen = null;
		Class theClass = null;
		Constructor theConstructor = null;
		Object[] arguments = null;
		Object obj = null;

		try {
			keyGen = KeyGenerator.getInstance(str_algorithm, providerName);

			if (keysize != -1) {
				// Because && short-circuits, the config file is read by checkCCAFlag only when the
				// provider name matches; then a spec class is loaded by name and built through its
				// (int, byte) constructor with the size and 0.
				if (providerName.compareToIgnoreCase(STRINGS[33]) == 0 && checkCCAFlag()) {
					debug.trace(STRINGS[27], className, STRINGS[60], STRINGS[50]);
					theClass = Class.forName(STRINGS[62]);
					arguments = new Object[2];
					arguments[0] = new Integer(keysize);
					arguments[1] = new Byte((byte) 0);
					theConstructor = theClass.getConstructor(Integer.TYPE, byte.class);
					obj = theConstructor.newInstance(arguments);

					// A null SecureRandom is passed alongside the reflective spec.
					keyGen.init((AlgorithmParameterSpec) obj, null);
				} else {
					keyGen.init(keysize);
				}

			} else {
				// For example, keysize -1 with an algorithm matching slot 26 initializes the
				// generator with 168, and one matching slot 25 with 56.
				if (STRINGS[26].equalsIgnoreCase(str_algorithm)) {

					if (providerName.compareToIgnoreCase(STRINGS[33]) == 0 && checkCCAFlag()) {
						debug.trace(STRINGS[27], className, STRINGS[61], STRINGS[24]);
						theClass = Class.forName(STRINGS[51]);
						arguments = new Object[2];
						arguments[0] = new Integer(168);
						arguments[1] = new Byte((byte) 0);
						theConstructor = theClass.getConstructor(Integer.TYPE, byte.class);
						obj = theConstructor.newInstance(arguments);

						keyGen.init((AlgorithmParameterSpec) obj, null);
					} else {
						keyGen.init(168);
					}
				} else if (STRINGS[25].equalsIgnoreCase(str_algorithm)) {

					if (providerName.compareToIgnoreCase(STRINGS[33]) == 0 && checkCCAFlag()) {
						debug.trace(STRINGS[27], className, STRINGS[61], STRINGS[7]);
						theClass = Class.forName(STRINGS[51]);
						arguments = new Object[2];
						arguments[0] = new Integer(56);
						arguments[1] = new Byte((byte) 0);
						theConstructor = theClass.getConstructor(Integer.TYPE, byte.class);
						obj = theConstructor.newInstance(arguments);

						keyGen.init((AlgorithmParameterSpec) obj, null);
					} else {
						keyGen.init(56);
					}
				} else {
					// Any other algorithm with keysize -1 fails here, and the catch below wraps
					// the failure.
					throw new Exception(STRINGS[22]);
				}
			}

			for (int counter = 0; counter < numberKeys; ++counter) {
				secretKeys[counter] = keyGen.generateKey();
			}

			return secretKeys;
		} catch (Exception e) {
			// Every failure, including those raised by reflection or checkCCAFlag, is rethrown as
			// KLMException with its cause.
			debug.trace(STRINGS[27], className, STRINGS[66], e);
			throw new KLMException(STRINGS[68], e);
		}
	}

	/**
	 * Wraps secretKey under pubKey; the transformation is just the key's algorithm name, so the
	 * provider's default mode and padding apply.
	 */
	public byte[] encryptKey(PublicKey pubKey, SecretKey secretKey) throws KLMException {
		String methodName = STRINGS[58];
		debug.entry(STRINGS[27], className, STRINGS[10]);
		// This placeholder is replaced on success, and failure throws, so it is never returned.
		byte[] encryptedKey = { 0 };
		String transformation = pubKey.getAlgorithm();
		Cipher cipher = null;

		try {
			if (providerName == null) {
				cipher = Cipher.getInstance(transformation);
			} else {
				cipher = Cipher.getInstance(transformation, providerName);
			}
			cipher.init(Cipher.WRAP_MODE, pubKey);
			encryptedKey = cipher.wrap(secretKey);

		} catch (Exception exp) {
			debug.trace(STRINGS[27], className, methodName, exp);
			// The original exception is only traced, not attached as the cause.
			throw new KLMException(STRINGS[57]);
		}
		debug.exit(STRINGS[27], className, methodName);
		return encryptedKey;
	}

	/**
	 * Signs a fixed text with privKey and verifies it with pubKey, returning true only when that
	 * signature checks out.
	 */
	public boolean verifyKeyPair(PrivateKey privKey, PublicKey pubKey) throws KLMException {
		String methodName = STRINGS[54];
		debug.entry(STRINGS[27], className, STRINGS[63]);
		String text = STRINGS[4];
		boolean keyPairVerified = false;
		byte[] inputBytes = text.getBytes();
		byte[] cipherText = null;
		Signature sig = null;
		try {

			// For example, an "RSA" key gives "SHA256withRSA", while "EC" is special-cased to
			// "SHA256withECDSA".
			String sigAlgorithm = pubKey.getAlgorithm().equalsIgnoreCase("EC") ? "SHA256withECDSA" : "SHA256with" + pubKey.getAlgorithm();
			if (providerName == null) {
				sig = Signature.getInstance(sigAlgorithm);
			} else {
				sig = Signature.getInstance(sigAlgorithm, providerName);
			}
			sig.initSign(privKey);
			sig.update(inputBytes);
			cipherText = sig.sign();
			sig.initVerify(pubKey);
			sig.update(inputBytes);
			// A false result leaves keyPairVerified false, whereas errors in signing or
			// initialization throw KLMException instead.
			boolean result = sig.verify(cipherText);
			if (result == true) {
				debug.trace(STRINGS[27], className, STRINGS[19], STRINGS[46]);
				keyPairVerified = true;
			}

		} catch (Exception exp) {
			debug.trace(STRINGS[27], className, methodName, exp);
			throw new KLMException(STRINGS[69]);
		}
		debug.exit(STRINGS[27], className, methodName);
		return keyPairVerified;
	}

	/**
	 * Reverses encryptKey by deriving the transformation the same way from the private key and
	 * unwrapping as a SECRET_KEY in secretKeyAlgo.
	 */
	public SecretKey decryptSecretKey(byte[] encKey, String secretKeyAlgo, PrivateKey privKey) throws KLMException {

		String methodName = STRINGS[13];
		debug.entry(STRINGS[27], className, STRINGS[56]);
		Cipher cipher = null;
		SecretKey key = null;
		String transformation = privKey.getAlgorithm();

		try {
			if (providerName == null) {
				cipher = Cipher.getInstance(transformation);
			} else {
				cipher = Cipher.getInstance(transformation, providerName);
			}

			cipher.init(Cipher.UNWRAP_MODE, privKey);
			key = (SecretKey) cipher.unwrap(encKey, secretKeyAlgo, Cipher.SECRET_KEY);
		} catch (Exception exp) {
			debug.trace(STRINGS[27], className, methodName, exp);
			throw new KLMException(STRINGS[23]);
		}
		debug.exit(STRINGS[27], className, methodName);
		return key;
	}

	protected KeyPair generateIBMJCECCAKeyPair(int keySize) throws KLMException {

		try {
			String methodName = STRINGS[12];
			String args = STRINGS[67] + keySize + "";
			debug.entry(STRINGS[72], className, args);

			KeyPair keys = null;
			KeyPairGenerator kpg = null;
			Class theClass = null;
			Constructor theConstructor = null;
			Object[] arguments = null;

			debug.trace(STRINGS[27], className, STRINGS[53], STRINGS[52]);
			// Both the algorithm and the provider here are fixed table entries, independent of
			// providerName.
			kpg = KeyPairGenerator.getInstance(STRINGS[1], STRINGS[49]);

			debug.trace(STRINGS[27], className, methodName, STRINGS[47]);

			theClass = Class.forName(STRINGS[34]);
			arguments = new Object[3];
			arguments[0] = Integer.valueOf(keySize);
			arguments[1] = new Byte((byte) 0);
			arguments[2] = new Byte((byte) 4);
			// The spec class is built through its (int, byte, byte) constructor with keySize, 0
			// and 4.
			theConstructor = theClass.getConstructor(Integer.TYPE, byte.class, byte.class);

			kpg.initialize((AlgorithmParameterSpec) theConstructor.newInstance(arguments));

			keys = kpg.generateKeyPair();
			debug.exit(STRINGS[27], className, methodName, keys);
			return keys;
		} catch (Exception e) {
			throw new KLMException(STRINGS[59], e);
		}
	}

	protected KeyPair generateIBMJCEECDSAKeyPair(int keySize) throws KLMException {

		String methodName = STRINGS[15];
		try {
			debug.entry(STRINGS[27], className, methodName + keySize);
			KeyPair keys = null;
			KeyPairGenerator kpg = null;

			// The provider is the same fixed name that the fallback constructor branches store,
			// whatever providerName holds.
			kpg = KeyPairGenerator.getInstance(STRINGS[17], STRINGS[37]);
			debug.trace(STRINGS[27], className, methodName, STRINGS[6]);

			// Only a size is given, so the provider chooses the parameters that fit it.
			kpg.initialize(keySize);
			keys = kpg.generateKeyPair();
			debug.exit(STRINGS[27], className, methodName, keys);
			return keys;
		} catch (Exception exp) {
			throw new KLMException(STRINGS[35], exp);
		}
	}

	protected boolean checkCCAFlag() throws KLMException {

		String methodName = STRINGS[2];
		debug.entry(STRINGS[27], className, STRINGS[43]);
		String fileName = null;
		try {
			// A failure while locating the config is rethrown with the same message and cause.
			fileName = TKLMUtil.getConfigLocation() + TKLMUtil.CONFIG_FILE;
		} catch (Exception exp) {
			throw new KLMException(exp.getMessage(), exp);
		}

		Config config = Config.getInstance(STRINGS[8]);
		debug.trace(STRINGS[27], className, methodName, STRINGS[39] + fileName);
		// The file is read again on every call, so changes to the flag take effect at the next key
		// generation.
		config.init(fileName);
		Object object = config.get(STRINGS[3]);

		// A missing entry counts as false; otherwise the flag is true only when it equals slot 38,
		// ignoring case.
		if (object == null) {
			debug.exit(STRINGS[27], className, methodName, false);
			return false;
		}
		String flag = object.toString();
		if (flag.equalsIgnoreCase(STRINGS[38])) {
			debug.exit(STRINGS[27], className, methodName, true);
			return true;
		} else {
			debug.exit(STRINGS[27], className, methodName, false);
			return false;
		}
	}

	/**
	 * The parameter shadows the field, so this overload uses the caller's algorithm, not the
	 * configured one; failures return null.
	 */
	public byte[] calculateHashValue(byte[] data, String hashAlgorithm) {
		String methodName = STRINGS[55];
		debug.entry(STRINGS[27], className, STRINGS[11]);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hashAlgorithm, providerName);

			debug.exit(STRINGS[27], className, methodName);
			return md.digest(data);
		} catch (Exception exp) {
			debug.trace(STRINGS[27], className, methodName, exp);
			debug.exit(STRINGS[27], className, methodName);
			return null;
		}
	}

	/**
	 * Returns the bit length of the RSA modulus, of the DSA public value y, or of the EC field,
	 * for example 2048 for a 2048-bit RSA modulus; any other key type gives 0.
	 */
	public static int keySize(Key key) {
		int ks = 0;
		if (key instanceof RSAKey)
			ks = ((RSAKey) key).getModulus().bitLength();
		else if (key instanceof java.security.interfaces.DSAKey)
			ks = ((java.security.interfaces.DSAPublicKey) key).getY().bitLength();
		else if (key instanceof ECPublicKey)
			ks = ((java.security.interfaces.ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		return ks;
	}

}
