package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

import java.math.BigInteger;

public class SpikeEnvelope
{
	BigInteger firstValue;

	BigInteger secondValue;

	Header body = null;

	byte[] data;

	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;

	SpikeEnvelope(Header h, int f, int s) throws KLMException
	{
		debug.entry(strings[7], className, strings[8]);

		int i = 0;

		byte[] one = ByteCodec.toBytes(f, 4);
		byte[] two = ByteCodec.toBytes(s, 4);

		body = h;
		data = new byte[8+h.getLength()];

		System.arraycopy(one, 0, data, i, one.length); i+= one.length;
		System.arraycopy(two, 0, data, i, two.length); i+= two.length;
		System.arraycopy(h.getBytes(), 0, data, i, h.getLength());

		body = h;

		debug.exit(strings[7], className, strings[2]);
	}

	public SpikeEnvelope(byte[] b) throws KLMException
	{
		debug.entry(strings[4], className, strings[6]);

		data = new byte[b.length];

		System.arraycopy(b, 0, data, 0, b.length);

		parse(b);

		debug.exit(strings[7], className, strings[3]);
	}

	void parse(byte[] b) throws KLMException
	{
		debug.entry(strings[7], className, strings[5]);

		byte[] four = new byte[4];

		System.arraycopy(b, 0, four, 0, four.length);
		firstValue = new BigInteger(four);

		System.arraycopy(b, 4, four, 0, four.length);
		secondValue = new BigInteger(four);

		body = new Header(b, 8);

		debug.exit(strings[7], className, strings[1]);
	}

	public byte[] getData() { return data; }

	public Header getBody() { return body; }

	public BigInteger getFirstValue()
	{
		return firstValue;
	}

	public BigInteger getSecondValue()
	{
		return secondValue;
	}

	public int getEncodedLength()
	{
		return 8 + body.getLength();
	}

	static final String[] strings;

	// decodes two segments of length-prefixed chunks, each with its own key
	static
	{
		String[] obfuscatedStrings = new String[9];
		int nextEntry = 0;

		String stringData = "";
		int dataLength = stringData.length();
		char chunkLength = '\u000f';
		int position = -1;
		while(true)
		{
			position++;
			obfuscatedStrings[nextEntry++] = decode(stringData.substring(position, position + chunkLength), 63);
			if((position += chunkLength) >= dataLength) break;
			chunkLength = stringData.charAt(position);
		}

		stringData = "";
		dataLength = stringData.length();
		chunkLength = '\u0005';
		position = -1;
		while(true)
		{
			position++;
			obfuscatedStrings[nextEntry++] = decode(stringData.substring(position, position + chunkLength), 34);
			if((position += chunkLength) >= dataLength) break;
			chunkLength = stringData.charAt(position);
		}

		strings = obfuscatedStrings;
		className = strings[0];
	}

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 49;
				break;
			case 2:
				mask = 60;
				break;
			case 3:
				mask = 13;
				break;
			case 4:
				mask = 64;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 97;
				break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
