/*
 * Copies an XML file line by line into an output file, rewriting certain lines on the way, then
 * backs up the input under a timestamped name and puts the rewritten output in its place. The
 * decoded strings table supplies every tag and marker that the line tests use. A flag tracks
 * whether the next occurrence of a watched tag may pass unchanged: a reset marker or END_TAG
 * re-arms it, and each later occurrence gets an extra string inserted in front of the tag. If no
 * line holds the closing marker, ROOT_END_TAG is appended.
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

	private static final String[] strings;

	static {
		// the strings are stored in two packed parts, each a series of
		// length-prefixed chunks XOR-encoded with the part's key
		int[] mask = {18, 55, 90, 50, 109, 120, 23};
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int offset = -1;
		int key = 60;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 'J';
			offset = -1;
			key = 99;
		}
		strings = decoded;
	}

	private final static String CLASS = EKMFileFixer.class.getName();
	
	public final static String START_TAG = strings[22];
	public final static String END_TAG = strings[4]; 
	public final static String ROOT_END_TAG = strings[13]; 
	
	private static KMSDebug debug = KMSDebug.getInstance();

	
	public static void fixXMLFile(String inputFile, String outputFile) throws Exception{		
		String method =strings[10];
		debug.entry(strings[12], CLASS, method, new Object[]{inputFile, outputFile});
		PrintWriter out = null; 
		
		try {
			File inFile = new File (inputFile);
			// On the two operating systems matched here the output uses an explicitly named
			// charset; elsewhere FileWriter uses the platform default encoding.
			if(MigrateComp.CURRENT_OS.equalsIgnoreCase(strings[28]) || 
					MigrateComp.CURRENT_OS.equalsIgnoreCase(strings[11])){
				FileOutputStream fos = new FileOutputStream(new File(outputFile));
				OutputStreamWriter osw = new OutputStreamWriter(fos, strings[27]);
				out = new PrintWriter(osw);
			}else{
				out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
			}

			BufferedReader in = new BufferedReader(new FileReader(inFile)); 
		
			boolean found = false; 
			boolean deletedeadlock  = true;
		
			try{
				String line = null;
				String lineFormat = null;
			
				int lineNumber = 0;
				while((line = in.readLine()) != null ) {				
				
					lineNumber++;
				
					int startWriter = 0; 
				
					String command = null;
				
					if((startWriter = line.indexOf(strings[1])) != -1){
						
						int endWriter = -1;
						// A command is taken only when both the opening and closing markers sit on
						// the same line; a matching command replaces the whole line with a fixed
						// text, and continue skips every later check for that line.
						if((endWriter = line.indexOf(strings[30])) != -1){
							command = line.substring(startWriter + strings[5].length(), endWriter); 
							debug.trace(strings[8], CLASS, method, strings[14] + command);
							if(command.contains(strings[24])){
								String commandText = strings[0]; 
								out.println(strings[5] + commandText + strings[21]);
								debug.trace(strings[8], CLASS, method, strings[9]+ commandText);
								continue;
							}
						}
					}
					int dleadlockIndex = 0;
									
				String dleadlockText = strings[19];
				// This runs before the tag check, so a line that holds both the reset text and the
				// watched tag is still written unchanged.
				if(line.contains(dleadlockText)){
					deletedeadlock = true; 
				}
				
				int tagIndex = -1; 
				if((tagIndex = line.indexOf(strings[25])) != -1){
					debug.trace(strings[8], CLASS, method, strings[15] + lineNumber); 
					// The first tag after a reset is written as is and clears the flag; until
					// END_TAG or the reset text appears again, every later tag on any line gets
					// strings[7] inserted just before it.
					if(deletedeadlock == true){
						out.println(line); 
						deletedeadlock = false; 
					}else{
						debug.trace(strings[8], CLASS, method, strings[2] + lineNumber); 
						debug.trace(strings[8], CLASS, method, strings[18] + line);
						StringBuffer sb = new StringBuffer(); 
						sb.append(line.substring(0, tagIndex));
						sb.append(strings[7]);
						sb.append(line.substring(tagIndex, line.length()));
						debug.trace(strings[8], CLASS, method, strings[16] + sb.toString());
						out.println(sb.toString());
					}
					
				}else{ 
					if(line.indexOf(END_TAG) != -1){
						debug.trace(strings[8], CLASS, method, strings[26] + lineNumber);
						deletedeadlock = true; 
						out.println(line);
					}else{
						out.println(line);
					}
				}
				if(line.contains(strings[17])){
					found = true;
					debug.trace(strings[8], CLASS, method, strings[3] + lineNumber);
				}
				}
			
				// found is set only when some line contains strings[17]; otherwise the root end
				// tag is added so the output still ends with it.
				if(found == false){
					out.println(ROOT_END_TAG);
				}
			
				in.close();
				out.close();
			
			}catch(Exception e){
				in.close();
				out.close();
				debug.trace(strings[8], CLASS, method, e);
				throw e;
			}
		
			try{
				debug.trace(strings[8], CLASS, method, strings[29]);
			
				Calendar c = Calendar.getInstance();
				// Fields are joined without padding, and the month gets +1 because Calendar months
				// start at 0.
				String date = c.get(Calendar.YEAR) + "" + (c.get(Calendar.MONTH) + 1) 
				+ "" + c.get(Calendar.DAY_OF_MONTH) + "" + c.get(Calendar.HOUR_OF_DAY) 
				+ "" + c.get(Calendar.MINUTE) + "" + c.get(Calendar.SECOND);
			
				// The original is kept under a timestamped name first, then the rewritten output
				// is copied over the original path.
				MigrateUtil.backupFile(inputFile, inputFile + strings[6] + date);
				MigrateUtil.backupFile(outputFile, inputFile);
				debug.trace(strings[8], CLASS, method, strings[20]);
			}catch(Exception e){
				debug.trace(strings[8], CLASS, method, strings[23]);
				debug.trace(strings[8], CLASS, method, e.getMessage());
			}
		}catch(Exception e){
			debug.trace(strings[8], CLASS, method, e);
			throw e;
		}		
	}
	

	public static void main(String[] args) throws Exception{	
		EKMFileFixer.fixXMLFile(args[0], args[1]);
	}

}
