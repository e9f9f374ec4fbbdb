package com.ibm.tklm.kmip;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String 			BUNDLE_NAME = "com.ibm.tklm.kmip.messages";

    private static final String 			NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages";
    
    /**
     * Both bundles load the first time the class is used. If either is missing, class
     * initialization fails and no lookup works.
     */
    private static final ResourceBundle 	RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private static final ResourceBundle 	NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
        	// first try the NON-NLS bundle and if the value is not found
        	// then try the NLS bundle, if none of the bundle has the message
        	// key then return the key value
        	try {
        		// A key present in both bundles always resolves to the non-NLS value.
        		return RESOURCE_BUNDLE.getString(key);
        	} catch (MissingResourceException e) {
        		return NLS_RESOURCE_BUNDLE.getString(key);
        	}
            
            				
        } catch (MissingResourceException e) {
            // For example, an unknown "KMIPText.999" comes back as "!KMIPText.999!".
            return '!' + key + '!';
        }
    }
}
