// Stand-in for the maker's subject key identifier factory (com.ibm.security.keystoreski.SKIDefinitionFactory).
// The X.509 definition reads the certificate's SubjectKeyIdentifier extension (2.5.29.14); the SHA-1
// definition hashes the subjectPublicKey bits of the certificate's public key (RFC 5280, 4.2.1.2 (1)).
// Both give the identifier as upper-case hex.
package com.ibm.security.keystoreski;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HexFormat;

public class SKIDefinitionFactory {

    public static SKIDefinition newX509ExtensionSKIDefinition() {
        return cert -> {
            byte[] ext = cert.getExtensionValue("2.5.29.14");
            if (ext == null) {
                return null;
            }
            // OCTET STRING (extension value) holding the OCTET STRING of the identifier
            byte[] inner = content(ext, 0);
            return HexFormat.of().withUpperCase().formatHex(content(inner, 0));
        };
    }

    public static SKIDefinition newSHA1PublicKeySKIDefinition() {
        return cert -> {
            // SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
            byte[] spki = content(cert.getPublicKey().getEncoded(), 0);
            byte[] bits = content(spki, end(spki, 0));
            try {
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(bits, 1, bits.length));
                return HexFormat.of().withUpperCase().formatHex(sha1);
            } catch (Exception e) {
                return null;
            }
        };
    }

    /** The content octets of the DER element starting at off. */
    private static byte[] content(byte[] der, int off) {
        int[] h = header(der, off);
        return Arrays.copyOfRange(der, h[0], h[0] + h[1]);
    }

    /** The offset just past the DER element starting at off. */
    private static int end(byte[] der, int off) {
        int[] h = header(der, off);
        return h[0] + h[1];
    }

    /** {content offset, content length} of the DER element starting at off. */
    private static int[] header(byte[] der, int off) {
        int len = der[off + 1] & 0xff;
        int pos = off + 2;
        if (len > 0x7f) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (der[pos++] & 0xff);
            }
        }
        return new int[] { pos, len };
    }
}
