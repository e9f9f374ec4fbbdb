/*
 * Holds the key server's shared services in static fields behind one lazily created instance.
 * getInstance builds the instance once; the constructor sets up the configuration first, hands it
 * to audit, debug and the key group manager, and loads no keystore. The keystore, its SKI wrapper
 * and the loader are set later by loadKeyStore, reloadKeyStore and setKeyStore, and the keystore
 * methods delegate to that loader. reload refreshes the same services in dependency order,
 * shutdown clears only the instance, and the log methods turn throwables and text into runtime
 * audit events.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.security.keystoreski.KeyStoreSKI;
import com.ibm.security.keystoreski.KeyStoreSKIFactory;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.CryptoPolicy;

import java.security.KeyStore;

public class EkmKeyServer {

	private static Audit audit = null;

	private static Config config = null;

	private static KeyStore keyStore = null;

	public static KeyStoreSKI keyStoreSki = null;

	private static KeyGroupManager keyGroupManager = null;

	public static CryptoPolicy keyLogic = null;

	private static KMSDebug debug = null;

	private static EkmManager shutdownListener = null;

	private static EkmKeyServer instance = null;

	private static String password = null;

	private static KeyStoreLoader keyStoreLoader = null;

	private PropertyResource messages = new PropertyResource(strings[12]);

	private static String className = EkmKeyServer.class.getName();

	private static boolean initialized = false;

	/**
	 * Runs only from getInstance, while instance is still null, so anything called from here sees
	 * requireInstance fail, including KeyGroupManager.getInstance, which is given this. Any
	 * exception is rewrapped as a KLMException built from its toString, so the original cause
	 * object is not attached.
	 */
	private EkmKeyServer(EkmManager manager, String configFile) throws KLMException {
		try {

			// The configuration comes first because audit, debug and the key group manager are
			// each initialized with it.
			config = Config.getInstance(strings[13]);
			config.init(configFile);

			audit = Audit.getInstance();
			audit.init(config);

			debug = KMSDebug.getInstance();
			debug.init(config);

			@SuppressWarnings("unused")
			EkmKeyManager ekmKeyManager = EkmKeyManager.getInstance();

			keyLogic = CryptoPolicy.getInstance(debug);

			if (keyStore == null) {
				// Do not load a keystore at startup.
			}
			// The key group manager and shutdown listener are kept if already set, so a server
			// created after shutdown reuses them.
			if (keyGroupManager == null) {
				keyGroupManager = KeyGroupManager.getInstance(config, audit, this);
			}
			if (shutdownListener == null) {
				shutdownListener = manager;
			}
		} catch (Exception e1) {
			throw new KLMException(e1.toString());
		}
	}

	/**
	 * Synchronized on the class, so at most one thread builds the instance. The first non-null pwd
	 * is kept and later values are ignored here (setPassword replaces it); manager and configFile
	 * take effect only on the call that creates the instance.
	 */
	public static synchronized EkmKeyServer getInstance(EkmManager manager, String configFile, String pwd) throws KLMException {
		if (password == null) {
			password = pwd;
		}
		if (shutdownListener == null) {
			shutdownListener = manager;
		}
		if (instance == null) {
			instance = new EkmKeyServer(manager, configFile);
		}
		if (keyStore == null) {
			// Do not load a keystore at startup.
		}
		return instance;
	}

	/**
	 * Unlike getInstance, this never creates the server; it throws a KLMException until
	 * getInstance has succeeded, and again after shutdown.
	 */
	public static EkmKeyServer requireInstance() throws KLMException {
		if (instance != null) {
			return instance;
		} else {
			throw new KLMException(strings[8]);
		}
	}

	/**
	 * Loads at most once: only when no keystore is held and a password is given, and every branch
	 * is traced between entry and exit. getKLMKeyStore, getKeyStoreByName, reloadKeyStore and
	 * storeKeyStore delegate to the loader created here, so they need this to have run with a
	 * password.
	 */
	private static void loadKeyStore(String storePass) throws KLMException {
		debug.entry(strings[16], className, strings[14]);
		if (keyStore == null) {
			if (storePass == null) {
				debug.trace(strings[16], className, strings[14], strings[19]);
			} else {
				debug.trace(strings[16], className, strings[14], strings[18]);
				keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
				keyStore = keyStoreLoader.loadKeyStore(strings[17], storePass.toCharArray(), false);
				// The SKI wrapper is rebuilt whenever the keystore object changes, so the two stay
				// in step.
				keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
			}
		} else {
			debug.trace(strings[16], className, strings[14], strings[15]);
		}
		debug.exit(strings[16], className, strings[14]);
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Each call returns a new char array from the stored String, so a caller clearing its copy
	 * does not affect later calls; the result is null when no password is set.
	 */
	public char[] getPassword() {
		if (password != null) {
			return password.toCharArray();
		} else {
			return null;
		}
	}

	public Audit getAudit() {
		if (audit != null) {
			return audit;
		} else {
			return null;
		}
	}

	public KMSDebug getDebug() {
		if (debug != null) {
			return debug;
		} else {
			return null;
		}
	}

	public java.security.KeyStore getKeyStore() {
		return keyStore;
	}

	public KeyGroupManager getKeyGroupManager() {
		return keyGroupManager;
	}

	/**
	 * These setters write static fields, so every user of the server sees the change; a null
	 * argument is ignored and the old value is kept.
	 */
	public void setConfig(Config oldConfig) {
		if (oldConfig != null) {
			config = oldConfig;
		}
		return;
	}

	public void setAudit(Audit newAudit) {
		if (newAudit != null) {
			audit = newAudit;
		}
		return;
	}

	public void setKeyStore(java.security.KeyStore keyStore) {
		if (keyStore != null) {
			EkmKeyServer.keyStore = keyStore;
		}
		return;
	}

	/**
	 * Order matters: the configuration is reloaded and fetched again before audit, debug and the
	 * key group manager are refreshed with it. A failure part way leaves the earlier steps applied
	 * and is traced and rethrown as a KLMException.
	 */
	public void reload() throws KLMException {
		try {
			config.reload();
			config = Config.getInstance(strings[13]);
			audit.refresh(config);
			audit = Audit.getInstance();
			debug.refresh(config);
			debug = KMSDebug.getInstance();
			debug.init(config);
			keyGroupManager.refresh(config, audit);
		} catch (Exception e) {
			debug.trace(strings[7], strings[25], strings[24], e);
			throw new KLMException(e.toString());
		}
	}

	public static void setPassword(String pwd) {
		password = pwd;
	}

	/**
	 * Audit is shut down first, and then the listener given to getInstance is told to shut down.
	 * Only instance is cleared; the configuration, keystore, password and key group manager stay
	 * in their static fields for a later getInstance.
	 */
	public void shutdown() throws KLMException {
		try {

			audit.shutdown();
			System.out.println(strings[20]);

			debug.trace(strings[7], strings[5], strings[23], strings[22]);

			if (shutdownListener != null) {
				shutdownListener.shutdown();
			}
			System.out.println(strings[21]);
			instance = null;

		} catch (Exception e) {
			debug.trace(strings[7], strings[5], strings[23], e);
			throw new KLMException(e.toString());
		}
	}

	public synchronized KLMKeyStore getKLMKeyStore(String resource) throws KLMException {
		try {
			// Only the loader's lookup is done here; any failure is traced and wrapped with its
			// cause.
			return keyStoreLoader.getKLMKeyStore(resource);
		} catch (Exception ve) {
			debug.trace(strings[7], strings[5], strings[6], ve);
			throw new KLMException(ve);
		}
	}

	public KeyStore getKeyStoreByName(String resource) throws KLMException {
		try {
			return keyStoreLoader.getKeyStoreObj(resource);
		} catch (Exception ve) {
			debug.trace(strings[7], strings[5], strings[6], ve);
			throw new KLMException(ve);
		}
	}

	/**
	 * Refuses a resource for which the key manager has no keystore file. After reloading, the
	 * shared keystore is replaced by the object loaded for resource, and the SKI wrapper is
	 * rebuilt over it. A KLMException passes through unwrapped; other exceptions are wrapped with
	 * their cause.
	 */
	public synchronized void reloadKeyStore(String resource, char[] bytes) throws KLMException {
		try {
			EkmKeyManager keyManager = EkmKeyManager.getInstance();
			String keyStoreFileName = keyManager.getKeyStoreByName(resource);
			if (keyStoreFileName != null) {
				keyStoreLoader.reloadKeyStore(resource, bytes);
			} else {
				throw new KLMException(strings[11]);
			}
			keyStore = keyStoreLoader.getKeyStoreObj(resource);
			keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
		} catch (KLMException vce) {
			debug.trace(strings[10], className, strings[9], vce);
			throw vce;
		} catch (Exception ve) {
			debug.trace(strings[7], strings[5], strings[6], ve);
			throw new KLMException(ve);
		}
	}

	/**
	 * The password parameter hides the static field of the same name. The SKI wrapper is rebuilt
	 * from the shared keystore field, not from the object stored for resource.
	 */
	public synchronized void storeKeyStore(String resource, char[] password) throws KLMException {
		keyStoreLoader.storeKeyStore(resource, password);
		keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
	}

	/**
	 * Write a throwable error to the audit log
	 * 
	 * @param t
	 *            - The throwable containing the error
	 * @param text
	 *            - A String that is added on top of throwable's reason
	 */
	void logThrowable(Throwable t, String text) {
		// The reason text is every stack frame on its own line, headed by text with the message
		// appended and a line separator: text "Load failed: " and message "denied" give "Load
		// failed: denied" followed by the frames. The event is recorded only if audit reports its
		// category on, and audit KLMExceptions are swallowed so logging does not throw them.
		try {
			String reason = null;

			StackTraceElement[] elements = t.getStackTrace();
			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					if (reason == null)
						reason = elements[i].toString() + "\n"; //$NON-NLS-1$
					else
						reason += elements[i].toString() + "\n"; //$NON-NLS-1$
				}
			}
			if (reason == null)
				reason = ""; //$NON-NLS-1$
			if (t.getMessage() != null)
				text += "" + t.getMessage(); //$NON-NLS-1$
			if (text != null)
				reason = text + TKLMUtil.LINE_SEP + reason;

			if (audit.isOn(strings[0], strings[4])) {
				Runtime_Event event = new Runtime_Event(this, strings[3], reason, false);
				// Record this change in the audit log
				audit.record(event);
			}
		} catch (KLMException auditEx) {
		}
	}

	/**
	 * Write an exception error to the audit log
	 * 
	 * @param ex
	 *            - The exception containing the error
	 * @param text
	 *            - A String that is added on top of exception' reason
	 */
	void logException(Exception ex, String text) {
		// Builds and records its reason in the same steps as logThrowable.
		try {
			String reason = null;

			StackTraceElement[] elements = ex.getStackTrace();
			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					if (reason == null)
						reason = elements[i].toString() + "\n"; //$NON-NLS-1$
					else
						reason += elements[i].toString() + "\n"; //$NON-NLS-1$
				}
			}
			if (reason == null)
				reason = ""; //$NON-NLS-1$
			if (ex.getMessage() != null)
				text += "" + ex.getMessage(); //$NON-NLS-1$
			if (text != null)
				reason = text + TKLMUtil.LINE_SEP + reason;

			if (audit.isOn(strings[0], strings[4])) {
				Runtime_Event event = new Runtime_Event(this, strings[3], reason, false);
				// Record this change in the audit log
				audit.record(event);
			}
		} catch (KLMException auditEx) {
		}
	}

	/**
	 * Write an event to the audit log
	 * 
	 * @param text
	 *            - A String that has to be logged
	 */
	void logEvent(String text) {
		try {
			// A null text is recorded as an empty reason.
			if (text == null)
				text = ""; //$NON-NLS-1$

			if (audit.isOn(strings[0], strings[4])) {
				Runtime_Event event = new Runtime_Event(this, strings[3], text, false);
				// Record this change in the audit log
				audit.record(event);
			}
		} catch (KLMException auditEx) {
		}
	}

	/**
	 * Write an error to the audit log
	 * 
	 * @param text
	 *            - A String that has to be logged
	 */
	public void logError(String text) {
		try {
			if (text == null)
				text = ""; //$NON-NLS-1$

			// Uses different table entries from the event methods and passes true to Runtime_Event
			// where they pass false.
			if (audit.isOn(strings[0], strings[2])) {
				Runtime_Event event = new Runtime_Event(this, strings[1], text, true);
				// Record this change in the audit log
				audit.record(event);
			}
		} catch (KLMException auditEx) {
		}
	}

	/**
	 * A table of 26 texts that the methods above pass by index to debug, audit and exceptions; the
	 * static initializer fills it once.
	 */
	private static final String[] strings;

	static {
		String[] ss = new String[26];
		String[] str = ss;
		int currentStringNumber = 0;
		String string = "";
		int ST = -1;
		while (true) {
			char[] cs = string.toCharArray();
			int i = 0;
			// Unmask every character; the key repeats every five positions.
			do {
				char c = cs[i];
				char key;
				switch (i % 5) {
				case 0:
					key = ',';
					break;
				case 1:
					key = '{';
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 'p';
					break;
				default:
					key = 'P';
				}
				cs[i] = (char) (c ^ key);
				i++;
			} while (i < cs.length);

			String r = new String(cs).intern();

			// ST counts the passes: the first pass (ST -1, the default case) fills entry 0, each
			// case k from 0 to 23 fills entry k+1, and case 24 fills entry 25.
			switch (ST) {
			case 0:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 2;
				string = "";
				ST = 1;
				continue;
			case 1:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 3;
				string = "";
				ST = 2;
				continue;
			case 2:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 4;
				string = "";
				ST = 3;
				continue;
			case 3:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 5;
				string = "";
				ST = 4;
				continue;
			case 4:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 6;
				string = "";
				ST = 5;
				continue;
			case 5:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 7;
				string = "";
				ST = 6;
				continue;
			case 6:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 8;
				string = "";
				ST = 7;
				continue;
			case 7:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 9;
				string = "";
				ST = 8;
				continue;
			case 8:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 10;
				string = "";
				ST = 9;
				continue;
			case 9:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 11;
				string = "";
				ST = 10;
				continue;
			case 10:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 12;
				string = "";
				ST = 11;
				continue;
			case 11:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 13;
				string = "";
				ST = 12;
				continue;
			case 12:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 14;
				string = "";
				ST = 13;
				continue;
			case 13:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 15;
				string = "";
				ST = 14;
				continue;
			case 14:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 16;
				string = "";
				ST = 15;
				continue;
			case 15:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 17;
				string = "";
				ST = 16;
				continue;
			case 16:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 18;
				string = "";
				ST = 17;
				continue;
			case 17:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 19;
				string = "";
				ST = 18;
				continue;
			case 18:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 20;
				string = "";
				ST = 19;
				continue;
			case 19:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 21;
				string = "";
				ST = 20;
				continue;
			case 20:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 22;
				string = "";
				ST = 21;
				continue;
			case 21:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 23;
				string = "";
				ST = 22;
				continue;
			case 22:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 24;
				string = "";
				ST = 23;
				continue;
			case 23:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 25;
				string = "";
				ST = 24;
				continue;
			case 24:
				str[currentStringNumber] = r;
				// The field is published only after all 26 entries are set, and the break then
				// leaves the loop.
				strings = ss;
				break;
			default:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 1;
				string = "";
				ST = 0;
				continue;
			}
			break;
		}
	}
}
