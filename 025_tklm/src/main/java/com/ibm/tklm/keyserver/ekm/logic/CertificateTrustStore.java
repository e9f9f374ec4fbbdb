package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class CertificateTrustStore {

    protected KMSDebug debug = KMSDebug.getInstance();
    protected static Audit audit;
    protected static final String component;
    public static final String configKey;
    public static final String moduleName;
    protected static KeyStore keyStore;
    protected static final PropertyResource resources;
    private static final String[] strings;

    private void initialize()
            throws IOException, CertificateException, KLMException {

        try {
            loadKeyStore();
        } catch (Exception e) {
            this.debug
                    .trace(strings[38], component, strings[30],
                            e);
        }
    }

    private void loadKeyStore()
            throws KLMException {

        this.debug.entry(strings[38], component, strings[35]);
        try {
            if (keyStore != null)
                return;

            String certStorePath = EncryptionManager.getKeystoreDir()
                    + File.separator + strings[6];
            this.debug.trace(strings[38], component, strings[30],
                    strings[20] + certStorePath);

            File certStore = new File(certStorePath);
            keyStore = KeyStore.getInstance(strings[10],
                    TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);

            if (!certStore.exists()) {
                this.debug.trace(strings[38], component, strings[11],
                        certStorePath);
                try {
                    if (audit.isOn(strings[37], strings[42])) {
                        Runtime_Event run_event = new Runtime_Event(
                                this,
                                strings[28],
                                resources
                                        .getString(strings[3]),
                                false);
                        run_event
                                .setAuditMsg(certStorePath);
                        audit
                                .record((Runtime_Event) run_event);
                    }
                } catch (KLMException klme) {
                }
                throw new KLMException(strings[24]);
            }

            this.debug
                    .trace(strings[38], component, strings[8],
                            strings[25]);

            FileInputStream fin = new FileInputStream(certStorePath);
            keyStore.load(fin,
                    TrustStore.getPassword());
            fin.close();
            this.debug.exit(strings[38], component, strings[4]);
        } catch (Exception e) {
            keyStore = null;
            try {
                if (audit.isOn(strings[27], strings[15])) {
                    Runtime_Event run_event = new Runtime_Event(
                            this,
                            strings[45],
                            resources.getString(strings[16]),
                            false);
                    run_event.setAuditMsg(e
                            .getLocalizedMessage());
                    audit.record((Runtime_Event) run_event);
                }
            } catch (KLMException klme) {
            }
            this.debug.trace(strings[38], component, strings[30],
                    e);
            throw new KLMException(strings[43]
                    + e.getLocalizedMessage());
        }
        try {
            if (audit.isOn(strings[27], strings[5])) {
                Runtime_Event run_event = new Runtime_Event(this,
                        strings[45],
                        resources
                                .getString(strings[31]),
                        true);
                audit.record((Runtime_Event) run_event);
            }
        } catch (KLMException klme) {
        }
        this.debug
                .exit(strings[38], component, strings[30]);
    }

    public CertificateTrustStore(KeyServerManager manager) throws KLMException {

        this.debug.entry(strings[2], strings[39],
                strings[12]);
        try {
            audit = Audit.getInstance();
            initialize();
        } catch (Exception e) {
            this.debug.trace(strings[38], component,
                    strings[9],
                    strings[13] + e);
        }
        this.debug.exit(strings[38], component, strings[21]);
    }

    public byte[][] getPublicKeys()
            throws KeyStoreException {

        byte[][] publicKeys = null;
        try {
            Enumeration en = keyStore.aliases();
            ArrayList<PublicKey> keys = new ArrayList();
            while (en.hasMoreElements()) {
                String alias = (String) en.nextElement();
                if (keyStore.isCertificateEntry(alias)) {
                    Certificate cert = keyStore.getCertificate(alias);
                    keys.add(((X509Certificate) cert)
                            .getPublicKey());
                }
            }

            if (!keys.isEmpty()) {
                publicKeys = new byte[keys.size()][];
                for (int i = 0; i < keys.size(); ++i)
                    publicKeys[i] = ((PublicKey) keys.get(i))
                            .getEncoded();
            }
        } catch (KeyStoreException kse) {
            this.debug.trace(strings[38], component, strings[0],
                    kse);
            throw kse;
        }
        return publicKeys;
    }

    public boolean isTrusted(X509Certificate clientCert)
            throws KLMException {

        this.debug.trace(strings[38], component, strings[14],
                clientCert.toString());
        this.debug.trace(
                strings[38],
                component,
                strings[33],
                clientCert.getIssuerDN()
                        .toString());
        try {
            clientCert.checkValidity();
        } catch (CertificateExpiredException e) {
            this.debug.trace(strings[38], component, strings[22], e);
            throw new KLMException(strings[46]);
        } catch (CertificateNotYetValidException e) {
            this.debug.trace(strings[38], component, strings[22], e);
            throw new KLMException(strings[26]);
        }
        try {
            Enumeration aliasEnum = keyStore.aliases();

            while (aliasEnum.hasMoreElements()) {
                String alias = (String) aliasEnum.nextElement();

                if (keyStore.isCertificateEntry(alias)) {
                    Certificate cert = keyStore.getCertificate(alias);
                    X509Certificate certificate = (X509Certificate) cert;
                    this.debug.trace(strings[38], component,
                            strings[41], alias);
                    this.debug.trace(strings[38], component,
                            strings[36],
                            certificate.toString());

                    if (!clientCert.getIssuerX500Principal().equals(
                            certificate.getSubjectX500Principal())) {
                        // not issued by this entry: trusted only if it is the stored certificate itself
                        if (clientCert.getSubjectX500Principal().equals(certificate
                                .getSubjectX500Principal())) {
                            this.debug
                                    .trace(strings[38],
                                            component,
                                            strings[18],
                                            strings[44]
                                                    + alias);
                            if (certificate.equals(clientCert)) {
                                this.debug
                                        .exit(strings[38],
                                                component,
                                                strings[1],
                                                true);
                                return true;
                            }
                        }
                    } else {
                        this.debug.trace(strings[38], component,
                                strings[7],
                                strings[19] + alias);

                        PublicKey key = certificate.getPublicKey();
                        try {
                            clientCert.verify(key);
                            this.debug.exit(
                                    strings[38],
                                    component,
                                    strings[23],
                                    true);
                            return true;
                        } catch (Exception e) {
                            this.debug.trace(strings[38], component,
                                    strings[32], e);
                        }
                    }
                }
            }
        } catch (Exception ke) {
            this.debug.trace(strings[38], component, strings[22], ke);
            throw new KLMException(ke);
        }

        this.debug.exit(strings[38], component, strings[22], false);

        return false;
    }

    public boolean isAnyTrusted(X509Certificate[] clientCerts)
            throws KLMException {

        boolean isTrusted = false;
        for (int i = 0; i < clientCerts.length; ++i) {
            isTrusted = isTrusted(clientCerts[i]);
            if (isTrusted)
                return true;
        }
        return false;
    }

    static {
        // the strings are stored XOR-encoded in two blocks of length-prefixed segments
        String[] decoded = new String[47];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0014';
        int offset = -1;
        int seed = 88;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0004';
            offset = -1;
            seed = 83;
            lastBlock = true;
        }
        strings = decoded;
        component = strings[34];
        moduleName = strings[40];
        configKey = strings[29];
        audit = null;
        resources = new PropertyResource(
                strings[17]);
    }
}
