/*
 * Models a request payload with five optional fields (a maximum and an offset count, a storage
 * status mask, an object group member enumeration and a set of attributes), each held as a tagged
 * data object. It can be built in two ways: from plain values, or by parsing a slice of decoded
 * data objects. The same fields then feed checkParsed, getKMIPDataTypeObjects for encoding and
 * toOnelineString for logging. Each field stays null until it is supplied. The getters turn a null
 * field into a null result.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20LocateRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPv20LocateRequest.class.getName());

    /**
     * Each of these fields stays null when the caller or the parsed message leaves it out. A null
     * field is skipped by getKMIPDataTypeObjects and makes its getter return null.
     */
    protected KMIPDataInteger maximumItems;
    protected KMIPDataInteger storageStatusMask;
    protected KMIPAttributes attributes;
    protected KMIPDataEnumeration objectGroupMember;
    protected KMIPDataInteger offsetItems;

    /**
     * Wraps each non-null argument under the same tag the parsing constructor matches for that
     * field, so a built request and a parsed one hold matching objects. For example, aMaximumItems
     * 10 becomes a KMIPDataInteger under tag 4325455, and getMaximumItems then returns 10.
     */
    public KMIPv20LocateRequest(Integer aMaximumItems, Integer aStorageStatusMask,
            Integer aObjectGroupMember, KMIPAttribute[] aAttributes, Integer aOffsetItems) {
       
        if (aAttributes != null)  
            this.attributes = new KMIPAttributes(4325669, aAttributes);
        
        if (aStorageStatusMask != null)  
            this.storageStatusMask = new KMIPDataInteger(4325518,aStorageStatusMask);
        
        if (aMaximumItems != null)  
            this.maximumItems = new KMIPDataInteger(4325455,aMaximumItems);
        
        if (aObjectGroupMember != null)
            this.objectGroupMember = new KMIPDataEnumeration(4325548, aObjectGroupMember);
 
        if (aOffsetItems != null)  
            this.offsetItems = new KMIPDataInteger(4325588,aOffsetItems);

    }

 
    /**
     * Returns null, not an empty array, when no attributes structure was set.
     */
    public KMIPAttribute[] getAttributes() {
        if (attributes == null)
            return null;
        return this.attributes.getAttributes();
    }

    public Integer getMaximumItems() {
        if (maximumItems == null)
            return null;
        return this.maximumItems.getValue();
    }
 
    public Integer getStorageStatusMask() {
        if (storageStatusMask == null)
            return null;
        return this.storageStatusMask.getValue();
    }
    

        
    public Integer getObjectGroupMember() {
        if (objectGroupMember == null)
           return null;
        return this.objectGroupMember.getValue();
    }

    public Integer getOffsetItems() {
        if (offsetItems == null)
           return null;
        return this.offsetItems.getValue();
    }
    

    /**
     * Reads dataObjects from position up to, but not including, endPos. It advances position once
     * per entry and routes each entry by its tag. A field is assigned only when writeValue, given
     * the field's current value and the tag, returns true. Any other tag goes to
     * handleUnrecognized with the context.
     */
    public KMIPv20LocateRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int position, int endPos) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(this.getOperation(), this.isRequest()));
  
        KMIPAttributeParser attParser = null;
        ArrayList<KMIPAttribute> attList = null;
        
        while (position < endPos) {

            KMIPDataTypeObject object = dataObjects.get(position++);

            // Position has already advanced, so a null entry is skipped without stalling the loop.
            if (object == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            final int tag = object.getTag();
            switch (tag) {
             
                
            case 4325669:
                // Unlike the integer fields, which are taken directly from the object, the
                // attributes are rebuilt from the structure through the parsing context.
                if (writeValue(this.attributes, tag))
                    this.attributes = new KMIPAttributes(context, object.getDataStruct(tag));
                break;
                
            case 4325518:
                if (writeValue(this.storageStatusMask, tag))
                    this.storageStatusMask = object.getDataInteger(tag);
                break;
                 
            case 4325455:
                if (writeValue(this.maximumItems, tag))
                    this.maximumItems = object.getDataInteger(tag);
                break;
             
            case 4325548:
                if (writeValue(this.objectGroupMember, tag))
                    this.objectGroupMember = object.getDataEnum(tag);
                break;

       
            case 4325588:
                if (writeValue(this.offsetItems, tag))
                    this.offsetItems = object.getDataInteger(tag);
                break;
                

            default:
                handleUnrecognized(context, object);
            }
        }
            

    }

    @Override
    public void checkParsed() throws KMIPException {

        // Only the attributes are validated: each non-null attribute checks itself. The other four
        // fields are optional and are not checked here.
        if (this.attributes != null && this.attributes.getAttributes().length > 0) {
            KMIPAttribute[] attributes = this.attributes.getAttributes();

            for (int i = 0; i < attributes.length; i++) {
                KMIPAttribute attr = attributes[i];
                if (attr != null)
                    attr.checkParsed();
            }
        }
    }
 
    @Override
    public int getOperation() {
        return 8;
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        
        // The encoding order is maximum items, offset items, storage status mask, object group
        // member, then attributes. This order differs from the constructor's argument order, and
        // toOnelineString follows it too.
        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();

        if (this.maximumItems != null)
            objects.add(this.maximumItems);

        if (this.offsetItems != null)
            objects.add(this.offsetItems);
 
        if (this.storageStatusMask != null)
            objects.add(this.storageStatusMask);

        if (this.objectGroupMember != null)
            objects.add(this.objectGroupMember);
 
        if (this.attributes != null)
            objects.add(this.attributes.getKMIPDataTypeObject());

        return objects;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
 
        sb.append("KMIPv20LocateRequest");
        sb.append(" { ");

        // Tracks whether any field has been printed yet. The first printed field uses the overload
        // with an empty third argument, and every later field uses the two-argument form.
        boolean added = false;
        
        if (this.maximumItems != null) {
            sb.append(Utilities.getVariableValueAsString(4325455, this.maximumItems, ""));
            added = true;
        } 
 
        if (this.offsetItems != null) {
            if (!added) 
                sb.append(Utilities.getVariableValueAsString(4325588, this.offsetItems, ""));
            else 
                sb.append(Utilities.getVariableValueAsString(4325588, this.offsetItems));
                
            added = true;
        }
 
        if (this.storageStatusMask != null) {
            if (!added) 
                sb.append(Utilities.getVariableValueAsString(4325518, this.storageStatusMask, ""));
            else 
                sb.append(Utilities.getVariableValueAsString(4325518, this.storageStatusMask));
                
            added = true;
        }
        
        if (this.objectGroupMember != null) {
            if (!added) 
                sb.append(Utilities.getVariableValueAsString(4325548, this.objectGroupMember, ""));
            else 
                sb.append(Utilities.getVariableValueAsString(4325548, this.objectGroupMember));
                
            added = true;
        }

        // With no attributes, a fixed message looked up under key KMIPLocateRequest.6 is printed
        // in their place.
        if (this.attributes == null) {
            sb.append(" ");
            sb.append(Messages.getString("KMIPLocateRequest.6"));
        } else
            sb.append(this.attributes.toOnelineString());

        sb.append(" } ");

        return sb.toString();
    }    
    
}
