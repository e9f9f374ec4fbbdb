package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Delete Attribute response payload (operation 15). Both constructors require the unique
 * identifier and the attribute struct, so the getters and getKMIPDataTypeObjects can rely on both
 * being set.
 */
public class KMIPDeleteAttributeResponse extends KMIPResponsePayload {
    private static Logger logger = Logger.getLogger(KMIPDeleteAttributeResponse.class.getName());


	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataStruct attributes;
	
	/**
	 * Initializes a <code>KMIPDeleteAttributeResponse</code> with data fields assigned based on the
	 * provided parameters.
	 * 
	 * @param uniqueIdentifier
	 * 		<br>A <code>String</code> representing the unique identifier for the managed object.
	 * 			Must not be <code>null</code>. 
	 * @param attributes
	 * 		<br>A <code>KMIPAttribute</code> representing the deleted attribute.
	 * 			Must not be <code>null</code>.
	 * 
	 * @throws KMIPException
	 * 		<br>If any of the arguments is <code>null</code>.
	 */
	public KMIPDeleteAttributeResponse(String uniqueIdentifier, KMIPAttribute attributes) throws KMIPException {
		// The identifier is checked first, so when both arguments are null the error names the
		// unique identifier.
		if(uniqueIdentifier == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));	
		
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		
		if(attributes == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));	
		
		// Only the attribute's struct form is kept. getAttribute builds a new KMIPAttribute from
		// it on every call.
		this.attributes = attributes.getAttributeStruct();
	}
	
	/**
	 * Creates a <code>KMIPDeleteAttributeResponse</code> from the members of a 
	 * <code>KMIPDataStruct</code>.
	 * 
	 * @param list
	 * 		<br>An <code>ArrayList<KMIPDataTypeObject></code> containing
	 * 		 	the members of a <code>KMIPDataStruct</code> representing a
	 * 			<code>DeleteAttributeResponse</code>.
	 * @param start
	 * 		<br>An <code>int</code> representing the start offset in the <code>list</code>.
	 *		 	The first <code>KMIPDataTypeObject</code> in the list should be at this offset.
	 * @param end
	 * 		<br>An <code>int</code> representing the end offset (exclusive) in the <code>list</code>.
	 * @throws KMIPException
	 * 		<br>If a member cannot be parsed or if the unique identifier
	 * 			or the attribute is missing.
	 */
	public KMIPDeleteAttributeResponse(ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Tags may come in any order, and null members are skipped. The required-field checks
		// follow the loop, so a field counts as missing only after the whole range has been read.
		for(int i=start; i<end; i++)	{
			KMIPDataTypeObject obj = list.get(i);
			if(obj == null)	{
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = obj.getTag();
			switch(tag)	{
				case 4325524: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = obj.getDataTextString(tag); break;
				case 4325384: if (writeValue(attributes, tag)) attributes = obj.getDataStruct(tag); break;
				default: handleUnrecognized(obj);
			}
		}

		if(uniqueIdentifier == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

		if(attributes == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
		

	}
	
	/**
	 * Returns the <code>String</code> unique identifier.
	 * 
	 * @return
	 * 		<br>A <code>String</code> representing the unique identifier.
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier.getValue();
	}
	
	/**
	 * Returns the deleted attribute.
	 * 
	 * @return
	 * 		<br>A <code>KMIPAttribute</code> representing the attribute, or
	 * 			<code>null</code> if none is set.
	 * @throws KMIPException 
	 */
	public KMIPAttribute getAttribute() throws KMIPException {
		if(attributes == null)
			return null;
		
		return new KMIPAttribute(this.attributes);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 15;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		ArrayList<KMIPDataTypeObject> retlist = new ArrayList<KMIPDataTypeObject>();
		
		// Both entries are added without null checks because neither constructor finishes without
		// them. The order is identifier, then attribute.
		retlist.add(uniqueIdentifier);
		retlist.add(attributes);

		return retlist;
	}

	@Override
	public String toOnelineString() {
		StringBuilder ret = new StringBuilder();
		String var = KMIPDeleteAttributeResponse.class.getSimpleName();
		String ind = "";
		ret.append(var).append(" { ");
		ret.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ind));
		ret.append(Utilities.getVariableValueAsString(4325384, attributes));

		ret.append(" } ");
		return ret.toString();
	}

}
