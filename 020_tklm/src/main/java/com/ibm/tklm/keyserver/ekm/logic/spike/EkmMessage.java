package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmConfig;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

public class EkmMessage {
	
	byte[] header = new byte[2];
	BigInteger payloadLength;
	byte[] payload;
	byte[] message;
	BigInteger messageLength;
	
	private KMSDebug logger = KMSDebug.getInstance();
	private static String component;
	byte[] key = null;
	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0002';
		int pos = -1;
		nextPart:
		while (true) {
			int xorKey = 67;
			String part = packed.substring(++pos, pos + partLength);
			int batch = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 79;
						break;
					case 2:
						mask = 65;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 105;
						break;
					}
					chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				switch (batch) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					component = strings[4];
					break nextPart;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue nextPart;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\u000e';
					pos = -1;
					break;
				}
				xorKey = 41;
				part = packed.substring(++pos, pos + partLength);
				batch = 0;
			}
		}
	}

	EkmMessage(byte[] payload, int offset, int length, int messageType, EkmCrypto ekmCrypto, byte key) throws KLMException {
	
		logger.entry(strings[9], component, strings[3]);
		
		try{
			
			if(messageType == 1073){
								
				switch(key){
				case 0: 
					this.key = EkmConfig.placeholderA;
				break;
				
				case 1:
					this.key = EkmConfig.placeholderB;
				break;
				
				case 2:
					this.key = EkmConfig.placeholderC;
				break;
				
				default:
					this.key = EkmConfig.hexToBytes(strings[25]);
				break;
				}
				
				message = new byte[24];
				messageLength = new BigInteger(strings[0]);
				
				message[0] = 4;
				message[1] = 49;
				
				message[2] = 0;
				message[3] = 20;
				byte[] hash = ekmCrypto.computeMac(strings[21], this.key, payload, offset, length);
				System.arraycopy(hash, 0, message, 4, hash.length);
			
			}else{
				// unsupported message type
				logger.trace(strings[18], component, strings[7], strings[10] + messageType);
			}
			logger.exit(strings[18], component, strings[7]);
		}
		
		catch(KLMException ex)
		{
			throw wrapException(ex);
		}
		
	}
	
	EkmMessage(byte[] message, int messageType) throws KLMException{
		logger.entry(strings[18], component, strings[5]);
		byte[] size;
		
		int i = messageType;
		try{
			header[0] = message[i];
			i++;
			header[1] = message[i];
			i++;
		if(header[0] == 4 && header[1] == 49){			
			size = new byte[2];
			
			size[0] = message[i];
			i++;
			size[1] = message[i];
			i++;
			
			this.payloadLength = new BigInteger(size);
			logger.exit(strings[18], component, strings[26], strings[13] + payloadLength.intValue());
			if(payloadLength.signum() < 0 || payloadLength.intValue() > message.length - i){
				throw new KLMException(2, 20, MessageCatalog.getBundle().getString(strings[22]));
			}
			if(payloadLength.intValue() != 0){
			payload = new byte[payloadLength.intValue()];
			
			System.arraycopy(message, i, payload, 0, payloadLength.intValue());
			}
		}
		else{
			logger.exit(strings[18], component, strings[26], strings[24] + header[0] + header[1]);
			throw new KLMException(2, 20, MessageCatalog.getBundle().getString(strings[22]));
		}
		this.messageLength = payloadLength.add(new BigInteger(""));
		if(this.messageLength.signum() < 0 || this.messageLength.bitLength() > 31
				|| this.messageLength.intValue() > message.length - messageType){
			throw new KLMException(2, 20, MessageCatalog.getBundle().getString(strings[22]));
		}
		this.message = new byte[this.messageLength.intValue()];
		System.arraycopy(message, messageType, this.message, 0, this.messageLength.intValue());
		logger.exit(strings[18], component, strings[26]);
		}
		catch(KLMException ex)
		{
			throw wrapException(ex);
		}
}

	int getMessageLength(){
		return messageLength.intValue();
	}
	byte[] getMessage(){
		return message;
	}
	int getPayloadLength(){
		return payloadLength.intValue();
	}
	byte[] getHeader(){
		return header;
	}
	
	static int headerLengthFor(int ekmMessageType) throws KLMException {		
		int headerLength = 4;
		switch(ekmMessageType)
		{
			case 0:
				// no adjustment needed
				break;
			case 1073:
				headerLength += 20; // room for the MAC
				break;
			default:
				throw new KLMException(2, 20, MessageCatalog.getBundle().getString(strings[12]));
		}
		
		return headerLength;
		
	}
	
	boolean verify(byte[] buf, int offset, int len, EkmCrypto ekmCrypto, byte key) throws KLMException{
	
		try{
			logger.entry(strings[18], component, strings[1]);
			switch(key){
			case 0:
				this.key = EkmConfig.placeholderA;
				break;
			case 2:
				this.key = EkmConfig.placeholderC;
				break;
			default:
				this.key = EkmConfig.hexToBytes(strings[8]);
				logger.trace(strings[11], component, strings[20], strings[15]);
				logger.trace(strings[6], component, strings[16], strings[2] + key);
				break;
			}
			
			HexDumpEncoder encoder = new HexDumpEncoder();
			
			if(header[0] == 4 && header[1] == 49){
				logger.exit(strings[18], component, strings[16], strings[17]);
				byte[] value = new byte[len];
				System.arraycopy(buf, offset, value, 0, len);
				return ekmCrypto.verifyMac(strings[14], this.key, value, payload);
			}
			else{
				logger.exit(strings[18], component, strings[23], strings[19]);
			}			
		}
		
		catch(KLMException ex)
		{
			throw wrapException(ex);
		}
		return false;
		
	}

	// hands the exception back unchanged
	private static KLMException wrapException(KLMException ex) {
		return ex;
	}
}
