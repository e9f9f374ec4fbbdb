package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

class EkmResponseHeader {
    byte[] uniqueId;
    byte[] reserved;
    byte[] checksum;
    byte statusCode;
    byte flags;
    byte capacity;
    byte mediaType;
    byte productType;
    byte productModel;
    byte[] buffer;
    BigInteger lengthValue;
    private KMSDebug debugLog = KMSDebug.getInstance();
    private static String logTag;
    boolean configured = false;
    String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
    int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

    EkmResponseHeader(EkmResponseHeader copy, byte status, boolean incrementID) throws KLMException {
        this.uniqueId = new byte[8];
        this.reserved = new byte[12];
        this.checksum = new byte[4];

        debugLog.entry(strings[32], logTag, strings[10]);
        this.lengthValue = copy.getLengthValue();
        this.buffer = new byte[copy.getLength()];
        System.arraycopy(copy.getBuffer(), 0, this.buffer, 0, copy.getLength());
        if (incrementID) {
            byte[] idTmp = new byte[4];
            System.arraycopy(this.buffer, 24, idTmp, 0, idTmp.length);
            BigInteger tmp = new BigInteger(idTmp);
            tmp = tmp.add(BigInteger.ONE);
            System.arraycopy(EkmSettings.intToFixedBytes(tmp.intValue(), 4), 0, this.buffer, 24, 4);
        }
        this.buffer[28] = status;
        parseFields(this.buffer, 0);
        debugLog.exit(strings[32], logTag, strings[13]);
    }

    EkmResponseHeader(byte[] ekmResponse, int position) throws KLMException {
        this.uniqueId = new byte[8];
        this.reserved = new byte[12];
        this.checksum = new byte[4];

        debugLog.entry(strings[28], logTag, strings[1]);
        boolean headerPresent = (position >= 0) && (ekmResponse.length - position >= 34);
        if (headerPresent && (ekmResponse[position] == 2) && (ekmResponse[position + 1] == 0)) {
            byte[] lengthArray = new byte[2];
            lengthArray[0] = ekmResponse[(position + 2)];
            lengthArray[1] = ekmResponse[(position + 3)];
            this.lengthValue = new BigInteger(lengthArray);
            this.lengthValue = this.lengthValue.add(new BigInteger(""));
            if ((this.lengthValue.signum() < 0) || (this.lengthValue.bitLength() > 31)
                    || (this.lengthValue.intValue() > ekmResponse.length - position)) {
                debugLog.exit(strings[32], logTag, strings[14], strings[9]);

                throw new KLMException(2, 1, strings[18]);
            }
            this.buffer = new byte[this.lengthValue.intValue()];
            System.arraycopy(ekmResponse, position, this.buffer, 0, this.lengthValue.intValue());
            parseFields(ekmResponse, position);
            debugLog.exit(strings[32], logTag, strings[19]);
        } else {
            debugLog.exit(strings[32], logTag, strings[14], strings[9]);

            throw new KLMException(2, 1, strings[18]);
        }
    }

    void parseFields(byte[] ekmResponse, int position) throws KLMException {
        debugLog.entry(strings[32], logTag, strings[12]);
        position += 4;
        System.arraycopy(ekmResponse, position, this.uniqueId, 0, 8);
        position += 8;
        System.arraycopy(ekmResponse, position, this.reserved, 0, 12);
        position += 12;
        System.arraycopy(ekmResponse, position, this.checksum, 0, 4);
        position += 4;


        this.statusCode = ekmResponse[(position++)];
        this.flags = ekmResponse[(position++)];
        this.capacity = ekmResponse[(position++)];
        this.mediaType = ekmResponse[(position++)];
        this.productType = ekmResponse[(position++)];
        this.productModel = ekmResponse[position];


        resolveDeviceType();

        debugLog.exit(strings[32], logTag, strings[25], strings[11] + this.deviceTypeName);
    }

    int getLength() {
        debugLog.entry(strings[32], logTag, strings[4]);
        debugLog.exit(strings[32], logTag, strings[23]);

        return this.lengthValue.intValue();
    }

    BigInteger getLengthValue() {
        debugLog.entry(strings[32], logTag, strings[15]);
        debugLog.exit(strings[32], logTag, strings[34]);

        return this.lengthValue;
    }

    byte[] getUniqueId() {
        debugLog.entry(strings[32], logTag, strings[31]);
        debugLog.exit(strings[32], logTag, strings[20]);

        return this.uniqueId;
    }

    byte[] getReserved() {
        debugLog.entry(strings[32], logTag, strings[33]);
        debugLog.exit(strings[32], logTag, strings[17]);

        return this.reserved;
    }

    byte[] getChecksum() {
        debugLog.entry(strings[32], logTag, strings[22]);
        debugLog.exit(strings[32], logTag, strings[30]);

        return this.checksum;
    }

    byte getStatusCode() {
        debugLog.entry(strings[32], logTag, strings[8]);
        debugLog.exit(strings[32], logTag, strings[2]);

        return this.statusCode;
    }

    byte getFlags() {
        debugLog.entry(strings[32], logTag, strings[0]);
        debugLog.exit(strings[32], logTag, strings[21]);

        return this.flags;
    }

    byte getCapacity() {
        debugLog.entry(strings[32], logTag, strings[27]);
        debugLog.exit(strings[32], logTag, strings[24]);

        return this.capacity;
    }

    byte getMediaType() {
        debugLog.entry(strings[32], logTag, strings[29]);
        debugLog.exit(strings[32], logTag, strings[3]);

        return this.mediaType;
    }

    byte[] getBuffer() {
        debugLog.entry(strings[32], logTag, strings[6]);
        debugLog.exit(strings[32], logTag, strings[7]);

        return this.buffer;
    }

    public byte getProductType() {
        return productType;
    }

    public byte getProductModel() {
        return productModel;
    }

    public void resolveDeviceType() {
        deviceTypeName = strings[5];
        configured = false;
        switch (this.productType) {
            case 0x10:
                switch (this.productModel) {
                    case 0x10:
                    case 0x11:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
                        configured = true;
                        break;
                    case 0x20:
                    case 0x21:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
                        configured = true;
                        break;
                    case 0:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                        configured = true;
                        break;
                }
                break;
            case 0x20:
                switch (this.productModel) {
                    case 0x10:
                    case 0:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
                        configured = true;
                        break;
                    case 0x20:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
                        configured = true;
                        break;
                }
                break;
            case 0x21:
                switch (this.productModel) {
                    case 0x21:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
                        configured = true;
                        break;
                }
                break;
            case 0x11:
                deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
                configured = true;
                break;
            case 0:// unknown
                switch (this.productModel) {
                    case 0x00: // unknown
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                        configured = true;
                        break;
                }
                break;
        }
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public int getDeviceTypeOrdinal() {
        return this.deviceTypeOrdinal;
    }

    public void setDeviceTypeName(String deviceType) {
        this.deviceTypeName = deviceType;
    }

    public static final String label;
    private static final String[] strings;

    // decodes the length-prefixed, XOR-masked string table
    static {
        String[] decoded = new String[35];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000b';
        int offset = -1;
        int key = 108;
        boolean lastPart = false;
        while (true) {
            String chunk = encoded.substring(++offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0014';
            offset = -1;
            key = 95;
            lastPart = true;
        }
        strings = decoded;
        label = strings[26];
        logTag = strings[16];
    }
}
