/*
 * Reads and writes an encrypted key record made of a base header, a 28-byte EkmHeader2 descriptor
 * and a chain of typed blocks. The parsing constructor checks the header's version and length
 * fields and the descriptor's mode, compressed and offset fields, then hands off to parseBlocks.
 * When the descriptor type is 46, parseBlocks first decrypts through EncryptedMessage and then
 * walks the block chain. toBytes runs the reverse path: it encrypts payloadBlock and writes
 * header, descriptor and ciphertext in the order the parser reads them. The cipher, keyProvider,
 * encryptionKey and macKey are shared by both directions.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EncryptedKeyFile extends EkmHeader {

    /**
     * Passed unchanged to every EncryptedMessage this class creates, together with encryptionKey,
     * macKey and cipher, so reading and writing use the same key material.
     */
    private EkmKeyInfo keyProvider;

    private byte[] encryptionKey;

    private byte[] macKey;

    /**
     * Holds at most one type-42 block: parseBlocks fills it once and rejects a second, and toBytes
     * encrypts whatever it holds.
     */
    private KeyRecordHeader payloadBlock;

    private CryptoEngine cipher;

    /**
     * Expected value of the inherited length field; the building constructors set it and the
     * parsing constructor rejects any other value.
     */
    private static final short SUPPORTED_VERSION = 0x0104;
    /**
     * Expected value of the descriptor's offset field; the parsing constructor rejects any other
     * value.
     */
    private static final int RECORD_TYPE = 2;

    private static final String CLASS;
    /**
     * Filled by the static block; entries serve as message formats, message arguments and method
     * names for EkmException.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the two packed string tables.
        String[] strings = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 10;
        int key = 8;
        int index = -1;
        // Each pass XORs one segment of partLength characters with key XOR a mask chosen by
        // position modulo 7, then interns it into the next slot of strings.
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 98;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            index += partLength;
            if (index < packedLength) {
                // The character at the end of a segment stores the next segment's length; the
                // index++ at the top of the loop then steps past it.
                partLength = packed.charAt(index);
                continue;
            }
            // Once the first table is used up, the loop switches to the second table with key 7
            // and a first segment length of 27; after the second table it exits.
            if (key == 8) {
                packed = "";
                packedLength = packed.length();
                partLength = 27;
                key = 7;
                index = -1;
                continue;
            }
            break;
        }
        STRINGS = strings;
        CLASS = EncryptedKeyFile.class.getName();
    }

    /**
     * Builds an empty record for writing, with descriptor type 42, compressed 1, offset 2 and
     * encrypted 0, which toBytes later fills in.
     */
    public EncryptedKeyFile(CryptoEngine cryptoEngine, EkmKeyInfo keyProvider, byte[] encryptionKey, byte[] macKey) {
        super();
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.keyProvider = keyProvider;
        this.cipher = cryptoEngine;

        version = 'A';
        length = SUPPORTED_VERSION;
        payload = new EkmHeader2();
        payload.setType((byte) 42);
        payload.setCompressed((byte) 1);
        payload.setOffset(RECORD_TYPE);
        payload.setEncrypted((byte) 0);
    }

    /**
     * Same as the previous constructor, except that the validate flag is handed to the base
     * header.
     */
    public EncryptedKeyFile(CryptoEngine cryptoEngine, EkmKeyInfo keyProvider, byte[] encryptionKey, byte[] macKey, boolean validate) {
        super(validate);
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.keyProvider = keyProvider;
        this.cipher = cryptoEngine;

        version = 'A';
        length = SUPPORTED_VERSION;
        payload = new EkmHeader2();
        payload.setType((byte) 42);
        payload.setCompressed((byte) 1);
        payload.setOffset(2);
        payload.setEncrypted((byte) 0);
    }

    public EncryptedKeyFile(CryptoEngine cryptoEngine, byte[] value, EkmKeyInfo keyProvider, byte[] encryptionKey, byte[] macKey) throws Exception {
        this(cryptoEngine, value, 0, keyProvider, encryptionKey, macKey);
    }

    /**
     * Checks run in a fixed order: version, length, mode, compressed, then offset, and each
     * failure throws code 0x7F. The descriptor is read from just past the base header, so with
     * offset 0 and a getSize() of 16 it starts at byte 16 and the blocks start at byte 44.
     */
    public EncryptedKeyFile(CryptoEngine cryptoEngine, byte[] value, long offset, EkmKeyInfo keyProvider, byte[] encryptionKey, byte[] macKey) throws Exception {
        super(value, offset);

        final String METHOD = STRINGS[12];

        try {
            this.encryptionKey = encryptionKey;
            this.macKey = macKey;
            this.keyProvider = keyProvider;
            this.cipher = cryptoEngine;
            if ('A' != version) {
                throw new EkmException(PayloadRecord.getFormattedString(STRINGS[0], new Object[] { METHOD,
                        STRINGS[3] + version }), CLASS, METHOD, (byte) 0x7F);
            }
        } catch (Exception x) {
            // getException hands back the same exception, so each catch rethrows the original
            // EkmException or parse failure unchanged.
            throw getException(x);
        }
        try {
            if (SUPPORTED_VERSION != length) {
                throw new EkmException(PayloadRecord.getFormattedString(STRINGS[9], new Object[] { METHOD,
                        STRINGS[13] + length }), CLASS, METHOD, (byte) 0x7F);
            }
        } catch (Exception x) {
            throw getException(x);
        }

        try {
            payload = new EkmHeader2(value, offset + getSize());
            if (1 != payload.getMode()) {
                throw new EkmException(PayloadRecord.getFormattedString(STRINGS[9], new Object[] { METHOD,
                        STRINGS[7] + payload.getMode() }), CLASS, METHOD, (byte) 0x7F);
            }
        } catch (Exception x) {
            throw getException(x);
        }
        try {
            if (0 != payload.getCompressed()) {
                throw new EkmException(PayloadRecord.getFormattedString(STRINGS[9], new Object[] { METHOD,
                        STRINGS[6] + payload.getCompressed() }), CLASS, METHOD, (byte) 0x7F);
            }
        } catch (Exception x) {
            throw getException(x);
        }
        try {
            if (RECORD_TYPE != payload.getOffset()) {
                throw new EkmException(PayloadRecord.getFormattedString(STRINGS[9], new Object[] { METHOD,
                        STRINGS[8] + payload.getOffset() }), CLASS, METHOD, (byte) 0x7F);
            }
        } catch (Exception x) {
            throw getException(x);
        }

        parseBlocks(value, offset + getSize() + 28);
    }

    private void parseBlocks(byte[] value, long offset) throws Exception {

        final String METHOD = STRINGS[1];

        MessageHeader2 header = null;

        byte type = payload.getType();

        try {
            // getTotalLength counts the 28 descriptor bytes, as toBytes shows, so only the
            // remainder must fit after offset; too few bytes throws code 0x50.
            if (value.length - offset < payload.getTotalLength() - 28) {
                throw new EkmException(PayloadRecord.getString(STRINGS[4]), CLASS, METHOD, (byte) 0x50);
            }
        } catch (Exception x) {
            throw getException(x);
        }

        // If encrypted, arrange for decryption first.
        if (46 == type) {
            EncryptedMessage encrypted = new EncryptedMessage(cipher, value, offset, keyProvider, encryptionKey, macKey, payload);
            value = encrypted.getPlaintext();
            offset = 0;
            type = encrypted.getNextType();
        }

        try {
            // Each block's getVersion names the type of the block after it, and type 0 ends the
            // chain. The offset moves by getLength read as unsigned, so a stored -1 advances it by
            // 4294967295.
            while (0 != type) {
                switch (type) {

                case 42: {
                    if (null == payloadBlock) {
                        payloadBlock = new KeyRecordHeader(value, offset);
                        header = payloadBlock;
                    } else {
                        // A second type-42 block throws code 0x74.
                        throw new EkmException(PayloadRecord.getFormattedString(STRINGS[5], new Object[] { STRINGS[14],
                                STRINGS[11] }), CLASS, METHOD, (byte) 0x74);
                    }
                    break;
                }

                default: {
                    header = new MessageHeader2(value, offset);
                    // An unknown block marked critical stops parsing with code 0x74; any other
                    // unknown block is skipped.
                    if (1 == header.critical) {
                        throw new EkmException(PayloadRecord.getFormattedString(STRINGS[2], new Object[] { STRINGS[12],
                                STRINGS[10] }), CLASS, METHOD, (byte) 0x74);
                    }
                    break;
                }
                } // switch(type)
                type = header.getVersion();
                offset += header.getLength() & 0xffffffffL;
            } // While
        } catch (Exception x) {
            throw getException(x);
        }

    } // private void parseBlocks()

    @Override
    public byte[] toBytes() throws Exception {

        // Encrypt the payload for storage.
        EncryptedMessage encrypted = new EncryptedMessage(cipher, keyProvider, encryptionKey, macKey, payload);
        // Set the payload block
        encrypted.setType((byte) 42);
        encrypted.setBlock(payloadBlock);
        // Encrypt the payload.
        byte[] encryptedValue = encrypted.toBytes();

        // This changes the shared descriptor: its type becomes 46 and its total length becomes 28
        // plus the ciphertext length, so 100 ciphertext bytes give 128.
        payload.setType((byte) 46);
        payload.setTotalLength(28 + encryptedValue.length);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The base header goes first and the descriptor follows it, matching the parser, which
        // reads the descriptor at offset + getSize() and the ciphertext 28 bytes later.
        dos.write(super.toBytes());
        dos.write(payload.toBytes());
        dos.write(encryptedValue);
        return baos.toByteArray();
    } // public byte[] toBytes()

    public KeyRecordHeader getBlock() {
        return payloadBlock;
    }

    public void setBlock(KeyRecordHeader block) {
        payloadBlock = block;
    }

    /**
     * Sets the descriptor type that decides how parseBlocks treats the first block; toBytes
     * overwrites it with 46.
     */
    public void writeByte(byte ekmdata) {
        payload.setType(ekmdata);
    }

    public void writeInt(int value) throws Exception {
        payload.setCount(value);
    }

    /**
     * This forwards to setExtent, while writeInt forwards to setCount.
     */
    public void writeCount(int value) throws Exception {
        payload.setExtent(value);
    }

    public void reportFailure() {
        // Hands this class's name to the inherited failWith.
        failWith(CLASS);
    }

    @Override
    public void reset() {
        super.reset();
    }

    // Returns the given exception unchanged.
    private static Exception getException(Exception e) {
        return e;
    }
}
