/*
 * Encodes and decodes a length-prefixed message made of a two-byte header, a two-byte body length
 * and a body. Building with a String sets the second header byte to 20 when a payload is also
 * passed, or to 16 when it is not, and writes the text as the body; building with null text writes
 * the payload bytes under header byte 18. Parsing accepts only a first header byte of 25 with one
 * of six second-byte values and checks the declared lengths against the buffer. It then copies the
 * message and either decodes text for 16, 20, 48 and 49 or copies raw bytes for 18. Header value 0
 * is accepted but leaves both text and payload null.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class TextMessage
{
    byte[] header = new byte[2];
    BigInteger bodyLength;
    String text = null;
    byte[] payload;
    byte[] message;
    BigInteger totalLength;

    private KMSDebug debugger = KMSDebug.getInstance();
    private static String logSource;
    private static final String[] STRINGS;

    static
    {
        // Fills the fifteen method labels and the log source through mask and then unmask, as in
        // the sibling message classes.
        String[] strings = new String[15];
        for(int idx = 0; idx < strings.length; idx++)
        {
            strings[idx] = unmask(mask(""));
        }
        STRINGS = strings;
        logSource = unmask(mask(""));
    }

    public TextMessage(String text, byte[] payload)
            throws KLMException
    {

        debugger.entry(STRINGS[0], logSource, STRINGS[13]);
        // When text is non-null, the payload argument only selects the header byte; its bytes are
        // neither stored nor written.
        if(text != null)
        {
            header[0] = 25;
            if(payload != null)
                header[1] = 20;
            else
                header[1] = 16;
            this.text = text;
            // The length field holds the character count, and exactly that many bytes of the
            // encoded text are copied, giving a message of 4 plus that count: "abc" yields 7 bytes
            // with a length field of 3.
            bodyLength = new BigInteger("" + text.length());
            totalLength = new BigInteger("" + (header.length+2+text.length()));
            message = new byte[header.length+2+text.length()];
            System.arraycopy(header, 0, message, 0, header.length);

            final int FIXED_LENGTH = 2;
            System.arraycopy(
                    EkmSettings.intToFixedBytes(bodyLength.intValue(), FIXED_LENGTH),
                    0, message, header.length, FIXED_LENGTH);

            try
            {
                // If the named charset is unsupported, the platform default encoding is used
                // instead.
                System.arraycopy(text.getBytes(STRINGS[14]), 0, message, header.length+2, text.length());
            }
            catch(UnsupportedEncodingException e)
            {
                System.arraycopy(text.getBytes(), 0, message, header.length+2, text.length());
            }
        }
        else
        {
            // With null text the payload must be non-null, because its length is read directly.
            header[0] = 25;
            header[1] = 18;
            this.payload = payload;
            bodyLength = new BigInteger("" + payload.length);
            totalLength = new BigInteger("" + (header.length+2+payload.length));
            message = new byte[header.length+2+payload.length];
            System.arraycopy(header, 0, message, 0, header.length);

            final int FIXED_LENGTH = 2;
            System.arraycopy(
                    EkmSettings.intToFixedBytes(bodyLength.intValue(), FIXED_LENGTH),
                    0, message, header.length, FIXED_LENGTH);

            System.arraycopy(payload, 0, message, header.length+2, payload.length);
        }

        debugger.exit(STRINGS[0], logSource, STRINGS[13]);
    }

    public TextMessage(byte[] buf, int offset)
    throws KLMException
    {
        debugger.entry(STRINGS[0], logSource, STRINGS[10]);
        parse(buf, offset);
		
		debugger.exit(STRINGS[0], logSource, STRINGS[10]);
    }

    void parse(byte[] buf, int offset)
    throws KLMException
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[4]);
		// off advances through the header and length bytes while offset stays at the message start
		// for the final copy.
		int off = offset;
        // This check only ensures that the two header bytes and the two length bytes are present;
        // the body is checked once its length has been read.
        if(buf == null || offset < 0 || offset > buf.length
                || buf.length - offset < header.length + 2)
        {
            debugger.exit(STRINGS[0], logSource, STRINGS[4], STRINGS[8]);
            throw new KLMException(2, 1, STRINGS[6]);
        }
        System.arraycopy(buf, off, header, 0, header.length);
        off += header.length;


		if(header[0]==25
            &&(header[1]==0 ||
			header[1]==16 ||
			header[1]==18 ||
            header[1]==20 ||
            header[1]==48 ||
            header[1]==49))
        {
            byte[] bodyLengthB = new byte[2];
            bodyLengthB[0] = buf[off++];
            bodyLengthB[1] = buf[off++];
            bodyLength = new BigInteger(bodyLengthB);
            // totalLength is the body length plus a parsed string constant, and it sets how many
            // bytes starting at offset are copied into message.
            totalLength = bodyLength.add(new BigInteger(""));
            // Rejects negative lengths (for example 0xFF 0xFF reads as -1) and any length that
            // runs past the buffer. totalLength is measured from offset, and bodyLength from off,
            // which is offset plus 4. With a 10-byte buffer and offset 0, a body length of 7
            // exceeds the 6 remaining bytes and throws.
            if(bodyLength.signum() < 0
                    || totalLength.signum() < 0
                    || totalLength.compareTo(BigInteger.valueOf(buf.length - offset)) > 0
                    || bodyLength.compareTo(BigInteger.valueOf(buf.length - off)) > 0)
            {
                debugger.exit(STRINGS[0], logSource, STRINGS[4], STRINGS[8]);
                throw new KLMException(2, 1, STRINGS[6]);
            }
            message = new byte[totalLength.intValue()];
            System.arraycopy(buf, offset, message, 0, totalLength.intValue());
            // A zero body length leaves both text and payload null, even for text header values.
            if(bodyLength.intValue()>0)
            {
                if(header[1]==16 ||
                   header[1]==20 ||
                   header[1]==48 ||
                   header[1]==49)
				{
					try
					{
                        // Decodes bodyLength bytes starting just after the length field, using a
                        // charset named by a string constant; an unsupported name becomes a
                        // KLMException with code 99.
                        text=new String(buf, off, bodyLength.intValue(), STRINGS[5]);
					}
					catch(UnsupportedEncodingException e)
					{
                        debugger.exit(STRINGS[0], logSource, STRINGS[3], STRINGS[7] + e.getMessage());

						throw new KLMException(2, 99,
						e.getMessage());
					}
				}
				else if(header[1]==18)
				{
					// Header 18 carries raw bytes, which are copied out unchanged.
					payload=new byte[bodyLength.intValue()];
                	System.arraycopy(buf, off, payload, 0, payload.length);
				}
            }
			debugger.exit(STRINGS[0], logSource, STRINGS[4]);
        }
        else
        {
            debugger.exit(STRINGS[0], logSource, STRINGS[4], STRINGS[8]);
			throw new KLMException(2, 1, STRINGS[6]);
        }

    }

    String getText()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[1]);
		debugger.exit(STRINGS[0], logSource, STRINGS[1]);
        return text;
    }

    byte[] getPayload()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[9]);
		debugger.exit(STRINGS[0], logSource, STRINGS[9]);
        return payload;
    }

    byte[] getHeader()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[11]);
		debugger.exit(STRINGS[0], logSource, STRINGS[11]);
        // Returns the internal header array, which parse overwrites in place.
        return header;
    }

    int getTotalLength()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[2]);
		debugger.exit(STRINGS[0], logSource, STRINGS[2]);
        return totalLength.intValue();
    }

    byte[] getMessage()
    {
		debugger.entry(STRINGS[0], logSource, STRINGS[12]);
		debugger.exit(STRINGS[0], logSource, STRINGS[12]);
        return message;
    }

    // First step of restoring a masked string constant
    private static char[] mask(String str)
    {
         char[] buf = str.toCharArray();
         // Only a one-character string has its character XORed with 0x30; longer strings pass
         // through unchanged.
         if(buf.length == 1)
             buf[0] ^= 0x30;
         return buf;
    }

    // Second step of restoring a masked string constant
    private static String unmask(char[] buf)
    {
         for(int i = 0; i < buf.length; i++)
         {
                int key;
                // The XOR key depends on the position modulo 5, and XOR with the same key twice
                // restores the character.
                switch(i % 5)
                {
                    case 0: key = 116; break;
                    case 1: key = 10; break;
                    case 2: key = 75; break;
                    case 3: key = 26; break;
                    default: key = 48;
                }
                buf[i] ^= key;
         }

         return new String(buf).intern();
    }
        
}
