package com.ibm.tklm.obfuscation.store;

import com.ibm.tklm.obfuscation.keys.KeyVectors;
import com.ibm.tklm.obfuscation.model.Envelope;
import com.ibm.tklm.obfuscation.model.KeyIds;
import com.ibm.tklm.obfuscation.model.KeyShare;
import com.ibm.tklm.obfuscation.utils.ByteEncoder;
import com.ibm.tklm.obfuscation.utils.FileUtils;
import com.ibm.tklm.obfuscation.utils.RandomKeys;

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

public class Crypto implements StoreComponent {

	private static KeyVectors keyHolder;

	private static final String[] strings;

	static {
		// Decodes the packed string table: each chunk is XORed with a key picked by index modulo 7
		String[] decoded = new String[7];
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
					key = 21;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 8;
					break;
				case 4:
					key = 117;
					break;
				case 5:
					key = 51;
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
			chunkLength = '\u0004';
			pos = -1;
			secondPart = true;
		}
		strings = decoded;
		keyHolder = KeyVectors.getInstance();
	}

	public static String encrypt(String input, List<Envelope> veil)
			throws Exception {
		String keystoreDir = FileUtils.getKeystoreDir();

		File file = FileUtils.findFileBySuffix(keystoreDir, strings[3]);

		KeyShare k1shares = keyHolder.findShare(veil, KeyIds.K1);
		KeyShare k2shares = keyHolder.findShare(veil, KeyIds.K2);
		KeyShare k3shares = keyHolder.findShare(veil, KeyIds.K3);

		byte[] k1 = RandomKeys.copyRange(k1shares);
		byte[] k2 = ByteEncoder.longToBytes(file.lastModified());
		byte[] k3 = RandomKeys.copyRange(k3shares);
		ByteEncoder.deriveKey(k3);

		SecretKey key = SecretKeyFactory.getInstance(strings[0])
				.generateSecret(new SecretKeySpec(k1, strings[1]));

		IvParameterSpec ivSpec = new IvParameterSpec(k2);

		Cipher cipher = Cipher.getInstance(strings[0]);
		cipher.init(1, key, ivSpec);

		return ByteEncoder.encode(cipher.doFinal(input.getBytes(strings[6])));
	}

	public static String decrypt(String input, List<Envelope> veil)
			throws Exception {
		String keystoreDir = FileUtils.getKeystoreDir();
		File file = FileUtils.findFileBySuffix(keystoreDir, strings[2]);

		KeyShare k1shares = keyHolder.findShare(veil, KeyIds.K1);
		KeyShare k2shares = keyHolder.findShare(veil, KeyIds.K2);
		KeyShare k3shares = keyHolder.findShare(veil, KeyIds.K3);

		byte[] k1 = RandomKeys.copyRange(k1shares);
		byte[] k2 = ByteEncoder.longToBytes(file.lastModified());
		byte[] k3 = RandomKeys.copyRange(k3shares);
		ByteEncoder.deriveKey(k3);
		byte[] cipherText = ByteEncoder.decode(input);
		byte[] cipherTextCopy = ByteEncoder.decode(input);

		SecretKeySpec secretKey = new SecretKeySpec(k1, strings[0]);

		SecretKey key = SecretKeyFactory.getInstance(strings[0])
				.generateSecret(secretKey);

		IvParameterSpec ivSpec = new IvParameterSpec(k2);

		Cipher cipher = Cipher.getInstance(strings[0]);

		cipher.init(2, key, ivSpec);

		byte[] output1 = cipher.doFinal(cipherTextCopy);
		String h = new String(output1, strings[4]);
		byte[] output = cipher.doFinal(cipherText);
		String plainText = new String(output);
		return plainText;
	}

	public static String encrypt(String input, String keyString)
			throws Exception {
		List<Envelope> localList = splitKeyBlocks(keyString);
		return encrypt(input, localList);
	}

	public static String decrypt(String input, String keyString)
			throws Exception {
		return decrypt(input, splitKeyBlocks(keyString));
	}

	public static List<Envelope> splitKeyBlocks(String keyString)
			throws Exception {
		List<Envelope> result = new LinkedList<>();
		byte[] bytes = ByteEncoder.decode(keyString);
		int start = 0;
		int end = 128;
		for (int j = 1; j <= 5; j++) {
			byte[] curr = Arrays.copyOfRange(bytes, start, end);
			Envelope sharedKey = KeyVectors.parseVector(curr);

			result.add(sharedKey);

			start = end;
			end = 128 * (j + 1);
		}

		return result;
	}

	public static String hash(String message) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(strings[5]);
		digest.update(message.getBytes());
		String hash = ByteEncoder.encode(digest.digest());
		return hash;
	}
}
