/*
 * Collects the shared constants used by the mbeanclient classes: integer key-state codes taken
 * from KeyState, application-usage and certificate-format strings, many string names for settings
 * and attributes, device types, DS5K defaults, and enums for backup, restore, export and import
 * progress and results. The class has no methods and nothing that changes after class loading.
 * Some values are copied from KeyState, OEMVendorProperties and KLMDevice, so they follow those
 * classes, while the rest are literals fixed here. Each progress enum lists its stages in run
 * order and gives every stage a sequence number from 0 to 7.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KeyState;

/**
 * Centralized place to hold constants across resources
 */
public class KLMConstants {
    /**
     * These key-state codes take their int values from KeyState, so a comparison against these
     * fields and one against KeyState give the same result.
     */
    public static final int KeyState_PREACTIVE = KeyState.PREACTIVE;
    public static final int KeyState_ACTIVE = KeyState.ACTIVE;
    public static final int KeyState_LIMITED_ACTIVE = KeyState.LIMITED_ACTIVE;
    public static final int KeyState_DESTROYED = KeyState.DESTROYED;
    public static final int KeyState_COMPROMISED = KeyState.COMPROMISED;
    public static final int KeyState_DESTROYED_COMPROMISED = KeyState.DESTROYED_COMPROMISED;
    
    /**
     * The SSL server usage value contains a space, so string matches must include it exactly.
     */
    public static final String ApplicationUsage_SSLSERVER = "ssl server";
    public static final String ApplicationUsage_SPIKE = "spike";
    /**
     * These three usage values are read from OEMVendorProperties, unlike the two literals above.
     */
    public static final String ApplicationUsage_LTO = OEMVendorProperties.usage_lto;
    public static final String ApplicationUsage_JAG = OEMVendorProperties.usage_jag;
    public static final String ApplicationUsage_DISK = OEMVendorProperties.usage_ds8k;
    
    public static final String CertFormat_BASE64 = "base64";
    public static final String CertFormat_DER = "der";
    public static final String CertFormat_PKCS12 = "pkcs12";
    
    
    /**
     * For most names in this block the string equals the field name, but compromise holds
     * "compromised", so match on the value and not the identifier.
     */
    public static final String activationNumberOfDaysAfterCreation     = "activationNumberOfDaysAfterCreation";
    public static final String retirementNumberOfDaysAfterCreation     = "retirementNumberOfDaysAfterCreation";
    public static final String destroyNumberOfDaysAfterCreation         = "destroyNumberOfDaysAfterCreation";
    public static final String compromise                         = "compromised";
    public static final String trusted                         = "trusted";
    public static final String updateKeyMetaData                         = "updateKeyMetaData";
    public static final String description                         = "description";
    public static final String information                         = "information";
    public static final String aliasOne                         = "aliasOne";
    public static final String aliasTwo                         = "aliasTwo";
  	public static final String symAlias          					 = "symAlias";
  	public static final String worldwideName                         = "worldwideName";
   	public static final String driveCert                         = "driveCert";
   	public static final String GroupType_KeyGroup    			= "keygroup";
    public static final String GroupType_DeviceGroup    		= "devicegroup";
   	public static final String KeyType_PrivateKey    				 = "privatekey";
	public static final String KeyType_SecretKey     				 = "secretkey";
	public static final String DevAudit_alias1     				 = "alias1";
	public static final String DevAudit_alias2     				 = "alias2";
	public static final String DevAudit_dki    				 = "dki";
	
    /**
     * DevType_UNKNOWN is a literal here, while the other three device types mirror KLMDevice.
     */
    public static final String DevType_UNKNOWN          = "UNKNOWN";
    public static final String DevType_JAG          = KLMDevice.DevType_JAG; 
    public static final String DevType_LTO          = KLMDevice.DevType_LTO; 
    public static final String DevType_DISK             = KLMDevice.DevType_DISK;
    
    public static final String roleName                     = "roleName";
	
	/**
	 * These two setting names carry a "device." prefix, unlike the plain names above.
	 */
	public static final String autopendautodisc = "device.AutoPendingAutoDiscovery";
	public static final String machineAffinity = "device.enableMachineAffinity";
		
	public static final String defaultAlias1  = "drive.default.alias1";
	public static final String defaultAlias2  = "drive.default.alias2";
	
	public static final String symmetricKeySet  = "symmetricKeySet";
	
	/**
	 * The value casing differs from the field name ("shortName" for shortname), and group maps to
	 * "groupName".
	 */
	public static final String shortname = "shortName";
	public static final String longname = "longName";
	
	public static final String group = "groupName";
	
    //enableKMIPDelete
	public static final String kmipDelete = "enableKMIPDelete";
	public static final String autoPending = "autoPending";
	/**
	 * This value starts with an upper-case letter, unlike its neighbours, so case-sensitive
	 * lookups must use it as written.
	 */
	public static final String addNewCertsToPending = "AddNewCertsToPending";
	public static final String tightenDS5KKeyAccess = "device.tightenDS5KKeyAccess";
	
	public static final String  serialNumber  = "serialNumber";
  	public static final String  keyPrefix  = "keyPrefix";
  	public static final String  numberOfKeys  = "numberOfKeys";
  	public static final String  deviceText  = "deviceText";
  	public static final String  machineID  = "machineID";

	/**
	 * A plain int default of 12, unlike the string names around it.
	 */
	public static final int DefaultNumberKeys  = 12;
	/**
	 * The key-group prefix ends with a hyphen and the key prefix does not, so the two are not
	 * interchangeable.
	 */
	public static final String ds5kKeyGroupPrefix  = "DS5K-";
	public static final String ds5kKeyPrefix  = "DSK";
	
    public static final String deviceTypeMasterKeyEnabled =  "deviceTypeMasterKeyEnabled";
    public static final String deviceTypeMasterKeyUUID    =  "deviceTypeMasterKeyUUID";
    public static final String deviceTypeMasterKeyPending =  "deviceTypeMasterKeyPending";
    public static final String deviceTypeMasterKeyOldUUID =  "deviceTypeMasterKeyOldUUID";
	
    
    //KLM Configuration Backup
    public enum BACKUP_PROGRESS {
    	/**
    	 * Each sequence number equals the constant's ordinal, for example BACKUP_KEYSTORES is 3
    	 * both ways, so adding a stage in the middle requires renumbering every stage after it.
    	 */
    	IDLE(0), INITIALIZE(1), BACKUP_CONFIG_FILES(2), BACKUP_KEYSTORES(3), BACKUP_DATABASE(4), CREATE_BACKUP_JAR(5),
    	CLEANUP(6), COMPLETED(7);  //enum values start with 0.
        //enum variable used for progress seq number
        private int  progress = 0;
        BACKUP_PROGRESS(int seqNumber){
            progress = seqNumber;
        }
    }
    
    public enum RESTORE_PROGRESS {
    	/**
    	 * Restore adds CREATE_TEMP_DIR at 2 and has no jar step, so config files, keystores and
    	 * database each sit one step later than in backup, and the same number means a different
    	 * stage in the two enums.
    	 */
    	IDLE(0), INITIALIZE(1), CREATE_TEMP_DIR(2), RESTORE_CONFIG_FILES(3), RESTORE_KEYSTORES(4), RESTORE_DATABASE(5),
    	CLEANUP(6), COMPLETED(7);  //enum values start with 0.
        //enum variable used for progress seq number
        private int  progress = 0;
        RESTORE_PROGRESS(int seqNumber){
            progress = seqNumber;
        }
    }
    
    public enum BACKUP_RESTORE_RESULT {
    	/**
    	 * WRITE_LASTBACKUPINFO_FAILED is kept apart from FAILURE, so callers can tell that outcome
    	 * from a general failure.
    	 */
    	SUCCESS, FAILURE, WRITE_LASTBACKUPINFO_FAILED, UNKNOWN    	
    }
       
    //KLM Export Import
    public enum IMPORT_EXPORT_RESULT {
        /**
         * The two conflict values are separate from FAILURE, so callers can tell conflicts during
         * import from a general error.
         */
        SUCCESS,
        FAILURE,
        IMPORTCONFLICTS,
        IMPORTDEVICEGROUPCONFLICTS
    }
    
    /**
     * Two values that choose the transfer direction.
     */
    public enum OPEARTION {
        //KLM Import Export 
        EXPORT, IMPORT
    }
    
    public enum EXPORT_PROGRESS {
        /**
         * Export follows the backup stage order, with the same numbers 0 to 7.
         */
        IDLE(0), INITIALIZE(1), EXPORT_CONFIG_FILES(2), EXPORT_KEYSTORES(3), EXPORT_DATABASE(4), CREATE_EXPORT_JAR(5),
        CLEANUP(6), COMPLETED(7);
        //enum variable used for progress seq number
        private int  progress = 0;
        EXPORT_PROGRESS(int seqNumber){
            progress = seqNumber;
        }
    }
    
    public enum IMPORT_PROGRESS {
        /**
         * Import follows the restore stage order, including the temporary-directory step at 2.
         */
        IDLE(0), INITIALIZE(1), CREATE_TEMP_DIR(2), IMPORT_CONFIG_FILES(3), IMPORT_KEYSTORES(4), IMPORT_DATABASE(5), 
        CLEANUP(6), COMPLETED(7);
        //enum variable used for progress seq number
        private int  progress = 0;
        
        IMPORT_PROGRESS(int seqNumber){
            progress = seqNumber;
        }
    }
   
    
    
}
