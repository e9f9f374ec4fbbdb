/*
 * Looks up message texts by key, first in the managed-objects bundle and then in the shared NLS
 * bundle; both bundles are loaded once, when the class initializes.
 */
package com.ibm.tklm.kmip.managedobjects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.managedobjects.messages"; //$NON-NLS-1$
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException m) {
			try {
				return NLS_RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e) {
				// Neither bundle has the key, so it is returned wrapped: KMIPTemplate.3 becomes
				// !KMIPTemplate.3!.
				return '!' + key + '!';
			}
		}
	}
}
