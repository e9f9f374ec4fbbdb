/*
 * Resolves message keys for this package by trying a package bundle, then a shared NLS bundle. If
 * neither has the key, it returns the key wrapped in exclamation marks, so "Name.0" becomes
 * "!Name.0!".
 */
package com.ibm.tklm.kmip.attributes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.attributes.messages";
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages";
		
	/**
	 * Both bundles load when the class initializes, so a missing bundle makes class loading fail
	 * instead of single lookups.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException  e) {
			try {
				return NLS_RESOURCE_BUNDLE.getString(key);
			}
			catch (MissingResourceException e2) {
				return '!' + key + '!';
			}
		}
	}
}
