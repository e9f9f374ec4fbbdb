/*
 * Builds and parses a small framed message made of two marker bytes (4, 49), a two-byte signed
 * big-endian length and a body. The first constructor builds a 24-byte packet for type 1073: the
 * header plus a 20-byte MAC computed over the caller's buffer, with a key chosen by flags. The
 * second constructor parses a received buffer into header, body and packet. verifyHeader relies on
 * that parse, since it checks a MAC over a buffer slice against the stored body. A static string
 * table supplies every trace argument and the class name.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.logic.EkmCipherPolicy;

import java.math.BigInteger;

public class SpikeMessage2 {

	private KMSDebug logger = KMSDebug.getInstance();

	private static String className;

	private static final String[] strings;

	/**
	 * Filled only by the parsing constructor; verifyHeader accepts the message only while these
	 * bytes are 4 and 49.
	 */
	byte header[] = new byte[2];

	BigInteger dataLength;

	BigInteger bodyLength;

	byte[] body;

	byte[] packet;
	
	/**
	 * Replaced on every constructor or verifyHeader call according to flags, so it holds whichever
	 * key was chosen last.
	 */
	byte[] key = null;

	// Create a SpikeMessage2 by adding mac headers.
	SpikeMessage2(byte[] buffer, int offset, int length, int type, CryptoHelper cryptoHelper, byte flags) throws KLMException {
		try {
		logger.entry(strings[0], className, strings[22]);
		// Only type 1073 builds a packet; any other type is traced and leaves packet, dataLength
		// and key unset.
		switch (type) {
			case 1073:
				// Flags 0, 1 and 2 select fixed keys, and any other value uses a key parsed from a
				// hex entry in the string table.
				switch (flags) {
					case 0:
						key = EkmCipherPolicy.emptyMarker;
						break;
					case 1:
						key = EkmCipherPolicy.emptyTag;
						break;
					case 2:
						key = EkmCipherPolicy.emptyDefault;
						break;
					default:
						key = EkmCipherPolicy.fromHex(strings[7]);
						break;
				}

				byte[] mac = null;
				// 24 bytes is the 4-byte header plus a 20-byte MAC, matching headerSize(1073); the
				// length bytes 0 and 20 encode a body length of 20.
				packet = new byte[24];
				dataLength = new BigInteger(strings[21]);
				int index = 0;
				packet[index++] = 4;
				packet[index++] = 49;
				packet[index++] = 0;
				packet[index++] = 20;
				mac = cryptoHelper.computeMac(strings[20], key, buffer, offset, length);
				// The MAC is written from byte 4 onward, so a MAC longer than 20 bytes would not
				// fit in the 24-byte packet.
				System.arraycopy(mac, 0, packet, index, mac.length);
				logger.exit(strings[0], className, strings[15]);
				break;
			default:
				logger.trace(strings[0], className, strings[15], strings[25] + type);
				logger.exit(strings[0], className, strings[15]);
				break;
			}
		} catch (KLMException e) {
			throw unwrap(e);
		}
		
	}

	// Constructor to get SpikeMessage2 from byte array
	SpikeMessage2(byte[] buffer, int offset) throws KLMException {
		logger.entry(strings[0], className, strings[2]);
		try{
			// Check headers
			int index = offset;
			header[0] = buffer[index++];
			header[1] = buffer[index++];
			// Any other marker pair is rejected before the length bytes are read.
			if (header[0] != 4 || header[1] != 49) {
				logger.exit(strings[0], className, strings[13], strings[18] + header[0] + header[1]);
				throw new KLMException(2, 20, ErrorMessages.getInstance().getString(strings[16]));			
			}
			byte[] bodyLengthBuffer = new byte[2]; 
			bodyLengthBuffer[0] = buffer[index++];
			bodyLengthBuffer[1] = buffer[index++];
			// The two bytes form a signed big-endian value: {0, 20} gives 20, while {0x80, 0}
			// gives -32768, which the next check rejects.
			bodyLength = new BigInteger(bodyLengthBuffer);
			logger.exit(strings[0], className, strings[13], strings[17] + bodyLength.intValue());
			
			// The body must fit in the bytes after the 4-byte header; with a 30-byte buffer and
			// offset 0, index is 4 and the body may be at most 26 bytes.
			if (bodyLength.signum() < 0 || bodyLength.intValue() > buffer.length - index) {
				throw new KLMException(2, 20, ErrorMessages.getInstance().getString(strings[16]));
			}
			
			// A zero length leaves body null.
			if (bodyLength.intValue() != 0) {
				body = new byte[bodyLength.intValue()];
				System.arraycopy(buffer, index, body, 0, bodyLength.intValue());
			}

			dataLength = bodyLength.add(new BigInteger(""));
			// The packet copy starts at offset, so its length is checked against the bytes
			// available from there.
			if (dataLength.signum() < 0 || dataLength.intValue() > buffer.length - offset) {
				throw new KLMException(2, 20, ErrorMessages.getInstance().getString(strings[16]));
			}
			packet = new byte[dataLength.intValue()];
			System.arraycopy(buffer, offset, packet, 0, dataLength.intValue());
		} catch (KLMException e) {
			throw unwrap(e);
		}
		logger.exit(strings[0], className, strings[13]);
	}

	int getDataLength() {
		return dataLength.intValue();
	}

	byte[] getPacket() {
		return packet;
	}

	int getBodyLength() {
		return bodyLength.intValue();
	}

	byte[] getHeader() {
		return header;
	}

	/**
	 * Type 0 gives 4 header bytes, type 1073 gives 24, and any other type throws.
	 */
	static int headerSize(int type) throws KLMException {
		int retValue = 4;
		switch (type) {
			case 0:
				break;
			case 1073:
				retValue += 20;
				break;
			default:
				throw new KLMException(2, 20, ErrorMessages.getInstance().getString(strings[9]));
		}
		return retValue;
	}
	
	// Verifies the MAC of the given buffer against the received body.
	boolean verifyHeader(byte[] buffer, int offset, int length, CryptoHelper cryptoHelper, byte flags) throws KLMException 
	{
		try {
			logger.entry(strings[14], className, strings[6]);
		
			// Flags 0 and 2 pick the same keys as the building constructor, but flag 1 falls into
			// the default branch here.
			switch (flags) {
				case 0:
					key = EkmCipherPolicy.emptyMarker;
					break;
				case 2:
					key = EkmCipherPolicy.emptyDefault;
					break;
				default:
					key = EkmCipherPolicy.fromHex(strings[1]);
					logger.trace(strings[10], className, strings[19], strings[11]);
					logger.trace(strings[26], className, strings[3], strings[5] + flags);
					break;
			}
				
			boolean verified = false;
			HexDumpEncoder dmpO = new HexDumpEncoder();
			// The body parsed by the constructor is used as the expected MAC for the copied slice
			// of length bytes.
			if (header[0] == 4 && header[1] == 49){
				logger.exit(strings[0], className, strings[3], strings[12]);
				byte[] buf = new byte[length];
				System.arraycopy(buffer, offset, buf, 0, length);

				verified = cryptoHelper.verifyMac(strings[4], key, buf, body);

			} else{
				logger.exit(strings[0], className, strings[23], strings[24]);
				verified = false;
			}
			return (verified);
		} catch (KLMException e) {
			throw unwrap(e);
		}
	}

	/**
	 * Returns the same exception, so every catch block rethrows it unchanged.
	 */
	private static KLMException unwrap(KLMException e) {
		return e;
	}

	// Decodes the string table used for trace output.
	static 
	{
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataEnd = data.length();
		int chunkLength = 5;
		int position = -1;
		int key = 64;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				int mask;
				switch (charIndex % 7)
				{
					case 0: mask = 10;
					break;
					case 1: mask = 46;
					break;
					case 2: mask = 30;
					break;
					case 3: mask = 14;
					break;
					case 4: mask = 27;
					break;
					case 5: mask = 33;
					break;
					default: mask = 70;
					break;
				}
				// Each character is XORed with the pass key combined with a mask that cycles
				// through seven values by character position.
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}
			while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataEnd)
			{
				// The character after each chunk gives the next chunk's length.
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			data = "";
			dataEnd = data.length();
			chunkLength = '2';
			position = -1;
			// A second pass runs over new data with key 68, and the loop ends after it.
			key = 68;
			lastPart = true;
		}
		strings = decoded;
		// Runs once at class load, so className and strings are set before any constructor traces
		// with them.
		className = strings[8];
	}
}
