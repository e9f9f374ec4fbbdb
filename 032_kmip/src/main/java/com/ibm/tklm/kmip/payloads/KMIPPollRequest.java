package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * KMIP Poll Request Payload Object
 * 
 */

public class KMIPPollRequest extends KMIPRequestPayload
{	
    private static Logger logger = Logger.getLogger(KMIPPollRequest.class.getName());
    private KMIPDataOctetString asynchCorrelationValue;

    /**
     * Creates a Poll Request payload object with an AsynchronousCorrelationValue 
     * 
     * @param asychCorrelationValue the asynch correlation Value of a pending request 
     */

    public KMIPPollRequest(byte[] asychCorrelationValue)
    {
        // This building path throws an unchecked IllegalArgumentException. The parsing constructor
        // reports the same missing field as KMIPException code 7.
        if(asychCorrelationValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
        }

        // This tag must equal the case label in the parsing switch below, or a built request will
        // not parse back.
        this.asynchCorrelationValue = new KMIPDataOctetString(4325382,asychCorrelationValue);
    }

    /**
     * Parses payload elements to populate the Poll Request Payload.
     * 
     *  @param elements a list of all decoded KMIPDataTypeObject elements within the payload
     *  @param start the first index within elements to parse
     *  @param end the last index + 1 within elements to parse
     */

    public KMIPPollRequest(ArrayList<KMIPDataTypeObject> elements, int start, int end) throws KMIPException
    {
        // getOperation() is called before the field is set. It is safe only because it returns a
        // constant.
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // Only indices start to end-1 are read. Null elements are logged and skipped.
        for (int i = start; i < end; i++) {
            KMIPDataTypeObject obj = elements.get(i);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();

            switch(tag)
            {
                case 4325382: // Asynchronous Correlation Value
                    // A repeated correlation value is resolved by writeValue: it either throws,
                    // keeps the first value, or replaces it.
                    if (writeValue(this.asynchCorrelationValue, tag)) {
                        this.asynchCorrelationValue = obj.getDataOctetString(tag);
                    }
                    break;
                default:
                    handleUnrecognized(obj);
                    break;
            }
        }
        if (this.asynchCorrelationValue == null) 
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));

        // This is logged only after the null check, because getValue() on a missing field would
        // throw.
        logger.debug(KMIPText.getFieldName("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE") + ": " + 
                Utilities.byteArrayToHexString(this.asynchCorrelationValue.getValue()));
    }

    /**
     * @return the AsynchronousCorrelationValue field value from the KMIPPollRequest object
     */
    public byte[] getAsynchronousCorrelationValue()
    {
        return this.asynchCorrelationValue.getValue();
    }

    /**
     * Get the list of KMIPTypeObjects for the KMIPPollRequest objects in the correct order based on the KMIP spec.
     */
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() 
    {
        // The capacity is 1 because exactly one element is ever added.
        ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>(1);
        list.add(this.asynchCorrelationValue);
        return(list);
    }

    /**
     * @return operation this payload supports
     */
    public int getOperation()
    {
        return(26);
    }   

    /**
     * returns the Payload structure as 1 line of output string.
     */
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPPollRequest");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325382, this.asynchCorrelationValue, ""));
        sb.append(" } ");
        return(sb.toString());

    }
}
