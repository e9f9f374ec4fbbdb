/*
 * Holds the metadata of one backup set: source platform and product details, a checksum, and the
 * items it contains, split into keystore items, config file items and a single database item. A
 * new instance has every field null except backupVersion, which the constructor fills in, and
 * callers set the rest through the setters. getAllFileItems merges the file-type entries from both
 * item collections into one fresh list, and toString renders the main fields one per line.
 */
package com.ibm.tklm.migration.unsupportedplatmig.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class KLMBackup implements Serializable{

	private static final long serialVersionUID = 5583623449591380393L;

	/**
	 * Expected values for sourceOSType; the setter accepts any string, so nothing in this class
	 * enforces them.
	 */
	public static final String OSTYPE_UNIX = "UNIX";
	public static final String OSTYPE_WINDOWS = "WINDOWS";
	
	private String productHomeDir = null;
	private String createdBy = null;
	private String backupFilePath = null;
	private String timestamp = null;
	private String sourceOSType = null;
	private String sourceOSDescription = null;
	private String backupVersion = null;
	private String checksum = null;
	private String productVersion = null; 
	private String description = null ;
	/**
	 * keystoreItems may hold any KLMBackupItem subtype, while configFileItems holds only file
	 * items; getAllFileItems depends on this split.
	 */
	private Collection<KLMBackupItem> keystoreItems = null;
	private KLMBackupDatabaseItem databaseMetaDataItem = null;
	private Collection<KLMBackupFileItem> configFileItems = null;
	private String pbeAlgorithm = null;
	private String db2instance = null;
	
	/**
	 * Key strings paired by name with the fields above; their spellings mix hyphens and
	 * underscores, so code that matches them should use these constants rather than retyped text.
	 */
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_FILE_PATH = "FILE-PATH";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OSTYPE = "SOURCE-OS-TYPE";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TIMESTAMP = "BACKUP_TIMESTAMP";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OS_DESCRIPTION = "SOURCE-OS-DESCRIPTION";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_VERSION = "BACKUP-VERSION";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CRC32 = "BACKUP-CRC32";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_VERSION = "PRODUCT-VERSION";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_DESCRIPTION = "DESCRIPTION";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_HOME = "PRODUCT-HOME";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CREATED_BY = "CREATED-BY";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PBE_ALGORITHM = "PBE_ALGORITHM";
	public static final String MANIFEST_ATTRIBUTE_TKLM_DB2INSTANCE = "DB2INSTANCE";
	
	public static final String CONTENT = "TKLM BACKUP";
	public static final String AUTHOR = "Example Vendor";
	public static final String MANIFEST_VERSION = "1.0";
	/**
	 * Format version stamped into every new instance by the constructor; setBackupVersion can
	 * later replace it with a value read back from elsewhere.
	 */
	public static final String BACKUP_VERSION = "1.0";
	
	

	public KLMBackup() {
		super();
		backupVersion = BACKUP_VERSION;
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

	public void setConfigFileItems(Collection<KLMBackupFileItem> configFileItems) {
		this.configFileItems = configFileItems;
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

	public void setPBEAlgorithm(String pbeAlgorithm) {
		this.pbeAlgorithm = pbeAlgorithm;
	}

	public String getDB2Instance() {
		return db2instance;
	}

	public void setDB2Instance(String db2instance) {
		this.db2instance = db2instance;
	}
	
	/**
	 * Both collections must be set before this is called, because each is iterated without a null
	 * check. Keystore entries are kept only when their backup type is FILE, and are then cast to
	 * KLMBackupFileItem; every config entry is added after them. For keystore items [fileA,
	 * databaseD] and config items [B, C], the result is [fileA, B, C]. The returned list is new,
	 * so adding to it leaves this backup's collections unchanged, but the item objects are shared.
	 */
	public Collection<KLMBackupFileItem> getAllFileItems() {
		Collection<KLMBackupFileItem> c = new ArrayList<KLMBackupFileItem>();
		for (KLMBackupItem item : getKeystoreItems()) {
			// getBackupType must be non-null here; the subclass constructors set it, so a null
			// would only come from setBackupType(null).
			if (item.getBackupType().equals(KLMBackupItem.BACKUP_TYPE.FILE))
				c.add((KLMBackupFileItem) item);
		}
		c.addAll(getConfigFileItems());
		return c;
	}


	@Override
	public String toString() {
		// Each field goes on its own line, which makes the result a multi-line block; the
		// collections print through their own toString, so each item's block is nested inside.
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("\n KLMBackup [");
		sbBuffer.append("\n productHomeDir = " + productHomeDir);
		sbBuffer.append("\n backupFilePath = " + backupFilePath);
		sbBuffer.append("\n timestamp = " + timestamp);
		sbBuffer.append("\n description = " + description);
		sbBuffer.append("\n sourceOSType = " + sourceOSType);
		sbBuffer.append("\n sourceOSDescription = " + sourceOSDescription);
		sbBuffer.append("\n backupVersion = " + backupVersion);
		sbBuffer.append("\n checksum = " + checksum);
		sbBuffer.append("\n createdBy = " + createdBy);
		sbBuffer.append("\n productVersion = " + productVersion);
		sbBuffer.append("\n keystoreItems = " + keystoreItems);
		sbBuffer.append("\n configFileItems = " + configFileItems);
		sbBuffer.append("\n databaseMetaDataItem = " + databaseMetaDataItem);
		sbBuffer.append("\n ]");
		return sbBuffer.toString();
	}
	
	
}
