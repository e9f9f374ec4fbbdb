/*
 * Gathers static helpers for random tokens and numbers, directory scans, privileged file streams
 * and locating the home and data directories. Path pieces, environment keys and messages come from
 * the private STRINGS table, which the static initializer fills when the class loads, so every
 * method depends on that step. hasKeyFile and hasDataFile combine getHomeDirPath with the
 * directory scans. Both writeFile overloads open their stream through openOutputStream, which runs
 * inside AccessController.doPrivileged.
 */
package com.ibm.tklm.obfuscation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoFileUtils {

	/**
	 * Draws byteLength bytes from SecureRandom and returns them as text through
	 * ByteCodec.encodeToString; a negative length throws NegativeArraySizeException.
	 */
	public static String randomToken(int byteLength) {

		byte[] sourceBytes = new byte[byteLength];
		SecureRandom random = new SecureRandom();
		random.nextBytes(sourceBytes);

		String output = ByteCodec.encodeToString(sourceBytes);

		return output;
	}

	/**
	 * Returns the last file in the directory whose path ends with the suffix.
	 */
	public static File findFileBySuffix(String myPath, String suffix) throws Exception {
		// listFiles returns null when myPath is not a listable directory, so the loop then throws
		// NullPointerException, which the catch rethrows. Matching ignores case on both sides, and
		// later matches overwrite earlier ones.
		File[] files = new File(myPath).listFiles();
		File keyFile = null;
		try {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getAbsolutePath().toLowerCase().endsWith(suffix.toLowerCase())) {
					keyFile = files[i];
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return keyFile;
	}

	/**
	 * Filters with SuffixFileFilter and returns the first entry of the listing, or null when
	 * nothing matches or the directory cannot be listed; listFiles guarantees no order, so with
	 * several matches the choice is not fixed.
	 */
	public static File findFirstFile(String myPath, String suffix) throws Exception {
		File kmipDataFile = null;
		File[] kfiles;
		try {
			SuffixFileFilter kfilter = new SuffixFileFilter(suffix);
			kfiles = new File(myPath).listFiles(kfilter);
			if (kfiles == null || kfiles.length <= 0) {
				return null;
			}
		} catch (Exception e) {
			throw e;
		}
		kmipDataFile = kfiles[0];
		return kmipDataFile;
	}

	/**
	 * Deletes each entry accepted by MatchingFileFilter, ignoring every delete result, and returns
	 * null on both paths because kmipDataFile is never assigned.
	 */
	public static File deleteMatchingFiles(String myPath, String anyMatch) throws Exception {
		File kmipDataFile = null;
		File[] kfiles;
		try {
			MatchingFileFilter kfilter = new MatchingFileFilter(anyMatch);
			kfiles = new File(myPath).listFiles(kfilter);
			if (kfiles == null || kfiles.length <= 0) {
				return null;
			}
		} catch (Exception e) {
			throw e;
		}
		for (File f : kfiles) {
			f.delete();
		}

		return kmipDataFile;
	}

	/**
	 * The privileged action hands back either the opened reader or an exception object instead of
	 * throwing; any result that is not a BufferedReader is cast to IOException and thrown, so
	 * callers see ordinary IOException failures.
	 */
	public static BufferedReader openReader(File file) throws IOException {
		BufferedReader reader = null;
		Object privilegedObject = AccessController.doPrivileged(new OpenReaderAction(file));
		if (privilegedObject instanceof BufferedReader) {
			reader = (BufferedReader) privilegedObject;
		} else {
			throw (IOException) privilegedObject;
		}
		return reader;
	}

	/**
	 * Same pattern as openReader: a FileOutputStream result is returned and anything else is
	 * thrown as IOException; the caller owns the stream and must close it.
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		FileOutputStream writer = null;
		Object privilegedObject = AccessController.doPrivileged(new OpenWriterAction(file));

		if (privilegedObject instanceof FileOutputStream) {
			writer = (FileOutputStream) privilegedObject;
		} else {
			throw (IOException) privilegedObject;
		}
		return writer;
	}

	/**
	 * Mirrors openOutputStream for reading; the returned FileInputStream belongs to the caller.
	 */
	public static FileInputStream openInputStream(File file) throws IOException {
		FileInputStream in = null;
		Object privilegedObject = AccessController.doPrivileged(new OpenInputAction(file));

		if (privilegedObject instanceof FileInputStream) {
			in = (FileInputStream) privilegedObject;
		} else {
			throw (IOException) privilegedObject;
		}
		return in;
	}

	/**
	 * Write the data to the file.
	 */
	public static void writeFile(String filename, byte[] data) throws IOException {
		// A write failure is printed with the file name, then wrapped in a new IOException. The
		// finally block closes the stream only if it was opened, and a failure while closing is
		// only printed, so it cannot replace the original exception.
		FileOutputStream fos = null;
		File outputFile = null;
		try {
			outputFile = new File(filename);
			fos = openOutputStream(outputFile);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {

			System.out.println(STRINGS[5] + filename);
			e.printStackTrace();
			throw new IOException(STRINGS[7], e);
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works like the String overload but takes the File directly and reports file.getName() on
	 * failure.
	 */
	public static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream fos = null;
		File outputFile = null;
		try {
			outputFile = file;
			fos = openOutputStream(outputFile);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {

			System.out.println(STRINGS[14] + file.getName());
			e.printStackTrace();
			throw new IOException(STRINGS[3], e);
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the base directory from an environment variable and falls back to a system property;
	 * if both are null it prints a message and throws. Otherwise it returns base + File.separator
	 * + a fixed subdirectory name, without checking that the path exists.
	 */
	public static String getHomeDirPath() throws Exception {
		String dataDirPath = System.getenv(STRINGS[13]);
		if (dataDirPath == null) {
			dataDirPath = System.getProperty(STRINGS[1]);
		}
		try {
			if (dataDirPath == null) {

				System.out.println(STRINGS[9]);
				throw new Exception(STRINGS[6]);
			}
		} catch (Exception e) {
			throw e;
		}

		StringBuilder sbDirPath = new StringBuilder();
		sbDirPath.append(dataDirPath).append(File.separator).append(STRINGS[12]);
		dataDirPath = sbDirPath.toString();

		return dataDirPath;
	}

	public static String getDataDirPath() throws Exception {
		// Unlike getHomeDirPath, the same table key is used for both the environment lookup and
		// the property fallback; the result appends three fixed segments, each preceded by
		// File.separator.
		String dataDirPath = System.getenv(STRINGS[1]);
		if (dataDirPath == null) {
			dataDirPath = System.getProperty(STRINGS[1]);
		}

		try {
			if (dataDirPath == null) {

				System.out.println(STRINGS[15]);
				throw new Exception(STRINGS[10]);
			}

		} catch (Exception e) {
			throw e;
		}

		StringBuilder sbDirPath = new StringBuilder();
		sbDirPath.append(dataDirPath).append(File.separator).append(STRINGS[4])
				.append(File.separator).append(STRINGS[11]).append(File.separator)
				.append(STRINGS[8]);
		dataDirPath = sbDirPath.toString();

		return dataDirPath;
	}

	/**
	 * Failures from getHomeDirPath propagate, but any exception from the scan, such as an
	 * unlistable directory, counts as no key file.
	 */
	public static boolean hasKeyFile() throws Exception {
		String homeDirPath = getHomeDirPath();
		File keyfile = null;
		try {
			keyfile = findFileBySuffix(homeDirPath, STRINGS[2]);

		} catch (Exception e) {
			keyfile = null;
		}
		return (keyfile != null);
	}

	/**
	 * Like hasKeyFile, but tests for a first match through the suffix filter in findFirstFile.
	 */
	public static boolean hasDataFile() throws Exception {
		String homeDirPath = getHomeDirPath();
		File keyfile = null;

		try {
			keyfile = findFirstFile(homeDirPath, STRINGS[0]);

		} catch (Exception e) {
			keyfile = null;
		}

		return (keyfile != null);

	}

	/**
	 * Packs five random bytes big-endian into the low 40 bits: bytes 01 02 03 04 05 give
	 * 0x0102030405.
	 */
	public static long randomPositiveLong() {
		long rand = 0;
		byte[] testBytes = new byte[5];
		SecureRandom random = new SecureRandom();
		random.nextBytes(testBytes);

		for (int i = 0; i < testBytes.length; i++) {
			rand = (rand << 8) | (testBytes[i] & 0xFF);
		}
		// The OR forces fixed bits on, including bit 40 just above the random bits, so the value
		// lies between 2^40 and 2^41 - 1 and is positive.
		rand = rand | 0x15E00000000l;

		if (rand < 0) {
			rand = randomPositiveLong();
		}

		return rand;
	}

	public static long randomFutureTime() throws NoSuchAlgorithmException {
		// The offset is rOffset whole years plus rOffset milliseconds, with rOffset anywhere in
		// the int range, so the result can fall before or after now. For example, rOffset 2 adds
		// 63,072,000,002 ms. A negative total is retried by recursion.
		long MILLISECONDS_IN_YEAR = 24L * 60 * 60 * 365 * 1000;
		long randomOffset = 0;
		SecureRandom random = new SecureRandom();
		int rOffset = random.nextInt();
		int remainder = rOffset % 10;

		randomOffset = System.currentTimeMillis() + (MILLISECONDS_IN_YEAR * rOffset + rOffset);

		if (randomOffset < 0) {
			randomOffset = randomFutureTime();
		}
		return randomOffset;
	}

	/**
	 * Holds the decoded text for paths, keys and messages, indexed by the methods above; the
	 * static initializer fills it once.
	 */
	private static final String[] STRINGS;

	// decodes the string table, first from one source and then from a second one
	static {
		// Each entry is a run of characters whose length is given by the character before it,
		// XORed with a key that repeats every seven positions. When the first source runs out, the
		// loop switches once to the second source with a fixed starting length, then stops.
		// Results go into the sixteen-slot array in order.
		String[] as = new String[16];
		int i = 0;
		String s = "";
		int j = s.length();
		char c = '\002';
		int k = -1;
		boolean lastPart = false;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 91;
					break;
				case 4:
					key = 8;
					break;
				case 5:
					key = 107;
					break;
				default:
					key = 107;
					break;
				}
				ac[n] = (char) (ac[n] ^ key);
				n++;
			} while (n < ac.length);
			as[i++] = new String(ac).intern();
			k += c;
			if (k < j) {
				c = s.charAt(k);
			} else if (!lastPart) {
				s = "";
				j = s.length();
				c = '\036';
				k = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		STRINGS = as;
	}
}
