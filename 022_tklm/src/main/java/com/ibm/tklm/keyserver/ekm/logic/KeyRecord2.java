/*
 * Builds and reads one binary key record: an optional prefix of tag, type and total length, then
 * body and data lengths, an EKM record header, key info, a marked key-data block whose payload
 * class depends on a type byte, and a KeyBlob trailer that checks the data span. The long
 * constructor sizes the parts, allocates record and writes them in order. The byte-array
 * constructors call parse for the full format or parseLegacy for the form without the four-byte
 * prefix. Both parsers fill the same fields, bound lengths with fits, and throw KLMException on a
 * bad length, type or checksum. The getters return those fields, logging entry and exit through
 * the shared KMSDebug instance.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord2 {	
	byte tag;
	byte type;
	/**
	 * Lengths are kept as BigInteger; when parsed they come from big-endian two's complement
	 * bytes, so a field whose top bit is set reads as negative and fails the fits checks.
	 */
	BigInteger totalLength;
	BigInteger bodyLength;
	BigInteger dataLength;
	EkmRecord header;
	KeyInfo payloadInfo;
	/**
	 * Two bytes that precede the key data: a '!' marker and the type code that picks the payload
	 * class when parsing.
	 */
	byte[] headerBytes = new byte[2];
	BigInteger keyDataLength;
	KeyBlob trailer;
	Object payload = null; 			   // object defined by type.
	/**
	 * Full encoded record, as written by the building constructor or copied out of the input
	 * buffer; the trailer's checksum runs over a span of this array.
	 */
	byte[] record;
	BigInteger recordLength;

	private KMSDebug debugLog = KMSDebug.getInstance();
    private static String logClassName;

	byte flagsA;
	byte flagsB;
	boolean closed = false;

	/**
	 * Constructs a record from the arguments
	 */
	KeyRecord2(
			EkmRecord header, 
			KeyInfo keyInfo,
			byte recType,
			String[] attrList,
			byte[][] attrTagList,
			byte[][] attrValList,
			KeyStoreBlock publicKey,
			byte initVecSize,
			byte[] initVector,
			int numAttr, 
			byte[] attrListLengths,
			byte[] attrValLengths,
			byte sig,
			byte xtra,
			byte clientTag,
			byte labelName,
			byte longKeyID, 
			EkmCryptoUtil crypt) throws KLMException 
	{
		debugLog.entry(strings[3], logClassName, strings[36]);
		
		// currentLength counts the prefix, header, key info, the four-byte key-data marker and the
		// key data; e.g. header 10, key info 20 and key data 30 bytes give 4+10+20+4+30 = 68.
		int currentLength = 0;
		boolean relevantCrypt = true;
		// Type 0xFE is the short form: the EKM header is built with relevantCrypt false, and the
		// record omits the leading tag, type and total-length bytes.
		if (recType==(byte)0xFE) {
			relevantCrypt = false;
		}
		this.header = new EkmRecord(header, sig, relevantCrypt);
		currentLength += 4; // add the tag,type, and two bytes for lengths
		
		currentLength += this.header.getLength();

		// The key info bytes are copied so the record writes its own copy; keyInfoCopy is parsed
		// from them only to learn the length that will be written.
		byte[] origKeyInfo = new byte[keyInfo.getLength()];
		System.arraycopy(keyInfo.getBytes(), 0, origKeyInfo, 0, origKeyInfo.length);
		
		KeyInfo keyInfoCopy = new KeyInfo(origKeyInfo, 0);
		currentLength += keyInfoCopy.getLength();
		// Four bytes for the '!' marker, the type byte and the two-byte key-data length written
		// before the key.
		currentLength += 4;
		byte[] keyData;
		// Only 0xE0, 0xFE and 0xE1 build a payload here; any other type throws before record is
		// allocated.
		if (recType == (byte)0xE0) {

			SpikeBlock spikeBlock = new SpikeBlock(attrList, attrTagList, 
                                                   attrValList, initVector, 
                                                   numAttr, attrListLengths, 
                                                   attrValLengths);
			currentLength += spikeBlock.getLength();
			payload = spikeBlock;
			keyData = spikeBlock.getBytes();
		} else if (recType == (byte)0xFE) {
			EkmHeader ekmHeader = new EkmHeader(xtra, clientTag, labelName, longKeyID);
			currentLength += ekmHeader.getLength();
			payload = ekmHeader;
			keyData = ekmHeader.getBytes();
		} else if (recType == (byte)0xE1) {
			EkmMessage3 ekmMessage3 = new EkmMessage3(attrList, attrTagList, attrValList, 
					publicKey, initVecSize, numAttr, attrListLengths, attrValLengths);
			currentLength += ekmMessage3.getLength();
			payload = ekmMessage3;
			keyData = ekmMessage3.getBytes();
		} else {
			debugLog.exit(strings[3], logClassName, strings[37], strings[26]);
			throw new KLMException(2, 6, strings[2]);
		}
		
		// dataLength is the span from the EKM header through the end of the key data, which is
		// what the trailer checks; with the example above it is 68 - 4 = 64.
		int dataLength = currentLength - 0x04;
		int bodyLength;
		int totalLength;
		// The trailer size depends on whether a crypto helper is given: sizeFor(1024) with one,
		// sizeFor(0) without, matching the size passed to the KeyBlob built below.
		if (crypt==null)
			bodyLength = currentLength + KeyBlob.sizeFor(0);
		else
			bodyLength = currentLength + KeyBlob.sizeFor(1024);

		totalLength = bodyLength + 0x04;  
		// The full form gets four more bytes than the short form, room for the 0x65 tag, type and
		// two-byte total length.
		if (recType == (byte)0xFE) {
		    record = new byte[bodyLength+0x04];
		} else {
			record = new byte[totalLength + 0x04];
		}
		
		this.recordLength = new BigInteger(""+record.length);
		this.keyDataLength = new BigInteger(""+keyData.length);
		this.dataLength = new BigInteger(""+dataLength); 
		this.bodyLength = new BigInteger(""+bodyLength); 
		this.totalLength = new BigInteger(""+totalLength); 
		int offset = 0;
		this.tag = (byte)0x25;  // '%'
		type = recType;
		headerBytes[0] = (byte)0x21; // '!'
		headerBytes[1] = type;
		// Only the full form writes the prefix; byte 0x65 has bit 7 clear, bit 6 set and low six
		// bits 0x25, which is what parse checks.
		if (recType != (byte)0xFE) {
			record[offset] = (byte)0x65;				//E Tag
			offset++;
			record[offset] = type;						//Type
			offset++;
			System.arraycopy(ByteCodec.toBytes(totalLength, 0x02), 0, record, offset, 0x02);		// Total Length
			offset += 0x02;
		}
		 
		// From here both forms share one layout: body length, data length, header, key info,
		// marker, type, key length, key, then trailer.
		System.arraycopy(ByteCodec.toBytes(bodyLength, 0x04), 0, record, offset, 0x04);		// Body Length
		offset += 0x04;
		System.arraycopy(ByteCodec.toBytes(dataLength, 0x04), 0, record, offset, 0x04);			// Data Length
		offset += 0x04;
		System.arraycopy(this.header.getPayload(), 0, record, offset, this.header.getLength());		// header 
		offset += this.header.getLength();
		
		System.arraycopy(origKeyInfo, 0, record, offset, origKeyInfo.length);               // keyinfo
		offset += origKeyInfo.length;
		record[offset] = (byte)0x21; // '!'
		offset++;
		record[offset] = recType;
		offset++;
		System.arraycopy(ByteCodec.toBytes(keyData.length, 0x02), 0, record, offset, 0x02);		// Key Length
		offset += 0x02;
		System.arraycopy(keyData, 0, record, offset, keyData.length);						// key 
		offset += keyData.length;
		KeyBlob temp;
		// The checksummed span starts right after the lengths, at 0x08 in the short form and at
		// 0x0C after the four-byte prefix in the full form, and covers dataLength bytes.
		if (recType == (byte)0xFE) {
			if (crypt==null)
			    temp = new KeyBlob(record, 0x08, dataLength, 0, crypt);
		    else
			    temp = new KeyBlob(record, 0x08, dataLength, 1024, crypt);
		} else {
			if (crypt==null)
			    temp = new KeyBlob(record, 0x0C, dataLength, 0, crypt);
		    else
			    temp = new KeyBlob(record, 0x0C, dataLength, 1024, crypt);
		}
		// The trailer bytes are copied in right after the key data.
		byte[] trailerBlob = temp.getBytes();
		System.arraycopy(trailerBlob, 0, record, offset, temp.getLength());
		debugLog.exit(strings[3], logClassName, strings[37]);
	}
	
	/**
	 * Constructs a record from the byte array
	 */
	KeyRecord2(byte[] b, int offset, EkmCryptoUtil crypto) throws KLMException {
		// Parses the full format starting at offset; crypto is handed on to the trailer checksum.
		debugLog.entry(strings[3], logClassName, strings[20]);
		
		parse(b, offset, crypto);
		debugLog.exit(strings[3], logClassName, strings[38]);
	}
	
	/**
	 * The legacy flag is not read; choosing this constructor is what selects parseLegacy.
	 */
	KeyRecord2(byte[] b, int offset, boolean legacy, EkmCryptoUtil crypto) throws KLMException {
		debugLog.entry(strings[3], logClassName, strings[38]);		
		parseLegacy(b, offset, crypto);
		debugLog.exit(strings[3], logClassName, strings[38]);
	}

	/**
	 * Parses a record from the byte array, stores its payload and verifies its trailer
	 * 
	 * @param b
	 * @param recordOffset
	 * @param crypto
	 * @throws KLMException
	 */
	void parse(byte[] b, int recordOffset, EkmCryptoUtil crypto) throws KLMException {
		debugLog.entry(strings[3], logClassName, strings[40]);
		byte byte0 = b[recordOffset];
		
		
		// The top two bits of the first byte are checked apart from its low six: tag1 is the
		// sign-extended bit 7 and tag2 bit 6, so 0x65 gives tag1 0, tag2 1 and tag 0x25, which
		// passes.
		int tag1 = (byte)(byte0 >> 0x07);
		int tag2 = (byte)(byte0 << 0x01 >> 0x07);		
		int offset = recordOffset;
	
		try {
			// Check tag 1
			tag = (byte)(b[offset] & 0x3f); // Tag value 0x25 == '%' 
			offset++;
			if (tag1 != 0x00) {
				debugLog.exit(strings[3], logClassName, strings[7], strings[22]);
	    		throw new KLMException(2, 1, strings[24]);
			}
			
			// Check tag 2
			if (tag2 != 0x01 || tag != (byte)0x25) {
				debugLog.exit(strings[3], logClassName, strings[7], strings[22]);
	    		throw new KLMException(2, 1, strings[24]);
			}
			
			// Set Type field
			type = b[offset];
			offset++;
			
			// Set Length field
			byte[] tnl = new byte[2];
			tnl[0] = b[offset];
			offset++;
			tnl[1] = b[offset];
			offset++;
			
			// The two-byte total length is read as a signed big-endian value.
			totalLength = new BigInteger(tnl);
			recordLength = totalLength.add(new BigInteger(""));
			// The record must be at least 12 bytes, the prefix and two lengths, and no longer than
			// what remains in b from recordOffset, so the copy below stays inside the buffer.
			if (!fits(recordLength, 0x0C, b.length - recordOffset)) {
				debugLog.exit(strings[3], logClassName, strings[7], strings[22]);
	    		throw new KLMException(2, 1, strings[24]);
			}
			
			// Set Record field
			record = new byte[recordLength.intValue()];
			System.arraycopy(b, recordOffset, record, 0, recordLength.intValue());
			
			byte[] bl = new byte[4];
			bl[0] = b[offset];
			offset++;
			bl[1] = b[offset];
			offset++;
			bl[2] = b[offset];
			offset++;
			bl[3] = b[offset];
			offset++;

			// Get Body Length field
			bodyLength = new BigInteger(bl);
			
			// Get Data Length field
			byte[] dl = new byte[4];
			dl[0] = b[offset];
			offset++;
			dl[1] = b[offset];
			offset++;
			dl[2] = b[offset];
			offset++;
			dl[3] = b[offset];
			offset++;

			dataLength = new BigInteger(dl);
			// The checked data span must fit inside record after its 12-byte prefix, since
			// verifyChecksum reads it from record at 0x0C.
			if (!fits(dataLength, 0, record.length - 0x0C)) {
				debugLog.exit(strings[3], logClassName, strings[7], strings[22]);
	    		throw new KLMException(2, 1, strings[24]);
			}
			
			// Header, key info and key data are parsed from b, not from record, continuing at the
			// running offset.
			header = new EkmRecord(b, offset);
			offset += header.getLength();
			payloadInfo = new KeyInfo(b, offset);
			offset += payloadInfo.getLength();
			System.arraycopy(b, offset, headerBytes, 0, 2);
			offset += 2;
			byte b2[] = new byte[2];
			b2[0] = b[offset];
			offset++;
			b2[1] = b[offset];
			offset++;
			keyDataLength = new BigInteger(b2);
			// The key-data length is bounded by what remains in b, not by the record length.
			if (!fits(keyDataLength, 0, b.length - offset)) {
				debugLog.exit(strings[3], logClassName, strings[7], strings[22]);
	    		throw new KLMException(2, 1, strings[24]);
			}
			
			// The second marker byte picks the payload class; an unknown type throws KLMException
			// with code 6 rather than the length error code 1.
			switch(headerBytes[1]){
			case (byte)0xD6: //214
				payload = new NullPayload(b,offset);
				break;
			case (byte)0xDF: //223
				payload = new RawKeyPayload(b,offset);
				break;
			case (byte)0xE3: //227
				payload = new SecretKeyPayload(b,offset);
				break;
			case (byte)0xEE: //238
				payload = new ExtendedKeyPayload(b,offset);
				break;
			case (byte)0xEF: //239
				payload = new PublicKeyPayload(b,offset);
				break;
			case (byte)0xFE: //254
				payload = new EkmHeader(b,offset);
				break;
			default:
				debugLog.exit(strings[3], logClassName, strings[7], strings[16]);
				throw new KLMException(2, 6, strings[16]);
			}
			// offset skips keyDataLength bytes to reach the trailer, whatever the payload parser
			// itself read.
			offset += keyDataLength.intValue();
			try {
				trailer = new KeyBlob(b, offset);
				if (!trailer.verifyChecksum(record, 0x0C, dataLength.intValue(), crypto)) {
					debugLog.exit(strings[3], logClassName, strings[7], strings[10]);
		    		throw new KLMException(2, 2, strings[14]);
				}
			} catch (KLMException e){
				throw e;
			}
		} catch (KLMException e) {
			throw e;
		}
		debugLog.exit(strings[3], logClassName, strings[17]);
	}
	
	/**
	 * Reads the short form: no tag, type or total length, so the record starts with the body
	 * length and the whole record is bodyLength bytes.
	 */
	void parseLegacy(byte[] b, int recordOffset, EkmCryptoUtil crypto) throws KLMException {
		debugLog.entry(strings[3], logClassName, strings[29]);
		
		int offset = recordOffset;
		byte[] bl = new byte[4];
		bl[0] = b[offset];
		offset++;
		bl[1] = b[offset];
		offset++;
		bl[2] = b[offset];
		offset++;
		bl[3] = b[offset];
		offset++;

		// Get Body Length field
		bodyLength = new BigInteger(bl);
		
		// Get Data Length field
		byte[] dl = new byte[4];
		dl[0] = b[offset];
		offset++;
		dl[1] = b[offset];
		offset++;
		dl[2] = b[offset];
		offset++;
		dl[3] = b[offset];
		offset++;

		dataLength = new BigInteger(dl);

		recordLength = bodyLength.add(new BigInteger(""));
		// Minimum is 8 here because only the two four-byte lengths precede the header.
		if (!fits(recordLength, 0x08, b.length - recordOffset)) {
			debugLog.exit(strings[3], logClassName, strings[12], strings[35]);
			throw new KLMException(2, 1, strings[24]);
		}
		
		// Set Record field
		record = new byte[recordLength.intValue()];
		System.arraycopy(b, recordOffset, record, 0, recordLength.intValue());
		if (!fits(dataLength, 0, record.length - 0x08)) {
			debugLog.exit(strings[3], logClassName, strings[12], strings[35]);
			throw new KLMException(2, 1, strings[24]);
		}
		
		header = new EkmRecord(b, offset);
		offset += header.getLength();
		payloadInfo = new KeyInfo(b, offset);
		offset += payloadInfo.getLength();
		System.arraycopy(b, offset, headerBytes, 0, 2);
		offset += 2;
		byte b2[] = new byte[2];
		b2[0] = b[offset];
		offset++;
		b2[1] = b[offset];
		offset++;
		keyDataLength = new BigInteger(b2);
		if (!fits(keyDataLength, 0, b.length - offset)) {
			debugLog.exit(strings[3], logClassName, strings[12], strings[35]);
			throw new KLMException(2, 1, strings[24]);
		}
		
		// Only type 0xFE is accepted in this form, the type the building constructor writes in
		// short form.
		switch(headerBytes[1]){
		case (byte)0xFE: //254
			payload = new EkmHeader(b,offset);
			break;
		default:
			debugLog.exit(strings[3], logClassName, strings[12], strings[35]);
			throw new KLMException(2, 6, strings[13]);
		}
		offset += keyDataLength.intValue();
		try {
			trailer = new KeyBlob(b, offset);
			// The checksum starts at 0x08 to skip the two lengths.
			if (!trailer.verifyChecksum(record, 0x08, dataLength.intValue(), crypto)) {
				debugLog.exit(strings[3], logClassName, strings[12], strings[5]);
				throw new KLMException(2, 2, strings[14]);
			}
		} catch (KLMException e){
			throw e;
		}
		debugLog.exit(strings[3], logClassName, strings[12]);
	}
	
	/**
	 * tag is 0x25 after the building constructor or a successful parse; parseLegacy leaves it at
	 * its default 0.
	 */
	byte getTag() {
		debugLog.entry(strings[3], logClassName, strings[23]);
		debugLog.exit(strings[3], logClassName, strings[31]);
		return tag;
	}
	
	byte getTagByte() {
    	debugLog.entry(strings[43], logClassName, strings[34]);
    	debugLog.exit(strings[3], logClassName, strings[9]);
    	return tag;
	}
	/**
	 * Each length getter narrows its BigInteger with intValue, which keeps only the low 32 bits.
	 */
	int getTotalLength() {
		debugLog.entry(strings[3], logClassName, strings[18]);
		debugLog.exit(strings[3], logClassName, strings[25]);
		return totalLength.intValue();
	}
	
	int getBodyLength() {
		debugLog.entry(strings[3], logClassName, strings[27]);
		debugLog.exit(strings[3], logClassName, strings[4]);
		return bodyLength.intValue();
	}

	int getDataLength() {
		debugLog.entry(strings[3], logClassName, strings[45]);
		debugLog.exit(strings[3], logClassName, strings[41]);
		return dataLength.intValue();
	}

	EkmRecord getHeader() {
		debugLog.entry(strings[3], logClassName, strings[1]);
		debugLog.exit(strings[3], logClassName, strings[32]);
		return header;
	}
	
	KeyInfo getPayloadInfo(){
		debugLog.entry(strings[3], logClassName, strings[44]);
		debugLog.exit(strings[3], logClassName, strings[39]);
		return payloadInfo;
	}
	
	/**
	 * Returns the internal array, so a caller's changes reach this record.
	 */
	byte[] getHeaderBytes(){
		debugLog.entry(strings[3], logClassName, strings[19]);
		debugLog.exit(strings[3], logClassName, strings[0]);
		return headerBytes;
	}
	/**
	 * The payload's class depends on the type: SpikeBlock, EkmHeader or EkmMessage3 when built, or
	 * one of the classes chosen in parse.
	 */
	Object getPayload(){
		debugLog.entry(strings[3], logClassName, strings[11]);
		debugLog.exit(strings[3], logClassName, strings[15]);
		return payload;
	}
	
	int getKeyDataLength(){
		debugLog.entry(strings[3], logClassName, strings[21]);
		debugLog.exit(strings[3], logClassName, strings[6]);
		return keyDataLength.intValue();
	}
	
	int getRecordLength(){
		debugLog.entry(strings[3], logClassName, strings[8]);
		debugLog.exit(strings[3], logClassName, strings[33]);
		return recordLength.intValue();
	}

	/**
	 * Returns the internal array, not a copy, so callers share it with this record.
	 */
	byte[] getRecord(){
		debugLog.entry(strings[3], logClassName, strings[28]);
		debugLog.exit(strings[3], logClassName, strings[42]);
		return record;
	}

	/**
	 * Inclusive range check: true when min <= length <= available; e.g. with min 0x0C and 40 bytes
	 * available, 12 and 40 pass while 11 and 41 fail.
	 */
	private static boolean fits(BigInteger length, int min, int available) {
		return length.compareTo(BigInteger.valueOf(min)) >= 0
				&& length.compareTo(BigInteger.valueOf(available)) <= 0;
	}

////////////////////////////////////////UTILITIES//////////////////////////////////////
	
	static private final String[] strings;

	static {
	   // Builds the table of texts used for log and exception messages; logClassName is taken from
	   // it at the end, so this block runs before any instance can log.
	   String[] decoded = new String[46];
	   int count = 0;
	   String es;  // encoded string, first group
	   es = "";
	   int size = es.length();   // length of encoded string
	   int chunkSize = 18;  // size of substring in es
	   int xorKey = 2;
	   boolean lastGroup = false;
	   
	   int pos = -1;  // position in es
	   while (true) {
	      pos++; 
	      String eStr = es.substring(pos, pos+chunkSize);
	      // decode string
	      char chars[] = eStr.toCharArray();
	      int i = 0;
	      do {
	         int key;
	         switch (i % 7) {
	            case 0: key = 71; break;
	            case 1: key = 19; break;
	            case 2: key = 62; break;
	            case 3: key = 40; break;
	            case 4: key = 20; break;
	            case 5: key = 80; break;
	            default: key = 105; break;
	         }
	         chars[i] = (char)( (int)chars[i] ^ (xorKey ^ key));
	         i++;
	      } while (i < chars.length);
	      decoded[count++] = (new String(chars)).intern();
	      pos += chunkSize;  // increment start of substring
	      if (pos < size) {
	         chunkSize = es.charAt(pos);  // set new chunk size
	      } else if (!lastGroup) {
	         // continue with the second group of encoded strings
	         es = "";
	         size = es.length();
	         chunkSize = 20;
	         xorKey = 119;
	         lastGroup = true;
	         pos = -1;
	      } else {
	         break;
	      }
	   }
	   strings = decoded;
	   logClassName = strings[30];
	}

}
