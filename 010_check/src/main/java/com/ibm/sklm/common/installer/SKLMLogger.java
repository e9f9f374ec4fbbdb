/*
 * One shared instance wraps a single java.util.logging Logger. Every overload logs at FINE and
 * passes the caller's class and method names explicitly, so a record appears only when the
 * logger's level allows FINE.
 */
package com.ibm.sklm.common.installer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace logger shared by the installer plug-ins; entries go to java.util.logging at FINE level.
 */
public class SKLMLogger {

    private static final SKLMLogger INSTANCE = new SKLMLogger();

    private final Logger logger = Logger.getLogger("com.ibm.sklm.common.installer");

    public static SKLMLogger getLogger() {
        return INSTANCE;
    }

    public void log(String className, String methodName, String message) {
        logger.logp(Level.FINE, className, methodName, message);
    }

    public void log(String pluginId, String className, String methodName, String message) {
        // The plug-in id is put before the message, so id "check" and message "started" log as
        // "check: started".
        logger.logp(Level.FINE, className, methodName, pluginId + ": " + message);
    }

    public void log(String pluginId, String className, String methodName, String message, Throwable thrown) {
        logger.logp(Level.FINE, className, methodName, pluginId + ": " + message, thrown);
    }
}
