package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlock {	
	byte[] header = new byte[2];
	BigInteger attributeLength;
	EkmPacket2 attributes = null;
	BigInteger entryCount;
	KeyRecord[] entries = null;
	byte[] encoded;
	BigInteger totalLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	private static final String[] strings;

	static {
		String[] decoded = new String[24];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\f';
		int position = -1;
		int key = 59;
		boolean secondData = false;
		while (true) {
			position++;
			String part = data.substring(position, position + partLength);
			// each part is XOR-masked with the key and a seven-entry table
			char[] chars = part.toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 62;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondData) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0007';
			position = -1;
			key = 104;
			secondData = true;
		}
		strings = decoded;
		className = strings[20];
	}

	// KeyBlock constructor.
	// Should only be called for building key blocks
	KeyBlock(String[] aliases, byte[][] keys, byte[][] fills,
			byte[] attrBytes, int keyLengthInBytes) throws KLMException {
		debug.entry(strings[21], className, strings[2]);
		header[0] = (byte) 0x18;
		header[1] = (byte) 0x00;
		if (aliases == null && keys == null && fills == null) {
			entryCount = BigInteger.ZERO;
		} else
		if (attrBytes != null && attrBytes.length == 1) {
			entryCount = new BigInteger("");
		} else {
			entryCount = new BigInteger("");
		}
		entries = new KeyRecord[entryCount.intValue()];
		// make an attribute packet from attrBytes
		attributes = new EkmPacket2(attrBytes, null,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00);
		attributeLength = new BigInteger("" + attributes.getEncodedLength());
		debug.trace(strings[21], className, strings[19], strings[3] + attributeLength);
		// Set up key records here
		int recordLen = 0;
		for (int i = 0; i < entryCount.intValue(); i++) {
			entries[i] = new KeyRecord(aliases[i], keys[i], fills[i], keyLengthInBytes);
			recordLen += entries[i].getTotalLength();
		}
		totalLength =
			new BigInteger("" + (recordLen + 4 + attributeLength.intValue() + 4));
		encoded = new byte[totalLength.intValue()];
		int index = 0;
		encoded[index] = (byte) 0x18;
		index ++;
		encoded[index] = (byte) 0x00;
		index ++;
		byte[] temp = ByteUtils.intToBytes(
				attributeLength.intValue(), 2);
		System.arraycopy(temp, 0, encoded, index, 2);
		index += 2;
		if (attributeLength.intValue() != 0) {
			System.arraycopy(attributes.getEncoded(), 0, encoded, index, attributeLength.intValue());
			index += attributeLength.intValue();
		}
		// two bytes are left zero before the entry count
		index += 2;
		temp = ByteUtils.intToBytes(entryCount.intValue(), 2);
		System.arraycopy(temp, 0, encoded, index, 2);
		index += 2;
		for (int i = 0; i < entryCount.intValue(); i++) {
			System.arraycopy(entries[i].getEncoded(), 0, encoded, index, entries[i].getTotalLength());
			index += entries[i].getTotalLength();
		}
		debug.exit(strings[21], className, strings[15]);
	}
	
	// KeyBlock constructor.
	// Should only be called for parsing key blocks ONLY
	KeyBlock(byte[] bytes, int startIndex) throws KLMException {
		debug.entry(strings[21], className, strings[7]);
		parse(bytes, startIndex);
		debug.exit(strings[21], className, strings[18]);
	}
	
	// KeyBlock initializer.
	// Should only be called for parsing key blocks ONLY
	void parse(byte[] bytes, int startIndex) throws KLMException {
		debug.entry(strings[21], className, strings[11]);
		int index = startIndex;
		//KeyBlock header, consists of 2 bytes - 0x18 0x00.
		checkAvailable(bytes, index, 2);
		System.arraycopy(bytes, index, header, 0, 2);
		index += 2;
		if ((header[0] != (byte) 0x18) || (header[1] != (byte) 0x00)) {
			if (debug.isOn(strings[21])) {
				debug.trace(strings[21], className, strings[8], strings[22] + startIndex);
				debug.trace(strings[21], className, strings[8], header);
				debug.exit(strings[21], className, strings[8], strings[4]);			
			}
			throw new KLMException(2, 1, strings[1]);
		}
		//Attribute length consists of 2 bytes.
		checkAvailable(bytes, index, 2);
		byte temp[] = new byte[2];
		temp[0] = bytes[index];
		index++;
		temp[1] = bytes[index];
		index++;
		attributeLength = new BigInteger(1, temp);	
		// Attributes could be present, so need to handle this case
		if (attributeLength.intValue() > 0) {
			checkAvailable(bytes, index, attributeLength.intValue());
			attributes = new EkmPacket2(bytes, index, attributeLength.intValue());
			index += attributeLength.intValue();
		}
		// skip two bytes before the entry count
		checkAvailable(bytes, index, 4);
		index += 2;
		temp = new byte[2];
		temp[0] = bytes[index];
		index++;
		temp[1] = bytes[index];
		index++;
		entryCount = new BigInteger(1, temp);
		entries = new KeyRecord[entryCount.intValue()];
		for (int i = 0; i < entries.length; i++) {
			checkAvailable(bytes, index, 1);
			entries[i] = new KeyRecord(bytes, index);
			index += entries[i].getTotalLength();
		}
		totalLength = new BigInteger(new Integer(index - startIndex).toString());
		encoded = new byte[totalLength.intValue()];
		System.arraycopy(bytes, startIndex, encoded, 0, totalLength.intValue());    	
		debug.exit(strings[21], className, strings[8]);
	}

	// Ensures that length bytes starting at index lie within the buffer.
	private void checkAvailable(byte[] bytes, int index, int length) throws KLMException {
		if (bytes == null || index < 0 || length < 0 || length > bytes.length - index) {
			throw new KLMException(2, 1, strings[1]);
		}
	}

	// Attributes getter.
	EkmPacket2 getAttributes() {
		debug.entry(strings[21], className, strings[9]);
		debug.exit(strings[21], className, strings[10]);
		return attributes;
	}

	// Attribute length getter.
	int getAttributeLength() {
		debug.entry(strings[21], className, strings[0]);
		debug.exit(strings[21], className, strings[6]);
		return attributeLength.intValue();
	}
	
	// Key Entries getter.
	KeyRecord[] getEntries() {
		debug.entry(strings[21], className, strings[16]);
		debug.exit(strings[21], className, strings[17]);
		return entries;
	}

	// Total Length getter.
	int getTotalLength() {
		debug.entry(strings[12], className, strings[5]);
		debug.exit(strings[21], className, strings[23]);
		return totalLength.intValue();		
	}

	// KeyBlock encoder.
	byte[] getEncoded() {
		debug.entry(strings[21], className, strings[13]);
		debug.exit(strings[21], className, strings[14]);
		return encoded;
	}
}
