/*
 * Reads a fixed-layout key record out of a byte buffer and classifies the device it came from. The
 * buffer constructor checks a two-byte header of 2 then 0 and takes a signed two-byte big-endian
 * length from the next two bytes. It copies that many bytes into data and hands the buffer to
 * parse, which pulls the fixed fields by offset and then calls updateDeviceType to map the family
 * and model bytes to a device type. The copy constructor clones another record's bytes, can bump
 * the four-byte value at offset 24, overwrites the status byte at offset 28 and reparses. The
 * constructors, parse and the package-private getters bracket their work with debugger entry and
 * exit calls that use the shared decodedStr table.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

class KeyInfo {

	/**
	 * Raw record bytes, exactly lengthNum long; getData returns this array itself, not a copy.
	 */
	byte[] data;
	/**
	 * Record length as read from the two length bytes; the buffer constructor rejects a negative
	 * value or one larger than the bytes left after offset.
	 */
	BigInteger lengthNum;
	/**
	 * Fixed-size buffers that parse overwrites in place; their getters hand back these same
	 * arrays, so a caller's changes show up here.
	 */
	byte[] serial = new byte[8];
	byte[] nonce = new byte[12];
	byte[] checksum = new byte[4];
	/**
	 * Single-byte fields that parse reads from offsets 28 through 33 of the record, in declaration
	 * order.
	 */
	byte status;
	byte sequence;
	byte flags;
	byte version;
	byte deviceFamily;
	byte deviceModel;
	private KMSDebug debugger = KMSDebug.getInstance();
	private static String className = null;
	
	/**
	 * Shared string table, filled once by the static initializer and indexed by position for trace
	 * text, exception messages, label, className and the name given to unmatched devices.
	 */
	private static final String decodedStr[];

	static {
		// Fills a 35-slot local table and publishes it to decodedStr only when the loop ends, at
		// which point label and className are taken from slots 33 and 22.
		String encodedStr[] = new String[35];
		int index = 0;
		String strDg = "";
		int len = strDg.length();
		int numDigits = 16;
		int bufOffset = -1;
		
		outer:
		while (true) {
			int key = 70;
			String tmpStr = strDg.substring(++bufOffset, bufOffset + numDigits);
			int subStrLen = -1;
			while (true) {
				char[] seedArray = tmpStr.toCharArray();
				int i = 0;
				// each character is xored with the key and a position-dependent mask; at least one character is always decoded
				do {
					int mask;
					switch (i % 7) {
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 45;
						break;
					default:
						mask = 81;
						break;
					}
					seedArray[i] = (char) (seedArray[i] ^ (key ^ mask));
					i++;
				} while (i < seedArray.length);
				String decoded = new String(seedArray).intern();
				switch (subStrLen) {
				case 0:
					encodedStr[index++] = decoded;
					if ((bufOffset += numDigits) < len) {
						numDigits = strDg.charAt(bufOffset);
						break;
					}
					decodedStr = encodedStr;
					label = decodedStr[33];
					className = decodedStr[22];
					break outer;
				default:
					encodedStr[index++] = decoded;
					if ((bufOffset += numDigits) < len) {
						numDigits = strDg.charAt(bufOffset);
						continue outer;
					}
					strDg = "";
					len = strDg.length();
					numDigits = 7;
					bufOffset = -1;
					break;
				}
				key = 16;
				tmpStr = strDg.substring(++bufOffset, bufOffset + numDigits);
				subStrLen = 0;
			}
		}
	}


	/**
	 * Builds a record from defKeyInfo's bytes with a new status; data is a fresh copy, so the
	 * edits below leave defKeyInfo untouched, while lengthNum is the same immutable BigInteger.
	 */
	KeyInfo(KeyInfo defKeyInfo, byte status, boolean incSequence) throws KLMException {
		debugger.entry(decodedStr[8], className, decodedStr[11]);
		this.lengthNum = defKeyInfo.getLengthNum();
		this.data = new byte[defKeyInfo.getLength()];
		System.arraycopy(defKeyInfo.getData(), 0, this.data, 0, defKeyInfo.getLength());
		if (incSequence) { // increment the sequence number stored at offset 24
			byte[] num = new byte[4];
			// Reads bytes 24 to 27 as a signed big-endian number, adds one and writes it back as
			// four bytes: 00 00 00 05 becomes 6, and 7F FF FF FF gives 2^31, whose intValue wraps
			// to -2147483648; parse later reads these four bytes into checksum.
			System.arraycopy(data, 24, num, 0, num.length);
			BigInteger intval = new BigInteger(num);
			intval = intval.add(BigInteger.ONE);
			System.arraycopy(EkmSettings.intToFixedBytes(intval.intValue(), 4), 0, data, 24, 4);
		}
		// Written before parse runs, so the status field picks up the new value from byte 28.
		data[28] = status;
		parse(data, 0);
		debugger.exit(decodedStr[8], className, decodedStr[16]);
	}

	KeyInfo(byte[] recBuf, int offset) throws KLMException {
		debugger.entry(decodedStr[8], className, decodedStr[6]);
	
		// Rejects any record whose first two bytes are not 2 then 0, logging the exit before
		// throwing.
		if (!(recBuf[offset] == 2 && recBuf[offset + 1] == 0)) {{
			debugger.exit(decodedStr[8], className, decodedStr[23], decodedStr[32]);
			throw new KLMException(2, 1, decodedStr[3]);
			}
		}


		// The two length bytes form a signed big-endian number: 00 22 gives 34, while a first byte
		// of 0x80 or above gives a negative length that the check below rejects.
		byte[] lengthArray = new byte[2];
		lengthArray[0] = recBuf[(offset + 2)];
		lengthArray[1] = recBuf[(offset + 3)];
		lengthNum = new BigInteger(lengthArray);
		BigInteger mMax = new BigInteger("");
		this.lengthNum = this.lengthNum.add(mMax);
		// Keeps the length between zero and the bytes left after offset, so the arraycopy below
		// cannot run past recBuf.
		if (lengthNum.signum() < 0 || lengthNum.compareTo(BigInteger.valueOf(recBuf.length - offset)) > 0) {
			debugger.exit(decodedStr[8], className, decodedStr[23], decodedStr[32]);
			throw new KLMException(2, 1, decodedStr[3]);
		}
		data = new byte[lengthNum.intValue()];
		System.arraycopy(recBuf, offset, data, 0, lengthNum.intValue());
		// parse reads from recBuf rather than the copied data and touches bytes offset+4 through
		// offset+33 whatever lengthNum is, so recBuf needs at least 34 bytes from offset.
		parse(recBuf, offset);
		debugger.exit(decodedStr[8], className, decodedStr[4]);
	}

	/**
	 * Skips the four header bytes, then takes serial from +4 (8 bytes), nonce from +12 (12 bytes),
	 * checksum from +24 (4 bytes) and six single bytes from +28 to +33; the family and model bytes
	 * are set before updateDeviceType reads them.
	 */
	void parse(byte[] recBuf, int offset) throws KLMException {

		debugger.entry(decodedStr[8], className, decodedStr[1]);

		offset += 4;

		System.arraycopy(recBuf, offset, serial, 0, 8);
		offset += 8;

		System.arraycopy(recBuf, offset, nonce, 0, 12);
		offset += 12;

		System.arraycopy(recBuf, offset, checksum, 0, 4);
		offset += 4;

		status = recBuf[offset];
		offset++;
		sequence = recBuf[offset];
		offset++;
		flags = recBuf[offset];
		offset++;
		version = recBuf[offset];
		offset++;
		deviceFamily = recBuf[offset];
		offset++;
		deviceModel = recBuf[offset];

		// Now get the device type based on the device family and model
		updateDeviceType();

		// The exit trace carries the device type name that updateDeviceType just chose.
		debugger.exit(decodedStr[8], className, decodedStr[5], decodedStr[27] + deviceTypeName);
	}

	int getLength() {
		debugger.entry(decodedStr[29], className, decodedStr[7]);
		debugger.exit(decodedStr[8], className, decodedStr[25]);
		return lengthNum.intValue();
	}

	BigInteger getLengthNum() {
		debugger.entry(decodedStr[8], className, decodedStr[9]);
		debugger.exit(decodedStr[8], className, decodedStr[31]);
		return lengthNum;
	}

	byte[] getSerial() {
		debugger.entry(decodedStr[8], className, decodedStr[13]);
		debugger.exit(decodedStr[8], className, decodedStr[10]);
		return serial;
	}

	byte[] getNonce() {
		debugger.entry(decodedStr[8], className, decodedStr[34]);
		debugger.exit(decodedStr[8], className, decodedStr[20]);
		return nonce;
	}

	byte[] getChecksum() {
		debugger.entry(decodedStr[8], className, decodedStr[21]);
		debugger.exit(decodedStr[8], className, decodedStr[15]);
		return checksum;
	}

	byte getStatus() {
		debugger.entry(decodedStr[8], className, decodedStr[18]);
		debugger.exit(decodedStr[8], className, decodedStr[19]);
		return status;
	}

	byte getSequence() {
		debugger.entry(decodedStr[8], className, decodedStr[26]);
		debugger.exit(decodedStr[8], className, decodedStr[12]);
		return sequence;
	}

	byte getFlags() {
		debugger.entry(decodedStr[8], className, decodedStr[0]);
		debugger.exit(decodedStr[8], className, decodedStr[17]);
		return flags;
	}

	byte getVersion() {
		debugger.entry(decodedStr[8], className, decodedStr[14]);
		debugger.exit(decodedStr[8], className, decodedStr[28]);
		return version;
	}

	byte[] getData() {
		debugger.entry(decodedStr[8], className, decodedStr[24]);
		debugger.exit(decodedStr[8], className, decodedStr[2]);
		return data;
	}
	
	public byte getDeviceFamily() {
		return deviceFamily;
	}
	public byte getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Device classification state; until parse runs these hold the UNKNOWN defaults.
	 */
	boolean known = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
	public static final String label;

	/**
	 * known becomes true and name and ordinal are both set only for the listed family and model
	 * pairs, e.g. family 0x10 with model 0x21 gives LTO; any other pair leaves known false, the
	 * name set to table slot 30 and the ordinal kept from before.
	 */
	public void updateDeviceType() {
		deviceTypeName = decodedStr[30];
		known = false;

		switch (deviceFamily) {
		case 0x00 :
			switch (deviceModel) {
			case 0x00 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				break;
			}
			break;
		// Tape Drives
		case 0x10 :	//TS family
			switch (deviceModel) {
			case 0x10 :
			case 0x11 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				break;
			case 0x20 :
			case 0x21 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				break;
			case 0x00 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				break;
			}
			break;
		// Unlike the other families, any model byte here maps to LTO.
		case 0x11 :	// Generic LTO device type
			known = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		// Disk Drives
		case 0x20 :	// DS family
			switch (deviceModel) {
			case 0x00 :
			case 0x10 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
				break;
			case 0x20 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				break;
			}
			break;
		case 0x21 :	// Generic disk device type
			switch (deviceModel) {
			case 0x21 :
				known = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				break;
			}			
			break;
		default :
			break;
		}
	}

	public boolean getKnown() {
		return known;
	}
	/**
	 * This setter and setDeviceTypeName override what updateDeviceType chose until the next parse.
	 */
	public void setKnown(boolean known) {
		this.known = known;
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
}
