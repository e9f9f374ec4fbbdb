package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class represents an EKM Data Record: the common record header
 * followed by an opaque payload.
 */
public class EkmDataRecord
extends ProtocolElement {

	protected final static int ZERO_INT    = 0;
	
	private static final String CLASS_NAME = EkmDataRecord.class.getName();
	private static final String[] STRINGS;
	
	protected byte[] payload;

	// decode the string table
	static {
		String[] strings = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int seed = 70;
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
					mask = 76;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 70;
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
			chunkLength = '\u000b';
			position = -1;
			seed = 26;
			secondTable = true;
		}
		STRINGS = strings;
	}

	/**
	 * This constructor creates a new, empty data record.  The flags are
	 * cleared and the record holds no payload.
	 * 
	 * @throws Exception
	 */
	public EkmDataRecord()
	throws Exception {
		super();
		flags = (byte)ZERO_INT;
		payload = null;
		// length of a record without payload
		length = (short)4;
		
	}

	/**
	 * Instantiate an EKM data record from the provided buffer at zero
	 * offset.
	 * 
	 * @param buffer byte array
	 */
	public EkmDataRecord(byte[] buffer)
	throws Exception {
		super(buffer);
		parse3(buffer, 4);
	}

	/**
	 * Instantiate an EKM data record from the provided buffer at the given
	 * offset.
	 * 
	 * @param buffer byte array
	 * @param offset offset of the record within the buffer
	 */
	public EkmDataRecord(byte[] buffer, long offset)
	throws Exception
	{
		super(buffer, offset);
		parse3(buffer, offset+4);
	}

	/*
     * Reads the payload that follows the common record header.
     */
	private void parse3(byte[] buffer, long offset) 
	throws Exception {
		String methodName = STRINGS[0];
		try {
			if(flags != 0x00) {
				throw new ProtocolException(messages.getFormattedString(STRINGS[8], new Object[]{STRINGS[11], STRINGS[10]+flags}), CLASS_NAME, methodName, (byte)0x7F);
			}
		} catch(Exception ex) {
			throw wrap3(ex);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);

		try {
			if(dis.skip(offset) < offset) {
				throw new ProtocolException(messages.getString(STRINGS[4]), CLASS_NAME, methodName, (byte)0x50);
			}
		} catch(Exception ex) {
			throw wrap3(ex);
	
		}
		int payloadLength = length - 4;
		try {
			if(payloadLength > 0) {
				payload = new byte[payloadLength];
				if(dis.read(payload, 0, payloadLength) < payloadLength) {
					throw new ProtocolException(messages.getString(STRINGS[1]), CLASS_NAME, methodName, (byte)0x50);
	
				}
			}
		} catch(Exception ex) {
			throw wrap3(ex);
		}
	}
	
	/**
	 * Sets the payload of this data record and adjusts the record length
	 * accordingly.
	 * 
	 * @param payload new payload, may be <code>null</code>
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
		if(payload == null) {
			length = (short)4;
		} else {
			length = (short)(4 + this.payload.length);
		}
	}

	/**
	 * Returns the encoded payload from this data record.  The value returned
	 * is a reference to the payload byte array.
	 * 
	 * @return reference to the encoded payload
	 */
	public byte[] getPayload() {
		return payload;
	}

	@Override
	public byte[] encode() 
	throws Exception {
		debugLog.entry(STRINGS[12], CLASS_NAME, STRINGS[5]);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] base = super.encode();
		try {
			dos.write(base);
			if(payload != null) {
				baos.write(payload);
			}
		} catch(Exception ex) {
			throw wrap3(ex);
		}
		byte[] result = baos.toByteArray();
		try {
			if(debugLog.isOn(STRINGS[2])) {
				debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[3], result);
			}
		} catch(Exception ex) {
			throw wrap3(ex);
		}
		debugLog.exit(STRINGS[2], CLASS_NAME, STRINGS[3]);
		return result;
	}

	@Override
	public void reset() 
		{
		RecordWriter.start(STRINGS[9]);
		}

	@Override
	public void saveState() 
		{
		super.saveState();
		reset();
		RecordWriter.writeByte(4, STRINGS[7], payload[0]);
		RecordWriter.writeByte(3 + payload.length, STRINGS[6], payload[payload.length - 1]);
		}

    @Override
    public byte getChildType() {
    	return +0x2B;
    }

	private static Exception wrap3(Exception ex) {
		return ex;
	}
}
