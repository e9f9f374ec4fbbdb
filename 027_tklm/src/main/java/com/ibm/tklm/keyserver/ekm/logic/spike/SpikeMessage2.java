/*
 * Builds and parses SPIKE messages whose key block type is -2, keeping the raw bytes in data
 * alongside the decoded fields. The building constructor writes two 4-byte offsets, a
 * SpikeMessage4 header, a payload, two info bytes, a 2-byte key block length, a SpikeResponse key
 * block, and then a SpikeEnvelope2 computed over everything after the offsets. The parsing
 * constructors delegate to parse, for a 12-byte prefix that adds type, subtype and a length field,
 * or to parseCompact, for the 8-byte prefix the builder writes. Both parsers read the header,
 * payload, info bytes, key block and envelope in that order, and throw KLMException when the
 * envelope fails verifyPayload. checkRange guards the lengths taken from the input, and the
 * getters expose the fields once construction has finished.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

// A SPIKE protocol message: either built from its parts for sending, or parsed
// from received bytes in the full or the compact layout.

public class SpikeMessage2 {

	/**
	 * Shared trace logger; every entry, trace and exit call here passes strings[1] and logSource
	 * as its first two arguments.
	 */
	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Filled once by the static block; indexes 0 to 34 serve as trace method names, trace text and
	 * message-catalog keys.
	 */
	private static final String[] strings;

	private static String logSource;

	/**
	 * In the full layout this is the low six bits of the first byte, which must be 0x25; the
	 * builder sets it to 0.
	 */
	byte type;

	byte subtype;

	/**
	 * In parse this is the signed 2-byte length field after type and subtype; in the builder it is
	 * the total buffer size.
	 */
	BigInteger encodedLength;

	/**
	 * First 4-byte field of the message; parseCompact also uses it as the number of bytes to copy
	 * into data.
	 */
	BigInteger keyOffset;

	/**
	 * Second 4-byte field: the number of bytes the envelope covers, counted from the end of the
	 * prefix.
	 */
	BigInteger trailerOffset;

	SpikeMessage4 header;

	SpikeResponse2 body;

	/**
	 * Byte 1 selects the key block type and only -2 is handled; the builder writes 33 into byte 0.
	 */
	byte[] info = new byte[2];

	BigInteger extraLength;

	SpikeEnvelope2 mac;

	/**
	 * Holds a SpikeResponse once a key block of type -2 has been read or built, and stays null
	 * otherwise.
	 */
	Object keyBlock = null;

	/**
	 * The whole message: either the built buffer or a copy of the received bytes starting at
	 * offset.
	 */
	byte[] data;

	BigInteger dataLength;

	byte reservedFirst;

	byte reservedSecond;

	boolean initialized = false;

	static {
		// Each entry runs a literal through xorScramble and then xorUnscramble, and the interned
		// result is stored.
		String[] tok = { xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble("")), xorUnscramble(xorScramble("")),
				xorUnscramble(xorScramble(""))

		};

		strings = tok;
		// Passed as the second argument of every debug call, and used as a prefix in one exception
		// message in parse.
		logSource = xorUnscramble(xorScramble(""));
	}

	// Builds an outgoing message; only subtype -2 is supported.

	SpikeMessage2(SpikeMessage4 header, SpikeResponse2 payload, byte rSeqNo, byte internal, byte color,
			byte major, byte minor, byte fix, EkmCrypto crypto) throws KLMException {
		debug.entry(this.strings[1], logSource, this.strings[33]);
		int bloaty = 0;
		int papaya = 0;
		int envelopeLength = 0;
		int computedTrailerOffset = 0;

		int magic = 4;

		// the header is tagged unless the subtype is -2
		boolean taggedNumber = true;
		if (rSeqNo == -2) {
			taggedNumber = false;
		}

		this.header = new SpikeMessage4(header, internal, taggedNumber);
		int offsetIntoMessage = magic + this.header.getLength();

		byte[] responseHandlerData;
		// without a payload two empty bytes are written in its place
		if (payload != null) {
			responseHandlerData = new byte[payload.getTotalLength()];
			System.arraycopy(payload.getRaw(), 0, responseHandlerData, 0, responseHandlerData.length);
			// parse the copy; the result is not kept
			new SpikeResponse2(responseHandlerData, 0);
		} else {
			debug.trace(this.strings[1], logSource, this.strings[33], this.strings[32]);
			responseHandlerData = new byte[2];
		}
		// The extra 4 accounts for the two info bytes and the 2-byte key block length.
		offsetIntoMessage += (responseHandlerData.length + 4);

		Object tag = null;
		if (rSeqNo == -2)
		{
			SpikeResponse responseHandler = new SpikeResponse(color, major, minor, fix);

			offsetIntoMessage += responseHandler.getTotalLength();

			this.keyBlock = responseHandler;
			byte[] responseObjectData = responseHandler.getBuffer();

			// Worked example with a 20-byte header, a 10-byte payload and a 30-byte key block:
			// offsetIntoMessage goes 24, 38, 68, so envelopeLength is 64. That is exactly the
			// number of bytes from index 8 up to the envelope start at 72.
			envelopeLength = offsetIntoMessage - 4;

			// Writing E for the envelope header length of 1073, the example gives 68 + E here and
			// a buffer of 72 + E bytes; the final copy needs env1's total length to fit into the
			// last E bytes.
			computedTrailerOffset = offsetIntoMessage + SpikeEnvelope2.getHeaderLength(1073);

			offsetIntoMessage = computedTrailerOffset + 4;
			this.data = new byte[offsetIntoMessage];
			this.dataLength = new BigInteger(new String(this.data.length + ""));


			// envelope appended after the key block
			SpikeEnvelope2 env1;

			// extra length of keyblock
			this.extraLength = new BigInteger(new String(responseObjectData.length + ""));

			// keyOffset takes computedTrailerOffset and trailerOffset takes envelopeLength, in the
			// same order the two values are written into the first eight bytes.
			this.trailerOffset = new BigInteger(new String(envelopeLength + ""));

			this.keyOffset = new BigInteger(new String(computedTrailerOffset + ""));

			this.encodedLength = new BigInteger(new String(offsetIntoMessage + ""));

			papaya = 0;

			// No type byte is written, so built messages keep type 0.
			this.type = 0;

			this.subtype = rSeqNo;
			// info marker byte
			this.info[0] = (byte) 33;

			// the subtype selects the key block type
			this.info[1] = rSeqNo;

			// key offset
			System.arraycopy(SpikeLogic.IntToByteArray(computedTrailerOffset, 4), 0, this.data, papaya, 4);
			papaya += 4;

			// trailer offset
			System.arraycopy(SpikeLogic.IntToByteArray(envelopeLength, 4), 0, this.data, papaya, 4);
			papaya += 4;

			// the request header lands here
			System.arraycopy(this.header.getMessage(), 0, this.data, papaya,
					this.header.getLength());
			papaya += this.header.getLength();

			// payload lands here
			System.arraycopy(responseHandlerData, 0, this.data, papaya,
					responseHandlerData.length);
			papaya += responseHandlerData.length;

			// info marker and subtype
			this.data[papaya++] = (byte) 33;
			this.data[papaya++] = rSeqNo;

			// length of the key block
			System.arraycopy(SpikeLogic.IntToByteArray(responseObjectData.length, 2), 0, this.data,
					papaya, 2);
			papaya += 2;


			// key block
			System.arraycopy(responseObjectData, 0, this.data, papaya, responseObjectData.length);
			papaya += responseObjectData.length;

			// envelope over the message built so far
			env1 = new SpikeEnvelope2(this.data, 8, envelopeLength, 1073, crypto, header.getSubType());

			// env1 reads data from index 8 for envelopeLength bytes, so it has to be created after
			// the key block copy; its encoding then fills the tail of the buffer.
			System.arraycopy(env1.getEncoded(), 0, this.data, papaya, env1.getTotalLength());

			debug.exit(this.strings[1], logSource, this.strings[33]);
			return;
		}

		debug.exit(this.strings[1], logSource, this.strings[33], this.strings[31]);
		// Any subtype other than -2 ends here after the header has already been built, and no data
		// buffer is produced.
		throw new KLMException(2, 6,
				MessageCatalog.getBundle().getString(this.strings[15]));
	}

	// Parses a message in the full layout.

	SpikeMessage2(byte[] clientData, int offset, EkmCrypto crypto, ProtocolSession session) throws KLMException {
		debug.entry(this.strings[1], logSource, this.strings[12]);
		debug.trace(this.strings[1], logSource, this.strings[12], String.valueOf(offset));
		// parse fills this object's fields; any KLMException it throws leaves the constructor
		// unfinished.
		parse(clientData, offset, crypto, session);
		debug.exit(this.strings[1], logSource, this.strings[12]);

	}

	// Parses a message in the compact layout.

	SpikeMessage2(byte[] clientData, int offset, boolean accelerated, EkmCrypto crypto, ProtocolSession session)
			throws KLMException {
		debug.entry(this.strings[1], logSource, this.strings[12]);
		debug.trace(this.strings[1], logSource, this.strings[30], String.valueOf(offset));
		// Selects the layout without type, subtype or length bytes.
		parseCompact(clientData, offset, crypto, session);
		debug.exit(this.strings[1], logSource, this.strings[12]);

	}

	void parse(byte[] clientData, int offset, EkmCrypto crypto, ProtocolSession session)
			throws KLMException {
		int papaya = 0;
		debug.entry(this.strings[1], logSource, this.strings[21]);

		papaya = offset;
		// The 12 bytes checked cover type, subtype, the 2-byte length and the two 4-byte offsets,
		// which are all read below.
		checkRange(clientData, offset, 12);
		byte version = (byte) (clientData[papaya] >> 7);
		version = (byte) ((clientData[papaya] << 1) >> 7);
		// Masking with 0x3f keeps the low six bits, so first bytes of 0xE5 and 0xA5 both yield
		// 0x25.
		this.type = (byte) (clientData[papaya] & 0x3f);
		papaya++;

		// Only type 0x25 is accepted.
		if (this.type != 0x25) {
			debug.exit(this.strings[1], logSource, this.strings[21], this.strings[24] + this.type);
			throw new KLMException(2, 1, this.strings[26], new Object[] { this.strings[28] });
		}
		// Next field is the subtype.
		this.subtype = clientData[papaya];
		papaya++;

		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[13] + this.subtype);
		byte[] temp = new byte[2];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;
		// A two-byte array gives a signed big-endian value: 0x01 0x2C gives 300, while a first
		// byte of 0x80 or higher gives a negative number.
		this.encodedLength = new BigInteger(temp);
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[14]
				+ this.encodedLength.intValue());

		this.dataLength = this.encodedLength.add(new BigInteger(new String("")));
		// Allocate the data buffer
		checkRange(clientData, offset, this.dataLength.intValue());
		// The copy starts at offset, so it includes the prefix, and the envelope span below is
		// measured from index 12 of this copy.
		this.data = new byte[this.dataLength.intValue()];
		// keep a copy of the message
		System.arraycopy(clientData, offset, this.data, 0, this.dataLength.intValue());
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[17] + papaya);

		// We are now positioned at the keyOffset field of the header to a SPIKE message

		// Get offset to key block, doesn't verify here

		temp = new byte[4];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;
		temp[2] = clientData[papaya];
		papaya++;
		temp[3] = clientData[papaya];
		papaya++;

		this.keyOffset = new BigInteger(temp);
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[19]
				+ this.keyOffset.intValue());

		// trailer offset
		temp = new byte[4];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;
		temp[2] = clientData[papaya];
		papaya++;
		temp[3] = clientData[papaya];
		papaya++;

		// This value later bounds the checkRange on data and sets the span that verifyPayload
		// covers.
		this.trailerOffset = new BigInteger(temp);
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[20]
				+ this.trailerOffset.intValue());

		// message header
		this.header = new SpikeMessage4(clientData, papaya);

		// The header's own length places the payload, and the payload's total length then places
		// the info bytes.
		papaya += this.header.getLength();

		// payload
		this.body = new SpikeResponse2(clientData, papaya);

		// skip past the payload
		papaya += this.body.getTotalLength();
		// The four bytes checked are the two info bytes plus the 2-byte key block length.
		checkRange(clientData, papaya, 4);

		// two info bytes; the second selects the key block type
		System.arraycopy(clientData, papaya, this.info, 0, 2);
		papaya += 2;

		temp = new byte[2];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;

		this.extraLength = new BigInteger(temp);
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[23]
				+ this.extraLength.intValue());

		// start of the key block
		debug.trace(this.strings[1], logSource, this.strings[21], this.strings[25] + papaya);

		// The switch tests info[1] from the message body, not the subtype read from byte 1.
		switch (this.info[1]) {
			case -2:
			{
				this.keyBlock = new SpikeResponse(clientData, papaya);
				debug.trace(this.strings[1], logSource, this.strings[21], this.strings[27]
						+ ((SpikeResponse)this.keyBlock).getTotalLength());
				// The cursor moves by the declared extraLength rather than by the parsed key
				// block's length, so the length field alone locates the envelope.
				checkRange(clientData, papaya, this.extraLength.intValue());
				papaya += this.extraLength.intValue();
				// the envelope follows the key block
				debug.trace(this.strings[1], logSource, this.strings[21], this.strings[16] + papaya);
				// trailerOffset must not exceed the size of the copied message before verification
				// can read that span.
				checkRange(this.data, 0, this.trailerOffset.intValue());

				this.mac = new SpikeEnvelope2(clientData, papaya);
				// Verification takes the message copy, start index 12, span trailerOffset and the
				// header's subtype; a false result stops parsing with codes 2 and 2.
				if (!this.mac.verifyPayload(this.data, 12, this.trailerOffset.intValue(), crypto, header.getSubType())) {
					debug.exit(this.strings[1], logSource, this.strings[21], this.strings[5]);
					throw new KLMException(2, 2, logSource
							+ this.strings[18] + MessageCatalog.getBundle().getString(this.strings[9]));
				}
				debug.exit(this.strings[1], logSource, this.strings[22]);
				return;
			}


			default:
			{
				// unknown subtype
				debug.exit(this.strings[1], logSource, this.strings[3], this.strings[8]
						+ this.info[1]);
				// Uses the same codes and catalog message as the builder's unsupported-subtype
				// case.
				throw new KLMException(2, 6,
						MessageCatalog.getBundle().getString(this.strings[15]));
			}
		} // end switch


	} // end parse

	void parseCompact(byte[] clientData, int offset, EkmCrypto crypto, ProtocolSession session)
			throws KLMException {
		int papaya = 0;
		debug.entry(this.strings[1], logSource, this.strings[3]);

		// The compact layout has no type and no subtype field.
		papaya = offset;
		// The 8 bytes checked hold the two 4-byte offsets, the only prefix in this layout.
		checkRange(clientData, offset, 8);

		byte[] temp = new byte[4];
		// key offset
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;
		temp[2] = clientData[papaya];
		papaya++;
		temp[3] = clientData[papaya];
		papaya++;

		this.keyOffset = new BigInteger(temp);

		debug.exit(this.strings[1], logSource, this.strings[6] + this.keyOffset.intValue());

		temp = new byte[4];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;
		temp[2] = clientData[papaya];
		papaya++;
		temp[3] = clientData[papaya];
		papaya++;
		this.trailerOffset = new BigInteger(temp);

		debug.exit(this.strings[1], logSource, this.strings[4] + this.trailerOffset.intValue());

		// allocate the data buffer
		this.dataLength = this.keyOffset.add(new BigInteger(new String("")));
		// In this layout the first field, keyOffset, gives the number of bytes copied into data.
		checkRange(clientData, offset, this.dataLength.intValue());
		this.data = new byte[this.dataLength.intValue()];
		// keep a copy of the message
		System.arraycopy(clientData, offset, this.data, 0, this.dataLength.intValue());
		// message header
		this.header = new SpikeMessage4(clientData, papaya);

		papaya += this.header.getLength();
		// payload
		this.body = new SpikeResponse2(clientData, papaya);
		// skip past the payload
		papaya += this.body.getTotalLength();
		checkRange(clientData, papaya, 4);

		// two info bytes; the second selects the key block type
		System.arraycopy(clientData, papaya, this.info, 0, 2);
		papaya += 2;

		temp = new byte[2];
		temp[0] = clientData[papaya];
		papaya++;
		temp[1] = clientData[papaya];
		papaya++;

		this.extraLength = new BigInteger(temp);

		switch (this.info[1]) {
			case -2: {
				this.keyBlock = new SpikeResponse(clientData, papaya);
				checkRange(clientData, papaya, this.extraLength.intValue());
				papaya += this.extraLength.intValue();
				// the envelope follows the key block
				debug.exit(this.strings[1], logSource, this.strings[3], this.strings[7]
						+ this.extraLength.intValue());
				checkRange(this.data, 0, this.trailerOffset.intValue());
				this.mac = new SpikeEnvelope2(clientData, papaya);
				// Start index 8 matches the builder, which computes its envelope from index 8.
				if (!this.mac.verifyPayload(this.data, 8, this.trailerOffset.intValue(), crypto, header.getSubType())) {
					debug.exit(this.strings[1], logSource, this.strings[3], this.strings[5]);
					throw new KLMException(2, 2,
							MessageCatalog.getBundle().getString(this.strings[9]));
				}
				debug.exit(this.strings[1], logSource, this.strings[3]);
				return;
			}

			default: {
				// unknown subtype
				debug.exit(this.strings[1], logSource, this.strings[3], this.strings[8]
						+ this.info[1]);
				// Unlike parse, this passes strings[10] directly as the message instead of looking
				// it up in the catalog.
				throw new KLMException(2, 6, this.strings[10]);
			}
		}
	} // end compact


	byte getType() {
		// return just the raw type
		return this.type;
	}

	/**
	 * Returns the same field as getType.
	 */
	byte getTypeByte() {
		return this.type;
	}

	int getEncodedLength() {
		debug.entry(this.strings[1], logSource, this.strings[29]);
		debug.exit(this.strings[1], logSource, this.strings[29]);
		// encodedLength is set only by parse and the builder; after parseCompact it is null, so
		// this call suits only those messages.
		return this.encodedLength.intValue();
	}

	int getKeyOffset() {
		debug.entry(this.strings[1], logSource, this.strings[0]);
		debug.exit(this.strings[1], logSource, this.strings[0]);
		// The value comes from at most four bytes or an int, so intValue loses nothing.
		return this.keyOffset.intValue();
	}

	int getTrailerOffset() {
		debug.entry(this.strings[1], logSource, this.strings[2]);
		debug.exit(this.strings[1], logSource, this.strings[2]);
		return this.trailerOffset.intValue();
	}

	SpikeMessage4 getHeader() {
		return this.header;
	}

	SpikeResponse2 getBody() {
		return this.body;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller alter this message.
	 */
	byte[] getInfo() {
		return this.info;
	}

	Object getKeyBlock() {
		// Callers cast this to SpikeResponse for key block type -2, the only type that sets it.
		return this.keyBlock;
	}


	// Length of the key block.

	int getExtraLength() {
		debug.entry(this.strings[1], logSource, this.strings[11]);
		debug.exit(this.strings[1], logSource, this.strings[11]);
		return this.extraLength.intValue();
	}

	int getDataLength() {
		debug.entry(this.strings[1], logSource, this.strings[34]);
		debug.exit(this.strings[1], logSource, this.strings[34]);
		// Equals the size of data once parsing or building has completed.
		return this.dataLength.intValue();
	}

	byte[] getData() {
		// Returns the internal buffer itself, not a copy.
		return this.data;
	}

	private void checkRange(byte[] buf, int start, int length) throws KLMException {
		// The check compares length with buf.length - start instead of computing start + length,
		// which avoids int overflow. For example, with a 10-byte buffer, start 8 and length 3, 3 >
		// 2 throws, while start 10 and length 0 passes.
		if (buf == null || start < 0 || length < 0 || start > buf.length || length > buf.length - start) {
			throw new KLMException(2, 1, this.strings[26], new Object[] { this.strings[28] });
		}
	}


	// String decoding: a single character gets an extra mask, then every
	// character is XORed with a five-value key cycle.

	private static char[] xorScramble(String s) {
		// Only one-character inputs change here, by an extra XOR with 0x12; longer inputs are
		// returned as their plain char array.
		char[] block = s.toCharArray();
		if (block.length == 1) {
			block[0] ^= 0x12;
		}
		return block;
	}
	private static String xorUnscramble(char[] block) {
		char sh;
		for (int i = 0; i < block.length; i++) {
			//  18 is the key for i % 5 == 4
			sh = 18;
			// The key depends on the index modulo 5; for example, index 7 gives 7 % 5 = 2, so it
			// is XORed with 106.
			switch (i % 5) {
				case 0:
					sh = 78;
					break;
				case 1:
					sh = 124;
					break;
				case 2:
					sh = 106;
					break;
				case 3:
					sh = 7;
					break;
			}
			block[i] = (char) (block[i] ^ sh);
		}
		// Interning means equal results share one String instance.
		return (new String(block)).intern();
	}
} // end class SpikeMessage2
