/*
 * Keeps one PKCS#12 friendly name as the only entry of the values list, built from a String or a
 * prepared value. setValue checks the type and holds the entry at index 0, and getName and
 * toString read it back.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Single-valued attribute holding the friendly name used for an object in a PKCS#12 file. Server
 * and client may change or delete it.
 */
public class PKCS12FriendlyName extends Attribute implements Serializable {

	private static final long serialVersionUID = -7740703094297496092L;

	public PKCS12FriendlyName(PKCS12FriendlyNameValue value) {
		super(Types.PKCS12_FRIENDLY_NAME.getName(), false, true, true, true);
		// setValue runs after the flags are passed to Attribute, so a wrong value type fails
		// during construction.
		setValue(value);
	}

	public PKCS12FriendlyName(String value) {
		this(new PKCS12FriendlyNameValue(value));
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof PKCS12FriendlyNameValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { this.getClass().getSimpleName(), PKCS12FriendlyNameValue.class.getSimpleName() + value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		// Adds on first use and replaces index 0 afterwards, so this method never lets the
		// attribute hold more than one entry.
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	public String getName() {
		// The cast holds because setValue admits only PKCS12FriendlyNameValue; the result is null
		// if the name was null.
		return ((PKCS12FriendlyNameValue) getValue()).getValue();
	}

	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if (o != null && o instanceof PKCS12FriendlyName) {
			ans = values.equals(((PKCS12FriendlyName) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 665786;
		// A null values collection leaves the hash at 665786.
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
		return ((PKCS12FriendlyNameValue) getValue()).getValue();
	}

	/**
	 * The friendly name.
	 */
	public static class PKCS12FriendlyNameValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = -7538206098564048908L;

		private String value;

		public PKCS12FriendlyNameValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof PKCS12FriendlyNameValue) {
				String other = ((PKCS12FriendlyNameValue) o).value;
				// Null-safe: two values that both hold null are equal.
				ans = (value == null) ? (other == null) : value.equals(other);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// A null name hashes to 637054 alone; otherwise 31 times the string hash is added.
			int hash = 637054;
			if (value != null) {
				hash += 31 * value.hashCode();
			}
			return hash;
		}
	}

}
