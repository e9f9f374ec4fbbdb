/*
 * Builds and parses one framed message made of length words, a nested header, a key block, a
 * two-byte tag pair with a payload length, the payload bytes and a trailing MAC record. The first
 * constructor serializes these parts into buffer and appends an EkmPayload computed over the
 * region after the length words. The other two constructors hand the bytes to parse (long form,
 * led by a version/type/length prefix) or parseShort (starting at the body-length word). Both
 * rebuild the same fields, pick the payload class from the tag and verify the trailing MAC against
 * the copied frame.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmMessage5
{
	byte version;
	byte type;
	/**
	 * For a built frame this holds bufferLen (bodyLen + 4); parse stores the two-byte value read
	 * from the frame prefix.
	 */
	BigInteger totalLength;
	BigInteger bodyLength;
	BigInteger dataLength;
	EkmMessage header;
	EkmResponseParser keyInfo;
	/**
	 * Tag pair placed before the payload: the builder writes 33 and the type, and the parsers copy
	 * both bytes and dispatch on the second.
	 */
	byte[] prefix = new byte[2];
	BigInteger payloadLength;
	Object payload = null;
	EkmPayload checksum;
	byte[] buffer;
	BigInteger bufferLength;

	/**
	 * Builds an outgoing frame. type selects the payload: -32 a SymmetricPayload, -2 an EkmRecord
	 * in the short form without a leading prefix, -31 an EkmMessage4; any other type throws
	 * KLMException(2,6).
	 */
	EkmMessage5(EkmMessage header, EkmResponseParser keyInfo, byte type,
			String[] names, byte[][] extIds, byte[][] values, KeyBundle keys,
			byte flags, byte[] metaData, int epoch, byte[] oldIv,
			byte[] oldMac, byte ecFlags1, byte ecFlags2, byte flags2,
			byte flags3, byte flags4, EkmCrypto mac) throws KLMException {
		
		debugLog.entry(stringTable[21], className,
				stringTable[42]);

		int offset = 0;

		// Type -2 is the only short form, and the header wrapper is told which form it sits in.
		boolean isShort = true;
		if (type == -2) isShort = false;
		this.header = new EkmMessage(header, ecFlags1, isShort);

		// hdrLength counts the four-byte data-length word, the header, the key block, four bytes
		// for the tag pair and payload length, and the payload's total length. For example, a
		// 10-byte header, 20-byte key block and 30-byte payload give 4+10+20+4+30 = 68.
		int hdrLength = 4 + this.header.getLength();
		// Only the first getTotalLength bytes of the raw key data are copied, and this copy is
		// what gets written into the frame.
		byte[] keyArray = new byte[keyInfo.getTotalLength()];
		System.arraycopy(keyInfo.getRaw(), 0, keyArray, 0, keyArray.length);

		hdrLength += new EkmResponseParser(keyArray, 0).getTotalLength() + 4;

		byte[] data = null;
		if (type == -32)
		{
			SymmetricPayload pl = new SymmetricPayload(names, extIds,
					values, metaData, epoch, oldIv, oldMac);

			hdrLength += pl.getTotalLength();
			this.payload = pl;
			data = pl.getData();
		} else if (type == -2)
		{
			EkmRecord Update = new EkmRecord(ecFlags2, flags2, flags3,
					flags4);

			hdrLength += Update.getDataLength();
			this.payload = Update;
			data = Update.getData();
		} else if (type == -31) {
			EkmMessage4 hdr4 = new EkmMessage4(names, extIds, values, keys,
					flags, epoch, oldIv, oldMac);

			hdrLength += hdr4.getTotalLength();
			this.payload = hdr4;
			data = hdr4.getData();
		} else {
			debugLog.exit(stringTable[21], className,
					stringTable[13], stringTable[4]);
			throw new KLMException(2, 6,
					stringTable[28]);
		}
		
		// dataLen measures from just after the data-length word, so in the example 68 - 4 = 64
		// bytes, which is the span passed to the trailer's MAC.
		int dataLen = hdrLength - 4;

		int bodyLen;
		// The same 0 or 1024 argument goes to headerSizeFor here and to the EkmPayload built at
		// the end, so the reserved trailer size and the encoded trailer use one setting.
		if (mac == null) {
			bodyLen = hdrLength + EkmPayload.headerSizeFor(0);
		}
		else {
			bodyLen = hdrLength + EkmPayload.headerSizeFor(1024);
		}
		int bufferLen = bodyLen + 4;
		// Short frames omit the four-byte prefix, so they need bodyLen + 4 bytes (body-length word
		// plus body); long frames need bodyLen + 8.
		if (type == -2) {
			buffer = new byte[bodyLen + 4];
		} else {
			buffer = new byte[bufferLen + 4];
		}
		this.bufferLength = new BigInteger(buffer.length + "");
		this.payloadLength = new BigInteger(data.length + "");	
		this.dataLength = new BigInteger(dataLen + "");	
		this.bodyLength = new BigInteger(bodyLen + "");
		this.totalLength = new BigInteger(bufferLen + "");

		this.version = 37;
		this.type = type;
		this.prefix[0] = 33;
		this.prefix[1] = type;
		
		// Long-form prefix: 101 has top bits 01 and 101 & 0x3F = 37, which is exactly the marker
		// and version parse checks. The type and bufferLen as two bytes follow.
		if (type != -2) {
			this.buffer[offset] = 101;
			offset++;
			this.buffer[offset] = this.type;
			offset++;
			
			byte[] totalLengthAsBytes = ByteUtil.toBytes(bufferLen, 2);
			System.arraycopy(totalLengthAsBytes, 0, this.buffer, offset, 2);
			offset += 2;
		}
		
		byte[] bodyLengthAsBytes = ByteUtil.toBytes(bodyLen, 4);
		System.arraycopy(bodyLengthAsBytes, 0, this.buffer, offset, 4);
		offset += 4;
		
		byte[] dataLengthAsBytes = ByteUtil.toBytes(dataLen, 4);
		System.arraycopy(dataLengthAsBytes, 0, this.buffer, offset, 4);
		offset += 4;
		
		byte[] headerAsBytes = this.header.toBytes();
		System.arraycopy(headerAsBytes, 0, this.buffer, offset, this.header.getLength());
		offset += this.header.getLength();
		
		System.arraycopy(keyArray, 0, this.buffer, offset, keyArray.length);
		offset += keyArray.length;
		
		this.buffer[offset] = 33;
		offset++;
		this.buffer[offset] = type;
		offset++;

		byte[] payloadLengthAsBytes = ByteUtil.toBytes(data.length, 2);
		System.arraycopy(payloadLengthAsBytes, 0, this.buffer, offset, 2);
		offset += 2;

		System.arraycopy(data, 0, this.buffer, offset, data.length);
		offset += data.length;
		EkmPayload payload = null;
		// The MAC region starts after the length words, at 8 in the short form and 12 in the long
		// form, matching the offsets parseShort and parse pass to verifyMac. It covers dataLen
		// bytes.
		if (type == -2) {				
			if (mac == null)
				payload = new EkmPayload(this.buffer, 8, dataLen, 0, mac);
			else
				payload = new EkmPayload(this.buffer, 8, dataLen, 1024, mac);
		}
		else {
			if (mac == null)
				payload = new EkmPayload(this.buffer, 12, dataLen, 0, mac);
			else
				payload = new EkmPayload(this.buffer, 12, dataLen, 1024, mac);
		}
		// The encoded trailer is copied in right after the payload data, using the trailer's own
		// reported length.
		System.arraycopy(payload.getEncoded(), 0, this.buffer, offset, payload.getTotalLength());
		
		debugLog.exit(stringTable[21], className,
				stringTable[13]);
	}

	/**
	 * Parses a long-form frame starting at offset; all field setup happens in parse.
	 */
	EkmMessage5(byte[] buff, int offset, EkmCrypto mac) throws KLMException
	{
		debugLog.entry(stringTable[21], className,
				stringTable[27]);
		parse(buff, offset, mac);
		debugLog.exit(stringTable[21], className,
				stringTable[6]);
	}

	/**
	 * The boolean only distinguishes this overload, and parseShort does the work.
	 */
	EkmMessage5(byte[] buff, int offset, boolean isShort, EkmCrypto mac) throws KLMException
	{
		debugLog.entry(stringTable[21], className,
				stringTable[6]);
		parseShort(buff, offset, mac);
		debugLog.exit(stringTable[21], className,
				stringTable[6]);
	}

	/**
	 * Reads a long-form frame and copies it whole into buffer. It then walks the header, key
	 * block, tag pair and payload, and finally verifies the trailing MAC over the copy.
	 */
	void parse(byte[] buff, int offset, EkmCrypto mac) throws KLMException
	{
		debugLog.entry(stringTable[21], className,
				stringTable[14]);
		int start = offset;

		// The two top bits of the first byte must be 01, the low six bits hold the version
		int currentBit0 = (byte)(buff[offset] >> 7);
		// Shifting left one and right seven keeps the second-highest bit: for 101, 202 >> 7 = 1.
		int currentBit1 = (byte)(buff[offset] << 1 >> 7);
		this.version = (byte)(buff[offset] & 0x3F);
		offset++;
		// Any other marker bits or version fail with KLMException(2,1).
		if ((currentBit0 == 0) && (currentBit1 == 1) && (this.version == 37))
		{
			this.type = buff[offset];
			offset++;

			byte[] totalLengthAsBytes = new byte[2];
			totalLengthAsBytes[0] = buff[offset];
			offset++;
			totalLengthAsBytes[1] = buff[offset];
			offset++;
			// BigInteger(byte[]) reads big-endian two's complement, so a first byte of 0x80 or
			// more gives a negative length, which fitsWithin rejects.
			this.totalLength = new BigInteger(totalLengthAsBytes);

			BigInteger additional = new BigInteger("");
			this.bufferLength = this.totalLength.add(additional);
			// The frame must fit in buff from start. buffer then becomes a separate copy that the
			// MAC check reads.
			if (!fitsWithin(this.bufferLength, 0, buff.length - start))
			{
				debugLog.exit(stringTable[21], className,
						stringTable[17], stringTable[12]);
				throw new KLMException(2, 1,
						stringTable[15]);
			}
			this.buffer = new byte[this.bufferLength.intValue()];
			System.arraycopy(buff, start, this.buffer, 0, this.bufferLength.intValue());
		} else
		{
			debugLog.exit(stringTable[21], className,
					stringTable[17], stringTable[12]);
			throw new KLMException(2, 1,
					stringTable[15]);
		}

		byte[] bodyLengthAsBytes = new byte[4];
		bodyLengthAsBytes[0] = buff[offset];
		offset++;
		bodyLengthAsBytes[1] = buff[offset];
		offset++;
		bodyLengthAsBytes[2] = buff[offset];
		offset++;
		bodyLengthAsBytes[3] = buff[offset];
		offset++;
		this.bodyLength = new BigInteger(bodyLengthAsBytes);
		
		byte[] dataLengthAsBytes = new byte[4];
		dataLengthAsBytes[0] = buff[offset];
		offset++;
		dataLengthAsBytes[1] = buff[offset];
		offset++;
		dataLengthAsBytes[2] = buff[offset];
		offset++;
		dataLengthAsBytes[3] = buff[offset];
		offset++;
		this.dataLength = new BigInteger(dataLengthAsBytes);
		// verifyMac reads buffer from index 12 for dataLength bytes, so dataLength + 12 must not
		// exceed the copied frame.
		if (!fitsWithin(this.dataLength, 12, this.buffer.length))
		{
			debugLog.exit(stringTable[21], className,
					stringTable[17], stringTable[12]);
			throw new KLMException(2, 1,
					stringTable[15]);
		}

		// The header and key block are parsed from buff, not from the copy, and each advances
		// offset by its own reported length.
		this.header = new EkmMessage(buff, offset);
		offset += this.header.getLength();

		this.keyInfo = new EkmResponseParser(buff, offset);
		offset += this.keyInfo.getTotalLength();
		
		System.arraycopy(buff, offset, this.prefix, 0, 2);
		offset += 2;
		byte[] payloadLengthAsBytes = new byte[2];
		payloadLengthAsBytes[0] = buff[offset];
		offset++;
		payloadLengthAsBytes[1] = buff[offset];
		offset++;
		this.payloadLength = new BigInteger(payloadLengthAsBytes);
		// The payload class is chosen by the second tag byte, not by this.type read earlier.
		// Unknown tags raise KLMException(2,6).
		byte type = this.prefix[1];
		switch (type)
		{
		case -33:
			this.payload = new RawPayload(buff, offset);
			break;
		case -42:
			this.payload = new BasicPayload(buff, offset);
			break;
		case -29:
			this.payload = new ChunkedPayload(buff, offset);
			break;
		case -2:
			this.payload = new EkmRecord(buff, offset);
			break;
		case -17:
			this.payload = new TaggedPayload(buff, offset);
			break;
		case -18:
			this.payload = new RsaPayload(buff, offset);
			break;
		default:
			debugLog.exit(stringTable[21], className,
					stringTable[17], stringTable[38]);
			throw new KLMException(2, 6, 
					stringTable[5]);
		}

		// The trailer is located through the declared payload length, not through how many bytes
		// the payload object consumed.
		offset += this.payloadLength.intValue();
		// Any KLMException from reading or checking the trailer, including the (2,2) mismatch
		// thrown here, is rethrown unchanged.
		try {
			this.checksum = new EkmPayload(buff, offset);
			if (this.checksum.verifyMac(this.buffer, 12, dataLength.intValue(), mac) == false)
			{
				debugLog.exit(stringTable[21], className,
						stringTable[17], stringTable[20]);
				throw new KLMException(2, 2,
						stringTable[33]);
			}
		} catch (KLMException ex) {
			throw passThrough(ex);
		}
		debugLog.exit(stringTable[21], className,
				stringTable[39]);
	}

	/**
	 * In the short form the frame begins at the body-length word and bodyLength alone sizes
	 * buffer. Only tag -2 payloads are accepted, and the MAC region starts at 8.
	 */
	void parseShort(byte[] buff, int offset, EkmCrypto mac) throws KLMException
	{
		debugLog.entry(stringTable[21], className,
				stringTable[10]);
		int start = offset;

		byte[] bodyLengthAsBytes = new byte[4];
		bodyLengthAsBytes[0] = buff[offset];
		offset++;
		bodyLengthAsBytes[1] = buff[offset];
		offset++;
		bodyLengthAsBytes[2] = buff[offset];
		offset++;
		bodyLengthAsBytes[3] = buff[offset];
		offset++;
		this.bodyLength = new BigInteger(bodyLengthAsBytes);
		
		byte[] dataLengthAsBytes = new byte[4];
		dataLengthAsBytes[0] = buff[offset];
		offset++;
		dataLengthAsBytes[1] = buff[offset];
		offset++;
		dataLengthAsBytes[2] = buff[offset];
		offset++;
		dataLengthAsBytes[3] = buff[offset];
		offset++;
		this.dataLength = new BigInteger(dataLengthAsBytes);

		BigInteger additional = new BigInteger("");
		this.bufferLength = this.bodyLength.add(additional);
		if (!fitsWithin(this.bufferLength, 0, buff.length - start))
		{
			debugLog.exit(stringTable[21], className,
					stringTable[44]);
			throw new KLMException(2, 1, stringTable[9]);
		}
		this.buffer = new byte[this.bufferLength.intValue()];
		System.arraycopy(buff, start, this.buffer, 0, this.bufferLength.intValue());
		// For example, a dataLength of 64 needs a buffer of at least 72 bytes.
		if (!fitsWithin(this.dataLength, 8, this.buffer.length))
		{
			debugLog.exit(stringTable[21], className,
					stringTable[44]);
			throw new KLMException(2, 1, stringTable[9]);
		}
		
		this.header = new EkmMessage(buff, offset);
		offset += this.header.getLength();

		this.keyInfo = new EkmResponseParser(buff, offset);
		offset += this.keyInfo.getTotalLength();

		System.arraycopy(buff, offset, this.prefix, 0, 2);
		offset += 2;
		byte[] payloadLengthAsBytes = new byte[2];
		payloadLengthAsBytes[0] = buff[offset];
		offset++;
		payloadLengthAsBytes[1] = buff[offset];
		offset++;
		this.payloadLength = new BigInteger(payloadLengthAsBytes);
		byte type = this.prefix[1];
		switch (type)
		{
		case -2:
			this.payload = new EkmRecord(buff, offset);
			break;
		default:
			debugLog.exit(stringTable[21], className,
					stringTable[44], stringTable[5]);
			
			throw new KLMException(2, 6, stringTable[9]);
		}

		offset += this.payloadLength.intValue();
		try {
			this.checksum = new EkmPayload(buff, offset);
			if (this.checksum.verifyMac(this.buffer, 8, dataLength.intValue(), mac) == false)
			{
				debugLog.exit(stringTable[21], className,
						stringTable[44], stringTable[22]);
				throw new KLMException(2, 2,
						stringTable[9]);
			}
		} catch (KLMException ex) {
			throw passThrough(ex);
		}
		debugLog.exit(stringTable[21], className,
				stringTable[44]);
	}

	byte getVersion()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[41]);
		debugLog.exit(stringTable[21], className,
				stringTable[8]);
		return this.version;
	}

	/**
	 * Returns the version field, the same value getVersion returns.
	 */
	byte getTag()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[31]);
		debugLog.exit(stringTable[21], className,
				stringTable[43]);
		return this.version;
	}

	/**
	 * Narrows the stored BigInteger with intValue; for a built frame this is bufferLen.
	 */
	int getTotalLength()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[26]);
		debugLog.exit(stringTable[21], className,
				stringTable[29]);
		return this.totalLength.intValue();
	}

	int getBodyLength()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[16]);
		debugLog.exit(stringTable[21], className,
				stringTable[32]);
		return this.bodyLength.intValue();
	}

	int getDataLength()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[25]);
		debugLog.exit(stringTable[21], className,
				stringTable[0]);
		return this.dataLength.intValue();
	}

	EkmMessage getHeader()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[7]);
		debugLog.exit(stringTable[21], className,
				stringTable[35]);
		return this.header;
	}

	EkmResponseParser getKeyInfo()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[2]);
		debugLog.exit(stringTable[21], className,
				stringTable[18]);
		return this.keyInfo;
	}

	byte[] getPrefix()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[34]);
		debugLog.exit(stringTable[21], className,
				stringTable[11]);
		return this.prefix;
	}

	Object getPayload()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[19]);
		debugLog.exit(stringTable[21], className,
				stringTable[3]);
		return this.payload;
	}

	int getPayloadLength()
	{
		debugLog.entry(stringTable[37], className,
				stringTable[36]);
		debugLog.exit(stringTable[21], className,
				stringTable[23]);
		return this.payloadLength.intValue();
	}

	/**
	 * For a built frame this is the allocated array size; for a parsed frame it is the number of
	 * bytes copied from the input.
	 */
	int getBufferLength()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[30]);
		debugLog.exit(stringTable[21], className,
				stringTable[40]);
		return this.bufferLength.intValue();
	}

	/**
	 * Returns the internal array itself, so changes made by a caller alter this frame's bytes.
	 */
	byte[] getBuffer()
	{
		debugLog.entry(stringTable[21], className,
				stringTable[24]);
		debugLog.exit(stringTable[21], className,
				stringTable[45]);
		return this.buffer;
	}
	byte marker;
	byte mode;
	boolean initialized = false;
	/**
	 * Each method brackets its work with entry and exit calls on this logger, and throws are
	 * preceded by an exit call.
	 */
	private KMSDebug debugLog = KMSDebug.getInstance();
	private static String className;
	/**
	 * Returns its argument unchanged, so the catch blocks rethrow the same KLMException object.
	 */
	private static KLMException passThrough(KLMException ex) {
		return ex;
	}
	/**
	 * True when 0 ≤ length and length + base ≤ limit. For example, length 20 with base 12 passes
	 * for limit 32 but fails for limit 31, and any negative length fails.
	 */
	private static boolean fitsWithin(BigInteger length, int base, int limit) {
		return length.signum() >= 0
				&& length.add(BigInteger.valueOf(base)).compareTo(BigInteger.valueOf(limit)) <= 0;
	}
	/**
	 * Holds 46 entries, filled once by the static block below; every debug call and exception
	 * message in this class indexes into it.
	 */
	private static final String[] stringTable = new String[46];
	static {
		// Two sections of length-prefixed entries, each XOR-decoded with its own seed
		String temp = "";
		int n = temp.length();
		int m = 29;
		int l = 19;
		int i = -1;
		int j = 0;
		while (true) {
			char[] c = temp.substring(++i, i + l).toCharArray();
			int k = 0;
			do {
				c[k] = (char)(c[k] ^ m ^ "0rB\031r\016Z".charAt(k % 7));
				k++;
			} while (k < c.length);
			stringTable[j++] = new String(c).intern();
			if ((i += l) < n)
				l = temp.charAt(i);
			else {
				break;
			}
		}

		temp = "";
		n = temp.length();
		m = 53;
		l = 9;
		i = -1;
		while (true) {
			char[] c = temp.substring(++i, i + l).toCharArray();
			int k = 0;
			do {
				c[k] = (char)(c[k] ^ m ^ "0rB\031r\016Z".charAt(k % 7));
				k++;
			} while (k < c.length);
			stringTable[j++] = new String(c).intern();
			if ((i += l) < n) {
				l = temp.charAt(i);
			}
			else {
				break;
			}
		}
		// className is taken from entry 1 after both sections have been filled, and every debug
		// call in this class passes it.
		className = stringTable[1];
	}
}
