package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

/**
 * Wrapped key blob for EKM protocol.
 */
public class WrappedKeyBlob {


    /**
     * Local content variables
     */
    byte[] blob;
    EkmPacket keyInfo;
    byte[] payload;
    KeyHeader header = null;
    MessageHeader2 trailer;
    BigInteger payloadLength;
    BigInteger modulus;
    BlobReader reader;
    /**
     * Logger object
     */
    private KMSDebug logger = KMSDebug.getInstance();
    private final static String[] strings;

    /**
     * Default constructor for a WrappedKeyBlob object.
     *
     * @param keyHeader         the key header
     * @param ekmRecord         the ekm record
     * @param keyRecord         the key record
     * @param reason            the reason
     * @param metadata          the metadata
     * @param accelerator       the accelerator flags
     * @param keyContext        the key context
     * @param sgkd              the old style sgkd
     * @param provider_policies the provider policies
     * @param extended_blob     the extended blob
     * @param usage_policy      the usage policy
     * @param nvframework       the nv framework data
     * @param _symmetric_key    the symmetric key
     * @param certificates      the data stored as the blob payload
     * @param cryptoUtil        the CryptoUtil object to use
     * @throws KLMException an error condition occurred
     */
    WrappedKeyBlob(KeyHeader keyHeader, EkmRecord ekmRecord,
                   KeyBlockHeader keyRecord, byte reason,
                   String[] metadata,
                   byte[][] accelerator,
                   byte[][] keyContext,
                   KeyBlock sgkd,
                   byte provider_policies,
                   byte[] extended_blob,
                   int usage_policy,
                   byte[] nvframework,
                   byte[] _symmetric_key,
                   byte[] certificates,
                   CryptoUtil cryptoUtil)
            throws KLMException {
        logger.entry(strings[4], logClass, strings[3]);
        initialize(
                keyHeader,
                ekmRecord,
                keyRecord,
                reason,
                metadata,
                accelerator,
                keyContext,
                sgkd,
                provider_policies,
                extended_blob,
                usage_policy,
                nvframework,
                _symmetric_key,
                certificates,
                cryptoUtil);
        logger.entry(strings[4], logClass, strings[2]);
    }

    /**
     * Constructs a WrappedKeyBlob object by parsing an existing blob.
     *
     * @param blob       the wrapped key blob
     * @param cryptoUtil the crypto util object
     * @throws KLMException an error condition occurred
     */
    WrappedKeyBlob(byte[] blob,
                   CryptoUtil cryptoUtil)
            throws KLMException {
        logger.entry(strings[0], logClass, strings[5]);

        this.blob = new byte[blob.length];
        System.arraycopy(blob, 0, this.blob, 0, blob.length);
        parse(blob, cryptoUtil);
        logger.exit(strings[0], logClass, strings[5]);

    }

    /**
     * Initialize the wrapped key blob object.
     *
     * @param keyHeader         the key header
     * @param ekmRecord         the ekm record
     * @param keyRecord         the key record
     * @param reason            the reason
     * @param metadata          the metadata
     * @param accelerator       the accelerator flags
     * @param keyContext        the key context
     * @param sgkd              the old style sgkd
     * @param provider_policies the provider policies
     * @param extended_blob     the extended blob
     * @param usage_policy      the usage policy
     * @param nvframework       the nv framework data
     * @param _symmetric_key    the symmetric key
     * @param certificates      the data stored as the blob payload
     * @param cryptoUtil        the CryptoUtil object to use
     * @throws KLMException an error condition occurred
     */
    void initialize(KeyHeader keyHeader, EkmRecord ekmRecord,
                    KeyBlockHeader keyRecord, byte reason,
                    String[] metadata,
                    byte[][] accelerator,
                    byte[][] keyContext,
                    KeyBlock sgkd,
                    byte provider_policies,
                    byte[] extended_blob,
                    int usage_policy,
                    byte[] nvframework,
                    byte[] _symmetric_key,
                    byte[] certificates,
                    CryptoUtil cryptoUtil)
            throws KLMException {
        logger.entry(strings[0], logClass, strings[1]);

        int modulusLength = 0;
        int totalLength = 0;
        int curIndex = 0;

        /**
         * Save the payload
         */
        payload = certificates;

        // Adjust the key header and calculate the total local key header length
        totalLength = 4;
        KeyHeader kh = new KeyHeader(keyHeader,
                (byte) 0x80,
                true);
        totalLength += kh.getLength();

        keyInfo = new EkmPacket(
                ekmRecord,
                keyRecord,
                reason,
                metadata,
                accelerator,
                keyContext,
                sgkd,
                provider_policies,
                extended_blob,
                usage_policy,
                nvframework,
                _symmetric_key,
                (byte) 0x80,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                cryptoUtil);
        totalLength += keyInfo.getBufferLength();

        trailer = new MessageHeader2(keyInfo.getBufferLength() + payload.length);
        // Header tags, total length, reserved field and trailer length
        totalLength += 2 + 2;
        totalLength += 2 + 2;
        totalLength += trailer.getLength();
        totalLength += payload.length;

        /**
         * Compute the payload length and add room for the HMAC header
         */
        modulusLength = totalLength - 4;
        totalLength += KeyBlobHeader.headerLength(1024);

        this.blob = new byte[totalLength + 4];
        this.modulus = new BigInteger("" + totalLength);
        this.payloadLength = new BigInteger("" + modulusLength);


        // Copy the modulus and encrypted payload length
        System.arraycopy(RequestHandler.intToBytesSized(totalLength, 4), 0,
                blob, curIndex, 4);
        curIndex += 4;
        System.arraycopy(RequestHandler.intToBytesSized(modulusLength, 4), 0,
                blob, curIndex, 4);
        curIndex += 4;

        /**
         * Copy the key header
         */
        System.arraycopy(kh.getRaw(), 0,
                blob, curIndex, kh.getLength());
        curIndex += kh.getLength();
        blob[curIndex++] = 0x20;
        blob[curIndex++] = 0x20;

        /**
         * Copy the trailer and the key data
         */
        System.arraycopy(RequestHandler.intToBytesSized(4 + trailer.getLength() +
                payload.length + keyInfo.getBufferLength(), 2), 0,
                blob, curIndex, 2);
        curIndex += 2 + 2;
        System.arraycopy(RequestHandler.intToBytesSized(trailer.getLength(), 2), 0,
                blob, curIndex, 2);
        curIndex += 2;
        System.arraycopy(trailer.getBuffer(), 0, blob, curIndex, trailer.getLength());
        curIndex += trailer.getLength();
        System.arraycopy(payload, 0, blob, curIndex, payload.length);
        curIndex += payload.length;
        System.arraycopy(keyInfo.getBuffer(), 0, blob, curIndex, keyInfo.getBufferLength());
        curIndex += keyInfo.getBufferLength();

        /**
         * Calculate the keyblob header
         */
        KeyBlobHeader khh = new KeyBlobHeader(blob,
                8,
                modulusLength,
                1024,
                cryptoUtil);
        System.arraycopy(khh.getEncoded(), 0,
                blob, curIndex, khh.getEncodedLength());

        reader = new BlobReader(blob);

        logger.exit(strings[0], logClass, strings[1]);
    }

    /**
     * Parse the provided internal content blob.
     *
     * @param blob       the internal content blob
     * @param cryptoUtil the crypto util object
     * @throws KLMException an error condition occured
     */
    void parse(byte[] blob,
               CryptoUtil cryptoUtil)
            throws KLMException {

        logger.entry(strings[0], logClass, strings[14]);
        // Start processing the data
        reader = new BlobReader(blob);
        int curIndex = reader.getPosition();
        checkRange(blob, curIndex, 2 + 2 + 2 + 2);

        // Assert that the header is appropriate
        if (!(blob[curIndex++] == 0x20 && blob[curIndex++] == 0x20)) {
            logger.trace(strings[0], logClass, strings[14],
                    strings[13]);
            logger.exit(strings[0], logClass, strings[14]);
            throw new KLMException(2,
                    1,
                    resources.getFormattedString(
                            strings[12],
                            new Object[]{strings[11]}));
        }

        // Skip the length bytes and the reserved field
        byte[] bytes = new byte[2];
        System.arraycopy(blob, curIndex, bytes, 0, 2);
        BigInteger bigInt = new BigInteger(bytes);
        curIndex += 2 + 2;

        bytes = new byte[2];
        System.arraycopy(blob, curIndex, bytes, 0, 2);
        bigInt = new BigInteger(bytes);
        curIndex += 2;

        // Process the trailer
        checkRange(blob, curIndex, bigInt.intValue());
        trailer =
                new MessageHeader2(blob, curIndex, bigInt.intValue());
        curIndex += bigInt.intValue();

        // Store the 8-byte payload
        checkRange(blob, curIndex, 8);
        payload = new byte[8];
        System.arraycopy(blob, curIndex, payload, 0, 8);
        curIndex += 8;


        // Process the key info
        keyInfo = new EkmPacket(
                blob,
                curIndex,
                cryptoUtil);
        curIndex += keyInfo.getBufferLength();

        checkRange(blob, curIndex, 2);
        if (!(blob[curIndex] == 0x30 &&
                blob[curIndex + 1] == 0x10)) {
            KeyBlobHeader hdr =
                    new KeyBlobHeader(blob, curIndex);
            if (!hdr.verify(blob,
                    8,
                    reader.getValue().intValue(),
                    cryptoUtil)) {
                logger.trace(strings[0], logClass, strings[14],
                        strings[7]);
                logger.exit(strings[0], logClass, strings[14]);
                throw new KLMException(2,
                        2,
                        strings[6]);
            }
        }
        // Skip the length-prefixed section that precedes the HMAC header
        else {
            checkRange(blob, curIndex, 20);
            byte[] len = new byte[2];
            int patchID = blob[curIndex + 19];
            System.arraycopy(blob, curIndex + 2, len, 0, 2);
            bigInt = new BigInteger(len);
            checkRange(blob, curIndex + 4, bigInt.intValue());
            curIndex += (4 + bigInt.intValue());

            KeyBlobHeader hdr = new KeyBlobHeader(blob,
                    curIndex);

            if (!hdr.verifyWithKey(blob,
                    8,
                    reader.getValue().intValue(),
                    cryptoUtil,
                    new Byte((byte) patchID))) {
                logger.trace(strings[0], logClass, strings[14],
                        strings[10] + reader.header.getDescription());
                logger.trace(strings[0], logClass, strings[14], strings[9]);
                logger.exit(strings[0], logClass, strings[14]);
                throw new KLMException(2,
                        2,
                        strings[8]);
            }
        }
        logger.exit(strings[0], logClass, strings[14]);
    }

    /**
     * Ensures that a section of the given length starting at the given offset
     * lies within the blob.
     */
    private void checkRange(byte[] blob, int offset, int length)
            throws KLMException {
        if (offset < 0 || length < 0 || offset > blob.length - length) {
            logger.trace(strings[0], logClass, strings[14],
                    strings[13]);
            logger.exit(strings[0], logClass, strings[14]);
            throw new KLMException(2,
                    1,
                    resources.getFormattedString(
                            strings[12],
                            new Object[]{strings[11]}));
        }
    }


    /**
     * Accessor method for the blob reader object.
     *
     * @return the blob reader
     */
    BlobReader getReader() {
        return reader;
    }


    /**
     * Accessor method for the wrapped key blob modulus.
     *
     * @return the modulus of the wrapped blob
     */
    BigInteger getModulus() {
        return modulus;
    }

    /**
     * Accessor method for the wrapped key blob payload
     * length.
     *
     * @return the length of the blob payload length
     */
    BigInteger getPayloadLength() {
        return payloadLength;
    }


    /**
     * Accessor method for the ekm trailer.
     *
     * @return the ekm message header for the ekm stream
     */
    MessageHeader2 getTrailer() {
        return trailer;
    }

    /**
     * Accessor method for the key info object.
     *
     * @return the key information
     */
    EkmPacket getKeyInfo() {
        return keyInfo;
    }

    /**
     * Accessor method for the wrapped key blob payload.
     *
     * @return the payload
     */
    byte[] getPayload() {
        return payload;
    }

    /**
     * Accessor method for the wrapped blob.
     *
     * @return a wrapped blob representing this object
     */
    byte[] getBlob() {
        return blob;
    }


    /**
     * Accessor method for the blob length
     *
     * @return the length of the blob header
     */
    int getHeaderLength() {
        return header.getLength() + 8;
    }


    /**
     * Converts a masked string table entry into characters; a single character
     * entry receives an extra mask.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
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
                    mask = 80;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * The class string used to qualify strings (retrieves some
     * key strings of the translation file).
     */

    private static String logClass = "";

    /**
     * The string resource helper
     */
    private static PropertyResource resources;

    static {
        strings = new String[16];
        /*
         * The keys of the string resources used in this class.
         */
        logClass =
                decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        /*
         * Initialize string resources used for messaging.
         */
        resources = new PropertyResource(strings[15]);
    }

}
