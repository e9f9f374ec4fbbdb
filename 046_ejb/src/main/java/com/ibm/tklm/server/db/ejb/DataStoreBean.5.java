package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelation;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelationSearch;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.MachineDeviceSearch;
import com.ibm.tklm.server.db.dao.MachineMetaDataSearch;
import com.ibm.tklm.server.db.dao.SchedulerTaskDataUpdate;
import com.ibm.tklm.server.db.dao.SystemInfoSearch;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.scheduler.TaskStatus;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Failures from the entity singletons are rethrown after marking the container transaction
 * rollback-only, so writes made earlier in the same transaction are not committed. Methods without
 * that try block leave the transaction as is.
 */
public class DataStoreBean implements SessionBean {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private KMSDebug debug = KMSDebug.getDebug();

	private SessionContext mySessionCtx;

	public Boolean isIncrementalBackupRequired() throws TklmDataStoreException {
		// If all are null
		// i.e there was no trans from last backup then we return null.
		// If one of them is tru then we return true else we return false.
		if (Insert.isDBUpdatedAfterIncrementalBackup() == null && Update.isDBUpdatedAfterIncrementalBackup() == null
				&& Delete.isDBUpdatedAfterIncrementalBackup() == null) {
			return null;
		} else {
			// Once any source is non-null, a null from another source counts as false. For
			// example, Insert null, Update FALSE and Delete null give false, not null.
			return Boolean.TRUE.equals(Insert.isDBUpdatedAfterIncrementalBackup())
					|| Boolean.TRUE.equals(Update.isDBUpdatedAfterIncrementalBackup())
					|| Boolean.TRUE.equals(Delete.isDBUpdatedAfterIncrementalBackup());
		}
	}

	public Date getLastBackupDate() throws TklmDataStoreException {
		Db2Backup backup = Db2Backup.getInstance();
		try {
			return backup.getLastBackupDate();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public void updateLastBackupDate(Date lastBackupDate) throws TklmDataStoreException {
		Db2Backup backup = Db2Backup.getInstance();
		try {
			backup.updateLastBackupDate(lastBackupDate);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public void updateSchedulerTask(TaskStatus taskStatus) throws TklmDataStoreException {
		SchedulerTaskDataUpdate.getInstance().update(taskStatus.getTaskId());
	}

	public void updateSchedulerTaskUpdateTime(TaskStatus taskStatus) throws TklmDataStoreException {
		SchedulerTaskDataUpdate.getInstance().updateSchedulerTaskUpdateTime(taskStatus.getTaskId());
	}

	public void updateChangeSetFordelete(TaskStatus taskStatus) throws KLMException {
		SchedulerTaskDataUpdate.getInstance().updateChangeSetFordelete(taskStatus.getTaskId());
	}

	public String lookupDBVersion() throws TklmDataStoreException {

		String db2Version = SystemInfoSearch.getInstance().lookupDBVersion();
		return db2Version;
	}

	public KLMCertificate getCertificateMaterialByAlias(String alias) throws TklmDataStoreException {

		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.getCertificateMaterialByAlias(alias);

		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes keyType) throws TklmDataStoreException {
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getKeyMaterialByAlias(alias, keyType);

		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	/**
	 * Only a DESTROYED key, or failing that a LIMITED_ACTIVE key, has its material emptied. In any
	 * other state, or for an unknown uuid, nothing changes and no error is raised. If several keys
	 * match, only the first is updated.
	 */
	public void removeKeyMaterial(String uuid) throws TklmDataStoreException {
		KLMKey keyTemplate = new KLMKey();
		keyTemplate.setUUID(uuid);
		keyTemplate.setState(KeyState.DESTROYED);
		Collection<KLMKey> thisKeys = (Collection<KLMKey>) searchKeysMeta(keyTemplate);
		KLMKey thisKey = null;
		if (!thisKeys.isEmpty()) {
			thisKey = thisKeys.iterator().next();
		} else {
			// Not destroyed; look for a limited active key instead
			keyTemplate.setState(KeyState.LIMITED_ACTIVE);
			thisKeys = (Collection<KLMKey>) searchKeysMeta(keyTemplate);
			if (!thisKeys.isEmpty()) {
				thisKey = thisKeys.iterator().next();
			}
		}
		if (thisKey != null) {
			KLMKey keyChanges = new KLMKey();
			keyChanges.setVersion(thisKey.getVersion());
			// The change set carries only the version and the empty-data flag, so other metadata
			// is left as it was.
			keyChanges.setEmptyKeyData(true);
			updateKeyMeta(uuid, keyChanges);
		}
	}

	/**
	 * Only a certificate in DESTROYED state has its material emptied. In any other state, or for
	 * an unknown uuid, the call silently does nothing.
	 */
	public void removeCertificateMaterial(String uuid) throws TklmDataStoreException {
		// Check whether the key is destroyed

		KLMCertificate certTemplate = new KLMCertificate();
		certTemplate.setUUID(uuid);
		certTemplate.setState(KeyState.DESTROYED);
		Collection<KLMCertificate> thisCerts = (Collection<KLMCertificate>) searchCertificatesMeta(certTemplate);

		KLMCertificate thisCert = thisCerts.isEmpty() ? null : thisCerts.iterator().next();
		if (thisCert != null) {
			KLMCertificate certChanges = new KLMCertificate();
			certChanges.setVersion(thisCert.getVersion());
			certChanges.setEmptyKeyData(true);
			updateCertificateMeta(uuid, certChanges);
		}

	}

	/**
	 * machineID takes precedence over machineText, and the first matching machine is used. With
	 * both null the result is null rather than an empty collection.
	 */
	public Collection<KLMDevice> listDevices(String machineID, String machineText, int offset, int count)
			throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else if (machineText != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else {
			return null;
		}
		// If no machine matched, machUUID is still null here and is passed on as is.
		return mdevs.findAllDevices(machUUID, offset, count);
	}

	public KLMKey getKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getKeyMaterialBySKI(keyWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public String getAliasBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getAliasBySKI(keyWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public KLMCertificate geCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException {
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.getCertificateMaterialBySKI(certWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	/**
	 * A null or empty familyType returns every machine and ignores offset and count. An unknown
	 * family type returns null.
	 */
	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count)
			throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		if (familyType == null || "".equals(familyType)) {
			return mds.searchAll();
		}
		KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
		if (type != null) {
			KLMMachineIdentifier machID = new KLMMachineIdentifier();
			machID.setFamilyType(type.getInstanceId());
			return mds.searchByTemplate(machID, offset, count);
		} else {
			return null;
		}
	}

	/**
	 * As above, a null or empty familyType ignores paging, sorting, filters and the count holder.
	 * An unknown family type returns null.
	 */
	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		if (familyType == null || "".equals(familyType)) {
			return mds.searchAll();
		}
		KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
		if (type != null) {
			KLMMachineIdentifier machID = new KLMMachineIdentifier();
			machID.setFamilyType(type.getInstanceId());
			return mds.searchByTemplate(machID, offset, count, sortCol, filters, needCount, cntHolder);
		} else {
			return null;
		}
	}

	/**
	 * This is the same search with no device type restriction. The overload already marks
	 * rollback, so marking again here has no further effect.
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, int offset, int count)
			throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertificatesMeta(certificateTemplate, null, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
			String[] deviceTypeNames, int offset, int count) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset,
					count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, String[] deviceTypeNames,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count,
					sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public KLMClient getClient(String host, int port) throws TklmDataStoreException {
		return ClientEntity.getInstance().lookup(host, port);
	}

	public void updateClientName(String UUID, String clientName) throws TklmDataStoreException {
		ClientEntity.getInstance().updateClientName(UUID, clientName);
	}

	public Collection<KLMClient> getClientList() throws TklmDataStoreException {
		return ClientEntity.getInstance().getAll();
	}

	public Collection<KLMClient> getClientList(KLMClient clientTemplate, int offset, int count,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		return ClientEntity.getInstance().getAll(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	public Collection<KLMClient> searchClient(KLMClient client) throws TklmDataStoreException {
		return ClientEntity.getInstance().searchClient(client);
	}

	public KLMClient addClient(KLMClient client) throws TklmDataStoreException {
		try {
			return ClientEntity.getInstance().create(client);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public void deleteClient(String uuid) throws TklmDataStoreException {
		try {
			ClientEntity.getInstance().delete(uuid);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * This is idempotent per client. If a relation already exists for the same key/cert and a
	 * client UUID that matches ignoring case, that relation is returned without creating a row or
	 * touching owner values.
	 */
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws TklmDataStoreException {
		try {

			ClientEntity entity = ClientEntity.getInstance();
			Collection<KLMClientKeyCertRelation> allClientsCertRelations = ClientKeyCertRelationSearch.getInstance()
					.searchByKeyCert(clientKeyCertRelation.getKeyCertUUID());
			// Check whether this is already added. If added to existing
			// clientKeyCertRelation

			for (KLMClientKeyCertRelation clientRel : allClientsCertRelations) {
				if (clientRel.getClientUUID().equalsIgnoreCase(clientKeyCertRelation.getClientUUID())) {
					return clientRel;
				}
			}
			KLMClientKeyCertRelation createdRel = ClientKeyCertRelation.getInstance()
					.create(clientKeyCertRelation);
			String certUUID = createdRel.getKeyCertUUID();
			// The lookup by UUID yields metadata only. The second lookup by alias is what carries
			// the certificate material needed for the thumbprint.
			KLMCertificate cert = lookupCertificateByUUID(certUUID, null);
			// This is to get back material from KLMCertificate
			cert = getCertificateMaterialByAlias(cert.getAlias());
			ThumbCredential thumb = null;
			if (cert.getCertificateMaterial() != null) {
				thumb = new ThumbCredential(cert.getCertificateMaterial());
			}

			// Owner values are rewritten only when certificate material exists. Without it the
			// relation is still created and returned.
			if (thumb != null) {
				entity.updateClientObjectsOwnerValue(thumb.toString(), createdRel.getClientUUID());
			}

			return createdRel;

		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public int getClientCount(String keyCertUUID) throws TklmDataStoreException {
		return ClientKeyCertRelation.getInstance().getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByClient(String clientUUID)
			throws TklmDataStoreException {
		return ClientKeyCertRelation.getInstance().searchByClient(clientUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByKeyCert(String keyCertUUID)
			throws TklmDataStoreException {
		return ClientKeyCertRelation.getInstance().searchByKeyCert(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws TklmDataStoreException {
		return ClientKeyCertRelation.getInstance().searchClientKeyCertRelation(clientKeyCertRelation);
	}

	public boolean memberExists(String memberId, String groupId) throws TklmDataStoreException {
		return GroupEntity.getInstance().memberExists(memberId, groupId, 1);
	}

	public List<KLMKey> getKeyMaterial(String usageSet, Integer offsetInt, Integer countInt)
			throws TklmDataStoreException, TklmStoreSqlException {
		final String METHOD_NAME = "getKeyMaterial";
		PreparedStatement st = null;
		ResultSet rs = null;
		PreparedStatement st1 = null;
		ResultSet rs1 = null;
		String uuid = null;
		KLMKey key = null;
		String sql1 = "SELECT UUID FROM KMT_DEVICE_TYPE WHERE NAME = ?";
		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();

		try {

			try {
				st = prepareStatement(sql1);
				st.setString(1, usageSet);
				debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "selectCmd=" + sql1);
				rs = st.executeQuery();
			} catch (java.sql.SQLException sqlException) {

				// Here the statement is closed only on failure. On success it is closed through
				// its result set in the finally block.
				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
				try {
					if (st != null) {
						st.close();
					}
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sql1Exception);
				}
			}

			// If several device types share the name, the UUID of the last row read wins. If none
			// match, uuid stays null and is bound as null below.
			while (rs.next()) {
				uuid = rs.getString("UUID");
			}

			try {

				String sql2 = "SELECT t1.UUID, t1.ALGORITHM, t1.LENGTH, t1.KEY_DATA FROM KMT_KEY t1, KMT_KEYSTR_RN t2  WHERE t1.UUID = t2.UUID AND t2.DEVICE_TYPE_ID = ?";
				// offsetInt is a 1-based page number and countInt the page size. For example,
				// offset 3 and count 10 give startRowNum 20 and endRowNum 30, so the inner query
				// fetches 30 rows and the outer filter keeps rows 21 to 30. A null offsetInt or
				// countInt throws NullPointerException when unboxed.
				int startRowNum = (offsetInt - 1) * countInt;
				int endRowNum = (offsetInt) * countInt;

				// Only the two ints are concatenated into the SQL. The device type UUID is still
				// bound through the single parameter marker in sql2.
				String pagingSQL = "SELECT * FROM (SELECT ROWNUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql2
						+ "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
						+ String.valueOf(startRowNum);

				st1 = prepareStatement(pagingSQL);
				st1.setString(1, uuid);
				debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "selectCmd=" + sql2);
				rs1 = st1.executeQuery();
			} catch (java.sql.SQLException sqlException) {

				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
				try {
					if (st1 != null) {
						st1.close();
					}
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sql1Exception);
				}
			}

			while (rs1.next()) {
				key = processKeyRow(rs1);
				klmKeyList.add(key);
			}

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);

		} finally {
			try {

				if (rs != null) {
					// Closing the statement also closes its current result set, so the following
					// close on the result set does nothing further. This also releases statements
					// created by prepareStatement, which are never closed directly on success.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
				if (rs1 != null) {
					rs1.getStatement().close();
					rs1.close();
					rs1 = null;
				}

			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
			}

		}
		return klmKeyList;

	}

	/**
	 * The connection is borrowed from a throwaway Statement. Closing that holder does not close
	 * its Connection, so the returned PreparedStatement stays usable. The caller owns it and must
	 * close it.
	 */
	private static PreparedStatement prepareStatement(String sql)
			throws SQLException, TklmDataStoreException, TklmStoreSqlException {
		Statement holder = Utils.createStatement();
		try {
			return holder.getConnection().prepareStatement(sql);
		} finally {
			holder.close();
		}
	}

}
