/*
 * Models a request record made of a header with family 0x41 and version PROTOCOL_VERSION, a
 * 28-byte EkmHeader tail, and a body of chained typed sections. Outgoing requests are built from
 * keys and context, and encode() wraps the data blob in an EncryptedRecord. Incoming requests are
 * parsed from a buffer: the constructor checks the header and tail fields, then parseSections
 * decrypts a type-0x2E body and walks the sections. The keys, provider and context are held so
 * that both directions can build an EncryptedRecord.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EkmRequest extends HeaderRecord {

    /**
     * Written into version by the building constructors, and a parsed header must carry exactly
     * this value or it is rejected.
     */
    private static final short PROTOCOL_VERSION = (short) 0x0104;
    /**
     * Stored in the tail's data length field, and a parsed tail must hold exactly this value.
     */
    private static final int FORMAT_VERSION = 2;
    private CryptoKey provider;
    private byte[] encryptionKey;
    private byte[] authKey;
    /**
     * Set by setData or by parsing a 0x2A section, and parsing accepts at most one such section
     * per request.
     */
    private BlobHeader data;
    private ClientConfig context;
    private static final String CLASS_NAME;
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 6;
        int position = -1;
        int seed = 118;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;

            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 96;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ key));
                i++;
            } while (i < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;

            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = 13;
            position = -1;
            seed = 107;
            lastPart = true;
        }

        // Indexed by the constructors and parseSections for method names and for the pieces of
        // exception messages.
        STRINGS = decoded;
        CLASS_NAME = EkmRequest.class.getName();
    }

    /**
     * Returns the data blob
     */
    public BlobHeader getData() {
        return data;
    }

    /**
     * Public constructor
     */
    public EkmRequest(ClientConfig configContext, CryptoKey cryptoProvider, byte[] encKey, byte[] authKey) {
        // Builds an outgoing request whose header and tail hold the same family, version, wrapped,
        // compressed and data length values that the parsing constructor demands. encode later
        // overwrites the tail's type and total length.
        this.encryptionKey = encKey;
        this.authKey = authKey;
        this.provider = cryptoProvider;
        this.context = configContext;

        family = 0x41;
        version = PROTOCOL_VERSION;

        tail = new EkmHeader();
        tail.setType((byte) 0x2A);
        tail.setWrapped((byte) 0x01);
        tail.setDataLength(FORMAT_VERSION);
        tail.setCompressed((byte) 0);
    }

    public EkmRequest(ClientConfig configContext, CryptoKey cryptoProvider, byte[] encKey, byte[] authKey, boolean log) {
        // Same as the previous constructor except that log is passed on to the superclass.
        super(log);
        this.encryptionKey = encKey;
        this.authKey = authKey;
        this.provider = cryptoProvider;
        this.context = configContext;

        family = 0x41;
        version = PROTOCOL_VERSION;

        tail = new EkmHeader();
        tail.setType((byte) 0x2A);
        tail.setWrapped((byte) 0x01);
        tail.setDataLength(FORMAT_VERSION);
        tail.setCompressed((byte) 0);
    }
    /*
     * Public constructor, converts a byte array to a record from the start of the buffer
     */
    public EkmRequest(ClientConfig configContext, byte[] buf, CryptoKey cryptoKey, byte[] encKey, byte[] authKey) throws Exception {
        // Parses from the start of the buffer by delegating with offset 0.
        this(configContext, buf, 0, cryptoKey, encKey, authKey);
    }

    /**
     * Public constructor, converts a byte array to a record from the given offset in the buffer
     */
    public EkmRequest(ClientConfig configContext, byte[] buf, long offset, CryptoKey cryptoKey, byte[] encKey, byte[] authKey) throws Exception {
        // The superclass reads the header fields here, so family and version are already set when
        // the checks below run.
        super(buf, offset);

        final String method = STRINGS[2];

        try {
            this.encryptionKey = encKey;
            this.authKey = authKey;
            this.provider = cryptoKey;
            this.context = configContext;

            // Verify family code and protocol version

            if (this.family != 0x41) {
                // Reason code 127 marks a header or tail field with an unexpected value, and the
                // message appends the offending value.
                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[4], new Object[]{STRINGS[6], STRINGS[3] + this.family}), CLASS_NAME, method, (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (this.version != PROTOCOL_VERSION) {
                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[8], new Object[]{STRINGS[6], STRINGS[1] + this.version}), CLASS_NAME, method, (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        // Read the body

        try {
            // The tail begins right after the header. It takes 28 bytes, so the sections are
            // parsed from offset + getHeaderSize() + 28.
            this.tail = new EkmHeader(buf, offset + getHeaderSize());

            // Verify body components

            if (this.tail.getWrapped() != 1) {
                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[8], new Object[]{STRINGS[6], STRINGS[0] + this.tail.getWrapped()}), CLASS_NAME, method, (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (this.tail.getCompressed() != 0) {
                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[8], new Object[]{STRINGS[6], STRINGS[14] + this.tail.getCompressed()}), CLASS_NAME, method, (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (this.tail.getDataLength() != FORMAT_VERSION) {
                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[8], new Object[]{STRINGS[6], STRINGS[12] + this.tail.getDataLength()}), CLASS_NAME, method, (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        // Parse out the body sections

        parseSections(buf, offset + getHeaderSize() + 28L);
    }

    /**
     * Parses each section of the provided request body
     */
    private void parseSections(byte[] buf, long offset) throws Exception {
        // Walks the sections starting at offset, taking the first type from the tail, and stops
        // when a section names type 0 as the next one.
        BaseRecord current = null;
        final String method = STRINGS[13];
        byte type = this.tail.getType();

        try {
            // The buffer must hold the total length minus the 28-byte tail, counted from offset,
            // and the comparison is made in long. For example, with a total length of 128 and an
            // offset of 60, the buffer needs at least 160 bytes, since 160 - 60 = 100 >= 128 - 28.
            if (((long) buf.length) - offset < (long) (this.tail.getTotalLength() - 28)) {
                throw new EkmException(PayloadBlock.getString(STRINGS[7]), CLASS_NAME, method, (byte) 80);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        // Decrypt the payload data

        if (type == 0x2E) {
            // A type-0x2E body is encrypted. EncryptedRecord supplies the plaintext and the first
            // inner type, and the walk then continues over the plaintext from offset 0.
            EncryptedRecord recEncrypted = new EncryptedRecord(context, buf, offset, this.provider, this.encryptionKey, this.authKey, this.tail);
            buf = recEncrypted.getPlainText();
            type = recEncrypted.getNextType();
            offset = 0L;
        }

        while (true) {
            try {
                if (type == 0) {
                    break;
                }

                switch (type) {
                    case 0x2A:
                        try {
                            if (this.data != null) {
                                // A second data section is rejected with reason code 116 instead
                                // of replacing the first.
                                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[9], new Object[]{STRINGS[11], STRINGS[6]}), CLASS_NAME, method, (byte) 116);
                            }
                        } catch (Exception e) {
                            throw wrap(e);
                        }

                        // Instantiate data blob

                        current = this.data = new BlobHeader(buf, offset);
                        break;
                    default:
                        // Any other type is read as a generic record and skipped, unless its
                        // critical flag is 0x01, in which case the request is rejected with code
                        // 116.
                        current = new BaseRecord(buf, offset);

                        try {
                            if (current.critical == 0x01) {
                                throw new EkmException(PayloadBlock.getFormattedString(STRINGS[10], new Object[]{STRINGS[6], STRINGS[5]}), CLASS_NAME, method, (byte) 116);
                            }
                        } catch (Exception e) {
                            throw wrap(e);
                        }
                        break;
                }

                // Each record's version field gives the type of the next section. Its length is
                // masked to unsigned, so a length of 0x80000000 advances the offset by 2147483648
                // and does not step it back.
                type = current.getVersion();
                offset += current.getLength() & 0xffffffffL;
            } catch (Exception e) {
                throw wrap(e);
            }
        }
    }

    @Override
    public byte[] encode() throws Exception {
        // Reuses the same keys, context and tail, appends a 0x2A type marker followed by the data
        // section, then encrypts the whole sequence.
        EncryptedRecord outputBuf = new EncryptedRecord(context, this.provider, this.encryptionKey, this.authKey, this.tail);

        // Append the data section

        outputBuf.appendType((byte) 0x2A);
        outputBuf.appendPart(this.data);

        // Encrypt the request buffer

        byte[] encrypted = outputBuf.encode();

        // Update the header fields

        this.tail.setType((byte) 0x2E);
        // Marks the tail as encrypted and counts the 28-byte tail in the total length, so 100
        // bytes of ciphertext give 128, which is the figure parseSections checks against.
        this.tail.setTotalLength(encrypted.length + 28);

        // Serialize the entire header and record sequentially to a byte array

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(out);

        // The order header, tail, ciphertext matches the offsets the parsing constructor reads, so
        // the output of encode can be parsed back.
        output.write(super.encode());
        output.write(this.tail.serialize());
        output.write(encrypted);

        // Return the byte array

        return out.toByteArray();
    }

    public void setData(BlobHeader blob) {
        this.data = blob;
    }

    public void writeByte(byte b) {
        // Sets the tail's type field and writes nothing to any stream.
        this.tail.setType(b);
    }

    public void writeInt(int i) throws Exception {
        // Sets the tail's key length, not an int written to any output.
        this.tail.setKeyLength(i);
    }

    public void writeShort(int sh) throws Exception {
        // Sets the tail's attribute count.
        this.tail.setAttrCount(sh);
    }

    public void logClassName() {
        logText(CLASS_NAME);
    }

    @Override
    public void reset() {
        super.reset();
    }

    private static Exception wrap(Exception ex) {
        // Returns the exception unchanged, so each catch block rethrows the same exception it
        // caught.
        return ex;
    }
}
