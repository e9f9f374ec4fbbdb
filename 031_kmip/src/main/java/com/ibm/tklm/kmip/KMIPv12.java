/*
 * Declares the integer codes and attribute-name strings that protocol version 1.2 adds on top of
 * KMIPv11, so classes that implement or name this interface can use them by name. The ints are of
 * two kinds. Small enumeration values (algorithms, alternative-name types, curves, operations,
 * queries, reasons and others) mean something only in the field that carries them. Tag values in
 * the 0x0042xxxx range identify items in the message encoding. There are no methods or state:
 * every member is an implicitly public static final constant, and KMIPv13 extends this interface
 * with the next set.
 */
package com.ibm.tklm.kmip;

/**
 * These are compile-time constants, so each value is copied into the classes that use it when they
 * are compiled, and changing a number here reaches them only after they are recompiled. Constants
 * from KMIPv11 stay reachable through this interface unless a field of the same name here hides
 * them.
 */
public interface KMIPv12 extends KMIPv11 {
	// KMIP 1.2 enumeration constants
	
	static final int VERSION_MAJOR = 1;
	/**
	 * The pair hides any same-named fields from KMIPv11, so an unqualified VERSION_MINOR in a
	 * class implementing only KMIPv12 reads 2; KMIPv13 declares its own pair that reads 3.
	 */
	static final int VERSION_MINOR = 2;
	  
	/**
	 * Values from different lists overlap: 0x1A is both ALGORITHM_EC and CURVES_SECT113R1, so a
	 * bare int must be read against the field it sits in. KMIPv13 continues the algorithm list at
	 * 0x1B.
	 */
	static final int ALGORITHM_EC = 0x0000001A;  
	
	/**
	 * Seven consecutive values, 1 to 7; the first two equal
	 * KEY_VALUE_LOCATION_UNINTERPRETED_TEXT_STRING and KEY_VALUE_LOCATION_URI below, which form a
	 * separate list.
	 */
	static final int ALT_NAME_TYPE_UNINTERPRETED_TEXT_STRING = 0x00000001;
	static final int ALT_NAME_TYPE_URI = 0x00000002;
	static final int ALT_NAME_TYPE_OBJECT_SERIAL_NUMBER = 0x00000003;
	static final int ALT_NAME_TYPE_EMAIL_ADDRESS = 0x00000004;
	static final int ALT_NAME_TYPE_DNS_NAME = 0x00000005;
	static final int ALT_NAME_TYPE_X500_DISTINGUISHED_NAME = 0x00000006;
	static final int ALT_NAME_TYPE_IP_ADDRESS = 0x00000007;
	
	static final int ATTESTATION_TYPE_TPM_QUOTE = 0x00000001;
	static final int ATTESTATION_TYPE_TCG_INTEGRITY_REPORT = 0x00000002;
	static final int ATTESTATION_TYPE_SAML_ASSERTION = 0x00000003;
	
	// KMIP 1.2 attribute names
	static final String ATTRIBUTE_KEY_VALUE_PRESENT = "Key Value Present";
	static final String ATTRIBUTE_KEY_VALUE_LOCATION = "Key Value Location";	
	static final String ATTRIBUTE_ORIGINAL_CREATION_DATE = "Original Creation Date";
	
	/**
	 * The attribute names are Strings, apart from the int tags below that share their wording,
	 * such as TAG_ALTERNATIVE_NAME; nothing in the code ties a name to its tag, so changing one
	 * leaves the other as it was.
	 */
	static final String ATTRIBUTE_ALTERNATIVE_NAME = "Alternative Name";
	
	public final static int CREDENTIAL_ATTESTATION = 0x00000003;
	
	/**
	 * 53 consecutive values from 0x10 (16) to 0x44 (68) with no gaps, so a range check on
	 * 0x10..0x44 covers exactly this list.
	 */
	public final static int CURVES_SECP112R1 = 0x00000010;
	public final static int CURVES_SECP112R2 = 0x00000011;
	public final static int CURVES_SECP128R1 = 0x00000012;
	public final static int CURVES_SECP128R2 = 0x00000013;
	public final static int CURVES_SECP160K1 = 0x00000014;
	public final static int CURVES_SECP160R1 = 0x00000015;
	public final static int CURVES_SECP160R2 = 0x00000016;
	public final static int CURVES_SECP192K1 = 0x00000017;
	public final static int CURVES_SECP224K1 = 0x00000018;
	public final static int CURVES_SECP256K1 = 0x00000019;
	public final static int CURVES_SECT113R1 = 0x0000001A;
	public final static int CURVES_SECT113R2 = 0x0000001B;
	public final static int CURVES_SECT131R1 = 0x0000001C;
	public final static int CURVES_SECT131R2 = 0x0000001D;
	public final static int CURVES_SECT163R1 = 0x0000001E;
	public final static int CURVES_SECT193R1 = 0x0000001F;
	public final static int CURVES_SECT193R2 = 0x00000020;
	public final static int CURVES_SECT239K1 = 0x00000021;
	public final static int CURVES_ANSIX9P192V2 = 0x00000022;
	public final static int CURVES_ANSIX9P192V3 = 0x00000023;
	public final static int CURVES_ANSIX9P239V1 = 0x00000024;
	public final static int CURVES_ANSIX9P239V2 = 0x00000025;
	public final static int CURVES_ANSIX9P239V3 = 0x00000026;
	public final static int CURVES_ANSIX9C2PNB163V1 = 0x00000027;
	public final static int CURVES_ANSIX9C2PNB163V2 = 0x00000028;
	public final static int CURVES_ANSIX9C2PNB163V3 = 0x00000029;
	public final static int CURVES_ANSIX9C2PNB176V1 = 0x0000002A;
	public final static int CURVES_ANSIX9C2TNB191V1 = 0x0000002B;
	public final static int CURVES_ANSIX9C2TNB191V2 = 0x0000002C;
	public final static int CURVES_ANSIX9C2TNB191V3 = 0x0000002D;
	public final static int CURVES_ANSIX9C2PNB208W1 = 0x0000002E;
	public final static int CURVES_ANSIX9C2TNB239V1 = 0x0000002F;
	public final static int CURVES_ANSIX9C2TNB239V2 = 0x00000030;
	public final static int CURVES_ANSIX9C2TNB239V3 = 0x00000031;
	public final static int CURVES_ANSIX9C2PNB272W1 = 0x00000032;
	public final static int CURVES_ANSIX9C2PNB304W1 = 0x00000033;
	public final static int CURVES_ANSIX9C2TNB359V1 = 0x00000034;
	public final static int CURVES_ANSIX9C2PNB368W1 = 0x00000035;
	public final static int CURVES_ANSIX9C2TNB431R1 = 0x00000036;
	public final static int CURVES_BRAINPOOL_P160R1 = 0x00000037;
	public final static int CURVES_BRAINPOOL_P160T1 = 0x00000038;
	public final static int CURVES_BRAINPOOL_P192R1 = 0x00000039;
	public final static int CURVES_BRAINPOOL_P192T1 = 0x0000003A;
	public final static int CURVES_BRAINPOOL_P224R1 = 0x0000003B;
	public final static int CURVES_BRAINPOOL_P224T1 = 0x0000003C;
	public final static int CURVES_BRAINPOOL_P256R1 = 0x0000003D;
	public final static int CURVES_BRAINPOOL_P256T1 = 0x0000003E;
	public final static int CURVES_BRAINPOOL_P320R1 = 0x0000003F;
	public final static int CURVES_BRAINPOOL_P320T1 = 0x00000040;
	public final static int CURVES_BRAINPOOL_P384R1 = 0x00000041;
	public final static int CURVES_BRAINPOOL_P384T1 = 0x00000042;
	public final static int CURVES_BRAINPOOL_P512R1 = 0x00000043;
	public final static int CURVES_BRAINPOOL_P512T1 = 0x00000044;
	
	public final static int KEY_VALUE_LOCATION_UNINTERPRETED_TEXT_STRING = 0x00000001;
	public final static int KEY_VALUE_LOCATION_URI = 0x00000002;
		
	static final int LINK_PARENT = 0x00000108;
	static final int LINK_CHILD = 0x00000109;
	static final int LINK_PREVIOUS = 0x0000010A;
	static final int LINK_NEXT = 0x0000010B;

	public final static int OBJECT_TYPE_PGP_KEY = 0x00000009;
	
	/**
	 * Eleven consecutive operation codes, 0x1F (31) through 0x29 (41).
	 */
	public final static int OPERATION_ENCRYPT = 0x0000001F;
	public final static int OPERATION_DECRYPT = 0x00000020;
	public final static int OPERATION_SIGN = 0x00000021;
	public final static int OPERATION_SIGNATURE_VERIFY = 0x00000022;
	public final static int OPERATION_MAC = 0x00000023;
	public final static int OPERATION_MAC_VERIFY = 0x00000024;
	public final static int OPERATION_RNG_RETRIEVE = 0x00000025;
	public final static int OPERATION_RNG_SEED = 0x00000026;
	public final static int OPERATION_HASH = 0x00000027;
	public final static int OPERATION_CREATE_SPLIT_KEY = 0x00000028;
	public final static int OPERATION_JOIN_SPLIT_KEY = 0x00000029;
	
	/**
	 * KMIPv13 continues this list: QUERY_RNGS is 8 and the following values run to 0x0C.
	 */
	public final static int QUERY_ATTESTATION_TYPES = 0x00000007;
	
	public final static int REASON_KEY_VALUE_NOT_PRESENT = 0x00000013;
	public final static int REASON_ATTESTATION_REQUIRED = 0x00000014;
	public final static int REASON_ATTESTATION_FAILED = 0x00000015;
	
	public final static int SPLIT_KEY_POLYNOMIAL_SHARING_GF_2_8 = 0x00000004;
		
	// KMIP 1.2 Tag constants
	
	public static final int TAG_KEY_VALUE_LOCATION = 0x004200B8;
	/**
	 * With TAG_KEY_VALUE_LOCATION above, the tags here run without gaps from 0x004200B8 to
	 * 0x004200D2, 27 values. Each is a three-byte tag held in an int whose top byte is zero; for
	 * example, 0x004200BB is the bytes 42 00 BB. KMIPv13 starts its tags at 0x004200D4.
	 */
	public static final int TAG_KEY_VALUE_LOCATION_VALUE = 0x004200B9;
	public static final int TAG_KEY_VALUE_LOCATION_TYPE = 0x004200BA;
	public static final int TAG_KEY_VALUE_PRESENT = 0x004200BB;
	public static final int TAG_ORIGINAL_CREATION_DATE = 0x004200BC;
		
	public static final int TAG_PGP_KEY = 0x004200BD;
	public static final int TAG_PGP_KEY_VERSION = 0x004200BE;	
	
	public static final int TAG_ALTERNATIVE_NAME = 0x004200BF;
	public static final int TAG_ALTERNATIVE_NAME_VALUE = 0x004200C0;
	public static final int TAG_ALTERNATIVE_NAME_TYPE = 0x004200C1;
	
	public static final int TAG_DATA = 0x004200C2;
	public static final int TAG_SIGNATURE_DATA = 0x004200C3;
	public static final int TAG_DATA_LENGTH = 0x004200C4;
	
	public static final int TAG_RANDOM_IV = 0x004200C5;
	
	public static final int TAG_MAC_DATA = 0x004200C6;
	
	public final static int TAG_ATTESTATION_TYPE = 0x004200C7;
	public final static int TAG_NONCE = 0x004200C8;
	public final static int TAG_NONCE_ID = 0x004200C9;
	public final static int TAG_NONCE_VALUE = 0x004200CA;
	public final static int TAG_ATTESTATION_MEASUREMENT = 0x004200CB;
	public final static int TAG_ATTESTATION_ASSERTION = 0x004200CC;
		
	public final static int TAG_IV_LENGTH = 0x004200CD;
	public final static int TAG_TAG_LENGTH = 0x004200CE;
	public final static int TAG_FIXED_FIELD_LENGTH = 0x004200CF;
	public final static int TAG_COUNTER_LENGTH = 0x004200D0;
	public final static int TAG_INITIAL_COUNTER_VALUE = 0x004200D1;
	
	public final static int TAG_INVOCATION_FIELD_LENGTH = 0x004200D2;

}
