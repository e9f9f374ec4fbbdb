/*
 * Models the request payload for operation code 2, which groups attributes into up to three
 * optional structures: common, private-key and public-key, each under its own tag. Instances come
 * from three attribute arrays or from parsing a data-object list. checkParsed validates every
 * present set against this operation, then requires either the common set or both key-specific
 * sets. getKMIPDataTypeObjects writes the sets back in common, private, public order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20CreateKeyPairRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv20CreateKeyPairRequest.class.getName());

	/**
	 * Each set is null when it was not supplied; the three sets are held separately and none is
	 * merged into another here.
	 */
	private KMIPAttributes commonAttributes;
	private KMIPAttributes privateAttributes;
	private KMIPAttributes publicAttributes;

	/**
	 * No check runs at construction, so an instance built from three null arrays is rejected only
	 * when checkParsed is called.
	 */
	public KMIPv20CreateKeyPairRequest(KMIPAttribute[] aCommonAttributes, KMIPAttribute[] aPrivateAttributes, KMIPAttribute[] aPublicAttributes) {
		super();

		if (aCommonAttributes != null)
			commonAttributes = new KMIPAttributes(4325670, aCommonAttributes);

		if (aPrivateAttributes != null)
			privateAttributes = new KMIPAttributes(4325671, aPrivateAttributes);

		if (aPublicAttributes != null)
			publicAttributes = new KMIPAttributes(4325672, aPublicAttributes);
	}

	public KMIPv20CreateKeyPairRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Each of the three tags rebuilds its set from the nested structure with the shared
		// context, but only when writeValue allows the write. Tags may arrive in any order, and
		// null entries are skipped.
		while(index < size){
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = o.getTag();
			switch(tag){ 
			case 4325670:
				if(writeValue(commonAttributes, tag)) commonAttributes = new KMIPAttributes(context, o.getDataStruct(tag));
				break;
			case 4325671:
				if(writeValue(privateAttributes, tag)) privateAttributes = new KMIPAttributes(context, o.getDataStruct(tag));
				break;
			case 4325672:
				if(writeValue(publicAttributes, tag))  publicAttributes = new KMIPAttributes(context, o.getDataStruct(tag));	        
				break;
			default:
				handleUnrecognized(context, o);
			}
		}
		return;
	}

	@Override
	public void checkParsed() throws KMIPException {

		// Attribute validation runs for every present set before the presence rule below, so an
		// invalid attribute is reported ahead of a missing set.
		if (commonAttributes != null) {
			KMIPAttribute[] aCommonAttributes = commonAttributes.getAttributes();
			if (aCommonAttributes != null) { 
				Utilities.checkAttributes(getOperation(),isRequest(), aCommonAttributes);	
			}	
		}

		if (privateAttributes != null) {
			KMIPAttribute[] aPrivateAttributes = privateAttributes.getAttributes();
			if (aPrivateAttributes != null) {
				Utilities.checkAttributes(getOperation(),isRequest(), aPrivateAttributes);	
			}	
		}

		if (publicAttributes != null) {
			KMIPAttribute[] aPublicAttributes = publicAttributes.getAttributes();
			if (aPublicAttributes != null) {
				Utilities.checkAttributes(getOperation(),isRequest(), aPublicAttributes);
			}	
		}

		// Without a common set, both key-specific sets are needed. For example, common null with
		// private set and public null throws code 7, while a common set with neither key set
		// passes.
		if (commonAttributes == null) { 
			if (privateAttributes == null || publicAttributes == null) {
				throw new KMIPException(7,  Messages.getString("KMIPCreateKeyPairRequest.0")); //$NON-NLS-1$
			}
		}	
	}

	public KMIPAttribute[] getCommonAttributes() throws KMIPException {
		if (commonAttributes == null) return null;
		return commonAttributes.getAttributes();
	}

	public KMIPAttribute[] getPrivateKeyAttributes() throws KMIPException {
		if (privateAttributes == null) return null;
		return privateAttributes.getAttributes();
	}

	public KMIPAttribute[] getPublicKeyAttributes() throws KMIPException {
		if (publicAttributes == null) return null;
		return publicAttributes.getAttributes();
	}

	@Override
	public int getOperation() {
		return 2;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// Absent sets are omitted, so an instance built from three nulls yields an empty list.
		if (commonAttributes != null)	o.add(commonAttributes.getKMIPDataTypeObject());
		if (privateAttributes != null)	o.add(privateAttributes.getKMIPDataTypeObject());
		if (publicAttributes != null)	o.add(publicAttributes.getKMIPDataTypeObject());
		return o;
	}

	@Override
	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CreateKeyPairRequest");
		sb.append(" { ");
		if (commonAttributes != null)
			sb.append(Utilities.getVariableValueAsString(4325670, commonAttributes.getKMIPDataTypeObject())); 
		if (privateAttributes != null)
			sb.append(Utilities.getVariableValueAsString(4325671, privateAttributes.getKMIPDataTypeObject())); 
		if (publicAttributes != null) 
			sb.append(Utilities.getVariableValueAsString(4325672, publicAttributes.getKMIPDataTypeObject()));
		sb.append(" } ");
		return sb.toString();
	}
}
