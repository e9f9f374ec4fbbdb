package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeRequest {
    byte[] header = new byte[2];
    BigInteger blockSize;
    byte type;
    byte code;
    byte[] token = new byte[4];
    /* addition field */
    BigInteger count;
    byte primary;
    byte secondary;
    /* end of addition fields */
    byte[] buffer;
    BigInteger totalLength;

    private KMSDebug debug = KMSDebug.getInstance();
    private static String className;
    private static final String[] strings = init();

    // Decodes the encrypted string table; each blob starts with a chunk of the
    // given first length, every later chunk is preceded by a length character
    private static String[] init() {
        String[] decoded = new String[22];
        int index = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'\u0005', '\n'};
        int[] seeds = {112, 13};
        int[] key = {127, 55, 2, 67, 64, 125, 69};
        for (int part = 0; part < blobs.length; part++) {
            String blob = blobs[part];
            int length = blob.length();
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
                int n = 0;
                do {
                    chars[n] = (char) (chars[n] ^ (seeds[part] ^ key[n % 7]));
                    n++;
                } while (n < chars.length);
                decoded[index++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = blob.charAt(pos);
                pos++;
            }
        }
        className = decoded[16];
        return decoded;
    }

	
	SpikeRequest(byte t, byte c, byte p, byte s) throws KLMException {
		debug.entry(strings[0], className, strings[18]);
		blockSize = new BigInteger(strings[12]);
		count = new BigInteger(strings[9]);
		totalLength = new BigInteger(""+(blockSize.intValue() + 6));
		buffer = new byte[totalLength.intValue()];
		header[0] = 34;
		header[1] = 0;
		type = t;
		primary = p;
		secondary = s;
		code = c;
		int offset = 2;
		System.arraycopy(header, 0, buffer, offset, header.length);
		offset += header.length;
		buffer[offset++] = 0;
		buffer[offset++] = 18;
		buffer[offset++] = type;
		offset += 1;
		buffer[offset++] = code;
		offset += 4;
		buffer[offset++] = 10;
		offset += 4;
		buffer[offset++] = primary;
		buffer[offset++] = secondary;	
		debug.exit(strings[0], className, strings[10]);

	} // constructor

	SpikeRequest(byte[] buffer, int offset) throws KLMException {
		debug.entry(strings[0], className, strings[5]);
		parse(buffer, offset);
		debug.exit(strings[0], className, strings[21]);
	} // parsing constructor

	void parse(byte[] buffer, int offset) throws KLMException {
		int start = offset;
		debug.entry(strings[8], className, strings[3]);
		/* validate header */
		if (offset < 0 || buffer.length - offset < 6) {
			debug.exit(strings[0], className, strings[14], strings[7]);	
			throw new KLMException(2, 1, strings[4], new Object[]{strings[13]});
		}
		offset += 2;
		System.arraycopy(buffer, offset, header, 0, 2);
		offset += 2;
		if ((header[0] != 34) || (header[1] != 0)) {
			debug.exit(strings[0], className, strings[14], strings[7]);	
			throw new KLMException(2, 1, strings[4], new Object[]{strings[13]});
		}
		/* get block size */
		byte[] tmp = new byte[2];
		tmp[0] = buffer[offset++];
		tmp[1] = buffer[offset++];
		blockSize = new BigInteger(tmp);
		if (blockSize.intValue() < 18
				|| blockSize.intValue() + 6 > buffer.length - start) {
			debug.exit(strings[0], className, strings[14], strings[1]);
			throw new KLMException(2, 14, className + 
				strings[19] + 
				MessageCatalog.getBundle().getString(strings[11])); 
		}
		/* get type */
		type = buffer[offset];
		if (type == 64) {
			debug.exit(strings[0], className, strings[14], strings[6]);	
			throw new KLMException(2, 21, className + strings[15] + 
				MessageCatalog.getBundle().getString(strings[20]));
		}
		/* move past spare byte */
		offset+=2;
		/* get code */ 
		tmp = new byte[1];
		tmp[0] = (byte) (buffer[offset] << 4); // get rid of spare bits
		tmp[0] = (byte) (tmp[0] >> 4); 				
		code = tmp[0]; 	
		offset += 1;
		/* get token*/ 
		System.arraycopy(buffer, offset, token, 0, 4);
		offset += 4;
		/* get count */
		tmp = new byte[1];
		tmp[0] = buffer[offset++];
		count = new BigInteger(tmp);
		if (count.intValue() < 10) {
			debug.trace(strings[0], className, strings[14], strings[17]);	
			throw new KLMException(2, 21, className + strings[15] + 
				MessageCatalog.getBundle().getString(strings[2]));
		}
		/* get additional fields */
		offset += 4;
		primary = buffer[offset++];
		secondary = buffer[offset++];
		/* finish */
		totalLength = new BigInteger(""+(blockSize.intValue()+6));
		this.buffer = new byte[totalLength.intValue()];
		System.arraycopy(buffer, start, this.buffer, 0, totalLength.intValue());
		debug.exit(strings[0], className, strings[14]);	
	}

	byte getType() {
		return type;
	}

	byte getCode() {
		return code;
	}

	byte[] getToken() {
		return token;
	}

	byte getPrimary() {
		return primary;
	}

	byte getSecondary() {
		return secondary;
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getBuffer() {
		return buffer;
	}

}
