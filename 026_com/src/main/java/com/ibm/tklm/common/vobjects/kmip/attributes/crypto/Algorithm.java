/*
 * Wraps a cryptographic algorithm as a single-valued attribute. The nested value class holds the
 * algorithm both as an AlgorithmType constant name and as that constant's ordinal, filling in
 * whichever one the caller did not supply, so either form can be read back. The outer class keeps
 * exactly one such value in the first slot of the inherited values list and replaces it on each
 * set. Equality and hashing work only on that list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;

import java.io.Serializable;

public class Algorithm extends Attribute {

    private static final long serialVersionUID = 1991792269528309860L;

    public Algorithm(AlgorithmValue alg) {
	super(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName());
	setValue(alg);
    }

    public Algorithm(String alg) {
	this(new AlgorithmValue(alg));
    }

    /**
     * Anything other than an AlgorithmValue, including null, fails the instanceof test and is
     * thrown as an unchecked RuntimeException carrying the localized message. Otherwise the first
     * call adds an entry and later calls overwrite slot 0, so the list never grows past one.
     */
    public void setValue(AttributeValueInterface value) {
	if (!(value instanceof AlgorithmValue)) {
	    GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
		    new Object[] {getClass().getSimpleName(), AlgorithmValue.class.getSimpleName() + value});
	    throw new RuntimeException(exception.getLocalizedMessage());
	}
	if (values.size() == 0) {
	    values.add(new IndexedAttributeValue(null, value));
	} else {
	    values.set(0, new IndexedAttributeValue(null, value));
	}
    }

    public AlgorithmValue getValue() {
	return (AlgorithmValue) super.getValue();
    }

    public boolean equals(Object o) {
	boolean answer = false;
	// Only the values lists are compared, so two Algorithm attributes holding equal
	// AlgorithmValues are equal.
	if ( o != null && o instanceof Algorithm) {
	    answer = (values.equals(( (Algorithm)o).values ));
	}
	return answer;
    }
    
    public int hashCode() {
	// A fixed base plus the list hash keeps hashCode consistent with equals, since both read only
	// values.
	int hash = 301004;
	if ( values != null ) hash += values.hashCode();
	return hash;
    }


    public static class AlgorithmValue implements Serializable,
	    AttributeValueInterface {
	private static final long serialVersionUID = -213279712872653803L;

	private String alg;
	private int value;
	private AlgorithmType type;

	public AlgorithmValue(int kmipValue) {
	    value = kmipValue;
	    // Accepts ordinals from 1 up to, but not including, EXTENDED's ordinal. For example, 0 is
	    // rejected, and the ordinal just below EXTENDED is the largest accepted.
	    if (kmipValue < 1 || kmipValue >= AlgorithmType.EXTENDED.ordinal()) {
		throw new RuntimeException(new InvalidAttributeValueException(Types.CRYPTOGRAPHIC_ALGORITHM.name(), "TYPE_ENUM"));
	    }
	    type = AlgorithmType.values()[kmipValue];
	    alg = type.name();
	}

	public AlgorithmValue(String typeName) throws IllegalArgumentException {
	    super();
	    if (typeName == null)
		throw new IllegalArgumentException("need non-null typeName");

	    alg = typeName;
	    // Enum.valueOf needs an exact constant name and throws IllegalArgumentException otherwise.
	    // UNUSED and EXTENDED are then rejected separately.
	    type = AlgorithmType.valueOf(typeName);
	    if (type == AlgorithmType.UNUSED || type == AlgorithmType.EXTENDED)
		throw new RuntimeException(new InvalidValueException().getMessage());

	    value = type.ordinal();

	}

	public String getValue() {
	    return alg;
	}

	public int getIntValue() {
	    return value;
	}

	public boolean equals(Object o) {
	    boolean ans = false;
	    if (o != null && o instanceof AlgorithmValue) {
		// Only the names are compared. Both constructors set alg to type.name(), so equal names
		// also mean equal ordinals.
		ans = (((AlgorithmValue) o).alg.equals(alg));
	    }
	    return ans;
	}

	public int hashCode() {
	    int hash = 531568;
	    if (alg != null)
		hash += (31 * alg.hashCode());
	    return hash;
	}

    }


    public String toString() {
        AlgorithmValue algValue = getValue();
        return algValue.getValue();
    }

    /**
     * Algorithms are not ordered; always returns 0.
     */
    public int compareTo(Attribute o) {
        return 0;
    }
}
