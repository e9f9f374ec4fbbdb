/*
 * Wraps a caller-built structure as an attribute value, keeping that same struct object and
 * returning it from both getAttributeValue and getKMIPData. The constructor retags the struct to
 * the Attribute Value tag when needed. equals, hashCode and toOnelineString all defer to the
 * wrapped struct.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class CustomAttributeStructure extends KMIPAttributeValue {

	private final static Logger logger = Logger.getLogger(CustomAttributeStructure.class.getName());
	
	private KMIPDataStruct customValue = null;

	@Override
	public void checkAllFields() throws KMIPException {
		
	}

	public CustomAttributeStructure(ParsingContext context, KMIPDataStruct value) {
		this(value);
	}

	public CustomAttributeStructure(KMIPDataStruct value) {

		// Stores the caller's object itself, so the retag below also changes that object for the
		// caller; a null value fails with a NullPointerException at getTag.
		this.customValue = value;

		// Force the tag to Attribute Value
		if (value.getTag() != 4325387) {
			logger.warn(MessageFormat.format(Messages.getString("CustomAttributeStructure.0"), value.getTag())); //$NON-NLS-1$
			value.setTag(4325387);
		}
	}
	
	public KMIPDataStruct getAttributeValue() {
		return this.customValue;
	}
	
	@Override
	public KMIPDataTypeObject getKMIPData() {
		return this.customValue;
	}

	@Override
	public int hashCode() {
		// The struct's hash is combined with a fixed seed; a null struct leaves only the seed.
		int hash = 39755437;
		
		if (this.customValue != null)
			hash = 13*hash + this.customValue.hashCode();

		return hash;
	}
	

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (o instanceof CustomAttributeStructure) {
			// Equality is whatever the wrapped struct's equals reports.
			return this.customValue.equals(((CustomAttributeStructure) o).customValue);

		} else {
			return false;
		}
	}

	@Override
	public String toOnelineString() {
		return this.customValue.toString();
	}
}
