/*
 * Reads and writes a record set made of a header, counted as 28 bytes, followed by a chain of
 * typed blocks. The parsing constructor reads the header and rejects it unless compressed is 0,
 * encrypted is 1 and offset is 0. It then walks the chain: the header's type names the first
 * block, and each block's getVersion names the next, until that value is 0. The primary, aux, meta
 * and trailer blocks may each appear once, type 38 blocks collect in entries, and other types are
 * skipped unless critical. toBytes does the reverse: it links the stored blocks into a chain and
 * writes the header, with a recomputed total length, ahead of them.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A finite set of records.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TaggedRecordSet extends EkmStructure
{
	// A next-block type of this value ends the walk in parseBlocks.
	private static final int NONE = 0;

	private ExtensionRecord2 primary;

	private KeyTable auxBlock;

	private KeyAttributeMessage metaBlock;

	private SecretKeyDataMessage trailerBlock;

	// Raw Vector of ExtensionRecord that stays null until the first type 38 block or addEntry
	// call, so getEntries can tell "never set" (null) apart from "empty".
	private Vector entries;

	// Presets the header to first-block type -127 (the primary), uncompressed, encrypted flag 1
	// and offset 0, which are the values the parsing constructor accepts.
	public TaggedRecordSet() {
		super();
		header = new EkmHeader2();
		header.setType((byte) -127);
		header.setCompressed((byte) 0);
		header.setOffset(0);
		header.setEncrypted((byte) 1);
	}

	public TaggedRecordSet(byte[] input) throws Exception {
		this(input, 0L);
	}

	public TaggedRecordSet(byte[] input, long inputOffset) throws Exception {
		super(input, inputOffset);

		LOGGER.trace(STRINGS[8], className, STRINGS[9], String.valueOf(inputOffset));

		// The header starts right after the bytes counted by the base structure's getSize, and
		// parseBlocks begins 28 bytes past that.
		header = new EkmHeader2(input, inputOffset + getSize());

		// Start parsing common attributes.

		if (header.getCompressed() != 0)
			throw new EkmException(
					resource.getFormattedString(STRINGS[1],
							new Object[] {STRINGS[17], STRINGS[24] + header.getCompressed()}), className,
							STRINGS[16], (byte) 127);

		try
		{
			if (header.getEncrypted() != 1)
				throw new EkmException(
						resource.getFormattedString(STRINGS[26],
								new Object[] {STRINGS[16], STRINGS[21] + header.getEncrypted()}),
								className, STRINGS[16], (byte) 127);
		}
		catch (Exception e3)
		{
			throw e3;
		}

		try
		{
			if (header.getOffset() != 0)
				throw new EkmException(
						resource.getFormattedString(STRINGS[26],
								new Object[] {STRINGS[16], STRINGS[4] + header.getOffset()}),
								className, STRINGS[16], (byte) 127);
		}
		catch (Exception e)
		{
			throw e;
		}

		// Done parsing common attributes.

		parseBlocks(input, inputOffset + getSize() + 28L);

	}

	/**
	 * Parses the chain of blocks that follows the header.
	 * 
	 * @param input
	 *            the serialized record set
	 * @param inputOffset
	 *            the offset of the first block in input.
	 * @throws Exception
	 */
	private void parseBlocks(byte[] input, long inputOffset) throws Exception
	{
		LOGGER.trace(STRINGS[23], className, STRINGS[5], String.valueOf(inputOffset));

		MessageHeader2 block = null;

		try
		{
			// The bytes left from the first block must cover the header's total length minus its
			// 28 header bytes; for example, a total length of 128 needs at least 100 bytes from
			// inputOffset on.
			if (input.length - inputOffset < header.getTotalLength() - 28)
				throw new EkmException(STRINGS[6],
						className, STRINGS[16], (byte) 80);
		}
		catch (Exception e3)
		{
			throw e3;
		}

		// The walk starts from the header's type field, not from a fixed block type, so the first
		// block may be any of the known kinds.
		byte v = header.getType();

		try
		{
			while (v != NONE)
			{
				switch (v)
				{
				// Each single-slot case throws with code 116 when its slot is already filled, so a
				// duplicate block fails the whole parse instead of replacing the earlier one.
				case -127:
					if (primary != null)
						throw new EkmException(
								resource.getFormattedString(STRINGS[13],
										new Object[] {STRINGS[16], STRINGS[7]}),
										className, STRINGS[3], (byte) 116);

					block = new ExtensionRecord2(input, inputOffset);

					primary = (ExtensionRecord2) block;

					break;

				case 40:
					if (trailerBlock != null)
						throw new EkmException(
								resource.getFormattedString(STRINGS[18],
										new Object[] {STRINGS[16], STRINGS[10]}),
										className, STRINGS[0], (byte) 116);
					
					block = new SecretKeyDataMessage(input, inputOffset);

					trailerBlock = (SecretKeyDataMessage) block;

					break;

				case 34:
					if (metaBlock != null)
						throw new EkmException(
								resource.getFormattedString(STRINGS[18],
										new Object[] {STRINGS[16], STRINGS[15]}),
										className, STRINGS[0], (byte) 116);
					
					block = new KeyAttributeMessage(input, inputOffset);

					metaBlock = (KeyAttributeMessage) block;

					break;

				case -126:
					if (auxBlock != null)
						throw new EkmException(
								resource.getFormattedString(STRINGS[18],
										new Object[] {STRINGS[16], STRINGS[14]}),
										className, STRINGS[0], (byte) 116);
					
					block = new KeyTable(input, inputOffset);

					auxBlock = (KeyTable) block;

					break;

				// Type 38 is the only repeatable block; each occurrence is appended in chain
				// order.
				case 38:
					if (entries == null)
						entries = new Vector();

					block = new ExtensionRecord(input, inputOffset);

					entries.add(block);

					break;

				// An unknown block is read only as a MessageHeader2, which is enough to get its
				// length and next type so that the walk can step over it.
				default:
					// Other block types are skipped unless marked critical.
					block = new MessageHeader2(input, inputOffset);

					if (block.critical == 1)
						throw new EkmException(
								resource.getFormattedString(STRINGS[26],
										new Object[] {STRINGS[19], STRINGS[11] + block.critical}),
										className, STRINGS[0],
										(byte) 116);

					break;
				}

				// Start again, or break
				v = block.getVersion();

				// The mask reads the block length as unsigned; a getLength of -1 adds 4294967295
				// rather than stepping backwards.
				inputOffset += block.getLength() & 0xFFFFFFFFL;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public byte[] toBytes() throws Exception
	{
		LOGGER.entry(STRINGS[23], className, STRINGS[12]);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);

		// The block order here (primary, optional aux, meta, trailer, then entries) becomes the
		// chain order. Primary, meta and trailer are required, and a missing one throws with code
		// 93 before anything is written.
		Vector vec = new Vector();

		try
		{
			if (primary == null)
				throw new EkmException(
						resource.getFormattedString(STRINGS[26],
								new Object[] {STRINGS[16], STRINGS[25]}),
						className, STRINGS[22], (byte) 93);

			vec.add(primary);

			if (auxBlock != null)
				vec.add(auxBlock);
		}
		catch (Exception e3)
		{
			throw e3;
		}

	
		try
		{
			if (metaBlock == null)
				throw new EkmException(
						resource.getFormattedString(STRINGS[26],
								new Object[] {STRINGS[16], STRINGS[20]}),
						className, STRINGS[22], (byte) 93);
			

		
			vec.add(metaBlock);

			if (trailerBlock == null)
				throw new EkmException(
						resource.getFormattedString(STRINGS[26],
								new Object[] {STRINGS[16], STRINGS[2]}),
						className, STRINGS[22], (byte) 93);
			
			vec.add(trailerBlock);
		}
		catch (Exception e1)
		{
			throw e1;
		}

		try
		{
			if ((entries != null) && (entries.size() > 0))
			{
	
				Object[] array = entries.toArray();
	
				for (int i = 0; i < array.length; i++)
				{
					vec.add((ExtensionRecord) array[i]);
				}
			}
		}
		catch (Exception e2)
		{
			throw e2;
		}

		// The header type is set from the first linked block because parseBlocks starts its walk
		// from the header's type. Any value set through setHeaderFlags is therefore overwritten
		// here.
		MessageHeader2[] chain = MessageHeader2.linkChain(vec);

		header.setType(chain[0].getType());
		
		for ( int i = 0; i < chain.length; i++) {
			dos.write(chain[i].toBytes());
		}
		
		// The total length counts the 28 header bytes plus the block bytes; 200 bytes of blocks
		// gives 228, which is the value parseBlocks checks against when reading.
		byte[] metadata = out.toByteArray();

		// update the length in the EKM header
		header.setTotalLength(28
				+ metadata.length);

		// The header is serialized only after its type and total length are updated, and it comes
		// before the block bytes.
		ByteArrayOutputStream xout = new ByteArrayOutputStream();
		DataOutputStream xdos = new DataOutputStream(xout);

		xdos.write(header.toBytes());
		xdos.write(metadata);

		byte[] responseArray = xout.toByteArray();
	
		try
		{
			if (LOGGER.isOn(STRINGS[23]))
				LOGGER.trace(STRINGS[23], className, STRINGS[22], responseArray);
		}
		catch (Exception e)
		{
			throw e;
		}

		LOGGER.exit(STRINGS[23], className, STRINGS[22]);

		return responseArray;
	}

	public ExtensionRecord2 getPrimary()
	{
		return primary;
	}

	public void setPrimary(ExtensionRecord2 primary)
	{
		this.primary = primary;
	}

	public KeyTable getAuxBlock()
	{
		return auxBlock;
	}

	public void setAuxBlock(KeyTable auxBlock)
	{
		this.auxBlock = auxBlock;
	}

	public KeyAttributeMessage getMetaBlock()
	{
		return metaBlock;
	}

	public void setMetaBlock(KeyAttributeMessage metaBlock)
	{
		this.metaBlock = metaBlock;
	}

	public SecretKeyDataMessage getTrailerBlock()
	{
		return trailerBlock;
	}

	public void setTrailerBlock(SecretKeyDataMessage trailerBlock)
	{
		this.trailerBlock = trailerBlock;
	}

	// Returns null when no entry was ever added and an empty array when the vector is empty.
	// Otherwise it returns a new array holding the same record references.
	public ExtensionRecord[] getEntries()
	{
		if (entries == null)
			return null;

		if (entries.size() == 0)
			return new ExtensionRecord[0];

		Object[] array = entries.toArray();

		ExtensionRecord[] altRegistry = new ExtensionRecord[array.length];

		for (int i = 0; i < altRegistry.length; i++)
		{
			altRegistry[i] = (ExtensionRecord) array[i];
		}

		return altRegistry;
	}

	public void addEntry(ExtensionRecord record)
	{
		if (entries == null)
			entries = new Vector();

		entries.add(record);
	}

	// Sets the header's type field, which names the first block. toBytes replaces it with the type
	// of the first linked block.
	public void setHeaderFlags(byte flags)
	{
		header.setType(flags);
	}

	public void setHeaderVersion(int version) throws Exception
	{
		header.setCount(version);
	}

	public void setHeaderLength(int length) throws Exception
	{
		header.setExtent(length);

	}

	// Prints only the class title; no field values are printed here.
	@Override
	public void checkState()
	{
		printTitle(className);
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	private static final String className = TaggedRecordSet.class.getName();

	private static final String[] STRINGS;

	// Decodes the string table.
	static
	{
		// Holds 27 entries, filled in turn by the two loops below. Each loop reads segments whose
		// length is the char just before them, with the first length preset. Each segment is
		// unmasked with that loop's key and stored in the next table slot.
		String[] table = new String[27];
		int count = 0;

		String packed = "";
		int pos = -1;
		char segmentLength = '\r';

		while (true)
		{
			pos++;
			table[count++] = unmask(packed.substring(pos, pos + segmentLength), 83);
			pos += segmentLength;

			if (pos >= packed.length())
				break;

			segmentLength = packed.charAt(pos);
		}

		packed = "";
		pos = -1;
		segmentLength = '(';

		while (true)
		{
			pos++;
			table[count++] = unmask(packed.substring(pos, pos + segmentLength), 99);
			pos += segmentLength;

			if (pos >= packed.length())
				break;

			segmentLength = packed.charAt(pos);
		}

		STRINGS = table;
	}

	// Each char is XORed with key ^ mask, where the mask is chosen by the char's position mod 7
	// and so repeats every seven chars. Because XOR undoes itself, running the same key over the
	// result gives back the input. The decoded string is interned.
	private static String unmask(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;

		do
		{
			int mask;

			switch (pos % 7)
			{
			case 0:
				mask = 52;
				break;
			case 1:
				mask = 97;
				break;
			case 2:
				mask = 8;
				break;
			case 3:
				mask = 73;
				break;
			case 4:
				mask = 92;
				break;
			case 5:
				mask = 121;
				break;
			default:
				mask = 33;
				break;
			}

			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);

		return new String(chars).intern();
	}
}
