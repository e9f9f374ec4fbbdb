/*
 * Reads and writes a key blob made of a header record (tag 65, magic 259), an extension block and
 * a message built or read by SecureMessage whose plaintext is a chain of typed records. The
 * parsing constructor checks the header and extension fields, then parse passes the bytes with the
 * cipher context, key and the two key arrays to SecureMessage and sorts each plaintext record into
 * the primary section, secondary section, certificate items, key-block options or trailer. encode
 * reverses this: it requires all those parts, links them in a fixed order, has SecureMessage
 * encode them, updates the extension's total length and joins header, extension and message. The
 * builder constructors set the same header and extension values so a blob filled through the
 * setters and add methods can be encoded.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The fields tag, magic and extension are not declared here, so they come from KeyRecord2 or
 * above, and super.encode() writes the header in front of the extension.
 */
public class KeyBlob extends KeyRecord2 {
    /**
     * Set by both builder constructors and required by the parsing constructor; any other header
     * value makes parsing fail.
     */
    private static final short MAGIC_NUMBER  = 259;
    private static final int VERSION2  = 1;

    /**
     * Each of these four parts is filled by parse from records of one inner type (35, -126, 37,
     * 38), or set by the matching setter or add method; encode refuses to run unless all are
     * present.
     */
    private PrimarySection _primarySection;
    private KeyRecord _secondarySection;
    private Vector _items;
    private Vector _options;
    /**
     * The context, key and both key arrays are kept only to be handed to SecureMessage, on decode
     * in parse and again on encode.
     */
    private byte[] _authKey;
    private byte[] _dataKey;
    private Key2 _key;
    private BlockCipher _context;
    private DataRecord _trailer2;
    private BlobTail _tail;

    /**
     * Builds an empty blob for encoding: the extension gets encrypted 1, payload length 1,
     * compressed 0 and type 46, the exact values the parsing constructor and parse demand, so a
     * blob written from here can be read back.
     */
    public KeyBlob(BlockCipher context,
                   Key2 key,
                   byte[] dataKey,
                   byte[] authKey)
    {
        _dataKey = dataKey;
        _authKey = authKey;
        _key = key;
        _context = context;
        tag = 65;
        magic = MAGIC_NUMBER;
        extension = new DataBlock();
        extension.setEncrypted((byte) 1);
        extension.setPayloadLength(1);
        extension.setCompressed((byte) 0);
        extension.setType((byte) 46);
    }

    /**
     * Same setup as the four-argument builder, except that isBlobV2Enabled is passed to the
     * superclass constructor.
     */
    public KeyBlob(BlockCipher context,
                   Key2 key,
                   byte[] dataKey,
                   byte[] authKey,
                   boolean isBlobV2Enabled)
    {
        super(isBlobV2Enabled);
        _dataKey = dataKey;
        _authKey = authKey;
        _key = key;
        _context = context;
        tag = 65;
        magic = MAGIC_NUMBER;
        extension = new DataBlock();
        extension.setEncrypted((byte) 1);
        extension.setPayloadLength(1);
        extension.setCompressed((byte) 0);
        extension.setType((byte) 46);
    }

    /**
     * Parses a blob that starts at the first byte of encoded.
     */
    public KeyBlob(BlockCipher context,
                   byte[] encoded,
                   Key2 key,
                   byte[] dataKey,
                   byte[] authKey)
            throws Exception
    {
        this(context, encoded, 0L, key, dataKey, authKey);
    }

    /**
     * super(encoded, offset) reads the header first, so tag and magic are known before the checks
     * below; then the extension is read, checked and the message is parsed.
     */
    public KeyBlob(BlockCipher context,
                   byte[] encoded,
                   long offset,
                   Key2 key,
                   byte[] dataKey,
                   byte[] authKey)
            throws Exception
    {
        super(encoded, offset);
        String methodName = strings[2];
        try {
            _dataKey = dataKey;
            _authKey = authKey;
            _key = key;
            _context = context;

            // Each check sits in its own try whose catch passes the exception through wrap, which
            // returns it unchanged, so the RecordException built here reaches the caller as is.
            if (tag != 65)
           		throw new RecordException(resources.getFormattedString(strings[18], new Object[]{strings[3], strings[12] + tag}), className3, methodName, (byte) 0x7F);

        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (magic != MAGIC_NUMBER)
           		throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[11], strings[21] + magic}), className3, methodName, (byte) 0x7F);

        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            // The extension block starts right after the header, at offset plus the header size.
            extension = new DataBlock(encoded, offset + getHeaderSize());
            // Only encrypted 1, compressed 0 and payload length 1 are accepted; these match the
            // values the builder constructors write.
            if (extension.getEncrypted() != 1)
           		throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[4] + extension.getEncrypted()}), className3, methodName, (byte) 0x7F);

        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (extension.getCompressed() != 0)
           		throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[6] + extension.getCompressed()}), className3, methodName, (byte) 0x7F);

        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (extension.getPayloadLength() != 1)
           		throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[20] + extension.getPayloadLength()}), className3, methodName, (byte) 0x7F);

        } catch (Exception e) {
            throw wrap(e);
        }

        // The message starts 28 bytes past the extension's start, the same 28 that encode adds to
        // the total length and parse subtracts from it.
        parse(encoded, offset + getHeaderSize() + 28L);
    }

    /**
     * Walks the plaintext as a chain in which each record's getVersion() gives the type of the
     * next record and type 0 ends the chain; offsets are relative to the plaintext, not to
     * encoded.
     */
    private void parse(byte[] encoded,
                       long offset)
            throws Exception
    {
        String methodName = strings[0];
        ProtocolRecord2 record = null;
        byte type = extension.getType();

        try {
            // The extension's total length counts 28 bytes more than the message, so at least
            // totalLength - 28 bytes must remain; for example a total of 128 needs at least 100
            // bytes from offset on, else error code 0x50.
            if (encoded.length - offset < extension.getTotalLength() - 28)
           		throw new RecordException(resources.getString(strings[5]), className3, methodName, (byte) 0x50);

        } catch (Exception e) {
            throw wrap(e);
        }

        // Only extension type 46 is parsed; writeByte can change this type, and a blob encoded
        // with any other type is rejected here.
        if (type != 46) {
       		throw new RecordException(resources.getString(strings[16]), className3, methodName, (byte) 0x7c);
        }

        // SecureMessage gets the raw bytes from offset with the context, key, both key arrays and
        // the extension; getPlaintext() then yields the bytes the loop below walks.
        SecureMessage secureMessage = new SecureMessage(_context,
                                                        encoded,
                                                        offset,
                                                        _key,
                                                        _dataKey,
                                                        _authKey,
                                                        extension);
        byte[] payload = secureMessage.getPlaintext();
        long localOffset = 0;
        byte innerType;

        // The first record's type comes from the message itself; after that each record names its
        // successor, so the records must be laid out back to back in chain order.
        for (innerType = secureMessage.getType();; innerType = record.getVersion()) {
            try {
                if (innerType == 0)
                    // end of message found
                    break;
            } catch (Exception e) {
                throw wrap(e);
            }

            switch (innerType) {
            // Any type not listed below is read as a plain ProtocolRecord2 and skipped, unless its
            // flags equal 1, which is an error.
            default:
                record = new ProtocolRecord2(payload, localOffset);
                try {
                    if (record.flags == 1) {
                   		throw new RecordException(strings[19], className3, methodName, (byte) 0x74);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }
                break;
            // The secondary section may appear only once; a second record of this type throws
            // before the first is overwritten.
            case -126:
                try {
                    if (_secondarySection != null) {
                   		throw new RecordException(resources.getFormattedString(strings[13], new Object[]{strings[14], strings[3]}), className3, methodName, (byte) 0x7F);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                _secondarySection = new KeyRecord(payload, localOffset);
                record = _secondarySection;
                break;
            // The trailer likewise may appear only once.
            case 39:
                try {
                    if (_trailer2 != null) {
                   		throw new RecordException(resources.getFormattedString(strings[13], new Object[]{strings[22], strings[3]}), className3, methodName, (byte) 0x7F);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                _trailer2 = new DataRecord(payload, localOffset);
                record = _trailer2;
                break;
            // Key blocks may repeat; each is appended to the options list in order of appearance.
            case 38:
                try {
                    if (_options == null) {
                        _options = new Vector();
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                record = new KeyBlock(payload, localOffset);
                _options.add(record);
                break;
            // Certificate entries may repeat and are appended to the items list in order.
            case 37:
                try {
                    if (_items == null) {
                        _items = new Vector();
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                record = new CertificateEntry(payload, localOffset);
                _items.add(record);
                break;
            // The primary section may appear only once; a repeat throws with code 0x74.
            case 35:
                try {
                    if (_primarySection != null) {
                   		throw new RecordException(resources.getFormattedString(strings[23], new Object[]{strings[1], strings[3]}), className3, methodName, (byte) 0x74);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                _primarySection = new PrimarySection(payload, localOffset);
                record = _primarySection;
                break;
            }
            // A zero-length record that still points to a next record would leave localOffset
            // unchanged, so the loop would read the same record again; this throws instead, while
            // a zero length on the last record is allowed.
            if (record.getLength() == 0 && record.getVersion() != 0)
           		throw new RecordException(resources.getString(strings[5]), className3, methodName, (byte) 0x50);
            // The mask keeps only the low 32 bits as an unsigned count, so a length with the top
            // bit set moves the offset forward by over 2^31 rather than backward.
            localOffset += 0xffffffffL & record.getLength();
        }
    }

    /**
     * Records go in the order primary, secondary, all items, all options, trailer; each part is
     * checked before being added, and a missing one throws with error code 0x7F.
     */
    @Override
    public byte[] encode()
            throws Exception
    {
        String methodName = strings[7];
        SecureMessage secureMessage = new SecureMessage(_context, _key, _dataKey, _authKey, extension);
        Vector vector = new Vector();

        try {
            if (_primarySection == null) {
                throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[8]}), className3, methodName, (byte) 0x7F);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            vector.add(_primarySection);
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (_secondarySection == null) {
                throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[9]}), className3, methodName, (byte) 0x7F);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        vector.add(_secondarySection);
        Object[] tmp = null;

        try {
            // The items list must exist but may be empty, since the copy loop below then adds
            // nothing.
            if (_items != null) {
                tmp = _items.toArray();
            } else {
                throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[24]}), className3, methodName, (byte) 0x7F);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            for (int i = 0; i < tmp.length; i++) {
                vector.add((CertificateEntry) tmp[i]);
            }

            tmp = null;

            // Unlike items, options must hold at least one key block, so an empty but created list
            // also fails.
            if (_options != null && _options.size() > 0) {
                tmp = _options.toArray();
            } else {
                throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[10]}), className3, methodName, (byte) 0x7F);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            for (int i = 0; i < tmp.length; i++) {
                vector.add((KeyBlock) tmp[i]);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (_trailer2 != null) {
                vector.add(_trailer2);
            } else {
                throw new RecordException(resources.getFormattedString(strings[15], new Object[]{strings[3], strings[17]}), className3, methodName, (byte) 0x7F);
            }
        } catch (Exception e) {
            throw wrap(e);
        }


        // linkRecords receives the records in the order built above; its result, not the vector,
        // is what gets appended to the message.
        ProtocolRecord2[] uncompressedMessage = ProtocolRecord2.linkRecords(vector);

        // The message header takes its tag from the first linked record, which is always the
        // primary section here.
        secureMessage.readHeader(uncompressedMessage[0].getTag());

        for (int i = 0; i < uncompressedMessage.length; i++) {
            secureMessage.appendMessage(uncompressedMessage[i]);
        }

        byte[] encodedMessage = secureMessage.encode();

        // The total length must be set before extension.toBytes() is written below; for example a
        // 100-byte message gives a total of 128, which parse checks on reading.
        extension.setTotalLength(encodedMessage.length + 28);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // Output is header, extension, then message, the same layout the parsing constructor reads
        // back.
        dos.write(super.encode());
        dos.write(extension.toBytes());
        dos.write(encodedMessage);

        return bos.toByteArray();
    }

    public DataRecord getTrailer() {
        return _trailer2;
    }

    public void setTrailer(DataRecord trailer2) {
        _trailer2 = trailer2;
    }

    public PrimarySection getPrimarySection() {
        return _primarySection;
    }

    public void setPrimarySection(PrimarySection primarySection) {
        _primarySection = primarySection;
    }

    public KeyRecord getSecondarySection() {
        return _secondarySection;
    }

    public void setSecondarySection(KeyRecord secondarySection) {
        _secondarySection = secondarySection;
    }

    /**
     * Returns null if no item was ever parsed or added; otherwise a new array in insertion order,
     * so changing it leaves the blob's list as it was.
     */
    public CertificateEntry[] getItems() {
        if (_items == null) {
            return null;
        }
        Object[] tmp = _items.toArray();
        CertificateEntry[] items = new CertificateEntry[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            items[i] = (CertificateEntry) tmp[i];
        }

        return items;
    }

    /**
     * Creates the list on first use; encode needs this list to exist.
     */
    public void addItem(CertificateEntry item) {
        if (_items == null) {
            _items = new Vector();
        }
        _items.add(item);
    }

    /**
     * Returns null if no key block was ever parsed or added; otherwise a new array in insertion
     * order.
     */
    public KeyBlock[] getOptions() {
        if (_options == null) {
            return null;
        }
        Object[] tmp = _options.toArray();
        KeyBlock[] options = new KeyBlock[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            options[i] = (KeyBlock) tmp[i];
        }

        return options;
    }

    /**
     * Creates the list on first use; encode needs at least one option.
     */
    public void addOption(KeyBlock option) {
        if (_options == null) {
            _options = new Vector();
        }
        _options.add(option);
    }

    public BlobTail getTail() {
        return _tail;
    }

    public void setTail(BlobTail tail) {
        _tail = tail;
    }

    /**
     * Sets the extension type that parse checks; only 46 is accepted when reading.
     */
    public void writeByte(byte b) {
        extension.setType(b);
    }

    public void writeInt(int i)
            throws Exception
    {
        extension.setSize(i);
    }

    public void writeValue(int value)
            throws Exception
    {
        extension.setFlags(value);
    }

    public void logClassName() {
        log(className3);
    }

    @Override
    public void validate() {
        super.validate();
    }
    
    private static final String className3;
    private static final String[] strings;

    /**
     * Returns its argument unchanged; every catch block rethrows through it.
     */
    private static Exception wrap(Exception exception)
    {
        return exception;
    }

    // Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked with its own key.
    static {
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\r';
        int position = -1;
        int key = 95;
        boolean secondBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 59;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            decoded[count++] = new String(chars).intern();

            // The character right after each chunk holds the next chunk's length; the loop moves
            // on while the position stays inside the current block.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Once the first block is used up, the loop starts again on the second block with its
            // own key and first chunk length; the flag stops it after that block.
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 73;
            secondBlock = true;
        }

        strings = decoded;
        className3 = KeyBlob.class.getName();
    }
}
