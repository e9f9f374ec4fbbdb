package com.ibm.tklm.server.db.ejb;

import com.ibm.sklm.server.export.DBExportImport;
import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.sklm.server.migrate.db.backup.IDBBackupV2V;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.lang.reflect.Method;
import java.security.Key;
import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean facade over the data store singletons. Every method hands the work to one helper.
 * When the helper throws TklmDataStoreException, the method marks the container transaction
 * rollback-only and rethrows it, so no partial change is committed. A KLMException from a backup
 * or export helper is wrapped in a new TklmDataStoreException without that call.
 */
public class DataStoreBean implements SessionBean {

	private final String CLASS_NAME = getClass().getCanonicalName();

	private KMSDebug debug = KMSDebug.getDebug();

	private static final long serialVersionUID = -5210773340843262141L;
    private static final String KEY_TYPE_IDENTIFER_SYMMETRIC = "SYMMETRIC";
	private SessionContext mySessionCtx;

	/**
	 * 
	 * @param entityIds
	 * @param groupId
	 * @param memberType
	 */
	
	public void addGroupMembers(Collection<String> entityIds,  String groupId,  int memberType) 
			throws TklmDataStoreException {

		try {
			GroupEntity ge = GroupEntity.getInstance();
			// memberType is passed through unchanged. The entity adds every id in entityIds to the
			// group.
			ge.addMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * 
	 * @param backupDirectory
	 * @param backupFileName
	 * @return
	 * @throws TklmDataStoreException
	 */
	
	public String backup(String backupDirectory, String backupFileName)
			throws TklmDataStoreException {
		DBBackup db2Backup = com.ibm.sklm.server.migrate.db.backup.DBBackup.getInstance();
		try {
			// Full backup through DBBackup. The returned string comes straight from the helper.
			return db2Backup.backupDatabase(backupDirectory, backupFileName, false, null, "");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * 
	 * @param backupDirectory
	 * @param backupFileName
	 * @param incrementFromTime
	 * @return
	 * @throws TklmDataStoreException
	 */
    public String incrementalBackup(String backupDirectory,
                                    String backupFileName,
                                    Date   incrementFromTime)
           throws TklmDataStoreException {

            DBBackup db2Backup = com.ibm.sklm.server.migrate.db.backup.DBBackup.getInstance();
            try {
                       // Only the last two arguments differ from backup(String, String). The true
                       // flag and incrementFromTime are passed along so the helper can back up
                       // only from that time.
                       return db2Backup.backupDatabase(backupDirectory,
                                                       backupFileName,
                                                       false,
                                                       null,
                                                       "",
                                                       true,
                                                       incrementFromTime);
                       }
            catch (TklmDataStoreException tdse) {
                       mySessionCtx.setRollbackOnly();
                       throw tdse;
                       }
            catch (KLMException e) {
                       // Wrap KLMException to TklmDataStoreException and throw.
                       throw new TklmDataStoreException(e);
                       }
            }

	/**
	 * 
	 * @param backupDir
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMBackupDatabaseItem backup(String backupDir)
			throws TklmDataStoreException {
		KLMBackupDatabaseItem backDbItem = null;
		// This overload uses Db2Backup instead of DBBackup and returns the backup item the helper
		// built. It only catches TklmDataStoreException, because that is the only checked
		// exception handled here.
		Db2Backup db2Backup = Db2Backup.getInstance();
		try {
			backDbItem = db2Backup.backup(backupDir);
			return backDbItem;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

    /**
     * 
     * @param exportRootDir
     * @param exportFileName
     * @param keyGroupId
     * @param exportKey
     * @return
     * @throws TklmDataStoreException
     */

    public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(String exportRootDir,
                                                            String exportFileName,
                             								String keyGroupId,
                             								Key exportKey) 
    			throws TklmDataStoreException, KLMException {
    	
        DBExportImport dbexport = com.ibm.sklm.server.export.DBExportImport.getInstance();
        
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        try {
        	KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
       		// keyGroupId must hold a decimal integer, because it is used as the device type id.
       		// The same string is parsed again further down for the master key lookup, so both
       		// calls see the same id.
       		int deviceId = Integer.parseInt(keyGroupId);
       		KLMDeviceType devType = deviceTypeEntity.lookup(deviceId);

            // When DGMK is not enabled, klmDeviceTypeMasterKey stays null and the export is called
            // with null for it.
            if (deviceTypeEntity.isDGMKEnabled(deviceId)) {
            	// The pending check must come before the master key lookup, so a device type whose
            	// DGMK is still pending is refused and never exported.
            	if (deviceTypeEntity.isDGMKPending(deviceId)) {
            		// This KLMException is thrown inside the try, so the KLMException catch below
            		// turns it into a TklmDataStoreException. Callers never receive it as a bare
            		// KLMException.
            		throw new KLMException("CTGKM3343E");
            	}
            	// Look up DGMK for the given device type id.
            	klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(Integer.parseInt(keyGroupId));
            }        
        	// The helper gets the device type object looked up above, not the raw id string.
        	return dbexport.exportDeviceBasedKeyGroup(exportRootDir, exportFileName, devType, exportKey, klmDeviceTypeMasterKey);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}    
    }
    
	/**
	 * Deletes the data from the tables using the given backup file and
	 * connection.
	 * 
	 * @param restoreDir
	 * @param restoreFile
	 * @param conn
	 * @throws TklmDataStoreException
	 */
    
    public void deleteDataFromTables(String restoreDir, String restoreFile, Connection conn)
            throws TklmDataStoreException {
    DBBackup db2Backup = DBBackup.getInstance();
        try {
        	// The access restriction is lowered only for the delete and raised again right after
        	// it. Any new step that needs the restriction off must sit between these two lines.
        	ConnectionFactory.restrictAccess = false;
        	db2Backup.deleteDataFromTables(restoreDir, restoreFile, false, conn);
        	ConnectionFactory.restrictAccess = true;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }  catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		}
    }
    
    /**
     * Same sequence as the Connection overload, but the helper class is loaded by name at run time
     * and is given the version string instead of a connection.
     */
    public void deleteDataFromTables(String restoreDir, String restoreFile, String klmVersion)
            throws TklmDataStoreException {
        try {
            	// The flag is lowered before the helper is even loaded, so the lookup and the
            	// delete both run with access unrestricted. It is raised again only after the
            	// delete returns.
            	ConnectionFactory.restrictAccess = false;
                // The returned object must implement IDBBackupV2V. If it does not, the cast throws
                // ClassCastException, which neither catch handles.
                IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");
                db2backupInterface.deleteDataFromTables(restoreDir, restoreFile, klmVersion, false);    
        		ConnectionFactory.restrictAccess = true;
            } catch (TklmDataStoreException tdse) {
                mySessionCtx.setRollbackOnly();
               throw tdse;
           }  catch (KLMException e) {
    			// Wrap KLMException to TklmDataStoreException and throw.
    			throw new TklmDataStoreException(e);
        }
    }
    
    /**
     * Loads DBBackupV2V by name and restores from the backup file for the given version. The
     * access flag is lowered around the call in the same way as in deleteDataFromTables.
     */
    public void restoreDatabase(String restoreDir, String restoreFile, String klmVersion)
            throws TklmDataStoreException {
        try {
            	ConnectionFactory.restrictAccess = false;
                IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");
                db2backupInterface.restoreDatabase(restoreDir, restoreFile, klmVersion, false);    
        		ConnectionFactory.restrictAccess = true;
            } catch (TklmDataStoreException tdse) {
                mySessionCtx.setRollbackOnly();
               throw tdse;
           }  catch (KLMException e) {
    			// Wrap KLMException to TklmDataStoreException and throw.
    			throw new TklmDataStoreException(e);
           }
     }
        
        // Loads the provider class by name and returns the result of its static getInstance method.
        private static Object getInstance(String providerClass) throws KLMException {
    		Class<?> classObj = null;
    		Object obj = null;
    		try {
    			classObj = Class.forName(providerClass);
    		} catch (ClassNotFoundException ex) {
    			// initCause returns Throwable, so the cast back to KLMException is needed to throw
    			// it from this method.
    			throw (KLMException) new KLMException().initCause(ex);
    		}
    		try {
    			Method method = classObj.getMethod("getInstance");
    			// The target is null because getInstance is static. The empty argument list
    			// matches the no-argument method.
    			obj = method.invoke(null, (Object[]) null);
    		} catch (Exception ex) {
    			throw (KLMException) new KLMException().initCause(ex);
    		}
    		return obj;
    	}
    
    /**
     * Restores the database
     * 
     * @param restoreDir
     * @param restoreFile
     * @throws TklmDataStoreException
     */

	public void restore(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
       DBBackup db2Backup = DBBackup.getInstance();
		try {
			// restore database 
	    	ConnectionFactory.restrictAccess = false;
			// The restore runs with the access restriction lowered. The flag is set back to true
			// only after restoreDatabase returns.
			db2Backup.restoreDatabase(restoreDir, restoreFile, false, null, "");
			ConnectionFactory.restrictAccess = true;

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * restoreIncrementalBackup
	 * 
	 * @param restoreDir
	 * @param restoreFile
	 * @throws TklmDataStoreException
	 */
	public void restoreIncrementalBackup(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// restore database
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreIncrementalDatabaseBackup(
					restoreDir, restoreFile, false, null, "");
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * 
	 * @param pattern
	 * @return
	 * @throws TklmDataStoreException
	 */
	
	public String getLastKeyAlias(String pattern) 
			throws TklmDataStoreException {
		
		KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
		String lastKeyAlias = null;
		
		try {
			// The pattern is passed through as is. The result is whatever the entity returns,
			// including null.
			lastKeyAlias = kmde.getLastKeyAlias(pattern);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

       return lastKeyAlias;
	}

	/**
	 * createDeviceMeta method to create a new entity bean representing the
	 * deviceMeta information.
	 * 
	 * params device object that contains Device information that is persisted
	 * by the creation of a new DeviceMeta entity bean
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createDeviceMeta(KLMDevice device)
			throws TklmDataStoreException {

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			deviceMetaDataEntity.create(device);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The uuid is read from the object that was passed in, after create has returned without
		// error. A null device that create accepted gives null.
		if (device != null) {
			return device.getDeviceUuid();
		}
		return null;
	}

	/**
	 * createGroup method is used to create new entity bean representing the
	 * Group information.
	 * 
	 * @param group
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createGroup(KLMGroup group)
			throws TklmDataStoreException {

		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.create(group);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The group uuid is read from the passed object after create succeeds. A null group gives
		// null.
		if (group != null) {
			return group.getUuid();
		}
		return null;
	}

	/**
	 * createKeyStoreMeta method is used to create an entity bean which
	 * represents a key store data.
	 * 
	 * @param klmKeyStore
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createKeyStoreMeta(KLMKeyStore klmKeyStore)
			throws TklmDataStoreException {

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			keyStoreMetaDataEntity.create(klmKeyStore);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The key store uuid is read from the passed object after create succeeds. A null key
		// store gives null.
		if (klmKeyStore != null) {
			return klmKeyStore.getKeyStoreUuid();
		}
		return null;
	}

	/**
	 * createTemplateMeta method is not supported and always throws
	 * UnsupportedOperationException.
	 * 
	 * @param klmTemplate
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createTemplateMeta(KLMTemplate klmTemplate)
			throws TklmDataStoreException {

		try {
			// Always throws UnsupportedOperationException. This is unchecked, so it skips the
			// catch and the rollback call, and the container decides what happens to the
			// transaction.
			throw new UnsupportedOperationException("Unimplemented method");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteCertificateMeta method is used to delete the entity bean from the
	 * datastore the bean representing the certificate mta data.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteCertificateMeta(String uuid) throws TklmDataStoreException {

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			certMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * 
	 * @param certAlias
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteCertificateMeta(String certAlias, String keyStoreName,
			boolean isSearch) throws TklmDataStoreException {

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// isSearch is passed through unchanged to choose how the entity finds the certificate.
			certMetaDataEntity.delete(certAlias, keyStoreName, isSearch);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * updateAliasForCertificate() updates certificate alias for given certificate uuid
	 * @param certUUID uuid of the certificate which uniquely identifies certificate
	 * @param aliasToSet certificate alias to set 
	 * 
	 * @throws TklmDataStoreException
	 */
	
    public void updateAliasForCertificate(String certUUID, String aliasToSet) throws TklmDataStoreException {
        
    	try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            certMetaDataEntity.updateAliasOfCertificateForCertUUID(certUUID, aliasToSet);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        
    }
	
	/**
	 * deleteDevice method is used to delete from datastore based on uuid.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteDevice(String uuid) throws TklmDataStoreException {

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			deviceMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteGroup method deletes the group with the given uuid and returns
	 * its members.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */
	
	public Collection<Object> deleteGroup(String uuid)
			throws TklmDataStoreException {

		Collection<Object> members = null;
		
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			// The group is removed, and the members the entity returns are handed back to the
			// caller as they are.
			members = groupEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
       return members;
	}

	/**
	 * deleteKeyMeta from the entity bean that represents the meta data for the
	 * key based on uuid.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteKeyMeta(String uuid) throws TklmDataStoreException {

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			keyMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	
	/**
	 * deleteKeyMeta from the entity bean that represents the meta data for the
	 * key based on uuid.
	 * 
	 * @param uuid
	 * @param isSoft
	 * @throws TklmDataStoreException
	 */

	public void deleteKeyMeta(String uuid, boolean isSoft) throws TklmDataStoreException {

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// isSoft is passed through unchanged. The entity decides how a soft delete differs
			// from the single-argument delete.
			keyMetaDataEntity.delete(uuid, isSoft);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	
	/**
	 * 
	 * @param alias
	 * @throws TklmDataStoreException
	 * 
	 */
	public void deleteKeyMeta(String alias, String keyStoreName,
			boolean isAlias) throws TklmDataStoreException {

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// isAlias is passed through unchanged. It tells the entity how to read the first
			// argument.
			keyMetaDataEntity.delete(alias, keyStoreName, isAlias);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteKeyStoreMeta based on keyStoreName
	 * 
	 * @param keyStoreName
	 * @throws TklmDataStoreException
	 */


	public void deleteKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			keyStoreMetaDataEntity.delete(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * ejbActivate method
	 */

	public void ejbActivate() {
	}

	/**
	 * ejbCreate method
	 * 
	 * @throws TklmDataStoreException
	 * @throws CreateException
	 */
	public void ejbCreate() throws CreateException, TklmDataStoreException {
	}

	/**
	 * ejbPassivate method.
	 */

	public void ejbPassivate() {
	}

	/**
	 * ejbRemove method
	 */
	public void ejbRemove() {
	}

	/**
	 * getKeyStoreMeta method is used to retrieve the keyStoreMeta information
	 * from the KeyStoreMetaDataEntity bean representation.
	 * 
	 * @param keyStoreName
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore getKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {

		KLMKeyStore klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			// Finds the key store by name. This differs from lookupKeyStore, which finds it by id.
			klmKeyStore = keyStoreMetaDataEntity.searchByName(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	/**
	 * lookupCertificateByAlias per external api spec that returns a
	 * KLMCertificate object.
	 * 
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMCertificate lookupCertificateByAlias(String alias,
			String realmName) throws TklmDataStoreException {
		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// realmName is passed through to the entity along with the alias.
			klmCert = certMetaDataEntity.lookupCertificateByAlias(alias,
					realmName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupCertificateByAliasAndDeviceTypeId returns a KLMCertificate object
	 * for the given alias and device type id.
	 * 
	 * @param alias
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(String alias,
			int deviceTypeId) throws TklmDataStoreException {

		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// Finds the certificate by alias within one device type.
			klmCert = certMetaDataEntity.lookupCertificateByAliasAndDeviceType(alias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupCertificateByUUID that returns the KLMCertificate bean associated.
	 * 
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMCertificate lookupCertificateByUUID(String uuid, String realmName)
			throws TklmDataStoreException {
		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// Finds the certificate by uuid alone. realmName is not sent to the entity.
			klmCert = certMetaDataEntity.lookup(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupDevice method is used to lookup an entity bean based on the
	 * deviceId.
	 * 
	 * @param deviceId
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMDevice lookupDevice(String deviceId, boolean doSearch)
			throws TklmDataStoreException {

		KLMDevice klmDevice = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// doSearch is passed through unchanged to the entity.
			klmDevice = deviceMetaDataEntity.lookup(deviceId, doSearch);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevice;
	}

	/**
	 * 
	 * @param alias
	 * @param doSearch
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMDevice lookupDeviceByAlias1(String alias, boolean doSearch)
			throws TklmDataStoreException {

		KLMDevice klmDevice = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// The entity is always called with true here, whatever doSearch holds.
			klmDevice = deviceMetaDataEntity.lookupByAliasOne(alias, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevice;
	}

	/**
	 * lookupDeviceByWWN method is used to get the klmDevice based on SAN wwn.
	 * 
	 * @param wwn
	 * @return
	 * @throws TklmDataStoreException
	 */

	public List<KLMDevice> lookupDeviceByWWN(String wwn)
			throws TklmDataStoreException {

		List<KLMDevice> klmDevices = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// The result is a list because one WWN can match more than one device.
			klmDevices = deviceMetaDataEntity.lookupByWWN(wwn);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevices;
	}

	/**
	 * lookupKeyByAlias method is used to return an array of KLMKey.
	 * 
	 * @param alias
	 * @return an array of KLMKey objects
	 * @throws TklmDataStoreException
	 */

	public KLMKey[] lookupKeyByAlias(String alias, String keyStoreName)
			throws TklmDataStoreException {

		KLMKey[] klmKey = null;

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// One alias can match several keys in the key store, so the result is an array.
			klmKey = keyMetaDataEntity.lookupKeyByAlias(alias, keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKey;
	}

	/**
	 * lookupKeyStore method is used to return the KeyStore object associated
	 * with the keyStoreId
	 * 
	 * @param keyStoreId
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore lookupKeyStore(String keyStoreId)
			throws TklmDataStoreException {

		KLMKeyStore klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			klmKeyStore = keyStoreMetaDataEntity.lookup(keyStoreId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	/**
	 * 
	 * @param entityIds
	 * @param groupId
	 * @param memberType
	 */
	
	public void removeGroupMembers(Collection<String> entityIds,  String groupId,  int memberType) 
			throws TklmDataStoreException {

		try {
			GroupEntity ge = GroupEntity.getInstance();
			// Mirrors addGroupMembers. The same memberType must be given when removing members as
			// when they were added.
			ge.deleteMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * searchAllKeyStoreMeta method is used to return an array if KLMKeyStore
	 * objects.
	 * 
	 * @return an array of KLMKeyStore objects.
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException {

		KLMKeyStore[] klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			// Returns every key store record. What an empty store gives back depends on the
			// entity.
			klmKeyStore = keyStoreMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}


	/**
	 * Retrieve all registered devices in Database.
	 *
	 * @return collection of all devices
	 */
	
	public Collection<KLMDevice> searchAllDevices() throws TklmDataStoreException {
		
		Collection<KLMDevice> devices = null;
		
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// Returns every device record, as the entity's searchAll gives it.
			devices = deviceMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
       return devices;
	}

}
