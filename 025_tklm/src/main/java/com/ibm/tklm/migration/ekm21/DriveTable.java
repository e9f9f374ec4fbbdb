package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.util.Hashtable;
import java.util.Vector;

public class DriveTable
{
	private static final String[] strings;

	static
	{
		String[] decoded = new String[13];
		int count = decode("", '\u0013', 121, decoded, 0);
		decode("", '\u000e', 123, decoded, count);
		strings = decoded;
	}

	private static Vector FileData;

	private static Hashtable TableData;

	private String className = strings[4];

	private KMSDebug debug;

	public static final String DEFAULT_TABLE_FILE = strings[9];

	private static String urlString;


	// Splits data into length-prefixed segments, unmasks each one and stores it in target from index on;
	// returns the next free index.
	private static int decode(String data, int firstLength, int key, String[] target, int index)
	{
		int[] mask = { 49, 79, 77, 42, 66, 16, 80 };
		int pos = 0;
		int len = firstLength;

		while (true)
		{
			char[] chars = data.substring(pos, pos + len).toCharArray();
			int j = 0;
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			} while (j < chars.length);

			target[index++] = new String(chars).intern();

			pos += len;
			if (pos >= data.length())
			{
				return index;
			}
			len = data.charAt(pos);
			pos++;
		}
	}


	public void init(String fileName)
		throws KLMException
		{
		try
		{
			debug = KMSDebug.getInstance();

			FileData = loadDriveTableFile(fileName);

			if (FileData != null){
				TableData = parseTableData(FileData);

			} else {
				TableData = new Hashtable();
			}

		} catch (KLMException ke) {
			throw ke;
		}
	}


	private Vector loadDriveTableFile(String fileName)
		throws KLMException
		{
		FileInputStream file = null;

		if (debug.isOn(strings[2]))
		{
			debug.entry(strings[8],
				className,
				strings[7]);
		}

		try
		{
			String fn = (fileName);

			File f = new File(fileName);

			if (!f.exists())
			{
				return null;
			}

			if (fileName.equals(""))
			{
			}
			else
			{
				file = (FileInputStream) AccessController.doPrivileged(new java.security.PrivilegedAction()
				{
					public Object run()
					{
						try
						{
							return new FileInputStream(fn);
						} catch (Exception e)
						{
							return null;
						}
					}
				});

			}

			if (file == null)
			{
				return null;
			}

			DataInputStream input = new DataInputStream(file);

			// read data from file
			byte[] entryData = null;
			int len = 0;

			Vector tFileData = new Vector();

			while (input.available() >= 1)
			{
				len = input.readInt();
				entryData = new byte[len];
				input.read(entryData);

				tFileData.add(createDriveEntry(entryData));
			}

			file.close();
			file = null;

			if (debug.isOn(strings[8]))
			{
				debug.exit(strings[8],
					className,
					strings[0]);
			}

			return tFileData;

		} catch (Exception e)
		{

			throw new KLMException(e.toString());
		}

	}


	private Hashtable parseTableData(Vector fileData)
		throws KLMException
		{

		if (debug.isOn(strings[8]))
		{
			debug.entry(strings[8],
				className,
				strings[6]);
		}

		Hashtable tTableData = new Hashtable();

		if (fileData == null)
		{
			return tTableData;
		}

		for (int i = 0; i < fileData.size(); i++)
		{
			// read data from byte stream
			DriveTableEntry entry = (DriveTableEntry) fileData.elementAt(i);
			String serialNum = null;

			try
			{
				serialNum = new String(entry.getSN(), strings[3]);
			} catch (Exception e)
			{
				serialNum = new String(entry.getSN());
			}

			if (debug.isOn(strings[8]))
			{
				String traceMsg = strings[10] + serialNum;
				debug.trace(strings[8],
					className,
					strings[11],
					traceMsg);
			}
			tTableData.put(serialNum, entry);

		}

		if (debug.isOn(strings[8]))
		{
			debug.exit(strings[8],
				className,
				strings[12]);
		}
		return tTableData;

	}


	public DriveTableEntry createDriveEntry(byte[] entryData)
		throws KLMException
		{
		if (debug.isOn(strings[8]))
		{
			debug.entry(strings[8],
				className,
				strings[1]);
		}

		DriveTableEntry entry = new DriveTableEntry();
		entry.init(entryData);

		if (debug.isOn(strings[8]))
		{
			debug.exit(strings[8],
				className,
				strings[5]);
		}

		return entry;
	}


	public boolean migrate()
	{

		// set default return code
		boolean ret = true;

		for (int i = 0; i < FileData.size(); i++)
		{
			DriveTableEntry entry = (DriveTableEntry) FileData.elementAt(i);
		}

		return ret;
	}

}
