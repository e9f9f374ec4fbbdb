/*
 * Declares the codes that protocol version 1.3 adds on top of KMIPv12: a new version pair, 36 tag
 * values, further query codes, and new enumeration lists for profiles, random-number generation,
 * key handling and validation. Every member is an implicitly public static final constant with no
 * methods or state, so classes use it by implementing the interface or naming it. Each list first
 * declared here is numbered from 1. Equal ints from different lists are therefore unrelated, and
 * only the field that holds a value tells which list it belongs to.
 */
package com.ibm.tklm.kmip;

/**
 * Extending KMIPv12 makes every constant KMIPv12 exposes reachable through KMIPv13 too, apart from
 * the two version fields redeclared below.
 */
public interface KMIPv13 extends KMIPv12{
	// KMIP 1.3 enumeration constants
	
	static final int VERSION_MAJOR = 1;
	/**
	 * Redeclaring the pair hides KMIPv12's version fields: an unqualified VERSION_MINOR in a class
	 * implementing KMIPv13 reads 3, while KMIPv12.VERSION_MINOR still reads 2. Code that needs one
	 * specific version has to qualify the name. Both MAJOR values are 1.
	 */
	static final int VERSION_MINOR = 3;
		
	// KMIP 1.3 Tag constants
	
	static final int TAG_OFFSET_ITEMS = 0x004200D4;
	/**
	 * With TAG_OFFSET_ITEMS above, the tags run without gaps from 0x004200D4 to 0x004200F7, 36
	 * values in all, each a three-byte tag in the low bytes of the int.
	 */
	static final int TAG_LOCATED_ITEMS = 0x004200D5;
	static final int TAG_CORRELATION_VALUE = 0x004200D6;
	static final int TAG_INIT_INDICATOR = 0x004200D7;
	static final int TAG_FINAL_INDICATOR = 0x004200D8;	
	
	/**
	 * Tags and the enumeration numbers further down are both int, so the compiler accepts one
	 * where the other is meant. Every tag here is above 0x00420000 and every enumeration value in
	 * this interface is below 0x100, which tells them apart at run time.
	 */
	static final int TAG_RNG_PARAMETERS = 0x004200D9;	
	static final int TAG_RNG_ALGORITHM = 0x004200DA;	
	static final int TAG_DRBG_ALGORTIHM = 0x004200DB;	
	static final int TAG_FIPS186_VARIATION = 0x004200DC;	
	static final int TAG_PREDICTION_RESISTANCE = 0x004200DD;
	
	static final int TAG_RANDOM_NUMBER_GENERATOR = 0x004200DE;
	
	static final int TAG_VALIDATION_INFORMATION = 0x004200DF;
	static final int TAG_VALIDATION_AUTHORITY_TYPE = 0x004200E0;
	static final int TAG_VALIDATION_AUTHORITY_COUNTRY = 0x004200E1;
	static final int TAG_VALIDATION_AUTHORITY_URI = 0x004200E2;
	static final int TAG_VALIDATION_VERSION_MAJOR = 0x004200E3;
	static final int TAG_VALIDATION_VERSION_MINOR = 0x004200E4;
	static final int TAG_VALIDATION_TYPE = 0x004200E5;
	static final int TAG_VALIDATION_LEVEL = 0x004200E6;
	static final int TAG_VALIDATION_CERTIFICATE_IDENTIFIER = 0x004200E7;
	static final int TAG_VALIDATION_CERTIFICATE_URI = 0x004200E8;
	static final int TAG_VALIDATION_VENDOR_URI = 0x004200E9;
	
	static final int TAG_VALIDATION_PROFILE =  0x004200EA;
	static final int TAG_PROFILE_INFORMATION = 0x004200EB;
	static final int TAG_PROFILE_NAME = 0x004200EC;
	static final int TAG_SERVER_URI = 0x004200ED;
	static final int TAG_SERVER_PORT = 0x004200EE;
	
	static final int TAG_STREAMING_CAPABILITY = 0x004200EF;
	static final int TAG_ASYNCHRONOUS_CAPABILITY = 0x004200F0;
	static final int TAG_ATTESTATION_CAPABILITY = 0x004200F1;
	
	static final int TAG_UNWRAP_MODE = 0x004200F2;
		
	static final int TAG_DESTROY_ACTION = 0x004200F3;
	static final int TAG_SHREDDING_ALGORITHM = 0x004200F4;
	
	static final int TAG_RNG_MODE = 0x004200F5;
	
	static final int TAG_CLIENT_REGISTRATION_METHOD = 0x004200F6;
	
	static final int TAG_CAPABILITY_INFORMATION = 0x004200F7;
	
	/**
	 * Follows KMIPv12's QUERY_ATTESTATION_TYPES (7): these five values run from 8 to 0x0C (12)
	 * with no gaps.
	 */
	public final static int QUERY_RNGS = 0x00000008;  
	public final static int QUERY_VALIDATIONS = 0x00000009;
	public final static int QUERY_PROFILES = 0x0000000A;
	public final static int QUERY_CAPABILITIES = 0x0000000B;
	public final static int QUERY_CLIENT_REGISTRATION_METHODS = 0x0000000C;	
	
	/**
	 * Profile numbers are written in decimal and run from 1 to 84 without gaps; for example, 84 is
	 * 0x54. Most come in runs of V10, V11, V12. Numbers 1 to 6 and 25 to 30 have only a V12 entry,
	 * and 31 to 39 are ordered by version first. The KMIP version therefore cannot be worked out
	 * from a number by arithmetic.
	 */
	public final static int PROFILE_NAME_BASELINE_SERVER_BASIC_KMIP_V12 = 1;
	public final static int PROFILE_NAME_BASELINE_SERVER_TLS_V12_KMIP_V12 = 2;
	public final static int PROFILE_NAME_BASELINE_CLIENT_BASIC_KMIP_V12 = 3;
	public final static int PROFILE_NAME_BASELINE_CLIENT_TLS_V12_KMIP_V12 = 4;
	public final static int PROFILE_NAME_COMPLETE_SERVER_BASIC_KMIP_V12 = 5;
	public final static int PROFILE_NAME_COMPLETE_SERVER_TLS_V12_KMIP_V12 = 6;
	public final static int PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP_V10 = 7;
	public final static int PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP_V11 = 8;
	public final static int PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP_V12 = 9;
	public final static int PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP_V10 = 10;
	public final static int PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP_V11 = 11;
	public final static int PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP_V12 = 12;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V10 = 13;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V11 = 14;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V12 = 15;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V10 = 16;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V11 = 17;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V12 = 18;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V10 = 19;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V11 = 20;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP_V12 = 21;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V10 = 22;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V11 = 23;
	public final static int PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP_V12 = 24;
	public final static int PROFILE_NAME_BASIC_CRYPTOGRAPHIC_CLIENT_KMIP_V12 = 25;
	public final static int PROFILE_NAME_BASIC_CRYPTOGRAPHIC_SERVER_KMIP_V12 = 26;
	public final static int PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_CLIENT_KMIP_V12 = 27;
	public final static int PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_SERVER_KMIP_V12 = 28;
	public final static int PROFILE_NAME_RNG_CRYPTOGRAPHIC_CLIENT_KMIP_V12 = 29;
	public final static int PROFILE_NAME_RNG_CRYPTOGRAPHIC_SERVER_KMIP_V12 = 30;
	public final static int PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V10 = 31;
	public final static int PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V10 = 32;
	public final static int PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V10 = 33;
	public final static int PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V11 = 34;
	public final static int PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V11 = 35;
	public final static int PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V11 = 36;
	public final static int PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V12 = 37;
	public final static int PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V12 = 38;
	public final static int PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP_V12 = 39;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP_V10 = 40;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP_V11 = 41;
	public final static int PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP_V12 = 42;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP_V10 = 43;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP_V11 = 44;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP_V12 = 45;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP_V10 = 46;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP_V11 = 47;
	public final static int PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP_V12 = 48;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_CLIENT_KMIP_V10 = 49;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_CLIENT_KMIP_V11 = 50;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_CLIENT_KMIP_V12 = 51;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_SERVER_KMIP_V10 = 52;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_SERVER_KMIP_V11 = 53;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_128_SERVER_KMIP_V12 = 54;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_CLIENT_KMIP_V10 = 55;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_CLIENT_KMIP_V11 = 56;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_CLIENT_KMIP_V12 = 57;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_SERVER_KMIP_V10 = 58;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_SERVER_KMIP_V11 = 59;
	public final static int PROFILE_NAME_SUITE_B_MINLOS_192_SERVER_KMIP_V12 = 60;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP_V10 = 61;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP_V11 = 62;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP_V12 = 63;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP_V10 = 64;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP_V11 = 65;
	public final static int PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP_V12 = 66;
	public final static int PROFILE_NAME_HTTPS_CLIENT_KMIP_V10 = 67;
	public final static int PROFILE_NAME_HTTPS_CLIENT_KMIP_V11 = 68;
	public final static int PROFILE_NAME_HTTPS_CLIENT_KMIP_V12 = 69;
	public final static int PROFILE_NAME_HTTPS_SERVER_KMIP_V10 = 70;
	public final static int PROFILE_NAME_HTTPS_SERVER_KMIP_V11 = 71;
	public final static int PROFILE_NAME_HTTPS_SERVER_KMIP_V12 = 72;
	public final static int PROFILE_NAME_JSON_CLIENT_KMIP_V10 = 73;
	public final static int PROFILE_NAME_JSON_CLIENT_KMIP_V11 = 74;
	public final static int PROFILE_NAME_JSON_CLIENT_KMIP_V12 = 75;
	public final static int PROFILE_NAME_JSON_SERVER_KMIP_V10 = 76;
	public final static int PROFILE_NAME_JSON_SERVER_KMIP_V11 = 77;
	public final static int PROFILE_NAME_JSON_SERVER_KMIP_V12 = 78;
	public final static int PROFILE_NAME_XML_CLIENT_KMIP_V10 = 79;
	public final static int PROFILE_NAME_XML_CLIENT_KMIP_V11 = 80;
	public final static int PROFILE_NAME_XML_CLIENT_KMIP_V12 = 81;
	public final static int PROFILE_NAME_XML_SERVER_KMIP_V10 = 82;
	public final static int PROFILE_NAME_XML_SERVER_KMIP_V11 = 83;
	public final static int PROFILE_NAME_XML_SERVER_KMIP_V12 = 84;
	
	/**
	 * Generator kinds run from 1 to 6. Like every enumeration list in this interface this one
	 * starts at 1, so an int field left at Java's default 0 matches no constant here.
	 */
	public final static int RNG_UNSPECIFIED = 1;
	public final static int RNG_FIPS_186_2 = 2;
	public final static int RNG_DRBG = 3;
	public final static int RNG_NRBG = 4;
	public final static int RNG_ANSI_X9_31 = 5;
	public final static int RNG_ANSI_X9_62 = 6;
	
	/**
	 * A list separate from the RNG_ values: DRBG_HASH and RNG_DRBG are both 3, so the meaning of 3
	 * depends on which field holds it.
	 */
	public final static int DRBG_UNSPECIFIED = 1;
	public final static int DRBG_DUAL_EC = 2;
	public final static int DRBG_HASH = 3;
	public final static int DRBG_HMAC = 4;
	public final static int DRBG_CTR = 5;
	
	/**
	 * Values 1 to 7: after UNSPECIFIED, each variant is an ORIGINAL and CHANGE_NOTICE pair at
	 * consecutive numbers (2-3, 4-5, 6-7).
	 */
	public final static int FIPS186_VARIATION_UNSPECIFIED = 1;
	public final static int FIPS186_VARIATION_GP_X_ORIGINAL = 2;
	public final static int FIPS186_VARIATION_GP_X_CHANGE_NOTICE = 3;
	public final static int FIPS186_VARIATION_X_ORIGINAL = 4;
	public final static int FIPS186_VARIATION_X_CHANGE_NOTICE = 5;
	public final static int FIPS186_VARIATION_K_ORIGINAL = 6;
	public final static int FIPS186_VARIATION_K_CHANGE_NOTICE = 7; 

	//extended key wrap modes
	public static final int UNWRAP_MODE_UNSPECIFIED = 0x00000001;
	/**
	 * Unwrap modes run from 1 to 3, with UNSPECIFIED as 1 as in the other lists.
	 */
	public static final int UNWRAP_MODE_PROCESSED = 0x00000002;
	public static final int UNWRAP_MODE_NOT_PROCESSED = 0x00000003;
	
	//extended destroy/shredding actions
    public static final int DESTROY_ACTION_UNSPECIFIED = 0x00000001;
    /**
     * Destroy actions run from 1 to 7. Values 2 to 5 pair DELETED with SHREDDED, first for key
     * material and then for metadata, and 6 and 7 do the same without naming either.
     */
    public static final int DESTROY_ACTION_KEY_MATERIAL_DELETED = 0x00000002;
    public static final int DESTROY_ACTION_KEY_MATERIAL_SHREDDED = 0x00000003;
    public static final int DESTROY_ACTION_KEY_METADATA_DELETED = 0x00000004;
    public static final int DESTROY_ACTION_KEY_METADATA_SHREDDED = 0x00000005;
    public static final int DESTROY_ACTION_DELETED = 0x00000006;
    public static final int DESTROY_ACTION_SHREDDED = 0x00000007;
    
    /**
     * Values 1 to 3, a list of their own even though the wording overlaps with the destroy actions
     * above.
     */
    public static final int SHREDDING_ALGORITHM_UNSPECIFIED = 0x00000001;
    public static final int SHREDDING_ALGORITHM_CRYPTOGRAPHIC = 0x00000002;
    public static final int SHREDDING_ALGORITHM_UNSUPPORTED = 0x00000003;
    
	/**
	 * Registration methods run from 1 to 5: UNSPECIFIED, then two SERVER_ values, then two CLIENT_
	 * values.
	 */
	public static final int CLIENT_REGISTRATION_UNSPECIFIED = 0x00000001;
	public static final int CLIENT_REGISTRATION_SERVER_PREGENERATED = 0x00000002;
	public static final int CLIENT_REGISTRATION_SERVER_ON_DEMAND = 0x00000003;
	public static final int CLIENT_REGISTRATION_CLIENT_GENERATED = 0x00000004;
	public static final int CLIENT_REGISTRATION_CLIENT_REGISTERED = 0x00000005;
   
    
	// KMIP 1.3 Attribute constants

	public static final int VALIDATION_AUTHORITY_TYPE_UNSPECIFIED = 0x00000001;
	/**
	 * Authority types run from 1 to 3; the same numbers recur in the validation-type list below,
	 * which goes to 5.
	 */
	public static final int VALIDATION_AUTHORITY_TYPE_NIST_CMVP = 0x00000002;
	public static final int VALIDATION_AUTHORITY_TYPE_COMMON_CRITERIA = 0x00000003;

	public static final int VALIDATION_TYPE_UNSPECIFIED = 0x00000001;
	public static final int VALIDATION_TYPE_HARDWARE = 0x00000002;
	public static final int VALIDATION_TYPE_SOFTWARE = 0x00000003;
	public static final int VALIDATION_TYPE_FIRMWARE = 0x00000004;
	public static final int VALIDATION_TYPE_HYBRID = 0x00000005;
	
	/**
	 * Continues the algorithm list after KMIPv12's ALGORITHM_EC (0x1A). The value 0x1B is also
	 * CURVES_SECT113R2 in KMIPv12, so the same int belongs to two lists.
	 */
	public final static int ALGORITHM_ONE_TIME_PAD = 0x0000001B; 

	/**
	 * The only String in this interface, held apart from the int TAG_RANDOM_NUMBER_GENERATOR that
	 * shares its wording; nothing in the code links the two.
	 */
	static final String ATTRIBUTE_RANDOM_NUMBER_GENERATOR = "Random Number Generator";
	
}
