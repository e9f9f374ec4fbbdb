package com.ibm.tklm.common.vobjects.kmip.enums;

/**
 * The types of key formats that can be requested for a key using the
 * KMIPOpGetRequest or KMIPOpRegisterRequest.
 */

public enum KeyFormat {

    /**
     * Not used.
     */
    UNUSED,

    /** Used for a key value without any additional structure. */
    RAW,

    /**
     * An opaque object provides key data in an unknown format. The object can
     * be retrieved as an opaque object. No attributes are returned. These
     * objects when used they are not managed as a key.
     */
    OPAQUE,

    /** Used for an RSA private key value in PKCS#1 format. */
    PKCS1,

    /** Used for an RSA private key value in PKCS#8 format. */
    PKCS8,

    /**
     * Used for an X.509 certificate, it can be requested using the
     * GetOperation..
     */
    X509,

    /** Used in an Elliptic Curve format. */
    EC_PRIVATE,

    /**
     * Used in a transparent key format, with the whole key transmitted in the
     * clear. The key bytes of the structure is of type ByteString and will
     * contain the actual clear key bytes.
     */
    TRANSPARENT_SYMMETRIC,

    /**
     * Used in a transparent dsaprivate key format, with the whole private key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear dsa private key bytes.
     */
    TRANSPARENT_DSA_PRIVATE,

    /**
     * Used in a transparent dsapublic key format, with the whole public key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear dsa public key bytes.
     */
    TRANSPARENT_DSA_PUBLIC,

    /**
     * Used in a transparent rsaprivate key format, with the whole private key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear rsa private key bytes.
     */
    TRANSPARENT_RSA_PRIVATE,

    /**
     * Used in a transparent rsapublic key format, with the whole public key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear rsa public key bytes.
     */
    TRANSPARENT_RSA_PUBLIC,

    /**
     * Used in a transparent difhellman private key format, with the whole
     * private key transmitted in the clear. The key bytes of the structure is
     * of type ByteString and will contain the actual clear difhellman private
     * key bytes.
     */
    TRANSPARENT_DH_PRIVATE,

    /**
     * Used in a transparent difhellman public key format, with the whole public
     * key transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear difhellman public key bytes.
     */
    TRANSPARENT_DH_PUBLIC,

    /**
     * Used in a transparent ecdsa private key format, with the whole private
     * key transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear ecdsa private key bytes.
     */
    TRANSPARENT_ECDSA_PRIVATE,

    /**
     * Used in a transparent ecdsa public key format, with the whole public key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear ecdsa public key bytes.
     */
    TRANSPARENT_ECDSA_PUBLIC,

    /**
     * Used in a transparent ecdh difhellman private key format, with the whole
     * private key transmitted in the clear. The key bytes of the structure is
     * of type ByteString and will contain the actual clear ecdh difhellman
     * private key bytes.
     */
    TRANSPARENT_ECDH_PRIVATE,

    /**
     * Used in a transparent ecdh difhellman public key format, with the whole
     * public key transmitted in the clear. The key bytes of the structure is of
     * type ByteString and will contain the actual clear ecdh public key bytes.
     */
    TRANSPARENT_ECDH_PUBLIC,

    /**
     * Used in a transparent ecmqv private key format, with the whole private
     * key transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear ecmqv private key bytes.
     */
    TRANSPARENT_ECMQV_PRIVATE,

    /**
     * Used in a transparent ecmqv public key format, with the whole public key
     * transmitted in the clear. The key bytes of the structure is of type
     * ByteString and will contain the actual clear ecmqv public key bytes.
     */
    TRANSPARENT_ECMQV_PUBLIC,

    /**
     * Used in a transparent EC private key format.
     */
    TRANSPARENT_EC_PRIVATE_KEY,

    /**
     * Used in a transparent EC public key format.
     */
    TRANSPARENT_EC_PUBLIC_KEY,

    /**
     * PKCS12 format public key cert and private key.
     */
    PKCS12
}
