/*
 * Reads and writes the fixed 28-byte header of a version 2 EKM message record. parse reads
 * big-endian fields through a DataInputStream, starting at a given offset in a byte array. It
 * rejects headers whose version byte, reserved byte or reserved flag bits are not as expected, and
 * checks that the array holds the rest of the record given by the length field. toBytes writes the
 * same layout back from the fields, and dumpFields prints each field with its byte offset. The
 * static initializer fills the strings table, className, the debug instance and the message
 * resource, which parse, toBytes and dumpFields all use.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EkmHeader2 
{
	/**
	 * Major version that parse requires in the high nibble of byte 0x11, and that toBytes and
	 * dumpFields always emit.
	 */
	private static final byte expectedVersion = 2;
	private static final byte reservedA = 0;
	private static final byte reservedB = 0;
	private static final byte reservedC = 0;
	private static final byte reservedD = 0; 
	/**
	 * Six 4-byte ints plus four single bytes: 24 + 4 = 28.
	 */
	public final static int headerLength = 0x1c;    // 28 bytes
	private int version;
	private int recordCount;
	/**
	 * type comes from byte 0x10, while critical and extended each hold a single bit (0 or 1) taken
	 * from the flags byte at 0x13.
	 */
	private byte type;
	private byte critical;
	private byte extended;
	private int offset;
	private int length;
	/**
	 * magic and sequence have no setters, so only parse sets them; they stay 0 on an instance
	 * built with the no-argument constructor.
	 */
	private int magic;
	private int sequence;
	private static KMSDebug debug = null;
    private static PropertyResource messages = null;
    private static final String className;
	private static final String[] strings;
	
	/**
	 * Leaves every field 0, yet toBytes still emits a version byte of 0x20 for such an instance.
	 */
	public EkmHeader2 () {}
	
	public EkmHeader2 (byte[] data) throws Exception { parse (data, 0); }
	
	/**
	 * offset counts bytes from the start of data to the first header byte.
	 */
	public EkmHeader2 (byte[] data, long offset) throws Exception { parse (data, offset); }
    
	private void parse (byte[] data, long dataOffset) throws Exception 
    { 
		final String methodName = strings[28];
        debug.entry (strings[30], className, strings[11]);
        byte[] dump;
        if (debug.isOn (strings[19]))
        {
        	// Traces at most the 28 header bytes, or fewer when the array ends sooner; for
        	// example, 20 bytes left after the offset gives a 20-byte dump.
        	int dumpLen = data.length - (int) dataOffset;
        	if (headerLength <= dumpLen) dumpLen = headerLength;
        	
        	dump = new byte[dumpLen];
        	System.arraycopy (data, (int) dataOffset, dump, 0, dumpLen);
        	debug.trace (strings[19], className, strings[11], dump);	
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream (data);	
		DataInputStream inputStream = new DataInputStream (byteStream);
		
		// skip returns fewer bytes than asked when the offset lies beyond the end of the array, so
		// a short skip means there is no header to read.
		if (inputStream.skip (dataOffset) != dataOffset)
        {
            throw new RecordException (messages.getString (strings[22]), className, methodName, (byte) 80);
        }
		
        // All 28 header bytes must be present before any read, so the readInt and readByte calls
        // below cannot run out of data.
        if (byteStream.available () < headerLength) 
        {
            throw new RecordException (messages.getFormattedString (strings[7], 
            		new Object[] {strings[20], strings[10]}), 
            		className, methodName, (byte) 115);
        }
        
        magic = inputStream.readInt();     // magic: byte array position 0x00
		version = inputStream.readInt();    // version: byte array position 0x04
		sequence = inputStream.readInt();   // sequence: byte array position 0x08
		recordCount = inputStream.readInt();   // recordCount: byte array position 0x0c
				
		// bit field processing
		
		type = inputStream.readByte();
		
		// Byte 0x11 packs the major and minor version, and only the value 0x20 passes both checks
		// below.
		byte b = inputStream.readByte();
		
		// major version: most significant four bits
		byte majorVersion = (byte)((b >> 4) & 15);

		if (majorVersion != expectedVersion) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[15]}), 
		    		className, methodName, (byte) 115);
		}
		
		// minor version: least significant four bits 			
		byte minorVersion = (byte)((b) & 15);
		
		if (minorVersion != 0) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[6]}), 
		    		className, methodName, (byte) 115);
		}
								
		// Byte 0x12 must be zero.
		if (inputStream.readByte() != 0) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[26]}), 
		    		className, methodName, (byte) 115);
		}
		    
		// Flags byte 0x13: bits 5-6, 3 and 1 must be clear, bit 4 gives critical and bit 2 gives
		// extended, while bits 7 and 0 are neither checked nor kept. For example, 0x14 yields
		// critical 1 and extended 1, and 0x20 is rejected.
		byte reservedC = inputStream.readByte();
		
		if ((reservedC >>> 5 & 3) != 0) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[13]}), 
		    		className, methodName, (byte) 115);
		}
		
		if ((reservedC >>> 3 & 1) != 0) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[21]}), 
		    		className, methodName, (byte) 115);
		}
		
		if ((reservedC & 2) != 0) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[12]}), 
		    		className, methodName, (byte) 115);
		}
		
		critical = (byte)(reservedC >>> 4 & 1);
		extended = (byte)(reservedC >>> 2 & 1);
		offset = inputStream.readInt();
		length = inputStream.readInt();

		// length counts the whole record including this header, so after the 28 header bytes at
		// least length - 28 bytes must remain; a length of 40 needs 12 more. A length below 28
		// makes the right side negative, so the check always passes.
		if (byteStream.available() < length - headerLength) 
		{
		    throw new RecordException (messages.getFormattedString (strings[0], 
		    		new Object[] {strings[9], strings[18]}), 
		    		className, methodName, (byte) 115);
		}
        debug.exit (strings[19], className, strings[11]);
    }
	
	public int getVersion() { return version; }
	
	public void setVersion (int v) { version = v; }

	public int getRecordCount() { return recordCount; }
	
	public void setRecordCount (int rc) { recordCount = rc; }
	
	public byte getType() { return type; }
	
	public void setType (byte t) { type = t; }
	
	public byte getCritical() { return critical; }

	public void setCritical (byte b) { critical = b; }
	
	public byte getExtended() { return extended; }
	
	public void setExtended (byte b) { extended = b; }
	
	public int getOffset() { return offset; }
	
	public void setOffset (int o) { offset = o; }
	
	public int getLength() { return length; }
	
	public void setLength (int l) { length = l; }
	
	/**
	 * Writes the fields in the order parse reads them, giving exactly 28 bytes. The version byte
	 * and byte 0x12 are fixed values rather than fields, and only the low bit of critical and
	 * extended is kept, so bits 7 and 0 of a parsed flags byte are not reproduced.
	 */
	public byte[] toBytes() throws Exception 
    { 
        debug.entry (strings[19], className, strings[8]);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(output);
		
		stream.writeInt (magic);
		stream.writeInt (version);
		stream.writeInt (sequence);
		stream.writeInt (recordCount);
		stream.writeByte (type);
		
		// major version in the most significant four bits, minor version 0 in the least significant four bits
		stream.writeByte ((expectedVersion << 4) | 0);			
		
		stream.writeByte (0);
		stream.writeByte(0 | ((critical & 1) << 4) | ((extended & 1) << 2));
		stream.writeInt (offset);
		stream.writeInt (length);
		byte[] record = output.toByteArray();
        if (debug.isOn (strings[19]))
        {
            debug.trace (strings[19], className, strings[2], record);
        }
        debug.exit (strings[19], className, strings[2]);
        return record;
    }
	
	
	public void dumpHeader() 
	{
		FieldPrinter.printTitle (strings[27]);
	}


    /**
	 * Writes the selected EKM message header attributes to the print stream
	 * utilized for printing.
	 */
	
	public void dumpFields () 
	{   	
		dumpHeader ();
		FieldPrinter.printIntField (0, strings[5], magic);
		FieldPrinter.printIntField (4, strings[23], version);
		FieldPrinter.printIntField (8, strings[25], sequence);
		FieldPrinter.printIntField (0x0c, strings[3], recordCount);
		FieldPrinter.printByteField (0x10, strings[4], type);
		// Bytes 0x11 to 0x13 show the values toBytes would write, not the raw bytes parse read.
		FieldPrinter.printByteField (0x11, strings[29], (byte) (expectedVersion << 4));
		FieldPrinter.printByteField (0x12, strings[24], reservedB);
		FieldPrinter.printFlagsField (0x13, strings[16], (byte)(0 | ((critical & 1) << 4) | ((extended & 1) << 2)));
		FieldPrinter.printIntField (0x14, strings[1], offset);
		FieldPrinter.printIntField (0x18, strings[17], length);
	}
	
    static  {
		
		// Builds the 31-entry strings table that supplies trace names, message keys and the
		// resource name. className, debug and messages are assigned only after it, in that order.
		String[] result = new String[0x1f];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 0xa;
		int position = -1;
		
		// each chunk is preceded by its length; every character is XORed with a key and a seven-entry mask
		next_chunk : for (;;) {
			int key = 0x1c;
			position++;
			String chunk = encoded.substring (position, position + chunkLength);
			int mode = -1;
			
			for (;;) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0 : mask = 0x71; break;
						case 1 : mask = 0x76; break;
						case 2 : mask = 0x21; break;
						case 3 : mask = 0x36; break;
						case 4 : mask = 0xa; break;
						case 5 : mask = 0x41; break;
						default : mask = 0x79;
					}
					// Each character is XORed with the current key combined with the mask chosen
					// by its position modulo 7.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				
				String decoded = new String (chars).intern();
				// The first source string is read in mode -1 with key 0x1c. Once it is used up,
				// the second is read in mode 0 with key 0x35 until it too ends, which completes
				// the table. The character after each chunk gives the next chunk's length.
				switch (mode) {
					case 0 :
						result[count++] = decoded;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt (position);
							break;
						}
						break next_chunk;
					default :
						result[count++] = decoded;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt (position);
							continue next_chunk;
						}
						encoded = "";
						encodedLength = encoded.length();
						chunkLength = 0x15;
						position = -1;
						break;
				}
				key = 0x35;
				position++;
				chunk = encoded.substring (position, position + chunkLength);
				mode = 0;
			}
		}
		strings = result;
		className = EkmHeader2.class.getName();
		debug = KMSDebug.getInstance();
		messages = new PropertyResource (strings[14]);
	}


	/**
	 * Returns the given exception itself.
	 */
	private static Exception unwrap( Exception exception )
	{
		Exception result = exception;
		return result;
	}
	
}
