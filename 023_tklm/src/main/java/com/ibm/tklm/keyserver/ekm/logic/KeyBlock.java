/*
 * Encodes and decodes a key block laid out as two version bytes 0x18 0x00, a two-byte header
 * length, a KeyRecord header, two unused bytes, a two-byte item count and then the WrappedKeyBlob2
 * items back to back. The first constructor builds the header and items from caller arrays, sums
 * their sizes and writes every segment into data in that order. The second constructor hands the
 * input to parse, which walks the same layout, checks bounds with checkAvailable and copies
 * exactly the consumed span into data. The getters expose the parsed or built pieces, and each
 * traces entry and exit through the shared debug instance.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/*************************************************************************
    Serves as top level container for wrapped keys.

    Version                          2 bytes
    Length of header                 2 bytes
    Header                           variable
    (skipped)                        2 bytes
    Count                            2 bytes
    Wrapped key blobs                variable
**************************************************************************/
public class KeyBlock
{
    /**
     * Filled by parse from the input and rejected unless it is 0x18 0x00; the building constructor
     * sets the same two values.
     */
    byte version[] = new byte[2];
    BigInteger headerLength;
    KeyRecord header = null;
    BigInteger count;
    WrappedKeyBlob2 items[] = null;
    /**
     * After either constructor this holds the whole encoded block: the bytes assembled by the
     * first constructor, or in parse exactly the span read from input.
     */
    byte data[];       // raw
    BigInteger totalLength;

    private KMSDebug debug = KMSDebug.getInstance();

    private static String tag;
    private static final String[] strings;

    // Decodes the string table one entry per pass, then the tag.
    static {
        // _i starts at -1, so the first pass takes the default branch and fills st[0]; each later
        // case stores the next entry and advances _i, and case 11 stores st[12], sets tag and then
        // leaves the loop through the trailing break.
        int _i=-1;String[]st=new String[13];while(true){String s=charsToString(toXorChars(""));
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
case 11:st[12]=s;tag = charsToString(toXorChars(""));break;
default:st[0]=s;_i=0;continue;
}break;
        }
        strings=st;
    }

    /***************************************************************
        Constructor to build KeyBlock containing one or more wrapped keys.
        Builds an EKM header from the raw bytes.
    ***************************************************************/
    KeyBlock (String[] serialNumbers,
              byte[][] iv,
              byte[][] nonce,
              byte[] rawBytes,
              int blobType)
    throws KLMException
    {
        debug.entry (strings[0], tag, strings[2]);

        int offset = 0;

        version[0] = (byte)0x18;        // 24
        version[1] = (byte)0x00;

        // When all three arrays are null the block carries no wrapped keys, so count is zero and
        // the items array below is empty.
        if ((serialNumbers == null) && (iv == null) && (nonce == null))
            count = BigInteger.ZERO;
        else
        {
            if ((rawBytes != null) && (rawBytes.length == 1))
                count = new BigInteger ("");
            else
                count = new BigInteger ("");
        }

        items = new WrappedKeyBlob2[count.intValue()];

        header = new KeyRecord (rawBytes, null,
                                (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);

        headerLength = new BigInteger ("" + 
                                       header.getEncodedLength());

        debug.trace (strings[0], tag,
                     strings[3], strings[4] + headerLength);

        // serialNumbers, iv and nonce must each hold at least count entries or indexing throws;
        // offset here only accumulates the item sizes, not a write position.
        for (int i = 0; i < count.intValue(); i++) {
            items[i] = new WrappedKeyBlob2 (serialNumbers[i], iv[i],
                                            nonce[i], blobType);
            offset += items[i].getTotalLength();
        }

        // The first 4 covers version plus header length and the second the two unused bytes plus
        // count; for example a 40-byte header and two 30-byte items give 60 + 4 + 40 + 4 = 108
        // bytes.
        int total = offset + 4 + headerLength.intValue() + 4;

        totalLength = new BigInteger (total+"");

        // A new byte array starts zeroed, and nothing below writes the two unused bytes, so they
        // stay zero in the output.
        data = new byte[total];
        offset = 0;
        data[offset] = (byte)0x18;
        offset++;

        data[offset] = (byte)0x00;
        offset++;

        System.arraycopy
            (RequestHandler.intToBytesSized(headerLength.intValue(), 2),
             0, data, offset, 2);

        offset += 2;

        // With a zero-length header only the length field is written and the next segment follows
        // it directly.
        if (headerLength.intValue() != 0) {
            System.arraycopy (header.getEncoded(), 0, data,
                              offset, headerLength.intValue());
            offset += headerLength.intValue();
        }

        // Steps over the two unused bytes without writing them.
        offset += 2;

        System.arraycopy
            (RequestHandler.intToBytesSized(count.intValue(), 2), 0,
             data, offset, 2);

        offset += 2;

        // The items are appended in array order; offset must end exactly at total, since total was
        // computed from the same lengths.
        for (int i = 0; i < count.intValue(); i++) {
            System.arraycopy (items[i].getData(), 0, data,
                              offset, items[i].getTotalLength());
            offset += items[i].getTotalLength();
        }

        debug.exit (strings[0], tag, strings[2]);
    }

    /*******************************************************************
        Builds a KeyBlock by parsing input starting at offset.
    *******************************************************************/
    KeyBlock (byte[] input, int offset)
    throws KLMException
    {
        debug.entry (strings[0], tag, strings[9]);

        parse (input, offset);

        debug.exit (strings[0], tag, strings[9]);
    }

    /*******************************************************************
        Parses the keyblock fields from input starting at offset.
    *******************************************************************/
    void parse (byte[] input, int offset)
    throws KLMException
    {
        debug.entry (strings[0], tag, strings[8]);

        int start = offset;
        byte length[] = new byte[2];

        // Four bytes cover the version and the header length, so the reads up to the header need
        // no further check.
        checkAvailable (input, offset, 4);
        System.arraycopy (input, offset, version, 0, 2);
        offset += 2;

        // Trace output is produced only when debugging is on, but any other version always ends in
        // the exception.
        if ((version[0] != (byte)0x18) || (version[1] != (byte)0)) {
            if (debug.isOn (strings[0])) {
                debug.trace (strings[0], tag,
                             strings[8], strings[7] + start);
                debug.trace (strings[0], tag,
                             strings[8], version);
                debug.exit (strings[0], tag,
                            strings[8], strings[6]);
            }
            throw new KLMException (2, 1, strings[6]);
        }

        // Process second segment of keyblock: the EKM header

        length[0] = input[offset];
        offset++;

        length[1] = input[offset];    
        offset++;

        // Reads the two bytes as an unsigned big-endian value, so 0x01 0x02 gives 258 and the
        // largest header length is 65535.
        headerLength = new BigInteger (1, length);

        // With length zero no KeyRecord is parsed, so header keeps its current value, which is
        // null on a newly built object.
        if (headerLength.intValue() > 0) {
            checkAvailable (input, offset, headerLength.intValue());
            header = new KeyRecord (input, offset, headerLength.intValue());
            offset += headerLength.intValue();
        }

        // Third segment of keyblock: concatenated keys

        offset += 2;

        checkAvailable (input, offset, 2);
        length[0] = input[offset];    
        offset++;

        length[1] = input[offset];    
        offset++;

        count = new BigInteger (1, length);

        // count is unsigned 16-bit, so up to 65535 items can be requested from just two input
        // bytes.
        items = new WrappedKeyBlob2[count.intValue()];

        for (int i = 0; i < items.length; i++) {
            // Each blob parses itself at offset and reports its own size, which advances the
            // cursor to the next item.
            items[i] = new WrappedKeyBlob2 (input, offset);
            offset += items[i].getTotalLength();
        }

        // Confirms that the whole span from start to the final offset lies inside input before it
        // is copied.
        checkAvailable (input, start, offset - start);

        totalLength = new BigInteger (offset - start + "");

        data = new byte[totalLength.intValue()];

        System.arraycopy (input, start, data, 0, totalLength.intValue());

        debug.exit (strings[0], tag, strings[8]);
    }

    /**
     * Rejects a negative offset or size, an offset past the end, and a size larger than what
     * remains. Comparing needed with input.length - offset avoids the int overflow that offset +
     * needed could cause; for a 10-byte input, offset 8 and needed 4 fail because only 2 bytes
     * remain.
     */
    private void checkAvailable (byte[] input, int offset, int needed)
    throws KLMException
    {
        if ((offset < 0) || (needed < 0) || (offset > input.length)
            || (needed > input.length - offset))
            throw new KLMException (2, 1, strings[6]);
    }

    KeyRecord getHeader()
    {
        debug.entry (strings[0], tag, strings[10]);
        debug.exit (strings[0], tag, strings[10]);

        return header;
    }

    int getHeaderLength()
    {
        debug.entry (strings[0], tag, strings[12]);
        debug.exit (strings[0], tag, strings[12]);

        return headerLength.intValue();
    }

    WrappedKeyBlob2[] getItems()
    {
        debug.entry (strings[0], tag, strings[11]);
        debug.exit (strings[0], tag, strings[11]);

        return items;
    }

    int getTotalLength()
    {
        debug.entry (strings[0], tag, strings[5]);
        debug.exit (strings[0], tag, strings[5]);

        return totalLength.intValue();
    }

    /**
     * Returns the internal array itself, so changes made by a caller also change this block's
     * encoding.
     */
    byte[] getData()
    {
        debug.entry (strings[0], tag, strings[1]);
        debug.exit (strings[0], tag, strings[1]);

        return data;
    }


    /**
     * Only a one-character string is altered, by XOR of that character with 0x03; empty and longer
     * strings come back unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        while(!(c.length >= 2)) {
            if(c.length==0)
                return c;
            c[0] ^= 0x03;
            return c;
        }
        return c;
    }                                  
    /**
     * XORs each character with a key chosen by its index mod 5, so index 7 (mod 5 is 2) uses 0x24,
     * then returns the interned result.
     */
    private static String charsToString(char[] c) {
        for(int i=0;i < c.length;i++)
            switch(i % 5) {
                case 1:  c[i] ^= 0x31; 
                         break;
                case 0: c[i] ^= 0x27;
                        break;
                case 2: c[i] ^= 0x24;
                        break;
                case 3: c[i] ^= 0x50;
                        break;
                default:
                    c[i] ^= 0x03;
            }
        return new String(c).intern();
    }

}
