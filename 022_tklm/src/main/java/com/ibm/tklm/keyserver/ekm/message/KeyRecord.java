/*
 * Reads and writes a fixed 24-byte record that follows the 4-byte element header handled by
 * ProtocolElement. When parsing, the inherited length and flags are checked first, the stream
 * skips to the body, and major version, type tag and minor version must match the constants before
 * four big-endian ints are read. encode writes the base header and then the same fields in the
 * same order, so a parsed record encodes back to the same layout. saveState prints fields at their
 * byte offsets, and every log key and error text is an index into the strings table built by the
 * static initializer.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Fixed-size (24 byte) key record: the 4-byte element header, followed by the
 * major version byte, the type tag byte, the minor version short and four
 * int fields (header, count, flags, limit).
 */
public class KeyRecord extends ProtocolElement {

	private static final String className = KeyRecord.class.getName();

	/**
	 * These three constants are written by encode and compared in parseFields; a mismatch on any
	 * of them throws a ProtocolException with code 127.
	 */
	private static final byte majorVersion = 0x01;	
	private static final byte typeTag = 0x08;	
	private static final short minorVersion = 0x02;

	// required format version.
	private static final byte formatVersion = 1;
	/**
	 * 4 header bytes plus 1+1+2 version and tag bytes plus four 4-byte ints gives 24; parseFields
	 * rejects any other length.
	 */
	private static final short recordSize = 24;

	/**
	 * header and flags5 have no accessors here: they are only filled by parsing and written back
	 * unchanged by encode, staying 0 in a record built with the no-arg constructor.
	 */
	private int header;
	private int count;	
	private int flags5;
	private int limit;	

	/**
	 * Builds an outgoing record whose base fields make super.encode emit type 0, the format
	 * version in flags and length 24; count and limit start at 0 until their setters run.
	 */
	public KeyRecord() throws Exception {
		debugLog.entry(strings[14], className, strings[7]);
		type = 0;					
		flags = formatVersion;				// set flags to the version
		length = recordSize;				// length of KeyRecord = 24 bytes fixed size
		debugLog.exit(strings[14], className, strings[16]);
	}

	/**
	 * The base constructor runs first, so parseFields can check the inherited length and flags;
	 * the body starts 4 bytes in, just past the element header.
	 */
	public KeyRecord(byte[] src ) throws Exception {
		super(src);
		debugLog.entry(strings[14], className, strings[16]);
		parseFields( src, 4 );
		debugLog.exit(strings[14], className, strings[16]);
	}

	/**
	 * start points at the element header inside a larger buffer, e.g. start 100 makes the body
	 * read begin at byte 104.
	 */
	public KeyRecord(byte[] src, long start ) throws Exception {
		super(src, start);
		debugLog.entry(strings[14], className, strings[16]);
		parseFields(src,  start+4 );				// add 4 to skip past  header		
		debugLog.exit(strings[14], className, strings[16]);
	}

	/**
	 * Checks run in a fixed order (size, format version, skip, major version, type tag, minor
	 * version) and the first failure aborts parsing before any field is assigned.
	 */
	private void parseFields( byte[] src, long start ) throws Exception {
		String methodName = strings[34];
		debugLog.entry(strings[14], className, strings[18]);		

		try {
			//----------------------------------------------------------------
			// Check Size
			//----------------------------------------------------------------
			if( length != recordSize ) { 
				String message = SecureMessage.getFormattedString( strings[12],		
								new Object[] { strings[16], strings[33] } );
				throw new ProtocolException( message, className, methodName, (byte) 127);
			}	
		}catch( Exception e ) { throw wrapException(e); }

		try {
			//----------------------------------------------------------------
			// Validate version
			//----------------------------------------------------------------
			if( flags != formatVersion ) {
				String message = SecureMessage.getFormattedString( strings[25],		
							new Object[] { strings[16], strings[24] } );
				throw new ProtocolException( message, className, methodName, (byte) 127);			
			}
		}catch( Exception e ) { throw wrapException(e); }

		ByteArrayInputStream bais  = new ByteArrayInputStream( src  );
		DataInputStream dis = new DataInputStream(bais);

		try {
			//----------------------------------------------------------------
			// Begin with Start Skip
			//----------------------------------------------------------------
			if( dis.skip( start ) != start) {
				String message = strings[5];  
				throw new ProtocolException( message, className, methodName, (byte) 80);
			}
		}catch( Exception e ) { throw wrapException(e); }

		try {
			//----------------------------------------------------------------
			// Ensure Major Version Matches
			//----------------------------------------------------------------
			if( majorVersion == dis.readByte() ) { 
				//--noop--
			}else {
				String message = SecureMessage.getFormattedString( strings[25],		
						new Object[] { strings[16], strings[30] } );			
				throw new ProtocolException( message, className, methodName, (byte) 127);
			}
		}catch( Exception e ) { throw wrapException(e); }

		try {
			//----------------------------------------------------------------
			// Ensure typeTag matches
			//----------------------------------------------------------------
			if( typeTag != dis.readByte() ) {
				String message = SecureMessage.getFormattedString( strings[25],		
							new Object[] { strings[16], strings[8] } );			
				throw new ProtocolException( message, className, methodName, (byte) 127);
			}
		}catch( Exception e ) { throw wrapException(e); }

		try {
			//----------------------------------------------------------------
			// Ensure minor Version Matches
			//----------------------------------------------------------------
			if( minorVersion == dis.readShort() ) { 
				//--noop--
			}else {
				String message = SecureMessage.getFormattedString( strings[25],		
						new Object[] { strings[16], strings[1] } );			
				throw new ProtocolException( message, className, methodName, (byte) 127);
			}
		}catch( Exception e ) { throw wrapException(e); }

		//------------------------------------
		// Collect Data
		//------------------------------------
		header = dis.readInt();	
		count  = dis.readInt();	
		flags5  = dis.readInt();	
		limit  = dis.readInt();	

		debugLog.exit(strings[14], className, strings[18]);
	}

	public void setCount( int value ){
		debugLog.entry(strings[14], className, strings[26]);
		this.count = value;
		debugLog.exit(strings[14], className, strings[20]);
	}
	/**
	 * The int is widened with sign extension, so a stored 0xFFFFFFFF comes back as -1, not
	 * 4294967295; getLimit behaves the same way.
	 */
	public long getCount(){
		debugLog.entry(strings[14], className, strings[13]);
		long value = count;
		debugLog.exit(strings[14], className, strings[32]);
		return value;
	}

	public void setLimit( int value ){
		debugLog.entry(strings[14], className, strings[0]);
		this.limit = value;
		debugLog.exit(strings[14], className, strings[19]);
	}
	public long getLimit(){
		debugLog.entry(strings[14], className, strings[28]);
		long value = limit;

		debugLog.exit(strings[14], className, strings[15]);
		return value;
	}

	@Override
	public byte[] encode() throws Exception {
		String methodName = strings[2];
		debugLog.entry( strings[14], className, strings[11]);

		// add fixed data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos ); 

		// The base header goes first so every later offset matches the positions parseFields reads
		// and saveState prints.
		dos.write( super.encode() );		
		dos.writeByte( majorVersion );
		dos.writeByte( typeTag );
		dos.writeShort( minorVersion );
		dos.writeInt( header );
		dos.writeInt( count );
		dos.writeInt( flags5 );
		dos.writeInt( limit );
		
		byte[] dest = baos.toByteArray();

		// Dump byte array only if TRACE enabled.
		try {
			// The hex string is only built when tracing is on, so normal runs skip formatting the
			// whole record.
			if(debugLog.isOn(strings[14])) {
				debugLog.trace(strings[14], className, methodName, ByteCodec.toHexString(dest));
			}		
		}catch( Exception e ) { throw wrapException(e); }

		debugLog.exit( strings[14], className, methodName);
		return dest;
	}

	/**
	 * Only prints a title; no field is cleared or restored.
	 */
	@Override
	public void reset() {
		debugLog.entry( strings[4], className, strings[22]);
		RecordPrinter.printTitle(strings[23]);		
		debugLog.exit( strings[14], className, strings[3]);
	}

	@Override
	public void saveState() {
		debugLog.entry( strings[14], className, strings[29]);

		super.saveState();	// print base elements		

		// The offsets passed match the record layout; header at 8 and flags5 at 16 are not
		// printed, so the listing skips from 6 to 12 and from 12 to 20.
		RecordPrinter.printByteLine( 4, strings[6], majorVersion );
		RecordPrinter.printByteLine( 5, strings[31], typeTag ); 
		RecordPrinter.printShortLine( 6, strings[35], minorVersion );
	    RecordPrinter.printLongLine( 12, strings[17], count);	    
	    RecordPrinter.printLongLine( 20, strings[9], limit);	 	    

		debugLog.exit( strings[14], className, strings[10]);
	}

	@Override
	public byte getChildType() {
		debugLog.entry( strings[14], className, strings[21]);
		debugLog.exit( strings[14], className, strings[27]);
		// Returns the same child type code for every record, whatever its fields hold.
		return 42;
	}

	/**
	 * Returns its argument unchanged, so each catch block rethrows the original exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	/**
	 * Every log key and message text in this class is an index into this array, which the static
	 * block fills once on class load.
	 */
	private static final String[] strings;

	// Decodes the packed string table: each segment is XOR-ed with a key and a seven-entry mask.
	static {
		String[] decoded = new String[36];
		int next = 0;
		String packed = "";
		int packedLength = "".length();
		// Each segment's length is stored as a char in front of it; the first one is given here,
		// '\t' being 9.
		char segmentLength = '\t';
		int position = -1;
		outer:
		while (true) {
			// The first pass uses key 92; once its source runs out, the second pass switches to
			// key 83.
			int key = 92;
			position++;
			String segment = packed.substring(position, position + segmentLength);
			int phase = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles every seven characters, so index 7 reuses the index 0 mask.
					switch (index % 7) {
					case 0:
						mask = 0X4A;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 0X28;
						break;
					case 3:
						mask = 0X2F;
						break;
					case 4:
						mask = 0X12;
						break;
					case 5:
						mask = 0X0B;
						break;
					default:
						mask = 0X6F;
						break;
					}
					// Each char is XOR-ed with key^mask, e.g. index 0 in the first pass uses
					// 0x5C^0x4A = 0x16.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				// phase -1 marks the first source: when it is exhausted, the second source is
				// loaded with segment length 10 and phase 0, whose end assigns the finished array
				// to strings.
				switch (phase) {
				case 0:
					decoded[next++] = value;
					if ((position += segmentLength) < packedLength) {
						segmentLength = packed.charAt(position);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[next++] = value;
					if ((position += segmentLength) < packedLength) {
						segmentLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					segmentLength = '\n';
					position = -1;
					break;
				}
				key = 83;
				position++;
				segment = packed.substring(position, position + segmentLength);
				phase = 0;
			}
		}
	}
	
}
