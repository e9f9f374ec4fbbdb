/*
 * Rewrites an XML file line by line into a second file. It replaces lines whose field holds a
 * trigger value, inserts a fixed string before repeated tag occurrences inside one element, and
 * appends a root closing tag when none was seen. After a successful pass, the original is copied
 * to a timestamped backup name and the fixed file is copied over the original. All markers come
 * from the string table built in the static block, which class initialization runs before
 * fixXMLFile can be called.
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

public class EKMFileFixer {
	public static final String START_TAG;

	public static final String END_TAG;

	public static final String ROOT_END_TAG;

	private static final String CLASS;

	private static KMSDebug debug;

	private static final String stringTable[];

	static {
		// the strings are stored as length-prefixed, XOR-masked chunks
		String[] blobs = { "", "" };
		char[] firstLengths = { '\t', '\u0018' };
		int[] keys = { 60, 56 };
		int[] mask = { 19, 59, 99, 89, 11, 105, 108 };
		String[] decoded = new String[31];
		int count = 0;
		for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
			String blob = blobs[blobIndex];
			int pos = 0;
			int chunkLength = firstLengths[blobIndex];
			while (true) {
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					// Each char is XORed with the blob's key combined with a mask entry that
					// repeats every seven positions.
					chars[j] = (char) (chars[j] ^ (keys[blobIndex] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= blob.length()) {
					break;
				}
				// After each chunk, the next char holds the following chunk's length, and the
				// increment below skips past it.
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		stringTable = decoded;
		START_TAG = stringTable[20];
		ROOT_END_TAG = stringTable[1];
		END_TAG = stringTable[6];
		CLASS = EKMFileFixer.class.getName();
		debug = KMSDebug.getInstance();
	}

	public static void fixXMLFile(String fileName, String fixedFileName)
			throws Exception {

		final String methodName = stringTable[12];
		debug.entry(stringTable[10], CLASS, methodName, new Object[] { fileName, fixedFileName });

		File f = null;
		PrintWriter pw = null;
		BufferedReader br = null;

		// On the two operating systems matched below, output goes through an OutputStreamWriter
		// with the charset named in the table; otherwise FileWriter uses the platform default
		// encoding.
		boolean useEncodedWriter = false;
		try {
			f = new File(fileName);
			if (MigrateComp.CURRENT_OS.equalsIgnoreCase(stringTable[8])
					|| MigrateComp.CURRENT_OS
							.equalsIgnoreCase(stringTable[2])) {
				useEncodedWriter = true;
			}
			if (useEncodedWriter) {
				FileOutputStream fo = new FileOutputStream(new File(fixedFileName));
				OutputStreamWriter fw = new OutputStreamWriter(fo,stringTable[14]);
				pw = new PrintWriter(fw);

			} else
				pw = new PrintWriter(new BufferedWriter(new FileWriter(
					fixedFileName)));
			br = new BufferedReader(new FileReader(f));

			try {
				String line = null;
				boolean wrote_rootend = false;

				// Starts true so the first matching tag in the file is written unchanged; the
				// element-start marker or END_TAG sets it back to true.
				boolean begin_convert = true;

				int i_line = 0;

				while ((line = br.readLine()) != null) {
					i_line++;

					// a matching field is replaced by a fixed line
					int index123 = 0;
					// When the field marker and the end marker are on one line and the slice
					// ending at the end marker contains the trigger text, the whole line is
					// replaced by a fixed line and the remaining checks are skipped for it.
					if ((index123= line.indexOf( stringTable[16] )) != -1)
					{
						int endIndex = line.indexOf( stringTable[0] );
						if (endIndex != -1)
						{
							String fieldValue = "";
							fieldValue = line.substring((index123+stringTable[5].length()), endIndex);
							debug.trace( stringTable[7], CLASS, methodName,  stringTable[13]+fieldValue);
							if (fieldValue.contains( stringTable[22]))
							{
								String replacement = stringTable[17];
								String replacementLine = "";
								replacementLine = stringTable[5] + replacement + stringTable[18];
								pw.println(replacementLine);
								debug.trace( stringTable[7], CLASS, methodName,  stringTable[27] + replacement);
								continue;
							}
						}
					}

					if (line.contains( stringTable[9] ))
					{
						begin_convert = true;
					}

					int index = -1;
					index = line.indexOf( stringTable[30] );
					// Only the first tag occurrence after a reset passes through untouched. Each
					// later one before the next reset gets the table's insert string placed
					// directly before it; for example, index 4 yields the first four chars, then
					// the insert, then the rest.
					if (index != -1)
					{
						debug.trace( stringTable[7], CLASS, methodName,  stringTable[24] + i_line );
						if (begin_convert == true)
						{
							pw.println(line);
							begin_convert = false;
						}
						else
						{
							debug.trace( stringTable[7], CLASS, methodName, stringTable[11] + i_line );
							debug.trace( stringTable[7], CLASS, methodName,  stringTable[25] + line );
							StringBuffer lineBuffer = new StringBuffer();
							lineBuffer.append( line.substring(0, index) );
							lineBuffer.append( stringTable[4] );
							lineBuffer.append( line.substring(index, line.length()) );
							debug.trace( stringTable[7], CLASS, methodName,  stringTable[28] + lineBuffer.toString() );

							begin_convert = false;
							pw.println(lineBuffer.toString());
						}
				    }
					else
					{
						// END_TAG re-arms the flag, so the next tag occurrence after a closing tag
						// is written unchanged.
						if (line.indexOf( stringTable[6] ) != -1)
						{
							debug.trace( stringTable[7], CLASS, methodName,  stringTable[3] + i_line);
							begin_convert = true;
							pw.println(line);
						}
						else
						{
							pw.println(line);
						}
					}

					if (line.contains( stringTable[21] )) {
						wrote_rootend = true;
						debug.trace( stringTable[7], CLASS, methodName, stringTable[26] + i_line );
					}

				}

				// The root closing tag is appended only if no line contained the root-end marker.
				if (wrote_rootend == false) {
					pw.println( stringTable[1] );
				}

				// Both streams are closed before the copies, so the fixed file is fully flushed
				// when it is copied over the original.
				br.close();
				pw.close();

				try {
					debug.trace( stringTable[7], CLASS, methodName,  stringTable[19]);
					// backup file now
					Calendar date = Calendar.getInstance();
			    	// Date fields are joined without padding or separators; for example, month 3
			    	// and day 7 contribute "37" to the suffix.
			    	String newFileName = fileName + stringTable[15] +
					    date.get(Calendar.YEAR) + "" + (date.get(Calendar.MONTH)+1) + "" +date.get(Calendar.DAY_OF_MONTH) + "" +date.get(Calendar.HOUR_OF_DAY) + "" +date.get(Calendar.MINUTE) + "" +date.get(Calendar.SECOND);
					// Order matters: the original is saved under the backup name before it is
					// overwritten with the fixed file. A failure here is only traced and is not
					// rethrown.
					MigrateUtil.backupFile(fileName, newFileName);
					MigrateUtil.backupFile(fixedFileName, fileName);
					debug.trace( stringTable[7], CLASS, methodName,  stringTable[29]);
				} catch (Exception e) {
					debug.trace( stringTable[7], CLASS, methodName,  stringTable[23]);
		    		debug.trace( stringTable[7], CLASS, methodName, e.getMessage());
				}

			} catch (Exception e) {
				// The handles are released before the exception is rethrown to the outer handler,
				// which traces it a second time.
				br.close();
				pw.close();

				debug.trace( stringTable[7], CLASS, methodName, e);
				throw e;
			}

		} catch (Exception e) {
			debug.trace( stringTable[7], CLASS, methodName, e);
			throw e;

		}
	}

	/**
	 * Expects the source path first and the output path second.
	 */
	public static void main(String args[]) throws Exception {
		fixXMLFile(args[0], args[1]);
	}
}
