/*
 * Describes one file stored in a backup: where it came from, plus its checksum, date and size, all
 * held as strings. The constructor marks it as a FILE backup, and KLMBackup.getAllFileItems tests
 * for that type before casting keystore items to this class.
 */
package com.ibm.tklm.common.vobjects;

/**
 * KLMBackupFileItem object representing the "meta-data" to describe a backupProcess backup entry for a file based item
 */
public class KLMBackupFileItem extends KLMBackupItem {

	private static final long serialVersionUID = 7325939824046134430L;

	private String originalFilePath = null;
	private String checksum = null;
	private String fileDate = null;
	private String fileSize = null;

	/**
	 * Manifest attribute names for the size, date and original path fields.
	 */
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_SIZE                 = "FILE-SIZE";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_DATE                 = "FILE-DATE";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ORIGINAL_FILE_PATH           = "ORIGINAL-FILE-PATH";

	public KLMBackupFileItem() {
		this.backupType = BACKUP_TYPE.FILE;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public String toString() {
		// Prints the original path first, then the jar entry name and the item and backup types
		// from the base class; the checksum, date and size are not shown.
		StringBuffer sb = new StringBuffer();
		sb.append("\n\tKLMBackupFileItem [");
		
		sb.append("\n\t originalFilePath = " + originalFilePath);
		
		sb.append(super.toString());
		sb.append("\n\t]");
		
		return sb.toString();
	}

}
