package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get Attributes response payload. It carries the Unique Identifier of the
 * Managed Object and a list of zero or more attributes.
 * <p>
 * The Get Attributes response Payload is defined as follows: <br />
 * 
 * <pre>
 * Response Payload
 *    Unique Identifier – Required
 *    Attribute list - Zero or more elements.
 * </pre>
 */
public class KMIPGetAttributesResponse extends KMIPResponsePayload {
	/**
	 * Shared by every instance of this class; parse progress is written through it at debug level.
	 */
	private static Logger logger = Logger.getLogger(KMIPGetAttributesResponse.class.getName());

	/**
	 * Both constructors ensure this is set before they return, so getUniqueIdentifier reads it
	 * without a null check.
	 */
	private KMIPDataTextString uniqueIdentifier = null;
	private ArrayList<KMIPDataStruct> attributes = null;

	/**
	 * Create a Get Attributes response.
	 * 
	 * @param uniqueIdentifier
	 * @param attributes
	 * @throws KMIPException
	 */
	public KMIPGetAttributesResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> attributes) throws KMIPException {
		super();
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		// A null list and an empty list both leave attributes null, so an empty list is never
		// stored and encoding emits the identifier alone.
		if (attributes != null) {
			if (attributes.size() > 0) {
				int length = attributes.size();
				this.attributes = new ArrayList<KMIPDataStruct>(length);
				for (int i = 0; i < length; i++) {
					// The structs are collected here, so elements added to the caller's list
					// afterwards are not included.
					this.attributes.add(attributes.get(i).getAttributeStruct());
				}
			}
		}
	}

	/**
	 * Parse a Get Attributes Response Payload
	 * 
	 * @param nestedObjects
	 * @param index
	 * @param length
	 * @throws KMIPException
	 */
	public KMIPGetAttributesResponse(ArrayList<KMIPDataTypeObject> nestedObjects, int index, int length)
			throws KMIPException {
		super();
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject current;
		int currentTag;
		// length is an end index, not a count: index 3 and length 6 read elements 3, 4 and 5. Null
		// entries are logged and skipped.
		while (index < length) {
			current = nestedObjects.get(index++);
			if (current == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				currentTag = current.getTag();
				switch (currentTag) {
				case 4325524:
					if (writeValue(this.uniqueIdentifier, currentTag)) {
						this.uniqueIdentifier = current.getDataTextString(currentTag);
					}
					break;
				// Repeated attribute tags are all kept in arrival order, with no writeValue check,
				// unlike the identifier.
				case 4325384:
					if (this.attributes == null) {
						this.attributes = new ArrayList<KMIPDataStruct>();
					}
					this.attributes.add(current.getDataStruct(currentTag));
					break;
				default:
					handleUnrecognized(current);
				}
			}
		}

		/** Check if all mandatory values have been specified */
		if (this.uniqueIdentifier == null) {
			// This check runs after the whole range is read, because the identifier may appear
			// anywhere in it.
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() {
		return this.uniqueIdentifier.getValue();
	}

	/**
	 * Builds new KMIPAttribute wrappers on every call, and returns null rather than an empty list
	 * when no attributes are stored.
	 */
	public ArrayList<KMIPAttribute> getAttributes() throws KMIPException {
		ArrayList<KMIPAttribute> attributesArray = null;
		if (this.attributes != null) {
			attributesArray = new ArrayList<KMIPAttribute>(this.attributes.size());
			KMIPAttribute attribute;
			int length = this.attributes.size();
			for (int i = 0; i < length; i++) {
				attribute = new KMIPAttribute(this.attributes.get(i));
				attributesArray.add(attribute);
			}
		}

		return attributesArray;
	}

	/**
	 * @return array of KMIP attributes, or null if there are none
	 * @throws KMIPException 
	 */
	public KMIPAttribute[] getAttributesArray() throws KMIPException {
		KMIPAttribute[] array = null;
		if (this.attributes != null) {
			array = new KMIPAttribute[this.attributes.size()];
			for (int i = 0; i < this.attributes.size(); i++) {
				array[i] = new KMIPAttribute(this.attributes.get(i));
			}
		}
		return array;
	}

	@Override
	public int getOperation() {
		return 11;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
		// The identifier always goes first, followed by the attributes in stored order.
		objects.add(this.uniqueIdentifier);
		if (this.attributes != null) {
			int length = this.attributes.size();
			for (int i = 0; i < length; i++) {
				objects.add(this.attributes.get(i));
			}
		}
		return objects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append(KMIPGetAttributesResponse.class.getSimpleName()).append(" { ");
		s.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier,
				""));
		if (this.attributes != null) {
			for (int i = 0; i < this.attributes.size(); i++) {
				s.append(Utilities.getVariableValueAsString(4325384, this.attributes.get(i)));
			}
		}
		s.append(" } ");
		return s.toString();
	}
}
