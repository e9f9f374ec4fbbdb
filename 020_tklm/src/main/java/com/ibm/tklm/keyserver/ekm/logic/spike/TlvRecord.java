/*
 * Holds one type-length-value record. The first constructor builds the encoded bytes from a type,
 * flags and data; the second parses a record from a buffer through parse. The encoded form is a
 * type byte, a flags byte, a two-byte data length and the data, four bytes longer than the data.
 * Parsing accepts only 12 data bytes and keeps copies of both the data and the whole 16-byte
 * record.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class TlvRecord {

    private KMSDebug debug = KMSDebug.getInstance();

    BigInteger dataLength;

    byte type;

    byte flags;

    BigInteger totalLength;

    byte[] data;

    byte[] encoded;

    /**
     * Only encoded and totalLength are filled here; data and dataLength stay unset, so getData
     * returns null for a built record.
     */
    TlvRecord(byte typeValue, byte flagsValue, byte[] TlvRecordData)
            throws KLMException
    {
        this.debug.entry(strings[1], caller, strings[9]);

        // Four header bytes plus the data, so 12 data bytes give 16.
        int encodedLength = 4 + TlvRecordData.length;
        this.totalLength = new BigInteger("" + encodedLength);
        this.encoded = new byte[encodedLength];
        int i = 0;

        this.type = typeValue;
        this.encoded[(i++)] = this.type;

        // Only the low three bits of the flags are kept, sign-extended
        byte ff = (byte)(flagsValue << 5);this.flags = ((byte)(ff >> 5));
        // flagsValue 5 (binary 101) shifts to 0xA0, and the signed shift back stores -3;
        // flagsValue 3 stays 3.
        this.encoded[(i++)] = this.flags;

        // The two-byte length from EkmSettings.intToFixedBytes goes right after the flags byte.
        byte[] length = EkmSettings.intToFixedBytes(TlvRecordData.length, 2);
        System.arraycopy(length, 0, this.encoded, i, 2);
        i += 2;
        System.arraycopy(TlvRecordData, 0, this.encoded, i, TlvRecordData.length);
        i += TlvRecordData.length;

        this.debug.exit(strings[1], caller, strings[10]);
    }

    TlvRecord(byte[] b, int offset)
            throws KLMException
    {
        this.debug.entry(strings[3], caller, strings[8]);
        parse(b, offset);
        this.debug.exit(strings[1], caller, strings[5]);
    }

    /**
     * Reads the four header bytes at offset, then requires exactly 12 data bytes that fit inside
     * b.
     */
    void parse(byte[] b, int offset)
            throws KLMException
    {
        int i = offset;

        this.type = b[(i++)];

        // Here the flags byte stays shifted left by five and is not shifted back, so a stored 3
        // reads as 0x60.
        byte ff = (byte)(b[(i++)] << 5);this.flags = ff;

        byte[] dataLengthBytes = new byte[2];

        dataLengthBytes[0] = b[(i++)];
        dataLengthBytes[1] = b[(i++)];
        // A signed big-endian read, so 0x00 0x0C gives 12.
        this.dataLength = new BigInteger(dataLengthBytes);

        // Any other length is rejected, negative ones included.
        if (this.dataLength.intValue() != 12) {
            this.debug.trace(strings[1], caller, strings[7], strings[0] + this.dataLength.intValue());
            throw new KLMException(2, 1, MessageCatalog.getInstance().getString(strings[4]));
        }

        // i is offset + 4 here, so this requires offset + 16 to be at most b.length.
        if (i > b.length - this.dataLength.intValue()) {
            this.debug.trace(strings[1], caller, strings[7], strings[0] + this.dataLength.intValue());
            throw new KLMException(2, 1, MessageCatalog.getInstance().getString(strings[4]));
        }

        this.data = new byte[this.dataLength.intValue()];

        System.arraycopy(b, i, this.data, 0, this.dataLength.intValue());

        this.totalLength = new BigInteger("" + (this.dataLength.intValue() + 4));

        this.encoded = new byte[this.totalLength.intValue()];
        // encoded repeats the whole record, header included, starting at offset.
        System.arraycopy(b, offset, this.encoded, 0, this.totalLength.intValue());

        this.debug.exit(strings[1], caller, strings[6]);
    }

    int getTotalLength()
    {
        return this.totalLength.intValue();
    }

    byte[] getEncoded()
    {
        return this.encoded;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public byte getType() {
        return this.type;
    }

    private static String caller;

    private static final String[] strings;

    // Decodes the obfuscated string table, segment by segment
    static
    {
        String[] as1 = new String[11];
        int i1 = 0;
        String str = "";
        int strLength = str.length();
        int segLength = 44;
        int j = -1;
        int key = 99;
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
                    b = 50;break;
                case 1:
                    b = 127;break;
                case 2:
                    b = 31;break;
                case 3:
                    b = 67;break;
                case 4:
                    b = 33;break;
                case 5:
                    b = 122;break;
                default:
                    b = 86;
                }
                arr[k] = ((char)(arr[k] ^ key ^ b));
                k++;
            } while (k < arr.length);
            String str2 = new String(arr).intern();
            as1[(i1++)] = str2;
            if ((j += segLength) < strLength) {
                segLength = str.charAt(j);
                continue;
            }
            if (secondPart) {
                break;
            }
            str = "";
            strLength = str.length();
            segLength = 20;
            j = -1;
            key = 27;
            secondPart = true;
        }
        // caller is one fixed table entry, passed to every debug call in this class.
        caller = as1[2];
        strings = as1;
    }
}
