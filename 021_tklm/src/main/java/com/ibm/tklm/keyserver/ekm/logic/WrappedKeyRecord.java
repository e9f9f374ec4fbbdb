/*
 * Pairs a WrappedKey with the KeyDataBlock that follows it and keeps the bytes of both, key block
 * first. The four-argument constructor builds both parts from one label or provider data; the
 * byte-array constructor parses the key block at index and the data block immediately after it.
 * Because the data block's start depends on the key block's total length, parse must read the key
 * part first.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class WrappedKeyRecord
{
	WrappedKey keyPart;
	KeyDataBlock dataPart;
	BigInteger length;

	byte[] encoded;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String logTag;

	/**
	 * Passes the same label and providerData to both parts, so the key block and the data block
	 * describe the same entry.
	 */
	WrappedKeyRecord(String label,byte[] providerData ,byte[] key, int keyFlags) throws KLMException
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 3 ] );

		keyPart = new WrappedKey(label,providerData, key, keyFlags);
		dataPart = new KeyDataBlock(label,providerData);

		// Layout is key block then data block; for a 44-byte key part and a 20-byte data part,
		// encoded is 64 bytes and the data part starts at byte 44.
		encoded = new byte[keyPart.getTotalLength() + dataPart.getTotalLength()];
		System.arraycopy(keyPart.getEncoded(), 0, encoded, 0, keyPart.getTotalLength());
		System.arraycopy(dataPart.getEncoded(), 0, encoded, keyPart.getTotalLength(), dataPart.getTotalLength());
        logger.exit( messages[ 4 ] ,logTag,messages[ 1 ] );
	}

	WrappedKeyRecord(byte[] data ,int index) throws KLMException
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 14 ] );
		parse(data,index);
        logger.exit( messages[ 4 ] ,logTag,messages[ 9 ] );
	}

	/**
	 * Any KLMException from either part's parsing propagates, leaving the record incomplete.
	 */
	void parse(byte[] data ,int index) throws KLMException  
	{
        logger.entry( messages[ 13 ] ,logTag,messages[ 7 ] );
        keyPart = new WrappedKey(data,index);
		// The data block is read directly after the key block, at index plus the key part's total
		// length.
		dataPart = new KeyDataBlock(data,index + keyPart.getTotalLength());

		encoded = new byte[keyPart.getTotalLength() + dataPart.getTotalLength()];
		System.arraycopy(keyPart.getEncoded(), 0, encoded, 0, keyPart.getTotalLength());
		System.arraycopy(dataPart.getEncoded(), 0, encoded, keyPart.getTotalLength(), dataPart.getTotalLength());
        logger.exit( messages[ 4 ] ,logTag,messages[ 16 ] );
	}

	WrappedKey getKeyPart()
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 0 ] );
        logger.exit( messages[ 4 ] ,logTag,messages[ 5 ] );
		return keyPart;
	}

	KeyDataBlock getDataPart()
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 8 ] );
        logger.exit( messages[ 4 ] ,logTag,messages[ 11 ] );
		return dataPart;
	}

	/**
	 * Sums the lengths reported by the two parts, which matches the size of encoded.
	 */
	int getTotalLength()  
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 12 ] );
        logger.exit( messages[ 4 ] ,logTag,messages[ 15 ] );
		return dataPart.getTotalLength() + keyPart.getTotalLength();
	}

	byte[] getEncoded() 
	{
        logger.entry( messages[ 4 ] ,logTag,messages[ 10 ] );
        logger.exit( messages[ 4 ] ,logTag,messages[ 2 ] );
		return encoded;
	}

    private static final String[] messages;

    static {
        String[] temp = new String[ 17 ];
        int tempIndex = 0;
        String encodedTable = "";
        int encodedTableLength = encodedTable.length();
        char chunkLength = '\07';
        int position = -1;
        int seed = 97;
        boolean secondTable = false;
        // the message table is stored in two encoded parts, each with its own seed
        while (true) { 
            String chunk = encodedTable.substring( ++position, position + chunkLength );
            char[] param = chunk.toCharArray();
            int i = 0;
            do {
                switch( i % 7 ) {
                    case 0: param[ i ] ^= ( seed ^ 60 ) ; break;
                    case 1: param[ i ] ^= ( seed ^ 77 ) ; break;
                    case 2: param[ i ] ^= ( seed ^ 66 ) ; break;
                    case 3: param[ i ] ^= ( seed ^ 13 ) ; break;
                    case 4: param[ i ] ^= ( seed ^ 123 ) ; break;
                    case 5: param[ i ] ^= ( seed ^ 112 ) ; break;
                    default: param[ i ] ^= ( seed ^ 52 ) ; break;
                }
                i++;
            } while (i < param.length);
            temp[tempIndex++] = new String( param ).intern();
            position += chunkLength;
            if( position < encodedTableLength ) {
                chunkLength = encodedTable.charAt( position );
            } else if( !secondTable ) {
                encodedTable = "";
                encodedTableLength = encodedTable.length();
                chunkLength = '\t';
                position = -1;
                seed = 1;
                secondTable = true;
            } else {
                break;
            }
        }
        messages = temp;
        // Entry 6 becomes the tag passed to every logger call in this class.
        logTag = messages[ 6 ];
    }
}
