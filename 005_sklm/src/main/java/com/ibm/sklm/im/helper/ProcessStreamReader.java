package com.ibm.sklm.im.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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
			
			// Writes through its own stream, so only this reader's lines land in this file. Lines
			// are appended, so the output and error readers of one process can share a file.
			PrintStream out = new PrintStream(new FileOutputStream(f, true));
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = "";

			while ((line = br.readLine()) != null) {
				out.println(getTimeStamp() + " " + line);

			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String getTimeStamp() {
		return sdf.format(new Date());
	}

}
