/*
 * Wraps a single KMIP data object as an attribute value and forces it to carry the tag the
 * constructor checks for, logging whenever it has to rewrite it. Only the object-based constructor
 * builds an instance. Rendering uses the shared formatter and falls back to the raw value string,
 * while equality and hashing defer to the wrapped object.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class Primitive extends KMIPAttributeValue {

	private static Logger logger = Logger.getLogger(Primitive.class.getName());

	private KMIPDataTypeObject value;

	/**
	 * The object is kept by reference and its tag is rewritten in place, so the caller's object
	 * changes too; a null argument throws NullPointerException at getTag.
	 */
	public Primitive(KMIPDataTypeObject value) {
		super();
		this.value = value;
		int tag = value.getTag();
		// a primitive must carry the attribute value tag
		if (tag != 4325387) {
			logger.error(MessageFormat.format(Messages.getString("Primitive.0"), Utilities.getTagAsString(tag))); //$NON-NLS-1$
			value.setTag(4325387);
		}
	}

	public Primitive(KMIPDataStruct struct) throws KMIPException {
		super();
		throw new KMIPException(256, Messages.getString("Primitive.1")); //$NON-NLS-1$
	}

	@Override
	public void checkAllFields() throws KMIPException {
		// no checks for a primitive: the DataStruct based constructor always
		// throws
	}

	public KMIPDataTypeObject getKMIPData() {
		return this.value;
	}

	/**
	 * Unlike the constructor, this neither checks nor rewrites the tag of the new object.
	 */
	public void setValue(KMIPDataTypeObject value) {
		this.value = value;
	}

	public String toOnelineString() {
		return this.value.getValueAsString();
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * If the formatter throws, the error is logged and the one-line value string is returned
	 * instead, so callers get text rather than an exception.
	 */
	public String toString(int indentLevel) {
		String output;
		try {
			output = Utilities.formatKMIPDataTypeObjectOutput(getKMIPData(), indentLevel);
		} catch (Exception e) {
			logger.error(Messages.getString("Primitive.2"), e); //$NON-NLS-1$
			output = toOnelineString();
		}
		return output;
	}

	public int hashCode() {
		if (this.value == null) {
			return 9823475;
		} else {
			return this.value.hashCode();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Primitive) {
			Primitive p = null;
			KMIPDataTypeObject otherObject = null;
			try {
				p = (Primitive) o;
				otherObject = p.getKMIPData();
				// Two wrappers holding null are equal; a null value never equals a non-null one.
				if (this.value != null) {
					return this.value.equals(otherObject);
				} else
					return (otherObject == null);
			} catch (Exception e) {
				logger.debug(e);
				return false;
			}

		}
		return false;
	}

}
