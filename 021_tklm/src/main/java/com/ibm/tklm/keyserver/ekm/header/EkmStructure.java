/*
 * Abstract base for EKM records that carry an EkmHeader2 and a PropertyResource for message text,
 * leaving serialization to subclasses through toBytes. getSize reports 0, and getType reports the
 * header's total length, or 0 when there is no header. reset prints the title through checkState
 * and then has any header write its fields.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.nls.PropertyResource;

public abstract class EkmStructure extends DumpableRecord {
    private static final String[] strings;
    /**
     * Single-byte header flag values: 0 for clear and 1 for set.
     */
    protected static final byte FLAG_CLEAR = ((byte)0);
    protected static final byte FLAG_SET = ((byte)1);
    protected EkmHeader2 header;
    private static final int reserved = 0;
    protected PropertyResource resource;
    /**
     * Creates a new EKM message with empty contents (used in subclass constructors).
     */
    public EkmStructure() {
        // The no-argument constructor and the parsing constructor load the resource from different
        // table entries.
        this.resource = new PropertyResource(strings[1]);
    }

    public EkmStructure(byte[] source) throws Exception {
        this(source, 0);
    }

    /**
     * Subclasses read their header from these same bytes themselves, as EkmMessage does.
     */
    public EkmStructure(byte[] source, long pos) throws Exception {
        super();
        this.resource = new PropertyResource(strings[2]);
    }

    @Override
    public abstract byte[] toBytes() throws Exception;

    @Override
    public int getSize() {
        return reserved;
    }

    /**
     * Returns the header's total length, not a type code, plus the zero reserved value; a
     * structure with no header reports 0.
     */
    @Override
    public int getType() {
        if (this.header == null) {
            return reserved;
        } else {
            return reserved+this.header.getTotalLength();
        }
    }

    public EkmHeader2 getHeader() {
        return this.header;
    }

    public void checkState() {
        printTitle(strings[0]);
        return;
    }

    @Override
    public void reset() {
        // checkState runs first, so a subclass override prints its own title before the header
        // writes its fields.
        checkState();
        if (this.header != null) {
            this.header.writeFields();
        }
        return;
    }

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[3];
        // Builds the 3-entry table behind the resource names and title above. The base key is
        // reset to 13 for every segment, and the character after each segment gives the length of
        // the next one.
        int count = 0;
        String temp = "";
        int length = temp.length();
        int size = 19;
        int pos = -1;
        while (true) {
            int keys = 13;
            int key;
            pos++;
            char[] chars = temp.substring(pos, pos+size).toCharArray();
            int i = 0;
            do {
                switch (i%7) {
                case 0:
                    key = 0x7 ^keys;
                    break;
                case 1:
                    key = 0x16 ^keys;
                    break;
                case 2:
                    key = 0x33 ^keys;
                    break;
                case 3:
                    key = 0x6e ^keys;
                    break;
                case 4:
                    key = 0x3e ^keys;
                    break;
                case 5:
                    key = 0x5f ^keys;
                    break;
                default:
                    key = 0x7e ^keys;
                    break;
                }
                chars[i] = (char)(chars[i] ^key);
                i++;
            } while (i < chars.length);
            String string = new String(chars).intern();
            decoded[count++] = string;
            pos += size;
            if (pos >= length) {
                break;
            }
            size = temp.charAt(pos);
        }
        strings = decoded;
    }

}
