/*
 * Acts as a JSSE X509KeyManager that serves one TLS identity, a certificate and an RSA or other
 * private key, loaded from database tables rather than from a keystore file. The constructor opens
 * one JDBC connection through a JNDI data source, and the certificate and key lookups both run
 * parameterised queries on it. Stored KEY_DATA bytes are decrypted with EncryptionManager, then
 * parsed into X509Certificate or Key objects; RSA blobs go through a DER inspector that recognises
 * X.509, PKCS#8 and PKCS#1 layouts. Failures at any stage are traced and end as null results
 * rather than exceptions to the TLS layer.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.crypto.spec.DHPublicKeySpec;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.X509KeyManager;
import javax.sql.DataSource;

public class SKLMOutboundKeyManager implements X509KeyManager {
    private static final String CLASS_NAME = SKLMOutboundKeyManager.class.getName();
    private static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
    private static KMSDebug debug = KMSDebug.getInstance();
    private static Config config;

    /**
     * Alias that chooseClientAlias must match in the fixed alias list and that chooseServerAlias
     * returns as it stands.
     */
    private String aliasRequired = null;
    private long creationTimestamp = 0;
    
    private static final String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";
    /**
     * The single connection opened by the constructor and shared by getCert and getPrivKey; each
     * query creates and closes its own statement on it.
     */
    Connection conn = null;

    /**
     * Initialises the shared static Config once, then opens the connection; a failed lookup or
     * connect is only traced, so construction still succeeds with conn left null, and later
     * lookups then fail and the key manager answers null.
     */
    public SKLMOutboundKeyManager() throws KLMException {
        String METHOD = "C";
        // Double-checked lazy initialisation: the outer test skips the lock once config is set,
        // and the inner test stops two racing constructors from both calling Config.getInstance.
        if(config == null) {
            synchronized(SKLMOutboundKeyManager.class) {
                if(config == null) {
                    config = Config.getInstance();
                }
            }
        }
        creationTimestamp = System.currentTimeMillis();
        try {
            DataSource dataSource = getDataSource();
            conn = dataSource.getConnection();
            debug.exit("klmstoreapi", CLASS_NAME, METHOD);
        } catch(Throwable th) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, th);
        }
    }

    /**
     * Static factory that simply runs the constructor, so each call opens a fresh connection.
     */
    public static SKLMOutboundKeyManager getNewInstance() throws KLMException {
        return new SKLMOutboundKeyManager();
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        final String METHOD = "chooseClientAlias";
        debug.entry("transport", CLASS_NAME, METHOD);
        String chosenAlias = null;
        String requestedKeyType = null;
        // Only the first requested key type is passed on; issuers and socket play no part in the
        // choice.
        if(keyTypes != null && keyTypes.length > 0) {
            requestedKeyType = keyTypes[0];
        }
        String[] aliasesFound = this.getClientAliases(requestedKeyType, issuers);
        if(aliasesFound != null) {
            // only one server cert is handed out; there is no client cert
            for(int i = 0; i < aliasesFound.length; i++) {
                debug.trace("transport", CLASS_NAME, METHOD, "checking alias [" + i + "]=" + aliasesFound[i]);
                // The null check keeps equals off empty slots; since the loop does not break, a
                // later match would overwrite an earlier one, and with no match the result stays
                // null.
                if(aliasesFound[i] != null && aliasesFound[i].equals(aliasRequired)) {
                    debug.trace("transport", CLASS_NAME, METHOD, "alias found! " + aliasRequired);
                    chosenAlias = aliasesFound[i];
                }
            }
        }
        debug.exit("transport", CLASS_NAME, chosenAlias);
        return chosenAlias;
    }

    /**
     * Returns the preset alias for every key type and issuer list, without consulting
     * getServerAliases.
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        final String METHOD = "chooseServerAlias";
        debug.entry("transport", CLASS_NAME, METHOD);
        return aliasRequired;
    }

    /**
     * The alias argument is ignored: the chain is always built from the configured SSL certificate
     * alias, as a one-element array with no intermediates.
     */
    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        final String METHOD = "getCertificateChain";
        debug.entry("transport", CLASS_NAME, METHOD);
        X509Certificate[] answer = null;
        try {
            X509Certificate cert = getCert();
            debug.trace("transport", CLASS_NAME, METHOD, "Certificate - " + cert.toString());
            // Any exception from getCert, including a NullPointerException when it returns null
            // and toString is called, lands in the catch below, so callers get null rather than an
            // exception.
            answer = new X509Certificate[]{cert};
        } catch(Exception e) {
            debug.trace("transport", CLASS_NAME, METHOD, "NULL Certifictate");
        }
        return answer;
    }
    
    /**
     * Looks up the certificate whose alias is named by the config entry, decrypts it and returns
     * the parsed X.509 object, or null when a query step fails.
     */
    private X509Certificate getCert() {
        final String METHOD = "getCert";
        debug.entry("logic", CLASS_NAME, METHOD);
        String certAlias;
        try {
            // A KLMException while reading the setting selects the default alias "sslserver"
            // below.
            certAlias = (String) config.get(SSL_CERT_ALIAS);
        } catch(KLMException e1) {
            // fall back to the default SSL server certificate alias
            certAlias = "sslserver";
        }
        // Joins the certificate table with its storage table on UUID; the alias is bound as a
        // parameter rather than concatenated.
        String sql = "select ALIAS, KEY_DATA from KMT_CERT,KMT_CERTSTR_RN where " + ""
                + "ALIAS = ? and KMT_CERT.UUID=KMT_CERTSTR_RN.UUID";
        debug.trace("klmstoreapi", CLASS_NAME, METHOD, "selectCmd=" + sql);

        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = conn.prepareStatement(sql);
            st.setString(1, certAlias);
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "selectCmd=" + sql);
                rs = st.executeQuery();

        } catch(SQLException sqlException) {
            // On a prepare or execute failure the statement is closed and rs stays null, which
            // sends control to the early return below.
            if(st != null) {
                try {
                    st.close();                    
                } catch(SQLException e1) {
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
                    return null;
                }
            }
        }

        if(rs == null) {
            debug.exit("klmstoreapi", CLASS_NAME, METHOD, new Object[] { 0 });
            return null;
        }

        KLMCertificate cert = null;
        try {
            // Each row replaces the previous result, so if several rows share the alias the last
            // one returned wins.
            while(rs.next()) {
                cert = processCertificateRow(rs);
            }
        } catch(SQLException e1) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
            return null;
        } catch(TklmDataStoreException e) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e.getMessage());
            return null;
        } finally {
            // Closing through rs.getStatement() releases the prepared statement as well as the
            // result set; a close failure here returns null even after a successful read.
            try {
                if(rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch(SQLException e1) {
                debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
                return null;
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, METHOD, "keys matched=1");
        // With no matching row cert is still null and this dereference throws; getCertificateChain
        // catches it and reports no chain.
        return cert.getCertificateMaterial();
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // A fixed one-entry list; chooseClientAlias can only succeed when aliasRequired equals
        // "sslserver".
        String[] answer = { "sslserver" };
        return answer;
    }

    /**
     * Unlike getCertificateChain, the alias argument is used as the key alias; any exception,
     * including a failed cast or a null key's getAlgorithm call, becomes a null result.
     */
    @Override
    public PrivateKey getPrivateKey(String alias) {
        final String METHOD = "getPrivateKey";
        debug.entry("transport", CLASS_NAME, METHOD);
        PrivateKey key = null;
        try {
            key = getPrivKey(alias);
            debug.trace("transport", CLASS_NAME, METHOD, "PrivateKey " + key.getAlgorithm());
        } catch(Exception e) {
            debug.trace("transport", CLASS_NAME, METHOD, "NULL  PrivateKey");
        }
        return key;
    }

    /**
     * Same query-and-close pattern as getCert, against the key tables, returning the key material
     * of the last matching row.
     */
    private PrivateKey getPrivKey(String alias) {
        final String METHOD = "getPrivKey";
        PrivateKey answer = null;
        debug.entry("logic", CLASS_NAME, METHOD);
        String sql = "select ALIAS, KEY_DATA, ALGORITHM, TYPE, FORMAT from KMT_KEY,KMT_KEYSTR_RN where " + ""
                + "ALIAS = ? and KMT_KEY.UUID=KMT_KEYSTR_RN.UUID";
        debug.trace("klmstoreapi", CLASS_NAME, METHOD, "selectCmd=" + sql);

        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = conn.prepareStatement(sql);
            st.setString(1, alias);
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "selectCmd=" + sql);
                rs = st.executeQuery();

        } catch(SQLException sqlException) {
            if(st != null) {
                try {
                    st.close();
                } catch(SQLException e1) {
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
                    return null;
                }
            }
        }

        if(rs == null) {
            debug.exit("klmstoreapi", CLASS_NAME, METHOD, new Object[] { 0 });
            return null;
        }

        try {
            while(rs.next()) {
                // The cast throws ClassCastException if the stored blob parses to a public key,
                // and processKeyRow returning null makes getKeyMaterial throw; neither exception
                // is caught here, so both surface in getPrivateKey.
                answer = (PrivateKey) processKeyRow(rs).getKeyMaterial();
            }
        } catch(SQLException e1) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
            return null;
        } catch(TklmDataStoreException e) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e.getMessage());
            return null;
        } finally {
            try {
                if(rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch(SQLException e1) {
                debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
                return null;
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, METHOD, "keys matched=1");

        return answer;
    }

    /**
     * Turns one key row into a KLMKey: decrypts KEY_DATA, rebuilds a Key from the ALGORITHM and
     * TYPE columns, and records the stored key format.
     */
    private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String methodName = "processKeyRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KLMKey klmKey = new KLMKey();
        try {

            byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
            // A null KEY_DATA yields an empty KLMKey with no material, which getPrivKey then casts
            // to a null PrivateKey.
            if(arrKeyEnc != null) {
                byte[] decrypted = null;
                try {
                    // Decryption failures are rethrown as TklmDataStoreException so getPrivKey's
                    // catch returns null.
                    decrypted = EncryptionManager.getInstance(true).decrypt(arrKeyEnc);
                } catch(EncryptionException e) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                    throw new TklmDataStoreException(e);
                }

                String strKeyAlg = rs.getString("ALGORITHM");
                String keyType = rs.getString("TYPE");
                Key key = getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);
                klmKey.setKeyMaterial(key);
                
                // FORMAT is an ordinal index into KeyFormat's declaration order, e.g. 0 maps to
                // the first constant; a value outside the enum's range throws
                // ArrayIndexOutOfBoundsException.
                KeyFormat kf = KeyFormat.values()[rs.getInt("FORMAT")];
                klmKey.setKeyFormat(kf);
            }

        } catch(SQLException e1) {
            // A column read failure is traced and reported as null rather than rethrown.
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "ERROR=" + e1.getMessage());
            return null;
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());

        return klmKey;
    }

    /**
     * Advertises no server aliases; server selection relies on chooseServerAlias alone.
     */
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        final String METHOD = "getServerAliases";
        debug.trace("transport", CLASS_NAME, METHOD, "called, returning NULL");
        return null;
    }
    
    /**
     * Chooses the decoder by algorithm name: RSA blobs are sniffed by deduceKey, every other
     * algorithm is read as PKCS#8 private key bytes.
     */
    private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws TklmDataStoreException {

        String methodName = "getKeyFromEncodedBytes";

        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Key key = null;

        try {

            if("RSA".equals(algorithm)) {
                key = deduceKey(encodedBytes);
            }
            else {

                String algStr = new String(algorithm);

                // "EC" is the standard JCA KeyFactory name, so stored "ECDSA" values are mapped to
                // it; other names are passed through unchanged.
                if("ECDSA".equals(algorithm)) {
                    algStr = "EC";
                }

                // No provider is named here, so the highest-priority installed provider for the
                // algorithm is used.
                key = KeyFactory.getInstance(algStr).generatePrivate(new PKCS8EncodedKeySpec(encodedBytes));
            }

        } catch(InvalidKeySpecException e) {

            debug.trace("klmstoreapi", CLASS_NAME, methodName, e);

            // Only the cause is carried into the wrapper, which may be null when the JCA exception
            // had none.
            throw new TklmDataStoreException(e.getCause());

        } catch(NoSuchAlgorithmException e) {

            debug.trace("klmstoreapi", CLASS_NAME, methodName, e);

            throw new TklmDataStoreException(e.getCause());

        } catch(NoSuchProviderException e) {

            debug.trace("klmstoreapi", CLASS_NAME, methodName, e);

            throw new TklmDataStoreException(e.getCause());
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName);

        return key;
    }

    /**
     * Resolves the data source by its fixed JNDI name; a lookup failure is rethrown with that name
     * attached to identify which resource was missing.
     */
    private DataSource getDataSource() throws DataStoreNamingException {

        DataSource ds = null;

        try {

            InitialContext initCtx = new InitialContext();
            ds = (DataSource) initCtx.lookup(DATASOURCE_JNDI_NAME);

            return ds;

        } catch(NamingException namingException) {

            DataStoreNamingException dsne = new DataStoreNamingException(namingException);
            dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
            throw dsne;
        }
    }
    
    /**
     * Builds a KLMCertificate from one row: the alias is always set, and the certificate object
     * only when KEY_DATA is present, decrypts and parses.
     */
    private KLMCertificate processCertificateRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String METHOD = "processCertificateRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD);

        KLMCertificate klmCert = new KLMCertificate();
        try {
            String alias = rs.getString("ALIAS");
            klmCert.setAlias(alias);
            byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
            if(arrKeyEnc != null) {
                byte[] decrypted = null;
                try {
                    decrypted = EncryptionManager.getInstance(true).decrypt(arrKeyEnc);
                } catch(EncryptionException e) {
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD, e);
                    throw new TklmDataStoreException(e);
                }
                try {
                    // The decrypted bytes must be a DER or PEM X.509 certificate for
                    // CertificateFactory to accept them.
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    X509Certificate xklmCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(decrypted));
                    klmCert.setCertificateMaterial(xklmCert);
                } catch (CertificateException e) {
                    // A parse failure is only printed, leaving the certificate material unset, so
                    // getCert returns null for that row.
                    e.printStackTrace();
                }
            }

        } catch(SQLException e1) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD, "ERROR=" + e1.getMessage());
            return null;
        }
        

        debug.exit("klmstoreapi", CLASS_NAME, METHOD, klmCert.toString());

        return klmCert;
    }

    /**
     * Inspects the outer DER structure to decide which KeySpec fits, then rebuilds the key with an
     * RSA KeyFactory from the configured provider, returning a public or private key according to
     * the spec.
     */
    private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException,
    NoSuchAlgorithmException, NoSuchProviderException {
        KeySpec ks = null;
        try {
            // Try to parse the Key blob as a ASN.1 DER sequence
            DerInputStream dis = new DerInputStream(derStuff);
            // Every accepted layout starts with a SEQUENCE tag; anything else is rejected before
            // parsing further.
            int tag = dis.peekByte();
            if (tag != DerValue.tag_Sequence) {
                throw new InvalidKeySpecException("input is not a DER sequence");
            } else {
                DerValue val = dis.getDerValue();
                // The first element inside the outer sequence decides the layout: a nested
                // SEQUENCE means SubjectPublicKeyInfo, an INTEGER means PKCS#1 or PKCS#8.
                tag = val.getData().peekByte();
                switch (tag) {

                case DerValue.tag_Sequence:
                    // Unknown - Might be either ASN.1 encoded
                    // X.509 RSA Public or X.509 DSA Public
                    // Use X509Encoded spec
                    // 0x30 means that we have following x.509 format :
                    // PublicKeyInfo ::= SEQUENCE {
                    // Algorithm AlgorithmIden,
                    // Key BIT STRING }
                    //
                    ks = new X509EncodedKeySpec(derStuff);

                    break;

                case DerValue.tag_Integer: // PKCS#1 format ...

                    // 0x02 means that we have some Integers that
                    // can be a private key or a public key

                    // either the version or the modulus
                    BigInteger first = val.getData().getBigInteger();

                    // We must differentiate between a private key (version)
                    // and a public key (modulus)
                    if (BigInteger.ZERO.equals(first)
                            || BigInteger.ONE.equals(first)) { // It is the
                        // version of
                        // a private key

                        // Check if next is an sequence and then an OID ...
                        if (BigInteger.ZERO.equals(first)) {
                            // The reads from val's data consume the sequence's elements in order,
                            // so after the version this peeks at the following element.
                            tag = val.getData().peekByte();
                            if (tag == DerValue.tag_Sequence) {// Can be a
                                // PKCS#8 Private Key
                                val = val.getData().getDerValue();
                                tag = val.getData().peekByte();
                                // Version 0 followed by a SEQUENCE that opens with an OID is the
                                // PKCS#8 PrivateKeyInfo shape, so the whole original blob is
                                // handed over unchanged.
                                if (tag == DerValue.tag_ObjectId) {// it is a
                                    // PKCS#8 private key
                                    ks = new PKCS8EncodedKeySpec(derStuff);
                                    break;
                                }
                            }
                        }

                        // OK - it is not from PKCS#8 ...

                        boolean canDoMultiPrime = false;
                        boolean canDoCrtPrivate = false;
                        BigInteger coefficient = null;
                        BigInteger primeExponentQ = null;
                        BigInteger primeExponentP = null;
                        BigInteger primeQ = null;
                        BigInteger primeP = null;
                        BigInteger otherPrimeInfo[] = new BigInteger[3];
                        BigInteger publicExponent;
                        BigInteger privateExponent;
                        // PKCS#1 RSAPrivateKey order after the version: modulus, public exponent,
                        // private exponent, then the optional CRT fields read below.
                        BigInteger modulus = val.getData().getBigInteger();
                        publicExponent = val.getData().getBigInteger();
                        privateExponent = val.getData().getBigInteger();
                        ArrayList<RSAOtherPrimeInfo> aropi = new ArrayList<RSAOtherPrimeInfo>();

                        // Try to get CRT components
                        try {

                            // The five CRT values come next; running out of elements throws
                            // IOException, leaving canDoCrtPrivate false.
                            primeP = val.getData().getBigInteger();
                            primeQ = val.getData().getBigInteger();
                            primeExponentP = val.getData().getBigInteger();
                            primeExponentQ = val.getData().getBigInteger();
                            coefficient = val.getData().getBigInteger();
                            canDoCrtPrivate = true;

                            // Let's check if we can do more (2 primes is RSA
                            // standard ...)
                            DerValue val2 = val.getData().getDerValue();
                            // Let's try ...
                            try {
                                // Each pass reads three integers into the reused array and appends
                                // them as one other-prime entry; the loop ends only when a read
                                // throws IOException at the end of the sequence.
                                while (true) {
                                    for (int i = 0; i < otherPrimeInfo.length; i++) {
                                        otherPrimeInfo[i] = val2.getData()
                                                .getBigInteger();
                                    }
                                    // RSAOtherPrimeInfo receives the current array values, so
                                    // refilling the array on the next pass does not change entries
                                    // already added.
                                    aropi.add(new RSAOtherPrimeInfo(otherPrimeInfo[0],
                                            otherPrimeInfo[1], otherPrimeInfo[2]));
                                    canDoMultiPrime = true;
                                }
                            } // Exception when we reach end of sequence ...
                            catch (java.io.IOException e) {
                            }
                        } catch (java.io.IOException e) {
                            // no further components present
                        }

                        // Preference goes from most complete to least: multi-prime CRT if any
                        // extra prime was read, then two-prime CRT, then the plain spec.
                        if (canDoMultiPrime) {

                            ks = new RSAMultiPrimePrivateCrtKeySpec(modulus,
                                    publicExponent, privateExponent, primeP, primeQ,
                                    primeExponentP, primeExponentQ, coefficient,
                                    aropi.toArray(new RSAOtherPrimeInfo[0]));
                        } else if (canDoCrtPrivate) {

                            ks = new RSAPrivateCrtKeySpec(modulus, publicExponent,
                                    privateExponent, primeP, primeQ, primeExponentP,
                                    primeExponentQ, coefficient);
                        } else {

                            ks = new RSAPrivateKeySpec(first, privateExponent);
                        }
                    } else { // It is an RSA public key (modulus, exponent)

                        // Here the first INTEGER was neither 0 nor 1, so it is taken as the
                        // modulus; for a PKCS#1 RSAPublicKey SEQUENCE {n, e} this yields
                        // RSAPublicKeySpec(n, e).
                        BigInteger second = val.getData().getBigInteger();
                        ks = new RSAPublicKeySpec(first, second);

                    }
                } // switch

            }
        } catch (IOException e) {
            // DER parsing errors are reported as InvalidKeySpecException, keeping the original
            // exception as the cause.
            throw new InvalidKeySpecException(e.getMessage(), e);
        }

        // The following code is to reconstruct the Key from the KeySpec ...
        KeyFactory kf = KeyFactory.getInstance("RSA", this.getProviderName());

        Key wrapKey = null;

        // Public-key spec types go to generatePublic and everything else to generatePrivate, since
        // a KeyFactory rejects a spec passed to the wrong method.
        if (ks instanceof X509EncodedKeySpec
                || ks instanceof RSAPublicKeySpec
                || ks instanceof ECPublicKeySpec
                || ks instanceof DHPublicKeySpec
                || ks instanceof DSAPublicKeySpec) {
            wrapKey = kf.generatePublic(ks);
        } else {
            wrapKey = kf.generatePrivate(ks);
        }
        // The returned key may be public, so callers that need a PrivateKey must cast.
        return wrapKey;
    }
    
    /**
     * Picks the JCE provider from the "fips" setting and registers it, so the later
     * KeyFactory.getInstance call can find it by name.
     */
    private String getProviderName() {
        debug.entry("klmapi", CLASS_NAME, "getProviderName()");
        String providerName = null;
        String FIPSString = null;
        try {
            FIPSString = (String) config.get("fips");
            debug.trace("klmapi", CLASS_NAME, "getProviderName(String)", "FIPSString=" + FIPSString);
        } catch(KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, "getProviderName()", ex);
            // not much we can do here -- we just continue and assume that fips is OFF.
        }
        // Only a value equal to "ON" ignoring case enables the FIPS provider; a missing value or a
        // config error falls through to the regular provider.
        if(FIPSString != null && FIPSString.compareToIgnoreCase("ON") == 0) {
            providerName = TKLMUtil.getConfiguredJCEFipsProvider();
            debug.trace("klmapi", CLASS_NAME, "getProviderName()", "use crypto provider " + providerName);
            // Registering before returning matters because KeyFactory.getInstance with a provider
            // name fails with NoSuchProviderException for an unregistered provider.
            TKLMUtil.addProvider(providerName);
        } else {
            providerName = TKLMUtil.getConfiguredJCEProvider();
            TKLMUtil.addProvider(providerName);
            debug.trace("klmapi", CLASS_NAME, "Crypto()", "use crypto provider " + providerName);
        }
        debug.exit("klmapi", CLASS_NAME, "Crypto()");
        return providerName;
    }
}
