package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyPacket {

    private KMSDebug debug = KMSDebug.getInstance();

    byte criticalBit;
    // Highest bit of the header byte.

    byte flagBit;
    // Second highest bit of the header byte.

    byte typeBits;
    // Low bits of the header byte.

    byte header;
    // Header byte composed of critical bit, flag bit and type bits.

    byte[] data;
    // Serialized bytes of this packet.

    BigInteger sequence;
    // Sequence number of this packet.

    BigInteger size;
    // Total length of this packet in bytes.

    KeyBlock2 keyBlock;
    // Key block 1.

    KeyBlock payload;
    // Key block 2.

    private static String logClass;
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
        logClass = decode(toChars(""));
    }

    // Creates new KeyPacket object by given whole parameters.
    KeyPacket(String[] algorithm, byte[][] symmetric, byte[][] asymmetric, byte[] thumbprint, int length, byte[] opLabel, byte[] kekLabel) throws KLMException {
        debug.entry(strings[0], logClass, strings[9]);

        // Sets the header byte from critical bit, flag bit and type bits.
        criticalBit = 0x00;
        flagBit = 0x00;
        typeBits = 0x00;
        header = (byte) ((criticalBit << 7) | (flagBit << 6) | typeBits);

        // Sets sequence of this packet.
        sequence = new BigInteger("");

        // Sets key block 1.
        keyBlock = new KeyBlock2(opLabel, 2, 0, null, kekLabel, thumbprint);

        byte[] bytesKB1 = keyBlock.toByteArray();

        // Sets key block 2.
        payload = new KeyBlock(algorithm, symmetric, asymmetric, thumbprint, length);

        // Calculates size of the packet from the four leading bytes, key block 1
        // and key block 2.
        size = new BigInteger("" + (2 + 2 + bytesKB1.length + payload.getTotalLength()));

        // Writes the header byte, the two following bytes and both key blocks
        // into the data array.
        data = new byte[size.intValue()];

        int n = 0;
        data[n] = header;
        n += 2;
        data[n++] = 0x00;
        data[n++] = 0x1;
        System.arraycopy(bytesKB1, 0, data, n, bytesKB1.length);
        n += bytesKB1.length;
        System.arraycopy(payload.getData(), 0, data, n, payload.getTotalLength());

        debug.exit(strings[0], logClass, strings[9]);
    }

    // Reads a key packet from the given bytes, starting at the given offset.
    KeyPacket(byte[] bytes, int parseOffset) throws KLMException {
        debug.entry(strings[0], logClass, strings[4]);

        // Parses the given bytes.
        this.parse(bytes, parseOffset);

        debug.exit(strings[0], logClass, strings[4]);
    }

    // Parses the packet from the byte array, starting at offset.
    void parse(byte[] bytes, int offset) throws KLMException {
        int n = offset;
        debug.entry(strings[0], logClass, strings[8]);

        // Skips two bytes; the header byte follows.
        n += 2;
        byte versionPrefix = (byte) bytes[n];

        // Gets critical bit from the header byte.
        criticalBit = (byte) (bytes[n] >> 7);
        // Gets flag bit and type bits.
        flagBit = (byte) (bytes[n] << 1 >> 7);
        typeBits = (byte) ((byte) (bytes[n] << 5) >> 5);

        n++;

        // Gets the two-byte sequence.
        byte[] tmp = new byte[2];
        tmp[0] = bytes[n];
        ++n;
        tmp[1] = bytes[n];
        ++n;
        sequence = new BigInteger(tmp);

        // Gets key block 1.
        keyBlock = new KeyBlock2(bytes, n);

        // Gets key block 2.
        n = n + keyBlock.getBlockLength();
        payload = new KeyBlock(bytes, n);

        size = new BigInteger("" + (2 + 2 + keyBlock.getBlockLength() + payload.getTotalLength()));

        // Copies the packet bytes.
        data = new byte[size.intValue()];
        System.arraycopy(bytes, offset, data, 0, size.intValue());

        debug.exit(strings[0], logClass, strings[8]);
    }

    // Returns total size of this packet.
    int getSize() {
        debug.entry(strings[0], logClass, strings[11]);

        debug.exit(strings[0], logClass, strings[11]);
        return size.intValue();
    }

    /**
     * @return byte[]
     */
    // Returns the packet bytes.
    byte[] getData() {
        debug.entry(strings[0], logClass, strings[7]);

        debug.exit(strings[0], logClass, strings[7]);
        return data;
    }

    /**
     * @return int
     */
    // Returns the sequence number.
    int getSequence() {
        debug.entry(strings[0], logClass, strings[10]);

        debug.exit(strings[0], logClass, strings[10]);
        return sequence.intValue();
    }

    /**
     * @return KeyBlock2
     */
    // Returns key block 1
    KeyBlock2 getKeyBlock() {
        debug.entry(strings[0], logClass, strings[2]);

        debug.exit(strings[0], logClass, strings[2]);
        return keyBlock;
    }

    /**
     * @return KeyBlock
     */
    // Returns key block 2
    KeyBlock getPayload() {
        debug.entry(strings[0], logClass, strings[6]);

        debug.exit(strings[0], logClass, strings[6]);
        return payload;
    }

    /**
     * @return byte
     */
    byte getCriticalBit() {
        debug.entry(strings[0], logClass, strings[5]);

        debug.exit(strings[0], logClass, strings[5]);
        return criticalBit;
    }

    /**
     * @return byte
     */
    byte getFlagBit() {
        debug.entry(strings[0], logClass, strings[1]);

        debug.exit(strings[0], logClass, strings[1]);
        return flagBit;
    }

    /**
     * @return byte
     */
    byte getTypeBits() {
        debug.entry(strings[0], logClass, strings[3]);

        debug.exit(strings[0], logClass, strings[3]);
        return typeBits;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Decodes a masked string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }

}
