/*
 * Reads a key string from a file in a given directory, or in the crypto home directory, and
 * accepts it only if its KeyCipher.digest matches the contents of a companion checksum file.
 * readKeyFile first checks that the directory and the key file exist. It then joins the file's
 * lines and calls readChecksum and verifyChecksum. Any failure prints a message and throws a plain
 * Exception. File names and messages come from STRINGS, which the static block fills once at class
 * load.
 */
package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.utils.CryptoFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * This class helps to read the key file and verify it against its checksum file.
 */

public class KeyFileReader implements KeyFileSource {

	/* TABLE OF STRING CONSTANTS, UNPACKED WHEN THE CLASS IS LOADED */
	private static final String[] STRINGS;

	static {
		// Each packed part is a run of chunks. The first chunk's length comes from firstLengths,
		// and each later length is the char just before its chunk. Every char is XORed with a mask
		// that cycles every seven positions, and the results fill strings in order.
		String[] strings = new String[11];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\u001e', '\r' };

		for (int part = 0; part < packed.length; part++) {
			String data = packed[part];
			char chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 98;
						break;
					}
					chars[j] = (char) (chars[j] ^ mask);
					j++;
				} while (j < chars.length);
				strings[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length()) {
					break;
				}
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		STRINGS = strings;
	}
	
	/* READ KEY FILE */
	public static String readKeyFile(String dirName) throws Exception {
		String encryptedKeyString = null;
		File dir = new File(dirName);
		
		if(!dir.exists()) {
			System.out.println(STRINGS[6] + dirName + STRINGS[7]);
            throw new Exception(STRINGS[1]);
		}
		
		String keyFileName = dirName + File.separator + STRINGS[9];
		File keyFile = new File(keyFileName);

		if(!keyFile.exists()) {
			System.out.println(STRINGS[2]);
            throw new Exception(STRINGS[5]);
		}

		BufferedReader keyFileReader = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			keyFileReader = CryptoFileUtils.openReader(keyFile);
			// Lines are joined with no separator, so the digest covers the content without line
			// breaks. The checksum file is read the same way, so a trailing newline there still
			// compares equal.
			for(String line; (line = keyFileReader.readLine()) != null;) {
				sb.append(line);
			}
			encryptedKeyString = sb.toString();
		} catch(IOException ioe) {
			ioe.printStackTrace();
			throw new Exception(STRINGS[3]);
		} finally {
			try {
				if(keyFileReader != null) {
					keyFileReader.close();
				}
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		// The checksum file is only looked for after the key file was read, so a missing key file
		// is reported before a missing checksum file.
		boolean checked = verifyChecksum(encryptedKeyString, readChecksum(dirName));
		if(!checked) {
			System.out.println(STRINGS[8]);
            throw new Exception(STRINGS[4]);
		}
		
		return encryptedKeyString;
	}
	
	/* READ CHECKSUM */
	private static String readChecksum(String dirName) throws Exception {
		String checksum = null;
		
		String keyChecksumFileName = dirName + File.separator + STRINGS[10];
		File keyChecksumFile = new File(keyChecksumFileName);

		if(!keyChecksumFile.exists()) {
			System.out.println(STRINGS[0]);
            throw new Exception(STRINGS[5]);
		}

		BufferedReader keyChecksumFileReader = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			keyChecksumFileReader = CryptoFileUtils.openReader(keyChecksumFile);
			
			for(String line; (line = keyChecksumFileReader.readLine()) != null;) {
				sb.append(line);
			}
			
			checksum = sb.toString();
		} catch(IOException ioe) {
			ioe.printStackTrace();
			throw new Exception(STRINGS[4]);
		} finally {
			try {
				if(keyChecksumFileReader != null) {
					keyChecksumFileReader.close();
				}
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return checksum;
	}
	
	/* VERIFY CHECKSUM */
	private static boolean verifyChecksum(String inputKey, String oldsum) throws Exception {
		String newsum = null;
		
		newsum = KeyCipher.digest(inputKey);
		// This is plain string equality, so the stored checksum must match the encoded digest
		// character for character.
		return newsum.equals(oldsum);
	}
	
	/* READ FILE FROM DEFAULT CRYPTO PLACE */
	public static String readDefaultKeyFile() throws Exception {
		return readKeyFile(CryptoFileUtils.getHomeDirPath());
	}
}
