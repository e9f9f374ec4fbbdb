// Stand-in for com.ibm.security.certclient.util.PkString (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** String helpers. */
public class PkString {

	/** The pieces between the delimiter characters; empty pieces are dropped. */
	public static String[] split(String s, String delimiters) {
		List<String> out = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(s, delimiters);
		while (st.hasMoreTokens()) {
			out.add(st.nextToken());
		}
		return out.toArray(new String[0]);
	}
}
