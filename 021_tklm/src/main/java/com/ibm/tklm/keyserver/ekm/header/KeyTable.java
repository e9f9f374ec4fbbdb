package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * KeyTable header message: a tagged header with an optional data area,
 * followed by KeyEntry and Digest records.
 */
public class KeyTable extends MessageHeader2 {

    /*
     * constants
     */
    
    // values
    private static final byte zeroByte = (byte) 0;
    private static final byte oneByte = (byte) 1;
    private static final int zeroInt = 0;

    private static final byte headerSize = 16;

    // table type identification value
    public static final short tagValue = (short) 0x81;
    
    /*
     * class data
     */
    private static final String className2;
    private static final String[] strings2;

    /*
     * instance data
     */
    
    // entry structures for the table
    private Vector entries;
    
    // attribute structures for the table
    private Vector attributes;

    // type identification value
    private short tag;

    // length of the data area
    private short dataLength;

    // data from the table
    private byte[] data;

    // number of records
    private int count;

    /*
     * *************************** instance methods ***************************
     */
        
    /**
     * Constructor for serializing.
     */
    public KeyTable() throws Exception {
        
        // initialize the superclass
        super();
        
        // version is zero
        version = 0;
        
        // critical flag is set
        critical = 1;

        // initialize the tag field for the class value
        this.tag = KeyTable.tagValue;

    }
    
   
    /**
     * Constructor for parsing from a byte array.
     */
    public KeyTable(byte[] bytes) throws Exception {
        
        // allocate our superclass
        super(bytes);
        
        // parse it
        parse(bytes, 4L);        
    }


    /**
     * Constructor for parsing serialized bytes.
     */
    public KeyTable(byte[] bytes, long index) throws Exception {
        
        // allocate our superclass
        super(bytes, index);
        
        // log
        debug.trace(strings2[22], className2, strings2[18], String.valueOf(index));
        
        // parse it at the current index
        parse(bytes, index + 4L);

    }


    private void parse(byte[] bytes, long index) throws Exception {
        
        // get the method for the log
        final String method = strings2[21];
        
        try {
            debug.trace(strings2[22], className2, strings2[7], String.valueOf(index));

            // verify readability
            if (critical != 1) {
                throw new EkmException(resources.getFormattedString(strings2[13], new Object[]{strings2[2], strings2[5] + critical}), className2, method, (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        // get a reference to the array
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        // get a data input stream
        DataInputStream dis = new DataInputStream(bis);
        
        try {
	        // skip what we parsed
	        if (dis.skip(index) < index) {
	            throw new EkmException(resources.getString(strings2[29]), className2, method, (byte) 80);
	        }
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // zero eight bytes
        try {
            if (dis.readLong() != 0L) {
                throw new EkmException(strings2[30], className2, method, (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        // type identification value
        try {
            tag = dis.readShort();
            if (tag != tagValue) {
                throw new EkmException(resources.getFormattedString(strings2[15], new Object[]{strings2[28], strings2[25] + tag}), className2, method, (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }

        try {
	        // data length
	        dataLength = dis.readShort();
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        // read the optional data area
        if ((dataLength & 0x0000FFFF) > 0) {
            // allocate a byte array for the data
            data = new byte[dataLength & 0x0000FFFF];
        	try {
        		if (dis.read(data, 0, data.length) < data.length) {
                    throw new EkmException(resources.getString(strings2[1]), className2, method, (byte) 80);
                }
        	} catch (Exception ex) {
                throw wrap(ex);
            }
        }

        // three reserved bytes, which must be zero
        try {
            if (dis.readByte() != zeroByte) {
                throw new EkmException(resources.getFormattedString(strings2[1], new Object[]{strings2[28], strings2[8]}), className2, method, (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        try {
            if (dis.readShort() != zeroInt) {
                throw new EkmException(resources.getFormattedString(strings2[1], new Object[]{strings2[28], strings2[20]}), className2, method, (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // read the number of entries
        try {
	        count = dis.readByte() & 0x000000FF;
	        debug.trace(strings2[22], className2, strings2[31], strings2[12] + count);
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // the record count must be two
        if (count != 2) {
            throw new EkmException(resources.getString(strings2[4]), className2, method, (byte) 83);
        }

        // each record takes twelve bytes
        try {
            if (dis.available() < count * 12) {
                throw new EkmException(resources.getString(strings2[17]), className2, method, (byte) 80);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }

        Vector[] vectors = BaseRecord.parseLegacyRecords(bytes, index + 16 + (dataLength & 0x0000FFFF), count);
        try {
            entries = vectors[0];
            attributes = vectors[1];
            if (entries == null || attributes == null) {
                throw new EkmException(resources.getFormattedString(strings2[6], new Object[]{strings2[28], strings2[33]}), className2, method, (byte) 126);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
    }
    
    
    /**
     * Adds a KeyEntry to the table.
     * @param entry the KeyEntry to add.
     */
    public void addEntry(KeyEntry entry) {
        
        // ensure we have a vector to insert to
        if (entries == null) {
            entries = new Vector();
        }
        // add it
        entries.add(entry);
    }
    
    
    /**
     * @return the sorted KeyEntry structures referenced in this object, or
     * null if there are none.
     */
    public KeyEntry[] getEntries() {
    	if (entries == null) {
            return null;
        }
        Object[] objects = entries.toArray();
        KeyEntry[] keys = new KeyEntry[objects.length];
        for (int i = 0; i < objects.length; i++) {
            keys[i] = (KeyEntry)objects[i];
        }
        BaseRecord.sortArray(keys);
        return keys;
    }
    
    
    /**
     * Adds a Digest to the table.
     * @param attribute the Digest structure to add.
     */
    public void addAttribute(Digest attribute) {
        
        // ensure we have a vector to insert to
        if (attributes == null) {
            attributes = new Vector();
        }
        // add it
        attributes.add(attribute);
    }

    
    /**
     * @return the sorted Digest structures referenced in this object, or null
     * if there are none.
     */
    public Digest[] getAttributes() {
        if (attributes == null) {
            return null;
        }
        Object[] objects = attributes.toArray();
        Digest[] digests = new Digest[objects.length];
        for (int i = 0; i < objects.length; i++) {
            digests[i] = (Digest)objects[i];
        }
        BaseRecord.sortArray(digests);
        return digests;
    }

    

    /*
     * ***********************************************************************
     * get/set methods
     * ***********************************************************************
     */

    /**
     * @return Returns the header tag, which contains the KeyTable constant for
     * a type value.
     */
    public short getTag() {
        return this.tag;
    }

    
    /**
     * @param tag The tag to set, which should always contain the KeyTable
     * constant for a type value.
     */
    public void setTag(short tag) {
        this.tag = tag;
    }

    
    /**
     * @return Returns the data area.
     */
    public byte[] getData() {
        return data;
    }

    
    /**
     * @param data The data to set, at most 65535 bytes.
     */
    public void setData(byte[] data) throws Exception {
        try {
            if (data.length > 0x0000FFFF) {
                throw new EkmException(strings2[11] + data.length + "", className2, strings2[26], (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        this.data = data;
        this.dataLength = (short) data.length;
    }

    
    /*
     * ***********************************************************************
     * class methods
     * ***********************************************************************
     */

    /**
     * @return serialized form of the class.
     */
    @Override
    public byte[] toBytes() throws Exception {
        
        // trace for entry
        debug.entry(strings2[34], className2, strings2[9]);
        int count = 0;

        // get the serialized bytes from the KeyEntry and Digest records
        byte[] buffers = BaseRecord.serializeAll(new Vector[] { entries, attributes});

        // verify the serialized content
        try {
            if ((buffers == null) || (buffers.length < 1) || (buffers.length % 12 != 0)) {
                throw new EkmException(strings2[0], className2, strings2[19], (byte) 126);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        // get a count of entries by dividing the buffer length
        count = buffers.length / 12;

        // set the entry length, including this header
        this.length = (short) (headerSize + this.dataLength + 3 + 1 + buffers.length);

        // get a stream and data output stream for the serialized header
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        
        byte[] superBytes = super.toBytes();

        // write it
        try {
            dos.write(superBytes);
            // eight zero bytes
            dos.writeLong(0L);
            // type ID
            dos.writeShort(this.tag);
            // data length
            dos.writeShort(this.dataLength);
            if (this.data == null) {
                throw new EkmException(strings2[24], className2, strings2[19], (byte) 127);
            }
        } catch (Exception ex) {
            throw wrap(ex);
        }
        
        // data area
        dos.write(this.data);
        
        // reserved byte is zero
        dos.writeByte(zeroByte);
        
        // reserved short is zero
        dos.writeShort(zeroInt);
        
        // write the count (as a byte)
        dos.writeByte(count & 0x000000FF);
        
        // write the buffers
        dos.write(buffers);
        
        // get the serialized data
        byte[] bytes = bos.toByteArray();
        
        // trace for exit
		try {
			if (debug.isOn(strings2[22])) {
				debug.trace(strings2[22], className2, strings2[19], bytes);
			}
		} catch (Exception ex) {
			throw wrap(ex);
		}
		debug.exit(strings2[22], className2, strings2[19]);
        
        // return the serialized bytes
        return bytes;
    }


    /**
     * Creates a KeyTable with one KeyEntry and one Digest.
     * @return a KeyTable populated with a KeyEntry and a Digest structure.
     */
    public static KeyTable createSample() throws Exception {
        
        // generate the keytable header message
        KeyTable keyTable = new KeyTable();
        
        // our working key entry
        KeyEntry keyEntry = new KeyEntry();
        // our attribute digest structure
        Digest digest = new Digest();

        keyEntry.setValue(0x8001000C);
        keyEntry.setLength((short) 16);

        digest.setValue(0x8003000E);

        keyTable.addEntry(keyEntry);
        keyTable.addAttribute(digest);

        return keyTable;
    }

    
    /**
     * Prints the title of the dump.
     */
    @Override
    public void beginDump() {
        DumpableRecord.printTitle(strings2[10]);
    }
    
    
    /**
     * Dumps the fields of this table, after those of the superclass.
     */
    @Override
    public void dumpFields() {
        
        // call the superclass
        super.dumpFields();

        DumpableRecord.printShortField(12, strings2[3], this.tag);
        DumpableRecord.printShortField(14, strings2[16], this.dataLength);
        DumpableRecord.printBytesFieldIfSet(16, strings2[27], this.data);

        // reserved bytes, always zero
        DumpableRecord.printByteField((this.dataLength & 0xFFFF) + 16, strings2[14], zeroByte);
        DumpableRecord.printByteField((this.dataLength & 0xFFFF) + 18, strings2[32], zeroByte);
        
        DumpableRecord.printByteField((this.dataLength & 0xFFFF) + 19, strings2[23], (byte) count);
    }

    
    /**
     * @return the message type identifier for a KeyTable.
     */
    @Override
    public byte getType() {
        return -126;
    }
    
    
    /**
     * @return true if the passed KeyTable has the same tag value
     */
    public boolean sameTag(KeyTable keyTable) {
        if (this.tag != keyTable.getTag()) {
            return false;
        }
        return true;
    }


    private static Exception wrap(Exception ex) {
        return ex;
    }
    

    static {
        String[] decoded = new String[35];
        int decodedCount = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '7';
        int position = -1;
        outer:
        while (true) {
            int key = 10;
            position++;
            String part = packed.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int i = 0;
                // each character is masked with the key and a position-dependent value
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 103;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 124;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 46;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[decodedCount++] = value;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            break;
                        }
                        strings2 = decoded;
                        className2 = KeyTable.class.getName();
                        break outer;
                    default:
                        decoded[decodedCount++] = value;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        partLength = '\u0017';
                        position = -1;
                        break;
                }
                key = 90;
                position++;
                part = packed.substring(position, position + partLength);
                mode = 0;
            }
        }
    }

}
