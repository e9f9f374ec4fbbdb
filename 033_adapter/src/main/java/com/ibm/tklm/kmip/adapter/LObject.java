package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * Usage text of a managed object, in the form Utilities.getUsage gives it.
 */
public class LObject {

	/**
	 * Reads a list of Cryptographic Usage Mask names separated by commas and gives them back in
	 * bit order, separated by ", ". Names that stand for no bit are left out; null or no known
	 * name gives null.
	 */
	public static String getUsagefromString(String usage) {
		if (usage == null) {
			return null;
		}
		int mask = 0;
		for (String name : usage.split(",")) {
			name = name.trim();
			for (int bit = 0; bit < 32; bit++) {
				if (name.equalsIgnoreCase(Utilities.getEnumerationAsString(0x42002C, 1 << bit))) {
					mask |= 1 << bit;
					break;
				}
			}
		}
		return Utilities.getUsage(mask);
	}
}
