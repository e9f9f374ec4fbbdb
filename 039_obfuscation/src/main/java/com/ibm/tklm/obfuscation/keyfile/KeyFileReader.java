/*
 * Loads key text from a fixed-named file in a directory and returns it only after checking it
 * against a digest stored in a second file in the same directory. The lines of each file are
 * joined with no separators, and KeyCipher.digest of the joined key text must equal the joined
 * digest text exactly. A missing directory, a missing file, a read failure or a mismatch each ends
 * in an Exception, after a message or stack trace is printed.
 */
package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class KeyFileReader implements KeyProvider {

	
	/*
	 * Location shall contain both key and digest.
	 * 
	 * Location is the folder, not file.
	 * 
	 */
	public static String readDefaultKeyFile() throws Exception {
		
		// The config directory from FileUtils is the folder that must hold both the key file and
		// the digest file.
		String filePath = FileUtils.getConfigFilePath();
		
		return KeyFileReader.readVerifiedFile(filePath);
		
	}
	
	public static String readVerifiedFile(String filePath) throws Exception {

		// evaluate location
		File targetDir = new File(filePath);

		try {
			if (!targetDir.exists()) {
				System.out.println(labels[0] + filePath + labels[1]);
				throw new Exception(labels[8]);
			}
		} catch (IOException ioExp) {
			throw ioExp;
		}
		
		
		//evaluate key file
		
		String targetPath = filePath + File.separator + labels[4];

		File keyFile = new File(targetPath);
		
		try {
			if (!keyFile.exists()) {
				System.out.println(labels[9]);
				throw new Exception(labels[7]);
			}
			
		} catch (IOException ioexp) {
			throw ioexp;
		}

		BufferedReader br = null;
		String krFileData = null;

		StringBuffer sbd = new StringBuffer();
		
		try {

			br = FileUtils.openReader(keyFile);
			String sCurrentLine = null;

			// readLine drops line terminators, so a key file spread over several lines is read as
			// one string, and the digest has to be of that joined form.
			while ((sCurrentLine = br.readLine()) != null) {
				sbd.append(sCurrentLine);
			}

			krFileData = sbd.toString();

		} catch (IOException e) {

			e.printStackTrace();
			throw new Exception(labels[2]);
			
		} finally {
			
			// A close failure is only printed, so it cannot replace the key data or an exception
			// already being thrown.
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		
		//read digest file, match digest, if ok return the key data
		String frd = KeyFileReader.readFileContents(filePath);
		
		// The comparison is plain String.equals, so the stored digest must match
		// KeyCipher.digest's encoded output character for character.
		boolean mat = KeyFileReader.matchesDigest(krFileData, frd);
		
		try {
			if (!mat) {
				System.out.println(labels[3]);
				throw new Exception(labels[10]);
			}
		} catch (IOException ioexp) {
			throw ioexp;
		}
		
		return krFileData;

	}
	
	/**
	 * Reads the digest file from the same directory and joins its lines. The text is returned from
	 * inside the try, and the finally block still closes the reader.
	 */
	private static String readFileContents(String filePath) throws Exception { 

		File csf = null;
		
		//exist
		String tkp = filePath + File.separator + labels[6]; 
		
		File npf = new File(tkp);
		
		
		try {
			if (!npf.exists()) {
				System.out.println(labels[5]);
				throw new Exception(labels[7]);
			}
		} catch (IOException ioexp) {
			throw ioexp;
		}

		
		BufferedReader br = null;

		StringBuffer sbd = new StringBuffer();
		
		try {

			br = FileUtils.openReader(npf);
			String sCurrentLine = null;

			while ((sCurrentLine = br.readLine()) != null) {
				sbd.append(sCurrentLine);
			}

			return sbd.toString();

		} catch (IOException e) {

			e.printStackTrace();
			throw new Exception(labels[10]);
			
		} finally {
			
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	
	}
	
	
	private static boolean matchesDigest(String rf, String df) throws Exception {
		
		String ds = KeyCipher.digest(rf);

		return ds.equals(df);

	}
	
	/**
	 * Messages and file names are read by position; index 4 names the key file and index 6 names
	 * the digest file.
	 */
	private final static String[] labels = {

		"".intern(),   		//0
				"".intern(), 		//1
				"".intern(), 		//2
				"".intern(), 		//3
				"".intern(), 		//4
				"".intern(), 		//5
				"".intern(), 		//6
				"".intern(), 		//7
				"".intern(), 		//8
				"".intern(),		//9
				"".intern()			//10

	};	
	
}
