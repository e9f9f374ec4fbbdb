package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A record set preceded by its four-byte length.
 */
public class LengthPrefixedBlock extends EkmStructure
{
	public static final int HEADER_SIZE = 4;

	protected EkmRecordSet child;

	public LengthPrefixedBlock(EkmRecordSet child) throws Exception
	{
		this.child = child;
	}
	
	public LengthPrefixedBlock(byte[] input) throws Exception
	{
		this(input, 0);
	}

	public LengthPrefixedBlock(byte[] input, int inputOffset) throws Exception
	{
		super(input, inputOffset);

		LOGGER.entry(STRINGS[5], className, STRINGS[11]);

		if (LOGGER.isOn(STRINGS[4]))
		{
			byte[] dbg = new byte[4];
			System.arraycopy(input, (int) inputOffset, dbg, 0, 4);
			LOGGER.trace(STRINGS[4], className, STRINGS[7], dbg);
		}

		ByteArrayInputStream is = new ByteArrayInputStream(input);
		DataInputStream dis = new DataInputStream(is);

		dis.skip(inputOffset);

		int childLen = dis.readInt();

		try
        {
	        if ((0xFFFFFFFFL & childLen) > dis.available()) {
	        	throw new EkmException(resource.getString(STRINGS[6]), className, STRINGS[7], (byte) 80);
	        }
        } catch (Exception e1)
        {
	    	throw e1;
        }
		
		try
        {
	        child = new EkmRecordSet(input, inputOffset + HEADER_SIZE);
	        
	        int ourLen = 0xFFFF & child.getLength();
	        
	        if (ourLen != childLen) {
	        	throw new EkmException(STRINGS[8] + childLen + STRINGS[10] + child.getLength() + "", className, STRINGS[7], (byte) 127);
	        }
        } catch (Exception e)
        {
	    	throw e;
        }

		LOGGER.exit(STRINGS[4], className, STRINGS[7]);
	}

	public EkmRecordSet getChild()
	{
		return child;
	}

	@Override
	public int getType()
	{
		if (child == null)
			return HEADER_SIZE;

		return HEADER_SIZE + child.getLength();
	}

	/**
	 * Returns the nested record set preceded by its four-byte length, or a
	 * zero length when there is no nested record set.
	 * 
	 * @throws Exception
	 */
	@Override
	public byte[] toBytes() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);

		if (child != null)
		{
			byte[] childData = child.toBytes();
			dos.writeInt(childData.length);
			dos.write(childData);
		}
		else
		{
			dos.writeInt(0);
		}

		return out.toByteArray();
	}

	@Override
	public void reset()
	{
		super.reset();

		printTitle(STRINGS[0]);

		try
		{
			byte[] cbody = child.toBytes();

			printIntField(0, STRINGS[9], cbody.length);

			child.dumpFields();
		}
		catch (Exception e)
		{
			printTitle(STRINGS[1]);
		}

		System.out.println();
	}

	public static void main(String[] args)
	{
		try
		{
			LengthPrefixedBlock l1 = new LengthPrefixedBlock(EkmRecordSet
					.loadRegistry());

			String hex1 = l1.dumpHex();

			l1.reset();

			LengthPrefixedBlock l2 = new LengthPrefixedBlock(l1.toBytes());

			String hex2 = l2.dumpHex();

			try
			{
				l1.reset();
			}
			catch (Exception e)
			{
				throw e;
			}

			if (hex1.equals(hex2))
				System.out.println(STRINGS[2]);
			else
				System.out.println(STRINGS[3]);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private static final String className = LengthPrefixedBlock.class.getName();

	private static final String[] STRINGS;

	// Decodes the string table.
	static
	{
		String[] table = new String[12];
		int count = 0;

		String packed = "";
		int pos = -1;
		char segmentLength = '\u001a';

		while (true)
		{
			pos++;
			table[count++] = unmask(packed.substring(pos, pos + segmentLength), 30);
			pos += segmentLength;

			if (pos >= packed.length())
				break;

			segmentLength = packed.charAt(pos);
		}

		packed = "";
		pos = -1;
		segmentLength = '\u000b';

		while (true)
		{
			pos++;
			table[count++] = unmask(packed.substring(pos, pos + segmentLength), 41);
			pos += segmentLength;

			if (pos >= packed.length())
				break;

			segmentLength = packed.charAt(pos);
		}

		STRINGS = table;
	}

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
				mask = 89;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 73;
				break;
			case 4:
				mask = 77;
				break;
			case 5:
				mask = 113;
				break;
			default:
				mask = 96;
				break;
			}

			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);

		return new String(chars).intern();
	}
}
