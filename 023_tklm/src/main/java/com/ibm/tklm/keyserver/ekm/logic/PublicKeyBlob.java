package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * Wrapped public key blob for EKM protocol.
 */
class PublicKeyBlob {


    /**
     * Local content variables
     */
    BigInteger exponent;
    BigInteger totalLength;
    KeyHeader header = null;
    byte[] keyBytes;
    byte[] blob;
    /**
     * Logger object
     */
    private KMSDebug logger = KMSDebug.getInstance();
    private final static String[] strings;

    /**
     * Default constructor for a PublicKeyBlob object.
     *
     * @param reader    the reader
     * @param headerKey the header key
     * @param keyValue  the payload (key value)
     * @throws KLMException an error condition occurred
     */
    PublicKeyBlob(BlobReader reader,
                  byte headerKey,
                  byte keyValue,
                  CryptoUtil cryptoUtil)
            throws KLMException {
        logger.entry(strings[1], className, strings[3]);
        build(reader, headerKey, keyValue, cryptoUtil);
        logger.exit(strings[1], className, strings[3]);
    }


    /**
     * Initialize the wrapped public key blob object.
     *
     * @param reader    the reader
     * @param headerKey the header key
     * @param keyValue  the payload (key value)
     * @throws KLMException an error condition occurred
     */
    void build(BlobReader reader,
               byte headerKey,
               byte keyValue,
               CryptoUtil cryptoUtil)
            throws KLMException {
        logger.entry(strings[1], className, strings[6]);

        // Construct the header
        StatusRecord statusRec = new StatusRecord(keyValue);
        // Adjust the key header and calculate the total local key header length
        KeyHeader kh = new KeyHeader(reader.getData(), headerKey, true);
        totalLength = new BigInteger(((8 + statusRec.getLength() +
                kh.getLength())) + "");

        int bufferLength =
                totalLength.intValue() + 4 +
                        KeyBlobHeader.headerLength(1024);

        // Create the blob of proper size
        this.blob = new byte[bufferLength + 4];
        BlobReader tmp =
                new BlobReader(kh, bufferLength, totalLength.intValue());
        System.arraycopy(tmp.getBytes(), 0, this.blob, 0, tmp.getPosition());


        /**
         * Write the record tags and length fields
         */
        int curIndex = tmp.getPosition();
        this.blob[curIndex++] = (byte) 0x20;
        this.blob[curIndex++] = (byte) 0x10;
        this.blob[curIndex++] = (byte) 0x00;
        this.blob[curIndex++] = (byte) 0x14;
        curIndex += 2;
        this.blob[curIndex++] = (byte) 0x00;
        this.blob[curIndex++] = (byte) 0x10;

        // Copy the local status record
        System.arraycopy(statusRec.getBuffer(), 0,
                this.blob, curIndex, statusRec.getLength());
        curIndex += statusRec.getLength();

        // Calculate and copy the HMAC value
        KeyBlobHeader keyHeader = new KeyBlobHeader(
                this.blob,
                8,
                totalLength.intValue(),
                1024,
                cryptoUtil);
        System.arraycopy(keyHeader.getEncoded(), 0,
                this.blob, curIndex, keyHeader.getEncodedLength());

        logger.exit(strings[1], className, strings[6]);
    }


    /**
     * Accessor method for wrapped public key
     * exponent.
     *
     * @return the wrapped public key exponent
     */
    BigInteger getExponent() {
        logger.entry(strings[1], className, strings[2]);
        logger.exit(strings[1], className, strings[2]);
        return exponent;
    }


    /**
     * Accessor method for the wrapped public key length.
     *
     * @return the wrapped public key length
     */
    BigInteger getTotalLength() {
        logger.entry(strings[1], className, strings[0]);
        logger.exit(strings[1], className, strings[0]);
        return totalLength;
    }


    /**
     * Accessor method for the blob header length.
     *
     * @return the length of the header for the blob
     */
    int getHeaderLength() {
        logger.entry(strings[1], className, strings[4]);
        logger.exit(strings[1], className, strings[4]);
        return header.getLength() + 8;
    }

    /**
     * Accessor method for the blob payload.
     *
     * @return the payload
     */
    byte[] getBlob() {
        logger.entry(strings[1], className, strings[5]);
        logger.exit(strings[1], className, strings[5]);
        return blob;
    }


    /**
     * Converts a masked string table entry into characters; a single character
     * entry receives an extra mask.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * Removes the cyclic XOR mask from a string table entry.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * The string key resources used in this class.
     */

    private static String className = "";

    static {
        strings = new String[7];
        /*
         * The keys of the string resources used in this class.
         */
        className =
                decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
    }
}
