/*
 * Loads migration settings from two properties files, resolved against the working directory, and
 * answers lookups from both. For a restore, getRestoreInstance must be called before getInstance
 * so that the restore file names are used; once init is set, both methods return the same
 * singleton unchanged. getProperty checks the main file first, then the additional one, and trims
 * the result. addAdditonalProperties merges new entries into the additional set and writes the
 * whole set back to its file.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

public final class MigrationConfigV2V {

	private static MigrationConfigV2V migrationConfig = new MigrationConfigV2V();
	/**
	 * Set by whichever of the two loads succeeds; if both fail it stays false, and the next
	 * getInstance call tries to load both files again.
	 */
	private static boolean init = false;
	public static String BACKUP_FILE_PROPERTIES = "backup.properties";
	public static String ADD_BACKUP_FILE_PROPERTIES = "additonal_backup.properties";
	private static Properties properties = new Properties();
	private static Properties add_properties = new Properties();
	
	
	private MigrationConfigV2V () { 
		
	}
	
	public static MigrationConfigV2V getRestoreInstance() {
		if(init == false) {
			// The file names only change before the first successful load; after that the names
			// already in effect stay in use.
			BACKUP_FILE_PROPERTIES = "restore.properties";
			ADD_BACKUP_FILE_PROPERTIES = "additonal_restore.properties";
			return getInstance();
		} else {
			return migrationConfig;
		}
	}
	
	
	public static MigrationConfigV2V getInstance() {
		if (init == false) {
			init(BACKUP_FILE_PROPERTIES);
			initAddProperties(ADD_BACKUP_FILE_PROPERTIES);
		}
		return migrationConfig;
	}
	
	private static void initAddProperties(String propFile) {
		try {
			add_properties.load(new FileInputStream(propFile));
			init = true;
		} catch(Exception e) {
			String docker =System.getenv("IS_RUNNING_IN_CONTAINER");
			if (!("true".equalsIgnoreCase(docker))) {
			  e.printStackTrace();
			}
		}
	}
	
	private static void init(String propFile) {
		try {
			properties.load(new FileInputStream(propFile));
			init = true;
		} catch(Exception e) {
			String docker =System.getenv("IS_RUNNING_IN_CONTAINER");
			if (!("true".equalsIgnoreCase(docker))) {
			  e.printStackTrace();
			}
		}
	}
	
	public String getProperty(String key) {
		String value = null;
		value = properties.getProperty(key);
		// When a key is in both files, the main file's value wins; null means neither file has the
		// key.
		if (value == null) value = add_properties.getProperty(key);
		if(value!=null){
			value=value.trim(); 
		}
		return value;
	}
	
	public void addAdditonalProperties (Properties add) {
		add_properties.putAll(add);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(ADD_BACKUP_FILE_PROPERTIES);
			// Writes every entry of add_properties, not just the new ones, and replaces the file's
			// earlier contents.
			add_properties.save(out, "added additonal properties");
		}
		catch (FileNotFoundException e) {
			String docker =System.getenv("IS_RUNNING_IN_CONTAINER");
			if (!("true".equalsIgnoreCase(docker))) {
			  e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the additional file into the existing add_properties, so entries since removed from
	 * the file stay in memory.
	 */
	public void reload () {
		initAddProperties(ADD_BACKUP_FILE_PROPERTIES);
	}
}
