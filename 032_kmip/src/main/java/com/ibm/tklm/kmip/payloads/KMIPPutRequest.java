package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * KMIP Put Request Payload Object
 * 
 */
public class KMIPPutRequest extends KMIPRequestPayload
{
    private static Logger logger = Logger.getLogger(KMIPPutRequest.class.getName());
    
    /**
     * uniqueIdentifierObject, putFunction and cryptoObject are required. replacedUniqueIdentifier
     * and attributes stay null when absent.
     */
    private KMIPDataTextString uniqueIdentifierObject;
    private KMIPDataEnumeration putFunction;
    private KMIPDataTextString replacedUniqueIdentifier;
    private KMIPDataStruct cryptoObject = null;
    private ArrayList<KMIPDataStruct> attributes = null;

    /**
     * Creates a Put Request payload object with a uniqueIdentifier, putFunction, 
     * replacedUniqueIdentifier, managed object and optional attributes.
     * 
     * @param uniqueIdentifier the uniqueIdentifier of the object
     * @param putFunction the putFunction for this request
     * @param replacedUniqueIdentifier the ReplacedUniqueIdentifier for this request (required with the replace put function)
     * @param mObject the object to be stored on the server.
     * @param optionalattributes List of attributes for the object.
     */
    public KMIPPutRequest(String uniqueIdentifier, int putFunction, String replacedUniqueIdentifier, KMIPManagedObject mObject, KMIPAttribute[] optionalattributes)
    {

        // All argument checks run before any field is built, so a rejected call creates no partial
        // state.
        if(uniqueIdentifier == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        if(mObject == null) {
            throw new IllegalArgumentException(Messages.getString("KMIPPutRequest.0"));  
        }
        // put function 2 is replace
        if(putFunction == 2 && replacedUniqueIdentifier == null) {
            throw new IllegalArgumentException(Messages.getString("KMIPPutRequest.1"));
        }
        this.uniqueIdentifierObject = new KMIPDataTextString(4325524, uniqueIdentifier);
        this.putFunction = new KMIPDataEnumeration(4325488, putFunction);
        // When a replaced identifier is supplied it is kept for any put function, not only for
        // replace.
        if(replacedUniqueIdentifier != null) {
            this.replacedUniqueIdentifier  = new KMIPDataTextString(4325494, replacedUniqueIdentifier); 
        }

        // A checked KMIPException from the managed object is rethrown as IllegalArgumentException
        // with the original cause. This lets the constructor declare no checked exception.
        try {
            this.cryptoObject = mObject.getKMIPDataTypeObject();
        } catch(KMIPException e) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPPutRequest.11"), e.getMessage()),e);
        }      

        try {
            // A null or empty array leaves attributes null rather than an empty list.
            // getAttributes() and encoding then treat both cases the same.
            if(optionalattributes != null && optionalattributes.length > 0) {
                this.attributes = new ArrayList<KMIPDataStruct>(optionalattributes.length);
                for(int i=0; i < optionalattributes.length; i++) {
                    // Each attribute is validated before its struct is added. The first invalid
                    // one aborts the whole construction.
                    optionalattributes[i].checkAttributeValue();
                    this.attributes.add(optionalattributes[i].getAttributeStruct());
                }
            }
        } catch(KMIPException e) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPPutRequest.12"), e.getMessage()),e);
        }      
    }

    /**
     * Parses payload elements to populate the Put Request Payload.
     * 
     * @param elements a list of all decoded KMIPDataTypeObject elements within the payload
     * @param start the first index within elements to parse
     * @param end the last index + 1 within elements to parse
     */
    public KMIPPutRequest(ArrayList<KMIPDataTypeObject> elements, int start, int end) throws KMIPException
    {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        for (int i = start; i < end; i++) {
            KMIPDataTypeObject obj = elements.get(i);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch(tag)
            {
                case 4325488: // Put Function
                    if (writeValue(this.putFunction, tag)) {
                        this.putFunction = obj.getDataEnum(tag);
                    }
                    break;
                case 4325494: // Replaced Unique Identifier
                    if (writeValue(this.replacedUniqueIdentifier, tag)) {
                        this.replacedUniqueIdentifier = obj.getDataTextString(tag);
                    }
                    break;
                case 4325524: // Unique Identifier
                    if (writeValue(this.uniqueIdentifierObject, tag)) {
                        this.uniqueIdentifierObject = obj.getDataTextString(tag);
                    }
                    break;
                // managed cryptographic object tags
                case 4325519:
                case 4325395:
                case 4325476:
                case 4325485:
                case 4325509:
                case 4325467:
                case 4325513:
                case 4325520:
                    // All of these tags share one field. A second managed object of any of these
                    // types counts as a duplicate in writeValue, even if its type differs from the
                    // first.
                    if (writeValue(this.cryptoObject, tag)) {
                        this.cryptoObject = obj.getDataStruct(tag);
                    }
                    break;

                case 4325384: // Attribute
                    // The list is created only on the first Attribute, so a request without
                    // attributes keeps null.
                    if (this.attributes == null) {
                        this.attributes = new ArrayList<KMIPDataStruct>();
                    }
                    // Attributes may repeat. Each one is appended in arrival order without a
                    // duplicate check.
                    this.attributes.add(obj.getDataStruct(tag));
                    break;
                default:
                    handleUnrecognized(obj);
                    break;
            }
        }
        // Required fields are checked after the loop, so their order in the message does not
        // matter.
        if (this.uniqueIdentifierObject == null) 
            throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPPutRquest.2"),"Unique Identifier" ));
        if (this.putFunction == null) 
            throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPPutRquest.2"),"Put funxtion" ));
        if (this.cryptoObject == null) 
            throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPPutRquest.2"),"KMIP Managed Cryptographic Object" ));

        // Attributes are validated only after the required fields are confirmed. Null entries are
        // skipped, and the first invalid attribute throws.
        if(this.attributes != null) {
            for(int i=0; i < this.attributes.size(); i++) {
                KMIPDataStruct struct = this.attributes.get(i);
                if(struct != null) {
                    KMIPAttribute attr = new KMIPAttribute(struct);
                    attr.checkAttributeValue();
                }
            }
        }
    }

    /**
     * @return the uniqueIdentifier field value from the Put Request object
     */
    public String getUniqueIdentifier()
    {
        return this.uniqueIdentifierObject.getValue();
    }

    /**
     * @return the putFunction field value from the Put Request object
     */
    public int getPutFunction()
    {
        return this.putFunction.getValue();
    }

    /**
     * @return the replacedUniqueIdentifier field value from the Put Request object
     */
    public String getReplacedUniqueIdentifier()
    {
        if(this.replacedUniqueIdentifier == null) {
            return(null);
        }

        return(this.replacedUniqueIdentifier.getValue());
    }

    /**
     * @return the managed objects from the Put Request object
     */
    public KMIPManagedObject getManagedObject() throws KMIPException
    {
        // Each call parses a new managed object from the stored struct, using the current unique
        // identifier.
        return KMIPManagedObject.parse(null, getUniqueIdentifier(), cryptoObject);
    }

    /**
     * @return the optional attributes present in the Put Request object. May be null if no attributes have been supplied.
     */
    public KMIPAttribute[] getAttributes() throws KMIPException
    {
        // Both null and an empty list return null, never an empty array.
        if(this.attributes == null || this.attributes.size() == 0) {
            return(null);
        }
        KMIPAttribute attributes[] = new KMIPAttribute[this.attributes.size()];
        // A null struct leaves a null slot, so the array length always equals the list size.
        for(int i=0; i < attributes.length; i++) {
            KMIPDataStruct struct = this.attributes.get(i);
            if(struct != null) {
                attributes[i] = new KMIPAttribute(struct);
            }
        }
        return(attributes);
    }

    /**
     * Get the list of KMIPTypeObjects for the Put Request objects in the correct order based on the KMIP spec.
     */
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
    {
        // The order is: identifier, put function, optional replaced identifier, managed object,
        // then the attributes in stored order.
        ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
        list.add(this.uniqueIdentifierObject);
        list.add(this.putFunction);
        if(this.replacedUniqueIdentifier != null) {
            list.add(this.replacedUniqueIdentifier);
        }
        list.add(this.cryptoObject);
        if(this.attributes != null) {
            for (int i = 0; i < this.attributes.size(); i++) {
                list.add(this.attributes.get(i));
            }
        }
        return(list);
    }

    /**
     * @return operation this payload supports
     */
    public int getOperation()
    {
        return(28);
    }   

    /**
     * returns the Payload structure as 1 line of output string.
     */
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPPutRequest");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(Messages.getString("KMIPPutRequest.6"), this.uniqueIdentifierObject, ""));
        sb.append(Utilities.getVariableValueAsString(Messages.getString("KMIPPutRequest.8"), this.putFunction));
        if(this.replacedUniqueIdentifier != null) {
            sb.append(Utilities.getVariableValueAsString(Messages.getString("KMIPPutRequest.9"), this.replacedUniqueIdentifier));
        }
        sb.append(Utilities.getVariableValueAsString(Messages.getString("KMIPPutRequest.10"), this.uniqueIdentifierObject));
        if (this.cryptoObject != null) {
            // The tag is read from the struct itself, because the object can carry any of the
            // managed object tags accepted by the parser.
            sb.append(Utilities.getVariableValueAsString(cryptoObject.getTag(), this.cryptoObject));
        }
        if(this.attributes != null) {
            int size = this.attributes.size();
            for (int i = 0; i < size; i++) {
                sb.append(Utilities.getVariableValueAsString(4325384, this.attributes.get(i)));
            }
        }
        sb.append(" } ");
        return(sb.toString());
    }
}
