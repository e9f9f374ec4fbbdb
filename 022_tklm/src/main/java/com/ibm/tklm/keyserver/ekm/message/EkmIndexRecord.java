package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * This class represents an EKM Index Record.
 * <pre>
 * typedef struct {
 *      int64u unused;
 *      int16u tag;
 *      int16u dataLength;
 *      void data;
 *      int8u reserved;
 *      int16u reserved;
 *      int8u recordCount;
 *      TextEntry recordList[];
 * } EkmIndexRecord;
 * </pre>
 * This class manages the reading and writing of the component elements of an
 * index record.  The record list holds a list of attribute entries and a list
 * of key entries, each entry being 12 bytes long.
 * 
 * @see ObjectRecord
 */
public class EkmIndexRecord
extends ProtocolElement {

	private final static byte ZERO_BYTE   = 0;
	private final static byte ONE_BYTE    = 1;
	private final static int  ZERO_INT    = 0;
	private final static byte TYPE_MARKER = 0x10;
	
	public static final short MAGIC = (short)0x81;
	private static final String CLASS_NAME = EkmIndexRecord.class.getName();
	private static final String[] STRINGS;
	
	private short tag;
	private short dataLength;
	private byte[] data;
	private int recordCount;
	private Vector attributeList;
	private Vector keyList;

	// decode the string table
	static {
		String[] strings = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		int seed = 67;
		boolean secondTable = false;
		while(true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int i = 0;
			do {
				int mask;
				switch(i % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 97;
					break;
				}
				chars[i] = (char)(chars[i] ^ (seed ^ mask));
				i++;
			} while(i < chars.length);
			strings[count++] = new String(chars).intern();
			if((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if(secondTable) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			seed = 17;
			secondTable = true;
		}
		STRINGS = strings;
	}

	/**
	 * This constructor creates a new, empty index record.  The type is cleared
	 * and the flags and tag are set to the EKM values accordingly.
	 * 
	 * @throws Exception
	 */
	public EkmIndexRecord()
	throws Exception {
		super();
		type = 0;
		flags = (byte)0x01;
		tag = MAGIC;
	}

	/**
	 * Instantiate an EKM index record from the provided buffer at zero
	 * offset.
	 * 
	 * @param buffer byte array
	 */
	public EkmIndexRecord(byte[] buffer)
	throws Exception {
		super(buffer);
		parse2(buffer, 4);
	}

	/**
	 * Instantiate an EKM index record from the provided buffer at the given
	 * offset.
	 * 
	 * @param buffer byte array
	 * @param offset offset of the record within the buffer
	 */
	public EkmIndexRecord(byte[] buffer, long offset)
	throws Exception
	{
		super(buffer, offset);
		debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[11], String.valueOf(offset));
		parse2(buffer, offset+4);
	}

	/*
     * Reads the index specific fields that follow the common record header.
     */
	private void parse2(byte[] buffer, long offset) 
	throws Exception {
		String methodName = STRINGS[18];
		try {
			debugLog.trace(STRINGS[14], CLASS_NAME, STRINGS[31], String.valueOf(offset));
			if(flags != 0x01) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[27], new Object[]{STRINGS[32], STRINGS[23]+flags}), CLASS_NAME, methodName, (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);

		try {
			if(dis.skip(offset) < offset) {
				throw new ProtocolException(messages.getString(STRINGS[24]), CLASS_NAME, methodName, (byte)0x50);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
	
		}
		try {
			if(dis.readLong() != 0L) {
				throw new ProtocolException(STRINGS[16], CLASS_NAME, methodName, (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		try {
			tag = dis.readShort();
			if(tag != MAGIC) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[28], new Object[]{STRINGS[1], STRINGS[15] + tag}), CLASS_NAME, methodName, (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);

		}
		try {
			dataLength = dis.readShort();
			if((dataLength&0xFFFF) > 0) {
				data = new byte[dataLength&0xFFFF];
				if(dis.read(data, 0, data.length) < data.length) {
					throw new ProtocolException(messages.getString(STRINGS[33]), CLASS_NAME, methodName, (byte)0x50);
	
				}
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		try {
			if(dis.readByte() != ZERO_BYTE) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[33], new Object[]{STRINGS[1], STRINGS[25]}), CLASS_NAME, methodName, (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		try {
			if(dis.readShort() != ZERO_INT) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[33], new Object[]{STRINGS[1], STRINGS[19]}), CLASS_NAME, methodName, (byte)0x7F);
	
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		try {
			recordCount = dis.readByte() & 0xFF;
			debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[34], STRINGS[4]+recordCount);
			// only the attribute list and the key list are accepted
			if(recordCount != 2) {
				throw new ProtocolException(messages.getString(STRINGS[13]), CLASS_NAME, methodName, (byte)0x53);
			}
			if(dis.available() < (recordCount * 12)) {
				throw new ProtocolException(messages.getString(STRINGS[3]), CLASS_NAME, methodName, (byte)0x50);
			}
			Vector[] lists = ObjectRecord.parseLegacyRecords(buffer, offset+16+(dataLength&0xFFFF), recordCount);
			attributeList = lists[0];
			keyList = lists[1];
			if((attributeList == null) || (keyList == null)) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[20], new Object[]{STRINGS[1], STRINGS[26]}), CLASS_NAME, methodName, (byte)0x7E);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}

	}

	/**
	 * Add an attribute entry to this index record.
	 * 
	 * @param entry ExtensionEntry
	 */
	public void addAttribute(ExtensionEntry entry) {
		if(attributeList == null) {
			attributeList = new Vector();
		}
		attributeList.add(entry);
	}

	/**
	 * Retrieve the attribute entries <b>sorted</b>.  This method returns the
	 * array of attribute entries in this index record in sorted order.  If no
	 * attribute entries are in this index record then <code>null</code> is
	 * returned.
	 * 
	 * @return attribute entry array
	 */
	public ExtensionEntry[] getAttributes() {
		if(attributeList == null) {
			return null;
		}
		Object[] objects = attributeList.toArray();
		ExtensionEntry[] entries = new ExtensionEntry[objects.length];
		for(int i=0; i<objects.length; i++) {
			entries[i] = (ExtensionEntry)objects[i];
		}
		ObjectRecord.sortObjects(entries);
		return entries;
	}

	/**
	 * Add a key entry to the key list of this index record.
	 * 
	 * @param entry CipherEntry
	 */
	public void addKey(CipherEntry entry) {
		if(keyList == null) {
			keyList = new Vector();
		}
		keyList.add(entry);
	}

	/**
	 * Retrieve the cipher entries <b>sorted</b>.  This method returns the
	 * array of cipher entries in this EKM index record in sorted order.  If no
	 * cipher entries are in this index record then <code>null</code> is
	 * returned.
	 * 
	 * @return CipherEntry array
	 */
	public CipherEntry[] getKeys() {
		if(keyList == null) {
			return null;
		}
		Object[] objects = keyList.toArray();
		CipherEntry[] entries = new CipherEntry[objects.length];
		for(int i=0; i<objects.length; i++) {
			entries[i] = (CipherEntry)objects[i];
		}
		ObjectRecord.sortObjects(entries);
		return entries;
	}

	/**
	 * Accessor method.  Returns the record tag for this index record.  This will
	 * normally be the EKM magic value of <b>0x81</b>.
	 * 
	 * @return record tag
	 */
	public short getTag() {
		return tag;
	}

	/**
	 * Mutator method.  Sets the tag value for this index record.  This should
	 * normally be the EKM magic value of <b>0x81</b>.  This method should
	 * not normally be used.
	 * 
	 * @param newTag record tag
	 */
	public void setTag(short newTag) {
		tag = newTag;
	}

	/**
	 * Accessor method.  Returns a reference to the data field of this index
	 * record.
	 * 
	 * @return reference to data field
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Mutator method.  Sets the data field of this index record.  The length
	 * of the new value must not exceed 65535 bytes or an exception
	 * will occur.
	 * 
	 * @param newData byte array
	 * @throws Exception
	 */
	public void setData(byte[] newData) 
	throws Exception {
		try {
			if(newData.length > 0xFFFF) {
				throw new ProtocolException(STRINGS[8]+newData.length+"", CLASS_NAME, STRINGS[6], (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		data = newData;
		dataLength = (short)newData.length;
	}

	@Override
	public byte[] encode() 
	throws Exception {
		debugLog.entry(STRINGS[2], CLASS_NAME, STRINGS[12]);
		byte[] buffer = ObjectRecord.encodeAll(new Vector[]{attributeList, keyList});
		try {
			if((buffer == null) || (buffer.length < 1) || (buffer.length % 12 != 0)) {
				throw new ProtocolException(STRINGS[30], CLASS_NAME, STRINGS[21], (byte)0x7E);
	
			}
		} catch(Exception ex) {
			throw wrap2(ex);

		}
		int entryCount = buffer.length / 12;
		length = (short)(16 + dataLength + 3 + 1 + buffer.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] base = super.encode();
		try {
			dos.write(base);
			dos.writeLong(0L);
			dos.writeShort(tag);
			dos.writeShort(dataLength);
			if(data == null) {
				throw new ProtocolException(STRINGS[29], CLASS_NAME, STRINGS[21], (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap2(ex);

		}
		dos.write(data);
		dos.writeByte(ZERO_BYTE);
		dos.writeShort(ZERO_INT);
		dos.writeByte(entryCount & 0xFF);
		dos.write(buffer);
		byte[] result = baos.toByteArray();
		try {
			if(debugLog.isOn(STRINGS[2])) {
				debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[21], result);
			}
		} catch(Exception ex) {
			throw wrap2(ex);
		}
		debugLog.exit(STRINGS[2], CLASS_NAME, STRINGS[21]);
		return result;
	}

	/**
	 * Builds an index record holding one attribute entry and one key entry.
	 * 
	 * @return sample index record
	 * @throws Exception
	 */
	public static EkmIndexRecord createSample() 
	throws Exception {
		EkmIndexRecord entry = new EkmIndexRecord();
		ExtensionEntry a2 = new ExtensionEntry();
		CipherEntry k2 = new CipherEntry();
		a2.setId(0x8001000C);
		a2.setLength((short)0x10);
		k2.setId(0x8003000E);
		entry.addAttribute(a2);
		entry.addKey(k2);
		return entry;
	}

	@Override
	public void reset() 
		{
		RecordWriter.start(STRINGS[17]);
		}

	@Override
	public void saveState() 
		{
		super.saveState();
		RecordWriter.writeShort(0x000C, STRINGS[22], tag);
		RecordWriter.writeShort(0x000E, STRINGS[0], dataLength);
		RecordWriter.writeBytes(0x0010, STRINGS[5], data);
		RecordWriter.writeByte(0x0010 + data.length, STRINGS[7], ZERO_BYTE);
		RecordWriter.writeByte(0x0012 + data.length, STRINGS[9], ZERO_BYTE);
		RecordWriter.writeByte(0x0013 + data.length, STRINGS[10], (byte)recordCount);
		}

    @Override
    public byte getChildType() {
    	return (byte)0x82;
    }

	/**
	 * This is a comparison method.  It checks that the tags of two instances
	 * match.  This method will return <code>true</code> if the two tag values
	 * match.
	 * @param d other index record
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean sameTagAs(EkmIndexRecord d) {
		if(tag == d.getTag()) {
			return true;
		}
		return false;
	}

	private static Exception wrap2(Exception ex) {
		return ex;
	}
}
