/*
 * Holds the request payload for operation 19: an optional unique identifier, a mandatory
 * revocation reason and an optional compromise occurrence date, and converts it between Java
 * values and KMIP data type objects. Two building constructors turn a Date or a Long into the date
 * object and then share setCommonFields. A third constructor parses a slice of an already-decoded
 * field list. Both paths reject reason codes 2 and 3 without a date, and both leave
 * revocationReason non-null. The getters and getKMIPDataTypeObjects depend on that.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.RevocationReason;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class KMIPRevokeRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPRevokeRequest.class.getName());

    private KMIPDataTextString uniqueIdentifier; // 0x420094 O 1
    /**
     * Every successful construction path sets this field, so the methods below read it without a
     * null check.
     */
    private RevocationReason revocationReason; // 0x420081 M 1
    private KMIPDataDateTime compromiseOccurenceDate; // 0x420021 O 1


    /**
     * Builds a request from caller values and rethrows any checked KMIPException from date
     * conversion or field validation as IllegalArgumentException, keeping the cause. A null
     * occurrenceDate is accepted unless reasonCode is 2 or 3.
     */
    public KMIPRevokeRequest(String uuid, int reasonCode, String reasonMessage, Date occurrenceDate) {
        KMIPDataDateTime myOccurrenceDate = null;
        if (occurrenceDate != null) {
            try {
                myOccurrenceDate = new KMIPDataDateTime(4325409, occurrenceDate);
            } catch (KMIPException e) {
                throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPRevokeRequest.2"),
                        "Revoke", e.getMessage()), e); //$NON-NLS-1$
            }
        }

        try {
            setCommonFields(uuid, reasonCode, reasonMessage, myOccurrenceDate);
        } catch (KMIPException e) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPRevokeRequest.3"),
                    e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * Works like the Date form but takes the date as a Long, and a null Long leaves the date
     * absent. This KMIPDataDateTime constructor declares no checked exception, so only
     * setCommonFields needs the try.
     */
    public KMIPRevokeRequest(String uuid, int reasonCode, String reasonMessage, Long occurrenceDate) {
        KMIPDataDateTime myOccurrenceDate = null;
        if (occurrenceDate != null) {
            myOccurrenceDate = new KMIPDataDateTime(4325409, occurrenceDate.longValue());
        }

        try {
            setCommonFields(uuid, reasonCode, reasonMessage, myOccurrenceDate);
        } catch (KMIPException e) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPRevokeRequest.3"),
                    e.getMessage()), e); //$NON-NLS-1$
        }
    }


    /**
     * Checks the code/date pairing before assigning anything, so a rejected call writes no field.
     * A null uuid leaves uniqueIdentifier null, which later drops it from the encoded output. For
     * example, reasonCode 2 with a null date throws code 7 here, while reasonCode 1 with a null
     * date succeeds.
     */
    private void setCommonFields(String uuid, int reasonCode, String reasonMessage, KMIPDataDateTime occurrenceDate) throws KMIPException {
        // Reason codes 2 and 3 require a compromise occurrence date
        if (((2 == reasonCode) || (3 == reasonCode)) && (occurrenceDate == null)) {
            throw new KMIPException(7, Messages.getString("KMIPRevokeRequest.0")); //$NON-NLS-1$
        }
        if (uuid != null) {
            this.uniqueIdentifier = new KMIPDataTextString(4325524, uuid);
        }
        this.revocationReason = new RevocationReason(4325505, Integer.valueOf(reasonCode), reasonMessage);
        this.compromiseOccurenceDate = occurrenceDate;
    }


    /**
     * Parses entries from startIndex inclusive to endIndex exclusive. Null entries are skipped
     * with a debug log, the three known tags go to their field only when writeValue returns true,
     * and every other tag goes to handleUnrecognized. Validation runs only after the whole slice
     * is read, so field order in the input does not matter.
     */
    public KMIPRevokeRequest(ArrayList<KMIPDataTypeObject> fields, int startIndex, int endIndex) throws KMIPException {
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

                case 4325505 :
                    if (writeValue(this.revocationReason, type)) {
                        // The reason arrives as a structure and is wrapped in RevocationReason;
                        // its inner contents are checked only after the loop, by checkAllFields.
                        this.revocationReason = new RevocationReason(nextField.getDataStruct(type));
                    }
                    break;

                case 4325409 :
                    if (writeValue(this.compromiseOccurenceDate, type)) {
                        this.compromiseOccurenceDate = nextField.getDataDateTime(type);
                    }
                    break;

                default :
                    handleUnrecognized(nextField);
                    break;
            }
        }

        if (this.revocationReason == null) {
            // Check non-null fields.
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REVOCATION_REASON"));
        }

        // Runs after the null check, so the reason structure's own parts are validated before its
        // code is read for the date rule below.
        this.revocationReason.checkAllFields();

        // Check the non-null options for one-of or fields related by a common reason.

        if (((2 == this.revocationReason.getReasonCode()) || (3 == this.revocationReason.getReasonCode())) && (this.compromiseOccurenceDate == null)) {
            throw new KMIPException(7, Messages.getString("KMIPRevokeRequest.1")); //$NON-NLS-1$
        }
    }


    public String getUniqueIdentifier() {
        if (this.uniqueIdentifier == null) {
            return null;
        }
        return this.uniqueIdentifier.getValue();
    }

    public RevocationReason getRevocationReason() {
        return this.revocationReason;
    }

    public int getRevocationReasonCode() {
        return this.revocationReason.getReasonCode();
    }

    public String getRevocationReasonMessage() {
        return this.revocationReason.getMessage();
    }

    /**
     * Returns the raw Long held by the date object, or null when no date was supplied or parsed.
     */
    public Long getCompromiseOccurrenceDate() {
        if (this.compromiseOccurenceDate == null) {
            return null;
        }
        return this.compromiseOccurenceDate.getValue();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getOperation()
     */
    @Override
    public int getOperation() {
        return 19;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getKMIPDataTypeObjects()
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        // Builds a new list on each call in identifier, reason, date order, and leaves optional
        // fields out rather than adding nulls.
        ArrayList<KMIPDataTypeObject> kmipObjects = new ArrayList<KMIPDataTypeObject>();

        if (this.uniqueIdentifier != null) {
            kmipObjects.add(this.uniqueIdentifier);
        }
        kmipObjects.add(this.revocationReason.getKMIPData()); // never null for request

        if (this.compromiseOccurenceDate != null) {
            kmipObjects.add(this.compromiseOccurenceDate);
        }

        return kmipObjects;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPRevokeRequest"); //$NON-NLS-1$
        sb.append(" { "); //$NON-NLS-1$
        sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier, "")); //$NON-NLS-1$

        // Guards rendering of the reason so that an exception from getKMIPData still yields a
        // one-line string, with the reason shown as null instead of failing.
        try {
            sb.append(Utilities.getVariableValueAsString(4325505, this.revocationReason.getKMIPData()));
        } catch (Exception e) {
            sb.append(Utilities.getVariableValueAsString(4325505, null));
        }
        sb.append(Utilities.getVariableValueAsString(4325409, this.compromiseOccurenceDate));
        sb.append(" } "); //$NON-NLS-1$
        return sb.toString();
    }

}
