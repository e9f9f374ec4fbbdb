// Stand-in for com.ibm.json.java.JSONObject (the maker's JSON library), written from its callers.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.LinkedHashMap;

/** A JSON object: a map from String keys to JSON values. */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONObject extends LinkedHashMap implements JSONArtifact {

	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) JSON.parse(reader, false, JSONObject.class);
	}

	public static JSONObject parse(String str) throws IOException {
		return parse(new StringReader(str));
	}

	public static JSONObject parse(InputStream is) throws IOException {
		return parse(JSON.utf8(is));
	}

	/** True for the types a JSON value can take: null, String, Boolean, Number, JSONObject, JSONArray. */
	public static boolean isValidObject(Object o) {
		return o == null || o instanceof String || o instanceof Boolean || o instanceof Number
				|| o instanceof JSONObject || o instanceof JSONArray;
	}

	public void serialize(OutputStream os) throws IOException {
		serialize(os, false);
	}

	public void serialize(OutputStream os, boolean verbose) throws IOException {
		Writer w = JSON.utf8(os);
		serialize(w, verbose);
		w.flush();
	}

	public void serialize(Writer writer) throws IOException {
		serialize(writer, false);
	}

	public void serialize(Writer writer, boolean verbose) throws IOException {
		JSON.write(writer, this, verbose, 0);
	}

	public String serialize() throws IOException {
		return serialize(false);
	}

	public String serialize(boolean verbose) throws IOException {
		return JSON.toText(this, verbose);
	}

	public String toString(boolean verbose) {
		return JSON.toText(this, verbose);
	}

	@Override
	public String toString() {
		// Keys print in insertion order only because this stub extends LinkedHashMap; the
		// library's JSONObject is a HashMap with no set order, and only OrderedJSONObject keeps
		// one.
		return toString(false);
	}
}
