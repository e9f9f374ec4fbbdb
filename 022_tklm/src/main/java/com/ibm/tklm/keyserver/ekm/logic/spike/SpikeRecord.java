/*
 * Builds and parses a binary key record. Its layout is a 4-byte sequence value, a 4-byte data
 * length, a DeviceRecord, a SpikeResponse (or two zero bytes when none is given), a type byte and
 * a version byte, a 2-byte key length, the key packet data and a trailing SpikeMessage that
 * carries a MAC. The first constructor writes these parts into encoded and computes the MAC with
 * EkmCryptoUtil. The other constructors read a buffer through parse, which expects a tag byte, a
 * version byte and a 2-byte record length first, or through parseWithoutKey, which starts at the
 * sequence value; both then verify the MAC. Only key version byte -2 is handled on any path, and
 * other values throw KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.message.Lookup;

import java.math.BigInteger;

/**
 * Spike Record
 */
public class SpikeRecord {
	/**
	 * Low six bits of the first byte when parsed, which must be 37; set to 0 when building.
	 */
	byte tag;
	byte version;
	BigInteger recordLength;
	BigInteger sequence;
	BigInteger dataLength;
	DeviceRecord header;
	SpikeResponse trailer;
	/**
	 * Key packet type and version bytes; index 1 selects the key format, and only -2 is accepted.
	 */
	byte[] typeBytes = new byte[2];
	BigInteger keyLength;
	SpikeMessage mac;
	/**
	 * Holds a KeyPacketHeader once one is built or parsed, otherwise null.
	 */
	Object keyInfo = null;
	/**
	 * Whole record bytes, either assembled by the first constructor or copied from the input
	 * buffer when parsing; the MAC is computed or checked over a slice of it.
	 */
	byte[] encoded;
	BigInteger bodyLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String logClass;
	byte spareA;
	byte spareB;
	boolean active = false;
	
	private static final String[] strings;
	static {
		// Fills a 50-slot string table at class load. Each chunk is XORed position by position
		// with the mask combined with one of seven keys picked by index mod 7, and the character
		// after a chunk gives the next chunk's length. When the first packed source runs out, the
		// loop switches once to a second source with a new mask and chunk length 4, then stops.
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 8;
		int pos = -1;
		int mask = 54;
		boolean secondPart = false;
		// each packed string holds length-prefixed chunks, xor-encoded with a rotating key
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			char chars[] = chunk.toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 7) {
				case 0:
					key = 4;
					break;

				case 1:
					key = 83;
					break;

				case 2:
					key = 54;
					break;

				case 3:
					key = 44;
					break;

				case 4:
					key = 122;
					break;

				case 5:
					key = 106;
					break;

				default:
					key = 74;
					break;
				}
				chars[index] = (char)(chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!secondPart) {
				packed = "";
				packedLength = packed.length();
				chunkLength = 4;
				pos = -1;
				mask = 13;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
		// Passed as the second argument of every debug entry, trace and exit call.
		logClass = strings[47];
	}

	/**
	 * Builds a record for sending. Only spareA == -2 is supported; any other value throws
	 * KLMException after the header copy is made. spareB and the challenge flag go to the
	 * DeviceRecord copy, and spareC to spareF go to the KeyPacketHeader.
	 */
	SpikeRecord(DeviceRecord header, SpikeResponse trailer, byte spareA, byte spareB, byte spareC, byte spareD, byte spareE, byte spareF, EkmCryptoUtil crypto) throws KLMException {

		{
			this.debug.entry(strings[38], logClass, strings[35]);
		}


		boolean challenge = true;
		if (spareA == -2)
			challenge = false;
		this.header = new DeviceRecord(header, spareB, challenge);
		int messageSize = 4 + this.header.getLength();
		byte[] trailerArray;

		if (trailer != null) {
			trailerArray = new byte[trailer.getTotalLength()];
			
			// Copies the response bytes so encoded is filled from this record's own array; the
			// SpikeResponse built from the copy is not kept.
			System.arraycopy(trailer.getRaw(), 0, trailerArray, 0, trailerArray.length);
			new SpikeResponse(trailerArray, 0); // parse the copied response
		} else {
			{
				this.debug.trace(strings[38], logClass, strings[27],  strings[39]);
			}
			trailerArray = new byte[2]; // always 00 00
		}
		messageSize += trailerArray.length + 4;
		if (spareA == -2) {
			KeyPacketHeader keyOverhead = new KeyPacketHeader(spareC, spareD, spareE, spareF);
			messageSize += keyOverhead.getLength(); // add space for the key packet header
			this.keyInfo = keyOverhead;
			byte[] pkc = keyOverhead.getData();
			int dataLength = messageSize - 4;
			// The same 1073 is passed to the SpikeMessage below, so the two must stay equal.
			messageSize += SpikeMessage.computeHeaderSize(1073); // add space for MAC header
			// Example: a 20-byte header, no trailer (2 bytes) and a 10-byte key overhead give
			// 4+20=24, then 24+2+4=30, then 40, so dataLength is 36. Adding the MAC header size H
			// makes the sequence 40+H and the total 44+H bytes.
			int sequenceValue = messageSize;
			messageSize += 4;
			this.encoded = new byte[messageSize];
			this.bodyLength = new BigInteger("" + this.encoded.length);
			this.keyLength = new BigInteger("" + pkc.length);
			this.dataLength = new BigInteger("" + dataLength);
			this.sequence = new BigInteger("" + sequenceValue);
			this.recordLength = new BigInteger("" + messageSize);
			int cursor = 0;
			this.tag = 0;
			this.version = spareA;
			this.typeBytes[0] = 33;
			this.typeBytes[1] = spareA;
			// Fields are written in the order parseWithoutKey reads them: sequence, then data
			// length.
			System.arraycopy(SpikeLogic.IntToByteArray(sequenceValue, 4), 0, this.encoded, cursor, 4); // sequence
			cursor += 4;
			System.arraycopy(SpikeLogic.IntToByteArray(dataLength, 4), 0, this.encoded, cursor, 4); // data len
			cursor += 4;
			System.arraycopy(this.header.getData(), 0, this.encoded, cursor, this.header.getLength());
			cursor += this.header.getLength();
			System.arraycopy(trailerArray, 0, this.encoded, cursor, trailerArray.length);
			cursor += trailerArray.length;
			this.encoded[cursor++] = 33; // key packet header - type
			this.encoded[cursor++] = spareA; // key packet header - version
			System.arraycopy(SpikeLogic.IntToByteArray(pkc.length, 2), 0, this.encoded, cursor, 2); // length of the packet
			cursor += 2;
			System.arraycopy(pkc, 0, this.encoded, cursor, pkc.length);
			cursor += pkc.length;
			// The MAC covers dataLength bytes starting at offset 8, just past the sequence and
			// data length fields.
			SpikeMessage message = new SpikeMessage(this.encoded, 8, dataLength, 1073, crypto, header.getFlags2());
			System.arraycopy(message.getData(), 0, this.encoded, cursor, message.getDataLength()); // add the mac
			{
				this.debug.exit(strings[38], logClass, strings[27]);
			}
		} else {
			{
				this.debug.exit(strings[38], logClass, strings[27],  strings[7]);
			}
			throw new KLMException(2, 6, NistKLMTpp.getMessages().getString(strings[11]));
		}

	}

	/**
	 * Reads a record that begins with the tag byte; all fields are filled by parse.
	 */
	SpikeRecord(byte[] buffer, int start, EkmCryptoUtil crypto, Lookup l) throws KLMException {

		this.debug.entry(strings[38], logClass, strings[4]);

		this.debug.trace(strings[38], logClass, strings[4],  String.valueOf(start));
		parse(buffer, start, crypto, l);
		this.debug.exit(strings[38], logClass, strings[4]);
	}

	/**
	 * Reads a record that begins directly at the sequence value, through parseWithoutKey.
	 */
	SpikeRecord(byte[] buffer, int start, boolean hasKey, EkmCryptoUtil crypto, Lookup l) throws KLMException {
		this.debug.entry(strings[12], logClass, strings[34]);
		this.debug.trace(strings[38], logClass, strings[36],  String.valueOf(start));
		parseWithoutKey(buffer, start, crypto, l);
		this.debug.exit(strings[38], logClass, strings[4]);
	}

	void parse(byte[] buffer, int start, EkmCryptoUtil crypto, Lookup l) throws KLMException {
		int cursor = 0;

		{
			this.debug.entry(strings[38], logClass, strings[0]);

		}		
		cursor = start;
		byte highBit = (byte)(buffer[cursor] >> 7);
		byte secondBit = (byte)(buffer[cursor] << 1 >> 7);
		
		try {
			// Only the low six bits are compared, so for example 0xE5 masks to 0x25, which is 37,
			// and passes.
			tag = (byte)(buffer[cursor] & 0x3F);		
			cursor++;
			if (tag != 37) {
				this.debug.exit(strings[38], logClass, strings[24],  strings[42] + tag);
				throw new KLMException(2, 1, strings[6], new Object[] { strings[48] });
			}
		} catch (KLMException ee) {
			throw passException(ee);
		}
		
		version = buffer[cursor++];
		this.debug.trace(strings[38], logClass, strings[24],  strings[26] + version);

		byte enc[] = new byte[2];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		// BigInteger(byte[]) reads big-endian two's complement, so 01 2C gives 300 and a set top
		// bit gives a negative length.
		recordLength = new BigInteger(enc);
		this.debug.trace(strings[38], logClass, strings[24],  strings[20] + recordLength.intValue());
		bodyLength = recordLength.add(new BigInteger(""));
		encoded = new byte[bodyLength.intValue()];
		// The buffer must hold bodyLength bytes from start, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(buffer, start, encoded, 0, bodyLength.intValue());
		this.debug.trace(strings[38], logClass, strings[24],  strings[19] + cursor);
		enc = new byte[4];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		enc[2] = buffer[cursor++];
		enc[3] = buffer[cursor++];
		sequence = new BigInteger(enc);
		this.debug.trace(strings[38], logClass, strings[24],  strings[45] + sequence.intValue());
		enc = new byte[4];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		enc[2] = buffer[cursor++];
		enc[3] = buffer[cursor++];
		dataLength = new BigInteger(enc);
		this.debug.trace(strings[38], logClass, strings[24],  strings[9] + dataLength.intValue());
		
		// DeviceRecord and SpikeResponse report their own lengths, which move the cursor; the read
		// order must match the written order.
		header = new DeviceRecord(buffer, cursor);
		cursor += header.getLength();

		trailer = new SpikeResponse(buffer, cursor);
		cursor += trailer.getTotalLength();
		System.arraycopy(buffer, cursor, typeBytes, 0, 2);
		cursor += 2;
		enc = new byte[2];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		keyLength = new BigInteger(enc);
		this.debug.trace(strings[38], logClass, strings[24],  strings[10] + keyLength.intValue());
		this.debug.trace(strings[38], logClass, strings[24],  strings[33] + cursor);

		// Only -2 is handled; any other value falls through to the throw below.
		switch (typeBytes[1]) {
		case -2:
			keyInfo = new KeyPacketHeader(buffer, cursor);
			this.debug.trace(strings[38], logClass, strings[24],  strings[28] + ((KeyPacketHeader) keyInfo).getLength());

			// The cursor moves by the declared key length rather than the parsed header's length,
			// so the MAC is read where the length field points.
			cursor += keyLength.intValue();

			try {
				this.debug.trace(strings[38], logClass, strings[24], strings[29] + cursor);
				mac = new SpikeMessage(buffer, cursor);
				// Checks dataLength bytes of encoded from offset 12; a mismatch throws
				// KLMException with codes 2 and 2.
				if (!mac.verifyMac(encoded, 12, dataLength.intValue(), crypto, header.getFlags2())) {
					this.debug.exit(strings[38], logClass, strings[24], strings[8]);
					throw new KLMException(2, 2, logClass + strings[1] + NistKLMTpp.getMessages().getString(strings[30]));
				}
			} catch (KLMException ee) {
				throw passException(ee);
			}
			this.debug.exit(strings[38], logClass, strings[18]);
			return;

		}

		this.debug.exit(strings[38], logClass, strings[2], strings[40] + typeBytes[1]);

		throw new KLMException(2, 6, 
				NistKLMTpp.getMessages().getString(strings[37]));

	}

	void parseWithoutKey(byte[] buffer, int start, EkmCryptoUtil crypto, Lookup l) throws KLMException {
		int cursor = 0;
		
		{
			this.debug.entry(strings[38], logClass, strings[21]);
		}
		
		cursor = start;
		byte enc[] = new byte[4];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		enc[2] = buffer[cursor++];
		enc[3] = buffer[cursor++];
		sequence = new BigInteger(enc);
		this.debug.exit(strings[38], logClass, strings[41] + sequence.intValue());
		enc = new byte[4];
		enc[0] = buffer[cursor++];
		enc[1] = buffer[cursor++];
		enc[2] = buffer[cursor++];
		enc[3] = buffer[cursor++];
		dataLength = new BigInteger(enc);
		this.debug.exit(strings[38], logClass, strings[46] + dataLength.intValue());
		// The sequence value sets how many bytes are copied into encoded; in records built by the
		// first constructor it equals the total length minus 4.
		bodyLength = sequence.add(new BigInteger(""));
		encoded = new byte[bodyLength.intValue()];
		System.arraycopy(buffer, start, encoded, 0, bodyLength.intValue());

		header = new DeviceRecord(buffer, cursor);
		cursor += header.getLength();
		trailer = new SpikeResponse(buffer, cursor);
		cursor += trailer.getTotalLength();
		System.arraycopy(buffer, cursor, typeBytes, 0, 2);
		cursor += 2;
		enc = new byte[2];

		try {
			enc[0] = buffer[cursor++];
			enc[1] = buffer[cursor++];
			keyLength = new BigInteger(enc);
			// Any version byte other than -2 throws before the key length is used.
			switch (typeBytes[1]) {
				case -2:
					this.keyInfo = new KeyPacketHeader(buffer, cursor);
					break;
				default:
					this.debug.exit(strings[38], logClass, strings[2], strings[22] + typeBytes[1]);
					throw new KLMException(2, 6, strings[23]);
			}

			cursor += keyLength.intValue();
			try {
				this.debug.exit(strings[38], logClass, strings[2], strings[17] + keyLength.intValue());
				mac = new SpikeMessage(buffer, cursor);
				// Offset 8 matches the span the first constructor MACs.
				if (!mac.verifyMac(encoded, 8, dataLength.intValue(), crypto, header.getFlags2())) {
					this.debug.exit(strings[38], logClass, strings[2], strings[32]);
					throw new KLMException(2, 2, NistKLMTpp.getMessages().getString(strings[25]));
				}
			} catch (KLMException ee) {
				throw passException(ee);
			}
			this.debug.exit(strings[38], logClass, strings[2]);
		} catch (KLMException ee) {
			throw passException(ee);
		}
        
	}

	byte getTag() {
		return tag;
	}

	byte getTagByte() {
		return tag;
	}

	/**
	 * The int getters return intValue of the stored BigInteger, which keeps only its low 32 bits.
	 */
	int getRecordLength() {
		{
			this.debug.entry(strings[38], logClass, strings[44]);
		}
		this.debug.exit(strings[38], logClass, strings[15]);
		return recordLength.intValue();
	}

	int getSequence() {
		{
			this.debug.entry(strings[38], logClass, strings[49]);
		}
		this.debug.exit(strings[38], logClass, strings[16]);
		return sequence.intValue();
	}

	int getDataLength() {
		{
			this.debug.entry(strings[38], logClass, strings[5]);
		}
		this.debug.exit(strings[38], logClass, strings[43]);
		return dataLength.intValue();
	}

	DeviceRecord getHeader() {
		return header;
	}

	SpikeResponse getTrailer() {
		return trailer;
	}

	byte[] getTypeBytes() {
		return typeBytes;
	}

	Object getKeyInfo() {
		return keyInfo;
	}

	int getKeyLength() {
		{
			this.debug.entry(strings[38], logClass, strings[13]);
		}
		this.debug.exit(strings[38], logClass, strings[31]);
		return keyLength.intValue();
	}

	int getBodyLength() {
		{
			this.debug.entry(strings[38], logClass, strings[3]);
		}
		this.debug.exit(strings[38], logClass, strings[14]);
		return bodyLength.intValue();
	}

	/**
	 * Returns the internal array itself, so a caller's writes change this record's bytes.
	 */
	byte[] getEncoded() {
		return encoded;
	}

	/**
	 * Returns its argument unchanged, so each catch block rethrows the original exception.
	 */
	private static KLMException passException(KLMException e) {
		return e;
	}

}
