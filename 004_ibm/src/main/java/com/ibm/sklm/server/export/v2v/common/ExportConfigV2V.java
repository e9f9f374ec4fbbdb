/*
 * Holds export settings read from two properties files resolved against the process working
 * directory, a main file and an additional one, behind one shared instance. getInstance loads both
 * files while the init flag is unset. Lookups check the main file first and fall back to the
 * additional one. Added properties are merged in memory and written back to the additional file,
 * and reload reads that file again.
 */
package com.ibm.sklm.server.export.v2v.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

public final class ExportConfigV2V {

	private static ExportConfigV2V exportConfig = new ExportConfigV2V();
	private static boolean init = false;
	public static String EXPORT_FILE_PROPERTIES = "export.properties";
	public static String ADD_EXPORT_FILE_PROPERTIES = "additonal_export.properties";
	private static Properties properties = new Properties();
	private static Properties add_properties = new Properties();

	private ExportConfigV2V()
	{
		
		
	}
	

	
	public static ExportConfigV2V getInstance()
	{
		// The flag is set by whichever load succeeds, so once either file has loaded, later calls
		// skip loading.
		if(!init)
		{
			init(EXPORT_FILE_PROPERTIES);
			initAddProperties(ADD_EXPORT_FILE_PROPERTIES);
		}
		return exportConfig;
	}
	
	private static void initAddProperties(String fileName)
	{
        try {
			
			
                         add_properties.load(new FileInputStream(fileName));
               init=true;
		} catch (Exception e) { 
			
			e.printStackTrace();
		}
	}
	private static void init(String fileName)
	{
		
			try {
				
				
	                             properties.load(new FileInputStream(fileName));
	                   init=true;
			} catch (Exception e) { 
				
				e.printStackTrace();
			}
	}
	
	public String getProperty(String propertyName )
	{
		// A key present in both files returns the main file's value. A value of "  x " comes back
		// as "x", and a key found in neither file returns null.
		String property = properties.getProperty(propertyName);
		if (property == null)
			property = add_properties.getProperty(propertyName);
		if(property!=null)
		{
			property = property.trim();
		}
		return property;
	}
	
	public void addAdditonalProperties(Properties props)
	{
		// Merged keys overwrite earlier ones, and the whole merged set, not only the new keys, is
		// written to the file.
		add_properties.putAll(props);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(ADD_EXPORT_FILE_PROPERTIES);
			add_properties.save(fileOutputStream,"added additonal properties");
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
	}
	
	public void reload()
	{
		// Properties.load adds to what is already held, so keys removed from the file stay in
		// memory.
		initAddProperties(ADD_EXPORT_FILE_PROPERTIES);
	}
}
