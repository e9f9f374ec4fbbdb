package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage2 {
	byte flagBit4;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String logSource;
	private static final String[] messageTable;
	byte flagBit5;
	byte[] key;
	byte flagBit6;
	byte flagHigh;
	byte[] keyTag = new byte[2];
	byte typeCode;
	BigInteger keyLength;
	byte[] payload;
	BigInteger dataLength;
	BigInteger encodedLength;
	byte[] headerTag = new byte[2];
	byte[] encoded;

	static {
		String[] table = new String[41];
		int count = 0;
		// two packed sources, each a run of length-prefixed encrypted segments
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\t';
		int pos = -1;
		int xorBase = 7;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength)
					.toCharArray();
			int index = 0;
			do {
				int keyChar;
				switch (index % 7) {
				case 0:
					keyChar = 74;
					break;
				case 1:
					keyChar = 76;
					break;
				case 2:
					keyChar = 16;
					break;
				case 3:
					keyChar = 32;
					break;
				case 4:
					keyChar = 11;
					break;
				case 5:
					keyChar = 8;
					break;
				default:
					keyChar = 85;
					break;
				}
				chars[index] = (char) (chars[index] ^ (xorBase ^ keyChar));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastSource) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			segmentLength = '\u0005';
			pos = -1;
			xorBase = 121;
			lastSource = true;
		}
		messageTable = table;
		logSource = messageTable[15];
	}

	EkmMessage2(byte[] payload, byte[] key,
			byte flagHigh, byte flagBit6, byte flagBit5, byte flagBit4,
			byte typeCode) throws KLMException {
		int dataLength = 8;// flags + type + 2 unused bytes + data tag + data length
		this.logger.entry(messageTable[1], logSource, messageTable[11]);
		if ((payload != null) && (payload.length != 12)) {
			this.logger.exit(messageTable[1], logSource, messageTable[14],
					messageTable[40] + payload.length);
			throw new KLMException(2, 3, messageTable[27]);
		}
		if ((key != null) && (key.length != 16)) {
			this.logger.exit(messageTable[1], logSource, messageTable[14],
					messageTable[21]);
			throw new KLMException(2, 4, messageTable[10]);
		}
		this.payload = payload;
		this.key = key;

		this.flagHigh = flagHigh;
		this.flagBit6 = flagBit6;
		this.flagBit5 = flagBit5;
		this.flagBit4 = flagBit4;

		this.typeCode = typeCode;

		this.headerTag[0] = 26;
		this.headerTag[1] = 0;
		if (payload == null) {
			this.dataLength = BigInteger.ZERO;
		} else {
			this.dataLength = new BigInteger("" + payload.length);
			dataLength += payload.length;
		}
		// key tag + key length
		dataLength += 4;
		if (key == null) {
			this.keyLength = BigInteger.ZERO;
		} else {
			this.keyLength = new BigInteger("" + key.length);
			dataLength += key.length;
		}
		this.encodedLength = new BigInteger("" + dataLength);

		this.encoded = new byte[this.encodedLength.intValue()];

		int i = 0;

		this.encoded[(i++)] = ((byte) (flagHigh << 7 | flagBit6 << 6
				| flagBit5 << 5 | flagBit4 << 4));

		this.encoded[(i++)] = typeCode;

		// bytes 2 and 3 stay zero
		i += 2;

		System.arraycopy(this.headerTag, 0, this.encoded, i,
				this.headerTag.length);
		i += this.headerTag.length;

		if (payload != null) {

			this.encoded[(i++)] = 0;

			this.encoded[(i++)] = 12;

			System.arraycopy(payload, 0, this.encoded, i,
					payload.length);
			i += payload.length;
		} else {
			this.encoded[(i++)] = 0;

			this.encoded[(i++)] = 0;
		}
		this.keyTag[0] = 27;
		this.keyTag[1] = 0;
		System.arraycopy(this.keyTag, 0, this.encoded, i, this.keyTag.length);
		i += this.keyTag.length;
		if (key != null) {

			this.encoded[(i++)] = 0;

			this.encoded[(i++)] = 16;

			System.arraycopy(key, 0, this.encoded, i,
					key.length);
		} else {
			this.encoded[(i++)] = 0;

			this.encoded[(i++)] = 0;
		}
		this.logger.exit(messageTable[1], logSource, messageTable[14]);
	}

	EkmMessage2(byte[] buffer, int offset, int length)
			throws KLMException {
		this.logger.entry(messageTable[1], logSource, messageTable[8]);
		parse(buffer, offset, length);
		this.logger.exit(messageTable[1], logSource, messageTable[22]);
	}

	void parse(byte[] buffer, int offset, int length)
			throws KLMException {
		int start = offset;
		this.logger.entry(messageTable[1], logSource, messageTable[9]);
		checkRange(buffer, offset, length);
		checkRange(buffer, offset, 8);

		this.flagHigh = (byte) (buffer[offset] >> 7 & 1);
		this.flagBit6 = (byte) (buffer[offset] << 1 >> 7 & 1);
		this.flagBit5 = (byte) (buffer[offset] << 2 >> 7 & 1);
		this.flagBit4 = (byte) (buffer[offset] << 3 >> 7 & 1);

		offset += 1;

		this.typeCode = buffer[offset];
		offset += 1;
		// bytes 2 and 3 are not read
		offset += 2;
		System.arraycopy(buffer, offset, this.headerTag, 0,
				this.headerTag.length);
		offset += this.headerTag.length;
		if ((this.headerTag[0] != 26) || (this.headerTag[1] != 0)) {
			this.logger.exit(messageTable[1], logSource, messageTable[39],
					messageTable[18]);
			throw new KLMException(2, 1, messageTable[23]);
		}
		byte[] dataLengthBytes = new byte[2];

		dataLengthBytes[0] = buffer[(offset++)];

		dataLengthBytes[1] = buffer[(offset++)];

		this.dataLength = new BigInteger(dataLengthBytes);
		checkRange(buffer, offset, this.dataLength.intValue());
		this.payload = new byte[this.dataLength.intValue()];

		if (this.dataLength.intValue() != 0) {
			System.arraycopy(buffer, offset, this.payload, 0,
					this.payload.length);
		}
		offset += this.dataLength.intValue();
		if (length > offset + 1) {
			checkRange(buffer, offset, 4);

			System.arraycopy(buffer, offset, this.keyTag, 0,
					this.keyTag.length);

			offset += this.keyTag.length;
			if ((this.keyTag[0] != 27) || (this.headerTag[1] != 0)) {
				this.logger.exit(messageTable[1], logSource, messageTable[39],
						messageTable[37]);
				throw new KLMException(2, 1, messageTable[38]);
			}
			byte[] keyLengthBytes = new byte[2];

			keyLengthBytes[0] = buffer[(offset++)];

			keyLengthBytes[1] = buffer[(offset++)];

			this.keyLength = new BigInteger(keyLengthBytes);
			checkRange(buffer, offset, this.keyLength.intValue());
			this.key = new byte[this.keyLength.intValue()];

			if (this.keyLength.intValue() != 0) {
				System.arraycopy(buffer, offset, this.key, 0,
						this.key.length);
			}
		}
		this.encodedLength = new BigInteger("" + length);
		this.encoded = new byte[this.encodedLength.intValue()];
		System.arraycopy(buffer, start, this.encoded, 0,
				this.encodedLength.intValue());

		this.logger.exit(messageTable[1], logSource, messageTable[39]);
	}

	byte getFlagHigh() {
		this.logger.entry(messageTable[1], logSource, messageTable[32]);
		this.logger.exit(messageTable[1], logSource, messageTable[32]);
		return this.flagHigh;
	}

	byte getFlagBit6() {
		this.logger.entry(messageTable[1], logSource, messageTable[7]);
		this.logger.exit(messageTable[1], logSource, messageTable[32]);
		return this.flagBit6;
	}

	byte getFlagBit5() {
		this.logger.entry(messageTable[1], logSource, messageTable[20]);
		this.logger.exit(messageTable[1], logSource, messageTable[2]);
		return this.flagBit5;
	}

	byte getFlagBit4() {
		this.logger.entry(messageTable[1], logSource, messageTable[36]);
		this.logger.exit(messageTable[1], logSource, messageTable[13]);
		return this.flagBit4;
	}

	byte[] getHeaderTag() {
		this.logger.entry(messageTable[33], logSource, messageTable[35]);
		this.logger.exit(messageTable[1], logSource, messageTable[26]);
		return this.headerTag;
	}

	int getDataLength() {
		this.logger.entry(messageTable[1], logSource, messageTable[29]);
		this.logger.exit(messageTable[1], logSource, messageTable[3]);
		return this.dataLength.intValue();
	}

	byte[] getPayload() {
		this.logger.entry(messageTable[1], logSource, messageTable[34]);
		this.logger.exit(messageTable[1], logSource, messageTable[30]);
		return this.payload;
	}

	byte[] getKeyTag() {
		this.logger.entry(messageTable[1], logSource, messageTable[28]);
		this.logger.exit(messageTable[1], logSource, messageTable[5]);
		return this.keyTag;
	}

	int getKeyLength() {
		this.logger.entry(messageTable[1], logSource, messageTable[0]);
		this.logger.exit(messageTable[1], logSource, messageTable[16]);
		return this.keyLength.intValue();
	}

	byte[] getKey() {
		this.logger.entry(messageTable[1], logSource, messageTable[31]);
		this.logger.exit(messageTable[1], logSource, messageTable[24]);
		return this.key;
	}

	byte getTypeCode() {
		this.logger.entry(messageTable[1], logSource, messageTable[12]);
		this.logger.exit(messageTable[1], logSource, messageTable[4]);
		return this.typeCode;
	}

	int getEncodedLength() {
		this.logger.entry(messageTable[1], logSource, messageTable[6]);
		this.logger.exit(messageTable[1], logSource, messageTable[17]);
		return this.encodedLength.intValue();
	}

	byte[] getEncoded() {
		this.logger.entry(messageTable[1], logSource, messageTable[19]);
		this.logger.exit(messageTable[1], logSource, messageTable[25]);
		return this.encoded;
	}

	private static KLMException rethrow(KLMException exception) {
		return exception;
	}

	private void checkRange(byte[] buffer, int offset, int length)
			throws KLMException {
		if (offset < 0 || length < 0 || offset > buffer.length - length) {
			this.logger.exit(messageTable[1], logSource, messageTable[39]);
			throw new KLMException(2, 1, messageTable[23]);
		}
	}

}
