// Stand-in for com.ibm.json.java.OrderedJSONObject (the maker's JSON library), written from its callers.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

/** A JSON object that keeps its keys in insertion order, also when parsed and written out. */
@SuppressWarnings({ "rawtypes", "serial" })
public class OrderedJSONObject extends JSONObject {

	public static OrderedJSONObject parse(Reader reader) throws IOException {
		return (OrderedJSONObject) JSON.parse(reader, true, OrderedJSONObject.class);
	}

	public static OrderedJSONObject parse(String str) throws IOException {
		return parse(new StringReader(str));
	}

	public static OrderedJSONObject parse(InputStream is) throws IOException {
		return parse(JSON.utf8(is));
	}

	/** The keys in insertion order. */
	public Iterator getOrder() {
		return keySet().iterator();
	}
}
