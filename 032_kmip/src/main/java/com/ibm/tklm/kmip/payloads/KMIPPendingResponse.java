package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Class for a internal Pending Response.
 *
 */


public class KMIPPendingResponse extends KMIPResponsePayload
{
    /**
     * This holds the operation and correlation value of an item answered as pending. It has no
     * encodable elements and a fixed result status.
     */
    private int operation;
    private byte[] asynchronousCorrelationValue;
    private byte[] messageID;

    /**
     * Creates an response object with an asynchronousCorrelationValue and operation code.
     * 
     * @param operation the operation code
     * @param asynchronousCorrelationValue the asynchronousCorrelationValue byte[] from a KMIPPendingException
     */

    public KMIPPendingResponse(int operation, byte[] asynchronousCorrelationValue) throws KMIPException
    {
        // Only this constructor rejects a null correlation value. The other two copy whatever
        // their source returns.
        if (asynchronousCorrelationValue == null)
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));

        this.operation = operation;
        // The array is stored by reference. Later changes to it by the caller show through
        // getAsynchronousCorrelationValue().
        this.asynchronousCorrelationValue = asynchronousCorrelationValue;
    }

    /**
     * Creates an response object with an asynchronousCorrelationValue and operation code from a KMIPPendingException.
     * 
     * @param pendingException the KMIPPendingException 
     */

    public KMIPPendingResponse(KMIPPendingException pendingException) 
    {
        this.operation = pendingException.getOperation();
        this.asynchronousCorrelationValue = pendingException.getAsynchronousCorrelationValue();
    }

    /**
     * Creates an response object with an asynchronousCorrelationValue and operation code from a KMIPBatchItem.
     * 
     * @param pendingItem the KMIPBatchItem 
     */

    public KMIPPendingResponse(KMIPBatchItem pendingItem) 
    {
        this.operation = pendingItem.getOperation();
        this.asynchronousCorrelationValue = pendingItem.getAsynchCorrelationValue();
        // messageID is set only here. The other constructors leave it null.
        this.messageID = pendingItem.getUniqueMessageID();
    }

    /**
     * @return operation this payload supports
     */
    public int getOperation()
    {
        return(operation);
    }   

    /**
     * @return the asynchronousCorrelationValue value from the object
     */
    public byte[] getAsynchronousCorrelationValue()
    {
        return (asynchronousCorrelationValue);
    }	

    /**
     * @return the unique message ID of the batch item, or null if not set.
     */
    public byte[] getUniqueMessageID()
    {
        return (messageID);
    }   

    /**
     *  Not applicable for this class. returns null.
     */
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException
    {
        // Returning null makes KMIPPayload.toString(int) yield an empty string.
        return (null);
    }

    /**
     * @return the pending result status always for this class.
     */
    public int getResultStatus()
    {
        return (2);
    }
    /**
     * returns the Payload structure as 1 line of output string.
     */
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("KMIPPendingResponse");
        sb.append(" { ");
        sb.append(KMIPText.getFieldName("KMIPText.FIELD_OPERATION"));
        sb.append(": ");
        sb.append(Utilities.intToHex(this.operation));
        sb.append(" - ");
        sb.append(KMIPText.getFieldName("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
        sb.append(": ");
        // messageID is not included in this output.
        sb.append(Utilities.byteArrayToHexString(this.asynchronousCorrelationValue));
        sb.append(" } ");
        
        return(sb.toString());
    }
}
