/*
 * Holds the location check's message texts; NLS fills these static fields from the named bundle
 * when the class loads, matching keys to field names.
 */
package com.ibm.sklm.location.check;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.sklm.location.check.internal.messages";

	public static String ERR_PATH_NOT_LOCAL;

	public static String ERR_PATH_NOT_LOCAL_NIX;

	public static String INSUFFICIENT_PERMISSION;

	public static String ERR_DB2_PATH_HAS_SPACE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
