/*
 * Builds and parses one framed binary message made of two 4-byte length fields, an EkmPacket
 * header, ProtectionParams, a 2-byte type header with a 2-byte payload length and payload, then a
 * trailer produced and checked by EkmMessage over the body. The long constructor serializes these
 * parts into message; the two short constructors hand a received buffer to parse or parseBody,
 * which fill the same fields that the getters later return. Key-blob payloads get a leading 4-byte
 * frame prefix (marker byte, type, 2-byte frame size), so their body starts at offset 12.
 * Record-header payloads (type -2) omit that prefix, so their body starts at offset 8.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmMessage2 {
	/**
	 * Frame size: frameSize when built, or the signed 2-byte size read from the prefix when
	 * parsed.
	 */
	BigInteger totalLength;
	/**
	 * Value of the first 4-byte length field (dataSize when built).
	 */
	BigInteger dataLength;
	/**
	 * Byte count from the end of the two length fields through the end of the payload; the trailer
	 * covers exactly this range.
	 */
	BigInteger bodyLength;
	EkmPacket header;
	ProtectionParams attributes;
	/**
	 * Type header as two bytes: a fixed byte 33 followed by the payload type; parse dispatches on
	 * element 1.
	 */
	byte[] typeHeader = new byte[2];
	BigInteger payloadLength;
	/**
	 * Trailer read from the buffer during parsing and used to verify the body; it is not set when
	 * the message is built.
	 */
	EkmMessage checksum;
	/**
	 * Low six bits of the first frame byte; 37 is the only value that parse accepts.
	 */
	byte tag;
	byte type;
	Object payload = null;
	/**
	 * Whole serialized frame: built here, or copied from the input buffer by parse and parseBody.
	 */
	byte[] message;
	BigInteger messageLength;
	byte versionByte;
	byte reservedByte;
	boolean enabled = false;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String logClass;
	private static final String[] strings;
	static {
		// Decodes the string table: the data is read in length-prefixed chunks and every
		// character is masked with the chunk key and a rotating 7-entry table.
		String[] decoded = new String[46];
		int i = 0;
		String string = "";
		int stringLength = "".length();
		int length = 10;
		int offset = -1;
		int dataStart = 27;
		int charPos = -1;
		while (true) {
			offset++;
			String substring = string.substring(offset, offset + length);
			char[] charArray = substring.toCharArray();
			int charLength = charArray.length;
			int charPos2 = 0;
			do {
				int mask;
				switch (charPos2 % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 89;
					break;
				}
				charArray[charPos2] = (char) (charArray[charPos2] ^ (dataStart ^ mask));
				charPos2++;
			} while (charPos2 < charLength);
			decoded[i++] = new String(charArray).intern();
			if ((offset += length) < stringLength) {
				length = string.charAt(offset);
				continue;
			}
			// charPos becomes 0 only after the second chunk set is set up below, so the loop ends
			// once both sets are consumed.
			if (charPos == 0) {
				break;
			}
			string = "";
			stringLength = "".length();
			length = 11;
			offset = -1;
			dataStart = 99;
			charPos = 0;
		}
		strings = decoded;
		// logClass is passed as the class argument to every logger entry and exit call in this
		// class.
		logClass = strings[41];
	}

	EkmMessage2(EkmPacket header, ProtectionParams attributes, byte payloadType, String[] requestTypes, byte[][] values,
			byte[][] dataKeys, KeyBlock key, byte operation, byte[] totalAttributes, int p, byte[] sha224Header,
			byte[] sha256Header, byte headerVer, byte msgFormat, byte algorithmFamily, byte payloadFlags,
			byte payloadVersion, CryptoHelper crypto) throws KLMException {
		this.logger.entry(strings[35], logClass, strings[26]);
		// The initial 4 is added to composedHeaderLength now and subtracted again when newLength
		// is computed.
		int totalMessageLength = 4;
		int payloadBufferLength = 0;
		// The third argument is true for key-blob payloads and false for record headers, matching
		// the two framings below.
		this.header = new EkmPacket(header, headerVer, payloadType != -2);
		int composedHeaderLength = totalMessageLength + this.header.getLength();
		// The attribute bytes are copied so the message holds its own copy of the caller's
		// ProtectionParams data.
		byte[] attributesBuffer = new byte[attributes.getLength()];
		System.arraycopy(attributes.getData(), 0, attributesBuffer, 0, attributesBuffer.length);
		ProtectionParams newParams = new ProtectionParams(attributesBuffer, 0);
		// The extra 4 bytes are the type header (2) plus the 2-byte payload length written before
		// the payload.
		composedHeaderLength = composedHeaderLength + newParams.getLength() + 4;
		byte[] payloadBuffer;
		// Only -31, -32 and -2 can be built; every other type is logged and raised as a
		// KLMException before any buffer is allocated.
		switch (payloadType) {
		case -31:
			KeyBlob3 keyblob = new KeyBlob3(requestTypes, values, dataKeys, key, operation, p, sha224Header,
					sha256Header);
			composedHeaderLength += keyblob.getTotalSize();
			this.payload = keyblob;
			payloadBuffer = keyblob.getData();
			break;
		case -32:
			KeyBlobA keyBlob = new KeyBlobA(requestTypes, values, dataKeys, totalAttributes, p, sha224Header,
					sha256Header);
			composedHeaderLength += keyBlob.getTotalSize();
			this.payload = keyBlob;
			payloadBuffer = keyBlob.getData();
			break;
		case -2:
			RecordHeader record = new RecordHeader(msgFormat, algorithmFamily, payloadFlags, payloadVersion);
			composedHeaderLength += record.getLength();
			this.payload = record;
			payloadBuffer = record.getBuffer();
			break;
		default:
			this.logger.exit(strings[35], logClass, strings[33], strings[25]);
			throw new KLMException(2, 6, strings[5]);
		}

		// Example: header 10, params 6, payload 20 gives composedHeaderLength 4+10+6+4+20 = 44, so
		// newLength = 40, which is the body range covered by the trailer.
		int newLength = composedHeaderLength - 4;
		int dataSize;
		// The trailer size depends on whether a CryptoHelper is present, so it is sized with
		// argument 0 or 1024 to match the EkmMessage built below.
		if (crypto == null)
			dataSize = composedHeaderLength + EkmMessage.sizeOf(0);
		else
			dataSize = composedHeaderLength + EkmMessage.sizeOf(1024);
		int frameSize = dataSize + 4;
		// Record headers use dataSize + 4 bytes (8 length bytes, body and trailer); key blobs need
		// 4 more for the frame prefix.
		if (payloadType == -2) {
			message = new byte[dataSize + 4];
		} else
			message = new byte[frameSize + 4];
		messageLength = new BigInteger("" + message.length);
		this.payloadLength = new BigInteger("" + payloadBuffer.length);
		bodyLength = new BigInteger("" + newLength);
		dataLength = new BigInteger("" + dataSize);
		totalLength = new BigInteger("" + frameSize);
		payloadBufferLength = 0;
		tag = 37;
		type = payloadType;
		typeHeader[0] = 33;
		typeHeader[1] = payloadType;
		if (payloadType != -2) {
			// Byte 101 is 0b01100101: bit 7 is 0, bit 6 is 1 and the low six bits are 37, which is
			// exactly what parse checks in the first byte.
			message[payloadBufferLength] = 101;
			payloadBufferLength++;
			message[payloadBufferLength] = type;
			payloadBufferLength++;
			System.arraycopy(ByteUtils.toBytes(frameSize, 2), 0, message, payloadBufferLength, 2);
			payloadBufferLength += 2;
		}
		// From here on, both framings write the same layout; payloadBufferLength tracks the write
		// position.
		System.arraycopy(ByteUtils.toBytes(dataSize, 4), 0, message, payloadBufferLength, 4);
		payloadBufferLength += 4;
		System.arraycopy(ByteUtils.toBytes(newLength, 4), 0, message, payloadBufferLength, 4);
		payloadBufferLength += 4;
		System.arraycopy(this.header.getData(), 0, message, payloadBufferLength, this.header.getLength());
		payloadBufferLength += this.header.getLength();
		System.arraycopy(attributesBuffer, 0, message, payloadBufferLength, attributesBuffer.length);
		payloadBufferLength += attributesBuffer.length;
		message[payloadBufferLength] = 33;
		payloadBufferLength++;
		message[payloadBufferLength] = payloadType;
		payloadBufferLength++;
		// The payload length is written from the serialized buffer, not from getTotalSize, and is
		// truncated to two bytes.
		System.arraycopy(ByteUtils.toBytes(payloadBuffer.length, 2), 0, message, payloadBufferLength, 2);
		payloadBufferLength += 2;
		System.arraycopy(payloadBuffer, 0, message, payloadBufferLength, payloadBuffer.length);
		payloadBufferLength += payloadBuffer.length;
		EkmMessage trailer;
		// The trailer is computed over newLength bytes starting right after the length fields:
		// offset 12 with the frame prefix, or 8 without it.
		if (payloadType != -2) {
			if (crypto == null) {
				trailer = new EkmMessage(message, 12, newLength, 0, crypto);
			} else {
				trailer = new EkmMessage(message, 12, newLength, 1024, crypto);
			}
		} else {
			if (crypto == null) {
				trailer = new EkmMessage(message, 8, newLength, 0, crypto);
			} else {
				trailer = new EkmMessage(message, 8, newLength, 1024, crypto);
			}
		}

		// The trailer fills the final bytes of message, directly after the payload.
		System.arraycopy(trailer.getPacket(), 0, message, payloadBufferLength, trailer.getTotalLength());
		this.logger.exit(strings[35], logClass, strings[33]);
	}

	/**
	 * Parses a frame that starts with the 4-byte prefix; the work happens in parse.
	 */
	EkmMessage2(byte[] start, int headerOffset, CryptoHelper crypto) throws KLMException {
		this.logger.entry(strings[35], logClass, strings[34]);
		parse(start, headerOffset, crypto);
		this.logger.exit(strings[35], logClass, strings[34]);
	}

	/**
	 * The boolean only distinguishes this overload from the three-argument one; parsing goes
	 * through parseBody for frames without the prefix.
	 */
	EkmMessage2(byte[] start, int headerOffset, boolean tempNoUse, CryptoHelper crypto) throws KLMException {
		this.logger.entry(strings[35], logClass, strings[43]);
		parseBody(start, headerOffset, crypto);
		this.logger.exit(strings[35], logClass, strings[34]);
	}

	void parse(byte[] buffer, int offset, CryptoHelper crypto) throws KLMException {
		int current = 0;
		this.logger.entry(strings[35], logClass, strings[39]);
		// At least 12 bytes (prefix plus two length fields) must remain after offset before any
		// field is read.
		if (offset < 0 || offset > buffer.length - 12) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}
		current = offset;
		// first byte: two flag bits followed by a 6-bit tag
		byte p1 = (byte) (buffer[current] >> 7);
		// Shifting left by one and then arithmetically right by seven isolates bit 6 as 0 or 1,
		// while the line above yields 0 or -1 from bit 7.
		byte e = (byte) (buffer[current] << 1 >> 7);
		this.tag = (byte) (buffer[current] & 0x3F);
		current++;
		if ((p1 != 0) || (e != 1) || (this.tag != 37)) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}

		this.type = buffer[current];
		current++;
		byte[] size = new byte[2];
		size[0] = buffer[current];
		current++;
		size[1] = buffer[current];
		current++;
		// BigInteger reads the two bytes as signed big-endian, so {0x00,0x80} is 128 and
		// {0x80,0x00} is -32768, which the range check below rejects.
		this.totalLength = new BigInteger(size);
		this.messageLength = this.totalLength.add(new BigInteger(""));
		// The frame must be non-negative and no longer than the bytes remaining from offset, so
		// the copy into message stays inside buffer.
		if (!inRange(this.messageLength, buffer.length - offset)) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}
		this.message = new byte[this.messageLength.intValue()];
		System.arraycopy(buffer, offset, this.message, 0, this.messageLength.intValue());
		byte[] length = new byte[4];

		length[0] = buffer[current];
		current++;
		length[1] = buffer[current];
		current++;
		length[2] = buffer[current];
		current++;
		length[3] = buffer[current];
		current++;
		this.dataLength = new BigInteger(length);
		length = new byte[4];

		length[0] = buffer[current];
		current++;
		length[1] = buffer[current];
		current++;
		length[2] = buffer[current];
		current++;
		length[3] = buffer[current];
		current++;
		this.bodyLength = new BigInteger(length);
		// The body must fit inside the copied frame after its 12 header bytes, because
		// verification reads it from message.
		if (!inRange(this.bodyLength, this.message.length - 12)) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}
		// Header, attributes and payload are read from the original buffer at absolute positions,
		// while verification uses the copy in message.
		this.header = new EkmPacket(buffer, current);
		current += this.header.getLength();
		this.attributes = new ProtectionParams(buffer, current);
		current += this.attributes.getLength();
		// Four bytes must remain for the type header and payload length.
		if (current < 0 || current > buffer.length - 4) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}
		System.arraycopy(buffer, current, this.typeHeader, 0, 2);
		current += 2;
		byte[] len = new byte[2];
		len[0] = buffer[current];
		current++;
		len[1] = buffer[current];
		current++;
		this.payloadLength = new BigInteger(len);
		// The signed 2-byte payload length must be non-negative and within the rest of the buffer.
		if (!inRange(this.payloadLength, buffer.length - current)) {
			this.logger.exit(strings[35], logClass, strings[23], strings[2]);
			throw new KLMException(2, 1, strings[9]);
		}
		// Six payload types are accepted when parsing; an unknown type raises a KLMException with
		// error code 6.
		switch (this.typeHeader[1]) {
		case -42:
			this.payload = new KeyBlobO(buffer, current);
			break;
		case -18:
			this.payload = new KeyBlobT(buffer, current);
			break;
		case -17:
			this.payload = new KeyBlobQ(buffer, current);
			break;
		case -33:
			this.payload = new KeyBlobP(buffer, current);
			break;
		case -29:
			this.payload = new KeyBlobR(buffer, current);
			break;
		case -2:
			this.payload = new RecordHeader(buffer, current);
			break;
		default:
			this.logger.exit(strings[35], logClass, strings[23], strings[31]);
			throw new KLMException(2, 6, strings[31]);
		}
		// The trailer starts right after payloadLength bytes, whatever the payload object itself
		// consumed.
		current += this.payloadLength.intValue();
		this.checksum = new EkmMessage(buffer, current);
		// Verification runs over bodyLength bytes from offset 12 of the copied frame, the same
		// range the builder signs; a mismatch raises error code 2.
		if (!this.checksum.verify(this.message, 12, this.bodyLength.intValue(), crypto)) {
			this.logger.exit(strings[35], logClass, strings[23], strings[28]);
			throw new KLMException(2, 2, strings[38]);
		}
		this.logger.exit(strings[35], logClass, strings[18]);
	}

	void parseBody(byte[] buffer, int start, CryptoHelper crypto) throws KLMException {
		int current = 0;
		this.logger.entry(strings[35], logClass, strings[37]);
		// Without the prefix, only the two 4-byte length fields (8 bytes) need to remain after
		// start.
		if (start < 0 || start > buffer.length - 8) {
			this.logger.exit(strings[35], logClass, strings[36]);
			throw new KLMException(2, 1, strings[9]);
		}
		current = start;
		byte[] length = new byte[4];
		length[0] = buffer[current];
		current++;
		length[1] = buffer[current];
		current++;
		length[2] = buffer[current];
		current++;
		length[3] = buffer[current];
		current++;
		this.dataLength = new BigInteger(length);
		length = new byte[4];
		length[0] = buffer[current];
		current++;
		length[1] = buffer[current];
		current++;
		length[2] = buffer[current];
		current++;
		length[3] = buffer[current];
		current++;
		this.bodyLength = new BigInteger(length);
		this.messageLength = this.dataLength.add(new BigInteger(""));
		// The frame size here comes from the first length field, because this framing has no
		// 2-byte size prefix.
		if (!inRange(this.messageLength, buffer.length - start)) {
			this.logger.exit(strings[35], logClass, strings[36]);
			throw new KLMException(2, 1, strings[9]);
		}
		this.message = new byte[this.messageLength.intValue()];
		System.arraycopy(buffer, start, this.message, 0, this.messageLength.intValue());
		// The body must fit after the 8 length bytes of the copied frame.
		if (!inRange(this.bodyLength, this.message.length - 8)) {
			this.logger.exit(strings[35], logClass, strings[36]);
			throw new KLMException(2, 1, strings[9]);
		}
		this.header = new EkmPacket(buffer, current);
		current += this.header.getLength();
		this.attributes = new ProtectionParams(buffer, current);
		current += this.attributes.getLength();
		if (current < 0 || current > buffer.length - 4) {
			this.logger.exit(strings[35], logClass, strings[36]);
			throw new KLMException(2, 1, strings[9]);
		}
		System.arraycopy(buffer, current, this.typeHeader, 0, 2);
		current += 2;
		byte[] len = new byte[2];
		len[0] = buffer[current];
		current++;
		len[1] = buffer[current];
		current++;
		this.payloadLength = new BigInteger(len);
		if (!inRange(this.payloadLength, buffer.length - current)) {
			this.logger.exit(strings[35], logClass, strings[36]);
			throw new KLMException(2, 1, strings[9]);
		}
		// Only record-header payloads are accepted in this framing.
		switch (this.typeHeader[1]) {
		case -2:
			this.payload = new RecordHeader(buffer, current);
			break;
		default:
			this.logger.exit(strings[35], logClass, strings[36], strings[6]);
			throw new KLMException(2, 6, strings[11]);
		}
		current += this.payloadLength.intValue();
		this.checksum = new EkmMessage(buffer, current);
		// The body checked here begins at offset 8, matching the builder's trailer for type -2.
		if (!this.checksum.verify(this.message, 8, this.bodyLength.intValue(), crypto)) {
			this.logger.exit(strings[35], logClass, strings[36], strings[22]);
			throw new KLMException(2, 2, strings[38]);
		}
		this.logger.exit(strings[35], logClass, strings[36]);
	}

	/**
	 * Accepts only values from 0 to limit inclusive; a negative limit therefore rejects every
	 * value.
	 */
	private static boolean inRange(BigInteger value, int limit) {
		return value.signum() >= 0 && value.compareTo(BigInteger.valueOf(limit)) <= 0;
	}

	byte getTag() {
		this.logger.entry(strings[35], logClass, strings[44]);
		this.logger.exit(strings[35], logClass, strings[32]);
		return this.tag;
	}

	/**
	 * Returns the same tag byte as getTag.
	 */
	byte getMarker() {
		this.logger.entry(strings[35], logClass, strings[8]);
		this.logger.exit(strings[35], logClass, strings[1]);
		return this.tag;
	}

	/**
	 * Converted with intValue; the frame size read by parse fits in two signed bytes, so it is at
	 * most 32767.
	 */
	int getTotalLength() {
		this.logger.entry(strings[35], logClass, strings[12]);
		this.logger.exit(strings[35], logClass, strings[13]);
		return this.totalLength.intValue();
	}

	int getDataLength() {
		this.logger.entry(strings[35], logClass, strings[3]);
		this.logger.exit(strings[35], logClass, strings[7]);
		return this.dataLength.intValue();
	}

	int getBodyLength() {
		this.logger.entry(strings[35], logClass, strings[10]);
		this.logger.exit(strings[35], logClass, strings[20]);
		return this.bodyLength.intValue();
	}

	EkmPacket getHeader() {
		this.logger.entry(strings[35], logClass, strings[27]);
		this.logger.exit(strings[35], logClass, strings[4]);
		return this.header;
	}

	ProtectionParams getAttributes() {
		this.logger.entry(strings[35], logClass, strings[29]);
		this.logger.exit(strings[35], logClass, strings[45]);
		return this.attributes;
	}

	byte[] getTypeHeader() {
		this.logger.entry(strings[35], logClass, strings[16]);
		this.logger.exit(strings[35], logClass, strings[21]);
		// Returns the field array itself, so writes by a caller change this message's type header.
		return this.typeHeader;
	}

	/**
	 * The caller must cast the result to the payload class that matches getTypeHeader()[1].
	 */
	Object getPayload() {
		this.logger.entry(strings[35], logClass, strings[40]);
		this.logger.exit(strings[35], logClass, strings[19]);
		return this.payload;

	}

	int getPayloadLength() {
		this.logger.entry(strings[24], logClass, strings[42]);
		this.logger.exit(strings[35], logClass, strings[17]);
		return this.payloadLength.intValue();
	}

	int getMessageLength() {
		this.logger.entry(strings[35], logClass, strings[15]);
		this.logger.exit(strings[35], logClass, strings[14]);
		return this.messageLength.intValue();
	}

	byte[] getMessage() {
		this.logger.entry(strings[35], logClass, strings[0]);
		this.logger.exit(strings[35], logClass, strings[30]);
		// Returns the internal frame array without copying it.
		return this.message;
	}
}
