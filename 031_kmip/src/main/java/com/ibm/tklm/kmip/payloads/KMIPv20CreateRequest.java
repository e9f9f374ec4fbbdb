/*
 * Holds the request payload for operation code 1: an optional object-type enumeration and an
 * optional attributes structure. The first constructor builds it from plain values, and the
 * parsing constructor fills it from a decoded item list. checkParsed then validates the result.
 * getKMIPDataTypeObjects turns the set fields back into an item list, object type first and
 * attributes second, and the getters and toOnelineString read the same two tagged fields.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20CreateRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv20CreateRequest.class.getName());

	private KMIPDataEnumeration 	objectType;
	private KMIPAttributes						kmipAttribute;

	/**
	 * A null argument leaves its field null. That field is then left out of
	 * getKMIPDataTypeObjects, and a null object type makes checkParsed throw.
	 */
	public KMIPv20CreateRequest(Integer aObjectType, 
			KMIPAttribute[] attributes) {

		if (aObjectType != null)
			objectType = new KMIPDataEnumeration(4325463, aObjectType);
		if(attributes != null)
			kmipAttribute = new KMIPAttributes(4325669, attributes);
	}
	
	public KMIPv20CreateRequest (ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Walks v from index up to, but not including, size, and logs and skips null entries. Each
		// known field is assigned only when writeValue allows it, given the field's current value
		// and tag.
		while(index < size) {
			KMIPDataTypeObject o = v.get(index++);

			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();

			switch (tag) {
			case 4325463:
				if (this.writeValue(objectType, tag))
					objectType = o.getDataEnum(tag);
				break;
			case 4325669:
				if (this.writeValue(kmipAttribute, tag))
					kmipAttribute = new KMIPAttributes(context, o.getDataStruct(tag));
				break;
			// Items with any other tag are passed to handleUnrecognized rather than dropped here.
			default:
				this.handleUnrecognized(context, o);
			}

		}

	}	
	
	/**
	 * The object type is required. Attributes are optional and are checked against this operation
	 * and the request direction only when present.
	 */
	public void checkParsed() throws KMIPException {

		if (objectType == null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}

		KMIPAttribute[] attributes = getAttributes();
		if(attributes!=null)
		  Utilities.checkAttributes(getOperation(), isRequest(), attributes);
	}

	public Integer getObjectType() {

		if (objectType == null)
			return null;

		return objectType.getValue();

	}

	/**
	 * Returns null, not an empty array, when no attributes structure was given or parsed.
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if(kmipAttribute!=null)
			return kmipAttribute.getAttributes();
		return null;	
	}
	
	public ArrayList<KMIPAttribute> getAttr(){
		
		return kmipAttribute.getAttr();
		
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		
		if (objectType != null)
			o.add(objectType);
		
		if(kmipAttribute!=null)
		   o.add(kmipAttribute.getKMIPDataTypeObject());

		return o;
	}

	@Override
	public int getOperation() {
		return 1;
	}

	public String toOnelineString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CreateRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325463,objectType, ""));
		if (kmipAttribute != null)
			sb.append(kmipAttribute.toOnelineString());
		sb.append(" } ");

		return sb.toString();

	}

}
