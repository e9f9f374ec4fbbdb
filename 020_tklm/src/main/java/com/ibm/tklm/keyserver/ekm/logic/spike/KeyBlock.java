/*
 * Parses one fixed-layout key block out of a byte buffer. The constructor checks the two tag bytes
 * and the signed two-byte body length, bounds-checks the block and keeps a copy of it in raw, then
 * calls readHeader when the body is 40 bytes. readHeader reads the same bytes again from the
 * start, taking the tag, subtype, three flag bits and a 32-byte key. decodeText then turns the key
 * into text according to the encoding bit. The setters change bits after construction and do not
 * touch text.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyBlock {

    private KMSDebug debug = KMSDebug.getInstance();

    byte tag;

    byte subtype;

    byte encoding;

    byte keyFormat;

    byte keyFlag;

    byte reserved;

    /**
     * Always 32 bytes, allocated before readHeader copies into it; for an empty body it stays all
     * zero.
     */
    byte[] keyBytes;

    /**
     * Set only by decodeText, so it stays null when the body is empty.
     */
    String text;

    KeyBlock(byte[] b, int offset)
            throws KLMException
    {
        this.keyBytes = new byte[32];
        this.debug.entry(strings[19], caller, strings[25]);
        // The first two bytes must be 13 then 1, or the block is rejected before its length is
        // read.
        if ((b[offset] != 13) || (b[(offset + 1)] != 1)) {
            this.debug.exit(strings[19], caller, strings[13], strings[6] + b[offset] + b[(offset + 1)]);

            throw new KLMException(2, 1, strings[24], new Object[] { strings[10] });
        }

        byte[] length = new byte[2];
        length[0] = b[(offset + 2)];
        length[1] = b[(offset + 3)];
        // BigInteger reads the two bytes as a signed big-endian value: 0x00 0x28 gives 40, while
        // 0x80 0x00 gives a negative length that the check below rejects.
        this.bodyLength = new BigInteger(length);
        // The block is the body plus four bytes of tag and length, so a 40-byte body spans 44
        // bytes.
        this.totalLength = new BigInteger("" + (this.bodyLength.intValue() + 4));
        this.debug.trace(strings[19], caller, strings[17], strings[18] + this.bodyLength);

        // With b of 50 bytes and a total of 44, offsets 0 through 6 pass and offset 7 is rejected.
        if ((this.bodyLength.intValue() < 0) || (offset < 0) || (offset > b.length - this.totalLength.intValue())) {
            this.debug.exit(strings[19], caller, strings[12], strings[22]);
            throw new KLMException(2, 14, MessageCatalog.getInstance().getString(strings[2]));
        }

        this.raw = new byte[this.totalLength.intValue()];
        // raw keeps the tag and length bytes too, so getRaw returns exactly the bytes this block
        // occupied.
        System.arraycopy(b, offset, this.raw, 0, this.totalLength.intValue());

        // An empty body carries no key header
        if (this.bodyLength.intValue() == 0)
        {
            return;
        }
        // A non-empty body must be exactly the 40 bytes that readHeader's fixed layout reads.
        if (this.bodyLength.intValue() != 40) {
            this.debug.exit(strings[19], caller, strings[12], strings[22]);
            throw new KLMException(2, 14, MessageCatalog.getInstance().getString(strings[2]));
        }
        // The call passes offset, not offset + 4, because readHeader re-reads and rechecks the tag
        // and length itself.
        readHeader(b, offset);

        this.debug.exit(strings[19], caller, strings[1]);
    }

    /**
     * Does no bounds check of its own and relies on the constructor having confirmed that 44 bytes
     * fit. The layout is tag bytes at offset and +1, length at +2 and +3, tag at +4, subtype at
     * +5, flag byte at +11, and key at +12 through +43.
     */
    void readHeader(byte[] b, int offset)
            throws KLMException
    {
        this.debug.entry(strings[4], caller, strings[3]);

        int i = offset;
        byte[] tagBytes = new byte[2];
        tagBytes[0] = b[(i++)];
        tagBytes[1] = b[(i++)];
        int j = ((tagBytes[0] != 13 ? 1 : 0) | (tagBytes[1] != 1 ? 1 : 0));

        if (j != 0) {
            this.debug.exit(strings[19], caller, strings[26], strings[23] + tagBytes[0] + " " + tagBytes[1]);

            throw new KLMException(2, 1, strings[7], new Object[] { strings[9] });
        }

        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = b[(i++)];
        lengthBytes[1] = b[(i++)];

        this.tag = b[(i++)];
        this.subtype = b[(i++)];

        // Skip to the byte holding the key flag, format and encoding bits
        i += 5;
        // Bits 6, 5 and 4 of the flag byte give keyFlag, keyFormat and encoding, so 0x50 gives 1,
        // 0 and 1. The mask drops any sign bits the shift brings in.
        this.keyFlag = ((byte)((b[i] >> 6) & 0x01));
        this.keyFormat = (byte)((b[i] >> 5) & 0x01);
        this.encoding = (byte)((b[i] >> 4) & 0x01);
        i++;

        System.arraycopy(b, i, this.keyBytes, 0, this.keyBytes.length);

        // This runs after the flag byte is read, because the charset it picks depends on encoding.
        decodeText();

        this.debug.exit(strings[19], caller, strings[0]);
    }

    /**
     * An all-zero key gives a fixed table entry. Otherwise, with encoding 1 it tries two named
     * charsets in turn and then the platform default. Any other encoding value tries one named
     * charset before the default. A fallback is taken whenever the String constructor throws.
     */
    private void decodeText() {
        if (this.keyBytes != null) {
            boolean isZeroes = true;
            for (int i = 0; i < this.keyBytes.length; i++) {
                if (this.keyBytes[i] != 0) {
                    isZeroes = false;
                    break;
                }
            }

            if (isZeroes) {
                this.text = strings[11];
                return;
            }
            if (this.encoding == 1) {
                this.debug.trace(strings[19], caller, strings[16], strings[5]);

                try {
                    this.text = new String(this.keyBytes, strings[21]);
                    return;
                } catch (Exception localException2) {
                    this.debug.trace(strings[19], caller, strings[14], localException2);

                    try {
                        this.text = new String(this.keyBytes, strings[15]);
                        return;
                    }
                    catch (Exception localException3)
                    {
                        this.text = new String(this.keyBytes);
                        return;
                    }
                }
            }

            try {
                this.text = new String(this.keyBytes, strings[20]);
            }
            catch (Exception localException4)
            {
                this.text = new String(this.keyBytes);
            }
        }
    }

    BigInteger bodyLength;

    BigInteger totalLength;

    byte[] raw;

    int getTotalLength()
    {
        return this.totalLength.intValue();
    }

    /**
     * Returns the field itself, so callers share this array.
     */
    byte[] getRaw() {
        return this.raw;
    }

    byte getTag() {
        return this.tag;
    }

    byte getSubtype() {
        return this.subtype;
    }

    public byte getEncoding()
    {
        return this.encoding;
    }

    /**
     * Only the bit changes; text keeps what was decoded during construction.
     */
    public void setEncoding(byte encoding)
    {
        this.encoding = encoding;
    }

    public byte getKeyFormat() {
        return this.keyFormat;
    }

    public void setKeyFormat(byte keyFormat) {
        this.keyFormat = keyFormat;
    }

    public byte getKeyFlag() {
        return this.keyFlag;
    }

    public void setKeyFlag(byte keyFlag) {
        this.keyFlag = keyFlag;
    }

    byte getReserved() {
        return this.reserved;
    }

    byte[] getKeyBytes() {
        return this.keyBytes;
    }

    String getText() {
        return this.text;
    }

    private static String caller;

    private static final String[] strings;

    // Decodes the obfuscated string table, segment by segment
    static
    {
        String[] as1 = new String[27];
        int i1 = 0;
        String str = "";
        int strLength = str.length();
        int segLength = 5;
        int j = -1;
        int key = 13;
        boolean secondPart = false;

        while (true) {
            j++;
            String str1 = str.substring(j, j + segLength);
            char[] arr = str1.toCharArray();
            int k = 0;
            do {
                int b;
                switch (k % 7) {
                case 0:
                    b = 116;break;
                case 1:
                    b = 75;break;
                case 2:
                    b = 82;break;
                case 3:
                    b = 3;break;
                case 4:
                    b = 33;break;
                case 5:
                    b = 58;break;
                default:
                    b = 53;
                }
                arr[k] = ((char)(arr[k] ^ key ^ b));
                k++;
            } while (k < arr.length);
            String str2 = new String(arr).intern();
            as1[(i1++)] = str2;
            // After each segment, the next character gives the next segment's length. One switch
            // to a second source with its own length and key ends the loop after that source.
            if ((j += segLength) < strLength) {
                segLength = str.charAt(j);
                continue;
            }
            if (secondPart) {
                break;
            }
            str = "";
            strLength = str.length();
            segLength = 10;
            j = -1;
            key = 40;
            secondPart = true;
        }
        // caller is one fixed table entry, passed to every debug call in this class.
        caller = as1[8];
        strings = as1;
    }
}
