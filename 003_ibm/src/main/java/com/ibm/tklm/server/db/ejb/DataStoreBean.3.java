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

// Session bean delegating each data store call to the matching entity and
// rolling back the session on data store failures.
public class DataStoreBean implements SessionBean {
    /**
     * Taken from the runtime class, so a subclass traces under its own name.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * This context is used only to mark the current transaction rollback-only when an entity call
     * throws TklmDataStoreException.
     */
    private SessionContext mySessionCtx;

    /**
     * Create the given device type
     *
     * @param deviceType The device type to create
     * @return The created device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws TklmDataStoreException {

        KLMDeviceType result = null;
        // Only TklmDataStoreException is caught, so any other exception leaves this method without
        // the rollback mark being set here.
        try {
            // On success the entity's returned object is handed back as is. On failure the
            // rollback below still runs before the exception leaves.
            result = DeviceTypeEntity.getInstance().create(deviceType);
            return result;
        } catch (TklmDataStoreException tdse) {
            // Marking the transaction before rethrowing means nothing the entity already wrote in
            // it can be committed. The caller still gets the original exception unchanged.
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Delete the given device type
     *
     * @param deviceTypeId The device type id to delete
     */
    public void deleteDeviceType(int deviceTypeId) throws TklmDataStoreException {
        try {
            // A failed delete marks the transaction rollback-only, so no partial removal is
            // committed with it.
            DeviceTypeEntity.getInstance().delete(deviceTypeId);
            return;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Look up device type by id
     *
     * @param deviceTypeId The device type id to look up
     * @return The looked up device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType lookupDeviceType(int deviceTypeId) throws TklmDataStoreException {
        KLMDeviceType result = null;
        try {
            result = DeviceTypeEntity.getInstance().lookup(deviceTypeId);
            return result;
        } catch (TklmDataStoreException tdse) {
            // A failed lookup also dooms the whole transaction, so work the caller did earlier in
            // the same transaction is undone too, not just this read.
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Look up device type by name
     *
     * @param deviceType The device type name to look up
     * @return The looked up device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType lookupDeviceType(String deviceType) throws TklmDataStoreException {
        KLMDeviceType result = null;
        try {
            // The name overload and the id overload differ only in the argument type. Passing a
            // String selects this one at compile time.
            result = DeviceTypeEntity.getInstance().lookup(deviceType);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search all device types matching the template.
     *
     * @param searchTemplate
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate)
            throws TklmDataStoreException {
        Collection<KLMDeviceType> result = null;
        try {
            // The template goes to the entity unchanged, with no paging.
            result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device types matching the template.
     *
     * @param searchTemplate
     * @param offset
     * @param count
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset,
                                                                int count) throws TklmDataStoreException {
        Collection<KLMDeviceType> result = null;
        try {
            // offset and count are both ints in the same order as the entity call. Reordering them
            // still compiles, so keep them aligned.
            result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate,
                    offset, count);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device types matching the template.
     *
     * @param searchTemplate
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset,
                                                                int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {

        Collection<KLMDeviceType> result = null;
        try {
            // cntHolder is handed to the entity along with needCount, and this method never reads
            // it. The collection is returned exactly as the entity produced it, without copying.
            result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate,
                    offset, count, sortCol, filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate)
            throws TklmDataStoreException {
        Collection<KLMCertificate> klmCert = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            klmCert = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(
                    certificateTemplate, null);
            return klmCert;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Count number of devices referencing the input alias
     *
     * @return Number of devices referencing the alias
     * @throws TklmDataStoreException in case of error condition
     */
    public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
        // The -1 is never returned: the method either returns the entity's count or throws.
        int result = -1;
        try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingCertificate(certAlias, deviceTypeId);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Count number of devices referencing the input alias
     *
     * @return Number of devices referencing the alias
     * @throws TklmDataStoreException in case of error condition
     */
    public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
        // The -1 is never returned, because the entity's count comes back or the exception
        // propagates.
        int result = -1;
        try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingKey(keyAlias, deviceTypeId);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Return the number of devices that are in the specified key group name for the specified device type
     *
     * @param keyGroupName The key group name to search device against
     * @param deviceTypeId The device type id
     * @throws TklmDataStoreException
     */

    public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
        // The -1 is never returned; the count is either the entity's value or the method throws.
        int deviceCount = -1;
        try {
            deviceCount = DeviceTypeEntity.getInstance().countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
            return deviceCount;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates by filter
     * 
     * @param searchParams search parameters
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams)
            throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            // searchParams is passed straight through; this bean neither reads nor validates it.
            result = CertificateMetaDataEntity.getInstance().searchByFilter(searchParams);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates in keystore by given meta data
     * 
     * @param keyStoreName
     * @param certAlias
     * @param certState
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState,
            String[] deviceTypeNames) throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity certificateMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // certState is a primitive int, so a value always reaches the entity, while the string
            // and array arguments may be null.
            result = certificateMetaDataEntity.searchCertsInKeyStore(keyStoreName, certAlias, certState,
                    deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // The template and device type names go to the entity unchanged.
            result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search client certificates by given meta data
     *
     * @param clientCertTemplate
     * @param deviceTypeNames
     * @return Collection of KLMClientCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        Collection<KLMClientCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Client certificates use their own entity search, though they share the certificate
            // metadata entity.
            result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search client certificates by given meta data
     * 
     * @param clientCertTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of KLMClientCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate,
            String[] deviceTypeNames, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        final String METHOD_NAME = "searchClientCertificatesMeta";
        // The entry trace records the paging, sort and filter arguments. The template and count
        // holder are not included.
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME, new Object[] { deviceTypeNames, offset, count, sortCol, filters });
        Collection<KLMClientCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // This variant also takes the device type names, unlike the paged device type search.
            // All eight arguments are forwarded positionally.
            result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames,
                    offset, count, sortCol, filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @param offSet
     * @param numRecords
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames, int offSet, int numRecords) throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // offSet precedes numRecords, mirroring this method's own parameter order.
            result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames, offSet, numRecords);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @param offSet
     * @param numRecords
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames, int offSet, int numRecords, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        Collection<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // The eight arguments are forwarded in declaration order. needCount and cntHolder are
            // never inspected here.
            result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames, offSet, numRecords, sortCol, filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates to be expired within the given date range
     * 
     * @param startDate
     * @param endDate
     * @param owner
     * @param notify
     * @param numOfCerts
     * @param deviceTypeNames
     * @return List of KLMCertificate
     * @throws TklmDataStoreException
     */
    public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner,
            Integer notify, int numOfCerts, String[] deviceTypeNames) throws TklmDataStoreException {
        List<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // notify is an Integer and may reach the entity as null, while numOfCerts is a
            // primitive and always carries a value.
            result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates to be expired within the given date range
     * 
     * @param startDate
     * @param endDate
     * @param owner
     * @param notify
     * @param numOfCerts
     * @param deviceTypeNames
     * @param offset
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return List of KLMCertificate
     * @throws TklmDataStoreException
     */
    public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate,
            String owner, Integer notify, int numOfCerts, String[] deviceTypeNames, int offset,
            String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        List<KLMCertificate> result = null;
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // There is no separate page count. numOfCerts keeps its slot from the unpaged
            // overload, and offset follows deviceTypeNames.
            result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames,
                    offset, sortCol, filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given meta data
     * 
     * @param keyStoreName
     * @param keyAlias
     * @param keyState
     * @param keyType
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState, String[] keyType,
            int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // This method and searchKeysInKeyStoreUsingAliasPattern call the same entity search.
            // Only this trailing flag differs, false here and true in every alias pattern variant.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState, keyType,
                    numOfKeys, deviceTypeNames, false);
            return klmKeys;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // The same entity search as searchKeysInKeyStore, with the alias pattern in the alias
            // slot and the flag set to true.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, numOfKeys, deviceTypeNames, true);
            return klmKeys;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param offSet
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames)
            throws TklmDataStoreException {
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // offSet comes right before numOfKeys, and the flag moves after deviceTypeNames. Both
            // counts are ints, so swapping them would still compile and silently change the
            // paging.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, offSet, numOfKeys, deviceTypeNames, true);
            return klmKeys;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param offSet
     * @param numOfKeys
     * @param deviceTypeNames
     * @param sortCol
     * @param needCount
     * @param cntHolder
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames, String sortCol, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Unlike the other sorted and paged searches, this one takes no filters map. sortCol,
            // needCount and cntHolder follow the true flag.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, offSet, numOfKeys, deviceTypeNames, true, sortCol, needCount, cntHolder);
            return klmKeys;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search meta data of keys by given key template
     * 
     * @return Collection of keys
     * @throws TklmDataStoreException
     */
    public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
        Collection<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // The template and device type names are forwarded unchanged to the key metadata
            // entity.
            klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames);
            return klmKeys;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search key groups by given range of usage
     * 
     * @param percentage
     * @param deviceTypeIds
     * @return List of key groups
     * @throws TklmDataStoreException
     */
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
        List<KLMKeyGroup> result = null;
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // percentage goes to the entity as given, and no range is enforced on it here.
            result = ge.searchKeyGroups(percentage, deviceTypeIds);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search key groups by given range of usage
     * 
     * @param percentage
     * @param deviceTypeIds
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return List of key groups
     * @throws TklmDataStoreException
     */
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds, int offset, int count,
            String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        List<KLMKeyGroup> result = null;
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // offset and count sit between deviceTypeIds and sortCol. Both are ints, so their
            // order must match the entity signature.
            result = ge.searchKeyGroups(percentage, deviceTypeIds, offset, count, sortCol,
                    filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames)
            throws TklmDataStoreException {
        Collection<KLMGroup> result = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // populateMembers is forwarded as is. Whether members are filled in is decided by the
            // entity, not by this bean.
            result = groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
            int offset, int count) throws TklmDataStoreException {
        Collection<KLMGroup> result = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // offset and count are passed in the same order they are declared.
            result = groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames, offset, count);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
            int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
            CountHolder cntHolder) throws TklmDataStoreException {
        Collection<KLMGroup> result = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Same argument order as the shorter overloads, with sort, filters and count handling
            // appended.
            result = groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
            return result;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames)
            throws TklmDataStoreException {
        Collection<KLMDevice> devices = null;
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // The device type names are forwarded unchanged, including a null array.
            devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames);
            return devices;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
            int count) throws TklmDataStoreException {
        Collection<KLMDevice> devices = null;
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // offset and count follow deviceTypeNames, as in the other device searches.
            devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames,
                    offset, count);
            return devices;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
            int count, String sortCol, Map filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        Collection<KLMDevice> devices = null;
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // filters is a raw Map here, unlike the Map<String, String> the other paged searches
            // take. Nothing in this method checks that its keys and values are strings, and the
            // suppression above covers the unchecked pass-through.
            devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames,
                    offset, count, sortCol, filters, needCount, cntHolder);
            return devices;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }



}
