/*
 * A per-folder singleton: the constructor loads that folder's properties file, the getters and
 * setters work on the in-memory Properties, and saveBackupStatus writes them back. Flags are
 * stored as the text true or false, and the tables entry is a plain string. Nothing reaches disk
 * until saveBackupStatus is called.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Which parts of a version-to-version backup or restore are done: the configuration, replication,
 * user role, master keystore and truststore files, and the tables (a ':'-separated list). Kept for
 * one folder and saved there as a properties file, so a later run can read what an earlier one did.
 */
public class BackupStatus {

	static final String STATUS_FILE = "backupStatus.properties";

	private static BackupStatus instance = null;

	private final File statusFile;
	private final Properties status = new Properties();

	private BackupStatus(String dir) {
		statusFile = new File(dir, STATUS_FILE);
		if (statusFile.exists()) {
			try (InputStream in = new FileInputStream(statusFile)) {
				// A read failure is printed, and the status keeps whatever was loaded, possibly
				// nothing; every flag then reads false.
				status.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The status of the given folder. The first folder asked for stays in use until another one is
	 * named.
	 */
	public static synchronized BackupStatus getInstance(String dir) {
		// Folders are compared as File paths, not canonical ones, so "dir" and "dir/." count as
		// different and a new instance reloads from disk. Any unsaved changes of the replaced
		// instance are dropped.
		if (instance == null || !instance.statusFile.getParentFile().equals(new File(dir))) {
			instance = new BackupStatus(dir);
		}
		return instance;
	}

	/**
	 * The status in use.
	 * 
	 * @throws IllegalAccessException
	 *             no folder was named yet
	 */
	public static synchronized BackupStatus getInstance() throws IllegalAccessException {
		if (instance == null) {
			throw new IllegalAccessException("No backup status folder set");
		}
		return instance;
	}

	public synchronized void saveBackupStatus() {
		try (OutputStream out = new FileOutputStream(statusFile)) {
			// store overwrites the whole file. An IOException is printed and not passed to the
			// caller.
			status.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getTablesBackup() {
		return status.getProperty("tablesBackup");
	}

	public void setTablesBackup(String tables) {
		status.setProperty("tablesBackup", tables);
	}

	public boolean isConfigFilesBackup() {
		return is("configFilesBackup");
	}

	public void setConfigFilesBackup(boolean done) {
		set("configFilesBackup", done);
	}

	public boolean isReplicationFilesBackup() {
		return is("replicationFilesBackup");
	}

	public void setReplicationFilesBackup(boolean done) {
		set("replicationFilesBackup", done);
	}

	public void setUserRolesBackup(boolean done) {
		set("userRolesBackup", done);
	}

	public void setMasterKeystoreBackup(boolean done) {
		set("masterKeystoreBackup", done);
	}

	public void setTruststoreBackup(boolean done) {
		set("truststoreBackup", done);
	}

	private boolean is(String key) {
		// A missing key gives null, which parseBoolean reads as false, as it does any text other
		// than true in any letter case.
		return Boolean.parseBoolean(status.getProperty(key));
	}

	private void set(String key, boolean done) {
		status.setProperty(key, String.valueOf(done));
	}
}
