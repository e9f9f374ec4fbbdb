/*
 * Writes replication audit events to a size-limited log file and rotates that file into
 * timestamped archives. init reads the file name, the per-file size limit and the archive count
 * from the replication configuration, clamps them, and opens or creates the live log under the
 * product root through initFile. Each handleEvents call turns the events into byte buffers and
 * hands them to a new WriteThread. That thread appends them under writeLock and calls archive when
 * the next buffer would push the file past fileMaxSize. The static stream fos, fileSize and
 * replicationAuditFile are shared by init, the writers, refresh and shutdown, so init must run
 * before any event is handled.
 */
package com.ibm.tklm.common.audit.file;

import com.ibm.tklm.common.audit.ReplicationEventHandlerSpi;
import com.ibm.tklm.common.audit.Replication_Event;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * The live log's state is held in static fields, so every instance shares the same stream, size
 * counter and current file.
 */
public class ReplicationAuditEventHandler extends ReplicationEventHandlerSpi {
	/**
	 * Configuration keys read by init and refresh; FILE_MAX_SIZE is given in kilobytes of 1000
	 * bytes, and MAX_LOG_FILE_NUM counts the live log plus its archives.
	 */
	public static final String FILE_MAX_SIZE = "replication.MaxLogFileSize";
	public static final String MAX_LOG_FILE_NUM = "replication.MaxLogFileNum";
	public static final String FILE_NAME = "replication.auditLogName";
	/**
	 * Relative path used when the configuration gives no file name; initFile resolves it against
	 * TKLMUtil.TKLM_ROOT when that is set.
	 */
	public static final String DEFAULT_FILE_NAME = "logs/replication/replication_audit.log";
	private KMSDebug debug = KMSDebug.getDebug();
			
	/**
	 * Directory and bare file name of the live log; fileName is also the prefix that archive uses
	 * to recognise archived copies.
	 */
	private static String directory;
	private static String fileName;

	/**
	 * Bytes believed to be in the live log; writers start from it and store their running total
	 * back, and printBuildLevel resets it to 0, so callers re-read the file length afterwards.
	 */
	private static long fileSize;
	/**
	 * Limit in bytes, 100,000 to 500,000,000 after init's clamps; a write that would pass it
	 * triggers a rollover.
	 */
	private static long fileMaxSize;
	/**
	 * Total logs allowed, live file included, 2 to 100 after init; archive keeps at most
	 * maxLogFileNum minus one archives.
	 */
	private static long maxLogFileNum;
	/**
	 * The live file all writers append to; it is replaced on rollover and by refresh.
	 */
	private static File replicationAuditFile;

	/**
	 * Append-mode stream on replicationAuditFile, opened lazily by printBuildLevel or a
	 * WriteThread, closed by archive, and reopened after a rollover, a failed rename or a refresh.
	 */
	private static FileOutputStream fos;
	/**
	 * Archived files are appended here, but pruning in archive works from a directory listing, not
	 * from this list.
	 */
	private static LinkedList replicationLogfilesList = new LinkedList();

	/**
	 * Milliseconds a writer may run, counted from its construction, before shutdown starts
	 * interrupting it.
	 */
	private static int DEFAULT_THREADLIFESPAN = 10000;

	/**
	 * Writers not yet known to have finished; every access synchronizes on the list itself.
	 */
	private static ArrayList threadQueue = new ArrayList();
    
	/**
	 * Serialises WriteThread bodies against each other and against refresh's file switch, so
	 * buffers from separate batches are not interleaved and fileSize is read and stored by one
	 * thread at a time.
	 */
	private Object writeLock = new Object();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.common.nls.");

	/**
	 * Header written at the start of every new or empty log; its length counts toward fileMaxSize.
	 */
	public static final String BUILD_LEVEL = "GKLM Version: 4.1.0.5 202304071902\n\n"; 


    /**
     * Reads and validates the three settings, then creates the parent directory and opens the log.
     * A KLMException from the configuration lookup is rethrown wrapped, while bad numbers only
     * fall back to defaults.
     */
    public void init(ReplicationConfig properties) throws KLMException {
		debug.entry("replicationaudit", "ReplicationAuditEventHander", "init()");
		
		try {
			
			//Getting log file's name and path
			fileName = (String) properties.get(FILE_NAME);
			debug.trace("replicationaudit", "ReplicationAuditEventHander", "init()", "Replication Audit file name is: " + FILE_NAME);			
			
			//Getting fileMaxSize
			String stringFileMaxSize = (String) properties.get(FILE_MAX_SIZE);
			// A null value, an empty string or a non-numeric string each lead to the 1,000,000
			// byte default.
			if (stringFileMaxSize != null) {
							
				try {
					if (!(stringFileMaxSize.equalsIgnoreCase(""))) {							
						try{
							Integer size = new Integer(stringFileMaxSize);
							if (size.intValue() < 100 || size.intValue() > 500000){
								debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", FILE_MAX_SIZE +
										" has invalid value in replication config file, defaulting to 1000KB");
								fileMaxSize = 1000000;
							}
							
						}
						catch(NumberFormatException ex){							
							debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", FILE_MAX_SIZE +
									" has invalid value in replication config file, defaulting to 1000KB");
							fileMaxSize = 1000000;
						}
						
						// The string is parsed again and scaled from kilobytes to bytes, so "2000"
						// becomes 2,000,000; the clamps applied after both settings are read bound
						// the final value.
						fileMaxSize = (new Long(stringFileMaxSize)).longValue() * 1000;
						debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "Setting fileMaxSize to: " + fileMaxSize + " bytes.");
					}
					
					else{
						debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", FILE_MAX_SIZE +
								" was empty in replication config file, defaulting to 1000KB");
						fileMaxSize = 1000000;
					}
				}
				
            	catch (NumberFormatException e) {
            		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", FILE_MAX_SIZE +
            				" was an invalid value in replication config file, defaulting to 1000KB");
            		fileMaxSize = 1000000;
            	}
			}

            else {
            	debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", FILE_MAX_SIZE +
            			" was null in replication config file, defaulting to 1000KB");
            	fileMaxSize = 1000000;
            }
				
		} catch (KLMException ex) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", ex);
			throw (KLMException) new KLMException().initCause(ex);
		} catch (NumberFormatException ex){
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", ex);
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init",
            		"Continuing -" + FILE_MAX_SIZE + " defaulting to 1000KB");
            fileMaxSize = 1000000;
		}

		// Getting the max number of log files
        try {

			// Same pattern for the archive count: null or empty gives 3, and a parse failure is
			// caught and gives 3.
			String stringmaxLogFileNum = (String) properties.get(MAX_LOG_FILE_NUM);			
			if (stringmaxLogFileNum != null) {
				
				if (!(stringmaxLogFileNum.equalsIgnoreCase(""))) {							
					try{
						Integer num = new Integer(stringmaxLogFileNum);
						if (num.intValue() < 2 || num.intValue() > 100){
							debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", " maxLogFileNum was invalid in replication config file, defaulting to 3");
							maxLogFileNum = 3;
						}					    
					}
					
					catch(NumberFormatException ex){							
						debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", " maxLogFileNum was invalid in replication config file, defaulting to 3");
						maxLogFileNum = 3;
					}
					
					// A numeric value is taken as given here; for example "5" allows five logs in
					// total before the clamps below.
					maxLogFileNum = (new Long(stringmaxLogFileNum)).longValue();
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "Setting maxLogFileNum to: " + maxLogFileNum);
				}
				
				else{
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", maxLogFileNum +
							" was empty in replication config file, defaulting to 3");
					maxLogFileNum = 3;
				}
			}			
			
			else {
		    	debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", maxLogFileNum +
		    			" was null in replication config file, defaulting to 3");
		    	maxLogFileNum = 3;
		    }
				
		} catch (KLMException ex) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", ex);
			throw (KLMException) new KLMException().initCause(ex);
		} catch (NumberFormatException ex){
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", ex);
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init",
            		"Continuing -" + MAX_LOG_FILE_NUM + " defaulting to 3");
            maxLogFileNum = 3;
		}      

		/* Validating the maxLogFileNum and the fileMaxSize
		 * Default is set to 1000KB (set during initialization)
		 * Minimum log file length 100KB
		 * Maximum log file length 500,000KB (500MB) total log size 
		 */

		if (maxLogFileNum <= 0) {
			maxLogFileNum = 3;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "maxLogFileNum is zero or negative: defaulting to 3");
		}

		// After the first clamp the only value left in this range is 1, which is raised to the
		// minimum of 2, leaving room for the live log and one archive.
		if (maxLogFileNum > 0 && maxLogFileNum < 2) {
			maxLogFileNum = 2;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "maxLogFileNum is less than the minimum allowable: setting to 2");						
		}
		
		if (maxLogFileNum > 100) {
			maxLogFileNum = 100;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "maxLogFileNum is greater than the maximum allowable: setting to 100");
		}
		
		if (fileMaxSize <= 0) {
			fileMaxSize = 1000000;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "fileMaxSize is less than zero: defaulting to 1000KB");
		}

		// Positive values below 100,000 bytes are raised, so a configured "50" (50,000 bytes)
		// becomes 100,000.
		if (fileMaxSize > 0 && fileMaxSize < 100000) {
			fileMaxSize = 100000;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "fileMaxSize is less than the minimum allowable: setting to 100KB");						
		}
		
		// Upper bound of 500,000 KB, that is 500,000,000 bytes for a single log file.
		if (fileMaxSize > 500000000) {
			fileMaxSize = 500000000;
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init", "fileMaxSize is greater than the maximum allowable: setting to 500000KB");
		}
		
		
		// Validating the fileName
		// Default to logs/replication/replication_audit.log
		if (fileName == null) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "init",
                       "audit filename is missing: defaulting to <TKLM_HOME>/logs/replication/replication_audit.log");
			fileName = DEFAULT_FILE_NAME;
		}
		
		// A leading slash is dropped so the name stays relative and initFile resolves it under
		// TKLMUtil.TKLM_ROOT; "/logs/a.log" becomes "logs/a.log".
		if (fileName.indexOf("/") == 0) {
			fileName = fileName.substring(1);
			System.out.println("replication audit fileName=" + fileName);
		}
		
		// The parent is created here relative to the process working directory; initFile creates
		// the same path again under the product root when that root is set.
		File file = new File(fileName);
		if(!file.exists()){
			File parent = file.getParentFile();
			if (parent!=null && !parent.exists()){
				parent.mkdirs();
			}
			
		}
		
		// directory keeps the relative parent, or null when the name has no directory part, and
		// fileName keeps only the last path element.
		directory = file.getParent();
		fileName = file.getName();
		initFile(directory, file.getName());

	}
    
    
    /**
     * Resolves the directory, then takes one of three cases: an existing file over the limit is
     * archived and recreated, an existing file within the limit is reused, and a missing file is
     * created; new or empty files get the header. Throws KLMException when the directory cannot be
     * made, the file is not writable, or creation fails.
     */
    private void initFile(String directory, String fileName) throws KLMException{
		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "directory=" + directory + " file name = " + fileName);;
	    File dir = null;
	    if (directory !=null){

	    	// The parameter is rebuilt as root plus "/" plus the relative directory, so
	    	// "logs/replication" under root R gives "R/logs/replication"; the parameter shadows
	    	// the static directory field, which is left unchanged here.
	    	if(TKLMUtil.TKLM_ROOT != null){
	    		directory = TKLMUtil.TKLM_ROOT + "/" +  directory;
	    		
	    	}
	    	dir = new File(directory);
	    	if (!dir.exists()){
	    		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "Creating the directory as it does not exist.");;	
	    		boolean succes = dir.mkdirs();
	    		if (!succes) throw new KLMException(pr.getString("specdir")  + " " + directory + " " + pr.getString("noexist"));
	    	}
	    }
	    else {
	    	// A name without a directory part is placed directly in TKLMUtil.TKLM_ROOT.
	    	directory = TKLMUtil.TKLM_ROOT;
	    	dir = new File(directory);
	    }
		File file = new File(dir, fileName);
		if (file.exists()){
			fileSize = file.length();
			// Strictly greater: a file exactly at fileMaxSize is reused and rolls over on its
			// first write instead.
			if (fileSize > fileMaxSize){
				archive(file);
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "create a new file for replication audit log.");;	
				try {
					file.createNewFile();
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "A new file for replication audit log created.");;	
				} catch (IOException ex) {
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "Error creating a new file for replication audit log." );;	
					throw (KLMException) new KLMException().initCause(ex);
				}
				replicationAuditFile = file;
				printBuildLevel();
				// Re-read because printBuildLevel zeroes fileSize; after a successful header write
				// the length is the header size.
				fileSize = replicationAuditFile.length();
			} else {
				replicationAuditFile = file;
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "Reusing the existing replication audit log." );;	
				// Reuse requires write permission; a read-only log stops init with a KLMException.
				if (!replicationAuditFile.canWrite()) throw new KLMException(pr.getString("fileread"));
				fileSize = replicationAuditFile.length();
				// An empty existing file is treated like a new one and gets the header.
				if (fileSize == 0){
					printBuildLevel();
					fileSize = replicationAuditFile.length();
				}
			}
		} else {
			try {
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "initFile", "create a new file for replication audit log." );;	
				file.createNewFile();
				
			} catch (IOException ex) {
				throw (KLMException) new KLMException().initCause(ex);
			}
			replicationAuditFile = file;
			printBuildLevel();
			fileSize = replicationAuditFile.length();

		}
		
	}
	
	/**
	 * Appends BUILD_LEVEL through fos, opening it in append mode on replicationAuditFile if it is
	 * null. Failures are only traced, so callers cannot tell whether the header was written.
	 */
	private void printBuildLevel() {
		debug.entry("replicationaudit", "ReplicationAuditEventHandler", "printBuildLevel");
		// getBytes uses the platform default charset, the same one parseEvents uses for event
		// text.
		byte[] bytes = (BUILD_LEVEL).getBytes();
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		// Callers re-read the file length after this call to learn the real size.
		fileSize = 0;
		try {
		
			if (fos == null) fos = new FileOutputStream(replicationAuditFile,true);
			FileChannel fc = fos.getChannel();
			fc.write(buf);
		
		} catch (Exception ex) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "printBuildLevel", ex);
		}
	}

	/**
	 * Close current file, rename it, search for oldest log file and delete it, and set read only
	 */
    private synchronized void archive(File file) throws KLMException{
		// Closes the stream and renames the file with a minute-level timestamp suffix. It then
		// prunes the oldest archives in the same directory until at most maxLogFileNum minus one
		// remain. The method is synchronized on this handler, so two archive runs on one instance
		// cannot overlap.
		debug.entry("replicationaudit", "ReplicationAuditEventHandler", "archive");
		// The stream is closed before the rename; if closing fails, the rename is not attempted
		// and the caller gets a KLMException.
		if (fos!=null){
			try {
				fos.close();
			} catch (IOException ex) {
				throw (KLMException) new KLMException(pr.getString("closefile")).initCause(ex);
			}
		}
		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "input:"+ file.getName() +"path="+file.getPath()+"absolute="+file.getAbsolutePath()+ " parent="+file.getParent());;
		
		// Build a timestamp without separators
		Calendar c = Calendar.getInstance();
		// Month, day, hour and minute are zero-padded to 2 digits, so with 4 year digits every
		// stamp has 12 digits. The name filter below accepts 8 to 12 digits.
		int year = c.get(Calendar.YEAR);		
		int month = c.get(Calendar.MONTH) + 1; //Month is 0 based (Dec=11)
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);		
		int min = c.get(Calendar.MINUTE);  
				
		String t1 = Integer.toString(year);
		String t2 = String.format("%02d", month);
		String t3 = String.format("%02d", day);
		String t4 = String.format("%02d", hour);
		String t5 = String.format("%02d", min);
		
		// Each part after the year is two digits, so hour 9 and minute 5 give "0905" at the end of
		// the stamp.
		String thistime = t1 + t2 + t3 + t4 + t5;		
		
		// Add timestamp extension to the file being archived		
		File newFile = new File(file.getAbsolutePath() + "." + thistime);
		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "renaming " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
		// On failure the live file is reopened for append so callers can keep writing to it, and a
		// KLMException reports that no archive was made.
		if(!file.renameTo(newFile)){
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "File may already exist. Can not rename the file from " +  file.getName() + " to " + thistime);
			try {
				fos = new FileOutputStream(replicationAuditFile,true);
			} catch (IOException ex) {
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", ex );;
			}
			throw new KLMException(pr.getString("failarchive"));			
		}
		
		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "adding file " + newFile.getName() );;

		replicationLogfilesList.add(newFile);
		
		/**
		 * Keep deleting the oldest log until total number of logs(archived + current log) is less than and equal
		 * to the maxLogFileNum
		 */		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();	
		long timeDifferent = 0;		
		Boolean logkNumnExceedMax = false;
		// Each pass re-lists the directory, deletes one oldest archive, and stops when the count
		// is within the limit or a delete fails.
		while(!logkNumnExceedMax){
			ArrayList<String> replicationLogDir = new ArrayList<String>();
			
			File folder = new File(file.getParent());
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Cheking the number of audit replication-Log files in the Dir: " + folder );;
			File[] listOfFiles = folder.listFiles(); 
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Create a list of the files to find out the oldest file." );;				
			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) 
					{
				    String files = listOfFiles[i].getName();			    	
				    if (files.startsWith(fileName)) {
				    	debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "The file found is : " + files );
				    	// The part after "<fileName>." is taken as the stamp; only names whose
				    	// remainder is all digits and 8 to 12 characters long count as archives.
				    	String auditLogName = files.substring(fileName.length() + 1);
				    	debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Vadidating the archive file name: " + auditLogName );
				    	if (auditLogName != null && auditLogName.matches("[0-9]*") && auditLogName.length() > 7 && auditLogName.length() < 13) {				    	
				    		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "The valid archive file is: " + auditLogName);
				    		replicationLogDir.add(auditLogName);				    	
				    		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "The date of the archive file validated. ");
				    	} // fi audit file name contains only numbers
				    } // fi file name starts with correct prefix
				} // fi listOfFiles[i].isFile()
			} // for
			
			// Archives are pruned while their count exceeds maxLogFileNum minus one; with the
			// default of 3, a third archive causes the oldest to be deleted, leaving two plus the
			// live log.
			if (replicationLogDir.size() > maxLogFileNum-1) {
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Found more replication log files than specified." );;
				// The stamps are read as milliseconds only to compare them through Calendar. Both
				// sides use the same conversion, so the result is the numerically smallest stamp,
				// which is the earliest because year, month, day, hour and minute run from most to
				// least significant.
				for (int i = 1; i< replicationLogDir.size(); i++) {
					// compare against the oldest found so far
					long firstDate = (i == 1) ? Long.valueOf(replicationLogDir.get(0)) : timeDifferent;
					cal1.setTimeInMillis(firstDate);
					long secondDate = Long.valueOf(replicationLogDir.get(i));
					cal2.setTimeInMillis(secondDate);
					
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "check the oldest file." );;
					if (cal1.after(cal2)) {
						timeDifferent = secondDate;
					} else {
						timeDifferent = firstDate;
					}
				}
				
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Deleting the oldest log file." );;
				// The oldest archive's name is rebuilt as prefix, dot and stamp, and is matched
				// case-insensitively against the listing taken in this pass.
				String oldfile = fileName + "." + timeDifferent;				
				if (oldfile != null) {
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].isFile()) 
							{
								String files = listOfFiles[i].getName();
								if (files.toString().equalsIgnoreCase(oldfile)) {
									File oldestFile = new File(file.getParent() + "/" + files);									
									debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "fthe oldest file deleted: " + oldestFile);
									boolean success = oldestFile.delete(); 
									if (!success) {
										debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "Error! deleting of the replication audit log file: " + oldestFile + "failed.");
										// The loop stops when a delete fails, because the same
										// file would be picked again on the next pass.
										logkNumnExceedMax = true;
									}
								} // file found and deleted.
							} // fi listOfFiles[i].isFile()
					}	// for				
				}
				else {
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "oldest log file is null.");				
					logkNumnExceedMax = true;
				}
			} // fi
			else {
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "The number of the replication log files are valid." );;
				logkNumnExceedMax = true;				
			}
   			
		}	
		boolean result = file.setReadOnly();
		
		debug.trace("replicationaudit", "ReplicationAuditEventHandler", "archive", "set file read only? " + result );;
	
	}

	/**
	 * Wraps a single event in a one-element array so it takes the same threaded path.
	 */
	public void handleEvent(Replication_Event event) {
		debug.entry("replicationaudit", "ReplicationAuditEventHandler", "handleEvent");
		handleEvents(new Replication_Event[]{event});
		
		
	}

	/**
	 * An empty array starts no thread. Events are converted before the queue lock is taken, so
	 * only queue bookkeeping happens under it.
	 */
	public void handleEvents(Replication_Event[] events) {
		debug.entry("replicationaudit", "ReplicationAuditEventHandler", "handleEvents");
		if (events.length >0){
			ByteBuffer[] eventData = parseEvents(events);
			WriteThread writeThread = null;
			synchronized (threadQueue){
				// The head of the queue is removed only once its thread has ended, and the loop
				// keeps polling the head while it runs, so this block finishes only after every
				// earlier writer has ended.
				while(threadQueue.size()> 0) {			
					 WriteThread th = (WriteThread)threadQueue.get(0);			     			
					 if (!th.isAlive()) threadQueue.remove(0);
				}		
				// The new writer is queued under the lock and started after the lock is released.
				writeThread = new WriteThread(eventData);
				threadQueue.add(writeThread);
			}
			
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "handleEvents", "start writeThread");
			writeThread.start();
		}
		debug.exit("replicationaudit", "ReplicationAuditEventHandler", "handleEvents");
		
	}


    /**
     * Builds one buffer per event, in order, each holding the event's toString() in the platform
     * default charset; the channel writes later consume the buffers.
     */
    private ByteBuffer[] parseEvents(Replication_Event[] events){
		debug.entry("replicationaudit", "ReplicationAuditEventHandler", "parseEvents");
		ByteBuffer[] result = new ByteBuffer[events.length];
		for (int i =0; i < events.length; i++){
			byte[] eventData;
			eventData = events[i].toString().getBytes();
			result[i] = ByteBuffer.wrap(eventData);
		}		
		debug.exit("replicationaudit", "ReplicationAuditEventHandler", "parseEvents");
		return result;
	}


    /**
     * As an inner class, each writer uses the handler's writeLock and the static log state, and
     * writes one batch once.
     */
    class WriteThread extends Thread {
		private ByteBuffer[] eventData;
		private long startTime;
		

		public WriteThread(ByteBuffer[] eventData) {
			this.eventData=eventData;
			// The start time for shutdown's lifespan check is taken at construction, not when run
			// begins.
			startTime = (new Date()).getTime();
		}
		
		public long getStartTime(){
			return startTime;
		}

		public void run(){
			// The stream is opened outside writeLock; if opening fails, the whole batch is dropped
			// after tracing.
			if (fos==null){
				debug.trace("replicationaudit", "WriteThread", "run", "fos is null");;
				try {
					fos = new FileOutputStream(replicationAuditFile,true);
				} catch (IOException ex) {
					debug.trace("replicationaudit", "WriteThread", "run", ex);;
					return;
				}
			}
			synchronized(writeLock){
				FileChannel fc = fos.getChannel();
				debug.trace("replicationaudit", "WriteThread", "run", "file channel open?" + fc.isOpen() +", thread=" + Thread.currentThread());;
				// The working size starts from the shared fileSize and is stored back once the
				// batch is done, so the next writer continues from it.
				long size = fileSize;
				for (int i =0; i < eventData.length; i++){
	    			
					// The rollover check runs per buffer. For example, fileMaxSize 100,000, size
					// 99,950 and an 80-byte event give 100,030, so the file is archived first and
					// the event starts the new file after the header.
					if ((size  + eventData[i].remaining()) > fileMaxSize){ 
	    				
						try {
							directory = replicationAuditFile.getParent();
							archive(replicationAuditFile);
							replicationAuditFile = new File(directory, replicationAuditFile.getName());
							replicationAuditFile.createNewFile();
							fos = new FileOutputStream(replicationAuditFile, true);
							fc = fos.getChannel();
							fc.write(ByteBuffer.wrap(BUILD_LEVEL.getBytes()));
							// remaining() is read before write consumes the buffer, so the new
							// size is the event bytes plus the header bytes.
							size = eventData[i].remaining() + BUILD_LEVEL.getBytes().length;
							fc.write(eventData[i]);
						} catch (KLMException ex) {
							// the archive did not happen; archive reopened the live file, keep writing to it
							debug.trace("replicationaudit", "WriteThread", "run", ex);;
							// The event is still counted and written, so the live file can grow
							// past fileMaxSize until a later rollover succeeds.
							try {
								fc = fos.getChannel();
								size = size + eventData[i].remaining();
								fc.write(eventData[i]);
							} catch (IOException ioe) {
								debug.trace("replicationaudit", "WriteThread", "run", ioe);;
								return;
							}
						} catch (Exception ex) {
							// Any other failure, such as an I/O error creating the new file, drops
							// the rest of the batch without updating fileSize.
							debug.trace("replicationaudit", "WriteThread", "run", ex);;
							return;
						}
	    			} else {
	    				debug.trace("replicationaudit", "WriteThread", "run", "size not reached max");
	    				size = size  + eventData[i].remaining();
	    				try {
							fc.write(eventData[i]);
						} catch (IOException ex) {
							debug.trace("replicationaudit", "WriteThread", "run", ex);;
							return;
						}
	    			}
	    		}
	    		// fileSize is set only after the whole batch has been written, and only on this
	    		// success path.
	    		fileSize = size;
				debug.trace("replicationaudit", "WriteThread", "run", "replication audit log size is " + fileSize);;
			}
		}
    	
    }
    /**
     * Scratch values for refresh, shared across instances.
     */
    private static String new_directory;
    private static String new_file_name;
    
    /**
     * Applies changes to the file name and the size limit without a restart. A different name
     * switches the live log under writeLock, and a new size limit takes effect for later writes.
     * Configuration errors are traced and do not stop the handler; the archive count is not
     * re-read here.
     */
    public void refresh(ReplicationConfig replicationConfig) {
    	debug.entry("replicationaudit", "ReplicationAuditEventHandler", "refresh");
    	boolean updateDir = false;
	    boolean updateFile = false;
	    
	    try {
			new_file_name = (String) replicationConfig.get(FILE_NAME);
			if (new_file_name == null) 	debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "get file name of the replication audit");
			else if (!new_file_name.equals(fileName)) {
				updateFile = true;
				File file = new File(new_file_name);
				new_file_name = file.getName();
				new_directory = file.getParent();
				
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "get the dir : newlogs");
				if (new_directory != null){
					// Unlike init, no leading slash is stripped here, and the root is always
					// prefixed.
					new_directory = TKLMUtil.TKLM_ROOT +"/" + new_directory;
				}
				else  new_directory = TKLMUtil.TKLM_ROOT;
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "update file, new file name=" + new_file_name + " new dir name=" + new_directory);
				// A directory change is also assumed when no directory is known yet.
				if (directory == null) updateDir =true;
				else if ((new_directory != null) && !directory.equals(new_directory)){
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "update dir, dir name="+ new_directory);
					updateDir = true;
				}
				
				debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "new dir name=" + new_directory );
			}
		} catch (KLMException ex) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", ex);
		}
	    
		if (updateDir || updateFile){			
			synchronized(writeLock){
				if (updateDir) {
					if(new_directory!=null){
						File dir = new File(new_directory);
						if (!dir.exists()){
							debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "new directory does not exist:creating");
							dir.mkdirs();
						}
					}
					directory = new_directory;						
				}
				File file = null; 
					// The target is the new name in the current, possibly new, directory, or the
					// old name when only the directory changed.
					if (updateFile) {
						file = new File(directory,new_file_name);
						fileName = new_file_name;
					}
					else if (updateDir) file = new File(directory, fileName);
					
					if (file != null) {
						if (file.exists()) {
							debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "file exists");;
							fileSize = file.length(); 
							// The header length is included in the test, so a file within that
							// many bytes of the limit is archived rather than reused.
							if ((fileSize + (BUILD_LEVEL.length())) > fileMaxSize){
								try{
									debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "file exists, archive it" );;
									archive(file);
									replicationAuditFile = new File(directory, fileName);
									printBuildLevel();
									fileSize = replicationAuditFile.length();
								}catch(KLMException ex){
									debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", ex);
								}
							}
							else {
								// A read-only target is left alone, and replicationAuditFile keeps
								// pointing at the previous log.
								if (!file.canWrite()) {
									debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "file can not be written" );;
								}
								else{
									replicationAuditFile = file;
									fileSize = file.length();
								}
							}
						} else {
							try {
								debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "file does not exists, try to create it" );;
								file.createNewFile();
								replicationAuditFile = file;
								printBuildLevel();
								fileSize = replicationAuditFile.length();
							} catch (IOException ex) {
								debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", ex );;
							}
						}						
					}
				// The stream always moves to replicationAuditFile, whether or not the switch above
				// succeeded; a failure here returns before the size limit is updated.
				try {
					if (fos!=null){
						fos.getChannel().close();
						fos.close();
					}
					fos = new FileOutputStream(replicationAuditFile,true);
				
				} catch (IOException ex) {
					debug.trace("replicationaudit", "WriteThread", "refresh", "Can not change the Audit file");;
					debug.trace("replicationaudit", "WriteThread", "refresh", ex);;
					return;
				}				
			}
		}
		
		try {
			String new_fileSize = (String) replicationConfig.get(FILE_MAX_SIZE);
			if (new_fileSize == null) debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "new file size is not set");
			else {
				long new_file_maxsize = 0;
				try{
					// Same kilobyte scaling as init; an unparsable value leaves 0, which the check
					// below ignores.
					new_file_maxsize = (new Long(new_fileSize)).longValue() * 1000;
				}catch(NumberFormatException ex){
					debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", ex);
				}
				
        		// Any positive value is taken; the 100 KB to 500,000 KB clamps from init are not
        		// applied here.
        		if (new_file_maxsize > 0 && (new_file_maxsize != fileMaxSize)) {
        			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", "set new file max size=" + new_file_maxsize);
        			fileMaxSize = new_file_maxsize;
        		}
			}
		} catch (KLMException ex) {
			debug.trace("replicationaudit", "ReplicationAuditEventHandler", "refresh", ex);
		}
    }
    
    
    /**
     * Waits for queued writers in order while holding the queue lock, so handleEvents cannot add a
     * writer meanwhile, and then closes the stream.
     */
    public void shutdown() {
    	debug.entry("replicationaudit", "ReplicationAuditEventHandler", "shutdown");
		synchronized(threadQueue){
			while(threadQueue.size()> 0) {			
				 WriteThread th = (WriteThread)threadQueue.get(0);
				 //kill the thread if alive
				 int count = 0;
				 // Polls once a second. A writer younger than DEFAULT_THREADLIFESPAN is only
				 // awaited; for example, one started 4 s ago is polled about six more times before
				 // its first interrupt.
				 while(th.isAlive()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						debug.trace("replicationaudit", "ReplicationAuditEventHandler", "shutdown", ex);
					}
					long currentTime = (new Date()).getTime();
					
					// Interrupts a writer only after DEFAULT_THREADLIFESPAN ms since it
					// started.
					if(currentTime - th.getStartTime() >= DEFAULT_THREADLIFESPAN) {			
						// At most three interrupts per writer: after the third, the next poll past
						// the lifespan leaves the wait, and the writer is dropped from the queue
						// even if it is still alive.
						if(count > 2) break;
						try {
							// Interrupting a thread blocked in FileChannel I/O closes that
							// channel, so the writer's current write fails and the writer returns.
							th.interrupt();
							count++;
						}catch(java.lang.SecurityException ex) {
							debug.trace("replicationaudit", "ReplicationAuditEventHandler", "shutdown", ex);
						}
					
					}
				 } // while(th.isAlive())
				threadQueue.remove(0);
			} //while(threadQueue.size()> 0)
		} //synchronized(threadQueue)
		
		// The channel is closed and then its stream; runtime errors during the close are traced
		// rather than thrown.
		try {
			if (fos!=null) {
				fos.getChannel().close();
				fos.close();
			}
		} catch (IOException ex) {
			debug.trace("replicationaudit", getClass().getName(), "shutdown", ex );
		} catch(RuntimeException ex){
			debug.trace("replicationaudit", getClass().getName(), "shutdown", ex );
		}
		
    }
    
    
    /**
     * Identifier this handler reports as its type.
     */
    public String getType() {
		return "ReplicationAudit";
    }

}
