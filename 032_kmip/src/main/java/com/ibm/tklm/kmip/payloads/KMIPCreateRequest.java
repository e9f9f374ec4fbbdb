/*
 * Holds the request payload for creating a single object: an object-type enumeration plus one
 * template-attribute structure. The builder constructor wraps caller values after validating the
 * attributes. The parser constructor reads a slice of a decoded item list, requires both fields
 * and then validates the parsed attributes. Because both constructors leave both fields set,
 * encoding and the one-line string use them without null checks.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPCreateRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPCreateRequest.class.getName());
	// Object Type
	// An enumeration that identifies the type of object to be created.
	private KMIPDataEnumeration cryptoObjectType;

	// Template-Attribute structure
	// Carries the template names and attribute values used to create the object.
	private KMIPTemplateAttribute templateAttribute;

	/**
	 * At least one of names and attributes must be non-null, or IllegalArgumentException is
	 * thrown. Non-null attributes are checked before anything is stored, and a failed check is
	 * rethrown as IllegalArgumentException with the original cause.
	 */
	public KMIPCreateRequest(int cryptographicObjectType, Name[] names, KMIPAttribute[] attributes) {
		// check the input parameters for correctness
		if (names == null && attributes == null) {
			throw new IllegalArgumentException(Messages.getString("KMIPCreateRequest.0")); //$NON-NLS-1$
		}

		// validate all the attribute values
		try {
			if (attributes != null) {
				for (int iCount = 0; iCount < attributes.length; iCount++) {
					if (attributes[iCount] != null) {
						attributes[iCount].checkAttributeValue();
					}
				}
			}
		} catch (KMIPException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}

		this.cryptoObjectType = new KMIPDataEnumeration(4325463, cryptographicObjectType);
		this.templateAttribute = new KMIPTemplateAttribute(4325521, names, attributes);
	}

	/**
	 * Reads dto from iListIndex up to iListCount exclusive, skipping null entries with a debug log
	 * and handing unknown tags to handleUnrecognized; writeValue decides whether a repeated tag
	 * replaces the stored field.
	 */
	public KMIPCreateRequest(ArrayList<KMIPDataTypeObject> dto, int iListIndex, int iListCount) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// parse the parameters in the request
		while (iListIndex < iListCount) {
			KMIPDataTypeObject dataStruct = dto.get(iListIndex++);
			if (dataStruct == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = dataStruct.getTag();

			switch (tag) {
			case 4325463:
				if (writeValue(this.cryptoObjectType, tag)) {
					this.cryptoObjectType = dataStruct.getDataEnum(tag);
				}
				break;

			case 4325521:
				if (writeValue(this.templateAttribute, tag)) {
					this.templateAttribute = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			default:
				handleUnrecognized(dataStruct);
				break;
			} // switch
		} // while

		// check the request data for correctness
		if (this.cryptoObjectType == null) {
			// Both fields are mandatory on parse; the object type is checked first, so a payload
			// missing both reports the object type.
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE")); //$NON-NLS-1$
		}

		if (this.templateAttribute == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE")); //$NON-NLS-1$
		}

		// Attribute validation runs only after both fields are known to be present, so
		// getAttributes is never called on a null structure.
		KMIPAttribute[] attributes = this.templateAttribute.getAttributes();

		if (attributes != null) {
			for (int iCount = 0; iCount < attributes.length; iCount++) {
				if (attributes[iCount] != null) {
					attributes[iCount].checkAttributeValue();
				}
			}
		}
	}

	/**
	 * The object type cannot be null here, since both constructors set it or throw.
	 */
	public int getObjectType() {
		return this.cryptoObjectType.getValue();
	}

	public Name[] getTemplateNames() throws KMIPException {
		if (this.templateAttribute != null) {
			return this.templateAttribute.getTemplateNames();
		}

		return null;

	}

	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (this.templateAttribute != null) {
			return this.templateAttribute.getAttributes();
		}

		return null;
	}

	/**
	 * Emits the object type, then the template structure, in this fixed order whatever order they
	 * were parsed in.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();

		dto.add(this.cryptoObjectType);
		dto.add(this.templateAttribute.getKMIPDataTypeObject());

		return dto;
	}

	@Override
	public int getOperation() {
		return 1;
	}

	/**
	 * The template part is rendered by the structure's own toOnelineString rather than through
	 * Utilities, while the object type goes through Utilities under its tag.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder stringBuff = new StringBuilder();
		stringBuff.append(KMIPCreateRequest.class.getSimpleName());
		stringBuff.append(" { "); //$NON-NLS-1$

		stringBuff.append(Utilities.getVariableValueAsString(4325463, this.cryptoObjectType, ""));
		stringBuff.append(this.templateAttribute.toOnelineString());

		stringBuff.append(" } "); //$NON-NLS-1$

		return stringBuff.toString();
	}
}
