/*
 * Builds and parses an encrypted EKM message: an EkmHeader2 followed by an encrypted body whose
 * plaintext is a chain of inner records. Parsing runs from the six-argument constructor, which
 * checks the header flags and hands the bytes after the header to parseBody. parseBody decrypts
 * through EncryptedMessage and walks the chain, filling at most one key block, one signature block
 * and one secret block, plus any number of extension descriptors. Building goes the other way: the
 * four-argument constructor sets the header flags, setters and addExtension fill the blocks, and
 * toBytes links them into a chain, encrypts it and puts the header in front. toBytes reuses the
 * context, key info, key data and signature data given to the constructor.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class EkmMessage extends EkmStructure {
    private static final String className;
    private static final String[] strings4;
    private static final int FORMAT_VERSION = 1;
    private byte[] keyData;
    private byte[] signatureData;
    private EkmKeyInfo keyInfo;
    /**
     * Descriptor records in the order they were parsed or added; it stays null until the first one
     * arrives, and getExtensions reports that case as null rather than as an empty array.
     */
    private Vector extensions;
    /**
     * Each of these three holds at most one inner record, and parseBody rejects a second record of
     * the same kind.
     */
    private PayloadMessage secretBlock;
    private EkmKeyBlock keyBlock;
    private KeyTable signatureBlock;
    private CryptoEngine context;
    /**
     * Creates a new encrypted message, but does not encrypt the inner body until {@link #toBytes toBytes} is called.
     */
    public EkmMessage(CryptoEngine ctx, EkmKeyInfo keyInfo, byte[] ptData, byte[] sigData) {
        super();
        this.keyData = ptData;
        this.signatureData = sigData;
        this.keyInfo = keyInfo;
        this.context = ctx;
        // A fresh header is created here; toBytes fills in its type and total length once the body
        // has been serialized.
        this.header = new EkmHeader2();
        // Compressed clear, offset 1 and encrypted set are exactly the values the parsing
        // constructor demands, so the bytes from toBytes pass its checks.
        this.header.setCompressed(EkmStructure.FLAG_CLEAR);
        this.header.setOffset(1);
        this.header.setEncrypted(EkmStructure.FLAG_SET);
        return;
    }

    public EkmMessage(CryptoEngine ctx, byte[] source, EkmKeyInfo keyInfo, byte[] keyData, byte[] sigData) throws Exception {
        this(ctx, source, 0, keyInfo, keyData, sigData);
    }

    /**
     * Parses the given message using the key information provided.
     * 
     * @param source where to get the message bytes from
     * @param sOffset where to start parsing from
     * @param keyInfo the key used to encrypt the message
     */
    public EkmMessage(CryptoEngine ctx, byte[] source, long sOffset, EkmKeyInfo keyInfo, byte[] keyData, byte[] sigData) throws Exception {
        // getSize comes from EkmStructure and returns 0, so the header is read starting at sOffset
        // itself.
        super(source, sOffset);
        this.keyData = keyData;
        this.signatureData = sigData;
        this.keyInfo = keyInfo;
        this.context = ctx;
        this.header = new EkmHeader2(source, sOffset+this.getSize());
        // Three checks each throw EkmException with code 127: a nonzero compressed flag, an
        // encrypted flag other than 1, or an offset other than 1.
        if (this.header.getCompressed() != 0) {
            String message = this.resource.getFormattedString(strings4[17], new Object[]{strings4[6], strings4[10]+this.header.getCompressed()});
            throw new EkmException(message, strings4[6], strings4[6], (byte)127);
        } else if (this.header.getEncrypted() != 1) {
            String message = this.resource.getFormattedString(strings4[19], new Object[]{strings4[6], strings4[1]+this.header.getEncrypted()});
            throw new EkmException(message, strings4[6], strings4[6], (byte)127);
        } else if (this.header.getOffset() != 1) {
            String message = this.resource.getFormattedString(strings4[19], new Object[]{strings4[6], strings4[18]+this.header.getOffset()});
            throw new EkmException(message, strings4[6], strings4[6], (byte)127);
        } else {
            // The body starts 28 bytes past the header start, the same 28 that toBytes adds to the
            // body length when it writes the header's total length.
            this.parseBody(source, sOffset+this.getSize()+28L);
            return;
        }
    }

    /**
     * Parses the internal EKM messages (nested).
     * 
     * @param source where to parse from
     * @param offset the offset into source to start parsing the inner contents at
     */
    private void parseBody(byte[] source, long offset) throws Exception {
        // At least totalLength minus 28 bytes must remain after offset; for a total length of 100
        // that is 72 bytes, and anything shorter raises code 80 before any decryption is tried.
        if ((long)source.length-offset < this.header.getTotalLength()-28) {
            EkmException exception = new EkmException(this.resource.getString(strings4[2]), EkmMessage.className, strings4[15], (byte)80);
            throw exception;
        }
        // Only type 46 is handled; any other type skips this block and falls through to the code
        // 124 exception at the end.
        if (this.header.getType() == 46) {
            EncryptedMessage cipherText = new EncryptedMessage(this.context, source, offset, this.keyInfo, this.keyData, this.signatureData, this.header);
            // Decryption happens inside EncryptedMessage; the records below are parsed from the
            // plaintext, and pOffset counts from the plaintext's start.
            byte[] plainText = cipherText.getPlaintext();
            long pOffset = 0;
            // A type of 0 ends the chain, so a body that announces type 0 yields no inner records
            // at all.
            byte type = cipherText.getNextType();
            while (type != 0) {
                MessageHeader2 msg;
                // Masking with 255 reads the type byte as unsigned, which is what lets case 130
                // match; without the mask that byte would be negative.
                switch (type&255) {
                case 130:
                    // A second signature, secret or key record in one chain raises code 116
                    // instead of overwriting the first one.
                    if (this.signatureBlock != null) {
                        String message = this.resource.getFormattedString(strings4[11], new Object[]{strings4[13], strings4[6]});
                        throw new EkmException(message, EkmMessage.className, strings4[16], (byte)116);
                    } else {
                        this.signatureBlock = new KeyTable(plainText, pOffset);
                        msg = this.signatureBlock;
                    }
                    break;
                case 39:
                    if (this.secretBlock != null) {
                        String message = this.resource.getFormattedString(strings4[11], new Object[]{strings4[0], strings4[6]});
                        throw new EkmException(message, EkmMessage.className, strings4[16], (byte)116);
                    } else {
                        this.secretBlock = new PayloadMessage(plainText, pOffset);
                        msg = this.secretBlock;
                    }
                    break;
                case 36:
                    if (this.keyBlock != null) {
                        String message = this.resource.getFormattedString(strings4[5], new Object[]{strings4[7], strings4[8]});
                        throw new EkmException(message, EkmMessage.className, strings4[16], (byte)116);
                    } else {
                        this.keyBlock = new EkmKeyBlock(plainText, pOffset);
                        msg = this.keyBlock;
                    }
                    break;
                case 37:
                    // Extension records may repeat, and each one is appended in chain order.
                    if (this.extensions == null) {
                        this.extensions = new Vector();
                    }
                    msg = new DescriptorRecord(plainText, pOffset);
                    this.extensions.add((DescriptorRecord)msg);
                    break;
                default:
                    // unknown inner messages are skipped unless flagged
                    msg = new MessageHeader2(plainText, pOffset);
                    // An unrecognized record with flag 1 is fatal with code 116; with any other
                    // flag it is read only to learn its successor's type and its own length.
                    if (msg.flag == 1) {
                        String message = this.resource.getFormattedString(strings4[11], new Object[]{strings4[6], strings4[14]+msg.flag});
                        throw new EkmException(message, EkmMessage.className, strings4[16], (byte)116);
                    }
                    break;
                }
                // Each record carries the type of the record after it, read here through
                // getVersion, along with its own length. pOffset advances by that length taken as
                // an unsigned 32-bit value, so an int length of -1 would add 4294967295.
                type = msg.getVersion();
                pOffset += msg.getLength()&0xffffffffL;
            }
            return;
        }
        EkmException exception = new EkmException(this.resource.getString(strings4[9]), EkmMessage.className, strings4[16], (byte)124);
        throw exception;
    }

    /**
     * Serializes this message to bytes.
     * 
     * @return the bytes that represent this message
     */
    @Override
    public byte[] toBytes() throws Exception {
        this.debug.entry(strings4[20], EkmMessage.className, strings4[12]);
        // The header passed in is the same object written out below, so the type and length set
        // after encryption still reach the output.
        EncryptedMessage cipherText = new EncryptedMessage(this.context, this.keyInfo, this.keyData, this.signatureData, this.header);
        Vector msgs = new Vector();
        // Records are queued as key block, signature block, extensions in list order with null
        // entries skipped, then secret block; that order becomes the chain order inside the
        // plaintext.
        if (this.keyBlock != null) {
            msgs.add(this.keyBlock);
        }
        if (this.signatureBlock != null) {
            msgs.add(this.signatureBlock);
        }
        if (this.extensions != null) {
            Object[] descs = this.extensions.toArray();
            for (int i = 0; i < descs.length; i++) {
                if (descs[i] != null) {
                    msgs.add((DescriptorRecord)descs[i]);
                }
            
            }
        }
        if (this.secretBlock != null) {
            msgs.add(this.secretBlock);
        }
        // linkChain turns the queued list into an array, and the type of its first element is
        // handed to the cipher message's parseHeader.
        MessageHeader2[] processed = MessageHeader2.linkChain(msgs);
        cipherText.parseHeader(processed[0].getType());
        for (int i = 0; i < processed.length; i++) {
            cipherText.appendMessage(processed[i]);
        }
        byte[] body = cipherText.toBytes();
        // Type 46 and a total length of body plus 28 are set only after encryption, because the
        // length depends on the finished body; a 72-byte body gives 100.
        this.header.setType((byte)46);
        this.header.setTotalLength(body.length+28);
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(buff);
        // The header bytes go first and the body follows, matching where the parsing constructor
        // looks for each.
        dOut.write(this.header.toBytes());
        dOut.write(body);
        byte[] answer = buff.toByteArray();
        // The full output bytes are traced only when that debug channel is on.
        if (this.debug.isOn(strings4[4])) {
            this.debug.trace(strings4[4], EkmMessage.className, strings4[3], answer);
        }
        this.debug.exit(strings4[4], EkmMessage.className, strings4[3]);
        return answer;
    }

    public PayloadMessage getSecretBlock() {
        return this.secretBlock;
    }

    public void setSecretBlock(PayloadMessage block) {
        this.secretBlock = block;
        return;
    }

    public EkmKeyBlock getKeyBlock() {
        return this.keyBlock;
    }

    public void setKeyBlock(EkmKeyBlock block) {
        this.keyBlock = block;
        return;
    }

    public KeyTable getSignatureBlock() {
        return this.signatureBlock;
    }

    public void setSignatureBlock(KeyTable block) {
        this.signatureBlock = block;
        return;
    }

    /**
     * Each call returns a new array holding the same record objects, so changing the array leaves
     * the list alone, but changing a record does not. Null means no extension was ever parsed or
     * added.
     */
    public DescriptorRecord[] getExtensions() {
        DescriptorRecord[] answer;
        if (this.extensions == null) {
            answer = null;
        } else {
            Object[] raw = this.extensions.toArray();
            answer = new DescriptorRecord[raw.length];
            for (int i = 0; i < raw.length; i++) {
                answer[i] = (DescriptorRecord)raw[i];
            
            }
        }
        return answer;
    }

    /**
     * The list is created on first use. A null ext is stored as well; toBytes later skips it,
     * while getExtensions returns it as a null element.
     */
    public void addExtension(DescriptorRecord ext) {
        if (this.extensions == null) {
            this.extensions = new Vector();
        }
        this.extensions.add(ext);
        return;
    }

    public void setHeaderType(byte type) {
        this.header.setType(type);
        return;
    }

    public void setHeaderFlags(int flags) throws Exception {
        this.header.setCount(flags);
        return;
    }

    public void setHeaderCount(int count) throws Exception {
        this.header.setExtent(count);
        return;
    }

    /**
     * Prints this class's name as the title, in place of the base class's title.
     */
    @Override
    public void checkState() {
        printTitle(EkmMessage.className);
        return;
    }

    /**
     * The base reset calls checkState, which dispatches to the override above, and then has the
     * header write its fields when there is one.
     */
    @Override
    public void reset() {
        super.reset();
        return;
    }

    static {
        // decodes the obfuscated string table, stored in two packed parts
        String[] decoded = new String[21];
        int count = 0;
        String temp = "";
        int length = temp.length();
        int size = 21;
        int pos = -1;
        int key = 53;
        boolean secondPart = false;
        while (true) {
            int key2;
            pos++;
            char[] chars = temp.substring(pos, pos+size).toCharArray();
            int i = 0;
            do {
                switch (i%7) {
                case 0:
                    key2 = 12 ^key;
                    break;
                case 1:
                    key2 = 18 ^key;
                    break;
                case 2:
                    key2 = 24 ^key;
                    break;
                case 3:
                    key2 = 92 ^key;
                    break;
                case 4:
                    key2 = 104 ^key;
                    break;
                case 5:
                    key2 = 8 ^key;
                    break;
                default:
                    key2 = 23 ^key;
                    break;
                }
                chars[i] = (char)(chars[i] ^key2);
                i++;
            } while (i < chars.length);
            String string = new String(chars).intern();
            decoded[count++] = string;
            // After a segment, the character at the next position gives the length of the next
            // segment. When the first packed part runs out, the second part starts with base key
            // 102 and a first segment length of 10.
            pos += size;
            if (pos < length) {
                size = temp.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            temp = "";
            length = temp.length();
            size = 10;
            pos = -1;
            key = 102;
        }
        strings4 = decoded;
        // Set after the table, from the runtime class name; it is used as the source name in
        // exceptions and debug output.
        className = EkmMessage.class.getName();
    }

}
