/*
 * Holds the response payload of operation code 24: lists of operation and object type
 * enumerations, an optional vendor identification string, an optional server information structure
 * and a list of application namespace strings. One constructor wraps plain Java values into tagged
 * data type objects; the other fills the same fields from a decoded item list, so both feed the
 * same getters and the same encoder. Absent or empty inputs leave a field null, and the array
 * getters report that as null rather than as an empty array. getKMIPDataTypeObjects emits the
 * fields in a fixed order for encoding.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPQueryResponse extends KMIPResponsePayload {

	protected static Logger logger = Logger.getLogger(KMIPQueryResponse.class.getName());
	/**
	 * The three list fields are created lazily; null means the value never appeared.
	 */
	protected ArrayList<KMIPDataEnumeration> operations;
	protected ArrayList<KMIPDataEnumeration> objectTypes;
	protected KMIPDataTextString vendorIdentification;
	protected KMIPDataStruct serverInformation;
	protected ArrayList<KMIPDataTextString> applicationNamespaces;
	
	public KMIPQueryResponse(int[] operations, int[] objectTypes, String vendorIdentification, KMIPDataStruct serverInformation, String[] applicationNamespaces) throws KMIPException {
	
		// A null or zero-length array leaves the list null instead of empty. For example,
		// operations {1, 5} becomes two enumerations with the Operation tag and values 1 and 5, in
		// the same order.
		if (operations!=null && operations.length>0) {
			int numOps = operations.length;
			this.operations = new ArrayList<KMIPDataEnumeration>(numOps);
			for (int i=0; i<numOps; i++)
				this.operations.add(new KMIPDataEnumeration(4325468, operations[i]));
		}
		if (objectTypes!=null && objectTypes.length>0) {
			int numObjs = objectTypes.length;
			this.objectTypes = new ArrayList<KMIPDataEnumeration>(numObjs);
			for (int i=0; i<numObjs; i++)
				this.objectTypes.add(new KMIPDataEnumeration(4325463, objectTypes[i]));
		}
		if (vendorIdentification!=null) {
			this.vendorIdentification = new KMIPDataTextString(4325533, vendorIdentification);
		}
		if (serverInformation!=null) {
			// The supplied structure is stored as is, not copied, so the tag change below also
			// alters the caller's object.
			this.serverInformation = serverInformation;
			// force the Server Information tag onto the supplied structure
			if (4325512 != this.serverInformation.getTag()) {
				logger.error(MessageFormat.format(Messages.getString("KMIPQueryResponse.0"),
						Utilities.intToHex(this.serverInformation.getTag()))); //$NON-NLS-1$
				// Any other tag is logged as an error and overwritten, so the structure always
				// encodes under the Server Information tag.
				this.serverInformation.setTag(4325512);
			}
		}
		if (applicationNamespaces!=null && applicationNamespaces.length>0) {
			int numNamespaces = applicationNamespaces.length;
			this.applicationNamespaces = new ArrayList<KMIPDataTextString>(numNamespaces);
			for (int i=0; i<numNamespaces; i++)
				this.applicationNamespaces.add(new KMIPDataTextString(4325379, applicationNamespaces[i]));
		}
	}
	
	public KMIPQueryResponse(ArrayList<KMIPDataTypeObject> dtos, int i_object, int size) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), this.isRequest()));
		
		// Walks items from i_object up to size, skipping null entries with a debug message.
		while(i_object<size) {
			KMIPDataTypeObject dto = dtos.get(i_object++);
			if (dto==null){
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int dtTag = dto.getTag();
			switch (dtTag) 
			{
				// Operations, object types and namespaces may repeat, so each occurrence is
				// appended in arrival order. Vendor identification and server information are
				// single-valued and go through writeValue.
				case 4325468: // Operation
					if (operations==null)
						operations = new ArrayList<KMIPDataEnumeration>();
					operations.add(dto.getDataEnum(dtTag));
					break;

				case 4325463: // Object Type
					if (objectTypes==null)
						objectTypes = new ArrayList<KMIPDataEnumeration>();
					objectTypes.add(dto.getDataEnum(dtTag));
					break;
					
				case 4325379: // Application Namespace
					if (applicationNamespaces==null)
						applicationNamespaces = new ArrayList<KMIPDataTextString>();
					applicationNamespaces.add(dto.getDataTextString(dtTag));
					break;
					
				case 4325533: // Vendor Identification
					if (writeValue(vendorIdentification, dtTag)) {
						vendorIdentification = dto.getDataTextString(dtTag);
					}
					break;
					
				case 4325512: // Server Information
					if (writeValue(serverInformation, dtTag)) {
						serverInformation = dto.getDataStruct(dtTag);
					}
					break;
					
				default:
					handleUnrecognized(dto);
			}
		}
	}

	public int[] getOperations() {
		// Unpacks the stored enumerations into a fresh int array on each call; an absent or empty
		// list gives null.
		if (operations==null || operations.size()==0) {
			return null;
		}
		int[] allOperations = new int[operations.size()];
		for(int i=0; i<allOperations.length; i++){
			allOperations[i] = operations.get(i).getValue();
		}
		return allOperations;
	}
	
	public int[] getObjectTypes() {
		if (objectTypes==null || objectTypes.size()==0) {
			return null;
		}
		int[] allObjects = new int[objectTypes.size()];
		for(int i=0; i<allObjects.length; i++){
			allObjects[i] = objectTypes.get(i).getValue();
		}
		return allObjects;
	}
	public String getVendorIdentification() {
		if (vendorIdentification==null)
			return null;
		return vendorIdentification.getValue();
	}
	public String[] getApplicationNamespaces() {
		if (applicationNamespaces==null || applicationNamespaces.size()==0)
			return null;
		String[] allNamespaces = new String[applicationNamespaces.size()];
		for (int i=0; i<allNamespaces.length; i++) {
			allNamespaces[i] = applicationNamespaces.get(i).getValue();
		}
		return allNamespaces;
	}
	/**
	 * Returns the stored structure itself, not a copy.
	 */
	public KMIPDataStruct getServerInformation() {
		return serverInformation;
	}	

	@Override
	public int getOperation() {
		return 24;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		
		ArrayList<KMIPDataTypeObject> dtos = new ArrayList<KMIPDataTypeObject>();

		// Order on the wire: all operations, all object types, vendor identification, server
		// information, then all namespaces.
		if (operations!=null && operations.size()>0){
			for(int i=0; i<operations.size(); i++){
				dtos.add(operations.get(i));
			}
		}
		if (objectTypes!=null && objectTypes.size()>0){
			for(int i=0; i<objectTypes.size(); i++){
				dtos.add(objectTypes.get(i));
			}
		}
		if (vendorIdentification!=null) {
			dtos.add(vendorIdentification);
		}
		if (serverInformation!=null) {
			dtos.add(serverInformation);
		}
		if (applicationNamespaces!=null && applicationNamespaces.size()>0){
			for(int i=0; i<applicationNamespaces.size(); i++){
				dtos.add(applicationNamespaces.get(i));
			}
		}		
		return dtos;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append("KMIPQueryResponse");
		s.append(" { ");
		// Server information is not written into this one-line summary; only the enumerations,
		// vendor identification and namespaces appear.
		if (operations!=null && operations.size()>0){
			for(int i=0; i<operations.size(); i++){
				s.append(Utilities.getVariableValueAsString(4325468, operations.get(i)));
			}
		}
		if (objectTypes!=null && objectTypes.size()>0){
			for(int i=0; i<objectTypes.size(); i++){
				s.append(Utilities.getVariableValueAsString(4325463, objectTypes.get(i)));
			}
		}
		if (vendorIdentification!=null) {
			s.append(Utilities.getVariableValueAsString(4325533, vendorIdentification));
		}
		if (applicationNamespaces!=null && applicationNamespaces.size()>0){
			for(int i=0; i<applicationNamespaces.size(); i++){
				s.append(Utilities.getVariableValueAsString(4325379, applicationNamespaces.get(i)));
			}
		}
		s.append(" } ");
		return s.toString();
	}
	
}
