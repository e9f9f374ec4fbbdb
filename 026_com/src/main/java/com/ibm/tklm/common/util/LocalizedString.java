package com.ibm.tklm.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to get the string for a given locale.
 */
public class LocalizedString
{
	/** 
	 * Internal copyright.
	 */
    private static final String COPYRIGHT =
        "\nLicensed Materials - Property of Acme Vendor\n" +
        "(C)Copyright Acme Vendor 2008.\n" +
        "All Rights Reserved\n" +
        "US Government Users Restricted Rights - Use, duplication\n" +
        "or disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\n";

    /** 
     * Name of this class.
     */
    private final static String CLASS_NAME = LocalizedString.class.getName();
    
	/** 
	 * Trace logger, where FINER is used for all messages and tracing. FINE is used for catches
	 * and all other levels (INFO or above) are not used.
	 */
	private final static Logger trcLogger =
		Logger.getLogger(CLASS_NAME);
	
    /** <p> 
     * This method looks up the string in the property file from the given file and key.
     * It returns the string formatted with the given parameters
     * and within the indicated locale.
     * If the lookup fails, a MissingResourceException error message is returned
     * along with the supplied parameters.
     * </p>
     * @param file is the name of the property file.
     * @param key is the key used to find the string in the resource file.
     * @param parms is an array of parameters, if null then the resource string is returned.
     * @param locale indicates the locale where the text originated from.
     */
	public static String getLocalizedString(String file, String key,
			Object[] parms, Locale locale)
	{    	
		// Trace entry
		
		if (trcLogger.isLoggable(Level.FINER))
		{
			// parms goes in as a single element, so the trace shows the array reference, not its
			// contents.
			Object[] traceParms = {file, key, parms, locale};
			
	        trcLogger.entering(CLASS_NAME, "getLocalizedString", traceParms);
		}

		// Look up the resource string
	    
	    String msg = null;

		try 
		{
	        // Build formatting object with the text of resource file string.
        	// resource file base-name is of the format:
        	//    local-file-base-name + '_' + lang + '_' + country (+ '_' + variant)?
        	// resource file suffix is: '.properties'
	        
	        ResourceBundle bundle = ResourceBundle.getBundle(file, locale);
            // Both getBundle and getString throw MissingResourceException, which is handled below.
            String resource = bundle.getString(key);
        
            // If parameters are present, then format them; otherwise return the resource
	        
            if (parms == null)
            {
            	// With null parms the raw text is returned, so apostrophes and {n} placeholders
            	// stay as written. An empty, non-null array still goes through MessageFormat,
            	// which turns '' into '.
            	msg = resource;
            }
            else
        	{
		        MessageFormat messageFormat = new MessageFormat(resource, locale);

		        // Plain {n} arguments are formatted in this locale. Typed ones such as {0,number}
		        // are built by the constructor with this locale as well.
		        messageFormat.setLocale(locale);
			    
			    msg = messageFormat.format(parms);
        	}
		}

		// If not found return the exception string along with the parms.
	    // This is so at least some message for the error is in the logs,
	    // without having entries in each resource file.
	    
		catch (MissingResourceException mre)
		{
	        if (trcLogger.isLoggable(Level.FINE))
			{
				trcLogger.throwing(CLASS_NAME, "getLocalizedString", mre);
			}
	       
	       // Example: parms {"a", null} give "<exception message>: a, null".
	       StringBuffer sb = new StringBuffer(100);
	       
	       sb.append(mre.getLocalizedMessage());
	       
	       if (parms != null && parms.length > 0) 
	       {
	    	   sb.append(": ");
	    	   
	    	   // The last element is appended after the loop so that no trailing ", " is left.
	    	   for (int i = 0; i < parms.length - 1; i++)
	    	   {
	    		   sb.append(parms[i] == null ? "null" : parms[i].toString());
	    		   sb.append(", ");
	    	   }
	    	   
	    	   sb.append(parms[parms.length - 1] == null ? 
	    			   "null" : parms[parms.length - 1].toString());	    	   
	       }
	       
	       msg = sb.toString();
		}
        
		if (trcLogger.isLoggable(Level.FINER))
		{
	        trcLogger.exiting(CLASS_NAME, "getLocalizedString", msg);
		}

		return msg; 
	}
}
