package com.ibm.tklm.server.api.spi.impl;

import com.ibm.security.x509.RDN;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static Audit audit = APIUtil.getAudit();

    private void auditFailure(String action, String keyInfo, String keyDB, Throwable e) {
        String messageId;
        Object[] tokens;

        // A KLMException supplies its message ID and tokens. Any other throwable supplies its
        // localized message, which may be null, and no tokens.
        if (e instanceof KLMException) {
            messageId = ((KLMException) e).getMessageID();
        } else {
            messageId = e.getLocalizedMessage();
        }

        if (e instanceof KLMException)
            tokens = ((KLMException) e).getTokens();
        else
            tokens = null;

        auditFailure(action, keyInfo, keyDB, messageId, tokens);
    }

    private void auditFailure(String action, String keyInfo, String keyDB, String messageID, Object[] tokens) {

        // With no audit facility nothing is recorded. Errors while recording are only traced, so
        // auditing never replaces the failure being reported.
        if (audit == null) {
            return;
        }

        try {
            if (audit.isOn("key_management", "failure")) {
                MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), false, keyInfo,
                        keyDB);
                event.setAuditMsg(messageID);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    private void auditFailure(String action, String keyInfo, String keyDB, String message) {

        if (audit == null) {
            return;
        }

        // Events are recorded only when key_management failure auditing is on. The event is marked
        // unsuccessful and carries the current caller ID.
        try {
            if (audit.isOn("key_management", "failure")) {
                MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), false, keyInfo,
                        keyDB);
                event.setAuditMsg(message);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    private boolean datesInOrder(Date activation, Date expiration, Date retirement, Date destroy) {
        debug.trace("klmapi", CLASS_NAME, "datesInOrder", "compare date time: " + "activation date="
                + activation + ", expiration date=" + expiration + ", retirement date=" + retirement
                + ", destroy date=" + destroy);

        if (activation != null) {
            // Every pair of non-null dates must be strictly increasing in the order activation,
            // expiration, retirement, destroy. Two dates at the same instant fail. A null date
            // adds no constraint.
            if (expiration != null && !activation.before(expiration)) {
                return false;
            }

            if (retirement != null && !activation.before(retirement)) {
                return false;
            }

            if (destroy != null && !activation.before(destroy)) {
                return false;
            }
        }

        if (expiration != null) {
            if (retirement != null && !expiration.before(retirement)) {
                return false;
            }

            if (destroy != null && !expiration.before(destroy)) {
                return false;
            }
        }

        if (retirement != null && destroy != null && !retirement.before(destroy)) {
            return false;
        }

        return true;

    }

    // Verify that the current date comes after all the earlier dates (if the date exists)
    // and before all the later dates (if they exist).
    private boolean isValidState(Date[] earlierDates, Date currentDate, Date[] laterDates) {
        if (earlierDates != null) {
            for (int i = 0; i < earlierDates.length; i++) {
                if (earlierDates[i] != null) {
                    // The current date must be strictly after each non-null earlier date but may
                    // equal a later date. current == earlier returns false, while current == later
                    // returns true. Null arrays and null entries are ignored. currentDate itself
                    // must be non-null.
                    if (!currentDate.after(earlierDates[i])) {
                        return false;
                    }
                }
            }
        }
        if (laterDates != null) {
            for (int i = 0; i < laterDates.length; i++) {
                if (laterDates[i] != null) {
                    if (currentDate.after(laterDates[i])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void checkExpirationDate(Date expirationDate, KLMKey targetKey, int dateType) throws KLMException {
        Date activationDate = targetKey.getActivationDate();
        Date deactivationDate = targetKey.getDeactivationDate();
        Date destroyDate = targetKey.getDestroyDate();
        checkDate(expirationDate, activationDate, deactivationDate, destroyDate, dateType);
    }

    private void checkExpirationDate(Date expirationDate, KLMCertificate targetCert, int dateType) throws KLMException {
        Date activationDate = targetCert.getActivationDate();
        Date deactivationDate = targetCert.getDeactivationDate();
        Date destroyDate = targetCert.getDestroyDate();
        checkDate(expirationDate, activationDate, deactivationDate, destroyDate, dateType);
    }

    private void checkDate(Date expirationDate, Date activationDate, Date deactivationDate, Date destroyDate,
            int dateType) throws KLMException {
        // The bounds are inclusive: an expiration equal to activation, deactivation or destroy
        // passes. The first violated bound decides the message, and dateType is passed as its only
        // token. expirationDate must be non-null.
        if (activationDate != null && expirationDate.before(activationDate)) {
            throw new KLMException("CTGKM0546E", new Object[] { new Integer(dateType) });
        }
        if (deactivationDate != null && expirationDate.after(deactivationDate)) {
            throw new KLMException("CTGKM0547E", new Object[] { new Integer(dateType) });
        }
        if (destroyDate != null && expirationDate.after(destroyDate)) {
            throw new KLMException("CTGKM0548E", new Object[] { new Integer(dateType) });
        }
    }

    private void dumpDN(String dn, String parm) {
        try {
            X500Name x500 = null;
            x500 = new X500Name(dn); // get X500Name

            // DN contents reach the trace only when secret tags may be shown; otherwise they are
            // masked. This method only traces, and a parse failure is logged and swallowed.
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", parm + " = \"" + dn + "\", "
                        + "X500name(..).toString=" + x500.toString() + "\n X500Name(..).getRFC2253Name="
                        + x500.getRFC2253Name() + "\n X500Name(..).RFC2253CanonicalName="
                        + x500.getRFC2253CanonicalName());
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");

            StringBuffer buf = new StringBuffer(128);
            // RDNs are appended from the highest index down to 0, separated by commas with none
            // trailing. For three RDNs the result is "rdn2,rdn1,rdn0".
            for (int i = x500.size() - 1; i >= 0; --i) {
                RDN rdn = x500.getRDN(i);
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmapi", CLASS_NAME, "dumpDN", "RDN[" + i + "] = " + "toString = "
                            + rdn.toString() + ", toRFC1779String = " + rdn.toRFC1779String() + ", toRFC2253String = "
                            + rdn.toRFC2253String() + ", toRFC2253String(true) = " + rdn.toRFC2253String(true)
                            + ", toRFC2253String(false) = " + rdn.toRFC2253String(false));
                else
                    debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");

                buf.append(rdn.toString());
                if (i != 0)
                    buf.append(',');
            }
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "converted DN string=" + buf
                        + "\n X500Name(converted).getRFC2253Name=" + new X500Name(buf.toString()).getRFC2253Name()
                        + "\n X500Name(converted).RFC2253CanonicalName="
                        + new X500Name(buf.toString()).getRFC2253CanonicalName());
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "converted DN string=******");
        } catch (IOException e) {
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"" + dn + "\" to DN", e);
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"******\" to DN", e);
        }
    }

    // Compare the subject name from the database with the subject name from the X509 certificate,
    // and make sure that it is the same certificate.
    private void checkMatchingCert(KLMCertificate targetCert, X509Certificate newCert) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "checkMatchingCert");
        String subjectNameFromDB = targetCert.getSubjectName();
        String subjectNameFromCert = newCert.getSubjectX500Principal().getName();
        dumpDN(subjectNameFromDB, "KLMCertificate.getSubjectName()");
        dumpDN(subjectNameFromCert, "X509Certificate.getSubjectX500Principal().getName()");

        X500Name name1 = null; // from db
        X500Name name2 = null; // from cert
        try {
            name1 = new X500Name(subjectNameFromDB);
            name2 = new X500Name(subjectNameFromCert);
        } catch (IOException ex) {
            // A subject string from either source that cannot be parsed ends the check with
            // CTGKM0517E. dumpDN above only traces such a parse error.
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", ex);
            throw new KLMException("CTGKM0517E");
        }

        // The stored subject string and the string from getSubjectX500Principal().getName() may be
        // formatted differently, so the names are compared four ways: X500Name equality,
        // case-insensitive toString, RFC 2253 and RFC 1779. CTGKM0549E is thrown only when all
        // four differ.
        boolean compK = name1.equals(name2);
        boolean compC = name1.toString().equalsIgnoreCase(name2.toString());
        String name1_rfc2253 = name1.getRFC2253Name(); // from DB
        String name2_rfc2253 = name2.getRFC2253Name(); // from cert
        boolean compD = name1_rfc2253.equals(name2_rfc2253);
        String name1_rfc1779 = name1.getRFC1779Name();
        String name2_rfc1779 = name2.getRFC1779Name();
        boolean compE = name1_rfc1779.equals(name2_rfc1779);
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
                    "X500Name.equals: " + compK + "X500Name.toString.equals: " + compC + "\nrfc2253.equals: " + compD
                            + " (" + name1_rfc2253 + "; " + name2_rfc2253 + ")" + "\nrfc1779.equals: " + compE + " ("
                            + name1_rfc1779 + "; " + name2_rfc1779 + ")");
        else
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "******");

        // The names match if any of the comparisons succeeds.
        if (!(compK || compC || compD || compE)) {
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "subject names do not match" + ", name"
                        + " in cert:" + name2.getRFC2253Name() + ", name" + " in database:" + name1.getRFC2253Name());
            else
                debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
                        "subject names do not match, name in cert:******, name in database:******");

            throw new KLMException("CTGKM0549E");
        }
        debug.exit("klmapi", CLASS_NAME, "checkMatchingCert");
    }

    // Verify the key material with the certificate
    private boolean verifyKeyCert(KLMKey[] targetKeys, X509Certificate cert) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "verifyKeyCert");
        PublicKey pub = cert.getPublicKey();
        boolean verified = false;

        Crypto crypto = null;

        for (int i = 0; i < targetKeys.length; i++) {
            String keyType = targetKeys[i].getType();
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" + i + "]:" + targetKeys[i]);
            else
                debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" + i + "]:******");

            // This is a substring match on the type name. Entries whose type does not contain it
            // are skipped without any check.
            if (keyType.contains(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
                PrivateKey priv = null;

                try {
                    KLMKeyStore ksObj = APIUtil.getDataStore().getKeyStoreMeta(targetKeys[i].getKeyStoreName());
                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "Get the keystore meta: " + ksObj);

                    crypto = new Crypto(ksObj);

                    KLMKey[] privKey = APIUtil.getDataStore().getKeyMaterialByAlias(targetKeys[i].getAlias(),
                            ObjectType.ObjectTypes.PRIVATE_KEY);
                    // Only the first entry returned for the alias is used. An empty result throws
                    // inside this try and is reported as CTGKM0585E.
                    priv = (PrivateKey) privKey[0].getKeyMaterial();

                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert",
                            "Get the private key material from keystore");

                } catch (Exception ex) {
                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", ex);
                    throw new KLMException("CTGKM0585E", ex);
                }

                try {
                    // The search stops at the first private key that pairs with the certificate's
                    // public key. An exception from verifyKeyPair skips that key and tries the
                    // next. Failure to load keystore metadata or key material aborts the whole
                    // check with CTGKM0585E. Returns false when nothing matched, including an
                    // empty array or one with no private keys.
                    if (crypto.verifyKeyPair(priv, pub)) {
                        verified = true;
                        break;
                    }
                } catch (Exception ex) {
                    // a key that cannot be verified is skipped
                }
            } // end if type is private
        } // end for

        debug.exit("klmapi", CLASS_NAME, "verifyKeyCert");
        return verified;
    }

    // This method list all the groups this certificate belongs to, get the object of the group that this certificate
    // belongs to
    // and remove this certificate from the group.
    private void deleteKeyGroupEntry(KLMCertificate targetCert) throws KLMException {
        GroupServiceImpl groupServiceImpl = new GroupServiceImpl();
        Collection<String> list = targetCert.getCertGroupIDs();
        debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group ids");

        // A null collection means the certificate is in no group. Groups are left one at a time,
        // so an exception on one group stops the loop and later groups keep the certificate.
        if (list != null) {
            for (Iterator<String> it = list.iterator(); it.hasNext();) {
                String id = it.next();
                debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group id" + id);

                // Only the UUID is set on the group passed to deleteGroupEntry.
                KLMKeyGroup group = new KLMKeyGroup();
                group.setUuid(id);

                groupServiceImpl.deleteGroupEntry(targetCert, group);
            }
        } else {
            debug.trace("klmapi", CLASS_NAME, "deleteKeyGrouspEntry",
                    "this cert does not belong to any key group");
        }

        return;
    }

    // Reads from the configuration whether hardware protection is required for symmetric keys.
    private boolean checkCCAFlag() throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "checkCCAFlag");

        String configLocation = null;

        // Any failure to locate the configuration directory is rethrown as a KLMException carrying
        // the cause's message.
        try {
            configLocation = TKLMUtil.getConfigLocation();
        } catch (Exception e) {
            throw new KLMException(e.getMessage(), e);
        }

        String configFile = TKLMUtil.CONFIG_FILE;
        // The path is plain concatenation, so configLocation must already end with a separator.
        String configFilePath = configLocation + configFile;

        Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

        debug.trace("klmapi", CLASS_NAME, "checkCCAFlag",
                "Initializing configuration file: " + configFilePath);

        config.init(configFilePath);

        Object val = config.get("requireHardwareProtectionForSymmetricKeys");

        // An unset property means false. Any value other than "true", ignoring case, also means
        // false.
        if (val == null) {
            debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
            return false;
        }

        String flagOn = val.toString();

        if (flagOn.equalsIgnoreCase("true")) {
            debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", true);
            return true;
        }

        debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
        return false;
    }

    // Reads from the configuration whether SHA-2 signatures are required; defaults to true when unset.
    private boolean getUseSHA2Flag() throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "getUseSHA2Flag");

        String configLocation = null;

        try {
            configLocation = TKLMUtil.getConfigLocation();
        } catch (Exception e) {
            throw new KLMException(e.getMessage(), e);
        }

        String configFile = TKLMUtil.CONFIG_FILE;
        String configFilePath = configLocation + configFile;

        Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

        debug.trace("klmapi", CLASS_NAME, "getUseSHA2Flag",
                "Initializing configuration file: " + configFilePath);

        config.init(configFilePath);

        Object val = config.get("requireSHA2Signatures");

        // Unlike checkCCAFlag, an unset property means true. An explicit value other than "true",
        // ignoring case, still means false.
        if (val == null) {
            debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
            return true;
        }

        String flagOn = val.toString();

        if (flagOn.equalsIgnoreCase("true")) {
            debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
            return true;
        }

        debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", false);
        return false;
    }

    private void modifyKeyTemplateForZOS(KLMKeyStore ksObj, KLMKeyTemplate keyTemplate, boolean useCCA)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");

        String version = System.getProperty("os.version");
        String osName = System.getProperty("os.name");

        debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Version: " + version);
        debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Name: " + osName);

        // Any missing input leaves the template's key size unchanged.
        if (osName == null || version == null || keyTemplate == null || ksObj == null) {
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size.");
            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
            return;
        }

        // The key size can change only on z/OS with os.version exactly "01.09.00". On every other
        // system the template is left as it is.
        if (version.equalsIgnoreCase("01.09.00") && osName.equalsIgnoreCase("z/OS")) {
            DataStoreLocal dao = APIUtil.getDataStore();

            String keyStoreType = null;
            KLMKeyStore klms = null;
            if (ksObj != null) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Searching for metadata for keystore: " + ksObj.getKeyStoreName());
                // The keystore type comes from metadata re-read from the data store by name, not
                // from ksObj. If no metadata is found the type stays null and the default key size
                // is kept.
                klms = dao.getKeyStoreMeta(ksObj.getKeyStoreName());
                if (klms != null) {
                    keyStoreType = klms.getKeyStoreType();
                } else {
                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                            "Keystore metadata is null");
                }
            } else {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore is null");
            }

            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "useCCA: " + useCCA);
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore type: " + keyStoreType);

            // JCERACFKS forces a 1024-bit key whatever useCCA is. JCECCARACFKS forces it only when
            // useCCA is false. Any other type keeps the template's size.
            if ("JCERACFKS".equalsIgnoreCase(keyStoreType)) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using key size of 1024 scenerio 1");
                keyTemplate.setKeysize(1024);
            } else if ("JCECCARACFKS".equalsIgnoreCase(keyStoreType) && !useCCA) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using key size of 1024 scenerio 2");
                keyTemplate.setKeysize(1024);
            } else {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using default key size of " + keyTemplate.getKeysize());
            }

            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
        } else {
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                    "Using default key size of " + keyTemplate.getKeysize());
            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");

            return;
        }
    }
}
