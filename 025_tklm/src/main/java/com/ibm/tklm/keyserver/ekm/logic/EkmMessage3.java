/*
 * Builds and parses a binary message made of a key block, a nonce, a protocol header and a
 * trailing signature blob. The build path writes two 4-byte length fields, a signature message
 * header, a two-byte 0x20 marker and the block lengths. It then writes the key block, nonce and
 * protocol header, signs the payload that starts at byte 8 and appends the encoded blob. The parse
 * path reads the same layout from the reader's body offset, bounds-checks each field with
 * checkRange, and verifies the signature over that payload. Both paths set reader, keyBlock, nonce
 * and headerBlock, which the package-private getters return.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class EkmMessage3 {

	MessageReader reader;

	BigInteger totalLength;
	BigInteger payloadLength;
	DataBlock keyBlock;
	ProtocolHeader headerBlock;
	byte nonce[];
	MessageHeader2 signature = null;
	byte message[];

	private KMSDebug logger = KMSDebug.getInstance();
	private static String sourceName;
	private static PropertyResource messages;
	

	/**
	 * Keeps a copy of the input for getMessage, while parse reads the caller's own array.
	 */
	EkmMessage3(byte _message[], CryptoHelper cryptoHelper) throws KLMException {

		logger.entry(strings[6],sourceName,strings[2]);
		this.message = new byte[_message.length];
		System.arraycopy(_message, 0, this.message, 0, _message.length);
		
		parse(_message,cryptoHelper);
		
		logger.exit(strings[6],sourceName,strings[10]);
	}

	/**
	 * Creates an outgoing message; all layout and signing is done in build.
	 */
	EkmMessage3(MessageHeader2 messageHeader, EkmMessage parent, Session session, byte base, String[] recips, 
					byte recipKeys[][], byte recipCerts[][],	KeyBlock symmetricKeys, byte deviceGroup,
					byte mediaKey[], int mediaKeyId, byte sharedSecretClient[], byte sharedSecretServer[], 
					byte _nonce[], CryptoHelper cryptoHelper) throws KLMException {

		logger.entry(strings[21],sourceName,strings[16]);
		build(messageHeader, parent, session, base, recips, 
				recipKeys, recipCerts, symmetricKeys,deviceGroup, mediaKey, mediaKeyId, 
				sharedSecretClient, sharedSecretServer, _nonce, cryptoHelper);
		logger.entry(strings[13],sourceName,strings[12]);
	}
	
	
	/**
	 * msgLen counts every byte after the first 4-byte field, so the array is msgLen + 4. Example:
	 * with a 10-byte header, 50-byte protocol data, 60-byte key block, 8-byte nonce and 140-byte
	 * blob, payloadLen = 4+10+50+60+8+8-4 = 136, msgLen = 280 and the array holds 284 bytes.
	 */
	void build(MessageHeader2 messageHeader, EkmMessage parent, Session session, byte base, String[] recips, 
					byte recipKeys[][], byte recipCerts[][],	KeyBlock symmetricKeys, byte deviceGroup,
					byte mediaKey[], int mediaKeyId, byte sharedSecretClient[], byte sharedSecretServer[], 
					byte _nonce[], CryptoHelper cryptoHelper) throws KLMException 
	{
			logger.entry(strings[19],sourceName,strings[1]);
			int msgLen = 0;
			int payloadLen = 0;
			int totalFieldLength = 0;


			nonce = _nonce;		
			MessageHeader2 signatureHeader = new MessageHeader2(messageHeader,(byte)0x80,true);
			
			// the 4-byte payload length field
			msgLen = 4;
			
			// add the header size
			msgLen += signatureHeader.getLength();
			
			headerBlock = new ProtocolHeader(parent, session, base, recips, 
							recipKeys, recipCerts, symmetricKeys, deviceGroup,
							mediaKey, mediaKeyId, sharedSecretClient, sharedSecretServer,
							(byte)0x80, (byte)0x0, (byte)0x0, (byte)0x0, 
							(byte)0x0, cryptoHelper);			
			
			msgLen += headerBlock.getDataSize();
			
			// add in the key block
			keyBlock = new DataBlock(nonce.length + headerBlock.getDataSize());								 
			msgLen += keyBlock.getLength();

			// four 2-byte fields: marker, block length, unused, key block length
			msgLen += 2;
			msgLen += 2;
			msgLen += 2;
			msgLen += 2;

			// add in the nonce length
			msgLen += nonce.length;				
		
			// Drops the payload-length field itself, leaving header through protocol header, which
			// is exactly the signed range.
			payloadLen = msgLen - 4;				
			
			// add in 'Signature' key length						
			msgLen += KeyBlob.lengthForType(1024);	
		
			message = new byte[msgLen + 4];

			totalLength = new BigInteger(""+msgLen);
			payloadLength = new BigInteger(""+payloadLen);
			
						
			int offset=0;
			
			// Number of bytes remaining in the message (4 Bytes)
			System.arraycopy(ByteUtil.toBytes(msgLen,4),0,message,offset,4);
			offset += 4;

			// Number of bytes in the payload (4 Bytes)
			System.arraycopy(ByteUtil.toBytes(payloadLen,4),0,message,offset,4);
			offset += 4;
						
			// message header
			System.arraycopy(signatureHeader.getBytes(),0,message,offset,
			 		                signatureHeader.getLength());
			offset += signatureHeader.getLength();
			// The two 0x20 bytes are the marker that parse rejects the message without.
			message[offset++]=0x20;
			message[offset++]=0x20;
			
			// length of the following blocks, then 2 unused bytes
			System.arraycopy(ByteUtil.toBytes((
					        2 + 2 + keyBlock.getLength() + nonce.length + headerBlock.getDataSize()
					       ),2),0,message,offset,2);
			// The 2 unused bytes stay zero from the array allocation.
			offset += 2 + 2;			
			
			// key block length
			System.arraycopy(ByteUtil.toBytes(keyBlock.getLength(),2),0,message,offset,2);
			offset += 2;						
			
			// key block
			System.arraycopy(keyBlock.getBytes(),0,message,offset,keyBlock.getLength()); 
			offset += keyBlock.getLength();
			
			// nonce
			System.arraycopy(nonce,0,message,offset,nonce.length);
			offset += nonce.length;
			
			// protocol header
			System.arraycopy(headerBlock.getData(),0,message,offset,headerBlock.getDataSize());
			offset += headerBlock.getDataSize();
			
			// signature over the payload, which starts after the two length fields
			KeyBlob kblob = new KeyBlob(message,8,payloadLength.intValue(),1024,cryptoHelper);
			System.arraycopy(kblob.getEncoded(), 0, message, offset, kblob.getSize());

			// The reader wraps the finished array, so it sees the signature as well.
			reader = new MessageReader(message);			
			logger.exit(strings[6],sourceName,strings[9]);
	}
			
	void parse(byte[] _message, CryptoHelper cryptoHelper) throws KLMException {
		
		logger.entry(strings[6],sourceName,strings[11]);
		reader =  new MessageReader(_message);
		
		// Every field below is read relative to the body offset the reader reports.
		int offset = reader.getBodyOffset();
		
		try{
			checkRange(_message, offset, 2);
			if((_message[offset]!=32)||(_message[offset+1]!=32)){

				logger.trace(strings[6],sourceName,strings[15],strings[0]);
				logger.exit(strings[6],sourceName,strings[15]);

				throw passThrough(new KLMException(2,
				1,messages.getFormattedString(strings[4],
				new Object[]{strings[18]})));
			}
			offset+=2;

			// One check covers the message length, the unused bytes and the key length, 6 bytes in
			// all.
			checkRange(_message, offset, 6);
			// message length, read but not used
			byte msgLen[] = new byte[2];
			System.arraycopy(_message,offset,msgLen,0,2);
			// BigInteger(byte[]) reads big-endian two's complement. For the same reason, key
			// length bytes 0x00 0x40 give 64, while 0x80 0x00 give -32768, which checkRange then
			// rejects.
			new BigInteger(msgLen);
			// skip the length field and 2 unused bytes
			offset += 2 + 2;
			
			byte keyLen[] = new byte[2];
			System.arraycopy(_message,offset,keyLen,0,2);			
			BigInteger keyLength = new BigInteger(keyLen);
			offset += 2;
			
			checkRange(_message, offset, keyLength.intValue());
			keyBlock = new DataBlock(_message, offset, keyLength.intValue());
			offset += keyLength.intValue();

			// Parse always takes an 8-byte nonce, whereas build writes whatever length it is
			// given.
			checkRange(_message, offset, 8);
			nonce = new byte[8];
			System.arraycopy(_message,offset,nonce,0,8);
			offset += 8; 	
			
			// ProtocolHeader parses itself from this offset; its data size moves the cursor to the
			// signature.
			headerBlock = new ProtocolHeader(_message, offset, cryptoHelper);
			
			int parsedHeaderSize = headerBlock.getDataSize();
			
			offset+=parsedHeaderSize;
	
			// signature check
			checkRange(_message, offset, 2);
			// Confirms that the payload the signature covers, starting after the two length fields
			// at byte 8, lies inside the message.
			checkRange(_message, 8, reader.getPayloadLength().intValue());
			// Two signature layouts are accepted. If the bytes at the cursor are 48 and 0x10, a
			// type byte sits at offset+19, a 2-byte skip length sits at offset+2, and the blob
			// starts that many bytes past offset+4. Otherwise the blob starts at the cursor.
			if((_message[offset]==48)&&(_message[offset+1]==0x10)){
				checkRange(_message, offset, 20);
				byte isize[]= new byte[2];
				byte type = _message[offset+19];
				System.arraycopy(_message, offset+2, isize, 0, 2);
				BigInteger ity = new BigInteger(isize);
				
				// Only the skipped region is range-checked here; the blob's own bounds are left to
				// KeyBlob.
				checkRange(_message, offset+4, ity.intValue());
				KeyBlob kb = new KeyBlob(_message,offset+4+ity.intValue());
				if(!kb.verifyWithType(_message, 8, reader.getPayloadLength().intValue(), cryptoHelper, new Byte(type))){
					logger.trace(strings[6],sourceName,strings[15],strings[3]+reader.header.getInfo());
					logger.trace(strings[6],sourceName,strings[15],strings[8]);
					logger.exit(strings[6],sourceName,strings[15]);
						
					throw passThrough(new KLMException(2,
							2,strings[17])); 
				}

			} else{
				KeyBlob kb = new KeyBlob(_message,offset);
				if(!kb.verify(_message, 8, reader.getPayloadLength().intValue(), cryptoHelper)){
					logger.trace(strings[6],sourceName,strings[15],strings[20]);
					logger.exit(strings[6],sourceName,strings[15]);
						
					throw passThrough(new KLMException(2,
						2,strings[5])); 
				}
			}								
			
		}catch(KLMException e){
			// Rethrows checked failures unchanged so that each error path leaves parse the same
			// way.
			throw passThrough(e);
		}
					
		logger.exit(strings[6],sourceName,strings[15]);
		return;
	}

	MessageReader getReader(){ return reader; }
	
	BigInteger getTotalLength(){ return totalLength; }	
	
	BigInteger getPayloadLength(){ return payloadLength; }	
	
	DataBlock getKeyBlock(){ return keyBlock; }
	
	ProtocolHeader getHeaderBlock(){ return headerBlock; }
	
	byte[] getNonce(){ return nonce; }
	
	byte[] getMessage(){ return message; }
		
	int headerLength() {
		// header length plus the two 4-byte length fields
		return signature.getLength() + 8;
	}

	/**
	 * Returns its argument as is, so callers can write throw passThrough(...).
	 */
	private static KLMException passThrough(KLMException e) {
		return e;
	}

	/**
	 * Written as offset > data.length - length so that offset + length cannot overflow int. With
	 * 100 bytes, offset 95 and length 6 fail (95 > 94), while length 5 passes.
	 */
	private static void checkRange(byte[] data, int offset, int length) throws KLMException {
		if (offset < 0 || length < 0 || offset > data.length - length) {
			throw new KLMException(2,
				1,messages.getFormattedString(strings[4],
				new Object[]{strings[18]}));
		}
	}

	static{
		
		// Fills the 22-entry strings table that every log and error call indexes. Each chunk is
		// read after its length character, and each character is XORed with the source key j
		// combined with a position mask. Two sources are read in turn, each with its own key and
		// starting length.
		String[] decoded = new String[22];
		String sourceCode = "";
		int si = 0;		// next free slot in decoded
		int ei = sourceCode.length();
		int ci = -1;		// cursor, sits on the length char of the next chunk
		char xl = 22;   // length of the next chunk
		int j = 54;		// xor key of the current source
		boolean secondSource = false;
        
        while(true){
        	ci++;
        	String ts = sourceCode.substring(ci, ci + xl);
        	char[] ca = ts.toCharArray();
        	int m = 0;
        	do{
        		int mask;
        		// The mask repeats every seven characters, so position 7 reuses the mask of
        		// position 0.
        		switch(m % 7){
        		case 0:
        			mask = 123;
        			break;
        		case 1:
        			mask = 82;
        			break;
        		case 2:
        			mask = 86;
        			break;
        		case 3:
        			mask = 65;
        			break;
        		case 4:
        			mask = 14;
        			break;
        		case 5:
        			mask = 119;
        			break;
        		default:
        			mask = 73;
        			break;
        		}
        		ca[m] = (char)(ca[m] ^ (j ^ mask));
        		m++;
        	}while(m < ca.length);
        	decoded[si++] = new String(ca).intern();
        	
        	ci += xl;
        	// When characters remain, the one at ci gives the next chunk's length; the ci++ at the
        	// top of the loop steps past it.
        	if(ci < ei){
        		xl = sourceCode.charAt(ci);
        		continue;
        	}
        	// The loop ends only after the second source is used up.
        	if(secondSource){
        		break;
        	}
        	// continue with the second source, which uses another key
        	sourceCode = "";
        	ei = sourceCode.length();
        	xl = '!';
        	ci = -1;
        	j = 84;
        	secondSource = true;
        }
        // strings must be set before sourceName and messages read entries from the table.
        strings = decoded;
        sourceName = decoded[14];
        
	    messages = new PropertyResource(decoded[7]);		
	}
	private static final String[] strings;
	
	
} // class
