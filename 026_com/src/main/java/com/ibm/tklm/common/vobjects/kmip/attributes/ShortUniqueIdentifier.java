/*
 * Wraps one short identifier string as an attribute. Both constructors end in setValue, which
 * accepts only a ShortUniqueIdentifierValue and keeps it as the single stored value. equals and
 * hashCode both rest on the stored values list, so two attributes with equal identifier strings
 * compare equal and hash alike. toString returns the raw string, and the nested value class
 * compares strings null-safely.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Single-valued attribute holding the short form of the identifier of a managed object. Neither
 * server nor client may change or delete it.
 */
public class ShortUniqueIdentifier extends Attribute implements Serializable {

	private static final long serialVersionUID = 4016463485074193184L;

	public ShortUniqueIdentifier(ShortUniqueIdentifierValue value) {
		super(Types.SHORT_UNIQUE_IDENTIFIER.getName());
		setValue(value);
	}

	public ShortUniqueIdentifier(String value) {
		this(new ShortUniqueIdentifierValue(value));
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		// Anything else, null included, becomes a RuntimeException carrying the localized text of
		// a GeneralFailureException. Its arguments are this class's simple name and the expected
		// type's name joined to the rejected value.
		if (!(value instanceof ShortUniqueIdentifierValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { this.getClass().getSimpleName(), ShortUniqueIdentifierValue.class.getSimpleName() + value });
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
		if (o != null && o instanceof ShortUniqueIdentifier) {
			// Only another ShortUniqueIdentifier can be equal, so a UniqueIdentifier holding the
			// same string is not.
			ans = values.equals(((ShortUniqueIdentifier) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 148520;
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
		// The cast holds because setValue admits nothing else. A value built from a null string
		// makes this return null.
		return ((ShortUniqueIdentifierValue) getValue()).getValue();
	}

	/**
	 * The short identifier text.
	 */
	public static class ShortUniqueIdentifierValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = -6322380954097435046L;

		private String value;

		public ShortUniqueIdentifierValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof ShortUniqueIdentifierValue) {
				String other = ((ShortUniqueIdentifierValue) o).value;
				// Two null strings count as equal; a null and a non-null never do.
				ans = (value == null) ? (other == null) : value.equals(other);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			int hash = 632351;
			if (value != null) {
				// A null string adds nothing, so two null-valued objects, which equals treats as
				// equal, also share a hash.
				hash += 31 * value.hashCode();
			}
			return hash;
		}
	}

}
