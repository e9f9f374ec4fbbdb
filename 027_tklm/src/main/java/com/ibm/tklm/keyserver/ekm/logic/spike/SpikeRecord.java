/*
 * Encodes and parses a record made of a type byte, a flags byte, a 2-byte data length and the
 * data. The three-argument constructor builds the encoded form from its inputs. The offset
 * constructor calls parse, which reads a record out of a larger buffer and rejects any data length
 * other than 12. Tracing labels come from STRINGS, which the static block fills.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class SpikeRecord {
    byte type;
    BigInteger dataLength;
    byte flags;
    byte[] data;
    byte[] encoded;
    BigInteger encodedLength;

    private KMSDebug logger = KMSDebug.getInstance();

    private static String logSource;

    private static final String[] STRINGS;

    static {
        String[] magicValues = new String[6];
        magicValues[0] = toDecodedString(toXorChars(""));
        magicValues[1] = toDecodedString(toXorChars(""));
        magicValues[2] = toDecodedString(toXorChars(""));
        magicValues[3] = toDecodedString(toXorChars(""));
        magicValues[4] = toDecodedString(toXorChars(""));
        magicValues[5] = toDecodedString(toXorChars(""));
        STRINGS = magicValues;

        logSource = toDecodedString(toXorChars(""));
    }

    /**
     * Builds a record of 4 + d.length bytes; 12 data bytes give a 16-byte record. Only type,
     * flags, encoded and encodedLength are set here, so getData returns null for a record built
     * this way.
     */
    SpikeRecord(byte t, byte r, byte[] d) throws KLMException {
        logger.entry(STRINGS[0], logSource, STRINGS[2]);
        int recordLength = 2 + d.length + 2;
        encodedLength = new BigInteger("" + recordLength);
        encoded = new byte[recordLength];
        int i = 0;
        type = t;
        encoded[i++] = type;
        flags = r;
        // Keeps the low three bits of r, sign-extended from bit 2. For r = 0x05, shifting left by
        // 5 gives 0xA0, which is -96 as a byte, and -96 >> 5 gives -3, stored as 0xFD. For r =
        // 0x03 the result is 0x03.
        flags = (byte) ((byte) (flags << 5) >> 5);
        encoded[i++] = flags;
        // Writes the data length as 2 bytes just after the type and flags.
        System.arraycopy(EkmSettings.intToFixedBytes(d.length, 2), 0, encoded, i, 2);
        i += 2;
        System.arraycopy(d, 0, encoded, i, d.length);
        i += d.length;

        logger.exit(STRINGS[0], logSource, STRINGS[2]);
    }

    SpikeRecord(byte[] resp, int offset) throws KLMException {
        logger.entry(STRINGS[0], logSource, STRINGS[1]);
        parse(resp, offset);
        logger.exit(STRINGS[0], logSource, STRINGS[1]);
    }

    void parse(byte[] resp, int offset) throws KLMException {
        int i = offset;

        type = resp[i++];
        flags = resp[i++];
        // Moves the low three flag bits into the top three positions: 0x05 becomes 0xA0. This is
        // not the inverse of the builder's masking.
        flags = (byte) (flags << 5);

        byte[] len = new byte[2];
        len[0] = resp[i++];
        len[1] = resp[i++];
        // The two length bytes are read as a signed big-endian number, so 00 0C gives 12.
        dataLength = new BigInteger(len);
        // Any other length throws KLMException(2, 1). A parsed record therefore always has 12 data
        // bytes and a 16-byte encoded form.
        if (dataLength.intValue() != 12) {
            logger.trace(STRINGS[0], logSource, STRINGS[4], STRINGS[3] + dataLength.intValue());
            throw new KLMException(2, 1,
                    MessageCatalog.getBundle().getString(STRINGS[5]));
        }

        data = new byte[dataLength.intValue()];
        System.arraycopy(resp, i, data, 0, dataLength.intValue());

        encodedLength = new BigInteger("" + (2 + 2 + dataLength.intValue()));
        encoded = new byte[encodedLength.intValue()];
        // Copies from offset, so encoded holds the header as well as the data, exactly as it
        // appears in resp.
        System.arraycopy(resp, offset, encoded, 0, encodedLength.intValue());

        logger.exit(STRINGS[0], logSource, STRINGS[4]);
    }

    int getEncodedLength() {
        return encodedLength.intValue();
    }

    byte[] getEncoded() {
        return encoded;
    }

    public byte[] getData() {
        return data;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns strings of two or more characters unchanged and XORs a lone character with 0x45.
     */
    private static char[] toXorChars(String s) {
        char[] ret = s.toCharArray();
        int length;

        do {
            length = ret.length;
            if (length >= 2) {
                return ret;
            }
        } while (length == 0);

        // a single character is masked on its own
        ret[0] ^= 0x45;
        return ret;
    }

    /**
     * XORs each character with a key chosen by its index mod 5 (0x2a, 0x5c, 0x12, 0x26, then 0x45)
     * and returns the interned result.
     */
    private static String toDecodedString(char[] v) {
        int length = v.length;
        int i = 0;

        do {
            int mod = i % 5;
            int xor = 0;
            
            switch (mod) {
            case 0:
                xor = 0x2a;
                break;
            case 1:
                xor = 0x5c;
                break;
            case 2:
                xor = 0x12;
                break;
            case 3:
                xor = 0x26;
                break;
            default:
                xor = 0x45;
                break;
            }
            
            v[i] ^= xor;
            i++;
        } while (i < length);
        
        return new String(v).intern();
    }
}
