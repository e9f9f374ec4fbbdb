/*
 * Static helpers only; the private constructor prevents instances.
 */
package com.ibm.sklm.im.helper;

/**
 * Platform and path helpers of the installer actions.
 */
public class Util {

	private Util() {
	}

	/**
	 * True when this JVM runs on Windows, judged by the os.name system property.
	 */
	public static boolean isWindows() {
		String osName = System.getProperty("os.name");
		// Case is ignored, so "Windows 10" and "WINDOWS" both count; a missing os.name gives
		// false.
		return osName != null && osName.toLowerCase().startsWith("windows");
	}

	/**
	 * Null becomes an empty string, and C:\IBM\WAS becomes C:/IBM/WAS.
	 */
	public static String formatPath(String path) {
		path = path == null ? "" : path;
		// Only backslashes change; forward slashes and drive letters stay as they are.
		return path.replace('\\', '/');
	}
}
