/*
 * Holds a KMIP Integer item as a tag and a 32-bit int. Two instances are equal only when tag and
 * value both match. The display string gives the hex form followed by the decimal value in
 * parentheses.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an Integer KMIP DataType
 * </p>
 */

public class KMIPDataInteger extends KMIPDataTypeObject {

    private int value;

    /**
     * @param tag
     *        Tag
     * @param intValue
     *        Value
     */
    public KMIPDataInteger(int tag, int intValue) {
        super(tag);

        value = intValue;
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_INTEGER;
    }

    /**
     * Value of this integer 
     *
     * @return value
     */
    public int getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Tag 2 with value 10 hashes to 2*13+10 = 36.
        return tag * 13 + Integer.valueOf(value).hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataInteger)) {
            return false;
        }

        KMIPDataInteger dataInteger = (KMIPDataInteger) obj;

        // The base equals has already required matching tags.
        return Utilities.equals(Integer.valueOf(value), Integer.valueOf(dataInteger.getValue()));
    }

	@Override
	public String getValueAsString() {
		StringBuilder s = new StringBuilder();
		// The decimal form follows the hex form, so value 255 ends with " (255)" and value -1 ends
		// with " (-1)".
		s.append(Utilities.intToHex(value));
		s.append(" ("); //$NON-NLS-1$
		s.append(value);
		s.append(")"); //$NON-NLS-1$
		
		return s.toString();
	}

}
