/*
 * Writes audit security events as text or syslog lines to a log file that is appended to and
 * rotated by size. init reads the settings, resolves the file under TKLMUtil.TKLM_ROOT and opens
 * it through initFile, and refresh can later switch the file, size limit, archive count and thread
 * mode. Each batch from handleEvents is turned into byte buffers and written by a WriteThread,
 * either on its own started thread or run on the caller's thread. The stream, the current file,
 * its byte count and the archive list are static, so all instances share them. shutdown waits for
 * queued writers and then closes the stream.
 */
package com.ibm.tklm.common.audit.file;

import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 *  This handler will write data to a simple text file
 *
 */
public class SimpleFileSecurityEventHandler extends SecurityEventHandlerSpi {
	/**
	 * Configuration keys read from Config; the size value is in thousands of bytes and the
	 * lifespan in seconds.
	 */
	public static final String FILE_MAX_SIZE = "Audit.handler.file.size";
	public static final String FILE_NAME = "Audit.handler.file.name";
	public static final String MULTITHREADS = "Audit.handler.file.multithreads";
	public static final String THREAD_LIFESPAN = "Audit.handler.file.threadlifespan";
	public static final String DEFAULT_FILE_NAME = "logs/audit/sklm_audit.log";
	public static final String BUILD_LEVEL = "GKLM Version: 4.1.0.5 202304071902\n\n";
	
	public static final String AUDIT_IS_SYSLOG = "Audit.isSyslog";

	/**
	 * The file state below is static, so every instance of this handler writes to and rotates the
	 * same file.
	 */
	private static String directory;
	private static String fileName;
	/**
	 * Running byte count of the current file, so a write can decide to rotate without asking the
	 * file system for its length.
	 */
	private static long fileSize;
	private static long fileMaxSize;
	private static long maxLogFiles;
	private static File auditFile;
	private static String isSyslog = "false";

	/**
	 * Shared append stream; it is opened lazily by printBuildLevel or WriteThread.run and replaced
	 * after rotation and in refresh.
	 */
	private static FileOutputStream fos;

	/**
	 * Archives made since the class was loaded, oldest first; older archives on disk are not
	 * tracked or deleted.
	 */
	private static LinkedList<File> logfilesList = new LinkedList<File>();
	
	private static String MAX_LOG_FILES = "Audit.MaxLogFileNum";
	
	
	private boolean useMultiThreads;
	private long threadLifespan; // in seconds

	private static String new_directory;
	private static String new_file_name;
	private KMSDebug debug = KMSDebug.getInstance();


	/**
	 * Writer threads started in multi-thread mode, kept so shutdown can wait for them; guarded by
	 * its own monitor.
	 */
	private static ArrayList threadQueue = new ArrayList();
	/**
	 * Serializes channel writes and the file swap in refresh so that no batch writes while
	 * auditFile or fos changes.
	 */
	private Object writeLock = new Object();
	
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.common.nls.");

	/**
	 * Once set, finishing writers leave themselves in threadQueue so that shutdown alone removes
	 * them while it walks the queue.
	 */
	private boolean shuttingDown = false;
	/**
	 * {@inheritDoc}
	 */
	public void init(Config properties) throws KLMException {

        try {
        	// the file name is relative to TKLM_ROOT; a leading slash is stripped below

        	fileName = (String)properties.get(FILE_NAME);

            // The configured size is multiplied by 1000, so "5000" gives 5,000,000 bytes; a
            // missing value makes the Long constructor throw NumberFormatException, which the
            // catch below turns into the 100 MB default.
            fileMaxSize = (new Long((String)properties.get(FILE_MAX_SIZE))) * 1000;

            Object syslog = properties.get(this.AUDIT_IS_SYSLOG);
            if (syslog != null) {
            	// Only "true" in any case is kept; any other value is stored as "false", and a
            	// missing key keeps the earlier value.
            	isSyslog = (String)syslog;
            	if (!isSyslog.equalsIgnoreCase("true")) {
            		isSyslog = "false";
            	}
            }
        } catch (KLMException ex) {
       		debug.trace("audit", "SimpleFileSecurityEventHandler","init", ex);
            throw (KLMException) new KLMException().initCause(ex);
        } catch (NumberFormatException ex) {
        	debug.trace("audit", "SimpleFileSecurityEventHandler","init", ex);
        	debug.trace("audit", "SimpleFileSecurityEventHandler","init","Continuing -Audit.handler.file.size defaulting to 104857600 - 100 MB");
        	fileMaxSize = 100 * 1024 * 1024;
        }
        // A zero or negative limit would rotate on every write, so it is replaced by 104857600
        // bytes.
        if (fileMaxSize <= 0) {
        	fileMaxSize = 100 * 1024 * 1024;
        	debug.trace("audit", "SimpleFileSecurityEventHandler","init", "fileMaxSize is less than zero: defaulting to 104857600 - 100 MB");
        }
        if (fileName == null) {
        	debug.trace("audit", "SimpleFileSecurityEventHandler","init", "audit filename is missing: defaulting to <TKLM_HOME>/logs/audit/tklm_audit.log");
        	fileName = DEFAULT_FILE_NAME;
        }
        // A leading slash is removed so the name stays relative and is later placed under
        // TKLMUtil.TKLM_ROOT by getAuditDir.
        if (fileName.indexOf("/") == 0) {
        	fileName = fileName.substring(1);
        	System.out.println("audit fileName="+fileName);
        }

        try {
        	// The archive count falls back to 100 when it is missing, empty, unreadable or not an
        	// integer; surrounding spaces are trimmed first.
        	String value = (String)properties.get(this.MAX_LOG_FILES);
        	if (value != null && !value.isEmpty()) {
        		try {
        			maxLogFiles = (new Integer(value.trim())).intValue();
        		} catch (NumberFormatException e) {
        			debug.warning("audit", "SimpleFileSecurityEventHandler", "init", "log file number not a number.Defaulting to 100", e);
        			maxLogFiles = 100;
        		}
        	} else {
        		maxLogFiles = 100;
        	}
        } catch (KLMException e) {
        	debug.warning("audit", "SimpleFileSecurityEventHandler", "init", "Not able to read " + MAX_LOG_FILES +"defaulting to 100", e);
        	maxLogFiles = 100;
        }
        
        File file = new File(fileName);

        // A relative path resolves against the process working directory here, so these parent
        // directories are created there.
        if (!file.exists()) {
        	// We know for sure that we need to change/create file or directory since we are just starting up,  so create what we need
        	File parent = file.getParentFile();
        	if (parent != null) {	
        		if (!parent.exists()) {
        			parent.mkdirs();
        		}
        	}
        }
        
        // The path is split into directory and bare name, and the later code keeps them in the
        // static fields directory and fileName.
        directory = file.getParent();
        fileName = file.getName();
                
        initFile(directory, file.getName());
        // true tells initThreads to fill in defaults for missing settings.
        initThreads(properties, true);
	}

	/**
	 * Picks the live audit file at start-up: an existing file over the limit is archived and a
	 * fresh one started, a writable one is reused, and a missing one is created; a new or empty
	 * file first gets the BUILD_LEVEL header.
	 */
	private void initFile(String directory, String fileName) throws KLMException {

		debug.trace("audit", "SimpleFileSecurityEventHandler","initFile", "directory=" + directory + " file name = " + fileName);

		File dir = getAuditDir(directory);

		File file = new File(dir, fileName);
		if (file.exists()) {

			fileSize = file.length();
			// Only a file already over the limit is rotated here; one that is exactly at the limit
			// is kept.
			if (fileSize > fileMaxSize) {
				archive(file);
				auditFile = new File(dir, fileName);
				printBuildLevel();
				fileSize = auditFile.length();
			} else {
				auditFile = file;
				if (!auditFile.canWrite()) {
					// Fails start-up rather than silently losing events to a file that cannot be
					// written.
					throw new KLMException(pr.getString("fileread"));
				}
				fileSize = auditFile.length();
				if (fileSize==0) {
					printBuildLevel();
					fileSize = auditFile.length();
				}
			}

		} else {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				throw (KLMException) new KLMException().initCause(ex);
			}
			auditFile = file;
			printBuildLevel();
			fileSize = auditFile.length();
		}
	}

	/**
	 * Resolves the audit directory under TKLMUtil.TKLM_ROOT when that root is set, creating it if
	 * needed; with no directory the root itself is used, and a directory that cannot be created
	 * raises a KLMException.
	 */
	private File getAuditDir (String directory) throws KLMException {
		File dir = null;

		if (directory != null) {

			directory = (TKLMUtil.TKLM_ROOT == null) ? directory : TKLMUtil.TKLM_ROOT + "/" + directory;
			dir = new File(directory);

			if (!dir.exists() && !dir.mkdirs()) {
				throw new KLMException(pr.getString("specdir") + " " + directory + " " + pr.getString("noexist"));
			}
		} else {
			directory = TKLMUtil.TKLM_ROOT;
			dir = new File(directory);
		}

		return dir;
	}

	/**
	 * Writes the BUILD_LEVEL header through the shared stream, opening auditFile for append if no
	 * stream exists; the count is reset to 0, so callers re-read the file length afterwards, and
	 * write errors are only traced.
	 */
	private void printBuildLevel() {
		byte[] bytes = BUILD_LEVEL.getBytes();
		ByteBuffer buf = ByteBuffer.wrap(bytes);

		fileSize = 0;

		try {
			if (fos==null) {
				fos = new FileOutputStream(auditFile, true);
			}
			FileChannel fc = fos.getChannel();
			fc.write(buf);
		} catch (Exception ex) {
			debug.trace("audit", "SimpleFileSecurityEventHandler","printBuildLevel", ex);
		}

	}

	/**
	 * Closes the stream and renames the live file to its absolute path plus "." and a UTC
	 * yyyyMMddHHmmss stamp; callers then create the new live file. When the rename fails the
	 * stream is reopened on auditFile so logging can go on, and a KLMException is thrown.
	 */
	private synchronized void archive(File file) throws KLMException {
		debug.entry("audit", "SimpleFileSecurityEventHandler","archive");
		
		/** Close the existing File Output Stream before renaming the file. */
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException ex) {
				throw (KLMException) new KLMException(pr.getString("closefile")).initCause(ex);
			}
		} 
		
		debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "input:"+file.getName() + "path=" + file.getPath() + "absolute=" + file.getAbsolutePath() + " parent=" + file.getParent());
		
		Date startTimestamp = new Date();
		// The stamp has one-second resolution, so two rotations within the same second produce the
		// same target name and the second rename fails.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String thistime = formatter.format(startTimestamp);

		File newFile = new File(file.getAbsolutePath() + "." + thistime);

		debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "renaming " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
		if (!file.renameTo(newFile)) {	
			debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "File may already exist. Can not rename the file from " + file.getName() + " to " + newFile);
			try {
				fos = new FileOutputStream(auditFile, true);
			} catch (IOException ex) {
				debug.trace("audit", "SimpleFileSecurityEventHandler","archive", ex);
			}
			throw new KLMException(pr.getString("failarchive"));
		} 
		debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "max number " + maxLogFiles);

		// Add the name to the list.
		debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "adding file " + newFile.getName());
		logfilesList.add(newFile);
		// Keeps at most maxLogFiles - 1 archives beside the live file: with 3, the third archive
		// makes the list size 3, above 2, so the oldest is deleted. A value of zero or less turns
		// deletion off.
		if ((logfilesList.size() > (maxLogFiles - 1)) && maxLogFiles > 0) {
			//remove first file from the queue
			File f = logfilesList.removeFirst();
			debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "deleting old file:" +  f.getName());
			try {
				f.delete();
			} catch (Exception e) {
				debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "could not delete:" + f.getName());
				debug.trace("audit", "SimpleFileSecurityEventHandler","archive", e.getMessage());
			} 
		}

		boolean result = file.setReadOnly();
		debug.trace("audit", "SimpleFileSecurityEventHandler","archive", "set file read only? " + result);
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void handleEvent(Security_Event event) {
		// Wraps one event as a batch of one so both entry points share the same write path.
		handleEvents(new Security_Event[] {
			event
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void handleEvents(Security_Event[] events) {
		debug.entry("audit", "SimpleFileSecurityEventHandler","handleEvents");
		// An empty batch writes nothing and starts no thread.
		if (events.length > 0) {
			ByteBuffer[] eventData = parseEvents(events);			
				// In multi-thread mode each batch gets its own started thread, so batches may
				// reach the file in a different order from the calls; writeLock only keeps them
				// from interleaving.
				if (useMultiThreads) {
					WriteThread writeThread = new WriteThread(eventData);				
					synchronized (threadQueue) {				
						threadQueue.add(writeThread);
					}
					debug.trace("audit", "SimpleFileSecurityEventHandler","handleEvents", "start writeThread");
					writeThread.start();
				} 
				else
				{
					WriteThread writeThread = new WriteThread(eventData);									
					debug.trace("audit", "SimpleFileSecurityEventHandler","handleEvents", "run writeThread");
					// run() is called directly, so the write happens on the caller's thread and
					// the object is never queued.
					writeThread.run();
				}
		}
		debug.exit("audit", "SimpleFileSecurityEventHandler","handleEvents");
	}

	/**
	 * Converts each event to bytes in the same order, either as a syslog line from
	 * TKLMUtil.getSyslog or as the event's toString, using the platform default charset.
	 */
	private ByteBuffer[] parseEvents(Security_Event [] events) {
		debug.entry("audit", "SimpleFileSecurityEventHandler","parseEvents");
		ByteBuffer[] result = new ByteBuffer[events.length];
		for (int i=0; i < events.length; i++) {
			// Check to see if auditing is desired in syslog format
			if (isSyslog.equalsIgnoreCase("true")) {				
				byte[] eventData = TKLMUtil.getSyslog(events[i]).getBytes();
				result[i] = ByteBuffer.wrap(eventData);				
			}
			else { // Otherwise use the event's string form
				byte[] eventData = events[i].toString().getBytes();
				result[i] = ByteBuffer.wrap(eventData);
			}
		}
		debug.exit("audit", "SimpleFileSecurityEventHandler","parseEvents");
		return result;
	}

	/**
	 * Writes one batch of event buffers to the shared file, rotating it when a buffer would push
	 * the running count past fileMaxSize.
	 */
	class WriteThread extends Thread {

		private ByteBuffer[] eventData;
		private long startTime;

		public WriteThread(ByteBuffer[] eventData) {
			this.eventData = eventData;
			// Start time in milliseconds, which shutdown compares with threadLifespan to decide
			// when to interrupt.
			startTime = new Date().getTime();
		}

		public long getStartTime() {
			return startTime;
		}

		public void run() {
			try {
				// Reopens the stream lazily, for example when none was opened at start-up; if that
				// fails the batch is dropped.
				if (fos==null) {
					debug.trace("audit", "WriteThread","run", "fos is null");
					try {
						fos = new FileOutputStream(auditFile, true);
					} catch (IOException ex) {
						debug.trace("audit", "WriteThread","run", ex);
						return;
					}
				}

				synchronized (writeLock) {
					FileChannel fc = fos.getChannel();
					debug.trace("audit", "WriteThread","run", "file channel open?" + fc.isOpen() +", thread=" + Thread.currentThread());

					// The count is kept in a local and saved to fileSize only after the whole
					// batch, so a batch that returns early on an error leaves fileSize unchanged.
					long size = fileSize;	
					for (int i = 0; i < eventData.length; i++) {		
											
						// Example: with a limit of 1000, a count of 900 and a 150-byte event, 1050
						// exceeds 1000, so the file is archived and the event starts the new file
						// after the header.
						if ((size + eventData[i].remaining()) > fileMaxSize) {							
							try {
								directory = auditFile.getParent();
							    archive(auditFile);
							    // Create a brand new file.
								auditFile = new File(directory, auditFile.getName());
								auditFile.createNewFile();
								fos = new FileOutputStream(auditFile, true);
								fc = fos.getChannel();
								// Add the build level to the new log file
								fc.write(ByteBuffer.wrap(BUILD_LEVEL.getBytes()));
								// Now add the Security_Event itself as the first event
								size = eventData[i].remaining() + BUILD_LEVEL.getBytes().length ;
								fc.write(eventData[i]);
							} catch (Exception ex) {
								debug.trace("audit", "WriteThread","run", ex);							
								return;
							}
						} else {
							debug.trace("audit", "WriteThread","run", "size not reached max");
							// Since it does not reach MAX size,  we will Write Event here synchronously.

							size = size + (long) eventData[i].remaining();
							try {
								fc.write(eventData[i]);
							} catch (IOException ex) {
								debug.trace("audit", "WriteThread","run", ex);							
								return;
							}
						}
					} //end for
					fileSize = size;
					debug.trace("audit", "WriteThread","run", "audit log size is " + fileSize);
				}
			} finally {
				// During shutdown the thread stays in the queue; shutdown removes it after waiting
				// on it.
				if (!shuttingDown) {
					synchronized (threadQueue) {				
						threadQueue.remove(this);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh(Config config) {
		debug.entry("audit", "SimpleFileSecurityEventHandler","refresh");
		boolean updateDir = false;		
		boolean updateFile = false;		

		try {		

			new_file_name = (String)config.get(FILE_NAME);

			if (new_file_name != null) {

				// new_file_name still holds the configured path here and is compared with the bare
				// name kept in fileName.
				if (!new_file_name.equals(fileName)) {
					updateFile = true;
					File file = new File(new_file_name);
					new_file_name = file.getName();
					new_directory = file.getParent();	        	

					if (new_directory != null) {
						// The directory is put under TKLMUtil.TKLM_ROOT just as getAuditDir does
						// at start-up.
						new_directory = TKLMUtil.TKLM_ROOT + "/" + new_directory;
					} else {
						new_directory = TKLMUtil.TKLM_ROOT;
					}
					debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "update file, new file name=" + new_file_name + " new dir name=" + new_directory);

					if (directory == null) {
						updateDir = true;
					} else if (new_directory != null) {
						if (!directory.equals(new_directory)) {	      
							debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "update dir, dir name=" + new_directory);
							updateDir = true;
						} 
					}       

					debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "new dir name=" + new_directory);
				}
			}
		} catch(KLMException ex) {
			debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
		}

		if (updateDir || updateFile) {

			synchronized(writeLock) {

				if (updateDir) {
					if (new_directory != null)	{
						File dir = new File(new_directory);
						if (!dir.exists()) {
							debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "new directory does not exist:creating");
							dir.mkdirs();
						}
					}

					directory = new_directory;
				}


				File file = null;
				if (updateFile) {
					file = new File(directory, new_file_name);
				} else if (updateDir) {
					file = new File(directory, fileName);
				}

				if (file != null) {

					if (file.exists()) {
						debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "file exists");
						fileSize = file.length();

						// The header length is counted so the target is rotated when the next
						// header would take it over the limit.
						if (fileSize + BUILD_LEVEL.length() > fileMaxSize) {
							try {
								debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "file exists, archive it");
								archive(file);
								auditFile = new File(directory, fileName);
								printBuildLevel();
								fileSize = auditFile.length();
							} catch(KLMException ex) {
								debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
							}

						} else { //file exists but not over max size.

							// An unwritable file is skipped and the previous auditFile stays in
							// use.
							if (!file.canWrite()) {
								debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "file can not be written");
							} else {
								auditFile = file;
								fileSize = file.length();
							}
						} 
					} else {
						try {
							debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "file does not exists, try to create it");
							file.createNewFile();
							auditFile = file;
							printBuildLevel();
							fileSize = auditFile.length();
						}catch(IOException ex) {
							debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
						}
					}
				}

				//ok close old file and open new one
				try {
					if (fos != null) {
						fos.getChannel().close();
						fos.close();
					}
					// Even when the target could not be used, the stream is reopened on whatever
					// auditFile now is; if that fails the remaining settings are not refreshed.
					fos = new FileOutputStream(auditFile, true);
				} catch (IOException ex)
				{
					debug.trace("audit", "WriteThread","refresh", "Can not change the Audit file");
					debug.trace("audit", "WriteThread","refresh", ex);
					return;
				}
			}
		}

		try {
			String new_fileSize = (String)config.get(FILE_MAX_SIZE);

			if (new_fileSize == null) {
				debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "new file size is not set");
			} else {
				long new_file_maxsize = 0;

				try { 
					// Uses the same thousands-of-bytes scale as init; an unparsable or
					// non-positive value leaves the limit unchanged.
					new_file_maxsize = new Long(new_fileSize);
				} catch(NumberFormatException ex) {
					debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
				}

				if (new_file_maxsize > 0) {
					if (new_file_maxsize != (fileMaxSize * 1000)) {
						debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", "set new file max size=" +new_file_maxsize); 
						fileMaxSize = new_file_maxsize * 1000;
					}
				}
			}

		} catch (KLMException ex) {
			debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
		}

		// refresh the number of log files to be kept
		try {
			String value = (String)config.get(this.MAX_LOG_FILES);
			long existingMaxLogFileNum = maxLogFiles;
			if (value != null && !value.isEmpty()) {
				try {
					maxLogFiles = (new Integer(value.trim())).intValue();
				} catch (NumberFormatException e) {
					debug.warning("audit", "SimpleFileSecurityEventHandler", "refresh", "log file number not a number. setting to original one ", e);
					// An invalid number keeps the previous archive count.
					maxLogFiles = existingMaxLogFileNum;
				}
			} 

		} catch (KLMException e) {
			debug.warning("audit", "SimpleFileSecurityEventHandler", "refresh", "Seems Log file num is not updated", e);
		}
		
		try {
			initThreads(config, false);
		} catch (KLMException ex) {
			debug.trace("audit", "SimpleFileSecurityEventHandler","refresh", ex);
		}
	}

	/**
	 * Reads thread mode and lifespan. With init true, missing or unreadable settings default to
	 * multi-thread mode and a lifespan of 10000 seconds; with init false they leave the current
	 * values unchanged.
	 */
	private void initThreads(Config config, boolean init) throws KLMException {
		
		try {
			String useMultiThreadsSt = (String)config.get(MULTITHREADS);
			if (useMultiThreadsSt == null) {
				if (init) {
					useMultiThreads = true;
				}
			} else {
				// Boolean parsing treats any text other than "true", in any case, as false, so a
				// misspelled value selects single-thread mode.
				boolean temp = (new Boolean(useMultiThreadsSt)).booleanValue();
				if (temp != useMultiThreads) {
					useMultiThreads = temp;
				}

			}
		} catch (KLMException ex) {
			if (init) {
				useMultiThreads = true;
			}
		}

		try {
			String lifespan = (String)config.get(THREAD_LIFESPAN);
			if (lifespan == null) {
				if (init) {
					threadLifespan = 10000;
				}
			} else {
				long temp = 0;
				try {
					temp = (new Long(lifespan)).longValue();
				} catch (NumberFormatException ex) {
					if (init) {
						threadLifespan = 10000;
					} else {
						// -1 fails the check below, so during refresh an unparsable lifespan is
						// ignored.
						temp = -1;
					}
				}
				if ( (temp >= 0) && (temp != threadLifespan) ) {
					threadLifespan = temp;
				}
			}
		} catch (KLMException ex) {
			if (init) {
				threadLifespan = 10000;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public void shutdown() {
		// Waits for every queued writer in turn, then closes the shared stream.
		debug.entry("audit", "SimpleFileSecurityEventHandler","shutdown");
		shuttingDown = true;
		// The queue lock is released only while waiting, so in multi-thread mode a new batch may
		// still be queued during this loop and is then waited for as well.
		synchronized (threadQueue) {			
			while (threadQueue.size() > 0) {
				WriteThread thread = (WriteThread)threadQueue.get(0);
				int count = 0;
				while (thread.isAlive()) {  
					try {
						// wait releases the queue monitor, which lets writers and handleEvents use
						// the queue meanwhile; the one-second timeout re-checks the thread even
						// without a notify.
						threadQueue.wait(1000); //go to sleep
					} catch (InterruptedException ex) {
						debug.trace("audit", "SimpleFileSecurityEventHandler","shutdown", ex);
					}

					long currentTime = (new Date()).getTime();
					// Example: with a lifespan of 10 seconds, once a writer has run 10 seconds it
					// is interrupted on each pass; after three interrupts count is 3, above 2, and
					// shutdown stops waiting for that thread.
					if (( currentTime - thread.getStartTime() ) >= (threadLifespan * 1000)) {
						if (count > 2) { //tried to interrupt three times, give up.
							break;
						} else {
							try {
								thread.interrupt();
								count++;
							} catch (SecurityException ex) {
								debug.trace("audit", "SimpleFileSecurityEventHandler","shutdown", ex);
							}
						}
					} //end if
				} //end while thread alive

				if (threadQueue.size() > 0) {
					// Removes the writer whether it finished or was abandoned, so the outer loop
					// always moves on.
					threadQueue.remove(thread); //remove and go to next
				}
			}//end while threadQueue.size() > 0
		}//end sync


		try {
			if (fos != null) {
				// The channel and the stream are both closed; an error is only traced, so shutdown
				// never throws.
				fos.getChannel().close();
				fos.close();
			}
		} catch (IOException ex) {
			debug.trace("audit", getClass().getName(),"shutdown",ex);
		} catch (RuntimeException ex) {
			debug.trace("audit", getClass().getName(),"shutdown",ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getType() {
		// Type name for this handler, as returned to SecurityEventHandlerSpi callers.
		return "SimpleFile";
	}
}
