/*
 * Holds a template managed object as an ordered list of attribute structures, under the structure
 * tag of its object type. It is built either from KMIPAttribute objects, each converted with
 * getAttributeStruct, or by parsing a template structure in setTemplate. getAttributes turns the
 * stored structures back into new KMIPAttribute objects. getKMIPDataTypeObject wraps them
 * unchanged in a structure tagged with objectTag.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPTemplate extends KMIPManagedObject {

	private static Logger logger = Logger.getLogger(KMIPTemplate.class.getName());

	/**
	 * Structure tag derived from the object type; it becomes the outer tag when serializing.
	 */
	private int objectTag;

	/**
	 * Attributes kept in encoded structure form; null until a constructor or the parser sets them.
	 */
	private ArrayList<KMIPDataStruct> attributes;

	
	/**
	 * Sets only the object type and its tag and leaves attributes null.
	 */
	public KMIPTemplate(int objectType) throws KMIPException
	{
		super(objectType);
		this.objectTag = getTagFromObjectType();
	}
	
	public KMIPTemplate(int objectType, ArrayList<KMIPAttribute> attributes) throws KMIPException {
		super(objectType);
		this.objectTag = getTagFromObjectType();
		// A null or empty list throws KMIPException code 7 before anything is copied.
		if (attributes == null || attributes.size() == 0) {
			throw new KMIPException(7, Messages.getString("KMIPTemplate.3")); //$NON-NLS-1$
		}
		this.attributes = new ArrayList<KMIPDataStruct>(attributes.size());
		for (int x = 0 ; x < attributes.size(); x++) {
			this.attributes.add(attributes.get(x).getAttributeStruct());
		}
	}

	/**
	 * A Template object (object type 6) with its unique identifier.
	 */
	public KMIPTemplate(String uniqueIdentifier, ArrayList<KMIPAttribute> attributes) throws KMIPException {
		this(6, uniqueIdentifier, attributes);
	}

	public KMIPTemplate(int objectType, String uniqueIdentifier, ArrayList<KMIPAttribute> attributes) throws KMIPException {
		super(objectType);
		this.objectTag = getTagFromObjectType();
		// The identifier is checked before the attributes, so a call missing both reports the
		// identifier.
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		}
		if (attributes == null || attributes.size() == 0) {
			throw new KMIPException(7, Messages.getString("KMIPTemplate.3")); //$NON-NLS-1$
		}
		this.uniqueIdentifier = uniqueIdentifier;
		this.attributes = new ArrayList<KMIPDataStruct>(attributes.size());
		for (int x = 0 ; x < attributes.size(); x++) {
			this.attributes.add(attributes.get(x).getAttributeStruct());
		}
	}

	
	public KMIPTemplate(KMIPDataStruct structure) throws KMIPException {
		// The object type is derived from the incoming structure's tag, and setTemplate then
		// demands the template tag, so any other structure is rejected.
		super(getObjectTypeFromTag(structure.getTag()));
		setTemplate(structure);
	}
	
	public KMIPTemplate(String uniqueIdentifier, KMIPDataStruct structure) throws KMIPException {
		super(getObjectTypeFromTag(structure.getTag()));
		this.uniqueIdentifier = uniqueIdentifier;
		setTemplate(structure);
	}

	/**
	 * Each attribute child is appended in order, duplicates included, while unknown tags go to
	 * Utilities.handleUnrecognized. A structure whose children hold no attribute, for example only
	 * unknown tags, leaves attributes null and throws after the loop.
	 */
	private void setTemplate(KMIPDataStruct structure) throws KMIPException {
		/* correct structure ? (template tag) */
		if (structure.getTag() == 4325520) {
			this.objectTag = getTagFromObjectType();
			ArrayList<KMIPDataTypeObject> datatypeArray = structure.getValue();
			if (datatypeArray != null && datatypeArray.size() != 0) {
				/* get a list of the data type objects */
				int x = 0;
				int len = datatypeArray.size();
				while (x < len) {
					KMIPDataTypeObject structuredObject = datatypeArray.get(x++);
					if (structuredObject == null) {
						logger.debug(KMIPText.getParsedObjectIsNullText());
						continue;
					}
					int tag = structuredObject.getTag();
					switch(tag) {
						case 4325384: // attribute
							if (this.attributes == null) {
								this.attributes = new ArrayList<KMIPDataStruct>();
							}
							this.attributes.add(structuredObject.getDataStruct(tag));
							break;
	
						default:
							Utilities.handleUnrecognized(structuredObject, KMIPText.getFieldName("KMIPText.FIELD_TEMPLATE")); //$NON-NLS-1$
							break;
					}
				}
			} else {
				throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_TEMPLATE")); //$NON-NLS-1$
			}
		} else {
			throw new KMIPException(7, Messages.getString("KMIPTemplate.2")); //$NON-NLS-1$
		}
		if (this.attributes == null) {
			throw new KMIPException(7, Messages.getString("KMIPTemplate.3")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns null rather than an empty array when there are no attributes. Each call builds fresh
	 * KMIPAttribute objects from the stored structures.
	 */
	public KMIPAttribute[] getAttributes() throws NullPointerException, KMIPException {
		KMIPAttribute[] retVal = null;
		if (this.attributes != null && this.attributes.size() != 0) {
			retVal = new KMIPAttribute[this.attributes.size()];
			for (int x = 0 ; x < this.attributes.size(); x++) {
				retVal[x] = new KMIPAttribute(this.attributes.get(x));
			}
		}
		return retVal;
	}

	@Override
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		KMIPDataStruct structuredObject = new KMIPDataStruct(this.objectTag);
		structuredObject.addAll(this.attributes);
		return structuredObject;
	}
	
	@Override
	public String toString()
	{
		
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("KMIPTemplate.4")); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		if (this.uniqueIdentifier != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
			sb.append(": "); //$NON-NLS-1$
			sb.append(this.uniqueIdentifier);
		}
		// The loop condition re-checks attributes for null, so a template built from an object
		// type alone prints only its identifier. The first attribute uses the extra empty-string
		// overload only when no identifier was printed before it.
		for (int x = 0 ; this.attributes != null && x < this.attributes.size(); x++) {
			if (x == 0 && this.uniqueIdentifier == null) {
				sb.append(Utilities.getVariableValueAsString(4325384, this.attributes.get(x), "")); //$NON-NLS-1$
			} else {
				sb.append(Utilities.getVariableValueAsString(4325384, this.attributes.get(x)));
			}
		}
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();
	}
	
}
