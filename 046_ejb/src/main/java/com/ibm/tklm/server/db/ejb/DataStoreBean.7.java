package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.CertificateMetaDataSearch;
import com.ibm.tklm.server.db.dao.ChangeSetEntity;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreRelation;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceStatusEntity;
import com.ibm.tklm.server.db.daokmip.KmipOpaqueObjectEntity;
import com.ibm.tklm.server.db.daokmip.KmipSecretDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipTemplateEntity;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DataStoreBean implements SessionBean {

	/**
	 * This is the runtime class's canonical name, used as the source name in debug traces.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private KMSDebug debug = KMSDebug.getDebug();

	// =====================================================================================================
	// Multi Master Support Start
	// ===================================================================================================== 

	private SessionContext mySessionCtx;

	/**
	 * @param instanceID
	 * @return instance of the KMTMultiMasterInstance
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstance lookupInstanceEntry(String instanceID) throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceEntity.getInstance().lookup(instanceID);
		}
		catch (TklmDataStoreException de)
		{
			// Checked exceptions do not roll back a container-managed transaction by themselves,
			// so the transaction is marked before the same exception is rethrown. Every wrapper
			// below follows this pattern and relies on mySessionCtx having been set by the
			// container.
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public Collection<KMTMultiMasterInstance> getAllInstanceEntries() throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param instanceID
	 * @param inst
	 * @throws TklmDataStoreException
	 */
	public void updateInstanceEntry(String instanceID, KMTMultiMasterInstance inst) throws TklmDataStoreException {
		try
		{
			MultiMasterInstanceEntity.getInstance().update(instanceID, inst);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param status
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus status) throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceStatusEntity.getInstance().create(status);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	 
	/**
	 * @param vaultStatusEntityUUID
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String vaultStatusEntityUUID) throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceStatusEntity.getInstance().lookup(vaultStatusEntityUUID);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatus() throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceStatusEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param msinstanceUUID
	 * @param inst
	 * @throws TklmDataStoreException
	 */
	public void updateInstanceStatusEntry(String msinstanceUUID, KMTMultiMasterInstanceStatus inst) throws TklmDataStoreException {
		try
		{
			MultiMasterInstanceStatusEntity.getInstance().update(msinstanceUUID, inst);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}
	/**
	 * @param hardaType
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstance getInstanceEntry(int hardaType) throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceEntity.getInstance().getInstanceEntry(hardaType);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		try
		{
			MultiMasterInstanceEntity.getInstance().deleteAllInstanceEntries();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteInstanceEntry(String instanceUUID) throws TklmDataStoreException {
		try
		{
			MultiMasterInstanceEntity.getInstance().deleteInstanceEntry(instanceUUID);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public List<KMTMultiMasterInstance> getInstancesForCluster(
			String clusterId) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceEntity.getInstance().getInstancesForCluster(clusterId);

		} catch (TklmDataStoreException de) {
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus()
			throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesStatus();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}

	}

	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceEntity.getInstance().getInstanceForIpHostName(ipHostName);
		} catch (TklmDataStoreException de) {
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	
	/**
	 * Returns the row count reported by initializeBackupTable, and 0 is left only if that call
	 * returns 0.
	 */
	public int deleteTableData() throws TklmDataStoreException {
		int rowDeletedCount = 0;
		Db2Backup db2backup = Db2Backup.getInstance();
		try
			{
			rowDeletedCount = db2backup.initializeBackupTable();
			}
		catch (TklmDataStoreException tex) {
			mySessionCtx.setRollbackOnly();
			throw tex;
		}
		catch (KLMException e) {
			// Here the transaction is not marked for rollback; the caller sees only the wrapped
			// exception.
			throw new TklmDataStoreException(e);
		}
		
		return rowDeletedCount;
	}
	
	/**
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
		try
		{
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesLatestStatus();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}
	
	/**
	 * @param instanceId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(String instanceId, String alias) throws TklmDataStoreException {
		// Any KLMException, not just a data-store one, is marked for rollback and rewrapped as a
		// TklmDataStoreException.
		try {
			return KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(null, instanceId, alias);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param agentEntity
	 * @throws TklmDataStoreException
	 */
	public void createAgentTruststoreEntry(TrustoreEntry agentEntity) throws TklmDataStoreException {
		try {
			KMTMultiMasterAgentTrustoreEntity.getInstance().create(null, agentEntity);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KMTMultiMasterInstanceStatus> getLatestRechableAgents(String subClusterId) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getRechableNodes(subClusterId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getChangeSets() throws TklmDataStoreException {
		try {
			// The raw ArrayList copy turns the entity's Collection into the List this method
			// returns. Callers get their own list rather than the entity's collection.
			return new ArrayList(ChangeSetEntity.getInstance().getAll());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {
		try {
			return new ArrayList(ChangeSetEntity.getInstance().getConflictChangeSets());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	public List<KLMChangeSet> getDeleteConflictChangeSets() throws TklmDataStoreException {
		try {
			return new ArrayList(ChangeSetEntity.getInstance().getDeleteConflictChangeSets());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords()
			throws TklmDataStoreException {
		try {
			return (ChangeSetEntity.getInstance().getCommitedChangeSetRecords());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}

	/**
	 * @throws TklmDataStoreException
	 */
	public void deleteCommitedChangeSetRecords()
			throws TklmDataStoreException {
		try {
			// This commits nothing itself. It runs in the caller's transaction and is undone with
			// it if marked for rollback.
			ChangeSetEntity.getInstance().deleteCommitedChangeSetRecords();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}
	
	/**
	 * @param instanceID
	 * @throws TklmDataStoreException
	 */
	public void removeCertificateFromAgentTrusStore(String instanceID) throws TklmDataStoreException {
		try {
			KMTMultiMasterAgentTrustoreEntity.getInstance().removeByInstanceId(instanceID);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param csRecordHolder
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<Record> getDetailledRecords(
			ChangeSetRecordHolder csRecordHolder)
			throws TklmDataStoreException {
		try {
			return(ChangeSetEntity.getInstance().getDetailledRecords(csRecordHolder));
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param csDetailledRecords
	 * @param instance 
	 * @throws TklmDataStoreException
	 */
	public void mergeRecords(List<Record> csDetailledRecords, KMTMultiMasterInstance instance)
			throws TklmDataStoreException {
		try {
			// Records are merged within the current transaction. A failure partway marks it for
			// rollback, so no partial merge is kept.
			ChangeSetEntity.getInstance().mergeRecords(csDetailledRecords, instance);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}

	/**
	 * @param csRecordHolder
	 * @throws TklmDataStoreException
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
		try {
			ChangeSetEntity.getInstance().deleteChangeSetRecords(csRecordHolder);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}
	
    public Collection<KLMKey> getKeyMaterialByDeviceType(int deviceTypeId, String vaultId)
	    throws KLMException {
	Collection<KLMKey> keys = null;
	// Unlike the other wrappers, a data-store error is wrapped in KLMException and the transaction
	// is not marked for rollback.
	try {
	    KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
		    .getInstance();
	  
	    keys = keyMetaDataEntity
		    .getKeysMaterialByDeviceType(deviceTypeId);

	  
	} catch (TklmDataStoreException ex) {
	    throw new KLMException(ex);
	}
	return keys;
    }
    
/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().createNewDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().modifyDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	
	/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().removeDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param uuid
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid) throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().getDGMKEntry(uuid);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param dgId
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int dgId) throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(dgId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param dgId
     * @return
     * @throws TklmDataStoreException
     */
	public String getDGMKUUID(int dgId) throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().getDGMKUUID(dgId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	/**
	 * Failures here mark the transaction for rollback even though only the cache is refreshed.
	 */
	public void reloadDGMKCache() throws TklmDataStoreException {
		try {
			DeviceTypeEntity.getInstance().reloadDGMKCache();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}

	}

	/**
	 * No exception is caught here, so nothing is marked for rollback.
	 */
	public void clearDGMKCache() {
		DeviceTypeEntity.getInstance().clearDGMKCache();
	}

	/**
     * @return
     * @throws TklmDataStoreException
     */
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation() throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().getDGMKDueForRotation();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param devicetypeId
     * @param cipher
     * @param provider
     * @throws TklmDataStoreException
     */
	public void reencryptKeysForDeviceGroup(int devicetypeId, Cipher cipher,
		String provider) throws TklmDataStoreException {
		// Failures are wrapped without marking the transaction for rollback, unlike most wrappers
		// in this bean.
		try {
		    DeviceTypeEntity.getInstance().reencryptKeysForDeviceGroup(
		    		devicetypeId, cipher, provider);
		} catch (KLMException e) {
		    throw new TklmDataStoreException(e);
		}
	
	}
	
	/**
	 * @param attrType
	 * @param attrvalue
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int getDeviceTypeIdByAttribute(String attrType, String attrvalue) throws TklmDataStoreException {
		
		try {
			return DeviceTypeEntity.getInstance().searchByAttributeNameAndValue(attrType, attrvalue);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param arrKeyEncoded
	 * @param uuid
	 * @return decrypted byte array
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid) throws TklmDataStoreException {
		// Picks the key that decrypts a stored blob from the device type linked to uuid. A null
		// uuid returns null whatever the blob holds. Keys with no relation use the master key. A
		// device type with a device group master key enabled tries the current key, then the
		// previous one, then the master key. A pending one tries its current key and falls back to
		// the master key on failure. Any other type uses the master key.
		final String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		if(uuid != null) {
			KeyStoreRelation ksr = new KeyStoreRelation();
			TklmKeyStoreRelation[] relation = ksr.lookupKeyId(uuid);
			if (relation == null) {
				return getDecryptedKey(arrKeyEncoded);
			} else {
				
				// Only the first relation decides the device type, even if the lookup returns
				// several.
				int deviceType = relation[0].getDeviceType();
				DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
				Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
				if (isDGMKEnabled)
				{
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
					try
					{
						// Catching Exception also covers a null current key, since the dereference
						// sits inside the try. Any failure here moves on to the previous key
						// rather than ending the call.
						return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
					}
					catch (Exception dec)
					{
						debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
						// the current key failed, so try the previous device group master key
						klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
						if(klmDeviceTypeMasterKey != null) {
							try
							{
								return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
							}
							catch (Exception e)
							{
								debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
							}						
						}
					}
					
					// Reached only when both the current and the previous key failed or the
					// previous one is absent. The last attempt uses the master key, which throws
					// if that fails too.
					return (getDecryptedKey(arrKeyEncoded));
				}
				else if (devicetypeInsatance.isDGMKPending(deviceType))
				{	
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
					if(klmDeviceTypeMasterKey != null){
						try
						{
							return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
						}
						catch (Exception dec)
						{
							debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
							// In the pending state blobs may still be under the master key, so a
							// failed group-key decrypt falls back to it instead of failing.
							return (getDecryptedKey(arrKeyEncoded));
						}
					}
				}
				else
				{	
					return (getDecryptedKey(arrKeyEncoded));
				}
			}
		}
		return null;

	}
	
	/**
	 * @param arrKeyEncoded
	 * @return decrypted byte array
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		// A null blob returns null rather than failing. A decryption failure is traced and
		// rethrown wrapped, so the caller cannot tell which key was tried.
		final String methodName = "getDecryptedKey(byte[])";
		if (arrKeyEncoded != null) {
			try {
				return EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
		return null;
		
	}

	public void reencryptCertsForDeviceGroup(int deviceGroup,
			Cipher klmDeviceGroup, String provider)	throws TklmDataStoreException {
		// As with key re-encryption, a failure is wrapped but the transaction is not marked for
		// rollback.
		try
		{
			DeviceTypeEntity.getInstance().reencryptCertsForDeviceGroup(
		    		deviceGroup, klmDeviceGroup, provider); 
		}
		catch (KLMException e)
		{
			throw new TklmDataStoreException(e);
		}
	}
	
 
	public void updateObjectsOwnerValue(String systemName, String classlist)
    		throws TklmDataStoreException {
    	// All five tables are updated in one call. A failure in any of them marks the whole
    	// transaction for rollback, so the tables updated earlier are undone with it rather than
    	// left half changed.
    	try {
			KeyMetaDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			CertificateMetaDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipOpaqueObjectEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipSecretDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipTemplateEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
    	} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
	    }
	}

	/**
	 * The result is whatever the search returns. On a data-store error the transaction is marked
	 * for rollback and the same exception is rethrown.
	 */
	public Collection<KLMCertificate> searchCertificatesByDeviceTypeAndAliasPrefix(
			int deviceType, String vaultUUID, String aliasPrefix)
			throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataSearch certMetaDataSearch = CertificateMetaDataSearch
					.getInstance();			
			result = certMetaDataSearch
					.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, vaultUUID, aliasPrefix);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}

}
