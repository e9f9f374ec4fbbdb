/*
 * Builds and parses a message made of a four-byte prefix followed by an EkmBlock and two
 * KeyStoreBlock sections. The building constructor keeps the given KeyStoreBlock as list. It
 * derives block from iv, subKeyOid and the raw bytes of list's block, and builds list2 from the
 * labels, ids, attributes and client version. It then lays out block, list and list2 in that
 * order. The offset constructor goes through parse, which reads a type, a count and the same three
 * sections, advancing by each section's data length, and keeps a copy of the message bytes.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage3 {

	byte type;
	byte[] data;
	BigInteger count;
	BigInteger length;
	EkmBlock block;
	KeyStoreBlock list;
	KeyStoreBlock list2;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String[] messages = loadMessages();
	private static String logClass = messages[21];

	EkmMessage3(String labels[], byte objectIds[][], byte stringAttributes[][], KeyStoreBlock blocks, byte crypPolicy, int clientVersion, byte iv[], byte subKeyOid[]) throws KLMException
	{
		debug.entry(messages[20], logClass, messages[6]);
		type = crypPolicy;
		list = blocks;
		count = new BigInteger("");
		block = new EkmBlock(iv, 2, 0, null, subKeyOid, list.getBlock().getRaw());
		byte[] b0 = block.getData();
		list2 = new KeyStoreBlock(labels, objectIds, stringAttributes, list.getBlock().getRaw(), clientVersion);
		// With data lengths of 40, 100 and 60 for the sections, the message is 4 + 40 + 100 + 60 =
		// 204 bytes.
		int len = 4 + b0.length + list2.getDataLength() + this.list.getDataLength();
		length = new BigInteger((new StringBuilder()).append("").append(len).toString());
		data = new byte[len];
		int offset = 0x0;
		// Byte 0 holds the policy, byte 1 stays zero, and bytes 2 and 3 get 0 and 1; the
		// pre-increment below then puts block's data at offset 4.
		data[offset] = crypPolicy;
		offset += 0x2;
		data[offset] = 0;
		offset++;
		data[offset] = 1;
		System.arraycopy(b0, 0, data, ++offset, b0.length);
		offset += b0.length;
		// parse reads the sections in this same order: block, then list, then list2.
		System.arraycopy(list.getData(), 0, data, offset, list.getDataLength());
		offset += list.getDataLength();
		System.arraycopy(list2.getData(), 0, data, offset, list2.getDataLength());
		debug.exit(messages[20], logClass, messages[10]);
	}

	EkmMessage3(byte data[], int offset) throws KLMException
	{
		debug.entry(messages[20], logClass, messages[13]);
		parse(data, offset);
		debug.exit(messages[20], logClass, messages[0]);
	}

	void parse(byte data[], int offset) throws KLMException
	{
		debug.entry(messages[20], logClass, messages[9]);

		int f = offset;
		byte t=data[f];
		// The int promotion keeps only the low two bits, sign-extended from bit 1: 0x01 gives 1,
		// 0x03 gives -1, and 0x06 gives -2.
		t <<= 0x6;
	    t >>= 0x6;
		this.type = t;
		f++;

		byte bb[] = new byte[0x2];
		bb[0] = data[f];
		f++;
		bb[1] = data[f];
		f++;
		// The two bytes after the type form a signed big-endian count, so 0x00,0x05 gives 5.
		count = new BigInteger(bb);
		block = new EkmBlock(data, f);
		// Each section's reported data length moves f to the start of the next section.
		f += block.getDataLength();
		list = new KeyStoreBlock(data, f);
		f += list.getDataLength();
		list2 = new KeyStoreBlock(data, f);
		int len = 4 + block.getDataLength() + list2.getDataLength() + list.getDataLength();
		length = new BigInteger((new StringBuilder()).append("").append(len).toString());
		this.data = new byte[len];
		// The input must hold all len bytes from offset, or System.arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(data, offset, this.data, 0x0, len);
		debug.exit(messages[20], logClass, messages[5]);
	}

	int getLength()
	{
		debug.entry(messages[20], logClass, messages[19]);
		debug.exit(messages[20], logClass, messages[1]);
		return length.intValue();
	}

	byte[] getData()
	{
		debug.entry(messages[20], logClass, messages[7]);
		debug.exit(messages[20], logClass, messages[11]);
		return data;
	}

	int getCount()
	{
		debug.entry(messages[20], logClass, messages[14]);
		debug.exit(messages[20], logClass, messages[12]);
		return count.intValue();
	}

	EkmBlock getBlock()
	{
		debug.entry(messages[20], logClass, messages[15]);
		debug.exit(messages[20], logClass, messages[3]);
		return block;
	}

	KeyStoreBlock getList2()
	{
		debug.entry(messages[20], logClass, messages[22]);
		debug.exit(messages[20], logClass, messages[16]);
		return list2;
	}

	KeyStoreBlock getList()
	{
		debug.entry(messages[4], logClass, messages[18]);
		debug.exit(messages[20], logClass, messages[8]);
		return list;
	}

	byte getType()
	{
		debug.entry(messages[20], logClass, messages[2]);
		debug.exit(messages[20], logClass, messages[17]);
		return type;
	}

	private static String[] loadMessages()
	{
		String as[] = new String[23];
		int mask[] = {91, 72, 23, 27, 42, 46, 57};
		int next = decode(as, 0, "", '!', 11, mask);
		// The second call continues at the index the first one returned, filling the table of 23
		// slots.
		decode(as, next, "", '!', 76, mask);
		return as;
	}

	// Splits the blob into chunks, each preceded by its length (the first length is given),
	// and unmasks every chunk with the key and the rotating mask.
	private static int decode(String as[], int index, String blob, char chunkLength, int key, int mask[])
	{
		int pos = 0;
		while(true)
		{
			char chars[] = blob.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do
			{
				// The mask index restarts at each chunk because k is reset to zero.
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			} while(++k < chars.length);
			as[index++] = new String(chars).intern();
			pos += chunkLength;
			// Once pos reaches the end of the blob, the next free index is returned.
			if(pos >= blob.length())
				return index;
			chunkLength = blob.charAt(pos);
			pos++;
		}
	}
}
