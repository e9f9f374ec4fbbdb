/*
 * Keeps one shared set of static services (configuration, audit, debug tracing, key policy, key
 * group manager, listener and the active key store) and hands them out through a single instance.
 * The first call must be getInstance with a listener, a configuration path and a password. It
 * stores the password and listener if none are set yet and builds the instance. The constructor
 * initialises config first, then audit and debug from that config, then the policy and key group
 * manager. Later calls reach the same static fields through getters, setters, refresh, shutdown
 * and the key store reload and store methods, which rebuild keyStoreSKI after changing the store.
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
import com.ibm.tklm.keyserver.ekm.km.KeyManager;
import com.ibm.tklm.keyserver.ekm.logic.EkmKeyPolicy;

import java.security.KeyStore;

public class EkmManager {
	/**
	 * Filled once by the static initialiser; every message, trace identifier and resource name
	 * below is picked from it by index.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[36];
		// The first call returns the next free index, so the second block continues from there and
		// both blocks fill one array of 36.
		int count = makeStrings("", '\u001c', 22, decoded, 0);
		makeStrings("", '\n', 70, decoded, count);
		strings = decoded;
	}

	private static Audit audit = null;
	private static Config config = null;
	private static KeyStore keyStore = null;
	public static KeyStoreSKI keyStoreSKI = null;
	private static KeyGroupManager keyGroupManager = null;
	public static EkmKeyPolicy logic = null;
	private static KMSDebug debug = null;
	private static KeyServerListener listener = null;
	/**
	 * Cleared by shutdown while the other static fields keep their values, so a later getInstance
	 * builds a new manager around the surviving listener and key group manager.
	 */
	private static EkmManager instance = null;
	private static String password = null;
	private static KeyStoreLoader keyStoreLoader = null;
	private static String className = EkmManager.class.getName();
	private static boolean initialized = false;
    private PropertyResource resources = null;

	/**
	 * Order matters: audit and debug are initialised from config, so config.init must run first.
	 * Any failure, including the rethrown inner ones, becomes a KLMException whose message is the
	 * original exception's toString.
	 */
	private EkmManager(KeyServerListener l, String cfgPath) throws KLMException {
        resources = new PropertyResource(strings[15]);
		try {
			config = Config.getInstance(strings[29]);
			config.init(cfgPath);
			audit = Audit.getInstance();
			audit.init(config);
			debug = KMSDebug.getInstance();
			debug.init(config);
			KeyManager.getInstance();
			logic = EkmKeyPolicy.getInstance(debug);
			
			if (keyStore == null) {
				
			}
			
			try {
				// Set only when absent, so rebuilding the manager after shutdown keeps the earlier
				// key group manager, which still refers to the old instance.
				if (keyGroupManager == null)
					keyGroupManager = KeyGroupManager.getInstance(config, audit, this);
			}
			catch (Exception e) {
				throw wrapException(e);
			}
			
			try {
				if (listener == null)
					listener = l;
			}
			catch (Exception e) {
				throw wrapException(e);
			}
			
		}
		catch (Exception e) {
			throw new KLMException(e.toString());
		}
	}
	
	/**
	 * Synchronized on the class so two first callers cannot both construct. The password and
	 * listener are first-come: later arguments are ignored unless setPassword changes the
	 * password.
	 */
	public synchronized static EkmManager getInstance(KeyServerListener l, String cfgPath, String pw) throws KLMException {
		try {
			if (password == null)
				password = pw;
			
			if (listener == null)
				listener = l;
			
			try {
				if (instance == null) {
					instance = new EkmManager(l, cfgPath);
				}
			}
			catch (KLMException e) {
				throw wrapException(e);
			}
			
			if (keyStore == null) {
				
			}
			
			return instance;
		}
		finally {

		}
	}
	
	/**
	 * Never creates the manager; callers must have gone through the three-argument getInstance,
	 * otherwise a KLMException is thrown.
	 */
	public static EkmManager getInstance() throws KLMException {
		try {
			if (instance != null)
				return instance;
			
			throw new KLMException(strings[25]);
		}
		finally {
			
		}
	}
	
	/**
	 * Loads only when no key store is held yet and a password is given; the other two cases only
	 * emit a trace. The loader created here is what the named key store methods below depend on.
	 */
	private static void loadKeyStore(String pw) throws KLMException {
		try {
			try {
				debug.entry(strings[23], EkmManager.class.getName(), strings[24]);
				
				if (keyStore == null) {
					if (pw != null) {
						debug.trace(strings[16], className, strings[35], strings[18]);
						keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
						keyStore = keyStoreLoader.loadKeyStore(strings[14], pw.toCharArray(), false);
						// The SKI view is built from the store just loaded, so it always matches
						// the keyStore field at this point.
						keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
					}
					else {
						debug.trace(strings[16], className, strings[35], strings[9]);
					}
				}
				else {
					debug.trace(strings[16], className, strings[35], strings[30]);
				}
				
				debug.exit(strings[16], className, strings[35]);
			}
			catch (KLMException e) {
				throw wrapException(e);
			}
		}
		finally {
			
		}
	}
	
	public Config getConfig() {
		return config;
	}
	

	/**
	 * Builds a fresh char array from the stored String on each call, or returns null when no
	 * password has been set.
	 */
	public char[] getPassword() {
		char[] pw = null;
		if (password != null)
			pw = password.toCharArray();
		return pw;
		}
	
	public Audit getAudit() {
		Audit _audit = null;
		if (audit != null)
			_audit = audit;
		return _audit;
	}
	
	public KMSDebug getDebug() {
		KMSDebug _debug = null;
		if (debug != null)
			_debug = debug;
		return _debug;
	}
	
	public KeyStore getKeyStore() {
		return keyStore;
	}
	
	public KeyGroupManager getKeyGroupManager() {
		return keyGroupManager;
	}
	
	/**
	 * The setters ignore null, so none of these fields can be cleared through them.
	 */
	public void setConfig(Config cfg) {
		if (cfg != null)
			config = cfg;
	}
	
	public void setAudit(Audit aud) {
		if (aud != null)
			audit = aud;
	}
	
	public void setKeyStore(KeyStore ks) {
		if (ks != null)
			keyStore = ks;
	}

	/**
	 * Config is reloaded first so that audit, debug and the key group manager all refresh against
	 * the new settings. Debug is initialised again after its refresh, and any failure is traced
	 * before being wrapped.
	 */
	public void refresh() throws KLMException {
		try {
			config.reload();
			config = Config.getInstance(strings[11]);
			audit.refresh(config);
			audit = Audit.getInstance();
			debug.refresh(config);
			debug = KMSDebug.getInstance();
			debug.init(config);
			keyGroupManager.refresh(config, audit);
		}
		catch (Exception e) {
			debug.trace(strings[19], strings[33], strings[34], e);
			throw new KLMException(e.toString());
		}
	}
	
	public static void setPassword(String pw) {
		password = pw;
	}
	
	/**
	 * Audit is shut down before the listener. The instance is cleared only when both steps
	 * succeed; on failure the exception is traced and wrapped, and the instance stays set.
	 */
	public void shutdown() throws KLMException {
		try {
			try {
				audit.shutdown();
				System.out.println(strings[21]);
				debug.trace(strings[19], strings[1], strings[32], strings[4]);

				if (listener != null)
					listener.shutdown();
			}
			catch (Exception e) {
				throw wrapException(e);
			}
			
			System.out.println(strings[7]);
			instance = null;
		}
		catch (Exception e) {
			debug.trace(strings[19], strings[1], strings[2], e);
			throw new KLMException(e.toString());
		}
	}
	
	/**
	 * Relies on keyStoreLoader having been created by loadKeyStore. Every failure is traced and
	 * wrapped in a KLMException.
	 */
	public synchronized KLMKeyStore getKLMKeyStore(String name) throws KLMException {
		try {			
			return keyStoreLoader.getKLMKeyStore(name);
		}
		catch (Exception e) {
			debug.trace(strings[3], strings[0], strings[31], e);
			throw new KLMException(e);
		}
	}
	
	public KeyStore getKeyStoreObj(String name) throws KLMException {
		try {			
			return keyStoreLoader.getKeyStoreObj(name);
		}
		catch (Exception e) {
			debug.trace(strings[19], strings[1], strings[13], e);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Rejects names unknown to KeyManager before touching the loader. After the reload, the named
	 * store becomes the active keyStore and the SKI view is rebuilt so lookups see its entries. A
	 * KLMException is traced and rethrown as it is, while other exceptions are wrapped.
	 */
	public synchronized void reloadKeyStore(String name, char [] password) throws KLMException {
		try {			
			KeyManager keyManager = KeyManager.getInstance();
			KLMKeyStore vKS = keyManager.getKeyStore(name);
			
			try {
				if (vKS == null) {
					throw new KLMException(strings[17]);
				}	
			}
			catch (KLMException e) {
				throw wrapException(e);
			}
			
			keyStoreLoader.reloadKeyStore(name, password);
			keyStore = keyStoreLoader.getKeyStoreObj(name);
			keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
		}
		catch (KLMException e) {
			debug.trace(strings[6], className, strings[22], e);
			throw e;
		}
		catch (Exception e) {
			debug.trace(strings[19], strings[1], strings[13], e);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Failures propagate untraced. The SKI view is rebuilt from the current keyStore field, not
	 * from the store named here.
	 */
	public synchronized void storeKeyStore(String name, char [] password) throws KLMException {
		keyStoreLoader.storeKeyStore(name, password);
		keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
	}
	
	/**
	 * Builds one line per stack frame and puts msg plus the throwable's message in front,
	 * separated by LINE_SEP. For example, msg "Load failed: " with message "bad pw" and two frames
	 * yields "Load failed: bad pw", a line separator, then the two frame lines. A null msg with a
	 * non-null message becomes "null" followed by the message.
	 */
	void recordThrowable(Throwable t, String msg) {
		try {
			String logMsg = null;
			StackTraceElement[] elements = t.getStackTrace();
			
			if (elements != null) {
				for (int i=0; i < elements.length; i++) {
					if (logMsg != null)
						logMsg = logMsg + elements[i].toString() + "\n";
					else
						logMsg = elements[i].toString() + "\n";
				}
			}
			
			if (logMsg == null)
				logMsg = "";
			
			if (t.getMessage() != null)
				msg = msg + "" + t.getMessage();
			
			if (msg != null) 
				logMsg = msg + TKLMUtil.LINE_SEP + logMsg;
			
			// An audit failure is swallowed, so recording never throws to the caller. The event is
			// built with flag false, whereas recordError passes true.
			if (audit.isOn(strings[27], strings[5])) {
				Runtime_Event event = new Runtime_Event(this, strings[10], logMsg, false);
				audit.record(event);
			}
		}
		catch (KLMException e) {
			;
		}
	}
	
	/**
	 * Same text layout and audit check as recordThrowable, applied to an Exception.
	 */
	void recordException(Exception e, String msg) {
		try {
			String logMsg = null;
			StackTraceElement[] elements = e.getStackTrace();
			
			if (elements != null) {
				for (int i=0; i < elements.length; i++) {
					if (logMsg != null)
						logMsg = logMsg + elements[i].toString() + "\n";
					else
						logMsg = elements[i].toString() + "\n";
				}
			}
			
			if (logMsg == null)
				logMsg = "";
			
			if (e.getMessage() != null)
				msg = msg + "" + e.getMessage();
			
			if (msg != null) 
				logMsg = msg + TKLMUtil.LINE_SEP + logMsg;
			
			if (audit.isOn(strings[27], strings[5])) {
				Runtime_Event event = new Runtime_Event(this, strings[10], logMsg, false);
				audit.record(event);
			}
		}
		catch (KLMException ex) {
			;
		}
	}

	/**
	 * A null message is recorded as empty. This method checks a different pair of audit keys from
	 * the exception recorders.
	 */
	void recordInfo(String msg) {
		try {
			if (msg == null)
				msg = "";
			
			if (audit.isOn(strings[12], strings[26])) {
				Runtime_Event event = new Runtime_Event(this, strings[20], msg, false);
				audit.record(event);
			}
		}
		catch (KLMException e) {
			;
		}
	}
	
	/**
	 * Unlike the package-level recorders this one is public, and it marks the event with flag
	 * true.
	 */
	public void recordError(String msg) {
		if (msg == null)
			msg = "";
		
		try {
			if (audit.isOn(strings[27], strings[28])) {
				Runtime_Event event = new Runtime_Event(this, strings[8], msg, true);
				audit.record(event);
			}
		}
		catch (KLMException e) {
			;
		}
	}
    /*
     * Decode a block of length-prefixed string elements into target, starting at
     * index count. The first length is given; each later length is the character
     * following the previous element. Returns the next free index.
     */
    private static int makeStrings(String encoded, char firstLength, int key, String[] target, int count) {
        int len, pos, enclen;

        pos = -1;
        enclen = encoded.length();
        len = (int)firstLength;

        while (true)
        {
            int start, end;

            // extract the string
            start = pos+1;
            end = start+len;
            String xstr = encoded.substring(start, end);
            int i;
            char[] chars = xstr.toCharArray();

            // every element is decoded at least once, as a single character too
            i = 0;
            do {
                int k;
                // position-dependent mask
                switch (i % 7) {
                    case 0:
                        k = 110;
                        break;
                    case 1:
                        k = 107;
                        break;
                    case 2:
                        k = 35;
                        break;
                    case 3:
                        k = 92;
                        break;
                    case 4:
                        k = 82;
                        break;
                    case 5:
                        k = 57;
                        break;
                    default:
                        k = 108;
                }
                // Each character is XORed with key combined with a mask chosen by position modulo
                // 7, so the masks repeat every seven characters. With key 22, position 8 takes
                // mask 107 and XORs with 22 ^ 107 = 125. Applying the same step again restores the
                // character.
                chars[i] = (char) (chars[i] ^ (key ^ k));
                i++;
            } while (i < chars.length);

            // intern the string
            String str = (new String(chars)).intern();
            // Interning makes equal decoded strings share one instance.
            target[count++] = str;

            // advance to next string (if any)
            pos = end;
            if (pos < enclen)
            {
                // The length of the next element is the character just after this one. Since start
                // becomes pos+1, that length character is skipped.
                len = (int)encoded.charAt(pos);
            }
            else
                return count;
        }
    }

	// hands the exception back unchanged so that it can be rethrown
	private static <T extends Exception> T wrapException(T cause) {
		// Because the type parameter is carried through, throw wrapException(e) keeps the caught
		// type, so a KLMException still only needs a KLMException throws clause.
		return cause;
	}
}
