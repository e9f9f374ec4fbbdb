/*
 * Holds one identifier string as an attribute. Whether it is built from a string or a value
 * object, construction passes through setValue, which admits only UniqueIdentifierValue and keeps
 * exactly one entry. equals and hashCode read the same values list, so they agree with each other.
 * toString gives back the identifier text itself.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Single-valued attribute holding the identifier of a managed object. Neither server nor client
 * may change or delete it.
 */
public class UniqueIdentifier extends Attribute implements Serializable {

	private static final long serialVersionUID = -8470486003620217138L;

	public UniqueIdentifier(UniqueIdentifierValue value) {
		super(Types.UNIQUE_IDENTIFIER.getName());
		setValue(value);
	}

	public UniqueIdentifier(String value) {
		this(new UniqueIdentifierValue(value));
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		// A null or foreign value is turned into an unchecked RuntimeException with the localized
		// GeneralFailureException text. Its arguments name this class and the expected type, with
		// the rejected value appended.
		if (!(value instanceof UniqueIdentifierValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { this.getClass().getSimpleName(), UniqueIdentifierValue.class.getSimpleName() + value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if (o != null && o instanceof UniqueIdentifier) {
			// Comparison is limited to other UniqueIdentifier instances; a ShortUniqueIdentifier
			// with the same text is never equal.
			ans = values.equals(((UniqueIdentifier) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 102095;
		if (values != null) {
			hash += values.hashCode();
		}
		return hash;
	}

	/**
	 * Every pair compares as equal.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}

	@Override
	public String toString() {
		// Relies on setValue admitting only UniqueIdentifierValue. An identifier built from a null
		// string returns null here.
		return ((UniqueIdentifierValue) getValue()).getValue();
	}

	/**
	 * The identifier text.
	 */
	public static class UniqueIdentifierValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = 5020846872493012139L;

		private String value;

		public UniqueIdentifierValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof UniqueIdentifierValue) {
				String other = ((UniqueIdentifierValue) o).value;
				// The comparison is null-safe: null matches only null.
				ans = (value == null) ? (other == null) : value.equals(other);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			int hash = 537546;
			// Skipping a null string keeps the base value, so equal null-valued objects hash the
			// same.
			if (value != null) {
				hash += 31 * value.hashCode();
			}
			return hash;
		}
	}

}
