/*
 * Privileged action that opens the named file as a FileOutputStream, which creates the file or
 * truncates its current contents. The caller must cast and close the stream.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.der;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

/**
 * Opens the drive table file for writing, with the rights of the server.
 */
class OpenOutputAction implements PrivilegedExceptionAction {

	final String fileName;

	OpenOutputAction(FileDriveTable table, String fileName) {
		this.fileName = fileName;
	}

	public Object run() throws IOException {
		return new FileOutputStream(fileName);
	}
}
