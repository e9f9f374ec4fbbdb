/*
 * Reads replication settings through one lazily loaded ReplicationConfig shared by all instances,
 * and turns them into the answers the replication code needs: whether replication and incremental
 * replication are on, which backup versions are recorded, which clone slots are configured and up
 * to date, and where backup files live. Missing keys read as null, and missing numeric counters
 * read as 0. getLastIncrementalBackupFile combines the recorded version with a scan of the
 * directory chosen by getBackupDir. That directory falls back to the data folder under TKLM_ROOT
 * whenever the configured path cannot be used.
 */
package com.ibm.tklm.server.replication;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReplicationUtils {

	private static KMSDebug debug = KMSDebug.getDebug();
	private static String CLASS_NAME = ReplicationUtils.class.getName();

	/**
	 * Cached across all instances once it loads; it stays null for as long as
	 * ReplicationConfig.getInstance keeps failing.
	 */
	private static ReplicationConfig replicationConfig;
    
	/**
	 * Created when the class loads, so the null check in getInstance only matters if this
	 * package-visible field is cleared elsewhere.
	 */
	static ReplicationUtils theInstance = new ReplicationUtils();
	public static ReplicationUtils getInstance(){
		if(theInstance == null){
			theInstance = new ReplicationUtils();
		}
		return theInstance;
	}
	
	/**
	 * Loads the config on first use. If loading throws, the error is logged, null is returned, and
	 * the next call tries again. Callers that chain get on the result rely on the load having
	 * succeeded.
	 */
	private ReplicationConfig getReplicationConfig(){
		if(replicationConfig == null){
			try {
				replicationConfig = ReplicationConfig.getInstance();
			} catch (KLMException e) {
				debug.error("server", CLASS_NAME, "getReplicationConfig", e.getLocalizedMessage(), e);
			}
		}
		return replicationConfig;
	}
	
	/**
	 * Check if replication is enabled.
	 * 
	 * @return True if replication is enables, false otherwise.
	 */
	public boolean isReplicationEnabled() {
		try {
			ReplicationConfigValidator rcv = new ReplicationConfigValidator();
			// Unless a config file exists and its values pass validation, this returns false before
			// replication.role is read.
			if (!(ReplicationConfigValidator.existsConfigFile()
					&& rcv.validateConfigFileValues())) {
				return false;
			}

			boolean isEnabled = false;
			Object propertyValue = getReplicationConfig().get(
					"replication.role");

			// Any String value counts, including an empty one. A non-String value or an absent key
			// leaves replication reported as disabled.
			if (propertyValue != null && propertyValue instanceof String) {
				isEnabled = true;
			}

			return isEnabled;
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "isReplicationEnabled",
					e.getLocalizedMessage(), e);
			return false;
		}
	}
	
	/**
	 * Returns The value of the replication.var.lastIncrementalBackupFileBeforeFullbackup config propery. 
	 */
	public int getLastIncrementalBackupVersionBeforeFullbackup(){
		int lastIncrementalBackupVersionBeforeFullbackup = 0;
		String lastIncrementalBackupVersionBeforeFullbackupStr = null;

		// A missing key or a KLMException gives 0. A value that is not a decimal integer makes
		// Integer.parseInt throw NumberFormatException, and this method does not catch it.
		try {
			lastIncrementalBackupVersionBeforeFullbackupStr = (String) getReplicationConfig().get(
					"replication.var.lastIncrementalBackupFileBeforeFullbackup");
		} catch (KLMException e) {
			lastIncrementalBackupVersionBeforeFullbackup = 0;
		}
		if(lastIncrementalBackupVersionBeforeFullbackupStr != null){
			lastIncrementalBackupVersionBeforeFullbackup = Integer.parseInt(lastIncrementalBackupVersionBeforeFullbackupStr);
		} else {
			lastIncrementalBackupVersionBeforeFullbackup = 0;
		}
		return lastIncrementalBackupVersionBeforeFullbackup;
	}
	
	/**
	 * Check if Incremental replication is enabled.
	 * 
	 * @return True if Incremental replication is enables, false otherwise.
	 */

	public boolean isIncrementalReplicationEnabled() {
		try {
			boolean isEnabled = false;
			// Only the presence of replication.Incremental.CheckFrequency is tested. Its value is
			// not parsed, so even an empty or zero value counts as enabled.
			Object propertyValue = getReplicationConfig().get(
					"replication.Incremental.CheckFrequency");

			if (propertyValue != null) {
				isEnabled = true;
			}

			return isEnabled;
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "isReplicationEnabled",
					e.getLocalizedMessage(), e);
			return false;
		}
	}
	/**
	 * Returns The value of the replication.var.lastIncrementalBackupversion config propery. 
	 */
	public int getLastIncrementalBackupversion(){
		int lastIncrementalVersion = 0;
		String lastIncrementalVersionStr = null;

		try {
			lastIncrementalVersionStr = (String) getReplicationConfig().get(
					"replication.var.lastIncrementalBackupversion");
		} catch (KLMException e) {
			lastIncrementalVersion = 0;
		}
		if(lastIncrementalVersionStr != null){
			lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
		} else {
			lastIncrementalVersion = 0;
		}
		return lastIncrementalVersion;
	}
	
	
	/**
	 * Returns the value for the given key in Replication.config file.
	 * @param key
	 * @return value for key in Replication.config file.
	 */
	public String getReplicationConfigEntry(String key){
		
		try {
			// The cast assumes every value is a String. A missing key or a KLMException from the
			// config gives null.
			return (String) this.getReplicationConfig().get(key);
		} catch (KLMException e) {
			debug.trace("replication", CLASS_NAME,
					"getReplicationConfigEntry", "Exception reading " + key + " from replication config file.", e);
			return null;
		}
	}
	
	
	/**
	 * Returns True if the File referred by the replication.var.fullbackupFilename config property exists.
	 */
	public boolean islastFullBakcupFileExists(){
		String lastFullBakcupFileName = this.getReplicationConfigEntry("replication.var.fullbackupFilename");
		if(lastFullBakcupFileName != null){
			File fullbackupFile = new File(lastFullBakcupFileName);
			// A path that exists but is a directory does not count.
			if(fullbackupFile.exists() && !fullbackupFile.isDirectory()){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns True if the last incremental backup file was successfully replicated on the specified replication clone.
	 *  
	 * @param cloneNumber
	 */
	public boolean isCloneUpTodateWithIncrementalBackup(int cloneNumber){
		int  lastIncrementalVersion = this.getLastIncrementalBackupversion();
		// Version 0 means no incremental backup has been recorded, so no clone can be current with
		// it.
		if(lastIncrementalVersion ==0){
			return false;
		}
		
		// A clone slot counts as configured only when both backup.ClientIP<n> and
		// backup.ClientPort<n> are present. Unlike in getCloneNumbersInReplicationConfigFIles, the
		// port is not checked to be numeric here.
		if(this.getReplicationConfigEntry("backup" + ".ClientIP" + String.valueOf(cloneNumber)) == null ||
				this.getReplicationConfigEntry("backup" + ".ClientPort" + String.valueOf(cloneNumber)) == null){
			return false;//Not configured
		}
		
		String lastIncrementalBackStr = this.getReplicationConfigEntry("replication.var.backup.lastSuccessfulUpdate" + 
				cloneNumber);
		
		if(lastIncrementalBackStr == null){
			return false;
		}
		
		// Example: lastIncrementalBackupversion 5 and replication.var.backup.lastSuccessfulUpdate2
		// set to 5 give true for clone 2, while a value of 4 gives false. A non-numeric value
		// throws NumberFormatException.
		int lastIncrementalBackRunOnClone = Integer.parseInt(lastIncrementalBackStr);
		if(lastIncrementalVersion != lastIncrementalBackRunOnClone){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns an array of clone numbers which are available in the Replication.config file.
	 */
	public int[] getCloneNumbersInReplicationConfigFIles(){
		
		ArrayList<Integer> cloneNumbers = new ArrayList<Integer>();
		
		// Scans slot numbers from 0 up to ReplicationStatus.getMaxclones() minus one, so the
		// result is ascending with no duplicates. Example: slots 1 and 3 both have an IP and a
		// port, but slot 3's port is "abc", so the result is [1].
		for(int i=0; i < ReplicationStatus.getMaxclones(); i++){
			if(this.getReplicationConfigEntry("backup" + ".ClientIP" + String.valueOf(i)) == null ||
					this.getReplicationConfigEntry("backup" + ".ClientPort" + String.valueOf(i)) == null){
				continue;
			} else {
				// Skip clones whose port is not a number
				try {
					Integer.parseInt(this.getReplicationConfigEntry("backup" + ".ClientPort" + String.valueOf(i)));
				} catch(Exception e){
					continue;
				}
				cloneNumbers.add(i);
			}
		}
		
		// When no slot qualifies, an empty array is returned rather than null.
		int[] cloneNumbersAray = new int[cloneNumbers.size()];
		
		for(int i=0; i< cloneNumbers.size(); i++){
			cloneNumbersAray[i] = cloneNumbers.get(i).intValue();
		}
		
		return cloneNumbersAray;
	}
	
	/**
	 * Returns the Latest available Incremental backup file. 
	 */
	public File getLastIncrementalBackupFile() {
		int lastIncrementalVersion = this.getLastIncrementalBackupversion();

		SortedMap<Integer, File> replicationbackupFilesMap = new TreeMap<Integer, File>();

		File folder = new File(this.getBackupDir());
		// The listing is used without a null check, so the backup directory must exist and be
		// listable.
		File[] listOfFiles = folder.listFiles();

		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				String filename = listOfFiles[i].getName();
				if (filename.startsWith("replicationIncrementalBackup")) {
					// The text between the last underscore and the last dot becomes the key; for
					// example, replicationIncrementalBackup_7.ext maps to 7. A matching name
					// without both characters in that order, or with a non-numeric part there,
					// throws an exception.
					String backupDate = filename.substring(
							filename.lastIndexOf("_") + 1,
							filename.lastIndexOf("."));
					// Files carrying the same number overwrite each other, so the one listed last
					// wins.
					replicationbackupFilesMap.put(new Integer(backupDate),
							listOfFiles[i]);
				}
			}
		}
		// Returns null when no file carries the recorded version, which includes a version of 0
		// when no file is numbered 0.
		return replicationbackupFilesMap.get(new Integer(lastIncrementalVersion));
	}

	/**
	 * Keeps the configured replication.BackupDestDir only if it exists, is a directory and is
	 * writable. In every other case, including a missing key or a KLMException, it returns the
	 * data folder under TKLM_ROOT. That fallback itself is not checked to exist.
	 */
	public String getBackupDir() {
		String methodName = "getBackupDir()";

		String backupDir = null;

		try {
			backupDir = (String) getReplicationConfig().get(
					"replication.BackupDestDir");
		} catch (KLMException e) {
			debug.trace("replication", CLASS_NAME, methodName,
					"No value found for replication.BackupDestDir. ");
		}

		if (backupDir != null) {
			boolean exists = (new File(backupDir)).exists();
			if (exists) {
				File backupDirFile = new File(backupDir);
				if (backupDirFile.isDirectory()) {
					if (!backupDirFile.canWrite()) {
						debug.trace("replication", CLASS_NAME, methodName,
								"replication.BackupDestDir: " + backupDir
								+ " does not have write permission.");
						backupDir = TKLMUtil.TKLM_ROOT + File.separator
								+ "data";
						debug.trace("replication", CLASS_NAME, methodName,
								"replication.BackupDestDir. Defaulting to: "
										+ backupDir);
					} else {
						debug.trace("replication", CLASS_NAME, methodName,
								"replication.BackupDestDir is : " + backupDir);
					}
				} else {
					backupDir = TKLMUtil.TKLM_ROOT + File.separator + "data";
					debug.trace("replication", CLASS_NAME, methodName,
							"replication.BackupDestDir. Defaulting to: "
									+ backupDir);
				}
			}

			// Uses the flag computed before any replacement, so a path already replaced above is
			// not replaced again here.
			if (!exists) {
				debug.trace("replication", CLASS_NAME, methodName,
						"replication.BackupDestDir: " + backupDir
						+ " in the config file does not exist.");
				backupDir = TKLMUtil.TKLM_ROOT + File.separator + "data";
				debug.trace("replication", CLASS_NAME, methodName,
						"Defaulting to backup destination directory to: "
								+ backupDir);
			}
		}

		if (backupDir == null) {
			backupDir = TKLMUtil.TKLM_ROOT + File.separator + "data";
			debug.trace("replication", CLASS_NAME, methodName,
					"replication.BackupDestDir in the config file is not valid. Defaulting to: "
							+ backupDir);
		}

		if (backupDir.equalsIgnoreCase("")) {
			backupDir = TKLMUtil.TKLM_ROOT + File.separator + "data";
			debug.trace("replication", CLASS_NAME, methodName,
					"replication.BackupDestDir in the config file is not valid. Defaulting to: "
							+ backupDir);
		}

		return backupDir;
	}

}
