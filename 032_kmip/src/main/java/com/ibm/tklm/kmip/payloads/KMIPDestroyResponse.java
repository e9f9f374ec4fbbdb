/*
 * Holds the response payload of a destroy operation, carrying the unique identifier of the
 * destroyed object. The string constructor and the parsing constructor both throw KMIPException
 * with code 7 if they end without an identifier. Every later method therefore reads the field
 * without a null check.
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
Response Payload
*/

public class KMIPDestroyResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPDestroyResponse.class.getName());

	private KMIPDataTextString	uniqueIdentifier;

	public KMIPDestroyResponse(String uniqueId) throws KMIPException {
		if( uniqueId == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
		}
	}

	/**
	 * Initialize the Destroy Response payload with objects that have been parsed out of the protocol packet.
	 * Unexpected objects are passed to handleUnrecognized.
	 * @throws KMIPException if no unique identifier was parsed
	 */
	public KMIPDestroyResponse(ArrayList<KMIPDataTypeObject> objects, int currentCount, int maxCount) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Each object in the half-open range from currentCount to maxCount is visited once. A
		// second identifier tag replaces the first only if writeValue returns true.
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
		
		// Checked after the loop so the identifier may appear at any position in the range; a
		// range without one fails here.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	/**
	 * Safe to dereference because both constructors guarantee a non-null identifier.
	 */
	public String getUniqueIdentifier() { return this.uniqueIdentifier.getValue(); }

	@Override
	public int getOperation() {
		return 20;	
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
		list.add(uniqueIdentifier);
		return list;
	}

	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPDestroyResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		sb.append(" } ");
		return sb.toString();
	}
}
