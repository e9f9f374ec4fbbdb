/*
 * Groups file and environment helpers: random text and id generation, suffix searches within a
 * folder, privileged opening of readers and streams, writing byte arrays to files, and finding the
 * config and install directories. Every printed message and lookup key comes from the messages
 * table decoded once in the static block, so the table indexes used below must stay in step with
 * it. The open methods run an opener class through AccessController.doPrivileged and turn a
 * returned IOException back into a thrown one. writeFile builds on openOutputStream, and the two
 * exists checks combine getConfigDirectory with the find methods.
 */
package com.ibm.tklm.obfuscation.files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FileUtils {
	private static final String[] messages;
	static {
		// Decode the string table: each XOR-masked chunk is preceded by its length;
		// the table is split over two packed strings
		String[] arrayOfString = new String[16];
		int index = 0;
		String str = "";
		int strLength = "".length();
		// Decodes two packed strings in turn. When the first is used up, the loop resets the
		// position and chunk length for the second, and the secondPart flag ends it after that
		// one. Chunks from both go into one 16-slot array.
		char chunkLength = '$';
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] arrayOfChar = str.substring(pos, pos + chunkLength).toCharArray();

			for (int k = 0; k < arrayOfChar.length; k++) {
				int mask;
				// Same per-index XOR scheme as ByteUtils, but with this class's own seven masks.
				switch (k % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 9;
					break;
				}
				arrayOfChar[k] = (char) (arrayOfChar[k] ^ mask);
			}

			String str2 = new String(
					arrayOfChar).intern();
			arrayOfString[index++] = str2;

			if ((pos += chunkLength) < strLength) {
				chunkLength = str.charAt(pos);
				continue;
			}

			if (secondPart)
				break;

			str = "";
			strLength = "".length();
			chunkLength = '\u001c';
			pos = -1;
			secondPart = true;
		}

		messages = arrayOfString;
	}
	
	
	
	/**
	 * Returns 2*width chars, since toHex writes two per byte; width 0 gives an empty string.
	 */
	public static String randomHex(int width) {
		
		byte[] randomByteArray = new byte[width];
		SecureRandom random = null;

		random = new SecureRandom();
		
		random.nextBytes(randomByteArray);
		
		return ByteUtils.toHex(randomByteArray);
	}
	
	public static File findLastFileEndingWith(String folder, String fileSuffix) throws Exception {
		
		File targetFile = null;
		File[] files = new File(folder).listFiles();
		
		// Overwrites the result on each match, so it returns the last match in listFiles order,
		// which File does not fix. Both path and suffix are lowercased, so case is ignored.
		for (int index = 0; index < files.length; index++) {
			try {
				File nxtFile = files[index];

				if (nxtFile.getAbsolutePath().toLowerCase().endsWith(fileSuffix.toLowerCase())) {
					targetFile = nxtFile;
				}
	
			} catch (Exception e) {
				throw e;
			}				
		} // End For Loop
		
		return targetFile;
		
	}

	public static File findFirstFileEndingWith(String folder, String fileExtension) throws Exception {
		
		File[] matchingFiles = null;
		
		try {
			// SuffixFilter lowercases only the suffix, so unlike findLastFileEndingWith this match
			// is case-sensitive on the name. A null or empty listing gives null.
			matchingFiles = new File(folder).listFiles(new SuffixFilter(fileExtension));
			
			if (matchingFiles == null || matchingFiles.length <= 0) return null;
		
		} catch (Exception e) {
			throw e;
		}
		
		return matchingFiles[0];
	}
	
	/**
	 * Deletes every name ExtensionFilter accepts; the method returns null on every path.
	 */
	public static File deleteFilesEndingWith(String folder, String fileExtension) throws Exception {
		
		File targetFile = null;
		File[] matchingFiles = null;
		
		try {
			matchingFiles = new File(folder).listFiles(new ExtensionFilter(fileExtension));
			
			if (matchingFiles == null || matchingFiles.length <= 0) return null;
		
		} catch (Exception e) {
			throw e;
		}
		
		for (File file :  matchingFiles) {
			file.delete();
		}
		
		return targetFile;
	}
	
	
	public static BufferedReader openReader(File file) throws IOException {
		 // A PrivilegedAction can't throw checked exceptions, so the opener returns either the
		 // reader or the IOException it caught, and the exception is rethrown here, outside the
		 // privileged block. The cast holds because ReaderOpener returns only these two types.
		 Object result = AccessController.doPrivileged(new ReaderOpener(file));

		if (result instanceof BufferedReader) {
			return (BufferedReader) result;
		}

		throw (IOException) result;

	}
	
	public static FileOutputStream openOutputStream(File file) throws IOException {
		 // Same pattern as openReader, using OutputStreamOpener.
		 Object result = AccessController.doPrivileged(new OutputStreamOpener(file));

		if (result instanceof FileOutputStream) {
			return (FileOutputStream) result;
		}

		throw (IOException) result;

	}
	
	public static FileInputStream openInputStream(File file) throws IOException {
		 Object result = AccessController.doPrivileged(new InputStreamOpener(file));

		if (result instanceof FileInputStream) {
			return (FileInputStream) result;
		}

		throw (IOException) result;

	}
	

	public static void writeFile(String filePath, byte[] bytes) throws IOException {

		FileOutputStream fileOut = null;
		
		try {
			
			fileOut = openOutputStream(new File(filePath));
			
			fileOut.write(bytes);
			fileOut.flush();
			
		} catch (IOException e) {
			// Prints the path, then rethrows the failure wrapped with the original as its cause.
			// The finally block still closes any stream that was opened, and a close failure is
			// only printed, so it can't replace the first exception.
			System.out.println(messages[0] + filePath);
			e.printStackTrace();
			
			IOException ioe = new IOException(messages[12], e);

			throw ioe; 
		
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();

				} catch (IOException ignore) {
					ignore.printStackTrace();
				}
			} // End IF

		} // End FINALLY

	}
	
	public static void writeFile(File file, byte[] bytes) throws IOException {

		FileOutputStream fileOut = null;
		
		try {
			
			fileOut = openOutputStream(file);
			
			fileOut.write(bytes);
			fileOut.flush();
			
		} catch (IOException e) {
			// Same as the path overload, but prints only the file's name.
			System.out.println(messages[10] + file.getName());
			e.printStackTrace();
			
			IOException ioe = new IOException(messages[14], e);

			throw ioe; 
		
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();

				} catch (IOException ignore) {
					ignore.printStackTrace();
				}
			} // End IF

		} // End FINALLY

	}

	
	
	public static String getConfigDirectory() throws Exception {

		// Checks the environment variable first, then the system property. If both are missing, it
		// prints a message and throws, so callers never get a null directory.
		String configDir = System.getenv(messages[11]);

		if (configDir == null) { configDir = System.getProperty(messages[4]); }

		try {
			if (configDir == null) {
				System.out.println(messages[9]);
				throw new Exception(messages[2]);
			}
		} catch (Exception e) {
			throw e;
		}


		return configDir + File.separator + messages[7];
	}
	
	public static String getInstallDirectory() throws Exception {

		// The environment lookup and the property fallback both use key messages[4].
		String appDir = System.getenv(messages[4]);

		if (appDir == null) { appDir = System.getProperty(messages[4]); }

		try {
			if (appDir == null) {
				System.out.println(
					messages[15]);
				
				throw new Exception(messages[8]);
			
			} // End IF
		
		
		} catch (Exception e) {
			throw e;
	
		} // End TRY
	
		
		StringBuilder sb = new StringBuilder();

		// Joins appDir and three table entries, with File.separator between each.
		return sb
				.append(appDir)
				.append(File.separator)
				.append(messages[13])
				.append(File.separator)
				.append(messages[1])
				.append(File.separator)
				.append(messages[5])
				.toString();
	} // End Method
	
	
	public static boolean configFileExists() throws Exception {

		// A failure to find the directory propagates, but any failure during the search is
		// swallowed and reported as false.
		String configDir = getConfigDirectory();
		File configFile = null;

		try {
			configFile = findLastFileEndingWith(configDir, messages[6]);
		
		} catch (Exception e) {
			// an unreadable folder counts as no file found
		}


		return configFile != null;
	}
	
	public static boolean markerFileExists() throws Exception {

		String configDir = getConfigDirectory();
		File markerFile = null;

		try {
			
			markerFile = findFirstFileEndingWith(configDir, messages[3]);

			
		} catch (Exception e) {
			// an unreadable folder counts as no file found
		}


		return markerFile != null;
	}
	
	public static long generateRandomId() {
		byte[] randomByteArray = new byte[5];
		SecureRandom random = new SecureRandom();

		
		random.nextBytes(randomByteArray);
				
		long result= 0;
		
		for (int i = 0; i < randomByteArray.length; i++) {
			
			result = (result<<8) | (randomByteArray[i] & 0xFF);
			
		}
		

		// Five random bytes packed big-endian give a value from 0 to 2^40-1. ORing 0x15E shifted
		// left 32 sets bit 40 and several lower bits, so the result lies from 2^40 to 2^41-1.
		result = result | 0x15E00000000L;
		
		if (result < 0) {
			
			result = generateRandomId();
		}
		
		return result;
	}
	
	 public static long generateExpiry() throws NoSuchAlgorithmException {
		 long OneYear = (long)365 * 24 * 60 * 60 * 1000;	
	
		 SecureRandom random = new SecureRandom();
		 int saltInt = random.nextInt();
		 
		 int mod = saltInt % 10;
		 
		 // OneYear is a long, so saltInt*OneYear is computed in long; saltInt 2 adds
		 // 63,072,000,002 ms to the current time. A negative total makes the method draw again by
		 // recursion.
		 long result = System.currentTimeMillis() + saltInt*OneYear + saltInt;
		
		if (result < 0) result = generateExpiry();
		
		return result;
	}
}
