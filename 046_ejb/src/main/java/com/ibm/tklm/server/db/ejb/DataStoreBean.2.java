package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceAuditMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;
import com.ibm.tklm.server.db.dao.TemplateMetaDataEntity;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean operations on the data store. Each operation that reaches the
 * data store marks the session for rollback when a data store failure occurs.
 */
public class DataStoreBean implements SessionBean {
	/**
	 * Set by the container through setSessionContext before any business method runs. Every catch
	 * block below calls setRollbackOnly on it, so a null here would replace the data store failure
	 * with a NullPointerException.
	 */
	private SessionContext mySessionCtx;

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate)
			throws TklmDataStoreException {
		Collection<KLMDevice> result = null;
		try {
			// Delegates to the two-argument overload with null as the second argument. The
			// rollback marking here also covers failures that overload lets escape.
			result = searchDevicesMeta(searchTemplate, null);
		} catch (TklmDataStoreException tdse) {
			// Marking rollback before rethrowing keeps earlier writes in the same transaction from
			// committing. Rethrowing the same exception lets the caller still see the original
			// cause. Every catch block below follows this order.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}

	/**
	 * This and the other methods that throw UnsupportedOperationException never reach the data
	 * store. The exception is unchecked and is not caught, so this class never calls
	 * setRollbackOnly for it.
	 */
	public KLMCertificate[] searchCertChainMeta(KLMKey privateKey)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate[] searchCertChainMeta(String privateKeyAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate searchCertificateMeta(String certificateAlias,
			KLMKeyStore keyStore) throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate[] searchCertificates(String certificateAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");
	}

	public Collection<KLMCertificate> searchCertificatesMeta(
			KLMCertificate certificateTemplate) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertificatesMeta(certificateTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate clientCertTemplate)
			throws TklmDataStoreException {
		Collection<KLMClientCertificate> result = null;
		try {
			result = searchClientCertificatesMeta(clientCertTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Paged variant that passes null as the second argument and forwards offset, count, sort
	 * column, filters and the count request unchanged. cntHolder is handed through as given, so
	 * whatever the callee sets on it is visible to the caller.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate clientCertTemplate, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMClientCertificate> result = null;
		try {
			result = searchClientCertificatesMeta(clientCertTemplate, null,
					offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public KLMCertificate[] searchCertificatesMeta(String certificateAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName,
			String keyAlias, int keyState) throws TklmDataStoreException {
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName,
					keyAlias, keyState);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	/**
	 * The list form of the key store search takes arrays of states and types and a cap on the
	 * number of keys. It passes null and false for the callee's last two parameters.
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName,
			String keyAlias, int[] keyState, String[] keyType,
			int numOfKeys) throws TklmDataStoreException {
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName,
					keyAlias, keyState,keyType,numOfKeys,null,false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName,
			String certAlias, int certState)
			throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertsInKeyStore(keyStoreName,
					certAlias, certState, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate)
			throws TklmDataStoreException {
		Collection<KLMKey> result = null;
		try {
			result = searchKeysMeta(keyTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, int offset,
			int count) throws TklmDataStoreException {
		Collection<KLMKey> result = null;
		try {
			result = searchKeysMeta(keyTemplate, null, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate,
			String[] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate,
					deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	/**
	 * populateMembers is forwarded as is; the third argument to searchByTemplate is always null
	 * from this method.
	 */
	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate,
			boolean populateMembers) throws TklmDataStoreException {
		Collection<KLMGroup> klmGroup = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			klmGroup = groupEntity.searchByTemplate(groupTemplate,
					populateMembers, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmGroup;
	}

	public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix,
			int numOfKeys) throws TklmDataStoreException {
		List<KLMKey> members = null;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			members = kmde.searchKeysInGroup(groupId, aliasPrefix, numOfKeys);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix,
			int offset, int numOfKeys, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		List<KLMKey> members = null;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			members = kmde.searchKeysInGroup(groupId, aliasPrefix,
					offset, numOfKeys, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}



	/**
	 * Returns whatever the entity reports. The FALSE default is replaced on success, and on
	 * failure the method throws, so the default itself is never returned.
	 */
	public Boolean isOneKeyInNonCompromisedState(String groupId, int numOfKeys)
			throws TklmDataStoreException {
		Boolean isOneKeyInNonCompromisedState = Boolean.FALSE;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			isOneKeyInNonCompromisedState = kmde.isOneKeyInNonCompromisedState(
					groupId, numOfKeys);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return isOneKeyInNonCompromisedState;
	}

	/**
	 * Returns member identifiers as strings, not the member objects.
	 */
	public Collection<String> findGroupMembers(String groupId)
			throws TklmDataStoreException {
		Collection<String> members = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			members = groupEntity.findAllMembers(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	/**
	 * The count comes from getMemberCountInGroup with groupId only; aliasPrefix is not passed on.
	 */
	public int getKeyCountInGroup(String groupId, String aliasPrefix)
			throws TklmDataStoreException {
		int count = 0;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			count = groupEntity.getMemberCountInGroup(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	public KLMGroup lookupGroup(String groupId) throws TklmDataStoreException {
		KLMGroup group = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			group = groupEntity.lookup(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return group;
	}

	public void updateGroup(String uuid, KLMGroup groupChanges)
			throws TklmDataStoreException {
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.update(uuid, groupChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMTemplate[] searchTemplateMeta(String parameterName,
			String parameterType) throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	/**
	 * The result type is TklmTemplate, not KLMTemplate as in the unimplemented template methods.
	 */
	public TklmTemplate searchTemplateMetaByName(String tempName)
			throws TklmDataStoreException {
		TklmTemplate klmTemplate = null;
		try {
			TemplateMetaDataEntity templateMetaDataEntity = TemplateMetaDataEntity
					.getInstance();
			klmTemplate = templateMetaDataEntity.searchByName(tempName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmTemplate;
	}

	/**
	 * Keep the context in the field; it is the only handle the catch blocks have for marking the
	 * transaction for rollback.
	 */
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}
	
	/**
	 * Echo methods that touch no data store and so never mark rollback. The time comes from
	 * Date.toString in the server's default time zone, for example "testA: Mon Jan 05 10:00:00 UTC
	 * 2015, message: hi".
	 */
	public String testA(String msg) {
		return "testA: " + (new java.util.Date()).toString() + ", message: " + msg;
	}
	
	public String testB(String msg) {
		return "testB: " + (new java.util.Date()).toString() + ", message: " + msg;
	}

	/**
	 * Updates by uuid. The changes object is passed straight to the entity, which decides what to
	 * apply.
	 */
	public void updateCertificateMeta(String uuid,
			KLMCertificate certificateChanges) throws TklmDataStoreException {
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity
					.getInstance();
			cmde.update(uuid, certificateChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Unlike its neighbours, this declares no TklmDataStoreException; it only ever throws
	 * UnsupportedOperationException.
	 */
	public TklmStoreStatus[] updateCertificatesMeta(
			KLMCertificate certificateTemplate,
			KLMCertificate certificateModifiedAttrs) {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public void updateKeyMeta(String uuid, KLMKey keyChanges)
			throws TklmDataStoreException {
		try {
			KeyMetaDataEntity cmde = KeyMetaDataEntity.getInstance();
			cmde.update(uuid, keyChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void updateKeyStoreMeta(String uuid, KLMKeyStore keyStoreChanges)
			throws TklmDataStoreException {
		try {
			KeyStoreMetaDataEntity cmde = KeyStoreMetaDataEntity.getInstance();
			cmde.update(uuid, keyStoreChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateDeviceMeta(String uuid, KLMDevice deviceChanges)
			throws TklmDataStoreException {
		try {
			DeviceMetaDataEntity cmde = DeviceMetaDataEntity.getInstance();
			cmde.update(uuid, deviceChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateTemplateMeta(KLMTemplate kLMTemplate)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	/**
	 * The uuid is read from the same audit object after create. Any uuid the create step sets on
	 * that object is therefore what the caller gets back.
	 */
	public String createDeviceAuditMeta(KLMDeviceAudit deviceAudit)
			throws TklmDataStoreException {
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAuditMetaDataEntity.create(deviceAudit);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		// A null audit returns null here instead of failing on getUuid. This point is reached only
		// if create did not throw for it.
		if (deviceAudit != null) {
			return deviceAudit.getUuid();
		} else {
			return null;
		}
	}

	public KLMDeviceAudit lookupDeviceAuditMeta(String deviceAuditId)
			throws TklmDataStoreException {
		KLMDeviceAudit klmDeviceAudit = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			klmDeviceAudit = deviceAuditMetaDataEntity.lookup(deviceAuditId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmDeviceAudit;
	}

	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate) throws TklmDataStoreException {

		// The single-argument form caps the result at 2000 audit records.
		return searchDeviceAuditMeta(searchTemplate, Integer.valueOf(2000));
	}

	/**
	 * A null outputCount fails on intValue with a NullPointerException. That exception is not a
	 * TklmDataStoreException, so the catch below does not mark rollback for it.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate, Integer outputCount)
			throws TklmDataStoreException {
		Collection<KLMDeviceAudit> deviceAudits = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(
					searchTemplate, outputCount.intValue());
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return deviceAudits;
	}

	/**
	 * This offset and count variant uses primitive ints, so it has no null case, unlike the
	 * Integer overload above.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate, int offset, int count)
			throws TklmDataStoreException {
		Collection<KLMDeviceAudit> deviceAudits = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(
					searchTemplate, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return deviceAudits;
	}

	public void deleteDeviceAuditMeta(String uuid)
			throws TklmDataStoreException {
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAuditMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Only the device serial number selects the result; the entity method called is
	 * getLatestKeyForDevice.
	 */
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceSerialNumber) throws TklmDataStoreException {
		Collection<KLMDeviceAudit> result = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			result = deviceAuditMetaDataEntity
					.getLatestKeyForDevice(deviceSerialNumber);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Delegates with null as the fifth argument. Null keyState or keyType arrays are passed
	 * through unchanged.
	 */
	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern,
			int[] keyState, String[] keyType) throws TklmDataStoreException {
		// The -1 start value is never returned: either the call assigns a count or the exception
		// leaves the method. The same holds for the -1 and null starts in the device type methods
		// below.
		int count = -1;
		try {
			count = getKeyCountInKeyStore(keystoreName, keyAliasPattern, keyState,
					keyType, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	/**
	 * Passes the date window, owner, notify flag, result cap and device type name through in this
	 * order. A null Integer for notify reaches the entity as null.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate,
			Date endDate, String owner, Integer notify, int numOfCerts,
			String deviceTypeName) throws TklmDataStoreException {
		List<KLMCertificate> certList = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity
					.getInstance();
			certList = cmde.searchToBeExpiredCertificate(startDate, endDate,
					owner, notify, numOfCerts, deviceTypeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return certList;
	}

	/**
	 * Delegates with null as the second argument and adds no rollback handling of its own.
	 */
	public List<KLMKeyGroup> searchKeyGroups(int percentage)
			throws TklmDataStoreException {
		return searchKeyGroups(percentage, null);
	}

	/**
	 * The result is the entity's return value. The overload below differs only by passing an
	 * explicit version.
	 */
	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName,
			String attributeValue) throws TklmDataStoreException {
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().addDeviceTypeAttribute(
					deviceTypeId, attributeName, attributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int addDeviceTypeAttribute(int deviceTypeId, int version,
			String attributeName, String attributeValue)
			throws TklmDataStoreException {
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().addDeviceTypeAttribute(
					deviceTypeId, version, attributeName, attributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Update by device type id and attribute name; nothing is returned, so success is signalled
	 * only by the absence of an exception.
	 */
	public void updateDeviceTypeAttribute(int deviceTypeId,
			String attributeName, String newAttributeValue)
			throws TklmDataStoreException {
		try {
			DeviceTypeEntity.getInstance().updateDeviceTypeAttribute(
					deviceTypeId, attributeName, newAttributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName)
			throws TklmDataStoreException {
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(
					deviceTypeId, attributeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int removeDeviceTypeAttribute(int deviceTypeId, int version,
			String attributeName) throws TklmDataStoreException {
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(
					deviceTypeId, version, attributeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Attributes come back as a Properties object built by the entity, so keys and values are
	 * strings.
	 */
	public Properties getDeviceTypeAttributes(int deviceTypeId)
			throws TklmDataStoreException {
		Properties result = null;
		try {
			result = DeviceTypeEntity.getInstance().getDeviceTypeAttributes(
					deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

}
