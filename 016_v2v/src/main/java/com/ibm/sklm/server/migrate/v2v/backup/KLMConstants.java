/*
 * Holds shared constants for backup, restore, import and export work: enums for the direction of a
 * transfer, its result codes and the ordered stages of each job, plus string keys and values used
 * for key, device, group and certificate data. Some constants take their values from KeyState,
 * OEMVendorProperties and KLMDevice, so code in this package can read all of them through this one
 * class. The class has no state and no methods; every field is a static final constant.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KeyState;

public class KLMConstants {
	
	/**
	 * Tells an export run from an import run.
	 */
	public enum OPEARTION
    {
	    EXPORT, 
	    IMPORT
	}
	
	/**
	 * Outcome of a backup or restore; WRITE_LASTBACKUPINFO_FAILED is a result of its own, separate
	 * from the general FAILURE value.
	 */
	public enum BACKUP_RESTORE_RESULT {
		SUCCESS,
		FAILURE,
		WRITE_LASTBACKUPINFO_FAILED,
		UNKNOWN
    }
	/**
	 * Besides SUCCESS and FAILURE, an import can report a conflict, with device-group conflicts
	 * kept apart from other import conflicts.
	 */
	public enum IMPORT_EXPORT_RESULT {
		SUCCESS,
		FAILURE,
		IMPORTCONFLICTS,
		IMPORTDEVICEGROUPCONFLICTS
    }
	
	/**
	 * Stages of a restore, numbered 0 to 7 in declaration order, so for each constant the stored
	 * progress value equals its ordinal.
	 */
	public enum RESTORE_PROGRESS {
		IDLE (0),
		INITIALIZE (1),
		CREATE_TEMP_DIR (2),
		RESTORE_CONFIG_FILES (3),
		RESTORE_KEYSTORES (4),
		RESTORE_DATABASE (5),
		CLEANUP (6),
		COMPLETED (7);		
		private int progress = 0;
		
		RESTORE_PROGRESS(int progress) {
			this.progress = progress;
		}
    }
	
	/**
	 * Uses the same eight-stage numbering as RESTORE_PROGRESS with import in place of restore; the
	 * two enums are separate, so changing one leaves the other as it is.
	 */
	public enum IMPORT_PROGRESS {
		IDLE (0),
		INITIALIZE (1),
		CREATE_TEMP_DIR (2),
		IMPORT_CONFIG_FILES (3),
		IMPORT_KEYSTORES (4),
		IMPORT_DATABASE (5),
		CLEANUP (6),
		COMPLETED (7);		
		private int progress = 0;
		
		IMPORT_PROGRESS(int progress) {
			this.progress = progress;
		}
    }
	
	/**
	 * Backup stages differ from restore: there is no temporary-directory stage and
	 * CREATE_BACKUP_JAR sits at 5, after the database step. The values still run 0 to 7, but the
	 * same number means a different step than in RESTORE_PROGRESS.
	 */
	public enum BACKUP_PROGRESS {
		IDLE (0),
		INITIALIZE (1),
		BACKUP_CONFIG_FILES (2),
		BACKUP_KEYSTORES (3),
		BACKUP_DATABASE (4),
		CREATE_BACKUP_JAR (5),
		CLEANUP (6),
		COMPLETED (7);
		
		private int progress = 0;
		
		BACKUP_PROGRESS(int progress) {
			this.progress = progress;
		}
		
    }
	
	/**
	 * Matches BACKUP_PROGRESS stage for stage under export names, with CREATE_EXPORT_JAR at 5.
	 */
	public enum EXPORT_PROGRESS {
		IDLE (0),
		INITIALIZE (1),
		EXPORT_CONFIG_FILES (2),
		EXPORT_KEYSTORES (3),
		EXPORT_DATABASE (4),
		CREATE_EXPORT_JAR (5),
		CLEANUP (6),
		COMPLETED (7);		
		private int progress = 0;
		
		EXPORT_PROGRESS(int progress) {
			this.progress = progress;
		}
    }
	
	/**
	 * Integer key-state codes taken from KeyState, so code here can compare states through this
	 * class.
	 */
	public final static int KeyState_PREACTIVE = KeyState.PREACTIVE;
	public final static int KeyState_ACTIVE = KeyState.ACTIVE;
	public final static int KeyState_LIMITED_ACTIVE = KeyState.LIMITED_ACTIVE;
	public final static int KeyState_DESTROYED = KeyState.DESTROYED;
	public final static int KeyState_COMPROMISED = KeyState.COMPROMISED;
	public final static int KeyState_DESTROYED_COMPROMISED = KeyState.DESTROYED_COMPROMISED;
	
	/**
	 * The first two usage strings are literals here, while the three below get their values from
	 * OEMVendorProperties.
	 */
	public final static String ApplicationUsage_SSLSERVER = "ssl server";
	public final static String ApplicationUsage_SPIKE = "spike";
	public static final String ApplicationUsage_LTO = OEMVendorProperties.usage_lto;
	public static final String ApplicationUsage_JAG = OEMVendorProperties.usage_jag;
	public static final String ApplicationUsage_DISK = OEMVendorProperties.usage_ds8k;

	
	/**
	 * Certificate format names, all written in lowercase.
	 */
	public final static String CertFormat_BASE64 = "base64";
	public final static String CertFormat_DER = "der";
	public final static String CertFormat_PKCS12 = "pkcs12";

	//key information
	public final static String activationNumberOfDaysAfterCreation = "activationNumberOfDaysAfterCreation";
	/**
	 * Names for key lifecycle offsets counted in days from creation and for key metadata fields;
	 * note that compromise holds the text compromised.
	 */
	public final static String retirementNumberOfDaysAfterCreation = "retirementNumberOfDaysAfterCreation";
	public final static String destroyNumberOfDaysAfterCreation = "destroyNumberOfDaysAfterCreation";
	public final static String compromise = "compromised"; 	
	public final static String trusted = "trusted";
	public final static String updateKeyMetaData = "updateKeyMetaData";
	public final static String description = "description";
	public final static String information = "information";
	public final static String aliasOne = "aliasOne"; 	
	public final static String aliasTwo = "aliasTwo";
	public final static String symAlias = "symAlias";
	public final static String worldwideName = "worldwideName";
	public final static String driveCert = "driveCert";

	// group type
	public final static String GroupType_KeyGroup = "keygroup";
	public final static String GroupType_DeviceGroup = "devicegroup";
	
	// key type
	public final static String KeyType_PrivateKey = "privatekey";
	public final static String KeyType_SecretKey = "secretkey";
	
	// device audit aliases
	public final static String DevAudit_alias1 = "alias1";
	public final static String DevAudit_alias2 = "alias2";
	public final static String DevAudit_dki = "dki";
	
	//device types
	public final static String DevType_UNKNOWN = "UNKNOWN";
	public final static String DevType_JAG = KLMDevice.DevType_JAG;
	public final static String DevType_LTO = KLMDevice.DevType_LTO;
	public final static String DevType_DISK = KLMDevice.DevType_DISK;
	
	public final static String roleName = "roleName";
	/**
	 * Unlike the bare names around it, this is a dotted key with mixed case; a match needs the
	 * exact text.
	 */
	public final static String autopendautodisc = "device.AutoPendingAutoDiscovery";  
	
	public final static String machineAffinity = "device.enableMachineAffinity";
	
	//key alias description
	public final static String defaultAlias1 = "drive.default.alias1";
	public final static String defaultAlias2 = "drive.default.alias2";
	
	// shared key file related
	public final static String symmetricKeySet= "symmetricKeySet";
	/**
	 * The constant name and its value differ here: shortname holds shortName, longname holds
	 * longName and group holds groupName.
	 */
	public final static String shortname= "shortName";
	public final static String longname= "longName";
	public final static String group= "groupName";
	public final static String kmipDelete = "enableKMIPDelete";
	
	public final static String autoPending = "autoPending";
	/**
	 * The value begins with a capital A, unlike the autoPending value above it.
	 */
	public final static String addNewCertsToPending = "AddNewCertsToPending";
	public final static String tightenDS5KKeyAccess = "device.tightenDS5KKeyAccess";
	
	//device group import information
	public final static String serialNumber = "serialNumber";
	public final static String keyPrefix = "keyPrefix";
	public final static String numberOfKeys = "numberOfKeys";
	public final static String deviceText = "deviceText";
	public static final String machineID = "machineID";
					
	/**
	 * A number (12), not a property name like the strings around it.
	 */
	public static final int DefaultNumberKeys = 12;
	public final static String ds5kKeyGroupPrefix = "DS5K-";
	public final static String ds5kKeyPrefix = "DSK";
	
	/**
	 * Names for a device type's master-key settings: an enabled flag, the current UUID, a pending
	 * value and the previous UUID.
	 */
	public final static String deviceTypeMasterKeyEnabled ="deviceTypeMasterKeyEnabled";
	public final static String deviceTypeMasterKeyUUID= "deviceTypeMasterKeyUUID";
	public final static String deviceTypeMasterKeyPending ="deviceTypeMasterKeyPending";
	public final static String deviceTypeMasterKeyOldUUID = "deviceTypeMasterKeyOldUUID";
	
	
}
