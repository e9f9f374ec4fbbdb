/*
 * Assembles or parses a key blob made of a four-byte prefix followed by three sections in a fixed
 * order: a WrappedKeyBlob encoding, the ekmKey Signer encoding, and a trailer Signer encoding. The
 * building constructor creates the wrapped key and trailer from its arguments, passing both the
 * ekmKey header's data, and copies all three encodings into one array. The parsing constructor
 * reads the sections back in the same order, using each one's getSize to find where the next
 * begins, and keeps a copy of the raw bytes. Getters return the parsed or built parts.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmKeyBlob {

    byte keyType;

    BigInteger length;

    /**
     * Always 4 plus the three section sizes, which is also the length of encoded.
     */
    BigInteger totalLength;

    byte[] encoded;

    WrappedKeyBlob wrappedKey;

    /**
     * The last section of the blob.
     */
    Signer trailer;

    /**
     * The middle section, placed between the wrapped key and the trailer.
     */
    Signer ekmKey;

    private KMSDebug debug = KMSDebug.getInstance();

    private static final String strings[];

    private static String logClass;

    /**
     * ekmKey must be non-null, since its header data and sizes are read before anything is
     * encoded.
     */
    EkmKeyBlob(String[] ekmTrailerAttributes, byte[][] ekmAuthnPublicKeys, byte[][] ekmSignerPublicKeyRevocationList, Signer ekmKey, byte algorithm, int ekmTrailerFlags, byte[] wrappedKey, byte[] publicKey)
            throws KLMException {
        debug.entry(strings[10], logClass, strings[11]);

        this.keyType = algorithm;

        this.ekmKey = ekmKey;

        this.length = new BigInteger("");

        this.wrappedKey = new WrappedKeyBlob(wrappedKey, 2, 0x0, null, publicKey, ekmKey.getHeader().getData());

        byte[] encodedWrappedKey = this.wrappedKey.getEncoded();

        trailer = new Signer(ekmTrailerAttributes, ekmAuthnPublicKeys, ekmSignerPublicKeyRevocationList, ekmKey.getHeader().getData(), ekmTrailerFlags);

        // Example: sizes of 100 for the wrapped key, 50 for the trailer and 40 for ekmKey give 194
        // bytes, with the wrapped key at 4–103, ekmKey at 104–143 and the trailer at 144–193.
        int size = 4 + encodedWrappedKey.length + trailer.getSize() + this.ekmKey.getSize();
        this.totalLength = new BigInteger(size + "");
        this.encoded = new byte[size];
        int offset = 0;

        // Prefix: byte 0 is the algorithm, byte 1 stays zero, and bytes 2 and 3 are 0x00 and 0x01.
        this.encoded[offset++] = algorithm;
        offset++;

        this.encoded[offset++]= 0;
        this.encoded[offset++] = 0x1;

        // ekmKey is written before the trailer even though the trailer was built first, matching
        // the order parse reads.
        System.arraycopy(encodedWrappedKey, 0, this.encoded, offset, encodedWrappedKey.length);
        offset += encodedWrappedKey.length;

        // Copies getSize bytes, so getEncoded must be at least that long or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(this.ekmKey.getEncoded(), 0, this.encoded, offset, this.ekmKey.getSize());
        offset += this.ekmKey.getSize();

        System.arraycopy(trailer.getEncoded(), 0, this.encoded, offset, trailer.getSize());

        debug.exit(strings[10], logClass, strings[5]);
    }

    EkmKeyBlob(byte encoded[], int offset) throws KLMException {
        debug.entry(strings[10], logClass, strings[17]);

        parse(encoded, offset);

        debug.exit(strings[10], logClass, strings[0]);
    }

    /**
     * The offset is the blob's first byte; each section is parsed by its own constructor, which
     * fixes where the next one starts.
     */
    void parse(byte[] data, int offset) throws KLMException {
        debug.entry(strings[10], logClass, strings[21]);

        int start = offset;

        // Example: 0x01 gives 1, 0x02 gives -2 and 0x03 gives -1, because only the low two bits
        // survive and the top one is sign-extended.
        this.keyType = data[offset++];

        // keep only the low two bits, sign-extended
        this.keyType = (byte) ((byte) (keyType << 0x6) >> 0x6);

        byte[] temp = new byte[2];

        temp[0] = data[offset++];
        temp[1] = data[offset++];

        // A signed big-endian value; it is stored but not used to bound the sections.
        this.length = new BigInteger(temp);

        // Here the wrapped key is read from the fourth byte of the blob, right after the two
        // length bytes.
        this.wrappedKey = new WrappedKeyBlob(data, offset);
        offset += this.wrappedKey.getSize();

        this.ekmKey = new Signer(data, offset);
        offset += this.ekmKey.getSize();

        trailer = new Signer(data, offset);

        // The copy takes size bytes from the blob start and throws IndexOutOfBoundsException if
        // data ends sooner.
        int size = 4 + this.wrappedKey.getSize() + this.trailer.getSize() + this.ekmKey.getSize();
        this.totalLength = new BigInteger("" + size);
        this.encoded = new byte[size];
        System.arraycopy(data, start, this.encoded, 0, size);

        debug.exit(strings[10], logClass, strings[22]);
    }

    int getTotalLength() {
        debug.entry(strings[10], logClass, strings[3]);

        debug.exit(strings[10], logClass, strings[18]);
        return this.totalLength.intValue();
    }
    /**
     * The internal array is returned, so callers share it with this object.
     */
    byte[] getEncoded() {
        debug.entry(strings[10], logClass, strings[6]);

        debug.exit(strings[10], logClass, strings[13]);
        return this.encoded;
    }

    int getLength() {

        debug.entry(strings[10], logClass, strings[12]);

        debug.exit(strings[10], logClass, strings[9]);
        return this.length.intValue();
    }

    WrappedKeyBlob getWrappedKey() {

        debug.entry(strings[15], logClass, strings[14]);

        debug.exit(strings[10], logClass, strings[8]);
        return this.wrappedKey;
    }

    Signer getTrailer() {

        debug.entry(strings[10], logClass, strings[2]);

        debug.exit(strings[10], logClass, strings[19]);
        return this.trailer;
    }

    Signer getEkmKey() {

        debug.entry(strings[10], logClass, strings[4]);

        debug.exit(strings[10], logClass, strings[20]);
        return this.ekmKey;
    }

    byte getKeyType() {

        debug.entry(strings[10], logClass, strings[1]);

        debug.exit(strings[10], logClass, strings[7]);
        return this.keyType;
    }

    // decodes the string table: chunks XORed with a key and a 7-step mask
    static {
        // Same decoding scheme as the header class, with a 23-entry table, key 46 for the first
        // source, key 104 for the second, and logClass taken from entry 16.
        String[] decoded = new String[23];
        int index = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '!';
        int pos = -1;
        decode:
        while (true) {
            int key = 46;
            pos++;
            String chunk = s.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 49;
                        break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                String value = new String(chars).intern();
                if (mode == 0) {
                    decoded[index++] = value;
                    if ((pos += chunkLength) >= length) {
                        strings = decoded;
                        logClass = strings[16];
                        break decode;
                    }
                    chunkLength = s.charAt(pos);
                } else {
                    decoded[index++] = value;
                    if ((pos += chunkLength) < length) {
                        chunkLength = s.charAt(pos);
                        continue decode;
                    }
                    s = "";
                    length = s.length();
                    chunkLength = '\005';
                    pos = -1;
                }
                key = 104;
                pos++;
                chunk = s.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
