/*
 * Holds a KMIP Boolean item as a tag and a primitive flag that cannot be null. Two instances are
 * equal only when both tag and flag match, and the display text comes from message keys rather
 * than literal true/false.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * <p>Represents an Boolean KMIP DataType
 * </p>
 */
public class KMIPDataBoolean extends KMIPDataTypeObject {

    private boolean value;

    /**
     * @param tag
     *        Tag
     * @param value
     *        Value
     */
    public KMIPDataBoolean(int tag, boolean value) {
        super(tag);

        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_BOOLEAN;
    }

    /**
     * Value of this Boolean 
     *
     * @return value
     */
    public boolean getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The tag is weighted by 23 and added to Boolean.hashCode, which is 1231 for true and 1237
        // for false.
        return tag * 23 + Boolean.valueOf(value).hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataBoolean)) {
            return false;
        }

        KMIPDataBoolean dataBoolean = (KMIPDataBoolean) obj;

        return Utilities.equals(Boolean.valueOf(value), Boolean.valueOf(dataBoolean.getValue()));
    }

	@Override
	public String getValueAsString() {
		// The text for each state is looked up in the messages bundles, so it can be localized.
		if (value)
			return Messages.getString("KMIPDataBoolean.0"); //$NON-NLS-1$
		return Messages.getString("KMIPDataBoolean.1"); //$NON-NLS-1$
	}

}
