/*
 * Models the certificate type attribute, limited to the X509 and PGP constants of CertificateType,
 * whose ordinals serve as the type numbers. The nested value can be built from a number or from an
 * exact enum name. Its equality and hashing use only the number. The outer attribute keeps the
 * single value in slot 0 of the inherited values list and prints it as the type name.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class Type extends Attribute implements Serializable {

	/**
	 * @kmip.enumerationType
	 */
	public enum CertificateType {
		/**
		 * Ordinals run 0 to 3 in declaration order; UNUSED and EXTENDED bound the valid range, and
		 * both value constructors reject them.
		 */
		UNUSED,
		X509,
		PGP,
		EXTENDED
	}
	
	public static class TypeValue  implements Serializable, AttributeValueInterface{

		private static final long serialVersionUID = -1934696773326640234L;

		private int value;
		private CertificateType type;
		private String typeName;

		public TypeValue(int kmipValue) {
			value=kmipValue;
			// Only 1 and 2 pass: 1 gives X509 and 2 gives PGP, while 0, 3 and any other number
			// throw.
			if (kmipValue < 1 || kmipValue >= CertificateType.EXTENDED.ordinal()) {
				throw new RuntimeException(new InvalidAttributeValueException(Attribute.Types.CERTIFICATE_TYPE.name(), "TYPE_ENUM"));
			}
			// If we trust the enum to match the value, we can simplify with this
			type=CertificateType.values()[kmipValue];
			typeName = type.name();
		}
		
		/**
		 * Needs the exact, case-sensitive constant name. X509 gives value 1, and an unknown name
		 * makes valueOf throw IllegalArgumentException. UNUSED or EXTENDED throw a
		 * RuntimeException with InvalidValueException's message.
		 */
		public TypeValue(String typeName) throws IllegalArgumentException {
			if (typeName == null) {
				throw new IllegalArgumentException ("need non-null typeName");
			}
			this.typeName = typeName;
			type = CertificateType.valueOf(typeName);
			if (type == CertificateType.UNUSED || type == CertificateType.EXTENDED) {
				throw new RuntimeException(new InvalidValueException().getMessage());
			} else {
				value = type.ordinal();
			}
		}

		public CertificateType getType() {
			return type;
		}
		
		public String getTypeName() {
			return typeName;
		}
		
		public int getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null  && o instanceof TypeValue) {
				// Compares only the number, which for a successfully built value also fixes its
				// type and name.
				ans = (value == ((TypeValue)o).value);
			}
			return ans;
		}
		
		public int hashCode() {
			// X509 hashes to 609264 + 31 = 609295, and PGP to 609326.
			int hash = 609264;
			// add each significant value to the hash
			hash += 31*value;
			return hash;
		}		
	}

	private static final long serialVersionUID = 8302401243117450945L;

	public Type(TypeValue value) {
		super(Types.CERTIFICATE_TYPE.getName());
		setValue(value);
	}

	
	/**
	 * Only a TypeValue is accepted. It is added to an empty list or replaces slot 0, leaving a
	 * single entry.
	 */
	@Override
	public void setValue(AttributeValueInterface value) {
		
		if (!(value instanceof TypeValue)) {
			GeneralFailureException exception = new GeneralFailureException ("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), TypeValue.class.getSimpleName() + value});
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
		if (o != null && o instanceof Type) {
			ans = values.equals(((Type)o).values);
		}
		return ans;
	}
	
	public int hashCode() {
		int hash = 124772;
		                        
		// add each significant value to the hash
		if (values != null) {
			hash += values.hashCode();
		}
		return hash;
	}

	/**
	 * Returns 0 for every argument, so all instances order as equal.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}
	
	public String toString() {
		// Casts the inherited getValue() result to TypeValue and prints its name, e.g. X509.
		TypeValue typeValue = (TypeValue) getValue();
		return typeValue.getTypeName();
	}
	

}
