package com.ibm.tklm.common.debug;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.BaseTKLMUtil;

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

/**
 * <code>KMSDebug</code> allows controlled in-proc tracing for different specific objects of the
 * Key Manager.
 *
 * <ul>
 * <li>config properties
 * <ul>
 * <li>set the log file with "debug.output.file=someKMSDebug.txt" (relative to the logs
 * directory)
 * <p>
 * <li>turn on tracing with "debug=admin, config, server"
 * </ul>
 * <li>implementation
 * <ul>
 * <li> initialized by config for used for any settings in the file
 * <li> use the jdk built in logging mechanism
 * </ul>
 * </ul>
 *
 * Tracing behavior can also be selected at run time by the system property
 * "com.ibm.tklm.keyserver.ekm.debug", which then takes precedence over the config property.
 * Multiple selections are separated by ';' or ','. Selections are not case sensitive. <p>
 *
 * <table align="center">
 * <tr>
 * <td><code>type[;type...]</code></td><td>Traces all message types for specific logger
 * types</td>
 * </tr>
 *
 * <tr>
 * <td><code>help</code></td><td>Show the help message.</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>admin</code></td><td>administrative programs and the CLI</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>drivetable</code></td><td>drive table provider</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>all</code></td><td>turn on all debugging</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>config</code></td><td>configuration provider</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>logic</code></td><td>decision logic provider</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>server</code></td><td>server main program code</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>transport</code></td><td>transport providers</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>console</code></td><td>message displays on console for the end
 * users</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>audit</code></td><td>turn on debugging on auditing functions</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>klmapi</code></td><td>turn on debugging on the KLM API</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>klmmbean</code></td><td>turn on debugging on the KLM MBean</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>klmcli</code></td><td>turn on debugging on the KLM CLI</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>klmstoreapi</code></td><td>turn on debugging on the KLM Store API</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>keystore</code></td><td>turn on debugging on key store</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>spike</code></td><td>turn on debugging on spike function</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>migrate</code></td><td>turn on debugging on migration function</td>
 * </tr>
 *
 * <tr>
 * <td valign="top"><code>scheduler</code></td><td>turn on debugging on scheduler function</td>
 * </tr>
 *
 * </table>
 */
public class KMSDebug {
	/** class name for error and information messages */
	private static final String CLASS_NAME = KMSDebug.class.getName();

	/* constant strings for the debug mechanism */
	public static final String TYPE_CONSOLE = "console";
	public static final String TYPE_SIMPLE_FILE = "simple_file";

	/* properties for the debug mechanism */
	public static final String HANDLER_TYPE = "debug.output";
	public static final String HANDLER_FILE = "debug.output.file";

	/* constant strings for the class trace calls in the source code */
	public static final String AUDIT = "audit";
	public static final String SERVER = "server";
	public static final String DRIVETABLE = "drivetable";
	public static final String CONFIG = "config";
	public static final String ADMIN = "admin";
	public static final String TRANSPORT = "transport";

	// decision logic
	public static final String LOGIC = "logic";

	// Spike function
	public static final String SPIKE = "spike";

	// Keystore access functions
	public static final String KEYSTORE = "keystore";

	// for KLM repos
	public static final String KLMAPI = "klmapi";
	public static final String KLMMBEAN = "klmmbean";
	public static final String KLMCLI = "klmcli";
	public static final String KLMSTOREAPI = "klmstoreapi";

	// for migration
	public static final String MIGRATE = "migrate";

	// for scheduler
	public static final String SCHEDULER = "scheduler";
	
	/**
	 * isOn lowercases its argument, so KMIPCOMMON matches the selection "kmip".
	 */
	public static final String KMIPCOMMON = "KMIP";
	public static final String KMIPSERVER = "kmipserver";

	// traces everything
	public static final String ALL = "all";

	// internal handling for simple console
	public static final String CONSOLE = "console";

	// "none" type is a noop
	public static final String NONE = "none";

	// config property holding the debug options
	static final String DEBUG = "debug";

	private static String configImplClassname = null;
	/**
	 * Static, so it is shared by every instance. It is replaced by getInstance with a new class
	 * name or by refresh.
	 */
	private static Config configImpl = null;

	/**
	 * Set while a Config is being initialized, so a getInstance call reached from inside that init
	 * is not treated as a fresh request.
	 */
	private static boolean initInProgress = false;

	// singleton ref to this class
	private static KMSDebug debug = null;
	/**
	 * Static and shared by all instances. The runtime property, init(Config) and
	 * init(String,String) only add to it; only refresh clears it.
	 */
	private static Set<String> args = Collections.synchronizedSet(new HashSet<String>());

	// ref to logger
	private Logger logger = Logger.getLogger("keymanager");

	// handle to write to file
	private Handler handler;
	private boolean inited = false;

	// new member field indicating whether debug was set at runtime (through java command line)
	private static boolean runtimeSet = false;

	/* Build number, set in getInstance. */
	public static String build_version;

	/** Static initialization detects any properties. */
	static {
		// Read in a privileged block so the property lookup succeeds under a security manager even
		// when the calling code lacks permission.
		String value = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				return System.getProperty("com.ibm.tklm.keyserver.ekm.debug");
			}
		});
		// convert to all lowercase
		if (value != null) {
			String tmp = value.toLowerCase();
			// check for help request
			if (tmp.equals("help")) {
				KMSDebug.Help();
			} else {

				String delims = ",";
				// If any ';' is present, only ';' splits, so "admin;config,server" gives "admin"
				// and "config,server".
				if (tmp.indexOf(";") != -1)
					delims = ";";

				StringTokenizer tok = new StringTokenizer(tmp, delims);
				while (tok.hasMoreTokens()) {
					String s = tok.nextToken().trim();
					args.add(s);
				}
			}
			// Set even for "help", so the config "debug" property is then ignored and nothing is
			// selected.
			runtimeSet = true;
		}
	}

	/**
	 * The protected constructor is for subclasses. These routines are singletons, so
	 * non-subclasses will call the static.
	 */
	protected KMSDebug() {

		// default setting for log level
		logger.setLevel(Level.ALL);

	}

	/**
	 * create KMSDebug instance with default config property (ConfigImpl)
	 */
	public synchronized static KMSDebug getInstance() {

		if (debug != null) {
			return debug;
		} else {
			return KMSDebug.getInstance("com.ibm.tklm.common.config.ConfigImpl");
		}
	}

	/**
	 * create KMSDebug instance with config property
	 */
	public synchronized static KMSDebug getInstance(String configurationObjectClassName) {
		System.out.println("KMSDebug:getInstance=" + configurationObjectClassName);
		// The singleton is rebuilt when absent or when another config class name is requested.
		// Each rebuild logs and prints the build info again.
		if (debug == null || !configImplClassname.equals(configurationObjectClassName)) {
			// guard against re-entrant invocation of this constructor
			if (initInProgress) {
				// this is the case where KMSDebug is being called in a chain which prompts it to be
				// called again from the same stack.
				System.out.println("KMSDebug.getInstance: initInProgress=true, returning default console handler");
				// Every instance shares the "keymanager" logger, so this throwaway one writes
				// through whatever handler the singleton has attached.
				return new KMSDebug();
			} else if (configImpl == null
					|| !KMSDebug.configImplClassname.equals(configurationObjectClassName)) {
				initInProgress = true;
				try {
					configImplClassname = configurationObjectClassName;
					// configImpl is assigned before init, so if init throws it stays set and is
					// still passed to debug.init below.
					configImpl = Config.getInstance(configImplClassname);
					configImpl.init();
				} catch (KLMException e) {
					e.printStackTrace();
					System.out.println("KMSDebug.getInstance: failed to init Config class "
							+ configurationObjectClassName + ": " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("KMSDebug.getInstance: failed to init Config class "
							+ configurationObjectClassName + ": " + e.getMessage());
				}

				// Created even when the config failed, so debug is never null past this block.
				if (debug == null)
					debug = new KMSDebug();
				initInProgress = false;
			}
			// After shutdown, debug is null while configImpl survives. This branch then recreates
			// the singleton without re-reading the config.
			if (configImpl != null) {
				// init with config for file handler
				if (debug == null)
					debug = new KMSDebug();
				try {
					// init runs only once per instance, so after a switch to another config class
					// the selections and log file from the first init stay in force.
					debug.init(configImpl);
				} catch (KLMException e) {
					System.out.println("KMSDebug.getInstance: init(" + configurationObjectClassName
							+ ") failed: " + e.getMessage());
				}
			}

			String buildInfo = "201002151453";
			debug.logger.logp(Level.ALL, CLASS_NAME, "getInstance", buildInfo);
			build_version = buildInfo;
			buildInfo = "TKLM version: 2.0.0.0 201002151453";
			debug.logger.logp(Level.ALL, CLASS_NAME, "getInstance", buildInfo);
			System.out.println(buildInfo); // always display this on the console
		}

		return debug;
	}

	/**
	 * initialize the KMS debug options based on the config
	 *
	 * @throws KLMException
	 */
	public void init(Config conf) throws KLMException {
		// inited is set before any work and stays true even if the file handler cannot be created.
		// Only shutdown clears it, and shutdown also nulls the logger, so this branch never runs
		// again on this instance.
		if (inited == false && logger != null) {
			inited = true;

			// The runtime system property takes precedence over the config "debug" value.
			if (runtimeSet == false) {
				// retrieve the debug options from the config
				String type = null;
				try {
					type = (String) conf.get(KMSDebug.DEBUG);
				} catch (KLMException e) {
					System.out.println("KMSDebug.init, config.get: " + e.getMessage());
				} catch (Exception e) {
					System.out.println("KMSDebug.init, config.get Exception: " + e.toString());
				}

				// if not set in the config, just don't log anything
				if (type == null) {
					// Selections stay as they were, so this message appears only when "all" or
					// "console" is already selected.
					inited = true;
					debug.trace(ALL, CLASS_NAME, "init",
							"No debug options found in config, default to none");
				} else {
					
					inited = true;

					// convert to all lowercase
					type = type.toLowerCase();

					// tokenize and add these args to the managed set
					String delims = ",";
					if (type.indexOf(";") != -1)
						delims = ";";

					StringTokenizer tok = new StringTokenizer(type, delims);
					while (tok.hasMoreTokens()) {
						String s = tok.nextToken().trim();
						args.add(s);
					}

				}
			} else {
				System.out
						.println("KMSDebug.init, runtimeSet=true, ignoring value for config property \"debug\"");
			}

			// set up the destination for the debug
			// use the location specified in the debug.output.file property,
			// relative to getLOGS_BASE_DIR(); if this property is not found,
			// use getLOGS_BASE_DIR()/debug
			String debugOutputFilename = BaseTKLMUtil.getLOGS_BASE_DIR()
					+ File.separatorChar;
			try {
				if (conf.get(HANDLER_FILE) != null) {
					String fileName = (String) conf.get(HANDLER_FILE);

					if (fileName.indexOf("/") == 0) {
						fileName = fileName.substring(1);
					}
					System.out.println("debug fileName=" + fileName);
					debugOutputFilename = debugOutputFilename + fileName;
				} else {
					System.out
							.println("KMSDebug.init, debug output filename not specified: using default");
					debugOutputFilename = debugOutputFilename + "debug";
				}
			} catch (KLMException ke) {
				System.out
						.println("KMSDebug.init, Exception getting output filename: using default");
				debugOutputFilename = debugOutputFilename + "debug";
			}

			try {
				File f = new File(debugOutputFilename);
				// Parent directories are made only when the file is new. A failed mkdirs shows up
				// as the FileHandler's IOException.
				if (!f.exists()) {
					File p = f.getParentFile();
					if (p != null && !p.exists()) {
						p.mkdirs();
					}
				}
				// The name is a FileHandler pattern, so '%' sequences such as %t or %u are
				// expanded. Append keeps earlier output, and a .lck file sits beside it while
				// open.
				Handler newFileHandler = new FileHandler(debugOutputFilename, true);
				newFileHandler.setLevel(Level.ALL);
				newFileHandler.setFormatter(new BasicFormatter());
				// On the first call this.handler is null, which removeHandler ignores.
				logger.removeHandler(this.handler);
				logger.addHandler(newFileHandler);
				this.handler = newFileHandler;
			} catch (IOException e) {
				System.out.println("KMSDebug.init error, handler file = " + debugOutputFilename
						+ "; IOException: " + e.getMessage());
				debug.trace(ALL, CLASS_NAME, "init", "Failed to create new log file \""
						+ debugOutputFilename + "\", using previous value");
			} catch (SecurityException e) {
				System.out.println("KMSDebug.init error, handler file = " + debugOutputFilename
						+ "; SecurityException: " + e.getMessage());
				debug.trace(ALL, CLASS_NAME, "init",
						"SecurityException initializing new log Handler, using previous value");
			}
		} else {
			System.out.println("KMSDebug.init, noop, already inited (inited=" + inited + ", logger="
					+ logger + ')');
		}
	}

	/**
	 * Determine if the argument is being traced.
	 */
	public boolean isOn(String arg) {
		// convert to lowercase
		String tmp = arg.toLowerCase();

		if (logger == null) {
			return false;
		} else {
			if (tmp.equals(NONE)) {
				return false;
			} else {

				if (args.contains(ALL) || args.contains(CONSOLE))
					return true;

				return args.contains(tmp);
			}
		}
	}

	/**
	 * Trace message under the ekm class name.
	 *
	 * @param arg
	 *            the argument name to match
	 * @param clname
	 *            the name of the class
	 * @param mname
	 *            the name of the method
	 * @param m
	 *            the message to display
	 */
	public void trace(String arg, String clname, String mname, String m) {
		if (isOn(arg)) {
			// Records are logged at Level.ALL, which passes only because the logger and the file
			// handler are both set to ALL. Raising either level suppresses all trace output.
			logger.logp(Level.ALL, clname, mname, m);
		}
	}

	/**
	 * Trace message under the ekm class name using a MessageFormat string.
	 *
	 * @param arg
	 *            the argument name to match
	 * @param clname
	 *            the name of the class
	 * @param mname
	 *            the name of the method
	 * @param m
	 *            the message to display
	 * @param args
	 *            parameters to substitute into the message
	 */
	public void trace(String arg, String clname, String mname, String m, Object[] args) {
		if (isOn(arg)) {
			logger.logp(Level.ALL, clname, mname, m, args);
		}
	}

	/**
	 * Trace a byte array under the ekm class name.
	 *
	 * @param arg
	 *            the argument name to match
	 * @param clname
	 *            the name of the class
	 * @param mname
	 *            the name of the method
	 * @param byteArray
	 *            the byte array to hexdump
	 */
	public void trace(String arg, String clname, String mname, byte[] byteArray) {
		if (isOn(arg)) {
			HexDumpEncoder encoder = new HexDumpEncoder();
			String outStr = encoder.encode(byteArray);
			logger.logp(Level.ALL, clname, mname, outStr);
		}
	}

	/**
	 * Trace a throwable (exception) under the ekm class name.
	 *
	 * @param arg
	 *            the argument name to match
	 * @param cName
	 *            the name of the class
	 * @param mName
	 *            the name of the method
	 * @param t
	 *            the Throwable to dump
	 */
	public void trace(String arg, String cName, String mName, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.ALL, cName, mName, "", t);
		}
	}

	/**
	 * Trace a message along with a throwable (exception) under the ekm class name.
	 *
	 * @param arg
	 *            the argument name to match
	 * @param cName
	 *            the name of the class
	 * @param mName
	 *            the name of the method
	 * @param m
	 *            the message to display
	 * @param t
	 *            the Throwable to dump
	 */
	public void trace(String arg, String cName, String mName, String m, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.ALL, cName, mName, m, t);
		}
	}

	/**
	 * Log an information message under the ekm class name.
	 */
	public void info(String arg, String cName, String mName, String m) {
		if (isOn(arg)) {
			logger.logp(Level.INFO, cName, mName, m);
		}
	}

	/**
	 * Log an information message along with a throwable under the ekm class name.
	 */
	public void info(String arg, String cName, String mName, String m, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.INFO, cName, mName, m, t);
		}
	}

	/**
	 * Log a warning message under the ekm class name.
	 */
	public void warning(String arg, String cName, String mName, String m) {
		if (isOn(arg)) {
			logger.logp(Level.WARNING, cName, mName, m);
		}
	}

	/**
	 * Log a throwable as a warning under the ekm class name.
	 */
	public void warning(String arg, String cName, String mName, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.WARNING, cName, mName, "", t);
		}
	}

	/**
	 * Log a warning message along with a throwable under the ekm class name.
	 */
	public void warning(String arg, String cName, String mName, String m, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.WARNING, cName, mName, m, t);
		}
	}

	/**
	 * Log an error message under the ekm class name.
	 */
	public void error(String arg, String cName, String mName, String m) {
		if (isOn(arg)) {
			logger.logp(Level.SEVERE, cName, mName, m);
		}
	}

	/**
	 * Log an error message along with a throwable under the ekm class name.
	 */
	public void error(String arg, String cName, String mName, String m, Throwable t) {
		if (isOn(arg)) {
			logger.logp(Level.SEVERE, cName, mName, m, t);
		}
	}

	/**
	 * Trace method entry.
	 */
	public void entry(String arg, String cName, String mName) {
		if (isOn(arg)) {
			// entering and exiting log at FINER, unlike trace, so they would survive a logger
			// level up to FINER.
			logger.entering(cName, mName);
		}
	}

	/**
	 * Trace method entry with string parameters.
	 */
	public void entry(String arg, String cName, String mName, Object... params) {
		if (isOn(arg)) {
			logger.entering(cName, mName, params);
		}
	}

	/**
	 * Trace method exit.
	 */
	public void exit(String arg, String cName, String mName) {
		if (isOn(arg)) {
			logger.exiting(cName, mName);
		}
	}

	/**
	 * Trace method exit with byte return.
	 */
	public void exit(String arg, String cName, String mName, byte retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, new Byte(retValue));
		}
	}

	/**
	 * Trace method exit with short return.
	 */
	public void exit(String arg, String cName, String mName, short retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, new Short(retValue));
		}
	}

	/**
	 * Trace method exit with int return.
	 */
	public void exit(String arg, String cName, String mName, int retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, new Integer(retValue));
		}
	}

	/**
	 * Trace method exit with long return.
	 */
	public void exit(String arg, String cName, String mName, long retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, new Long(retValue));
		}
	}

	/**
	 * Trace method exit with boolean return.
	 */
	public void exit(String arg, String cName, String mName, boolean retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, new Boolean(retValue));
		}
	}

	/**
	 * Trace method exit with object return.
	 */
	public void exit(String arg, String cName, String mName, Object retValue) {
		if (isOn(arg)) {
			logger.exiting(cName, mName, retValue);
		}
	}

	/**
	 * Trace entry into a service method.
	 */
	public void serviceEntry(String arg, String cName, String mName) {
		entry(arg, cName, mName);
	}

	/**
	 * Trace entry into a service method with its parameters.
	 */
	public void serviceEntry(String arg, String cName, String mName, Object... params) {
		entry(arg, cName, mName, params);
	}

	/**
	 * Trace exit from a service method.
	 */
	public void serviceExit(String arg, String cName, String mName) {
		exit(arg, cName, mName);
	}

	/**
	 * Trace exit from a service method with its result, message or exception.
	 */
	public void serviceExit(String arg, String cName, String mName, Object retValue) {
		exit(arg, cName, mName, retValue);
	}

	/**
	 * Write out any buffered records of the log file.
	 */
	public void flush() {
		if (handler != null) {
			handler.flush();
		}
	}

	/**
	 * Display all known trace options on the system error.
	 */
	public static void Help() {
		System.err.println();
		System.err.println("all       turn on all debugging");
		System.err.println("admin     turn on debugging on administrative functions and CLI");
		System.err.println("audit     turn on debugging on auditing functions");
		System.err.println("config    configuration provider");
		System.err.println("drivetable drive table provider");
		System.err.println("keystore turn on debugging on key store");
		System.err.println("logic     decision logic provider");
		System.err.println("server    key manager server main program");
		System.err.println("transport transport provider");
		System.err.println("console  message displayed on console for the end users");
	}

	/**
	 * @param config
	 *            The Configuration object to update debug options with. This should be
	 *            called after the config file changes.
	 */
	@SuppressWarnings("static-access")
	public void refresh(Config config) {
		// retrieve the debug options from the config
		String type = null;

		try {
			type = (String) config.get(DEBUG);
		} catch (KLMException e) {
			debug.trace(SERVER, CLASS_NAME, "refresh", e);
		}

		// if not set in the config, just don't log anything
		if (type == null) {
			debug.trace(ALL, CLASS_NAME, "refresh",
					"No debug setting in the configuration file, refresh failed");
		} else {

			// Replacing the static config fields means a later getInstance with any other class
			// name triggers a rebuild.
			this.configImpl = config;
			this.configImplClassname = config.getClass().getName();

			// convert to all lowercase
			type = type.toLowerCase();

			String delims = ",";
			// Here the test is "> 0", so a ';' in first position does not switch delimiters:
			// ";all,config" splits on ',' into ";all" and "config".
			if (type.indexOf(";") > 0)
				delims = ";";

			// tokenize
			StringTokenizer tok = new StringTokenizer(type, delims);

			// clear the set and re-populate it
			synchronized (args) {
				// Uses the set's own lock, which synchronizedSet's methods share, so each contains
				// call sees the old or the new full set, never a half-filled one.
				args.clear();
				while (tok.hasMoreTokens()) {
					String s = tok.nextToken().trim();
					args.add(s);
				}
			}
		}
	}

	public void shutdown() throws KLMException {
		this.handler.flush();
		try {
			this.handler.close();
		} catch (SecurityException e) {
		}

		logger.removeHandler(this.handler);

		// With logger null, isOn returns false for this instance and init(Config) does nothing.
		// The next getInstance builds a new singleton.
		this.logger = null;
		this.handler = null;
		this.inited = false;
		debug = null;
	}
	
	/**
	 * Returns the singleton, creating and initializing it with the default config
	 * (ConfigImpl) if needed.
	 */
	public static KMSDebug getDebug() {
		Config config = null;
		if (debug == null) {
			try { // init configImpl
			config = Config
			.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// getInstance already runs init on the singleton with its own ConfigImpl. The init
			// below therefore takes effect only if getInstance could not set up its own config.
			debug = getInstance();
			if (config != null) {
				// init with config for file handler
				try {
					debug.init(config);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return debug;
	}

	/*
	 * This init does not depend on a configuration.
	 */
	public void init(String type, String debugOutputFilename)
			 throws KLMException {
		// There is no inited check, so each call replaces the file handler.
		try {
			File f = new File(debugOutputFilename);
			if (!f.exists()) {
				File p = f.getParentFile();
				if (p != null && !p.exists()) {
					p.mkdirs();
				}
			}
			Handler newFileHandler = new FileHandler(debugOutputFilename, true);
			newFileHandler.setLevel(Level.ALL);
			newFileHandler.setFormatter(new BasicFormatter());
			logger.removeHandler(this.handler);
			logger.addHandler(newFileHandler);

			this.handler = newFileHandler;
			System.out.println("KMSDebug.init, completed; addHandler, file = "
					+ debugOutputFilename);
		} catch (IOException e) {
			System.out.println("KMSDebug.init error, handler file = "
					+ debugOutputFilename + "; IOException: " + e.getMessage());
			debug.trace("all", CLASS_NAME, "init",
					"Failed to create new log file \"" + debugOutputFilename
							+ "\", using previous value");
		} catch (SecurityException e) {
			System.out.println("KMSDebug.init error, handler file = "
					+ debugOutputFilename + "; SecurityException: "
					+ e.getMessage());
			debug
					.trace("all", CLASS_NAME, "init",
							"SecurityException initializing new log Handler, using previous value");
		} catch (Exception e) {
			e.printStackTrace();

		}
		// type is added even when the handler failed, and as given: not lowercased or split. So
		// "Config" never matches isOn("config"), and "a,b" is one selection.
		args.add(type);
	}
}
