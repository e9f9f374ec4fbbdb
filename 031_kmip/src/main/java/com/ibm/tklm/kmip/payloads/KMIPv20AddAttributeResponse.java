/*
 * Represents the response payload for operation code 13, which carries one optional text
 * identifier under tag 4325524. It is built either from a caller's string or by scanning a parsed
 * list of data objects. checkParsed then requires the identifier to be present.
 * getKMIPDataTypeObjects and toOnelineString turn the stored object back into wire objects or a
 * log line.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20AddAttributeResponse extends KMIPResponsePayload 
{

	private static Logger logger = Logger.getLogger(KMIPv20AddAttributeRequest.class.getName());

	private KMIPDataTextString uniqueIdentifier;

	public KMIPv20AddAttributeResponse(String aUniqueIdentifier) throws KMIPException 
	{

		// A null argument leaves the field null, so a response built this way fails checkParsed
		// and serializes to an empty list.
		if (aUniqueIdentifier != null)	uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
	} 

	public KMIPv20AddAttributeResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException	{

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Scans v from index up to but not including size. index is a local copy, so the caller's
		// position does not move. Null entries are logged and skipped, and any tag other than
		// 4325524 goes to handleUnrecognized.
		while(index < size){
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch(tag){
            case 4325524:
				// The parsed value replaces the field only when writeValue accepts the write,
				// given the current value and the tag.
				if(writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
				
			default:
				handleUnrecognized(context, o);
			}
		}
	}

	@Override
	public void checkParsed() throws KMIPException	{
		if (uniqueIdentifier == null)	throw new KMIPException (7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
	}

	public String getUniqueIdentifier()	{
		if (uniqueIdentifier == null) return null;
		return uniqueIdentifier.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {

		ArrayList<KMIPDataTypeObject> a = new ArrayList<KMIPDataTypeObject>(); 

		// An unset identifier is left out rather than added, so the result is then an empty list.
		if (uniqueIdentifier != null) a.add(uniqueIdentifier);

		return a;
	}

	@Override
	public int getOperation() {
		return 13;
	}

	@Override
	public String toOnelineString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20AddAttributeResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier , ""));
		sb.append(" } ");
		return sb.toString();
	}
}
