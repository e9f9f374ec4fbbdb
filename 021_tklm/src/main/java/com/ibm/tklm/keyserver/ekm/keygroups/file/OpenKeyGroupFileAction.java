/*
 * Wraps opening a key group file for reading in a privileged action, so a caller can run it under
 * an access controller and receive the open FileInputStream.
 */
package com.ibm.tklm.keyserver.ekm.keygroups.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

class OpenKeyGroupFileAction implements PrivilegedExceptionAction {

	final KeyGroupFileHandler handler;
	final String fileName;

	OpenKeyGroupFileAction(KeyGroupFileHandler paramKeyGroupFileHandler, String paramString) {
		this.handler = paramKeyGroupFileHandler;
		this.fileName = paramString;
	}

	public Object run() throws IOException {
		return new FileInputStream(this.fileName);
	}
}
