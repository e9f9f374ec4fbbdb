package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get Usage Allocation response payload.
 * The response contains the Unique Identifier of the Managed Object for which
 * the usage had been allocated.
 *
 * GET USAGE ALLOCATION - RESPONSE PAYLOAD
 *    Unique Identifier - Required
 */
public class KMIPGetUsageAllocationResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPGetUsageAllocationResponse.class.getName());
	
	/**
	 * Required: both constructors throw if it is missing, so it is never null once construction
	 * succeeds.
	 */
	private KMIPDataTextString uniqueIdentifier = null;

	/**
	 * Create a Get Usage Allocation response
	 * 
	 * @param uniqueIdentifier
	 * @throws KMIPException
	 */
	public KMIPGetUsageAllocationResponse(String uniqueIdentifier) throws KMIPException {
		super();
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
	}

	/**
	 * Parse a Get Usage Allocation response
	 * 
	 * @param nestedObjects
	 * @param index
	 * @param length
	 * @throws KMIPException
	 */
	public KMIPGetUsageAllocationResponse(ArrayList<KMIPDataTypeObject> nestedObjects, int index, int length)
			throws KMIPException {
		super();
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject current;
		int currentTag;
		// Reads up to, but not including, length. Only the identifier tag is recognized, and every
		// other tag goes to handleUnrecognized.
		while (index < length) {
			current = nestedObjects.get(index++);
			if (current == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				currentTag = current.getTag();
				switch (currentTag) {
				case 4325524:
					// The identifier is set only when writeValue allows it, so a repeated tag
					// follows that rule.
					if (writeValue(this.uniqueIdentifier, currentTag)) {
						this.uniqueIdentifier = current.getDataTextString(currentTag);
					}
					break;
				default:
					handleUnrecognized(current);
				}
			}
		}

		// This check sits after the loop, so a range with no identifier fails here instead of
		// producing a payload with a null identifier.
		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() {
		// No null check is needed, given the checks in both constructors.
		return this.uniqueIdentifier.getValue();
	}

	@Override
	public int getOperation() {
		// Must match the operation reported by KMIPGetUsageAllocationRequest.
		return 17;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>(1);
		objects.add(this.uniqueIdentifier);
		return objects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append(KMIPGetUsageAllocationResponse.class.getSimpleName()).append(" { ");
		s.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier,
				""));
		s.append(" } ");
		return s.toString();
	}
}
