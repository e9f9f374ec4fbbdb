package com.ibm.tklm.common.audit.file;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.config.Config;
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
 * The audit security event handler writes security event records to the audit log file
 */
public class AgentAuditEventHandler extends SecurityEventHandlerSpi
{
	// Constants for the audit plugin
	public static final String FILE_MAX_SIZE = "agent.MaxLogFileSize";

	public static final String MAX_LOG_FILE_NUM = "agent.MaxLogFileNum";

	public static final String FILE_NAME = "agent.auditLogName";

	public static final String DEFAULT_FILE_NAME = "logs/audit/agent_audit.log";

	// this constant will always have the following format:
	// GKLM Version: w.x.y.z yyyyMMddhhmm 
	public static final String BUILD_LEVEL = "GKLM Version: 4.1.0.5 202304071902\n\n";

	// Derived names
	private static String directory; // the directory that the file should be in

	private static String fileName; // the name of the file itself before any renames

	private static final String CLASS_NAME = AgentAuditEventHandler.class.getName();

	//the file size in bytes
	private static long fileSize;

	//the file max size
	private static long fileMaxSize;

	//max file number       
	private static long maxLogFileNum;

	/**
	 * The live log file. It is replaced whenever a full file is archived.
	 */
	private static File agentAuditFile;

	/**
	 * Append stream on the live file, shared by the header writer, refresh and the write threads.
	 */
	private static FileOutputStream fos;

	/**
	 * Archive files added by archive are recorded here.
	 */
	private static LinkedList agentLogfilesList = new LinkedList();

	private static int DEFAULT_THREADLIFESPAN = 10 * 1000;

	private static String new_directory; // the directory the log file should be in

	private static String new_file_name; // the name of the file that holds the audit log

	private AgentLogger debug = AgentLogger.getInstance();

	/**
	 * Write threads started by handleEvents. It is also used as the lock that orders batches and
	 * shutdown.
	 */
	private static ArrayList threadQueue = new ArrayList();

	private Object writeLock = new Object();

	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.common.nls.");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tklm.common.audit.SecurityEventHandlerSpi#init
	 * (com.ibm.tklm.common.config.Config)
	 */
	@Override
	public void init(Config properties) throws KLMException
	{
		debug.entry("AGENT_AUDIT", CLASS_NAME, "init()");

		try
		{
			fileName = (String) properties.get(FILE_NAME);
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init()", "Agent Audit file name is: " + FILE_NAME);
			String stringFileMaxSize = (String) properties.get(FILE_MAX_SIZE);
			if(stringFileMaxSize != null)
			{
				try
				{
					if(!stringFileMaxSize.equalsIgnoreCase(""))
					{
						try
						{
							Integer size = new Integer(stringFileMaxSize);
							// The configured value is in kilobytes of 1000 bytes. The accepted
							// range of 100 to 500000 KB matches the byte limits applied further
							// down.
							if(size.intValue() < 100 || size.intValue() > 500000)
							{
								// default to 1000KB
								debug.trace("AGENT_AUDIT", CLASS_NAME, "init", FILE_MAX_SIZE + " has invalid value in config file, defaulting to 1000KB");
								fileMaxSize = 1000000;
							}
						}
						catch(NumberFormatException ex)
						{
							// default to 1000KB
							debug.trace("AGENT_AUDIT", CLASS_NAME, "init", FILE_MAX_SIZE + " has invalid value in config file, defaulting to 1000KB");
							fileMaxSize = 1000000;

						}

						// convert to bytes
						fileMaxSize = new Long(stringFileMaxSize).longValue() * 1000;
						// For example, "2000" gives 2000 * 1000 = 2000000 bytes.
						debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "Setting fileMaxSize to: " + fileMaxSize + " bytes.");
					}
					else
					{
						// default to 1000KB
						debug.trace("AGENT_AUDIT", CLASS_NAME, "init", FILE_MAX_SIZE + " was empty in config file, defaulting to 1000KB");
						fileMaxSize = 1000000;
					}
				}
				catch(NumberFormatException e)
				{
					// default to 1000KB
					debug.trace("AGENT_AUDIT", CLASS_NAME, "init", FILE_MAX_SIZE + " was an invalid value in config file, defaulting to 1000KB");
					fileMaxSize = 1000000;
				}
			}
			else
			{
				// default to 1000KB
				debug.trace("AGENT_AUDIT", CLASS_NAME, "init", FILE_MAX_SIZE + " was null in config file, defaulting to 1000KB");
				fileMaxSize = 1000000;

			}
		}
		catch(KLMException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", ex);
			throw (KLMException) new KLMException().initCause(ex);

		}
		catch(NumberFormatException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", ex);
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "Continuing -" + FILE_MAX_SIZE
					+ " defaulting to 1000KB");
			fileMaxSize = 1000000;
		}

		try
		{
			String stringmaxLogFileNum = (String) properties.get(MAX_LOG_FILE_NUM);
			if(stringmaxLogFileNum != null)
			{
				if(!stringmaxLogFileNum.equalsIgnoreCase(""))
				{
					try
					{

						Integer num = new Integer(stringmaxLogFileNum);
						// The accepted range of 2 to 100 matches the clamp applied after parsing.
						if(num.intValue() < 2 || num.intValue() > 100)
						{

							// default to 3
							debug.trace("AGENT_AUDIT", CLASS_NAME, "init", " maxLogFileNum"
									+ " was invalid in config file, defaulting to 3");
							maxLogFileNum = 3;
						}
					}
					catch(NumberFormatException ex)
					{
						// default to 3
						debug.trace("AGENT_AUDIT", CLASS_NAME, "init", " maxLogFileNum"
								+ " was invalid in config file, defaulting to 3");
						maxLogFileNum = 3;
					}

					maxLogFileNum = new Long(stringmaxLogFileNum).longValue();
					debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "Setting maxLogFileNum to: " + maxLogFileNum);
				}
				else
				{
					// default to 3
					debug.trace("AGENT_AUDIT", CLASS_NAME, "init", maxLogFileNum + " was empty in config file, defaulting to 3");
					maxLogFileNum = 3;

				}
			}
			else
			{
				// default to 3
				debug.trace("AGENT_AUDIT", CLASS_NAME, "init", maxLogFileNum + " was null in config file, defaulting to 3");
				maxLogFileNum = 3;

			}
		}
		catch(KLMException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", ex);
			throw (KLMException) new KLMException().initCause(ex);
		}
		catch(NumberFormatException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", ex);
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "Continuing -" + MAX_LOG_FILE_NUM
					+ " defaulting to 3");
			maxLogFileNum = 3;
		}

		// Final clamps after parsing: maxLogFileNum ends in 2..100, with 0 or a negative value
		// becoming 3, and 1 becoming 2.
		if(maxLogFileNum <= 0)
		{
			// The specified MaxLogFileNum is invalid: set it to the default
			maxLogFileNum = 3;
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "maxLogFileNum is zero or negative: defaulting to 3");
		}
		if(maxLogFileNum > 0 && maxLogFileNum < 2)
		{
			// The specified value for MaxLogFileNum is less than the minimum allowed size
			maxLogFileNum = 2;
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "maxLogFileNum is less than the minimum allowable: setting to 2");
		}
		if(maxLogFileNum > 100)
		{
			// The specified value for MaxLogFileNum is greater than the maximum allowed size
			maxLogFileNum = 100;
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "maxLogFileNum is greater than the maximum allowable: setting to 100");
		}

		if(fileMaxSize <= 0)
		{
			// The size specified is invalid.  set it to the default
			fileMaxSize = 1000000; // 1000K
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "fileMaxSize is less than zero: defaulting to 1000KB");
		}
		// Limits in bytes: 100000 to 500000000, with 0 or a negative value becoming 1000000. For
		// example, a configured 50 KB is 50000 bytes and is raised to 100000.
		if(fileMaxSize > 0 && fileMaxSize < 100000)
		{
			// The specified file Max is less than the minimum allowed size
			fileMaxSize = 100000;
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "fileMaxSize is less than the minimum allowable: setting to 100KB");
		}
		if(fileMaxSize > 500000000)
		{
			// The specified file max is greater than the maximum allowed size
			fileMaxSize = 500000000;
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "fileMaxSize is greater than the maximum allowable: setting to 500000KB");
		}

		// check if a filename was specified
		if(fileName == null)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "init", "audit filename is missing: defaulting to <TKLM_HOME>/"
					+ DEFAULT_FILE_NAME);
			try
			{
				// A missing name falls back to the default path under the configuration location.
				// If that lookup fails, fileName stays null and the File constructor below
				// receives null.
				fileName = TKLMUtil.getConfigLocation() + File.separatorChar + AgentAuditEventHandler.DEFAULT_FILE_NAME;
			}
			catch(Exception e)
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "init", e);
				e.printStackTrace();
			}
		}

		File file = new File(fileName);
		if(!file.exists())
		{
			File parent = file.getParentFile(); // get its parent (may be a dir)
			if((parent != null) && (!parent.exists()))
			{
				// in case this directory does not exist, go ahead and create it
				parent.mkdirs();
			}

		}

		// store directory for rename
		directory = file.getParent(); // should be null if not indicated
		// Only the last path component is kept. archive matches sibling files by this name as a
		// prefix, followed by "." and the timestamp.
		fileName = file.getName();

		// Attempt to initialize the file, if it does not exist then create a new one
		initFile(directory, file.getName());

	}

	/**
	 * Initialize the audit File. Includes creating a new file when needed and
	 * setting the current file and its size
	 * 
	 * @param directory name of the directory that file should be in
	 * @param fileName  name of the file to use, without full path name
	 * @exception KLMException thrown under any error condition
	 */
	private void initFile(String directory, String fileName) throws KLMException {
		debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "directory=" + directory + " file name = " + fileName);
		File dir = null;
		// A relative or absent directory changes the base. With no parent in the path, the file is
		// placed under TKLM_ROOT.
		if (directory != null) {
			// a directory was included so create a file in that directory
			dir = new File(directory);
			if (!dir.exists()) {
				// need to create the directory
				debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "Creating the directory as it does not exist.");
				if (!dir.mkdirs()) {
					throw new KLMException(pr.getString("specdir") + " " + directory	+ " " + pr.getString("noexist"));
				}
			}
		} else {
			// we will work off TKLM_HOME
			directory = TKLMUtil.TKLM_ROOT;
			dir = new File(directory);
		}

		// At this point the path is setup including the directory.
		// create the file
		File file = new File(dir, fileName);
		if (file.exists()) {
			// get the file length
			fileSize = file.length();

			// A reused file already over the limit is archived first, so startup never appends to
			// an oversized log.
			if (fileSize > fileMaxSize) {
				// archive the existing log
				archive(file);

				// create a new file

				debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "create a new file for agent audit log.");
				try {
					file.createNewFile();
				} catch (IOException ex) {
					debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "Error creating a new file for agent audit log.");
					throw (KLMException) new KLMException().initCause(ex);
				}

				agentAuditFile = file;
				printBuildLevel();
				// printBuildLevel sets fileSize to 0, so the real length, including the header
				// just written, is read back afterwards.
				fileSize = agentAuditFile.length();

			} else {
				// keep using existing file
				agentAuditFile = file;
				debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "Reusing the existing agent audit log.");
				if (!agentAuditFile.canWrite()) {
					throw new KLMException(pr.getString("fileread"));
				}
				fileSize = agentAuditFile.length();
				// An empty existing file gets the header too, so every log file starts with
				// BUILD_LEVEL.
				if (fileSize == 0)
				{
					// should printout the build level here
					printBuildLevel();
					fileSize= agentAuditFile.length();;
				}

			}
		} else {
			// create the file
			try {
				debug.trace("AGENT_AUDIT", CLASS_NAME, "initFile", "create a new file for agent audit log.");
				file.createNewFile();
			} catch (IOException ex) {
				throw (KLMException) new KLMException().initCause(ex);
			}
			agentAuditFile = file;
			printBuildLevel();
			fileSize= agentAuditFile.length();
		} // end of else part
	}

	/**
	 * Print the build Level at the beginning of every audit log file 
	 */
	private void printBuildLevel()
	{
		debug.entry("AGENT_AUDIT", CLASS_NAME, "printBuildLevel");
		// getBytes uses the platform default charset, the same one used for the event text.
		byte bytes[] = BUILD_LEVEL.getBytes();
		ByteBuffer buf = ByteBuffer.wrap(bytes);

		fileSize = 0;

		try
		{
			if(fos == null)
			{
				// Append mode keeps existing content. The stream is kept in fos and reused by
				// later writes.
				fos = new FileOutputStream(agentAuditFile, true);
			}
			FileChannel fc = fos.getChannel();
			fc.write(buf);
		}
		catch(Exception ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "printBuildLevel", ex);
		}
	}

	/**
	 * Rename the current audit log file by appending a timestamp to its name, then
	 * delete old archive files while there are more than the configured number
	 * 
	 * @param file the existing audit log file
	 * @exception KLMException thrown if unable to rename the file
	 */
	private synchronized void archive(File file) throws KLMException 
	{
		debug.entry("AGENT_AUDIT", CLASS_NAME, "archive");
		// The stream is closed before the rename so the file is not held open while it is moved.
		if(fos != null)
		{
			try
			{
				fos.close();
			}
			catch(IOException ex)
			{
				throw (KLMException) new KLMException(pr.getString("closefile")).initCause(ex);
			}
		}

		debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "input:" + file.getName() + "path=" + file.getPath() + "absolute=" + file.getAbsolutePath() + " parent=" + file.getParent());

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		String t1 = Integer.toString(year);

		String t2 = String.format("%02d", month);

		String t3 = String.format("%02d", day);

		String t4 = String.format("%02d", hour);

		String t5 = String.format("%02d", min);

		// Month, day, hour and minute are zero-padded to 2 digits, so the suffix always has 12
		// digits. The archive filter accepts 8 to 12 digits. For example, month 3, day 5, hour 9
		// and minute 7 add "03050907" after the year.
		String thistime = t1 + t2 + t3 + t4 + t5;

		File newFile = new File(file.getAbsolutePath() + "." + thistime);
		debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "renaming " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
		// renameTo returns false when the target already exists or the move is refused. The stream
		// closed above is reopened in append mode on the live file so writing can continue, and
		// the caller is then told the archive failed.
		if(!file.renameTo(newFile))
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "File may already exist. " //
					+ "Can not rename the file from " + file.getName() + " to " + thistime);
			try
			{
				fos = new FileOutputStream(agentAuditFile, true);
			}
			catch(IOException ex)
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", ex);
			}
			throw new KLMException(pr.getString("failarchive")); // unable to archive the audit log file
		}
		debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "adding file " + newFile.getName());
		agentLogfilesList.add(newFile);

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		long timeDifferent = 0;
		Boolean logkNumnExceedMax = false;
		// The directory is rescanned after each deletion until at most maxLogFileNum-1 archives
		// remain. Together with the live file, that keeps maxLogFileNum files. With the default of
		// 3, two archives are kept.
		while(!logkNumnExceedMax)
		{

			ArrayList<String> agentLogDir = new ArrayList<String>();

			File folder = new File(file.getParent());
			debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Cheking the number of audit agent-Log files in the Dir: " + folder);

			File[] listOfFiles = folder.listFiles();
			debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Create a list of the files to find out the oldest file.");
			for(int i = 0; i < listOfFiles.length; i++)
			{
				if(listOfFiles[i].isFile())
				{
					String files = listOfFiles[i].getName();

					if(files.startsWith(fileName))
					{
						debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "The file found is : " + files);
						String auditLogName = files.substring(fileName.length() + 1);

						debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Vadidating the archive file name: " + auditLogName);
						// Only an all-digit suffix of 8 to 12 characters counts as an archive.
						// This is the range the timestamp built above can produce, so other files
						// sharing the prefix are not counted or deleted.
						if(auditLogName != null && auditLogName.matches("[0-9]*") && auditLogName.length() > 7 && auditLogName.length() < 13)
						{
							debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "The valid archive file is: " + auditLogName);
							agentLogDir.add(auditLogName);
							debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "The date of the archive file validated. ");
						}
					}
				} // end of check if a file
			} // end of for loop
			if(agentLogDir.size() > maxLogFileNum-1)
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Found more agent log files than specified.");
				timeDifferent = Long.valueOf(agentLogDir.get(0)).longValue();
				for(int i = 1; i < agentLogDir.size(); i++)
				{
					long firstDate = new File(folder, fileName + "." + timeDifferent).lastModified();
					cal1.setTimeInMillis(firstDate);
					long secondDate = new File(folder, fileName + "." + agentLogDir.get(i)).lastModified();
					cal2.setTimeInMillis(secondDate);
					debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "check the oldest file.");
					if(cal1.after(cal2))
					{
						timeDifferent = Long.valueOf(agentLogDir.get(i)).longValue();
					}
				} // end of for loop
				debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Deleting the oldest log file.");
				String oldfile = fileName + "." + timeDifferent;
				if(oldfile == null)
				{
					debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "oldest log file is null.");
					logkNumnExceedMax = true;

				}
				else
				{
					for(int i = 0; i < listOfFiles.length; i++)
					{
						if(listOfFiles[i].isFile())
						{
							String files = listOfFiles[i].getName();
							// compare the file names ignoreing the case
							if(files.toString().equalsIgnoreCase(oldfile))
							{
								File oldestFile = new File(file.getParent() + "/" + files);
								debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "fthe oldest file deleted: " + oldestFile);
								boolean success = oldestFile.delete();
								if(!success)
								{
									debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "Error! deleting of the agent audit log file: " + oldestFile + "failed.");
									logkNumnExceedMax = true;
								}

							}
						} // end of confirm file
					} // end of for loop delete

				} // end of else loop
			}
			else
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "The number of the agent log files are valid.");
				logkNumnExceedMax = true;
			}
		} // end of while loop
		
		boolean result = file.setReadOnly();
		debug.trace("AGENT_AUDIT", CLASS_NAME, "archive", "set file read only? " + result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.common.audit.SecurityEventHandlerSpi#handleEvent(com.ibm.tklm
	 * .common.audit.Security_Event)
	 */
	@Override
	public void handleEvent(Security_Event event)
	{
		handleEvents(new Security_Event[] { event });
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.common.audit.SecurityEventHandlerSpi#handleEvents(com.ibm
	 * .tklm.common.audit.Security_Event[])
	 */
	@Override
	public void handleEvents(Security_Event[] events)
	{
		// An empty batch starts no thread and writes nothing.
		if(events.length > 0)
		{
			// Events are converted to bytes before waiting for earlier writers, so the conversion
			// is done outside the queue lock.
			ByteBuffer[] eventData = parseEvents(events);
			WriteThread writeThread = null;

			// if other threads are still running, let them finish up.
			synchronized(threadQueue)
			{
				// The caller waits here, holding threadQueue, until every earlier write thread has
				// ended. Batches are therefore written in call order, and only one write thread is
				// ever in the queue when a new one is added.
				while(threadQueue.size() > 0)
				{
					WriteThread thread = (WriteThread) threadQueue.get(0);
					if(!thread.isAlive())
					{
						threadQueue.remove(0);
					}
				}
				writeThread = new WriteThread(eventData);
				threadQueue.add(writeThread);
			}

			writeThread.start();
		}
	}

	/**
	 * Converts the character data of each Security_Event into its own ByteBuffer
	 * 
	 * @param events
	 * @return returns one bytebuffer per event containing the character data of
	 *         that Security_Event.
	 */
	private ByteBuffer[] parseEvents(Security_Event[] events)
	{
		ByteBuffer[] result = new ByteBuffer[events.length];
		for(int i = 0; i < events.length; i++)
		{
			// A null element in the array causes a NullPointerException here, before anything is
			// written.
			byte[] eventData = events[i].toString().getBytes();
			result[i] = ByteBuffer.wrap(eventData);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.common.audit.SecurityEventHandlerSpi#refresh(com.ibm.tklm
	 * .common.config.Config)
	 */
	@Override
	public void refresh(Config config)
	{
		debug.entry("AGENT_AUDIT", CLASS_NAME, "refresh");

		boolean updateDir = false;
		boolean updateFile = false;
		try
		{
			// check if the file name needs updating
			new_file_name = (String) config.get(FILE_NAME);
			// A missing name keeps the current file.
			if(new_file_name == null)
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "get file name of the agent audit");
			}
			else if(!new_file_name.equals(fileName))
			{
				// A different new file has been indicated
				updateFile = true;
				File file = new File(new_file_name);
				new_file_name = file.getName();
				new_directory = file.getParent(); // get its parent (may be a dir)
				debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "get the dir : " + "newlogs");
				if(new_directory != null)
				{
					// A name with a directory part is resolved under TKLM_ROOT. A bare name is
					// placed directly in TKLM_ROOT.
					new_directory = TKLMUtil.TKLM_ROOT + "/" + new_directory;
				}
				else
				{
					new_directory = TKLMUtil.TKLM_ROOT;
				}

				debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", //
						"update file, new file name=" + new_file_name + " new dir name=" + new_directory);
				if(directory == null)
				{
					updateDir = true;
				}
				else if((new_directory != null) && (!directory.equals(new_directory)))
				{
					debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "update dir, dir name=" + new_directory);
					updateDir = true;
				}

				debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "new dir name=" + new_directory);
			}

		}
		catch(KLMException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", ex);

		}

		// if the file needs updating, update it.
		if(updateDir || updateFile)
		{
			synchronized(writeLock)
			{
				// update the directory field and the directory
				if(updateDir)
				{
					if(new_directory != null)
					{
						File dir = new File(new_directory);
						if(!dir.exists())
						{
							dir.mkdirs();
						}
					}
					directory = new_directory;
				}

				// File is created on either directory update or file name
				// update
				File file = null;
				if(updateFile)
				{
					file = new File(directory, new_file_name);
				}
				else if(updateDir)
				{
					file = new File(directory, fileName);
				}

				// adjust size and archive
				if(file != null)
				{
					if((file.exists()))
					{
						debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "file exists");
						fileSize = file.length();

						// if file size plus the build level to be written is
						// greater than file max size, do archive
						if((fileSize + BUILD_LEVEL.length()) > fileMaxSize)
						{
							try
							{
								debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "file exists, archive it");
								archive(file);
								agentAuditFile = new File(directory, fileName);
								printBuildLevel();
								fileSize = agentAuditFile.length();
							}
							catch(KLMException ex)
							{
								debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", ex);
							}
						}
						else if(!file.canWrite())
						{
							debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "file can not be written");

						}
						else
						{
							agentAuditFile = file;
							fileSize = file.length();
						}
					}
					else
					// create a new file
					{
						try
						{
							debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "file does not exists, try to create it");
							file.createNewFile();
							agentAuditFile = file;
							printBuildLevel();
							fileSize= agentAuditFile.length();
						}
						catch(IOException ex)
						{
							debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", ex);
						}
					}
				}

				// The stream is reopened on the current live file in append mode, whether or not
				// the checks above changed it. This is done inside writeLock so no write thread is
				// using the old channel. If it fails, the size update below is skipped.
				try
				{
					if(fos != null)
					{
						fos.getChannel().close();
						fos.close();
					}
					fos = new FileOutputStream(agentAuditFile, true);
				}
				catch(IOException ex)
				{
					debug.trace("AGENT_AUDIT", "WriteThread", "refresh", "Can not change the Audit file");
					debug.trace("AGENT_AUDIT", "WriteThread", "refresh", ex);
					return;
				}
			}
		}

		// if the file size needs updating, update it.
		try
		{
			String new_fileSize = (String) config.get(FILE_MAX_SIZE);
			if(new_fileSize == null)
			{
				debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "new file size is not set");
			}
			else
			{
				long new_file_maxsize = 0;
				try
				{
					// convert to bytes
					new_file_maxsize = new Long(new_fileSize).longValue() * 1000;
				}
				catch(NumberFormatException ex)
				{
					debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", ex);
				}
				// Only a positive value that differs from the current one is taken. A missing,
				// non-numeric or zero value leaves the limit unchanged. For example, "2000" gives
				// 2000000 bytes.
				if((new_file_maxsize > 0) && (new_file_maxsize != fileMaxSize))
				{
					debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", "set new file max size=" + new_file_maxsize);
					fileMaxSize = new_file_maxsize;
				}

			}
		}
		catch(KLMException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "refresh", ex);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tklm.common.audit.SecurityEventHandlerSpi#shutdown()
	 */
	@Override
	public void shutdown()
	{
		debug.entry("AGENT_AUDIT", CLASS_NAME, "shutdown");

		synchronized(threadQueue)
		{
			// Each queued thread is waited on in one-second steps. Once it is older than the
			// lifespan, it is interrupted up to three times, then dropped from the queue even if
			// it is still running.
			while(threadQueue.size() > 0)
			{
				WriteThread thread = (WriteThread) threadQueue.get(0);
				int count = 0;
				while(thread.isAlive())
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException ex)
					{
						debug.trace("AGENT_AUDIT", CLASS_NAME, "shutdown", ex);
					}

					long currentTime = (new Date()).getTime();
					if((currentTime - thread.getStartTime()) < DEFAULT_THREADLIFESPAN)
					{
						continue;
					}

					if(count > 2)
					{
						// After the 3rd attempt, just remove thread from the queue
						break;
					}
					try
					{
						thread.interrupt();
						count++;
					}
					catch(SecurityException ex)
					{
						debug.trace("AGENT_AUDIT", CLASS_NAME, "shutdown", ex);
					}
				}
				threadQueue.remove(0);
			}
		}

		try
		{
			// The shared stream is closed only after the queue is emptied, so no queued writer is
			// waited on past this point.
			if(fos != null)
			{
				fos.getChannel().close();
				fos.close();
			}
		}
		catch(IOException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "shutdown", ex);
		}
		catch(RuntimeException ex)
		{
			debug.trace("AGENT_AUDIT", CLASS_NAME, "shutdown", ex);
		}
	}

	/**
	 * class WriteThread, this is the threaded class used to write the data
	 */
	class WriteThread extends Thread
	{
		private ByteBuffer[] eventData;

		private long startTime;

		/**
		 * write thread
		 * 
		 * @param eventData
		 */
		public WriteThread(ByteBuffer[] eventData)
		{
			this.eventData = eventData;
			// The start time is taken at construction, before start() is called, and shutdown
			// measures the lifespan from it.
			startTime = (new Date()).getTime();
		}

		/**
		 * get the time this thread started
		 * 
		 * @return this threads start time in milliseconds
		 */
		public long getStartTime()
		{
			return startTime;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run()
		{

			// The stream is opened lazily in append mode when no earlier step left one open.
			if(fos == null)
			{
				debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", "fos is null");
				try
				{
					fos = new FileOutputStream(agentAuditFile, true);
				}
				catch(IOException ex)
				{
					debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", ex);
					return;
				}
			}
			// write the events to the file
			synchronized(writeLock)
			{
				FileChannel fc = fos.getChannel();
				// A local running total is used for the batch and published to fileSize only after
				// the loop, while writeLock is still held.
				long size = fileSize;
				for(int i = 0; i < eventData.length; i++)
				{
					// if the event size + the existing file exceeds maximum file
					// size
					if((size + eventData[i].remaining()) > fileMaxSize)
					{

						// archive the existing file. no need to flush here as the
						// archive method will also close the file

						try
						{
							// directory is taken from the live file so the replacement is created
							// beside the archived one, under the same name.
							directory = agentAuditFile.getParent();
							archive(agentAuditFile);
							// create a new file
							agentAuditFile = new File(directory, agentAuditFile.getName());
							agentAuditFile.createNewFile();
							fos = new FileOutputStream(agentAuditFile, true);
							fc = fos.getChannel();
							fc.write(ByteBuffer.wrap(BUILD_LEVEL.getBytes()));
							// The new file holds the header followed by this event, so its size is
							// restarted from those two lengths, not from the running total.
							size = eventData[i].remaining() + BUILD_LEVEL.getBytes().length;
							fc.write(eventData[i]);
						}
						catch(KLMException ex)
						{
							// the archive did not happen; archive reopened the live file, keep writing to it
							debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", ex);
							try
							{
								fc = fos.getChannel();
								size = size + eventData[i].remaining();
								fc.write(eventData[i]);
							}
							catch(IOException ioe)
							{
								debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", ioe);
								return;
							}
						}
						catch(Exception ex)
						{
							debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", ex);
							return;
						}
					}
					else
					{
						// else, log it

						size = size + eventData[i].remaining();
						try
						{
							fc.write(eventData[i]);
						}
						catch(IOException ex)
						{
							debug.trace("AGENT_AUDIT", WriteThread.class.getSimpleName(), "run", ex);
							return;
						}
					}

				}
				fileSize = size;
			}
		}
	}

	/**
	 *  Method for returning the type of the plugin	
	 *  
	 */
	@Override
	public String getType()
	{
		// The type name this handler reports to the plugin framework.
		return "AgentAudit";
	}

}
