/*
 * Holds the response payload for creating a single object: the object type, the new object's
 * unique identifier and an optional template-attribute structure with its attributes. The builder
 * constructor wraps caller values, leaving the structure out when the list is null or empty. The
 * parser constructor reads a slice of a decoded item list and insists on the type and identifier.
 * Encoding and the one-line string emit type, identifier, then the structure only if it is
 * present.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPCreateResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPCreateResponse.class.getName());
	// Object Type
	// An enumeration that identifies the type of the created object.

	private KMIPDataEnumeration cryptoObjectType;

	private KMIPDataTextString uniqueIdentifier;

	// Template-Attribute structure
	// Carries the attribute values of the created object.
	private KMIPTemplateAttribute templateAttribute;

	/**
	 * The object type is stored before the identifier check, but a null uniqueId still makes the
	 * constructor throw KMIPException, so no partly built response is returned. An empty attribute
	 * list is treated like null: no structure is created, and getAttributes later returns null
	 * rather than an empty array.
	 */
	public KMIPCreateResponse(int cryptographicObjectType, String uniqueId, ArrayList<KMIPAttribute> attributes) throws KMIPException {
		this.cryptoObjectType = new KMIPDataEnumeration(4325463, cryptographicObjectType);

		if (uniqueId == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		}

		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);

		if (attributes != null && attributes.size() > 0) {
			this.templateAttribute = new KMIPTemplateAttribute(4325521, null, attributes);
		}
	}

	// parser constructor
	public KMIPCreateResponse(ArrayList<KMIPDataTypeObject> dto, int iListIndex, int iListCount) throws KMIPException {

		// Parses dto entries from iListIndex up to iListCount exclusive; null entries are logged
		// and skipped, unknown tags go to handleUnrecognized, and writeValue decides whether a
		// repeated tag overwrites a field.
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// parse the parameters in the response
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

			case 4325524:
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = dataStruct.getDataTextString(tag);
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

		// check the uniqueIdentifier and the cryptoObjectType
		if (this.cryptoObjectType == null) {
			// Type and identifier are required after parsing, while the template structure may be
			// absent. With both missing, the object-type error is the one thrown.
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE")); //$NON-NLS-1$
		}

		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		}

	}

	/**
	 * This getter and getUniqueIdentifier rely on both constructors having rejected a missing type
	 * or identifier.
	 */
	public int getCryptoObjectType() {
		return this.cryptoObjectType.getValue();
	}

	public String getUniqueIdentifier() {
		return this.uniqueIdentifier.getValue();
	}

	/**
	 * Returns null, not an empty array, when no structure was received or built.
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (this.templateAttribute == null) {
			return null;
		}
		return this.templateAttribute.getAttributes();
	}

	/**
	 * The order is type, identifier, then the optional structure, so the list has two or three
	 * items.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();

		dto.add(this.cryptoObjectType);
		dto.add(this.uniqueIdentifier);
		if (this.templateAttribute != null) {
			dto.add(this.templateAttribute.getKMIPDataTypeObject());
		}

		return dto;
	}

	@Override
	public int getOperation() {
		return 1;
	}

	/**
	 * Renders the type and identifier through Utilities by tag, and the structure, when present,
	 * through its own one-line form.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder stringBuff = new StringBuilder();
		stringBuff.append(KMIPCreateResponse.class.getSimpleName());
		stringBuff.append(" { "); //$NON-NLS-1$

		stringBuff.append(Utilities.getVariableValueAsString(4325463, this.cryptoObjectType, ""));
		stringBuff.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));

		if (this.templateAttribute != null) {
			stringBuff.append(this.templateAttribute.toOnelineString());
		}

		stringBuff.append(" } "); //$NON-NLS-1$

		return stringBuff.toString();
	}
}
