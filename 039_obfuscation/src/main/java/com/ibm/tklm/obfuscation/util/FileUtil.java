package com.ibm.tklm.obfuscation.util;

import com.ibm.tklm.obfuscation.files.ExtensionFilter;
import com.ibm.tklm.obfuscation.files.InputStreamOpener;
import com.ibm.tklm.obfuscation.files.OutputStreamOpener;
import com.ibm.tklm.obfuscation.files.ReaderOpener;
import com.ibm.tklm.obfuscation.files.SuffixFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FileUtil {

	private static final String messages[] = new String[16];

	static {
		int next = unpack("", '\n', messages, 0);
		unpack("", '\u0004', messages, next);
	}

	// Splits a packed string into length-prefixed segments and unmasks each one
	private static int unpack(String packed, int length, String[] out, int index) {
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ mask(i));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// Position-dependent XOR mask for the packed strings
	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 14;
		case 1:
			return 100;
		case 2:
			return 87;
		case 3:
			return 85;
		case 4:
			return 12;
		case 5:
			return 13;
		default:
			return 65;
		}
	}

	public static String randomHexString(int size) {
		byte b[] = new byte[size];
		SecureRandom r = new SecureRandom();
		r.nextBytes(b);
		return ByteCodec.toHex(b);
	}
	
	public static File findFileBySuffix(String sDirectory, String sSuffix) throws Exception
    {
		File files[] = new File(sDirectory).listFiles();
		File file = null;

		for (int i=0; i < files.length; i++) {
			if (files[i].getAbsolutePath().toLowerCase().endsWith(sSuffix.toLowerCase())) {
				file = files[i];
			}
		}
		return file;
    }

	// Find a specific file given the pattern
	public static File findFirstMatch(String sDirectory, String sPattern) throws Exception {
		File files[] = new File(sDirectory).listFiles(new SuffixFilter(sPattern));	
		File file = null;
        try {
            if (files != null && files.length > 0) {
                file = files[0];
            }
        } catch (Exception e) {
            throw e;
        }
		return file;
	}

	// Delete files of a certain pattern
	public static File deleteMatchingFiles(String sDirectory, String sPattern) throws Exception {
		File files[] = new File(sDirectory).listFiles(new ExtensionFilter(sPattern));
		File file = null;

		try {
			if (files != null && files.length > 0) {
				for (File file1 : files) {
					file1.delete();
				}
			}

		} catch (Exception e) {
			throw e;
		}
		return file;
	}

	// Opens the file inside a privileged block
	public static BufferedReader openReader(File file) throws IOException {
		Object obj = AccessController.doPrivileged(new ReaderOpener(file));
		
	    if (obj instanceof BufferedReader) {
			return ((BufferedReader) obj);
		} else {
			throw (IOException) obj;
		}
	}

	public static FileOutputStream openOutput(File file) throws IOException {
		Object obj = AccessController.doPrivileged(new OutputStreamOpener(file));

	    if (obj instanceof FileOutputStream) {
			return ((FileOutputStream) obj);
		} else {
			throw (IOException) obj;
		}
	}

	public static FileInputStream openInput(File file) throws IOException {
		Object obj = AccessController.doPrivileged(new InputStreamOpener(file));

	    if (obj instanceof FileInputStream) {
			return ((FileInputStream) obj);
		} else {
			throw (IOException) obj;
		}
	}
	
	public static void writeFileByPath(String sFileName, byte buf []) throws IOException {
		FileOutputStream out = null;
		try {
			out = openOutput(new File(sFileName));
			out.write(buf);
			out.flush();
		} catch (IOException e) {
			System.out.println(messages[4] + sFileName);
			e.printStackTrace();
			throw new IOException(messages[7],e);
		} finally {
			if (out != null) {
				try{out.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
	}
	
	public static void writeFile(File file, byte buf []) throws IOException {
		FileOutputStream out = null;
		try {
			out = openOutput(file);
			out.write(buf);
			out.flush();
		} catch (IOException e) {
			System.out.println(messages[9] + file.getName());			
			e.printStackTrace();
			throw new IOException(messages[11], e);
		} finally {
			if (out != null) {
				try{out.close();} catch (IOException e){e.printStackTrace();}
			}
		}
	}

	public static String getConfigPath() throws Exception {
		String keyStorePath = System.getenv(messages[1]);
		if (keyStorePath == null) {
			keyStorePath = System.getProperty(messages[1]);
		}
		
		try{
			if (keyStorePath == null) {
				System.out.println(messages[12]); 
				throw new Exception(messages[0]);
			}
		}catch (Exception e) {
			throw e;
		}

		return (keyStorePath + File.separator + messages[2]);
	}
	
	public static String getDataPath() throws Exception {
		String serverPath = System.getenv(messages[15]);
		if (serverPath == null) {
			serverPath = System.getProperty(messages[1]);
		}
		
		try{
			if (serverPath == null) {
				System.out.println(messages[10]); 
				throw new Exception(messages[8]);
			}
		}catch (Exception e) {
			throw e;
		}			
				
		return (serverPath + File.separator + messages[13] + File.separator 
				 + messages[14] + File.separator + messages[5]);
	}
	
	public static boolean hasConfigFile() throws Exception {
		String sDir = getConfigPath();
		File file;

        try{
            file = findFileBySuffix(sDir, messages[3]);	
		}catch (Exception e){ 
            file = null; 
		}
		
		return (file != null);
    }
	
	public static boolean hasDataFile() throws Exception {
		String sDir = getConfigPath();
		File file;

        try{
            file = findFirstMatch(sDir, messages[6]);	
		}catch (Exception e){ 
            file = null; 
		}
		
		return (file !=null);
    }
	
	// Positive long: 0x 7fff ffff ffff ffff
	public static long randomPositiveLong() {
		byte b[] = new byte[5];
		SecureRandom r = new SecureRandom();
		long value = 0;
		
		r.nextBytes(b);
		for (int i=0; i<b.length; i++) {
			value = value << 8;
			value = value | b[i]&0xFF;
		}
		value = value | 0x15E00000000L;
		if (value < 0)
			value = randomPositiveLong();
		return value;
	}

	public static long randomExpiry() throws NoSuchAlgorithmException {
		
		long expiryDate;
		int randomInt = new SecureRandom().nextInt();
		int padding = randomInt %10;
		
		expiryDate = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000 * randomInt + randomInt;
		if (expiryDate < 0)
			expiryDate = randomExpiry();
				
		return expiryDate;
	}
}
