package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlob {
    private static String className;
    private static final String[] strings;
    private KMSDebug debug = KMSDebug.getInstance();
	/**
     * Header containing values to identify algorithm:
     *   [4,0]  Clear key digest checksum
     *   [4,49] hmac checksum
     */
    byte[] header = new byte[2];
    /**
     * Length of the checksum.
     */
    BigInteger keyLength;
    /**
     * The hmac or digest checksum.
     */
    byte[] checkValue;
    /**
     * The complete blob that defines keyblob.
     */
    byte[] blob;
    /**
     * Byte length of the blob
     */
    BigInteger length;
    
    byte[] key = null;

    // Decodes the string table
    static {
        String[] decoded = new String[43];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        int mask = 86;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 123;
                        break;
                    case 1:
                        salt = 78;
                        break;
                    case 2:
                        salt = 10;
                        break;
                    case 3:
                        salt = 35;
                        break;
                    case 4:
                        salt = 41;
                        break;
                    case 5:
                        salt = 68;
                        break;
                    default:
                        salt = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0011';
            position = -1;
            mask = 112;
            secondPart = true;
        }
        strings = decoded;
        className = strings[27];
    }
    
    /**
     * Creates a new KeyBlob object.
     * @param id                the key being checksummed
     * @param offset            offset to find the key
     * @param length            length of the object
     * @param type              the key type
     * @param crypto            the crypto object to checksum with
     * @throws KLMException     General KLM error.
     */   
    KeyBlob(byte[] id, int offset, int length, int type, EkmCryptaSuite crypto)
    	throws KLMException {
    	this.debug.entry(strings[18], className, strings[24]);
    	int counter = 0;
        
        if (type == 1024) {
            blob = new byte[32+4];
            this.length = new BigInteger(strings[19]);
            
            // Header 0x04 == 4 signifies checksum, 0x00 == 0 clear key digest
        	blob[counter] = (byte) 0x04;
        	counter++;
        	blob[counter] = (byte) 0x00;
        	counter++;
            
            // Length of the checksum - 32 bytes
            blob[counter] = 0;
            counter++;
            blob[counter] = 32; 
            counter++;
            
    		byte[] digest = crypto.digest(strings[6], id, offset, length);

            System.arraycopy(digest, 0, blob, counter, digest.length);
        } else if (type == 0) {
            blob = new byte[0+4];
            this.length = new BigInteger("");
        }
        this.debug.exit(strings[18], className, strings[24]);
    }

    /**
     * Makes the keyblob using an ekmPolicy.
     * @param id                the key being checksummed
     * @param offset            offset to find the key
     * @param length            length of the object
     * @param type              the key type
     * @param crypto            the crypto object to checksum with
     * @param ekmPolicy         the policy that selects the hmac key
     * @throws KLMException     General KLM error.
     */   
    KeyBlob(byte[] id, int offset, int length, int type, EkmCryptaSuite crypto,
    	Byte ekmPolicy) throws KLMException {
    	this.debug.entry(strings[18], className, strings[22]);
        
        if (type == 1073) {
            switch (ekmPolicy.intValue()) {
            case 0:
                key = EkmKeyPolicy.byteA;
                break;
            case 1:
                key = EkmKeyPolicy.byteECB;
                break;
            case 2:
                key = EkmKeyPolicy.byteCBC;
                break;
            default:
                key = EkmKeyPolicy.toBytes(strings[32]);
            }
            
            blob = new byte[32+4];
            this.length = new BigInteger(strings[34]);
            int counter = 0;
            
            // Header 0x04 == 4 signifies checksum, 0x31 == 49 hmac
        	blob[counter] = (byte) 0x04;
        	counter++;
        	blob[counter] = (byte) 0x31;
        	counter++;
            
            // Length of the checksum length - 20 bytes for hmac
            blob[counter] = 0;
            counter++;
            blob[counter] = 20; 
            counter++;
            
            byte[] hmac = crypto.hmac(strings[15], key, id, offset, length);

            System.arraycopy(hmac, 0, blob, counter, hmac.length);
        }
        this.debug.exit(strings[18], className, strings[24]);
    }

    /**
     * Turns blob bytes into identifiable components.
     * @param id            given blob bytes
     * @param offset        given offset to start at.
     * @throws KLMException General KLM error.
     */
    KeyBlob(byte[] id, int offset) throws KLMException{
        this.debug.entry(strings[18], className, strings[35]);
        
        int counter = offset;
        
		if (id[offset] == (byte) 0x00 && id[offset+1] == (byte) 0x00 &&
			(id[offset+2] != (byte) 0x00 || id[offset+3] != (byte) 0x00)) {
			
			this.debug.exit(strings[18], className, strings[41], strings[37]);
			throw new KLMException (
				2, 1, strings[10]);
		}
        
        /*
         * Blob layout:
         *
         * <encoding marker> 
         * <encoding type> 
         * <length byte 0> 
         * <length byte 1> 
         * <checksum byte 0>
         * <checksum byte 1>
         * ...
         */
		if (id[offset] == (byte) 0x04 && id[offset+1] == (byte) 0x31) {

    		header[0] = id[counter];
        	counter += 1;
    		header[1] = id[counter];
        	counter += 1;
        	
            byte[] lenght = new byte[2];
            
            lenght[0] = id[counter];
            counter += 1;
            lenght[1] = id[counter];
            counter += 1;
            
            keyLength = new BigInteger(1, lenght);
            
        	if (keyLength.intValue() != 0) {
                checkValue = new byte[keyLength.intValue()];
                System.arraycopy(id, counter, checkValue, 0, keyLength.intValue());
        	}
        	
            length = keyLength.add(new BigInteger(""));
            blob = new byte[length.intValue()];
            System.arraycopy(id, offset, blob, 0, length.intValue());
            
    		this.debug.exit(strings[18], className, strings[41]);
            return;
		} else if ((id[offset] == (byte) 0x04 || id[offset] == (byte) 0x00) && id[offset+1] <= (byte) 0x00) {

    		header[0] = id[counter];
        	counter += 1;
    		header[1] = id[counter];
        	counter += 1;
        	
            byte[] lenght = new byte[2];
            
            lenght[0] = id[counter];
            counter += 1;
            lenght[1] = id[counter];
            counter += 1;
            
            keyLength = new BigInteger(1, lenght);
            
        	if (keyLength.intValue() != 0) {
                checkValue = new byte[keyLength.intValue()];
                System.arraycopy(id, counter, checkValue, 0, keyLength.intValue());
        	}
        	
            length = keyLength.add(new BigInteger(""));
            blob = new byte[length.intValue()];
            System.arraycopy(id, offset, blob, 0, length.intValue());
            
    		this.debug.exit(strings[18], className, strings[41]);
            return;
		}
		
		// Unknown header
		this.debug.exit(strings[18], className, strings[41], strings[16]);
        throw new KLMException (
            2, 20, strings[26]);
    }

    /**
     * Gives the byte length.
     * @return  byte length.
     */
    int getLength(){
        this.debug.entry(strings[18], className, strings[36]);
        this.debug.exit(strings[18], className, strings[7]);
        return length.intValue();	
    } 
    
    /**
     * Gives the object as bytes.
     * @return  the object as bytes.
     */
    byte[] getBlob(){
        this.debug.entry(strings[18], className, strings[38]);
        this.debug.exit(strings[18], className, strings[3]);
        return blob;
    }

    /**
     * Gives the checksum length.
     * @return  checksum length.
     */
    int getKeyLength(){
    	this.debug.entry(strings[18], className, strings[42]);
        this.debug.exit(strings[18], className, strings[12]);
    	return keyLength.intValue();
    } 
    
    /**
     * Returns the header value.
     * @return the two byte header value.
     */
    byte[] getHeader(){
    	this.debug.entry(strings[39], className, strings[0]);
        this.debug.exit(strings[18], className, strings[14]);
    	return header;
    }

    // Returns the blob size for the given key type
    static int sizeFor(int keyType) throws KLMException {
        int ret = 4;
        switch (keyType) {
        	case 0:
        		break;
        	case 1024:
        		ret += 32;
        		break;
        	default:
                throw new KLMException (2, 20, 
                    strings[40]+keyType);
        }
        return ret;
    }
    
    /**
     * Verifies whether the checksums match. 
     * @param id            the id of the object being verified
     * @param offset        offset to the object
     * @param length        byte length of the object
     * @param crypto        the crypto object to verify with
     * @return              true if checksum is verified, otherwise false 
     * @throws KLMException General KLM error.
     */
    boolean verifyChecksum(byte[] id, int offset, int length, EkmCryptaSuite crypto) 
    	throws KLMException {
    	
    	this.debug.entry(strings[18], className, strings[28]);
    	if (header[0] == (byte) 0x04 && header[1] == (byte) 0x00) { 
    		byte[] newHash = crypto.digest(strings[20], id, offset, length);
    		
    		if (newHash.length == keyLength.intValue()) {
                for (int i=0; i<newHash.length; i++) {
                    if (newHash[i] != checkValue[i]) {
                    	this.debug.exit(strings[18], className, strings[23], 
                    		strings[25]);
                        return false;
                    }
                }
                this.debug.exit(strings[18], className, strings[4], 
            		strings[31]);
                return true;
    		}
    	} else if (header[0] == (byte) 0x00 && header[1] == (byte) 0x00) {
    		this.debug.exit(strings[18], className, strings[33], 
        		strings[30]);
        	return true;
    	}
        this.debug.exit(strings[18], className, strings[2], 
			strings[8]);
        return false;
    }
    
    /**
     * Verifies the policy type.
     * @param id                the object being verified
     * @param offset            offset
     * @param length            length
     * @param crypto            process for using crypto function
     * @param p                 the given policy
     * @return                  true if the mac is verified, otherwise false
     * @throws KLMException     General KLM error.
     */
    boolean verifyKeyType(byte[] id, int offset, int length, EkmCryptaSuite crypto, 
    	Byte p) throws KLMException {

        this.debug.entry(strings[18], className, strings[2]);
        
		// Set the key value
		switch (p.intValue()) {
		case 0:
			this.key = EkmKeyPolicy.byteA;
			break;
		case 1:
			this.key = EkmKeyPolicy.byteECB;
			break;
		case 2:
			this.key = EkmKeyPolicy.byteCBC;
			break;
		default:
			this.key = EkmKeyPolicy.toBytes(strings[17]);
	        this.debug.trace(strings[21], className, strings[5], strings[9]);
	        this.debug.trace(strings[13], className, strings[5], strings[1]+p);
		}

    	if (header[0] == (byte) 0x04 && header[1] == (byte) 0x31) {
            this.debug.exit(strings[18], className, strings[5], strings[29]);
    		byte[] idSmall = new byte[length];
    		System.arraycopy(id, offset, idSmall, 0, length);
    		return crypto.verifyMac(strings[11], this.key, idSmall, checkValue);
    	}
        this.debug.exit(strings[18], className, strings[2], 
			strings[8]);
        return false;
    }
}
