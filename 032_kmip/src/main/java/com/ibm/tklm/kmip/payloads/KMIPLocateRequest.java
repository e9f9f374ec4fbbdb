package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Payload of a locate request: an optional maximum item count, an optional storage status mask,
 * and at least one attribute that located objects must match.
 */
public class KMIPLocateRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPLocateRequest.class.getName());

	private KMIPDataInteger maximumItems;
	private KMIPDataInteger storageStatusMask;
	private KMIPAttribute[] attributes;

	/**
	 * Constructs an instance
	 * 
	 * @param maximumItems Optional maximum number of items
	 *  							(If left null, the whole object is omitted from payload.)
	 * @param storageStatusMask Optional storage status mask to constrain
	 *  							(If left null, the whole object is omitted from payload.)
	 * 
	 * @param attributes Array of KMIPAttribute to be used to locate objects
	 * @exception IllegalArgumentException Thrown if there was a missing or invalid field.
	 * 
	 */
	public KMIPLocateRequest(Integer maximumItems, Integer storageStatusMask, KMIPAttribute[] attributes) {
		// At least one attribute is required. A null or empty array is rejected before any field
		// is set.
		if (attributes == null || attributes.length==0) {
            throw new IllegalArgumentException(Messages.getString("KMIPLocateRequest.0")); //$NON-NLS-1$
        } 
		this.attributes = attributes;
		// A null optional value leaves its field null, so getKMIPDataTypeObjects and
		// toOnelineString skip it.
		if (storageStatusMask != null) {
			this.storageStatusMask = new KMIPDataInteger(4325518, storageStatusMask);
		} 
		if (maximumItems != null) {
			this.maximumItems = new KMIPDataInteger(4325455, maximumItems);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param dataObjects List of all parsed dataObjects for this request
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPLocateRequest(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		
		// Stays null until the first attribute tag arrives, so the check after the loop treats
		// "none seen" like an empty list.
		ArrayList<KMIPAttribute> attributesList = null;
		int idx = start;
		while (idx < end) {
			KMIPDataTypeObject parsedObject = dataObjects.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				// Only write a specific parsed object once to the instance	
				int tag = parsedObject.getTag();
				// The two single-valued fields go through writeValue. Every attribute tag is
				// appended, so repeated attributes are all kept in arrival order.
				switch(tag) {
				case 4325455:
					if (writeValue(maximumItems, tag)) maximumItems = parsedObject.getDataInteger(tag);
					break;
				case 4325518:
					if (writeValue(storageStatusMask, tag)) storageStatusMask = parsedObject.getDataInteger(tag);
					break;
				case 4325384:
				{
					if (attributesList == null) {
						attributesList = new ArrayList<KMIPAttribute>();
					}
					KMIPDataStruct attributeStruct = parsedObject.getDataStruct(tag);
					KMIPAttribute attribute;
					attribute = new KMIPAttribute(attributeStruct); 
					attributesList.add(attribute);
				}
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
		// A parsed request without any attribute fails with status code 4. This matches the
		// IllegalArgumentException thrown by the other constructor.
		if (attributesList == null || attributesList.size() <= 0) {
            throw new KMIPException(
            		4, Messages.getString("KMIPLocateRequest.0"));
        }
		attributes = new KMIPAttribute[attributesList.size()];
		for (int i = 0; i < attributes.length; ++i) {
			attributes[i] = attributesList.get(i);
		}
	}


	/**
	 * Returns null when the maximum item count was omitted.
	 */
	public Integer getMaximumItems() {
		if (maximumItems==null) {
			return null;
		} else {
			return maximumItems.getValue();
		}
	}
	/**
	 * Returns null when the storage status mask was omitted.
	 */
	public Integer getStorageStatusMask() {
		if (storageStatusMask==null)  {
			return null;
		} else {
			return storageStatusMask.getValue();
		}
	}
	public KMIPAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Output order is maximum items, then storage status mask, then one struct per attribute.
		// Absent optional fields add nothing.
		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>();
		if (maximumItems != null) { dataObjects.add(maximumItems); } 
		if (storageStatusMask != null) { dataObjects.add(storageStatusMask); } 
		if (attributes!=null) {
			for (int i = 0; i<attributes.length; i++) {
				// The attributes are each added in a new structure
				dataObjects.add(attributes[i].getAttributeStruct());
			}
		}
		return dataObjects;
	}

	@Override
	public int getOperation() {
		return 8;
	}

	@Override
	public String toOnelineString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPLocateRequest"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		// The first value printed uses the overload with an empty third argument. Later values use
		// the two-argument overload.
		if (maximumItems != null) { builder.append(Utilities.getVariableValueAsString(4325455, maximumItems, "")); } //$NON-NLS-1$
		if (storageStatusMask != null) { 
			if (maximumItems==null) {
				builder.append(Utilities.getVariableValueAsString(4325518, storageStatusMask, "")); //$NON-NLS-1$
			} else {
				builder.append(Utilities.getVariableValueAsString(4325518, storageStatusMask)); //$NON-NLS-1$
			}
		} 
		if (attributes == null) {
			builder.append(" "); //$NON-NLS-1$
			builder.append(Messages.getString("KMIPLocateRequest.6")); //$NON-NLS-1$
		} else {			
			for (int i = 0; i<attributes.length; i++) {
				try {
					KMIPDataStruct attributesStruct;
					attributesStruct = attributes[i].getAttributeStruct();
					if (i==0 && maximumItems==null) {
						builder.append(Utilities.getVariableValueAsString(4325384, attributesStruct, "")); //$NON-NLS-1$
					} else {
						builder.append(Utilities.getVariableValueAsString(4325384, attributesStruct)); //$NON-NLS-1$
					}
				} catch ( Exception ex) {
					builder.append(Utilities.getVariableValueAsString(4325384, null));
				}
			}
		}
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}


}
