package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/*
 * A MessageEnvelope holds two 4-byte header values followed by a key blob record.
 */
public class MessageEnvelope {

	private KMSDebug debugLog = KMSDebug.getInstance();

	BigInteger firstValue;
	BigInteger secondValue;

	KeyBlobRecord body = null;

	byte[] encoded;

	private static String className;

	MessageEnvelope(KeyBlobRecord msg, int first, int second) throws KLMException {
		debugLog.entry(strings[1], className, strings[2]);
		byte[] firstBytes = EkmSettings.intToFixedBytes(first, 4);
		byte[] secondBytes = EkmSettings.intToFixedBytes(second, 4);
		body = msg;

		// total length is 8 + whatever the body is
		encoded = new byte[8 + msg.getLength()];
		int offset = 0;

		// stamp in first value
		System.arraycopy(firstBytes, 0, encoded, offset, firstBytes.length);
		offset += firstBytes.length;

		// stamp in second value
		System.arraycopy(secondBytes, 0, encoded, offset, secondBytes.length);
		offset += secondBytes.length;

		// stamp in the key blob record
		System.arraycopy(msg.getData(), 0, encoded, offset, msg.getLength());

		body = msg;

		debugLog.exit(strings[1], className, strings[2]);
	}

	public MessageEnvelope(byte[] data) throws KLMException {
		debugLog.entry(strings[1], className, strings[0]);
		encoded = new byte[data.length];
		System.arraycopy(data, 0, encoded, 0, data.length);
		parse(data);
		debugLog.exit(strings[1], className, strings[0]);
	}

	// headers must always be 4 bytes/32 bits!
	// body is sized appropriately
	void parse(byte[] data) throws KLMException {
		debugLog.entry(strings[1], className, strings[3]);
		byte[] buffer = new byte[4];
		int offset = 0;

		// stamp out a byte array for first header
		buffer = new byte[4];
		buffer[0] = data[0];
		offset++;
		buffer[1] = data[1];
		offset++;
		buffer[2] = data[2];
		offset++;
		buffer[3] = data[3];
		offset++;

		firstValue = new BigInteger(buffer);

		// stamp out a byte array for second header
		buffer = new byte[4];
		buffer[0] = data[4];
		offset++;
		buffer[1] = data[5];
		offset++;
		buffer[2] = data[6];
		offset++;
		buffer[3] = data[7];
		offset++;

		secondValue = new BigInteger(buffer);

		// now we know the size of the header (8 bytes)

		// we should now be ready to read the key blob record (aka message body)
		body = new KeyBlobRecord(data, offset);

		debugLog.exit(strings[1], className, strings[3]);
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public KeyBlobRecord getBody() {
		return this.body;
	}

	public BigInteger getFirstValue() {
		return firstValue;
	}

	public BigInteger getSecondValue() {
		return secondValue;
	}

	// 8 header bytes plus the body
	public int getLength() {
		return 8 + body.getLength();
	}

	private static final String[] strings;

	static {
		strings = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
		};
		className = decode(toChars(""));
	}

	// strings are stored XOR-masked
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x49;
		return chars;
	}

	private static String decode(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 6;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 73;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
