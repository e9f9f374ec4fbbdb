/*
 * Declares the abstract contract for a replication configuration store and holds one lazily
 * created, process-wide instance of it. getInstance(String) loads the named class by reflection
 * and builds it through its no-argument constructor on the first call, then caches it in a static
 * field. Later calls return that cached object. getInstance() passes the default implementation
 * class name.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ReplicationConfig {
	/**
	 * This is the acronym for build level of the component.
	 */
	public static final String BUILD_ACRONYM = "BUILD";
	
	/**
	 * This is the build level of the component, filled in by the build process.
	 */
	public static final String PRODUCT_BUILD_LEVEL = "@BUILD_TIMESTAMP@";
	
	/**
	 * This is the version of the component, filled in by the build process.
	 */
	public static final String PRODUCT_VERSION = "@FIXPAKVERSION@";
	
	/**
	 * Stays null until one getInstance call succeeds and is never reset here.
	 */
	private static ReplicationConfig configInstance = null;
	public static final String DEFAULT_CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ReplicationConfigImpl";
	public abstract void init() throws KLMException;
	public abstract void init(String confFile) throws KLMException;
	public abstract void add(String item, Object value) throws KLMException;
	public abstract int delete(String item) throws KLMException;
	public abstract int replace(String item, Object value) throws KLMException;
	public abstract void reload() throws KLMException;
	public abstract Object get(String item) throws KLMException;
	public abstract Object get(String item, boolean is_encrypted) throws KLMException;
	public abstract void shutdown() throws KLMException;
	public abstract void sync() throws KLMException;
	public abstract void sync(Hashtable config) throws KLMException;
	public abstract void merge(File fileName) throws KLMException;
	public abstract void merge(InputStream inStream) throws KLMException;
	public abstract void load(File fileName) throws KLMException;
	public abstract void load(InputStream inStream) throws KLMException;
	public abstract void write(String fileName) throws KLMException;
	public abstract void write() throws KLMException;
	public abstract Hashtable get();
	public abstract Enumeration list();
	public static ReplicationConfig getInstance(String configClass) throws KLMException {
		// Only the first successful call's configClass counts; once an instance exists, any other
		// class name passed later is ignored.
		if (configInstance == null) {
			try {
				Class clazz = Class.forName(configClass);
				// The class needs an accessible no-argument constructor; a class that is not a
				// ReplicationConfig raises an unchecked ClassCastException that is not wrapped.
				configInstance = (ReplicationConfig) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				// Each reflective failure is wrapped in KLMException and leaves configInstance
				// null, so the next call tries again.
				throw new KLMException(e);
			} catch (InstantiationException ex) {
				throw new KLMException(ex);
			} catch (IllegalAccessException ex) {
				throw new KLMException(ex);
			}
		}
		return configInstance;
	}
	
	/**
	 * Returns the version string
	 * @return the product version
	 */
	public static final String getProductVersion() {
		return PRODUCT_VERSION;
	}
	
	public static ReplicationConfig getInstance() throws KLMException {
		return getInstance(DEFAULT_CONFIG_IMPL_CLASS);
	}
	
	
}
