package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private AuthorizationService  authService;
    private Config config;

	
    @Override
    public Collection<KLMCertificate> searchByFilter( KLMUserSession user, TklmSearchParameters searchParams) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "searchByFilter()");
        try {
            DataStoreLocal dataStore = APIUtil.getDataStore();
            Collection<KLMCertificate> result = dataStore.searchCertificatesByFilter(searchParams);
            return result;
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchByFilter", "Error searching for certificates: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "searchByFilter()");
        }
    }


	@Override
	public int countDevicesReferencingCert(KLMUserSession user, KLMCertificate certTemplate) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "countDevicesReferencingCert()");
		authService.checkPermission(user, KLMOperation.CountReference, null);
		try{
		    int result=0;
		    
			String certAlias = certTemplate.getAlias();
			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "certUUID: " + certAlias);
			int deviceTypeId = certTemplate.getDeviceType();
            debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "devTypeID: " + deviceTypeId);
		    
			DataStoreLocal dataStore = APIUtil.getDataStore();
			result = dataStore.countDevicesReferencingCertificate(certAlias, deviceTypeId);
			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "result from DAO: " + result);

			return result;
		}catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "countDevicesReferencingCert", "Error searching devices for certificates: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "countDevicesReferencingCert()");
        }
	}

	@Override
	public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName, String usage) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "createKeyStoreEntryMetaData");
	}

    // Returns the default key and certificate metadata templates for a valid private key usage.
    private KLMTemplate[] getPrivateKeyTemplates(String usage) throws KLMException {
        APIUtil.validatePrivateKeyUsage(usage);
        KLMTemplate[] templates = new KLMTemplate[2];
        TemplateService templateService = ServiceFactory.getTemplateService();
        templates[0] = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
        templates[1] = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        return templates;
    }
 
    @Override
    public String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertTemplate) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addPendingClientCert");

        // ensure only valid types are specified
        KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Config, dtypeObj);
        try {
            if( clientCertTemplate == null ) {
                throw new KLMException("CTGKM0522E");
            }
                        
            X509Certificate cert = null;
            KLMCertificate klmCert = null;
            KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
            KLMCertificateTemplate certTemplate = null;
            
            TemplateService templateService = ServiceFactory.getTemplateService();
            
            cert = clientCertTemplate.getCertificate();   
           
            // keystore name and client certificate push settings from the config file
            String keyStoreName = null;
            String certPushEnable = "False";
            int maxPendingClientCerts = 0;
            Config config =null;
            try {
                config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
                config.init();
                keyStoreName = (String)config.get("config.keystore.name");
                certPushEnable = (String)config.get("enableClientCertPush");
                String maxCertsConfig = (String)config.get("maxPendingClientCerts");
                if( maxCertsConfig != null ) {
                    maxPendingClientCerts = Integer.parseInt(maxCertsConfig);
                } else {
                    maxPendingClientCerts = 100;
                }
            } catch (Exception e) {
                throw new KLMConfigException("CTGKM0602E", new Object[]{"config.keystore.name"},e);
            }
            if( certPushEnable == null || ! certPushEnable.equalsIgnoreCase("true")) {
                throw new KLMException("CTGKM2300E",new Object[] {});
            }
            if( maxPendingClientCerts > 999 || maxPendingClientCerts <= 0 ) {
                throw new KLMException("CTGKM2311E",new Object[] {maxPendingClientCerts});
            }  
            // reject when the pending list is already full
            DataStoreLocal dataStore = APIUtil.getDataStore();
            klmNewCertTemplate.setClientPending(true);
            Collection<KLMClientCertificate> pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
            if( pendingList != null && !pendingList.isEmpty() ) {
                if( pendingList.size() >= maxPendingClientCerts ) {
                    throw new KLMException("CTGKM2301E",new Object[] {});
                }
            }
            
            KLMKeyStore klmStore = null;
            if(keyStoreName != null) {
                klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Keystore is null");
            }

            if ( cert == null ) {
                throw new KLMException("CTGKM2302E",new Object[] {});
            }            
            //client cert entry
            
            Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
            Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
            Date currentTime = new Date();

            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
        
            Crypto crypto = new Crypto();
            byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256"); 
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
            
            KLMDeviceType devType = null;
            if( clientCertTemplate.getDeviceType() < 0 ) {
                devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
            } else {
                devType = dataStore.lookupDeviceType(clientCertTemplate.getDeviceType());
            }
            if( devType == null ) {
                if( clientCertTemplate.getDeviceType() < 0 ) {
                    throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() });
                } else {
                    throw new KLMException("CTGKM0520E", new Object[] { clientCertTemplate.getDeviceType() });
                }
            }
            int devTypeInt = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt);
            // check for duplicate certificate already in the pending list
            Collection<KLMClientCertificate> result = null;
            try {
                result = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
                if( result == null || result.isEmpty() ) {// not pending yet
                    ;
                } else {
                    throw new KLMException("CTGKM2303E",new Object[] {});
                }
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", ex);
                throw ex;
            }

            // default certificate metadata template
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
            
            klmNewCertTemplate = APIUtil.fillInWithClientCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

            if( devType == null ) {
                throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() });
            }
            int devTypeInt1 = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt1);
            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            
            crypto = new Crypto();
            hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256"); 
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

            if(klmStore != null ) {
                klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
                klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Client Certificate to add pending: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Client Certificate to add pending: " + "\n" + "******");
            }
        
            klmNewCertTemplate.setActivationDate(startDate);
            klmNewCertTemplate.setDeactivationDate(expirationDate);
            klmNewCertTemplate.setCertificateMaterial(cert);
            klmNewCertTemplate.setPendingDate(currentTime);
            klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
            
            UsageMask um = TKLMUtil.computeUsageMask(cert);
            if(um != null) klmNewCertTemplate.setUsageMask(um);

            byte[] encodedCert = null;
            try {
                encodedCert = cert.getEncoded();
                klmNewCertTemplate.setCertificateLength(encodedCert.length);
            } catch (CertificateEncodingException e) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", e);
                throw new KLMException(e);
            }
 
            debug.trace("KLMLOCKS", CLASS_NAME, "addPendingClientCert", "acquire locks");
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
                    KLMLock.keyCertWriteLock });

            try {
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
                } else {
                    debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "klmcert (incomplete) =" + "******");
                }
                klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);                
                auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
            } catch( KLMException e1 ) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", e1);
                auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null,e1);
                throw e1;
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "create certificate entry in database: " + klmCert);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "create certificate entry in database: " + "******");
            }
            if( klmCert == null ) {
                return null;
            }
            
            debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "successfully imported certificate, uuid=" +
                    klmCert.getUUID());
            return klmCert.getUUID();
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Exception: " + e.getMessage(), e);
            auditFailure("createCertificateMetaData", null, null, e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "addPendingClientCert");
            KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
                    KLMLock.backupRestoreReadLock });
        }
    }

    private String chooseAnCertAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks) throws KLMException {
        String METHOD_NAME="chooseAnCertAlias";
        String alias=null;
        DuplicateNameException firstDne=null;
        boolean inUseAlready=true;
        if (kmipName != null) {
            Iterator<IndexedAttributeValue> iter=kmipName.getIterator();
            Name.NameValue nv=(Name.NameValue)iter.next().getAVI();
            alias=nv.getName();
            inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
            if (inUseAlready) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "alias from Name "+alias+" in use already");
                firstDne = createDNEAndAudit(alias, kks);
                alias = null;
            }
        }
        while (alias==null) {
            alias = AliasHelper.klmUserSessionToKeyAlias(context, null);
            inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
            if (inUseAlready) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "random alias "+alias+" in use already");
                DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
                if(firstDne==null) firstDne=thisDne;
                alias = null;
            } else {
                break;
            }
        }

        if (alias==null ) {
            throw new InvalidFieldException(firstDne.getMessageID(),firstDne.getTokens());
        }
        return alias;
    }
    
    private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
        DuplicateNameException dne=new DuplicateNameException();
        dne.setObjectName(collisionAlias);
        dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias, kks.getKeyStoreName(), dne);
        return dne;
    }
    
    /*
     * 1. Takes klmCert, gets its UUID.  If no UUID, makes one and sets it.
     * 2. Takes klmPubKey, gets its UUID.  If no UUID, makes one and sets it.
     * 3. If klmPrivKey is given, gets its UUID (making one if needed) and links
     *    public key <-> private key.
     * 4. Links public key -> cert and cert -> public key.
     */

    protected void linkObjects(KLMCertificate klmCert, KLMKey klmPrivKey, KLMKey klmPubKey) throws KLMException {
        String klmCertUuid = null;
        String klmPrivKeyUuid = null;
        String klmPubKeyUuid = null;

        UUIDFactory fact = UUIDFactory.getInstance();
        klmCertUuid = klmCert.getUUID();
        if (klmCertUuid == null){
            klmCertUuid = fact.createUUID("CERTIFICATE");
            klmCert.setUUID(klmCertUuid);
        }
        
        klmPubKeyUuid = klmPubKey.getUUID();
        if (klmPubKeyUuid == null){
            klmPubKeyUuid = fact.createUUID("KEY");
            klmPubKey.setUUID(klmPubKeyUuid);                    
        }
        
        if (klmPrivKey != null) {
            klmPrivKeyUuid = klmPrivKey.getUUID();
            if (klmPrivKeyUuid == null){
                klmPrivKeyUuid = fact.createUUID("KEY");
                klmPrivKey.setUUID(klmPrivKeyUuid);
            }
            klmPubKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), klmPrivKeyUuid)));
            klmPrivKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
        }
        klmPubKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertUuid)));
        klmCert.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
    }
}
