/*
 * Reads and writes a key message made of an outer header of type 65 with size field 259, a nested
 * EkmHeader2 payload header, and a chain of records carried inside a SecureMessage. The parsing
 * constructors check each fixed header value and then call parseRecords. parseRecords takes the
 * SecureMessage plain text and walks the records by type, filling the certificate, key block,
 * entry, other-entry and signature fields. Those fields can also be filled through the setters and
 * adders. toBytes collects them in a fixed order, hands them to a new SecureMessage, and writes
 * outer header, payload header and secure bytes in the order the parser reads them back.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One instance either holds a parsed message or is filled through setters before toBytes is
 * called. kp, certificate_bytes, private_key and keyStore are set by every constructor and passed
 * to each SecureMessage it creates.
 */
public class KeyMessage extends EkmHeader {

    /**
     * Stored in the header size field; the parsing constructor rejects any other size.
     */
    private final static short MAGIC_NUMBER = 259;

    private final static int VERSION = 1;

    /**
     * Key provider handed to the SecureMessage built in parseRecords and in toBytes.
     */
    private KeyProvider kp;

    private byte[] certificate_bytes;

    private byte[] private_key;

    /**
     * Session context passed as the first argument to every SecureMessage created here.
     */
    private SessionContext keyStore;

    /**
     * At most one per message: parseRecords rejects a second type 35 record, and toBytes throws if
     * this is null.
     */
    private CertificateRecord cert_record;

    /**
     * Filled from record type -126; a second such record is rejected, and toBytes requires it.
     */
    private KeyTableRecord key_block;

    /**
     * CertificateEntry records from type 37, created lazily. null means none were seen or added,
     * and toBytes then throws; an empty, non-null vector passes.
     */
    private Vector entries;

    /**
     * ExtensionEntry records from type 38. Unlike entries, toBytes requires at least one element
     * here.
     */
    private Vector otherEntries;

    private ExtensionRecord extension_record;

    /**
     * Filled from record type 39; at most one is accepted, and toBytes requires it once entries
     * exist.
     */
    private PayloadRecord signature;

    /**
     * Sets exactly the values the parsing constructor checks: type 65, size 259, critical 1,
     * offset 1, extended 0 and payload type 46. A message built here therefore passes those checks
     * when read back.
     */
    public KeyMessage(SessionContext sc, KeyProvider kp,
            byte[] certificate_bytes, byte[] private_key) {

        this.certificate_bytes = certificate_bytes;
        this.private_key = private_key;
        this.kp = kp;
        this.keyStore = sc;

        this.type = 65;

        this.size = KeyMessage.MAGIC_NUMBER;

        this.payload = new EkmHeader2();

        this.payload.setCritical((byte) 1);

        this.payload.setOffset(1);

        this.payload.setExtended((byte) 0);

        this.payload.setType((byte) 46);
    }

    /**
     * Same setup as the four-argument constructor, except that exportable is passed to the
     * superclass constructor.
     */
    public KeyMessage(SessionContext sc, KeyProvider kp,
            byte[] certificate_bytes, byte[] private_key, boolean exportable) {

        super(exportable);

        this.certificate_bytes = certificate_bytes;
        this.private_key = private_key;
        this.kp = kp;
        this.keyStore = sc;

        this.type = 65;

        this.size = KeyMessage.MAGIC_NUMBER;

        this.payload = new EkmHeader2();

        this.payload.setCritical((byte) 1);

        this.payload.setOffset(1);

        this.payload.setExtended((byte) 0);

        this.payload.setType((byte) 46);
    }

    /**
     * Parses a message that starts at the first byte of data.
     */
    public KeyMessage(SessionContext sc, byte[] data, KeyProvider kp,
            byte[] certificate_bytes, byte[] private_key)  throws Exception {
        this(sc, data, 0, kp, certificate_bytes, private_key);
    }

    /**
     * The superclass reads the outer header at offset before anything here runs. Each check below
     * throws RecordException with code 127 on a mismatch, and the records are parsed only after
     * all of them pass.
     */
    public KeyMessage(SessionContext sc, byte[] data, long offset, KeyProvider kp,
            byte[] certificate_bytes, byte[] private_key)  throws Exception {

        super(data, offset);

        String method_name = messageStrings[21];
        try {

            this.certificate_bytes = certificate_bytes;
            this.private_key = private_key;
            this.kp = kp;
            this.keyStore = sc;

            // The empty branch means only type 65 is accepted; for example, type 64 builds a
            // message that includes the bad type and throws.
            if (this.type == 65)
                ;
            else {
                throw new RecordException(Messages.getFormattedString(
                        messageStrings[20], new Object[] {
                                messageStrings[19],
                                messageStrings[16] + this.type
                        }), className4, method_name, (byte) 127);
            }
        } catch (Exception e) {
            // unwrap returns its argument unchanged, so the original exception propagates as is.
            throw unwrap(e);
        }

        try {

            if (this.size == KeyMessage.MAGIC_NUMBER) {
                ;
            } else {
                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[5],
                                messageStrings[13] + this.size }), className4,
                        method_name, (byte) 127);
            }
        } catch (Exception e) {
            throw unwrap(e);
        }

        try {
            // The payload header sits directly after the outer header, so its start is offset plus
            // getHeaderSize().
            this.payload = new EkmHeader2(data, offset + this.getHeaderSize());

            if (this.payload.getCritical() == 1)
                ;
            else {
                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[19],
                                messageStrings[17] + this.payload.getCritical() }),
                        className4, method_name, (byte) 127);
            }
        } catch (Exception e) {
            throw unwrap(e);
        }

        try {
            // The parser requires extended 0, the same value the building constructors set.
            if (this.payload.getExtended() == 0)
                ;
            else {
                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[19],
                                messageStrings[18] + this.payload.getExtended() }),
                        className4, method_name, (byte) 127);
            }
        } catch (Exception e) {
            throw unwrap(e);
        }

        try {
            // The payload header offset field must be 1, matching the building constructors.
            if (this.payload.getOffset() == 1)
                ;
            else {
                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[19],
                                messageStrings[11] + this.payload.getOffset() }),
                        className4, method_name, (byte) 127);
            }
        } catch (Exception e) {
            throw unwrap(e);
        }
        // Records begin 28 bytes past the payload header start. toBytes adds the same 28 to the
        // payload length, so both sides count the payload header as 28 bytes. With offset 0 and a
        // header size of 8, the first record would be read at 36.
        parseRecords(data, offset + this.getHeaderSize()
                + 28L);
    }

    /**
     * Checks that enough bytes remain, then handles only payload type 46. Any other type throws
     * RecordException with code 124.
     */
    private void parseRecords(byte[] data, long record_offset)  throws Exception {

        String method_name = messageStrings[10];

        EkmRecord2 record = null;

        byte payload_cipher_type = this.payload.getType();

        try {
            // The payload length includes the 28-byte payload header, so the record data must span
            // length minus 28. For a payload length of 128, fewer than 100 bytes left after
            // record_offset throws code 80.
            if ((data.length - record_offset) < (this.payload.getLength() - 28))
                throw new RecordException(Messages
                        .getString(messageStrings[4]), className4,
                        method_name, (byte) 80);
        }

        catch (Exception ex1) {
            throw unwrap(ex1);

        }

        // The constructors set 46, but addByte can change the type, and a message written with
        // another value is rejected here on read.
        if (payload_cipher_type == 46) {

            // SecureMessage receives the raw bytes, the record offset, the key material and the
            // already parsed payload header.
            SecureMessage secureMessage =
                    new SecureMessage(keyStore, data, record_offset, this.kp,
                        this.certificate_bytes, this.private_key, this.payload);

            // From here on, records are read from the plain text, which is why the offset restarts
            // at 0.
            data = secureMessage.getPlainText();

            record_offset = 0;

            // The type of the first record comes from SecureMessage; each later type comes from
            // the record just parsed.
            byte rec_type = secureMessage.getRecordType();

            // A record type of 0 ends the record chain.
            while (rec_type != 0) {
                try {
                    switch (rec_type) {

                    // A second certificate record throws with code 116 instead of silently
                    // replacing the first.
                    case 35:
                        try {
                            if (this.cert_record == null) {
                                this.cert_record = new CertificateRecord(data,
                                        record_offset);
                                record = cert_record;
                            }
                            else
                                throw new RecordException(Messages
                                        .getFormattedString(
                                                messageStrings[0],
                                                new Object[] {
                                                        messageStrings[23],
                                                        messageStrings[19] }),
                                        className4, method_name, (byte) 116);
                        } catch (Exception ex) {
                            throw unwrap(ex);
                        }
                        break;
                    // Any number of type 37 entries are accepted and kept in arrival order.
                    case 37:
                        try {
                            if (this.entries == null)
                                this.entries = new java.util.Vector();
                        }

                        catch (Exception ex1) {
                            throw unwrap(ex1);

                        }

                        record = new CertificateEntry(data, record_offset);
                        this.entries.add(record);
                        break;
                    // Type 38 entries are collected like type 37 ones, into otherEntries.
                    case 38:
                        try {
                            if (this.otherEntries == null)
                                this.otherEntries = new java.util.Vector();
                        }

                        catch (Exception ex1) {
                            throw unwrap(ex1);

                        }

                        record = new ExtensionEntry(data, record_offset);
                        this.otherEntries.add(record);
                        break;

                    // The duplicate check runs before the new record is built, so the first
                    // signature is kept and the message fails with code 127.
                    case 39:
                        try {
                            if (this.signature != null)
                                throw new RecordException(Messages
                                        .getFormattedString(
                                                messageStrings[2],
                                                new Object[] {
                                                        messageStrings[1],
                                                        messageStrings[19] }),
                                        className4, method_name, (byte) 127);

                        }

                        catch (Exception ex1) {
                            throw unwrap(ex1);

                        }

                        this.signature = new PayloadRecord(data, record_offset);
                        record = this.signature;
                        break;

                    // -126 is the signed byte value of 0x82, since Java bytes are signed.
                    case -126:

                        try {
                            if (this.key_block != null)
                                throw new RecordException(Messages
                                        .getFormattedString(messageStrings[2],
                                                new Object[] {
                                                        messageStrings[24],
                                                        messageStrings[19] }),
                                        className4, method_name, (byte) 127);
                        }

                        catch (Exception ex1) {
                            throw unwrap(ex1);

                        }

                        this.key_block = new KeyTableRecord(data, record_offset);
                        record = this.key_block;
                        break;

                    // Unknown record types are parsed generically and skipped, unless their flags
                    // equal 1, which makes them fatal with code 116.
                    default:

                        record = new EkmRecord2(data, record_offset);
                        if (record.flags == 1) {
                            throw new RecordException(
                                    messageStrings[12],
                                    className4, method_name,
                                    (byte) 116);
                        }
                        break;

                    }

                    // The current record's getVersion value is used as the type of the next
                    // record, and 0 stops the loop.
                    rec_type = record.getVersion();
                    // A zero length with a non-zero next type would leave record_offset unchanged
                    // and parse the same bytes again, so it throws code 80.
                    if (record.getLength() == 0 && rec_type != 0)
                        throw new RecordException(Messages
                                .getString(messageStrings[4]), className4,
                                method_name, (byte) 80);
                    // The mask reads the length as unsigned 32-bit. An int length of -1 advances
                    // the offset by 4294967295 rather than moving it backwards.
                    record_offset += record.getLength() & 0xFFFFFFFFL;
                }

                catch (Exception ex1) {
                    throw unwrap(ex1);

                }

            }
        }

        else
            // otherwise
            throw new RecordException(Messages.getString(messageStrings[14]),
                    className4, method_name, (byte) 124);

    }

    /**
     * Records are gathered in the order certificate, key block, certificate entries, other
     * entries, signature. A missing required piece throws RecordException with code 127 before
     * anything is encrypted or written.
     */
    @Override
    public byte[] toBytes() throws Exception {
        ByteArrayOutputStream byte_stream = null;
        DataOutputStream data_stream = null;
        String method_name = messageStrings[9];

        // Built from the same key material as on parsing, and given the payload header so it
        // shares that header's settings.
        SecureMessage secureMessage = new SecureMessage(keyStore, kp,
                certificate_bytes, private_key, this.payload);

        java.util.Vector records = new java.util.Vector();
        EkmRecord2[] record_array = null;

        try {
            if (this.cert_record != null)
                records.add(this.cert_record);
            else

                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[19],
                                messageStrings[15] }), className4, method_name,
                        (byte) 127);
        }

        catch (Exception ex1) {
            throw unwrap(ex1);

        }

        try {
            if (this.key_block != null)
                records.add(this.key_block);
            else

                throw new RecordException(Messages.getFormattedString(
                        messageStrings[3], new Object[] { messageStrings[19],
                                messageStrings[22] }), className4, method_name,
                        (byte) 127);
        }

        catch (Exception ex1) {
            throw unwrap(ex1);

        }

        // When entries is null, the else branch below throws, so other entries and the signature
        // are never checked.
        if (this.entries != null) {
            int base = 0;

            Object[] index = this.entries.toArray();

            try {
                while (base < index.length) {
                    records.add((CertificateEntry) index[base++]);
                }
            }

            catch (Exception ex1) {
                throw unwrap(ex1);

            }

            try {
                // At least one other entry is required; an empty or null otherEntries throws code
                // 127.
                if (this.otherEntries != null && otherEntries.size() > 0) {
                    base = 0;

                    index = this.otherEntries.toArray();
                    try {
                        while (base < index.length) {
                            records.add((ExtensionEntry) index[base++]);
                        }
                    }

                    catch (Exception ex1) {
                        throw unwrap(ex1);

                    }

                }
                else {
                    throw new RecordException(Messages.getFormattedString(
                            messageStrings[3], new Object[] { messageStrings[19],
                                    messageStrings[8] }), className4,
                            method_name, (byte) 127);
                }
            }

            catch (Exception ex1) {
                throw unwrap(ex1);

            }

            try {
                // The signature goes last, after all entries.
                if (this.signature != null)
                    records.add(this.signature);
                else
                    throw new RecordException(Messages.getFormattedString(
                            messageStrings[3], new Object[] { messageStrings[19],
                                    messageStrings[7] }), className4,
                            method_name, (byte) 127);
            }

            catch (Exception ex1) {
                throw unwrap(ex1);

            }

        }

        else {
            throw new RecordException(Messages.getFormattedString(
                    messageStrings[3], new Object[] { messageStrings[19],
                            messageStrings[6] }), className4, method_name,
                    (byte) 127);
        }

        // The first chained record's chain marker goes to readHeader, which must run before any
        // record is appended.
        record_array = EkmRecord2.chain(records);

        secureMessage.readHeader(record_array[0].getChainMarker());

        int index_loop = 0;

        try {
            while (index_loop < record_array.length) {
                // Records are appended in array order, one appendMessage call each.
                secureMessage.appendMessage(record_array[index_loop++]);
            }
        }

        catch (Exception ex1) {
            throw unwrap(ex1);

        }

        byte[] secure_bytes = secureMessage.toBytes();

        // The payload length covers the secure bytes plus the 28-byte payload header; 200 secure
        // bytes give 228. It must be set before payload.toBytes below, or the written header would
        // carry the old length.
        this.payload.setLength(secure_bytes.length
                + 28);

        byte_stream = new java.io.ByteArrayOutputStream();
        data_stream = new java.io.DataOutputStream(byte_stream);

        // Output order is outer header, payload header, secure bytes, the same order the parsing
        // constructor and parseRecords read.
        data_stream.write(super.toBytes());

        data_stream.write(this.payload.toBytes());

        data_stream.write(secure_bytes);

        return byte_stream.toByteArray();

    }

    public PayloadRecord getSignature() {
        return this.signature;
    }

    public void setSignature(PayloadRecord record) {
        this.signature = record;
    }

    public CertificateRecord getCertificate() {
        return this.cert_record;
    }

    /**
     * No check is made; a null record here makes toBytes throw.
     */
    public void setCertificate(CertificateRecord record) {
        this.cert_record = record;
    }

    public KeyTableRecord getKeyBlock() {
        return this.key_block;
    }

    /**
     * Replaces the key block without checks; toBytes needs it non-null.
     */
    public void setKeyBlock(KeyTableRecord record) {
        this.key_block = record;
    }

    /**
     * Returns null when no entry was parsed or added; otherwise it returns a new array with the
     * entries in insertion order.
     */
    public CertificateEntry[] getEntries() {

        if (this.entries == null)
            return null;

        int index_loop = 0;

        Object[] index = this.entries.toArray();

        CertificateEntry[] elements = new CertificateEntry[index.length];

        while (index_loop < index.length) {
            elements[index_loop] = (CertificateEntry) index[index_loop++];
        }

        return elements;

    }

    /**
     * Creates the vector on first use, so a message built from scratch can take entries.
     */
    public void addEntry(CertificateEntry entry) {

        if (this.entries == null) {
            this.entries = new java.util.Vector();
        }

        this.entries.add(entry);
    }

    /**
     * Same contract as getEntries: null when empty, else a new array in insertion order.
     */
    public ExtensionEntry[] getOtherEntries() {

        if (this.otherEntries == null)
            return null;

        int index_loop = 0;

        Object[] index = this.otherEntries.toArray();
        ExtensionEntry[] elements = new ExtensionEntry[index.length];

        while (index_loop < index.length) {
            elements[index_loop] = (ExtensionEntry) index[index_loop++];
        }

        return elements;

    }

    /**
     * Lazily creates otherEntries; toBytes needs at least one entry here.
     */
    public void addOtherEntry(ExtensionEntry entry) {
        if (this.otherEntries == null)
            this.otherEntries = new Vector();

        this.otherEntries.add(entry);

    }

    public ExtensionRecord getExtension() {
        return this.extension_record;
    }

    public void setExtension(ExtensionRecord extension_record) {
        this.extension_record = extension_record;
    }

    /**
     * Overwrites payload type 46 set by the constructors; parseRecords rejects any other value on
     * read with code 124.
     */
    public void addByte(byte b) {
        this.payload.setType(b);
    }

    /**
     * Stores the count in the payload header, which toBytes writes out as is.
     */
    public void addInt(int i) throws Exception {
        this.payload.setRecordCount(i);
    }

    /**
     * Sets the payload header version; the parsing constructor does not check it.
     */
    public void addVersion(int i) throws Exception {
        this.payload.setVersion(i);

    }

    /**
     * Prints a title using the class name from the string table block.
     */
    public void report() {

        printTitle(className4);
    }

    @Override
    public void printFields() {
        super.printFields();
    }

    // Class name used in exceptions and reports.
    private static final String className4;
    /**
     * Holds 25 entries, indexed 0 to 24 above, used as message keys and message parts for every
     * RecordException thrown here.
     */
    private static final String[] messageStrings;

    // Builds the string table.
    static {
        // Sized 25 to match the highest index, 24, used by the methods above.
        String[] table = new String[25];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        // Each pass takes chunkLength characters at position, transforms them and stores the
        // result at table[count]. The character after the chunk gives the next chunk's length.
        outer: while (true) {
            int key = 62;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                int previousStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int decoding;
                // A chunk of at most one character is stored without going through the transform
                // loop.
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedKey = currentKey;
                        limit = savedLimit;
                        if (savedLimit <= index) {
                            // Interned so equal table entries share one String instance.
                            String decoded = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // Only after the second source is exhausted are both static
                                    // fields assigned and the outer loop left.
                                    messageStrings = table;
                                    className4 = KeyMessage.class.getName();
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    // When the first source runs out, the loop switches to a
                                    // second source with key 110 and chunk length 21, and stage 0
                                    // selects the final branch.
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0015';
                                    position = -1;
                                    break;
                            }
                            key = 110;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char[] output = target;
                        int outputIndex = targetIndex;
                        int outputKey = xorKey;
                        char original = target[targetIndex];
                        int mask;
                        // The mask depends on the character position modulo 7, so the same key
                        // gives a different result at each of seven positions.
                        switch (index % 7) {
                            case 0:
                                mask = 31;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 5;
                                break;
                            case 3:
                                mask = 14;
                                break;
                            case 4:
                                mask = 95;
                                break;
                            case 5:
                                mask = 113;
                                break;
                            default:
                                mask = 46;
                                break;
                        }
                        // Each character is XORed with the key combined with that position's mask
                        // and written back into the chunk buffer in place.
                        output[outputIndex] = (char) (original ^ (outputKey ^ mask));
                        index++;
                        if (currentKey != 0) {
                            decoding = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }

    /**
     * Returns its argument unchanged, so each catch-and-rethrow propagates the original exception
     * with its type and stack trace.
     */
    private static Exception unwrap(Exception ifce) {
        return ifce;
    }
}
