/*
 * Adds and removes key-server configuration properties. Each public update or delete method first
 * scans the incoming Properties and sorts the keys into one refresh action. It then writes the
 * change to the Config and, depending on the action, refreshes the server, reloads the key-server
 * configuration, or reports that the application must restart. The update methods also lowercase a
 * few values before storing them, and afterwards call checkIfRefreshNeeded, which refreshes the
 * audit, property-checker and debug components only when keys related to them were passed. Callers
 * get an int status; errors thrown inside the try blocks are rethrown wrapped in KLMException.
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
import com.ibm.tklm.keyserver.ekm.KeyServerManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface {

	/**
	 * Shared by every instance. Only checkIfRefreshNeeded assigns it, and the update and delete
	 * methods work on a local Config that hides this field.
	 */
	static Config config;
	/**
	 * Set from the KMSDebug singleton each time an instance is constructed. Every method traces
	 * through it, so it is ready once any instance exists.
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
	 * Ten extra keys that the delete methods remove whenever CONFIG_KS is among the deleted keys.
	 */
	static final String[] propsToDelete;

	/**
	 * Action codes rank from light to heavy. Once a scan has chosen 3 (restart), later ordinary or
	 * new port keys do not lower it, though a later CONFIG_KS key still overwrites it.
	 */
	public static final int ACTION_REFRESH_SERVER = 1;
	public static final int ACTION_REFRESH_CONFIG = 2;
	public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;
	public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;
	/**
	 * Status codes returned to callers; 2 tells the caller the application must be restarted for
	 * the change to apply.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RESTART_APP = 2;
	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;
	static final String CLASSNAME;
	/**
	 * Built once in the static initializer. All key names, trace texts and the reflective class
	 * name are read from fixed slots of this table.
	 */
	private static final String[] stringTable;
	
	public KSConfigInterfaceImpl()
	throws KLMException {
		init();
	}
	
	private void init() throws KLMException {
		debug = KMSDebug.getInstance();
	}

	@SuppressWarnings("deprecation")
	public synchronized int updateConfig(Properties props)
	throws KLMException {
		final String METHODNAME = stringTable[14];
		
		String prop_value;
		String prop_key;
		int status = STATUS_SUCCESS;
		int actionCode = 0;

		debug.entry(stringTable[29], CLASSNAME, METHODNAME);
		
		try {

			// Every change in this call is added to, written from and reloaded into this object.
			Config config = TKLMUtil.getConfig();

			Enumeration<Object> e = props.keys();

			debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[36]);

			// First pass lowercases the values of the two alias keys and SSL_CERT before they are
			// classified and stored. Replacing a value for a key that already exists adds no
			// entry, so the key set being enumerated stays the same.
			while (e.hasMoreElements()) {
				prop_key = (String) e.nextElement();
				if ((prop_key.equals(GLOBAL_ALIAS1)) || (prop_key.equals(GLOBAL_ALIAS2)) || (prop_key.equals(SSL_CERT))) {
					prop_value = props.getProperty(prop_key).toLowerCase();
					props.setProperty(prop_key, prop_value);
				}
			}

			Enumeration<Object> e3 = props.keys();

			while (e3.hasMoreElements()) {
				prop_key = (String) e3.nextElement();

				// Keys whose lowercase form contains either of two table substrings are not
				// traced, so their values never reach the debug output.
				if (prop_key.toLowerCase().indexOf(stringTable[16]) == -1 && prop_key.toLowerCase().indexOf(stringTable[42]) == -1) {
					debug.trace(stringTable[29], CLASSNAME, METHODNAME, props.getProperty(prop_key));
				}

				// Changing a CONFIG_KS key that already exists calls for a restart (3), while a
				// new one needs only a server refresh (1). Either way it replaces any action
				// chosen so far.
				if (prop_key.equals(CONFIG_KS)) {
					if (config.get(prop_key) != null) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else {
						debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[51] + prop_key);
						actionCode = ACTION_REFRESH_SERVER;
						continue;
					}
				}

				// A port or certificate key that is not yet in the config asks for a server
				// refresh, unless a restart was already chosen. Changing one that exists forces a
				// restart.
				if (prop_key.equals(TCP_PORT) || prop_key.equals(SSL_PORT)  || prop_key.equals(KMIP_SSL_PORT) || prop_key.equals(SSL_CERT)) {
					if (config.get(prop_key) == null) {
						debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[51] + prop_key);
						if (actionCode == ACTION_REFRESH_CONFIG_RESTART_APP)
							continue;
						actionCode = ACTION_REFRESH_SERVER;
					} else {
						debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[47]);
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else {
					if (isDefaultUpdateKey(prop_key)) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					}

					// Rejects the whole call before the write pass, so none of the passed keys is
					// stored. Only the lowercasing done in the first pass has happened by then.
					if (prop_key.equals(ENC_KS_PASSWORD)) {
						debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[24] + prop_key);
						return STATUS_FAIL;
					}
					// Every other key asks for a config reload. This can replace a pending server
					// refresh: for example, a new TCP_PORT seen first (1) followed by an ordinary
					// key ends at 2.
					if (prop_key.equals(BROWSE_ROOT_DIR) || prop_key.equals(SYSTEM_READ_ONLY)) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (actionCode != ACTION_REFRESH_CONFIG_RESTART_APP) {
						actionCode = ACTION_REFRESH_CONFIG;
					}
				}

			}

			debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[35] + actionCode);

			// Third pass stores each entry, using props.get so the raw value objects are passed to
			// config.add.
			Enumeration<Object> e1 = props.keys();

			while (e1.hasMoreElements()) {
				prop_key = (String) e1.nextElement();
				config.add(prop_key, props.get(prop_key));
			}

			try {
				// The config is written and reloaded before any refresh, so the refresh runs
				// against the values just saved. With empty props, actionCode stays 0: nothing is
				// refreshed and STATUS_SUCCESS is returned.
				config.write();
				config.reload();
				switch (actionCode) {
				case ACTION_REFRESH_SERVER:
					doRefreshServer();
					break;
				case ACTION_REFRESH_CONFIG:
					doRefreshConfig();
					break;
				case ACTION_REFRESH_CONFIG_RESTART_APP:
					doRefreshConfig();
					status = STATUS_RESTART_APP;
					break;
				}

				// Runs after every action, including 0, to refresh the components tied to specific
				// keys.
				checkIfRefreshNeeded(props);

			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			debug.trace(stringTable[29], CLASSNAME, METHODNAME, ex);
			status = STATUS_FAIL;
			throw new KLMException(ex);
		}
		debug.exit(stringTable[29], CLASSNAME, METHODNAME);
		return status;
	}

	/**
	 * Returns true as soon as any of the seven audit keys is among the passed properties; one
	 * match is enough.
	 */
	private boolean checkAuditRelatedProperties(Properties properties) {
		ArrayList<String> auditProps = new ArrayList<String>();
		auditProps.add(stringTable[17]);
		auditProps.add(stringTable[69]);
		auditProps.add(stringTable[66]);
		auditProps.add(stringTable[85]);
		auditProps.add(stringTable[27]);
		auditProps.add(stringTable[23]);
		auditProps.add(stringTable[78]);

		for (Object key : auditProps) {
			if (properties.containsKey(key)) {
				return true;
			}
		}

		return false;
	}

	private void checkIfRefreshNeeded(Properties props) {
		final String METHODNAME = stringTable[53];

		debug.entry(stringTable[29], CLASSNAME, METHODNAME);

		// Fetches the config with the true flag and keeps it in the shared field. It is then
		// handed to the audit and debug refreshes below.
		config = TKLMUtil.getConfig(true);

		// Audit related parameters
		if (checkAuditRelatedProperties(props)) {
			Audit.getInstance().refresh(config);
		}

		// Any one of these three keys is enough to trigger PropertyChecker.refresh.
		if (props.containsKey(stringTable[46]) || props.containsKey(stringTable[75]) || props.containsKey(stringTable[58])) {
			PropertyChecker.refresh();
		}
		
		if (props.containsKey(stringTable[22])) {
			KMSDebug.getInstance().refresh(config);
		}
	}

	/**
	 * Uses the same three passes and action ranking as updateConfig, but reads some key names
	 * straight from table slots. Its traces are filed under updateConfig's method-name entry and
	 * also log the action taken after each refresh.
	 */
	@SuppressWarnings("deprecation")
	public synchronized int updateConfiguration(Properties props)
	throws KLMException {
		final String METHODNAME = stringTable[67];

		String prop_key;
		String prop_value;
		int status = STATUS_SUCCESS;
		int actionCode = 0;

		debug.entry(stringTable[29], CLASSNAME, stringTable[14]);
		
		try {

			Config config = TKLMUtil.getConfig();

			Enumeration<Object> e = props.keys();

			debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[15]);

			while (e.hasMoreElements()) {
				prop_key = (String) e.nextElement();
				if ( ( prop_key.equals(stringTable[31]) ) || 
				     (prop_key.equals(stringTable[81])) ||
				     (prop_key.equals(stringTable[50]))   		) 
				     {
					prop_value = props.getProperty(prop_key).toLowerCase();
					props.setProperty(prop_key, prop_value);
				}
			}

			Enumeration<Object> e1 = props.keys();

			while (e1.hasMoreElements()) {
				prop_key = (String) e1.nextElement();

				if (prop_key.toLowerCase().indexOf(stringTable[16]) == -1 && prop_key.toLowerCase().indexOf(stringTable[42]) == -1) {
					debug.trace(stringTable[29], CLASSNAME, stringTable[14], props.getProperty(prop_key));
				}

				if (prop_key.equals(CONFIG_KS)) {
					if (config.get(prop_key) != null) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else {
						debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[10] + prop_key);
						actionCode = ACTION_REFRESH_SERVER;
						continue;
					}
				}
        

				if (prop_key.equals(TCP_PORT) || prop_key.equals(stringTable[76]) || prop_key.equals(stringTable[63]) || prop_key.equals(SSL_CERT)) {
					if (config.get(prop_key) == null) {
						debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[51] + prop_key);
						if (actionCode == ACTION_REFRESH_CONFIG_RESTART_APP)
							continue;
						actionCode = ACTION_REFRESH_SERVER;
					} else {
						debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[83]);
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
					}
				} else {
					if (isDefaultUpdateKey(prop_key)) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					}

					// This key makes the call return STATUS_FAIL before anything is written, just
					// as the encrypted-password key does in updateConfig.
					if (prop_key.equals(stringTable[2])) {
						debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[1] + prop_key);
						return STATUS_FAIL;
					}

					if (prop_key.equals(stringTable[55]) || prop_key.equals(stringTable[56])) {
						actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
						continue;
					} else if (actionCode != ACTION_REFRESH_CONFIG_RESTART_APP) {
						actionCode = ACTION_REFRESH_CONFIG;
					}
				}
			}

			debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[35] + actionCode);

			Enumeration<Object> e2 = props.keys();

			while (e2.hasMoreElements()) {
				prop_key = (String) e2.nextElement();
				config.add(prop_key, props.get(prop_key));
			}

			try {
				config.write();
				config.reload();

				// As in updateConfig, actionCode 0 (for example, empty props) skips every refresh
				// and returns STATUS_SUCCESS.
				switch (actionCode) {
				case ACTION_REFRESH_SERVER:
					doRefreshServer();
					debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[80]);
					break;
				case ACTION_REFRESH_CONFIG:
					doRefreshConfig();
					debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[30]);

					break;
				case ACTION_REFRESH_CONFIG_RESTART_APP:
					doRefreshConfig();

					status = STATUS_RESTART_APP;
					debug.trace(stringTable[29], CLASSNAME, stringTable[14], stringTable[21]);
					break;
				}
		
				checkIfRefreshNeeded(props);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			debug.trace(stringTable[29], CLASSNAME, stringTable[14], ex);
			status = STATUS_FAIL;
			throw new KLMException(ex);
		}
		debug.exit(stringTable[29], CLASSNAME, stringTable[14]);
		return status;
	}

	/**
	 * Reads the config from KeyServerManager instead of TKLMUtil. Nothing is deleted until the
	 * whole key set has passed the scan below.
	 */
	@SuppressWarnings("deprecation")
	public synchronized int deleteConfig(Properties props) throws KLMException {
		final String METHODNAME = stringTable[82];

		int status = STATUS_SUCCESS;
		int actionCode = 0;

		debug.entry(stringTable[29], CLASSNAME, METHODNAME, new Object[] { props });
		
		try {
			String prop_key;

			Config config = KeyServerManager.getInstance().getConfig();

			Enumeration<Object> e2 = props.keys();

			debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[54]);

			while (e2.hasMoreElements()) {
				prop_key = (String) e2.nextElement();

				// A protected default key makes the call return STATUS_NO_DELETE_DEFAULT_PROP (3)
				// with nothing deleted, even if other keys were valid.
				if (isDefaultKey(prop_key)) {
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}

				// This key returns the value 4 before any deletion.
				if (prop_key.equals(stringTable[7])) {
					return ACTION_NO_DELETE_DEFAULT_PROP;
				}

				// The SSL test uses contains rather than equals, so any key with that text
				// anywhere in its name forces a restart.
				if (prop_key.equals(CONFIG_KS) || prop_key.equals(TCP_PORT) || prop_key.contains(SSL)) {
					actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
					continue;
				}

				if (actionCode != ACTION_REFRESH_CONFIG_RESTART_APP) {
					actionCode = ACTION_REFRESH_CONFIG;
				}
			}

			debug.trace(stringTable[29], CLASSNAME, METHODNAME, stringTable[35] + actionCode);

			Enumeration<Object> e3 = props.keys();

			Object prop_value;
			while (e3.hasMoreElements()) {
				prop_value = e3.nextElement();

				// The scan has already returned on default keys, so only deletable keys reach this
				// loop.
				config.delete((String) prop_value);
			}

			// Deleting CONFIG_KS also removes the ten keys in propsToDelete, including SSL_CERT
			// and both alias keys.
			if (props.containsKey(CONFIG_KS)) {
				try {
					for (int i = 0; i < propsToDelete.length; i++) {
						config.delete(propsToDelete[i]);
					}
				} catch (Exception exc) {
					throw exc;
				}
			}

			try {
				// Unlike the update methods, the delete path writes without calling reload, and it
				// has no server-refresh case because the scan never sets action 1. For example,
				// deleting TCP_PORT selects action 3, reloads KeyServerManager and returns
				// STATUS_RESTART_APP.
				config.write();

				switch (actionCode) {
				case ACTION_REFRESH_CONFIG:
					doRefreshConfig();
					break;
				case ACTION_REFRESH_CONFIG_RESTART_APP:
					doRefreshConfig();

					status = STATUS_RESTART_APP;

					break;
				}
			} catch (Exception exp) {
				throw exp;
			}
		} catch (Exception ex) {
			debug.trace(stringTable[29], CLASSNAME, METHODNAME, ex);
			status = STATUS_FAIL;
			throw new KLMException(ex);
		}

		debug.exit(stringTable[29], CLASSNAME, METHODNAME, status);
		return status;
	}

	/**
	 * Applies the same scan and deletion as deleteConfig, but after writing it refreshes nothing.
	 * The switch only traces and sets the restart status, so reloading is left to the caller.
	 */
	@SuppressWarnings("deprecation")
	public synchronized int deleteConfiguration(Properties props) throws KLMException {
		final String METHODNAME = stringTable[41];

		int status = STATUS_SUCCESS;
		int actionCode = 0;

		debug.entry(stringTable[71], stringTable[65], stringTable[82], new Object[] { props });
		
		try {
			String prop_key;

			Config config = TKLMUtil.getConfig();

			Enumeration<Object> e2 = props.keys();

			debug.trace(stringTable[29], CLASSNAME, stringTable[82], stringTable[62]);

			while (e2.hasMoreElements()) {
				prop_key = (String) e2.nextElement();

				if (isDefaultKey(prop_key)) {
					return STATUS_NO_DELETE_DEFAULT_PROP;
				}

				if (prop_key.equals(stringTable[32])) {
					return ACTION_NO_DELETE_DEFAULT_PROP;
				}

				// The third condition is a substring match, like the SSL test in deleteConfig.
				if (prop_key.equals(stringTable[25]) || prop_key.equals(stringTable[57]) || prop_key.contains(stringTable[33])) {
					actionCode = ACTION_REFRESH_CONFIG_RESTART_APP;
					continue;
				}
				if (actionCode != ACTION_REFRESH_CONFIG_RESTART_APP) {
					actionCode = ACTION_REFRESH_CONFIG;
				}
			}

			debug.trace(stringTable[29], CLASSNAME, stringTable[82], stringTable[49] + actionCode);

			Enumeration<Object> e3 = props.keys();

			Object prop_value;
			while (e3.hasMoreElements()) {
				prop_value = e3.nextElement();
				config.delete((String) prop_value);
			}

			if (props.containsKey(CONFIG_KS)) {
				try {
					for (int i = 0; i < propsToDelete.length; i++) {
						config.delete(propsToDelete[i]);
					}
				} catch (Exception exc) {
					throw exc;
				}
			}

			try {
				config.write();

				switch (actionCode) {
				case ACTION_REFRESH_CONFIG_RESTART_APP:
					debug.trace(stringTable[29], CLASSNAME, stringTable[82], stringTable[30]);
					status = STATUS_RESTART_APP;
					break;
				case ACTION_REFRESH_CONFIG:
					debug.trace(stringTable[29], CLASSNAME, stringTable[82], stringTable[0]);
					break;
				}
			} catch (Exception exp) {
				throw exp;
			}
		} catch (Exception ex) {
			debug.trace(stringTable[29], CLASSNAME, stringTable[82], ex);
			status = STATUS_FAIL;
			throw new KLMException(ex);
		}

		debug.exit(stringTable[29], CLASSNAME, stringTable[82], status);
		return status;
	}

	/**
	 * Exact, case-sensitive match against four table keys that the delete methods refuse to
	 * remove.
	 */
	public boolean isDefaultKey(String key) {
		if (key.equals(stringTable[59]) || key.equals(stringTable[28]) || key.equals(stringTable[79]) || key.equals(stringTable[3])) {
			return true;
		}
		return false;
	}

	/**
	 * Exact match against three keys whose update always forces a restart, whether or not they
	 * already exist.
	 */
	public boolean isDefaultUpdateKey(String key) {
		if (key.equals(stringTable[40]) || key.equals(stringTable[12]) || key.equals(stringTable[43])) {
			return true;
		}
		return false;
	}

	/**
	 * Refreshes the EKM server first and then an SSL component. That component is created by
	 * reflection from a class name in the table and used through the TKLMSSLInterface cast.
	 */
	private synchronized void doRefreshServer() throws KLMException {
		EKMServer.getInstance().refreshAll();

		try {
			TKLMSSLInterface sslObj = null;
			sslObj = (TKLMSSLInterface) Class.forName(stringTable[84]).newInstance();
			sslObj.refreshAll();

		} catch (Exception e) {
			// Only the message is kept in the new KLMException; the original exception object is
			// traced but not attached.
			debug.trace(stringTable[29], CLASSNAME, stringTable[19], e);
			throw new KLMException(e.getMessage());
		}
	}

	private synchronized void doRefreshConfig() throws KLMException {
		// Reloads KeyServerManager's settings; used by the update paths and by deleteConfig, never
		// by deleteConfiguration.
		KeyServerManager.getInstance().reload();
	}

	static {
		// Fills the 87-slot table from two character sources. Each segment is decoded with a key
		// (99 for the first source, 88 for the second) combined with a mask that repeats every
		// seven characters. Segments are stored in order, and the character after each segment
		// gives the length of the next one.
		String[] T = new String[87];
		int n = 0;
		String S = "";
		int L = ""
		        .length();
		char step = (char) 30;
		int i = -1;
		data: for (;;) {
			int key = 99;
			i++;
			String str = S.substring(i, i + step);
			int mode = -1;
			for (;;) {
				char[] strA = str.toCharArray();
				int j = 0;
				// each character is XORed with the segment key and a seven-entry mask
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 43;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 91;
						break;
					}
					strA[j] = (char) (strA[j] ^ (key ^ mask));
					j++;
				} while (j < strA.length);
				// Interned, so each table entry is the canonical instance of its text.
				final String s2 = new String(strA).intern();

				switch (mode) {
				case 0:
					T[n++] = s2;
					// Second-source path: reads the next segment's length, or ends the whole
					// initializer when the source is used up.
					if ((i += step) < L) {
						step = S.charAt(i);
						break;
					}
					break data;
				default:
					T[n++] = s2;
					if ((i += step) < L) {
						step = S.charAt(i);
						continue data;
					}
					// First source used up: switch to the second source with a first segment
					// length of 23. The lines after the switch select key 88 and mode 0 for every
					// segment that follows.
					S = "";
					L = ""
					        .length();
					step = (char) 23;
					i = -1;
					break;
				}
				key = 88;
				i++;
				str = S.substring(i, i + step);
				mode = 0;
			}
		}
		// Named constants are bound to fixed table slots, so these indexes must match the order in
		// which the segments were stored.
		stringTable = T;
		CLASSNAME = stringTable[74];
		CONFIG_KS = stringTable[34];
		TCP_PORT = stringTable[26];
		SSL_PORT = stringTable[72];
		KMIP_SSL_PORT = stringTable[77];
		SSL = stringTable[37];
		SSL_CERT = stringTable[70];
		SYMMETRIC_KEYSET = stringTable[60];
		GLOBAL_ALIAS1 = stringTable[8];
		GLOBAL_ALIAS2 = stringTable[4];
		GLOBAL_DISK_ALIAS1 = stringTable[48];
		GLOBAL_DISK_ALIAS2 = stringTable[6];
		ENC_KS_PASSWORD = stringTable[68];
		DEBUG_FILE = stringTable[44];
		JAG_GUI_STATUS = stringTable[9];
		LTO_GUI_STATUS = stringTable[13];
		DS8K_GUI_STATUS = stringTable[5];
		HW_PROT_SYMM_KEYS = stringTable[39];
		SPIKE_ALIAS = stringTable[18];
		BROWSE_ROOT_DIR = stringTable[61];
		SYSTEM_READ_ONLY = stringTable[64];

		// Several entries reuse the same slots as SSL_CERT (70) and the alias keys (8, 4), so
		// those keys are deleted together with CONFIG_KS.
		propsToDelete = new String[10];
		propsToDelete[0] = stringTable[70];
		propsToDelete[1] = stringTable[38];
		propsToDelete[2] = stringTable[8];
		propsToDelete[3] = stringTable[4];
		propsToDelete[4] = stringTable[52];
		propsToDelete[5] = stringTable[73];
		propsToDelete[6] = stringTable[45];
		propsToDelete[7] = stringTable[11];
		propsToDelete[8] = stringTable[20];
		propsToDelete[9] = stringTable[86];
	}
}
