package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * The factory class to load different encryptors.  
 */
public class EncryptorFactory {
	
    /**
     * The password based encryption(PBE) encryptor type.
     */
    public static final String PBE_ENCRYPTOR = "PBE";
    /**
     * The Hardware Security Module(HSM) encryptor type.
     */
    public static final String HSM_ENCRYPTOR = "HSM";
    /**
     * The Java keystore encryptor type.
     */
    public static final String KEYSTORE_ENCRYPTOR = "KEYSTORE";
    /**
     * Property telling whether the master key is kept in an HSM.
     */
    private static final String PROP_USE_HSM = "useMasterKeyInHSM";
    
	/**
	 * The encryption algorithm.
	 */
	private static final String PROP_ENCRYPTION_ALGORITHM =
			"tklm.encryption.algorithm";
	
	/**
	 * Keystore name.
	 */
	private static final String PROP_ENCRYPTION_KEYSTORE =
			"tklm.encryption.keystore";	

	/**
	 * Name of the algorithm class used to create message digest.
	 */
	private static final String PROP_DIGEST_TYPE =
			"tklm.encryption.passwordDigest";
	
	/**
	 * The default encryption algorithm.
	 */
	private static final String DEFAULT_ENCRYPTION_ALGORITHM = "AES";
	/**
	 * The default digest algorithm name.
	 */
	private static final String DEFAULT_DIGEST_ALGORITHM = "SHA-256";
	/**
	 * The default keystore name.
	 */
	private static final String DEFAULT_ENCRYPTION_KEYSTORENAME = "tklmKeystore.jceks";

	private static String CLASS_NAME = EncryptorFactory.class.getName();
	
	private static KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * The keystore and HSM encryptors are cached after their first load and reused until
	 * clearEncryptorCache(). PBE encryptors are never cached, because each one depends on the
	 * caller's password and algorithm.
	 */
	private static AbstractKeystoreEncryptor ksEncryptor;
	private static AbstractKeystoreEncryptor hsmEncryptor;
    /**
     * The default encryptor.
     */
    private static IKSEncryptor defaultEncryptor;
    
    /**
     * Loads the default encryptor as configured in the config file and
     * returns it. If not configured, defaults to Java Keystore based encryptor.
     * @return the default encryptor.
     */
    public static IKSEncryptor getInstance() throws EncryptionException {

    	boolean useHSM = false;
    	String useHSMStr = null;
        // The config file is read only when no default encryptor is cached. A change to
        // useMasterKeyInHSM has no effect until clearEncryptorCache() is called.
        if (defaultEncryptor == null) {
        	Properties props = loadAndGetProperties();
        	useHSMStr = (String) props.get(PROP_USE_HSM);
        	if (useHSMStr == null) {
        		useHSM = false;
        	}
        	else {
        		// parseBoolean gives true only for "true" in any letter case. Any other value,
        		// such as "yes" or "1", selects the Java keystore encryptor.
        		useHSM = Boolean.parseBoolean(useHSMStr);
        	}

        	// get encryptor type from the properties.
        	if (useHSM) {
        		defaultEncryptor = (IKSEncryptor) getInstance(HSM_ENCRYPTOR,
        				null, null);
        	}
        	else {
        		defaultEncryptor = (IKSEncryptor) getInstance(KEYSTORE_ENCRYPTOR,
        				null, null);
        	}
         }
        return defaultEncryptor;
    }

    /**
    * Clears the cached encryptors so that they are reloaded from the
    * current config file on next use.
    */
    public static void clearEncryptorCache() {
        // All three caches are dropped together, so the next lookup of any type reads the config
        // file again.
        defaultEncryptor = null;
        hsmEncryptor = null;
        ksEncryptor = null;
    }

    /**
     * Loads and returns an encryptor instance based on the encryptor type
     * specified. Throws an exception if an invalid type is provided.
     * Use {@link #getInstance(String, String, String)} method to load
     * PBE encryptor.
     * @param type The encryptor type.
     * @return an instance of IEncryptor.
     */
    public static IEncryptor getInstance(String type) throws EncryptionException {
    	return getInstance(type, null, null);
    }

    /**
     * Loads and returns an encryptor instance based on the encryptor type
     * specified. Throws an exception if an invalid type is provided.
     * @param type The encryptor type.
     * @param password The password to be used for key generation in PBE
     * encryptor.
     * @param algorithm The encryption algorithm to be used.
     * @return an instance of IEncryptor.
     */
    public static IEncryptor getInstance(String type, String password,
    		String algorithm) throws EncryptionException {

    	AbstractEncryptor enc = null;
    	// Type names are matched case-sensitively. A null or unknown type ends in CTGKM3321E with
    	// the type as the message argument.
    	if (type!=null && type.equals(HSM_ENCRYPTOR)) {
    		if (hsmEncryptor == null) {
    			hsmEncryptor = (AbstractKeystoreEncryptor) loadEncryptor(type, null, null);
    		}
    		enc = hsmEncryptor;
    		
    	} else if (type!=null && type.equals(KEYSTORE_ENCRYPTOR)) {
    		if (ksEncryptor == null) {
    			ksEncryptor = (AbstractKeystoreEncryptor) loadEncryptor(type, null, null);
    		}
    		enc = ksEncryptor;
    	} else if (type!=null && type.equals(PBE_ENCRYPTOR)) {
    		// A new PBE encryptor is built on every call. Through getInstance(String) the password
    		// is null, so that route always fails for PBE.
    		enc = loadEncryptor(type, password, algorithm);
    	} else {
    		// Invalid encryptor type
                throw new EncryptionException(IEncryptor.CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { type });
            }
    	return enc;
    	
    }

    /**
     * Private helper method to load and initialize an encryptor instance.
     * @param type The encryptor type.
     * @param password The password to be used only for PBE encryptor.
     * @param algorithm The encryption algorithm to be used only for PBE.
     * @return an encryptor instance based on the encryptor type and parameters.
     */
    private static AbstractEncryptor loadEncryptor(String type, String password,
    		String algorithm) throws EncryptionException {

    	final String METHOD_NAME = "loadEncryptor()";
    	AbstractEncryptor enc = null;
    	// The config file is reread for every encryptor that is built, so each one gets the
    	// settings current at that moment.
    	Properties props = loadAndGetProperties();
    	
    	if (type!=null && type.equals(HSM_ENCRYPTOR)) {
    		enc = new HSMKeystoreEncryptor(props);
    		
    	} else if (type!=null && type.equals(KEYSTORE_ENCRYPTOR)) {
    		enc = new JavaKeystoreEncryptor(props);
    		
    	} else if (type!=null && type.equals(PBE_ENCRYPTOR)) {
    		// An empty or null password is rejected before the algorithm is looked at.
    		if(password == null || password.isEmpty()) {
    			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "PBEEncryptor cannot be loaded without password.");
    			throw new EncryptionException("PBEEncryptor cannot be loaded without password.");
    		}
    		// Only PBEWithMD5AndDES, in any letter case, selects the MD5 class. Every other
    		// algorithm name goes to PBEEncryptor.
    		if (algorithm.equalsIgnoreCase ("PBEWithMD5AndDES")) {
    		    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Loading PBEMD5EncryptorDecryptor");
    			enc = new PBEMD5EncryptorDecryptor(props, password, algorithm);
    		} else {
			enc = new PBEEncryptor(props, password, algorithm);
		}
    	} else {
    		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Invalid encryptor type supplied "+type);
    		throw new EncryptionException("Invalid encryptor type supplied."+type);
    	}
    	// init receives the same properties object that was given to the constructor.
    	enc.init(props);
    	
    	return enc;
    }

    /**
     * Generates the properties object using the configuration file.
     * @return the properties object.
     */
    private static Properties loadAndGetProperties() throws EncryptionException {
    	
        debug.entry("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
        String propertiesFilePath=null;
    	Properties props = null;
    	try {
            // Any failure is rethrown as CTGKM3321E carrying the cause's message, for example a
            // missing config path or an unreadable file.
            propertiesFilePath = TKLMUtil.getConfigFile();
            props = new Properties();
            FileInputStream fis = new FileInputStream(propertiesFilePath);
                props.load(fis);
            fis.close();
    		
    		// populate algorithm name
    		String prop = props.getProperty(PROP_ENCRYPTION_ALGORITHM);
    		// Defaults are added only when a key is absent. A key present with an empty value is
    		// kept as it is.
    		if (prop == null) props.put(PROP_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_ALGORITHM);
    		
    		// populate message digest algorithm name
    		prop = props.getProperty(PROP_DIGEST_TYPE);
    		if (prop == null) props.put(PROP_DIGEST_TYPE, DEFAULT_DIGEST_ALGORITHM);
    		
    		// populate keystore name
    		prop = props.getProperty(PROP_ENCRYPTION_KEYSTORE);
    		if (prop == null) props.put(PROP_ENCRYPTION_KEYSTORE, DEFAULT_ENCRYPTION_KEYSTORENAME);
    		
    		
    	}
    	catch(Exception e) {
    		debug.trace("server", CLASS_NAME, "loadAndGetProperties()", "Problem loading SKLMConfig file. ", e);
                debug.exit("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
            throw new EncryptionException(IEncryptor.CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { e.getMessage() });
    	}
        debug.exit("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
    	return props;
    }
    
    /**
     * Unlike getInstance(), this reads the config file on every call. A load failure is reported
     * as false instead of being thrown.
     */
    public static boolean isHSMInUse() {

        boolean useHSM = false;
        String useHSMStr = null;

        try {
             Properties props = loadAndGetProperties();
             useHSMStr = (String) props.get(PROP_USE_HSM);
        } catch (EncryptionException e) {
             useHSMStr = null;
             useHSM = false;
        }

        if (useHSMStr == null) {
             useHSM = false;
        }
        else {
             useHSM = Boolean.parseBoolean(useHSMStr);
        }
        
        return useHSM;
    }

}
