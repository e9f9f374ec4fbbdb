/*
 * Resolves message text by key, trying the transport bundle first and then the shared bundle, so
 * callers always get a string back instead of a MissingResourceException.
 */
package com.ibm.tklm.kmip.transport;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.transport.messages"; //$NON-NLS-1$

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
			} catch (MissingResourceException ex) {
				// A key found in neither bundle is returned wrapped in exclamation marks, so
				// "SSLTransport.7" becomes "!SSLTransport.7!" and shows up in the logs.
				return '!' + key + '!';
			}
		}
	}
}
