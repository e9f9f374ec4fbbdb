/*
 * Keeps a configuration as a Properties table read from a file, lets callers add, replace, delete
 * and read entries in memory, and writes the table back to that file or another one on request.
 * init() or init(String) must run first: it fetches the debug logger, records the path in
 * configFile and fills the table through load(), and later reload(), sync() and write() all use
 * that path. Most methods lock on the properties object, so a read never sees a half-done change.
 * merge adds a second properties source on top of the table, while load(InputStream) and
 * sync(Hashtable) replace the table wholesale.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.credvault.CredVaultUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class CredVaultConfigImpl extends Config {

	/**
	 * Shared by every instance and set by init; until then it is null, so entry and exit log
	 * nothing and trace falls back to standard output.
	 */
	private static KMSDebug debug = null;
	private static final String className = CredVaultConfigImpl.class.getName();
	/**
	 * Holds the configuration and doubles as the lock object for every guarded block; it is never
	 * reassigned, so all threads lock the same monitor.
	 */
	private Properties properties = new Properties();
	/**
	 * Null until init(String) stores a path; reload(), sync() and write() depend on it being set
	 * first.
	 */
	private String configFile = null;
	
    public void init() throws KLMException {
 		System.out.println("getting KMSDebug with com.ibm.tklm.common.config.CredVaultConfigImpl");
    	debug = KMSDebug.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
    	
    	// This local shadows the field; the field itself is assigned only inside init(String).
    	String configFile = CredVaultUtil.KMIP_CONFIG_PROPERTIES;
    	entry("init", new Object[]{"initing with default " + configFile});
    	init(configFile);
        exit("init");
    }

    public void init(String confFile) throws KLMException {
    	System.out.println("getting KMSDebug with com.ibm.tklm.common.config.CredVaultConfigImpl");
    	debug = KMSDebug.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
    	
    	entry("init", new Object[]{"initing config with " + confFile});
		// A null path is rejected before the field is assigned, so any earlier configFile value
		// stays in place.
		if (confFile == null)
			throw new KLMException("Config file NULL");
    	configFile = confFile;
    	if (confFile != null) {
    		load();
    		exit("init");
		}
		else {
			throw new KLMException("Config file NULL");
		}
    }
    
    /**
     * Reads configFile into the table under the lock. If the file is missing, the FileInputStream
     * constructor throws before clear() runs, so the previous entries survive. If properties.load
     * fails partway, the table stays cleared or partly filled.
     */
    private void load() throws KLMException {
        entry("load");
        synchronized(properties) {
        	FileInputStream fis = null;
            try {
                trace("load", configFile);

                fis = new FileInputStream(configFile);
                
                // Clearing only after the stream opens means keys removed from the file also
                // disappear from memory on reload.
                properties.clear();
                properties.load(fis);
                
            } catch (FileNotFoundException e) {
                System.out.println("Config.load, NotFound: " +e.getMessage());
                throw new KLMException(e);
            } catch (IOException ioe) {
            	System.out.println("Config.load, IO: " +ioe.getMessage());
                throw new KLMException(ioe);
            } finally {
                // Errors on close are swallowed, so a read that already succeeded is not reported
                // as a failure.
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException ioe) {
                }
                
            }
        }
        exit("load");
    }

    /**
     * A null item passes the logging check but then fails at toLowerCase. A null value fails
     * inside Hashtable.put. Both NullPointerExceptions are rethrown as KLMException.
     */
    public void add(String item, Object value) throws KLMException {
            // The check is a case-insensitive substring test, e.g. "db.Password" lowers to
            // "db.password" and is logged with its value masked as "******".
            if (item != null && item.toLowerCase().indexOf("password") != -1) {
                entry("add", new Object[] { item, "******" });
            } else {
                entry("add", new Object[] { item, value });
            }
            synchronized(properties){
                try{
	                if ((item.toLowerCase()).indexOf("password") == -1){
	                    trace("add", item + " = " + value);
	                }
	                properties.put(item, value);
                }catch(NullPointerException e){
                    e.printStackTrace();
                    throw new KLMException(e);
                }
            exit("add");	
            }
    }

    /**
     * Removing a key that is not present does nothing. A null item fails at toLowerCase and is
     * rethrown as KLMException.
     */
    public void delete(String item) throws KLMException {
            entry("delete", new Object[] { item });
            synchronized(properties){
                try{
                    // The key is traced only when its lowercase form starts with "password". For
                    // example "passwordFile" is traced, but "db.password" is not.
                    if ((item.toLowerCase()).indexOf("password") == 0){
                        trace("delete", item);
                    }
                    properties.remove(item);
                }catch(NullPointerException e){
                    throw new KLMException(e);
                }
            }
            exit("delete");
    }

    /**
     * Because put both inserts and overwrites, replacing a key that does not exist simply adds it.
     * Password-like keys have neither their new nor their old value traced.
     */
    public void replace(String item, Object value) throws KLMException {
            if (item != null && item.toLowerCase().indexOf("password") != -1) {
                entry("replace", new Object[] { item, "******" });
            } else {
                entry("replace", new Object[] { item, value });
            }
            synchronized(properties){
                try{
                    if ((item.toLowerCase()).indexOf("password") == -1)
                    {
                        trace("replace", item + " = " + value);
                        trace("replace", item + " WAS " + properties.get(item));
                    }
                    properties.put(item, value);
                }catch(NullPointerException e){
                    throw new KLMException(e);
                }
            }
            exit("replace");
    }

    /**
     * Rereads configFile and throws away any in-memory changes that were not written out first.
     */
    public void reload() throws KLMException {
            entry("reload");
            load();
            exit("reload");
    }

    /**
     * Returns a snapshot copy taken under the lock, so later changes on either side do not affect
     * the other.
     */
    public Hashtable get() {
            entry("get");
            Hashtable retTable;
            synchronized(properties){
            	retTable = new Hashtable(properties);
                exit("get");
            }
            
            return retTable;
    }

    /**
     * A null item returns null at once, before exit is logged. A missing key yields null. String
     * values are trimmed, e.g. a stored " 5696 " comes back as "5696", while non-String values
     * added through add are returned as they are.
     */
    public Object get(String item) throws KLMException {
            entry("get", new Object[] {item});
            synchronized(properties){
            	
                Object value = null;
                if(item != null){
                    try{

                    	value = properties.get(item);
                    	
                    	 if ((item.toLowerCase()).indexOf("password") == -1)
     	                {
     	                    trace("get", item + " = " + value);
     	                }
                        
                    }catch(NullPointerException e){
                        throw new KLMException(e);
                    }
                }else
                {	
                	return null; 
                }
                exit("get");
            
                if (value instanceof String)
                	return ((String)value).trim();
                else
                	return value;
            }
    }

    /**
     * Only logs entry and exit and does not write, so changes that have not been synced are lost
     * when the object is discarded.
     */
    public void shutdown() throws KLMException {
            entry("shutdown");
            exit("shutdown");
    }

    public void sync() throws KLMException {
            entry("sync");
            write();
            exit("sync");
    }

    /**
     * Replaces the whole table with the entries of config and writes it to configFile, all under
     * one lock. The table is cleared before config.keys() is called, so a null config leaves the
     * table empty. A write failure is rethrown as a KLMException carrying only the message.
     */
    public void sync(Hashtable config) throws KLMException {
            entry("sync", new Object[]{config});
            synchronized(properties){
                properties.clear();
                Enumeration e = config.keys();
                Object item;

                while (e.hasMoreElements())
                {
                    item = e.nextElement();
                    properties.put(item, config.get(item));
                }
                
                try{
                    write(configFile);
                }catch(Exception ex){ throw new KLMException(ex.getMessage()); }
            }
            exit("sync");
    }
    
    /**
     * Applies each entry of config as follows. A non-empty value always overwrites. An empty value
     * is stored only when the key has no current value. For example, with a=1 in the table, an
     * incoming a="" keeps 1, an incoming a=2 gives 2, and a new b="" is added as b="".
     */
    private void mergeConfig(Properties config) {
            entry("mergeConfig");

            synchronized(properties) {

                Enumeration e = config.propertyNames();
                String item;
                Object obj = null;
                int length = 0;

                while (e.hasMoreElements())
                {
                    item = (String)e.nextElement();
                    obj = null;
                    obj = config.getProperty(item);
                    // Each value comes from getProperty on a freshly loaded table, so it is a
                    // String, and its length decides which branch is taken.
                    length = obj.toString().length();
                    if (length >= 1)
                    {
                        properties.put(item,obj);
                        if ((item.toLowerCase()).indexOf("password") == -1)
                            trace("mergeConfig", "updating " + item + " to " + obj);
                    }
                    else if (properties.get(item) != null)
                    {
                        // do nothing
                    }
                    else{
                        trace("mergeConfig","VALUE NULL: " + item);
                        properties.put(item,obj);
                    }
                }
            }
            exit("mergeConfig");
    }

    /**
     * Locks the instance and then the properties object inside write(String), and always targets
     * the path set by init.
     */
    public synchronized void write() throws KLMException {
 
            entry("write");
            write(configFile);
            exit("write");

    }
    
    /**
     * Opening the FileOutputStream truncates any existing file, and the whole table is then stored
     * with no header comment. Both open and store errors become KLMException, and a failure on
     * close is only printed.
     */
    public void write(String fileName) throws KLMException {
            entry("write", new Object[] { fileName });

            synchronized(properties) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fileName);
                    properties.store(fos, null);
                }
                catch (FileNotFoundException e) {
                    trace("write", "" + e);
                    throw new KLMException("Configuration File " + configFile + " can not be created");
                }
                catch (IOException e) {
                    trace("write", "" + e);
                    throw new KLMException("Configuration File " + configFile + " can not be created");
                } finally{
                	
                	if(fos != null)
                		try {
                			fos.close();
                		}catch(IOException e){
                			e.printStackTrace();
                		}
                	
                }
            }
            exit("write");
     }

    /**
     * A null stream returns quietly without logging exit. The stream is parsed into a separate
     * Properties object and then merged; it is not closed here, so the caller keeps ownership. The
     * outer lock makes the parse and the merge one step, and mergeConfig can lock the same monitor
     * again because Java monitors are reentrant.
     */
    public void merge(InputStream inStream) throws KLMException {
            entry("merge");
            if (inStream == null) { return; }
            try{
                synchronized(properties) {
                    Properties newProperties = new Properties();
                    newProperties.load(inStream);
                    mergeConfig(newProperties);
                }
            }catch(IOException e) {                
                throw new KLMException(e);
            }
            exit("merge");
    }

    /**
     * fileName must not be null, because getName is called before the try. The stream is opened
     * and closed here, and merge(InputStream) does the work.
     */
    public void merge(File fileName) throws KLMException {
            entry("merge", new Object[]{fileName.getName()});
            InputStream is = null;
            try{
                is = new FileInputStream(fileName);
                merge(is);
            }catch(IOException e) {
                throw new KLMException(e);
            }finally {
                if (is != null)
                {
                    try{
                        is.close();
                    }catch(IOException e) {}
                }
            }
    }

    /**
     * Unlike merge, this discards all current entries before reading. It does not change
     * configFile, so a later write() still goes to the path set by init. The caller must close
     * inStream.
     */
    public void load(InputStream inStream) throws KLMException {
            entry("load");
            if(inStream == null){ return; }
            try{
                synchronized(properties){
                	properties.clear();
					properties.load(inStream);
                }
            }catch(IOException e) {
                throw new KLMException(e);
            }
            exit("load");
    }

    /**
     * Opens the file, delegates to load(InputStream) and always closes the stream; a missing file
     * surfaces as KLMException.
     */
    public void load(File fileName) throws KLMException {
            entry("load", new Object[]{fileName.getName()});
            InputStream is = null;
            try{
                is = new FileInputStream(fileName);
                load(is);
            }catch(IOException e) {
                throw new KLMException(e);
            }finally {
                if(is != null){ 
                    try{ 
                        is.close();
                    }catch(IOException e) {} 
                }
            }
    }

    /**
     * Returns the table's own key enumeration without taking the lock, not a copy.
     */
    public Enumeration list() {
            entry("list");
            Enumeration eNum = properties.keys();
            exit("list");
            return eNum;
    }

    /**
     * When debug is still null, the message is printed to standard output instead, unlike entry
     * and exit, which then log nothing.
     */
    private static void trace(String methodName, String data) {
            if(debug != null)
                debug.trace("config", className, methodName, data);
            else
                System.out.println(className + '.' + methodName + ": " +data);
    }
    
    private static void entry(String methodName) {
            if(debug != null)
                debug.entry("config", className, methodName);
    }
    
    private static void entry(String methodName, Object[] params) {
            if(debug != null)
                debug.entry("config", className, methodName, params);
    }
    
    private static void exit(String methodName) {
            if(debug != null)
                debug.exit("config", className, methodName);
    }

}
