/*
 * Builds and parses one framed binary packet: an optional outer tag byte, type byte and 2-byte
 * length, then two 4-byte length fields, a record section, a key block header, an inner '!' tag
 * with type byte and 2-byte payload length, the payload, and a trailing digest block. The
 * many-argument constructor encodes the sections into buffer in that order and appends a digest
 * over the span from the record section through the payload. The two byte-array constructors go
 * through parse or parseAlternate, which bounds-check lengths, copy the packet into buffer, build
 * the typed payload and verify the digest. Both paths fill the same fields, which the getters
 * return.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmPacket {

	/**
	 * After parse this holds only the low six bits of the first byte; the build path sets it to
	 * '%'.
	 */
	byte marker;
	byte typeByte;
	/**
	 * Parsed as the signed 2-byte big-endian value after the type byte; set to dataExtents on
	 * build.
	 */
	BigInteger totalLength;
	BigInteger bodyLength;
	/**
	 * Length of the span the digest covers, which starts at buffer offset 12 for tagged packets
	 * and 8 for untagged ones.
	 */
	BigInteger dataLength;
	EkmRecord header;
	KeyBlockHeader keyInfo;
	/**
	 * Inner tag pair: the tag byte, then the payload type that selects the payload class.
	 */
	byte[] headerBytes = new byte[2];
	BigInteger payloadLength;
	KeyBlobHeader hashBlock;
	/**
	 * Holds whichever payload class the type byte selected, so callers must cast the result of
	 * getPayload.
	 */
	Object payload = null;
	/**
	 * The whole encoded packet, either written by the builder or copied from the input from the
	 * packet start.
	 */
	byte[] buffer;
	BigInteger bufferLength;

	byte reservedByteP;
	byte reservedByteQ;
	boolean reservedFlag = false;

	private KMSDebug logger = KMSDebug.getInstance();

	/**
	 * Table of 25 trace strings, indexed by every logger call in this class and filled once by the
	 * static block.
	 */
	private static final String[] strings;

	/**
	 * Passed as the second argument to every logger entry and exit call.
	 */
	private static String logSourceTag;

	static {
		// Each pass decodes the current encodedString, stores it in slot i, then sets the next
		// text, slot and state, so slots fill in order from 0 to 24.
		String decodedString;
		String[] decodedStrings = new String[25];
		String[] strings2 = decodedStrings;
		int i = 0;
		String encodedString = new String(
				"");
		// -1 matches no case, so the first pass takes the default branch and fills slot 0.
		int opCode = -1;
		while (true) {
			char[] decodedCharArray = decodeChars(encodedString);
			decodedString = decodeString(decodedCharArray);
			switch (opCode) {
			case 0:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 2;
				encodedString = new String(
						"");
				opCode = 1;
				continue;
			case 1:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 3;
				encodedString = new String(
						"");
				opCode = 2;
				continue;
			case 2:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 4;
				encodedString = new String(
						"");
				opCode = 3;
				continue;
			case 3:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 5;
				encodedString = new String(
						"");
				opCode = 4;
				continue;
			case 4:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 6;
				encodedString = new String(
						"");
				opCode = 5;
				continue;
			case 5:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 7;
				encodedString = new String(
						"");
				opCode = 6;
				continue;
			case 6:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 8;
				encodedString = new String(
						"");
				opCode = 7;
				continue;
			case 7:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 9;
				encodedString = new String(
						"");
				opCode = 8;
				continue;
			case 8:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 10;
				encodedString = new String(
						"");
				opCode = 9;
				continue;
			case 9:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 11;
				encodedString = new String(
						"");
				opCode = 10;
				continue;
			case 10:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 12;
				encodedString = new String(
						"");
				opCode = 11;
				continue;
			case 11:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 13;
				encodedString = new String(
						"");
				opCode = 12;
				continue;
			case 12:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 14;
				encodedString = new String(
						"");
				opCode = 13;
				continue;
			case 13:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 15;
				encodedString = new String(
						"");
				opCode = 14;
				continue;
			case 14:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 16;
				encodedString = new String(
						"");
				opCode = 15;
				continue;
			case 15:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 17;
				encodedString = new String(
						"");
				opCode = 16;
				continue;
			case 16:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 18;
				encodedString = new String(
						"");
				opCode = 17;
				continue;
			case 17:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 19;
				encodedString = new String(
						"");
				opCode = 18;
				continue;
			case 18:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 20;
				encodedString = new String(
						"");
				opCode = 19;
				continue;
			case 19:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 21;
				encodedString = new String(
						"");
				opCode = 20;
				continue;
			case 20:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 22;
				encodedString = new String(
						"");
				opCode = 21;
				continue;
			case 21:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 23;
				encodedString = new String(
						"");
				opCode = 22;
				continue;
			case 22:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 24;
				encodedString = new String(
						"");
				opCode = 23;
				continue;
			// Last state: fills slot 24, publishes the array as strings, decodes the tag, and
			// breaks out of the loop.
			case 23:
				strings2[i] = decodedString;
				strings = decodedStrings;
				encodedString = new String(
						"");
				logSourceTag = decodeString(decodeChars(encodedString));
				break;
			default:
				strings2[i] = decodedString;
				decodedStrings = strings2;
				i = 1;
				encodedString = new String(
						"");
				opCode = 0;
				continue;
			}
			break;
		}
	}

	/**
	 * Sizes every section first, then writes them into buffer. Example with a 10-byte record,
	 * 20-byte key block and 30-byte payload: bodyExtents = 10+20+4+30 = 64, dataExtents = 68 +
	 * digest length + 4, and a tagged buffer is four bytes longer still.
	 */
	EkmPacket(EkmRecord header, KeyBlockHeader keyInfo, byte payloadType,
			String[] objectSection, byte[][] vectorSection,
			byte[][] pubExtents, KeyBlock wDecKey, byte flags, byte[] wPartA,
			int partALength, byte[] wPartB, byte[] epkBytes, byte fbs,
			byte fbs2, byte fbs3, byte fbs4, byte fbs5, CryptoUtil cryptoUtil)
			throws KLMException {

		int packetLength = 0;
		int payLoadLength = 0;

		logger.entry(strings[0], logSourceTag, strings[5]);

		int bodyExtents = 0;
		// Only the untagged header type (-2) passes false, which changes how EkmRecord is built.
		boolean sizeByt = true;
		int dataExtents;

		if (payloadType == -2) {
			sizeByt = false;
		}

		this.header = new EkmRecord(header, fbs, sizeByt);
		dataExtents = 4;
		dataExtents += this.header.getIntLength();
		byte[] rawKeyInfo;
		// Copies exactly getTotalLength bytes of the key block's raw data and re-reads a header
		// from the copy; the copy is what gets written into buffer later.
		rawKeyInfo = new byte[keyInfo.getTotalLength()];
		System.arraycopy(keyInfo.getRawData(), 0, rawKeyInfo, 0,
				rawKeyInfo.length);
		KeyBlockHeader keyInfoHeader = new KeyBlockHeader(rawKeyInfo, 0);
		dataExtents += keyInfoHeader.getTotalLength();
		dataExtents += 4;

		byte[] payloadBytes;
		// Only three payload types can be built; any other logs exit and throws.
		if (payloadType == -32) {
			KeyPacket pd = new KeyPacket(objectSection, vectorSection,
					pubExtents, wPartA, partALength, wPartB, epkBytes);
			dataExtents += pd.getSize();
			payload = pd;
			payloadBytes = pd.getData();
		} else if (payloadType == -2) {
			EkmHeader pd = new EkmHeader(fbs2, fbs3, fbs4, fbs5);
			dataExtents += pd.getTotalLength();
			payload = pd;
			payloadBytes = pd.getData();
		} else if (payloadType == -31) {
			EkmMessage pd = new EkmMessage(objectSection, vectorSection,
					pubExtents, wDecKey, flags, partALength, wPartB, epkBytes);
			dataExtents += pd.getLength();
			payload = pd;
			payloadBytes = pd.getRaw();
		} else {
			// Logging exit before the throw keeps the entry and exit trace paired.
			logger.exit(strings[0], logSourceTag, strings[5], strings[4]);

			throw new KLMException(2, 6, strings[3]);
		}

		// Drops the four bytes counted at the start, leaving record + key block + inner tag/length
		// (4) + payload, which is exactly the span the digest covers.
		bodyExtents = dataExtents - 4;

		KeyBlobHeader dataDigest;
		// Space for the digest depends on whether a CryptoUtil is given (0 versus 1024); the same
		// value must be passed to the KeyBlobHeader constructor below so the written block fits.
		if (cryptoUtil == null) {
			dataExtents += KeyBlobHeader.headerLength(0);
		} else {
			dataExtents += KeyBlobHeader.headerLength(1024);
		}
		dataExtents += 4;

		// The EKM header packet type has no leading tag and length bytes
		if (payloadType == -2) {
			buffer = new byte[dataExtents];
		} else {
			buffer = new byte[dataExtents + 4];
		}

		this.bufferLength = new BigInteger(buffer.length + "");
		this.payloadLength = new BigInteger(payloadBytes.length + "");
		this.dataLength = new BigInteger(bodyExtents + "");
		this.bodyLength = new BigInteger((dataExtents - 4) + "");
		this.totalLength = new BigInteger(dataExtents + "");

		byte[] scratch = null;
		int pos = 0;

		this.marker = '%';
		this.typeByte = (byte) payloadType;

		headerBytes[0] = '!';
		headerBytes[1] = (byte) payloadType;

		// 'e' is 0x65: bit 7 is 0, bit 6 is 1 and the low six bits are 0x25 ('%'), exactly what
		// parse demands of the first byte.
		if (payloadType != -2) {
			buffer[pos] = 'e';
			pos = pos + 1;
			buffer[pos] = this.typeByte;
			pos = pos + 1;

			// The 2-byte length that parse reads back as totalLength.
			scratch = RequestHandler.intToBytesSized(dataExtents, 2);
			System.arraycopy(scratch, 0, buffer, pos, 2);
			pos = pos + 2;
		}

		// For untagged packets this is the first field, which parseAlternate reads as bodyLength.
		scratch = RequestHandler.intToBytesSized(dataExtents - 4, 4);
		System.arraycopy(scratch, 0, buffer, pos, 4);
		pos = pos + 4;

		// Written as the digest span length; the parsers read it back as dataLength.
		scratch = RequestHandler.intToBytesSized(bodyExtents, 4);
		System.arraycopy(scratch, 0, buffer, pos, 4);
		pos = pos + 4;

		System.arraycopy(this.header.getPayload(), 0, buffer, pos,
				this.header.getIntLength());
		pos = pos + this.header.getIntLength();

		System.arraycopy(rawKeyInfo, 0, buffer, pos, rawKeyInfo.length);
		pos = pos + rawKeyInfo.length;

		// Same tag pair as headerBytes, so the parsers can switch on the second byte.
		buffer[pos] = '!';
		pos = pos + 1;
		buffer[pos] = (byte) payloadType;
		pos = pos + 1;

		// The parsers skip the payload by this declared length rather than by what the payload
		// class consumed.
		scratch = RequestHandler.intToBytesSized(payloadBytes.length, 2);
		System.arraycopy(scratch, 0, buffer, pos, 2);
		pos = pos + 2;

		System.arraycopy(payloadBytes, 0, buffer, pos, payloadBytes.length);
		pos = pos + payloadBytes.length;

		// Runs only after the payload is written, because the digest reads buffer. Offset 12 skips
		// tag, type, 2-byte length and the two 4-byte fields; untagged packets lack the first four
		// bytes, hence offset 8.
		if (payloadType != -2) {
			if (cryptoUtil == null) {
				dataDigest = new KeyBlobHeader(buffer, 12, bodyExtents, 0,
						cryptoUtil);
			} else {
				dataDigest = new KeyBlobHeader(buffer, 12, bodyExtents, 1024,
						cryptoUtil);
			}
		} else {
			if (cryptoUtil == null) {
				dataDigest = new KeyBlobHeader(buffer, 8, bodyExtents, 0,
						cryptoUtil);
			} else {
				dataDigest = new KeyBlobHeader(buffer, 8, bodyExtents, 1024,
						cryptoUtil);
			}
		}
		// Fills the space reserved for the digest after the payload.
		System.arraycopy(dataDigest.getEncoded(), 0, buffer, pos,
				dataDigest.getEncodedLength());

		logger.exit(strings[0], logSourceTag, strings[5]);
	}

	EkmPacket(byte[] recall, int pos, CryptoUtil cryptoUtil)
			throws KLMException {

		logger.entry(strings[0], logSourceTag, strings[6]);
		parse(recall, pos, cryptoUtil);
		logger.exit(strings[0], logSourceTag, strings[6]);

	}

	/**
	 * Used for the untagged form, which has no outer tag, type or 2-byte length.
	 */
	EkmPacket(byte[] recall, int pos, boolean protectedKey,
			CryptoUtil cryptoUtil) throws KLMException {
		logger.entry(strings[0], logSourceTag, strings[6]);
		parseAlternate(recall, pos, cryptoUtil);
		logger.exit(strings[0], logSourceTag, strings[6]);
	}

	void parse(byte[] recall, int pos, CryptoUtil cryptoUtil)
			throws KLMException {

		logger.entry(strings[0], logSourceTag, strings[18]);

		int start = pos;

		byte flagBit = 0;
		byte protocol = 0;
		// Splits the first byte: bit 7 becomes the flag, bit 6 (via sign-extending shifts) the
		// protocol bit, and the low six bits the marker.
		flagBit = recall[pos];
		flagBit = (byte) (flagBit >> 7);

		protocol = recall[pos];
		protocol = (byte) (protocol << 1 >> 7);

		marker = recall[pos];
		marker = (byte) (marker & 63);
		pos = pos + 1;

		if (!(flagBit == 0 && protocol == 1 && marker == '%')) {
			logger.exit(strings[0], logSourceTag, strings[18], strings[17]);

			throw new KLMException(2, 1, strings[16]);
		}

		byte[] scratch;
		typeByte = recall[pos];
		pos++;

		scratch = new byte[2];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		// BigInteger reads the bytes as signed big-endian, so a first byte of 0x80 or more gives a
		// negative length, which checkLength rejects.
		totalLength = new BigInteger(scratch);

		bufferLength = totalLength.add(new BigInteger(""));
		// Checked before allocating and copying so the arraycopy cannot run past the end of
		// recall.
		checkLength(bufferLength, start, recall, strings[18]);

		// Copied from start, tag bytes included, so the digest offset 12 is relative to the packet
		// start.
		buffer = new byte[bufferLength.intValue()];
		System.arraycopy(recall, start, buffer, 0, bufferLength.intValue());

		scratch = new byte[4];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		scratch[2] = recall[pos];
		pos++;

		scratch[3] = recall[pos];
		pos++;

		bodyLength = new BigInteger(scratch);

		scratch = new byte[4];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		scratch[2] = recall[pos];
		pos++;

		scratch[3] = recall[pos];
		pos++;

		dataLength = new BigInteger(scratch);
		// Ensures offset 12 plus dataLength lies within buffer before verify reads it.
		checkLength(dataLength, 12, buffer, strings[18]);

		// Record and key block are read from recall, each advancing pos by its own reported
		// length.
		header = new EkmRecord(recall, pos);
		pos += header.getIntLength();

		keyInfo = new KeyBlockHeader(recall, pos);
		pos += keyInfo.getTotalLength();

		System.arraycopy(recall, pos, headerBytes, 0, 2);
		pos += 2;

		scratch = new byte[2];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		payloadLength = new BigInteger(scratch);
		// The payload must fit in the remaining input; its constructor still reads from recall at
		// pos.
		checkLength(payloadLength, pos, recall, strings[18]);

		// Six types are accepted here; of the three types the builder emits, only -2 is among
		// them.
		switch (headerBytes[1]) {

		case -42:
			payload = new KeyPacketResponse(recall, pos);
			break;

		case -33:
			payload = new EntryBlock(recall, pos);
			break;

		case -29:
			payload = new KeyEnvelope(recall, pos);
			break;

		case -18:
			payload = new KeyRecord2(recall, pos);
			break;

		case -17:
			payload = new HeaderRecord(recall, pos);
			break;

		case -2:
			payload = new EkmHeader(recall, pos);
			break;

		default:

			logger.exit(strings[0], logSourceTag, strings[18], strings[9]);

			throw new KLMException(2, 6, strings[9]);

		}// end of switch

		pos = pos + payloadLength.intValue();

		// The digest block follows the payload directly; verify checks it against dataLength bytes
		// of buffer from offset 12.
		hashBlock = new KeyBlobHeader(recall, pos);

		if (!(hashBlock.verify(buffer, 12, dataLength.intValue(), cryptoUtil))) {
			logger.exit(strings[0], logSourceTag, strings[18], strings[8]);

			throw new KLMException(2, 2, strings[7]);

		}

		logger.exit(strings[0], logSourceTag, strings[15]);

	}// end of parse

	void parseAlternate(byte[] recall, int pos, CryptoUtil cryptoUtil)
			throws KLMException {

		logger.entry(strings[0], logSourceTag, strings[10]);

		int start = pos;

		byte[] scratch;

		// The untagged form starts directly with the two 4-byte fields, so digest offsets are 8
		// rather than 12.
		scratch = new byte[4];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		scratch[2] = recall[pos];
		pos++;

		scratch[3] = recall[pos];
		pos++;

		bodyLength = new BigInteger(scratch);

		scratch = new byte[4];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		scratch[2] = recall[pos];
		pos++;

		scratch[3] = recall[pos];
		pos++;

		dataLength = new BigInteger(scratch);

		// The buffer size comes from the first 4-byte field, since there is no 2-byte outer
		// length.
		bufferLength = bodyLength.add(new BigInteger(""));
		checkLength(bufferLength, start, recall, strings[10]);
		buffer = new byte[bufferLength.intValue()];
		System.arraycopy(recall, start, buffer, 0, bufferLength.intValue());
		// Ensures offset 8 plus dataLength fits within the copied buffer.
		checkLength(dataLength, 8, buffer, strings[10]);

		header = new EkmRecord(recall, pos);
		pos += header.getIntLength();

		keyInfo = new KeyBlockHeader(recall, pos);
		pos += keyInfo.getTotalLength();

		System.arraycopy(recall, pos, headerBytes, 0, 2);
		pos += 2;

		scratch = new byte[2];
		scratch[0] = recall[pos];
		pos++;

		scratch[1] = recall[pos];
		pos++;

		payloadLength = new BigInteger(scratch);
		checkLength(payloadLength, pos, recall, strings[10]);

		// Only the header payload type is accepted in the untagged form.
		switch (headerBytes[1]) {

		case -2:
			payload = new EkmHeader(recall, pos);
			break;

		default:

			logger.exit(strings[0], logSourceTag, strings[10], strings[9]);

			throw new KLMException(2, 6, strings[7]);

		}// end of switch

		pos = pos + payloadLength.intValue();

		hashBlock = new KeyBlobHeader(recall, pos);

		if (!(hashBlock.verify(buffer, 8, dataLength.intValue(), cryptoUtil))) {
			logger.exit(strings[0], logSourceTag, strings[10], strings[8]);

			throw new KLMException(2, 2, strings[7]);

		}

		logger.exit(strings[0], logSourceTag, strings[10]);

	}// end of parseAlternate

	byte getMarker() {
		logger.entry(strings[0], logSourceTag, strings[11]);
		logger.exit(strings[0], logSourceTag, strings[11]);
		return marker;
	}

	byte getTypeByte() {
		logger.entry(strings[0], logSourceTag, strings[20]);
		logger.exit(strings[0], logSourceTag, strings[20]);
		return marker;
	}

	int getTotalLength() {
		logger.entry(strings[0], logSourceTag, strings[1]);
		logger.exit(strings[0], logSourceTag, strings[1]);
		return totalLength.intValue();
	}

	int getBodyLength() {
		logger.entry(strings[0], logSourceTag, strings[19]);
		logger.exit(strings[0], logSourceTag, strings[19]);
		return bodyLength.intValue();
	}

	int getDataLength() {
		logger.entry(strings[0], logSourceTag, strings[22]);
		logger.exit(strings[0], logSourceTag, strings[22]);
		return dataLength.intValue();
	}

	EkmRecord getHeader() {
		logger.entry(strings[0], logSourceTag, strings[21]);
		logger.exit(strings[0], logSourceTag, strings[21]);
		return header;
	}

	KeyBlockHeader getKeyInfo() {
		logger.entry(strings[0], logSourceTag, strings[14]);
		logger.exit(strings[0], logSourceTag, strings[14]);
		return keyInfo;
	}

	byte[] getHeaderBytes() {
		logger.entry(strings[0], logSourceTag, strings[13]);
		logger.exit(strings[0], logSourceTag, strings[13]);
		return headerBytes;
	}

	/**
	 * The runtime class depends on the type byte; callers must cast to the matching type.
	 */
	Object getPayload() {
		logger.entry(strings[0], logSourceTag, strings[24]);
		logger.exit(strings[0], logSourceTag, strings[24]);
		return payload;
	}

	int getPayloadLength() {
		logger.entry(strings[0], logSourceTag, strings[23]);
		logger.exit(strings[0], logSourceTag, strings[23]);
		return payloadLength.intValue();
	}

	int getBufferLength() {
		logger.entry(strings[0], logSourceTag, strings[12]);
		logger.exit(strings[0], logSourceTag, strings[12]);
		return bufferLength.intValue();
	}

	/**
	 * Returns the internal array itself, so changes by the caller alter this packet.
	 */
	byte[] getBuffer() {
		logger.entry(strings[0], logSourceTag, strings[2]);
		logger.exit(strings[0], logSourceTag, strings[2]);
		return buffer;
	}

	/**
	 * Rejects a negative length, or one longer than data.length minus offset; the subtraction is
	 * done in long. If offset is past the end, even length zero fails. Before throwing, it logs
	 * exit under the calling method's name.
	 */
	private void checkLength(BigInteger length, int offset, byte[] data,
			String method) throws KLMException {
		if (length.signum() < 0
				|| length.compareTo(BigInteger.valueOf((long) data.length
						- offset)) > 0) {
			logger.exit(strings[0], logSourceTag, method, strings[17]);
			throw new KLMException(2, 1, strings[16]);
		}
	}

	// Strings shorter than two characters get their single character unmasked here
	private static char[] decodeChars(String encodedString) {
		// toCharArray returns a new array, so the in-place XOR below leaves the argument string
		// unchanged.
		char[] charArray = encodedString.toCharArray();
		int length;
		do {
			length = charArray.length;
			// Arrays of two or more characters go to decodeString untouched.
			if (length >= 2) {
				return charArray;
			}
		} while (length == 0);
		charArray[0] = ((char) (charArray[0] ^ 52));
		return charArray;
	}

	// XORs every character with a key that cycles over five values
	private static String decodeString(char[] decodedChars) {
		int length = decodedChars.length;
		int index = 0;
		// With one character, the bound check is skipped on the first pass: index 0 is XORed with
		// 85, then the check returns at index 1.
		boolean checkEnd = length > 1;
		while (true) {
			if (checkEnd) {
				if (length <= index) {
					// intern returns the pooled instance, so equal decoded strings share one
					// object.
					return new String(decodedChars).intern();
				}
				checkEnd = false;
				continue;
			}
			int key;
			// Key chosen by position; for example index 7 gives 7 % 5 = 2, so key 38.
			switch (index % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 38;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 52;
				break;
			}
			decodedChars[index] = (char) (decodedChars[index] ^ key);
			index++;
			checkEnd = true;
		}
	}
}
