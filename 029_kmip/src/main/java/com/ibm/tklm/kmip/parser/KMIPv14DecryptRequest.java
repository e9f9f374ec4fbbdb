/*
 * Models a decrypt request payload that adds two optional octet-string fields, additional
 * authenticated data and an authentication tag, to the inherited decrypt request. An instance is
 * built either from byte arrays, where each non-null array is wrapped under its own tag, or from a
 * list of decoded tagged objects. In the second case the superclass constructor runs first, and
 * this class then picks out the two extra tags. getKMIPDataTypeObjects appends the two fields
 * after the inherited ones, and the getters return the raw bytes or null when a field was never
 * set.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptRequest;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv14DecryptRequest extends KMIPv13DecryptRequest {

	private static Logger logger = Logger.getLogger(KMIPv14DecryptRequest.class.getName());
	
    /**
     * Stays null unless it is passed to the constructor or found while parsing; every method here
     * checks for null before using it.
     */
    protected KMIPDataOctetString authenticatedEncryptionAdditionalData;
    protected KMIPDataOctetString authenticatedEncryptionTag;

    public KMIPv14DecryptRequest(String keyUuid, CryptographicParametersv12 aCParams, byte[] data, byte[] ivCounterNonce, byte[] aCorrelationValue, boolean anInitIndicator, boolean anFinalIndicator, byte[] authenticatedEncryptionAdditionalData, byte[] authenticatedEncryptionTag) {
        super(keyUuid, aCParams, data, ivCounterNonce, aCorrelationValue, anInitIndicator, anFinalIndicator);
        // A null argument leaves the field null, so the field is left out of serialization and of
        // the one-line string rather than being sent as an empty value.
        if (authenticatedEncryptionAdditionalData != null) {
        	this.authenticatedEncryptionAdditionalData = new KMIPDataOctetString(4325630, authenticatedEncryptionAdditionalData);
        }
        if (authenticatedEncryptionTag != null) {
        	this.authenticatedEncryptionTag = new KMIPDataOctetString(4325631, authenticatedEncryptionTag);
        }
    }

	public KMIPv14DecryptRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
        // Walks the entries from index up to size, the same range handed to the superclass
        // constructor; null entries are logged and skipped so one gap does not end the scan.
        while(index < size) {
        	KMIPDataTypeObject o = v.get(index++);
        	if (o == null) {
        		logger.debug(KMIPText.getParsedObjectIsNullText());
        		continue;
        	}
        	int tag = o.getTag();
    		switch(tag) {
    		case 4325630:
    			// The parsed value is stored only when writeValue accepts it for the field's
    			// current value and this tag, so a repeated entry is handled by writeValue's
    			// rules.
    			if (writeValue(authenticatedEncryptionAdditionalData,tag)) {
    				authenticatedEncryptionAdditionalData = o.getDataOctetString(tag);
    			}
    			break;
    		case 4325631:
    			if (writeValue(authenticatedEncryptionTag,tag)) {
    				authenticatedEncryptionTag = o.getDataOctetString(tag);
    			}
    			break;
    		// Any other tag goes to handleUnrecognized, which uses the context to decide how an
    		// unexpected entry is treated.
    		default:
    			handleUnrecognized(context, o);
    			break;
    		}
        }
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()	throws KMIPException {
		// Starts from the list built by the superclass and appends the additional data and then
		// the authentication tag, each only when present.
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
    	if (authenticatedEncryptionAdditionalData != null) {
    		o.add(authenticatedEncryptionAdditionalData);
    	}
    	if (authenticatedEncryptionTag != null) {
    		o.add(authenticatedEncryptionTag);
    	}
        return o;    
	}

	/**
	 * Builds a single-line summary of each non-null field in a fixed order, inherited fields
	 * first, each rendered by Utilities against its tag. Absent fields are left out entirely, so a
	 * request with no fields set prints only the class name and the braces.
	 */
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
    	sb.append("KMIPv14DecryptRequest");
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
    	if (authenticatedEncryptionTag != null) {
    		sb.append(Utilities.getVariableValueAsString(4325631, authenticatedEncryptionTag));
    	}
    	sb.append(" } ");
    	return sb.toString();
	}

	/**
	 * Returns the wrapper's value when additional data is held, or null when the request carries
	 * none.
	 */
	public byte[] getAuthenticatedEncryptionAdditionalData() {
        byte[] answer = null;
        if (this.authenticatedEncryptionAdditionalData != null) {
           answer =  authenticatedEncryptionAdditionalData.getValue();
        }
        return answer;
    }

	/**
	 * Returns null when no authentication tag was given or parsed.
	 */
	public byte[] getAuthenticatedEncryptionTag() {
        byte[] answer = null;
        if (this.authenticatedEncryptionTag != null) {
           answer =  authenticatedEncryptionTag.getValue();
        }
        return answer;
    }

}
