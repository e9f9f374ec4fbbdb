/*
 * Encodes and decodes a fixed binary message layout. The first byte carries four flag bits in its
 * high nibble, and the second byte is kept as is. Two zero bytes follow, then a reserved marker
 * 0x1a 0x00, a two-byte big-endian IV length with the IV, a tag 0x1b 0x00, and a two-byte key
 * length with the key. One constructor assembles this buffer from its parts, and the other hands a
 * slice of a larger buffer to parse, which checks bounds and markers before filling the same
 * fields. Every getter returns the field itself, so returned arrays are shared with the message.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * Data object class for EKM Messages
 *
 */

class EkmMessage {
    /**
     * Bit 7 of the first byte; flagB, flagC and flagD hold bits 6, 5 and 4.
     */
    byte  flagA;
    byte  flagB;
    byte  flagC;
    byte  flagD;
    /**
     * Second byte of the layout, stored and written without any change.
     */
    byte  secondByte;
    /**
     * Bytes 4 and 5 of the layout; the builder always writes 0x1a 0x00 here, and parse rejects any
     * other first byte or a nonzero second byte.
     */
    byte[] reserved = new byte[2];
    BigInteger ivLength;
    byte[] iv;
    /**
     * Holds 0x1b 0x00 after building; after parsing, it holds the bytes read, or stays all zero if
     * the message ends after the IV.
     */
    byte[] tag = new byte[2];
    BigInteger keyLength;
    byte[] key;
    /**
     * The full wire form: built here by the first constructor, or a copy of the parsed slice.
     */
    byte[] encoded;
    BigInteger encodedLength;
    
    /**
     * Tracing helper; each method logs entry and exit through it, including just before each
     * throw, so the trace stays paired.
     */
    private KMSDebug debug2 = KMSDebug.getInstance();
    private static String fileName;
    /**
     * Text looked up by index for trace calls and exception messages.
     */
    private static final String[] ekmMsgConst;

    static {
        // Decodes the message constants: each part is a sequence of length-prefixed,
        // XOR-masked chunks, the first part using key 101 and the second key 115.
        ekmMsgConst = new String[41];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\n';
        int pos = -1;
        int xorKey = 101;
        boolean lastPart = false;
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + partLength);
            char chars[] = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7)
                {
                    case 0: // '\0'
                        mask = 33;
                        break;

                    case 1: // '\001'
                        mask = 63;
                        break;

                    case 2: // '\002'
                        mask = 64;
                        break;

                    case 3: // '\003'
                        mask = 100;
                        break;

                    case 4: // '\004'
                        mask = 10;
                        break;

                    case 5: // '\005'
                        mask = 94;
                        break;

                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            ekmMsgConst[count++] = (new String(chars)).intern();
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\t';
            pos = -1;
            xorKey = 115;
            lastPart = true;
        }
        // fileName is taken from the table once it is filled, so every trace call passes the same
        // name.
        fileName = ekmMsgConst[2];
    }

    /**
     * Checks sizes before assigning any field, so a rejected iv or key leaves nothing half set.
     * With both present the buffer is 8 + 12 + 4 + 16 = 40 bytes; with both null it is 12 bytes.
     */
    EkmMessage(byte[] iv, byte[] key, byte a, byte b, byte c, byte d, byte e) throws KLMException 
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[28]);
        int length = 8; // flags, second byte, two unused bytes, reserved and iv length field
                        // Note; iv.length & key.length not included in this computation
        if (iv != null)
        {
            if (iv.length != 12)
            {
                debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[11], ekmMsgConst[5] + iv.length);
                throw new KLMException(2, 3, ekmMsgConst[22]);
            }    
        }
        if (key != null)
        {
            if (key.length != 16)
            {
                debug2.exit(ekmMsgConst[35],  fileName, ekmMsgConst[11], ekmMsgConst[15]);
                throw new KLMException(2, 4, ekmMsgConst[23]);
            }    
        }
        this.iv = iv;
        this.key = key;
        flagA = a;
        flagB = b;
        flagC = c;
        flagD = d;
        secondByte = e;
        reserved[0] = (byte) 0x1a;
        reserved[1] = (byte) 0x00;;
        if (iv == null)
        {
            this.ivLength = BigInteger.ZERO;
        } else  
        {
            // ivLength is always 12 here because of the check above.
            ivLength = new BigInteger("" + iv.length);
            length+= iv.length;
        }
        length+= 4;   // tag and key length field
        if (key == null) { 
            this.keyLength = BigInteger.ZERO;
        } else {
            this.keyLength = new BigInteger("" + key.length);
            length+= key.length;
        }
        this.encodedLength = new BigInteger("" + length);
        encoded = new byte[encodedLength.intValue()];
        int cursor = 0;
        // Each flag argument is expected to be 0 or 1; larger values spill into neighbouring bits.
        // For example, a=1, b=0, c=1, d=0 gives 0x80 | 0x20 = 0xA0.
        encoded[cursor++] = (byte) ((a << 7) | (b << 6) | (c << 5) | (d << 4));
        encoded[cursor++] = e;
        // Bytes 2 and 3 stay zero, because a new Java array starts zeroed.
        cursor++;
        cursor++;
        System.arraycopy(reserved, 0, encoded, cursor, reserved.length);
        cursor += reserved.length;
        if (iv != null)
        {
            encoded[cursor++] = (byte) 0x00;
            // IV length is written big-endian as 0x000c = 12, matching the earlier size check.
            encoded[cursor++] = (byte) 0x0c;
            System.arraycopy(iv, 0, encoded, cursor, iv.length);
            cursor+= iv.length;
        } else {
            encoded[cursor++] = (byte) 0x00;
            encoded[cursor++] = (byte) 0x00;
        }
        // The tag is set here rather than at declaration, so getTag returns 0x1b 0x00 on built
        // messages.
        tag[0] = 0x1b;
        tag[1] = 0x00;
        System.arraycopy(tag, 0, encoded, cursor, tag.length);
        cursor+= tag.length;
        if (key!= null) {
            encoded[cursor++] = (byte) 0x00;
            // Key length is written as 0x0010 = 16. The key is the last field, so the cursor is
            // not advanced after the copy.
            encoded[cursor++] = (byte) 0x10;
            System.arraycopy(key, 0, encoded, cursor, key.length);
        } else {
            encoded[cursor++] = (byte) 0x00;
            encoded[cursor++] = (byte) 0x00;
        } 
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[11]);
    }

    /**
     * Parses length bytes of msgBytes starting at offset; any failure is thrown out of parse as a
     * KLMException.
     */
    EkmMessage(byte[] msgBytes, int offset, int length) throws KLMException 
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[17]);
        parse(msgBytes, offset, length);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[26]);
    }

    /**
     * Fields are filled in wire order while the cursor advances. A zero IV length gives an empty
     * array rather than null, unlike the builder. The IV and key sizes are not required to be 12
     * and 16 here.
     */
    void parse(byte[] msgBytes, int offset, int length) throws KLMException 
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[34]);

        // Flags, reserved and iv length are required to be present;
        // the tag and key follow only when the message is long enough
        if (msgBytes == null || offset < 0 || length < 8 || length > msgBytes.length - offset)
        {
            debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20], ekmMsgConst[9]);
            throw new KLMException(2, 1, ekmMsgConst[33]);
        }
        int end = offset + length;
        int cursor = offset;
        this.flagA = (byte) ((msgBytes[cursor]  >> 7) & 1);
        // The byte is sign-extended to int, so shifting left by n and then arithmetic-right by 7
        // brings bit 7-n down to bit 0. For 0xA0 this yields A=1, B=0, C=1, D=0.
        this.flagB = (byte) (((msgBytes[cursor]<<1) >> 7) & 1);
        this.flagC = (byte) (((msgBytes[cursor]<<2) >> 7) & 1);
        this.flagD = (byte) (((msgBytes[cursor]<<3) >> 7) & 1);
        cursor++;
        this.secondByte = msgBytes[cursor];
        cursor++;
        cursor++;
        cursor++;
        System.arraycopy(msgBytes, cursor, reserved, 0, reserved.length);
        cursor+= reserved.length;
        if (! (reserved[0]==(byte) 0x1a && reserved[1] == (byte) 0x00))
        {
            debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20], ekmMsgConst[9]);
            throw new KLMException(2, 1, ekmMsgConst[33]);
        }
        byte test[] = new byte[2];
        test[0] = msgBytes[cursor];
        cursor++;
        test[1] = msgBytes[cursor];
        cursor++;
        // BigInteger reads the two bytes as signed big-endian: 0x00 0x0c gives 12, while 0x80 0x00
        // gives -32768, which checkFieldLength rejects.
        this.ivLength = new BigInteger(test);
        checkFieldLength(ivLength, cursor, end);
        iv = new byte[ivLength.intValue()];
        if (ivLength.intValue() != 0) {
            System.arraycopy(msgBytes, cursor, iv, 0, iv.length);
        }
        cursor+=ivLength.intValue();
        // When the tag section is skipped, key and keyLength are not assigned by this method.
        if (length > cursor + 1)
        {
            // next two bytes are tag
            if (end - cursor < tag.length + 2)
            {
                debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20], ekmMsgConst[27]);
                throw new KLMException(2, 1, ekmMsgConst[37]);
            }
            System.arraycopy(msgBytes, cursor, tag, 0, tag.length);
            cursor+= tag.length;
            if (! (tag[0]==(byte) 0x1b && reserved[1] == (byte) 0x00))
            {
                debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20], ekmMsgConst[27]);
                throw new KLMException(2, 1, ekmMsgConst[37]);
            }
            test = new byte[2];
            test[0] = msgBytes[cursor];
            cursor++;
            test[1] = msgBytes[cursor];
            cursor++;
            keyLength = new BigInteger(test);
            checkFieldLength(keyLength, cursor, end);
            key = new byte[keyLength.intValue()];
            if (keyLength.intValue() != 0) {
                // The cursor is not moved past the key, and any bytes after it are still kept in
                // encoded below.
                System.arraycopy(msgBytes, cursor, key, 0, key.length);
            }
        }
        encodedLength = new BigInteger("" + length);
        encoded = new byte[encodedLength.intValue()];
        // The whole slice is copied, so later changes to msgBytes do not affect encoded.
        System.arraycopy(msgBytes, offset, encoded, 0, encodedLength.intValue());
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20]);
    }

    /**
     * Accepts a length from zero up to the bytes left between cursor and end. For example, with
     * cursor 8 and end 20, a length of 12 passes and 13 fails.
     */
    private void checkFieldLength(BigInteger fieldLength, int cursor, int end) throws KLMException
    {
        int value = fieldLength.intValue();
        if (value < 0 || value > end - cursor)
        {
            debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[20], ekmMsgConst[9]);
            throw new KLMException(2, 1, ekmMsgConst[33]);
        }
    }
 
    /**
     * Returns 0 or 1 after parsing, or whatever value was passed to the builder.
     */
    byte getFlagA()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[21]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[21]);
        return flagA;
    }
    
    byte getFlagB()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[16]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[21]);
        return flagB;
    }
    
    byte getFlagC()
    {
        debug2.entry(ekmMsgConst[40], fileName, ekmMsgConst[14]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[18]);
        return flagC;
    } 
    
    byte getFlagD()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[3]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[24]);
        return flagD;
    } 
    
    /**
     * Returns the internal array; writing to it changes this message's reserved field.
     */
    byte[] getReserved()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[13]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[0]);
        return reserved;
    }
    
    /**
     * Returns 0 when the message was built with a null IV.
     */
    int getIvLength()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[36]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[10]);
        return ivLength.intValue();
    }

    byte[] getIv()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[12]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[19]);
        return iv;
    }
    
    byte[] getTag()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[32]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[6]);
        return tag;
    }
    
    int getKeyLength()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[30]); 
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[8]); 
        return keyLength.intValue();
    }

    /**
     * Null when built without a key; an empty array when a parsed key length is zero.
     */
    byte[] getKey()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[4]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[29]);
        return key;
    }
    
    byte getSecondByte()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[1]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[25]);
        return secondByte;
    }
    
    /**
     * The full slice length for parsed messages, which may extend past the key.
     */
    int getEncodedLength()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[39]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[38]);
        return encodedLength.intValue();
    }
    
    /**
     * Returns the internal buffer itself rather than a copy.
     */
    byte[] getEncoded()
    {
        debug2.entry(ekmMsgConst[35], fileName, ekmMsgConst[31]);
        debug2.exit(ekmMsgConst[35], fileName, ekmMsgConst[7]);
        return encoded;
    }
}
