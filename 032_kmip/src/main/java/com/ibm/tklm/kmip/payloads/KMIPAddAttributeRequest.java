package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The AddAttribute request/response pair is used to add a new attribute to a
 * Managed Cryptographic Object.
 * 
 * Request Payload Structure: <ListOf>
 * <KMIPRequestPayload>
 * <UniqueIdentifier> <Attribute>
 * 
 */
public class KMIPAddAttributeRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPAddAttributeRequest.class.getName());
	// Uniquely identifies the object the attribute is added to.
	private KMIPDataTextString uniqueIdentifier;
	// Specifies the object attribute information
	private KMIPDataStruct attribute;

	/**
	 * KMIPAddAttributeRequest Constructor
	 * 
	 * @param uniqueId
	 *            The unique identifier of the object the attribute is added to.
	 * @param attr
	 *            The name and value of the attribute being added.
	 */
	public KMIPAddAttributeRequest(String uniqueId, KMIPAttribute attr) {

		// Check for null and validate the attribute.
		if (attr == null) {
			// A null attribute is rejected with an unchecked exception, because this constructor
			// declares no KMIPException.
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		}

		// Validation runs before any field is assigned. The KMIPException is wrapped in
		// IllegalArgumentException, keeping its message and cause.
		try {
			attr.checkAttributeValue();
		} catch (KMIPException ex) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPAddAttributeRequest.0"), //$NON-NLS-1$
					ex.getMessage()), ex);
		}

		// Wrap the unique identifier in a text string object.
		if (uniqueId != null) {
			// The identifier is optional here, and null leaves it out of the encoded payload.
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}

		// Convert the attribute to a struct.
		this.attribute = attr.getAttributeStruct();
	}

	/**
	 * AddAttributeRequest Constructor for parsing this request.
	 * 
	 * @param objectList
	 * @param startIdx
	 * @param endIdx
	 * @throws KMIPException
	 */
	public KMIPAddAttributeRequest(ArrayList<KMIPDataTypeObject> objectList, int startIdx, int endIdx)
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
				// Each tag's value is stored only when writeValue allows it.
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

		// The attribute is required.
		if (attribute == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		} else {
			// Check the actual attribute value.
			KMIPAttribute attr = new KMIPAttribute(attribute);
			// Parsed attributes get the same checkAttributeValue check as the building
			// constructor. Here its KMIPException propagates unwrapped.
			attr.checkAttributeValue();
		}
	}

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}

	/**
	 * Builds a new KMIPAttribute from the stored struct on every call, and returns null when no
	 * attribute is held.
	 */
	public KMIPAttribute getAttribute() throws KMIPException {
		if (attribute != null) {
			return new KMIPAttribute(attribute);
		} else {
			return null;
		}
	}

	@Override
	public int getOperation() {
		// Add Attribute
		return 13;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objectList = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) {
			objectList.add(uniqueIdentifier);
		}

		// Added without a null check because both constructors reject a missing attribute. The
		// identifier, when present, always comes first.
		objectList.add(attribute);
		return objectList;
	}

	/**
	 * Produce a one line description of this object suitable for logging.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPAddAttributeRequest"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325384, attribute));
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();
	}
}
