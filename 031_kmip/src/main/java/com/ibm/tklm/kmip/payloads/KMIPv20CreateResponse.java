/*
 * Holds the response payload for operation code 1: an object-type enumeration and a
 * unique-identifier text string. One constructor builds it from plain values and the other fills
 * it from a decoded item list. checkParsed then demands both fields, and getKMIPDataTypeObjects
 * emits whichever are set, object type first. The getters unwrap the tagged values and return null
 * for absent fields.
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

public class KMIPv20CreateResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv20CreateResponse.class.getName());

	private KMIPDataEnumeration 	objectType;
	private KMIPDataTextString		uniqueIdentifier;
	
	/**
	 * A null argument leaves its field null. Such an object fails checkParsed and encodes with
	 * fewer items.
	 */
	public KMIPv20CreateResponse (Integer aObjectType, String aUniqueIdentifier) throws KMIPException {

		if (aObjectType != null)
			objectType = new KMIPDataEnumeration(4325463, aObjectType);
		if (aUniqueIdentifier != null)
			uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
	}
	
	public KMIPv20CreateResponse (ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Same scan as the request side: entries from index to size minus one are read, and nulls
		// are logged and skipped. Each known tag is stored only when writeValue agrees, and every
		// other tag is sent to handleUnrecognized.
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
			case 4325524:
				if (this.writeValue(uniqueIdentifier, tag))
					uniqueIdentifier = o.getDataTextString(tag);
				break;
			default:
				this.handleUnrecognized(context, o);
			}

		}

	}	
	
	/**
	 * Both fields are mandatory here, whereas the request requires only the object type. The
	 * object type is tested first, so a payload missing both fields reports the object type.
	 */
	public void checkParsed() throws KMIPException {

		if (objectType == null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}

		if (uniqueIdentifier == null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return;
	}

	public Integer getObjectType() {

		if (objectType == null)
			return null;

		return objectType.getValue();

	}
	
	/**
	 * Returns null when no identifier was given or parsed, so callers must test for null before
	 * using the string.
	 */
	public String getUniqueIdentifier() {

		if (uniqueIdentifier == null)
			return null;

		return uniqueIdentifier.getValue();

	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		
		if (objectType != null)
			o.add(objectType);
		
		if (uniqueIdentifier != null)
			o.add(uniqueIdentifier);

		return o;
	}

	@Override
	public int getOperation() {
		return 1;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("KMIPv20CreateResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325463,objectType, ""));
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
		sb.append(" } ");

		return sb.toString();
	}


}
