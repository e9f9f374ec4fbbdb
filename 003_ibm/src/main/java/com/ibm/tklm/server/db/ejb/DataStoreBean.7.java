package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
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

/**
 * Session bean over the data-store entities. Almost every method marks the container transaction
 * rollback-only on failure and then rethrows. KLMException failures are wrapped in
 * TklmDataStoreException before being rethrown.
 */
public class DataStoreBean implements SessionBean {

	private final String CLASS_NAME = getClass().getCanonicalName();
	private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Context used only to mark the current transaction rollback-only when a call fails.
     */
    private SessionContext mySessionCtx;
	
	public KMTMultiMasterInstance createInstanceEntry(
			KMTMultiMasterInstance multiMasterInstances)
			throws TklmDataStoreException {
        try {
			return MultiMasterInstanceEntity.getInstance().create(multiMasterInstances);
        } catch (TklmDataStoreException e) {
            // Marking rollback before rethrowing keeps partial work out of the container
            // transaction even if the caller catches the exception.
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstance lookupInstanceEntry(
			String instanceId) throws TklmDataStoreException {
        try {
			return MultiMasterInstanceEntity.getInstance().lookup(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	public Collection<KMTMultiMasterInstance> getAllInstanceEntries() throws TklmDataStoreException {
        try {
			return MultiMasterInstanceEntity.getInstance().getAll();
		} catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
		}
	}

	public void updateInstanceEntry(String instanceId,
			KMTMultiMasterInstance multiMasterInstanceChanges)
			throws TklmDataStoreException {
		try {
			MultiMasterInstanceEntity.getInstance().update(instanceId, multiMasterInstanceChanges);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}

	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(
			KMTMultiMasterInstanceStatus multiMasterInstanceStatus)
			throws TklmDataStoreException {
        try {
			return MultiMasterInstanceStatusEntity.getInstance().create(multiMasterInstanceStatus);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String instanceId)
			throws TklmDataStoreException {
        try {
			return MultiMasterInstanceStatusEntity.getInstance().lookup(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatusOfType(String service) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getAllInstanceStatusOfType(service);
        } catch (TklmDataStoreException e) {
        mySessionCtx.setRollbackOnly();
        throw e;
        }        
	}
	
	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatus() throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getAll();
        } catch (TklmDataStoreException e) {
        mySessionCtx.setRollbackOnly();
        throw e;
        }        
	}

	public void updateInstanceStatusEntry(String instanceId,
			KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges)
			throws TklmDataStoreException {
		try {
			MultiMasterInstanceStatusEntity.getInstance().update(instanceId, multiMasterInstanceStatusChanges);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KMTMultiMasterInstance getInstanceEntry(int hadrType) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceEntity.getInstance().getInstanceEntry(hadrType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		try {
			MultiMasterInstanceEntity.getInstance().deleteAllInstanceEntries();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }		
	}

	public void deleteInstanceEntry(String instanceId) throws TklmDataStoreException {
		try {
			MultiMasterInstanceEntity.getInstance().deleteInstanceEntry(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName)
			throws TklmDataStoreException {
		try {
			return MultiMasterInstanceEntity.getInstance().getInstancesForCluster(clusterName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus() throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesStatus();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName)
			throws TklmDataStoreException {
		try {
			return MultiMasterInstanceEntity.getInstance().getInstanceForIpHostName(ipHostName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	/**
	 * Returns the count reported by reinitializing the backup table.
	 */
	public int deleteTableData() throws TklmDataStoreException {
		Db2Backup db2backup = Db2Backup.getInstance();
		try {
			return db2backup.initializeBackupTable();
		} catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesLatestStatus();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	/**
	 * Failures from the trust store lookup are wrapped, and the transaction is marked
	 * rollback-only.
	 */
	public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias (String instId, String alias) throws TklmDataStoreException {
        try {
			return KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(null, instId, alias);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void createAgentTruststoreEntry(TrustoreEntry entry) throws TklmDataStoreException {
		try {
			KMTMultiMasterAgentTrustoreEntity.getInstance().create(null, entry);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KMTMultiMasterInstanceStatus> getLatestRechableAgents(String instanceId) throws TklmDataStoreException {
		try {
			return MultiMasterInstanceStatusEntity.getInstance().getRechableNodes(instanceId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getChangeSets() throws TklmDataStoreException {
		try {
			// Copying into a new ArrayList gives callers a list they can modify without touching
			// the collection the entity returned.
			return new ArrayList<>(ChangeSetEntity.getInstance().getAll());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {
		try {
			// Copied into a new list, as in getChangeSets.
			return new ArrayList<>(ChangeSetEntity.getInstance().getConflictChangeSets());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<KLMChangeSet> getDeleteConflictChangeSets() throws TklmDataStoreException {
		try {
			// Copied into a new list, as in getChangeSets.
			return new ArrayList<>(ChangeSetEntity.getInstance().getDeleteConflictChangeSets());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {
		try{
			return ChangeSetEntity.getInstance().getCommitedChangeSetRecords();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	/**
	 * Any failure marks the transaction rollback-only, so committed change-set records are either
	 * all kept or removed together with the rest of the transaction.
	 */
	public void deleteCommitedChangeSetRecords() throws TklmDataStoreException {
		try{
			ChangeSetEntity.getInstance().deleteCommitedChangeSetRecords();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void removeCertificateFromAgentTrusStore(String instanceId) throws TklmDataStoreException {
		try {
			KMTMultiMasterAgentTrustoreEntity.getInstance().removeByInstanceId(instanceId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<Record> getDetailledRecords(
			ChangeSetRecordHolder csRecordHolder)
			throws TklmDataStoreException {
		try {
			return ChangeSetEntity.getInstance().getDetailledRecords(csRecordHolder);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	/**
	 * Any failure while merging marks the whole transaction rollback-only, so none of the merged
	 * records are kept.
	 */
	public void mergeRecords(List<Record> records, KMTMultiMasterInstance instance) throws TklmDataStoreException {
		try{
			ChangeSetEntity.getInstance().mergeRecords(records, instance);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	/**
	 * Any failure marks the transaction rollback-only, so a partial delete of the holder's records
	 * is not kept.
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
		try{
			ChangeSetEntity.getInstance().deleteChangeSetRecords(csRecordHolder);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Failures are rethrown as KLMException and the transaction is not marked for rollback.
	 */
	public Collection<KLMKey> getKeyMaterialByDeviceType(int deviceType, String keyStoreName) throws KLMException{
		Collection<KLMKey> keys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			keys = keyMetaDataEntity.getKeysMaterialByDeviceType(deviceType);				
		} catch (TklmDataStoreException ex) {
			throw new KLMException(ex);
		}
		return keys;
	}
	
	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().createNewDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().modifyDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().removeDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().getDGMKEntry(uuid);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceTypeId) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceTypeId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public String getDGMKUUID(int deviceTypeId) throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().getDGMKUUID(deviceTypeId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Reload failures mark the transaction rollback-only like the other group-key operations.
	 */
	public void reloadDGMKCache() throws TklmDataStoreException{
		try {
			DeviceTypeEntity.getInstance().reloadDGMKCache();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * No failure handling here, so any runtime exception from the cache reaches the caller
	 * directly.
	 */
	public void clearDGMKCache(){
			DeviceTypeEntity.getInstance().clearDGMKCache();
	}
	
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation() throws TklmDataStoreException{
		try {
			return DeviceTypeEntity.getInstance().getDGMKDueForRotation();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Unlike most methods here, a failure is wrapped without marking the transaction
	 * rollback-only. Whether to roll back is left to the caller's transaction.
	 */
	public void reencryptKeysForDeviceGroup (int deviceTypeId, Cipher newKey, String newProvider) throws TklmDataStoreException {
		try {
			DeviceTypeEntity.getInstance().reencryptKeysForDeviceGroup(deviceTypeId, newKey, newProvider);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Returns the device type id that the entity finds for the attribute name and value pair.
	 */
	public int getDeviceTypeIdByAttribute(String attrName, String attrValue) throws TklmDataStoreException {
		try {
			return DeviceTypeEntity.getInstance().searchByAttributeNameAndValue(attrName, attrValue);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	// Decrypts with the device group master key when one applies, falling back to the
	// previous group key and then to the master encryption key.
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid) throws TklmDataStoreException {
		String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		byte[] secret = null;

		// A null uuid skips decryption entirely, so the method returns null even when encoded
		// bytes are supplied.
		if( uuid != null ) {
			KeyStoreRelation ksr = new KeyStoreRelation();
			TklmKeyStoreRelation relation[] = ksr.lookupKeyId(uuid);
			// A key with no keystore relation has no device group, so only the master encryption
			// key can apply.
			if(relation== null ){
				secret = this.getDecryptedKey(arrKeyEncoded);
				return secret;
			}
			
			// Only the first relation's device type decides which group key is tried.
			int deviceType = relation[0].getDeviceType(); 
			DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
			Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
			if (isDGMKEnabled) {
				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
                Cipher cipher = null;
				try {
					// Every Exception is caught here, so a missing current group key is handled by
					// the same fallback as a failed decryption.
					cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
					secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, cipher);
					return secret;
				} catch (Exception dec) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
					// A second attempt with the old group key. A failure there, or a missing old
					// key, falls through to the master key.
					klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
					if (klmDeviceTypeMasterKey != null) {
						try {
							cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
							secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, cipher);
							return secret;
						} catch (Exception e) {
							debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
							// This is the last resort. A master-key failure propagates as
							// TklmDataStoreException instead of being caught.
							secret = this.getDecryptedKey(arrKeyEncoded);
							return secret;
						}
					}
					else {
						secret = this.getDecryptedKey(arrKeyEncoded);
						return secret;
					}
				}
			} else if (devicetypeInsatance.isDGMKPending(deviceType)){
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
                // When no group key exists yet, this branch tries no other key. The method then
                // reaches the final return with a null secret.
                if (klmDeviceTypeMasterKey != null) {
                    Cipher cipher = null;
                    try {
                        cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
                      secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded,
                                cipher);
                      return secret;
                    } catch (Exception dec) {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
						secret = this.getDecryptedKey(arrKeyEncoded);
						return secret;
                    }
                }
			} else {
				secret = this.getDecryptedKey(arrKeyEncoded);
				return secret;
			}
		}
		// Reached only with a null uuid, or with a pending group whose key is absent. Both cases
		// return null.
		return secret;
	}
	
	private byte[] getDecryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		String methodName = "getDecryptedKey(byte[])";
		byte[] secret = null;
		// Null input yields null without calling the encryption manager.
		if (arrKeyEncoded != null) {
			try {
				secret = EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
		return secret;
	}

	/**
	 * Failures are wrapped without marking rollback, as in reencryptKeysForDeviceGroup.
	 */
	public void reencryptCertsForDeviceGroup(int deviceTypeId,
			Cipher newKey, String newProvider) throws TklmDataStoreException {
		try {
			DeviceTypeEntity.getInstance().reencryptCertsForDeviceGroup(deviceTypeId, newKey, newProvider);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Moves ownership from oldThumb to newThumb in five tables, one after another.
	 */
	public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
		
		try {
			KeyMetaDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			CertificateMetaDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipOpaqueObjectEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipSecretDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipTemplateEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
		} catch (TklmDataStoreException tdse) {
	        mySessionCtx.setRollbackOnly();
	        throw tdse;
		}
		
	}
}
