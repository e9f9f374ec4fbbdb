// Stand-in for com.ibm.security.util.DerInputStream (the maker's ASN.1 DER library), written from its callers.
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Reads DER elements one after another from a byte range. */
public class DerInputStream {

	private final byte[] buf;
	private int pos;
	private final int end;

	public DerInputStream(byte[] data) {
		this(data, 0, data.length);
	}

	public DerInputStream(byte[] data, int offset, int len) {
		this.buf = data;
		this.pos = offset;
		this.end = offset + len;
	}

	public int available() {
		return end - pos;
	}

	public int peekByte() throws IOException {
		if (pos >= end) {
			throw new IOException("DER input exhausted");
		}
		return buf[pos];
	}

	/** The bytes not read yet. */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(buf, pos, end);
	}

	public DerValue getDerValue() throws IOException {
		byte tag = (byte) peekByte();
		if ((tag & 0x1F) == 0x1F) {
			throw new IOException("multi-byte DER tags are not supported");
		}
		int p = pos + 1;
		if (p >= end) {
			throw new IOException("DER length missing");
		}
		int len = buf[p++] & 0xFF;
		if (len >= 0x80) {
			int n = len & 0x7F;
			if (n == 0 || n > 4) {
				throw new IOException("unsupported DER length form");
			}
			len = 0;
			for (int i = 0; i < n; i++) {
				if (p >= end) {
					throw new IOException("DER length truncated");
				}
				len = (len << 8) | (buf[p++] & 0xFF);
			}
			if (len < 0) {
				throw new IOException("DER length too large");
			}
		}
		if (len > end - p) {
			throw new IOException("DER value truncated");
		}
		pos = p + len;
		return new DerValue(tag, Arrays.copyOfRange(buf, p, p + len));
	}

	public DerValue[] getSequence(int startLen) throws IOException {
		return contents(DerValue.tag_Sequence, "a SEQUENCE");
	}

	public DerValue[] getSet(int startLen) throws IOException {
		return contents(DerValue.tag_Set, "a SET");
	}

	private DerValue[] contents(byte tag, String what) throws IOException {
		DerValue v = getDerValue();
		if (v.tag != tag) {
			throw new IOException("DER input is not " + what);
		}
		List<DerValue> out = new ArrayList<DerValue>();
		while (v.data.available() > 0) {
			out.add(v.data.getDerValue());
		}
		return out.toArray(new DerValue[0]);
	}

	public BigInteger getBigInteger() throws IOException {
		return getDerValue().getBigInteger();
	}

	public int getInteger() throws IOException {
		return getDerValue().getInteger();
	}

	public byte[] getOctetString() throws IOException {
		return getDerValue().getOctetString();
	}

	public ObjectIdentifier getOID() throws IOException {
		return getDerValue().getOID();
	}

	public String getGeneralString() throws IOException {
		return getDerValue().getGeneralString();
	}

	public void getNull() throws IOException {
		DerValue v = getDerValue();
		if (v.tag != DerValue.tag_Null || v.length() != 0) {
			throw new IOException("DER input is not NULL");
		}
	}

	public Date getUTCTime() throws IOException {
		DerValue v = getDerValue();
		if (v.tag != DerValue.tag_UtcTime) {
			throw new IOException("DER input is not a UTCTime");
		}
		// Only the yyMMddHHmmssZ form is read, and SimpleDateFormat places a two-digit year
		// between 80 years before and 20 years after the current date. The library also reads the
		// forms without seconds or with an offset, and maps years 50 to 99 to 19xx and 00 to 49 to
		// 20xx.
		return DerOutputStream.parseTime(new String(v.getDataBytes(), java.nio.charset.StandardCharsets.US_ASCII), false);
	}
}
