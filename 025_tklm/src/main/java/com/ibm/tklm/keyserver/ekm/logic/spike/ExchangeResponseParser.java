/*
 * Parses a raw exchange response in a fixed order: a Header, a two-byte message type that must be
 * 0x20 0x20, two length fields, a Payload2 sized by the second length, an 8-byte nonce,
 * SpikeMessage attributes and an optional signature block. A single position index moves forward
 * through the buffer, and each part starts where the previous one ended. The parse ends by
 * checking the signature over the header body, and it fails with a KLMException if that check
 * fails. The fields keep the parsed parts for the getters, along with an unchanged copy of the
 * input.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.blob.SessionState;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;

import java.math.BigInteger;

/*
 * This class parses a raw byte array and populates the equivalent spike message.
 */
public class ExchangeResponseParser
{
	private KMSDebug debug = KMSDebug.getInstance();

	BigInteger sizeA;
	BigInteger sizeB;
	KeyInfo keyInfo = null;

	Header header;
	Payload2 payload;
	SpikeMessage attributes;
	byte[] nonce;
	byte[] rawData;

	/**
	 * The input is copied into rawData before parsing, so getRawData returns a separate array from
	 * the one parse reads. Any KLMException from parse escapes the constructor, so no partly
	 * parsed instance results.
	 */
	ExchangeResponseParser(byte exchangeBytes[], CryptoHelper helper, SessionState state) throws KLMException
	{
		debug.entry(strings[7],logSource,strings[11]);
		rawData = new byte[exchangeBytes.length];
		System.arraycopy(exchangeBytes,0,rawData,0,exchangeBytes.length);
		parse(exchangeBytes,helper,state);
		debug.exit(strings[7],logSource,strings[5]);
	}

	void parse(byte exchangeBytes[], CryptoHelper helper, SessionState state) throws KLMException
	{
		debug.entry(strings[20],logSource,strings[12]);
		header = new Header(exchangeBytes);

		int pos = header.getOffset();
		debug.trace(strings[7],logSource,strings[9],strings[4]+pos);
		// We only support message types 0x20 & 0x20
		if ((exchangeBytes[pos] != (byte)0x20 || exchangeBytes[pos+1] != (byte)0x20 )) {
			debug.trace(strings[7],logSource,
					strings[9],
					strings[3]);
			throw new KLMException(2, 1, strings[13],new Object[]{strings[22]});
		}
		pos += 2;
		byte[] data = new byte[2];
		System.arraycopy(exchangeBytes, pos, data, 0, 2);
		// the first length field is read but not kept
		new BigInteger(data);
		// Moves past the unused 2-byte length and the two bytes after it, so pos lands on the
		// payload length field.
		pos += 4;
		data = new byte[2];
		System.arraycopy(exchangeBytes, pos, data, 0, 2);
		// A BigInteger built from two bytes is signed two's complement. For example, 0x01 0x2C
		// gives 300, while 0x80 0x00 gives -32768, which checkedLength then rejects.
		BigInteger payloadLength = new BigInteger(data);
		pos += 2;
		debug.trace(strings[17],logSource,strings[9],strings[1]+pos);

		// Parser Payload
		debug.trace(strings[0],logSource,strings[9],strings[2]+ payloadLength.intValue());
		// The payload must fit in the bytes left after pos. Payload2 reads exactly payloadSize
		// bytes, and pos skips the same count.
		int payloadSize = checkedLength(payloadLength, pos, exchangeBytes.length);
		payload = new Payload2(exchangeBytes, pos, payloadSize);
		pos += payloadSize;
		debug.trace(strings[0],logSource,strings[9],strings[19]+pos);

		// Parse Nonce
		nonce = new byte[8];
		System.arraycopy(exchangeBytes, pos, nonce, 0, 8);
		pos += 8;
		debug.trace(strings[0],logSource,strings[9],strings[18]+pos);
		// Parser Attributes
		attributes = new SpikeMessage(exchangeBytes, pos, helper,state);
		// SpikeMessage reports how many bytes it used, so pos now points at the marker for the
		// optional signature.
		pos += attributes.getBufferLength();

		// Look for optional signature;
		SpikeMessage2 signature;
		if(exchangeBytes[pos] == (byte) 0x30 && exchangeBytes[pos + 1] == (byte) 0x10)
		{
			debug.trace(strings[7],logSource,strings[9],strings[10]);
			// skip 2 bytes
			pos += 2;
			data = new byte[2];
			System.arraycopy(exchangeBytes, pos, data, 0, 2);
			pos += 2;
			BigInteger siglength = new BigInteger(data);
			debug.trace(strings[7],logSource,strings[9],strings[21]+siglength.intValue());
			signature = new SpikeMessage2(exchangeBytes, pos + checkedLength(siglength, pos, exchangeBytes.length));
		}
		else
		{
			signature = new SpikeMessage2(exchangeBytes, pos); // no signature -
																// use default
		}
		// The check uses offset 8, the header's body length, the helper and the header's key-info
		// bytes. A false result is traced and raised as KLMException(2, 2) with a looked-up
		// message.
		if (!signature.verifyHeader(exchangeBytes, 8, header.getBodyLength().intValue(), helper, header.keyInfo.getBytes()))
		{
			debug.trace(strings[7],logSource,strings[9],strings[14]+header.keyInfo.getBytes());
			debug.trace(strings[7],logSource,strings[9],strings[16]);
        	throw new KLMException(2, 2,
    				ErrorMessages.getInstance().getString(strings[15]));
		}
		debug.exit(strings[7],logSource,strings[8]);
		debug.exit(strings[7],logSource,strings[9]);
	}

	Header getHeader()
	{
		return header;
	}

	BigInteger getSizeA()
	{
		return sizeA;
	}

	BigInteger getSizeB()
	{
		return sizeB;
	}

	Payload2 getPayload()
	{
		return payload;
	}

	SpikeMessage getAttributes()
	{
		return attributes;
	}

	byte[] getNonce()
	{
		return nonce;
	}

	/**
	 * Returns the copy made in the constructor, not the array that was parsed.
	 */
	byte[] getRawData()
	{
		return rawData;
	}

	int getEncodedLength()
	{
		return keyInfo.getLength() + 8;
	}

	/**
	 * Accepts a length only if it is non-negative and fits in the bytes remaining. For example,
	 * with total 100 and pos 90, a length of 10 passes and 11 throws. A negative pos is also
	 * rejected.
	 */
	private static int checkedLength(BigInteger length, int pos, int total) throws KLMException
	{
		int value = length.intValue();
		if (length.signum() < 0 || pos < 0 || value > total - pos)
		{
			throw new KLMException(new IllegalArgumentException("Length field out of range: " + length));
		}
		return value;
	}
	private static String logSource;

	private static final String[] strings;

	static {
		// Builds the 23-entry table that holds trace and message text when the class loads.
		// logSource is taken from that table, so both exist before any instance logs.
		String[] temp = new String[23];
		int index = 0;
		String tmp = "";
		int leaf = tmp.length();
		int step = 5;
		int i = -1;
		int key = 41;
		boolean lastBlock = false;
		while (true)
		{
			char[] buf = tmp.substring(++i, i + step).toCharArray();
			// each chunk is XORed with the block key and a rotating 7-entry table
			int pos = 0;
			do
			{
				int k;
				switch (pos % 7)
				{
				case 0:
					k = 40;
					break;
				case 1:
					k = 71;
					break;
				case 2:
					k = 79;
					break;
				case 3:
					k = 30;
					break;
				case 4:
					k = 117;
					break;
				case 5:
					k = 28;
					break;
				default:
					k = 108;
					break;
				}
				buf[pos] = (char)(buf[pos] ^ (key ^ k));
				pos++;
			}
			while (pos < buf.length);
			temp[index++] = new String(buf).intern();
			if ((i += step) < leaf)
			{
				step = tmp.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			tmp = "";
			leaf = tmp.length();
			step = 16;
			i = -1;
			key = 97;
			lastBlock = true;
		}
		strings = temp;
		logSource = strings[6];
	}

}
