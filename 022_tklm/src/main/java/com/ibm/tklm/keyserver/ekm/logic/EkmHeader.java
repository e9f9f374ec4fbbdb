/*
 * Builds and parses a fixed-layout header in a buffer of payload length plus six bytes. The layout
 * is a tag of 34,0 at offsets 2–3, a signed big-endian payload length at 4–5, version at 6, mode
 * at 8, a four-byte key id at 9–12, an entry count at 13, kind at 18 and status at 19. The
 * four-argument constructor writes these fields into a fresh buffer. The offset constructor goes
 * through parse, which validates and reads them from the caller's array and keeps its own copy of
 * the header bytes. Getters return the stored fields, logging entry and exit through the shared
 * debug instance.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmHeader {

	byte[] tag = new byte[2];
	BigInteger payloadLength;
	byte version;
	byte mode;
	byte[] keyId = new byte[4];
	BigInteger entryCount;
	byte kind;
	byte status;
	byte[] raw;
	BigInteger totalLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String[] messages = loadMessages();
	/**
	 * messages is declared first because static initializers run in text order, so this line reads
	 * an already filled array.
	 */
	private static String logClass = messages[16];


	EkmHeader(byte version, byte mode, byte kind, byte status) throws KLMException
	{
		debug.entry(messages[7], logClass, messages[27]);
		payloadLength = new BigInteger(messages[31]);
		entryCount = new BigInteger(messages[15]);
		// The six extra bytes are offsets 0–5, which come before the version byte.
		totalLength = new BigInteger((new StringBuilder()).append("").append(payloadLength.intValue() + 6).toString());
		raw = new byte[totalLength.intValue()];
		tag[0x0] = (byte)34;
		tag[0x1] = (byte)0;
		this.version = version;
		this.kind = kind;
		this.status = status;
		this.mode = mode;
		int offset = 0x2;
		System.arraycopy(tag, 0, raw, offset, tag.length);
		offset += tag.length;
		// The length field is written as the bytes 0 and 18, which parse reads back as 18, the
		// smallest payload length it accepts.
		raw[offset] = (byte)0;
		raw[++offset] = (byte)18;
		raw[++offset] = version;
		// Byte 7 is skipped, so mode lands at offset 8, where parse reads it.
		offset++;
		raw[++offset] = this.mode;
		// Key id bytes 9–12 stay zero here, and offset 13 gets the entry count 10, the lowest
		// value parse accepts.
		offset += 0x5;
		raw[offset] = (byte)10;
		// Skipping bytes 14–17 puts kind at 18 and status at 19.
		offset += 0x5;
		raw[offset] = this.kind;
		raw[++offset] = this.status;
		debug.exit(messages[7], logClass, messages[25]);
	}

	EkmHeader(byte raw[], int offset) throws KLMException
	{
		debug.entry(messages[7], logClass, messages[8]);
		parse(raw, offset);
		debug.exit(messages[7], logClass, messages[0]);
	}

	void parse(byte raw[], int start) throws KLMException
	{
		debug.entry(messages[7], logClass, messages[11]);
		int offset = start;
		// Six bytes cover the tag and length field, which must be read before the real size is
		// known.
		if(start < 0 || raw.length - start < 6)
		{
			debug.exit(messages[7], logClass, messages[24], messages[23]);
			throw new KLMException(0x2, 0xe, messages[1]);
		}
		offset += 0x2;
		System.arraycopy(raw, offset, tag, 0x0, 0x2);
		offset += 0x2;
		byte buffer[] = new byte[0x2];
		if(tag[0x0] != 34 || tag[0x1] != 0)
		{
			debug.exit(messages[7], logClass, messages[24], messages[19]);
			throw new KLMException(0x2, 0x1, messages[4]);
		}
		buffer[0x0] = raw[offset];
		offset++;
		buffer[0x1] = raw[offset];
		offset++;
		// The two bytes are read as signed big-endian, so 0x00,0x20 gives 32, while 0x80,0x00
		// gives -32768 and fails the next check.
		payloadLength = new BigInteger(buffer);
		if(payloadLength.intValue() < 18)
		{
			debug.exit(messages[7], logClass, messages[24], messages[23]);
			throw new KLMException(0x2, 0xe, messages[1]);
		}
		// The whole header must fit from start onward; a payload of 18 needs 24 bytes.
		if(payloadLength.intValue() + 6 > raw.length - start)
		{
			debug.exit(messages[7], logClass, messages[24], messages[23]);
			throw new KLMException(0x2, 0xe, messages[1]);
		}
		version = raw[offset];
		if(version == 64)
		{
			debug.exit(messages[7], logClass, messages[24], messages[12]);
			throw new KLMException(0x2, 0x15, messages[2]);
		}
		offset++;
		mode = raw[++offset];
		// The byte is promoted to int before the right shift, so the low four bits survive with
		// bit 3 sign-extended: 0x05 stays 5, and 0x2B becomes -5.
		mode <<= 0x4;
		mode >>= 0x4;
		offset++;
		System.arraycopy(raw, offset, keyId, 0x0, 0x4);
		offset += 0x4;
		byte buffer2[] = new byte[0x1];
		buffer2[0x0] = raw[offset];
		offset++;
		// A single signed byte is read here, so values 0x80–0xFF are negative and are refused
		// along with 0–9.
		entryCount = new BigInteger(buffer2);
		if(entryCount.intValue() < 10)
		{
			debug.trace(messages[7], logClass, messages[24], messages[14]);
			throw new KLMException(0x2, 0x15, messages[9]);
		}
		offset += 0x4;
		kind = raw[offset];
		offset++;
		status = raw[offset];
		offset++;
		totalLength = new BigInteger((new StringBuilder()).append("").append(payloadLength.intValue() + 6).toString());
		// The length check above keeps this copy within the input array.
		this.raw = new byte[totalLength.intValue()];
		System.arraycopy(raw, start, this.raw, 0x0, totalLength.intValue());
		debug.exit(messages[7], logClass, messages[24]);
	}

	byte getVersion()
	{
		debug.entry(messages[7], logClass, messages[13]);
		debug.exit(messages[7], logClass, messages[29]);
		return version;
	}

	byte getMode()
	{
		debug.entry(messages[7], logClass, messages[6]);
		debug.exit(messages[7], logClass, messages[3]);
		return mode;
	}

	byte[] getKeyId()
	{
		debug.entry(messages[7], logClass, messages[32]);
		debug.exit(messages[7], logClass, messages[5]);
		return keyId;
	}

	byte getKind()
	{
		debug.entry(messages[7], logClass, messages[17]);
		debug.exit(messages[7], logClass, messages[10]);
		return kind;
	}
	byte getStatus()
	{
		debug.entry(messages[7], logClass, messages[30]);
		debug.exit(messages[7], logClass, messages[22]);
		return status;
	}

	int getTotalLength()
	{
		debug.entry(messages[21], logClass, messages[20]);
		debug.exit(messages[7], logClass, messages[28]);
		return totalLength.intValue();
	}

	byte[] getRaw()
	{
		debug.entry(messages[7], logClass, messages[26]);
		debug.exit(messages[7], logClass, messages[18]);
		// The stored array itself is returned, so a caller's writes change this header's bytes.
		return raw;
	}


	private static String[] loadMessages()
	{
		String as[] = new String[33];
		int mask[] = {120, 99, 115, 19, 11, 55, 68};
		// The second call continues at the index the first one returned.
		int next = decode(as, 0, "", '\027', 23, mask);
		decode(as, next, "", '\002', 118, mask);
		return as;
	}

	// Splits the blob into chunks, each preceded by its length (the first length is given),
	// and unmasks every chunk with the key and the rotating mask.
	private static int decode(String as[], int index, String blob, char chunkLength, int key, int mask[])
	{
		int pos = 0;
		while(true)
		{
			char chars[] = blob.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do
			{
				// k restarts at zero for every chunk, so each chunk is unmasked from mask[0]
				// onward.
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			} while(++k < chars.length);
			as[index++] = new String(chars).intern();
			pos += chunkLength;
			// Once pos reaches the end of the blob, the next free index in as is returned for a
			// further call.
			if(pos >= blob.length())
				return index;
			chunkLength = blob.charAt(pos);
			pos++;
		}
	}
}
