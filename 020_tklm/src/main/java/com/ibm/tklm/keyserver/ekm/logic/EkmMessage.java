package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

class EkmMessage {
	// EKM message length
	BigInteger lengthValue;

	// EKM message header
	byte[] sourceId = new byte[8];
	byte[] randomData = new byte[12];
	byte[] sequenceNumber = new byte[4];
	byte protocol;
	byte command;
	byte status;
	byte option;
	byte deviceType;
	byte deviceSubtype;

	// EKM message byte array
	byte[] message;

	// Number of bytes taken by the length field and the message header
	private static final int HEADER_LENGTH = 34;

	private KMSDebug debug = KMSDebug.getInstance();
    private static String className;

    boolean deviceKnown = false;
    String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
			.getDeviceTypeName();
    int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
			.ordinal();

	// Constructor to parse an EKM message from an array of bytes starting
	// at a particular offset
	EkmMessage(byte[] sourceMessage, int offset) throws KLMException {
		debug.entry(strings[23], className, strings[32]);
		// If the message starting at offset does not begin with the bytes
		// 2 and 0, throw a KLMException.
		try {
			if (offset < 0 || sourceMessage.length - offset < 4
					|| sourceMessage[offset] != 2
					|| (sourceMessage[offset + 1] != 0)) {
				debug.exit(strings[23], className, strings[8], strings[20]);
				throw new KLMException(2, 1, strings[4]);
			} else {
				// Parse the message header and message length value and
				// place it in the fields.
				byte[] lengthBytes = new byte[2];

				lengthBytes[0] = sourceMessage[offset + 2];
				lengthBytes[1] = sourceMessage[offset + 3];
				lengthValue = new BigInteger(lengthBytes);

				lengthValue = lengthValue.add(new BigInteger(""));

				int length = lengthValue.intValue();
				if (lengthValue.bitLength() > 31 || length < HEADER_LENGTH
						|| length > sourceMessage.length - offset) {
					debug.exit(strings[23], className, strings[8], strings[20]);
					throw new KLMException(2, 1, strings[4]);
				}

				// Retrieve the rest of the EKM message as a byte array
				message = new byte[lengthValue.intValue()];
				System.arraycopy(sourceMessage, offset, message, 0,
						lengthValue.intValue());

				parseHeader(sourceMessage, offset);
				debug.exit(strings[23], className, strings[25]);
			}
		} catch (KLMException ex) {
			throw rethrow(ex);
		}
	}

	// Constructor to create a new message based on an old message.  The new
	// message gets the given command byte and, if requested, an incremented
	// sequence number.
	EkmMessage(EkmMessage oldMessage, byte newCommand, boolean newSequenceNumber)
			throws KLMException {
		debug.entry(strings[23], className, strings[7]);
		// Retrieve the length value from the old message as a BigInteger
		// and place in the length value field of the new message.
		// Retrieve the old message as a byte array and place in the
		// message field of the new message.
		lengthValue = oldMessage.getLengthValue();
		message = new byte[oldMessage.getLength()];
		System.arraycopy(oldMessage.getMessage(), 0, message, 0, oldMessage
				.getLength());

		if (newSequenceNumber) {
			byte[] sequenceNumberBytes = new byte[4];
			// Retrieve the old sequence number as a byte array, convert to
			// a BigInteger, add one and convert back to a byte array
			// to put in the new message.
			System.arraycopy(message, 24, sequenceNumberBytes, 0,
					sequenceNumberBytes.length);

			sequenceNumberBytes = ByteUtil.intToBytes(new BigInteger(
				sequenceNumberBytes).add(BigInteger.ONE).intValue(), 4);
			System.arraycopy(sequenceNumberBytes, 0, message, 24, 4);
		}
		message[28] = newCommand;
		parseHeader(message, 0);
		debug.exit(strings[23], className, strings[6]);
	}

	// Parses the header fields of a message starting at the given offset
	void parseHeader(byte[] sourceMessage, int offset) throws KLMException {
		debug.entry(strings[23], className, strings[19]);
		// Parse the message header and place it in the fields.
		offset = offset + 4;
		System.arraycopy(sourceMessage, offset, sourceId, 0, 8);
		offset = offset + 8;
		System.arraycopy(sourceMessage, offset, randomData, 0, 12);
		offset = offset + 12;
		System.arraycopy(sourceMessage, offset, sequenceNumber, 0, 4);
		offset = offset + 4;
		protocol = sourceMessage[offset++];
		command = sourceMessage[offset++];
		status = sourceMessage[offset++];
		option = sourceMessage[offset++];
		deviceType = sourceMessage[offset++];
		deviceSubtype = sourceMessage[offset++];
		resolveDeviceType();
		debug.exit(strings[23], className, strings[15],
				strings[9] + deviceTypeName);
	}

	// Return length as an int value
	int getLength() {
		debug.entry(strings[23], className, strings[29]);
		debug.exit(strings[23], className, strings[26]);

		return lengthValue.intValue();
	}

	// Return length as a BigInteger value
	BigInteger getLengthValue() {
		debug.entry(strings[23], className, strings[3]);
		debug.exit(strings[23], className, strings[21]);

		return lengthValue;
	}

	// Return sourceId
	byte[] getSourceId() {
		debug.entry(strings[30], className, strings[13]);
		debug.exit(strings[23], className, strings[5]);

		return this.sourceId;
	}

	// Return randomData
	byte[] getRandomData() {
		debug.entry(strings[23], className, strings[16]);
		debug.exit(strings[23], className, strings[12]);

		return this.randomData;
	}

	// Return sequenceNumber
	byte[] getSequenceNumber() {
		debug.entry(strings[23], className, strings[33]);
		debug.exit(strings[23], className, strings[10]);

		return this.sequenceNumber;
	}

	// Return protocol
	byte getProtocol() {
		debug.entry(strings[23], className, strings[2]);
		debug.exit(strings[23], className, strings[14]);

		return this.protocol;
	}

	// Return command
	byte getCommand() {
		debug.entry(strings[23], className, strings[17]);
		debug.exit(strings[23], className, strings[11]);

		return this.command;
	}

	// Return status
	byte getStatus() {
		debug.entry(strings[23], className, strings[28]);
		debug.exit(strings[23], className, strings[1]);

		return this.status;
	}

	// Return option
	byte getOption() {
		debug.entry(strings[23], className, strings[27]);
		debug.exit(strings[23], className, strings[18]);

		return this.option;
	}

	// Return message
	byte[] getMessage() {
		debug.entry(strings[23], className, strings[34]);
		debug.exit(strings[23], className, strings[22]);

		return this.message;
	}

	public byte getDeviceType() {

		return deviceType;
	}

	public byte getDeviceSubtype() {
		return deviceSubtype;
	}

	public void resolveDeviceType() {
		deviceTypeName = strings[24];
		deviceKnown = false; // resolve the device used
		switch (deviceType) {
		case 0x00:
			switch (deviceSubtype) {
			case 0x00:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				deviceKnown = true;
				break;
			}
			break;
		case 0x10:
			switch (deviceSubtype) {
			case 0x00:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				break;
			case 0x10:
			case 0x11:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592
						.ordinal();
				break;
			case 0x20:
			case 0x21:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO
						.ordinal();
				break;
			}
			break;
		case 0x11:
			// Any subtype is accepted as LTO
			deviceKnown = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		case 0x20:
			switch (deviceSubtype) {
			case 0x00:
			case 0x10:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K
						.ordinal();
				break;
			case 0x20:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K
						.ordinal();
				break;
			}
			break;
		case 0x21:
			switch (deviceSubtype) {
			case 0x21:
				deviceKnown = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K
						.ordinal();
				break;
			default:
			}
			break;
		default:

		}

	}

	public boolean getDeviceKnown() {

		return deviceKnown;
	}

	public void setDeviceKnown(boolean known) {
		this.deviceKnown = known;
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


   private static final String[] strings = populateStrings();

    public static final String moduleName = strings[0];

    static {
        className = strings[31];
    }

	// Decodes the packed string blocks; each block holds chunks that are
	// preceded by their length
	private static String[] populateStrings() {
		final String[] values = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		while (true) {
			position++;
			values[count++] = decodeValue(
					packed.substring(position, position + chunkLength), 88);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		packed = "";
		packedLength = "".length();
		chunkLength = '\r';
		position = -1;
		while (true) {
			position++;
			values[count++] = decodeValue(
					packed.substring(position, position + chunkLength), 76);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		return values;
	}

	// XORs every character with the key and a mask repeating every seven
	// characters; the first character is always decoded
	private static String decodeValue(final String input, final int key) {
		final char[] chars = input.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 16;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

    private static KLMException rethrow(KLMException ex) {
      return ex;
    }
}
