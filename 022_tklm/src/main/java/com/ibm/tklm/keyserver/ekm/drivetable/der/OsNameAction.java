/*
 * Privileged action that returns the os.name system property as an Object, which the caller casts
 * to String.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.der;

import java.security.PrivilegedAction;

/**
 * Reads the name of the operating system, with the rights of the server.
 */
class OsNameAction implements PrivilegedAction {

	OsNameAction(FileDriveTable table) {
	}

	public Object run() {
		return System.getProperty("os.name");
	}
}
