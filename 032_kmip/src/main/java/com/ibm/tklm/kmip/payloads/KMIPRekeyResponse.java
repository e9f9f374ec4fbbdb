/*
 * Carries the result of a Rekey: a mandatory unique identifier and an optional template attribute
 * of returned attributes, with the same layout as the Register response. The string constructor
 * throws KMIPException code 7 for a null identifier and wraps a non-empty attribute list with no
 * template names. The parsing constructor reads the tag range, assigns each field when writeValue
 * allows, passes unknown tags to handleUnrecognized and throws if no identifier was found.
 * Serialization lists the identifier first and the template attribute only when it is set.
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

public class KMIPRekeyResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPRekeyResponse.class
			.getName());

	private KMIPTemplateAttribute templateAttribute;
	private KMIPDataTextString uniqueIdentifier;

	public KMIPRekeyResponse(String uniqueId, ArrayList<KMIPAttribute> attributes)
			throws KMIPException {
		if (uniqueId == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		this.uniqueIdentifier = new KMIPDataTextString(
				4325524, uniqueId);

		// An empty list is treated like null. For example, passing an empty ArrayList makes
		// getAttributes return null rather than an empty array.
		if (attributes != null && attributes.size() > 0) {
			this.templateAttribute = new KMIPTemplateAttribute(
					4325521, null, attributes);
		}
	}

	public KMIPRekeyResponse(ArrayList<KMIPDataTypeObject> tagList, int begin,
			int end) throws KMIPException {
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
			case 4325524: // unique identifier
				// The field is assigned only when writeValue returns true for its current value
				// and this tag.
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = parsedObject
							.getDataTextString(tag);
				}
				break;
			case 4325521: // template attribute
				if (writeValue(this.templateAttribute, tag)) {
					this.templateAttribute = new KMIPTemplateAttribute(
							parsedObject.getDataStruct(tag));
				}
				break;
			default:
				handleUnrecognized(parsedObject); // unsupported object
				break;
			}
		}

		// check fields
		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() {
		// No null check is needed, because both constructors throw rather than leave the
		// identifier null.
		return this.uniqueIdentifier.getValue();
	}

	/**
	 * @return null if no attributes are present in the payload
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (this.templateAttribute == null) {
			return null;
		} else {
			return this.templateAttribute.getAttributes();
		}
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>();
		// The identifier is always first; the template attribute follows only when present.
		tagList.add(this.uniqueIdentifier);
		if (this.templateAttribute != null) {
			tagList.add(this.templateAttribute.getKMIPDataTypeObject());
		}
		return tagList;
	}

	@Override
	public int getOperation() {
		// Same operation code as KMIPRekeyRequest.
		return 4;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append("KMIPRekeyResponse");
		buffer.append(" { ");
		buffer.append(Utilities.getVariableValueAsString(
				4325524, uniqueIdentifier));

		if (this.templateAttribute != null) {
			buffer.append(this.templateAttribute.toOnelineString());
		}

		buffer.append(" } ");
		return buffer.toString();
	}
}
