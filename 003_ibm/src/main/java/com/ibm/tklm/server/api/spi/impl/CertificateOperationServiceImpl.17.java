package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.UsageSet;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

/**
 * Certificate operations for the key server: replacing a device certificate while keeping its
 * WWNN, reading the SAN or WWNN from certificates, adding trusted client certificates and moving
 * object ownership between certificates.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    private AuthorizationService authService;
    private Config config;

    @Override
    public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user,
            String certFile, KLMCertificate cert,
            KLMKeyStore keyStore, String applicationName, String certUUID,
            String certAlias) throws KLMException {

        String METHOD_NAME="updateAliasOfCertificateByCertUUID";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
        KLMCertificate existingCert =  null;
        KLMDevice device = null;
        String wwnnFromCert = null;

        try {
             //Get Existing cert details
             existingCert = (KLMCertificate)this.searchCertificate(user, certUUID);
             debug.trace("console",CLASS_NAME, METHOD_NAME, "Existing Device Certificate : "
                         +existingCert.getUUID()+" and ALIAS : " +existingCert.getAlias());
             //using alias from existing cert lets get the device details
             DataStoreLocal dataStore = APIUtil.getDataStore();
             device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(),true);
             // The device bound to the old certificate's alias must already carry the WWNN found
             // in the new certificate file; this check runs before the import so a mismatched file
             // is rejected without storing anything.
             wwnnFromCert = this.getWWNNFromCertFile(keyStore, certFile);

        }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          // Lookup failures, including an unknown UUID or alias and unreadable files, are all
          // reported as CTGKM3260E with the cause attached.
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        //Compare wwnn of existing certificate with the new certificate in the file.

        if(!device.getWwn().equalsIgnoreCase(wwnnFromCert)) {
              throw new KLMException("CTGKM3264E",new Object[]{pr.getString("CTGKM3264E")},null);
        }

        KLMCertificate newCert = null;

        try {
            // import the new certicate
             newCert = (KLMCertificate)importCert(user, certFile, null, cert,keyStore,applicationName);
             debug.trace("console",CLASS_NAME, METHOD_NAME, "To Modify Device Certificate : "
                         +newCert.getUUID()+" and ALIAS : " +newCert.getAlias());
        }catch(KLMException ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        // Fetch the device again and compare its wwnn with the wwnn of the new certificate
        try {
            DataStoreLocal dataStore = APIUtil.getDataStore();
            // The device is read again after the import and compared with the SAN of the
            // certificate actually stored. The old certificate is destroyed only when this second
            // comparison, which ignores case, also matches.
            device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(),true);

        }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }


        if(!device.getWwn().equalsIgnoreCase(newCert.getSubjectAlternativeName())) {
             throw new KLMException("CTGKM3264E",new Object[]{pr.getString("CTGKM3264E")},null);
        }

        // we are here means new certificate and device wwn are matching
        // lets delete the older certificate and modify new certificate alias
        try {
            // delete existing cert
            existingCert.setDeviceType(0);
            this.destroyCertificate(user, existingCert, false);
            debug.trace("console",CLASS_NAME, METHOD_NAME,"Deleted Existing certificate "+existingCert.getUUID());

            // modify newcert alias
            KLMCertificate certToUpdate = new KLMCertificate();
            certToUpdate.setAlias(certAlias);
            this.updateAliasOfCertificateForCertUUID(user, newCert.getUUID(), certToUpdate);

       }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        // Always returns true on success; every failure is thrown as KLMException.
        return true;
    }

    @Override
    public String getWWNNforCertificate(KLMUserSession user, String certUUID)
            throws KLMException {

        String METHOD_NAME="getWWNNforCertificate";
        debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
        String wwnnStr = null;

        try {
            KLMClientCertificate clientCert = new KLMClientCertificate();
            KLMCertificate existingCert =  (KLMCertificate)this.searchCertificate(user, certUUID);
            X509Certificate cert = null;
            cert = existingCert.getCertificateMaterial();
            wwnnStr = APIUtil.readSANFromClientCert(cert);

        }catch(Exception ex) {
          // Every failure, including an unknown UUID, becomes CTGKM3252E and the original
          // exception is not attached.
          throw new KLMException("CTGKM3252E",new Object[]{pr.getString("CTGKM3252E")},null);
        }
        debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
        return wwnnStr;

    }

    public String getWWNNFromCertFile(KLMKeyStore keyStore, String certFile) throws KLMException {
        String METHOD_NAME="getWWNNforCertificate";
        debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
        String wwnnStr = null;

        try {
            KLMClientCertificate clientCert = new KLMClientCertificate();
            X509Certificate cert = null;
            cert = readCertFromFile(certFile, keyStore);
            wwnnStr = APIUtil.readSANFromClientCert(cert);

        }catch(Exception ex) {
          // Any failure reading the file or its SAN becomes CTGKM3252E with no cause attached.
          throw new KLMException("CTGKM3252E",new Object[]{pr.getString("CTGKM3252E")},null);
        }
        debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
        return wwnnStr;

    }

    /**
     * Read certificate from file
     * @param certFile
     * @return X509Certificate
     * @throws KLMException
     */
    public X509Certificate readCertFromFile(String certFile, KLMKeyStore certAddress) throws KLMException {

        X509Certificate cert = null;
        certFile = APIUtil.getFileAbsolutePath(certFile);
        InputStream is = null;
        boolean isBase64 = false;
        boolean isDer = false;
        InputStream base64is = null;
        try {

            KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            is = new FileInputStream(certFile);
            base64is = APIUtil.getBase64Data(is);
            is.close();
            // use the decoded data for base64 files, otherwise reopen the file as binary
            if(base64is != null) {
                isBase64 = true;
                is = base64is;
            } else {
                is = new FileInputStream(certFile);
            }

            CertificateFactory cf = null;
            Crypto crypto = new Crypto(keyStore);
            String providerName = crypto.getProviderName();
            // The X.509 factory uses the provider of the keystore's Crypto, so parsing follows
            // that keystore's provider. Any failure, including a missing file, is wrapped in
            // KLMException.
            cf = CertificateFactory.getInstance("X.509", providerName);
            cert = (X509Certificate)cf.generateCertificate(is);
        } catch(Exception ex) {
            throw new KLMException(ex);
        }
        return cert;
    }
    /**
     * Read SAN field from cert
     * @param certFile
     * @return SAN value from certificate
     * @throws KLMException
     */
    @Override
    public String readSANFromCert(String certFile, KLMKeyStore certAddress) throws KLMException {

        // Accepts the same base64 or binary file formats as readCertFromFile.
        X509Certificate cert = readCertFromFile(certFile, certAddress);
        return APIUtil.readSANFromClientCert(cert);
    }
    /**
     * Add a trusted client cert to the database
     * @param user
     * @param clientTemplate - KLMCertificate template to set alias and device type
     * @returns uuid - UUID of the new cert
     *
     */
    @Override
    public String addTrustedCert(KLMUserSession user,
            KLMCertificate clientTemplate) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addTrustedClientCert");

        KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        // The permission check runs before the null check on the template, so an unauthorised
        // caller is refused even when no template is given.
        authService.checkPermission(user, KLMOperation.Config, dtypeObj);

       try {
            if(clientTemplate == null) {
                throw new KLMException("CTGKM0522E");
            }
            X509Certificate cert = null;
            KLMCertificate klmCert = null;
            KLMCertificate klmNewCertTemplate = new KLMCertificate();
            KLMCertificateTemplate certTemplate = null;
            TemplateService templateService = ServiceFactory.getTemplateService();

            cert = clientTemplate.getCertificateMaterial();
            String keyStoreName = null;
            String certPushEnable = "False";
            int maxPendingClientCerts = 0;
            Config config = null;

            try {
                config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
                config.init();
                keyStoreName = (String)((Config)config).get("config.keystore.name");
                certPushEnable= (String)((Config)config).get("enableClientCertPush");
            }catch(Exception e ) {
                throw new KLMConfigException("CTGKM0602E", (new Object[] {
                        "config.keystore.name"
                    }), e);
            }

            // Adding trusted client certificates is allowed only when enableClientCertPush equals
            // "true", ignoring case; a missing value or any other value fails with CTGKM2300E.
            if(certPushEnable == null || !certPushEnable.equalsIgnoreCase("true")) {
                throw new KLMException("CTGKM2300E", new Object[]{});
            }

            DataStoreLocal dataStore = APIUtil.getDataStore();
            klmNewCertTemplate.setPending(false);
            KLMKeyStore klmStore = null;

            // The keystore name is optional. Without it the certificate is stored with no keystore
            // UUID or name.
            if(keyStoreName != null) {
                 klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
            }
            else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Keystore is null");
            }

            if(cert == null) {
                throw new KLMException("CTGKM2302E", new Object[]{});
            }

            // Validity dates are converted to UTC before they are stored as activation and
            // deactivation dates.
            Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
            Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
            Date currentTime = new Date();

            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            // The stored hash is SHA-256 over the certificate's signature bytes, not over the
            // whole encoded certificate. The same value is recomputed after the template is
            // replaced, so the duplicate check and the stored row agree.
            byte hashData[] = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.TRUSTED);

            KLMDeviceType devType = null;
            // A negative device type on the template selects the default SSLClient device type.
            // Otherwise the given device type id must exist, or CTGKM0520E names it.
            if(clientTemplate.getDeviceType() < 0) {

                devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
                } else {
                    devType =  dataStore.lookupDeviceType(clientTemplate.getDeviceType());
            }


            if (devType == null) {
                if(clientTemplate.getDeviceType() < 0) {
                    throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
                } else {
                    throw new KLMException("CTGKM0520E", new Object[] { clientTemplate.getDeviceType()});
                }
            }

            int devTypeInt = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt);

            //Check if client cert can be added now
            try {
                // Duplicate check: the template now carries subject, issuer, serial number,
                // signature hash, trusted state and device type, so an already stored matching
                // certificate rejects the add with CTGKM2303E before anything is written.
                Collection<KLMCertificate> result =  dataStore.searchCertificatesMeta(klmNewCertTemplate);
                if(result != null && !result.isEmpty()) {
                    throw new KLMException("CTGKM2303E",new Object[]{});
                }
            } catch(TklmDataStoreException ex) {
               debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", ex);
               throw ex;
            }

            certTemplate=(KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
            // fillInWithCertTemplate returns a new object, so every field set before the duplicate
            // check is lost and has to be set again below. Activation and deactivation are then
            // overwritten with the certificate's own validity dates.
            klmNewCertTemplate = APIUtil.fillInWithCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

            if (devType == null) {
                throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
            }

            int devTypeInt1 = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt1);
            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.TRUSTED);
            if(klmStore != null) {
                 klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
                 klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            }
            // Certificate contents go to the trace only when secret tags may be shown; otherwise a
            // masked placeholder is written.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Client Certificate to add trusted: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Client Certificate to add trusted: \n******");
            }

            klmNewCertTemplate.setActivationDate(startDate);
            klmNewCertTemplate.setDeactivationDate(expirationDate);
            klmNewCertTemplate.setCertificateMaterial(cert);
            klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
            klmNewCertTemplate.setAlias(clientTemplate.getAlias());
            byte encodedCert[] = null;
            try {
                // The DER-encoded length is stored as the certificate length; an encoding failure
                // aborts the add.
                encodedCert = cert.getEncoded();
                klmNewCertTemplate.setCertificateLength(encodedCert.length);
            } catch (CertificateEncodingException e) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", e);
                throw new KLMException(e);
            }

            //Store Cert Meta in the Database

            debug.trace("KLMLOCKS", CLASS_NAME,
                    "addTrustedClientCert", "acquire locks");
            // Both locks are taken in this order and released in reverse order in the finally
            // block. Metadata is only written while keyCertWriteLock is held.
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
                            KLMLock.keyCertWriteLock });
            try {
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
                } else {
                    debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "klmcert (incomplete) =******");
                }
                klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);

                auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", e);
                auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null, e);
                    throw e;
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "create certificate entry in database: " + klmCert);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "create certificate entry in database: ******");
            }
            // A null result from the store yields a null UUID rather than an exception.
            if (klmCert == null) {
                return null;
            }
            debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "successfully imported certificate, uuid="+ klmCert.getUUID());
            return klmCert.getUUID();

         } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Exception: "+ e.getMessage(), e);
            auditFailure("createCertificateMetaData", null, null, e);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, "addTrustedClientCert");
            KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock,
                            KLMLock.backupRestoreReadLock});
        }


    }

    @Override
    public void updateOwner(KLMUserSession userSession, String oldCertAlias, String newCertAlias)
              throws KLMException {

    	final String methodName = "updateOwner()";

        debug.serviceEntry("server", CLASS_NAME, methodName);

        // Requires Certificate_Update permission; no specific object is checked.
        authService.checkPermission(userSession, KLMOperation.Certificate_Update, null);

        X509Certificate oldCertMaterial = null;
        ThumbCredential oldThumb = null;

        X509Certificate certMaterial = null;
        ThumbCredential newThumb = null;

        DataStoreLocal ds = APIUtil.getDataStore();

        // Both aliases must resolve to stored certificates, or CTGKM2918E is thrown with the
        // missing alias. The check on the old alias comes first.
        KLMCertificate oldCert = ds.getCertificateMaterialByAlias(oldCertAlias);

        if (oldCert == null) {
        	  debug.trace("server", CLASS_NAME, methodName, "Certificate " + oldCertAlias + " not found");
        	  String messageId = "CTGKM2918E";
        	  Object[] args = new Object[]{oldCertAlias};
        	  debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageId, args));
  	        throw new KLMException(messageId, args);
        }
        else{
                 oldCertMaterial = oldCert.getCertificateMaterial();
                 if (oldCertMaterial == null){
                     debug.trace("server", CLASS_NAME, methodName, "Certificate " + oldCertAlias + " material not found");
                 }

                 oldThumb = new ThumbCredential(oldCertMaterial);
        }

        KLMCertificate newCert = ds.getCertificateMaterialByAlias(newCertAlias);

        if (newCert == null) {
      	  debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " not found");
      	  String messageId = "CTGKM2918E";
      	  Object[] args = new Object[]{newCertAlias};
      	  debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageId, args));
	        throw new KLMException(messageId, args);
        }
        else{
               certMaterial = newCert.getCertificateMaterial();
               if (certMaterial == null){
                   debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " material not found");
               }

               newThumb = new ThumbCredential(certMaterial);
        }
        if ((newThumb == null) || (oldThumb == null)){
        		debug.trace("server", CLASS_NAME, methodName, "Thumb Credential null");
        }
        else{
        		debug.trace("server", CLASS_NAME, methodName, "Thumb Credential obtained.");
        		// Passes the thumb credential strings to updateObjectsOwnerValue, old certificate
        		// first and new certificate second.
        		ds.updateObjectsOwnerValue(oldThumb.toString(), newThumb.toString());
        }
    }
     /**
      * Maps the key usage flags of an X.509 certificate, in the order
      * java.security.cert.X509Certificate.getKeyUsage returns them (0 digitalSignature, 1
      * nonRepudiation, 2 keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6
      * cRLSign, 7 encipherOnly, 8 decipherOnly), onto UsageSet crypto usage values. The array must
      * not be null and must hold at least nine entries. For example, only digitalSignature set
      * gives CRYPTO_USAGE_SIGN + CRYPTO_USAGE_VERIFY, and no flags set gives 0.
      */
     private int calculateCryptoUsageForCertificate(boolean[] keyusage) {

        int cryptoUsage = 0x00000000;
        if(keyusage[0]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_SIGN +
                          UsageSet.CRYPTO_USAGE_VERIFY;
        }
        if(keyusage[1]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CONTENT_COMMITMENT;
        }
        if(keyusage[2]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_WRAP + UsageSet.CRYPTO_USAGE_UNWRAP;
        }
        if(keyusage[3]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_ENCRYPT + UsageSet.CRYPTO_USAGE_DECRYPT;
        }
        if(keyusage[4]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_KEY_AGREEMENT;
        }
        if(keyusage[5]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CERTIFICATE_SIGN;
        }
        if(keyusage[6]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CRL_SIGN;
        }
        if(keyusage[7]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_ENCRYPT;
        }
        if(keyusage[8]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_DECRYPT;
        }

        return cryptoUsage;
    }
}
