// Stand-in for com.ibm.security.util.DerOutputStream (the maker's ASN.1 DER library), written from its callers.
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Collects DER encodings. */
public class DerOutputStream extends ByteArrayOutputStream {

	public DerOutputStream() {
		super();
	}

	public void putLength(int len) throws IOException {
		if (len < 0x80) {
			write(len);
		} else {
			int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				write(len >>> (8 * i));
			}
		}
	}

	/** Writes one element with this tag around the given contents. */
	public void write(byte tag, byte[] contents) throws IOException {
		write(tag);
		putLength(contents.length);
		write(contents, 0, contents.length);
	}

	public void write(byte tag, DerOutputStream contents) throws IOException {
		write(tag, contents.toByteArray());
	}

	public void putSequence(DerValue[] values) throws IOException {
		write(DerValue.tag_Sequence, concat(values));
	}

	private static DerOutputStream concat(DerValue[] values) throws IOException {
		DerOutputStream tmp = new DerOutputStream();
		for (DerValue v : values) {
			v.encode(tmp);
		}
		return tmp;
	}

	public void putInteger(BigInteger i) throws IOException {
		write(DerValue.tag_Integer, i.toByteArray());
	}

	public void putInteger(int i) throws IOException {
		putInteger(BigInteger.valueOf(i));
	}

	public void putBoolean(boolean b) throws IOException {
		write(DerValue.tag_Boolean, new byte[] { (byte) (b ? 0xFF : 0x00) });
	}

	public void putNull() throws IOException {
		write(DerValue.tag_Null, new byte[0]);
	}

	public void putOctetString(byte[] octets) throws IOException {
		write(DerValue.tag_OctetString, octets);
	}

	/** A BIT STRING with no unused bits. */
	public void putBitString(byte[] bits) throws IOException {
		byte[] c = new byte[bits.length + 1];
		System.arraycopy(bits, 0, c, 1, bits.length);
		write(DerValue.tag_BitString, c);
	}

	public void putOID(ObjectIdentifier oid) throws IOException {
		oid.encode(this);
	}

	public void putGeneralString(String s) throws IOException {
		write(DerValue.tag_GeneralString, s.getBytes(StandardCharsets.US_ASCII));
	}

	public void putIA5String(String s) throws IOException {
		write(DerValue.tag_IA5String, s.getBytes(StandardCharsets.US_ASCII));
	}

	public void putUTF8String(String s) throws IOException {
		write(DerValue.tag_UTF8String, s.getBytes(StandardCharsets.UTF_8));
	}

	public void putUTCTime(Date d) throws IOException {
		write(DerValue.tag_UtcTime, format(d, false).getBytes(StandardCharsets.US_ASCII));
	}

	public void putGeneralizedTime(Date d) throws IOException {
		write(DerValue.tag_GeneralizedTime, format(d, true).getBytes(StandardCharsets.US_ASCII));
	}

	private static SimpleDateFormat timeFormat(boolean generalized) {
		SimpleDateFormat f = new SimpleDateFormat(generalized ? "yyyyMMddHHmmss'Z'" : "yyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String format(Date d, boolean generalized) {
		return timeFormat(generalized).format(d);
	}

	static Date parseTime(String s, boolean generalized) throws IOException {
		try {
			return timeFormat(generalized).parse(s);
		} catch (ParseException e) {
			throw new IOException("bad DER time " + s, e);
		}
	}
}
