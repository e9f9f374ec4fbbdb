/*
 * Parses a raw extended response. After the Header comes a payload tag that must be 0x21 0x00,
 * then a 2-byte length. What the payload means depends on the caller's anticipatedResult: 33 reads
 * it as an Element, and any other value feeds it to the SessionState. An optional 0x30 0x10
 * sequence is then skipped, and the parse ends by verifying the signature over the header body
 * with the header's key info. A single forward-moving position connects these steps, and the
 * parser keeps the header, the key info, the Element payload and a copy of the input.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.blob.RecordException;
import com.ibm.tklm.keyserver.ekm.blob.SessionState;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;

import java.math.BigInteger;

/*
 * This class parses a raw byte array and populates the equivalent spike message.
 */
public class ExtendedResponseParser
{
	private KMSDebug debug = KMSDebug.getInstance();

	BigInteger sizeA;
	BigInteger sizeB;
	KeyInfo keyInfo = null;

	Header header;
	Object payload = null;
	byte[] rawData;

	/**
	 * The input is copied into rawData first, and parse then works on the caller's array.
	 * RecordException and KLMException both escape the constructor.
	 */
	ExtendedResponseParser(byte extendedBytes[], CryptoHelper helper, SessionState state, int anticipatedResult) throws RecordException, KLMException
	{
		debug.entry(strings[0],logSource,strings[2]);
		rawData = new byte[extendedBytes.length];
		System.arraycopy(extendedBytes,0,rawData,0,extendedBytes.length);
		parse(extendedBytes,helper, state,anticipatedResult);
		debug.exit(strings[0],logSource,strings[8]);
	}

	void parse(byte extendedBytes[], CryptoHelper helper, SessionState state,int anticipatedResult) throws RecordException,KLMException
	{
		debug.entry(strings[10],logSource,strings[12]);
		header = new Header(extendedBytes);
		int pos = header.getOffset();
		// The key info is kept so that the final signature check and getEncodedLength can use it.
		keyInfo = header.getKeyInfo();

		// Parse payload
		debug.trace(strings[0],logSource,strings[1],strings[5]+pos);
		// Only tag bytes 33, 0 are accepted. Any other tag is logged and raised as KLMException(2,
		// 1) before any length is read.
		if (extendedBytes[pos] != 33 || extendedBytes[pos + 1] != 0)
		{
			debug.exit(strings[0],logSource,strings[1],strings[11]);
			throw new KLMException(2, 1,strings[9], new Object[]
			{	strings[7]});

		}
		pos += 2;

		byte[] data = new byte[2];
		System.arraycopy(extendedBytes, pos, data, 0, 2);
		pos += 2;
		// This signed 2-byte length is bounds-checked only in the session-state branch. The
		// Element branch advances by the element's own length instead.
		BigInteger length = new BigInteger(data);
		debug.trace(strings[0],logSource,strings[1],strings[3]+length.intValue());

		// Parse Payload
		if (anticipatedResult == 33)
		{
			try
			{
				// For anticipated result 33, payload holds the Element, and a KLMException from it
				// is wrapped in a new KLMException. In every other case, payload stays null.
				payload = new Element(extendedBytes, pos);
				pos += ((Element) payload).getLength(); // skip element
			}
			catch (KLMException ex)
			{
				debug.trace(strings[0],logSource,strings[1],ex);
				throw new KLMException(ex);
			}
		}
		else
		{
			// The length is validated before parseState runs, so an out-of-range field fails
			// without touching the session state.
			int stateLength = checkedLength(length, pos, extendedBytes.length);
			try
			{
				state.parseState(extendedBytes, pos);
				pos += stateLength; // skip state
				debug.trace(strings[0],logSource,strings[1],strings[6]+state.getState());
			}
			catch (RecordException jre)
			{
				debug.trace(strings[0],logSource,strings[1],jre);
				// A RecordException is rethrown unchanged, so callers can tell it apart. Any other
				// exception from parsing the state is wrapped in a KLMException.
				throw jre;
			}
			catch (Exception ex)
			{
				debug.trace(strings[0],logSource,strings[1],ex);
				throw new KLMException(ex);
			}
		}

		// Look for optional signature;
		SpikeMessage2 signature;
		if(extendedBytes[pos] == (byte) 0x30 && extendedBytes[pos + 1] == (byte) 0x10)
		{
			debug.trace(strings[0],logSource,strings[1],strings[14]);
			// If the signature sequence is present, it is skipped by its own encoded length.
			// Either way, SpikeMessage2 is then built at the position after it.
			Sequence seq = new Sequence(extendedBytes,pos);
			pos += seq.getLength();
		}
		else
		{
			debug.trace(strings[0],logSource,strings[1],strings[4]);
		}
		signature = new SpikeMessage2(extendedBytes, pos);
		// A failed verification is logged and raised as KLMException(2, 2) with a looked-up
		// message.
		if (!signature.verifyHeader(extendedBytes, 8, header.getBodyLength().intValue(), helper, keyInfo.getBytes()))
		{
			debug.exit(strings[0],logSource,strings[1],strings[15]);
        	throw new KLMException(2, 2, 
        			ErrorMessages.getInstance().getString(strings[16]));
		}
		debug.exit(strings[0],logSource,strings[1]);
	}

	Object getPayload()
	{
		return payload;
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

	int getEncodedLength()
	{
		return keyInfo.getLength() + 8;
	}

	/**
	 * Returns the length as an int only if it is non-negative and no larger than total minus pos.
	 * For example, with total 50 and pos 40, a length of 10 is allowed and 11 throws.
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
		// Fills the 17-entry table that holds trace and message text when the class loads, then
		// sets logSource from it.
		String[] temp = new String[17];
		int index = 0;
		String tmp = "";
		int leaf = tmp.length();
		int step = 5;
		int i = -1;
		int key = 105;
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
					k = 89;
					break;
				case 1:
					k = 122;
					break;
				case 2:
					k = 79;
					break;
				case 3:
					k = 102;
					break;
				case 4:
					k = 23;
					break;
				case 5:
					k = 50;
					break;
				default:
					k = 34;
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
			step = '$';
			i = -1;
			key = 3;
			lastBlock = true;
		}
		strings = temp;
		logSource = strings[13];
	}

}
