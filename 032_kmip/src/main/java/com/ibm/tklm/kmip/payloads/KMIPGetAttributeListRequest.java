/*
 * Holds the request payload of a get-attribute-list operation with a single optional unique
 * identifier. It has a string constructor and a parsing constructor, and neither requires the
 * identifier. The getter, the serializer and the one-line string all allow it to be absent.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 Get Attribute List Operation<br/>
 Request Payload
 */
public class KMIPGetAttributeListRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPGetAttributeListRequest.class.getName());

	private KMIPDataTextString				uniqueIdentifier;

	public KMIPGetAttributeListRequest(String uniqueId){
		if( uniqueId != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}
	}

	/**
	 * Walks objects from currentCount up to maxCount. Unlike the response, it makes no check after
	 * the loop, so a payload without an identifier is accepted.
	 */
	public KMIPGetAttributeListRequest(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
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
				if (writeValue(uniqueIdentifier, tag)) {
					uniqueIdentifier = o.getDataTextString(tag);
				}
				break;
				
			default:
				handleUnrecognized(o); break;
			}
		}
	}

	/**
	 * Returns null when no identifier was supplied or parsed.
	 */
	public String getUniqueIdentifier() {
		if( uniqueIdentifier == null) {
			return null;
		} else {
			return this.uniqueIdentifier.getValue();
		}
	}

	@Override
	public int getOperation() {
		return 12;	
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Capacity 1 matches the single possible field; the list is empty when the identifier is
		// absent.
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>(1);
		if( uniqueIdentifier != null) {
			list.add(this.uniqueIdentifier);
		}
		return list;
	}

	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPGetAttributeListRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		sb.append(" } ");
		return sb.toString();
	}
}
