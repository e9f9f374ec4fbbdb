/*
 * Keeps configuration items in one Properties table backed by a properties file and implements
 * Config on top of it. init resolves the file path, load reads the file (retrying until at least
 * five entries are present) and records the file's timestamp. get re-reads when the modification
 * time of the file at TKLMUtil's path changes. On load, keys containing .pin are passed through
 * SmudgedBytes.operation1, stored under a suffixed key and written back to the file. get returns
 * four named keys only after SmudgedBytes.operation2. Mutators lock the table, and write and sync
 * push it to disk with a read-back check. Tracing does nothing until init sets the debug instance.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.OEMVendorProperties;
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

@SuppressWarnings("rawtypes")
class ConfigImpl extends Config {
    /**
     * Static and shared by all instances; set by either init, and until then entry, exit and trace
     * are no-ops.
     */
    private static KMSDebug debug = null;
    private static final String className = ConfigImpl.class.getName();
    /**
     * Used as the lock by add, delete, replace, both load methods, merge, sync, get() and write.
     */
    private Properties properties = new Properties();
    /**
     * Path set by init(String) and read by load, write() and the read-back check in write(String).
     */
    private String configFile = null;
    /**
     * Modification time recorded at init and refreshed by reloadIfModified; it stays 0 before
     * init.
     */
    private long lastModifiedTimeStamp = 0;
    
 	public static final String CONFIG_FILE = "/config/"+OEMVendorProperties.config_file_name;
	
	/**
	 * Computed once when the class loads. If the root cannot be resolved it is null, and init()
	 * then builds a path that starts with the text null.
	 */
	public static final String TKLM_ROOT = getTKLMRoot();
	
	public static final String WAS_HOME= "WAS_HOME";
	
	public static final String IS_RUNNING_IN_CONTAINER= "IS_RUNNING_IN_CONTAINER";
	
    private static final String TKLM_INSTALL_ROOT = "TKLM_INSTALL_ROOT";
    
    /**
     * Swallows every exception from getConfigLocation so that a missing file or property cannot
     * abort class initialization.
     */
    private static String getTKLMRoot() {
		String temp;
		try {
			temp = getConfigLocation();
		} catch (Exception e) {
			temp =null;
		}
		return temp;
	}

    /**
     * In a container the root is WLP_USER_DIR/products/sklm and no file is read. Otherwise it
     * reads TKLM_INSTALL_ROOT from WAS_HOME/properties/sklm.properties, taking WAS_HOME from the
     * environment first and the system property second. Example: WAS_HOME=/opt/was reads
     * /opt/was/properties/sklm.properties.
     */
    public static String getConfigLocation()
    	throws Exception{
    	
        String configLoc = System.getenv(WAS_HOME);
        String isRunningInContainer = System.getenv(IS_RUNNING_IN_CONTAINER);
        // Checked before WAS_HOME is used, so inside a container WAS_HOME plays no part.
        if ("true".equalsIgnoreCase(isRunningInContainer)) {
        	return System.getenv("WLP_USER_DIR")+File.separator +"products"+File.separator+"sklm";
        }
    
        if (configLoc == null) {
            configLoc = System.getProperty(WAS_HOME);
        }
        
        // If WAS_HOME is unset in both places, configLoc becomes null/properties and the existence
        // check below throws.
        configLoc = (configLoc+"/properties");

         
        String configFile= configLoc+"/sklm.properties";
        
        File file = new File(configFile);
        if(file.exists() == false)
        {
        	throw new Exception("SKLM Server Config file does not exist");
        }
        
    	InputStream inStream = new FileInputStream(configFile);
    	Properties props = new Properties();
    	props.load(inStream);
    	inStream.close();
    	
    	// A file without the install-root key is an error rather than a null result.
    	if (props.getProperty(TKLM_INSTALL_ROOT) == null) {
    		throw new KLMException("SKLM Install dir not found");
		}
    	
    	return props.getProperty(TKLM_INSTALL_ROOT);
    }
    
    @Override
    public void init() throws KLMException {
        debug = KMSDebug.getInstance();

        // Default path is the resolved root followed by the vendor config file name under /config.
        String configFile = ConfigImpl.TKLM_ROOT + ConfigImpl.CONFIG_FILE;
        entry("init", new Object[] {"initing with default " + configFile});

        this.init(configFile);
        exit("init");
    }

    @Override
    public void init(String confFile) throws KLMException {
        debug = KMSDebug.getInstance();
        entry("init", new Object[] {"initing config with " + confFile});

        // Rejects null before assigning, so configFile keeps its earlier value when this throws.
        if (confFile==null) {
            throw new KLMException("Config file NULL");
        }
        configFile = confFile;

        if (configFile != null) {
            load();
            
            File file = null;
            file = new File(configFile);
            // Taken after the load, so the next get compares against the time of this read;
            // File.lastModified gives 0 for a missing file.
            lastModifiedTimeStamp = file.lastModified();
            exit("init");
        } else {
            throw new KLMException("Config file NULL");
        }
    }
    
    private void load() throws KLMException {
    	entry("load");
    	synchronized(properties) {
	    	FileInputStream fis = null;
	    	try {
	    		trace("load", configFile);
	    		fis = new FileInputStream( configFile);
	    		// Cleared first so that items removed from the file do not survive a reload.
	    		properties.clear();
	    		int i = 0;
	    		// Each pass continues reading the same open stream. Example: a file of 3 entries
	    		// runs passes 0 to 4 without reaching 5 entries, then throws when i reaches 5.
	    		do {
	    			if(i == 5)
	    				throw new KLMException("CTGKM3552E");
	    			properties.load(fis);
	    			trace("load","reload " + i + " times as config size is " + properties.size());
	    			i++;
	    		}while (properties.size() < 5);

	    		// Runs inside the properties lock and may call write, which takes that same lock
	    		// again (monitors are re-entrant) and then this object's lock.
	    		encryptPin();

	    	} catch (FileNotFoundException e) {
	    		System.out.println("Config.load, NotFound: " + e.getMessage());
	    		throw new KLMException(e);
	    	} catch (IOException e) {
	    		System.out.println("Config.load, IO: " + e.getMessage());
	    		throw new KLMException(e);
	    	} finally {
	    		try {
	    			if(fis != null)
	    				fis.close();
	    		} catch (IOException e) {}		    
	    	}
    	}

	    exit("load");    	
    }

    public void add(String item, Object value) throws KLMException {
        // Values for keys whose lowercase form contains password or .pin are masked in the entry
        // trace.
        if ( (item.toLowerCase().indexOf("password") == -1) && (item.toLowerCase().indexOf(".pin") == -1)) {
            entry("add", new Object[] {item, value});
        } else {
            entry("add", new Object[] {item, "******"});
        }
        
        synchronized(properties) {
			try {
				if ((item.toLowerCase().indexOf("password") == -1) && (item.toLowerCase().indexOf(".pin") == -1)) {
					trace("add", (item + " = " + value));
				}
				// Properties.put throws NullPointerException for a null value, which is rethrown
				// as KLMException. A null item already fails at toLowerCase above, outside the
				// try, and escapes unwrapped.
				properties.put(item, value );
			} catch (NullPointerException e) {
				e.printStackTrace();
				throw new KLMException(e);
			}

			exit("add");
		}	
    }
    
    /**
     * Each key containing .pin that does not already carry the suffix gets SmudgedBytes.operation1
     * of its value stored under the key plus the suffix, and the plain key is removed. The whole
     * file is rewritten once for each such key. Example: a pkcs.pin entry comes back as a pkcs.pin
     * entry with the suffix.
     */
    public void encryptPin()
    {
    	entry("encryptPin");

		Enumeration e = properties.propertyNames();
		
		while (e.hasMoreElements()) {
			String item = (String) e.nextElement();
			Object value = properties.get(item);
			if ((item.toLowerCase().indexOf(".pin") != -1) && (item.toLowerCase().indexOf("obfuscated") == -1)) {
				String obfuscatedPin = SmudgedBytes.operation1((((String)value).getBytes()));
				String obfuscatedItem = item + ".obfuscated";
				value = obfuscatedPin;

				// Removing before put keeps the plain value out of the write that follows.
				properties.remove(item);
				properties.put(obfuscatedItem, value);
				try {
					write();
				} catch (KLMException e1) {
					e1.printStackTrace();
				}
			}
		}
    }

    public void delete(String item) throws KLMException {
        entry("delete", new Object[]{item});
        synchronized(properties) {
        	try {
	    		// Traces the key only when its lowercase form starts with password.
	    		if (item.toLowerCase().indexOf("password") == 0) {
	                trace("delete",item);
	            }
	    		properties.remove(item);
	        } catch (NullPointerException e) {
	        	throw new KLMException(e);
	        }
        }
        exit("delete");
    }

    public void replace(String item, Object value) throws KLMException {
        if ((item.toLowerCase().indexOf("password") == -1) && (item.toLowerCase().indexOf(".pin") == -1)) {
            entry("replace", new Object[] {item, value});
        } else {
            entry("replace", new Object[] {item, "******"});
        }
        synchronized(properties) {
        	try {
	            if ((item.toLowerCase().indexOf("password") == -1) && (item.toLowerCase().indexOf(".pin") == -1)) {
	                trace("replace",(item + " = " + value));
	                // Logs the previous value before the put overwrites it.
	                trace("replace",(item + " WAS " + properties.get(item)));
	            }
	            properties.put(item,value);
        	} catch (NullPointerException e) {
        		throw new KLMException(e);
        	}
        }
        exit("replace");
    }

    public void reload() throws KLMException {
        entry("reload");
        // load clears the table, so entries added since the last read and never written are lost.
        load();
        exit("reload");
    }

    public Hashtable get() {
        entry("get");
        Hashtable retTable;
        synchronized(properties) {
        	// A copy taken under the lock; later changes to the configuration do not appear in it.
        	retTable = new Hashtable(properties);
        	exit("get");
        }
        return retTable;
    }
    
    /**
     * Returns true and stores the new time whenever the file's modification time differs from the
     * stored one, whether newer or older. The file checked is TKLMUtil.TKLM_ROOT plus
     * TKLMUtil.CONFIG_FILE.
     */
    private boolean reloadIfModified() {
    	boolean retVal = false;
    	String configFile = TKLMUtil.TKLM_ROOT+TKLMUtil.CONFIG_FILE;
    	File file = null;
        file = new File(configFile);
        long localDate = file.lastModified();
        if (localDate != lastModifiedTimeStamp) {
        	retVal = true;
        	trace("reloadIfModified", "Timestamp change detected. Reloading config");
        	lastModifiedTimeStamp = localDate;
        }
        return retVal;
    }
    
    public Object get(String item) throws KLMException {
    	entry("get",new Object[]{item});
    	
    	// The reload check runs before the null check, so even get(null) can trigger a file read.
    	if (reloadIfModified()) {
    		load();
    	}
    	
    	if (item == null) {
    		return null;
    	}
    	
    	Object value = null;
        try {
        	// These four keys are never returned as stored: the value comes from the suffixed key
        	// and passes through SmudgedBytes.operation2, or is null when that entry is absent.
        	// These early returns skip the exit trace and the trim below.
        	if (item.equals("config.keystore.password")) {

                synchronized(properties) {
					String test_bytes =  (String) properties.get(
							"config.keystore.password" + ".obfuscated");

                	if(test_bytes == null)
                		return null;
                	else
                	{
    					return SmudgedBytes.operation2(test_bytes);
                	}
                }
            } else if (item.equals("Admin.ssl.keystore.password")) {
				synchronized(properties) {
					String test_bytes = (String) properties.get(
								"Admin.ssl.keystore.password" +
								".obfuscated");
					if(test_bytes == null) {
						return null;
					} else {
						return SmudgedBytes.operation2(test_bytes);
					}
				}
			} else if (item.equals("TransportListener.ssl.keystore.password")) {
					synchronized(properties) {
						String test_bytes = (String) properties.get(
									"TransportListener.ssl.keystore.password" +
									".obfuscated");
						if(test_bytes == null) {
							return null;
						} else {
							return SmudgedBytes.operation2(test_bytes);
						}
					}
			} else if (item.equals("pkcs11.pin")) {
				synchronized(properties) {
					// For pkcs11.pin the suffixed key looked up is pkcs.pin.
					String test_bytes = (String) properties.get("pkcs.pin" +
						".obfuscated");
					if(test_bytes == null) {
						return null;
					} else {
						return SmudgedBytes.operation2(test_bytes);
					}
				}
        	} else {
				// Any other key reads the table directly, and only this path reaches the trim
				// below.
				value = properties.get(item);
				if(item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1) {
					trace("get",(item + " = " + value));			
				}
        	}
        } catch (NullPointerException e) {
        	throw new KLMException(e);
        }
        exit("get");
        // String values are trimmed, so surrounding spaces from the file never reach callers;
        // other values pass through unchanged.
        if (value instanceof String) {
            return ((String) value).trim();
        }
        return value;
    }
    
    public void shutdown() throws KLMException {
        entry("shutdown");
        // Shutting down only writes the current table to configFile.
        sync();
        exit("shutdown");
    }
    
    public void sync() throws KLMException {
        entry("sync");
        write();
        exit("sync");
    }
    
    /**
     * Replaces the whole table with the given entries and writes it. A null config throws
     * NullPointerException after the table has already been cleared.
     */
    public void sync(Hashtable config) throws KLMException  {
        entry("sync", new Object[]{config});
        synchronized(properties) {
        	properties.clear();
        	Enumeration e = config.keys();
        	while (e.hasMoreElements()) {
        		Object item = e.nextElement();
        		properties.put(item,config.get(item));
        	}
        	try {
        		write();
        	} catch (Exception ex) {
        		// Only the message is kept; the original exception is not attached as a cause.
        		throw new KLMException(ex.getMessage());
        	}
        }
        exit("sync");
    }
    
    /**
     * Non-empty incoming values overwrite existing ones, while an empty value is added only when
     * the key is absent. Example: existing a=1 with incoming a= keeps a=1, and incoming b= adds b
     * as empty.
     */
    private void mergeConfig(Properties config) {
        entry("mergeConfig");

        synchronized(properties) {
        	Enumeration e = config.propertyNames();
        	while (e.hasMoreElements()) {
        		String item = (String) e.nextElement();
        		Object obj = null;
        		obj = config.getProperty(item);
        		int length = obj.toString().length();

        		if (length >= 1) {
        			properties.put(item, obj);
        			if ((item.toLowerCase().indexOf("password") == -1) && (item.toLowerCase().indexOf(".pin") == -1)) {
        				trace("mergeConfig","updating " + item + " to " + obj);
        			}
        		} else if (properties.get(item) == null) {
        			trace("mergeConfig","VALUE NULL: " + item);
        			properties.put(item, obj);
        		}
        	}
        }
        exit("mergeConfig");
    }
    
    /**
     * Locks the properties, then this object. Other callers lock the properties first and may
     * also reach this method, as encryptPin does.
     */
    public void write() throws KLMException {
        synchronized(properties) {
        	synchronized(this) {
        		entry("write");
        		write(configFile);
        		exit("write");
        	}
        }
    }
    
    /**
     * Stores the table to fileName, then loads configFile and compares entry counts. A match stops
     * the loop; otherwise it retries, up to five attempts in all. Example: a table of 10 entries
     * that reads back as 10 finishes after one attempt.
     */
    public void write(String fileName) throws KLMException {
        entry("write", new Object[] {fileName});
        synchronized(properties) {
        	FileOutputStream fos = null;
        	FileInputStream fis = null ;
        	try {
        		int i = 0;
        		do {
        			// Each attempt truncates the file and rewrites it from scratch.
        			fos = new FileOutputStream(fileName);
        			properties.store(fos, null);

        			// read the stored file back and retry until the entry count matches
        			try {
        				Properties verificationtest = new Properties();
        				fis = new FileInputStream(configFile);
        				verificationtest.load(fis);
        				// Breaking here leaves fos open; the outer finally closes it.
        				if (verificationtest.size() == properties.size())
        					break;
        			}
        			finally {
        				try {
        					fis.close();
        				} catch (IOException e1){
        					e1.printStackTrace();
        				}
        			}
        			i++;

        			try {
        				fos.close();
        			} catch (IOException e1){
        				e1.printStackTrace();
        			}
        		} while (i < 5);

        	} catch (FileNotFoundException e) {
        		trace("write", ("" + e));
        		throw new KLMException("Configuration File " + configFile + " can not be created");
        	} catch (IOException e) {
        		trace("write", ("" + e));
        		throw new KLMException("Configuration File " + configFile + " can not be created");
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
    
    public void merge(InputStream inStream) throws KLMException {
        entry("merge");
        // A null stream returns silently, without the exit trace.
        if (inStream == null) return;
        try {
        	synchronized(properties) {
        		Properties newProperties = new Properties();
        		newProperties.load(inStream);
        		// Parsing into a separate table first means a read failure leaves the current
        		// configuration untouched.
        		mergeConfig(newProperties);
        	}
        } catch (IOException e) {
            throw new KLMException(e);
        }
        exit("merge");
    }
    
    /**
     * The stream is closed here rather than in merge(InputStream). A null File fails at getName
     * with NullPointerException.
     */
    public void merge(File fileName) throws KLMException {
        entry("merge", new Object[]{fileName.getName()});
        
        InputStream is = null;
        try { 
             is = new FileInputStream(fileName);          
             merge(is);
        } catch (IOException e) {
            throw new KLMException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
    }
    
    /**
     * Unlike merge, this clears the table first, so the stream's entries replace everything. An
     * IOException partway through leaves the table partly filled.
     */
    public void load(InputStream inStream ) throws KLMException {
        entry("load");
        if (inStream == null) return;
        try {
        	synchronized(properties) {
        		properties.clear();
        		properties.load(inStream);
        	}
        } catch (IOException e) {
        	throw new KLMException(e);
        }
        exit("load");
    }
    
    /**
     * Opens and closes the file around load(InputStream); the timestamp that get checks is not
     * updated.
     */
    public void load(File fileName) throws KLMException {
        entry("load", new Object[] {fileName.getName()});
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
        		} catch (IOException e) {}
        	}
        }
    }
    
    /**
     * Enumerates the keys of the live table without the lock, unlike get(), which returns a copy.
     */
    public Enumeration list() {
        entry("list");
        Enumeration eNum = properties.keys();
        exit("list");
        return eNum;
    }
    
    /**
     * All tracing goes to the config component and is skipped until init has set debug.
     */
    private static void trace(String methodName, String data)
    {
        if (debug != null)
            debug.trace("config", className, methodName, data);
    }

    private static void entry(String methodName)
    {
        if (debug != null)
            debug.entry("config", className, methodName);
    }

    private static void entry(String methodName, Object[] params)
    {
        if (debug != null)
            debug.entry("config", className, methodName, params);
    }

    private static void exit(String methodName)
    {
        if (debug != null)
            debug.exit("config", className, methodName);
    }
    
}
