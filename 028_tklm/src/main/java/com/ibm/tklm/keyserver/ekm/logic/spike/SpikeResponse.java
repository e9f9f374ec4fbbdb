package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.message.Session;

import java.math.BigInteger;

/**
 * The SpikeResponse class contains the response from the KMS.
 * 
 */
public class SpikeResponse {

    BigInteger              prime;
    BigInteger              generator;
    Block block = null;
    Header                  header;
    byte[]                  nonce;
    byte[]                  rawMessage2;
    Record record;
    SpikeMessage                      trailer;

    private KMSDebug debug3 = KMSDebug.getInstance();
    static {
        // decode the string table used for the trace output
        String sa[] = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0005';
        int pos = -1;
        int key = 122;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            sa[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0006';
            pos = -1;
            key = 33;
            secondPart = true;
        }
        decodedStrings2 = sa;
        logSource2 = sa[8];
    }

    private static String logSource2;
    private static final String decodedStrings2[];

    /**
     * Creates a new instance of SpikeResponse based upon the message.
     * 
     * @param message
     * @param crypto used in the parsing
     * @param session live session
     * @exception KLMException if there are any failures in the parsing
     */
    SpikeResponse (byte[] message, CryptoHelper crypto, Session session) throws KLMException {
        debug3.entry(decodedStrings2[2], logSource2, decodedStrings2[15]);
        
        // keep a copy of the original message
        rawMessage2 = new byte[message.length];
        System.arraycopy(message, 0, rawMessage2, 0, message.length);
        
        parse(message, crypto, session);
        
        debug3.exit(decodedStrings2[0], logSource2, decodedStrings2[14]);
    }

    /**
     * Main parsing method that parses the method based upon a static format.
     * 
     * @param message
     * @param crypto
     * @param session
     * @exception KLMException if there are any failures in the parsing
     */
    void parse(byte[] message, CryptoHelper crypto, Session session) throws KLMException {
        debug3.entry(decodedStrings2[0], logSource2, decodedStrings2[17]);
        
        // parse the header
        header = new Header(message);

        int eap = header.getEndOffset();
        // next tag
        try {

            debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19], decodedStrings2[1] + eap);

            // verify that the tag is 0x2020
            if (message[eap] != 0x20 ||
                message[eap+1] != 0x20) {
                debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19], decodedStrings2[18]);

                throw new KLMException(2, 1, decodedStrings2[10], new Object[] { decodedStrings2[21] });
            }
            
            // skip the tag
            eap += 2;

            // read two bytes (big endian)
            byte[] buf2 = new byte[2];
            System.arraycopy(message, eap, buf2, 0, 2);
            BigInteger bigFlag = new BigInteger(buf2);
            // skip these two bytes and the two bytes after them
            eap += 4;
            
            // read the length (big endian)
            buf2 = new byte[2];
            System.arraycopy(message, eap, buf2, 0, 2);
            BigInteger recordLength = new BigInteger(buf2);
            eap += 2;
            
            debug3.trace(decodedStrings2[6], logSource2, decodedStrings2[19], decodedStrings2[11] + eap);
            debug3.trace(decodedStrings2[13], logSource2, decodedStrings2[19], decodedStrings2[12] + recordLength.intValue());
            
            // read the Record
            record = new Record(message, eap, recordLength.intValue());
            eap += recordLength.intValue();
            debug3.trace(decodedStrings2[13], logSource2, decodedStrings2[19], decodedStrings2[20] + eap);
            
            // nonce
            int len1 = 8;
            nonce = new byte[len1];
            System.arraycopy(message, eap, nonce, 0, len1);
            eap += len1;
            debug3.trace(decodedStrings2[13], logSource2, decodedStrings2[19], decodedStrings2[22] + eap);
            
           // trailer
            trailer = new SpikeMessage(message, eap, crypto, session);
            eap += trailer.getBufferLength();

            // next tag
            SpikeMessage2 spike2Msg = null;            
            // check for optional attributes tag
            if (message[eap] == 0x30 &&
                message[eap+1] == 0x10) {
                debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19], decodedStrings2[16]);
                
                eap += 2;
                
                 // read the length of the attributes
                 buf2 = new byte[2];
                 System.arraycopy(message, eap, buf2, 0, 2);
                 eap += 2;
                 BigInteger attLen = new BigInteger(buf2);
                 debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19],  decodedStrings2[3] + attLen.intValue());
                 
                 // skip the attributes
                 eap += attLen.intValue();
                 
                 spike2Msg = new SpikeMessage2(message, eap);
            }
            else {
                spike2Msg = new SpikeMessage2(message, eap);
            }
           
            boolean authed = spike2Msg.verify(message, 8, header.getMessageLength().intValue(), crypto, header.block.getKey()); 
              
            if (!authed) {
                           
            	            debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19], decodedStrings2[9] + header.block.getKey());
                            
        
            	            debug3.trace(decodedStrings2[0], logSource2, decodedStrings2[19], decodedStrings2[7]);
        	
            	            throw new KLMException(2, 2, MessageCatalog.getBundle().getString(decodedStrings2[4]));
            	            
            } // end if authed
                           
            
        } // end try
        catch (KLMException k) {
            throw k;
        }
        
        debug3.exit(decodedStrings2[0], logSource2, decodedStrings2[5]);
        debug3.exit(decodedStrings2[0], logSource2, decodedStrings2[19]);

    }
    
    /**
     * gets the header
     * 
     * @returns header
     */
    Header getResult() {
        return header;
    }

    /**
     * gets the prime
     * 
     * @returns prime
     */
    BigInteger getHeader() {
        return prime;
    }

    /**
     * gets the generator
     * 
     * @returns generator
     */
    BigInteger getPrime() {
        return generator;
    }

    /**
     * gets the record
     * 
     * @returns record
     */
    Record getGenerator() {
        return record;
    }

    /**
     * gets the trailer
     * 
     * @returns trailer
     */
    SpikeMessage getTotalLength() {
        return trailer;
    }

    /**
     * gets the raw nonce
     * 
     * @returns nonce
     */
    byte[] getNonce() {
        return nonce;
    }
    
    /**
     * returns the raw message
     * 
     * @returns message
     */
    byte[] getRawMessage() {
        return rawMessage2;
    }
    
    int getTotalLength2() {
        return block.getLength() + 8;
    }

}
