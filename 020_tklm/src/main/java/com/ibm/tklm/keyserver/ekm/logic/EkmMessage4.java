/*
 * Builds and parses one framed message: a four-byte header, then an EkmEnvelope, a key KeyBundle
 * and a trailer KeyBundle laid end to end. The building constructor serializes the given pieces
 * into data. The byte-array constructor hands off to parse, which reads the same three parts in
 * the same order, moving the offset by each part's reported length, and then copies the whole
 * span. Every method brackets its work with debug entry and exit calls whose texts come from the
 * static table s, which the static initializer fills before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage4 {

	byte version;
	BigInteger payloadLength;
	BigInteger totalLength;
	byte[] data;

	EkmEnvelope envelope;
	KeyBundle keyBlock;
	KeyBundle trailer;

	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;

	/**
	 * Both the envelope and the trailer take the key bundle's attribute data, so keyBlock must be
	 * assigned before either is created.
	 */
	EkmMessage4(String[] rowLabls, byte[][] timestamp, byte[][] timestamp2, KeyBundle bundle, byte major, int nsk,
			byte[] machine, byte[] machineSig) throws KLMException {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[0]);
		this.version = major;
		this.keyBlock = bundle;
		this.payloadLength = new BigInteger("");

		this.envelope = new EkmEnvelope(machine, 2, 0, null, machineSig, this.keyBlock.getAttributes().getData());

		byte[] envelopeData = this.envelope.getData();

		this.trailer = new KeyBundle(rowLabls, timestamp, timestamp2, this.keyBlock.getAttributes().getData(), nsk);

		// Four header bytes plus the three parts; for example a 20-byte envelope, a 30-byte key
		// bundle and a 10-byte trailer give 64.
		int length = 4 + envelopeData.length + this.trailer.getDataLength() + this.keyBlock.getDataLength();

		this.totalLength = new BigInteger("" + length);

		this.data = new byte[length];

		// byte 1 is left at zero
		int index = 0;
		// The version goes in byte 0, then 0x00 0x01 in bytes 2 and 3, which parse reads back as
		// payloadLength 1.
		this.data[index] = major;
		index += 2;
		this.data[index++] = 0;
		this.data[index++] = 1;

		// The parts go in the order envelope, key bundle, trailer, the same order parse reads
		// them, so changing it would make built messages unreadable by parse.
		System.arraycopy(envelopeData, 0, this.data, index, envelopeData.length);
		index += envelopeData.length;

		System.arraycopy(this.keyBlock.getData(), 0, this.data, index, this.keyBlock.getDataLength());
		index += this.keyBlock.getDataLength();

		System.arraycopy(this.trailer.getData(), 0, this.data, index, this.trailer.getDataLength());
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[16]);
	}

	EkmMessage4(byte[] data, int index) throws KLMException {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[19]);
		parse(data, index);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[12]);
	}

	void parse(byte[] data, int index) throws KLMException {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[22]);
		int start = index;
		int totalLength = 0;
		this.version = data[index];
		// Keeps only the low two bits of byte 0 and sign-extends them, so 0x01 gives 1, 0x02 gives
		// -2 and 0x03 gives -1.
		this.version = (byte) ((byte) (data[index++] << 6) >> 6);
		index++; // byte 1 is left at zero

		byte[] temp = new byte[2];
		temp[0] = data[index++];
		temp[1] = data[index++];

		// BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x01 is 1 and 0x80
		// 0x00 is -32768.
		this.payloadLength = new BigInteger(temp);

		this.envelope = new EkmEnvelope(data, index);

		// Each part's length moves the offset to the start of the next part; the envelope reports
		// it through getLength and the bundles through getDataLength.
		index += this.envelope.getLength();
		this.keyBlock = new KeyBundle(data, index);
		index += this.keyBlock.getDataLength();

		this.trailer = new KeyBundle(data, index);

		totalLength = 4 + this.envelope.getLength() + this.trailer.getDataLength() + this.keyBlock.getDataLength();

		this.totalLength = new BigInteger("" + totalLength);

		this.data = new byte[totalLength];
		// System.arraycopy throws IndexOutOfBoundsException when fewer than totalLength bytes
		// follow start, so a truncated message fails here instead of being stored short.
		System.arraycopy(data, start, this.data, 0, totalLength);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[2]);
	}

	int getTotalLength() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[7]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[8]);
		return this.totalLength.intValue();
	}

	byte[] getData() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[20]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[18]);
		return this.data;
	}

	int getPayloadLength() {
		debug.entry(EkmMessage4.s[1], className, EkmMessage4.s[21]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[13]);
		return this.payloadLength.intValue();
	}

	EkmEnvelope getEnvelope() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[17]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[14]);
		return this.envelope;
	}

	KeyBundle getTrailer() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[11]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[9]);
		return this.trailer;
	}

	KeyBundle getKeyBlock() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[10]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[3]);
		return this.keyBlock;
	}

	byte getVersion() {
		debug.entry(EkmMessage4.s[15], className, EkmMessage4.s[6]);
		debug.exit(EkmMessage4.s[15], className, EkmMessage4.s[4]);
		return this.version;
	}

	/**
	 * Seven values cycled by character position in the static initializer, combined with a
	 * per-segment key.
	 */
	private static final int[] XOR_KEYS = { 109, 108, 34, 41, 105, 81, 17 };

	private static final String[] s;
	// decodes the class's string table
	static {

		String[] strings = new String[23];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = 34;
		int position = -1;
		// Each pass takes a segment whose length is read from the character before it and XORs
		// each character with the current key and the table entry at its position modulo 7. It
		// then interns the result into the next slot. The first source uses key 38, and the second
		// uses key 24 until it is used up.
		decode: while (true) {
			int key = 38;
			position++;
			String segment = encoded.substring(position, position + segmentLength);

			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int i = 0;
				do {
					chars[i] ^= key ^ XOR_KEYS[(i % 7)];
					i++;
				} while (i < charCount);

				String decoded = (new String(chars)).intern();
				switch (mode) {
				case 0:
					strings[stringIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
						break;
					}
					break decode;
				default:
					strings[stringIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = 12;
					position = -1;
					break;
				}
				key = 24;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				mode = 0;
			}
		}
		s = strings;
		// className is itself a table entry, so every debug call depends on this block finishing.
		className = s[5];
	}
}
