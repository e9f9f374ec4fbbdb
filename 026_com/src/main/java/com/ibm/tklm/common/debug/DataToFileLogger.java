/*
 * Lazily created singleton around a java.util.logging Logger. trace opens a FileHandler when none
 * is attached, and closeLogger detaches and closes it. The instance methods are synchronized, so
 * opening, writing and closing never overlap, and a later trace reopens the file in append mode.
 */
package com.ibm.tklm.common.debug;

import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes records that could not be stored in the data store to the files
 * &lt;config location&gt;/logs/keyserver_ro_data.log*, one "ALL: " line followed by the
 * record text, so they can be merged into the data store later. The file is opened on the first
 * record and again after closeLogger.
 */
public class DataToFileLogger {

	private static final String CLASS_NAME = DataToFileLogger.class.getName();
	private static final String LOG_FILE_NAME = "keyserver_ro_data.log";

	private static DataToFileLogger instance;

	/**
	 * Loggers are shared by name through the LogManager, so other code asking for this name gets
	 * the same logger.
	 */
	private Logger logger = Logger.getLogger("keyserver_ro_data");
	private Handler handler;

	protected DataToFileLogger() {
		// With Level.ALL on both the logger and its handler, no record is filtered out.
		logger.setLevel(Level.ALL);
		// the records go to the data file only, never to the console
		logger.setUseParentHandlers(false);
	}

	public static synchronized DataToFileLogger getInstance() {
		if (instance == null) {
			instance = new DataToFileLogger();
		}
		return instance;
	}

	/**
	 * Writes one record at Level.ALL. A failure to open the file is printed and the record is
	 * lost.
	 */
	public synchronized void trace(String arg, String className, String methodName, String message) {
		// A null handler means the file has never been opened, or was closed by closeLogger since
		// the last record.
		if (handler == null) {
			try {
				openHandler();
			} catch (Exception e) {
				System.out.println(CLASS_NAME + ".trace: cannot open the data log file: " + e.getMessage());
				return;
			}
		}
		logger.logp(Level.ALL, className, methodName, message);
	}

	/**
	 * Closes the data file, so that it can be read and deleted. The next record opens it again.
	 */
	public synchronized void closeLogger() {
		if (handler != null) {
			// Closing releases the file before the handler is removed, so the file can be read or
			// deleted.
			handler.close();
			logger.removeHandler(handler);
			handler = null;
		}
	}

	private void openHandler() throws Exception {
		File f = new File(TKLMUtil.getConfigLocation() + File.separatorChar + "logs" + File.separatorChar + LOG_FILE_NAME);
		File parent = f.getParentFile();
		// The result of mkdirs is not checked. If the directory cannot be made, FileHandler fails
		// below and trace reports the error.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Append mode keeps the records from earlier opens instead of overwriting them.
		Handler newHandler = new FileHandler(f.getPath(), true);
		newHandler.setLevel(Level.ALL);
		newHandler.setFormatter(new BasicFormatter());
		logger.addHandler(newHandler);
		// handler is set only after every step has succeeded, so a failed open leaves it null and
		// the next trace tries again.
		handler = newHandler;
	}
}
