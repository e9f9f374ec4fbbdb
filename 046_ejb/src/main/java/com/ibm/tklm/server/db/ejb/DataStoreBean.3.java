package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that forwards each operation to the singleton returned by the matching entity's
 * getInstance(). It adds no logic of its own beyond rolling back the transaction on
 * TklmDataStoreException. It relies on mySessionCtx holding the container's context whenever a
 * call fails.
 */
public class DataStoreBean implements SessionBean {
	/**
	 * Taken from the runtime class, so a subclass would log under its own name. It is used only
	 * for the debug entry trace.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private KMSDebug debug = KMSDebug.getDebug();
	private SessionContext mySessionCtx;

    // -------------------------------------------
	// DeviceType related operations
	// -------------------------------------------
	public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws TklmDataStoreException {
		KLMDeviceType result = null;
		try {
			// Whatever the entity returns is handed back as is, including null.
			result = DeviceTypeEntity.getInstance().create(deviceType);
		} catch (TklmDataStoreException tdse) {
			// Marks the container transaction for rollback before rethrowing, so nothing the
			// entity call wrote is committed. The caller still gets the same exception object.
			// Every method in this bean repeats this catch-and-rethrow step.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public void deleteDeviceType(int deviceTypeId) throws TklmDataStoreException {
		try {
			// There is no existence check before the delete. A missing id is reported only if the
			// entity throws.
			DeviceTypeEntity.getInstance().delete(deviceTypeId);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMDeviceType lookupDeviceType(int deviceTypeId) throws TklmDataStoreException {
		KLMDeviceType result = null;
		try {
			result = DeviceTypeEntity.getInstance().lookup(deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			// Read-only calls roll back too. A failed lookup dooms the whole enclosing
			// transaction, including any writes the caller made earlier in it.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public KLMDeviceType lookupDeviceType(String deviceType) throws TklmDataStoreException {
		KLMDeviceType result = null;
		try {
			result = DeviceTypeEntity.getInstance().lookup(deviceType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * offset and count are not validated here; negative or zero values reach the entity as they
	 * are.
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset, int count) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			// offset, count, sortCol and filters are forwarded without checks here, so range and
			// empty-value handling is whatever the entity does.
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate)
			throws TklmDataStoreException {
		Collection<KLMCertificate> klmCert = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// Same as the two-argument overload with deviceTypeNames set to null. Any device type
			// restriction is left to how the entity treats null.
			klmCert = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	// Get the device count for a certificate label
	public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
		// The -1 is never returned. The entity call either assigns the result or throws, and the
		// throw skips the return.
		int result = -1;
		try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingCertificate(certAlias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// Get the device count for a key Label
	public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
		// As above, -1 is only a placeholder and the returned count always comes from the entity.
		int result = -1;
		try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingKey(keyAlias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
		// Same placeholder rule: the returned value is always the entity's count.
		int deviceCount = -1;
		try {
            deviceCount = DeviceTypeEntity.getInstance().countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return deviceCount;
	}
	// -------------------------------------------
	// Certificate related operations
	// -------------------------------------------
	/**
	 * Search for certificates matching the given search parameters.
	 */
	public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			result = CertificateMetaDataEntity.getInstance().searchByFilter(searchParams);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState,
                                                            String[] deviceTypeNames) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certificateMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// certState and deviceTypeNames go through untouched; a null array is passed on as
			// null.
			result = certificateMetaDataEntity.searchCertsInKeyStore(keyStoreName, certAlias, certState, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for certificates.
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
                                                             String[] deviceTypeNames) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for client certificates.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate, String[] deviceTypeNames)
			throws TklmDataStoreException {
		Collection<KLMClientCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for client certificates.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate, String[] deviceTypeNames,int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		final String METHOD_NAME = "searchClientCertificatesMeta";
		// Logs the paging, sorting and filter arguments. The template and cntHolder are left out
		// of the trace.
		debug.entry("klmapi",CLASS_NAME, METHOD_NAME, new Object[] {deviceTypeNames,offset,count,sortCol,filters});
		Collection<KLMClientCertificate> result = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// needCount and cntHolder are passed through unchanged; this layer never reads the
			// count.
			result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames,offset,count,sortCol,filters,needCount,cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
                                                                           String[] deviceTypeNames) throws TklmDataStoreException {

		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	/**
	 * Search for certificates.
	 */
	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate, String[] deviceTypeNames, int offSet, int numRecords)
			throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames, offSet, numRecords);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate, String[] deviceTypeNames, int offSet, int numRecords, String sortCol, Map<String,String> filters,
                                                                           boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames, offSet, numRecords, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for certificates that are going to expire soon.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts,
                                                             String[] deviceTypeNames) throws TklmDataStoreException {
		List<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			// The date window, owner and notify are forwarded as given. Whether startDate must
			// precede endDate is not checked here.
			result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts,
                                                              String[] deviceTypeNames, int offset, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		List<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			// numOfCerts is passed in the same position as in the unpaged overload. This overload
			// has no separate count argument alongside offset.
			result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames, offset, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState, String[] keyType,
                                             int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// The final false is the only difference from searchKeysInKeyStoreUsingAliasPattern,
			// which passes true to the same entity method. keyAlias goes through with that flag
			// off.
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState, keyType, numOfKeys,
                    deviceTypeNames, false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
			int[] keyState, String[] keyType, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// Passing true is what separates this from searchKeysInKeyStore; the other arguments
			// line up the same way.
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType,
					numOfKeys, deviceTypeNames, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}


	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType, offSet,
	                	numOfKeys, deviceTypeNames, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
			int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames, String sortCol,
               boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// Unlike the other sorted and counted searches, this overload takes no filters map.
			// Only sortCol, needCount and cntHolder are passed on.
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType, offSet,
                	numOfKeys, deviceTypeNames, true, sortCol, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
    }

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	// -------------------------------------------
	// Group related operations
	// -------------------------------------------

	// Search key groups by percentage for the given device types
	public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
		List<KLMKeyGroup> result = null;
		try {
			GroupEntity ge = GroupEntity.getInstance();
			// percentage and deviceTypeIds reach the entity unchecked; no range or empty-array
			// test happens here.
			result = ge.searchKeyGroups(percentage, deviceTypeIds);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// Search key groups by percentage for the given device types
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds, int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        List<KLMKeyGroup> result = null;
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // Paging, sorting, filter and count arguments are passed through as given.
            result = ge.searchKeyGroups(percentage,deviceTypeIds,offset,count,sortCol,filters,needCount,cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return result;
    }

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames)
			throws TklmDataStoreException {
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			// populateMembers is forwarded as given; this bean never fills group members itself.
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
                                             int offset, int count) throws TklmDataStoreException {
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
											 int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// -------------------------------------------
	// Device related operations
	// -------------------------------------------

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames)
			throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
			int count) throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
			int count, String sortCol, Map filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// filters is a raw Map here, and it is forwarded to the entity unchanged like the
			// typed maps in the other overloads.
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}


}
