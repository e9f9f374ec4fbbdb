/*
 * Builds, parses and prints a fixed 16-byte record header. Its fields are, in order, one byte each
 * of kind and version, a two-byte length, a flags byte, a zero reserved byte, a four-byte data
 * length and two more zero reserved bytes, followed by four zero padding bytes when padding is on.
 * The byte-array constructor reads these fields in that order from an offset, checking the kind
 * against the magic byte and each reserved byte against zero. toBytes writes them back in the same
 * order, and all message keys, method names and labels are looked up in DUMP_STRINGS.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EkmHeader extends DumpableRecord{

	private static final String className = EkmHeader.class.getName();

	/**
	 * Counts the 12 field bytes plus the 4 padding bytes; the parser requires this many bytes to
	 * remain even though it reads only the first 12.
	 */
	private static final int HEADER_SIZE = 16;
	private static final byte magic = (byte) 181;
	private static final byte reserved = 0;

	protected static final byte version2 = 1;

	protected static final byte defaultFlags = 0;


	/**
	 * Read and written as a big-endian int at offset 6 of the header; nothing here checks it
	 * against the blob size.
	 */
	protected int dataLength;


	protected KeyBlock payload;

	/**
	 * Always zero-filled; toBytes appends it only when includePadding is true.
	 */
	protected static final byte[] padding = new byte[4];
	/**
	 * Defaults to true, so the no-argument constructor gives 16-byte output; false gives 12 bytes.
	 */
	protected boolean includePadding = true;
	
	protected PropertyResource messages;

	private static final String[] DUMP_STRINGS;

	// Decodes the encoded string table
	static {
		// Fills the 24-entry DUMP_STRINGS table once at class load; every lookup below indexes
		// into it, so the indices used must stay below 24.
		String[] strings = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 12;
		int position = -1;
		int key = 119;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 82;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = 22;
			position = -1;
			key = 86;
			lastBlock = true;
		}
		DUMP_STRINGS = strings;
	}




	public EkmHeader(){
		messages = new PropertyResource(DUMP_STRINGS[14]);
		// Setting kind to the magic byte lets output from toBytes pass the parser's magic check.
		kind = magic;
		flags = defaultFlags;		
	}

	/**
	 * With includePadding false, toBytes emits only 12 bytes, which the byte-array constructor
	 * rejects because it needs 16 remaining.
	 */
	public EkmHeader(boolean includePadding){
		messages = new PropertyResource(DUMP_STRINGS[22]);
		kind = magic;
		flags = defaultFlags;		
		this.includePadding = includePadding;
	}

	/**
	 * Read in an header
	 *
	 * @param blob byte array representing a blob
	 *
	 * @exception Exception
	 */
	public EkmHeader(byte[] blob) throws Exception{
		this(blob, 0L);
	}

	/**
	 * Read in an header
	 *
	 * @param blob byte array representing a blob
	 *
	 * @exception Exception
	 */
	public EkmHeader(byte[] blob, long start) throws Exception{

		messages = new PropertyResource(DUMP_STRINGS[22]);

		final String methodName = DUMP_STRINGS[15];

		// For a 20-byte blob and start 8 this is 12, which is below HEADER_SIZE, so the next check
		// throws.
		long remainingLen = blob.length - start;

		// Minimum length verifications
		try{
			if (remainingLen < HEADER_SIZE){
				throw new EkmException(messages.getFormattedString(DUMP_STRINGS[9],
						new Object[] {Long.valueOf(remainingLen)
				}),
				className, methodName, (byte) 120);
			}
		} catch(Exception e){
			throw wrapException(e);
		}

		ByteArrayInputStream baos = new ByteArrayInputStream(blob);
		DataInputStream out = new DataInputStream(baos);
		try{
			// skip may move fewer bytes than requested, so a short skip is treated as an error
			// rather than parsing from the wrong offset.
			long ok = out.skip(start);
			if (ok < start){
				throw new EkmException(DUMP_STRINGS[2],
						className, methodName, (byte) 80);
			}

		} catch(Exception e){
			throw wrapException(e);
		}

		try{

			// Read and verify initial magic number
			kind = out.readByte();
			if (kind != magic){
				throw new EkmException(messages.getFormattedString(DUMP_STRINGS[11],
						new Object[] {DUMP_STRINGS[0],
								DUMP_STRINGS[12] + kind
				}),
				className, methodName, (byte) 121);
			}
		} catch(Exception e){
			throw wrapException(e);
		}


		// These reads cannot run out of input, because at least 16 bytes remain and only 12 are
		// consumed.
		version = out.readByte();

		length = out.readShort();

		flags = out.readByte();


		byte reservedByte = out.readByte();
		try{
			// Check reserved
			if (reservedByte != reserved){
				throw new EkmException(messages.getFormattedString(DUMP_STRINGS[18],
						new Object[] {DUMP_STRINGS[0],
								DUMP_STRINGS[10] + reservedByte
				}),
				className, methodName, (byte) 121);
			}
		} catch(Exception e){
			throw wrapException(e);
		}

		// Big-endian, per DataInputStream, at offsets 6 to 9 after start.
		dataLength = out.readInt();


		reservedByte = out.readByte();
		// Check reserved
		try{
			if (reservedByte != reserved){
				throw new EkmException(messages.getFormattedString(DUMP_STRINGS[18],
						new Object[] {DUMP_STRINGS[0],
								DUMP_STRINGS[6] + reservedByte
				}),
				className, methodName, (byte) 121);
			}
		} catch(Exception e){
			throw wrapException(e);
		}

		// Check reserved
		try{
			byte reservedByte2 = out.readByte();
			if (reservedByte2 != reserved){
				throw new EkmException(messages.getFormattedString(DUMP_STRINGS[18],
						new Object[] {DUMP_STRINGS[0],
								DUMP_STRINGS[20]
				}),
				className, methodName, (byte) 121);
			}
		} catch(Exception e){
			throw wrapException(e);
		}

		return;

	}

	public void setDataLength(int dataLength){
		this.dataLength = dataLength;
	}

	public int getDataLength(){
		return this.dataLength;
	}


	public KeyBlock getPayload(){
		return this.payload;
	}

	@Override
	public byte[] toBytes() throws Exception
	{

		final String methodName = DUMP_STRINGS[1];
		LOGGER.entry(DUMP_STRINGS[13], className, methodName);
		byte[] blob = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		try{
			// Writes the fields in the order and widths the parser reads them, so padded output
			// can be read back by the byte-array constructor.
			out.writeByte(kind);
			out.writeByte(version);

			out.writeShort(length);

			out.writeByte(flags);

			out.writeByte(reserved);  // reserved0

			out.writeInt(dataLength); // dataLength

			out.writeByte(reserved);  // reserved1
			out.writeByte(reserved);  // reserved2

			if(includePadding){
				out.write(padding, 0, padding.length);
			}


		} catch(Exception e){
			throw wrapException(e);
		}

		blob = baos.toByteArray();
		try{
			// The produced bytes are traced only when that logging level is on.
			if (LOGGER.isOn(DUMP_STRINGS[17]))
				LOGGER.trace(DUMP_STRINGS[17], className, DUMP_STRINGS[8], blob);
		} catch(Exception e){
			throw wrapException(e);
		}
		LOGGER.exit(DUMP_STRINGS[17], className, DUMP_STRINGS[8]);
		return blob;
	}

	@Override
	public int getSize()
	{
		// Stays 16 whatever includePadding is, so it can differ from the length of the toBytes
		// output.
		return HEADER_SIZE;
	}

	@Override
	public int getType()
	{
		return null == payload ? HEADER_SIZE : HEADER_SIZE + payload.getTotalLength();
	}

	@Override
	public void reset()
	{
		// Prints each field at its offset in the header; the reserved positions show the constant
		// zero, which the parser has already required of the bytes it read.
		printTitle(className);
		printByteField(0,  DUMP_STRINGS[19],  kind);
		printByteField(1,  DUMP_STRINGS[7],   version);
		printShortField(2, DUMP_STRINGS[4], length);

		printByteField(4,  DUMP_STRINGS[3],   flags);

		printByteField(5,  DUMP_STRINGS[23], reserved);

		printIntField(6,   DUMP_STRINGS[16], dataLength);
		printByteField(10, DUMP_STRINGS[5],  reserved);
		printByteField(11, DUMP_STRINGS[21], reserved);

	}


	/**
	 * Returns its argument unchanged, so each catch block rethrows the original exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
}
