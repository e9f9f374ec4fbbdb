package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeReply {
    private KMSDebug debug = KMSDebug.getInstance();
    private static String logClassName;
    private static final String[] STRINGS;

    byte kind;
    byte code;
    byte level;
    byte mode;
    byte flags;
    byte checksum;
    byte digest[] = new byte[32];
    String text;
    byte raw[];
    BigInteger rawLength;
    BigInteger bodyLength;

    // strings are stored XOR-masked in two runs of length-prefixed segments
    static {
        String[] decoded = new String[27];
        int count = 0;
        String encodedText = "";
        int encodedLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 93;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encodedText.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 109;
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
            segmentLength = '\u0011';
            position = -1;
            key = 71;
            secondPart = true;
        }
        STRINGS = decoded;
        logClassName = STRINGS[21];
    }

    SpikeReply(byte[] rawBytes, int startingAt) throws KLMException {
        debug.entry(STRINGS[17], logClassName, STRINGS[19]);
        int index = startingAt;
        if (rawBytes [index] != 0x0d || rawBytes[index + 1] != 0x01) {
            debug.exit(STRINGS[17], logClassName, STRINGS[15], STRINGS[3] + rawBytes[index] + rawBytes[index + 1]);
            throw new KLMException(2, 1, STRINGS[9],
                    new Object[] { STRINGS[23] });
        }

        byte bodyLengthBytes[] = new byte[2];
        bodyLengthBytes[0] = rawBytes[index + 2];
        bodyLengthBytes[1] = rawBytes[index + 3];

        bodyLength = new BigInteger(bodyLengthBytes);

        if (bodyLength.signum() < 0 || rawBytes.length - index < bodyLength.intValue() + 4) {
            debug.exit(STRINGS[17], logClassName, STRINGS[26], STRINGS[13]);
            throw new KLMException(
                    2,
                    14,
                    MessageCatalog.getBundle()
                            .getString(
                                    STRINGS[20]));
        }

        rawLength = new BigInteger("" + (bodyLength.intValue()+4));
        debug.trace(STRINGS[17], logClassName, STRINGS[22], STRINGS[5] + bodyLength);

        raw = new byte[rawLength.intValue()];
        System.arraycopy(rawBytes, index, raw, 0, rawLength.intValue());

        if (bodyLength.intValue() == 0) {
            return;
        }

        if (bodyLength.intValue() != 40) {
            debug.exit(STRINGS[17], logClassName, STRINGS[26], STRINGS[13]);
            throw new KLMException(
                    2,
                    14,
                    MessageCatalog.getBundle()
                            .getString(
                                    STRINGS[20]));
        }


        parse(rawBytes, startingAt);

        debug.exit(STRINGS[17], logClassName, STRINGS[10]);
    }

    void parse(byte[] rawBytes, int startingAt) throws KLMException {
        debug.entry(STRINGS[17], logClassName, STRINGS[11]);
        boolean isBadPacket = false;

        int index = startingAt;
        byte[] message_marker = new byte[2];
        message_marker[0] = rawBytes[index];
        index++;
        message_marker[1] = rawBytes[index];
        index++;

        isBadPacket |= (message_marker[0] != 0x0d);
        isBadPacket |= (message_marker[1] != 0x01);

        if (isBadPacket) {
            debug.exit(STRINGS[17], logClassName, STRINGS[6], STRINGS[4] + message_marker[0] + " " + message_marker[1]);
            throw new KLMException(2, 1, STRINGS[16],
                    new Object[] { STRINGS[24] });
        }
        // parsing Kind:
        byte[] version_marker = new byte[2];
        version_marker[0] = rawBytes[index];
        index++;
        version_marker[1] = rawBytes[index];
        index++;
        kind = rawBytes[index];
        index++;
        code = rawBytes[index];
        index++;

        // skipping 5 bytes
        index += 5;
        flags = (byte) ((rawBytes[index] >> 6) & 0x01);
        mode = (byte) ((rawBytes[index] >> 5) & 0x01);
        level = (byte) ((rawBytes[index] >> 4) & 0x01);

        index++;

        System.arraycopy(rawBytes, index, digest, 0, digest.length);

        decodeText();

        debug.exit(STRINGS[17], logClassName, STRINGS[1]);
    }

    private void decodeText() {
        if (null != digest) {
            boolean isEmpty = true;
            for (int i = 0; i < digest.length; i++) {
                if (digest[i] != 0) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty) {
                text = STRINGS[18];
            } else {
                if (level == 1) {
                    debug.trace(STRINGS[7], logClassName, STRINGS[25], STRINGS[2]);
                    try {
                        text = new String(digest, STRINGS[12]);
                    } catch (Exception ex) {
                        debug.trace(STRINGS[17], logClassName, STRINGS[14], ex);
                        try {
                            text = new String(digest, STRINGS[0]);
                        } catch (Exception ex1) {
                            text = new String(digest);
                        }
                    }
                } else {
                    try {
                        text = new String(digest, STRINGS[8]);
                    } catch (Exception ex) {
                        text = new String(digest);
                    }
                }
            }
        }
    }

    int getRawLength() {
        return rawLength.intValue();
    }

    byte[] getRaw() {
        return raw;
    }

    byte getKind() {
        return kind;
    }

    byte getCode() {
        return code;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    byte getChecksum() {
        return checksum;
    }

    byte[] getDigest() {
        return digest;
    }

    String getText() {
        return text;
    }

}
