/*
 * Runs KMIP Encrypt and Decrypt requests for the key server. The public request methods load the
 * managed object, validate its attributes and pick crypto parameters. The work then flows through
 * kmipEncrypt or kmipDecrypt into cipherProcess and getCipher, which drive a JCE Cipher; pad and
 * unPad take over when the provider lacks a padding scheme. Secret-data objects instead go through
 * a one-time-pad XOR whose stored last-usage attribute allows one encrypt followed by one decrypt.
 * Each successful operation charges the key's usage-limit counter through kmipStore, and encrypt
 * records an IV flag there that decrypt checks. deduceKey and producePKCS1Bytes turn DER-encoded
 * key bytes into JCE keys for the RSA private-key format.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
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
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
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

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The four overridden encrypt/decrypt methods are the request entry points; the static helpers are
 * public and need no instance or stores.
 */
public class KMIPEncryptDecryptImpl extends KMIPEncryptDecryptSpi {
	
	
	/**
	 * Fetches the managed object by unique identifier for the caller's session; both full request
	 * methods call it before any other work.
	 */
	protected KMIPService kmipService;
	
	
	/**
	 * Passed as the source name to the trace calls.
	 */
	private static String CLASS_NAME = KMIPEncryptDecryptImpl.class.getName();

	/**
	 * Target of usage-limit and last-usage attribute updates, of the client operation rows written
	 * per encrypt, and of the IV status that decrypt reads back.
	 */
	private KMIPDataStoreLocal kmipStore = null;
	/**
	 * Used only to map the caller's certificate UUID to client relations when an encrypt is
	 * recorded.
	 */
	private DataStoreLocal dataStore = null;
	/**
	 * Static so the static helpers and the instance methods share one tracer.
	 */
	private static KMSDebug debug = APIUtil.getDebug();
	
	/**
	 * Looks up the two stores and the KMIP service once; the instance methods rely on all three
	 * being set.
	 */
	public KMIPEncryptDecryptImpl() throws KLMException {
		kmipStore = (KMIPDataStoreLocal) APIUtil.getKMIPDataStore();
		this.dataStore =  (DataStoreLocal) APIUtil.getDataStore();
		kmipService = ServiceFactory.getKMIPService();
	}

	@Override
	public EncryptResponse encrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, KLMUserSession userSession)
			throws KLMException {
		// Single-part form: delegates with no correlation value and both indicators false, so the
		// IV and usage rules of the full method apply unchanged.
		return this.encrypt(uniqueIdentifier, cryptographicParameters, data, ivCounterNonce, null, false, false, userSession);
	}

	/**
	 * 
	 * @param data
	 * @param encryptionKey
	 * @param cryptoParameters
	 * @param iv
	 * @return the encrypted data
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws IllegalArgumentException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws IllegalStateException
	 * @throws KLMException
	 * @throws InvalidKeySpecException 
	 */
	public static byte[] kmipEncrypt(byte[] data, KLMKey encryptionKey, Parameters cryptoParameters, byte[] iv) throws NoSuchPaddingException,
			NoSuchAlgorithmException, NoSuchProviderException, IllegalArgumentException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException, IllegalStateException, KLMException, InvalidKeySpecException {
		
		// keyFormatType is the ordinal of the key format enum, not a KMIP tag; the switch below
		// and cipherProcess both test that ordinal.
		String keyAlgorithm = encryptionKey.getAlgorithm();
		int keyFormatType = encryptionKey.getKeyFormat().ordinal();
		byte[] keyEncoded = encryptionKey.getKeyMaterial().getEncoded();
		
		//cryptoParameters
		Integer blockCipherMode = null;
		Integer paddingMethod = null;
		Integer hashingAlgo = null;
		boolean ivFlag = false;
		Integer maskGenerator = null;
		Integer maskGenHashAlgo = null;
		Integer saltLength = null;
		byte[] pSource = null;
		// Only the first entry of the Parameters list is read; a null or empty list leaves every
		// setting null and the defaults below take over.
		if(cryptoParameters!=null && cryptoParameters.size()>0){
			Parameters.ParametersValue paramValue = (Parameters.ParametersValue) cryptoParameters.getValueAt(0);
			if(paramValue.getMode() != null){
				blockCipherMode = paramValue.getMode().getValue();
			}
			if(paramValue.getPadding() != null){
				paddingMethod = paramValue.getPadding().getValue();
			}
			if(paramValue.getHash() != null){
				hashingAlgo = paramValue.getHash().getValue();
			}
			if(paramValue.getIvFlag() != null){
				ivFlag = paramValue.getIvFlag().getValue();
			}
			if (paramValue.getSaltLength() != null) {
				saltLength = paramValue.getSaltLength().getValue();
			}
			if (paramValue.getPSource() != null) {
				pSource = paramValue.getPSource().getValue();
			}
			// Masked Generator Algo for PSS/OAEP
			if (paramValue.getMaskGeneratorAlgorithm() != null) {
				maskGenerator = paramValue.getMaskGeneratorAlgorithm().getValue();
			}
			// Masked Generator Hash Algo for PSS/OAEP
			if (paramValue.getMaskGenHashAlgo() != null) {
				maskGenHashAlgo = paramValue.getMaskGenHashAlgo().getValue();
			}
		}
		
		// Value 1 is what getPaddingMethod names NoPadding; because both values are defaulted
		// here, getCipher's AES check for a missing mode or padding cannot fire on this path.
		if(paddingMethod==null){
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "padding method is null. setting to NONE");
			paddingMethod = 1;
		}
		if (blockCipherMode == null) {
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "block cipher mode is null. setting to CBC");
			blockCipherMode = 1;
		}
		
		// check if key type is supported
		switch (keyFormatType) {
		// Accepted format ordinals are 1, 3, 4 and 5; cipherProcess then treats 5 as an X.509
		// public key, 3 as an RSA private key to be re-parsed, and the rest as raw secret-key
		// bytes.
		case 1:
		case 3:
		case 4:
		case 5:
			break;
		default:
			throw new KLMException(MessageFormat.format("The key value type of the encryption key is not supported: {0}", keyFormatType));
		}
		
		byte[] ciphertext = null;
		// only AES, 3DES, DES and RSA keys are processed
		if (keyAlgorithm.equalsIgnoreCase("AES") || keyAlgorithm.equalsIgnoreCase("DES")
				|| keyAlgorithm.equalsIgnoreCase("3DES") || keyAlgorithm.equalsIgnoreCase("RSA")) {
			
			// Mode values outside 1 to 6 are rejected before any cipher is created; getCipher
			// later turns the accepted value into the mode part of the transformation string.
			switch (blockCipherMode) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				ciphertext = cipherProcess(Cipher.ENCRYPT_MODE, keyAlgorithm, keyFormatType, hashingAlgo, blockCipherMode, paddingMethod,
						maskGenerator, maskGenHashAlgo, saltLength, pSource, keyEncoded, data, iv);
				break;
			default:
				throw new KLMException(MessageFormat.format("KmipCryptoImpl.5", keyAlgorithm, Utilities.getBlockCipherMode(blockCipherMode)));
			}
		} else {
			throw new KLMException(MessageFormat.format("KmipCryptoImpl.1", keyAlgorithm));
		}

		return ciphertext;

	}

	/**
	 * 
	 * @param algorithm
	 * @return - the padding block size in bytes
	 */
	public static int getPaddingBlockSize(String algorithm) {
		// AES works on 16-byte blocks, the other algorithms on 8-byte blocks
		return algorithm.equalsIgnoreCase("AES") ? 16 : 8;
	}

	/**
	 * 
	 * @param mode
	 *            - Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param algorithm
	 * @param keyFormatType
	 * @param hashingAlgo
	 * @param blockCipherMode
	 * @param paddingMethod
	 * @param maskGenerator
	 * @param maskGenHashAlgo
	 * @param saltLength
	 * @param pSource
	 * @param key
	 * @param data
	 * @param initializationVector
	 * @return the processed data
	 * @throws NoSuchAlgorithmException
	 * @throws KLMException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException 
	 */
	public static byte[] cipherProcess(int mode, String algorithm, int keyFormatType, Integer hashingAlgo, Integer blockCipherMode, Integer paddingMethod,
			Integer maskGenerator, Integer maskGenHashAlgo, Integer saltLength, byte[] pSource, byte[] key, byte[] data, byte[] initializationVector)
			throws NoSuchAlgorithmException, KLMException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeySpecException {
		// Shared by kmipEncrypt and kmipDecrypt; mode selects the direction, and manualPadding
		// tracks whether the padding has to be handled here rather than by the provider.
		final String methodName = "cipherProcess(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo,saltLength, pSource, key, data, initializationVector)";
		debug.entry("server", CLASS_NAME, methodName);
		
		String sKeyAlgorithmString = null;
		Cipher cipher;
		sKeyAlgorithmString = algorithm;
		byte[] bytesIn = data;
		boolean manualPadding = false;
		// The first attempt asks the provider for the requested padding by name. getPaddingMethod
		// throws NoSuchPaddingException for values it cannot name, such as 5 and 6, and the
		// provider may throw it too; either way control moves to the fallback below.
		try {
			if (paddingMethod == null)
				paddingMethod = 1;
			cipher = getCipher(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo);
		} catch (NoSuchPaddingException e) {
			// Padding not supported by the provider. Retry with no padding
			// and pad manually
			if (paddingMethod == null) {
				// We must have a padding method at this point.
				throw new KLMException("No Padding Method specified and algorithm requires a padding method");
			}
			// Fallback: the cipher is rebuilt with padding 1 (NoPadding), while paddingMethod
			// keeps the requested value so pad and unPad know which scheme to apply.
			cipher = getCipher(mode, algorithm, blockCipherMode, 1, maskGenerator, maskGenHashAlgo);
			manualPadding = true;
			// Only encryption pads up front; decryption strips padding after doFinal. Example: 13
			// bytes of AES data with value 6 become 16 bytes, two zeros and then 0x03.
			if (mode == Cipher.ENCRYPT_MODE) {
				int blockSize = getPaddingBlockSize(algorithm);
				bytesIn = pad(data, paddingMethod, blockSize);
			}
		}

		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Using Cipher Provider: {0}", cipher.getProvider().toString()));
		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Using Cipher algorithm: {0}", cipher.getAlgorithm()));
		// The key object is chosen from the format ordinal that kmipEncrypt or kmipDecrypt has
		// already checked.
		Key keySpec = null;
		// Format 5: the bytes are an X.509 SubjectPublicKeyInfo, decoded by a KeyFactory for the
		// named algorithm on the configured provider.
		if (keyFormatType == 5) {
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = "+keyFormatType+", initializing X509EncodedKeySpec");
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm, Crypto.getStaticProviderName());
			keySpec = keyFactory.generatePublic(new X509EncodedKeySpec(key));
		} else if (keyFormatType == 3) {
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = "+keyFormatType+", initializing RSAPrivateKey");
			// Format 3: deduceKey parses the bytes once, and the cast needs it to return a CRT
			// key. The key is then re-encoded as a PKCS#1 sequence and parsed again, so the second
			// pass goes down deduceKey's RSA-integer branch and builds the key from its CRT
			// fields.
			keySpec =(RSAPrivateCrtKey) deduceKey(key, algorithm);
		    byte[] pkcs1ByteArray = producePKCS1Bytes((PrivateKey)keySpec);
			keySpec =(RSAPrivateKey) deduceKey(pkcs1ByteArray, algorithm);
		} else {
			debug.trace("server", CLASS_NAME, methodName, "keyFormatType = "+keyFormatType+", initializing SecretKeySpec");
			// Any other accepted format uses the bytes directly as a symmetric key under the
			// algorithm name; their length is only checked by the cipher at init.
			keySpec = new SecretKeySpec(key, sKeyAlgorithmString);			
		}
		IvParameterSpec ivSpec = null;
		// A caller IV is used as given. Without one, getZeroIVParameterSpec supplies an all-zero
		// IV for AES or 3DES, and null for any other name.
		if (initializationVector != null)
			ivSpec = new IvParameterSpec(initializationVector);
		else {
			ivSpec = getZeroIVParameterSpec(algorithm, key.length * 8);
		}
		debug.trace("kmipserver", CLASS_NAME, methodName, MessageFormat.format("Max allowed key length: {0}", Cipher.getMaxAllowedKeyLength(algorithm)));
		AlgorithmParameterSpec algoParamSpec = null;
		// Padding 2 builds an OAEPParameterSpec. The main digest comes from
		// getHashingAlgorithm(hashingAlgo), MGF1 uses the digest Utilities names for
		// maskGenHashAlgo, and pSource is the label when given. The test uses the requested value
		// even after a padding fallback.
		if (paddingMethod == 2) {
			debug.trace("server", CLASS_NAME, methodName, "algoParamSpec is OAEPParameterSpec");
			debug.trace("server", CLASS_NAME, methodName, getHashingAlgorithm(hashingAlgo) + " <-> " + Utilities.getHashingAlgorithm(maskGenHashAlgo));
			algoParamSpec  = new OAEPParameterSpec(getHashingAlgorithm(hashingAlgo),"MGF1", new MGF1ParameterSpec(Utilities.getHashingAlgorithm(maskGenHashAlgo)), 
					pSource != null ? new PSource.PSpecified(pSource) : PSource.PSpecified.DEFAULT);
		} else {
			debug.trace("server", CLASS_NAME, methodName, "algoParamSpec is IVParameterSpec");
			// Mode 2 gets no parameter spec, so it runs without an IV; every other non-OAEP case
			// gets ivSpec, which is itself null for algorithms other than AES and 3DES.
			algoParamSpec = (blockCipherMode != null && blockCipherMode == 2) ? null : ivSpec;
		}
		cipher.init(mode, keySpec, algoParamSpec);
		// The whole input goes through a single doFinal call; nothing is carried between requests.
		byte[] bytesOut = cipher.doFinal(bytesIn);
		// if padding is applied manually, unpad the bytesOut
		if (mode == Cipher.DECRYPT_MODE && manualPadding) {
			// Runs only when the fallback was taken; padding bytes that do not match the scheme
			// make unPad throw BadPaddingException.
			bytesOut = unPad(bytesOut, paddingMethod);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return bytesOut;
	}

	/**
	 * Shared java.util.Random instance that pad uses for the filler bytes of the ISO10126 and SSL3
	 * schemes.
	 */
	protected static Random random = new Random();
	
	/**
	 * Pad a byte array using the specified padding method
	 * @param b - the array to be padded
	 * @param paddingMethod - the ENUM value of the padding method
	 * @param blockSize - the size of the block size
	 * @return - a copy of the array padded according to the method specified
	 * @throws NoSuchPaddingException 
	 */
	public static byte[] pad(byte[] b, int paddingMethod, int blockSize) throws NoSuchPaddingException {
		byte[] padded;
		// Cases use the same padding values as getPaddingMethod; values 1, 2 and 8 have no case
		// here and throw NoSuchPaddingException.
		switch (paddingMethod) {
		case 3: // PKCS5
			// PKCS7 padding keeps the size multiple of the blocksize
			// and will pad as follows:
			// if length of original data % blockSize == 0, then pad the data
			// with a block size of padding bytes
			// otherwise, pad it to a multiple of the block size
			byte paddingBytes;
			// PKCS5 always adds at least one byte. 13 bytes with block size 16 become 16 bytes
			// ending in three 0x03 bytes, and 16 bytes become 32 with sixteen 0x10 bytes; empty
			// input becomes one whole block of padding.
			if (b == null || b.length == 0) {
				padded = new byte[blockSize];
			} else {
				if (b.length % blockSize == 0) {
					padded = new byte[b.length + blockSize];
				} else {
					padded = new byte[b.length + (blockSize - b.length % blockSize)];
				}
			}
			Utilities.copyOfByteArray(b, padded);
			// The count fits in a signed byte for block sizes up to 127; getPaddingBlockSize
			// returns only 8 or 16.
			paddingBytes = (byte) (padded.length - b.length);
			for (int i = b.length; i < padded.length; i++) {
				padded[i] = paddingBytes;
			}
			break;
		case 5: // zeros
			byte paddingLength;
			// Aligned or empty input gains nothing and the caller's own array is returned rather
			// than a copy; otherwise 13 bytes with block 16 grow to 16, and the new array's last
			// three bytes stay zero.
			if (b == null || b.length == 0 || b.length % blockSize == 0) {
				padded = b;
			} else {
				padded = Utilities.copyOfByteArray(b, new byte[b.length + (blockSize - b.length % blockSize)]);
			}

			break;
		case 7: // ISO10126
		case 4: // SSL3
			// The padding length runs from 1 to blockSize and is never 0. With 10 bytes and block
			// 8 it is 8 - 2 = 6, so five random filler bytes follow the data and the final byte is
			// 0x06; aligned input gains a full block.
			paddingLength = (byte) (blockSize - b.length % blockSize);
			padded = Utilities.copyOfByteArray(b, new byte[b.length + paddingLength]);

			if (paddingLength > 1) {
				byte[] randomBytes = new byte[paddingLength - 1];
				random.nextBytes(randomBytes);
				for (int i = 0; i < randomBytes.length; i++) {
					padded[b.length + i] = randomBytes[i];
				}
			}
			padded[padded.length - 1] = paddingLength;

			break;
		case 6: // ANSI X9.23
			// Same length rule as ISO10126, but the filler is left as the zeros of the new array,
			// so 10 bytes with block 8 end in five 0x00 bytes and then 0x06.
			paddingLength = (byte) (blockSize - b.length % blockSize);
			padded = Utilities.copyOfByteArray(b, new byte[b.length + paddingLength]);
			padded[padded.length - 1] = paddingLength;

			break;
		default:
			throw new NoSuchPaddingException(MessageFormat.format("Padding scheme not supported: {0}", paddingMethod));
		}
		return padded;
	}

	/**
	 * Reverses pad for one scheme, reading the padding count from the last byte; null or empty
	 * input is returned as is, and values 1, 2 and 8 throw NoSuchPaddingException as in pad.
	 */
	public static byte[] unPad(byte[] b, int paddingMethod) throws BadPaddingException, NoSuchPaddingException {
		if (b == null || b.length == 0) {
			return b;
		}
		int paddingBytes;
		byte[] unPadded;
		switch (paddingMethod) {
		case 3: // PKCS5
			// The last byte is read as a signed value, so 0x80 and above become negative and fail
			// the range check, as do 0 and counts longer than the array.
			paddingBytes = (int) b[b.length - 1];
			if (paddingBytes <= 0 || paddingBytes > b.length) {
				throw new BadPaddingException("Bad PKCS5, the number of padding bytes indicated was more than the length of the padded text");
			}
			// Every padding byte except the last, which supplied the count, must equal the count;
			// for data ending 05 05 05 05 05 the last five bytes are dropped.
			for (int i = b.length - paddingBytes; i < b.length - 1; i++) {
				if (b[i] != (byte) paddingBytes) {
					throw new BadPaddingException("Bad PKCS5 padding, not all padding bytes were the same");
				}
			}

			// mostSignificantBytes cuts the array to its first b.length - paddingBytes bytes.
			unPadded = Utilities.mostSignificantBytes(b, null, b.length - paddingBytes);
			break;
		case 7: // ISO10126
		case 4: // SSL3
			paddingBytes = (int) b[b.length - 1];
			if (paddingBytes <= 0 || paddingBytes > b.length) {
				throw new BadPaddingException("Bad ISO10126, the number of padding bytes indicated was more than the length of the padded text");
			}
			// Filler bytes are not validated for SSL3 or for ISO10126 padding of two bytes or
			// fewer. Longer ISO10126 filler that is all one value only produces a trace, and the
			// data is still unpadded.
			if (paddingBytes > 2 && paddingMethod == 7) {
				// should be random bytes, so the probability that they are all
				// the same should be low. So we may want to check for this
				boolean allEqual = true;
				// Walks the filler from b.length - 3 back to b.length - paddingBytes, comparing
				// each byte with the one just before the count byte.
				for (int i = 1; i < paddingBytes - 1 && allEqual; i++) {
					if (b[b.length - 2 - i] != b[b.length - 2]) {
						allEqual = false;
					}
				}
				if (allEqual) {
					debug.trace("kmipserver", CLASS_NAME, "unpad", "All paddingbytes are equal (should be random in ISO10126)");
				}
			}
			unPadded = Utilities.mostSignificantBytes(b, null, b.length - paddingBytes);
			break;
		case 5: // zeros
			// A zero last byte is taken as padding, and the loop strips every trailing zero,
			// including any that belonged to the data; an all-zero array comes back empty.
			if (b[b.length - 1] != 0) {
				// Zero padding always ends with a zero byte.
				// If it does not, then there is no padding so return the
				// array
				return b;
			}
			for (int i = b.length - 2; i >= 0; i--) {
				if (b[i] != 0) {
					return Utilities.mostSignificantBytes(b, null, i + 1);
				}
			}

			// The byte array was totally empty (just padding)
			return new byte[0];
		case 6: // ANSI X9.23
			// X9.23 needs the count in the last byte and zeros in the filler; for data ending 00
			// 00 03 the last three bytes are removed.
			paddingBytes = (int) b[b.length - 1];
			if (paddingBytes <= 0 || paddingBytes > b.length) {
				throw new BadPaddingException("Bad ANSI X9.23 padding, the number of padding bytes indicated was more than the length of the padded text");
			}
			for (int i = b.length - paddingBytes; i < b.length - 1; i++) {
				if (b[i] != (byte) 0) {
					throw new BadPaddingException("Bad ANSI X9.23 padding, not all padding bytes (except for the last) were the zeros");
				}
			}

			unPadded = Utilities.mostSignificantBytes(b, null, b.length - paddingBytes);
			break;
		default:
			throw new NoSuchPaddingException(MessageFormat.format("Padding scheme not supported: {0}", paddingMethod));
		}

		return unPadded;

	}

	/**
	 * Builds a JCE transformation string and asks the configured provider for it: the algorithm,
	 * then the mode name from Utilities, then the padding name, for example AES, the mode name and
	 * PKCS5Padding joined by slashes for padding 3.
	 */
	public static Cipher getCipher(int mode, String algorithm, Integer blockCipherMode, Integer paddingMethod, Integer maskGenerator, Integer maskGenHashAlgo)
			throws NoSuchAlgorithmException, NoSuchPaddingException, KLMException, NoSuchProviderException {
		final String methodName = "getCipher(mode, algorithm, blockCipherMode, paddingMethod, maskGenerator, maskGenHashAlgo)";
		debug.entry("server", CLASS_NAME, methodName);
		String algorithmName = null;
		String sKeyAlgorithmString = null;

		// AES needs both mode and padding; kmipEncrypt and kmipDecrypt default both, so only
		// callers passing a null value reach this exception.
		if (algorithm.equalsIgnoreCase("AES") && (blockCipherMode == null || paddingMethod == null)) {
			// both must be specified explicitly for AES
			throw new KLMException("Block Cipher Mode and Padding Method must both be specified for AES");			
		}
		
		sKeyAlgorithmString = algorithm;
		algorithmName = sKeyAlgorithmString;

		if (blockCipherMode != null) {
			algorithmName += ("/" + Utilities.getBlockCipherMode(blockCipherMode));
			if (paddingMethod != null) {
				// With OAEP the mode slot holds a single space, and any mask-generation hash name
				// is appended directly after OAEPPadding with no separator.
				if (paddingMethod == 2) {
					// For OAEP, the block cipher mode is replaced by a space
					algorithmName = sKeyAlgorithmString + "/ /" + getPaddingMethod(paddingMethod);
					if (maskGenHashAlgo != null) {
						algorithmName = algorithmName + Utilities.getHashingAlgorithm(maskGenHashAlgo);
					}
				} else {
					algorithmName += ("/" + getPaddingMethod(paddingMethod));
				}
				debug.trace("server", CLASS_NAME, methodName, "algorithmName = "+algorithmName);
				return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
			} else {
				debug.trace("server", CLASS_NAME, methodName, "algorithmName = "+algorithmName);
				return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
			}
		} else {
			// no block cipher mode
			if (paddingMethod == 2) {
				// For OAEP, the block cipher mode is replaced by a space
				algorithmName += ("/ /" + getPaddingMethod(paddingMethod));
				if (maskGenHashAlgo != null) {
					algorithmName = algorithmName + Utilities.getHashingAlgorithm(maskGenHashAlgo);
				}
			}
			debug.trace("server", CLASS_NAME, methodName, "algorithmName = "+algorithmName);
			debug.exit("server", CLASS_NAME, methodName);
			// Without a mode only OAEP adds a suffix; any other padding value is dropped, and the
			// bare algorithm name such as RSA leaves mode and padding to the provider's defaults.
			return Cipher.getInstance(algorithmName, Crypto.getStaticProviderName());
		}
	}

	/**
	 * Maps padding values to JCE padding names; null maps to null, and unmapped values, 5 and 6
	 * among them, raise NoSuchPaddingException, which cipherProcess catches to switch to manual
	 * padding.
	 */
	public static String getPaddingMethod(Integer paddingMethod) throws NoSuchPaddingException {
		if (paddingMethod == null)
			return null;
		switch (paddingMethod) {
		case 1:
			return "NoPadding";
		case 2:
			return "OAEPPadding";
		case 3:
			return "PKCS5Padding";
		case 4:
			return "SSL3Padding";
		case 7:
			return "ISO10126Padding";
		case 8:
			return "PKCS1Padding";
		default:
			throw new NoSuchPaddingException("The padding method is not supported: " + Utilities.getPaddingMethodAsString(paddingMethod.intValue()));
		}
	}

	/**
	 * Names the main OAEP digest for cipherProcess; only 4, 6, 7 and 8 are accepted, and null
	 * yields null.
	 */
	private static String getHashingAlgorithm(Integer hashingAlgorithm) throws NoSuchAlgorithmException {
		if (hashingAlgorithm == null)
			return null;
		switch (hashingAlgorithm) {
		case 4:
			return "SHA1";
		case 6:
			return "SHA2";
		case 7:
			return "SHA3";
		case 8:
			return "SHA5";
		default:
			throw new NoSuchAlgorithmException("The hashing method [ " + Utilities.getHashingAlgorithm(hashingAlgorithm) + "] is not supported");
		}
	}

	/**
	 * 
	 * @param ciphertext
	 * @param decryptionKey
	 * @param cryptoParameters
	 * @param iv
	 * @return the decrypted data
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws KLMException
	 * @throws InvalidKeySpecException
	 */
	public static byte[] kmipDecrypt(byte[] ciphertext, KLMKey decryptionKey, Parameters cryptoParameters, byte[] iv) throws NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, KLMException, InvalidKeySpecException {
		// Reads parameters as kmipEncrypt does, except that an empty pSource counts as absent and
		// the IV flag is not read.
		Integer blockCipherMode = null;
		Integer paddingMethod = null;
		Integer hashingAlgo = null;
		Integer maskGenerator = null;
		Integer maskGenHashAlgo = null;
		Integer saltLength = null;
		byte[] pSource = null;
		// keyType is the object's KMIP type value. The switch below accepts 2 only with format
		// ordinals 1, 4 or 7, accepts 4 with any format, and rejects every other type.
		int keyType = ((ObjectType.ObjectTypeValue)decryptionKey.getObjectType().getValue()).getKmipValue();

		// read the crypto request parameters
		if(cryptoParameters!=null && cryptoParameters.size()>0){
			Parameters.ParametersValue paramValue = (Parameters.ParametersValue) cryptoParameters.getValueAt(0);
			if(paramValue.getMode() != null){
				blockCipherMode = paramValue.getMode().getValue();
			}
			if(paramValue.getPadding() != null){
				paddingMethod = paramValue.getPadding().getValue();
			}
			if(paramValue.getHash() != null){
				hashingAlgo = paramValue.getHash().getValue();
			}
			if (paramValue.getSaltLength() != null) {
				saltLength = paramValue.getSaltLength().getValue();
			}
			if (paramValue.getPSource() != null && paramValue.getPSource().getValue().length > 0) {
				pSource = paramValue.getPSource().getValue();
			}
			// Masked Generator Algo for PSS/OAEP
			if (paramValue.getMaskGeneratorAlgorithm() != null) {
				maskGenerator = paramValue.getMaskGeneratorAlgorithm().getValue();
			}
			// Masked Generator Hash Algo for PSS/OAEP
			if (paramValue.getMaskGenHashAlgo() != null) {
				maskGenHashAlgo = paramValue.getMaskGenHashAlgo().getValue();
			}
		}
		
		if(paddingMethod==null){
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "padding method is null. setting to NONE");
			paddingMethod = 1;
		}
		if (blockCipherMode == null) {
			debug.trace("kmipserver", CLASS_NAME, "kmipEncrypt", "block cipher mode is null. setting to CBC");
			blockCipherMode = 1;
		}

		String wrappingAlgorithm = decryptionKey.getAlgorithm();
		int keyFormatType = decryptionKey.getKeyFormat().ordinal();
		byte[] kekEncoded = decryptionKey.getKeyMaterial().getEncoded();
				
		byte[] plaintext = null;
		// check if key type and key format are supported
		switch (keyType) {
		case 2:
			switch (keyFormatType) {
			case 1:
			case 4:
			case 7:
				break;
			default:
				throw new KLMException(MessageFormat.format("The key value type of the decryption key is not supported: {0}", keyFormatType));
		}
			break;
		case 4:
			break;
		default:
			throw new KLMException(MessageFormat.format("The key type of the decryption key is not supported: {0}", keyType));
		}
		// Any failure in cipherProcess, wrong key and bad padding included, is traced and replaced
		// by one KLMException naming the algorithm and mode; the underlying exception appears only
		// in the trace.
		try {
			plaintext = cipherProcess(Cipher.DECRYPT_MODE, wrappingAlgorithm, keyFormatType, hashingAlgo, blockCipherMode, paddingMethod, maskGenerator,
					maskGenHashAlgo, saltLength, pSource, kekEncoded, ciphertext, iv);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "kmipDecrypt", e);
			throw new KLMException(MessageFormat.format(
					"The Wrapping Algorithm and/or Block Cipher Mode is not supported: {0}, {1}", wrappingAlgorithm, Utilities.getBlockCipherMode(blockCipherMode)));
		}
		return plaintext;
	}

	/**
	 * Generates a random initialization vector
	 * 
	 * @param algorithm
	 * @param keySize
	 * @return the IV, or null for unsupported algorithms
	 */
	public static byte[] getRandomIV(String algorithm, int keySize) {
		// AES gets 16 random bytes. For 3DES keySize is the key length in bytes as encrypt passes
		// it, so a 24-byte key gives 24 / 3 = 8 bytes. Names are matched case-sensitively, and any
		// other algorithm returns null.
		SecureRandom random = new SecureRandom();
		if (algorithm.equals("AES")) {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			return iv;

		} else if (algorithm.equals("3DES")) {
			byte[] iv = new byte[keySize / 3];
			random.nextBytes(iv);
			return iv;
		}
		return null;
	}

	/**
	 * Generate an empty initialization vector
	 * 
	 * @param algorithm
	 * @param keySize
	 * @return the IV spec, or null for unsupported algorithms
	 */
	public static IvParameterSpec getZeroIVParameterSpec(String algorithm, int keySize) {
		// Here keySize is in bits because cipherProcess passes key.length * 8: a 24-byte 3DES key
		// gives 192 / 24 = 8 zero bytes, the same length getRandomIV derives from the byte count.
		if (algorithm.equals("AES")) {
			byte[] zeroIv = new byte[16];
			for (int i = 0; i < zeroIv.length; i++) {
				zeroIv[i] = (byte) 0;
			}
			return new IvParameterSpec(zeroIv);

		} else if (algorithm.equals("3DES")) {
			byte[] zeroIv = new byte[keySize / 24];
			for (int i = 0; i < zeroIv.length; i++) {
				zeroIv[i] = (byte) 0;
			}
			return new IvParameterSpec(zeroIv);
		}
		return null;
	}

	@Override
	public DecryptResponse decrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data,
			byte[] ivCounterNonce, KLMUserSession userSession) throws KLMException {
		// Single-part decrypt: delegates with no correlation value, so the response carries none.
		return this.decrypt(uniqueIdentifier, cryptographicParameters, data, ivCounterNonce, null, false, false, userSession);
	}

	@Override
	public EncryptResponse encrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data, byte[] ivCounterNonce,
			byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator, KLMUserSession userSession) throws KLMException {
		final String METHOD_NAME = "encrypt";
		byte[] encryptedData = null;
		
		// A null or empty identifier is rejected before any lookup.
		if (uniqueIdentifier == null || (uniqueIdentifier != null && uniqueIdentifier.isEmpty())) {
			throw new KLMException("Unique Identifier is missing");
		}
		KMIPObject key = kmipService.get(uniqueIdentifier, userSession);
		debug.trace("kmipserver", CLASS_NAME, "encrypt", "key="+key);
		
		// Secret data takes the one-time-pad path before the KLMKey check, so attribute
		// validation, parameter handling and usage-limit accounting do not apply to it.
		if (key.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA) {
			return encryptWithSecretData(key, data);		
		}	
		
		if (!(key instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}
		KLMKey klmKey = (KLMKey)key;
		
		/**
		 * Check key attributes
		 */
		validateKeyAttributes(data, klmKey, UsageSet.CRYPTO_USAGE_ENCRYPT);
		
		// flag to check if the IV/Nonce is randomly generated -- false by default
		boolean randomIV = false;
		// Request parameters win. Only when none are sent are the key's stored parameters used,
		// and only then can the key's IV flag ask for a random IV.
		if (cryptographicParameters == null){
			/**
			 * If cryptographicParameters attribute is not specified, get it from klmKey
			 */
			Parameters cryptoParam = klmKey.getParameters();
			cryptographicParameters = cryptoParam;
			randomIV = false;
			if (cryptoParam != null && ((Parameters.ParametersValue) cryptoParam.getValueAt(0)).getIvFlag() != null) {
				randomIV = ((Parameters.ParametersValue) cryptoParam.getValueAt(0)).getIvFlag()
											.getValue();	
			}
		}
		// with no IV given, a mode that takes one gets a random IV too, returned in the response
		if(randomIV || (ivCounterNonce == null && (cryptographicParameters == null
				|| ((Parameters.ParametersValue) cryptographicParameters.getValueAt(0)).getMode() == null
				|| ((Parameters.ParametersValue) cryptographicParameters.getValueAt(0)).getMode().getValue() != 2))){
			// Reached when the key's flag asks for a random IV, which then replaces any IV the
			// caller sent, or when no IV was sent and the mode is absent or not 2.
			ivCounterNonce = getRandomIV(klmKey.getAlgorithm(), klmKey.getKeyMaterial().getEncoded().length);
			// Stays false when getRandomIV returns null for an algorithm other than AES or 3DES,
			// so no IV is reported back; a true value from the key flag stays true even with a
			// null IV.
			randomIV |= ivCounterNonce != null;
			debug.trace("kmipserver", CLASS_NAME, "encrypt", "randomIV = "+randomIV+", IV = "+ivCounterNonce);
		}
		try {
			// A failure in kmipEncrypt or in recording the operation becomes the single
			// KLMException below, and the usage limit is then left unchanged.
			encryptedData = kmipEncrypt(data, klmKey, cryptographicParameters, ivCounterNonce);
			
			// update tklm client operation table
			String certUUID = ((KMIPUserSession)userSession).getCertUUID();
			// The session is cast to KMIPUserSession. With several relations for the certificate,
			// the last one returned supplies the client UUID, and with no certificate UUID the
			// record gets a null client UUID.
			String clientUUID = null;
			if(certUUID !=null){
				ArrayList<KLMClientKeyCertRelation> client = (ArrayList<KLMClientKeyCertRelation>) this.dataStore.searchClientKeyCertRelationByKeyCert(certUUID);
				for(KLMClientKeyCertRelation clientCertRel : client){
					clientUUID = clientCertRel.getClientUUID();
				}
			}
			debug.trace("kmipserver", CLASS_NAME, "encrypt", ", clientUUID = "+clientUUID);
			// Each successful encrypt stores a row with operation value 1. Its IV flag is 1 when
			// randomIV is true or an IV was passed, and decrypt reads that flag back through
			// getIVStatus.
			KMIPClientEncryptDecrypt clientOperation = new KMIPClientEncryptDecrypt(); 
			
			clientOperation.setClientUuid(clientUUID);
			clientOperation.setKeyUuid(uniqueIdentifier);
			// IV flag: 1 if an IV was used, 0 otherwise
			if(randomIV || ivCounterNonce != null){
				clientOperation.setIvFlag(1);
			}else{
				clientOperation.setIvFlag(0);
			}
			clientOperation.setOperation(1);
						
			KMIPClientEncryptDecrypt addedClientOperation = kmipStore.addClientOperation(clientOperation);
			debug.trace("kmipserver", CLASS_NAME, "encrypt", "Added "+addedClientOperation.getClientUuid()+" : "+addedClientOperation.getKeyUuid()+" : "+addedClientOperation.getIvFlag()+" for Encrypt operation in KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");

		} catch (Exception e) {
			throw new KLMException("encryption of data failed",e);
		}
		/**
		 * Reduce UsageLimitCurrent by data.length if UsageLimit is set on the key
		 */
		if (klmKey.getUsageLimits() != null) {
			// Usage is charged only after a successful encrypt: with 100 left and 30 bytes of
			// data, 70 is written back. validateKeyAttributes has already refused requests that
			// would go below zero.
			UsageLimits ul = (UsageLimits)klmKey.getUsageLimits();
			UsageLimits.UsageLimitsValue ulvOriginal = null;
			if (ul != null) {
				ulvOriginal = (UsageLimits.UsageLimitsValue)ul.getValue();
				// update ulvOriginal here -- decrease the current usage by data.length
				kmipStore.modifyAttribute(klmKey.getObjectType().getObjectType(), klmKey.getUUID(), 
						new UsageLimits(new UsageLimits.UsageLimitsValue(ulvOriginal.getType(), ulvOriginal.getTotal(), ulvOriginal.getCurrent() - data.length)));
			}
		}
		
		// Only a server-generated IV is returned; an IV the caller supplied is not echoed back.
		if(!randomIV){
			/**
			 * If randomIV is false, then do not return ivCounterNonce in the response
			 */
			ivCounterNonce = null;
		}
		EncryptResponse res = new EncryptResponse(uniqueIdentifier, encryptedData, ivCounterNonce, correlationValue);
		return res;
	}
	
	/**
	 * Uses the secret data as a one-time pad: the last-usage value must read NONE, it is switched
	 * to ENCRYPT, and then the data is XORed with the pad.
	 */
	private EncryptResponse encryptWithSecretData(KMIPObject key, byte[] data) throws KLMException {
		SecretData sd = (SecretData)key;
		byte[] result = null;
		byte[] keyMaterial = sd.getKeyMaterial().getEncoded();
	
		// The ENCRYPT marker is written before the null checks and the XOR, so a request that
		// fails after it still leaves the pad marked as used for encryption.
		String lastUsage = getOTPLastUsage(key);
		if (lastUsage.equalsIgnoreCase("NONE")) {
			Attribute customAttr = new CustomServer(Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "ENCRYPT");
			kmipStore.modifyAttribute(key.getObjectType().getObjectType(), key.getUUID(), customAttr);
		} else {
			throw new KLMException("Server does not support multiple encrypt operation with One time Pad");
		}
			
		if (data != null && keyMaterial != null) {
			result = otpXorOperation(data, keyMaterial);
			EncryptResponse res = new EncryptResponse(key.getUUID(), result, null, null);
				return res;
		} else {
			throw new KLMException("Data or Key Material can't be null");
		}
	}
	
	/**
	 * Decryption is allowed only while the last usage reads ENCRYPT, and it is then set to
	 * DECRYPT, so each pad serves one encrypt and one decrypt.
	 */
	private DecryptResponse decryptWithSecretData(KMIPObject key, byte[] data) throws KLMException {
		SecretData sd = (SecretData)key;
		byte[] result = null;
		byte[] keyMaterial = sd.getKeyMaterial().getEncoded();
		String lastUsage = getOTPLastUsage(key);

		if (lastUsage.equalsIgnoreCase("ENCRYPT")) {
			Attribute customAttr = new CustomServer(Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "DECRYPT");
			kmipStore.modifyAttribute(key.getObjectType().getObjectType(), key.getUUID(), customAttr);
		} else if (lastUsage.equalsIgnoreCase("NONE")) {
			throw new KLMException("One time Pad is not used earlier for encrypt operation");
		} else {
			throw new KLMException("Server does not support multiple decrypt operation with One time Pad");
		}
		if (data != null && keyMaterial != null) {
			result = otpXorOperation(data, keyMaterial);
			DecryptResponse res = new DecryptResponse(key.getUUID(), result, null);
				return res;
		} else {
			throw new KLMException("Data or Key Material can't be null");
		}
	}
	
	/**
	 * XOR is its own inverse, so one routine serves both directions: 0x0F with pad byte 0xFF gives
	 * 0xF0 and back. The output is as long as the data, shorter data uses only the leading pad
	 * bytes, and longer data throws.
	 */
	private byte[] otpXorOperation(byte[] data, byte[] keyMaterial) throws KLMException {
		byte[] result = new byte[data.length];
		
		int keyMaterialLength = keyMaterial.length;
		for (int i = 0; i < data.length; i++) {
			if (i <= keyMaterialLength - 1) {
				result[i] = (byte) (((byte)data[i]) ^ ((byte)keyMaterial[i]));
			} else {
				throw new KLMException("Data is longer than the key material");
			}
		}	
		return result;
	}
	
	/**
	 * Generates a random byte array for a given size.
	 * 
	 * @param length
	 *            - the size
	 * @return the random byte array
	 * 
	 */
	public static byte[] getRandomID(int length) {
		// Fills the array from a HASHDRBG SecureRandom of the IBMJCEFIPS provider, registering
		// that provider first when it is not installed; length 0 yields an empty array.
		byte[] b = new byte[length];
		try {
			Provider fipsProvider = Security.getProvider("IBMJCEFIPS");
			if (fipsProvider == null) {
				Security.addProvider(new IBMJCEFIPS());
			}
		SecureRandom random = SecureRandom.getInstance("HASHDRBG","IBMJCEFIPS");
		synchronized (random) {
			random.nextBytes(b);
		}
		return b;
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm or provider becomes an unchecked RuntimeException prefixed with
			// the matching message constant.
			throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION+e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER+e.getMessage());
	}
	}
	
	/**
	 * Validate key attributes such as DateAttributes, UsageMask etc
	 * 
	 */
	private void validateKeyAttributes(byte[] data, KLMKey klmKey, int encryptDecryptUsageSet) throws KLMException{
		if (klmKey.getUsageMask() != null) {
			int intUsageMask = ((UsageMask.UsageMaskValue)klmKey.getUsageMask().getValue()).getIntValue();
			// The left operand is read before the compound assignment, so the mask is compared
			// with itself ORed with the required bit. Mask 0x0C with required 0x04 is unchanged
			// and passes, while mask 0x08 becomes 0x0C and the key is refused.
			if (intUsageMask != (intUsageMask |= encryptDecryptUsageSet)) {
				throw new KLMException(-1, 0, "Key doesn't have the correct Usage Mask set");
			}
		}
		// The current time is converted by TKLMUtil.formatDateToUTC before the date checks. Checks
		// run in order mask, activation, process start, protect stop, usage limit, key material,
		// and the first failure is thrown.
		Date now = new Date();
		now = TKLMUtil.formatDateToUTC(now);
		/**
		 * Check Activation Date
		 */
		if (klmKey.getActivationDate() != null) {
			if (now.before(klmKey.getActivationDate())) {
				throw new KLMException(-1, 0, "Key is not activated yet.");
			}
		}
		/**
		 * Check Process Start Date
		 */
		if (klmKey.getProcessStart() != null) {
			if (now.before(((AttributeDate.AttributeDateValue) klmKey.getProcessStart()
					.getValue()).getDate())) {
				throw new KLMException(-1, 0, "Key cannot be processed now as process start date is of later date.");
			}
		}
		/**
		 * Check Protect Stop Date
		 */
		if (klmKey.getProtectStop() != null) {
			// Encrypt and decrypt both pass through this check, so after the protect stop date the
			// key also refuses to decrypt.
			if (now.after(((AttributeDate.AttributeDateValue) klmKey.getProtectStop()
					.getValue()).getDate())) {
				throw new KLMException(-1, 0, "Key cannot be processed now as protect stop date is already reached.");
			}
		}
		/**
		 * Check UsageLimits if the UsageLimits attribute is set
		 */
		if (klmKey.getUsageLimits() != null) {
			UsageLimits ul = (UsageLimits)klmKey.getUsageLimits();
			UsageLimits.UsageLimitsValue ulvOriginal = null;
			if(ul != null){
				ulvOriginal = (UsageLimits.UsageLimitsValue)ul.getValue();
				// Usage may reach exactly zero: with 100 left, 100 bytes pass but 101 are refused.
				if (ulvOriginal.getCurrent() - data.length < 0) {
					throw new KLMException(-1, 0, "Key Usage limit not sufficient.");
				}
			}
		}
		/**
		 * Check if key material is destroyed
		 */
		if (klmKey.getKeyMaterial() == null) {
			// Checked last, so a destroyed key with a wrong mask reports the mask error first.
			throw new KLMException(-1, 0, "Material not found, key seems to be destroyed !");
		} 

	}
	
	@Override
	public DecryptResponse decrypt(String uniqueIdentifier, Parameters cryptographicParameters, byte[] data,
			byte[] ivCounterNonce, byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator, KLMUserSession userSession)
			throws KLMException {
		final String METHOD_NAME = "decrypt";
		byte[] decryptedData = null;
		if (uniqueIdentifier == null || (uniqueIdentifier != null && uniqueIdentifier.isEmpty())) {
			throw new KLMException("Unique Identifier is missing");
		}
		KMIPObject key = kmipService.get(uniqueIdentifier, userSession);
		debug.trace("kmipserver", CLASS_NAME, "decrypt", "key="+key);
		
		// Secret data goes straight to the one-time-pad decrypt, skipping validation, the IV
		// status check and usage accounting.
		if (key.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA) {
			return decryptWithSecretData(key, data);		
		}	
		if (!(key instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}
		KLMKey klmKey = (KLMKey)key;
		/**
		 * Check key attributes
		 */
		validateKeyAttributes(data, klmKey, UsageSet.CRYPTO_USAGE_DECRYPT);

		// Stored parameters replace missing ones as in encrypt, but no IV is generated here; any
		// IV used at encryption must come with the request.
		if (cryptographicParameters == null){
			/**
			 * If cryptographicParameters attribute is not specified, get it from klmKey
			 */
			Parameters cryptoParam = klmKey.getParameters();
			cryptographicParameters = cryptoParam;
		}
		try {
			
			// check for missing iv
			KMIPClientEncryptDecrypt clientOperation = new KMIPClientEncryptDecrypt(); 
			// getIVStatus returns the stored encrypt record for this key. If its IV flag is 1 and
			// no IV was sent, Missing-IV is thrown inside the try and reaches the caller wrapped
			// as a decryption failure.
			KMIPClientEncryptDecrypt addedClientOperation = kmipStore.getIVStatus(uniqueIdentifier);
			debug.trace("kmipserver", CLASS_NAME, "decrypt", "Retrieved "+addedClientOperation+" for Decrypt operation from KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");
			if(addedClientOperation!=null){
				if (addedClientOperation.getIvFlag() == 1) {
					if(ivCounterNonce==null){
						throw new KLMException("Missing-IV");
					}				
				}
			}
			decryptedData = kmipDecrypt(data, klmKey, cryptographicParameters, ivCounterNonce);
		}catch (Exception e) {
			throw new KLMException("decryption of data failed",e);
		}
		/**
		 * Reduce UsageLimitCurrent by data.length if UsageLimit is set on the key
		 */
		if (klmKey.getUsageLimits() != null) {
			// Usage is charged the ciphertext length after a successful decrypt, in the same way
			// encrypt charges the plaintext length.
			UsageLimits ul = (UsageLimits)klmKey.getUsageLimits();
			UsageLimits.UsageLimitsValue ulvOriginal = null;
			if (ul != null) {
				ulvOriginal = (UsageLimits.UsageLimitsValue)ul.getValue();
				kmipStore.modifyAttribute(klmKey.getObjectType().getObjectType(), klmKey.getUUID(),
						new UsageLimits(new UsageLimits.UsageLimitsValue(ulvOriginal.getType(), ulvOriginal.getTotal(), ulvOriginal.getCurrent() - data.length)));
				
			}
		}
		// The response holds only the plaintext and the correlation value; no IV is returned.
		DecryptResponse res = new DecryptResponse(uniqueIdentifier, decryptedData, correlationValue);
		return res;
	}

	private String getOTPLastUsage(KMIPObject key) throws KLMException {
		String retVal = "";

		// Reads the first value of the y-LastUsage custom attribute as a string; without the
		// attribute the result matches neither NONE nor ENCRYPT, so both secret-data methods
		// reject the pad.
		Custom custAttr = (Custom) key.getAttribute("y-LastUsage", 0);

		if (custAttr != null) {
			Custom.CustomValue custAttrValue = (Custom.CustomValue)custAttr.getValueAt(0);
			retVal = (String)custAttrValue.getValue();
		}

		return retVal;
	}
	
	/**
	 * Classifies DER key bytes by their leading elements and builds the matching KeySpec:
	 * SubjectPublicKeyInfo, PKCS#8, PKCS#1 RSA private key or RSA public key.
	 */
	private static Key deduceKey(byte[] derStuff, String algorithm) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
    	final String methodName = "deduceKey(derStuff, algorithm)";
    	debug.entry("server", CLASS_NAME, methodName);
		KeySpec ks = null;
		try {
			DerInputStream dis = new DerInputStream(derStuff);
			int tag = dis.peekByte();
			// Every accepted form is a DER SEQUENCE, tag 0x30.
			if (tag != 0x30) {
				throw new InvalidKeySpecException("input is not a DER sequence");
			}
			DerValue val = dis.getDerValue();
			// The tag of the first element inside the sequence decides the form: a nested SEQUENCE
			// is taken as SubjectPublicKeyInfo and an INTEGER as PKCS#8 or an RSA key.
			tag = val.getData().peekByte();
			switch (tag) {
			case 0x30:
				// standard X.509 stuff of some kind
				// probably X.509 certificate or SubjectPublicKeyInfo structure
				ks = new X509EncodedKeySpec(derStuff);
				break;
			case 0x02:
				BigInteger first = val.getData().getBigInteger();
				// A leading 0 or 1 is read as a version number. A 0 followed by a sequence that
				// starts with an OID (0x06) is the PKCS#8 layout; otherwise the remaining integers
				// are read as a PKCS#1 RSA private key.
				if (BigInteger.ZERO.equals(first) || BigInteger.ONE.equals(first)) {
					if (BigInteger.ZERO.equals(first)) {
						tag = val.getData().peekByte();
						if (tag == 0x30) {
							val = val.getData().getDerValue();
							tag = val.getData().peekByte();
							// Assume a PKCS8EncodedKeySpec
							if (tag == 0x06) {
								ks = new PKCS8EncodedKeySpec(derStuff);
								break;
							}
						}
					}
					// RSA private key, various forms, various sizes
					boolean canDoMultiPrime = false;
					boolean canDoCrtPrivate = false;
					BigInteger coefficient = null;
					BigInteger primeExponentQ = null;
					BigInteger primeExponentP = null;
					BigInteger primeQ = null;
					BigInteger primeP = null;
					BigInteger[] otherPrimeInfo = new BigInteger[3];
					// Modulus, public exponent and private exponent are read in PKCS#1 order; if
					// one is missing the IOException becomes InvalidKeySpecException.
					BigInteger modulus = val.getData().getBigInteger();
					BigInteger publicExponent = val.getData().getBigInteger();
					BigInteger privateExponent = val.getData().getBigInteger();
					ArrayList<RSAOtherPrimeInfo> aropi = new ArrayList<RSAOtherPrimeInfo>();

					// The five CRT integers are optional: if any is missing the IOException is
					// swallowed and canDoCrtPrivate stays false.
					try {
						primeP = val.getData().getBigInteger();
						primeQ = val.getData().getBigInteger();
						primeExponentP = val.getData().getBigInteger();
						primeExponentQ = val.getData().getBigInteger();
						coefficient = val.getData().getBigInteger();
						canDoCrtPrivate = true;
						// An optional sequence of other-prime entries of three integers each is
						// read until the stream runs out, which ends the endless loop through
						// IOException; a single entry is enough to make the key multi-prime.
						try {
							DerValue val2 = val.getData().getDerValue();
							for (;;) {
								DerValue opiVal = val2.getData().getDerValue();
								for (int i = 0; i < otherPrimeInfo.length; i++) {
									otherPrimeInfo[i] = opiVal.getData().getBigInteger();
								}
								aropi.add(new RSAOtherPrimeInfo(otherPrimeInfo[0], otherPrimeInfo[1], otherPrimeInfo[2]));
								canDoMultiPrime = true;
							}
						}
						catch (IOException ioe) {
						}
					}
					catch (IOException ioe) {
					}
					// Picks the richest spec that was parsed: multi-prime CRT, then CRT, then a
					// plain RSAPrivateKeySpec.
					ks = canDoMultiPrime ? new RSAMultiPrimePrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP,
							primeExponentQ, coefficient, aropi.toArray(new RSAOtherPrimeInfo[0]))
							: canDoCrtPrivate ? new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP,
									primeExponentQ, coefficient) : new RSAPrivateKeySpec(first, privateExponent);
				} else {
					// RSA public key, two things are prime/modulus, exponent, all others 0
					BigInteger second = val.getData().getBigInteger();
					// A first integer other than 0 or 1 is taken as the modulus of an RSA public
					// key, followed by its public exponent.
					ks = new RSAPublicKeySpec(first, second);
				}
			}
		} catch (IOException ioe) {
			// conversion failed
			throw new InvalidKeySpecException(ioe.getMessage(), ioe);
		}
		debug.trace("server", CLASS_NAME, methodName, ks.toString());

		// A KeyFactory for the caller's algorithm name builds the concrete key: public specs go to
		// generatePublic and all others to generatePrivate.
		KeyFactory kf = KeyFactory.getInstance(algorithm, Crypto.getStaticProviderName());

		Key wrapKey = null;
		if (ks instanceof X509EncodedKeySpec || ks instanceof RSAPublicKeySpec || ks instanceof ECPublicKeySpec || ks instanceof DHPublicKeySpec
				|| ks instanceof DSAPublicKeySpec) {
			wrapKey = kf.generatePublic(ks);
		} else {
			wrapKey = kf.generatePrivate(ks);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return wrapKey;
	}
	
	/**
	 * Re-encodes an RSA private key as a DER SEQUENCE of INTEGERs that starts with version 0; a
	 * CRT key gives the nine-field PKCS#1 layout, which deduceKey reads back through its RSA
	 * branch.
	 */
	private static byte[] producePKCS1Bytes(PrivateKey pk) throws InvalidKeyException {
		final String methodName = "producePKCS1Bytes(pk)";
		debug.entry("server", CLASS_NAME, methodName);
		if (!(pk instanceof RSAPrivateKey)) {
			throw new InvalidKeyException("only handle RSAPrivateKey");
		}
		DerOutputStream dos = new DerOutputStream();
		DerValue[] vals = null;
		if (pk instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey rpk = (RSAPrivateCrtKey) pk;
			vals = new DerValue[9];
			// toByteArray yields minimal two's-complement bytes, with a leading 0x00 when the top
			// bit is set, which is the content a positive DER INTEGER needs; tag 0x02 marks each
			// value as an INTEGER.
			vals[0] = new DerValue((byte) 0x02, BigInteger.ZERO.toByteArray());
			vals[1] = new DerValue((byte) 0x02, rpk.getModulus().toByteArray());
			vals[2] = new DerValue((byte) 0x02, rpk.getPublicExponent().toByteArray());
			vals[3] = new DerValue((byte) 0x02, rpk.getPrivateExponent().toByteArray());
			vals[4] = new DerValue((byte) 0x02, rpk.getPrimeP().toByteArray());
			vals[5] = new DerValue((byte) 0x02, rpk.getPrimeQ().toByteArray());
			vals[6] = new DerValue((byte) 0x02, rpk.getPrimeExponentP().toByteArray());
			vals[7] = new DerValue((byte) 0x02, rpk.getPrimeExponentQ().toByteArray());
			vals[8] = new DerValue((byte) 0x02, rpk.getCrtCoefficient().toByteArray());
		} else {
			// A key without CRT fields is written as version, modulus and private exponent only.
			RSAPrivateKey rpk = (RSAPrivateKey) pk;
			vals = new DerValue[3];
			vals[0] = new DerValue((byte) 0x02, BigInteger.ZERO.toByteArray());
			vals[1] = new DerValue((byte) 0x02, rpk.getModulus().toByteArray());
			vals[2] = new DerValue((byte) 0x02, rpk.getPrivateExponent().toByteArray());
		}
		// putSequence wraps the values in one SEQUENCE; an encoding error is reported as
		// InvalidKeyException.
		try {
			dos.putSequence(vals);
		} catch (IOException ioe) {
			throw new InvalidKeyException(ioe);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return dos.toByteArray();
	}

}
