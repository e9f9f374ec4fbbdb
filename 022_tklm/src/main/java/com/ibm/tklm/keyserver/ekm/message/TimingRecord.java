/*
 * Builds and parses a fixed 16-byte protocol record that carries two unsigned 32-bit intervals, a
 * poll interval and a retry interval. Decoding runs the parent constructor first, then checkHeader
 * validates the inherited flags and length fields and reads the body bytes that follow the first
 * four bytes. Encoding appends the body to the parent's encoded bytes and raises any interval
 * below 300 to 300 before writing it. saveState prints the parent's state and then one line per
 * body field.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class TimingRecord extends ProtocolElement
{
    protected static final byte VERSION = (byte) 0x01;
    protected static final short HEADER_LENGTH = 16;
    protected static final byte TYPE = (byte) 0x02;
    protected static final short RESERVED = (short) 0x00;
    
    protected int pollInterval;
    protected int retryInterval;
    
    private static final String className;
    private static final String[] strings;

    /**
     * Each segment is decoded by XOR-ing every char with 41 ^ mask, where mask repeats in a cycle
     * of seven keyed by the char's index within the segment. The char that follows a segment gives
     * the next segment's length. After the first literal is used up, the loop switches once to the
     * second literal and then stops.
     */
    static
    {
        // Strings are kept as length-prefixed, XOR-masked segments in two packed literals
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\b';
        int position = -1;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (41 ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength)
            {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0015';
            position = -1;
        }
        strings = decoded;
        className = TimingRecord.class.getName();
    }

    /**
     * These are the same flags and length values that checkHeader demands, so a record built here
     * and encoded will pass decoding.
     */
    public TimingRecord() throws Exception
    {
        flags = 0x01;
        length = HEADER_LENGTH;
    }
    
    public TimingRecord(byte[] data) throws Exception
    {
        super(data);
        checkHeader(data, 4L);
    }
    
    /**
     * The body check starts four bytes past the given offset, matching the four-byte skip that the
     * single-argument constructor uses.
     */
    public TimingRecord(byte[] data, long offset) throws Exception
    {
        super(data, offset);
        checkHeader(data, offset + 4L);
    }
    
    
    /**
     * It relies on the super constructor having already set flags and length. Every failed check
     * throws ProtocolException with code 0x7F, except for too-short data at the skip, which uses
     * 0x50. A body too short for the reads below fails with the EOFException from DataInputStream
     * instead.
     */
    private void checkHeader(byte[] data, long offset) throws Exception
    {
        String methodName = strings[16];
        
      try { if (flags != (byte) 0x01) throw new ProtocolException(SecureMessage.getFormattedString(strings[21], new Object[] { strings[4], strings[18] + flags }), className, methodName, (byte) 0x7F); } catch (Exception e) { throw passThrough(e);
        }
      try { if (length != HEADER_LENGTH) throw new ProtocolException(SecureMessage.getFormattedString(strings[11], new Object[] { strings[19], strings[1] + length }), className, methodName, (byte) 0x7F); } catch (Exception e) { throw passThrough(e);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
      // If skip returns less than offset, the data ends before the body begins.
      try { if (dis.skip(offset) < offset) throw new ProtocolException(SecureMessage.getString(strings[20]), className, methodName, (byte) 0x50); } catch (Exception e) { throw passThrough(e);
        }
      // The zero byte here and the zero short below together make three zero bytes, the same bytes
      // encode writes as a short followed by a byte.
      try { if (dis.readByte() != (byte) 0x00) throw new ProtocolException(SecureMessage.getFormattedString(strings[11], new Object[] { strings[19], strings[0] }), className, methodName, (byte) 0x7F); } catch (Exception e) { throw passThrough(e);
        }
      try { if (dis.readShort() != (short) 0x00) throw new ProtocolException(SecureMessage.getFormattedString(strings[11], new Object[] { strings[19], strings[7] }), className, methodName, (byte) 0x7F); } catch (Exception e) { throw passThrough(e);
        }
      try { if (dis.readByte() != TYPE) throw new ProtocolException(SecureMessage.getFormattedString(strings[11], new Object[] { strings[19], strings[5] }), className, methodName, (byte) 0x7F); } catch (Exception e) { throw passThrough(e);
        }
        // Both intervals are read as signed ints, while encode compares them as unsigned values.
        pollInterval = dis.readInt();
        retryInterval = dis.readInt();
    }
    
    
    public int getPollInterval()
    {
        return pollInterval;
    }
    
    public void setPollInterval(int pollInterval)
    {
        this.pollInterval = pollInterval;
    }
    
    public int getRetryInterval()
    {
        return retryInterval;
    }
    
    public void setRetryInterval(int retryInterval)
    {
        this.retryInterval = retryInterval;
    }
    
    @Override
    public byte[] encode() throws Exception
    {
        debugLog.entry(strings[2], className, strings[9]);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        // The parent's bytes come first in the output, so the body starts right after them.
        byte[] preEncoded = super.encode();
        
      try { debugLog.trace(strings[15], className, strings[10], strings[13] + preEncoded.length);
      debugLog.trace(strings[15], className, strings[22], preEncoded); dos.write(preEncoded);
        
      dos.writeShort(RESERVED);
      dos.writeByte(0);
      // The mask makes the comparison unsigned. For example, 60 becomes 300, while -1 is read as
      // 4294967295 and is left unchanged. The field itself is overwritten, so the getter returns
      // the raised value after encode.
      dos.writeByte(TYPE); if ((pollInterval & 0xFFFFFFFFL) < 300L) pollInterval = 300; } catch (Exception e) { throw passThrough(e);
        }
      // The same floor is applied to retryInterval before it is written, with the same effect on
      // the stored field.
      try { dos.writeInt(pollInterval); if ((retryInterval & 0xFFFFFFFFL) < 300L) retryInterval = 300; } catch (Exception e) { throw passThrough(e);
        }
        dos.writeInt(retryInterval);
        
        byte[] encoded = baos.toByteArray();
        
      try { if (debugLog.isOn(strings[15])) debugLog.trace(strings[15], className, strings[6], encoded); } catch (Exception e) { throw passThrough(e);
        }
        debugLog.exit(strings[15], className, strings[6]);
        return encoded;
    }
    
    @Override
    public void reset()
    {
        // Only prints a title and leaves both intervals as they are.
        printer.printTitle(strings[23]);
    }
    
    @Override
    public void saveState()
    {
        super.saveState();
        
        // The first argument advances by each field's width, so pollInterval is printed at 8 and
        // retryInterval at 12. These are the same positions at which checkHeader reads them.
        byte valueIndent = 4;
        printer.printByteLine(valueIndent, strings[17], (byte) 0);
        valueIndent += 2;
        printer.printByteLine(valueIndent, strings[8], (byte) 0);
        valueIndent++;
        printer.printByteLine(valueIndent, strings[12], TYPE);
        valueIndent++;
        printer.printIntLine(valueIndent, strings[3], pollInterval);
        valueIndent += 4;
        printer.printIntLine(valueIndent, strings[14], retryInterval);
    }
    
    @Override
    public byte getChildType()
    {
        return -125;
    }
    
    /**
     * Returns the exception unchanged, so each catch block rethrows the original exception,
     * including ProtocolException, without wrapping it.
     */
    private static Exception passThrough(Exception e) {
      return e;
    }
}
