package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.keystore.KeyStore;
import com.ibm.tklm.obfuscation.keys.KeyChunk;
import com.ibm.tklm.obfuscation.utils.ByteCodec;
import com.ibm.tklm.obfuscation.utils.CryptoFileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

/**
 * This class helps to write the key file and its checksum file.
 */

public class Writers implements KeyFileSource {

	/* TABLE OF STRING CONSTANTS, UNPACKED WHEN THE CLASS IS LOADED */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[10];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\r', '\u0003' };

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
						mask = 65;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 79;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 79;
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
	
	/* WRITE KEY FILES TO DIRECTORY DIR, WHICH MUST ALREADY EXIST */
	private static boolean op1(String dirName, List<KeyChunk> keyChunks) throws Exception {
		File dir = new File(dirName);
		boolean rv = false;
		
		if(!dir.exists()) {
			System.out.println(STRINGS[1]
					+ dirName + STRINGS[6]);
            throw new Exception(STRINGS[5]);
		}
		
		String keyFileName = dirName + File.separator + STRINGS[0];
		File keyFile = new File(keyFileName);

		// If the file already exists, do not overwrite.
		if(keyFile.exists()) {
            return false;
		}

		if(keyChunks == null) {
			keyChunks = KeyStore.defaultChunks();
		}
		
		String keys = op4(keyChunks);
		
		keyFile.createNewFile();
		FileWriter keyFileWriter = new FileWriter(keyFile);
		keyFileWriter.write(keys);
		keyFileWriter.flush();
		keyFileWriter.close();
		
		// CHECKSUM OF THE WRITTEN KEYS
		String checksum = KeyCipher.digest(keys);
		
		String checksumFileName = dirName + File.separator + STRINGS[3];
		File checksumFile = new File(checksumFileName);

		if (checksumFile.exists()) {
			System.out.println(STRINGS[2]);
            return false;
		}

		checksumFile.createNewFile();
		FileWriter checksumFileWriter = new FileWriter(checksumFile);
		checksumFileWriter.write(checksum);
		checksumFileWriter.flush();
		checksumFileWriter.close();

		if (!CryptoFileUtils.hasKeyFile()) {
			long newTime = CryptoFileUtils.randomFutureTime();

			String testFilePath = dirName + File.separator + getRFN(12);
			String newPath = dirName + File.separator + getTSSFN(12);
			long origTime = 0;

			getCF(testFilePath);

			// THE TIMESTAMP OF THE RANDOM FILE IS STORED IN THE SECOND FILE
			File testFile = new File(testFilePath);
			testFile.setLastModified(newTime);
			origTime = testFile.lastModified();
			CryptoFileUtils.writeFile(newPath, (ByteCodec.encodeBase(String.valueOf(origTime).getBytes(STRINGS[7]))).getBytes(STRINGS[4]));
			rv = true;
		}

		return rv;
	}

	/* WRITE TO GIVEN DIRECTORY */
	public static boolean op2(String dirName) throws Exception {
		return op1(dirName, null);
	}

	/* WRITE TO DEFAULT DIRECTORY */
	public static boolean op3() throws Exception {
		return op1(CryptoFileUtils.getHomeDirPath(), null);
	}

	/* RANDOM FILE NAME GENERATION ON ITS OWN */
	private static String getRFN(int length) {
		byte[] b = new byte[length];
		SecureRandom random = null;
		
		random = new SecureRandom();
		random.nextBytes(b);
		
		return ByteCodec.encode(b) + "" + STRINGS[8];
	}
	
	/* RANDOM FILE NAME GENERATION ON ITS OWN */
	private static String getTSSFN(int length) {
		byte[] b = new byte[length];
		SecureRandom random = null;
		
		random = new SecureRandom();
		random.nextBytes(b);
		
		return ByteCodec.encode(b) + "" + STRINGS[9];
	}

	/* CREATE FILE WHEN IT IS NOT EXISTING */
	private static void getCF(String name) throws IOException {
		File file = new File(name);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException ioe) {
			System.out.println(name);
			ioe.printStackTrace();
			throw ioe;
		}

		return;
	}
	
	/* CONCAT THE ENCODED STRINGS OF KEY CHUNKS */
	private static String op4(List<KeyChunk> keyChunks) throws Exception {
		KeyChunk c = null;
		StringBuffer sb = new StringBuffer();

		for(Iterator<KeyChunk> ii = keyChunks.iterator(); ii.hasNext();) {
			c = ii.next();
			sb.append(ByteCodec.encode(c.getBytes()));
		}

		return sb.toString();
	}
}
