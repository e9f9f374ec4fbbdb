/*
 * Lowercases the suffix but not the name, so suffix ".DAT" accepts "x.dat" but rejects "x.DAT";
 * FileUtils.findFirstFileEndingWith filters with it.
 */
package com.ibm.tklm.obfuscation.files;

import java.io.File;
import java.io.FilenameFilter;

// Helper Classes ---------------------------------------------------------	
public final class SuffixFilter implements FilenameFilter {
	final String suffix;
	
	public SuffixFilter(String suffix) {
		this.suffix = suffix;
	}
	
	public boolean accept(File dir, String fileName) {
		if (fileName.endsWith(suffix.toLowerCase()))
			return true;
		
		return false;
	}

}
