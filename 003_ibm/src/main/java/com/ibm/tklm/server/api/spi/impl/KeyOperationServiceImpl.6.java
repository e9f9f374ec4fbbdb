package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Key import and PKCS#12 export backed by the data store and KMIP data store; both stores must be
 * set before any method here runs.
 */
public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

    private DataStoreLocal store = null;
    private KMIPDataStoreLocal kmipStore = null;
    private static String className = KeyOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();

    /**
     * <p>
     * Export the private keys and certificates for the specified key aliases
     * to the output stream as a PKCS#12 key store.
     * </p>
     *
     * @param keyAliases
     *            The aliases of the private keys to export.
     *
     * @param klmStore
     *            The key store that holds the keys.
     *
     * @param out
     *            The stream to which the PKCS#12 data will be written.
     *
     * @param passphrase
     *            The passphrase used to protect the created keystore entry.
     *
     * @throws KLMException
     *             if the keys or certificates cannot be found or the export
     *             fails.
     */
    private void doExportCertToPkcs12(String[] keyAliases, KLMKeyStore klmStore, PrintStream out, String passphrase)
            throws KLMException {

        debug.entry("klmapi", className, "doExportCertToPkcs12");

        KLMKey[] keys = null;
        List<X509Certificate[]> certList = new ArrayList<X509Certificate[]>();
        List<PrivateKey> privateKeys = new ArrayList<PrivateKey>();

        // Each alias adds one key and one certificate array at the same index, so the lists passed
        // to exportGroupOfKeys line up with keyAliases; an empty array reaches the export with
        // empty lists.
        for (String alias : keyAliases) {
            KLMKey key = null;
            KLMCertificate[] certs = null;

            try {
                // Only the first private key returned for an alias is exported.
                keys = store.getKeyMaterialByAlias(alias, ObjectType.ObjectTypes.PRIVATE_KEY);
                if (keys != null && keys.length > 0) {
                    // A missing key is not thrown here, so the certificate lookup still runs; the
                    // key check below reports it with its own message.
                    key = keys[0];
                }

                try {
                    debug.trace("klmapi", className, "getPublicKey",
                            "Call meta data to get certificate, keystore name is " + klmStore.getKeyStoreName()
                                    + "key alias is " + alias);

                    // Lookup by alias comes first; the private key UUID is the fallback for a
                    // certificate stored under a different alias.
                    KLMCertificate cert = store.lookupCertificateByAlias(alias, klmStore.getKeyStoreName());
                    if (cert == null && key != null) {
                        cert = store.lookupCertificateByPrivateKey(key.getUUID(), klmStore.getKeyStoreName());
                    }
                    if (cert == null) {
                        certs = new KLMCertificate[0];
                    } else {
                        certs = new KLMCertificate[1];
                        certs[0] = cert;

                        // Certificate material is loaded by the found certificate's own alias,
                        // which may differ from the requested one after the UUID fallback.
                        KLMCertificate certMaterial = store.getCertificateMaterialByAlias(cert.getAlias());
                        if (certMaterial != null)
                            certs[0].setCertificateMaterial(certMaterial.getCertificateMaterial());
                    }

                } catch (Exception e) {
                    debug.trace("klmapi", className, "getPublicKey", e);
                    // This KLMException is caught by the outer catch and wrapped again with the
                    // same CTGKM0581E code.
                    throw new KLMException("CTGKM0581E", e);
                }

            } catch (Exception ex) {
                // if any exception occurrs at this point, throw KLMException
                // with
                // CTGKM0581E;

                debug.trace("klmapi", className, "doExportCertToPkcs12", ex);
                throw new KLMException("CTGKM0581E", ex);
            }

            // These checks sit outside the try so their messages reach the caller unwrapped.
            if (key == null) {
                throw new KLMException("CTGKM0565E", new Object[] { alias });
            }

            if ((certs == null) || (certs.length == 0)) {
                throw new KLMException("CTGKM0408E", new Object[] { alias });
            }

            PrivateKey priv = null;
            try {
                // Key material that is not a PrivateKey is reported per alias instead of failing
                // the export with a ClassCastException.
                priv = (PrivateKey) key.getKeyMaterial();

            } catch (ClassCastException e) {
                throw new KLMException("CTGKM0412E", new Object[] { alias });
            }

            X509Certificate[] certificates = new X509Certificate[certs.length];
            for (int i = 0; i < certificates.length; i++) {
                certificates[i] = certs[i].getCertificateMaterial();
            }
            certList.add(certificates);
            privateKeys.add(priv);

        } // end for

        Crypto crypto = new Crypto(klmStore);
        // Passphrase is checked only after every alias has been resolved, so a missing key or
        // certificate is reported before a missing passphrase.
        if (passphrase == null || passphrase.equals("")) {

            throw new KLMException("CTGKM0748E");

        }

        try {

            KeyStore result = crypto.exportGroupOfKeys(privateKeys, certList, keyAliases, passphrase.toCharArray());
            // The same passphrase protects the entries and the key store file.
            result.store(out, passphrase.toCharArray());


        } catch (Exception e) {
            debug.trace("klmapi", className, "doExportCertToPkcs12", e);
            throw new KLMException("CTGKM0410E");

        }
        debug.exit("klmapi", className, "doExportCertToPkcs12");

        return;
    }

    /**
     * Returns the metadata templates for Private Key and Certificate.
     *
     * @param usage
     *            usage for Private Key.
     * @return Array containing Private Key and Certificate metadata templates.
     * @throws KLMException
     */
    private KLMTemplate[] getPrivateKeyTemplates(String usage) throws KLMException {
        // Usage is validated before it is compared against device type names below.
        APIUtil.validatePrivateKeyUsage(usage);
        KLMTemplate[] template = new KLMTemplate[2];
        TemplateService templateService = ServiceFactory.getTemplateService();

        // Both SPIKE usages share the SPIKE templates; every other valid usage gets the defaults.
        if (usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
                || usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
            // Index 0 must be the key template and index 1 the certificate template;
            // internalImportPrivateKey casts them in that order.
            template[0] = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
            template[1] = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
        } else {
            template[0] = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
            template[1] = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        }

        return template;
    }

    /**
     * This method actually creates the metadata records for the private key and
     * corresponding certificate(s)
     *
     * @param alias
     *            The user supplied alias.
     * @param privEntry
     *            The PrivateKeyEntry
     * @param klmStore
     *            The key store.
     * @param template
     *            The private key metadata templates
     * @param deviceType
     *            The device type.
     * @throws KLMException
     */
    private void internalImportPrivateKey(String alias, KeyStore.PrivateKeyEntry privEntry, KLMKeyStore klmStore,
            KLMTemplate[] template, KLMDeviceType deviceType) throws KLMException {

        debug.entry("klmapi", className, "internalImportPrivateKey, alias is " + alias);
        Date current = new Date();
        Key key = null;
        Crypto crypto = new Crypto(klmStore);
        // When the CCA flag is set, the stored key is a hardware wrapper around the private key,
        // not the private key itself.
        boolean protect = crypto.checkCCAFlag();

        if (protect) {
            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "ICSF Protection flag turned on. Key will be imported into PKDS.");
            try {

                // Hardware provider classes are reached by reflection so this class loads where
                // that provider is absent; any failure becomes CTGKM0599E.
                Class hwattrClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.RSAKeyHWAttributes");

                Class[] hwattrClassArgs = new Class[] { byte.class, byte.class };
                Constructor hwattrCon = hwattrClass.getConstructor(hwattrClassArgs);

                Object[] hwattrArgs = new Object[] { new Byte((byte) (0)), new Byte((byte) (4)) };

                Object hwAttr = hwattrCon.newInstance(hwattrArgs);

                Class wrapClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.WrapperKey");

                Class attributesClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.KeyHWAttributes");
                Class[] wrapClassArgs = new Class[] { PrivateKey.class, attributesClass };
                Constructor wrapCon = wrapClass.getConstructor(wrapClassArgs);
                Object[] wrapArgs = new Object[] { privEntry.getPrivateKey(), hwAttr };

                key = (Key) wrapCon.newInstance(wrapArgs);

            } catch (Exception e) {
                debug.trace("klmapi", className, "internalImportPrivateKey",
                        "Exception occured during setup for import of private key into the PKDS.");
                debug.trace("klmapi", className, "internalImportPrivateKey", e);
                throw new KLMException("CTGKM0599E", e);
            }

        } else
            key = privEntry.getPrivateKey();

        // KeyStore.PrivateKeyEntry does not accept an empty chain, so certs[0] always exists.
        Certificate[] certs = privEntry.getCertificateChain();
        debug.trace("klmapi", className, "internalImportPrivateKey",
                "first cert in cert chain is " + certs[0]);
        // Key validity comes from the first certificate in the chain only.
        Date start = (((X509Certificate) certs[0]).getNotBefore());
        Date expire = (((X509Certificate) certs[0]).getNotAfter());

        // validity in days of the first cert in the chain:
        // take the difference in milliseconds and divide that difference by
        // 1000 (seconds) * 60 (minutes) * 60 (hours) * 24 (days)
        long validity = (expire.getTime() - start.getTime()) / 86400000;
        debug.trace("klmapi", className, "internalImportPrivateKey",
                "get the validity from first certificate " + validity);

        KLMKey klmKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) template[0], current, start, expire);
        String algorithm = key.getAlgorithm();

        // when usage is ds8k or tape volume, it requires RSA key
        if ((deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())
                || (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())) {
            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "The usage is one of ds8k or 3592 families, key algorithm is " + algorithm);
            if (!algorithm.equalsIgnoreCase("RSA")) {
                throw new KLMException("CTGKM0252E", new Object[] { deviceType.getName() });
            }
        }
        // Provider names are mapped to AlgorithmType names; any name starting with "EC" becomes
        // ECDSA.
        if (algorithm.equals("DESede")) {
            algorithm = AlgorithmType.TRIPLE_DES.name();
        } else if (algorithm.startsWith("EC")) {
            algorithm = AlgorithmType.ECDSA.name();
        }

        klmKey.setAlgorithm(algorithm);
        klmKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
        klmKey.setKeyMaterial(key);
        klmKey.setKeyFormat(KeyFormat.PKCS8);
        klmKey.setAlias(alias);
        klmKey.setKeyStoreName(klmStore.getKeyStoreName());
        klmKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());

        // Hash is taken over the key actually stored, which is the wrapper when CCA protection is
        // on.
        klmKey.setHashValue(crypto.calculateHashValue(key));

        APIUtil.recordDigest(key, null, klmKey, null, klmStore);

        debug.trace("klmapi", className, "internalImportPrivateKey",
                "private key metadata is " + klmKey.toString());


        // create the corresponding certificate(s) metadata
        KLMCertificate[] klmCerts = new KLMCertificate[certs.length];

        // Every certificate in the chain gets the same alias and creation time as the key.
        for (int i = 0; i < certs.length; i++) {
            start = (((X509Certificate) certs[i]).getNotBefore());
            expire = (((X509Certificate) certs[i]).getNotAfter());

            KLMCertificate certTemp = APIUtil.fillInWithCertTemplate((KLMCertificateTemplate) template[1], current,
                    start, expire);

            certTemp.setAlias(alias);
            klmCerts[i] = certTemp;
            klmCerts[i].setKeyStoreName(klmStore.getKeyStoreName());
            klmCerts[i].setKeyStoreUuid(klmStore.getKeyStoreUuid());

            klmCerts[i].setCertificateMaterial(((X509Certificate) certs[i]));

            // Certificate hash is SHA-256 over the signature bytes, not over the whole encoded
            // certificate.
            byte[] hashData = crypto.calculateHashValue(((X509Certificate) certs[i]).getSignature(), "SHA256");
            klmCerts[i].setHashValue(hashData);

            klmCerts[i].setIssuerName(((X509Certificate) certs[i]).getIssuerDN().getName().toString());

            klmCerts[i].setSubjectName(((X509Certificate) certs[i]).getSubjectDN().getName().toString());

            klmCerts[i].setSerialNumber(((X509Certificate) certs[i]).getSerialNumber());

            klmCerts[i].setDigitalSignatureAlgorithm(((X509Certificate) certs[i]).getSigAlgName());

            TKLMUtil.setCertAlgAndLength(klmCerts[i], certs[i].getPublicKey());

            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "certificate metadata is " + klmCerts[i]);
        }

        debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "acquire locks");
        // Locks are taken only after all metadata is built, so a chain that fails to parse never
        // holds them; the backup/restore read lock is taken before the key/cert write lock.
        KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock });

        try {
            //  only insert the artifacts into the DB if no exception occurs in that chain parsing scenario
            debug.trace("klmapi", className, "internalImportPrivateKey", "klmcert is "
                    + klmCerts[0] + ", klmkey is " + klmKey);

            // Only the first certificate is linked to the private key; the rest of the chain is
            // stored unlinked.
            kmipStore.createCertificate(klmCerts[0], klmKey, null);

            if (klmCerts.length > 1) {
                for (int i = 1; i < klmCerts.length; i++) {
                    debug.trace("klmapi", className, "internalImportPrivateKey", "klmcerts[" + i
                            + "] is " + klmCerts[i]);
                    kmipStore.createCertificate(klmCerts[i], null, null);
                }
            }

        } catch (TklmDataStoreException e) {
            debug.trace("klmapi", className, "internalImportPrivateKey", e);
            throw e;
        } finally {
            debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "release keyCertWriteLock");
            // Released in reverse order of acquisition, on every path, including other runtime
            // exceptions.
            KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });
        }

        debug.exit("klmapi", className, "internalImportPrivateKey");
    }

}
