package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.File;
import java.util.StringTokenizer;

public class RestoreCompatibilityResolver {

	public static final String VERSION_1_0 = "1.0";
	public static final String ZOS_OS_TYPE_ENV_VAR = "z/os";

	public static boolean isCompatible(Backup backupInfo) throws KLMException {
		// Get the env details of the system that the backup is to be restored
		// to
		String osDescription = BackupRestoreUtils.getOSDetails();

		// Get the version level of system where the backup was produced
		String backupVersionLevel = backupInfo.getKLMInfo().getProductVersion();

		// The product version string has the form "<version> <level>". Missing tokens fall back to
		// "0" and "?".
		StringTokenizer tkzr = new StringTokenizer(backupVersionLevel, " ");

		String currentVersion = "4.0.0.5";  //Version to be used for migration
		String backupVersion = "0";
		String backupLevel = "?";

		if (tkzr.hasMoreTokens()) {
			backupVersion = tkzr.nextToken();
		}

		if (tkzr.hasMoreTokens()) {
			backupLevel = tkzr.nextToken();
		}

		// Create a product version object for the backup version
		ProductVersion backupProductVersion = new ProductVersion(backupVersion);

		// Create the product version object for this installed KLM
		ProductVersion currentProductVersion = new ProductVersion(
				currentVersion);

		// If the versions are the same always allow 
		if (currentProductVersion.compareTo(backupProductVersion) == 0) {

			return true;
		}

		// Handle support for zos restores
		if (isZOS(osDescription)) {

			// Support special z/os environment - always support backups up to
			// this version that had db backups disabled

			boolean isDatabaseBackupDisabled = BackupRestoreUtils
					.isDatabaseBackupDisabled();

			// On z/OS with database backup disabled, any backup not newer than the current version
			// is accepted, including 1.0.
			if (currentProductVersion.compareTo(backupProductVersion) >= 0
					&& isDatabaseBackupDisabled == true) {
				return true;
			}

		}

		// Backups from 1.0 are not supported except for zos
		if (backupVersion.equals(VERSION_1_0)) {
			return false;
		}
		if (currentProductVersion.isWithinServicePack(backupProductVersion)) {
			return true;
		}

		return false;
	}

	private static boolean isZOS(String osDescription) {

		// Case-insensitive substring test for "z/os" in the OS description.
		if (osDescription.toLowerCase().indexOf(ZOS_OS_TYPE_ENV_VAR) > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Filename filter: the name must contain "tklm_v" and contain "migration_backup" after its
	 * first character.
	 */
	public static boolean checkBackupFileFilter(File dir, String name) {
		// Make sure that the filename contains tklm_v
		if (name.lastIndexOf("migration_backup") > 0
				&& name.indexOf("tklm_v") > -1) {
			// Get the backup file version from the filename and compare it to
			// the version of the currently installed KLM

			String backupVersion = decodeVersion(name);
			String currentVersion = "4.0.0.5";

			if (backupVersion == null) {
				return false;
			}

			else if (backupVersion.equals(VERSION_1_0)
					&& !currentVersion.equals(VERSION_1_0)) {
				return false;
			}

			// Make sure the backup version is within the service pack of the
			// currently active version
			ProductVersion backupProductVersion = new ProductVersion(backupVersion);
			ProductVersion currentProductVersion = new ProductVersion(
					currentVersion);

			if (currentProductVersion.isWithinServicePack(backupProductVersion)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Extracts the first run of digits and dots from the filename after
	 * skipping the length of the "tklm_v" prefix.
	 */
	private static String decodeVersion(String name) {
		// Skips six characters from the start of the name, not from where "tklm_v" occurs. For
		// example, "tklm_v2.6_migration_backup" yields "2.6".
		String version = name.substring("tklm_v".length());
		char[] ca = version.toCharArray();

		StringBuffer parsed = new StringBuffer();

		for (char c : ca) {
			if (c == '.') {
				parsed.append(c);
			} else if (Character.isDigit(c)) {
				Integer.parseInt(new String(new char[] { c }));

				parsed.append(c);

			} else {
				// Other characters before the first digit or dot are skipped; the first one after
				// them ends the scan.
				if (parsed.length() != 0) {
					break;
				}
			}

		}

		// Never null; a name with no digits or dots yields "".
		return parsed.toString();
	}
}
