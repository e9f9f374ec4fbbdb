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
 * Payload of a notify request: a required object identifier and one or more attributes, held as
 * structs.
 */
public class KMIPNotifyRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPNotifyRequest.class.getName());
	
	private KMIPDataTextString uniqueIdentifier;
	private ArrayList<KMIPDataStruct> attributes;
	
	/**
	 * Constructor
	 * Used to create a request values to build a byte array to send to a KMIP server.
	 * 
	 * @param uniqueIdentifier identifier of the object the notification is about; must not be null
	 * @param attributes attributes of the notification; must not be null or empty
	 * @exception IllegalArgumentException Thrown if there was a missing or invalid field.
	 */
	public KMIPNotifyRequest(String uniqueIdentifier, KMIPAttribute[] attributes) {
		// The identifier is checked first, so a call missing both fields reports the identifier.
		if (uniqueIdentifier==null){
        	throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		 // An empty array is rejected the same way as null.
		 if (attributes == null || attributes.length==0) {
	            throw new IllegalArgumentException(
	                            MessageFormat.format(Messages.getString("KMIPNotifyRequest.0"), "NotifyRequest")); //$NON-NLS-1$
	      } else {
				// Every non-null attribute is validated before any struct is stored. A failure
				// therefore leaves the attribute list unset.
				try {
					for (int i = 0; i < attributes.length; i++) 	{
						// Null entries are not checked
						if (attributes[i]!=null)  attributes[i].checkAttributeValue();
					}
				} catch (KMIPException ex) {
	        		throw new IllegalArgumentException(
	        				MessageFormat.format(Messages.getString("KMIPModifyAttributeRequest.0"), ex.getMessage()), ex); //$NON-NLS-1$
		        }
       	// Capacity matches the input length, and structs keep the input order.
       	this.attributes = new ArrayList<KMIPDataStruct>(attributes.length);
       	for (int i=0; i<attributes.length; i++) {
       		this.attributes.add(attributes[i].getAttributeStruct());
       	}
	 }
		       
}
		

	
	/**
	 * Constructor used when parsing a received request.
	 * 
	 * @param dataObjects List of all parsed dataObjects for this request
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPNotifyRequest(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		int idx = start;

		while (idx < end) {
			KMIPDataTypeObject parsedObject = dataObjects.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				int tag = parsedObject.getTag();
				switch(tag) {
				case 4325524:
					if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = parsedObject.getDataTextString(tag);
					break;
				case 4325384:
					// Attributes accumulate in arrival order. Unlike the identifier, repeated tags
					// are all kept.
					if (attributes==null) attributes=new ArrayList<KMIPDataStruct>();
					attributes.add(parsedObject.getDataStruct(tag));
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
		// Either missing field fails with status code 7. Otherwise each attribute is rebuilt and
		// checked, and the first invalid one throws.
		if (uniqueIdentifier == null) {
            throw new KMIPException(
            		7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		} else if (attributes==null) {
            throw new KMIPException(
            		7, Messages.getString("KMIPNotifyRequest.0")); //$NON-NLS-1$
		} else {
			KMIPAttribute oAttribute;
			for (int i=0; i<attributes.size(); i++)  {
				KMIPDataStruct sAttribute = attributes.get(i);
				if (sAttribute != null) {
					oAttribute = new KMIPAttribute(sAttribute);
					oAttribute.checkAttributeValue();
				}
			}
		}
	}
	
	

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}
	/**
	 * Returns null, not an empty array, when there are none. Each call builds new KMIPAttribute
	 * objects.
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (attributes==null || attributes.size() == 0) {
			return null;
		} else {
			int size = attributes.size();
			KMIPAttribute[] atts = new KMIPAttribute[size];
			for (int i=0; i< size; i++) {
				atts[i] = new KMIPAttribute(attributes.get(i));
			}
			return atts;
		}
	}
	
	@Override
	public int getOperation() {
		return 27;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// The identifier comes first, then the attributes in stored order.
		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>();
		dataObjects.add(uniqueIdentifier);

		for (int i = 0; i < attributes.size(); i++) {
			dataObjects.add(attributes.get(i));			
		}
		return dataObjects;
	}

	@Override
	public String toOnelineString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPNotifyRequest"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		for (int i = 0; i < attributes.size(); i++) {
			builder.append(Utilities.getVariableValueAsString(4325384, attributes.get(i)));
		}
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}
}
