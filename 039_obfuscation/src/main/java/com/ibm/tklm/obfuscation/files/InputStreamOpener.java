/*
 * Opens a FileInputStream inside a PrivilegedAction. On failure it prints the trace and returns
 * the IOException, which FileUtils.openInputStream then rethrows.
 */
package com.ibm.tklm.obfuscation.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivilegedAction;

public final class InputStreamOpener implements PrivilegedAction<Object> {
	final File file;
	
	public InputStreamOpener(File file) {
		this.file = file;
	}
	
	public Object run() {
		try {
			return new FileInputStream(file);

		} catch (IOException e) {
			e.printStackTrace();
			
			return e; // returned instead of thrown 

		}
	} // End Method
}
