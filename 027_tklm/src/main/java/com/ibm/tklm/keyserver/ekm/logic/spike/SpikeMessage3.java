/*
 * Builds and reads a message made of a 4-byte request id, a 4-byte session id and a KeyBlock2
 * body. The package-private constructor packs the ids and the block's data into the raw array. The
 * public byte-array constructor keeps a copy of the bytes and calls parse to recover the ids and
 * build a KeyBlock2 from offset 8. Entry and exit tracing labels come from STRINGS, which the
 * static block fills.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class SpikeMessage3 {
    BigInteger requestId;
    BigInteger sessionId;
    /**
     * Stays null until a constructor sets it, and getLength dereferences it.
     */
    KeyBlock2 payload = null;
    byte[] raw;

    private KMSDebug logger = KMSDebug.getInstance();

    private static String logSource;

    /**
     * Label arguments passed to the logger's entry and exit calls.
     */
    private static final String[] STRINGS;

    static {
        String[] magicValues = new String[4];
        magicValues[0] = toDecodedString(toXorChars(""));
        magicValues[1] = toDecodedString(toXorChars(""));
        magicValues[2] = toDecodedString(toXorChars(""));
        magicValues[3] = toDecodedString(toXorChars(""));
        STRINGS = magicValues;
        logSource = toDecodedString(toXorChars(""));
    }

    /**
     * Packs each id into 4 bytes with EkmSettings.intToFixedBytes, so raw has 8 header bytes. For
     * example, a 20-byte payload gives a 28-byte raw array: request id at bytes 0-3, session id at
     * 4-7 and the block data at 8-27.
     */
    SpikeMessage3(KeyBlock2 payload, int requestId, int sessionId) throws KLMException {
        logger.entry(STRINGS[0], logSource, STRINGS[1]);
        int i = 0;
        byte[] requestIdBytes = EkmSettings.intToFixedBytes(requestId, 4);
        byte[] sessionIdBytes = EkmSettings.intToFixedBytes(sessionId, 4);

        this.payload = payload;
        raw = new byte[8 + payload.getLength()];
        System.arraycopy(requestIdBytes, 0, raw, i, requestIdBytes.length);
        i += requestIdBytes.length;
        System.arraycopy(sessionIdBytes, 0, raw, i, sessionIdBytes.length);
        i += sessionIdBytes.length;
        System.arraycopy(payload.getData(), 0, raw, i, payload.getLength());
        this.payload = payload;
        logger.exit(STRINGS[0], logSource, STRINGS[1]);
    }

    public SpikeMessage3(byte[] data) throws KLMException {
        logger.entry(STRINGS[0], logSource, STRINGS[2]);
        // raw gets its own copy, so a caller that later changes data does not change what getBytes
        // returns.
        raw = new byte[data.length];
        System.arraycopy(data, 0, raw, 0, data.length);
        parse(data);
        logger.exit(STRINGS[0], logSource, STRINGS[2]);
    }

    /**
     * Reads the two ids from the first 8 bytes. new BigInteger(byte[]) treats the bytes as signed
     * big-endian, so FF FF FF FF becomes -1. Input shorter than 8 bytes makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    void parse(byte[] response) throws KLMException {
        logger.entry(STRINGS[0], logSource, STRINGS[3]);

        int i = 0;
        byte[] idBytes = new byte[4];
        System.arraycopy(response, i, idBytes, 0, 4);
        i += idBytes.length;
        requestId = new BigInteger(idBytes);
        // Reusing idBytes leaves requestId unchanged, because BigInteger does not keep a reference
        // to the array it was built from.
        System.arraycopy(response, i, idBytes, 0, 4);
        i += idBytes.length;
        sessionId = new BigInteger(idBytes);

        // KeyBlock2 reads its own fields starting just past the 8 id bytes.
        payload = new KeyBlock2(response, i);

        logger.exit(STRINGS[0], logSource, STRINGS[3]);
    }

    public byte[] getBytes() {
        return raw;
    }

    public KeyBlock2 getPayload() {
        return payload;
    }

    public BigInteger getRequestId() {
        return requestId;
    }

    public BigInteger getSessionId() {
        return sessionId;
    }

    /**
     * Computed from the payload rather than from raw, so it needs a payload.
     */
    public int getLength() {
        return 8 + payload.getLength();
    }

    /**
     * Returns strings of two or more characters unchanged and XORs a lone character with 0x21.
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
        ret[0] ^= 0x21;
        return ret;
    }

    /**
     * XORs each character with a key chosen by its index mod 5 (0x22, 0x74, 0x70, 0x72, then 0x21)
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
                xor = 0x22;
                break;
            case 1:
                xor = 0x74;
                break;
            case 2:
                xor = 0x70;
                break;
            case 3:
                xor = 0x72;
                break;
            default:
                xor = 0x21;
                break;
            }
            
            v[i] ^= xor;
            i++;
        } while (i < length);
        
        return new String(v).intern();
    }
}
