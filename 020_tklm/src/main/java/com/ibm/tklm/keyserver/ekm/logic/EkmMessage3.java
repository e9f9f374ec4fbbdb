/*
 * Builds and parses a binary message whose content is two 0x20 protocol bytes, a payload size, a
 * length-prefixed key block, an initialization vector, an EkmMessage5 attribute section and a
 * trailing MAC payload. The payload-request constructor calls build, which sizes the array, writes
 * two 4-byte length fields and each section in order, then appends an encoded payload computed
 * over that content. The parsing constructor keeps a copy of the bytes and calls parse, which
 * walks the same layout with bounds checks and verifies the trailing MAC, throwing KLMException on
 * a bad protocol, a short field or a failed check. Both paths leave the key block, IV, attributes
 * and a MessageReader in fields that the getters return.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class EkmMessage3 {

	/* debugging attributes */
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Set at the end of the static initializer from the strings table, as is messages below.
	 */
	private static String sourceName;
	private static PropertyResource messages;

	/* content attributes */
	MessageHeader header=null;
	MessageReader reader=null;

	/* message content */
	BigInteger totalLength=null;
	BigInteger contentLength=null;
	KeyBlock keyBlock=null;
	EkmMessage5 attributes=null;
	byte[] iv=null;

	/**
	 * For a parsed message this is a copy of the response; for a built one it is the assembled
	 * array.
	 */
	byte[] raw=null;

	/* parsing constructor */
	EkmMessage3(byte[] response,EkmCrypto msConnection) throws KLMException {
		debug.entry(strings[3],sourceName,strings[7]);
		/* store raw message */
		this.raw=new byte[response.length];
		System.arraycopy(response,0,this.raw,0,response.length);

		/* parse message */
		parse(response,msConnection);
		debug.exit(strings[3],sourceName,strings[20]);
	}

	/* payload request constructor */
	EkmMessage3(MessageHeader msgHeader,EkmMessage motion,
			EkmResponseParser parser,byte minorVersion,String[ ] keys,
			byte[][ ] iv,byte[][ ] ms,KeyBundle keyBundle,byte src0,
			byte[ ] src1,int ms_req_len,byte[ ] ms_req_enc,
			byte[ ] msWrappedSessionKey,byte[ ] sms_response_enc,
			EkmCrypto msConnection) throws KLMException {
		debug.entry(strings[2],sourceName,strings[10]);

		build(msgHeader,motion,parser,minorVersion,keys,iv,ms,keyBundle,src0,
				src1,ms_req_len,ms_req_enc,msWrappedSessionKey,sms_response_enc,
				msConnection);
		debug.entry(strings[15],sourceName,strings[9]);
	}

	/* assemble */
	void build(MessageHeader msgHeader,EkmMessage motion,EkmResponseParser parser,
			byte minorVersion,String[ ] keys,byte[][ ] iv,byte[][ ] ms,
			KeyBundle keyBundle,byte src0,byte[ ] src1,int ms_req_len,
			byte[ ] ms_req_enc,byte[ ] msWrappedSessionKey,byte[ ] sms_response_enc,
			EkmCrypto msConnection) throws KLMException {
		debug.entry(strings[12],sourceName,strings[6]);
		// Starts at 4 to count the content-length field; the total-length field is added only when
		// raw is allocated.
		int length=4;

		/* save iv */
		this.iv=sms_response_enc;

		/* add header */
		MessageHeader requestHeader=new MessageHeader(msgHeader,(byte) -128,true);
		length+=requestHeader.getLength();

		/* add message */
		attributes=new EkmMessage5(motion,parser,minorVersion,keys,iv,ms,
				keyBundle,src0,src1,ms_req_len,ms_req_enc,msWrappedSessionKey,
				(byte) -128,(byte) 0,(byte) 0,(byte) 0,(byte) 0,msConnection);
		length+=attributes.getBufferLength();

		/* add key block */
		keyBlock=new KeyBlock(attributes.getBufferLength()+sms_response_enc.length);
		// Four 2-byte fields: the protocol bytes, the payload size, two bytes left zero, and the
		// key block length.
		length+=2+2+2+2;
		length+=keyBlock.getLength();
		
		/* initialization vector */
		length+=sms_response_enc.length;

		/* content size excludes the leading length field */
		int contentSize=length-4;

		/* add header for payload */
		length+=EkmPayload.headerSizeFor(1024);

		/* build message array */
		raw=new byte[length+4];

		/* add total length */
		totalLength=new BigInteger(""+length);
		contentLength=new BigInteger(""+contentSize);

		// raw holds length+4 bytes because length excludes its own field; e.g. header 20,
		// attributes 100, key block 40 and IV 8 give length 4+20+100+8+40+8=180 and contentSize
		// 176, before the payload header size is added.
		System.arraycopy(ByteUtil.toBytes(length,4),0,raw,0,4);
		System.arraycopy(ByteUtil.toBytes(contentSize,4),0,raw,4,4);

		/* concatenate header */
		int index=8;
		System.arraycopy(requestHeader.getBytes(),0,raw,index,requestHeader.getLength());
		index+=requestHeader.getLength();

		/* add first protocol byte */
		raw[index]=0x20;
		++index;

		/* add second protocol byte */
		raw[index]=0x20;
		++index;

		/* add payload size */
		System.arraycopy(ByteUtil.toBytes(4+keyBlock.getLength()+sms_response_enc.length+
				attributes.getBufferLength(),2),0,raw,index,2);
		// The payload size just written is 4 plus key block, IV and attribute lengths, e.g.
		// 4+40+8+100=152; index then skips it and two more bytes, which stay zero.
		index+=2+2;

		/* add key block length */
		System.arraycopy(ByteUtil.toBytes(keyBlock.getLength(),2),0,raw,index,2);
		index+=2;

		/* add key block */
		System.arraycopy(keyBlock.getBytes(),0,raw,index,keyBlock.getLength());
		index+=keyBlock.getLength();

		/* add iv */
		System.arraycopy(sms_response_enc,0,raw,index,sms_response_enc.length);
		index+=sms_response_enc.length;

		/* add attributes */
		System.arraycopy(attributes.getBuffer(),0,raw,index,attributes.getBufferLength());
		index+=attributes.getBufferLength();

		/* assemble payload */
		EkmPayload payload=new EkmPayload(raw,8,contentSize,1024,msConnection);
		// The payload reads raw from offset 8 for contentSize bytes, so it must be built after all
		// content is written, and its encoding goes last.
		System.arraycopy(payload.getEncoded(),0,raw,index,payload.getTotalLength());

		/* initialize the reader */
		reader=new MessageReader(raw);
		debug.exit(strings[3],sourceName,strings[14]);
	}

	/* parse */
	void parse(byte[ ] response,EkmCrypto msConnection) throws KLMException {
		debug.entry(strings[3],sourceName,strings[8]);

		/* initialize the reader */
		reader=new MessageReader(response);

		/* parse the protocol + content length */
		int index=reader.getContentOffset();
		// These 8 bytes cover the protocol bytes, payload size, two skipped bytes and key block
		// length.
		checkBounds(response,index,8);

		/* check the protocol version */
		if (response[index]!=0x20||response[index+1]!=0x20) {
			debug.trace(strings[3],sourceName,strings[21],strings[17]);
			debug.exit(strings[3],sourceName,strings[21]);
			throw new KLMException(2,1,
					messages.getFormattedString(strings[11],new Object[ ] { strings[16] }));
		}

		/* read the payload length */
		index+=2;
		byte[] uba={ response[index],response[index+1] };
		new BigInteger(uba);
		// Moves past the payload size and the two bytes after it.
		index+=2+2;

		/* add key block length */
		uba=new byte[ ] { response[index],response[index+1] };
		// Two bytes form a signed value: 0x00 0x28 gives 40, while 0x80 0x00 gives -32768, which
		// checkBounds rejects.
		BigInteger keyBlockLength=new BigInteger(uba);
		index+=2;
		checkBounds(response,index,keyBlockLength.intValue());

		/* add key block */
		keyBlock=new KeyBlock(response,index,keyBlockLength.intValue());
		index+=keyBlockLength.intValue();

		/* copy the iv */
		checkBounds(response,index,8);
		iv=new byte[8];
		System.arraycopy(response,index,iv,0,8);
		index+=8;

		/* parse ms response */
		attributes=new EkmMessage5(response,index,msConnection);
		// The attribute section reports its own length, which locates the MAC that follows it.
		index+=attributes.getBufferLength();
		checkBounds(response,index,2);

		/* do we have a proper mac */
		boolean verifyresult=false;
		byte bitLevel=0;
		// The 0x30 0x10 marker selects the keyed MAC form; the 20-byte check covers the size at
		// index+2..3 and the bit level at index+19.
		if (response[index]==0x30&&response[index+1]==0x10) {
			checkBounds(response,index,20);
			/* grab the bit level */
			bitLevel=response[index+19];

			/* create a payload for mac/mac verification */
			uba=new byte[ ] { response[index+2],response[index+3] };
			BigInteger payloadSize=new BigInteger(uba);
			checkBounds(response,index+4,payloadSize.intValue());
			// The MAC payload starts after the marker, the size field and payloadSize bytes; a
			// size of 16 puts it at index+20.
			EkmPayload mac=new EkmPayload(response,index+4+payloadSize.intValue());
			// Verification covers the content from offset 8 for the reader's content length, using
			// the bit level as key type.
			verifyresult=mac.verifyWithKeyType(response,8,reader.getContentLength().intValue(),msConnection,
					new Byte(bitLevel));
			if (!verifyresult) {
				debug.trace(strings[3],sourceName,strings[21],
						strings[18]+reader.header.getSummary());
				debug.trace(strings[3],sourceName,strings[21],strings[4]);
				debug.exit(strings[3],sourceName,strings[21]);
				throw new KLMException(2,2,
						strings[0]);
			}
		} else {
			/* parse the mac payload */
			EkmPayload mac=new EkmPayload(response,index);
			// Without the marker, the MAC payload starts right at index.
			verifyresult=mac.verifyMac(response,8,reader.getContentLength().intValue(),msConnection);
			if (!verifyresult) {
				debug.trace(strings[3],sourceName,strings[21],
						strings[13]);
				debug.exit(strings[3],sourceName,strings[21]);
				throw new KLMException(2,2,
						strings[19]);
			}
		}
		debug.exit(strings[3],sourceName,strings[21]);
	}

	/* make sure a field lies within the response */
	private void checkBounds(byte[ ] response,int offset,int length) throws KLMException {
		// Comparing offset with response.length-length avoids int overflow in offset+length; with
		// a 15-byte response, offset 6 and length 10, 6>5 throws.
		if (offset<0||length<0||offset>response.length-length) {
			// Closes the trace entry of the calling method before throwing, as the other error
			// paths do.
			debug.exit(strings[3],sourceName,strings[21]);
			throw new KLMException(2,1,
					messages.getFormattedString(strings[11],new Object[ ] { strings[16] }));
		}
	}

	/* get the reader */
	MessageReader getReader() {
		return reader;
	}

	/* get the total length */
	BigInteger getTotalLength() {
		// Only build sets this, so it stays null for a parsed message; the same holds for
		// contentLength.
		return totalLength;
	}

	/* get the content length */
	BigInteger getContentLength() {
		return contentLength;
	}

	/* get the key block */
	KeyBlock getKeyBlock() {
		return keyBlock;
	}

	/* get message */
	EkmMessage5 getAttributes() {
		return attributes;
	}

	/* get iv */
	byte[ ] getIv() {
		return iv;
	}

	/* return the message bytes */
	byte[ ] getRaw() {
		return raw;
	}

	/* get header size including the length fields */
	int headerSize() {
		// Adds 8 for the total- and content-length fields that precede the header.
		return header.getLength()+8;
	}

	/**
	 * Text for trace calls, exception messages and the resource name, filled once by the static
	 * initializer below.
	 */
	static private final String[ ] strings;
	static {
		String[] decoded=new String[22];
		int count=0;
		String encoded="";
		int encodedLength=encoded.length();
		char partLength=41;
		int index=-1;
		decode:
		while (true) {
			int key=98;
			String part=encoded.substring(++index,index+partLength);
			int pass=-1;
			while (true) {
				char[] chars=part.toCharArray();
				int pos=0;
				do {
					int mask;
					// The mask cycles through seven values by character position, and each
					// character is XORed with key^mask; the key is 98 for the first block and 6
					// for the second.
					switch(pos%7){case 0: mask=0x2f;break;case 1:
					mask=0x67;break;case 2: mask=0x44;break;case 3: mask=0x43;break;case 4:
					mask=0x22;break;case 5: mask=0x03;break;default: mask=0x49;break;}
					chars[pos]=(char) (chars[pos]^(key^mask));
					pos++;
				} while (pos<chars.length);
				decoded[count++]=new String(chars).intern();
				if (pass==0) {
					if ((index+=partLength)<encodedLength) {
						// Each chunk's length is stored as the character just after the previous
						// chunk.
						partLength=encoded.charAt(index);
					} else {
						break decode;
					}
				} else {
					if ((index+=partLength)<encodedLength) {
						partLength=encoded.charAt(index);
						continue decode;
					}
					/* switch to the second encoded block */
					encoded="";
					encodedLength=encoded.length();
					partLength=23;
					index=-1;
				}
				key=6;
				part=encoded.substring(++index,index+partLength);
				pass=0;
			}
		}
		strings=decoded;
		// These depend on the decoded table, so they must run after the loop completes.
		sourceName=strings[5];
		messages=new PropertyResource(strings[1]);
	}

}
