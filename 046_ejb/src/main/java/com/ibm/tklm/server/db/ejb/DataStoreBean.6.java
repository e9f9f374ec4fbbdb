package com.ibm.tklm.server.db.ejb;
import com.ibm.sklm.server.export.DBExportImport;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.AliasHandleEntity;
import com.ibm.tklm.server.db.dao.CertStoreRelation;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelation;
import com.ibm.tklm.server.db.dao.ConflictChangeEntity;
import com.ibm.tklm.server.db.dao.ConflictResolutionEntity;
import com.ibm.tklm.server.db.dao.DeviceAuditMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.ExportKeyGroupSummaryEntity;
import com.ibm.tklm.server.db.dao.KMTObjectEntity;
import com.ibm.tklm.server.db.dao.KMTObjectToClientRelationEntity;
import com.ibm.tklm.server.db.dao.KeyGroupEntity;
import com.ibm.tklm.server.db.dao.KeyGroupMembersEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreRelation;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.security.Key;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/*
 * Session bean that forwards key, object, group, alias and export requests to the entity
 * classes, rolling back the session on data store failures.
 */
public class DataStoreBean implements SessionBean {

    private final String CLASS_NAME = this.getClass().getCanonicalName();
    private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Used only to mark the current container transaction rollback-only when a data store call
     * fails; every rollback path dereferences it.
     */
    private SessionContext mySessionCtx;
      
    /**
     * Builds a KLMKey from the current row only; it never advances the ResultSet, so the caller
     * positions the cursor. A row with KEY_DATA gets key material, length, UUID and the algorithm
     * as a string. A row without it gets only metadata, with the algorithm wrapped in an Algorithm
     * object and no key material.
     */
    private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String methodName = "processKeyRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        KLMKey klmKey = new KLMKey();
        try {
            byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
            if (arrKeyEnc != null) {
                String uuid = rs.getString("UUID");
                byte[] decrypted = null;
                decrypted = this.getDecryptedKey(arrKeyEnc, uuid);
                String strKeyAlg = rs.getString("ALGORITHM");
                int length = rs.getInt("LENGTH");
                // Fixed here, so getKeyFromEncodedBytes always takes its SecretKeySpec branch for
                // rows read by this method.
                String keyType = "SYMMETRIC_KEY";
                // The bytes passed on are the output of getDecryptedKey, not the stored column
                // value. SecretKeySpec throws IllegalArgumentException if those bytes are null or
                // empty, or if ALGORITHM is null.
                Key key = getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);						
                klmKey.setKeyMaterial(key);
                klmKey.setLength(length);
                klmKey.setUUID(uuid);
                klmKey.setAlgorithm(strKeyAlg);
            } else {
                String strKeyAlg = rs.getString("ALGORITHM");
                if (strKeyAlg != null) {
                    Algorithm algorithm = new Algorithm(strKeyAlg);
                    klmKey.setAlgorithm(algorithm);
                }
                int length = rs.getInt("LENGTH");
                klmKey.setLength(length);
                String uuid = rs.getString("UUID");
                klmKey.setUUID(uuid);
            }
        } catch (SQLException sqle) {
            // If this handler returns normally, execution goes on and the method returns a KLMKey
            // holding only the fields set before the failure.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());
        return klmKey;
    }

    /**
     * Returns null for any key type whose upper-cased name does not contain SYMMETRIC. The check
     * is a substring match, so a name such as ASYMMETRIC_KEY also takes the SecretKeySpec branch.
     * The algorithm name is stored as given and not checked against any provider.
     */
    private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws TklmDataStoreException {
        String methodName = "getKeyFromEncodedBytes";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Key key = null;                
            if (keyType.toUpperCase().contains("SYMMETRIC")) {
                    key = new SecretKeySpec(encodedBytes, algorithm);
            } 
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return key;
    }

    public Timestamp getLastUsedDate(String alias, String uuid) throws TklmDataStoreException {
        DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
        Timestamp date = deviceAuditMetaDataEntity.getLastUsedDate(alias, uuid);
        return date;
    }

    /**
     *
     * @return Map of all keys stored in key_meta_data with their key material
     * @throws TklmDataStoreException
     */
    public Map<String, byte[]> getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial();
    }

    /**
     * Unlike the create, update and delete methods below, failures here and in
     * updateCertificateMaterial are not caught, so the transaction is not marked rollback-only by
     * this bean.
     */
    public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
        KeyMetaDataEntity.getInstance().updateKeyMaterial(uuid, keyMaterial, version);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial() throws TklmDataStoreException {
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial();
    }

    public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version) throws TklmDataStoreException {
        CertificateMetaDataEntity.getInstance().updateCertificateMaterial(uuid, certMaterial, version);
    }

    public KMTObject addKMTObject(KMTObject kmtObject) throws TklmDataStoreException {
        try {
            return KMTObjectEntity.getInstance().create(kmtObject);
        } catch (TklmDataStoreException e) {
            // Marking rollback-only stops the surrounding transaction from committing even if a
            // caller catches the rethrown exception. Rethrowing keeps the failure visible. Only
            // TklmDataStoreException is handled this way in this class; under EJB rules other
            // checked exceptions do not roll back the transaction on their own.
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTObjectToClientRelation addKMTObjectToClientRelation(KMTObjectToClientRelation objectToClient) throws TklmDataStoreException {
        try {
            return KMTObjectToClientRelationEntity.getInstance().create(objectToClient);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid) throws TklmDataStoreException {
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid);
    }

    /**
     * offset, count, needCount and cntHolder are passed through unchanged. Any count is returned
     * through cntHolder, not the return value.
     */
    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid, KMTObject kmtTemplate, int offset, int count, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid, kmtTemplate, offset, count, needCount, cntHolder);
    }

    public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String client_uuid, String namePattern, String uuidPattern) throws TklmDataStoreException {
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsContainingSpecificPatternsToAClient(client_uuid, namePattern, uuidPattern);
    }

    public KLMClient getClientToAnObject(String objectUUID) throws TklmDataStoreException {
        return KMTObjectToClientRelationEntity.getInstance().getClientToAnObject(objectUUID);
    }

    public Integer getObjectCountsToAClient(String clientUUID,
            KMTObjectTypeEnum objectType) throws TklmDataStoreException,
            KLMException {
        return KMTObjectToClientRelationEntity.getInstance().getObjectsCountToAClient(clientUUID, objectType);
    }

    public Collection<KMTObjectToClient> searchClient(KMTObjectToClient objToClientParam) throws TklmDataStoreException {
        return KMTObjectToClientRelationEntity.getInstance().searchClient(objToClientParam);
    }

    public Collection<KMTObject> getObjects() throws TklmDataStoreException {
        return KMTObjectEntity.getInstance().getAllObjects();
    }

    public void deleteObject(String objUuid) throws TklmDataStoreException {
        try {
            KMTObjectEntity.getInstance().delete(objUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteClientCert(String clientUUID) throws TklmDataStoreException {
        try {
            ClientKeyCertRelation.getInstance().delete(clientUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Declares SQLException and KLMException, but only a TklmDataStoreException marks the
     * transaction for rollback. Any other exception reaches the caller with the transaction still
     * able to commit.
     */
    public KMTKeyGroup addKeyGroup(KMTKeyGroup keyGroup) throws SQLException, KLMException {
        try {
            return KeyGroupEntity.getInstance().create(keyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteKeyGroup(String groupId) throws TklmDataStoreException, SQLException {
        try {
            KeyGroupEntity.getInstance().delete(groupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroupMember addKeyGroupMember(String groupId, KMTKeyGroupMember keyGroupMember) throws TklmDataStoreException {
        try {
            return KeyGroupMembersEntity.getInstance().create(groupId, keyGroupMember);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteKeyGroupMembers(String groupId) throws TklmDataStoreException {
        try {
            KeyGroupMembersEntity.getInstance().delete(groupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Even a failed read dooms the whole surrounding transaction, including writes already made in
     * it.
     */
    public KMTKeyGroup searchKeyGroup(String keyGroupId) throws TklmDataStoreException {
        try {
            return KeyGroupEntity.getInstance().lookup(keyGroupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup searchKeyGroupByName(String keyGroupName) throws TklmDataStoreException {
        try {
            return KeyGroupEntity.getInstance().lookupByName(keyGroupName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public int getKeyGroupType(String groupUuid) throws TklmDataStoreException {
        try {
            return KeyGroupEntity.getInstance().getKeyGroupType(groupUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(String groupUuid) throws TklmDataStoreException {
        try {
            return KeyGroupMembersEntity.getInstance().findAllMembers(groupUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Returns the same object it was given, not a value read back from the entity, so any values
     * the entity produces are visible to the caller only if it sets them on this instance.
     */
    public SKLMInstance createSKLMInstance(SKLMInstance sklmInstance) throws TklmDataStoreException {
        try {
            SKLMInstanceEntity.getInstance().createSKLMInstance(sklmInstance);
            return sklmInstance;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup createKeyGroup(KMTKeyGroup keyGroup) throws TklmDataStoreException {
        try {
            return KeyGroupEntity.getInstance().createKeyGroup(keyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup updateKeyGroup(KMTKeyGroup keyGroup) throws TklmDataStoreException {
        return null;
    }

    /**
     * When deviceType is null, all DGMK checks are skipped and the import receives a null master
     * key.
     */
    public void importDeviceBasedKeyGroup(String importRootDir, String importFileName, Key exportKey, KLMDeviceType deviceType) throws TklmDataStoreException, KLMException {
        DBExportImport dbexport = DBExportImport.getInstance();
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
        try {
            if (deviceType != null && deviceTypeEntity.isDGMKEnabled(deviceType.getInstanceId())) {
                // A pending DGMK stops the import before any data is read or written. This
                // KLMException is not a TklmDataStoreException, so it leaves the transaction
                // unmarked.
                if (deviceTypeEntity.isDGMKPending(deviceType.getInstanceId())) {
                    throw new KLMException("CTGKM3342E");
                }
                // Fetched only after the pending check has passed, so the import never runs with a
                // master key that is still pending.
                klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(deviceType.getInstanceId());
            }
            // Any TklmDataStoreException from the import itself also dooms the transaction, so the
            // caller gets an all-or-nothing result for anything written in it.
            dbexport.importDeviceBasedKeyGroup(importRootDir, importFileName, exportKey, deviceType, klmDeviceTypeMasterKey);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Any TklmDataStoreException dooms the transaction, even though this only gathers conflicts.
     */
    public ImportConflicts getImportConflicts(SummaryManifest summaryManifest) throws TklmDataStoreException, KLMException {
        DBExportImport dbexport = DBExportImport.getInstance();
        try {
            return dbexport.getImportConflicts(summaryManifest);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Handles failures the same way as getImportConflicts, but asks the import layer for
     * change-set conflicts.
     */
    public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest) throws TklmDataStoreException, KLMException {
        DBExportImport dbexport = DBExportImport.getInstance();
        try {
            return dbexport.getChangeSetImportConflicts(summaryManifest);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException {
        try {
            aliasHandle = AliasHandleEntity.getInstance().createAliasHandle(aliasHandle);
            return aliasHandle;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public AliasHandle getAliasHandleByPrefix(String prefix) throws TklmDataStoreException {
        AliasHandle aliasHandle = null;
        try {
            aliasHandle = AliasHandleEntity.getInstance().getAliasHandleByPrefix(prefix);
            return aliasHandle;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * The entity receives this value under the name newCounterOffsetValue;
     * setAliasHandleCounterOffset passes its value as staticCounterOffsetValue. Keep the two calls
     * distinct.
     */
    public long updateAliasHandleCounterOffset(String prefix, long newCounterOffsetValue) throws TklmDataStoreException {
        // The -1 is never returned: the method either returns the entity's value or rethrows.
        long updatedValue = -1;
        try {
            updatedValue = AliasHandleEntity.getInstance().updateAliasHandleCounterOffset(prefix, newCounterOffsetValue);
            return updatedValue;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException {
        long updatedValue = -1;
        try {
            updatedValue = AliasHandleEntity.getInstance().setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
            return updatedValue;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Conflict-resolution edits here and below share one rule: a data store failure marks the
     * whole transaction for rollback, so a batch of renames commits together or not at all.
     */
    public void changeCertificateAlias(String oldAlias, String newAlias) throws TklmDataStoreException, KLMException {
        try {
            ConflictResolutionEntity.getInstance().changeCertificateAlias(oldAlias, newAlias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * The type string is passed through unchanged, and this bean does not check it.
     */
    public void renewUUID(String type, String oldUUID) throws TklmDataStoreException, KLMException {
        try {
            ConflictResolutionEntity.getInstance().renewUUID(type, oldUUID);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public void changeName(String type, String oldName, String newName) throws TklmDataStoreException, KLMException {
        try {
            ConflictResolutionEntity.getInstance().changeName(type, oldName, newName);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public void renewKeyAlias(String oldAlias, String newAlias) throws TklmDataStoreException, KLMException {
        try {
            ConflictResolutionEntity.getInstance().renewKeyAlias(oldAlias, newAlias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * A failed read of conflict changes also rolls back any resolution work done earlier in the
     * same transaction.
     */
    public Collection<ConflictChange> getConflictChanges() throws TklmDataStoreException {
        try {
            return ConflictChangeEntity.getInstance().getAll();
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public ConflictChange addConflictChange(ConflictChange change) throws TklmDataStoreException {
        try {
            return ConflictChangeEntity.getInstance().create(change);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public boolean checkKeyAliasExists(String alias) throws TklmDataStoreException {
        try {
            // A new KeyStoreRelation is built on each call instead of using a shared instance, as
            // the entity classes elsewhere in this bean do.
            KeyStoreRelation keyStoreRelation = new KeyStoreRelation();
            return keyStoreRelation.checkAliasExists(alias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public boolean checkCertAliasExists(String alias) throws TklmDataStoreException {
        try {
            // Built per call, like KeyStoreRelation in checkKeyAliasExists.
            CertStoreRelation certStoreRelation = new CertStoreRelation();
            return certStoreRelation.checkAliasExists(alias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
        try {
            return ExportKeyGroupSummaryEntity.getInstance().create(exportKeyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String exportUUID) throws TklmDataStoreException {
        try {
            return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * The exportUUID argument selects the row. It is passed separately from exportKeyGroup, so the
     * two can differ.
     */
    public void updateExportKeyGroupOperationEntry(String exportUUID, KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
        try {
            ExportKeyGroupSummaryEntity.getInstance().update(exportUUID, exportKeyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntry() throws TklmDataStoreException {
        try {
            return ExportKeyGroupSummaryEntity.getInstance().getAll();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Performs the same lookup as searchExportKeyGroupOperationEntry, including marking the
     * transaction for rollback on failure.
     */
    public KMTExportKeyGroup getSummary(String exportUUID) throws TklmDataStoreException {
        try {
            return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
        try {
            return MultiMasterInstanceEntity.getInstance().create(multiMasterInstances);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

}
