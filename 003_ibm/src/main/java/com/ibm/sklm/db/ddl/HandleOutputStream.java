/*
 * Writes log lines and stack traces for the DDL executor, either to a stream the caller supplies
 * or, when none is given, to a new timestamped file in the temp directory. If that file cannot be
 * opened, output falls back to standard output.
 */
package com.ibm.sklm.db.ddl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandleOutputStream {

	private PrintStream outputStream = null;
	private static final String LOG_FILE = "db_out_";

	public HandleOutputStream() {
		this.initialize();
	}

	public HandleOutputStream(PrintStream outStream) {
		this.outputStream = outStream;
		this.initialize();
	}

	/**
	 * Acts only when no stream is set. The file name is db_out_ plus a timestamp to the second
	 * with zone offset, and the stream flushes automatically.
	 */
	public void initialize() {
		if (this.outputStream == null) {
			String tempDir = this.getTempDir();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
			String strTime = formatter.format(new Date());
			String logFile = tempDir + File.separator + LOG_FILE + strTime + ".log";

			try {
				File file = new File(logFile);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				this.outputStream = new PrintStream(new BufferedOutputStream(fos), true);
			} catch (IOException ex) {
				System.out.println("Error in creating log file");
				ex.printStackTrace();
			}
		}

	}

	public void writeLog(String text) throws IOException {
		// On the System.out fallback, println adds a second newline after this one.
		text = text + "\n";
		if (this.outputStream != null) {

			this.outputStream.write(text.getBytes());
		} else {
			System.out.println(text);
		}
	}

	public void writeError(Exception ex) {
		if (this.outputStream != null) {
			ex.printStackTrace(this.outputStream);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * Tries java.io.tmpdir, then temp.dir, then the SystemDrive variable on Windows or /tmp/
	 * elsewhere, and appends a separator when the path lacks one.
	 */
	private String getTempDir() {
		String tmpdir = new String(System.getProperty("java.io.tmpdir", "no_dir"));
		if (tmpdir.equals("no_dir")) {
			tmpdir = new String(System.getProperty("temp.dir", "no_dir"));
			if (tmpdir.equals("no_dir"))
				if (System.getProperty("os.name").startsWith("Win"))
					tmpdir = System.getenv("SystemDrive");
				else
					tmpdir = "/tmp/";
		}
		if (tmpdir.endsWith(System.getProperty("file.separator")))
			return tmpdir;
		else
			return tmpdir + System.getProperty("file.separator");
	}
}
