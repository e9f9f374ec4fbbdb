/*
 * Wraps JCA/JCE operations behind a provider picked once per instance: each constructor reads a
 * provider-type setting, from the global Config or from a Properties object, and stores in
 * providerName either the configured FIPS provider or the configured default provider. Hashing,
 * secret-key generation, key wrapping and unwrapping, key-pair checks and key-pair generation then
 * ask that provider for their engines. Some parameter specs are built by reflection, and
 * secret-key generation may consult a flag re-read from the configuration file through
 * checkCCAFlag. Most literal text, including log text, config keys and algorithm names, comes from
 * the static strings table filled at class load, so its indices must stay aligned with their uses.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Crypto {
	/**
	 * Set by every constructor; the cipher and signature methods fall back to plain JCA lookup
	 * when it is null, while hashing and key generation pass it straight to getInstance.
	 */
	private String providerName = null;
	private KMSDebug debug = KMSDebug.getInstance();
	private String className = Crypto.class.getName();

	/**
	 * Digest used by calculateHashValue(Key); the first constructor may replace it from config and
	 * the second sets its own default.
	 */
	private String hashAlgorithm = Crypto.strings[67];

	/**
	 * Reads the provider type and hash algorithm from the shared Config; a KLMException there is
	 * only traced, leaving providerType null and the default hash, so the non-FIPS provider is
	 * chosen.
	 */
	public Crypto() throws KLMException {
		debug.entry(strings[18], className, strings[27]);
		Config config = Config.getInstance();
		String providerType = null;

		try {
			providerType = (String) config.get(strings[19]);
			debug.trace(strings[18], className, strings[24], strings[3] + providerType);
			hashAlgorithm = (String) config.get(strings[45]);
			// A missing or empty configured value falls back to the same default entry the field
			// starts with.
			if ((hashAlgorithm == null) || (hashAlgorithm.isEmpty())) {
				hashAlgorithm = strings[67];
			}
		} catch (KLMException exp) {
			debug.trace(strings[18], className, strings[27], exp);
		}

		// The match ignores case; the FIPS provider is only looked up, while the default provider
		// is explicitly registered through addProvider.
		if ((providerType != null) && (providerType.compareToIgnoreCase(strings[10]) == 0)) {
			debug.trace(strings[18], className, strings[27], strings[49] + providerName);
			this.providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
		} else {
			this.providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);
			debug.trace(strings[18], className, strings[27], strings[49] + providerName);
		}
		debug.exit(strings[18], className, strings[27]);
	}

	/**
	 * Selects the provider from a Properties object instead of the global Config, using a
	 * different property key and comparison value than the other constructors, and always hashes
	 * with the strings[16] algorithm.
	 */
	public Crypto(String keyStoreKey, Properties cfgProperties) throws KLMException {
		hashAlgorithm = strings[16];
		debug.entry(strings[20], className, strings[11]);
		Config.getInstance();
		String type = null;

		try {
			type = cfgProperties.getProperty(strings[58]);
		} catch (Exception exp) {
			debug.trace(strings[18], className, strings[21], exp);
		}

		// Any exception while reading the property leaves type null, which selects the default
		// provider.
		if ((type != null) && (type.compareToIgnoreCase(strings[54]) == 0)) {
			this.providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
			debug.trace(strings[18], className, strings[8], strings[23] + providerName);
		} else {
			this.providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);
			debug.trace(strings[18], className, strings[24], strings[49] + providerName);
		}

		debug.exit(strings[18], className, strings[24]);
	}

	/**
	 * Same selection rule as the no-argument constructor, but the provider type comes from
	 * cfgProperties; hashAlgorithm keeps its field default.
	 */
	public Crypto(KLMKeyStore keystore, Properties cfgProperties) throws KLMException {
		debug.entry(strings[18], className, strings[55]);
		String providerType = null;
		try {
			providerType = cfgProperties.getProperty(strings[19]);
			debug.trace(strings[18], className, strings[55], strings[61] + providerType);
		} catch (Exception exp) {
			debug.trace(strings[18], className, strings[55], exp);
		}

		if ((providerType != null) && (providerType.compareToIgnoreCase(strings[10]) == 0)) {
			this.providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
			debug.trace(strings[18], className, strings[55], strings[49] + providerName);
		} else {
			this.providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);
			debug.trace(strings[18], className, strings[55], strings[49] + providerName);
		}
		debug.exit(strings[18], className, strings[55]);
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Digests the key's encoded form with the instance hash algorithm and provider; any failure,
	 * such as an unknown algorithm or provider or a key with no encoding, is traced and turns into
	 * a null result rather than an exception.
	 */
	public byte[] calculateHashValue(Key key) {

		debug.entry(strings[18], className, strings[48]);

		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(hashAlgorithm, providerName);
			byte[] content = key.getEncoded();

			debug.exit(strings[18], className, strings[48]);

			return md.digest(content);

		} catch (Exception e) {
			debug.trace(strings[18], className, strings[48], e);
			debug.exit(strings[18], className, strings[48]);

			return null;
		}
	}

	/**
	 * A keysize of -1 means the size is chosen from the algorithm name: strings[1] gets 56 bits
	 * and strings[7] gets 168 bits; any other name with -1 is rejected. All keys come from one
	 * initialized generator, and every failure is wrapped in a KLMException.
	 */
	public SecretKey[] generateSecretKeys(String algorithm, int keysize, int count) throws KLMException {
		debug.trace(strings[18], className, strings[30],
				strings[41] + algorithm + strings[4] + keysize + strings[25] + count);

		// Allocated before the try, so a negative count escapes as an unchecked exception instead
		// of a KLMException; a count of zero yields an empty array after the generator is still
		// initialized.
		SecretKey[] skeys = new SecretKey[count];
		KeyGenerator kg = null;

		try {
			kg = KeyGenerator.getInstance(algorithm, providerName);

			// checkCCAFlag runs only when the provider name matches, because && short-circuits, so
			// the configuration file is read only in that case.
			if (keysize != -1) {
				if ((providerName.compareToIgnoreCase(strings[17]) == 0) && (checkCCAFlag())) {
					debug.trace(strings[18], className, strings[64], strings[5]);

					Class cls = Class.forName(strings[66]);
					// The spec class is loaded by name and built through its (int, byte)
					// constructor, so it is needed only when this branch runs.
					AlgorithmParameterSpec spec = (AlgorithmParameterSpec) cls.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE })
							.newInstance(new Object[] { Integer.valueOf(keysize), Byte.valueOf((byte) 0) });
					kg.init(spec, null);
				} else {
					kg.init(keysize);
				}
			} else if (Crypto.strings[1].equalsIgnoreCase(algorithm)) {
				if ((providerName.compareToIgnoreCase(Crypto.strings[65]) == 0) && (checkCCAFlag())) {
					debug.trace(strings[18], className, strings[38], strings[46]);

					Class cls = Class.forName(strings[35]);
					AlgorithmParameterSpec spec = (AlgorithmParameterSpec) cls
							.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE })
							.newInstance(new Object[] { Integer.valueOf(56), Byte.valueOf((byte) 0) });

					kg.init(spec, null);
				} else {
					kg.init(56);
				}
			} else if (Crypto.strings[7].equalsIgnoreCase(algorithm)) {
				if ((providerName.compareToIgnoreCase(Crypto.strings[65]) == 0) && (checkCCAFlag())) {
					debug.trace(strings[18], className, strings[38], strings[69]);

					Class cls = Class.forName(strings[35]);
					AlgorithmParameterSpec spec = (AlgorithmParameterSpec) cls
							.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE })
							.newInstance(new Object[] { Integer.valueOf(168), Byte.valueOf((byte) 0) });

					kg.init(spec, null);
				} else {
					kg.init(168);
				}
			} else {
				// Reached for an unrecognized algorithm with keysize -1; the catch below wraps it
				// like any other failure.
				throw new Exception(Crypto.strings[57]);
			}

			for (int i = 0; i < count; i++) {
				skeys[i] = kg.generateKey();
			}

			return skeys;

		} catch (Exception ex) {
			debug.trace(strings[18], className, strings[43], ex);
			throw new KLMException(strings[59], ex);
		}
	}

	/**
	 * Wraps skey with the public key, using a cipher named by the key's own algorithm, e.g. an
	 * "RSA" key gives Cipher.getInstance("RSA"), so the provider's default mode and padding apply.
	 */
	public byte[] encryptKey(PublicKey publicKey, SecretKey skey) throws KLMException {
		debug.entry(strings[18], className, strings[42]);

		byte[] encrypted = { 0 };

		String algorithm = publicKey.getAlgorithm();

		Cipher cipher = null;

		try {
			if (providerName == null) {
				cipher = Cipher.getInstance(algorithm);
			} else {
				cipher = Cipher.getInstance(algorithm, providerName);
			}

			// 3 is Cipher.WRAP_MODE.
			cipher.init(3, publicKey);

			encrypted = cipher.wrap(skey);
		} catch (Exception e) {
			debug.trace(strings[18], className, strings[29], e);
			throw new KLMException(strings[68]);
		}

		debug.exit(strings[18], className, strings[29]);

		return encrypted;
	}

	/**
	 * Proves the two keys belong together by signing fixed bytes from strings[53] with the private
	 * key and checking that signature with the public key; a failed check returns false, while an
	 * engine or key error throws.
	 */
	public boolean verifyKeyPair(PrivateKey privateKey, PublicKey publicKey) throws KLMException {
		debug.entry(strings[18], className, strings[37]);

		Signature signaturePriKey = null;
		Signature signaturePubKey = null;
		boolean result = false;

		byte[] randomData = strings[53].getBytes();

		try {
			// An "EC" key selects SHA256withECDSA; any other algorithm is appended as is, e.g.
			// "RSA" gives SHA256withRSA and "DSA" gives SHA256withDSA.
			String sigAlgorithm = publicKey.getAlgorithm().equalsIgnoreCase("EC") ? "SHA256withECDSA" : "SHA256with" + publicKey.getAlgorithm();
			if (providerName == null) {
				signaturePriKey = Signature.getInstance(sigAlgorithm);
			} else {
				signaturePriKey = Signature.getInstance(sigAlgorithm, providerName);
			}

			signaturePriKey.initSign(privateKey);
			signaturePriKey.update(randomData);
			byte[] signature = signaturePriKey.sign();

			// Reuses the same engine; initVerify resets it from signing to verifying, which is why
			// the data must be fed again.
			signaturePubKey = signaturePriKey;

			signaturePubKey.initVerify(publicKey);
			signaturePubKey.update(randomData);

			if (signaturePubKey.verify(signature)) {
				debug.trace(strings[18], className, strings[62], strings[33]);
				result = true;
			}
		} catch (Exception e) {
			debug.trace(strings[18], className, strings[14], e);
			throw new KLMException(strings[31]);
		}

		debug.exit(strings[18], className, strings[14]);
		return result;
	}

	/**
	 * Reverses encryptKey: the cipher is named by the private key's algorithm, and the algorithm
	 * argument names the secret key to rebuild.
	 */
	public SecretKey decryptSecretKey(byte[] wrappedKey, String algorithm, PrivateKey privateKey) throws KLMException {
		debug.entry(strings[18], className, strings[34]);

		Cipher cipher = null;
		SecretKey skey = null;

		String keyAlgorithm = privateKey.getAlgorithm();
		try {
			if (providerName == null) {
				cipher = Cipher.getInstance(keyAlgorithm);
			} else {
				cipher = Cipher.getInstance(keyAlgorithm, providerName);
			}

			// 4 is Cipher.UNWRAP_MODE.
			cipher.init(4, privateKey);

			// 3 is Cipher.SECRET_KEY, so the unwrapped key is a SecretKey and the cast holds.
			skey = (SecretKey) cipher.unwrap(wrappedKey, algorithm, 3);
		} catch (Exception e) {
			debug.trace(strings[18], className, strings[52], e);
			throw new KLMException(strings[13]);
		}
		debug.exit(strings[18], className, strings[52]);

		return skey;
	}

	/**
	 * Asks the provider named by strings[65] for a strings[44] key-pair generator and initializes
	 * it with a reflectively built spec whose (int, byte, byte) constructor receives the modulus
	 * and two fixed byte flags; any failure becomes a KLMException carrying the cause.
	 */
	protected KeyPair generateIBMJCECCAKeyPair(int modulus) throws KLMException {
		String em = strings[9] + modulus + "";

		try {
			debug.entry(strings[18], className, em);

			debug.trace(strings[18], className, strings[6], strings[50]);

			KeyPairGenerator generator = KeyPairGenerator.getInstance(strings[44], strings[65]);
			debug.trace(strings[18], className, strings[28], strings[51]);

			AlgorithmParameterSpec spec = null;
			Class cls = Class.forName(strings[32]);

			spec = (AlgorithmParameterSpec) cls.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE, Byte.TYPE })
					.newInstance(new Object[] { Integer.valueOf(modulus), Byte.valueOf((byte) 0), Byte.valueOf((byte) 4) });

			generator.initialize(spec);
			KeyPair keyPair = generator.generateKeyPair();

			debug.exit(strings[18], className, strings[28], keyPair);

			return keyPair;

		} catch (Exception exception) {
			throw new KLMException(Crypto.strings[63], exception);
		}
	}

	/**
	 * Registers the default key-pair provider first, because the generator below is requested from
	 * it by name.
	 */
	protected KeyPair generateIBMJCEECDSAKeyPair(int modulus) throws KLMException {
		String em = strings[26];
		try {
			debug.entry(strings[18], className, em + modulus);

			TKLMUtil.addProvider(TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);

			KeyPairGenerator generator = KeyPairGenerator.getInstance(strings[40],
					TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);
			debug.trace(strings[18], className, em, strings[39]);

			// The modulus argument is used as the generator's key size in bits, e.g. 256.
			generator.initialize(modulus);

			KeyPair keyPair = generator.generateKeyPair();

			debug.exit(strings[18], className, em, keyPair);

			return keyPair;
		} catch (Exception exception) {
			throw new KLMException(Crypto.strings[56], exception);
		}
	}

	/**
	 * Re-reads the configuration file on every call through a Config instance named by
	 * strings[12]; it is true only when the strings[2] entry, converted with toString, equals
	 * strings[60] ignoring case, and a missing entry gives false.
	 */
	protected boolean checkCCAFlag() throws KLMException {
		debug.entry(strings[18], className, strings[0]);

		String configName = null;
		try {
			configName = TKLMUtil.getConfigLocation();
		} catch (Exception ex) {
			// A failure to resolve the location keeps its message and cause inside a KLMException.
			throw new KLMException(ex.getMessage(), ex);
		}
		configName = configName + TKLMUtil.CONFIG_FILE;

		Config config = Config.getInstance(Crypto.strings[12]);

		debug.trace(strings[18], className, strings[47], strings[15] + configName);
		// Called before the lookup so the value reflects the file's current content.
		config.init(configName);

		Object value = config.get(Crypto.strings[2]);
		if (value == null) {
			debug.exit(Crypto.strings[18], className, Crypto.strings[47], Boolean.valueOf(false));

			return false;
		}

		String stringValue = value.toString();

		if (stringValue.equalsIgnoreCase(Crypto.strings[60])) {
			debug.exit(Crypto.strings[18], className, Crypto.strings[47], Boolean.valueOf(true));

			return true;
		}

		debug.exit(Crypto.strings[18], className, Crypto.strings[47], Boolean.valueOf(false));

		return false;
	}

	/**
	 * Like the key overload, but digests raw bytes with a caller-chosen algorithm on the instance
	 * provider; the field of the same name is shadowed and unused here, and failures return null.
	 */
	public byte[] calculateHashValue(byte[] value, String hashAlgorithm) {

		debug.entry(strings[18], className, strings[22]);

		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(hashAlgorithm, providerName);
			debug.exit(strings[18], className, strings[36]);
			return md.digest(value);

		} catch (Exception e) {
			debug.trace(strings[18], className, strings[48], e);
			debug.exit(strings[18], className, strings[48]);

			return null;
		}
	}

	/**
	 * Reports a key's size in bits, e.g. 2048 for an RSA key with a 2048-bit modulus or 256 for an
	 * EC key over a 256-bit field; keys of any other type, including secret keys, give 0.
	 */
	public static int keySize(Key key) {
		int size = 0;

		if ((key instanceof RSAKey)) {
			size = ((RSAKey) key).getModulus().bitLength();
		} else if ((key instanceof DSAPublicKey)) {
			size = ((DSAPublicKey) key).getY().bitLength();
		} else if ((key instanceof DSAKey)) {
			size = ((DSAKey) key).getParams().getP().bitLength();
		} else if ((key instanceof ECPublicKey)) {
			size = ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		}

		return size;
	}

	/**
	 * Seventy entries filled in order when the class loads; every strings[n] use depends on this
	 * order.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table: length-prefixed segments, each XOR-masked
		// with a per-chunk key and a 7-entry position mask.
		String[] decoded = new String[70];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\f';
		int position = -1;
		int key = 64;
		boolean lastChunk = false;
		while (true) {
			// Skips the length character that precedes each segment; the first segment of each
			// chunk has its length seeded instead.
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 16;
					break;
				}
				// Each character is XORed with the chunk key combined with one of seven position
				// masks, so the mask pattern repeats every seven characters within a segment.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			// The character just past a segment gives the next segment's length.
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastChunk) {
				break;
			}
			// At the end of the first chunk the state resets for the second chunk with its own
			// seed length and key; the end of the second chunk stops the loop.
			data = "";
			dataLength = "".length();
			segmentLength = '\n';
			position = -1;
			key = 41;
			lastChunk = true;
		}
		strings = decoded;
	}

}
