/*
 * Holds a KMIP Long Integer item as a tag and a 64-bit long. Two instances are equal only when tag
 * and value both match, and the value is shown in hex only.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an LongInteger KMIP DataType
 * </p>
 */

public class KMIPDataLongInteger extends KMIPDataTypeObject {

    private long value;

    /**
     * @param tag
     *        Tag
     * @param longValue
     *        Value
     */
    public KMIPDataLongInteger(int tag, long longValue) {
        super(tag);

        value = Long.valueOf(longValue);
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_LONG_INTEGER;
    }

    /**
     * Value of this LongInteger 
     *
     * @return value
     */
    public long getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so 1L<<32 hashes the same as 1; the tag is
        // weighted by 17.
        return tag * 17 + Long.valueOf(value).hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataLongInteger)) {
            return false;
        }

        KMIPDataLongInteger dataInteger = (KMIPDataLongInteger) obj;

        return Utilities.equals(Long.valueOf(value), Long.valueOf(dataInteger.getValue()));
    }

	@Override
	public String getValueAsString() {
		// Only the hex form is shown, without a decimal part.
		return Utilities.longToHex(value);
	}

}
