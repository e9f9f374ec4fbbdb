/*
 * Lets this server receive a master key from a peer in two calls. getSessionKey takes a
 * hex-encoded RSA public key, makes a fresh 256-bit AES key and stores it in the static session
 * map under that exact hex string. It returns that AES key RSA-encrypted under the public key, as
 * hex. receiveMasterKey must come later with the same string: it fetches that AES key, decrypts
 * the hex payload with it and hands the result to EncryptionManager as the new master key.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.MasterKeyReceiverServiceSpi;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MasterKeyReceiverServiceImpl extends MasterKeyReceiverServiceSpi {

	private static String CLASS_NAME = MasterKeyReceiverServiceImpl.class
			.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Shared by all instances. A second getSessionKey call for the same public key string replaces
	 * the earlier AES key, so only the latest one can decrypt.
	 */
	public static Map<String, SecretKey> session = new HashMap<String, SecretKey>();

	public MasterKeyReceiverServiceImpl() throws KLMException {

	}

	public static final String DEFAULT_ENCRYPTION_PROVIDER = FipsOption
			.Provider("IBMJCE");
	public static final String className = MasterKeyReceiverServiceImpl.class
			.getName();

	@Override
	public String getSessionKey(String publicKeyStr) throws KLMException {
		final String METHOD_NAME = "getSessionKey";
		String encryptedSessionKey;
		debug.entry("klmstoreapi", className, METHOD_NAME);
		try {
			// The hex string is decoded to bytes and read as an X.509 SubjectPublicKeyInfo; any
			// decode or key error lands in the catch and is rethrown as KLMException.
			PublicKey sessionPublicKey = KeyFactory.getInstance("RSA")
					.generatePublic(
							new X509EncodedKeySpec(TKLMUtil
									.hexStringToByteArray(publicKeyStr)));
			KeyGenerator kgen = KeyGenerator.getInstance("AES",
					DEFAULT_ENCRYPTION_PROVIDER);
			kgen.init(Integer.parseInt("256"));
			SecretKey secretKey = kgen.generateKey();
			session.put(publicKeyStr, secretKey);
			encryptedSessionKey = TKLMUtil.byteArrayToHexString(encrypt(
					sessionPublicKey, secretKey.getEncoded()));

		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME,
					"Failed to get the session key", e);
			throw new KLMException(e);
		}
		debug.exit("kmipserver", CLASS_NAME, "getSessionKey");
		return encryptedSessionKey;
	}

	@Override
	public boolean receiveMasterKey(String publicKey,
			String encryptedMasterKeyStr) throws KLMException {
		final String METHOD_NAME = "receiveMasterKey";
		debug.entry("klmstoreapi", className, METHOD_NAME);
		// The lookup uses the exact string, so a key that was not first sent to getSessionKey
		// gives null here. The cipher init then fails, and that surfaces as a KLMException.
		SecretKey secretKey = session.get(publicKey);
		try {
			byte[] masterkeyBytes = decryptAES(secretKey,
					TKLMUtil.hexStringToByteArray(encryptedMasterKeyStr));
			SecretKey masterkey = new SecretKeySpec(masterkeyBytes, 0,
					masterkeyBytes.length, "AES");
			EncryptionManager.getInstance().createNewKeyKeystore(masterkey);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME,
					"Failed to receive MasterKey", e);
			throw new KLMException(e);
		}
		debug.exit("kmipserver", CLASS_NAME, "receiveMasterKey");
		return true;
	}

	private static byte[] encrypt(Key publicKey, byte[] msg) throws Exception {
		Cipher encrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		encrypt.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encryptedMessage = encrypt.doFinal(msg);
		return encryptedMessage;
	}

	private static byte[] decryptAES(Key privateKey, byte[] encryptedMessage)
			throws Exception {
		// Must use the same transformation as the sender's encryptAES, which also passes plain
		// "AES", or the decrypted bytes will not match.
		Cipher decrypt = Cipher.getInstance("AES");
		decrypt.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] messageInBytes = decrypt.doFinal(encryptedMessage);
		return messageInBytes;
	}
}
