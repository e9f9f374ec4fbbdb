/*
 * Static validation and formatting helpers shared by the CLI commands. Most validators check their
 * arguments and throw KLMException, with messages resolved through two resource bundles: pr for
 * message keys and pr2 for parameter labels. The two certificate validators gather every failure
 * into one message instead of stopping at the first. validateCertUsage looks up a device type
 * through a DeviceService that it fetches on first use and keeps in the shared static client. The
 * remaining helpers parse day counts and month/day/year strings, detect blank or quote-only input,
 * and measure a label's display width.
 */
package com.ibm.tklm.commands;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;

import java.util.Calendar;
import java.util.Date;

/**
 * Validation and helper methods shared by the CLI commands.
 */

public class Utils {

	/**
	 * Shared tracer for the trace, entry and exit calls made by the static methods below.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Set on the first call to validateCertUsage and reused by every later call.
     */
    protected static DeviceService client;
    private final static String className = "com.ibm.tklm.commands.Utils";
	/**
	 * Resolves message keys such as CTGKM0525E, the prefix of every certificate validation error.
	 */
	private static PropertyResource pr = new PropertyResource(
				"com.ibm.tklm.messages.");
	/**
	 * Resolves the parameter labels (type, validity, appUsage, cnNotSpecified) that name each
	 * failing value in a combined error.
	 */
	private static PropertyResource pr2 = new PropertyResource(
			"i18n.admin.cli.");
	/**
	 * Upper bound that checkAliasLength applies to the trimmed alias length.
	 */
	private static final int MAX_ALIAS_LENGTH = 256;

	/**
	 * Returns the KMSDebug singleton.
	 */

	public static KMSDebug getDebug() {
		return KMSDebug.getDebug();
	}

	/**
	 * Appends ", label=value" for each failing check, then throws a single KLMException whose text
	 * is the CTGKM0525E message followed by all entries. For example, an unsupported type "CA"
	 * with validity 0 adds two entries: ", <type label>=CA, <validity label>=0".
	 */
	public static void validateCertCreateParameters(String type, int validity,
			String usage, String commonName) throws KLMException {
		// value validity
		StringBuffer sb = new StringBuffer();
		// Three spellings of self-signed are accepted, compared without regard to case; any other
		// type is reported.
		if (!type.equalsIgnoreCase("self-signed")
				&& !type.equalsIgnoreCase("selfsigned")
				&& !type.equalsIgnoreCase("self signed")) {
			sb.append(", " + pr2.getString("type") + "=" + type);
		}
		// Validity is accepted only from 1 through 9000 inclusive.
		if (validity < 1 || validity > 9000) {
			sb.append(", " + pr2.getString("validity") + "=" + validity);
		}
		if (commonName == null || commonName.trim().length() == 0) {
			sb.append(", " + pr2.getString("cnNotSpecified"));
		} else {
			// The 256-character limit applies to the untrimmed name, so surrounding spaces count
			// toward it.
			if (commonName.length() > 256) {
				sb.append(", " + pr.getString("CTGKM0941I"));
			}
		}
		// This check also runs for a null name, so a null common name produces both the
		// not-specified entry and this illegal-character entry.
		if (!isValidCommonName(commonName)) {
			sb.append(", " + pr.getString("CTGKM0943i"));
		}
		// The device-type lookup may raise KLMException itself, which propagates at once and
		// discards any entries already collected.
		if (!validateCertUsage(usage)) {
			sb.append(", " + pr2.getString("appUsage") + "=" + usage);
		}
		if (sb.length() > 0) {
			throw new KLMException(pr.getString("CTGKM0525E") + sb.toString());
		}

	}

	/**
	 * Checks that the common name contains no characters that are illegal
	 * in a distinguished name.
	 */
	private static boolean isValidCommonName(String commonName) {

		// A null name counts as invalid; an empty name passes this method because callers catch it
		// with their trim check.
		if (commonName == null) {
			return false;
		}
		// Check for illegal characters
		if (commonName.length() > 0 && commonName.charAt(0) == '#') {
			// '#' is rejected only as the first character; elsewhere in the name it is allowed.
			return false;
		}
		// Each remaining character is rejected at any position; the first one found returns false.
		if (commonName.indexOf(',') >= 0) {
			return false;
		}
		if (commonName.indexOf('+') >= 0) {
			return false;
		}
		if (commonName.indexOf('"') >= 0) {
			return false;
		}
		if (commonName.indexOf('\\') >= 0) {
			return false;
		}
		if (commonName.indexOf('<') >= 0) {
			return false;
		}
		if (commonName.indexOf('>') >= 0) {
			return false;
		}
		if (commonName.indexOf(';') >= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same collect-then-throw approach as validateCertCreateParameters, but it checks no
	 * certificate type and does not call isValidCommonName.
	 */
	public static void validateCertGenparameters(int validity, String usage,
			String commonName) throws KLMException {
		StringBuffer sb = new StringBuffer();
		if (validity < 1 || validity > 9000) {
			sb.append(", " + pr2.getString("validity") + "=" + validity);
		}
		if (commonName == null || commonName.trim().length() == 0) {
			sb.append(", " + pr2.getString("cnNotSpecified"));
		} else {
			if (commonName.length() > 256) {
				sb.append(", " + pr.getString("CTGKM0941I"));
			}
		}

		if (!validateCertUsage(usage)) {
			sb.append(", " + pr2.getString("appUsage") + "=" + usage);
		}
		if (sb.length() > 0) {
			throw new KLMException(pr.getString("CTGKM0525E") + sb.toString());
		}

	}

	// True if the named device type belongs to one of the supported base device families
	public static boolean validateCertUsage(String name) throws KLMException {
	        debug.trace("klmmbean", className, "validateCertUsage", "name=" + name);

	        // On the first call, the singleton is fetched and stored in the shared static field
	        // for later calls.
	        if (client == null) {
	            client =  DeviceService.getInstance();
	        }
	        KLMDeviceType result = client.lookupDeviceType(name);
	        // An unknown device type name yields false rather than an exception.
	        if (result == null){
	        	return false;
	        }
	        // The stored family is an int, so it is compared with enum ordinals; only these six
	        // families count as valid usages, and any other family returns false.
	        if (result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()
	                || result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
	                || result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()
	                || result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()
	                || result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
	                || result.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()
	                ) {
	            return true;
	        } else {
	            return false;
	        }

	}

	/**
	 * Check key store password
	 * 
	 * @param password
	 * @param type
	 * @throws KLMException
	 */
	public static void validateKeyStorePassword(String password, String type)
			throws KLMException {

		debug.entry("klmcli", "com.ibm.tklm.commands.Utils",
				"validateKeyStorePassword");

		// A null password is allowed only when the type contains "racf" in any case, for example
		// "jceRACFks". A non-null password is checked on length alone and its type is ignored.
		if (password == null && !type.toLowerCase().contains("racf")) {
			debug.trace("klmcli", "com.ibm.tklm.commands.Utils",
					"validateKeyStorePassword",
					"password is null and type is not racf");
			throw new KLMException(pr.getString("CTGKM0501E"));
		}

		// Passwords must have at least 6 characters.
		if (password != null && password.length() < 6) {
			throw new KLMException(pr.getString("CTGKM0509E"));
		}

		// The upper limit counts bytes in the platform default charset, not characters. In a
		// charset that uses two bytes per character, 90 characters make 180 bytes and are
		// rejected.
		if (password != null && password.getBytes().length > 175) {
			throw new KLMException(pr.getString("CTGKM0615E"));
		}

		debug.exit("klmcli", "com.ibm.tklm.commands.Utils",
				"validateKeyStorePassword");

	}

	/**
	 * Check key store type
	 * 
	 * @param type
	 * @param location
	 * @param userId
	 * @throws KLMException
	 */

	public static void validateKeyStoreType(String type, String location,
			String userId) throws KLMException {

		// The platform is detected on every call: z/OS by an exact name match, and i5 by a
		// lowercase prefix.
		String osName = System.getProperty("os.name");
		boolean isPlatformzOS = osName.equals("z/OS");
		boolean isPlatformOs400 = osName.toLowerCase().startsWith("i5");
		// Cleared only for the two z/OS RACF keystore types; every other type needs a location.
		boolean isLocationRequired = true;

		// first check if type is supported
		boolean typeOk = false;
		// These three types are accepted on every platform; the branches below add
		// platform-specific types.
		if ("jks".equalsIgnoreCase(type) || "jceks".equalsIgnoreCase(type)
				|| "pkcs12".equalsIgnoreCase(type)) {
			typeOk = true;
		}

		if (isPlatformOs400) {
			if ("ibmjceccai5osks".equalsIgnoreCase(type))
				typeOk = true;
		} else if (isPlatformzOS) {
			if ("jceccaks".equalsIgnoreCase(type))
				typeOk = true;
			else if ("jceccaracfks".equalsIgnoreCase(type)
					|| "jceracfks".equalsIgnoreCase(type)) {
				typeOk = true;
				isLocationRequired = false;
				// The RACF types require a user id. That check runs before the location and type
				// checks, and the exception carries the message key itself.
				if (userId == null || userId.length() == 0)
					throw new KLMException("CTGKM0511E");

			}
		}

		// Location is checked before the type, so an unsupported type with an empty location
		// reports CTGKM0510E rather than CTGKM0512E.
		if (isLocationRequired) {
			if (location == null || location.trim().length() == 0)
				throw new KLMException("CTGKM0510E");
		}

		if (!typeOk) {
			throw new KLMException("CTGKM0512E", new Object[] { type });
		}

	}

	/**
	 * Converts a day count to milliseconds. Null gives 0, non-numeric text is rethrown with the
	 * parser's message, and zero or negative counts are rejected. Example: "2" gives
	 * 2*24*60*60*1000 = 172800000.
	 */
	public static long parseDay(String d) throws KLMException {

		int days = 0;
		if (d != null) {
			try {
				days = Integer.parseInt(d);
			} catch (NumberFormatException e) {
				throw new KLMException(e.getLocalizedMessage());
			}
			if (days <= 0) {
				throw new KLMException(
						"Input value must be larger than 0");
			}
		}
		return days * 24 * 60 * 60 * 1000L;
	}

	/**
	 * Expects exactly ten characters: two month digits, '/', two day digits, '/', four year
	 * characters. Any other length or separator is rejected before parsing.
	 */
	public static Date convertToDate(String selDate) throws KLMException {
		// format date
		String format = "mm/dd/yyyy";
		if (selDate.length() != format.length()) {
			throw new KLMException("Invalid date format");
		}
		String monthSt = selDate.substring(0, 2);
		String slash = selDate.substring(2, 3);
		String dateSt = selDate.substring(3, 5);
		String slash2 = selDate.substring(5, 6);
		String yearSt = selDate.substring(6);
		if (!slash.equals("/") || !slash2.equals("/")) {
			throw new KLMException("Invalid date format");
		}
		int year = 0;
		int month = 0;
		int date = 0;
		try {
			year = Integer.parseInt(yearSt);
			month = Integer.parseInt(monthSt);
			date = Integer.parseInt(dateSt);
		} catch (NumberFormatException e) {
			throw new KLMException("Invalid date format"
					+ e.getLocalizedMessage());
		}
		// Calendar is lenient by default, so an out-of-range month such as 13 rolls into the next
		// year instead of failing. set(year, month, date) leaves the time-of-day fields at the
		// current time.
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so input month 1 becomes 0.
		cal.set(year, (month - 1), date);
		return cal.getTime();

	}

	/**
	 * Returns true for null, for whitespace only, or for a pair of matching quotes that holds only
	 * whitespace, such as "' '" or "\"\"". A lone quote (trimmed length 1) or mismatched quotes
	 * return false.
	 */
	public static boolean isEmptyOrNull(String value) {


		boolean result = false;


		if (value == null) result = true;
		else {
			String trimmedValue = value.trim();

			int trimmedLength = trimmedValue.length();
			if (trimmedLength == 0) result = true;
			else if (trimmedLength >= 2) {
				char firstCh = trimmedValue.charAt(0);
				// The opening quote must be matched by the same character at the end; the text
				// between them is then trimmed and tested for emptiness.
				if ((firstCh == '"' || firstCh == '\'') && trimmedValue.charAt(trimmedLength -1) == firstCh) {
					result = (trimmedValue.substring(1, trimmedLength - 1)).trim().length() == 0;
				}
			}
		}


		return result;
	}

	public static void checkBlankInput(String parameterValue, String parameterName) throws KLMException {


		debug.entry("klmcli", "com.ibm.tklm.commands.Utils",
				"checkBlankInput");

		// Null means the parameter was not given and is allowed; only a value that is present but
		// blank is rejected, and the error names that parameter.
		if (parameterValue != null && isEmptyOrNull(parameterValue)) {
			throw new KLMException("CTGKM0550E",
					new Object[] { parameterName });
		}

		debug.exit("klmcli", "com.ibm.tklm.commands.Utils",
				"checkBlankInput");

	}

	public static void validateUuid(String uuid) throws KLMException {

		debug.entry("klmcli", "com.ibm.tklm.commands.Utils",
				"validateUuid", new Object[] { "uuid = " + uuid});

		// Null passes; a non-null uuid must have 1 to 64 characters.
		if (uuid != null) {
			int length = uuid.length();
			if (length > 64 || length < 1) {
				throw new KLMException(pr.getString("CTGKM0746E"));
			}
		}

		debug.exit("klmcli", "com.ibm.tklm.commands.Utils",
				"validateUuid");

	}

	/**
	 * Requires three letters followed by text containing '-', for example "abc1-100". "ab1-100"
	 * fails the letter check. Only the presence of the dash is checked here; the bounds on either
	 * side are not parsed.
	 */
	public static void validateAliasRange(String aliasRange) throws KLMException {
		if (aliasRange.length() < 3) {
			throw new KLMException(pr.getString("CTGKM0429E"));
		}
		String prefix = aliasRange.substring(0, 3);
		debug.trace("klmcli", "com.ibm.tklm.commands.Utils",
				"validateAliasRange", "get prefix = " + prefix);
		for (int i = 0; i < prefix.length(); i++) {
			if (!Character.isLetter(prefix.charAt(i))) {
				throw new KLMException(pr.getString("CTGKM0429E"));
			}
		}

		String range = aliasRange.substring(3);
		debug.trace("klmcli", "com.ibm.tklm.commands.Utils",
				"validateAliasRange", "get range =" + range);
		if (!range.contains("-")) {
			throw new KLMException(pr.getString("CTGKM0430E"));
		}


	}

	public static void checkCountryCode(String country) throws KLMException {
		// Null passes; otherwise exactly two characters are required, and Character.isLetter must
		// accept both, so "U1" or "USA" are rejected.
		if (country != null) {
			if (country.length() != 2) {
				throw new KLMException(
						"CTGKM0433E", new Object[] { country });
			} else {
				if (!(Character.isLetter(country.charAt(0)))
						|| !(Character.isLetter(country.charAt(1)))) {
					throw new KLMException(
							"CTGKM0433E", new Object[] { country });
				}
			}
		}
	}


	public static void  checkAliasLength(String alias) throws KLMException{
		// Leading and trailing whitespace is not counted against the limit.
		if(alias.trim().length() > MAX_ALIAS_LENGTH){
			
			throw new KLMException("CTGKS0072E",
					new Object[] { alias });
		}
	}
	
	/**
	 * Counts display columns: characters whose East Asian width is WIDE or FULLWIDTH count 2, and
	 * all others count 1. For example, "ab漢" gives 1+1+2 = 4. Null gives 0.
	 */
	public static int charWidthLength(String label) {
		if (null == label)
		    return 0;

		int length = 0;
		for (int i = 0; i < label.length(); i++) {
		    int codePoint = label.codePointAt(i);
		    int width = UCharacter.getIntPropertyValue(codePoint,
			UProperty.EAST_ASIAN_WIDTH);
		    if (width != UCharacter.EastAsianWidth.WIDE
			    && width != UCharacter.EastAsianWidth.FULLWIDTH)
			length++;
		    else
			length += 2;
		}
		return length;
	    }

	
}
