/*
 * Builds and parses a binary response frame with the same layout as the request frame: marker 0x22
 * 0x00 at index 2, a big-endian body length, type, version, four identifier bytes, a count, and
 * mode and status at indexes 18 and 19. The byte constructor fills a new frame from the given
 * fields. The array constructor logs the offset and hands off to parse, which accepts only type
 * 0x70 and copies the validated frame into message. Log text and the class name come from a static
 * table that the static initializer decodes before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeResponse {
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Set once by the static initializer from entry 7 of the decoded table, and used in every
     * debug call and exception message.
     */
    private static String className;
    byte version;
    byte[] header = new byte[2];
    byte type;
    
    /**
     * Four identifier bytes at frame index 9; they stay zero in a built frame.
     */
    byte[] idBytes = new byte[4];
    
    byte mode;
    byte status;
    /**
     * Always bodyLength + 6, covering the bytes before the type byte.
     */
    BigInteger totalLength;
    BigInteger bodyLength;
    /**
     * Count at frame index 13; parse requires at least 10, and a built frame carries 0x0a.
     */
    BigInteger minCount;
    
    byte[] message;
    
    /**
     * Writes into a newly allocated array, so bytes with no write here, including the identifier
     * bytes, remain zero.
     */
    SpikeResponse(byte t, byte v, byte m, byte s) throws KLMException {
        debug.entry(strings[3], className, strings[1]);
        // The frame size comes from decoded table entries rather than from the arguments.
        bodyLength = new BigInteger(strings[19]);
        minCount = new BigInteger(strings[16]);
        totalLength = new BigInteger("" + (bodyLength.intValue() + 6));
        message = new byte[totalLength.intValue()];
        header[0] = 0x22;
        header[1] = 0x00;
        type = t;
        mode = m;
        status = s;
        version = v;
        int position = 2;
        System.arraycopy(header, 0, message, position, header.length);
        position += header.length;
        
        // Constant body length 0x0012, which is 18, the minimum parse accepts.
        message[position++] = 0x00;
        message[position++] = 0x12;
        message[position++] = type;
        
        // Index 7 is left unwritten; parse skips the same byte.
        position++;
        message[position++] = version;
        
        // id bytes (empty for now)
        
        position += 4;
        // The count 10 at index 13 is exactly the lowest value parse accepts.
        message[position++] = 0x0a;
        
        position += 4;
        message[position++] = mode;
        message[position++] = status;
        debug.exit(strings[3], className, strings[24]);
    }
    
    SpikeResponse(byte[] bytes, int offset) throws KLMException {
        debug.entry(strings[17], className, strings[4]);
        // The offset is appended to the trace text before any validation, so it is logged even for
        // input that parse rejects.
        debug.trace(strings[3], className, strings[18], strings[8] + String.valueOf(offset));
        parse(bytes, offset);
        debug.exit(strings[3], className, strings[18]);
    }
    
    /**
     * Validation runs in order: null input, negative offset or fewer than six bytes; marker; body
     * length; type; count. A body length of at least 18 that fits in the input guarantees 24 bytes
     * from offset, which keeps all fixed reads through offset + 19 in bounds.
     */
    void parse(byte[] bytes, int offset) throws KLMException {
        debug.entry(strings[3], className, strings[12]);
        if (bytes == null || offset < 0 || bytes.length - offset < 6) {
            debug.exit(strings[3], className, strings[21], strings[13]);
            throw new KLMException(2, 14, className + strings[20] + ErrorMessages.getInstance().getString(strings[22]));
        }
        int position = offset + 2;
        System.arraycopy(bytes, position, header, 0, 2);
        position += header.length;
        
        try {
            
            // Must match the 0x22 0x00 constants that the building constructor writes.
            if (header[0] != 0x22 || header[1] != 0x00) {
                debug.exit(strings[3], className, strings[21], strings[2]);
                throw new KLMException(2, 1, strings[6], new Object[]{strings[15]});
            }
            
            // get bodyLength
            byte[] tempBytes = new byte[2];
            tempBytes[0] = bytes[position++];
            tempBytes[1] = bytes[position++];
            // Signed big-endian decoding: 0x00 0x12 yields 18, and any first byte from 0x80 up
            // yields a negative length that fails the next check.
            bodyLength = new BigInteger(tempBytes);

            // Example: a length of 30 needs 36 bytes after offset; a 35-byte remainder is
            // rejected.
            if(bodyLength.intValue() < 18 || bodyLength.intValue() + 6 > bytes.length - offset) {
                debug.exit(strings[3], className, strings[21], strings[13]);
                throw new KLMException(2, 14, className + strings[20] + ErrorMessages.getInstance().getString(strings[22]));
            }

            type = bytes[position++];

            // Only 0x70 is accepted here; the building constructor writes its type argument
            // without this check.
            if(type != (byte) 0x70) {
                debug.exit(strings[3], className, strings[21], strings[11] + type);
                throw new KLMException(2, 21, className + strings[9] + ErrorMessages.getInstance().getString(strings[14]));
            }

            position++;
            
            /*
             * Get version
             */
            version = (byte) (bytes[position++]);
            // The shift pair keeps the low nibble, sign-extended: 0x25 becomes 5, and 0x0C becomes
            // 0xC0 and then -4.
            version = (byte) (version << 4);
            version = (byte) (version >> 4);
            
            /*
             * Get deviceIdentifier
             */
            
            System.arraycopy(bytes, position, idBytes, 0, idBytes.length);
            position += idBytes.length;
            
            /*
             * Get minCount
             */
            tempBytes = new byte[1];
            tempBytes[0] = bytes[position++];
            // A one-byte signed value, so 0x80 to 0xFF are negative and fail the check below.
            minCount = new BigInteger(tempBytes);

            if(minCount.intValue() < 10) {
                debug.trace(strings[3], className, strings[21], strings[10]);
                throw new KLMException(2, 21, className + strings[9] + ErrorMessages.getInstance().getString(strings[0]));
            }

            // Skips indexes 14 to 17 without reading them.
            position += 4;
            
            /*
             * Get mode
             */
            mode = bytes[position++];
            
            /*
             * Get status
             */
            status = bytes[position++];

            
            // Traces the mode and status just read, before the frame is copied.
            debug.trace(strings[3], className, strings[21], strings[5] + mode + strings[23] + status);
            
            totalLength = new BigInteger("" + (bodyLength.intValue() + 6));
            message = new byte[totalLength.intValue()];
            // The copy starts at offset, not at the marker, so message is exactly bodyLength + 6
            // bytes of the input; anything after that is left out.
            System.arraycopy(bytes, offset, message, 0, totalLength.intValue());
            
        } catch (KLMException e) {
            throw e;
        }
        debug.exit(strings[3], className, strings[21]);
    }
    
    byte getType() {
        return type;
    }
    
    byte getVersion() {
        return version;
    }
    
    /**
     * Returns the internal array rather than a copy.
     */
    byte[] getIdBytes() {
        return idBytes;
    }
    
    byte getMode() {
        return mode;
    }
    
    byte getStatus() {
        return status;
    }
    
    int getTotalLength() {
        return totalLength.intValue();
    }
    
    byte[] getMessage() {
        return message;
    }
    
    /**
     * Entries are read by fixed position, so their decoded order matters.
     */
    private static final String[] strings;
    
    // Decodes the encoded string table.
    static {
        // Decodes 25 entries in two passes. Every character of a segment is XORed with key ^ mask,
        // with mask picked from seven values by index mod 7. The first segment of a pass has a
        // preset length, and later segments take their length from the preceding character. The
        // first pass uses key 53 and the second 112. Each result is interned and stored in order,
        // and strings and className are assigned only after the second pass completes.
        String[] decoded = new String[25];
        int iString = 0;
        String string = "";
        int strLength = string.length();
        int length = 10;
        int startPos = -1;
        outer:
        while (true) {
            int key = 53;
            startPos++;
            String operateString = string.substring(startPos, startPos + length);
            int stage = -1;
            while (true) {
                char[] char_data = operateString.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 37;
                        break;
                    }
                    char_data[i] = (char) (char_data[i] ^ (key ^ mask));
                    i++;
                } while (i < char_data.length);
                String str = new String(char_data).intern();
                // stage -1 marks the first pass and 0 the second; it decides whether the end of
                // the text moves to the next pass or ends decoding.
                switch (stage) {
                    case 0:
                        decoded[iString++] = str;
                        if ((startPos += length) < strLength) {
                            length = string.charAt(startPos);
                            break;
                        }
                        strings = decoded;
                        className = strings[7];
                        break outer;
                    default:
                        decoded[iString++] = str;
                        if ((startPos += length) < strLength) {
                            length = string.charAt(startPos);
                            continue outer;
                        }
                        string = "";
                        strLength = string.length();
                        // Prepares the second pass, whose first segment has a preset length of 5.
                        length = 5;
                        startPos = -1;
                        break;
                }
                key = 112;
                startPos++;
                operateString = string.substring(startPos, startPos + length);
                stage = 0;
            }
        }

    }
}
