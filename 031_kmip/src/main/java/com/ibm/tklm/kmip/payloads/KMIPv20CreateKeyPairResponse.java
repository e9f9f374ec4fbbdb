/*
 * Represents the response payload for operation code 2, holding the identifiers of the created
 * private and public keys. The constructor wraps both strings under their key-specific tags.
 * Parsing accepts those tags and also the generic identifier tag 4325524, which fills whichever
 * slot is still empty. checkParsed demands both identifiers, and serialization puts the private
 * identifier first.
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

public class KMIPv20CreateKeyPairResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv20CreateKeyPairResponse.class.getName());

	private KMIPDataTextString uniqueIdentifierPublic;
	private KMIPDataTextString uniqueIdentifierPrivate;

	public KMIPv20CreateKeyPairResponse(String aUniqueIdentifierPrivate, String aUniqueIdentifierPublic) throws KMIPException {

		// Both strings are wrapped without a null check: the private identifier is tagged 4325478
		// and the public one 4325487.
		uniqueIdentifierPrivate = new KMIPDataTextString(4325478, aUniqueIdentifierPrivate);
		uniqueIdentifierPublic = new KMIPDataTextString(4325487, aUniqueIdentifierPublic);
	}

	/**
	 * @param context
	 * @param v
	 * @param index
	 * @param size
	 * @throws KMIPException 
	 */
	public KMIPv20CreateKeyPairResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		while(index < size){

			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = o.getTag();
			switch(tag){
			// Because slots are filled by emptiness, a specific private tag seen earlier makes the
			// first generic identifier land in the public slot. For example, tag 4325478 "P"
			// followed by 4325524 "Q" gives private P and public Q, and any further generic tag
			// then throws.
			case 4325524:    // KMIP Tag: 0x420094
				// Generic Unique Identifiers are accepted as well: the first one
				// is taken as the private key and the second as the public key;
				// a third one is rejected.
				if(uniqueIdentifierPrivate == null){
					uniqueIdentifierPrivate = o.getDataTextString(tag);
				}
				else if(uniqueIdentifierPublic == null){
					uniqueIdentifierPublic = o.getDataTextString(tag);
				}
				else {
					throw new KMIPException (7, Messages.getString("KMIPCreateKeyPairResponse.2")); //$NON-NLS-1$
				}

				break;
			case 4325478:
				// If a generic tag has already filled this slot, writeValue decides against that
				// existing value whether a later specific tag may replace it.
				if (writeValue(uniqueIdentifierPrivate, tag))	uniqueIdentifierPrivate = o.getDataTextString(tag);	        
				break;
			case 4325487:
				if(writeValue(uniqueIdentifierPublic, tag))  uniqueIdentifierPublic = o.getDataTextString(tag);
				break;
			default:
				handleUnrecognized(context, o);
			}
		}        
		return;
	}

	@Override
	public void checkParsed() throws KMIPException {
		// The public identifier is checked first, so when both are missing the public-key message
		// is the one thrown.
		if (uniqueIdentifierPublic == null) {
			throw new KMIPException (7, "Unique Identifier of Public Key is null");
		}
		if (uniqueIdentifierPrivate == null) {
			throw new KMIPException (7, "Unique Identifier of Private Key is null");
		}
	}

	public String getPublicKeyUniqueIdentifier(){
		if (uniqueIdentifierPublic == null) return null;
		return uniqueIdentifierPublic.getValue();
	}

	public String getPrivateKeyUniqueIdentifier(){
		if (uniqueIdentifierPrivate == null) return null;
		return uniqueIdentifierPrivate.getValue();
	}

	@Override
	public int getOperation(){        

		return 2;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException{
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// The private identifier is emitted before the public one; a slot left null is omitted.
		if (uniqueIdentifierPrivate != null)	o.add (uniqueIdentifierPrivate);
		if (uniqueIdentifierPublic != null)	o.add (uniqueIdentifierPublic);
		return o;
	}

	@Override
	public String toOnelineString()
	{

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CreateKeyPairResponse");
		sb.append(" { ");
		// The labels use the key-specific tags even for values that were parsed under the generic
		// tag.
		sb.append(Utilities.getVariableValueAsString(4325478, uniqueIdentifierPrivate));
		sb.append(Utilities.getVariableValueAsString(4325487, uniqueIdentifierPublic));
		sb.append(" } ");
		return sb.toString();
	}
}
