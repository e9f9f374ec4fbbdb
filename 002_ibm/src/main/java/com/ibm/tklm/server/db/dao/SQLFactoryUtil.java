/*
 * Formats values as SQL literal text for statements built as plain strings.
 */
package com.ibm.tklm.server.db.dao;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Helpers for the SQL text the search classes build for plain statements.
 */
public class SQLFactoryUtil {

	/**
	 * Returns the values as a comma separated list of SQL string literals, for an IN (...) list.
	 * Single quotes inside a value are doubled, so O'Neil becomes 'O''Neil'.
	 */
	public static String SqlOr(String[] values) {
		StringBuffer buf = new StringBuffer();
		// An empty array gives an empty string, and {"a", null} gives 'a', ''.
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append('\'').append(values[i] == null ? "" : values[i].replace("'", "''")).append('\'');
		}
		return buf.toString();
	}

	/**
	 * Returns the date in the JDBC timestamp escape format yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	public String convertToTimestamp(Date date) {
		// Only milliseconds survive, because getTime carries no finer precision; a null date
		// throws NullPointerException.
		return new Timestamp(date.getTime()).toString();
	}
}
