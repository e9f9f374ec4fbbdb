/*
 * Looks up display strings by key, first in this package's bundle and then in the shared NLS
 * bundle. Both bundles are loaded once, when the class initializes.
 */
package com.ibm.tklm.kmip.datastructures;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.datastructures.messages"; //$NON-NLS-1$
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);
	private static final ResourceBundle NLS_RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(NLS_BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			try {
				return NLS_RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e1) {
				// A key missing from both bundles comes back wrapped in exclamation marks, e.g.
				// !Foo.1!, instead of causing an exception.
				return '!' + key + '!';
			}
		}
	}

	
}
