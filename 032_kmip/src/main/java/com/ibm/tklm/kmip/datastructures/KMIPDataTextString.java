/*
 * Holds a KMIP Text String item as a tag and a Java String. Two instances are equal when their
 * tags match and their text is equal, with null and the empty string treated as the same value.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an TextString KMIP DataType
 * </p>
 */

public class KMIPDataTextString extends KMIPDataTypeObject {

    private String value;

    /**
     * @param tag
     *        Tag
     * @param value
     *        Value
     */
    public KMIPDataTextString(int tag, String value) {
        super(tag);
        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_TEXT_STRING;
    }

    /**
     * String value 
     *
     * @return value
     */
    public String getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The tag is not mixed in; the string's hash is multiplied by 31291, so a null value and a
        // string whose hashCode is 1 both give 31291.
        int result = 31291;

        if (null == value)
            return result;

        return result * value.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataTextString)) {
            return false;
        }

        KMIPDataTextString dataTextString = (KMIPDataTextString) obj;
        // Null versus empty text counts as equal before the general comparison runs.
        if (!((value != null && value.length() != 0) || 
        		(dataTextString.getValue() != null && dataTextString.getValue().length() != 0)))
        		return true;

        return Utilities.equals(value, dataTextString.getValue());
    }

	@Override
	public String getValueAsString() {
		// A null value displays as the literal Null, while an empty string displays as empty.
		if (value != null)
			return value;
		return "Null"; //$NON-NLS-1$
	}
}
