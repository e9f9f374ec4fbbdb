/*
 * Adapts a log4j-style logging API onto one shared KMSDebug tracer, chosen once when the class
 * loads. Instances carry only a class name and a component tag. Each logging method first asks the
 * tracer whether that component is on, and if so forwards one trace record naming the class and a
 * method taken from a stack trace, so debug, info, warn and error are not told apart.
 */
package org.apache.log4j;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.util.credvault.CredVaultUtil;

public class Logger extends KMSDebug {
	private String classNameS;
	private String component = "KMIP";
	/**
	 * Shared by every instance and set once by the static initializer below.
	 */
	private static KMSDebug debug = null;
	
	static {
		// Tries the TKLM configuration first. A ClassNotFoundException or any other exception
		// falls back to the standalone CredVaultUtil tracer, and if that also throws, to a
		// KMSDebug instance for CredVaultConfigImpl.
		try {
			TKLMUtil.getConfigLocation();
			System.out.println("GOT CONFIG LOCATION");
			debug = KMSDebug.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			System.out.println("KMIP running on TKLM");
		} catch (ClassNotFoundException cnfe) {
			try {
				debug = CredVaultUtil.getDebug();
				CredVaultUtil.getAudit();
				System.out.println("KMIP running standalone");

			} catch (Exception e) {
				System.out.println("Error:KMSDebug configuration not found in " + CredVaultUtil.KMIP_CONFIG_PROPERTIES);					
				e.printStackTrace();
				System.out.println("Error:Can not instantiate debug");
				debug = KMSDebug.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
			}
		} catch (Exception e) {
			try {
				debug = CredVaultUtil.getDebug();
				CredVaultUtil.getAudit();
				System.out.println("KMIP running standalone");

			} catch (Exception e1) {
				System.out.println("Error:KMSDebug configuration not found in " + CredVaultUtil.KMIP_CONFIG_PROPERTIES);					
				e1.printStackTrace();
				System.out.println("Error:Can not instantiate debug");
				debug = KMSDebug.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
			}			
		}
	}
		
	
	public static Logger getLogger() {
		// Frame 0 is this method, so frame 1 names the class that called getLogger.
		StackTraceElement [] elements = (new Throwable()).getStackTrace();
		Logger result = getLogger(elements[1].getClassName());
		elements=null;
		
		return result;
	}
		
	public static Logger getLogger(String className) {
		return new Logger(className);
	}
	
	/**
	 * Despite the name, this returns a fresh logger named after the caller rather than a shared
	 * root instance.
	 */
	public static synchronized Logger getRootLogger() {
		StackTraceElement [] elements = (new Throwable()).getStackTrace();
		Logger result = getLogger(elements[1].getClassName());
		elements=null;
		
		return result;
	}

	public void debug(String message) {
		if(debug.isOn(component)) {
			// Frame 1 is the caller of debug, so the trace records the method that logged.
			StackTraceElement [] elements = (new Throwable()).getStackTrace();			
			debug.trace(component, classNameS, elements[1].getMethodName(), message);
			elements=null;
		}
	}

	public void debug(String message, Throwable t) {
		if(debug.isOn(component)) {
			// Records the method at the top of t's stack, where t was created, rather than the
			// caller. t must be non-null and have at least one frame.
			StackTraceElement [] elements = t.getStackTrace();			
			debug.trace(component, classNameS, elements[0].getMethodName(), message, t);
			elements=null;
		}
	}

	public void debug(Throwable t) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = t.getStackTrace();						
			debug.trace(component, classNameS, elements[0].getMethodName(),t);
			elements=null;
		}
	}
	public void error(String message) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = (new Throwable()).getStackTrace();			
			debug.trace(component, classNameS, elements[1].getMethodName(), message);
			elements=null;
		}
	}

	public void error(String message, Throwable t) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = t.getStackTrace();
			debug.trace(component, classNameS, elements[0].getMethodName(), message, t);
			elements=null;
		}
	}

	public void error(Throwable t) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = t.getStackTrace();			
			debug.trace(component, classNameS, elements[0].getMethodName(), t);
			elements=null;
		}
	}

	/**
	 * Reports only ALL or OFF, following whether the component is traced.
	 */
	public Level getEffectiveLevel() {
		Level level = Level.OFF;
		if(debug.isOn(component)) {
			level = Level.ALL;
		}
		return (level);
	}

	public void info(String message) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = (new Throwable()).getStackTrace();			
			debug.trace(component, classNameS, elements[1].getMethodName(), message);
			elements=null;
		}
	}

	public void info(String message, Throwable t) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = t.getStackTrace();			
			debug.trace(component, classNameS, elements[0].getMethodName(), message, t);
			elements=null;
		}
	}

	public void log(Level level, String message) {
		if(debug.isOn(component)) {
			// The level is ignored, and because info reads frame 1, the recorded method is log
			// rather than its caller.
			info(message);
		}
	}
	
	/**
	 * Changes the tag used both for the on/off check and in every trace record.
	 */
	public void setComponent(String component) {
		this.component = component;
	}

	public void setLevel(Level level) {}

	public void warn(String message) {
		if(debug.isOn(component)) {
			StackTraceElement [] elements = (new Throwable()).getStackTrace();			
			debug.trace(component, classNameS, elements[1].getMethodName(), message);
			elements = null;
		}
	}
	
	/**
	 * Private, so instances come only through getLogger.
	 */
	private Logger(String classNameS) {
		this.classNameS = classNameS;
	}
}
