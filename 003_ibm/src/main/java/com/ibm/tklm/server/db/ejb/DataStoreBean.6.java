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
 * Session bean that reads key rows and manages key groups, aliases, conflicts
 * and export/import operations, delegating each call to its entity and marking
 * the transaction for rollback on failure.
 */
public class DataStoreBean implements SessionBean {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private KMSDebug debug = KMSDebug.getDebug();
	private SessionContext mySessionCtx;

	/**
	 * This method implements a utility method to extract a KLMKey from a ResultSet
	 * @param rs , ResultSet
	 * @return An KLMKey
	 * @throws TklmDataStoreException , TklmDataStoreException
	 * @throws SQLException , SQLException
	 */
	private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {

		final String methodName = "processKeyRow(ResultSet)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KLMKey klmKey = new KLMKey();
		try{

			// KEY_DATA decides the branch, so a row with no key material never reaches decryption
			// or key construction.
			byte[] arrKeyEnc = rs.getBytes("KEY_DATA");

			if (arrKeyEnc != null) {  // symmetric
				String uuid = rs.getString("UUID");
				byte[] decrypted = null;
				// The row's UUID goes with the stored bytes to decryption, so it is read before
				// KEY_DATA is used.
				decrypted = this.getDecryptedKey(arrKeyEnc, uuid);

				String strKeyAlg = rs.getString("ALGORITHM");
				// JDBC getInt returns 0 when LENGTH is SQL NULL, so a missing length becomes 0
				// rather than an error.
				int length = rs.getInt("LENGTH");
				String keyType = "SYMMETRIC_KEY";

				// SecretKeySpec throws IllegalArgumentException on null or empty bytes or a null
				// algorithm, so a symmetric row needs non-empty decrypted bytes and a non-null
				// ALGORITHM.
				Key key = this.getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);
				klmKey.setKeyMaterial(key);

				klmKey.setLength(length);
				klmKey.setUUID(uuid);
				// This branch stores the algorithm as the raw column string, while the other
				// branch wraps it in an Algorithm object.
				klmKey.setAlgorithm(strKeyAlg);
			} else { // no key material stored
				String strKeyAlg = rs.getString("ALGORITHM");
				// The Algorithm object is built only for a non-null column, so a row with neither
				// key material nor algorithm keeps the KLMKey's default algorithm.
				if(strKeyAlg != null) {
					Algorithm algorithm = new Algorithm(strKeyAlg);
					klmKey.setAlgorithm(algorithm);
				}

				int length = rs.getInt("LENGTH");
				klmKey.setLength(length);
				String uuid = rs.getString("UUID");
				klmKey.setUUID(uuid);
			}
		}catch (SQLException sqle){

			// When this handler returns instead of throwing, the partly filled KLMKey is still
			// logged and returned.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
		}

		// klmKey is never null here, so toString() is safe to call for the exit trace.
		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());

		return klmKey;
	}

	/**
	 * Only key types whose upper-cased name contains "SYMMETRIC" produce a key. Every other type
	 * returns null, so callers must handle a null Key.
	 */
	private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws TklmDataStoreException {
		final String methodName = "getKeyFromEncodedBytes";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Key key = null;

		// The match ignores case, so "symmetric_key" and "SYMMETRIC_KEY" behave the same.
		if(keyType.toUpperCase().contains("SYMMETRIC")){
			key = new SecretKeySpec(encodedBytes, algorithm);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return key;
	}

	/**
	 * This read has no catch, so a failure here leaves the transaction's rollback state unchanged.
	 */
	public Timestamp getLastUsedDate (String alias, String uuid) throws TklmDataStoreException{
		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
		Timestamp date = deviceAuditMetaDataEntity.getLastUsedDate(alias, uuid);
		return date;
	}
	
	public Map<String,byte[]> getAllKeysWithKeyMaterial() throws TklmDataStoreException{
		return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial();
	}

	public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
		KeyMetaDataEntity.getInstance().updateKeyMaterial(uuid, keyMaterial, version);
	}
	
	public Map<String, byte[]> getAllCertsWithCertMaterial() throws TklmDataStoreException{
		return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial();
	}

	public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version) throws TklmDataStoreException {
		CertificateMetaDataEntity.getInstance().updateCertificateMaterial(uuid, certMaterial, version);
	}
	/*
	 * KMIP objects
	 */
	public KMTObject addKMTObject(KMTObject kmtObject) throws TklmDataStoreException {
		// Every write below follows the same rule: a TklmDataStoreException marks the container
		// transaction rollback-only before it is rethrown. Earlier writes in the same transaction
		// are then undone too, not just this call.
		try {
			return KMTObjectEntity.getInstance().create(kmtObject);
		} catch (TklmDataStoreException e) { 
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

	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid, KMTObject kmtTemplate, int offset, int count, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid, kmtTemplate, offset, count, needCount, cntHolder);
	}
	public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String client_uuid, String namePattern, String uuidPattern) throws TklmDataStoreException {
		return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsContainingSpecificPatternsToAClient(client_uuid, namePattern, uuidPattern);
	}
	public KLMClient getClientToAnObject(String objectUUID) throws TklmDataStoreException {
		return KMTObjectToClientRelationEntity.getInstance().getClientToAnObject(objectUUID);
	}
	public Integer getObjectCountsToAClient(String clientUUID, KMTObjectTypeEnum objectType) throws TklmDataStoreException, KLMException {
		return KMTObjectToClientRelationEntity.getInstance().getObjectsCountToAClient(clientUUID, objectType);
	}
	public Collection<KMTObjectToClient> searchClient(KMTObjectToClient objToClientParam) throws TklmDataStoreException{
		return KMTObjectToClientRelationEntity.getInstance().searchClient(objToClientParam);
	}
	
	public Collection<KMTObject> getObjects() throws TklmDataStoreException {
		return KMTObjectEntity.getInstance().getAllObjects();
	}
	public void deleteObject(String objUuid) throws TklmDataStoreException  {
		try {
			KMTObjectEntity.getInstance().delete(objUuid);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}
	public void deleteClientCert(String clientUUID) throws TklmDataStoreException  {
		try {
			ClientKeyCertRelation.getInstance().delete(clientUUID);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}
	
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
	public KMTKeyGroup searchKeyGroup(String keyGroupId) throws TklmDataStoreException {
		try {
			// Lookups also mark rollback on failure, so a failed read dooms the whole enclosing
			// transaction.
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
	
	public SKLMInstance createSKLMInstance(SKLMInstance sklmInstance)
			throws TklmDataStoreException {
		try {
			SKLMInstanceEntity.getInstance().createSKLMInstance(sklmInstance);
			// The caller's own object is returned, not a value produced by the entity.
			return sklmInstance;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public KMTKeyGroup createKeyGroup(KMTKeyGroup keyGroup)
			throws TklmDataStoreException {
		try {
			return KeyGroupEntity.getInstance().createKeyGroup(keyGroup);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KMTKeyGroup updateKeyGroup(KMTKeyGroup keyGroup)
			throws TklmDataStoreException {
		// Not implemented; always returns null

		return null;
	}

	public void importDeviceBasedKeyGroup(String importRootDir,
			String importFileName, Key exportKey, KLMDeviceType deviceType)
					throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();
		DeviceTypeEntity deviceTypeEntity =
				DeviceTypeEntity.getInstance();
		KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;

		try
		{
			// The master key stays null when no device type is given or DGMK is not enabled for
			// it. Import then runs with a null master key.
			if (deviceType != null && deviceTypeEntity.isDGMKEnabled(deviceType.getInstanceId())){
				// The pending check runs before the DGMK is fetched, so a device type with a
				// pending DGMK is rejected before any import work starts.
				if (deviceTypeEntity.isDGMKPending(deviceType.getInstanceId())) {
					// This KLMException is not caught below, so it leaves the transaction without
					// a rollback mark from this method. The same holds for any KLMException raised
					// by the import itself.
					throw new KLMException("CTGKM3342E"); // a pending DGMK exists
				}else {
					klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(deviceType.getInstanceId());
				}
			}			

			dbexport.importDeviceBasedKeyGroup(importRootDir,
					importFileName, exportKey, deviceType, klmDeviceTypeMasterKey);

		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public ImportConflicts getImportConflicts(SummaryManifest summaryManifest)
			throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();

		try
		{
			return dbexport.getImportConflicts(summaryManifest);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest)
			throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();

		try
		{
			return dbexport.getChangeSetImportConflicts(summaryManifest);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException{
		try {
			aliasHandle =  AliasHandleEntity.getInstance().createAliasHandle(aliasHandle);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return aliasHandle;
	}

	public AliasHandle getAliasHandleByPrefix(String prefix) throws TklmDataStoreException{
		AliasHandle aliasHandle = null;
		try {
			aliasHandle =  AliasHandleEntity.getInstance().getAliasHandleByPrefix(prefix);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return aliasHandle;
	}

	public long updateAliasHandleCounterOffset(String prefix, long newCounterOffsetValue) throws TklmDataStoreException{
		// The -1 is never returned, because a failure rethrows. The result is always the entity's
		// return value.
		long updatedValue = -1;
		try {
			updatedValue =  AliasHandleEntity.getInstance().updateAliasHandleCounterOffset(prefix, newCounterOffsetValue);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return updatedValue;
	}

	/**
	 * Passes the caller's fixed value straight to the entity. updateAliasHandleCounterOffset hands
	 * its value to a separate entity method.
	 */
	public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException{
		long updatedValue = -1;
		try {
			updatedValue =  AliasHandleEntity.getInstance().setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return updatedValue;
	}

	/**
	 * Conflict-resolution changes are grouped here. Each one marks rollback on a data-store
	 * failure, so a batch of renames in one transaction succeeds or fails together.
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias)
			throws TklmDataStoreException, KLMException {
		try
		{
			ConflictResolutionEntity 
				.getInstance().changeCertificateAlias(oldAlias, newAlias);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void renewUUID(String type, String oldUUID) throws TklmDataStoreException,
			KLMException {
		try
		{
			ConflictResolutionEntity.getInstance().renewUUID(type, oldUUID);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
	}

	public void changeName(String type, String oldName, String newName)
			throws TklmDataStoreException, KLMException {
		try
		{
			ConflictResolutionEntity
				.getInstance().changeName(type, oldName, newName);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void renewKeyAlias(String oldAlias, String newAlias)
			throws TklmDataStoreException, KLMException {
		try
		{
			ConflictResolutionEntity
				.getInstance().renewKeyAlias(oldAlias, newAlias);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
	}

	public Collection<ConflictChange> getConflictChanges()
			throws TklmDataStoreException {
		try
		{
			return ConflictChangeEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public ConflictChange addConflictChange(ConflictChange change)
			throws TklmDataStoreException {

		try
		{
			return ConflictChangeEntity.getInstance().create(change);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}


	public boolean checkKeyAliasExists(String alias) throws TklmDataStoreException {
		try {		
			// A new KeyStoreRelation is made on each call, unlike the getInstance() singletons
			// used elsewhere.
			KeyStoreRelation keyStoreRelation = new KeyStoreRelation();
			return keyStoreRelation.checkAliasExists(alias);	
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}


	public boolean checkCertAliasExists(String alias)
			throws TklmDataStoreException {
		try {		
			// A new CertStoreRelation is made on each call, as in checkKeyAliasExists.
			CertStoreRelation certStoreRelation = new CertStoreRelation();
			return certStoreRelation.checkAliasExists(alias);	
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup exportKeyGroup)
			throws TklmDataStoreException {
		try {
			return ExportKeyGroupSummaryEntity.getInstance().create(exportKeyGroup);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String exportUUID)
			throws TklmDataStoreException {
		try {
			return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public void updateExportKeyGroupOperationEntry(String exportUUID, KMTExportKeyGroup exportKeyGroup)
			throws TklmDataStoreException {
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

	public KMTExportKeyGroup getSummary(String exportUUID) throws TklmDataStoreException {
		try {
		// Performs the same lookup as searchExportKeyGroupOperationEntry.
		return 	ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
		}catch(TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}


}
