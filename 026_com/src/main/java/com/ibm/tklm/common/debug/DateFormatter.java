/*
 * Formats java.util.logging records as one line each, for use by a logging handler. The format
 * method builds the line from the record's timestamp, the calling thread, the source class and
 * method and the localized message, then adds the platform line separator. If the record carries a
 * throwable, its full stack trace follows on the next lines.
 */
package com.ibm.tklm.common.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A <b>Formatter</b> that writes each <b>LogRecord</b> on one line, starting with its date and
 * time, then the current thread, the source class and method, and the message with its
 * parameters filled in. A thrown exception follows with its stack trace.
 */
public class DateFormatter extends Formatter {

	/**
	 * Read once when the class loads, so every record ends with the platform's own line break.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe and
		// format may run on many threads at once.
		StringBuffer sb = new StringBuffer();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date(record.getMillis())));
		// This is the thread running format, not the thread ID stored in the record;
		// Thread.toString gives its name, priority and group.
		sb.append(' ').append(Thread.currentThread());
		sb.append(' ').append(record.getSourceClassName());
		sb.append(' ').append(record.getSourceMethodName());
		// Formatter.formatMessage localizes the message through the record's resource bundle and
		// fills any {n} fields from its parameters.
		sb.append(' ').append(formatMessage(record));
		sb.append(LINE_SEP);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			// Closing the PrintWriter flushes the whole trace into the StringWriter before it is
			// read.
			pw.close();
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
