/*
 * Builds and parses a length-prefixed message that carries session parameters, an optional reply
 * block, a typed response payload and a trailing MAC. The building constructor lays these parts
 * out in one byte array, records the lengths and offsets as BigInteger fields, and has
 * SpikeMessage2 produce the MAC from that array. The two parsing constructors read the same parts
 * back from a received array: parseFromBytes expects a 4-byte type/version/length prefix, while
 * parseCompact starts directly at the 4-byte MAC offset. Both parsers throw KLMException if the
 * response kind is unsupported or the MAC check fails, and they bound declared lengths with
 * checkedLength before copying.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.blob.SessionState;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;

import java.math.BigInteger;

public class SpikeMessage {
    /**
     * When parsed, type is the first byte masked to its low six bits and version is the byte after
     * it.
     */
    byte flags, extraFlags, type, version;
    boolean initialized = false;
    /**
     * When parsed, this is the signed 2-byte value from the prefix. When built, it is the size of
     * the whole output array.
     */
    BigInteger totalLength;
    /**
     * When parsed, both are signed 4-byte big-endian values. When built, macOffset is the final
     * length, which excludes the leading 4-byte length field.
     */
    BigInteger macOffset, payloadOffset;
    SpikeParams params;
    SpikeReply data;
    /**
     * The two bytes before the response length: a marker byte and the version. The parsers
     * dispatch on header[1].
     */
    byte[] header = new byte[2];

    /**
     * keyLength is the byte count of the response payload. bufferLength is how many bytes are held
     * in buffer.
     */
    BigInteger keyLength, bufferLength;
    /**
     * Holds the SpikeResponse that was built or parsed; callers must cast it.
     */
    Object key = null;
    SpikeMessage2 mac;
    /**
     * When built, this is the complete outgoing message. When parsed, it is a copy of the input
     * from bufferOffset, and the MAC is verified against it.
     */
    byte[] buffer;
    
    private KMSDebug logger = KMSDebug.getInstance();

    private static String className;
    
    /**
     * Every logging call and error lookup indexes this table by position, so entries must keep
     * their order.
     */
    private static final String[] strings;
    
    // the string table is stored encoded in chunks and decoded once at class load
    static {
        // Sized to 50 because lookups use indices 0 to 49.
        String[] decoded = new String[50];
        int count = 0;
        String[] sources = { "", "" };
        char[] firstLengths = { '\t', '\u0013' };
        int[] keys = { 35, 125 };
        for (int pass = 0; pass < sources.length; pass++) {
            String source = sources[pass];
            int sourceLength = source.length();
            char chunkLength = firstLengths[pass];
            // pos starts at -1 so the pre-increment makes the first chunk start at 0. After each
            // chunk, pos lands on the next chunk's length character, and the next increment steps
            // past it.
            int pos = -1;
            while (true) {
                pos++;
                char[] chunk = source.substring(pos, pos + chunkLength).toCharArray();
                for (int idx = 0; idx < chunk.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 51;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 88;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    // Each character is XORed with the pass key combined with a mask picked by its
                    // position modulo 7.
                    chunk[idx] = (char) (chunk[idx] ^ (keys[pass] ^ mask));
                }
                decoded[count++] = new String(chunk).intern();
                pos += chunkLength;
                if (pos >= sourceLength) {
                    break;
                }
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = source.charAt(pos);
            }
        }
        strings = decoded;
        className = strings[7];
    }
    
    /**
     * Builds an outgoing message. Only version -2 is supported; any other version logs and throws
     * KLMException(2, 6) before anything is laid out.
     */
    SpikeMessage(SpikeParams spikeParams, SpikeReply spikeReply, byte version, byte type,
                 byte indicator, byte keyclass, byte keytype, byte algorithm, CryptoHelper crypto) throws KLMException {
    	
        logger.entry(strings[14], className, strings[29]);

        byte[] reply;
        // length leaves out the leading 4-byte length field; that field holds length itself, and
        // the array is later sized length + 4.
        int length = 4;

        // Whenever this constructor completes, version is -2, so the third argument is false.
        params = new SpikeParams(spikeParams, type, version != -2);
        length += params.getLength();

        byte[] raw;

        // The reply's raw bytes are copied so output does not share that array. Without a reply, a
        // 2-byte zeroed placeholder is written instead.
        if (spikeReply != null) {
            raw = new byte[spikeReply.getRawLength()];
            System.arraycopy(spikeReply.getRaw(), 0, raw, 0, raw.length);
            reply = raw;
            new SpikeReply(raw, 0);
        } else {
        	logger.trace(strings[14], className, strings[28], strings[43]);

            reply = new byte[2];
    	}

        length += reply.length + 4; // 4 = response code, version and 2-byte response length

        SpikeMessage2 mac;

        // Start position handed to SpikeMessage2; it skips the two 4-byte fields at the front. The
        // parsers pass 12 and 8 for their own layouts.
        int offset = 8;
        if (version == -2) {
            SpikeResponse sr = new SpikeResponse(indicator, keyclass, keytype, algorithm);
            length += sr.getTotalLength();
            key = sr;
            byte[] spikeResponse = sr.getMessage();
            // Taken before the MAC header size is added, so it does not include the MAC. It is
            // written as the second 4-byte field and passed to SpikeMessage2.
            int payloadOffset = length - 4;
            length += SpikeMessage2.headerSize(1073);

            byte[] output = new byte[length + 4];
            buffer = output;

            // Each int is turned into a BigInteger through its decimal string.
            this.bufferLength = new BigInteger(new Integer(buffer.length).toString());

            this.keyLength = new BigInteger(new Integer(spikeResponse.length).toString());
            this.payloadOffset = new BigInteger(new Integer(payloadOffset).toString());
            this.macOffset = new BigInteger(new Integer(length).toString());
            totalLength = new BigInteger(new Integer(length + 4).toString());

            type = 0;
            this.version = version;
            header[0] = 33;
            header[1] = version;

            int curr = 0;
            // The write order fixes the layout: length, payload offset, params, reply, marker 33,
            // version, 2-byte response length, response bytes, then the MAC at curr.
            System.arraycopy(SpikeLogic.IntToByteArray(length, 4), 0, output, curr, 4);
            curr += 4;
            System.arraycopy(SpikeLogic.IntToByteArray(payloadOffset, 4), 0, output, curr, 4);
            curr += 4;
            System.arraycopy(params.getBytes(), 0, output, curr, params.getLength());
            curr += params.getLength();
            System.arraycopy(reply, 0, output, curr, reply.length);
            curr += reply.length;
            output[curr++] = 33;
            output[curr++] = version;
            System.arraycopy(SpikeLogic.IntToByteArray(spikeResponse.length, 2),
                    0, output, curr, 2);
            curr += 2;
            System.arraycopy(spikeResponse, 0, output, curr, spikeResponse.length);
            curr += spikeResponse.length;

            // Must run after all copies above, because the MAC is computed from the filled output
            // array. The first getDataLength bytes of its packet are then placed at curr.
            mac = new SpikeMessage2(output, offset, payloadOffset,
                    1073, crypto, spikeParams.getMacKey());
            System.arraycopy(mac.getPacket(), 0, output, curr, mac.getDataLength());
        } else {
        	logger.exit(strings[14], className, strings[28], strings[36]);
            throw new KLMException(2, 6,
                    ErrorMessages.getInstance().getString(strings[12]));
        }

        logger.exit(strings[14], className, strings[28]);
    }

    /**
     * Parses the full form, which starts with the type/version/length prefix.
     */
    SpikeMessage(byte[] buffer, int offset, CryptoHelper crypto, SessionState state) throws KLMException {
    	logger.entry(strings[14], className, strings[39]);
    	logger.trace(strings[14], className, strings[40], String.valueOf(offset));
        parseFromBytes(buffer, offset, crypto, state);
        logger.exit(strings[14], className, strings[40]);
    }

    /**
     * Parses the compact form, which starts at the 4-byte MAC offset and has no prefix.
     */
    SpikeMessage(byte[] buffer, int macOffset, boolean macOnly, CryptoHelper crypto, SessionState state) throws KLMException {
    	logger.entry(strings[14], className, strings[40]);
    	logger.trace(strings[14], className, strings[45], String.valueOf(macOffset));
        parseCompact(buffer, macOffset, crypto, state);
        logger.exit(strings[14], className, strings[40]);
    }

    /**
     * Layout read: type byte, version, 2-byte total length, 4-byte MAC offset, 4-byte payload
     * offset, params, reply, 2-byte header, 2-byte key length, response, MAC.
     */
    void parseFromBytes(byte[] inputBuffer, int bufferOffset, CryptoHelper crypto, SessionState state) throws KLMException {
    	logger.entry(strings[14], className, strings[2]);

        int offset = bufferOffset;

        byte tmpFlag = (byte) ((inputBuffer[offset] << 0) >> 7);
        byte tmpExtraFlag = (byte) ((inputBuffer[offset] << 1) >> 7);

        byte tmpType = inputBuffer[offset];
        try {
            // Only the low six bits count; for example, a first byte of 0xA5 masks to 0x25, which
            // is 37 and accepted.
            tmpType &= 0x3f;
            type = tmpType;
            offset++;

            if (type != 37) {
            	logger.exit(strings[14], className, strings[16], strings[41] + this.type);
                throw new KLMException(2, 1,
                        strings[3], new Object[]{strings[11]});
            }

            version = inputBuffer[offset++];
            
            this.logger.trace(strings[14], className, strings[16], strings[20] + this.version);

            byte[] len = {inputBuffer[offset++], inputBuffer[offset++]};
            // BigInteger reads the bytes as signed big-endian, so {0x80, 0x00} gives -32768, which
            // checkedLength then rejects.
            totalLength = new BigInteger(len);
            
            this.logger.trace(strings[14], className, strings[16], strings[47] + this.totalLength.intValue());

            bufferLength = totalLength.add(new BigInteger(""));
            // The copy starts at bufferOffset, so it includes the prefix. checkedLength ensures
            // totalLength bytes are available from there.
            buffer = new byte[checkedLength(bufferLength, inputBuffer, bufferOffset)];

            System.arraycopy(inputBuffer, bufferOffset, buffer, 0, bufferLength.intValue());
            
            this.logger.trace(strings[14], className, strings[16], strings[42] + offset);

            byte[] macOffsetBytes = {inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++]};
            macOffset = new BigInteger(macOffsetBytes);
            
            this.logger.trace(strings[14], className, strings[16], strings[33] + this.macOffset.intValue());

            byte[] payloadOffsetBytes = {inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++]};
            payloadOffset = new BigInteger(payloadOffsetBytes);
            
            this.logger.trace(strings[14], className, strings[16], strings[13] + this.payloadOffset.intValue());


            // SpikeParams and SpikeReply each parse themselves and report their sizes, which move
            // offset forward.
            params = new SpikeParams(inputBuffer, offset);
            offset += params.getLength();

            data = new SpikeReply(inputBuffer, offset);
            offset += data.getRawLength();

            System.arraycopy(inputBuffer, offset, header, 0, 2);
            offset += 2;

            byte[] keyLengthBytes = {inputBuffer[offset++], inputBuffer[offset++]};
            keyLength = new BigInteger(keyLengthBytes);
            // Only validates that keyLength bytes remain after offset; it throws otherwise, and
            // its return value is not needed here.
            checkedLength(keyLength, inputBuffer, offset);
            
            this.logger.trace(strings[14], className, strings[16], strings[1] + this.keyLength.intValue());

            this.logger.trace(strings[14], className, strings[16], strings[21] + offset);

            switch (header[1]) {
                case -2:
                	key = new SpikeResponse(inputBuffer, offset);
                	
                	this.logger.trace(strings[14], className, strings[16], strings[31] + ((SpikeResponse) this.key).getTotalLength());

                    // offset advances by the declared keyLength rather than the parsed response
                    // size, so the MAC is located by the declared length.
                    offset += keyLength.intValue();
                    try {
                    	this.logger.trace(strings[14], className, strings[16], strings[10] + offset);

                        mac = new SpikeMessage2(inputBuffer, offset);
                        // 12 skips the 4-byte prefix and the two 4-byte offsets, matching the
                        // layout copied into buffer.
                        if (!mac.verifyHeader(buffer, 12, payloadOffset.intValue(), crypto, params.getMacKey())) {
                        	logger.exit(strings[14], className, strings[16], strings[37]);
                            throw new KLMException(2, 2,
                            		className + strings[32]
                                            + ErrorMessages.getInstance().getString(strings[27]));
                        }
                    } catch (KLMException e) {
                        throw wrapException(e);
                    }
                    break;

                default:
                	logger.exit(strings[14], className, strings[22], strings[17] + header[1]);
                    throw new KLMException(2, 6,
                            ErrorMessages.getInstance().getString(strings[30]));

            }

        } catch (KLMException e) {
            throw wrapException(e);
        }

        logger.exit(strings[14], className, strings[35]);
    }

    /**
     * Reads the two offsets first, then copies macOffset bytes from bufferOffset as the MAC input,
     * so the MAC offset also serves as the length.
     */
    void parseCompact(byte[] inputBuffer, int bufferOffset, CryptoHelper crypto, SessionState state) throws KLMException {
    	logger.entry(strings[14], className, strings[34]);

        int offset = bufferOffset;

        byte[] macOffsetBytes = {inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++]};
        macOffset = new BigInteger(macOffsetBytes);
        
        logger.exit(strings[14], className, strings[23] + this.macOffset.intValue());

        byte[] payloadOffsetBytes = {inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++], inputBuffer[offset++]};
        payloadOffset = new BigInteger(payloadOffsetBytes);
        
        logger.exit(strings[14], className, strings[15] + this.payloadOffset.intValue());

        bufferLength = macOffset.add(new BigInteger(""));
        buffer = new byte[checkedLength(bufferLength, inputBuffer, bufferOffset)];

        System.arraycopy(inputBuffer, bufferOffset, buffer, 0, bufferLength.intValue());

        params = new SpikeParams(inputBuffer, offset);
        offset += params.getLength();

        data = new SpikeReply(inputBuffer, offset);
        offset += data.getRawLength();

        System.arraycopy(inputBuffer, offset, header, 0, 2);
        offset += 2;

        try {
            // Same signed 2-byte reading as in parseFromBytes; a negative or oversized value
            // throws in checkedLength.
            byte lenbytes[] = {inputBuffer[offset++], inputBuffer[offset++]};
            keyLength = new BigInteger(lenbytes);
            checkedLength(keyLength, inputBuffer, offset);

            // The response kind is checked before offset moves past the payload, so an unsupported
            // kind fails without reading the MAC.
            switch (header[1]) {
                case -2:
                    key = new SpikeResponse(inputBuffer, offset);
                    break;

                default:
                	logger.exit(strings[14], className, strings[22], strings[6] + header[1]);
                    throw new KLMException(2, 6, strings[44]);

            }
            offset += keyLength.intValue();
            try {
            	logger.exit(strings[14], className, strings[22], strings[38] + keyLength.intValue());

                mac = new SpikeMessage2(inputBuffer, offset);
                // 8 skips only the two 4-byte offsets, because the compact form has no
                // type/version/length prefix.
                if (!mac.verifyHeader(buffer, 8, payloadOffset.intValue(), crypto, params.getMacKey())) {
                	logger.exit(strings[14], className, strings[22], strings[8]);
                    throw new KLMException(2, 2,
                            ErrorMessages.getInstance().getString(strings[9]));
                }
            } catch (KLMException klme) {
                throw wrapException(klme);
            }
        } catch (KLMException klme) {
            throw wrapException(klme);
        }
        logger.exit(strings[14], className, strings[22]);
    }

    byte getType() {
        return type;
    }

    byte getCode() {
        return type;
    }

    /**
     * The intValue calls on these getters cannot truncate, because each value came from an int or
     * from a 2- or 4-byte field.
     */
    int getTotalLength() {
    	logger.entry(strings[14], className, strings[46]);
    	logger.exit(strings[14], className, strings[18]);
        return totalLength.intValue();
    }

    int getMacOffset() {
    	logger.entry(strings[14], className, strings[25]);
    	logger.exit(strings[14], className, strings[24]);
        return macOffset.intValue();
    }

    int getPayloadOffset() {
    	logger.entry(strings[14], className, strings[48]);
    	logger.exit(strings[14], className, strings[5]);
        return payloadOffset.intValue();
    }

    SpikeParams getParams() {
        return params;
    }

    SpikeReply getData() {
        return data;
    }

    byte[] getHeader() {
        return header;
    }

    Object getKey() {
        return key;
    }

    int getKeyLength() {
    	logger.entry(strings[26], className, strings[19]);
    	logger.exit(strings[14], className, strings[4]);
        return keyLength.intValue();
    }

    int getBufferLength() {
    	logger.entry(strings[14], className, strings[49]);
    	logger.exit(strings[14], className, strings[0]);
        return bufferLength.intValue();
    }

    byte[] getBuffer() {
        return buffer;
    }

    private static KLMException wrapException(KLMException klme) {
        return klme;
    }

    /**
     * Rejects a negative length, a start outside 0 to source.length, or a length larger than the
     * bytes left. For example, with 100 bytes, start 90 and length 11, 11 > 10 throws. A passing
     * length fits in an int, since it is at most source.length.
     */
    private static int checkedLength(BigInteger length, byte[] source, int start) throws KLMException {
        if (length.signum() < 0 || start < 0 || start > source.length
                || length.compareTo(BigInteger.valueOf(source.length - start)) > 0) {
            throw new KLMException(2, 6, "Invalid message length");
        }
        return length.intValue();
    }
}
