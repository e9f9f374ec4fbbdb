/*
 * Builds or parses a key packet tagged 0x04 0x31 whose body, under security policy 1073, is a
 * 20-byte MAC. The building constructor computes an HMAC over a slice of a buffer and lays out the
 * header and MAC in packet. The parsing constructor splits a received packet into header, body
 * length, body and full packet. verifyMac checks a MAC from the caller's buffer against the parsed
 * body, so it relies on the parsing constructor having set the header.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoPolicy;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;

import java.math.BigInteger;

public class WrappedKeyPacket {
	private KMSDebug debugLog = KMSDebug.getInstance();
	BigInteger bodyLength, totalLength;
	byte[] header = new byte[2];
	byte[] body, packet;
	byte[] wrappingKey = null;
	private static String s_CLASS;
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] {
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask(""))
		};
		s_CLASS = decode(unmask(""));
	}
	
	WrappedKeyPacket(byte[] incoming, int offset, int bodySize, int securityPolicy, CryptoUtil cryptoUtil, byte keyIndex) throws KLMException {
		debugLog.entry(STRINGS[4], s_CLASS, STRINGS[2]);
        // Only policy 1073 builds a packet; for any other value, packet and totalLength stay null
        // and only a trace is written.
        switch (securityPolicy) {
	    case 1073:
	        /* Here the body contains a 20 bytes MAC */
	        switch (keyIndex) {
            case 0:   wrappingKey = CryptoPolicy.noneFlags; break;
            case 1:   wrappingKey = CryptoPolicy.unusedFlags; break;
            case 2:   wrappingKey = CryptoPolicy.reservedFlags; break;
            default: wrappingKey = CryptoPolicy.hexToBytes(STRINGS[1]); break;
	        }
			packet = new byte[24];
			totalLength = new BigInteger(STRINGS[6]);
			int k = 0;
			// The header is the 0x04 0x31 tag, then 0x00 0x14, a 2-byte length of 20 that matches
			// the MAC size.
			packet[k++] = (byte) 0x04;
			packet[k++] = (byte) 0x31;
			packet[k++] = (byte) 0x00;
			packet[k++] = (byte) 0x14;
			// The HMAC covers bodySize bytes of incoming from offset and is copied in after the 4
			// header bytes, filling positions 4 to 23.
			byte[] sha = cryptoUtil.hmac(STRINGS[5], wrappingKey, incoming, offset, bodySize);
			System.arraycopy(sha, 0, packet, k, sha.length);
	        break;
	    default:
	    	/* Wrap nothing and throw nothing away */
	    	debugLog.trace(STRINGS[4], s_CLASS, STRINGS[2], STRINGS[3] + securityPolicy); 
	    	break;
        }
		debugLog.exit(STRINGS[4], s_CLASS, STRINGS[2]);
	}
	
	/*
	 * Pull out and retain the pieces of a wrapped key packet
	 */
	WrappedKeyPacket(byte[] incoming, int offset) throws KLMException {
		debugLog.entry(STRINGS[4], s_CLASS, STRINGS[8]);
		int ndx = offset;
		header[0] = incoming[ndx++];
		header[1] = incoming[ndx++];
		// Only the 0x04 0x31 tag is accepted; any other pair is logged and throws.
		if ( (header[0] == 0x04) && (header[1] == 0x31) ) {
		} else {
			debugLog.exit(STRINGS[4], s_CLASS, STRINGS[8], STRINGS[7] + header[0] + header[1]); 
	        throw new KLMException(2, 20, MessageCatalog.getBundle().getString(STRINGS[0]));	
		}
		byte[] len = new byte[2];
		len[0] = incoming[ndx++];
		len[1] = incoming[ndx++];
		// The length is signed 2-byte big-endian: 00 14 gives 20. A value with the top bit set is
		// negative and rejected, as is a length reaching past the end of incoming.
		bodyLength = new BigInteger(len);
		if (bodyLength.signum() < 0 || bodyLength.intValue() > incoming.length - ndx) {
			throw new KLMException(2, 20, MessageCatalog.getBundle().getString(STRINGS[0]));
		}
		debugLog.exit(STRINGS[4], s_CLASS, STRINGS[8], STRINGS[9] + bodyLength.intValue()); 
		// A zero-length body leaves body null, and verifyMac passes it on as it stands.
		if (bodyLength.intValue() != 0) {
			body = new  byte[bodyLength.intValue()];
			System.arraycopy(incoming, ndx, body, 0, bodyLength.intValue());
		}
		totalLength = bodyLength.add(new BigInteger(""));
		if (totalLength.signum() < 0 || totalLength.intValue() > incoming.length - offset) {
			throw new KLMException(2, 20, MessageCatalog.getBundle().getString(STRINGS[0]));
		}
		packet = new byte[totalLength.intValue()];
		// packet is copied from offset, so it starts with the 4 header bytes.
		System.arraycopy(incoming, offset, packet, 0, totalLength.intValue());
		debugLog.exit(STRINGS[4], s_CLASS, STRINGS[8]);
	}
	int getTotalLength(){
		return totalLength.intValue();
	}
	byte[] getPacket(){
		return packet;
	}
	int getBodyLength(){
		return bodyLength.intValue();
	}
	byte[] getHeader() {
		return header;
	}
    static int getHeaderSize(int securityPolicy) throws KLMException {
        int ret_val = 4;
        // Policy 0 needs only the 4-byte header, policy 1073 adds the 20-byte MAC for 24 bytes in
        // total, and any other policy throws.
        switch (securityPolicy) {
        case 0:
            break;
        case 1073:
            ret_val += 20;
            break;
        default:
            throw new KLMException(2, 20, MessageCatalog.getBundle().getString(STRINGS[0]));	
        }
        return ret_val;
    }
    boolean verifyMac(byte[] incoming, int offset, int bodySize, CryptoUtil cryptoUtil, byte keyIndex) throws KLMException {
        debugLog.entry(STRINGS[4], s_CLASS, STRINGS[16]);
        // Only 0 and 2 select fixed CryptoPolicy keys here; every other index, 1 included, uses
        // the hex-parsed key and is traced.
        switch (keyIndex) {
        case 0:  wrappingKey = CryptoPolicy.noneFlags; break;
        case 2:  wrappingKey = CryptoPolicy.reservedFlags; break;
        default:
            wrappingKey = CryptoPolicy.hexToBytes(STRINGS[1]);
            debugLog.trace(STRINGS[15], s_CLASS, STRINGS[14], STRINGS[13]);
            debugLog.trace(STRINGS[15], s_CLASS, STRINGS[14], STRINGS[12] + keyIndex);
        }
        new HexDumpEncoder();
        boolean ret_val = false;
        // header is filled only by the parsing constructor. An object from the building
        // constructor has zero header bytes, so this check fails and false is returned.
        if (header[0] == 0x04 && header[1] == 0x31 ) {
            debugLog.exit(STRINGS[4], s_CLASS, STRINGS[14], STRINGS[11]);	
            // The expected MAC is the bodySize bytes of incoming from offset, compared with the
            // parsed body.
            byte[] mac = new byte[bodySize];
            System.arraycopy(incoming, offset, mac, 0, bodySize);
            ret_val = cryptoUtil.verifyMac(STRINGS[5], wrappingKey, mac, body);
        } else {
            debugLog.exit(STRINGS[4], s_CLASS, STRINGS[16], STRINGS[10]);	
        }
        return ret_val;
    }

    /*
     * First step of decoding a string constant: a single character gets an extra mask.
     */
    private static char[] unmask(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only one-character strings get this extra 0x45 mask; longer strings go on to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    /*
     * Second step of decoding a string constant: removes the XOR mask from every character.
     */
    private static String decode(char[] chars) {
        // The array is changed in place, and the mask cycles every five positions, so position 7
        // uses the same mask as position 2.
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
            case 0:  mask = 52; break;
            case 1:  mask = 40; break;
            case 2:  mask = 90; break;
            case 3:  mask = 81; break;
            default: mask = 69; break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }
}
