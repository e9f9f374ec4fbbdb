/*
 * Wraps JCE calls for key migration: key wrapping and unwrapping, symmetric key generation,
 * sign-then-verify key-pair checks, key-pair generation and digests. Each constructor picks a JCE
 * provider name, either from the shared Config or from a passed Properties object. When the
 * configured value matches a lookup entry, it registers an IBMJCEFIPS instance if that provider is
 * absent. Every log label, config key, provider name and class name comes from the lookupStrings
 * table that the static initializer fills. Java runs that initializer before any constructor or
 * static method reads the table.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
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
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Instance state is only the provider name and hash algorithm; the shown methods assign both only
 * in constructors, so an instance keeps one provider choice for life.
 */
public class Crypto {
    
    /**
     * Every constructor assigns this in both branches; the null checks in encryptKey,
     * verifyKeyPair and decryptSecretKey pick the unqualified JCE lookup when it is null.
     */
    private String providerName = null;
    private KMSDebug debug = KMSDebug.getInstance();
    private String className = Crypto.class.getName();
    /**
     * Assigned only by the no-argument constructor; on instances built by the other two it stays
     * null, so calculateHashValue(Key) fails inside its try and returns null.
     */
    private String hashAlgorithm = null;
    
    /**
     * Reads the provider choice and the hash algorithm from the Config singleton; a KLMException
     * from either lookup is logged and swallowed, which leaves VALUE null and selects the default
     * provider.
     */
    public Crypto() throws KLMException {
        debug.entry(lookupStrings[59],className,lookupStrings[16]);

        // get crypto related configurations from the config file
        Config tklmCfg = Config.getInstance();
        String VALUE = null;
        
        try {
            // determine which JCE provider to use for asymmetric crypto operations
            VALUE = (String) tklmCfg.get(lookupStrings[38]);

            debug.trace(lookupStrings[59], className, lookupStrings[24], lookupStrings[43] + VALUE);
            hashAlgorithm = (String)tklmCfg.get(lookupStrings[29]);
            // An unset or empty configured hash falls back to a fixed default entry, so
            // calculateHashValue(Key) has an algorithm whenever the config lookup itself
            // succeeded.
            if (hashAlgorithm == null || hashAlgorithm.isEmpty()) {
                hashAlgorithm = lookupStrings[41];
            }
            
        } catch (KLMException e) {
            
            debug.trace(lookupStrings[59], className, lookupStrings[12], e);
        }
       
        // choose the provider from the configured value
        if ( VALUE != null && 
                VALUE.compareToIgnoreCase(lookupStrings[30]) == 0 ) {

            debug.trace(lookupStrings[59], className, lookupStrings[12], lookupStrings[10] + providerName);
            Crypto.this.providerName = lookupStrings[32];
    
            // The provider is added only when its name is not yet registered, so repeated
            // construction does not stack duplicate provider instances.
            if ( Security.getProvider(providerName) == null ) {
                Security.addProvider(new IBMJCEFIPS());
            }
        } else { // else the default
            
          Crypto.this.providerName = lookupStrings[22];

          debug.trace(lookupStrings[59], className, lookupStrings[12], lookupStrings[35] + providerName);
        }
        debug.exit(lookupStrings[59],className,lookupStrings[12]);
    }
    
    /**
     * The provider choice comes from the given Properties rather than the config file; a null
     * ekm_crypto_props throws inside the try, is logged, and leaves the default provider in place.
     */
    public Crypto(String providerVersion, Properties ekm_crypto_props) throws KLMException {
        
        debug.entry(lookupStrings[59],className,lookupStrings[61]);
        // get crypto related configurations from the config file
        Config.getInstance();

        String VALUE = null;
        
        try {
            // determine which JCE provider to use for asymmetric crypto operations
            VALUE = ekm_crypto_props.getProperty(lookupStrings[3]);

        } catch (Exception e) {
            debug.trace(lookupStrings[59], className, lookupStrings[19], e);
        }

        // choose the provider from the configured value
        if ( VALUE != null && 
                VALUE.compareToIgnoreCase(lookupStrings[54]) == 0 ) {

            Crypto.this.providerName = lookupStrings[25];
    
            if ( Security.getProvider(providerName) == null ) {
                Security.addProvider(new IBMJCEFIPS());
            }
            debug.trace(lookupStrings[59], className, lookupStrings[12], lookupStrings[35] + providerName);
        } else { // else the default
            
          Crypto.this.providerName = lookupStrings[22];
          debug.trace(lookupStrings[59], className, lookupStrings[61], lookupStrings[35] + providerName);
        }
        debug.exit(lookupStrings[59],className,lookupStrings[61]);
    }

    /**
     * Same selection rule as the Properties constructor; only the debug labels differ, and the
     * keyStore argument is not read here.
     */
    public Crypto(KLMKeyStore keyStore, Properties ekm_crypto_props) throws KLMException {
        
        debug.entry(lookupStrings[59],className,lookupStrings[15]);

        String VALUE = null;
        
        try {
            // determine which JCE provider to use for asymmetric crypto operations
            VALUE = ekm_crypto_props.getProperty(lookupStrings[3]);
            debug.trace(lookupStrings[59], className, lookupStrings[15], lookupStrings[34] + VALUE);
        } catch (Exception e) {
            debug.trace(lookupStrings[59], className, lookupStrings[15], e);
        }
        
        // choose the provider from the configured value
        if ( VALUE != null && 
                VALUE.compareToIgnoreCase(lookupStrings[54]) == 0 ) {

            Crypto.this.providerName = lookupStrings[25];
    
            if ( Security.getProvider(providerName) == null ) {
                Security.addProvider(new IBMJCEFIPS());
            }
            debug.trace(lookupStrings[59], className, lookupStrings[15], lookupStrings[35] + providerName);
        } else { // else the default
            
          Crypto.this.providerName = lookupStrings[22];

          debug.trace(lookupStrings[59], className, lookupStrings[15], lookupStrings[35] + providerName);
        }
        debug.exit(lookupStrings[59],className,lookupStrings[15]);
    }


public String getProviderName()
    {
    return providerName;
    }



/**
 * encrypt the specified key material with the specified public key
 * 
 * @parm  	publicKey		the public key used for wrapping
 * @parm    	symKey          	the symmetric key to be wrapped
 * @return      byte[]			the wrapped key
 */

public byte[] encryptKey(PublicKey publicKey, SecretKey symKey) 
	throws KLMException	{
	debug.entry(lookupStrings[65],className,lookupStrings[1]);

	Cipher wrapCipher = null;
	// This placeholder is never returned: either wrap replaces it or the catch throws.
	byte[] wrappedKey = {0};
	// The cipher transformation is just the public key's algorithm name, for example "RSA", so the
	// provider's default mode and padding apply to the wrapped key.
	String algName = publicKey.getAlgorithm();
	
	try 
		{
		if ( providerName == null ) {
			
			wrapCipher = Cipher.getInstance(algName);
	    	} else {
	    	
			wrapCipher = Cipher.getInstance(algName, providerName);
	    	}

        wrapCipher.init(Cipher.WRAP_MODE,publicKey);
	    wrappedKey = wrapCipher.wrap(symKey);
		} 
	catch( Exception e )
		{
		debug.trace(lookupStrings[59],className,lookupStrings[4],e);
		// The caught exception is only traced; the thrown KLMException carries a lookup message
		// and no cause.
		throw new KLMException(lookupStrings[8]);
		}

    debug.exit(lookupStrings[59],className,lookupStrings[4]);

	return wrappedKey;
	}

/**
 * generate symmetric keys of the specified type
 * 
 * @parm  	String		the algorithm name
 * @parm  	int		    the size of the key
 * @parm  	int		    the desired number of copies
 * @return      SecretKey[]	the generated keys
 */
public SecretKey[] generateSecretKeys(String algName, int length, int numKeys)
	throws KLMException 	{

    debug.trace(lookupStrings[59],className,lookupStrings[52],lookupStrings[50]+algName+ lookupStrings[58] + length + lookupStrings[70] + numKeys);
    
    KeyGenerator keyGen = null;	
    // The array is sized before the try, so a negative numKeys throws NegativeArraySizeException
    // unwrapped, while zero returns an empty array once the generator is set up.
    SecretKey[] secKey = new SecretKey[numKeys];

    try 
	{
    // KeyGenerator.getInstance rejects a null provider name with IllegalArgumentException, which
    // the catch wraps as KLMException.
    keyGen = KeyGenerator.getInstance(algName,providerName);
    
    // A length of -1 means size from the algorithm: lookup entry 40 gets 56 bits and entry 51 gets
    // 168. Any other algorithm with -1 throws, and that exception is wrapped below.
    if(length != -1){
    	// Only for the provider named by entry 47, and only when checkCCAFlag is true, is the
    	// generator set up through a parameter spec instead of a plain bit size.
    	if(providerName.compareToIgnoreCase(lookupStrings[47])==0){
    		
    		if(checkCCAFlag()){
    			debug.trace(lookupStrings[59],className,lookupStrings[72],lookupStrings[66]);
    			Class clazzz;
    			// The spec class is loaded by name and built through its (int, byte) constructor
    			// with the requested length and 0, so that class need only be present at run time.
    			clazzz = Class.forName(lookupStrings[49]);
    			Object objarr[] = new Object[2];
    			objarr[0] = Integer.valueOf(length);
    			objarr[1] = Byte.valueOf(((byte) (0)));
    			AlgorithmParameterSpec aps = (AlgorithmParameterSpec)clazzz.getConstructor(new Class[] {
    			    Integer.TYPE, Byte.TYPE
    			}).newInstance(objarr);
    			// A null SecureRandom is passed along with the spec, leaving randomness to the
    			// provider.
    			keyGen.init(aps, null);
    		}else{
    			keyGen.init(length);
    		}
    	}else{
    		keyGen.init(length);
    	}
    	
    }else if(lookupStrings[40].equalsIgnoreCase(algName)){
    	if(providerName.compareToIgnoreCase(lookupStrings[47])==0){
    		
    		if( checkCCAFlag()){
    			debug.trace(lookupStrings[59],className,lookupStrings[64],lookupStrings[36]);
    			Class clazzz;
    			clazzz = Class.forName(lookupStrings[7]);
    			Object objarr[] = new Object[2];
    			objarr[0] = Integer.valueOf(56);
    			objarr[1] = Byte.valueOf(((byte) (0)));
    			AlgorithmParameterSpec aps = (AlgorithmParameterSpec)clazzz.getConstructor(new Class[] {
    			    Integer.TYPE, Byte.TYPE
    			}).newInstance(objarr);
    			keyGen.init(aps, null);
    		}else{
    			keyGen.init(56);
    		}
    	}else{
    		keyGen.init(56);
    	}
    } else if(lookupStrings[51].equalsIgnoreCase(algName)){
    	if(providerName.compareToIgnoreCase(lookupStrings[47])==0){
    		
    		if( checkCCAFlag()){
    			debug.trace(lookupStrings[59],className,lookupStrings[64],lookupStrings[23]);
    			Class clazzz;
    			clazzz = Class.forName(lookupStrings[7]);
    			Object objarr[] = new Object[2];
    			objarr[0] = Integer.valueOf(168);
    			objarr[1] = Byte.valueOf(((byte) (0)));
    			AlgorithmParameterSpec aps = (AlgorithmParameterSpec)clazzz.getConstructor(new Class[] {
    			    Integer.TYPE, Byte.TYPE
    			}).newInstance(objarr);
    			keyGen.init(aps, null);
    		}else{
    			keyGen.init(168); 
    		}
    	}else{	
    		keyGen.init(168); 
    	}
    } else {
    	throw new Exception(lookupStrings[17]);
    }
    
    // Each generateKey call yields an independent key; for example, numKeys 3 fills secKey[0] to
    // secKey[2] with three distinct keys.
    for (int i = 0; i < numKeys; i++) {
            secKey[i] = keyGen.generateKey();
        }
		} 
	catch( Exception e )
		{
		debug.trace(lookupStrings[59],className,lookupStrings[62],e);
		// Unlike the wrap and unwrap paths, this wrapper keeps the original exception as its
		// cause.
		throw new KLMException(lookupStrings[56],e);
		}
    
	return secKey;
     }

/**
 * verify a key pair
 * 
 * @parm  privKey	the private key
 * @parm  pubKey	the public key
 *
 * @return true or false, depending on whether or not the
 *         specified keys are a matched pair
 */
public boolean verifyKeyPair(PrivateKey privKey, PublicKey pubKey) throws KLMException
	{
	debug.entry(lookupStrings[59],className,lookupStrings[26]);

	boolean result = false;

	// String.getBytes uses the platform charset; the same bytes feed both sign and verify, so the
	// charset does not affect the result.
	byte[] testBytes = lookupStrings[20].getBytes();
	byte[] testSignature = null;

	try
	    {
		Signature sig = null;
	    
        // The signature name is derived from the public key: "RSA" gives "SHA256withRSA", "DSA"
        // gives "SHA256withDSA", and "EC" is special-cased to "SHA256withECDSA".
        String sigAlgorithm = pubKey.getAlgorithm().equalsIgnoreCase("EC") ? "SHA256withECDSA" : "SHA256with" + pubKey.getAlgorithm();
        if (providerName == null)
	       sig = Signature.getInstance(sigAlgorithm);
	    else
	       sig = Signature.getInstance(sigAlgorithm, providerName);

	    sig.initSign(privKey);
	    sig.update(testBytes);
	    testSignature = sig.sign();

	    sig.initVerify(pubKey);
	    sig.update(testBytes);
	    // A signature that fails to verify leaves result false; an exception instead, such as keys
	    // of different algorithms, is turned into a KLMException rather than a false return.
	    if (sig.verify(testSignature))
	        {
		    	debug.trace(lookupStrings[59],className,lookupStrings[46],lookupStrings[2]);
				
		    	result = true;
    	    }
		}
	catch(Exception e)
	    {
		debug.trace(lookupStrings[59],className,lookupStrings[60],e);
		throw new KLMException(lookupStrings[27]);
	    }

	debug.exit(lookupStrings[59],className,lookupStrings[60]);

	return result;
    }


/**
 * decrypt the specified encrypted secret key with the specified private key
 * 
 * @parm        tlsBlob         byte[], the encrypted key material
 * @parm  	tlsAlg		String, this is the symmetric algorithm to be used with the key
 * @parm  	privKey		PrivateKey, the key object used for decryption
 * @return      SecretKey	the clear encryption key
 */
public SecretKey decryptSecretKey(byte tlsBlob[], String tlsAlg, PrivateKey privKey) 
	throws KLMException 	
	{
	debug.entry(lookupStrings[59],className,lookupStrings[0]);

	Cipher cryptoCipher = null;
	SecretKey clearKey = null;
	// As in encryptKey, the cipher is named only by the key's algorithm, so unwrapping matches
	// encryptKey's output only when both sides resolve the same provider defaults.
	String algName = privKey.getAlgorithm();
	
    
	try 
		{
		if ( providerName == null ) {
			
			cryptoCipher = Cipher.getInstance(algName);
	    	} else {
	    	
			cryptoCipher = Cipher.getInstance(algName, providerName);
	    	}
    	cryptoCipher.init(Cipher.UNWRAP_MODE,privKey);
    	// tlsAlg becomes the algorithm of the rebuilt key; the cast holds because
    	// Cipher.SECRET_KEY asks unwrap for a secret key.
    	clearKey = (SecretKey) cryptoCipher.unwrap(tlsBlob,tlsAlg,Cipher.SECRET_KEY);

		} 
	catch( Exception e )
		{
		debug.trace(lookupStrings[59],className,lookupStrings[53],e);
		throw new KLMException(lookupStrings[45]);
		}

    debug.exit(lookupStrings[59],className,lookupStrings[53]);
	return clearKey;
	}

/**
 * Uses a fixed algorithm and provider from entries 21 and 28, not providerName, and initializes
 * through a spec built reflectively from (keysize, 0, 4); every failure is wrapped with its cause.
 */
protected KeyPair generateIBMJCECCAKeyPair(int keysize) throws KLMException {
    
    
    
    try {
        debug.entry(lookupStrings[59],className,lookupStrings[67] + keysize + "");
        debug.trace(lookupStrings[59],className,lookupStrings[9],lookupStrings[37]);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(lookupStrings[21], lookupStrings[28]);
        debug.trace(lookupStrings[59],className,lookupStrings[68],lookupStrings[44]);
        Class clazzz;
        clazzz = Class.forName(lookupStrings[57]);
        Object objarr[] = new Object[3];
        objarr[0] = Integer.valueOf(keysize);
        objarr[1] = Byte.valueOf(((byte) (0)));
        objarr[2] = Byte.valueOf(((byte) (4)));
        AlgorithmParameterSpec aps = (AlgorithmParameterSpec)clazzz.getConstructor(new Class[] {
            Integer.TYPE, Byte.TYPE, Byte.TYPE
        }).newInstance(objarr);
        kpg.initialize(aps); 
        KeyPair kp = kpg.generateKeyPair();
        debug.exit(lookupStrings[59],className,lookupStrings[68],kp);
        return kp;
    } catch (Exception e) {
        throw new KLMException(lookupStrings[33],e);
    }
}

/**
 * Also bypasses providerName, using entries 55 and 42; the provider maps the bit size given to
 * initialize onto its own parameters, and an unsupported size surfaces as a wrapped KLMException.
 */
protected KeyPair generateIBMJCEECDSAKeyPair(int keysize) throws KLMException {
    
    
    
    try {
        debug.entry(lookupStrings[59],className,lookupStrings[18] + keysize);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(lookupStrings[55], lookupStrings[42]);
        debug.trace(lookupStrings[59],className,lookupStrings[18],lookupStrings[5]);
        kpg.initialize(keysize);
        KeyPair kp = kpg.generateKeyPair();
        debug.exit(lookupStrings[59],className,lookupStrings[18],kp);
        return kp;
    } catch (Exception e) {
        throw new KLMException(lookupStrings[39],e);
    }
}

/**
 * Re-reads the config file on every call, through a named Config instance initialized from the
 * config location plus the file name. It returns true only when the stored value equals entry 11,
 * ignoring case; a missing key returns false. Each generateSecretKeys call reaches it at most
 * once, since its branches are exclusive.
 */
protected boolean checkCCAFlag() throws KLMException {
    
    debug.entry(lookupStrings[59],className,lookupStrings[69]);
    String path = null;
    try {
        path = TKLMUtil.getConfigLocation();
    } catch (Exception e) {
        throw new KLMException(e.getMessage(), e);
    }
    
    String CONFIG_FILE = TKLMUtil.CONFIG_FILE;
    String configFile = path + CONFIG_FILE;
    Config config = Config.getInstance(lookupStrings[48]);
    debug.trace(lookupStrings[59],className,lookupStrings[13],lookupStrings[71] + configFile);
    config.init(configFile);
    Object obj = config.get(lookupStrings[63]);
    
    if (obj == null) {
        debug.exit(lookupStrings[59],className,lookupStrings[13],false);
        return false;
    }
    
    String ccaFlagValue = obj.toString();
    if (ccaFlagValue.equalsIgnoreCase(lookupStrings[11])) {
        debug.exit(lookupStrings[59],className,lookupStrings[13],true);
        return true;
    }
    
    debug.exit(lookupStrings[59],className,lookupStrings[13],false);
    return false;
    
}

/**
 * The parameter hides the field, so the caller's algorithm is used with this instance's provider;
 * any failure is traced and turns into a null return, so callers must check for null.
 */
public byte[] calculateHashValue(byte[] bytes, String hashAlgorithm) {
    
    
    debug.entry(lookupStrings[59],className,lookupStrings[31]);
    MessageDigest md = null;
    
    try {
        
        md = MessageDigest.getInstance(hashAlgorithm, this.providerName);
        debug.exit(lookupStrings[59],className,lookupStrings[6]);
        return md.digest(bytes);
    } catch (Exception e) {
        debug.trace(lookupStrings[59],className,lookupStrings[14],e);
        debug.exit(lookupStrings[59],className,lookupStrings[14]);
    }
    return null;
}

/**
 * Digests the key's encoded form with the configured algorithm. A key whose getEncoded returns
 * null makes digest throw, which the catch turns into a null return.
 */
public byte[] calculateHashValue(Key key) {
    
    
    debug.entry(lookupStrings[59],className,lookupStrings[14]);
    MessageDigest md = null;
    
    try {
        
        md = MessageDigest.getInstance(hashAlgorithm, this.providerName);
        byte[] bytes = key.getEncoded();
        debug.exit(lookupStrings[59],className,lookupStrings[14]);
        return md.digest(bytes);
    } catch (Exception e) {
        debug.trace(lookupStrings[59],className,lookupStrings[14],e);
        debug.exit(lookupStrings[59],className,lookupStrings[14]);
    }
    return null;
}

//Method to get the key size.
public static int keySize(Key key) {

	// Sizes by key type: an RSA key, public or private, reports its modulus bit length, so a
	// 2048-bit modulus gives 2048. A DSA public key reports the bit length of y, which can fall
	// below the size of p. An EC public key reports its curve field size, such as 256. Any other
	// key, including DSA or EC private keys, gives 0.
	int keysize = 0;
	if ( key instanceof RSAKey ) {

		RSAKey k = (RSAKey)key;
		keysize = k.getModulus().bitLength();
	} else if ( key instanceof DSAPublicKey ) {

		DSAPublicKey k = (DSAPublicKey)key;
		keysize = k.getY().bitLength();
	} else if ( key instanceof ECPublicKey ) {

		ECPublicKey k = (ECPublicKey)key;
		keysize = k.getParams().getCurve().getField().getFieldSize();
	}
	return keysize;
}
/**
 * Holds 73 entries filled by the static block; every lookupStrings index above must stay below 73
 * and point at the entry the caller expects.
 */
private static final String lookupStrings[];

static 
{
    // Rebuilds the table by cutting s into segments. The first segment's length is preset in c;
    // each later segment is preceded by one length character, which the k++ at the top of the loop
    // skips.
    String as[] = new String[73];
    int i = 0;
    String s = "";
    int j = s.length();
    char c = '\020';
    int k = -1;
    int mask = 1;
    boolean lastBlock = false;
    while (true)
    {
        k++;
        char ac[] = s.substring(k, k + c).toCharArray();
        int i1 = 0;
        // each segment is XOR-masked with a rotating key
        do
        {
            int key;
            switch (i1 % 7)
            {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 18;
                    break;
                case 5:
                    key = 114;
                    break;
                default:
                    key = 80;
                    break;
            }
            // Each character is XORed with mask XOR the key for its position modulo 7, so the same
            // position in different segments uses the same key.
            ac[i1] = (char)(ac[i1] ^ (mask ^ key));
            i1++;
        } while (i1 < ac.length);
        // Interning makes equal entries share one String instance.
        as[i++] = (new String(ac)).intern();
        // k moves past the segment just read; if text remains, the character there gives the next
        // segment's length.
        if ((k += c) < j)
        {
            c = s.charAt(k);
            continue;
        }
        if (lastBlock)
            break;
        // After the first source text runs out, a second pass starts with a new initial length and
        // mask; lastBlock ends the loop once that pass is consumed.
        s = "";
        j = s.length();
        c = '!';
        k = -1;
        mask = 45;
        lastBlock = true;
    }
    lookupStrings = as;
}


} // End of class Crypto
