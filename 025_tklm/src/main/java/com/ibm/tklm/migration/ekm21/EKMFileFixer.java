/*
 * Copies a text file line by line into an output file while patching some lines, then keeps a
 * timestamped backup of the original and puts the patched copy in its place. A line holding one
 * pair of markers whose enclosed text contains a given token is replaced by a fixed line. An
 * opening marker seen twice without a closing line or reset marker between them gets extra text
 * inserted before it. A closing root line is appended if none was seen. Output encoding depends on
 * MigrateComp.CURRENT_OS, and debug tracing goes through one shared KMSDebug instance.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Rewrites an XML file line by line into a fixed copy, then backs up the original and puts the copy in its place.
 */
public class EKMFileFixer
{
	/**
	 * Holds every marker, option and trace text used below; the 31 slots are filled by two decode
	 * calls, the second starting at the index the first returns.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[31];
		int count = decode("", '\n', 14, decoded, 0);
		decode("", '\u001b', 102, decoded, count);
		strings = decoded;
	}

	public static final String START_TAG = strings[27];

	public static final String END_TAG = strings[18];

	public static final String ROOT_END_TAG = strings[15];

	private static final String CLASS = EKMFileFixer.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();


	// Splits data into length-prefixed segments, unmasks each one and stores it in target from index on;
	// returns the next free index.
	private static int decode(String data, int firstLength, int key, String[] target, int index)
	{
		// Each character is XORed with key ^ mask[j % 7], so running the same routine again
		// restores the input.
		int[] mask = { 59, 106, 126, 107, 103, 89, 84 };
		int pos = 0;
		int len = firstLength;

		while (true)
		{
			// The first segment takes firstLength characters; every later segment length is read
			// from the single character just before it, e.g. 10 chars, then a length char, then
			// that many chars.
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


	public static void fixXMLFile(String fileName, String outFileName)
		throws Exception
		{
		String method = strings[11];

		debug.entry(strings[20],
			CLASS,
			method, new Object[] { fileName, outFileName });

		String encodingType = null;
		try
		{
			File inputFile = new File(fileName);

			PrintWriter pw = null;

			// Two OS names get a writer with an explicit encoding; every other OS uses FileWriter
			// with the platform default encoding.
			if (MigrateComp.CURRENT_OS.equalsIgnoreCase(strings[12]) || MigrateComp.CURRENT_OS.equalsIgnoreCase(strings[25]))
			{
				FileOutputStream fos = new FileOutputStream(new File(outFileName));
				OutputStreamWriter oswriter = new OutputStreamWriter(fos, strings[24]);
				pw = new PrintWriter(oswriter);
			}
			else
			{
				pw = new PrintWriter(new BufferedWriter(new FileWriter(outFileName)));
			}
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			try
			{
				String str = null;
				int i = 0;
				String xmlVer = null;
				boolean checkBegin = true;
				boolean rootTagExists = false;
				while ((str = reader.readLine()) != null)
				{
					i++;
					int tmpEnd = 0;
					if ((tmpEnd = str.indexOf(strings[14])) != -1)
					{
						int tmpStart = str.indexOf(strings[21]);
						if (tmpStart != -1)
						{
							String tmpStr = str.substring(tmpEnd + strings[5].length(), tmpStart);
							debug.trace(strings[22], CLASS, method, strings[0] + tmpStr);

							// The rebuilt line replaces the original, and continue skips the rest
							// of the loop, so this line never changes checkBegin or rootTagExists.
							if (tmpStr.contains(strings[8]))
							{
								tmpStr = strings[6];
								pw.println(strings[5] + tmpStr + strings[7]);
								debug.trace(strings[22], CLASS, method, strings[16] + tmpStr);
								continue;
							}
						}

					}

					tmpEnd = 0;

					// A reset marker re-arms checkBegin, so the next opening marker passes through
					// unchanged.
					if (str.contains(strings[13]))
					{
						checkBegin = true;
					}
					if ((tmpEnd = str.indexOf(strings[3])) != -1)
					{
						debug.trace(strings[22], CLASS, method, strings[2] + i);
						// The first opening marker after a reset is copied as is; a repeated one
						// gets strings[30] inserted just before the marker, e.g. tmpEnd 4 keeps
						// chars 0 to 3, adds the text, then the rest.
						if (checkBegin == true)
						{
							pw.println(str);
							checkBegin = false;
						}
						else
						{
							debug.trace(strings[22], CLASS, method, strings[29] + i);
							debug.trace(strings[22], CLASS, method, strings[28] + str);
							StringBuffer sb = new StringBuffer();
							sb.append(str.substring(0, tmpEnd));
							sb.append(strings[30]);
							sb.append(str.substring(tmpEnd, str.length()));
							debug.trace(strings[22], CLASS, method, strings[9] + sb.toString());
							pw.println(sb.toString());
							checkBegin = false;
						}
					}
					else if (str.indexOf(strings[18]) != -1)
					{
						debug.trace(strings[22], CLASS, method, strings[10] + i);
						checkBegin = true;
						pw.println(str);
					}
					else
					{
						pw.println(str);
					}

					// Checked after writing the line, so a root line anywhere in the file,
					// including the last, prevents the append below.
					if (str.contains(strings[1]))
					{
						rootTagExists = true;
						debug.trace(strings[22], CLASS, method, strings[26] + i);
					}
				}

				{
					// Appends the closing root line only when none was seen during the loop.
					if (rootTagExists == false)
					{
						pw.println(strings[15]);
					}
				}
				reader.close();
				pw.close();
				try
				{
					debug.trace(strings[22], CLASS, method, strings[19]);
					Calendar c = Calendar.getInstance();
					// Fields are joined without zero padding to form the backup suffix.
					String CurrentTimeStamp = c.get(Calendar.YEAR) + "" + (c.get(Calendar.MONTH) + 1) + ""
						+ c.get(Calendar.DAY_OF_MONTH) + "" + c.get(Calendar.HOUR_OF_DAY) + "" + c.get(Calendar.MINUTE) + ""
						+ c.get(Calendar.SECOND);

					String bkfileName = fileName + strings[23] + CurrentTimeStamp;
					// Copies the original to the backup first, then the output over the original;
					// a failure here is only traced and the method still returns normally.
					MigrateUtil.backupFile(fileName, bkfileName);
					MigrateUtil.backupFile(outFileName, fileName);
					debug.trace(strings[22], CLASS, method, strings[4]);
				}
				catch (Exception e)
				{
					debug.trace(strings[22], CLASS, method, strings[17]);
					debug.trace(strings[22], CLASS, method, e.getMessage());
				}
			}
			catch (Exception e)
			{
				// Both streams are closed before the exception is traced and rethrown to the
				// caller.
				reader.close();
				pw.close();
				debug.trace(strings[22], CLASS, method, e);

				throw e;
			}

		}
		catch (Exception e)
		{
			debug.trace(strings[22], CLASS, method, e);

			throw e;
		}
	}


	public static void main(String[] args)
		throws Exception
		{
		// Expects the input path as args[0] and the output path as args[1].
		fixXMLFile(args[0], args[1]);

	}

}
