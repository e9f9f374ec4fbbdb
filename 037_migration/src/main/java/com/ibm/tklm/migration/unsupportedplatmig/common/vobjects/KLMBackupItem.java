/*
 * Base for entries in a backup, carrying the entry name plus two classifications: backupType,
 * which says whether the item is a database or a file, and itemType, which gives its role.
 * Subclasses set backupType in their constructors, while itemType stays UNKNOWN until it is set.
 */
package com.ibm.tklm.migration.unsupportedplatmig.common.vobjects;

import java.io.Serializable;

public abstract class KLMBackupItem implements Serializable{
	
	private String jarEntryName = null;
	
	public static final String MANIFEST_ATTRIBUTE_TKLM_ITEM_TYPE = "ITEM-TYPE";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TYPE = "BACKUP-TYPE";
	public static final String MANIFEST_ATTRIBUTE_EXTRA_ATTR = "EXTRA_ATTR";
	public static final String MANIFEST_ATTRIBUTE_INTERNAL = "INTERNAL";
	
	public static enum BACKUP_TYPE{UNKNOWN,DATABASE,FILE;
		/**
		 * Exact, case-sensitive name match; any other text maps to UNKNOWN rather than failing,
		 * and a null argument throws NullPointerException.
		 */
		public static BACKUP_TYPE getBACKUP_TYPE(String backup_type)
		{
			if(backup_type.equals(DATABASE.name()))
				return	DATABASE;
			else if(backup_type.equals(FILE.name()))
				return FILE;	
			else 
				return	UNKNOWN;
		}
		
	};
	
	public static enum ITEM_TYPE{UNKNOWN,KEYSTORE,CONFIG,META_DATA;
		/**
		 * Same matching as getBACKUP_TYPE: "CONFIG" gives CONFIG, and "config" gives UNKNOWN.
		 */
		public static ITEM_TYPE getITEM_TYPE(String item_type)
		{
			if(item_type.equals(KEYSTORE.name()))
				return KEYSTORE;
			else if(item_type.equals(CONFIG.name()))
				return CONFIG;
			else if(item_type.equals(META_DATA.name()))
				return META_DATA;	
			else 
				return UNKNOWN;
		}
		
	};
	
	/**
	 * Left null here and protected so that each subclass constructor can assign it. toString and
	 * KLMBackup.getAllFileItems both call methods on it, so it must be set before either is used.
	 */
	protected BACKUP_TYPE backupType = null;
	private ITEM_TYPE itemType = ITEM_TYPE.UNKNOWN;
	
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
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("\n\t jarEntryName = " + jarEntryName);
		sbBuffer.append("\n\t itemType = " + itemType.name());
		sbBuffer.append("\n\t backupType = " + backupType.name());
		return sbBuffer.toString();
	}
}
