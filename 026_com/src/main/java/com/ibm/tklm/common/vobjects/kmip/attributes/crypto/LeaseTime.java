/*
 * Holds a lease time in seconds as a single-valued attribute. The nested value wraps one int with
 * no range check. The outer class keeps exactly that value in the first slot of the inherited
 * list, replacing it on each set, and compares and hashes by that list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class LeaseTime extends Attribute {

    private static final long serialVersionUID = 2352807010191329279L;
    
    public LeaseTime(LeaseTimeValue lease) {
        super(Types.LEASE_TIME.getName(), false, true, false, false);
	setValue(lease);
    }


    public LeaseTime(int lease) {
	this(new LeaseTimeValue(lease));
    }

    /**
     * Non-LeaseTimeValue input, including null, is thrown as a RuntimeException. The first set
     * adds an entry and later sets overwrite slot 0.
     */
    public void setValue(AttributeValueInterface value) {
	if (!(value instanceof LeaseTimeValue)) {
	    GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
		    new Object[] {getClass().getSimpleName(), LeaseTimeValue.class.getSimpleName() + value});
	    throw new RuntimeException(exception.getLocalizedMessage());
	}
	if (values.size() == 0) {
	    values.add(new IndexedAttributeValue(null, value));
	} else {
	    values.set(0, new IndexedAttributeValue(null, value));
	}
    }

    public boolean equals(Object o) {
	boolean answer = false;
	if ( o != null && o instanceof LeaseTime ) {
	    answer = (values.equals(( (LeaseTime)o).values));
	}
	return answer;
    }

    public int hashCode() {
	int hash = 167104;
	if ( values != null ) hash += values.hashCode();
	return hash;
    }

    
    public static class LeaseTimeValue implements Serializable, AttributeValueInterface {
	private static final long serialVersionUID = -8557435448174649099L;
	private int leaseSeconds;

	/**
	 * Any int is accepted, including zero and negative values.
	 */
	public LeaseTimeValue(int secs) {
	    leaseSeconds = secs;
	}


	public int getValue() { return leaseSeconds;}

	public boolean equals( Object o ) {
	    boolean ans = false;
	    if ( o != null && o instanceof LeaseTimeValue ) {
		ans = ( this.leaseSeconds == (( LeaseTimeValue)o).leaseSeconds );
	    }
	    return ans;
	}

	public int hashCode() {
	    int hash = 70898;

	    // For example, 3600 seconds hashes to 70898*31 + 3600 = 2201438.
	    return hash * 31 + leaseSeconds;

	}


    }


    /**
     * Lease times are not ordered; always returns 0.
     */
    public int compareTo(Attribute o) {
        return 0;
    }

    public String toString() {
        // Prints the seconds in decimal, so a 3600-second lease gives "3600".
        return String.valueOf(((LeaseTimeValue) getValue()).getValue());
    }
}
