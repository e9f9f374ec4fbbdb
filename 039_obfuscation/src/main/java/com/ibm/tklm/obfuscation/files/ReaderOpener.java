/*
 * Opens a BufferedReader over a FileReader inside a PrivilegedAction. On failure it prints the
 * trace and returns the IOException, which FileUtils.openReader then rethrows.
 */
package com.ibm.tklm.obfuscation.files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.PrivilegedAction;

public final class ReaderOpener implements PrivilegedAction<Object> {
	final File file;
	
	public ReaderOpener(File file) {
		this.file = file;
	}
	
	public Object run() {
		try {
			return new BufferedReader(new FileReader(file));

		} catch (IOException e) {
			e.printStackTrace();
			
			return e; // returned instead of thrown 

		}
	} // End Method
}
