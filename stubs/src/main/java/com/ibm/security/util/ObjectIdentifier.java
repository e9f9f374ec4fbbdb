// Stand-in for com.ibm.security.util.ObjectIdentifier (the maker's ASN.1 DER library), written from its callers.
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An ASN.1 OBJECT IDENTIFIER, held as its components. */
public final class ObjectIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int[] components;

	/** From dotted text such as "1.2.840.113549". */
	public ObjectIdentifier(String oid) throws IOException {
		this(parse(oid));
	}

	public ObjectIdentifier(int[] components) throws IOException {
		if (components.length < 2 || components[0] < 0 || components[0] > 2 || components[1] < 0
				|| (components[0] < 2 && components[1] > 39)) {
			throw new IOException("invalid OID components " + Arrays.toString(components));
		}
		this.components = components.clone();
	}

	/** Reads an OBJECT IDENTIFIER element from the stream. */
	public ObjectIdentifier(DerInputStream in) throws IOException {
		this(in.getOID().components);
	}

	private static int[] parse(String oid) throws IOException {
		try {
			String[] parts = oid.split("\\.");
			int[] c = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				c[i] = Integer.parseInt(parts[i]);
			}
			return c;
		} catch (NumberFormatException e) {
			throw new IOException("invalid OID " + oid, e);
		}
	}

	static ObjectIdentifier fromContents(byte[] contents) throws IOException {
		List<Integer> list = new ArrayList<Integer>();
		long v = 0;
		for (int i = 0; i < contents.length; i++) {
			v = (v << 7) | (contents[i] & 0x7F);
			if (v > Integer.MAX_VALUE) {
				throw new IOException("OID component too large");
			}
			if ((contents[i] & 0x80) == 0) {
				if (list.isEmpty()) {
					int first = v < 40 ? 0 : v < 80 ? 1 : 2;
					list.add(first);
					list.add((int) v - 40 * first);
				} else {
					list.add((int) v);
				}
				v = 0;
			} else if (i == contents.length - 1) {
				throw new IOException("OID truncated");
			}
		}
		int[] c = new int[list.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = list.get(i);
		}
		return new ObjectIdentifier(c);
	}

	public void encode(DerOutputStream out) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		putComponent(body, 40 * components[0] + components[1]);
		for (int i = 2; i < components.length; i++) {
			putComponent(body, components[i]);
		}
		out.write(DerValue.tag_ObjectId, body.toByteArray());
	}

	private static void putComponent(ByteArrayOutputStream out, int v) {
		for (int shift = 28; shift > 0; shift -= 7) {
			if ((v >>> shift) != 0) {
				out.write(((v >>> shift) & 0x7F) | 0x80);
			}
		}
		out.write(v & 0x7F);
	}

	public int[] toIntArray() {
		return components.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier && Arrays.equals(((ObjectIdentifier) o).components, components);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(components);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int c : components) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
