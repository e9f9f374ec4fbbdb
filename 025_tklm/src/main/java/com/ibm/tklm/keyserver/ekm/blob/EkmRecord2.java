package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EkmRecord2 extends ProtocolRecord2
{
    protected static final byte VERSION = 1;

    protected static final short HEADER_LENGTH = 16;

    protected static final byte TYPE_CODE = 2;

    protected static final short RESERVED = 0;

    protected int sessionTimeout;

    protected int idleTimeout;

    public EkmRecord2() throws Exception
    {
        flags = VERSION;
        length = HEADER_LENGTH;
    }

    public EkmRecord2(byte[] data) throws Exception
    {
        super(data);

        parseFields(data, 4L);
    }

    public EkmRecord2(byte[] buffer, long offset) throws Exception
    {
        super(buffer, offset);

        parseFields(buffer, offset + 4L);
    }

    private void parseFields(byte[] data, long offset) throws Exception
    {
        // Validate the record

        try
        {
            // Check flags

            if (flags != VERSION)
            {
                throw new EkmException(resources
                        .getFormattedString(
                                STRINGS[16],
                                new Object[] { STRINGS[11],
                                        STRINGS[21] + flags }),
                        CLASS_NAME, STRINGS[13], (byte) 127);
            }

            // Check length

            if (length != HEADER_LENGTH)
            {
                throw new EkmException(
                        resources.getFormattedString(
                                STRINGS[23],
                                new Object[] { STRINGS[20],
                                        STRINGS[14] + length }), CLASS_NAME,
                        STRINGS[13], (byte) 127);
            }

            // Move to the correct offset in the data buffer

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream     dis   = new DataInputStream(bais);

            long bytesSkipped = dis.skip(offset);

            if (bytesSkipped < offset)
            {
                throw new EkmException(
                        resources.getString(STRINGS[9]), CLASS_NAME,
                        STRINGS[13], (byte) 80);
            }

            // Check the reserved field. This field must contain all zeros.

            if (dis.readByte() != RESERVED)
            {
                throw new EkmException(
                        resources.getFormattedString(
                                STRINGS[23],
                                new Object[] { STRINGS[20], STRINGS[7] }),
                        CLASS_NAME, STRINGS[13], (byte) 127);
            }

            if (dis.readShort() != RESERVED)
            {
                throw new EkmException(
                        resources.getFormattedString(
                                STRINGS[23],
                                new Object[] { STRINGS[20], STRINGS[19] }),
                        CLASS_NAME, STRINGS[13], (byte) 127);
            }

            // Check the type field. This value must be '2', which is
            // the type code for an EKM Record.

            if (dis.readByte() != TYPE_CODE)
            {
                throw new EkmException(
                        resources.getFormattedString(
                                STRINGS[23],
                                new Object[] { STRINGS[20], STRINGS[3] }),
                        CLASS_NAME, STRINGS[13], (byte) 127);
            }

            // Finally, the payload data of any valid EKM Record is
            // the two session and idle timeout values.

            sessionTimeout = dis.readInt();

            idleTimeout = dis.readInt();
        }

        catch (Exception e)
        {
            throw wrapException16(e);
        }
    }

    public int getSessionTimeout()
    {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout)
    {
        this.sessionTimeout = sessionTimeout;
    }

    public int getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    @Override
    public byte[] encode() throws Exception
    {
        debug.entry(STRINGS[22], CLASS_NAME, STRINGS[4]);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream      dos  = new DataOutputStream(baos);

        // Accumulate the fields for the EkmRecord in encoded form
        // in a byte output stream. The fields of the EkmRecord
        // are written into the stream in the following order:
        //
        //    byte    -  flags
        //    short   -  length
        //    byte    -  reserved
        //    short   -  reserved
        //    byte    -  type
        //    int     -  sessionTimeout
        //    int     -  idleTimeout

        // Encode the standard header fields for the record. This is
        // always first.

        byte[] header = super.encode();

        debug.trace(STRINGS[15], CLASS_NAME, STRINGS[6],
                STRINGS[5] + header.length);
        debug.trace(STRINGS[15], CLASS_NAME, STRINGS[12], header);

        dos.write(header);

        try
        {
            // Write the reserved field

            dos.writeShort(RESERVED);
            dos.writeByte(RESERVED);

            // Write the type field

            dos.writeByte(TYPE_CODE);

            // Write the session timeout seconds. Do not allow
            // a value less than 5 minutes.

            if ((sessionTimeout & 0xFFFFFFFFL) < 300)
            {
                sessionTimeout = 300;
            }

            dos.writeInt(sessionTimeout);

            // Write the idel timeout. Do not allow a value less than
            // 5 minutes.

            if ((idleTimeout & 0xFFFFFFFFL) < 300)
            {
                idleTimeout = 300;
            }

            dos.writeInt(idleTimeout);
        }

        catch (Exception e)
        {
            throw wrapException16(e);
        }

        // Convert the byte output stream to a byte array to be
        // returned to the caller.

        byte[] buffer = baos.toByteArray();

        if (debug.isOn(STRINGS[15]))
        {
            debug.trace(STRINGS[15], CLASS_NAME, STRINGS[2], buffer);
        }

        debug.exit(STRINGS[15], CLASS_NAME, STRINGS[2]);

        return buffer;
    }

    @Override
    public void startDump()
    {
        ProtocolRecord.printCentered(STRINGS[8]);
    }

    @Override
    public void dump()
    {
        super.dump();

        ProtocolRecord.printByte(4, STRINGS[17], (byte) 0);
        ProtocolRecord.printByte(6, STRINGS[18], (byte) 0);
        ProtocolRecord.printByte(7, STRINGS[1], TYPE_CODE);
        ProtocolRecord.printInt(8, STRINGS[0], sessionTimeout);
        ProtocolRecord.printInt(12, STRINGS[10], idleTimeout);
    }

    @Override
    public byte getTag()
    {
       return (byte) 0x83;
    }

    private static final String CLASS_NAME;

    private static final String[] STRINGS;

    // Decodes the string table from two length-prefixed sections,
    // each with its own key.
    static
    {
        String[] strings = new String[24];
        int      index   = 0;
        String   data    = "";
        int      limit   = data.length();
        int      count   = 27;
        int      pos     = -1;
        int      key     = 67;
        boolean  second  = false;

        while (true)
        {
            pos++;

            char[] chars = data.substring(pos, pos + count).toCharArray();
            int    t     = 0;

            do
            {
                int mask;

                switch (t % 7)
                {
                case 0:
                    mask = 86;
                    break;

                case 1:
                    mask = 72;
                    break;

                case 2:
                    mask = 14;
                    break;

                case 3:
                    mask = 92;
                    break;

                case 4:
                    mask = 100;
                    break;

                case 5:
                    mask = 69;
                    break;

                default:
                    mask = 64;
                    break;
                }

                chars[t] = (char) (chars[t] ^ (key ^ mask));
                t++;
            }
            while (t < chars.length);

            strings[index++] = new String(chars).intern();

            if ((pos += count) < limit)
            {
                count = data.charAt(pos);
                continue;
            }

            if (second)
            {
                break;
            }

            data = "";
            limit = data.length();
            count = 5;
            pos = -1;
            key = 87;
            second = true;
        }

        STRINGS = strings;
        CLASS_NAME = EkmRecord2.class.getName();
    }

    private static Exception wrapException16(Exception ex)
    {
    	return ex;
    }
}
