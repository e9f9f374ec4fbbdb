/*
 * Runs a key-management server as a single shared instance. The constructor loads configuration,
 * debug tracing, auditing and a key-manager helper, then gets a key store loader. A start, through
 * run or refreshAll, goes through processStartKMS: it loads SSL key managers using a decrypted
 * stored password, then builds a command thread for whichever transports are not yet running.
 * Static int flags record progress, shared by every instance, with 1 for done, -1 for failed or
 * not running, and 0 before SSL loading is tried. A stop audits, interrupts the command thread,
 * shuts down the key server manager and drops the key store loader.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.text.Collator;

import javax.net.ssl.KeyManager;

public class EKMServer implements Runnable {

	private KMSDebug debug;
	private Config config;

	private Audit audit;

	private KeyServerManager keyServerManager;
	private KeyCommandThread commandThread;
	KeyManager2 km2 = null;
	private KeyStoreLoader keyStoreLoader;
	private KeyStore myKeyStore;
	private PropertyResource primaryResource;
	private PropertyResource secondaryResource;
	private PropertyResource tertiaryResource;

	private static String configDirectory;

	private BufferedReader reader = null;

	private Transport transport = null;

	private static String saved;
	public final static InputStream stdin = System.in;
	public final static OutputStream stdout = System.out;

	private static boolean initialized = false;

	/**
	 * 0 until loadSSLKeyManagers first runs, then 1 after key managers load, or -1 after a null
	 * result or a failed load.
	 */
	private static int sslKeyStoresLoaded = 0;

	/**
	 * Starts at 1, and loadEKMKeyStores returns at its first check whenever it is 1.
	 */
	private static int ekmKeyStoresInitd = 1;

	/**
	 * -1 until a running TCP transport is seen. startCommandThread reads this flag as it was last
	 * written, and getTcpTransportStarted or setTcpTransportStarted refresh it.
	 */
	private static int tcpTransportStarted = -1;

	/**
	 * Same convention as tcpTransportStarted: 1 when running, -1 otherwise, refreshed by
	 * getSslTransportStarted or set by setSslTransportStarted.
	 */
	private static int sslTransportStarted = -1;

	private static final Collator instance = Collator.getInstance();

	/**
	 * Assigned at the end of the constructor, so it stays null if construction throws.
	 */
	private static EKMServer server;

	private static String classname;

	private String configFile;

	private static final String[] STRINGS;

	private static final String configPath;

	static final String STARTUP_TEXT;

	static final String STARTUP_LABEL;

	static final String STARTUP_TITLE;

	private static OutputStream os = null;

	/**
	 * Builds the resources first, because initialize reports its failures through
	 * tertiaryResource. The config file path is plain concatenation, so any path separator has to
	 * come from configDir or from CONFIG_FILE.
	 */
	private EKMServer(String configDir) throws KLMException {

		primaryResource = new PropertyResource(STRINGS[21]);
		secondaryResource = new PropertyResource(STRINGS[0]);
		tertiaryResource = new PropertyResource(STRINGS[69]);
		reader = null;
		transport = null;

		// Static, so each construction overwrites the directory for the whole class.
		configDirectory = configDir;
		configFile = configDir + TKLMUtil.CONFIG_FILE;

		File configFileObj = new File(configFile);
		if (!configFileObj.exists()) {
			throw new KLMException(STRINGS[2]);
		}

		// initialize must come before initServer, since KeyStoreLoader.getInstance is handed the
		// config and debug objects that initialize sets.
		initialize();

		initServer();

		server=this;
	}

	/**
	 * Synchronized, so concurrent first calls build only one server. Once one exists, configDir is
	 * ignored and the existing instance is returned.
	 */
	public static synchronized EKMServer getInstance(String configDir) throws KLMException {

		if (server==null) {
			server = new EKMServer(configDir);
		}

		return server;
	}


	/**
	 * Not synchronized. Returns null until getInstance(String) has succeeded once.
	 */
	public static EKMServer getInstance() throws KLMException {
		return server;
	}


	/**
	 * Config is initialized first because both debug and audit are initialized from it. Failures
	 * in debug or audit setup are replaced by a localized message, and the original exception is
	 * not kept.
	 */
	private void initialize() throws KLMException {

		config = Config.getInstance(STRINGS[82]);
		config.init(configFile);

		try {
			debug = KMSDebug.getInstance();
			debug.init(config);
		} catch (Exception klme) {
			throw new KLMException(tertiaryResource.getString(STRINGS[89]));
		}

		try {
			audit = Audit.getInstance();
			audit.init(config);
		} catch (Exception klme) {
			throw new KLMException(tertiaryResource.getString(STRINGS[66]));
		}

		try {
			km2 = KeyManager2.getInstance();
		} catch (KLMException klme) {
			throw new KLMException(klme);

		}

		// Set only when config, debug, audit and the key manager helper have all been obtained
		// without an exception.
		initialized = true;
		debug.trace(STRINGS[13], classname, STRINGS[8], STRINGS[26]);

	}


	public void initServer() throws KLMException {
		keyStoreLoader = KeyStoreLoader.getInstance(config,
				debug);
	}

	/**
	 * Reloads the key server manager if one is set, reloads the config, logs the status flags, and
	 * then reruns the start sequence. processStartKMS catches its own exceptions, so the catch
	 * here sees reload or lookup failures, audits them and rethrows them.
	 */
	public void refreshAll() throws KLMException {
		final String methodName = STRINGS[11];

		try {
			debug.entry(STRINGS[18], classname, STRINGS[100]);
			if (keyServerManager != null) {
				debug.trace(STRINGS[18], classname, STRINGS[100], STRINGS[27]);
				keyServerManager.reload();
			}

			debug.trace(STRINGS[18], classname, STRINGS[100],
			STRINGS[30]);
			config.reload();
			// Replaces the config field with the instance under this key. That key may differ from
			// the one initialize used.
			config = Config.getInstance(STRINGS[49]);

			debug.trace(STRINGS[18], classname, STRINGS[100],
			STRINGS[29]);
			debug.trace(STRINGS[18], classname, STRINGS[100],
						STRINGS[37]
							+ ekmKeyStoresInitd + STRINGS[7]
							+ sslKeyStoresLoaded + STRINGS[36]
							+ tcpTransportStarted + STRINGS[96]
							+ getSslTransportStarted());

			processStartKMS();
		} catch (KLMException klme) {
			auditMessage(klme.getMessage());
			debug.trace(STRINGS[18], classname, STRINGS[100], klme);
			throw klme;
		}
		debug.exit(STRINGS[18], classname, STRINGS[100]);

	}


	/* Looks up the key, falling back to the key without its first character. */
	private Object getConfigValue (Config config, String key) throws KLMException {

		// Returns null when both the full key and the shortened key miss. It traces which of the
		// two lookups supplied the value.
		Object o = config.get(key);
		if (o == null) {
			o = config.get(key.substring(key.indexOf("") + 1));
			if (o == null) {
				debug.trace(STRINGS[70],
						getClass().getName(),
						STRINGS[28],
						key + STRINGS[90]);
				return o;
			}
			debug.trace(STRINGS[18],
					getClass().getName(),
					STRINGS[56],
					key + "" + o);
		}
		return o;

	}


	/**
	 * Records a start audit event, then runs the start sequence. Nothing propagates to the thread:
	 * audit failures and start failures are only traced, and a start failure also writes a
	 * failed-outcome audit event.
	 */
	@Override
	public void run() {
		final String methodName = STRINGS[35];

		debug.entry(STRINGS[13], STRINGS[46], STRINGS[1]);
		try {
			if (audit.isOn(STRINGS[87], STRINGS[68])) {
				Runtime_Event me = new Runtime_Event(this,
						STRINGS[101], new UserInfo(STRINGS[55]),
						new ResourceInfo(STRINGS[60],
								STRINGS[19]), new AuditOutcomeType(
								true));
				audit.record(me);
			}
		} catch (KLMException klme) {
			debug.trace(STRINGS[13], STRINGS[46], methodName, klme);
		}

		try {
			processStartKMS();
		} catch (Exception klme) {
			debug.trace(STRINGS[13], STRINGS[46], methodName, klme);
			try {
				if (audit.isOn(STRINGS[87], STRINGS[16])) {
						Runtime_Event me = new Runtime_Event(this,
								STRINGS[77], new UserInfo(STRINGS[60]),
								new ResourceInfo(STRINGS[60],
										STRINGS[44]), new AuditOutcomeType(
										false));
						audit.record(me);
					}
			} catch (KLMException locklme) {
				debug.trace(STRINGS[13], STRINGS[46], methodName, locklme);
			}

		}
	}


	/**
	 * Asks the command thread to stop both before and after the manager shuts down, because it may
	 * outlive the shutdown. This leaves keyStoreLoader null, so initServer has to run again before
	 * another start can load key managers.
	 */
	public void processStopKMS() {

		try {
			if (audit.isOn(STRINGS[87], STRINGS[68])) {
				Runtime_Event me = new Runtime_Event(this,
						STRINGS[43], new UserInfo(STRINGS[60]),
						new ResourceInfo(STRINGS[45],
								STRINGS[44]), new AuditOutcomeType(
								true));
				audit.record(me);
			}
		} catch (KLMException klme) {
			// The only place that checks debug for null before using it.
			if (debug != null) {
				debug.trace(STRINGS[13], STRINGS[46],
						STRINGS[97], klme);
			}
		}

		if (commandThread != null && commandThread.isAlive()) {
			try {
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[67],
						STRINGS[76]);
				commandThread.interrupt();
			} catch (SecurityException se) {
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[67],
						se);
			}
		}

		debug.trace(STRINGS[13], STRINGS[46], STRINGS[67],
				STRINGS[12]);
		try {
			if (keyServerManager != null) {
				keyServerManager.shutdown();
			}
		} catch (KLMException klme) {
			// shutdown failures are ignored while stopping
		}

		// the command thread may still be alive after the shutdown
		if (commandThread != null && commandThread.isAlive()) {
			try {
				debug.trace(STRINGS[13],
						STRINGS[46],
						STRINGS[67],
						STRINGS[50]);
				commandThread.interrupt();
			} catch (SecurityException se) {
				debug.trace(STRINGS[13],
						STRINGS[46],
						STRINGS[98], se);
			}
		}

		commandThread = null;
		keyServerManager = null;
		if (keyStoreLoader != null) {
			keyStoreLoader.removeAll();
		}
		keyStoreLoader = null;
	}

	/**
	 * Reloads even when the flag is already 1; in that case it only adds a trace. Decrypt failures
	 * are caught and traced here. With no stored password, the method returns and leaves the flag
	 * unchanged.
	 */
	public void loadSSLKeyManagers() throws Exception {
		final String methodName = STRINGS[6];
		KeyManager[] keyManagers = null;
		String storedPassword = null;
		String xac = null;

		if (sslKeyStoresLoaded == 1) {
			debug.trace(STRINGS[57], STRINGS[78], methodName,
					STRINGS[39]);
		}

		try {
			storedPassword = (String) config.get(STRINGS[23]);
			if (storedPassword != null) {
				xac = km2.decrypt(storedPassword);
				if (xac == null) {
					debug.trace(STRINGS[13], STRINGS[46], methodName,
							STRINGS[95]);
					throw new KLMException(
							STRINGS[85]);
				}
			}
		} catch (KLMException klme) {
			klme.printStackTrace();
			debug.trace(STRINGS[13], STRINGS[46], methodName,
					STRINGS[84]);
			debug.trace(STRINGS[13], STRINGS[46], methodName, klme);
		}

		if (storedPassword == null) {
			debug.trace(STRINGS[13], STRINGS[46], methodName,
					STRINGS[64]);
			return;
		}

		keyManagers = null;

		try {
			 keyManagers = keyStoreLoader.loadKeyManagers(
					STRINGS[32], xac.toCharArray());
			if (keyManagers != null) {
				debug.trace(STRINGS[13], STRINGS[46], methodName,
						STRINGS[99]);
				// A KLMException from the load sets the flag to -1, drops the loader and rethrows.
				// processStartKMS then skips startCommandThread.
				sslKeyStoresLoaded = 1;
			} else {
				sslKeyStoresLoaded = -1;
				debug.trace(STRINGS[13], STRINGS[46], methodName,
						STRINGS[74]);
				debug.trace(STRINGS[13], STRINGS[46], methodName,
						tertiaryResource.getString(STRINGS[91]));
				auditMessage(tertiaryResource.getString(STRINGS[63]));
			}
		} catch (KLMException klme) {
			klme.printStackTrace();
			debug.trace(STRINGS[13], STRINGS[46], methodName,
					STRINGS[10]);
			sslKeyStoresLoaded = -1;

			if (keyStoreLoader != null) {
				keyStoreLoader.removeAll();
			}
			keyStoreLoader = null;

			debug.trace(STRINGS[13], STRINGS[46], methodName, klme);

			auditMessage(tertiaryResource.getString(STRINGS[53]));
			throw klme;
		}

	}

	public void loadEKMKeyStores() throws Exception {
		final String methodName = STRINGS[34];
		if (ekmKeyStoresInitd == 1) {
			debug.trace(STRINGS[13], STRINGS[46], methodName,
					STRINGS[38]);
			return;
		}
		ekmKeyStoresInitd = 1;
		debug.exit(STRINGS[13], STRINGS[46], methodName);
	}

	/**
	 * The SSL key managers must load before the command thread is created. Any exception ends the
	 * sequence and is logged and audited, but not rethrown, so callers can only see a failure
	 * through the status flags.
	 */
	public void processStartKMS() {
		final String methodName = STRINGS[73];

		try {
			debug.trace(STRINGS[13], STRINGS[46], methodName, STRINGS[22]);

			loadSSLKeyManagers();

			debug.trace(STRINGS[13], STRINGS[46], methodName,
					STRINGS[58]);
			startCommandThread();

			debug.trace(STRINGS[18], classname, methodName,
					STRINGS[15] + ekmKeyStoresInitd + STRINGS[79]
							+ sslKeyStoresLoaded + STRINGS[61]
							+ tcpTransportStarted + STRINGS[83]
							+ sslTransportStarted);
		} catch (Exception kmsEx) {
			debug.error(STRINGS[13], STRINGS[46], STRINGS[62],
					STRINGS[103], kmsEx);
			auditMessage(tertiaryResource.getString(STRINGS[5]));
		}
	}

	/* Looks up the key, falling back to the key without its first character. */
	private String getConfigString(String key) {

		Object o = null;
		String s = null;

		try {
			o = config.get(key);
		} catch (KLMException klme) {
		}

		if (o == null) {
			try {
				// indexOf("") is 0, so the retry uses the key minus its first character. Config
				// lookup exceptions are ignored on both tries.
				key = key.substring(key.indexOf("") + 1);
				o = config.get(key);
			} catch (KLMException klme) {
			}

		}

		if (o != null) {
			s = (String) o;
		}

		return s;
	}

	/* Rejects combinations of settings that must not be enabled together. */
	private void validateParameters(String param1, String config1,
			String config2, String config3) throws KLMException {

		if ((param1 != null && param1.equalsIgnoreCase(STRINGS[81])) || (config1 != null && config1
				.equalsIgnoreCase(STRINGS[88]))) {

			if (config2 != null && config2
				.equalsIgnoreCase(STRINGS[88])) {
				throw new KLMException(primaryResource.getString(STRINGS[75]));
			}

			if (config3 != null && config3
				.equalsIgnoreCase(STRINGS[88])) {
				throw new KLMException(primaryResource.getString(STRINGS[47]));
			}

		}

		if ((config2 != null && config2.equalsIgnoreCase(STRINGS[88])) || (config3 != null && config3
				.equalsIgnoreCase(STRINGS[88]))) {

			if (param1 != null && param1
				.equalsIgnoreCase(STRINGS[88])) {
				throw new KLMException(primaryResource.getString(STRINGS[47]));
			}

			if (config1 != null && config1
				.equalsIgnoreCase(STRINGS[88])) {
				throw new KLMException(primaryResource.getString(STRINGS[47]));
			}

		}

	}

	/**
	 * Returns at once when both transport flags are 1, without asking ServerControl again. A
	 * decrypt failure is only traced, and the thread is then built with a null password.
	 */
	private void startCommandThread()
			throws KLMException {
		final String methodName = STRINGS[17];

		debug.entry(STRINGS[13], STRINGS[46], STRINGS[71]);

		if (tcpTransportStarted == 1 && sslTransportStarted == 1) {
			debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
					STRINGS[72]);
			return;
		}

		try {
			String xkspw  = null;

			try {
				String storedPassword = (String)config.get(configPath);
				if (storedPassword != null) {
					xkspw = km2.decrypt(storedPassword);

					if (xkspw == null) {
						throw new KLMException(STRINGS[102]);
					}

				}
			} catch (KLMException klme) {
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[71], klme);
			}

			// Picks one of three transport strings from the flags. For example, tcp=1 with ssl=-1
			// selects STRINGS[24], ssl=1 alone selects STRINGS[80], and neither selects
			// STRINGS[4].
			String transports = STRINGS[9];

			if (tcpTransportStarted == 1 && sslTransportStarted == 1) {
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
						STRINGS[41]);
				return;
			} else if (tcpTransportStarted == 1 || sslTransportStarted == 1) {
				if (tcpTransportStarted == 1) {
					debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
							STRINGS[33]);
					transports = STRINGS[24];
				} else if (sslTransportStarted == 1) {
					debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
							STRINGS[51]);
					transports = STRINGS[80];
				}

			} else { // none started
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
						STRINGS[104]);
				transports = STRINGS[4];
			}

			commandThread = new KeyCommandThread(this,configFile, xkspw, transports);
			// run() executes on the calling thread, so this method continues only after the
			// command thread's run has returned.
			commandThread.run();
			debug.trace(STRINGS[13], STRINGS[46], STRINGS[71], STRINGS[86]);
		} catch (Exception e2) {
			debug.trace(STRINGS[13], STRINGS[46], STRINGS[71],
					e2.getMessage());
			try {
				if (audit.isOn(STRINGS[87], STRINGS[16])) {
					Runtime_Event me = new Runtime_Event(this,
							STRINGS[48], new UserInfo(STRINGS[60]),
							new ResourceInfo(STRINGS[40],
									STRINGS[44]),
							new AuditOutcomeType(false));
					String s = e2.getMessage();
					if (s != null) {
						me.setAuditMsg(s);
					}
					audit.record(me);
				}
			} catch (KLMException kmex) {
				debug.trace(STRINGS[13], STRINGS[46], STRINGS[25], kmex);
			}
		}
		debug.exit(STRINGS[13], STRINGS[46], STRINGS[71]);
	}

	/*
	 * Returns the bytes as concatenated hex digits, without zero padding.
	 */
	private String bytesToHex(byte[] bytes) {
		// bytes must hold at least one element, because the first is read before the loop. For
		// example, {0x0A, 0xFF} gives "aff".
		StringBuffer sb = new StringBuffer();

		sb.append(Integer.toHexString(bytes[0] & 0xff));
		for (int i = 1; i < bytes.length; i++) {
			sb.append("" + Integer.toHexString(bytes[i] & 0xff));
		}

		return sb.toString();
	}

	/**
	 * Records a failed-outcome event whose message is the given message, then STRINGS[93], then
	 * iname. Every exception, audit or otherwise, is swallowed.
	 */
	public void QuickAndDirtyAudit(String message, String name, String iname) {

		try {

			if (audit.isOn(STRINGS[52],
					STRINGS[54])) {
				Runtime_Event me = new Runtime_Event(this, STRINGS[3],
						name, false);

				me.setAuditMsg(message + STRINGS[93] + iname);

				audit.record(me);
			}
		} catch (Exception klme) {
		}


	}

	public int getSslKeyStoresLoaded() {
		return sslKeyStoresLoaded;
	}

	public int getEKMKeyStoresInitd() {
		return ekmKeyStoresInitd;
	}

	public int getTcpTransportStarted() {
		try {
			// Asks ServerControl each time and stores the answer in the shared flag. That changes
			// what startCommandThread later decides, and any exception counts as not running.
			if (ServerControl.getStatus(STRINGS[20]) == 1) {
				tcpTransportStarted = 1;
			} else {
				tcpTransportStarted = -1;
			}
		} catch (Exception klme) {
			tcpTransportStarted = -1;
		}

		return tcpTransportStarted;
	}

	public int getSslTransportStarted() {
		try {
			if (ServerControl.getStatus(STRINGS[31]) == 1) {
				sslTransportStarted = 1;
			} else {
				sslTransportStarted = -1;
			}
		} catch (Exception klme) {
			sslTransportStarted = -1;
		}
		return sslTransportStarted;
	}

	/**
	 * Builds one line per stack frame, each ending in "\n", and puts the preamble and message
	 * before them with a line separator. For example, preamble "P", message "m" and frames f1, f2
	 * give "Pm", LINE_SEP, "f1\nf2\n".
	 */
	void auditException(Exception ex, String preamble) {

		String message = preamble;
		String tmp = null;
		String finalStack = null;
		StackTraceElement[] e;

		try {
		    e = ex.getStackTrace();
		    if (e != null) {
			    for (int i=0; i<e.length; i++) {
			    	if (finalStack == null) {
			    		finalStack = e[i].toString() + "\n";
			    	} else {
			    		finalStack = finalStack + e[i].toString() + "\n";
			    	}
			    }
		    }

		    if (finalStack == null) {
		    	finalStack = "";
		    }

		    tmp = ex.getMessage();

		    if (tmp != null) {
		    	// A null preamble becomes empty here. If both preamble and message are null, only
		    	// the frames are recorded.
		    	message = (message != null ? message : "") + "" + tmp;
		    }

		    if (message != null) {
		    	finalStack = message + TKLMUtil.LINE_SEP + finalStack;
		    }

			if (audit.isOn(STRINGS[87],
					STRINGS[16])) {
				Runtime_Event me = new Runtime_Event(this,
						STRINGS[43], finalStack, false);

				audit.record(me);
			}
		} catch (KLMException klme) {
		}
	}


	/**
	 * A null message is recorded as empty, and audit failures are ignored so that reporting never
	 * interrupts the caller.
	 */
	void auditMessage(String message) {

		if (message == null) {
			message = "";
		}

			try {
				if (audit.isOn(STRINGS[87],
						STRINGS[16])) {
					Runtime_Event me = new Runtime_Event(this,
							STRINGS[43], message, false);

					audit.record(me);
				}
			} catch (KLMException klme) {
			}


	}


	/**
	 * Same pattern as auditMessage, but checked under its own audit category and recorded with a
	 * success outcome.
	 */
	public void writeAuditSuccessEvent(String message) {


		if (message == null) {
			message = "";
		}

		try {
			if (audit.isOn(STRINGS[87], STRINGS[94])) {
				Runtime_Event me = new Runtime_Event(this,
						STRINGS[92], message, true);
				audit.record(me);
			}
		} catch (KLMException cklme) {
		}
	}

	/**
	 * Package-level helpers set or read the fields of a given server from other classes. The
	 * setters return their argument so calls can be chained into assignments.
	 */
	static KeyServerManager setKeyServerManager(EKMServer ekmServer, KeyServerManager km) {
		ekmServer.keyServerManager=km;
		return km;
	}

	static KMSDebug setDebug(EKMServer ekmServer, KMSDebug kmd) {
		ekmServer.debug= kmd;
		return kmd;
	}

	static KeyServerManager getKeyServerManager(EKMServer ekmServer) {
		return ekmServer.keyServerManager;
	}

	static Config setConfig(EKMServer ekmServer, Config kmc){
		ekmServer.config=kmc;
		return kmc;
	}

	static Audit setAudit(EKMServer ekmServer, Audit km) {
		ekmServer.audit=km;
		return km;
	}

	/**
	 * The value lasts only until getTcpTransportStarted next asks ServerControl.
	 */
	static int setTcpTransportStarted(int part) {
		tcpTransportStarted=part;
		return part;
	}

	static PropertyResource getTertiaryResource(EKMServer km) {
		return km.tertiaryResource;
	}

	static KMSDebug getDebug(EKMServer km) {
		return km.debug;
	}

	static int currentSslKeyStoresLoaded() {
		return sslKeyStoresLoaded;
	}

	/**
	 * Like setTcpTransportStarted, the value is replaced on the next getSslTransportStarted call.
	 */
	static int setSslTransportStarted(int set) {
		sslTransportStarted=set;
		return set;
	}

	// decodes the string table
	static {
		// Each chunk's length comes from the character after the previous chunk, and the first
		// chunk is 24 long. Every character is XORed with key XOR a mask that cycles through seven
		// values by its index. Results are interned into the table in order.
		String[] strings = new String[105];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u0018';
		int position = -1;
		int key = 96;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] cs = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 117;
					break;
				}
				cs[index] = (char) (cs[index] ^ (key ^ mask));
				index++;
			} while (index < cs.length);
			strings[count++] = new String(cs).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			// When the first block's data runs out, the loop switches to the second block with key
			// 68. When that block runs out too, it exits.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0018';
			position = -1;
			key = 68;
			lastBlock = true;
		}
		STRINGS = strings;
		STARTUP_TEXT = STRINGS[14];
		STARTUP_TITLE = STRINGS[42];
		configPath = STRINGS[65];
		STARTUP_LABEL = STRINGS[59];
		// classname is assigned here, so any tracing that uses it must happen after class
		// initialization.
		classname = EKMServer.class.getName();
		// Strength 0 is Collator.PRIMARY, so comparisons with this collator ignore case and accent
		// differences.
		instance.setStrength(0);
		// Registers the JSSE provider once per class load, before any instance loads SSL key
		// managers.
		Security.addProvider(new IBMJSSEProvider2());
	}
}
