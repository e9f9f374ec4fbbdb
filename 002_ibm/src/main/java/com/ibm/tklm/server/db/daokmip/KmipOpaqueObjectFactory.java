/*
 * Inserts new KMIP opaque objects and is reached through KmipOpaqueObjectEntity.register, since
 * register here is package-private. It fills in a UUID when missing, encrypts the opaque bytes
 * with the device type's master key or with the default EncryptionManager, places the ciphertext
 * in DATA or LARGE_DATA by size, and inserts the row. The multivalued attributes and the attribute
 * rows are created only after the row insert.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

public class KmipOpaqueObjectFactory {

    /**
     * Contains the static instance of this class.
     */
    private static KmipOpaqueObjectFactory factory = null;
    /**
     * Fully qualified name of this class.
     */
    private final static String CLASS_NAME = KmipOpaqueObjectFactory.class.getName();
    // Initialize the trace facility
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Returns the singleton instance.
     */
    public static KmipOpaqueObjectFactory getInstance() {
        if (factory == null) factory = new KmipOpaqueObjectFactory();
        return factory;
    }

    /**
     * Returns null for null input; otherwise the passed object itself is returned, carrying any
     * newly assigned UUID.
     */
    OpaqueObject register(OpaqueObject opaqueObject) throws TklmDataStoreException {
        String methodName = "register(OpaqueObject)";
        if (opaqueObject == null) return null;

        this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{opaqueObject});
        NamedParameters np = new NamedParameters();
        String uuid = opaqueObject.getUUID();
        try {
            if (uuid == null) {
                // A UUID is generated with the "K_OPQ_OBJ" prefix and written back onto the object
                // so the caller sees it.
                uuid = UUIDFactory.getInstance().createUUID("K_OPQ_OBJ");
                opaqueObject.setUUID(uuid);
            }
        } catch (KLMException ex) {
            // UUID generation failures are rethrown as data store exceptions keeping only the
            // message.
            throw new TklmDataStoreException(ex.getMessage());
        }
        np.addParam("UUID", uuid);
        // A newly registered object always starts at version 0.
        int ooVersion = 0;
        np.addParam(KmipOpaqueObjectEntity.COLUMN_VERSION, ooVersion);

        byte[] opqData = opaqueObject.getOpaqueData();
        byte[] encryptedData = getEncryptedData(opqData, opaqueObject.getDeviceType());
        // Ciphertext longer than 10000 bytes goes to LARGE_DATA; for example 12000 bytes lands in
        // LARGE_DATA, while exactly 10000 bytes stays in DATA.
        if (encryptedData.length > 10000)
            // force use of LOB
            np.addParam(KmipOpaqueObjectEntity.COLUMN_LARGE_DATA, encryptedData);
        else
            np.addParam(KmipOpaqueObjectEntity.COLUMN_DATA, encryptedData);

        // The boxed data type is unboxed, so the object must carry an opaque data type.
        np.addParam(KmipOpaqueObjectEntity.COLUMN_OPAQUE_DATA_TYPE, opaqueObject.getOpaqueDataType().intValue());
        np.addParam(KmipOpaqueObjectEntity.COLUMN_DEVICE_TYPE_ID, opaqueObject.getDeviceType());

        // CREATED_BY is bound only when set, leaving that column out of the insert otherwise.
        if (opaqueObject.getCreatedBy() != null) np.addParam(KmipOpaqueObjectEntity.COLUMN_CREATED_BY, opaqueObject.getCreatedBy());

        // Single-valued attributes are added to the same parameter set, so they are written by the
        // same insert.
        KmipEntityUtils.appendSinglevaluedAttributes(np, opaqueObject);
        Insert insert = new Insert();
        insert.execute(KmipOpaqueObjectEntity.TABLE_NAME, "", np);
        // Multivalued attributes and attribute rows are created after the insert, so the opaque
        // row already exists.
        KmipEntityUtils.createMultivaluedAttributes(opaqueObject);
        KmipAttributeEntity.getInstance().create(opaqueObject);
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, (opaqueObject == null ? null : opaqueObject.toString()));
        return opaqueObject;
    }

    /**
     * Uses the device type's master key only when deviceType is positive and that type has it
     * enabled; for example deviceType 0 skips the lookup and uses the default EncryptionManager.
     */
    private byte[] getEncryptedData(byte[] opqData, int deviceType) throws TklmDataStoreException {
        String methodName = "getEncryptedData(byte[])";
        byte[] encrypted = null;
        if (deviceType > 0 && DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType)) {
            try {
                KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
                encrypted = EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(opqData, klmDeviceTypeMasterKey.getEnc_dgmkCipher());
            } catch (TklmDataStoreException tklm) {
                // fall back to the default encryption when the device group master key cannot be retrieved
                if (tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E"))
                    encrypted = getEncryptedKey(opqData);
                else
                    throw tklm;
            } catch (Exception enc) {
                // Any other failure is traced and wrapped, so callers only see
                // TklmDataStoreException.
                this.debug.trace("klmstoreapi", CLASS_NAME, methodName, enc);
                throw new TklmDataStoreException(enc);
            }
        } else {
            encrypted = getEncryptedKey(opqData);
        }
        return encrypted;
    }

    /**
     * Null input is not encrypted and yields null; EncryptionException is traced and wrapped.
     */
    private byte[] getEncryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
        String methodName = "getEncryptedKey(byte[])";
        byte[] arrEncryptedKeyMaterial = null;
        if (arrKeyEncoded != null) {
            try {
                arrEncryptedKeyMaterial = EncryptionManager.getInstance().encrypt(arrKeyEncoded);
            } catch (EncryptionException e) {
                this.debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
            }
        }
        return arrEncryptedKeyMaterial;
    }

}
