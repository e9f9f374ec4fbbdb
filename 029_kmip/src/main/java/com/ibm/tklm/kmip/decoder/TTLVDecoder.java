/*
 * Turns a KMIP TTLV byte stream (three-byte tag, one-byte type, four-byte length, then a value
 * padded to an eight-byte boundary) into a tree of KMIPDataTypeObject instances. decode reads one
 * top-level item through decodeKMIPDataTypeObjectsFromStream, which reads item headers and hands
 * each one to parseKMIPDataTypeObject; structures recurse back into the stream reader with a byte
 * budget and a nesting level. When byte logging is on, every byte read is echoed into a side
 * stream so the full message can be traced as hex afterwards. Limits on nesting depth and item
 * size are static and shared by every decoder instance.
 */
package com.ibm.tklm.kmip.decoder;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TTLVDecoder implements Decoder {
    private static String CLASS_NAME = TTLVDecoder.class.getName();
    private static Logger logger = Logger.getLogger(TTLVDecoder.class.getName());
    private static KMSDebug debug = APIUtil.getDebug();

    /**
     * Nesting depth at which parseKMIPDataTypeObject rejects an item; with 10, levels 0 to 9 are
     * accepted.
     */
    public static final int DEFAULT_MAX_LEVEL = 10;
    /**
     * Upper bound, in bytes, for any single variable-length value or skipped block (1 MiB).
     */
    public static final int DEFAULT_MAX_SIZE = 1048576;

    private static final long TRUE = 1L;
    private static final long FALSE = 0;

    /**
     * Encoded value sizes, before padding, that the fixed-size types must declare in their length
     * field; LEN_MULTIPLE is the padding boundary for strings and the size rule for structures.
     */
    private static final int LEN_INT = 4;
    private static final int LEN_LONG_INT = 8;
    private static final int LEN_LONG_ENUM = 4;
    private static final int LEN_BOOLEAN = 8;
    private static final int LEN_DATE_TIME = 8;
    private static final int LEN_INTERVAL = 4;
    private static final int LEN_MULTIPLE = 8;

    private static final String CHARSET = "UTF-8";
    /**
     * logBytes compares the logger's effective level against this, so byte capture is on whenever
     * INFO or a finer level is enabled.
     */
    private static final Level BYTES_LOGGING_LEVEL = Level.INFO;

    /**
     * Bytes still allowed at the current structure level; -1 means unbounded, which makes the loop
     * read exactly one item. Each recursive call writes this field, so nested structures use their
     * own decoder instance.
     */
    private int decodeLength;
    /**
     * Static, so setMaxLevel and setMaxSize change the limits for every decoder in the process,
     * including ones already created.
     */
    private static int maxLevel = DEFAULT_MAX_LEVEL;
    private static int maxSize = DEFAULT_MAX_SIZE;

    /**
     * Raw bytes of the last decode call, kept only when byte logging was on; otherwise it keeps
     * whatever an earlier logged call stored, or null.
     */
    private byte[] receivedBytes;
    /**
     * Forces byte capture on regardless of the logger level; passed on to the sub-decoders created
     * for nested structures.
     */
    private boolean logging = false;

    public TTLVDecoder() {

    }

    /**
     * pocLogging set to true makes logBytes always true for this decoder and its sub-decoders.
     */
    public TTLVDecoder(boolean pocLogging) {
        this.logging = pocLogging;
    }

    /**
     * Synchronized because the decode state (decodeLength, receivedBytes) lives in instance
     * fields. A budget of -1 makes the reader take a single top-level item, and getFirstObject
     * returns it or null when nothing was decoded.
     */
    @Override
    public synchronized KMIPDataTypeObject decode(InputStream in) throws DecoderException, IOException {

        final String METHOD_NAME = "decode";
        ByteArrayOutputStream debugOut = null;
        DataOutputStream debugDataOut = null;

        // The capture stream is created only under this test; the echo writes deeper in the
        // decoder check logBytes() again before writing, so they depend on it giving the same
        // answer for the whole call.
        if (logBytes()) {
            debugOut = new ByteArrayOutputStream();
            debugDataOut = new DataOutputStream(debugOut);
        }

        KMIPDataTypeObject o = getFirstObject(decodeKMIPDataTypeObjectsFromStream(new DataInputStream(in), -1, debugDataOut));

        if (debugOut != null) {
            // Snapshot of every header, value and padding byte consumed, in stream order, later
            // returned by getReceivedBytes.
            receivedBytes = debugOut.toByteArray();

            // The hex dump can contain key material, so it is traced only when the property check
            // allows secret tags to be shown.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME,
                        MessageFormat.format(Messages.getString("TTLVDecoder.1"), System.getProperty("line.separator"), Utilities.byteArrayToHexString(receivedBytes)));
            }

            debugOut.reset();
        }
        return o;
    }

    @Override
    public byte[] getReceivedBytes() {
        return receivedBytes;
    }

    /**
     * Fills out[0..len) completely or fails: a single read may return fewer bytes, so it keeps
     * reading at an advancing offset until the rest arrive. End of stream before that raises
     * EOFException. Example: len 10, first read returns 6, so offset becomes 6 and len 4, and the
     * next read asks for the remaining 4.
     */
    protected void readBytes(byte out[], int len, DataInputStream dataIn) throws IOException, DecoderException {
        int bytesRead = 0, offset = 0;

        do {
            try {
                bytesRead = dataIn.read(out, offset, len);
            } catch (IndexOutOfBoundsException oob) {
                // Out-of-bounds arguments are logged with array size, offset and length, then
                // rethrown unchanged.
                logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.52"), out.length, offset, len), oob);
                throw oob;
            }
            
            if (bytesRead == -1) {
                throw new EOFException(Messages.getString("TTLVDecoder.48"));
            }
            // Compares against the remaining count, so this is true once the bytes still owed have
            // all arrived.
            if (len == bytesRead) {
                return;
            }
            offset += bytesRead;
            len -= bytesRead;
        } while (bytesRead != -1);
        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.49"),len));
    }

    /**
     * Empty or null input logs an error and yields null; extra objects are logged and dropped,
     * only the first is returned.
     */
    private KMIPDataTypeObject getFirstObject(ArrayList<KMIPDataTypeObject> objs) {
        if (objs == null || objs.size() == 0) {
            logger.error(Messages.getString("TTLVDecoder.2"));
            return null;
        }

        if (objs.size() > 1) {
            logger.error(Messages.getString("TTLVDecoder.3"));
        }

        return objs.get(0);
    }

    /**
     * Reads and discards len bytes that cannot be decoded as items, logging them as hex at error
     * level and echoing them into the capture stream. Rejects len below 1 or above maxSize before
     * allocating the buffer.
     */
    private void skipData(DataInputStream dataIn, int len, DataOutputStream debugDataOut) throws IOException, DecoderException {
        if (len < 1) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Decode length", len));
        }

        if (len > maxSize) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.40"), len, maxSize));
        }

        // Read in bytes.
        byte[] skipped = new byte[len];
        readBytes(skipped, len, dataIn);
        logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.5"), Utilities.byteArrayToHexString(skipped)));
        if (logBytes())
            debugDataOut.write(skipped);
    }

    /**
     * True when the constructor flag is set, or when the logger's effective level is INFO or
     * finer.
     */
    private boolean logBytes() {
        if (logging) {
            return true;
        }

        return BYTES_LOGGING_LEVEL.isGreaterOrEqual(logger.getEffectiveLevel());
    }

    /**
     * Entry used by decode: starts at nesting level 0.
     */
    private ArrayList<KMIPDataTypeObject> decodeKMIPDataTypeObjectsFromStream(DataInputStream dataIn, int decodeLength, DataOutputStream debugDataOut) throws DecoderException, IOException {
        return decodeKMIPDataTypeObjectsFromStream(dataIn, decodeLength, 0, debugDataOut);
    }

    /**
     * Reads consecutive items while the byte budget allows and returns them in stream order. A
     * negative budget reads one item and stops; a positive budget is reduced by each item's header
     * plus padded value. Example: budget 24 holding an integer and a boolean gives 24-8-8=8, then
     * 8-8-8=-8.
     */
    private ArrayList<KMIPDataTypeObject> decodeKMIPDataTypeObjectsFromStream(DataInputStream dataIn, int decodeLength, int level, DataOutputStream debugDataOut) throws DecoderException, IOException {
        this.decodeLength = decodeLength;
        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.6"), dataIn.available()));

        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
        for (;;) {
            // Budget used up exactly: the structure is complete.
            if (this.decodeLength == 0) {
                break;
            } else if ((this.decodeLength < 0) || (this.decodeLength >= 8)) {
                KMIPDataTypeObject o;
                // Tag (3 bytes), type (1 byte) and length (4 bytes).
                byte tagByte = dataIn.readByte();
                // The tag is assembled from one byte shifted into bits 16 to 23 plus an unsigned
                // short for the low 16 bits.
                int tag = tagByte << 16;
                short tagShort = dataIn.readShort();
                tag += tagShort & 0xFFFF;
                byte type = dataIn.readByte();
                int length = dataIn.readInt();
                // The header is written back in the same 1+2+1+4 byte layout it was read in, so
                // the capture matches the wire bytes.
                if (logBytes()) {
                    debugDataOut.writeByte(tag >> 16);
                    debugDataOut.writeShort(tag);
                    debugDataOut.writeByte(type);
                    debugDataOut.writeInt(length);
                }
                // If the declared value length exceeds the remaining budget, the next check skips
                // decodeLength bytes and ends this level instead of parsing the item.
                logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.10"), Utilities.intToHex(tag), Utilities.byteToHex(type), length));

                // Item longer than what is left to decode: skip the rest.
                if ((this.decodeLength >= 0) && (this.decodeLength < length)) {
                    logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.11"), this.decodeLength));
                    logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.12"), Utilities.getTagAsStringAndHex(tag), Utilities.byteToHex(type), length));
                    skipData(dataIn, this.decodeLength, debugDataOut);
                    break;
                } else {
                    // An unbounded read takes only this one item, so the budget drops to 0 and the
                    // loop ends after it is parsed.
                    if (this.decodeLength < 0)
                        this.decodeLength = 0;
                    else
                        this.decodeLength = this.decodeLength - 8 - getPaddedLength(type, length);
                }
                // The budget is settled before parsing; a nested structure is decoded by a
                // separate decoder, so it cannot change this level's budget.
                o = parseKMIPDataTypeObject(tag, type, length, dataIn, level, debugDataOut);
                objects.add(o);
            } else {
                // Between 1 and 7 bytes left cannot hold an 8-byte header, so they are discarded
                // as unparseable.
                if (this.decodeLength > 0) {
                    logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.7"), this.decodeLength));
                    skipData(dataIn, this.decodeLength, debugDataOut);
                } else {
                    logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.8"), this.decodeLength));
                }
                break;
            }
        }

        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.13"), dataIn.available()));

        return objects;
    }

    /**
     * Size a value occupies on the wire after padding, used to charge the byte budget. The 4-byte
     * types always take 8 bytes, and strings round up to the next multiple of 8; example: text of
     * length 13 gives mod 5, so 13+8-5=16. Other types are charged their declared length.
     */
    private static int getPaddedLength(int type, int nonpadded) {
        switch (type) {
        // 4 byte types padded to 8 bytes: integer, enumeration, interval
        case 2:
        case 5:
        case 10:
            return 8;
        // Text string and byte string are padded to a multiple of 8.
        case 7:
        case 8:
            int mod = nonpadded % LEN_MULTIPLE;
            if (mod == 0)
                return nonpadded;
            else
                return (nonpadded + LEN_MULTIPLE - mod);
        default:
            return nonpadded;
        }

    }

    /**
     * Validates the declared length for the given type code, reads the value and any padding,
     * echoes the bytes when capturing, and wraps the result with its tag. Type codes handled are 1
     * through 10; anything else is rejected.
     */
    private KMIPDataTypeObject parseKMIPDataTypeObject(int tag, byte type, int length, DataInputStream dataIn, int level,
            DataOutputStream debugDataOut) throws DecoderException, IOException {

        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.14"), level, maxLevel));
        // Checked for every item, not only structures, so an item of any type found at maxLevel
        // fails the whole decode.
        if (level == maxLevel) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.15"), maxLevel));
        }

        switch (type) {
        case 2: {
            // Integers are always 4 bytes.
            if (length != LEN_INT) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Integer", length));
            }

            // The 4-byte value is followed by 4 padding bytes that must be consumed to stay
            // aligned with the next header.
            int integerVal = dataIn.readInt();
            int integerPadding = dataIn.readInt();

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeInt(integerVal);
                debugDataOut.writeInt(integerPadding);
            }

            // Minor logging issue - no exception since we parsed it already.
            if (integerPadding != 0) {
                // Non-zero padding is only reported; the value already read is kept.
                logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.0"), Utilities.intToHex(integerPadding)));
            }

            KMIPDataTypeObject o = new KMIPDataInteger(tag, integerVal);
            logger.debug(getParsedString(o));
            return o;
        }
        case 3: {
            // Long Integers are always 8 bytes.
            if (length != LEN_LONG_INT) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Long integer", length));
            }

            long longVal = dataIn.readLong();

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeLong(longVal);
            }

            KMIPDataTypeObject o = new KMIPDataLongInteger(tag, longVal);
            logger.debug(getParsedString(o));
            return o;
        }
        case 4: {
            // A negative length is invalid.
            if (length < 0) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Big integer", length));
            }

            KMIPDataTypeObject o;

            // A zero-length big integer reads nothing and is stored with a null byte array.
            if (length > 0) {
                // Prevent unreasonable length.
                if (length > maxSize) {
                    throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"), "Big integer", length, maxSize));
                }

                // Read in the unpadded byte array.
                byte[] bigIntBytes = new byte[length];
                // The big integer bytes are read without any padding step, and the budget charge
                // in getPaddedLength uses the raw length for this type.
                readBytes(bigIntBytes, length, dataIn);

                // Log the bytes if debugging bytes.
                if (logBytes()) {
                    debugDataOut.write(bigIntBytes);
                }

                o = new KMIPDataBigInteger(tag, bigIntBytes);
            } else {
                // Zero length yields a big integer with null bytes rather than an empty array.
                o = new KMIPDataBigInteger(tag, (byte[]) null);
            }

            logger.debug(getParsedString(o));
            return o;
        }
        case 5: {
            // Enums are always 4 byte values.
            if (length != LEN_LONG_ENUM) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Long ENUM", length));
            }

            int enumVal = dataIn.readInt();
            int enumPadding = dataIn.readInt();

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeInt(enumVal);
                debugDataOut.writeInt(enumPadding);
            }

            // Minor logging issue - no exception since we already parsed it.
            if (enumPadding != 0) {
                logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.34"), Utilities.intToHex(enumPadding)));
            }

            KMIPDataTypeObject o = new KMIPDataEnumeration(tag, enumVal);
            logger.debug(getParsedString(o));
            return o;
        }
        case 6: {
            // Booleans are always 8 bytes.
            if (length != LEN_BOOLEAN) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Boolean", length));
            }

            // The full 8 bytes are read as one long; zero is false and any other value is true.
            long boolVal = dataIn.readLong();
            Boolean bool;

            if (FALSE == boolVal) {
                bool = Boolean.FALSE;
            } else {
                bool = Boolean.TRUE;

                // Values other than 0 and 1 are accepted as true but logged as a warning.
                if (boolVal != TRUE) {
                    logger.warn(MessageFormat.format(Messages.getString("TTLVDecoder.22"), boolVal));
                }
            }

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeLong(boolVal);
            }

            KMIPDataTypeObject o = new KMIPDataBoolean(tag, bool);
            logger.debug(getParsedString(o));
            return o;
        }
        case 7: {
            // A negative length is invalid.
            if (length < 0) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Text string", length));
            }

            KMIPDataTypeObject o;
            if (length > 0) {
                // Prevent unreasonable length.
                if (length > maxSize) {
                    throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"), "Text string", length, maxSize));
                }

                // Read in the unpadded byte array.
                byte[] textBytes = new byte[length];
                readBytes(textBytes, length, dataIn);

                // Log the bytes if debugging bytes.
                if (logBytes()) {
                    debugDataOut.write(textBytes);
                }

                // Read in the padded bytes.
                int mod = length % LEN_MULTIPLE;
                // Only lengths that are not already a multiple of 8 carry padding; example: length
                // 5 reads 3 padding bytes.
                if (mod != 0) {
                    // Read in and log padding bytes.
                    int paddingLength = LEN_MULTIPLE - mod;

                    // Paddings lengths less than 1 are invalid.
                    if (paddingLength < 1) {
                        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Padding length", paddingLength));
                    }

                    // Prevent unreasonable length.
                    if (paddingLength > maxSize) {
                        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.47"), paddingLength, maxSize));
                    }

                    byte paddingBytes[] = new byte[paddingLength];
                    readBytes(paddingBytes, paddingLength, dataIn);

                    // Log the bytes if debugging bytes.
                    if (logBytes()) {
                        debugDataOut.write(paddingBytes);
                    }

                    // Minor logging issue - no exception since we already parsed it.
                    for (int i = 0; i < paddingLength; i++) {
                        if (paddingBytes[i] != 0) {
                            logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.35"), Utilities.byteArrayToHexString(paddingBytes)));
                        }
                    }
                }

                // Bytes are decoded as UTF-8 only after the padding has been consumed, so the
                // stream is positioned at the next header.
                o = new KMIPDataTextString(tag, new String(textBytes, CHARSET));
            } else {
                // An empty text string is stored with a null value, not an empty string.
                o = new KMIPDataTextString(tag, null);
            }

            logger.debug(getParsedString(o));
            return o;
        }
        case 8: {
            // A negative length is invalid.
            if (length < 0) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Octet string", length));
            }

            KMIPDataTypeObject o;
            if (length > 0) {
                // Prevent unreasonable length.
                if (length > maxSize) {
                    throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"), "Octet string", length, maxSize));
                }

                // Read in the unpadded byte array.
                byte[] octetBytes = new byte[length];
                readBytes(octetBytes, length, dataIn);

                // Log the bytes if debugging bytes.
                if (logBytes()) {
                    debugDataOut.write(octetBytes);
                }

                // Read in the padded bytes.
                int mod = length % LEN_MULTIPLE;
                if (mod != 0) {
                    // Read in and log padding bytes.
                    int paddingLength = LEN_MULTIPLE - mod;

                    // Paddings lengths less than 1 are invalid.
                    if (paddingLength < 1) {
                        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Padding length", paddingLength));
                    }

                    // Prevent unreasonable length.
                    if (paddingLength > maxSize) {
                        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.47"), paddingLength, maxSize));
                    }

                    byte paddingBytes[] = new byte[paddingLength];
                    // Padding is read and checked as for text strings; example: 20 octets read 4
                    // padding bytes.
                    readBytes(paddingBytes, paddingLength, dataIn);

                    // Log the bytes if debugging bytes.
                    if (logBytes()) {
                        debugDataOut.write(paddingBytes);
                    }

                    // Minor logging issue - no exception since we already parsed it.
                    for (int i = 0; i < paddingLength; i++) {
                        if (paddingBytes[i] != 0) {
                            logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.36"), Utilities.byteArrayToHexString(paddingBytes)));
                        }
                    }
                }

                o = new KMIPDataOctetString(tag, octetBytes);
            } else {
                // An empty octet string is stored with a null array.
                o = new KMIPDataOctetString(tag, null);
            }

            logger.debug(getParsedString(o));
            return o;
        }
        case 9: {
            // Date-times are always 8 bytes.
            if (length != LEN_DATE_TIME) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Date-time", length));
            }

            // The 8-byte value is passed through as a raw long.
            long dateVal = dataIn.readLong();

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeLong(dateVal);
            }

            KMIPDataTypeObject o = new KMIPDataDateTime(tag, dateVal);
            logger.debug(getParsedString(o));
            return o;
        }
        case 1: {
            // A negative length is invalid.
            if (length < 0) {
                throw new DecoderException(
                        MessageFormat.format(Messages.getString("TTLVDecoder.29"), length));
            }

            KMIPDataTypeObject o;
            // A structure's length is its content size, which must be a whole number of 8-byte
            // items, so anything not divisible by 8 is rejected before recursing.
            if (length > 0) {
                // Structure lengths must be a multiple of eight.
                if ((length % LEN_MULTIPLE) != 0) {
                    throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.38"), length));
                }

                // Decode the elements contained within the struct.
                TTLVDecoder subDecoder = new TTLVDecoder(logging);
                // The child level is one deeper, so each nested structure moves one step closer to
                // maxLevel.
                level += 1;
                // The struct length becomes the child decoder's byte budget, so it stops at the
                // end of this structure and leaves the stream at the sibling that follows.
                ArrayList<KMIPDataTypeObject> subObjects = subDecoder.decodeKMIPDataTypeObjectsFromStream(dataIn, length,
                        level, debugDataOut);
                subDecoder = null;

                // A zero-length structure (else branch) is built from a one-element array holding
                // null rather than from an empty list.
                o = new KMIPDataStruct(tag, subObjects);
            } else {
                // Empty structure.
                o = new KMIPDataStruct(tag, new KMIPDataTypeObject[] { null });
            }

            logger.debug(getParsedString(o));
            return o;
        }
        case 10: {
            // Intervals are always 4 bytes.
            if (length != LEN_INTERVAL) {
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Interval", length));
            }

            // The interval value is followed by 4 padding bytes, read just like the integer case.
            int intervalVal = dataIn.readInt();
            int intervalPadding = dataIn.readInt();

            // Log the bytes if debugging bytes.
            if (logBytes()) {
                debugDataOut.writeInt(intervalVal);
                debugDataOut.writeInt(intervalPadding);
            }

            // Minor logging issue - no exception since we already parsed it.
            if (intervalPadding != 0) {
                logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.37"), Utilities.intToHex(intervalPadding)));
            }

            KMIPDataTypeObject o = new KMIPDataInterval(tag, intervalVal);
            logger.debug(getParsedString(o));
            return o;
        }
        // Unknown type codes end decoding with an exception, since the value size cannot be known
        // to skip it.
        default: {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.30"), type));
        }
        }
    }

    /**
     * Formats an item for debug logging using its own toString.
     */
    private static String getParsedString(KMIPDataTypeObject o) {
        return MessageFormat.format(Messages.getString("TTLVDecoder.31"), o.toString());
    }

    /**
     * Changes the depth limit for all decoders; it takes effect on the next item checked.
     */
    public static void setMaxLevel(int maxLevel) {
        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.50"), maxLevel));
        TTLVDecoder.maxLevel = maxLevel;
    }

    /**
     * Changes the byte-size limit for all decoders; it applies to values, padding and skipped
     * blocks.
     */
    public static void setMaxSize(int maxSize) {
        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.51"), maxSize));
        TTLVDecoder.maxSize = maxSize;
    }
}
