package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * KMIP Obtain Lease Response Payload Object
 * 
 */


public class KMIPObtainLeaseResponse extends KMIPResponsePayload
{
    private static Logger logger = Logger.getLogger(KMIPObtainLeaseResponse.class.getName());
    /**
     * All three fields are required. Both constructors either set every one or throw, so the
     * getters read them without a null check.
     */
    private KMIPDataTextString uniqueIdentifier;
    private KMIPDataInterval leaseTime;
    private KMIPDataDateTime lastChangeDate;

    /**
     * Creates an Obtain Lease Response object with a uniqueIdentifier, leaseTime, and lastChangeDate field
     * 
     * @param uniqueIdentifier the uniqueIdentifier name of the Object
     * @param leaseTime the lease time interval
     * @param lastChangeDate the last change date of the Object
     */

    public KMIPObtainLeaseResponse(String uniqueIdentifier, int leaseTime, long lastChangeDate) throws KMIPException
    {
        if(uniqueIdentifier == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        // These tags must match the case labels in the parsing constructor and in
        // toOnelineString(), so that a built response parses back into the same fields.
        this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
        this.leaseTime = new KMIPDataInterval(4325449, leaseTime);
        this.lastChangeDate = new KMIPDataDateTime(4325448, lastChangeDate);
    }

    /**
     * Parses payload elements to populate the Obtain Lease Response Payload.
     * 
     * @param elements a list of all decoded KMIPDataTypeObject elements within the payload
     * @param start the first index within elements to parse
     * @param end the last index + 1 within elements to parse
     */
    public KMIPObtainLeaseResponse(ArrayList<KMIPDataTypeObject> elements, int start, int end) throws KMIPException
    {
        // getOperation() runs here before any field is set. This only works because it returns a
        // constant and reads no state.
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // Only indices start to end-1 are read. A null element is logged and skipped rather than
        // failing the parse.
        for (int i = start; i < end; i++) {
            KMIPDataTypeObject obj = elements.get(i);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch (tag)
            {
                case 4325524: // Unique Identifier
                    // For a repeated tag, writeValue either throws, keeps the first value, or lets
                    // this one replace it, depending on the KMIPMessage parse settings.
                    if (writeValue(this.uniqueIdentifier, tag)) {
                        this.uniqueIdentifier = obj.getDataTextString(tag);
                    }
                    break;
                case 4325449: // Lease Time
                    if (writeValue(this.leaseTime, tag)) {
                        this.leaseTime = obj.getDataInterval(tag);
                    }
                    break;
                case 4325448: // Last Change Date
                    if (writeValue(this.lastChangeDate, tag)) {
                        this.lastChangeDate = obj.getDataDateTime(tag);
                    }
                    break;
                default:
                    handleUnrecognized(obj);
                    break;
            }
        }

        // Presence is checked after the loop, so elements may arrive in any order. A missing field
        // fails with code 7 here instead of as a NullPointerException in a getter.
        if (this.uniqueIdentifier == null) 
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        if (this.leaseTime == null) 
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_LEASE_TIME"));
        if (this.lastChangeDate == null) 
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_LAST_CHANGED_DATE"));  

    }

    /**
     * @return the uniqueIdentifier field value from the Obtain Lease Response object
     */
    public String getUniqueIdentifier()
    {
        return this.uniqueIdentifier.getValue();
    }

    /**
     * @return the leaseTime field value from the Obtain Lease Response object
     */
    public int getLeaseTime()
    {
        return this.leaseTime.getValue();
    }

    /**
     * @return the lastChangeDate field value from the Obtain Lease Response object
     */
    public long getLastChangeDate()
    {
        return this.lastChangeDate.getValue();
    }

    /**
     * Get the list of KMIPTypeObjects for the Obtain Lease Response 
     * objects in the correct order based on the KMIP spec.
     */
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException
    {
        ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
        // The order is Unique Identifier, Lease Time, Last Change Date, and the encoder writes
        // them in this order.
        list.add(this.uniqueIdentifier);
        list.add(this.leaseTime);
        list.add(this.lastChangeDate);
        return (list);
    }

    /**
     * @return operation this payload supports
     */
    public int getOperation()
    {
        // This is a fixed operation code. The parsing constructor also reads it before any field
        // exists.
        return(16);
    }

    /**
     * returns the Payload structure as 1 line of output string.
     */
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPObtainLeaseResponse");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));
        sb.append(Utilities.getVariableValueAsString(4325449, this.leaseTime));
        sb.append(Utilities.getVariableValueAsString(4325448, this.lastChangeDate));
        sb.append(" } ");
        return(sb.toString());
    }
}
