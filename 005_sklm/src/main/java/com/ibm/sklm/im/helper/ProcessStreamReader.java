package com.ibm.sklm.im.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thread that copies each line of a stream into a log file, each prefixed with a millisecond
 * timestamp.
 */
public class ProcessStreamReader extends Thread {

	private InputStream is;
	private String logFilePath;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public ProcessStreamReader(InputStream is, String logFile) {
		this.is = is;
		this.logFilePath = logFile;

	}

	public void run() {
		try {
			File f = new File(logFilePath);
			f.getParentFile().mkdirs();
			
			// Replaces System.out for the whole JVM, so other output lands in this file too. An
			// existing file is truncated.
			System.setOut(new PrintStream(f));
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = "";

			while ((line = br.readLine()) != null) {
				System.out.println(getTimeStamp() + " " + line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String getTimeStamp() {
		return sdf.format(new Date());
	}

}
