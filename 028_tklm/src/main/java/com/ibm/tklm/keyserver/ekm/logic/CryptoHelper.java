/*
 * Performs the plugin's cryptographic work on top of the JCA: digests, secret key generation,
 * wrapping and unwrapping of secret keys with asymmetric keys, signature and MAC checks, symmetric
 * encryption, and certificate or private key lookups through the data store. The constructor reads
 * the EKM manager's configuration once to set a provider name and a FIPS flag, and later calls
 * read those fields. Most operations have two paths: with useProvider set they request services
 * from the Provider object and hold its lock, otherwise they request them by provider name. Log
 * text and lookup names come from a string table that the static initializer fills before any
 * instance is built.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.lang.reflect.Constructor;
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

/**
 * Each instance keeps its own provider choice and mode; instances share only the static string
 * table and className.
 */
public class CryptoHelper {
	/**
	 * Table of log text, configuration keys, provider names and algorithm names; every index used
	 * below points into it, so reordering entries changes which text each call gets.
	 */
	private static final String[] strings;
	//This section handles all the logic pertaining to cryptographic operations for the plugin
	private KMSDebug debug;
	/**
	 * Name passed to each by-name getInstance call; set once in the constructor and also compared
	 * against table entries to choose FIPS parameters and key destruction.
	 */
	String	providerName = null;
	/**
	 * Provider object used, and locked on, by each method whose useProvider branch runs; the
	 * by-name paths ignore it.
	 */
	Provider provider = null;
	/**
	 * Chooses between the Provider-object paths and the by-name paths in the dual-path methods;
	 * computeMac, verifyMac, encryptWithIv, cipherData and sign never read it.
	 */
	boolean useProvider = false;
	/**
	 * Set by the constructor from the configured mode; on the by-name paths it adds reflective
	 * parameter objects to key generation and unwrapping for the provider names those methods
	 * check.
	 */
	private boolean fipsMode = false;
	private boolean initialized = false;	
	
	/**
	 * Initializes a new crypto helper and selects its crypto provider
	 * @param manager the EKM manager holding the configuration
	 * @throws KLMException
	 */
	public CryptoHelper( EkmManager manager) throws KLMException{
		// The debug instance is fetched first because every log call below uses it.
		debug = KMSDebug.getInstance();
		String methodName = strings[66];
		debug.entry(strings[46], className, methodName);
		
		// A missing provider setting (null), or any value that differs from table entry 60
		// ignoring case, falls to the default provider name in table entry 57.
		String pName = (String)manager.getConfig().get(strings[1]);
		if( pName != null && pName.compareToIgnoreCase(strings[60])==0 ){
			// The name comes from TKLMUtil's configured FIPS provider; the result of getProvider
			// is not stored, so only the name is kept.
			this.providerName = TKLMUtil.getConfiguredJCEFipsProvider();
			TKLMUtil.getProvider(providerName);
		}else{
			this.providerName = strings[57];
		}
		
		methodName = strings[40];
		// Mode is read separately from the provider choice, so a FIPS provider name can pair with
		// fipsMode false and the reverse.
		String mode = (String)(manager.getConfig()).get(strings[14]);
		// A missing mode setting is replaced by table entry 27 and then compared like any
		// configured value.
		if( mode == null ) mode = strings[27];
		if( mode.compareToIgnoreCase(strings[12])==0 ){
			//fips mode
			debug.trace(strings[46], className, methodName, strings[58]);
			fipsMode = true;
		}else{
			//regular mode
			debug.trace(strings[46], className, methodName, strings[16]);
			fipsMode = false;
		}
		
		debug.exit(strings[46], className, methodName);
	}//CryptoHelper
	
	
	
	/**
	 * hashes a incoming data with the specified algorithm
	 * @param algorithm
	 * @param value
	 * @param offset
	 * @param length
	 * @return
	 * @throws KLMException
	 */
	public byte[] digest( final String algorithm, final byte[] value, final int offset, final int length) throws KLMException{
		byte[] digestedValue = null;
		
		// Both paths share one fallback: ask the chosen provider first, and if that fails ask the
		// JCA for any installed provider that offers the algorithm.
		if(useProvider){
			synchronized(provider){
				// provider is initialized
				MessageDigest messageDigest = null;
				try{
					messageDigest = MessageDigest.getInstance(algorithm, provider);
				}catch( NoSuchAlgorithmException ne){
					try{
						// If no installed provider offers the algorithm either, the first failure,
						// not this one, is wrapped in the thrown KLMException.
						messageDigest = MessageDigest.getInstance(algorithm);	
					}catch( NoSuchAlgorithmException kle ){
						// unable to get a digest instance
						String methodName = strings[7];
						debug.exit(strings[46], className, methodName, strings[68] + kle);
						throw new KLMException(ne);
					}//try -- catch
				}//try -- catch
				// MessageDigest.update rejects an offset and length that run past value with
				// IllegalArgumentException, which is not caught here; for a 10-byte value, offset
				// 4 and length 6 hash bytes 4 through 9.
				messageDigest.update(value, offset, length);
				digestedValue = messageDigest.digest();
			}//synchronized		
		}else{
			MessageDigest messageDigest = null;
			try{
				// Catches Exception rather than only NoSuchAlgorithmException because a by-name
				// lookup also fails with NoSuchProviderException when providerName is not
				// installed; both cases fall back.
				messageDigest = MessageDigest.getInstance(algorithm, this.providerName);
			}catch( Exception ke){
				String methodName = strings[61];
				debug.trace(strings[46], className, methodName, strings[25] + ke);
				try{
					messageDigest = MessageDigest.getInstance(algorithm);	
				}catch( NoSuchAlgorithmException kle ){
					// unable to get a digest instance
					String methodName2 = strings[61];
					debug.exit(strings[46], className, methodName2, strings[68] + kle);
					throw new KLMException(ke);
				}
			}
			messageDigest.update(value, offset, length);
			digestedValue = messageDigest.digest();
		}
		//one of the previous sections handled it
		return digestedValue;
	}//digest
	
	
	/**
	 * Creates a secret key using the passed in algorithm and crypto provider or system provider
	 * @param algorithm
	 * @return the generated secret key
	 * @throws KLMException
	 */
	SecretKey generateSecretKey( final String algorithm)
		throws KLMException, NoSuchAlgorithmException{

		SecretKey generatedKey = null;
		if(useProvider){
			// Lookup, sizing and generation all run under the provider's lock, so concurrent
			// callers never use the Provider object at the same time.
			synchronized(provider){
				KeyGenerator keyGeneratorSpi = null;
				try{
					keyGeneratorSpi = KeyGenerator.getInstance(algorithm, provider);
				}catch(NoSuchAlgorithmException e){
					String methodName = strings[42];
					debug.exit(strings[46], className, methodName, strings[68] + e);
					// Only the message survives; the caller gets a NoSuchAlgorithmException
					// whatever the original exception type.
					throw new NoSuchAlgorithmException(e.getMessage());
				}catch(Error err){
					// Builds text from the Error's stack, one frame per line, before the message;
					// if the error has no frames ste stays null and concatenation writes null at
					// the start.
					String ste = null;
					StackTraceElement[] stea = err.getStackTrace();
					for(int i=0; i<stea.length; i++){	
						if( ste == null )
							ste = stea[i].toString() +"\n";
						else
							ste += stea[i].toString() +"\n";
					}//for
					String methodName = strings[56];
					debug.trace(strings[46], className, methodName, strings[38] + ste);
					
					String methodName2 = strings[73];
					debug.exit(strings[46], className, methodName2, strings[68] + err);
					throw new NoSuchAlgorithmException(ste+"\n"+err.getMessage());
				}//try -- catch
				// Only the algorithm named by table entry 75 gets an explicit 256-bit size; others
				// keep the provider's default.
				if( keyGeneratorSpi.getAlgorithm().equals(strings[75]) ){
					keyGeneratorSpi.init(256);
				}
				generatedKey = keyGeneratorSpi.generateKey();
			}//synchronized		
		}else{
			KeyGenerator keyGeneratorSpi = null;
			// Stays null unless the FIPS branch below builds a spec; its value decides which init
			// call runs.
			AlgorithmParameterSpec secSpec = null;
			try{
				keyGeneratorSpi = KeyGenerator.getInstance(algorithm, this.providerName);
			}catch(Exception e){
				String methodName = strings[39];
				debug.exit(strings[46], className, methodName, strings[68] + e);
				throw new NoSuchAlgorithmException(e.getMessage());
			}catch(Error err){
				String ste = null;
				StackTraceElement[] stea = err.getStackTrace();
				for(int i=0; i<stea.length; i++){	
					if( ste == null )
						ste = stea[i].toString() +"\n";
					else
						ste += stea[i].toString() +"\n";
				}//for
				String methodName = strings[79];
				debug.trace(strings[46], className, methodName, strings[38] + ste);
				
				String methodName2 = strings[3];
				debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
				throw new NoSuchAlgorithmException(ste+"\n"+err.getMessage());
			}
			// A reflective spec is built only when the provider name matches one of two table
			// entries ignoring case and fipsMode is on; otherwise the plain init path below runs.
			if( this.providerName.equalsIgnoreCase(strings[20]) ||
				this.providerName.equalsIgnoreCase(strings[13]) ){
				if( fipsMode ){
					// build the key generation parameters by reflection
					if( keyGeneratorSpi.getAlgorithm().equals(strings[78]) ){
						String methodName = strings[17];
						debug.trace(strings[46], className, methodName, strings[47] + this.providerName);
						try{
							// The parameter class in table entry 43 is loaded at run time, so this
							// code compiles without it; a missing class or constructor ends the
							// call with KLMException.
							Class secClass = Class.forName(strings[43]);
							Constructor secConstructor = secClass.getConstructor(new Class[]{Integer.TYPE});
							// For the algorithm in table entry 78 the spec is built through its
							// int constructor with 256; other algorithms use the no-argument
							// constructor below.
							secSpec = (AlgorithmParameterSpec)secConstructor.newInstance(new Object[]{new Integer(256)});
						}catch (Exception ex){
							debug.exit(strings[46], className, strings[9], strings[68] + ex);
							throw new KLMException(ex);
						}//try -- catch
					}else{
						String methodName = strings[71];
						debug.trace(strings[46], className, methodName, strings[26] + this.providerName);
						try{
							Class secClass = Class.forName(strings[43]);
							Constructor secConstructor = secClass.getConstructor(new Class[]{});
							secSpec = (AlgorithmParameterSpec)secConstructor.newInstance(new Object[]{});
						}catch (Exception ex){
							String methodName2 = strings[48];
							debug.exit(strings[46], className, methodName2, strings[68] + ex);
							throw new KLMException(ex);
						}//try -- catch
					}
				}
			}//if
			if (secSpec != null){
				try{
					// A spec the generator rejects ends the call with KLMException instead of
					// falling back to a plain init.
					keyGeneratorSpi.init(secSpec, null);  
				}catch (InvalidAlgorithmParameterException ex){
					String methodName2 = strings[54];
					debug.exit(strings[46], className, methodName2, strings[68] + ex);
					throw new KLMException(ex);
				}//try -- catch
			}else{
				// Without a spec, the algorithm in table entry 78 is still sized to 256 bits,
				// matching the FIPS path; any other algorithm is only logged and keeps the
				// provider default.
				if( keyGeneratorSpi.getAlgorithm().equals(strings[78]) ){
					String methodName = strings[10];
					debug.trace(strings[46], className, methodName, strings[49] + this.providerName);
					keyGeneratorSpi.init(256);
				}else{
					String methodName = strings[65];
					debug.trace(strings[46], className, methodName, strings[29] + this.providerName);
				}
			}//if
			generatedKey = keyGeneratorSpi.generateKey();
		}
		//process handled it
		return generatedKey;
	}//generateSecretKey
	
	/**
	 * Wraps a secret key with each of the given public keys
	 * @param publicKeys
	 * @param aesKey
	 * @return the wrapped keys
	 * @throws KLMException
	 */
	public byte[][] wrapKeys( final PublicKey[] publicKeys, SecretKey aesKey) 
			throws KLMException{
		 
		// Row i receives the key wrapped under publicKeys[i]; a null array fails here with
		// NullPointerException, and an empty array returns an empty result after the cipher is
		// still obtained.
		byte[][] wrappedKeys = new byte[publicKeys.length][];
		String methodName;
		Cipher cipher = null;		
		if(!useProvider){
		    try{
		    	// Wrapping and unwrapping both use the transformation in table entry 82, which
		    	// keeps the two methods compatible.
		    	cipher = Cipher.getInstance( strings[82], this.providerName);
		    }catch(Exception ke){
		    	String methodName1 = strings[62];
				debug.exit(strings[46], className, methodName1, strings[68] + ke);
				throw new KLMException(ke.getMessage());
		    }catch(Error err){
				String ste = null;
				StackTraceElement[] stea = err.getStackTrace();
				for(int i=0; i<stea.length; i++){	
					if( ste == null )
						ste = stea[i].toString() +"\n";
					else
						ste += stea[i].toString() +"\n";
				}//for
				String methodName3 = strings[59];
				debug.trace(strings[46], className, methodName3, strings[38] + ste);
						
				String methodName2 = strings[76];
				debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
				throw new KLMException(ste+"\n"+err.getMessage());
			}			
			
			try{
		    //create a wrapKey cipher
				for( int i=0; i<publicKeys.length; i++){
					// Reinitializing resets the Cipher, so one instance serves every key in the
					// batch.
					cipher.init(Cipher.WRAP_MODE, publicKeys[i]);
		    	
					wrappedKeys[i] = cipher.wrap( aesKey);
		    	
				}//for
			}catch( Exception e){
				// Reached on any wrap failure; rows already filled are dropped with the array and
				// only the message is rethrown.
				methodName = strings[34];
		    	debug.exit(strings[46], className, methodName, strings[68] + e);
		    	throw new KLMException(e.getMessage());
		    }//try -- catch
		}else{
			// Same steps as the by-name path, but the Cipher comes from the Provider object and
			// the whole batch runs while holding its lock.
			synchronized( provider ){
				//do the same thing within the synchronized block
				try{
					cipher = Cipher.getInstance( strings[82], provider);
				}catch(Exception ke){
			    	methodName= strings[4];
					debug.exit(strings[46], className, methodName, strings[68] + ke);
					throw new KLMException(ke.getMessage());
			    }catch(Error err){
					String ste = null;
					StackTraceElement[] stea = err.getStackTrace();
					for(int i=0; i<stea.length; i++){	
						if( ste == null )
							ste = stea[i].toString() +"\n";
						else
							ste += stea[i].toString() +"\n";
					}//for
					String methodName3 = strings[44];
					debug.trace(strings[46], className, methodName3, strings[38] + ste);
							
					String methodName2 = strings[21];
					debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
					throw new KLMException(ste+"\n"+err.getMessage());
				}//try -- catch
				try{
				//create a wrapKey cipher
					for( int i=0; i<publicKeys.length; i++){
						cipher.init(Cipher.WRAP_MODE, publicKeys[i]);
			    	
						wrappedKeys[i] = cipher.wrap( aesKey);
			    	
					}//for
				}catch( Exception e){
					methodName = strings[72];
			    	debug.exit(strings[46], className, methodName, strings[68] + e);
			    	throw new KLMException(e.getMessage());
			    }//try -- catch
			}//synchronized
		}//if -- else
		
		return wrappedKeys;
	
	}//wrapKeys
	
	/**
	 * Unwraps a key with a private key using an asymetric algorithm and returns the associated secret key
	 * @param aesKeyBlock the wrapped key block
	 * @param encodedPrivateKey
	 * @param algorithm
	 * @return the unwrapped secret key
	 * @throws KLMException
	 */
	public SecretKey unwrapKey( final byte[] aesKeyBlock, 
			final PrivateKey encodedPrivateKey,
			final String algorithm)
			throws KLMException{
		String methodName;
		SecretKey secretKey = null;
		if(useProvider){
			synchronized( provider ){
				//create a cipher
				Cipher cipher = null;
				try{
					cipher = Cipher.getInstance( strings[82], provider);
				}catch(Exception ke){
			    	methodName = strings[84];
					debug.exit(strings[46], className, methodName, strings[68] + ke);
					throw new KLMException(ke.getMessage());
			    }catch(Error err){
					String ste = null;
					StackTraceElement[] stea = err.getStackTrace();
					for(int i=0; i<stea.length; i++){	
						if( ste == null )
							ste = stea[i].toString() +"\n";
						else
							ste += stea[i].toString() +"\n";
					}//for
					String methodName3 = strings[19];
					debug.trace(strings[46], className, methodName3, strings[41] + ste);
							
					String methodName2 = strings[74];
					debug.exit(strings[46], className, methodName2, strings[68] + err);
					throw new KLMException(ste+"\n"+err.getMessage());
				}//try -- catch
				
			    try{
					cipher.init(Cipher.UNWRAP_MODE, encodedPrivateKey);
					// algorithm names the key algorithm of the returned key, not the wrapping
					// cipher; Cipher.SECRET_KEY makes unwrap build a secret key, which the cast
					// relies on.
					secretKey = (SecretKey)cipher.unwrap(aesKeyBlock, algorithm, Cipher.SECRET_KEY);
				}catch(Exception e){
					methodName = strings[51];
			    	debug.exit(strings[46], className, methodName, strings[68] + e);
			    	throw new KLMException(e.getMessage());
			    }//try -- catch
			}
		}else{
			//create a cipher
			Cipher cipher = null;
			try{
		    	cipher = Cipher.getInstance( strings[82], this.providerName);
		    }catch(Exception ke){
		    	methodName = strings[53];
				debug.exit(strings[46], className, methodName, strings[68] + ke);
				throw new KLMException(ke.getMessage());
		    }catch(Error err){
				String ste = null;
				StackTraceElement[] stea = err.getStackTrace();
				for(int i=0; i<stea.length; i++){	
					if( ste == null )
						ste = stea[i].toString() +"\n";
					else
						ste += stea[i].toString() +"\n";
				}//for
				String methodName3 = strings[37];
				debug.trace(strings[46], className, methodName3, strings[38] + ste);
						
				String methodName2 = strings[64];
				debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
				throw new KLMException(ste+"\n"+err.getMessage());
			}
			
		    try{
		    	// Extra parameters apply only when the provider name matches table entry 69 or 83
		    	// ignoring case and fipsMode is on; every other combination uses the two-argument
		    	// init.
		    	if( providerName.equalsIgnoreCase(strings[69]) ||
		    		providerName.equalsIgnoreCase(strings[83]) ){
		    		if( fipsMode ){
		    			//need extra parameters
		    			methodName = strings[85];
		    			debug.trace(strings[46], className, methodName, strings[70]);
		    			// The options class in table entry 63 is built through its no-argument
		    			// constructor and must implement AlgorithmParameterSpec, or the cast fails
		    			// and is reported as KLMException.
		    			Class rsaClass = Class.forName(strings[63]);
		    			Constructor rsaConstructor = rsaClass.getConstructor( new Class[] {});
		    			Object rsaOptions = rsaConstructor.newInstance( new Object[] {});
		    			cipher.init(Cipher.UNWRAP_MODE, encodedPrivateKey, (AlgorithmParameterSpec)rsaOptions, null);
		    		}else{
		    			cipher.init(Cipher.UNWRAP_MODE, encodedPrivateKey);	
		    		}//if
		    	}else{
		    		//other providers
		    		cipher.init(Cipher.UNWRAP_MODE, encodedPrivateKey);
		    	}//if
				secretKey = (SecretKey)cipher.unwrap(aesKeyBlock, algorithm, Cipher.SECRET_KEY);
			}catch (Exception e){
				methodName = strings[30];
		    	debug.exit(strings[46], className, methodName, strings[68] + e);
		    	throw new KLMException(e.getMessage());
		    }//try -- catch
		}
		//process handled it
		return secretKey;
	}//unwrapKey
	
	/**
	 * Creates an RSA public key from an X.509 encoded key spec
	 * @param spec
	 * @return pub the public key
	 * @throws KLMException
	 */
	RSAPublicKey publicKeyFromSpec( final X509EncodedKeySpec spec )
			throws KLMException{
		// Turns an X.509 SubjectPublicKeyInfo spec into a key and casts it to RSAPublicKey; a key
		// of another type fails the cast, which the catch turns into KLMException.
		RSAPublicKey pub = null;
		
		if(useProvider){
			synchronized( provider ){
				try{
				    // This path asks for a key factory under table entry 33, while the by-name
				    // path below uses table entry 82.
				    pub = (RSAPublicKey)KeyFactory.getInstance(strings[33], provider)
				   .generatePublic( spec );
				}catch( Exception ke){
				    String mName = strings[28];
				    debug.exit(strings[35], className, mName, strings[67] + ke);
				    throw new KLMException( ke.getMessage());
				}//try -- catch
			}//synchronized
		}else{
			try{
				KeyFactory zfactory = KeyFactory.getInstance( strings[82], providerName);
			    pub = (RSAPublicKey)zfactory.generatePublic( spec);
			}catch( Exception ke){
				String mName = strings[86];
				debug.exit(strings[46], className, mName, strings[68] + ke);
			    throw new KLMException( ke.getMessage());
			}//try -- catch
		}
		//one of the options handled it
		return pub;
	}//publicKeyFromSpec
	
	/**
	 * Generates a secret Key from an algorithm and a key spec
	 * @param algorithm
	 * @param keySpec
	 * @return
	 * @throws KLMException
	 */
	SecretKey generateSecret2( final String algorithm, 
			                   final SecretKeySpec keySpec)
			                   throws KLMException{
		// Converts raw key material in a SecretKeySpec into a key object of the chosen provider
		// through SecretKeyFactory; the spec's own algorithm is not checked against algorithm.
		SecretKey sk = null;
		if( useProvider){
			synchronized( provider ){
				try{
					sk = SecretKeyFactory.getInstance(algorithm,provider).generateSecret(keySpec);
				}catch( Exception ke){
				    String mName = strings[36];
				    debug.exit(strings[46], className, mName, strings[68] + ke);
					throw new KLMException( ke.getMessage());
				}//try -- catch
			}//synchronized
		}else{
			try{
				sk = SecretKeyFactory.getInstance(algorithm,providerName).generateSecret(keySpec);
			}catch( Exception e){
				String mName = strings[11];
				debug.exit(strings[46], className, mName, strings[68] + e);
				throw new KLMException( e.getMessage());
			}//try -- catch
		}//if
		//one of the other  processes handled it
		return sk;
	}//generateSecret
	
	
	public String getProviderName(){
		return this.providerName;
	}//getProviderName
	
	public boolean verifySignature( final PublicKey pubKey,
			                        final String algorithm,
			                        final byte[] signedData,
			                        final byte[] value)
			                        throws KLMException {
		
		// Every path either overwrites this with the result of verify or throws, so false always
		// means the signature check itself failed.
		boolean verified = true;
		if( useProvider ){
			synchronized( provider ){
				try {
					Signature signature = Signature.getInstance(algorithm,provider);
					signature.initVerify(pubKey);
					// value is the signed message and signedData the signature checked against it.
					signature.update(value);
					verified = signature.verify(signedData);
				} catch (Exception e) {
					String mName = strings[2];
					debug.exit(strings[46], className, mName, strings[68] + e);
					throw new KLMException( e.getMessage());
				}	
			}//synchronized
		}else{
			try {
				Signature signature = Signature.getInstance(algorithm,providerName);
				signature.initVerify(pubKey);
				signature.update(value);
				verified = signature.verify(signedData);
			} catch (Exception e) {
				String mName = strings[24];
				debug.exit(strings[46], className, mName, strings[68] + e);
				throw new KLMException( e.getMessage());
			}//try -- catch
		}//if
		return verified;
	}//verifySignature
	
	
	public byte[] computeMac( final String algorithm,
			                  final byte[] key,
			                  final byte[] data,
			                  final int offset,
			                  final int length)
			                  throws KLMException {
		 
		byte[] value = null;
		
		try {
			// The key spec takes the MAC algorithm name as its key algorithm; the Mac comes from
			// whichever installed provider offers the algorithm, whatever providerName holds.
			SecretKeySpec ks = new SecretKeySpec(key,algorithm);
            Mac m = Mac.getInstance(algorithm);
            m.init(ks, null);
            
			// Only data from offset for length bytes is authenticated; an out-of-range pair raises
			// an exception that the catch wraps in KLMException.
			m.update(data,offset,length);
            value = m.doFinal();
		} catch (Exception e) {
			String mName = strings[8];
			debug.exit(strings[46], className, mName, strings[68] + e);
			throw new KLMException( e.getMessage());
		}//try -- catch
		
		return value;
	}//computeMac
	
	public boolean verifyMac( final String algorithm,
							  final byte[] keySpecBytes,
							  final byte[] challenge,
			                  final byte[] signedData)
							  throws KLMException{
		
		boolean verified = false;
		
		try{
			// Key and MAC algorithms are fixed by table entries 23 and 22 instead of coming from a
			// parameter, and the Mac is looked up without a provider name.
			SecretKeySpec ks = new SecretKeySpec(keySpecBytes,strings[23]);
			Mac m = Mac.getInstance(strings[22]);
			m.init(ks, null);
			m.update(challenge);
			byte[] toto = m.doFinal();
			// MessageDigest.isEqual returns false for different lengths or any differing byte, so
			// a mismatch yields false rather than an exception.
			verified = MessageDigest.isEqual(signedData, toto);
		}catch(Exception e){
			String mName = strings[15];
			debug.exit(strings[46], className, mName, strings[68] + e);
            throw new KLMException( e.getMessage());
		}//try -- catch
		
		return verified;
	}//verifyMac
	
	public byte[][] encryptWithIv( final String algorithm, 
                                   final SecretKey key, 
                                   final byte[] data,
                                   final boolean addPadding)
								   throws KLMException {
		// Row 0 receives the ciphertext and row 1 the IV the cipher chose; a caller must keep both
		// to decrypt.
		byte[][] encryptedData = new byte[2][];
		Cipher cipher = null;
		try {
			// The transformation comes from the caller and is looked up by providerName only,
			// without locking.
			cipher = Cipher.getInstance( algorithm,providerName);
		} catch (Exception ce) {
			String mName = strings[77];
			debug.exit(strings[46], className, mName, strings[68] + ce);
			throw new KLMException( ce.getMessage());
		}catch(Error err){
			String ste = null;
			StackTraceElement[] stea = err.getStackTrace();
			for(int i=0; i<stea.length; i++){	
				if( ste == null )
					ste = stea[i].toString() +"\n";
				else
					ste += stea[i].toString() +"\n";
			}//for
			String methodName3 = strings[0];
			debug.trace(strings[46], className, methodName3, strings[38] + ste);
		
			String methodName2 = strings[18];
			debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
			throw new KLMException(ste+"\n"+err.getMessage());
		}

		byte[] paddedValue = null;
		byte[] res = null;
		if (addPadding) {
			// build a padded copy of the data; the encryption below uses that copy
			int sizeMissing = 0;
			int dblockSize = 16;
			// Pads to a multiple of 16 bytes with fill 1, 2, 3 and a final zero byte: 20 bytes
			// leaves 4 over, so 12 bytes 1 to 11 then 0 give 32; 31 bytes gets a single 0; 32
			// bytes gets nothing.
			int leftover = data.length % dblockSize;
			if (leftover != 0) {
				sizeMissing = dblockSize - leftover;
				byte fill = 1;
				paddedValue = new byte[sizeMissing];
				for (int i = 0; i < paddedValue.length - 1; i++) {
					paddedValue[i] = fill++;
				}
				paddedValue[paddedValue.length - 1] = 0;
			}
			// res holds data followed by the fill, so the caller's array is never modified.
			res = new byte[data.length + sizeMissing];
			try {
				System.arraycopy(data, 0, res, 0, data.length);
				if (sizeMissing != 0) {
					System.arraycopy(paddedValue, 0, res, data.length, sizeMissing);
				}
			} catch (Exception e) {
				throw e;
			}				
		} else {
			// Without padding, data is copied unchanged; a mode that needs whole blocks must
			// receive a length it accepts or doFinal fails.
			res = new byte[data.length];
			System.arraycopy(data, 0, res, 0, data.length);
		}	
		byte[] encrypted = null;
		byte[] iv = null;
		try {
            // No IV is passed, so the cipher creates one during init; getIV afterwards returns it
            // for row 1.
            cipher.init( Cipher.ENCRYPT_MODE, key );
            encrypted = cipher.doFinal(res);
            iv = cipher.getIV();
		} catch (Exception e) {
			String mName = strings[50];
			debug.exit(strings[46], className, mName, strings[68] + e);
			throw new KLMException( e.getMessage());	
		}//try -- catch
		// Both rows are fresh arrays sized exactly to what the cipher produced.
		encryptedData[0] = new byte[encrypted.length];
		encryptedData[1] = new byte[iv.length];
		System.arraycopy(encrypted, 0, encryptedData[0], 0, encrypted.length);
		System.arraycopy(iv, 0, encryptedData[1], 0, iv.length);
		
		return encryptedData;
	}

	void destroyKey(SecretKey key) throws KLMException {

		String methodName;
		try {
			// destroy a key, supported by PKCS11
			if (providerName.equalsIgnoreCase(strings[32])) {
				if (!((PKCS11Key) key).getToken()){
					((PKCS11Key) key).getObject().destroy();
				}
			}
		} catch (Exception e) {
			methodName = strings[5];
			debug.exit(strings[46], className, methodName, strings[68] + e);
			throw new KLMException(e.getMessage());
		} 
	}// destroyKey
	
	/**
	 * Encrypt the specified data using the provided algorithm, key, IV (start vector) and additional data.
	 * @param symmetricAlgorithmSO
	 * @param keyBytes
	 * @param keyAlgorithm
	 * @param data (input data to be encrypted)
	 * @param ivBytes (start vector)
	 * @param aadBytes (additional data passed to the cipher before the input data)
	 * @return
	 * @throws Exception
	 */
	public byte[] encrypt( final String symmetricAlgorithmSO, final byte[] keyBytes,
            final String keyAlgorithm, final byte[] data,
            final byte[] ivBytes, final byte[] aadBytes) throws Exception 
    {
		// Lookup, key building and error handling all happen in cipherData.
		return cipherData(symmetricAlgorithmSO, Cipher.ENCRYPT_MODE, keyBytes, keyAlgorithm, data, ivBytes, aadBytes);
	}//encrypt
	
	public byte[] decrypt( final String symmetricAlgorithmSO, final byte[] keyBytes,
            final String keyAlgorithm, final byte[] data,
            final byte[] ivBytes, final byte[] aadBytes) throws Exception {
		// Decryption needs the same key, IV and AAD that encryption used.
		return cipherData(symmetricAlgorithmSO, Cipher.DECRYPT_MODE, keyBytes, keyAlgorithm, data, ivBytes, aadBytes);
	}//decrypt
	
	/**
	 * Perform the cipher operation (encrypt/decrypt) for a specific algorithm (symmetricAlgorithmSO).
	 * 
	 * @param symmetricAlgorithmSO
	 * @param operationType (encrypt or decrypt)
	 * @param keyBytes
	 * @param keyAlgorithm
	 * @param data
	 * @param ivBytes
	 * @param aadBytes
	 * @return
	 * @throws Exception
	 */
	protected byte[] cipherData( final String symmetricAlgorithmSO, final int operationType, 
            final byte[] keyBytes, final String keyAlgorithm,
            final byte[] data, final byte[] ivBytes, final byte[] aadBytes)
            throws Exception 
    {
		String methodName = strings[81];
		byte[] result = null;
		Cipher cipher = null;
		try {
			// Unlike the dual-path methods, this always looks up the transformation by
			// providerName and never locks.
			cipher = Cipher.getInstance(symmetricAlgorithmSO, providerName);
		} catch (Exception ce) {
			methodName = strings[55];
			debug.exit(strings[46], className, methodName, strings[68] + ce);
			throw new KLMException(ce.getMessage());
		}catch(Error err){
			String ste = null;
			StackTraceElement[] stea = err.getStackTrace();
			for(int i=0; i<stea.length; i++){	
				if( ste == null )
					ste = stea[i].toString() +"\n";
				else
					ste += stea[i].toString() +"\n";
			}//for
			String methodName3 = strings[87];
			debug.trace(strings[46], className, methodName3, strings[38] + ste);
		
			String methodName2 = strings[80];
			debug.exit(strings[46], className, methodName2, strings[68] + err.getMessage());
			throw new KLMException(ste+"\n"+err.getMessage());
		}

		try{
			// The key is rebuilt from raw bytes on each call with keyAlgorithm as its algorithm;
			// the IV is required, since IvParameterSpec rejects a null array, and that failure is
			// wrapped by the outer catch.
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes,keyAlgorithm);
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			try {
				cipher.init( operationType, keySpec, ivSpec );
				// AAD is optional; when present it goes through update before doFinal receives
				// data.
				if (aadBytes != null)
				{
					cipher.update(aadBytes);
				}
			} catch (Exception e) {
				throw e;
			
			}// try - catch
			result = cipher.doFinal(data);
	
		} catch (Exception e) {
			methodName = strings[31];
			debug.exit(strings[46], className, methodName, strings[68] + e);
			throw new KLMException(e.getMessage());
		}// try -- catch
		//one of the above return values
        return result;
	}//cipherData
	
	
	/**
	 * Computes the digest of each alias
	 * @param aliases
	 * @return ArrayList of the alias digests
	 * @throws Exception
	 */
	public ArrayList getCertificatesByAliases(byte[][] aliases) throws Exception
	{
		ArrayList certificateList = new ArrayList();
		// Each list element is the digest, using the algorithm in table entry 6, of the alias
		// bytes at the same index; no certificate is read, and an empty array yields an empty
		// list.
		for (int i = 0; i < aliases.length; i++) {
			byte[] aliasHash = digest(strings[6], 
					aliases[i],
					0,
					aliases[i].length);
		    certificateList.add(aliasHash);
		}
		return certificateList;
	}// getCertificatesByAliases
	
	/**
	 * Get the certificate chain for an alias
	 * @param alias
	 * @return Certificate[] chain of certificates
	 * @throws Exception
	 */
	public Certificate[] getCertificateChain(String alias) throws Exception
	{
		// A null alias is rejected before the data store is touched.
		if (alias == null){
			throw new KLMException(strings[52]);
		}

		// The chain always has exactly one element, the certificate stored for the alias; no
		// issuers are added.
		java.security.cert.Certificate[] chain = new java.security.cert.Certificate[1];
		Certificate certificate = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
		
		chain[0] = certificate;
			
		return chain;
	}

	
	public Certificate[] getCertificatesByAliases(ArrayList aliases) throws Exception
	{
		// Null or empty input returns null rather than an empty array, so callers must test for
		// null.
		if (aliases == null || aliases.size() < 1){
			return null;
		}
		
		Certificate certificateValue = null;
		Certificate[] certificates = new Certificate[aliases.size()];
		for (int i=0; i< aliases.size(); i++){
			// Each element must be a String alias or the cast fails; results keep the list order.
			certificateValue = APIUtil.getDataStore().getCertificateMaterialByAlias(
						(String)aliases.get(i)).getCertificateMaterial();
			certificates[i] = certificateValue;
		}
		return certificates;
	}// getCertificatesByAliases


	/**
	 * Helper function to determine if 2 byte arrays are equal
	 * @param one - byte array to compare
	 * @param two - byte array to compare to
	 * @return boolean 
	 */
	private boolean arraysEqual(byte[] one, byte[] two)
	{
		// Two null arrays compare unequal here, unlike Arrays.equals, which treats them as equal.
		if (one == null || two == null){
			return false;
		}
		if (one.length != two.length)
		{
			return false;
		}
		for (int i = 0; i < one.length; i++)
		{
			if (one[i] != two[i])
				return false;
		}
		return true;
	}

	/**
	 * Sign data with the private key stored under an alias
	 * @param alias
	 * @param signatureAlgorithm
	 * @param dataToSign
	 * @param certificate
	 * @return byte[] signatureBytes
	 * @throws Exception
	 */
	public byte[] sign(String alias, String signatureAlgorithm,
			   byte[] dataToSign, Certificate certificate, char[] password) throws Exception
	{
		// The signature engine comes from whichever installed provider offers signatureAlgorithm;
		// providerName and useProvider play no part.
		Signature signature =
	        Signature.getInstance(signatureAlgorithm);
		// Signs with the first key material stored under the alias as a private key.
		signature.initSign ((java.security.PrivateKey)APIUtil.getDataStore()
				.getKeyMaterialByAlias(alias,ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial());
		signature.update (dataToSign);

		return signature.sign ();
	}// sign
	
	public boolean isInitialized(){
		return initialized;
	}
	
	
	/**
	 * Class name for log calls, filled from table entry 45 once the table exists.
	 */
	private static String className;

	static {
		// decode the string table: length-prefixed segments in two parts, each with its own key
		String[] strs = new String[88];
		// si counts filled entries, pos indexes the encoded text, ch is the current segment length
		// and key the XOR key of the current part.
		int si = 0;
		String enc = "";
		int encLen = "".length();
		char ch = 10;
		int pos = -1;
		int key = 125;
		boolean secondPart = false;
		while (true) {
			pos++;
			String str = enc.substring(pos, pos + ch);
			char[] a = str.toCharArray();
			int m = 0;
			do {
				// Each character is XORed with key combined with one of seven constants picked by
				// m % 7, so positions 0, 7 and 14 share the constant 56 and position 1 uses 75.
				a[m] = (char) (a[m] ^ (key ^ (m % 7 == 0 ? 56 : (m % 7 == 1 ? 75
						: (m % 7 == 2 ? 60 : (m % 7 == 3 ? 107 : (m % 7 == 4 ? 119
								: (m % 7 == 5 ? 32 : 68))))))));
				m++;
			} while (m < a.length);
			// intern makes equal entries share one String instance.
			strs[si++] = new String(a).intern();
			// pos now points just past the segment, at the character that holds the next segment's
			// length.
			if ((pos += ch) < encLen) {
				ch = enc.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Switches to the second part with new encoded text, first segment length 17 and key
			// 6; secondPart makes the end of this part stop the loop.
			enc = "";
			encLen = "".length();
			ch = 17;
			pos = -1;
			key = 6;
			secondPart = true;
		}
		// The static final table is assigned only after both parts are filled, and className is
		// read from it afterwards.
		strings = strs;
		className = strings[45];
	}
}//CryptoHelper
