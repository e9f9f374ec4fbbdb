package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.header.EkmHeader;
import com.ibm.tklm.keyserver.ekm.header.Session;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

class WrappedKeyBlob extends EkmHeader {
	byte[] header = new byte[2];
	byte[] blob;
	private static final byte minSize = 32;
	private static final byte lengthTag = 0x11;
	int blobLength;
	private static int paddingLength = 10;
	
	private KMSDebug debug = KMSDebug.getInstance();
	
	WrappedKeyBlob(SpikeKeyBlob spikeKeyBlob, CryptoProvider cryptoProvider, 
					Session session) throws KLMException
	{
		version = minSize;
		length = (short)lengthTag;
		debug.entry(messages[2], className, messages[3]);
		assemble(spikeKeyBlob, cryptoProvider, session);
		debug.exit(messages[1], className, messages[14]);
	}
	
	private void assemble(SpikeKeyBlob spikeKeyBlob, CryptoProvider cryptoProvider, 
					Session session) throws KLMException
	{
		// parse the EkmHeader for a byte array
		byte[] ekmBuffer;
		try {
			ekmBuffer = super.toBytes();
		} catch (Exception e) {
			throw new KLMException(e);
		}
		// build the rest of the payload in a byte array
		byte[] bigBlob = buildPayload(spikeKeyBlob, cryptoProvider, session);
		// Reserve room for the EKM buffer, the Block Header and the payload
		blobLength = (ekmBuffer.length + bigBlob.length + 4);
		blob = new byte[blobLength];
		// record the position in the byte array
		int position = 0;
		// copy in the EKM buffer
		System.arraycopy(ekmBuffer, 0, blob, position, ekmBuffer.length);
		position += ekmBuffer.length;
		// store the the block header
		header[0] = (byte) 0x00;
		header[1] = (byte) lengthTag;
		System.arraycopy(header, 0, blob, position, header.length);
		position += header.length;
		// store the length of the payload
		System.arraycopy(ByteUtils.toBytes((long) bigBlob.length, 2), 0, blob, position, 2);
		position += 2;
		// store the payload
		System.arraycopy(bigBlob, 0, blob, position, bigBlob.length);
		position += bigBlob.length;
	}
	
	private byte[] buildPayload(SpikeKeyBlob spikeKeyBlob, CryptoProvider cryptoProvider, 
				Session session) throws KLMException
	{
		// build the wrapped format based on the keyblob and the protected session
		try {
			String methodName = messages[8];
			
			byte[] keyBlobValue = spikeKeyBlob.getBuffer();
			
			// padding = index starting at 1, listing the number up to the
			// value of the padding, plus an extra 2 bytes to hold the
			// value of the padding length and the 0x00 index
			int length = 2 + paddingLength;
			
			// 1. Padding
			byte[] padding = new byte[length];
            byte bNdx = 0x01;
            for (int ii=0; ii < paddingLength; ii++) {
            	padding[ii] = bNdx++;
            }
            padding[length - 2] = (byte)paddingLength;
            // the final index byte is zero
            padding[length - 1] = 0x00;
            
            // prepend the keyblob to the start of the padding. this array will be both encrypted
            // and added into the HMAC 
            byte[] result = new byte[keyBlobValue.length + padding.length];
            System.arraycopy(keyBlobValue, 0, result, 0, keyBlobValue.length);
            System.arraycopy(padding, 0, result, keyBlobValue.length, padding.length);
            
            BigInteger values = null;
            
            // get the session values
            long flags = session.getFlags();
            // truncate INT32 protected
            byte[] temp;
            byte[] protectedSession = new byte[4];
            
            long epoch = session.getEpoch();
        	epoch = epoch + 1;
			byte[] tempEpoch;
			
            try {
                values = new BigInteger(flags+"");
    			temp = ByteUtils.toBytes(flags, 8);
    			debug.trace(messages[1], className, methodName, messages[6]+temp.length);
    			System.arraycopy(temp, 4, protectedSession, 0, 4);
    			tempEpoch = ByteUtils.toBytes(epoch, 8);
            } catch (Exception e) {
            	debug.trace(messages[1], className, methodName, e);
            	throw new KLMException(e);
            }
			
            // trace the algorithm names
			debug.trace(messages[1], className, methodName, messages[11]+session.getAlgorithmName()+
										messages[10]+session.getKeyTypeName());
			
			byte[] initializationVector = null;
			byte[][] encrypted = null;
			
			SecretKey sKey = session.getSecretKey();
			try {
                encrypted = cryptoProvider.encryptData(session.getAlgorithmName(), sKey, result, false);
            } catch (KLMException e) {
            	debug.trace(messages[1], className, methodName, e);
            	throw e;
            }
			
			// Get the HMAC instance and generate
			byte[] hash = null;
            
            try {
                Mac hmac = Mac.getInstance(session.getKeyTypeName(), Crypto.getStaticProviderName());
                try {
                    hmac.init(sKey, null);
                    hmac.update(protectedSession);
                    hmac.update(tempEpoch);
                    if (encrypted[1] != null) 
                        hmac.update(encrypted[1]);
                } catch (Exception eIgnore) {
                    throw wrapException(eIgnore);
                }
                // The key blob
                hmac.update(keyBlobValue);
                // Then the padding
                hmac.update(padding);
                hash = hmac.doFinal();
            } catch (Exception e2) {
                debug.exit(messages[1], className, methodName, messages[7]+e2);
                throw new KLMException(e2.getMessage());
            }
            debug.trace(messages[1], className, methodName, messages[5]+hash.length);
			
			debug.trace(messages[1], className, methodName, messages[13]+encrypted[0].length);
			debug.trace(messages[1], className, methodName, messages[4]+encrypted[1].length);
			
			// The result will be the sum sizes
			// The non-encrypted header. Protected session. plus the epoch
			int sortLength = 2 + 4 + 8;
			
			// Add the IV length
			sortLength += encrypted[1].length;
			
			// Then add the encrypted data
			sortLength += encrypted[0].length;
			// and the HMAC
			sortLength += hash.length;
			
			// Now have the sort length
			debug.trace(messages[1], className, methodName, messages[12]+sortLength);
			byte[] sort = new byte[sortLength];
			int pos = 0;
			
			// create room for Header.
			pos += 2;
			
			// add the protected session
			System.arraycopy(protectedSession, 0, sort, pos, 4);
			pos += 4;
			
			// then add the new Epoch
			System.arraycopy(tempEpoch, 0, sort, pos, 8);
			pos += 8;
			
			// then add the IV to the buffer
			if (encrypted[1] != null) {
				System.arraycopy(encrypted[1], 0, sort, pos, encrypted[1].length);
				pos += encrypted[1].length;
			}
			
			// and then the encrypted data
			System.arraycopy(encrypted[0], 0, sort, pos, encrypted[0].length);
			pos += encrypted[0].length;
			
			// copy over the generated HMAC
			System.arraycopy(hash, 0, sort, pos, hash.length);
			pos += hash.length;
			
			return sort;
		} catch (Exception e) {
			debug.trace(messages[1], className, messages[9], e);
			throw new KLMException(e);
		}
	}
	
	int getBlobLength() {
		return blobLength;
	}
	
	byte[] getBlob() {
		return blob;
	}
   
    private static String className;
    
    private static Exception wrapException(Exception exception) { return exception; }
    
    private static final String[] messages;
    
    static {
		// decode the message table; each following chunk is prefixed by its length
		String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = ' ';
		int position = -1;
		decode:
		while (true) {
			int key = 10;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 25;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						break;
					}
					messages = decoded;
					paddingLength = 10;
					className = messages[0];
					break decode;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkLength = '\r';
					position = -1;
					break;
				}
				key = 75;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
