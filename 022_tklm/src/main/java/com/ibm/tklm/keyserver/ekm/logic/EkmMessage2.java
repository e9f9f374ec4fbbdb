package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class EkmMessage2 {
    MessageCatalog header = null;
    MessageReader reader;
    BigInteger totalLength;
    BigInteger payloadLength;
    PayloadBlock payloadBlock;
    KeyRecord2 securityHeader;
    byte[] payload;
    byte[] bytes;
    
    private KMSDebug logger = KMSDebug.getInstance();
    
    private static String className;
    private static PropertyResource messages;
    
    private static final String[] strings;

    /* the string table is kept encoded and decoded when the class is loaded */
    static {
        String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        int seed = 76;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = ')';
            position = -1;
            seed = 124;
            secondPart = true;
        }
        strings = decoded;
        className = strings[1];
        messages = new PropertyResource(strings[2]);
    }

    EkmMessage2(byte[] inputBuffer, EkmCryptoUtil ekmCryptoUtil) throws KLMException {
        logger.entry(strings[6], className, strings[21]);
        bytes = new byte[inputBuffer.length];
        System.arraycopy(inputBuffer, 0, bytes, 0, inputBuffer.length);
        parse(inputBuffer, ekmCryptoUtil);
        logger.exit(strings[6], className, strings[16]);
    }
    
    EkmMessage2(MessageCatalog header, EkmRecord handshakeRequest, KeyInfo keyInfo, byte passwordType,
            String[] hashedPasswords, byte[][] ENONMsgs, byte[][] ENSKMsgs, KeyStoreBlock ksBlock,
            byte statusByte, byte[] genKey, int keySize, byte[] eNGK, byte[] sHMACFromENON,
            byte[] payload, EkmCryptoUtil ekmCryptoUtil) throws KLMException {
        logger.entry(strings[4], className, strings[19]);
        build(header, handshakeRequest, keyInfo, passwordType, hashedPasswords, ENONMsgs, ENSKMsgs,
                ksBlock, statusByte, genKey, keySize, eNGK, sHMACFromENON, payload, ekmCryptoUtil);
        logger.entry(strings[0], className, strings[10]);
    }

    void build(MessageCatalog header, EkmRecord ekmHandshake, KeyInfo keyInfo,
            byte symmPwdType, String[] hashedPwd, byte[][] enonMsg, byte[][] enskMsg,
            KeyStoreBlock ksb, byte statusByte, byte[] genKey, int keySize, byte[] eNGK,
            byte[] sHMACFromENON, byte[] payload, EkmCryptoUtil ekmUtil) throws KLMException {
        logger.entry(strings[6], className, strings[15]);
        this.payload = payload;
        
        header = new MessageCatalog(header, (byte) 0x80, true);
        
        /* security header */
        securityHeader = new KeyRecord2(ekmHandshake, keyInfo, symmPwdType, hashedPwd, enonMsg,
                enskMsg, ksb, statusByte, genKey, keySize, eNGK, sHMACFromENON, (byte) 0x80,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, ekmUtil);
        
        // payload block sized for the security header and the payload
        payloadBlock = new PayloadBlock(securityHeader.getRecordLength() + payload.length);

        /* calculate payload size */
        int payloadSize = header.getLength()                      // header.
                + securityHeader.getRecordLength()                // security header.
                + 2 + 2 + 2 + 2                                   // start of security wrapper.
                + payloadBlock.getLength()                        // payload block.
                + payload.length;                                 // actual payload.
        
        /* calculate send size */
        int sendSize = payloadSize + 4 + KeyBlob.sizeFor(1024);
        
        /* allocate storage for output */
        bytes = new byte[sendSize + 4];
        
        /* populate return value, etc. */
        int offset = 0;
        totalLength = new BigInteger("" + sendSize);
        payloadLength = new BigInteger("" + payloadSize);

        System.arraycopy(ByteCodec.toBytes(sendSize, 4), 0, bytes, offset, 4);
        offset += 4;
        System.arraycopy(ByteCodec.toBytes(payloadSize, 4), 0, bytes, offset, 4);
        offset += 4;
        System.arraycopy(header.getBytes(), 0, bytes, offset, header.getLength());
        offset += header.getLength();
        bytes[offset++] = 0x20;
        bytes[offset++] = 0x20;
        int totalSecSize = 4 + payloadBlock.getLength() + payload.length + securityHeader.getRecordLength();
        System.arraycopy(ByteCodec.toBytes(totalSecSize, 2), 0, bytes, offset, 2);
        // the two bytes after the size are left zero
        offset += 2 + 2;
        int encPayloadLen = payloadBlock.getLength();
        System.arraycopy(ByteCodec.toBytes(encPayloadLen, 2), 0, bytes, offset, 2);
        offset += 2;
        System.arraycopy(payloadBlock.getBytes(), 0, bytes, offset, payloadBlock.getLength());
        offset += payloadBlock.getLength();
        System.arraycopy(payload, 0, bytes, offset, payload.length);
        offset += payload.length;
        System.arraycopy(securityHeader.getRecord(), 0, bytes, offset, securityHeader.getRecordLength());
        offset += securityHeader.getRecordLength();
        KeyBlob blob = new KeyBlob(bytes, 8, payloadSize, 1024, ekmUtil);
        System.arraycopy(blob.getBlob(), 0, bytes, offset, blob.getLength());
        
        /* create the message reader. */
        reader = new MessageReader(bytes);
        logger.exit(strings[6], className, strings[12]);
    }

    
    void parse(byte[] inputBuffer, EkmCryptoUtil ekmCryptoUtil) throws KLMException {
        logger.entry(strings[9], className, strings[13]);
        
        /* parse main header */
        reader = new MessageReader(inputBuffer);
        int offset = reader.getBodyOffset();
        checkBounds(inputBuffer, offset, 2 + 2 + 2 + 2);
        
        /* check magic bytes. */
        if (!(inputBuffer[offset] == 0x20 && inputBuffer[offset + 1] == 0x20)) {
            logger.trace(strings[6], className, strings[17], strings[8]);
            logger.exit(strings[6], className, strings[17]);
            throw new KLMException(2,
                    1, messages.getFormattedString(strings[14],
                    new Object[] {strings[11]}));
        }
        offset += 2;
        
        /* parse total size bytes. */
        byte[] lenBytes = new byte[2];
        System.arraycopy(inputBuffer, offset, lenBytes, 0, 2);
        BigInteger totalSize = new BigInteger(lenBytes);
        offset += 2 + 2;
        
        /* parse payload block length bytes. */
        byte[] packetSize = new byte[2];
        System.arraycopy(inputBuffer, offset, packetSize, 0, 2);
        BigInteger blockLength = new BigInteger(packetSize);
        offset += 2;
        checkBounds(inputBuffer, offset, blockLength.intValue());
        checkBounds(inputBuffer, offset + blockLength.intValue(), 8);
        
        /* parse PayloadBlock. */
        payloadBlock = new PayloadBlock(inputBuffer, offset, blockLength.intValue());
        offset += blockLength.intValue();
        
        /* parse out the 8 payload bytes. */
        payload = new byte[8];
        System.arraycopy(inputBuffer, offset, payload, 0, 8);
        offset += 8;
        
        /* parse security header. */
        securityHeader = new KeyRecord2(inputBuffer, offset, ekmCryptoUtil);
        offset += securityHeader.getRecordLength();
        checkBounds(inputBuffer, offset, 2);

        /*
         * the data after the security header either starts with the bytes 0x30 0x10 and a two-byte
         * length of data to skip before the HMAC blob, or the HMAC blob follows directly.
         */
        {
            int magic = inputBuffer[offset];
            int zero  = inputBuffer[offset + 1];
            
            if (magic == 0x30 && zero == 0x10) {
                checkBounds(inputBuffer, offset, 20);
                byte skipBlobLength[] = new byte[2];
                byte hmacLength = inputBuffer[offset + 19];
                System.arraycopy(inputBuffer, offset + 2, skipBlobLength, 0, 2);
                BigInteger skipblobLength = new BigInteger(skipBlobLength);
                checkBounds(inputBuffer, offset + 2 + 2, skipblobLength.intValue());
                KeyBlob hmacBlob = new KeyBlob(inputBuffer, offset + 2 + 2 + skipblobLength.intValue());
                if (!hmacBlob.verify(
                        inputBuffer, 8, reader.getPayloadLength().intValue(), ekmCryptoUtil, new Byte(hmacLength))) {
                    logger.trace(strings[6], className, strings[17], strings[18] + reader.header.getValue());
                    logger.trace(strings[6], className, strings[17], strings[5]);
                    logger.exit(strings[6], className, strings[17]);
                    throw new KLMException(2,
                            2,
                            strings[20]);
                }

            } else {
                KeyBlob hmacBlob = new KeyBlob(inputBuffer, offset);
                if (!hmacBlob.verify(inputBuffer, 8, reader.getPayloadLength().intValue(),
                        ekmCryptoUtil)) {
                    logger.trace(strings[6], className, strings[17], strings[3]);
                    logger.exit(strings[6], className, strings[17]);
                    throw new KLMException(2,
                            2,
                            strings[7]);
                }
            }
        }
        
        logger.exit(strings[6], className, strings[17]);
    }

    private void checkBounds(byte[] buffer, int offset, int length) throws KLMException {
        if (offset < 0 || length < 0 || offset > buffer.length - length) {
            logger.exit(strings[6], className, strings[17]);
            throw new KLMException(2,
                    1, messages.getFormattedString(strings[14],
                    new Object[] {strings[11]}));
        }
    }

    MessageReader getReader() {
        return reader;
    }

    BigInteger getTotalLength() {
        return totalLength;
    }

    BigInteger getPayloadLength() {
        return payloadLength;
    }
    
    PayloadBlock getPayloadBlock() {
        return payloadBlock;
    }

    KeyRecord2 getSecurityHeader() {
        return securityHeader;
    }

    byte[] getPayload() {
        return payload;
    }
    
    byte[] getBytes() {
        return bytes;
    }
    
    int getHeaderLength() {
        return header.getLength() + 8;
    }
}
