package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.message.RecordException;
import com.ibm.tklm.keyserver.ekm.message.Session;

import java.math.BigInteger;

/**
 * Encapsulates a Spike Query message to/from the KMS
 */
public class SpikeRequest {
    
    private KMSDebug debug = KMSDebug.getInstance();

	private static String logSource;
	private static final String decodedStrings[];

	static {
	    // decode the string table used for the trace output
	    String sa[] = new String[17];
	    int count = 0;
	    String packed = "";
	    int packedLength = packed.length();
	    char segmentLength = '$';
	    int pos = -1;
	    int key = 80;
	    boolean secondPart = false;
	    while (true) {
	        pos++;
	        char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
	        int idx = 0;
	        do {
	            int mask;
	            switch (idx % 7) {
	                case 0:
	                    mask = 84;
	                    break;
	                case 1:
	                    mask = 96;
	                    break;
	                case 2:
	                    mask = 117;
	                    break;
	                case 3:
	                    mask = 17;
	                    break;
	                case 4:
	                    mask = 2;
	                    break;
	                case 5:
	                    mask = 102;
	                    break;
	                default:
	                    mask = 6;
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
	        segmentLength = '\u0005';
	        pos = -1;
	        key = 46;
	        secondPart = true;
	    }
	    decodedStrings = sa;
	    logSource = sa[12];
	}
    
    // the byte[] that makes up the spike message
    byte rawMessage[];
    
    // the block that makes up the message
    Block block = null;
   
    BigInteger              prime;
    BigInteger              generator;
    
    // the result
    Object result = null;
    
   
	/**
     * Creates a new instance of SpikeRequest based upon the message.
     * 
     * @param message
     * @param crypto used for crypto support in the parsing
     * @param session live session for this request
     * @param mode the mode for the query
     * @exception RecordException if there are any failures in the parsing
     * @exception KLMException if there are any failures in the parsing
     */
    SpikeRequest (byte[] message, CryptoHelper crypto, Session session, int mode) throws RecordException, KLMException{
        debug.entry(decodedStrings[15], logSource, decodedStrings[9]);
        
        // keep a copy of the original message
        rawMessage = new byte[message.length];
        System.arraycopy(message, 0, rawMessage, 0, message.length);
        
        parse(message, crypto, session, mode);
        
        debug.exit(decodedStrings[15], logSource, decodedStrings[10]);

    }
    
    // header
    Header          header;
    
  
    /**
     * Main parsing method that parses the method based upon a static format.
     * 
     * @param message
     * @param crypto
     * @param session
     * @param mode
     * @exception RecordException if there are any failures in the parsing
     * @exception KLMException if there are any failures in the parsing
     */
    void parse(byte[] message, CryptoHelper crypto, Session session, int mode) throws RecordException, KLMException{
        debug.entry(decodedStrings[13], logSource, decodedStrings[11]);
        
        // initial header
        header = new Header(message);
        int eap = header.getEndOffset();
        
        // store the block
        block = header.getBlock();
        
        // next tag
        try {
            
            debug.trace(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[4] + eap);

            // verify that the tag is 0x2100
            if (message[eap] != 0x21 ||
            	message[eap+1] != 0x00 ) {
            	debug.exit(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[7]);
            	throw new KLMException(2, 1, decodedStrings[16], new Object [] { decodedStrings[2]});
            }
            
            // skip the tag
            eap += 2;
           
            // read the length (big endian)
            byte[] buf2 = new byte[2];
            System.arraycopy(message, eap, buf2, 0, 2);
            BigInteger receivedLength = new BigInteger(buf2);

            eap += 2;
           
            debug.trace(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[1] + receivedLength.intValue());
            
            if (mode == 0x21) {
                try {
                    // read the Attribute
                    Attribute attribute = new Attribute(message, eap);
                    result = attribute;
                    eap+=attribute.getLength();
                }
                catch (KLMException k) {
                    debug.trace(decodedStrings[15], logSource, decodedStrings[5], k);
                    throw new KLMException (k);
                }
            }
            else {
                try {
                    // read the Session
                  
                	session.load(message, eap);
                    eap+=receivedLength.intValue();
                    debug.trace(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[8] + session.getId());
                }
                catch (RecordException r) {
                    debug.trace(decodedStrings[15], logSource, decodedStrings[5], r);
                    throw r;
                }
                catch (Exception e) {
                    debug.trace(decodedStrings[15], logSource, decodedStrings[5], e);
                    throw new KLMException (e);
                }
            }
            
            
            SpikeMessage2 spike2Msg = null;
            
            
            // check for optional attributes tag
            if (message[eap] == 0x30 &&
                message[eap+1] == 0x10 ) {
                debug.trace(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[6]);

                // this tag is present - skip it and the length
                Tag attributesTag = new Tag(message, eap);
                eap += attributesTag.getLength();
            }
            else {
            	 debug.trace(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[3]);

               
            }
           
            // validate the tokens from the message
              spike2Msg = new SpikeMessage2(message, eap);
           
            boolean authed = spike2Msg.verify(message, 8, header.getMessageLength().intValue(), crypto, block.getKey()); 
              
            if (!authed) {
                           
            	debug.exit(decodedStrings[15], logSource, decodedStrings[5], decodedStrings[0]);
                            
                throw new KLMException(2, 2, MessageCatalog.getBundle().getString(decodedStrings[14]));
            } // end if authed
           
   
            
        } // end try
        catch (KLMException k) {
            throw k;
        }
                
        debug.exit(decodedStrings[15], logSource, decodedStrings[5]);
        
    }
    
    
    /**
     * gets the result from the query
     * 
     * @returns result
     */
    Object getResult() {
        return result;
    }
    
    /**
     * gets the header
     * 
     * @returns header
     */
    Header getHeader() {
        return header;
    }
    
    /**
     * gets the prime
     * 
     * @returns prime 
     */
    BigInteger getPrime() {
        return prime;
    }
    
    /**
     * gets the generator
     * 
     * @returns generator
     */
    BigInteger getGenerator() {
        return generator;
    }
    
    /**
     * gets the length of the total message from the starting offset.
     * it includes the size of the header and the length value and
     * the remaining length.
     * 
     * @returns the total length
     */
    int getTotalLength() {
        return block.getLength() + 8;
    }
    
}
