package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class KeyBlobParser {
	private KMSDebug logger = KMSDebug.getInstance();
	
	IssuerName payload;
	BinaryParser tlvHeader;
	KeyBlockHeader attributes = null;
	
	BigInteger modulus;
	BigInteger exponent;
	
	byte[] nonce;
	byte[] rawBytes;
	
    private static final String[] strings;

	private static String className;

    private static PropertyResource resources;

    static {
        strings = new String[] {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
        };
        className = decodeChars(prepareChars(""));
        resources = new PropertyResource(strings[13]);
    }
    
    /**
     * This constructor keeps a copy of the input data and parses it.
     * 
     * @param data
     * @param crypto
     * @throws KLMException
     */
    KeyBlobParser(byte[] data, EkmCrypto crypto) throws KLMException 
    {
        logger.entry(strings[0], className, strings[9]);
		//	save the input data
		rawBytes = new byte[data.length];
		
		System.arraycopy(data, 0, rawBytes, 0, data.length);
		
		//	parse it...
		parse(data, crypto);
		
        logger.exit(strings[0], className, strings[9]);
    }

	/**
	 * This method parses the key blob held in the input byte array
	 *
	 * @param data
	 * @param crypto
	 * @throws KLMException
	 */
    void parse(byte[] data, EkmCrypto crypto) throws KLMException 
	{
        logger.entry(strings[0], className, strings[2]);
		tlvHeader	= new BinaryParser(data);
		byte[] b	= null;
		
		int offset	= 0;
		offset	= tlvHeader.getHeaderLength();
		
		//	the key blob is expected to start with 0x21 0x00

		if (data[offset] == (byte) 0x21 &&
				data[++offset] == 0) {

			offset++;
			b = new byte[2];
			
			System.arraycopy(data, offset, b, 0, 2);
			BigInteger n = new BigInteger(b);
			
			offset += 2;
			nonce = new byte[8];
			System.arraycopy(data, offset, nonce, 0, nonce.length);
			
			offset += nonce.length;
			payload	= new IssuerName(data, offset, crypto);
			offset += payload.getTotalLength();
			
			//	verify the key header for accuracy
			//
			KeyHeader kh = new KeyHeader(data, offset);
			if (!kh.verify(data, 8, tlvHeader.getDataLength().intValue(), crypto)) {
		        logger.exit(strings[0], className, strings[2], strings[3]);
		        throw new KLMException(2, 2, strings[7]);
			}	 
			
	        logger.exit(strings[0], className, strings[2]);
		} else {
	        logger.exit(strings[0], className, strings[2], strings[6]);
			throw new KLMException(2, 1, resources.getFormattedString(strings[5], new Object[] { strings[4] }));
		}
	}
	
	/**
	 * This method returns the payload
	 * 
	 * @return IssuerName
	 */
	IssuerName getPayload() {
        logger.entry(strings[0], className, strings[1]);
		
        logger.exit(strings[0], className, strings[1]);
        
		return payload;
	}
	
	/**
	 * This method returns the BinaryParser header
	 * 
	 * @return BinaryParser
	 */
	BinaryParser getTlvHeader() {
        logger.entry(strings[0], className, strings[11]);
				
        logger.exit(strings[0], className, strings[11]);
        
		return tlvHeader;
	}

	/**
	 * This method returns the BigInteger modulus object
	 * 
	 * @return BigInteger
	 */
	BigInteger getModulus() {
        logger.entry(strings[0], className, strings[8]);
        logger.exit(strings[0], className, strings[8]);
		return modulus;
	}
	
	/**
	 * This method returns the BigInteger exponent object
	 * 
	 * @return BigInteger
	 */
	BigInteger getExponent() {
        logger.entry(strings[0], className, strings[12]);
        logger.exit(strings[0], className, strings[12]);
		return exponent;
	}

	
	/**
	 * This method returns the size of the key header
	 * 
	 * @return int
	 */
	int getHeaderSize() {
        logger.entry(strings[0], className, strings[10]);
		
        logger.exit(strings[0], className, strings[10]);
        
		return this.attributes.getLength() + 8;
	}

    // first step of unmasking an entry of strings
    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 6;
        return chars;
    }

    // second step of unmasking: xor with a repeating five-value key
    private static String decodeChars(char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
	
}
