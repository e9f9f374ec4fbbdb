package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

//Fields in Request Payload
//Object Type (Required)
//Unique Identifiers (Required) Can be more than one
//Derivation Method (Required)
//Derivation Parameters (Required)
//Attributes (Required)
/**
 * A request that objects be derived from other managed objects
 *
 */
public class KMIPv20DeriveKeyRequest extends KMIPRequestPayload {
    private static Logger logger = Logger.getLogger(KMIPv20DeriveKeyRequest.class.getName());
//  Object Type, Mandatory
    private KMIPDataEnumeration objectType;
//  Unique Identifiers, Mandatory, Can have more than one
    private KMIPDataTextString uniqueIdentifier1;
    private KMIPDataTextString uniqueIdentifier2;
//  Derivation Method, Mandatory
    private KMIPDataEnumeration derivationMethod;
//  Derivation Parameters, Mandatory
    private KMIPDerivationParameters derivationParameters;
//  Attributes, Mandatory
    private KMIPAttributes Attributes;

    /**
     * Create a derive key request payload from the arguments passed in
     *
     * @param aObjectType
     * @param aDerivationMethod
     * @param aDerivationParameters
     * @param templates not used
     * @param attributes
     * @param aUniqueIdentifiers up to two identifiers of the source objects
     */
    public KMIPv20DeriveKeyRequest(Integer aObjectType, Integer aDerivationMethod, KMIPDerivationParameters aDerivationParameters, Name[] templates, KMIPAttribute[] attributes, String... aUniqueIdentifiers) {
        // Each null argument leaves its field unset. checkParsed later rejects a request missing
        // any mandatory field with code 7.
        if (aObjectType != null) {
            this.objectType = new KMIPDataEnumeration(4325463, aObjectType);
        }
        // Only the first two identifiers are kept and further entries are ignored here. The
        // parsing constructor instead throws on a third.
        if (aUniqueIdentifiers != null && aUniqueIdentifiers.length > 0) {
            if (aUniqueIdentifiers[0] != null) {
                this.uniqueIdentifier1 = new KMIPDataTextString(4325524, aUniqueIdentifiers[0]);
            }
        }
		if (aUniqueIdentifiers != null && aUniqueIdentifiers.length > 1) {
            if (aUniqueIdentifiers[1] != null) {
                this.uniqueIdentifier2 = new KMIPDataTextString(4325524, aUniqueIdentifiers[1]);
            }
        }
        if (aDerivationMethod != null) {
            this.derivationMethod = new KMIPDataEnumeration(4325425, aDerivationMethod);
        }
        // The parameters object is held by reference as given.
        this.derivationParameters = aDerivationParameters;
        // Attributes is always built, even from a null array, so this constructor never leaves it
        // null. The templates argument is never read.
        this.Attributes = new KMIPAttributes(4325669, attributes);
    }

    /**
     * Parses the elements at positions index through size - 1 of dataObjects, skipping null
     * entries and passing unknown tags to handleUnrecognized. Mandatory fields are verified later
     * by checkParsed.
     */
    public KMIPv20DeriveKeyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int index, int size) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		           
        while (index < size) {
            KMIPDataTypeObject obj = dataObjects.get(index++);
            if (obj == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }
            int tag = obj.getTag();
            switch (tag) {
        //  Object Type, Mandatory
                case 4325463:
                    if (writeValue(this.objectType, tag)) {
                        this.objectType = obj.getDataEnum(tag);
                    }
                    break;
        //  Unique Identifiers, Mandatory
                case 4325524:
                    // Identifier tags fill uniqueIdentifier1, then uniqueIdentifier2, in arrival
                    // order. A third one throws code 7, so at most two source objects are
                    // accepted.
                    if (this.uniqueIdentifier1 == null) {
                        this.uniqueIdentifier1 = obj.getDataTextString(tag);
		            } else if (this.uniqueIdentifier2 == null) {
                        this.uniqueIdentifier2 = obj.getDataTextString(tag);
		            } else {
                        throw new KMIPException(7, "No Unique Identifiers specified");
                    }
                    break;
        //  Derivation Method, Mandatory
                case 4325425:
                    if (writeValue(this.derivationMethod, tag)) {
                        this.derivationMethod = obj.getDataEnum(tag);
                    }
                    break;
        //  Derivation Parameters, Mandatory
                case 4325426:
                    if (writeValue(this.derivationParameters, tag)) {
                        // Derivation parameters and attributes arrive as nested structures and are
                        // rebuilt from the struct under their tag with the same context.
                        this.derivationParameters = new KMIPDerivationParameters(context, obj.getDataStruct(tag));
                    }
                    break;
        //  Attributes, Mandatory
                case 4325669:
                    if (writeValue(this.Attributes, tag)) {
                        this.Attributes = new KMIPAttributes(context, obj.getDataStruct(tag));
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
        // Fields are checked in payload order, so the first missing one decides which error is
        // thrown.
        if (this.objectType == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
        }
        if (this.uniqueIdentifier1 == null) {
            throw new KMIPException(7, "No Unique Identifiers specified");
        }
        if (this.derivationMethod == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_METHOD"));
        }
        if (this.derivationParameters == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_PARAMETERS"));

        }
        if(this.Attributes == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
        }
        // Attribute checks for this operation run only when the attributes structure yields an
        // array.
        KMIPAttribute[] attribs = this.Attributes.getAttributes();
	    if(attribs != null) {
            Utilities.checkAttributes(getOperation(), isRequest(), attribs);
        }
    }

    /**
     * get the object type
     *
     * @return the object type
     */
    public Integer getObjectType() {
        if (objectType == null) {
            return null;
        }
        return this.objectType.getValue();
    }

    /**
     * get the values of the unique identifiers
     *
     * @return the values of the unique identifiers
     */
    public String[] getUniqueIdentifiers() {
        // Expects uniqueIdentifier1 to be set, as checkParsed requires. Returns one or two values
        // in the order they were given or received.
        if(this.uniqueIdentifier2 != null ) {
            return new String[] {this.uniqueIdentifier1.getValue(), this.uniqueIdentifier2.getValue()};
        }
        return new String[] { this.uniqueIdentifier1.getValue() };
    }

    /**
     * get the value of derivation method
     *
     * @return the value of derivation method
     */
    public Integer getDerivationMethod() {
        if (this.derivationMethod == null) {
            return null;
        }
        return this.derivationMethod.getValue();
    }

    /**
     * get the derivation parameters
     *
     * @return the derivation parameters
     */
    public KMIPDerivationParameters getDerivationParameters() {
        return this.derivationParameters;
    }
    
    /**
     * get the attributes
     *
     * @return attribute objects
     */
     public KMIPAttribute[] getAttributes() throws KMIPException {
        if (Attributes == null) {
            return null;
        }
        return this.Attributes.getAttributes();
    }

    /**
     * get the operation type of this request
     *
     * @return operation type of this request
     */
    @Override
    public int getOperation() {
        // KMIPv20DeriveKeyResponse reports the same operation value.
        return 5;
    }

    /**
     * get data type objects for this request payload
     *
     * @return data object list
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        // Elements are emitted in the order of the field list at the top of the file, with both
        // identifiers adjacent. Keep that order when adding fields.
        ArrayList<KMIPDataTypeObject> result = new ArrayList<KMIPDataTypeObject>();
        if (this.objectType != null) {
            result.add(this.objectType);
        }
        if (this.uniqueIdentifier1 != null) {
            result.add(this.uniqueIdentifier1);
        }
		if (this.uniqueIdentifier2 != null) {
            result.add(this.uniqueIdentifier2);
        }
        if (this.derivationMethod != null) {
            result.add(this.derivationMethod);
        }
        if (this.derivationParameters != null) {
            result.add(this.derivationParameters.getKMIPDataTypeObject());
        }
        if (Attributes != null) {
            result.add(Attributes.getKMIPDataTypeObject());
        }
        return result;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20DeriveKeyRequest");
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier1, ""));
		if(uniqueIdentifier2 != null) {
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier2));
		}
        sb.append(Utilities.getVariableValueAsString(4325463, objectType));
        sb.append(Utilities.getVariableValueAsString(4325425, derivationMethod));
        // Absent parameters or attributes are passed on as null rather than calling into a missing
        // object.
        KMIPDataTypeObject parametersObject = derivationParameters == null ? null : derivationParameters.getKMIPDataTypeObject();
        sb.append(Utilities.getVariableValueAsString(4325426, parametersObject));
        KMIPDataTypeObject attributesObject = Attributes == null ? null : Attributes.getKMIPDataTypeObject();
        sb.append(Utilities.getVariableValueAsString(4325669, attributesObject));
        sb.append(" } ");
        return sb.toString();
    }
}
