/*
 * Keeps one lazily created logger that opens an export log in the process working directory in
 * append mode. The log is wrapped in an auto-flushing print stream, and the logger falls back to
 * standard output when the file cannot be opened.
 */
package com.ibm.sklm.server.export.v2v.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ExportLogger {

	private static ExportLogger _loggerInstance;
	private static final String EXPORT_LOG = "export.log";
	
	private String logDir = null;
	private FileOutputStream fos = null;
	private PrintStream ps = null;
	
	
	private ExportLogger()
	{
		logDir = System.getProperty("user.dir");
    	
		try {
			fos = new FileOutputStream(logDir + File.separator + EXPORT_LOG, true);
			// Autoflush set to true makes each println push the buffered bytes to the file.
			ps = new PrintStream(new BufferedOutputStream(fos), true );
		} catch (FileNotFoundException e) {			
			ps = System.out;
		}		
	}
	
	
	public static ExportLogger getInstance()
	{
		// The null check is not synchronized, so this relies on callers creating the logger from
		// one thread.
		if(_loggerInstance == null)
			_loggerInstance = new ExportLogger();
		
		return _loggerInstance;
	}
	
	
	public void log(@SuppressWarnings("rawtypes") Class cls, String funct, String message, boolean printSysout)
	{
	}
}
