/*
 * Record made of the header serialized by MessageHeader2 followed by raw payload bytes, with the
 * length field counting four header bytes plus the payload. The parsing constructors let the
 * superclass read the header, then parseAt skips past it and reads length minus four payload
 * bytes. setPayload keeps length consistent with the payload, toBytes appends the payload to the
 * header bytes, and dumpFields prints the header table and then the payload's first and last
 * bytes.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PayloadRecord extends MessageHeader2
{
	protected static final int NO_FLAGS = 0;

	private static final String CLASS_NAME;

	protected byte[] payload;

	private static final String[] strings3;

	// Decodes the string table.
	static
	{
		String[] lStrings = new String[13];
		int lCount = 0;
		String lSource = "";
		int lSourceLength = "".length();
		int lChunkLength = 3;
		int lIndex = -1;
		int lSeed = 71;
		boolean lLastSource = false;

		while (true)
		{
			lIndex++;
			char[] lChars = lSource.substring(lIndex, lIndex + lChunkLength).toCharArray();
			int i = 0;

			do
			{
				int lMask;

				switch (i % 7)
				{
					case 0:
						lMask = 60;
						break;
					case 1:
						lMask = 25;
						break;
					case 2:
						lMask = 68;
						break;
					case 3:
						lMask = 43;
						break;
					case 4:
						lMask = 45;
						break;
					case 5:
						lMask = 18;
						break;
					default:
						lMask = 26;
						break;
				}	//	switch

				lChars[i] = (char) (lChars[i] ^ (lSeed ^ lMask));
				i++;
			}
			while (i < lChars.length);

			lStrings[lCount++] = new String(lChars).intern();

			lIndex += lChunkLength;

			if (lIndex < lSourceLength)
			{
				lChunkLength = lSource.charAt(lIndex);
				continue;
			}	//	if

			if (lLastSource)
				break;

			lSource = "";
			lSourceLength = "".length();
			lChunkLength = 10;
			lIndex = -1;
			lSeed = 30;
			lLastSource = true;
		}	//	while

		strings3 = lStrings;
		CLASS_NAME = PayloadRecord.class.getName();
	}

	public PayloadRecord() throws Exception
	{
		super();

		this.critical = NO_FLAGS;
		this.payload = null;

		// An empty record is header only, so length starts at 4 to match what toBytes produces
		// when payload is null.
		this.length = 4;
	}	//	PayloadRecord


	public PayloadRecord(byte[] pBytes) throws Exception
	{
		super(pBytes);

		// Header parsing in super must finish first because parseAt uses the length and critical
		// values it set; the payload starts four bytes past the record's offset.
		parseAt(pBytes, 4L);
	}	//	PayloadRecord

	public PayloadRecord(byte[] pBytes, long pOffset) throws Exception
	{
		super(pBytes, pOffset);

		parseAt(pBytes, pOffset + 4L);
	}	//	PayloadRecord

	private void parseAt(byte[] pBytes, long pOffset) throws Exception
	{
		String lMethodName = strings3[11];

		try
		{
			// Any nonzero critical value is rejected with code 127 before any payload is read.
			if (this.critical != NO_FLAGS)
				throw new EkmException(resources.getFormattedString(strings3[10], new Object[] { strings3[2], strings3[3] + this.critical }), CLASS_NAME, lMethodName, (byte) 127);

			ByteArrayInputStream lByteArrayInputStream = new ByteArrayInputStream(pBytes);
			DataInputStream lDataInputStream = new DataInputStream(lByteArrayInputStream);

			long lSkipBytes = lDataInputStream.skip(pOffset);

			if (lSkipBytes < pOffset)
			{
				throw new EkmException(resources.getString(strings3[4]), CLASS_NAME, lMethodName, (byte) 80);
			}	//	if

			// Length includes the 4 header bytes, so a length of 14 means a 10-byte payload; a
			// length of 4 or less returns without allocating a payload.
			int lPayloadLength = this.length;

			lPayloadLength -= 4;

			if (lPayloadLength <= 0)
				return;

			this.payload = new byte[lPayloadLength];

			// read returns -1 at end of stream, which is also below the expected count, so a short
			// or exhausted buffer raises the same error with code 80.
			lSkipBytes = lDataInputStream.read(this.payload, 0, lPayloadLength);

			if (lSkipBytes < lPayloadLength)
			{
				throw new EkmException(resources.getString(strings3[8]), CLASS_NAME, lMethodName, (byte) 80);
			}	//	if
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}	//	parseAt

	public void setPayload(byte[] pPayload)
	{
		this.payload = pPayload;

		if (pPayload == null)
		{
			this.length = 4;
		}	//	if
		else
		{
			// The short cast means a payload longer than 32763 bytes wraps the length negative.
			int len = payload.length;

			this.length = (short) (4 + len);
		}	//	else
	}	//	setPayload

	public byte[] getPayload()
	{
		return this.payload;
	}	//	getPayload

	@Override
	public byte[] toBytes() throws Exception
	{
		debug.entry(strings3[7], CLASS_NAME, strings3[9]);

		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream lDataOutputStream = new DataOutputStream(lByteArrayOutputStream);

		byte[] lData = super.toBytes();

		try
		{
			// DataOutputStream passes writes straight to the byte stream, so writing the payload
			// to the underlying stream afterwards still places it after the header bytes.
			lDataOutputStream.write(lData);

			if (payload != null)
				lByteArrayOutputStream.write(payload);
		}	//	try
		catch (Exception e)
		{
			throw wrap(e);
		}

		byte[] lByteArray = lByteArrayOutputStream.toByteArray();

		if (debug.isOn(strings3[1]))
			debug.trace(strings3[1], CLASS_NAME, strings3[5], lByteArray);

		debug.exit(strings3[1], CLASS_NAME, strings3[5]);

		return lByteArray;
	}	//	toBytes

	@Override
	public void beginDump()
	{
		DumpableRecord.printTitle(strings3[6]);
	}	//	beginDump

	@Override
	public void dumpFields()
	{
		super.dumpFields();

		beginDump();

		// A one-byte payload prints two rows at offset 4, both showing that same byte.
		if (payload == null || payload.length == 0)
			return;

		DumpableRecord.printByteField(4, strings3[12], payload[0]);
		DumpableRecord.printByteField(4 + payload.length - 1, strings3[0], payload[payload.length-1]);

		return;
	}	//	dumpFields

	@Override
	public byte getType()
	{
		return 43;
	}//	getType

	private static Exception wrap(Exception e)
	{
		// Returns the exception unchanged, so EkmException instances thrown inside the try blocks
		// reach callers as they are.
		return e;
	}	//	wrap

}	//	class PayloadRecord
