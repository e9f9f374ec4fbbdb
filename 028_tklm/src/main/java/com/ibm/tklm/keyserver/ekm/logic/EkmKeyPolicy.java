package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

public class EkmKeyPolicy {
	private final String logSource;
	private static int initCount;
	private static boolean keysLoaded;

	private static KMSDebug debug;
	private static PropertyResource propertyResource;
	private static EkmKeyPolicy instance;

	public static final Vector acceptedValues;
	public static final byte[] placeholderA;
	public static final byte[] placeholderB;
	public static final byte[] placeholderC;
	private static final String[] tagNames;

	private String oemValue;
	private String pendingValue;

	private static final int MODE_DISABLED = 0;
	private static final int MODE_ENABLED = 1;
	private static final int MODE_EXTRA = 2;
	private static final int BYTE_MASK = 255;

	private static byte[] activeMask;
	public static final byte[] minimalMask;
	public static final byte[] fullMask;
	private static final String[] stringTable;

	static {
		// Decodes the packed string table: two packed blocks, each split into
		// length-prefixed chunks and XOR-decoded with its own key.
		String[] decoded = new String[46];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 117;
		boolean lastBlock = false;

		while (true) {
			++position;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do {
				int salt;
				switch (index % 7) {
					case 0:
						salt = 18;
						break;
					case 1:
						salt = 31;
						break;
					case 2:
						salt = 45;
						break;
					case 3:
						salt = 56;
						break;
					case 4:
						salt = 81;
						break;
					case 5:
						salt = 21;
						break;
					default:
						salt = 43;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				++index;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 13;
			lastBlock = true;
		}

		stringTable = decoded;

		initCount = 0;
		keysLoaded = false;
		debug = null;


		propertyResource = new PropertyResource(stringTable[19]);

		acceptedValues = new Vector(20, 20);

		placeholderA = new byte[]{};
		placeholderB = new byte[]{};
		placeholderC = new byte[]{};

		tagNames = new String[]{stringTable[43], stringTable[6], stringTable[40], stringTable[7], stringTable[1], stringTable[35],
				stringTable[21], stringTable[5], stringTable[25], stringTable[20], stringTable[39], stringTable[4], stringTable[37],
				stringTable[42], stringTable[44], stringTable[12], stringTable[24]};

		activeMask = new byte[]{1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		minimalMask = new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		fullMask = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	}

	private EkmKeyPolicy() {
		this.logSource = stringTable[32];
		this.oemValue = null;
		this.pendingValue = null;
	}

	private EkmKeyPolicy(KMSDebug kmsDebug) {
		this.logSource = stringTable[3];
		this.oemValue = null;
		this.pendingValue = null;
		debug = kmsDebug;
		if (initCount == 0) {
			++initCount;
			this.oemValue = propertyResource.getOemString(stringTable[27]);
			if (this.oemValue.equalsIgnoreCase(stringTable[31])) {
				activeMask = minimalMask;
			} else if (this.oemValue.equalsIgnoreCase(stringTable[38])) {
				activeMask = fullMask;
			} else if (!this.oemValue.equalsIgnoreCase(stringTable[45])) {
				keysLoaded = true;
				String[] values = this.oemValue.split("");

				for (int position = 0; position < values.length; ++position) {
					values[position] = values[position].trim().toLowerCase();
					debug.trace(stringTable[8], this.logSource, stringTable[33], values[position]);
					debug.trace(stringTable[8], this.logSource, stringTable[41], values[position]);
					Integer tagIndex = this.indexOfTag(values[position]);
					debug.trace(stringTable[8], this.logSource, stringTable[14], tagIndex.toString());
					if (tagIndex < activeMask.length) {
						activeMask[tagIndex] = 1;
						acceptedValues.add(values[position]);
					} else {
						debug.trace(stringTable[8], this.logSource, stringTable[41], stringTable[28] + values[position]);
					}
				}
			}
		}

	}

	private Integer indexOfTag(String tag) {
		debug.entry(stringTable[36], this.logSource, stringTable[30]);

		int position;
		for (position = 0; position < tagNames.length; ++position) {
			if (tag.equalsIgnoreCase(tagNames[position])) {
				Integer found = new Integer(position);
				debug.trace(stringTable[8], this.logSource, stringTable[22], stringTable[10] + found.toString());
				debug.exit(stringTable[8], this.logSource, stringTable[22]);
				return found;
			}
		}

		Integer notFound = new Integer(position);
		debug.trace(stringTable[8], this.logSource, stringTable[22], stringTable[15] + notFound.toString());
		debug.exit(stringTable[8], this.logSource, stringTable[22]);
		return notFound;
	}

	public boolean isAllowed(byte index, char[] chars) {
		debug.entry(stringTable[8], this.logSource, stringTable[16]);
		if (activeMask == fullMask) {
			return true;
		} else {
			debug.trace(stringTable[8], this.logSource, stringTable[2], stringTable[13] + index);
			if (toUnsigned(index) >= activeMask.length) {
				debug.trace(stringTable[8], this.logSource, stringTable[2],
						stringTable[17] + activeMask.length + stringTable[0] + toUnsigned(index));
				debug.trace(stringTable[8], this.logSource, stringTable[2], stringTable[26]);
				debug.exit(stringTable[8], this.logSource, stringTable[2]);
				return false;
			} else if (activeMask[toUnsigned(index)] == 1) {
				debug.trace(stringTable[8], this.logSource, stringTable[2], stringTable[29]);
				debug.exit(stringTable[8], this.logSource, stringTable[2]);
				return true;
			} else {
				debug.trace(stringTable[8], this.logSource, stringTable[2], stringTable[23]);
				debug.exit(stringTable[8], this.logSource, stringTable[2]);
				return false;
			}
		}
	}

	public void enableAll() {
		activeMask = fullMask;
	}

	public void disableAll() {
		activeMask = minimalMask;
	}

	public static EkmKeyPolicy getInstance(KMSDebug kmsDebug) throws KLMException {
		if (kmsDebug == null) {
			throw new KLMException(stringTable[11]);
		} else if (instance != null) {
			return instance;
		} else {
			instance = new EkmKeyPolicy(kmsDebug);
			return instance;
		}
	}

	public static int toUnsigned(byte value) {
		return value & 255;
	}

	public Vector getAcceptedValues() {
		return acceptedValues;
	}

	public boolean isFullyEnabled() {
		return activeMask == fullMask;
	}

	public boolean hasLoadedKeys() {
		return keysLoaded;
	}

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		} else {
			String digits = stringTable[34];
			StringBuffer buffer = new StringBuffer();

			for (int position = 0; position < bytes.length; ++position) {
				int value = bytes[position] & 255;
				char high = digits.charAt(value / 16);
				char low = digits.charAt(value % 16);
				buffer.append(high);
				buffer.append(low);
			}

			return buffer.toString();
		}
	}

	public static String toHexDigits(byte[] bytes) {
		char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer buffer = new StringBuffer(bytes.length * 2);

		for (int position = 0; position < bytes.length; ++position) {
			buffer.append(digits[(bytes[position] & 240) >>> 4]);
			buffer.append(digits[bytes[position] & 15]);
		}

		return buffer.toString();
	}

	public static byte[] hexToBytes(String hex) throws NumberFormatException {
		int length = hex.length();
		byte[] result = new byte[(length + 1) / 2];
		int outIndex = 0;
		byte current = 0;
		boolean highNibble = true;
		if (length % 2 == 1) {
			highNibble = false;
		}

		for (int position = 0; position < length; ++position) {
			char digit = hex.charAt(position);
			byte nibble = 0;
			if (digit >= 48 && digit <= 57) {
				nibble = (byte) (digit - 48);
			} else if (digit >= 65 && digit <= 70) {
				nibble = (byte) (digit - 65 + 10);
			} else {
				if (digit < 97 || digit > 102) {
					throw new NumberFormatException(stringTable[9] + digit + stringTable[18]);
				}

				nibble = (byte) (digit - 97 + 10);
			}

			if (highNibble) {
				current = (byte) (nibble << 4);
			} else {
				current = (byte) (current + nibble);
				result[outIndex++] = current;
			}

			highNibble = !highNibble;
		}

		return result;
	}
}
