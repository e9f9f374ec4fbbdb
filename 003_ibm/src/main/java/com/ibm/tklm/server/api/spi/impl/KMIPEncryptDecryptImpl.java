/*
 * Serves KMIP Encrypt and Decrypt requests. The identifier is first resolved to a managed object
 * through the KMIP service. Secret data objects take a one-time-pad XOR path, guarded by a
 * last-usage custom attribute. Keys are checked for usage mask, lifecycle dates, remaining usage
 * limit and material before any cipher runs. Key requests then pass through kmipEncrypt or
 * kmipDecrypt, which reduce the first cryptographic parameters entry to integer codes, into
 * cipherProcess. cipherProcess builds the JCE key and parameter spec, gets a transformation from
 * getCipher on the static provider, and pads by hand when the provider lacks the padding.
 * Encryption records IV use per client in the KMIP store; decryption reads it back to require an
 * IV, and both then lower the key's usage limit by the input length.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMIPClientEncryptDecrypt;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.UsageSet;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.ParametersValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits.UsageLimitsValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.Utilities;
import com.ibm.tklm.server.api.spi.KMIPEncryptDecryptSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instance methods use the three stores and services resolved in the constructor, while the
 * cipher, padding and key-parsing helpers are static and depend only on their arguments, the
 * shared debug logger and the static Random.
 */
public class KMIPEncryptDecryptImpl extends KMIPEncryptDecryptSpi {

	/**
	 * Resolves a unique identifier into a managed object for the caller's session; both the
	 * encrypt and decrypt entry points start with this lookup.
	 */
	protected KMIPService kmipService;

	private static String CLASS_NAME = KMIPEncryptDecryptImpl.class.getName();

	/**
	 * Store used to record client encrypt operations, to read back the IV status for decrypt, and
	 * to rewrite attributes such as usage limits and the one-time-pad last-usage marker.
	 */
	private KMIPDataStoreLocal kmipStore = null;

	/**
	 * Used here only to map a certificate UUID to its client-key-certificate relations during
	 * encrypt.
	 */
	private DataStoreLocal dataStore = null;

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * All three collaborators are fetched here, so a failure in any lookup surfaces as a
	 * KLMException from construction rather than later during a request.
	 */
	public KMIPEncryptDecryptImpl() throws KLMException {
		this.kmipStore = APIUtil.getKMIPDataStore();
		this.dataStore = APIUtil.getDataStore();
		this.kmipService = ServiceFactory.getKMIPService();
	}

	@Override
	public EncryptResponse encrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, KLMUserSession userSession) throws KLMException
	{
		// Short form of encrypt: no correlation value, both stream indicators false and no
		// additional authenticated data.
		return encrypt(uniqueIdentifier, cryptographicParameters, data, ivCounterNonce, null, false, false, userSession, (byte[]) null);
	}

	/********************************************
	 // KMIP Encrypt / Decrypt operations
	 *********************************************/
	public static byte[] kmipEncrypt(byte[] data, KLMKey encryptionKey, Parameters cryptoParameters, byte[] iv, byte[] aad)
			throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, IllegalArgumentException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
					IllegalStateException, KLMException, InvalidKeySpecException
	{
		// Takes the algorithm, the key format as an enum ordinal and the encoded key bytes from
		// the key; the ordinal picks how cipherProcess rebuilds the key.
		String keyAlgorithm = encryptionKey.getAlgorithm();
		int keyFormatType = encryptionKey.getKeyFormat().ordinal();
		byte[] keyEncoded = encryptionKey.getKeyMaterial().getEncoded();
		Integer blockCipherMode = null;
		Integer paddingMethod = null;
		Integer hashingAlgo = null;
		boolean ivFlag = false;
		Integer maskGenerator = null;
		Integer maskGenHashAlgo = null;
		Integer saltLength = null;
		Integer tagLength = null;
		byte[] pSource = null;
		// Only the entry at index 0 is read; with null or empty parameters every setting stays
		// null and the defaults below apply.
		if (cryptoParameters != null && cryptoParameters.size() > 0)
		{
			ParametersValue paramValue = (ParametersValue) cryptoParameters.getValueAt(0);

			if (paramValue.getMode() != null)
				blockCipherMode = (Integer) paramValue.getMode().getValue();

			if (paramValue.getPadding() != null)
				paddingMethod = (Integer) paramValue.getPadding().getValue();

			if (paramValue.getHash() != null)
				hashingAlgo = (Integer) paramValue.getHash().getValue();

			if (paramValue.getIvFlag() != null)
				ivFlag = ((Boolean) paramValue.getIvFlag().getValue()).booleanValue();

			if (paramValue.getSaltLength() != null)
				saltLength = (Integer) paramValue.getSaltLength().getValue();

			if (paramValue.getPSource() != null)
				pSource = paramValue.getPSource().getValue();

			if (paramValue.getMaskGeneratorAlgorithm() != null)
				maskGenerator = (Integer) paramValue.getMaskGeneratorAlgorithm().getValue();

			if (paramValue.getMaskGenHashAlgo() != null)
				maskGenHashAlgo = (Integer) paramValue.getMaskGenHashAlgo().getValue();

			if (paramValue.getTagLength() != null)
				tagLength = (Integer) paramValue.getTagLength().getValue();
		}

		// Code 1 is used both as "no padding" and as the CBC mode code (per the trace text), so
		// the transformation always has a mode and a padding; getCipher would refuse AES with
		// either one missing.
		if (paddingMethod == null)
		{
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "padding method is null. setting to NONE");
			paddingMethod = Integer.valueOf(1);
		}
		if (blockCipherMode == null)
		{
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "block cipher mode is null. setting to CBC");
			blockCipherMode = Integer.valueOf(1);
		}

		// Accepted format ordinals are 1, 3, 4 and 5; the inner switch always returns or throws,
		// so only other ordinals reach the final exception.
		switch (keyFormatType)
		{
		case 5:
		case 4:
		case 3:
		case 1:
		{
			byte[] ciphertext = null;

			// Algorithm names are compared case-insensitively, but getRandomIV and
			// getZeroIVParameterSpec match "AES" and "3DES" exactly, so a lower-case name passes
			// here yet gets no generated IV.
			if (!keyAlgorithm.equalsIgnoreCase("AES") && !keyAlgorithm.equalsIgnoreCase("DES") && !keyAlgorithm.equalsIgnoreCase("3DES") && !keyAlgorithm.equalsIgnoreCase("RSA"))
				throw new KLMException(MessageFormat.format("KmipCryptoImpl.1", new Object[] { keyAlgorithm }));

			// Mode codes 1 to 6 and 9 go to the cipher; any other code, for example 7, raises the
			// unsupported-mode message with the mode's name from Utilities.
			switch (blockCipherMode.intValue())
			{
			case 1: // CBC
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 9: // GCM
			{
				// Tag length is validated only when present; cipherProcess multiplies it by 8 when
				// it builds the GCM spec for mode 9.
				if (tagLength != null)
					checkValidTagLength(tagLength);

				// The literal 1 equals Cipher.ENCRYPT_MODE, and cipherProcess compares against
				// that constant when it decides whether to pad by hand.
				ciphertext = cipherProcess(1 /*Cipher.ENCRYPT_MODE*/, keyAlgorithm, keyFormatType, hashingAlgo, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo, saltLength, pSource, keyEncoded, data, iv, tagLength, aad);
				return ciphertext;
			}
			default:
				throw new KLMException(MessageFormat.format("KmipCryptoImpl.5", new Object[] { keyAlgorithm, Utilities.getBlockCipherMode(blockCipherMode) }));
			}
		}
		}

		throw new KLMException(MessageFormat.format("The key value type of the encryption key is not supported: {0}", new Object[] { Integer.valueOf(keyFormatType) }));
	}

	/**
	 * Tag lengths are in bytes; only 4, 8 and 12 through 16 pass. For example 6 lies in 4..16 but
	 * inside the rejected 5..7 gap, 13 passes, and 3 or 17 fail the outer range.
	 */
	private static void checkValidTagLength(Integer tagLength) throws KLMException
	{
		if ( (tagLength.intValue() >= 4) && (tagLength.intValue() <= 16) )
		{
			if ( ( (tagLength.intValue() > 4) && (tagLength.intValue() < 8) ) || ( (tagLength.intValue() > 8) && (tagLength.intValue() < 12) ) )
				throw new KLMException("Invalid tag length");
		} else
			throw new KLMException("Invalid tag length");
	}

	/**
	 * Block size used only for manual padding: 16 bytes for AES, otherwise 8 (the DES family).
	 */
	public static int getPaddingBlockSize(String algorithm)
	{
		return algorithm.equalsIgnoreCase("AES") ? 16 : 8;
	}

	/**
	 * cipherProcess creates the cipher first, because a NoSuchPaddingException there switches to
	 * manual padding. It then builds the key object from the format ordinal, chooses the algorithm
	 * parameter spec, initialises the cipher, feeds the AAD and runs doFinal, removing manual
	 * padding after a decrypt.
	 */
	public static byte[] cipherProcess(int mode, String algorithm, int keyFormatType, Integer hashingAlgo, Integer blockCipherMode, Integer paddingMethod, Integer maskGenerator, Integer maskGenHashAlgo, Integer saltLength, byte[] pSource,
			byte[] key, byte[] data, byte[] initializationVector, Integer tagLength, byte[] aad)
					throws NoSuchAlgorithmException, KLMException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeySpecException
	{
		String methodName = "cipherProcess(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo," + "saltLength, pSource, key, data, initializationVector)";

		debug.entry("server", CLASS_NAME, methodName);

		String sKeyAlgorithmString = algorithm;

		byte[] bytesIn = data;

		boolean manualPadding = false;
		Cipher cipher = null;

		try
		{
			// Defaults a null padding to code 1 for direct callers, as kmipEncrypt and kmipDecrypt
			// already do.
			if (paddingMethod == null)
			{
				paddingMethod = Integer.valueOf(1);
			}
			cipher = getCipher(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo);
		} catch (NoSuchPaddingException e) {
			// Reached when getPaddingMethod has no JCE name for the code (for example 5 or 6) or
			// the provider lacks the padding. The cipher is then rebuilt with code 1 (NoPadding)
			// and the padding is applied here or stripped after doFinal.
			if (paddingMethod == null)
			{
				throw new KLMException("No Padding Method specified and algorithm requires a padding method");
			}
			// fall back to an unpadded cipher and apply the padding by hand
			cipher = getCipher(mode, algorithm, blockCipherMode, Integer.valueOf(1), maskGenerator, maskGenHashAlgo);
			manualPadding = true;
			// Only encryption pads the input before the cipher. For example code 6 with 20 bytes
			// of AES input gives 12 padding bytes and a 32-byte block-aligned input.
			if (mode == Cipher.ENCRYPT_MODE)
			{
				int blockSize = getPaddingBlockSize(algorithm);
				bytesIn = pad(data, paddingMethod.intValue(), blockSize);
			}
		}
		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Using Cipher Provider: {0}", new Object[] { cipher.getProvider().toString() }));
		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Using Cipher algorithm: {0}", new Object[] { cipher.getAlgorithm() }));

		Key keySpec = null;

		// Format ordinal 5 is parsed as an X.509 public key. Ordinal 3 is parsed into an RSA
		// private CRT key, re-encoded as a PKCS#1 sequence and parsed again. Every other ordinal
		// is used as raw secret-key bytes under the algorithm name.
		if (keyFormatType == 5)
		{
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = " + keyFormatType + ", initializing X509EncodedKeySpec");

			KeyFactory keyFactory = KeyFactory.getInstance(algorithm, Crypto.getStaticProviderName());

			keySpec = keyFactory.generatePublic(new X509EncodedKeySpec(key));
		}
		else if (keyFormatType == 3) {
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = " + keyFormatType + ", initializing RSAPrivateKey");

			// The cast requires the first parse to yield a CRT key (for example from PKCS#8
			// input), otherwise a ClassCastException escapes. The re-encoded bytes start with
			// version 0 followed by the modulus, so the second deduceKey call takes its PKCS#1
			// private-key branch.
			keySpec = (RSAPrivateCrtKey) deduceKey(key, algorithm);

			byte[] pkcs1ByteArray = producePKCS1Bytes((PrivateKey)keySpec);

			keySpec = (RSAPrivateKey) deduceKey(pkcs1ByteArray, algorithm);
		}
		else
		{
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = " + keyFormatType + ", initializing SecretKeySpec");
			keySpec = new SecretKeySpec(key, sKeyAlgorithmString);
		}

		// A caller IV is wrapped as given; without one a zero IV is built from the key length in
		// bits, for example a 24-byte 3DES key gives 192 / 24 = 8 zero bytes, and algorithms other
		// than AES and 3DES get null.
		IvParameterSpec ivSpec = null;
		if (initializationVector != null)
		{
			ivSpec = new IvParameterSpec(initializationVector);
		}
		else
		{
			ivSpec = getZeroIVParameterSpec(algorithm, key.length * 8);
		}
		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Max allowed key length: {0}", new Object[] { Integer.valueOf(Cipher.getMaxAllowedKeyLength(algorithm)) }));

		// Precedence: OAEP padding (code 2) wins over the mode. Mode 9 (GCM) uses the raw IV with
		// a tag of tagLength * 8 bits, so 16 bytes become 128 bits. Mode 2 (ECB) takes no
		// parameters, and every other mode uses the IV spec.
		AlgorithmParameterSpec algoParamSpec = null;
		if (paddingMethod.intValue() == 2) // OAEP
		{
			debug.trace("server", CLASS_NAME, methodName, "algoParamSpec is OAEPParameterSpec");
			debug.trace("server", CLASS_NAME, methodName, getHashingAlgorithm(hashingAlgo) + " <-> " + Utilities.getHashingAlgorithm(maskGenHashAlgo));

			// The OAEP digest comes from the local hash mapping and the MGF1 digest from
			// Utilities; a pSource value becomes the explicit label, otherwise the default empty
			// label is used.
			algoParamSpec = new OAEPParameterSpec(getHashingAlgorithm(hashingAlgo), "MGF1", new MGF1ParameterSpec(Utilities.getHashingAlgorithm(maskGenHashAlgo)), pSource != null ? new PSource.PSpecified(pSource) : PSource.PSpecified.DEFAULT);
		}
		else if (blockCipherMode.intValue() == 9) 
			algoParamSpec = new GCMParameterSpec(tagLength.intValue() * 8, initializationVector);
		else if (blockCipherMode.intValue() == 2) // ECB
			algoParamSpec = null;
		else {
			debug.trace("server", CLASS_NAME, methodName, "algoParamSpec is IVParameterSpec");
			algoParamSpec = ivSpec;
		}

		// init must come before updateAAD, and the JCE requires AAD before any update or doFinal,
		// so this order cannot change.
		cipher.init(mode, keySpec, algoParamSpec);

		if (aad != null)
			cipher.updateAAD(aad);

		byte[] bytesOut = cipher.doFinal(bytesIn);
		// Mode 2 is Cipher.DECRYPT_MODE; padding is stripped here only when the fallback NoPadding
		// cipher was used, since a provider padding is already removed by doFinal.
		if ((mode == 2) && (manualPadding))
		{
			bytesOut = unPad(bytesOut, paddingMethod.intValue());
		}

		debug.exit("server", CLASS_NAME, methodName);

		return bytesOut;
	}

	/**
	 * Source of filler bytes for ISO 10126 and SSL3 manual padding; one static instance is shared
	 * by all calls.
	 */
	protected static Random random = new Random();

	/**
	 * pad always adds between 1 and blockSize bytes for codes 7, 4, 6 and 3, a full block when the
	 * input is already aligned; zero padding (5) adds nothing to aligned input.
	 */
	public static byte[] pad(byte[] bytes, int paddingMethod, int blockSize)
			throws NoSuchPaddingException
	{
		switch (paddingMethod) {
		case 7: // ISO 10126
		case 4: // SSL3
		{
			// Example: 13 bytes with block 8 gives 8 - 13 % 8 = 3, so the result is 16 bytes: two
			// random filler bytes and a final byte of 3.
			byte paddingLength = (byte) (blockSize - bytes.length % blockSize);
			byte[] padded = Utilities.copyOfByteArray(bytes, new byte[bytes.length + paddingLength]);

			// With a padding length of 1, only the length byte is written.
			if (paddingLength > 1)
			{
				byte[] randomBytes = new byte[paddingLength - 1];
				random.nextBytes(randomBytes);
				for (int i = 0; i < randomBytes.length; i++)
				{
					padded[(bytes.length + i)] = randomBytes[i];
				}
			}

			padded[(padded.length - 1)] = paddingLength;
			return padded;
		}
		case 6: // ANSI X9.23
		{
			// The new array is already zero-filled, so only the final count byte is set; 16 bytes
			// with block 16 become 32 bytes ending in 15 zeros and the value 16.
			byte paddingLength = (byte) (blockSize - bytes.length % blockSize);
			byte[] padded = Utilities.copyOfByteArray(bytes, new byte[bytes.length + paddingLength]);

			padded[(padded.length - 1)] = paddingLength;

			return padded;
		}
		case 3: // PKCS5
		{
			byte[] padded;
			// Empty input becomes one full block whose every byte equals blockSize.
			if (bytes == null || bytes.length == 0)
			{
				padded = new byte[blockSize];
			}
			else
			{
				// Aligned input gets a whole extra block so the count byte is always present; 10
				// bytes with block 8 become 16 bytes ending in six bytes of value 6.
				if (bytes.length % blockSize == 0)
					padded = new byte[bytes.length + blockSize];
				else {
					padded = new byte[bytes.length + (blockSize - bytes.length % blockSize)];
				}
			}
			Utilities.copyOfByteArray(bytes, padded);

			byte paddingBytes = (byte) (padded.length - bytes.length);
			for (int i = bytes.length; i < padded.length; i++)
			{
				padded[i] = paddingBytes;
			}

			return padded;
		}
		case 5: // zero padding
		{
			// Empty input is returned as is, aligned input is returned unchanged, and unaligned
			// input is zero-extended to the next multiple, so 10 bytes with block 8 become 16.
			if ((bytes == null) || (bytes.length == 0))
				return bytes;
			if (bytes.length % blockSize != 0)
				return Utilities.copyOfByteArray(bytes, new byte[bytes.length + (blockSize - bytes.length % blockSize)]);
			return bytes;
		}
		}

		// Any code other than 3, 4, 5, 6 or 7 has no manual form and is rejected.
		throw new NoSuchPaddingException(MessageFormat.format("Padding scheme not supported: {0}", new Object[] { Integer.valueOf(paddingMethod) }));
	}


	public static byte[] unPad(byte[] bytes, int paddingMethod)
			throws BadPaddingException, NoSuchPaddingException
	{
		// Empty or null input is returned unchanged for every padding code.
		if ((bytes == null) || (bytes.length == 0)) {
			return bytes;
		}
		switch (paddingMethod) {
		case 7: // ISO 10126
		case 4: // SSL3
		{
			// The count is the last byte read as a signed value, so it must be between 1 and the
			// array length; bytes above 127 read as negative and are rejected.
			int paddingBytes = bytes[(bytes.length - 1)];
			if (paddingBytes <= 0 || paddingBytes > bytes.length) {
				throw new BadPaddingException("Bad ISO10126, the number of padding bytes indicated was more than the length of the padded text");
			}

			// For ISO 10126 with more than two padding bytes, equal filler bytes are only traced,
			// never rejected; SSL3 filler is not inspected at all.
			if ((paddingBytes > 2) && (paddingMethod == 7))
			{
				boolean allEqual = true;
				for (int i = 1; (i < paddingBytes - 1) && (allEqual); i++) {
					if (bytes[(bytes.length - 2 - i)] != bytes[(bytes.length - 2)])
						allEqual = false;
				}
				if (allEqual) {
					debug.trace("kmipserver", CLASS_NAME, "unpad", "All paddingbytes are equal (should be random in ISO10126)");
				}

			}

			return Utilities.mostSignificantBytes(bytes, null, bytes.length - paddingBytes);
		}
		case 6: // ANSI X9.23
		{
			int paddingBytes = bytes[(bytes.length - 1)];
			if (paddingBytes <= 0 || paddingBytes > bytes.length) {
				throw new BadPaddingException("Bad ANSI X9.23 padding, the number of padding bytes indicated was more than the length of the padded text");
			}

			// Every padding byte except the final count must be zero.
			for (int i = bytes.length - paddingBytes; i < bytes.length - 1; i++) {
				if (bytes[i] != 0) {
					throw new BadPaddingException("Bad ANSI X9.23 padding, not all padding bytes (except for the last) were the zeros");
				}

			}

			return Utilities.mostSignificantBytes(bytes, null, bytes.length - paddingBytes);
		}
		case 3: // PKCS5
		{
			int paddingBytes = bytes[(bytes.length - 1)];
			if (paddingBytes <= 0 || paddingBytes > bytes.length) {
				throw new BadPaddingException("Bad PKCS5, the number of padding bytes indicated was more than the length of the padded text");
			}

			// Every padding byte must equal the count; for example a block ending 04 04 04 04
			// loses four bytes.
			for (int i = bytes.length - paddingBytes; i < bytes.length - 1; i++) {
				if (bytes[i] != (byte) paddingBytes) {
					throw new BadPaddingException("Bad PKCS5 padding, not all padding bytes were the same");
				}

			}

			return Utilities.mostSignificantBytes(bytes, null, bytes.length - paddingBytes);
		}
		case 5: // zero padding
		{
			// A non-zero last byte means nothing is stripped. Otherwise the scan keeps everything
			// up to the last non-zero byte, so [5, 0, 0] becomes [5], and an all-zero array
			// becomes empty.
			if (bytes[(bytes.length - 1)] != 0)
			{
				return bytes;
			}
			for (int i = bytes.length - 2; i >= 0; i--)
			{
				if (bytes[i] != 0)
					return Utilities.mostSignificantBytes(bytes, null, i + 1);
			}
			return new byte[0];
		}
		}
		throw new NoSuchPaddingException(MessageFormat.format("Padding scheme not supported: {0}", new Object[] { Integer.valueOf(paddingMethod) }));
	}

	/**
	 * getCipher builds a JCE transformation of the form algorithm/mode/padding and always asks the
	 * static provider for it. For example AES with padding 3 gives "AES/" + the mode name from
	 * Utilities + "/PKCS5Padding".
	 */
	public static Cipher getCipher(int mode, String algorithm, Integer blockCipherMode, Integer paddingMethod, Integer maskGenerator, Integer maskGenHashAlgo)
			throws NoSuchAlgorithmException, NoSuchPaddingException, KLMException, NoSuchProviderException
	{
		String methodName = "getCipher(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo)";

		debug.entry("server", CLASS_NAME, methodName);

		if ((algorithm.equalsIgnoreCase("AES")) && ((blockCipherMode == null) || (paddingMethod == null))) {
			throw new KLMException("Block Cipher Mode and Padding Method must both be specified for AES");
		}

		String sKeyAlgorithmString = algorithm;
		String algorithmName = sKeyAlgorithmString;

		if (blockCipherMode != null) {
			algorithmName = algorithmName + "/" + Utilities.getBlockCipherMode(blockCipherMode);
			if (paddingMethod != null) {
				// OAEP drops the mode and uses a blank middle segment, "RSA/ /OAEPPadding" for an
				// RSA key, with the Utilities hash name appended directly when a mask-generation
				// hash is given.
				if (paddingMethod.intValue() == 2 /* OAEP */)
				{
					algorithmName = sKeyAlgorithmString + "/ /" + getPaddingMethod(paddingMethod);
					if (maskGenHashAlgo != null)
						algorithmName = algorithmName + Utilities.getHashingAlgorithm(maskGenHashAlgo);
				}
				else {
					algorithmName = algorithmName + "/" + getPaddingMethod(paddingMethod);
				}		

				debug.trace("server", CLASS_NAME, methodName, "algorithmName = " + algorithmName);
				return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
			}

			debug.trace("server", CLASS_NAME, methodName, "algorithmName = " + algorithmName);
			return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
		}

		// Reached only without a mode; callers in this class always pass a non-null padding, and
		// the name stays the bare algorithm unless OAEP is requested.
		if (paddingMethod.intValue() == 2 /* OAEP */) {
			algorithmName = algorithmName + "/ /" + getPaddingMethod(paddingMethod);
			if (maskGenHashAlgo != null) {
				algorithmName = algorithmName + Utilities.getHashingAlgorithm(maskGenHashAlgo);
			}
		}

		debug.trace("server", CLASS_NAME, methodName, "algorithmName = " + algorithmName);
		debug.exit("server", CLASS_NAME, methodName);

		return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
	}

	/**
	 * Maps the integer padding codes to JCE padding names; null maps to null. Codes without a
	 * name, such as 5 and 6, throw NoSuchPaddingException, which cipherProcess catches to pad by
	 * hand.
	 */
	public static String getPaddingMethod(Integer paddingMethod)
			throws NoSuchPaddingException
		{
			if (paddingMethod == null) {
				return null;
			}
			switch (paddingMethod) {
			case 1: // NONE
				return "NoPadding";
			case 3: // PKCS5
				return "PKCS5Padding";
			case 2: // OAEP
				return "OAEPPadding";
			case 8: // PKCS1
				return "PKCS1Padding";
			case 7: // ISO 10126
				return "ISO10126Padding";
			case 4 /* SSL3 */:
				return "SSL3Padding";
			}
			throw new NoSuchPaddingException("The padding method is not supported: " + Utilities.getPaddingMethodAsString(paddingMethod.intValue()));
		}

	/**
	 * Maps hash codes 4, 6, 7 and 8 to digest names for the OAEP spec; null maps to null and any
	 * other code is rejected with its Utilities name.
	 */
	private static String getHashingAlgorithm(Integer hashingAlgorithm) throws NoSuchAlgorithmException {
		if (hashingAlgorithm == null) {
			return null;
		}
		switch (hashingAlgorithm) {
		case 4:
			return "SHA1";
		case 6:
			return "SHA2";
		case 7:
			return "SHA3";
		case 8:
			return "SHA5";
		}
		throw new NoSuchAlgorithmException("The hashing method [ " + Utilities.getHashingAlgorithm(hashingAlgorithm) + "] is not supported");
		}

		/**
		 * Invoked for KMIP
		 */
		public static byte[] kmipDecrypt(byte[] ciphertext, KLMKey decryptionKey, Parameters cryptoParameters, byte[] iv, byte[] aad)
				throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
				InvalidAlgorithmParameterException, IllegalBlockSizeException, KLMException, InvalidKeySpecException
	{
		// kmipDecrypt reads the object type's KMIP value, later used to restrict which keys may
		// decrypt. It then collects the first parameter entry's settings the same way as
		// kmipEncrypt, except the IV flag, which it ignores.
		int keyType = ((ObjectType.ObjectTypeValue) decryptionKey.getObjectType().getValue()).getKmipValue();
		Integer blockCipherMode = null;
		Integer paddingMethod = null;
		Integer hashingAlgo = null;
		Integer maskGenerator = null;
		Integer maskGenHashAlgo = null;
		Integer saltLength = null;
		Integer tagLength = null;
		byte[] pSource = null;

		if (cryptoParameters != null && cryptoParameters.size() > 0)
		{
			ParametersValue paramValue = (ParametersValue) cryptoParameters.getValueAt(0);

			if (paramValue.getMode() != null)
				blockCipherMode = (Integer) paramValue.getMode().getValue();

			if (paramValue.getPadding() != null)
				paddingMethod = (Integer) paramValue.getPadding().getValue();

			if (paramValue.getHash() != null)
				hashingAlgo = (Integer) paramValue.getHash().getValue();

			if (paramValue.getSaltLength() != null)
				saltLength = (Integer) paramValue.getSaltLength().getValue();

			// An empty pSource array is ignored here, so OAEP then falls back to the default label
			// instead of an explicit empty one.
			if (paramValue.getPSource() != null)
				if (paramValue.getPSource().getValue().length > 0)
					pSource = paramValue.getPSource().getValue();

			if (paramValue.getMaskGeneratorAlgorithm() != null)
				maskGenerator = (Integer) paramValue.getMaskGeneratorAlgorithm().getValue();

			if (paramValue.getMaskGenHashAlgo() != null)
				maskGenHashAlgo = (Integer) paramValue.getMaskGenHashAlgo().getValue();

			if (paramValue.getTagLength() != null)
				tagLength = (Integer)paramValue.getTagLength().getValue();
		}

		// Same defaults as encryption, padding code 1 and mode code 1, so both directions build
		// the same transformation from the same parameters.
		if (paddingMethod == null)
		{
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "padding method is null. setting to NONE");
			paddingMethod = Integer.valueOf(1);
		}
		if (blockCipherMode == null)
		{
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "block cipher mode is null. setting to CBC");
			blockCipherMode = Integer.valueOf(1);
		}

		String wrappingAlgorithm = decryptionKey.getAlgorithm();

		int keyFormatType = decryptionKey.getKeyFormat().ordinal();
		byte[] kekEncoded = decryptionKey.getKeyMaterial().getEncoded();
		byte[] plaintext = null;
		// Only object type values 4 and 2 are accepted, and for 2 only format ordinals 1, 4 and 7;
		// every other combination fails before any cipher work.
		switch (keyType) {
		case 4:
			break;
		case 2:
			switch (keyFormatType) {
			case 7:
			case 1:
			case 4:
				break;
			default:
				throw new KLMException(MessageFormat.format("The key value type of the decryption key is not supported: {0}", new Object[] { Integer.valueOf(keyFormatType) }));

			}
			break;

		default:
			throw new KLMException(MessageFormat.format("The key type of the decryption key is not supported: {0}", new Object[] { Integer.valueOf(keyType) }));
		}

		// Any failure inside cipherProcess, including bad padding or a wrong key, is traced and
		// replaced by one message naming the algorithm and mode, so the original cause is only in
		// the trace.
		try
		{
			plaintext = cipherProcess(2 /*Cipher.DECRYPT_MODE*/, wrappingAlgorithm, keyFormatType, hashingAlgo, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo, saltLength, pSource, kekEncoded, ciphertext, iv, tagLength, aad);
		}
		catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "kmipDecrypt", e);
			throw new KLMException(MessageFormat.format("The Wrapping Algorithm and/or Block Cipher Mode is not supported: {0}, {1}", new Object[] { wrappingAlgorithm, Utilities.getBlockCipherMode(blockCipherMode) }));
		}

		return plaintext;
	}

	/**
	 * getRandomIV draws a fresh IV from a new SecureRandom: 16 bytes for "AES", keySize / 3 bytes
	 * for "3DES". The 3DES case is called with the encoded key length in bytes, so 24 gives 8. Any
	 * other name returns null.
	 */
	public static byte[] getRandomIV(String algorithm, int keySize)
	{
		SecureRandom random = new SecureRandom();

		if (algorithm.equals("AES"))
		{
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			return iv;
		}

		if (algorithm.equals("3DES"))
		{
			byte[] iv = new byte[keySize / 3];
			random.nextBytes(iv);
			return iv;
		}

		return null;
	}

	// Use this for DES, AES
	public static IvParameterSpec getZeroIVParameterSpec(String algorithm, int keySize)
	{
		// keySize is in bits here, so a 3DES IV is keySize / 24 bytes, for example 192 / 24 = 8;
		// names other than "AES" and "3DES" return null.
		if (algorithm.equals("AES"))
		{
			byte[] zeroIv = new byte[16];
			for (int i = 0; i < zeroIv.length; i++)
				zeroIv[i] = 0;
			return new IvParameterSpec(zeroIv);
		}

		if (algorithm.equals("3DES"))
		{
			byte[] zeroIv = new byte[keySize / 24];
			for (int i = 0; i < zeroIv.length; i++)
				zeroIv[i] = 0;
			return new IvParameterSpec(zeroIv);
		}

		return null;
	}

	@Override
	public DecryptResponse decrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, KLMUserSession userSession) throws KLMException
	{
		// Short form of decrypt: no correlation value, both stream indicators false and no
		// additional authenticated data.
		return decrypt(uniqueIdentifier, cryptographicParameters, data, ivCounterNonce, null, Boolean.valueOf(false), Boolean.valueOf(false), userSession, (byte[]) null);
	}

	/**
	 * encrypt resolves the object, branches to the one-time pad for secret data, and validates the
	 * key. It then picks the parameters and IV, encrypts and records the client operation. Finally
	 * it lowers the usage limit and shapes the response, splitting off the tag for GCM.
	 */
	@Override
	public EncryptResponse encrypt(String uniqueIdentifier,
			Parameters cryptographicParameters, byte[] data,
			byte[] ivCounterNonce, byte[] correlationValue,
			Boolean initIndicator, Boolean finalIndicator,
			KLMUserSession userSession, byte[] aad)
					throws KLMException {
		final String METHOD_NAME = "encrypt";
		byte[] encryptedData = null;

		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KLMException("Unique Identifier is missing");
		}

		KMIPObject key = kmipService.get(uniqueIdentifier, userSession);
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "key=" + key);

		// Secret data bypasses key validation, parameters and usage limits; only the data and the
		// pad's last-usage state matter.
		if (key.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA){
			return encryptWithSecretData(key,data);
		}
		if (!(key instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}

		KLMKey klmKey = (KLMKey)key;
		// Validation runs before any crypto or store write, so an unusable key fails without
		// recording an operation or touching its limits.
		validateKeyAttributes(data,klmKey,UsageSet.CRYPTO_USAGE_ENCRYPT);

		boolean randomIV = false;
		// Request parameters take priority; only when none are sent are the key's stored
		// parameters used.
		if (cryptographicParameters == null){
			Parameters cryptoParam = klmKey.getParameters();
			cryptographicParameters = cryptoParam;
		}

		randomIV = false;
		if (cryptographicParameters != null
				&& ((ParametersValue)cryptographicParameters.getValueAt(0)).getIvFlag() != null) {
			// The IV flag in the first parameter entry asks the server to generate the IV.
			randomIV = (Boolean)((ParametersValue)cryptographicParameters.getValueAt(0)).getIvFlag().getValue();
		}
		// with no IV given, a mode that takes one gets a random IV too, returned in the response
		if (randomIV || (ivCounterNonce == null && (cryptographicParameters == null
				|| ((ParametersValue)cryptographicParameters.getValueAt(0)).getMode() == null
				|| ((ParametersValue)cryptographicParameters.getValueAt(0)).getMode().getValue() != 2))) {
			// An IV is generated when the flag asks for one, or when the caller sent none and the
			// mode is missing or not code 2 (ECB). getRandomIV returns null for algorithms other
			// than AES and 3DES, so randomIV becomes true only if an IV was actually produced.
			ivCounterNonce = getRandomIV(klmKey.getAlgorithm(),
					klmKey.getKeyMaterial().getEncoded().length);
			randomIV |= ivCounterNonce != null;
			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "randomIV = " + randomIV + ", IV = " + ivCounterNonce);
		}

		try {

			encryptedData = kmipEncrypt(data, klmKey, cryptographicParameters, ivCounterNonce,aad);

			// The session must be a KMIPUserSession. A null certificate UUID leaves the client
			// UUID null, and with several relations the last one in the list wins.
			String certUUID =((KMIPUserSession)userSession).getCertUUID();
			
			String clientUUID=null;
			
			
			if(certUUID != null){
				ArrayList<KLMClientKeyCertRelation> client= (ArrayList<KLMClientKeyCertRelation>) dataStore.searchClientKeyCertRelationByKeyCert(certUUID);
				for (KLMClientKeyCertRelation clientCertRel : client )
				{
					clientUUID= clientCertRel.getClientUUID();
				}
			}
			
			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, ", clientUUID = "+ clientUUID );
			
			KMIPClientEncryptDecrypt clientOperation = new KMIPClientEncryptDecrypt();

			clientOperation.setClientUuid(clientUUID);
			clientOperation.setKeyUuid(uniqueIdentifier);

			// Flag 1 is stored whenever any IV was used, generated or supplied; decrypt later
			// reads it through getIVStatus to require an IV. Operation code 1 marks an encrypt.
			if(randomIV || ivCounterNonce!=null){
				clientOperation.setIvFlag(1);
			}
			else
				clientOperation.setIvFlag(0);
			
			clientOperation.setOperation(1);

			// The record is written after encryption succeeds, and a failure here also fails the
			// request, since every exception in this block becomes one generic KLMException.
			KMIPClientEncryptDecrypt addedClientOperation = kmipStore.addClientOperation(clientOperation);

			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "Added " + addedClientOperation.getClientUuid() + " : " + addedClientOperation.getKeyUuid() + " : " + addedClientOperation.getIvFlag() + " for Encrypt operation in " + "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");

		}catch(Exception e) {
			throw new KLMException("encryption of data failed",e);
		}

		// update usage limits remaining
		if (klmKey.getUsageLimits() != null){
			UsageLimits ul = klmKey.getUsageLimits();
			UsageLimitsValue ulvOriginal = null;
			if (ul != null){
				ulvOriginal = (UsageLimitsValue) ul.getValue();
				kmipStore.modifyAttribute(klmKey.getObjectType().getObjectType(), klmKey.getUUID(),
						new UsageLimits(new UsageLimitsValue(
								ulvOriginal.getType(),
								ulvOriginal.getTotal(),
								ulvOriginal.getCurrent() - (long)data.length)));
			}
		}

		// The IV is echoed only when the server generated it; a caller-supplied IV is not
		// returned.
		if (!randomIV)
			ivCounterNonce = null;

		EncryptResponse res = null;
		  
		/*FOR AEAD*/
		if (cryptographicParameters != null && cryptographicParameters.size() > 0)
		{
			ParametersValue paramValue = (ParametersValue) cryptographicParameters.getValueAt(0);
			int blockCipherMode = -1;

			if (paramValue.getMode() != null){
				blockCipherMode = ((Integer) paramValue.getMode().getValue());
			}

			// For mode 9 doFinal returns the ciphertext followed by the tag, and the ciphertext
			// has the plaintext's length; 20 data bytes with a 16-byte tag give 36 bytes, split 20
			// and 16.
			if (blockCipherMode == 9)
			{
				// split the cipher output into ciphertext and authentication tag
				byte[] encryptData = new byte[data.length];
				byte[] authenticatedEncryptionTag = new byte[encryptedData.length - encryptData.length];
				ByteArrayInputStream stream = new ByteArrayInputStream(encryptedData);
				stream.read(encryptData, 0, data.length );
				try {
					stream.read(authenticatedEncryptionTag);
				} catch (IOException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, e.getMessage());
					throw new KLMException("encryption of data failed",e);
				}
				res = new EncryptResponse(uniqueIdentifier, encryptData,ivCounterNonce,correlationValue, authenticatedEncryptionTag);

			}
		}

		// Every non-GCM case, including requests without parameters, returns the whole cipher
		// output.
		if (res == null)
		{
			res = new EncryptResponse(uniqueIdentifier, encryptedData, ivCounterNonce, correlationValue);
		}

		return res;
	}

	/**
	 * The one-time pad may encrypt only while its last usage is "NONE". The marker is set to
	 * "ENCRYPT" in the store, then the data is XORed with the secret bytes and no IV or
	 * correlation value is returned.
	 */
	private EncryptResponse encryptWithSecretData(KMIPObject key, byte[] data) throws KLMException {
		SecretData sd = (SecretData) key;
		byte[] result = null;
		byte[] keyMaterial = sd.getKeyMaterial().getEncoded();

		// A missing attribute yields an empty string, which is not "NONE", so such an object is
		// refused as if already used.
		String lastUsage = getOTPLastUsage(key);

		if(lastUsage.equalsIgnoreCase("NONE")){
			Attribute customAttr = new CustomServer(Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "ENCRYPT");
			kmipStore.modifyAttribute(key.getObjectType().getObjectType(), key.getUUID(), customAttr);
			if(data!=null && keyMaterial != null){
				result = otpXorOperation(data, keyMaterial);

				return new EncryptResponse(key.getUUID(), result, null, null);
			}
			else{
				throw new KLMException("Data or Key Material can't be null");
			}

		}
		else{
			throw new KLMException("Server does not support multiple encrypt operation with One time Pad");
		}
	}


	/**
	 * Decryption is allowed only right after an encrypt. The marker moves from "ENCRYPT" to
	 * "DECRYPT", so the pad serves exactly one encrypt and one decrypt. "NONE" gets a separate
	 * message, and any other value, including "DECRYPT", is refused.
	 */
	private DecryptResponse decryptWithSecretData(KMIPObject key, byte[] data) throws KLMException {
		SecretData sd = (SecretData) key;
		byte[] result = null;
		byte[] keyMaterial = sd.getKeyMaterial().getEncoded();

		String lastUsage = getOTPLastUsage(key);

		if(lastUsage.equalsIgnoreCase("ENCRYPT")){
			Attribute customAttr = new CustomServer(Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "DECRYPT");
			kmipStore.modifyAttribute(key.getObjectType().getObjectType(), key.getUUID(), customAttr);
			if(data!=null && keyMaterial != null){
				result = otpXorOperation(data, keyMaterial);

				return new DecryptResponse(key.getUUID(), result, null);
			}
			else{
				throw new KLMException("Data or Key Material can't be null");
			}

		}
		else if(lastUsage.equalsIgnoreCase("NONE")){
			throw new KLMException("One time Pad is not used earlier for encrypt operation");
		}
		else{
			throw new KLMException("Server does not support multiple decrypt operation with One time Pad");
		}
	}

	/**
	 * XOR is symmetric, so this one routine both encrypts and decrypts. Data shorter than the key
	 * uses a prefix of the key, empty data gives an empty result, and data longer than the key
	 * throws on the first byte past its end.
	 */
	private byte[] otpXorOperation(byte[] data, byte[] keyMaterial) throws KLMException {
		byte[] result = new byte[data.length];
		int keyMaterialLength = keyMaterial.length;

		for(int i=0;i<data.length;i++){
			if(i<=keyMaterialLength-1){
				result[i] = (byte)(data[i] ^ keyMaterial[i]);
			}
			else{
				throw new KLMException("Data is longer than the key material");
			}

		}
		return result;
	}

	/**
	 * Fills the requested number of bytes from the shared SecureRandom returned by TKLMUtil,
	 * synchronizing on that instance because other callers use it too; provider lookup failures
	 * become RuntimeExceptions.
	 */
	public static byte[] getRandomID(int length) {
		byte[] bytes = new byte[length];
		try {
			SecureRandom random = TKLMUtil.getSecureRandom();

			synchronized (random) {
				random.nextBytes(bytes);
			}
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER + e.getMessage());
		}

		return bytes;
	}

	/**
	 * Checks run in a fixed order: usage mask, activation date, process start, protect stop,
	 * remaining usage limit and key material. The first failure throws, so a key with several
	 * problems reports only the first.
	 */
	private void validateKeyAttributes(byte[] data, KLMKey klmKey,
			int encryptDecryptUsageSet) throws KLMException {
		if (klmKey.getUsageMask()!= null)
		{
			int intUsageMask = ((UsageMask.UsageMaskValue)klmKey.getUsageMask().getValue()).getIntValue();

			// Every bit of the required usage must be set in the mask: mask 0b1100 with required
			// 0b0100 passes because OR-ing changes nothing, while required 0b0001 changes the
			// value and is rejected.
			if(intUsageMask != (intUsageMask | encryptDecryptUsageSet)){
				throw new KLMException(-1, 0, "Key doesn't have the correct Usage Mask set");
			}
		}
		/***
		 * Perform Activation Date Check
		 */
		Date now = new Date();
		// The current time is normalised with formatDateToUTC before any comparison with stored
		// dates.
		now = TKLMUtil.formatDateToUTC(now);

		// Before the activation date or the process start date the key is refused; after the
		// protect stop date it is refused too, and absent dates skip their check.
		if (klmKey.getActivationDate() != null && now.before(klmKey.getActivationDate())){
			throw new KLMException(-1, 0, "Key is not activated yet. WrongKeyLifecycleState");
		}

		/***
		 * Perform Process Start Date Check
		 */
		if (klmKey.getProcessStart()!= null && now.before(((AttributeDate.AttributeDateValue)klmKey.getProcessStart().getValue()).getDate())){
			throw new KLMException(-1, 0, "Key cannot be processed now as process start date is of later date. WrongKeyLifecycleState");
		}

		/***
		 * perform stop date check
		 */
		if (klmKey.getProtectStop() != null && now.after(((AttributeDate.AttributeDateValue)klmKey.getProtectStop().getValue()).getDate())){
			throw new KLMException(-1, 0, "Key cannot be processed now as protect stop date is already reached. WrongKeyLifecycleState");
		}

		/***
		 * perform key usage check
		 */

		if (klmKey.getUsageLimits()!= null){
			UsageLimits ul = klmKey.getUsageLimits();
			UsageLimitsValue ulvOriginal = null;
			if (ul != null){
				ulvOriginal = (UsageLimitsValue) ul.getValue();
				// The remaining limit must cover this input: 10 remaining with 16 bytes of data
				// gives -6 and is refused, while exactly 16 leaves 0 and passes.
				if(ulvOriginal.getCurrent() - (long)data.length<0L){
					throw new KLMException(-1, 0, "Key Usage limit not sufficient.");
				}
			}
		}

		/***
		 * perform state check
		 */
		if (klmKey.getKeyMaterial() == null){
			throw new KLMException(-1, 0, "Material not found, key seems to be destroyed ! WrongKeyLifecycleState");
		}

	}
	
	/**
	 * decrypt follows the same path as encrypt: lookup, secret-data branch, validation and
	 * parameter fallback. It adds an IV check against the stored encrypt record before decrypting,
	 * then lowers the usage limit by the ciphertext length.
	 */
	@Override
	public DecryptResponse decrypt(String uniqueIdentifier, 
			Parameters cryptographicParameters,
			byte[] data, byte[] ivCounterNonce, byte[] correlationValue,
			Boolean initIndicator, Boolean finalIndicator,
			KLMUserSession userSession, byte[] aad) throws KLMException {
		final String METHOD_NAME = "decrypt";
		byte[] decryptedData = null;

		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KLMException("Unique Identifier is missing");
		}

		KMIPObject key = kmipService.get(uniqueIdentifier, userSession);
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "key=" + key);

		if (key.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA){
			return decryptWithSecretData(key,data);
		}

		if (!(key instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}

		KLMKey klmKey = (KLMKey)key;
		validateKeyAttributes(data,klmKey,UsageSet.CRYPTO_USAGE_DECRYPT);

		if (cryptographicParameters == null){
			Parameters cryptoParam = klmKey.getParameters();
			cryptographicParameters = cryptoParam;
		}
		try {
			new KMIPClientEncryptDecrypt();
			
			// If the stored record for this key has IV flag 1, a request without an IV fails with
			// "Missing-IV"; when no record exists the check is skipped.
			KMIPClientEncryptDecrypt addedClientOperation = kmipStore.getIVStatus(uniqueIdentifier);

			debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "Retrieved " + addedClientOperation + " for Decrypt operation from " + "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");

			if(addedClientOperation!=null &&  addedClientOperation.getIvFlag()==1){
				if(ivCounterNonce == null){
					throw new KLMException("Missing-IV");
				}
			}

			// Any error from the IV check or from kmipDecrypt is rewrapped as one "decryption of
			// data failed" exception.
			decryptedData = kmipDecrypt(data, klmKey, cryptographicParameters, ivCounterNonce,aad);
			
		} catch (Exception e) {
			throw new KLMException("decryption of data failed",e);
		}


		// update usage limits remaining
		if (klmKey.getUsageLimits() != null){
			UsageLimits ul = klmKey.getUsageLimits();
			UsageLimitsValue ulvOriginal = null;
			if (ul != null){
				ulvOriginal = (UsageLimitsValue) ul.getValue();
				kmipStore.modifyAttribute(klmKey.getObjectType().getObjectType(), klmKey.getUUID(),
						new UsageLimits(new UsageLimitsValue(
								ulvOriginal.getType(),
								ulvOriginal.getTotal(),
								ulvOriginal.getCurrent() - (long)data.length)));
			}
		}

		// Unlike encrypt, no IV or tag is returned; only the plaintext and the correlation value.
		return new DecryptResponse(uniqueIdentifier, decryptedData, correlationValue);

	}

	/**
	 * Invoked for KMIP to get the last OTP usage
	 * @param key Key Object
	 * @return retVal Returns Last OTP Usage
	 * @throws KLMException 
	 */
	private String getOTPLastUsage(KMIPObject key) throws KLMException{
		// An absent attribute yields an empty string, which both one-time-pad methods treat as a
		// refusal; only the first value of the attribute is read.
		String retVal = "";
		Custom custAttr = (Custom)key.getAttribute("y-LastUsage", 0);	           
		if (custAttr != null) {
			Custom.CustomValue custAttrValue = (Custom.CustomValue)custAttr.getValueAt(0);
			retVal = (String)custAttrValue.getValue();   
		}        
		return retVal;
	}

	// convert DER encoded key bytes into a Key
	private static Key 	deduceKey(byte[] derStuff, String algorithm)
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		// deduceKey guesses the key kind from the DER layout rather than from a format field. It
		// builds a KeySpec and hands it to a KeyFactory for the given algorithm on the static
		// provider.
		String methodName = "deduceKey(derStuff, algorithm)";
		debug.entry("server",CLASS_NAME,methodName);
		//first find out what kind of key the der bytes staff is
		KeySpec ks = null;

		try {
			DerInputStream	dis = new DerInputStream(derStuff);
			// The input must start with a SEQUENCE tag (0x30); anything else is rejected before
			// parsing.
			int	tag = dis.peekByte();
			if (tag != 0x30)
				throw new InvalidKeySpecException("input is not a DER sequence");
			DerValue	val = dis.getDerValue();

			// The first element decides the branch: a nested SEQUENCE means SubjectPublicKeyInfo,
			// so the whole input becomes an X509EncodedKeySpec; an INTEGER is examined further.
			tag = val.getData().peekByte();
			switch (tag) {
			case 0x30 :
				// if you have a sequence below then you are an X509EncodedKeySpec
				ks = new X509EncodedKeySpec(derStuff);
				break;
			case 0x02 :
				BigInteger	bi = val.getData().getBigInteger();
				/* here we don't know whether it is a public key or
				 * a private key, only one of the public modulus
				 */
				if (!BigInteger.ZERO.equals(bi) && !BigInteger.ONE.equals(bi)) {
					BigInteger second = val.getData().getBigInteger();
					ks = new RSAPublicKeySpec(bi, second);
				} else {
					// Version 0 followed by a SEQUENCE that starts with an OID matches PKCS#8
					// PrivateKeyInfo, and the whole input is passed on unchanged; version 1 never
					// takes this path.
					if (BigInteger.ZERO.equals(bi)) {
						// a version of zero followed by a sequence may be a PKCS8EncodedKeySpec
						tag = val.getData().peekByte();
						if (tag == 0x30) { // SEQUENCE
							val = val.getData().getDerValue();
							tag = val.getData().peekByte();
							if (tag == 6)	 // OID, handle as PKCS#8
								ks = new PKCS8EncodedKeySpec(derStuff);
						}
						if (ks != null)
							break;
					}

					// Otherwise the integers are read in PKCS#1 RSAPrivateKey order: modulus,
					// public exponent, private exponent, then optionally the two primes, the two
					// prime exponents, the coefficient and other prime infos.
					boolean canDoMultiPrime = false;
					boolean canDoCrtPrivate = false;
					BigInteger assumedModulus = null;
					BigInteger assumedPublicExponent = null;
					BigInteger assumedPrivateExponent = null;
					BigInteger assumedCrtCoefficient = null;
					BigInteger assumedCrtPrimeExponentQ = null;
					BigInteger assumedCrtPrimeExponentP = null;
					BigInteger assumedCrtPrimeQ = null;
					BigInteger assumedCrtPrimeP = null;
					BigInteger[] assumedCrtOthers = new BigInteger[3];
					BigInteger secondValue = val.getData().getBigInteger();
					assumedModulus = secondValue;
					assumedPublicExponent = val.getData().getBigInteger();
					assumedPrivateExponent = val.getData().getBigInteger();
					ArrayList<RSAOtherPrimeInfo> aropi	= new ArrayList<RSAOtherPrimeInfo>();
					// Reading stops at the first IOException, and the fields read so far decide
					// the spec: all five CRT values give a CRT spec, and at least one other-prime
					// entry as well gives a multi-prime spec.
					try {
						assumedCrtPrimeP = val.getData().getBigInteger();
						assumedCrtPrimeQ = val.getData().getBigInteger();
						assumedCrtPrimeExponentP = val.getData().getBigInteger();
						assumedCrtPrimeExponentQ = val.getData().getBigInteger();
						assumedCrtCoefficient = val.getData().getBigInteger();
						canDoCrtPrivate = true;
						try {
							// read any additional prime infos of a multi-prime key
							DerValue val2 = val.getData().getDerValue();
							// The loop only ends through the IOException thrown when the
							// other-prime sequence runs out; each entry supplies prime, exponent
							// and coefficient in that order.
							while (true)	{
								DerValue opiVal = val2.getData().getDerValue();
								for (int i = 0; i < assumedCrtOthers.length; i++)
									assumedCrtOthers[i] = opiVal.getData().getBigInteger();
								aropi.add(new RSAOtherPrimeInfo(assumedCrtOthers[0], assumedCrtOthers[1], assumedCrtOthers[2]));
								canDoMultiPrime = true;
							}
						} catch (IOException io) {
							// no more prime infos
						}
					} catch (IOException io) {
						// no CRT values, treat as a RSAPrivateKeySpec
					}
					ks = 
							canDoMultiPrime 
							? new RSAMultiPrimePrivateCrtKeySpec(assumedModulus, assumedPublicExponent, assumedPrivateExponent,
									assumedCrtPrimeP, assumedCrtPrimeQ, assumedCrtPrimeExponentP, assumedCrtPrimeExponentQ,
									assumedCrtCoefficient, aropi.toArray(new RSAOtherPrimeInfo[0]))
									: canDoCrtPrivate 
									? new RSAPrivateCrtKeySpec(assumedModulus, assumedPublicExponent, assumedPrivateExponent,
											assumedCrtPrimeP, assumedCrtPrimeQ, assumedCrtPrimeExponentP, assumedCrtPrimeExponentQ,
											assumedCrtCoefficient)
											: new RSAPrivateKeySpec(bi, assumedPrivateExponent);
				}
			}
		} catch (IOException ioe) {
			throw new InvalidKeySpecException(ioe.getMessage(), ioe);
		}

		KeyFactory kf=null;

		debug.trace("server",CLASS_NAME,methodName,ks.toString());

		kf = KeyFactory.getInstance(algorithm,Crypto.getStaticProviderName());

		Key wrapKey=null;

		// X.509 and the listed public specs become public keys; every other spec, PKCS#8 and the
		// RSA private specs, becomes a private key.
		if (ks instanceof X509EncodedKeySpec)
		{
			wrapKey = kf.generatePublic(ks);
		}
		else if (ks instanceof RSAPublicKeySpec  	 ||
				ks instanceof ECPublicKeySpec 		||
				ks instanceof DHPublicKeySpec		||
				ks instanceof DSAPublicKeySpec )
		{
			wrapKey = kf.generatePublic(ks);
		}
		else
		{
			wrapKey = kf.generatePrivate(ks);
		}

		debug.exit("server",CLASS_NAME,methodName);

		return wrapKey;
	}


	/**
	 * producePKCS1Bytes writes the key as a DER SEQUENCE of INTEGERs with version 0. A CRT key
	 * gets all nine PKCS#1 fields in order, any other RSA private key only version, modulus and
	 * private exponent, and a non-RSA key is refused. BigInteger.toByteArray gives
	 * two's-complement bytes, so values with the top bit set keep the leading zero that DER
	 * integers need.
	 */
	private static byte[]	producePKCS1Bytes(PrivateKey pk) throws InvalidKeyException {
		String methodName = "producePKCS1Bytes(pk)";
		debug.entry("server",CLASS_NAME,methodName);
		if (!(pk instanceof RSAPrivateKey))
			throw new InvalidKeyException("only handle RSAPrivateKey");
		DerOutputStream	dos = new DerOutputStream();
		DerValue[] vals = null;
		if (pk instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey	rpk = (RSAPrivateCrtKey)pk;
			vals = new DerValue[9];
			vals[0] = new DerValue(DerValue.tag_Integer, BigInteger.ZERO.toByteArray());
			vals[1] = new DerValue(DerValue.tag_Integer, rpk.getModulus().toByteArray());
			vals[2] = new DerValue(DerValue.tag_Integer, rpk.getPublicExponent().toByteArray());
			vals[3] = new DerValue(DerValue.tag_Integer, rpk.getPrivateExponent().toByteArray());
			vals[4] = new DerValue(DerValue.tag_Integer, rpk.getPrimeP().toByteArray());
			vals[5] = new DerValue(DerValue.tag_Integer, rpk.getPrimeQ().toByteArray());
			vals[6] = new DerValue(DerValue.tag_Integer, rpk.getPrimeExponentP().toByteArray());
			vals[7] = new DerValue(DerValue.tag_Integer, rpk.getPrimeExponentQ().toByteArray());
			vals[8] = new DerValue(DerValue.tag_Integer, rpk.getCrtCoefficient().toByteArray());
		} else {
			RSAPrivateKey	rpk = (RSAPrivateKey)pk;
			vals = new DerValue[3];
			vals[0] = new DerValue(DerValue.tag_Integer, BigInteger.ZERO.toByteArray());
			vals[1] = new DerValue(DerValue.tag_Integer, rpk.getModulus().toByteArray());
			vals[2] = new DerValue(DerValue.tag_Integer, rpk.getPrivateExponent().toByteArray());
		}
		try {
			dos.putSequence(vals);
		} catch (IOException ioe) {
			throw new InvalidKeyException(ioe);
		}

		debug.exit("server",CLASS_NAME,methodName);
		return dos.toByteArray();
	}

}
