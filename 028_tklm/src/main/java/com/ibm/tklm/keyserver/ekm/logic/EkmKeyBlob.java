package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class EkmKeyBlob {
	BlockReader cipher;
	BigInteger totalLength;
	BigInteger bodyLength;
	ContainerHeader header = null;
	KeyBlob2 keyData;
	EkmMessage2 trailer;
	byte[] payload;
	byte[] buffer;
	
	// Debugging
	private KMSDebug logger = KMSDebug.getInstance();
    private static String className;
    private static PropertyResource resources;

    static {
    	String[] output = new String[22];
    	String input = "";
    	int length = input.length(), a = -1, b = 0, key = 2, mode = -1;
    	char i = '\u0006';
    	for (;;) {
    		a++;
    		String s = input.substring(a, a + i);
    		char symbols[] = s.toCharArray();
    		// The first character is always decoded, even for a single-character chunk
    		int j = 0;
    		do {
    			symbols[j] ^= (char) (key ^ (j % 7 == 0 ? 42 : j % 7 == 1 ? 115 : j % 7 == 2 ? 121 : j % 7 == 3 ? 101 : j % 7 == 4 ? 78 : j % 7 == 5 ? 23 : 24));
    			j++;
    		} while (j < symbols.length);
    		switch (mode) {
    		default:
    			output[b++] = new String(symbols).intern();
    			if ((a += i) < length) { i = input.charAt(a); continue; }
    			else
    			{
    				// Switch to the second block of strings
    				input = ""; length = input.length(); i = '\t'; key = 45; mode = 0;
    				a = -1;
    				continue;
    			}
    		case 0:
    			output[b++] = new String(symbols).intern();
    			if ((a += i) < length) { i = input.charAt(a); continue; }
    			else
    			{
    				messages = output;
    				className = output[11];
    				resources = new PropertyResource(output[14]);
    				break;
    			}
    		}
    		break;
    	}
    }
	private static final String[] messages;
    
    EkmKeyBlob(ContainerHeader h, EkmPacket ekm, ProtectionParams pp,
   		    byte backup, String[] labels, byte[][] keyID,
   		    byte[][] certificateID, KeyBlock keyBlock, byte wrappedKeyType, byte[] wrappedKey, int bitLength,
			byte[] serialnumber, byte[] protectParams, byte[] blockCipher,CryptoHelper cHelper) throws KLMException {
    	logger.entry(messages[7], className, messages[19]);
    	initialize(h, ekm, pp, backup, labels,
				keyID, certificateID, keyBlock, wrappedKeyType, wrappedKey, bitLength, 
				serialnumber, protectParams, blockCipher, cHelper);
    	logger.entry(messages[18], className, messages[16]);
	}
    
    EkmKeyBlob(byte[] data, CryptoHelper cHelper) throws KLMException {
    	logger.entry(messages[9], className, messages[10]);
    	buffer = new byte[data.length];
    	System.arraycopy(data, 0, buffer, 0, data.length);
    	parse(data, cHelper);
    	logger.exit(messages[13], className, messages[12]);
    }
    
    void initialize(ContainerHeader h, EkmPacket ekm, ProtectionParams pp,
		    byte backup, String[] labels, byte[][] ids,
		    byte[][] certs, KeyBlock kb, byte wrappedKeyType, byte[] wrappedKey, int bitLength,
			byte[] serialnumber, byte[] protectParams, byte[] blockCipher, CryptoHelper cHelper) throws KLMException {
    	logger.entry(messages[13], className, messages[20]);
    	int length = 0;
    	int keyLength = 0;
    	int keyDataLength = 0;
    	this.payload = blockCipher;
    	
    	int offset = 4;
    	ContainerHeader newHeader = new ContainerHeader(h, (byte) 0x80, true);
    	offset += newHeader.getLength();

        // Build new message
    	trailer = new EkmMessage2(ekm, pp, backup, labels, ids, certs, kb, 
				 wrappedKeyType, wrappedKey, bitLength, serialnumber, protectParams,
				 (byte) 0x80, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, cHelper);
    	
    	offset += trailer.getMessageLength();
    	
    	// Build public KeyBlob
    	keyData = new KeyBlob2(trailer.getMessageLength() + blockCipher.length);
    	
    	// Total our data lengths: record marker, record length, record ID,
    	// KeyBlob data length, KeyBlob data and payload
    	keyDataLength = offset + 2 + 2 + 2 + 2 + keyData.getLength() + blockCipher.length;
    	
    	// The body length leaves out the leading length fields
    	keyLength = keyDataLength - 4;
    	length = keyDataLength + EkmMessage.getPacketLength(1024);
		buffer = new byte[length + 4];
		
		// Encode the header and the body length
		totalLength = new BigInteger(length + "");
		bodyLength = new BigInteger(keyLength + "");
		byte[] hl = ByteUtils.toBytes(length, 4);
		// Copy the length into buffer
		System.arraycopy(hl, 0, buffer, 0, 4);
		offset = 4;
		
		// Encode the body length
		byte[] bl = ByteUtils.toBytes(keyLength, 4);
		System.arraycopy(bl, 0, buffer, offset, 4);

		// Set the offset plus the header length
		offset += 4;
		
		// Copy the header data into buffer
		System.arraycopy(newHeader.getBytes(), 0, buffer, offset, newHeader.getLength());
		
		// Set the record marker
		offset += newHeader.getLength();
		buffer[offset] = 0x20;
		offset++;
		buffer[offset] = 0x20;
		offset++;
		
		// Set the record length
		byte[] rl = ByteUtils.toBytes(4 + keyData.getLength() + blockCipher.length + trailer.getMessageLength(), 2);
		System.arraycopy(rl, 0, buffer, offset, 2);

		// Skip the record ID and set the KeyBlob Data length
		offset += 2 + 2;
		byte[] kl = ByteUtils.toBytes(keyData.getLength(), 2);
		System.arraycopy(kl, 0, buffer, offset, 2);
		
		// Set the KeyBlob data. We keep moving the offset
		// to the new starting point for each data structure.
		// The next is keyData
		offset += 2;
		System.arraycopy(keyData.getBytes(), 0, buffer, offset, keyData.getLength());
		
		// Set the payload data
		offset += keyData.getLength();
		System.arraycopy(blockCipher, 0, buffer, offset, blockCipher.length);
		
		// Set the trailer data
		offset += blockCipher.length;
		System.arraycopy(trailer.getMessage(), 0, buffer, offset, trailer.getMessageLength());
		
		offset += trailer.getMessageLength();

		// Build message
		// Create our new ekm message over the body,
		// which starts after the two length fields.
		EkmMessage packet = new EkmMessage(buffer, 8, keyLength, 1024, cHelper);
		System.arraycopy(packet.getPacket(), 0, buffer, offset, packet.getTotalLength());
		cipher = new BlockReader(buffer);
		logger.exit(messages[13], className, messages[3]);
	}
    
    void parse(byte[] data, CryptoHelper cHelper) throws KLMException {
    	logger.entry(messages[13], className, messages[17]);
    	cipher = new BlockReader(data);
    	int offset = cipher.getRecordOffset();
    	byte[] keyLength;
    	try {
    		if (data[offset++] == 0x20 && data[offset++] == 0x20) {
		    	// Read the record length; its value is not needed
		    	keyLength = new byte[2];
		    	System.arraycopy(data, offset, keyLength, 0, 2);
		    	new BigInteger(keyLength);

		    	// Skip past the record length and the record ID
		    	offset += 2 + 2;

		    	// Get the keyData length
		    	keyLength = new byte[2];
		    	System.arraycopy(data, offset, keyLength, 0, 2);
		    	BigInteger keyDataLength = new BigInteger(keyLength);
		    	offset += 2;
		    	checkBounds(data, offset, keyDataLength.intValue());

		    	// Get the KeyBlob data
		    	keyData = new KeyBlob2(data, offset, keyDataLength.intValue());
		    	offset += keyDataLength.intValue();
		    	
		    	// Get the payload
		    	checkBounds(data, offset, 8);
		    	payload = new byte[8];
		    	System.arraycopy(data, offset, payload, 0, 8);
		    	offset += 8;

				trailer = new EkmMessage2(data, offset, cHelper);
				offset += trailer.getMessageLength();

		    	byte hasCRC = 0;
		    	if (data[offset] == 0x30 && 
						data[offset+1] == 0x10) {
		    			hasCRC = 1;
					}
		    				
		    	EkmMessage ckpt = null;
		    	if (hasCRC == 1) {
		    		
		    		checkBounds(data, offset, 20);
		    		byte crcType = data[offset+19];
				
					// Get the CKP length
					byte[] ckpLength = new byte[2];
					System.arraycopy(data, offset+2,
							ckpLength, 0, 2);
					BigInteger ckpl = new BigInteger(ckpLength);
					checkBounds(data, offset + 4, ckpl.intValue());
					
					ckpt = new EkmMessage(data,
							(offset+4+ckpl.intValue()));
					
					boolean evalD = ckpt.verifyWithType(data, 8,
	    		    		cipher.getBodyLength().intValue(),
	    		    		cHelper, new Byte(crcType));
					if (evalD == false) {
						logger.trace(messages[13], className, messages[15],
							messages[1]+cipher.header.getName());
						logger.trace(messages[13], className, messages[15],
						messages[21]);
						logger.exit(messages[13], className, messages[15]);
						throw new KLMException(2, 2,
								messages[5]);
					}
					
				} else {
			    	ckpt = new EkmMessage(data, offset);
			    	boolean eval = ckpt.verify(data, 8,
			    		cipher.getBodyLength().intValue(),
			    		cHelper);
			    	if (eval == false) {
			    		logger.trace(messages[13], className, messages[15],
			    			messages[6]);
						logger.exit(messages[13], className, messages[15]);
			    		throw new KLMException(2, 2,
			    			messages[2]);
			    	}
				}
			} else {
				logger.trace(messages[13], className, messages[15],
					messages[8]);
				logger.exit(messages[13], className, messages[15]);
				throw new KLMException(2, 1,
			resources.getFormattedString(messages[4], new Object[] {messages[0]}));
			}
		} catch (KLMException ke) {
			throw ke;
		}
    	logger.exit(messages[13], className, messages[15]);
	}
    
    private void checkBounds(byte[] data, int offset, int length) throws KLMException {
    	if (offset < 0 || length < 0 || offset > data.length - length) {
    		logger.exit(messages[13], className, messages[15]);
    		throw new KLMException(2, 1,
    			resources.getFormattedString(messages[4], new Object[] {messages[0]}));
    	}
    }
    
    BlockReader getCipher() { return cipher; }
    BigInteger getTotalLength() { return totalLength; }
    BigInteger getBodyLength() { return bodyLength; }
    KeyBlob2 getKeyData() { return keyData; }
    EkmMessage2 getTrailer() { return trailer; }
    byte[] getPayload() { return payload; }
    byte[] getBuffer() { return buffer; }
    int getHeaderLength() { return header.getLength() + 8; }
}
