/*
 * Parses the fixed 34-byte header of a binary message from a byte buffer and matches its device
 * family and model bytes to a known device type. One constructor checks and copies a message out
 * of a raw buffer. The other copies an existing packet, optionally adds one to the four bytes at
 * offset 24 and overwrites byte 28, then parses again. Both constructors finish with readFields,
 * which fills the header fields and calls updateDeviceName, so the device name and recognized flag
 * always match the bytes last parsed. Every method draws its trace text from a static string table
 * built when the class loads.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

@SuppressWarnings("unused")
class EkmPacket{

	/**
	 * Header fields in wire order after the two type bytes and two length bytes: tag at offset 4,
	 * iv at 12, checksum at 24, then six single bytes at offsets 28 to 33.
	 */
	byte[] tag = new byte[8]; 
	byte[] iv = new byte[12];
	byte[] checksum = new byte[4];
	byte protocolVersion;
	byte messageFlags;
	byte messageType;
	byte messageSubtype;
	byte deviceFamily;
	byte deviceModel;
	/**
	 * Holds the whole message, header included, as its own copy of the bytes rather than the
	 * caller's buffer.
	 */
	byte[] data;
	/**
	 * The value of the two-byte length field, read as a signed big-endian number.
	 */
	BigInteger length;

	private KMSDebug logger= KMSDebug.getInstance();

	/**
	 * Stays false until updateDeviceName matches a family and model pair.
	 */
	boolean recognized = false;
	String deviceName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

    public static final String moduleName;
    private static final String[] stringTable;
    
    /**
     * Fills the 35-entry table used for every trace message, then reads moduleName and logSource
     * from it, so both are set before any instance exists.
     */
    static 
    {
        String[] strings = new String[35];
        int count = 0;
        String activePatternText = "";
        int activePatternLength = "".length();
        int segmentLength = 11;
        int startIndex = -1;
        int currentCipher = 100;
        boolean secondPattern = false;
        while (true) {
            String patternEncoded = activePatternText.substring(++startIndex, startIndex + segmentLength);
            char[] xorStringChars = patternEncoded.toCharArray();
            int position = 0;
            // a segment of at most one char is decoded once before the bound is checked
            boolean decodeFirst = xorStringChars.length <= 1;
            while (decodeFirst || position < xorStringChars.length) {
                decodeFirst = false;
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                xorStringChars[position] = (char) (xorStringChars[position] ^ (currentCipher ^ mask));
                position++;
            }
            strings[count++] = new String(xorStringChars).intern();
            startIndex += segmentLength;
            if (startIndex < activePatternLength) {
                // the char after a segment holds the length of the next one
                segmentLength = activePatternText.charAt(startIndex);
                continue;
            }
            if (secondPattern) {
                break;
            }
            activePatternText = "";
            activePatternLength = "".length();
            segmentLength = 20;
            startIndex = -1;
            currentCipher = 42;
            secondPattern = true;
        }
        stringTable = strings;
        moduleName = stringTable[2];
        logSource = stringTable[21];
    }

	/**
	 * Copies the input's message bytes into a new array, so changing this packet's data leaves the
	 * input unchanged. The input must hold at least 34 bytes or the header reads run past the
	 * array.
	 */
	EkmPacket(EkmPacket input,byte tapeDriveDeviceModel,boolean decrement) throws KLMException{
		logger.entry(stringTable[31],logSource,stringTable[20]);
		length = input.getLengthBig();
		data = new byte[input.getLength()];
		System.arraycopy(input.getData(), 0, data, 0, input.getLength());
		// The four bytes at offset 24 are read as a signed big-endian int and increased by one,
		// e.g. 00 00 00 05 becomes 6 before being written back.
		if (decrement) {
			BigInteger bigOne=BigInteger.ONE;
			byte[] sequenceNumberArray = new byte[4];
			System.arraycopy(data, 24, sequenceNumberArray , 0, sequenceNumberArray.length);

			byte[] newSequenceNumberByteArray = EkmSettings.intToFixedBytes(((new BigInteger(sequenceNumberArray) 
					.add(bigOne)).intValue()),
					4);
			System.arraycopy(newSequenceNumberByteArray, 0, data, 24, 4);
		}
		// Byte 28 is written before parsing, so readFields reports this value as protocolVersion.
		data[28] = tapeDriveDeviceModel; 

		readFields(data, 0);

		logger.exit(stringTable[31],logSource,stringTable[23]);
	}

	EkmPacket(byte[] src, int index) throws KLMException {
		logger.entry(stringTable[32], logSource, stringTable[16]);

		// The message must start with the type byte 2 followed by 0.
		if (index < 0 || src.length - index < 4
				|| src[index] != 2
				|| src[index + 1] != 0) {
			logger.exit(stringTable[31], logSource, stringTable[12], stringTable[5]);
			throw new KLMException(2,
					1,
					stringTable[7]);
		}

		byte[] daAmountFromTapeDriveData = new byte[2];
		// The next two bytes hold the length of the message.
		daAmountFromTapeDriveData[0] = src[index + 2];
		daAmountFromTapeDriveData[1] = src[index + 3];
		length = new BigInteger(daAmountFromTapeDriveData);
		length = length.add((new BigInteger("")));

		// The message must hold the full header and fit within the buffer.
		if (length.compareTo(BigInteger.valueOf(34)) < 0
				|| length.compareTo(BigInteger.valueOf(src.length - index)) > 0) {
			logger.exit(stringTable[31], logSource, stringTable[12], stringTable[5]);
			throw new KLMException(2,
					1,
					stringTable[7]);
		}

		data = new byte[length.intValue()];
		System.arraycopy(src, index, data, 0, length.intValue());

		// Reads from src at index rather than from data; the bytes are the same, since data was
		// copied from that position.
		readFields(src, index);
		logger.exit(stringTable[31], logSource, stringTable[17]);

	}



	/**
	 * The caller must ensure at least 34 bytes from offset. The first four bytes, type and length,
	 * are skipped, and offset advances past each field in turn.
	 */
	void readFields(byte[] src, int offset) throws KLMException{
		logger.entry(stringTable[31],logSource,stringTable[13]);
		offset += 4;
		System.arraycopy(src,offset,tag, 0, 8); offset+=8;
		System.arraycopy(src,offset,iv, 0, 12); offset+=12;
		System.arraycopy(src,offset,checksum, 0, 4); offset+=4;
		protocolVersion = src[offset++];
		messageFlags = src[offset++];
		messageType = src[offset++];
		messageSubtype = src[offset++];
		deviceFamily = src[offset++];
		deviceModel = src[offset++];

		// Runs after deviceFamily and deviceModel are set, since the mapping reads them.
		updateDeviceName();

		logger.exit(stringTable[31],logSource,stringTable[14]
				,stringTable[24] + deviceName);

		return;
	}

	/**
	 * Safe as an int, because two signed bytes hold at most 32767.
	 */
	int getLength() {
		logger.entry(stringTable[31],logSource,stringTable[19]);
		logger.exit(stringTable[31], logSource, stringTable[22]);
		return length.intValue();
	}

	BigInteger getLengthBig() {
		logger.entry(stringTable[31],logSource,stringTable[3]);
		logger.exit(stringTable[31], logSource, stringTable[34]);
		return length;
	}

	/**
	 * Returns the packet's own array, so a caller that writes into it changes this packet's tag.
	 */
	byte[] getTag() {
		logger.entry(stringTable[31],logSource,stringTable[4]);
		logger.exit(stringTable[31],logSource,stringTable[28]);
		return tag;
	} 

	byte[] getIv() {
		logger.entry(stringTable[31],logSource,stringTable[33]);
		logger.exit(stringTable[31],logSource,stringTable[11]);
		return iv;
	}

	byte[] getChecksum() {
		logger.entry(stringTable[31],logSource,stringTable[18]);
		logger.exit(stringTable[31],logSource,stringTable[30]);
		return checksum;
	}

	byte getProtocolVersion() {
		logger.entry(stringTable[31],logSource,stringTable[15]);
		logger.exit(stringTable[31],logSource,stringTable[8]);
		return protocolVersion;
	}

	byte getMessageFlags() {
		logger.entry(stringTable[31],logSource,stringTable[27]);
		logger.exit(stringTable[31],logSource,stringTable[0]);
		return messageFlags;
	}

	byte getMessageType() {
		logger.entry(stringTable[31],logSource,stringTable[1]);
		logger.exit(stringTable[31],logSource,stringTable[26]);
		return messageType;
	}

	byte getMessageSubtype() {
		logger.entry(stringTable[31],logSource,stringTable[29]);
		logger.exit(stringTable[31],logSource,stringTable[25]);
		return messageSubtype;
	}

	/**
	 * Returns the stored array itself. The copy constructor reads it when building a new packet.
	 */
	byte[] getData() {
		logger.entry(stringTable[31],logSource,stringTable[9]);
		logger.exit(stringTable[31],logSource,stringTable[10]);
		return data;
	}

	public byte getDeviceFamily() {
		return deviceFamily;
	}

	public byte getDeviceModel() {
		return deviceModel;
	}

	// Maps the device family and model to a known device type.
	public void updateDeviceName()
	{
		// Unmatched pairs keep this default name with recognized false. deviceTypeOrdinal is not
		// reset here, so it keeps its earlier value, UNKNOWN on a new packet.
		this.deviceName = stringTable[6];
		this.recognized = false;

		switch(deviceFamily)
		{

		case 0:
		{
			switch(deviceModel)
			{
			case 0:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				break;
			}
			}
			break;
		}
		case 16:
		{
			switch(deviceModel)
			{
			case 0:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				break;
			}
			case 16:
			case 17:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				break;
			}
			case 32:
			case 33:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				break;
			}
			}
			break;
		}
		case 17:
		{
			// Any model in family 17 maps to LTO.
			this.recognized = true;
			this.deviceName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
			this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		}
		case 32:
		{
			// For example, family 32 with model 32 gives DS5K, while family 33 needs model 33 for
			// the same result.
			switch(deviceModel)
			{
			case 0:
			case 16:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
				break;
			}
			case 32:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				break;
			}
			}
			break;
		}
		case 33:
		{
			switch(deviceModel)
			{
			case 33:
			{
				this.recognized = true;
				this.deviceName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
				this.deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
				break;
			}
			}
			break;
		}
		}
	}
	
	public boolean isRecognized() {
		return recognized;
	}

	/**
	 * Lets callers override the flag that updateDeviceName sets; the next parse resets it.
	 */
	public void setRecognized(boolean recognized) {
		this.recognized = recognized;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDeviceTypeOrdinal() {
		return deviceTypeOrdinal;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

    /**
     * Declared after the static block but assigned inside it, which Java allows for an assignment
     * to a static field declared later.
     */
    private static String logSource;
    
}
