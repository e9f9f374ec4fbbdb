/*
 * A process-wide debug tracer built on java.util.logging. Category names such as "logic" or "all"
 * are gathered into a shared set, either from the com.ibm.tklm.kmip.debug system property when the
 * class loads or from init. Each trace, entry and exit call writes to the logger only when isOn
 * finds its category enabled. getInstance and getDebug hand out the single instance, which the
 * constructor stores in the static field; init then attaches a FileHandler using BasicFormatter.
 * shutdown detaches the handler and clears the instance, so the next getDebug builds a fresh one.
 */
package com.ibm.tklm.migration.unsupportedplatmig.common.debug;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.migration.unsupportedplatmig.common.exception.KLMException;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KMSDebug {

	private final static String CLASS_NAME= KMSDebug.class.getName();

	/**
	 * Name last passed to getInstance(String); passing a different name reruns init and the
	 * version logging.
	 */
	private static String configImplClassname = null;
	/**
	 * Set while getInstance(String) is creating the instance; a nested call made during that
	 * window gets a new instance immediately instead of entering the setup path again.
	 */
	private static boolean initInProgress = false;
	private static KMSDebug debug = null;
	/**
	 * Enabled categories, shared by every instance and thread; tokens from the property are
	 * lower-cased, while init(String, String) adds its option as given.
	 */
	private static Set<String> args = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Loggers are shared by name, so every instance writes to the same Logger and its handlers.
	 */
	private Logger logger = Logger.getLogger("LinuxDBMig");
	private Handler handler = null;
	private boolean inited = false;
	public static String build_version = null;

	/**
	 * True once the system property was present, so init skips its default options.
	 */
	static private boolean runtimeSet = false;
	
	static final String DEBUG = "debug";
	public static final String TYPE_CONSOLE = "console";
	public static final String TYPE_SIMPLE_FILE = "simple_file";
	public static final String HANDLER_TYPE = DEBUG + ".output";
	public static final String HANDLER_FILE = DEBUG + ".output.file";	
	
	public static final String 
		MIG = "migration",		
		LOGIC = "logic",
		CONFIG = "config",
		KMIPCOMMON = "KMIP",
		ALL = "all",
		CONSOLE = "console",
		NONE = "none";


	static {
		// Runs the property read as privileged code so it succeeds under a security manager that
		// restricts the caller.
		String debugOptions = AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				return System.getProperty("com.ibm.tklm.kmip.debug");
			}});


		if (debugOptions != null) {
			String opts = debugOptions.toLowerCase();
			// "help" only prints the category list and enables nothing, yet runtimeSet still
			// becomes true below.
			if (opts.equals("help")) {
				KMSDebug.Help();
			} else {
				String separator = ",";
				// Semicolon wins if present anywhere: "logic;config" gives {logic, config}, but
				// "logic,config;all" splits only on ";" into "logic,config" and "all".
				if (opts.indexOf(";") != -1) {
					separator = ";";
				}

				StringTokenizer st = new StringTokenizer(opts, separator);
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					args.add(token);
				}
			}

			runtimeSet = true;
		}
	}

	/**
	 * Each construction overwrites the static instance, so the newest object becomes the
	 * singleton; the version lines reach only the handlers attached at that moment.
	 */
	protected KMSDebug() {
		String methodStr = "getInstance";

		logger.setLevel(Level.ALL);

		//add version at top of every trace
		String version = "1.0";
		logger.logp(Level.ALL, CLASS_NAME, methodStr, version);
		build_version = version;
		String loginfo = "LinuxDBMig version: " + version;
		logger.logp(Level.ALL, CLASS_NAME, methodStr, loginfo);    		
		debug = this;
	}

	/**
	 * Does not call init, so the logger may have no file handler yet; getDebug adds that step.
	 */
	public static synchronized KMSDebug getInstance(){
		if (debug == null) {
			return new KMSDebug();
		} else {
			return debug;
		}
	}

	public static synchronized KMSDebug getInstance(String configImplClassname){
		String methodStr = "getInstance";
		// With a null name the stored name stays null, so this branch runs on every call and logs
		// the version lines again each time.
		if(debug == null || KMSDebug.configImplClassname == null || !KMSDebug.configImplClassname.equals(configImplClassname)){
			if(initInProgress){
				return new KMSDebug();
			}
			if (debug == null || KMSDebug.configImplClassname == null || !KMSDebug.configImplClassname.equals(configImplClassname)){
				initInProgress = true;
				try {
					KMSDebug.configImplClassname = configImplClassname;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An existing instance is kept; only the recorded name changes.
				if(debug == null)
					debug = new KMSDebug();      
				initInProgress = false;
			}
			try{
				// init does its work once per instance until shutdown, so after a name change this
				// normally only logs the version; its KLMException is discarded.
				debug.init();
			}catch (KLMException e) {
				// ignored
			}
			//add version at top of every trace
			String version = "1.0";   
			debug.logger.logp(Level.ALL, CLASS_NAME, methodStr, version);
			build_version = version;
			String loginfo = "JKMIP version: " + version;
			debug.logger.logp(Level.ALL, CLASS_NAME, methodStr, loginfo);
		}
		return debug; 
	}

	public void init() throws KLMException {
		String methodStr = "init";
		// The inited flag makes repeated calls no-ops until shutdown resets it.
		if(!inited && logger != null){
			inited = true;
			// Variable runtimeSet is true if debug options have already
			// been read from the system property.
			if (!runtimeSet) {
				// Without the system property the options default to "all", which enables every
				// category.
				String opts = "all";
				if(opts == null) {
					inited = false;
					debug.trace("all", CLASS_NAME, methodStr, "No debug options found in config, default to none");
					return;
				}
				inited = true;
				opts = opts.toLowerCase();
				String separator = ",";
				if(opts.indexOf(";") != -1){
					separator = ";";
				}

				StringTokenizer st = new StringTokenizer(opts, separator);
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					KMSDebug.args.add(token);
				}
			}

			// Relative path, resolved against the working directory; a missing "logs" parent is
			// created first and the file is opened in append mode.
			String file = "logs/debug";
			try {
				File parent = new File(file);
				if(!parent.exists()){
					parent = parent.getParentFile();
					if(parent != null && !parent.exists()){
						parent.mkdirs();
					}
				}
				FileHandler fh = new FileHandler(file, true);
				fh.setLevel(Level.ALL);
				fh.setFormatter(new BasicFormatter());

				// The old handler is swapped out, so each init leaves exactly one file handler
				// from this class on the logger.
				logger.removeHandler(handler);
				logger.addHandler(fh);
				handler = fh;
			} catch (IOException e) {
				// On failure the previous handler, if any, stays in place and the message goes
				// through it.
				debug.trace("all", CLASS_NAME, methodStr, "Failed to create new log file \""+file+"\", using previous value");
			} catch (SecurityException e) {
				debug.trace("all", CLASS_NAME, methodStr, "SecurityException initializing new log Handler, using previous value");
			}
		}
	}

	// invalid type will be treated as none
	public boolean isOn(String type) {
		// type must be non-null; matching ignores case. With args {logic}, isOn("LOGIC") is true
		// and isOn("config") is false. "all" or "console" in args enables every type except
		// "none".
		String aType = type.toLowerCase();
		if (logger == null || aType.equals(KMSDebug.NONE)) {
			return false;
		}
		
		if (args.contains(KMSDebug.ALL) || args.contains(KMSDebug.CONSOLE)) {
			return true;
		}
		
		if (args.contains(aType)) {
			return true;				
		}
		
		return false;				
	}

	public void trace(String type, String className, String methodStr, String message) {
		if (isOn(type)) {
			logger.logp(Level.ALL, className, methodStr, message);
		}
	}

	public void trace(String type, String className, String methodStr, String messageKey, Object[] messageArgs) {
		if (isOn(type)) {
			logger.logp(Level.ALL, className, methodStr, messageKey, messageArgs);
		}
	}

	public void trace(String type, String className, String methodStr, byte[] data) {
		if (isOn(type)) {
			// Logs the byte array as a hex dump produced by HexDumpEncoder.
			HexDumpEncoder hdPrinter = new HexDumpEncoder();
			String message = hdPrinter.encode(data);
			logger.logp(Level.ALL, className, methodStr, message);
		}
	}

	public void trace(String type, String className, String methodStr, Throwable t) {
		if(isOn(type)){
			// Empty message; the throwable carries the content.
			logger.logp(Level.ALL, className, methodStr, "", t);
		}
	}

	public void trace(String type, String className, String methodStr, String msgPrefix, Throwable t) {
		if(isOn(type)){
			logger.logp(Level.ALL, className, methodStr, msgPrefix, t);
		}
	}

	public void entry(String type, String className, String methodStr) {
		if(isOn(type)){
			logger.entering(className, methodStr);
		}
	}

	public void entry(String type, String className, String methodStr, Object[] params) {
		if(isOn(type)){
			logger.entering(className, methodStr, params);
		}
	}

	public void exit(String type, String className, String methodStr) {
		if(isOn(type)){
			logger.exiting(className, methodStr);
		}
	}

	public void exit(String type, String className, String methodStr, byte param) {
		if(isOn(type)){
			// The primitive is boxed because Logger.exiting takes an Object result.
			logger.exiting(className, methodStr, new Byte(param));
		}
	}

	public void exit(String type, String className, String methodStr, short param) {
		if(isOn(type)){
			logger.exiting(className, methodStr, new Short(param));
		}
	}

	public void exit(String type, String className, String methodStr, int param) {
		if(isOn(type)){
			logger.exiting(className, methodStr, new Integer(param));
		}
	}

	public void exit(String type, String className, String methodStr, long param) {
		if(isOn(type)){
			logger.exiting(className, methodStr, new Long(param));
		}
	}

	public void exit(String type, String className, String methodStr, boolean param) {
		if(isOn(type)){
			logger.exiting(className, methodStr, new Boolean(param));
		}
	}

	public void exit(String type, String className, String methodStr, Object param) {
		if(isOn(type)){
			logger.exiting(className, methodStr, param);
		}
	}

	public static void Help(){
		System.err.println();
		System.err.println("all" + "       turn on all debugging");
		System.err.println("admin" + "     turn on debugging on administrative functions and CLI");
		System.err.println("audit" + "     turn on debugging on auditing functions");
		System.err.println("config" + "    configuration provider");
		System.err.println("drivetable" + " drive table provider");
		System.err.println("keystore" + " turn on debugging on key store");
		System.err.println("logic" + "     decision logic provider");
		System.err.println("server" + "    key manager server main program");
		System.err.println("transport" + " transport provider");
		System.err.println("console" + "  message displayed on console for the end users");
	}

	/**
	 * Requires an attached handler, so init must have succeeded first. Enabled categories are not
	 * cleared and carry over to the next instance.
	 */
	public void shutdown() throws KLMException {
		handler.flush();
		try {
			handler.close();
		} catch (SecurityException e) {
			// ignored
		}
		logger.removeHandler(handler);
		// With logger null, isOn returns false for every later call on this instance.
		logger = null;
		handler = null;
		inited = false;
		debug = null;
	}

	/**
	 * Not synchronized, unlike getInstance; it also runs init so a file handler is attached.
	 */
	public  static KMSDebug getDebug() {
		if (debug == null) {
			debug = KMSDebug.getInstance();
			try {
				debug.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return debug;
	}

	/**
	 * Replaces the handler on every call regardless of inited, and does not set inited.
	 */
	public void init(String opt, String file) throws KLMException {
		String methodStr = "init";
		try {			
			File parent = new File(file);
			if(!parent.exists()){
				parent = parent.getParentFile();
					if(parent != null && !parent.exists()){
					parent.mkdirs();
				}
			}
			FileHandler fh = new FileHandler(file, true);
			fh.setLevel(Level.ALL);
			fh.setFormatter(new BasicFormatter());

			logger.removeHandler(handler);
			logger.addHandler(fh);
			handler = fh;
		} catch (IOException e) {
			debug.trace("all", CLASS_NAME, methodStr, "Failed to create new log file \""+file+"\", using previous value");
		} catch (SecurityException e) {
			debug.trace("all", CLASS_NAME, methodStr, "SecurityException initializing new log Handler, using previous value");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The option is added even when opening the file failed.
		KMSDebug.args.add(opt);
	}
}
