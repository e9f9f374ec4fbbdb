/*
 * Wraps the identifiers of located objects as text-string data objects, either from plain strings
 * for sending or by scanning a slice of already parsed data objects. Both constructors leave the
 * array null when no identifiers exist, and every reader treats that null as empty:
 * getUniqueIdentifiers returns null, getKMIPDataTypeObjects returns an empty list, and
 * toOnelineString prints a null placeholder. Identifiers keep their arrival order from input to
 * output.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPLocateResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPLocateResponse.class.getName());

	/**
	 * Either null or holding at least one element; neither constructor stores a zero-length array.
	 */
	private KMIPDataTextString[] uniqueIdentifiers;

	/**
	 * Constructor 
	 * 
	 * @param uniqueIdentifiers identifiers of the located objects; null or empty leaves the payload empty
	 */
	public KMIPLocateResponse(String[] uniqueIdentifiers) {
		// A null or zero-length input leaves the field null, so the serialized payload carries no
		// objects.
		if (uniqueIdentifiers!=null && uniqueIdentifiers.length>0) {
			this.uniqueIdentifiers = new KMIPDataTextString[uniqueIdentifiers.length];
			for (int i = 0; i<uniqueIdentifiers.length; i++) {
				this.uniqueIdentifiers[i] = new KMIPDataTextString(4325524, uniqueIdentifiers[i]);
			}
		}
	}

	
	/**
	 * Constructor
	 * 
	 * @param dataObjects List of all parsed dataObjects for this response
	 * @param start Index of the first data object of the payload
	 * @param end Index after the last data object of the payload
	 */
	public KMIPLocateResponse(ArrayList<KMIPDataTypeObject> dataObjects, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		
		ArrayList<KMIPDataTextString> uniqueIdentifiersList = null;

		int idx = start;
		// Reads the half-open range from start up to end, so start 2 and end 5 visits indexes 2, 3
		// and 4; null entries are logged and skipped.
		while (idx < end) {
			KMIPDataTypeObject parsedObject = dataObjects.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				int tag = parsedObject.getTag();
				switch(tag) {
				// No writeValue gate here, so every identifier object is kept, in order, instead
				// of only the first.
				case 4325524:
					if (uniqueIdentifiersList == null) uniqueIdentifiersList = new ArrayList<KMIPDataTextString>();
					uniqueIdentifiersList.add(parsedObject.getDataTextString(tag));
					break;
				default:
					handleUnrecognized(parsedObject);
					break;
				}
			}
		}
		// Converts to an array only when something was collected, keeping the null-means-empty
		// rule.
		if (uniqueIdentifiersList != null && uniqueIdentifiersList.size()>0) {
			uniqueIdentifiers = new KMIPDataTextString[uniqueIdentifiersList.size()];
			for (int i = 0; i<uniqueIdentifiers.length; i++) {
				uniqueIdentifiers[i] = uniqueIdentifiersList.get(i);
			}
		}
	}

	/**
	 * Gets the uniqueIdentifiers.
	 * 
	 * @return String[] array
	 */
	public String[] getUniqueIdentifiers() {
		String[] identifiers = null;
		if (uniqueIdentifiers!=null && uniqueIdentifiers.length!=0) {
			identifiers = new String[uniqueIdentifiers.length];
			for (int i=0; i<uniqueIdentifiers.length; i++) {
				// A null element leaves a null slot at the same index in the returned array.
				if (uniqueIdentifiers[i]!=null) {
					identifiers[i] = uniqueIdentifiers[i].getValue();
				}
			}
		}		
		return identifiers;
	}


	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		if (uniqueIdentifiers==null) return new ArrayList<KMIPDataTypeObject>(0);

		ArrayList<KMIPDataTypeObject> dataObjects = new ArrayList<KMIPDataTypeObject>(uniqueIdentifiers.length);
		for (int i = 0; i < uniqueIdentifiers.length; i++) {
			dataObjects.add(uniqueIdentifiers[i]);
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
		builder.append("KMIPLocateResponse");
		builder.append(" { ");
		if (uniqueIdentifiers == null) {
			builder.append(Utilities.getVariableValueAsString(4325524, null, ""));
		} else {			
			// The first identifier is formatted with the extra empty-string argument and the rest
			// without it; the null check above makes index 0 valid here.
			builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifiers[0], ""));
			for (int i = 1; i<uniqueIdentifiers.length; i++) {
					builder.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifiers[i]));
			}
		}
		builder.append(" } ");
		return builder.toString();
	}
}
