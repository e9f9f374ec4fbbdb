/*
 * Encrypts and decrypts strings with a symmetric Cipher. The key comes from slices of a list of
 * key parts, and the IV comes from the last-modified time of a file found by suffix in the config
 * directory, so changing that file's time changes the IV. The string-key overloads first decode
 * the key text into five 128-byte parts through splitKeyParts. digest hashes text and encodes the
 * hash, and KeyFileReader and Writers use it to check and record key files. Algorithm, charset and
 * suffix names all come by index from the shared labels table, and slice selection goes through
 * the shared keyCodec.
 */
package com.ibm.tklm.obfuscation.keyfile;

import com.ibm.tklm.obfuscation.codec.KeyCodec;
import com.ibm.tklm.obfuscation.keys.ByteSlice;
import com.ibm.tklm.obfuscation.keys.KeyIndex;
import com.ibm.tklm.obfuscation.keys.KeyPart;
import com.ibm.tklm.obfuscation.utils.ByteUtil;
import com.ibm.tklm.obfuscation.utils.FileUtils;
import com.ibm.tklm.obfuscation.utils.RandomKeyGenerator;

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

public class KeyCipher implements KeyProvider {

	/**
	 * Key bytes are read from the K1 slice, and the ciphertext is returned through
	 * ByteUtil.encode. Decryption must therefore decode the text first and must rebuild the same
	 * IV from the same file time.
	 */
	public static String encrypt(String val, List<KeyPart> kps) throws Exception {
		
		byte [] sb = null;
		Cipher cipher = null;
		SecretKeyFactory skf = null;
		SecretKey sk = null;
		IvParameterSpec ips = null;
		
		File cf = null;
		
		String cp = FileUtils.getConfigFilePath();
		
		String sffn = labels[4];
		cf = FileUtils.findFileBySuffix(cp, sffn);
				
		ByteSlice k1 = keyCodec.selectSlice(kps, KeyIndex.K1);
		
		keyCodec.selectSlice(kps, KeyIndex.K2);
		
		ByteSlice k3 = keyCodec.selectSlice(kps, KeyIndex.K3);
		
		byte [] k1b = RandomKeyGenerator.readRange(k1);
		// the IV is derived from the last-modified time of the suffix file
		byte [] ivb = ByteUtil.longToBytes(cf.lastModified());
		
		byte [] k3b = RandomKeyGenerator.readRange(k3);
		
		k3b = ByteUtil.transform(k3b);
		
		SecretKeySpec sks = new SecretKeySpec(k1b, labels[2]);
		
		skf = SecretKeyFactory.getInstance(labels[0]);
		
		sk = skf.generateSecret(sks);
		
		ips = new IvParameterSpec(ivb);
		
		cipher = Cipher.getInstance(labels[0]);
		
		cipher.init(Cipher.ENCRYPT_MODE, sk, ips);
		
		sb = cipher.doFinal(val.getBytes(labels[6]));
		
		String sbs = null;
		sbs = ByteUtil.encode(sb);
		
		return sbs;
		
	}
	
	/**
	 * Follows the same steps as encrypt, with the same slices and the same file-time IV. The input
	 * is turned back into bytes with ByteUtil.decode before the cipher runs in DECRYPT_MODE, and
	 * the returned text is built from the decrypted bytes.
	 */
	public static String decrypt(String val, List<KeyPart> kps) throws Exception {
		
		byte [] sb = null;
		Cipher cipher = null;
		SecretKeyFactory skf = null;
		SecretKey sk = null;
		IvParameterSpec ips = null;
		
		File cf = null;
		
		String cp = FileUtils.getConfigFilePath();
		
		String sffn = labels[5];
		cf = FileUtils.findFileBySuffix(cp, sffn);
		
		ByteSlice k1 = keyCodec.selectSlice(kps, KeyIndex.K1);
		
		keyCodec.selectSlice(kps, KeyIndex.K2);
		
		ByteSlice k3 = keyCodec.selectSlice(kps, KeyIndex.K3);
		
		byte [] k1b = RandomKeyGenerator.readRange(k1);
		// the IV is derived from the last-modified time of the suffix file
		byte [] ivb = ByteUtil.longToBytes(cf.lastModified());
		
		byte [] k3b = RandomKeyGenerator.readRange(k3);
		
		k3b = ByteUtil.transform(k3b);
		
		byte [] snb = ByteUtil.decode(val);
		
		byte [] vlp = ByteUtil.decode(val);
		
		SecretKeySpec sks = new SecretKeySpec(k1b, labels[0]);
		
		skf = SecretKeyFactory.getInstance(labels[0]);
		
		sk = skf.generateSecret(sks);
		
		ips = new IvParameterSpec(ivb);
		
		cipher = Cipher.getInstance(labels[0]);
		
		cipher.init(Cipher.DECRYPT_MODE, sk, ips);
		
		byte [] db = cipher.doFinal(snb);
		
		String dbs = new String(db, labels[3]); 
		
		sb = cipher.doFinal(vlp);
		
		String sbs = null;
		sbs = new String(sb);
		
		return sbs;
		
	}
	
	/**
	 * These overloads take all key parts as one encoded string and split it into the part list
	 * before delegating.
	 */
	public static String encrypt(String val, String keys) throws Exception {
		
		List<KeyPart> kps = splitKeyParts(keys);
		
		return encrypt(val, kps);
		
	}
	
	public static String decrypt(String val, String keys) throws Exception {
		
		List<KeyPart> kps = splitKeyParts(keys);
		
		return decrypt(val, kps);
		
	}
		
	/**
	 * Decodes the whole string once, then copies five consecutive 128-byte blocks, so complete
	 * input needs 640 decoded bytes. Arrays.copyOfRange pads a block that runs past the end with
	 * zeros and throws once a start index passes the end. For example, 200 bytes give block one
	 * intact, block two with 72 real and 56 zero bytes, and an exception on block three.
	 */
	public static List<KeyPart> splitKeyParts(String sks) throws Exception {
		
		List<KeyPart> kps = new LinkedList<KeyPart>();
		
		byte [] bks = ByteUtil.decode(sks);
		
		
		int countParts = 5;
		
		int sb = 0;
		int eb = 128;
		
		int pBlock = 128;
		
		for (int i = 1; i <= countParts; i++) {
			
			byte [] kpn = Arrays.copyOfRange(bks, sb, eb);
			
			KeyPart kp = KeyCodec.toKeyPart(kpn);			
			kps.add(kp);
			
			sb = eb;
			// The next end is (i+1)*128, so after block i the window becomes [i*128, (i+1)*128),
			// e.g. [128,256) after the first pass.
			eb = ((i + 1) * pBlock);
			
		}
		
		return kps;
		
	}
	
	/**
	 * sd.getBytes() uses the platform default charset, so the same text can hash differently on
	 * platforms whose defaults differ. The hash is returned in ByteUtil's encoded text form, which
	 * is the form KeyFileReader compares against.
	 */
	public static String digest(String sd) throws Exception {
		
		MessageDigest md = null;
		
		md = MessageDigest.getInstance(labels[1]);
		
		md.update(sd.getBytes());
		
		byte bd[] = md.digest();
		
		return ByteUtil.encode(bd);
		    
	}
	
	/**
	 * Shared codec that picks the K1, K2 and K3 slices out of a key-part list.
	 */
	private static KeyCodec keyCodec = KeyCodec.getInstance();
	
	/**
	 * Entries are read by position as the cipher, digest and key-spec algorithm names, the charset
	 * names and the file suffixes, so reordering them changes what each method uses.
	 */
	private final static String[] labels = {

		"".intern(),   //0
				"".intern(), //1
				"".intern(), //2
				"".intern(), //3
				"".intern(), //4
				"".intern(), //5
				"".intern()  //6

	};

}
