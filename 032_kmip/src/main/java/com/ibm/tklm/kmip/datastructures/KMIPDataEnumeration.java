/*
 * Holds a KMIP Enumeration item as a tag and a plain int code. Two instances are equal only when
 * tag and code both match, and the code is shown in hexadecimal only.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an Enumeration KMIP DataType
 * </p>
 */

public class KMIPDataEnumeration extends KMIPDataTypeObject {

    private int value;

    /**
     * @param tag
     *        Tag
     * @param enumValue
     *        Value
     */
    public KMIPDataEnumeration(int tag, int enumValue) {
        super(tag);

        value = enumValue;
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_ENUMERATION;
    }

    /**
     * Value of this enum 
     *
     * @return value
     */
    public int getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Integer.hashCode is the int itself, so tag 2 with value 3 gives 2*31+3 = 65.
        return tag * 31 + Integer.valueOf(value).hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataEnumeration)) {
            return false;
        }

        KMIPDataEnumeration dataEnumeration = (KMIPDataEnumeration) obj;

        // The base equals has already required matching tags, so only the codes are compared here.
        return Utilities.equals(Integer.valueOf(value), Integer.valueOf(dataEnumeration.getValue()));
    }

	@Override
	public String getValueAsString() {
		// Unlike the Integer type, no decimal form is appended.
		return Utilities.intToHex(value);
	}

}
