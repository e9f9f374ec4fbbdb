/*
 * Applies a set of Properties to the key server's read-write configuration and decides how much of
 * the server must be refreshed afterwards. updateConfig and updateConfiguration lowercase alias
 * and certificate values, scan every key to choose an action, merge all entries into the working
 * Config, write and reload it, run the chosen refresh, then call checkIfRefreshNeeded to refresh
 * the audit, property-checking and debug components. deleteConfig and deleteConfiguration reject
 * protected keys before anything is removed, then delete the keys and write. The key names and
 * trace texts all come from the strings table filled by the static initializer, and the config and
 * debug fields are static, so every instance shares them.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface {

	/**
	 * Replaced on each successful update by checkIfRefreshNeeded with a freshly loaded Config,
	 * which is then handed to the Audit and KMSDebug refreshes.
	 */
	static Config config;

	/**
	 * Set by every constructor call through init; all methods trace through it.
	 */
	static KMSDebug debug;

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
	 * Extra keys removed by both delete methods whenever CONFIG_KS is among the keys being
	 * deleted.
	 */
	static final String[] propsToDelete;

	/**
	 * The first three action codes are chosen internally by the key scans; ACTION_REFRESH_SERVER
	 * is also returned directly by the update methods for one key, and
	 * ACTION_NO_DELETE_DEFAULT_PROP is returned directly by the delete methods.
	 */
	public static final int ACTION_REFRESH_SERVER = 1;

	public static final int ACTION_REFRESH_CONFIG = 2;

	public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;

	public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;

	/**
	 * Status codes returned by the public mutators; a failure is reported by throwing
	 * KLMException.
	 */
	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_FAIL = 1;

	public static final int STATUS_RESTART_APP = 2;

	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;

	static final String CLASSNAME;

	/**
	 * Table of key names and trace texts built once at class load; every reference below uses a
	 * fixed index, so the order of entries matters.
	 */
	private static final String[] strings;

	/**
	 * The constructor
	 * 
	 * @throws KLMException
	 */
	public KSConfigInterfaceImpl() throws KLMException {
		init();
	}

	private void init() throws KLMException {
		debug = KMSDebug.getInstance();
	}

	/**
	 * Update config read-write config
	 * 
	 * @param config
	 *          The properties of the information to be configured
	 * @return The status. The return values are STATUS_SUCCESS, STATUS_FAIL
	 *         and STATUS_RESTART_APP.
	 * @throws KLMException
	 *           The exception is thrown if the updateConfig() call is not
	 *           successful
	 */
	public synchronized int updateConfig(Properties config) throws KLMException {

		int retcode = 0;
		final String METHODNAME = strings[40];
		debug.entry(strings[15], CLASSNAME, METHODNAME);

		try {
			int action = 0;
			// The shared working configuration; entries are added to it in place and then
			// persisted with write.
			Config workingConfig = TKLMUtil.getConfig();
			Enumeration keys = config.keys();
			String key = null;

			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[3]);

			// First pass: values of GLOBAL_ALIAS1, GLOBAL_ALIAS2 and SSL_CERT are lowercased in
			// the caller's own Properties, so both the stored values and the later
			// checkIfRefreshNeeded call see the lowercase form. Replacing a value does not change
			// the key set, so the enumeration is unaffected. If one of these keys maps to a
			// non-String value, getProperty returns null and the resulting exception fails the
			// whole update.
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				try {
					if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2)
							|| key.equals(SSL_CERT)) {
						config.setProperty(key, config.getProperty(key).toLowerCase());
					}

				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}

			Enumeration keys2 = config.keys();
			String key2 = null;
			// Second pass chooses the action. The outcome can depend on Hashtable enumeration
			// order: if a new TCP_PORT comes first it sets ACTION_REFRESH_SERVER, and a following
			// ordinary key then lowers it to ACTION_REFRESH_CONFIG, because only
			// ACTION_REFRESH_CONFIG_RESTART_APP is protected from that step.
			while (keys2.hasMoreElements()) {
				key2 = (String) keys2.nextElement();
				try {
					if (key2.toLowerCase().indexOf(strings[58]) != -1) {
						// values of these keys are not logged to
						// avoid sensitive information presented in the trace
						// file
					} else if (key2.toLowerCase().indexOf(strings[13]) != -1) {
						// not logged either
					} else {
						debug.trace(strings[15], CLASSNAME, METHODNAME, config.getProperty(key2));
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}

				try {
					// A CONFIG_KS key that the working config does not hold yet only needs a
					// server refresh; replacing an existing value needs an application restart.
					// This branch overwrites any action chosen earlier, including a restart.
					if (key2.equals(CONFIG_KS)) {
						Object obj = workingConfig.get(key2);
						if (obj == null) {
							action = ACTION_REFRESH_SERVER;
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[52]
									+ key2);
							continue;
						} else {
							action = ACTION_REFRESH_CONFIG_RESTART_APP;
							continue;
						}
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}

				try {
					// Port and certificate keys follow the same rule: a new key asks for a server
					// refresh unless a restart was already chosen, and changing an existing value
					// forces a restart.
					if (key2.equals(TCP_PORT) || key2.equals(SSL_CERT)
							|| key2.equals(strings[26]) || key2.equals(strings[23])) {
						Object obj = workingConfig.get(key2);
						if (obj == null) {
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[18]
									+ key2);
							if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
								action = ACTION_REFRESH_SERVER;
								continue;
							} else {
								continue;
							}
						} else {
							action = ACTION_REFRESH_CONFIG_RESTART_APP;
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[37]);
							continue;
						}
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}

				try {
					// Remaining keys: default update keys and the strings[10] and strings[17] keys
					// force a restart; any other key asks for a config refresh unless a restart
					// was already chosen.
					if (isDefaultUpdateKey(key2)) {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (key2.equals(strings[86])) {
						debug.trace(strings[15], CLASSNAME, METHODNAME, strings[84] + key2);
						// Returns at once: nothing is merged, written or refreshed,
						// checkIfRefreshNeeded is not called and debug.exit is not traced.
						return ACTION_REFRESH_SERVER;
					} else if (key2.equals(strings[10])
							|| key2.equals(strings[17])) {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
						action = ACTION_REFRESH_CONFIG; // Refresh Config
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}
			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[67] + action);

			// Every entry is merged, including keys that only affected the choice of action.
			Enumeration keys4 = config.keys();
			String key4 = null;
			while (keys4.hasMoreElements()) {
				key4 = (String) keys4.nextElement();
				workingConfig.add(key4, config.get(key4));
			}

			try {
				// The refresh runs only after the write and reload succeed. An action of 0, as
				// with an empty Properties, matches no case: the config is still written and the
				// method returns STATUS_SUCCESS.
				workingConfig.write();
				workingConfig.reload();
				switch (action) {
				case ACTION_REFRESH_SERVER:
					doRefreshServer();
					break;
				case ACTION_REFRESH_CONFIG:
					doRefreshConfig();
					break;
				case ACTION_REFRESH_CONFIG_RESTART_APP:
					doRefreshConfig();
					retcode = STATUS_RESTART_APP;
					break;
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}
			// Runs with the caller's Properties after lowercasing and after the main refresh, so
			// it reloads a config that already holds the new values.
			checkIfRefreshNeeded(config);

		} catch (Exception e) {
			// Any exception, including those rethrown through wrapException, is traced and
			// rethrown as KLMException, so callers see a throw rather than a returned STATUS_FAIL.
			debug.trace(strings[15], CLASSNAME, METHODNAME, e);
			retcode = STATUS_FAIL;
			throw new KLMException(e);
		}

		debug.exit(strings[15], CLASSNAME, METHODNAME);
		return retcode;

	}

	/**
	 * Returns true as soon as the caller's Properties contains any one of seven audit-related
	 * keys; the list is rebuilt on every call.
	 */
	private boolean checkAuditRelatedProperties(Properties config) {
		ArrayList<String> auditProperties = new ArrayList<String>();
		boolean isAuduitRelationProperties = false;
		auditProperties.add(strings[64]);
		auditProperties.add(strings[4]);
		auditProperties.add(strings[53]);
		auditProperties.add(strings[79]);
		auditProperties.add(strings[57]);
		auditProperties.add(strings[66]);
		auditProperties.add(strings[77]);
		for (Object obj : auditProperties) {
			if (config.containsKey(obj)) {
				isAuduitRelationProperties = true;
				break;
			}
		}
		return isAuduitRelationProperties;
	}

	/**
	 * Reloads the static config and then runs three independent checks, so any combination of
	 * audit, property-checker and debug refreshes may happen for a single update.
	 */
	private void checkIfRefreshNeeded(Properties properties) {
		final String METHODNAME = strings[74];
		debug.entry(strings[15], CLASSNAME, METHODNAME);
		config = TKLMUtil.getConfig(true);
		if (checkAuditRelatedProperties(properties)) {
			Audit.getInstance().refresh(config);
		}
		if (properties.containsKey(strings[32])
				|| properties.containsKey(strings[63])
				|| properties.containsKey(strings[59])) {
			PropertyChecker.refresh();
		}
		if (properties.containsKey(strings[44])) {
			KMSDebug.getInstance().refresh(config);
		}

	}

	/**
	 * Partial Update config read-write config
	 * 
	 * @param config
	 *          The properties of the information to be configured
	 * @return The status. The return values are STATUS_SUCCESS, STATUS_FAIL
	 *         and STATUS_RESTART_APP.
	 * @throws KLMException
	 *           The exception is thrown if the updateConfiguration() call is not
	 *           successful
	 * 
	 */
	public synchronized int updateConfiguration(Properties config)
			throws KLMException {

		// Same flow as updateConfig; here the port, password, browse-root and read-only checks use
		// the named constants, and a trace follows each refresh.
		int retcode = STATUS_SUCCESS;
		final String METHODNAME = strings[40];
		debug.entry(strings[15], CLASSNAME, METHODNAME);

		try {
			int action = 0;
			Config workingConfig = TKLMUtil.getConfig();
			Enumeration keys = config.keys();
			String key = null;

			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[28]);

			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				try {
					if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2)
							|| key.equals(SSL_CERT)) {
						config.setProperty(key, config.getProperty(key).toLowerCase());
					}

				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}

			Enumeration keys2 = config.keys();
			String key2 = null;
			while (keys2.hasMoreElements()) {
				key2 = (String) keys2.nextElement();
				try {
					// sensitive values are kept out of the trace file
					if (key2.toLowerCase().indexOf(strings[58]) == -1
							&& key2.toLowerCase().indexOf(strings[13]) == -1) {
						debug.trace(strings[15], CLASSNAME, METHODNAME, config.getProperty(key2));
					}
					if (key2.equals(CONFIG_KS)) {
						Object obj = workingConfig.get(key2);
						if (obj == null) {
							action = ACTION_REFRESH_SERVER;
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[18]
									+ key2);
							continue;
						} else {
							action = ACTION_REFRESH_CONFIG_RESTART_APP;
							continue;
						}
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}

				try {
					if (key2.equals(TCP_PORT) || key2.equals(SSL_CERT)
							|| key2.equals(SSL_PORT) || key2.equals(KMIP_SSL_PORT)) {
						Object obj = workingConfig.get(key2);
						if (obj == null) {
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[18]
									+ key2);
							// A restart already chosen is kept; otherwise a new port or
							// certificate key needs only a server refresh.
							if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
								action = ACTION_REFRESH_SERVER;
								continue;
							} else {
								continue;
							}
						} else {
							action = ACTION_REFRESH_CONFIG_RESTART_APP;
							debug.trace(strings[15], CLASSNAME, METHODNAME, strings[27]);
							continue;
						}
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}

				try {
					if (isDefaultUpdateKey(key2)) {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (key2.equals(ENC_KS_PASSWORD)) {
						debug.trace(strings[15], CLASSNAME, METHODNAME, strings[35] + key2);
						// An encrypted keystore password returns at once, before any key is merged
						// or written and without checkIfRefreshNeeded.
						return ACTION_REFRESH_SERVER;
					} else if ((key2.equals(BROWSE_ROOT_DIR))
							|| (key2.equals(SYSTEM_READ_ONLY))) {
						action = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
						action = ACTION_REFRESH_CONFIG; // Refresh Config
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}

			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[67] + action);

			// Entries are merged only after the whole scan, so an early return leaves the working
			// config untouched.
			Enumeration keys4 = config.keys();
			String key4 = null;
			while (keys4.hasMoreElements()) {
				key4 = (String) keys4.nextElement();
				workingConfig.add(key4, config.get(key4));
			}

			try {
				workingConfig.write();
				workingConfig.reload();
				switch (action) {
				case ACTION_REFRESH_SERVER: {
					doRefreshServer();
					debug.trace(strings[15], CLASSNAME, METHODNAME, strings[2]);
					break;
				}
				case ACTION_REFRESH_CONFIG: {
					doRefreshConfig();
					debug.trace(strings[15], CLASSNAME, METHODNAME, strings[50]);
					break;
				}
				case ACTION_REFRESH_CONFIG_RESTART_APP: {
					doRefreshConfig();
					retcode = STATUS_RESTART_APP;
					debug.trace(strings[15], CLASSNAME, METHODNAME, strings[81]);
					break;
				}
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}

			checkIfRefreshNeeded(config);
		} catch (Exception e) {
			debug.trace(strings[15], CLASSNAME, METHODNAME, e);
			retcode = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(strings[15], CLASSNAME, METHODNAME);
		return retcode;
	}

	/**
	 * Delete config read-write config
	 * 
	 * @param config
	 *          The properties of the configuration information to be deleted
	 * @return The status. The return values are STATUS_SUCCESS,
	 *         STATUS_RESTART_APP, STATUS_NO_DELETE_DEFAULT_PROP and
	 *         ACTION_NO_DELETE_DEFAULT_PROP.
	 * @throws KLMException
	 *           The exception is thrown if the deleteConfig() call is not
	 *           successful
	 */
	public synchronized int deleteConfig(Properties config) throws KLMException {

		final String METHODNAME = strings[75];
		debug.entry(strings[15], CLASSNAME, METHODNAME, new Object[] { config });
		int retcode = 0;
		try {
			int action = 0;
			// Takes the working config from EkmKeyServer, while deleteConfiguration uses TKLMUtil.
			Config workingConfig = EkmKeyServer.getInstance().getConfig();
			String key = null;
			Enumeration keys = config.keys();
			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[16]);
			// The keys are validated before anything is deleted, so a protected key in the batch
			// leaves every key in place. Here a restart is never lowered: for keys {X, TCP_PORT}
			// the action becomes config refresh and then restart, and the method returns
			// STATUS_RESTART_APP.
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				if (isDefaultKey(key)) {
					// Returns STATUS_NO_DELETE_DEFAULT_PROP (3) for any of the four default keys.
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(strings[73])) {
					// Returns ACTION_NO_DELETE_DEFAULT_PROP (4), a different value from the
					// default-key case.
					return ACTION_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(CONFIG_KS) || key.equals(TCP_PORT)
						|| key.contains(SSL)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
					action = ACTION_REFRESH_CONFIG; // Refresh Config
				}
			}

			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[67] + action);
			Enumeration keys2 = config.keys();
			while (keys2.hasMoreElements()) {
				key = (String) keys2.nextElement();
				workingConfig.delete(key);
			}
			// Removing CONFIG_KS also removes the ten keys in propsToDelete.
			if (config.containsKey(CONFIG_KS)) {
				try {
					for (int i = 0; i < propsToDelete.length; i++) {
						workingConfig.delete(propsToDelete[i]);
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}
			try {
				// Unlike the update methods, the config is written but not reloaded before the
				// refresh. With an empty Properties the action stays 0, so the config is written,
				// nothing is refreshed and 0 is returned.
				workingConfig.write();
				switch (action) {
				case ACTION_REFRESH_CONFIG: {
					doRefreshConfig();
					break;
				}
				case ACTION_REFRESH_CONFIG_RESTART_APP: {
					doRefreshConfig();
					retcode = STATUS_RESTART_APP;
					break;
				}
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}
		} catch (Exception e) {
			debug.trace(strings[15], CLASSNAME, METHODNAME, e);
			retcode = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(strings[15], CLASSNAME, METHODNAME, retcode);
		return retcode;
	}

	/**
	 * Delete config read-write config
	 * 
	 * @param config
	 *          The properties of the configuration information to be deleted
	 * @return The status. The return values are STATUS_SUCCESS,
	 *         STATUS_RESTART_APP, STATUS_NO_DELETE_DEFAULT_PROP and
	 *         ACTION_NO_DELETE_DEFAULT_PROP.
	 * @throws KLMException
	 *           The exception is thrown if the deleteConfiguration() call is not
	 *           successful
	 */
	public synchronized int deleteConfiguration(Properties config)
			throws KLMException {
		final String METHODNAME = strings[75];
		debug.entry(strings[24], strings[55], METHODNAME,
				new Object[] { config });
		int retcode = 0;
		try {
			int action = 0;
			// Same validation and deletion as deleteConfig, but the key names come straight from
			// the strings table.
			Config workingConfig = TKLMUtil.getConfig();
			String key = null;
			Enumeration keys = config.keys();
			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[54]);
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				if (isDefaultKey(key)) {
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(strings[46])) {
					return ACTION_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(strings[47]) || key.equals(strings[11])
						|| key.contains(strings[21])) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
					action = ACTION_REFRESH_CONFIG; // Refresh Config
				}
			}
			debug.trace(strings[15], CLASSNAME, METHODNAME, strings[83] + action);
			Enumeration keys2 = config.keys();
			while (keys2.hasMoreElements()) {
				key = (String) keys2.nextElement();
				workingConfig.delete(key);
			}
			if (config.containsKey(CONFIG_KS)) {
				try {
					for (int i = 0; i < propsToDelete.length; i++) {
						workingConfig.delete(propsToDelete[i]);
					}
				} catch (Exception exception) {
					throw wrapException(exception);
				}
			}
			try {
				workingConfig.write();
				// No refresh is performed here; the action only selects a trace text and whether
				// STATUS_RESTART_APP is returned.
				switch (action) {
				case ACTION_REFRESH_CONFIG: {
					debug.trace(strings[15], CLASSNAME, METHODNAME, strings[8]);
					break;
				}
				case ACTION_REFRESH_CONFIG_RESTART_APP: {
					debug.trace(strings[15], CLASSNAME, METHODNAME, strings[50]);
					retcode = STATUS_RESTART_APP;
					break;
				}
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}
		} catch (Exception e) {
			debug.trace(strings[15], CLASSNAME, METHODNAME, e);
			retcode = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(strings[15], CLASSNAME, METHODNAME, retcode);
		return retcode;
	}

	/**
	 * Exact, case-sensitive match against four protected keys; the delete methods refuse any batch
	 * that contains one of them.
	 */
	public boolean isDefaultKey(String key) {
		Boolean isDefault = false;

		if (key.equals(strings[61]) || key.equals(strings[65])
				|| key.equals(strings[48]) || key.equals(strings[6])) {
			isDefault = true;
		}
		return isDefault;
	}

	/**
	 * Exact match against three keys whose update always forces an application restart.
	 */
	public boolean isDefaultUpdateKey(String key) {
		Boolean isDefaultUpdate = false;

		if (key.equals(strings[1]) || key.equals(strings[14])
				|| key.equals(strings[80])) {
			isDefaultUpdate = true;
		}
		return isDefaultUpdate;
	}

	/**
	 * Refreshes the EKM server first and then the SSL interface. The SSL class is loaded by name
	 * and a new instance is created on every call; a failure there is traced and rethrown as
	 * KLMException carrying only the message text.
	 */
	private synchronized void doRefreshServer() throws KLMException {

		// Refresh the EKM server
		EKMServer.getInstance().refreshAll();
		// Refresh the SSL interface loaded by class name
		try {
			TKLMSSLInterface face = (TKLMSSLInterface) Class.forName(strings[49])
					.newInstance();
			face.refreshAll();
		} catch (Exception exception) {
			debug.trace(strings[15], CLASSNAME, strings[7], exception);
			throw new KLMException(exception.getMessage());
		}
	}

	/**
	 * Asks the EkmKeyServer singleton to refresh its configuration; used for both the
	 * config-refresh and restart actions.
	 */
	private synchronized void doRefreshConfig() throws KLMException {
		EkmKeyServer.getInstance().refresh();
	}

	/**
	 * Returns the exception unchanged; callers throw it so that it reaches the outer catch, which
	 * turns it into KLMException.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	static {
		// Builds the 87-entry strings table at class load, before any constant below can be
		// assigned. The number of decoded chunks must not exceed 87, or the table store fails
		// during class initialization.
		String[] decrypted = new String[87];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 21;
		int offset = -1;
		int key = 118;
		boolean lastPart = false;
		while (true) {
			// each chunk is preceded by its length
			offset++;
			// The first chunk length is preset, and each later chunk's length is read from the
			// character just before it; the offset++ at the top of the loop steps over that length
			// character.
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				char mask;
				// The mask cycles through seven characters by position in the chunk: position 0
				// uses '!', 6 uses '~', and 7 starts again at '!'.
				switch (pos % 7) {
				case 0:
					mask = '!';
					break;
				case 1:
					mask = '`';
					break;
				case 2:
					mask = '&';
					break;
				case 3:
					mask = 'c';
					break;
				case 4:
					mask = '<';
					break;
				case 5:
					mask = '^';
					break;
				default:
					mask = '~';
					break;
				}
				// Each character is XORed with the current key combined with the mask, so the same
				// mask position gives different results under the first key (118) and the second
				// key (2).
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decrypted[count++] = new String(chars).intern();
			offset += chunkLength;
			// While input remains, the next chunk length is read and decoding continues within the
			// current part.
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			// The loop ends only after the second part is exhausted.
			if (lastPart) {
				break;
			}
			// the second part is decoded with another key
			encoded = "";
			encodedLength = encoded.length();
			// The second part restarts with its own preset chunk length of 12 and key 2, and
			// appends to the same table after the first part's entries.
			chunkLength = 12;
			offset = -1;
			key = 2;
			lastPart = true;
		}
		strings = decrypted;
		// Each named constant is a fixed index into the decoded table.
		GLOBAL_ALIAS1 = strings[71];
		SSL_CERT = strings[34];
		SPIKE_ALIAS = strings[39];
		BROWSE_ROOT_DIR = strings[38];
		SYMMETRIC_KEYSET = strings[76];
		ENC_KS_PASSWORD = strings[33];
		SSL = strings[72];
		CONFIG_KS = strings[25];
		GLOBAL_DISK_ALIAS1 = strings[36];
		DS8K_GUI_STATUS = strings[56];
		SSL_PORT = strings[60];
		KMIP_SSL_PORT = strings[0];
		LTO_GUI_STATUS = strings[70];
		GLOBAL_ALIAS2 = strings[69];
		GLOBAL_DISK_ALIAS2 = strings[42];
		JAG_GUI_STATUS = strings[45];
		DEBUG_FILE = strings[20];
		HW_PROT_SYMM_KEYS = strings[30];
		SYSTEM_READ_ONLY = strings[41];
		TCP_PORT = strings[9];
		CLASSNAME = strings[19];
		// Ten keys removed together with CONFIG_KS by both delete methods.
		propsToDelete = new String[] {
			strings[5],
			strings[29],
			strings[82],
			strings[12],
			strings[51],
			strings[68],
			strings[22],
			strings[31],
			strings[62],
			strings[43] };
	}
}
