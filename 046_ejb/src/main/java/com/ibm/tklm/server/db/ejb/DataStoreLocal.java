package com.ibm.tklm.server.db.ejb;

import com.ibm.json.java.JSONArray;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import com.ibm.websphere.scheduler.TaskStatus;

import java.security.Key;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.ejb.EJBLocalObject;

/**
 * Local EJB component view of the data store. It extends EJBLocalObject, so it also carries
 * getEJBLocalHome, getPrimaryKey, remove and isIdentical, and callers reach it only through the
 * container in the same application. Most methods declare TklmDataStoreException. Under EJB rules,
 * an unchecked exception thrown inside the bean reaches a local caller wrapped as
 * javax.ejb.EJBException rather than as itself. This matters most for the methods below that
 * declare no checked exception.
 */
public interface DataStoreLocal extends EJBLocalObject {

	public void addGroupMembers(Collection<String> members, String groupName,
			int type) throws TklmDataStoreException;

	/**
	 * Only addDevice takes a pending flag. acceptDevice and removeDevice take the same three
	 * Strings without it.
	 */
	public void addDevice(String machineId, String deviceId,
			String state, boolean pending) throws TklmDataStoreException;

	public void acceptDevice(String machineId, String deviceId,
			String state) throws TklmDataStoreException;

	public void removeDevice(String machineId, String deviceId,
			String state) throws TklmDataStoreException;

	/**
	 * Takes the machine id, name and FQDN together and returns a primitive boolean.
	 */
	public boolean isMachineAffinity(String machineId, String machineName,
			String machineFqdn) throws TklmDataStoreException;

	/**
	 * Same three String arguments as addDevice, acceptDevice and removeDevice.
	 */
	public boolean isRelationshipPending(String machineId, String deviceId,
			String state) throws TklmDataStoreException;

	public String createDeviceAuditMeta(KLMDeviceAudit deviceAudit)
			throws TklmDataStoreException;

	public String createDeviceMeta(KLMDevice transientObj)
			throws TklmDataStoreException;

	public String createGroup(KLMGroup group) throws TklmDataStoreException;

	public String createTemplateMeta(KLMTemplate templateMeta)
			throws TklmDataStoreException;

	public String createKeyStoreMeta(KLMKeyStore ksMeta)
			throws TklmDataStoreException;

	/**
	 * Overload with an explicit checkDependency flag. The one-argument form takes no flag, so its
	 * behaviour is set by the implementation.
	 */
	public void deleteCertificateMeta(String id, String keyStoreName,
			boolean checkDependency) throws TklmDataStoreException;

	/**
	 * Takes only the id, with no key store name or checkDependency flag.
	 */
	public void deleteCertificateMeta(String id) throws TklmDataStoreException;

	public void updateAliasForCertificate(String certUUID, String alias)
			throws TklmDataStoreException;

	public void deleteDeviceAuditMeta(String uuid) throws TklmDataStoreException;

	public void deleteDevice(String uuid) throws TklmDataStoreException;

	/**
	 * Returns a Collection of Object rather than void, unlike the other delete methods here.
	 */
	public Collection<Object> deleteGroup(String uuid)
			throws TklmDataStoreException;

	/**
	 * Takes a KLMKey object rather than a uuid String, despite the ByUUID name, plus key store
	 * name and checkDependency flag.
	 */
	public void deleteKeyMetabyUUID(KLMKey key, String keyStoreName,
			boolean checkDependency) throws TklmDataStoreException;

	/**
	 * Takes only the uuid. Two overloads add a checkDependency flag, or a key store name and an
	 * isKeyStore flag.
	 */
	public void deleteKeyMeta(String uuid) throws TklmDataStoreException;

	/**
	 * Adds checkDependency to the one-argument form.
	 */
	public void deleteKeyMeta(String uuid, boolean checkDependency) throws TklmDataStoreException;

	/**
	 * @param uuid
	 * @param keyStoreName
	 * @param isKeyStore
	 * @throws TklmDataStoreException
	 */
	public void deleteKeyMeta(String uuid, String keyStoreName, boolean isKeyStore)
			throws TklmDataStoreException;

	public void deleteKeyStoreMeta(String uuid) throws TklmDataStoreException;

	public Collection<String> findGroupMembers(String groupName)
			throws TklmDataStoreException;

	/**
	 * @param groupName
	 * @param alias
	 * @param keyType
	 * @return
	 */
	public List<KLMKey> searchKeysInGroup(String groupName, String alias, int keyType)
			throws TklmDataStoreException;

	/**
	 * @param groupName
	 * @param alias
	 * @param keyType
	 * @param maxRows
	 * @param pending
	 * @param totalCount
	 * @return
	 */
	public List<KLMKey> searchKeysInGroup(String groupName, String alias, int keyType, int maxRows, boolean pending, CountHolder totalCount)
			throws TklmDataStoreException;

	/**
	 * 
	 * @param uuid
	 * @param keyState
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Boolean isOneKeyInNonCompromisedState(String uuid, int keyState) throws TklmDataStoreException;

	
	public KLMKeyStore getKeyStoreMeta(String uuid)
			throws TklmDataStoreException;

	public KLMCertificate lookupCertificateByAlias(String certKeyStore,
			String certAlias) throws TklmDataStoreException;

	public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(
			String certAlias, int deviceTypeId) throws TklmDataStoreException;

	public KLMCertificate lookupCertificateByUUID(String keyStore, String uuid)
			throws TklmDataStoreException;

	/**
	 * Takes a scopeable flag, as lookupDeviceByAlias1 does.
	 */
	public KLMDevice lookupDevice(String uuid, boolean scopeable)
			throws TklmDataStoreException;

	/**
	 * Returns a List, so more than one device can match a single WWN.
	 */
	public List<KLMDevice> lookupDeviceByWWN(String wwn)
			throws TklmDataStoreException;

	public KLMDeviceAudit lookupDeviceAuditMeta(String uuid)
			throws TklmDataStoreException;

	/**
	 * Takes the same scopeable flag as lookupDevice.
	 */
	public KLMDevice lookupDeviceByAlias1(String aliasname, boolean scopeable)
			throws TklmDataStoreException;

	public KLMGroup lookupGroup(String groupName) throws TklmDataStoreException;

	/**
	 * Returns an array, so callers must handle zero, one or several keys for one alias. They must
	 * not assume a single element.
	 */
	public KLMKey[] lookupKeyByAlias(String keyFile, String keyAlias)
			throws TklmDataStoreException;

	public KLMKeyStore lookupKeyStore(String keyFile)
			throws TklmDataStoreException;

	public void removeGroupMembers(Collection<String> members,
			String groupName, int type) throws TklmDataStoreException;

	public Collection<KLMDevice> searchAllDevices()
			throws TklmDataStoreException;

	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException;

	public KLMCertificate[] searchCertChainMeta(KLMKey key)
			throws TklmDataStoreException;

	public KLMCertificate[] searchCertChainMeta(String keyUUID)
			throws TklmDataStoreException;

	public KLMCertificate searchCertificateMeta(String certificateUUID,
			KLMKeyStore searchParms) throws TklmDataStoreException;

	public KLMCertificate[] searchCertificates(String keyUUID)
			throws TklmDataStoreException;

	public Collection<KLMCertificate> searchCertificatesMeta(
			KLMCertificate searchParms) throws TklmDataStoreException;
	/**
	 * 
	 * @param keyStoreName
	 * @param alias
	 * @param state
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String alias,  int state)
			throws TklmDataStoreException;

	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceUuid) throws TklmDataStoreException;

	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchParms) throws TklmDataStoreException;

	/**
	 * maxResults is a boxed Integer here, so null is accepted by the signature. The three-argument
	 * overload takes a primitive int and cannot receive null.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchParms, Integer maxResults)
			throws TklmDataStoreException;

	/**
	 * Both maxResults and the ordering flag are primitive ints, so neither can be null. Ordering
	 * is passed as an int, not a boolean.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit deviceAuditMetaSearchParms, int maxResults,
			int descending) throws TklmDataStoreException;

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice device)
			throws TklmDataStoreException;

	public Collection<KLMGroup> searchGroups(KLMGroup klmGroup, boolean members)
			throws TklmDataStoreException;

	/**
	 * @param keyFile
	 * @param uuid
	 * @param totalCount
	 * @return
	 */
	public Collection<KLMKey> searchKeysInKeyStore(String keyFile,
			String uuid, int totalCount) throws TklmDataStoreException;

	public Collection<KLMKey> searchKeysMeta(KLMKey searchParms)
			throws TklmDataStoreException;

	public KLMTemplate[] searchTemplateMeta(String sName, String tType)
			throws TklmDataStoreException;

	/**
	 * @param templateName
	 * @return
	 */
	public TklmTemplate searchTemplateMetaByName(String templateName) throws TklmDataStoreException;

	/**
	 * Declares no checked exception, unlike nearly every other method here.
	 */
	public String testA(String keystore);

	/**
	 * Declares no checked exception, like testA.
	 */
	public String testB(String keystore);

	public void updateCertificateMeta(String uuid, KLMCertificate certificate)
			throws TklmDataStoreException;

	/**
	 * Declares no checked exception. Results come back as a TklmStoreSqlException-free
	 * TklmStoreStatus array instead of a thrown TklmDataStoreException, so callers must inspect
	 * the array. Any other failure reaches them only as an unchecked exception, wrapped by the
	 * container. The first argument is the search template and the second holds the changes;
	 * swapping them compiles without complaint.
	 */
	public TklmStoreStatus[] updateCertificatesMeta(
			KLMCertificate certificateMetaSearch,
			KLMCertificate certificateChanges);

	public void updateDeviceMeta(String uuid, KLMDevice newDeviceMeta)
			throws TklmDataStoreException;

	public void updateGroup(String uuid, KLMGroup group)
			throws TklmDataStoreException;

	public void updateKeyMeta(String uuid, KLMKey pojoKey)
			throws TklmDataStoreException;

	public void updateKeyStoreMeta(String uuid, KLMKeyStore keyStoreMeta)
			throws TklmDataStoreException;

	public void updateTemplateMeta(KLMTemplate templateMeta)
			throws TklmDataStoreException;

	/**
	 * 
	 * @param backupFilePath
	 * @param backupFilePass
	 * @throws TklmDataStoreException
	 */
	public String backup(String backupFilePath, String backupFilePass) throws TklmDataStoreException;
	
	/**
	 * Unlike backup(String, String), this takes a Date cutoff supplied by the caller. The cutoff
	 * is not read from storage by the signature itself. getLastBackupDate is one source of such a
	 * Date.
	 */
	public String incrementalBackup(String backupFilePath, String backupFilePass, Date lastBackupDate) throws TklmDataStoreException;
	
	/**
	 * Same name as the two-argument backup, but it returns a KLMBackupDatabaseItem rather than a
	 * String. Callers that switch overloads get a different result type.
	 */
	public KLMBackupDatabaseItem backup(String fileName) throws TklmDataStoreException;
    
    /**
     * Overload that takes a java.sql.Connection from the caller, unlike the overload taking a list
     * file name. The caller keeps the Connection and decides its commit and close. Passing a
     * closed Connection leads to a SQLException from the JDBC driver.
     */
    public void deleteDataFromTables(String file, String alias, Connection connection) throws TklmDataStoreException;
    
    /**
     * One of three restore entry points: this one, restoreIncrementalBackup and restoreDatabase.
     * Each takes a file and an alias. restoreDatabase also takes a path to an XML description.
     */
    public void restore(String file, String alias) throws TklmDataStoreException;

    /**
     * Counterpart of incrementalBackup, with the same file-and-alias shape as restore.
     */
    public void restoreIncrementalBackup(String file, String alias) throws TklmDataStoreException;

	/**
	 * Same name as the Connection overload, but the third argument is a file name String. Passing
	 * null for it cannot select the other overload, because the compiler binds on the declared
	 * type.
	 */
	public void deleteDataFromTables(String file, String alias, String listFile) throws TklmDataStoreException;
	
	/**
	 * The only restore variant that takes a database XML description path as well as the file and
	 * alias.
	 */
	public void restoreDatabase(String file, String alias, String databaseXMLDescPath) throws TklmDataStoreException;

	/**
	 * @param keyStoreName
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String getLastKeyAlias(String keyStoreName) throws TklmDataStoreException;

	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int getKeyCountInKeyStore(String keyStoreName, String alias,
			int[] keyType, String[] status) throws TklmDataStoreException;

	/**
	 * @param groupName
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int getKeyCountInGroup(String groupName, String alias) throws TklmDataStoreException;

	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @param totalCount
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String alias,
			int[] keyType, String[] status, int totalCount)
			throws TklmDataStoreException;

	/**
	 * @param fromDate
	 * @param toDate
	 * @param keyStoreName
	 * @param totalCount
	 * @param maxRows
	 * @param alias
	 * @return
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date fromDate,
			Date toDate, String keyStoreName, Integer totalCount, int maxRows, String alias)
			throws TklmDataStoreException;

    
    public List<KLMKeyGroup> searchKeyGroups(int type) throws TklmDataStoreException;

	/**
	 * @param id
	 * @param name
	 * @param value
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int addDeviceTypeAttribute(int id, String name, String value)
			throws TklmDataStoreException;

	/**
	 * @param attrObjId
	 * @param id
	 * @param name
	 * @param value
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int addDeviceTypeAttribute(int attrObjId, int id, String name,
			String value) throws TklmDataStoreException;

	/**
	 * @param id
	 * @param name
	 * @param value
	 * @throws TklmDataStoreException
	 */
	public void updateDeviceTypeAttribute(int id, String name, String value)
			throws TklmDataStoreException;

	/**
	 * @param id
	 * @param name
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int removeDeviceTypeAttribute(int id, String name)
			throws TklmDataStoreException;

	/**
	 * @param attrObjId
	 * @param id
	 * @param name
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int removeDeviceTypeAttribute(int attrObjId, int id, String name)
			throws TklmDataStoreException;

	/**
	 * @param attrObjId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Properties getDeviceTypeAttributes(int attrObjId)
			throws TklmDataStoreException;

	/**
	 * @param deviceType
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
			throws TklmDataStoreException;

	/**
	 * @param deviceTypeId
	 * @throws TklmDataStoreException
	 */
	public void deleteDeviceType(int deviceTypeId)
			throws TklmDataStoreException;

	/**
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMDeviceType lookupDeviceType(int deviceTypeId)
			throws TklmDataStoreException;

	/**
	 * @param deviceName
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMDeviceType lookupDeviceType(String deviceName)
			throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException
	 */
	Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchParms)
			throws TklmDataStoreException;

    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(
		KLMCertificate certificateMeta) throws TklmDataStoreException;

	/**
	 * @param uuid
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public int countDevicesReferencingCertificate(String uuid, int deviceTypeId) throws TklmDataStoreException;
	
	/**
	 * @param uuid
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public int countDevicesReferencingKey(String uuid, int deviceTypeId) throws TklmDataStoreException;
	
	/**
	 * @param uuid
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public int countDevicesReferencingKeyGroup(String uuid, int deviceTypeId) throws TklmDataStoreException;
	
	/**
	 * 
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMCertificate> searchCertificatesByFilter(
			TklmSearchParameters searchParms)  throws TklmDataStoreException;
	/**
	 * @param keyStoreName
	 * @param alias
	 * @param state
	 * @param extra_states
	 * @return
	 * @throws TklmDataStoreException
	 */
	Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName,
			String alias, int state, String[] extra_states)
			throws TklmDataStoreException;
	
	/**
	 * @param certificateMetaSearch
	 * @param extra_states
	 * @return
	 */
	Collection<KLMCertificate> searchCertificatesMeta(
			KLMCertificate certificateMetaSearch, String[] extra_states) throws TklmDataStoreException;

	/**
	 * @param certificateMetaSearch
	 * @param extra_states
	 * @return
	 */
	Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(
			KLMCertificate certificateMetaSearch, String[] extra_states) throws TklmDataStoreException;

	/**
	 * @param certificateMetaSearch
	 * @param extra_states
	 * @param maxRows
	 * @param startRow
	 * @return
	 */
	Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(
			KLMCertificate certificateMetaSearch, String[] extra_states,
			int maxRows, int startRow) throws TklmDataStoreException;

	/**
	 * @param certificateMetaSearch
	 * @param extra_states
	 * @param maxRows
	 * @param startRow
	 * @param divName
	 * @param filterParams
	 * @param isAscending
	 * @param termNumber
	 * @return
	 */
	Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(
			KLMCertificate certificateMetaSearch, String[] extra_states,
			int maxRows, int startRow, String divName, Map<String, String> filterParams, boolean isAscending, CountHolder termNumber) throws TklmDataStoreException;

	/**
	 * @param fromDate
	 * @param toDate
	 * @param keyStoreName
	 * @param totalCount
	 * @param maxRows
	 * @param state
	 * @return
	 */
	List<KLMCertificate> searchToBeExpiredCertificates(Date fromDate,
			Date toDate, String keyStoreName, Integer totalCount, int maxRows,
			String[] state) throws TklmDataStoreException;

	/**
	 * @param fromDate
	 * @param toDate
	 * @param keyStoreName
	 * @param totalCount
	 * @param maxRows
	 * @param state
	 * @param startRow
	 * @param divName
	 * @param filterParams
	 * @param isAscending
	 * @param termNumber
	 * @return
	 */
	List<KLMCertificate> searchToBeExpiredCertificates(Date fromDate,
			Date toDate, String keyStoreName, Integer totalCount, int maxRows,
			String[] state, int startRow, String divName, Map<String, String> filterParams, boolean isAscending, CountHolder termNumber) throws TklmDataStoreException;

    /**
     * @param klmKey
     * @param statuses
     * @return
     * @throws TklmDataStoreException
     */
    public Collection<KLMKey> searchKeysMeta(KLMKey klmKey, String[] statuses) throws TklmDataStoreException;

	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @param totalCount
	 * @param extra_states
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String alias,
			int[] keyType, String[] status, int totalCount, String[] extra_states)
			throws TklmDataStoreException;
	
	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @param totalCount
	 * @param extra_states
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String alias,
			int[] keyType, String[] status, int totalCount, String[] extra_states)
			throws TklmDataStoreException;
	

	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @param totalCount
	 * @param maxRows
	 * @param extra_states
	 * @return
	 */
	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String alias,
			int[] keyType, String[] status, int totalCount, int maxRows, String[] extra_states);

	/**
	 * @param keyStoreName
	 * @param alias
	 * @param keyType
	 * @param status
	 * @param totalCount
	 * @param maxRows
	 * @param extra_states
	 * @param divName
	 * @param isAscending
	 * @param termNumber
	 * @return
	 */
	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String alias,
			int[] keyType, String[] status, int totalCount, int maxRows, String[] extra_states, String divName, boolean isAscending, CountHolder termNumber);

	/**
	 * @param type
	 * @param deviceTypeId
	 * @return
	 */
	public List<KLMKeyGroup> searchKeyGroups(int type, int[] deviceTypeId) throws TklmDataStoreException;

	/**
	 * @param type
	 * @param deviceTypeId
	 * @param startRow
	 * @param maxResults
	 * @param order
	 * @param state
	 * @param isAscending
	 * @param termNumber
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public List<KLMKeyGroup> searchKeyGroups(int type, int[] deviceTypeId,
			int startRow, int maxResults, String order,
			Map<String, String> state, boolean isAscending, CountHolder termNumber) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param addMemberInd
	 * @param states
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMGroup> searchGroups(KLMGroup searchParms,
			boolean addMemberInd, String[] states) throws TklmDataStoreException;
	
    /**
     * Paged overload, with startRow before maxCount. The neighbouring certificate search takes the
     * two in the opposite order.
     */
    public Collection<KLMGroup> searchGroups(KLMGroup searchParms, boolean addMemberInd, String[] include_states, int startRow,
			int maxCount) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param addMembers
	 * @param states
	 * @param startRow
	 * @param maxResult
	 * @param order
	 * @param state
	 * @param isAscending
	 * @param termNumber
	 * @return
	 */
	public Collection<KLMGroup> searchGroups(KLMGroup searchParms,
			boolean addMembers, String[] states, int startRow, int maxResult,
			String order, Map<String, String> state, boolean isAscending, CountHolder termNumber) throws TklmDataStoreException;

    /**
     * @param klmDevice
     * @param dev_states
     * @return
     * @throws TklmDataStoreException
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice klmDevice, String[] dev_states)  throws TklmDataStoreException;

    /**
     * Paged overload, with startRow before maxCount, matching searchGroups rather than
     * searchCertificatesMeta.
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice klmDevice, String[] dev_states, int startRow,
			int maxCount) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param states
	 * @param startRow
	 * @param maxResult
	 * @param order
	 * @param state
	 * @param isAscending
	 * @param termNumber
	 * @return
	 */
	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchParms,
			String[] states, int startRow, int maxResult,
			String order, Map<String, String> state, boolean isAscending, CountHolder termNumber) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param states
	 * @param start
	 * @param maxResult
	 * @param filterName
	 * @param filterParams
	 * @param order
	 * @param termNumber
	 * @param leftJoin
	 * @return
	 */
			public Collection<KLMDevice> searchDevicesMeta(
					KLMDevice searchParms, String[] states,
					int start, int maxResult, String filterName, Map<String, String> filterParams,
					boolean order, CountHolder termNumber, boolean leftJoin) throws TklmDataStoreException;

	/**
	 * @param keyStoreName
	 * @param keyFileName
	 * @param keyType
	 * @param state
	 * @param extra_states
	 * @return
	 */
	int getKeyCountInKeyStore(String keyStoreName, String keyFileName,
			int[] keyType, String[] state, String[] extra_states) throws TklmDataStoreException;

	/**
	 * @param machineId
	 * @param machineName
	 * @param machineFqdn
	 */
	public void addMachine(String machineId, String machineName,
			String machineFqdn) throws TklmDataStoreException;

	/**
	 * @param machineId
	 * @param machineName
	 */
	public void deleteMachine(String machineId, String machineName)
			throws TklmDataStoreException;

	/**
	 * @param machineId
	 * @param machineName
	 * @param machineFqdn
	 */
	public void updateMachine(String machineId, String machineName,
			String machineFqdn) throws TklmDataStoreException;

	/**
	 * 
	 * @param searchParms
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMMachineIdentifier> listMachines(String searchParms ) throws TklmDataStoreException;

	/**
	 * 
	 * @param searchParms
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMMachineIdentifier> listMachinesAffinities(String searchParms ) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param endRow
	 * @param sortCol
	 * @param filterParams
	 * @param sortOrder
	 * @param outCount
	 * @return
	 */
	public Collection<KLMMachineIdentifier> listMachinesAffinities(
			String searchParms, int startRow, int endRow, String sortCol,
			Map<String, String> filterParams, boolean sortOrder, CountHolder outCount) throws TklmDataStoreException;
	/**
	 * 
	 * @param machineId
	 * @param rusage
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMDevice> listDevices(String machineId, String rusage ) throws TklmDataStoreException;
	
	/**
	 * Takes no argument and returns every pending machine-device pairing the implementation finds.
	 */
	public Collection<KLMMachineDevice> listPendingMachineDevices() throws TklmDataStoreException;
	
	
	/**
	 * 
	 * @param searchParms
	 * @throws TklmDataStoreException
	 */
	public KLMMachineIdentifier lookupMachine(String searchParms ) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param endRow
	 * @param sortCol
	 * @param filterParams
	 * @param sortOrder
	 * @param outCount
	 * @return
	 */
	public Collection<KLMMachineIdentifier> listMachines(
			String searchParms, int startRow, int endRow, String sortCol,
			Map<String, String> filterParams, boolean sortOrder, CountHolder outCount) throws TklmDataStoreException;

	/**
	 * @param td
	 * @param rusage
	 * @param mlen
	 * @return
	 */
	public Collection<KLMMachineIdentifier> lookupMachines(String td, String rusage, int mlen)  throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param endRow
	 * @param sortCol
	 * @param filterParams
	 * @param order
	 * @param outCount
	 * @param divisionName
	 * @param includes
	 * @param excludes
	 * @return
	 */
	public List<KLMDeviceType> getDeviceFamilyList(Integer searchParms, int startRow, int endRow, String sortCol, Map<String, String> filterParams, boolean order, CountHolder outCount, String divisionName, Collection includes, Collection excludes) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public List<KLMDeviceType> getDeviceFamilyList(Integer searchParms) throws TklmDataStoreException;
    /**
     * Import the license.
     * @param searchParms
     * @throws TklmDataStoreException 
     */
		public void importLicense(KLMLicenseInfo searchParms) throws TklmDataStoreException;


	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMLicenseInfo> countLicense(String searchParms) throws TklmDataStoreException;

	/**
	 * One-argument form. Overloads add paging with a CountHolder, or an array of states.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate klmClientCertificate) throws TklmDataStoreException;
	
	/**
	 * @param searchParms
	 * @param startRow
	 * @param endRow
	 * @param sortCol
	 * @param filterParams
	 * @param order
	 * @param outCount
	 * @return
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate searchParms, int startRow, int endRow,
			String sortCol, Map<String, String> filterParams, boolean order, CountHolder outCount) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param stateList
	 * @return
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate searchParms, String[] stateList) throws TklmDataStoreException;

	/**
	 * One of three no-argument existence checks for data without backup: certificates, keys, and
	 * objects in general.
	 */
	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException;

	/**
	 * Key counterpart of existCertificatesWithNoBackup.
	 */
	public boolean existKeysWithNoBackup() throws TklmDataStoreException;
	
	/**
	 * Returns a boxed Boolean, unlike the existence checks around it. Unboxing it directly throws
	 * NullPointerException if the implementation ever returns null.
	 */
	public Boolean isIncrementalBackupRequired() throws TklmDataStoreException;

	/**
	 * Returns a primitive boolean, unlike isIncrementalBackupRequired, which returns a Boolean.
	 */
	public boolean existObjectsWithNoBackup() throws TklmDataStoreException;
    /**
     * Get the last datetime a backup operation success.
     * @return
     * @throws TklmDataStoreException 
     */
    public Date getLastBackupDate() throws TklmDataStoreException;
    
    /**
     * 
     * @param now
     * @throws TklmDataStoreException
     */
    public void updateLastBackupDate(Date now) throws TklmDataStoreException;
    /**
     * 
     * @param task
     * @throws TklmDataStoreException
     */
    public void updateSchedulerTask(TaskStatus task) throws TklmDataStoreException;
    
    /**
     * 
     * @param task
     * @throws TklmDataStoreException
     */
    public void updateSchedulerTaskUpdateTime(TaskStatus task) throws TklmDataStoreException;
    
    /**
     * 
     * @param task
     * @throws KLMException
     */
	public void updateChangeSetFordelete(TaskStatus task) throws KLMException;
	
    /**
     * Takes no argument and returns the version as a String.
     */
    public String lookupDBVersion() throws TklmDataStoreException ;

	/**
	 * @param searchParms
	 * @param maxResults
	 * @param endRow
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMKey> searchKeysMeta(KLMKey searchParms, int maxResults, int endRow) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param extra_states
	 * @param maxResults
	 * @param endRow
	 * @return
	 * @throws TklmDataStoreException 
	 */
	Collection<KLMKey> searchKeysMeta(KLMKey searchParms,
			String[] extra_states, int maxResults, int endRow) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMDeviceType searchParms, int startRow, int maxRow)
			throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param maxRow
	 * @param order
	 * @param state
	 * @param isAscending
	 * @param outCount
	 * @return
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMDeviceType searchParms, int startRow, int maxRow,
			String order, Map<String, String> state,
			boolean isAscending, CountHolder outCount) throws TklmDataStoreException;

	/**
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMCertificate getCertificateMaterialByAlias(String alias)
			throws TklmDataStoreException;

	/**
	 * @param alias
	 * @param objectType
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes objectType)
			throws TklmDataStoreException;

	/**
	 * @param uuid
	 * @throws TklmDataStoreException 
	 */
	public void removeKeyMaterial(String uuid) throws TklmDataStoreException;
	/**
	 * @param certID
	 * @throws TklmDataStoreException 
	 */
	public void removeCertificateMaterial(String certID) throws TklmDataStoreException;

	/**
	 * @param machineId
	 * @param rusage
	 * @param startRow
	 * @param maxCount
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMDevice> listDevices(String machineId, String rusage,
			int startRow, int maxCount) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMKey getKeyMaterialBySKI(KLMKey searchParms) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 */
	public String getAliasBySKI(KLMKey searchParms) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMCertificate geCertificateMaterialBySKI(KLMCertificate searchParms)
			throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @param startRow
	 * @param maxCount
	 * @return
	 */
	public Collection<KLMMachineIdentifier> listMachines(String searchParms,
			int startRow, int maxCount) throws TklmDataStoreException;

	/**
	 * Paged form with maxResults before startRow. Other search methods in this interface put
	 * startRow first, so argument order must be checked per overload.
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateMetaSearch, String[] states,
			int maxResults, int startRow) throws TklmDataStoreException ;

	/**
	 * Adds sort column, filter map, ascending flag and a CountHolder to the paged form. The holder
	 * is the second result channel besides the returned collection.
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateMetaSearch, String[] states,
			int maxResults, int startRow, String sortColName, Map<String, String> filterParams,
					boolean isAscending, CountHolder termNumber) throws TklmDataStoreException ;
	
	/**
	 * @param name
	 * @param type
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMClient getClient(String name, int type)
			throws TklmDataStoreException;

	/**
	 * @param oldName
	 * @param newName
	 * @throws TklmDataStoreException 
	 */
	public void updateClientName(String oldName, String newName)
			throws TklmDataStoreException;
	
	/**
	 * Takes no argument. The overload below adds paging, filters and a CountHolder.
	 */
	public Collection<KLMClient> getClientList() throws TklmDataStoreException;

	/**
	 * Paging and filtering overload. CountHolder is the only way this signature can return a count
	 * alongside the collection, because Java returns a single value. The caller must supply a
	 * holder it can read after the call.
	 */
	public Collection<KLMClient> getClientList(KLMClient client, int startRow,
			int maxCount, Map<String, String> filtersMap, boolean isAscending, CountHolder clientListCount)
			throws TklmDataStoreException;

	/**
	 * @param client
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMClient> searchClient(KLMClient client) throws TklmDataStoreException;
	/**
	 * @param klmClient
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMClient addClient(KLMClient klmClient) throws TklmDataStoreException;
	/**
	 * @param clientUuid
	 * @throws TklmDataStoreException 
	 */
	public void deleteClient(String clientUuid) throws TklmDataStoreException;
	/**
	 * @param clientKeyCertRelation
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMClientKeyCertRelation addClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException;
   /**
	 * @param clientUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public int getClientCount(String clientUuid) throws TklmDataStoreException;
	/**
	 * @param clientUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByClient(
			String clientUuid) throws TklmDataStoreException;
	/**
	 * @param keyCertUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByKeyCert(
			String keyCertUuid) throws TklmDataStoreException;
	/**
	 * @param clientKeyCertRelation
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(
			KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException;
	/**
	 * @param klmKeyContainer
	 * @param name
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public boolean memberExists(String klmKeyContainer, String name) throws TklmDataStoreException;
    /**
     * @param uuid
     * @param startRow
	 * @param maxCount
     * @return KLMKey
     * @throws TklmStoreSqlException 
     * @throws TklmDataStoreException 
     */
    public List<KLMKey> getKeyMaterial(String uuid, Integer startRow, Integer maxCount)  throws TklmDataStoreException, TklmStoreSqlException;
	/**
	 * @param uuid
	 * @param clientName
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Timestamp getLastUsedDate(String uuid, String clientName) throws TklmDataStoreException;

	/**
	 * Values are byte arrays. Arrays compare by identity, so comparing two maps or two values
	 * needs Arrays.equals on each entry rather than equals.
	 */
	public Map<String, byte[]> getAllKeysWithKeyMaterial() throws TklmDataStoreException;

	/**
	 * Same map shape as getAllKeysWithKeyMaterial. The same identity-comparison rule applies to
	 * the byte array values.
	 */
	public Map<String, byte[]> getAllCertsWithCertMaterial() throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param encryptedKeyMaterial
	 * @param block2
	 * @throws TklmDataStoreException 
	 */
	public void updateKeyMaterial(String uuid, byte[] encryptedKeyMaterial,
			int block2) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param encryptedKeyMaterial
	 * @param block2
	 * @throws TklmDataStoreException
	 */
	public void updateCertificateMaterial(String uuid, byte[] encryptedKeyMaterial,
			int block2) throws TklmDataStoreException;
	/**
	 * @param kmtObject
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTObject addKMTObject(KMTObject kmtObject)
			throws TklmDataStoreException;
	
	/**
	 * @param kmtObjectToClientRelation
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTObjectToClientRelation addKMTObjectToClientRelation(
			KMTObjectToClientRelation kmtObjectToClientRelation)
			throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTObjectToClient getAllKMTObjectsToAClient(String uuid)
			throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param findObject
	 * @param startRow
	 * @param maxCount
	 * @param monitorCount
	 * @param outCount
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTObjectToClient getAllKMTObjectsToAClient(String uuid, KMTObject findObject, int startRow,
			int maxCount, boolean monitorCount, CountHolder outCount)
			throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMClient getClientToAnObject(String uuid)
			throws TklmDataStoreException;
	
	/**
	 * @param clientUuid
	 * @param aliasFilter
	 * @param uuidFilter
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String clientUuid, String aliasFilter, String uuidFilter)
			throws TklmDataStoreException;
	/**
	 * @param kmtObjectToClient
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Collection<KMTObjectToClient> searchClient(
			KMTObjectToClient kmtObjectToClient)
			throws TklmDataStoreException;

	/**
	 * Takes no argument and returns every KMTObject.
	 */
	public Collection<KMTObject> getObjects() throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @throws TklmDataStoreException 
	 */
	public void deleteObject(String uuid) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @throws TklmDataStoreException
	 */
	public void deleteClientCert(String uuid) throws TklmDataStoreException;
	/**
	 * @param clientUuid
	 * @param type
	 * @return object count
	 * @throws TklmDataStoreException
	 * @throws KLMException
	 */
	public Integer getObjectCountsToAClient(String clientUuid, KMTObjectTypeEnum type)
			throws TklmDataStoreException, KLMException;
	/**
	 * @param kmtKeyGroup
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTKeyGroup addKeyGroup(KMTKeyGroup kmtKeyGroup) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @throws TklmDataStoreException 
	 */
	public void deleteKeyGroup(String uuid) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param kmtKeyGroupMember
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTKeyGroupMember addKeyGroupMember(String uuid,
			KMTKeyGroupMember kmtKeyGroupMember) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @throws TklmDataStoreException 
	 */
	public void deleteKeyGroupMembers(String uuid) throws TklmDataStoreException;
	/**
	 * @param keyGroupUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTKeyGroup searchKeyGroup(String keyGroupUuid) throws TklmDataStoreException;
	/**
	 * @param keyGroupName
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTKeyGroup searchKeyGroupByName(String keyGroupName) throws TklmDataStoreException;

	/**
	 * @param keyGroupUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public int getKeyGroupType(String keyGroupUuid) throws TklmDataStoreException;

	/**
	 * @param keyGroupUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(
			String keyGroupUuid) throws TklmDataStoreException;
	/**
	 * @param instanceUuid
	 * @param exportKeyGroupUuid
	 * @param zipFileName
	 * @param importKey
	 * @return
	 * @throws TklmDataStoreException 
	 * @throws KLMException 
	 */
	public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(String instanceUuid, String exportKeyGroupUuid,
			String zipFileName, Key importKey) throws TklmDataStoreException, KLMException;
	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException
	 */
	public SKLMInstance createSKLMInstance(SKLMInstance searchParms)
			throws TklmDataStoreException;
	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTKeyGroup createKeyGroup(KMTKeyGroup searchParms) throws TklmDataStoreException;
	/**
	 * @param fileName
	 * @param importKeyGroupName
	 * @param key
	 * @param deviceType
	 * @throws TklmDataStoreException 
	 * @throws KLMException 
	 */
	public void importDeviceBasedKeyGroup(String fileName, String importKeyGroupName,
			Key key, KLMDeviceType deviceType) throws TklmDataStoreException, KLMException;
	/**
	 * @param manifest
	 * @return
	 * @throws TklmDataStoreException
	 * @throws KLMException 
	 */
	public ImportConflicts getImportConflicts(SummaryManifest manifest)
			throws TklmDataStoreException, KLMException;
	/**
	 * @param manifest
	 * @return
	 * @throws TklmDataStoreException
	 * @throws KLMException 
	 */
	public ImportConflicts getChangeSetImportConflicts(SummaryManifest manifest)
			throws TklmDataStoreException, KLMException;
	/**
	 * 
	 * @param kmtKeyGroup
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTKeyGroup updateKeyGroup(KMTKeyGroup kmtKeyGroup)
			throws TklmDataStoreException;
	/**
	 * @param aliasHandle
	 * @return
	 * @throws TklmDataStoreException
	 */
	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException;
	/**
	 * @param handlePrefix
	 * @return
	 * @throws TklmDataStoreException
	 */
	public AliasHandle getAliasHandleByPrefix(String handlePrefix) throws TklmDataStoreException;
	/**
	 * 
	 * @param handlePrefix
	 * @param startOffset
	 * @return
	 * @throws TklmDataStoreException
	 */
	public long updateAliasHandleCounterOffset(String handlePrefix,
			long startOffset) throws TklmDataStoreException;
	/**
	 * @param handlePrefix
	 * @param startOffset
	 * @return
	 */
	public long setAliasHandleCounterOffset(String handlePrefix,
			long startOffset) throws TklmDataStoreException;
	/**
	 * @param oldAlias
	 * @param newAlias
	 * @throws TklmDataStoreException
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias) throws TklmDataStoreException;
	/**
	 * @param oldUUID
	 * @param newUUID
	 * @throws TklmDataStoreException
	 */
	public void renewUUID(String oldUUID, String newUUID)
			throws TklmDataStoreException;
	
	/**
	 * @param oldUUID
	 * @param oldName
	 * @param newName
	 * @throws TklmDataStoreException
	 */
	public void changeName(String oldUUID, String oldName, String newName)
			throws TklmDataStoreException;
	
	/**
	 * @param oldAlias
	 * @param newAlias
	 * @throws TklmDataStoreException
	 */
	public void renewKeyAlias(String oldAlias, String newAlias)
			throws TklmDataStoreException;

	/**
	 * Takes no argument and returns every ConflictChange. addConflictChange is the only writer in
	 * this interface.
	 */
	public Collection<ConflictChange> getConflictChanges()
			throws TklmDataStoreException;
	/**
	 * @param conflictChange
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public ConflictChange addConflictChange(ConflictChange conflictChange) throws TklmDataStoreException;
	/**
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public boolean checkKeyAliasExists(String alias) throws TklmDataStoreException;
	/**
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public boolean checkCertAliasExists(String alias) throws TklmDataStoreException;
	/**
	 * @param exportKeyGroup
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTExportKeyGroup createExportKeyGroupOperationEntry(
			KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String uuid)
			throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param exportKeyGroup
	 * @throws TklmDataStoreException 
	 */
	public void updateExportKeyGroupOperationEntry(String uuid,
			KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException;

	/**
	 * Takes no argument. searchExportKeyGroupOperationEntry and getSummary take a uuid for a
	 * single entry.
	 */
	public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntry() throws TklmDataStoreException;
	/**
	 * @param exportKeyGroupUuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTExportKeyGroup getSummary(String exportKeyGroupUuid) throws TklmDataStoreException;
	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance searchParms) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstance lookupInstanceEntry(String uuid)
			throws TklmDataStoreException;
	/**
	 * @param serialNumber
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstance getInstanceEntry(int serialNumber) throws TklmDataStoreException;

	/**
	 * Takes no argument, so it cannot be limited to a subset. deleteInstanceEntry removes a single
	 * entry by uuid.
	 */
	public void deleteAllInstanceEntries()  throws TklmDataStoreException;

	/**
	 * Takes no argument. lookupInstanceEntry and getInstanceEntry fetch a single entry, by uuid
	 * and by int serial number.
	 */
	public Collection<KMTMultiMasterInstance> getAllInstanceEntries() throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param instance
	 * @throws TklmDataStoreException 
	 */
	public void updateInstanceEntry(String uuid,
			KMTMultiMasterInstance instance) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @throws TklmDataStoreException 
	 */
	public void deleteInstanceEntry(String uuid) throws TklmDataStoreException;
	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(
			KMTMultiMasterInstanceStatus searchParms) throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String uuid)
			throws TklmDataStoreException;

	/**
	 * Takes no argument. lookupInstanceStatus fetches a single status by uuid.
	 */
	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatus() throws TklmDataStoreException;
	/**
	 * @param uuid
	 * @param status
	 * @throws TklmDataStoreException 
	 */
	public void updateInstanceStatusEntry(String uuid,
			KMTMultiMasterInstanceStatus status) throws TklmDataStoreException;
	/**
	 * @param clusterName
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName) throws TklmDataStoreException;

	/**
	 * Same element type as getAllNodesLatestStatus.
	 */
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus() throws TklmDataStoreException;
	/**
	 * @param ipHostName
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException;
	
	/**
	 * Returns an int, unlike the void delete methods near it.
	 */
	public int deleteTableData() throws TklmDataStoreException;

	/**
	 * Same element type as getAllNodesStatus.
	 */
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus()
	throws TklmDataStoreException;

	/**
	 * Looks up a single TrustoreEntry by instance uuid and alias together.
	 */
	public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(String instanceUuid, String alias) throws TklmDataStoreException;

	/**
	 * Returns void, so the caller keeps only the TrustoreEntry it passed in.
	 */
	public void createAgentTruststoreEntry(TrustoreEntry trustoreEntry)
	throws TklmDataStoreException;
	/**
	 * Takes a uuid and returns a List, so callers must handle an empty result.
	 */
	public List<KMTMultiMasterInstanceStatus> getLatestRechableAgents(String uuid) throws TklmDataStoreException;
	
	/**
	 * Returns a List of KLMChangeSet, the same type as getConflictChangeSets and
	 * getDeleteConflictChangeSets.
	 */
	public List<KLMChangeSet>  getChangeSets() throws TklmDataStoreException;
	
	/**
	 * Same return type as getChangeSets and getDeleteConflictChangeSets.
	 */
	public List<KLMChangeSet>  getConflictChangeSets() throws TklmDataStoreException;
	
	/**
	 * Returns holders that getDetailledRecords and deleteChangeSetRecords accept.
	 */
	public List<ChangeSetRecordHolder>  getCommitedChangeSetRecords() throws TklmDataStoreException;
	
	/**
	 * Takes no argument. deleteChangeSetRecords is the variant limited to one holder.
	 */
	public void deleteCommitedChangeSetRecords() throws TklmDataStoreException;
	
	/**
	 * Takes only the certificate alias, with no instance uuid, unlike
	 * getAgentTrustoreEntryForInstanceWithAlias.
	 */
	public void removeCertificateFromAgentTrusStore(String certAlias) throws TklmDataStoreException;
	
	/**
	 * Takes a holder of the kind getCommitedChangeSetRecords returns and expands it into a List of
	 * Record.
	 */
	public List<Record>  getDetailledRecords(ChangeSetRecordHolder holder) throws TklmDataStoreException;
	
	/**
	 * Takes the record list together with a KMTMultiMasterInstance. An empty list is legal for the
	 * signature.
	 */
	public void mergeRecords(List<Record> records, KMTMultiMasterInstance instance) throws TklmDataStoreException;
	
	/**
	 * Takes the same ChangeSetRecordHolder type that getCommitedChangeSetRecords returns and
	 * getDetailledRecords reads.
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder holder)  throws TklmDataStoreException;

	/**
	 * Declares only KLMException, not TklmDataStoreException. Code that catches only the
	 * data-store exception type for this interface must also handle KLMException here. The device
	 * id is an int and the object class a String.
	 */
	public Collection<KLMKey>  getKeyMaterialByDeviceType(int deviceId, String objectClass) throws KLMException;

	/**
	 * Create, modify and remove all take and return a KLMDeviceTypeMasterKey. Callers should use
	 * the returned object rather than the one they passed in.
	 */
	public KLMDeviceTypeMasterKey createNewDGMKEntry(
			KLMDeviceTypeMasterKey object) throws TklmDataStoreException;

	/**
	 * Returns a KLMDeviceTypeMasterKey rather than void, like createNewDGMKEntry.
	 */
	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey object)
	throws TklmDataStoreException;

	/**
	 * Returns a KLMDeviceTypeMasterKey even though it removes.
	 */
	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey object)
	throws TklmDataStoreException;

	/**
	 * Looks up by uuid String. See getDGMKEntryByDeviceId for the int-keyed lookup.
	 */
	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid)
	throws TklmDataStoreException;

	/**
	 * Looks up by int device id, while getDGMKEntry looks up by uuid String. The two are not
	 * interchangeable.
	 */
	public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceId)
	throws TklmDataStoreException;

	/**
	 * Returns only the uuid String for a device id. Use getDGMKEntryByDeviceId when the full
	 * KLMDeviceTypeMasterKey is needed.
	 */
	public String getDGMKUUID(int deviceId) throws TklmDataStoreException;

	/**
	 * Declares TklmDataStoreException, while clearDGMKCache declares nothing. Callers that switch
	 * between the two must adjust their exception handling.
	 */
	public void reloadDGMKCache() throws TklmDataStoreException;

	/**
	 * Unlike reloadDGMKCache, this declares no checked exception, so a caller has nothing to catch
	 * for the checked case. A failure here surfaces only as an unchecked exception.
	 */
	public void clearDGMKCache();

	/**
	 * Returns a Collection, which may hold several entries or none.
	 */
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation()
	throws TklmDataStoreException;

	/**
	 * Cipher objects are stateful and not thread-safe. The instance passed here must not be used
	 * by another thread while this call runs. reencryptCertsForDeviceGroup takes the same three
	 * arguments, so if one Cipher is passed to both, the calls must run one after the other. The
	 * date is passed as a String, not a Date, so its format is set by whatever the caller builds.
	 */
	public void reencryptKeysForDeviceGroup(int deviceTypeId, Cipher cipher, String mkDate)
	throws TklmDataStoreException;

	/**
	 * Returns a single int, while getDeviceTypeIdsByAttribute returns an Integer array for a
	 * similar lookup. Use the array form when several device types can match.
	 */
	public int getDeviceTypeIdByAttribute(String name, String value)
	throws TklmDataStoreException;
	/**
	 * @param deviceTypeId
	 * @param object
	 * @param mkDate
	 * @throws TklmDataStoreException
	 */
	public void reencryptCertsForDeviceGroup(int deviceTypeId, Cipher object,
			String mkDate) throws TklmDataStoreException;

	/**
	 * Declares no checked exception, whereas updateClientObjectsOwnerValue declares
	 * TklmDataStoreException. Failures here reach the caller only as unchecked exceptions.
	 */
	public void updateObjectsOwnerValue(String owner, String newOwner);
	
	/**
	 * @param id
	 * @param attrs
	 * @throws TklmDataStoreException
	 */
	void updateDeviceTypeAttributes(int id, Properties attrs)
			throws TklmDataStoreException;

	/**
	 * @param id
	 * @param supportedKeys
	 * @throws TklmDataStoreException
	 */
	void removeDeviceTypeAttributes(int id, List<String> supportedKeys)
			throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt searchParms) throws TklmDataStoreException;

	/**
	 * Takes no argument and returns a single KMTMasterKeyMgmt. searchMKMEntryWITHSRNO takes an int
	 * instead.
	 */
	public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException;

	/**
	 * @param boss
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int boss) throws TklmDataStoreException;

	/**
	 * @param searchParms
	 * @return
	 */
	public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt searchParms) throws TklmDataStoreException;

	/**
	 * Same String-to-byte-array map shape as the key and certificate material maps. The values
	 * compare by identity.
	 */
	public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException;

	/**
	 * @param uuid
	 * @param encryptedKeyMaterial
	 * @throws TklmDataStoreException 
	 */
	public void updateDeviceGroupMasterKeyMaterial(String uuid, byte[] encryptedKeyMaterial)
			throws TklmDataStoreException;

	/**
	 * @param name
	 * @param deviceType
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public Integer[] getDeviceTypeIdsByAttribute(String name,
			String deviceType) throws TklmDataStoreException;
	
	/**
	 * Declares TklmDataStoreException, unlike updateObjectsOwnerValue. An empty objectUuids list
	 * is legal for the signature; what it does is up to the implementation.
	 */
	public void updateClientObjectsOwnerValue(String oldOwner, List<String> objectUuids)throws TklmDataStoreException;

	/**
	 * @param certAlias
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public TklmCertStoreRelation[] getCertAliasbyCertId(String certAlias)
			throws TklmDataStoreException;

	/**
	 * @param alias
	 * @param Secret
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey getKeyMaterialByUUID(String alias, ObjectType.ObjectTypes Secret)
			throws TklmDataStoreException;
	/**
	 * Get the list of KLMClientPolicy objects.
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Map<String, KLMClientPolicy> getAllPolicies() throws TklmDataStoreException;
	/**
	 * Get the list of KLMClientPolicyAccess objects.
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMClientPolicyAccess[] getPolicyAccessByEntity(String userName) throws TklmDataStoreException;

	/**
	 * Takes no argument. getPolicyAccessByEntity filters by user name and returns an array.
	 */
	public Collection<KLMClientPolicyAccess> getPolicyAccess() throws TklmDataStoreException;

	/**
	 * @param userName
	 * @return
	 */
	public Collection<KLMClientUser> lookupClientByUser(String userName) throws TklmDataStoreException;
	
	/**
	 * Reverse of lookupClientByUser: it takes a client name and returns its users.
	 */
	public Collection<KLMClientUser> lookupUserByClient(String clientName) throws TklmDataStoreException;

	/**
	 * @param oldLabel
	 * @param newLabel
	 */
	public void renameDeviceType(String oldLabel, String newLabel) throws TklmDataStoreException;

	/**
	 * @param userData
	 * @return
	 */
	public KLMClientUser addUserToClient(KLMClientUser userData)  throws TklmDataStoreException;

	/**
	 * @param userName
	 * @return
	 */
	public int deleteClientUserData(String userName) throws TklmDataStoreException;

	/**
	 * Declares TklmDataStoreException, so checking read-only state can itself fail.
	 */
	public boolean isDBReadonly()throws TklmDataStoreException;


	/**
	 * Overload of the no-argument form that takes an int type. The type codes are defined by the
	 * implementation, not by this interface.
	 */
	public Map<String, byte[]> getAllKeysWithKeyMaterial(int type) throws TklmDataStoreException;

	/**
	 * Overload of the no-argument form that takes an int type, like the key variant.
	 */
	public Map<String, byte[]> getAllCertsWithCertMaterial(int type) throws TklmDataStoreException;

	/**
	 * Returns a String, while purgeDevAuditTable returns nothing.
	 */
	public String archiveDevAuditTable() throws TklmDataStoreException;

	/**
	 * Takes no argument and returns void, so the caller learns nothing about what was removed.
	 */
	public void purgeDevAuditTable() throws TklmDataStoreException;

	/**
	 * @param uuid
	 * @return
	 */
	public KLMKey searchKeys(String uuid) throws TklmDataStoreException;

	/**
	 * @param context
	 * @throws TklmDataStoreException 
	 */
	public void commitChangeSet(ChangeSetContext context) throws TklmDataStoreException;

	/**
	 * Same return type as getChangeSets.
	 */
	public List<KLMChangeSet> getDeleteConflictChangeSets()
			throws TklmDataStoreException;

	/**
	 * @param dparts
	 * @return
	 */
	public DeleteConflicts getDeleteImportConflicts(JSONArray dparts) throws TklmDataStoreException;

	/**
	 * Takes no argument and returns every TrustoreEntry.
	 */
	public List<TrustoreEntry> getAllTrustoreEntities() throws TklmDataStoreException;

	/**
	 * Takes no argument even though its name speaks of an instance.
	 */
	public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance()
			throws TklmDataStoreException;

	/**
	 * @param deviceTypeID
	 * @param deviceType
	 * @param prefix
	 * @return
	 */
	public Collection<KLMCertificate> searchCertificatesByDeviceTypeAndAliasPrefix(
			int deviceTypeID, String deviceType, String prefix)
			throws TklmDataStoreException;

	public boolean checkKMIPClientPermission(String certUUID, String resOwner) throws TklmDataStoreException;

	public boolean checkRESTClientPermission(String username, String resOwner) throws TklmDataStoreException;

	public boolean isConnectedToDB() throws TklmDataStoreException;

	public KLMAppRoleDetails getRolesAssociations(String name) throws TklmDataStoreException;

	public KLMAppUserGroupProfile getGroupAssociations(String name) throws TklmDataStoreException;

	public KLMAppUserProfile getUserAssociations(String name) throws TklmDataStoreException;

	public KLMCertificate lookupCertificateByPrivateKey(String privateKeyUUID, String keyStoreName) throws TklmDataStoreException;

	public KLMClient lookupByGroupName(String groupName) throws TklmDataStoreException;

	public KLMGroup searchKeyGroupByUuid(String groupId) throws TklmDataStoreException;

	public String getAdminUserName(String authSource) throws TklmDataStoreException;

	public Collection<KLMAppRole> getAllApplicationRoles() throws TklmDataStoreException;

	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatusOfType(String service) throws TklmDataStoreException;

	public Collection<KLMClient> getClientsAssociatedWithGroup(String groupUUID) throws TklmDataStoreException;

	public Collection<String> getRoleUsers(String roleName) throws TklmDataStoreException;

	public HashMap<String, List<String>> getGroupRoles() throws TklmDataStoreException;

	public HashMap<String, List<String>> getRoleUsers() throws TklmDataStoreException;

	public HashMap<String, List<String>> getRolesGroups() throws TklmDataStoreException;

	public HashMap<String, List<String>> getUserRoles() throws TklmDataStoreException;

	public List<KLMAppUserGroupDetails> getAppUserGroups(String sort) throws TklmDataStoreException;

	public List<KLMNameDescription> getRoles(String sort) throws TklmDataStoreException;

	public List<String> getSKLMAuthenticationServiceProvidersUsers(String name, boolean partialsearch) throws TklmDataStoreException;

	public List<KLMAppUserDetails> getUsers(String sort) throws TklmDataStoreException;

	public List<String> getUsersList() throws TklmDataStoreException;

	public void addAppAdminUser(String userName, String authType) throws TklmDataStoreException;

	public void addRemoveGroupsToUser(String[] groupNames, String userName) throws TklmDataStoreException;

	public void addRemoveRoleFromGroup(String[] roleNames, String groupName) throws TklmDataStoreException;

	public void addRemoveRoleToUser(String[] roleNames, String userName) throws TklmDataStoreException;

	public void createAppUserGroup(KLMAppUserGroup appUserGroup) throws TklmDataStoreException;

	public void createRole(KLMAppRole appRole) throws TklmDataStoreException;

	public void deleteAppUserGroup(String name) throws TklmDataStoreException;

	public void deleteRole(String name) throws TklmDataStoreException;

	public void removeSKLMUserAdminRoles(String userName) throws TklmDataStoreException;

	public void removeSKLMUserRoles(String userName) throws TklmDataStoreException;

	public void updateAppUserGroup(String oldName, KLMAppUserGroup appUserGroup) throws TklmDataStoreException;

	public void updateAppUserName(String newUserName, String oldUserName, String authType) throws TklmDataStoreException;

	public void updateClientGroupRelationship(KLMClient client) throws TklmDataStoreException;

	public void updateTaskUpdateTime() throws TklmDataStoreException;
}
