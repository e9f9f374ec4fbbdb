/*
 * Maps message keys to text for this package, trying its own bundle and then a shared bundle
 * before falling back to the key itself.
 */
package com.ibm.tklm.kmip.proxy;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.tklm.kmip.proxy.messages"; //$NON-NLS-1$
	private static final String NLS_BUNDLE_NAME = "com.ibm.tklm.kmip.msg.nls.messages"; //$NON-NLS-1$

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
			    // A key in neither bundle comes back marked, for example "X.0" gives "!X.0!".
			    return '!' + key + '!';
			}
		}
	}
}
