/*
 * Makes message patterns survive MessageFormat by doubling lone apostrophes, through one static
 * helper.
 */
package com.ibm.tklm.common.nls;

/**
 * Prepares message texts for MessageFormat, which takes a single apostrophe as the start of
 * quoted text: a lone apostrophe in a text such as "can't" would hide the {n} fields after it.
 */
public final class TKLMMessageFormat {

	/**
	 * Private so the class is used only through its static method.
	 */
	private TKLMMessageFormat() {
	}

	/**
	 * Doubles each lone apostrophe, so MessageFormat prints it as one. A pair already doubled is
	 * kept as it is. Example: "can't open {0}" gives "can''t open {0}".
	 */
	public static String fixPattern(String pattern) {
		if (pattern == null) {
			return null;
		}
		// The eight extra characters leave room for a few added apostrophes before the buffer must
		// grow.
		StringBuffer sb = new StringBuffer(pattern.length() + 8);
		int len = pattern.length();
		for (int i = 0; i < len; i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				// Three apostrophes in a row show both cases: the first two form a pair and are
				// kept, and the third is lone and doubled, giving four.
				if (i + 1 < len && pattern.charAt(i + 1) == '\'') {
					sb.append("''");
					i++;
				} else {
					sb.append("''");
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
