/*
 * Runs the key server as one instance per JVM: getInstance(String) builds it once, checks that the
 * configuration file under the instance path exists, then sets up config, debug, audit, the key
 * manager registry and the key store loader in that order. run() and refreshAll() both go through
 * processStartKMS, which loads the SSL key managers and then starts a KeyTaskThread whose
 * transport class is picked from static status flags, where 1 means done and -1 means not done or
 * failed. processStopKMS interrupts that thread, shuts down the controller and drops the loader.
 * Failures while auditing are traced or ignored, never passed on to the caller.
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

/**
 * Starts the key server's SSL and TCP transports and other components and
 * handles refresh requests.
 */
public class EKMServer implements Runnable {

	/**
	 * Set once by the constructor to the instance path plus the config file name; both config.init
	 * and KeyTaskThread use it.
	 */
	private String configPath;
	private KMSDebug debug;
	private Config config;
	private Audit audit;
	/**
	 * Checked for null before use in refreshAll and processStopKMS, and cleared to null on stop.
	 */
	private EkmKeyServer kmsController;
	/**
	 * Thread built by startServerThread; processStopKMS interrupts it if it is alive and then
	 * drops the reference.
	 */
	private KeyTaskThread serverThread;
	/**
	 * Package-visible registry used to turn encoded passwords from the configuration into plain
	 * ones before key stores are opened.
	 */
	KeyManager2 keyManagerRegistry;

	/**
	 * Created in initServer; set to null after a key manager load failure or on stop, and not
	 * recreated until initServer runs again.
	 */
	private KeyStoreLoader keyStoreLoader;

	@SuppressWarnings("unused")
	private KeyStore keyStore;
	
	// flags to be used by various components used by EKM server
	private static int sslKeyStoresLoaded = 0;
	/**
	 * Status flags are static, so they are shared across the JVM and survive a stop and restart of
	 * the instance. ekmKeyStoresInitialized starts at 1, so loadEKMKeyStores returns at once while
	 * it stays 1.
	 */
	private static int ekmKeyStoresInitialized = 1;
	/**
	 * Transport flags start at -1 and are overwritten from ConfigReader by their getters, which
	 * changes the transport chosen by startServerThread.
	 */
	private static int tcpTransportStarted = -1;
	private static int sslTransportStarted = -1;

	/**
	 * Static, so a second constructor call would replace the path that getInstance callers relied
	 * on.
	 */
	private static String instanceName;
	
	
	/**
	 * Assigned from the string table in the static initializer, which must run before they are
	 * read.
	 */
	static final String defaultAliasName;
	static final String defaultPasswordName;
	static final String defaultOwnerName;
	
	/**
	 * Message bundles are created per instance from names in the string table, which is why the
	 * static initializer has to fill that table first.
	 */
	private PropertyResource errorMessages = new PropertyResource(
			decodedStrings[43]);
	private PropertyResource infoMessages = new PropertyResource(
			decodedStrings[66]);
	private PropertyResource messages = new PropertyResource(decodedStrings[41]);

	/**
	 * Strength is set to PRIMARY in the static initializer, so comparisons ignore case and
	 * accents.
	 */
	private static final Collator collator = Collator.getInstance();

	private BufferedReader reader = null;
	private static String cachedValue = null;

	public static final InputStream stdIn = System.in;

	public static final OutputStream stdOut = System.out;
	private static boolean serverStarted = false;
	private static OutputStream logStream = null;

	private Transport transport = null;
	/**
	 * Set by the constructor as well as by getInstance(String); until then the no-argument
	 * getInstance returns null.
	 */
	private static EKMServer instance = null;

	private static final String configKeyAlias;

	private static String className = EKMServer.class.getName();
	/**
	 * 106-slot string table filled once by the static initializer; all trace, audit and config
	 * keys in this class are read from it by index.
	 */
	private static final String[] decodedStrings; 
	
	

	static {
		// Fills the string table at class load by undoing an XOR over two encoded segments and
		// interning each result.
		String[] strings = new String[106];
		int count = 0;
		// first encoded segment: chunks prefixed by their length
		String encoded = "";
		int encodedLength = encoded.length();
		// The first chunk's length is fixed here; each later chunk's length is the character that
		// follows the previous chunk.
		char chunkLength = 23;
		int key = 29;
		boolean lastSegment = false;
		int index = -1;
		// index starts at -1 so the first increment points at position 0; later increments step
		// past the length character.
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + chunkLength)
					.toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles with period 7 by position in the chunk, so pos 0 and 7 use the
				// same mask.
				switch (pos % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 53;
					break;
				}
				// Each character is XORed with key ^ mask; applying the same XOR again restores
				// the input.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			// index now points at the length character of the next chunk, which is read and then
			// skipped by the next loop pass.
			if ((index += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			// The first time the current segment runs out, the loop moves to the second segment
			// with chunk length 12 and key 81; lastSegment makes the second run-out end the loop.
			if (lastSegment) {
				break;
			}
			// second encoded segment with its own key
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 12;
			key = 81;
			lastSegment = true;
			index = -1;
		}
		decodedStrings = strings;
		defaultOwnerName = decodedStrings[76];
		configKeyAlias = decodedStrings[84];
		defaultAliasName = decodedStrings[4];
		defaultPasswordName = decodedStrings[69];
		// After the table is built, the named constants are taken from it, the collator strength
		// is set and the JSSE provider is registered with java.security.Security for the whole
		// JVM.
		collator.setStrength(Collator.PRIMARY);
		// register the IBM JSSE provider
		Security.addProvider(new IBMJSSEProvider2());
	}

	/**
	 * Private so that instances come only from getInstance(String); throws before any component is
	 * built if the config file is missing.
	 */
	private EKMServer(String bootstrapStr) throws KLMException {
		instanceName = bootstrapStr;
		configPath = instanceName + TKLMUtil.CONFIG_FILE;
		System.out.println(decodedStrings[39] + configPath);

		/*
		 * Check if config file exists.
		 */
		File tempFile = new File(configPath);
		if (tempFile.exists()) {
		} else {
			throw new KLMException(decodedStrings[63]);
		}

		// initComponents must come first because initServer passes config and debug to
		// KeyStoreLoader.
		initComponents();
		initServer();
		instance = this;
	}

	/**
	 * This method returns the only instance of EKMServer in the
	 * jvm
	 */
	public static synchronized EKMServer getInstance(String instanceName)
			throws KLMException {
		// Synchronized, so concurrent first calls build only one server; after that the
		// instanceName argument is ignored.
		if (instance == null) {
			instance = new EKMServer(instanceName);
		}
		return instance;
	}

	/**
	 * Not synchronized and does not create; returns null if getInstance(String) has not yet
	 * succeeded.
	 */
	public static EKMServer getInstance() throws KLMException {
		return instance;
	}

	/**
	 * Initializes configuration, debug, audit and the key manager.
	 */
	private void initComponents() throws KLMException {
		// initialize config
		config = Config.getInstance(decodedStrings[86]);
		// Config is set up first because debug.init and audit.init both read from it.
		config.init(configPath);

		// initialize debug
		try {
			debug = KMSDebug.getInstance();
			debug.init(config);
		} catch (Exception e) {
			// The original exception is replaced by a localized message, so its cause is not
			// carried into the KLMException.
			throw new KLMException(
					messages.getString(decodedStrings[21]));
		}

		// initialize audit
		try {
			audit = Audit.getInstance();
			audit.init(config);
		} catch (Exception e) {
			throw new KLMException(
					messages.getString(decodedStrings[88]));
		}

		try {
			keyManagerRegistry = KeyManager2.getInstance();
		} catch (KLMException e) {
			throw new KLMException(e);
		}
		// Set only after config, debug, audit and the key manager registry have all been obtained.
		serverStarted = true;
		debug.trace(decodedStrings[38], className, decodedStrings[37], decodedStrings[97]);
	}

	/*
	 * This is second initialization module.
	 */
	public void initServer() throws KLMException {
		keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
	}

	/**
	 * Reloads the configuration and starts the key server components again.
	 */
	public void refreshAll() throws KLMException {
		// The controller reloads before config.reload, then the Config reference is fetched again
		// so later reads use the shared instance.
		String METHODNAME = decodedStrings[8];
		KLMException finalException = null;

		try {
			debug.entry(decodedStrings[53], className, decodedStrings[92]);
			// reload the key server configuration first
			if (kmsController != null) {
				debug.trace(decodedStrings[44], className, decodedStrings[92], decodedStrings[95]);
				kmsController.reloadConfiguration();
			}
			debug.trace(decodedStrings[44], className, decodedStrings[92],
					decodedStrings[11]);
			config.reload();

			config = Config
					.getInstance(decodedStrings[83]);

			// print the init results
			debug.trace(decodedStrings[44], className, decodedStrings[92],
					decodedStrings[91]);
			// getSslTransportStarted is called here rather than the field being read, so tracing
			// also refreshes the SSL flag from ConfigReader.
			debug.trace(decodedStrings[44], className, decodedStrings[92],
					decodedStrings[77]
							+ ekmKeyStoresInitialized
							+ decodedStrings[32]
							+ sslKeyStoresLoaded + decodedStrings[42]
							+ tcpTransportStarted
							+ decodedStrings[22]
							+ getSslTransportStarted());

			// processStartKMS catches its own exceptions, so the catch below mostly covers the
			// reload steps.
			processStartKMS();

		} catch (KLMException e) {
			// The error is audited and traced before it is rethrown to the caller; the exit trace
			// is then skipped.
			finalException = e;
			// audit the error and rethrow it
			auditError(finalException, null);
			debug.trace(decodedStrings[44], className, decodedStrings[92], finalException);
			throw finalException;
		}
		debug.exit(decodedStrings[44], className, decodedStrings[92]);
	}

	/**
	 * try the label key first, and then the property key.
	 * 
	 * @param key
	 * @return
	 * @throws KLMException
	 */
	private Object getConfigValue(Config config, String key)
			throws KLMException {
		// Looks up the label key first; only when that gives null is a second lookup made with a
		// key derived from it, and the result or miss is traced.
		Object keyVal;
		keyVal = config.get(key);
		if (keyVal == null) { // try property key if label not found
			keyVal = config.get(key.substring(key.indexOf("") + 1));
			if (keyVal == null) {
				debug.trace(decodedStrings[44], getClass()
						.getName(), decodedStrings[74], key + decodedStrings[80]);
			} else {
				debug.trace(decodedStrings[44], getClass().getName(),
						decodedStrings[58], key + "" + keyVal);
			}
		} else {
		}
		return keyVal;
	}

	/*
	 * This is the starting point that gets called whenever key server starts .
	 */

	@Override
	public void run() {
		// Records a success audit event for the start, then starts the components; a failure to
		// start is traced and audited as a failed event instead of being thrown.
		debug.entry(decodedStrings[38], decodedStrings[1], decodedStrings[48]);

		// ////////////////////////////
		// Audit TMB Start
		// ////////////////////////////
		try {
			if (audit.isOn(decodedStrings[40],
					decodedStrings[70])) {
				Runtime_Event rte = new Runtime_Event(this,
						decodedStrings[56],
						new UserInfo(decodedStrings[65]),
						new ResourceInfo(decodedStrings[3], decodedStrings[29]),
						new AuditOutcomeType(true));
				audit.record(rte);
			}
		} catch (KLMException ae) {
			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[52], ae);
		}
		// ////////////////////////////
		// Audit TMB Stop
		// ////////////////////////////

		try {
			processStartKMS();
		} catch (Exception e) {
			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[52], e);
			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			try {
				if (audit.isOn(decodedStrings[23],
						decodedStrings[10])) {
					Runtime_Event rte = new Runtime_Event(this,
							decodedStrings[50],
							new UserInfo(decodedStrings[3]), new ResourceInfo(
									decodedStrings[3],
									decodedStrings[90]),
							new AuditOutcomeType(false));
					audit.record(rte);
				}
			} catch (KLMException ae) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[52], ae);
			}
			// ////////////////////////////
			// Audit TMB Stop
			// ////////////////////////////
		}
	}

	/*
	 * 
	 * This method is called during shut down of sever or restart of server.
	 */

	public void processStopKMS() {

		// Stop order: audit the stop, interrupt the thread, shut down the controller, interrupt
		// again in case the thread still lives, then clear references and empty the key store
		// loader.
		KLMException finalException = null;
		//
		// ///////////////////////////////////
		// Audit TMB Start
		// ///////////////////////////////////
		//
		try {
			if (audit.isOn(decodedStrings[23],
					decodedStrings[30])) {
				Runtime_Event rte = new Runtime_Event(this,
						decodedStrings[9],
						new UserInfo(decodedStrings[3]),
						new ResourceInfo(decodedStrings[35], decodedStrings[90]),
						new AuditOutcomeType(true));
				audit.record(rte);
			}
		} catch (KLMException ae) {
			// debug is checked here because stop can be called when initialization did not
			// complete.
			if (debug != null) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[36], ae);
			}
		}

		// ///////////////////////////////////
		// Audit TMB Stop
		// ///////////////////////////////////

		if (serverThread != null && serverThread.isAlive()) {
			try {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[79], decodedStrings[16]);
				serverThread.interrupt();
			} catch (SecurityException se) {
				// ignore
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[79], se);
			}
		}

		debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[79], decodedStrings[103]);

		// shut down the key server controller
		try {
			if (kmsController != null) {
				kmsController.shutdown();
			}
		} catch (KLMException ae) {
			finalException = ae;
		}

		// Second interrupt covers a thread that was still alive after the controller shutdown.
		if (serverThread != null && serverThread.isAlive()) {
			try {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[79], decodedStrings[93]);
				serverThread.interrupt();
			} catch (SecurityException se) {
				// this should not be fatal
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[96], se);
			}
		}

		// finally, here we clean up after all of these guys

		serverThread = null;
		kmsController = null;

		// removeAll runs before the reference is dropped so the loaded key stores are released
		// rather than only unreferenced.
		if (keyStoreLoader != null) {
			keyStoreLoader.removeAll();
		}
		keyStoreLoader = null;
	}

	/*
	 * This method loads key managers
	 */

	public void loadSSLKeyManagers() throws Exception {
		String METHODNAME = decodedStrings[5];
		KeyManager[] keyManagers = null;

		// step 1: we get the password required to open the key ring
		String passwordEncoded = null;
		String passwordString = null;

		// A previous successful load is only traced; the key managers are loaded again anyway.
		if (sslKeyStoresLoaded == 1) {
			debug.trace(decodedStrings[60], decodedStrings[20], METHODNAME, decodedStrings[105]);
		}
		try {
			// password just to load the key managers
			passwordEncoded = (String) config.get(decodedStrings[2]);
			// With no password entry in the config, the method traces and returns without touching
			// sslKeyStoresLoaded.
			if (passwordEncoded != null) {
				passwordString = keyManagerRegistry
						.resolvePassword(passwordEncoded);
				if (passwordString == null) { // FATAL!!
					debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[27]);
					throw new KLMException(decodedStrings[0]);
				}
			}

		} catch (KLMException ke) {
			ke.printStackTrace();
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[6]);
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, ke);
		}

		if (passwordEncoded == null) {
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[54]);
			return;
		}
		keyManagers = null;
		// step 2: we load the key managers
		try {
			keyManagers = keyStoreLoader.loadKeyManagers(
					decodedStrings[59],
					passwordString.toCharArray());

			// A null result sets the flag to -1 and audits without throwing; only a KLMException
			// from the loader is rethrown.
			if ((keyManagers != null)) {
				sslKeyStoresLoaded = 1;
				debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[26]);
			} else {
				sslKeyStoresLoaded = -1;
				debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[94]);
				debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME,
						messages.getString(decodedStrings[72]));

				auditMessage(messages.getString(decodedStrings[100]));

				return;
			}

		} catch (KLMException ke) {
			ke.printStackTrace();
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[68]);
			// On failure the loader is emptied and dropped, so a later load needs initServer to
			// create it again.
			sslKeyStoresLoaded = -1;
			if (keyStoreLoader != null) {
				keyStoreLoader.removeAll();
			}
			keyStoreLoader = null;

			// Audit this exception
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, ke);

			auditError(ke,
					messages.getString(decodedStrings[89]));

			throw ke;
		}
	}

	/*
	 * Marks the EKM key stores as initialized.
	 */

	public void loadEKMKeyStores() throws Exception {

		String METHODNAME = decodedStrings[15];
		try {
			// With the flag starting at 1 the method only traces; the assignment below runs only
			// if the flag was changed elsewhere.
			if (ekmKeyStoresInitialized == 1) {
				debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[78]);
				return;
			}
		} catch (Exception ke) {
			throw ke;
		}

		ekmKeyStoresInitialized = 1;
		debug.exit(decodedStrings[38], decodedStrings[1], METHODNAME);

	}

	/*
	 * Loads the SSL key managers and starts the server thread.
	 */
	public void processStartKMS() {
		// Key managers must load before the server thread starts; any exception from either is
		// printed, traced and audited, not thrown.
		String METHODNAME = decodedStrings[45];

		try {
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[12]);

			loadSSLKeyManagers();
			debug.trace(decodedStrings[38], decodedStrings[1], METHODNAME, decodedStrings[55]);

			startServerThread();

			String logString = decodedStrings[57]
					+ ekmKeyStoresInitialized + decodedStrings[13]
					+ sslKeyStoresLoaded + decodedStrings[18]
					+ tcpTransportStarted + decodedStrings[46]
					+ sslTransportStarted;

			debug.trace(decodedStrings[44], className, METHODNAME, logString);

		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[99], decodedStrings[49], e);
			// we audit the error
			auditError(e,
					messages.getString(decodedStrings[34]));
		}
	}

	/*
	 * Reads a string from the configuration, trying the property key if the
	 * label key is not found.
	 */

	private String getConfigString(String key) {
		// Like getConfigValue but without tracing: lookup errors are ignored and null means
		// neither key was found.
		String val = null;
		try {
			val = (String) config.get(key);
		} catch (KLMException ke) {
		}
		if (val == null) {
			try {
				val = (String) config.get(key.substring(key.indexOf("") + 1));
			} catch (KLMException ke) {
			}
		}
		return val;
	}

	/**
	 * Rejects mixed audit settings: if the first or second setting matches its enabling value
	 * (case-insensitive), the crypto or file setting matching the value at index 85 throws, and
	 * the reverse check applies too; all null settings pass.
	 */
	private void checkAuditParams(String auditKMSEnabled,
			String auditKeyGenEnabled, String auditCryptoEnabled,
			String auditFileName) throws KLMException {

		if ((auditKMSEnabled != null && auditKMSEnabled
				.equalsIgnoreCase(decodedStrings[7]))
				|| (auditKeyGenEnabled != null && auditKeyGenEnabled
						.equalsIgnoreCase(decodedStrings[85]))) {

			if (auditCryptoEnabled != null
					&& auditCryptoEnabled
							.equalsIgnoreCase(decodedStrings[85])) {
				throw new KLMException(
						errorMessages
								.getString(decodedStrings[81]));
			}
			if (auditFileName != null
					&& auditFileName
							.equalsIgnoreCase(decodedStrings[85])) {
				throw new KLMException(
						errorMessages
								.getString(decodedStrings[104]));
			}
		}

		if ((auditCryptoEnabled != null && auditCryptoEnabled
				.equalsIgnoreCase(decodedStrings[85]))
				|| (auditFileName != null && auditFileName
						.equalsIgnoreCase(decodedStrings[85]))) {
			if (auditKMSEnabled != null
					&& auditKMSEnabled
							.equalsIgnoreCase(decodedStrings[85])) {
				throw new KLMException(
						errorMessages
								.getString(decodedStrings[104]));
			}
			if (auditKeyGenEnabled != null
					&& auditKeyGenEnabled
							.equalsIgnoreCase(decodedStrings[85])) {
				throw new KLMException(
						errorMessages
								.getString(decodedStrings[104]));
			}
		}
	}

	private void startServerThread() throws KLMException {
		String METHODNAME = decodedStrings[102];

		debug.entry(decodedStrings[38], decodedStrings[1], decodedStrings[47]);
		// nothing to do when both transports are already started
		if (tcpTransportStarted == 1 && sslTransportStarted == 1) {
			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[51]);
			return;
		}

		try {

			String keyRingPasswd = null;
			try {
				String encodedPasswd = (String) config
						.get(decodedStrings[84]);
				if (encodedPasswd != null) {
					keyRingPasswd = keyManagerRegistry
							.resolvePassword(encodedPasswd);
					// A password that cannot be resolved is only traced; the thread then starts
					// with a null key ring password.
					if (keyRingPasswd == null) { // FATAL!!
						throw new KLMException(
								decodedStrings[62]);
					}
				}

			} catch (KLMException ke) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], ke);
			}
			// we start the transport thread

			String transportClass = decodedStrings[101];

			if (tcpTransportStarted == 1 && sslTransportStarted == 1) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[14]);
				return;
			} else if (tcpTransportStarted != 1 && sslTransportStarted != 1) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[61]);
				transportClass = decodedStrings[33];
			} else if (tcpTransportStarted == 1) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[19]);
				transportClass = decodedStrings[98];
			} else if (sslTransportStarted == 1) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[67]);
				transportClass = decodedStrings[28];
			}
			serverThread = new KeyTaskThread(this, configPath, keyRingPasswd,
					transportClass);
			// run() executes the thread's body on the calling thread, so this call returns only
			// when that body ends.
			serverThread.run();

			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], decodedStrings[64]);

		} catch (Exception e) {
			// Failures are traced and audited with the exception message when there is one; they
			// are not thrown to the caller.
			debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[47], e.getMessage());
			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			try {
				if (audit.isOn(decodedStrings[23],
						decodedStrings[82])) {
					Runtime_Event rte = new Runtime_Event(this,
							decodedStrings[75],
							new UserInfo(decodedStrings[3]),
							new ResourceInfo(decodedStrings[71],
									decodedStrings[90]),
							new AuditOutcomeType(false));
					String msg = e.getMessage();
					if (msg != null) {
						rte.setAuditMsg(msg);
					}
					audit.record(rte);
				}
			} catch (KLMException ae) {
				debug.trace(decodedStrings[38], decodedStrings[1], decodedStrings[25], ae);
			}
			// ////////////////////////////
			// Audit TMB Stop
			// ////////////////////////////
		}

		debug.exit(decodedStrings[38], decodedStrings[1], decodedStrings[47]);
	}

	/*
	 * converts the byte data to a hex string
	 */
	private String toHex(byte buf[]) {
		// Each byte is masked with 0xff so negative bytes print as two digits; no zero padding is
		// added, so bytes 0x0A and 0x05 give "a5". buf must hold at least one byte because buf[0]
		// is read before the loop.
		StringBuffer strbuf = new StringBuffer();

		strbuf.append(Integer.toHexString(buf[0] & 0xff));

		for (int i = 1; i < buf.length; i++) {
			strbuf.append("" + Integer.toHexString(buf[i] & 0xff));
		}

		return strbuf.toString();
	}

	/**
	 * Records a failure audit event with the given data.
	 * 
	 * @param traceObject
	 * @param traceData
	 * @param severity
	 */
	public void QuickAndDirtyAudit(String traceObject, String traceData,
			String severity) {

		// Records a failed runtime event with traceData and an audit message of traceObject and
		// severity; any exception, including a null audit, is ignored.
		try {
			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			if (audit.isOn(decodedStrings[23],
					decodedStrings[82])) {

				Runtime_Event rte = null;
				String runtimeEvent = null;
				rte = new Runtime_Event(this, decodedStrings[31],
						traceData, false);
				rte.setAuditMsg(traceObject + decodedStrings[87]
						+ severity);
				this.audit.record(rte);
			}
			// ////////////////////////////
			// Audit TMB Stop
			// ////////////////////////////
		} catch (Exception ae) {
		}

	}

	// Setters and getter methods, called by the status notifier

	public int getSslKeyStoresLoaded() {
		// The getters for key store flags return the static values without changing them.
		return sslKeyStoresLoaded;
	}

	public int getEKMKeyStoresInitd() {
		return ekmKeyStoresInitialized;
	}

	public int getTcpTransportStarted() {
		// Reads the TCP status from ConfigReader and stores it: exactly 1 gives 1, any other value
		// or an exception gives -1.
		try {
			int i = ConfigReader
					.getInt(decodedStrings[17]);
			if (i == 1) {
				tcpTransportStarted = 1;
			} else {
				tcpTransportStarted = -1;
			}
		} catch (Exception x) {
			tcpTransportStarted = -1;
		}
		return tcpTransportStarted;
	}

	public int getSslTransportStarted() {
		// Same as the TCP getter for the SSL status; refreshAll calls it while tracing, so the
		// flag changes there too.
		try {
			int i = ConfigReader
					.getInt(decodedStrings[73]);
			if (i == 1) {
				sslTransportStarted = 1;
			} else {
				sslTransportStarted = -1;
			}
		} catch (Exception x) {
			sslTransportStarted = -1;
		}

		return sslTransportStarted;
	}

	/**
	 * Audit an Exception
	 * 
	 * @param e
	 * @param xtraString
	 */
	void auditError(Exception e, String xtraString) {
		// Builds the audit text from one stack frame per line; a non-null exception message is
		// appended after xtraString, and that text goes before the frames, separated by the line
		// separator.
		String stackMsg = null;
		try {
			StackTraceElement[] st = e.getStackTrace();
			if (st != null) {
				for (int i = 0; i < st.length; ++i) {
					if (stackMsg == null) {
						stackMsg = st[i].toString() + "\n";
					} else {
						stackMsg += st[i].toString() + "\n";
					}

				}
			}
			// An exception with no frames gives an empty stack part rather than null.
			if (stackMsg == null) {
				stackMsg = "";
			}

			if (e.getMessage() != null) {
				xtraString = (xtraString != null ? xtraString : "") + ""
						+ e.getMessage();
			}
			stackMsg = (xtraString != null) ? xtraString + TKLMUtil.LINE_SEP+ stackMsg
					: stackMsg;

			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			if (audit.isOn(decodedStrings[23],
					decodedStrings[82])) {
				Runtime_Event rte = new Runtime_Event(this,
						decodedStrings[31], stackMsg,
						false);
				audit.record(rte);
			}
		} catch (KLMException ap) {
			// can't audit so we do nothing
		}
		// ////////////////////////////
		// Audit TMB Stop
		// ////////////////////////////
	}

	/**
	 * Records a failed runtime event with the given text, using an empty message for null; audit
	 * errors are ignored.
	 */
	void auditMessage(String xtra) {
		String stackMsg = "";
		try {
			stackMsg = (xtra != null) ? xtra : "";

			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			if (audit.isOn(decodedStrings[23],
					decodedStrings[82])) {
				Runtime_Event rte = new Runtime_Event(this,
						decodedStrings[31], stackMsg,
						false);
				audit.record(rte);
			}
		} catch (KLMException ap) {
			// can't audit so we do nothing
		}
		// ////////////////////////////
		// Audit TMB Stop
		// ////////////////////////////
	}

	/**
	 * The success counterpart of auditMessage: a null comment becomes an empty message and the
	 * event is recorded with outcome true.
	 */
	public void writeAuditSuccessEvent(String comment) {
		String msg = "";

		if (comment != null) {
			msg = comment;
		}

		try {
			// ////////////////////////////
			// Audit TMB Start
			// ////////////////////////////
			if (audit.isOn(decodedStrings[23],
					decodedStrings[30])) {
				Runtime_Event rte = new Runtime_Event(this,
						decodedStrings[24], msg, true);
				audit.record(rte);
			}

		} catch (KLMException ap) {
			// could not log
		}
		;
		// ////////////////////////////
		// Audit TMB Stop
		// ////////////////////////////

	}

}
