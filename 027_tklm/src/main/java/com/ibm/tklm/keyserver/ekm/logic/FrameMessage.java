/*
 * Builds an outgoing frame as a byte array and keeps each header value it writes in a field, so
 * the package-private getters can return them without reading the array. The constructor stores
 * the code and then calls buildFrame, which fills fixed positions: a marker at index 0, constants
 * at 1 and 2, the code at 3, the two reserved bytes at 7 and 8, and the flag at 9. Every method
 * brackets its work with entry and exit calls on the shared debug singleton.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class FrameMessage
{
    byte marker;
    byte type;
    byte code;
    byte[] reserved = new byte[2];
    byte flag;
    /**
     * Created by buildFrame, with size holding its length; indexes 4 to 6 and anything past 9 are
     * never written and stay zero from allocation.
     */
    byte[] frame;
    BigInteger size;

    private KMSDebug debugger = KMSDebug.getInstance();
    private static String logSource;
    private static final String[] STRINGS;

    /**
     * Fills the eleven method labels used in debug calls, and the log source, by passing each
     * constant through mask and then unmask.
     */
    static
    {
        String[] strings = new String[11];
        for(int idx = 0; idx < strings.length; idx++)
        {
            strings[idx] = unmask(mask(""));
        }
        STRINGS = strings;
        logSource = unmask(mask(""));
    }

    FrameMessage(byte code) throws KLMException
    {
        debugger.entry(STRINGS[1], logSource, STRINGS[5]);
        this.code = code;

        buildFrame(this.code);

        debugger.exit(STRINGS[1], logSource, STRINGS[5]);
    }

    void buildFrame(byte code)
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[9]);
        // The frame length comes from a string constant parsed as a BigInteger, and it must be at
        // least 10 because buildFrame writes index 9.
        size = new BigInteger(STRINGS[8]);
		frame = new byte[size.intValue()];

        frame[0] = 90;
		marker = 90;

        frame[1] = 8;
        frame[2] = 37;
		type = 37;

        frame[3] = code;

        reserved[0] = -1;
		reserved[1] = -1;
        // Copies the two reserved bytes into indexes 7 and 8, so later changes to the reserved
        // array do not reach frame.
        System.arraycopy(reserved, 0, frame, 7, 2);

        flag = 0;
        frame[9] = flag;
		debugger.exit(STRINGS[1], logSource, STRINGS[9]);
    }

    int getSize()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[10]);
		debugger.exit(STRINGS[1], logSource, STRINGS[10]);
		return size.intValue();
	}

    byte getMarker()
	{
		debugger.entry(STRINGS[1], logSource, STRINGS[4]);
		debugger.exit(STRINGS[1], logSource, STRINGS[4]);
		return marker;
	}

	byte getType()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[0]);
		debugger.exit(STRINGS[1], logSource, STRINGS[0]);
		return type;
	}

    byte getCode()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[2]);
		debugger.exit(STRINGS[1], logSource, STRINGS[2]);
		return code;
	}

    byte[] getReserved()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[7]);
		debugger.exit(STRINGS[1], logSource, STRINGS[7]);
		// Returns the field's own array, so a caller's writes change the reserved bytes held here
		// but not the frame that was already built.
		return reserved;
	}

    byte getFlag()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[3]);
		debugger.exit(STRINGS[1], logSource, STRINGS[3]);
		return flag;
	}

    byte[] getFrame()
    {
		debugger.entry(STRINGS[1], logSource, STRINGS[6]);
		debugger.exit(STRINGS[1], logSource, STRINGS[6]);
		// Returns the internal array itself, so callers share it with this object.
		return frame;
	}

    // First step of restoring a masked string constant
    private static char[] mask(String str)
    {
         char[] buf = str.toCharArray();
         // Only a one-character string has its character XORed with 0xd; longer strings pass
         // through unchanged, so unmask does all the work for them.
         if(buf.length == 1)
             buf[0] ^= 0xd;
         return buf;
    }

    // Second step of restoring a masked string constant
    private static String unmask(char[] buf)
    {
         for(int i = 0; i < buf.length; i++)
         {
                int key;
                // The key depends on the character position modulo 5, so positions 0 and 5 use the
                // same key, and XOR with the same key a second time restores the input.
                switch(i % 5)
                {
                    case 0: key = 10; break;
                    case 1: key = 35; break;
                    case 2: key = 34; break;
                    case 3: key = 79; break;
                    default: key = 13;
                }
                buf[i] ^= key;
         }

         return new String(buf).intern();
    }
	
}
