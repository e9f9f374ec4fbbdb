/*
 * Builds a 16-byte header once, in the constructor, from the signature, version, type, flags and
 * length fields, and keeps the array for later reads through getHeader. PaddedBlock extends it and
 * copies that array. The type fills offsets 2-3 and the length fills 6-9, both converted by
 * RequestHandler.intToBytesSized. Bytes 10-15 stay zero unless the trailer array has been written
 * to.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;

import java.math.BigInteger;

// builds a fixed 16-byte block header
public class BlockHeader{
	private static final byte defaultSignature = (byte) 0xA2;
	private static final byte defaultFlags = 0x00;
	public static final int defaultSize = 32;
	protected static final byte defaultVersion = 0x20;
	protected static final byte defaultTypeId = 0x21;
	/**
	 * Instance initializers run before the constructor body, so the header carries these initial
	 * values. A subclass's own initializers run only after this constructor returns, too late to
	 * change what is written.
	 */
	protected int length = defaultSize;
	protected short typeId = 0x21; // identifies the block type
	protected byte flags = defaultFlags;
	protected byte signature = defaultSignature;
	protected byte version =  defaultVersion;
	byte[] header;
	
	static final private int headerSize = 16;
	/**
	 * A new byte array starts as zeros, so unless something writes into it, offsets 12-15 receive
	 * four zero bytes.
	 */
	protected static final byte[] trailer = new byte[4];

	
    private KMSDebug logger = KMSDebug.getInstance();

    private static String logTag = decodeString("".toCharArray());


    public BlockHeader() throws KLMException {
		int offset = 0; 
		// block header
		header = new byte[headerSize];
		
		// offset 0-1 signature, version
		header[offset++] = signature;
		header[offset++] = version;
	
		// offset 2-3 type
		System.arraycopy(RequestHandler.intToBytesSized(typeId, 2) , 0, header, offset, 2);
		offset+=2;
		
		// offset 4-5 flags
		header[offset++] = flags;
		header[offset++] = 0x00; 
	
		// offset 6-9 packet Size
		BigInteger b = new BigInteger(""+length);
		System.arraycopy(RequestHandler.intToBytesSized(length, 4), 0, header, offset, 4);
		offset+=4;
	
		// offset 10-11 unused
		offset++;
		header[offset++] = 0x00;
	
		// offset 12-15 trailer
		System.arraycopy(trailer, 0, header, offset, trailer.length);
		offset+=trailer.length;
	}
	
	/**
	 * Returns the field itself, not a copy, so a change made by a caller alters the header that
	 * every later reader sees.
	 */
	byte[] getHeader() {
		return header;
	}
	
    int getHeaderSize() {
        return headerSize;
    }

    // decodes an obfuscated string literal with a five-value rotating XOR key
    private static String decodeString(char[] chars) {
        // Each character is XORed with the key picked by its index modulo 5; for example, index 7
        // gives 7 % 5 = 2 and key 22. The result is interned, so equal decoded strings share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
