package com.ibm.tklm.obfuscation.store;

import com.ibm.tklm.obfuscation.keys.KeyVectors;
import com.ibm.tklm.obfuscation.model.Envelope;
import com.ibm.tklm.obfuscation.utils.ByteEncoder;
import com.ibm.tklm.obfuscation.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public class Writers implements StoreComponent {

	private static final String[] strings;

	static {
		// Decodes the packed string table: each chunk is XORed with a key picked by index modulo 7
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0003';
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
					key = 60;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 30;
					break;
				case 4:
					key = 86;
					break;
				case 5:
					key = 31;
					break;
				default:
					key = 33;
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
			chunkLength = '\u000e';
			pos = -1;
			secondPart = true;
		}
		strings = decoded;
	}

	private static boolean writeBundle(String keystoreDirPath,
			List<Envelope> veil) throws Exception {
		File keystoreDir = new File(keystoreDirPath);
		if (!keystoreDir.exists()) {
			System.out.println(strings[8] + keystoreDirPath + strings[9]);

			throw new Exception(strings[4]);
		}
		String filePath = keystoreDirPath + File.separator + strings[2];
		File keyFile = new File(filePath);
		if (keyFile.exists()) {
			System.out.println(strings[7]);
			return false;
		}

		if (veil == null) {
			veil = KeyVectors.buildVectors();
		}

		String keysString = joinEncodedKeys(veil);

		keyFile.createNewFile();
		FileWriter fw = new FileWriter(keyFile);
		fw.write(keysString);
		fw.flush();
		fw.close();

		String keyStringHash = Crypto.hash(keysString);

		String hashFilePath = keystoreDirPath + File.separator
				+ strings[10];
		File hashFile = new File(hashFilePath);
		if (hashFile.exists()) {
			System.out.println(strings[3]);
			return false;
		}

		hashFile.createNewFile();

		fw = new FileWriter(hashFile);
		fw.write(keyStringHash);
		fw.flush();
		fw.close();

		boolean keystoreWritten = false;
		if (!FileUtils.hasKeystoreFile()) {
			long futureTimestamp = FileUtils.randomFutureTime();
			String fileName = keystoreDirPath + File.separator
					+ randomFileName(12);
			String tsName = keystoreDirPath + File.separator
					+ randomTssFileName(12);

			ensureFile(fileName);

			File file = new File(fileName);
			file.setLastModified(futureTimestamp);

			String timestampString = "" + file.lastModified();

			byte[] contents = timestampString.getBytes(strings[6]);
			FileUtils.writeBytes(tsName, ByteEncoder.encodeTimestamp(contents).getBytes(
					strings[5]));
			keystoreWritten = true;
		}

		return keystoreWritten;
	}

	public static boolean op2(String destinationDirPath)
			throws Exception {
		return writeBundle(destinationDirPath, null);
	}

	public static boolean op3() throws Exception {
		return writeBundle(FileUtils.getKeystoreDir(), null);
	}

	private static String randomFileName(int size) {
		byte[] bytes = new byte[size];
		new SecureRandom().nextBytes(bytes);
		return ByteEncoder.encode(bytes) + "" + strings[1];
	}

	private static String randomTssFileName(int size) {
		byte[] bytes = new byte[size];
		new SecureRandom().nextBytes(bytes);
		return ByteEncoder.encode(bytes) + "" + strings[0];
	}

	private static void ensureFile(String filePath) throws IOException {
		File file = new File(filePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			return;
		} catch (IOException ex) {
			System.out.println(filePath);
			ex.printStackTrace();
			throw ex;
		}
	}

	private static String joinEncodedKeys(List<Envelope> veil) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (Envelope v : veil) {
			byte[] vv = v.toBytes();
			sb.append(ByteEncoder.encode(vv));
		}
		return sb.toString();
	}
}
