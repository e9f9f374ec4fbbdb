/*
 * Pushes this server's master key to another instance over REST. After a Config permission check,
 * it refuses when keys live in an HSM. It then makes a one-off RSA 2048 key pair, sends the public
 * half to the peer's getSessionKey endpoint and RSA-decrypts the AES session key that comes back.
 * The master key is AES-encrypted with that session key and posted to receiveMasterKey with the
 * same public key string, which the peer uses to find its session key.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MasterKeyTransmitterServiceSpi;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MasterKeyTransmitterServiceImpl extends
		MasterKeyTransmitterServiceSpi {

	private static String CLASS_NAME = MasterKeyTransmitterServiceImpl.class
			.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private AuthorizationService authService;

	public MasterKeyTransmitterServiceImpl() throws KLMException {
		authService = ServiceFactory.getAuthorizationService();
	}

	public static final String className = MasterKeyTransmitterServiceImpl.class
			.getName();

	@Override
	public boolean sendMasterKey(KLMUserSession user,
			KMTMultiMasterInstance instance) throws KLMException {
		final String METHOD_NAME = "sendMasterKey";
		debug.entry("klmstoreapi", className, METHOD_NAME);
		// This check sits outside the try, so a permission failure propagates as is rather than
		// being wrapped again by the catch below.
		authService.checkPermission(user, KLMOperation.Config, null);
		try {
			if (EncryptionManager.getInstance().isHSMBased()) {
				debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
						"HSM is configured so Master key cannot be transfered");
				// Thrown inside the try, so the catch below wraps it in a second KLMException.
				throw new KLMException(
						"HSM is configured so Master key cannot be transfered");
			}

			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair key = gen.generateKeyPair();
			PrivateKey privateKey = key.getPrivate();
			PublicKey publicKey = key.getPublic();
			// This exact hex string is sent in both requests. The receiver keys its session map by
			// it, so it must not be rebuilt or reformatted between the two calls.
			String publicKeyStr = TKLMUtil.byteArrayToHexString(publicKey
					.getEncoded());
			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
					"Sending Public Key to instance-" + instance);
			JSONObject input = new JSONObject();
			input.put("publicKey", publicKeyStr);
			JSONObject outputObj = (JSONObject) RestServiceHelper
					.executeRESTServiceWithLogin(
							instance.getIpHostname(),
							instance.getHttpPort(),
							"SKLM/rest/v1/ckms/masterKey/receiver/getSessionKey",
							"POST", input, instance.getSklmUserName(),
							instance.getSklmPassword());

			String encryptedSessionKeyStr = (String) outputObj
					.get("encryptedSessionKey");
			debug.trace(
					"kmipserver",
					CLASS_NAME,
					METHOD_NAME,
					"Received session key encrytped with public key i.e. encryptedSessionKeyStr"
							+ encryptedSessionKeyStr);
			// Only the private key made in this call can open the session key, because the peer
			// encrypted it under the public key sent above.
			byte[] sessionKeyBytes = decrypt(privateKey,
					TKLMUtil.hexStringToByteArray(encryptedSessionKeyStr));
			SecretKey sessionKey = new SecretKeySpec(sessionKeyBytes, 0,
					sessionKeyBytes.length, "AES");
			SecretKey masterKey = EncryptionManager.getInstance()
					.getMasterKey();
			byte[] masterKeyEncrypted = encryptAES(sessionKey, masterKey.getEncoded());
			JSONObject transferKeyInput = new JSONObject();
			transferKeyInput.put("publicKey", publicKeyStr);
			transferKeyInput.put("masterKeyEncrypted", TKLMUtil.byteArrayToHexString(masterKeyEncrypted));
			outputObj = (JSONObject) RestServiceHelper
					.executeRESTServiceWithLogin(
							instance.getIpHostname(),
							instance.getHttpPort(),
							"SKLM/rest/v1/ckms/masterKey/receiver/receiveMasterKey",
							"POST", transferKeyInput, instance.getSklmUserName(),
							instance.getSklmPassword());
			// Only code "0" counts as success; any other code is turned into an exception carrying
			// the peer's message.
			String code = (String)outputObj.get("code");
			String message = (String) outputObj
					.get("message");
			if(!code.equals("0")) {
				debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
						"Transfer of master key failed with message" + message);
				throw new KLMException(
						"Transfer of master key failed with message" + message);
			}

			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
					"Transfer of master key successful");

		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME,
					"Failed to transfer master key:", e);
			throw new KLMException(e);
		}
		// Returns true only on success; every failure leaves by exception.
		return true;
	}

	private byte[] decrypt(Key privateKey, byte[] encryptedMessage)
			throws Exception {
		Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		decrypt.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] messageInBytes = decrypt.doFinal(encryptedMessage);
		return messageInBytes;
	}

	private byte[] encryptAES(Key secretKey, byte[] msg)
			throws Exception {
		// Must use the same transformation as the receiver's decryptAES.
		Cipher encrypt = Cipher.getInstance("AES");
		encrypt.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] encryptedMessage = encrypt.doFinal(msg);
		return encryptedMessage;
	}

}
