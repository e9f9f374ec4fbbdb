package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class DeviceKeyRecord
{
	byte keyId[] = new byte[8];
	byte nonce[] = new byte[12];
	byte checksum[] = new byte[4];
	byte formatVersion;
	byte keyType;
	byte keyStatus;
	byte keyAlgorithm;
	byte deviceFamily;
	byte deviceSubtype;
	byte encodedKey[];
	BigInteger totalLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	boolean recognized = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
			.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
	public static final String MODULE_TAG;
	private static final String[] STRINGS;

	static
	{
		String[] decoded = new String[18];
		int count = decodeStrings("", '\u0012', 14, decoded, 0);
		decodeStrings("", '\u0005', 33, decoded, count);
		STRINGS = decoded;
		MODULE_TAG = STRINGS[11];
		className = DeviceKeyRecord.class.getName();
	}

	// Decodes a packed, length-prefixed string table into out, starting at index.
	private static int decodeStrings(String packed, int firstLength, int key,
			String[] out, int index)
	{
		int length = firstLength;
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int n = 0;
			do
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 9;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			out[index++] = new String(chars).intern();
			if ((pos += length) >= packed.length())
			{
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	DeviceKeyRecord(byte sourceKey[], int startOffset) throws KLMException
	{
		debug.entry(STRINGS[3], className, STRINGS[1]);
		debug.trace(STRINGS[13], className, STRINGS[2], STRINGS[8]
				+ startOffset);
		if (sourceKey == null || startOffset < 0
				|| startOffset > sourceKey.length - 4)
		{
			throw invalidKeyRecord();
		}
		if (sourceKey[startOffset] != 2
				|| sourceKey[startOffset + 1] != 0)
		{
			try
			{
				debug.exit(STRINGS[13], className, STRINGS[15],
						STRINGS[17] + sourceKey[startOffset]
								+ sourceKey[startOffset + 1]);
				throw new KLMException(
						2,
						1,
						STRINGS[5],
						new Object[] { STRINGS[4] });
			}catch (KLMException ex)
        	{
        		throw unwrapException(ex);
        	}
			
		}
		byte keyLength[] = new byte[2];
		keyLength[0] = sourceKey[startOffset + 2];
		keyLength[1] = sourceKey[startOffset + 3];
		totalLength = new BigInteger(keyLength);
		totalLength = totalLength.add(new BigInteger(""));

		if (totalLength.signum() < 0
				|| totalLength.compareTo(BigInteger.valueOf(sourceKey.length
						- startOffset)) > 0
				|| totalLength.intValue() < MIN_RECORD_LENGTH)
		{
			throw invalidKeyRecord();
		}

		encodedKey = new byte[totalLength.intValue()];
		System.arraycopy(sourceKey, startOffset, encodedKey, 0, totalLength
				.intValue());
		parseFields(sourceKey, startOffset);
		debug.exit(STRINGS[13], className, STRINGS[7]);
	}

	void parseFields(byte sourceKey[], int startOffset)
	{
		debug.entry(STRINGS[13], className, STRINGS[9]);
		startOffset += 4;
		System.arraycopy(sourceKey, startOffset, keyId, 0, keyId.length);
		startOffset += keyId.length;
		System.arraycopy(sourceKey, startOffset, nonce, 0, nonce.length);
		startOffset += nonce.length;
		System.arraycopy(sourceKey, startOffset, checksum, 0, checksum.length);
		startOffset += checksum.length;
		formatVersion = sourceKey[startOffset++];
		keyType = sourceKey[startOffset++];
		keyStatus = sourceKey[startOffset++];
		keyAlgorithm = sourceKey[startOffset++];
		deviceFamily = sourceKey[startOffset++];
		deviceSubtype = sourceKey[startOffset++];
		resolveDeviceType();
		debug.exit(STRINGS[13], className, STRINGS[16]);
	}

	DeviceKeyRecord(DeviceKeyRecord lastKey, byte subtype,
			boolean incrementNonceFlag) throws KLMException
	{
		debug.entry(STRINGS[13], className, STRINGS[14]);
		totalLength = lastKey.getTotalLength();
		encodedKey = new byte[lastKey.getTotalLengthInt()];
		System.arraycopy(lastKey.getEncodedKey(), 0, encodedKey, 0, lastKey
				.getTotalLengthInt());
		byte nonce[] = new byte[4];
		if (incrementNonceFlag)
		{
			System
					.arraycopy(encodedKey, 24, nonce, 0,
							nonce.length);
			int localNonce = new BigInteger(nonce).add(BigInteger.ONE)
					.intValue();
			nonce = EkmSettings.intToFixedBytes(localNonce, 4);
			System
					.arraycopy(nonce, 0, encodedKey, 24,
							4);
		}
		encodedKey[28] = subtype;
		parseFields(encodedKey, 0);
		debug.exit(STRINGS[13], className, STRINGS[0]);
	}

	int getTotalLengthInt()
	{
		return totalLength.intValue();
	}

	BigInteger getTotalLength()
	{
		return totalLength;
	}

	byte[] getKeyId()
	{
		return keyId;
	}

	byte[] getNonce()
	{
		return nonce;
	}

	byte[] getChecksum()
	{
		debug.entry(STRINGS[13], className, STRINGS[12]);
		debug.exit(STRINGS[13], className, STRINGS[6]);
		return checksum;
	}

	byte getFormatVersion()
	{
		return formatVersion;
	}

	byte getKeyType()
	{
		return keyType;
	}

	byte getKeyStatus()
	{
		return keyStatus;
	}

	byte getKeyAlgorithm()
	{
		return keyAlgorithm;
	}

	byte[] getEncodedKey()
	{
		return encodedKey;
	}

	public byte getDeviceFamily()
	{
		return deviceFamily;
	}

	public byte getDeviceSubtype()
	{
		return deviceSubtype;
	}

	public void resolveDeviceType()
	{
		deviceTypeName = STRINGS[10];
		recognized = false;
		switch (deviceFamily)
		{
		case 0: // 00 Hex
			switch (deviceSubtype)
			{
			case 0:
				recognized = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				break;
			}
			break;
		case 16: // 10 Hex = 16 Decimal
			switch (deviceSubtype)
			{
			case 0:
				recognized = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				break;
			case 16:
			case 17:
				recognized = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592
						.ordinal();
				break;
			case 32:
			case 33:
				recognized = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO
						.ordinal();
				break;
			}
			break;
		case 17: // 11 Hex = 17 Decimal, LTO
			recognized = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		case 32: // 20 Hex = 32 Decimal, DS8K
			switch (deviceSubtype)
			{
			case 0:
			case 16: // 10 Hex = 16 Decimal
				recognized = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K
						.ordinal();
				break;
			}
			break;
		case 33: // 21 Hex = 33 Decimal, DS8K
			recognized = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
			break;
		}
	}

	public boolean isRecognized()
	{
		return recognized;
	}

	public void setRecognized(boolean recognized)
	{
		this.recognized = recognized;
	}

	public String getDeviceTypeName()
	{
		return deviceTypeName;
	}

	public int getDeviceTypeOrdinal()
	{
		return deviceTypeOrdinal;
	}

	public void setDeviceTypeName(String deviceTypeName)
	{
		this.deviceTypeName = deviceTypeName;
	}
	
	private static KLMException unwrapException(KLMException klmEx)
    {
    	return klmEx;
    }

	// Header (4) + key id (8) + nonce (12) + checksum (4) + six single-byte fields.
	private static final int MIN_RECORD_LENGTH = 4 + 8 + 12 + 4 + 6;

	private static KLMException invalidKeyRecord()
	{
		return new KLMException(2, 1, STRINGS[5], new Object[] { STRINGS[4] });
	}
}
