package com.ibm.tklm.server.api.spi.impl;

import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.TrustStore;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate operations on the trust store and on stored certificates. Import and delete record a
 * failure audit for every KLMException and then rethrow it, so callers still see the original
 * error.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static Audit audit = APIUtil.getAudit();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    private AuthorizationService authService;

    @Override
    public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate) throws KLMException {
        final String METHOD_NAME = "importTrustedCertificate";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

            if (certFile == null) {
                throw new KLMException("CTGKM0526E");
            }

            if (certTemplate == null) {
                // template is needed to obtain certificate alias
                throw new KLMException("CTGKM0522E");
            }

            String alias = certTemplate.getAlias();
            if (alias == null) {
                throw new KLMException("CTGKM0515E");
            }
            alias = alias.trim();

            // Truststore
            X509Certificate cert = null;
            X509Certificate existingCert = null;

            // Certificate Factory
            CertificateFactory cf = null;

            // Resolve the import file to an absolute path.
            certFile = APIUtil.getFileAbsolutePath(certFile);
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Import file absolute path is " + certFile);

            File importFile = new File(certFile);
            boolean isPathInDataFolder = false;
            // Any error while resolving the data folder counts as "outside", so the import is
            // refused rather than allowed.
            try {
                isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(importFile);
            } catch (Exception ioe) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ioe.getMessage(), ioe);
                isPathInDataFolder = false;
            }

            // Only files inside the data folder may be read. The check runs on the absolute path,
            // after relative names have been resolved.
            if (!isPathInDataFolder) {
                String messageId = "CTGKM3265E";
                Object args[] = {importFile.getAbsolutePath()};
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, pr.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            // Constructing S/MIME (Base64), PEM (Base64), Der (raw binary) cert stream.
            InputStream is = null;
            boolean isBase64 = false;
            boolean isDer = false;

            InputStream base64is = null;

            try {
                is = new FileInputStream(certFile);

                // A non-null result means the file was Base64 text, and that stream is parsed from
                // now on. On null the probe stream is already closed, so the file is reopened from
                // its first byte and parsed as raw DER.
                base64is = APIUtil.getBase64Data(is);

                is.close();

                // It's text file stream (Base64)
                if (base64is != null) {
                    isBase64 = true;
                    is = base64is;

                }
                else {
                    is = new FileInputStream(certFile);
                }

            } catch (IOException ex) {
                try {
                    if (is != null) {is.close();}
                } catch (IOException e) {
                }
                throw new KLMException("CTGKM0543E", new Object[] {SKLMDataPathMaskHandler.getInstance().maskInMessageString(ex.getLocalizedMessage())}, ex);
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "actual file format is " +
                    (isBase64 ? "Base64" : (isDer ? "DER" : "PEM")) +
                    ", specified file format is " + fileFormat);

            // The file's actual format is detected, and fileFormat is only checked against it.
            // Only "Base64" or "Der" are accepted, in any case, and null skips the check. For
            // example, a Base64 file imported with fileFormat "Der" fails with CTGKM0542E.
            if (fileFormat != null) {
                if (!fileFormat.equalsIgnoreCase("Base64") && !fileFormat.equalsIgnoreCase("Der")) {
                    throw new KLMException("CTGKM0521E", new Object[]{fileFormat});
                }

                // Verify whether the file is in the format specified by file format
                if ((isBase64 && !fileFormat.equalsIgnoreCase("Base64")) ||
                        (!isBase64 && !fileFormat.equalsIgnoreCase("Der"))) {
                    throw new KLMException("CTGKM0542E", new Object[]{fileFormat});
                }
            }

            // It is OK that that fileformat is null. Data file format is actually detected.
            // If it is null just by chance, it does not matter.

            // Now load the certificate.
            try {
                cf = CertificateFactory.getInstance("X.509", new Crypto().getProviderName());
                cert = (X509Certificate) cf.generateCertificate(is);

            } catch (Exception ex) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error loading certificate data from file", ex);
                if (isBase64) {
                    throw new KLMException("CTGKM0543E", new Object[] {ex.getLocalizedMessage()}, ex);
                } else {
                    throw new KLMException("CTGKM0542E", new Object[]{"DER"}, ex);
                }
            }

            // Certificate contents appear in the trace only when secret tags may be displayed.
            // Otherwise a mask is logged.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n ******");
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "search " + alias + " in trust store " + tklmTrust);
            // An existing alias is rejected, never overwritten. The alias was trimmed above, so "
            // a " and "a" name the same entry.
            existingCert = tklmTrust.getCertificate(alias);
            if (existingCert != null) {
                // if a truststore certificate is found, do not import new one
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: " + existingCert);
                } else {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: ******");
                }
                throw new KLMException("CTGKM0540E", new Object[]{alias}, null);
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "No matched truststore certificate, this is a new certificate to import");
            tklmTrust.setCertificate(alias, cert);

            // The success audit is written only after setCertificate returns, so a store failure
            // reaches the catch below and is audited as a failure instead.
            auditSuccess("addTrustStoreEntry", certFile, "tklmTruststore.jceks", pr.getString("CTGKM0504I") + alias);

            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + cert);
            } else {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: ******");
            }
            if (cert == null) {
                return null;
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully imported trusted certificate, alias=" + alias);
            return alias;
        }
        catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);

            // The audit needs some text. When the exception has no localized message, the full
            // stack trace is used instead.
            String localisedMessage = e.getLocalizedMessage();
            if (localisedMessage == null) {
                StringWriter traceWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(traceWriter));
                localisedMessage = traceWriter.toString();
            }
            auditFailure("addTrustStoreEntry", certFile, "tklmTruststore.jceks", localisedMessage);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias) throws KLMException {
        final String METHOD_NAME = "searchTrustedCertificates";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

            // A blank or whitespace-only alias is treated like null and lists every trusted
            // certificate.
            if (certAlias != null) {
                certAlias = certAlias.trim();
                if (certAlias.equals("")) {
                    certAlias = null;
                }
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to display: " +
                    (certAlias == null ? "all" : certAlias) + "\n");

            Map<String, X509Certificate> trustedCerts = new HashMap<String, X509Certificate>();

            if (certAlias == null) {
                trustedCerts = tklmTrust.getCertificates();
            } else {
                trustedCerts = new HashMap<String, X509Certificate>();
                X509Certificate cert = tklmTrust.getCertificate(certAlias);
                if (cert != null) {
                    trustedCerts.put(certAlias, cert);
                }
            }
            // When nothing matches, the result is an empty list, never null.
            if (trustedCerts.isEmpty()) {
                return new ArrayList<KLMCertificate>();
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
                    "successfully retrieved trusted certificate, alias=" + (certAlias == null ? "all" : certAlias) + "\n");

            List<KLMCertificate> klmCerts = new ArrayList<KLMCertificate>();
            for (Map.Entry<String, X509Certificate> entry : trustedCerts.entrySet()) {
                String alias = entry.getKey();
                X509Certificate cert = entry.getValue();
                KLMCertificate klmCert = new KLMCertificate();
                KLMCertificateTemplate certTemplate = null;

                // The default metadata template is applied per entry. The alias, dates, names and
                // serial set afterwards override whatever the template filled in.
                TemplateService templateService = ServiceFactory.getTemplateService();
                certTemplate = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");

                Date currentDate = new Date();
                klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
                klmCert.setAlias(alias);
                klmCert.setActivationDate(cert.getNotBefore());
                klmCert.setDeactivationDate(cert.getNotAfter());
                klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
                klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
                klmCert.setSerialNumber(cert.getSerialNumber());
                klmCert.setCertificateMaterial(cert);
                // The hash is SHA-256 over the certificate's signature bytes, not over its full
                // encoding.
                byte[] hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
                klmCert.setHashValue(hashData);
                klmCert.setTrusted(KLMCertificate.TRUSTED);
                klmCerts.add(klmCert);
            }
            return klmCerts;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {
        final String METHOD_NAME = "deleteTrustedCertificate";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);
            // A null alias is rejected. Otherwise the alias is trimmed before deletion, matching
            // how import stores it.
            if (certAlias == null) {
                throw new KLMException("CTGKM0515E");
            }
            certAlias = certAlias.trim();

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to delete: " + certAlias + "\n");

            tklmTrust.deleteCertificate(certAlias);

            auditSuccess("removeTrustStoreEntry", certAlias, "tklmTruststore.jceks");
        }
        catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);

            String localisedMessage = e.getLocalizedMessage();
            if (localisedMessage == null) {
                StringWriter traceWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(traceWriter));
                localisedMessage = traceWriter.toString();
            }
            auditFailure("removeTrustStoreEntry", certAlias, "tklmTruststore.jceks", localisedMessage);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void exportCertificate(KLMUserSession user, String exportFileName, String exportCertFormat, String certUUID) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "exportCertificate");

        // A missing file name is audited and rejected before any path or permission check.
        if (exportFileName == null) {
            KLMException ex = new KLMException("CTGKM0526E");
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        exportFileName = APIUtil.getFileAbsolutePath(exportFileName);
        File temp = new File(exportFileName);
        boolean isPathInDataFolder = false;

        try {
            isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
        } catch (Exception ioe) {
            ioe.printStackTrace();

            debug.trace("console", CLASS_NAME,"exportCertificate", ioe.getMessage(), ioe);
            //Set output file creation to false if there is error while obtaining data folder path.
            isPathInDataFolder = false;
        }

        // Export files, like import files, must lie inside the data folder.
        if (!isPathInDataFolder) {
            String messageId = "CTGKM3265E";
            Object args[] = {temp.getAbsolutePath()};
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", pr.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        // An existing file is never overwritten. The export fails instead.
        if (temp.exists()) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", exportFileName + " already exists");
            authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
            KLMException ex = new KLMException("CTGKM0571E", new Object[]{exportFileName});
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        boolean base64 = false;
        // A null format defaults to Base64. Only "Base64" and "der" are accepted, in any case.
        if (exportCertFormat == null){
            exportCertFormat = "Base64";
            base64 = true;
        } else {
            if (exportCertFormat.equalsIgnoreCase("Base64")) base64 = true;
            else if (exportCertFormat.equalsIgnoreCase("der")) base64 = false;
            else {
                authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
                KLMException ex = new KLMException("CTGKM0521E", new Object []{exportCertFormat});
                auditFailure("exportKeyStoreEntry", certUUID, null, ex);
                throw ex;
            }
        }

        // gets the certificate from the server side database
        KLMCertificate klmCert = null;
        try {
            klmCert = APIUtil.getKMIPDataStore().getCertificate(certUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
        } catch (KLMException ex) {
            authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
            throw ex;
        }
         if (klmCert == null) {
        	 authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
        	 KLMException ex = new KLMException("CTGKM0530E");
        	 auditFailure("exportKeyStoreEntry", certUUID, null, ex);
        	 throw ex;
        }

        // With exactly one device type, that type's permission check decides directly. With
        // several, the first type that passes ends the loop; if none pass, the last authorization
        // exception is thrown.
        List<Integer> devTypeInt = klmCert.getDeviceTypes();
        // With exactly one device type, check permission for that device type directly;
        // otherwise the user needs export permission for at least one of them.
        if (devTypeInt.size() != 1) {
            // Check whether the user has permission to export the certificate for at least one of these device types
            boolean hasPermission = false;
            KLMAuthorizationException authEx = null;
            for (int i=0; i<devTypeInt.size(); i++){
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt.get(i));

                KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                try {
                    authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
                    hasPermission = true;
                    break;
                } catch (KLMAuthorizationException ex){
                    authEx = ex;
                }
            }
            if (!hasPermission){
                throw authEx;
            }
        }  else {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(devTypeInt.get(0));
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);

            authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
        }

        String certAlias = klmCert.getAlias();
        String storeName = klmCert.getKeyStoreName();
        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("klmapi", CLASS_NAME,"exportCertificate",  "klmcert is " + klmCert + ", storeName is " + storeName + ", certAlias is " + certAlias);
        } else {
            debug.trace("klmapi", CLASS_NAME,"exportCertificate",  "klmcert is ******, storeName is " + storeName + ", certAlias is " + certAlias);

        }

        // Load the certificate material by alias from the data store.
        X509Certificate x509Cert = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias).getCertificateMaterial();

        if (x509Cert == null) {
            KLMException ex = new KLMException("CTGKM0544E");
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        byte[] encodedCert = null;

        // Encoding and write errors are wrapped with the CTGKM0545E text prepended and audited
        // under the alias and keystore name rather than the UUID.
        try {
            encodedCert = x509Cert.getEncoded();
        }
        catch (CertificateEncodingException ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        }

        try {
            writeCertificate(exportFileName, encodedCert, base64);
        } catch (IOException ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        } catch (Exception ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        }
        // Success is audited only after the file has been written completely.
        auditSuccess("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName());

        debug.serviceExit("klmapi", CLASS_NAME, "exportCertificate");
    }

    /**
     * Writes the certificate either as PEM text (Base64) or as raw DER bytes. Base64 output is
     * framed by BEGIN/END lines; the BEGIN line ends in CRLF, and the END line has no trailing
     * line break.
     */
    private void writeCertificate(String fileName, byte[] encodedCert, boolean base64) throws IOException {
        debug.entry("klmapi", CLASS_NAME, "writeCertificate");

        if (base64) {
            FileOutputStream fos = new FileOutputStream(fileName);
            PrintStream out = new PrintStream(fos);
            BASE64Encoder encoder = new BASE64Encoder();

            try {
                // The header is written as ISO-8859-1 bytes. If that charset is unavailable, the
                // platform default encoding is used.
                out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes("8859_1"));
            } catch (Exception e) {
                out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes());
            }

            // encodeBuffer writes the Base64 body with its own line breaks, so the END line starts
            // on a new line.
            encoder.encodeBuffer(encodedCert, out);

            try {
                out.write("-----END CERTIFICATE-----".getBytes("8859_1"));
            } catch (Exception e) {
                out.write("-----END CERTIFICATE-----".getBytes());
            }

            out.close();
        } else {
            // DER output is the certificate's encoded bytes, unchanged.
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(encodedCert);
            fos.close();
        }

        debug.exit("klmapi", CLASS_NAME, "writeCertificate");
    }

    /**
     * An event is recorded only when an auditor exists and key_management success events are
     * switched on. Audit errors are traced and never reach the caller.
     */
    private void auditSuccess(String action, String keyInfo, String keyDB) {
        if (audit != null) {
            try {
                if (audit.isOn("key_management", "success")) {
                    MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), true, keyInfo, keyDB);
                    audit.record(event);
                }
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Same as the other auditSuccess, but attaches mesg to the event as its audit message.
     */
    private void auditSuccess(String action, String keyInfo, String keyDB, String mesg) {
        if (audit != null) {
            try {
                if (audit.isOn("key_management", "success")) {
                    MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), true, keyInfo, keyDB);
                    event.setAuditMsg(mesg);
                    audit.record(event);
                }
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
            }
        }
    }

}
