/*
 * Reads and writes a key file made of a base record, an EkmHeader extension and a chain of typed
 * sections. The parsing constructor checks the base record's magic and type, then reads the
 * extension and requires fixed values for flags, encryption, compression and payload length. It
 * then walks the sections: each record's version byte names the type of the next section, and zero
 * ends the chain. Each of the five known section types may appear once and is kept in its own
 * field, while unknown sections are skipped. encode relinks the present sections in a fixed order
 * by rewriting their version bytes, then writes the base record, the extension and the sections.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EkmKeyFile extends KeyRecord2 {
    /**
     * Section read for type -125; encode requires it and writes it first.
     */
    private EkmRecord2 header;
    /**
     * Section read for type -127; encode requires it and writes it right after header.
     */
    private KeyBlock2 payload;
    /**
     * Optional section read for type -126; when null, encode links payload straight to footer.
     */
    private KeyRecord trailer;
    /**
     * Section read for type 34; encode requires it.
     */
    private TypedPacket footer;
    /**
     * Section read for type 40; encode requires it, writes it last and gives it a next-type of 0
     * to end the chain.
     */
    private BlobPacket end;
    private KMSDebug logger = KMSDebug.getInstance();

    /**
     * Both building constructors store this as the record type, and the parsing constructor
     * rejects any other type.
     */
    private static final short DEFAULT_TYPE = 0x0102;
    private static final int NO_FLAGS = 0;
    private static final String CLASS_NAME = EkmKeyFile.class.getName();
    /**
     * Indexed lookups into this table supply the trace names and message arguments used throughout
     * the class.
     */
    private static final String[] STRINGS;

    // Builds the trace and message string table from two encoded blocks of length-prefixed chunks.
    static {
        String[] table = new String[33];
        int count = 0;
        String data = "";
        int chunkLength = 6;
        int key = 108;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            chunkLength = 10;
            key = 40;
            pos = -1;
            secondBlock = true;
        }
        STRINGS = table;
    }

    /**
     * Builds an empty file whose extension holds the values the parsing constructor demands.
     * writeByte dereferences extension, so it must run after extension is assigned; it records
     * -125 (header) as the first section type.
     */
    public EkmKeyFile() throws Exception {
        super();
        logger.entry(STRINGS[2], CLASS_NAME, CLASS_NAME);
        magic = 65;
        type = DEFAULT_TYPE;

        extension = new EkmHeader();
        extension.setFlags(NO_FLAGS);
        extension.setEncrypted((byte) 1);
        extension.setPayloadLength(0);

        extension.setCompressed((byte) 0);
        writeByte((byte) -125);
        
        logger.exit(STRINGS[2], CLASS_NAME, CLASS_NAME);
    }

    /**
     * Same set-up as the no-argument constructor, except isV1 is passed to the superclass.
     */
    public EkmKeyFile(boolean isV1) throws Exception {
        super(isV1);
        logger.entry(STRINGS[2], CLASS_NAME, CLASS_NAME);
        magic = 65;
        type = DEFAULT_TYPE;

        extension = new EkmHeader();
        extension.setFlags(NO_FLAGS);
        extension.setEncrypted((byte) 1);
        extension.setPayloadLength(0);

        extension.setCompressed((byte) 0);
        writeByte((byte) -125);
        
        logger.exit(STRINGS[2], CLASS_NAME, CLASS_NAME);
    }

    public EkmKeyFile(byte[] data) throws Exception {
        // Delegates the whole parse to the two-argument constructor, which finishes before the
        // trace calls below.
        this(data, 0);
        logger.entry(STRINGS[2], CLASS_NAME, CLASS_NAME);
        logger.exit(STRINGS[2], CLASS_NAME, CLASS_NAME);
    }

    public EkmKeyFile(byte[] data, long offset) throws Exception {
        // The superclass reads the base record at offset, filling magic and type, which are
        // checked below.
        super(data, offset);
        String methodName = STRINGS[5];

        logger.entry(STRINGS[14], CLASS_NAME, CLASS_NAME);

        // Every rejection in this constructor uses code 127, whereas duplicate or disallowed
        // sections found later use 116.
        if (magic != 65) {
            throw new RecordException(
            						  messages.getFormattedString(STRINGS[31], new Object[]{STRINGS[23], STRINGS[8] + magic}),
        		                      CLASS_NAME, methodName, (byte) 127);
        }

        if (type != DEFAULT_TYPE) {
            throw new RecordException(
            						  messages.getFormattedString(STRINGS[12], new Object[]{STRINGS[24], STRINGS[7] + type}),
            		                  CLASS_NAME, methodName, (byte) 127);
        }

        // The extension starts right after the base record's header, so getHeaderSize must reflect
        // the bytes the superclass consumed.
        extension = new EkmHeader(data, offset + getHeaderSize());
        long flags = extension.getFlags();

        if (flags != NO_FLAGS) {
            throw new RecordException(
            						  messages.getFormattedString(STRINGS[12], new Object[]{STRINGS[30], STRINGS[0]}),
            						  CLASS_NAME, methodName, (byte) 127);
		}

        if (extension.getEncrypted() != 1) {
            throw new RecordException(
            		messages.getFormattedString(STRINGS[12], new Object[]{STRINGS[24], STRINGS[28] + extension.getEncrypted()}),
            		CLASS_NAME, methodName, (byte) 127);
        }

        if (extension.getCompressed() != 0) {
            throw new RecordException(
            						messages.getFormattedString(STRINGS[12], new Object[]{STRINGS[24], STRINGS[27] + extension.getCompressed()}),
            						CLASS_NAME, methodName, (byte) 127);
        }

        if (extension.getPayloadLength() != 0) {
            throw new RecordException(
            		messages.getFormattedString(STRINGS[12], new Object[]{STRINGS[24], STRINGS[20] + extension.getPayloadLength()}),
            		CLASS_NAME, methodName, (byte) 127);
        }

        // Sections begin 28 bytes past the extension's start, the same 28 that encode adds to the
        // total length; with a header size of 40 and offset 0, the first section is read at 68.
        parseSections(data, offset + getHeaderSize() + 28L);
        logger.exit(STRINGS[2], CLASS_NAME, CLASS_NAME);
    }

    /**
     * Walks the section chain from offset until a record names type 0 as its successor, storing
     * each known section in its field.
     */
    private void parseSections(byte[] data, long offset) throws Exception {
        ProtocolRecord2 record = null;
        String methodName = STRINGS[29];
        // The extension's type byte names the first section; if it is 0, no sections are read and
        // all section fields stay null.
        byte nextType = extension.getType();

        while (nextType != 0) {
        	try {
	            switch (nextType) {
	            	case -125:
	            		// A second header in the chain is rejected rather than overwriting the
	            		// first; the other four known types follow the same rule.
	            		if (header != null) {
	                        throw new RecordException(
	                        						  messages.getFormattedString(STRINGS[16], new Object[]{STRINGS[26], STRINGS[30]}),
	                        						  CLASS_NAME, methodName, (byte) 116);
	                    }
	            		header = new EkmRecord2(data, offset);
	            		record = header;
	            		break;
	            	case -127:
	            		if (payload != null) {
	                        throw new RecordException(
	                        						  messages.getFormattedString(STRINGS[17], new Object[]{STRINGS[4], STRINGS[30]}),
	                        						  CLASS_NAME, methodName, (byte) 116);
	                    }
	            		payload = new KeyBlock2(data, offset);
	            		record = payload;
	            		break;
	            	case -126:
	            		if (trailer != null) {
	                        throw new RecordException(
	                        						  messages.getFormattedString(STRINGS[17], new Object[]{STRINGS[15], STRINGS[30]}),
	                        						  CLASS_NAME, methodName, (byte) 116);
	                    }
						trailer = new KeyRecord(data, offset);
						record = trailer;
						break;
	            	case 34:
	            		if (footer != null) {
	                        throw new RecordException(
	                        						  messages.getFormattedString(STRINGS[17], new Object[]{STRINGS[13], STRINGS[30]}),
	                        						  CLASS_NAME, methodName, (byte) 116);
	                    }
	            		footer = new TypedPacket(data, offset);
	            		record = footer;
	            		break;
	                case 40:
                        if(end != null) {
                            throw new RecordException(
                            						  messages.getFormattedString(STRINGS[17], new Object[]{STRINGS[1], STRINGS[30]}),
                            						  CLASS_NAME, methodName, (byte) 116);
                        }
                        end = new BlobPacket(data, offset);
                        record = end;
                        break;
	            	default:
	            		// An unknown type is parsed only to learn its length and next type. It is
	            		// then skipped, unless its flags equal 1, which makes the file invalid.
	            		record = new ProtocolRecord2(data, offset);
	            		
	            		if (record.flags == 1) {
	            			throw new RecordException(
	            					                  messages.getFormattedString(STRINGS[19], new Object[]{STRINGS[30], STRINGS[6]}),
	            					                  CLASS_NAME, methodName, (byte) 116);
	            		}

	            		break;
	            }
        	} catch (Exception e) {
                throw wrapException(e);
            }

            // The current record's version byte is the next section's type, and its length
            // advances the offset. Masking with 0xFFFFFFFFL treats the length as unsigned 32 bits,
            // so an int length of -16 advances 4294967280 bytes instead of moving backward.
            nextType = record.getVersion();
            offset = offset + (record.getLength() & 0xFFFFFFFFL);
        }
    }

    @Override
    public byte[] encode() throws Exception {
    	// Section bytes are collected in this buffer first, because their total size has to be
    	// stored in the extension before the file is assembled.
    	ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream bOut = new DataOutputStream(blob);
        String methodName = STRINGS[22];

        try {
        	if(header == null) {
                throw new RecordException(
                						  messages.getFormattedString(STRINGS[9], new Object[]{STRINGS[32], STRINGS[21]}),
                						  CLASS_NAME, methodName, (byte) 127);
            }

			// Resets the first-section type to header so that the chain always starts there,
			// whatever writeByte set before.
			extension.setType((byte) -125);
			// Each section's version byte is rewritten to point at the next section written:
			// header to payload, payload to trailer or footer, trailer to footer, footer to end.
			header.setVersion((byte) -127);
			bOut.write(header.getBytes());

            if(payload == null) {
            	throw new RecordException(
            			                  messages.getFormattedString(STRINGS[9], new Object[]{STRINGS[25], STRINGS[3]}),
            			                  CLASS_NAME, methodName, (byte) 127);
            }

			// With no trailer, payload points straight at footer (34), so a parse of the output
			// never looks for a -126 section.
			payload.setVersion(trailer != null ? (byte) -126 : (byte) 34);
			bOut.write(payload.getBytes());

			if(trailer != null) {
				trailer.setVersion((byte) 34);
				bOut.write(trailer.getBytes());
            }

			if(footer == null) {
                throw new RecordException(
                        				  messages.getFormattedString(STRINGS[9], new Object[]{STRINGS[25], STRINGS[18]}),
                        				  CLASS_NAME, methodName, (byte) 116);
            }

			footer.setVersion((byte) 40);
			bOut.write(footer.getBytes());

			if(end == null) {
                throw new RecordException(messages.getFormattedString(STRINGS[9], new Object[]{STRINGS[25], STRINGS[11]}),
                					      CLASS_NAME, methodName, (byte) 127);
            }

			// Version 0 ends the walk in parseSections.
			end.setVersion((byte) 0);
			bOut.write(end.getBytes());

			byte[] bytes = blob.toByteArray();
			// The total length counts the 28 extension bytes plus the sections; for 100 section
			// bytes it is 128.
			extension.setTotalLength(28 + bytes.length);
			byte[] newPayload = super.encode();
			ByteArrayOutputStream ekmKeyFile = new ByteArrayOutputStream();
			DataOutputStream eOut = new DataOutputStream(ekmKeyFile);
			// The output order is base record, extension, then sections, which matches the offsets
			// the parsing constructor reads from.
			eOut.write(newPayload);
            eOut.write(extension.toBytes());
			eOut.write(bytes);
			byte[] keyFile = ekmKeyFile.toByteArray();
			return keyFile;
		} catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * encode needs header, payload, footer and end to be set, while trailer may stay null. These
     * setters perform no checks, and their version bytes are overwritten on encode.
     */
    public EkmRecord2 getHeader() {
        return header;
    }

    public void setHeader(EkmRecord2 header) {
        this.header = header;
    }

    public KeyBlock2 getPayload() {
        return payload;
    }

    public void setPayload(KeyBlock2 payload) {
        this.payload = payload;
    }

    public KeyRecord getTrailer() {
        return trailer;
    }

    public void setTrailer(KeyRecord trailer) {
        this.trailer = trailer;
    }

    public TypedPacket getFooter() {
        return footer;
    }

    public void setFooter(TypedPacket footer) {
        this.footer = footer;
    }

    public BlobPacket getEnd() {
        return end;
    }

    public void setEnd(BlobPacket end) {
        this.end = end;
    }

    /**
     * Despite its name, nothing is written to a stream; b only becomes the extension's
     * first-section type.
     */
    public void writeByte(byte b) {
        extension.setType(b);
    }

    public void writeInt(int totalLength) throws Exception {
        // Stores the value as the extension's size; nothing is written to a stream.
        extension.setSize(totalLength);
    }

    public void setDefaultDescription() {
        setDescription(STRINGS[10]);
    }

    @Override
    public void validate() {
        super.validate();
    }

    /**
     * Returns e unchanged, so callers of parseSections and encode see the original exception.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}// end class EkmKeyFile
