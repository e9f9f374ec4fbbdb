/*
 * Defines an abstract migration component whose subclasses supply init, migrate, dumpStat and
 * rollback, while the class holds per-instance device counters and a set of static String
 * settings. Every final String setting, plus DEFAULT_KS_NAME, is filled in by the static
 * initializer by passing a literal through xorToChars and then xorToString, so the values exist
 * only once the class is initialized.
 */
package com.ibm.tklm.migration.ekm21;

import java.util.Properties;

public abstract class MigrateComp {

   

    /**
     * These blank finals are assigned in the static block rather than by literal, so they are not
     * compile-time constants: other classes read them at run time, and the first read triggers
     * this class's initialization.
     */
    public static final String KEYSTORE_ALIAS_DEFAULT;

    public static final String TAPE_KS_TYPE;

    public static final String TAPE_KS_PASSWORD;

    public static final String AUDIT_METADATA_FILE_NAME;

    public static final String TRANSPORT_KS_CLEAR_PASSWORD;

    public static final String DRIVETABLE_FILE;

    public static final String TRANSPORT_KS_NAME;

    public static final String DEFAULT_PRIMARY_CERTIFICATE;

    public static final String OLD_EKM_PROPERTIES_FILE;

	/**
	 * clear text tape keystore password
	 */
	public static final String TAPE_KS_CLEAR_PASSWORD;
	
	/**
	 * transport port
	 */
	public static final String TRANSPORT_TCP_PORT;
	
	/**
	 * transport ssl port
	 */
	public static final String TRANSPORT_SSL_PORT;
	
	/**
	 * pkcs11 keystore type name
	 */
	public static final String TYPE_PKCS11;
	
	public static final String TAPE_KS_FILE;
	public static final String TRANSPORT_KS_PASSWORD;
	public static final String TRANSPORT_KS_TYPE;   
	public static final String TRANSPORT_TS_NAME;
	public static final String TRANSPORT_TS_TYPE; 
	
	public static final String TAPE_KS_PROVIDER;
	public static final String TYPE_DB2;
	
	//others
	public static final String CONF_DEBUG;
    public static final String CONF_DEBUG_OUTPUT_FILE;
    /**
     * Not final, so any class that can see it may replace it after the static block sets it to
     * null.
     */
    public static String MIG_LOG;
    public static final String STATUS_CHECK_KEYSTORE;
	public static final String STATUS_SUCCESS;
	
 
	/**
	 * Per-type device tallies for subclasses to update; they start at zero for each instance and
	 * nothing here resets them.
	 */
	protected int countDevicesUnknown = 0;
	protected int countDevicesJag = 0;
	protected int countDevicesLTO = 0;
    protected int countDevicesConflicted = 0;
	
	public static final String SYMMETRIC_KEYSET;
	public static final String DEFAULT_MIGRATE_GROUP;
	
	// ks filename 
	static String DEFAULT_KS_NAME;
 
	
	/**
	 * Location of EKM working directory
	 */	
	public static final String EKM_WKG_DIR;

	/**
	 * z/OS operating system names
	 */	
	public static final String OS_NAME_ZOS;
	public static final String OS_NAME_OS390;
	
	public static String CURRENT_OS;
	
    protected String currentKeyStoreDefaultName;

	/**
	 * alternate properties
	 */	
    public static final Properties alternateProps = new Properties();

	public static final String ACCEPT_UNKNOWN_DRIVES;
	
    public static final String DEFAULT_SECONDARY_CERTIFICATE;

    public static final String KG_XML_FILE;
    
    static final String METADATA_XML_FILE;
    
    public static final String CONFIG_KEYGROUP_XML_FILE;
    
	/**
	 * Each subclass implements these four hooks, and any of them may throw any Exception.
	 */
	public abstract void init() throws Exception;
    
	public abstract void migrate() throws Exception;

	
	public abstract void dumpStat() throws Exception;
	

	 public abstract void rollback() throws Exception;
	 
	/*
	 * First decoding step for the obfuscated string constants:
	 * a single-character string has its only character masked.
	 */
	private static char[] xorToChars(String encoded) {
		// toCharArray returns a new array, so the caller's String is untouched and xorToString may
		// change the result in place.
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra mask, so its character ends up XORed with
			// 0x39 here and then with 0x54 at index 0 in xorToString; longer inputs pass through
			// unchanged.
			chars[0] ^= 0x39;
		}
		return chars;
	}
    
	/*
	 * Second decoding step: XOR with a repeating five-byte key.
	 */
	 private static String xorToString(char[] encoded) {
		for (int i = 0, length = encoded.length; i < length; i++) {
			int key;
			// The key repeats every five positions: index 7 gives 7 % 5 = 2 and key 0x0A, while
			// index 9 gives 4 and falls to the default 0x39. XOR is its own inverse, so running
			// the same sequence again restores the input.
			switch (i % 5) {
				case 0: {
					key = 0x54;
					break;
				}
				case 1: {
					key = 0x57;
					break;
				}
				case 2: {
					key = 0x0A;
					break;
				}
				case 3: {
					key = 0x5A;
					break;
				}
				default: {
					key = 0x39;
				}
			}
			encoded[i] ^= key;
		}
		// intern() returns the pooled instance, so equal results share one String object.
		return new String(encoded).intern();
	 }
	 
static {
    	 // Assignment order here is free because no constant reads another; Java only requires
    	 // each blank final to be assigned exactly once before the block ends.
    	 TAPE_KS_FILE = xorToString(xorToChars(""));

    	 KEYSTORE_ALIAS_DEFAULT = xorToString(xorToChars(""));
    	
    	 TAPE_KS_PASSWORD = xorToString(xorToChars(""));
    	 
         AUDIT_METADATA_FILE_NAME = xorToString(xorToChars(""));

         
         DEFAULT_KS_NAME = xorToString(xorToChars(""));
          
    	 TAPE_KS_TYPE  = xorToString(xorToChars(""));

    	 TRANSPORT_KS_CLEAR_PASSWORD = xorToString(xorToChars(""));

    	 DRIVETABLE_FILE = xorToString(xorToChars(""));

    	 TRANSPORT_KS_NAME = xorToString(xorToChars(""));

    	 OS_NAME_OS390 = xorToString(xorToChars(""));
    	 

		DEFAULT_PRIMARY_CERTIFICATE = xorToString(xorToChars(""));
		
		OLD_EKM_PROPERTIES_FILE = xorToString(xorToChars(""));
 
		TAPE_KS_PROVIDER = xorToString(xorToChars(""));
		
		METADATA_XML_FILE = xorToString(xorToChars(""));
		
		TRANSPORT_TS_TYPE  = xorToString(xorToChars(""));

        TAPE_KS_CLEAR_PASSWORD = xorToString(xorToChars(""));

		TRANSPORT_SSL_PORT = xorToString(xorToChars(""));
		
		CONF_DEBUG = xorToString(xorToChars(""));

		SYMMETRIC_KEYSET = xorToString(xorToChars(""));

		STATUS_SUCCESS = xorToString(xorToChars(""));
		
		TYPE_DB2 = xorToString(xorToChars(""));
		
		DEFAULT_MIGRATE_GROUP = xorToString(xorToChars(""));
		
		STATUS_CHECK_KEYSTORE = xorToString(xorToChars(""));

        TRANSPORT_TCP_PORT = xorToString(xorToChars(""));

        KG_XML_FILE = xorToString(xorToChars(""));

        TYPE_PKCS11 = xorToString(xorToChars(""));

        TRANSPORT_KS_TYPE = xorToString(xorToChars(""));

        OS_NAME_ZOS = xorToString(xorToChars(""));
 
        
        DEFAULT_SECONDARY_CERTIFICATE = xorToString(xorToChars(""));
            
		ACCEPT_UNKNOWN_DRIVES =xorToString(xorToChars(""));
    

        EKM_WKG_DIR = xorToString(xorToChars(""));

        CONF_DEBUG_OUTPUT_FILE = xorToString(xorToChars(""));
         

		TRANSPORT_TS_NAME =  xorToString(xorToChars(""));

        TRANSPORT_KS_PASSWORD  = xorToString(xorToChars(""));

        CONFIG_KEYGROUP_XML_FILE = xorToString(xorToChars(""));
    
        // This is the only field the block sets without decoding.
        MIG_LOG = null;

     }    
     

    
}
