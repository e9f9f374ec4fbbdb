/*
 * Describes one file captured in a backup, recording its path on the source system, checksum, date
 * and size as plain strings with no parsing. The constructor sets the backup type to FILE, which
 * is what lets KLMBackup.getAllFileItems select these items and cast them.
 */
package com.ibm.tklm.migration.unsupportedplatmig.common.vobjects;

public class KLMBackupFileItem extends KLMBackupItem {

	private static final long serialVersionUID = 7325939824046134430L;
	
	private String originalFilePath = null;
	/**
	 * Separate from the checksum field in KLMBackup; this one belongs to this single file.
	 */
	private String checksum = null;
	private String fileDate = null; 
	private String fileSize = null;
	
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_SIZE = "FILE-SIZE";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_DATE = "FILE-DATE";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ORIGINAL_FILE_PATH = "ORIGINAL-FILE-PATH";
	
	public KLMBackupFileItem() {
		super();
		backupType = BACKUP_TYPE.FILE;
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
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("\n\tKLMBackupFileItem [");
		sbBuffer.append("\n\t checksum = " + checksum);
		sbBuffer.append("\n\t originalFilePath = " + originalFilePath);
		sbBuffer.append(super.toString());
		sbBuffer.append("\n\t]");
		return sbBuffer.toString();
	}

}
