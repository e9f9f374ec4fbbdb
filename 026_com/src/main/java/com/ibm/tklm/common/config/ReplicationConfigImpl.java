/*
 * Holds the replication settings as a Properties table that is read from and written to one config
 * file, and most methods lock on that table before touching it. init picks the file path and loads
 * it. After that, add, replace and delete change only the in-memory table, and nothing reaches
 * disk until write, sync or shutdown is called. replace and delete return a status that tells the
 * caller whether the changed key needs an application restart, and replace also refreshes the
 * replication audit for its log settings. get trims string values and passes the two exactly named
 * password keys through SmudgedBytes.operation2 before returning them.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.audit.ReplicationAudit;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ReplicationConfigImpl extends ReplicationConfig {

	/**
	 * Shared by all instances and set by init; while it is still null, entry and exit log nothing
	 * and trace falls back to standard output.
	 */
	private static KMSDebug debug = null;
	
	private static final String className = ReplicationConfigImpl.class.getName();
	/**
	 * The live settings table; every method except list locks on this object rather than on the
	 * instance.
	 */
	private Properties properties = new Properties();
	/**
	 * Path used by the no-argument load, write and sync; it stays null until init runs.
	 */
	private String configFile = null;

	/**
	 * Status codes returned by delete and replace; STATUS_RESTART_APP means the change takes
	 * effect only after a restart.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RESTART_APP = 2;
	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;
	public static final int STATUS_NO_DELETE_READ_ONLY = 4;

	public ReplicationConfigImpl() {  }

	public void init() throws KLMException {
		// The default path is the product root joined with the replication config file name.
		String configFile = TKLMUtil.TKLM_ROOT + TKLMUtil.REPLICATION_CONFIG_FILE;

		debug = KMSDebug.getDebug();

		entry("init", new Object[] { "initing with default " + configFile });

		init(configFile);
		
		exit("init");
	}

	public void init(String confFile) throws KLMException {
		debug = KMSDebug.getDebug();

		entry("init", new Object[] { "initing config with " + confFile });

		if (confFile == null) {
			throw new KLMException("Config file NULL");
		}
		
		this.configFile = confFile;
		if (configFile != null) {
			load();
		} else {
			throw new KLMException("Config file NULL");
		}
		
		exit("init");
	}
	private void load() throws KLMException {
		entry("load");
		
		synchronized (properties) {

			FileInputStream fis = null;
			
			try {
				// The stream is opened before the table is cleared, so a missing file leaves the
				// current settings in place instead of emptying them.
				fis = new FileInputStream(configFile);
				properties.clear();
				properties.load(fis);
				// PropertyChecker is refreshed only after a successful read.
				PropertyChecker.refresh();
			} catch (java.io.FileNotFoundException e) {
				// A missing file is only traced, so init succeeds with whatever settings are
				// already held, which is an empty table on the first load.
				trace("load()", " No Replication Config file");
			} catch (IOException e) {
				trace("load()", "Config.load, IO: " + e.getMessage());
				throw new KLMException(e);
			} finally { 
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					
				}	
			}
		}
		exit("load");
	}

	public void add(String item, Object value) throws KLMException {
		// The value is masked in the entry trace when the key contains "password" anywhere, in any
		// case, e.g. "x.adminPassword".
		entry("add", new Object[] { item, item != null && item.toLowerCase().indexOf("password") != -1 ? "******" : value });

		synchronized (properties) {
			try {
				// A null item makes toLowerCase throw; the NullPointerException is caught below
				// and rethrown as KLMException. Keys starting with "password" trace only the key
				// name, never the value.
				if (item.toLowerCase().indexOf("password") == 0) {
					trace("add", item);
				}
				// Only the in-memory table changes; write or sync must follow for the value to
				// reach the file.
				properties.put(item, value);
			} catch (NullPointerException e) {
				e.printStackTrace();
				throw new KLMException(e);
			}
			
			exit("add");
		}
	}

	public int delete(String item) throws KLMException {
		int status = STATUS_SUCCESS;
		entry("delete", new Object[] { item });
		
		synchronized (properties) {
			try {
				if (item.toLowerCase().indexOf("password") == 0) {
					trace("delete", item);
				}

				properties.remove(item);
			} catch (NullPointerException e) {
				status = STATUS_FAIL;
				throw new KLMException(e);
			}
		}
		

		// Keys whose removal requires a restart; this list is wider than the one in replace and
		// adds the backup directory, backup count and audit log settings.
		final String[] itemsNeedServerRestarted =  {
				"backup.DailyStartReplicationBackupTime",
				"replication.role",
				"replication.BackupDestDir",
				"replication.MaxLogFileNum",
				"replication.MaxBackupNum",
				"replication.auditLogName",
				"replication.MaxLogFileSize",
				"restore.ListenPort",
				"replication.MasterListenPort"
		};
		
		ArrayList<String> itemList = new ArrayList<String>(
				Arrays.asList(itemsNeedServerRestarted));
		
		// Matching is a substring search over the list's text form
		// "[backup.DailyStartReplicationBackupTime, replication.role, ...]", so any key that
		// appears inside that text yields STATUS_RESTART_APP.
		if (itemList.toString().contains(item) && status == STATUS_SUCCESS) {
			status = STATUS_RESTART_APP;
		}

		exit("delete");
		return status;
	}

	public int replace(String item, Object value) throws KLMException {
		entry("replace", new Object[] { item, item != null && item.toLowerCase().indexOf("password") != -1 ? "******" : value });
		int status = STATUS_SUCCESS;
		
		synchronized (properties) {
			try {
				if (item.toLowerCase().indexOf("password") == 0) {
					trace("replace", item);
				}
								
				// put both adds a new key and overwrites an old one, so replace behaves like add
				// apart from the returned status and the audit refresh.
				properties.put(item, value);
			} catch (NullPointerException e) {
				status = STATUS_FAIL;
				throw new KLMException(e);
			}
		}
		
		//Items that the server needs to be restarted for.
		final String[] itemsNeedServerRestart =  {
				"backup.DailyStartReplicationBackupTime",
				"replication.role",
				"restore.ListenPort",
				"replication.MasterListenPort",
		};
		
		ArrayList<String> itemList = new ArrayList<String>(
				Arrays.asList(itemsNeedServerRestart));
		
		//Items that the audit needs to be refreshed.
		ArrayList<String> replicationAuditProperties = new ArrayList<String>();
		replicationAuditProperties.add("replication.auditLogName");
		replicationAuditProperties.add("replication.MaxLogFileSize");
		replicationAuditProperties.add("replication.MaxLogFileNum");
		// This is the same substring test as the restart check. The audit re-reads its settings
		// through the ReplicationConfig singleton after the put and outside the lock.
		if (replicationAuditProperties.toString().contains(item)) {
			ReplicationAudit audit = ReplicationAudit.getInstance();
			ReplicationConfig replicationConfig = ReplicationConfig.getInstance();
			audit.refresh(replicationConfig);
		}
		
		// Only the four keys above lead to STATUS_RESTART_APP here; the audit log keys are applied
		// by the refresh instead.
		if (itemList.toString().contains(item) && status == STATUS_SUCCESS) {
			status = STATUS_RESTART_APP;
		}
		
		exit("replace");
		
		return status;
	}

	public void reload() throws KLMException {
		entry("reload");
		load();
		exit("reload");
	}

	public Hashtable get() {
		entry("get");
		Hashtable retTable = null;
		
		synchronized (properties) {
			// Returns a copy, so later changes to the settings do not show through the returned
			// table, and changes to the table do not reach the settings.
			retTable = new Hashtable(properties);
			
			exit("get");
		}
		
		return retTable;
	}

	public Object get(String item) throws KLMException {
		return get(item, true);
	}

	/**
	 * Passing false for verbosedebug suppresses the entry, null-input and value traces; the
	 * password-key traces still run.
	 */
	public Object get(String item, boolean verbosedebug) throws KLMException {
		
		if (verbosedebug) {
			entry("get", new Object[] { item });
		}
		
		synchronized (properties) {
			if (item == null) {
				if (verbosedebug) {
					trace("get()", "get() input was null");
				}
				return null;
			}
	
			Object value = null;
			
			try {
				// These two keys are matched exactly and case-sensitively. Their stored text is
				// passed through SmudgedBytes.operation2 and that result is returned untrimmed,
				// with null for a missing or empty entry.
				if (item.equals("backup.ObfuscatedEncryptionPassword")) {

					debug.trace("replication",	className, "get()", "Retrieving obfuscated password.");													

					String test_bytes = (String) properties.get(item);
					if(test_bytes == null) { 
						debug.trace("replication",	className, "get() ", item + " is null.");					
						return null;
					}
					if(test_bytes.equalsIgnoreCase("")) {
						debug.trace("replication",	className, "get() ", item + " is empty.");							
						return null;	
					}
					String clr_paswd = SmudgedBytes.operation2(test_bytes);
					debug.trace("replication",	className, "get() ", item + " Returning password.");							

					if(clr_paswd == null) { 
						debug.trace("replication",	className, "get() ", item + " deciphered password was null");														
					}
					return clr_paswd;
					
				} else if(item.equals("restore.ObfuscatedTipadminPassword")) {

					debug.trace("replication",	className, "get()", "Retrieving obfuscated password.");													

					String test_bytes = (String) properties.get(item);
					if(test_bytes == null) { 
						debug.trace("replication",	className, "get() ", item + " is null.");					
						return null;
					}
					if(test_bytes.equalsIgnoreCase("")) {
						debug.trace("replication",	className, "get() ", item + " is empty.");							
						return null;	
					}
					String clr_paswd = SmudgedBytes.operation2(test_bytes);
					debug.trace("replication",	className, "get() ", item + " Returning password.");							

					if(clr_paswd == null) { 
						debug.trace("replication",	className, "get() ", item + " deciphered password was null");														
					}
					return clr_paswd;					
					
				} else {

					value = properties.get(item);

					// Values of keys with "password" anywhere in the name are never traced.
					if (item.toLowerCase().indexOf("password") == -1) {
						if (verbosedebug) {
							trace("get", item + " = " + value);
						}
					}
				}
				
			} catch (NullPointerException e) {
				throw new KLMException(e);
			}
			
			exit("get");
			// String values are trimmed, so "  7 " is returned as "7"; other objects stored by add
			// come back unchanged.
			if (value instanceof String) {
				return ((String)value).trim();
			}
			return value;
		}		
	}

	public void shutdown() throws KLMException {
		entry("shutdown");
		// Shutdown writes the in-memory settings to configFile through sync.
		sync();
		exit("shutdown");
	}

	public void sync() throws KLMException {
		entry("sync");

		write();
		// PropertyChecker is refreshed after every successful save, just as it is after load.
		PropertyChecker.refresh();

		exit("sync");
	}

	public void sync(Hashtable config) throws KLMException {
		entry("sync", new Object[] { config });
		
		synchronized (properties) {
			// The incoming table replaces the settings entirely; keys absent from config are
			// dropped before the file is rewritten.
			properties.clear();
			Enumeration e = config.keys();
			
			while (e.hasMoreElements()) {
				Object item = e.nextElement();
				properties.put(item, config.get(item));
			}
			
			try {
				write(configFile);
			} catch (Exception ex) {
				// Only the message survives the wrap; the original exception is not chained.
				throw new KLMException(ex.getMessage());
			}
		}
		
		PropertyChecker.refresh();

		exit("sync");
	}

	/**
	 * Unlike load, a merge keeps existing keys: a non-empty incoming value overwrites, and an
	 * empty one is added only when the key is missing. E.g. current a=1 with incoming a= keeps
	 * a=1, while incoming b= with no b present adds b as an empty string.
	 */
	private void mergeConfig(Properties config) {
		entry("mergeConfig");
		
		synchronized (properties) {
			Enumeration e = config.propertyNames();
	
			while (e.hasMoreElements()) {
				int length = 0;
				String item = (String) e.nextElement();
				Object obj = null;
	
				obj = config.getProperty(item);
				length = obj.toString().length();
	
				if (length < 1) {
					if (properties.get(item) == null) {
						trace("mergeConfig", "VALUE NULL: " + item);
						properties.put(item, obj);
					}
				} else {
					properties.put(item, obj);
					if (item.toLowerCase().indexOf("password") == 0) {
						trace("mergeConfig", "updating " + item);
					}
				}
			}
		}
		exit("mergeConfig");
	}

	/**
	 * Holds the instance lock as well as the table lock taken in write(String).
	 */
	synchronized public void write() throws KLMException {
		entry("write");
		write(configFile);
		exit("write");
	}

	/**
	 * Writes the whole table to fileName, creating or truncating it; both failure kinds become the
	 * same KLMException.
	 */
	public void write(String fileName) throws KLMException {
		entry("write", new Object[] { fileName });

		synchronized (properties) {

			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream(fileName);
				// Properties.store with a null comment writes only the date line before the
				// entries.
				properties.store(fos, null);
			} catch (FileNotFoundException e) {
				trace("write", "" + e);
				throw new KLMException("Configuration File " + configFile
						+ " can not be created");
			} catch (IOException e) {
				trace("write", "" + e);
				throw new KLMException("Configuration File " + configFile
						+ " can not be created");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		exit("write");
	}

	/**
	 * A null stream returns silently; the caller keeps ownership of the stream and must close it.
	 */
	public void merge(InputStream inStream) throws KLMException {
		entry("merge");

		if (inStream == null) {
			return;
		}

		try {
			synchronized (properties) {
				// Parsing goes into a scratch table first, so a read error leaves the current
				// settings untouched.
				Properties config = new Properties();
				config.load(inStream);
				mergeConfig(config);
			}
		} catch (java.io.IOException e) {
			throw new KLMException(e);
		}

		exit("merge");
	}

	public void merge(File fileName) throws KLMException {
		entry("merge", new Object[] { fileName.getName() });

		InputStream is = null;
		
		try {
			is = new FileInputStream(fileName);
			// A missing file arrives as FileNotFoundException, which is an IOException, and is
			// rethrown as KLMException; this method closes the stream it opened.
			merge(is);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
				}
			}
		}
	}

	/**
	 * Replaces the settings from the stream without touching configFile or refreshing
	 * PropertyChecker; a null stream returns silently.
	 */
	public void load(InputStream inStream) throws KLMException {
		entry("load");

		if (inStream == null) {
			return;
		}

		try {
			synchronized (properties) {
				properties.clear();
				properties.load(inStream);
			}
		} catch (java.io.IOException e) {
			throw new KLMException(e);
		}

		exit("load");
	}

	public void load(File fileName) throws KLMException {
		entry("load", new Object[] { fileName.getName() });

		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			load(is);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Enumerates the keys of the live table without taking its lock.
	 */
	public Enumeration list() {
		entry("list");

		Enumeration eNum = properties.keys();
		exit("list");

		return eNum;
	}

	/**
	 * Falls back to standard output when init has not set debug yet.
	 */
	private static void trace(String methodName, String data) {
		if (debug != null) {
			debug.trace("replication", className, methodName, data);
		} else {
			System.out.println(className + '.' + methodName + ": " + data);
		}
	}

	private static void entry(String methodName) {
		if (debug != null) {
			debug.entry("replication", className, methodName);
		}
	}

	private static void entry(String methodName, Object[] params) {
		if (debug != null) {
			debug.entry("replication", className, methodName, params);
		}
	}

	private static void exit(String methodName) {
		if (debug != null) {
			debug.exit("replication", className, methodName);
		}
	}
}
