/*
 * Declares the configuration contract: reading, changing and removing items, loading or merging
 * from files or streams, and writing or syncing back. It also hands out one shared instance that
 * it builds by reflection. getInstance loads the named class and keeps the first instance it
 * builds in a static field, so later calls return that same object whatever class name they pass.
 * The no-argument form names ConfigImpl. getInstance never calls init on the object it returns.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Config {
    public static final String BUILD_ACRONYM = "BUILD";
    public static final String PRODUCT_BUILD_LEVEL = ("202304071902");
    public static final String PRODUCT_VERSION = "4.1.0.5";
	/**
	 * Holds the first instance built and is never reset, so the first successful getInstance call
	 * fixes the class for the rest of the run.
	 */
	private static Config configInstance = null;

    private static final String IMAGE_LEVEL = "4.1.0.5";

    public static final String DEFAULT_CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ConfigImpl";

    public abstract void init() throws KLMException;

    public abstract void init(String parmLevel) throws KLMException;

    public abstract void add(String item, Object value) throws KLMException;

    public abstract void delete(String item) throws KLMException;

    public abstract void replace(String item, Object value) throws KLMException;

    public abstract void reload() throws KLMException;

    public abstract Object get(String item) throws KLMException;

    public abstract void shutdown() throws KLMException;

    public abstract void sync() throws KLMException;

    public abstract void sync(Hashtable config) throws KLMException;

    public abstract void merge(File file) throws KLMException;

    public abstract void merge(InputStream stream) throws KLMException;

    public abstract void load(File file) throws KLMException;

    public abstract void load(InputStream stream) throws KLMException;

    public abstract void write(String item) throws KLMException;

    public abstract void write() throws KLMException;

    public abstract Hashtable get();

    public abstract Enumeration list();

	/**
	 * Each reflection failure is wrapped in KLMException with the original as its cause. A class
	 * that is not a Config subclass instead fails the cast with ClassCastException, which is not
	 * caught here.
	 */
	public static Config getInstance(String className) throws KLMException {

		if (configInstance == null) {
			try {
			
				@SuppressWarnings("rawtypes")
				Class c = Class.forName(className);
				// Class.newInstance needs a no-argument constructor that Config can reach; the
				// default ConfigImpl is package-private but shares this package.
				configInstance = (Config)c.newInstance();
				
			} catch (ClassNotFoundException cnfe) {
				
				throw new KLMException(cnfe);
			} catch (InstantiationException ie) {
				
				throw new KLMException(ie);
			} catch (IllegalAccessException iae) {
				
				throw new KLMException(iae);
			}
		}
		return configInstance;
	}
	
	public static final String getProductVersion() {
		return PRODUCT_VERSION; 
	}


	/**
	 * Returns the shared instance, building a ConfigImpl only if none exists yet.
	 */
	public static Config getInstance() throws KLMException {
		return getInstance(DEFAULT_CONFIG_IMPL_CLASS);
	}

    public static final String getImageLevel() {
        return IMAGE_LEVEL;
    }

}
