/*
 * Turns the product version string recorded in a backup into a migration handler object.
 * getMigrationHandler runs the version tests in a fixed order and builds the handler for the first
 * one that matches; if none match it returns null. Apart from isEKM21, each test looks only at the
 * text before the first space and needs both a prefix match and a ProductVersion at or above a
 * minimum.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerEKMV21_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV25_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV26_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV27_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV301_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV30_V41;
import com.ibm.sklm.server.migrate.v2v.voldv41.MigrationHandlerV40_V41;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.ProductVersion;

public class MigrationHandlerFactory {

	private MigrationHandlerFactory() {}

	public static IMigrationHandler getMigrationHandler(String klmVersion) throws KLMException {
		System.out.println("klmVersion : " + klmVersion);
		IMigrationHandler migrationHandler = null;
		if ((isEKM21(klmVersion))) {
			System.out.println("EKM21 detected.");
			migrationHandler = new MigrationHandlerEKMV21_V41();
		} else if (isSKLMV25(klmVersion)) {
			System.out.println("TKLM 2.5 detected.");
			migrationHandler = new MigrationHandlerV25_V41();
		} else if (isSKLMV26(klmVersion)) {
			System.out.println("TKLM 2.6 detected.");
			migrationHandler = new MigrationHandlerV26_V41();
		} else if (isSKLMV27(klmVersion)) {
			System.out.println("TKLM 2.7 detected.");
			migrationHandler = new MigrationHandlerV27_V41();
		} else if (isSKLMV30(klmVersion)) {
			System.out.println("TKLM 3.0 detected.");
			migrationHandler = new MigrationHandlerV30_V41();
		} else if (isSKLMV301(klmVersion)) {
			System.out.println("TKLM 3.0.1 detected.");
			migrationHandler = new MigrationHandlerV301_V41();
		} else if (isSKLMV40(klmVersion)) {
			System.out.println("TKLM 4.0 detected.");
			migrationHandler = new MigrationHandlerV40_V41();
		}
		return migrationHandler;

	}

	private static boolean isSKLMV40(String version) {
		boolean result = false;
		
		if (version == null || version.trim().length() == 0)
			return false; 
		
		String[] versions = version.split(" ");
		ProductVersion supportedVersion = new ProductVersion("4.0");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		if (versions[0].startsWith("4.0.0") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}
	
	private static boolean isSKLMV301(String version) {
		boolean result = false;
		
		if (version == null || version.trim().length() == 0)
			return false; 
		
		String[] versions = version.split(" ");
		ProductVersion supportedVersion = new ProductVersion("3.0.1");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		// A 3.0.1 version passes here, while 3.0.0 versions fail this prefix test; isSKLMV30,
		// which runs before this test, takes those.
		if (versions[0].startsWith("3.0.1") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}

	private static boolean isSKLMV26(String version) {
		boolean result = false;

		
		if (version == null || version.trim().length() == 0)
			return false; 

		
		String[] versions = version.split(" ");
		
		// The 2.6 prefix alone is not enough; the version must also compare at or above 2.6.0.2.
		ProductVersion supportedVersion = new ProductVersion("2.6.0.2");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		if (versions[0].startsWith("2.6") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}
	
	private static boolean isSKLMV27(String version) {
		boolean result = false;

		
		if (version == null || version.trim().length() == 0)
			return false; 

		
		String[] versions = version.split(" ");
		
		ProductVersion supportedVersion = new ProductVersion("2.7");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		// Any version starting with 2.7 passes as long as ProductVersion ranks it at or above 2.7.
		if (versions[0].startsWith("2.7") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}
	
	private static boolean isSKLMV30(String version) {
		boolean result = false;

		
		if (version == null || version.trim().length() == 0)
			return false; 

		
		String[] versions = version.split(" ");
		
		ProductVersion supportedVersion = new ProductVersion("3.0");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		// The prefix is 3.0.0, not 3.0, so 3.0.1 versions fall through to isSKLMV301.
		if (versions[0].startsWith("3.0.0") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}

	/**
	 * Unlike the other tests, this one applies startsWith to the whole string, with no split and
	 * no minimum version.
	 */
	public static boolean isEKM21(String version) {
		if (version == null || version.trim().length() == 0) return false;
		return version.startsWith("2.1");
	}

	public static boolean isSKLMV25(String version) {
		boolean result = false;

		if (version == null || version.trim().length() == 0)
			return result;

		String[] versions = version.split(" ");
		// A 2.5 version must compare at or above 2.5.0.3.
		ProductVersion supportedVersion = new ProductVersion("2.5.0.3");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		
		if (versions[0].startsWith("2.5") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}

	public static boolean isTKLMV1(String version) {
		boolean result = false;

		if (version == null || version.trim().length() == 0)
			return result;

		String[] versions = version.split(" ");
		System.out.println("Verion in isTKLMv1 : " + versions[0]);

		// Needs a 1.0 prefix and a version at or above 1.0.0.7.
		ProductVersion supportedVersion = new ProductVersion("1.0.0.7");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		if (versions[0].startsWith("1.0") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}

	public static boolean isTKLMV2(String version) {
		boolean result = false;

		if (version == null || version.trim().length() == 0)
			return result;

		String[] versions = version.split(" ");
		ProductVersion supportedVersion = new ProductVersion("2.0.0.6");
		ProductVersion backupVersion = new ProductVersion(versions[0]);
		if (versions[0].startsWith("2.0.0") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}

		supportedVersion = new ProductVersion("2.0.1.5");
		if (versions[0].startsWith("2.0.1") && backupVersion.compareTo(supportedVersion) >= 0) {
			result = true;
		}
		return result;

	}

}
