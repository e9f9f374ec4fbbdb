/*
 * Looks up localized message text by key for the decoder. It checks a decoder-specific resource
 * bundle first and a shared NLS bundle second, so the decoder can format its log and exception
 * text without knowing which bundle holds a key.
 */
package com.ibm.tklm.kmip.decoder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.decoder.messages"; //$NON-NLS-1$

    private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

    /**
     * Both bundles load when the class initializes, so a bundle that cannot be found makes the
     * class fail to initialize rather than fall back.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    // Fallback bundle for keys missing from the decoder bundle
    private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Never throws for an unknown key: if neither bundle has it, the key comes back wrapped in
     * exclamation marks, e.g. key X gives "!X!", so a missing entry shows up in the log instead of
     * failing the decode.
     */
    public static String getString(String key) {
        String keyValue = null;
        try {
            keyValue = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
        	try {
                keyValue = NLS_RESOURCE_BUNDLE.getString(key);
            }catch (MissingResourceException e1) {            	
                keyValue = '!' + key + '!';
            }            
        } 
        return keyValue;
    }
}
