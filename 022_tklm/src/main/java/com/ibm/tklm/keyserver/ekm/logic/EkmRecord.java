package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

/*
 * Class for parsing and managing a single EKM object record.
 */
class EkmRecord {

	byte[] serialBytes = new byte[8]; // Serial of object
	byte[] keyBytes = new byte[12]; // Key ID of object
	byte[] tagBytes = new byte[4]; // Tag
	byte statusByte1;
	byte statusByte2;
	byte statusByte3;
	byte statusByte4;
	byte deviceFamily; // Device Family
	byte deviceModel; // Device Model
	byte[] payload; // Full record
	BigInteger length; // Length of object record
	private KMSDebug debugLogger = KMSDebug.getInstance();
	private static String className;

	boolean recognized = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

	/*
	 * Parses an EKM record from the given byte array, at the specified offset.
	 */
	EkmRecord(byte[] results, int offset) throws KLMException {
		debugLogger.entry(stringTable[32], className, stringTable[29]);
		if ((offset >= 0) && (offset <= results.length - 4) && (results[offset] == 2)
				&& (results[(offset + 1)] == 0)) // Check type/subtype bytes
		{
			byte[] lengthBytes = new byte[2];
			lengthBytes[0] = results[(offset + 2)];
			lengthBytes[1] = results[(offset + 3)];

			length = new BigInteger(lengthBytes);
			length = length.add(new BigInteger(""));

			// The record must hold every field read by readFields and fit in the buffer.
			if ((length.signum() <= 0) || (length.bitLength() > 31) || (length.intValue() < 34)
					|| (length.intValue() > results.length - offset)) {
				debugLogger.exit(stringTable[32], className, stringTable[16], stringTable[28]);
				throw new KLMException(2, 1, stringTable[15]);
			}

			payload = new byte[length.intValue()];
			System.arraycopy(results, offset, payload, 0, length.intValue());
			readFields(results, offset);
			debugLogger.exit(stringTable[32], className, stringTable[3]);
		} else {
			debugLogger.exit(stringTable[32], className, stringTable[16], stringTable[28]);
			throw new KLMException(2, 1, stringTable[15]);
		}
	}

	/*
	 * Create a new EKM record from an existing one. Optionally, the count field
	 * is incremented by one; the status byte is replaced by the given one.
	 */
	EkmRecord(EkmRecord ekmRecord, byte statusByte, boolean isRegistration) throws KLMException {
		debugLogger.entry(stringTable[19], className, stringTable[30]);
		length = ekmRecord.getLengthInteger();
		payload = new byte[ekmRecord.getLength()];
		System.arraycopy(ekmRecord.getPayload(), 0, payload, 0, ekmRecord.getLength());

		if (isRegistration) {
			byte[] countBytes = new byte[4];
			System.arraycopy(payload, 24, countBytes, 0, countBytes.length);
			BigInteger count = new BigInteger(countBytes);
			count = count.add(BigInteger.ONE);
			byte[] newCountBytes = ByteCodec.intToBytes(count.intValue(), 4);
			System.arraycopy(newCountBytes, 0, payload, 24, 4);
		}

		payload[28] = statusByte;
		readFields(payload, 0);
		debugLogger.exit(stringTable[32], className, stringTable[0]);
	}

	/*
	 * Reads all of the fields out of the raw bytes in a given location.
	 */
	void readFields(byte[] payload, int offset) throws KLMException {
		debugLogger.entry(stringTable[32], className, stringTable[18]);
		offset += 4;
		System.arraycopy(payload, offset, serialBytes, 0, 8);
		offset += 8;
		System.arraycopy(payload, offset, keyBytes, 0, 12);
		offset += 12;
		System.arraycopy(payload, offset, tagBytes, 0, 4);

		offset += 4;

		statusByte1 = payload[offset];
		offset++;
		statusByte2 = payload[offset];
		offset++;
		statusByte3 = payload[offset];
		offset++;
		statusByte4 = payload[offset];
		offset++;

		deviceFamily = payload[offset];
		offset++;
		deviceModel = payload[offset];
		resolveDeviceType();
		debugLogger.exit(stringTable[32], className, stringTable[2], stringTable[27] + deviceTypeName);
	}

	/*
	 * Returns the length in bytes of this record.
	 */
	int getLength() {
		debugLogger.entry(stringTable[32], className, stringTable[24]);
		debugLogger.exit(stringTable[32], className, stringTable[6]);
		return length.intValue();
	}

	/*
	 * Returns the length of this object as a BigInteger.
	 */
	BigInteger getLengthInteger() {
		debugLogger.entry(stringTable[32], className, stringTable[21]);
		debugLogger.exit(stringTable[32], className, stringTable[26]);
		return length;
	}

	/*
	 * Returns the object serial as a byte array.
	 */
	byte[] getSerialBytes() {
		debugLogger.entry(stringTable[32], className, stringTable[23]);
		debugLogger.exit(stringTable[32], className, stringTable[11]);
		return serialBytes;
	}

	/*
	 * Returns the object's key ID as a byte array.
	 */
	byte[] getKeyBytes() {
		debugLogger.entry(stringTable[32], className, stringTable[9]);
		debugLogger.exit(stringTable[32], className, stringTable[10]);
		return keyBytes;
	}

	/*
	 * Returns the object's tag as a byte array.
	 */
	byte[] getTagBytes() {
		debugLogger.entry(stringTable[32], className, stringTable[7]);
		debugLogger.exit(stringTable[32], className, stringTable[33]);
		return tagBytes;
	}

	/*
	 * Returns the first status byte in this record.
	 */
	byte getStatusByte1() {
		debugLogger.entry(stringTable[32], className, stringTable[1]);
		debugLogger.exit(stringTable[32], className, stringTable[31]);
		return statusByte1;
	}

	/*
	 * Returns the second status byte in this record.
	 */
	byte getStatusByte2() {
		debugLogger.entry(stringTable[32], className, stringTable[25]);
		debugLogger.exit(stringTable[32], className, stringTable[34]);
		return statusByte2;
	}

	/*
	 * Returns the third status byte in this record.
	 */
	byte getStatusByte3() {
		debugLogger.entry(stringTable[32], className, stringTable[13]);
		debugLogger.exit(stringTable[32], className, stringTable[20]);
		return statusByte3;
	}

	/*
	 * Returns the fourth status byte in this record.
	 */
	byte getStatusByte4() {
		debugLogger.entry(stringTable[32], className, stringTable[8]);
		debugLogger.exit(stringTable[32], className, stringTable[22]);
		return statusByte4;
	}

	/*
	 * Returns the bytes in the payload of the EKM object record.
	 */
	byte[] getPayload() {
		debugLogger.entry(stringTable[32], className, stringTable[12]);
		debugLogger.exit(stringTable[32], className, stringTable[4]);
		return payload;
	}

	public byte getDeviceFamily() {
		return deviceFamily;
	}

	public byte getDeviceModel() {
		return deviceModel;
	}

	/*
	 * Maps the device family and model bytes to a device type.
	 */
	public void resolveDeviceType() {
		deviceTypeName = stringTable[17];
		recognized = false;
		switch (deviceFamily) {
		case 0:
			switch (deviceModel) {
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				recognized = true;
				break;
			}
			break;
		case 16:
			switch (deviceModel) {
			case 16:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				recognized = true;
				break;
			case 17:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				recognized = true;
				break;
			case 32:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				recognized = true;
				break;
			case 33:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				recognized = true;
				break;
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				recognized = true;
				break;
			}
			break;
		case 17:
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			recognized = true;
			break;
		case 32:
			switch (deviceModel) {
			case 16:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
				recognized = true;
				break;
			case 32:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				recognized = true;
				break;
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
				recognized = true;
				break;
			}
			break;
		case 33:
			// DS5K
			switch (deviceModel) {
			case 33:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				recognized = true;
				break;
			}
			break;

		}
	}

	public boolean isRecognized() {
		return recognized;
	}

	public void setRecognized(boolean recognized) {
		this.recognized = recognized;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public int getDeviceTypeOrdinal() {
		return deviceTypeOrdinal;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public static final String sourceName;
	private static final String[] stringTable;

	// Decodes the string table from two packed parts, each with its own key.
	static {
		String[] strings = new String[35];
		int stringIndex = 0;
		String stringData = "";
		int dataLength = stringData.length();
		char chunkLength = '\u0012';
		int position = -1;
		int xorKey = 35;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] charArray = stringData.substring(position, position + chunkLength).toCharArray();
			int t = 0;
			do {
				int mask;
				switch (t % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 118;
					break;
				}
				charArray[t] = (char) (charArray[t] ^ (xorKey ^ mask));
				t++;
			} while (t < charArray.length);
			strings[(stringIndex++)] = new String(charArray).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = stringData.charAt(position);
			} else if (!secondPart) {
				stringData = "";
				dataLength = stringData.length();
				chunkLength = '\r';
				position = -1;
				xorKey = 107;
				secondPart = true;
			} else {
				break;
			}
		}
		stringTable = strings;
		sourceName = stringTable[5];
		className = stringTable[14];
	}
}
