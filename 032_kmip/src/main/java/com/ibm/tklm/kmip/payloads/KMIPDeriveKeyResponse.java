/*
 * Holds the response payload of a derive-key operation: a required unique identifier and optional
 * template attributes. One constructor builds it from a string and an attribute list for sending,
 * the other rebuilds it from a range of already-parsed protocol objects. Both throw KMIPException
 * with code 7 when they end without an identifier. getKMIPDataTypeObjects and toOnelineString emit
 * the identifier first, then the template attribute only when one is present.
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

/**
 Derive Key Operation<br/>
 Response Payload
 */
public class KMIPDeriveKeyResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPDeriveKeyResponse.class.getName());

	/**
	 * Never null once either constructor returns, which lets the getter and serializer use it
	 * without a check.
	 */
	private KMIPDataTextString	 		uniqueIdentifier;					// R
	private KMIPTemplateAttribute 		templateAttribute;

	/**
	 * A null or empty attribute list leaves templateAttribute null, so only the identifier is
	 * serialized.
	 */
	public KMIPDeriveKeyResponse(String uniqueId, ArrayList<KMIPAttribute> attributes) throws KMIPException{
		if( uniqueId == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}
		if( attributes != null && (attributes.size() > 0)) {
			templateAttribute = new KMIPTemplateAttribute(4325521, null, attributes);
		}
	}

	/**
	 * Consumes objects from index currentCount up to but not including maxCount. For example,
	 * currentCount 3 and maxCount 5 reads objects 3 and 4. The int parameters are local copies, so
	 * the caller's counter does not move.
	 */
	public KMIPDeriveKeyResponse(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		while (currentCount < maxCount) {
			KMIPDataTypeObject o = objects.get(currentCount++);
			
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = o.getTag();
			
			switch(tag) {
			case 4325524:	// Unique Identifier
				// The field is replaced only when writeValue returns true for its current value
				// and this tag.
				if (writeValue(uniqueIdentifier, tag)) {
					uniqueIdentifier = o.getDataTextString(tag);
				}
				break;
				
			case 4325521:	// Template-Attribute
				if (writeValue(templateAttribute, tag)) {
					templateAttribute = new KMIPTemplateAttribute(o.getDataStruct(tag));
				}
				break;
				
			default:
				handleUnrecognized(o); break;
			}
		}
		
		if (uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() { return uniqueIdentifier.getValue(); }

	/**
	 * Returns null rather than an empty array when no template attribute was supplied or parsed.
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if( templateAttribute == null) {
			return null;
		} else {
			return templateAttribute.getAttributes();
		}
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
		list.add(uniqueIdentifier);
		if( templateAttribute != null) {
			list.add(templateAttribute.getKMIPDataTypeObject());
		}
		return list;
	}

	@Override
	public int getOperation() { return 5;	}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPDeriveKeyResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier));
		if( templateAttribute != null) {
			sb.append(Utilities.getVariableValueAsString(4325521,templateAttribute.getKMIPDataTypeObject()));
		}
		sb.append(" } ");
		return sb.toString();
	}
}
