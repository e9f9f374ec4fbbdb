/*
 * Carries the Get Attributes response of KMIP 2.0: a unique identifier and a list of KMIPAttribute
 * objects. When parsing, each child of the Attributes structure (tag 0x420125) is wrapped in a
 * structure with that tag. It is then handed to the attribute parser that KMIPConfig picks for the
 * context. When encoding, each attribute is turned into its 2.0 form with getv20Attribute, and all
 * of them are gathered under one new Attributes structure.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get Attributes response payload of KMIP 2.0: the object's unique identifier and the Attributes
 * structure holding each attribute in its 2.0 form.
 */
public class KMIPv20GetAttributesResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv20GetAttributesResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * getAttributes returns this list itself, so callers that change it change the payload.
	 */
	protected ArrayList<KMIPAttribute> attributes = new ArrayList<KMIPAttribute>();

	public KMIPv20GetAttributesResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> attributes) {
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
		// The caller's elements are copied into this payload's own list, so later additions to or
		// removals from the caller's list do not reach it; null gives an empty list.
		if (attributes != null)
			this.attributes.addAll(attributes);
	}

	/**
	 * No superclass constructor reads items, so every item in the range passes through this
	 * switch.
	 */
	public KMIPv20GetAttributesResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x420125:
				// The parser is looked up once for each Attributes structure, and several such
				// structures add to the same list.
				KMIPAttributeParser parser = KMIPConfig.getInstance().getAttributeParser(context);
				// Null children are skipped, and the rest keep their order in attributes.
				for (KMIPDataTypeObject a : o.getDataStruct(tag).getValue())
					if (a != null) attributes.add(parser.parseAttribute(context, new KMIPDataStruct(tag, a)));
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

	public ArrayList<KMIPAttribute> getAttributes() {
		return attributes;
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		KMIPDataStruct s = new KMIPDataStruct(0x420125);
		for (KMIPAttribute a : attributes) s.add(a.getv20Attribute());
		// The Attributes structure is always added, even when the list is empty, while a null
		// unique identifier is left out.
		o.add(s);
		return o;
	}

	public int getOperation() {
		return 11;
	}

	public String toOnelineString() {
		return "KMIPv20GetAttributesResponse { " + Utilities.getVariableValueAsString(0x420094, uniqueIdentifier) + " } ";
	}
}
