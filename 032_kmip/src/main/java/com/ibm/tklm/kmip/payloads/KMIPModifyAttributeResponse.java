/*
 * Holds one identifier and one attribute structure, and both are required. The string-based
 * constructor converts its arguments, while the parsing constructor scans a slice and lets
 * writeValue decide whether each tagged field is stored. Both constructors throw KMIPException
 * with code 7 when either field is missing. Because of that guarantee, the getters and
 * getKMIPDataTypeObjects dereference the fields without null checks.
 */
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

public class KMIPModifyAttributeResponse extends KMIPResponsePayload {
	/**
	 * The logger uses the request class's name, so parse messages from this response are logged
	 * under that category.
	 */
	private static Logger logger = Logger.getLogger(KMIPModifyAttributeRequest.class.getName());
	
	private KMIPDataTextString 	uniqueIdentifier;
	/**
	 * Stored as the raw structure; getAttribute builds a fresh KMIPAttribute from it on each call.
	 */
	private KMIPDataStruct attribute;

	public KMIPModifyAttributeResponse(String uniqueIdentifier, KMIPAttribute attribute) throws KMIPException {
		// The identifier is checked first, so when both arguments are null the error names the
		// identifier.
		if (uniqueIdentifier==null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		if (attribute==null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE")); //$NON-NLS-1$
		} else {
			// No checkAttributeValue call is made here, unlike the request's constructor.
			this.attribute = attribute.getAttributeStruct();
		}
	}
	
	/**
	 * Constructor used when parsing a received response.
	 * 
	 * @param dataObjects List of all parsed dataObjects for this response
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPModifyAttributeResponse(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		
		int idx = start;
		while (idx < end) {
			KMIPDataTypeObject parsedObject = dataObjects.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				// Only write a specific parsed object once to the instance	
				int tag = parsedObject.getTag();
				switch(tag) {
				case 4325384:
					if (writeValue(attribute, tag)) attribute = parsedObject.getDataStruct(tag);
					break;
				case 4325524:
					if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = parsedObject.getDataTextString(tag);
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
		// Checked only after the whole slice is read, so the two fields may arrive in either
		// order.
		if (uniqueIdentifier==null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		} 
		if (attribute==null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE")); //$NON-NLS-1$
		}
	}
	
	
	public String getUniqueIdentifier() {
		// Cannot be null, because both constructors reject a missing identifier.
		return uniqueIdentifier.getValue();
	}

	public KMIPAttribute getAttribute() throws KMIPException{
		// May throw KMIPException if the stored structure cannot be turned into an attribute.
		return new KMIPAttribute(attribute);
	}

	@Override
	public int getOperation() {
		return 14;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>();
		// Serialized order is identifier first, then attribute.
		dataObjects.add(uniqueIdentifier);
		dataObjects.add(attribute);
		return dataObjects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPModifyAttributeResponse"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		// The identifier is the leading field, so it gets the empty-string argument.
		builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325384, attribute));
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}
}
