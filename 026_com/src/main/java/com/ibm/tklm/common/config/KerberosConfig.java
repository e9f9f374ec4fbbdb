/*
 * Defines the operations a Kerberos configuration store must offer and hands out one shared
 * instance, created by reflection from a class name. getInstance(String) builds the object only on
 * the first call; later calls return that same object, whatever class name they pass. The instance
 * is not initialized here, so callers must still call init before using the other methods.
 * configFile gives implementations a default path under TKLMUtil.TKLM_ROOT.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;

public abstract class KerberosConfig {
    
    public static final String BUILD_ACRONYM = "BUILD";  
    public static final String PRODUCT_BUILD_LEVEL = "@BUILD_TIMESTAMP@";
    public static final String PRODUCT_VERSION = "@FIXPAKVERSION@";
    
    /**
     * Set by the first successful getInstance call and never cleared, so it lives as long as the
     * class is loaded.
     */
    private static KerberosConfig configInstance = null;
    private static final String IMAGE_LEVEL = "@IMAGELEVEL@";
    /**
     * The default path is TKLM_ROOT followed by "/config/KerberosConfig.properties"; init(String)
     * overwrites it in the implementation.
     */
    protected String configFile = TKLMUtil.TKLM_ROOT+"/config/"+"KerberosConfig.properties";
    public static final String DEFAULT_CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.KerberosConfigImpl";
    
    public abstract void init() throws KLMException;
    
    public abstract void init(String confFile) throws KLMException;
    
    public abstract void add(String item, Object value) throws KLMException;

    public abstract void delete(String item) throws KLMException;

    public abstract void replace(String item, Object value) throws KLMException;

    public abstract void reload() throws KLMException;
        
    public abstract Object get(String item) throws KLMException;
    
    public abstract void shutdown() throws KLMException;

    public abstract void sync() throws KLMException;
    
    public abstract void load(File fileName) throws KLMException;

    public abstract void load(InputStream inStream) throws KLMException;
    
    public abstract void write(String fileName) throws KLMException;

    public abstract void write() throws KLMException;
    
    public abstract Enumeration list();
   
    /**
     * The named class needs an accessible no-argument constructor. Lookup and instantiation errors
     * are wrapped in KLMException, but a class that does not extend KerberosConfig fails the cast
     * with an unwrapped ClassCastException.
     */
    public static KerberosConfig getInstance(String configClass) throws KLMException{

        if (configInstance == null) {
                try { 
                        Class clazz = Class.forName(configClass);
                        configInstance = (KerberosConfig)clazz.newInstance();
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
    
    /**
     * Returns the PRODUCT_VERSION constant exactly as it is written in the source.
     */
    public static final String getProductVersion() {
        return PRODUCT_VERSION;
    }

    /**
     * Uses KerberosConfigImpl unless another class was already registered by an earlier call.
     */
    public static KerberosConfig getInstance() throws KLMException{
        return getInstance(DEFAULT_CONFIG_IMPL_CLASS); 
    }
    
    public static final String getImageLevel() {
        return IMAGE_LEVEL;
    }
    
    public abstract void removeAll() throws KLMException;
    
   
}
