/*
 * Wraps JCE operations for key migration. Each constructor picks one provider name: a FIPS
 * provider when a flag matches, otherwise the configured default. Hashing, secret-key generation,
 * key wrapping and unwrapping, and a sign-then-verify key-pair check all use that provider name.
 * Log labels, configuration keys, algorithm names and messages all come from a static string table
 * built once when the class loads. Secret-key generation may build a parameter spec by reflection
 * when the provider matches a table entry and a flag in a separate configuration file is set. Most
 * failures are logged and rethrown as KLMException, while hashing failures return null instead.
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

public class Crypto{
	
	/**
	 * Set by every constructor from TKLMUtil. The Cipher and Signature lookups fall back to a
	 * provider-less getInstance when it is null.
	 */
	private String providerName = null;
	private KMSDebug debug = KMSDebug.getInstance();
	private String className = Crypto.class.getName() ;
	/**
	 * Read only by calculateHashValue(Key). Each constructor assigns a default from the table, and
	 * only the no-argument constructor lets Config override it.
	 */
	private String hashAlgorithm;

	/**
	 * Shared lookup table addressed by fixed indices everywhere in the class, so the order of the
	 * entries must not change.
	 */
	private static final String[] strings;

	// Decodes the string table: two encoded blocks of length-prefixed chunks.
	static {
		// The table has 70 slots, so the blocks together must not produce more than 70 chunks.
		String[] decoded = new String[70];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		int seed = 84;
		boolean secondPart = false;
		// Each pass takes chunkLength characters starting one past the previous length character,
		// XORs each character, and stores the result as the next table entry.
		while (true) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 41;
						break;
				}
				// The key is seed XOR a mask that cycles with period 7 over the index. For
				// example, index 8 gives 8 % 7 = 1, so mask 86, and with seed 84 the key is 84 ^
				// 86 = 2.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The character after a chunk holds the length of the next chunk, and the increment at
			// the top of the loop steps over it.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first block is used up, decoding restarts on the second block with seed 9
			// and an initial length of 20. Using up the second block ends the loop.
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			seed = 9;
			secondPart = true;
		}
		strings = decoded;
	}

	public Crypto() throws KLMException {
		// Assigned before the try, so a configuration failure still leaves a usable digest name.
		hashAlgorithm = strings[21];
		final String METHODNAME = strings[40];
		debug.entry(strings[27], className, METHODNAME);
		Config config = Config.getInstance();
		String fipsFlag = null;                 
		// A KLMException from Config is only logged. A flag read before the failure still counts,
		// and an unread flag sends the code to the default provider.
		try {
      // Get the fips flag.
			fipsFlag = (String) config.get(strings[14]);
      debug.trace(strings[27], className, strings[2], strings[37] + fipsFlag );

			//Get the hash algorithm that should be used to calculate hash value.
			hashAlgorithm = (String) config.get(strings[8]);
			// A null or empty configured value falls back to the same default as above.
			if( hashAlgorithm == null || hashAlgorithm.isEmpty() ){
				hashAlgorithm = strings[21];
			}  
		} catch (KLMException e) {
			debug.trace(strings[27], className, METHODNAME, e);
		}
    // The flag is compared case-insensitively against a table entry, so any other value, or a
    // missing one, selects the default provider.
    if ( (fipsFlag != null) && (fipsFlag.compareToIgnoreCase(strings[65]) == 0) ){
			//Fips flag is set, so get the fips provider now.
			debug.trace(strings[27], className, METHODNAME, strings[18] + providerName );
			// The FIPS branch only looks the provider up with getProvider, while the default
			// branch registers it with addProvider.
			providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
		} else{
			//Get the default provider.
			providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);
			debug.trace(strings[27], className, METHODNAME, strings[18] + providerName );
		} 
		debug.exit(strings[27], className, METHODNAME);
	}


	/**
	 * Constructor.
	 */
	public Crypto(String keyStoreName, Properties prop) throws KLMException{
		// Only prop is read here. Any exception while reading it, including a null prop, is logged
		// and treated as no flag, which leads to the default provider.
		final String METHODNAME = strings[2];
		// The hash default here comes from a different table entry than in the other constructors,
		// and Config is never consulted for it.
		hashAlgorithm = strings[49];
		debug.entry(strings[27], className, strings[29]);
		Config config = Config.getInstance();
		String fipsFlag = null;

		// Check if the fips flag is set in the properties.
		try{                    
			fipsFlag = prop.getProperty(strings[50]);
		}catch(Exception e){
			debug.trace(strings[27], className, strings[52], e);
		}
		if( (fipsFlag != null) && (fipsFlag.compareToIgnoreCase(strings[7]) == 0) ){
			//Fips flag is set, so get the fips provider now.
			providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
			debug.trace(strings[27], className, strings[45], strings[36] + providerName );
		} else{
			//Get the default provider.
			providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);
			debug.trace(strings[27], className, strings[2], strings[18] + providerName );
		}
		debug.exit(strings[27], className, METHODNAME);
	}

	
	/**
	 * Behaves like the previous constructor: the flag comes from prop, and any read failure is
	 * treated as no flag.
	 */
	public Crypto(KLMKeyStore ksVO, Properties prop) throws KLMException {
		final String METHODNAME = strings[55];
		hashAlgorithm = strings[21];
		debug.entry(strings[27], className, METHODNAME );
		String fipsFlag = null;
		try{                    
			fipsFlag = prop.getProperty(strings[14]);
			debug.trace(strings[27], className, METHODNAME, strings[6] + fipsFlag);
		}catch(Exception e){
			debug.trace(strings[27], className, METHODNAME, e );
		}
		if (fipsFlag != null && fipsFlag.compareToIgnoreCase(strings[65]) == 0 ){
			//Fips flag is set, so get the fips provider now.
			providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
			debug.trace(strings[27], className, METHODNAME, strings[18] + providerName );
		} else{
			//Get the default provider.
			providerName = TKLMUtil.getConfiguredJCEProvider();
			TKLMUtil.addProvider(providerName);  
			debug.trace(strings[27], className, METHODNAME, strings[18] + providerName );
		}
		debug.exit(strings[27], className, METHODNAME);
	}

	public String getProviderName(){
		 return providerName;
	}



	/**
	 * Digests the key's encoded bytes with hashAlgorithm through providerName. Any exception is
	 * logged and turned into a null return, so callers must check for null.
	 */
	public  byte[] calculateHashValue(Key key){
		String METHODNAME = strings[47];
		debug.entry(strings[27], className, METHODNAME);
		Cipher cipher = null;
		try { 
			MessageDigest digest = MessageDigest.getInstance(hashAlgorithm, providerName);
			byte[] keyAsByteArray = key.getEncoded();
			// The exit is logged before the digest is computed.
			debug.exit(strings[27], className, METHODNAME);
			return digest.digest( keyAsByteArray );
		} catch ( Exception e ) {
			debug.trace(strings[27], className, METHODNAME, e);
			debug.exit(strings[27], className, METHODNAME);
		}
		return null;
	}


	/**
	 * 
	 * @param keyAlgorithm The key algorithm.
	 * @param keySize The size of the Key.
	 * @param numKeys The number of keys to generate.
	 * @return The array of generated keys.
	 * @throws KLMException 
	 */
	public SecretKey[] generateSecretKeys(String keyAlgorithm, int keySize, int numKeys) throws KLMException {
		String METHODNAME = strings[53];
		debug.trace(strings[27], className, METHODNAME, strings[25]
		                                                        +keyAlgorithm+strings[0]+keySize+strings[39]+numKeys);
		// The array is created outside the try. A negative numKeys therefore throws
		// NegativeArraySizeException directly rather than a KLMException.
		SecretKey[] keys = new SecretKey[numKeys];

		KeyGenerator generator = null;
		try {      

			generator = KeyGenerator.getInstance(keyAlgorithm, providerName);
			// A keySize of -1 means the size is chosen from the algorithm: one table entry gets 56
			// bits, another gets 168, and any other algorithm is rejected.
			if ( keySize != -1 ) {
				// The reflective spec path is taken only when providerName equals a table entry
				// (ignoring case) and checkCCAFlag returns true. That check rereads a
				// configuration file on every call.
				if(providerName.compareToIgnoreCase(strings[20]) == 0){
					//Check the CCA flag for this provider.
					if(checkCCAFlag())
					{
						debug.trace(strings[27], className, strings[68], strings[44]);
						Class<?> specClass = Class.forName(strings[26]);
						// The spec class is loaded by name and constructed with an (int, byte)
						// constructor taking keySize and 0. It is then passed to init with a null
						// SecureRandom.
						AlgorithmParameterSpec keySpec = (AlgorithmParameterSpec) specClass.getConstructor(new Class[]{int.class, byte.class})  .newInstance(new Object[]{keySize,(byte) 0});
						generator.init(keySpec, null);
					}else{
						generator.init(keySize);
					}

				}else{
					generator.init(keySize);
				}
			} else if (strings[1].equalsIgnoreCase(keyAlgorithm)) {
				if(providerName.compareToIgnoreCase(strings[20]) == 0){

					//Check the CCA flag for this provider.
					if(checkCCAFlag())
					{
						debug.trace(strings[27], className, strings[58], strings[48]);
						Class<?> specClass = Class.forName(strings[63]);
						AlgorithmParameterSpec kParams = (AlgorithmParameterSpec) specClass.getConstructor(new Class[]{int.class, byte.class})  .newInstance(new Object[]{56,(byte) 0});
						generator.init(kParams, null);
					}else{
						generator.init(56);
					}
				}else{
					generator.init(56);
				}
			} else if (strings[5].equalsIgnoreCase(keyAlgorithm)) {

				if(providerName.compareToIgnoreCase(strings[20]) == 0){
					//Check the CCA flag for this provider.
					if(checkCCAFlag())
					{
						debug.trace(strings[27], className, strings[58], strings[11]);
						Class<?> specClass = Class.forName(strings[63]);
						AlgorithmParameterSpec kParams = (AlgorithmParameterSpec) specClass.getConstructor(new Class[]{int.class, byte.class})  .newInstance(new Object[]{168,(byte) 0});
						generator.init(kParams, null);
					}else{
						generator.init(168);
					}
				}else{
					generator.init(168);
				}
			}else{
				// For example, keySize -1 with an algorithm matching neither entry lands here, and
				// the catch below rethrows it as a KLMException with this as the cause.
				throw new Exception(strings[28]);
			}
			// When numKeys is 0 the generator is still initialised, and an empty array is
			// returned.
			for (int i = 0; i < numKeys; i++) {
				keys[i] = generator.generateKey();
			}

			return keys;
		} catch (Exception e) {
			debug.trace(strings[27], className, strings[69], e);
			throw new KLMException(strings[56], e);
		}
	}

	public byte[] encryptKey(PublicKey encryptionKey, SecretKey secretKey)
			throws KLMException {
		String METHODNAME = strings[41];
		debug.entry(strings[22], className,
				METHODNAME);
		// This placeholder is replaced on success. On failure the method throws, so the
		// placeholder is never returned.
		byte[] encryptedKey = { (byte)0 };
		// The transformation is just the public key's algorithm name, so mode and padding are the
		// provider's defaults for that name.
		String encryptionAlgorithm = encryptionKey.getAlgorithm();
		try {
			Cipher cipher = null;
			if (providerName == null) {
				cipher = Cipher.getInstance(encryptionAlgorithm);
			} else {
				cipher = Cipher.getInstance(encryptionAlgorithm,
						providerName);
			}
			cipher.init(Cipher.WRAP_MODE, encryptionKey);
			encryptedKey = cipher.wrap(secretKey);
		} catch (Exception e) {
			debug.trace(strings[27], className, strings[23],
					e);
			// The cause is only logged and is not chained into the thrown exception.
			throw new KLMException(strings[12]);
		}
		debug.exit(strings[27], className, strings[23]);

		return encryptedKey;
	}


	/**
	 * Verifies a Key Pair to verify they are a true Key Pair.
	 * 
	 * Returns a boolean indicating failure or not. If this method returns false,
	 * then the Key Pair is not a true Key Pair.
	 * @throws KLMException 
	 */
	public boolean verifyKeyPair(PrivateKey privateKey, PublicKey publicKey)
			throws KLMException {
		String METHODNAME = strings[9];
		debug.entry(strings[27], className, METHODNAME);
		byte[] data = strings[59].getBytes();
		Signature sg;
		boolean passed = false;
		try {
			Signature signerp = null;
			// The signature name is derived from the key algorithm: "EC" maps to SHA256withECDSA,
			// and any other name is appended, so RSA gives SHA256withRSA and DSA gives
			// SHA256withDSA.
			String sigAlgorithm = publicKey.getAlgorithm().equalsIgnoreCase("EC") ? "SHA256withECDSA" : "SHA256with" + publicKey.getAlgorithm();
			if (providerName == null) {
				sg = Signature.getInstance(sigAlgorithm);
			} else {
				sg = Signature.getInstance(sigAlgorithm, providerName);
			}
			// One Signature object does both jobs. initVerify resets it after signing, which is
			// why the data is fed in a second time.
			sg.initSign(privateKey);
			sg.update(data);
			byte[] sig = sg.sign();
			sg.initVerify(publicKey);
			sg.update(data);
			// A failed verification returns false. Exceptions raised while signing or verifying
			// become a KLMException without the cause attached.
			boolean verify = sg.verify(sig);
			if (verify) {
				debug.trace(strings[27], className, strings[66], strings[3]);
				passed = true;
			}
		} catch (Exception e) {
			debug.trace(strings[27], className, strings[19], e);
			throw new KLMException(strings[67]);
		}
		debug.exit(strings[27], className, strings[19]);
		return passed;
	}

	/**
	 * Reverses encryptKey. The private key's algorithm selects the cipher, and the algorithm
	 * argument names the secret key that is recovered.
	 */
	public SecretKey decryptSecretKey(byte[] encryptedKey, String algorithm, PrivateKey decryptionKey) throws KLMException {
		String METHODNAME = strings[17];
		debug.entry(strings[27], className, METHODNAME);
		Key key = null;
		SecretKey sk = null;
		String encryptionAlgorithm = decryptionKey.getAlgorithm();
		try {
			Cipher cipher = null;
			if (providerName == null) {
				cipher = Cipher.getInstance(encryptionAlgorithm);
			} else {
				cipher = Cipher.getInstance(encryptionAlgorithm,
						providerName);
			}
			cipher.init(Cipher.UNWRAP_MODE, decryptionKey);
			key = cipher.unwrap(encryptedKey, algorithm, Cipher.SECRET_KEY);
			// Requesting Cipher.SECRET_KEY makes unwrap return a SecretKey, so the cast holds.
			sk = (SecretKey)key;
		} catch (Exception e) {
			debug.trace(strings[27], className, strings[13], e);
			throw new KLMException(strings[57]);
		}
		debug.exit(strings[27], className, strings[13]);
		return sk;
	}

	protected KeyPair generateIBMJCECCAKeyPair(int keySize) 
			throws KLMException {
		KeyPair kp = null;
		try {
			String METHODNAME = strings[35];
			debug.entry(strings[27], className, METHODNAME + keySize + "");

			debug.trace(strings[27], className, strings[62], strings[64]);
			// Both the algorithm and the provider are fixed table entries. providerName is ignored
			// here.
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(strings[10], strings[31]);

			debug.trace(strings[27], className, strings[61], strings[38]);	

			Class<?> specClass = Class.forName(strings[33]);
			// The spec class is loaded by name and built with an (int, byte, byte) constructor
			// taking keySize, 0 and 4.
			AlgorithmParameterSpec paramSpec = (AlgorithmParameterSpec)specClass  .getConstructor(new Class[]{int.class, byte.class, byte.class})   .newInstance(new Object[]{keySize,(byte) 0,(byte) 4});
			keyPairGen.initialize(paramSpec);
			kp =  keyPairGen.generateKeyPair();

			debug.exit(strings[27], className, strings[61], kp);
		} catch (Exception e) {
			// Any failure, including reflection errors, is wrapped with its cause.
			throw new KLMException(strings[34], e);
		}
		return  kp;
	}

	protected KeyPair generateIBMJCEECDSAKeyPair(int keySize) 
			throws KLMException {  
		KeyPair kp = null;
		String METHODNAME = strings[43];
		try 
		{    
			debug.entry(strings[27], className, METHODNAME + keySize);   
			// The default key-pair provider is registered first so that the getInstance lookup by
			// name can find it.
			TKLMUtil.addProvider(TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);   
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance   
					(strings[60], TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);   

			debug.trace(strings[27], className, METHODNAME, strings[30]);	   
			// keySize goes straight to the generator, and its meaning depends on the algorithm in
			// the table entry.
			keyPairGen.initialize(keySize);   
			kp =  keyPairGen.generateKeyPair();   

			debug.exit(strings[27], className, METHODNAME, kp);   
		} catch (Exception e) {
			throw new KLMException(strings[24], e);
		}
		return  kp; 
	}          


	/**
	 * Checks the CCA configuration file for a flag.
	 *
	 * @return Boolean indicating if the flag is set in the CCA configuration.
	 * @throws KLMException 
	 */
	protected boolean checkCCAFlag() throws KLMException
	{
		String METHODNAME = strings[4];
		debug.entry(strings[27], className, METHODNAME);
		boolean enabled = false;
		Object propertyValue = null;  
		String configLocation = null, valueAsString = null;
		try 
		{
			// A failure to get the location is rethrown with its message and cause kept.
			configLocation = TKLMUtil.getConfigLocation();
		}catch(Exception e){
			throw new KLMException(e.getMessage(), e);
		}
		String ccaConfigFileName = configLocation + TKLMUtil.CONFIG_FILE;
		// This named Config instance is separate from the global one used by the constructors, and
		// it is re-initialised from the file on every call.
		Config ccaConfig = Config.getInstance(strings[16]);
		debug.trace(strings[27], className, strings[42], strings[51] + ccaConfigFileName);
		ccaConfig.init(ccaConfigFileName);
		propertyValue = ccaConfig.get(strings[54]);

		// A missing key means the flag is off.
		if (propertyValue == null ){
			debug.exit(strings[27], className, strings[42], false);
			return enabled;
		}
		valueAsString = propertyValue.toString();
		// Only a case-insensitive match of the value's string form against a table entry turns the
		// flag on.
		if ( valueAsString.equalsIgnoreCase(strings[15]) ) 
		{ 
			debug.exit(strings[27], className, strings[42], true);
			return true;
		}
		debug.exit(strings[27], className, strings[42], false);
		return enabled;
	}




	/**
	 * Calculates the hash value of a message with the given digest algorithm.
	 * 
	 * @param messageToHash The message to hash.
	 * @param algorithm The digest algorithm.
	 * @return The hash value, or null on failure.
	 */	
	public  byte[] calculateHashValue(byte[] messageToHash, String algorithm){
		// Uses the caller's algorithm instead of hashAlgorithm, but still uses providerName.
		// Failures return null, as in the overload above.
		String METHODNAME = strings[46];
		debug.entry(strings[27], className, METHODNAME);
		Cipher cipher = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm,providerName);
			debug.exit(strings[27], className, strings[32]);
			return digest.digest( messageToHash );
		} catch ( Exception e ) {
			debug.trace(strings[27], className, strings[47], e);
			debug.exit(strings[27], className, strings[47]);
		}
		return null;
	}

	/**
	 * Returns a key's bit length by type. An RSA key with a 2048-bit modulus gives 2048, a DSA
	 * public key gives the bit length of y (which can be shorter than p), other DSA keys give p's
	 * length, and an EC public key on a 256-bit field gives 256.
	 */
	public static int keySize(Key key){
		if (key instanceof RSAKey) return ((RSAKey)key).getModulus().bitLength();
		else if(key instanceof DSAPublicKey) return ((DSAPublicKey)key).getY().bitLength();
		else if(key instanceof DSAKey) return ((DSAKey)key).getParams().getP().bitLength();
		else if(key instanceof ECPublicKey) return ((ECPublicKey)key).getParams().getCurve().getField().getFieldSize();
		// Any other key, such as a secret key or an EC private key, reports 0.
		return 0;
	}
}
