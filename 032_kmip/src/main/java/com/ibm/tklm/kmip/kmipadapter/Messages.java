/*
 * Resolves message text by key from the adapter package's bundle, falling back to the shared NLS
 * bundle. Both bundles load when the class initializes. An unknown key returns the key between
 * exclamation marks, for example "!A.1!", rather than throwing.
 */
package com.ibm.tklm.kmip.kmipadapter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.kmipadapter.messages"; //$NON-NLS-1$

	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle
			.getBundle(NLS_BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			try {
				return NLS_RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e1) {
				return '!' + key + '!';
			}
		}
	}
}
