package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlob {
    private KMSDebug debug = KMSDebug.getInstance();

    byte[] encoded;
    byte[] header = new byte[2];
    BigInteger length;
    byte[] mac;
    BigInteger size;
    byte[] key = null;

    private static String className;
    private static final String[] strings;

    /* decodes the string table */
    static {
        final String[] decoded = new String[43];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int pos = -1;
        int seed = 65;
        boolean second = false;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 24;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000f';
            pos = -1;
            seed = 29;
            second = true;
        }
        strings = decoded;
        className = strings[17];
    }

    /* builds an empty blob (alg 0) or one holding a 32 byte digest (alg 1024) */
    KeyBlob(final byte[] input, final int offset, final int bound,
            final int alg, final CryptoHelper helper) throws KLMException {
        int next = 0;
        debug.entry(strings[9], className, strings[38]);
        switch (alg) {
        case 0:
            encoded = new byte[4];
            size = new BigInteger("");
            break;
        case 1024:
            encoded = new byte[36];
            size = new BigInteger(strings[27]);
            encoded[next++] = 4;
            encoded[next++] = 0;
            encoded[next++] = 0;
            encoded[next++] = 32;
            final byte[] iv = helper.digest(strings[1],
                    input, offset, bound);
            System.arraycopy(iv, 0, encoded, next, iv.length);
            break;
        default:
            break;
        }
        debug.exit(strings[9], className, strings[38]);
    }

    /*
     * builds a blob holding a MAC computed with the key selected by keyType;
     * only alg 1073 is handled
     */
    KeyBlob(final byte[] input, final int offset, final int bound,
            final int alg, final CryptoHelper helper, final Byte keyType)
            throws KLMException {
        int next = 0;
        debug.entry(strings[9], className, strings[31]);
        switch (alg) {
        case 1073:
            switch (keyType.intValue()) {
            case 0:
                key = EkmCipherPolicy.emptyTag;
                break;
            case 1:
                key = EkmCipherPolicy.emptyDefault;
                break;
            case 2:
                key = EkmCipherPolicy.emptyMarker;
                break;
            default:
                key = EkmCipherPolicy.fromHex(strings[39]);
                break;
            }
            encoded = new byte[36];
            size = new BigInteger(strings[26]);
            encoded[next++] = 4;
            encoded[next++] = 49;
            encoded[next++] = 0;
            encoded[next++] = 20;
            final byte[] tagMac = helper.computeMac(
                    strings[29], key, input, 0,
                    key.length);
            System.arraycopy(tagMac, 0, encoded, next, tagMac.length);
            break;
        default:
            break;
        }
        debug.exit(strings[9], className, strings[38]);
    }

    KeyBlob(final byte[] buffer, final int startPos) throws KLMException {
        int offset = startPos;
        debug.entry(strings[9], className, strings[37]);
        /* a zero type with a non-zero length field is rejected */
        if ((buffer[offset] == 0)
                && (buffer[offset + 1] == 0)
                && ((buffer[offset + 2] != 0) || (buffer[offset + 3] != 0))) {
            debug.exit(strings[9], className, strings[3], strings[28]);
            throw new KLMException(2, 1,
                    strings[34]);
        }
        /*
         * the first two bytes hold the type, the next two the length of the
         * data that follows
         */
        header[0] = buffer[offset++];
        header[1] = buffer[offset++];
        if ((header[0] == 4)
                && (header[1] == 49)) {
            final byte[] lengthBytes = new byte[2];
            lengthBytes[0] = buffer[offset++];
            lengthBytes[1] = buffer[offset++];
            length = new BigInteger(1, lengthBytes);
            if (length.intValue() != 0) {
                mac = new byte[length.intValue()];
                System.arraycopy(buffer, offset, mac, 0, length.intValue());
            }
            size = length.add(new BigInteger(""));
            encoded = new byte[size.intValue()];
            System
                    .arraycopy(buffer, startPos, encoded, 0, size.intValue());
            debug.exit(strings[9], className, strings[3]);
            return;
        }
        /* other types are accepted when the second header byte is not positive */
        if (((header[0] == 4) || (header[0] == 0))
                && (header[1] <= 0)) {
            final byte[] lengthBytes = new byte[2];
            lengthBytes[0] = buffer[offset++];
            lengthBytes[1] = buffer[offset++];
            length = new BigInteger(1, lengthBytes);
            if (length.intValue() != 0) {
                mac = new byte[length.intValue()];
                System.arraycopy(buffer, offset, mac, 0, length.intValue());
            }
            size = length.add(new BigInteger(""));
            encoded = new byte[size.intValue()];
            System
                    .arraycopy(buffer, startPos, encoded, 0, size.intValue());
            debug.exit(strings[9], className, strings[3]);
            return;
        }
        /* if we didn't return already assume error */
        debug.exit(strings[9], className, strings[3], strings[30]);
        throw new KLMException(2, 20,
                strings[35]);
    }

    int getSize() {
        debug.entry(strings[9], className, strings[40]);
        debug.exit(strings[9], className, strings[11]);
        return size.intValue();
    }

    byte[] getEncoded() {
        debug.entry(strings[9], className, strings[33]);
        debug.exit(strings[9], className, strings[6]);
        return encoded;
    }

    int getLength() {
        debug.entry(strings[9], className, strings[8]);
        debug.exit(strings[9], className, strings[41]);
        return length.intValue();
    }

    byte[] getHeader() {
        debug.entry(strings[9], className, strings[19]);
        debug.exit(strings[9], className, strings[20]);
        return header;
    }

    static int lengthForType(final int alg) throws KLMException {
        int size = 0;
        switch (alg) {
        case 0:
            size += 4;
            break;
        case 1024:
            size += 4;
            size += 32;
            break;
        default:
            throw new KLMException(2, 20,
                    strings[21]
                            + alg);
        }
        return size;
    }

    boolean verify(final byte[] input, final int startOffset, final int length,
            final CryptoHelper helper) throws KLMException {
        byte[] digest;

        debug.entry(strings[9], className, strings[4]);
        if ((header[0] == 4)
                && (header[1] == 0)) {
            digest = helper.digest(strings[2], input,
                    startOffset, length);
            if (digest.length == this.length.intValue()) {
                for (int i = 0; i < digest.length; i++) {
                    if (digest[i] != mac[i]) {
                        debug.exit(strings[9], className, strings[42], strings[5]);
                        return false;
                    }
                }
                debug.exit(strings[9], className, strings[7], strings[12]);
                return true;
            }
        } else if ((header[0] == 0)
                && (header[1] == 0)) {
            debug.exit(strings[9], className, strings[14], strings[16]);
            return true;
        }
        /* if we didn't exit yet */
        debug.exit(strings[9], className, strings[4], strings[5]);
        return false;
    }

    boolean verifyWithType(final byte[] input, final int offset,
                           final int length, final CryptoHelper helper, final Byte keyType) throws KLMException {
        debug.entry(strings[24], className, strings[15]);
        switch (keyType.intValue()) {
        case 0:
            key = EkmCipherPolicy.emptyTag;
            break;
        case 1:
            key = EkmCipherPolicy.emptyDefault;
            break;
        case 2:
            key = EkmCipherPolicy.emptyMarker;
            break;
        default:
            key = EkmCipherPolicy.fromHex(strings[23]);
            debug.trace(strings[10], className, strings[0],
                    strings[32]);
            debug.trace(strings[13], className, strings[42],
                    strings[36] + keyType);
            break;
        }

        if ((header[0] == 4)
                && (header[1] == 49)) {
            debug.exit(strings[9], className, strings[42],
                    strings[18]);
            final byte[] tbs = new byte[length];
            System.arraycopy(input, offset, tbs, 0, length);
            return helper.verifyMac(strings[25],
                    key, tbs, mac);
        }
        debug.exit(strings[9], className, strings[4], strings[22]);
        return false;
    }
}
