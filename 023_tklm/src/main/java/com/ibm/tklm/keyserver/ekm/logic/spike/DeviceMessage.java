/*
 * Holds one parsed device packet: a 0x02 0x00 tag and a 2-byte length, followed by fixed-size
 * fields that parseFields copies out. Both constructors fill message and length first, then call
 * parseFields. parseFields ends by calling resolveDeviceType, which maps the family and model
 * bytes to a type name, an ordinal and a recognition flag. The copy constructor derives a new
 * message from an existing one by rewriting the code byte and optionally incrementing a 4-byte
 * counter. Fields are package-visible, and the getters return the arrays themselves.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class DeviceMessage {
	private KMSDebug debugLog = KMSDebug.getInstance();
	BigInteger length;
	byte[] message;
	/**
	 * These sizes match the slices parseFields copies; the arrays are filled in place and never
	 * reallocated.
	 */
	byte[]  sessionId = new byte[8];
	byte[]  nonce = new byte[12];
	byte[]  checksum = new byte[4];
	byte code1, code2, code3, code4;
	boolean recognized = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	/**
	 * resolveDeviceType overwrites recognized and the name, but leaves deviceType unchanged when
	 * no case matches.
	 */
	int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
	byte deviceFamily, deviceModel;
	private static String s_CLASS;
	public static final String DEFAULT_NAME;
	private static final String[] STRINGS;

	static {
		DEFAULT_NAME = decode("");
		STRINGS = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
		};
		s_CLASS = DeviceMessage.class.getName();
	}

	/*
	 * Removes the XOR mask from an encoded string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			// The same five-position mask cycle as elsewhere, with this class's own values;
			// position 6 uses the same mask as position 1.
			switch (pos % 5) {
			case 0:  mask = 72; break;
			case 1:  mask = 96; break;
			case 2:  mask = 111; break;
			case 3:  mask = 76; break;
			default: mask = 5; break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		return new String(chars).intern();
	}

	DeviceMessage(DeviceMessage old, byte code, boolean incrementCounter) throws KLMException {
		 debugLog.entry(STRINGS[1], s_CLASS, STRINGS[3]);
		 length = old.getLength();
		 // Only the old message's declared length is copied, into a new buffer that this object
		 // owns.
		 message = new byte[old.getLengthInt()];
		 System.arraycopy(old.getMessage(), 0, message, 0, old.getLengthInt());
		 // The 4 bytes at offset 24 are the bytes parseFields stores as checksum. They are read as
		 // a signed big-endian integer, increased by one and written back as 4 bytes. Examples: 00
		 // 00 00 05 becomes 6; FF FF FF FF reads as -1 and becomes 0; 7F FF FF FF gives
		 // 2147483648, whose intValue wraps to -2147483648.
		 if (incrementCounter) {
			 byte[] msn = new byte[4];
			 System.arraycopy(message, 24,  msn, 0, msn.length);
			 BigInteger intMsn = new BigInteger(msn);
			 intMsn = intMsn.add(BigInteger.ONE);
			 byte[] newMsn = EkmSettings.intToFixedBytes(intMsn.intValue(), 4);
			 System.arraycopy(newMsn, 0, message, 24, 4);
		 }
		 // Byte 28 is the first code byte, so getCode1 of the new message returns code. Parsing
		 // runs after both edits, so the fields reflect them.
		 message[28] = code;
		 parseFields(message, 0);
		 debugLog.exit(STRINGS[1], s_CLASS, STRINGS[3]);
	}

	DeviceMessage(byte[] bytes, int offset) throws KLMException {
		debugLog.entry(STRINGS[1], s_CLASS, STRINGS[6]);
		debugLog.trace(STRINGS[1], s_CLASS, STRINGS[4], STRINGS[9] + offset);
		// Only a packet starting with 0x02 then 0x00 is accepted; any other pair is logged and
		// throws.
		if ( (bytes[offset] == 0x02) && (bytes[offset+1] == 0x00) ){
		} else {
			debugLog.exit(STRINGS[1], s_CLASS, STRINGS[8], STRINGS[7] + bytes[offset] + bytes[offset+1]);
			throw new KLMException(2, 1, STRINGS[5], new Object[] { STRINGS[10] });
		}
		byte len[] = new byte[2];
		len[0] = bytes[offset+2];
		len[1] = bytes[offset+3];
		// Two bytes are read as a signed big-endian value: 00 22 gives 34, while 80 00 gives
		// -32768, which the signum test below rejects.
		length = new BigInteger(len);
		length = length.add(new BigInteger(""));
		// The length must be non-negative and fit in the bytes left after offset, so the copy
		// below stays inside the array.
		if (length.signum() < 0 || offset < 0 || length.intValue() > bytes.length - offset) {
			throw new KLMException(2, 1, STRINGS[5], new Object[] { STRINGS[10] });
		}
		message = new byte[length.intValue()];
		System.arraycopy(bytes, offset, message, 0, length.intValue());

		// Fields are parsed from the caller's array at offset rather than from message; both hold
		// the same bytes over the copied range.
		parseFields(bytes, offset);
		debugLog.exit(STRINGS[1], s_CLASS, STRINGS[6]);
	}

	/**
	 * Needs at least 34 bytes from offset: 4 header, 8 session id, 12 nonce, 4 checksum and 4 code
	 * bytes, then family at offset+32 and model at offset+33. No length check is made here, so a
	 * shorter buffer throws ArrayIndexOutOfBoundsException.
	 */
	void parseFields(byte[] bytes, int offset) {
		debugLog.entry(STRINGS[1], s_CLASS, STRINGS[2]);
		offset += 4; // packet header
		System.arraycopy(bytes, offset, sessionId, 0, 8);
		offset += 8;
		System.arraycopy(bytes, offset, nonce, 0, 12);
		offset += 12;
		System.arraycopy(bytes, offset, checksum, 0, 4);
		offset += 4;
		code1 = bytes[offset++];
		code2 = bytes[offset++];
		code3 = bytes[offset++];
		code4 = bytes[offset++];
		deviceFamily = bytes[offset++];
		deviceModel = bytes[offset];

		/*
		 * deviceFamily and deviceModel have been set. Use them to set
		 * device type, name and obtain the correct recognition flag.
		 */

		this.resolveDeviceType();

		debugLog.exit(STRINGS[1], s_CLASS, STRINGS[2]);
	}

	/**
	 * Truncates to int; both constructors take a length already checked as non-negative.
	 */
	int getLengthInt() {
		return length.intValue();
	}
	BigInteger getLength(){
		return length;
	}
	byte[] getSessionId(){
		return sessionId;
	}
	byte[] getNonce(){
		return nonce;
	}
	byte[] getChecksum(){
		debugLog.entry(STRINGS[1], s_CLASS, STRINGS[0]);
		debugLog.exit(STRINGS[1], s_CLASS, STRINGS[0]);
		return checksum;
	}
	byte getCode1(){
		return code1;
	}
	byte getCode2(){
		return code2;
	}
	byte getCode3(){
		return code3;
	}
	byte getCode4(){
		return code4;
	}
	/**
	 * Returns the internal array itself, so a caller's writes change this message.
	 */
	byte[] getMessage(){
		return message;
	}
	public byte getDeviceFamily(){
	    return deviceFamily;
	}
	public byte getDeviceModel(){
	    return deviceModel;
	}

	/**
	 * Resets the name to DEFAULT_NAME and recognized to false, then sets them from family and
	 * model. Family 0x00 or 0x10 with model 0x00 maps to UNKNOWN yet counts as recognized.
	 * Families 0x11 and 0x21 match any model, while 0x10 and 0x20 match only their listed models.
	 * Example: family 0x10 with model 0x30 matches no inner case, so recognized stays false, the
	 * name stays DEFAULT_NAME and deviceType keeps its earlier value.
	 */
	public void resolveDeviceType(){
	    deviceTypeName = DEFAULT_NAME;
	    recognized = false;
        /* map the device family and model to a known device type */
        switch (deviceFamily) {
        case 0x00:
            switch (deviceModel) {
            case 0x00:
                deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                recognized = true;
                break;
            }
            break;

        case 0x10:
            switch (deviceModel) {
            case 0x00:
                recognized = true;
                deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                break;
            case 0x10:
            case 0x11:
                recognized = true;
                deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
                deviceType = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
                break;
            case 0x20:
            case 0x21:
                recognized = true;
                deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                deviceType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
                break;
            }
            break;

        case 0x11:
            recognized = true;
            deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
            deviceType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
            break;

        case 0x20:
            switch (deviceModel) {
            case 0x00:
            case 0x10:
                recognized = true;
                deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
                deviceType = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
                break;
            }
            break;

        case 0x21:
            recognized = true;
            deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
            deviceType = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
            break;
        }

	}
    public boolean isRecognized() {
        return recognized;
    }
    /**
     * Overrides the flag set by resolveDeviceType; a later resolveDeviceType call resets it.
     */
    public void setRecognized(boolean recognized) {
        this.recognized = recognized;
    }
    public String getDeviceTypeName() {
        return deviceTypeName;
    }
    public int getDeviceType() {
        return deviceType;
    }
    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }
}
