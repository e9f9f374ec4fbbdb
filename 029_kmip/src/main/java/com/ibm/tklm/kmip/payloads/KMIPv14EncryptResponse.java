/*
 * Models an encrypt response that adds one optional octet-string field, the authentication tag, to
 * the inherited encrypt response. The value constructor wraps a non-null tag array under its own
 * tag number. The parsing constructor runs the superclass parse and then scans the same slice of
 * decoded objects for that number. Serialization appends the field after the inherited objects,
 * the one-line summary lists it last, and the getter returns its bytes or null.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv14EncryptResponse extends KMIPv13EncryptResponse
{
	private static Logger logger = Logger.getLogger(KMIPv14EncryptResponse.class.getName());
    
	/**
	 * Null when the response carries no authentication tag; it is then neither serialized nor
	 * printed.
	 */
	protected KMIPDataOctetString authenticatedEncryptionTag;

    public KMIPv14EncryptResponse(String keyUuid, byte[] data, byte[] ivCounterNonce, byte[] aCorrelationValue, byte[] authenticatedEncryptionTag) {
        super(keyUuid, data, ivCounterNonce, aCorrelationValue);
        if (authenticatedEncryptionTag != null) {
        	this.authenticatedEncryptionTag = new KMIPDataOctetString(4325631, authenticatedEncryptionTag);
        }
    }

	public KMIPv14EncryptResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
        // Null list entries are logged and skipped; every other entry is matched by its tag.
        while(index < size) {
        	KMIPDataTypeObject o = v.get(index++);
        	if (o == null) {
        		logger.debug(KMIPText.getParsedObjectIsNullText());
        		continue;
        	}
        	int tag = o.getTag();
    		switch(tag) {
    		case 4325631:
    			// Assigned only when writeValue accepts the entry for this field's current state.
    			if (writeValue(authenticatedEncryptionTag,tag)) {
    				authenticatedEncryptionTag = o.getDataOctetString(tag);
    			}
    			break;
    		// Other tags are passed to handleUnrecognized, whose treatment depends on the parsing
    		// context.
    		default:
    			handleUnrecognized(context, o);
    			break;
    		}
        }
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()	throws KMIPException {
		// Appends to the superclass list, so the authentication tag, when present, always follows
		// the inherited objects.
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
    	if (authenticatedEncryptionTag != null) {
    		o.add(authenticatedEncryptionTag);
    	}
        return o;
    }

	/**
	 * Unlike the request summaries there are no cryptographic parameters or indicator entries
	 * here, and only non-null fields appear.
	 */
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
    	sb.append("KMIPv14EncryptResponse");
    	sb.append(" { ");
    	if (uniqueIdentifier != null) {
    		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier));
    	}
    	if (dataBytes != null) {
    		sb.append(Utilities.getVariableValueAsString(4325570,dataBytes));
    	}
    	if (ivCounterNonceBytes != null) {
    		sb.append(Utilities.getVariableValueAsString(4325437, ivCounterNonceBytes));
    	}
    	if (correlationValue != null) {
    		sb.append(Utilities.getVariableValueAsString(4325590,correlationValue));
    	}
    	if (authenticatedEncryptionTag != null) {
    		sb.append(Utilities.getVariableValueAsString(4325631,authenticatedEncryptionTag));
    	}
    	sb.append(" } ");
    	return sb.toString();
	}

	/**
	 * Returns the held bytes, or null when the field is unset.
	 */
	public byte[] getAuthenticatedEncryptionTag() {
        byte[] answer = null;
        if (this.authenticatedEncryptionTag != null) {
           answer =  authenticatedEncryptionTag.getValue();
        }
        return answer;
    }

}
