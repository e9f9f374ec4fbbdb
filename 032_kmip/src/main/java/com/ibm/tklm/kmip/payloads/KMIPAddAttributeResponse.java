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
 * Response Payload Structure:
 * <ListOf>
 * <KMIPResponsePayload>
 * <UniqueIdentifier> <Attribute>
 * 
 */
public class KMIPAddAttributeResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPAddAttributeRequest.class.getName());
	// The Unique Identifier of the Managed Cryptographic Object for which an
	// attribute was added.
	private KMIPDataTextString uniqueIdentifier;
	// Specifies the object attribute information
	private KMIPDataStruct attribute;

	/**
	 * AddAttributeResponse Constructor
	 * 
	 * @param uniqueId
	 *            - The Unique Identifier of the Managed Cryptographic Object
	 *            for which an attribute was added.
	 * @param attr
	 *            - The attribute being added.
	 */
	public KMIPAddAttributeResponse(String uniqueId, KMIPAttribute attr) throws KMIPException {
		// Both fields are mandatory in a response. The identifier is checked first, and either
		// null throws KMIPException with code 7.
		if (uniqueId == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}

		if (attr == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		} else {
			// Stored as a struct without the checkAttributeValue call that the request constructor
			// makes.
			this.attribute = attr.getAttributeStruct();
		}
	}

	/**
	 * AddAttributeResponse Constructor for parsing a response.
	 * 
	 * @param objectList
	 * @param startIdx
	 * @param endIdx
	 * @throws KMIPException
	 */
	public KMIPAddAttributeResponse(ArrayList<KMIPDataTypeObject> objectList, int startIdx, int endIdx)
			throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Reads entries from startIdx up to but not including endIdx. The index advances on fetch,
		// and null entries are logged and skipped.
		for (int i = startIdx; i < endIdx;) {
			KMIPDataTypeObject tempObject = objectList.get(i++);

			if (tempObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int objectTag = tempObject.getTag();
			switch (objectTag) {
			case 4325524: // Unique Identifier
				if (writeValue(uniqueIdentifier, objectTag)) {
					this.uniqueIdentifier = tempObject.getDataTextString(objectTag);
				}
				break;
			case 4325384: // Attribute
				if (writeValue(attribute, objectTag)) {
					this.attribute = tempObject.getDataStruct(objectTag);
				}
				break;

			default:
				handleUnrecognized(tempObject);
				break;
			}
		}

		// The checks run after the loop, so the fields may arrive in either order. When both are
		// missing, the identifier is the one reported.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		if (attribute == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		}

	}

	public String getUniqueIdentifier() {
		// Both fields are non-null after either constructor, so neither getter needs a null check.
		return uniqueIdentifier.getValue();
	}

	public KMIPAttribute getAttribute() throws KMIPException {
		// Builds a new KMIPAttribute from the stored struct on each call.
		return new KMIPAttribute(attribute);
	}

	@Override
	public int getOperation() {
		// Add Attribute
		return 13;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objectList = new ArrayList<KMIPDataTypeObject>();
		// Encoded order is identifier then attribute, matching the payload structure in the class
		// comment.
		objectList.add(uniqueIdentifier);
		objectList.add(attribute);
		return objectList;
	}

	/**
	 * Produce a one line description of this object suitable for logging.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPAddAttributeResponse"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325384, attribute));
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();
	}
}
