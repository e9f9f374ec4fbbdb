/*
 * Picks the migration handler that converts a backup from an older key manager release into the
 * 4.0 format, based on the product version string recorded in the backup. getMigrationHandler runs
 * the version checks in a fixed order and the first match wins. Every check except isEKM21 takes
 * the text before the first space, requires a release prefix, and requires that
 * ProductVersion.compareTo does not rank it below a minimum level. isTKLMV1 and isTKLMV2 are
 * public but are not consulted by getMigrationHandler.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerEKMV21_V40;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV25_V40;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV26_V40;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV27_V40;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV301_V40;
import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV30_V40;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.ProductVersion;

public class MigrationHandlerFactory {

	
	/**
	 * The private constructor blocks instantiation, so the class is used only through its static
	 * methods.
	 */
	private MigrationHandlerFactory(){
		
	}

	/**
	 * Returns the migration handler for the given backup version, or null if
	 * the version is not supported.
	 */
	public static IMigrationHandler getMigrationHandler(String klmVersion) throws KLMException { 
		
		//debugging
		System.out.println("klmVersion : "+klmVersion);
		IMigrationHandler migrationHandler=null;
				
		// The checks run in a fixed order and the first true one wins; isEKM21 tests the whole
		// string with no minimum level, so any input starting with "2.1" goes to the EKM handler.
		if(isEKM21(klmVersion)){
			System.out.println("EKM21 detected.");
			migrationHandler = new MigrationHandlerEKMV21_V40();
		}else if(isSKLMV25(klmVersion)){
			System.out.println("TKLM 2.5 detected.");
			migrationHandler = new MigrationHandlerV25_V40();
		}else if(isSKLMV26(klmVersion)){
			System.out.println("TKLM 2.6 detected.");
			migrationHandler = new MigrationHandlerV26_V40();
		}else if(isSKLMV27(klmVersion)){
			System.out.println("TKLM 2.7 detected.");
			migrationHandler = new MigrationHandlerV27_V40();
		}else if(isSKLMV30(klmVersion)){
			System.out.println("TKLM 3.0 detected.");
			migrationHandler = new MigrationHandlerV30_V40();
		}else if(isSKLMV301(klmVersion)){
			System.out.println("TKLM 3.0.1 detected.");
			migrationHandler = new MigrationHandlerV301_V40();
		}
		
		return migrationHandler;
	}
	
	/**
	 * check if the given version is TKLM V3.0.1
	 */
	private static boolean isSKLMV301(String version){
		
		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return false;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("3.0.1");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		if (versions[0].startsWith("3.0.1") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;
	}


	
	/**
	 * check if the given version is TKLM V2.6
	 */
	private static boolean isSKLMV26(String version){
		
		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return false;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("2.6.0.2");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		if (versions[0].startsWith("2.6") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;
	}

	/**
	 * check if the given version is TKLM V2.7
	 */
	private static boolean isSKLMV27(String version){
		
		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return false;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("2.7");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		if (versions[0].startsWith("2.7") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;
	}

	/**
	 * check if the given version is TKLM V3.0
	 */
	private static boolean isSKLMV30(String version){
		
		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return false;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("3.0");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		// The prefix is "3.0.0" rather than "3.0", so a bare "3.0" token fails here and "3.0.1"
		// levels fall through to isSKLMV301.
		if (versions[0].startsWith("3.0.0") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;
	}


	
	/**
	 * check if the given version is EKM V2.1
	 */
	public static boolean isEKM21(String version) {
		if ((version == null) || version.trim().length() == 0)
			return false;

		// Unlike the other checks, this does not split on spaces or compare levels; only the
		// prefix of the raw string counts.
		return version.startsWith("2.1");

	}

	/**
	 * check if the given version is TKLM V2.5
	 */
	public static boolean isSKLMV25(String version) {
		
		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return result;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("2.5.0.3");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		if (versions[0].startsWith("2.5") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;		
	}

	

	/**
	 * check if the given version is TKLM V1
	 */
	public static boolean isTKLMV1(String version){

		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return result;

		String [] versions = version.split (" "); 
		System.out.println("Verion in isTKLMv1 : "+versions[0]);
	
		ProductVersion supportedVersion = new ProductVersion("1.0.0.7");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		if (versions[0].startsWith("1.0") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		return result;
	}	
	
	/**
	 * check if the given version is TKLM V2
	 */
	public static boolean isTKLMV2(String version){

		boolean result = false;
		if ((version == null) || version.trim().length() == 0)
			return result;

		String [] versions = version.split (" ");
		
		ProductVersion supportedVersion = new ProductVersion("2.0.0.6");
		ProductVersion backupVersion = new ProductVersion (versions[0]);
		
		// The two branches check separate minimums for the 2.0.0 and 2.0.1 lines while reusing the
		// same parsed backupVersion; either one can set the result to true.
		if (versions[0].startsWith("2.0.0") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 
		
		supportedVersion = new ProductVersion("2.0.1.5");
		if (versions[0].startsWith("2.0.1") &&
				backupVersion.compareTo(supportedVersion) >= 0) {
				result = true;
		} 

		return result;
	}

}
