/*
 * Pushes this server's master key, or its pending new one, to another instance over REST. After a
 * Config permission check and a refusal for HSM-based setups, it makes a fresh RSA-2048 key pair.
 * It posts the hex public key to the peer's getSessionKey endpoint, then unwraps the returned AES
 * session key with the private key. Next it encrypts the chosen master key with that session key
 * and posts it, with the same public key and the alias, to receiveMasterKey. A reply code other
 * than "0", or any exception, is audited as a failure and thrown as KLMException.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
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
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MasterKeyTransmitterServiceImpl extends MasterKeyTransmitterServiceSpi {
	private static String CLASS_NAME = MasterKeyTransmitterServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Checks that the calling user may run Config operations before any key material is touched.
	 */
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

	public static final String className = com.ibm.tklm.server.api.spi.impl.MasterKeyTransmitterServiceImpl.class.getName();


	public MasterKeyTransmitterServiceImpl() throws KLMException {
		resource.setLocale(Locale.US);
	}

	@Override
	public boolean sendMasterKey(KLMUserSession user, KMTMultiMasterInstance instance, String alias) throws KLMException {
		
		final String METHOD_NAME = "sendMasterKey";
		// The permission check sits before the try, so a denial is thrown without the failure
		// audit in the catch below.
		debug.serviceEntry("klmstoreapi", className, METHOD_NAME);		authService.checkPermission(user, KLMOperation.Config, null);
		try {
			// When the setup is HSM-based no key is sent. The exception thrown here is caught
			// below, audited, and wrapped again.
			if(EncryptionManager.getInstance().isHSMBased())
			{
				debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,"HSM is configured so Master key cannot be transfered");
				throw new KLMException("HSM is configured so Master key cannot be transfered");
			}
			// A new key pair is made on each call. The private key stays in this method and is
			// used only to unwrap the session key.
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair key = gen.generateKeyPair();
			
			PrivateKey privateKey = key.getPrivate();
			
			PublicKey publicKey = key.getPublic();
			
			// This hex string is the key the peer encrypts to and also the peer's session-map
			// lookup key, so the exact same string is sent again in the second request.
			String publicKeyStr = TKLMUtil.byteArrayToHexString(publicKey.getEncoded());
			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,"Sending Public Key to instance-" + instance);
			JSONObject input = new JSONObject();
			input.put("publicKey", publicKeyStr);
			
			// First round trip: logs in with the instance's stored credentials and expects a JSON
			// object holding "encryptedSessionKey".
			JSONObject outputObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), "SKLM/rest/v1/ckms/masterKey/receiver/getSessionKey", "POST", input, instance.getSklmUserName(), instance.getSklmPassword());
			String encryptedSessionKeyStr = (String) outputObj.get("encryptedSessionKey");
		
		    debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,"Received session key encrytped with public key i.e. encryptedSessionKeyStr" + encryptedSessionKeyStr);
			// Hex-decoding and RSA-decrypting gives the raw AES session key bytes; for a 256-bit
			// peer key that is 32 bytes.
			byte[] sessionKeyBytes = decrypt(privateKey,TKLMUtil.hexStringToByteArray(encryptedSessionKeyStr));
            SecretKey sessionKey = new SecretKeySpec(sessionKeyBytes, 0, sessionKeyBytes.length, "AES");
            SecretKey masterKey = null;
            // The alias "NewMasterKey", in any letter case, picks the pending new master key. If
            // that is null, or any other alias is given, the current master key is used instead.
            if(alias != null && alias.equalsIgnoreCase("NewMasterKey"))
            {
                masterKey = EncryptionManager.getInstance().getNewMasterKey();
            }
            if(masterKey==null)
            {
                masterKey = EncryptionManager.getInstance().getMasterKey();
            }
            
            // The plain "AES" transformation must match the receiver's decryptAES, since both rely
            // on the provider's default mode and padding.
            byte[] masterKeyEncrypted =  encryptAES(sessionKey,masterKey.getEncoded());

            
            JSONObject transferKeyInput = new JSONObject();
            transferKeyInput.put("publicKey", publicKeyStr);
            transferKeyInput.put("masterKeyEncrypted", TKLMUtil.byteArrayToHexString(masterKeyEncrypted));
            // The receiver stores the decrypted key under this alias, which may be null.
            transferKeyInput.put("alias", alias);
            
            outputObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), "SKLM/rest/v1/ckms/masterKey/receiver/receiveMasterKey", "POST", transferKeyInput, instance.getSklmUserName(), instance.getSklmPassword());
            String code = (String) outputObj.get("code");
            String message = (String) outputObj.get("message");
            // Only the string "0" counts as success; the message text is appended to the audit and
            // the exception.
            if(!code.equals("0"))
            {
            	APIUtil.auditMultiMasterEventFailure(this, "Transmit master key", resource.getFormattedString("CTGKM3000E", new Object[]{instance.getIpHostname()})+"\n"+message, null, instance.getIpHostname());
            	debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,"Transfer of master key failed with message"+message);
            	// This is thrown inside the try, so the catch below also audits it and wraps it in
            	// a new KLMException.
            	throw new KLMException("Transfer of master key failed with message"+message);
            	
            }
            APIUtil.auditMultiMasterEventSuccess(this, "Transmit master key", resource.getFormattedString("CTGKM3506I", new Object[]{instance.getIpHostname()}), null, instance.getIpHostname());
            debug.info("kmipserver", CLASS_NAME, METHOD_NAME,"Transfer of master key successful");
            return true;

		} catch (Exception e) {
			// Every exception from the try ends here, including the HSM refusal and a non-zero
			// reply code, and is audited with the exception text.
			APIUtil.auditMultiMasterEventFailure(this, "Transmit master key", resource.getFormattedString("CTGKM3000E", new Object[]{instance.getIpHostname()}) +"\n"+e, null, instance.getIpHostname());
			debug.trace("kmipserver", CLASS_NAME, "Failed to transfer master key:", e);
			throw new KLMException(e);
		} 
	}
	
	/**
	 * This must mirror the receiver's RSA/ECB/PKCS1Padding encryption of the session key.
	 */
	private  byte[] decrypt(Key privateKey, byte[] encryptedMessage) throws Exception
	{
	        Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        decrypt.init(Cipher.DECRYPT_MODE, privateKey);
	        return decrypt.doFinal(encryptedMessage);
	}
	
	private byte[] encryptAES(Key secretKey, byte[] msg) throws Exception
	{
	        Cipher encrypt = Cipher.getInstance("AES");
	        encrypt.init(Cipher.ENCRYPT_MODE, secretKey);
	        return encrypt.doFinal(msg);
	}
	
	
}
