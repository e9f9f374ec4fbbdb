/*
 * Holds the response payload of a get-attribute-list operation: a required unique identifier
 * followed by zero or more attribute names. The building constructor requires the identifier and a
 * non-empty name list. The parsing constructor requires only the identifier and collects every
 * attribute-name tag in arrival order. The serializer and the one-line string emit the identifier
 * first and then the names in list order.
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
 Get Attr. List Operation<br/>
 Response Payload
 */

public class KMIPGetAttributeListResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPGetAttributeListResponse.class.getName());

	private KMIPDataTextString 				uniqueIdentifier;				// type = Text String
	private ArrayList<KMIPDataTextString> 	attributeNames;					// type = Text String

	public KMIPGetAttributeListResponse(String uniqueId, ArrayList<String> attributeNames) throws KMIPException {
		if( uniqueId == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}

		// A null or empty name list is rejected, but null entries inside a non-empty list are
		// skipped. For example, ["a", null, "b"] yields two text strings, and a list holding only
		// nulls yields an empty list without error.
		if (attributeNames == null || attributeNames.size() == 0) {
			throw new KMIPException(7, Messages.getString("KMIPGetAttributeListResponse.0"));
		} else {
			int n = attributeNames.size();
			this.attributeNames = new ArrayList<KMIPDataTextString>(n);
			for( int i = 0; i < n; i++) {
				String aName = attributeNames.get(i);
				if(aName != null) {
					this.attributeNames.add(new KMIPDataTextString(4325386, aName));
				}
			}
		}
	}
	/**
	 * Initialize the Get Attribute List Response payload with objects that have been parsed out of the protocol packet.
	 * Unexpected objects are passed to handleUnrecognized.
	 * @throws KMIPException if no unique identifier was parsed
	 */

	public KMIPGetAttributeListResponse(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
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
				
			// Attribute names do not go through writeValue: every occurrence is appended, so
			// repeated tags accumulate rather than replace.
			case 4325386:	// Attribute Name
				if (attributeNames == null) {
					attributeNames = new ArrayList<KMIPDataTextString>();
				}
				attributeNames.add(o.getDataTextString(tag));
				break;

			default:
				handleUnrecognized(o); break;
			}
		}
		
		// A response with names but no identifier fails here. One with an identifier and no names
		// is accepted and leaves attributeNames null.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() { return this.uniqueIdentifier.getValue(); }

	/**
	 * Returns null both when no names were parsed and when the list is empty. A null list entry
	 * leaves a null slot at the same index in the returned array.
	 */
	public String[] getAttributeNames() {
		if (attributeNames == null || attributeNames.size() == 0) {
			return null;
		}

		String[] names = new String[attributeNames.size()];
		for (int i = 0; i < attributeNames.size(); i++) {
			if(attributeNames.get(i) != null)
				names[i] = attributeNames.get(i).getValue();
		}
		return names;
	}

	@Override
	public int getOperation() { return 12; }

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
		// The identifier is guaranteed non-null by both constructors, so it is always the first
		// element.
		list.add(this.uniqueIdentifier);
		if( attributeNames != null) {
			for (int i = 0; i < attributeNames.size(); i++) {
				list.add(attributeNames.get(i));
			}
		}
		return list;
	}

	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPGetAttributeListResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		if( attributeNames != null) {
			for (int i = 0; i < attributeNames.size(); i++) {
				sb.append(Utilities.getVariableValueAsString(4325386,attributeNames.get(i)));
			}
		}
		sb.append(" } ");
		return sb.toString();
	}
}
