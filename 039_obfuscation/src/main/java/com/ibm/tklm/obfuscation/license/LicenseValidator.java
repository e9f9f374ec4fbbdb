package com.ibm.tklm.obfuscation.license;

/**
 * The licence check. No licence key is made or accepted here: with no licence the check refuses,
 * so both checks always report an invalid licence.
 */
public class LicenseValidator {

	public static boolean isValidLicense() {
		return false;
	}

	public static boolean isValidLicenseFromCache() {
		return false;
	}
}
