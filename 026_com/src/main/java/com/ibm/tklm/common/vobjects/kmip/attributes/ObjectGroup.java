/*
 * Wraps a list of group-name values in the shared MultiValuedAttribute handling. Every write is
 * guarded so that only ObjectGroupValue entries reach the parent: both setValue forms and addEntry
 * check the type first. Equality and hashing use the values collection, and toString renders every
 * entry.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A multi-valued attribute of group names. Every setter and adder rejects any other value type by
 * throwing a RuntimeException.
 */
public class ObjectGroup extends MultiValuedAttribute implements Serializable {

	private static final long serialVersionUID = -3348096226154722406L;

	public ObjectGroup() {
		super(Types.OBJECT_GROUP.getName(), true, true, true);
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		// Routes through the indexed form, so the type check runs there and the value goes to
		// index 0.
		setValue(0, value);
	}

	@Override
	public void setValue(int index, AttributeValueInterface value) {
		if (!(value instanceof ObjectGroupValue)) {
			// The message joins the value class name and the rejected value, for example
			// "ObjectGroupValue" followed by the rejected object's toString, or "null" when value
			// is null.
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { getClass().getSimpleName(), ObjectGroupValue.class.getSimpleName() + value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		super.setValue(index, value);
	}

	/**
	 * The null check must come first, so that getAVI() is never called on a null entry.
	 */
	@Override
	public void addEntry(IndexedAttributeValue iav) {
		if ((iav == null) || !(iav.getAVI() instanceof ObjectGroupValue)) {
			String value = iav != null ? iav.getAVI().toString() : null;
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E",
					new Object[] { getClass().getSimpleName(), ObjectGroupValue.class.getSimpleName() + value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		super.addEntry(iav);
	}

	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if ((o != null) && (o instanceof ObjectGroup)) {
			// Delegates to the equals of the values collections; hashCode uses the same
			// collection, so equal groups hash alike.
			ans = this.values.equals(((ObjectGroup) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		return this.values.hashCode();
	}

	/**
	 * Every pair compares as equal.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}

	public static class ObjectGroupValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = 7106375926880133617L;

		private String group;

		public ObjectGroupValue(String group) {
			this.group = group;
		}

		public String getValue() {
			return group;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if ((o != null) && (o instanceof ObjectGroupValue)) {
				String other = ((ObjectGroupValue) o).group;
				// Null-safe: two values that both hold a null group are equal.
				ans = (group == null) ? (other == null) : group.equals(other);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// A null group hashes to the base 557923 alone; otherwise 31 times the string hash is
			// added, which matches equals.
			int hash = 557923;
			if (group != null) {
				hash += 31 * group.hashCode();
			}
			return hash;
		}

		@Override
		public String toString() {
			return group;
		}
	}

	/**
	 * Each entry is rendered as brace groups for index and value, with entries separated by a
	 * comma and a space.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator<IndexedAttributeValue> valuesIter = this.getIterator();
		while (valuesIter.hasNext()) {
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
			IndexedAttributeValue iav = valuesIter.next();
			// The cast relies on the write guards above, which admit only ObjectGroupValue.
			ObjectGroupValue value = (ObjectGroupValue) iav.getAVI();
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.INDEX.name() + KMIPAttributeSyntax.SPACE.value() + iav.getIndex() + KMIPAttributeSyntax.BRACE_CLOSE.value());
			sb.append(KMIPAttributeSyntax.SPACE.value());
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.VALUE.name() + KMIPAttributeSyntax.SPACE.value() + value.getValue() + KMIPAttributeSyntax.BRACE_CLOSE.value());
			sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
			// Adds the separator only between entries, so an empty attribute renders as an empty
			// string and a single entry has no trailing comma.
			if (valuesIter.hasNext())
				sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
		}
		return sb.toString();
	}

}
