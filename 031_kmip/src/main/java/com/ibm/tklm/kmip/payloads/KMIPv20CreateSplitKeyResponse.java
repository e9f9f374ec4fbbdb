/*
 * Holds the response payload for operation code 40: a list of unique-identifier text strings, all
 * carrying the same tag. The first constructor wraps plain strings, and the parsing constructor
 * collects every matching item. getUniqueIdentifiers and getKMIPDataTypeObjects then unwrap or
 * emit them in list order.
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

public class KMIPv20CreateSplitKeyResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv20CreateSplitKeyResponse.class.getName());
	
	private ArrayList<KMIPDataTextString> uniqueIdentifiers;
	
	/**
	 * A null or empty list leaves uniqueIdentifiers null, so getUniqueIdentifiers later returns
	 * null rather than an empty array.
	 */
	public KMIPv20CreateSplitKeyResponse(Integer aObjectType, ArrayList<String> aUniqueIdentifiers) throws KMIPException {
		
		if(aUniqueIdentifiers != null && aUniqueIdentifiers.size() > 0) {
			uniqueIdentifiers = new ArrayList<KMIPDataTextString>(aUniqueIdentifiers.size());
			for(int i = 0; i<aUniqueIdentifiers.size(); i++) {
				uniqueIdentifiers.add(new KMIPDataTextString(4325524, aUniqueIdentifiers.get(i)));
			}
		}
		
	}
	
	public KMIPv20CreateSplitKeyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Unlike the single-value payloads, every item with the identifier tag is appended without
		// a writeValue check. Repeats therefore accumulate in arrival order, and the list is
		// created on the first match.
		while(index < size) {
			KMIPDataTypeObject o = v.get(index++);

			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();

			switch (tag) {
			case 4325524:
				if(uniqueIdentifiers == null)
					uniqueIdentifiers = new ArrayList<KMIPDataTextString>();
				uniqueIdentifiers.add(o.getDataTextString(tag));
				break;
			default:
				this.handleUnrecognized(context, o);
			}
		}
	}
	
	@Override
	public void checkParsed() throws KMIPException {
		
		
	}
	
	/**
	 * Copies the values into a new array in list order. For example, two parsed identifiers give a
	 * two-element array, and none gives null.
	 */
	public String[] getUniqueIdentifiers() {
		
		String[] answers = null;
		if(uniqueIdentifiers != null) {
			answers = new String[uniqueIdentifiers.size()];
			for(int i=0; i<uniqueIdentifiers.size(); i++) {
				answers[i] = uniqueIdentifiers.get(i).getValue();
			}
		}
		
		return answers;
	}
	
	/**
	 * Emits the stored tagged strings themselves, one item per identifier, and an empty list when
	 * there are none.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		
		if(uniqueIdentifiers != null) {
			for(int i=0; i<uniqueIdentifiers.size(); i++) {
				o.add(uniqueIdentifiers.get(i));
			}
		}
		return o;
	}
	
	@Override
	public int getOperation() {
		return 40;
	}
	
	/**
	 * Appends one entry per identifier, so a payload without identifiers prints only the opening
	 * and closing braces.
	 */
	@Override
	public String toOnelineString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CreateSplitKeyResponse");
		sb.append(" { ");
		
		if(uniqueIdentifiers != null) {
			for(int i=0; i<uniqueIdentifiers.size(); i++)
				sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifiers.get(i)));
		}
		
		sb.append(" } ");
		
		return sb.toString();
		

	}

}
