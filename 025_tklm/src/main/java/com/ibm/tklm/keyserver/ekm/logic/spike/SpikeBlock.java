package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/**
 * Utility class to encapsulate direct load and extract of data blocks and complex data structures from Spike.
 */
class SpikeBlock {
    private KMSDebug debug = KMSDebug.getInstance();
    private static String logClassName;
    private static final String[] STRINGS;

    byte type;
    byte flags;
    BigInteger dataLength;
    byte data[];
    BigInteger totalLength;
    byte encoded[];

    // strings are stored XOR-masked in two runs of length-prefixed segments
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encodedText = "";
        int encodedLength = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        int key = 91;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encodedText.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encodedText.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encodedText = "";
            encodedLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 122;
            secondPart = true;
        }
        STRINGS = decoded;
        logClassName = STRINGS[7];
    }

    // blocks coming in /to spike must have a header
    SpikeBlock(byte[] encodedBytes, int staringAt) throws KLMException {
        debug.entry(STRINGS[4], logClassName, STRINGS[1]);
        parse(encodedBytes, staringAt);
        debug.exit(STRINGS[4], logClassName, STRINGS[8]);
    }

    SpikeBlock(byte type, byte flags, byte[] data) throws KLMException {

        debug.entry(STRINGS[4], logClassName, STRINGS[10]);
        int index = 0;

        totalLength = new BigInteger("" + (data.length +4));

        encoded = new byte[totalLength.intValue()];

        this.type = type;
        encoded[index] = type;
        index++;
        this.flags = (byte) ((byte) (flags << 5) >> 5);

        encoded[index] = this.flags;
        index++;
        byte dataLengthBytes[] = EkmSettings.intToFixedBytes(data.length, 2);
        System.arraycopy(dataLengthBytes, 0, encoded, index, 2);
        index += 2;
        System.arraycopy(data, 0, encoded, index, data.length);
        index +=data.length;

        debug.exit(STRINGS[4], logClassName, STRINGS[5]);

    }

    void parse(byte[] encodedBytes, int startingAt) throws KLMException {
        int index = startingAt;
        type = encodedBytes[index];

        index++;
        flags = encodedBytes[index];

        flags = (byte) (flags << 5);
        index++;

        byte dataLengthBytes[] = new byte[2];

        try {
            dataLengthBytes[0] = encodedBytes[index];
            index++;
            dataLengthBytes[1] = encodedBytes[index];
            index++;

            dataLength = new BigInteger(dataLengthBytes);
            if(dataLength.intValue() != 12) {
                debug.trace(STRINGS[3], logClassName, STRINGS[0], STRINGS[2] + dataLength.intValue());
                throw new KLMException(2, 1, MessageCatalog.getBundle()
                        .getString(STRINGS[6]));
            }
        } catch (KLMException ex) {
            throw ex;
        }
        if (encodedBytes.length - index < dataLength.intValue()) {
            throw new KLMException(2, 1, MessageCatalog.getBundle()
                    .getString(STRINGS[6]));
        }
        data = new byte[dataLength.intValue()];

        System.arraycopy(encodedBytes, index, data, 0, dataLength.intValue());

        totalLength = new BigInteger("" + (dataLength.intValue() + 4));

        encoded = new byte[totalLength.intValue()];
        System.arraycopy(encodedBytes, startingAt, encoded, 0, totalLength.intValue());
        debug.exit(STRINGS[4], logClassName, STRINGS[9]);
    }

    int getTotalLength() {
        return totalLength.intValue();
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

}
