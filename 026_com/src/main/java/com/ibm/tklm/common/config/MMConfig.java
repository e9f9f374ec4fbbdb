/*
 * Declares the operations of a general configuration store and hands out one shared instance built
 * by reflection. Besides add, get, load and write, it requires a whole-table get, merge from a
 * file or stream, and sync(Hashtable). getInstance(String) creates the object only on the first
 * call and returns that same object afterwards, whatever class name is given. The instance is not
 * initialized here, so callers must still call init on it. No default config path is defined, so
 * the path reaches an implementation only through init.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class MMConfig {
    
    public static final String BUILD_ACRONYM = "BUILD";  
    public static final String PRODUCT_BUILD_LEVEL = "@BUILD_TIMESTAMP@";
    public static final String PRODUCT_VERSION = "@FIXPAKVERSION@";
    
    /**
     * Set by the first successful getInstance call and never cleared.
     */
    private static MMConfig configInstance = null;
    
    public static final String DEFAULT_CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.MMConfigImpl";
    
    public abstract void init() throws KLMException;
    
    public abstract void init(String confFile) throws KLMException;
    
    public abstract void add(String item, Object value) throws KLMException;

    public abstract void delete(String item) throws KLMException;

    public abstract void replace(String item, Object value) throws KLMException;

    public abstract void reload() throws KLMException;
        
    public abstract Object get(String item) throws KLMException;
    
    public abstract void shutdown() throws KLMException;

    public abstract void sync() throws KLMException;

    /**
     * Implementations are expected to replace the stored table with config and persist it.
     */
    public abstract void sync(Hashtable config) throws KLMException;
    
    public abstract void merge(File fileName) throws KLMException;

    /**
     * Merges new entries into the current table rather than replacing it, unlike load.
     */
    public abstract void merge(InputStream inStream) throws KLMException;
    
    public abstract void load(File fileName) throws KLMException;

    public abstract void load(InputStream inStream) throws KLMException;
    
    public abstract void write(String fileName) throws KLMException;

    public abstract void write() throws KLMException;
    
    /**
     * Returns the whole table as a Hashtable, separate from the key-only list().
     */
    public abstract Hashtable get();
    
    public abstract Enumeration list();
   
    /**
     * The named class needs an accessible no-argument constructor. Reflection errors are wrapped
     * in KLMException, but a class that is not an MMConfig fails the cast with an unwrapped
     * ClassCastException.
     */
    public static MMConfig getInstance(String configClass) throws KLMException{

        if (configInstance == null) {
                try { 
                        Class clazz = Class.forName(configClass);
                        configInstance = (MMConfig)clazz.newInstance();
                } catch (ClassNotFoundException e) {
                        throw new KLMException(e);
                } catch (InstantiationException instantiationException) {
                        throw new KLMException(instantiationException);
                } catch (IllegalAccessException illegalAccessException) {
                        throw new KLMException(illegalAccessException);
                }
        }

        return configInstance;
    }
    
    public static final String getProductVersion() {
        return PRODUCT_VERSION;
    }

    /**
     * Uses MMConfigImpl unless an earlier call already created an instance of another class.
     */
    public static MMConfig getInstance() throws KLMException{
        return getInstance(DEFAULT_CONFIG_IMPL_CLASS); 
    }
    
    public abstract void removeAll() throws KLMException;
   
}
