/*
 * Request payload that carries a certificate request, its request type, an optional unique
 * identifier, an optional offset interval and optional attributes. It is built either from plain
 * Java values for encoding or by scanning a list of parsed KMIP objects. Both paths fill the same
 * five wrapper fields. checkParsed then requires the request type and the request and validates
 * any attributes. Getters unwrap the fields back to Java values, and getKMIPDataTypeObjects emits
 * only the present fields in a fixed order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Extends KMIPRequestPayload directly, so all five fields are declared here; Attributes is
 * protected and so visible to subclasses.
 */
public class KMIPv20RecertifyRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPRecertifyRequest.class.getName());

    private KMIPDataTextString uniqueIdentifier;			// Optional
    private KMIPDataEnumeration certificateRequestType;		// Required
    private KMIPDataOctetString certificateRequest;			// Required
    private KMIPDataInterval offset;						// Optional
    protected KMIPAttributes Attributes;					// Optional

    /**
     * Constructor for encoding
     */
    public KMIPv20RecertifyRequest(String aUniqueIdentifier,
                                        Integer certReqType,
                                        byte[] aCertificateRequest,
                                        Integer aOffset,
                                        Name[] templates,
                                        KMIPAttribute[] attributes) {
        // Each argument is wrapped only when non-null, so a null leaves its field out of
        // getKMIPDataTypeObjects and, for the two required fields, makes checkParsed throw.
        if (aUniqueIdentifier != null) {
            uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
        }
        if (aCertificateRequest != null) {
            certificateRequest = new KMIPDataOctetString(4325400, aCertificateRequest);
        }
        if (certReqType != null) {
            certificateRequestType = new KMIPDataEnumeration(4325401, certReqType);
        }
        if (aOffset != null) {
            offset = new KMIPDataInterval(4325464, aOffset);
        }

        // Templates are not encoded; only the attributes are carried over.
        if ((templates != null) || (attributes != null)) {
            // Attributes is created when templates or attributes is non-null; with both null it
            // stays absent and is neither emitted nor validated.
            Attributes = new KMIPAttributes(4325669, attributes);
        }
    }

    /**
     * Constructor for parsing
     *
     * @param context the kmip parser context
     * @param objects the kmip data type objects
     * @param index   current starting position to read
     * @param size    maximum position to read
     * @throws KMIPException if parsing fails
     */
    public KMIPv20RecertifyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size) throws KMIPException {
        super();

        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // Reads objects from index up to size - 1; index is a local copy, so the caller's position
        // is not advanced.
        while (index < size) {
            KMIPDataTypeObject o = objects.get(index++);

            // Null entries are logged and skipped rather than failing the parse.
            if (o == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            int tag = o.getTag();

            // Each known tag fills its field only if writeValue allows, so a repeated tag is
            // subject to that decision; any other tag goes to handleUnrecognized.
            switch (tag) {
                case 4325524:
                    if (writeValue(uniqueIdentifier, tag)) {
                        uniqueIdentifier = o.getDataTextString(tag);
                    }
                    break;
                case 4325401:
                    if (writeValue(certificateRequestType, tag)) {
                        certificateRequestType = o.getDataEnum(tag);
                    }
                    break;
                case 4325400:
                    if (writeValue(certificateRequest, tag)) {
                        certificateRequest = o.getDataOctetString(tag);
                    }
                    break;
                case 4325464:
                    if (writeValue(offset, tag)) {
                        offset = o.getDataInterval(tag);
                    }
                    break;
                case 4325669:
                    if (writeValue(Attributes, tag)) {
                        // Attributes are decoded from the struct using the parsing context, unlike
                        // the other fields, which are read directly from the object.
                        Attributes = new KMIPAttributes(context, o.getDataStruct(tag));
                    }
                    break;
                default:
                    handleUnrecognized(context, o);
                    break;
            }
        }
    }

    @Override
    public void checkParsed() throws KMIPException {
        // check if all required/not-null fields are present
        if (certificateRequestType == null) {
            // The type is checked before the request, so a payload missing both reports the type.
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST_TYPE"));
        }

        if (certificateRequest == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
        }

        // Attributes are optional, but when present they are validated against getOperation() and
        // isRequest().
        if (Attributes != null) {
            // check attributes are valid
            KMIPAttribute[] attributes = Attributes.getAttributes();
            Utilities.checkAttributes(getOperation(), isRequest(), attributes);
        }
    }

    /**
     * This getter and the ones below return null for an absent field instead of throwing.
     */
    public String getUniqueIdentifier() {
        if (uniqueIdentifier == null) {
            return null;
        }
        return uniqueIdentifier.getValue();
    }

    public Integer getCertificateRequestType() {
        if (certificateRequestType == null) {
            return null;
        }

        return certificateRequestType.getValue();
    }

    public byte[] getCertificateRequest() {
        if (certificateRequest == null) {
            return null;
        }

        return certificateRequest.getValue();

    }

    public Integer getOffset() {
        if (offset == null) {
            return null;
        }

        return offset.getValue();
    }

    public KMIPAttribute[] getAttributes() throws KMIPException {
        if (Attributes == null) {
            return null;
        }

        return Attributes.getAttributes();
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        // The order of adding fixes the list order: identifier, request type, request, offset,
        // attributes. Absent fields are skipped, so an all-null payload yields an empty list.
        ArrayList<KMIPDataTypeObject> o = new ArrayList<>();

        if (uniqueIdentifier != null) {
            o.add(uniqueIdentifier);
        }
        if (certificateRequestType != null) {
            o.add(certificateRequestType);
        }
        if (certificateRequest != null) {
            o.add(certificateRequest);
        }
        if (offset != null) {
            o.add(offset);
        }
        if (Attributes != null) {
            o.add(Attributes.getKMIPDataTypeObject());
        }
        return o;
    }

    @Override
    public int getOperation() {
        // Returns 7, the same value used as the first argument of the KMIPExceptions thrown by
        // checkParsed.
        return 7;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20RecertifyRequest");
        sb.append(" { ");
        // Identifier, request type and request are always passed, the identifier with an extra
        // empty-string argument; offset and attributes appear only when present.
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
        sb.append(Utilities.getVariableValueAsString(4325401, certificateRequestType));
        sb.append(Utilities.getVariableValueAsString(4325400, certificateRequest));
        if (offset != null) {
            sb.append(Utilities.getVariableValueAsString(4325464, offset));
        }
        if (Attributes != null) {
            sb.append(Utilities.getVariableValueAsString(4325521, Attributes.getKMIPDataTypeObject()));
        }
        sb.append(" } ");
        return sb.toString();
    }

}
