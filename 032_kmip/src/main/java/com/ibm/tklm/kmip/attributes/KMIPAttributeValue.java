package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import org.apache.log4j.Logger;

/**
 * Base for every attribute value. Subclasses must supply equals and the encoded form, and toString
 * is built from that encoded form.
 */
public abstract class KMIPAttributeValue {
	private static Logger logger = Logger.getLogger(KMIPAttributeValue.class.getName());

	/**
	 * Check if the attribute value has any required fields that have not been
	 * set.
	 * 
	 * Sub-classes are expected to implement this method in the case that they
	 * have mandatory fields.
	 * 
	 * @throws KMIPException
	 */
	public abstract void checkAllFields() throws KMIPException;

	/**
	 * Get this object as a KMIPDataTypeObject.
	 * 
	 * @return The Data structure object for this attribute value
	 */
	public abstract KMIPDataTypeObject getKMIPData();

	public abstract String toOnelineString();

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		// Formatting errors are logged and the one-line form is returned instead.
		try {
			return Utilities.formatKMIPDataTypeObjectOutput(getKMIPData(), tabs);
		} catch (Exception e) {
			logger.error(Messages.getString("KMIPAttributeValue.0"), e);
		}
		return toOnelineString();
	}

	public abstract boolean equals(Object obj);
}
