/*
 * Looks up message text by key, trying this package's bundle first and then a shared NLS bundle.
 */
package com.ibm.tklm.kmip.baseobjects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.baseobjects.messages"; //$NON-NLS-1$

	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

	/**
	 * Both bundles load when the class is initialised; if either one is absent,
	 * ResourceBundle.getBundle throws and the class cannot be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final ResourceBundle NLS_RESOURCE_BUNDLE = ResourceBundle.getBundle(NLS_BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			try {
				return NLS_RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException nlsEx) {
				// A key found in neither bundle comes back wrapped in exclamation marks instead of
				// raising an exception, so "KMIPTransparentRSAPrivateKey.1" becomes
				// "!KMIPTransparentRSAPrivateKey.1!".
				return '!' + key + '!';
			}
		}
	}
}
