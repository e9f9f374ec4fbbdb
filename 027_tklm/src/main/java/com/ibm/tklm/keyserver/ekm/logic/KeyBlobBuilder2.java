package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class KeyBlobBuilder2 {
	private KMSDebug logger = KMSDebug.getInstance();
	
	IssuerName payload;
	BinaryParser tlvHeader;
	KeyBlockHeader attributes = null;
	
	BigInteger exponent;
	BigInteger modulus;
	
	byte[] encoded;
	BigInteger totalLength;
	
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
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")),
        };
        className = decodeChars(prepareChars(""));
        resources = new PropertyResource(strings[15]);
    }
    
    /**
     * This constructor builds a BLOB from its respective parts.
     * 
     * @param keyBlockHeader - a KeyBlockHeader instance
     * @param deviceHeader - a DeviceRecord instance
     * @param clientMessage - a ProtocolMessage instance
     * @param blobKeyEncryptionMode
     * @param singleUserMode
     * @param sourceMigratable
     * @param sourceVolatile
     * @param clientSelectedAuth
     * @param crypto - an EkmCrypto instance
     * @throws KLMException
     */
    KeyBlobBuilder2(
    		KeyBlockHeader 	keyBlockHeader,
			DeviceRecord 	deviceHeader, 
			ProtocolMessage clientMessage, 
			byte 			blobKeyEncryptionMode, 
			byte 			singleUserMode, 
			byte 			sourceMigratable,
			byte 			sourceVolatile,
			byte 			clientSelectedAuth, 
			EkmCrypto 		crypto) throws KLMException {		
        logger.entry(strings[4], className, strings[14]);
        
    	payload	= new IssuerName(deviceHeader, clientMessage, blobKeyEncryptionMode, 
    													(String[]) null,
    													(byte[][]) null, 
    													(byte[][]) null,
													    null,
												    	(byte) 0x00, 
												    	null, 
												    	0, 
												    	null,
												    	null,
												    	(byte) 0, 
												    	singleUserMode, 
												    	sourceMigratable, 
												    	sourceVolatile, 
												    	clientSelectedAuth, 
												    	crypto);
    	
    	int clength	= 0;
    	if (crypto == null) {
    		clength	= this.payload.getTotalLength() + 8 + 4 + keyBlockHeader.getLength() + KeyHeader.headerLengthFor(0);
    	} else {	
    		clength	= this.payload.getTotalLength() + 8 + 4 + keyBlockHeader.getLength() + KeyHeader.headerLengthFor(1024);
    	}
    	
    	int plength	= 	this.payload.getTotalLength() + keyBlockHeader.getLength() + 4;

    	totalLength = new BigInteger(clength + "");

    	encoded = new byte[clength];
    			
    	attributes	= new KeyBlockHeader(keyBlockHeader, (byte) 0, false);
    	
    	tlvHeader	= new BinaryParser(attributes, clength - 4, plength);
    	    
		//	starting point for overall encoding...	
    	int offset = 0;
    	
		//	add the header to the buffer
		System.arraycopy(tlvHeader.getBytes(), 0, encoded, offset, tlvHeader.getHeaderLength());
		
		offset += tlvHeader.getHeaderLength();
		
		encoded[offset++] = (byte) 0x21;
		encoded[offset++] = (byte) 0xfe;
		
		//	add the payload length
		//
		System.arraycopy(EkmSettings.intToFixedBytes(this.payload.getTotalLength(),
				                                         2),
						 0, 
			             encoded, 
			             offset,
			             2);
		
		offset += 2;
		
		//	now add the payload
		//
		byte[] b = this.payload.getEncoded();
		
		System.arraycopy(b, 0, encoded, offset, this.payload.getTotalLength());
		
		offset += this.payload.getTotalLength();
		
		//	finally, add the digest
		//
		KeyHeader keyHeader	= null;
		
		if (crypto == null) {
			keyHeader	= new KeyHeader(encoded, 8, plength, 0, crypto);
		} else {
			keyHeader	= new KeyHeader(encoded, 8, plength, 1024, crypto);
		}
		
		b	= keyHeader.getHeaderBytes();
		
		System.arraycopy(b, 0, encoded, offset, keyHeader.getTotalLength());
		
        logger.exit(strings[4], className, strings[14]);
    }

    /**
     * This constructor keeps a copy of the input data and parses it.
     * 
     * @param data
     * @param crypto
     * @throws KLMException
     */
    KeyBlobBuilder2(byte[] data, EkmCrypto crypto) throws KLMException 
    {
        logger.entry(strings[4], className, strings[9]);
		//	save the input data
		encoded	= new byte[data.length];
		
		System.arraycopy(data, 0, encoded, 0, data.length);
		
		//	parse it...
		parse(data, crypto);
		
        logger.exit(strings[4], className, strings[9]);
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
        logger.entry(strings[4], className, strings[5]);
		tlvHeader	= new BinaryParser(data);
		byte[] b	= null;
		
		int offset	= 0;
		offset	= tlvHeader.getHeaderLength();
		
		//	the key blob is expected to start with 0x21 0xfe

		if (data[offset] == (byte) 0x21 &&
				data[++offset] == (byte) 0xfe) {

			offset++;
			b = new byte[2];
			
			System.arraycopy(data, offset, b, 0, 2);
			BigInteger n = new BigInteger(b);
			
			offset += 2;
			payload	= new IssuerName(data, offset, false, crypto);
			offset	+= payload.getTotalLength();
			
			//	verify the key header for accuracy
			//

			KeyHeader kh = new KeyHeader(data, offset);
			if (!kh.verify(data, 8, tlvHeader.getDataLength().intValue(), crypto)) {
		        logger.exit(strings[4], className, strings[5], strings[6]);
		        throw new KLMException(2, 2, strings[3]);
			}	 
			
	        logger.exit(strings[4], className, strings[5]);
		} else {
	        logger.exit(strings[4], className, strings[5], strings[2]);
			throw new KLMException(2, 1, resources.getFormattedString(strings[1], new Object[] { strings[0] }));
		}
	}
	
	/**
	 * This method returns the payload
	 * 
	 * @return IssuerName
	 */
	IssuerName getPayload() {
        logger.entry(strings[4], className, strings[13]);
        logger.exit(strings[4], className, strings[13]);
		return payload;
	}
	
	/**
	 * This method returns the BinaryParser header
	 * 
	 * @return BinaryParser
	 */
	BinaryParser getTlvHeader() {
        logger.entry(strings[4], className, strings[11]);
        logger.exit(strings[4], className, strings[11]);
		return tlvHeader;
	}

	/**
	 * This method returns the BigInteger modulus object
	 * 
	 * @return BigInteger
	 */
	BigInteger getModulus() {
        logger.entry(strings[4], className, strings[7]);
        logger.exit(strings[4], className, strings[7]);
		return modulus;
	}
	
	/**
	 * This method returns the BigInteger exponent object
	 * 
	 * @return BigInteger
	 */
	BigInteger getExponent() {
        logger.entry(strings[4], className, strings[12]);
        logger.exit(strings[4], className, strings[12]);
		return exponent;
	}

	/**
	 * This method returns the byte array for the BLOB
	 * 
	 * @return byte[]
	 */
	byte[] getEncoded() {
        logger.entry(strings[4], className, strings[8]);
        logger.exit(strings[4], className, strings[8]);
		return encoded;
	}

	/**
	 * This method returns the size of the key header
	 * 
	 * @return int
	 */
	int getHeaderSize() {
        logger.entry(strings[4], className, strings[10]);
        logger.exit(strings[4], className, strings[10]);
		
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
        chars[0] ^= 0x3e;
        return chars;
    }

    // second step of unmasking: xor with a repeating five-value key
    private static String decodeChars(char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
