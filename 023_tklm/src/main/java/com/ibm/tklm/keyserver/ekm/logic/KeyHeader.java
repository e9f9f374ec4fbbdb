/*
 * Decodes a fixed 34-byte header and keeps a copy of its raw bytes. The layout is a marker 2,0, a
 * two-byte length, 8 bytes iv, 12 bytes nonce, 4 bytes checksum, four flag bytes, status and mode.
 * The first constructor validates the marker and length against the source array before copying
 * and parsing. The second copies another header's raw bytes, can add one to the four-byte value at
 * offset 24, writes the given status byte at offset 28, and then re-parses. Both constructors
 * route through parseFields, which has no bounds checks of its own.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyHeader
{
    /**
     * Per parseFields: the 4 marker and length bytes, iv, nonce, checksum and six single bytes sum
     * to 4 + 8 + 12 + 4 + 6 = 34, the minimum length accepted.
     */
    byte iv[] = new byte[8];
    byte nonce[] = new byte[12];
    byte checksum[] = new byte[4];
    byte flags1;
    byte flags2;
    byte flags3;
    byte flags4;
    byte status;
    byte mode;

    BigInteger length;  // raw length
    byte[] raw;  

    private KMSDebug debug = KMSDebug.getInstance();

    private static String tag;
    private static final String[] strings;

    // Decodes the string table one entry per pass, then the tag.
    static {
        int _i=-1;String[]st=new String[15];while(true){String s=charsToString(toXorChars(""));
switch(_i)
{case 0:st[1]=s;_i=1;continue;
case 1:st[2]=s;_i=2;continue;
case 2:st[3]=s;_i=3;continue;
case 3:st[4]=s;_i=4;continue;
case 4:st[5]=s;_i=5;continue;
case 5:st[6]=s;_i=6;continue;
case 6:st[7]=s;_i=7;continue;
case 7:st[8]=s;_i=8;continue;
case 8:st[9]=s;_i=9;continue;
case 9:st[10]=s;_i=10;continue;
case 10:st[11]=s;_i=11;continue;
case 11:st[12]=s;_i=12;continue;
case 12:st[13]=s;_i=13;continue;
case 13:st[14]=s;tag = charsToString(toXorChars(""));break;
default:st[0]=s;_i=0;continue;
}break;
        }
        strings=st;
    }

    /**
     * Parses a header that starts at index in raw and copies length bytes from there.
     */
    public KeyHeader (byte[] raw, int index)
    throws KLMException
    {
        debug.entry (strings[0], tag, strings[8]);

        // Ensures that the four marker and length bytes exist at index before they are read.
        if ((index < 0) || (raw.length < 4) || (index > raw.length - 4)) {
            throw new KLMException (2, 1, strings[7]);
        }
        if ((raw[index] != 2) || (raw[index+1] != 0)) {
            throw new KLMException (2, 1, strings[7]);
        }
        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = raw[index+2];
        lengthBytes[1] = raw[index+3];
        // The length is read as unsigned big-endian, so 0x00 0x22 gives 34.
        length = new BigInteger (1, lengthBytes);
        length = length.add ( new BigInteger(""));

        // The length must cover every byte parseFields reads and must not run past the end of the
        // source array.
        if ((length.intValue() < 34) || (length.intValue() > raw.length - index)) {
            throw new KLMException (2, 1, strings[7]);
        }

        this.raw = new byte[length.intValue()];
        System.arraycopy (raw, index, this.raw, 0, length.intValue());

        // parseFields reads from the source array at index, the same bytes just copied into
        // this.raw.
        parseFields (raw, index);

        debug.exit (strings[0], tag, strings[8]);
    }

    /**
     * The copy is separate from the source's array, so the edits below leave sourceHeader
     * unchanged.
     */
    public KeyHeader (KeyHeader sourceHeader,
                      byte status, boolean incrementCounter)
    throws KLMException
    {
        debug.entry (KeyHeader.strings[0], tag, KeyHeader.strings[11]);

        this.length = sourceHeader.getLengthNumber();

        raw = new byte[sourceHeader.getLength()];

        System.arraycopy (sourceHeader.getRaw(), 0, raw, 0, sourceHeader.getLength());

        // The four bytes at offset 24 are read as a signed big-endian integer, so 00 00 00 05
        // becomes 6 after the increment.
        if (incrementCounter) {
            byte[] currentCount = new byte[4];
            System.arraycopy (this.raw, 24, currentCount, 0, currentCount.length);

            BigInteger currentCountBI = new BigInteger (currentCount);

            currentCountBI =
                currentCountBI.add (BigInteger.ONE);

            System.arraycopy
                (RequestHandler.intToBytesSized
                 (currentCountBI.intValue(), 4), 0, this.raw, 24, 4);
        }
        // Written after the optional increment and before parseFields, so the parsed fields come
        // from the edited copy.
        raw[28] = status;

        parseFields (raw, 0);

        debug.exit (KeyHeader.strings[0], tag, KeyHeader.strings[11]);
    }

    /**
     * Callers must ensure that 34 bytes exist from offset; both constructors do this by checking
     * or by copying a header that was already checked.
     */
    void parseFields (byte[] input, int offset) 
    {
        debug.entry (strings[0], tag, strings[1]);

        // Skips the two marker bytes and the two length bytes.
        offset += 4;

        System.arraycopy (input, offset, iv, 0, 8);
        offset += 8;

        System.arraycopy (input, offset, nonce, 0, 12);
        offset += 12;

        System.arraycopy (input, offset, checksum, 0, 4);
        offset += 4;

        flags1 = input[offset];    
        offset++;

        flags2 = input[offset];    
        offset++;

        flags3 = input[offset];    
        offset++;

        flags4 = input[offset];    
        offset++;

        status = input[offset];
        offset++;

        mode = input[offset];
        offset++;

        debug.exit (strings[0], tag, strings[1]);
    }

    public int getLength() 
    {
        debug.entry (strings[0], tag, strings[12]);
        debug.exit (strings[0], tag, strings[12]);

        return length.intValue();
    }

    public BigInteger getLengthNumber()
    {
        debug.entry (strings[0], tag, strings[9]);
        debug.exit (strings[0], tag, strings[9]);

        return length;
    }

    public byte[] getIv()
    {
        debug.entry (strings[0], tag, strings[2]);
        debug.exit (strings[0], tag, strings[2]);

        return iv;
    }

    public byte[] getNonce()
    {
        debug.entry (strings[0], tag, strings[14]);
        debug.exit (strings[0], tag, strings[14]);

        return nonce;
    }

    public byte[] getChecksum()
    {
        debug.entry (strings[0], tag, strings[4]);
        debug.exit (strings[0], tag, strings[4]);

        return checksum;
    }

    public byte getFlags1()
    {
        debug.entry (strings[0], tag, strings[10]);
        debug.exit (strings[0], tag, strings[10]);

        return flags1;
    }

    public byte getFlags2()
    {
        debug.entry (strings[0], tag, strings[3]);
        debug.exit (strings[0], tag, strings[3]);

        return flags2;
    }

    public byte getFlags3()
    {
        debug.entry (strings[0], tag, strings[5]);
        debug.exit (strings[0], tag, strings[5]);

        return flags3;
    }

    public byte getFlags4()
    {
        debug.entry (strings[0], tag, strings[6]);
        debug.exit (strings[0], tag, strings[6]);

        return flags4;
    }

    /**
     * Returns the internal array itself, so changes made by a caller also change this header's raw
     * bytes.
     */
    public byte[] getRaw()
    {
        debug.entry (strings[0], tag, strings[13]);
        debug.exit (strings[0], tag, strings[13]);

        return raw;
    }

    public byte getStatus()
    {
        return status;
    }

    public byte getMode()
    {
        return mode;
    }


    /**
     * Only a one-character string is altered, by XOR of that character with 0x23; empty and longer
     * strings come back unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        while(!(c.length >= 2)) {
            if(c.length==0)
                return c;
            c[0] ^= 0x23;
            return c;
        }
        return c;
    }                                  
    /**
     * XORs each character with a key chosen by its index mod 5, so index 6 (mod 5 is 1) uses 0x20,
     * then returns the interned result.
     */
    private static String charsToString(char[] c) {
        for(int i=0;i < c.length;i++)
            switch(i % 5) {
                case 1:  c[i] ^= 0x20; 
                         break;
                case 0: c[i] ^= 0x05;
                        break;
                case 2: c[i] ^= 0x4A;
                        break;
                case 3: c[i] ^= 0x79;
                        break;
                default:
                    c[i] ^= 0x23;
            }
        return new String(c).intern();
    }

}
