/*
 * Keeps one properties file in memory and writes it back to disk. It is built for one file path:
 * init records the path and loads it, and reload, sync, write and shutdown reuse that same path.
 * Callers can read, add, replace and delete entries, merge other properties in, or replace the
 * whole set. Every method that changes or reads the map, except list, locks on the shared
 * Properties object. Three keystore password keys are answered from companion hex-string entries
 * rather than stored directly.
 */
package com.ibm.tklm.migration.tklmv1;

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

class PropsUtil
{
	/**
	 * Static, so the most recent init sets it for all instances. Until then the trace, entry and
	 * exit helpers either print to standard output or log nothing.
	 */
	private static KMSDebug debug = null;
    private static final String className = PropsUtil.class.getName();
    private Properties props = new Properties();
    /**
     * Path used by load, reload, sync, shutdown and the no-argument write. It stays null if the
     * no-argument constructor is used and init is never called.
     */
    private String configFile = null;
    /**
     * Records the path and then loads it at once. A null name throws before any file access, so
     * configFile stays unchanged in that case.
     */
    public void init(String fileName) throws KLMException
    {
        debug = KMSDebug.getInstance();
        entry("init", new Object[] { "initing config with " + fileName });
        if (fileName != null)
            configFile = fileName; 
        else
            throw new KLMException("PropsUtil file NULL");        
        if (fileName != null)
        {        	
        	load();
        	exit("init");
            return;
        } else
        {
        	throw new KLMException("PropsUtil file NULL");
        }
    }
    /**
     * Leaves configFile unset, so init must be called before any method that reads or writes the
     * default file.
     */
    PropsUtil()
    {
    }
    PropsUtil(String fileName) throws KLMException
    {    	
        init(fileName);
    }
    /**
     * The map is cleared only after the file has opened. A missing file therefore leaves the
     * previous contents intact, but an IOException during the read leaves the map cleared or
     * partly filled.
     */
    private void load() throws KLMException
    {
        entry("load");        
        synchronized (props)
        {
            FileInputStream in = null;
            try
            {
                //load the properties file
            	trace("load", configFile);
                in = new FileInputStream(configFile);
                // zero the properties before loading
                props.clear();
                props.load(in);
            }
            catch (FileNotFoundException fnfe)
            {
                throw new KLMException(fnfe);
            }
            catch (IOException ioe)
            {
                throw new KLMException(ioe);
            }
            finally
            {
                try
                {
                    if (in != null)
                        in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        exit("load");        
    }
    /**
     * Properties extends Hashtable, so a null key or value raises NullPointerException, which is
     * wrapped in KLMException. Keys containing "password" in any case are left out of the trace.
     */
    public void add(String key, Object value) throws KLMException
    {
        entry("add", new Object[] {
            key
        });
        synchronized (props)
        {
            try
            {
                if (key.toLowerCase().indexOf("password") == -1)
                    trace("add", key + " = " + value);
                props.put(key, value);
            }
            catch (NullPointerException e)
            {
            	e.printStackTrace();
                throw new KLMException(e);
            }
            exit("add");
        }
    }
    public void delete(String key) throws KLMException
    {
        entry("delete", new Object[] {
            key
        });        
        synchronized (props)
        {
            try
            {
                if (key.toLowerCase().indexOf("password") == 0)
                    trace("delete", key);
                props.remove(key);
            }
            catch (NullPointerException e)
            {
                throw new KLMException(e);
            }
        }
        exit("delete");
    }
    /**
     * Stores the value in the same way as add. The difference is that, for keys without
     * "password", it also traces the value being overwritten.
     */
    public void replace(String key, Object value) throws KLMException
    {
        entry("replace", new Object[] {
            key
        });        
        synchronized (props)
        {
            try
            {
                if (key.toLowerCase().indexOf("password") == -1)
                {
                    trace("replace", key + " = " + value);
                    trace("replace", key + " WAS " + props.get(key));
                }
                props.put(key, value);
            }
            catch (NullPointerException e)
            {
                throw new KLMException(e);
            }
        }
        exit("replace");
    }
    public void reload() throws KLMException
    {
        entry("reload");        
        load();
        exit("reload");
    }
    /**
     * Returns a snapshot copy taken under the lock, so later changes to either table do not affect
     * the other.
     */
    public Hashtable get()
    {
        entry("get");
        Hashtable table;
        synchronized (props)
        {
            table = new Hashtable(props);
            exit("get");
        }
        return table;
    }
    /**
     * Returns null for a null key. Returns null for a password key that has no companion entry.
     * String values come back trimmed, so " abc " is returned as "abc", and other types are
     * returned as stored.
     */
    public Object get(String key) throws KLMException
    {
        entry("get", new Object[] {
            key
        });

        synchronized (props)
        {
            Object o = null;
            if (key == null)
                return null;
            try
            {
            	// For these three keys, the value is read from the key with the companion suffix.
            	// The hex text is turned into bytes by TKLMUtil.hexStringToByteArray and then into
            	// a string by SmudgedBytes.getClearTextPWstring. Any plain entry under the key
            	// itself is ignored.
            	if (key.equals("config.keystore.password")) 
            	{
            		String en_pword = (String)props.get("config.keystore.password.obfuscated");
            		if (en_pword == null)
            		{
            			// TKLM pwd not stored yet
            			return null;
            		}
            		return SmudgedBytes.getClearTextPWstring(TKLMUtil.hexStringToByteArray(en_pword));
            	}else if (key.equals("Admin.ssl.keystore.password"))
            	{
            		String en_pword = (String)props.get("Admin.ssl.keystore.password.obfuscated");
            		if (en_pword == null)
            		{
            			// TKLM pwd not stored yet
            			return null;
            		}
            		return SmudgedBytes.getClearTextPWstring(TKLMUtil.hexStringToByteArray(en_pword));    		
            	}else if (key.equals("TransportListener.ssl.keystore.password"))
            	{
            		String en_pword = (String)props.get("TransportListener.ssl.keystore.password.obfuscated");
            		if (en_pword == null)
            		{
            			// TKLM pwd not stored yet
            			return null;
            		}
            		return SmudgedBytes.getClearTextPWstring(TKLMUtil.hexStringToByteArray(en_pword));    		
            	}
                o = props.get(key);               
                if (key.toLowerCase().indexOf("password") == -1)
                    trace("get", key + " = " + o);
            }
            catch (NullPointerException e)
            {
                throw new KLMException(e);
            }
            exit("get");
            if (o instanceof String)
                return ((String) o).trim();
            else
                return o;
        }
    }

    /**
     * Writes the current map to configFile. It does not clear or reload anything.
     */
    public void shutdown() throws KLMException
    {
        entry("shutdown");
        sync();
        exit("shutdown");
    }

    public void sync() throws KLMException
    {
    	entry("sync");
        write();
    	exit("sync");
    }

    /**
     * Replaces the whole map with the table's entries and writes them to configFile while still
     * holding the lock, so no other change can slip in between. Any failure is rethrown carrying
     * only the original message.
     */
    public void sync(Hashtable table) throws KLMException
    {
        entry("sync", new Object[] {
            table
        });        
        synchronized (props)
        {
            props.clear();
            Enumeration en = table.keys();
            while (en.hasMoreElements())
            {
                Object key = en.nextElement();
                Object value = table.get(key);
                props.put(key, value);
            }
            try
            {
            	System.out.println("Calling write");
            	write(configFile);
            }
            catch (Exception e)
            {
                throw new KLMException(e.getMessage());
            }
        }
        exit("sync");
    }

    /**
     * A non-empty incoming value always overwrites. An empty one is added only when the key is
     * absent. For example, with a=1 held, merging a= keeps 1, while merging b= with no b present
     * adds b as an empty string.
     */
    private void mergeConfig(Properties mergeProps)
    {
        entry("mergeConfig");
        synchronized (props)
        {
            Enumeration en = mergeProps.propertyNames();
            while (en.hasMoreElements())
            {
                String key = (String) en.nextElement();
                String val = null;
                val = mergeProps.getProperty(key);

                if (val.toString().length() >= 1)
                {
                    props.put(key, val);
                    if (key.toLowerCase().indexOf("password") == -1)
                    	trace("mergeConfig","updating " + key + " to " + val);
                } else if (props.get(key) == null)
                {
                   	trace("mergeConfig","VALUE NULL: " + key);
                    props.put(key, val);
                }
            }
        }
        exit("mergeConfig");
    }

    /**
     * Locks on this object and then, inside write(String), on props. The two locks are taken in
     * that order.
     */
    public synchronized void write() throws KLMException
    {
        entry("write");
        System.out.println("calling write(configFile) " + configFile );
        write(configFile);
        exit("write");
    }

    /**
     * Overwrites the named file with the whole map via Properties.store, with no header comment.
     * Both failure paths report configFile in the message, even when a different fileName was
     * passed.
     */
    public void write(String fileName) throws KLMException
    {
        entry("write", new Object[] {
            fileName
        });
        System.out.println("In write ");
        synchronized (props)
        {
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(fileName);
                props.store(out, null);
            }
            catch (FileNotFoundException fnfe)
            {
            	trace("write","" + fnfe);
                throw new KLMException("Configuration File " + configFile + " can not be created");
            }
            catch (IOException ioe)
            {
            	trace("write","" + ioe);
                throw new KLMException("Configuration File " + configFile + " can not be created");
            }
            finally
            {
            	if (out != null)
				{
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();				
					}
				}
            }
        }
        exit("write");
    }

    /**
     * A null stream is ignored silently. The stream is neither closed here nor by mergeConfig;
     * merge(File) closes the stream it opens.
     */
    public void merge(InputStream in) throws KLMException
    {
        entry("merge");
        if (in == null)
            return;
        try
        {
            synchronized (props)
            {
                Properties mergeProps = new Properties();
                mergeProps.load(in);
                mergeConfig(mergeProps);
            }
        }
        catch (IOException e)
        {
            throw new KLMException(e);
        }
        exit("merge");
    }

    public void merge(File file) throws KLMException
    {
        entry("merge", new Object[] {
            file.getName()
        });        
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            merge(in);
        }
        catch (IOException e)
        {
            throw new KLMException(e);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Unlike the private load, this clears the map before reading. A read failure therefore leaves
     * the map cleared or partly loaded. A null stream changes nothing.
     */
    public void load(InputStream in) throws KLMException
    {
        entry("load");
        if (in == null)
            return;
        try
        {
            synchronized (props)
            {
                props.clear();
                props.load(in);
            }
        }
        catch (IOException e)
        {
            throw new KLMException(e);
        }
        exit("load");
    }
    public void load(File file) throws KLMException
    {
        entry("load", new Object[] {
            file.getName()
        });
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            load(in);
        }
        catch (IOException e)
        {
            throw new KLMException(e);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }
    /**
     * Hands out the live key enumeration of the shared map without taking the lock.
     */
    public Enumeration list()
    {
        entry("list");
        Enumeration e = props.keys();
        exit("list");
        return e;
    }

    /**
     * Prints to standard output when no debug instance is set, so tracing still appears before
     * init runs.
     */
    private static void trace(String methodName, String msg)
    {
        if (debug != null)
            debug.trace("config", className, methodName, msg);
        else
            System.out.println(className + '.' + methodName + ": " + msg);
    }
    private static void entry(String methodName)
    {
        if (debug != null)
            debug.entry("config", className, methodName);
    }
    private static void entry(String methodName, Object args[])
    {
        if (debug != null)
            debug.entry("config", className, methodName, args);
    }
    private static void exit(String methodName)
    {
        if (debug != null)
            debug.exit("config", className, methodName);
    }
}
