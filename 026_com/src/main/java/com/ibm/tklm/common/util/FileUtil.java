package com.ibm.tklm.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Low level file utilities
 */

public class FileUtil {

	/**

	 * Copy a file or directory to target.
	 * @param source source file/directory
	 * @param target target file, if source is a file, 
	 *               otherwise it must be an existsting directory
	 * @throws IllegalArgumentException when target is not a directory
	 */
	public static void copy(File source, File target) throws IOException {
		// A directory can only be copied into an existing directory, and its contents go straight
		// into target, not into a new subdirectory named after source.
		if (source.isDirectory()) {
			if (!target.isDirectory()) {
				throw new IllegalArgumentException("Target '"
						+ target.getName() + "' is not directory.");
			}
			copyDirectory(source, target);
		} else {
			// A file copied into a directory keeps its source name.
			if (target.isDirectory()) {
				target = new File(target, source.getName());
			}
			copyFile(source, target);
		}
	}


	/** Copy files from source directory to target directory. */
	private static void copyDirectory(File source, File target)
			throws IOException {

		File[] fileList = source.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i].getName();
			File destinationFile = new File(target, fileName);
			if (fileList[i].isDirectory()) {
				// An existing subdirectory is reused; the result of mkdir is not checked.
				destinationFile.mkdir();
				copyDirectory(fileList[i], destinationFile);
			} else {
				copyFile(fileList[i], destinationFile);
			}
		}
	}


	/** Copy a file to target file. */
	private static void copyFile(File source, File target) throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			// FileOutputStream truncates an existing target.
			out = new FileOutputStream(target);
			int count;
			byte[] buffer = new byte[2048];
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Close errors are ignored, so an exception from the copy loop is the one the caller
			// sees.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}


	/**
	 * Delete a directory. It will delete recursively
	 * non-empty directory.
	 * @param file directory to delete
	 * @return false if the delete of the directory fails
	 */
	public static boolean deleteDirectory(File file) {
		// Contents go first because File.delete fails on a non-empty directory. Failed inner
		// deletes are not reported; only the final delete decides the result.
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (file.delete());
	}


    public static String createCRC32Checksum(File f) throws IOException {
        final int BUFFER_SIZE = 1024;
        InputStream in = new FileInputStream(f);
        CRC32 crc = new CRC32();
        crc.reset();
        byte[] buf = new byte[BUFFER_SIZE];
        while (true) {
            int b = in.read(buf);
            if (b < 0) {
                break;
            }
            crc.update(buf, 0, b);
        }
        in.close();
        // The unsigned 32-bit CRC as a decimal string, from "0" to "4294967295".
        return String.valueOf(crc.getValue());
    }


    public static String createMD5Checksum(File f) throws IOException {
        final int BUFFER_SIZE = 1024;
        InputStream in = new FileInputStream(f);
        MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        md5.reset();
        byte[] buf = new byte[BUFFER_SIZE];
        while (true) {
            int b = in.read(buf);
            if (b < 0) {
                break;
            }
            md5.update(buf, 0, b);
        }
        in.close();
        // The 16 digest bytes become 32 lowercase hex characters.
        return getHexString(md5.digest());
    }


    private static final byte[] HEX_CHAR_TABLE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /*
     * Converts a byte array into the corresponding hexadecimal string.
     */
    public static String getHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;
        for (byte b : raw) {
            // Masking turns negative bytes into 128 to 255. For example (byte)0xA7 gives v=167,
            // v>>>4=10 ('a') and v&0xF=7, so "a7".
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
        return new String(hex);
    }


    /**
     * The file types that may be transferred: backup and export archives, certificates,
     * certificate requests and PKCS#12 files.
     */
    private static final String[] PERMITTED_EXTENSIONS = {".jar", ".exp", ".zip", ".cer", ".crt", ".der", ".pem", ".csr", ".p12"};

    /**
     * Returns true when the file name ends with one of the permitted extensions. A null name is
     * not permitted.
     */
    public static boolean isFileWithExtensionPermitted(String fileName) {
        if (fileName == null) {
            return false;
        }
        for (String ext : PERMITTED_EXTENSIONS) {
            if (fileName.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The directory for temporary files: the java.io.tmpdir system property.
     */
    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

}
