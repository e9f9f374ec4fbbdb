/*
 * Keeps the log4j configure entry point available as a no-op; the private constructor blocks
 * instances.
 */
package org.apache.log4j;

public class BasicConfigurator {
	/**
	 * This does nothing. Logging is set up only in Logger's static initializer.
	 */
	public static void configure() {}
	private BasicConfigurator() {}

}
