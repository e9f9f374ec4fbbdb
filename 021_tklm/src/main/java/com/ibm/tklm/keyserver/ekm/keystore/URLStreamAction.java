/*
 * Opens a URL's content stream in a privileged action; run returns the InputStream and passes
 * IOException on.
 */
package com.ibm.tklm.keyserver.ekm.keystore;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class URLStreamAction implements PrivilegedExceptionAction {

	final URL url;

	URLStreamAction(URL url) {
		this.url = url;
	}

	public Object run() throws IOException {
		return this.url.openStream();
	}

}
