package com.ibm.tklm.kmip.adapter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gets resources from the locale specific resource bundle.
 *
 */
public class Messages {
	/**
	 * nls message.properties file name
	 */
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages";
	/**
	 * Loaded once during class initialization; if the bundle is absent, the class cannot be
	 * initialized.
	 */
	private static final ResourceBundle NLS_RESOURCE_BUNDLE 
		= ResourceBundle.getBundle(NLS_BUNDLE_NAME);

	private Messages() { }

	public static String getString(String key) {
		try {
			return NLS_RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
    		// A missing key returns the key wrapped in bangs, e.g. "!foo!", instead of throwing.
    		return '!' + key + '!';
		}
	}
}
