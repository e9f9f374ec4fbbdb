/*
 * Reads, checks, orders and writes fixed 12-byte records, each made of a type byte, a version byte
 * that must be zero, a big-endian short length that must be 12, an int code and an int flags word.
 * The byte-array constructor parses and validates one record, and isValid accepts only the codes
 * listed for its type. parseRecords and parseSimpleRecords skip a header in a buffer, build one
 * subclass per type byte into per-type vectors and reject records that arrive out of order.
 * serializeAll goes the other way: it sorts each vector with compareTo and joins the toBytes
 * output. Messages and trace names come from a string table that the static initializer fills
 * before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Implements raw Comparable so that Arrays.sort in sortArray can order records; every comparison
 * casts its argument to EkmRecord.
 */
public abstract class EkmRecord implements Comparable {

	protected PropertyResource messages;

	/**
	 * Type bytes in the order the parsers require; parseRecords files each type into its own
	 * vector, at index 0 to 5 of the result.
	 */
	protected static final byte TYPE_PRIMARY = (byte) 0x01;
	protected static final byte TYPE_SECONDARY = (byte) 0x02;
	protected static final byte TYPE_TERTIARY = (byte) 0x03;
	protected static final byte TYPE_QUATERNARY = (byte) 0x04;
	protected static final byte TYPE_SPECIAL = (byte) 0xf9;
	protected static final byte TYPE_SPECIAL_ALT = (byte) 0xfa;

	/**
	 * Codes accepted per type by isValid; the three SIZE_ shorts are also accepted as codes for
	 * TYPE_PRIMARY once widened to int.
	 */
	public static final int CODE_ALPHA = 0x8001000C;
	public static final short SIZE_LARGE = 0x0020;
	public static final int CODE_BETA = 0x80010014;
	public static final short SIZE_MEDIUM = 0x0010;
	public static final short SIZE_SMALL = 0x0004;

	public static final int CODE_GAMMA = 0x80020005;
	public static final int CODE_DELTA = 0x80020007;

	public static final int CODE_EPSILON = 0x8003000E;
	public static final int CODE_ZETA = 0xF0030001;

	public static final int CODE_ETA = 0x8004000E;
	public static final int CODE_THETA = 0x80040015;

	public static final int CODE_IOTA = 0x00F90001;
	public static final int CODE_KAPPA = 0x00F9000B;

	private static final String className = EkmRecord.class.getName();
	protected static final KMSDebug debug = KMSDebug.getInstance();

	protected static final int[][] EMPTY_TABLE = {};

	/**
	 * Every record is exactly this many bytes: the constructor rejects any other length field, and
	 * the parsers read records in chunks of this size.
	 */
	protected static final short HEADER_LENGTH = 12;
	protected static final byte VERSION = 0x00;

	private static final int FIELD_SIZE = 4;

	/**
	 * All three start at zero, and isValid accepts no type of zero.
	 */
	protected byte type = VERSION;
	protected int code = VERSION;
	protected int flags = VERSION;

	private static final String[] stringTable;
	// decodes the string table used for messages and trace output
	static {
		String[] strings = new String[38];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0013';
		int index = -1;
		int key = 100;
		boolean lastBlock = false;
		// Each pass takes a part of partLength chars and XORs each char with key ^ mask, where the
		// mask cycles through seven values by position. The result is interned, and the char after
		// the part gives the next part's length.
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + partLength)
					.toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 73;
					break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (chars.length > position);
			strings[count++] = new String(chars).intern();
			if ((index += partLength) < encodedLength) {
				partLength = encoded.charAt(index);
				continue;
			}
			// lastBlock makes the loop end after the second block instead of restarting it.
			if (lastBlock) {
				break;
			}
			// the second block is decoded with another key
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\b';
			index = -1;
			key = 7;
			lastBlock = true;
		}
		stringTable = strings;
	}

	/**
	 * Builds a record with type, code and flags all zero; code and flags can then be set through
	 * setCode and setFlags.
	 */
	public EkmRecord() {
		messages = new PropertyResource(stringTable[1]);
		type = VERSION;
		code = VERSION;
		flags = VERSION;
	}

	/**
	 * Parses one record and throws EkmException at the first check that fails, so a constructed
	 * record holds a type and code pair that isValid accepts.
	 */
	public EkmRecord(byte[] recordData) throws Exception {
		messages = new PropertyResource(stringTable[32]);
		final String methodName = stringTable[0];

		try {
			debug.entry(stringTable[5], className, stringTable[7]);
			if (debug.isOn(stringTable[9])) {
				debug.trace(stringTable[9], className, stringTable[7],
						recordData);
			}

		} catch (Exception t) {
			throw t;
		}

		ByteArrayInputStream inStream = new ByteArrayInputStream(recordData);
		DataInputStream inData = new DataInputStream(inStream);

		try {
			type = inData.readByte();
			// The second byte is the version and must be zero.
			if (VERSION != inData.readByte()) {
				throw new EkmException(stringTable[24], className, methodName,
						(byte) 0x7F);
			}
		} catch (Exception t) {
			throw t;
		}

		try {
			short totalRecordLength = inData.readShort();
			if (HEADER_LENGTH != totalRecordLength) {
				throw new EkmException(stringTable[33], className, methodName,
						(byte) 0x7F);
			}
		} catch (Exception t) {
			throw t;
		}

		try {
			// Exactly 8 bytes must remain for code and flags, so any array other than 12 bytes
			// fails here; a 16-byte array, for example, leaves 12 and is rejected.
			int available = inData.available();
			if (available != 8) {
				throw new EkmException(stringTable[11], className, methodName,
						(byte) 0x7F);
			}
		} catch (Exception t) {
			throw t;
		}

		try {
			code = inData.readInt();
			flags = inData.readInt();
			// isValid reads the type field set above, so type must be read before this check.
			if (!isValid()) {
				debug.trace(stringTable[9], className, stringTable[7],
						stringTable[27]);
				throw new EkmException(stringTable[37], className, methodName,
						(byte) 126);
			}
		} catch (Exception t) {
			throw t;
		}

		try {
			debug.exit(stringTable[9], className, stringTable[7]);
		} catch (Exception t) {
			throw t;
		}
	}

	/**
	 * Check if the code for this record is valid for its type.
	 */
	private boolean isValid() {
		debug.entry(stringTable[9], className, stringTable[23]);

		// Switches on the signed byte, so the 0xf9 and 0xfa labels match their negative byte
		// values directly.
		switch (type) {
		case TYPE_PRIMARY:
			switch (code) {
			case CODE_ALPHA:
			// Size constants count as codes here, so a primary record with code 0x20, 0x10 or 0x04
			// passes.
			case (int) SIZE_LARGE:
			case CODE_BETA:
			case (int) SIZE_MEDIUM:
			case (int) SIZE_SMALL:
				return true;
			default:
				break;
			}
			break;

		case TYPE_SECONDARY:
			switch (code) {
			case CODE_GAMMA:
			case CODE_DELTA:
				return true;
			default:
				break;
			}
			break;

		case TYPE_TERTIARY:
			switch (code) {
			case CODE_EPSILON:
			case CODE_ZETA:
				return true;
			default:
				break;
			}
			break;

		case TYPE_QUATERNARY:
			switch (code) {
			case CODE_ETA:
			case CODE_THETA:
				return true;
			default:
				break;
			}
			break;

		case TYPE_SPECIAL:
		case TYPE_SPECIAL_ALT:
			switch (code) {
			case CODE_IOTA:
			case CODE_KAPPA:
				return true;
			default:
				break;
			}
			break;

		default:
			break;
		}

		// Only the rejecting path reaches this exit trace.
		debug.exit(stringTable[9], className, stringTable[18]);
		return false;
	}

	public int getCode() {
		return code;
	}

	protected void setCode(int val) {
		code = val;
	}

	public int getFlags() {
		return flags;
	}

	protected void setFlags(int val) {
		flags = val;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Orders records by their unsigned type, then by their unsigned code and
	 * finally by their unsigned flags.
	 * 
	 * @param obj
	 *            the Object to be compared (an EkmRecord!).
	 * @return 1, 0 or -1 if this record is greater than, equal to or less than
	 *         the given one.
	 * @throws ClassCastException
	 *             if the specified object is not an EkmRecord.
	 */
	public int compareTo(Object obj) {
		EkmRecord it = (EkmRecord) obj;
		// Masking with 0xFF reads the type as unsigned, so 0xf9 becomes 249 and sorts after 0x04,
		// not before it as its signed value of -7 would.
		Integer thisTypeInt = new Integer(type & 0xFF);
		Integer otherTypeInt = new Integer(it.getType() & 0xFF);
		if (thisTypeInt > otherTypeInt)
			return 1;
		if (thisTypeInt < otherTypeInt)
			return -1;
		// The mask widens codes to long so that high-bit codes compare unsigned: 0x80010014
		// becomes 2147549204 and sorts after 0x20.
		Long otherCode = new Long(it.getCode() & 0xFFFFFFFFL);
		Long thisCode = new Long(code & 0xFFFFFFFFL);
		if (thisCode > otherCode)
			return 1;
		if (thisCode < otherCode)
			return -1;
		Long otherFlags = new Long(it.getFlags() & 0xFFFFFFFFL);
		Long thisFlags = new Long(flags & 0xFFFFFFFFL);
		if (thisFlags > otherFlags)
			return 1;
		if (thisFlags < otherFlags)
			return -1;
		return 0;
	}

	/**
	 * Returns 125 when the type of the given record does not follow the type
	 * of this record in the expected order, otherwise the result of
	 * compareTo().
	 * 
	 * @return int
	 */
	public int compareStrict(Object obj) {
		EkmRecord it = (EkmRecord) obj;

		int thisTypeInt = new Integer(type & 0xFF);
		int otherTypeInt = new Integer(it.getType() & 0xFF);

		// Each type must be followed by the next type in the chain 1, 2, 3, 4, 0xf9; anything
		// else, even a second record of the same type, returns 125. thisTypeInt lies between 0 and
		// 255 while the labels are signed byte constants, so types 0xf9 and 0xfa reach default and
		// only compareTo decides for them.
		switch (thisTypeInt) {
		case TYPE_PRIMARY:
			if (otherTypeInt == TYPE_SECONDARY) {
				break;
			}
			return 125;
		case TYPE_SECONDARY:
			if (otherTypeInt == TYPE_TERTIARY) {
				break;
			}
			return 125;
		case TYPE_TERTIARY:
			if (otherTypeInt == TYPE_QUATERNARY) {
				break;
			}
			return 125;
		case TYPE_QUATERNARY:
			// Casting back to byte makes 249 equal TYPE_SPECIAL's value of -7.
			if ((byte) otherTypeInt == TYPE_SPECIAL) {
				break;
			}
			return 125;
		case TYPE_SPECIAL:
			if ((byte) otherTypeInt == TYPE_SPECIAL_ALT) {
				break;
			}
			return 125;
		default:
			break;
		}

		// When the successor check passes, the other type is higher, so compareTo returns -1. For
		// 0xf9 followed by 0xf9, compareTo compares the codes, and a lower code after a higher one
		// returns 1.
		return compareTo(obj);
	}

	protected static byte[] serializeAll(Vector[] recordsAvailable)
			throws Exception {
		Vector[] v = recordsAvailable;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream outData = new DataOutputStream(outStream);
		int totalRecords = 0;

		// Null slots, as parseRecords returns for absent types, are skipped. Slots are written in
		// array order and each is sorted first, so output from parseRecords comes back with types
		// ascending.
		for (int i = 0; i < v.length; i++) {
			if (null == v[i]) {
				continue;
			}

			Object[] o = v[i].toArray();
			EkmRecord.sortArray(o);

			for (int j = 0; j < o.length; j++) {
				try {
					outData.write(((EkmRecord) o[j]).toBytes());
					totalRecords++;
				} catch (Exception e) {
					throw e;
				}
			}
		}

		return outStream.toByteArray();
	}

	/**
	 * Sorts an array of EkmRecord objects in place. Null arrays and arrays
	 * with fewer than two elements are left as they are.
	 * 
	 * @param a the array to be sorted.
	 */
	public static void sortArray(Object[] a) {
		if (a != null) {
			if (a.length > 1) {
				// Arrays.sort uses compareTo, so every element must be an EkmRecord or a
				// ClassCastException follows.
				Arrays
						.sort(a);
			}
		}
	}

	/**
	 * Compares only neighbours with equals, so it finds every duplicate only in an array that is
	 * already sorted, for example after sortArray. Null arrays and arrays shorter than two
	 * elements count as free of duplicates.
	 */
	public static boolean hasNoDuplicates(Object[] a) {
		if (a != null) {
			if (a.length > 1) {
				for (int i = 0; i < a.length - 1; i++) {
					if (a[i].equals(a[i + 1])) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Skips returnedHeaderLength bytes of extraData, then reads numberOfRecords records of 12
	 * bytes each. Returns six vectors in type order, with null for each type that never appeared.
	 */
	public static Vector[] parseRecords(byte[] extraData,
			long returnedHeaderLength, int numberOfRecords, boolean sortRecords)
			throws Exception {
		final String methodName = stringTable[4];

		Vector keyRecords = null;
		Vector groupRecords = null;
		Vector colRecords = null;
		Vector attRecords = null;
		Vector chnRecords = null;
		Vector versionRecords = null;

		// The same buffer is refilled for every record.
		byte[] nextRecord = new byte[HEADER_LENGTH];
		ByteArrayInputStream inputStream = new ByteArrayInputStream(extraData);
		DataInputStream extraDataStream = new DataInputStream(inputStream);
		EkmRecord ekmRecord = null;
		EkmRecord ekmPrevious = null;

		try {
			long bytesSkipped = extraDataStream.skip(returnedHeaderLength);
			// A short skip means extraData is smaller than its header.
			if (bytesSkipped != returnedHeaderLength) {
				throw new EkmException(stringTable[8], className, methodName,
						(byte) 80);
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			for (int i = 0; i < numberOfRecords; i++) {
				int readBytes = extraDataStream.read(nextRecord, 0,
						nextRecord.length);
				// Fewer than 12 remaining bytes, or -1 at end of stream, fails the record.
				if (readBytes < nextRecord.length) {
					throw new EkmException(stringTable[12], className,
							methodName, (byte) 80);
				}

				byte recordType = nextRecord[0];

				switch (recordType) {
				case TYPE_PRIMARY:
					if (keyRecords == null) {
						keyRecords = new Vector();
					}
					ekmRecord = new EntryRecord(nextRecord);
					keyRecords.add(ekmRecord);
					break;

				case TYPE_SECONDARY:
					if (groupRecords == null) {
						groupRecords = new Vector();
					}
					ekmRecord = new GroupRecord(nextRecord);
					groupRecords.add(ekmRecord);
					break;

				case TYPE_TERTIARY:
					if (colRecords == null) {
						colRecords = new Vector();
					}
					ekmRecord = new ColumnRecord(nextRecord);
					colRecords.add(ekmRecord);
					break;

				case TYPE_QUATERNARY:
					if (attRecords == null) {
						attRecords = new Vector();
					}
					ekmRecord = new AttributeEntry(nextRecord);
					attRecords.add(ekmRecord);
					break;

				case TYPE_SPECIAL:
					if (chnRecords == null) {
						chnRecords = new Vector();
					}
					ekmRecord = new ChainEntry(nextRecord);
					chnRecords.add(ekmRecord);
					break;

				case TYPE_SPECIAL_ALT:
					if (versionRecords == null) {
						versionRecords = new Vector();
					}
					ekmRecord = new HeaderRecord2(nextRecord);
					versionRecords.add(ekmRecord);
					break;

				default:
					throw new EkmException(stringTable[14] + recordType,
							className, methodName, (byte) 126);
				}

				// Checking each record against the one before it with compareStrict means each
				// consecutive pair must step up through 1, 2, 3, 4, 0xf9. Types 1 to 4 can
				// therefore appear at most once each; 0xf9 and 0xfa records may then follow in
				// compareTo order.
				if (ekmPrevious != null) {
					if (ekmPrevious.compareStrict(ekmRecord) > 0) {
						throw new EkmException(stringTable[16], className,
								methodName, (byte) 125);
					}
				}
				ekmPrevious = ekmRecord;
			}
		} catch (Exception e) {
			throw e;
		}
		return new Vector[] { keyRecords, groupRecords, colRecords,
				attRecords, chnRecords, versionRecords };
	}

	public static Vector[] parseSimpleRecords(byte[] extraData,
			long returnedHeaderLength, int numberOfRecords) throws Exception {
		final String methodName = stringTable[26];

		Vector keyRecords = null;
		Vector colRecords = null;

		byte[] nextRecord = new byte[HEADER_LENGTH];
		ByteArrayInputStream inputStream = new ByteArrayInputStream(extraData);
		DataInputStream extraDataStream = new DataInputStream(inputStream);
		EkmRecord ekmRecord = null;
		EkmRecord ekmPrevious = null;

		try {
			long bytesSkipped = extraDataStream.skip(returnedHeaderLength);
			if (bytesSkipped != returnedHeaderLength) {
				throw new EkmException(stringTable[28], className, methodName,
						(byte) 80);
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			for (int i = 0; i < numberOfRecords; i++) {
				int readBytes = extraDataStream.read(nextRecord, 0,
						nextRecord.length);
				if (readBytes < nextRecord.length) {
					throw new EkmException(stringTable[22], className,
							methodName, (byte) 80);
				}

				byte recordType = nextRecord[0];

				switch (recordType) {
				case TYPE_PRIMARY:
					if (keyRecords == null) {
						keyRecords = new Vector();
					}
					ekmRecord = new EntryRecord(nextRecord);
					keyRecords.add(ekmRecord);
					break;

				case TYPE_TERTIARY:
					if (colRecords == null) {
						colRecords = new Vector();
					}
					ekmRecord = new ColumnRecord(nextRecord);
					colRecords.add(ekmRecord);
					break;

				default:
					throw new EkmException(stringTable[13] + recordType,
							className, methodName, (byte) 126);
				}

				// Any consecutive pair other than primary followed by tertiary throws. Valid input
				// is therefore one record of either type, or a primary followed by a tertiary, and
				// a third record always fails.
				if (ekmPrevious != null) {
					if (ekmPrevious.getType() == TYPE_PRIMARY
							&& ekmRecord.getType() == TYPE_TERTIARY) {
						if (ekmPrevious.compareTo(ekmRecord) > 0) {
							throw new EkmException(stringTable[16], className,
									methodName, (byte) 125);
						}
					} else {
						throw new EkmException(stringTable[34], className,
								methodName, (byte) 125);
					}
				}
				ekmPrevious = ekmRecord;
			}
		} catch (Exception e) {
			throw e;
		}

		return new Vector[] { keyRecords, colRecords };
	}

	public static String describeCode(int code) throws Exception {
		final String methodName = stringTable[6];

		String str = null;

		// Five codes have a description: ZETA maps to an empty string, and KAPPA also prints a
		// line to standard output. Any other code throws with the code appended in signed decimal,
		// so CODE_GAMMA appears as -2147352571.
		switch (code) {
		case CODE_ALPHA:
			str = stringTable[15];
			break;

		case CODE_DELTA:
			str = stringTable[25];
			break;

		case CODE_KAPPA:
			System.out.println(stringTable[21]);
			str = stringTable[17];
			break;

		case CODE_ZETA:
			str = "";
			break;

		case CODE_EPSILON:
			str = stringTable[29];
			break;

		default:
			throw new EkmException(stringTable[3] + code + "", className,
					methodName, (byte) 84);
		}
		return str;
	}

	public byte[] toBytes() throws Exception {
		debug.entry(stringTable[9], className, stringTable[31]);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream outData = new DataOutputStream(outStream);

		// Writes the same big-endian layout the byte-array constructor checks: type 1, code
		// 0x8001000C and flags 0 give 01 00 00 0C 80 01 00 0C 00 00 00 00.
		outData.writeByte(type);
		outData.writeByte(VERSION);
		outData.writeShort(HEADER_LENGTH);
		outData.writeInt(code);
		outData.writeInt(flags);

		byte[] record = outStream.toByteArray();
		try {
			if (debug.isOn(stringTable[9])) {
				debug.trace(stringTable[9], className, stringTable[10], record);
			}
		} catch (Exception t) {
			throw t;
		}

		debug.exit(stringTable[9], className, stringTable[10]);
		return record;
	}

	public void writeHeader() {
		PacketDumper.printTitle(stringTable[19]);
	}

	public void writeAll() {
		// Offsets follow the byte layout of toBytes: type at 0, version at 1, length at 2, code at
		// 4 and flags at 8.
		int offset = 0;
		writeHeader();
		PacketDumper.printByteField(offset, stringTable[20], type);
		offset += 1;
		byte b = VERSION;
		PacketDumper.printByteField(offset, stringTable[36], b);
		offset += 1;
		PacketDumper.printShortField(offset, stringTable[2], HEADER_LENGTH);
		offset += 2;
		PacketDumper.printHexIntField(offset, stringTable[35], code);
		offset += FIELD_SIZE;
		PacketDumper.printHexIntField(offset, stringTable[30], flags);
	}
}
