/*
 * Gives callers one shared implementation of an abstract API for updating and deleting
 * configuration, whose concrete class is loaded by name at runtime. A static initializer first
 * prepares the shared Config and the debug tracer. getInstance then loads, checks and caches the
 * implementation, and every later call returns the cached object. Each abstract operation takes a
 * Properties set and returns an int.
 */
package com.ibm.tklm.common.ksinterface;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Properties;

public abstract class KSConfigInterface  {
	
	/**
	 * Shared with the debug tracer during class setup; it stays null if Config.getInstance throws.
	 */
	static Config config;
	static KMSDebug debug;
	static final String className = "com.ibm.tklm.common.ksinterface.KSConfigInterface";
	
    /**
     * The single instance of the config interface implementation
     */
    private static KSConfigInterface instance = null;
	
    public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RESTART_APP = 2;
	public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;
	public static final int STATUS_NO_DELETE_READ_ONLY = 4;
	

	
	
	static {
       
    	// Failures here are only printed, so class loading still completes; debug.init below is
    	// skipped when no Config was obtained.
    	try{
    		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
    		config.init();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	debug = KMSDebug.getInstance();
    	if(config != null){
    		try{
    			debug.init(config);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    	
    }
	
	public static KSConfigInterface getInstance()throws KLMException{
		
		// Exceptions thrown further down leave without the matching debug.exit trace.
		debug.entry("all", className, "getInstance");
		
		// A failed lookup leaves instance null, so the next call runs the reflective load again.
		if(instance != null) {
			debug.exit("all", className, "getInstance");
			return instance;
		}
		
		  Class c = null;
          Object o = null;
          try {
              c = Class.forName("com.ibm.tklm.keyserver.api.KSConfigInterfaceImpl");
          } catch (ClassNotFoundException cnfe){
          	throw (KLMException)new KLMException().initCause(cnfe);
          }

          try {
              // Class.newInstance needs an accessible no-argument constructor; failures surface as
              // one of the two exceptions wrapped below, with the original kept as the cause.
              o = c.newInstance();
          } catch (InstantiationException ie) {
          	throw (KLMException)new KLMException().initCause(ie);
          } catch (IllegalAccessException iae) {
          	throw (KLMException)new KLMException().initCause(iae);

          }

          if (!(o instanceof KSConfigInterface)) {
              throw new KLMException("The instantiated object is not instance of KSConfigInterface");
          }
          
          debug.trace("all", className,"getInstance","Got KSConfigInterface impl");
          
          instance = (KSConfigInterface)o;
          
          debug.exit("all", className,"getInstance");
          
          return instance;
		
	}
	
	public abstract int updateConfig(Properties prop) throws KLMException;
	
	public abstract int deleteConfig(Properties prop) throws KLMException;

	public abstract int updateConfiguration(Properties prop) throws KLMException;
	
	public abstract int deleteConfiguration(Properties prop) throws KLMException;
}
