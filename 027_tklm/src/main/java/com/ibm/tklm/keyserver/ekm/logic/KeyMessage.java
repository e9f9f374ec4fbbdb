/*
 * Holds a fixed-layout key record that is either parsed from a received buffer or built from an
 * int value. Parsing copies the record bytes into data and reads the marker at position 0, the
 * type at 1, a two-byte signed value at 7 and 8, and the flag at 9. The int constructor writes
 * those same positions into a fresh array. In both paths bytes 2 to 6 are skipped, and parsing
 * rejects any record whose marker is not 85.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyMessage
{
    byte marker;
    byte type;
    BigInteger value;
    byte flag;
    byte[] data;
    BigInteger length;

    private KMSDebug debugger = KMSDebug.getInstance();
    private static String logSource;
    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[11];
        for(int idx = 0; idx < strings.length; idx++)
        {
            strings[idx] = unmask(mask(""));
        }
        STRINGS = strings;
        logSource = unmask(mask(""));
    }

    /**
     * Delegates to parse, so any KLMException it throws for bad bounds or a wrong marker passes to
     * the caller.
     */
    KeyMessage(byte[] data, int offset, int length)
            throws KLMException
    {
        debugger.entry(STRINGS[0], logSource, STRINGS[10]);
        parse(data, offset, length);

        debugger.exit(STRINGS[0], logSource, STRINGS[10]);
    }

    KeyMessage(int value) throws KLMException
    {
        debugger.entry(STRINGS[0], logSource, STRINGS[6]);

        this.value = new BigInteger("" + value);
        marker = 85;
        type = 16;
        flag = 0;
        // The record length comes from a parsed string constant and must be at least 10 because
        // the flag is written at index 9; bytes 2 to 6 stay zero.
        length = new BigInteger(STRINGS[5]);
        data = new byte[length.intValue()];

        // intToFixedBytes is asked for exactly two bytes, matching the two slots at positions 7
        // and 8 that parse reads back.
        final int FIXED_LENGTH = 2;

        int idx = 0;
        data[idx++] = marker;
        data[idx++] = type;

        idx += 5;
        System.arraycopy(
                EkmSettings.intToFixedBytes(value, FIXED_LENGTH),
                0, data, idx, FIXED_LENGTH);

        idx += FIXED_LENGTH;
        data[idx++] = flag;

        debugger.exit(STRINGS[0], logSource, STRINGS[6]);
    }

    void parse(byte[] buf, int offset, int length) throws KLMException
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[2]);
        // Rejects null, negative or out-of-range bounds, and buffers with fewer than 10 bytes
        // after offset, so the fixed reads up to offset+9 stay inside buf. For example, a 12-byte
        // buffer with offset 3 leaves 9 bytes and is rejected. The length argument may still be
        // under 10, because the fields are read from buf rather than from the copied data.
        if(buf == null || offset < 0 || length < 0
                || offset > buf.length
                || length > buf.length - offset
                || buf.length - offset < 10)
        {
            debugger.exit(STRINGS[0], logSource, STRINGS[2], STRINGS[3]);
            throw new KLMException(2, 1, STRINGS[3]);
        }
        marker = buf[offset];
        // Marker and length are assigned before the marker check, so they are already set on this
        // object when the mismatch below throws.
        this.length = new BigInteger("" + length);

		// The marker must equal 85, the value the int constructor writes.
		if(buf[offset]!=85)
        {
            debugger.exit(STRINGS[0], logSource, STRINGS[2], STRINGS[3]);
			throw new KLMException(2, 1, STRINGS[3]);
        }
		data = new byte[length];
		System.arraycopy(buf, offset, data, 0, length);
        int i = 1;
        type = buf[offset+i++];
        i += 5;
        byte[] valueB = new byte[2];
        valueB[0] = buf[offset+i++];
        valueB[1] = buf[offset+i++];
        // BigInteger reads the two bytes as big-endian two's complement, so 0x01 0x02 gives 258
        // and 0x80 0x00 gives -32768; getValue returns this signed result.
        value = new BigInteger(valueB);
        flag = buf[offset+i++];
		debugger.exit(STRINGS[0], logSource, STRINGS[2]);
    }

    int getLength()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[4]);
		debugger.exit(STRINGS[0], logSource, STRINGS[4]);
        return length.intValue();
    }

    byte[] getData()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[1]);
		debugger.exit(STRINGS[0], logSource, STRINGS[1]);
        return data;
    }

    byte getMarker()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[9]);
		debugger.exit(STRINGS[0], logSource, STRINGS[9]);
        return marker;
    }

    int getValue()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[7]);
		debugger.exit(STRINGS[0], logSource, STRINGS[7]);
        return value.intValue();
    }

    byte getFlag()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[8]);
		debugger.exit(STRINGS[0], logSource, STRINGS[8]);
        return flag;
    }

    // First step of restoring a masked string constant
    private static char[] mask(String str)
    {
         char[] buf = str.toCharArray();
         // Only a one-character string has its character XORed with 0x27; longer strings pass
         // through unchanged.
         if(buf.length == 1)
             buf[0] ^= 0x27;
         return buf;
    }

    // Second step of restoring a masked string constant
    private static String unmask(char[] buf)
    {
         for(int i = 0; i < buf.length; i++)
         {
                int key;
                // The XOR key depends on the position modulo 5, and applying the same key twice
                // returns the original character.
                switch(i % 5)
                {
                    case 0: key = 48; break;
                    case 1: key = 40; break;
                    case 2: key = 53; break;
                    case 3: key = 113; break;
                    default: key = 39;
                }
                buf[i] ^= key;
         }

         return new String(buf).intern();
    }
}
