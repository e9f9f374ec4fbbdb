/*
 * Derives a text credential from a certificate by hashing the encoding of its public key with a
 * MessageDigest and Base64-encoding the digest after a "THUMB=" prefix. ThumbCredential runs this
 * once in its constructor and keeps both the string and the certificate. The nested CredBuilder
 * holds static helpers, including variants that read the peer certificate from a live SSLSocket
 * session or take a caller's digest and prefix. Since only the public key is hashed, two
 * certificates over the same key yield the same string.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.misc.BASE64Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class ThumbCredential{

    private String thumbprintS;

    private Certificate thisCert;

    /**
     * Constructor for this class
     *
     */
    public ThumbCredential(Certificate cert){
        thisCert = cert;
        // Computed once here, so toString and getValueAsString return the same stored text without
        // rehashing.
        thumbprintS = CredBuilder.getCredsAsThumbString(cert);
    }

    @Override
    public String toString() {
        return thumbprintS;
    }

    public String getValueAsString(){
        return thumbprintS;
    }

    public Certificate getValueAsCertificate(){
        return thisCert;
    }

    static class CredBuilder {
        public static final String EMPTY_S = "";
        public static final String DEFAULT_ALG = "SHA5";
        public static final String DEFAULT_PREFIX = "THUMB=";

        public static String getCredsAsThumbString(SSLSocket sSocket, MessageDigest md){
            return getCredsAsString(sSocket,md,DEFAULT_PREFIX);
        }

        /**
         * Returns the empty string when the session is invalid or the peer certificates cannot be
         * read. Otherwise it returns the prefix, if not null, followed by the Base64 digest of the
         * first peer certificate's public key.
         */
        public static String getCredsAsString (SSLSocket sSocket, MessageDigest md, String prefix){
            Certificate [] certs = null;
            Certificate peerCert;
            String ans = EMPTY_S;
            SSLSession session = sSocket.getSession();
            if(session.isValid()) {
                try {
                    certs = session.getPeerCertificates();
                } catch (Exception e) {
                    // peer not verified yet
                    return ans;
                }
                // The first entry of getPeerCertificates is the peer's own certificate, ahead of
                // any issuing authorities.
                peerCert = certs[0];
                PublicKey pk = peerCert.getPublicKey();
                BASE64Encoder be = new BASE64Encoder();

                // Reset clears any earlier input left in a shared digester, so the digest covers
                // only this key.
                md.reset();
                byte[] thumbprint;
                thumbprint = md.digest(pk.getEncoded());
                if ( prefix != null) {
                    ans = prefix;
                }
                ans += be.encode(thumbprint);
            }
            return ans;
        }

        /**
         * A null name falls back to DEFAULT_ALG, and an unknown algorithm is swallowed and gives
         * null instead of an exception.
         */
        public static MessageDigest getCredDigester(String alg){
            MessageDigest md = null;
            if( alg == null) {
                alg = DEFAULT_ALG;
            }

            try {
                md = MessageDigest.getInstance(alg);
            } catch (NoSuchAlgorithmException e) {
            }
            return md;
        }

        /**
         * Lock used by getCredsAsThumbString so that its calls run one at a time.
         */
        static Object SYNCH_OBJECT = new Object();

        /**
         * Same hashing as the socket variant, but it starts from a given certificate with no
         * session check. A null prefix leaves just the Base64 text.
         */
        public static String getCredsAsString(Certificate peerCert, MessageDigest md, String prefix) {
            String ans = EMPTY_S;
            PublicKey pk = peerCert.getPublicKey();
            BASE64Encoder be = new BASE64Encoder();

            md.reset();
            byte[] thumbprint;
            thumbprint = md.digest(pk.getEncoded());
            if ( prefix != null) {
                ans = prefix;
            }
            ans += be.encode(thumbprint);
            return ans;
        }

        /**
         * Creates a digester with the default algorithm and hashes under SYNCH_OBJECT with the
         * "THUMB=" prefix.
         */
        public static String getCredsAsThumbString(Certificate cert) {
            synchronized (SYNCH_OBJECT) {
                MessageDigest md = getCredDigester(DEFAULT_ALG);
                return getCredsAsString(cert, md, DEFAULT_PREFIX);
            }
        }

        /**
         * Private so CredBuilder is used only through its static methods.
         */
        private CredBuilder(){
            
        }
    }
}
