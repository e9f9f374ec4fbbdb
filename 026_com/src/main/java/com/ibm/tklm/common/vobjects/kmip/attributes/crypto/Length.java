/*
 * Holds a cryptographic length as a single-valued attribute whose nested value rejects negative
 * numbers and accepts zero. The outer class keeps that one value in the first slot of the
 * inherited list, replacing it on each set. Equality and hashing compare only that list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class Length extends Attribute implements Serializable {
    private static final long serialVersionUID = 6224958454068535749L;
    
    public Length(LengthValue length) {
	super(Types.CRYPTOGRAPHIC_LENGTH.getName());
	setValue(length);
    }

    public Length(int length) {
	this(new LengthValue(length));
    }

    /**
     * Input that is not a LengthValue, including null, throws a RuntimeException. The first call
     * adds an entry and later calls overwrite slot 0.
     */
    public void setValue(AttributeValueInterface value) {
	if (!(value instanceof LengthValue)) {
	    GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
		    new Object[] {getClass().getSimpleName(), LengthValue.class.getSimpleName() + value});
	    throw new RuntimeException(exception.getLocalizedMessage());
	}
	
	if (values.size() == 0) {
	    values.add(new IndexedAttributeValue(null, value));
	} else {
	    values.set(0, new IndexedAttributeValue(null, value));
	}
    }

    public LengthValue getValue() {
	return (LengthValue) super.getValue();
    }

    public boolean equals(Object o) {
	boolean ans = false;
	if (o != null && o instanceof Length) {
	    ans = values.equals(((Length)o).values);
	}
	return ans;
    }

    public int hashCode() {
	int hash = 791902;
	if (values != null)
	    hash += values.hashCode();
	return hash;

    }


    public static class LengthValue implements Serializable, AttributeValueInterface {

	private static final long serialVersionUID = -2961703468922445239L;
	private int length = -1;

	/**
	 * Every constructor call overwrites the -1 initializer. A negative argument throws a
	 * RuntimeException wrapping InvalidAttributeValueException, while 0 passes.
	 */
	public LengthValue(int length) {
	    this.length = length;
	    if (length < 0)
	    throw new RuntimeException(new InvalidAttributeValueException(Types.CRYPTOGRAPHIC_LENGTH.name(), "NEGATIVE_LENGTH"));
	}


	public int getValue() { return length;}

	public boolean equals(Object o) {
	    boolean ans = false;
	    if (o != null && o instanceof LengthValue) {
		ans = (this.length == ((LengthValue)o).length );
	    }
	    return ans;
	}

	public int hashCode() {
	    int hash = 216278;
	    // For example, a length of 256 hashes to 216278 + 31*256 = 224214.
	    return hash + (31 * length);
	}


    }


    /**
     * Lengths are not ordered; always returns 0.
     */
    public int compareTo(Attribute o) {
        return 0;
    }


    public String toString() {
        // Prints the stored int in decimal, so a length of 256 gives "256".
        return String.valueOf(getValue().getValue());
    }
}
