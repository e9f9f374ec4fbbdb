/*
 * Builds and parses a fixed-layout binary request frame: a marker 0x22 0x00 at index 2, a
 * big-endian body length at indexes 4 and 5, then type, version, four identifier bytes, a one-byte
 * count, and mode and status at indexes 18 and 19. The byte constructor lays out a new frame from
 * the given fields. The array constructor hands off to parse, which validates the input before
 * copying the frame into message. All log text and the class name come from the static string
 * table, which the static initializer fills before either constructor runs.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeRequest {
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Set once by the static initializer from entry 5 of the decoded table, and passed to every
     * debug call and exception message.
     */
    private static String className;
    byte version;
    byte[] header = new byte[2];
    byte type;
    
    /**
     * Identifier bytes at frame index 9; the building constructor leaves them zero and parse fills
     * them.
     */
    byte[] idBytes = new byte[4];
    
    byte mode;
    byte status;
    /**
     * Always bodyLength plus the six bytes at indexes 0 to 5 that precede the type byte.
     */
    BigInteger totalLength;
    BigInteger bodyLength;
    /**
     * Count at frame index 13; parse rejects values under 10, and the building constructor writes
     * 0x0a there.
     */
    BigInteger minCount;
    
    byte[] message;
    
    /**
     * Fills a new frame in message; bytes with no write here, such as indexes 0, 1, 7, 9 to 12 and
     * 14 to 17, stay zero because the array is newly allocated.
     */
    SpikeRequest(byte t, byte v, byte m, byte s) throws KLMException {
        debug.entry(strings[18], className, strings[7]);
        // The lengths come from decoded table entries, so the frame size is set by that table, not
        // by the arguments.
        bodyLength = new BigInteger(strings[8]);
        minCount = new BigInteger(strings[20]);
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
        
        // 0x00 0x12 is the big-endian body length 18, the smallest value parse accepts. It is
        // written as constants, independent of bodyLength.
        message[position++] = 0x00;
        message[position++] = 0x12;
        message[position++] = type;
        
        // Index 7 is skipped, matching the byte that parse passes over before version.
        position++;
        message[position++] = version;
        
        // id bytes (empty for now)
        
        position += 4;
        // Index 13 gets the count 10, exactly the minimum parse allows.
        message[position++] = 0x0a;
        
        position += 4;
        message[position++] = mode;
        message[position++] = status;
        debug.exit(strings[6], className, strings[21]);
    }
    
    /**
     * All fields are filled by parse, and any validation failure propagates as KLMException.
     */
    SpikeRequest(byte[] bytes, int offset) throws KLMException {
        debug.entry(strings[6], className, strings[11]);
        parse(bytes, offset);
        debug.exit(strings[6], className, strings[4]);
    }
    
    /**
     * Checks run in a fixed order: null input, negative offset or fewer than six bytes left; then
     * marker, body length, type and count. The body length must be at least 18 and fit in the
     * remaining bytes, so at least 24 bytes follow offset and every fixed-position read up to
     * offset + 19 stays in range.
     */
    void parse(byte[] bytes, int offset) throws KLMException {
        debug.entry(strings[6], className, strings[2]);
        if (bytes == null || offset < 0 || bytes.length - offset < 6) {
            debug.exit(strings[6], className, strings[9], strings[19]);
            throw new KLMException(2, 14, className + strings[10] + ErrorMessages.getInstance().getString(strings[14]));
        }
        int position = offset + 2;
        System.arraycopy(bytes, position, header, 0, 2);
        position += header.length;
        
        try {
            
            if (header[0] != 0x22 || header[1] != 0x00) {
                debug.exit(strings[6], className, strings[9], strings[1]);
                throw new KLMException(2, 1, strings[3], new Object[]{strings[12]});
            }
            
            // get bodyLength
            byte[] tempBytes = new byte[2];
            tempBytes[0] = bytes[position++];
            tempBytes[1] = bytes[position++];
            // BigInteger reads the two bytes as signed big-endian. 0x00 0x12 gives 18, while a
            // first byte of 0x80 or more gives a negative value that the next check rejects.
            bodyLength = new BigInteger(tempBytes);

            // Example: a body length of 18 needs 24 bytes from offset onward; with only 23 bytes
            // the frame is refused here.
            if(bodyLength.intValue() < 18 || bodyLength.intValue() + 6 > bytes.length - offset) {
                debug.exit(strings[6], className, strings[9], strings[19]);
                throw new KLMException(2, 14, className + strings[10] + ErrorMessages.getInstance().getString(strings[14]));
            }

            type = bytes[position++];

            // Only type 0x40 is refused; every other type value passes.
            if(type == (byte) 0x40) {
                debug.exit(strings[6], className, strings[9], strings[15]);
                throw new KLMException(2, 21, className + strings[16] + ErrorMessages.getInstance().getString(strings[17]));
            }

            
            position++;
            
            /*
             * Get version
             */
            version = (byte) (bytes[position++]);
            // Shifting left and then arithmetically right keeps the low four bits with sign
            // extension. 0x13 gives 3, while 0x0A becomes 0xA0 and then -6.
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
            // The byte is signed, so 0x80 to 0xFF become negative and fail the minimum below.
            minCount = new BigInteger(tempBytes);

            if(minCount.intValue() < 10) {
                debug.trace(strings[6], className, strings[9], strings[13]);
                throw new KLMException(2, 21, className + strings[16] + ErrorMessages.getInstance().getString(strings[0]));
            }

            // Indexes 14 to 17 are skipped unchecked.
            position += 4;
            
            /*
             * Get mode
             */
            mode = bytes[position++];
            
            /*
             * Get status
             */
            status = bytes[position++];
            
            // The copy starts at offset, so message holds the frame as received, including its two
            // leading bytes; any input past bodyLength + 6 is ignored.
            totalLength = new BigInteger("" + (bodyLength.intValue() + 6));
            message = new byte[totalLength.intValue()];
            System.arraycopy(bytes, offset, message, 0, totalLength.intValue());
            
        } catch (KLMException e) {
            throw e;
        }
        debug.exit(strings[6], className, strings[9]);
    }
    
    byte getType() {
        return type;
    }
    
    byte getVersion() {
        return version;
    }
    
    /**
     * Returns the field itself, so changes made by the caller alter this object.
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
     * Instance code reads entries by fixed index, so the order in which entries are decoded
     * matters.
     */
    private static final String[] strings;
    
    // Decodes the encoded string table.
    static {
        // Two passes run over encoded text. Each character of a segment is XORed with key ^ mask,
        // where mask cycles through seven values by index mod 7. The first segment of a pass has a
        // preset length, and each later one takes its length from the character just before it.
        // The first pass uses key 10 and the second key 40. Results are interned and stored in
        // order, and strings and className are set only when the second pass ends.
        String[] decoded = new String[22];
        int iString = 0;
        String string = "";
        int strLength = string.length();
        int length = 10;
        int startPos = -1;
        outer:
        while (true) {
            int key = 10;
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
                        mask = 28;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 105;
                        break;
                    }
                    char_data[i] = (char) (char_data[i] ^ (key ^ mask));
                    i++;
                } while (i < char_data.length);
                String str = new String(char_data).intern();
                // stage is -1 in the first pass and 0 in the second; it decides whether running
                // out of text starts the next pass or finishes decoding.
                switch (stage) {
                    case 0:
                        decoded[iString++] = str;
                        if ((startPos += length) < strLength) {
                            length = string.charAt(startPos);
                            break;
                        }
                        strings = decoded;
                        className = strings[5];
                        break outer;
                    default:
                        decoded[iString++] = str;
                        if ((startPos += length) < strLength) {
                            length = string.charAt(startPos);
                            continue outer;
                        }
                        string = "";
                        strLength = string.length();
                        // Resets position for the second pass, whose first segment has a preset
                        // length of 2.
                        length = 2;
                        startPos = -1;
                        break;
                }
                key = 40;
                startPos++;
                operateString = string.substring(startPos, startPos + length);
                stage = 0;
            }
        }

    }
}
