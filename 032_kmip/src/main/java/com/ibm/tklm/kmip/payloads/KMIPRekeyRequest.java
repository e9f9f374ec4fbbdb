/*
 * Models a Rekey request in which every field is optional: a unique identifier, an offset interval
 * and a template attribute of names and/or attributes. The public constructor wraps only the
 * non-null arguments, checks each non-null attribute and turns a KMIPException into an
 * IllegalArgumentException with a formatted message. It builds the template attribute when either
 * array is given. The parsing constructor reads a tag range, skipping nulls and sending unknown
 * tags to handleUnrecognized, then checks the parsed attributes. Getters return null for absent
 * parts, and serialization emits only the parts that are set, in the order identifier, offset,
 * template.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRekeyRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPRekeyRequest.class
			.getName());

	/**
	 * Any of these three fields may be null; no field is required in either constructor.
	 */
	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataInterval offset;
	private KMIPTemplateAttribute templateAttribute;

	public KMIPRekeyRequest(String uniqueId, Integer offsetVal,
			Name[] templateName, KMIPAttribute[] attributes) {
		if (uniqueId != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}
		
		if (offsetVal != null) {
			this.offset = new KMIPDataInterval(4325464, offsetVal);
		}
		
		// Attributes are validated before the template attribute is built, so the template
		// attribute is never built from an attribute that failed its check.
		try {
			// validate Attributes (if specified)
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					if (attributes[i] != null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
		}
		catch (KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages
					.getString("KMIPPutRequest.11"), e.getMessage()), e); //$NON-NLS-1$
		}
		
		// Either array alone is enough. For example, templateName null and one attribute gives a
		// template attribute holding only that attribute; if both are null, no template attribute
		// is set.
		if (templateName != null || attributes != null) {
			this.templateAttribute = new KMIPTemplateAttribute(
					4325521, templateName, attributes);
		}
	}

	public KMIPRekeyRequest(ArrayList<KMIPDataTypeObject> tagList, int begin,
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
				// Each field is assigned only when writeValue returns true for its current value
				// and tag.
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = parsedObject
							.getDataTextString(tag);
				}
				break;
			case 4325464: // offset
				if (writeValue(this.offset, tag)) {
					this.offset = parsedObject.getDataInterval(tag);
				}
				break;
			case 4325521: // template attribute
				if (writeValue(this.templateAttribute, tag)) {
					this.templateAttribute = new KMIPTemplateAttribute(
							parsedObject
									.getDataStruct(tag));
				}
				break;
			default: // unrecognized object
				handleUnrecognized(parsedObject);
				break;
			}
		}

		// Unlike Register, no field is required after parsing. Only the attributes inside a
		// present template attribute are checked, and a failure propagates as KMIPException.
		if (this.templateAttribute != null) {
			KMIPAttribute[] attributes = this.templateAttribute.getAttributes();
			
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					if (attributes[i] != null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
		}

	}

	/**
	 * @return null if unique id is not present in the payload
	 */
	public String getUniqueIdentifier() {
		if (this.uniqueIdentifier == null) {
			return null;
		}
		return this.uniqueIdentifier.getValue();
	}

	/**
	 * Returns null when no offset was given.
	 */
	public Integer getOffset() {
		if (this.offset == null)
			return null;
		return this.offset.getValue();
	}

	/**
	 * @return null if name is not present in the payload
	 */
	public Name[] getTemplateNames() throws KMIPException {
		if (this.templateAttribute == null) {
			return null;
		}
		return this.templateAttribute.getTemplateNames();
	}

	/**
	 * @return null if attributes are not present in the payload
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (this.templateAttribute == null) {
			return null;
		}
		return this.templateAttribute.getAttributes();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>();
		if (this.uniqueIdentifier != null) {
			tagList.add(this.uniqueIdentifier);
		}
		if (this.offset != null) {
			tagList.add(this.offset);
		}
		if (this.templateAttribute != null) {
			tagList.add(this.templateAttribute.getKMIPDataTypeObject());
		}
		return tagList;
	}

	@Override
	public int getOperation() {
		return 4;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("KMIPRekeyRequest");
		buffer.append(" { ");
		buffer.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
		buffer.append(Utilities.getVariableValueAsString(4325464, offset));
		// The template attribute is printed from its encoded struct here, while both response
		// payloads use the template attribute's own toOnelineString.
		if (this.templateAttribute != null) {
			buffer
					.append(Utilities.getVariableValueAsString(
							4325521,
							this.templateAttribute
									.getKMIPDataTypeObject()));
		}
		buffer.append(" } ");
		return buffer.toString();
	}
}
