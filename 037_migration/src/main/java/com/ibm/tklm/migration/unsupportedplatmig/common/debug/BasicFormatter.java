package com.ibm.tklm.migration.unsupportedplatmig.common.debug;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Subclass of SimpleFormatter
 *
 *  The key reason for this to exist is to specifially add
 *  the ThreadID to the output format.  Implemented like
 *  this to make it much easier to separate out if
 *  debugging multithreaded applications.
 */
public class BasicFormatter extends SimpleFormatter {

	/**
	 *  Data formatter
	 *
	 *  @param record		The LogRecord to be formatted
	 *
	 *  @return The Formatted output
	 */
	@Override
	public synchronized String format(final LogRecord record) {
		// The current thread is written just before the first occurrence of the source class name,
		// so interleaved lines from different threads can be told apart.
		String className = null;
		if (record != null) {
			className = record.getSourceClassName();
		}

		String retval = super.format(record);

		if (className != null && retval != null && className != "" && className != " ") {
			// The inserted text is the thread's toString, for example "Thread[main,5,main]
			// com.x.Foo".
			retval = retval.replaceFirst(Pattern.quote(className),
					Matcher.quoteReplacement(Thread.currentThread() + " " + className));
		}

		return retval;
	}
}
