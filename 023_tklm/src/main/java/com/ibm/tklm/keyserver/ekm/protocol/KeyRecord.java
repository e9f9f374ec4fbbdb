package com.ibm.tklm.keyserver.ekm.protocol;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * DESCRIPTION: The abstract class for Key Records of the EKM protocol ready
 * for serial transfer over the communications link. There are multiple types
 * of Key Record, distinguished by the <code>type</code> byte. This class
 * implements the static methods for specific tasks involving individual
 * records or collections of records. It also implements
 * the dump methods used in debugging.
 */
public abstract class KeyRecord implements Comparable {
	// the resource file
	protected PropertyResource resources =
		new PropertyResource(strings[6]);

	// record types
	protected static final byte TYPE_SECRET = 0x01;
	protected static final byte TYPE_PRIVATE = 0x02;
	protected static final byte TYPE_PUBLIC = 0x03;
	protected static final byte TYPE_CERTIFICATE = 0x04;
	protected static final byte TYPE_TEMPLATE = (byte)0xF9;
	protected static final byte TYPE_CONTAINER = (byte)0xFA;
	// codes for recognized key algorithm-lengths
	public static final int SECRET_ALG_AES128 = 0x8001000C;
	public static final short SECRET_LEN_32 = (short)0x0020;
	public static final int SECRET_ALG_AES256 = 0x80010014;
	public static final short SECRET_LEN_16 = (short)0x0010;
	public static final short SECRET_LEN_4 = (short)0x0004;
	public static final int PRIVATE_ALG_RSA = 0x80020005;
	public static final int PRIVATE_ALG_RSA_PSS	 = 0x80020007;
	public static final int PUBLIC_ALG_RSA = 0x8003000E;
	public static final int PUBLIC_ALG_DSA = 0xF0030001;
	public static final int CERT_ALG_X509  = 0x8004000E;
	public static final int CERT_ALG_PKCS  = 0x80040015;
	public static final int TEMPLATE_DEFAULT_A		= 0x00F90001;
	public static final int TEMPLATE_DEFAULT_B		= 0x00F9000B;
	// the fixed length of the record header
	protected static final short HEADER_LENGTH = 12;
	/** flag byte is reserved */
	protected static final byte RESERVED = (byte)0x00;

	// size of the storage attribute length field
	private static final int SIZE_FIELD = 4;

	private static final String className =
		KeyRecord.class.getName();
	protected static final KMSDebug debug = KMSDebug.getInstance();

	protected static final int[][] lookupTable = new int[][] {
	};

	// attributes
	/** the record type */
	protected byte type;
	/** the attribute code, checked against the known codes of the type */
	protected int attributes;
	/** the extra field */
	protected int extra;

	/**
	 * Constructor for zero attributes.
	 *
	 */
	public KeyRecord() {
		type = (byte)0x00;
		attributes = 0x00;
		extra = 0;
	}
	/**
	 * Construct an object from an array of bytes.
	 *
	 * @param data the byte array
	 *
	 * @throws Exception on format failure
	 */
	public KeyRecord(byte[] data) throws Exception {
		String methodName = strings[12];
		debug.entry(strings[10], className, strings[12]);
		if (debug.isOn(strings[10])) {
			debug.trace(strings[10], className, strings[12],data);
		}
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bytesIn);
		type = in.readByte();
		if ((byte)0x00 != in.readByte()) { // reserved, fixed 0
			throw new EkmException(strings[8],className,
					methodName,(byte)127);
		}
		if (KeyRecord.HEADER_LENGTH != in.readShort()){ // length, fixed 12
			throw new EkmException(strings[7],className,
					methodName,(byte)127);
		}
		if (in.available() != (KeyRecord.HEADER_LENGTH - 4)) {
			throw new EkmException(strings[13],className,
					methodName,(byte)127);
		}
		attributes = in.readInt();
		extra = in.readInt();
		if (!this.isValid()) {
			debug.trace(strings[10],className,strings[12],strings[11]);
			throw new EkmException(strings[9],className,
					methodName,(byte)126);
		}
		debug.exit(strings[10], className, strings[12]);
	}
	/**
	 * Validate a candidate object for proper values.
	 *
	 * @return true if it passes
	 */
	private boolean isValid() {
		debug.entry(strings[10], className, strings[15]);
		switch((int)type) {
			case((int)TYPE_SECRET): {
				if (KeyRecord.SECRET_ALG_AES128 == attributes) {
					return true;
				}
				if (KeyRecord.SECRET_LEN_32 == attributes) {
					return true;
				}
				if (KeyRecord.SECRET_ALG_AES256 == attributes) {
					return true;
				}
				if (KeyRecord.SECRET_LEN_16 == attributes) {
					return true;
				}
				if (KeyRecord.SECRET_LEN_4 == attributes) {
					return true;
				}
				break;
			}
			case((int)TYPE_PRIVATE): {
				if (KeyRecord.PRIVATE_ALG_RSA_PSS == attributes) {
					return true;
				}
				if (KeyRecord.PRIVATE_ALG_RSA == attributes) {
					return true;
				}
				break;
			}
			case((int)TYPE_PUBLIC): {
				if (KeyRecord.PUBLIC_ALG_RSA == attributes) {
					return true;
				}
				if (KeyRecord.PUBLIC_ALG_DSA == attributes) {
					return true;
				}
				break;
			}
			case((int)TYPE_CERTIFICATE): {
				if (KeyRecord.CERT_ALG_X509 == attributes) {
					return true;
				}
				if (KeyRecord.CERT_ALG_PKCS == attributes) {
					return true;
				}
				break;
			}
			case((int)TYPE_TEMPLATE): {
				if (KeyRecord.TEMPLATE_DEFAULT_A == attributes) {
					return true;
				}
				if (KeyRecord.TEMPLATE_DEFAULT_B == attributes) {
					return true;
				}
				break;
			}
			case((int)TYPE_CONTAINER): {
				if (KeyRecord.TEMPLATE_DEFAULT_A == attributes) {
					return true;
				}
				if (KeyRecord.TEMPLATE_DEFAULT_B == attributes) {
					return true;
				}
				break;
			}
		}
		// failed with no match
		debug.exit(strings[10], className, strings[14]);
		return false;
	}
	/**
	 * @return the object's attributes
	 */
	public int getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes the attributes to set
	 */
	protected void setAttributes(int attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return the object's extra
	 */
	public int getExtra() {
		return extra;
	}
	/**
	 * @param extra the extra to set
	 */
	protected void setExtra(int extra) {
		this.extra = extra;
	}
	/**
	 * @return the object's type
	 */
	public byte getType() {
		return type;
	}
	/**
	 * The method is used for overall sorting of a collection of key records.
	 * Records are ordered by type, then attributes, then extra, each compared
	 * as an unsigned value.
	 *
	 * @param {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	public int compareTo(Object rec) {
		KeyRecord input = null;
		try {
			input = (KeyRecord)rec;
		} catch (ClassCastException e) {
			throw e;
		}
		int thisType = 0;
		int comparedType = 0;
		thisType = (new Integer(type & 0xFF));
		comparedType = (new Integer(input.getType() & 0xFF));
		if (thisType > comparedType) {
			return 1;
		} else if(thisType < comparedType) {
			return -1;
		}
		long thisAttributes = 0x00000000;
		long comparedAttributes = 0x00000000;
		thisAttributes = (new Long(attributes & 0xFFFFFFFFL));
		comparedAttributes = (new Long(input.getAttributes() & 0xFFFFFFFFL));
		if (thisAttributes > comparedAttributes) {
			return 1;
		} else if(thisAttributes < comparedAttributes) {
			return -1;
		}
		long thisExtra = 0x00000000;
		long comparedExtra = 0x00000000;
		thisExtra = (new Long(extra & 0xFFFFFFFFL));
		comparedExtra = (new Long(input.getExtra() & 0xFFFFFFFFL));
		if (thisExtra > comparedExtra) {
			return 1;
		} else if(thisExtra < comparedExtra) {
			return -1;
		}
		return 0;
	}
	/**
	 * Check that the given record may follow this one in a record sequence,
	 * then compare the two records.
	 *
	 * @param rec the following record
	 * @return 125 if the type sequence is invalid, else the result of
	 * compareTo
	 *
	 */
	public int validateSequence(Object rec){
		KeyRecord input = null;
		try {
			input = (KeyRecord)rec;
		} catch (ClassCastException e) {
			throw e;
		}
		switch(new Integer(type & 0xFF)) {
			case (int)TYPE_PRIVATE:
				if((new Integer(input.getType() & 0xFF) != (int)TYPE_PUBLIC)) {
					return 125;
				}
				break;
			case (int)TYPE_PUBLIC:
				if((new Integer(input.getType() & 0xFF) != (int)TYPE_CERTIFICATE)) {
					return 125;
				}
				break;
			case (int)TYPE_CERTIFICATE:
				if((byte)(new Integer(input.getType() & 0xFF)).intValue() != (byte)TYPE_TEMPLATE) {
					return 125;
				}
				break;
			case (int)TYPE_SECRET:
				if((new Integer(input.getType() & 0xFF) != (int)TYPE_PRIVATE)) {
					return 125;
				}
				break;
			case (int)TYPE_TEMPLATE:
				if((byte)(new Integer(input.getType() & 0xFF)).intValue() != (byte)TYPE_CONTAINER) {
					return 125;
				}
				break;
		}
		return compareTo(rec);
	}
	/**
	 * Serialize the records of every non-null vector, sorting the records of
	 * each vector first.
	 *
	 * @param records an array of record vectors
	 *
	 * @return the concatenated bytes of all records
	 *
	 * @throws Exception on failure
	 *
	 */
	protected static byte[] serializeAll(Vector[] records) throws Exception {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytesOut);
		int count = 0;
		for (int i = 0; i < records.length;i++) {
			if (null == records[i]) {
				continue;
			}
			Object[] objects = records[i].toArray();
			sortArray(objects);
			for (int j = 0; j < objects.length; j++) {
				KeyRecord record = (KeyRecord)objects[j];
				out.write(record.toBytes());
				count++;
			}
		}
		byte[] data = bytesOut.toByteArray();
		return data;
	}
	/**
	 * Sort an array of objects in ascending order. Return silently if there are
	 * no objects to sort or one object. The Arrays.sort method will attempt to
	 * cast the incoming objects to instances of lowest common superclass and
	 * call the compareTo method.
	 *
	 * @param objects the array of objects to sort
	 */
	public static void sortArray(Object[] objects) {
		if (null == objects || objects.length <= 1) {
			return;
		}
		Arrays.sort(objects);
	}
	/**
	 * Test all objects in a list for equality
	 */
	public static boolean allEqual(Object[] objects) {
		if (null == objects) {
			return true;
		}
		if (objects.length <= 1) {
			return true;
		}
		for (int i = 0; i < (objects.length - 1); i++) {
			if (!objects[i].equals(objects[i + 1])) return false;
		}
		return true;
	}
	/**
	 * Parse a sequence of key records from a payload into vectors by type,
	 * checking the order of each record against the one before it.
	 *
	 * @param data the payload
	 * @param loc the offset to the first record
	 * @param count the number of records concatenated
	 * @param reorg not used
	 *
	 * @return a set of vectors of specific types
	 *
	 * @throws Exception on format or sequencing failure
	 */
	public static Vector[] parseRecords(
			byte data[],
			long loc,
			int count,
			boolean reorg)
	throws Exception {
		String method = strings[21];
		Vector secrets = null;
		Vector privates = null;
		Vector publics = null;
		Vector certificates = null;
		Vector templates = null;
		Vector containers = null;
		byte[] header = new byte[
			                       KeyRecord.HEADER_LENGTH];
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bytesIn);
		if (loc != in.skip(loc)) {
			throw new EkmException(
					strings[19],
					className,
					method,
					(byte)80);
		}
		KeyRecord previous = null;
		KeyRecord record = null;
		for (int i = 0; i < count; i++) {
			int rec = in.read(header, 0, header.length);
			if (rec < header.length) {
				throw new EkmException(
						strings[17],
						className,
						method,
						(byte)80);
			}
			byte recordType = header[0];
			switch (recordType) {
				case KeyRecord.TYPE_SECRET:
					if (null == secrets) secrets = new Vector();
					record = new ManagedObject(header);
					secrets.add(record);
					break;
				case KeyRecord.TYPE_PRIVATE:
					if (null == privates) privates = new Vector();
					record = new NameAttribute(header);
					privates.add(record);
					break;
				case KeyRecord.TYPE_PUBLIC:
					if (null == publics) publics = new Vector();
					record = new ObjectAttribute(header);
					publics.add(record);
					break;
				case KeyRecord.TYPE_CERTIFICATE:
					if (null == certificates) certificates = new Vector();
					record = new ResponseHeader(header);
					certificates.add(record);
					break;
				case KeyRecord.TYPE_TEMPLATE:
					if (null == templates) templates = new Vector();
					record = new StorageAttribute(header);
					templates.add(record);
					break;
				case KeyRecord.TYPE_CONTAINER:
					if (null == containers) containers = new Vector();
					record = new ContainerRecord(header);
					containers.add(record);
					break;
				default:
					throw new EkmException(
							strings[16] + recordType + "",
							className,
							method,
							(byte)126);
			}
			if (
					(null != previous) &&
					(previous.validateSequence(record) > 0)) {
				throw new EkmException(
						strings[20],
						className,
						method,
						(byte)125);
			}
			previous = record;
		}
		// return record lists in the structural arrangement
		return new Vector[] {
				secrets,
				privates,
				publics,
				certificates,
				templates,
				containers};
	}
	/**
	 * Parse a payload holding only secret and public key records.
	 *
	 * @param data the payload
	 * @param loc the offset to the first record
	 * @param count the number of records concatenated
	 *
	 * @return a set of vectors of specific types
	 *
	 * @throws Exception on format or sequencing failure
	 */
	public static Vector[] parseSimpleRecords(
			byte[] data,
			long loc,
			int count) throws Exception{
		String method = strings[18];
		Vector secrets = null;
		Vector publics = null;
		byte[] header = new byte[KeyRecord.HEADER_LENGTH];
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bytesIn);
		if (loc != in.skip(loc)) {
			throw new EkmException(strings[19],className,
					method,(byte)80);
		}
		KeyRecord previous = null;
		KeyRecord record = null;
		for (int i = 0; i < count; i++) {
			int rec = in.read(header,0,header.length);
			if (rec < header.length) {
				throw new EkmException(strings[17],className,
						method,(byte)80);
			}
			switch(header[0]) {
				case (byte)KeyRecord.TYPE_SECRET:
					if (null == secrets) {
						secrets = new Vector();
					}
					record = new ManagedObject(header);
					secrets.add(record);
					break;
				case (byte)KeyRecord.TYPE_PUBLIC:
					if (null == publics) {
						publics = new Vector();
					}
					record = new ObjectAttribute(header);
					publics.add(record);
					break;
				default:
					throw new EkmException(strings[16] + header[0] +
							"",className,method,
							(byte)126);
			}
			// check for secret/public alignment
			if (null != previous) {
				if (
						(previous.getType() != KeyRecord.TYPE_SECRET) ||
						(record.getType() != KeyRecord.TYPE_PUBLIC)) {
					throw new EkmException(strings[20],className,
							method,(byte)125);
				}
				if (previous.compareTo(record) > 0) {
					throw new EkmException(
							strings[20],
							className,
							method,
							(byte)125);
				}
			}
			previous = record;
		}
		// secrets first, then publics
		return new Vector[] {secrets,publics};
	}
	/**
	 * Return the label for a known code.
	 *
	 * @param codeReference the code
	 *
	 * @return the label
	 *
	 * @throws Exception on unknown code
	 */
	public static String getCodeName(int codeReference) throws Exception {
		String codeName = null;
		switch(codeReference) {
			case((int)SECRET_ALG_AES128): {
				codeName = strings[22];
				break;
			}
			case((int)TEMPLATE_DEFAULT_B): {
				System.out.println(strings[24]);
				codeName = strings[23];
				break;
			}
			case((int)PUBLIC_ALG_DSA): {
				codeName = "";
				break;
			}
			case((int)PUBLIC_ALG_RSA): {
				codeName = strings[26];
				break;
			}
			case((int)PRIVATE_ALG_RSA_PSS): {
				codeName = strings[28];
				break;
			}
			default: {
				throw new EkmException(
						strings[27] + codeReference + "",
						className,
						strings[25],
						(byte)84);
			}
		}
		return codeName;
	}
	/**
	 * The method is used to prepare the object for transfer over the link.
	 *
	 * @return the serialized object bytes
	 */
	public byte[] toBytes() throws Exception {
		debug.entry(strings[10], className, strings[29]);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytesOut);
		// 0: byte - type
		out.writeByte(type);
		// 1: byte - reserved
		out.writeByte(KeyRecord.RESERVED);
		// 2: short - header length
		out.writeShort(HEADER_LENGTH);
		// 4: int - attributes
		out.writeInt(attributes);
		// 8: int - extra
		out.writeInt(extra);
		byte[] data = bytesOut.toByteArray();
		if (debug.isOn(strings[10])) {
			debug.trace(strings[10], className, strings[29], data);
		}
		debug.exit(strings[10], className, strings[29]);
		return data;
	}
	/**
	 * Method to print the separator that starts the dump of an object.
	 */
	public void dumpHeader() {
		HexDumpable.printSeparator(strings[0]);
	}
	/**
	 * Method to dump an object with labels.
	 */
	public void dump() {
		dumpHeader();
		HexDumpable.printByteRow((int)0, strings[4], type);
		HexDumpable.printByteRow((int)1, strings[3], (byte)0x00);
		HexDumpable.printShortRow((int)2, strings[2], HEADER_LENGTH);
		HexDumpable.printIntHexRow((int)4, strings[1], attributes);
		HexDumpable.printIntHexRow((int)8, strings[5], extra);
	}
	private static final String[] strings;

	static {
		// encoded string table, decoded with a repeating five-value XOR key
		final String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", ""};
		final String[] array = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			final char[] charArray = encoded[index].toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				int n2;
				switch (i % 5) {
					case 0: {
						n2 = 115;
						break;
					}
					case 1: {
						n2 = 23;
						break;
					}
					case 2: {
						n2 = 41;
						break;
					}
					case 3: {
						n2 = 85;
						break;
					}
					default: {
						n2 = 87;
						break;
					}
				}
				charArray[i] = (char)(n2 ^ charArray[i]);
			}
			array[index] = new String(charArray).intern();
		}
		strings = array;
	}
}
