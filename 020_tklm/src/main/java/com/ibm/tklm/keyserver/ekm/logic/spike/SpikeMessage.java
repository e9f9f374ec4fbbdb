/*
 * Builds and parses one framed key message. The first constructor lays out an outgoing frame in
 * buffer and appends a checksum. The other two parse an incoming frame from a given offset, either
 * with a leading tag byte, subtype and 2-byte block length or without them. Both parse paths read
 * trailer offset, body length, SpikeHeader2, KeyBlock, 2-byte marker, 2-byte key length,
 * SpikeKeyBlock and EkmMessage checksum into the fields the getters return, and both reject any
 * marker whose second byte is not 0xfe. Debug text and className come from stringTable, which the
 * static initializer fills once.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.codec.KeyRequest;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

public class SpikeMessage {
	/**
	 * Message type: on parse, the low six bits of the first frame byte, which must equal 37; a
	 * built message leaves it 0.
	 */
	byte tag;
    byte subtype;
    /**
     * Parsed lengths come from new BigInteger(byte[]), which reads big-endian two's complement, so
     * a field whose top bit is set is negative.
     */
    BigInteger blockLength;
    BigInteger trailerOffset;
    BigInteger bodyLength;
    SpikeHeader2 header;
    KeyBlock info;
    /**
     * The second byte selects the key-block format, and only 0xfe is handled. A built message sets
     * it to 33 followed by the key type.
     */
    byte marker[] = new byte[2];
    BigInteger wrappedKeyLength;
    EkmMessage checksum;
    /**
     * On build, the exact bytes to send, checksum included; on parse, a copy of the frame from the
     * given offset, used as checksum input.
     */
    byte buffer[];
    BigInteger bufferLength;
    Object keyData = null;
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Assigned only at the end of the static initializer.
     */
    private static String className;
    byte reserved1, reserved2;
	boolean initialized = false;

	
	/**
	 * Builds an outgoing frame. Only keyType 0xfe is encodable; any other value ends in a
	 * KLMException after the header is built. Written layout: 4-byte trailer offset, 4-byte body
	 * length, header, wrapped key, 33, keyType, 2-byte key length, key bytes, checksum. info and
	 * checksum stay unset on this path.
	 */
	SpikeMessage(SpikeHeader2 spikeHeader, KeyBlock wrappedKeyBlock, byte keyType,
			byte keyClass, byte key1, byte key2, byte key3, byte key4, EkmCrypto ekmCrypto) throws KLMException
	{
		
		debug.entry(stringTable[42], className, stringTable[25]);
		
		boolean encrypt = true;

		int debugsize=0;
		int byteput=0;
		int bufferlength=0;
		
		// encrypt goes to the SpikeHeader2 constructor and is false only for key type 0xfe.
		if (keyType == (byte)0xfe) encrypt = false;
		
		// begin build the values we need to write the buffer
		header = new SpikeHeader2(spikeHeader, keyClass, encrypt);
		// Counts the 4-byte body-length word, so that after the +2+2 below, subtracting 4 leaves
		// exactly the bytes after the 8-byte prefix.
		int headerLength = 4;
		int wrappedKeyBlocklength = 0;
		
		wrappedKeyBlocklength = headerLength + header.getLength();
		
		byte[] wrappedKey;
		
		if (wrappedKeyBlock != null) {
			wrappedKey = new byte[wrappedKeyBlock.getLength()];
			// Copies the block's bytes into a fresh array before they are written into buffer.
			System.arraycopy(wrappedKeyBlock.getBytes(), 0, wrappedKey, 0, wrappedKey.length);
			KeyBlock wrappedKeyBlock1 = new KeyBlock(wrappedKey, 0);
			
		}
		else {
			
			debug.trace(stringTable[42], className, stringTable[43], stringTable[11]);
			// Without a wrapped key block, two zero bytes occupy the wrapped-key slot.
			wrappedKey = new byte[2];    
		}
		
		wrappedKeyBlocklength += wrappedKey.length + 2 + 2;    // 1 byte marker, 1 byte for key type 2 byte length
		
		int offset = 0;
		if (keyType == (byte)0xfe) {
			SpikeKeyBlock spikekeyBlock;
			spikekeyBlock = new SpikeKeyBlock(key1, key2, key3, key4);

			wrappedKeyBlocklength = wrappedKeyBlocklength + spikekeyBlock.getLength();

			keyData = spikekeyBlock;
			byte[] keyBytes = spikekeyBlock.getBytes();
			// Example: header 10, wrapped key 2, key bytes 8 gives wrappedKeyBlocklength
			// 4+10+2+4+8 = 28 and body length 24. The trailer offset is 28 plus the checksum
			// header length, and the buffer is 4 larger, so the key bytes end at 8+24 = 32, where
			// the checksum starts.
			int bodyLengthValue = wrappedKeyBlocklength - 4;
			// the trailer offset leaves room for the checksum
			int trailerOffsetValue = wrappedKeyBlocklength + EkmMessage.headerLengthFor(1073);
			bufferlength = trailerOffsetValue + 4;
			buffer = new byte[bufferlength];
			bufferLength = new BigInteger("" + buffer.length);
			
			// Records the key-byte count written into the 2-byte length field, not the wrapped key
			// block size.
			wrappedKeyLength = new BigInteger("" + keyBytes.length);
			bodyLength = new BigInteger("" + bodyLengthValue);
			trailerOffset = new BigInteger("" + trailerOffsetValue);
			blockLength = new BigInteger("" + bufferlength);
			
			offset = 0;
			tag = 0;
			subtype = keyType;
			
			marker[0] = 33;
			marker[1] = keyType;   
			
			int size;
			// The trailer offset word comes first, then the body length, both written 4 bytes
			// wide.
			byte[] newarray = SpikeLogic.IntToByteArray(trailerOffsetValue, 4);
			size = 4;
			System.arraycopy(newarray, 0, buffer, offset, size);
			offset = offset + size;
	 		
			newarray = SpikeLogic.IntToByteArray(bodyLengthValue, 4);

			size = 4;
			System.arraycopy(newarray, 0, buffer, offset, size);
			offset = offset + size;
			size = header.getLength();
			System.arraycopy(header.getBytes(), 0, buffer, offset, size);
			offset = offset + size;
			size = wrappedKey.length;
			System.arraycopy(wrappedKey, 0, buffer, offset, size);
			offset = offset + size;
			buffer[offset] = 33;
			
			offset++;
			buffer[offset] = keyType;      // 0xfe
			offset++;
			
			size = 2;
			newarray = SpikeLogic.IntToByteArray(keyBytes.length, size);
			System.arraycopy(newarray, 0, buffer, offset, size);
			offset = offset + size;
			size = keyBytes.length;
			System.arraycopy(keyBytes, 0, buffer, offset, size);
			offset = offset + size;
			// Add the message checksum
			EkmMessage messageChecksum = new EkmMessage(buffer, 8, bodyLengthValue, 1073, 
					ekmCrypto, spikeHeader.getKeyId());
			size = messageChecksum.getLength();
			System.arraycopy(messageChecksum.getBytes(), 0, buffer, offset, size);
			
			debug.exit(stringTable[42], className, stringTable[43]);


			return;
		}
		// if control makes it here, there is an unknown type of message
		
		debug.exit(stringTable[42], className, stringTable[43], stringTable[21]);
		throw new KLMException(2, 6, SpikeResources.getBundle().getString(stringTable[26]));
		
	}

	/**
	 * Parses a tagged frame; readTaggedFrame fills every field.
	 */
	SpikeMessage(byte[] input, int offset, EkmCrypto ekmCrypto, KeyRequest keyRequest) throws KLMException
	{
		debug.entry(stringTable[42], className, stringTable[24]);  			
		debug.trace(stringTable[42], className, stringTable[24], String.valueOf(offset));
		readTaggedFrame(input, offset, ekmCrypto, keyRequest);
		debug.exit(stringTable[42], className, stringTable[24]);  			
	}
	
	/**
	 * The boolean only selects this overload. Its value is not read, and parsing always follows
	 * the untagged layout.
	 */
	SpikeMessage(byte[] input, int offset, boolean readTaggedFrame, EkmCrypto ekmCrypto, KeyRequest keyRequest) throws KLMException
	{
		debug.entry(stringTable[41], className, stringTable[14]);  	
		debug.trace(stringTable[42], className, stringTable[6], String.valueOf(offset));
		readUntaggedFrame(input, offset, ekmCrypto, keyRequest);
		debug.exit(stringTable[42], className, stringTable[24]);  			
	}
	
	/**
	 * Fields are read straight from input, while buffer holds a copy of the frame used only for
	 * checksum verification.
	 */
	void readTaggedFrame(byte[] input, int offset, EkmCrypto ekmCrypto, KeyRequest keyRequest) throws KLMException {
		
		debug.entry(stringTable[42], className, stringTable[30]);
		
		byte reserved = 0;
		
		byte control3;

		int pointer = offset;
		
		reserved = (byte)(input[pointer] >> 7);   // one bit
		control3 = (byte)(input[pointer] << 1 >> 7);
		tag = input[pointer];
		// The top two bits are masked off, and anything but 37 is rejected before further reads.
		tag = (byte)(tag & 0x3F); // this is the type of message
		pointer++;
		if (tag != 37) {
			debug.exit(stringTable[42], className, stringTable[34], stringTable[22] + tag);
			throw new KLMException(2, 1, stringTable[2], new Object[] {stringTable[8]});
		}
		
		subtype = input[pointer];
		pointer++;
		debug.trace(stringTable[42], className, stringTable[34], stringTable[39] + subtype);
		byte[] tempByte = new byte[2];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		// Sets how many bytes go into buffer. A value with its top bit set is negative and is
		// refused by checkedFrameLength.
		blockLength = new BigInteger(tempByte);
		debug.trace(stringTable[42], className, stringTable[34], stringTable[29] + blockLength.intValue());
		
		bufferLength = blockLength.add(new BigInteger(""));
		int frameLength = checkedFrameLength(bufferLength, input, offset);
		buffer = new byte[frameLength];
		System.arraycopy(input, offset, buffer, 0, frameLength);

		debug.trace(stringTable[42], className, stringTable[34], stringTable[9] + pointer);
		
		tempByte = new byte[4];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		tempByte[2] = input[pointer];
		pointer++;
		tempByte[3] = input[pointer];
		pointer++;
		trailerOffset = new BigInteger(tempByte);
		debug.trace(stringTable[42], className, stringTable[34], stringTable[0] + trailerOffset.intValue());
		
		tempByte = new byte[4];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		tempByte[2] = input[pointer];
		pointer++;
		tempByte[3] = input[pointer];
		pointer++;
		bodyLength = new BigInteger(tempByte);
		debug.trace(stringTable[42], className, stringTable[34], stringTable[1] + bodyLength.intValue());
		
		// Each nested block reports its own length, which moves pointer to the next field.
		header = new SpikeHeader2(input, pointer);
		pointer = pointer + header.getLength();
		info = new KeyBlock(input, pointer);
		pointer = pointer + info.getLength();
		
		// collect the wrapped key marker
		System.arraycopy(input, pointer, marker, 0, 2);
		pointer = pointer + 2;
		tempByte = new byte[2];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		wrappedKeyLength = new BigInteger(tempByte);
		debug.trace(stringTable[42], className, stringTable[34], stringTable[36] + wrappedKeyLength.intValue());
		debug.trace(stringTable[42], className, stringTable[34], stringTable[7] + pointer);
		
		switch (marker[1]) {
		case (byte)0xfe:
			keyData = new SpikeKeyBlock(input, pointer);
			debug.trace(stringTable[42], className, stringTable[34], stringTable[5] + ((SpikeKeyBlock)keyData).getLength());
			
			// skip over the wrapped key to the checksum
			pointer = pointer + wrappedKeyLength.intValue();
			try {
			debug.trace(stringTable[42], className, stringTable[34], stringTable[4] + pointer);
			// The checksum is located right after the key bytes by wrappedKeyLength, not by
			// trailerOffset.
			checksum = new EkmMessage(input, pointer);
			// buffer starts at the tag byte, so the body begins at index 12: tag, subtype and
			// block length take 4 bytes, and trailer offset and body length take 8 more.
			if (!checksum.verify(buffer, 12, bodyLength.intValue(), ekmCrypto, header.getKeyId())) {
				debug.exit(stringTable[42], className, stringTable[34], stringTable[47]);
				throw new KLMException(2, 2, className + stringTable[49] + SpikeResources.getBundle().getString(stringTable[48]));
			}
			} catch (KLMException e) {
				// The same instance is rethrown, keeping its message and stack trace.
				throw passThrough(e);
			}
			break;
		default:
			debug.exit(stringTable[42], className, stringTable[33], stringTable[20] + marker[1]);
			throw new KLMException(2, 6, SpikeResources.getBundle().getString(stringTable[38]));
		}
		
		debug.exit(stringTable[42], className, stringTable[31]);
	}
	
/**
 * Parses a frame that opens directly with trailer offset and body length. trailerOffset decides
 * how many bytes are copied into buffer, and the checksum input starts at index 8.
 */
void readUntaggedFrame(byte[] input, int offset, EkmCrypto ekmCrypto, KeyRequest keyRequest) throws KLMException {
		
		debug.entry(stringTable[42], className, stringTable[13]);
		
		byte[] tempByte;
		
		int pointer = offset;
		
		// no magic number for the untagged frame
		
		tempByte = new byte[4];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		tempByte[2] = input[pointer];
		pointer++;
		tempByte[3] = input[pointer];
		pointer++;
		trailerOffset = new BigInteger(tempByte);
		debug.exit(stringTable[42], className, stringTable[27] + trailerOffset.intValue());
		
		tempByte = new byte[4];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		tempByte[2] = input[pointer];
		pointer++;
		tempByte[3] = input[pointer];
		pointer++;
		bodyLength = new BigInteger(tempByte);
		debug.exit(stringTable[42], className, stringTable[44] + bodyLength.intValue());
		
		// get the whole body in the buffer
		bufferLength = trailerOffset.add(new BigInteger(""));
		// Rejects an offset outside input, a negative length, or one running past the end of
		// input.
		int frameLength = checkedFrameLength(bufferLength, input, offset);
		buffer = new byte[frameLength];
		System.arraycopy(input, offset, buffer, 0, frameLength);
		
		
		header = new SpikeHeader2(input, pointer);
		pointer = pointer + header.getLength();
		info = new KeyBlock(input, pointer);
		pointer = pointer + info.getLength();
		
		// collect the wrapped key marker
		System.arraycopy(input, pointer, marker, 0, 2);
		pointer = pointer + 2;
		tempByte = new byte[2];
		tempByte[0] = input[pointer];
		pointer++;
		tempByte[1] = input[pointer];
		pointer++;
		wrappedKeyLength = new BigInteger(tempByte);
		
		switch (marker[1]) {
		case (byte)0xfe:
			// An unknown marker fails here, before any checksum is read.
			keyData = new SpikeKeyBlock(input, pointer);
			break;
		default:
			debug.exit(stringTable[42], className, stringTable[33], stringTable[17] + marker[1]);
			throw new KLMException(2, 6, stringTable[35]);
		}
		
		// the checksum follows the key block
		pointer = pointer + wrappedKeyLength.intValue();
		
		try {
		debug.exit(stringTable[42], className, stringTable[33], stringTable[45] + wrappedKeyLength.intValue());
		checksum = new EkmMessage(input, pointer);
		if (!checksum.verify(buffer, 8, bodyLength.intValue(), ekmCrypto, header.getKeyId())) {
			debug.exit(stringTable[42], className, stringTable[33], stringTable[12]);
			throw new KLMException(2, 2, SpikeResources.getBundle().getString(stringTable[37]));
		}
		} catch (KLMException e) {
			throw passThrough(e);
		}
		
		debug.exit(stringTable[42], className, stringTable[33]);
	}
	
	byte getTag()
	{
		return tag;
	}
	
	/**
	 * Returns the same value as getTag.
	 */
	byte getTagValue()
	{
		return tag;
	}
	
	/**
	 * blockLength is set by the build path and the tagged parse, but not by the untagged parse.
	 * intValue keeps only the low 32 bits.
	 */
	int getBlockLength()
	{
		debug.entry(stringTable[42], className, stringTable[28]); 
		debug.exit(stringTable[42], className, stringTable[32]); 
		return blockLength.intValue();
	}
	
	int getTrailerOffset()
	{
		debug.entry(stringTable[42], className, stringTable[10]);
		debug.exit(stringTable[42], className, stringTable[3]);
		return trailerOffset.intValue();
	}
	
	int getBodyLength()
	{
		debug.entry(stringTable[42], className, stringTable[18]);
		debug.exit(stringTable[42], className, stringTable[19]);
		return bodyLength.intValue();
	}
	
	SpikeHeader2 getHeader()
	{
		return this.header;
	}
	
	/**
	 * Only the parse paths set info, so a built message returns null here.
	 */
	KeyBlock getInfo()
	{
		return this.info;
	}
	
	/**
	 * Returns the field array itself, so writes through it change this message.
	 */
	byte[] getMarker()
	{
		return this.marker;
	}
	
	Object getKeyData()
	{
		return this.keyData;	
	}
	
	int getWrappedKeyLength()
	{
		debug.entry(stringTable[42], className, stringTable[16]);
		debug.exit(stringTable[42], className, stringTable[40]);
		return this.wrappedKeyLength.intValue();
	}
	
	int getBufferLength()
	{
		debug.entry(stringTable[42], className, stringTable[23]);
		debug.exit(stringTable[42], className, stringTable[46]);
		return this.bufferLength.intValue();
	}
	
	/**
	 * Returns the internal array without copying it.
	 */
	byte[] getBuffer()
	{
		return buffer;
	}
	
	private static KLMException passThrough (KLMException ex)
	{
		return ex;
	}

	/**
	 * Example: input length 100 and offset 10 leave 90 bytes, so a length of 95 throws and a
	 * length of 90 returns 90.
	 */
	private static int checkedFrameLength(BigInteger length, byte[] input, int offset) throws KLMException
	{
		if (offset < 0 || offset > input.length || length.signum() < 0
				|| length.compareTo(BigInteger.valueOf((long)input.length - offset)) > 0) {
			throw new KLMException(2, 1, stringTable[2], new Object[] {stringTable[8]});
		}
		return length.intValue();
	}

	/**
	 * The static block below fills this array once; debug and exception calls index into it by
	 * fixed position.
	 */
	private static final String[] stringTable;
	static {
	  String[] strings = new String[50];
	  int count = 0;
	  String packed = "";
	  int packedLength = "".length();
	  char chunkLength = '\u0015';
	  int position = -1;
	  int key = 14;
	  boolean lastPart = false;
	  // each chunk is prefixed by its length; two packed parts with different keys
	  while (true) {
	    // position starts at -1, so the first pass reads from 0. After each chunk, position moves
	    // past the chunk, and the char there gives the next chunk's length.
	    position++;
	    char[] chars = packed.substring(position, position + chunkLength).toCharArray();
	    int index = 0;
	    do {
	      int mask;
	      // The mask cycles with period seven over each chunk, and each char is XORed with key XOR
	      // mask.
	      switch (index % 7) {
	        case 0: mask = 69; break;
	        case 1: mask = 2; break;
	        case 2: mask = 121; break;
	        case 3: mask = 95; break;
	        case 4: mask = 8; break;
	        case 5: mask = 49; break;
	        default: mask = 57; break;
	      }
	      chars[index] = (char)(chars[index] ^ (key ^ mask));
	      index++;
	    } while (index < chars.length);
	    // intern lets equal decoded strings share one instance.
	    strings[count++] = new String(chars).intern();
	    if ((position += chunkLength) < packedLength) {
	      chunkLength = packed.charAt(position);
	      continue;
	    }
	    // When the first part runs out, the loop restarts on a second part with a new key and
	    // starting length. Running out a second time ends the loop.
	    if (lastPart) {
	      break;
	    }
	    lastPart = true;
	    packed = "";
	    packedLength = "".length();
	    chunkLength = '\n';
	    position = -1;
	    key = 22;
	  }
	  stringTable = strings;
 	  // Set last because it depends on the finished table.
 	  className = stringTable[15];
	}
	
}
