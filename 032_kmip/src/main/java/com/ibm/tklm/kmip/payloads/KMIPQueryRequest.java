/*
 * Represents the request payload of operation code 24 as up to four yes/no flags, each tied to one
 * of the Query Function enumeration constants below. The payload is either built from booleans or
 * parsed from a list of decoded data type objects. In both cases a flag stays null unless it is
 * requested, so null means "not asked for". getKMIPDataTypeObjects turns the set flags back into
 * enumeration objects for encoding, and the query accessors read them with null treated as false.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPQueryRequest extends KMIPRequestPayload {
	
	private static Logger logger = Logger.getLogger(KMIPQueryRequest.class.getName());
	// Query Function enumerations (tag 0x420074)
	private static final KMIPDataEnumeration QUERY_OPERATIONS = new KMIPDataEnumeration(4325492, 1);
	/**
	 * All four constants share one tag and differ only in the enumeration value. They serve both
	 * to match incoming items with equals and as the exact items emitted on encoding.
	 */
	private static final KMIPDataEnumeration QUERY_OBJECTS = new KMIPDataEnumeration(4325492, 2);
	private static final KMIPDataEnumeration QUERY_SERVER_INFORMATION = new KMIPDataEnumeration(4325492, 3);
	private static final KMIPDataEnumeration QUERY_APPLICATION_NAMESPACES = new KMIPDataEnumeration(4325492, 4);
	/**
	 * Each flag is either null or true; no code path stores false, which is why the accessors and
	 * encoders check for null first.
	 */
	private Boolean queryOperations;
	private Boolean queryObjects;
	private Boolean queryServerInformation;
	private Boolean queryApplicationNamespaces;
	
	public KMIPQueryRequest(boolean operations, boolean objects, boolean serverInformation, boolean applicationNamespaces) {
		
		if (operations)
			queryOperations = true;
		if (objects)
			queryObjects = true;
		if (serverInformation)
			queryServerInformation = true;
		if (applicationNamespaces)
			queryApplicationNamespaces = true;
	}
	

	public KMIPQueryRequest(ArrayList<KMIPDataTypeObject> dtos, int i_object, int size) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), this.isRequest()));
		// Reads items from index i_object up to but not including size; the index is a local copy,
		// so the caller's position is unaffected.
		while(i_object<size) {
			KMIPDataTypeObject dto = dtos.get(i_object++);
			if (dto==null){
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int dtTag = dto.getTag();
			switch(dtTag){
				// An item equal to QUERY_SERVER_INFORMATION, for example, sets
				// queryServerInformation when writeValue allows it; an item with this tag that
				// equals none of the four constants goes to handleUnrecognized.
				case 4325492: // Query Function
					if (dto.equals(QUERY_OPERATIONS)) {
						if (writeValue(queryOperations, dtTag))
							queryOperations = true;
					}
					else if (dto.equals(QUERY_OBJECTS)) {
						if (writeValue(queryObjects, dtTag))
							queryObjects = true;
					}
					else if (dto.equals(QUERY_SERVER_INFORMATION)) {
						if (writeValue(queryServerInformation, dtTag))
							queryServerInformation = true;
					}
					else if (dto.equals(QUERY_APPLICATION_NAMESPACES)) {
						if (writeValue(queryApplicationNamespaces, dtTag))
							queryApplicationNamespaces = true;
					}
					else {
						handleUnrecognized(dto);
					}
					break;
					
				default:
					handleUnrecognized(dto);
					break;
			}
		}
		// A request that ends up selecting no query function is rejected, so a successfully parsed
		// object always has at least one flag true.
		if (queryOperations==null && queryObjects==null && 
				queryServerInformation==null && queryApplicationNamespaces==null) {
			throw new KMIPException(4, 
					Messages.getString("KMIPQueryRequest.0"));
		}
	}
	
	/**
	 * Null maps to false, so callers never see a null flag.
	 */
	public boolean queryOperations() {
		if (queryOperations==null)
			return false;
		return queryOperations.booleanValue();
	}
	public boolean queryObjects() {
		if (queryObjects==null)
			return false;
		return queryObjects.booleanValue();
	}
	public boolean queryServerInformation() {
		if (queryServerInformation==null)
			return false;
		return queryServerInformation.booleanValue();
	}
	public boolean queryApplicationNamespaces() {
		if (queryApplicationNamespaces==null)
			return false;
		return queryApplicationNamespaces.booleanValue();
	}


	/*
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 24;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
	
		ArrayList dataTypeObjects = new ArrayList();
		// Encoding order is fixed (operations, objects, server information, namespaces) regardless
		// of the order the items arrived in when parsed.
		if (queryOperations!=null && queryOperations.booleanValue())
			dataTypeObjects.add(QUERY_OPERATIONS);
		if (queryObjects!=null && queryObjects.booleanValue())
			dataTypeObjects.add(QUERY_OBJECTS);
		if (queryServerInformation!=null && queryServerInformation.booleanValue())
			dataTypeObjects.add(QUERY_SERVER_INFORMATION);
		if (queryApplicationNamespaces!=null && queryApplicationNamespaces.booleanValue())
			dataTypeObjects.add(QUERY_APPLICATION_NAMESPACES);
		return dataTypeObjects;
	}
	
	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append("KMIPQueryRequest");
		s.append(" { ");
		// Only flags that are true contribute text between the braces.
		if (queryOperations!=null && queryOperations.booleanValue())
			s.append(Utilities.getVariableValueAsString(4325492, QUERY_OPERATIONS));
		if (queryObjects!=null && queryObjects.booleanValue())
			s.append(Utilities.getVariableValueAsString(4325492, QUERY_OBJECTS));
		if (queryServerInformation!=null && queryServerInformation.booleanValue())
			s.append(Utilities.getVariableValueAsString(4325492, QUERY_SERVER_INFORMATION));
		if (queryApplicationNamespaces!=null && queryApplicationNamespaces.booleanValue())
			s.append(Utilities.getVariableValueAsString(4325492, QUERY_APPLICATION_NAMESPACES));
		s.append(" } ");
		return s.toString();
	}

}
