package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class Utils {

	private static KMSDebug debug = KMSDebug.getDebug();

	private static final String HEX = "0123456789ABCDEF";
	private static final String LOWERHEX = "0123456789abcdef";

	private static final String className = "com.ibm.tklm.common.util.Utils";
	private static final int MAX_ALIAS_LENGTH = 256;
	private static final String WINDOWS_OS = "windows";

	/**
	 * function check if the OS is windows.
	 * 
	 * @return true if this is windows, otherwise false.
	 */

	public static boolean isWindows() {
		final String osName = System.getProperty("os.name");
		// Case-insensitive substring match, so any os.name containing "Windows" matches.
		if (osName.toLowerCase().contains(WINDOWS_OS)) {
			return true;
		}
		return false;
	}

	/**
	 * Throws if a non-null value is blank or only an empty quoted string.
	 * 
	 * @param parameterValue
	 *            value to check
	 * @param parameterName
	 *            name reported in the error message
	 * @throws KLMException
	 */
	public static void checkBlankInput(String parameterValue, String parameterName) throws KLMException {
		debug.entry("klmcli", className, "checkBlankInput");
		// Null is allowed here; only a non-null value that is blank is rejected.
		if (parameterValue != null) {
			if (isEmptyOrNull(parameterValue)) {
				throw new KLMException("CTGKM0550E", parameterName);
			}
		}
		debug.exit("klmcli", className, "checkBlankInput");
	}

	/**
	 * Returns true for null, blank, or a quoted string with only whitespace inside.
	 */
	public static boolean isEmptyOrNull(String value) {

		// Examples: "  " and "' '" give true. "'a'", a lone quote and mismatched quotes such as
		// "'x\"" give false.
		boolean result = false;

		if (value == null) {
			result = true;
		} else {
			String trimmedValue = value.trim();
			int trimmedLength = trimmedValue.length();
			if (trimmedLength == 0)
				result = true;
			else if (trimmedLength >= 2) {
				char firstCh = trimmedValue.charAt(0);
				// Only a value of at least 2 characters, wrapped in the same quote character on
				// both ends, counts as an empty quoted string.
				if ((firstCh == '\"') || (firstCh == '\'')) {
					char lastCh = trimmedValue.charAt(trimmedLength - 1);
					if (lastCh == firstCh)
						result = trimmedValue.substring(1, trimmedLength - 1).trim().length() == 0;
				}
			}
		}

		return result;
	}

	/**
     * Converts the byte array into an uppercase hex string.
     */
    public static String byteArrayToHexString(final byte[] b) {
    	if (b == null) {
			return null;
		}
        return byteArrayToHexString(b, 0, b.length);
    }
    

    /**
     * Converts a subset of the byte array into an uppercase hex string.
     */
    public static String byteArrayToHexString(final byte[] b, final int offset, int len) {
        return byteArrayToHexString(b, offset, len, false);
    }
    
    /**
     * Converts a subset of the byte array into a hex string. The value may be uppercase or lowercase.
     */
    public static String byteArrayToHexString(final byte[] b, final int offset, int len, final boolean lowercase) {
    	if (b == null) {
			return null;
		}
    	final String CONVERTER = lowercase ? LOWERHEX : HEX;
        final StringBuilder buf =new StringBuilder();
        // len is clipped to the bytes left after offset. For example, 4 bytes with offset 1 and
        // len 10 convert 3 bytes into 6 characters.
        final int maxLen = b.length - offset;
        if( len > maxLen ){
			len = maxLen;
		}
        for (int i = offset; i < offset + len; i++) {
            // Masking maps signed bytes onto 0..255, so (byte)-1 becomes 255 and prints as "FF".
            // j/16 is the high nibble and j%16 the low one.
            final int j = b[i] & 0xFF;
            final char first = CONVERTER.charAt(j/16);
            final char second = CONVERTER.charAt(j%16);
            buf.append(first);
            buf.append(second);

        }
        return buf.toString();
    }
    
/**
    * Throws if the trimmed alias is longer than the maximum of 256 characters.
    * 
    */
    public static void checkAliasLength(final String alias) throws KLMException {
    	// The length is measured after trimming, but the untrimmed alias is reported in the error.
    	// A null alias throws NullPointerException.
    	final String ali = alias.trim();
    	if(ali.length()>MAX_ALIAS_LENGTH) {
    		throw new KLMException("CTGKS0072E", alias);
    	}
    	
    }



}
