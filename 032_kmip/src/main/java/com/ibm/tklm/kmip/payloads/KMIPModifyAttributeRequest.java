package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Payload of a modify attribute request: an optional object identifier and exactly one attribute.
 */
public class KMIPModifyAttributeRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPModifyAttributeRequest.class.getName());
	
	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataStruct attribute;
	
	/**
	 * Constructor
	 * Used to create a request values to build a byte array to send to a KMIP server.
	 * 
	 * @param uniqueIdentifier optional identifier of the object to modify
	 * @param attribute the attribute to modify; must not be null and must hold a valid value
	 * @exception IllegalArgumentException Thrown if the attribute is missing or invalid.
	 */
	public KMIPModifyAttributeRequest(String uniqueIdentifier, KMIPAttribute attribute) {
		if (attribute==null){
        	throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE")); //$NON-NLS-1$
		} else {
			// The attribute value is checked up front. A KMIPException is rethrown as an
			// IllegalArgumentException that keeps it as the cause.
			try {
				attribute.checkAttributeValue();
			} catch (KMIPException ex) {
        		throw new IllegalArgumentException(
        				MessageFormat.format(Messages.getString("KMIPModifyAttributeRequest.0"), ex.getMessage()), ex); //$NON-NLS-1$
	        }
		}
		if (uniqueIdentifier!=null) this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		// Only the struct form is stored. getAttribute rebuilds a KMIPAttribute from it.
		this.attribute = attribute.getAttributeStruct();
	}

	
	/**
	 * Constructor used when parsing a received request.
	 * 
	 * @param dataObjects List of all parsed dataObjects for this request
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPModifyAttributeRequest(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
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
				case 4325384:
					if (writeValue(attribute, tag)) attribute = parsedObject.getDataStruct(tag);
					break;
				case 4325524:
					if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = parsedObject.getDataTextString(tag);
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
		// A missing attribute fails with status code 7. A present one is rebuilt and checked as in
		// the other constructor, so an invalid value also throws.
		if (attribute == null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		} else {
			KMIPAttribute aObject = new KMIPAttribute(attribute);
			aObject.checkAttributeValue();
		}
	}
	
	
	public String getUniqueIdentifier() {
		if (uniqueIdentifier==null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}

	/**
	 * Builds a new KMIPAttribute on each call, so changes to the result do not reach this payload.
	 */
	public KMIPAttribute getAttribute() throws KMIPException {
		if (attribute==null) {
			return null;
		} else {
			return new KMIPAttribute(attribute);
		}
	}
	
	@Override
	public int getOperation() {
		return 14;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// The identifier comes first when present, then the attribute, which is always added.
		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier!=null) dataObjects.add(uniqueIdentifier);
		dataObjects.add(attribute);
		return dataObjects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPModifyAttributeRequest"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325384, attribute));
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}

}
