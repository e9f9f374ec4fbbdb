// Stand-in for com.ibm.icu.text.DateFormat (ICU's date formatting), handing on to java.text.DateFormat.
package com.ibm.icu.text;

import java.text.ParseException;
import java.util.Date;

/** Formats and parses dates in the default locale. */
public abstract class DateFormat {

	public static final int FULL = java.text.DateFormat.FULL;
	public static final int LONG = java.text.DateFormat.LONG;
	public static final int SHORT = java.text.DateFormat.SHORT;

	/**
	 * Unlike ICU's DateFormat, which is a java.text.Format subclass, this class only wraps a
	 * java.text.DateFormat.
	 */
	protected final java.text.DateFormat format;

	protected DateFormat(java.text.DateFormat format) {
		this.format = format;
	}

	public static DateFormat getDateTimeInstance(int dateStyle, int timeStyle) {
		return new SimpleDateFormat(java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle));
	}

	public String format(Date date) {
		return format.format(date);
	}

	public Date parse(String text) throws ParseException {
		return format.parse(text);
	}

	public void setLenient(boolean lenient) {
		format.setLenient(lenient);
	}
}
