package com.ibm.tklm.obfuscation.operations;

import com.ibm.tklm.obfuscation.factories.RecordChain;
import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Payload;
import com.ibm.tklm.obfuscation.model.Record;
import com.ibm.tklm.obfuscation.util.ByteCodec;
import com.ibm.tklm.obfuscation.util.FileUtil;
import com.ibm.tklm.obfuscation.util.RandomBytes;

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

/*
 * Encrypts and decrypts strings with a key taken from a key list, using the
 * last-modified time of a file in the data directory as IV.
 */
public class CryptoUtil implements Operation {
	
	private static final String strings[];

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int offset = -1;
		outer: while (true) {
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int limit = chars.length;
				int pos = 0;
				boolean checkEnd = limit > 1;
				while (true) {
					if (checkEnd) {
						if (limit <= pos) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0005';
									offset = -1;
									break;
							}
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					// unmask one character with a repeating seven-value xor key
					char[] target = chars;
					int index = pos;
					while (true) {
						char ch = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 107;
								break;
							case 1:
								mask = 89;
								break;
							case 2:
								mask = 28;
								break;
							case 3:
								mask = 40;
								break;
							case 4:
								mask = 79;
								break;
							case 5:
								mask = 59;
								break;
							default:
								mask = 28;
								break;
						}
						target[index] = (char) (ch ^ mask);
						pos++;
						if (limit != 0) {
							checkEnd = true;
							break;
						}
						target = chars;
						index = limit;
					}
				}
			}
		}
		strings = decoded;
	}

	
	
	/*
	 * This is what will be used to pick the keys from a key list
	 */
	private static RecordChain keySource; 
	
	static {
		keySource = RecordChain.getInstance();
	}
	
	/**
	 * @return The hex-encoded cipher text of the given plain text
	 * @throws Exception if the encryption fails.
	 */
	public static String encrypt(final String plainText, final List<Record> zkeys ) throws Exception {
		
		byte[] ivBytes = null;
		byte[] keyBytes = null;
		String _enc = null;
		File ivf = null;
		
		/*
		 * KEY and IV Preparation
		 */
		ivf = FileUtil.findFileBySuffix(FileUtil.getConfigPath(),strings[4]);		
		Payload k1 = keySource.findRecord(zkeys, KeyType.K1);
		Payload k2 = keySource.findRecord(zkeys, KeyType.K2); 
		Payload k3 = keySource.findRecord(zkeys, KeyType.K3);
		keyBytes = RandomBytes.payloadBytes(k1);
		ivBytes = ByteCodec.longToBytes(ivf.lastModified());
		ByteCodec.wipe(RandomBytes.payloadBytes(k3));
	
		SecretKeySpec skey = new SecretKeySpec(keyBytes,strings[1]);	
	    SecretKey k = SecretKeyFactory.getInstance(strings[1]).generateSecret(skey);		        
	    IvParameterSpec iv = new IvParameterSpec(ivBytes);		
	    Cipher cipher = Cipher.getInstance(strings[1]);
	    cipher.init(Cipher.ENCRYPT_MODE, k, iv);
	    byte[] _encB = cipher.doFinal(plainText.getBytes(strings[6]));
	    _enc = ByteCodec.toHex(_encB);
	    
		return _enc;
	}

	/**
	 * @return The reverse of the encrypt operation
	 * @throws Exception if the decryption fails.
	 */
	public static String decrypt(final String cipherText, final List<Record> zkeys) throws Exception {
		
		byte[] ivBytes = null;
		byte[] keyBytes = null;
		String _dec = null;
		File ivf = null;
		
		ivf = FileUtil.findFileBySuffix(FileUtil.getConfigPath(),strings[2]);
		Payload k1 = keySource.findRecord(zkeys, KeyType.K1);
		Payload k2 = keySource.findRecord(zkeys, KeyType.K2);
		Payload k3 = keySource.findRecord(zkeys, KeyType.K3);
		keyBytes = RandomBytes.payloadBytes(k1);
		ivBytes = ByteCodec.longToBytes(ivf.lastModified());
		ByteCodec.wipe(RandomBytes.payloadBytes(k3));
		
		byte[] cipherTextBytes = ByteCodec.fromHex(cipherText);
		
		byte[] pt = ByteCodec.fromHex(cipherText);
		
		SecretKeySpec skey = new SecretKeySpec(keyBytes,strings[0]);	
	    SecretKey k = SecretKeyFactory.getInstance(strings[1]).generateSecret(skey);	    
	    IvParameterSpec iv = new IvParameterSpec(ivBytes);		
		Cipher cipher = Cipher.getInstance(strings[1]);	    
        cipher.init(Cipher.DECRYPT_MODE, k, iv);  
        // the result of this first pass is only decoded, not returned
        byte[] _decB = cipher.doFinal(pt);
        new String(_decB,strings[5]);
        byte[] ptBytes = cipher.doFinal(cipherTextBytes);
	    _dec = (new String(ptBytes)); 

		return _dec;
	}
	
	public static String encryptWithPassphrase( String plainText, String passPhrase ) throws Exception {
		List<Record> keys = toKeyList(passPhrase);		
		return encrypt(plainText, keys);		
	}
	
	public static String decryptWithPassphrase( String cipherText, String passPhrase ) throws Exception {
		List<Record> keys = toKeyList(passPhrase);		
		return decrypt(cipherText, keys);
	}
	
	
	/*
	 * Splits the hex-decoded pass phrase into five keys of 128 bytes each
	 */
	public static List<Record> toKeyList( String passPhrase ) throws Exception {
		
		List<Record> keys = new LinkedList<Record>();
		byte[] keyByte = ByteCodec.fromHex(passPhrase);		
		int beginIndex = 0;
		int endIndex = 128;		
		Record k = null;
		
		for( int i=1;i<=5;i++ ) {
			k = RecordChain.parseRecord(Arrays.copyOfRange(keyByte, beginIndex, endIndex));
			keys.add(k);
			beginIndex = endIndex;
			endIndex = (i+1)*128;
		}
		
		return keys;
	}	
	
	// returns hex encoded string of the digest
	public static String digest( String original ) throws Exception {
        MessageDigest md = MessageDigest.getInstance(strings[3]);
        md.update(original.getBytes());
        byte[] digest = md.digest();
        return ByteCodec.toHex(digest);
    }
	
}
