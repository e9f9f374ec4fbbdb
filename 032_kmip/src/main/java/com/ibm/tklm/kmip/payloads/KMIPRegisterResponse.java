/*
 * Carries the result of a Register: a mandatory unique identifier and an optional template
 * attribute that holds returned attributes. The string constructor rejects a null identifier with
 * KMIPException code 7. It builds the template attribute only from a non-empty list, with no
 * template names. The parsing constructor reads a tag range, skipping nulls and passing unknown
 * tags to handleUnrecognized, and then rejects a missing identifier. Serialization puts the
 * identifier first and adds the template attribute only when it is present.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRegisterResponse extends KMIPResponsePayload {
	private static Logger logger = Logger
			.getLogger(KMIPRegisterResponse.class.getName());

	private KMIPTemplateAttribute templateAttribute;
	private KMIPDataTextString uniqueIdentifier;

	public KMIPRegisterResponse(String uniqueId,
			ArrayList<KMIPAttribute> attributes) throws KMIPException {
		if (uniqueId == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		this.uniqueIdentifier = new KMIPDataTextString(
				4325524, uniqueId);

		// A null or empty list leaves templateAttribute null. For example, an empty ArrayList
		// encodes no template attribute, and getAttributes then returns null.
		if (attributes != null && attributes.size() > 0) {
			this.templateAttribute = new KMIPTemplateAttribute(
					4325521, null, attributes);
		}
	}

	public KMIPRegisterResponse(ArrayList<KMIPDataTypeObject> tagList,
			int begin, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),
				isRequest()));

		int idx = begin;
		while (idx < end) {
			KMIPDataTypeObject parsedObject = tagList.get(idx++);
			
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = parsedObject.getTag();
			switch (tag) {
			case 4325521: // template attribute
				// A field is assigned only when writeValue returns true for its current value and
				// tag.
				if (writeValue(this.templateAttribute, tag)) {
					this.templateAttribute = new KMIPTemplateAttribute(
							parsedObject.getDataStruct(tag));
				}
				break;
			case 4325524: // unique identifier
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = parsedObject
							.getDataTextString(tag);
				}
				break;
			default: // Unsupported object
				handleUnrecognized(parsedObject);
				break;
			}
		}

		// check fields
		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	/**
	 * For subclasses that read the payload themselves.
	 */
	protected KMIPRegisterResponse() {
	}

	public String getUniqueIdentifier() {
		// No null check here: both public constructors throw rather than leave the identifier
		// null.
		return this.uniqueIdentifier.getValue();
	}

	/**
	 * @return return null if no attributes in payload
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (templateAttribute == null) {
			return null;
		} else {
			return templateAttribute.getAttributes();
		}
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>();

		// The identifier always comes first; the template attribute follows only when set.
		tagList.add(uniqueIdentifier);
		if (templateAttribute != null) {
			tagList.add(templateAttribute.getKMIPDataTypeObject());
		}

		return tagList;
	}

	@Override
	public int getOperation() {
		// Same operation code as KMIPRegisterRequest.
		return 3;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("KMIPRegisterResponse"); //$NON-NLS-1$
		buffer.append(" { "); //$NON-NLS-1$
		buffer.append(Utilities.getVariableValueAsString(
				4325524, uniqueIdentifier));
		if (templateAttribute != null) {
			buffer.append(templateAttribute.toOnelineString());
		}
		buffer.append(" } "); //$NON-NLS-1$
		return buffer.toString();
	}
}
