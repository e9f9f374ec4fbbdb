package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

//Fields in Response Payload
//        Unique Identifier (required)
//        Attribute Reference (required)
/**
 * A KMIP v2.0 response to a get attribute list request
 */
public class KMIPv20GetAttributeListResponse extends KMIPResponsePayload {
    private static Logger logger = Logger.getLogger(KMIPv20GetAttributeListResponse.class.getName());
    //(Required)
    private KMIPDataTextString uniqueIdentifier;
    //(Required, Can be more than one)
    private ArrayList<KMIPDataTextString> attributeNames;

    /**
     * construct this response from the specified parameters
     *
     * @param aUniqueIdentifier the id of the object
     * @param aAttributeNames a list of attribute names
     * @throws KMIPException on validation error
     */
    public KMIPv20GetAttributeListResponse(String aUniqueIdentifier, ArrayList<String> aAttributeNames)
                    throws KMIPException {
        if (aUniqueIdentifier != null) {
            this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        }
        // Null names are dropped, so the list can be shorter than the input. A null or empty input
        // leaves attributeNames null, which checkParsed rejects.
        if (aAttributeNames != null && aAttributeNames.size() > 0) {
            int length = aAttributeNames.size();
            this.attributeNames = new ArrayList<KMIPDataTextString>(length);
            for (int i = 0; i < length; i++) {
                String name = aAttributeNames.get(i);
                if (name != null) {
                    this.attributeNames.add(new KMIPDataTextString(4325691, name));
                }
            }
        }
    }

    public KMIPv20GetAttributeListResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int index, int size) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		           
        while (index < size) {
            KMIPDataTypeObject obj = dataObjects.get(index++);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch (tag) {
        //  Unique Identifier
                case 4325524:
                    if (writeValue(this.uniqueIdentifier, tag)) {
                        this.uniqueIdentifier = obj.getDataTextString(tag);
                    }
                    break;
        //  Attribute Reference
                case 4325691:
                    // Attribute reference tags may repeat. Each one appends in arrival order, and
                    // the list is created on the first.
                    if (this.attributeNames == null) {
                        this.attributeNames = new ArrayList<KMIPDataTextString>();
                    }
                    this.attributeNames.add(obj.getDataTextString(tag));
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
        // An empty list counts as missing, so at least one name is required.
        if ((this.attributeNames == null) || (this.attributeNames.size() == 0)) {
            throw new KMIPException(7, Messages.getString("KMIPGetAttributeListResponse.0"));
        }
    }

    /**
     * get the value of unique identifier.
     * @return the value of unique identifier
     */
    public String getUniqueIdentifier() {
        if (this.uniqueIdentifier == null) {
            return null;
        }
        return this.uniqueIdentifier.getValue();
    }

    /**
     * Returns null rather than an empty array when there are no names. A null element stays null
     * at the same position in the result.
     */
    public String[] getAttributeNames() {
        if ((this.attributeNames == null) || (this.attributeNames.size() == 0)) {
            return null;
        }

        String[] result = new String[this.attributeNames.size()];
       for (int i = 0; i < this.attributeNames.size(); i++) {
            if (this.attributeNames.get(i) != null) {
                result[i] = this.attributeNames.get(i).getValue();
            }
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
        return 12;
    }

    /**
     * get data type objects for this response payload
     *
     * @return data object list
     *
     * @throws KMIPException exception is thrown by data type object
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        ArrayList<KMIPDataTypeObject> result = new ArrayList<KMIPDataTypeObject>();
//    Unique Identifier
        if (this.uniqueIdentifier != null) {
            result.add(this.uniqueIdentifier);
        }
//    AttributeNames
        if (this.attributeNames != null) {
            // Names are written in list order, each either as a vendor struct or as an
            // enumeration, both under tag 4325691.
            for (int i = 0; i < this.attributeNames.size(); i++) {
                if (this.attributeNames.get(i).getValue().contains("-")) {   // a custom attribute name carries vendor information; break that out
                    String[] nameparts = this.attributeNames.get(i).getValue().split("-", 2); // vendor identification before the first '-', attribute name after it
                    // For example, "abc-def-ghi" gives vendor "abc" and attribute name "def-ghi",
                    // since the split stops at the first '-'.
                    KMIPDataTextString vendorID = new KMIPDataTextString(4325533, nameparts[0]);
                    KMIPDataTextString attrName = new KMIPDataTextString(4325386, nameparts[1]);
                    KMIPDataStruct ds = new KMIPDataStruct(4325691);
                    ds.add(vendorID);
                    ds.add(attrName);
                    result.add(ds);
                } 
                else {	// convert a standard attribute name to its enumerated tag value
                    String atrname = Utilities.parseSteps1Through6(this.attributeNames.get(i).getValue()).toString();	// Parse the Attribute Name and get its tag name
                    // A standard name is sent as the numeric tag found for it, encoded as an
                    // enumeration rather than text.
                    result.add(new KMIPDataEnumeration(4325691,
                                 Utilities.sGetTagValueFromTagName(atrname).intValue()));           
                }
            }
        }
        return result;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20GetAttributeListResponse");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
        if (attributeNames != null) {
            for (int i = 0; i < attributeNames.size(); i++) {
                // Logs the names as stored, before the vendor split or enumeration applied when
                // encoding.
                sb.append(Utilities.getVariableValueAsString(4325691, attributeNames.get(i)));
            }
        }
        sb.append(" } ");
        return sb.toString();
    }
}
