/*
 * Holds the response payload for operation 19, which carries only a mandatory unique identifier.
 * An instance is built either from a String or by parsing a slice of decoded fields. Both
 * constructors throw KMIPException code 7 when the identifier is missing, so every instance has it
 * set, and the getter and encoder use it without null checks.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRevokeResponse extends KMIPResponsePayload {

    private static Logger logger = Logger.getLogger(KMIPRevokeResponse.class.getName());

    private KMIPDataTextString uniqueIdentifier; // 0x420094 M 1


    /**
     * Rejects a null uuid up front, so the failure cannot surface later during encoding.
     */
    public KMIPRevokeResponse(String uuid) throws KMIPException {
        if (uuid == null) {
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        this.uniqueIdentifier = new KMIPDataTextString(4325524, uuid);
    }


    /**
     * Reads fields from startIndex up to but not including endIndex, skipping null entries and
     * passing any tag other than 4325524 to handleUnrecognized. The required-field check runs
     * once, after the whole slice has been read.
     */
    public KMIPRevokeResponse(ArrayList<KMIPDataTypeObject> fields, int startIndex, int endIndex) throws KMIPException {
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
                case 4325524 :
                    if (writeValue(this.uniqueIdentifier, type)) {
                        this.uniqueIdentifier = nextField.getDataTextString(type);
                    }
                    break;
                default :
                    handleUnrecognized(nextField);
                    break;
            }
        }

        if (this.uniqueIdentifier == null) {
            // Check non-null fields.
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
    }


    /**
     * Relies on both constructors having rejected a missing identifier.
     */
    public String getUniqueIdentifier() {
        return this.uniqueIdentifier.getValue();
    }


    @Override
    public int getOperation() {
        return 19;
    }


    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        ArrayList<KMIPDataTypeObject> fields = new ArrayList<KMIPDataTypeObject>();
        fields.add(this.uniqueIdentifier); // never null for response
        return fields;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPRevokeResponse"); //$NON-NLS-1$
        sb.append(" { "); //$NON-NLS-1$
        sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier, "")); //$NON-NLS-1$
        sb.append(" } "); //$NON-NLS-1$
        return sb.toString();
    }

}
