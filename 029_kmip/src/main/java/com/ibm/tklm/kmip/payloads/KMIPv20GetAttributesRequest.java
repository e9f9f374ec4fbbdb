/*
 * Reads the Get Attributes request of KMIP 2.0 from parsed items into a unique identifier and a
 * list of attribute names held as strings. An attribute reference is either an enumeration holding
 * a tag, which is turned into its tag name, or a structure whose vendor and name fields are joined
 * with a hyphen. Encoding turns every stored name back into an enumeration item through the
 * tag-name lookup of Utilities.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get Attributes request payload of KMIP 2.0: the object's unique identifier and the attribute
 * references, each the tag of a standard attribute or a vendor attribute (vendor identification
 * and attribute name).
 */
public class KMIPv20GetAttributesRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv20GetAttributesRequest.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * Keeps names in the order their references appeared, duplicates included.
	 */
	protected ArrayList<String> attributeNames = new ArrayList<String>();

	/**
	 * No superclass constructor reads items here, so the loop covers the whole range itself.
	 */
	public KMIPv20GetAttributesRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null items are skipped without logging.
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x42013B:
				// Any type other than enumeration is treated as a structure, so getDataStruct
				// decides what happens for other types.
				if (o.getType() == KMIPDataTypeObject.TYPE_ENUMERATION) {
					attributeNames.add(Utilities.getTagAsString(o.getDataEnum(tag).getValue()));
				} else {
					String vendor = null;
					String name = null;
					// Fields other than the vendor and name tags are ignored, a repeated field
					// keeps its last value, and a missing one stays null and is joined as the text
					// null.
					for (KMIPDataTypeObject f : o.getDataStruct(tag).getValue()) {
						if (f.getTag() == 0x42009D) vendor = f.getValueAsString();
						else if (f.getTag() == 0x42000A) name = f.getValueAsString();
					}
					attributeNames.add(vendor + "-" + name);
				}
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

	public ArrayList<String> getAttributeNames() {
		return attributeNames;
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		// Joined vendor-name strings are passed to the same tag lookup as standard names, so how
		// they encode depends on getTagValueFromTagName.
		for (String n : attributeNames)
			o.add(new KMIPDataEnumeration(0x42013B, Utilities.getInstance().getTagValueFromTagName(n)));
		return o;
	}

	public int getOperation() {
		return 11;
	}

	public String toOnelineString() {
		// The name list is appended through its own toString, giving the names in brackets,
		// separated by commas.
		return "KMIPv20GetAttributesRequest { " + Utilities.getVariableValueAsString(0x420094, uniqueIdentifier) + attributeNames + " } ";
	}
}
