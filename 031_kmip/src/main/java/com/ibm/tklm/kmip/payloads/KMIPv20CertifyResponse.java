/*
 * Carries the response payload for operation code 6, holding one text identifier under tag
 * 4325524. It is constructed from a caller-supplied identifier or by parsing a list of data
 * objects. checkParsed rejects a parse that found no identifier, throwing code 7 with a message
 * from Messages.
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

public class KMIPv20CertifyResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPv20CertifyResponse.class.getName());

	private KMIPDataTextString uniqueIdentifier;	

	/**
	 * 
	 * @param aCertificateID
	 * @throws KMIPException
	 */
	public KMIPv20CertifyResponse(String aCertificateID) throws KMIPException {

		// A null argument leaves the field unset.
		if (aCertificateID != null)	uniqueIdentifier = new KMIPDataTextString (4325524, aCertificateID);

	}

	/**
	 * 
	 * @param context
	 * @param v
	 * @param index
	 * @param size
	 * @throws KMIPException
	 */
	public KMIPv20CertifyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException	{

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Scans entries from index up to size. Null entries are logged and skipped, a repeated
		// identifier is stored only when writeValue allows it, and other tags go to
		// handleUnrecognized.
		while(index < size){
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = o.getTag();
			switch(tag){
			case 4325524:    // KMIP Tag: 0x420094
			    if (writeValue (uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);		         
				break;
			default:
				handleUnrecognized(context, o);
			}
		}			
		
	}

	@Override
	public void checkParsed() throws KMIPException {

		if (uniqueIdentifier == null)
			throw new KMIPException(7, 
					Messages.getString("KMIPCertifyResponse.0")); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return the Certificate ID
	 */
	public String getUniqueIdentifier() {

		if (uniqueIdentifier == null) return null;
		
		return uniqueIdentifier.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>(3);
		// The identifier is added without a check, so the list always has exactly one entry.
		o.add (uniqueIdentifier);
		return o;
	}

	@Override
	public int getOperation() {        
		return 6;
	}

    @Override
	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CertifyResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
		sb.append(" } ");
		return sb.toString();
	}
}
