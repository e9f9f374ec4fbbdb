package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SmudgedBytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class KerberosConfigImpl extends KerberosConfig{
    
    /**
     * Fetched by init with no name argument; while it is null, every logging helper here does
     * nothing, including trace.
     */
    private static KMSDebug debug = null;
    private static final String className = KerberosConfigImpl.class.getName();
    private Properties properties = new Properties();
    
    /**
     * Uses the configFile default inherited from KerberosConfig unless a subclass changed it.
     */
    public void init() throws KLMException {
        debug = KMSDebug.getInstance();
        entry("init", new Object[]{"initing with default " + configFile});
        init(configFile);
        exit("init");
    }

    public void init(String confFile) throws KLMException {
        debug = KMSDebug.getInstance();
        entry("init", new Object[]{"initing config with " + confFile});
        if (confFile == null) {
            throw new KLMException("Config file NULL");
        }
        this.configFile = confFile;
        load();
        exit("init");
    }
    
    /**
     * Creating a missing file lets a first run start with an empty table instead of failing. If
     * the parent directory is missing, createNewFile throws an IOException, which becomes a
     * KLMException. encryptPin runs while the lock is still held, so no reader sees the plain
     * entries.
     */
    private void load() throws KLMException {
        entry("load");
        synchronized(properties) {
        	FileInputStream fis = null;
            try {
                this.trace("load", configFile);
                File f = new File(configFile);
                
                if (!f.exists()){
                	f.createNewFile();
                }
                
                fis = new FileInputStream(this.configFile);
                
                this.properties.clear();
                this.properties.load(fis);
                encryptPin();
                
            } catch (FileNotFoundException e) {
                System.out.println("Config.load, NotFound: " +e.getMessage());
                throw new KLMException(e);
            } catch (IOException ioe) {
            	System.out.println("Config.load, IO: " +ioe.getMessage());
                throw new KLMException(ioe);
            } finally {
                try {
                    if (fis != null)
                    {
                        fis.close();
                    }
                } catch (IOException ioe) {
                }
            }
        }
        exit("load");
    }

    /**
     * item must not be null: the first toLowerCase runs outside the try, so a null item throws an
     * unwrapped NullPointerException. A null value still fails in put and is rethrown as
     * KLMException.
     */
    public void add(String item, Object value) throws KLMException {
    	
    	// Both tests are case-insensitive substring checks, so "kdc.pin" and
    	// "kerberos.UserPassword" are logged with their values masked as "******".
    	if (item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1 ){
    	  entry("add", new Object[] { item, value });
    	}else{
    		entry("add", new Object[] { item, "******" });
    	}
            
            synchronized(this.properties){
                try{
                    if (item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1 ){
                        trace("add", item + " = " + value);
                    }
                    this.properties.put(item, value);
                }catch(NullPointerException e){
                    e.printStackTrace();
                    throw new KLMException(e);
                }
                exit("add");
            }
    }

    
    public void encryptPin(){
    	entry("encryptPin");
    	
        Enumeration e = properties.propertyNames();
        
        while (e.hasMoreElements())
        { 
            String item = (String)e.nextElement();
            Object value = this.properties.get(item);
            
            //if item contains "password" (UserPassword), and doesn't already have "obfuscated" in it's key, add it
            if ((item.toLowerCase()).indexOf(".userpassword") != -1 && (item.toLowerCase()).indexOf("obfuscated") == -1)
            {	
            	// The value must be a String, or the cast throws ClassCastException. getBytes uses
            	// the platform default charset.
            	String obfuscatedValue = SmudgedBytes.operation1(((String)value).getBytes());
            	String obfuscatedItem = item+".obfuscated";
            	// delete old item and replace item with item.obfuscated= XXXXX
            	value = obfuscatedValue;
            	properties.remove(item);
            	properties.put(obfuscatedItem, value);
                try{
                    // Every converted entry triggers a full file write. A failed write is only
                    // printed, so memory still holds the converted key even if the file does not.
                    write(this.configFile);
                }catch(KLMException ex){
                	ex.printStackTrace();
                }
            }
        }
    }
	
    /**
     * Removing an absent key does nothing. The key is traced only when its lowercase form starts
     * with "password", and a null item is rethrown as KLMException.
     */
    public void delete(String item) throws KLMException {
            entry("delete", new Object[] { item });
            synchronized(this.properties){
                try{
                    if ((item.toLowerCase()).indexOf("password") == 0){
                        trace("delete", item);
                    }
                    this.properties.remove(item);
                }catch(NullPointerException e){
                    throw new KLMException(e);
                }
            }
            exit("delete");
    }

    /**
     * put inserts or overwrites, so a key that does not exist is added. Password and ".pin" keys
     * have neither their old nor their new value traced.
     */
    public void replace(String item, Object value) throws KLMException {
            if (item != null && (item.toLowerCase().indexOf("password") != -1 || item.toLowerCase().indexOf(".pin") != -1)) {
                entry("replace", new Object[] {item, "******"});
            } else {
                entry("replace", new Object[] {item, value});
            }
            synchronized(this.properties){
                try{
                    if (item.toLowerCase().indexOf("password") == -1 && item.toLowerCase().indexOf(".pin") == -1)
                    {
                        trace("replace", item + " = " + value);
                        trace("replace", item + " WAS " + this.properties.get(item));
                    }
                    this.properties.put(item, value);
                }catch(NullPointerException e){
                    throw new KLMException(e);
                }
            }
            exit("replace");
    }

    public void reload() throws KLMException {
            entry("reload");
            load();
            exit("reload");
    }


    public Object get(String item) throws KLMException {
            entry("get", new Object[] {item});
            synchronized(this.properties){
            	
                Object value = null;
                if(item != null){
                    try{
                    	
                    	if (item.equals("kerberos.UserPassword"))
                    	{
                    		String test_bytes = (String)this.properties.get("kerberos.UserPassword.obfuscated");
                    		//Dont blow up if null. Just return null.
                    		if (test_bytes == null)	{
                    			return null;
                    		}
                    		return SmudgedBytes.operation2(test_bytes);
                    	}
                    	
                    	value = this.properties.get(item);
                    	
                    	 if ((item.toLowerCase()).indexOf("password") == -1 && (item.toLowerCase()).indexOf(".pin") == -1)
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
     * Unlike a bare log, this persists the table and reloads it through sync before finishing.
     */
    public void shutdown() throws KLMException {
            entry("shutdown");
            sync();
            exit("shutdown");
    }

    /**
     * Writing before reloading means the reload reads exactly what was just saved and reruns
     * encryptPin on it. A write failure stops the sequence before the reload.
     */
    public void sync() throws KLMException {
            entry("sync");
            write();
            reload();
            exit("sync");
    }

    
    /**
     * Locks the instance and then the properties object inside write(String), and always writes to
     * the current configFile.
     */
    public synchronized void write() throws KLMException {
 
            entry("write");
            write(this.configFile);
            exit("write");

    }
    
    /**
     * Truncates and rewrites fileName with the whole table and no header comment. Open and store
     * errors become KLMException, and a failure on close is only printed.
     */
    public void write(String fileName) throws KLMException {
            entry("write", new Object[] { fileName });

            synchronized(this.properties) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fileName);
                    this.properties.store(fos, null);
                }
                catch (FileNotFoundException e) {
                    this.trace("write", "" + e);
                    throw new KLMException("Configuration File " + this.configFile + " can not be created");
                }
                catch (IOException e) {
                    this.trace("write", "" + e);
                    throw new KLMException("Configuration File " + this.configFile + " can not be created");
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
     * A null stream returns without logging exit. The table is replaced by the stream's content
     * without running encryptPin, so plain ".userpassword" entries stay as they are until the next
     * load() or reload(). The caller must close inStream.
     */
    public void load(InputStream inStream) throws KLMException {
            entry("load");
            if(inStream == null){ return; }
            try{
                synchronized(this.properties){
                	this.properties.clear();
					this.properties.load(inStream);
                }
            }catch(IOException e) {
                throw new KLMException(e);
            }
            exit("load");
    }

    /**
     * fileName must not be null, because getName runs before the try. The stream is always closed
     * after load(InputStream) returns or fails.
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
     * Returns the table's own key enumeration, taken without the lock.
     */
    public Enumeration list() {
            entry("list");
            Enumeration eNum = properties.keys();
            exit("list");
            return eNum;
    }
    

    /**
     * This method removes all items from config file
     */
    public void removeAll() throws KLMException {
    	entry("removeAll");
        // Removes keys one at a time while walking the table's own key enumeration, without
        // holding the properties lock.
        Enumeration eNum = this.list();
        while (eNum.hasMoreElements())
        {
            String keyName = (String)eNum.nextElement();
            properties.remove(keyName);
        }        
        // The emptied table is written straight to configFile, so the saved file is left with no
        // entries.
        this.write();
        exit("removeAll");
    }    
    

    /**
     * Logs nothing while debug is null; there is no fallback to standard output here.
     */
    private static void trace(String methodName, String data) {
            if(debug != null)
                debug.trace("config", className, methodName, data);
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
