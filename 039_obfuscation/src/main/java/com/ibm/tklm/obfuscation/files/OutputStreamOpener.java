/*
 * Opens a FileOutputStream inside a PrivilegedAction. On failure it prints the trace and returns
 * the IOException, which FileUtils.openOutputStream then rethrows.
 */
package com.ibm.tklm.obfuscation.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivilegedAction;

public final class OutputStreamOpener implements PrivilegedAction<Object> {
	final File file;
	
	public OutputStreamOpener(File file) {
		this.file = file;
	}
	
	public Object run() {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			
			return e; // returned instead of thrown 

		}
	} // End Method
}
