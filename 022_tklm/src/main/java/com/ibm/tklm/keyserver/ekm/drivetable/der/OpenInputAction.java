/*
 * Privileged action that opens the named file as a FileInputStream and returns it as an Object.
 * The caller must cast and close the stream, and a missing file surfaces as an IOException from
 * run.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.der;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

/**
 * Opens the drive table file for reading, with the rights of the server.
 */
class OpenInputAction implements PrivilegedExceptionAction {

	final String fileName;

	OpenInputAction(FileDriveTable table, String fileName) {
		this.fileName = fileName;
	}

	public Object run() throws IOException {
		return new FileInputStream(fileName);
	}
}
