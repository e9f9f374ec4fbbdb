/*
 * Base for records that are encoded to bytes and printed by the packet dumper. Subclasses supply
 * encode and set the protected header, and both constructors load a message resource named from
 * the decoded string table. Payload size comes from the header's total length, and reset prints a
 * title through logError and then dumps the header's fields.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.common.nls.PropertyResource;

public abstract class AbstractRecord extends PacketDumper
{
	private static final int NO_FLAGS          = 0x0;
	protected static final byte   TYPE_PRIMARY   = 0;
	protected static final byte   TYPE_SECONDARY = 1;

    private static final String[] strings2;

    static {
        // the strings are kept XOR-encoded in one packed literal; each chunk
        // is followed by the length of the next one
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0016';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (39 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings2 = decoded;
    }

    /**
     * Null until a subclass assigns it, so getPayloadSize and reset both check for null before
     * using it.
     */
    protected EkmHeader header;
    protected PropertyResource messages;

    public AbstractRecord() {
        messages = new PropertyResource(strings2[2]);
    }

    public AbstractRecord( byte[] buf )
    throws Exception {
        this( buf, 0 );
    }

    public AbstractRecord( byte[] buf, long offs )
    throws Exception 
    {
        // The buffer and offset are not read here; subclasses parse the buffer themselves after
        // this constructor has loaded the messages.
        messages = new PropertyResource(strings2[0]);
    } // ...AbstractRecord()

    @Override
    public abstract byte[] encode() throws Exception;

    @Override
    public int getHeaderSize()
    {
    	// A header size of zero makes subclasses that read at offs + getHeaderSize() start at offs
    	// itself; for example, offs 0 reads the header at byte 0.
    	return( 0 );
    }

    @Override
    public int getPayloadSize()
    {
    	// With no header yet, the payload size is 0 instead of a NullPointerException.
    	if( header == null )
    		return( 0 );
      
    	return( header.getTotalLength());
    }

    public EkmHeader getHeader() {
        return header;
    } // ...getHeader()

    public void logError() 
    {
        printTitle( strings2[1] );
    } // ...logError()

    @Override
    public void reset() 
    {
        // Calling through logError lets a subclass's override choose the printed title before the
        // header fields are dumped.
        logError();
        if (header != null) {
            header.dumpFields();
        }
    } // ...reset()

} // ...AbstractRecord
