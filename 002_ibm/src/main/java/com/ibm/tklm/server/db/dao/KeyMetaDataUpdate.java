/*
 * Applies changes to stored key rows in the KMT_KEY table. update and updateKeyMaterial both read
 * the stored row through lookupKeyForUpdate. They reject a negative or stale request version, then
 * write the changed columns plus a version one above the stored one, filtered by UUID. update also
 * rewrites the key store relation when a device type is given and builds its column set in
 * detectChanges, which encrypts new key material with a device group master key or the default
 * one. It then hands the changes to the KMIP attribute helpers. Two further methods reassign the
 * OWNER column with direct prepared statements.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.daokmip.KmipAttributeEntity;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

class KeyMetaDataUpdate {
    private static final KMSDebug debug = KMSDebug.getDebug();
    public static final String className = KeyMetaDataUpdate.class.getName();
    private static KeyMetaDataUpdate theInstance = null;

    private KeyMetaDataUpdate() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static KeyMetaDataUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new KeyMetaDataUpdate();
        }
        return theInstance;
    }

    /**
     * Mutates changes: its UUID is always set, and its version is replaced with the new stored
     * version when a KMT_KEY row is written. A request version equal to or above the stored one
     * passes, so with stored version 3, request 2 throws ConcurrentUpdateException while request 3
     * or 5 writes version 4.
     */
    public void update(String uuid, KLMKey changes) throws TklmDataStoreException {
        String methodName = "update(String, KLMKey)";
        // changes.toString() runs before any check, so a null changes fails here with a
        // NullPointerException.
        debug.entry("klmstoreapi", className, methodName, new Object[]{uuid, changes.toString()});

        // version logic
        int versionInUpdateRequest = changes.getVersion();
        // A negative version is rejected before the store is read at all.
        if (versionInUpdateRequest < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }
        // A null result means no key row exists for this UUID.
        KLMKey currentKey = lookupKeyForUpdate(uuid);
        if (currentKey == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectName(changes.getAlias());
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
            throw odnee;
        }
        int versionInStore = currentKey.getVersion();
        if (versionInStore > versionInUpdateRequest) {
            // version conflict
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }

        int newDeviceType = changes.getDeviceType();
        // A negative device type leaves the key store relation untouched; zero or above rewrites
        // it.
        if (newDeviceType >= 0) {

            // update key store relation
            KLMKey key = KeyMetaDataSearch.getInstance().lookup(uuid);
            String keyAlias = key.getAlias();
            String keyStoreId = key.getKeyStoreUuid();
            TklmKeyStoreRelation ksr = new TklmKeyStoreRelation();
            // Fields absent from changes fall back to the stored values, so the rewritten relation
            // keeps them.
            if (changes.getAlias() != null) {
                ksr.setAlias(changes.getAlias());
            } else {
                ksr.setAlias(keyAlias);
            }
            if (changes.getKeyStoreUuid() != null) {
                ksr.setKeyStoreId(changes.getKeyStoreUuid());
            } else {
                ksr.setKeyStoreId(keyStoreId);
            }

            ksr.setUuid(uuid);
            ksr.setDeviceType(newDeviceType);

            KeyStoreRelationUpdate.getInstance().update(ksr);
        }
        // The UUID is stamped onto changes before it reaches detectChanges and the KMIP helpers
        // below.
        changes.setUUID(uuid);
        NamedParameters updateParams = detectChanges(changes);
        // The version moves only when at least one column changed; otherwise no KMT_KEY write
        // happens and changes keeps the request version, yet the KMIP updates below still run.
        if (updateParams != null && updateParams.size() > 0) {
            // increment the version
            int newVersion = versionInStore + 1;
            updateParams.addParam("VERSION", newVersion);
            NamedParameters filterParams = new NamedParameters();
            filterParams.addParam("UUID", uuid);
            Update update = new Update();
            update.execute("KMT_KEY", "", updateParams, filterParams);
            // Lets the caller see the version now held in the store.
            changes.setVersion(newVersion);
        }
        KmipEntityUtils.updateMultivaluedAttributes(changes);
        KmipAttributeEntity.getInstance().update(changes);

        debug.exit("klmstoreapi", className, methodName);
    }

    /*
     * Replaces the stored key material of a key and increments its version.
     */
    public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
        String methodName = "updateKeyMaterial(uuid,keyMaaterial,version)";
        debug.entry("klmstoreapi", className, "updateKeyMaterial(uuid,keyMaaterial,version)");
        // Same version rules as update: negative is invalid, and a request below the stored
        // version is a conflict.
        if (version < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(version);
            throw ive;
        }
        KLMKey currentKey = lookupKeyForUpdate(uuid);
        if (currentKey == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
            throw odnee;
        }
        int versionInStore = currentKey.getVersion();
        if (versionInStore > version) {
            // version conflict
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(version);
            throw cue;
        }

        // keyMaterial is written to KEY_DATA exactly as passed, without the encryption
        // detectChanges applies, and the change date is stamped in UTC.
        NamedParameters updateParams = new NamedParameters();
        updateParams.addParam("KEY_DATA", keyMaterial);
        updateParams.addParam("LAST_CHANGED_DATE", com.ibm.tklm.common.util.TKLMUtil.formatDateToUTC(new java.util.Date()));
        int newVersion = versionInStore + 1;
        updateParams.addParam("VERSION", newVersion);
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID", uuid);
        Update update = new Update();
        update.execute("KMT_KEY", "", updateParams, filterParams);

        debug.exit("klmstoreapi", className, "updateKeyMaterial(uuid,keyMaaterial,version)");

    }

    /**
     * Builds the column set from the fields that changes actually carries. Null fields and a
     * previous state of -1 mean unchanged. The empty key data flag wins over any key material and
     * sets KEY_DATA to SQL NULL.
     */
    private NamedParameters detectChanges(KLMKey changes) throws TklmDataStoreException {
        String methodName = "detectChanges(KLMKey)";
        debug.entry("klmstoreapi", className, methodName, new Object[]{changes.toString()});
        NamedParameters np = new NamedParameters();

        if (changes.getHashValue() != null) {
            np.addParam("HASHVALUE", changes.getHashValue());
        }

        if (changes.getDescription() != null) {
            np.addParam("DESCRIPTION", changes.getDescription());
        }

        if (changes.getType() != null) {
            np.addParam("TYPE", changes.getType());
        }

        if (changes.getEmptyKeyData()) {
            np.addNullParam("KEY_DATA");
        } else if (changes.getKeyMaterial() != null) {

            int deviceType = changes.getDeviceType();
            byte[] encrypted = null;
            byte[] arrKeyEncoded = changes.getKeyMaterial().getEncoded();
            // Only device types above zero whose group master key is enabled use it; zero or
            // negative types go to the default master key.
            if (deviceType > 0 && DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType)) {
                // Do a device group master key based encryption.
                try {
                    com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity
                            .getInstance().getDGMKByDeviceTypeId(deviceType);
                    encrypted = com.ibm.tklm.common.crypto.util.EncryptorFactory.getInstance("KEYSTORE")
                            .encryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getEnc_dgmkCipher());
                } catch (TklmDataStoreException tklm) {
                    // Fall back to the default master key encryption for this error code.
                    if (tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")) {
                        encrypted = getEncryptedKey(arrKeyEncoded);
                    } else {
                        // Store errors without that code propagate unchanged.
                        throw tklm;
                    }
                } catch (Exception enc) {
                    // Any other failure is traced and wrapped in a TklmDataStoreException.
                    debug.trace("klmstoreapi", className, methodName, enc);
                    throw new TklmDataStoreException(enc);
                }
            } else {
                // Otherwise encrypt with the default master key.
                encrypted = getEncryptedKey(arrKeyEncoded);
            }

            // May be null when the key material has no encoded form, since getEncryptedKey returns
            // null for null input.
            np.addParam("KEY_DATA", encrypted);
        }

        // State is an int
        if (changes.getPreviousState() != -1) {
            // -1 marks the previous state as not supplied.
            np.addParam("PREVSTATE", changes.getPreviousState());
        }

        KmipEntityUtils.appendSinglevaluedAttributes(np, changes);

        debug.exit("klmstoreapi", className, methodName);
        return np;
    }

    /**
     * Encrypts with the default EncryptionManager; null input yields null, and an
     * EncryptionException is traced and rethrown wrapped.
     */
    private byte[] getEncryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
        String methodName = "getEncryptedKey(byte[])";
        if (arrKeyEncoded != null) {
            try {
                return com.ibm.tklm.common.util.EncryptionManager.getInstance().encrypt(arrKeyEncoded);
            } catch (EncryptionException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            }
        }
        return null;
    }

    /**
     * Wraps KeyMetaDataSearch.lookupForUpdate with entry and exit tracing; returns null when the
     * key is absent.
     */
    private KLMKey lookupKeyForUpdate(String uuid) throws TklmDataStoreException {
        String methodName = "lookupKeyForUpdate(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[]{uuid});
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        KLMKey key = search.lookupForUpdate(uuid);
        debug.exit("klmstoreapi", className, methodName, (null == key) ? null : key.toString());
        return key;
    }

    /**
     * Moves every row whose OWNER equals oldThumb to newThumb in one statement and traces the row
     * count. SQL errors, including those on close, go to defaultSqlExceptionHandler.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
        String methodName = "updateObjectOwnerValue";

        PreparedStatement pstmt = null;
        String updateOwnerSQL = "UPDATE KMT_KEY SET OWNER=? WHERE OWNER=?";
        try {
            pstmt = Utils.createPreparedStatement(updateOwnerSQL);
            pstmt.setString(1, newThumb);
            pstmt.setString(2, oldThumb);
            int updatedRows = pstmt.executeUpdate();
            debug.trace("klmstoreapi", className, methodName, "updated " + updatedRows + " rows.");
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
        } finally {
            try {
                pstmt.close();
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
            }
        }
    }

    /**
     * @param newThumb
     *            The cert thumbprint that will be set as the owner
     * @param uuidList
     *            The list of uuids that are to be updated
     * @throws TklmDataStoreException
     */
    public void updateClientObjectsOwnerValue(String newThumb, List<String> uuidList) throws TklmDataStoreException {
        // Runs one prepared statement per UUID, each created and closed within its own iteration,
        // so an empty list writes nothing. SQL errors are passed per UUID to
        // defaultSqlExceptionHandler.
        String methodName = "updateObjectOwnerValue";

        PreparedStatement pstmt = null;

        for (String uuid : uuidList) {
            String updateOwnerSQL = "UPDATE KMT_KEY SET OWNER=? WHERE UUID=?";
            try {
                pstmt = Utils.createPreparedStatement(updateOwnerSQL);
                pstmt.setString(1, newThumb);
                pstmt.setString(2, uuid);
                int updatedRows = pstmt.executeUpdate();
                debug.trace("klmstoreapi", className, methodName, "updated " + updatedRows + " rows.");
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
            } finally {
                try {
                    pstmt.close();
                } catch (SQLException sqlException) {
                    Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
                }
            }
        }

    }

}
