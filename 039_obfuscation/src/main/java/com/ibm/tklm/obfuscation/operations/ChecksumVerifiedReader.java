/*
 * Returns the text of a file in a given directory, or in the directory from
 * FileUtil.getConfigPath, only after checking that CryptoUtil.digest of that text equals the text
 * stored in a second file in the same directory. readVerifiedFile checks that the directory and
 * the first file exist and joins all its lines. It then calls readDigestFile for the stored value
 * and matchesDigest to compare the two. A missing file, a read failure or a mismatch throws an
 * Exception, and file names and messages come from the shared decodedStrings table.
 */
package com.ibm.tklm.obfuscation.operations;

import com.ibm.tklm.obfuscation.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class ChecksumVerifiedReader implements Operation {

	/**
	 * configPath must name a directory holding both files, and the contents are returned only
	 * after the comparison passes.
	 */
	public static String readVerifiedFile(String configPath) throws Exception {

		String contents = null;
		boolean match = false;

		File fileDir = new File(configPath);
		try {
			if (!fileDir.exists()) {
				System.out.println(decodedStrings[8] + configPath + decodedStrings[4]);
				throw new Exception(decodedStrings[3]);
			}
		} catch (Exception e) {
			throw e;
		}
		String filePath = configPath + File.separator + decodedStrings[0];

		File configFile = new File(filePath);

		try {
			if (!configFile.exists()) {
				System.out.println(decodedStrings[2]);
				throw new Exception(decodedStrings[9]);
			}
		} catch (Exception e) {
			throw e;
		}

		BufferedReader bufferedReader = null;
		StringBuffer contentBuffer = new StringBuffer();
		try {
			bufferedReader = FileUtil.openReader(configFile);
			String nextLine;
			while ((nextLine = bufferedReader.readLine()) != null) {
				// Line breaks are dropped, so the lines "a" and "b" become "ab", and that joined
				// string is what gets digested.
				contentBuffer.append(nextLine);
			}
			contents = contentBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is replaced by a plain Exception after its trace is printed, and the
			// finally block still closes the reader.
			throw new Exception(decodedStrings[1]);
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// The stored digest is read only after the contents were read without error.
		String digest = readDigestFile(configPath);

		match = matchesDigest(contents, digest);
		try {
			if (!match) {
				System.out.println(decodedStrings[7]);
				throw new Exception(decodedStrings[6]);
			}
		} catch (Exception e) {
			throw e;
		}

		return contents;
	}

	/**
	 * Reads the second file the same way, so a trailing newline after the stored digest does not
	 * affect the comparison.
	 */
	private static String readDigestFile(String configPath) throws Exception {
		BufferedReader bufferedReader = null;
		String match = null;

		String digestPath = configPath + File.separator + decodedStrings[10];

		File digestFile = new File(digestPath);

		try {
			if (!digestFile.exists()) {
				System.out.println(decodedStrings[5]);
				throw new Exception(decodedStrings[9]);
			}
		} catch (Exception e) {
			throw e;
		}

		StringBuffer contentBuffer = new StringBuffer();
		try {
			bufferedReader = FileUtil.openReader(digestFile);
			String nextLine;
			while ((nextLine = bufferedReader.readLine()) != null) {
				contentBuffer.append(nextLine);
			}
			match = contentBuffer.toString();
			return match;
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(decodedStrings[6]);
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private static boolean matchesDigest(String configString, String digest) throws Exception {
		boolean match = false;
		String calculatedSum = CryptoUtil.digest(configString);
		// The comparison is exact and case-sensitive, so spaces or different letter case in the
		// stored digest cause a mismatch.
		match = calculatedSum.equals(digest);
		return match;
	}

	public static String readDefaultVerifiedFile() throws Exception {
		String configPath = FileUtil.getConfigPath();
		return readVerifiedFile(configPath);
	}

	/**
	 * Holds eleven entries filled once when the class loads, which are then shared by all the
	 * methods above.
	 */
	private static final String[] decodedStrings;

	// Decodes the XOR-encoded string pool used for messages and file names.
	static {
		String obfuscatedStrings = "";
		String[] decodedStringsLocal = new String[11];
		for (int i = 0, j = -1, k = 13, l = obfuscatedStrings.length(), tmp = -1;;) {
			j++;
			String currentChunk = obfuscatedStrings.substring(j, j + k);
			char[] tmpArray = currentChunk.toCharArray();
			int m = tmpArray.length;
			int n = 0;
			do {
				tmpArray[n] = (char) (tmpArray[n] ^ (char) ((n % 7 != 0) ? ((n % 7 != 1) ? ((n % 7 != 2) ? ((n % 7 != 3) ? ((n % 7 != 4) ? ((n % 7 != 5) ? 101 : 118) : 97) : 28) : 91) : 63) : 104));
				n++;
			} while (n < m);
			String localString = new String(tmpArray).intern();
			decodedStringsLocal[i++] = localString;
			if ((j += k) < l) {
				k = obfuscatedStrings.charAt(j);
				continue;
			}
			if (tmp == 0) {
				break;
			}
			obfuscatedStrings = "";
			l = obfuscatedStrings.length();
			k = 10;
			j = -1;
			tmp = 0;
		}
		decodedStrings = decodedStringsLocal;
	}

}
