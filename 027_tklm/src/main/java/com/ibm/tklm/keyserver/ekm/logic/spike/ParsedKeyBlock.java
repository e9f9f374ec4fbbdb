package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

/**
* Internal helper class that can be used to access all the keyblock object
* structures with all the pieces. When constructing this object, the bytes
* are parsed, the objects are constructed and the payload is verified.
*
*/
public class ParsedKeyBlock {
    KeyBlock2 header = null;
    Object keyObject = null;
    SpikeMessage3 block;
    BigInteger totalLength;
    BigInteger bodyLength;
    byte rawBytes[];

    // debug facilities
    private KMSDebug debug = KMSDebug.getInstance();

    /**
     * Instantiate an object with the byte message received.
     * 
     * @param bytes
     *            The bytes received by the server
     * @param crypto
     *            The crypto object used to validate the payload
     * @param currentSession
     *            The current ekm communication session.
     * @param cmdId
     *            The command id of the message.
     * 
     * @exception EkmException
     *                detects protocol error
     * @exception KLMException
     */
    ParsedKeyBlock(byte bytes[], EkmCrypto crypto, ProtocolSession currentSession, int cmdId) throws EkmException, KLMException {
        debug.entry(STRINGS[1], traceComponent, STRINGS[0]);


        this.rawBytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.rawBytes, 0, bytes.length);

        this.parse(bytes, crypto, currentSession, cmdId);
        debug.exit(STRINGS[1], traceComponent, STRINGS[0]);

    }

    /**
     * Parses the bytes given to construct the objects in this class.
     * 
     * @param bytes
     *            The bytes received by the server
     * @param crypto
     *            The crypto object used to validate the payload
     * @param currentSession
     *            The current ekm communication session.
     * @exception EkmException
     *                detects protocol error
     */
    void parse(byte bytes[], EkmCrypto crypto, ProtocolSession currentSession, int cmdId) 
    throws EkmException, KLMException {

        final String methodName = STRINGS[12];
        debug.entry(STRINGS[1], traceComponent, methodName);

        //Process outside headers and decode payload
        block = new SpikeMessage3(bytes);
        int currentIndex = block.getLength();

        //Extract payload structure
        header = block.getPayload();
        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[11] + currentIndex);

        //obtain the item list and verify boundary
        if ((bytes[currentIndex] != (byte)0x21) || (bytes[currentIndex + 1] != (byte)0x00))
        {
            debug.exit(STRINGS[1], traceComponent, methodName, STRINGS[10]);
            throw new KLMException(2, 1, STRINGS[9], new Object[]{STRINGS[8]});
        }

        currentIndex += 2;
        byte itemListLengthBytes[] = new byte[2];
        System.arraycopy(bytes,currentIndex,itemListLengthBytes,0,2);
        BigInteger itemListLength = new BigInteger(itemListLengthBytes);
        currentIndex +=2;

        debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[7] + itemListLength.intValue());

        if(cmdId == 33){
        	//parse the embedded key block
        	KeyBlock knewKeyBlock = null;
        	try {
        		knewKeyBlock = new KeyBlock(bytes,currentIndex);
        		this.keyObject = knewKeyBlock;
        		currentIndex += knewKeyBlock.getSize();
        	}catch(KLMException e){
        		debug.trace(STRINGS[1], traceComponent, methodName, e);
        		throw new KLMException(e);
        	}
        	
        }else{
        //Now process payload list
            try{
                //let the session process the item list
                currentSession.processMessage(bytes,currentIndex);
                //adds item list size
                currentIndex += itemListLength.intValue();
                debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[6] + currentSession.getSessionId());

            } catch (EkmException ekme) {
                        debug.trace(STRINGS[1], traceComponent, methodName, ekme);
                        throw ekme;
            } catch (Exception e) {
                        debug.trace(STRINGS[1], traceComponent, methodName, e);
                        throw new KLMException(e);
            }
        }

        //Skip rule identifiers if present
        if ((bytes[currentIndex] != (byte)0x30) || (bytes[currentIndex + 1] != (byte)0x10)) {
            debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[4]);
        }else {
                debug.trace(STRINGS[1], traceComponent, methodName, STRINGS[5]);
                RecordHeader rh = new RecordHeader(bytes,currentIndex);
                currentIndex += rh.getRecordLength();
        }
        
        //Receive encrypted payload
        SpikeEnvelope2 envelope = new SpikeEnvelope2(bytes,currentIndex);

        boolean payloadOK = envelope.verifyPayload(
            bytes, 8,
            this.block.getSessionId().intValue(), crypto, this.header.getFlag2());

        if (!payloadOK) {
            debug.exit(STRINGS[1], traceComponent, methodName, STRINGS[3]);
            throw new KLMException(
                2, 
                2, 
                MessageCatalog.getInstance().getString(STRINGS[2])
            );
        }

        debug.exit(STRINGS[1], traceComponent, methodName);

    }

    /**
     * Provides access to the object encapsulated in this message
     * @return Object The protocol message being carried in this container.
     */
    Object getKeyObject() {
        return this.keyObject;
    }

    SpikeMessage3 getBlock() {
        return this.block;
    }

    BigInteger getTotalLength() {
        return this.totalLength;
    }

    BigInteger getBodyLength() {
        return this.bodyLength;
    }

    /**
     * returns the full size of the headerblock: the payload structure size
     * plus the encapsulation size (8).
     */
    int getHeaderSize() {
        return (this.header.getLength() + 8);
    }

    private static String traceComponent;
    private static final String STRINGS[];

    // decode the string table
    static 
    {
        String values[] = new String[13];
        String target[] = values;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true)
        {
            String decoded = decodeString(decodeChars(encoded));
            switch (state)
            {
            case 0:
                target[index] = decoded;
                target = values;
                index = 2;
                encoded = "";
                state = 1;
                continue;

            case 1:
                target[index] = decoded;
                target = values;
                index = 3;
                encoded = "";
                state = 2;
                continue;

            case 2:
                target[index] = decoded;
                target = values;
                index = 4;
                encoded = "";
                state = 3;
                continue;

            case 3:
                target[index] = decoded;
                target = values;
                index = 5;
                encoded = "";
                state = 4;
                continue;

            case 4:
                target[index] = decoded;
                target = values;
                index = 6;
                encoded = "";
                state = 5;
                continue;

            case 5:
                target[index] = decoded;
                target = values;
                index = 7;
                encoded = "";
                state = 6;
                continue;

            case 6:
                target[index] = decoded;
                target = values;
                index = 8;
                encoded = "";
                state = 7;
                continue;

            case 7:
                target[index] = decoded;
                target = values;
                index = 9;
                encoded = "";
                state = 8;
                continue;

            case 8:
                target[index] = decoded;
                target = values;
                index = 10;
                encoded = "";
                state = 9;
                continue;

            case 9:
                target[index] = decoded;
                target = values;
                index = 11;
                encoded = "";
                state = 10;
                continue;

            case 10:
                target[index] = decoded;
                target = values;
                index = 12;
                encoded = "";
                state = 11;
                continue;

            case 11:
                target[index] = decoded;
                STRINGS = values;
                traceComponent = decodeString(decodeChars(""));
                break;

            default:
                target[index] = decoded;
                target = values;
                index = 1;
                encoded = "";
                state = 0;
                continue;
            }
            break;
        }
    }

    private static char[] decodeChars(String s1)
    {
        char chars[] = s1.toCharArray();
        int length = chars.length;
        if (length >= 2)
            return chars;
        if (length != 0)
            chars[0] ^= 0x5d;
        return chars;
    }

    private static String decodeString(char chars[])
    {
        int length = chars.length;
        for (int index = 0; index < length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 99;
                break;

            case 1:
                key = 112;
                break;

            case 2:
                key = 49;
                break;

            case 3:
                key = 70;
                break;

            default:
                key = 93;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return (new String(chars)).intern();
    }
}
