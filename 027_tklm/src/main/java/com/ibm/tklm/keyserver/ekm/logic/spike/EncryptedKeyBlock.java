/*
 * Builds the byte image of an encrypted key block: the inherited header bytes, a two-byte type
 * code, a two-byte length and a tagged payload. The constructor sets the block type and subtype
 * and calls buildBlock. buildBlock first gets the tagged payload from buildTaggedPayload, which
 * pads the payload's clear bytes, encrypts them with the key blob's protocol and secret key
 * through EkmCrypto, and computes an HMAC with the same key. The finished bytes stay in data and
 * blockLength for getData and getLength. The static initializer fills the trace string table and
 * PADDING_SIZE before any instance can be built.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.handshake.BaseKeyBlock;
import com.ibm.tklm.keyserver.ekm.handshake.KeyBlob;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
* Extension of KeyBlock class that provides support for padding and encrypting
* the payload.
*/
class EncryptedKeyBlock
       extends BaseKeyBlock
{
    /**
     * Set to 10 in the static initializer, which makes the padding tag 12 bytes long.
     */
    static private int PADDING_SIZE;
    private static final byte BLOCK_TYPE = 32;
    private static final byte BLOCK_SUBTYPE = 17;
    /**
     * Filled in buildBlock with 0x00 0x11 and copied straight after the header bytes.
     */
    byte [] typeCode = new byte[2];
    /**
     * Total size of data, header included; assigned only in buildBlock.
     */
    int blockLength;
    byte [] data;

    //debugging facilities
    private KMSDebug debug = KMSDebug.getInstance();

    /**
    * Construct an object by encrypting the payload.
    * @param payload A KeyPayload object that has not encrypted the payload yet.
    * @param crypto The crypto object used to encrypt the payload.
    * @param keyBlob Key blob contains crypto info and the encryption key.
    * @exception KLMException
    *
    * @see com.ibm.tklm.keyserver.ekm.logic.spike.KeyPayload
    * @see com.ibm.tklm.keyserver.ekm.logic.EkmCrypto
    * @see com.ibm.tklm.keyserver.ekm.handshake.KeyBlob
    *
    */
    EncryptedKeyBlock(KeyPayload payload, EkmCrypto crypto, KeyBlob keyBlob) throws KLMException {
        // Set before buildBlock runs, so they are in place when the base class header bytes are
        // taken.
        blockType = 32;
        blockSubtype = 17;
        debug.entry(STRINGS[1], traceComponent, STRINGS[0]);

        // If any step fails, a KLMException leaves the constructor and no object is produced.
        buildBlock(payload, crypto, keyBlob);

        debug.exit(STRINGS[1], traceComponent, STRINGS[0]);
    }
    
    /**
     * Lays out data as header | type code (2) | payload length (2) | tagged payload. For example,
     * an 8-byte header and an 82-byte tagged payload give blockLength 4 + 82 + 8 = 94.
     */
    private void buildBlock(KeyPayload payload, EkmCrypto crypto, KeyBlob keyBlob) throws KLMException {
        byte [] headerBytes;

        try {
            // Any exception from the base class is wrapped into a KLMException.
            headerBytes = super.getHeaderBytes();
        } catch (Exception e) {
            throw new KLMException(e);
        }

        // Built first because its length sets both blockLength and the two-byte length field.
        byte [] encryptedPayloadBytes = buildTaggedPayload(payload, crypto, keyBlob);

        // type code (2) + the size field (2) + the actual length of the payload.
        blockLength = 2 + 2 + encryptedPayloadBytes.length;
        blockLength += headerBytes.length;
        data = new byte[blockLength];
        int currentPosition = 0;

        System.arraycopy(headerBytes,0,data,currentPosition,headerBytes.length);
        currentPosition += headerBytes.length;
        typeCode[0] = (byte)0x00;
        typeCode[1] = (byte)0x11;
        System.arraycopy(typeCode,0,data,currentPosition,typeCode.length);
        currentPosition += typeCode.length;

        // The length field counts only the tagged payload, not the header or the four type and
        // length bytes.
        System.arraycopy(EkmSettings.intToFixedBytes(encryptedPayloadBytes.length, 2),0,data,currentPosition,2);
        currentPosition +=2;

        System.arraycopy(encryptedPayloadBytes,0,data,currentPosition,encryptedPayloadBytes.length);
        currentPosition += encryptedPayloadBytes.length;
    }

    /**
    * Construct a byte encoded result by encrypting the payload using the crypto
    * provided.
    *
    * @param payload The payload to be encrypted
    * @param crypto The crypto object used to encrypt the payload
    * @return byte[] the payload encrypted by the crypto object
    * @exception KLMException
    */
    private byte[] buildTaggedPayload(KeyPayload payload, EkmCrypto crypto, KeyBlob keyBlob) throws KLMException {

        // Returns two zero bytes | size field (4) | expiry field (8) | second element of the
        // encryption result if present | first element | MAC. Every exception in the body reaches
        // the outer catch and is wrapped, including KLMExceptions rethrown by the inner catches.
        try {

        final String methodName = STRINGS[7];

        // The clear bytes are kept because the MAC is computed over them and the tag, not over the
        // encrypted bytes.
        byte [] clearText = payload.getBytes();
        int clearLength = clearText.length;
        long kbLength = 0;
        long expiry = 0;
        byte [] sizeField;
        byte [] expiryDateField;
        byte [] macBytes;

        // padding bytes followed by the padding length and a zero byte
        final int tagSize = PADDING_SIZE + 2;

        // With PADDING_SIZE 10 the tag is 01 02 03 … 0A, then 0A, then 00: 12 bytes in all.
        byte [] tag = new byte[tagSize];

        //construct padded content

        byte padding = (byte)1;
        for (int i = 0; i < PADDING_SIZE; i++) {
            tag[i]=padding++;
        }
        // The byte before the final zero records the padding count.
        tag[PADDING_SIZE] = (byte)PADDING_SIZE;
        tag[PADDING_SIZE+1] = (byte)0;

        // Clear text followed by the tag; for example, 20 clear bytes give 32 padded bytes.
        byte [] paddedText = new byte[clearLength + tag.length];
        System.arraycopy(clearText, 0, paddedText, 0, clearLength);
        System.arraycopy(tag, 0, paddedText, clearLength, tag.length);

        SecretKey newSecretKey;
        byte [][] iVandEncryptedBytes;

        kbLength = keyBlob.getKeyLength();
        long expiryOffset = 1;
        sizeField = new byte[4];

        expiry = keyBlob.getExpiryTime();
        // The expiry field carries the key blob's expiry time plus one, since expiryOffset is 1.
        expiry = expiry+expiryOffset;

        BigInteger kbLengthb = new BigInteger("" + kbLength );
        try {
            //obtain byte strings from longs, the size field keeps the low 4 bytes
            byte [] expiryBytes = EkmSettings.longToFixedBytes(kbLength,8);
            debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[6] + expiryBytes.length);
            System.arraycopy(expiryBytes,4,sizeField,0,4);
            expiryDateField = EkmSettings.longToFixedBytes(expiry,8);
        } catch (Exception e) {
            debug.trace(STRINGS[1], traceComponent, methodName, e);
            throw new KLMException(e);
        }

        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[5] + keyBlob.getProtocolName() + STRINGS[4] + keyBlob.getDigestName());

        newSecretKey = null;
        iVandEncryptedBytes = null;
        // The same secret key is used for the encryption below and for the MAC init.
        newSecretKey = keyBlob.getSecretKey();
        try {
            // perform the crypto operation
            iVandEncryptedBytes = crypto.encryptWithIv(
                keyBlob.getProtocolName(), newSecretKey, paddedText, false);
            // Drops the reference to the padded clear copy once it has been encrypted.
            paddedText = null;
        } catch (KLMException kmle) {
            debug.trace(STRINGS[1], traceComponent, methodName, kmle);
            throw kmle;
        }

        // calculate HMAC
        try {
            // The algorithm comes from the key blob's digest name and the provider from Crypto's
            // static provider name.
            Mac macInstance = Mac.getInstance(keyBlob.getDigestName(), Crypto.getStaticProviderName());
            macInstance.init(newSecretKey, null);
            // The MAC depends on the order of these updates: size, expiry, second element if
            // present, clear text, tag.
            macInstance.update(sizeField);
            macInstance.update(expiryDateField);
            if(iVandEncryptedBytes[1] != null) {
                macInstance.update(iVandEncryptedBytes[1]);
            }
            macInstance.update(clearText);
            macInstance.update(tag);

            macBytes = macInstance.doFinal();

        } catch (Exception e) {
            // Any failure here is rethrown as a KLMException that carries only the message.
            debug.exit(STRINGS[1], traceComponent, methodName, STRINGS[3] + e);
            throw new KLMException(e.getMessage());
        }

        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[2] + macBytes.length);
        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[10] + iVandEncryptedBytes[0].length);
        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[9] + iVandEncryptedBytes[1].length);

        // 2 zero bytes + 4 size bytes + 8 expiry bytes = 14 fixed bytes. With a 16-byte second
        // element, a 32-byte first element and a 20-byte MAC the total is 82.
        int returnLength = 2 + 4 + 8;
        returnLength += iVandEncryptedBytes[1].length;

        returnLength += iVandEncryptedBytes[0].length;
        returnLength += macBytes.length;

        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[8] + returnLength);

        byte [] returnValue = new byte[returnLength];

        int currentPosition = 0;
        // Two leading zero bytes open the tagged payload.
        returnValue[currentPosition] = (byte)0x00;
        currentPosition++;
        returnValue[currentPosition] = (byte)0x00;
        currentPosition++;

        System.arraycopy(sizeField,0,returnValue,currentPosition,4);
        currentPosition +=4;

        System.arraycopy(expiryDateField,0,returnValue,currentPosition,8);
        currentPosition+=8;

        // The second element is copied only when it is not null, matching the MAC input above.
        if (iVandEncryptedBytes[1] != null) {
            System.arraycopy(iVandEncryptedBytes[1],0,returnValue,currentPosition,iVandEncryptedBytes[1].length);
            currentPosition+=iVandEncryptedBytes[1].length;
        }

        System.arraycopy(iVandEncryptedBytes[0],0,returnValue,currentPosition,iVandEncryptedBytes[0].length);
        currentPosition+=iVandEncryptedBytes[0].length;

        System.arraycopy(macBytes,0,returnValue,currentPosition,macBytes.length);
        currentPosition+=macBytes.length;

        return returnValue;

        } catch (Exception e) {
            // Wraps whatever reached this point into a KLMException after tracing it.
            debug.trace(STRINGS[1], traceComponent, STRINGS[7], e);
            throw new KLMException(e);

        }
    }

    /**
     * Equals data.length once the constructor has finished.
     */
    int getLength() {
        return blockLength;
    }
    
    /**
     * Returns the array held by this object, not a copy, so changes by callers alter this block.
     */
    byte [] getData() {
        return data;
    }

    /**
     * Assigned once, at the end of the static initializer.
     */
    private static String traceComponent;
    private static final String STRINGS[];

    // decode the string table
    static
    {
        // Each pass decodes the current entry, stores it at index and moves to the next state.
        // State -1 fills index 0 and state 0 fills index 1, up to state 9, which fills index 10.
        // State 9 then publishes STRINGS, sets PADDING_SIZE and traceComponent, and leaves the
        // loop.
        String values[] = new String[11];
        String target[] = values;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true)
        {
            String decoded = decodeString(decodeChars(encoded));
            switch (state)
            {
            case 0:
                target[index] = decoded;
                target = values;
                index = 2;
                encoded = "";
                state = 1;
                continue;

            case 1:
                target[index] = decoded;
                target = values;
                index = 3;
                encoded = "";
                state = 2;
                continue;

            case 2:
                target[index] = decoded;
                target = values;
                index = 4;
                encoded = "";
                state = 3;
                continue;

            case 3:
                target[index] = decoded;
                target = values;
                index = 5;
                encoded = "";
                state = 4;
                continue;

            case 4:
                target[index] = decoded;
                target = values;
                index = 6;
                encoded = "";
                state = 5;
                continue;

            case 5:
                target[index] = decoded;
                target = values;
                index = 7;
                encoded = "";
                state = 6;
                continue;

            case 6:
                target[index] = decoded;
                target = values;
                index = 8;
                encoded = "";
                state = 7;
                continue;

            case 7:
                target[index] = decoded;
                target = values;
                index = 9;
                encoded = "";
                state = 8;
                continue;

            case 8:
                target[index] = decoded;
                target = values;
                index = 10;
                encoded = "";
                state = 9;
                continue;

            case 9:
                target[index] = decoded;
                STRINGS = values;
                PADDING_SIZE = 10;
                traceComponent = decodeString(decodeChars(""));
                break;

            default:
                target[index] = decoded;
                target = values;
                index = 1;
                encoded = "";
                state = 0;
                continue;
            }
            break;
        }
    }

    /**
     * Arrays of two or more chars are returned unchanged, a single char is XORed with a fixed
     * mask, and an empty array is returned as it is.
     */
    private static char[] decodeChars(String s1)
    {
        char chars[] = s1.toCharArray();
        int length = chars.length;
        if (length >= 2)
            return chars;
        if (length != 0)
            chars[0] ^= 0x2d;
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, so the keys repeat every five chars,
     * then interns the resulting string.
     */
    private static String decodeString(char chars[])
    {
        int length = chars.length;
        for (int index = 0; index < length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 108;
                break;

            case 1:
                key = 96;
                break;

            case 2:
                key = 110;
                break;

            case 3:
                key = 125;
                break;

            default:
                key = 45;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return (new String(chars)).intern();
    }
}
