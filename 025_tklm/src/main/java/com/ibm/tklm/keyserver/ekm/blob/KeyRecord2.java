/*
 * Builds and parses a fixed binary record header. encode writes type, version, length, flags, a
 * pad byte, a four-byte data length and two more pad bytes, then adds stdXT when hasStdXT is set.
 * The byte-array constructor reads the same fields in the same order and rejects a wrong type byte
 * or any nonzero pad byte. validate prints every field with its byte offset, and strings, filled
 * once in the static initializer, supplies the messages and labels.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyRecord2 extends ProtocolRecord {

	/**
	 * Minimum number of bytes the parsing constructor needs after the offset; it is also the
	 * encoded size when stdXT is appended (twelve field bytes plus four).
	 */
	private static final int HEADER_LENGTH = 16;

	private static final byte MAGIC = (byte) 0xB5;
	protected static final byte VERSION = 0x01;
	protected static final byte DEFAULT_FLAG = 0x00;
	private static final byte PAD_BYTE = 0;

	protected int dataLength;
	protected DataBlock extension;

	private static final String className;
	protected static final byte[] stdXT;
	/**
	 * When true, encode appends stdXT. Only the boolean constructor changes it, so parsed and
	 * default records keep true.
	 */
	protected boolean hasStdXT = true;
	
	protected PropertyResource resources;

	private static final String[] strings;

	static {
			// Decodes the packed string table, first with key 65, then with key 107.
			String[] decoded = new String[24];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			char chunkLength = 15;
			int pos = -1;
			int key = 65;
			boolean secondGroup = false;
			while (true) {
				pos++;
				// Each chunk's length is taken from the character just before it, except the first
				// chunk, whose length is preset; pos++ steps past that length character.
				String chunk = packed.substring(pos, pos + chunkLength);
				char[] chars = chunk.toCharArray();
				boolean checkBounds = chars.length > 1;
				int index = 0;
				while (!checkBounds || index < chars.length) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 5;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					checkBounds = true;
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos < packedLength) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				if (secondGroup)
					break;
				packed = "";
				packedLength = packed.length();
				chunkLength = 8;
				pos = -1;
				key = 107;
				secondGroup = true;
			}
			strings = decoded;
			className = KeyRecord2.class.getName();
			stdXT = new byte[4];
	}

	public KeyRecord2() {
		this.resources = new PropertyResource(strings[4]);
		this.type = MAGIC;
		this.flags = DEFAULT_FLAG;
	}

	public KeyRecord2(boolean addXT) {
		this.resources = new PropertyResource(strings[4]);
		this.type = MAGIC;
		this.flags = DEFAULT_FLAG;
		hasStdXT = addXT;
	}

	public KeyRecord2(byte[] buffer) throws Exception {
		this(buffer, 0);
	}

	/**
	 * Reads the header starting at off, skipping the bytes before it; any failed check throws
	 * rather than leaving a partly filled record.
	 */
	public KeyRecord2(byte[] buff, long off) throws Exception {
		this.resources = new PropertyResource(strings[21]);
		final String method = strings[6];
		
// With a 20-byte buffer, off 4 leaves 16 bytes and passes, while off 5 leaves 15 and throws.
if(buff.length - off < HEADER_LENGTH){
			throw new EkmException(this.resources.getFormattedString(strings[8],
					new Object[] { (buff.length - off) }), className,
					method, (byte) 'x');
			
		}	

		ByteArrayInputStream bais = new ByteArrayInputStream(buff);
		DataInputStream dis = new DataInputStream(bais);

		try {
			// For a nonnegative off, the length check above ensures skip can reach off.
			if (dis.skip(off) < off) {

				throw new EkmException(strings[18], className,
						method, (byte) 'P');
			}
		} catch (Exception e) {
			throw wrapException(e);

		}

		try {

			this.type = dis.readByte();

			// The type byte is checked before any other field is read, so a record of another kind
			// stops here.
			if (this.type != MAGIC) {

				throw new EkmException(this.resources
						.getFormattedString(strings[15],
								new Object[] {
										strings[19],
										strings[13]
												+ this.type }),
						className, method, (byte) 'y');
			}

		} catch (Exception e) {
			throw wrapException(e);

		}

		// Version, length and flags are stored as read without checks, and encode writes them back
		// unchanged.
		this.version = dis.readByte();

		this.length = dis.readShort();

		this.flags = dis.readByte();

		byte flag0 = dis.readByte();

		try {

			// Each pad byte is checked as soon as it is read, so the first nonzero one ends
			// parsing.
			if (flag0 != PAD_BYTE) {
				throw new EkmException(this.resources
						.getFormattedString(strings[1],
								new Object[] {
										strings[19],
										strings[23]
												+ flag0 }),
						className, method, (byte) 'y');

			}

		} catch (Exception e) {
			throw wrapException(e);

		}

		this.dataLength = dis.readInt();

		byte flag1 = dis.readByte();
		try {
			if (flag1 != PAD_BYTE) {
				throw new EkmException(this.resources
						.getFormattedString(strings[1],
								new Object[] {
										strings[19],
										strings[0]
												+ flag1 }),
						className, method, (byte) 'y');

			}

		} catch (Exception e) {
			throw wrapException(e);

		}

		byte flag2 = dis.readByte();
		try {
			if (flag2 != PAD_BYTE) {
				throw new EkmException(this.resources
						.getFormattedString(strings[1],
								new Object[] {
										strings[19],
										strings[2]}),
						className, method, (byte) 'y');

			}
		} catch (Exception e) {
			throw wrapException(e);

		}

	}

	public void setDataLength(int l) {
		this.dataLength = l;
	}

	public int getDataLength() {
		return this.dataLength;
	}

	public DataBlock getExtension() {
		return this.extension;
	}

	/**
	 * Writes the fields in the order the parsing constructor reads them. The output is 12 bytes,
	 * or 16 when hasStdXT adds the four stdXT bytes.
	 */
	@Override
	public byte[] encode() throws Exception {
		debug.entry(strings[9], className, strings[10]); 

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(this.type);

			dos.writeByte(this.version);

			dos.writeShort(this.length);

			dos.writeByte(this.flags);

			// The literal zero here is the same value as PAD_BYTE, so parsing this output passes
			// the first pad check.
			dos.writeByte(0);

			dos.writeInt(this.dataLength);

			dos.writeByte(PAD_BYTE);

			dos.writeByte(PAD_BYTE);

			if (this.hasStdXT) {
				dos.write(stdXT, 0, stdXT.length);
			}
		} catch (Exception e) {
			throw wrapException(e);

		}

		byte[] result = baos.toByteArray();
		if (debug.isOn(strings[20])) 
			debug.trace(strings[20], className, strings[3], result); 

		debug.exit(strings[20], className, strings[3]); 
		return result;
	}

	@Override
	public int getHeaderSize() {
		return 16;
	}

	/**
	 * Sixteen header bytes, plus the extension's total length when an extension is set.
	 */
	@Override
	public int getDataSize() {
		return (this.extension == null) ? (16) : (16 + this.extension
				.getTotalLength());
	}

	/**
	 * Each printed offset matches the encode layout; the pad positions print PAD_BYTE rather than
	 * a stored value.
	 */
	@Override
	public void validate() {
		printCentered(className);
		printByte(0, strings[16], this.type);

		printByte(1, strings[5], this.version);

		printShort(2, strings[14], this.length);

		printByte(4, strings[7], this.flags);

		printByte(5, strings[17], PAD_BYTE);

		printInt(6, strings[11], this.dataLength);

		printByte(10, strings[22], PAD_BYTE);

		printByte(11, strings[12], PAD_BYTE);
	}

	/**
	 * Returns its argument unchanged, so every catch block rethrows the original exception.
	 */
	private static Exception wrapException(Exception e){
		return e;
	}
}
