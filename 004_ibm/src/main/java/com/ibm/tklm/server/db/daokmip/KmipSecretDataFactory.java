/*
 * Inserts a new secret data row into KMT_KMIP_OBJECT_SECRET_DATA and then stores its attributes.
 * register builds one NamedParameters map from the SecretData: a caller or generated UUID, the
 * format ordinal, the type, alias, keystore, previous state, the encrypted key password, version 0
 * and the single-valued attributes. It runs a single Insert, then writes the multivalued
 * attributes through KmipEntityUtils and KmipAttributeEntity under the same UUID. Entry and exit
 * traces mask the object as "******" unless shouldDisplaySecretTags is set.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.util.Arrays;

class KmipSecretDataFactory {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static KmipSecretDataFactory factory = null;

    private static final String className = KmipSecretDataFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Read once when the instance is built; when false, traces show "******" instead of the
     * object's contents.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    public static KmipSecretDataFactory getInstance() {
        if (factory == null) {
            factory = new KmipSecretDataFactory();
        }
        return factory;
    }

    /**
     * Returns null without touching the database when given null; otherwise returns the same
     * object with its UUID and version 0 set.
     */
    SecretData register(SecretData secretData) throws TklmDataStoreException {
        String methodName = "register(SecretData)";
        if (secretData == null) {
            return null;
        }
        if(shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", className, methodName, new Object[]{secretData});
        } else {
            debug.entry("klmstoreapi", className, methodName, new Object[]{"******"});
        }
        NamedParameters np = new NamedParameters();
        String uuid=secretData.getUUID();
        try {
            // A UUID already on the object is kept; otherwise a new one is requested from
            // UUIDFactory with the "K_SEC_DATA" argument.
            if(uuid==null) {
                uuid = UUIDFactory.getInstance().createUUID("K_SEC_DATA");
            }
        } catch(KLMException ex) {
            // Only the message of the KLMException is carried into the TklmDataStoreException.
            throw new TklmDataStoreException(ex.getMessage());
        }     
        KeyFormat kf = secretData.getKeyFormat();
        if(kf!=null) {
            // Stored as the enum ordinal, which KmipSecretDataSearch turns back with
            // KeyFormat.values()[n], so the order of KeyFormat constants defines the stored
            // meaning; a null format leaves the column out.
            np.addParam("FORMAT", kf.ordinal());
        }
        np.addParam("UUID", uuid);
        np.addParam("TYPE", secretData.getType());
        np.addParam("ALIAS", secretData.getAlias());
        np.addParam("KEYSTORE_UUID", secretData.getKeyStoreId());
        // -1 means no previous state, and the column is then left out of the insert.
        if(secretData.getPreviousState()!=-1) {
            np.addParam("PREVSTATE", secretData.getPreviousState());
        }
        byte[] tmpKeyPwdB = secretData.getKeyPasswordAsBytes();
        byte[] keyPwd = tmpKeyPwdB;
        if(keyPwd!=null) {
            byte[] encryptedB = null;
            try {
                encryptedB = EncryptionManager.getInstance().encrypt(keyPwd);
            } catch (EncryptionException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            }
            // keyPwd and tmpKeyPwdB are the same array, so this zeroes the array returned by
            // getKeyPasswordAsBytes once the ciphertext exists.
            Arrays.fill(keyPwd,(byte)0);
            keyPwd=null;

            String encryptedKeyPwdS=null;
            try {
                // The ciphertext is stored as a UTF-8 string; KmipSecretDataSearch.lookupByUuid
                // turns it back into bytes with UTF-8 before decrypting, so both sides must agree
                // on the charset.
                encryptedKeyPwdS = new String(encryptedB, "UTF-8");
            }
            catch (Exception e) {
                encryptedKeyPwdS = new String(encryptedB);
            }

            np.addParam("KEYPASSWORD", encryptedKeyPwdS);
            encryptedB = null;
        }
        // New rows start at version 0; KmipSecretDataUpdate rejects requests older than the stored
        // version and writes stored+1 on each update.
        int sdVersion = 0;
        np.addParam("VERSION", sdVersion);
        // Note: The Key attributes are appended to the map

        KmipEntityUtils.appendSinglevaluedAttributes(np, secretData);
        Insert insert = new Insert();
        insert.execute("KMT_KMIP_OBJECT_SECRET_DATA", "", np);

        // The attribute calls receive only the object, so the UUID must be set on it before they
        // run.
        secretData.setUUID(uuid);
        KmipEntityUtils.createMultivaluedAttributes(secretData);
        KmipAttributeEntity.getInstance().create(secretData);
        secretData.setUUID(uuid);
        secretData.setVersion(sdVersion);
        debug.exit("klmstoreapi", className, methodName, shouldDisplaySecretTags ? (secretData == null ? null : secretData.toString()) : "******");
        return secretData;
    }
}
