/*
 * Reads a text file from a keystore directory, joins its lines and returns it only when
 * Crypto.hash of that text equals the text of a companion hash file in the same directory.
 * readDefault gets the directory from FileUtils.getKeystoreDir and hands it to readVerified.
 * readVerified checks the directory, reads the main file, then calls readFileContents and
 * matchesHash. Each failure prints one entry of the decoded string table and throws a plain
 * Exception with another entry.
 */
package com.ibm.tklm.obfuscation.store;

import com.ibm.tklm.obfuscation.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class SignedFileReader implements StoreComponent {

	/**
	 * Filled once by the static block; file names and messages are read from it by fixed index.
	 */
	private static final String[] strings;

	static {
		// Decodes the packed string table: each chunk is XORed with a key picked by index modulo 7
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk; each later length is the char that follows a chunk, and when
		// the first input runs out the loop starts over on the second input with length 25.
		char chunkLength = '\n';
		int pos = -1;
		boolean secondPart = false;
		for (;;) {
			pos++;
			char[] arrayOfChar = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 75;
					break;
				case 4:
					key = 66;
					break;
				case 5:
					key = 74;
					break;
				default:
					key = 57;
				}
				arrayOfChar[n] = ((char) (arrayOfChar[n] ^ key));
				n++;
			} while (n < arrayOfChar.length);
			decoded[count++] = new String(arrayOfChar).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0019';
			pos = -1;
			secondPart = true;
		}
		strings = decoded;
	}

	public static String readVerified(String keystoreDirPath) throws Exception {
		File keystoreDir = new File(keystoreDirPath);
		if (!keystoreDir.exists()) {
			System.out.println(strings[5] + keystoreDirPath + strings[2]);

			throw new Exception(strings[4]);
		}

		String filePath = keystoreDirPath + File.separator
				+ strings[3];
		File signedFile = new File(filePath);
		if (!signedFile.exists()) {
			System.out.println(strings[9]);
			throw new Exception(strings[0]);
		}

		String fileContent = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			br = FileUtils.openReader(signedFile);

			// Lines are joined with no terminators, so the hash covers the content without line
			// breaks.
			String read = br.readLine();
			while (read != null) {
				sb.append(read);
				read = br.readLine();
			}
			fileContent = sb.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new Exception(strings[6]);
		} finally {
			// Runs on success and on the rethrown failure alike; a close error is only printed and
			// never replaces the result.
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Runs only after the main file is fully read; a missing hash file throws inside
		// readFileContents before any comparison.
		boolean fileVerified = matchesHash(fileContent,
				readFileContents(keystoreDirPath));
		if (!fileVerified) {
			System.out.println(strings[10]);
			throw new Exception(strings[1]);
		}

		return fileContent;
	}

	private static String readFileContents(String keystoreDirPath)
			throws Exception {
		String filePath = keystoreDirPath + File.separator + strings[7];

		File hashFile = new File(filePath);
		if (!hashFile.exists()) {
			System.out.println(strings[8]);
			throw new Exception(strings[0]);
		}
		String hashContent = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			br = FileUtils.openReader(hashFile);

			String read = br.readLine();
			while (read != null) {
				sb.append(read);
				read = br.readLine();
			}
			hashContent = sb.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new Exception(strings[1]);
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return hashContent;
	}

	private static boolean matchesHash(String fileContents, String fileHash)
			throws Exception {
		String actualHash = Crypto.hash(fileContents);

		// Exact, case-sensitive match of the two encoded digest strings.
		return actualHash.equals(fileHash);
	}

	public static String readDefault() throws Exception {
		String keystoreDirPath = FileUtils.getKeystoreDir();

		return readVerified(keystoreDirPath);
	}
}
