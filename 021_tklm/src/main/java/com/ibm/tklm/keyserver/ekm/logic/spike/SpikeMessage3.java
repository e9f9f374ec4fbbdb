package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;
import com.ibm.tklm.keyserver.ekm.logic.KeyAllowList;

import java.math.BigInteger;

public class SpikeMessage3 {

    byte[] header = new byte[2];
    BigInteger bodyLength;
    byte[] body;
    byte[] message;
    BigInteger totalLength;

    private KMSDebug debugLog = KMSDebug.getInstance();
    private static String className;
    byte[] key = null;

    private static final String[] lookupStrings;

    SpikeMessage3(byte[] data, int offset, int length, int lengthHdr, CryptoProvider jececCPIn, byte keyType) throws KLMException {

        debugLog.entry(lookupStrings[26], className, lookupStrings[6]);

        if (lengthHdr == 1073) {

            switch (keyType) {
                case 0:
                    key = KeyAllowList.emptyKeyBytes;
                    break;
                case 1:
                    key = KeyAllowList.emptyIdBytes;
                    break;
                case 2:
                    key = KeyAllowList.emptyDataBytes;
                    break;
                default:
                    key = KeyAllowList.hexToBytes(lookupStrings[9]);
            }

            message = new byte[16 + 8];
            totalLength = new BigInteger(lookupStrings[1]);

            // Header: tag 0x04 '1' and a two-byte length of the following MAC
            int n = 0;
            message[n++] = (byte) 0x04;
            message[n++] = (byte) '1';
            message[n++] = (byte) 0x00;
            message[n++] = (byte) 0x14;

            byte[] mac = jececCPIn.computeMac(lookupStrings[23], key, data, offset, length);
            System.arraycopy(mac, 0, message, n, mac.length);
        }
        else {
            debugLog.trace(lookupStrings[0], className, lookupStrings[7], lookupStrings[13] + lengthHdr);
        }

        debugLog.exit(lookupStrings[0], className, lookupStrings[7]);
    }

    SpikeMessage3(byte[] data, int offset) throws KLMException {

        debugLog.entry(lookupStrings[0], className, lookupStrings[22]);

        int n = offset;
        header[0] = data[n++];
        header[1] = data[n++];

        if ((header[0] == 0x04) && (header[1] == '1')) {
            if (data.length - n < 2) {
                throw new KLMException(2, 20, EncodedHeader.getMessages().getString(lookupStrings[16]));
            }
            byte[] len = new byte[2];
            len[0] = data[n++];
            len[1] = data[n++];

            bodyLength = new BigInteger(len);
            debugLog.exit(lookupStrings[0], className, lookupStrings[4], (lookupStrings[11] + bodyLength.intValue()));

            if (bodyLength.signum() < 0 || bodyLength.intValue() > data.length - n) {
                throw new KLMException(2, 20, EncodedHeader.getMessages().getString(lookupStrings[16]));
            }

            if (bodyLength.intValue() != 0) {
                body = new byte[bodyLength.intValue()];
                System.arraycopy(data, n, body, 0, bodyLength.intValue());
            }
        }
        else {
            debugLog.exit(lookupStrings[0], className, lookupStrings[4], (lookupStrings[12] + header[0] + header[1]));
            throw new KLMException(2, 20, EncodedHeader.getMessages().getString(lookupStrings[16]));
        }

        totalLength = bodyLength.add(new BigInteger(""));
        if (totalLength.signum() < 0
                || totalLength.compareTo(BigInteger.valueOf((long) data.length - offset)) > 0) {
            throw new KLMException(2, 20, EncodedHeader.getMessages().getString(lookupStrings[16]));
        }
        message = new byte[totalLength.intValue()];

        System.arraycopy(data, offset, message, 0, totalLength.intValue());

        debugLog.exit(lookupStrings[0], className, lookupStrings[4]);
    }

    int getTotalLength() {
        return totalLength.intValue();
    }

    byte[] getMessage() {
        return message;
    }

    int getBodyLength() {
        return bodyLength.intValue();
    }

    byte[] getHeader() {
        return header;
    }

    static int headerLength(int messageLength) throws KLMException {
        int l = 4;
        switch (messageLength) {
            case 0:
                break;
            case 1073:
                l += 20;
                break;
            default:
                throw new KLMException(2, 20,
                        EncodedHeader.getMessages().getString(lookupStrings[19]));
        }

        return l;
    }

    boolean verifyPayload(byte[] data, int offset, int length, CryptoProvider jececCPIn, byte keyType)
            throws KLMException {

        debugLog.entry(lookupStrings[0], className, lookupStrings[20]);

        switch (keyType) {
        case 0:
            key = KeyAllowList.emptyKeyBytes;
            break;
        case 2:
            key = KeyAllowList.emptyDataBytes;
            break;
        default:
            key = KeyAllowList.hexToBytes(lookupStrings[25]);
            debugLog.trace(lookupStrings[2], className, lookupStrings[8], lookupStrings[5]);
            debugLog.trace(lookupStrings[14], className, lookupStrings[21], (lookupStrings[10] + keyType));
        }

        
        new HexDumpEncoder();

        // Ensure that we actually have an object that can be tested
        if ((header[0] == 4) && (header[1] == '1')) {
            debugLog.exit(lookupStrings[0], className, lookupStrings[21], lookupStrings[24]);
        }
        else {
            // The stored header is not the expected one
            debugLog.exit(lookupStrings[0], className, lookupStrings[3], lookupStrings[15]);
            return false;
        }

        byte[] msg = new byte[length];
        System.arraycopy(data, offset, msg, 0, length);

        return jececCPIn.verifyMac(lookupStrings[18], key, msg, body);
    }

    static {
        String[] strings = new String[27];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        int seed = 48;
        boolean secondBlock = false;

        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);

            strings[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }

            // Switch to the second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000e';
            pos = -1;
            seed = 89;
            secondBlock = true;
        }

        lookupStrings = strings;

        className = lookupStrings[17];

    }
}
