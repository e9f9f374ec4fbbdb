/*
 * Carries a rekey request for a single object: an identifier, an optional interval offset and an
 * optional attribute group tagged 4325669. It is built either from plain values or by the parsing
 * constructor from a flat list of decoded objects. After parsing, checkParsed validates the
 * attribute group if one is present. getKMIPDataTypeObjects emits the identifier, the offset and
 * the attributes in that order, skipping any that are absent.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20RekeyRequest extends KMIPRequestPayload {

	static private Logger logger = Logger.getLogger(KMIPv20RekeyRequest.class.getName());

	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataInterval offset;
	private KMIPAttributes Attributes;

	/**
	 * Every argument may be null. The attribute group is created when either the template or the
	 * attribute array is non-null, and only the attribute array is passed on.
	 */
	public KMIPv20RekeyRequest(String aUniqueIdentifier, Integer aOffset, Name[] aTemplates, KMIPAttribute[] aAttributes) {
		if (aUniqueIdentifier != null) uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
		if (aOffset != null) offset = new KMIPDataInterval(4325464, aOffset);
		if ((aTemplates != null) || (aAttributes != null)) {
			Attributes = new KMIPAttributes(4325669, aAttributes);
		}
	}

	public KMIPv20RekeyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Reads entries from index up to size, exclusive, and skips nulls. Tags other than the
		// three handled here go to handleUnrecognized, and a known tag replaces its field only
		// when writeValue returns true.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) { logger.debug(KMIPText.getParsedObjectIsNullText()); continue; }
			int tag = o.getTag();
			switch (tag) {
				case 4325524: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag); break;
				case 4325464: if (writeValue(offset, tag)) offset = o.getDataInterval(tag); break;
				case 4325669: if (writeValue(Attributes, tag)) Attributes = new KMIPAttributes(context, o.getDataStruct(tag)); break;
				default: handleUnrecognized(context, o); break;
			}
		}
	}

	/**
	 * No field is mandatory, so an empty request passes; only a present attribute group is checked
	 * against this operation in the request direction.
	 */
	public void checkParsed() throws KMIPException {
		if (Attributes != null)	Utilities.checkAttributes(getOperation(), isRequest(), Attributes.getAttributes());
	}

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null) return null;
		return uniqueIdentifier.getValue();
	}

	public Integer getOffset() {
		if (offset == null) return null;
		return offset.getValue();
	}

	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (Attributes == null) return null;
		return Attributes.getAttributes();
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (offset != null) o.add(offset);
		if (Attributes != null) o.add(Attributes.getKMIPDataTypeObject());
		return o;
	}

	public int getOperation() {
		return 4;
	}

	/**
	 * The identifier and the offset are always passed to the formatter, even when null, while the
	 * attribute group is added only when present.
	 */
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20RekeyRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier,""));
		sb.append(Utilities.getVariableValueAsString(4325464, offset));
		if (Attributes != null) sb.append(Utilities.getVariableValueAsString(4325669, Attributes.getKMIPDataTypeObject()));
		sb.append(" } ");
		return sb.toString();
	}
}
