/*
 * Static platform checks; the class cannot be instantiated.
 */
package com.ibm.sklm.server.migrate.v2v.common;

/**
 * Platform helpers of the cross-version tools.
 */
public class Util {

	private Util() {
	}

	/**
	 * True when this JVM runs on Windows, judged by the os.name system property.
	 */
	public static boolean isWindows() {
		String osName = System.getProperty("os.name");
		// A missing os.name gives false. Lowercasing first makes the test case-insensitive, so
		// "Windows 10" passes.
		return osName != null && osName.toLowerCase().startsWith("windows");
	}
}
