package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Validate response payload holding a single mandatory validity indicator enumeration.
 */
public class KMIPValidateResponse extends KMIPResponsePayload {

    private static Logger logger = Logger.getLogger(KMIPValidateResponse.class.getName());

    private KMIPDataEnumeration validityIndicator; // 0x42009B M 1


    /**
     * Build an instance of a KMIPValidateResponse object.
     * 
     * @param valid int containing a KMIP validity indicator value.
     * @throws KMIPException
     */
    public KMIPValidateResponse(int valid) throws KMIPException {
        // 4325531 is 0x42009B, the tag noted on validityIndicator. The int is passed on without a
        // range check here.
        this.validityIndicator = new KMIPDataEnumeration(4325531,
                valid);
    }

    /**
     * Parse an instance of a KMIPValidateResponse object from a subset of the specified array of KMIP data type objects.
     *
     * @param fields ArrayList containing mapped KMIP data type objects.
     * @param startIndex Beginning position in the list of data objects.
     * @param endIndex Ending position (+1) in the list of data objects.
     * 
     * @throws KMIPException if required fields are missing.
     */
    public KMIPValidateResponse(ArrayList<KMIPDataTypeObject> fields, int startIndex, int endIndex) throws KMIPException {
        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // Loop through the fields exactly once.
        for (int i = startIndex; i < endIndex; i++) {
            KMIPDataTypeObject nextField = fields.get(i);

            if (null == nextField) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            // Switch on the next field. Write each field ONLY ONCE.
            int type = nextField.getTag();
            switch (type) {
                case 4325531 :
                    if (writeValue(this.validityIndicator, type)) {
                        this.validityIndicator = nextField.getDataEnum(type);
                    }
                    break;

                default :
                    handleUnrecognized(nextField);
                    break;
            }
        }

        // A response without the indicator is rejected here, which lets getValidityIndicator and
        // getKMIPDataTypeObjects skip null checks.
        if (this.validityIndicator == null) {
            // Check non-null fields.
            throw new KMIPException(7, KMIPText
                    .getErrorFieldIsNull("KMIPText.FIELD_VALIDITY_INDICATOR"));
        }
    }


    public int getValidityIndicator() {
        return this.validityIndicator.getValue();
    }


    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        // Capacity is 1 because this payload always holds exactly one field.
        ArrayList<KMIPDataTypeObject> fields = new ArrayList<KMIPDataTypeObject>(1);

        fields.add(this.validityIndicator); // never null for response.

        return fields;
    }


    @Override
    public int getOperation() {
        return 23;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPValidateResponse"); //$NON-NLS-1$
        sb.append(" { "); //$NON-NLS-1$
        sb.append(Utilities.getVariableValueAsString(4325531, this.validityIndicator, "")); //$NON-NLS-1$
        sb.append(" } "); //$NON-NLS-1$
        return sb.toString();
    }

}
