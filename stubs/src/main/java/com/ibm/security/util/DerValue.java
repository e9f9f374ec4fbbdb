// Stand-in for com.ibm.security.util.DerValue (the maker's ASN.1 DER library), written from its callers.
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** One DER element: its tag and a stream over its contents. */
public class DerValue {

	public static final byte TAG_CONTEXT = (byte) 0x80;

	public static final byte tag_Boolean = 0x01;
	public static final byte tag_Integer = 0x02;
	public static final byte tag_BitString = 0x03;
	public static final byte tag_OctetString = 0x04;
	public static final byte tag_Null = 0x05;
	public static final byte tag_ObjectId = 0x06;
	public static final byte tag_UTF8String = 0x0C;
	public static final byte tag_PrintableString = 0x13;
	public static final byte tag_T61String = 0x14;
	public static final byte tag_IA5String = 0x16;
	public static final byte tag_UtcTime = 0x17;
	public static final byte tag_GeneralizedTime = 0x18;
	public static final byte tag_GeneralString = 0x1B;
	public static final byte tag_UniversalString = 0x1C;
	public static final byte tag_BMPString = 0x1E;
	public static final byte tag_Sequence = 0x30;
	public static final byte tag_Set = 0x31;

	public byte tag;
	public final DerInputStream data;
	private final byte[] value;

	public DerValue(byte tag, byte[] value) {
		this.tag = tag;
		this.value = value.clone();
		this.data = new DerInputStream(this.value);
	}

	/** Parses a complete encoding; bytes after the first element are ignored. */
	public DerValue(byte[] encoding) throws IOException {
		this(new DerInputStream(encoding).getDerValue());
	}

	private DerValue(DerValue other) {
		this.tag = other.tag;
		this.value = other.value;
		this.data = other.data;
	}

	public static byte createTag(byte tagClass, boolean constructed, byte number) {
		return (byte) (tagClass | (constructed ? 0x20 : 0) | number);
	}

	public byte getTag() {
		return tag;
	}

	public DerInputStream getData() {
		return data;
	}

	public byte[] getDataBytes() {
		return value.clone();
	}

	public int length() {
		return value.length;
	}

	private void check(byte expected, String what) throws IOException {
		if (tag != expected) {
			throw new IOException("DerValue is not " + what + " (tag " + tag + ")");
		}
	}

	public BigInteger getBigInteger() throws IOException {
		check(tag_Integer, "an INTEGER");
		return new BigInteger(value);
	}

	/**
	 * Out-of-range INTEGER values wrap silently through intValue in this stub, where the library
	 * throws an IOException for a value that does not fit an int.
	 */
	public int getInteger() throws IOException {
		return getBigInteger().intValue();
	}

	public boolean getBoolean() throws IOException {
		check(tag_Boolean, "a BOOLEAN");
		if (value.length != 1) {
			throw new IOException("bad BOOLEAN length");
		}
		return value[0] != 0;
	}

	public byte[] getOctetString() throws IOException {
		check(tag_OctetString, "an OCTET STRING");
		return value.clone();
	}

	public ObjectIdentifier getOID() throws IOException {
		check(tag_ObjectId, "an OBJECT IDENTIFIER");
		return ObjectIdentifier.fromContents(value);
	}

	public String getGeneralString() throws IOException {
		check(tag_GeneralString, "a GeneralString");
		return new String(value, StandardCharsets.US_ASCII);
	}

	/** The text of any of the string types. */
	public String getAsString() throws IOException {
		switch (tag) {
		case tag_UTF8String: return new String(value, StandardCharsets.UTF_8);
		case tag_PrintableString:
		case tag_IA5String:
		case tag_GeneralString: return new String(value, StandardCharsets.US_ASCII);
		case tag_T61String: return new String(value, StandardCharsets.ISO_8859_1);
		case tag_BMPString: return new String(value, StandardCharsets.UTF_16BE);
		case tag_UniversalString: return new String(value, "UTF-32BE");
		default: return null;
		}
	}

	public void encode(DerOutputStream out) throws IOException {
		out.write(tag, value);
	}

	public byte[] toByteArray() throws IOException {
		DerOutputStream out = new DerOutputStream();
		encode(out);
		return out.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DerValue && ((DerValue) o).tag == tag && java.util.Arrays.equals(((DerValue) o).value, value);
	}

	@Override
	public int hashCode() {
		return tag * 31 + java.util.Arrays.hashCode(value);
	}
}
