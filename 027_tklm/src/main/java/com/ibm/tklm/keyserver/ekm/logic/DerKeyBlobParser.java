/*
 * Parses a length-prefixed DER key blob. The blob starts with a four-byte header: the first two
 * bytes must be 0x0c 0x01 and the next two give the big-endian content length, and DER content
 * follows. The constructor runs parse once, which stores the header, the whole blob and the
 * content in fields. It then walks the content in this order: an outer SEQUENCE, an INTEGER
 * version that must be 0, nested SEQUENCEs holding a hash OID that must match, a BIT STRING, and
 * optionally a SEQUENCE with a key OID and an OCTET STRING payload. The getters return what parse
 * stored, and getContentBlock re-reads the stored content on its own.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DerKeyBlobParser {

    private static final byte TAG_SEQUENCE = 0x30;

    private static final byte TAG_OID = 0x06;

    private static final byte TAG_INTEGER = 0x02;

    private static final byte TAG_BIT_STRING = 0x03;

    private static final byte TAG_OCTET_STRING = 0x04;

    private static final int[] keyOidBytes = {};

    private static final int[] wrapOidBytes = {};

    private static final int[] altOidBytes = {};

    private static final int[] altOidBytes2 = {};

    private static final int[] hashOidBytes = {};

    /**
     * Built in the static initializer from the int arrays above. If construction throws, it stays
     * unset and parse compares against whatever value it holds.
     */
    private static ObjectIdentifier wrapOid;

    private static ObjectIdentifier keyOid;

    private static ObjectIdentifier hashOid;

    private static ObjectIdentifier altOid;

    private static ObjectIdentifier altOid2;

    /**
     * Taken from header bytes 2 and 3, so it ranges from 0 to 65535.
     */
    private int contentLength;

    /**
     * Set only when the optional trailing SEQUENCE is present. Otherwise it stays null.
     */
    private ObjectIdentifier oid;

    /**
     * Stays null unless the trailing SEQUENCE is present and is followed by an OCTET STRING tag.
     */
    private byte[] payload;
    /**
     * Holds only the first two header bytes (the 0x0c 0x01 marker), not the length bytes.
     */
    byte[] header = new byte[2];

    /**
     * Header plus content: 4 + contentLength.
     */
    int totalLength;
    byte[] raw;
    byte[] body;

    /**
     * The only version byte parse accepts.
     */
    private int version = 0;

    private byte[] sequence;
    private byte[] spare;

    private static String className;

    private KMSDebug debugLog = KMSDebug.getInstance();

    private static final String[] messages;

    static {
        // Each entry and className pass through both stages of the string decoding before use as
        // trace arguments and exception messages.
        String[] decoded = new String[30];
        decoded[0] = fromXorChars(toXorChars(""));
        decoded[1] = fromXorChars(toXorChars(""));
        decoded[2] = fromXorChars(toXorChars(""));
        decoded[3] = fromXorChars(toXorChars(""));
        decoded[4] = fromXorChars(toXorChars(""));
        decoded[5] = fromXorChars(toXorChars(""));
        decoded[6] = fromXorChars(toXorChars(""));
        decoded[7] = fromXorChars(toXorChars(""));
        decoded[8] = fromXorChars(toXorChars(""));
        decoded[9] = fromXorChars(toXorChars(""));
        decoded[10] = fromXorChars(toXorChars(""));
        decoded[11] = fromXorChars(toXorChars(""));
        decoded[12] = fromXorChars(toXorChars(""));
        decoded[13] = fromXorChars(toXorChars(""));
        decoded[14] = fromXorChars(toXorChars(""));
        decoded[15] = fromXorChars(toXorChars(""));
        decoded[16] = fromXorChars(toXorChars(""));
        decoded[17] = fromXorChars(toXorChars(""));
        decoded[18] = fromXorChars(toXorChars(""));
        decoded[19] = fromXorChars(toXorChars(""));
        decoded[20] = fromXorChars(toXorChars(""));
        decoded[21] = fromXorChars(toXorChars(""));
        decoded[22] = fromXorChars(toXorChars(""));
        decoded[23] = fromXorChars(toXorChars(""));
        decoded[24] = fromXorChars(toXorChars(""));
        decoded[25] = fromXorChars(toXorChars(""));
        decoded[26] = fromXorChars(toXorChars(""));
        decoded[27] = fromXorChars(toXorChars(""));
        decoded[28] = fromXorChars(toXorChars(""));
        decoded[29] = fromXorChars(toXorChars(""));
        messages = decoded;
        className = fromXorChars(toXorChars(""));
        try {
            wrapOid = new ObjectIdentifier(wrapOidBytes);
            keyOid = new ObjectIdentifier(keyOidBytes);
            hashOid = new ObjectIdentifier(hashOidBytes);
            altOid = new ObjectIdentifier(altOidBytes);
            altOid2 = new ObjectIdentifier(altOidBytes2);
        }
        catch (Exception ex) {
            // identifiers that cannot be built stay unset
        }
    }

    /**
     * Parsing happens entirely here. A malformed blob fails construction with a KLMException.
     */
    public DerKeyBlobParser(byte[] in, int initialOffset) throws KLMException {

        debugLog.entry(messages[1], className, messages[4]);

        parse(in, initialOffset);

        debugLog.exit(messages[1], className, messages[4]);
    }

    void parse(byte[] in, int initialOffset) throws KLMException {

        debugLog.entry(messages[1], className, messages[12]);

        // Reading four bytes fails with ArrayIndexOutOfBoundsException if fewer than four remain
        // after initialOffset. This happens before the try block, so that exception is not
        // wrapped.
        byte[] scratch = new byte[4];
        scratch[0] = in[initialOffset];
        scratch[1] = in[initialOffset + 1];
        scratch[2] = in[initialOffset + 2];
        scratch[3] = in[initialOffset + 3];

        System.arraycopy(in, initialOffset, header, 0, header.length);

        if (scratch[0] != 0x0c || scratch[1] != 0x01) {
            throw new KLMException(2, 1, messages[15]);
        }

        // Big-endian 16-bit length. For example, header bytes 0x0c 0x01 0x01 0x02 give 0x0102 =
        // 258 and a totalLength of 262.
        contentLength = ((scratch[2] & 0xff) << 8) + ((scratch[3] & 0xff) << 0);

        totalLength = 4 + contentLength;

        raw = new byte[totalLength];

        // These copies sit outside the try block, so a declared length longer than the input
        // raises an unwrapped index exception.
        System.arraycopy(in, initialOffset, raw, 0, totalLength);

        body = new byte[contentLength];

        System.arraycopy(in, initialOffset + 4, body, 0, contentLength);

        try {

            // The stream is bounded to the content. A read past its end returns -1, which casts to
            // byte 0xff and so fails every tag check.
            ByteArrayInputStream bais = new ByteArrayInputStream(in,
                    initialOffset + 4, contentLength);

            // read opening sequence
            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[19]);
            }
            if ((byte) bais.read() != TAG_SEQUENCE) {
                throw new KLMException(2, 1, messages[21]);
            }
            // readLength returns 0 for a short-form length byte, so short-form lengths of
            // sequences read here come back as 0.
            int mainLength = readLength((byte) bais.read(), bais);

            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[23]);
            }
            if ((byte) bais.read() != TAG_INTEGER) {
                throw new KLMException(2, 1, messages[25]);
            }
            // Only the first byte of the INTEGER content is checked, so the version must fit in
            // one byte.
            int public_version_length = (byte) bais.read();
            int version_byte = (byte) bais.read();
            version_byte = version_byte & 0xff;
            if (version_byte != version) {
                throw new KLMException(2, 1, messages[27]);
            }

            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[29]);
            }
            if ((byte) bais.read() != TAG_SEQUENCE) {
                throw new KLMException(2, 1, messages[21]);
            }
            int subLength = readLength((byte) bais.read(), bais);

            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[11]);
            }
            if ((byte) bais.read() != TAG_SEQUENCE) {
                throw new KLMException(2, 1, messages[21]);
            }
            subLength = readLength((byte) bais.read(), bais);

            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[14]);
            }
            byte oidTag = (byte) bais.read();
            if (oidTag != TAG_OID) {
                throw new KLMException(2, 1, messages[16]);
            }
            // Only a single-byte OID length is handled; a long-form length byte would be taken as
            // the content size.
            int oidLength = (byte) bais.read() & 0xff;

            // The tag and length are put back in front of the content so that DerInputStream
            // receives a complete DER encoding to decode.
            byte oidData[] = new byte[oidLength + 2];
            oidData[0] = oidTag;
            oidData[1] = (byte) oidLength;
            bais.read(oidData, 2, oidLength);
            DerInputStream dis = new DerInputStream(oidData);
            ObjectIdentifier oid;
            try {
                oid = new ObjectIdentifier(dis);
            }
            catch (Exception ex) {
                throw new KLMException(2, 1, messages[18]);
            }
            // Any OID other than the expected hash identifier rejects the blob.
            if (!oid.equals(hashOid)) {
                throw new KLMException(2, 1, messages[18]);
            }
            // The two bytes after the OID are read and discarded without checking.
            byte null1 = (byte) bais.read();
            byte null2 = (byte) bais.read();

            if (debugLog.isOn(messages[1])) {
                debugLog.trace(messages[1], className, messages[17],
                        messages[20]);
            }
            if ((byte) bais.read() != TAG_BIT_STRING) {
                throw new KLMException(2, 1, messages[22]);
            }
            // The raw length byte is kept because it is copied into the rebuilt header below.
            int initial = (byte) bais.read();
            int length = readLength((byte) initial, bais);

            // A zero result means the length byte was short form. The byte read next then gives
            // the size of the buffer that is filled. For example, a following byte of 0x20 reads
            // 32 bytes and sizes sequence at 35 with header 0x30, initial, 0x20.
            if (length == 0) {
                int contentByte = (byte) bais.read();
                byte[] fromit = new byte[contentByte & 0xff];
                bais.read(fromit, 0, fromit.length);
                sequence = new byte[fromit.length + 3];
                sequence[0] = TAG_SEQUENCE;
                sequence[1] = (byte) initial;
                sequence[2] = (byte) (0xff & fromit.length);
            }
            else {
                // Long form, for example 0x82 0x01 0x00: length is 256, sequence is 260 bytes, and
                // its header is 0x30 0x82 0x01 0x00.
                byte[] fromit = new byte[length];
                bais.read(fromit, 0, length);
                sequence = new byte[fromit.length + 4];
                sequence[0] = TAG_SEQUENCE;
                sequence[1] = (byte) initial;
                sequence[2] = (byte) (fromit.length >>> 8 & 0xff);
                sequence[3] = (byte) (fromit.length >>> 0 & 0xff);
            }

            // The trailing key SEQUENCE is parsed only when more than three bytes remain.
            // Otherwise oid and payload stay null.
            if (bais.available() > 3) {

                if ((byte) bais.read() != TAG_SEQUENCE) {
                    throw new KLMException(2, 1, messages[21]);
                }
                mainLength = readLength((byte) bais.read(), bais);

                if (debugLog.isOn(messages[1])) {
                    debugLog.trace(messages[1], className, messages[17],
                            messages[24]);
                }
                oidTag = (byte) bais.read();
                if (oidTag != TAG_OID) {
                    throw new KLMException(2, 1, messages[26]);
                }
                oidLength = (byte) bais.read() & 0xff;

                oidData = new byte[oidLength + 2];
                oidData[0] = oidTag;
                oidData[1] = (byte) oidLength;
                bais.read(oidData, 2, oidLength);
                dis = new DerInputStream(oidData);
                try {
                    this.oid = new ObjectIdentifier(dis);
                }
                catch (Exception ex) {
                    throw new KLMException(2, 1, messages[28]);
                }

                // The key OID must equal one of four fixed identifiers, or the blob is rejected.
                if (!this.oid.equals(keyOid) && !this.oid.equals(wrapOid)
                        && !this.oid.equals(altOid) && !this.oid.equals(altOid2)) {
                    throw new KLMException(2, 1, messages[28]);
                }
                null1 = (byte) bais.read();
                null2 = (byte) bais.read();

                if (debugLog.isOn(messages[1])) {
                    debugLog.trace(messages[1], className, messages[17],
                            messages[10]);
                }
                // A missing OCTET STRING tag is not an error; payload just stays null.
                if ((byte) bais.read() == TAG_OCTET_STRING) {

                    int initialLength = (byte) bais.read();
                    int payloadLength = readLength((byte) initialLength, bais);

                    // Same short/long split as readLength's zero return. For example, 0x10 reads
                    // 16 bytes, while 0x81 0x40 reads 64.
                    if (payloadLength == 0) {
                        payload = new byte[initialLength & 0xff];
                        bais.read(payload, 0, initialLength & 0xff);
                    }
                    else {
                        payload = new byte[payloadLength];
                        bais.read(payload, 0, payloadLength);
                    }
                }

            }
        }
        catch (Exception ex) {
            // Every exception from the block, including the KLMExceptions thrown above, is
            // rethrown wrapped in a new KLMException that keeps the original as its cause.
            throw new KLMException(messages[13], ex);
        }
        debugLog.exit(messages[1], className, messages[12]);
    }

    /**
     * Returns the internal array itself, so callers share it with this parser. The other array
     * getters behave the same way.
     */
    public byte[] getSequence() {
        debugLog.entry(messages[1], className, messages[3]);
        debugLog.exit(messages[1], className, messages[3]);
        return sequence;
    }

    /**
     * Recomputes offsets from body rather than from parse state. It assumes an outer SEQUENCE,
     * then a three-byte INTEGER, then the element whose tag, length bytes and content it returns.
     */
    public byte[] getContentBlock() {
        debugLog.entry(messages[1], className, messages[9]);

        int lenghtbyte = body[1] & 0xff;

        int intial2 = 0;

        if ((lenghtbyte & 0x80) == 0) {
            intial2 = 0;
        }
        else {
            intial2 = (lenghtbyte & 0x7f);
        }

        // Skips the outer tag and length byte, any extra length bytes, and the INTEGER's tag,
        // length and one version byte, landing on the next element's tag. For example, body 30 82
        // 01 10 02 01 00 gives 2 + 2 + 3 = 7.
        int position = 2 + intial2 + 3;

        int intial = 0;
        lenghtbyte = (int) body[position + 1] & 0xff;

        if ((lenghtbyte & 0x80) == 0) {
            intial = 0;
        }
        else {
            intial = (lenghtbyte & 0x7f);
        }

        int LEN = 0;
        int pos = 1;

        // Long form combines the extra length bytes big-endian. Continuing the example, body[8] =
        // 0x81 and body[9] = 0x90 give LEN 144 and a block of 144 + 1 + 2 = 147 bytes copied from
        // body[7].
        if (intial != 0) {
            int temlen = intial;
            while (temlen > 0) {
                LEN = LEN << 8;
                LEN = LEN + (0xff & body[position + 1 + pos]);
                pos++;
                temlen--;

            }
        }
        else {
            LEN = body[position + 1] & 0xff;
        }

        byte[] contentBlock = new byte[LEN + intial + 2];

        System.arraycopy(body, position, contentBlock, 0, contentBlock.length);

        // The hex dump is built only when tracing is on.
        if (debugLog.isOn(messages[1])) {
            HexDumpEncoder hd = new HexDumpEncoder();
            String contentBlockString = hd.encode(contentBlock);
            debugLog.trace(messages[1], className, messages[9], messages[8]
                    + contentBlockString);
        }

        debugLog.exit(messages[1], className, messages[9]);
        return contentBlock;
    }

    public byte[] getPayload() {
        debugLog.entry(messages[1], className, messages[7]);
        debugLog.exit(messages[1], className, messages[7]);
        return payload;
    }

    /**
     * Uses the same trace message index as getPayload.
     */
    public ObjectIdentifier getOid() {
        debugLog.entry(messages[1], className, messages[7]);
        debugLog.exit(messages[1], className, messages[7]);
        return oid;
    }

    public byte[] getHeader() {
        debugLog.entry(messages[1], className, messages[0]);
        debugLog.exit(messages[1], className, messages[0]);
        return header;
    }

    public int getTotalLength() {
        debugLog.entry(messages[1], className, messages[6]);
        debugLog.exit(messages[1], className, messages[6]);
        return totalLength;
    }

    public byte[] getRaw() {
        debugLog.entry(messages[1], className, messages[2]);
        debugLog.exit(messages[1], className, messages[2]);
        return raw;

    }

    /**
     * Returns 0 when the high bit is clear, so callers must then treat the initial byte itself as
     * the length. Otherwise the low seven bits count the following length bytes.
     */
    private int readLength(byte in, InputStream is) throws KLMException {

        int length = 0;

        int initialByte = in & 0xff;

        if ((initialByte & 0x80) == 0) {
            return 0;
        }

        int lengthBytes = initialByte & 0x7f;

        // Allows at most four length bytes, so the value fits an int. An initial byte of 0x80
        // gives a count of zero and returns 0.
        if (lengthBytes < 0 || lengthBytes > 4) {
            throw new KLMException(2, 1, messages[5]);
        }

        try {
            while (lengthBytes > 0) {
                length = length << 8;
                // A -1 from the end of the stream is masked to 0xff rather than raising an error.
                length = length + (0xff & is.read());
                lengthBytes--;
            }
        }
        catch (Exception ex) {
            throw new KLMException(2, 1, messages[5]);
        }

        return length;

    }

    // first stage of the string decoding: single characters get their own mask
    private static char[] toXorChars(String string) {
        // The caller's string is left untouched; only this character array is altered.
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x67;
        }
        return ret;
    }

    // second stage of the string decoding: repeating five-value XOR mask
    private static String fromXorChars(char[] chars) {
        // Works on the caller's array in place, so the array passed in is changed as well.
        char[] sb = chars;
        for (int i = 0; i < sb.length; i++) {
            switch (i % 5) {
            case 0:
                sb[i] = (char) (sb[i] ^ 0x7e);
                break;

            case 1:
                sb[i] = (char) (sb[i] ^ 0x15);
                break;

            case 2:
                sb[i] = (char) (sb[i] ^ 0x2a);
                break;

            case 3:
                sb[i] = (char) (sb[i] ^ 0x3e);
                break;

            default:
                sb[i] = (char) (sb[i] ^ 0x67);
                break;
            }
        }

        // Interning returns the canonical shared instance for equal decoded texts.
        return (new String(sb)).intern();
    }

}
