/*
 * Models an encrypt request that adds one optional octet-string field, the additional
 * authenticated data, to the inherited encrypt request. The value constructor wraps a non-null
 * byte array under the field's tag. The parsing constructor lets the superclass parse the decoded
 * objects and then scans the same range for that tag. Serialization and the one-line summary both
 * put the inherited fields first and this field last, skipping it when absent, and the getter
 * returns its raw bytes or null.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv14EncryptRequest extends KMIPv13EncryptRequest
{

	private static Logger logger = Logger.getLogger(KMIPv14EncryptRequest.class.getName());
	
    /**
     * Null means no additional data was supplied or parsed, and the field is then left out of all
     * output.
     */
    protected KMIPDataOctetString authenticatedEncryptionAdditionalData;

    public KMIPv14EncryptRequest(String keyUuid, CryptographicParametersv12 aCParams, byte[] data, byte[] ivCounterNonce, byte[] aCorrelationValue, boolean anInitIndicator, boolean anFinalIndicator, byte[] authenticatedEncryptionAdditionalData) {
        super(keyUuid, aCParams, data, ivCounterNonce, aCorrelationValue, anInitIndicator, anFinalIndicator);
        // Null input leaves the field unset rather than creating an empty octet string.
        if (authenticatedEncryptionAdditionalData != null) {
            this.authenticatedEncryptionAdditionalData = new KMIPDataOctetString(4325630, authenticatedEncryptionAdditionalData);
        }
    }

	public KMIPv14EncryptRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
    	logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
        // Entries are read from index up to size; null entries are logged and skipped so one gap
        // does not stop the scan.
        while(index < size) {
        	KMIPDataTypeObject o = v.get(index++);
        	if (o == null) {
        		logger.debug(KMIPText.getParsedObjectIsNullText());
        		continue;
        	}
        	int tag = o.getTag();
    		switch(tag) {
    		case 4325630:
    			// writeValue gates the assignment against the field's current value, so repeated
    			// entries for this tag follow its rules.
    			if (writeValue(authenticatedEncryptionAdditionalData,tag)) {
    				authenticatedEncryptionAdditionalData = o.getDataOctetString(tag);
    			}
    			break;
    		// Tags not matched here are passed to handleUnrecognized together with the context.
    		default:
    			handleUnrecognized(context, o);
    			break;
    		}
        }
    }

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Extends the inherited list, keeping the superclass order and adding the additional data
		// at the end.
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
    	if (authenticatedEncryptionAdditionalData != null) {
    		o.add(authenticatedEncryptionAdditionalData);
    	}
        return o;
    }

	/**
	 * Prints each non-null field in the same order as the decrypt request's summary, without the
	 * authentication tag entry. For example, a request holding only an identifier and data yields
	 * the class name followed by just those two entries between braces.
	 */
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
    	sb.append("KMIPv14EncryptRequest");
    	sb.append(" { ");
    	if (uniqueIdentifier != null) {
    		sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier));
    	}
    	if (cParams != null) {
    		sb.append(Utilities.getVariableValueAsString(4325419,cParams.getKMIPData()));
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
    	if (initIndicator != null) {
    		sb.append(Utilities.getVariableValueAsString(4325591, initIndicator));
    	}
    	if (finalIndicator != null) {
    		sb.append(Utilities.getVariableValueAsString(4325592, finalIndicator));
    	}
    	if (authenticatedEncryptionAdditionalData != null) {
    		sb.append(Utilities.getVariableValueAsString(4325630, authenticatedEncryptionAdditionalData));
    	}
    	sb.append(" } ");
    	return sb.toString();
		
	}

	/**
	 * Returns null when no additional data is held, otherwise the wrapper's value.
	 */
	public byte[] getAuthenticatedEncryptionAdditionalData() {
        byte[] answer = null;
        if (this.authenticatedEncryptionAdditionalData != null) {
           answer =  authenticatedEncryptionAdditionalData.getValue();
        }
        return answer;
    }

}
