/*
 * Represents a digest attribute that can hold several indexed DigestValue entries, each pairing a
 * hash algorithm (name and ordinal) with its own copy of the digest bytes and a key-format number.
 * Setters and addEntry reject anything but a DigestValue before delegating to the multi-valued
 * parent. toString renders each entry as INDEX, HASH, VALUE and, when the format is positive,
 * DIGESTED_KEY_FORMAT groups, with the bytes written by byteArrayToHexString. Static hex helpers
 * share a nibble lookup table that is built once in the static block.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public class Digest extends MultiValuedAttribute implements Serializable {
    private static final long serialVersionUID = -8601544882667070983L;

    public Digest() {
	super(Attribute.Types.DIGEST.getName(), true, false, false);
    }
    public Digest(DigestValue value) {
	this();
	// The entry is added straight to the list at index 0; the parameter type already guarantees it
	// is a DigestValue.
	values.add(new IndexedAttributeValue(Integer.valueOf(0), value));
    }

    public Digest(String hashingAlgorithm, byte[] digest, int format) {
	this(new DigestValue(hashingAlgorithm, digest, format));
    }

    public void setValue(AttributeValueInterface value) {
	// Without an index, the value goes to index 0.
	setValue(0, value);
    }

    public void setValue(int index, AttributeValueInterface value) {
	if (!(value instanceof DigestValue)) {
	    GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
		    new Object[] {getClass().getSimpleName(), DigestValue.class.getSimpleName() + value});
	    throw new RuntimeException(exception.getLocalizedMessage());
	}
	super.setValue(index, value);
    }

 

    public void addEntry(IndexedAttributeValue iav) {
	// A null wrapper is rejected and reports a null value in the message. A wrapper holding the
	// wrong value type reports that value's toString.
	if (iav == null || !(iav.getAVI() instanceof DigestValue)) {
	    String value = (iav != null) ? iav.getAVI().toString() : null;
	    GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
		    new Object[] {getClass().getSimpleName(), DigestValue.class.getSimpleName() + value});
	    throw new RuntimeException(exception.getLocalizedMessage());
	}
	super.addEntry(iav);
    }

    public boolean equals(Object o) {
	boolean ans = false;
	if (o != null && o instanceof Digest) {
	    int thisSize = values.size();
	    int thatSize = ((Digest) o).values.size();
	    if (thisSize == thatSize) {
		// Entries are compared pairwise in list order, so the same digests in a different order
		// are unequal.
		for (int i = 0; i < thisSize; i++) {
		    if (!values.get(i).equals(((Digest) o).values.get(i))) {
			return ans;
		    }
		}
		ans = true;
	    }
	}
	return ans;
    }

    public int hashCode() {
	int hash = 580769;
	if (values != null)
	    hash += values.hashCode();
	return hash;
    }

    public static class DigestValue implements Serializable,
	    AttributeValueInterface {
	private static final long serialVersionUID = -631935732609382859L;
	private byte[] digest;
	private int value;
	private int format;
	private HashAlgorithmType type;
	private String typeName;

	public DigestValue(int kmipValue, byte[] digest, int format) {
	    value = kmipValue;
	    // -1 and 0 both mean "no hashing algorithm"
	    if (value == -1 || value == 0) {
		type = HashAlgorithmType.UNUSED;
	    } else {
		if (kmipValue < 1 || kmipValue >= HashAlgorithmType.EXTENDED.ordinal()) {
		    throw new RuntimeException(new InvalidAttributeValueException(Types.DIGEST.name(), "HASHING_ALGORITHM_ENUM"));
		}
		type = HashAlgorithmType.values()[kmipValue];
	    }
	    typeName = type.name();

	    this.format = format;
	    if (format < 0) {
		throw new RuntimeException(new InvalidAttributeValueException(Types.DIGEST.name(), "HASHING_ALGORITHM_ENUM"));
	    }

	    // The bytes are copied, so later changes to the caller's array do not reach this value; a
	    // null digest stays null.
	    if (digest != null) {
		this.digest = new byte[digest.length];
		System.arraycopy(digest, 0, this.digest, 0, digest.length);
	    }
	}

	public DigestValue(String typeName, byte[] digest, int format) throws IllegalArgumentException {
	    super();
	    this.typeName = typeName;
	    // A null name yields UNUSED, stores its ordinal, and leaves getAlgorithm returning null.
	    // An explicit "UNUSED" name is rejected.
	    if (typeName == null) {
		type = HashAlgorithmType.UNUSED;
	    } else {
		type = HashAlgorithmType.valueOf(typeName);
		if (type == HashAlgorithmType.UNUSED || type == HashAlgorithmType.EXTENDED)
		    throw new RuntimeException(new InvalidValueException().getMessage());
	    }
	    value = type.ordinal();

	    this.format = format;
	    if (format < 0) {
		throw new RuntimeException(new InvalidAttributeValueException(Types.DIGEST.name(), "HASHING_ALGORITHM_ENUM"));
	    }

	    if (digest != null) {
		this.digest = new byte[digest.length];
		System.arraycopy(digest, 0, this.digest, 0, digest.length);
	    }
	}

	public String getAlgorithm() {
	    return typeName;
	}

	/**
	 * getHash and getDigest each return a fresh copy, so callers cannot change the stored bytes;
	 * each returns null when no digest was given.
	 */
	public synchronized byte[] getHash() {
	    if (digest != null) {
		return digest.clone();
	    }
	    return null;
	}

	public synchronized byte[] getDigest() {
	    if (digest != null) {
		return digest.clone();
	    }
	    return null;
	}

	public int getValue() {
	    return value;
	}

	public int getFormat() {
	    return format;
	}

	public boolean equals(Object o) {
	    boolean ans = false;
	    if (o != null && o instanceof DigestValue) {
		// Only the bytes and the int value are compared; format and name are ignored. Two digests
		// that differ only in format are therefore equal.
		if (Arrays.equals(digest, ((DigestValue) o).digest)) {
		    if (value == ((DigestValue) o).value)
			ans = true;
		}
	    }
	    return ans;
	}

	public int hashCode() {
	    int hash = 427641;
	    if (digest != null)
		hash += Arrays.hashCode(digest);

	    hash += 31 * value;
	    return hash;
	}

    }

    /**
     * Digests are not ordered; always returns 0.
     */
    public int compareTo(Attribute o) {
        return 0;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator<IndexedAttributeValue> valuesIter = getIterator();
        while (valuesIter.hasNext()) {
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
            IndexedAttributeValue iav = valuesIter.next();
            DigestValue value = (DigestValue) iav.getAVI();
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.INDEX.name()
                    + KMIPAttributeSyntax.SPACE.value() + iav.getIndex()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.HASH.name()
                    + KMIPAttributeSyntax.SPACE.value() + value.getAlgorithm()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.VALUE.name()
                    + KMIPAttributeSyntax.SPACE.value());
            if (value.getHash() != null)
                sb.append(byteArrayToHexString(value.getHash()));
            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            // A format of 0 is treated as absent. A positive format is used directly as an index
            // into KeyFormat.values().
            if (value.getFormat() > 0) {
                sb.append(KMIPAttributeSyntax.SPACE.value());
                sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
                sb.append("DIGESTED_KEY_FORMAT"
                        + KMIPAttributeSyntax.SPACE.value()
                        + KeyFormat.values()[value.getFormat()]);
                sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            }
            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            // The comma separator is written only between entries, never after the last one.
            if (valuesIter.hasNext())
                sb.append(KMIPAttributeSyntax.COMMA.value()
                        + KMIPAttributeSyntax.SPACE.value());
        }

        return sb.toString();
    }

    /**
     * Writes each byte as 'x' followed by two lowercase hex digits, separated by commas. For
     * example, {10, -1} gives "x0a,xff": 10 is below 16 so it gets a leading '0', and -1 masked
     * with 0xff becomes 255, which is "ff". A null array gives "".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (null == bytes)
            return "";
	StringBuffer sb = new StringBuffer(bytes.length * 2);
	for (int i = 0; i < bytes.length; i++) {
	    int v = bytes[i] & 0xff;
	    sb.append('x');
	    if (v < 16) sb.append('0');
	    sb.append(Integer.toHexString(v));
            if (i+1 < bytes.length)
                sb.append(',');
	}
	return sb.toString();
    }

    /**
     * Writes plain lowercase hex with two characters per byte and no separators, so {10, -1} gives
     * "0aff". A null or empty array gives "".
     */
    public static String toHexString(byte[] bytes) {
	int len = ((bytes==null)||(bytes.length<=0))?0:bytes.length;
	StringBuffer sb = new StringBuffer(len<<1);
	for (int i = 0; i < len; i++) {
          sb.append(hexChars[(bytes[i] & 0xf0) >>> 4]);
          sb.append(hexChars[(bytes[i] & 0x0f)]);
	}
	return sb.toString();
    }

    /**
     * Decodes character pairs through nibbleMap without validation: "0aFF" gives 0*16+10 = 10,
     * then 15*16+15 = 255, cast to byte -1. checkedToHexBytes is the variant that validates its
     * input.
     */
    public static byte[] toHexBytes(String s) {
	int len = ((s==null)||(s.length()<=0))?0:s.length();
	byte[] out = new byte[len>>1];
	int outindex = 0;
	for (int i = 0; i < len; i+=2 ) {
          int high = nibbleMap[s.charAt(i)];
          int low  = nibbleMap[s.charAt(i+1)];
	  out[outindex++] = (byte) ((high << 4) + low);
	}
	return out;
    }

    public static byte[] checkedToHexBytes(String s) {
	int len = ((s==null)||(s.length()<=0))?0:s.length();
	// Shifting right and then left clears the low bit, so an odd length changes: 5 becomes 2, then
	// 4, which differs from 5 and is rejected.
	if ((len>>1)<<1 != len) throw new IllegalArgumentException("bad length");
	byte[] out = new byte[len>>1];
	int outindex = 0;
	for (int i = 0; i < len; i+=2 ) {
          int high = hexCharToNibble(s.charAt(i));
          int low  = hexCharToNibble(s.charAt(i+1));
	  out[outindex++] = (byte) ((high << 4) + low);
	}
	return out;
    }

    private static int hexCharToNibble(char c) {
      // A character above max would index past the end of nibbleMap. Characters at or below max
      // that are not hex map to -1.
      if (c>max) throw new IllegalArgumentException("value out of acceptable range");
      int nibblet = nibbleMap[c];
      if (nibblet<0) throw new IllegalArgumentException("value out of acceptable range");
      return nibblet;
    }

    private static char[] hexChars = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Indexed by character code; each entry holds that character's value from 0 to 15, or -1 if it
     * is not a hex digit.
     */
    private static byte[] nibbleMap;
    private static int max;
    static {
      // max is the highest valid hex character; the nibble map is sized to it,
      // so any change here must match the encoding below
      max = '9';
      // Of '9', 'F' and 'f', 'f' has the highest code, so max ends as 'f' and the table covers
      // codes 0 through 'f'.
      if (max < 'f') max = 'f';
      if (max < 'F') max = 'F';
      nibbleMap = new byte[max+1];
      // Every slot is first marked -1, so only the digit and letter ranges written next become
      // valid.
      for (int i=0; i<='f'; i++) nibbleMap[i] = -1;
      for (int i='0'; i<='9'; i++) nibbleMap[i] = (byte) (i-'0');
      for (int i='a'; i<='f'; i++) nibbleMap[i] = (byte) (i-'a'+10);
      for (int i='A'; i<='F'; i++) nibbleMap[i] = (byte) (i-'A'+10);
    };

}
