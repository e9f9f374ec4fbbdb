package com.ibm.tklm.server.db.ejb;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.DBExportImport;
import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.db.dao.CertStoreRelation;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ChangeSetEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyAccessEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyEntity;
import com.ibm.tklm.server.db.dao.ClientUsersEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.KeyGroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.MasterKeyMgmtEntity;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean facade over the entity singletons. Most methods delegate to one getInstance()
 * singleton and, on failure, mark the container transaction rollback-only before rethrowing. This
 * discards writes made earlier in the same transaction.
 */
public class DataStoreBean implements SessionBean {
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    private KMSDebug debug = KMSDebug.getDebug();

    /**
     * This method adds/updates the device type attributes for the deviceTypeId passed.
     * 
     * @param deviceTypeId Integer, indicating the id of the device type.
     * @param attributes Properties indicating the attributes(name/value) pair to be added.
     * @throws TklmDataStoreException
     */
    public void updateDeviceTypeAttributes(int deviceTypeId, Properties attributes) throws TklmDataStoreException {
        try {
            Set<Object> keys = attributes.keySet();
            Iterator<Object> itr = keys.iterator();
            while (itr.hasNext()) {
                // Every key must be a String, or the cast throws and the whole update is rolled
                // back, including attributes already added in this loop. getProperty returns null
                // for a non-String value. An empty Properties adds nothing.
                String key = (String) itr.next();
                DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, key,
                        attributes.getProperty(key));
            }
        } catch (Exception e) {
            // Any failure, including a null attributes argument, marks rollback and is wrapped.
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method removes the given List of attributes from the device type attributes
     * corresponding to the given deviceTypeId.
     * 
     * @param deviceTypeId Integer, indicating the id of the device type.
     * @param attributes List<String> indicating the List of attributes to be removed.
     * @throws TklmDataStoreException
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, List<String> attributes) throws TklmDataStoreException {
        try {
            // Attributes are removed one by one. A failure part way marks rollback, so earlier
            // removals are undone as well. An empty list removes nothing.
            Iterator<String> itr = attributes.iterator();
            while (itr.hasNext()) {
                DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, itr.next());
            }
        } catch (Exception e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method creates new MKM entries
     * 
     * @param kmtMasterKeyMgmt
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        try {
            return MasterKeyMgmtEntity.getInstance().createNewMKMEntry(kmtMasterKeyMgmt);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method updates the MKM entry
     * 
     * @param kmtMasterKeyMgmt
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        // Exceptions propagate as thrown, without marking the transaction rollback-only.
        return MasterKeyMgmtEntity.getInstance().updateMKMEntry(kmtMasterKeyMgmt);
    }

    /**
     * This method retrieves the MKM entry
     * 
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException {
        try {
            return MasterKeyMgmtEntity.getInstance().searchMKMEntry();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * The method retrieves the DB MKM entry based on the serial number
     * 
     * @param srNO
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int srNO) throws TklmDataStoreException {
        try {
            return MasterKeyMgmtEntity.getInstance().searchMKMEntryWithSRNO(srNO);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method retrieves all the DEVICEGROUP UUIDs and MasterKeyMaterials.
     */
    public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
        // Failures here are wrapped but do not call setRollbackOnly.
        try {
            return DeviceTypeEntity.getInstance().getAllWithDeviceGroupMasterKeyMaterial();
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method updates the master key material of the given device group.
     */
    public void updateDeviceGroupMasterKeyMaterial(String deviceGroupUUID, byte[] keyMaterial)
            throws TklmDataStoreException {
        try {
            // The new key material replaces the stored one for this group. Failures are wrapped
            // without calling setRollbackOnly.
            DeviceTypeEntity.getInstance().updateDeviceGroupMasterKeyMaterial(deviceGroupUUID, keyMaterial);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method retrieves all the device ids that has the given attribute value pair
     * 
     * @param attributeName
     * @param attributeValue
     * @return the matching device type ids
     * @throws TklmDataStoreException
     */
    public Integer[] getDeviceTypeIdsByAttribute(String attributeName, String attributeValue)
            throws TklmDataStoreException {
        try {
            return DeviceTypeEntity.getInstance().searchDevicesForAttributes(attributeName, attributeValue);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateClientObjectsOwnerValue(String newThumbString, List<String> existingKeysList)
            throws TklmDataStoreException {
        try {
            KeyMetaDataEntity.getInstance().updateClientObjectsOwnerValue(newThumbString, existingKeysList);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public TklmCertStoreRelation[] getCertAliasbyCertId(String certUUID) throws TklmDataStoreException {
        // Exceptions propagate unchanged and do not mark the transaction rollback-only.
        return CertStoreRelation.getInstance().lookupByCertId(certUUID);
    }

    public KLMKey getKeyMaterialByUUID(String uuID, ObjectType.ObjectTypes keyType)
            throws TklmDataStoreException {
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
        KLMKey keyobj = null;
        try {
            keyobj = keyEntity.getKeyMaterialByUUID(uuID, keyType);
        } catch (TklmDataStoreException ex) {
            // Only TklmDataStoreException is caught. Runtime exceptions from the lookup pass
            // through without calling setRollbackOnly.
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return keyobj;
    }

    public Map<String, KLMClientPolicy> getAllPolicies() throws TklmDataStoreException {
        Map<String, KLMClientPolicy> map = null;
        ClientPolicyEntity appPolicyEntity = ClientPolicyEntity.getInstance();
        try {
            map = appPolicyEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return map;

    }

    public KLMClientPolicyAccess[] getPolicyAccessByEntity(String typeOfEntity) throws TklmDataStoreException {

        KLMClientPolicyAccess[] clientpolicyAccess = null;
        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            clientpolicyAccess = accessEntity.lookupByTypeofEntity(typeOfEntity);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return clientpolicyAccess;
    }

    public Collection<KLMClientPolicyAccess> getPolicyAccess() throws TklmDataStoreException {

        Collection<KLMClientPolicyAccess> clientPolicies = null;
        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            clientPolicies = accessEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return clientPolicies;
    }

    public Collection<KLMClientUser> lookupClientByUser(String userId) throws TklmDataStoreException {
        Collection<KLMClientUser> users = null;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();

        try {
            users = userEntity.lookupByUserId(userId);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return users;
    }

    public Collection<KLMClientUser> lookupUserByClient(String applicationId) throws TklmDataStoreException {
        Collection<KLMClientUser> users = null;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();

        try {
            users = userEntity.lookupByClient(applicationId);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return users;
    }

    public void renameDeviceType(String oldName, String newName) throws TklmDataStoreException {
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KeyGroupEntity keyGroupEntity = KeyGroupEntity.getInstance();
        try {
            // The device type is renamed before the key group of the same name. If the key group
            // update fails, setRollbackOnly undoes the device type rename too. Only
            // TklmDataStoreException marks rollback here.
            deviceTypeEntity.renameDeviceType(oldName, newName);
            keyGroupEntity.updateName(oldName, newName);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public KLMClientUser addUserToClient(KLMClientUser user) throws TklmDataStoreException {

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // The returned object replaces the argument, so callers should use the returned user
            // rather than the one passed in.
            user = userEntity.create(user);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return user;
    }

    public int deleteClientUserData(String client) throws TklmDataStoreException {
        int row = 0;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Returns the row count reported by the delete. It is 0 if nothing matched and no
            // exception occurred.
            row = userEntity.delete(client);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return row;
    }

    /*
     * This method returns whether KMS is connected to readOnly or not
     */
    public boolean isDBReadonly() throws TklmDataStoreException {
        final String methodName = "isDBReadonly()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // Reports the connection state held by ConnectionFactory and does not query the database.
        boolean isReadOnly = ConnectionFactory.getInstance().isConnectedToReadonlyDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isReadOnly : " + isReadOnly);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isReadOnly;
    }

    public Map<String, byte[]> getAllKeysWithKeyMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Exceptions propagate unchanged and do not mark the transaction rollback-only.
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial(deviceTypeId);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Exceptions propagate unchanged and do not mark the transaction rollback-only.
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial(deviceTypeId);
    }

    public String archiveDevAuditTable() throws TklmDataStoreException {
        String methodName = "archiveDevAuditTable(dbName, backupFilePath)";
        DBBackup db2Backup = DBBackup.getInstance();
        String archivedFileName = null;
        try {
            // TklmDataStoreException is rethrown unchanged and marks rollback. Any other
            // KLMException is wrapped without marking rollback.
            archivedFileName = db2Backup.createArchiveForKMTDevAudit(false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return archivedFileName;
    }

    public void purgeDevAuditTable() throws TklmDataStoreException {
        String methodName = "purgeDevAuditTable(backupFilePath)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Statement stmt = null;

        try {
            stmt = Utils.createStatement();
            // TRUNCATE with IMMEDIATE is not undone by a later rollback, so the rows are gone once
            // this returns. Nothing is archived here; archiveDevAuditTable is a separate call.
            stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT IMMEDIATE");
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Successfully truncated DevAudit Table");
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public KLMKey searchKeys(String keysUUID) throws TklmDataStoreException {
        KLMKey result = null;
        try {
            // The key is loaded without its multi-valued attributes.
            result = KeyMetaDataEntity.getInstance().lookupWithoutMultiValueAttributes(keysUUID);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return result;
    }

    public void commitChangeSet(ChangeSetContext changeSetContext) throws TklmDataStoreException {
        String methodName = "commitChangeSet(changeSetContext)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        try {
            // Any failure while building or storing the change set is logged and wrapped. None of
            // them mark rollback.
            KLMChangeSet changeSet = new KLMChangeSet();
            // Both the referenced table name and the change set name take the context name.
            changeSet.setReferencedTableName(changeSetContext.getName());
            changeSet.setObjectType(changeSetContext.getObjectType().name());

            changeSet.setName(changeSetContext.getName());
            // The operation type is stored as its enum ordinal, so reordering or inserting
            // constants in that enum changes how existing stored change sets are read. For
            // example, the constant at position 2 is stored as 2.
            changeSet.setOperationType(changeSetContext.getOperationType().ordinal());

            final JSONObject jsonObj = changeSetContext.getJSONObject();

            // With no JSON object, the referenced object map and referenced UUID stay unset. When
            // present, its "uuid" entry must be a String, or the cast fails and is wrapped below.
            if (jsonObj != null) {
                changeSet.setReferencedObjectMap(changeSetContext.getJSONObject().toString().getBytes());
                changeSet.setReferencedUUID((String) jsonObj.get("uuid"));
            }
            // The change set row is written inside the caller's transaction.
            ChangeSetEntity.getInstance().createChangeSetEntity(changeSet);
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public DeleteConflicts getDeleteImportConflicts(JSONArray reqBody) throws TklmDataStoreException {
        DBExportImport dbexport = DBExportImport.getInstance();
        DeleteConflicts dc = null;
        try {
            // Only KLMException is caught and wrapped, after marking rollback.
            dc = dbexport.getDeleteImportConflicts(reqBody);
        } catch (KLMException tdse) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(tdse);
        }

        return dc;
    }

    public List<TrustoreEntry> getAllTrustoreEntities() throws TklmDataStoreException {
        try {
            // A KLMException marks rollback and is wrapped.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustoreEntities();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException {
        try {
            // A KLMException marks rollback and is wrapped.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getLatestTrustoreEntitiesForAnInstance();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public void deleteKeyMetabyUUID(KLMKey theKey, String principal, boolean mustExist) throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // The key, principal and mustExist flag are passed through unchanged. A failure marks
            // rollback and is rethrown as is.
            keyMetaDataEntity.deleteByUUID(theKey, principal, mustExist);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Used only to call setRollbackOnly on the container transaction when a delegated call fails.
     */
    private SessionContext mySessionCtx;
}
