/*
 * Stores one policy name as the only entry of the attribute's values list, built from a String or
 * a prepared value; setValue checks the value type and keeps the single entry at index 0.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Single-valued attribute naming the policy that governs the operations on an object. Server and
 * client may change or delete it.
 */
public class OperationPolicyName extends Attribute implements Serializable {

	private static final long serialVersionUID = -4703631301411270855L;

	public OperationPolicyName(OperationPolicyNameValue value) {
		// The four flags are passed to Attribute as given; setValue then stores the first value.
		super(Types.OPERATION_POLICY_NAME.getName(), false, true, true, true);
		setValue(value);
	}

	public OperationPolicyName(String value) {
		// Wraps the string without checks, so a null name is stored as a value holding null.
		this(new OperationPolicyNameValue(value));
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof OperationPolicyNameValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { this.getClass().getSimpleName(), OperationPolicyNameValue.class.getSimpleName() + value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		// Adds on first use and replaces index 0 afterwards, so repeated calls keep one entry.
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if (o != null && o instanceof OperationPolicyName) {
			// Delegates to the values lists and therefore to the equals of their entries.
			ans = values.equals(((OperationPolicyName) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 626560;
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
		// Returns the raw name, which is null when the attribute was built from a null string.
		return ((OperationPolicyNameValue) getValue()).getValue();
	}

	/**
	 * The policy name.
	 */
	public static class OperationPolicyNameValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = -368346646431886958L;

		private String value;

		public OperationPolicyNameValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof OperationPolicyNameValue) {
				String other = ((OperationPolicyNameValue) o).value;
				// Null-safe: two values that both hold null are equal.
				ans = (value == null) ? (other == null) : value.equals(other);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// A null name hashes to 598314 alone, which matches equals for null.
			int hash = 598314;
			if (value != null) {
				hash += 31 * value.hashCode();
			}
			return hash;
		}
	}

}
