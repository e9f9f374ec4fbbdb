/*
 * Holds a KMIP Interval item as a tag and a 32-bit int count; no unit is attached to it here. Two
 * instances are equal only when tag and value both match, and the value is shown in hex only.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an Interval KMIP DataType
 * </p>
 */

public class KMIPDataInterval extends KMIPDataTypeObject {

    private int value;

    /**
     * @param tag
     *        Tag
     * @param intervalValue
     *        Value
     */
    public KMIPDataInterval(int tag, int intervalValue) {
        super(tag);

        value = Integer.valueOf(intervalValue);
    }


    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_INTERVAL;
    }

    /**
     * Value of this interval 
     *
     * @return value
     */
    public int getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Tag 3 with value 60 hashes to 3*19+60 = 117.
        return tag * 19 + Integer.valueOf(value).hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataInterval)) {
            return false;
        }

        KMIPDataInterval dataInterval = (KMIPDataInterval) obj;

        return Utilities.equals(Integer.valueOf(value), Integer.valueOf(dataInterval.getValue()));
    }

	@Override
	public String getValueAsString() {
		// Only the hex form is shown, without a decimal part.
		return Utilities.intToHex(value);
	}

}
