package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Delete Attribute request payload (operation 15). The attribute name is the only required field;
 * the unique identifier and the index are optional and stay null when absent.
 */
public class KMIPDeleteAttributeRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPDeleteAttributeRequest.class.getName());
	
	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataTextString attributeName;
	private KMIPDataInteger attributeIndex;

	/**
	 * Initializes a <code>KMIPDeleteAttributeRequest</code> with data fields
	 * assigned based on the provided parameters.
	 * 
	 * @param uniqueIdentifier
	 * 		<br>A <code>String</code> representing the unique identifier for the
	 * 			managed object. May be <code>null</code>.
	 * @param attributeName
	 * 		<br>A <code>String</code> representing the name of the attribute to 
	 * 			be deleted. Must not be <code>null</code>.
	 * @param attributeIndex
	 * 		<br>An <code>Integer</code> representing the index of the attribute to be 
	 * deleted. May be <code>null</code>.
	 * @throws IllegalArgumentException
	 * 		<br>If the required attribute of the request payload is <code>null</code>.
	 */
	public KMIPDeleteAttributeRequest(String uniqueIdentifier, String attributeName, Integer attributeIndex)  {
		
		// The name is checked before any field is set, so a null name leaves no half-built object.
		// Unlike the list constructor, this one signals the error with IllegalArgumentException
		// rather than KMIPException.
		if(attributeName == null)
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));	
		
		if(uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		this.attributeName = new KMIPDataTextString(4325386, attributeName);
		
		if(attributeIndex != null)
			this.attributeIndex = new KMIPDataInteger(4325385, attributeIndex);


	}
	
	/**
	 * Creates a <code>KMIPDeleteAttributeRequest</code> from the members of a
	 * <code>KMIPDataStruct</code>.
	 * 
	 * @param list
	 * 		<br>An <code>ArrayList<KMIPDataTypeObject></code> containing the members of a
	 * 			<code>KMIPDataStruct</code> representing an
	 * 			<code>DeleteAttribute</code>.
	 * @param start
	 * 		<br>An <code>int</code> representing the start offset in the <code>list</code>.
	 *		 	The first <code>KMIPDataTypeObject</code> in the list should be at this offset.
	 * @param end
	 * 		<br>An <code>int</code> representing the end offset (exclusive) in the <code>list</code>.
	 * @throws KMIPException
	 * 		<br>If a member cannot be parsed or if
	 * 			the required attribute name of the request payload is missing.
	 */
	public KMIPDeleteAttributeRequest(ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException
	{
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// Members are read from the half-open range start to end and may arrive in any tag order.
		// Null members are logged and skipped, not treated as missing fields.
		for(int i=start; i<end; i++)	{
			KMIPDataTypeObject obj = list.get(i);
			if(obj == null)	{
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = obj.getTag();
			switch(tag)	{
				// A field is filled only when writeValue returns true for it, so writeValue
				// decides what happens to a repeated tag.
				case 4325524: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = obj.getDataTextString(tag); break;
				case 4325386: if (writeValue(attributeName, tag)) attributeName = obj.getDataTextString(tag); break;
				case 4325385: if (writeValue(attributeIndex, tag)) attributeIndex = obj.getDataInteger(tag); break;
				default: handleUnrecognized(obj);
			}
		}

		// The check runs after the loop, so the name may appear anywhere in the range. This
		// guarantee is what lets getAttributeName dereference without a null test.
		if(attributeName == null)	{
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));		
		}

	}
	
	/**
	 * Returns the <code>String</code> unique identifier.
	 * 
	 * @return
	 * 		<br>A <code>String</code> representing the unique identifier. May
	 * 			be <code>null</code>.
	 */
	public String getUniqueIdentifier() {
		if(uniqueIdentifier == null)
			return null;
		
		return uniqueIdentifier.getValue();
	}
	
	/**
	 * Returns the <code>String</code> attribute name.
	 * 
	 * @return
	 * 		<br>A <code>String</code> representing the attribute name.
	 */
	public String getAttributeName() {
		return attributeName.getValue();
	}
	
	public Integer getAttributeIndex() {
		if(attributeIndex == null)
			return null;
		
		return attributeIndex.getValue();
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 15;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()  {
		// Output order is identifier, name, index. Absent optional fields are left out rather than
		// added as nulls.
		ArrayList<KMIPDataTypeObject> retlist = new ArrayList<KMIPDataTypeObject>();
		
		if(uniqueIdentifier != null) 
			retlist.add(uniqueIdentifier);
		retlist.add(attributeName);
		
		if(attributeIndex != null) 
			retlist.add(attributeIndex);

		return retlist;
	}
	
	@Override
	public String toOnelineString() {
		StringBuilder ret = new StringBuilder();
		String var = KMIPDeleteAttributeRequest.class.getSimpleName();
		String ind = "";
		ret.append(var).append(" { ");
		ret.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ind));
		ret.append(Utilities.getVariableValueAsString(4325386, attributeName));
		// The index is printed only when present, while the identifier is always passed, null or
		// not.
		if(attributeIndex != null)
			ret.append(Utilities.getVariableValueAsString(4325385, attributeIndex));

		ret.append(" } ");
		return ret.toString();
	}
}
