/*
 * Holds the fixed five-byte header of a key server transport message: a one-byte version, then
 * two-byte major and minor types. One constructor takes the values as given, the other parses and
 * checks wire bytes, and getHeader writes the fields back out high byte first. Error and type
 * texts come from a masked string table decoded at class initialization.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

public class MessageHeader {


	private byte version;
	private short majorType;
	private short minorType;

	/**
	 * Layout: byte 0 is the version, bytes 1-2 the major type, bytes 3-4 the minor type.
	 */
	static final public int HEADER_SIZE = 1 + 2 + 2;
	
	public static final short TAPE_DRIVE_MAJOR_TYPE = 1;
	public static final short TAPE_DRIVE_MINOR_TYPE_SPIKE = 1;
	public static final short ADMIN_MAJOR_TYPE = 16;
	public static final short CLI_MAJOR_TYPE = 17;
	public static final short CLI_MINOR_TYPE = 1;
	public static final short ADMIN_MINOR_TYPE_CONFIG_MERGE = 1;
	public static final short ADMIN_MINOR_TYPE_CONFIG_REWRITE = 2;
	public static final short ADMIN_MINOR_TYPE_DRIVETABLE_MERGE = 3;
	public static final short ADMIN_MINOR_TYPE_DRIVETABLE_REWRITE = 4;
	public static final short ADMIN_MINOR_TYPE_EKMID_REQUEST = 5;
	public static final short ADMIN_MINOR_TYPE_EKMID_RESPONSE = 6;
	
	public final static byte FIRST_VERSION = 1;
	
	
	/**
	 * Takes the values as given, without the checks the byte-array constructor makes.
	 */
	public MessageHeader(byte version, short majorType, short minorType) {
		this.version = version;
		this.majorType = majorType;
		this.minorType = minorType;
	}
	
	/**
	 * Parses a header from its wire bytes.
	 * @param header
	 * @throws KLMException
	 */
	public MessageHeader(byte[] header) throws KLMException {
		
		// Bytes past the first five are ignored; a null array fails here with a
		// NullPointerException.
		if (header.length < HEADER_SIZE ) {
			throw new KLMException(strings[0]);
		}
		
		version = header[0];
		
		// Only FIRST_VERSION is accepted; an unknown version and an unknown major type throw with
		// the same message, strings[1].
		if (version != FIRST_VERSION ) {
			throw new KLMException(strings[1]);
		}
		majorType = (short) ( header[1] << 8 & 0xff | header[2] & 0xff ) ;
				
		// Only tape drive, admin and CLI major types pass; the minor type is read only after this
		// check.
		if ( majorType != TAPE_DRIVE_MAJOR_TYPE && majorType != ADMIN_MAJOR_TYPE 
				&& majorType != CLI_MAJOR_TYPE ) {
			throw new KLMException(strings[1]);
		}
		
		minorType = (short) ( header[3] << 8 & 0xff | header[4] & 0xff ) ;
		
		//minorType is not evaluated due to each major type has different value.
	}
	
	/**
	 * Returns the transport version.
	 *
	 */
	public byte getVersion() {
		return version;
	}
	
	public short getMajorType() {
		return majorType;
	}
	
	public short getMinorType() {
		return minorType;
	}
	
	public byte[] getHeader() {
		
		// Example: version 1, CLI major 17, minor 1 gives {1, 0, 17, 0, 1}.
		byte [] headerBytes = new byte[MessageHeader.HEADER_SIZE];
		headerBytes[0] = version;
		
		headerBytes[1] = (byte) ( this.getMajorType() >>> 8 & 0xff );
		headerBytes[2] = (byte) ( this.getMajorType() & 0xff);
		
		headerBytes[3] = (byte) ( this.getMinorType() >>> 8 & 0xff );
		headerBytes[4] = (byte) ( this.getMinorType() & 0xff);
		
		return headerBytes;
	}	
	
	
	/**
	 * Cases 1 to 4 match ADMIN_MINOR_TYPE constants 1 to 4 by number; 5, 6 and any other value
	 * return strings[5].
	 */
	public static String typeToString(short messageType) {
		
		switch (messageType) {	
		case 1 :
			return strings[4];
		case 2 :
			return strings[3];
		case 3 :
			return strings[2];
		case 4 :
			return strings[6];
		default:
			return strings[5];
		}
	}
	
	// Strings are stored XOR-masked with a five-character key.
	private static String decryptString(String s) {
		// Each char is XORed with 15, 24, 20, 4, 8 in turn by position mod 5; XOR undoes itself,
		// so masking and unmasking are the same step.
		char[] d = s.toCharArray();
		for (int i = 0; i < d.length; i++)
		{
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 8;
				break;
			}
			d[i] ^= (char) key;
		}
		return new String(d).intern();
	}
	
	/**
	 * Filled at class initialization, so each entry is decoded once and interned before any
	 * constructor or typeToString uses it.
	 */
	private final static String  [] strings = {
		decryptString(""), //0
		decryptString(""), //1
		decryptString(""), //2
		decryptString(""), //3
		decryptString(""), //4
		decryptString(""), //5
		decryptString("") //6
	};


}
