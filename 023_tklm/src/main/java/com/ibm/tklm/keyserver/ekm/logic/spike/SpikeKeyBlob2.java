/*
 * Reads and writes a symmetric key blob: a two-byte 0x00 0x10 tag, a two-byte size counting the
 * bytes after the first four, flag and version bytes, a length-prefixed key and, when built for
 * output, fixed 16-byte tagged blocks. The parsing constructor hands off to parse, which checks
 * bounds and keeps both the key payload and a copy of the whole blob in packet. The building
 * constructor works out the total size first and then fills packet in order. Both paths leave
 * packet and packetLength set for getPacket and getPacketLength.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.crypto.SecretKey;

class SpikeKeyBlob2 {
	byte[] header = new byte[2];
	BigInteger size = BigInteger.ZERO;
	byte attributeFlags;
	byte usageFlags;
	byte majorVersion = 0x02;
	byte minorVersion = 0x03;
	byte algorithm = 1;
	byte padding = 0;
	BigInteger payloadLength = BigInteger.ZERO;
	byte[] payload;
	byte[] packet; // the full size encoding
	BigInteger packetLength;
	
	/**
	 * The KMS debug engine
	 */
	private KMSDebug debug = KMSDebug.getInstance();	
	
	/**
	 * Constructor for parsing a key blob from the inbound payload.
	 * @param payload
	 * @param offset 
	 * @throws KLMException 
	 */
	SpikeKeyBlob2(byte[] payload, int offset) throws KLMException {
		
		debug.entry(STRINGS[2], logSource, STRINGS[14]);	
		
		parse(payload, offset);
		
		debug.exit(STRINGS[2], logSource, STRINGS[14]);

	}
	
	
	void parse(byte[] pInfo, int oInfo) throws KLMException {
		// cursor is an absolute index into pInfo, and oInfo marks where the blob begins, so every
		// limit below is measured from it.
		int cursor = oInfo;
		
		debug.entry(STRINGS[2], logSource, STRINGS[1]);
		
	//	Just interested in a few parameters
		System.arraycopy(pInfo, cursor, header, 0, header.length);
		cursor += header.length;
		if (header[0] != (byte) 0x00 || header[1] != (byte) 0x10) {
			debug.exit(STRINGS[2], logSource, STRINGS[1], STRINGS[0]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		
		byte[] temp = new byte[2];
		// The two size bytes are read as a signed big-endian value. For example, 0x00 0x30 gives
		// 48, while anything from 0x80 0x00 up is negative and is rejected.
		temp[0] = pInfo[cursor++];
		temp[1] = pInfo[cursor++];
		BigInteger size = new BigInteger(temp);
		// The whole blob is size plus the four tag and size bytes, and it must fit in what remains
		// of pInfo after oInfo.
		if (size.intValue() < 0 || size.intValue() + 0x04 > pInfo.length - oInfo) {
			debug.exit(STRINGS[2], logSource, STRINGS[1], STRINGS[0]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		
		//	Boolean attributes
		attributeFlags = pInfo[cursor++];
		//	Allowed uses
		usageFlags = pInfo[cursor++];
		
		majorVersion = pInfo[cursor++];
		minorVersion = pInfo[cursor++];
		algorithm = pInfo[cursor++];
		padding = pInfo[cursor++];		
		
		//	2 bytes as reserved
		cursor++;
		cursor++;
		
		//	Read key payload
		temp[0] = pInfo[cursor++];
		temp[1] = pInfo[cursor++];
		payloadLength = new BigInteger(temp);		
		// The key must end inside the blob. With oInfo 0 and size 48, cursor is 14 here, so the
		// payload may be at most 38 bytes.
		if (payloadLength.intValue() < 0
				|| cursor + payloadLength.intValue() > oInfo + size.intValue() + 0x04) {
			debug.exit(STRINGS[2], logSource, STRINGS[1], STRINGS[0]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		payload = new byte[payloadLength.intValue()];
		System.arraycopy(pInfo, cursor, payload, 0, payloadLength.intValue());
		
		int spot = cursor + payloadLength.intValue();
		if (spot - oInfo < size.intValue()) {
			
		}
		
		// packet copies the entire blob from oInfo, including the tag and size field. For a size
		// of 48 this is 52 bytes.
		packetLength = new BigInteger(""+ (size.intValue() + 0x04) );
		packet = new byte[packetLength.intValue()];
		System.arraycopy(pInfo, oInfo, packet, 0, packetLength.intValue());
				
		debug.exit(STRINGS[2], logSource, STRINGS[1]);
		
	}
		
	/**
	 * Constructor used to build the key blob for an outbound message from the
	 * secret key and the tagged fields
	 * @param secretkey
	 * @param tablefields 
	 * @throws KLMException 
	 */
	SpikeKeyBlob2(SecretKey secretkey, ArrayList tablefields) throws KLMException {
		
		debug.entry(STRINGS[2], logSource, STRINGS[7]);
		
		byte[] basekey = secretkey.getEncoded();

		header[0] = (byte) 0x00;
		header[1] = (byte) 0x10;
		
		// Need to dig through the metadata for size
		
		int packetSize = 20;
		// The fixed part is 20 bytes: tag, size, six flag and version bytes, eight reserved bytes
		// and the two-byte key length. The metadata and key lengths are added to it.
		int metaSize = 0;
		for (int i = 0; i < tablefields.size(); i++) {
			TaggedBlock block = (TaggedBlock) tablefields.get(i);
			metaSize += block.getSize();
		}
		packetSize += metaSize; 
		packetSize += basekey.length;
		
		packetLength = new BigInteger(""+ packetSize);
		packet = new byte[packetSize];
		debug.trace(STRINGS[2], logSource, STRINGS[7], STRINGS[6] + packetSize);
		
		int cursor = 0;
		
		packet[cursor++] = 0x00;
		packet[cursor++] = 0x10;
		
		//	For Keyblob, just report out the packet length
		String spkt = ""+ (packetSize - 4);
		BigInteger ispkt = new BigInteger(spkt);
		// The size field leaves out the tag and itself. A 32-byte key with two 16-byte blocks
		// gives 84 bytes and a size of 80.
		System.arraycopy(EkmSettings.intToFixedBytes(ispkt.intValue(), 2), 0, packet, cursor, 2);
		cursor += 2;
		
		//	The attribute flags for symmetric
		attributeFlags = (byte) (2 << 5);
		packet[cursor++] = attributeFlags;
		usageFlags = (byte) (1 << 2);
		packet[cursor++] = usageFlags;
		packet[cursor++] = 0x02;
		packet[cursor++] = 0x03;
		packet[cursor++] = 0x01;
		packet[cursor++] = 0x00;
		// The reserved bytes stay zero because a new byte array starts zero-filled.
		cursor += 8;	// skip reserved
		
		debug.trace(STRINGS[2], logSource, STRINGS[7], STRINGS[5] + cursor);
		// next section is key
		if (basekey.length != 32) {
			// Only 32-byte keys are accepted. The check runs after the header is written, so a
			// failure discards the partly filled packet.
			debug.trace(STRINGS[2], logSource, STRINGS[4], STRINGS[13] + basekey.length);
			throw new KLMException(STRINGS[12]);
		}
		
		payloadLength = new BigInteger(""+ basekey.length);
		
		System.arraycopy(EkmSettings.intToFixedBytes(basekey.length, 2), 0, packet, cursor, 2);
		cursor += 2;
		System.arraycopy(basekey, 0, packet, cursor, basekey.length);			
		cursor += basekey.length;
		debug.trace(STRINGS[2], logSource, STRINGS[7], STRINGS[11] + cursor);
		
		// loop all the tagged fields into anew section
		if (tablefields != null) {
			for (int i = 0; i < tablefields.size(); i++) {
				TaggedBlock b = (TaggedBlock) tablefields.get(i);
				int length = b.getSize();
				// Each tagged block must be exactly 16 bytes. These sizes were already summed into
				// packetSize, so cursor ends exactly at the end of packet.
				if (length != 16) {
					debug.trace(STRINGS[2], logSource, STRINGS[4], STRINGS[10] + length);
					throw new KLMException(STRINGS[9]);
				}
				
				System.arraycopy(b.getRaw(), 0, packet, cursor, length);
				cursor += length;
			}			
		}
		
		debug.exit(STRINGS[2], logSource, STRINGS[8]);
	}

	int getPacketLength() {
		return packetLength.intValue();
	}

	/**
	 * Returns the internal array itself, so callers share any later writes to it.
	 */
	byte[] getPacket() {
		return packet;
	}
	
	/**
	 * The default source for message logging
	 */
	private static String logSource;
	
	/**
	 * Table of masked strings, unmasked when the class loads
	 */
	private static final String[] STRINGS;
	
	static {
		// Each entry is unmasked once when the class loads, and logSource is then taken from the
		// finished table.
		String[] masked = {
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", ""
		};
		STRINGS = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			STRINGS[n] = unmask(masked[n].toCharArray());
		}
		logSource = STRINGS[4];
	}
	
	private static String unmask(char[] chars) {
		// Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
		// every five characters. The result is interned.
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 59;
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}
}
