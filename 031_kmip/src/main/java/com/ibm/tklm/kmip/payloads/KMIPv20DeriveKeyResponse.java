package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

//Fields in Response Payload
//Unique Identifier (Required)
/**
 * A response to a derive key request
 *
 */
public class KMIPv20DeriveKeyResponse extends KMIPResponsePayload {
    private static Logger logger = Logger.getLogger(KMIPv20DeriveKeyResponse.class.getName());
    //  UniqueIdentifier, Mandatory
    private KMIPDataTextString uniqueIdentifier;

    /**
     * construct this response from the specified parameter
     *
     * @param aUniqueIdentifier
     *
     * @throws KMIPException on validation error
     */
    public KMIPv20DeriveKeyResponse(String aUniqueIdentifier)
            throws KMIPException {
        // A null identifier leaves the field unset, giving an empty payload that checkParsed
        // rejects with code 7.
        if (aUniqueIdentifier != null) {
            this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        }
    }

    /**
     * Parses the elements at positions index through size - 1 of dataObjects. Null entries are
     * logged and skipped, and unknown tags go to handleUnrecognized. The identifier is verified
     * later by checkParsed.
     */
    public KMIPv20DeriveKeyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int index, int size) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        while (index < size) {
            KMIPDataTypeObject obj = dataObjects.get(index++);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch (tag) {
                //  UniqueIdentifier, Mandatory
                case 4325524:
                    // Assignment is gated by writeValue, which is given the value already held, so
                    // a repeated identifier tag is decided there.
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
     * check for internal consistency
     *
     * @throws KMIPException object internal consistency exception
     */
    @Override
    public void checkParsed() throws KMIPException {
        if (this.uniqueIdentifier == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
    }

    /**
     * get the value of unique identifier. Will return null if there was no
     * DeriveKey response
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
     * get data type objects for this response payload
     *
     * @return data object list
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        ArrayList<KMIPDataTypeObject> result = new ArrayList<KMIPDataTypeObject>();
        if (this.uniqueIdentifier != null) {
            result.add(this.uniqueIdentifier);
        }
        return result;
    }

    /**
     * get the operation type of this payload
     *
     * @return operation type of this payload
     */
    @Override
    public int getOperation() {
        // Same value as KMIPv20DeriveKeyRequest, so request and response report one operation.
        return 5;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPDeriveKeyResponse");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
        sb.append(" } ");
        return sb.toString();
    }
}
