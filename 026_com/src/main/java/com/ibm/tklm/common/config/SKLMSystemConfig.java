/*
 * Keeps a lazily created single instance that holds the container system properties, read from the
 * file path given by TKLMUtil. Reads go to the in-memory table, which is re-read from disk only
 * when getAllProperties(true) is called. addOrReplace updates the table and rewrites the whole
 * file at once. A null path or a missing file leaves the table empty.
 */
package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class SKLMSystemConfig {
	
	static KMSDebug debug = KMSDebug.getDebug();
	private static final String className = SKLMSystemConfig.class.getName();
	static SKLMSystemConfig config;
	private Properties properties = new Properties();
	private String configFile = null;
	
	/**
	 * Creates the instance on the first call, which reads the file; later calls return that same
	 * object.
	 */
	public static SKLMSystemConfig getInstance() throws KLMException
	{
		if(config==null)
		{
			config = new SKLMSystemConfig();
		}
		return config;
	}
	private SKLMSystemConfig() throws KLMException
	{
		configFile = TKLMUtil.getsklmContainerSystemConfigFile();
		load();
	}
	private void load() throws KLMException {
		if(configFile == null)
		{
			debug.trace("replication",	className, "load()", "Nothing to Load. Config file not available");
			return;
		}
		synchronized (properties) {

			FileInputStream fis = null;
			
			try {
				debug.trace("replication",	className, "load", configFile);
				fis = new FileInputStream(configFile);
				properties.clear();
				properties.load(fis);				
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				System.out.println("Config.load, IO: " + e.getMessage());
				throw new KLMException(e);
			} finally { 
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					
				}	
			}
		}
		
	}

	/**
	 * Failures are logged, not thrown, and the value stays set in memory even when the file write
	 * fails; a null item or value already fails in setProperty.
	 */
	public void addOrReplace(String item, String value) throws KLMException {
		try{
			properties.setProperty(item, value);
			FileOutputStream out = new FileOutputStream(configFile);
			properties.store(out, null);
			out.close();
		}catch(Exception e2){
			debug.error("server",  className, "addOrReplace","Error updating user password in SklmSensitivePropertiesFile. error:"+e2.getMessage(),e2);
		}  
	}
	/**
	 * Returns the stored string untrimmed, or null when the key is absent.
	 */
	public String get(String item) throws KLMException {
		return (String)properties.get(item);
	}
	
    public HashMap<String, String> getAllProperties() throws KLMException
    {
    	return getAllProperties(false);
    }
    public HashMap<String, String> getAllProperties(boolean reload) throws KLMException
    {
    	if(reload)
    	{
    		this.load();
    	}
        HashMap<String,String> map = new HashMap<String,String>();
        // stringPropertyNames lists only keys whose key and value are both strings; the copy lets
        // callers change the map without touching the settings.
        for (String name : properties.stringPropertyNames() ) {
           map.put(name, properties.getProperty(name));
        }
        
        return map;
    }

    
}
