package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.DecoderException;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.EncoderException;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.proxy.KMIPProxyException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

/**
 * Static helpers. The encoder, decoder, crypto and random fields are shared JVM-wide, so a setter
 * changes them for every caller.
 */
public class CryptoUtilities {

	public static final int ORDER_ENCRYPT_ONLY = 1;
	public static final int ORDER_SIGN_ONLY = 2;
	public static final int ORDER_ENCRYPT_THEN_SIGN = 3;
	public static final int ORDER_SIGN_THEN_ENCRYPT = 4;

	private static final Logger logger = Logger
			.getLogger(CryptoUtilities.class.getName());

	protected static Encoder encoder = new TTLVEncoder();
	protected static Decoder decoder = new TTLVDecoder();
	protected static KMIPCrypto crypto = new KMIPCryptoImpl();
	/**
	 * Supplies the random filler bytes for ISO 10126 padding in pad().
	 */
	protected static Random random = new SecureRandom();

	/**
	 * Get the current Decoder.
	 * 
	 * @return the current Decoder
	 */
	public static Decoder getDecoder() {
		return decoder;
	}

	/**
	 * Get the current Encoder.
	 * 
	 * @return the current Encoder
	 */
	public static Encoder getEncoder() {
		return encoder;
	}

	/**
	 * Get the current Crypto implementation.
	 * 
	 * @return the current KMIPCrypto
	 */
	public static KMIPCrypto getCrypto() {
		return crypto;
	}
	/**
	 * Get the current Random implementation.
	 * 
	 * @return the current Random
	 */
	public static Random getRandom() {
		return random;
	}
	/**
	 * Set this classes KMIP Decoder.
	 * 
	 * @param newDecoder the new Decoder
	 */
	public static void setDecoder(Decoder newDecoder) {
		decoder = newDecoder;
	}
	/**
	 * Set this classes KMIP Encoder.
	 * 
	 * @param newEncoder the new Encoder
	 */
	public static void setEncoder(Encoder newEncoder) {
		encoder = newEncoder;
	}
	/**
	 * Set this classes KMIP Crypto implementation.
	 * 
	 * @param newCrypto the new KMIPCrypto
	 */
	public static void setCrypto(KMIPCrypto newCrypto) {
		crypto = newCrypto;
	}
	/**
	 * Set the Random implementation.
	 * 
	 * @param newRandom the new Random
	 */
	public static void setRandom(Random newRandom) {
		// Null is rejected because pad() calls random.nextBytes. The other setters accept null.
		if (newRandom == null) {
			throw new NullPointerException("Random is null");
		}
		random = newRandom;
	}
	/**
	 * Unwrap the key value.
	 * 
	 * @param mo the managed object with the wrapped key value
	 * @param wrappingKey the wrapping key
	 * @param signingKey the signing key
	 * @param kwd the key wrapping data
	 * @return the unwrapped KMIPManagedObject
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws IllegalBlockSizeException For a block cipher with no padding, thrown if the input length of data is not a multiple of the block size.
	 * @throws BadPaddingException Thrown for decryption operations where padding is enabled, if the input data is not in a valid padded form. 
	 * @throws InvalidKeySpecException Occurs if a key view is specific and the key specification cannot be met
	 * @throws InvalidKeyException If the key is an invalid key
	 * @throws InvalidAlgorithmParameterException If from mismatch
	 * @throws NoSuchAlgorithmException If there is no support for the encryption scheme
	 * @throws NoSuchProviderException If the security provider is not found
	 * @throws NoSuchPaddingException If there is no padding
	 * @throws SignatureException If a doFinal is called but not enough data has been updated
	 * @throws KMIPException When the format of the KMIP is not valid
	 * @throws KMIPProxyException If the key value is not wrapped or the unwrapped key value is empty
	 * @throws DecoderException If the unwrapped key value cannot be decoded
	 */
	public static KMIPManagedObject unwrap(KMIPManagedObject mo,
			KMIPKey wrappingKey, KMIPKey signingKey, KMIPKeyWrappingData kwd)
			throws IOException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeySpecException, InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException,
			SignatureException, KMIPException, KMIPProxyException, DecoderException {
		
		byte[] wrappedKeyBytes, unwrappedKeyBytes;
		KMIPKeyBlock keyBlock;
		KMIPKey unwrappedKey = null;
		KMIPKeyValue unwrappedKeyValue;
		KMIPDataTypeObject dto = null;
		// Only types 2 to 5 are handled, and each is cast to KMIPKey. Any other type throws
		// IllegalArgumentException.
		int objectType = mo.getObjectType();

		switch (objectType) {
		// key object types
		case 2:
		case 3:
		case 4:
		case 5: {
			keyBlock = ((KMIPKey) mo).getKeyBlock();
			// Unwrapping requires a wrapped key block. Anything else fails with proxy error code
			// 5.
			if (!(keyBlock.isWrapped())) {
				throw new KMIPProxyException (
						5, "Key value not wrapped");
			}
			// Wrapping data passed by the caller wins. Null falls back to the data stored in the
			// key block.
			if (kwd == null) {
				kwd = keyBlock.getKeyWrappingData();
			}

			// Extract the wrapped key material
			wrappedKeyBytes = keyBlock.getWrappedKeyValue();

			// Unwrap the key material
			unwrappedKeyBytes = crypto.unwrap(wrappedKeyBytes, wrappingKey,
					signingKey, kwd);

			// Repeats the outer case list, so every handled type returns in here. The break and
			// the final return null are reached only if the two lists differ.
			switch (objectType) { //Objects that contain cryptographic keys
			case 2:
			case 3:
			case 4:
			case 5:
				// The plaintext must decode to a TTLV structure that holds the key value
				// structure.
				dto = decoder
						.decode(new ByteArrayInputStream(unwrappedKeyBytes));
				// type 1 is a structure
				if (!(dto.getType() == 1)) {
					throw new IllegalArgumentException(
							"Unwrapped Key Value not a structure: "
									+ dto.toString());
				}
				
				//Validate the content of the Key Value structure
				ArrayList<KMIPDataTypeObject> fields = dto
						.getDataStruct(0x420045).getValue();
				// A null field list throws IllegalArgumentException. An empty one throws
				// KMIPProxyException code 5.
				if (fields == null) {
					throw new IllegalArgumentException(
							KMIPText.getErrorStructureIsNull(
									"KMIPText.FIELD_KEY_VALUE"));
				}
				int pos = 0;
				int num = fields.size();
				if (num == 0) {
					throw new KMIPProxyException (
							5,
							KMIPText.getErrorStructureIsEmpty(
									"KMIPText.FIELD_KEY_VALUE"));
				}

				//Update the KeyBlock with the KeyValue and return as a managed key
				unwrappedKeyValue = new KMIPKeyValue(fields,pos,num,keyBlock.getKeyFormatType());
				keyBlock = new KMIPKeyBlock(keyBlock,unwrappedKeyValue);
				// Unlike wrap(), this does not copy the unique identifier onto the new key.
				unwrappedKey = new KMIPKey(objectType,keyBlock);
				return unwrappedKey;
			}
		}
			break;
		default:
			throw new IllegalArgumentException("Object type not supported, cannot unwrap: " 
					+ Utilities.intToHex(objectType)); 
		}
		return null;
	}

	/**
	 * Wrap the key value.
	 * 
	 * @param mo Wrap the mo with the ManagedObject
	 * @param wrappingKey the wrapping key
	 * @param signingKey the signing key
	 * @param kwd the key wrapping data
	 * @return the wrapped KMIPManagedObject
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws NoSuchPaddingException If the padding scheme is not supported
	 * @throws NoSuchAlgorithmException If there is no support for the encryption scheme
	 * @throws NoSuchProviderException If the security provider is not found
	 * @throws IllegalArgumentException If the object type cannot be wrapped
	 * @throws InvalidAlgorithmParameterException If parameters do not match up for for the algorithm
	 * @throws InvalidKeyException When the key is not valid
	 * @throws InvalidKeySpecException The key specification is not valid
	 * @throws IllegalStateException If an algorithm is not correctly initialized
	 * @throws IllegalBlockSizeException Signals that an input length of data is not a multiple of the block size given no padding
	 * @throws BadPaddingException Thrown for decryption operations where padding is enabled, if the input data is not in a valid padded form. 
	 * @throws SignatureException Called when not enough data has been updated
	 * @throws KMIPException When the key material is null or the KMIP format is not valid
	 * @throws EncoderException If a primitive type has a badd format or the KMIP format is not valid
	 */
	public static KMIPManagedObject wrap(KMIPManagedObject mo,
			KMIPKey wrappingKey, KMIPKey signingKey, KMIPKeyWrappingData kwd) 
					throws IOException, NoSuchPaddingException, NoSuchAlgorithmException,
					NoSuchProviderException, IllegalArgumentException,
					InvalidAlgorithmParameterException, InvalidKeyException,
					InvalidKeySpecException, IllegalStateException,
					IllegalBlockSizeException, BadPaddingException,
					SignatureException, KMIPException, EncoderException {
		byte[] wrappedKeyBytes, unwrappedKeyBytes;
		KMIPKeyBlock keyBlock;
		KMIPKey wrappedKey = null;
		KMIPDataStruct keyMaterialStruct = null;
		int objectType = mo.getObjectType();

		switch (objectType) {
		// key object types
		case 2:
		case 3:
		case 4:
		case 5: {
			keyBlock = ((KMIPKey) mo).getKeyBlock();
			
			// An already wrapped block is only logged. Wrapping still goes ahead.
			if (keyBlock.isWrapped()) {
				logger.debug("Key value already wrapped");
			}
			if (kwd == null) {
				// Wrapping data passed by the caller wins. Null falls back to the block's own.
				kwd = keyBlock.getKeyWrappingData();
			}
			
			// Only the key value's data structure is encoded and wrapped. A null structure throws
			// KMIPException code 7.
			keyMaterialStruct = keyBlock.getKeyValue().getKMIPDataTypeObject();
			if (keyMaterialStruct == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull(
						"KMIPText.FIELD_KEY_MATERIAL"));
			}
			
			//Encode
			unwrappedKeyBytes = encoder.encode(keyMaterialStruct);
			
			//Wrap the key material
			wrappedKeyBytes = crypto.wrap(unwrappedKeyBytes,wrappingKey,signingKey,kwd);
			
			// Same case list as the outer switch, so execution returns here for every handled
			// type.
			switch (objectType) { //Objects that can have the key value wrapped!
			case 2:
			case 3:
			case 4:
			case 5:
				//Return the wrapped KMIP managed object
				keyBlock = new KMIPKeyBlock(keyBlock, wrappedKeyBytes, kwd);
				wrappedKey = new KMIPKey(objectType,keyBlock);
				String uuid = mo.getUniqueIdentifier();
				// Carries the identifier over so the wrapped copy keeps the same identity. Null
				// leaves it unset.
				if (uuid != null) {
					wrappedKey.setUniqueIdentifier(uuid);
				}
				return wrappedKey;
			}
		}
			break;
		default:
			throw new IllegalArgumentException("Object type not supported, cannot wrap: " 
					+ Utilities.intToHex(objectType)); 
		}
		return null;
	}

	/**
	 * Pad a byte array to a multiple of the block size, based on the supplied padding type.
	 * 
	 * @param b the byte array to pad
	 * @param paddingType the padding type
	 * @param blockSize the block size
	 * @return the padded byte array
	 * @throws NoSuchPaddingException For unsupported padding types
	 */
	public static byte[] pad(byte[] b, int paddingType, int blockSize) 
			throws NoSuchPaddingException {
		byte[] retval;
		byte n;
		int i;
		
		// blockSize must be positive, since it is used with %. Pad counts are stored in one signed
		// byte, so unPad reads them back only for block sizes from 1 to 127.
		switch (paddingType) {
		case 3: // PKCS5
			/*
			 *  Always have some length of padding
			 *  RFC 5652
			 *  
			 */
			if (b == null || b.length == 0) {
				// Always adds 1 to blockSize bytes, each equal to the count. With block 8: 13
				// bytes become 16 ending 03 03 03; 16 bytes gain a full block of 08; null or empty
				// gives eight 08 bytes.
				retval = new byte[blockSize];
			} else if (b.length % blockSize == 0) {
				retval = new byte[b.length + blockSize];
			} else {
				retval = new byte[b.length + (blockSize - (b.length % blockSize))];
			}
			int len = (b == null) ? 0 : b.length;
			// retval is already large enough, so the copy is written into it.
			copyOfByteArray(b,retval);
			n = (byte) (retval.length - len);
			for (i=len; i<retval.length; i++) {
				retval[i] = n;
			}
			break;
		case 5: // None
			// Null, empty or aligned input is returned as the same array. Otherwise it is
			// zero-filled to the next multiple: 13 bytes at block 8 get 3 zero bytes.
			if (b==null || b.length == 0 || b.length % blockSize == 0) {
				retval = b;
			} else {
				retval = new byte[b.length + (blockSize - (b.length % blockSize))];
				retval = copyOfByteArray(b,retval); 
			}
			break;
		case 7: // ISO 10126
		case 4:
			// Create a byte array with one extra position for
			// the length's byte and some non-deterministic padding bytes
			n = (byte) (blockSize - (b.length % blockSize));
			retval = new byte[b.length + n];
			retval = copyOfByteArray(b,retval);
			
			// Add randomish bytes
			if (n > 1) {
				//Create a temporary array to collect random bytes, size = number of padding bytes
				byte[] c = new byte[n-1];
				// Only n-1 bytes are random. The last position is left for the count.
				random.nextBytes(c);
				for (i=0; i< c.length; i++) {
					retval[b.length+i] = c[i];
				}
			}
			
			// Set the amount of padding in the last byte
			retval[retval.length-1] = n;
			break;
		case 6: // ANSI X9.23
			/*
			 * Zero padding bytes, with the number of padding bytes
			 * in the last byte.
			 */
			// Create a byte array with one extra position for  the length's byte
			n = (byte) (blockSize - (b.length % blockSize));
			retval = new byte[b.length + n];
			retval = copyOfByteArray(b,retval);
			retval[retval.length-1] = n;
			break;
		default:
			throw new NoSuchPaddingException("Padding scheme not supported: " + 
					Utilities.getCertificateTypeAsString(paddingType));
		}
		return retval;
	}
	
	/**
	 * "unpad" a byte array by stripping all the padding bytes added, based on supplied padding type.
	 * 
	 * <p>
	 * PaddingMethod ANSI_X9_23, ISO_10126, PKCS1_v1_5 and PKCS5 require the 
	 * byte array has at least one (1) byte of padding added and indicates 
	 * the number of bytes to strip in the last position of the byte array.
	 * </p>
	 * 
	 * <p>
	 * For debugging purposes we only log warnings when byte array, when 
	 * ISO_10126 is used, is expected to have at least two 
	 * different padding bytes before the number of bytes to strip.
	 * </p>
	 * 
	 * <p>
	 * When padding is set to None all 0x00 bytes are 
	 * stripped from the end of the byte array, i.e. there is no indication 
	 * of where padding bytes start and where the original byte array ends.
	 * </p>
	 * 
	 * @param b the	byte array to unpad
	 * @param paddingType the padding type to 
	 * 
	 * @return byte[] the unpadded byte array
	 * 
	 * @throws BadPaddingException Thrown for decryption operations 
	 * where padding is enabled, if the input data is not in a valid
	 * padded form. 
	 * @throws NoSuchPaddingException For unsupported padding types.
	 * 
	 */
	public static byte[] unPad(byte[] b, int paddingType)
			throws BadPaddingException, NoSuchPaddingException {
		byte n;
		byte[] retval;
		int i;
		boolean matching;
		
		// Null or empty input is returned unchanged for every padding type, even unsupported ones.
		if (b==null || b.length == 0) return b;
		
		switch (paddingType) {
		case 3: // PKCS5
			/*
			 *  Always have some length of padding
			 *  RFC 5652
			 *  
			 */
			n = b[b.length-1];
			if (n <= 0 || n > b.length) {
				throw new BadPaddingException("Bad PKCS5, the number of padding bytes indicated was more than the length of the padded text");
			}
			
			// Checks the n-1 filler bytes before the count byte. The count byte itself is not
			// compared.
			for (i = b.length-n; i < b.length-1; i++) {
				if (b[i] != n) {
					throw new BadPaddingException("Bad PKCS5 padding, not all padding bytes were the same");	
				}
			}
			// Returns a new array holding the first b.length-n bytes.
			retval = mostSignificantBytes(b,null,b.length-n);
			break;
		case 5: // None
			/*
			 * Remove 0x00 bytes until we find a non-zero byte!
			 * If no padded bytes we return the same length as in the supplied byte array
			 */
			if (b[b.length-1] == (byte)0x00) {
				for (i=b.length-2;i>=0; i--) {
					if (b[i] != (byte)0x00) break;
				}
				// if b[0] == (byte)0x00, we return an empty byte array
				retval = mostSignificantBytes(b,null,i+1);
			} else {
				retval = b;
			}
			break;
 		case 7: // ISO 10126
		case 4:
			// Need to remove padding bytes
			n = b[b.length-1];
			
			if (n <= 0 || n > b.length) {
				throw new BadPaddingException("Bad ISO10126, the number of padding bytes indicated was more than the length of the padded text");
			}
			
			// Only type 7 with more than two padding bytes is checked. Equal filler only logs a
			// warning; it is never rejected. Type 4 skips the check.
			if (n > 2 && paddingType == 7) {
				matching = true;
				for (i=1;i<n-1 && matching; i++) {
					// Compares each filler byte with the one just before the count.
					if (b[b.length-2-i] != b[b.length-2]) {
						matching = false;
					}
				}
				if (matching) {
					logger.warn("All paddingbytes are equal (should be random in ISO10126)");
				}
			}
			
			// Finally remove the last n bytes
			retval = mostSignificantBytes(b,null,b.length-n);
			break;
		case 6: // ANSI X9.23
			/*
			 * Padding bytes must be zero, except for the last one
			 * which holds the number of padding bytes.
			 */
			// Need to remove padding bytes
			n = b[b.length-1];
			
			if (n <= 0 || n > b.length) {
				throw new BadPaddingException("Bad ANSI X9.23 padding, the number of padding bytes indicated was more than the length of the padded text");
			}
			
			// Every filler byte must be zero. The count byte is excluded.
			for (i = b.length-n; i < b.length-1; i++) {
				if (b[i] != (byte) 0x00) {
					throw new BadPaddingException("Bad ANSI X9.23 padding, not all padding bytes (except for the last) were the zeros");	
				}
			}
			
			// Finally remove the last n bytes
			retval = mostSignificantBytes(b,null,b.length-n);
			break;
		default:
			throw new NoSuchPaddingException("Padding scheme not supported: " + 
					Utilities.getCertificateTypeAsString(paddingType));
		}
		return retval;
				
	}

	/**
	 * Copy the least significant bytes specified from the src byte array
	 * to the dest byte array.
	 * 
	 * @param src the src byte array
	 * @param dest the dest byte array
	 * @param numbytes the number of least significant bytes to copy
	 * @throws IllegalArgumentException if src is null or dest is 
	 * null or smaller than numBytes 
	 */
	public static void leastSignificantBytes(byte[] src, byte[] dest,int numbytes) {
		if (src == null) {
			throw new IllegalArgumentException("Source is null");
		}
		
		if (dest == null || dest.length < numbytes) {
			throw new IllegalArgumentException("Destination is smaller than count (destination.length == " + 
					(dest == null ? 0 : dest.length) + ", count == " + numbytes + ")");
		}
		
		// Start at the least significant byte
		for (int i=0; i<numbytes; i++) {
			// Copies right-aligned. With src {1,2,3}, dest length 4 and numbytes 2, dest[2..3]
			// becomes {2,3}. Positions that fall before the start of either array are skipped and
			// left untouched.
			int pos_src = src.length - numbytes + i;
			int pos_dst = dest.length - numbytes + i;
			if (pos_src >= 0 && pos_dst >= 0) {
				dest[pos_dst] = src[pos_src];
			}
		}
			
	}
	
	/**
	 * Copy the most significant bytes specified from the src byte array
	 * to the dest byte array.
	 * 
	 * @param src the source byte array
	 * @param dest the destination byte array
	 * @param numbytes the number of most significant numbytes to copy
	 * @return the destination byte array, newly created if dest was null or too small
	 * @throws IllegalArgumentException if the source byte array is null
	 */
	public static byte[] mostSignificantBytes(byte[] src, byte[] dest, int numbytes) {
		
		if (src == null) {
			throw new IllegalArgumentException("Source is null");
		}
		
		// A null or too-small dest is replaced by a new array, so callers must use the return
		// value. Positions past the end of src stay as they were.
		if (dest == null) {
			dest = new byte[numbytes];	
		} else if (dest.length < numbytes) {
			logger.error("Destination is smaller than count, creating new destination array");
			dest = new byte[numbytes];
		}
		
		for (int i=0; i<numbytes; i++) {
			if (i>=src.length || i >= dest.length) { 
				break; // no more data, leave
			}
			dest[i] = src[i];
		}			

		return dest;
	}


	/**
	 * convert a long number to the 8 byte byte array
	 * 
	 * @param a the long value	
	 * @return byte[] - The resulting byte array.
	 */
	public static byte[] longToByteArray(long a) {
		byte[] ib = new byte[8];
		
		int mask = 0xFF;
		for (int x = 0; x < 8; x++) {
			// Big-endian: 0x0102 gives {0,0,0,0,0,0,1,2}.
			ib[x] = (byte) ((a >> (8 * (ib.length-1 - x))) & mask);			
		}
		return ib;
	}
	
	/**
	 * Concatenates two byte arrays.
	 * 
	 * @param a arrays to concat
	 * @param b arrays to concat
	 * @return byte[] with the data
	 */
	public static byte[] concatBytes(byte[] a, byte[] b) {
		
		byte[] retval = null;
		
		// Both null gives null. If one is null, the result is a new copy of the other, never the
		// same array.
		if (a == null && b == null) return retval;
		if (b == null) return CryptoUtilities.copyOfByteArray(a,null);
		if (a == null) return CryptoUtilities.copyOfByteArray(b,null);
		
		retval = new byte[a.length + b.length];
		CryptoUtilities.copyOfByteArray(a, retval);
		for (int i = a.length; i<retval.length; i++) {
			retval[i] = b[i - a.length]; 
		}

		return retval;
	}
	
	/**
	 * Copy all of a into b and return b, or a new array if b is null
	 * or smaller than a. This method does not modify a.
	 * 
	 * @param a byte[] array to copy data from
	 * @param b byte[] array to copy data to
	 * 
	 * @return byte[] the array holding the copy, or null if a is null
	 */
	public static byte[] copyOfByteArray(byte[] a, byte[] b) {
		if (a == null) return null;
		
		byte[] bb;
		if (b == null) {
			bb = new byte[a.length];
		} else if (b.length < a.length) {
			logger.debug("Supplied destination is smaller than source, creating new destination array");
			bb = new byte[a.length];
		} else {
			// A large enough b is reused, and any bytes past a.length keep their old values. A
			// smaller b is not written to, so callers must use the return value.
			bb = b;			
		}
		
		for (int i=0; i<a.length; i++) {
			bb[i] = a[i];
		}
		
		return bb;
	}

}
