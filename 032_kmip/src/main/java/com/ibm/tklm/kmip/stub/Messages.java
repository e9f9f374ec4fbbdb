/*
 * Looks up the text for this package's message keys, checking the package bundle first and the
 * shared bundle second.
 */
package com.ibm.tklm.kmip.stub;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.stub.messages"; //$NON-NLS-1$
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

	/**
	 * Both bundles load once, when the class initialises, rather than on each lookup.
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
			} catch (MissingResourceException ne) {
			    // An unknown key yields the key between exclamation marks, such as "!X.0!" for
			    // "X.0".
			    return '!' + key + '!';
			}
		}
	}
}
