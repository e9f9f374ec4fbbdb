/*
 * Parses one signed response out of a larger byte array. The response is a four-byte header
 * (message type, status and a big-endian 16-bit content length) followed by a DER-style structure:
 * a SEQUENCE holding an INTEGER id, nested SEQUENCEs, a digest OID, a BIT STRING signature, and an
 * optional SEQUENCE with a signature algorithm OID and an OCTET STRING payload. The constructor
 * runs parse once, which fills the fields in a single forward pass over a stream and throws
 * KLMException at an unexpected tag or value. The getters return those fields, while
 * getEncodedCertificate walks the stored content again by index. The static block must finish
 * first, because every trace call and exception message indexes the shared strings array and the
 * OID checks compare against the static OIDs.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * SignedDataParser: parses a signed EKM response message and keeps its parts. Throws a KLMException
 * if the data is not a signed data response.
 */
public class SignedDataParser {

    private static final byte SEQUENCE_TAG = 0x30;
    private static final byte OID_TAG = 0x06;
    private static final byte INTEGER_TAG = 0x02;
    private static final byte BIT_STRING_TAG = 0x03;
    private static final byte OCTET_STRING_TAG = 0x04;

	/**
	 * Component values for the digest OID that parse requires; the static block builds digestOid
	 * from it.
	 */
	private static final int digestOidArray[] = { };
    
	/**
	 * Content length plus the four header bytes; set by parse.
	 */
	int totalLength;
    /**
     * Holds only the first two header bytes, message type and status; the length bytes are not
     * copied here.
     */
    byte[] header = new byte[2];
    byte[] rawData;
    byte[] content;
    private byte[] certificate;
    private byte[] payload;
    private byte[] signature;
    
	/**
	 * Set from the second OID in the message, only when the optional trailing sequence is present;
	 * otherwise it stays null.
	 */
	private ObjectIdentifier signatureAlgorithmOid;
	/**
	 * The 16-bit length taken from header bytes two and three.
	 */
	private int contentLength;
	
	private KMSDebug debug = KMSDebug.getInstance();
	private static String traceClass;
	/**
	 * Trace labels and exception messages, addressed by index; index 1 is the trace component
	 * passed to every debug call.
	 */
	private static final String[] strings;
	/**
	 * The value the single-byte INTEGER after the outer sequence tag must have.
	 */
	private int expectedId = 0;
	
    /**
     * Built once in the static block and shared by all instances; parse accepts a signature
     * algorithm only if it equals firstOid, secondOid, thirdOid or fourthOid.
     */
    private static ObjectIdentifier firstOid, secondOid, digestOid, thirdOid, fourthOid;
    private static final int firstOidBytes[] = {};
    private static final int secondOidBytes[] = {};
    private static final int thirdOidBytes[] = {};
    private static final int fourthOidBytes[] = {};
    
    static {
        // Trace and message strings, stored encoded
    	strings = new String[] {
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    		xorString(xorChars("")),
    	};
		
        traceClass = xorString(xorChars(""));

        // Initialize the OIDs; they stay null if one cannot be built
        try {
    		// An exception from any constructor here skips the remaining assignments, so that OID
    		// and the ones after it stay null; a null OID never matches in the equals checks in
    		// parse, so messages using it are rejected.
    		firstOid = new ObjectIdentifier(firstOidBytes);
        	secondOid = new ObjectIdentifier(secondOidBytes);
        	digestOid = new ObjectIdentifier(digestOidArray);
        	thirdOid = new ObjectIdentifier(thirdOidBytes);
        	fourthOid = new ObjectIdentifier(fourthOidBytes);
        } catch (Exception ex) {

        }
    }
    
	/**
	 * Constructor. Parses the message that starts at the given offset.
	 * @param responseArray
	 * @param offset
	 */
	public SignedDataParser(byte[] responseArray, int offset) throws KLMException {
    	// If parse throws, the exception leaves the constructor and the exit trace is not written.
    	debug.entry(strings[1], traceClass, strings[28]);

		parse(responseArray, offset);

		debug.exit(strings[1], traceClass, strings[28]);
	}
    
    /**
     * Reads from offset, so the array must hold at least the four header bytes plus the declared
     * content length, or the array copies throw before any structure check.
     */
    void parse(byte[] responseArray, int offset) throws KLMException {
    	debug.entry(strings[1], traceClass, strings[22]);
    	
    	// The four header bytes are type, status, then the content length high byte and low byte.
    	byte[] temp = new byte[4];
    	temp[0] = responseArray[offset];
    	temp[1] = responseArray[offset+1];
    	temp[2] = responseArray[offset+2];
    	temp[3] = responseArray[offset+3];
    	
    	System.arraycopy(responseArray, offset, header, 0, header.length);
    	
    	byte msgType = temp[0];
    	byte status = temp[1];
    	
    	// Only message type 0x0c with status 1 is treated as a signed data response.
    	if (msgType != 0x0c || status != 1) {
    		throw new KLMException(2, 1, strings[25]);
    	}
    	
    	// Bytes are masked before shifting so values above 0x7f stay positive; 0x01 and 0x2C give
    	// 256 + 44 = 300, so totalLength becomes 304.
    	int length = ((0xff & temp[2]) << 8) + ((0xff & temp[3]) << 0);
    	contentLength = length;
    	
    	// The total length also covers the four header bytes.
		this.totalLength = length + 4;
		rawData = new byte[totalLength];
		System.arraycopy(responseArray, offset, rawData, 0, totalLength);
    	
    	content = new byte[length];
    	// content leaves out the four header bytes
    	System.arraycopy(responseArray, offset + 4, content, 0, length);

    	try {
	    	// The stream covers only the content region, so reads past its end return -1 instead
	    	// of running into bytes after this message.
	    	ByteArrayInputStream bais = new ByteArrayInputStream(responseArray, offset + 4, length);

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[9]);
	    	}
	    	byte nextByte = (byte) bais.read();

	    	if (nextByte != SEQUENCE_TAG){
	    		throw new KLMException(2, 1, strings[11]);
	    	}
	    	nextByte = (byte) bais.read();
	    	// The outer sequence length is read only to move the stream past any long-form length
	    	// bytes; its value is not checked.
	    	readLength(nextByte, bais);

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[13]);
	    	}
	    	nextByte = (byte) bais.read();
	    	if (nextByte != INTEGER_TAG){
	    		throw new KLMException(2, 1, strings[15]);
	    	}

	    	// Length byte of the integer, not checked
	    	nextByte = (byte) bais.read();

	    	// The integer's value must match the expected id
	    	int keyEncryptingProtocolId = (byte) bais.read() & 0xff;
	    	// Only one value byte is read, so this matches a single-byte INTEGER; with expectedId
	    	// 0 that byte must be 0x00.
	    	if (keyEncryptingProtocolId != expectedId) {
	    		throw new KLMException(2, 1, strings[17]);
	    	}

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[19]);
	    	}

	    	nextByte = (byte) bais.read();

	    	if (nextByte != SEQUENCE_TAG){
	    		throw new KLMException(2, 1, strings[11]);
	    	}

	    	nextByte = (byte) bais.read();
	    	readLength(nextByte, bais);

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[21]);
	    	}

	    	nextByte = (byte) bais.read();

	    	if (nextByte != SEQUENCE_TAG){
	    		throw new KLMException(2, 1, strings[11]);
	    	}

	    	nextByte = (byte) bais.read();
	    	readLength(nextByte, bais);

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[24]);
	    	}
	    	// Digest algorithm OID
	    	nextByte = (byte) bais.read();
	    	if (nextByte != OID_TAG){
	    		throw new KLMException(2, 1, strings[26]);
	    	}
	    	nextByte = (byte) bais.read();
	    	// The OID length is taken as one short-form byte; tag and length are then written back
	    	// in front of the value bytes so DerInputStream sees a complete encoded OID.
	    	int oidByteLength = nextByte & 0xff;
	    	byte[] oidBytes = new byte[oidByteLength + 2];
	    	oidBytes[0] = OID_TAG;
	    	oidBytes[1] = (byte) oidByteLength;
	    	bais.read(oidBytes, 2, oidByteLength);
	    	DerInputStream dis = new DerInputStream(oidBytes);
	    	ObjectIdentifier oid = null;
	    	
	    	try {
	    		oid = new ObjectIdentifier(dis);
	    	} catch (Exception e) {
	    		throw new KLMException(2, 1, strings[8]);
	    	}

	    	// Anything other than the expected digest OID rejects the message, including when
	    	// digestOid was left null.
	    	if (!oid.equals(digestOid)) {
	    		throw new KLMException(2, 1, strings[8]);
	    	}
	    	
	    	// Skip the two bytes after the OID
	    	nextByte = (byte) bais.read();
	    	// These two bytes are read and dropped without any check.
	    	nextByte = (byte) bais.read();

	    	if (debug.isOn(strings[1])) {
	    		debug.trace(strings[1], traceClass, strings[27], strings[10]);
	    	}
	    	nextByte = (byte) bais.read();
	    	if (nextByte != BIT_STRING_TAG){
	    		throw new KLMException(2, 1, strings[12]);
	    	}
	    	byte b = (byte) bais.read();

	    	// readLength returns 0 for a short-form length byte, so the zero branch below handles
	    	// short form and the other branch carries the long-form value.
	    	int signatureValueLength = readLength(b, bais);

	    	// Read the signature bytes; only the header bytes are kept in signature
	    	if (signatureValueLength == 0) {
	    		// In the short-form branch the byte after the length byte sizes the buffer; for
	    		// 0x40 that is 64 bytes read and a signature array of 67.
	    		byte shortLength = (byte) bais.read();
	    		byte[] tempSignature = new byte[0xff & shortLength];
	    		bais.read(tempSignature, 0, tempSignature.length);

	    		signature = new byte[tempSignature.length + 3];

	    		signature[0] = SEQUENCE_TAG;
	    		signature[1] = b;
	    		signature[2] = shortLength;
	    	} else {
	    		byte[] tempSignature = new byte[signatureValueLength];
	    		bais.read(tempSignature, 0, signatureValueLength);

	    		// The array is sized for the value plus four leading bytes, with the length
	    		// written as two big-endian bytes; for 300 these are 0x01 and 0x2C.
	    		signature = new byte[tempSignature.length + 4];

	    		signature[0] = SEQUENCE_TAG;
	    		signature[1] = b;
	    		signature[2] = (byte) ((signatureValueLength >>> 8) & 0xff);
	    		signature[3] = (byte) ((signatureValueLength >>> 0) & 0xff);
	    	}

	    	// The signature algorithm and payload part is optional
	    	if (bais.available() > 3) {
		    	// The trailing sequence is parsed only when more than three bytes remain;
		    	// otherwise signatureAlgorithmOid and payload stay null.
		    	nextByte = (byte) bais.read();
		    	if (nextByte != SEQUENCE_TAG){
		    		throw new KLMException(2, 1, strings[11]);
		    	}

		    	nextByte = (byte) bais.read();
		    	readLength(nextByte, bais);

		    	if (debug.isOn(strings[1])) {
		    		debug.trace(strings[1], traceClass, strings[27], strings[14]);
		    	}

		    	// Signature algorithm OID
		    	nextByte = (byte) bais.read();
				if (nextByte != OID_TAG){
					throw new KLMException(2, 1, strings[16]);
				}
				nextByte = (byte) bais.read();
				oidByteLength = nextByte & 0xff;
				oidBytes = new byte[oidByteLength + 2];
				oidBytes[0] = OID_TAG;
				oidBytes[1] = (byte) oidByteLength;
				bais.read(oidBytes, 2, oidByteLength);
				dis = new DerInputStream(oidBytes);
				oid = null;

				try {
					oid = new ObjectIdentifier(dis);
				} catch (Exception ex) {
					throw new KLMException(2, 1, strings[18]);
				}
		    	
				signatureAlgorithmOid = oid;
				// The algorithm must equal one of the four static OIDs; any other value does not
				// match, and neither does a static OID left null.
				if (!oid.equals(secondOid) && !oid.equals(firstOid) && !oid.equals(thirdOid) && !oid.equals(fourthOid)) {
		    		throw new KLMException(2, 1, strings[18]);
				}

				// Skip the two bytes after the OID
				nextByte = (byte) bais.read();
				nextByte = (byte) bais.read();

				if (debug.isOn(strings[1])) {
					debug.trace(strings[1], traceClass, strings[27], strings[20]);
				}
				nextByte = (byte) bais.read();
				// A different tag here is not an error: parsing ends and payload stays null.
				if (nextByte == OCTET_STRING_TAG){
					nextByte = (byte) bais.read();
					int xkLength = readLength(nextByte, bais);

					// Read the payload bytes
					if (xkLength == 0) {
						// Short form: the length byte itself is the size, so 0x20 gives a 32-byte
						// payload.
						payload = new byte[nextByte & 0xff];
						bais.read(payload,0,nextByte & 0xff);
					} else {
						payload = new byte[xkLength];
						bais.read(payload,0,xkLength);
					}
				}
	    	}
    	}
    	catch(Exception e){
    		// Exceptions raised inside the try reach this handler and are rethrown as a
    		// KLMException with one common message and the original as cause.
    		throw new KLMException(strings[23], e);
		}
		debug.exit(strings[1], traceClass, strings[22]);
    }
    
	/**
	 * Returns the field array itself, so a caller that changes it changes this parser's signature.
	 */
	public byte[] getSignature() {
    	debug.entry(strings[1], traceClass, strings[29]);
    	debug.exit(strings[1], traceClass, strings[29]);
    	return signature;
	}
	
	public byte[] getEncodedCertificate() {
    	debug.entry(strings[1], traceClass, strings[5]);
    	
        int totalBytes = 0;
        int totalCertLen = 0;
        
        // Recomputes the certificate position from content on each call; content[1] is the outer
        // sequence length byte, and in long form its low seven bits count the extra length bytes.
        int lengthBytes = content[1] & 0xff;
        if ( (lengthBytes & 0x80) == 0) {
            totalBytes = 0;
        } else {
            totalBytes = lengthBytes & 0x7f;
        }
        
        // skip the outer sequence tag and its length bytes
        int startIndex = 2 + totalBytes;
        
        // skip the three-byte integer
        startIndex += 3;
        
        // length byte of the certificate element
        int certificateBytes = content[startIndex + 1] & 0xff;
        // Worked case: an outer length byte 0x82 gives startIndex 2 + 2 + 3 = 7, and if content[8]
        // is 0x82 the certificate element uses two extra length bytes.
        int certificateLengthBytes = 0;
        if ( (certificateBytes & 0x80) == 0) {
            certificateLengthBytes = 0;
        } else {
            certificateLengthBytes = certificateBytes & 0x7f;
        }
        
        // tag and length bytes in front of the certificate contents
        int headerLength = 2 + certificateLengthBytes;
        
        // actualBytes is the element's content length; short form uses the length byte directly,
        // long form combines the following bytes big-endian.
        int actualBytes = 0;
        if (certificateLengthBytes == 0) {
            actualBytes = content[startIndex+1] & 0xff;
        } else {
            int index = 1;
            int bytes = certificateLengthBytes;
            while (bytes > 0) {
                // For length bytes 0x82 0x01 0x00 this loop yields 256.
                actualBytes = (actualBytes << 8) + (0xff & content[startIndex+1+index]);
                index++;
                bytes--;
            }
        }
        
        // numOfBytes minus startIndex equals actualBytes, so totalCertLen is just the content
        // length.
        int numOfBytes = actualBytes + startIndex;
        totalCertLen = numOfBytes - startIndex;
        
        // Tag and length bytes are copied along with the contents; 256 content bytes with a 0x82
        // length give 4 + 256 = 260 bytes.
        byte[] certificate = new byte[(totalCertLen)+headerLength];
        System.arraycopy(content, startIndex, certificate, 0, certificate.length);

        if (debug.isOn(strings[1])) {
            HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            String certificateString = hexDumpEncoder.encode(certificate);
            debug.trace(strings[1], traceClass, strings[5], strings[6] +certificateString);
        }
        
        debug.exit(strings[1], traceClass, strings[5]);
        return certificate;
    }
	
	/**
	 * Null when the trailing sequence is absent or its last element is not an OCTET STRING.
	 */
	public byte[] getPayload() {
		debug.entry(strings[1], traceClass, strings[4]);
		debug.exit(strings[1], traceClass, strings[4]);
		return payload;
	}

	public ObjectIdentifier getSignatureAlgorithmOid() {
		debug.entry(strings[1], traceClass, strings[4]);
		debug.exit(strings[1], traceClass, strings[4]);
		return signatureAlgorithmOid;
	}

	public byte[] getHeader() {
	   	debug.entry(strings[1], traceClass, strings[7]);
	   	debug.exit(strings[1], traceClass, strings[7]);
	    return header;
	    }
	    
	/**
	 * Equals the length of rawData; offset plus this value is the index just past the message in
	 * the source array.
	 */
	public int getTotalLength() {
	    debug.entry(strings[1], traceClass, strings[0]);
	    debug.exit(strings[1], traceClass, strings[0]);
	    return totalLength;
	    }
	    
	/**
	 * Header and content exactly as copied from the source array.
	 */
	public byte[] getRawData() {
	   	debug.entry(strings[1], traceClass, strings[2]);
	   	debug.exit(strings[1], traceClass, strings[2]);
	    return rawData;
	    }

	/**
	 * Reads a long-form DER length from the stream. Returns 0 for a short-form length byte.
	 */
	private int readLength(byte nextByte, InputStream is) throws KLMException {
	    // Returns 0 for a short-form byte, leaving the caller to use that byte as the length; in
	    // long form it reads as many bytes as the low seven bits give, so 0x82 followed by 0x01
	    // 0x2C returns 300.
	    int lengthBytes = nextByte & 0xff;
	    int length;
	    int totalBytes = 0;
	    if ( (lengthBytes & 0x80) == 0) {
	        totalBytes = 0;
	    } else {
	        totalBytes = lengthBytes & 0x7f;
	    }

	    // More than four length bytes could exceed an int, so such lengths are rejected.
	    if (totalBytes < 0 || totalBytes > 4)
	        throw new KLMException(2, 1, strings[3]);

	    try {
	    	if (totalBytes == 0) {
	    		length = 0;
	    	} else {
	    		int bytes = totalBytes;
	    		length = 0;
	    		while (bytes > 0) {
	    			// At the end of the stream read returns -1, which masks to 0xff, so a
	    			// truncated length gives a large value rather than an exception.
	    			length = (length << 8) + (0xff & is.read());
	    			bytes--;
	    		}
	    	}
	    } catch (Exception e) {
	    	throw new KLMException(2, 1, strings[3]);
	    }
	    return length;
	}
	
	/**
	 * A one-character input gets an extra XOR with 9 on its only char before xorString applies the
	 * position masks.
	 */
	private static char[] xorChars(String input) {
        char[] stringBytes = input.toCharArray();
        // single-character strings carry an extra key
        if (stringBytes.length < 2) {
            stringBytes[0] ^= 9;
        }
        return stringBytes;
    }

    private static String xorString(char[] stringBytes) {
        // reconstruct array into string
        int i = 0;
        for (i = 0; i < stringBytes.length; i++) {
            // Each char is XORed with one of five fixed masks chosen by its index modulo 5, so
            // index 5 uses the same mask as index 0; XOR is its own inverse, so a second pass
            // restores the input.
            switch (i % 5) {
            case 0:
            	stringBytes[i] ^= 3;
                break;
            case 1:
            	stringBytes[i] ^= 19;
                break;
            case 2:
            	stringBytes[i] ^= 92;
                break;
            case 3:
            	stringBytes[i] ^= 23;
                break;
            default:
            	stringBytes[i] ^= 9;
            	break;
            }
        }
        // Interned so equal results share one String instance.
        return new String(stringBytes).intern();
    }
}
