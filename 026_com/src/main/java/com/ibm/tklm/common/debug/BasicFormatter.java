package com.ibm.tklm.common.debug;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A <b>SimpleFormatter</b> that prefixes the source class name of each formatted <b>LogRecord</b>
 * with the current thread.
 *
 * @see SimpleFormatter
 */
public class BasicFormatter extends SimpleFormatter {

	/**
	 * Formats the record like SimpleFormatter, then inserts the current thread before the first
	 * occurrence of the source class name.
	 */
	@Override
	public String format(LogRecord record) {

		String sourceClass = null;
		if (record != null) {
			sourceClass = record.getSourceClassName();
		}

		String formatted = super.format(record);

		// replace the first classname with
		// current thread + " " + sourceClassname
		if (sourceClass != null && formatted != null && !sourceClass.equals("") && !sourceClass.equals(" ")) {
			// Empty or single-space class names are skipped. Only the first occurrence gets the
			// Thread.toString() prefix, so a class name repeated later in the message is left
			// alone.
			formatted = formatted.replaceFirst(Pattern.quote(sourceClass),
					Matcher.quoteReplacement(Thread.currentThread() + " " + sourceClass));
		}

		return formatted;
	}

}
