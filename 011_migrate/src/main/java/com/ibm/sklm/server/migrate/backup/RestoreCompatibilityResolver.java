package com.ibm.sklm.server.migrate.backup;

import com.ibm.sklm.server.export.Export;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.File;
import java.util.StringTokenizer;

public class RestoreCompatibilityResolver {
	public static final String VERSION_1_0 = "1.0";
	public static final String ZOS_OS_TYPE_ENV_VAR = "z/os";

	public static boolean isCompatible(Export exportInfo) throws KLMException {
		String backupVersionLevel = exportInfo.getKLMInfo().getProductVersion();
		// Only the first space-separated token is the version; with no token the version stays
		// "0".
		StringTokenizer tkzr = new StringTokenizer(backupVersionLevel, " ");
		String currentVersion = "4.1.0.1";
		String backupVersion = "0";
		if (tkzr.hasMoreTokens()) {
			backupVersion = tkzr.nextToken();
		}
		//an export is only compatible with the exact same version
		ProductVersion backupProductVersion = new ProductVersion(backupVersion);
		ProductVersion currentProductVersion = new ProductVersion(currentVersion);
		if(currentProductVersion.compareTo(backupProductVersion) == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isCompatible(Backup backupInfo) throws KLMException {
		String osDescription=BackupRestoreUtils.getOSDetails();
		String backupVersionLevel = backupInfo.getKLMInfo().getProductVersion();
		StringTokenizer tkzr = new StringTokenizer(backupVersionLevel, " ");
		String currentVersion = "4.1.0.1";
		String backupVersion = "0";
		String backupLevel = "?";
		if (tkzr.hasMoreTokens()) {
			backupVersion = tkzr.nextToken();
		}
		if (tkzr.hasMoreTokens()) {
			backupLevel = tkzr.nextToken();
		}
		ProductVersion backupProductVersion = new ProductVersion(backupVersion);
		ProductVersion currentProductVersion = new ProductVersion(currentVersion);
		if(currentProductVersion.compareTo(backupProductVersion) == 0) {
			return true;
		}
		//on z/OS an older backup is accepted when database backup is disabled
		if (isZOS(osDescription)) {
			boolean isDatabaseBackupDisabled=BackupRestoreUtils.isDatabaseBackupDisabled();
			// An equal or older backup is accepted here, never a newer one.
			if(currentProductVersion.compareTo(backupProductVersion) >= 0 && isDatabaseBackupDisabled) {
				return true;
			}
		}
		// Checked after the z/OS rule, so on z/OS with database backup disabled a 1.0 backup is
		// still accepted by the earlier branch.
		if (backupVersion.equals(VERSION_1_0)) {
			//1.0 backups are not supported
			return false;
		}
		if(currentProductVersion.isWithinServicePack(backupProductVersion)) {
			return true;
		}
		return false;
	}
	
	private static boolean isZOS(String osDescription) {
	   // Case-insensitive substring match against the lowercase constant.
	   if(osDescription.toLowerCase().indexOf(ZOS_OS_TYPE_ENV_VAR) > -1) {
		 return true;
	   }
	   return false;
	}

	/**
	 * Analyze if the backup file can be restored in the current version.<br>
	 * The filter get called for each file in the base directory. Each file name is processed as follows:<ol>
	 * <li>A directory is not accepted.</li>
	 * <li>If there is no sub string backup after the start of the name and the file name does not start with replicationBackup then reject the file.</li>
	 * <li>One of the sub strings sklm_v, tklm_v or ekm_v must be in the file name. Otherwise the file is rejected.</li>
	 * <li>Legacy tklm and ekm backups ending with migration_backup.jar are accepted.</li>
	 * <li>Extract the version of the backup file from the name. If no version can be extracted reject the file.</li>
	 * <li>Accept the file if the backup version is within the service pack of the current version.</li></ol>
	 */
	public static boolean checkBackupFileFilter(File dir, String name) {
		File file = new File(dir.getAbsolutePath() + File.separator + name);
		if (file.isDirectory() == true) {
			return false;
		}
		// A name is rejected when "backup" is absent or appears only at position 0, unless the
		// name starts with replicationBackup.
		if ((name.lastIndexOf("backup") <= 0) && (name.startsWith("replicationBackup") == false)) {
			return false;
		}
		if ((name.indexOf("sklm_v") > -1 || name.indexOf("tklm_v") > -1 || name.indexOf("ekm_v") > -1) == false) {
			return false;
		}
		// Legacy migration jars are accepted before any version is decoded.
		if(name.indexOf("tklm_v") > -1 && name.endsWith("migration_backup.jar")) {//legacy tklm backup
			return true;
		}
		if(name.indexOf("ekm_v") > -1 && name.endsWith("migration_backup.jar")) {//legacy eskm backup
			return true;
		}
		String backupVersion = decodeVersion(name);
		String currentVersion = "4.1.0.1";
		if (backupVersion == null) {
			return false;
		}
		ProductVersion backupProductVersion = new ProductVersion(backupVersion);
		ProductVersion currentProductVersion = new ProductVersion(currentVersion);
		if(currentProductVersion.isWithinServicePack(backupProductVersion)) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts the dotted version number that follows sklm_v in the file name.
	 */
	private static String decodeVersion(String name) {
		try {
			String version = null;
	        // Replication names carry the version after the sklm_v marker. Other names skip their
	        // first six characters, which fits names beginning with sklm_v.
	        if (name.startsWith("replicationBackup")) {
	        	version = name.substring(name.indexOf("sklm_v") + "sklm_v".length());
	        } else {
	        	version = name.substring("sklm_v".length());
	        }
	        char[] ca = version.toCharArray();
	        StringBuffer parsed = new StringBuffer();
	        for (char c : ca) {
	        	if (c == '.') {
	        		parsed.append(c);
	        	} else if (Character.isDigit(c) == true) {
	        		Integer.parseInt(new String(new char[] { c }));
	        		parsed.append(c);
	        	} else if (parsed.length() != 0) {
	        		break;
	        	}
	        }
	        return parsed.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
