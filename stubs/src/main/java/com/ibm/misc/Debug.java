// Stand-in for com.ibm.misc.Debug (the maker's runtime trace facility), handing on to java.util.logging.
package com.ibm.misc;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Trace channel for one named component; output goes to the logger "com.ibm.misc.Debug.NAME" at FINE. */
public class Debug {

	private final Logger logger;

	private Debug(String name) {
		logger = Logger.getLogger(Debug.class.getName() + "." + name);
	}

	public static Debug getInstance(String name) {
		return new Debug(name);
	}

	public void entry(long type, String className, String methodName) {
		logger.logp(Level.FINE, className, methodName, "entry (type " + type + ")");
	}

	public void exit(long type, String className, String methodName) {
		logger.logp(Level.FINE, className, methodName, "exit (type " + type + ")");
	}

	public void exception(long type, String className, String methodName, Throwable t) {
		logger.logp(Level.FINE, className, methodName, "exception (type " + type + ")", t);
	}
}
