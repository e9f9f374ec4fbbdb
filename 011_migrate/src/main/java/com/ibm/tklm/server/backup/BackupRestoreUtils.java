/*
 * Static helpers shared by backup and restore, each a thin wrapper over configuration, platform or
 * data store calls. Settings are read from Config as strings, and the two flags count as on only
 * for the text true in any letter case. The directory helpers trim the path, create a missing
 * directory and return its canonical form or null. Checked failures come back as KLMException or
 * TklmDataStoreException.
 */
package com.ibm.tklm.server.backup;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared helpers of backup, restore and export: the server's configuration location and backup
 * settings, backup directory resolution, the source operating system and the data store.
 */
public class BackupRestoreUtils {

	private static final String CLASS_NAME = BackupRestoreUtils.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	private static final String TKLM_BACKUP_DIR = "tklm.backup.dir";
	private static final String DISABLE_DATABASE_BACKUP = "disableDatabaseBackup";
	private static final String ENABLE_HIGH_SCALE_BACKUP = "enableHighScaleBackup";

	private BackupRestoreUtils() {
	}

	public static DataStoreLocal getDataStore() throws KLMException {
		return APIUtil.getDataStore();
	}

	public static String getConfigLocation() throws KLMException {
		try {
			return TKLMUtil.getConfigLocation();
		} catch (KLMException e) {
			// A KLMException passes through unchanged, and any other exception is wrapped, so
			// callers handle only one type.
			throw e;
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	/**
	 * The operating system name of this machine, as recorded in and compared against a backup.
	 */
	public static String getOS() {
		return System.getProperty("os.name");
	}

	public static String getOSDetails() {
		return TKLMUtil.getOSDetails();
	}

	public static String getConfigProperty(String key) throws KLMException {
		return (String) Config.getInstance().get(key);
	}

	/**
	 * Stores the given directory as the configured backup directory.
	 */
	public static void updateBackupDirProperty(String backupDir) throws KLMException {
		Config config = Config.getInstance();
		config.replace(TKLM_BACKUP_DIR, backupDir);
		config.write();
	}

	public static boolean isDatabaseBackupDisabled() throws KLMException {
		// A missing property gives null and equalsIgnoreCase then returns false. Database backup
		// therefore stays enabled unless the value is true, TRUE or the like.
		return "true".equalsIgnoreCase(getConfigProperty(DISABLE_DATABASE_BACKUP));
	}

	public static boolean enableHighScaleBackup() throws KLMException {
		return "true".equalsIgnoreCase(getConfigProperty(ENABLE_HIGH_SCALE_BACKUP));
	}

	public static boolean isPBEEnabledInHSM() {
		return PropertyChecker.isPBEEnabledInHSM();
	}

	/**
	 * The configured backup directory, or null when none is configured.
	 */
	public static String getBackupDirectory() throws IOException, KLMException {
		String backupDir = getConfigProperty(TKLM_BACKUP_DIR);
		// Blank values such as "  " count as not configured. Unlike resolveBackupDirectory, this
		// method does not create the directory.
		if (backupDir == null || backupDir.trim().length() == 0) {
			return null;
		}
		return new File(backupDir.trim()).getCanonicalPath();
	}

	/**
	 * The given directory, or the configured one when none is given, as a canonical path; it is
	 * created when missing. Returns null when no directory is given or configured, or when it
	 * cannot be created or is not a directory.
	 */
	public static String resolveBackupDirectory(String backupDir) throws KLMException {
		try {
			// A blank argument falls back to the configured directory. That may itself be null,
			// and then resolveDirectory returns null.
			if (backupDir == null || backupDir.trim().length() == 0) {
				backupDir = getBackupDirectory();
			}
			return resolveDirectory(backupDir);
		} catch (IOException e) {
			// The only source of the IOException is getCanonicalPath; it is traced and rethrown as
			// KLMException.
			debug.trace("klmapi", CLASS_NAME, "resolveBackupDirectory", e.getMessage());
			throw new KLMException(e);
		}
	}

	/**
	 * The given database backup directory as a canonical path, created when missing; null when it
	 * is not given, cannot be created or is not a directory.
	 */
	public static String resolveDatabaseBackupDirectoryPath(String backupDir) throws TklmDataStoreException {
		try {
			return resolveDirectory(backupDir);
		} catch (IOException e) {
			debug.trace("klmapi", CLASS_NAME, "resolveDatabaseBackupDirectoryPath", e.getMessage());
			throw new TklmDataStoreException(e);
		}
	}

	private static String resolveDirectory(String dir) throws IOException {
		if (dir == null || dir.trim().length() == 0) {
			return null;
		}
		File f = new File(dir.trim());
		if (!f.exists()) {
			// The result of mkdirs is not checked here. The isDirectory test below catches both a
			// failed creation and a path that names an ordinary file.
			f.mkdirs();
		}
		if (!f.isDirectory()) {
			return null;
		}
		// The canonical form removes . and .. and resolves links, so "/a/b/../c" becomes "/a/c"
		// when no links are involved.
		return f.getCanonicalPath();
	}

	/**
	 * Creates a new, uniquely named directory "<uuid>_<dirName>" under rootDirPath.
	 */
	public static File createTempDirectory(String rootDirPath, String dirName) {
		// The random UUID prefix keeps repeated calls with the same dirName from sharing a
		// directory. The mkdirs result is not checked, so the returned File may not exist.
		File f = new File(rootDirPath, UUID.randomUUID() + "_" + dirName);
		f.mkdirs();
		return f;
	}

	public static String getFormattedTimestamp(String format, Date date, TimeZone timeZone) {
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe and this method is static.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}
}
