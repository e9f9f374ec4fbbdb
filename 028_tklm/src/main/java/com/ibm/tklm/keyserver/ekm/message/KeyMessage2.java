/*
 * Encodes and decodes an EKM key record: a 4-byte header handled by EkmRecord2, a 2-byte type, a
 * 2-byte reserved zero field and then the key bytes. Parsing lets the superclass read the header,
 * then checks the version flag, requires type 0x15 and a zero reserved field, and reads length
 * minus 8 bytes as the payload. When building a record, setType picks between type 0x0E, whose
 * payload is left-padded with zeros to the length of CertRecord.KEY_TEMPLATE, and type 0x15, whose
 * payload is kept as given. toBytes fills in the length field from the payload size before
 * writing.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyMessage2 extends EkmRecord2 {
	private static final String CLASS_NAME;
	private static final byte VERSION = 0x01;
	private static final short RESERVED = 0x0000;
	private static final byte HEADER_SIZE = 8;
	private short type;
	private byte[] expectedKey;
	private byte[] payload;

	/**
	 * Starts with type 0 and no payload; toBytes throws until setPayload is called.
	 */
	public KeyMessage2() throws Exception {
		this.flags = VERSION;
	}
	
	public KeyMessage2(byte[] bytes) throws Exception {
		super(bytes);
		parseBody(bytes, 4);
	}
	
	/**
	 * The 4 added to the offset skips the header that the superclass has already parsed.
	 */
	public KeyMessage2(byte[] bytes, long off) throws Exception {
		super(bytes, off);
		debug.trace(STRINGS[13], CLASS_NAME, STRINGS[11], String.valueOf(off));
		parseBody(bytes, off+4);
	}

	/**
	 * Needs flags and length from the superclass constructor, so it may run only after super(...)
	 * returns.
	 */
	private void parseBody(byte[] bytes, long off) throws Exception {
		final String methodName = STRINGS[0];
		debug.trace(STRINGS[13], CLASS_NAME, STRINGS[21], String.valueOf(off));
		if(flags != 0x01) {
			throw new RecordException(STRINGS[8], CLASS_NAME, methodName, (byte)0x7F);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(bais);
		if(in.skip(off) != off) {
			throw new RecordException(STRINGS[9], CLASS_NAME, methodName, (byte)0x50);
		}
		type = in.readShort();
		debug.trace(STRINGS[13], CLASS_NAME, STRINGS[10], String.valueOf(type));
		BaseRecord.traceInt(STRINGS[3], type);
		// Parsing accepts only 0x15, although setType also allows 0x0E.
		if(type != 0x15) {
			throw new RecordException(STRINGS[12]+type, CLASS_NAME, methodName, (byte)0x7F);
		}
		if(in.readShort() != 0x0000) {
			throw new RecordException(STRINGS[18], CLASS_NAME, methodName, (byte)0x7F);
		}
		// HEADER_SIZE counts the 4-byte header plus type and reserved; a length of 40 gives a
		// 32-byte payload, and a length of 8 or less is rejected.
		int size = length - HEADER_SIZE;
		if(size < 1) {
			throw new RecordException(STRINGS[25]+size, CLASS_NAME, methodName, (byte)0x7F);
		}
		payload = new byte[size];
		// A read that returns fewer bytes, or -1, means the array ends before the length field
		// says it should.
		if(in.read(payload, 0, size) < size){
			throw new RecordException(STRINGS[17], CLASS_NAME, methodName, (byte)0x50);
		}
	}
	
	public short getType() {
		return type;
	}
	
	/**
	 * Calls setPayload again on any stored payload so it is reformatted for the new type; this
	 * makes the order of setType and setPayload irrelevant.
	 */
	public void setType(short t) throws Exception {
		type = t;
		System.out.println(STRINGS[20]+ByteUtils.hex(t));
		if(type == 0x0E){
			// Only the size of the template is used, as the target length for padding.
			expectedKey = CertRecord.KEY_TEMPLATE;
			if(payload != null){
				setPayload(payload);
			}
		}
		else if(type == 0x15){
			if(payload != null){
				setPayload(payload);
			}
		}
		else{
			throw new RecordException(STRINGS[23]+t+"", CLASS_NAME, STRINGS[19], (byte)0x55);
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * For type 0x0E, a shorter key is right-aligned: with a 32-byte template and a 30-byte key,
	 * leadZeroes is 2 and the key fills indexes 2 to 31 of a new array. A longer key is rejected
	 * with code 0x55; for any other type the array is stored as given.
	 */
	public void setPayload(byte[] payload) throws Exception {
		if(type == 0x0E){
			if(payload.length == expectedKey.length){
				this.payload = payload;
			}
			else if(payload.length > expectedKey.length){
				throw new RecordException(STRINGS[22], CLASS_NAME, STRINGS[2], (byte)0x55);
			}
			else{
				this.payload = new byte[expectedKey.length];
				int leadZeroes = expectedKey.length - payload.length;
				int len = this.payload.length - leadZeroes;
				System.arraycopy(payload, 0, this.payload, leadZeroes, len);
				debug.trace(STRINGS[13], CLASS_NAME, STRINGS[24], String.valueOf(payload.length));
			}
		}
		else{
			this.payload = payload;
			debug.trace(STRINGS[13], CLASS_NAME, STRINGS[24], String.valueOf(payload.length));
		}
	}

	@Override
	public byte[] toBytes() throws Exception {
		debug.entry(STRINGS[4], CLASS_NAME, STRINGS[1]);
		if(payload == null){
			throw new RecordException(STRINGS[6], CLASS_NAME, STRINGS[7], (byte)0x7F);
		}
		// Set before super.toBytes() so the header reflects the size being written, for example 8
		// + 32 = 40.
		length = (short) (HEADER_SIZE+payload.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.write(super.toBytes());
		// DataOutputStream does not buffer, so these fields land in baos before the payload
		// written to baos directly.
		out.writeShort(type);
		out.writeShort(RESERVED);
		baos.write(payload);
		final byte[] result = baos.toByteArray();
		
		if(debug.isOn(STRINGS[13])){
			debug.trace(STRINGS[13], CLASS_NAME, STRINGS[7], result);
		}
		debug.exit(STRINGS[13], CLASS_NAME, STRINGS[7]);
		return result;
	}

	@Override
	public void reportHeader() {
		BaseRecord.printTitle(STRINGS[14]);
	}

	@Override
	public void report() {
		super.report();
		// The offsets 4, 6 and 8 match the positions of type, reserved and payload in the
		// serialized record.
		BaseRecord.printShortField(4, STRINGS[15], type);
		BaseRecord.printShortField(6, STRINGS[16], RESERVED);
		BaseRecord.printByteArraySummary(8, STRINGS[5], payload);
	}
	
	@Override
	public byte getChainMarker() {
		// Returns a fixed marker value for this record class.
		return 0x22;
	}

	private static final String[] STRINGS;

	// Decodes the string table from two length-prefixed encoded blocks.
	static {
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 10;
		int key = 10;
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
						mask = 33;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 17;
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
			partLength = 42;
			key = 1;
			lastBlock = true;
			pos = -1;
		}
		STRINGS = decoded;
		CLASS_NAME = KeyMessage2.class.getName();
	}
}
