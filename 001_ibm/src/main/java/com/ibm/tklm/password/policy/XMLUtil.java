/*
 * Turns a string into text ready to place in a DOM node; null always gives empty text.
 */
package com.ibm.tklm.password.policy;

/**
 * Prepares text for the DOM documents built by the policy writers. Escaping is left to the
 * serializer, so the text is only made safe to place: null becomes empty text and, in canonical
 * form, line ends become a single line feed, as an XML parser reads them back.
 */
class XMLUtil {

	private XMLUtil() {
	}

	public static String normalize(String s, boolean canonical) {
		if (s == null) {
			return "";
		}
		if (canonical) {
			// CRLF pairs are replaced first; replacing lone CR first would turn each CRLF into two
			// line feeds, so "a\r\nb\rc" correctly becomes "a\nb\nc".
			return s.replace("\r\n", "\n").replace('\r', '\n');
		}
		return s;
	}
}
