/*
 * Models a request payload that names an object by unique identifier and carries a current
 * attribute and a new attribute. It can be built directly or parsed from decoded data objects.
 * When parsing, the two attribute structures are decoded by an attribute parser that is obtained
 * from the configuration instance the first time one is needed. checkParsed requires only the new
 * attribute. getKMIPDataTypeObjects and toOnelineString both emit identifier, current attribute,
 * then new attribute.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20ModifyAttributeRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPv20ModifyAttributeRequest.class.getName());

    private KMIPDataTextString uniqueIdentifier;
    private KMIPAttribute currentAttribute;
    private KMIPAttribute newAttribute;
    
    /**
     * Only the identifier is wrapped and null-checked. Both attributes are stored exactly as
     * passed, including null.
     */
    public KMIPv20ModifyAttributeRequest(String aUniqueIdentifier, KMIPAttribute cAttribute, KMIPAttribute nAttribute) {
       
        if (aUniqueIdentifier != null)  
           this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        
        this.currentAttribute = cAttribute;
        this.newAttribute = nAttribute;
        
    }

    public KMIPv20ModifyAttributeRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int position, int endPos) throws KMIPException {
            
        logger.debug(KMIPText.getPayloadParsingLogText(this.getOperation(), this.isRequest()));
  
        // Starts null and is fetched at most once per parse. Whichever attribute tag arrives first
        // creates it, and the other attribute tag reuses it.
        KMIPAttributeParser attParser = null;
        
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
                
            // Each attribute is assigned only when writeValue allows it for the tag. The structure
            // is then handed to the shared parser, which returns the decoded attribute.
            case 4325692:
                if (writeValue(this.currentAttribute, tag)) {

                    if (attParser == null)
                        attParser = KMIPConfig.getInstance().getAttributeParser(context);
                    this.currentAttribute = attParser.parseAttribute(context, object.getDataStruct(tag));
                }
                break;
                
            case 4325693:
                if (writeValue(this.newAttribute, tag)) {

                    if (attParser == null)
                        attParser = KMIPConfig.getInstance().getAttributeParser(context);
                    this.newAttribute = attParser.parseAttribute(context, object.getDataStruct(tag));
                }
                break;
                
            default:
                handleUnrecognized(context, object);

            }
        }
            

    }

    @Override
    public void checkParsed() throws KMIPException {

        // A missing new attribute fails with error code 7, naming the attribute field. When
        // present, it is checked against this operation and the request direction. The identifier
        // and current attribute may be absent.
        if (this.newAttribute == null) {
            throw new KMIPException(7, 
                KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
           
        } else 
            Utilities.checkAttributes(this.getOperation(), this.isRequest(), this.newAttribute);
            
    }
 
    public String getUniqueIdentifier() {
        if (this.uniqueIdentifier == null)
            return null;
        else
            return this.uniqueIdentifier.getValue();
    }
    
    /**
     * Returns the stored attribute as is, which is null when none was given or parsed.
     */
    public KMIPAttribute getCurrentAttribute() throws KMIPException {
        return  this.currentAttribute;
    }
    
 
    public KMIPAttribute getNewAttribute() throws KMIPException {
        return  this.newAttribute;        
    }
    
    
    @Override
    public int getOperation() {
        return 14;
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
       
        // Only non-null parts are added. Each attribute is encoded through its own attribute
        // structure.
        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
        
        if (this.uniqueIdentifier != null) 
            objects.add(this.uniqueIdentifier);
        
        if (this.currentAttribute != null) 
            objects.add(this.currentAttribute.getAttributeStruct());
        
        if (this.newAttribute != null) 
            objects.add(this.newAttribute.getAttributeStruct());
        
        return objects;
    }
    
    @Override
    public String toOnelineString() {

        StringBuilder sb = new StringBuilder();

        sb.append("KMIPv20ModifyAttributeRequest");
        sb.append(" { ");
        // The identifier is always printed, even when null. The two attributes are printed only
        // when present.
        sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier, ""));
 
        if (this.currentAttribute != null) {
            sb.append(Utilities.getVariableValueAsString(4325692, this.currentAttribute.getAttributeStruct()));
        }
    
        if (this.newAttribute != null) {
             sb.append(Utilities.getVariableValueAsString(4325693, this.newAttribute.getAttributeStruct()));
        }
    
        sb.append(" } ");
        return sb.toString();
    }
}
