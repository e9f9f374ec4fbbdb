/*
 * Resolves message keys against a package-local resource bundle first and then a shared NLS
 * bundle. When neither has the key, it returns the key wrapped in '!' marks instead of throwing.
 */
package com.ibm.tklm.kmip.payloads;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.payloads.messages"; //$NON-NLS-1$

    /** Global error messages from the standard NLS */
    private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

    /**
     * Both bundles load during class initialization; ResourceBundle.getBundle throws
     * MissingResourceException if one is absent, and Messages then fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {

            // Try to get the resource from the nls bundle
            try {
                return NLS_RESOURCE_BUNDLE.getString(key);
            } catch (MissingResourceException e1) {
                return '!' + key + '!';
            }
        }
    }
}
