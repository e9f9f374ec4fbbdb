/*
 * Builds and parses a signed key-blob message. The build path lays out two 4-byte length fields,
 * an encoded header, a fixed 0x20 0x20 marker, a key-info length, a key block, the payload data
 * and a protected header. It then signs the bytes after both length fields and appends the
 * signature. The parse path walks the same layout from a received buffer, checks bounds before
 * each read, and verifies the trailing signature, which comes either plain or behind a 0x30 0x10
 * prefix. Both constructors fill the same fields, which the accessors expose, and the static block
 * sets up the trace strings and resource bundle once.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

/**
 * Message carrying a key block together with a protected header and a
 * signature.
 */

public class EkmMessage3
{
	/**
	 * Constructor that builds a new message
	 *
	 * Layout: total length (4), body length (4), encoded header,
	 * two 0x20 bytes, key info length (2), two unset bytes,
	 * key block length (2), key block, data, protected header, signature
	 *
	 */

	 EkmMessage3(
		   EncodedHeader		encodedHeader,
           AlgorithmParams		algorithm,
           EncodedBlock			block,
           byte					keyStatus,
           String[]				tag,
           byte[][]				guid,
           byte[][]				userName,
           CertificateInfo		certificate,
           byte					type,
           byte 				signatureSize[],
           int 					signatureCount,
           byte[] 				overlay,
           byte[] 				wrappedSessionKey,
           byte[] 				payload,
           CryptoProvider 		provider ) throws KLMException

	{
		logger.entry(messages[ 4 ], className, messages[ 9 ] );

		build( encodedHeader,
			   algorithm,
			   block,
               keyStatus,
               tag,
               guid,
               userName,
               certificate,
               type,
               signatureSize,
               signatureCount,
               overlay,
               wrappedSessionKey,
               payload,
          	   provider );

		logger.entry(messages[ 16 ], className, messages[ 10 ] );
	}

	/**
	 * Constructor that parses an existing message
	 */

	EkmMessage3(
		byte[] buf,
		CryptoProvider provider ) throws KLMException

	{
		logger.entry(messages[ 12 ], className, messages[ 17 ] );

		// Keeps a private copy of the input in message, while parse reads from buf itself.
		message = new byte[ buf.length ];
		System.arraycopy( buf, 0, message, 0, buf.length );

		parse( buf, provider );

		logger.exit(messages[ 15 ], className, messages[ 13 ] );
	}

	/**
	 * Builds the blob
	 */

	void build(
		   EncodedHeader		encodedHeader,
           AlgorithmParams		algorithm,
           EncodedBlock			block,
           byte					keyStatus,
           String[]				tag,
           byte[][]				guid,
           byte[][]				userName,
           CertificateInfo		certificate,
           byte					type,
           byte 				signatureSize[],
           int 					signatureCount,
           byte[] 				overlay,
           byte[] 				wrappedSessionKey,
           byte[] 				payload,
           CryptoProvider 		provider ) throws KLMException
	{
		logger.entry(messages[ 15 ], className, messages[ 6 ] );

		// Starts at 4 so that the first pass, which only sums sizes, counts the body-length field
		// but not the outer 4-byte length field.
		int offset = 4;
		int len = 0;

		data = payload;

		// Key Blob
		encodedHeader
			= new EncodedHeader( encodedHeader, ( byte ) 0x80, true );
		offset += encodedHeader.getLength();

		// Protected Header
		header
			= new ProtectedHeader(
				algorithm,
	            block,
                keyStatus,
                tag,
                guid,
                userName,
                certificate,
                type,
                signatureSize,
                signatureCount,
                overlay,
                wrappedSessionKey,
                ( byte ) 0x80,
                ( byte ) 0x00,
                ( byte ) 0x00,
                ( byte ) 0x00,
                ( byte ) 0x00,
				provider );
		offset += header.getEncodedLength();

		// Key Block
		this.payload = new KeyBlock( data.length + header.getEncodedLength() );
		// With an encoded header of 10, a protected header of 40, a key block of 16 and data of 8
		// bytes, offset reaches 4+10+40+(8+16+8)=86 here. So len is 82, exactly the bytes from the
		// encoded header through the protected header.
		offset += 2 + 2 + 2 + 2 + this.payload.getLength() + data.length;

		// Signature
		len = offset - 4;		// Length signed, starting after both length fields
		// Reserves room for a signature sized for 1024. totalLength then counts everything after
		// the outer length field, and the array adds those 4 bytes back.
		offset += EkmMessage.headerSizeFor( 1024 );

		message = new byte[ offset + 4 ];
		totalLength = new BigInteger( "" + offset );
		bodyLength = new BigInteger( "" + len );

		// Resets to zero for the second pass, which writes the fields in the same order the first
		// pass summed them.
		offset = 0;

		// Outer Length
		System.arraycopy(
			ByteUtils.encodeInt( totalLength.intValue(), 4 ), 0, message, offset, 4 );
		offset += 4;

		// Message Length
		System.arraycopy(
			ByteUtils.encodeInt( len, 4 ), 0, message, offset, 4 );
		offset += 4;

		// Key Blob
		System.arraycopy(
			encodedHeader.getBytes(), 0, message, offset, encodedHeader.getLength() );
		offset += encodedHeader.getLength();

		// Tags
		message[ offset++ ] = ( byte ) 32;
		message[ offset++ ] = ( byte ) 32;

		// KeyInfo Length
		System.arraycopy(
			ByteUtils.encodeInt( 4 + this.payload.getLength() + data.length + header.getEncodedLength(), 2 ), 0, message, offset, 2 );
		// The key-info length just written covers the two unset bytes, the key-block length field,
		// the key block, the data and the protected header, which is 2+2+16+8+40=68 in the example
		// above.
		offset += 2;

		// KeyBlock Length
		offset += 2;		// two bytes left unset
		// The skipped two bytes stay zero because message was freshly allocated.
		System.arraycopy(
			ByteUtils.encodeInt( this.payload.getLength(), 2 ), 0, message, offset, 2 );
		offset += 2;

		// KeyBlock
		System.arraycopy( this.payload.getBytes(), 0, message, offset, this.payload.getLength() );
		offset += this.payload.getLength();

		// Data
		System.arraycopy( data, 0, message, offset, data.length );
		offset += data.length;

		// Protected Header
		System.arraycopy(
			header.getEncoded(), 0, message, offset, header.getEncodedLength() );
		offset += header.getEncodedLength();

		// Signature
		EkmMessage signature
			= new EkmMessage( message, MO_KEY_BLOB, len, 1024, provider );
		// The signature is computed over len bytes of the message written so far, with mode
		// MO_KEY_BLOB, and its bytes go right after the protected header.
		System.arraycopy(
			signature.getBuffer(), 0, message, offset, signature.getLength() );
		offset += signature.getLength();

		// Unpack result
		reader = new KeyBlob( message );

		logger.exit(messages[ 15 ], className, messages[ 18 ] );
	}

	/**
	 * Parses the blob
	 */

	void parse(
		byte[] buffer,
		CryptoProvider provider ) throws KLMException

	{
		logger.entry(messages[ 15 ], className, messages[ 1 ] );

		int offset = 0;

		// Key Blob
		reader = new KeyBlob( buffer );
		// The key blob parsed from the start of the buffer gives the offset where the 0x20 0x20
		// marker must follow, and any other pair is rejected as a format error.
		offset += reader.getLength();

		checkBounds( buffer, offset, 2 );
		if ( buffer[ offset ] != ( byte ) 32 || buffer[ offset + 1 ] != ( byte ) 32 )
		{
			logger.trace(messages[ 15 ], className, messages[ 0 ],
					messages[ 19 ] );
			logger.exit(messages[ 15 ], className, messages[ 0 ] );
			throw new KLMException(
				2, 1,
				resources.getFormattedString(
					messages[ 20 ],
					new Object[] { messages[ 3 ] } ) );
		}

		offset += 2;

		byte[] octets;
		BigInteger length;

		// One check covers the key-info length, the two unused bytes and the key-block length, 6
		// bytes in all.
		checkBounds( buffer, offset, 6 );

		// KeyInfo Length (not used)
		octets = new byte[ 2 ];
		System.arraycopy( buffer, offset, octets, 0, 2 );
		length = new BigInteger( octets );
		offset += 2;

		// Two unused bytes
		offset += 2;

		// KeyBlock Length
		octets = new byte[ 2 ];
		System.arraycopy( buffer, offset, octets, 0, 2 );
		// BigInteger reads the two bytes as signed. 0x80 0x00 gives -32768, which the next
		// checkBounds rejects as a negative length, so only lengths up to 0x7FFF pass.
		length = new BigInteger( octets );
		offset += 2;

		// KeyBlock
		checkBounds( buffer, offset, length.intValue() );
		payload = new KeyBlock( buffer, offset, length.intValue() );
		offset += length.intValue();

		// Data
		checkBounds( buffer, offset, 8 );
		// Data is read as exactly 8 bytes, whatever key-info length was read earlier.
		data = new byte[ 8 ];
		System.arraycopy( buffer, offset, data, 0, data.length );
		offset += data.length;

		// Protected Header
		header = new ProtectedHeader( buffer, offset, provider );
		// The protected header reports its own encoded length, which fixes where the signature
		// starts.
		offset += header.getEncodedLength();

		EkmMessage signature;

		checkBounds( buffer, offset, 2 );
		// This pair selects the prefixed form. Two bytes at offset+2 give the prefix length, the
		// signature starts at offset+4+length, and the byte at offset+19 is passed to
		// verifyWithMode as the mode. The 20-byte check keeps that byte in range.
		if ( buffer[ offset ] == ( byte ) 0x30
				&& buffer[ offset + 1 ] == ( byte ) 0x10 ) {
			// Signature preceded by a 0x30 0x10 prefix, mode byte at offset 19
			checkBounds( buffer, offset, 20 );
			byte tag = buffer[ offset + 19 ];

			octets = new byte[ 2 ];
			System.arraycopy( buffer, offset + 2, octets, 0, 2 );
			length = new BigInteger( octets );

			checkBounds( buffer, offset + 4, length.intValue() );
			signature = new EkmMessage( buffer, offset + 4 + length.intValue() );
			// Both branches verify against the whole buffer with MO_KEY_BLOB and the blob's
			// version. A failed check throws with codes 2, 2 rather than the 2, 1 used for layout
			// errors.
			if ( !signature.verifyWithMode(
					buffer, MO_KEY_BLOB, reader.getVersion().intValue(), provider, new Byte( tag ) ) )
			{
				logger.trace(messages[ 15 ], className, messages[ 0 ],
						messages[ 14 ] + reader.body.describe() );
				logger.trace(messages[ 15 ], className, messages[ 0 ],
						messages[ 7 ] );
				logger.exit(messages[ 15 ], className, messages[ 0 ] );

				throw new KLMException(
					2, 2,
					messages[ 11 ] );
			}
		}
		else {
			// Signature
			signature = new EkmMessage( buffer, offset );
			if ( !signature.verify( buffer, MO_KEY_BLOB, reader.getVersion().intValue(), provider ) )
			{
				logger.trace(messages[ 15 ], className, messages[ 0 ],
						messages[ 8 ] );
				logger.exit(messages[ 15 ], className, messages[ 0 ] );

				throw new KLMException(
					2, 2,
					messages[ 2 ] );
			}
		}
		logger.exit(messages[ 15 ], className, messages[ 0 ] );
	}

	private void checkBounds( byte[] buffer, int offset, int length ) throws KLMException
	{
		// Compares against buffer.length - length rather than offset + length, so a large length
		// cannot overflow the sum. For example, buffer 100, offset 95, length 8 fails because 95 >
		// 92.
		if ( offset < 0 || length < 0 || offset > buffer.length - length )
		{
			// Logs the exit before throwing, as the other error paths in parse do.
			logger.exit(messages[ 15 ], className, messages[ 0 ] );
			throw new KLMException(
				2, 1,
				resources.getFormattedString(
					messages[ 20 ],
					new Object[] { messages[ 3 ] } ) );
		}
	}

    /**
     * Accessor
     */

    KeyBlob getReader()
	{
		return reader;
	}


    /**
     * Accessor
     */

    BigInteger getTotalLength()
	{
		return totalLength;
	}


    /**
     * Accessor
     */

    BigInteger getBodyLength()
	{
		return bodyLength;
	}


    /**
     * Accessor
     */

    KeyBlock getPayload()
	{
		return payload;
	}

    /**
     * Accessor
     */

    ProtectedHeader getHeader()
	{
		return header;
	}

    /**
     * Accessor
     */

    byte[] getData()
	{
		return data;
	}


    /**
     * Accessor
     */

    byte[] getMessage()
	{
		return message;
	}


    /**
     * Accessor
     */

    int getKeyInfoLength()
	{
		return 8 + keyInfo.getLength();
	}


	EncodedHeader	keyInfo = null;

	KeyBlob      	reader;
	BigInteger		totalLength;
	BigInteger		bodyLength;
	KeyBlock		payload;
    ProtectedHeader header;
	byte[]			data;
    byte[]			message;
    
    private KMSDebug logger = KMSDebug.getInstance();

	// Instance Tracing Parameters
	private static String className;
    // Static Tracing Parameters
    private static final String[] messages;
    private static PropertyResource resources;

	/**
	 * Message-type code passed to both signing and verifying, so built and parsed messages must
	 * agree on it.
	 */
	private static final int MO_KEY_BLOB = 8;


static
{
	// Holds 22 entries, matching the highest index read, messages[21].
	String[] decoded = new String[ 22 ];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	int chunkLength = 5;
	int position = -1;
	int seed = 74;
	boolean lastPart = false;

	// The trace strings are stored masked in two packed parts,
	// each chunk after the first prefixed by its length
	while ( true )
	{
		// Each pass takes the next chunk of chunkLength characters. position starts at -1 so this
		// step lands on 0, and on later passes the step skips the length character that precedes
		// each chunk.
		position++;
		char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch ( index % 7 )
			{
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 55;
					break;
			}
			// Each character is XORed with seed ^ mask, where mask cycles through seven values by
			// index, so the same character masks differently at different positions.
			chars[ index ] = ( char ) ( chars[ index ] ^ ( seed ^ mask ) );
			index++;
		}
		while ( index < chars.length );
		decoded[ count++ ] = new String( chars ).intern();

		position += chunkLength;
		if ( position < packedLength )
		{
			// The character right after a chunk gives the next chunk's length.
			chunkLength = packed.charAt( position );
			continue;
		}
		if ( lastPart )
		{
			break;
		}
		// After the first part, switches to the second part with its own seed and first chunk
		// length, and the loop ends when that part runs out.
		packed = "";
		packedLength = packed.length();
		chunkLength = 10;
		position = -1;
		seed = 15;
		lastPart = true;
	}

	messages = decoded;
	// The class name and the resource bundle name come from the decoded table, so these entries
	// must stay at indices 5 and 21.
	className = messages[ 5 ];
	resources = new PropertyResource( messages[ 21 ] );
}
}
