package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Superclass for object records.
 *
 * Each record is 12 bytes long: a type byte, a reserved byte, the record
 * length as a 16-bit value, then two 32-bit values (major and minor).
 */
public  abstract class ObjectRecord implements Comparable {

	protected static final byte TAG_1 = 1;

	protected static final byte TAG_2 = 2;

	protected static final byte TAG_3 = 3;

	protected static final byte TAG_4 = 4;

	protected static final byte TAG_MINUS_7 = -7;

	protected static final byte TAG_MINUS_6 = -6;

	public static final int CODE_ALPHA = -2147418100;

	public static final short SIZE_SHORT_A = 32;

	public static final int CODE_BETA = -2147418092; 

	public static final short SIZE_SHORT_B = 16;

	public static final short SIZE_SHORT_C = 4;

	public static final int CODE_GAMMA = -2147352571; 

	public static final int CODE_DELTA = -2147352569;

  public static final int CODE_EPSILON = -2147287026;

  public static final int CODE_ZETA = -268238847;

  public static final int CODE_ETA = -2147221490;

  public static final int CODE_THETA = -2147221483;

  public static final int CODE_IOTA = 16318465; 

  public static final int CODE_KAPPA = 16318475;     

	/**
	 * Standard class name for use in traces.
	 */
	private static final String CLASS_NAME;

	/**
	 * Standard debugger instance for use in traces.
	 */
	protected static final KMSDebug debugLogger;

	protected  PropertyResource messages = null;

	protected static final int[][] EMPTY_INT_TABLE;

	/**
	 * Value associated with the length of the header.
	 */
	protected static final short HEADER_LENGTH = 12;

	/**
	 * Value used for filling all reserved fields.
	 */
	protected static final byte RESERVED_BYTE = (byte)0x00;

	/**
	 * Size of the major and minor fields.
	 */
	private static final int FIELD_SIZE = 4;

	/**
	 * The record type.
	 */
	protected byte type;

	/**
	 * The 32-bit major value.
	 */
	protected int major;

	/**
	 * The 32-bit minor value.
	 */
	protected int minor;

	/**
	 * Decoded string table.
	 */
	private static final String[] strings;

	/**
	 * Decodes the string table.
	 */
	static {
		String[] stringsTemporary = new String[38];
		int k = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = '\b';
		int position = -1;
		int key = 115;
		boolean secondPart = false;

		for (;;) {
			position++;
			String part = packed.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 54;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			stringsTemporary[k++] = new String(chars).intern();

			// Each part is followed by the length of the next one.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0013';
			position = -1;
			key = 111;
			secondPart = true;
		}

		strings = stringsTemporary;
		CLASS_NAME = ObjectRecord.class.getName();
		debugLogger = KMSDebug.getInstance();
		EMPTY_INT_TABLE = new int[][] {};
	}

	/**
	 * Builds a default object.
	 */
	public  ObjectRecord () {
		super();
		messages = new PropertyResource(strings[12]);
		type = 0;
		major = 0;
		minor = 0;
	}
	
	/**
	 * Instanciates a new object with data from a byte array.
	 * The header and the major and minor fields are parsed and validated.
	 *
	 * @param data    data to parse.
	 */
	public ObjectRecord(byte[] data) throws Exception {
		super();
		messages = new PropertyResource(strings[10]);
		
		String functionName = strings[36];
		try {
			debugLogger.entry(strings[21], CLASS_NAME, strings[28]);
			if (debugLogger.isOn(strings[16])) {
				debugLogger.trace(strings[16], CLASS_NAME, strings[28], data);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}
		// Create a stream to read data per field from byte array.
		ByteArrayInputStream newDataStream = new ByteArrayInputStream(data);
		DataInputStream newData = new DataInputStream(newDataStream);

		// <b>Retrieve the record type.</b>
		try {
			type = newData.readByte();
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		try {
			// <b>Retrieve reserved byte.</b>
			if (RESERVED_BYTE != newData.readByte()) {
				throw new ProtocolException(strings[15], CLASS_NAME, functionName, (byte) 127);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		try {
			// <b>Retrieve object length.</b> There is no object body.
			if (HEADER_LENGTH != newData.readShort()) {
				throw new ProtocolException(strings[6], CLASS_NAME, functionName, (byte) 127);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		// Check data length
		try {
			if (newData.available() != FIELD_SIZE + FIELD_SIZE) {
				throw new ProtocolException(strings[2], CLASS_NAME, functionName, (byte) 127);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		// <b> Retrieve major and minor values.</b>
		try {
			major = newData.readInt();
			minor = newData.readInt();
			if (!isValid()) {
				debugLogger.trace(strings[16], CLASS_NAME, strings[28],
						strings[30]);
				throw new ProtocolException(strings[32], CLASS_NAME, functionName, (byte) 126);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		debugLogger.exit(strings[16], CLASS_NAME, strings[28]);
	}

	/**
	 * Checks that the major value is allowed for the record type.
	 * @return true if the major value is allowed.
	 */
	private boolean isValid() {
		debugLogger.entry(strings[16], CLASS_NAME, strings[18]);

		switch (type) {
		case TAG_MINUS_7:
		case TAG_MINUS_6:
			if (major == CODE_IOTA || major == CODE_KAPPA) return true;
			break;

		case TAG_1:
			if (
				 major == CODE_ALPHA ||
				 major == SIZE_SHORT_A ||
				 major == CODE_BETA ||
				 major == SIZE_SHORT_B ||
				 major == SIZE_SHORT_C
				 ) return true;
			break;

		case TAG_2:
			if (
				major == CODE_DELTA ||
				major == CODE_GAMMA
				 ) return true;
			break;

		case TAG_3:
			if (major == CODE_EPSILON || major == CODE_ZETA) return true;
			break;

		case TAG_4:
			if (major == CODE_ETA || major == CODE_THETA) return true;
			break;

		default:
			break;
		}

		debugLogger.exit(strings[16], CLASS_NAME, strings[9]);
		return false;
	}

	/**
	 * @return the major value.
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * Setter is only defined for subclass which need it.
	 * @param major
	 */
	protected void setMajor(int major) {
		this.major = major;
	}

	/**
	 * @return the minor value.
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * Setter is only defined for subclass which need it.
	 * @param minor
	 */
	protected void setMinor(int minor) {
		this.minor = minor;
	}

	/**
	 * @return the data type.
	 */
	public byte getType() {
		return type;
	}

	/**
	 * Compare two objects by unsigned type, major and minor.
	 * @param object second object.
	 * @return -1, if this object is "less than" second object.
	 * @return +1, if this object is "greater than" second object.
	 * @return 0, otherwise
	 */
	@Override
	public int compareTo(Object object) {
		object = (ObjectRecord) object;
		Integer thisType = new Integer((int) type & 0xFF);
		Integer secondType = new Integer((int) ((ObjectRecord)object).getType() & 0xFF);
		if (thisType > secondType) return 1;
		if (thisType < secondType) return -1;
		Long thisMajor = new Long((long) major & 0xFFFFFFFFL);
		Long secondMajor = new Long((long) ((ObjectRecord)object).getMajor() & 0xFFFFFFFFL);
		if (thisMajor > secondMajor) return 1;
		if (thisMajor < secondMajor) return -1;
		Long thisMinor = new Long((long) minor & 0xFFFFFFFFL);
		Long secondMinor = new Long((long) ((ObjectRecord)object).getMinor() & 0xFFFFFFFFL);
		if (thisMinor > secondMinor) return 1;
		if (thisMinor < secondMinor) return -1;
		return 0;
	}

	/**
	 * Checks the type sequence of two objects, then compares them.
	 * @param object second object.
	 * @return 125, if the type of the second object may not follow this one;
	 *         the result of compareTo() otherwise.
	 */
	public int compareOrdered(Object object) {
	    object = (ObjectRecord) object;
	    int thisType = new Integer((int) type & 0xFF);
	    int secondType = new Integer((int) ((ObjectRecord)object).getType() & 0xFF);

	    switch (thisType) {

	    case TAG_1:
	    	if (secondType != TAG_2) {
	    		return 125;
	    	}
	    	break;

	    case TAG_2:
	    	if (secondType != TAG_3) {
	    		return 125;
	    	}
	    	break;

	    case TAG_3:
	    	if (secondType != TAG_4) {
	    		return 125;
	    	}
	    	break;

	    case TAG_4:
	    	if ((byte) secondType != TAG_MINUS_7) {
	    		return 125;
	    	}
	    	break;

	    case TAG_MINUS_7:
	    	if ((byte) secondType != TAG_MINUS_6) {
	    		return 125;
	    	}
	    	break;

	    default:
	    	break;
	    }

	    return compareTo(object);
	}

	/**
	 * Encode all records.
	 * Sorting is applied.
	 *
	 *  @param all sets of records.
	 *  @return the encoded data.
	 */
	protected static byte[] encodeAll (Vector[] all) throws Exception {

		ByteArrayOutputStream newDataStream = null;
		DataOutputStream newData = null;
		byte[] objectBytes = null;
		byte[] data = null;
		int index = 0;
		Object[] objects = null;

		newDataStream =  new ByteArrayOutputStream();
		newData = new DataOutputStream(newDataStream);

		try {
			for (int i = 0; i < all.length; i++) {
				if (all[i] != null) {
					objects = all[i].toArray();
					sortObjects(objects);
					for (int j = 0; j < objects.length; j++) {
						objectBytes =
								((ObjectRecord) objects[j]).encode();
						newData.write(objectBytes);
						index++;
					}
				}
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		data = newDataStream.toByteArray();
		return data;
	}

	/**
	 * Sort a set of objects with compareTo().
	 * @param	objects objects.
	 */
	public static void sortObjects(Object[] objects) {
		if ((objects != null)
				&& (objects.length > 1))
				Arrays.sort(objects);
	}

	/**
	 * Simple test for no duplicate in list.
	 * @param	objects objects.
	 * @return	true if no apparent duplicate.
	 */
	public static boolean hasNoDuplicates(Object[] objects) {
		if ((objects == null)
				|| (objects.length <= 1))
				return true;
	    for (int i = 0; i < objects.length - 1; i++) {
				if (objects[i].equals(objects[i + 1])) return false;
	    }
	    return true;
	}

	/**
	 * Parse the records.
	 * Consecutive records must be ordered according to compareOrdered().
	 *
	 * @param data    data to parse.
	 * @param where   offset after which parsing begins.
	 * @param limitToParse     number of records to parse.
	 * @param testDuplicateTags not used by this method.
	 * @return the records of type 1, 2, 3, 4, -7 and -6, in this order.
	 */
	public static Vector[] parseRecords(byte[] data, long where,
			int limitToParse, boolean testDuplicateTags) throws Exception {

		String functionName = strings[23];
		int count = 0;
		ByteArrayInputStream newDataStream = null;
		DataInputStream newData = null;
		Vector extensions = null;
		Vector curveParams = null;
		Vector cipherEntries = null;
		Vector cipherGroups = null;
		Vector compressionEntries = null;
		Vector compressionGroups = null;
		int length = HEADER_LENGTH;
		ObjectRecord current = null;
		ObjectRecord previous = null;
		byte[] types = new byte[length];

		// Create a stream to read data per field from byte array.
		newDataStream = new ByteArrayInputStream(data);
		newData = new DataInputStream(newDataStream);

		// Move to start of data.
		try {
			if (newData.skip(where) != where) {
				throw new ProtocolException(strings[20], CLASS_NAME, functionName, (byte) 80);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		// <b>Retrieve objects.</b>
		for (int i = 0; i < limitToParse; i++) {

			count = 0;
			count = newData.read(types, count, types.length);
			if (count < length) {
				throw new ProtocolException(strings[19], CLASS_NAME, functionName, (byte) 80);
			}

			// <b>Extract type for parsing.</b>
			switch (types[0]) {

			case TAG_1:
				if (extensions == null) {
					extensions = new Vector();
				}
				current = new Tag1Record(types);
				extensions.add(current);
				break;

			case TAG_2:
				if (curveParams == null) {
					curveParams = new Vector();
				}
				current = new Tag2Record(types);
				curveParams.add(current);
				break;

			case TAG_3:
				if (cipherEntries == null) {
					cipherEntries = new Vector();
				}
				current = new Tag3Record(types);
				cipherEntries.add(current);
				break;

			case TAG_4:
				if (compressionEntries == null) {
					compressionEntries = new Vector();
				}
				current = new Tag4Record(types);
				compressionEntries.add(current);
				break;

			case TAG_MINUS_6:
				if (compressionGroups == null) {
					compressionGroups = new Vector();
				}
				current = new TagMinus6Record(types);
				compressionGroups.add(current);
				break;

			case TAG_MINUS_7:
				if (cipherGroups == null) {
					cipherGroups = new Vector();
				}
				current = new TagMinus7Record(types);
				cipherGroups.add(current);
				break;

			default:
				throw new ProtocolException(strings[7] + types[0] + "", CLASS_NAME, functionName, (byte) 126);
			}

			// <b>Previous and current objects. They must be ordered!.</b>
			try {
				if (previous != null) {
					if ( previous.compareOrdered(current) > 0 ) {
						throw new ProtocolException(strings[11], CLASS_NAME, functionName, (byte) 125);
					}
				}
			} catch (Exception excp) {
				throw wrapException(excp);
			}

			// <b>Reset pointers.</b>
			previous = current;
		}

		return new Vector[] {extensions,
				curveParams,
				cipherEntries,
				compressionEntries,
				cipherGroups,
				compressionGroups,
				};
	}

	/**
	 * Parse a list holding only records of type 1 and 3.
	 * Each record after the first one must be of type 3 and follow
	 * a record of type 1 that does not compare greater.
	 * @param data    data to parse.
	 * @param where   beginning.
	 * @param length  number of records to parse.
	 * @return the records of type 1 and 3, in this order.
	 */
	public static Vector[] parseLegacyRecords(byte[] data, long where, int length) throws Exception {

		String functionName = strings[4];

		// Stream and array for reading objects.
		ByteArrayInputStream newDataStream = null;
		DataInputStream newData = null;
		byte[] types = new byte[HEADER_LENGTH];

		// Containers for lists.
		Vector extensions = null;
		Vector cipherEntries = null;

		// Aids for reading.
		ObjectRecord current = null;
		int count = 0;

		// Aids for ordering tests.
	    ObjectRecord previous = null;

		// Create a stream to read data per field from byte array.
		newDataStream = new ByteArrayInputStream(data);
		newData = new DataInputStream(newDataStream);

		// Move to start of data.
		try {
			if (newData.skip(where) != where) {
				throw new ProtocolException(strings[8], CLASS_NAME, functionName, (byte) 80);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}

		// <b>Retrieve objects.</b>
		for (int i = 0; i < length; i++) {

			count = 0;
			count = newData.read(types, count, types.length);

			if (count < HEADER_LENGTH) {
				throw new ProtocolException(strings[25], CLASS_NAME, functionName, (byte) 80);
			}

			switch (types[0]) {

			case TAG_1:
				if (extensions == null) {
					extensions = new Vector();
				}
				current = new Tag1Record(types);
				extensions.add(current);
				break;

			case TAG_3:
				if (cipherEntries == null) {
					cipherEntries = new Vector();
				}
				current = new Tag3Record(types);
				cipherEntries.add(current);
				break;

			default:
				throw new ProtocolException(strings[14] + types[0] + "", CLASS_NAME, functionName, (byte) 126);
			}

			// <b>Previous and current must be of type 1 and type 3.</b>
			try {
				if (previous != null) {
					if ((previous.getType() == TAG_1) && (current.getType() == TAG_3)) {
						if (previous.compareTo(current) > 0) {
							throw new ProtocolException(strings[35], CLASS_NAME, functionName, (byte) 125);
						}
					} else {
						throw new ProtocolException(strings[35], CLASS_NAME, functionName, (byte) 125);
					}
				}
			} catch (Exception excp) {
				throw wrapException(excp);
			}

			// <b>Reset pointers.</b>
			previous = current;
		}

		return new Vector[] {extensions,
				cipherEntries,
				};
	}

	/**
	 * Returns the string associated with a major code.
	 *
	 *@param major code.
	 *@return code string. */
	public static String  codeName(int major) throws Exception {

		switch (major) {

		case CODE_ALPHA: return strings[24];

		case CODE_KAPPA:
			System.out.println(strings[22]);
			return strings[27];

		case CODE_EPSILON: return strings[13];
		case CODE_DELTA: return strings[3];
      case CODE_ZETA:
      return "";

		default:
			   try {
					throw new ProtocolException((strings[33] + major + ""), CLASS_NAME, strings[34], (byte) 84);
			   } catch (Exception e) {
		        		throw wrapException(e);
		            }
		}
	}

	/**
	 * Encodes internal fields into a byte array.
	 * @return encoded object with header.
	 */
	public byte[] encode() throws Exception {

		debugLogger.entry(strings[16], CLASS_NAME, strings[0]);
		ByteArrayOutputStream newDataStream = null;
		DataOutputStream newData = null;
		byte[] data = null;
		int length = 0;

		// Create a stream to write the low-level protocol data.
		newDataStream = new ByteArrayOutputStream();
		newData = new DataOutputStream(newDataStream);

		// Write the data type.
		newData.writeByte(type);
		newData.writeByte(RESERVED_BYTE);

		length = HEADER_LENGTH;
		newData.writeShort(length);

		newData.writeInt(major);
		newData.writeInt(minor);
		data = newDataStream.toByteArray();

		// Perform some rudimentary logging.
		try {
			if (debugLogger.isOn(strings[16])) {
				debugLogger.trace(strings[16], CLASS_NAME, strings[29], data);
			}
		} catch (Exception excp) {
			throw wrapException(excp);
		}
		debugLogger.exit(strings[16], CLASS_NAME, strings[29]);

		// Return the data.
		return data;
	}

	/**
	 * Writes the header.
	 */
	public  void beginWrite() {
		BaseRecord.printTitle(strings[17]);
	}

	/**
	 * Writes each field in a line.
	 */
	public void writeAll() {
		int fieldNumber = 0;
		int offset = 0;

	    beginWrite();

		BaseRecord.printByteLine(fieldNumber, strings[31], type);
		fieldNumber++;
		offset += 1;

		BaseRecord.printByteLine(fieldNumber, strings[1], RESERVED_BYTE);
		fieldNumber++;
		offset += 1;

		BaseRecord.printShortLine(fieldNumber, strings[5], HEADER_LENGTH);
		fieldNumber++;
		offset += 2;

		BaseRecord.printIntHexLine(offset, strings[26], major);
		offset += FIELD_SIZE;

		BaseRecord.printIntHexLine(offset, strings[37], minor);
	}

	/**
	 * Returns the given exception unchanged.
	 * @param exception
	 * @return	exception.
	 */
	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
