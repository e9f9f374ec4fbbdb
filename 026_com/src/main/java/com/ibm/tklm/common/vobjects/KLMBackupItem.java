/*
 * Abstract base for one entry in a backup, holding its jar entry name, item type and backup type.
 * Subclasses set backupType in their constructors. The nested enums turn manifest strings back
 * into types and map any unrecognized name to UNKNOWN.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * KLMBackupItem abstract object representing the "meta-data" to describe a backupProcess backup entry
 */
public abstract class KLMBackupItem implements Serializable {

	/**
	 * Matches the constant name exactly and case-sensitively, so "FILE" gives FILE but "file"
	 * gives UNKNOWN, and a null argument throws NullPointerException.
	 */
	public enum BACKUP_TYPE {UNKNOWN, DATABASE, FILE; public static BACKUP_TYPE getBACKUP_TYPE(String backupType) {
		if (backupType.equals(BACKUP_TYPE.DATABASE.name())) return BACKUP_TYPE.DATABASE;
		else if (backupType.equals(BACKUP_TYPE.FILE.name())) return BACKUP_TYPE.FILE;
		return BACKUP_TYPE.UNKNOWN;
	    }
	
    };
	public enum ITEM_TYPE {UNKNOWN, KEYSTORE, CONFIG, META_DATA; public static ITEM_TYPE getITEM_TYPE(String itemTypeName) {
		if (itemTypeName.equals(KEYSTORE.name())) return KEYSTORE;
		else if (itemTypeName.equals(CONFIG.name())) return CONFIG;
		else if (itemTypeName.equals(META_DATA.name())) return META_DATA;
		return UNKNOWN;
	    }
	}

	private String jarEntryName = null;

	public final static String MANIFEST_ATTRIBUTE_TKLM_ITEM_TYPE      = "ITEM-TYPE";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TYPE    = "BACKUP-TYPE";
	
	public final static String MANIFEST_ATTRIBUTE_EXTRA_ATTR    = "EXTRA_ATTR"; 
	public final static String MANIFEST_ATTRIBUTE_INTERNAL    = "INTERNAL";

	/**
	 * Stays null unless a subclass constructor or setBackupType sets it; toString calls name() on
	 * it, so a null value there throws NullPointerException.
	 */
	protected BACKUP_TYPE backupType = null;
	private ITEM_TYPE itemType = ITEM_TYPE.UNKNOWN;

	
	public KLMBackupItem() {
		
	}

	public BACKUP_TYPE getBackupType() {
		return backupType;
	}

	public void setBackupType(BACKUP_TYPE backupType) {
		this.backupType = backupType;
	}

	public ITEM_TYPE getItemType() {
		return itemType;
	}

	public void setItemType(ITEM_TYPE itemType) {
		this.itemType = itemType;
	}

	public String getJarEntryName() {
		return jarEntryName;
	}

	public void setJarEntryName(String jarEntryName) {
		this.jarEntryName = jarEntryName;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		
		sb.append("\n\t jarEntryName = " + jarEntryName);
		sb.append("\n\t itemType = " + itemType.name());
		sb.append("\n\t backupType = " + backupType.name());
		
		return sb.toString();
	}
}
