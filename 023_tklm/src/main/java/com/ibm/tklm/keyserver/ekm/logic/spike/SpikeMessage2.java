/*
 * Builds and parses one binary message: length fields, a DeviceMessage header, a ResponseRecord
 * footer, a two-byte marker, a length-prefixed payload and a WrappedKeyPacket whose MAC covers a
 * span of the message bytes. The first constructor writes a complete message into data, and the
 * other two read one from a buffer through parse or parseCompact. Both readers move a cursor
 * through the fields in a fixed order, copy the whole message into data, and then ask the packet
 * to check its MAC over data. Fields filled by whichever path ran are read back through the
 * package-private getters.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.protocol.KeyExchangeHandler;

import java.math.BigInteger;

public class SpikeMessage2 {

	/**
	 * parse sets this to the low six bits of the first byte, which must be 0x25; the builder sets
	 * it to 0 and stores its type argument in kind.
	 */
	byte type;
	byte kind;
	BigInteger totalLength;
	BigInteger payloadLength;
	/**
	 * Length of the span of data, starting where the header begins, that the MAC is computed or
	 * checked over.
	 */
	BigInteger cipherLength;
	DeviceMessage header;
	ResponseRecord footer;
	/**
	 * The two bytes after the footer: 0x21 and the message type; only 0xfe is accepted as the
	 * second byte by either parser.
	 */
	byte [] marker = new byte [2]; 
	BigInteger dataLength;
	WrappedKeyPacket cipher;
	Object payload = null;
	/**
	 * Copy of the whole message from its first byte, so the MAC offsets 12 and 8 are counted from
	 * the message start, not from the caller's buffer position.
	 */
	byte [] data;
	BigInteger totalSize;
	private KMSDebug debug = KMSDebug.getInstance();
    private static String logTag;
    byte flags;
    byte mode;
    boolean initialized = false;
	private static final String[] strings;

	/**
	 * Building works only for type 0xfe; any other type still builds the header and footer copy,
	 * then exits through the KLMException at the end.
	 */
	SpikeMessage2(DeviceMessage header, ResponseRecord footer, byte type,
			byte kind, byte version, byte flags, byte context, byte reason, CryptoUtil crypto) throws KLMException {debug.entry(strings[8], SpikeMessage2.logTag, strings[12]);
			int headerLength = 0;
			int footerLength = 0;
			// starts with the leading 4-byte length field
			int totalLength = 4;
			// Counted into totalLength, where it takes the place of the marker and payload-length
			// bytes, and added once more after the packet header to size data.
			int macLength = 4;
			boolean invertSize = true;
			byte [] fakeFooter;
			// For type 0xfe the header is built with invertSize false; any other type passes true.
			if (type == ((byte) 0xfe)) { invertSize = false; }
			this.header = new DeviceMessage(header, kind, invertSize);
			headerLength = this.header.getLengthInt();
			totalLength += headerLength;
			// A non-null footer is copied into a buffer of exactly its total length; a null footer
			// becomes two zero bytes, so footerLength is never 0.
			if (footer != null) { fakeFooter = new byte[footer.getTotalLength()]; byte [] rawFooter = footer.getRaw(); System.arraycopy(rawFooter, 0, fakeFooter, 0, fakeFooter.length); new ResponseRecord(fakeFooter, 0);
			}
			 else { debug.trace(strings[8], SpikeMessage2.logTag, strings[12], strings[11]); fakeFooter = new byte[2];
			}
			footerLength = fakeFooter.length; totalLength += footerLength;
			totalLength += macLength;

		// Example: header 20, footer 10, payload total 6 gives totalLength 4+20+10+4+6 = 44,
		// baseLength 40, packetLength 44+H where H is the packet header size for 1073, and data
		// length 48+H; if the payload buffer is 6 bytes, the bytes written after the two length
		// fields fill exactly 40, the span given to WrappedKeyPacket.
		if (type == ((byte) 0xfe)) { SpikeMessageHeader fakePayload = new SpikeMessageHeader(version, flags, context, reason); totalLength += fakePayload.getTotalLength();
			payload = fakePayload; byte [] fakeData = fakePayload.getBuffer(); int baseLength = totalLength - 4; int packetLength = totalLength + WrappedKeyPacket.getHeaderSize(1073); int messageLength = packetLength + macLength; data = new byte [messageLength]; totalSize = new BigInteger("" + data.length); this.dataLength = new BigInteger("" + fakeData.length); cipherLength = new BigInteger("" + baseLength); payloadLength = new BigInteger("" + packetLength); this.totalLength = new BigInteger("" + messageLength);
			// Writes packetLength, baseLength, header, footer, marker, 2-byte payload length and
			// payload in order; the packet is built over data from offset 8 before its bytes are
			// appended, so the MAC covers everything written after the two length fields.
			int dataStart = 0; this.type = 0; this.kind = type; marker[0] = 0x21; marker[1] = type; System.arraycopy(SpikeLogic.IntToByteArray(packetLength, 4), 0, data, dataStart, 4); dataStart += 4; System.arraycopy(SpikeLogic.IntToByteArray(baseLength, 4), 0, data, dataStart, 4); dataStart += 4; System.arraycopy(this.header.getMessage(), 0, data, dataStart, this.header.getLengthInt()); dataStart += this.header.getLengthInt(); System.arraycopy(fakeFooter, 0, data, dataStart, fakeFooter.length); dataStart += fakeFooter.length; data[dataStart] = 0x21; dataStart++; data[dataStart] = type; dataStart++; System.arraycopy(SpikeLogic.IntToByteArray(fakeData.length, 2), 0, data, dataStart, 2); dataStart += 2; System.arraycopy(fakeData, 0, data, dataStart, fakeData.length); dataStart += fakeData.length; WrappedKeyPacket fakeCipher = null; fakeCipher = new WrappedKeyPacket(data, 8, baseLength, 1073, crypto, header.getCode2()); System.arraycopy(fakeCipher.getPacket(), 0, data, dataStart, fakeCipher.getTotalLength()); debug.exit(strings[8], SpikeMessage2.logTag, strings[12]); return;
		}
		debug.exit(strings[8], SpikeMessage2.logTag, strings[12], strings[10]); throw new KLMException(2, 6, SpikeResources.getBundle().getString(strings[9]));
	}
	/**
	 * Full form: first byte holds the type, and three bytes of kind and length come before the two
	 * 4-byte lengths.
	 */
	SpikeMessage2(byte[] buffer, int pos, CryptoUtil crypto, KeyExchangeHandler kx) throws KLMException {
		debug.entry(strings[8], SpikeMessage2.logTag, strings[32]); debug.trace(strings[8], SpikeMessage2.logTag, strings[32], String.valueOf(pos)); parse(buffer, pos, crypto, kx); debug.exit(strings[8], SpikeMessage2.logTag, strings[32]);
	}
	/**
	 * The boolean argument picks this overload and so parseCompact, which starts directly with the
	 * two 4-byte lengths.
	 */
	SpikeMessage2(byte[] buffer, int pos, boolean basic, CryptoUtil crypto, KeyExchangeHandler kx) throws KLMException { debug.entry(strings[8], SpikeMessage2.logTag, strings[32]); debug.trace(strings[8], SpikeMessage2.logTag, strings[33], String.valueOf(pos)); parseCompact(buffer, pos, crypto, kx); debug.exit(strings[8], SpikeMessage2.logTag, strings[32]); }
	void parse(byte[] buffer, int pos, CryptoUtil crypto, KeyExchangeHandler kx) throws KLMException {
		int headerLength = 0; int footerLength = 0; byte [] temp; byte ipv6; byte klmm;
		debug.entry(strings[8], SpikeMessage2.logTag, strings[18]); int current = pos;
		// The byte is sign-extended before shifting, so ipv6 is -1 when bit 7 is set and 0
		// otherwise.
		ipv6 = (byte) (buffer[current] >> 7); klmm = (byte) (buffer[current] << 1 >> 7);
		// Masking with 0x3f drops the two top bits, so a first byte of 0xA5 still gives 0x25 and
		// passes.
		type = (byte) ((byte) (buffer[current] & 0x3f)); current++; if (type != 0x25) { debug.exit(strings[8], SpikeMessage2.logTag, strings[18], strings[21] + type); throw new KLMException(2, 1, strings[23], new Object [] { strings[25] });
		}
		kind = buffer[current];  current++; debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[26] + kind); temp = new byte [2]; temp[0] = buffer[current]; current++; temp[1] = buffer[current];
		// BigInteger reads the two bytes as signed big-endian: 0x01 0x00 is 256, while 0x80 0x00
		// is negative and is rejected by checkBounds before anything is copied.
		current++; totalLength = new BigInteger(temp); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[27] + totalLength.intValue()); totalSize = totalLength.add(new BigInteger("")); checkBounds(pos, totalSize.longValue(), buffer.length); data = new byte [totalSize.intValue()]; System.arraycopy(buffer, pos, data, 0, totalSize.intValue()); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[29] + current);
		temp = new byte [4]; temp[0] = buffer[current]; current++; temp[1] = buffer[current]; current++; temp[2] = buffer[current];
		current++; temp[3] = buffer[current]; current++; payloadLength = new BigInteger(temp); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[16] + payloadLength.intValue());
		temp = new byte [4]; temp[0] = buffer[current]; current++; temp[1] = buffer[current]; current++; temp[2] = buffer[current];
		// After the 1+1+2+4+4 bytes read so far, the header starts at pos+12, which is where the
		// MAC span in data begins.
		current++; temp[3] = buffer[current]; current++; cipherLength = new BigInteger(temp); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[17] + cipherLength.intValue()); header = new DeviceMessage(buffer, current);
		headerLength = header.getLengthInt(); current += headerLength; footer = new ResponseRecord(buffer, current); footerLength = footer.getTotalLength(); current += footerLength; System.arraycopy(buffer, current, marker, 0, 2);
		// The payload is parsed in place at the cursor; dataLength, not the payload's own length,
		// decides how far the cursor then moves.
		current += 2; temp = new byte [2]; temp[0] = buffer[current];current++; temp[1] = buffer[current]; current++; dataLength = new BigInteger(temp); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[20] + dataLength.intValue()); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[22] + current); switch (marker[1]) { case ((byte) 0xfe): payload = new SpikeMessageHeader(buffer, current); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[24] + ((SpikeMessageHeader) payload).getTotalLength()); break;
		default: debug.exit(strings[8], SpikeMessage2.logTag, strings[1], strings[6] + marker[1]); throw new KLMException(2, 6, SpikeResources.getBundle().getString(strings[9]));
		}
		// The packet follows the payload directly; its MAC is checked over data[12,
		// 12+cipherLength), and a mismatch raises KLMException with reason 2 instead of leaving a
		// half-valid message.
		checkBounds(current, dataLength.longValue(), buffer.length); current += dataLength.intValue(); debug.trace(strings[8], SpikeMessage2.logTag, strings[18], strings[28] + current); cipher = new WrappedKeyPacket(buffer, current); checkBounds(12, cipherLength.longValue(), data.length); if (!cipher.verifyMac(data, 12, cipherLength.intValue(), crypto, header.getCode2())) { debug.exit(strings[8], SpikeMessage2.logTag, strings[18], strings[3]); throw new KLMException(2, 2, logTag + strings[15] + SpikeResources.getBundle().getString(strings[7]));
		}
		debug.exit(strings[8], SpikeMessage2.logTag, strings[19]); return;
	}
	/**
	 * Same field order as parse minus the leading type, kind and 2-byte length, so every offset is
	 * 4 bytes earlier and the header starts at pos+8.
	 */
	void parseCompact(byte[] buffer, int pos, CryptoUtil crypto, KeyExchangeHandler kx) throws KLMException {
		int headerLength = 0; int footerLength = 0; byte [] temp;
		debug.entry(strings[8], SpikeMessage2.logTag, strings[1]); int current = pos; temp = new byte [4];
		temp[0] = buffer[current]; current++; temp[1] = buffer[current]; current++; temp[2] = buffer[current];
		current++; temp[3] = buffer[current]; current++; payloadLength = new BigInteger(temp); debug.exit(strings[8], SpikeMessage2.logTag, strings[4] + payloadLength.intValue());
		temp = new byte [4]; temp[0] = buffer[current]; current++; temp[1] = buffer[current]; current++; temp[2] = buffer[current];
		// Here the first 4-byte field, payloadLength, gives the size copied into data.
		current++; temp[3] = buffer[current]; current++; cipherLength = new BigInteger(temp); debug.exit(strings[8], SpikeMessage2.logTag, strings[2] + cipherLength.intValue()); totalSize = payloadLength.add(new BigInteger(""));
		checkBounds(pos, totalSize.longValue(), buffer.length); data = new byte [totalSize.intValue()]; System.arraycopy(buffer, pos, data, 0, totalSize.intValue()); header = new DeviceMessage(buffer, current); headerLength = header.getLengthInt();
		current += headerLength; footer = new ResponseRecord(buffer, current); footerLength = footer.getTotalLength(); current += footerLength; System.arraycopy(buffer, current, marker, 0, 2);
		current += 2; temp = new byte [2]; temp[0] = buffer[current]; current++; temp[1] = buffer[current]; current++; dataLength = new BigInteger(temp); switch (marker[1])
		{ case ((byte) 0xfe): payload = new SpikeMessageHeader(buffer, current); break; default: debug.exit(strings[8], SpikeMessage2.logTag, strings[1], strings[6] + marker[1]); throw new KLMException(2, 6, strings[0]);
		}
		checkBounds(current, dataLength.longValue(), buffer.length); current += dataLength.intValue(); debug.exit(strings[8], SpikeMessage2.logTag, strings[1], strings[5] + dataLength.intValue());
		 // Checks the MAC over data[8, 8+cipherLength), matching the header start in this layout.
		 cipher = new WrappedKeyPacket(buffer, current); checkBounds(8, cipherLength.longValue(), data.length); if (!cipher.verifyMac(data, 8, cipherLength.intValue(), crypto, header.getCode2())) { debug.exit(strings[8], SpikeMessage2.logTag, strings[1], strings[3]); throw new KLMException(2, 2, SpikeResources.getBundle().getString(strings[7]));
		}
		debug.exit(strings[8], SpikeMessage2.logTag, strings[1]); return;
	}
	byte getType() { return type; }
	byte getKind() { return type; }
	/**
	 * These getters convert with intValue; totalLength is set by the builder and by parse, while
	 * parseCompact leaves it untouched.
	 */
	int getTotalLength() { debug.entry(strings[8], SpikeMessage2.logTag, strings[31]); debug.exit(strings[8], SpikeMessage2.logTag, strings[31]); return totalLength.intValue(); }
	int getPayloadLength() { debug.entry(strings[8], SpikeMessage2.logTag, strings[13]); debug.exit(strings[8], SpikeMessage2.logTag, strings[13]); return payloadLength.intValue(); }
	int getCipherLength() { debug.entry(strings[8], SpikeMessage2.logTag, strings[30]); debug.exit(strings[8], SpikeMessage2.logTag, strings[30]); return cipherLength.intValue(); }
	DeviceMessage getHeader() { return header; }
	ResponseRecord getFooter() { return footer; }
	byte [] getMarker() { return marker; }
	Object getPayload() { return payload; }
	int getDataLength() { debug.entry(strings[8], SpikeMessage2.logTag, strings[14]); debug.exit(strings[8], SpikeMessage2.logTag, strings[14]); return dataLength.intValue(); }
	int getTotalSize() { debug.entry(strings[8], SpikeMessage2.logTag, strings[34]); debug.exit(strings[8], SpikeMessage2.logTag, strings[34]); return totalSize.intValue(); }
	byte [] getData() { return data; }
	/**
	 * Uses long arithmetic so offset+length cannot wrap around; example: offset 10, length 5,
	 * limit 14 gives 15 > 14 and throws.
	 */
	private static void checkBounds(long offset, long length, int limit) throws KLMException {
		if (offset < 0 || length < 0 || offset + length > limit) {
			throw new KLMException(2, 6, SpikeResources.getBundle().getString(strings[9]));
		}
	}
	// decodes the string table
	static {
		String[] temp = new String[35];
		String[] out = temp;
		int slot = 0;
		String encrypted = "";
		String decrypted;
		int index = -1;
		// A state machine over index: the first pass with -1 hits default and fills slot 0, each
		// case n fills slot n+1 and moves on, and case 33 fills slot 34 and leaves the loop, so
		// all 35 slots are set.
		while (true) {
			decrypted = xorToString(xorChars(encrypted));
			switch (index) {
				case 0: out[slot] = decrypted; out = temp; slot = 2; encrypted = ""; index = 1; continue;
				case 1: out[slot] = decrypted; out = temp; slot = 3; encrypted = ""; index = 2; continue;
				case 2: out[slot] = decrypted; out = temp; slot = 4; encrypted = ""; index = 3; continue;
				case 3: out[slot] = decrypted; out = temp; slot = 5; encrypted = ""; index = 4; continue;
				case 4: out[slot] = decrypted; out = temp; slot = 6; encrypted = ""; index = 5; continue;
				case 5: out[slot] = decrypted; out = temp; slot = 7; encrypted = ""; index = 6; continue;
				case 6: out[slot] = decrypted; out = temp; slot = 8; encrypted = ""; index = 7; continue;
				case 7: out[slot] = decrypted; out = temp; slot = 9; encrypted = ""; index = 8; continue;
				case 8: out[slot] = decrypted; out = temp; slot = 10; encrypted = ""; index = 9; continue;
				case 9: out[slot] = decrypted; out = temp; slot = 11; encrypted = ""; index = 10; continue;
				case 10: out[slot] = decrypted; out = temp; slot = 12; encrypted = ""; index = 11; continue;
				case 11: out[slot] = decrypted; out = temp; slot = 13; encrypted = ""; index = 12; continue;
				case 12: out[slot] = decrypted; out = temp; slot = 14; encrypted = ""; index = 13; continue;
				case 13: out[slot] = decrypted; out = temp; slot = 15; encrypted = ""; index = 14; continue;
				case 14: out[slot] = decrypted; out = temp; slot = 16; encrypted = ""; index = 15; continue;
				case 15: out[slot] = decrypted; out = temp; slot = 17; encrypted = ""; index = 16; continue;
				case 16: out[slot] = decrypted; out = temp; slot = 18; encrypted = ""; index = 17; continue;
				case 17: out[slot] = decrypted; out = temp; slot = 19; encrypted = ""; index = 18; continue;
				case 18: out[slot] = decrypted; out = temp; slot = 20; encrypted = ""; index = 19; continue;
				case 19: out[slot] = decrypted; out = temp; slot = 21; encrypted = ""; index = 20; continue;
				case 20: out[slot] = decrypted; out = temp; slot = 22; encrypted = ""; index = 21; continue;
				case 21: out[slot] = decrypted; out = temp; slot = 23; encrypted = ""; index = 22; continue;
				case 22: out[slot] = decrypted; out = temp; slot = 24; encrypted = ""; index = 23; continue;
				case 23: out[slot] = decrypted; out = temp; slot = 25; encrypted = ""; index = 24; continue;
				case 24: out[slot] = decrypted; out = temp; slot = 26; encrypted = ""; index = 25; continue;
				case 25: out[slot] = decrypted; out = temp; slot = 27; encrypted = ""; index = 26; continue;
				case 26: out[slot] = decrypted; out = temp; slot = 28; encrypted = ""; index = 27; continue;
				case 27: out[slot] = decrypted; out = temp; slot = 29; encrypted = ""; index = 28; continue;
				case 28: out[slot] = decrypted; out = temp; slot = 30; encrypted = ""; index = 29; continue;
				case 29: out[slot] = decrypted; out = temp; slot = 31; encrypted = ""; index = 30; continue;
				case 30: out[slot] = decrypted; out = temp; slot = 32; encrypted = ""; index = 31; continue;
				case 31: out[slot] = decrypted; out = temp; slot = 33; encrypted = ""; index = 32; continue;
				case 32: out[slot] = decrypted; out = temp; slot = 34; encrypted = ""; index = 33; continue;
				case 33: out[slot] = decrypted; break;
				default: out[slot] = decrypted; out = temp; slot = 1; encrypted = ""; index = 0; continue;
			}
			break;
		}
		strings = temp;
		logTag = xorToString(xorChars(""));
	}
	/**
	 * toCharArray returns a new array, so the masking changes only the returned chars and not the
	 * string.
	 */
	private static char[] xorChars(String encrypted) {
		char[] original = encrypted.toCharArray();
		// only single-character strings get the extra first-character mask
		if (original.length < 2) {
			original[0] ^= 'd';
		}
		return original;
	}

	/**
	 * Decodes in place in the given array, then interns the result so equal strings share one
	 * instance.
	 */
	private static String xorToString(char[] out) {
		char[] decrypted = out;
		int length;
		for (int a = 0; a < (length = out.length); a++) {
			char c = decrypted[a];
			char key;
			// The key cycles every five positions; for example, position 7 uses the key for 7 % 5
			// = 2.
			switch (a % 5) {
				case 0: key = '\\'; break;
				case 1: key = '~'; break;
				case 2: key = '3'; break;
				case 3: key = '}'; break;
				default: key = 'd';
			}
			decrypted[a] = (char) (c ^ key);
		}
		return new String(decrypted).intern();
	}
}
