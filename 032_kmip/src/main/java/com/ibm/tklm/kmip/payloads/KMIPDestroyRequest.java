/*
 * Holds the request payload of a destroy operation, whose only field is an optional unique
 * identifier. It is built either from a string or by scanning a range of parsed protocol objects.
 * Neither path requires the identifier, so every accessor allows it to be null.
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
 Destroy Operation<br/>
 Request Payload
*/
public class KMIPDestroyRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPDestroyRequest.class.getName());

	private KMIPDataTextString				uniqueIdentifier;

	/**
	 * A null id leaves the field null; no exception is thrown, unlike the matching response
	 * payload.
	 */
	public KMIPDestroyRequest(String uniqueId){
		if( uniqueId != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}
	}

	/**
	 * Initialize the Destroy payload with objects that have been parsed out of the protocol packet.
	 * Unexpected objects are passed to handleUnrecognized.
	 * @throws KMIPException
	 */
	public KMIPDestroyRequest(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Reads indices currentCount through maxCount - 1. Null entries are logged and skipped,
		// and any tag other than the identifier goes to handleUnrecognized.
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
		return 20;	
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Returns an empty list when no identifier is set, so the request can be encoded with no
		// fields.
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>(1);
		if( uniqueIdentifier != null) {
			list.add(this.uniqueIdentifier);
		}
		return list;
	}

	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPDestroyRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		sb.append(" } ");
		return sb.toString();
	}
}
