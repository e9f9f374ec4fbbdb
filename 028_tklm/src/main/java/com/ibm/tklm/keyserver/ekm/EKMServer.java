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
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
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

	private String configPath;
	private KMSDebug debug;
	private Config config;
	private Audit audit;
	EkmManager ekmKeyManager;
	private ServerWorkerThread serverThread;
	EkmKeyManager keyStoreFactory;
	private KeyStoreLoader keyStoreLoader;
	private KeyStore keyStore;

	private static int sslKeyStoresLoaded = 0;
	private static int ekmKeyStoresInitd = 1;

	private static int tcpTransportStarted = -1;

	private static int sslTransportStarted = -1;

	private static String configDirectory;

	static final String debugTag;

	static final String auditSourceName;

	static final String keyStoreAlias;

	private PropertyResource errorMessages = null;
	private PropertyResource auditMessages = null;
	private PropertyResource configMessages = null;

	private static final Collator collator = Collator.getInstance();
	private BufferedReader inputReader = null;

	private static String lastError = null;

	public static final InputStream stdIn = System.in;
	public static final OutputStream stdOut = System.out;

	private static boolean initialized = false;

	private static OutputStream logStream;

	private Transport transport = null;

	private static EKMServer instance = null;

	private static final String keyStorePathKey;

	private EKMServer(String configDirectory) throws KLMException {

		errorMessages = new PropertyResource(messageTable[25]);
		auditMessages = new PropertyResource(messageTable[79]);
		configMessages = new PropertyResource(messageTable[58]);

		inputReader = null;
		transport = null;

		EKMServer.configDirectory = configDirectory;

		configPath = configDirectory + TKLMUtil.CONFIG_FILE;

		File f = new File(configPath);

		if (!f.exists()) {
			throw new KLMException(messageTable[38]);
		}

		initialize();

		initServer();

		instance = this;

	}

	public static synchronized EKMServer getInstance(String configDirectory)
			throws KLMException {
		if (instance == null) {
			instance = new EKMServer(configDirectory);
		}
		return instance;
	}

	public static EKMServer getInstance() throws KLMException {
		return instance;
	}

	private void initialize() throws KLMException {

		config = Config.getInstance(messageTable[53]);

		config.init(configPath);

		try {
			debug = KMSDebug.getInstance();
			debug.init(config);
		} catch (Exception ce) {
			throw new KLMException(configMessages
					.getString(messageTable[9]));
		}

		try {
			audit = Audit.getInstance();
			audit.init(config);
		} catch (Exception ce) {

			throw new KLMException(configMessages
					.getString(messageTable[69]));
		}

		try {
			keyStoreFactory = EkmKeyManager.getInstance();
		} catch (KLMException klme) {
			throw new KLMException(klme);
		}

		initialized = true;

		debug.trace(messageTable[13], className, messageTable[72],
				messageTable[81]);
	}

	public void initServer() throws KLMException {
		keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
		return;
	}

	public void refreshAll() throws KLMException {

		String methodName = messageTable[60];

		try {

			this.debug.entry(messageTable[91], className, messageTable[6]);

			if (this.ekmKeyManager != null) {

				this.debug
						.trace(messageTable[91], className, messageTable[6], messageTable[89]);

				this.ekmKeyManager.reload();

			}
			this.debug.trace(messageTable[91], className, messageTable[6], messageTable[86]);

			config.reload();

			config = Config.getInstance(messageTable[95]);

			this.debug.trace(messageTable[91], className, messageTable[6],
					messageTable[61]);

			this.debug.trace(messageTable[91], className, messageTable[6],
					messageTable[55] + ekmKeyStoresInitd
							+ messageTable[90] + sslKeyStoresLoaded
							+ messageTable[64]
							+ tcpTransportStarted + messageTable[8]
							+ getSslTransportStarted());

			processStartKMS();

		} catch (KLMException klme) {
			writeAuditFailureEvent(klme.getMessage());
			this.debug.trace(messageTable[91], className, messageTable[6], klme);

			throw klme;
		}

		this.debug.exit(messageTable[91], className, messageTable[6]);
	}

	// Get a configuration value needed by the
	// KeyServer
	// name - The name of the configuration key
	// Returns - the key value or null if it doesn't exist

	private Object getConfigValue(Config props, String name) throws KLMException {

		Object value = props.get(name);

		if (value == null) {
			// Retry with the part of the name after the separator
			value = props.get(name.substring(name.indexOf("") + 1));
			if (value == null) {
				debug
						.trace(messageTable[91], this.getClass().getName(),
								messageTable[88], name + messageTable[39]);
				return value;
			}
			debug.trace(messageTable[91], this.getClass().getName(),
					messageTable[99], name + "" + value);
		}
		return value;
	}

	@Override
	public void run() {
		debug.entry(messageTable[37], messageTable[20], messageTable[12]);

		// Record the KeyServer startup request
		try {
			if (audit.isOn(messageTable[33], messageTable[0])) {
				Runtime_Event startEvent = new Runtime_Event(this, // EventGenerator
						messageTable[45], // auditMsg
						new UserInfo(messageTable[66]), // UserInfo
						new ResourceInfo(messageTable[49], messageTable[77]), // ResourceInfo
						new AuditOutcomeType(true)); // OutcomeType
				audit.record(startEvent);
			}
		} catch (KLMException ale) {
			debug.trace(messageTable[37], messageTable[20], messageTable[97], ale);
		}

		try {
			processStartKMS();
		} catch (Exception e) {
			debug.trace(messageTable[37], messageTable[20], messageTable[97], e);
			// Record the failed start
			try {
				if (audit.isOn(messageTable[33], messageTable[31])) {
					Runtime_Event startEvent = new Runtime_Event(this, // EventGenerator
							messageTable[18], // auditMsg
							new UserInfo(messageTable[49]), // UserInfo
							new ResourceInfo(messageTable[49], messageTable[43]), // ResourceInfo
							new AuditOutcomeType(false)); // OutcomeType
					audit.record(startEvent);
				}
			} catch (KLMException ale) {
				debug.trace(messageTable[37], messageTable[20], messageTable[97], ale);
			}

		}
	}

	public void processStopKMS() {

		// Log the KeyServer stop request
		try {
			if (audit.isOn(messageTable[33], messageTable[74])) {
				Runtime_Event stopEvent = new Runtime_Event(this, // EventGenerator
						messageTable[75], // auditMsg
						new UserInfo(messageTable[49]), // UserInfo
						new ResourceInfo(messageTable[96], messageTable[43]), // ResourceInfo
						new AuditOutcomeType(true)); // OutcomeType
				audit.record(stopEvent);
			}
		} catch (KLMException ale) {
			if (debug != null)
				debug.trace(messageTable[37], messageTable[20], messageTable[87], ale);
		}

		if (serverThread != null && serverThread.isAlive()) {
			try {

				debug.trace(messageTable[37], messageTable[20], messageTable[65],
						messageTable[34]);

				serverThread.interrupt();

			} catch (SecurityException se) {

				debug.trace(messageTable[37], messageTable[20],
						messageTable[65], se);
			}
		}

		debug.trace(messageTable[37], messageTable[20],
				messageTable[65], messageTable[71]);
		try {
			if (ekmKeyManager != null)
				ekmKeyManager.shutdown();
		} catch (KLMException klie) {
			// ignore it
		}

		if (serverThread != null && serverThread.isAlive()) {
			try {
				debug.trace(messageTable[37], messageTable[20],
						messageTable[65], messageTable[76]);
				serverThread.interrupt();

			} catch (SecurityException se) {

				debug.trace(messageTable[37], messageTable[20],
						messageTable[52], se);
			}
		}

		serverThread = null;

		ekmKeyManager = null;

		if (keyStoreLoader != null)
			keyStoreLoader.removeAll();

		keyStoreLoader = null;

		return;
	}

	public void loadSSLKeyManagers() throws Exception {

		String methodName = messageTable[56];

		String ksFile = null;
		String kspw = null;

		if (sslKeyStoresLoaded == 1)
			this.debug.trace(messageTable[37], messageTable[20], methodName,
					messageTable[83]);

		try {

			ksFile = (String) config.get(keyStorePathKey);

			if (ksFile != null) {

				kspw = keyStoreFactory.getKeyStorePassword(ksFile);

				if (kspw == null) {
					this.debug.trace(messageTable[37], messageTable[20], methodName,
							messageTable[103]);

					throw new KLMException(messageTable[62]);

				}
			}

		} catch (KLMException klme) {
			klme.printStackTrace();
			this.debug.trace(messageTable[37], messageTable[20], methodName,
					messageTable[104]);
			this.debug.trace(messageTable[37], messageTable[20], methodName, klme);
		}

		if (ksFile == null) {
			debug.trace(messageTable[37], messageTable[20], methodName,
					messageTable[19]);
			return;
		}

		try {

			KeyManager[] keyManagerList = keyStoreLoader.loadKeyManagers(
						messageTable[44], kspw.toCharArray());

				if (keyManagerList != null) {
					this.debug.trace(messageTable[37], messageTable[20], methodName,
							messageTable[11]);

					sslKeyStoresLoaded = 1;
				} else {
					sslKeyStoresLoaded = -1;

					this.debug.trace(messageTable[37], messageTable[20], methodName,
							messageTable[15]);
					this.debug.trace(messageTable[37], messageTable[20], methodName, configMessages
							.getString(messageTable[93]));

					writeAuditFailureEvent(configMessages
							.getString(messageTable[32]));
				}

		} catch (KLMException ioe) {

				ioe.printStackTrace();

				debug.trace(messageTable[37], messageTable[20], methodName,
						messageTable[14]);

				sslKeyStoresLoaded = -1;
				if (keyStoreLoader != null)
					keyStoreLoader.removeAll();

			keyStoreLoader = null;

			this.debug.trace(messageTable[37], messageTable[20], methodName, ioe);

			writeAuditFailureEvent(configMessages
					.getString(messageTable[51]));

			throw ioe;

		}
	}

	public void loadEKMKeyStores() throws Exception {

		final String methodName = messageTable[23];

			if (ekmKeyStoresInitd == 1) {
				debug.trace(messageTable[37], messageTable[20], methodName,
						messageTable[21]);

				return;
			}

		ekmKeyStoresInitd = 1;

		this.debug.exit(messageTable[37], messageTable[20], methodName);

	}

	public void processStartKMS() {

		String methodName = messageTable[67];

		try {
			this.debug.trace(messageTable[37], messageTable[17],
					methodName, messageTable[3])
			;

			loadSSLKeyManagers();

			debug.trace(messageTable[37], messageTable[20], methodName,
					messageTable[16]);

				startServerThread();

			String msg = messageTable[42] + ekmKeyStoresInitd
					+ messageTable[50] + sslKeyStoresLoaded
					+ messageTable[63] + tcpTransportStarted
					+ messageTable[28] + sslTransportStarted;
			this.debug.trace(messageTable[80], className,
					methodName, msg);

		} catch (Exception e) {
			this.debug.error(messageTable[37], messageTable[20],
					messageTable[47], messageTable[54], e);
			writeAuditFailureEvent(configMessages
					.getString(messageTable[98]));

		}

	}

	// Retrieve a string datum from property
	// A helper method
	private String getConfigString(String key) {
		String value = null;
		try {
			value = (String) config.get(key);
		} catch (KLMException klme) {
			// lets try the short
			// name if it is what we are using
		}
		if (value == null) {
			try {
				value = (String) config.get(key.substring(key
						.indexOf("") + 1));
			} catch (KLMException klme) {
				// Do nothing
			}
		}
		return value;
	}

	private void checkCredentials(String hostname, String kmgrhostname,
			String username, String password) throws KLMException {
		if ((hostname != null
				&& hostname.equalsIgnoreCase(messageTable[2]))
				|| (kmgrhostname != null
				&& kmgrhostname.equalsIgnoreCase(messageTable[84]))) {
			if (username != null
					&& username.equalsIgnoreCase(messageTable[84])) {
				throw new KLMException(
						errorMessages.getString(messageTable[4]));
			}
			if (password != null
					&& password.equalsIgnoreCase(messageTable[84])) {
				throw new KLMException(
						errorMessages.getString(messageTable[46]));
			}
		}

		if ((username != null
				&& username.equalsIgnoreCase(messageTable[84]))
				|| (password != null
				&& password.equalsIgnoreCase(messageTable[84]))) {
			if (hostname != null
					&& hostname.equalsIgnoreCase(messageTable[84])) {
				throw new KLMException(
						errorMessages.getString(messageTable[46]));
			}
			if (kmgrhostname != null
					&& kmgrhostname.equalsIgnoreCase(messageTable[84])) {
				throw new KLMException(
						errorMessages.getString(messageTable[46]));
			}
		}

	}

	private void startServerThread() throws KLMException {

		String methodName = messageTable[102];

			this.debug.entry(messageTable[37], messageTable[20], messageTable[26]);

			// If both TCP and SSL are started, do nothing
			if (tcpTransportStarted == 1 && sslTransportStarted == 1) {
				this.debug.trace(messageTable[37], messageTable[20], messageTable[26],
						messageTable[59]);
				return;
			}

			try {

				String keyStorePassword = null;

				try {

					String passwordEntry = (String) config
							.get(messageTable[24]);

					/**
					 * Fetch the keystore password.
					 */
					if (passwordEntry != null) {
							keyStorePassword = keyStoreFactory
									.getKeyStorePassword(passwordEntry);
							if (keyStorePassword == null) {
								throw new KLMException(
										messageTable[82] + passwordEntry);
							}
					}
				} catch (KLMException klme) {
					this.debug.trace(messageTable[37], messageTable[20], messageTable[26], klme);
				}

				String serverMode = messageTable[68];

					if (tcpTransportStarted == 1
							&& sslTransportStarted == 1) {

						debug.trace(messageTable[37],
								messageTable[20], messageTable[26],
								messageTable[70]);

						return;
					} else if (tcpTransportStarted == 1
							|| sslTransportStarted == 1) {

						if (tcpTransportStarted == 1) {
							debug.trace(messageTable[37], messageTable[20], messageTable[26],
									messageTable[78]);
							serverMode = messageTable[92];
						} else if (sslTransportStarted == 1) {
							debug.trace(messageTable[37], messageTable[20], messageTable[26],
									messageTable[30]);
							serverMode = messageTable[48];
						}

					} else {

						debug
								.trace(messageTable[37],
										messageTable[20], messageTable[26],
										messageTable[22]);

						serverMode = messageTable[57];
					}

				serverThread = new ServerWorkerThread(this, configPath, keyStorePassword,
						serverMode);

				serverThread.run();

				this.debug
						.trace(messageTable[37], messageTable[20], messageTable[26],
								messageTable[1]);

			} catch (Exception e) {

				this.debug
						.trace(messageTable[37], messageTable[20], messageTable[26], e
								.getMessage());
				try {
					if (audit.isOn(messageTable[33],
							messageTable[31])) {
						Runtime_Event auditEvent = new Runtime_Event(this,
								messageTable[36], new UserInfo(
										messageTable[49]), new ResourceInfo(
										messageTable[29], messageTable[43]),
								new AuditOutcomeType(false));
						String auditErrorMsg = e.getMessage();
						if (auditErrorMsg != null)
							auditEvent.setAuditMsg(auditErrorMsg);

						audit.record(auditEvent);
					}
				} catch (KLMException klme) {
					this.debug.trace(messageTable[37], messageTable[20], messageTable[100],
							klme);
				}

			}

			this.debug.exit(messageTable[37], messageTable[20], messageTable[26]);

		return;

	}

	// Helper method to interpret a byte array as a
	// hex string
	@SuppressWarnings("unused")
	private String bytesToHex(byte[] array) {
		StringBuffer buf = new StringBuffer();

		buf.append(Integer.toHexString(array[0] & 0xff));
		for (int i = 1; i < array.length; i++)
			buf.append("" + Integer.toHexString(array[i] & 0xff));
		return buf.toString();
	}

	public void QuickAndDirtyAudit(String label, String sp, String rp) {
		try {
			if (audit.isOn(messageTable[33], messageTable[31])) {
				Runtime_Event auditEvent = new Runtime_Event(this,
						messageTable[75], sp, false);
				auditEvent.setAuditMsg(label + messageTable[5] + rp);

				audit.record(auditEvent);
			}
		} catch (Exception e) {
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
			tcpTransportStarted = KeyServerClient.request(messageTable[10]) == 1 ? 1
					: -1;

		} catch (Exception e) {
			tcpTransportStarted = -1;

		}
		return tcpTransportStarted;
	}

	public int getSslTransportStarted() {

		try {
			sslTransportStarted = KeyServerClient.request(messageTable[35]) == 1 ? 1
					: -1;

		} catch (Exception e) {
			sslTransportStarted = -1;

		}
		return sslTransportStarted;
	}

	void writeAuditException(Exception ex, String hdr) {
		try {

			String msg = null;

			StackTraceElement[] steltArray = ex.getStackTrace();

			if (steltArray != null) {

				for (int element = 0; element < steltArray.length; element++) {

					if (msg == null)
						msg = steltArray[element].toString() + "\n";
					else
						msg += steltArray[element].toString() + "\n";

				}

			}

			if (msg == null)
				msg = "";

			if (ex.getMessage() != null)
				hdr = hdr + "" + ex.getMessage();

			if (hdr != null)
				msg = hdr + TKLMUtil.LINE_SEP + msg;

				if (audit.isOn(messageTable[33],
						messageTable[31])) {
					Runtime_Event auditEvent = new Runtime_Event(this,
							messageTable[75], msg, false);

					audit.record(auditEvent);
				}
		} catch (KLMException klme) {
			// It already failed we just want to record
			// an additional failure
		}

	}

	void writeAuditFailureEvent(String msg) {
		try {
				if (msg == null)
					msg = "";

					if (audit.isOn(messageTable[7],
							messageTable[85])) {
						Runtime_Event auditEvent = new Runtime_Event(this,
								messageTable[41], msg, false);

						audit.record(auditEvent);
					}
		} catch (KLMException klme) {
			// It already failed we just want to record
			// an additional failure
		}

	}

	public void writeAuditSuccessEvent(String msg) {

		if (msg == null)
			msg = "";

		try {
			if (audit.isOn(messageTable[33], messageTable[74])) {
				Runtime_Event auditEvent = new Runtime_Event(this,
						messageTable[101], msg, true);

				audit.record(auditEvent);
			}
		} catch (KLMException klme) {
			// It already failed we just want to record
			// an additional failure
		}

	}

	static private String className = EKMServer.class.getName();

	private static final String[] messageTable;

	// Decodes the string table used throughout this class
	static {

		String[] strArray = new String[105];

		int count = 0;
		String input = "";
		int inputLength = "".length();
		char chunkLength = '\u0007';
		int offset = -1;
		int key = 71;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] characterArr = input.substring(offset, offset + chunkLength)
					.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 59;
						break;
					case 4:
						mask = 34;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 5;
						break;
				}
				characterArr[pos] = (char) (characterArr[pos] ^ (key ^ mask));
				pos++;
			} while (pos < characterArr.length);
			strArray[count++] = new String(characterArr).intern();
			offset += chunkLength;
			if (offset < inputLength) {
				chunkLength = input.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			input = "";
			inputLength = "".length();
			chunkLength = '\u001e';
			offset = -1;
			key = 63;
			lastBlock = true;
		}

		messageTable = strArray;

		auditSourceName = messageTable[40];
		keyStorePathKey = messageTable[94];
		debugTag = messageTable[73];
		keyStoreAlias = messageTable[27];

		collator.setStrength(Collator.PRIMARY);

			Security.addProvider(new IBMJSSEProvider2());

	}

}
