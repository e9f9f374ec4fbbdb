/*
 * Models the response payload for operation 14, holding one optional unique identifier. It is
 * built from a string or parsed from decoded data objects. checkParsed requires the identifier to
 * be present, and encoding and the one-line string each use that single field.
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

public class KMIPv20ModifyAttributeResponse extends KMIPResponsePayload {

    private static Logger logger = Logger.getLogger(KMIPv20ModifyAttributeResponse.class.getName());

    private KMIPDataTextString uniqueIdentifier;
    
    /**
     * A null identifier leaves the field null, which checkParsed rejects and
     * getKMIPDataTypeObjects encodes as an empty list.
     */
    public KMIPv20ModifyAttributeResponse(String aUniqueIdentifier) throws KMIPException {
       
        if (aUniqueIdentifier != null)  
           this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        

    }

    public KMIPv20ModifyAttributeResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int position, int endPos) throws KMIPException {
            
        logger.debug(KMIPText.getPayloadParsingLogText(this.getOperation(), this.isRequest()));
        
        // Walks the entries from position up to endPos. Null entries are logged and skipped, and
        // any tag other than the identifier goes to handleUnrecognized.
        while (position < endPos) {

            KMIPDataTypeObject object = dataObjects.get(position++);

            if (object == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            final int tag = object.getTag();
            switch (tag) {
                
            case 4325524:
                if (writeValue(this.uniqueIdentifier, tag))
                    this.uniqueIdentifier = object.getDataTextString(tag);
                break;
                
            default:
                handleUnrecognized(context, object);

            }
        }
            

    }

    @Override
    public void checkParsed() throws KMIPException {

        // Unlike the request's checkParsed, the identifier here is required. Its absence raises
        // error code 7 naming that field.
        if (this.uniqueIdentifier == null) { 
            throw new KMIPException(7, 
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
               
        }    
    }
 
    public String getUniqueIdentifier() {
        if (this.uniqueIdentifier == null)
            return null;
        else
            return this.uniqueIdentifier.getValue();
    }
    
    @Override
    public int getOperation() {
        return 14;
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        
        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
        
        if (this.uniqueIdentifier != null) 
            objects.add(this.uniqueIdentifier);
        
        return objects;
    }
    
    @Override
    public String toOnelineString() {

        StringBuilder sb = new StringBuilder();

        sb.append("KMIPv20ModifyAttributeResponse");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier, ""));
 
        sb.append(" } ");
        return sb.toString();
    }
}
