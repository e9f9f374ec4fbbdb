/*
 * Reads and writes a fixed 16-byte record that carries two limits, a size limit and a count limit.
 * The parsing constructors let the superclass read the leading bytes. parseBody then requires the
 * flags and length the superclass read to equal VERSION and HEADER_SIZE, expects three zero bytes
 * and the TYPE byte, and reads both limits as big-endian ints. encode appends the same layout to
 * the superclass's encoded bytes, first raising either limit below 300 to 300, and writeFields
 * prints the same offsets for a packet dump.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MetadataBlock extends BaseRecord {
	
	protected static final byte VERSION = 1;
	/**
	 * Byte count of the whole record: the four bytes before offset 4, then three zero bytes and
	 * the type byte, then two four-byte limits (4 + 4 + 8 = 16).
	 */
	protected static final short HEADER_SIZE = 16;
	protected static final byte TYPE = 2;
	protected static final short RESERVED = 0;
	/**
	 * Read from offset 8 of the record; encode may overwrite it with 300.
	 */
	protected int sizeLimit;
	protected int countLimit;
	
	public MetadataBlock() throws Exception {
		super();
		this.flags = VERSION;
		this.length = HEADER_SIZE;		
	}
	
	/**
	 * Parses a record that starts at offset 0 of inbuffer, so its body begins at byte 4.
	 */
	public MetadataBlock(byte[] inbuffer) throws Exception {
		super(inbuffer);
		parseBody(inbuffer, (long) 4);
	}
	
	/**
	 * initialPos is the record's offset within a larger buffer; for example, initialPos 20 makes
	 * parseBody skip 24 bytes and read the limits from bytes 28 to 35.
	 */
	public MetadataBlock(byte[] inbuffer, long initialPos) throws Exception {
		super(inbuffer, initialPos);
		parseBody(inbuffer, initialPos + 4);
	}


	/**
	 * The version and length checks come first because they test fields the superclass has already
	 * filled in. A failed check throws an EkmException with code 127, or with code 80 when the
	 * buffer is shorter than filePtr.
	 */
	private void parseBody(byte[] inbuffer, long filePtr) throws Exception {
		String FUNC_NAME = strings[1];

		try {
			if (flags != MetadataBlock.VERSION) {
				throw new EkmException(resources.getFormattedString(strings[17], new Object[] { strings[23], strings[8] + flags }), className5, FUNC_NAME, (byte) 127);
			};
		} catch (Exception e) {
			throw wrapException( e);
		}

		try {
			if (length != MetadataBlock.HEADER_SIZE) {
				throw new EkmException(resources.getFormattedString(strings[20], new Object[] {strings[12], strings[2] + length }), className5, FUNC_NAME, (byte) 127);
			};
		} catch (Exception e) {
			throw wrapException( e);
		}
		// The stream covers the whole buffer, so filePtr must be counted from the start of
		// inbuffer, not from the record.
		ByteArrayInputStream inStream = new ByteArrayInputStream(inbuffer);
		DataInputStream ekmData = new DataInputStream(inStream);

		//skip everything we've seen so far
		try {
			// skip returns fewer bytes than requested when the buffer ends first, meaning the body
			// would start past the end.
			if (ekmData.skip(filePtr) < filePtr) {
				throw new EkmException(resources.getString(strings[16]), className5, FUNC_NAME, (byte) 80);
			};
		} catch (Exception e) {
			throw wrapException( e);
		}
		try {
			// Byte 4 and the short at bytes 5–6 must be zero. encode writes a zero short and then
			// a zero byte, which yields the same three zero bytes.
			if (ekmData.readByte() != 0) {
				throw new EkmException(resources.getFormattedString(strings[20], new Object[] {strings[12], strings[18] }), className5, FUNC_NAME, (byte) 127);
			};
		} catch (Exception e) {
			throw wrapException( e);
		}
		try {
			if (ekmData.readShort() != 0) {
				throw new EkmException(resources.getFormattedString(strings[20], new Object[] {strings[12], strings[19] }), className5, FUNC_NAME, (byte) 127);
			};
		} catch (Exception e) {
			throw wrapException( e);
		}
		try {
			if (ekmData.readByte() != MetadataBlock.TYPE) {
				throw new EkmException(resources.getFormattedString(strings[20], new Object[] {strings[12], strings[0]}), className5, FUNC_NAME, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException( e);
		}
		// These reads sit outside any try, so a buffer that ends inside the limits raises an
		// EOFException directly.
		this.sizeLimit = ekmData.readInt();		
		this.countLimit = ekmData.readInt();		
	}
	
	public int getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public int getCountLimit() {
		return countLimit;
	}

	public void setCountLimit(int countLimit) {
		this.countLimit = countLimit;
	}

	@Override
	public byte[] encode() throws Exception {
		debug.entry(strings[6], className5, strings[4]);
		
		ByteArrayOutputStream xdrContent = new ByteArrayOutputStream();
		DataOutputStream xdr = new DataOutputStream(xdrContent);
		
		byte[] extraHeaderInfo = null;
		extraHeaderInfo = super.encode();
		try {
			debug.trace(strings[15], className5, strings[9], strings[10] + extraHeaderInfo.length);
			debug.trace(strings[15], className5, strings[14], extraHeaderInfo);
			xdr.write(extraHeaderInfo);
			xdr.writeShort(0);
			xdr.writeByte(0);
			xdr.writeByte(MetadataBlock.TYPE);
			// The comparison is unsigned: 100 becomes 300, but -1 reads as 4294967295 and is kept.
			if ((sizeLimit & 0xFFFFFFFFL) < 300L) sizeLimit = 300;
		} catch (Exception e) {
			throw wrapException( e);
		}
		try {
			xdr.writeInt(sizeLimit);		
			if ((countLimit & 0xFFFFFFFFL) < 300L) countLimit = 300;
		} catch (Exception e) {
			throw wrapException( e);
		}
		xdr.writeInt(countLimit);		
		byte[] buffer = xdrContent.toByteArray();
		try {
			if (debug.isOn(strings[15])) debug.trace(strings[15], className5, strings[21], buffer);
		} catch (Exception e) {
			throw wrapException( e);
		}
		debug.exit(strings[15], className5, strings[21]);
		return buffer;
	}

	
	@Override
	public void writeLog() {	
		PacketDumper.printTitle(strings[3]);				
	}	

	@Override
	public void writeFields() {
		super.writeFields();
		// Offsets match the layout parseBody reads; the zero and type fields print constants, not
		// parsed values.
		PacketDumper.printByteField(4, strings[11], (byte) 0);
		PacketDumper.printByteField(6, strings[7], (byte) 0);
		PacketDumper.printByteField(7, strings[22], MetadataBlock.TYPE);
		PacketDumper.printDecimalField(8, strings[13], sizeLimit);
		PacketDumper.printDecimalField(12, strings[5], countLimit);
	}	

@Override
public byte getKind() {
	return (byte) 0x83;
}




private static final String className5;

/**
 * Returns its argument unchanged in both branches, so each catch rethrows the original exception.
 */
private static Exception wrapException(Exception e) {
	if (e instanceof EkmException)
		return e;
	else 
		return e;
}
	
/**
 * Indexed throughout for message keys, trace names and dump labels, and filled once by the static
 * initializer.
 */
private static final String[] strings;

	static {
		String[] decodeTable = new String[24];
		int i = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 24;
		int pos = -1;
		int key = 6;
		boolean secondPart = false;
		// each chunk is preceded by a char holding its length; chars are XORed with the key and a 7-step mask
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 38;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 54;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decodeTable[i++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = 20;
			pos = -1;
			key = 49;
			secondPart = true;
		}
	    strings = decodeTable;
	    className5 = MetadataBlock.class.getName();
	}


}
