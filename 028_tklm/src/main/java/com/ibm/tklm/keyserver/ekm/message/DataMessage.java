/*
 * Wraps an opaque payload of 16 to 256 bytes in an EKM record whose header is handled by
 * EkmRecord2. Parsing lets the superclass read the header from the byte array, then checks the
 * version flag and the header's length field before copying the bytes after the 4-byte header into
 * the payload. Building goes the other way: setPayload checks the size, and toBytes sets the
 * length field from the payload before writing the header and appending the payload.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DataMessage extends EkmRecord2 {
	private static final String CLASS_NAME;
	public static final int MIN_LENGTH = 16;
	public static final int MAX_LENGTH = 256;
	private static final int VERSION = 0x01;
	private byte[] payload;
	
	/**
	 * A message built this way has no payload, so toBytes throws until setPayload is called.
	 */
	public DataMessage() throws Exception{
		this.flags = VERSION;
	}
	
	/**
	 * The record starts at index 0; the body is read from index 4, right after the header the
	 * superclass parses.
	 */
	public DataMessage(byte[] bytes) throws Exception{
		super(bytes);
		parseBody(bytes, 4);
	}

	public DataMessage(byte[] bytes, long offset) throws Exception {
		super(bytes, offset);
		debug.trace(STRINGS[12], CLASS_NAME, STRINGS[18], String.valueOf(offset));
		// The body starts 4 bytes past the record's offset, so the header size is added here
		// rather than in parseBody.
		parseBody(bytes, offset+4);
	}
	
	/**
	 * Relies on flags and length already being set by the superclass constructor, so it must run
	 * only after super(...) has parsed the header.
	 */
	private void parseBody(byte[] bytes, long off) throws Exception {
		final String methodName = STRINGS[15];
		debug.trace(STRINGS[11], CLASS_NAME, STRINGS[9], String.valueOf(off));
		if(flags != 0x01) {
			throw new EkmException(resources.getFormattedString(STRINGS[17], 
					new Object[]{ STRINGS[13], STRINGS[4]+flags}), CLASS_NAME, methodName, (byte)0x7F);
		}
		// The length field counts the 4-byte header, so length 20 gives a 16-byte payload, the
		// smallest accepted; 19 is rejected and 260 is the largest allowed.
		if(length - 4 < MIN_LENGTH){
			throw new EkmException(resources.getFormattedString(STRINGS[6],
					new Object[]{ STRINGS[19], STRINGS[16]+(length-4)}), CLASS_NAME, methodName, (byte)0x7F);
		}
		if(length - 4 > MAX_LENGTH){
			throw new EkmException(resources.getFormattedString(STRINGS[6],
			new Object[]{ STRINGS[19], STRINGS[10]+(length-4)}), CLASS_NAME, methodName, (byte)0x7F);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(bais);
		// ByteArrayInputStream skips fewer bytes when the offset lies past the end of the array,
		// so a short skip means a truncated or misaddressed record.
		if(in.skip(off) != off) {
			throw new EkmException(resources.getString(STRINGS[14]), CLASS_NAME, methodName, (byte)0x50);
		}
		payload = new byte[length-4];
		// A read that returns fewer bytes, or -1 at the end, means the array is shorter than the
		// length field claims.
		if(in.read(payload, 0, payload.length) < payload.length){
			throw new EkmException(resources.getString(STRINGS[7]), CLASS_NAME, methodName, (byte)0x50);
		}
	}
	
	/**
	 * Keeps the caller's array rather than a copy and leaves the length field alone; toBytes
	 * recomputes it.
	 */
	public void setPayload(byte[] payload) throws Exception {
		if(payload.length < MIN_LENGTH || payload.length > MAX_LENGTH){
			throw new EkmException(resources.getFormattedString(STRINGS[6],
			new Object[]{ STRINGS[19], STRINGS[20]+payload.length}), CLASS_NAME, STRINGS[8], (byte)0x7F);
		}
		this.payload = payload;
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	@Override
	public byte[] toBytes() throws Exception {
		debug.entry(STRINGS[12], CLASS_NAME, STRINGS[0]);
		if(payload == null){
			throw new EkmException(STRINGS[1], CLASS_NAME, STRINGS[2], (byte)0x7F);
		}
		// Must come before super.toBytes() so the header written there carries the current size,
		// for example 4 + 32 = 36 for a 32-byte payload.
		length = (short) (4+payload.length);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(baos);
		// DataOutputStream passes writes straight to baos, so writing the payload to baos
		// afterwards keeps it after the header.
		out.write(super.toBytes());
		baos.write(payload);
		final byte[] result = baos.toByteArray();
		if(debug.isOn(STRINGS[12])){
			debug.trace(STRINGS[12], CLASS_NAME, STRINGS[2], result);
		}
		debug.exit(STRINGS[12], CLASS_NAME, STRINGS[2]);
		return result;

	}

	@Override
	public void reportHeader() {
		BaseRecord.printTitle(STRINGS[3]);
	}

	@Override
	public void report() {
		super.report();
		// Offset 4 matches where the payload starts in the serialized record.
		BaseRecord.printByteArraySummary(4, STRINGS[5], payload);
	}
	
	@Override
	public byte getChainMarker() {
		// Returns a fixed marker value for this record class.
		return 0x28;
	}
	
	private static final String[] STRINGS;

	// Decodes the string table from two length-prefixed encoded blocks.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 8;
		int key = 91;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 98;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 12;
			key = 1;
			lastBlock = true;
			pos = -1;
		}
		STRINGS = decoded;
		CLASS_NAME = DataMessage.class.getName();
	}
}
