/*
 * Keeps master keys as secret-key entries in a JCEKS keystore file and builds ciphers from them
 * for the inherited encryptor logic. init loads the file, or starts with an empty keystore, and
 * records whether a new master key is already stored. loadCipher reads the key under an alias and
 * turns it into a Cipher. addMasterKeyToKS and applyNewMasterKey change the in-memory keystore and
 * then write the whole keystore back to the file, and adding a key clears the cipher fields so
 * they are built again from the new key. The same cipherPassword opens the keystore and protects
 * every key entry.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Encryptor whose master key is held in the JCEKS keystore file named by
 * tklm.encryption.keystore in the keystore directory. The keystore password is the obfuscated
 * tklm.encryption.password of the config file. Every change to the keystore is written back to
 * the file.
 */
class JavaKeystoreEncryptor extends AbstractKeystoreEncryptor {

    /**
     * JCEKS is used because it can hold secret-key entries, which the plain JKS type cannot.
     */
    private static final String KEYSTORE_TYPE = "JCEKS";

    /**
     * Config property whose value is passed through getDecryptedPasswordForFlatFile to get the
     * keystore password.
     */
    public static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";

    /**
     * Full path of the keystore file, set by init. Loading, storing and backup all use this path,
     * so it stays null until init has run.
     */
    private String keystoreFullPath = null;

    JavaKeystoreEncryptor(Properties cipherSettings) throws EncryptionException {
        super(cipherSettings);
    }

    /**
     * Loads the keystore file. When the file does not exist yet, the keystore starts empty and
     * is written on the first key added. Any failure is reported as CTGKM3321E naming the type
     * "KEYSTORE", with the original error kept as the cause.
     */
    void init(Properties cipherSettings) throws EncryptionException {
        final String METHOD_NAME = "init(Properties)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        try {
            provider = EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER;
            keystoreFullPath = EncryptionManager.getKeystoreDir() + File.separator
                    + cipherSettings.getProperty(PROP_ENCRYPTION_KEYSTORE);
            // This single password opens the keystore file and also protects each key entry, in
            // getKey and moveKeytoKS alike.
            cipherPassword = getDecryptedPasswordForFlatFile(
                    cipherSettings.getProperty(PROP_ENCRYPTION_PASSWORD)).toCharArray();

            keystore = KeyStore.getInstance(KEYSTORE_TYPE, TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
            File keystoreFile = new File(keystoreFullPath);
            if (keystoreFile.exists()) {
                FileInputStream fis = new FileInputStream(keystoreFile);
                // The finally block closes the stream even when load fails, for example on a wrong
                // password, and the failure then goes to the catch below.
                try {
                    keystore.load(fis, cipherPassword);
                } finally {
                    fis.close();
                }
            } else {
                debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Keystore file does not exist yet: " + keystoreFullPath);
                // Loading a null stream gives an empty keystore in memory, so the file is first
                // created by storeKeystore.
                keystore.load(null, cipherPassword);
            }
            // A new master key added with NEW_MASTERKEY_ALIAS before a restart is seen again here.
            this.newMasterKeyExist = keystore.containsAlias(NEW_MASTERKEY_ALIAS);

            // initialized is set only after the keystore has loaded; any exception skips this line
            // and is wrapped below.
            initialized = true;
        }
        catch (Exception error) {
            EncryptionException ex = new EncryptionException(CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { getType() }, error);
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while loading encryptor object", error);
            throw ex;
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }

    Cipher loadCipher(int mode) throws EncryptionException {
        // The default cipher uses the current master key under KEYSTORE_ALIAS.
        return loadCipher(mode, KEYSTORE_ALIAS);
    }

    /**
     * A missing key under the alias, or any cipher failure, is reported as CTGKM3326E.
     */
    Cipher loadCipher(int mode, String alias) throws EncryptionException {
        final String METHOD_NAME = "loadCipher(int mode, String alias)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        Cipher cipher = null;
        try {
            SecretKey key = getKey(alias);
            // KeyStore.getKey returns null for an alias that is not present. The exception thrown
            // here is caught just below, and its text becomes the argument of the CTGKM3326E
            // message.
            if (key == null) {
                throw new EncryptionException("No key found in the keystore under the alias " + alias);
            }
            cipher = CryptoUtil.loadCipherObject(key, mode, provider);
        }
        catch (EncryptionException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while loading master key object", ex);
            throw new EncryptionException(CTGKM3326E_LOAD_MK_ERROR, new Object[] { ex.getMessage() }, ex);
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return cipher;
    }

    void moveKeytoKS(KeyStore ks, SecretKey sKey, String alias, char[] password) throws EncryptionException {
        final String METHOD_NAME = "moveKeytoKS(KeyStore ks, SecretKey sKey, String alias, char[] password)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        // setKeyEntry replaces any entry that already exists under the alias, so the overwrite
        // rule is enforced by the caller, addMasterKeyToKS.
        try {
            // Secret key entries take no certificate chain.
            ks.setKeyEntry(alias, sKey, password, null);
        }
        catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Unable to set master key to keystore.", e);
            throw new EncryptionException("Unable to set master key to keystore: " + e.getMessage());
        }
        // The key is set in memory before the file is written. If the write fails, the exception
        // is thrown but the key stays in the in-memory keystore.
        storeKeystore();
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }

    public SecretKey getMasterKey() throws EncryptionException {
        // Returns null when no entry exists under KEYSTORE_ALIAS.
        return getKey(KEYSTORE_ALIAS);
    }

    public SecretKey getNewMasterKey() throws EncryptionException {
        return getKey(NEW_MASTERKEY_ALIAS);
    }

    /**
     * The applied key must survive a reload of the keystore file, so the file is written here.
     */
    public void applyNewMasterKey() throws EncryptionException {
        super.applyNewMasterKey();
        storeKeystore();
    }

    /**
     * An existing entry under the alias is replaced only when forceOverwrite is true; otherwise
     * CTGKM3332E is thrown.
     */
    public void addMasterKeyToKS(SecretKey sKey, boolean forceOverwrite, String alias) throws EncryptionException {
        final String METHOD_NAME = "addMasterKeyToKS(SecretKey sKey, boolean forceOverwrite, String alias)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        try {
            if (keystore.containsAlias(alias) && !forceOverwrite) {
                // The exit is traced before the throw, so the trace shows a matching exit for the
                // rejected call.
                debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
                throw new EncryptionException(CTGKM3332E_MK_OVERWRITE_ERROR, new Object[] { alias });
            }
        }
        catch (java.security.KeyStoreException e) {
            // containsAlias throws KeyStoreException when the keystore has not been loaded, as
            // happens when init did not succeed.
            throw new EncryptionException(e.getMessage());
        }
        // moveKeytoKS also writes the keystore file, so the new key is on disk before the ciphers
        // are cleared.
        moveKeytoKS(keystore, sKey, alias, cipherPassword);
        // Ciphers built with the earlier key are dropped.
        encCipher = null;
        decCipher = null;
        newEncCipher = null;
        newDecCipher = null;
        // Only the new-key alias changes the flag. Adding a key under KEYSTORE_ALIAS leaves
        // newMasterKeyExist as it was.
        if (NEW_MASTERKEY_ALIAS.equals(alias)) {
            newMasterKeyExist = true;
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Copies the keystore file to the same name followed by "." and the current time in
     * milliseconds, so earlier backups are kept.
     */
    public void backupKeystoreFile() throws EncryptionException {
        final String METHOD_NAME = "backupKeystoreFile()";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        File backup = new File(keystoreFullPath + "." + System.currentTimeMillis());
        try {
            FileUtil.copy(new File(keystoreFullPath), backup);
        }
        catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Unable to back up the keystore file.", e);
            // The error is rethrown with only its message text. The original exception is traced
            // here but not attached as the cause.
            throw new EncryptionException("Unable to back up the keystore file: " + e.getMessage());
        }
        debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Keystore backed up to " + backup.getPath());
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }

    public String getType() {
        return EncryptorFactory.KEYSTORE_ENCRYPTOR;
    }

    private SecretKey getKey(String alias) throws EncryptionException {
        try {
            // The cast expects a secret-key entry. A different entry type under the alias fails
            // with ClassCastException, which the catch wraps like any other error.
            return (SecretKey) keystore.getKey(alias, cipherPassword);
        }
        catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "getKey(String alias)", "Unable to get key from keystore.", e);
            throw new EncryptionException("Unable to get key from keystore: " + e.getMessage());
        }
    }

    private void storeKeystore() throws EncryptionException {
        try {
            // Opening the stream truncates the existing file, so store replaces the whole file
            // with the current keystore.
            FileOutputStream fos = new FileOutputStream(keystoreFullPath);
            try {
                keystore.store(fos, cipherPassword);
            } finally {
                fos.close();
            }
        }
        catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "storeKeystore()", "Unable to write the keystore file.", e);
            throw new EncryptionException("Unable to write the keystore file: " + e.getMessage());
        }
    }
}
