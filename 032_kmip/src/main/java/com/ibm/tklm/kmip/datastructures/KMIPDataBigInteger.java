/*
 * Wraps a KMIP Big Integer item as the big-endian two's-complement bytes that
 * BigInteger.toByteArray produces, along with the tag kept by the base class. A value can be built
 * from a BigInteger or from raw bytes, and it can be read back either way. Equality compares
 * numeric values, so byte arrays that differ only in sign-extension padding count as equal.
 */
package com.ibm.tklm.kmip.datastructures;

import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;

/**
 * <p>Represents a BigInteger KMIP DataType
 * </p>
 */

public class KMIPDataBigInteger extends KMIPDataTypeObject {

    /**
     * Null when the BigInteger constructor was given null; otherwise the array computed from it,
     * or the caller's array as passed.
     */
    private byte[] value;

    /**
     * @param tag
     *        Tag
     * @param value
     *        Value
     */
    public KMIPDataBigInteger(int tag, BigInteger value) {
        super(tag);

        // A null BigInteger leaves value null instead of throwing, so getBigInteger and
        // getValueAsString later return null.
        if (value != null)
            this.value = value.toByteArray();

    }
    
    /**
     * @param tag
     *        Tag
     * @param value
     *        Value
     */
    public KMIPDataBigInteger(int tag, byte[] value) {
        super(tag);

        this.value = value;

    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_BIG_INTEGER;
    }

    /**
     * Value of this BigInteger 
     *
     * @return value
     */
    public byte[] getValue() {
        return value;
    }
    
    /**
     * Get this value as a BigInteger 
     *
     * @return value
     */
    public BigInteger getBigInteger() {
    	
    	if (value == null)
    		return null;
    	
        return new BigInteger(value);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Mixes the tag with each signed byte, e.g. tag 1 and bytes {0x01} give 5903*31+1 =
        // 182994.
        int result = tag * 5903;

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

        if (obj == null || !(obj instanceof KMIPDataBigInteger)) {
            return false;
        }

        KMIPDataBigInteger dataBigInteger = (KMIPDataBigInteger) obj;
        // Two values that are each null or zero-length count as equal, so null matches an empty
        // array.
        if (!((value != null && value.length != 0) || 
        		(dataBigInteger.getValue() != null && dataBigInteger.getValue().length != 0)))
        		return true;

        // Only one side is empty here
        if (value == null || value.length == 0
                || dataBigInteger.getValue() == null || dataBigInteger.getValue().length == 0)
            return false;

        // Compares numerically: {0x00, 0x05} and {0x05} both decode to 5 and are equal.
        return getBigInteger().equals(dataBigInteger.getBigInteger());
    }

	@Override
	public String getValueAsString() {
		if (value == null)
			return null;
		
		StringBuilder s = new StringBuilder();
		
		// Hex of the raw bytes comes first, then the decimal value in parentheses, e.g. bytes
		// {0x01, 0x00} end with " (256)".
		s.append(Utilities.byteArrayToHexString(getValue()));
		
		BigInteger b = new BigInteger(value);
		if (b != null) {
			s.append(" (");//$NON-NLS-1$
			s.append(b.toString());
			s.append(")");//$NON-NLS-1$
		}
			
		return s.toString();
	}

}
