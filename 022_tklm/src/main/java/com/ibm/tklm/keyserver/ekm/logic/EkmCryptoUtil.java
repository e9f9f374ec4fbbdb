/*
 * Provides the key server's cryptographic operations over the Java Cryptography Architecture:
 * digests, secret key generation, RSA key wrapping and unwrapping, public and secret key
 * conversion, signature and MAC checks, symmetric encryption and decryption, and certificate
 * lookup. The constructor reads the provider type and FIPS mode from the manager's config and sets
 * providerName and fipsEnabled, which later calls use to choose their provider and parameters.
 * Many operations have two branches. When useProviderObject is set, they get engines from the
 * shared provider object inside a block synchronized on it. Otherwise they ask for the provider by
 * name and take no lock. Most failures are logged through the debug tracer and rethrown as
 * KLMException, or as NoSuchAlgorithmException from key generation.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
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

public class EkmCryptoUtil {

	/**
	 * Shared tracer used for the entry, trace and exit records that every error path writes before
	 * throwing.
	 */
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	/**
	 * Provider name passed to getInstance whenever useProviderObject is false. It is set once by
	 * the constructor and returned by getProviderName.
	 */
	String providerName = null;
	Provider provider = null;
	/**
	 * When true, engines come from the provider object and each such call synchronizes on it, so
	 * calls sharing that object run one at a time. The object must then be non-null, since
	 * synchronizing on null throws NullPointerException.
	 */
	boolean useProviderObject = false;
	/**
	 * Set by the constructor from the FIPS mode config entry. Key generation and unwrapping read
	 * it to decide whether two named providers get explicit parameter specs.
	 */
	private boolean fipsEnabled = false;
	private boolean strict = false;
	private static final String[] strings;

	// Decodes the packed string table
	static {
		// Fills the 89-entry table that all other code indexes by number. Each chunk of packed
		// text is XORed character by character with the seed combined with one of seven masks
		// chosen by position modulo 7, then interned and stored in order.
		String[] decoded = new String[89];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int pos = -1;
		int seed = 67;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 109;
					break;
				}
				chunk[j] = (char) (chunk[j] ^ (seed ^ mask));
				j++;
			} while (j < chunk.length);
			decoded[count++] = new String(chunk).intern();
			pos += chunkLength;
			// After each chunk, the next character gives the length of the following chunk. When
			// the first block runs out, the loop restarts on a second block with its own seed and
			// first chunk length, and it stops once that block ends.
			if (pos < packedLength) {
				// the character after each chunk holds the length of the next one
				chunkLength = packed.charAt(pos);
			} else if (lastBlock) {
				break;
			} else {
				// continue with the second block, which uses another seed
				packed = "";
				packedLength = packed.length();
				chunkLength = 11;
				pos = -1;
				seed = 59;
				lastBlock = true;
			}
		}
		strings = decoded;
		// Taken from the table so that every trace call reports the same class name.
		className = strings[49];
	}

	public EkmCryptoUtil(EkmManager ekmKeyServer) throws KLMException {
		// Config values are cast to String, so a non-String value fails with ClassCastException
		// rather than KLMException.
		debug.entry(strings[69], className, strings[11]);
		String providerType;
		providerType = (String)ekmKeyServer.getConfig().get(strings[70]);
		// A provider type equal to this table entry, ignoring case, selects the FIPS provider
		// name. That provider is registered only if no provider of that name is installed yet, so
		// repeated construction adds it once. A missing or different value selects the other name.
		if (providerType != null && providerType.compareToIgnoreCase(strings[38]) == 0 ) {
			providerName = strings[42];
			if (Security.getProvider(providerName) == null) 
				Security.addProvider(new IBMJCEFIPS());
		}
		else 
			providerName = strings[37];

		String fipsMode = (String)ekmKeyServer.getConfig().get(strings[61]);
		// A missing FIPS mode falls back to a default from the table, so fipsEnabled becomes true
		// only when the value matches the enabling entry, ignoring case.
		if (fipsMode == null) fipsMode = strings[74];

		if (fipsMode.compareToIgnoreCase( strings[64] ) == 0) {
			debug.trace( strings[69], className, strings[72], strings[48] );
			this.fipsEnabled = true;
		}
		else {
			debug.trace( strings[69], className, strings[72], strings[17]);
			this.fipsEnabled = false;
		}

		debug.exit(strings[69], className, strings[72]);
	}


	/**
	 * Calculate a digest on a byte array
	 *  
	 * @param algorithm digest algorithm
	 * @param data byte array to digest
	 * @param offset index offset
	 * @param len length of array
	 * @return digest bytes
	 * @throws KLMException
	 */
	public byte[] digest(String algorithm, byte[] data, int offset, int len) throws KLMException {
		byte[] digest = null;

		if (useProviderObject) {
			synchronized(provider) {
				MessageDigest md = null;
				// Get an instance of the requested algorithm.
				try {
					// Uses the provider object first. If it lacks the algorithm, the lookup falls
					// back to the highest-priority installed provider that has it. If that also
					// fails, the thrown KLMException wraps the first failure, not the second.
					md = MessageDigest.getInstance( algorithm, provider );
				} catch (NoSuchAlgorithmException e) {
					try {
						md = MessageDigest.getInstance(algorithm); 
					} catch (NoSuchAlgorithmException e2) { 
						debug.exit( strings[69], className, strings[36], strings[67] + e2);
						throw new KLMException(e);
					}
				}

				// Update and then get digest.
				md.update(data, offset, len);
				// update takes len bytes starting at offset. An out-of-range pair makes the engine
				// throw, and that exception is not caught here.
				digest = md.digest();
			}
		}

		else {
			// Let Pkcs11 figure out which provider based on provider name
			// not the object
			MessageDigest md = null;
			// Get an instance of the requested algorithm.
			try {
				// Catches any Exception, so an unknown provider name as well as an unsupported
				// algorithm falls through to the default-provider lookup below.
				md = MessageDigest.getInstance( algorithm, providerName );

			} catch (Exception e) {
				debug.trace( strings[69], className, strings[7], strings[46] + e);
				// try instance without provider
				try { 
					md = MessageDigest.getInstance(algorithm); 
				}
				catch (NoSuchAlgorithmException e2) {
					debug.exit( strings[69], className, strings[7], strings[67] + e2);
					throw new KLMException(e);
				}
			}

			// Update and then get digest.
			md.update(data, offset, len);
			digest = md.digest();
		}

		return digest;
	}

	/**
	 * Generates a secret key of the given algorithm using the 
	 * configured security provider
	 * 
	 * @param algorithm secret key algorithm
	 * @return symmetric secret key
	 * @throws KLMException
	 * @throws NoSuchAlgorithmException
	 */
	SecretKey generateSecretKey(String algorithm)
	throws KLMException, NoSuchAlgorithmException {
		SecretKey key = null;
		KeyGenerator kgen = null;

		if (useProviderObject) {
			synchronized (provider) {
				try {
					// Unlike digest, key generation has no fallback: an algorithm missing from the
					// provider is rethrown at once as NoSuchAlgorithmException.
					kgen = KeyGenerator.getInstance(algorithm, provider);

				} catch (NoSuchAlgorithmException e1) {
					debug.exit( strings[69], className, strings[0], strings[67] + e1);
					throw new NoSuchAlgorithmException(e1.getMessage());
				} catch (Error e) {
					// Errors, such as failures loading provider code, become a
					// NoSuchAlgorithmException. Its message is the full stack trace, one frame per
					// line, followed by the error's own message.
					String errorMessage = null;
					StackTraceElement[] ste = e.getStackTrace();
					for( int i = 0; i < ste.length; i++ ) {
						if( errorMessage == null ) 
							errorMessage = ste[i].toString() + "\n";
						else
							errorMessage = errorMessage + ste[i].toString() + "\n";
					}
					debug.trace( strings[69], className, strings[26], strings[55] + errorMessage );
					debug.exit( strings[69], className, strings[53], strings[67] + e);
					throw new NoSuchAlgorithmException(errorMessage + "\n" + e.getMessage() );
				} 

				// For the algorithm matching this table entry, the key size is fixed at 256 bits.
				// Other algorithms keep the provider's default initialization.
				if (kgen.getAlgorithm().equals( strings[56] )) 
					kgen.init( 256 );

				key = kgen.generateKey();
			}
		} else {
			AlgorithmParameterSpec params = null;
			try {
				// Any exception from the lookup by name, including an unknown provider, is
				// reported as NoSuchAlgorithmException carrying the original message.
				kgen = KeyGenerator.getInstance(algorithm, providerName);
			} catch (Exception e1) {
				debug.exit( strings[69], className, strings[68], strings[67] + e1);
				throw new NoSuchAlgorithmException(e1.getMessage());
			} catch (Error e) {
				String errorMessage = null;
				StackTraceElement[] ste = e.getStackTrace();
				for( int i = 0; i < ste.length; i++ ) {
					if( errorMessage == null ) 
						errorMessage = ste[i].toString() + "\n";
					else
						errorMessage = errorMessage + ste[i].toString() + "\n";
				}
				debug.trace( strings[69], className, strings[24], strings[55] + errorMessage );
				debug.exit( strings[69], className, strings[58], strings[67] + e.getMessage() );
				throw new NoSuchAlgorithmException(errorMessage + "\n" + e.getMessage() );
			}

			// In FIPS mode these providers are initialized with explicit parameters
			if (providerName.equalsIgnoreCase( strings[80] ) ||
					providerName.equalsIgnoreCase( strings[86] )) {
				// With FIPS on for either named provider, the parameter spec class is loaded by
				// name at run time and built reflectively. One algorithm gets a constructor taking
				// the key size 256. Every other algorithm gets a no-argument constructor. A
				// missing class or constructor is rethrown as KLMException.
				if (fipsEnabled) {
					if (kgen.getAlgorithm().equals( strings[51] )) {
						debug.trace( strings[69], className, strings[28], strings[57] + providerName);
						try {
							Class papsInterface = Class.forName( strings[39]  );
							Object[] params1 = { new Integer(256) };
							params = (AlgorithmParameterSpec) (papsInterface.getConstructor(int.class).newInstance(params1));
						} catch (Exception e) {
							debug.exit( strings[69], className, strings[50], strings[67] + e);
							throw new KLMException(e);
						}

					} else {
						debug.trace( strings[69], className, strings[44], strings[78] + providerName);
						try {
							Class papsInterface = Class.forName( strings[35]  );
							Object[] params1 = new Object[0];
							params = (AlgorithmParameterSpec) (papsInterface.getConstructor().newInstance(params1));
						} catch (Exception e) {
							debug.exit( strings[69], className, strings[59], strings[67] + e);
							throw new KLMException(e);
						}
					}
				}
			}

			// An explicit spec takes priority and is passed with a null SecureRandom. Without one,
			// the table algorithm is sized to 256 bits and any other algorithm is generated with
			// no init call, using the provider's defaults.
			if (params != null) {
				try {
					kgen.init(params,null);
				} catch (InvalidAlgorithmParameterException e) {
					debug.exit( strings[69], className, strings[16], strings[67] + e);
					throw new KLMException(e);
				}
			} else if (kgen.getAlgorithm().equals( strings[51] )) {
				debug.trace( strings[69], className, strings[82], strings[54] + providerName);
				kgen.init(256);
			} else {
				debug.trace( strings[69], className, strings[9], strings[75] + providerName);
			}
			key = kgen.generateKey();
		}
		return key;
	}

	/**
	 * Wraps secretstore key for a series of Public keys
	 * associated with each active master key.
	 * 
	 * @param pkeys public keys associated with each active master key
	 * @param sskey secretstore key
	 * @return byte array containing wrapped secretstore key for each public key
	 * @throws KLMException
	 */
	public byte[][] wrapKey(PublicKey[] pkeys, SecretKey sskey) 
	throws KLMException{
		Cipher cipher;

		// The result has one slot per public key, in the same order. An empty array gives an empty
		// result, though a cipher is still obtained. A null array throws NullPointerException
		// before any lookup.
		byte[][] wrappedKeys = new byte[pkeys.length][];

		if (useProviderObject) {
			synchronized(provider) {
				int i = 0;
				try {
					cipher = Cipher.getInstance( strings[85], provider );
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[83], strings[67] + e);
					throw new KLMException(e.getMessage());
				} catch (Error e) {
					String errorMessage = null;
					StackTraceElement[] ste = e.getStackTrace();
					for( int i2 = 0; i2 < ste.length; i2++ ) {
						if( errorMessage == null ) 
							errorMessage = ste[i2].toString() + "\n";
						else
							errorMessage = errorMessage + ste[i2].toString() + "\n";
					}
					debug.trace( strings[69], className, strings[27], strings[55] + errorMessage );
					debug.exit( strings[69], className, strings[77], strings[67] + e.getMessage() );
					throw new KLMException(errorMessage + "\n" + e.getMessage() );
				}

				try {
					// One cipher instance is re-initialized for each public key, so every entry is
					// a separate wrap of the same secret key. A failure on any key aborts the
					// whole call, and no partial result is returned.
					for (i = 0; i < pkeys.length; i++) {
						cipher.init(Cipher.WRAP_MODE, pkeys[i]);

						wrappedKeys[i] = cipher.wrap(sskey); 
					}
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[87], strings[67] + e);
					throw new KLMException(e.getMessage());
				}
			}
		}
		else
		{
			int i = 0;
			try {
				// Same flow as the synchronized branch, except the cipher is looked up by provider
				// name and no lock is held.
				cipher = Cipher.getInstance( strings[85], providerName );
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[6], strings[67] + e);
				throw new KLMException(e.getMessage());
			} catch (Error e) {
				String errorMessage = null;
				StackTraceElement[] ste = e.getStackTrace();
				for( int i2 = 0; i2 < ste.length; i2++ ) {
					if( errorMessage == null ) 
						errorMessage = ste[i2].toString() + "\n";
					else
						errorMessage = errorMessage + ste[i2].toString() + "\n";
				}
				debug.trace( strings[69], className, strings[62], strings[55] + errorMessage );
				debug.exit( strings[69], className, strings[43], strings[67] + e.getMessage() );
				throw new KLMException(errorMessage + "\n" + e.getMessage() );
			}

			try {
				for (i = 0; i < pkeys.length; i++) {
					cipher.init(Cipher.WRAP_MODE, pkeys[i]);

					wrappedKeys[i] = cipher.wrap(sskey); 
				}
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[32], strings[67] + e);
				throw new KLMException(e.getMessage());
			}
		}

		return wrappedKeys;
	}

	/**
	 * Unwrapps secretstore key with associated active private key.
	 * 
	 * @param wrappedKeyBytes source key to unwrap into secretstore key
	 * @param akey private key for unwrap
	 * @param algorithm algorithm of the wrapped key
	 * @return secretstore key
	 * @throws KLMException
	 */
	public SecretKey unwrapKey(byte[] wrappedKeyBytes, 
			PrivateKey akey, 
			String algorithm) throws KLMException{

		Cipher cipher;
		SecretKey sskey = null;

		if (useProviderObject) {
			synchronized(provider) {
				try {
					cipher = Cipher.getInstance( strings[85], provider );
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[47], strings[67] + e);
					throw new KLMException(e.getMessage());
				} catch (Error e) {
					String errorMessage = null;
					StackTraceElement[] ste = e.getStackTrace();
					for( int i = 0; i < ste.length; i++ ) {
						if( errorMessage == null ) 
							errorMessage = ste[i].toString() + "\n";
						else
							errorMessage = errorMessage + ste[i].toString() + "\n";
					}
					debug.trace( strings[69], className, strings[18], strings[55] + errorMessage );
					debug.exit( strings[69], className, strings[2], strings[67] + e);
					throw new KLMException(errorMessage + "\n" + e.getMessage());
				}

				try {
					cipher.init(Cipher.UNWRAP_MODE, akey);
					// The key is unwrapped as a SECRET_KEY of the caller's algorithm. Any unwrap
					// failure, such as a wrong private key or corrupt bytes, is rethrown as
					// KLMException with only its message.
					sskey = (SecretKey) cipher.unwrap(wrappedKeyBytes, algorithm, Cipher.SECRET_KEY);
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[19], strings[67] + e);
					throw new KLMException(e.getMessage());
				}
			}
		}
		else
		{
			try {
				cipher = Cipher.getInstance( strings[85], providerName );
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[71], strings[67] + e);
				throw new KLMException(e.getMessage());
			} catch (Error e) {
				String errorMessage = null;
				StackTraceElement[] ste = e.getStackTrace();
				for( int i = 0; i < ste.length; i++ ) {
					if( errorMessage == null ) 
						errorMessage = ste[i].toString() + "\n";
					else
						errorMessage = errorMessage + ste[i].toString() + "\n";
				}
				debug.trace( strings[69], className, strings[88], strings[55] + errorMessage );
				debug.exit( strings[69], className, strings[81], strings[67] + e.getMessage() );
				throw new KLMException(errorMessage + "\n" + e.getMessage());
			}

			try {
				// For the two named providers with FIPS on, the cipher is initialized with a
				// no-argument parameter spec built reflectively from a class name in the table,
				// plus a null SecureRandom. In every other case a plain init with the private key
				// is used. Class loading or construction failures land in the catch below.
				if (providerName.equalsIgnoreCase( strings[65] ) || providerName.equalsIgnoreCase( strings[4] )) {
					if (fipsEnabled) {
						debug.trace( strings[69], className, strings[73], strings[41]);
						AlgorithmParameterSpec params = null;
						Class papsInterface = Class.forName( strings[35]  );
						Object[] params1 = new Object[0];
						params = (AlgorithmParameterSpec) (papsInterface.getConstructor().newInstance(params1));
						cipher.init(Cipher.UNWRAP_MODE, akey, params, null);
					} else {
						cipher.init(Cipher.UNWRAP_MODE, akey);
					}
				} else {
					cipher.init(Cipher.UNWRAP_MODE, akey);
				}
				sskey = (SecretKey) cipher.unwrap(wrappedKeyBytes, algorithm, Cipher.SECRET_KEY);
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[52], strings[67] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return sskey;
	}

	/**
	 * Builds a public key from X.509-encoded bytes and casts it to RSAPublicKey. A non-RSA key
	 * fails that cast and, like a lookup or spec error, is rethrown as KLMException carrying only
	 * the message.
	 */
	RSAPublicKey generatePublicKey(X509EncodedKeySpec pubKeySpec)
	throws KLMException {
		KeyFactory keyFactory;
		RSAPublicKey rsakey = null;
		if (useProviderObject) {
			synchronized (provider) {
				try {
					keyFactory = KeyFactory.getInstance( strings[23], provider );
					rsakey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
				} catch (Exception e) { 
					debug.exit( strings[69], className, strings[30], strings[67] + e);
					throw new KLMException(e.getMessage());
				}
			}
		}
		else {
			try {
				keyFactory = KeyFactory.getInstance( strings[85], providerName );
				rsakey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
			} catch (Exception e) { 
				debug.exit( strings[69], className, strings[33], strings[67] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return rsakey;
	}

	/**
	 * Turns a raw SecretKeySpec into a key object of the configured provider through its
	 * SecretKeyFactory. This lets a key held as bytes be used with provider-specific operations.
	 */
	SecretKey toSecretKey(String algorithm, SecretKeySpec keySpec) 
	throws KLMException {
		SecretKeyFactory factory;
		SecretKey key = null;
		if (useProviderObject) {
			synchronized(provider) {
				try {
					factory = SecretKeyFactory.getInstance( algorithm, provider );
					key = factory.generateSecret(keySpec);
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[40], strings[67] + e);
					throw new KLMException(e.getMessage());
				}
			}
		}
		else {
			try {
				factory = SecretKeyFactory.getInstance( algorithm, providerName );
				key = factory.generateSecret(keySpec);
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[31], strings[67] + e);
				throw new KLMException(e.getMessage());
			}
		}
		return key;
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Returns false when the signature does not match the data. Lookup, key and
	 * malformed-signature errors are thrown as KLMException instead of returning false.
	 */
	public boolean verifySignature(PublicKey pubKey, String algorithm, byte[] signature, byte[] data) throws KLMException {
		Signature sig;
		if (useProviderObject) {
			synchronized(provider) {
				try {
					sig = Signature.getInstance(algorithm, provider);
					sig.initVerify(pubKey);
					sig.update(data);
					return sig.verify(signature);
				} catch (Exception e) {
					debug.exit( strings[69], className, strings[12], strings[67] + e);
					throw new KLMException(e.getMessage());
				}
			}
		}
		else {
			try {
				sig = Signature.getInstance(algorithm, providerName);
				sig.initVerify(pubKey);
				sig.update(data);
				return sig.verify(signature);
			} catch (Exception e) {
				debug.exit( strings[69], className, strings[10], strings[67] + e);
				throw new KLMException(e.getMessage());
			}
		}
	}

	/**
	 * Computes a MAC over len bytes of data from offset, keyed by the shared secret, and tags the
	 * key spec with the same algorithm name as the Mac. Unlike most methods here, the Mac comes
	 * from the installed providers in priority order, not from providerName.
	 */
	public byte[] hmac(String algorithm, byte[] sharedSecret, byte[] data, int offset, int len) throws KLMException {

		try {
			SecretKeySpec signingKey = new SecretKeySpec(sharedSecret, algorithm);
			Mac mac = Mac.getInstance(algorithm);
			AlgorithmParameterSpec ap = null;
			mac.init(signingKey, ap);
			mac.update(data, offset,len);
			return mac.doFinal();
		} catch (Exception e) {
			debug.exit( strings[69], className, strings[3], strings[67] + e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Recomputes the MAC over all of data, using key and MAC algorithm names from the string
	 * table. It compares the result with signedMac through MessageDigest.isEqual, so any byte or
	 * length difference returns false.
	 */
	public boolean verifyMac(String algorithm, byte[] sharedSecret, byte[] data, byte[] signedMac) throws KLMException {

		byte[] rawHmac = null;

		try {
			// Create the signing key from the shared secret.
			SecretKeySpec signingKey = new SecretKeySpec(sharedSecret, strings[8]);
			Mac mac = Mac.getInstance(strings[34]);
			AlgorithmParameterSpec ap = null;
			mac.init(signingKey, ap);
			mac.update(data);
			rawHmac = mac.doFinal();
			// Compare the signed MAC with the recalculated MAC
			if (!MessageDigest.isEqual(signedMac, rawHmac)) {
				return false;
			}
			// mac check was successful
			return true;
		} catch (Exception e) {
			debug.exit( strings[69], className, strings[21], strings[67] + e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Encrypt plaintext
	 * 
	 * @param alg encryption algorithm
	 * @param skey secret key
	 * @param data  byte[] of data 
	 * @param toPad whether the data is to be padded
	 * @return byte[][] element [0] ciphertext [1] iv
	 * @throws KLMException
	 */
	public byte[][] encryptWithIv(String alg, SecretKey skey, byte[] data, boolean toPad) throws KLMException {

		// Slot 0 receives the ciphertext and slot 1 the IV, each copied into a fresh array before
		// returning.
		byte[][] cipherIv = new byte[2][];
		byte[] iv = null;
		byte[] ciphertext = null;

		Cipher cipher;
		try {
			// This method has a single branch: it always looks the cipher up by provider name,
			// with no lock and no fallback provider.
			cipher = Cipher.getInstance( alg, providerName );
		} catch (Exception e) {
			debug.exit( strings[69], className, strings[63], strings[67] + e);
			throw new KLMException(e.getMessage());
		} catch (Error e) {
			String errorMessage = null;
			StackTraceElement[] ste = e.getStackTrace();
			for( int i2 = 0; i2 < ste.length; i2++ ) {
				if( errorMessage == null ) 
					errorMessage = ste[i2].toString() + "\n";
				else
					errorMessage = errorMessage + ste[i2].toString() + "\n";
			}
			debug.trace( strings[69], className, strings[60], strings[55] + errorMessage );
			debug.exit( strings[69], className, strings[5], strings[67] + e.getMessage() );
			throw new KLMException(errorMessage + "\n" + e.getMessage() );
		}

		if (toPad)
		{
			byte[] filler = null;
			byte[] paddedData = null;
			// Pads up to the next multiple of 16 bytes. With 20 bytes, add = (16 - 4) % 16 = 12,
			// and the filler is 01 through 0B followed by 00, for 32 bytes in total. With 15
			// bytes, add is 1 and the filler is a single 00. With 32 bytes, add is 0 and nothing
			// is appended.
			int add = (16 - data.length % 16) % 16;

			if (add != 0)
			{
				filler = new byte[add];
				byte cnt = 0x01;
				for (int i = 0; i < (filler.length-1); i++) 
					filler[i] = cnt++;
				// The last filler byte is always 0x00, after an ascending count starting at 0x01.
				filler[filler.length-1] = 0x00;
			}
			paddedData = new byte[data.length + add];
			int offset = 0;
			System.arraycopy(data, 0, paddedData, 0, data.length);

			offset = data.length;

			if (add != 0) // if filler was padded in then use it
				System.arraycopy(filler, 0, paddedData, offset, filler.length);
			data = paddedData;
		}
		else
			System.arraycopy(data, 0, new byte[data.length], 0, data.length);

		try {
			// Initialized with the key only, so the cipher chooses the IV itself. The IV is read
			// back after doFinal and returned alongside the ciphertext.
			cipher.init(Cipher.ENCRYPT_MODE, skey);
			ciphertext = cipher.doFinal(data); 
			iv = cipher.getIV();
		} catch (Exception e) {
			debug.exit( strings[69], className, strings[20], strings[67] + e);
			throw new KLMException(e.getMessage());
		}

		cipherIv[0] = new byte[ciphertext.length];
		cipherIv[1] = new byte[iv.length];
		System.arraycopy(ciphertext,0,cipherIv[0],0,ciphertext.length);
		System.arraycopy(iv,0,cipherIv[1],0,iv.length);

		return cipherIv;
	}

	void destroyKey(SecretKey key) throws KLMException{

		try{
			// Only keys of the provider named by this table entry are touched; for any other
			// provider the method returns at once. For that provider, a token key is left in place
			// and only a session key's underlying object is destroyed. A key that is not a
			// PKCS11Key fails the cast and is reported as KLMException.
			if (!providerName.equalsIgnoreCase( strings[76] )) 
				return;
			else {
				// if PKCS11Key is not a token key, it must be a session key,
				// so let's destroy it.
				if(! ((PKCS11Key)key).getToken() ) {
					((PKCS11Key)key).getObject().destroy();
				}
			}
		} catch (Exception e) {
				debug.exit( strings[69], className, strings[84], strings[67] + e);
				throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Encrypt data with the specified key
	 * 
	 * @param alg cipher transformation
	 * @param key raw key bytes
	 * @param keyAlg key algorithm
	 * @param data data to encrypt
	 * @param vSalt initialization vector
	 * @param aad additional data passed to the cipher before the data, may be null
	 * @return encrypted data
	 * @throws Exception
	 */
	public byte[] encrypt(String alg, byte[] key, String keyAlg, byte[] data, byte[] vSalt, byte[] aad) throws Exception {
		return doCipher(alg, Cipher.ENCRYPT_MODE, key, keyAlg, data, vSalt, aad);
	}

	/**
	 * Decrypt data with the specified key
	 * @param alg cipher transformation
	 * @param key raw key bytes
	 * @param keyAlg key algorithm
	 * @param encData data to decrypt
	 * @param vSalt initialization vector
	 * @param aad additional data passed to the cipher before the data, may be null
	 * @return decrypted data
	 * @throws Exception
	 */
	public byte[] decrypt(String alg, byte[] key, String keyAlg, byte[] encData, byte[] vSalt, byte[] aad) throws Exception {
		return doCipher(alg, Cipher.DECRYPT_MODE, key, keyAlg, encData, vSalt, aad);
	}

	/**
	 * Shared by encrypt and decrypt, which differ only in mode, so both use the same lookup, key
	 * spec and IV handling.
	 */
	protected byte[] doCipher(String alg, int mode, byte[] key, String keyAlg, byte[] data, byte[] vSalt, byte[] aad) throws Exception {
		final String methodName = strings[22];
		Cipher cipher = null;
		byte[] processed = null;

		try {
			// Looked up by provider name only, with no lock and no fallback provider. Errors are
			// turned into KLMException with their stack trace, as in the other methods.
			cipher = Cipher.getInstance( alg, providerName );
		} catch (Exception e) {
			debug.exit( strings[13], className, strings[1], strings[29] + e);
			throw new KLMException(e.getMessage());
		} catch (Error e) {
			String errorMessage = null;
			StackTraceElement[] ste = e.getStackTrace();
			for( int i2 = 0; i2 < ste.length; i2++ ) {
				if( errorMessage == null ) 
					errorMessage = ste[i2].toString() + "\n";
				else
					errorMessage = errorMessage + ste[i2].toString() + "\n";
			}
			debug.trace( strings[69], className, strings[66], strings[25] + errorMessage );
			debug.exit( strings[69], className, strings[45], strings[67] + e.getMessage() );
			throw new KLMException(errorMessage + "\n" + e.getMessage() );			
		}

		try {
			// The raw key bytes become a SecretKeySpec of keyAlg, and vSalt becomes the IV. A null
			// or empty key, or a null IV, makes these constructors throw, and the catch turns that
			// into KLMException.
			SecretKeySpec skey = new SecretKeySpec(key, keyAlg);
			IvParameterSpec ivps = new IvParameterSpec(vSalt);

			cipher.init(mode, skey, ivps);
			if( aad != null ) cipher.update(aad);

			// doFinal processes the whole input in one step. For decryption, wrong key, IV or
			// padding surfaces here and is rethrown as KLMException.
			processed = cipher.doFinal(data);
		} catch (Exception e) {
			debug.exit( strings[69], className, strings[79], strings[67] + e);
			throw new KLMException(e.getMessage());
		}

		return processed;
	}

	/**
	 * Digests each entry through digest with a fixed algorithm from the table and returns a raw
	 * list of byte arrays in input order. A null entry throws NullPointerException when its length
	 * is read.
	 */
	public ArrayList digestAll(byte[][] certifiates) throws Exception {

		ArrayList digestList = new ArrayList();

		for (int i=0; i < certifiates.length; i++) {
			digestList.add( digest( strings[15], certifiates[i], 0, certifiates[i].length ));
		}

		return digestList;
	}

	public Certificate[] getCertificateByAlias(String alias) throws Exception {

		Certificate[] cert = null ;

		// A null alias is rejected with KLMException. Otherwise the data store is asked for that
		// alias, and its certificate is returned in a one-element array.
		if ( alias == null )
			throw new KLMException( strings[14] );

		cert = new Certificate[1];
		cert[0] = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();

		return cert ; 
	}

	public Certificate[] getCertificateChain (ArrayList signers) throws Exception {

		Certificate[] cert = null;

		// Null or empty signers return null, not an empty array. Otherwise each entry, which must
		// be a String alias, is resolved in list order, so cert[i] belongs to signers.get(i).
		if (signers == null || signers.size() < 1)
			return null;

		cert = new Certificate[signers.size()];

		for (int i=0; i < signers.size(); i++) {
			cert[i] = APIUtil.getDataStore().getCertificateMaterialByAlias((String) signers.get(i)).getCertificateMaterial();
		}

		return cert;
	}

	/**
	 * test  both for null then for equality
	 */
	private boolean arrayEquals(byte[] a, byte[] b) {
		if(a == null || b == null)
			return false;

		if( a.length != b.length )
			return false;

		for( int i = 0; i < a.length; i++ ) {
			if( a[i] != b[i] )
				return false;
		}

		return true;
	}

	/**
	 * Signs data with the private key stored under name, taking the first key material the data
	 * store returns for that alias. The Signature comes from the installed providers in priority
	 * order, and lookup or signing errors propagate without being wrapped.
	 */
	public byte[] sign(String name, String alg, byte[] data, Certificate cert, char[] password) throws Exception {
		Signature s = Signature.getInstance( alg );

		// Assumes the data store returns at least one entry for the alias. The element is cast to
		// PrivateKey, so other key material fails with ClassCastException.
		PrivateKey pkey =(PrivateKey) APIUtil.getDataStore().getKeyMaterialByAlias(name, ObjectType.ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();

		s.initSign(pkey);
		s.update(data);

		return s.sign();
	}

	public boolean isStrict() {
		return this.strict;
	}
}
