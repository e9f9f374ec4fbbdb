/*
 * Builds one outgoing SPIKE key message as soon as it is constructed. The inherited EKM header
 * bytes come first, then a type field (0x00, 17), a two-byte body length and the body. The body
 * holds the superset id, the next superset iteration, the IV, the encrypted key plus padding, and
 * a MAC. The MAC is computed over the id, the iteration, the IV and the plaintext key and padding,
 * using the session's secret key. Callers read the result through getMessageLength and
 * getMessageBytes.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.message.EkmHeader;
import com.ibm.tklm.keyserver.ekm.message.KeySession;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

class SpikeMessageBuilder extends EkmHeader {
	private KMSDebug				logger		= KMSDebug.getInstance();
	private static String			className;
	
  	int              messageLength;
  	byte[]           message;
  	/**
  	 * Scratch buffer for the two type bytes. It is refilled on each build, before it is copied
  	 * into message.
  	 */
  	byte[]           header = new byte[2];
  	
	private final static byte		type		= 32;
	private final static byte		size		= 17;
  	/**
  	 * Set to 10 by the static initialiser, so every message gets the same padding layout.
  	 */
  	private static int				paddingLength;
  	private static final String[] strings9;
  	
  	private static Exception unwrapException(Exception wrapped) {
  	  return wrapped;
  	}
  	
  	SpikeMessageBuilder(KeyBlob keyBlob, CryptoHelper logic, KeySession keySession) throws KLMException {
		// These inherited header fields are assigned before buildMessage runs, which is where the
		// inherited header is serialised.
		messageType = type;
		messageSize = size;
		String methodName = strings9[4];
		logger.entry(methodName, className, strings9[12]);
		buildMessage(keyBlob, logic, keySession);
		logger.exit(methodName, className, strings9[2] );
	}

	private void buildMessage(KeyBlob keyBlob, CryptoHelper logic, KeySession keySession) throws KLMException {
		byte[] headerBytes;
		
		try {
			// Any failure while serialising the header surfaces as a KLMException.
			headerBytes = super.toBytes();
		}
		catch(Exception e) {
			throw new KLMException(e);
		}
		
		byte[] bodyBytes = this.encodeBody(keyBlob, logic, keySession);
		
		// The extra 4 bytes are the two type bytes and the two length bytes. For a 20-byte header
		// and a 110-byte body, messageLength is 134.
		this.messageLength = 4 + bodyBytes.length + headerBytes.length;
		this.message = new byte[this.messageLength];
		
		int off = 0;

		// header, two type bytes, two length bytes, body
		System.arraycopy(headerBytes, 0, this.message, 0, headerBytes.length);
		off += headerBytes.length;
		header[0] = (byte)0x00;
		header[1] = size;
		System.arraycopy(header, 0, this.message, off, header.length);
		off += header.length;
		// The length field holds only the body's length, not the header's or the type bytes'.
		System.arraycopy(ByteUtils.toBytes(bodyBytes.length,2), 0, this.message, off, 2);
		off += 2;
		System.arraycopy(bodyBytes, 0, this.message, off, bodyBytes.length);
		off += bodyBytes.length;
	}

	private byte[] encodeBody(KeyBlob keyBlob, CryptoHelper logic, KeySession keySession) throws KLMException {
		String methodName = strings9[0];
		
		try {
			byte[] keyBytes = keyBlob.getBlob();
			int keyLength = keyBytes.length;

			// padding: 1..n, then the padding length and a zero byte
			byte[] paddingBytes = new byte[paddingLength + 2];
			byte ctr = 1;
			for(int a=0; a<paddingLength; a++) paddingBytes[a] = ctr++;
			paddingBytes[paddingLength] = (byte)paddingLength;
			paddingBytes[paddingLength+1] = 0;
			
			byte[] keyAndPadding = new byte[keyLength + paddingBytes.length];
			System.arraycopy(keyBytes, 0, keyAndPadding, 0, keyLength);
			System.arraycopy(paddingBytes, 0, keyAndPadding, keyLength, paddingBytes.length);

			byte[] supersetId = null;
			byte[] supersetIteration = null;
			byte[] encryptionIV = null;
			byte[] encryptedKeyBytes = null;
			byte[] assuredDecryptionBlock = null;
			
			supersetId = new byte[4];
			long supersetIdLong = keySession.getSupersetId();
			// The message carries the session's iteration plus one, not the current value.
			long supersetIterationLong = keySession.getSupersetIteration() + 1;

			BigInteger bi = new BigInteger("" + supersetIdLong);
			byte[] ids;
			try {
				ids = ByteUtils.toBytes(supersetIdLong,8);
				logger.trace(strings9[6], className, methodName, strings9[14] + ids.length);
				// Only bytes 4 to 7 of the 8-byte encoding of the superset id go into the 4-byte
				// field.
				System.arraycopy(ids, 4, supersetId, 0, 4);
				supersetIteration = ByteUtils.toBytes(supersetIterationLong,8);
			}
			catch(Exception e) {
				logger.trace(strings9[4], className, methodName, e);
				throw new KLMException(e);
			}
			
			logger.trace(strings9[4], className, methodName, strings9[11] + keySession.getEncryptionAlgorithm() + strings9[9] + keySession.getMacAlgorithm() );
			byte[][] encryptedAndIV = null;
			SecretKey sKey = keySession.getSecretKey();
			try {
				// encryptWithIv returns the ciphertext at index 0 and the IV at index 1.
				encryptedAndIV = logic.encryptWithIv(keySession.getEncryptionAlgorithm(), sKey, keyAndPadding, false);
				encryptedKeyBytes = encryptedAndIV[0];
				encryptionIV = encryptedAndIV[1];
			}
			catch(KLMException e) {
				logger.trace(strings9[4], className, methodName, e);
				throw e;
			}
		  
			try {
				// The MAC algorithm comes from the session, and the provider from
				// Crypto.getStaticProviderName.
				Mac mac = Mac.getInstance(keySession.getMacAlgorithm(), Crypto.getStaticProviderName());
				try {
					// The MAC reuses the encryption key and takes no algorithm parameters. The
					// update order (id, iteration, IV, key, padding) defines the MAC value, so it
					// must not change.
					mac.init(sKey, null);
					mac.update(supersetId);
					mac.update(supersetIteration);
					if(encryptionIV != null) mac.update(encryptionIV);
				} catch(Exception e) {
					throw unwrapException(e);
				}
				// The MAC covers the plaintext key and padding rather than the ciphertext.
				mac.update(keyBytes);
				mac.update(paddingBytes);
			
				assuredDecryptionBlock = mac.doFinal();
			}
			catch(Exception e) {
				logger.exit(strings9[4], className, methodName, strings9[8] + e);
				// Only the exception's message is passed on, not the exception itself.
				throw new KLMException(e.getMessage());
			}
			logger.trace(strings9[4], className, methodName, strings9[7] + assuredDecryptionBlock.length );
			logger.trace(strings9[4], className, methodName, strings9[10] + encryptedKeyBytes.length);
			logger.trace(strings9[4], className, methodName, strings9[5] + encryptionIV.length);
			
			// two zero bytes, superset id (4), iteration (8), IV, encrypted key, MAC
			int bodyLength = 14 + encryptionIV.length + encryptedKeyBytes.length + assuredDecryptionBlock.length;
			logger.trace(strings9[4], className, methodName, strings9[3] + bodyLength);
			// For example, a 16-byte IV, 48-byte ciphertext and 32-byte MAC give 14 + 16 + 48 + 32
			// = 110 bytes.
			byte[] bodyBytes = new byte[bodyLength];
			
			int off = 0;
			// The first two body bytes are skipped, so they keep the array's default value of
			// zero.
			off += 2;
			System.arraycopy(supersetId, 0, bodyBytes, off, supersetId.length);
			off += supersetId.length;
			System.arraycopy(supersetIteration, 0, bodyBytes, off, 8);
			off += 8;
			
			if(encryptionIV != null) {
				System.arraycopy(encryptionIV, 0, bodyBytes, off, encryptionIV.length);
				off += encryptionIV.length;
			}
			System.arraycopy(encryptedKeyBytes, 0, bodyBytes, off, encryptedKeyBytes.length);
			off += encryptedKeyBytes.length;
			System.arraycopy(assuredDecryptionBlock, 0, bodyBytes, off, assuredDecryptionBlock.length);
			off += assuredDecryptionBlock.length;
			
			return bodyBytes;
		}
		catch(Exception e) {
			// Any exception from the steps above, including a KLMException, is wrapped again in a
			// new KLMException.
			logger.trace(strings9[4], className, strings9[1], e);
			throw new KLMException(e);
		}
	}
	
	int getMessageLength() {
		return this.messageLength;
	}
	
	/**
	 * Returns the internal array itself, so a caller that modifies it changes the built message.
	 */
	byte[] getMessageBytes() {
		return this.message;
	}

	// decodes the string table
	static {
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001c';
		int position = -1;
		chunks: while (true) {
			int key = 31;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int charKey = key;
				boolean check = charCount > 1;
				while (true) {
					if (check) {
						if (charCount <= charIndex) {
							String text = new String(chars).intern();
							switch (part) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									// Once the last entry is stored, the table is published and
									// paddingLength and className are set, which ends the loop.
									strings9 = decoded;
									paddingLength = 10;
									className = strings9[13];
									break chunks;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue chunks;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = ' ';
									position = -1;
									break;
							}
							key = 31;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							part = 0;
							break;
						}
						check = false;
						continue;
					}
					int xorKey = charKey;
					int xorIndex = charIndex;
					while (true) {
						char current = chars[xorIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 122;
								break;
							case 1:
								mask = 94;
								break;
							case 2:
								mask = 2;
								break;
							case 3:
								mask = 19;
								break;
							case 4:
								mask = 4;
								break;
							case 5:
								mask = 41;
								break;
							default:
								mask = 58;
								break;
						}
						chars[xorIndex] = (char) (current ^ (xorKey ^ mask));
						charIndex++;
						if (charKey != 0) {
							check = true;
							break;
						}
						xorKey = charKey;
						xorIndex = charKey;
					}
				}
			}
		}
	}

}
