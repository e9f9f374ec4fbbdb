/*
 * Moves a master key into this server in two calls. getSessionKey takes a peer's hex-encoded X.509
 * RSA public key and makes a 256-bit AES key. It saves that key in the static session map under
 * the exact public-key string, and returns the AES key encrypted with RSA and hex-encoded.
 * receiveMasterKey must come afterwards with the same string: it fetches that AES key, decrypts
 * the hex master key, stores it in the keystore under the given alias, and audits the outcome.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.MasterKeyReceiverServiceSpi;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MasterKeyReceiverServiceImpl extends MasterKeyReceiverServiceSpi {
	private static String CLASS_NAME = MasterKeyReceiverServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	
	/**
	 * Shared by every instance of this class. It maps the hex public-key string given to
	 * getSessionKey to the AES key made for it, and receiveMasterKey looks the key up again by
	 * that string. A repeated getSessionKey with the same string replaces the earlier key.
	 */
	public static Map<String, SecretKey> session = new HashMap<>();
	/**
	 * Resolved once at class load from the configured JCE provider. Here it is used only to
	 * generate the AES session key.
	 */
	public static final String DEFAULT_ENCRYPTION_PROVIDER = FipsOption.Provider(TKLMUtil.getConfiguredJCEProvider());

	public static final String className = com.ibm.tklm.server.api.spi.impl.MasterKeyReceiverServiceImpl.class.getName();
	public MasterKeyReceiverServiceImpl() throws KLMException {
		resource.setLocale(Locale.US);
	}

	@Override
	public String getSessionKey(String publicKeyStr) throws KLMException {
		final String METHOD_NAME = "getSessionKey";
		debug.serviceEntry("klmstoreapi", className, METHOD_NAME);		
		String encryptedSessionKey;
		try {
			// The hex is decoded and parsed as an X.509 RSA public key. Malformed hex or a non-RSA
			// key throws, and the catch turns that into a KLMException.
			PublicKey sessionPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(TKLMUtil.hexStringToByteArray(publicKeyStr)));
			
			KeyGenerator kgen = KeyGenerator.getInstance("AES",DEFAULT_ENCRYPTION_PROVIDER);
			kgen.init(Integer.parseInt("256"));
			SecretKey secretKey = kgen.generateKey();
			// Saved under the caller's string so the later receiveMasterKey call, which sends the
			// same string, can find this key.
			session.put(publicKeyStr, secretKey);
			
			// The 32 raw AES key bytes go into a single RSA block as long as the modulus. For a
			// 2048-bit key that is 256 bytes, returned as 512 hex characters.
			encryptedSessionKey = TKLMUtil.byteArrayToHexString(encrypt(sessionPublicKey, secretKey.getEncoded()));

		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "Failed to get the session key", e);
			throw new KLMException(e);
		} 
		debug.serviceExit("kmipserver", CLASS_NAME, METHOD_NAME);
		return encryptedSessionKey;
	}

	@Override
	public boolean receiveMasterKey(String publicKey, String encryptedMasterKeyStr, String alias) throws KLMException {
		final String METHOD_NAME = "receiveMasterKey";
		debug.serviceEntry("klmstoreapi", className, METHOD_NAME);
	
		// If no session exists for this string, secretKey is null and the decryption below fails,
		// so the catch reports it.
		SecretKey secretKey= session.get(publicKey);
		try {
             byte[] masterkeyBytes = decryptAES(secretKey,TKLMUtil.hexStringToByteArray(encryptedMasterKeyStr));
             // The decrypted bytes become the key as they are, so their length sets the AES size;
             // for example, 32 bytes gives AES-256.
             SecretKey masterkey = new SecretKeySpec(masterkeyBytes, 0, masterkeyBytes.length, "AES");
             EncryptionManager.getInstance().createNewKeyKeystore(masterkey, alias);
             APIUtil.auditMultiMasterEventSuccess(this, "Receive master key", resource.getString("CTGKM3509I"), null, null);
			
		} catch (Exception e) {
			// The audit message carries the exception text after a newline, and the cause is
			// rethrown wrapped.
			APIUtil.auditMultiMasterEventFailure(this, "Receive master key", resource.getString("CTGKM3508E")+"\n"+e, null, null);
			debug.trace("kmipserver", CLASS_NAME, "Failed to receive MasterKey", e);
			throw new KLMException(e);
		} 
		debug.serviceExit("kmipserver", CLASS_NAME, METHOD_NAME);
		// Returns true only on success, because every failure throws instead.
		return true;
	}

	
	/**
	 * RSA with PKCS#1 v1.5 padding. This must match the transformation the sending side uses to
	 * decrypt.
	 */
	private static byte[] encrypt(Key publicKey, byte[] msg) throws Exception
	{
	        Cipher encrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        encrypt.init(Cipher.ENCRYPT_MODE, publicKey);
	        return encrypt.doFinal(msg);
	}
	
	/**
	 * The key passed here is the session AES key from the map. The plain "AES" transformation
	 * takes the provider's default mode and padding, so the sender must encrypt with the same
	 * string.
	 */
	private static byte[] decryptAES(Key privateKey, byte[] encryptedMessage) throws Exception
	{
	        Cipher decrypt = Cipher.getInstance("AES");
	        decrypt.init(Cipher.DECRYPT_MODE, privateKey);
	        return decrypt.doFinal(encryptedMessage);
	}

}
