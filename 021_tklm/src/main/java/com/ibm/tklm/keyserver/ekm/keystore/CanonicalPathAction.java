/*
 * Resolves a file's canonical path in a privileged action; run returns a String or throws
 * IOException.
 */
package com.ibm.tklm.keyserver.ekm.keystore;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

final class CanonicalPathAction implements PrivilegedExceptionAction {

	final File file;

	CanonicalPathAction(File file) {
		this.file = file;
	}

	public Object run() throws IOException {
		return this.file.getCanonicalPath();
	}

}
