/*
 * Reads a block that must start with bytes 0x0d 0x01, followed by a 2-byte length. The constructor
 * checks the header, copies 4 + length bytes into raw, and accepts a length of only 0 or 40. For
 * 40 it calls parse, which checks the header again, reads the type, the version, three flag bits
 * and a 32-byte payload, and then calls decodeText to set text. decodeText runs only inside parse,
 * so changing encoding later through setEncoding leaves text as it was.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeResponse2 {
    BigInteger totalLength;
    BigInteger length;
    byte type;
    byte revision;
    byte version;
    byte encoding;
    byte cipherMode;
    byte hashType;
    /**
     * Always 32 bytes and filled only by parse. For a zero-length block it stays all zero and text
     * stays null.
     */
    byte[] payload = new byte[32];
    String text;
    byte[] raw;

    private KMSDebug logger = KMSDebug.getInstance();

    private static String logSource;

    private static final String[] STRINGS;

    static {
        String[] magicValues = new String[18];
        magicValues[0] = toDecodedString(toXorChars(""));
        magicValues[1] = toDecodedString(toXorChars(""));
        magicValues[2] = toDecodedString(toXorChars(""));
        magicValues[3] = toDecodedString(toXorChars(""));
        magicValues[4] = toDecodedString(toXorChars(""));
        magicValues[5] = toDecodedString(toXorChars(""));
        magicValues[6] = toDecodedString(toXorChars(""));
        magicValues[7] = toDecodedString(toXorChars(""));
        magicValues[8] = toDecodedString(toXorChars(""));
        magicValues[9] = toDecodedString(toXorChars(""));
        magicValues[10] = toDecodedString(toXorChars(""));
        magicValues[11] = toDecodedString(toXorChars(""));
        magicValues[12] = toDecodedString(toXorChars(""));
        magicValues[13] = toDecodedString(toXorChars(""));
        magicValues[14] = toDecodedString(toXorChars(""));
        magicValues[15] = toDecodedString(toXorChars(""));
        magicValues[16] = toDecodedString(toXorChars(""));
        magicValues[17] = toDecodedString(toXorChars(""));
        STRINGS = magicValues;
        logSource = toDecodedString(toXorChars(""));
    }

    SpikeResponse2(byte[] resp, int offset) throws KLMException {
        logger.entry(STRINGS[2], logSource, STRINGS[11]);
        
        if (resp[offset] == (byte) 0x0d && resp[offset + 1] == (byte) 0x01) {
            byte[] len = new byte[2];
            len[0] = resp[offset + 2];
            len[1] = resp[offset + 3];
            length = new BigInteger(len);
            // The 4 header bytes plus the body; a length of 40 gives a 44-byte raw copy.
            totalLength = new BigInteger("" + (4 + length.intValue()));
            logger.trace(STRINGS[2], logSource, STRINGS[15], STRINGS[14] + length);

            raw = new byte[totalLength.intValue()];
            System.arraycopy(resp, offset, raw, 0, totalLength.intValue());
            
            // An empty block is accepted as is: raw holds only the header, and type, version, the
            // flag bits and text keep their default values.
            if (length.intValue() == 0) {
                return;
            }
            
            // Any other non-zero length throws KLMException(2, 14) with text from MessageCatalog.
            if (length.intValue() != 40) {
                logger.exit(STRINGS[2], logSource, STRINGS[15], STRINGS[13]);
                throw new KLMException(2, 14,
                        MessageCatalog.getBundle().getString(STRINGS[12]));
            }
            
            parse(resp, offset);
            logger.exit(STRINGS[2], logSource, STRINGS[11]);
        } else {
            // A wrong header throws KLMException(2, 1) after tracing the two bytes it found.
            logger.exit(STRINGS[2], logSource, STRINGS[17], STRINGS[16] + resp[offset] + resp[offset + 1]);
            throw new KLMException(2, 1, STRINGS[3], new Object[]{STRINGS[0]});
        }
        
    }

    void parse(byte[] resp, int offset) throws KLMException {
        logger.entry(STRINGS[2], logSource, STRINGS[5]);

        int i = offset;
        byte[] header = new byte[2];
        header[0] = resp[i++];
        header[1] = resp[i++];
        // The non-short-circuit | evaluates both comparisons; the block is rejected if either byte
        // differs.
        if ((header[0] != (byte) 0x0d) | (header[1] != (byte) 0x01)) {
            logger.exit(STRINGS[2], logSource, STRINGS[4], STRINGS[1] + header[0] + " " + header[1]);
            throw new KLMException(2, 1, STRINGS[3], new Object[]{STRINGS[0]});
        }

        byte[] len = new byte[2];
        len[0] = resp[i++];
        len[1] = resp[i++];
        // Layout from offset: type at +4 and version at +5. Bytes +6 to +10 are skipped, the flag
        // byte is at +11, and the payload runs from +12 to +43, which is 44 bytes in all. revision
        // is never read, so it stays 0.
        type = resp[i++];
        version = resp[i++];
        i += 5;
        // Takes bit 6 as the hash type, bit 5 as the cipher mode and bit 4 as the encoding. For
        // example, a flag byte of 0x50 gives hash 1, cipher 0 and encoding 1.
        hashType = (byte) ((resp[i] >> 6) & 0x01);
        cipherMode = (byte) ((resp[i] >> 5) & 0x01);
        encoding = (byte) ((resp[i] >> 4) & 0x01);
        i++;
        System.arraycopy(resp, i, payload, 0, payload.length);

        decodeText();

        logger.exit(STRINGS[2], logSource, STRINGS[5]);
    }

    /**
     * An all-zero payload yields the fixed STRINGS[9] text. Otherwise, with encoding 1, it tries
     * the charset named by STRINGS[6], then STRINGS[10], then the platform default. Any other
     * encoding tries STRINGS[10] and then the default. new String with an unknown charset name
     * throws UnsupportedEncodingException, which moves it on to the next choice.
     */
    private void decodeText() {
        if (payload != null) {
            boolean allZeros = true;
            
            for (int i = 0; i < payload.length; i++) {
                if (payload[i] != 0) {
                    allZeros = false;
                    break;
                }
            }
            
            if (allZeros) {
                text = STRINGS[9];
            } else {
                if (encoding == 1) {
                    logger.trace(STRINGS[2], logSource, STRINGS[8], STRINGS[7]);
                    
                    try {
                        text = new String(payload, STRINGS[6]);
                    } catch (Exception e) {
                        logger.trace(STRINGS[2], logSource, STRINGS[8], e);
                        
                        try {
                            text = new String(payload, STRINGS[10]);
                        } catch (Exception e2) {
                            text = new String(payload);
                        }
                    }
                } else {
                    try {
                        text = new String(payload, STRINGS[10]);
                    } catch (Exception e) {
                        text = new String(payload);
                    }
                }
            }
        }
    }

    /**
     * Valid only after the constructor has set totalLength from a good header.
     */
    int getTotalLength() {
        return totalLength.intValue();
    }

    byte[] getRaw() {
        return raw;
    }

    byte getType() {
        return type;
    }

    byte getVersion() {
        return version;
    }

    public byte getEncoding() {
        return encoding;
    }

    public void setEncoding(byte encoding) {
        this.encoding = encoding;
    }

    public byte getCipherMode() {
        return cipherMode;
    }

    public void setCipherMode(byte cipherMode) {
        this.cipherMode = cipherMode;
    }

    public byte getHashType() {
        return hashType;
    }

    public void setHashType(byte hashType) {
        this.hashType = hashType;
    }

    byte getRevision() {
        return revision;
    }

    byte[] getPayload() {
        return payload;
    }

    String getText() {
        return text;
    }

    /**
     * Returns strings of two or more characters unchanged and XORs a lone character with 0x29.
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
        ret[0] ^= 0x29;
        return ret;
    }

    /**
     * XORs each character with a key chosen by its index mod 5 (0x66, 0x4d, 0x4f, 0x7b, then 0x29)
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
                xor = 0x66;
                break;
            case 1:
                xor = 0x4d;
                break;
            case 2:
                xor = 0x4f;
                break;
            case 3:
                xor = 0x7b;
                break;
            default:
                xor = 0x29;
                break;
            }
            
            v[i] ^= xor;
            i++;
        } while (i < length);
        
        return new String(v).intern();
    }
}
