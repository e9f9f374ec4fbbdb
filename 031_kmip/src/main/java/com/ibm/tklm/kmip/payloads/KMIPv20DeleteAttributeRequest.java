/*
 * Holds the request payload for operation code 15, which names an object by its unique identifier
 * and the attribute to act on. The attribute arrives in one of two forms. It may be a full
 * structure parsed into currentAttribute, or a name stored in attributeName, taken either from a
 * standard enumeration converted to text or from a vendor structure converted to a vendor-prefixed
 * name. checkParsed accepts either form, and getKMIPDataTypeObjects emits the identifier, the
 * attribute structure and the name, in that order, when each is set.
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

public class KMIPv20DeleteAttributeRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv20DeleteAttributeRequest.class.getName());

	private KMIPDataTextString	uniqueIdentifier;
	private KMIPAttribute currentAttribute;
	private KMIPDataTextString 		attributeName;
	
	/**
	 * Stores the attribute as given and never sets attributeName. A payload built here therefore
	 * needs a non-null attribute to pass checkParsed.
	 */
	public KMIPv20DeleteAttributeRequest(String aUniqueIdentifier, KMIPAttribute aCurrentAttribute) {

		if (aUniqueIdentifier != null)
			uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
		
		currentAttribute = aCurrentAttribute;
		
	}
	
	public KMIPv20DeleteAttributeRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size)
			throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// The attribute parser comes from the shared configuration and is fetched lazily, at most
		// once per payload, and only if a current-attribute item appears.
		KMIPAttributeParser attributeParser = null;
		
		while(index < size) {
			KMIPDataTypeObject o = v.get(index++);

			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();

			switch (tag) {
			case 4325524:
				if (this.writeValue(uniqueIdentifier, tag))
					uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 4325692:
				if (this.writeValue(currentAttribute, tag)) {
					if (attributeParser == null) {
						attributeParser = KMIPConfig.getInstance().getAttributeParser(context);
					}
					currentAttribute = attributeParser.parseAttribute(context, o.getDataStruct(tag));
				}
				break;
			// attributeName is overwritten on each occurrence without a writeValue check, so the
			// last name item wins.
			case 4325691:
				String attrName = null;
				// a structure carries a vendor-defined attribute, otherwise it is an enumeration
				if(o.getType() == 1) {
					attrName = vendorToCustomAttribute(o.getDataStruct(tag));
				}
				else {
					attrName = Utilities.getEnumerationAsString(4325691, o.getDataEnum(tag).getValue());
				}
				attributeName = new KMIPDataTextString(4325691, attrName);
				break;
			default:
				this.handleUnrecognized(context, o);
			}
		}
	}
	
	// Builds "<vendorId>-<attributeName>" from a vendor attribute structure
	private String vendorToCustomAttribute(KMIPDataStruct struct) {

		ArrayList<KMIPDataTypeObject> v = struct.getValue();
		String vendorId = null;
		String attrName = null;

		// Keeps the last value seen for each of the two tags and ignores all other members. For
		// example, vendor id abc and name color give "abc-color", and a missing member shows up as
		// the text null.
		for (int i = 0; i < v.size(); i++) {

			KMIPDataTypeObject kdto = v.get(i);

			switch (kdto.getTag()) {
			case 4325386:
				attrName = kdto.getValueAsString();
				break;
			case 4325533:
				vendorId = kdto.getValueAsString();
				break;
			}

		}

		return vendorId + "-" + attrName;
	}
	
	/**
	 * Either currentAttribute or a parsed attributeName satisfies this check.
	 */
	@Override
	public void checkParsed() throws KMIPException {
		
		// Either form satisfies the presence check. Only the structured form can be validated
		// against the operation's attribute rules.
		if(currentAttribute == null && attributeName == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}
		
		if(currentAttribute != null)
			Utilities.checkAttributes(getOperation(), isRequest(), currentAttribute);
		
	}
	
	public String getUniqueIdentifier() {

		if (uniqueIdentifier == null)
			return null;

		return uniqueIdentifier.getValue();
	}
	
	public KMIPAttribute getCurrentAttribute() {
		if(currentAttribute == null)
			return null;
		
		return currentAttribute;
	}
	
	public String getAttributeName() {
		if(attributeName == null)
			return null;
		
		return attributeName.getValue();
	}
	
	@Override
	public int getOperation() {
		return 15;
	}

	/**
	 * Emits the attribute as its own structure via getAttributeStruct. An object holding both
	 * forms emits both.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> a = new ArrayList<KMIPDataTypeObject>();
		
		if(uniqueIdentifier != null)
			a.add(uniqueIdentifier);
		
		if(currentAttribute != null)
			a.add(currentAttribute.getAttributeStruct());
		
		if(attributeName != null)
			a.add(attributeName);
		
		return a;
	}

	/**
	 * Only the identifier and the current attribute are logged, so a name-only request prints just
	 * the identifier.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("KMIPv20DeleteAttributeRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
		
		if(currentAttribute != null)
			sb.append(Utilities.getVariableValueAsString(4325692, currentAttribute.getAttributeStruct()));
		
		sb.append(" } ");
		
		return sb.toString();
	}

}
