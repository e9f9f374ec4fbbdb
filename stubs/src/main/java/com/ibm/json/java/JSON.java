// Stand-in for com.ibm.json.java.JSON (the maker's JSON library), written from its callers.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses JSON text into JSONObject / JSONArray trees and writes them back. Integral numbers are
 * read as Long, others as Double.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSON {

	public static JSONArtifact parse(Reader reader, boolean order) throws IOException {
		return (JSONArtifact) parse(reader, order, JSONArtifact.class);
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		return parse(reader, false);
	}

	public static JSONArtifact parse(String str, boolean order) throws IOException {
		return parse(new StringReader(str), order);
	}

	public static JSONArtifact parse(String str) throws IOException {
		return parse(str, false);
	}

	public static JSONArtifact parse(InputStream is, boolean order) throws IOException {
		return parse(utf8(is), order);
	}

	public static JSONArtifact parse(InputStream is) throws IOException {
		return parse(is, false);
	}

	static Reader utf8(InputStream is) {
		return new InputStreamReader(is, StandardCharsets.UTF_8);
	}

	static Writer utf8(OutputStream os) {
		return new OutputStreamWriter(os, StandardCharsets.UTF_8);
	}

	/** Parses one top-level value, which must be of the expected type. */
	static Object parse(Reader reader, boolean ordered, Class<?> expected) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		for (int n; (n = reader.read(buf)) > 0;) {
			sb.append(buf, 0, n);
		}
		Parser p = new Parser(sb.toString(), ordered);
		Object value = p.value();
		p.skipSpace();
		if (p.pos < p.text.length()) {
			throw p.error("unexpected text after the JSON value");
		}
		if (!expected.isInstance(value)) {
			throw new IOException("JSON text is not a " + expected.getSimpleName());
		}
		return value;
	}

	static String toText(Object value, boolean verbose) {
		StringWriter sw = new StringWriter();
		try {
			write(sw, value, verbose, 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sw.toString();
	}

	static void write(Writer w, Object value, boolean verbose, int depth) throws IOException {
		if (value == null) {
			w.write("null");
		} else if (value instanceof Map) {
			Iterator<Map.Entry> it = ((Map) value).entrySet().iterator();
			w.write('{');
			while (it.hasNext()) {
				Map.Entry e = it.next();
				newline(w, verbose, depth + 1);
				writeString(w, String.valueOf(e.getKey()));
				w.write(verbose ? ": " : ":");
				write(w, e.getValue(), verbose, depth + 1);
				if (it.hasNext()) {
					w.write(',');
				} else {
					newline(w, verbose, depth);
				}
			}
			w.write('}');
		} else if (value instanceof Collection) {
			Iterator it = ((Collection) value).iterator();
			w.write('[');
			while (it.hasNext()) {
				Object v = it.next();
				newline(w, verbose, depth + 1);
				write(w, v, verbose, depth + 1);
				if (it.hasNext()) {
					w.write(',');
				} else {
					newline(w, verbose, depth);
				}
			}
			w.write(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			w.write(value.toString());
		} else {
			writeString(w, value.toString());
		}
	}

	private static void newline(Writer w, boolean verbose, int depth) throws IOException {
		if (verbose) {
			w.write('\n');
			for (int i = 0; i < depth; i++) {
				w.write('\t');
			}
		}
	}

	private static void writeString(Writer w, String s) throws IOException {
		w.write('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': w.write("\\\""); break;
			case '\\': w.write("\\\\"); break;
			case '\b': w.write("\\b"); break;
			case '\f': w.write("\\f"); break;
			case '\n': w.write("\\n"); break;
			case '\r': w.write("\\r"); break;
			case '\t': w.write("\\t"); break;
			default:
				if (c < 0x20) {
					w.write(String.format("\\u%04x", (int) c));
				} else {
					w.write(c);
				}
			}
		}
		w.write('"');
	}

	/** Recursive-descent reader over the whole text. */
	private static final class Parser {
		final String text;
		final boolean ordered;
		int pos;

		Parser(String text, boolean ordered) {
			this.text = text;
			this.ordered = ordered;
		}

		IOException error(String msg) {
			return new IOException("JSON parse error at position " + pos + ": " + msg);
		}

		void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		char next() throws IOException {
			skipSpace();
			if (pos >= text.length()) {
				throw error("unexpected end of text");
			}
			return text.charAt(pos);
		}

		void expect(char c) throws IOException {
			if (next() != c) {
				throw error("expected '" + c + "'");
			}
			pos++;
		}

		Object value() throws IOException {
			char c = next();
			switch (c) {
			case '{': return object();
			case '[': return array();
			case '"': return string();
			default:
				if (c == '-' || (c >= '0' && c <= '9')) {
					return number();
				}
				for (String word : new String[] { "true", "false", "null" }) {
					if (text.startsWith(word, pos)) {
						pos += word.length();
						return word.equals("null") ? null : Boolean.valueOf(word);
					}
				}
				throw error("unexpected character '" + c + "'");
			}
		}

		JSONObject object() throws IOException {
			JSONObject obj = ordered ? new OrderedJSONObject() : new JSONObject();
			expect('{');
			if (next() == '}') {
				pos++;
				return obj;
			}
			while (true) {
				if (next() != '"') {
					throw error("expected a string key");
				}
				String key = string();
				expect(':');
				obj.put(key, value());
				if (next() == ',') {
					pos++;
				} else {
					expect('}');
					return obj;
				}
			}
		}

		JSONArray array() throws IOException {
			JSONArray arr = new JSONArray();
			expect('[');
			if (next() == ']') {
				pos++;
				return arr;
			}
			while (true) {
				arr.add(value());
				if (next() == ',') {
					pos++;
				} else {
					expect(']');
					return arr;
				}
			}
		}

		String string() throws IOException {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= text.length()) {
					throw error("unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= text.length()) {
					throw error("unterminated string");
				}
				char e = text.charAt(pos++);
				switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("bad \\u escape");
					}
					try {
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					} catch (NumberFormatException nfe) {
						throw error("bad \\u escape");
					}
					pos += 4;
					break;
				default: sb.append(e);
				}
			}
		}

		Number number() throws IOException {
			int start = pos;
			boolean integral = true;
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (c == '.' || c == 'e' || c == 'E') {
					integral = false;
				} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
					break;
				}
				pos++;
			}
			String s = text.substring(start, pos);
			try {
				if (integral) {
					try {
						return Long.valueOf(s);
					} catch (NumberFormatException tooLong) {
						// falls through to Double
					}
				}
				return Double.valueOf(s);
			} catch (NumberFormatException nfe) {
				throw error("bad number '" + s + "'");
			}
		}
	}
}
