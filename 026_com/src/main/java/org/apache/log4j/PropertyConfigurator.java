/*
 * Accepts configuration calls and discards them; it cannot be instantiated.
 */
package org.apache.log4j;

import java.util.Properties;

public class PropertyConfigurator {
	public static void configure(Properties props) {}
	private PropertyConfigurator() {}

}
