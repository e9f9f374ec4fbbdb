/*
 * Builds and parses a fixed 16-byte protocol-settings header that carries a session timeout and an
 * idle timeout. Parsing relies on the parent constructor to read the leading fields, then checks
 * that the critical flag is 1 and the length is 16. It skips to the body, requires three zero
 * reserved bytes and a type byte of 2, and reads the two timeouts. Serialization writes the parent
 * bytes and then the same body layout, first raising each timeout to at least 300 on the object
 * itself. The dump methods print the same layout at fixed byte offsets.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ProtocolSettings extends MessageHeader2 {
    protected static final byte VERSION = (byte) 1;
    /**
     * The 16 bytes are 4 bytes of parent header, 3 reserved bytes, 1 type byte and two 4-byte
     * timeouts.
     */
    protected static final short HEADER_LENGTH = (short) 16;
    protected static final byte MESSAGE_TYPE = (byte) 2;
    protected static final short RESERVED_VALUE = (short) 0;
    /**
     * Both timeouts are stored as signed ints, but toBytes compares them as unsigned 32-bit
     * values.
     */
    protected int sessionTimeout;
    protected int idleTimeout;
    private static final String className;

    /**
     * Filled by the static block below; the indices used throughout select resource keys, trace
     * names and dump labels.
     */
    private static final String[] messageStrings;

    // Decodes the message strings: two length-prefixed blobs, each XOR-masked with its own key.
    static {
        String[] strArr = new String[24];
        int strCt = 0;
        String s = "";
        int len = s.length();
        int mask = 115;
        int offset = '\n';
        int i = -1;
        boolean secondPart = false;
        while (true) {
            i++;
            String substring = s.substring(i, i + offset);
            char[] charArray = substring.toCharArray();
            for (int j = 0; j < charArray.length; j++) {
                int mask1;
                switch (j % 7) {
                    case 0:
                        mask1 = 24;
                        break;
                    case 1:
                        mask1 = 53;
                        break;
                    case 2:
                        mask1 = 112;
                        break;
                    case 3:
                        mask1 = 13;
                        break;
                    case 4:
                        mask1 = 99;
                        break;
                    case 5:
                        mask1 = 41;
                        break;
                    default:
                        mask1 = 36;
                        break;
                }
                charArray[j] = (char) (charArray[j] ^ (mask ^ mask1));
            }
            // Each decoded chunk is interned and stored in the next slot, so the second pass keeps
            // filling the same array after switching mask and starting chunk length.
            strArr[strCt++] = new String(charArray).intern();
            i += offset;
            if (i < len) {
                offset = s.charAt(i);
            } else if (!secondPart) {
                s = "";
                len = s.length();
                offset = ' ';
                i = -1;
                mask = 31;
                secondPart = true;
            } else {
                break;
            }
        }
        messageStrings = strArr;
        // className is set once the strings are ready and serves as the source name in every
        // exception and trace call.
        className = ProtocolSettings.class.getName();
    }

    public ProtocolSettings() throws Exception {
        critical = (byte) 1;
        length = HEADER_LENGTH;
    }

    /**
     * This constructor expects the header at the start of the buffer, so the body is read from
     * byte 4.
     */
    public ProtocolSettings(byte[] buffer) throws Exception {
        super(buffer);
        parseHeader(buffer, (long) 4);
    }

    public ProtocolSettings(byte[] buffer, long offset) throws Exception {
        super(buffer, offset);
        // The body follows the 4-byte parent header; for example, offset 20 means the body is read
        // from byte 24.
        parseHeader(buffer, offset + ((long) 4));
    }

    /**
     * The checks run in a fixed order: critical flag, length, skip to the body, reserved bytes,
     * type, then the timeouts. The first failure throws, and the fields stay unset.
     */
    private void parseHeader(byte[] buffer, long offset) throws Exception {
        String methodName = messageStrings[9];
        try {
            // A critical value other than 1 is rejected with code 127, and the message includes
            // the value that was received.
            if (this.critical != (byte) 1) {
                throw new EkmException(
                        resources.getFormattedString(messageStrings[0],
                                new Object[] { messageStrings[23],
                                        new StringBuilder(
                                                String.valueOf(messageStrings[21]))
                                                .append(this.critical)
                                                .toString() }),
                        className, methodName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            if (this.length != HEADER_LENGTH) {
                throw new EkmException(
                        resources.getFormattedString(messageStrings[5],
                                new Object[] { messageStrings[20],
                                        new StringBuilder(
                                                String.valueOf(messageStrings[6]))
                                                .append(this.length)
                                                .toString() }),
                        className, methodName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dais = new DataInputStream(bais);
        try {
            // ByteArrayInputStream.skip stops at the end of the buffer, so a buffer shorter than
            // the offset yields fewer bytes and fails with code 80.
            if (dais.skip(offset) < offset) {
                throw new EkmException(
                        resources.getString(messageStrings[12]),
                        className, methodName, (byte) 80);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            // The byte and the short together cover three reserved bytes that must all be zero.
            // Because toBytes writes zeros, its short-then-byte order produces the same bytes.
            if (dais.readByte() != (byte) 0) {
                throw new EkmException(
                        resources.getFormattedString(messageStrings[5],
                                new Object[] { messageStrings[20],
                                        messageStrings[16] }),
                        className, methodName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            if (dais.readShort() != (short) 0) {
                throw new EkmException(
                        resources.getFormattedString(messageStrings[5],
                                new Object[] { messageStrings[20],
                                        messageStrings[8] }),
                        className, methodName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            if (dais.readByte() != MESSAGE_TYPE) {
                throw new EkmException(
                        resources.getFormattedString(messageStrings[5],
                                new Object[] { messageStrings[20],
                                        messageStrings[3] }),
                        className, methodName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        // These reads sit outside any check, so a buffer that ends early makes DataInputStream
        // throw EOFException here.
        this.sessionTimeout = dais.readInt();
        this.idleTimeout = dais.readInt();
    }

    public int getSessionTimeout() {
        return this.sessionTimeout;
    }

    public void setSessionTimeout(int value) {
        this.sessionTimeout = value;
    }

    public int getIdleTimeout() {
        return this.idleTimeout;
    }

    public void setIdleTimeout(int value) {
        this.idleTimeout = value;
    }

    @Override
    public byte[] toBytes() throws Exception {
        KMSDebug debugLog = debug;
        debugLog.entry(messageStrings[18], className, messageStrings[17]);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);
        // The parent's bytes come first so that the body fields land at offsets 4 through 15, as
        // dumpFields reports.
        byte[] superBytes = super.toBytes();
        try {
            debug.trace(messageStrings[4], className, messageStrings[1],
                    new StringBuilder(String.valueOf(messageStrings[2]))
                            .append(superBytes.length).toString());
            debug.trace(messageStrings[4], className, messageStrings[13],
                    superBytes);
            daos.write(superBytes);
            daos.writeShort(RESERVED_VALUE);
            daos.writeByte(RESERVED_VALUE);
            daos.writeByte(MESSAGE_TYPE);
            // Timeouts are compared as unsigned values and raised to the minimum of 300
            if ((this.sessionTimeout & 0xffffffffL) < 300L) {
                this.sessionTimeout = 300;
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            // The clamp changes the field itself, so after toBytes a session timeout set to 100
            // reads back as 300 through the getter.
            daos.writeInt(this.sessionTimeout);
            if ((this.idleTimeout & 0xffffffffL) < 300L) {
                this.idleTimeout = 300;
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        daos.writeInt(this.idleTimeout);
        byte[] returnValue = baos.toByteArray();
        try {
            // The full encoded header is traced only when this debug category is on, which avoids
            // formatting the bytes otherwise.
            if (debug.isOn(messageStrings[4])) {
                debug.trace(messageStrings[4], className,
                        messageStrings[10], returnValue);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        debug.exit(messageStrings[4], className, messageStrings[10]);
        return returnValue;
    }

    @Override
    public void beginDump() {
        DumpableRecord.printTitle(messageStrings[19]);
    }

    @Override
    public void dumpFields() {
        super.dumpFields();
        // The reserved and type fields are printed as constants, not as values read from a buffer,
        // at offsets 4, 6 and 7 of the layout.
        DumpableRecord.printByteField(4, messageStrings[11], (byte) 0);
        DumpableRecord.printByteField(6, messageStrings[14], (byte) 0);
        DumpableRecord.printByteField(7, messageStrings[7], MESSAGE_TYPE);
        DumpableRecord.printIntField(8, messageStrings[15],
                this.sessionTimeout);
        DumpableRecord.printIntField(12, messageStrings[22],
                this.idleTimeout);
    }

    @Override
    public byte getType() {
        // Returns a fixed type code, which differs from the MESSAGE_TYPE byte written into the
        // body.
        return (byte) -125;
    }

    private static Exception wrapException(Exception exception) {
        // Returns its argument unchanged, so each catch block rethrows the original exception.
        return exception;
    }
}
