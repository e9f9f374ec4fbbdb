/*
 * Writes timestamped messages and stack traces to cluster_migration.log in the JVM temporary
 * directory, appending across runs. getLogger creates the single instance on first use, its
 * constructor opens the file, and both log methods write through the shared static stream.
 */
package com.ibm.sklm.data.mig.cluster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Logger {
	
	private static Logger logger = null;
	
	private static PrintStream logOut = null;
	
	private Logger(){
		String sklmLogoutputURL = System.getProperty("java.io.tmpdir") + File.separator
		+ "cluster_migration.log";
		openLog(sklmLogoutputURL);
	}
	
	
	/**
	 * If opening fails, a second attempt uses the same file in the temporary directory. If that
	 * also fails, logOut stays null and each later log call prints the resulting exception to
	 * standard error instead.
	 */
	private static void openLog(String sklmLogoutputURL ) {
		try {
			File logFile = new File(sklmLogoutputURL.trim());
			// Missing parent directories are created first, so a path inside a new directory can
			// still be opened.
			if (!logFile.isFile()) {
				logFile.getParentFile().mkdirs();
			}
			logOut = new PrintStream(new FileOutputStream(logFile, true));
		} catch (Exception e) {
			try {
				logOut = new PrintStream(new FileOutputStream(new File(System.getProperty("java.io.tmpdir"),
						"cluster_migration.log"), true));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	public static Logger getLogger(){
		
		if(logger == null){
			logger = new Logger();
		}
		return logger;
		
	}
	
	
	public void log(String message){
		try{
			logOut.println(new Date()+" "+message);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void log(Throwable throwable){
		try{
			throwable.printStackTrace(logOut);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
