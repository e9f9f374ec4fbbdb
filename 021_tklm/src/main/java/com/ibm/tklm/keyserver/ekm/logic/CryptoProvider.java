/*
 * Wraps JCE lookups for digests, key generation, key wrapping and unwrapping, key conversion,
 * signatures, MACs and symmetric encryption behind one provider choice made when the object is
 * built. The constructor reads two configuration entries: one picks the provider name and may
 * register IBMJCEFIPS, the other sets fipsMode, which key generation and unwrapping consult to add
 * reflectively built parameter specs for particular providers. Several operations have two paths
 * chosen by useProviderObject: one locks the shared Provider object while it builds and uses the
 * engine, the other looks the engine up by provider name. Caught failures are traced and rethrown,
 * as KLMException except where key generation throws NoSuchAlgorithmException. Trace text,
 * configuration keys and fixed algorithm and provider names come from a string table built by the
 * static initialiser.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoProvider {

	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Assigned once, from the decoded table, when the static initialiser finishes; every trace
	 * call passes it as the class argument.
	 */
	private static String className;
	/**
	 * Set in the constructor and handed to each getInstance(..., providerName) call on the by-name
	 * path.
	 */
	String providerName =null;
	Provider provider = null;
	/**
	 * When true, the two-path methods use the provider object instead of providerName and hold its
	 * lock, so only one of those calls at a time works through it.
	 */
	boolean useProviderObject = false;

	/**
	 * Comes from its own configuration entry, independent of the provider choice; read only on the
	 * by-name paths of generateSecretKey and unwrapKey.
	 */
	private boolean fipsMode = false;
	/**
	 * Starts false and is reported by isReady.
	 */
	private boolean ready = false;

	/**
	 * Every strings[n] index used below reads from this table, which holds 89 entries (indexes 0
	 * to 88).
	 */
	private static final String[] strings;

	// decodes the string table of this class
	static {
		String[] decoded = new String[89];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each chunk in the packed text is preceded by one char that gives its length; the first
		// length is set here before any prefix has been read.
		char chunkLength = '\r';
		int position = -1;
		decode: while (true) {
			// First pass uses key 105; the second pass switches to 38.
			int key = 105;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles through seven values by character position, and each char is
					// XORed with key ^ mask.
					switch (index % 7) {
						case 0:
							mask = 40;
							break;
						case 1:
							mask = 40;
							break;
						case 2:
							mask = 84;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 95;
							break;
						case 5:
							mask = 25;
							break;
						default:
							mask = 94;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				// Interning makes equal decoded strings share one instance.
				String value = new String(chars).intern();
				// Stage -1 is the first packed text and stage 0 the second. When the first runs
				// out of chunks, the cursor is reset to the second text with key 38, and when that
				// runs out the table is published.
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						// Publishing the array only after both passes means className and later
						// lookups read a complete table.
						strings = decoded;
						className = strings[51];
						break decode;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							continue decode;
						}
						packed = "";
						packedLength = packed.length();
						chunkLength = '\t';
						position = -1;
						break;
				}
				key = 38;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	/**
	 * Chooses the provider name and fipsMode from the manager's configuration; useProviderObject
	 * stays false here, so the by-name paths apply unless it is changed elsewhere.
	 */
	public CryptoProvider(EkmManager ksm) throws KLMException {
		debug.entry(strings[20], className, strings[48]);

		String is_fips_cfg = (String) ksm.getConfig().get(strings[85]);
		// A missing entry counts as false, and the comparison ignores case.
		boolean fips_cfg = ((is_fips_cfg != null) && (is_fips_cfg.compareToIgnoreCase(strings[52]) == 0));

		if (fips_cfg) {
			providerName = strings[35];

			//check if provider registered
			Provider p = Security.getProvider(providerName);

			// The provider is added only when lookup by name finds nothing, so repeated
			// construction does not try to install it again.
			if (p == null) {
				//try and add it.
				Security.addProvider(new IBMJCEFIPS());
			}
		} else {
			providerName = strings[75];
		}

		Config c = null;
		String fipsProp = null;
		c = ksm.getConfig();
		// This second entry drives fipsMode alone; when it is missing, a default from the table is
		// compared instead.
		fipsProp = (String)c.get(strings[33]);
		if (fipsProp == null) {
			fipsProp = strings[47];
		}
		if (fipsProp.compareToIgnoreCase(strings[30]) == 0) {
			debug.trace(strings[20], className, strings[54], strings[31]);
			fipsMode = true;
		} else {
			debug.trace(strings[20], className, strings[54], strings[68]);
			fipsMode = false;
		}

		debug.exit(strings[20], className, strings[54]);
	}

	/**
	 * Digests len bytes of key starting at offset. If the requested algorithm is not found in the
	 * chosen provider, the method falls back to the default provider lookup and throws only if
	 * that fails too.
	 */
	public byte[] computeDigest(String algorithm, byte[] key, int offset, int len) throws KLMException {
		byte[] digest = null;
		if (useProviderObject) {
			synchronized (provider) {
				MessageDigest digester;
				try {
					digester = MessageDigest.getInstance(algorithm, provider);
				} catch (NoSuchAlgorithmException nsae2) {
					try {
						digester = MessageDigest.getInstance(algorithm);
					} catch (NoSuchAlgorithmException nsae3) {
						debug.exit(strings[40], className, strings[23], strings[45] + nsae3);
						// The thrown KLMException wraps the first lookup failure, not the
						// fallback's.
						throw (new KLMException(nsae2));
					}
				}
				digester.update(key, offset, len);
				digest = digester.digest();
			}
		}//endof if useProvider
		else {
			MessageDigest digester = null;
			try {
				digester = MessageDigest.getInstance(algorithm, providerName);
			} catch (Exception nsae3) {
				debug.trace(strings[20], className, strings[83], strings[2] + nsae3);
				try {
					digester = MessageDigest.getInstance(algorithm);
				} catch (NoSuchAlgorithmException nsae3_1) {
					debug.exit(strings[20], className, strings[83], strings[29] + nsae3_1);
					//we would be better off not hiding the original exception.
					throw (new KLMException(nsae3));
				}
			}
			digester.update(key, offset, len);
			digest = digester.digest();
		}//endof else useprovider
		return digest; 
	}

	/**
	 * Generates a fresh secret key. The provider path forces a 256-bit size for one algorithm
	 * name. The by-name path may build a parameter spec by reflection when fipsMode is set for two
	 * provider names, else it forces 256 bits for one algorithm or keeps the generator's default.
	 */
	SecretKey generateSecretKey(String algName) throws KLMException, NoSuchAlgorithmException {
		SecretKey skey = null;
		final String algorithm = algName;
		if (useProviderObject) {
			synchronized (provider) {
				final Provider localProvider = provider;
				KeyGenerator keyGen = null;
				try {
					keyGen = KeyGenerator.getInstance(algorithm, localProvider);
				} catch (NoSuchAlgorithmException nsae) {
					debug.exit(strings[20], className, strings[58], strings[29] + nsae);
					// Rethrown with only the message, so the caller sees NoSuchAlgorithmException,
					// not KLMException.
					throw new NoSuchAlgorithmException(nsae.getMessage());
				}
				// report the error together with its stack trace
				catch (Error e) {
					// Errors from provider lookup are turned into a checked exception whose
					// message is the stack trace, one frame per line, followed by the error text.
					String exDetail = null;
					final StackTraceElement [] eArrayTemp = e.getStackTrace();
					for (int i=0; i<eArrayTemp.length; i++) {
						if (exDetail == null)
							exDetail = eArrayTemp[i].toString()+"\n";
						else
							exDetail += eArrayTemp[i].toString()+"\n";
					}
					debug.trace(strings[20], className, strings[66], strings[7]+exDetail);
					debug.exit(strings[20], className, strings[36], strings[29] + e);
					throw new NoSuchAlgorithmException(exDetail+"\n"+e.getMessage());
				}
				if (keyGen.getAlgorithm().equals(strings[12])) {
					keyGen.init(256);
				}
				skey = keyGen.generateKey();
			}
		} //endof if use provider
		else {
			AlgorithmParameterSpec algorithmSpec = null;
			KeyGenerator keyGen = null;
			try {
				keyGen = KeyGenerator.getInstance(algorithm, providerName);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[49], strings[29] + e);
				throw new NoSuchAlgorithmException(e.getMessage());
			}
			// report the error together with its stack trace
			catch (Error e) {
				String exDetail = null;
				final StackTraceElement [] eArrayTemp = e.getStackTrace();
				for (int i=0; i<eArrayTemp.length; i++) {
					if (exDetail == null)
						exDetail = eArrayTemp[i].toString()+"\n";
					else
						exDetail += eArrayTemp[i].toString()+"\n";
				}
				debug.trace(strings[20], className, strings[43], strings[7]+exDetail);
				debug.exit(strings[20], className, strings[61], strings[29] + e.getMessage());
				throw new NoSuchAlgorithmException(exDetail+"\n"+e.getMessage());
			}
			// Provider names are compared ignoring case; any other provider skips the
			// parameter-spec step.
			if (providerName.equalsIgnoreCase(strings[82]) || providerName.equalsIgnoreCase(strings[3])) {
				if (fipsMode) {
					if (keyGen.getAlgorithm().equals(strings[13])) {
						debug.trace(strings[20], className, strings[37], strings[15]+providerName);
						try {
							// Loading the spec class by name means it is resolved only at run
							// time; the int constructor receives 256 as the key size.
							Class<?> algorithmSpecClass = Class.forName(strings[74]);
							algorithmSpec = (AlgorithmParameterSpec) algorithmSpecClass.getConstructor(new Class[] { Integer.TYPE }).newInstance(new Object[] { new Integer(256) });
						} catch (Exception e) {
							debug.exit(strings[20], className, strings[67], strings[29] + e);
							throw new KLMException(e);
						}
					} else {
						debug.trace(strings[20], className, strings[80], strings[46]+providerName);
						try {
							Class<?> algorithmSpecClass = Class.forName(strings[74]);
							// Other algorithms get the spec's no-argument constructor.
							algorithmSpec = (AlgorithmParameterSpec) algorithmSpecClass.getConstructor(new Class[] {}).newInstance(new Object[] {});
						} catch (Exception e) {
							debug.exit(strings[20], className, strings[53], strings[29] + e);
							throw new KLMException(e);
						}
					}
				}
			}
			if (algorithmSpec != null) {
				try {
					// A null SecureRandom is passed with the spec.
					keyGen.init(algorithmSpec, null);
				} catch (InvalidAlgorithmParameterException iape) {
					debug.exit(strings[20], className, strings[42], strings[29] + iape);
					throw new KLMException(iape);
				}
			} else {
				if (keyGen.getAlgorithm().equals(strings[13])) {
					debug.trace(strings[20], className, strings[64], strings[9]+providerName);
					keyGen.init(256);
				} else {
					debug.trace(strings[20], className, strings[50], strings[4]+providerName);
				}
			}
			skey = keyGen.generateKey();
		}
		return skey;
	}

	/**
	 * Wraps one secret key under each public key and returns the results in the same order as
	 * wrappingKeys. One cipher is re-initialised for every wrapping key, and a failure on any key
	 * aborts the whole call with no partial result.
	 */
	public byte[][] wrapKey(PublicKey[] wrappingKeys, SecretKey key) throws KLMException {
		// An empty wrappingKeys array yields an empty result, although the cipher is still looked
		// up first.
		byte[][] wrappedKeys = new byte[wrappingKeys.length][];
		if (!useProviderObject) { //use default provider
			Cipher wrapCipher = null;
			try {
				wrapCipher = Cipher.getInstance(strings[14], providerName);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[70], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
			// report the error together with its stack trace
			catch (Error e) {
				String exDetail = null;
				final StackTraceElement [] eArrayTemp = e.getStackTrace();
				for (int i=0; i<eArrayTemp.length; i++) {
					if (exDetail == null)
						exDetail = eArrayTemp[i].toString()+"\n";
					else
						exDetail += eArrayTemp[i].toString()+"\n";
				}
				debug.trace(strings[20], className, strings[5], strings[7]+exDetail);
				debug.exit(strings[20], className, strings[55], strings[29] + e.getMessage());
				throw new KLMException(exDetail+"\n"+e.getMessage());
			}
			for (int i = 0; i < wrappingKeys.length; i++) {
				try {
					wrapCipher.init(Cipher.WRAP_MODE, wrappingKeys[i]);
					wrappedKeys[i] = wrapCipher.wrap(key);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[19], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
			}
		} // endof if use default provider
		else {
			synchronized (provider) {
				Cipher wrapCipher = null;
				try {
					wrapCipher = Cipher.getInstance(strings[14], provider);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[63], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
				// report the error together with its stack trace
				catch (Error e) {
					String exDetail = null;
					final StackTraceElement [] eArrayTemp = e.getStackTrace();
					for (int i=0; i<eArrayTemp.length; i++) {
						if (exDetail == null)
							exDetail = eArrayTemp[i].toString()+"\n";
						else
							exDetail += eArrayTemp[i].toString()+"\n";
					}
					debug.trace(strings[20], className, strings[25], strings[0]+exDetail);
					debug.exit(strings[20], className, strings[26], strings[29] + e.getMessage());
					throw new KLMException(exDetail+"\n"+e.getMessage());
				}
				for (int i = 0; i < wrappingKeys.length; i++) {
					try {
						wrapCipher.init(Cipher.WRAP_MODE, wrappingKeys[i]);
						wrappedKeys[i] = wrapCipher.wrap(key);
					} catch (Exception e) {
						debug.exit(strings[20], className, strings[62], strings[29] + e);
						throw new KLMException(e.getMessage());
					}
				}
			} //endof sync
		} //endof if use non_default provider
		return wrappedKeys;
	}

	/**
	 * Unwraps wrappedKey with privateKey into a SecretKey whose algorithm is algType. On the
	 * by-name path, two provider names in fipsMode get a reflectively built parameter spec when
	 * the cipher is initialised.
	 */
	public SecretKey unwrapKey(byte[] wrappedKey, PrivateKey privateKey, String algType) throws KLMException {
		SecretKey unwrappedKey = null;

		if (useProviderObject) {
			synchronized (provider) {
				Cipher cipher = null;
				try {
					cipher = Cipher.getInstance(strings[14], provider);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[27], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
				// report the error together with its stack trace
				catch (Error e) {
					String exDetail = null;
					final StackTraceElement [] eArrayTemp = e.getStackTrace();
					for (int i=0; i<eArrayTemp.length; i++) {
						if (exDetail == null)
							exDetail = eArrayTemp[i].toString()+"\n";
						else
							exDetail += eArrayTemp[i].toString()+"\n";
					}
					debug.trace(strings[20], className, strings[41], strings[7]+exDetail);
					debug.exit(strings[20], className, strings[59], strings[29] + e);
					throw new KLMException(exDetail+"\n"+e.getMessage());
				}
				try {
					cipher.init(Cipher.UNWRAP_MODE, privateKey);
					// Cipher.SECRET_KEY makes unwrap return a secret key, which the cast relies
					// on.
					unwrappedKey = (SecretKey)cipher.unwrap(wrappedKey, algType, Cipher.SECRET_KEY);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[60], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
			}//endof sync
		} //endof if use Provider
		else {
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance(strings[14], providerName);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[1], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
			// report the error together with its stack trace
			catch (Error e) {
				String exDetail = null;
				final StackTraceElement [] eArrayTemp = e.getStackTrace();
				for (int i=0; i<eArrayTemp.length; i++) {
					if (exDetail == null)
						exDetail = eArrayTemp[i].toString()+"\n";
					else
						exDetail += eArrayTemp[i].toString()+"\n";
				}
				debug.trace(strings[20], className, strings[88], strings[7]+exDetail);
				debug.exit(strings[20], className, strings[24], strings[29] + e.getMessage());
				throw new KLMException(exDetail+"\n"+e.getMessage());
			}
			try {
				if (providerName.equalsIgnoreCase(strings[73]) || providerName.equalsIgnoreCase(strings[39])) {
					if (!fipsMode) {
						cipher.init(Cipher.UNWRAP_MODE, privateKey);
					} else {
						debug.trace(strings[20], className, strings[6], strings[38]);
						// The spec class is loaded by name and built with its no-argument
						// constructor, then passed with a null SecureRandom.
						AlgorithmParameterSpec algParamSpec = (AlgorithmParameterSpec)Class.forName(strings[32]).getConstructor(new Class[]{}).newInstance(new Object[]{});
						cipher.init(Cipher.UNWRAP_MODE, privateKey, algParamSpec, null);
					}
				}
				else {
					cipher.init(Cipher.UNWRAP_MODE, privateKey);
				}
				unwrappedKey = (SecretKey)cipher.unwrap(wrappedKey, algType, Cipher.SECRET_KEY);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[8], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
		}

		return unwrappedKey;

	}

	/**
	 * Builds a public key from an X.509 encoding. A key that is not RSA fails the cast, and that
	 * failure is rethrown as KLMException like any lookup or parse error.
	 */
	RSAPublicKey parsePublicKey(X509EncodedKeySpec pubKeySpec) throws KLMException
	{
		RSAPublicKey pubKey = null;
		if (useProviderObject) {
			synchronized (provider) {
				try {
					pubKey = (RSAPublicKey)KeyFactory.getInstance(strings[10], provider).generatePublic(pubKeySpec);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[44], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
			}//endof sync 
		}//endof if use provider
		else {
			try {
				pubKey = (RSAPublicKey)KeyFactory.getInstance(strings[14], providerName).generatePublic(pubKeySpec);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[78], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return pubKey;
	}

	/**
	 * Turns raw key material in secretKeySpec into a provider key object of the given algorithm,
	 * using the same two-path provider choice.
	 */
	SecretKey toSecretKey(String algorithm, SecretKeySpec secretKeySpec) throws KLMException
	{
		SecretKey key = null;
		if (useProviderObject) {
			synchronized (provider) {
				try {
					key = SecretKeyFactory.getInstance(algorithm, provider).generateSecret(secretKeySpec);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[72], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
			}//endof sync 
		}//endof if use provider
		else {
			try {
				key = SecretKeyFactory.getInstance(algorithm, providerName).generateSecret(secretKeySpec);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[84], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return key;
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Returns the verify result, so a signature that does not match gives false. Exceptions come
	 * only from lookup, key initialisation or malformed input.
	 */
	public boolean verifySignature(PublicKey pub_key, String sig_alg, byte[] sig_data, byte[] text_data) throws KLMException{
		boolean verifyRes = false;
		if (useProviderObject) {
			synchronized (provider) {
				try {
					Signature VerifySignature = Signature.getInstance(sig_alg, provider);
					VerifySignature.initVerify(pub_key);
					VerifySignature.update(text_data);
					verifyRes = VerifySignature.verify(sig_data);
				} catch (Exception e) {
					debug.exit(strings[20], className, strings[16], strings[29] + e);
					throw new KLMException(e.getMessage());
				}
			} //endof sync
		}//endof if use provider
		else {
			try {
				Signature VerifySignature = Signature.getInstance(sig_alg, providerName);
				VerifySignature.initVerify(pub_key);
				VerifySignature.update(text_data);
				verifyRes = VerifySignature.verify(sig_data);
			} catch (Exception e) {
				debug.exit(strings[20], className, strings[34], strings[29] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return verifyRes;
	}

	/**
	 * Uses the default provider rather than providerName. The MAC key is built from text_data
	 * under the given algorithm, and the bytes authenticated are key[offset, offset+len).
	 */
	public byte[] computeMac(String algorithm, byte[] text_data, byte[] key, int offset, int len) throws KLMException {
		byte[] digest = null;
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(text_data, algorithm); 
			final Mac macPad = Mac.getInstance(algorithm);
			macPad.init(secretKeySpec, null);
			macPad.update(key, offset, len);
			digest = macPad.doFinal();
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[69], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
		return digest; 
	}

	/**
	 * Recomputes a MAC over text_data with key and compares it to sig_data; the key-spec and Mac
	 * algorithm names come from the string table.
	 */
	public boolean verifyMac(String algorithm, byte[] key, byte[] text_data, byte[] sig_data) throws KLMException {
		byte[] signature = null;
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(key, strings[17]); 
			final Mac macPad = Mac.getInstance(strings[28]);
			macPad.init(secretKeySpec, null);
			macPad.update(text_data);
			signature = macPad.doFinal();
			// MessageDigest.isEqual compares the two arrays, and its result decides the boolean
			// returned.
			if (MessageDigest.isEqual(sig_data, signature))
				return true;
			else 
				return false;
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[56], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Encrypts plaintext with key and returns a two-slot array: slot 0 holds the ciphertext and
	 * slot 1 the IV that the cipher produced.
	 */
	public byte[][] encryptData(String encAlgo, SecretKey key, byte[] plaintext, boolean padding) throws KLMException {
		byte[][] ciphertextIV = new byte[2][];
		byte[] ciphertext = null;
		byte[] iv = null;
				
		Cipher cipher = null;
		byte[] paddingBytes = null;

		try {
			cipher = Cipher.getInstance(encAlgo, providerName);
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[79], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
		// report the error together with its stack trace
		catch (Error e) {
			String exDetail = null;
			final StackTraceElement [] eArrayTemp = e.getStackTrace();
			for (int i=0; i<eArrayTemp.length; i++) {
				if (exDetail == null)
					exDetail = eArrayTemp[i].toString()+"\n";
				else
					exDetail += eArrayTemp[i].toString()+"\n";
			}
			debug.trace(strings[20], className, strings[65], strings[7]+exDetail);
			debug.exit(strings[20], className, strings[21], strings[29] + e.getMessage());
			throw new KLMException(exDetail+"\n"+e.getMessage());
		}

		if (padding) {
			int len = plaintext.length;
			// Pads up to a multiple of 16 bytes. For 20 bytes, 20 % 16 = 4, so 12 pad bytes are
			// added: values 1 to 11 and then 0. A length of 32 or 0 gives remainder 0 and adds
			// nothing.
			int remainder = (16 - len % 16) % 16;
			if (remainder != 0){
				paddingBytes = new byte[remainder];
				byte pad_num = 1;
				for (int index = 0; index < paddingBytes.length-1; index++) {
					paddingBytes[index] = pad_num;
					pad_num++;
				}
				// The last pad byte is always 0 and the earlier ones count up from 1.
				paddingBytes[paddingBytes.length - 1] = (byte)0;
			}

			byte[] paddingData = new byte[len + remainder];
			System.arraycopy(plaintext, 0, 
					paddingData, 0, len);
			if (remainder != 0)
				System.arraycopy(paddingBytes, 0, paddingData, len, remainder);
			plaintext = paddingData;
		}
		else {
			byte[] nopaddingEncr = new byte[plaintext.length];
			System.arraycopy(plaintext, 0, 
					nopaddingEncr, 0, plaintext.length);
		}

		try {
			// The cipher is initialised without an IV, so getIV returns whatever IV the cipher
			// produced during init.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			ciphertext = cipher.doFinal(plaintext);
			iv = cipher.getIV();
		} 
		catch (Exception e) {
			debug.exit(strings[20], className, strings[71], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
		
		// Results are copied into new arrays before they are returned.
		ciphertextIV[0] = new byte[ciphertext.length];
		ciphertextIV[1] = new byte[iv.length];
		
		System.arraycopy(ciphertext, 0, ciphertextIV[0], 0, ciphertext.length);
		System.arraycopy(iv, 0, ciphertextIV[1], 0, iv.length);
		
		return ciphertextIV;
	}
	
	/**
	 * Acts only when the provider name matches one table entry. The key is then cast to PKCS11Key,
	 * and its underlying object is destroyed only when getToken() is false, so keys stored on the
	 * token are left alone. A failed cast is rethrown as KLMException.
	 */
	void destroyKey(SecretKey skey) throws KLMException {
		try {
			if (providerName.equalsIgnoreCase(strings[77])) {
				if (!((PKCS11Key)skey).getToken())
			    ((PKCS11Key)skey).getObject().destroy();
			}
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[11], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
	}
	
	/**
	 * Encrypts through cipher() with ENCRYPT_MODE; all arguments pass through unchanged.
	 */
	public byte[] encrypt(String algorithm, byte[] key, String keyAlgorithm, byte[] text, byte[] initVector, byte[] aad) throws Exception {
		return cipher(algorithm, Cipher.ENCRYPT_MODE, key, keyAlgorithm, text, initVector, aad);
	}
	
	/**
	 * Mirror of encrypt using DECRYPT_MODE; the same key, IV and aad must be supplied for the
	 * result to match.
	 */
	public byte[] decrypt(String algorithm, byte[] key, String keyAlgorithm, byte[] text, byte[] initVector, byte[] aad) throws Exception {
		return cipher(algorithm, Cipher.DECRYPT_MODE, key, keyAlgorithm, text, initVector, aad);
	}
	
	/**
	 * Builds a key from raw bytes and keyAlgorithm, initialises the named-provider cipher with
	 * initVector as the IV, then finishes over text. Lookup errors and Errors are reported as in
	 * the other cipher methods.
	 */
	protected byte [] cipher(String transformation, int op, byte[] key, String keyAlgorithm, byte[] text, byte[] initVector, byte[] aad) throws Exception {
		String cipherSetting = strings[81];
		byte [] output = null;
		String transform = transformation;
		Cipher cipher = null;
		IvParameterSpec iv = null;
		
		try {
			cipher = Cipher.getInstance(transform, providerName);
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[18], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
		// report the error together with its stack trace
		catch (Error e) {
			String exDetail = null;
			final StackTraceElement [] eArrayTemp = e.getStackTrace();
			for (int i=0; i<eArrayTemp.length; i++) {
				if (exDetail == null)
					exDetail = eArrayTemp[i].toString()+"\n";
				else
					exDetail += eArrayTemp[i].toString()+"\n";
			}
			debug.trace(strings[20], className, strings[57], strings[7]+exDetail);
			debug.exit(strings[20], className, strings[22], strings[29] + e.getMessage());
			throw new KLMException(exDetail+"\n"+e.getMessage());
		}
		
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, keyAlgorithm);
			
			iv = new IvParameterSpec(initVector);		
			
			cipher.init(op, keySpec, iv);
			// aad is optional; when present it goes into the cipher through update before the text
			// is finished.
			if (aad!=null)
				cipher.update(aad);
			
			output = cipher.doFinal(text);
		} catch (Exception e) {
			debug.exit(strings[20], className, strings[87], strings[29] + e);
			throw new KLMException(e.getMessage());
		}
		
		return output;
	}
	
	/**
	 * Digests each element in full with one fixed algorithm from the table and returns the digests
	 * in input order; an empty input gives an empty list.
	 */
	public ArrayList digestAll(byte[][] elements) throws Exception {
		ArrayList arr = new ArrayList();
		for (int i = 0; i<elements.length; i++) {
			arr.add(computeDigest(strings[76], elements[i], 0, elements[i].length));
		}
		return arr;
	}

	/**
	 * A null alias is rejected before the datastore is queried. Otherwise the result is a
	 * one-element array holding that alias's certificate.
	 */
	public Certificate[] getCertificatesByAlias(String alias) throws Exception {
		if (alias == null) throw new KLMException(strings[86]); 
		Certificate[] cert = new Certificate[1];
		cert[0] = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
		return cert;
	}

	public Certificate[] getCertificatesByAliases(ArrayList alias) throws Exception {
		// A null or empty list returns null, not an empty array. Callers must check for null.
		if (alias == null || alias.size() < 1) return null;
		Certificate[] cert = new Certificate[alias.size()];
		for (int i=0; i<alias.size(); i++) { 
			// Each entry is cast to String, so a list holding any other type fails here.
			cert[i] = APIUtil.getDataStore().getCertificateMaterialByAlias((String)alias.get(i)).getCertificateMaterial();
		}
		return cert;
	}
	
	/**
	 * Returns false if either array is null or the lengths differ, and stops at the first byte
	 * that does not match.
	 */
	private boolean bytesEqual(byte[] data1, byte[] data2) {
		if (data1 == null || data2 == null) return false;
		if (data1.length != data2.length) return false;
		for (int i=0; i<data1.length; i++) {
			if (data1[i] != data2[i]) return false;
		}
		return true;
	}
	
	/**
	 * Signs text with the default Signature provider, using the first private key the datastore
	 * returns for alias.
	 */
	public byte[] sign(String alias, String algorithm, byte[] text, Certificate cert, char[] password) throws Exception {
		byte[] signature = null;
		Signature sigInst = Signature.getInstance(algorithm);
		PrivateKey priv = (PrivateKey)APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectType.ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();
		sigInst.initSign(priv);
		sigInst.update(text);
		signature = sigInst.sign();
		return signature;
	}
	
	/**
	 * Reports the ready flag, which starts false.
	 */
	public boolean isReady() {
		return ready;
	}
	
}
