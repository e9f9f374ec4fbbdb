/*
 * Builds and reads a framed key message made of a device key record, key info, two tag bytes, a
 * 2-byte length-prefixed key block and a trailing SpikeMessage2 section. The outbound constructor
 * first adds up the size of every part, then writes the parts into buffer in the order the parsers
 * read them, and finally has SpikeMessage2 process the bytes after the two 4-byte offsets. The two
 * inbound constructors call either parse, for messages that start with a type, version and 2-byte
 * length, or parseCompact, for messages that start directly with the two 4-byte offsets. Both
 * parsers copy the leading bytes into buffer, check lengths with checkRange and call body.verify
 * on buffer, throwing KLMException when any check fails.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.message.Session;

import java.math.BigInteger;

public class SpikeMessage {

	/**
	 * parse sets this from the low six bits of the first byte; the outbound constructor sets it to
	 * zero, and parseCompact never sets it.
	 */
	byte type;
	byte version;
	/**
	 * In parse this is a signed 2-byte length; in a built message it is the full buffer size.
	 * parseCompact leaves it null.
	 */
	BigInteger totalLength;
	/**
	 * In a built message this is the buffer size minus 4; parseCompact also uses it as the number
	 * of bytes to copy into buffer.
	 */
	BigInteger macOffset;
	/**
	 * Passed to body.verify as the extent of the region being checked; in a built message it is
	 * bodyLen.
	 */
	BigInteger bodyOffset;
	DeviceKeyRecord header;
	SpikeKeyInfo keyInfo;
	/**
	 * tags[1] selects the key block kind, and only 0xFE is accepted. A built message writes 0x21
	 * into tags[0].
	 */
	byte[] tags = new byte[2];
	BigInteger keyDataLength;
	SpikeMessage2 body;
	Object keyBlock = null;
	/**
	 * The bytes handed to SpikeMessage2 for verification; in a built message this is the whole
	 * encoded message.
	 */
	byte[] buffer;
	BigInteger bufferLength;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String className;
	byte padding;
	byte flag;
	boolean initialized = false;
	private static final String[] strings;
	static {
		// the string table is stored as two masked blocks of length-prefixed pieces
		String[] table = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char pieceLength = '$';
		int pos = -1;
		int seed = 127;
		boolean lastBlock = false;
		// Each piece is pieceLength chars long, and that length is read from the char just before
		// the piece. Each char is XORed with seed combined with one of seven masks, cycling by
		// position. When the first block runs out, the loop restarts on the second block with its
		// own first length and seed, and it stops after that block.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 65;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// Moves past the piece just decoded; if more chars remain, the char at this position
			// is the next piece's length.
			if ((pos += pieceLength) < packedLength) {
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			pieceLength = '6';
			pos = -1;
			seed = 98;
		}
		strings = table;
		className = strings[5];
	}
	// build a message buffer from a device key record and key info;
	// if info is null, two zero bytes stand in for the key info
	SpikeMessage(DeviceKeyRecord keyRecord, SpikeKeyInfo info, byte type
			,byte flags,byte keyType,byte wrapper,byte cipherSuit,byte keyUsage
			,CryptoHelper crypto) throws KLMException {
		// Only type -2, the signed form of 0xFE, builds a message. Any other value reaches the
		// else branch and throws.
		boolean spike = type!=-2;

		logger.entry(strings[16],className,strings[18]);
		int offset;

		byte[] testbyte;

		header = new DeviceKeyRecord(keyRecord, flags, spike);

		offset = 4 + header.getTotalLengthInt();
		if (info!=null) {
			testbyte = new byte[info.getLength()];
			System.arraycopy(info.getBytes(), 0, testbyte, 0, testbyte.length);
			// the parsed copy is not kept
			new SpikeKeyInfo(testbyte, 0);
		} else {
			// With no key info, two zero bytes take its place, so the layout keeps a 2-byte slot
			// there.
			logger.trace(strings[16],className,strings[31],strings[37]);
			testbyte = new byte[2];
		}
		offset += testbyte.length;
		Object keyBlock = null;
		offset += 4;
		if (!spike) {
			int bodyLen;

			keyBlock = new SpikeResponseMessage(keyType,wrapper,cipherSuit,keyUsage);
			SpikeResponseMessage resp = (SpikeResponseMessage)keyBlock;
			offset += resp.getTotalLength();
			// bodyLen is taken before the SpikeMessage2 header and the last 4 bytes are added, so
			// it counts everything after the two 4-byte offsets up to the end of the key block.
			bodyLen = offset - 4;
			offset += SpikeMessage2.headerSize(1073);
			offset += 4;
			this.buffer = new byte[offset];
			this.bufferLength = new BigInteger(buffer.length+"");
			this.keyDataLength = new BigInteger(resp.getData().length+"");
			this.bodyOffset = new BigInteger(bodyLen+"");
			this.macOffset = new BigInteger((offset - 4)+"");
			this.totalLength = new BigInteger(offset+"");
			// With the sizes fixed, offset is reused as the write position starting at byte 0.
			offset = 0;

			this.type = 0;
			// tags[1] becomes type, which is 0xFE here, the only tag value parse and parseCompact
			// accept.
			this.version = (byte)type;
			this.tags[0] = 0x21;
			this.tags[1] = (byte)type;

			// macOffset and bodyOffset are written first, in the order parseCompact reads them.
			System.arraycopy(SpikeLogic.IntToByteArray(macOffset.intValue(),4), 0,
					buffer, offset, 4);
			offset += 4;
			System.arraycopy(SpikeLogic.IntToByteArray(bodyOffset.intValue(),4), 0,
					buffer, offset, 4);
			offset += 4;

			System.arraycopy(header.getEncodedKey(),0,
					buffer, offset, header.getTotalLengthInt());
			offset += header.getTotalLengthInt();

			System.arraycopy(testbyte, 0, 
					buffer, offset, testbyte.length);

			offset += testbyte.length;

			buffer[offset++] = tags[0];
			buffer[offset++] = tags[1];

			System.arraycopy(SpikeLogic.IntToByteArray(resp.getData().length, 2), 0,
					buffer, offset, 2);
			offset += 2;

			System.arraycopy(resp.getData(), 0,
					buffer, offset, resp.getData().length);

			offset += resp.getData().length;

			SpikeMessage2 msg = null;
			// Receives buffer from byte 8, after the two offsets, for bodyLen bytes, and only once
			// every earlier field is written; calling it sooner would hand it unfilled bytes.
			msg = new SpikeMessage2(buffer, 8, bodyLen,
					1073,crypto,keyRecord.getKeyType());

			// The SpikeMessage2 bytes go right after the key data.
			System.arraycopy(msg.getData(), 0, 
					buffer, offset, msg.getTotalLength());

			this.keyBlock = keyBlock;

			logger.exit(strings[16],className,strings[31]);
		} else {
			logger.exit(strings[16],className,strings[31],strings[32]);
			throw new KLMException(2,6
					,MessageCatalog.getBundle().getString(strings[17]));
		}
	}

	/**
	 * Constructor to read a message starting at the given offset.
	 *
	 * @throws KLMException if the message cannot be parsed or verified
	 */
	SpikeMessage(byte[] data, int offset, CryptoHelper crypto,Session configSession) throws KLMException {
		logger.entry(strings[16],className,strings[3]);

		logger.trace(strings[16],className,strings[33],String.valueOf(offset));

		// parse expects the 0x25 type byte, version and 2-byte length before the two offsets.
		parse(data, offset, crypto,configSession);
		logger.exit(strings[16],className,strings[33]);
	}

	SpikeMessage(byte[] data, int offset, boolean frontReader
			, CryptoHelper crypto,Session configSession)
					throws KLMException {
		logger.entry(strings[16],className,strings[33]);

		logger.trace(strings[16],className,strings[44],String.valueOf(offset));

		// parseCompact reads a layout that starts directly with the two 4-byte offsets.
		parseCompact(data, offset, crypto,configSession);
		logger.exit(strings[16],className,strings[33]);
	}

	// the message is the regular compact key record message.
	void parse(byte[] data, int offset, CryptoHelper crypto,Session configSession) 
			throws KLMException {
		logger.entry(strings[16],className,strings[39]);

		{
			/*
			 * Byte       6 Bits/Octets
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   Type  = 0x25
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   Version
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   TotalLength (1)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   TotalLength (2)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   MACOffset (1)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   MACOffset (2)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   MACOffset (3)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   MACOffset (4)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   BodyOffset (1)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   BodyOffset (2)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   BodyOffset (3)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			|   BodyOffset (4)
			+--------+--------+--------+--------+--------+--------+--------+--------+
			 * */

			// --------------------------------------------------
			// get the type
			// --------------------------------------------------
			byte highBit = (byte)(data[offset] >> 7);
			byte secondBit = (byte)(data[offset] << 1 >> 7);
			try {
				// Only the low six bits count, so a first byte of 0x65 gives 0x25 and is accepted,
				// while 0x26 is rejected.
				type = (byte)(data[offset] & 0x3f);
				offset++;
				if (type != (byte)0x25) {
					logger.exit(strings[16],className,strings[26],strings[30]+type);
					throw new KLMException(2,1,
													strings[7],new Object[] {strings[40]});
				}
			}  catch (KLMException e) {
				throw e;
			}

			// --------------------------------------------------
			// get the version
			// --------------------------------------------------
			version = data[offset++];
			logger.trace(strings[16],className,strings[26],strings[35]+version);

			// --------------------------------------------------
			// get the total length
			// --------------------------------------------------
			byte[] byteTemp = new byte[2];
			byteTemp[0] = data[offset++];
			byteTemp[1] = data[offset++];

			// BigInteger reads the two bytes as a signed big-endian value, so 0x80 0x00 gives
			// -32768, which checkRange then rejects.
			totalLength = new BigInteger(byteTemp);
			logger.trace(strings[16],className,strings[26],strings[14]+totalLength.intValue());
			// offset has moved 4 bytes past the type byte, so offset-4 is the message start; the
			// whole declared length must fit in data.
			checkRange(data, offset-4, totalLength.intValue());
			// get the length of the buffer
			bufferLength = totalLength.add(new BigInteger(""));
			buffer = new byte[bufferLength.intValue()];
			// buffer starts at the type byte, which is why verification below starts at index 12,
			// just past the 12 header bytes.
			System.arraycopy(data, offset-4, buffer, 0, bufferLength.intValue());
			logger.trace(strings[16],className,strings[26],strings[23]+offset);

			// get the macOffset
			byte[] byteTemp2 = new byte[4];
			byteTemp2[0] = data[offset++];
			byteTemp2[1] = data[offset++];
			byteTemp2[2] = data[offset++];
			byteTemp2[3] = data[offset++];

			// Four bytes are read as a signed big-endian int; a first byte of 0x80 or more makes
			// the value negative.
			macOffset = new BigInteger(byteTemp2);
			logger.trace(strings[16],className,strings[26],strings[12]+macOffset.intValue());

			// get the bodyOffset
			byteTemp2[0] = data[offset++];
			byteTemp2[1] = data[offset++];
			byteTemp2[2] = data[offset++];
			byteTemp2[3] = data[offset++];

			bodyOffset = new BigInteger(byteTemp2);
			logger.trace(strings[16],className,strings[26],strings[41]+bodyOffset.intValue());

			// get the device key record
			header = new DeviceKeyRecord(data,offset);
			offset += header.getTotalLengthInt();

			// get the key info
			keyInfo = new SpikeKeyInfo(data, offset);
			offset += keyInfo.getLength();

			// copy the tags
			System.arraycopy(data, offset, tags, 0, 2);
			offset += 2;
			// get the keyDataLength
			byteTemp = new byte[2];
			byteTemp[0] = data[offset++];
			byteTemp[1] = data[offset++];
			keyDataLength = new BigInteger(byteTemp);
			logger.trace(strings[16],className,strings[26],strings[19]+ keyDataLength.intValue());
			// Confirms the declared key data lies inside data before SpikeResponseMessage reads
			// from it.
			checkRange(data, offset, keyDataLength.intValue());
			logger.trace(strings[16],className,strings[26],strings[49]+offset);

			// create the proper key block
			switch(tags[1]) {
			case (byte)0xfe:{
				// the key block is a spike-compliant key block
				SpikeResponseMessage msg=null;
				msg = new SpikeResponseMessage(data, offset);
				keyBlock = msg;
				logger.trace(strings[16],className,strings[26],strings[27]+((SpikeResponseMessage)keyBlock).getTotalLength());
				// The position moves by the declared keyDataLength, not by the size the response
				// reports, so SpikeMessage2 is read at the declared boundary.
				offset += keyDataLength.intValue();

				try {
					// get the spike message2
					logger.trace(strings[16],className,strings[26],strings[29]+offset);
					body = new SpikeMessage2(data,
							offset);
					// verify the message2 before proceed
					if (!body.verify(buffer, 12, bodyOffset.intValue(),crypto,header.getKeyType())) {
						logger.exit(strings[16],className,strings[26],strings[6]);
						throw new KLMException(2,2
								,className+strings[24]+ 
								MessageCatalog.getBundle().getString(strings[20]));
					}
				} catch (KLMException e) {
					throw e;
				}
				break;
			}
			default:{
				// the key block type is not correct
				logger.exit(strings[16],className,strings[8],strings[48]+tags[1]);
				// Any tag other than 0xFE ends parsing with code 2,6.
				throw new KLMException(2,6
						,MessageCatalog.getBundle().getString(strings[13]));
			}
			}

			logger.exit(strings[16],className,strings[28]);
		}
	}

	void parseCompact(byte[] data, int offset, CryptoHelper crypto,Session configSession) 
			throws KLMException {
		logger.entry(strings[16],className,strings[1]);

		{
			/*
			 *  0                   1                   2                   3
	        0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    0  |   MACOffset (1)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    1  |   MACOffset (2)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    2  |   MACOffset (3)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    3  |   MACOffset (4)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    4  |   BodyOffset (1)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    5  |   BodyOffset (2)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    6  |   BodyOffset (3)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	    7  |   BodyOffset (4)
	       +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
			 * */

			// --------------------------------------------------
			// get the macOffset
			// --------------------------------------------------
			{
			int offset0;

			// offset0 keeps the message start, because buffer is copied from there after both
			// offsets have been read.
			offset0 = offset;

			byte[] byteTemp = new byte[4];
			byteTemp[0] = data[offset++];
			byteTemp[1] = data[offset++];
			byteTemp[2] = data[offset++];
			byteTemp[3] = data[offset++];			
			macOffset = new BigInteger(byteTemp);
			logger.exit(strings[16],className,strings[10]+macOffset.intValue());

			byte[] byteTemp2 = new byte[4];
			// get the bodyOffset
			byteTemp2[0] = data[offset++];
			byteTemp2[1] = data[offset++];
			byteTemp2[2] = data[offset++];
			byteTemp2[3] = data[offset++];
			bodyOffset = new BigInteger(byteTemp2);
			logger.exit(strings[16],className,strings[15]+bodyOffset.intValue());

			// get the length of the buffer
			// the buffer includes everything before mac
			checkRange(data, offset0, macOffset.intValue());
			bufferLength = macOffset.add(new BigInteger(""));
			buffer = new byte[bufferLength.intValue()];
			System.arraycopy(data, offset0, buffer, 0, bufferLength.intValue());

			// get the device key record
			header = new DeviceKeyRecord(data,offset);
			offset += header.getTotalLengthInt();

			// get the key info
			keyInfo = new SpikeKeyInfo(data, offset);
			offset += keyInfo.getLength();

			// copy the tags
			System.arraycopy(data, offset, tags, 0, 2);
			offset += 2;
			// get the keyDataLength
			byteTemp = new byte[2];
			byteTemp[0] = data[offset++];
			byteTemp[1] = data[offset++];
			keyDataLength = new BigInteger(byteTemp);
			// Same bounds check as in parse: the key data must fit before it is read.
			checkRange(data, offset, keyDataLength.intValue());
			
			// create the proper key block
			switch(tags[1]) {
			case (byte)0xfe:{
				// the key block is a spike-compliant key block
				SpikeResponseMessage msg=null;
				msg = new SpikeResponseMessage(data, offset);
				keyBlock = msg;
				// SpikeMessage2 starts right after the declared key data.
				offset += keyDataLength.intValue();
				break;
			}
			default:{
				logger.exit(strings[16],className,strings[1],strings[45]+tags[1]);
				throw new KLMException(2,6
						,strings[25]);
			}
			}

			try {
				// get the spike message2
				logger.exit(strings[16],className,strings[1],strings[34]+ keyDataLength.intValue());
				body = new SpikeMessage2(data,
						offset);
				// verify the message2 before proceed
				if (!body.verify(buffer, 8, bodyOffset.intValue(),crypto,header.getKeyType())) {
					logger.exit(strings[16],className,strings[1],strings[0]);
					throw new KLMException(2,2
														,
							MessageCatalog.getBundle().getString(strings[47]));
				}
			} catch (KLMException e) {
				throw e;
			}

			logger.exit(strings[16],className,strings[1]);
			}
		}
	}
	private void checkRange(byte[] data, int start, int length) throws KLMException {
		// The test is written as length > data.length - start so that start + length cannot
		// overflow. For example, with 100 bytes, start 90 and length 20, 20 > 10 is rejected, and
		// a negative length from a signed field is rejected too.
		if (start < 0 || length < 0 || start > data.length || length > data.length - start) {
			throw new KLMException(2,1,
					strings[7],new Object[] {strings[40]});
		}
	}
	byte getType() { return type; }
	/**
	 * Returns the same field as getType.
	 */
	byte getHeaderType() { return type; }
	/**
	 * totalLength is set only by parse and the outbound constructor, so this getter depends on one
	 * of them having run.
	 */
	int getTotalLength() {
		logger.entry(strings[38],className,strings[42]);
		logger.exit(strings[16],className,strings[11]);
		return totalLength.intValue();
	}
	int getMacOffset() {
		logger.entry(strings[16],className,strings[9]);
		logger.exit(strings[16],className,strings[22]);
		return macOffset.intValue();
	}
	int getBodyOffset() {
		logger.entry(strings[16],className,strings[43]);
		logger.exit(strings[16],className,strings[46]);
		return bodyOffset.intValue();
	}
	DeviceKeyRecord getHeader() { return header; }
	SpikeKeyInfo getKeyInfo() { return keyInfo; }
	byte[] getTags() { return tags; }
	Object getKeyBlock() { return keyBlock; }
	/**
	 * Set by both parsers and by the outbound constructor, where it is the response data length.
	 */
	int getKeyDataLength() {
		logger.entry(strings[16],className,strings[4]);
		logger.exit(strings[16],className,strings[36]);
		return keyDataLength.intValue();
	}

	/**
	 * This is the size of the buffer array given to verification, or the whole message size when
	 * the message was built here.
	 */
	int getBufferLength() {
		logger.entry(strings[16],className,strings[21]);
		logger.exit(strings[16],className,strings[2]);
		return bufferLength.intValue();
	}
	byte[] getBuffer() { return buffer; }
}
