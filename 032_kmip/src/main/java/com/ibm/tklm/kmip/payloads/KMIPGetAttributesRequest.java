/*
 * Holds the request payload of a get-attributes operation: an optional unique identifier and a
 * required list of attribute names. The varargs constructor throws IllegalArgumentException when
 * no names are given. The parsing constructor throws KMIPException with code 7 when no
 * attribute-name tag was seen. Either way attributeNames is non-null once construction succeeds,
 * so the later methods iterate it without a check.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 Get Attributes Operation<br/>
 Request Payload
 */

public class KMIPGetAttributesRequest extends KMIPRequestPayload{
	private static Logger logger = Logger.getLogger(KMIPGetAttributesRequest.class.getName());

	private KMIPDataTextString 				uniqueIdentifier;				// type = Text String
	private ArrayList<KMIPDataTextString> 	attributeNames;					// type = Text String
	
	/**
	 * Names are wrapped one per element, in the order given, with no null filtering. A call with
	 * only an id, such as ("k1"), passes a zero-length array and throws.
	 */
	public KMIPGetAttributesRequest(String uniqueId, String... attributeNames){
		if( uniqueId != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		} 

		if( attributeNames != null && (attributeNames.length != 0)) {
			this.attributeNames = new ArrayList<KMIPDataTextString>(attributeNames.length);
			for( int i = 0; i < attributeNames.length; i++) {
				this.attributeNames.add(new KMIPDataTextString(4325386, attributeNames[i]));
			}
		} else {
			throw new IllegalArgumentException(Messages.getString("KMIPGetAttributesRequest.0"));
		}
	}
	
	/**
	 * Initialize the Get Attributes payload with objects that have been parsed out of the protocol packet.
	 * Unexpected objects are passed to handleUnrecognized.
	 * @throws KMIPException if no attribute name was parsed
	 */
	public KMIPGetAttributesRequest(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
		// Reads objects from currentCount up to but not including maxCount, skipping null entries.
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
				
			// Every attribute-name tag is appended in arrival order without going through
			// writeValue.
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
		
		// Only the names are required here; the identifier may be absent and then stays null.
		if (attributeNames == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "Attribute Name", "null"));
		}
	}

	public String getUniqueIdentifier() {
		if( uniqueIdentifier == null) {
			return null;
		}
		return uniqueIdentifier.getValue();
	}
	
	/**
	 * Copies the text values and drops any whose getValue is null, so the result can be shorter
	 * than the stored list.
	 */
	public ArrayList<String> getAttributeNames() {
		int n = attributeNames.size();
		ArrayList<String> list = new ArrayList<String>(n);
		String s;
		for( int i = 0; i < n; i++) {
			s = attributeNames.get(i).getValue(); 
			if( s!= null) {
				list.add(s);
			}
		}
		return list;
	}
		
	@Override
	public int getOperation() {
		return 11;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
		if( uniqueIdentifier != null) {
			list.add(uniqueIdentifier);
		}
		// The identifier, when present, precedes the names, matching the order toOnelineString
		// uses.
		for(int i = 0; i < attributeNames.size(); i++) {
			list.add(this.attributeNames.get(i));
		}
		return list;
	}
	
	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPGetAttributesRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		for(int i = 0; i < attributeNames.size(); i++) {
			sb.append(Utilities.getVariableValueAsString(4325386,attributeNames.get(i)));
		}
		sb.append(" } ");
		return sb.toString();
	}
}
