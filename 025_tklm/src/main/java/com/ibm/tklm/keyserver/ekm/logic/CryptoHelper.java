/*
 * Provides the key server's cryptographic operations: message digests, secret-key generation, RSA
 * key wrapping and unwrapping, signature and MAC checks, symmetric encryption, and certificate and
 * private-key lookups through the data store. The constructor picks a JCE provider name and a FIPS
 * flag from the server configuration. Most lookups then go either through that provider name or,
 * when useProvider is true, through the shared Provider object while holding a lock on it. Config
 * keys, algorithm names, class names and log tags all come from the constants table built once in
 * the static initializer. Most failures are traced as a method exit and rethrown as KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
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

public class CryptoHelper {

	/**
	 * Shared debug logger; every trace passes constants[54] and className as its first two
	 * arguments.
	 */
	private KMSDebug logger = KMSDebug.getInstance();

	/**
	 * Set from the constants table at the end of the static block, so it is ready before any
	 * instance logs.
	 */
	private static String className;

	/**
	 * Holds 88 strings, read by index throughout the class; only the static block writes into it.
	 */
	private static final String[] constants;
	
	// Decodes the string table from its two encoded blocks
	static {
		// One array holds both blocks; index keeps counting into the second block, so its entries
		// follow those of the first.
		String[] result = new String[88];
		int index = 0;
		String source = "";
		int sourceLength = "".length();
		// The first entry of the first block is 12 chars long (the char '\f'); each later length
		// is read from the source text itself.
		int chunkLength = '\f';
		// Starts at -1 because the loop increments pos before each read, so the first chunk starts
		// at offset 0. Later increments step past the length char.
		int pos = -1;
		int key = 12;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				char c;
				// The mask cycles through seven chars by position within the chunk, so the eighth
				// char reuses the first mask value.
				switch (i % 7) {
					case 0: c = '='; break;
					case 1: c = '$'; break;
					case 2: c = 'D'; break;
					case 3: c = '\f'; break;
					case 4: c = 'T'; break;
					case 5: c = '\016'; break;
					default: c = '&'; break;
				}
				// Each char is XORed with the block key combined with the cycling mask char; XOR
				// keeps every value inside the char range.
				chars[i] = (char) (chars[i] ^ (key ^ c));
				i++;
			} while (i < chars.length);
			// Interning makes equal table entries share one String instance.
			result[index++] = new String(chars).intern();
			pos += chunkLength;
			// After a chunk, pos sits on the char holding the next chunk's length, as long as the
			// source has text left.
			if (pos < sourceLength) {
				chunkLength = source.charAt(pos);
				continue;
			}
			// The second block has no successor, so running out of text there ends the loop.
			if (lastBlock) {
				break;
			}
			// Switches to the second block: new source, a first length of 13 and key 76. A
			// different key gives the second block a different mask from the first.
			source = "";
			sourceLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 76;
			lastBlock = true;
		}
		constants = result;
		className = constants[74];
	}

	/**
	 * Stays null until the constructor runs. The non-provider branches pass it to each getInstance
	 * call.
	 */
	String providerName = null;

	/**
	 * Must be non-null whenever useProvider is true, because those branches synchronize on it and
	 * a null lock throws NullPointerException.
	 */
	Provider provider = null;

	/**
	 * Chooses, in each method that checks it, between the Provider object under its lock and a
	 * lookup by providerName.
	 */
	boolean useProvider = false;

	/**
	 * Set only by the constructor. It matters only in generateSecretKey and unwrapKey, and there
	 * only for two specific provider names each.
	 */
	private boolean fipsEnabled = false;

	/**
	 * Reported by isDisabled.
	 */
	private boolean disabled = false;
	
	/**
	 * Reads two configuration entries: one selects the provider name, and the other turns the FIPS
	 * flag on or off.
	 */
	public CryptoHelper(KeyServerManager keyServerManager) throws KLMException {
		
		logger.entry(constants[54], className, constants[44]);
		
		String providerClass = (String) keyServerManager.getConfig().get(constants[4]);

		// A case-insensitive match of the configured provider class switches to the FIPS JCE
		// provider. A missing or different value falls back to the table's default provider name.
		if (providerClass != null && providerClass.compareToIgnoreCase(constants[80]) == 0) {

			// Use the configured FIPS JCE provider
			this.providerName= TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(this.providerName);

		} else {
		
			this.providerName = constants[64];
		}
		
		

		String fipsMode = (String) keyServerManager.getConfig().get(constants[41]);
		// A missing FIPS mode entry gets a default value, so the comparison below never runs on
		// null.
		if (fipsMode == null)
			fipsMode = constants[73];
		
		// Only a case-insensitive match with constants[13] enables FIPS; every other value
		// disables it.
		if (fipsMode.compareToIgnoreCase(constants[13])==0) {
		
			logger.trace(constants[54], className, constants[49], constants[52]);
			this.fipsEnabled = true;
		
		} else {
		
			logger.trace(constants[54], className, constants[49], constants[77]);
			this.fipsEnabled = false;
		}
		
		logger.exit(constants[54], className, constants[49]);
	}
	
	
    /**
     * Tries the chosen provider first and falls back to the default provider lookup for the same
     * algorithm. Only bytes start to start+count-1 are hashed: with start 2 and count 4, bytes 2
     * to 5 are hashed.
     */
    public byte[] digest(String algorithmName, byte[] buffer, int start, int count) throws KLMException {

		byte[] digest = null;
		MessageDigest md = null;
		
		if(useProvider) {

			// Lookup and hashing both happen under the lock, so all use of the shared provider is
			// serialized.
			synchronized(provider){
				try {
					md = MessageDigest.getInstance(algorithmName,provider);
					
				} catch (NoSuchAlgorithmException e) {

					try {
						md = MessageDigest.getInstance(algorithmName);

					} catch (NoSuchAlgorithmException ne) {
						
						logger.exit(constants[54], className, constants[70], constants[36] + ne);
						throw new KLMException(e);
					}
	
				}
				md.update(buffer, start, count);
				digest = md.digest();
			}
		} else {		
			try {

				md = MessageDigest.getInstance(algorithmName, providerName);
				
			} catch (Exception e) {

				// Any failure here, including an unknown provider name, leads to the fallback
				// lookup, not only an unknown algorithm.
				logger.trace(constants[54], className, constants[29],  constants[14] + e);
				
				try {
					
					md = MessageDigest.getInstance(algorithmName);

				} catch (NoSuchAlgorithmException ne) {

					logger.exit(constants[54], className, constants[29], constants[36] + ne);
					throw new KLMException(e);
				}

			}

			md.update(buffer, start, count);
			digest = md.digest();
		}
		
		return digest;
	}

	/**
	 * Returns a fresh key from a KeyGenerator. Lookup failures and Errors are turned into
	 * NoSuchAlgorithmException, while bad init parameters become KLMException.
	 */
	SecretKey generateSecretKey(String keyAlgorithm) throws KLMException,
			NoSuchAlgorithmException {
      SecretKey key = null;
      
      if(useProvider){
		synchronized(provider){
			KeyGenerator generator = null;
			try {
			
				generator = KeyGenerator.getInstance(keyAlgorithm, provider);		 
			
			} catch (NoSuchAlgorithmException e) {
				
				logger.exit(constants[54], className, constants[12], constants[36] + e);
				throw new NoSuchAlgorithmException(e.getMessage());
				
			} catch (Error er) {
				
				String message = null;
				// Builds one line per stack frame, each ending with a newline. With an empty
				// trace, message stays null, so the thrown text starts with "null".
				StackTraceElement stackTraceElements[] = er.getStackTrace();
				for (int i = 0; i < stackTraceElements.length; i++) { 
					if (message == null) {
						message = new String(stackTraceElements[i].toString() + "\n");	
					} else {
						message += ((stackTraceElements[i]).toString() + "\n");	
					}
				}
				
				logger.trace(constants[54], className, constants[15], constants[68] + message);
				
				logger.exit(constants[54], className, constants[60], constants[36] + er);
				throw new NoSuchAlgorithmException(message + "\n" + er.getMessage());
			}

			// On the provider path only this one algorithm gets an explicit 256-bit size; every
			// other algorithm keeps the provider's default.
			if (generator.getAlgorithm().equals(constants[69])) {
				generator.init(256);
			}
	
			key = generator.generateKey();
		}
      }else{	  
	
			KeyGenerator generator = null;
			try {
			
				generator = KeyGenerator.getInstance(keyAlgorithm, providerName);
			
			} catch (Exception e) {
				
				logger.exit(constants[54], className, constants[18], constants[36] + e);
				throw new NoSuchAlgorithmException(e.getMessage());
				
			} catch (Error er) {	
				String message = null;
				StackTraceElement stackTraceElements[] = er.getStackTrace();
				for (int i = 0; i < stackTraceElements.length; i++) { 
					if (message == null) {
						message = new String(stackTraceElements[i].toString() + "\n");	
					} else {
						message += ((stackTraceElements[i]).toString() + "\n");	
					}
				}
				
				logger.trace(constants[54], className, constants[82], constants[68] + message);
				logger.exit(constants[54], className, constants[3], constants[36] + er.getMessage());
				throw new NoSuchAlgorithmException(message + "\n" + er.getMessage());
			}		
			
			AlgorithmParameterSpec algSpec = null;
			// A parameter spec is built only for these two provider names and only in FIPS mode;
			// otherwise algSpec stays null.
			if (providerName.equalsIgnoreCase(constants[83]) || providerName.equalsIgnoreCase(constants[50])) {
				
				if (fipsEnabled) {
					
					if (generator.getAlgorithm().equals(constants[72])) {
					
						logger.trace(constants[54], className, constants[40], constants[78] + providerName);
						try {
							
							// The spec class is loaded by name at run time, so it is needed only
							// when this branch runs. Its int constructor gets 256 for this
							// algorithm.
							Class c = Class.forName(constants[9]);
							Object[] obj = new Object[] { new Integer(256) };
							algSpec = (AlgorithmParameterSpec) c.getConstructor(int.class).newInstance(obj);
							
						} catch (Exception e) {
							
							logger.exit(constants[54], className, constants[2], constants[36] + e);
							throw new KLMException(e);
						}
					} else {
						
						logger.trace(constants[54], className, constants[63], constants[27] + providerName);
						try {
							
							// Other algorithms get the same spec class built through its
							// no-argument constructor.
							Class c = Class.forName(constants[9]);
							Object[] obj = new Object[] {};
							algSpec = (AlgorithmParameterSpec) c.getConstructor().newInstance(obj);
							
						} catch (Exception e) {
							
							logger.exit(constants[54], className, constants[59], constants[36] + e);
							throw new KLMException(e);
						}					

					}
				}
			}

			try {
				
				if (algSpec!=null){
				
					// A built spec takes priority over the size-based init below. No SecureRandom
					// is passed, so the choice of randomness is left to the provider.
					generator.init(algSpec, null);
				
				} else if(generator.getAlgorithm().equals(constants[72])) {
				
					logger.trace(constants[54], className, constants[0], constants[35] + providerName);
					generator.init(256);
				
				} else {
				
					// Any other algorithm is left uninitialised and uses the provider's defaults;
					// the trace only records that.
					logger.trace(constants[54], className, constants[53], constants[56] + providerName);
				}
				
			} catch (InvalidAlgorithmParameterException e) {
				
				logger.exit(constants[54], className, constants[71], constants[36] + e);
				throw new KLMException(e);
			}
			
			key = generator.generateKey();
		}
		
		return key;
	}
	

    /**
     * Wraps the same secret key once for each public key. Row i of the result belongs to
     * publicKeys[i], and an empty array gives an empty result after the cipher lookup.
     */
    public byte[][] wrapKeys(PublicKey[] publicKeys, SecretKey unwrappedKey) throws KLMException {

		Cipher cipher = null;
		byte[][] wrappedKeys = new byte[publicKeys.length][];
		if(!useProvider){	
			try {
				cipher = Cipher.getInstance(constants[6], providerName);	
			} catch (Exception e) {

				logger.exit(constants[54], className, constants[57], constants[36] + e);
				throw new KLMException(e.getMessage());
				
			} catch (Error er) {
				String message = null;
				StackTraceElement stackTraceElements[] = er.getStackTrace();
				for (int i = 0; i < stackTraceElements.length; i++) { 
					if (message == null) {
						message = new String(stackTraceElements[i].toString() + "\n");	
					} else {
						message += ((stackTraceElements[i]).toString() + "\n");	
					}
				}
				
				logger.trace(constants[54], className, constants[8], constants[68] + message);
				logger.exit(constants[54], className, constants[31], constants[36] + er.getMessage());
				throw new KLMException(message + "\n" + er.getMessage());
			}

			try {
				for (int i = 0; i < publicKeys.length; i++) {
					try{
						
				        // One cipher instance is re-initialised for each key, so each wrap uses
				        // only that key.
				        cipher.init(Cipher.WRAP_MODE, publicKeys[i]);			          
			            wrappedKeys[i] = cipher.wrap(unwrappedKey);
			            
					} catch (Exception e) {
						
						// The first key that fails aborts the whole call, and no partial results
						// are returned.
						logger.exit(constants[54], className, constants[5], constants[36] + e);
						throw new KLMException(e.getMessage());
					}
				}
			
			} catch (Error er) {
			
				throw er;
			}
		} else{

			synchronized(provider){

				try {
					cipher = Cipher.getInstance(constants[6],provider);	
				} catch (Exception e) {
					logger.exit(constants[54], className, constants[22], constants[36] + e);
					throw new KLMException(e.getMessage());
				} catch (Error er) {
					String message = null;
					StackTraceElement stackTraceElements[] = er.getStackTrace();
					for (int i = 0; i < stackTraceElements.length; i++) { 
						if (message == null) {
							message = new String(stackTraceElements[i].toString() + "\n");	
						} else {
							message += ((stackTraceElements[i]).toString() + "\n");	
						}
					}
					
					logger.trace(constants[54], className, constants[58], constants[68] + message);
					logger.exit(constants[54], className, constants[46], constants[36] + er.getMessage());
					throw new KLMException(message + "\n" + er.getMessage());
				}	

				try {
					for (int i = 0; i < publicKeys.length; i++) {
						try{
							
					        cipher.init(Cipher.WRAP_MODE, publicKeys[i]);			          
				            wrappedKeys[i] = cipher.wrap(unwrappedKey);
						}catch (Exception e){
							logger.exit(constants[54], className, constants[48], constants[36] + e);
							throw new KLMException(e.getMessage());
						}
					}
				
				} catch (Error er) {
					
					throw er;
				}	
			}
		}
				
		return wrappedKeys;
	}

	/**
	 * Unwraps the bytes with the private key as a SECRET_KEY of wrappedKeyAlgorithm. The cast
	 * fails, and is reported as KLMException, if the provider returns a different key type.
	 */
	public SecretKey unwrapKey(byte[] wrappedKey, PrivateKey unwrappingKey, String wrappedKeyAlgorithm) throws KLMException {
		
		Cipher cipher = null;		
		
		if(useProvider) {
			
			synchronized(provider){
					
				try {
					cipher = Cipher.getInstance(constants[6], provider);
		      	} catch (Exception e) {
		      		logger.exit(constants[54], className, constants[47], constants[36] + e);
		      		throw new KLMException(e.getMessage());
		      	} catch (Error er) {
		      		String message = null;
		      		StackTraceElement stackTraceElements[] = er.getStackTrace();
		      		for (int i = 0; i < stackTraceElements.length; i++) { 
		      			if (message == null) {
		      				message = new String(stackTraceElements[i].toString() + "\n");	
		      			} else {
		      				message += ((stackTraceElements[i]).toString() + "\n");	
		      			}
		      		}
		      	
		      		logger.trace(constants[54], className, constants[30], constants[68] + message);
		      		logger.exit(constants[54], className, constants[28], constants[36] + er);
		      		throw new KLMException(message + "\n" + er.getMessage());
		      	}
	
				try {
					cipher.init(Cipher.UNWRAP_MODE, unwrappingKey);
					return (SecretKey)cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, Cipher.SECRET_KEY);
			
				} catch (Exception e) {
					logger.exit(constants[54], className, constants[84], constants[36] + e);
					throw new KLMException(e.getMessage());
				}
			}
        }       
		else {
			try {
				cipher = Cipher.getInstance(constants[6], this.providerName );
	      	} catch (Exception e) {
	      		logger.exit(constants[54], className, constants[25], constants[36] + e);
	      		throw new KLMException(e.getMessage());
	      	} catch (Error er) {
	      		String message = null;
	      		StackTraceElement stackTraceElements[] = er.getStackTrace();
	      		for (int i = 0; i < stackTraceElements.length; i++) { 
	      			if (message == null) {
	      				message = new String(stackTraceElements[i].toString() + "\n");	
	      			} else {
	      				message += ((stackTraceElements[i]).toString() + "\n");	
	      			}
	      		}
	      	
	      		logger.trace(constants[54], className, constants[33], constants[68] + message);
	      		logger.exit(constants[54], className, constants[76], constants[36] + er.getMessage());
	      		throw new KLMException(message + "\n" + er.getMessage());
	      	}
			
			try {
				
				// For these two provider names in FIPS mode, unwrapping needs a parameter spec.
				// Every other case uses the plain two-argument init.
				if (providerName.equalsIgnoreCase(constants[7]) || providerName.equalsIgnoreCase(constants[79])){
					if (fipsEnabled) {		
						logger.trace(constants[54], className, constants[86], constants[11]);
					
						// The spec class is loaded reflectively and built through its no-argument
						// constructor, then passed with a null SecureRandom.
						Class c = Class.forName(constants[43]);
						Object[] obj = new Object[] {};
						AlgorithmParameterSpec paramSpec = (AlgorithmParameterSpec) c.getConstructor().newInstance(obj);
					
						cipher.init(Cipher.UNWRAP_MODE, unwrappingKey, paramSpec, null);					
					} else {
						cipher.init(Cipher.UNWRAP_MODE, unwrappingKey);
					}
				} else {
					cipher.init(Cipher.UNWRAP_MODE, unwrappingKey);
				}
				
				return (SecretKey)cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, Cipher.SECRET_KEY);
				
			} catch (Exception e) {
				logger.exit(constants[54], className, constants[17], constants[36] + e);
				throw new KLMException(e.getMessage());
			}
		}
		
	}

	/**
	 * Parses an X.509 SubjectPublicKeyInfo encoding into an RSA key. A key that is not RSA fails
	 * the cast, and the resulting ClassCastException is caught and rethrown as KLMException.
	 */
	RSAPublicKey toRsaPublicKey(X509EncodedKeySpec publicKeyInfo) throws KLMException {
		RSAPublicKey rsaPublicKey = null;
		if(useProvider) {
			
			synchronized(provider){
								
				try {
					KeyFactory factory = KeyFactory.getInstance(constants[87], provider);	
					rsaPublicKey = (RSAPublicKey)factory.generatePublic(publicKeyInfo);
					
				} catch (Exception e) {
					logger.exit(constants[54], className, constants[26], constants[36] + e);
					throw new KLMException(e.getMessage());
				}
			}
		
		} else{
			try {
				
				KeyFactory factory = KeyFactory.getInstance(constants[6], this.providerName );
				rsaPublicKey = (RSAPublicKey)factory.generatePublic(publicKeyInfo);
				
			} catch (Exception e) {
				logger.exit(constants[54], className, constants[20], constants[36] + e);
				throw new KLMException(e.getMessage());
			}
		}
		
		return rsaPublicKey;
	}

	/**
	 * Turns a raw SecretKeySpec into a provider key through SecretKeyFactory for the given
	 * algorithm.
	 */
	SecretKey createSecretKey(String algorithm, SecretKeySpec keySpec) throws KLMException {
		
		SecretKey cryptoKey = null;

		if(useProvider) {
			
			synchronized (provider) {
				
				try {
					cryptoKey = SecretKeyFactory.getInstance(algorithm, provider).generateSecret(keySpec);
					
				} catch (Exception e) {
					
					logger.exit(constants[54], className, constants[39], constants[36] + e);
					throw new KLMException(e.getMessage());
				}
			}

		} else{

			try {
				cryptoKey = SecretKeyFactory.getInstance(
						algorithm, this.providerName).generateSecret(keySpec);
				
			} catch (Exception e) {
				logger.exit(constants[54], className, constants[81], constants[36] + e);
				throw new KLMException(e.getMessage());
			}
		
		}
		
		return cryptoKey;
	}

	public String getProviderName() {
		
		return this.providerName;
	}

	/**
	 * Returns false when the signature does not match. Only lookup, key or format problems raise
	 * KLMException.
	 */
	public boolean verifySignature(PublicKey key, String algorithm, byte[] signature, byte[] encdata) throws KLMException {
		
		boolean retVal = false;

		if(useProvider){
			synchronized(provider){
				try {
					Signature sig = Signature.getInstance(algorithm,provider);

					sig.initVerify(key);

					sig.update(encdata);
					
					retVal = sig.verify(signature);
					
				} catch (Exception fe) {
					logger.exit(constants[75], className, constants[61], constants[37] + fe);
					throw new KLMException(fe.getMessage());
				}
			}
		} else{

			try {
			
				Signature sig = Signature.getInstance(algorithm, this.providerName);

				sig.initVerify(key);

				sig.update(encdata);
			
				retVal = sig.verify(signature);
				
			} catch (Exception fe) {
				logger.exit(constants[54], className, constants[66], constants[36] + fe);
				throw new KLMException(fe.getMessage());
			}
		}
		
		return retVal;
	}


	/**
	 * Uses the default provider lookup, not providerName, and the same algorithm name labels the
	 * key. Only count bytes from start are processed.
	 */
	public byte[] computeMac(String algorithm, byte[] secretKey, byte[] buffer, int start, int count) throws KLMException {
	
		try {

			SecretKeySpec key = new SecretKeySpec(secretKey, algorithm);			
			Mac mac = Mac.getInstance(algorithm);
			mac.init(key, null);
			mac.update(buffer, start, count);
			byte[] ret = mac.doFinal();
			return ret;
			
		} catch (Exception e) {
			logger.exit(constants[54], className, constants[23], constants[36] + e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Key and MAC algorithms come from the table, and the whole buffer is processed.
	 * MessageDigest.isEqual compares expected and computed values, and a length mismatch gives
	 * false.
	 */
	public boolean verifyMac(String algorithm, byte[] secretKey, byte[] buffer, byte[] mac) throws KLMException {
		
		try {

			SecretKeySpec key = new SecretKeySpec(secretKey, constants[42]);			
			Mac mac2 = Mac.getInstance(constants[55]);
			mac2.init(key, null);
			mac2.update(buffer);
			byte[] ret = mac2.doFinal();
			if(!MessageDigest.isEqual(mac, ret)) {
				return false;
			} else {
				return true;
			}	
		} catch (Exception e) {
			logger.exit(constants[54], className, constants[1], constants[36] + e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Returns a two-element array: index 0 holds the ciphertext and index 1 holds the IV the
	 * cipher chose. Both are fresh copies.
	 */
	public byte[][] encryptWithKey(String algorithm, SecretKey keyspec, byte[] data, boolean padded) throws KLMException {
		
		byte[][] toReturn = new byte[2][];
		Cipher cipher = null;
		byte[] encrypted = null;
		byte[] iv = null;
		try {
	      	cipher = Cipher.getInstance(algorithm, this.providerName);
	    } catch (Exception e) {
	      	logger.exit(constants[54], className, constants[32], constants[36] + e);
	        throw new KLMException(e.getMessage());
	    } catch (Error er) {
	        String message = null;
	        StackTraceElement stackTraceElements[] = er.getStackTrace();
	        for (int i = 0; i < stackTraceElements.length; i++) { 
	        	if (message == null) {
	         		message = new String(stackTraceElements[i].toString() + "\n");	
	        	} else {
	        		message += ((stackTraceElements[i]).toString() + "\n");	
	        	}
	        }	
	        	
	        logger.trace(constants[54], className, constants[19], constants[67] + message);
	        logger.exit(constants[54], className, constants[16], constants[36] + er.getMessage());
	        throw new KLMException(message + "\n" + er.getMessage());	
	    }

		if (padded) {
			// Pads up to the next multiple of 16. With 20 bytes, padMod is (16 - 4) % 16 = 12, so
			// 32 bytes go in. With 32 bytes, padMod is 0 and no padding is added.
			int padMod = (16 - data.length % 16) % 16;
			byte[] padArray = null;
			if (padMod != 0) {
				padArray = new byte[padMod];
				byte counter = 1;
				// Padding bytes run 1, 2, ... up to padMod-1, and the last padding byte is 0. For
				// padMod 12 that is 1 to 11 followed by 0.
				for (int i = 0; i < padMod - 1; i++) {
					padArray[i] = counter++;
				}
				padArray[padMod - 1] = 0;
			}	
			byte[] plainText = new byte[data.length + padMod];
			System.arraycopy(data, 0, plainText, 0, data.length);
			if (padMod != 0) {
				System.arraycopy(padArray, 0, plainText, data.length, padMod);
			}
			data = plainText;
		} else {
			// In the unpadded case data goes to the cipher as given, so its length must already
			// suit the cipher's mode.
			byte[] temp = new byte[data.length];
			System.arraycopy(data, 0, temp, 0, temp.length);
		}
		
		try {
			// No IV is passed to init, so the cipher creates any IV its mode needs, and getIV
			// reads it back after encryption.
			cipher.init(Cipher.ENCRYPT_MODE, keyspec);
			encrypted = cipher.doFinal(data);
			iv = cipher.getIV();
			
		} catch (Exception e) {
			logger.exit(constants[54], className, constants[62], constants[36] + e);
			throw new KLMException(e.getMessage());
		}

		toReturn[0] = new byte[encrypted.length];
		toReturn[1] = new byte[iv.length];

		System.arraycopy(encrypted, 0, toReturn[0], 0, encrypted.length);
		System.arraycopy(iv, 0, toReturn[1], 0, iv.length);
		
		return toReturn;
	}
	
	
	/**
	 * Acts only when the provider name matches constants[38]; for any other provider it returns
	 * without doing anything. Keys that are token objects are left in place, and only the others
	 * are destroyed.
	 */
	void destroyKey(SecretKey keyspec) throws KLMException{
		
		try {
			
			if (!this.providerName.equalsIgnoreCase(constants[38])) {
				
				return;
			}
			
			// The key must be a PKCS11Key. Any other class throws ClassCastException, which is
			// rethrown as KLMException.
			if (!((PKCS11Key)keyspec).getToken())
			
			   (((PKCS11Key)keyspec).getObject()).destroy();
		
		} catch (Exception e) {
			logger.exit(constants[54], className, constants[10], constants[36] + e);
			throw new KLMException(e.getMessage());
		}
			
	}


	/**
	 * Encrypts through doCipher with the given key bytes, key type, IV and optional aad.
	 */
	public byte[] encrypt(String algorithm, byte[] keyBytes, String type,
			byte[] plainText, byte[] iv, byte[] aad) throws Exception {

		return doCipher(algorithm, Cipher.ENCRYPT_MODE, keyBytes,
				type, plainText, iv, aad);
	}

	/**
	 * Decrypts through doCipher; the arguments mean the same as for encrypt.
	 */
	public byte[] decrypt(String algorithm, byte[] keyBytes, String type,
			byte[] cipherText, byte[] iv, byte[] aad) throws Exception {

		return doCipher(algorithm, Cipher.DECRYPT_MODE, keyBytes,
				type, cipherText, iv, aad);
	}	

	
	/**
	 * Builds the key from raw bytes labelled with type and initialises with the given IV. A null
	 * iv makes IvParameterSpec throw, which is rethrown as KLMException.
	 */
	protected byte[] doCipher(String algorithm, int mode, byte[] keyBytes,
			String type, byte[] data, byte[] iv, byte[] aad) throws Exception {
		
		String cipherName = constants[65];
		
		Cipher c = null;
		
		try {
			
			c = Cipher.getInstance(algorithm, providerName);

	    } catch (Exception e) {
	      	logger.exit(constants[54], className, constants[24], constants[36] + e);
	        throw new KLMException(e.getMessage());

	    } catch (Error er) {
	        String message = null;
	        StackTraceElement stackTraceElements[] = er.getStackTrace();
	        for (int i = 0; i < stackTraceElements.length; i++) { 
	        	if (message == null) {
	         		message = new String(stackTraceElements[i].toString() + "\n");	
	        	} else {
	        		message += ((stackTraceElements[i]).toString() + "\n");	
	        	}
	        }	
	        	
	        logger.trace(constants[54], className, constants[45], constants[68] + message);
	        logger.exit(constants[54], className, constants[34], constants[36] + er.getMessage());
	        throw new KLMException(message + "\n" + er.getMessage());	
	    }
		
		try {
			
			SecretKeySpec sk = new SecretKeySpec(keyBytes, type);
			IvParameterSpec ivpSpec  = new IvParameterSpec(iv);
			
			c.init(mode, sk, ivpSpec);

			// aad is optional; when present it goes through update before doFinal processes data.
			if(aad != null) {

				c.update(aad);
			
			}
			
			return c.doFinal(data);
			
		} catch (Exception e) {
			logger.exit(constants[54], className, constants[85], constants[36] + e);
			throw new KLMException(e.getMessage());
       		
		}
	}

	/**
	 * Hashes each alias with the table's digest algorithm and keeps the input order. An empty
	 * input gives an empty list, and a null element throws.
	 */
	public ArrayList digestAliases(byte[][] aliases)
		throws Exception {

		ArrayList<byte[]> digestedAliases = new ArrayList<byte[]>();
			
		for(int i=0; i< aliases.length; i++) {
			
				digestedAliases.add(digest(constants[51], aliases[i], 0, aliases[i].length));
				
		}
		
		return digestedAliases;

	}
		
	/**
	 * Returns a one-element array holding the certificate the data store keeps under alias. A null
	 * alias is rejected before any lookup.
	 */
	public Certificate[] getCertificateChain(String alias) throws Exception {

		if (alias == null) {
		
			throw new KLMException(constants[21]);
		
		}

		Certificate [] result = new Certificate[1];

		result[0] = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
	
		return result;

	}


	/**
	 * Returns null for a null or empty list. Otherwise result[i] is the certificate for
	 * certAliases.get(i), and every element must be a String.
	 */
	public Certificate[] getCertificatesByAliases(ArrayList certAliases) throws Exception {

		if (certAliases == null || certAliases.size()<1) {
		
			return null;
		
		}

		Certificate[] result = new Certificate[certAliases.size()];

		for (int i=0;i<certAliases.size(); i++) {

			String certAlias = (String) certAliases.get(i);

			result[i] = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias).getCertificateMaterial();

		}
		return result;

	}

	/**
	 * Null on either side gives false, as do different lengths. Otherwise the arrays are compared
	 * byte by byte up to the first difference.
	 */
	private boolean bytesEqual(byte[] b1, byte[] b2) {
		
		if (b1 == null || b2 == null) {
			
			return false;
		}

		if (b1.length != b2.length) {
		
			return false;
		}

		for (int i = 0; i < b1.length; i++) {
			
			if (b1[i] != b2[i]) {
			
				return false;
			
			}
		}

		return true;
	}

	

	/**
	 * Signs with the first private key the data store returns for alias, using the default
	 * provider. The digest bytes are passed to update as the data to sign.
	 */
	public byte[] sign(String alias, String algorithm, byte[] digest, Certificate certificate, char[] password) throws Exception {
		
		Signature sig = Signature.getInstance(algorithm);
		
		PrivateKey key = (PrivateKey) APIUtil.getDataStore()
				.getKeyMaterialByAlias(alias, ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();

		sig.initSign(key);
	
		sig.update(digest);

		return sig.sign();
	}


	public boolean isDisabled() {
		
		return disabled;
	}

}
