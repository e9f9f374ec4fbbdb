package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.security.KeyPair;
import java.util.Date;

/**
 * Creates certificate signing requests for a device type and stores the resulting certificate,
 * public key and private key together under one alias.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

    private static KMSDebug debug = APIUtil.getDebug();
    private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");

    private AuthorizationService authService;

    /**
     * This API is used to generate CSR on behalf of the device which does not need the resultant private key returned.
     *
     * @param user The user session whose permission is checked.
     * @param appUsage The device type. This parameter can be only default device type.
     * @param alias The alias of the CSR
     * @param keyStoreName The keystore name used for auditing.
     * @param commonName The Common Name.
     * @param ou The Organizational Unit.
     * @param organization The Organization
     * @param locality The Locality
     * @param state The State / Province.
     * @param zipcode The zip code
     * @param country The Country
     * @param validity The validity days
     * @param keystore The keystore that holds the generated keys.
     * @param algorithm "RSA" or "ECDSA", required
     * @return the certificate request data
     * @throws KLMException if validation, permission checks or storing fails
     */
    @Override
    public byte[] generateCertRequest(KLMUserSession user, String appUsage,
            String alias, String keyStoreName, String commonName, String ou,
            String organization, String locality, String state,
            String zipcode, String country, int validity,
            KLMKeyStore keystore, String algorithm) throws KLMException {

        String methodName = "generateCertRequest";
        String auditAction = "addKeyStoreEntry";

        try {
            // verify the device type passed in is an approved value
            KLMDeviceType dType = APIUtil.validateCertUsage(appUsage);

            KLMDeviceTypeObject dtypeObj =
                    new KLMDeviceTypeObject(dType);
            authService.checkPermission(user,
                    KLMOperation.CertRequest_Create, dtypeObj);

            if (commonName == null || commonName.trim().length() == 0) {
                throw new KLMException("CTGKM0516E"); // commonName must be
                                                      // provided
            }

            if (commonName != null) {
                // The limit applies to the untrimmed length, so surrounding spaces count toward
                // the 256 characters.
                if (commonName.length() > 256) {
                    throw new KLMException("CTGKM0940E"); // Common name length
                                                          // check
                }
            }

            if (alias == null || alias.trim().length() == 0) {
                throw new KLMException("CTGKM0515E"); // alias must be provided
            }

            if (appUsage == null) {
                throw new KLMException("CTGKM0514E"); // appUsage must be
                                                      // provided
            }

            validateAliasSlashAndSingleQuote(alias);
            // Validate devicetype and get devtypeInt

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDeviceType result = dataStore.lookupDeviceType(appUsage);
            int devTypeInt;
            // Base family 3 overrides the looked-up instance id with 3.
            if (result.getBaseDeviceFamily() == 3) {
                // device family 3 always maps to device type 3
                devTypeInt = 3;
            } else {
                devTypeInt = result.getInstanceId();
            }

            // Validity is in days and must be at least 1. The rejected value is reported in the
            // message.
            if (validity < 1) {
                throw new KLMException("CTGKM0527E", new Object[] { Integer
                        .valueOf(validity) });
            }

            // Trimming happens after the character checks. Those checks ignore whitespace, so
            // their outcome is the same either way.
            alias = alias.trim();

            TemplateService templateService = ServiceFactory
                    .getTemplateService();
            KLMKeyTemplate keyTemplate = null;
            // ECDSA always uses the EC template, whatever the device type. The SPIKE and
            // SPIKEClient names, compared case-insensitively, select the SPIKE RSA template.
            if (algorithm.equalsIgnoreCase("ECDSA")) {
                keyTemplate = (KLMKeyTemplate) templateService
                        .getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
            } else {
                if (appUsage
                        .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
                                .getDeviceTypeName())
                        || appUsage
                                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                        .getDeviceTypeName())) {
                    keyTemplate = (KLMKeyTemplate) templateService
                            .getTemplate("KLM_KEY_METADATA_SPIKE");
                } else {
                    keyTemplate = (KLMKeyTemplate) templateService
                            .getTemplate("KLM_KEY_METADATA_DEFAULTS");
                }
            }

            boolean useCCA = checkCCAFlag();

            // Must run before getUseRSA and getKeyType, since the template may be changed for z/OS
            // and CCA.
            modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);

            boolean useRSA = getUseRSA(keyTemplate);
            String keyType = keyTemplate.getKeyType();

            Date currentDate = new Date();

            // Set up the private and public key objects
            KLMKey klmPubKey = setUpKeyValues(appUsage, keystore, currentDate,
                    keyType, false, validity, useCCA, algorithm);
            KLMKey klmPrivKey = setUpKeyValues(appUsage, keystore, currentDate,
                    keyType, true, validity, useCCA, algorithm);
            KLMCertificate klmCert = setUpCertificateValues(appUsage,
                    currentDate, commonName, ou, organization, locality, state,
                    zipcode, country, validity);

            // The expiration date is set according to the validity
            Date expirationDate = new Date(currentDate.getTime()
                    + (validity * 86400000L));

            klmCert.setDeactivationDate(expirationDate);
            klmPubKey.setDeactivationDate(expirationDate);
            klmPrivKey.setDeactivationDate(expirationDate);

            // set device type ID
            if (devTypeInt != -1) {
                klmPubKey.setDeviceType(devTypeInt);
                klmPrivKey.setDeviceType(devTypeInt);
                klmCert.setDeviceType(devTypeInt);
            }

            // Get the keystore

            KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(),
                    keystore);
            // Setup the crypto
            Crypto crypto = new Crypto(klmStore);

            // The private key gets its own copy of the keystore password array.
            char[] pwd = klmStore.getKeyStorePwd().clone();

            klmPubKey.setAlias(alias);
            klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());

            klmPrivKey.setAlias(alias);
            klmPrivKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmPrivKey.setKeyStoreName(klmStore.getKeyStoreName());
            klmPrivKey.setPassword(pwd);

            klmCert.setAlias(alias);
            klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmCert.setKeyStoreName(klmStore.getKeyStoreName());

            // The default description is set only when none is present.
            if (klmCert.getDescription() == null) {
                klmCert.setDescription("TKLM generateCertificateRequest");
            }

            KeyPair keyPair = null;

            // if we are using the CCA Provider, then invoke it and pass
            // the key pair into the routine to generate the certificate
            if (useCCA) {
                // generate keypair using CCA provider
                keyPair = crypto.generateIBMJCECCAKeyPair(klmPubKey
                        .getLength());
            }

            // construct certificate request object and return data
            byte[] csr = generateCertRequestData(klmCert, klmPubKey,
                    klmPrivKey, currentDate, useRSA, useCCA, keyPair);

            // Now calculate the hash value
            klmPubKey.setHashValue(crypto.calculateHashValue(klmPubKey
                    .getKeyMaterial()));

            // Second calculate the hash value
            klmPrivKey.setHashValue(crypto.calculateHashValue(klmPrivKey
                    .getKeyMaterial()));

            klmPubKey.setKeyFormat(KeyFormat.X509);
            klmPrivKey.setKeyFormat(KeyFormat.PKCS8);

            // record public and private key digests before linking the objects
            APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey,
                    null, klmStore);
            // Both digests are recorded against the same keystore before linkObjects runs.
            APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey,
                    null, klmStore);

            // Link objects
            linkObjects(klmCert, klmPrivKey, klmPubKey);

            // Now calculate cert hash value
            byte[] hashData = crypto.calculateHashValue(klmCert
                    .getCertificateMaterial().getSignature(), "SHA256");
            // The certificate hash is SHA-256 over the signature of the certificate material,
            // taken after the objects are linked.
            klmCert.setHashValue(hashData);

            if (appUsage
                    .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
                            .getDeviceTypeName())
                    || appUsage
                            .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                    .getDeviceTypeName())) {
                klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
            }

            debug.trace("KLMLOCKS", CLASS_NAME, methodName, "acquire locks");
            // Locks are taken only around the store step, so key generation and CSR building run
            // without them. The order is backup/restore read lock, then key/cert write lock.
            KLMLock[] locks = new KLMLock[] { KLMLock.backupRestoreReadLock,
                    KLMLock.keyCertWriteLock };
            KLMLock.tryLocks(locks);
            try {

                // Together with the earlier SPIKE check, certificates for SPIKE, SPIKEClient and
                // SSLClient are all stored as NOT_TRUSTED.
                if (appUsage
                        .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient
                                .getDeviceTypeName())
                        || appUsage
                                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                        .getDeviceTypeName())) {
                    klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
                }

                try {
                    // Full object dumps are traced only when the property allows secret tags;
                    // otherwise the trace is masked.
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace("klmapi", CLASS_NAME, methodName,
                                "klmcert (incomplete) =" + klmCert.toString()
                                        + "\n klm private key ="
                                        + klmPrivKey.toString()
                                        + "\n klm public key ="
                                        + klmPubKey.toString());
                    } else {
                        debug.trace("klmapi", CLASS_NAME, methodName, "******");
                    }
                    APIUtil.getKMIPDataStore().createCertificate(klmCert,
                            klmPrivKey, klmPubKey);
                    auditSuccess("addKeyStoreEntry", alias, keyStoreName);
                    auditSuccess("createCertificateMetaData", alias,
                            keyStoreName);
                } catch (DuplicateKeyException ex) {
                    debug.trace("klmapi", CLASS_NAME, methodName, ex);
                    // Failure auditing here names the keystore location, falling back to its name.
                    // The success audits use the keyStoreName argument instead.
                    String storeName = klmStore.getKeyStoreLocation();
                    if (storeName == null)
                        storeName = klmStore.getKeyStoreName();
                    auditFailure("addKeyStoreEntry", pr2.getString("alias")
                            + ":" + alias, storeName, ex.getLocalizedMessage());
                    // This exception comes from a catch clause, so the sibling KLMException clause
                    // does not see it. The outer handler catches it and audits it with auditAction
                    // still set to addKeyStoreEntry.
                    throw new KLMException("CTGKM0592E",
                            new Object[] { alias });
                } catch (KLMException e) {
                    debug.trace("klmapi", CLASS_NAME, methodName, e);
                    // Switches the outer handler's audit action, so a failure while creating the
                    // stored entries is audited as createCertificateMetaData rather than
                    // addKeyStoreEntry.
                    auditAction = "createCertificateMetaData";
                    throw e;
                }
            } finally {
                debug.trace("KLMLOCKS", CLASS_NAME, methodName,
                        "release locks");
                // Releases in the reverse of the acquisition order.
                KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
                        KLMLock.backupRestoreReadLock });
            }

            return csr;

        } catch (KLMException e) {
            Throwable excpt = e;
            // For CTGKM0506E the wrapped cause, not the wrapper, is traced and audited. The
            // original exception is still the one rethrown.
            if (("CTGKM0506E").equals(e.getMessageID())) {
                excpt = e.getCause();
            }
            debug.trace("klmapi", CLASS_NAME, methodName,
                    "exit with error: Audit Failure: action=" + auditAction
                            + ", alias=" + alias + ", keyStoreName="
                            + keyStoreName + ", Exception: "
                            + excpt.toString());

            auditFailure(auditAction, alias, keyStoreName, excpt);
            throw e;
        }
    }

    /**
     * Rejects any alias containing a backslash, a forward slash or a single quote. All three cases
     * report CTGKM0928E.
     */
    private void validateAliasSlashAndSingleQuote(String alias)
            throws KLMException {
        // reject '\' characters
        if (alias.indexOf("\\") != -1) {
            throw new KLMException("CTGKM0928E");
        }
        // reject '/' characters
        if (alias.indexOf('/') != -1) {
            throw new KLMException("CTGKM0928E");
        }
        // reject single quote characters
        if (alias.indexOf("'") != -1) {
            throw new KLMException("CTGKM0928E");
        }
    }

}
