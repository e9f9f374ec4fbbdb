package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/**
 * Helper class that builds a key block message carrying an already encrypted
 * payload, reusing the payload header of a parsed message.
 */
public class KeyBlockBuilder 
{

    SpikeMessage3 block;
    KeyBlock2 header;
    byte data[];

    BigInteger totalLength;
    BigInteger bodyLength;

    // debug facilities
    private KMSDebug debug = KMSDebug.getInstance();

    /**
     * Construct a key block builder and build the message.
     * 
     * @param firstMessage
     *            The SpikeMessage3 that is already parsed; its payload header
     *            is the base of the new key block header.
     * @param cryptoResult
     *            The encrypted payload bytes placed in the item list.
     * @param crypto
     *            The crypto object used to build the message envelope.
     * @exception KLMException
     * 
     * @see com.ibm.tklm.keyserver.ekm.logic.EkmCrypto
     */
    KeyBlockBuilder(SpikeMessage3 firstMessage, byte[] cryptoResult, EkmCrypto crypto) throws KLMException 
    {
        debug.entry(STRINGS[6], traceComponent, STRINGS[5]);

        this.build(firstMessage, cryptoResult, crypto);

        debug.exit(STRINGS[6], traceComponent, STRINGS[5]);
    }

    /**
     * Performs the actual work of constructing the message.
     * 
     * @param firstMessage
     *            The parsed message whose payload header is reused.
     * @param cryptoResult
     *            The encrypted payload bytes placed in the item list.
     * @param crypto
     *            The crypto object used to build the message envelope.
     * @exception KLMException
     * 
     * @see com.ibm.tklm.keyserver.ekm.logic.EkmCrypto
     */
    void build(SpikeMessage3 firstMessage, byte[] cryptoResult, EkmCrypto crypto) throws KLMException {
        final String methodName = STRINGS[3];

        debug.entry(STRINGS[0], traceComponent, methodName);

        // size of message length fields
        int frameHeaderSize = 4;

        int buildSize = 0;
        int itemListBody = 0;
        int messageEnvelopeSize = 0;

        //build the header message keyblock
        KeyBlock2 originalKeyBlock = firstMessage.getPayload();
        header = new KeyBlock2(originalKeyBlock, (byte) 0xA1, true);
        
        //Add header key block size to the build buffer
        buildSize = buildSize + frameHeaderSize + header.getLength();

        //adds item list marker and tag (2), item size (2), a zero field (2)
        //and encrypted item size (2).
        buildSize = buildSize + 2 + 2 + 2 + 2;
        
        //add size of the actual encrypted item
        buildSize = buildSize + cryptoResult.length;

        //frameHeaderSize is subtracted because the frame header is not
        //included in the body count.
        itemListBody = buildSize - frameHeaderSize;

        //add the message envelope size
        messageEnvelopeSize = SpikeEnvelope2.getHeaderLength(1073);
        buildSize = buildSize + messageEnvelopeSize;

        //Include frameHeaderSize once more for actual data length.
        data = new byte[buildSize + frameHeaderSize];
        totalLength = new BigInteger("" + buildSize);
        bodyLength = new BigInteger("" + itemListBody);

        int currentPosition = 0;

        /*
        ** Now add frame headers to the build buffer.
        */
        System.arraycopy(EkmSettings.intToFixedBytes(buildSize,4),0,data,currentPosition,4);
        currentPosition +=4;
        System.arraycopy(EkmSettings.intToFixedBytes(itemListBody,4),0,data,currentPosition,4);
        currentPosition +=4;

        System.arraycopy(header.getData(),0,data,currentPosition,header.getLength());
        currentPosition = currentPosition + header.getLength();

        //Indicate start of item list at offset position
        data[currentPosition] = (byte)0x20;
        currentPosition++;
        //tag goes in position right before the tag size goes.
        data[currentPosition] = (byte)0x20;
        currentPosition++;

        //build item tag size field
        System.arraycopy(EkmSettings.intToFixedBytes(cryptoResult.length + 4, 2), 0, data, currentPosition, 2);
        currentPosition +=2;
        //skip two bytes
        currentPosition +=2;
        

        debug.trace(STRINGS[0], traceComponent, STRINGS[2], String.valueOf(currentPosition));
        //Now add size field for first item in list.
        System.arraycopy(EkmSettings.intToFixedBytes(cryptoResult.length, 2),0, data,currentPosition,2);
        currentPosition +=2;
        
        debug.trace(STRINGS[0], traceComponent, STRINGS[1], String.valueOf(currentPosition));


        //insert the encrypted block into the build buffer
        System.arraycopy(cryptoResult, 0, data, currentPosition,cryptoResult.length);
        currentPosition += cryptoResult.length;

        /*
         * Construct the envelope from the buffer with the frame header,
         * the body length and the message id.
         */
        SpikeEnvelope2 envelope = new SpikeEnvelope2(data, 8, itemListBody, 1073, crypto, header.getFlag2());
        
        debug.trace(STRINGS[0], traceComponent, STRINGS[4], String.valueOf(currentPosition));

        System.arraycopy(envelope.getEncoded(),0,data,currentPosition,envelope.getTotalLength());

        this.block = new SpikeMessage3(data);
        
        debug.exit(STRINGS[0], traceComponent, methodName);

    }

    SpikeMessage3 getBlock()
    {
        return this.block;
    }

    BigInteger getTotalLength()
    {
        return this.totalLength;
    }

    BigInteger getBodyLength()
    {
        return this.bodyLength;
    }

    byte[] getData()
    {
        return this.data;
    }

    int getLength()
    {
      return this.data.length;
    }

    private static String traceComponent;
    private static final String STRINGS[];

    // decode the string table
    static 
    {
        String values[] = new String[7];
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
            chars[0] ^= 0x4a;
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
                key = 21;
                break;

            case 1:
                key = 9;
                break;

            case 2:
                key = 86;
                break;

            case 3:
                key = 15;
                break;

            default:
                key = 74;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return (new String(chars)).intern();
    }
}
