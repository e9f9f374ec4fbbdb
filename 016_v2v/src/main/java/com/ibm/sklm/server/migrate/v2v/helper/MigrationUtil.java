/*
 * Re-encrypts the replication backup password held in the replication properties file. The public
 * method loads the file and passes the stored value to decryptKeystorePasswordByBackupKey. It
 * converts the plain result with a keystore PasswordHandler, writes every property back to the
 * same file, then calls init and reload on ReplicationConfig. When the file does not exist, only
 * the entry and exit trace calls run.
 */
package com.ibm.sklm.server.migrate.v2v.helper;

import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV40_V41;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.util.Properties;

import javax.crypto.Cipher;

public class MigrationUtil {

    /**
     * A per-instance trace handle, used for entry, exit and trace messages under the replication
     * component.
     */
    KMSDebug debug = KMSDebug.getInstance();

    private static final String CLASS_NAME = MigrationHandlerV40_V41.class.getName();

    public void rekeyReplicationBackupPasswordWithTargetPackets(
            Key backupKey, 
            char[] encryptionPassword
            ) throws KLMException {
        debug.entry("replication", CLASS_NAME, "rekeyReplicationBackupPasswordWithTargetPackets");

        FileInputStream fis = null;
        FileOutputStream fos = null; 
        String propertiesFilePath = TKLMUtil.getReplicationConfigFile(); 
        File file = new File(propertiesFilePath);
        if (file.exists()) {
            try {
                Properties props = new Properties();
                fis = new FileInputStream(propertiesFilePath);
                props.load(fis);
                PasswordHandler passwordHandler = PasswordHandlerFactory
                        .getInstance()
                        .getPasswordHandler(PasswordHandlerType.KEYSTORE);

                String decryptedPassword = null;
                String rekeyedPassword = null;

                String replicationBackupKeyPassword = props
                        .getProperty("replication.backupkey.backup.password.Obfuscated");

                // Decrypt the replication password-pin on key
                if(replicationBackupKeyPassword != null){
                    decryptedPassword = decryptKeystorePasswordByBackupKey(
                            replicationBackupKeyPassword, 
                            backupKey, 
                            encryptionPassword
                            );
                }

                // Each step runs only when the previous one produced a value. If the property is
                // missing, the file is still rewritten and the config still reloaded, just without
                // a new entry.
                if(decryptedPassword != null){
                    // obfuscate password-pin
                    rekeyedPassword = passwordHandler.operation1(decryptedPassword);
                }

                if(rekeyedPassword != null){
                    props.put(
                            "backup.ObfuscatedEncryptionPassword", 
                            rekeyedPassword);
                }

                // Opening the output stream truncates the file, so it is opened only after load
                // and the decryption. Rewrites every loaded property. Original comments and key
                // order are not kept.
                fos = new FileOutputStream(propertiesFilePath);
                props.store(fos, "Writing rekeyed password/PIN back in properties file");

                // This runs after store, and store flushes its output, so the file already holds
                // the new contents even though the stream is closed only in finally.
                ReplicationConfig.getInstance().init();
                ReplicationConfig.getInstance().reload();

            } catch (Exception e) {
                // Any failure, including a failed decryption, is printed and rethrown as
                // KLMException. If the failure comes after the output stream was opened, the file
                // may already be truncated.
                e.printStackTrace();
                throw new KLMException(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    // Failures while closing are printed only and are never rethrown.
                    e.printStackTrace();
                }
            }

        }
        debug.exit("replication", CLASS_NAME, "rekeyReplicationBackupPasswordWithTargetPackets");
    }

    private String decryptKeystorePasswordByBackupKey(
            String encryptedPassword,
            Key backupKey,
            char[] encryptionPassword
            ) throws KLMException {
        String METHOD_NAME = "decryptKeystorePasswordByBackupKey"; 
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        String decryptedPasswordStr = null;
        try {
            // The stored value is treated as a hex string and turned into the bytes the cipher
            // decrypts.
            byte[] encTextBytes  = TKLMUtil.hexStringToByteArray(encryptedPassword);
            if (backupKey == null) {
                debug.trace("replication", CLASS_NAME,
                        METHOD_NAME, "this.backupKey is NULL");

            }
            if (backupKey != null) {
                // The transformation is only the key's algorithm name, so mode and padding come
                // from the provider's defaults for that algorithm. The decrypted bytes become a
                // String in the platform default charset.
                Cipher cipher = Cipher.getInstance(
                        backupKey.getAlgorithm(), 
                        EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
                cipher.init(Cipher.DECRYPT_MODE, backupKey);
                byte[] decryptedPassword   = cipher.doFinal(encTextBytes);
                decryptedPasswordStr = new String(decryptedPassword);
            } else {
                // Without a key, the original hex string, not the converted bytes, goes to
                // EncryptionManager.decrypt along with the supplied password and the
                // PBKDF2WithHmacSHA1 derivation name.
                decryptedPasswordStr = EncryptionManager.decrypt(
                        encryptedPassword, 
                        encryptionPassword,
                        "PBKDF2WithHmacSHA1");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new KLMException(e);
        } 
        debug.exit("replication", CLASS_NAME, "decryptKeystorePasswordByBackupKey");
        return decryptedPasswordStr;
    }
}
