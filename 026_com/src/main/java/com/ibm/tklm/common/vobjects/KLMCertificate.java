/*
 * Holds a certificate managed object, with KMIP-style attributes inherited from the base class
 * plus local flags for notification, trust, pending state and private-key presence. Issuer DN and
 * serial number share one Issuer attribute, so each of their setters rebuilds that attribute and
 * keeps the other half. The subject name and its alternative names share one Subject attribute in
 * the same way. The derived views (validity days, validity, pending state, subject components)
 * read the inherited deactivation, issuer and subject attributes instead of storing their own
 * copies. Auxiliary attributes and the DataStoreAttribute keys let callers carry extra data and
 * refer to stored columns by name.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.security.x509.AVA;
import com.ibm.security.x509.RDN;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KLMCertificate extends KLMManagedCryptoObjectBase implements Serializable {
    private static final long serialVersionUID = -7759210522288617969L;

    // enum like constants for the "notify" flag
    public static final Integer ToNotify = new Integer(1);
    // enum like constants for the "trusted" flag
    public static final Integer TRUSTED = 1;
    public static final Integer NOT_TRUSTED = 0;
    /**
     * The private-key states 2, 3 and 4 are the values that getHasPrivateKeyString turns into
     * TRUE, FALSE and UNKNOWN.
     */
    public static final Integer HAS_PRIVATE_KEY = 2;
    public static final Integer NO_PRIVATE_KEY = 3;
    public static final Integer UNKNOWN_PRIVATE_KEY = 4;

    public static final Integer NotToNotify = new Integer(0);
    private PublicKey publicKey;
    private X509Certificate certificateMaterial;
    private Collection<String> certGroupIds;
    private Integer notify;
    /**
     * Stays -1 until setTrusted is called; TRUSTED and NOT_TRUSTED are the values defined for it.
     */
    private int trusted = -1;
    /**
     * -1 means no explicit value, and getPending then derives one from the subject and issuer
     * attributes; setPending only ever stores 0 or 1.
     */
    private int pending = -1;
    /**
     * A list, so one certificate can report several private-key states; toString prints each one
     * through getHasPrivateKeyString.
     */
    private List<Integer> hasPrivateKey;

    private boolean emptyKeyData = false;
    private String x509ExtSKI = null;
    private String sha1PubKeySKI = null;

    private String subjectAlternativeName = null;

    public String getSubjectAlternativeName() {
        return this.subjectAlternativeName;
    }

    public void setSubjectAlternativeName(String subjectAlternativeName) {
        this.subjectAlternativeName = subjectAlternativeName;
    }

    // From KMIP
    X509CertificateIdentifier id;

    /**
     * Normal Constructor
     * 
     */
    public KLMCertificate() {
        super();
        // Marks the inherited object type as CERTIFICATE, so every instance, subclasses included,
        // reports that type from construction on.
        objectType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.CERTIFICATE));
    }

    /**
     * Prints the local flags, then appends the base class text before the closing bracket; group
     * ids are joined with ';', and each private-key state is followed by a space.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nKLMCertificate [");
        sb.append("\n Notify (v1) = " + notify);
        sb.append("\n Trusted (v1) = " + trusted);
        sb.append("\n Pending = " + this.getPending());
        if (hasPrivateKey != null && !hasPrivateKey.isEmpty()) {
            String hasPKey = "";
            for (int i = 0; i < hasPrivateKey.size(); i++) {
                hasPKey += getHasPrivateKeyString(hasPrivateKey.get(i)) + " ";
            }
            sb.append("\n Has private key (v1) = " + hasPKey);
        }

        String kgIds = null;
        if (certGroupIds != null) {
            Iterator<String> it = certGroupIds.iterator();
            kgIds = "";
            while (it.hasNext()) {
                kgIds += it.next() + ";";
            }
            sb.append("\n Key group ids (v1) = " + kgIds);
        }

        sb.append(super.toString());

        sb.append("]");

        return sb.toString();
    }

    /**
     * @return the certGroupIDs
     */
    public Collection<String> getCertGroupIDs() {
        // Returns the stored collection itself, not a copy, so changes a caller makes are seen by
        // this object.
        return certGroupIds;
    }

    /**
     * @param certGroupIDs
     *            the certGroupIDs to set
     */
    public void setCertGroupIDs(Collection<String> certGroupIDs) {
        this.certGroupIds = certGroupIDs;
    }

    /**
     * backwards compatible to keep naming convention
     * 
     */

    public Collection<String> getCertGroupIds() {
        // Same field as getCertGroupIDs; both spellings read and write one collection.
        return this.getCertGroupIDs();
    }

    /**
     * backwards compatible to keep naming convention
     * 
     */
    public void setCertGroupIds(Collection<String> certGroupIds) {
        this.setCertGroupIDs(certGroupIds);
    }

    public X509Certificate getCertificateMaterial() {
        return certificateMaterial;
    }

    public void setCertificateMaterial(X509Certificate certificateMaterial) {
        this.certificateMaterial = certificateMaterial;
    }

    public int getValidityDays() {
        // The expiry date is the value of the inherited deactivation attribute; a null date counts
        // as no expiry.
        Date expirationDate = ((AttributeDate.AttributeDateValue) deactivation.getValue()).getDate();
        // Whole days left, cut toward zero plus one, then clamped at 0: an expiry 36 hours ahead
        // gives 129600000 ms / 86400000 = 1, plus 1 = 2; an expiry two days past gives -2 + 1 =
        // -1, returned as 0.
        int numValidDays = expirationDate == null ? 0
                : (int) ((expirationDate.getTime() - (new Date()).getTime()) / (1000 * 60 * 60 * 24) + 1);
        return numValidDays < 0 ? 0 : numValidDays;
    }

    public boolean isValid() {
        Date expirationDate = ((AttributeDate.AttributeDateValue) deactivation.getValue()).getDate();

        // With no expiry date the certificate always counts as valid.
        if (expirationDate == null) {
            return true;
        }
        // Valid only while the expiry is strictly later than the current time after
        // TKLMUtil.formatDateToUTC; an expiry equal to that time is already invalid.
        return ((expirationDate.getTime() - TKLMUtil.formatDateToUTC(new Date()).getTime()) > 0);

    }

    /**
     * Returns null both when there is no issuer attribute and when the attribute has no value.
     */
    public String getIssuerName() {
        String issuerDN = null;
        if (issuer != null) {
            Issuer.IssuerValue issuerValue = (Issuer.IssuerValue) issuer.getValue();
            if (issuerValue != null) {
                issuerDN = issuerValue.getIssuer();
                return issuerDN;
            }
        }
        return null;
    }

    public void setIssuerName(String issuerName) {
        // A null name is ignored, so this setter cannot clear the issuer DN.
        if (issuerName == null) {
            return;
        }
        String serialNumber = null;
        // The issuer attribute also holds the serial number; read it first so that rebuilding the
        // attribute does not lose it.
        if (issuer != null) {
            Issuer.IssuerValue issuerValue = (Issuer.IssuerValue) issuer.getValue();
            if (issuerValue != null) {
                serialNumber = issuerValue.getSerialNumber();
            }
        }
        issuer = new Issuer(new Issuer.IssuerValue(issuerName, serialNumber));
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public BigInteger getSerialNumber() {
        if (issuer != null) {
            Issuer.IssuerValue issuerValue = (Issuer.IssuerValue) issuer.getValue();
            if (issuerValue != null) {
                String serialNumber = issuerValue.getSerialNumber();
                // The serial is kept as a decimal string, so it is parsed in base 10;
                // setSerialNumber writes it with BigInteger.toString, so a value round-trips
                // unchanged.
                return new BigInteger(serialNumber);
            }
        }
        return null;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        // A null serial is ignored; the issuer DN already stored is read first and carried into
        // the new Issuer value.
        if (serialNumber == null) {
            return;
        }
        String issuerDN = null;
        if (issuer != null) {
            Issuer.IssuerValue issuerValue = (Issuer.IssuerValue) issuer.getValue();
            if (issuerValue != null) {
                issuerDN = issuerValue.getIssuer();
            }
        }
        issuer = new Issuer(new Issuer.IssuerValue(issuerDN, serialNumber.toString()));
    }

    public String getSubjectName() {
        String subjectDN = null;
        if (subject != null) {
            Subject.SubjectValue subjectValue = (Subject.SubjectValue) subject.getValue();
            if (subjectValue != null) {
                subjectDN = subjectValue.getSubjectDN();
                return subjectDN;
            }
        }
        return null;
    }

    public void setSubjectName(String subjectName) {
        // Null is ignored; otherwise the existing alternative names are kept and only the DN is
        // replaced, with an empty list when there was no subject before.
        if (subjectName == null) {
            return;
        }
        ArrayList<String> ANs = new ArrayList<String>(0);
        if (subject != null) {
            Subject.SubjectValue subjectValue = (Subject.SubjectValue) subject.getValue();
            if (subjectValue != null) {
                ANs = subjectValue.getSubjectANs();
            }
        }
        subject = new Subject(new Subject.SubjectValue(subjectName, ANs));
    }

    /**
     * Splits a DN into a map from lowercased attribute name to value, taking only the first AVA of
     * each RDN; a null, blank or unparsable DN gives an empty map.
     */
    private Map<String, String> getDnComponents(String dn) {
        if (dn != null && dn.trim().length() > 0) {
            try {
                X500Name name = new X500Name(dn);
                Map<String, String> comps = new java.util.HashMap<String, String>(name.size());
                // Walks from the last RDN index down to 0, so when an attribute name repeats, the
                // value at the lowest index is written last and wins.
                for (int idx = name.size() - 1; idx >= 0; idx--) {
                    RDN rdn = name.getRDN(idx);
                    AVA ava = rdn.getAVA(0);
                    comps.put(ava.getName().toLowerCase(), ava.getValue());
                }
                return comps;
            } catch (IOException e) {
                // ignore
            }
        }
        return new java.util.HashMap<String, String>(0);
    }

    public Map<String, String> getSubjectNameComponents() {
        return getDnComponents(this.getSubjectName());
    }

    public Integer getNotify() {
        return notify;
    }

    public void setNotify(Integer notify) {
        this.notify = notify;
    }

    public int getTrusted() {
        return trusted;
    }

    public void setTrusted(int trusted) {
        this.trusted = trusted;
    }

    /**
     * An explicit setPending value wins; otherwise subject present without issuer gives 1, no
     * subject gives -1, and subject with issuer gives 0.
     */
    public int getPending() {
        if (this.pending != -1) {
            return this.pending;
        } else {
            if (subject != null && issuer == null) {
                return 1;
            } else if (subject == null) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public void setPending(boolean tf) {
        if (tf) {
            this.pending = 1;
        } else {
            this.pending = 0;
        }
    }

    public List<Integer> getHasPrivateKey() {
        return this.hasPrivateKey;
    }

    public void setHasPrivateKey(List<Integer> hasPrivateKey) {
        this.hasPrivateKey = hasPrivateKey;
    }

    /**
     * Replaces any existing list with a new one holding just this state.
     */
    public void setHasPrivateKey(Integer hasPrivateKey) {
        this.hasPrivateKey = new ArrayList<Integer>();
        this.hasPrivateKey.add(hasPrivateKey);
    }

    /**
     * Any value other than 2 or 3, including UNKNOWN_PRIVATE_KEY, gives "UNKNOWN".
     */
    public String getHasPrivateKeyString(Integer state) {
        switch (state.intValue()) {
        case 2:
            return "TRUE";
        case 3:
            return "FALSE";
        case 4:
            return "UNKNOWN";
        default:
            return "UNKNOWN";
        }
    }

    public void setCertificateLength(Integer certificateLength) {
        this.certlength = new CertificateLength(certificateLength);
    }

    public void setLength(Integer length) {
        this.length = new Length(length);
    }

    /**
     * Returns -1 when no certificate length attribute has been set.
     */
    public int getCertificateLength() {
        if (certlength != null) {
            CertificateLength.CertificateLengthValue value = (CertificateLength.CertificateLengthValue) certlength.getValue();
            return value.getValue();
        }
        return -1;
    }

    public void setDigitalSignatureAlgorithm(String dsalgorithm) {
        // Null is ignored, so an algorithm already set is kept.
        if (dsalgorithm == null) {
            return;
        }
        this.dsalgorithm = new DigitalSignatureAlgorithm(dsalgorithm);
    }

    public String getDigitalSignatureAlgorithm() {
        if (dsalgorithm != null) {
            DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue value = (DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) dsalgorithm.getValue();
            return value.getValue();
        }
        return null;
    }

    public void setAlgorithm(String algorithm) {
        if (algorithm == null) {
            return;
        }
        this.algorithm = new Algorithm(algorithm);
    }

    public X509CertificateIdentifier getX509CertificateIdentifier() {
        return id;
    }

    public void setX509CertificateIdentifier(String issuer, String serialNumber) {
        this.id = new X509CertificateIdentifier(issuer, serialNumber);
    }

    /**
     * Extra name/value pairs beyond the typed attributes; the getter hands out the live map, and
     * adding an existing name replaces its value.
     */
    private Map<String, Object> auxiliaryAttributesMap = new HashMap<String, Object>();

    public Map<String, Object> getAuxiliaryAttributesMap() {
        return auxiliaryAttributesMap;
    }

    public void addAuxiliaryAttribute(String attributeName, Object attributeValue) {
        auxiliaryAttributesMap.put(attributeName, attributeValue);
    }

    /**
     * Each constant carries a string with a T1 to T4 prefix, and toString returns that string
     * instead of the constant name, so concatenating a constant yields text such as "T1.UUID".
     */
    public enum DataStoreAttribute {
        UUID("T1.UUID"), DESCRIPTION("T1.DESCRIPTION"), ISSUERNAME("T1.ISSUERNAME"), SERIALNUMBER("T1.SERIALNUMBER"), SUBJECTNAME("T1.SUBJECTNAME"), CREATIONDATE(
                "T1.CREATIONDATE"), ACTIVATIONDATE("T1.ACTIVATIONDATE"), EXPIRATIONDATE("T1.EXPIRATIONDATE"), DESTROYDATE(
                "T1.DESTROYDATE"), COMPROMISEDATE("T1.COMPROMISEDATE"), OWNER("T1.OWNER"), ARCHIVETIME("T1.ARCHIVETIME"), HASHVALUE(
                "T1.HASHVALUE"), VERSION("T1.VERSION"), NOTIFY("T1.NOTIFY"), TRUSTED("T1.TRUSTED"), DIGITAL_SIGNATURE_ALGORITHM(
                "T1.DIGITAL_SIGNATURE_ALGORITHM"), CERTIFICATE_LENGTH("T1.CERTIFICATE_LENGTH"), KEYSTORELOCATION(
                "T2.KEYSTORELOCATION"), KEYSTOREPWD("T2.KEYSTOREPWD"), KEYSTORETYPE("T2.KEYSTORETYPE"), KEYSTORENAME(
                "T2.KEYSTORENAME"), USERID("T2.USERID"), KEYSTOREID("T3.KEYSTOREID"), ALIAS("T3.ALIAS"), DEVICE_TYPE_ID(
                "T4.UUID"), DEVICE_TYPE_NAME("T4.NAME"), DEVICE_TYPE_FAMILY_ID("T4.FAMILY_ID"), DEVICE_TYPE_ROLE_NAME(
                "T4.ROLE_NAME");

        private String attribute = null;

        public String toString() {
            return this.attribute;
        }

        DataStoreAttribute(String attribute) {
            this.attribute = attribute;
        }
    }

    /**
     * Used to indicate that certificate does not contain valid keying material.
     */
    public boolean getEmptyKeyData() {
        return emptyKeyData;
    }

    /**
     * Used to indicate that certificate does not contain valid keying material.
     */
    public void setEmptyKeyData(boolean emptyKeyData) {
        this.emptyKeyData = emptyKeyData;
    }

    public String getX509ExtSKI() {
        return x509ExtSKI;
    }

    public void setX509ExtSKI(String x509ExtSKI) {
        this.x509ExtSKI = x509ExtSKI;
    }

    //
    // SHA1 thumbprint, hexadecimal of public key string or public key modulus
    //
    public String getSha1PubKeySKI() {
        return sha1PubKeySKI;
    }

    //
    // SHA1 thumbprint, hexadecimal of public key string or public key modulus
    //
    public void setSha1PubKeySKI(String sha1PubKeySKI) {
        this.sha1PubKeySKI = sha1PubKeySKI;
    }
}
