/*
 * Builds and reads a binary blob made of leader length fields, algorithm parameters, a key info
 * block, a two-byte header, a format-specific body and a trailer produced by EkmMessage. The
 * serializing constructor first adds up the section lengths and sizes the buffer. It then writes
 * each field with a moving cursor and appends a trailer computed over the bytes from the algorithm
 * parameters through the body. The two parsing constructors delegate to parse (blob begins with
 * format ID, type and message length) or parseLegacy (blob begins with the data length). Both walk
 * a cursor through the same fields, choose the body class from the second header byte, check
 * declared lengths with fitsWithin, and verify the trailer against the given CryptoProvider.
 * Parsed values stay on the instance for the package-private getters, and every method logs entry
 * and exit through the logger using entries of the static string table.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * Leader fields and body of an EKM message blob.
 *
 * Layout written by the serializing constructor:
 * 1 byte format ID 37 with flag bit 0x40 (absent for type 0xFE)
 * 1 byte type (absent for type 0xFE)
 * 2 bytes message length (absent for type 0xFE)
 * 4 bytes data length
 * 4 bytes section length
 * n bytes algorithm parameters
 * n bytes key info
 * 2 bytes header (0x21 and the type)
 * 2 bytes inner length
 * n bytes format-specific body
 * x bytes trailer, checked against the crypto provider when parsing
 */
public class WrappedKeyBlob {

	/**
	 * Filled once by the static initializer; methods choose log and exception texts by index, and
	 * strings[20] together with traceTag go into every logger call.
	 */
	private static final String[] strings;
	private static String traceTag;
	private KMSDebug logger = KMSDebug.getInstance();

	/**
	 * After construction or parsing formatId holds 37; type holds the type byte, which the
	 * serializing constructor accepts only as 0xE0, 0xE1 or 0xFE.
	 */
	byte formatId, type;
	/**
	 * The parsing paths build these from big-endian signed bytes, so a field whose top bit is set
	 * reads as negative; fitsWithin rejects that wherever the value is checked.
	 */
	BigInteger bodyLength, dataLength, sectionLength;
	
	EkmResponseHeader algorithmParams;
	EncodedBlock keyInfo;
	/**
	 * Holds 0x21 followed by the type byte, and the parsers choose the body class by that second
	 * byte.
	 */
	byte[] headerBytes = new byte[2];
	BigInteger innerLength;
	
	/**
	 * Holds KeyBlockV1, EkmMessage4 or EkmHeader when serializing, or one of the Format*Block or
	 * EkmHeader classes when parsing, so callers must cast it.
	 */
	Object body = null;
	/**
	 * Only the parsing paths set this, from the bytes that follow the body.
	 */
	EkmMessage mac;
	
	/**
	 * When serializing this is the whole blob built here; when parsing it is a copy taken from the
	 * caller's array at the blob's start, so the trailer check can use offsets relative to the
	 * blob.
	 */
	byte[] encoded;
	BigInteger encodedLength;

	byte reservedByte, reservedFlags;
	boolean completed = false;

	// decodes the table of trace and error message strings
	static {
		String[] table = new String[46];
		int count = 0;
		String data = "";
		int dataSize = data.length();
		char partLength = '\t';
		int position = -1;
		int key = 45;
		boolean lastSegment = false;
		while (true) {
			position++;
			// Each pass takes the next segment of partLength characters, and the character right
			// after that segment gives the following segment's length.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 59;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataSize) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			// Once the first data string runs out, a second one is processed with its own key and
			// first length, and lastSegment ends the loop after it.
			data = "";
			dataSize = data.length();
			partLength = '\u0013';
			position = -1;
			key = 118;
			lastSegment = true;
		}
		strings = table;
		traceTag = strings[34];
	}
	
	/**
	 * Creates a new instance to be serialized
	 */
	WrappedKeyBlob(EkmResponseHeader params, EncodedBlock keyInfoBlock, byte formatId, String[] algorithms, byte[][] algAuxDataArray,
			byte[][] otherPartyAlgArray, KeyBlob2 keyProps, byte keyProperties, byte[] originalKey,
			int aesKeyLen, byte[] otherEncKey, byte[] originalKeyMetaData,
			byte metaDataFormatId, byte messageType, byte z, byte reservedZ, byte reservedZZ,
			CryptoProvider mac) throws KLMException {
		
		logger.entry(strings[20], traceTag, strings[10]);
		
		// The third argument is true for every type except 0xFE.
		this.algorithmParams = new EkmResponseHeader(params, metaDataFormatId, (formatId != -2));
		// Worked example: with 10 bytes of algorithm parameters and a 20-byte key info block, this
		// running total reaches 4 + 10 + 20 + 4 = 38 before the body is added.
		int sectionUnencryptedLength = 4 + algorithmParams.getLength();
		
		// copy the key info bytes out of the given block
		byte[] encodedKeyInfoBytes = new byte[keyInfoBlock.getLength()];
		System.arraycopy(keyInfoBlock.getEncoded(), 0, encodedKeyInfoBytes, 0, encodedKeyInfoBytes.length);
		sectionUnencryptedLength += new EncodedBlock(encodedKeyInfoBytes, 0).getLength();
		// These 4 bytes cover the two header bytes (0x21 and the type) and the 2-byte inner length
		// written just before the body.
		sectionUnencryptedLength += 4;
			
		int formatLength = 0;
		// Leaving out the first 4 makes dataLengthValue count exactly the algorithm parameters
		// through the body, which is the range the trailer covers; in the example it is 34.
		int dataLengthValue = sectionUnencryptedLength - 4;
		
		// serialize body
		byte[] formatSpecificByteArray = null;
		// The type byte chooses the body: 0xE0 builds KeyBlockV1, 0xFE builds EkmHeader and 0xE1
		// builds EkmMessage4; any other value throws before the buffer is allocated.
		if (formatId == -32) {
			KeyBlockV1 kblC = new KeyBlockV1(algorithms, algAuxDataArray, otherPartyAlgArray, originalKey, aesKeyLen, otherEncKey, originalKeyMetaData);
			formatLength = kblC.getLength();
			body = kblC;
			formatSpecificByteArray = kblC.getEncoded();
		} else if (formatId == -2) {
			EkmHeader rh = new EkmHeader(messageType, z, reservedZ, reservedZZ);
			formatLength = rh.getLength();
			body = rh;
			formatSpecificByteArray = rh.getEncoded();
		} else if (formatId == -31) {
			EkmMessage4 kblB = new EkmMessage4(algorithms, algAuxDataArray, otherPartyAlgArray, keyProps, keyProperties, aesKeyLen, otherEncKey, originalKeyMetaData);
			formatLength = kblB.getLength();
			body = kblB;
			formatSpecificByteArray = kblB.getEncoded();
		} else {
			logger.exit(strings[20], traceTag, strings[26], strings[36]);
			throw new KLMException(2, 6, strings[14]);
		}	
		// Example continued: a 30-byte body brings sectionUnencryptedLength to 68 and
		// dataLengthValue to 64.
		sectionUnencryptedLength += formatLength;
		dataLengthValue += formatLength;
		
		// calculate buffer length
		int bufferLength = sectionUnencryptedLength;
		// The trailer size depends on whether a provider is given, and the same 0 or 1024 argument
		// goes to the EkmMessage built below, so the space reserved here matches the bytes copied
		// into it.
		if (mac == null) {
			bufferLength += EkmMessage.headerSizeFor(0);
		} else {
			bufferLength += EkmMessage.headerSizeFor(1024);
		}
		// This value goes into the 2-byte message length field, so it has to fit in two bytes.
		int bodyLengthValue = bufferLength + 4;
		
		// type 0xFE blobs are written without format ID, type and message length
		if (formatId == -2) {
			// With the 4 leading bytes left out, a 0xFE blob is bufferLength + 4 long; every other
			// type is bufferLength + 8.
			this.encoded = new byte[bufferLength + 4];
		} else {
			this.encoded = new byte[bodyLengthValue + 4];
		}
		
		encodedLength = new BigInteger("" + encoded.length);
		this.innerLength = new BigInteger("" + formatSpecificByteArray.length);
		this.sectionLength = new BigInteger("" + dataLengthValue);
		this.dataLength = new BigInteger("" + bufferLength);
		this.bodyLength = new BigInteger("" + bodyLengthValue);
	
		int readPtr = 0;
		// The stored formatId is always 37 while the formatId parameter becomes type; the code
		// below keeps reading the parameter, not this field.
		this.formatId = 37;
		this.type = formatId;
		this.headerBytes[0] = 0x21;
		this.headerBytes[1] = formatId;
		
	    // The written byte 101 is 0x65, that is 37 (0x25) with bit 0x40 set; parse accepts only
	    // this leading byte.
	    if(formatId != -2){
			// format ID 37 with flag bit 0x40 set
			encoded[readPtr] = 101; readPtr++;
			encoded[readPtr] = this.type; readPtr++;
			System.arraycopy(ByteUtils.toBytes(bodyLengthValue, 2), 0, encoded, readPtr, 2); readPtr += 2;
	    }
		
		// The data length field receives bufferLength and the section length field receives
		// dataLengthValue; parse reads the second back as sectionLength and uses it as the length
		// the trailer covers.
		System.arraycopy(ByteUtils.toBytes(bufferLength, 4), 0, this.encoded, readPtr, 4); readPtr += 4;
		System.arraycopy(ByteUtils.toBytes(dataLengthValue, 4), 0, this.encoded, readPtr, 4); readPtr += 4;
		System.arraycopy(algorithmParams.getEncoded(), 0, this.encoded, readPtr, algorithmParams.getLength()); readPtr += algorithmParams.getLength();
		System.arraycopy(encodedKeyInfoBytes, 0, this.encoded, readPtr, encodedKeyInfoBytes.length); readPtr += encodedKeyInfoBytes.length;
		encoded[readPtr] = 0x21; readPtr++;
		encoded[readPtr] = formatId; readPtr++;
		System.arraycopy(ByteUtils.toBytes(formatSpecificByteArray.length, 2), 0, encoded, readPtr, 2); readPtr += 2;
		System.arraycopy(formatSpecificByteArray, 0, encoded, readPtr, formatSpecificByteArray.length); readPtr += formatSpecificByteArray.length;
		
		EkmMessage mac2;
		
		// The trailer covers dataLengthValue bytes of this.encoded, starting at 12 (after
		// 1+1+2+4+4 leader bytes) or at 8 when the first 4 are absent. It is built only after the
		// body has been copied, so the bytes it covers are already final.
		if(formatId == -2){
			if(mac == null)
				mac2 = new EkmMessage(this.encoded, 8, dataLengthValue, 0, mac);
			else
				mac2 = new EkmMessage(this.encoded, 8, dataLengthValue, 1024, mac);
		} else {
			if(mac == null)
				mac2 = new EkmMessage(this.encoded, 12, dataLengthValue, 0, mac);
			else
				mac2 = new EkmMessage(this.encoded, 12, dataLengthValue, 1024, mac);
		}
		// The trailer is copied in at readPtr, right after the body, and fills the rest of the
		// buffer.
		System.arraycopy(mac2.getEncoded(), 0, this.encoded, readPtr, mac2.getLength());
		logger.exit(strings[20], traceTag, strings[26]);
	}

	/**
	 * Constructor used when parsing a blob that starts with format ID, type and message length.
	 * @param encoded Encoded representation of the wrapped key blob
	 * @param secondMessageOffsetV2a Offset of the blob within encoded
	 * @throws KLMException General error
	 */
	WrappedKeyBlob(byte[] encoded, int secondMessageOffsetV2a, CryptoProvider mac) throws KLMException {
		logger.entry(strings[20], traceTag, strings[38]);
		this.parse(encoded, secondMessageOffsetV2a, mac);
		logger.exit(strings[20], traceTag, strings[38]);
	}
	
	/**
	 * Constructor used when parsing a blob that starts with the data length.
	 * @param encoded Encoded representation of the wrapped key blob
	 * @throws KLMException General error
	 */
	WrappedKeyBlob(byte[] encoded, int offset, boolean isOldFormat, CryptoProvider mac) throws KLMException {
		logger.entry(strings[20], traceTag, strings[13]);
		this.parseLegacy(encoded, offset, mac);
		logger.exit(strings[20], traceTag, strings[38]);
	}

	/**
	 * Parses a blob that starts with format ID, type and message length.
	 * @param encoded Byte blob received.
	 * @throws KLMException General error
	 */
	void parse(byte[] encoded, int start, CryptoProvider mac) throws KLMException {
		logger.entry(strings[20], traceTag, strings[27]);

		int bodyEnd = start;
		// The byte is sign-extended, so >>7 yields 0 only when the top bit is clear, and <<1>>7
		// yields 1 only when bit 0x40 is set with the top bit clear. For 0x65 this gives 0, 1
		// (202>>7) and 37, so it passes; 0xE5 gives -1 and is rejected.
		byte continuation = (byte)(encoded[bodyEnd] >> 7);
		byte ekm = (byte)(encoded[bodyEnd] << 1 >> 7);
		
		formatId = (byte)(encoded[bodyEnd] & 63);
		bodyEnd++;
		
		if(continuation != 0 || ekm != 1 || formatId != 37){
			logger.exit(strings[20], traceTag, strings[37], strings[21]);
			throw new KLMException(2, 1, strings[18]);
		}
		
		this.type = encoded[bodyEnd]; bodyEnd++;
		
		byte[] msgLength = new byte[2];
		msgLength[0] = encoded[bodyEnd]; bodyEnd++;
		msgLength[1] = encoded[bodyEnd]; bodyEnd++;
		// Read as big-endian signed: bytes 0x01 0x00 give 256, while 0x80 0x00 give -32768, which
		// fitsWithin then rejects.
		bodyLength = new BigInteger(msgLength);
		encodedLength = bodyLength.add(new BigInteger(""));
		// The declared length is checked before the copy, so a length beyond the bytes that are
		// left throws KLMException instead of an index error.
		if (!fitsWithin(start, encodedLength, encoded.length)) {
			logger.exit(strings[20], traceTag, strings[37], strings[21]);
			throw new KLMException(2, 1, strings[18]);
		}
		this.encoded = new byte[encodedLength.intValue()];
		System.arraycopy(encoded, start, this.encoded, 0, encodedLength.intValue());
		
		byte[] dataLength = new byte[4];
		dataLength[0] = encoded[bodyEnd]; bodyEnd++;
		dataLength[1] = encoded[bodyEnd]; bodyEnd++;
		dataLength[2] = encoded[bodyEnd]; bodyEnd++;
		dataLength[3] = encoded[bodyEnd]; bodyEnd++;
		this.dataLength = new BigInteger(dataLength);

		byte[] sectionLength = new byte[4];
		sectionLength[0] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[1] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[2] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[3] = encoded[bodyEnd]; bodyEnd++;
		
		this.sectionLength = new BigInteger(sectionLength);
	
		// bodyEnd stays an offset into the caller's array, while the trailer check below uses
		// blob-relative offsets into the copy.
		algorithmParams = new EkmResponseHeader(encoded, bodyEnd);
		bodyEnd += algorithmParams.getLength();

		keyInfo = new EncodedBlock(encoded, bodyEnd);
		bodyEnd += keyInfo.getLength();
		
		try {
			System.arraycopy(encoded, bodyEnd, this.headerBytes, 0, 2); bodyEnd += 2;
			byte[] tmpArray = new byte[2];
			tmpArray[0] = encoded[bodyEnd]; bodyEnd++;
			tmpArray[1] = encoded[bodyEnd]; bodyEnd++;
			
			innerLength = new BigInteger(tmpArray);
			
			// The second header byte chooses the body: 0xD6, 0xDF, 0xE3, 0xEE, 0xEF or 0xFE, and
			// any other value throws. The body object is built before innerLength is checked.
			switch(headerBytes[1]) {
				case -42: 
					body = new FormatD6Block(encoded, bodyEnd); break;
				case -33: 
					body = new FormatDFBlock(encoded, bodyEnd); break;
				case -29: 
					body = new FormatE3Block(encoded, bodyEnd); break;
				case -18: 
					body = new FormatEEBlock(encoded, bodyEnd); break;
				case -17: 
					body = new FormatEFBlock(encoded, bodyEnd); break;
				case -2: 
					body = new EkmHeader(encoded, bodyEnd); break;
				default:
					logger.exit(strings[20], traceTag, strings[37], strings[2]);
					throw new KLMException(2, 6, strings[2]);
			}
		} catch (KLMException ke) {
			throw wrapException(ke);
		}

		// The cursor moves past the body by the declared innerLength, not by anything the body
		// parser reports, so that length is bounds-checked first.
		if (!fitsWithin(bodyEnd, innerLength, encoded.length)) {
			logger.exit(strings[20], traceTag, strings[37], strings[21]);
			throw new KLMException(2, 1, strings[18]);
		}

		bodyEnd += innerLength.intValue();
		
		try {
			this.mac = new EkmMessage(encoded, bodyEnd);
			// The trailer covers sectionLength bytes starting at blob offset 12. For example, a
			// 100-byte blob with sectionLength 90 fails here because 90 > 100 - 12.
			if (!fitsWithin(12, this.sectionLength, this.encoded.length)) {
				logger.exit(strings[20], traceTag, strings[37], strings[21]);
				throw new KLMException(2, 1, strings[18]);
			}
			// A failed verification raises error code (2, 2), which differs from the (2, 1) used
			// for length errors.
			if (!this.mac.verify(this.encoded, 12, this.sectionLength.intValue(), mac)) {
				logger.exit(strings[20], traceTag, strings[37], strings[15]);
				throw new KLMException(2, 2, strings[9]);
			}
		} catch (KLMException ke) {
			throw wrapException(ke);
		}
		logger.exit(strings[20], traceTag, strings[4]);
	}


	/**
	 * Parses a blob that starts with the data length
	 * and stores parsed information in this class.
	 */
	void parseLegacy(byte[] encoded, int offset, CryptoProvider mac) throws KLMException {
		logger.entry(strings[20], traceTag, strings[40]);
		int bodyEnd = offset;

		// Here the blob has no format ID, type or message length, so the first field read is the
		// data length.
		byte[] dataLength = new byte[4];
		dataLength[0] = encoded[bodyEnd]; bodyEnd++;
		dataLength[1] = encoded[bodyEnd]; bodyEnd++;
		dataLength[2] = encoded[bodyEnd]; bodyEnd++;
		dataLength[3] = encoded[bodyEnd]; bodyEnd++;
		this.dataLength = new BigInteger(dataLength);

		byte[] sectionLength = new byte[4];
		sectionLength[0] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[1] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[2] = encoded[bodyEnd]; bodyEnd++;
		sectionLength[3] = encoded[bodyEnd]; bodyEnd++;
		this.sectionLength = new BigInteger(sectionLength);
		
		// The copy length comes from the data length field here, because this layout has no
		// message length field.
		encodedLength = this.dataLength.add(new BigInteger(""));
		if (!fitsWithin(offset, encodedLength, encoded.length)) {
			logger.exit(strings[20], traceTag, strings[3]);
			throw new KLMException(2, 1, strings[18]);
		}
		this.encoded = new byte[encodedLength.intValue()];
		System.arraycopy(encoded, offset, this.encoded, 0, encodedLength.intValue());
	
		algorithmParams = new EkmResponseHeader(encoded, bodyEnd);
		bodyEnd += algorithmParams.getLength();

		keyInfo = new EncodedBlock(encoded, bodyEnd);
		bodyEnd += keyInfo.getLength();
		
		try {
			System.arraycopy(encoded, bodyEnd, this.headerBytes, 0, 2); bodyEnd += 2;
			byte[] tmpArray = new byte[2];
			tmpArray[0] = encoded[bodyEnd]; bodyEnd++;
			tmpArray[1] = encoded[bodyEnd]; bodyEnd++;
			
			innerLength = new BigInteger(tmpArray);
			
			// This layout accepts only the 0xFE body; every other header byte throws.
			switch(headerBytes[1]) {
				case -2: 
					body = new EkmHeader(encoded, bodyEnd); break;
				default:
					logger.exit(strings[20], traceTag, strings[3], strings[43]);
					throw new KLMException(2, 6, strings[45]);
			}
		} catch (KLMException ke) {
			throw wrapException(ke);
		}

		if (!fitsWithin(bodyEnd, innerLength, encoded.length)) {
			logger.exit(strings[20], traceTag, strings[3]);
			throw new KLMException(2, 1, strings[18]);
		}

		bodyEnd += innerLength.intValue();
		
		try {
			this.mac = new EkmMessage(encoded, bodyEnd);
			// Coverage starts at blob offset 8, just past the two 4-byte length fields.
			if (!fitsWithin(8, this.sectionLength, this.encoded.length)) {
				logger.exit(strings[20], traceTag, strings[3]);
				throw new KLMException(2, 1, strings[18]);
			}
			if (!this.mac.verify(this.encoded, 8, this.sectionLength.intValue(), mac)) {
				logger.exit(strings[20], traceTag, strings[3], strings[32]);
				throw new KLMException(2, 2, strings[9]);
			}
		} catch (KLMException ke) {
			throw wrapException(ke);
		}
		logger.exit(strings[20], traceTag, strings[3]);
	}

	byte getFormatId() {
		logger.entry(strings[20], traceTag, strings[1]);
		logger.exit(strings[20], traceTag, strings[25]);
		return formatId;
	}

	byte getType() {
		logger.entry(strings[20], traceTag, strings[22]);
		logger.exit(strings[20], traceTag, strings[29]);
		return formatId;
	}

	int getBodyLength() {
		logger.entry(strings[20], traceTag, strings[11]);
		logger.exit(strings[20], traceTag, strings[24]);
		return bodyLength.intValue();
	}

	int getDataLength() {
		logger.entry(strings[20], traceTag, strings[6]);
		logger.exit(strings[20], traceTag, strings[31]);
		return dataLength.intValue();
	}

	int getSectionLength() {
		logger.entry(strings[20], traceTag, strings[17]);
		logger.exit(strings[20], traceTag, strings[44]);
		return sectionLength.intValue();
	}

	EkmResponseHeader getAlgorithmParams() {
		logger.entry(strings[20], traceTag, strings[5]);
		logger.exit(strings[20], traceTag, strings[35]);
		return algorithmParams;
	}

	EncodedBlock getKeyInfo() {
		logger.entry(strings[20], traceTag, strings[7]);
		logger.exit(strings[20], traceTag, strings[39]);
		return keyInfo;
	}

	byte[] getHeaderBytes() {
		logger.entry(strings[30], traceTag, strings[41]);
		logger.exit(strings[20], traceTag, strings[19]);
		return headerBytes;
	}
	
	/**
	 * Returns the Object as stored, so the caller must know the concrete class from the header
	 * byte.
	 */
	Object getBody() {
		logger.entry(strings[20], traceTag, strings[28]);
		logger.exit(strings[20], traceTag, strings[33]);
		return body;
	}

	int getInnerLength() {
		logger.entry(strings[20], traceTag, strings[42]);
		logger.exit(strings[20], traceTag, strings[12]);
		return innerLength.intValue();
	}

	int getEncodedLength() {
		logger.entry(strings[20], traceTag, strings[23]);
		logger.exit(strings[20], traceTag, strings[0]);
		return encodedLength.intValue();
	}
	
	/**
	 * Returns the internal array itself, so any change the caller makes alters this blob.
	 */
	byte[] getEncoded() {
		logger.entry(strings[20], traceTag, strings[16]);
		logger.exit(strings[20], traceTag, strings[8]);
		return encoded;
	}

	/**
	 * True when offset lies in [0, limit] and length lies in [0, limit - offset]; the subtraction
	 * is done in long so it cannot overflow. Example: offset 12, length 20, limit 30 gives false
	 * because 20 > 18.
	 */
	private static boolean fitsWithin(int offset, BigInteger length, int limit) {
		return offset >= 0 && offset <= limit && length.signum() >= 0
				&& length.compareTo(BigInteger.valueOf((long) limit - offset)) <= 0;
	}

	/**
	 * Returns its argument unchanged, so each catch block in the parsers rethrows the original
	 * KLMException.
	 */
	static private KLMException wrapException(KLMException ke) {
		return ke;
	}
}
