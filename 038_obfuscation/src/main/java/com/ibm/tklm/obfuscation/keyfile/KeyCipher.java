package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.keystore.KeyStore;
import com.ibm.tklm.obfuscation.keys.ByteRange;
import com.ibm.tklm.obfuscation.keys.KeyChunk;
import com.ibm.tklm.obfuscation.keys.KeyIndex;
import com.ibm.tklm.obfuscation.utils.ByteCodec;
import com.ibm.tklm.obfuscation.utils.CryptoFileUtils;
import com.ibm.tklm.obfuscation.utils.KeyMaterialUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyCipher implements KeyFileSource {

	/* KEY STORE INSTANCE */
	private static KeyStore keyStore;

	/* TABLE OF STRING CONSTANTS, UNPACKED WHEN THE CLASS IS LOADED */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\u0003', '\u0005' };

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
						mask = 121;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 42;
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
		keyStore = KeyStore.getInstance();
	}
	
	/* ENCRYPT */
	public static String encrypt(String text, List<KeyChunk> keyChunks) throws Exception {
		File keyFile = null;
		
		keyFile = CryptoFileUtils.findFileBySuffix(CryptoFileUtils.getHomeDirPath(), STRINGS[1]);
		
		ByteRange dek_k1_range = keyStore.findRange(keyChunks, KeyIndex.K1);
		keyStore.findRange(keyChunks, KeyIndex.K2);
		ByteRange dek_k3_range = keyStore.findRange(keyChunks, KeyIndex.K3);
		
		byte[] keyInBytes = KeyMaterialUtils.extractRangeBytes(dek_k1_range);
		byte[] ivInBytes = ByteCodec.toBytes(keyFile.lastModified());
		ByteCodec.wipe(KeyMaterialUtils.extractRangeBytes(dek_k3_range));
		
		SecretKeySpec skeySpec = new SecretKeySpec(keyInBytes, STRINGS[0]);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(STRINGS[6]);
		SecretKey skey2 = (SecretKey)skf.generateSecret(skeySpec);
		
		IvParameterSpec ivs = new IvParameterSpec(ivInBytes);															// <-- FROM LAST-MODIFIED TIMESTAMP 
		
		Cipher cipher = Cipher.getInstance(STRINGS[6]);
		cipher.init(Cipher.ENCRYPT_MODE, skey2, ivs);
		return ByteCodec.encode(cipher.doFinal(text.getBytes(STRINGS[2])));
	}
	
	/* DECRYPT */
	public static String decrypt(String encText, List<KeyChunk> keyChunks) throws Exception {
		File keyFile = null;
		
		keyFile = CryptoFileUtils.findFileBySuffix(CryptoFileUtils.getHomeDirPath(), STRINGS[3]);
		
		ByteRange dek_k1_range = keyStore.findRange(keyChunks, KeyIndex.K1);
		keyStore.findRange(keyChunks, KeyIndex.K2);
		ByteRange dek_k3_range = keyStore.findRange(keyChunks, KeyIndex.K3);
		
		byte[] keyInBytes = KeyMaterialUtils.extractRangeBytes(dek_k1_range);
		byte[] ivInBytes = ByteCodec.toBytes(keyFile.lastModified());
		ByteCodec.wipe(KeyMaterialUtils.extractRangeBytes(dek_k3_range));
        
		byte[] encTextInBytes = ByteCodec.decode(encText);

		byte[] encTextInBytes2 = ByteCodec.decode(encText);

		SecretKeySpec skeySpec = new SecretKeySpec(keyInBytes, STRINGS[6]);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(STRINGS[6]);
		SecretKey skey2 = (SecretKey)skf.generateSecret(skeySpec);

		IvParameterSpec ivs = new IvParameterSpec(ivInBytes);															// <-- FROM LAST-MODIFIED TIMESTAMP 

		Cipher cipher = Cipher.getInstance(STRINGS[6]);
		cipher.init(Cipher.DECRYPT_MODE, skey2, ivs);

		byte[] decBytes = cipher.doFinal(encTextInBytes2);

		/* THE RESULT OF THIS FIRST PASS IS NOT USED */
		new String(decBytes, STRINGS[5]);
		decBytes = cipher.doFinal(encTextInBytes);
		
		return new String(decBytes);
	}
	
	/* ENCRYPT BASED ON COMBINED GIVEN KEY STRING */
	public static String encryptWithKeyString(String dataToEncrypt, String combinedKeyChunks) throws Exception {
		return encrypt(dataToEncrypt, parseKeyChunks(combinedKeyChunks));
	}
	
	/* DECRYPT BASED ON COMBINED GIVEN KEY STRING */
	public static String decryptWithKeyString(String dataToDecrypt, String combinedKeyChunks) throws Exception {
		return decrypt(dataToDecrypt, parseKeyChunks(combinedKeyChunks));
	}
	
	/* CREATE KEY CHUNKS FROM COMBINED STRING OF CHUNKS */
	public static List<KeyChunk> parseKeyChunks(String combinedKeyChunk) throws Exception {
		List<KeyChunk> keyChunks = new LinkedList<KeyChunk>();
		byte[] keyChunkBytes = ByteCodec.decode(combinedKeyChunk);
		int startIdx = 0, endIdx = 128;

		/* FIVE CHUNKS OF 128 BYTES EACH */
		for(int i = 1; i <= 5; startIdx = endIdx, endIdx = (i + 1) * 128, i++) {
			keyChunks.add(KeyStore.chunkFrom(Arrays.copyOfRange(keyChunkBytes, startIdx, endIdx)));
		}

		return keyChunks;
	}
	
	/* COMPUTE MESSAGE DIGEST */
	public static String digest(String text) throws Exception {
		MessageDigest message_digest = MessageDigest.getInstance(STRINGS[4]);
		message_digest.update(text.getBytes());
		return ByteCodec.encode(message_digest.digest());
	}
}
