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
 * A response to a delete attribute request
 *
 */
public class KMIPv20DeleteAttributeResponse extends KMIPResponsePayload {
    private static Logger logger = Logger.getLogger(KMIPv20DeleteAttributeResponse.class.getName());
//  UniqueIdentifier, Mandatory
    private KMIPDataTextString uniqueIdentifier;

    /**
     * construct this kmip v2.0 response from the specified parameter
     *
     * @param aUniqueIdentifier the id of object attribute was deleted from
     * @throws KMIPException on validation error
     */    
    public KMIPv20DeleteAttributeResponse(String aUniqueIdentifier)
                    throws KMIPException {
        // A null identifier leaves the field unset. The payload is then encoded with no elements,
        // and checkParsed rejects it with code 7.
        if (aUniqueIdentifier != null) {
            this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        }
    }

    /**
     * Parses the elements at positions index through size - 1 of dataObjects, so size must not
     * exceed the list length. Null entries are logged and skipped. Any tag other than the unique
     * identifier goes to handleUnrecognized. A missing identifier is not caught here; checkParsed
     * reports it afterwards.
     */
    public KMIPv20DeleteAttributeResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int index, int size) throws KMIPException {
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
     * DeleteAttribute response
     *
     * @return the value of unique identifier
     */
    public String getUniqueIdentifier() {
        if (uniqueIdentifier == null) {
            return null;
        }
        return uniqueIdentifier.getValue();
    }

    /**
     * get the operation type of this payload
     *
     * @return operation type of this payload
     */
    @Override
    public int getOperation() {
        return 15;
    }

    /**
     * get data type objects for this response payload
     *
     * @return data object list
     *
     * @throws KMIPException exception thrown by data type object
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
                    throws KMIPException {
        ArrayList<KMIPDataTypeObject> result = new ArrayList<KMIPDataTypeObject>();
//  UniqueIdentifier, Mandatory
        if (uniqueIdentifier != null) {
            result.add(uniqueIdentifier);
        }
        return result;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPDeleteAttributeResponse");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
        sb.append(" } ");
        return sb.toString();
    }
}
