/*
 * Request payload that pairs an object type enumeration, an attributes container and a managed
 * object. When parsing, any of eight struct tags is taken as the managed object. Its struct is
 * only kept during the scan and is decoded afterwards with the configured managed object parser,
 * so the object type may appear anywhere in the payload. checkParsed requires attributes and
 * object type, validates the attributes and then runs the managed object's own check.
 * getKMIPDataTypeObjects emits the present fields in a fixed order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.parser.KMIPManagedObjectParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Overrides the KMIPRegisterRequest getters so they read the private fields declared below.
 */
public class KMIPv20RegisterRequest extends KMIPRegisterRequest {

    private static Logger logger = Logger.getLogger(KMIPv20RegisterRequest.class.getName());

    private KMIPDataEnumeration objectType;				// Required
    private KMIPAttributes Attributes;					// Required
    private KMIPManagedObject managedObject = null;		// Optional; Actual KMIP object being registered

    /**
     * Constructor for encoding
     */
    public KMIPv20RegisterRequest(Integer aCryptoObjectType, Name[] templates, KMIPAttribute[] attributes, KMIPManagedObject co) {
        // objectType is wrapped only when non-null, but Attributes is always created, even from a
        // null array, so it is always present in getKMIPDataTypeObjects.
        if (aCryptoObjectType != null) {
            objectType = new KMIPDataEnumeration(4325463, aCryptoObjectType);
        }

        // Templates are not encoded; only the attributes are carried over.
        Attributes = new KMIPAttributes(4325669, attributes);

        // The managed object is stored as given, with no check here.
        managedObject = co;
    }

    /**
     * Constructor for parsing
     */
    public KMIPv20RegisterRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size) throws KMIPException {
        super();

        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // used to delay parsing of managed object until we know the object type
        KMIPDataStruct managedObjectStruct = null;

        // Reads objects from index up to size - 1 on a local copy of index; null entries are
        // logged and skipped.
        while (index < size) {
            KMIPDataTypeObject o = objects.get(index++);

            if (o == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            int tag = o.getTag();

            switch (tag) {
                case 4325395:
                case 4325467:
                case 4325476:
                case 4325485:
                case 4325509:
                case 4325513:
                case 4325519:
                case 4325520:
                    // Only the raw struct is kept at this point; managedObject stays null until
                    // the loop has finished.
                    if (writeValue(managedObject, Messages.getString("KMIPRegisterRequest.5"))) {
                        managedObjectStruct = o.getDataStruct(tag);
                    }
                    break;

                case 4325463:
                    if (writeValue(objectType, tag)) {
                        objectType = o.getDataEnum(tag);
                    }
                    break;

                case 4325669:
                    if (writeValue(Attributes, tag)) {
                        Attributes = new KMIPAttributes(context, o.getDataStruct(tag));
                    }
                    break;

                default:
                    handleUnrecognized(context, o);
                    break;
            }
        }

        // Runs after the whole scan, so an object type that follows the managed object struct is
        // already known. Example: a payload ordered struct, then type, is still decoded with that
        // type.
        if (managedObjectStruct != null) {
            // get managed object parser
            KMIPManagedObjectParser managedObjectParser = KMIPConfig.getInstance().getManagedObjectParser(context);
            // The object type value is passed to the parser together with the struct; the third
            // argument is passed as null.
            managedObject = managedObjectParser.parseManagedObject(context, objectType.getValue(), null, managedObjectStruct);
        }
    }

    @Override
    public void checkParsed() throws KMIPException {
        // Checks run in this order: a missing attributes container together with a missing managed
        // object raises IllegalArgumentException rather than KMIPException; after that, missing
        // attributes and then a missing object type each raise KMIPException with code 7. Example:
        // a payload with only a managed object fails at the second check.
        if (Attributes == null && managedObject == null) {
            throw new IllegalArgumentException(Messages.getString("KMIPRegisterRequest.0")); //$NON-NLS-1$
        }

        if (Attributes == null) {
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
        }

        if (objectType == null) {
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
        }


        // check attributes are valid
        KMIPAttribute[] attributes = Attributes.getAttributes();
        // Attribute validation runs only after both required fields are known to be present.
        Utilities.checkAttributes(getOperation(), isRequest(), attributes);

        // check managed object
        if (managedObject != null) {
            // The managed object is optional, but when present its own checkParsed runs last.
            managedObject.checkParsed();
        }
    }

    @Override
    public Integer getObjectType() {
        if (objectType == null) {
            return null;
        }
        return objectType.getValue();
    }


    @Override
    public KMIPAttribute[] getAttributes() throws KMIPException {
        if (Attributes == null) {
            return null;
        }

        return Attributes.getAttributes();
    }

    @Override
    public KMIPManagedObject getManagedObject() throws KMIPException {
        return managedObject;
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        // The list order is object type, attributes, managed object, and absent fields are
        // skipped.
        ArrayList<KMIPDataTypeObject> o = new ArrayList<>();

        if (objectType != null) {
            o.add(objectType);
        }
        if (Attributes != null) {
            o.add(Attributes.getKMIPDataTypeObject());
        }
        if (managedObject != null) {
            o.add(managedObject.getKMIPDataTypeObject());
        }
        return o;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20RegisterRequest");
        sb.append(" { ");
        // The object type is printed with an extra empty-string argument, and the attributes
        // through their own one-line form.
        sb.append(Utilities.getVariableValueAsString(4325463, objectType, ""));
        sb.append(Attributes.toOnelineString());
        if (managedObject != null) {
            try {
                // A KMIPException while rendering the managed object is logged and replaced by
                // fixed text, so this method does not propagate it.
                sb.append(Utilities.getVariableValueAsString(managedObject.getTagFromObjectType(), managedObject.getKMIPDataTypeObject()));
            } catch (KMIPException e) {
                logger.error(MessageFormat.format("Error: {0}", e.getMessage()));
                sb.append("{ Error getting String representation of Managed Object }");
            }
        }
        sb.append(" } ");
        return sb.toString();
    }

}
