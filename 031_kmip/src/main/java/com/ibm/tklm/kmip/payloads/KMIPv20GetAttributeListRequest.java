package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

//Fields in Request Payload
// Unique Identifier (optional)
/**
 * Request that the names of the attributes of an object be returned by a
 * Get Attribute List operation.
 */
public class KMIPv20GetAttributeListRequest extends KMIPRequestPayload {
    private static Logger logger = Logger.getLogger(KMIPv20GetAttributeListRequest.class.getName());
//    UniqueIdentifier, optional
    private KMIPDataTextString uniqueIdentifier;

    /**
     * construct this kmip v2.0 request from the specified parameter
     *
     * @param aUniqueIdentifier the id of the object
     *
     */
    public KMIPv20GetAttributeListRequest(String aUniqueIdentifier) {
        // The identifier is optional; with null the payload is encoded with no elements.
        if (aUniqueIdentifier != null) {
            this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        }
    }

    /**
     * Parses the elements at positions index through size - 1 of dataObjects, skipping null
     * entries and passing unknown tags to handleUnrecognized.
     */
    public KMIPv20GetAttributeListRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int index, int size) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		           
        while (index < size) {
            KMIPDataTypeObject obj = dataObjects.get(index++);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch (tag) {
        //  Unique Identifier, Optional
                case 4325524:
                    // Assignment is gated by writeValue, which is given the value already held.
                    if (writeValue(this.uniqueIdentifier, tag)) {
                        this.uniqueIdentifier = obj.getDataTextString(tag);
                    }
                    break;
                default:
                    handleUnrecognized(context, obj);
                    break;
            }
        }
    }

    /**
     * get the value of unique identifier. Will be null if none was given
     *
     * @return the value of unique identifier
     */
    public String getUniqueIdentifier() {
        if (this.uniqueIdentifier == null) {
            return null;
        }
        return this.uniqueIdentifier.getValue();
    }

    /**
     * get the operation type of this request
     *
     * @return operation type of this request
     */
    @Override
    public int getOperation() {
        // KMIPv20GetAttributeListResponse reports the same operation value.
        return 12;
    }

    /**
     * get data type objects for this request payload
     *
     * @return data object list
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        // Capacity 1, since the payload holds at most the identifier.
        ArrayList<KMIPDataTypeObject> result = new ArrayList<KMIPDataTypeObject>(1);
//    Unique Identifier, Optional
        if (this.uniqueIdentifier != null) {
            result.add(this.uniqueIdentifier);
        }
        return result;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20GetAttributeListRequest");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
        sb.append(" } ");
        return sb.toString();
    }
}
