/*
 * Builds and reads one length-prefixed key record: two header bytes (type 0x10 and a content
 * byte), a two-byte payload length, then the payload. The first constructor serializes a key and
 * its label or provider data through KeyBlobCodec. The byte-array constructor runs parse instead.
 * parse checks the prefix and then, depending on the content byte, decodes a KeyBlobCodec payload
 * or turns raw key material into an AES SecretKey. The getters return whichever fields the chosen
 * path filled, and every method logs entry and exit under logTag.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.provider.AESKeySpec;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public class WrappedKey
{
	/**
	 * Holds the type byte and the content byte; parse overwrites both from the input, and its
	 * length of 2 fixes the prefix size used in every offset calculation.
	 */
	byte[] header = new byte[2];
	/**
	 * Total record size in bytes, prefix included; getTotalLength returns it, and WrappedKeyRecord
	 * uses it to find where the next block starts.
	 */
	BigInteger length;
	/**
	 * Payload length as read from the two-byte length field; only parse sets it.
	 */
	BigInteger headerLength;

	/**
	 * The complete record bytes, prefix included, either built by the constructor or copied out of
	 * the parsed input.
	 */
	byte[] encoded;

	SecretKey secretKey;
	byte[] data;
	String label;
	byte[] providerData;
	int keyFlags;

	private static String logTag;
	private KMSDebug logger = KMSDebug.getInstance();
	/**
	 * Both flags are compared against the second header byte in parse, not against keyFlags.
	 */
	final static int keyDataFlag = 1;
	final static int keyMaterialFlag = 32;

	final static int keyType = 0x10;
	final static int wrappedKeyVersion = 1;

	/**
	 * A record built here has content byte 1, which equals keyDataFlag, so parsing its bytes takes
	 * the KeyBlobCodec branch.
	 */
	WrappedKey(String label, byte[] providerData, byte[] data, int keyFlags) throws KLMException  
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 12 ] );

		header[0] =  keyType;
		header[1] = wrappedKeyVersion;
	
		this.data = data;
		this.keyFlags = keyFlags;
		// Only one of label and providerData is stored, and providerData takes precedence when it
		// is non-null; the same test picks which KeyBlobCodec constructor builds the payload.
		if (providerData == null)
			this.label = label;
		else
			this.providerData = providerData;
		byte[] wrappedKey;
		if (providerData != null)
			wrappedKey = new KeyBlobCodec(data, keyFlags, 0, null, providerData).getEncoded();
		else
			wrappedKey = new KeyBlobCodec(data, keyFlags, 0, null, label).getEncoded();

		// For a 40-byte payload this gives 2 header bytes + 2 length bytes + 40 = 44, matching the
		// size of encoded below.
		length = BigInteger.valueOf(header.length + 2 + wrappedKey.length);
		/**
		 * header bytes + key length + key value
		 */
		encoded = new byte[2 + header.length + wrappedKey.length];

		System.arraycopy(header, 0, encoded, 0, header.length);
		// Writes the payload length as two bytes, so a payload longer than two bytes can represent
		// cannot be described by this field.
		System.arraycopy(ByteUtils.intToBytes(wrappedKey.length , 2), 0, encoded, header.length, 2);
		System.arraycopy(wrappedKey, 0, encoded, header.length + 2, wrappedKey.length);
        logger.exit( messages[ 15 ] ,logTag,messages[ 6 ] );
	}

	WrappedKey(byte[] data, int index) throws KLMException
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 1 ] );
		parse(data,index);
        logger.exit( messages[ 15 ] ,logTag,messages[ 4 ] );
	}

	void parse(byte[] data, int index) throws KLMException  
	{
        int offset = index;
        logger.entry( messages[ 15 ] ,logTag,messages[ 18 ] );

		// Rejects a negative start or fewer than four bytes after index, before any byte of the
		// prefix is read.
		if (index < 0 || data.length - index < header.length + 2) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ] );
			throw new KLMException(2, 1, messages[ 21 ]);
		}

		System.arraycopy(data, offset, header, 0, header.length);
		offset += header.length;

		// Only the type byte is validated here; an unknown content byte passes and simply matches
		// neither branch further down.
		if (header[0] != keyType) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ],messages[ 24 ]);
			throw new KLMException(2, 1, messages[ 21 ]);
		}

		byte[] tmp = new byte[2];
		tmp[0] = data[offset++];
		tmp[1] = data[offset++];
		// BigInteger reads the two bytes as a signed big-endian value: 0x01 0x2C gives 300, and a
		// set high bit gives a negative number that the check below rejects.
		headerLength = new BigInteger(tmp);

		length = headerLength.add(new BigInteger(""));

		// Requires non-negative sizes, a total that fits in an int and in the bytes from index on,
		// and a payload that fits in the bytes after the four-byte prefix.
		if (headerLength.signum() < 0 || length.signum() < 0 || length.bitLength() > 31
				|| length.intValue() > data.length - index
				|| headerLength.intValue() > data.length - offset) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ] );
			throw new KLMException(2, 1, messages[ 21 ]);
		}

		encoded = new byte[length.intValue()];

		// Copies from index, not offset, so encoded keeps the header and length bytes ahead of the
		// payload.
		System.arraycopy(data, index, encoded, 0, length.intValue());

		// Content byte 1 means a KeyBlobCodec blob; 32 means raw key material. Any other value, or
		// an empty payload, leaves data, label, providerData and secretKey unset.
		if ((headerLength.intValue() > 0) && (header[1] == keyDataFlag)) {
			KeyBlobCodec codec = new KeyBlobCodec(data, offset, headerLength.intValue());
			this.data = codec.getData();
			this.label = codec.getLabel();
			this.providerData = codec.getProviderData();
			this.keyFlags = codec.getKeyFlags();
		} else if ((header[1] == keyMaterialFlag) && (headerLength.intValue() > 0)) {
			byte[] encKey = new byte[headerLength.intValue()];
			System.arraycopy(data, offset, encKey, 0, encKey.length);

			SecretKeyFactory skf = null;
			try {
				// The payload bytes become an AES key spec, and the SecretKeyFactory comes from
				// the provider that Crypto names, using the algorithm name held in the message
				// table.
				AESKeySpec secretKeySpec = new AESKeySpec(encKey);
				skf = SecretKeyFactory.getInstance(messages[ 16 ], Crypto.getStaticProviderName());
				secretKey = skf.generateSecret(secretKeySpec);
				// Only secretKey and keyFlags are set on this path; data, label and providerData
				// stay null.
				this.keyFlags = 2;
			} catch (NoSuchAlgorithmException e) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ],messages[ 7 ]+e.getMessage() );
				throw new KLMException(2, 5, e.getMessage());
			} catch (InvalidKeyException e) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ],messages[ 22 ]+e.getMessage() );

				throw new KLMException(2, 5, e.getMessage());
			} catch (InvalidKeySpecException e) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ],messages[ 22 ]+e.getMessage() );
				throw new KLMException(2, 5, e.getMessage());
			} catch (NoSuchProviderException e) {
                logger.exit( messages[ 15 ] ,logTag,messages[ 23 ],messages[ 22 ]+e.getMessage() );
				throw new KLMException(2, 5, e.getMessage());
			}
		}
        logger.exit( messages[ 15 ] ,logTag,messages[ 23 ] );
	}

	SecretKey getSecretKey()  
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 20 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 9 ] );
		return secretKey;
	}

	byte[] getData()
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 5 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 8 ] );
		return data;
	}

	String getLabel()  
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 13 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 19 ] );
		return label;
	}

	byte[] getProviderData()  
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 25 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 2 ] );
		return providerData;
	}

	int getKeyFlags()
	{
        logger.entry( messages[ 27 ] ,logTag,messages[ 10 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 14 ] );
		return keyFlags;
	}

	/**
	 * Equals the prefix plus payload size, for example 44 for a 40-byte payload.
	 */
	int getTotalLength()  
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 0 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 26 ] );
		return length.intValue();
	}

	byte[] getEncoded()
	{
        logger.entry( messages[ 15 ] ,logTag,messages[ 11 ] );
        logger.exit( messages[ 15 ] ,logTag,messages[ 17 ] );
		return encoded;
	} 

    private static final String[] messages;

    static {
        String[] temp = new String[ 28 ];
        int tempIndex = 0;
        String encodedTable = "";
        int encodedTableLength = encodedTable.length();
        char chunkLength = '\t';
        int position = -1;
        int seed = 31;
        boolean secondTable = false;
        // the message table is stored in two encoded parts, each with its own seed
        while (true) { 
            // Cuts the next chunk; the first chunk's length is the initial chunkLength of 9, and
            // every later length is the character right after the previous chunk.
            String chunk = encodedTable.substring( ++position, position + chunkLength );
            char[] param = chunk.toCharArray();
            int i = 0;
            do {
                // XORs each character with seed combined with one of seven constants chosen by
                // position mod 7; for example, with seed 31 the first character uses 31 ^ 11 = 20.
                switch( i % 7 ) {
                    case 0: param[ i ] ^= ( seed ^ 11 ) ; break;
                    case 1: param[ i ] ^= ( seed ^ 99 ) ; break;
                    case 2: param[ i ] ^= ( seed ^ 59 ) ; break;
                    case 3: param[ i ] ^= ( seed ^ 101 ) ; break;
                    case 4: param[ i ] ^= ( seed ^ 53 ) ; break;
                    case 5: param[ i ] ^= ( seed ^ 77 ) ; break;
                    default: param[ i ] ^= ( seed ^ 88 ) ; break;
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
                seed = 45;
                secondTable = true;
            } else {
                break;
            }
        }
        messages = temp;
        // Entry 3 becomes the tag passed to every logger call in this class.
        logTag = messages[ 3 ];
    }
}
