package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.message.RecordException;
import com.ibm.tklm.keyserver.ekm.message.SessionContext;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * The Spike EKM Provider.
 */
public class EkmSpikeProvider implements SessionContext{

	private CryptoHelper logic; //reference to the crypto helper
	private EkmManager ekmContext; //reference to the EKM manager
	private Config config; // reference to EKM config
	private KMSDebug debug = KMSDebug.getInstance();


	/*
	 * The key alias read from the configuration in getCertificates.
	 */
	String alias;

	private SpikeCertificateValidator validator;
	private static String className;
	private static final String TABLE_ENTRY_18;
	private static final String TABLE_ENTRY_23;
	private static final String TABLE_ENTRY_20;
	private static final String[] TEXTS;

	/*
	 * Decodes the string table used by this class.
	 */
	static
	{
		String[] strings = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '&';
		int index = -1;
		while (true) {
			index++;
			strings[count++] = decode(packed.substring(index, index + chunkLength), 22);
			index += chunkLength;
			if (index >= packedLength)
				break;
			chunkLength = packed.charAt(index);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '\n';
		index = -1;
		while (true) {
			index++;
			strings[count++] = decode(packed.substring(index, index + chunkLength), 82);
			index += chunkLength;
			if (index >= packedLength)
				break;
			chunkLength = packed.charAt(index);
		}
		TEXTS = strings;
		TABLE_ENTRY_23 = TEXTS[23];
		TABLE_ENTRY_18 = TEXTS[18];
		TABLE_ENTRY_20 = TEXTS[20];
		className = TEXTS[14];
	}

	private static String decode(String chunk, int seed)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	// constructor
	public EkmSpikeProvider(CryptoHelper logic, EkmManager ekmContext) throws KLMException
	{
		this.logic = logic;
		this.ekmContext = ekmContext;
		this.config = ekmContext.getConfig();
		this.validator = new SpikeCertificateValidator(ekmContext);
	}

	@Override
	public int getTimeoutSeconds()
	{
		try{
			String timeout = (String)config.get(TEXTS[0]);
			if (timeout == null)
				return 300; /* default 5 x 60 */
			return new Integer(timeout).intValue() * 60;
		}
		catch(Exception e)
		{
			return 300; /* default 5 x 60 */
		}
	}

	@Override
	public int getRefreshSeconds()
	{
		try{
			String refresh = (String)config.get(TEXTS[11]);
			if (refresh == null)
				return 300; /* default 5 x 60 */
			return new Integer(refresh).intValue() * 60;
		}
		catch(Exception e)
		{
			return 300; /* default 5 x 60 */
		}
	}

	/**
	 * Validate a single certificate.
	 *
	 * @return 0 if the certificate is trusted, 3 if it is not, 1 on a server failure.
	 */
	public int validateCertificate(Certificate cert)
	{
		try {
			// validate the given certificate. return status success if
			// valid and failure otherwise.
			if (validator.isTrusted((X509Certificate) cert)) {
				return 0;
			}
			else {
				return 3;
			}
		} catch (KLMException e) {
			return 1;
		}
	}

	/*
	 * Validate a certificate chain: 0 if trusted, 3 if not, 1 on a server failure.
	 */
	@Override
	public int validateCertificateChain(Certificate[] cert_chain)
	{
		try {
			if (validator.isAnyTrusted((X509Certificate[]) cert_chain)) {
				return 0;
			}
			else {
				return 3;
			}
		} catch (KLMException e) {
			return 1;
		}
	}

	/**
	 * Retrieve the Certificate chain associated with the private key in the EKM.
	 * 
	 * @param certKey
	 *            not used
	 * @return the certificate chain for the configured key alias
	 */
	@Override
	public Certificate[] getCertificates(byte[][] certKey) throws Exception {
		Certificate [] chain = null;
		try{
			alias = (String)config.get(TEXTS[8]);
			if(alias == null)
				throw new KLMException(TEXTS[6]);
		}
		catch(Exception e)
		{
			throw e;
		}
		chain = logic.getCertificateChain(alias);
		return chain;
	}

	/*
	 * Return the digests of the public keys known to the validator.
	 */
	@Override
	public ArrayList listCertificates()  throws Exception {

		//get list of public keys:
		byte [][] publicKeys =  validator.getPublicKeys();

		// create digests of all keys
		ArrayList digests =  logic.digestAll(publicKeys);
		return digests;
	}


	/**
	 * Wrap a key for the given public key and algorithm 
	 * 
	 * @param keyalg
	 *            the key algorithm
	 * @param keybytes
	 *            the key bytes
	 * @param publickey
	 *            the key wrapping key
	 * @return result the wrapped key bytes
	 */
	@Override
	public byte[] wrapKey(String keyalg, byte[] keybytes, byte[] publickey,
			byte[] baReserved1, byte[] baReserved2) throws Exception
	{

		debug.entry(TEXTS[2], className, TEXTS[16]);
		String algorithm = keyalg;
		if (keyalg.indexOf("") != -1)
			algorithm = keyalg.substring(0, keyalg.indexOf(""));

		debug.trace(TEXTS[2], className, TEXTS[1], TEXTS[9]+keyalg+TEXTS[4]+algorithm);
		return logic.encrypt(keyalg,keybytes,algorithm,publickey,baReserved1,baReserved2);
	}

	/*
	 *  Un-wrap the key
	 */
	@Override
	public byte[] unwrapKey(String keyalg, byte[] keybytes, byte[] unused1, byte[] creds,  byte[] prompts) throws Exception
	{
		debug.entry(TEXTS[7], className, TEXTS[12]);
		String algorithm = keyalg;
		if (keyalg.indexOf("") != -1)
			algorithm = keyalg.substring(0, keyalg.indexOf(""));

		debug.trace(TEXTS[2], className, TEXTS[5], TEXTS[13]+keyalg+TEXTS[17]+algorithm);
		return logic.decrypt(keyalg, keybytes, algorithm, unused1, creds, prompts);

	}


	@Override
	public byte[] calculateMac(String alias  , byte[] macalg, byte[] message, int off, int len) throws Exception {
		return logic.computeMac(alias,macalg,message,off,len);
	}

	/*
	 *  Sign with the key under the configured alias.
	 */
	@Override
	public byte[] wrapKeyForCertificate(String signAlg,
			byte[] digest, Certificate publicKey) throws Exception {
		if(alias == null)
		{
			throw new Exception(TEXTS[3]);	
		}
		debug.trace(TEXTS[2], className, TEXTS[21], TEXTS[9]+signAlg);
		return logic.sign(alias, signAlg, digest, publicKey, ekmContext.getPassword());
	}



	@Override
	public boolean verifySignature(String mac_algorithm,
			byte[] signature, byte[] data, PublicKey pub_key) throws Exception {		
		return logic.verifySignature(pub_key, mac_algorithm, data, signature);
	}

	@Override
	public SecretKey createSecretKey(byte[] key_material, String algorithm)
	throws Exception {
		debug.entry(TEXTS[2], className, TEXTS[10]+algorithm);
		return new SecretKeySpec(key_material,algorithm);
	}

	/**
	 * Determine whether the certificate's issuer matches the given issuer.
	 *
	 * @return true if the issuer matches or the type is not checked, false otherwise.
	 */
	@Override
	public boolean matchIssuer(byte issuerType, byte[] issuer, Certificate cert) throws Exception
	{
		debug.entry(TEXTS[2], className, TEXTS[15]);
		/*
		 * The logic here is that the verification fails if it is a mismatch.
		 * When it is a match, we return success.
		 */
		if (issuerType == 9) {
			X500Principal certIssuerDN = ((X509Certificate)cert).getIssuerX500Principal();
			X500Principal dnUsed = null;
			try {
				dnUsed = new X500Principal(issuer);
			} catch (IllegalArgumentException iae) {
				debug.trace(TEXTS[2], className, TEXTS[19], iae);
				throw new RecordException(TEXTS[22], (byte) 116, 99);
			}
			if (!certIssuerDN.equals(dnUsed)) {
				return false;
			}
			return true;
		}
		return true; /* When an unsupported type is expected, it is not an error. */
	}
}
