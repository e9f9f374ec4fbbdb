package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class CertificateOperationServiceImpl extends
CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

    private static KMSDebug debug = APIUtil.getDebug();

    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    private AuthorizationService authService;
	
	private boolean shouldDisplaySecretTags = false;

    @Override
    public void destroyCertificate(KLMUserSession user, KLMCertificate cert, boolean isDeviceCheckRequired)
    throws KLMException{
        debug.entry("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) + " + cert);

        String certAlias = cert.getAlias();
        String keyStoreName = cert.getKeyStoreName();
        KLMException ex;
        if (certAlias != null && keyStoreName != null) {
            // The alias is lowercased before lookup and deletion. The alias match above uses
            // equals, so it only succeeds against stored aliases in lower case.
            certAlias = certAlias.toLowerCase();
            KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByAlias(
                    certAlias, keyStoreName);
            APIUtil.getDataStore().getKeyStoreMeta(
                    keyStoreName);
            if (klmCert == null) {
                debug.trace("klmapi", CLASS_NAME, "destroyCertificate",
                        "Cannot find the certificate to be destroyed in database");
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_Delete);
                ex = new KLMException("CTGKM0567E",
                        new Object[] { certAlias });
                auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr.getString("CTGKM0567E"));
                throw ex;
            } else {
                // check permission
                List<Integer> devTypeInt = klmCert.getDeviceTypes();
                KLMDeviceType dType = new KLMDeviceType();
                // with a single device type no alias match is needed
                if (devTypeInt.size() != 1) {
                    boolean permissionChecked = false;
                    for (int i = 0; i < devTypeInt.size(); i++) {
                        if (klmCert.getAliases().get(i).equals(certAlias)) {
                            dType.setInstanceId(devTypeInt.get(i).intValue());
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                    dType);
                            // Authorization check
                            authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
                            permissionChecked = true;
                            break;
                        }
                    }
                    // No alias matched, so permission is required for every device type of the
                    // certificate. With no device types at all, the check is made with a null
                    // resource.
                    if (!permissionChecked) {
                        // no alias matched: require permission for every device type of the certificate
                        if (devTypeInt.isEmpty()) {
                            authService.checkPermission(user, KLMOperation.Certificate_Delete, null);
                        } else {
                            for (int i = 0; i < devTypeInt.size(); i++) {
                                KLMDeviceType eachType = new KLMDeviceType();
                                eachType.setInstanceId(devTypeInt.get(i).intValue());
                                // Authorization check
                                authService.checkPermission(user, KLMOperation.Certificate_Delete,
                                        new KLMDeviceTypeObject(eachType));
                            }
                        }
                    }
                } else {
                    dType.setInstanceId(devTypeInt.get(0).intValue());
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                            dType);
                    // Authorization check
                    authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
                }
            }
            debug.trace("KLMLOCKS", CLASS_NAME, "destroyCertificate", "acquire locks");
            // The locks are taken in this order and released in reverse in the finally block.
            // tryLocks sits outside the try, so a failed acquisition never reaches the unlock.
            // Keep both lists in step if a lock is added.
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configReadLock, 
            		KLMLock.deviceReadLock, KLMLock.keyCertWriteLock });
            try {
            	Properties devGrpProps = APIUtil.getDataStore().getDeviceTypeAttributes(klmCert.getDeviceType());
            	ConfigServiceImpl cfgSvc = new ConfigServiceImpl();
            	String sysDefCertAlias = devGrpProps.getProperty("drive.default.alias1");
            	String sysPartnerCertAlias = devGrpProps.getProperty("drive.default.alias2");
            	String sslCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.ssl.certalias");
            	String spikeCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.IKEV2SERVER.certalias");
            	// equalsIgnoreCase returns false for a null argument, so a device group or config
            	// entry with no alias set never blocks the deletion.
            	if (certAlias.equalsIgnoreCase(sysDefCertAlias) || certAlias.equalsIgnoreCase(sysPartnerCertAlias)) { 
            		throw new KLMException("CTGKM0760E", new Object[] { certAlias}); //Not allowed to delete device group default or partner certificate
            	} else if (certAlias.equalsIgnoreCase(sslCertAlias) || certAlias.equalsIgnoreCase(spikeCertAlias)) {
                	throw new KLMException("CTGKM0758E", new Object[] { certAlias}); //Not allowed to delete the SSL or IKEv2 server certificate
            	}
            	
            	//Disallow certificate deletion if the UUID has rolled out of the default or partner certificate for a TS3592 family drive
                KLMDeviceType klmDevType = APIUtil.getDataStore().lookupDeviceType(klmCert.getDeviceType());
                // Only for the TS3592 base family: a certificate whose UUID has rolled out of the
                // default or partner certificate cannot be deleted.
                if (klmDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
                	ConfigServiceImpl configSvc = new ConfigServiceImpl();
                	String uuid = klmCert.getUUID();
                	String devName = klmDevType.getName();
                	if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName)
                			|| configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
                		throw new KLMException("CTGKM1706E", new Object[] { klmCert.getAlias() } );	
                	}
                }
            	
                // Deletion order is certificate metadata, then key metadata and key material, then
                // the key group entry, then the certificate material. Each step audits its own
                // failure and rethrows. Nothing in this method reverses steps that already
                // completed.
                try {// delete the certificate metadata
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", 
                            "try to delete cert metadata, cert alias = " + certAlias + ", key store name = " + keyStoreName);
                    APIUtil.getDataStore().deleteCertificateMeta(certAlias,
                            keyStoreName, isDeviceCheckRequired);
                } catch (CertificateAttachedToDeviceException cctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", cctd);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, cctd.getLocalizedMessage());
                    throw cctd;
                } catch (KeyAttachedToDeviceException ctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", ctd);
                    APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", certAlias, keyStoreName, ctd.getLocalizedMessage());
                    throw ctd;
                } catch (TklmDataStoreException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {// delete any key in this entry if it has not been removed
                    // by calling removeKey() before
                    KLMKey[] keys = APIUtil.getDataStore().lookupKeyByAlias(certAlias, keyStoreName);
                    if ( keys != null && keys.length > 0) {
                        debug.trace("klmapi", CLASS_NAME, "destroyCertificate", 
                                "try to delete key metadata, key alias = " + certAlias + ", key store name = " + keyStoreName);
                        APIUtil.getDataStore().deleteKeyMeta(certAlias, keyStoreName, isDeviceCheckRequired);
                        DataStoreLocal dataStore = APIUtil.getDataStore();
                        for ( int i = 0; i < keys.length; i++ ) {
                            // delete the key material
                            dataStore.removeKeyMaterial(keys[i].getUUID());
                        }
                    }
                } catch (KeyAttachedToDeviceException ctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", ctd);
                    APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", certAlias, keyStoreName, ctd.getLocalizedMessage());
                    throw ctd;
                } catch (TklmDataStoreException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {
                    deleteKeyGroupEntry(klmCert);
                } catch (KLMException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate)", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {// delete the certificate material from keystore
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", "delete the certificate material from keystore");
                    APIUtil.getDataStore().removeCertificateMaterial(
                            klmCert.getUUID());
                } catch (TklmDataStoreException e) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", e);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, e.getLocalizedMessage());
                    throw e;
                } catch (KLMException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    ex = new KLMException("CTGKM0581E", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex.getLocalizedMessage());
                    throw ex;
                }
            } finally {
                debug.trace("KLMLOCKS", CLASS_NAME, "destroyCertificate", "release locks");
                KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.configReadLock,
                		KLMLock.backupRestoreReadLock });
            }
            // Success is audited only after every step has completed and the locks have been
            // released.
            auditSuccess("removeKeyStoreEntry", certAlias, keyStoreName);
			// The flag chooses between tracing the certificate and tracing a mask on exit. It is
			// false unless set elsewhere in this class.
			if (shouldDisplaySecretTags){
				debug.exit("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) " + cert);
			}else{
				debug.exit("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) ******");
			}
        } else {
            // A null alias or key store name fails with CTGKM0580E before any lookup, lock or
            // authorization check.
            ex = new KLMException("CTGKM0580E");
            auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr.getString("CTGKM0580E"));
            throw ex;
        }
    }

    /**
     * No authorization is applied. A null or blank UUID fails with CTGKM0525E, and no match
     * returns null.
     */
    public KLMCertificate searchCertificate(String UUID) throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "searchCertificate", new Object[] { UUID });
        try {
            if (UUID == null || UUID.trim().length() == 0) {
                throw new KLMException("CTGKM0525E");
            }
            KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(
                    UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
            if (cert != null) {

                return cert;
            } else {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for uuid=" + UUID);
                return cert;
            }
        } catch (TklmDataStoreException tdse) {
            debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
            throw tdse;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    @Override
    public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "searchCertificate", new Object[] { UUID });
        try {
            KLMCertificate cert;
            try {
                if (UUID == null || UUID.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getKMIPDataStore().getCertificate(UUID,
                        KmipEntityInterface.LOOKUP_TYPE.UUID.name());
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for uuid=" + UUID);
                    // Authorization check
                    authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    return cert;
                }
                
                // Authorization check
                // This service checks the permission based on the aliases
                // and device types return back
                ArrayList<KLMCertificate> list = new ArrayList<KLMCertificate>();
                // The list holds exactly one certificate, so the loop runs once.
                list.add(cert);
                for(Iterator it=list.iterator();it.hasNext();){
                    cert = (KLMCertificate)it.next();
                    List<Integer> devTypeInt = cert.getDeviceTypes();
                    // A certificate with no device types is checked against DestroyedObj_List with
                    // no resource, not against Certificate_List. The break ends the one-pass loop.
                    if (devTypeInt == null || devTypeInt.isEmpty()) {
                        authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
                        break;
                    } else if (devTypeInt.size() ==1) {
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt.get(0).intValue());
                        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                dType);
                        authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                    } else {
                        List<String> aliases = cert.getAliases();
                        List<String> keyStores = cert.getKeyStoreNames();
                        List<String> keyStoreUuids = cert.getKeyStoreUuids();
                        List<Integer> newDevTypes = new ArrayList<Integer>();
                        List<String> newAliases = new ArrayList<String>();
                        List<String> newKeyStores = new ArrayList<String>();
                        List<String> newKeyStoreUuids = new ArrayList<String>();
                        KLMAuthorizationException authEx = null;
                        // Aliases, key store names and key store UUIDs are parallel to the device
                        // type list by index. Only the entries whose device type passes the list
                        // check are kept, and the certificate is changed in place. For example,
                        // with device types [a, b, c] where only a and c pass, entries 0 and 2 are
                        // kept and b's alias and key store are dropped from the result.
                        for (int i = 0; i < devTypeInt.size(); i++) {
                            try {
                                Integer id = devTypeInt.get(i);
                                KLMDeviceType dType = new KLMDeviceType();
                                dType.setInstanceId(id);
                                KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                        dType);
                                authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                                
                                newDevTypes.add(id);
                                newAliases.add(aliases.get(i));
                                newKeyStores.add(keyStores.get(i));
                                newKeyStoreUuids.add(keyStoreUuids.get(i));
                            } catch (KLMAuthorizationException ex) {
                                debug.trace("klmapi", CLASS_NAME, "searchCertificate(KLMUserSession, String)", ex);
                                authEx = ex;
                            }
                        }
                        // An empty result means every device type failed its check, so authEx
                        // holds the last failure and is never null here. If at least one type
                        // passed, the failures are only traced.
                        if (newDevTypes.isEmpty()) {
                            throw authEx;
                        }
                        cert.setAliases(newAliases);
                        cert.setDeviceTypes(newDevTypes);
                        cert.setKeyStoreNames(newKeyStores);
                        cert.setKeyStoreUuids(newKeyStoreUuids);
                    }
                }
                
            } catch (KLMAuthorizationException ex) {
                throw ex;
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    public KLMCertificate searchCertificate(String certAlias,
            KLMKeyStore keystore) throws KLMException {

        // The key store is resolved before anything else. An unknown store fails with CTGKM0558E,
        // naming the store as the caller gave it. No authorization is applied, and no match
        // returns null.
        KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
        if (klmStore == null) {
            throw new KLMException("CTGKM0558E", new Object[] { keystore
                    .getKeyStoreName() });
        }
        String keyStoreName = klmStore.getKeyStoreName();
        debug.entry("klmapi", CLASS_NAME, "searchCertificate",
                new Object[] { certAlias, keyStoreName });
        try {
            KLMCertificate cert;
            try {
                if (certAlias == null || certAlias.trim().length() == 0
                        || keyStoreName == null
                        || keyStoreName.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getDataStore().lookupCertificateByAlias(
                        certAlias, keyStoreName);
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for alias=" 
                            + certAlias + ", keyStoreName=" + keyStoreName);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    @Override
    public KLMCertificate searchCertificate(KLMUserSession user,
            String certAlias, KLMKeyStore keystore) throws KLMException {

        // An unknown key store fails with CTGKM0558E before the entry trace and before any
        // authorization.
        KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
        if (klmStore == null) {
            throw new KLMException("CTGKM0558E", new Object[] { keystore.getKeyStoreName() });
        }
        String keyStoreName = klmStore.getKeyStoreName();
        debug.entry("klmapi", CLASS_NAME, "searchCertificate",
                new Object[] { certAlias, keyStoreName });
        KLMCertificate cert;
        try {
            try {
                if (certAlias == null || certAlias.trim().length() == 0
                        || keyStoreName == null
                        || keyStoreName.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getDataStore().lookupCertificateByAlias(
                        certAlias, keyStoreName);
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for alias=" + 
                            certAlias + ", keyStoreName=" + keyStoreName);
                    // Authorization check
                    authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                }
                if (cert != null) {
                    // Permission is checked against the certificate's single device type only.
                    // Unlike the UUID search, the alias lists are not filtered.
                    int devTypeInt = cert.getDeviceType();
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(devTypeInt);
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                            dType);
                    authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }
    
    public Collection<KLMCertificate> searchCertificates(KLMCertificate template)
    throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try {
            Collection<KLMCertificate> result;
            try {
                // map the device type ids to the instance ids of the device types
                List<Integer> deviceInputTypeList = template.getDeviceTypes(); 
                if ( deviceInputTypeList != null ) {
                    deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                    template.setDeviceTypes(deviceInputTypeList);
                }

                result = APIUtil.getDataStore()
                .searchCertificatesMeta(template);

                // A null search result becomes an empty list, so callers never get null from this
                // method.
                if (result == null) {
                    result = new ArrayList<KLMCertificate>(0);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", tdse);
                throw tdse;
            }
            return result;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }

    }
	
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user,
            KLMCertificate template) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try {
            Collection<KLMCertificate> result;
            try {

                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                // Every non-null device type the caller asks for must pass the list check, or the
                // whole search fails. Null ids are skipped.
                if ( deviceInputTypeList != null && !deviceInputTypeList.isEmpty() ) {
                    for (Iterator it = deviceInputTypeList.iterator();it.hasNext();) {
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                                "get device type id=" + deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId.intValue());
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                    dType);
                            // Authorization check
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }          	
                    }
                } else {
                    // Authorization check
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    // With no device types requested, the types the user may list become the
                    // filter. If there are none, null is returned rather than an empty collection.
                    if (res != null && !res.isEmpty()) {
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                        for (Iterator it = res.iterator(); it.hasNext();) {
                            // Accessible resources for Certificate_List are cast to
                            // KLMDeviceTypeObject, so any other resource type here fails with
                            // ClassCastException.
                            KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                            KLMDeviceType dType = dTypeObj.getDeviceType();
                            debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                                    dType.toString());
                            if (deviceInputTypeList == null)
                                deviceInputTypeList = new ArrayList<Integer>();
                            // An empty, non-null template list is appended to directly, which also
                            // changes the template's own list.
                            deviceInputTypeList.add(dType.getInstanceId());
                        }
                    } else
                        return null;
                }
                // map the device type ids to the instance ids of the device types
                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                // The template is changed in place with the mapped device types before the search.
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                        "call searchCertificatesMeta with " 
                        + template + ", device types in template is " + template.getDeviceTypes());
                result = APIUtil.getDataStore().searchCertificatesMeta(
                        template, null);

                // A null search result becomes an empty list. Only the no-accessible-resources
                // case above returns null.
                if (result == null) {
                    result = new ArrayList<KLMCertificate>(0);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", tdse);
                throw tdse;
            }
            return result;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }

    }    

}
