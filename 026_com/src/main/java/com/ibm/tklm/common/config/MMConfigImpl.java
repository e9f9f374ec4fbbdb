package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Configuration backed by a properties file.
 */
public class MMConfigImpl extends MMConfig {

 
	/**
	 * Shared by all instances and set only by init; until an init runs, the trace, entry and exit
	 * helpers drop every message.
	 */
	private static KMSDebug debug = null;
	
	// constants for self debugging
	
	/** class name for self debugging */
	private final static String className = MMConfigImpl.class.getName();
	
	/**
	 * All reads and writes lock on this Properties object, not on the instance. Keys and values
	 * are stored as given, so a value need not be a String.
	 */
	private Properties properties = new Properties();
	
	/**
	 * Variable containing config file name
	 * Default value for config file name is set in init()
	 */
	protected String configFile = null;
	
	/**
	 * This method will use the default config file under the TKLM root
	 */
	public void init() throws KLMException {
		debug = KMSDebug.getInstance();
		// Default location under TKLMUtil.TKLM_ROOT. init(String) stores it again and loads it.
		this.configFile = TKLMUtil.TKLM_ROOT + "/config/MMConfig.properties";

        entry("init", new Object[]{"initing with default "+this.configFile});
        
		init(configFile);
		
		exit("init");
	};
	
	
	/**
	 * This method overrides the configuration file with value in parameter confFile
	 * 
	 * @param confFile
	 */
	
	public void init(String confFile) throws KLMException {
		
		debug = KMSDebug.getInstance();
		
		entry("init", new Object[]{"initing config with "+confFile});
		
		// Rejected here so that load() never opens a null path.
		if(confFile == null) {
			throw new KLMException("Config file NULL");
		} else {
			this.configFile = confFile;
		}
		
		load();
		
		exit("init");
				
	};
	
	
	/**
	 * Method for (re)loading config file
	 * 
	 * @throws KLMException
	 */
	
	private void load() throws KLMException {
		entry("load");
		synchronized(this.properties) {
			
			FileInputStream fis = null;
			
			try { 
				trace("load", configFile);
                File f = new File(configFile);
                // A missing file is created empty, so a first start loads an empty config instead
                // of failing. A missing parent directory still ends in a KLMException.
                if(!f.exists()) {
                    f.createNewFile();
                }
				fis = new FileInputStream(configFile);
				// Cleared first so keys removed from the file since the last load do not linger
				// after reload().
				properties.clear();
				properties.load(fis);
				encryptPin();
			} catch (FileNotFoundException e) {
				System.out.println("Config.load, NotFound: " + e.getMessage());
				throw new KLMException(e);
			} catch (IOException ex) {
				System.out.println("Config.load, IO: " + ex.getMessage());
				throw new KLMException(ex);
			} finally {
				try { if(fis != null) fis.close();	} catch (IOException e) {}
			}
			
		}
		
		exit("load");
	};
	
	
	/**
	 * Method for adding new item to config file
	 * 
	 * @param item
	 * @param value
	 * @throws KLMException 
	 */
	public void add(String item, Object value) throws KLMException {
		
		// Names containing "password" or ".pin", in any case, are logged masked. The value is only
		// changed in memory and reaches the file on the next write.
		if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1)
			entry("add", new Object[]{item, value});
		else
			entry("add", new Object[]{item, "******"});
		
		synchronized(this.properties) {
			
			try {
				if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1){
					trace("add", item+" = "+value);
				}
				// Hashtable rejects a null value with NullPointerException, which surfaces as
				// KLMException.
				this.properties.put(item, value);
			} catch (NullPointerException e) {
				e.printStackTrace();
				throw new KLMException(e);
			}
			
			exit("add");
		}
		
	};
	
	/*
	 * Method for obfuscating clear PIN entries and storing them under an ".obfuscated" key
	 */
	
	public void encryptPin() {
		entry("encryptPin");
		
		// propertyNames() enumerates a separate table, so removing and adding keys inside the loop
		// does not disturb the enumeration.
		Enumeration e = properties.propertyNames();
		
		while(e.hasMoreElements()) {
			String item = (String) e.nextElement();
			Object value = properties.get(item);
			
			if(item.toLowerCase().indexOf(".pin") != -1 && item.toLowerCase().indexOf("obfuscated") == -1) {
				// takes clear PIN and obfuscates it
				
				String obfuscated = SmudgedBytes.operation1(((String) value).getBytes());
				
				String obfuscatedItem = item + ".obfuscated";
				
				value = obfuscated;
				
				properties.remove(item);
				properties.put(obfuscatedItem, value);
				
				try {
					this.write();
				} catch (KLMException ex) {
					ex.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Method for deleting config item
	 * 
	 * @param item
	 * @throws KLMException
	 */
	public void delete(String item) throws KLMException {
		
		entry("delete", new Object[]{item});
		
		synchronized(this.properties) {
			try {
				// we remove everything really, no need checking item contents
				if(item.toLowerCase().indexOf("password") == 0) {
					trace("delete", item);
				}
				this.properties.remove(item);
			} catch (NullPointerException e) {
				throw new KLMException(e);
			}
		}
		exit("delete");
	};
	
	
	/**
	 * Method for replacing item in config file
	 * 
	 * @param item
	 * @param value
	 * @throws KLMException
	 */
	public void replace(String item, Object value) throws KLMException {
		
		// The null check lets the entry log run; a null item then fails inside the try and becomes
		// a KLMException.
		boolean secret = item != null && (item.toLowerCase().indexOf("password") != -1 || item.toLowerCase().indexOf(".pin") != -1);
		entry("replace", new Object[]{item, secret ? "******" : value});
		
		synchronized(this.properties) {
			
			try {
				if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1) {
					trace("replace", item+" = "+value);
					trace("replace", item+" WAS "+this.properties.get(item));
				}
				this.properties.put(item, value);
			} catch (NullPointerException e) {
				throw new KLMException(e);
			}
		}
		exit("replace");
		
	};
	
	
	/**
	 * Method for reloading the config file in memory 
	 * 
	 * @throws KLMException
	 */
	public void reload() throws KLMException {
		
		entry("reload");
		
		load();
		
		exit("reload");
	};
	
	
	/**
	 * The method returns Hashtable object containing items and values of the config
	 * 
	 * @return copy of the config items and values
	 */
	public Hashtable get() {
		entry("get");
		Hashtable retTable;
		synchronized(this.properties) {
			// A copy, so callers can iterate or change it without holding the lock.
			retTable = new Hashtable(this.properties);
			exit("get");
			return retTable;
		}	
	};
	
	/**
	 * The method gets the value of the configuration item specified in the argument
	 * 
	 * @param item
	 * @return object containing the value of the configuration item
	 * @throws KLMException
	 */
	public Object get(String item) throws KLMException {
		
		entry("get", new Object[]{item});
		
		synchronized(this.properties) {
		
			if(item == null) return null;
			
			Object value = null;
			
			try {
				
				// These four names are never read under their own key. They return the decoded
				// value of the matching stored key, or null when that key is absent.
				if (item.equals("config.keystore.password"))
				{
					String test_bytes = (String)this.properties.get("config.keystore.password.obfuscated");
					if (test_bytes == null)
					{
						return null;
					}
					else
					{
						return SmudgedBytes.operation2(test_bytes);
					}
				}
				else if (item.equals("Admin.ssl.keystore.password"))
				{
					String test_bytes = (String)this.properties.get("Admin.ssl.keystore.password.obfuscated");
					if (test_bytes == null)
					{
						return null;
					}
					else
					{
						return SmudgedBytes.operation2(test_bytes);
					}
				}
				else if (item.equals("TransportListener.ssl.keystore.password"))
				{
					String test_bytes = (String)this.properties.get("TransportListener.ssl.keystore.password.obfuscated");
					if (test_bytes == null)
					{
						return null;
					}
					else
					{
						return SmudgedBytes.operation2(test_bytes);
					}
				}
				else if (item.equals("pkcs11.pin"))
				{
					String test_bytes = (String)this.properties.get("pkcs.pin.obfuscated");
					if (test_bytes == null)
					{
						return null;
					}
					else
					{
						return SmudgedBytes.operation2(test_bytes);
					}
				}
				value = this.properties.get(item);
				if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1) {
					trace("get", item+" = "+value);
				} 
				
			} catch (NullPointerException e) {
				
				throw new KLMException(e);
			}
			
			exit("get");
			
			// String values come back trimmed, e.g. " 443 " returns "443".
			if(value instanceof String) {
			
				return ((String)value).trim();
				
			} else {
				return value;
			}
		}
	};
	
	/**
	 * The method for shutting down the config properly.
	 * 
	 * @throws KLMException
	 */
	public void shutdown() throws KLMException {
		
		entry("shutdown");
		
		sync();
		
		exit("shutdown");
		
	};
	
	
	/**
	 * Method to write the current config values to the config file. 
	 * 
	 * @throws KLMException
	 */
	public void sync() throws KLMException {
		
		entry("sync");
		
		write();
		
		exit("sync");
	}
		
		
	/**
	 * Method to write Hashtable containing new values to the config file. 
	 * 
	 * @param config 
	 * @throws KLMException
	 */
	public void sync(Hashtable config) throws KLMException {
		
		entry("sync", new Object[]{config});
		
		synchronized(this.properties) {
			
			this.properties.clear();
			
			Enumeration e = config.keys();			
			
			while(e.hasMoreElements()) {
				Object item = e.nextElement();
				this.properties.put(item, config.get(item));
			}
			
			try {
				write();
			} catch (Exception ex) {
				throw new KLMException(ex.getMessage());
			}
			
		}
		
		exit("sync");
		
	}; 
	
	
	// helper method to merge existing config with config object in the argument
	private void mergeConfig(Properties config) {
		
		entry("mergeConfig");
		
		synchronized(this.properties) {

			Enumeration e = config.propertyNames();

			while(e.hasMoreElements()) {

				String item = (String) e.nextElement();
				
				Object obj = null;

				obj = config.getProperty(item);
				
				
				int length = obj.toString().length();

				if(length >= 1) {
					this.properties.put(item, obj);
					if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1) {
						trace("mergeConfig", "updating " +item+ " to " + obj);			
					}
				} else {
					if(this.properties.get(item) != null) continue;
					trace("mergeConfig", "VALUE NULL: " + item);
					this.properties.put(item, obj);
				}

			}
		}

		exit("mergeConfig");
	};
	
	public void write() throws KLMException {
		
		entry("write");
		write(this.configFile);
		exit("write");
	}
	
	/**
	 * Method to write the config values to the given file.
	 * 
	 * @param fileName
	 * @throws KLMException
	 */
	public void write(String fileName) throws KLMException {
		
		entry("write", new Object[]{fileName});
		
		synchronized(this.properties) {

			FileOutputStream fos = null;

			try {

				// Truncates and rewrites the whole file from the current in-memory entries.
				fos = new FileOutputStream(fileName);
				this.properties.store(fos, null);

			} catch (FileNotFoundException e) {
				trace("write", "" + e);
				throw new KLMException("Configuration File " + configFile + " can not be created");
			} catch (IOException e) {
				trace("write", "" + e);
				throw new KLMException("Configuration File " + configFile + " can not be created");
			} finally {

				if(fos != null) try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		
		}
		
		exit("write");

	};
	
	
	/**
	 * A null stream is ignored. The stream is not closed here; the caller owns it.
	 */
	public void merge(InputStream inStream) throws KLMException {
		
		entry("merge");
		
		if(inStream == null) return;
		
		try {
			synchronized(this.properties) {	
			
					Properties newConfig = new Properties();
					newConfig.load(inStream);
					mergeConfig(newConfig);
			}
		} catch (IOException e) {
			throw new KLMException(e);
		}
		
		exit("merge");
	};
	
	
	public void merge(File fileName) throws KLMException{
		
		entry("merge", new Object[]{fileName.getName()});
		
		InputStream is = null;
		
		try {
			is = new FileInputStream(fileName);
			merge(is);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			if(is != null) try { is.close(); } catch (IOException e) {}
		}
		
	};
	
	
	/**
	 * Replaces all entries without running encryptPin(), so ".pin" keys loaded this way keep their
	 * values as read.
	 */
	public void load(InputStream inStream) throws KLMException {
		
		entry("load");
		
		if(inStream == null) return;
		
		try {
			synchronized(this.properties) {
				
					this.properties.clear();
					this.properties.load(inStream);
			}
		} catch (IOException e) {
			throw new KLMException(e);
		}
		
		exit("load");
	};
	
	
	public void load(File fileName) throws KLMException{
	
		entry("load", new Object[]{fileName.getName()});
	
		InputStream is = null;
	
		try {
			is = new FileInputStream(fileName);
			load(is);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			if(is != null) try { is.close(); } catch (IOException e) {}
		}
		
	};
	
	
	/**
	 * Enumerates the live key set, not a copy.
	 */
	public Enumeration list() {
	
		entry("list");
		
		Enumeration eNum = this.properties.keys();
		
		exit("list");
	
		return eNum;
	}
	
	
	/**
	 * Empties the in-memory config and then writes, so the file on disk is emptied too.
	 */
	public void removeAll() throws KLMException {
	
		entry("removeAll");
		
		
		
		Enumeration eNum = this.list();
		
		
		while(eNum.hasMoreElements()) {
			
			
			String keyName = (String) eNum.nextElement();
			
			
			this.properties.remove(keyName);
			
		}
		
		
		this.write();
		
		exit("removeAll");
		
	};	
	
	
	
	
	/**
	 * private method for writing trace messages to debug class
	 * 
	 * @param methodName
	 * @param data
	 */
	private static void trace(String methodName, String data) {
		if(debug != null) debug.trace("config", className, methodName, data); 
	}
	
	/**
	 * private method for writing entry messages to debug class
	 * 
	 * @param methodName
	 */
	private static void entry(String methodName) {
		if(debug != null) debug.entry("config", className, methodName); 
	}
	
	/**
	 * private method for writing entry messages to debug class
	 * 
	 * @param methodName
	 * @param params (Object Array)
	 */
	private static void entry(String methodName, Object[] params) {
		if(debug != null) debug.entry("config", className, methodName, params); 
	}
	
	/**
	 * private method for writing exit messages to debug class
	 * 
	 * @param methodName
	 */
	private static void exit(String methodName) {
		if(debug != null) debug.exit("config", className, methodName);
	}
	
}
