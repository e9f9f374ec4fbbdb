/*
 * Wraps a certificate length as a single-valued attribute. The nested value class holds an int and
 * rejects negative numbers. The outer class stores one such value in slot 0 of the inherited
 * values list under the certificate-length attribute name, and compares and hashes through that
 * list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class CertificateLength extends Attribute implements Serializable {

	/**
	 * Has no setter, so the length fixed at construction is the only input to equals and hashCode.
	 */
	public static class CertificateLengthValue  implements Serializable, AttributeValueInterface{

		private static final long serialVersionUID = -6031133607870666856L;
		private int length = -1;

		/**
		 * A length of 0 is accepted, while -1 throws an unchecked exception wrapping
		 * InvalidAttributeValueException.
		 */
		public CertificateLengthValue(int length) {
			this.length = length;
			if (length < 0 ) {
				throw new RuntimeException(new InvalidAttributeValueException(Attribute.Types.CERTIFICATE_LENGTH.name(), "NEGATIVE_LENGTH"));
			}
		}

		public int getValue() {
			return length;
		}


		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null  && o instanceof CertificateLengthValue) {
				ans = (length == ((CertificateLengthValue)o).length);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// Adds 31 times the length to a fixed seed, so a length of 1024 hashes to 216278 +
			// 31744 = 248022.
			int hash = 216278;
			// add each significant value to the hash
			hash += 31*length;
			return hash;
		}

		
	}

	private static final long serialVersionUID = -4421862815477068812L;

	public CertificateLength(CertificateLengthValue value) {
		super(Attribute.Types.CERTIFICATE_LENGTH.getName());
		setValue(value);
	}
	
	public CertificateLength(int length) {
		this(new CertificateLengthValue(length));
	}
	
	/**
	 * Accepts only a CertificateLengthValue. It adds the value when the list is empty and
	 * otherwise replaces the first entry, so repeated calls leave one entry rather than appending.
	 */
	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof CertificateLengthValue)) {
			GeneralFailureException exception = new GeneralFailureException ("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), CertificateLengthValue.class.getSimpleName() + value});
			throw new RuntimeException (exception.getLocalizedMessage());
		}
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	public boolean equals(Object o) {
		boolean ans = false;
		if (o != null && o instanceof CertificateLength) {
			ans = values.equals(((CertificateLength)o).values);
		}
		return ans;
	}
	
	public int hashCode() {
		int hash = 791902;
		                        
		// add each significant value to the hash
		if (values != null) {
			hash += values.hashCode();
		}
		return hash;
	}

	public int compareTo(Attribute o) {
		return 0;
	}
	
	public String toString() {
		// Casts the inherited getValue() result to CertificateLengthValue and prints the bare
		// number.
		return String.valueOf(((CertificateLengthValue)getValue()).getValue());
	}

}
