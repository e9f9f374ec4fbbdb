/*
 * Models the KMIP object type attribute as a single ObjectTypeValue. That value can be built from
 * an enum constant, a numeric code or a constant name, and each path ends with a matching code and
 * constant. setValue keeps at most one entry, at index 0, and equality, hashing and text all
 * derive from that entry.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Single-valued attribute naming the kind of a managed object. The one ObjectTypeValue is kept at
 * index 0.
 */
public class ObjectType extends Attribute implements Serializable {

	private static final long serialVersionUID = -5307152479436066839L;

	/**
	 * Ordinals double as KMIP object type codes (CERTIFICATE 1 to OPAQUE_OBJECT 8), so the
	 * constants must keep this order.
	 *
	 * @kmip.enumerationType
	 */
	public enum ObjectTypes {
		/**
		 * Sits at ordinal 0 so that code 0 is rejected; EXTENDED at ordinal 9 marks the upper
		 * bound.
		 */
		UNUSED,
		CERTIFICATE,
		SYMMETRIC_KEY,
		PUBLIC_KEY,
		PRIVATE_KEY,
		SPLIT_KEY,
		TEMPLATE,
		SECRET_DATA,
		OPAQUE_OBJECT,
		EXTENDED
	}

	public static class ObjectTypeValue implements Serializable, AttributeValueInterface {

		private static final long serialVersionUID = 4920383516717340528L;

		private int value;
		private ObjectTypes type;

		/**
		 * Delegates to the int constructor, so UNUSED and EXTENDED are rejected there; a null type
		 * throws NullPointerException from ordinal().
		 */
		public ObjectTypeValue(ObjectTypes type) {
			this(type.ordinal());
		}

		/**
		 * The code is used directly as an ObjectTypes ordinal, so it must be from 1 to
		 * EXTENDED.ordinal()-1.
		 */
		public ObjectTypeValue(int kmipValue) {
			value = kmipValue;
			// EXTENDED.ordinal() is 9, so codes 1 to 8 pass. For example, 2 selects SYMMETRIC_KEY,
			// while 0 or 9 throws before type is set.
			if (kmipValue < 1 || kmipValue >= ObjectTypes.EXTENDED.ordinal()) {
				throw new RuntimeException(new InvalidAttributeValueException(Attribute.Types.OBJECT_TYPE.getName(), "OBJECT_TYPE"));
			}
			type = ObjectTypes.values()[kmipValue];
		}

		/**
		 * The name must match an enum constant exactly, case included. An unknown name throws
		 * IllegalArgumentException from valueOf, and UNUSED or EXTENDED throw a RuntimeException.
		 */
		public ObjectTypeValue(String typeName) throws IllegalArgumentException {
			if (typeName == null) {
				throw new IllegalArgumentException("need non-null typeName");
			}
			// For example, "PUBLIC_KEY" gives type PUBLIC_KEY and code 3, while "public_key"
			// throws from valueOf.
			type = ObjectTypes.valueOf(typeName);
			if (type == ObjectTypes.UNUSED || type == ObjectTypes.EXTENDED) {
				throw new RuntimeException(new InvalidValueException().getMessage());
			}
			value = type.ordinal();
		}

		public ObjectTypes getType() {
			return type;
		}

		public int getKmipValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof ObjectTypeValue) {
				// Compares only the code; every constructor derives type from the same code, so
				// the two always agree.
				ans = (value == ((ObjectTypeValue) o).value);
			}
			return ans;
		}

		@Override
		public int hashCode() {
			int hash = 472391;
			// For code 3 this gives 472391 + 93 = 472484.
			hash += 31 * value;
			return hash;
		}

		@Override
		public String toString() {
			return type.name();
		}
	}

	/**
	 * The value must be an ObjectTypeValue, or setValue throws.
	 */
	public ObjectType(ObjectTypeValue value) {
		super(Types.OBJECT_TYPE.getName());
		setValue(value);
	}

	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof ObjectTypeValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), ObjectTypeValue.class.getSimpleName() + value});
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		// The first call adds the entry and later calls replace index 0, so this method never
		// grows the list beyond one entry.
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	public ObjectTypes getObjectType() {
		// The cast is valid because setValue admits only ObjectTypeValue.
		return ((ObjectTypeValue) getValue()).getType();
	}

	/**
	 * The enum name of the type, for example "SYMMETRIC_KEY".
	 */
	public String getTypeAsString() {
		return getObjectType().name();
	}

	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		if (o != null && o instanceof ObjectType) {
			ans = values.equals(((ObjectType) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 905316;
		// A null values collection adds nothing, leaving the base 905316.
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
		return getTypeAsString();
	}

}
