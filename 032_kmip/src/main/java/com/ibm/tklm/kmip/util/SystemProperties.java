package com.ibm.tklm.kmip.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class SystemProperties {
	private static ContextProperties mProperties = null;

	/**
	 * This call is made when servlet initializes. The call here is
	 * synchronized to avoid getting properties when another thread is in the
	 * middle of loading them.
	 * 
	 * @param servlet
	 *            the HttpServlet calling the initialize
	 * @throws Exception
	 *             if the properties or logging cannot be set up
	 */
	synchronized public static void init(HttpServlet servlet) throws Exception {
		// We only need to load properties/initialize logging once.
		if (mProperties == null) {
			ServletContext context = servlet.getServletContext();
			// Assigned before logging is set up, so if configLogging throws, later init calls
			// still skip both steps.
			mProperties = new ContextProperties(context);
			Utilities.configLogging(mProperties);
		}
	}

	/**
	 * Standard getter of properties.
	 * 
	 * @return the previously loaded properties.
	 */
	synchronized public static ContextProperties getProperties() {
		// Null until init or setProperties has run.
		return mProperties;
	}

	/**
	 * Standard setter
	 * 
	 * @param properties
	 *            the properties to use
	 */
	synchronized public static void setProperties(ContextProperties properties) {
		// Does not reconfigure logging. A non-null value makes later init calls do nothing.
		SystemProperties.mProperties = properties;
	}
}
