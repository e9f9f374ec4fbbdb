/*
 * Manages key server configuration properties at runtime. The update methods lowercase certain
 * alias values, classify each incoming key to pick a refresh level, merge every value into the
 * configuration, then write and reload it. The delete methods reject protected keys before
 * removing anything, then remove the rest, plus a fixed group of dependent settings when the
 * keystore setting is deleted. updateConfig and deleteConfig act on the chosen level by reloading
 * the EKM manager or refreshing the server and SSL layer, while updateConfiguration and
 * deleteConfiguration only trace it and report it through the return code.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.util.Enumeration;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface {
    
    static Config config;
    /**
     * Shared by all instances and assigned in each constructor, so the methods rely on at least
     * one instance having been built before they trace.
     */
    static KMSDebug debug;

	/* update configuration properties */
	static final String CONFIG_KS;
	static final String TCP_PORT;
	static final String SSL_PORT;
    static final String KMIP_SSL_PORT;
	static final String SSL;
	static final String SSL_CERT;
	static final String SYMMETRIC_KEYSET;
	static final String GLOBAL_ALIAS1;
	static final String GLOBAL_ALIAS2;
	static final String GLOBAL_DISK_ALIAS1;
	static final String GLOBAL_DISK_ALIAS2;
	static final String ENC_KS_PASSWORD;
	static final String DEBUG_FILE;

	static final String JAG_GUI_STATUS;
	static final String LTO_GUI_STATUS;
	static final String DS8K_GUI_STATUS;
	
    static final String HW_PROT_SYMM_KEYS;
    static final String SPIKE_ALIAS;
	
	static final String BROWSE_ROOT_DIR;
	static final String SYSTEM_READ_ONLY;

	/**
	 * Settings removed together with the keystore setting when a delete request contains
	 * CONFIG_KS, filled in the static initializer from the constants above.
	 */
	static final String[] propsToDelete;

	/* Update actions */
	public static final int ACTION_REFRESH_SERVER = 1;
	/**
	 * Refresh levels rank from lowest to highest as 2 (config reload), 1 (server refresh) and 3
	 * (reload plus restart). The methods keep the highest level seen across all keys.
	 */
	public static final int ACTION_REFRESH_CONFIG = 2;
	public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;
	public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;

	/* Properties action return status */
	public static final int STATUS_SUCCESS = 0;
	/**
	 * These return codes form their own scale. The value 1 means failure here but server refresh
	 * among the ACTION_ values, so a result must be compared only against STATUS_ constants.
	 */
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RESTART_APP = 2;
	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;

	/* Constants */
	static final String CLASSNAME;
	
	
	/**
	 * Construction only binds the shared debug instance. Configuration is fetched anew on every
	 * call.
	 */
	public KSConfigInterfaceImpl() throws KLMException {
        init();
	}

    private void init()  throws KLMException {
        debug = KMSDebug.getInstance();
    }
   
	/*
	 * Adds the given keys and values to the configuration, then refreshes the
	 * server or the configuration depending on which keys were changed.
	 */
	public synchronized int updateConfig(Properties props) throws KLMException {
		String methodName = stringTable[17];
		debug.entry(stringTable[6], CLASSNAME, methodName);

		Config config;
		int action = 0;
		int result = STATUS_SUCCESS;

		try {
			System.out.println(stringTable[16]);
			config = TKLMUtil.getConfig();

			// This pass replaces values only for keys already present, so the key set being
			// enumerated does not change. It changes the caller's Properties object in place.
			Enumeration<?> e = props.keys();
			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[15]);
			while (e.hasMoreElements()) {
				String key;
				key = (String) e.nextElement();
				if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2)
						|| key.equals(SSL_CERT)) {
					props.setProperty(key, props.getProperty(key)
							.toLowerCase());
				}
			}

			// Classifies every key. For example, an existing TCP_PORT gives 3, and an unknown key
			// seen afterwards leaves it at 3, because the final branch never lowers a
			// restart-level action.
			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// the keystore password value is kept out of the trace
				if (!key.equals(ENC_KS_PASSWORD))
					debug.trace(stringTable[6], CLASSNAME, methodName,
							props.getProperty(key));

				// A keystore setting absent from the current configuration needs only a server
				// refresh. Replacing an existing one needs a restart.
				if (key.equals(CONFIG_KS)) {
					if (config.get(key) == null) {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[14] + key);
						action = ACTION_REFRESH_SERVER;
					} else {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else if (key.equals(TCP_PORT) || key.equals(SSL_CERT)
						|| key.equals(SSL_PORT) || key.equals(KMIP_SSL_PORT)) {
					// A new port or certificate key raises the level to server refresh unless a
					// restart is already chosen. Changing an existing one forces a restart.
					if (config.get(key) == null) {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[14] + key);
						if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
							action = ACTION_REFRESH_SERVER;
					} else {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[13]);
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else if (isDefaultUpdateKey(key)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (key.equals(ENC_KS_PASSWORD)) {
					// Returning here happens before the merge loop, so none of the keys is saved,
					// even those already classified. The lowercasing from the first pass stays in
					// the caller's object.
					debug.trace(stringTable[6], CLASSNAME, methodName,
							stringTable[18] + key);
					// Failed to update the key
					return STATUS_FAIL;
				} else if (key.equals(BROWSE_ROOT_DIR)
						|| key.equals(SYSTEM_READ_ONLY)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else {
					if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
						action = ACTION_REFRESH_CONFIG;
				}
			}

			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[11]
					+ action);

			// The merge runs only after every key has been classified, so a rejected key leaves
			// the stored configuration untouched.
			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				config.add(key, props.get(key));
			}

			// Reloading after the write makes the in-memory configuration match the file before
			// any refresh reads it.
			config.write();
			config.reload();

			// With an empty Properties the action stays 0, nothing is refreshed and STATUS_SUCCESS
			// is returned after an empty write.
			if (action == ACTION_REFRESH_SERVER) {
				doRefreshServer();
			} else if (action == ACTION_REFRESH_CONFIG) {
				doRefreshConfig();
			} else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
				doRefreshConfig();
				result = STATUS_RESTART_APP;
			}
		} catch (Exception ex) {
			// Any failure, including those from write or the refresh calls, is wrapped in a
			// KLMException instead of returning STATUS_FAIL.
			debug.trace(stringTable[6], CLASSNAME, methodName, ex);
			action = STATUS_FAIL;
			throw new KLMException(ex);
		}

		debug.exit(stringTable[6], CLASSNAME, methodName);
		return result;
	}

	/*
	 * Adds the given keys and values to the configuration and traces which
	 * refresh the changed keys would need.
	 */
	public synchronized int updateConfiguration(Properties props) throws KLMException {
		String methodName = stringTable[17];
		debug.entry(stringTable[6], CLASSNAME, methodName);

		Config config;
		int action = 0;
		int result = STATUS_SUCCESS;

		try {
			// Classification and persistence match updateConfig. The difference is that no refresh
			// is performed afterwards.
			config = TKLMUtil.getConfig();

			Enumeration<?> e = props.keys();
			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[15]);
			while (e.hasMoreElements()) {
				String key;
				key = (String) e.nextElement();
				if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2)
						|| key.equals(SSL_CERT)) {
					props.setProperty(key, props.getProperty(key)
							.toLowerCase());
				}
			}

			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// the keystore password value is kept out of the trace
				if (!key.equals(ENC_KS_PASSWORD))
					debug.trace(stringTable[6], CLASSNAME, methodName,
							props.getProperty(key));

				if (key.equals(CONFIG_KS)) {
					if (config.get(key) == null) {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[14] + key);
						action = ACTION_REFRESH_SERVER;
					} else {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else if (key.equals(TCP_PORT) || key.equals(SSL_CERT)
						|| key.equals(SSL_PORT) || key.equals(KMIP_SSL_PORT)) {
					if (config.get(key) == null) {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[14] + key);
						if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
							action = ACTION_REFRESH_SERVER;
					} else {
						debug.trace(stringTable[6], CLASSNAME, methodName,
								stringTable[13]);
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else if (isDefaultUpdateKey(key)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (key.equals(ENC_KS_PASSWORD)) {
					debug.trace(stringTable[6], CLASSNAME, methodName,
							stringTable[18] + key);
					// Failed to update the key
					return STATUS_FAIL;
				} else if (key.equals(BROWSE_ROOT_DIR)
						|| key.equals(SYSTEM_READ_ONLY)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else {
					if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
						action = ACTION_REFRESH_CONFIG;
				}
			}

			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[11]
					+ action);

			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				config.add(key, props.get(key));
			}

			config.write();
			config.reload();

			// The chosen level is only traced, so the caller must perform any refresh itself. A
			// restart-level key still yields STATUS_RESTART_APP.
			if (action == ACTION_REFRESH_SERVER) {
				debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[21]);
			} else if (action == ACTION_REFRESH_CONFIG) {
				debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[10]);
			} else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
				result = STATUS_RESTART_APP;
				debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[22]);
			}
		} catch (Exception ex) {
			debug.trace(stringTable[6], CLASSNAME, methodName, ex);
			action = STATUS_FAIL;
			throw new KLMException(ex);
		}

		debug.exit(stringTable[6], CLASSNAME, methodName);
		return result;
	}
	
	/*
	 * Deletes the given properties from the configuration and refreshes it.
	 */
	public synchronized int deleteConfig(Properties props) throws KLMException {
		String methodName = stringTable[9];
		debug.entry(stringTable[6], CLASSNAME, methodName, new Object[] { props });

		Config config;
		int action = 0;
		int ret = STATUS_SUCCESS;

		try {
			// This variant takes the configuration from the current EKM manager, whereas
			// deleteConfiguration uses TKLMUtil.
			config = EkmManager.current().getConfig();

			Enumeration<?> e = props.keys();
			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[8]);
			// Validation finishes before any delete, so one protected key in the request makes the
			// whole request remove nothing.
			while (e.hasMoreElements()) {
				String key;
				key = (String) e.nextElement();
				if (key.equals(ENC_KS_PASSWORD)) {
					action = ret = STATUS_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (isDefaultKey(key)) {
					action = ret = STATUS_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (key.equals(stringTable[7])) {
					action = ret = ACTION_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (!key.equals(CONFIG_KS) && !key.equals(TCP_PORT)
						&& !key.contains(SSL)) {
					// Keys other than the keystore, the TCP port or any key containing the SSL
					// string need only a config reload. Those keys force a restart level.
					if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
						action = ACTION_REFRESH_CONFIG;
				} else {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				}
			}

			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[11]
					+ action);

			// Deleting keys missing from the configuration is passed to Config.delete unchecked.
			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				config.delete(key);
			}

			// Removing the keystore setting also drops every setting in propsToDelete, whether or
			// not the request named it.
			if (props.containsKey(CONFIG_KS)) {
				for (int i = 0; i < propsToDelete.length; i++) {
					config.delete(propsToDelete[i]);
				}
			}

			// Unlike the update path, there is no reload here. The refresh below reloads through
			// the EKM manager.
			config.write();

			// A delete never picks server refresh, so only the reload and restart levels are
			// handled.
			if (action == ACTION_REFRESH_CONFIG) {
				doRefreshConfig();
			} else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
				doRefreshConfig();
				ret = STATUS_RESTART_APP;
			}
		} catch (Exception ex) {
			action = STATUS_FAIL;
			debug.trace(stringTable[6], CLASSNAME, methodName, ex);
			throw new KLMException(ex);
		}

		debug.exit(stringTable[6], CLASSNAME, methodName, ret);
		return ret;
	}

	/*
	 * Deletes the given properties from the configuration.
	 */
	public synchronized int deleteConfiguration(Properties props) throws KLMException {
		String methodName = stringTable[9];
		debug.entry(stringTable[6], CLASSNAME, methodName, new Object[] { props });

		Config config;
		int action = 0;
		int ret = STATUS_SUCCESS;

		try {
			// This path uses the same rules as deleteConfig, but reads the configuration through
			// TKLMUtil and performs no refresh.
			config = TKLMUtil.getConfig();

			Enumeration<?> e = props.keys();
			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[8]);
			while (e.hasMoreElements()) {
				String key;
				key = (String) e.nextElement();
				if (key.equals(ENC_KS_PASSWORD)) {
					action = ret = STATUS_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (isDefaultKey(key)) {
					action = ret = STATUS_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (key.equals(stringTable[7])) {
					action = ret = ACTION_NO_DELETE_DEFAULT_PROP;
					return ret;
				} else if (!key.equals(CONFIG_KS) && !key.equals(TCP_PORT)
						&& !key.contains(SSL)) {
					if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
						action = ACTION_REFRESH_CONFIG;
				} else {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				}
			}

			debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[11]
					+ action);

			e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				config.delete(key);
			}

			if (props.containsKey(CONFIG_KS)) {
				for (int i = 0; i < propsToDelete.length; i++) {
					config.delete(propsToDelete[i]);
				}
			}

			config.write();

			// Both levels trace the same message. Only the restart level changes the return code.
			if (action == ACTION_REFRESH_CONFIG) {
				debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[10]);
			} else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
				debug.trace(stringTable[6], CLASSNAME, methodName, stringTable[10]);
				ret = STATUS_RESTART_APP;
			}
		} catch (Exception ex) {
			action = STATUS_FAIL;
			debug.trace(stringTable[6], CLASSNAME, methodName, ex);
			throw new KLMException(ex);
		}

		debug.exit(stringTable[6], CLASSNAME, methodName, ret);
		return ret;
	}

	/**
	 * Keys that may never be deleted: table entries 2, 0, 12 and 4, compared with exact,
	 * case-sensitive equality.
	 */
	public boolean isDefaultKey(String key) {
		if (key.equals(stringTable[2])) {
			return true;
		} else if (key.equals(stringTable[0])) {
			return true;
		} else if (key.equals(stringTable[12])) {
			return true;
		} else if (key.equals(stringTable[4])) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keys whose update always forces a restart. It shares entries 2, 0 and 4 with isDefaultKey,
	 * omits 12 and adds 3, 1 and 5.
	 */
	public boolean isDefaultUpdateKey(String key) {
		if (key.equals(stringTable[2])) {
			return true;
		} else if (key.equals(stringTable[0])) {
			return true;
		} else if (key.equals(stringTable[4])) {
			return true;
		} else if (key.equals(stringTable[3])) {
			return true;
		} else if (key.equals(stringTable[1])) {
			return true;
		} else if (key.equals(stringTable[5])) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The server refresh runs first. If it throws, the SSL refresh below is skipped and that
	 * exception propagates unwrapped.
	 */
	private synchronized void doRefreshServer() throws KLMException {
	    EKMServer.getInstance().refreshAll();
	    try {
	        // The SSL implementation is loaded by class name through reflection on each call. It
	        // must have a public no-argument constructor and implement TKLMSSLInterface.
	        TKLMSSLInterface tklmSSLI = (TKLMSSLInterface)Class.forName(stringTable[20]).newInstance();		
	        tklmSSLI.refreshAll();
		} catch (Exception ex) {
	        debug.trace(stringTable[6], CLASSNAME, stringTable[19], ex);
			// Only the message is kept, so the cause's stack trace is available solely through the
			// trace call above.
			throw new KLMException(ex.getMessage());
		}
	}
	
    /**
     * Synchronized on the same instance as the public methods. Calls from them re-enter the lock
     * they already hold.
     */
    private synchronized void doRefreshConfig() throws KLMException {
        EkmManager.current().reload();
    }

	/**
	 * Filled in the static initializer before any instance exists, so instance methods can index
	 * it freely. It holds 23 entries.
	 */
	private static final String[] stringTable;

	static {
		// The static block assigns every blank final here. A missing assignment would not compile.
		KMIP_SSL_PORT = decode("");
		SPIKE_ALIAS = decode("");
		GLOBAL_DISK_ALIAS2 = decode("");
		BROWSE_ROOT_DIR = decode("");
		ENC_KS_PASSWORD = decode("");
		GLOBAL_ALIAS2 = decode("");
		SYMMETRIC_KEYSET = decode("");
		SSL = decode("");
		SYSTEM_READ_ONLY = decode("");
		LTO_GUI_STATUS = decode("");
		JAG_GUI_STATUS = decode("");
		HW_PROT_SYMM_KEYS = decode("");
		GLOBAL_DISK_ALIAS1 = decode("");
		DS8K_GUI_STATUS = decode("");
		DEBUG_FILE = decode("");
		CLASSNAME = decode("");
		GLOBAL_ALIAS1 = decode("");
		SSL_CERT = decode("");
		CONFIG_KS = decode("");
		TCP_PORT = decode("");
		SSL_PORT = decode("");

		// Methods reach these entries only by position, so reordering them changes which trace
		// text and which keys each index refers to.
		stringTable = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode("")
		};

		// This array must be built after the constants it lists. Placed earlier, it would capture
		// null entries.
		propsToDelete = new String[] { SSL_CERT, SYMMETRIC_KEYSET, GLOBAL_ALIAS1, GLOBAL_ALIAS2,
		                               GLOBAL_DISK_ALIAS1, HW_PROT_SYMM_KEYS, JAG_GUI_STATUS,
		                               LTO_GUI_STATUS, DS8K_GUI_STATUS, SPIKE_ALIAS };
	}

	/*
	 * Strings are stored XOR-encoded with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		// The array is a fresh copy from toCharArray, so the argument string is never altered.
		char[] chars = encoded.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			// The key cycles by position: index 7 uses 7 % 5 = 2 and so takes 117. Because XOR is
			// its own inverse, applying decode twice returns the input.
			switch (idx % 5) {
				case 0: key = 45; break;
				case 1: key = 75; break;
				case 2: key = 117; break;
				case 3: key = 120; break;
				default: key = 104; break;
			}
			chars[idx] = (char) (chars[idx] ^ key);
		}
		// Interning makes equal decoded strings share one instance, although the comparisons in
		// this class use equals anyway.
		return new String(chars).intern();
	}
}
