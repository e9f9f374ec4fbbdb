package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class ProtocolHeader {

	byte flags;
	byte type;
	BigInteger totalLength;
	BigInteger dataLength;
	BigInteger offset;
	EkmMessage attributes;
	Session profile;
	byte[] trailer = new byte[2];
	
	BigInteger payloadLength;
	KeyBlob digest;
	Object payload = null;
	byte[] data;
	BigInteger dataSize;

	private KMSDebug logger = KMSDebug.getInstance();
	private static String logClass;

	byte reservedA;
	byte reservedB;

	boolean initialized = false;

	/**
	 * This constructs a new outgoing packet for the given payload type.
	 */
	ProtocolHeader(EkmMessage attributes, Session profile, byte code, String[] ksidName,
			byte[][] ksid, byte[][] keyId, KeyBlock key, byte mechanism,
			byte[] emptyData, int dataSize, byte[] signPrivKey,
			byte[] encryptPubKey, byte headerA, byte headerB, byte headerC,
			byte headerD, byte headerE, CryptoHelper helper)
					throws KLMException {
		logger.entry(strings[0], logClass, strings[1]);

		int offset = 0;

		boolean southbound = true;
		if (code == -2)
			southbound = false;

		offset += 4; // common header portion
		this.attributes = new EkmMessage(attributes, headerA, southbound);

		offset += this.attributes.getLength();

		byte[] sessionData = new byte[profile.getLength()];
		System.arraycopy(profile.getData(), 0, sessionData, 0, sessionData.length);

		// session
		offset += new Session(sessionData, 0).getLength();
		offset += 4; // type, length indicator

		// add payload size
		byte[] payloadData;

		if (code == -32) {
			KeyBlockPayload pl = new KeyBlockPayload(ksidName, ksid, keyId, emptyData, dataSize, signPrivKey,
					encryptPubKey);
			offset += pl.getLength();
			payload = pl;
			payloadData = pl.getData();
		} else if (code == -2) {
			EkmHeader pl = new EkmHeader(headerB, headerC, headerD, headerE);
			offset += pl.getSize();
			payload = pl;
			payloadData = pl.getData();
		} else if (code == -31) {
			EkmKeyBlob pl = new EkmKeyBlob(ksidName, ksid, keyId, key, mechanism,
					dataSize, signPrivKey, encryptPubKey);
			offset += pl.getTotalLength();
			payload = pl;
			payloadData = pl.getEncoded();
		} else {
			logger.exit(strings[0], logClass, strings[37], strings[2]);
			throw new KLMException(2, 6, strings[27]);
		}

		// header and payload plus digest length
		int totalSize = offset;
		if (helper == null) {
			totalSize += KeyBlob.lengthForType(0);
		} else {
			totalSize += KeyBlob.lengthForType(1024);
		}

		offset -= 4;

		if (code == -2) {
			this.data = new byte[(totalSize + 4)]; // we add 4 for Data Length
		} else {
			this.data = new byte[(totalSize + 8)]; // we add 8 for Total Length and
			// Data Length
		}

		this.dataSize = new BigInteger("" + this.data.length);

		payloadLength = new BigInteger("" + payloadData.length);
		this.offset = new BigInteger("" + (offset));

		dataLength = new BigInteger("" + totalSize);
		totalLength = new BigInteger("" + (totalSize + 4));
		flags = 37;

		int pos = 0;
		this.type = code;
		trailer[0] = 33;
		trailer[1] = code;

		if (code != -2) {
			data[pos] = 101; // version with the indicator bit set
			pos++;
			data[pos] = this.type;
			pos++;
			System.arraycopy(ByteUtil.toBytes(totalSize + 4, 2), 0, data, pos, 2);
			pos += 2;
		}

		System.arraycopy(ByteUtil.toBytes(totalSize, 4), 0, data, pos, 4);
		pos += 4;

		System.arraycopy(ByteUtil.toBytes(offset, 4), 0, data, pos, 4);
		pos += 4; // 4 bytes length + 4 bytes offset

		System.arraycopy(this.attributes.getData(), 0, data, pos,
				this.attributes.getLength());
		pos += this.attributes.getLength();

		// session
		System.arraycopy(sessionData, 0, data, pos, sessionData.length);
		pos += sessionData.length;

		// trailer
		data[pos] = 33;
		pos++;
		data[pos] = code;
		pos++;

		System.arraycopy(ByteUtil.toBytes(payloadData.length, 2), 0, data, pos, 2);
		pos += 2;

		System.arraycopy(payloadData, 0, data, pos, payloadData.length);
		pos += (payloadData.length);

		KeyBlob kb = null;

		if ((code == -2)) {
			if (helper == null) {
				kb = new KeyBlob(data, 8, offset, 0, helper);// no digest
			} else {
				kb = new KeyBlob(data, 8, offset, 1024, helper);// digest
			}

		} else {
			if (helper == null) {
				kb = new KeyBlob(data, 12, offset, 0, helper);// no digest
			} else {
				kb = new KeyBlob(data, 12, offset, 1024, helper);// digest
			}
		}

		System.arraycopy(kb.getEncoded(), 0, data, pos, kb.getSize());
		
		logger.exit(strings[0], logClass, strings[37]);
	}

	/**
	 * This will construct a new protocol header from an EKM packet.
	 * 
	 * @param data
	 * @param offset
	 * @param helper
	 * @throws KLMException
	 */
	ProtocolHeader(byte[] data, int offset, CryptoHelper helper)
			throws KLMException {
		logger.entry(strings[0], logClass, strings[25]);
		this.parse(data, offset, helper);
		logger.exit(strings[0], logClass, strings[6]);
	}

	ProtocolHeader(byte[] data, int offset, boolean northBound, CryptoHelper helper)
			throws KLMException {

		logger.entry(strings[0], logClass, strings[6]);

		this.parseShort(data, offset, helper);
	
		logger.exit(strings[0], logClass, strings[6]);
	}

	/**
	 * Parses a packet with a common header and verifies its digest.
	 * 
	 * @param data
	 * @param offset
	 * @param helper
	 * @throws KLMException
	 */
	void parse(byte[] data, int offset, CryptoHelper helper)
			throws KLMException {
		logger.entry(strings[0], logClass, strings[22]);
		int pos;
		byte temp;
		byte tempIndicator1;
		byte tempIndicator2;
		pos = offset;
		tempIndicator1 = (byte) (data[pos] >> 7);
		tempIndicator2 = (byte) ((data[pos] << 1) >> 7);
		temp = data[pos];

		this.flags = (byte) (temp & 0x3f);
		pos++;
		// only accept if the first 2 bits are 01 and the version matches
		if ((tempIndicator1 == 0) && (tempIndicator2 == 1)
				&& (this.flags == 37)) {
			this.type = data[pos]; // type in data portion
			pos++;

			byte[] lengthBytes = new byte[2];
			lengthBytes[0] = data[pos];
			pos++;
			lengthBytes[1] = data[pos];
			pos++;
			totalLength = new BigInteger(lengthBytes);

			dataSize = totalLength.add(new BigInteger(""));
			if (!fitsWithin(dataSize, data.length - offset)) {
				logger.exit(strings[0], logClass, strings[31], strings[32]);
				throw new KLMException(2, 1, strings[21]);
			}
			this.data = new byte[dataSize.intValue()];
			System.arraycopy(data, offset, this.data, 0, dataSize.intValue());

			byte[] bytes = new byte[4];
			bytes[0] = data[pos];
			pos++;
			bytes[1] = data[pos];
			pos++;
			bytes[2] = data[pos];
			pos++;
			bytes[3] = data[pos];
			pos++;
			dataLength = new BigInteger(bytes);

			byte[] offsetBytes = new byte[4];
			offsetBytes[0] = data[pos];
			pos++;
			offsetBytes[1] = data[pos];
			pos++;
			offsetBytes[2] = data[pos];
			pos++;
			offsetBytes[3] = data[pos];
			pos++;
			this.offset = new BigInteger(offsetBytes);

			this.attributes = new EkmMessage(data, pos);
			pos += this.attributes.getLength();

			profile = new Session(data, pos);
			pos += profile.getLength();
			System.arraycopy(data, pos, trailer, 0, 2);
			pos += 2;

			// payload length
			byte[] temp2 = new byte[2];
			temp2[0] = data[pos];
			pos++;
			temp2[1] = data[pos];
			pos++;

			payloadLength = new BigInteger(temp2);
			if (!fitsWithin(payloadLength, data.length - pos)) {
				logger.exit(strings[0], logClass, strings[31], strings[32]);
				throw new KLMException(2, 1, strings[21]);
			}

			switch (trailer[1]) {
			case -42:
				payload = new PayloadD6(data, pos);
				break;
			case -33:
				payload = new PayloadDF(data, pos);
				break;
			case -29:
				payload = new PayloadE3(data, pos);
				break;
			case -18:
				payload = new PayloadEE(data, pos);
				break;
			case -17:
				payload = new PayloadEF(data, pos);
				break;
			case -2:
				payload = new EkmHeader(data, pos);
				break;
			default:
				logger.exit(strings[0], logClass, strings[31], strings[28]);
				throw new KLMException(2, 6, strings[24]);
			}

			pos += this.payloadLength.intValue();

			// remainder is digest...
			try {
				digest = new KeyBlob(data, pos);
				if (!digest.verify(this.data, 12, this.offset.intValue(),
						helper)) {
					logger.exit(strings[0], logClass, strings[31], strings[4]);
					throw new KLMException(2, 2, strings[38]);
				}
			} catch (KLMException klmEx) {
				throw klmEx;
			}			
		} else {
			logger.exit(strings[0], logClass, strings[31], strings[32]);
			throw new KLMException(2, 1, strings[21]);
		}

		logger.exit(strings[0], logClass, strings[7]);
	}

	// parseShort parses packets that do not have common headers
	void parseShort(byte[] data, int initialOffset, CryptoHelper helper) throws KLMException {
		logger.entry(strings[0], logClass, strings[30]);

		int pos = initialOffset; 
		byte[] bytes = new byte[4];

		// length and offset in-packet
		bytes[0] = data[pos++];
		bytes[1] = data[pos++];
		bytes[2] = data[pos++];
		bytes[3] = data[pos++];

		dataLength = new BigInteger(bytes);

		bytes[0] = data[pos++];
		bytes[1] = data[pos++];
		bytes[2] = data[pos++];
		bytes[3] = data[pos++];

		this.offset = new BigInteger(bytes);

		dataSize = dataLength.add(new BigInteger(""));
		if (!fitsWithin(dataSize, data.length - initialOffset)) {
			logger.exit(strings[0], logClass, strings[43], strings[24]);
			throw new KLMException(2, 6, strings[42]);
		}
		this.data = new byte[dataSize.intValue()];
		System.arraycopy(data, initialOffset, this.data, 0, dataSize.intValue());

		attributes = new EkmMessage(data, pos);
		pos += this.attributes.getLength();

		profile = new Session(data, pos);
		pos += profile.getLength();

		System.arraycopy(data, pos, trailer, 0, 2);
		pos += 2;

		// payload length
		byte[] temp2 = new byte[2];
		temp2[0] = data[pos];
		pos++;
		temp2[1] = data[pos];
		pos++;

		payloadLength = new BigInteger(temp2);
		if (!fitsWithin(payloadLength, data.length - pos)) {
			logger.exit(strings[0], logClass, strings[43], strings[24]);
			throw new KLMException(2, 6, strings[42]);
		}

		switch (trailer[1]) {
		case -2:
			payload = new EkmHeader(data, pos);
			break;
		default:
			logger.exit(strings[0], logClass, strings[43], strings[24]);
			throw new KLMException(2, 6, strings[42]);
		}

		pos += this.payloadLength.intValue();

		// remainder is digest...

		try {
			digest = new KeyBlob(data, pos);
			if (!digest.verify(this.data, 8, this.offset.intValue(), helper)) {
				logger.exit(strings[0], logClass, strings[43], strings[29]);
				throw new KLMException(2, 2, strings[42]);
			}
		} catch (KLMException klmEx) {
			throw klmEx;
		}

		logger.exit(strings[0], logClass, strings[43]);
	}

	private static boolean fitsWithin(BigInteger length, int available) {
		return length.signum() >= 0
				&& length.compareTo(BigInteger.valueOf(available)) <= 0;
	}

	/**
	 * Returns the flag field.
	 */
	byte getFlags() {
		logger.entry(strings[0], logClass, strings[9]);
		logger.exit(strings[0], logClass, strings[14]);
		return this.flags;
	}

	/**
	 * Returns the flag field as well.
	 */
	byte getType() {
		logger.entry(strings[0], logClass, strings[35]);
		logger.exit(strings[0], logClass, strings[41]);
		return this.flags;
	}

	/**
	 * Returns the Total Length field.
	 */
	int getTotalLength() {
		logger.entry(strings[3], logClass, strings[18]);
		logger.exit(strings[0], logClass, strings[19]);
		return this.totalLength.intValue();
	}

	/**
	 * Returns the Data Length field.
	 */
	int getDataLength() {
		logger.entry(strings[0], logClass, strings[15]);
		logger.exit(strings[0], logClass, strings[12]);
		return this.dataLength.intValue();
	}

	/**
	 * Returns the Offset field.
	 */
	int getOffset() {
		logger.entry(strings[0], logClass, strings[5]);
		logger.exit(strings[0], logClass, strings[8]);
		return this.offset.intValue();
	}

	/**
	 * Returns the attributes block.
	 */
	EkmMessage getAttributes() {
		logger.entry(strings[0], logClass, strings[20]);
		logger.exit(strings[0], logClass, strings[10]);
		return this.attributes;
	}

	/**
	 * Returns the Session Profile data if available.
	 */
	Session getProfile() {
		logger.entry(strings[0], logClass, strings[39]);
		logger.exit(strings[0], logClass, strings[26]);
		return this.profile;
	}

	/**
	 * Returns the Trailer (2 bytes; start and type).
	 */
	byte[] getTrailer() {
		logger.entry(strings[0], logClass, strings[45]);
		logger.exit(strings[0], logClass, strings[13]);
		return this.trailer;
	}

	/**
	 * Returns the Payload object.
	 */
	Object getPayload() {	
		logger.entry(strings[0], logClass, strings[23]);
		logger.exit(strings[0], logClass, strings[36]);
		return payload;
	}

	/**
	 * Returns the Payload Length field.
	 */
	int getPayloadLength() {
		logger.entry(strings[0], logClass, strings[40]);
		logger.exit(strings[0], logClass, strings[17]);
		return this.payloadLength.intValue();
	}

	/**
	 * Returns the size of the packet data.
	 */
	int getDataSize() {
		logger.entry(strings[0], logClass, strings[44]);
		logger.exit(strings[0], logClass, strings[16]);
		return this.dataSize.intValue();
	}

	/**
	 * Returns the entire packet data.
	 */
	byte[] getData() {
		logger.entry(strings[0], logClass, strings[33]);
		logger.exit(strings[0], logClass, strings[11]);
		return this.data;
	}

	private static final String strings[];

	static {
		String[] decoded = new String[46];
		int count = 0;
		// two encoded blocks of length-prefixed chunks, each with its own key
		String block = "";
		int blockLength = block.length();
		char chunkLength = '\u0005';
		int key = 53;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 17;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blockLength) {
				chunkLength = block.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			block = "";
			blockLength = block.length();
			chunkLength = '\t';
			key = 113;
			pos = -1;
		}
		strings = decoded;
		logClass = strings[34];
	}

}
