/*
 * Assembles or reads a signed binary message laid out as a 4-byte total length, a 4-byte signed
 * length, a block header, a 0x20 0x20 marker with length fields, a key message, key material, an
 * issuer name and a trailing signature header. The first constructor runs build, which sizes every
 * part first and then writes and signs the buffer. The byte-array constructor copies the input and
 * runs parse, which bounds-checks each field before reading it. Parse then verifies the signature
 * over the span starting at byte 8, and any malformed field or failed check ends in a
 * KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class EkmMessage {
	private KMSDebug  debugLog           = KMSDebug.getInstance();

    private static String debugSource;

    private static PropertyResource messages;

    private static final String[] strings;

    static {
        // Every entry is decoded once at class load, and messages is created last because its
        // resource name is strings[15].
        strings = new String[16];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        debugSource = decode(toChars(""));
        messages = new PropertyResource(strings[15]);
    }

    /**
     * Parser over the whole message, built from the input in parse or from the assembled data in
     * build.
     */
    BinaryParser header;
    /**
     * Set only by build: bytes after the leading 4-byte total length field, signature included.
     */
    BigInteger totalLength;
    BigInteger signedLength;
    KeyBlockHeader headerMessage = null;
    KeyMessage keyMessage;
    IssuerName issuerName;
    /**
     * In build this holds the caller's array itself, while parse fills a fresh 8-byte array.
     */
    byte[] keyMaterial;
    byte[] data;

    /**
     * Logs entry, then does all the assembly and signing in build, so a constructed object already
     * holds the finished bytes.
     */
    EkmMessage(KeyBlockHeader head,
            DeviceRecord device, ProtocolMessage keyHeader,
            byte algorithm, String[] tagNames, byte[][] tagValues,
            byte[][] equalsIDs, KeyBlock replacementBlock, byte keyUsage,
            byte[] shareAddress, int rangeNumber,
            byte[] expirationDateBytes, byte[] activationDateBytes, byte[] keyMaterial, EkmCrypto cipher) throws KLMException {
        debugLog.entry(strings[12], debugSource, strings[14]);

        build(head, device, keyHeader, algorithm,
                tagNames, tagValues, equalsIDs, replacementBlock, keyUsage,
                shareAddress, rangeNumber,
                expirationDateBytes, activationDateBytes, keyMaterial, cipher);
        debugLog.entry(strings[12], debugSource, strings[13]);
    }

    /**
     * The copy keeps getBytes unaffected by later changes to the caller's array, although parse
     * reads from the caller's array directly.
     */
    EkmMessage(byte[] message, EkmCrypto cipher) throws KLMException {
        debugLog.entry(strings[1], debugSource, strings[0]);

        data = new byte[message.length];
        System.arraycopy(message, 0, data, 0, message.length);
        parse(message, cipher);
        debugLog.exit(strings[1], debugSource, strings[0]);
    }

    void build(KeyBlockHeader head,
            DeviceRecord device, ProtocolMessage keyHeader,
            byte algorithm, String[] tagNames, byte[][] tagValues,
            byte[][] equalsIDs, KeyBlock replacementBlock, byte keyUsage,
            byte[] shareAddress, int rangeNumber,
            byte[] expirationDateBytes, byte[] activationDateBytes, byte[] keyMaterial, EkmCrypto cipher) throws KLMException{
        debugLog.entry(strings[1], debugSource, strings[11]);
        int a0 = 0, a1 = 0, a2 = 0;

        this.keyMaterial = keyMaterial;

        // First pass only computes sizes. For example, a 10-byte block header, 20-byte issuer
        // name, 6-byte key message and 8-byte key material give offset 4+10+20+(8+6+8)=56 and
        // signedLen 52, and the 1024 signature header length is then added.
        int offset = 4;
        KeyBlockHeader msg = new KeyBlockHeader(head, (byte) -128, true);
        offset += msg.getLength();

        issuerName = new IssuerName(device, keyHeader, algorithm,
                tagNames, tagValues, equalsIDs, replacementBlock, keyUsage,
                shareAddress, rangeNumber, expirationDateBytes, activationDateBytes,
                (byte) -128, (byte) 0, (byte) 0, (byte) 0, (byte) 0, cipher);
        offset += issuerName.getTotalLength();

        keyMessage = new KeyMessage(issuerName.getTotalLength() + keyMaterial.length);
        offset += 8 + keyMessage.getLength() + this.keyMaterial.length;
        int signedLen = offset - 4;
        offset += KeyHeader.headerLengthFor(1024);

        // The extra 4 bytes hold the total length field, which offset does not count.
        data = new byte[offset + 4];
        totalLength = new BigInteger(""+offset);
        signedLength = new BigInteger(""+signedLen);

        // leading total length and signed length fields
        System.arraycopy(EkmSettings.intToFixedBytes(offset, 4), 0, data, 0, 4);
        System.arraycopy(EkmSettings.intToFixedBytes(signedLen, 4), 0, data, 4, 4);
        // Second pass writes from byte 8, just past the two length fields.
        offset = 8;
        System.arraycopy(msg.getBytes(), 0, data, offset, msg.getLength());
        offset += msg.getLength();

        // The two marker bytes are followed by a 2-byte length covering 4 plus the key message,
        // key material and issuer name. Advancing by 4 leaves the next two bytes zero, so these 8
        // bytes match the 8 added in the size pass.
        data[offset++] = 0x20; data[offset++] = 0x20;
        System.arraycopy(EkmSettings.intToFixedBytes((4+keyMessage.getLength()+keyMaterial.length+issuerName.getTotalLength()), 2), 0, data, offset, 2);
        offset+=4;
        System.arraycopy(EkmSettings.intToFixedBytes(keyMessage.getLength(), 2), 0, data, offset, 2);
        offset+=2;

        // Key message, key material, then issuer name, the same order parse reads them in.
        System.arraycopy(keyMessage.getData(), 0, data, offset, keyMessage.getLength());
        offset += keyMessage.getLength();
        System.arraycopy(this.keyMaterial, 0, data, offset, this.keyMaterial.length);
        offset += this.keyMaterial.length;

        System.arraycopy(issuerName.getEncoded(), 0, data, offset, issuerName.getTotalLength());
        offset += issuerName.getTotalLength();

        // signature over everything after the two length fields
        KeyHeader kh = new KeyHeader(data, 8, (offset-8), 1024, cipher);
        System.arraycopy(kh.getHeaderBytes(), 0, data, offset, kh.getTotalLength());

        header = new BinaryParser(data);
        debugLog.exit(strings[1], debugSource, strings[11]);
    }

    void parse(byte[] message, EkmCrypto cipher)
    throws KLMException{
        debugLog.entry(strings[1], debugSource, strings[6]);
        header = new BinaryParser(message);

        // Fields start right after whatever leading header BinaryParser recognised.
        int offset = header.getHeaderLength();
        checkBounds(message, offset, 2);
        if (!(message[offset++] == 0x20 && message[offset++] == 0x20)) {
            debugLog.trace(strings[1], debugSource, strings[6], strings[5]);
            debugLog.exit(strings[1], debugSource, strings[6]);
            throw new KLMException(2, 1, messages.getFormattedString(strings[4], new Object[] {strings[3]}));
        }

        byte[] ba = new byte[2];
        // The 6 checked bytes are two 2-byte fields with two bytes between them, and only the
        // second value sets the key message length. BigInteger reads them as signed, so 0x00 0x10
        // gives 16, while a value of 0x8000 or more turns negative and checkBounds rejects it.
        checkBounds(message, offset, 6);
        System.arraycopy(message, offset, ba, 0, ba.length); BigInteger bi = new BigInteger(ba);
        offset+=ba.length;
        offset+=2;
        System.arraycopy(message, offset, ba, 0, ba.length); bi = new BigInteger(ba);
        offset+=ba.length;

        checkBounds(message, offset, bi.intValue());
        keyMessage = new KeyMessage(message, offset, bi.intValue());
        offset+=bi.intValue();

        checkBounds(message, offset, 8);
        // Key material is always read as exactly 8 bytes here.
        keyMaterial = new byte[8];
        System.arraycopy(message, offset, keyMaterial, 0, 8);
        offset+=8;

        issuerName = new IssuerName(message, offset, cipher);
        offset += issuerName.getTotalLength();

        checkBounds(message, offset, 2);
        // The signed span from byte 8 must lie inside the message before any verification reads
        // it.
        checkBounds(message, 8, header.getDataLength().intValue());
        // A trailer starting 0x30 0x10 carries a 2-byte length at offset+2 and a byte at
        // offset+19. That byte picks the key for verifyWithKey, and the signature header sits
        // after the length-sized block.
        if (message[offset] == 0x30 && message[offset + 1] == 0x10) {
            byte[] lenBytes = new byte[2];
            checkBounds(message, offset, 20);
            
            byte ms = message[offset + 19];
            System.arraycopy(message, offset + 2, lenBytes, 0, 2);
            BigInteger msgSigLen = new BigInteger(lenBytes);
            checkBounds(message, offset + 4, msgSigLen.intValue());
            
            KeyHeader kh = new KeyHeader(message, offset + 4 + msgSigLen.intValue());
            if (!kh.verifyWithKey(message, 8, header.getDataLength().intValue(), cipher, new Byte(ms))) {
            	debugLog.trace(strings[1], debugSource, strings[6], strings[2]+header.toTraceString());
            	debugLog.trace(strings[1], debugSource, strings[6], strings[10]);
            	debugLog.exit(strings[1], debugSource, strings[6]);
            	throw new KLMException(2, 2, strings[9]);
            }
        } else {
	        // Without that prefix, the signature header starts directly at offset.
	        KeyHeader kh = new KeyHeader(message, offset);
	        if (!kh.verify(message, 8, header.getDataLength().intValue(), cipher)) {
	            debugLog.trace(strings[1], debugSource, strings[6], strings[8]);
	            debugLog.exit(strings[1], debugSource, strings[6]);
	            throw new KLMException(2, 2, strings[7]);
	        }
        }
        debugLog.exit(strings[1], debugSource, strings[6]);
    }

    /**
     * Comparing against message.length - length avoids the int overflow that offset + length could
     * cause. For example, offset 10 with length 6 passes for a 16-byte message and fails for a
     * 15-byte one. The exit trace names parse, the only caller.
     */
    private void checkBounds(byte[] message, int offset, int length) throws KLMException {
        if (offset < 0 || length < 0 || offset > message.length - length) {
            debugLog.exit(strings[1], debugSource, strings[6]);
            throw new KLMException(2, 1, messages.getFormattedString(strings[4], new Object[] {strings[3]}));
        }
    }

    BinaryParser getHeader() {
        return header;
    }

    BigInteger getTotalLength() {
        return totalLength;
    }

    BigInteger getSignedLength() {
        return signedLength;
    }

    KeyMessage getKeyMessage() {
        return keyMessage;
    }

    IssuerName getIssuerName() {
        return issuerName;
    }

    byte[] getKeyMaterial() {
        return keyMaterial;
    }

    byte[] getBytes() {
        return data;
    }

    int getHeaderLength() {
        return headerMessage.getLength()+8;
    }

    // single-character literals carry an extra mask on their only character
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
