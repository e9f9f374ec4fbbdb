package com.ibm.tklm.kmip;

/**
 * Protocol constants introduced with KMIP 1.2. Extending KMIPv11 lets one interface reference
 * reach every earlier constant as well. These numbers are encoded on the wire and matched against
 * what peers send, so each must keep its value; renumbering one breaks interoperability, not just
 * this code.
 */
public interface KMIPv12 extends KMIPv11 {
    /** Tag Key Value Location
     * <pre>
     * type: Structure
     * </pre>
     *
     */
    public static final int TAG_KEY_VALUE_LOCATION = 0x4200B8;

    /** Tag Key Value Location Value
     * <pre>
     * type: TextString
     * length: Is greater than or equal to 0.
     * </pre>
     *
     */
    public static final int TAG_KEY_VALUE_LOCATION_VALUE = 0x4200B9;

    /** Tag Key Value Location Type
     * <pre>
     * type: enumeration
     * length: 4
     * </pre>
     *
     */
    public static final int TAG_KEY_VALUE_LOCATION_TYPE = 0x4200BA;

    /** Tag Key Value Present
     * <pre>
     * type: Boolean
     * length: 8
     * </pre>
     *
     */
    public static final int TAG_KEY_VALUE_PRESENT = 0x4200BB;

    /** Tag Original Creation Date
     * <pre>
     * type: DateTime
     * length: 8
     * </pre>
     *
     */
    public static final int TAG_ORIGINAL_CREATION_DATE = 0x4200BC;

    /** Tag PGP Key
     * <pre>
     * type: Structure
     * </pre>
     *
     */
    public static final int TAG_PGP_KEY = 0x4200BD;

    /** Tag PGP Key Version
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     *
     */
    public static final int TAG_PGP_KEY_VERSION = 0x4200BE;

    /** Tag Alternative Name
     * <pre>
     * type: Structure
     * </pre>
     *
     */
    public static final int TAG_ALTERNATIVE_NAME = 0x4200BF;

    /** Tag Alternative Name Value
     * <pre>
     * type: TextString
     * length: Is greater than or equal to 0.
     * </pre>
     *
     */
    public static final int TAG_ALTERNATIVE_NAME_VALUE = 0x4200C0;

    /** Tag Alternative Name Type
     * <pre>
     * type: enumeration
     * length: 4
     * </pre>
     *
     */
    public static final int TAG_ALTERNATIVE_NAME_TYPE = 0x4200C1;

    /** Tag Data
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_DATA = 0x4200C2;

    /** Tag Signature Data
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_SIGNATURE_DATA = 0x4200C3;

    /** Tag Data Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     *
     */
    public static final int TAG_DATA_LENGTH = 0x4200C4;

    /** Tag Random IV
     * <pre>
     * type: Boolean
     * </pre>
     *
     */
    public static final int TAG_RANDOM_IV = 0x4200C5;

    /** Tag MAC Data
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_MAC_DATA = 0x4200C6;

    /** Tag Attestation Type
     * <pre>
     * type: enumeration
     * length: 4
     * </pre>
     *
     */
    public static final int TAG_ATTESTATION_TYPE = 0x4200C7;

    /** Tag Nonce
     * <pre>
     * type: Structure
     * </pre>
     *
     */
    public static final int TAG_NONCE = 0x4200C8;

    /** Tag Nonce ID
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_NONCE_ID = 0x4200C9;

    /** Tag Nonce Value
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_NONCE_VALUE = 0x4200CA;

    /** Tag Attestation Measurement
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_ATTESTATION_MEASUREMENT = 0x4200CB;

    /** Tag Attestation Assertion
     * <pre>
     * type: ByteString
     * </pre>
     *
     */
    public static final int TAG_ATTESTATION_ASSERTION = 0x4200CC;

    /** Tag IV Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Length of the Initialization Vector.
     *
     */
    public static final int TAG_IV_LENGTH = 0x4200CD;

    /** Tag Tag Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Length of the Authentication tag.
     *
     */
    public static final int TAG_TAG_LENGTH = 0x4200CE;

    /** Tag Fixed Field Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Length of the Fixed Field.
     *
     */
    public static final int TAG_FIXED_FIELD_LENGTH = 0x4200CF;

    /** Tag Counter Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Length of the counter portion of the Invocation Field.
     *
     */
    public static final int TAG_COUNTER_LENGTH = 0x4200D0;

    /** Tag Initial Counter Value
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Initial Counter Value.
     *
     */
    public static final int TAG_INITIAL_COUNTER_VALUE = 0x4200D1;

    /** Tag Invocation Field Length
     * <pre>
     * type: Integer
     * length: 4
     * </pre>
     * Note: The Length of the Invocation Field.
     *
     */
    public static final int TAG_INVOCATION_FIELD_LENGTH = 0x4200D2;

    /** Attribute Key Value Location
     * <pre>
     * value type: KMIP 1.2 Key Value Location structure
     * </pre>
     *
     */
    public static final String ATTRIBUTE_KEY_VALUE_LOCATION = "Key Value Location";

    /**
     * Link Type enumeration values for parent, child, previous and next links. They are sent as
     * enumerations, so the numbers are set by the protocol rather than chosen here.
     */
    public static final int LINK_PARENT = 0x108;
    public static final int LINK_CHILD = 0x109;
    public static final int LINK_PREVIOUS = 0x10A;
    public static final int LINK_NEXT = 0x10B;

    /** Object type
     * <pre>
     * value: 9
     * </pre>
     * Transparent PGP key
     *
     */
    public static final int OBJECT_TYPE_PGP_KEY = 9;


    /** Key Value Location Type
     * <pre>
     * value: 1
     * </pre>
     * Text String; is a value that can be used to dereference a Key Value
     *
     */
    public static final int KEY_VALUE_LOCATION_UNINTERPRETED_TEXT_STRING = 1;

    /** Key Value Location Type
     * <pre>
     * value: 2
     * </pre>
     * URI; is a Uniform Resource Identifier that can be used to dereference the Key Value
     *
     */
    public static final int KEY_VALUE_LOCATION_URI = 2;

    /** Attribute Key Value Present
     * <pre>
     * Value Type: Boolean (Tag=Tag_Key_Value_Present)
     * </pre>
     * If present, and True, then the Key Value is also present.
     *
     */
    public static final String ATTRIBUTE_KEY_VALUE_PRESENT = "Key Value Present";


    /** Attribute Original Creation Date
     * <pre>
     * Value Type: DateTime (Tag=Tag_Original_Creation_Date)
     * </pre>
     * The date a key was first created.
     *
     */
    public static final String ATTRIBUTE_ORIGINAL_CREATION_DATE = "Original Creation Date";


    /** Attribute Alternative Name
     * <pre>
     * Value Type: KMIP 1.2 Alternative Name structure (Tag=Tag_Alternative_Name)
     * </pre>
     * Alternate Name
     *
     */
    public static final String ATTRIBUTE_ALTERNATIVE_NAME = "Alternative Name";


    /**
     * Alternative Name Type values carried under TAG_ALTERNATIVE_NAME_TYPE. Numbering starts at 1,
     * so 0 is not one of these types.
     */
    public static final int ALT_NAME_TYPE_UNINTERPRETED_TEXT_STRING = 1;
    public static final int ALT_NAME_TYPE_URI = 2;
    public static final int ALT_NAME_TYPE_OBJECT_SERIAL_NUMBER = 3;
    public static final int ALT_NAME_TYPE_EMAIL_ADDRESS = 4;
    public static final int ALT_NAME_TYPE_DNS_NAME = 5;
    public static final int ALT_NAME_TYPE_X500_DISTINGUISHED_NAME = 6;
    public static final int ALT_NAME_TYPE_IP_ADDRESS = 7;

    //ResultReason values
    public static final int REASON_KEY_VALUE_NOT_PRESENT = 0x13;
    /**
     * Result Reason values that continue directly after REASON_KEY_VALUE_NOT_PRESENT (0x13). They
     * are compared as received from or sent to a peer, so they must stay exact.
     */
    public static final int REASON_ATTESTATION_REQUIRED = 0x14;
    public static final int REASON_ATTESTATION_FAILED = 0x15;

    //Operation values
    public static final int OPERATION_ENCRYPT = 0x1F;
    /**
     * The operations from OPERATION_ENCRYPT through OPERATION_HASH run without gaps. A range check
     * from 0x1F to 0x27 covers exactly these nine codes (0x27 - 0x1F + 1 = 9), so adding or
     * removing one changes that count.
     */
    public static final int OPERATION_DECRYPT = 0x20;
    public static final int OPERATION_SIGN = 0x21;
    public static final int OPERATION_SIGNATURE_VERIFY = 0x22;
    public static final int OPERATION_MAC = 0x23;
    public static final int OPERATION_MAC_VERIFY = 0x24;
    public static final int OPERATION_RNG_RETRIEVE = 0x25;
    public static final int OPERATION_RNG_SEED = 0x26;
    public static final int OPERATION_HASH = 0x27;

    //Attestation Type values
    public static final int ATTESTATION_TYPE_TPM_QUOTE = 0x01;
    /**
     * Attestation Type values carried under TAG_ATTESTATION_TYPE, numbered from 1 with no gaps up
     * to 3.
     */
    public static final int ATTESTATION_TYPE_TCG_INTEGRITY_REPORT = 0x02;
    public static final int ATTESTATION_TYPE_SAML_ASSERTION = 0x03;

    /**
     * Query Function value that asks for the attestation types a server supports. It is sent as an
     * enumeration, so the value must match what peers expect.
     */
    public static final int QUERY_ATTESTATION_TYPES = 0x07;

    // Cryptographic Algorithm
    public static final int ALGORITHM_EC = 0x1A;

    // Credential Type
    public static final int CREDENTIAL_ATTESTATION = 3;


    /**
     * Recommended Curve values defined here, running without gaps from 16 to 68 (68 - 16 + 1 = 53
     * curves). Values below 16 are not declared in this interface, so a lookup keyed on these
     * numbers should not assume a zero-based table.
     */
    public static final int CURVES_SECP112R1 = 16;
    public static final int CURVES_SECP112R2 = 17;
    public static final int CURVES_SECP128R1 = 18;
    public static final int CURVES_SECP128R2 = 19;
    public static final int CURVES_SECP160K1 = 20;
    public static final int CURVES_SECP160R1 = 21;
    public static final int CURVES_SECP160R2 = 22;
    public static final int CURVES_SECP192K1 = 23;
    public static final int CURVES_SECP224K1 = 24;
    public static final int CURVES_SECP256K1 = 25;
    public static final int CURVES_SECT113R1 = 26;
    public static final int CURVES_SECT113R2 = 27;
    public static final int CURVES_SECT131R1 = 28;
    public static final int CURVES_SECT131R2 = 29;
    public static final int CURVES_SECT163R1 = 30;
    public static final int CURVES_SECT193R1 = 31;
    public static final int CURVES_SECT193R2 = 32;
    public static final int CURVES_SECT239K1 = 33;
    public static final int CURVES_ANSIX9P192V2 = 34;
    public static final int CURVES_ANSIX9P192V3 = 35;
    public static final int CURVES_ANSIX9P239V1 = 36;
    public static final int CURVES_ANSIX9P239V2 = 37;
    public static final int CURVES_ANSIX9P239V3 = 38;
    public static final int CURVES_ANSIX9C2PNB163V1 = 39;
    public static final int CURVES_ANSIX9C2PNB163V2 = 40;
    public static final int CURVES_ANSIX9C2PNB163V3 = 41;
    public static final int CURVES_ANSIX9C2PNB176V1 = 42;
    public static final int CURVES_ANSIX9C2TNB191V1 = 43;
    public static final int CURVES_ANSIX9C2TNB191V2 = 44;
    public static final int CURVES_ANSIX9C2TNB191V3 = 45;
    public static final int CURVES_ANSIX9C2PNB208W1 = 46;
    public static final int CURVES_ANSIX9C2TNB239V1 = 47;
    public static final int CURVES_ANSIX9C2TNB239V2 = 48;
    public static final int CURVES_ANSIX9C2TNB239V3 = 49;
    public static final int CURVES_ANSIX9C2PNB272W1 = 50;
    public static final int CURVES_ANSIX9C2PNB304W1 = 51;
    public static final int CURVES_ANSIX9C2TNB359V1 = 52;
    public static final int CURVES_ANSIX9C2PNB368W1 = 53;
    public static final int CURVES_ANSIX9C2TNB431R1 = 54;
    public static final int CURVES_BRAINPOOL_P160R1 = 55;
    public static final int CURVES_BRAINPOOL_P160T1 = 56;
    public static final int CURVES_BRAINPOOL_P192R1 = 57;
    public static final int CURVES_BRAINPOOL_P192T1 = 58;
    public static final int CURVES_BRAINPOOL_P224R1 = 59;
    public static final int CURVES_BRAINPOOL_P224T1 = 60;
    public static final int CURVES_BRAINPOOL_P256R1 = 61;
    public static final int CURVES_BRAINPOOL_P256T1 = 62;
    public static final int CURVES_BRAINPOOL_P320R1 = 63;
    public static final int CURVES_BRAINPOOL_P320T1 = 64;
    public static final int CURVES_BRAINPOOL_P384R1 = 65;
    public static final int CURVES_BRAINPOOL_P384T1 = 66;
    public static final int CURVES_BRAINPOOL_P512R1 = 67;
    public static final int CURVES_BRAINPOOL_P512T1 = 68;

    /**
     * Version 1.2. KMIPv12Config builds its threshold from these two numbers, so changing either
     * moves the point at which the 1.2 parsers are chosen.
     */
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;
}
