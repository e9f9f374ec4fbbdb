/*
 * Applies batches of property additions, changes and deletions to the shared configuration and
 * decides what has to be refreshed afterwards. Each update or delete method first walks the keys
 * to pick a refresh action, then writes every key, saves the configuration and runs that action.
 * Some methods stop early with a distinct code when a protected key is present. Every key name and
 * trace text comes from a table built once in the static initializer, so the named constants are
 * lookups into that table.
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
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface {

	/**
	 * Shared configuration, reassigned by checkIfRefreshNeeded after each update; the update and
	 * delete methods use their own local config, which hides this field.
	 */
	static Config config;
	/**
	 * Reassigned on every construction through init; the instance methods depend on it being set
	 * before they trace.
	 */
	static KMSDebug debug;
	/**
	 * These key-name constants are all assigned from the string table at the end of the static
	 * initializer.
	 */
	final static String CONFIG_KS;
	final static String TCP_PORT;
	final static String SSL_PORT;
	final static String KMIP_SSL_PORT;
	final static String SSL;
	final static String SSL_CERT;
	final static String SYMMETRIC_KEYSET;
	final static String GLOBAL_ALIAS1;
	final static String GLOBAL_ALIAS2;
	final static String GLOBAL_DISK_ALIAS1;
	final static String GLOBAL_DISK_ALIAS2;
	final static String ENC_KS_PASSWORD;
	final static String DEBUG_FILE;
	final static String JAG_GUI_STATUS;
	final static String LTO_GUI_STATUS;
	final static String DS8K_GUI_STATUS;
	final static String HW_PROT_SYMM_KEYS;
	final static String SPIKE_ALIAS;
	final static String BROWSE_ROOT_DIR;
	final static String SYSTEM_READ_ONLY;
	/**
	 * Dependent keys that are also removed whenever a delete batch contains CONFIG_KS.
	 */
	final static String[] propsToDelete;

	/**
	 * Post-update actions: refresh the server, refresh only the config, or
	 * refresh the config and require an application restart.
	 */
	public static final int ACTION_REFRESH_SERVER = 1;
	public static final int ACTION_REFRESH_CONFIG = 2;
	public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;
	/**
	 * The delete methods return this value directly, so callers can get 4 alongside the STATUS_
	 * codes.
	 */
	public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;
	/**
	 * Result codes returned to callers, which are separate from the internal refresh-action codes
	 * above.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RESTART_APP = 2;
	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;

	final static String CLASSNAME;

	/**
	 * Filled by the static initializer with 87 entries, holding key names, trace texts and a class
	 * name.
	 */
	private static final String[] STRINGS;

	/**
	 * The constructor sets the shared debug handle, so a newly built instance can trace straight
	 * away.
	 */
	public KSConfigInterfaceImpl() throws KLMException {
		init();
	}

	private void init() throws KLMException {
		debug = KMSDebug.getInstance();
	}

	/**
	 * Works in three phases: it classifies every key, then adds every key and writes and reloads
	 * the config, then refreshes. Because nothing is written until classification ends, an early
	 * STATUS_FAIL return leaves the stored configuration unchanged.
	 */
	public synchronized int updateConfig(Properties prop) throws KLMException {
		int status = STATUS_SUCCESS;
		debug.entry(STRINGS[82], CLASSNAME, STRINGS[26]);
		try {
			Config config = TKLMUtil.getConfig();
			Enumeration<?> keys = prop.keys();
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[26], STRINGS[9]);
			int refreshAction = 0;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Lowercases the values of three keys in the caller's own Properties object, so
				// the caller sees the change. A key whose value is not a String makes getProperty
				// return null, and the exception that follows is wrapped in KLMException.
				if (key.equals(STRINGS[44]) || key.equals(STRINGS[47])
						|| key.equals(STRINGS[5])) {
					prop.setProperty(key, prop.getProperty(key).toLowerCase());

				}
			}
			keys = prop.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Keys whose lowercased name contains either of the two table substrings have
				// their values left out of the trace.
				if (key.toLowerCase().indexOf(STRINGS[76]) == -1
						&& key.toLowerCase().indexOf(STRINGS[16]) == -1)
					debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
							prop.getProperty(key));
				// The existing value decides the action: if the key is already set, the app must
				// restart; if it is new, the server is refreshed.
				if (key.equals(CONFIG_KS)) {
					if (config.get(key) != null) {
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					} else {
						debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
								STRINGS[11] + key);
						refreshAction = ACTION_REFRESH_SERVER;
					}
				} else if (key.equals(TCP_PORT) || key.equals(SSL_CERT)
						|| key.equals(STRINGS[56]) || key.equals(STRINGS[27])) {
					// For a port or certificate key that is not yet in the config, a server
					// refresh is enough, unless an earlier key already required a restart.
					if (config.get(key) == null) {
						debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
								STRINGS[55] + key);
						if (refreshAction == ACTION_REFRESH_CONFIG_RESTART_APP)
							continue;
						refreshAction = ACTION_REFRESH_SERVER;
					} else {
						debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
								STRINGS[78]);
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else {
					// Ordinary keys keep a restart choice that an earlier key made. For example,
					// with an existing TCP_PORT first and then an ordinary key, the action stays
					// at 3 and the result is STATUS_RESTART_APP.
					if (isDefaultUpdateKey(key)) {
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					} else if (key.equals(STRINGS[40])) {
						debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
								STRINGS[66] + key);
						// This key rejects the whole batch before anything is written.
						return STATUS_FAIL;
					} else if (key.equals(STRINGS[41])
							|| key.equals(STRINGS[32])) {
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					} else {
						if (refreshAction != ACTION_REFRESH_CONFIG_RESTART_APP)
							refreshAction = ACTION_REFRESH_CONFIG;
					}
				}
			}
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[26],
					STRINGS[17] + refreshAction);
			// Update all the config parameters
			Enumeration<?> keys1 = prop.keys();
			while (keys1.hasMoreElements()) {
				String key = (String) keys1.nextElement();
				config.add(key, prop.get(key));
			}
			config.write();
			config.reload();
			// Take post steps required as per the refresh action
			// required
			switch (refreshAction) {
			// An empty batch leaves refreshAction at 0, which matches no case, so the config is
			// still written and reloaded with no refresh.
			case ACTION_REFRESH_SERVER:
				doRefreshServer();
				break;
			// There is no break here on purpose: status becomes STATUS_RESTART_APP and control
			// falls into the next case, so the config refresh still runs.
			case ACTION_REFRESH_CONFIG_RESTART_APP:
				status = STATUS_RESTART_APP;
			case ACTION_REFRESH_CONFIG:
				doRefreshConfig();
				break;
			}
			// This runs after write and reload so that the components it refreshes read the new
			// values.
			checkIfRefreshNeeded(prop);

		} catch (Exception e) {
			// Every failure, including one from a refresh, reaches the caller as a KLMException.
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[26], e);
			status = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[82], CLASSNAME, STRINGS[26]);
		return status;
	}

	/**
	 * Returns true as soon as the batch contains any one of seven table keys, and the loop stops
	 * at the first match.
	 */
	private boolean checkAuditRelatedProperties(Properties prop) {
		boolean refreshNeeded = false;
		List<String> auditProperties = new ArrayList<String>();
		auditProperties.add(STRINGS[85]);
		auditProperties.add(STRINGS[4]);
		auditProperties.add(STRINGS[24]);
		auditProperties.add(STRINGS[29]);
		auditProperties.add(STRINGS[0]);
		auditProperties.add(STRINGS[31]);
		auditProperties.add(STRINGS[79]);

		Iterator<String> iter = auditProperties.iterator();
		while (iter.hasNext()) {
			String item = iter.next();
			if (prop.containsKey(item)) {
				refreshNeeded = true;
				break;
			}
		}
		return refreshNeeded;

	}

	private void checkIfRefreshNeeded(Properties prop) {
		debug.entry(STRINGS[82], CLASSNAME, STRINGS[21]);
		// Fetches the configuration again with getConfig(true) and stores it in the shared field,
		// then passes it to the components that get refreshed.
		config = TKLMUtil.getConfig(true);
		if (checkAuditRelatedProperties(prop)) {
			Audit.getInstance().refresh(config);
		}
		// Any one of these three keys triggers a single PropertyChecker refresh.
		if (prop.containsKey(STRINGS[39])
				|| prop.containsKey(STRINGS[30])
				|| prop.containsKey(STRINGS[65])) {
			PropertyChecker.refresh();
		}
		if (prop.containsKey(STRINGS[50])) {
			KMSDebug.getInstance().refresh(config);
		}
	}

	/**
	 * Follows the same phases as updateConfig but uses the named constants. Its switch has a
	 * separate branch for each action, each with its own trace.
	 */
	public synchronized int updateConfiguration(Properties prop)
			throws KLMException {
		final String FUNCTION_NAME = STRINGS[26];
		int status = STATUS_SUCCESS;
		debug.entry(STRINGS[82], CLASSNAME, FUNCTION_NAME);
		try {
			Config config = TKLMUtil.getConfig();
			Enumeration<?> keys = prop.keys();
			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME, STRINGS[49]);
			int refreshAction = 0;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Only the values of the two alias keys and the certificate key are lowercased.
				if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2)
						|| key.equals(SSL_CERT)) {
					prop.setProperty(key, prop.getProperty(key).toLowerCase());

				}
			}

			keys = prop.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (key.toLowerCase().indexOf(STRINGS[76]) == -1
						&& key.toLowerCase().indexOf(STRINGS[16]) == -1)
					debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
							prop.getProperty(key));
				if (key.equals(CONFIG_KS)) {
					if (config.get(key) != null)
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					else {
						debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
								STRINGS[55] + key);
						refreshAction = ACTION_REFRESH_SERVER;
					}
				} else if (key.equals(TCP_PORT) || key.equals(SSL_CERT)
						|| key.equals(SSL_PORT) || key.equals(KMIP_SSL_PORT)) {
					// A missing key leaves the loop with continue, so the restart assignment below
					// only runs for keys that already exist.
					if (config.get(key) == null) {
						debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
								STRINGS[55] + key);
						if (refreshAction == ACTION_REFRESH_CONFIG_RESTART_APP)
							continue;
						else {
							refreshAction = ACTION_REFRESH_SERVER;
							continue;
						}
					}
					debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
							STRINGS[8]);
					refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else {
					if (isDefaultUpdateKey(key)) {
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					} else if (key.equals(ENC_KS_PASSWORD)) {
						// This key fails the batch before any write, which leaves the caller's
						// changes unapplied.
						debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
								STRINGS[72] + key);
						status = STATUS_FAIL;
						return status;
					} else if (key.equals(BROWSE_ROOT_DIR)
							|| key.equals(SYSTEM_READ_ONLY)) {
						refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
					} else {
						if (refreshAction != ACTION_REFRESH_CONFIG_RESTART_APP)
							refreshAction = ACTION_REFRESH_CONFIG;
					}
				}
			}
			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
					STRINGS[17] + refreshAction);
			// Update all the config parameters
			Enumeration<?> keys1 = prop.keys();
			while (keys1.hasMoreElements()) {
				String key = (String) keys1.nextElement();
				config.add(key, prop.get(key));
			}
			config.write();
			config.reload();
			// Take post steps required as per the refresh action
			// required
			switch (refreshAction) {
			// A server refresh does not change the status, so the caller still gets
			// STATUS_SUCCESS.
			case ACTION_REFRESH_SERVER:
				doRefreshServer();
				debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
						STRINGS[63]);
				break;
			case ACTION_REFRESH_CONFIG_RESTART_APP:
				// The config refresh runs before the restart status is reported.
				doRefreshConfig();
				status = STATUS_RESTART_APP;
				debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
						STRINGS[28]);
				break;
			case ACTION_REFRESH_CONFIG:
				doRefreshConfig();
				debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
						STRINGS[69]);
				break;
			}
			checkIfRefreshNeeded(prop);
		} catch (Exception e) {
			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME, e);
			status = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[82], CLASSNAME, FUNCTION_NAME);
		return status;
	}

	/**
	 * Removes the given keys from the EkmManager configuration and writes it without a reload.
	 * Keys protected by isDefaultKey stop the call with STATUS_NO_DELETE_DEFAULT_PROP before
	 * anything is deleted.
	 */
	public synchronized int deleteConfig(Properties prop) throws KLMException {
		int status = STATUS_SUCCESS;
		debug.entry(STRINGS[60], STRINGS[25], STRINGS[70], new Object[] { prop });

		try {
			Config config = EkmManager.getInstance().getConfig();
			Enumeration<?> keys = prop.keys();
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[70], STRINGS[12]);
			int refreshAction = 0;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Since this check runs during classification, a single protected key leaves every
				// key in the batch in place.
				if (isDefaultKey(key)) {
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(STRINGS[2]))
					return ACTION_NO_DELETE_DEFAULT_PROP;
				// Two exact keys, and any key containing the table substring, require a restart;
				// any other key asks for a config refresh unless a restart is already chosen.
				if ((key.equals(STRINGS[43])) || (key.equals(STRINGS[48]))
						|| (key.contains(STRINGS[15]))) {
					refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (refreshAction != ACTION_REFRESH_CONFIG_RESTART_APP) {
					refreshAction = ACTION_REFRESH_CONFIG;
				}
			}
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[70],
					STRINGS[19] + refreshAction);

			Enumeration<?> keys1 = prop.keys();
			while (keys1.hasMoreElements()) {
				String key = (String) keys1.nextElement();
				config.delete(key);
			}
			// Deleting CONFIG_KS also removes the ten dependent keys, even when the batch does not
			// name them.
			if (prop.containsKey(CONFIG_KS)) {
				for (int i = 0; i < propsToDelete.length; i++) {
					config.delete(propsToDelete[i]);
				}
			}

			config.write();

			// An empty batch leaves the action at 0, so nothing is refreshed and the result is
			// STATUS_SUCCESS.
			switch (refreshAction) {
			case ACTION_REFRESH_CONFIG_RESTART_APP:
				doRefreshConfig();
				status = STATUS_RESTART_APP;
				break;
			case ACTION_REFRESH_CONFIG:
				doRefreshConfig();
				break;
			}
		} catch (Exception e) {
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[70], e);
			status = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[82], CLASSNAME, STRINGS[70], status);
		return status;
	}

	/**
	 * Makes the same checks and deletions against TKLMUtil's configuration, but it only reports
	 * the status and starts no refresh itself.
	 */
	public synchronized int deleteConfiguration(Properties prop)
			throws KLMException {
		final String FUNCTION_NAME = STRINGS[70];
		int status = STATUS_SUCCESS;
		debug.entry(STRINGS[82], CLASSNAME, FUNCTION_NAME, new Object[] { prop });
		try {
			Config config = TKLMUtil.getConfig();
			Enumeration<?> keys = prop.keys();
			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME, STRINGS[80]);
			int refreshAction = 0;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (isDefaultKey(key)) {
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}
				if (key.equals(STRINGS[51]))
					return ACTION_NO_DELETE_DEFAULT_PROP;
				// Any key that contains the SSL substring counts here, so every SSL-related key
				// requires a restart.
				if ((key.equals(CONFIG_KS)) || (key.equals(TCP_PORT))
						|| (key.contains(SSL))) {
					refreshAction = ACTION_REFRESH_CONFIG_RESTART_APP;
				} else if (refreshAction != ACTION_REFRESH_CONFIG_RESTART_APP) {
					refreshAction = ACTION_REFRESH_CONFIG;
				}
			}

			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
					STRINGS[17] + refreshAction);
			Enumeration<?> keys1 = prop.keys();
			while (keys1.hasMoreElements()) {
				String key = (String) keys1.nextElement();
				config.delete(key);
			}
			if (prop.containsKey(CONFIG_KS)) {
				for (int i = 0; i < propsToDelete.length; i++) {
					config.delete(propsToDelete[i]);
				}
			}

			config.write();
			// Only the status and the trace depend on the action, because no refresh method is
			// called here.
			switch (refreshAction) {
			case ACTION_REFRESH_CONFIG_RESTART_APP:
				debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
						STRINGS[69]);
				status = STATUS_RESTART_APP;
				break;
			case ACTION_REFRESH_CONFIG:
				debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME,
						STRINGS[23]);
				break;
			}
		} catch (Exception e) {
			debug.trace(STRINGS[82], CLASSNAME, FUNCTION_NAME, e);
			status = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[82], CLASSNAME, FUNCTION_NAME, status);
		return status;
	}

	static {
		// Decodes the string table: two chunks of length-prefixed strings,
		// each character masked with the chunk key and a 7-step pattern
		String[] table = new String[87];
		// Chunk one yields strings with mask key 60 and chunk two continues with key 62, all going
		// into the same table and counter.
		int count = 0;
		String packed = "";
		int length = packed.length();
		// This is the length of the first string, and each later length is read from the character
		// right after the previous string.
		int size = '\u001f';
		int chunkKey = 60;
		boolean secondChunk = false;
		// pos starts at -1 because each pass first increments it past the length character, and
		// for the first string past nothing.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask repeats every seven characters. In chunk one the first character is
				// XORed with 60^2=62 and the second with 60^64=124; in chunk two the first uses
				// 62^2=60.
				switch (j % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 98;
					break;
				}
				chars[j] = (char) (chars[j] ^ (chunkKey ^ mask));
				j++;
			} while (j < chars.length);
			table[count++] = new String(chars).intern();
			// pos now sits on the next length character; when it goes past the chunk end, this
			// chunk is done.
			if ((pos += size) < length) {
				size = packed.charAt(pos);
				continue;
			}
			// After the second chunk the table is complete, so the loop ends.
			if (secondChunk) {
				break;
			}
			// Switches to the second chunk and resets length, position and key, while count keeps
			// running through the table.
			packed = "";
			length = packed.length();
			size = '\u0013';
			pos = -1;
			chunkKey = 62;
			secondChunk = true;
		}
		// The named constants below can only be assigned after the table is published here.
		STRINGS = table;

		DEBUG_FILE = STRINGS[33];
		BROWSE_ROOT_DIR = STRINGS[3];
		SSL_CERT = STRINGS[42];
		JAG_GUI_STATUS = STRINGS[74];
		HW_PROT_SYMM_KEYS = STRINGS[83];
		SYMMETRIC_KEYSET = STRINGS[52];
		SPIKE_ALIAS = STRINGS[1];
		GLOBAL_ALIAS1 = STRINGS[68];
		DS8K_GUI_STATUS = STRINGS[37];
		TCP_PORT = STRINGS[7];
		ENC_KS_PASSWORD = STRINGS[6];
		CONFIG_KS = STRINGS[20];
		GLOBAL_ALIAS2 = STRINGS[10];
		GLOBAL_DISK_ALIAS2 = STRINGS[77];
		SSL_PORT = STRINGS[45];
		KMIP_SSL_PORT = STRINGS[75];
		SSL = STRINGS[71];
		SYSTEM_READ_ONLY = STRINGS[18];
		LTO_GUI_STATUS = STRINGS[57];
		CLASSNAME = STRINGS[53];
		GLOBAL_DISK_ALIAS1 = STRINGS[46];
		// The first, third and fourth entries reuse the certificate and alias constants; the rest
		// are plain table lookups.
		propsToDelete = new String[] { SSL_CERT, STRINGS[81],
				GLOBAL_ALIAS1, GLOBAL_ALIAS2, STRINGS[35],
				STRINGS[36], STRINGS[67], STRINGS[14], STRINGS[62],
				STRINGS[59] };
	}

	/**
	 * Keys matching one of these three entries force a restart in both update methods; the array
	 * is rebuilt on every call.
	 */
	public boolean isDefaultUpdateKey(String key) {
		String[] defaultUpdateKeys = new String[] { STRINGS[22],
				STRINGS[58], STRINGS[86] };
		for (int i = 0; i < defaultUpdateKeys.length; i++) {
			if (key.equals(defaultUpdateKeys[i]))
				return true;
		}
		return false;
	}

	/**
	 * Keys matching one of these four entries block both delete methods.
	 */
	public boolean isDefaultKey(String key) {
		String[] deleteProps = new String[] { STRINGS[38], STRINGS[73],
				STRINGS[34], STRINGS[61] };
		for (int i = 0; i < deleteProps.length; i++) {
			if (key.equals(deleteProps[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Refreshes the EKM server first, outside the try, so its exceptions reach the caller
	 * unwrapped. It then builds a class named in the table by reflection with its no-argument
	 * constructor and refreshes it as a TKLMSSLInterface.
	 */
	private synchronized void doRefreshServer() throws KLMException {
		EKMServer.getInstance().refreshAll();
		try {
			// A missing class, a failed constructor or a failed cast all end up as a KLMException
			// that carries only the message.
			Class<?> c = Class.forName(STRINGS[54]);
			TKLMSSLInterface sslInterface = (TKLMSSLInterface) c.newInstance();
			sslInterface.refreshAll();
		} catch (Exception e) {
			debug.trace(STRINGS[82], CLASSNAME, STRINGS[13], e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Both update methods and deleteConfig use this for their config-refresh and restart actions.
	 */
	private synchronized void doRefreshConfig() throws KLMException {
		EkmManager.getInstance().refresh();
	}
}
