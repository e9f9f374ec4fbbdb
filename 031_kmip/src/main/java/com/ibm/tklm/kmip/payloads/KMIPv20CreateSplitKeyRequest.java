/*
 * Holds the request payload for operation code 40. Its fields are object type, an optional unique
 * identifier, a part count, a threshold count, a split method, an optional prime field size and an
 * attributes structure. Values come either from the first constructor or from the parsing
 * constructor. checkParsed requires the object type and the attributes structure, and
 * getKMIPDataTypeObjects writes the fields out in a fixed order. The fields are protected, so
 * subclasses in this package hierarchy can read or replace them directly.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20CreateSplitKeyRequest extends KMIPRequestPayload {
	
	private static Logger logger = Logger.getLogger(KMIPv20CreateSplitKeyRequest.class.getName());
	
	protected KMIPDataEnumeration objectType;
	protected KMIPDataTextString uniqueIdentifier;
	protected KMIPDataInteger splitKeyPartCount;
	protected KMIPDataInteger splitKeyThresholdCount;
	protected KMIPDataEnumeration splitKeyMethodType;
	protected KMIPDataInteger primeFieldSize;
	protected KMIPAttributes Attributes;
	
	/**
	 * Each null argument leaves its field null. The split method is stored before the counts here,
	 * but encoding puts the counts first, so the assignment order has no effect on the output.
	 */
	public KMIPv20CreateSplitKeyRequest(Integer aObjectType, String aUniqueIdentifier, Integer aSplitKeyPartCount,
						Integer aSplitKeyThresholdCount, Integer aSplitKeyMethodType, Integer aPrimeFieldSize,Name[] templates, 
						KMIPAttribute[] attributes) {
        if (aObjectType != null)
			objectType = new KMIPDataEnumeration(4325463, aObjectType);
		
        if(aUniqueIdentifier != null)
        	uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        
        if(aSplitKeyMethodType != null)
        	splitKeyMethodType = new KMIPDataEnumeration(4325514, aSplitKeyMethodType);
        
        if(aSplitKeyPartCount != null)
        	splitKeyPartCount = new KMIPDataInteger(4325515, aSplitKeyPartCount);
        
        if (aSplitKeyThresholdCount != null)
        	splitKeyThresholdCount = new KMIPDataInteger(4325516, aSplitKeyThresholdCount);
        
        if (aPrimeFieldSize != null)
        	primeFieldSize = new KMIPDataInteger(4325474, aPrimeFieldSize);
        
        if((templates != null) || (attributes != null))
        	Attributes = new KMIPAttributes(4325669, attributes);
	}
	
	public KMIPv20CreateSplitKeyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Scans entries index through size minus one, and logs and skips null entries. The seven
		// known tags may arrive in any order. Each is stored only when writeValue allows it, given
		// the field's current value, and any other tag goes to handleUnrecognized.
		while(index < size) {
			KMIPDataTypeObject o = v.get(index++);

			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();

			switch (tag) {
			case 4325463:
				if (this.writeValue(objectType, tag))
					objectType = o.getDataEnum(tag);
				break;
				
			case 4325524:
				if(this.writeValue(uniqueIdentifier, tag))
					uniqueIdentifier = o.getDataTextString(tag);
				break;
				
			case 4325514:
				if(this.writeValue(splitKeyMethodType,tag))
					splitKeyMethodType = o.getDataEnum(tag);
				break;
				
			case 4325515:
				if(this.writeValue(splitKeyPartCount, tag))
					splitKeyPartCount = o.getDataInteger(tag);
				break;
				
			case 4325516:
				if(this.writeValue(splitKeyThresholdCount, tag))
					splitKeyThresholdCount = o.getDataInteger(tag);
				break;
				
			case 4325474:
				if(this.writeValue(primeFieldSize, tag))
					primeFieldSize = o.getDataInteger(tag);
				break;
				
			case 4325669:
				if (this.writeValue(Attributes,tag))
					Attributes = new KMIPAttributes(context, o.getDataStruct(tag));
				break;
				
			default:
				this.handleUnrecognized(context, o);
			}

		}
		
	}
	
	/**
	 * The object type and the attributes structure are both required. Individual attributes are
	 * then validated for this operation and the request direction, but only when the structure
	 * yields a non-null array.
	 */
	@Override
	public void checkParsed() throws KMIPException {
		if(objectType == null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}
		
		if(Attributes == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
		}
		
		KMIPAttribute[] attributes = Attributes.getAttributes();
		if(attributes != null)
			Utilities.checkAttributes(getOperation(), isRequest(), attributes);		
	}
	
	public Integer getObjectType() {

		if (objectType == null)
			return null;

		return objectType.getValue();

	}
	
	/**
	 * Returns null when no attributes structure exists, so callers must handle null rather than an
	 * empty array.
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if(Attributes != null)
			return Attributes.getAttributes();
		return null;	
	}

	/**
	 * Emits the object type, the identifier if set, the part count, the threshold count, the
	 * method, the prime field size if set, and then the attributes. The order here, not the order
	 * in which items were parsed, decides the encoded sequence.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		
		o.add(objectType);
		
		if(uniqueIdentifier != null)
			o.add(uniqueIdentifier);
		
		o.add(splitKeyPartCount);
		
		o.add(splitKeyThresholdCount);
		
		o.add(splitKeyMethodType);

		if(primeFieldSize != null)
			o.add(primeFieldSize);
		
		// Without an attributes structure, an empty structure tagged 4325521 takes its place, so
		// the list still ends with a structure item.
		if(Attributes == null) {
			o.add(new KMIPDataStruct(4325521, null, null));
		   }
		   else {
			o.add(Attributes.getKMIPDataTypeObject());
		   }
		
		return o;
	}

	@Override
	public int getOperation() {
		return 40;
	}

	
	/**
	 * Logs fields in the same order as encoding. The two counts are always printed, while the
	 * identifier, method, prime field size and attributes appear only when set.
	 */
	@Override
	public String toOnelineString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CreateSplitKeyRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325463,objectType, ""));

		if(uniqueIdentifier != null)
			sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
		
		sb.append(Utilities.getVariableValueAsString(4325515, splitKeyPartCount, ""));
		
		sb.append(Utilities.getVariableValueAsString(4325516, splitKeyThresholdCount, ""));
		
		if(splitKeyMethodType != null)
			sb.append(Utilities.getVariableValueAsString(4325514, splitKeyMethodType, ""));

		if(primeFieldSize != null)
			sb.append(Utilities.getVariableValueAsString(4325474, primeFieldSize, ""));
		
		if(Attributes != null)
			sb.append(Attributes.toOnelineString());
		sb.append(" } ");

		return sb.toString();


	}

}
