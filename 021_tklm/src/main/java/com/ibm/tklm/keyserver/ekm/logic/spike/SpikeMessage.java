package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeMessage {
	byte[] header = new byte[2];
	BigInteger length;
	byte type;
	byte subtype;
	byte[] reserved = new byte[4];
	BigInteger count;
	byte slot;
	byte index;
	BigInteger totalLength;
	byte[] data;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String logSource;
	private static final String[] STRINGS;

	SpikeMessage(byte spikeSlot, byte mediaType, byte spikeDevice, byte keyEncMethod) throws KLMException {
		debug.entry(STRINGS[20], logSource, STRINGS[10]);
		this.length = new BigInteger(STRINGS[12]);
		this.count = new BigInteger(STRINGS[7]);
		this.totalLength = new BigInteger("" + (this.length.intValue() + 6));
		this.data = new byte[this.totalLength.intValue()];
		this.header[0] = 0x22;
		this.header[1] = 0x0;
		this.type = spikeSlot;
		this.slot = spikeDevice;
		this.index = keyEncMethod;
		this.subtype = mediaType;
		int offset = 2;
		System.arraycopy(this.header, 0, this.data, offset, this.header.length);
		offset += this.header.length;
		this.data[offset] = 0x0;
		offset++;
		this.data[offset] = 0x12;
		offset++;
		this.data[offset] = spikeSlot;
		offset++;
		offset++;
		this.data[offset] = this.subtype;
		offset++;
		offset += 4;
		this.data[offset] = 10;
		offset++;
		offset += 4;
		this.data[offset] = this.slot;
		offset++;
		this.data[offset] = this.index;
		debug.exit(STRINGS[20], logSource, STRINGS[13]);
	}

	SpikeMessage(byte[] message, int offset) throws KLMException {
		debug.entry(STRINGS[20], logSource, STRINGS[1]);
		debug.trace(STRINGS[20], logSource, STRINGS[21], STRINGS[2] + String.valueOf(offset));
		parse(message, offset);
		debug.exit(STRINGS[20], logSource, STRINGS[21]);
	}

	void parse(byte[] message, int offset) throws KLMException {
		int pos = 0;
		debug.entry(STRINGS[22], logSource, STRINGS[8]);
		pos += offset + 2;
		System.arraycopy(message, pos, this.header, 0, 2);
		pos += 2;
		if ((this.header[0] != 0x22) || (this.header[1] != 0x00)) {
			debug.exit(STRINGS[20], logSource, STRINGS[9], STRINGS[5]);
			throw new KLMException(2, 1, STRINGS[6], new Object[] { STRINGS[3] });
		}
		byte[] byteArray = new byte[2];
		byteArray[0] = message[pos];
		pos++;
		byteArray[1] = message[pos];
		pos++;
		this.length = new BigInteger(byteArray);
		if (this.length.intValue() < 18) {
			debug.exit(STRINGS[20], logSource, STRINGS[9], STRINGS[14]);
			throw new KLMException(2, 14, logSource + STRINGS[23] + Device.getBundle().getString(STRINGS[17]));
		}
		this.type = message[pos];
		if (this.type != 0x70) {
			debug.exit(STRINGS[20], logSource, STRINGS[9], STRINGS[11] + this.type);
			throw new KLMException(2, 21, logSource + STRINGS[18] + Device.getBundle().getString(STRINGS[15]));
		}
		pos++;
		pos++;
		this.subtype = (byte) (message[pos] << 4);
		this.subtype >>= 4;
		pos++;
		System.arraycopy(message, pos, this.reserved, 0, 4);
		pos += 4;
		byteArray = new byte[1];
		byteArray[0] = message[pos];
		pos++;
		this.count = new BigInteger(byteArray);
		if (this.count.intValue() < 10) {
			debug.trace(STRINGS[20], logSource, STRINGS[9], STRINGS[19]);
			throw new KLMException(2, 21, logSource + STRINGS[18] + Device.getBundle().getString(STRINGS[16]));
		}
		pos += 4;
		this.slot = message[pos];
		pos++;
		this.index = message[pos];
		pos++;
		debug.trace(STRINGS[20], logSource, STRINGS[9], STRINGS[24] + this.slot + STRINGS[0] + this.index);
		this.totalLength = new BigInteger("" + (this.length.intValue() + 6));
		if (offset < 0 || offset > message.length || this.totalLength.intValue() > message.length - offset) {
			debug.exit(STRINGS[20], logSource, STRINGS[9], STRINGS[14]);
			throw new KLMException(2, 14, logSource + STRINGS[23] + Device.getBundle().getString(STRINGS[17]));
		}
		this.data = new byte[this.totalLength.intValue()];
		System.arraycopy(message, offset, this.data, 0, this.totalLength.intValue());
		debug.exit(STRINGS[20], logSource, STRINGS[9]);
	}

	byte getType() {
		return this.type;
	}

	byte getSubtype() {
		return this.subtype;
	}

	byte[] getReserved() {
		return this.reserved;
	}

	byte getSlot() {
		return this.slot;
	}

	byte getIndex() {
		return this.index;
	}

	int getTotalLength() {
		return this.totalLength.intValue();
	}

	byte[] getData() {
		return this.data;
	}

	// Decodes the packed message strings: two packed sources, each a run of
	// length-prefixed segments, every segment XOR-masked with its source key.
	static {
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\u0005';
		int pos = -1;
		int key = 78;
		boolean secondSource = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 80;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondSource) {
				break;
			}
			secondSource = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0002';
			pos = -1;
			key = 16;
		}
		STRINGS = decoded;
		logSource = STRINGS[4];
	}
}
