/*
 * Rewrites an XML file line by line into a second file, then backs up the original under a
 * timestamped name and copies the rewritten file over it. During the pass, a writeLineTo flag is
 * re-armed by certain marker lines and cleared once a matching line is written. Later matches
 * found while it is cleared get extra text spliced in. Comment lines holding a given marker are
 * replaced by a fixed comment. If a required marker never appears, a closing line is appended. The
 * output encoding depends on MigrateComp.CURRENT_OS.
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

	/**
	 * Filled from the decoded table in the static block; END_TAG is the same entry the line pass
	 * searches for to re-arm writing, and ROOT_END_TAG is the line appended when the tracked
	 * marker never appears.
	 */
	public static final String START_TAG  ;
	public static final String END_TAG ;
	public static final String ROOT_END_TAG;

	private static final String CLASS;
	private static KMSDebug debug;
	private static final String[] stringTable;

	/**
	 * Command-line entry point.
	 * @param args the current XML file and the temporary output file
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception{
		// args[0] is the file that gets replaced in place and args[1] is the scratch output; fewer
		// than two arguments throws ArrayIndexOutOfBoundsException.
		fixXMLFile(args[0], args[1]);
	}
	
	

	public static void fixXMLFile(String currentXMLFile, String studishEKMPropsFileXML
			) throws Exception {
		String methodName = stringTable[29];
		debug.entry(stringTable[10], CLASS, methodName, new Object[]{currentXMLFile,  studishEKMPropsFileXML}); //$NON-NLS-1$ //$NON-NLS-2$
		PrintWriter out = null;

		try{
			File xmlFile = new File(currentXMLFile);
			FileWriter fWriter = null;
			FileOutputStream fos =null;
			OutputStreamWriter osw= null;
			try {
				// check which OS
				String os = MigrateComp.CURRENT_OS;

				// For these two OS values the writer uses the explicit encoding from
				// stringTable[12]; every other OS gets a buffered FileWriter with the platform
				// default encoding.
				if (os.equalsIgnoreCase(stringTable[17]) || os.equalsIgnoreCase(stringTable[1])) {
					fos = new FileOutputStream( new File(studishEKMPropsFileXML));
					osw = new OutputStreamWriter(fos, stringTable[12]); //$NON-NLS-1$
					out = new PrintWriter(osw);
				} else {
					fWriter = new FileWriter(studishEKMPropsFileXML);
					out = new PrintWriter(new BufferedWriter(fWriter));

				}

			} catch (Exception e) {
				throw e;
			}
			 
			// The input is read with FileReader, so it is decoded with the platform default
			// encoding whatever the output encoding is.
			BufferedReader in = new BufferedReader(new FileReader(xmlFile));
			// Bit 0 records whether any kept line contained stringTable[9]; it decides after the
			// loop whether ROOT_END_TAG is appended.
			int i = 0;
			try {
				boolean removeFixerleftoverComment = false;
				// Starts true so the first matching marker line in the file is copied unchanged.
				boolean writeLineTo = true;
				String str = null;
				
				int lineNumber = 0;
				while( (str = in.readLine()) != null) {
					lineNumber ++;

					try{
						removeFixerleftoverComment = false;
						int startrIndex = -1;
						int endIndex = -1;
						
						// A line is tested only when both markers occur in it, and the text
						// between them decides whether the whole line is swapped.
						if((startrIndex = str.indexOf(stringTable[7])) !=-1 &&
								(endIndex = str.indexOf(stringTable[20])) !=-1){
							String tmpString = str.substring(startrIndex+stringTable[0].length(), endIndex);
							debug.trace(stringTable[13], CLASS, methodName, stringTable[25]+tmpString);
							if(tmpString.contains(stringTable[8])){
								// Setting this flag drops the original line, because every later
								// step for the line is guarded by it; only the replacement comment
								// is written.
								removeFixerleftoverComment = true;

								String editTag = stringTable[24];									
								String textr = stringTable[0]+ editTag + stringTable[4];
								out.println(textr);
								debug.trace(stringTable[13], CLASS, methodName, stringTable[30]+editTag);
							}

						}
						
						if(!removeFixerleftoverComment){
							
							// A line containing stringTable[3] re-arms writing before the marker
							// check below, so that same line can be written verbatim.
							if(str.contains(stringTable[3]) ) {
								writeLineTo = true;
							}
							
							if(( startrIndex = str.indexOf(stringTable[5]) ) != -1){

								StringBuffer lineBuf = new StringBuffer();
								lineBuf.append(stringTable[26]+lineNumber);
								debug.trace(stringTable[13], CLASS, methodName, lineBuf.toString());									

								if(writeLineTo){
									out.println(str);

									writeLineTo = false;
								} else {
									// This searches for the same marker as above, so endIndex
									// equals startrIndex; for example, a marker at index 2 of
									// "ab<m>" yields "ab", then stringTable[11], then "<m>".
									endIndex = str.indexOf(stringTable[5] );						
									StringBuffer buf = new StringBuffer();
									buf.append(stringTable[19]+lineNumber);
									debug.trace(stringTable[13], CLASS, methodName, buf.toString());
									debug.trace(stringTable[13], CLASS, methodName, stringTable[23] + str);
									StringBuffer bufr = new StringBuffer();
									bufr.append(str.substring(0, endIndex));
									bufr.append(stringTable[11]);
									bufr.append(str.substring(endIndex, str
											.length()));
									StringBuffer traceBuf = new StringBuffer();
									traceBuf.append(stringTable[21]+bufr.toString());
									debug.trace(stringTable[13], CLASS, methodName, traceBuf.toString());

									out.println( bufr.toString() );
									writeLineTo = false;
								} 
							} else if( str.indexOf(stringTable[22] )!= -1){
								StringBuffer buf = new StringBuffer();
								buf.append(stringTable[18] +lineNumber);
								debug.trace(stringTable[13], CLASS, methodName, buf.toString());									


								writeLineTo = true;
								out.println(str);
							} else {
								out.println(str);
							}

							if(str.contains((stringTable[9]))){ //$NON-NLS-1$
								i = i | 1;	
								StringBuffer buf = new StringBuffer();
								buf.append(stringTable[2]+lineNumber);
								debug.trace(stringTable[13], CLASS, methodName, buf.toString());									

							}

						} 
					} catch(Exception e) {

						throw e;
					}
					
				}
				try{
					// The closing line is written only when no kept line set bit 0; replaced
					// comment lines never set it.
					if((i & 1)==0){
						out.println((stringTable[15])); //$NON-NLS-1$
					}

				} catch(Exception e){
					throw e;
				}

				// Both streams are closed before copying, so the output is flushed to disk before
				// it is read back.
				in.close();				
				out.close();
				try{
					StringBuffer startBuf = new StringBuffer();
					startBuf.append(stringTable[16]);
					debug.trace(stringTable[13], CLASS, methodName, startBuf.toString());									
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);

					StringBuffer buf = new StringBuffer();
					// The fields are not zero-padded and Calendar.MONTH counts from 0; for
					// example, month index 2, hour 9 and minute 5 contribute "3", "9" and "5" with
					// no separators.
					buf.append(year).append("").append(month+1).append("").append(day).append("").append(hour).append("").append(min).append("").append(sec);



					// copy current xml to a backup file
					String fileBase = currentXMLFile;
					String newFile = fileBase + stringTable[14] + buf.toString();			
					// The backup must come first; reversing these two copies would overwrite the
					// original before it is saved.
					MigrateUtil.backupFile(currentXMLFile, newFile);
					// copy new xml file over the current one
					MigrateUtil.backupFile(studishEKMPropsFileXML, currentXMLFile);
					StringBuffer sb = new StringBuffer();
					sb.append(stringTable[6]);
					debug.trace(stringTable[13], CLASS, methodName, sb.toString());									

				} catch(Exception e){
					StringBuffer sb = new StringBuffer();
					sb.append(stringTable[28]);
					debug.trace(stringTable[13], CLASS, methodName, sb.toString());									
					debug.trace(stringTable[13], CLASS, methodName, e.getMessage());	

				}
			} catch (Exception e) {

				in.close();
				out.close();
				debug.trace(stringTable[13], CLASS, methodName, e);

				throw e;
			}



		} catch(Exception e){
			debug.trace(stringTable[13], CLASS, methodName, e);									

			throw e;
		}
		
	}

	// Decodes the string table, stored as two encoded parts of length-prefixed pieces.
	static{
		String[] decoded = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char pieceLength = '\b';
		int position = -1;
		int key = 114;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 45;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += pieceLength) < encodedLength) {
				pieceLength = encoded.charAt(position);
			} else if (!secondPart) {
				encoded = "";
				encodedLength = encoded.length();
				pieceLength = '\n';
				position = -1;
				key = 77;
				secondPart = true;
			} else {
				break;
			}
		}
		stringTable = decoded;
		ROOT_END_TAG = stringTable[15];
		START_TAG = stringTable[27];
		END_TAG = stringTable[22];
		// CLASS and debug are set only here, so every debug call in fixXMLFile depends on this
		// initializer having completed.
		CLASS = EKMFileFixer.class.getName();
		debug = KMSDebug.getInstance();
	}

}
