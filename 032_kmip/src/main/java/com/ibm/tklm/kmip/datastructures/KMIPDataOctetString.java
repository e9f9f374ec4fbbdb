/*
 * Holds a KMIP Octet String item as a tag and a raw byte array, which is stored and returned by
 * reference. Two instances are equal when their tags match and their bytes are equal, with null
 * and zero-length arrays treated as the same empty value.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

import java.util.Arrays;

/**
 * <p>Represents an OctetString KMIP DataType
 * </p>
 */
public class KMIPDataOctetString extends KMIPDataTypeObject {

    private byte[] value;

    /**
     * @param tag
     *        Tag
     * @param value
     *        Value
     */
    public KMIPDataOctetString(int tag, byte[] value) {
        super(tag);

        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_OCTET_STRING;
    }

    /**
     * Value of this OctetString 
     *
     * @return value
     */
    public byte[] getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The hash covers only the bytes, not the tag, so null and empty arrays both give 8765.
        int result = 8765;

        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                result = 31 * result + value[i];
            }
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataOctetString)) {
            return false;
        }

        KMIPDataOctetString dataOctetString = (KMIPDataOctetString) obj;

        // Null versus empty counts as equal here; past this point Arrays.equals returns false when
        // exactly one side is null.
        if (!((value != null && value.length != 0) || 
        		(dataOctetString.getValue() != null && dataOctetString.getValue().length != 0)))
        		return true;
        

        return Arrays.equals(value, dataOctetString.getValue());
    }

	@Override
	public String getValueAsString() {
		if (value != null)
			return Utilities.byteArrayToHexString(value);
		// A null array displays as the literal Null.
		return "Null"; //$NON-NLS-1$
	}

}
