/*
 * Defines the abstract base for migration components: subclasses implement init, migrate, dumpStat
 * and rollback, and share a set of string constants, one static Properties table and per-instance
 * device counters. The static initializer fills each blank final constant, plus DEFAULT_KS_NAME,
 * by passing its stored text through toXorChars and then fromXorChars, so every value is ready
 * before any subclass code runs. Static fields such as alternateProps, MIG_LOG and CURRENT_OS are
 * shared by all subclasses and instances.
 */
package com.ibm.tklm.migration.ekm21;

import java.util.Properties;

@SuppressWarnings({"unused","rawtypes"})
public abstract class MigrateComp {

	// Declared without values, so Java requires the static block below to assign each of these
	// exactly once; each result is interned.
	public static final String TRANSPORT_TS_NAME;
	public static final String TRANSPORT_TS_TYPE;
	public static final String TRANSPORT_KS_NAME;
	public static final String TRANSPORT_KS_TYPE;
	public static final String TRANSPORT_KS_PASSWORD;
	public static final String TRANSPORT_KS_CLEAR_PASSWORD;
	public static final String KEYSTORE_ALIAS_DEFAULT;
	public static final String TRANSPORT_TCP_PORT;
	public static final String TRANSPORT_SSL_PORT;
	public static final String TYPE_PKCS11;
	public static final String TYPE_DB2;
	public static final String SYMMETRIC_KEYSET;
	public static final String KG_XML_FILE;
	public static final String CONFIG_KEYGROUP_XML_FILE;
	static final String METADATA_XML_FILE;
	public static final String AUDIT_METADATA_FILE_NAME;
	public static final String TAPE_KS_PROVIDER;
	public static final String TAPE_KS_TYPE;
	public static final String TAPE_KS_FILE;
	public static final String TAPE_KS_PASSWORD;
	public static final String TAPE_KS_CLEAR_PASSWORD;

	public static final String DRIVETABLE_FILE;
	
	// Not final, unlike its neighbours, so it can be reassigned after the class is loaded.
	static String DEFAULT_KS_NAME;
	public static final String STATUS_CHECK_KEYSTORE;
	public static final String STATUS_SUCCESS;
	
	public static final String DEFAULT_MIGRATE_GROUP;
	
	public final static String OS_NAME_ZOS;
	public final static String OS_NAME_OS390;
		
	public static final String EKM_WKG_DIR;
	// A single instance created at class load and shared by every subclass; its contents stay
	// mutable despite the final reference.
	public static final Properties alternateProps = new Properties();
	
	public static final String OLD_EKM_PROPERTIES_FILE;
	public static final String ACCEPT_UNKNOWN_DRIVES;
		
	public static final String DEFAULT_PRIMARY_CERTIFICATE;
	public static final String DEFAULT_SECONDARY_CERTIFICATE;
	
	public static final String CONF_DEBUG_OUTPUT_FILE;
	public static final String CONF_DEBUG;
	// Starts null and is never assigned in this class.
	public static String MIG_LOG = null;
	
	protected String currentKeyStoreDefaultName;
	
	// Per-instance counters that start at zero; nothing in this class changes them.
	protected int countDevicesUnknown = 0;
	protected int countDevicesJag = 0;
	protected int countDevicesLTO = 0;
	protected int countDevicesConflicted = 0;
	// Left unset here, so it stays null until assigned from outside this class.
	public static String CURRENT_OS;
	
	// Subclasses supply the steps; this class does not call them or fix their order.
	public abstract void init() throws Exception;

    public abstract void migrate() throws Exception;
    
    public abstract void dumpStat() throws Exception;
    
    public abstract void rollback() throws Exception;
    
    // A single-character value gets its only character masked once more before decoding.
    private static char[] toXorChars(String value) {
        // toCharArray returns a new array, so masking it in place leaves the source String
        // unchanged.
        char[] value_c = value.toCharArray();
        // Aliases value_c, so the masked characters are in the very array that is returned.
        char xorData[] = value_c;
        int len = xorData.length;
        // Arrays of length zero, or of two or more, are returned unmasked.
        if (len < 2)
        {
            if (len != 0)
            {
                // After fromXorChars this character is XORed with 0x36 and then with 109, a net
                // XOR of 91.
                xorData[0] = (char)(xorData[0] ^ 0x36);
            }
        }
        return xorData;
    }

    // Each character is XORed with a key repeating every five positions.
    private static String fromXorChars(char xorData[])
    {
        int len = xorData.length;
        for (int i = 0; i < len; i++)
        {
            int key;
            // The key depends only on position: index 7 gives 7 % 5 = 2, so key 65.
            switch (i % 5) {
            case 0:
                key = 109;
                break;
            case 1:
                key = 74;
                break;
            case 2:
                key = 65;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 54;
                break;
            }
            // Every key is below 128, so only the low seven bits of each character can change.
            xorData[i] = (char)(xorData[i] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(xorData).intern();
    }
	
	// The constants are stored encoded and decoded when the class is loaded.
	static {
		// No assignment reads another constant, so the order of these lines does not affect the
		// results.
		TYPE_DB2 = fromXorChars(toXorChars(""));
		TRANSPORT_TS_NAME = fromXorChars(toXorChars(""));
		TRANSPORT_KS_NAME = fromXorChars(toXorChars(""));
		DRIVETABLE_FILE = fromXorChars(toXorChars(""));
		TRANSPORT_KS_PASSWORD = fromXorChars(toXorChars(""));
		TAPE_KS_FILE = fromXorChars(toXorChars(""));
		CONFIG_KEYGROUP_XML_FILE = fromXorChars(toXorChars(""));
		CONF_DEBUG = fromXorChars(toXorChars(""));
		STATUS_CHECK_KEYSTORE = fromXorChars(toXorChars(""));
		DEFAULT_MIGRATE_GROUP = fromXorChars(toXorChars(""));
		DEFAULT_SECONDARY_CERTIFICATE = fromXorChars(toXorChars(""));
		ACCEPT_UNKNOWN_DRIVES = fromXorChars(toXorChars(""));
		EKM_WKG_DIR = fromXorChars(toXorChars(""));
		OS_NAME_ZOS = fromXorChars(toXorChars(""));
		TAPE_KS_TYPE = fromXorChars(toXorChars(""));
		TRANSPORT_SSL_PORT = fromXorChars(toXorChars(""));
		TRANSPORT_KS_CLEAR_PASSWORD = fromXorChars(toXorChars(""));
		KEYSTORE_ALIAS_DEFAULT = fromXorChars(toXorChars(""));
		TRANSPORT_TS_TYPE = fromXorChars(toXorChars(""));
		KG_XML_FILE = fromXorChars(toXorChars(""));
		TAPE_KS_PASSWORD = fromXorChars(toXorChars(""));
		AUDIT_METADATA_FILE_NAME = fromXorChars(toXorChars(""));
		STATUS_SUCCESS = fromXorChars(toXorChars(""));
		METADATA_XML_FILE = fromXorChars(toXorChars(""));
		TRANSPORT_KS_TYPE = fromXorChars(toXorChars(""));
		CONF_DEBUG_OUTPUT_FILE = fromXorChars(toXorChars(""));
		SYMMETRIC_KEYSET = fromXorChars(toXorChars(""));
		DEFAULT_PRIMARY_CERTIFICATE = fromXorChars(toXorChars(""));
		OLD_EKM_PROPERTIES_FILE = fromXorChars(toXorChars(""));
		OS_NAME_OS390 = fromXorChars(toXorChars(""));
		TAPE_KS_PROVIDER = fromXorChars(toXorChars(""));
		TYPE_PKCS11 = fromXorChars(toXorChars(""));
		TRANSPORT_TCP_PORT = fromXorChars(toXorChars(""));
		TAPE_KS_CLEAR_PASSWORD = fromXorChars(toXorChars(""));
		DEFAULT_KS_NAME = fromXorChars(toXorChars(""));
	}

}
