/*
 * Provides symmetric encryption, salted hashing and keystore setup through one process-wide object
 * built from the configuration file. getInstance and createInstance build the shared instance
 * once: they fill in the default algorithm, digest and keystore name, read the keystore password
 * from the config when no HSM is in use, and record an audit event. The instance encrypt and
 * decrypt methods pass the work to the encryptor chosen by EncryptorFactory. They use the new
 * master key while one exists, and on a decrypt failure they fall back once to another encryptor.
 * Static helpers cover keystore creation, password-based and key-based encryption of bytes,
 * strings and streams, and Base64. Master-key rotation goes through createNewMasterKey and then
 * updateKeyStoreAndCiphersWithNewMasterKey, which applies the new key and clears the factory's
 * encryptor cache.
 */
package com.ibm.tklm.common.util;

import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.crypto.util.CryptoUtil;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.crypto.util.IEncryptor;
import com.ibm.tklm.common.crypto.util.IKSEncryptor;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class EncryptionManager {
    /**
     * Message keys given to EncryptionException in place of literal text, each paired with the
     * arguments the throwing method supplies. EXCPT_KEYSTORE_ALREADY_EXISTS is public, and
     * createKeystore throws it unchanged when the target file already exists.
     */
    private static final String EXCPT_CONFIG_PROPERTIES = "com.ibm.tklm.util.EncryptionManager.CONFIG_PROPERTIES";
    private static final String EXCPT_INIT_JCE_EXCEPTION = "com.ibm.tklm.util.EncryptionManager.INIT_JCE_EXCEPTION";
    private static final String EXCPT_NOT_INITIALIZED = "com.ibm.tklm.util.EncryptionManager.NOT_INITIALIZED";
    private static final String EXCPT_UTF8_NOT_SUPPORTED = "com.ibm.tklm.util.EncryptionManager.UTF8_NOT_SUPPORTED";
    private static final String EXCPT_HASH_ALGORITHM_NOT_SUPPORTED = "com.ibm.tklm.util.EncryptionManager.HASH_ALGORITHM_NOT_SUPPORTED";
    private static final String EXCPT_ENCRYPTION_EXCEPTION = "com.ibm.tklm.util.EncryptionManager.ENCRYPTION_EXCEPTION";
    private static final String EXCPT_KEYSTORE_CREATION_ERROR = "com.ibm.tklm.util.EncryptionManager.KEYSTORE_CREATION_ERROR";
	public static final String EXCPT_KEYSTORE_ALREADY_EXISTS = "com.ibm.tklm.util.EncryptionManager.KEYSTORE_ALREADY_EXISTS";

	public static final String ALGORITHM_AES = "AES";
	public static final String DEFAULT_PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
	/**
	 * Key size in bits, kept as text because it stands in for a missing property value and is then
	 * parsed with Integer.parseInt, giving 128 when tklm.encryption.keysize is absent.
	 */
	public static final String DEFAULT_ENCRYPTION_KEYSIZE = "128";
	public static final String DEFAULT_ENCRYPTION_ALGORITHM = ALGORITHM_AES;
	public static final String DEFAULT_DIGEST_ALGORITHM = "SHA-256";
	/**
	 * File name used when the config has no tklm.encryption.keystore entry. It is always resolved
	 * inside getKeystoreDir, never against the working directory.
	 */
	public static final String DEFAULT_ENCRYPTION_KEYSTORENAME = "tklmKeystore.jceks";
	public static final String TRUSTSTORENAME = "tklmTruststore.jceks";

    /**
     * Resolved once, when the class loads, from the configured JCE provider through
     * FipsOption.Provider. Every key generator, cipher and AES-256 check in this class uses it, so
     * a changed provider setting is not seen until the class is loaded again.
     */
    public static final String DEFAULT_ENCRYPTION_PROVIDER = FipsOption.Provider(TKLMUtil.getConfiguredJCEProvider());

    public static final String DEFAULT_PKCS11_PROVIDER = "IBMPKCS11Impl-TKLM";


	/**
	 * Alias under which createKeystore stores the generated key. createNewKeyKeystore also uses it
	 * when the caller passes no alias.
	 */
	private static final String KEYSTORE_ALIAS = "tklmcipherkey";
	/**
	 * JCEKS is a keystore type that can hold secret-key entries, which the secret key written by
	 * createKeystore needs.
	 */
	private static final String KEYSTORE_TYPE = "JCEKS";

	private static final String KEYSTORE_DIR = "keystore";

	public static final String PROP_ENCRYPTION_ALGORITHM = "tklm.encryption.algorithm";
    public static final String PROP_ENCRYPTION_KEYSTORE = "tklm.encryption.keystore";
    public static final String PROP_ENCRYPTION_KEYSIZE = "tklm.encryption.keysize";
    public static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";

    public static final String PROP_DIGEST_TYPE = "tklm.encryption.passwordDigest";
    public static final String PROP_PKCS11_PIN = "pkcs11.pin";
    public static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
    public static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";

    /**
     * Compared case-insensitively in createNewKeyKeystore to decide whether the stored new master
     * key or the current master key is checked against the incoming key.
     */
    private static final String NEW_MASTERKEY_ALIAS = "NewMasterKey";

    private static final String UTF8 = "UTF-8";
    /**
     * Separates the digest name, the Base64 salt and the Base64 digest in a stored hash. Base64
     * text has no colon, so splitting the string yields these three parts.
     */
    private static final String DELIMITER = ":";

    private static final String CLASS_NAME = EncryptionManager.class.getName();

    private String algorithmType = null;
    /**
     * Digest name used for new hashes by hash(byte[]), SHA-256 unless configured. hashAndCompare
     * reads the digest name stored inside each hash instead, so hashes made under an earlier
     * setting can still be checked after it changes.
     */
    private String primaryDigest = null;
    /**
     * Keystore password decoded from the config in the constructor. It stays null when an HSM is
     * in use or when the config has no password property.
     */
    private char [] cipherPassword = null;

    private String keystore = null;
    /**
     * Keystore directory plus file name. The constructor sets it only when it receives a non-null
     * home dir, and createNewKeyKeystore rewrites it with forward slashes.
     */
    private String keystoreFullPath = null;

    /**
     * Shared instance. Only createInstance() assigns it, and getInstance() reads it without taking
     * a lock.
     */
    private static EncryptionManager em = null;

    /**
     * Salt length in characters, 12, each character drawn from the 36-character ALPHANUMERIC_SET.
     */
    private static final int salt_length = 0xc;
    private static final String ALPHANUMERIC_SET = "abcdefghijklmnopqrstuvwxyz1234567890";

    private static final int LENGTH_ALPHANUMERIC_SET = ALPHANUMERIC_SET.length();
    private static KMSDebug debug = KMSDebug.getDebug();
      private Audit audit = Audit.getInstance();
    private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * Supplies the localized "keyStoreName" label placed in the audit event that createInstance()
     * records.
     */
    private PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");

    private static final String CTGKM0650E = "CTGKM0650E";
    private static final String CTGKM0651E = "CTGKM0651E";
    /**
     * Destination names compared exactly, case-sensitively, by
     * updateKeyStoreAndCiphersWithNewMasterKey_new. REQ_PARAM_HSM is also compared with the
     * current encryptor's getType() in decrypt(byte[]).
     */
    public static final String REQ_PARAM_KS = "Keystore";
    public static final String REQ_PARAM_HSM = "HSM";

    static final int padsize = 16;


    /**
     * Reads the keystore name, the digest and, outside HSM mode, the keystore password from the
     * given settings. Any failure is reported as a single EncryptionException.
     */
    private EncryptionManager(Properties cipherSettings, String tklmHomeDir) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "EncryptionManager");

        try {
            // When settings is null the config file is read directly, so the defaults that
            // createInstance() fills in are missing here, apart from the digest, which still
            // defaults to SHA-256 on the next lines.
            if (cipherSettings == null) {
                cipherSettings = EncryptionManager.loadAndGetProperties();
            }

            keystore = cipherSettings.getProperty(PROP_ENCRYPTION_KEYSTORE);
            primaryDigest = cipherSettings.getProperty(PROP_DIGEST_TYPE, DEFAULT_DIGEST_ALGORITHM);
            // The argument only decides whether the path is set; the directory itself comes from
            // getKeystoreDir, which reads the config location on its own.
            if (tklmHomeDir != null) {
                keystoreFullPath = getKeystoreDir() + File.separator + keystore;
            }

            String obf_pwd = cipherSettings.getProperty(PROP_ENCRYPTION_PASSWORD);
            // With an HSM in use no keystore password is read, and cipherPassword stays null.
            if (EncryptorFactory.isHSMInUse())
            {
           
            }
            else
            {
                if (obf_pwd != null) {
                        // createKeystore writes this value through SmudgedBytes.operation1, and it
                        // is read back here through operation2. A null result is treated as a
                        // failure, not as an empty password.
                        String decryptedPassword = getDecryptedPasswordForFlatFile(obf_pwd);
                        if (decryptedPassword == null)
                        {
                                throw new Exception("Problem decrypting the Keystore password. Check if there is no modification in the system");
                        }
                        else
                        {
                                cipherPassword = decryptedPassword.toCharArray();
                        }
                }
            }

        }
        catch (Exception e) {
           debug.trace("klmstoreapi", CLASS_NAME, "EncryptionManager", "Exception occured while loading keystore, Keystore: " + keystoreFullPath);
           debug.trace("klmstoreapi", CLASS_NAME, "EncryptionManager", "Exception loading keystore", e);
            debug.exit("klmstoreapi", CLASS_NAME, "EncryptionManager");
            throw new EncryptionException(EncryptionManager.EXCPT_INIT_JCE_EXCEPTION,
                    new java.lang.Object[] {e.getMessage()}, e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, "EncryptionManager");
    }

    /**
     * Returns the config location followed by "keystore". For a config location of /opt/app/ the
     * result is /opt/app/keystore; the separator is added only when the location does not already
     * end with one.
     */
    public static String getKeystoreDir() throws EncryptionException {
        String tklmHomeDir = null;
        debug.entry("klmstoreapi", CLASS_NAME, "getKeystoreDir");
        try {
            tklmHomeDir = getHomeDir();
        }
        catch (Exception e) {
            debug.trace("server", CLASS_NAME, "getKeystoreDir()", e.getMessage(), e);
            debug.exit("klmstoreapi", CLASS_NAME, "getKeystoreDir");
            throw new EncryptionException(EXCPT_CONFIG_PROPERTIES);
        }

        if (!tklmHomeDir.endsWith(File.separator)) {
            tklmHomeDir += File.separator;
        }
        debug.exit("klmstoreapi", CLASS_NAME, "getKeystoreDir");

        return tklmHomeDir + KEYSTORE_DIR;
    }


    /**
     * Returns true only if the file opens and loads as JCEKS with the given password. A missing
     * file, a wrong password, a bad format or a null password all give false, the stream is closed
     * where it was opened, and the cause is not logged.
     */
    public static boolean isKeystoreValid(String keystoreFullPath, String keystorePassword) {
        boolean result = true;
        java.io.FileInputStream keystoreFIS = null;
        debug.entry("klmstoreapi", CLASS_NAME, "isKeystoreValid");

        try {
            KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
            keystoreFIS = new java.io.FileInputStream(keystoreFullPath);
            keystore.load(keystoreFIS, keystorePassword.toCharArray());
            keystoreFIS.close();
        }
        catch (Exception excp) {
            result = false;
            try {
                //Ignore the exception
                if (keystoreFIS != null) keystoreFIS.close();
            }
            catch (Exception e) {
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, "isKeystoreValid");

        return result;
    }


    /**
     * Asks EncryptorFactory on every call, so the answer follows the factory's current setting
     * rather than any state held by this instance.
     */
    public boolean isHSMBased() {
        return EncryptorFactory.isHSMInUse();
    }

    /**
     * Generates a fresh symmetric key from the configured algorithm and size, AES and 128 when
     * unset, using the class provider and TKLMUtil's SecureRandom. The key is only returned and is
     * not stored here. A non-numeric size or an unknown algorithm or provider surfaces as
     * KLMException.
     */
    public Key createHSMBackupKey() throws KLMException {
          
        debug.entry("klmstoreapi", CLASS_NAME, "createHSMBackupKey");
        Properties cipherSettings = EncryptionManager.loadAndGetProperties();
        
        String create_algorithm = cipherSettings.getProperty(PROP_ENCRYPTION_ALGORITHM);
        String create_keysize =   cipherSettings.getProperty(PROP_ENCRYPTION_KEYSIZE);

        if (create_keysize == null) {
            create_keysize = DEFAULT_ENCRYPTION_KEYSIZE;
        }
        if (create_algorithm == null) {
            create_algorithm = DEFAULT_ENCRYPTION_ALGORITHM;
        }
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(create_algorithm, DEFAULT_ENCRYPTION_PROVIDER);
            SecureRandom random = TKLMUtil.getSecureRandom();
            kgen.init(Integer.parseInt(create_keysize),random);
             SecretKey secretKey = kgen.generateKey();
               debug.exit("klmstoreapi", CLASS_NAME, "createHSMBackupKey", secretKey);
            return secretKey;
        }    catch (Exception e) {
             debug.exit("klmstoreapi", CLASS_NAME, "createHSMBackupKey", e);
            throw new KLMException(e);
        }
       
       
    }


    /**
     * The fast path reads em without locking. When em is null, the synchronized createInstance()
     * checks again, so concurrent first calls still build only one instance.
     */
    public final static EncryptionManager getInstance() throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "getInstance");
        if (em != null) {
            return em;
        }
        else {
            createInstance();
        }
        debug.exit("klmstoreapi", CLASS_NAME, "getInstance");
        return em;
    }

    /**
     * Only the first call does the work: it loads the config, fills in a missing algorithm, digest
     * and keystore name, builds the instance, records an audit event and logs the settings. Later
     * calls return the existing instance unchanged.
     */
    public final static synchronized EncryptionManager createInstance() throws EncryptionException {
        if (null == em) {
            String homeDir = getHomeDir();
            Properties props = loadAndGetProperties();

            String prop = props.getProperty(PROP_ENCRYPTION_ALGORITHM);
            if (prop == null) {
                props.put(PROP_ENCRYPTION_ALGORITHM,DEFAULT_ENCRYPTION_ALGORITHM);
            }
            prop = props.getProperty(PROP_DIGEST_TYPE);
            if (prop == null) {
                props.put(PROP_DIGEST_TYPE, DEFAULT_DIGEST_ALGORITHM);
            }
            prop = props.getProperty(PROP_ENCRYPTION_KEYSTORE);
            if (prop == null) {
                props.put(PROP_ENCRYPTION_KEYSTORE, DEFAULT_ENCRYPTION_KEYSTORENAME);
            }
            em = new EncryptionManager(props, homeDir);
              String obf_pwd = props.getProperty(PROP_ENCRYPTION_PASSWORD);
      // Any exception from auditing is ignored. em is already assigned at this point, so the
      // instance stays in place either way.
      try  {
           if (em.audit.isOn("key_management", "success")) {
                    // The event carries the password value exactly as read from the config, plus
                    // "<keystore label>:<full path>", where the path is the one the constructor
                    // built.
                    MgmtKey_Event event = new MgmtKey_Event(em,"accessEncryptionKSParameter", "TKLMAPPLICATION", true,obf_pwd,em.pr2.getString("keyStoreName") + ":" + em.keystoreFullPath );
                 em.audit.record(event);
           }
        }
        catch(Exception e)
        {
           
        }

        // This runs after em is assigned. If logging throws, the caller sees the exception, but
        // later getInstance calls still return the stored instance.
        em.logCipherSettings();
            
            debug.exit("klmstoreapi", CLASS_NAME, "getInstance");

        }
        return em;
    }

    /**
     * Builds a new, uncached instance on every call, with the same defaults as createInstance(),
     * and rereads the config file each time. It never touches em and records no audit event.
     */
    public final static synchronized EncryptionManager getInstance(boolean fromSyslogSSLAudit) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "getInstance");
        EncryptionManager emt = null;
       
        String homeDir = getHomeDir();
        Properties props = loadAndGetProperties();

        String prop = props.getProperty(PROP_ENCRYPTION_ALGORITHM);
        if (prop == null) {
            props.put(PROP_ENCRYPTION_ALGORITHM,DEFAULT_ENCRYPTION_ALGORITHM);
        }
        prop = props.getProperty(PROP_DIGEST_TYPE);
        if (prop == null) {
            props.put(PROP_DIGEST_TYPE, DEFAULT_DIGEST_ALGORITHM);
        }
        prop = props.getProperty(PROP_ENCRYPTION_KEYSTORE);
        if (prop == null) {
            props.put(PROP_ENCRYPTION_KEYSTORE, DEFAULT_ENCRYPTION_KEYSTORENAME);
        }
        emt = new EncryptionManager(props, homeDir);

        emt.logCipherSettings();
            
        debug.exit("klmstoreapi", CLASS_NAME, "getInstance");
      
        return emt;
    }

    /**
     * Builds an uncached instance straight from the caller's settings without filling in defaults.
     * Null settings make the constructor read the config file, and a null home dir leaves
     * keystoreFullPath unset.
     */
    public final static EncryptionManager createInstance(Properties cipherSettings, String tklmHomeDir) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "createInstance");
        debug.exit("klmstoreapi", CLASS_NAME, "createInstance");
        return new EncryptionManager(cipherSettings, tklmHomeDir);
    }



    /**
     * Creates the keystore file under getKeystoreDir, holding a freshly generated secret key and
     * protected by a random password. It then writes that password, passed through
     * SmudgedBytes.operation1, into the config as tklm.encryption.password, where the constructor
     * reads it later. Missing settings fall back to AES, 128 and the default file name.
     */
    public final static void createKeystore(Properties cipherSettings, String tklmHomeDir) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "createKeystore");
        try {
            String create_algorithm = cipherSettings.getProperty(PROP_ENCRYPTION_ALGORITHM);
            String create_keystoreFileName = cipherSettings.getProperty(PROP_ENCRYPTION_KEYSTORE);
            String create_keysize =   cipherSettings.getProperty(PROP_ENCRYPTION_KEYSIZE);
            String digest_algo = cipherSettings.getProperty(PROP_DIGEST_TYPE);

            if (create_keysize == null) {
                create_keysize = DEFAULT_ENCRYPTION_KEYSIZE;
            }
            if (create_algorithm == null) {
                create_algorithm = DEFAULT_ENCRYPTION_ALGORITHM;
            }
            if (create_keystoreFileName == null) {
                create_keystoreFileName = DEFAULT_ENCRYPTION_KEYSTORENAME;
            }
            if (digest_algo == null) {
                digest_algo = DEFAULT_DIGEST_ALGORITHM;
            }
            
            debug.trace("server", CLASS_NAME, "createKeystore()", " ENCRYPTION KEY SIZE=" + create_keysize);
            String keystoreFullPath = getKeystoreDir() + File.separator + create_keystoreFileName;
            
            debug.trace("server", CLASS_NAME, "createKeystore()", " create_algorithm=" + create_algorithm);

            
			File keystoreFile = new File(keystoreFullPath);
			// An existing file is never overwritten. The EncryptionException thrown here passes
			// through the catch below unchanged, so callers get KEYSTORE_ALREADY_EXISTS and not a
			// creation error.
			if (keystoreFile.exists()) {
				debug.exit("klmstoreapi", CLASS_NAME, "createKeystore");
                throw new EncryptionException(EncryptionManager.EXCPT_KEYSTORE_ALREADY_EXISTS,
                        new java.lang.Object[] {keystoreFullPath});
			}

            // The password text is the decimal form of a random double, such as 0.73158... If that
            // text is shorter than 8 characters, as "0.5" would be, a random long replaces it
            // until the text is long enough. The text's bytes are then Base64 encoded.
            SecureRandom rand = new SecureRandom();
            double r = rand.nextDouble();
            while (String.valueOf(r).length() < 8)
            	r = rand.nextLong();

            String create_cipherPassword = base64Encode(String.valueOf(r).getBytes());

            char[] cipherPwd = create_cipherPassword.toCharArray();

            // --- create a secret encryption key ---
            KeyGenerator kgen = KeyGenerator.getInstance(create_algorithm, DEFAULT_ENCRYPTION_PROVIDER);

            kgen.init(Integer.parseInt(create_keysize));
            SecretKey secretKey = kgen.generateKey();

            // Initialising a cipher with the new key and provider before anything is written means
            // an unusable algorithm and provider pair fails while no file exists yet.
            Cipher testCipher = Cipher.getInstance(secretKey.getAlgorithm(), DEFAULT_ENCRYPTION_PROVIDER);
            testCipher.init(Cipher.ENCRYPT_MODE, secretKey);

            keystoreFullPath = keystoreFullPath.replace('\\', '/');

            KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE, TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
            // Loading from a null stream creates an empty keystore in memory, which is stored,
            // read back and only then given the key entry.
            keystore.load(null, cipherPwd);

            debug.trace("server", CLASS_NAME, "createKeystore()", "Creating new keystore:" + keystoreFullPath);

            java.io.FileOutputStream fos = new java.io.FileOutputStream(keystoreFullPath);
            keystore.store(fos, cipherPwd);
            fos.close();

            java.io.FileInputStream fis = new java.io.FileInputStream(keystoreFullPath);
            keystore.load(fis, cipherPwd);
            fis.close();

            // The null certificate chain is accepted for a secret-key entry, and the key is
            // protected by the same password as the store.
            keystore.setKeyEntry(KEYSTORE_ALIAS, secretKey, cipherPwd, null);

            // The second store leaves the file holding a single secret-key entry under
            // KEYSTORE_ALIAS.
            fos = new java.io.FileOutputStream(keystoreFullPath);
            keystore.store(fos, cipherPwd);
            fos.close();

			// The password is Base64 text, so the platform default charset used by getBytes
			// produces plain ASCII bytes here.
			byte [] pw_bytes = create_cipherPassword.getBytes();
			String encPaswdToWriteToConfig = SmudgedBytes.operation1(pw_bytes);

            debug.trace("server", CLASS_NAME, "createKeystore()", "updating config file");
            // The config is updated by add, write and reload in that order, so the file on disk
            // and the Config object both hold the new password entry.
            String propertiesFilePath = TKLMUtil.getConfigFile();
            Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
            config.init(propertiesFilePath);

          debug.trace("server", CLASS_NAME, "createKeystore()", "Encrypted keystore password generated");

            config.add(PROP_ENCRYPTION_PASSWORD, encPaswdToWriteToConfig);
            config.write();

            config.reload();

            debug.trace("server", CLASS_NAME, "createKeystore()", "Created obfuscated password entry in the config file");

        }
        catch (Exception excp) {
            debug.trace("server", CLASS_NAME, "createKeystore()", excp);
			debug.exit("klmstoreapi", CLASS_NAME, "createKeystore");
            // EncryptionException is rethrown as it is. Anything else becomes
            // KEYSTORE_CREATION_ERROR carrying the original message.
            if (excp instanceof EncryptionException) throw (EncryptionException) excp;
            throw new EncryptionException(EXCPT_KEYSTORE_CREATION_ERROR,
                    new java.lang.Object[] {excp.getMessage()}, excp);
        }
		debug.exit("klmstoreapi", CLASS_NAME, "createKeystore");

    }

    /**
     * generate a random salt
     */
    private static String generateSalt() {
        debug.entry("klmstoreapi", CLASS_NAME, "generateSalt()");
        debug.exit("klmstoreapi", CLASS_NAME, "generateSalt()");
        // Always asks for salt_length characters, so every salt made through hash(byte[]) is 12
        // characters long.
        return generateSalt(salt_length);
    }

    /**
     * generate a random salt
     */
    private static String generateSalt(int saltLength) {
        debug.entry("klmstoreapi", CLASS_NAME, "generateSalt(int saltLength)");
        StringBuffer strGeneratedSalt = new StringBuffer();
        try {
            SecureRandom random = TKLMUtil.getSecureRandom();
            int nRandom = 0;
            for (int i = 0; i < saltLength; i++) {
                // nextInt() % 36 lies between -35 and 35, and the sign is removed. For example,
                // -100 % 36 gives -28, which becomes 28 and selects '3', the 29th character of the
                // set.
                nRandom = random.nextInt() % LENGTH_ALPHANUMERIC_SET;
                if (nRandom < 0) {
                    nRandom = -nRandom;
                }
                strGeneratedSalt.append(ALPHANUMERIC_SET.charAt(nRandom));
            }
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION + e.getMessage());
        }
        catch (NoSuchProviderException e) {
            throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER + e.getMessage());
        }
        debug.exit("klmstoreapi", CLASS_NAME, "generateSalt(int saltLength)");
        return strGeneratedSalt.toString();
    }

    /**
     * compare a string with a digest
     */
    public boolean hashAndCompare(String clearValue, byte[] hashedValue) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "hashAndCompare(String clearValue, byte hashedValue[])");
        try {
            debug.exit("klmstoreapi", CLASS_NAME, "hashAndCompare(String clearValue, byte hashedValue[])");
            // A null string is passed on as null, so the byte version can treat two nulls as a
            // match.
            return hashAndCompare((clearValue == null) ? null : clearValue.getBytes(UTF8), hashedValue);
        }
        catch (UnsupportedEncodingException excp) {
            debug.exit("klmstoreapi", CLASS_NAME, "hashAndCompare(String clearValue, byte hashedValue[])");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
    }

    /**
     * compare a byte array with a digest
     */
    public boolean hashAndCompare(byte[] clearValue, byte[] hashedValue) throws EncryptionException {

        byte[] hashResult = new byte[0];

        debug.entry("klmstoreapi", CLASS_NAME, "hashAndCompare(byte clearValue[], byte hashedValue[])");
        // Two nulls match. Otherwise a null becomes an empty array, so a null clear value is
        // checked as empty input and a null stored value can match only empty input.
        if ((clearValue == null) && (hashedValue == null)) {
            return true;
        }
        if (clearValue == null) {
            clearValue = new byte[0];
        }
        if (hashedValue == null) {
            hashedValue = new byte[0];
        }
        try {
            String hashedValueStr = new String(hashedValue, UTF8);
            // Requiring an index above 0 means a stored value that starts with ':' is treated as
            // having no prefix. Otherwise the first token is the digest name, and the second is
            // the Base64 salt, decoded back to the salt string first fed to hash.
            int delimiter_index = hashedValueStr.indexOf(DELIMITER);
            if (delimiter_index > 0) {
                StringTokenizer st = new StringTokenizer(hashedValueStr, DELIMITER);
                String algo = st.nextToken();
                String saltB64 = st.nextToken();
                byte[] salt = base64Decode(saltB64);

                // Rehashing the clear value with the stored salt and digest rebuilds the whole
                // "type:salt:digest" text, so a correct value reproduces the stored string
                // exactly.
                hashResult = hash(clearValue, new String(salt, UTF8), algo);
            }

            // Compares the whole "type:salt:digest" text, not just the digest part. Without a
            // delimiter, only an empty clear value can match.
            if (hashResult != null && (delimiter_index > 0 || clearValue.length == 0)
                    && hashedValueStr.equals(new String(hashResult, UTF8))) {
                debug.exit("klmstoreapi", CLASS_NAME, "hashAndCompare(byte clearValue[], byte hashedValue[])");
                return true;
            }
        }
        catch (IOException e) {
            debug.exit("klmstoreapi", CLASS_NAME, "hashAndCompare(byte clearValue[], byte hashedValue[])");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
        debug.exit("klmstoreapi", CLASS_NAME, "hashAndCompare(byte clearValue[], byte hashedValue[])");
        return false;
    }

    /**
     * This method computes a hash (using the primaryDigest) of the given data.
     *
     * @param dataToHash The string to hash
     * @return The hashed data
     */
    public byte[] hash(String dataToHash) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "hash(String dataToHash) ");
        // Null or empty input returns an empty array rather than a salted hash. hashAndCompare
        // with an empty clear value therefore matches an empty stored value.
        if (dataToHash == null || dataToHash.length() == 0) {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(String dataToHash) ");
            return new byte[0];
        }
        try {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(String dataToHash) ");
            return hash(dataToHash.getBytes(UTF8));
        }
        catch (UnsupportedEncodingException e) {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(String dataToHash) ");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
    }

    /**
     * This method computes a hash (using the primaryDigest) of the given data.
     *
     * @param dataToHash The data to hash
     * @return The hashed data
     */
    public byte[] hash(byte[] dataToHash) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash) ");
        // Each call draws a new salt, so hashing the same input twice gives different results.
        // Stored hashes have to be checked with hashAndCompare, not compared by equality.
        if (dataToHash == null || dataToHash.length == 0) {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash) ");
            return new byte[0];
        }
        debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash) ");
        return hash(dataToHash, generateSalt(), primaryDigest);
    }

    /**
     * This method computes a salted hash of the given data & stores the digest type
     * and the salt along with the hash.
     *
     * @param dataToHash The byte array to hash
     * @return The hashed data
     */
    private byte[] hash(byte[] dataToHash, String saltStr, String digestType) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash, String saltStr, String digestType)");
        try {
            // The salt bytes come first, then the data. For SHA-256 the result looks like
            // "SHA-256:" + 16 Base64 characters of the 12-character salt + ":" + 44 Base64
            // characters of the 32-byte digest, 69 characters in all.
            byte[] salt = saltStr.getBytes(UTF8);
            byte[] saltedData = new byte[salt.length + dataToHash.length];
            int i = 0;
            for (i = 0; i < salt.length; i++) {
                saltedData[i] = salt[i];
            }
            for (int j = 0; j < dataToHash.length; j++) {
                saltedData[i++] = dataToHash[j];
            }
            // The inner hash returns the digest as Base64 text bytes, so every part of the
            // combined value is printable text.
            byte[] hashResult = hash(saltedData, digestType);

            // erase the intermediate saltedData byte array
            eraseBytes(saltedData);

            StringBuilder combined = new StringBuilder(digestType);
            combined.append(DELIMITER);
            combined.append(base64Encode(salt));
            combined.append(DELIMITER);
            combined.append(new String(hashResult, UTF8));

            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash, String saltStr, String digestType)");
            return combined.toString().getBytes(UTF8);
        }
        catch (UnsupportedEncodingException e) {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] dataToHash, String saltStr, String digestType)");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
    }

    /**
     * Returns the Base64 text of the raw digest as UTF-8 bytes, so 32 SHA-256 bytes become 44
     * characters. An unknown digest name becomes HASH_ALGORITHM_NOT_SUPPORTED carrying that name.
     */
    private byte[] hash(byte[] password, String digestType) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "hash(byte[] password, String digestType)");
        if (password == null || password.length == 0) {
            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] password, String digestType)");
            return new byte[0];
        }
        try {
            MessageDigest md = MessageDigest.getInstance(digestType);
            md.update(password);
            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] password, String digestType)");
            return base64Encode(md.digest()).getBytes(UTF8);
        }
        catch (NoSuchAlgorithmException e) {
            debug.trace("klmstoreapi", CLASS_NAME, "hash", "JCE NoSuchAlgorithmException, MessageDigest type: " + digestType);
            debug.trace("klmstoreapi", CLASS_NAME, "hash", "", e);
            debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] password, String digestType)");
            throw new EncryptionException(EXCPT_HASH_ALGORITHM_NOT_SUPPORTED, new java.lang.Object[] {digestType});
        }
        catch (UnsupportedEncodingException e) {
        	debug.exit("klmstoreapi", CLASS_NAME, "hash(byte[] password, String digestType)");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
    }

    /**
     * Use the cipher to encrypt the plainText data.
     *
     * @param plainText Data to be encrypted
     * @return The encrypted data
     */
    public String encrypt(String plainText) throws EncryptionException {
        String encData = null;
        byte [] plainBytes = null;
        byte [] encBytes = null;

        debug.entry("klmstoreapi", CLASS_NAME, "encrypt(String plainText)");
        // Null input gives null output without consulting any encryptor.
        if (plainText == null) {
        	debug.exit("klmstoreapi", CLASS_NAME, "encrypt(String plainText)");
            return null;
        }

        try
        {
            plainBytes = (plainText).getBytes(UTF8);
            encBytes = encrypt(plainBytes);
            // The encryptor's output is turned into a String with UTF-8, and decrypt(String) turns
            // it back the same way before decrypting, so the two string methods work as a pair.
            encData = new String(encBytes, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
        	debug.exit("klmstoreapi", CLASS_NAME, "encrypt(String plainText)");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }
    	debug.exit("klmstoreapi", CLASS_NAME, "encrypt(String plainText)");
        return encData;
    }

    /**
     * Use the cipher to encrypt the plainText data.
     *
     * @param plainText Data to be encrypted
     * @return The encrypted data
     */
    public byte[] encrypt(byte[] plainText) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "encrypt(byte[] plainText)");
        
        // The factory supplies the current encryptor, keystore or HSM, chosen outside this class.
        IKSEncryptor enc = EncryptorFactory.getInstance();
        
        byte[] encData =null;
	// when a new master key exists, encrypt with it
	if(enc.isNewMasterKeyExist()){
        	// Data written with the new master key is still readable through decrypt(byte[]),
        	// which falls back to the new key when the current key fails.
        	encData = enc.encryptWithNewMasterKey(plainText);
	} else {
		encData = enc.encrypt(plainText);
	}

        debug.exit("klmstoreapi", CLASS_NAME, "encrypt(byte[] plainText)");
        return encData;

    }

    /**
     * Use the cipher to decrypt the data.
     *
     * @param encryptedText Encrypted data string
     * @return decrypted text
     */
    public String decrypt(String encryptedText) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "decrypt(String encryptedText)");
        byte [] encBytes = null;
        byte [] decBytes = null;
        String decData = null;

        if (encryptedText == null) {
        	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(String encryptedText)");
            return null;
        }

        try
        {
        	encBytes =  encryptedText.getBytes(UTF8);
        	decBytes = decrypt(encBytes);
        	decData =  new String(decBytes, UTF8);
        }
        catch (UnsupportedEncodingException e) {
        	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(String encryptedText)");
            throw new EncryptionException(EXCPT_UTF8_NOT_SUPPORTED);
        }

    	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(String encryptedText)");

        return decData;

    }

    /**
     * Use the cipher to decrypt the data.
     *
     * @param encryptedText Encrypted data string
     * @return decrypted text
     */
    public byte[] decrypt(byte[] encryptedText) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "decrypt(byte[] encryptedText)");
        IKSEncryptor dec = null;
        byte[] decData = null;
	
	// The current encryptor is tried first. On an EncryptionException, the new master key is tried
	// if one exists; otherwise a current HSM encryptor falls back to the keystore encryptor, and
	// any other type falls back to the HSM encryptor. Only one fallback is attempted, and its
	// failure reaches the caller.
	dec = EncryptorFactory.getInstance();
	try {
		decData = dec.decrypt(encryptedText);
	} catch (EncryptionException ex) {
		if(dec.isNewMasterKeyExist()) {
			decData = dec.decryptWithNewMasterKey(encryptedText);
		} else if(dec.getType().equals(REQ_PARAM_HSM)){
			decData = EncryptorFactory.getInstance("KEYSTORE").decrypt(encryptedText);
		} else {
			decData = EncryptorFactory.getInstance("HSM").decrypt(encryptedText);
		}
	}
    	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(byte[] encryptedText)");
        return decData;

    }

    /**
     * Both Base64 helpers delegate to CryptoUtil. Decoding passes on CryptoUtil's IOException for
     * malformed input.
     */
    public static final String base64Encode(byte[] b) {
        debug.entry("klmstoreapi", CLASS_NAME, "base64Encode(byte[] b)");
        debug.exit("klmstoreapi", CLASS_NAME, "base64Encode(byte[] b)");
        return CryptoUtil.base64Encode(b);
    }

    public static final byte[] base64Decode(String s) throws IOException {
        debug.entry("klmstoreapi", CLASS_NAME, "base64Decode(String s)");
        debug.exit("klmstoreapi", CLASS_NAME, "base64Decode(String s)");
        return CryptoUtil.base64Decode(s);
    }

    private void displayCipherSettings(PrintWriter writer) throws EncryptionException {
        // The encryptor is fetched even when an HSM is in use, so a factory failure stops the
        // settings output in either mode.
        IEncryptor enc = EncryptorFactory.getInstance();
        writer.println("");
        writer.println("--------------- Cipher Settings ---------------");
        writer.println("Algorithm: " + algorithmType);
        writer.println("Message digest: " + primaryDigest);
        writer.println("Keystore: " + keystore);
        writer.println("Keystore full path: " + keystoreFullPath);
        if (!EncryptorFactory.isHSMInUse())
        {
            writer.println("JCE Provider: " + enc.getProviderName());
            writer.println("");
            writer.println(enc.getProviderInfo());
        }
        else
        {
            // In HSM mode a fixed provider label is printed without asking the encryptor for its
            // provider details.
            writer.println("JCE Provider: IBMPKCS11Impl");
            writer.println("");
        }
        writer.println("--------------- Cipher Settings ---------------");
        writer.flush();
    }

    private void logCipherSettings() throws EncryptionException {
        // The settings are built in memory and sent as one trace entry, so the block stays
        // together in the debug log.
        StringWriter swtr = new StringWriter();
        PrintWriter prtwtr = new PrintWriter(swtr);

        displayCipherSettings(prtwtr);
        debug.trace("klmstoreapi", CLASS_NAME, "logCipherSettings", swtr.toString());
    }

    /**
     * Overwrites the array in place with zeros, and null is ignored. hash uses it to wipe the
     * salted buffer after digesting.
     */
    public static void eraseBytes(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = '\0';
            }
        }
    }

    public static void eraseChars(char[] chars) {
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                chars[i] = '\0';
            }
        }
    }

    /**
     * Rereads the config file on every call without caching. A failure to locate, open or parse it
     * becomes CONFIG_PROPERTIES, and the cause appears only in the trace.
     */
    private static Properties loadAndGetProperties() throws EncryptionException {
        Properties props = null;
        debug.entry("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
        try {
        	String propertiesFilePath = TKLMUtil.getConfigFile();
            props = new Properties();
            java.io.FileInputStream fis = new java.io.FileInputStream(propertiesFilePath);
            props.load(fis);
            fis.close();
        }
        catch (Exception e) {
            debug.trace("server", CLASS_NAME, "loadAndGetProperties()", e.getMessage(), e);
            debug.exit("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
            throw new EncryptionException(EXCPT_CONFIG_PROPERTIES);
        }
        debug.exit("klmstoreapi", CLASS_NAME, "loadAndGetProperties()");
        return props;
    }

    private static String getHomeDir() throws EncryptionException {
        String homeDir = null;
        debug.entry("klmstoreapi", CLASS_NAME, "getHomeDir()");
        try {
            homeDir = TKLMUtil.getConfigLocation();
        }
        catch (Exception e) {
            debug.trace("server", CLASS_NAME, "getHomeDir()", e.getMessage(), e);
            debug.exit("klmstoreapi", CLASS_NAME, "getHomeDir()");
            throw new EncryptionException(EXCPT_CONFIG_PROPERTIES);
        }
        // Ensures a trailing separator, so "/opt/app" becomes "/opt/app/" and callers can append
        // names directly.
        if (! homeDir.endsWith(File.separator)) {
            homeDir += File.separator;
        }
        debug.exit("klmstoreapi", CLASS_NAME, "getHomeDir()");
        return homeDir;
    }

	public static void encrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm) throws EncryptionException, IOException {
        debug.entry("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");
        // The password is turned into a String for the factory. An encryption failure is printed,
        // then wrapped as CTGKM0650E carrying the original message.
        IEncryptor enc = EncryptorFactory.getInstance("PBE", new String(password), pbeAlgorithm);
		try {
			enc.encryptStream(fis, fos);
		} catch (EncryptionException e) {
			e.printStackTrace();
	    	debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");
			throw new EncryptionException(CTGKM0650E, new Object[] {e.getMessage()},e);
		}
        debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");

	}

    public static String encrypt(String textToEncrypt, char[] password, String pbeAlgorithm) throws EncryptionException, IOException  {
    	final String methodName = "encrypt(String textToEncrypt, char[] password, String pbeAlgorithm)";
    	String encryptedStr = null;
    	byte [] encryptedBytes = null;

        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        IEncryptor enc = EncryptorFactory.getInstance("PBE", new String(password), pbeAlgorithm);
        // UTF-8 text is encrypted and the result is Base64 encoded. decrypt(String, char[],
        // String) reverses this with the same password and algorithm.
        encryptedBytes = enc.encrypt(textToEncrypt.getBytes(UTF8));
        encryptedStr = EncryptionManager.base64Encode(encryptedBytes);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);

        return encryptedStr;

    }

	public static void encrypt(final FileInputStream fis, FileOutputStream fos, Key key) throws EncryptionException, IOException {
        debug.entry("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
            
        BufferedOutputStream bos = null;
        BufferedInputStream bis = new BufferedInputStream(fis);
        CipherOutputStream cos = null;
        IOException closeError = null;

        try {
            // A failure to build the cipher is the only EncryptionException caught here; read and
            // write IOExceptions propagate after the finally block runs.
            Cipher c = CryptoUtil.loadCipherObject(key, Cipher.ENCRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);
            cos = new CipherOutputStream(fos, c);
            bos = new BufferedOutputStream(cos);

            int bytesRead = 0 ;
            byte[] buffer = new byte[1024];
            // Reads up to 1024 bytes at a time until read returns -1, writing each chunk straight
            // into the cipher stream.
            while ((bytesRead = bis.read(buffer)) >= 0)
            {
                cos.write(buffer, 0, bytesRead);
            }
        }
        catch (EncryptionException e) {
            e.printStackTrace();
			debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
			throw new EncryptionException(CTGKM0650E, new Object[] {e.getMessage()},e);

        }
        finally
		{
        	try
        	{
                // Closing the cipher stream finishes the last cipher block and closes fos. An
                // error at this step is kept and rethrown once the other streams are closed.
                if (cos != null)
                {
                    cos.flush();
                    cos.close();
                }
	        	
        	}
        	catch(IOException e2)
        	{
        		closeError = e2;
        	}

        	try
        	{
                if (bos != null)
                {
                    bos.flush();
                    bos.close();
                }
	        	
        	}
        	catch(IOException e2)
        	{
        		e2.printStackTrace();
        	}

        	// Closing the buffered reader also closes fis. Errors from this close and from the
        	// buffered writer are printed but not thrown.
        	try
        	{
        		bis.close();
        	}
        	catch(IOException e2)
        	{
        		e2.printStackTrace();
        	}
		}
        if (closeError != null) {
            debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
            throw closeError;
        }

        debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final FileInputStream fis, FileOutputStream fos, Key key)");

    }

    /**
     * Encrypts the whole array in one doFinal call. Any failure, including an unsuitable key,
     * becomes CTGKM0650E with the original message.
     */
    public static byte[] encrypt(final byte[] data, Key key) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "encrypt(final byte[] data, Key key)");

		try {
        	Cipher c = CryptoUtil.loadCipherObject(key, Cipher.ENCRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);

	        debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final byte[] data, Key key)");
			return c.doFinal(data);

		} catch (Exception e) {
            e.printStackTrace();
	        debug.exit("klmstoreapi", CLASS_NAME, "encrypt(final byte[] data, Key key)");
			throw new EncryptionException(CTGKM0650E, new Object[] {e.getMessage()},e);
		}

    }

    /**
     * One-shot decryption. A wrong key or bad padding is reported under CTGKM0650E, the same code
     * the encrypt methods use.
     */
    public static byte[] decrypt(final byte[] data, Key key) throws EncryptionException {
        debug.entry("klmstoreapi", CLASS_NAME, "decrypt(final byte[] data, Key key)");

		try {
        	Cipher c = CryptoUtil.loadCipherObject(key, Cipher.DECRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);

	        debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final byte[] data, Key key)");
			return c.doFinal(data);

		} catch (Exception e) {
            e.printStackTrace();
	        debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final byte[] data, Key key)");
			throw new EncryptionException(CTGKM0650E, new Object[] {e.getMessage()},e);
		}

    }

    public static String decrypt(String textToDecrypt, char[] password, String pbeAlgorithm) throws EncryptionException, IOException  {
    	final  String methodName = "decrypt(String textToDecrypt, char[] password, String pbeAlgorithm)";
    	String decryptedStr = null;
    	// Base64 decoding happens before the trace entry. Malformed input propagates as a plain
    	// IOException, and only decryption failures become CTGKM0650E.
    	byte[] decodeBytes = EncryptionManager.base64Decode(textToDecrypt);
    	byte [] decryptedBytes = null;

        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        IEncryptor dec = EncryptorFactory.getInstance("PBE", new String(password), pbeAlgorithm);
        try {
        	decryptedBytes = dec.decrypt(decodeBytes);
        	decryptedStr = new String(decryptedBytes, UTF8);
        }
        catch(EncryptionException e)
        {
            e.printStackTrace();
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
            throw new EncryptionException(CTGKM0650E, new Object[] {e.getMessage()},e);
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName);

        return decryptedStr;

    }

	public static void decrypt(InputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm) throws EncryptionException, IOException {
        debug.entry("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");

        // Stream decryption with a password reports failures under CTGKM0651E, not the encrypt
        // code.
        IEncryptor dec = EncryptorFactory.getInstance("PBE", new String(password), pbeAlgorithm);
		try {
			dec.decryptStream(fis, fos);
		} catch (EncryptionException e) {
			e.printStackTrace();
	     	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");
			throw new EncryptionException(CTGKM0651E, new Object[] {e.getMessage()},e);
		}
        debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");
	}

	public static void decrypt(InputStream fis, FileOutputStream fos, Key key) throws EncryptionException, IOException {
        debug.entry("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        CipherInputStream cis = null;
        IOException closeError = null;

        try
        {
        	Cipher c = CryptoUtil.loadCipherObject(key, Cipher.DECRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);
            debug.trace("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, Key key)", "Key based decryption");
            // Decrypted data is read through the cipher stream in chunks of up to 1024 bytes and
            // written to fos through a buffer.
            cis = new CipherInputStream(fis, c);
            bis = new BufferedInputStream(cis);

            int bytesRead = 0 ;
            byte[] buffer = new byte[1024];
            while ((bytesRead = bis.read(buffer)) >= 0)
            {
            	bos.write(buffer, 0, bytesRead);
            	 
            }
        }
        catch(EncryptionException e)
        {
            e.printStackTrace();
	     	debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
			throw new EncryptionException(CTGKM0651E, new Object[] {e.getMessage()},e);
        }
        finally
		{
			// Closing the buffered writer flushes the last plaintext and closes fos. Only an error
			// from this close is kept and rethrown; errors from the input-side closes are printed.
			try {
				bos.flush();
				bos.close();
	            
			} catch(IOException e2) {
				closeError = e2;
			}
        	try
        	{
                if (cis != null)
                {
                    cis.close();
                }

        	}
        	catch(IOException e2)
        	{
        		e2.printStackTrace();
        	}

        	try
        	{
                if (bis != null)
                {
                    bis.close();
                }
	        	
        	}
        	catch(IOException e2)
        	{
        		e2.printStackTrace();
        	}

		}
        if (closeError != null) {
            debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, Key key)");
            throw closeError;
        }
        debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, Key key)");

    }

	public static boolean isAES256BitSupported() {
		// Checks the class-wide default provider, so the answer follows whichever provider was
		// resolved when the class loaded.
		return CryptoUtil.isAES256BitSupported(DEFAULT_ENCRYPTION_PROVIDER);
    }
    public void createNewMasterKey(int keySize) throws Exception
    {

        final String methodName = "createNewMasterKey(keySize)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // The current encryptor creates the key. While that encryptor reports a new master key,
        // encrypt(byte[]) uses it and decrypt(byte[]) can fall back to it.
        IKSEncryptor enc = EncryptorFactory.getInstance();
        enc.createNewMasterKey(keySize);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);

    }

    public void updateKeyStoreAndCiphersWithNewMasterKey() throws Exception
    {

        final String methodName = "updateKeyStoreAndCiphers()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        IKSEncryptor enc = EncryptorFactory.getInstance();
        // The cache is cleared only after applyNewMasterKey returns. If applying throws, the
        // cached encryptors stay as they were.
        enc.applyNewMasterKey();
        // clear existing encryptors
        EncryptorFactory.clearEncryptorCache();
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public byte[] encryptWithNewMasterKey(byte[] data) throws Exception
    {

        final String methodName = "encryptWithNewMasterKey(data,secretKey)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        IKSEncryptor enc = EncryptorFactory.getInstance();
        // Delegates directly to the current encryptor, with no fallback, so any exception reaches
        // the caller as it is.
        byte[] encryptedData = enc.encryptWithNewMasterKey(data);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return encryptedData;

    }

    public byte[] decryptWithNewMasterKey(byte[] data) throws Exception
    {
        final String methodName = "decryptWithNewMasterKey(data)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        IKSEncryptor enc = EncryptorFactory.getInstance();
        // Unlike decrypt(byte[]), this uses only the new master key and does not fall back to
        // another encryptor.
        byte[] recoveredText = enc.decryptWithNewMasterKey(data);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return recoveredText;

    }

	private static String getDecryptedPasswordForFlatFile(String encryptedPassword) throws Exception {

		try {
			// Decodes the config value as UTF-8 and passes it to SmudgedBytes.operation2. Any
			// exception is rethrown unchanged for the constructor to wrap.
			return SmudgedBytes.operation2(encryptedPassword.getBytes("UTF-8"));

		} catch (Exception e) {
			throw e;
		}
	}

    public SecretKey getMasterKey() throws KLMException
    {
        String METHOD_NAME = "getMasterKey";

        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        IKSEncryptor enc = EncryptorFactory.getInstance();

        SecretKey secretKey = null;
        // Returns whatever the current encryptor holds, which is the HSM or keystore key depending
        // on the factory's setting.
        secretKey = enc.getMasterKey();

        debug.exit("klmstoreapi", CLASS_NAME,METHOD_NAME);

        return secretKey;

    }

    public SecretKey getNewMasterKey() throws KLMException
    {
        String METHOD_NAME = "getMasterKey";

        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        IKSEncryptor enc = EncryptorFactory.getInstance();
        SecretKey secretKey = null;
        // Reads the pending new master key from the current encryptor, the key used by
        // encrypt(byte[]) while one exists.
        secretKey = enc.getNewMasterKey();
        debug.exit("klmstoreapi", CLASS_NAME,METHOD_NAME);
        return secretKey;

    }

    public static boolean hasMasterKey() throws KLMException
    {
        String METHOD_NAME = "hasMasterKey";

        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        IKSEncryptor enc = EncryptorFactory.getInstance();

        debug.exit("server", CLASS_NAME,METHOD_NAME );
        // Static, and asks the factory's current encryptor, so no instance of this class is
        // needed.
        return enc.isMasterKeyExist();

    }

    public void createNewKeyKeystore(SecretKey newMasterKey, String alias)  throws  KLMException
    {
        String  METHOD_NAME = "createNewKeyKeystore";
        IKSEncryptor encryptor = null;
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        // With an HSM in use nothing is changed and the method returns quietly.
        if(EncryptorFactory.isHSMInUse())
        {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "HSM is configured");
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            return;
        }

        try
        {
            encryptor = (IKSEncryptor)EncryptorFactory.getInstance("KEYSTORE");
            // keystoreFullPath must already be set, meaning the instance was built with a non-null
            // home dir. Otherwise this call fails and is reported as KLMException.
            keystoreFullPath = keystoreFullPath.replace('\\', '/');

            debug.trace("server", CLASS_NAME, METHOD_NAME, "keystorepath=" +keystoreFullPath);

            File keystoreFile = new File(keystoreFullPath);
            if(keystoreFile.exists())
            {
                // An existing keystore is kept when its stored key, the new master key for the
                // NewMasterKey alias and the current master key for any other alias, has the same
                // encoded bytes as the incoming key.
                if(alias != null && alias.equalsIgnoreCase(NEW_MASTERKEY_ALIAS))
                {
                    SecretKey masterKey = (encryptor.isNewMasterKeyExist() ? encryptor.getNewMasterKey() : null);
                    if(masterKey != null && Arrays.equals(masterKey.getEncoded(), newMasterKey.getEncoded()))
                    {
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "New Master key is in synch, so will use the current keystore");
                        return;
                    }
                    
                }
                else
                {
                    SecretKey masterKey = (encryptor.isMasterKeyExist() ? encryptor.getMasterKey() : null);
                    if(masterKey != null && Arrays.equals(masterKey.getEncoded(), newMasterKey.getEncoded()))
                    {

                        debug.trace("server", CLASS_NAME, METHOD_NAME, "Master key is in synch, so will use the current keystore");
                        return;
                    }

                }

                //Master key is not synch with current key, backup the existing keystore and create new keystore
                encryptor.backupKeystoreFile();


            } 

            String masterkeyAlias =  (alias != null) ? alias : KEYSTORE_ALIAS;
            encryptor.addMasterKeyToKS(newMasterKey, true, masterkeyAlias);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "New Master key is stored in new keystore");


            // clear existing encryptors
            EncryptorFactory.clearEncryptorCache();
            //Create JVM global master key object
            getInstance();

            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);

        }
        catch(Exception e)
        {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            throw new KLMException(e);
        }

    }

    public byte[] decryptDataWithKey(byte[] data, Cipher decryptionCipher, String Provider) throws Exception
    {

        final String methodName = "decryptDataWithKey(data)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        byte[] recoveredText = null;
        // Delegates to the current encryptor with the caller's ready-made cipher.
        IKSEncryptor enc = EncryptorFactory.getInstance();
        recoveredText = enc.decryptDataWithKey(data, decryptionCipher);
        debug.exit("server", CLASS_NAME, methodName);
        return recoveredText;
    }
    public byte[] encryptDataWithKey(byte[] data, Cipher encryptionCipher, String Provider) throws Exception
    {
        final String methodName = "encryptDataWithKey(data,secretKey)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        IKSEncryptor enc = EncryptorFactory.getInstance();
        // Delegates to the current encryptor with the caller's cipher, so the algorithm and key
        // are whatever that cipher was set up with.
        byte[] encryptedData = enc.encryptDataWithKey(data, encryptionCipher);
        debug.exit("server", CLASS_NAME, methodName);

        return encryptedData;

    }
    public void  updateKeyStoreAndCiphersWithNewMasterKey_new (String destination) throws Exception
    {

        final String methodName = "updateKeyStoreAndCiphersWithNewMasterKey_new()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        IKSEncryptor enc = null;
        // Only the exact strings "HSM" and "Keystore" apply a key. Any other value applies nothing
        // but still clears the encryptor cache, and a null destination throws.
        if(destination.equals(REQ_PARAM_HSM))
        {
            enc = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
            enc.applyNewMasterKey();
        }
        else if(destination.equals(REQ_PARAM_KS))
        {
            enc = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");
            enc.applyNewMasterKey();
        }
        // clear existing encryptors
        EncryptorFactory.clearEncryptorCache();
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

}
