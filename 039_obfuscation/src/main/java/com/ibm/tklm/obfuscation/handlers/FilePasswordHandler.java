package com.ibm.tklm.obfuscation.handlers;

import com.ibm.tklm.obfuscation.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;

/**
 * Encrypts passwords with the keys held in the user secret file instead of the key file in the
 * data directory.
 */
public class FilePasswordHandler extends EncryptionPasswordHandler {
	private final File secretFile;

	public FilePasswordHandler(File secretFile) {
		this.secretFile = secretFile;
	}

	protected String readKeys() throws Exception {
		BufferedReader reader = FileUtil.openReader(secretFile);
		try {
			StringBuffer keys = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				keys.append(line);
			}
			return keys.toString();
		} finally {
			reader.close();
		}
	}
}
