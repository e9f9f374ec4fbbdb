/*
 * Checks whether a file exists in a privileged action that throws no checked exception; run
 * returns a boxed Boolean.
 */
package com.ibm.tklm.keyserver.ekm.keystore;

import java.io.File;
import java.security.PrivilegedAction;

final class FileExistsAction implements PrivilegedAction {

	final File fileToCheck;

	FileExistsAction(File fileToCheck) {
		this.fileToCheck = fileToCheck;
	}

	public Object run() {
		if (this.fileToCheck.exists()) {
			return new Boolean(true);
		}
		return new Boolean(false);
	}

}
