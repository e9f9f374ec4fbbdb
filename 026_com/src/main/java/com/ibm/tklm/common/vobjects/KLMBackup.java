/*
 * Holds the metadata for one backup: product and source system details, format version, checksum,
 * algorithm names and the items the backup contains. Keystore items, a single database item and
 * configuration file items are kept apart, and getAllFileItems merges the file-based ones into one
 * list. The MANIFEST_ATTRIBUTE constants give the attribute names under which these values are
 * recorded in a manifest.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Object representing the "meta-data" to describe a backup
 */
public class KLMBackup implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 5583623449591380393L;
	
	/**
	 * Values intended for sourceOSType, although the setter accepts any string.
	 */
	public static final String OSTYPE_UNIX = "UNIX";
	public static final String OSTYPE_WINDOWS = "WINDOWS";
	public static final String OSTYPE_AIX = "AIX";
	
	private String productHomeDir = null;
	private String createdBy = null;
	private String backupFilePath = null;
	private String timestamp = null;
	private String sourceOSType = null;
	private String sourceOSDescription = null;
	private String backupVersion = null;
	private String checksum = null;
	private String productVersion = null;
	private String description = null;
	/**
	 * Protected, so subclasses can read and set it directly without going through the accessors.
	 */
	protected String backupProcessType = null;
	
	//items backup
	private Collection<KLMBackupItem> keystoreItems = null;
	/**
	 * The one database entry, kept apart from the keystore and configuration collections;
	 * getAllFileItems does not include it.
	 */
	private KLMBackupDatabaseItem databaseMetaDataItem = null;
	/**
	 * Configuration file entries; getAllFileItems appends all of them after the filtered keystore
	 * entries.
	 */
	private Collection<KLMBackupFileItem> configFileItems = null;
	private String pbeAlgorithm = null;
	private String algorithm = null;
	private String db2instance = null;

	/**
	 * Manifest attribute names paired with the fields above; the string value, not the constant
	 * name, is what appears in a manifest.
	 */
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_FILE_PATH               = "FILE-PATH"; 
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OSTYPE           = "SOURCE-OS-TYPE"; 
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TIMESTAMP               = "BACKUP_TIMESTAMP"; 
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OS_DESCRIPTION   = "SOURCE-OS-DESCRIPTION";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_VERSION                 = "BACKUP-VERSION"; 
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CRC32                   = "BACKUP-CRC32";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_VERSION         = "PRODUCT-VERSION";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_DESCRIPTION             = "DESCRIPTION"; 
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_HOME            = "PRODUCT-HOME"; 	
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CREATED_BY              = "CREATED-BY";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PBE_ALGORITHM           = "PBE_ALGORITHM";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ALGORITHM               = "ALGORITHM";
	public final static String MANIFEST_ATTRIBUTE_TKLM_DB2INSTANCE                    = "DB2INSTANCE";

	public final static String CONTENT = "TKLM BACKUP";
	public final static String AUTHOR = "IBM Tivoli";
	public final static String MANIFEST_VERSION = "1.0";

	/**
	 * The constructor gives this format version to every new instance, so only setBackupVersion
	 * can give an instance a different value.
	 */
	public final static String BACKUP_VERSION = "1.0"; 
	
	public KLMBackup() {
		this.backupVersion = BACKUP_VERSION;
	}

	public String getProductHomeDir() {
		return productHomeDir;
	}

	public void setProductHomeDir(String productHomeDir) {
		this.productHomeDir = productHomeDir;
	}
	public String getBackupFilePath() {
		return backupFilePath;
	}

	public void setBackupFilePath(String backupFilePath) {
		this.backupFilePath = backupFilePath;
	}
	
	public Collection<KLMBackupFileItem> getConfigFileItems() {
		return configFileItems;
	}

	public void setConfigFileItems(Collection<KLMBackupFileItem> configItems) {
		this.configFileItems = configItems;
	}

	public KLMBackupDatabaseItem getDatabaseMetaDataItem() {
		return databaseMetaDataItem;
	}

	public void setDatabaseMetaDataItem(KLMBackupDatabaseItem databaseMetaDataItem) {
		this.databaseMetaDataItem = databaseMetaDataItem;
	}

	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * May hold database items as well as file items; callers that need only files use
	 * getAllFileItems, which filters on backup type.
	 */
	public Collection<KLMBackupItem> getKeystoreItems() {
		return keystoreItems;
	}

	public void setKeystoreItems(Collection<KLMBackupItem> keystoreItems) {
		this.keystoreItems = keystoreItems;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getSourceOSType() {
		return sourceOSType;
	}

	public void setSourceOSType(String sourceOSType) {
		this.sourceOSType = sourceOSType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getBackupVersion() {
		return backupVersion;
	}

	public void setBackupVersion(String backupVersion) {
		this.backupVersion = backupVersion;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getSourceOSDescription() {
		return sourceOSDescription;
	}

	public void setSourceOSDescription(String sourceOSDescription) {
		this.sourceOSDescription = sourceOSDescription;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getPBEAlgorithm() {
		return pbeAlgorithm;
	}

	public void setPBEAlgorithm(String algorithm) {
		this.pbeAlgorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getDB2Instance() {
		return db2instance;
	}

	public void setDB2Instance(String db2inst) {
		this.db2instance = db2inst;
	}
	/**
	 * Builds a new list of every file-based item: first the keystore items whose backup type is
	 * FILE, cast to KLMBackupFileItem, then all configuration file items. For keystore items [file
	 * A, database D] and config items [C1, C2] the result is [A, C1, C2]. Both collections must be
	 * set beforehand, because a null collection, or a keystore item with a null backup type,
	 * throws NullPointerException.
	 */
	public Collection<KLMBackupFileItem> getAllFileItems() {
		Collection<KLMBackupFileItem> fileItems = new ArrayList<KLMBackupFileItem>();
		
		Collection<KLMBackupItem> keystoreItems = getKeystoreItems();
		for (KLMBackupItem keyStoreItem : keystoreItems) {
			// The cast below relies on every item that reports FILE being a KLMBackupFileItem,
			// which that class's constructor arranges.
			if (keyStoreItem.getBackupType().equals(KLMBackupItem.BACKUP_TYPE.FILE)) {
				fileItems.add((KLMBackupFileItem)keyStoreItem);
			}
		}
		
		Collection<KLMBackupFileItem> configItems = getConfigFileItems();
		fileItems.addAll(configItems);
		
		return fileItems;
	}

	public String getBackupProcessType() {
		return backupProcessType;
	}

	public void setBackupProcessType(String backupProcessType) {
		this.backupProcessType = backupProcessType;
	}

	@Override
	public String toString() {
		// Prints only part of the state: the checksum, the algorithm names, the instance name and
		// the keystore items are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("\n KLMBackup [");
		sb.append("\n productHomeDir = " + productHomeDir);
		sb.append("\n backupFilePath = " + backupFilePath);

		sb.append("\n timestamp = " + timestamp);
		sb.append("\n description = " + description);
		sb.append("\n sourceOSType = " + sourceOSType);
		sb.append("\n sourceOSDescription = " + sourceOSDescription);
		sb.append("\n backupVersion = " + backupVersion);
		
		sb.append("\n createdBy = " + createdBy);
		sb.append("\n productVersion = " + productVersion);
		
		sb.append("\n backupProcessType = " + backupProcessType);
		
		// Each item's own toString supplies the nested, tab-indented lines.
		sb.append("\n configFileItems = " + configFileItems);
		sb.append("\n databaseMetaDataItem = " + databaseMetaDataItem);
		sb.append("\n ]");
		return sb.toString();
	}

}
