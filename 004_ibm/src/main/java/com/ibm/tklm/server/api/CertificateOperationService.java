/*
 * Exposes certificate operations and hands each one unchanged to the
 * CertificateOperationServiceSpi set at construction, with no checks or conversions of its own.
 * Generating a request or a self-signed certificate, the imports and both registrations first open
 * a CERTIFICATE change-set context through ChangesetContextUtil and clear it in a finally block,
 * so the SPI's work for that call is recorded under one change set. Searches, updates, deletes,
 * exports and the certify calls go straight to the SPI and open no context, so they run under
 * whatever context a caller already set, if any.
 */
package com.ibm.tklm.server.api;

import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CertificateOperationService implements KLMService {
    /**
     * Set only in the constructor; every method below reads it without a null check.
     */
    private CertificateOperationServiceSpi spi;

    /**
     * Package-private, so only code in com.ibm.tklm.server.api can build an instance and choose
     * the SPI implementation.
     */
    CertificateOperationService(CertificateOperationServiceSpi spi) {
        this.spi = spi;
    }

    public byte[] generateCertRequest(KLMUserSession user, String applicationName, String alias, String keyStoreName,
            String commonName, String organization, String ou, String locality, String state, String zipcode,
            String country, int validity, KLMKeyStore keystore, String algorithm) throws KLMException {
        // The method name is also the context name: clearCSContext later removes the context only
        // if its name equals this string.
        String method = "generateCertRequest";

        try {
            // If an outer call such as addClient already set its context, none is created here and
            // the later clear sees "addClient", not "generateCertRequest", so the outer context
            // stays and this work is tracked under it. Being inside the try, a failure while
            // creating the context still reaches the finally.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);

            return this.spi.generateCertRequest(user, applicationName, alias, keyStoreName, commonName, organization, ou,
                    locality, state, zipcode, country, validity, keystore, algorithm);
        } finally {
            // Runs whether the SPI returns or throws, so a failed request does not leave its
            // context set for later operations.
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public PkSsCertificate generateSelfSignedCertificate(KLMUserSession user, String applicationName, String alias,
            String commonName, String organization, String ou, String locality, String state, String zipcode,
            String country, int validity, KLMKeyStore keystore, String alogrithm) throws KLMException {
        String method = "generateSelfSignedCertificate";

        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);

            // The result is returned from inside the try; the finally clearing the context runs
            // after the SPI call ends but before the caller gets the certificate.
            PkSsCertificate sscert = this.spi.generateSelfSignedCertificate(user, applicationName, alias, commonName,
                    organization, ou, locality, state, zipcode, country, validity, keystore, alogrithm);
            return sscert;
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }

    }

    /**
     * No change-set context is opened here; isDeviceCheckRequired is forwarded unchanged for the
     * SPI to act on.
     */
    public void destroyCertificate(KLMUserSession user, KLMCertificate cert, boolean isDeviceCheckRequired)
            throws KLMException {
        this.spi.destroyCertificate(user, cert, isDeviceCheckRequired);
    }

    /**
     * Looks up by UUID alone; the overload below identifies the certificate by alias within a
     * given keystore instead.
     */
    public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {
        return this.spi.searchCertificate(user, UUID);
    }

    public KLMCertificate searchCertificate(KLMUserSession user, String alias, KLMKeyStore keystore)
            throws KLMException {
        return this.spi.searchCertificate(user, alias, keystore);
    }

    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template)
            throws KLMException {
        return this.spi.searchCertificates(user, template);
    }

    /**
     * offset and count are forwarded as given; no range check is made here.
     */
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
            int count) throws KLMException {
        return this.spi.searchCertificates(user, template, offset, count);
    }

    /**
     * All paging, sorting, filter and count arguments are forwarded unchanged; any use of
     * needCount and cntHolder is left to the SPI.
     */
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
            int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws KLMException {
        return this.spi.searchCertificates(user, template, offset, count, sortCol, filters, needCount, cntHolder);
    }

    /**
     * Updates the certificate selected by UUID from certTemplate; the alias update below is a
     * separate SPI call.
     */
    public void updateCertificate(KLMUserSession user, String UUID, KLMCertificate certTemplate) throws KLMException {
        this.spi.updateCertificate(user, UUID, certTemplate);
    }

    /**
     * Distinct from updateAliasOfCertificateByCertUUID further down, which also takes a
     * certificate file, keystore and alias.
     */
    public void updateAliasOfCertificateForCertUUID(KLMUserSession user, String UUID, KLMCertificate certTemplate)
            throws KLMException {
        this.spi.updateAliasOfCertificateForCertUUID(user, UUID, certTemplate);
    }

    /**
     * importCert returns a KLMCertificate from the SPI, while both importCertificate overloads
     * return a String.
     */
    public KLMCertificate importCert(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert,
            KLMKeyStore certAddress, String applicationName) throws KLMException {
        String method = "importCert";

        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);

            return this.spi.importCert(user, certFile, fileFormat, cert, certAddress, applicationName);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public String importCertificate(KLMUserSession user, KLMKeyStore certAddress, KLMCertificate certTemplate,
            X509Certificate cert, String applicationName) throws KLMException {
        // Shares the context name "importCertificate" with the overload below, so a clear from
        // either one matches a context opened by the other.
        String method = "importCertificate";

        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
            return this.spi.importCertificate(user, certAddress, certTemplate, cert, applicationName);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Takes the certificate as a file with its format rather than an X509Certificate; context
     * handling is the same as above.
     */
    public String importCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert,
            KLMKeyStore certAddress, String applicationName) throws KLMException {
        String method = "importCertificate";

        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);

            return this.spi.importCertificate(user, certFile, fileFormat, cert, certAddress, applicationName);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Registers an X509Certificate with the given attributes and template names;
     * serverSuppliedAttrs is forwarded unchanged.
     */
    public KLMCertificate registerCert(KLMUserSession user, X509Certificate cert, Attribute[] attrs,
            Name[] templateNames, KLMKeyStore keyStore, String applicationName,
            ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
        String method = "registerCert";

        try {
        	 ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);

            return this.spi.registerCert(user, cert, attrs, templateNames, keyStore, applicationName,
                    serverSuppliedAttrs);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }

    }

    public KLMCertificate registerCertAsKMTObject(KLMUserSession user, X509Certificate cert, Attribute[] attrs,
            Name[] templateNames, KLMKeyStore keyStore, String applicationName,
            ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
        String method = "registerCertAsKMTObject";

        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
            // Same arguments and context handling as registerCert, but calls the SPI's
            // registerCertificateAsKMTObject under its own context name.
            return this.spi.registerCertificateAsKMTObject(user, cert, attrs, templateNames, keyStore, applicationName,
                    serverSuppliedAttrs);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Trusted-certificate calls open no change-set context; certAlias selects entries for search
     * and delete.
     */
    public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert)
            throws KLMException {
        return this.spi.importTrustedCertificate(user, certFile, fileFormat, cert);
    }

    public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias)
            throws KLMException {
        return this.spi.searchTrustedCertificates(user, certAlias);
    }

    public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {
        this.spi.deleteTrustedCertificate(user, certAlias);
    }

    /**
     * Exports the certificate with certUUID to exportFileName in exportCertFormat; nothing is
     * returned, so failures show up as a KLMException.
     */
    public void exportCertificate(KLMUserSession user, String exportFileName, String exportCertFormat, String certUUID)
            throws KLMException {
        this.spi.exportCertificate(user, exportFileName, exportCertFormat, certUUID);
    }

    /**
     * Four overloads: one device type or an array of them, each with or without paging; notify is
     * a boxed Integer and is passed on as is, null included.
     */
    public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner,
            Integer notify, String deviceType) throws KLMException {
        return this.spi.getToBeExpiredCertificates(user, days, owner, notify, deviceType);
    }

    public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner,
            Integer notify, String deviceType, int offSet, int numRecords, String sortCol,
            Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
        return this.spi.getToBeExpiredCertificates(user, days, owner, notify, deviceType, offSet,
                numRecords, sortCol, filters, needCount, cntHolder);
    }

    /**
     * No null or empty check on deviceTypeArr is made here; the array goes to the SPI as is.
     */
    public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner,
            Integer notify, String[] deviceTypeArr) throws KLMException {
        return this.spi.getToBeExpiredCertificates(user, days, owner, notify, deviceTypeArr);
    }

    public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner,
            Integer notify, String[] deviceTypeArr, int offSet, int numRecords, String sortCol,
            Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
        return this.spi.getToBeExpiredCertificates(user, days, owner, notify, deviceTypeArr, offSet,
                numRecords, sortCol, filters, needCount, cntHolder);
    }

    /**
     * Certificates matching certTemplate that the SPI finds with a private key; the overloads
     * below add paging, then sorting, filters and counting.
     */
    public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user,
            KLMCertificate certTemplate) throws KLMException {
        return this.spi.searchCertificatesWithPrivateKey(user, certTemplate);
    }

    public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user,
            KLMCertificate certTemplate, int offSet, int numRecords) throws KLMException {
        return this.spi.searchCertificatesWithPrivateKey(user, certTemplate, offSet, numRecords);
    }

    public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user,
            KLMCertificate certTemplate, int offSet, int numRecords, String sortCol, Map<String, String> filters,
            boolean needCount, CountHolder cntHolder) throws KLMException {
        return this.spi.searchCertificatesWithPrivateKey(user, certTemplate, offSet, numRecords, sortCol, filters,
                needCount, cntHolder);
    }

    /**
     * searchParams is forwarded whole; all filtering is done by the SPI.
     */
    public Collection<KLMCertificate> searchByFilter(KLMUserSession user, TklmSearchParameters searchParams)
            throws KLMException {
        return this.spi.searchByFilter(user, searchParams);
    }

    /**
     * Returns the SPI's count of devices referencing the certificate matched by certTemplate.
     */
    public int countDevicesReferencingCert(KLMUserSession user, KLMCertificate certTemplate) throws KLMException {
        return this.spi.countDevicesReferencingCert(user, certTemplate);
    }

    /**
     * Takes no user session, unlike most methods here, and opens no change-set context.
     */
    public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName,
            String usage) throws KLMException {
        this.spi.createKeyStoreEntryMetaData(alias, entryType, keyStoreName, usage);
    }

    /**
     * Returns the SPI's String result for the pending client certificate built from
     * clientCertTemplate.
     */
    public String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertTemplate)
            throws KLMException {
        return this.spi.addPendingClientCert(user, clientCertTemplate);
    }

    /**
     * In recertify and certify the session comes last rather than first; offset is a boxed Integer
     * passed on as is, null included.
     */
    public KMIPObject recertify(String publicKeyUniqueId, int certificateRequestType, Integer offset,
            Name[] vnames, Attribute[] attrs, byte[] certRequest, ArrayList<Attribute> serverSuppliedAttrs,
            KLMUserSession usrSession) throws KLMException {
        return this.spi.recertify(publicKeyUniqueId, certificateRequestType, offset, vnames, attrs, certRequest,
                serverSuppliedAttrs, usrSession);
    }

    public KMIPObject certify(String publicKeyUniqueId, int certificateRequestType, Name[] vnames, Attribute[] attrs,
            byte[] certRequest, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession usrSession)
            throws KLMException {
        return this.spi.certify(publicKeyUniqueId, certificateRequestType, vnames, attrs, certRequest,
                serverSuppliedAttrs, usrSession);
    }

    /**
     * Returns the SPI's boolean outcome; takes both certUUID and certAlias together with the
     * certificate file and keystore.
     */
    public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user, String certFile, KLMCertificate cert,
            KLMKeyStore keystore, String applicationName, String certUUID, String certAlias) throws KLMException {
        return this.spi.updateAliasOfCertificateByCertUUID(user, certFile, cert, keystore, applicationName, certUUID,
                certAlias);
    }

    /**
     * Delegates to getWWNNforCertificate, whose name differs from this method's only in case.
     */
    public String getWWNNForCertificate(KLMUserSession user, String UUID) throws KLMException {
        return this.spi.getWWNNforCertificate(user, UUID);
    }

    /**
     * Passes oldOwner and newOwner to the SPI unchanged; no change-set context is opened.
     */
    public void updateOwner(KLMUserSession userSession, String oldOwner, String newOwner) throws KLMException {
        this.spi.updateOwner(userSession, oldOwner, newOwner);
    }

    /**
     * Needs no user session; certFile and keyStore go to the SPI, which returns the String read
     * from the certificate.
     */
    public String readSANFromCert(String certFile, KLMKeyStore keyStore) throws KLMException {
        return this.spi.readSANFromCert(certFile, keyStore);
    }
}
