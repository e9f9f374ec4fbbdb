// Stand-in for com.ibm.icu.text.SimpleDateFormat (ICU's date formatting), handing on to java.text.SimpleDateFormat.
package com.ibm.icu.text;

/** A date format made from a pattern. */
public class SimpleDateFormat extends DateFormat {

	public SimpleDateFormat(String pattern) {
		super(new java.text.SimpleDateFormat(pattern));
	}

	SimpleDateFormat(java.text.DateFormat format) {
		super(format);
	}
}
