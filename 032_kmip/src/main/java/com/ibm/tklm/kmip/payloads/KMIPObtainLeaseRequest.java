package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Payload of an obtain lease request whose only field, the unique identifier, is optional.
 */
public class KMIPObtainLeaseRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPObtainLeaseRequest.class.getName());
	
	private KMIPDataTextString uniqueIdentifier;
	
	/**
	 * Constructs an instance 
	 * @param uniqueIdentifier optional identifier of the object; if null it is omitted from the payload
	 */
	public KMIPObtainLeaseRequest(String uniqueIdentifier) {
		if (uniqueIdentifier!=null) this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
	}
	
	/**
	 * Constructor
	 * 
	 * @param dataObjects List of all parsed dataObjects for this request
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPObtainLeaseRequest(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
		// No field is required, so a payload without an identifier parses without error and the
		// field stays null.
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		
		int idx = start;
		while (idx < end) {
			KMIPDataTypeObject parsedObject = dataObjects.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				// Only write a specific parsed object once to the instance	
				int tag = parsedObject.getTag();
				switch(tag) {
				case 4325524:
					if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = parsedObject.getDataTextString(tag);
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		// Returns null when the identifier was omitted.
		if (uniqueIdentifier==null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 16;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Capacity is 1 because at most the identifier is added. The list is empty when it was
		// omitted.
		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>(1);
		if (uniqueIdentifier!=null) dataObjects.add(uniqueIdentifier);
		return dataObjects;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#toOnelineString()
	 */
	@Override
	public String toOnelineString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPObtainLeaseRequest"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		// The identifier is passed even when null. It is the only value, so it uses the
		// first-value overload.
		builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}
}
