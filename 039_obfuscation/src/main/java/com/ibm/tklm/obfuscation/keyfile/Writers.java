/*
 * Sets up a key directory by writing the encoded key parts, by default those from
 * KeyCodec.defaultKeyParts, as one string to a key file. It then writes KeyCipher.digest of that
 * string to a digest file beside it, which KeyFileReader later checks. When FileUtils reports no
 * suffix file yet, it also creates an empty randomly named file, sets its modification time to a
 * generated expiry time, and stores that time, encoded, in a second randomly named file. The
 * result is true only when that last pair is written.
 */
package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.codec.KeyCodec;
import com.ibm.tklm.obfuscation.keys.KeyPart;
import com.ibm.tklm.obfuscation.utils.ByteUtil;
import com.ibm.tklm.obfuscation.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public class Writers implements KeyProvider {

	private static boolean writeKeyFiles(String targetPath, List<KeyPart> keyParts) throws Exception {

		File targetFile = new File(targetPath);

		try {
			if (!targetFile.exists()) {
				System.out.println(messages[3] + targetPath + messages[5]);
				throw new Exception(messages[4]);
			}
		} catch (Exception ioExp) {
			throw ioExp;
		}
		
		String keyFilePath = targetPath + File.separator + messages[0];
		
		File nf = new File(keyFilePath);
		
		try {
			// An existing key file ends the call with false before anything is written, so
			// repeated calls leave existing keys in place.
			if (nf.exists()) {
				return false;
			}
		} catch (Exception fexp) {
			throw fexp;
		}
		
		//Default key parts
		if (keyParts == null) {
			keyParts = KeyCodec.defaultKeyParts();
		}
				
		String keyFileData = Writers.concatKeyData(keyParts);
		
		nf.createNewFile();
		
		FileWriter fw = new FileWriter(nf);
		fw.write(keyFileData);
		fw.flush();
		fw.close();
		 
		// The digest covers exactly the text just written, which matches how KeyFileReader joins
		// the file back into one string.
		String digest = KeyCipher.digest(keyFileData);
		
		String digestPath = targetPath + File.separator + messages[2];
		File dfn = new File(digestPath);
		
		try {
			// The key file has already been written at this point, so a false return here leaves
			// the new key file on disk.
			if (dfn.exists()) {
				System.out.println(messages[6]);
				return false;
			}
		} catch (Exception fexp) {
			throw fexp;
		}
		
		dfn.createNewFile();
		
		fw = new FileWriter(dfn);
		fw.write(digest);
		fw.flush();
		fw.close();
		
		boolean suffix = FileUtils.hasSuffixFile();
		
		boolean ret = false;
		
		if (!suffix) {

			long lastMod = FileUtils.generateExpiryTime();
			
			String sfp = null;
			String sft = null;
			String sfd = null;
			
			sfp = targetPath + File.separator + getRFN(12);		
			
			sft = targetPath + File.separator + getTSSFN(12);
			
			getCF(sfp);
			
			File sff = new File(sfp);
			
			sff.setLastModified(lastMod);
			
			// The time is read back instead of reusing lastMod, because File.setLastModified may
			// truncate to the precision the file system keeps. The stored text then matches what
			// lastModified returns later.
			String mlstr = String.valueOf(sff.lastModified());
			
			// The time is stored as decimal digits turned into bytes and encoded with
			// ByteUtil.toEncodedString, in the file named by getTSSFN.
			String mldata = ByteUtil.toEncodedString(mlstr.getBytes(messages[8]));
			
			FileUtils.writeFile(sft, mldata.getBytes(messages[7]));
			
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Both public entry points pass null key parts, so the default parts from KeyCodec are the
	 * ones written.
	 */
	public static boolean writeKeysTo(String target) throws Exception {
		
		return Writers.writeKeyFiles(target, null);
	}
	
	public static boolean writeKeysToDefault() throws Exception {
		
		return Writers.writeKeyFiles(FileUtils.getConfigFilePath(), null);
	}
		
	/**
	 * Builds a name from len random bytes from SecureRandom, 12 at the call site, passed through
	 * ByteUtil.encode with messages[1] appended. getTSSFN does the same but appends messages[9].
	 */
	private static String getRFN(int len) {
		
		byte [] bf = new byte[len];
		SecureRandom sr = new SecureRandom();
		
		sr.nextBytes(bf);		
		String ra = ByteUtil.encode(bf);
		
		ra = ra + "" + messages[1];
		
		return ra;
	}

	private static String getTSSFN(int len) {
		
		byte [] bf = new byte[len];
		SecureRandom sr = new SecureRandom();
		
		sr.nextBytes(bf);		
		String ra = ByteUtil.encode(bf);
		
		ra = ra + "" + messages[9];
		
		return ra;
	}
	
	/**
	 * Creates the file only if it is absent and leaves an existing one untouched. On IOException
	 * it prints the path and stack trace, then rethrows.
	 */
	private static void getCF(String filePath) throws IOException {
		
		File sf = new File(filePath);
		
		try {
			if (!sf.exists()) {
				sf.createNewFile();
			}			
		} catch (IOException ioexp) {
			System.out.println(filePath);
			ioexp.printStackTrace();
			throw ioexp;
		}
		
	}
	

	/**
	 * Encodes each part's data separately and appends the results in list order with no separator.
	 */
	private static String concatKeyData(List<KeyPart> kps) throws Exception {
		
		StringBuffer sbd = new StringBuffer();
		
		for (KeyPart kp : kps) {
			
			byte [] kpb = kp.getData();
			String kpc = ByteUtil.encode(kpb);
			
			sbd.append(kpc);
		}
		
		return sbd.toString();

	}
	
	/**
	 * Entries are read by position: 0 and 2 name the key and digest files, 1 and 9 are the
	 * suffixes for the random names, and 7 and 8 are charset names.
	 */
	private final static String[] messages = {

		"".intern(),   							//0
				"".intern(), 					//1
				"".intern(), //2
				"".intern(), //3
				"".intern(), //4
				"".intern(), //5
				"".intern(), //6
				"".intern(), //7
				"".intern(), //8
				"".intern()  //9

	};	
	

	
}
