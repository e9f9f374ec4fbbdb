/*
 * Parses a fixed-layout message header. Bytes 0–1 must be 02 00, bytes 2–3 hold a signed length,
 * and then come an 8-byte serial, a 12-byte nonce and a 4-byte counter at offset 24. Single bytes
 * follow for type code (28), subtype (29), major and minor version (30, 31), device code (32) and
 * device sub-code (33). The constructors copy the raw bytes into message and call readFields,
 * which fills the fields and then maps the device bytes to a KLMDeviceType through
 * resolveDeviceType. The copy constructor clones an existing message, can bump its counter, and
 * rewrites the type code before re-reading.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class SpikeMessage4 {
	byte[] serial = new byte[8];
	byte[] nonce = new byte[12];
	byte[] counter = new byte[4];
	byte typeCode;
	byte subType;
	byte versionMajor;
	byte versionMinor;
	byte[] message;
	BigInteger lengthValue;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	/**
	 * False until resolveDeviceType matches a device code. It is reset on every resolve.
	 */
	boolean typeKnown = false;
	byte deviceCode;
	byte deviceSubCode;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
			.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
	/**
	 * Device name used when resolveDeviceType finds no matching code.
	 */
	public static final String defaultDeviceName;
	private static final String[] strings;
	static {
		defaultDeviceName = decode("");
		String[] ss = new String[11];
		ss[0] = decode("");
		ss[1] = decode("");
		ss[2] = decode("");
		ss[3] = decode("");
		ss[4] = decode("");
		ss[5] = decode("");
		ss[6] = decode("");
		ss[7] = decode("");
		ss[8] = decode("");
		ss[9] = decode("");
		ss[10] = decode("");
		strings = ss;
		className = SpikeMessage4.class.getName();
	}

	// Decodes a string masked with a five-character XOR key.
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 30;
				break;
			case 1:
				k = 19;
				break;
			case 2:
				k = 41;
				break;
			case 3:
				k = 50;
				break;
			default:
				k = 23;
				break;
			}
			cs[i] = (char) (cs[i] ^ k);
		}
		return new String(cs).intern();
	}

	/**
	 * Constructor used to build a new SpikeMessage4 based on an existing
	 * SpikeMessage4, mainly used when changing the message code.
	 * 
	 * @param mesg
	 *            Existing message
	 * @param code
	 *            message code
	 * @param increment
	 *            whether to increment the message counter
	 * @throws KLMException
	 */
	SpikeMessage4(SpikeMessage4 mesg, byte code, boolean increment)
			throws KLMException {
		final String methodName = strings[3];
		debug.entry(methodName, className, strings[8]);
		lengthValue = mesg.getLengthValue();
		// Copies only getLength() bytes of the source message. Because readFields reads up to
		// offset 33, that length must cover the whole header.
		message = new byte[mesg.getLength()];
		System.arraycopy(mesg.getMessage(), 0, message, 0,
				mesg.getLength());
		if (increment) {
			byte[] cnt = new byte[4];
			// The counter is read as a signed big-endian int. For example, 00 00 00 05 becomes 6,
			// and intValue keeps only the low 32 bits if the sum passes 0x7FFFFFFF.
			System.arraycopy(message, 24, cnt, 0, cnt.length);
			BigInteger n = new BigInteger(cnt);
			n = n.add(BigInteger.ONE);
			cnt = EkmSettings.intToFixedBytes(n.intValue(), 4);
			System.arraycopy(cnt, 0, message, 24, 4);
		}
		// Offset 28 holds the type code. Re-reading the fields afterwards keeps typeCode and
		// counter in step with the changed bytes.
		message[28] = code;
		readFields(message, 0);
		debug.exit(methodName, className, strings[8]);
	}

	SpikeMessage4(byte[] buffer, int index) throws KLMException {
		final String METHOD = strings[3];
		debug.entry(METHOD, className, strings[0]);
		debug.trace(METHOD, className, strings[6], strings[4] + index);
		// Rejects anything whose first two bytes are not 02 00.
		if ((buffer[index]) != 2 || (buffer[index + 1]) != 0) {
			debug.exit(METHOD, className, strings[2], strings[1]
					+ (buffer[index]) + (buffer[index + 1]));
			throw new KLMException(
					2,
					1,
					strings[7], new Object[] { strings[5] });
		}
		byte[] lb = new byte[2];
		lb[0] = buffer[index + 2];
		lb[1] = buffer[index + 3];
		// A signed read: 01 00 gives 256, while a first byte of 0x80 or more gives a negative
		// value that the length check rejects.
		lengthValue = new BigInteger(lb);

		lengthValue = lengthValue.add(new BigInteger(""));

		int length = lengthValue.intValue();
		// Rejects negative lengths and lengths that run past the end of the buffer, before the
		// copy is made.
		if (length < 0 || length > buffer.length - index) {
			debug.exit(METHOD, className, strings[0]);
			throw new KLMException(
					2,
					1,
					strings[7], new Object[] { strings[5] });
		}
		message = new byte[length];
		System.arraycopy(buffer, index, message, 0, length);
		// Reads from the caller's buffer at index, which holds the same bytes just copied into
		// message.
		readFields(buffer, index);
		debug.exit(METHOD, className, strings[0]);
	}

	void readFields(byte[] buffer, int index) {
		final String METHOD = strings[3];
		debug.entry(METHOD, className, strings[10]);
		// Skips the 2-byte type and the 2-byte length to reach the serial at offset 4.
		index += 2 + 2;
		System.arraycopy(buffer, index, serial, 0, serial.length);
		index += serial.length;
		System.arraycopy(buffer, index, nonce, 0, nonce.length);
		index += nonce.length;
		System.arraycopy(buffer, index, counter, 0, counter.length);
		index += counter.length;
		typeCode = buffer[index];
		index++;
		subType = buffer[index];
		index++;
		versionMajor = buffer[index];
		index++;
		versionMinor = buffer[index];
		index++;
		deviceCode = buffer[index];
		index++;
		deviceSubCode = buffer[index];
		// Must run after deviceCode and deviceSubCode are set, because the mapping reads only
		// those two bytes.
		resolveDeviceType();
		debug.exit(METHOD, className, strings[10]);
	}

	int getLength() {
		return lengthValue.intValue();
	}

	BigInteger getLengthValue() {
		return lengthValue;
	}

	byte[] getSerial() {
		return serial;
	}

	byte[] getNonce() {
		return nonce;
	}

	byte[] getCounter() {
		final String METHOD = strings[9];
		debug.entry(strings[3], className, METHOD);
		debug.exit(strings[3], className, METHOD);
		return counter;
	}

	byte getTypeCode() {
		return typeCode;
	}

	byte getSubType() {
		return subType;
	}

	byte getVersionMajor() {
		return versionMajor;
	}

	byte getVersionMinor() {
		return versionMinor;
	}

	byte[] getMessage() {
		return message;
	}

	public byte getDeviceCode() {
		return deviceCode;
	}

	public byte getDeviceSubCode() {
		return deviceSubCode;
	}

	/**
	 * Runs two switches over deviceCode. Codes 17 and 33 map without looking at the sub-code,
	 * while codes 16, 32 and 0 depend on deviceSubCode. No code appears in both switches, so at
	 * most one match applies. For example, code 16 with sub-code 32 gives LTO, and code 16 with
	 * sub-code 5 matches nothing. Because bytes are sign-extended by the int cast, values of 0x80
	 * or more never match. With no match, typeKnown stays false, the name becomes
	 * defaultDeviceName and deviceTypeOrdinal keeps whatever value it had before.
	 */
	public void resolveDeviceType() {
		deviceTypeName = defaultDeviceName;

		typeKnown = false;

		switch ((int) deviceCode) {
		case 17:
			typeKnown = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		case 33:
			typeKnown = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
			break;
		}

		switch ((int) deviceCode) {
		case 16:
			switch ((int) deviceSubCode) {
			case 16:
			case 17:
				typeKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592
						.ordinal();
				break;
			case 32:
			case 33:
				typeKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO
						.ordinal();
				break;
			// Code 16 with sub-code 0 counts as a known type even though it maps to UNKNOWN.
			case 0:
				typeKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				break;
			}
			break;
		case 32:
			switch ((int) deviceSubCode) {
			case 0:
			case 16:
				typeKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K
						.ordinal();
				break;
			}
			break;
		case 0:
			switch ((int) deviceSubCode) {
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				typeKnown = true;
				break;
			}
			break;
		}
	}

	public boolean isTypeKnown() {
		return typeKnown;
	}

	/**
	 * An override that the next resolveDeviceType call replaces.
	 */
	public void setTypeKnown(boolean type) {
		this.typeKnown = type;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public int getDeviceTypeOrdinal() {
		return deviceTypeOrdinal;
	}

	/**
	 * Like setTypeKnown, this is overwritten the next time resolveDeviceType runs.
	 */
	public void setDeviceTypeName(String newName) {
		this.deviceTypeName = newName;
	}
}
