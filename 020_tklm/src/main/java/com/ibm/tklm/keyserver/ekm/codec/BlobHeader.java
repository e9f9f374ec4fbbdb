package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BlobHeader extends BaseRecord {

    private static final byte FORMAT_VERSION = 0x01;
    private static final short BASE_SIZE = 0x00000018;
    private static final byte DEFAULT_FLAG = 0x01;
    private static final byte TYPE_CODE = 0x08;
    private static final short SUBTYPE = 0x0002;
    private static final String className;

    private int size;
    private int count;
    private int revision;
    private int checksum;

    private static final String[] STRINGS;

    // Decodes the packed string table used for trace and message keys.
    static {
        String[] decoded = new String[36];
        int next = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int salt = 27;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (salt ^ mask));
                i++;
            } while (chars.length > i);
            decoded[next++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            salt = 120;
            secondBlock = true;
        }
        STRINGS = decoded;
        className = BlobHeader.class.getName();
    }

    public BlobHeader() throws Exception {
        debug.entry(STRINGS[7], className, STRINGS[14]);
        version = 0;
        flags = DEFAULT_FLAG;
        length = BASE_SIZE;
        debug.exit(STRINGS[7], className, STRINGS[14]);
    }

    public BlobHeader(byte[] header) throws Exception {
        super(header);
        debug.entry(STRINGS[7], className, STRINGS[20]);
        readFields(header, 4);
        debug.exit(STRINGS[7], className, STRINGS[14]);
    }

    public BlobHeader(byte[] header, long offset) throws Exception {
        super(header, offset);
        debug.entry(STRINGS[7], className, STRINGS[14]);
        readFields(header, offset + 4);
        debug.exit(STRINGS[7], className, STRINGS[14]);
    }

    private void readFields(byte[] header, long offset) throws Exception {
        String name = STRINGS[30];

        try {
            debug.entry(STRINGS[7], className, STRINGS[11]);

            if (length != BASE_SIZE) {
                String message = resources.getFormattedString(STRINGS[9],
                        new Object[] { STRINGS[14], STRINGS[24] });
                throw new EkmException(message, className, name,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (flags != DEFAULT_FLAG) {
                String message = resources.getFormattedString(STRINGS[17],
                        new Object[] { STRINGS[14], STRINGS[31] });
                throw new EkmException(message, className, name,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(header);
        DataInputStream dis = new DataInputStream(bais);

        try {
            if (dis.skip(offset) != offset) {
                String message = STRINGS[5];
                throw new EkmException(message, className, name,
                        (byte) 80);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (FORMAT_VERSION != dis.readByte()) {
                String message = resources.getFormattedString(STRINGS[17],
                        new Object[] { STRINGS[14], STRINGS[8] });
                throw new EkmException(message, className, name,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (TYPE_CODE != dis.readByte()) {
                String message = resources.getFormattedString(STRINGS[17],
                        new Object[] { STRINGS[14], STRINGS[6] });
                throw new EkmException(message, className, name,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            if (SUBTYPE != dis.readShort()) {
                String message = resources.getFormattedString(STRINGS[17],
                        new Object[] { STRINGS[14], STRINGS[16] });
                throw new EkmException(message, className, name,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        revision = dis.readInt();
        size = dis.readInt();
        checksum = dis.readInt();
        count = dis.readInt();
        debug.exit(STRINGS[7], className, STRINGS[11]);
    }

    public void setSize(int size) {
        debug.entry(STRINGS[7], className, STRINGS[33]);
        this.size = size;
        debug.exit(STRINGS[7], className, STRINGS[21]);
    }

    public long getSize() {
        debug.entry(STRINGS[7], className, STRINGS[3]);
        debug.exit(STRINGS[7], className, STRINGS[32]);
        return size;
    }

    public void setCount(int count) {
        debug.entry(STRINGS[7], className, STRINGS[19]);
        this.count = count;
        debug.exit(STRINGS[7], className, STRINGS[22]);
    }

    public long getCount() {
        debug.entry(STRINGS[7], className, STRINGS[25]);
        debug.exit(STRINGS[7], className, STRINGS[1]);
        return count;
    }

    @Override
    public byte[] encode() throws Exception {
        debug.entry(STRINGS[15], className, STRINGS[10]);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.write(super.encode());
        dout.writeByte(FORMAT_VERSION);
        dout.writeByte(TYPE_CODE);
        dout.writeShort(SUBTYPE);
        dout.writeInt(revision);
        dout.writeInt(size);
        dout.writeInt(checksum);
        dout.writeInt(count);

        byte[] blob = bout.toByteArray();

        try {
            if (debug.isOn(STRINGS[7])) {
                debug.trace(STRINGS[7], className, STRINGS[4], EkmSettings.toHexString(blob));
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        debug.exit(STRINGS[7], className, STRINGS[4]);
        return blob;
    }

    @Override
    public void writeLog() {
        debug.entry(STRINGS[7], className, STRINGS[0]);
        PacketDumper.printTitle(STRINGS[18]);
        debug.exit(STRINGS[7], className, STRINGS[23]);
    }

    @Override
    public void writeFields() {
        debug.entry(STRINGS[7], className, STRINGS[34]);
        super.writeFields();
        PacketDumper.printByteField(4, STRINGS[2], FORMAT_VERSION);
        PacketDumper.printByteField(5, STRINGS[13], TYPE_CODE);
        PacketDumper.printShortField(6, STRINGS[27], SUBTYPE);
        PacketDumper.printLongField(12, STRINGS[29], (long) size);
        PacketDumper.printLongField(20, STRINGS[26], (long) count);
        debug.exit(STRINGS[7], className, STRINGS[35]);
    }

    @Override
    public byte getKind() {
        debug.entry(STRINGS[7], className, STRINGS[28]);
        debug.exit(STRINGS[7], className, STRINGS[12]);
        return 42;
    }

    private static Exception wrap(Exception e) {
        return e;
    }
}
