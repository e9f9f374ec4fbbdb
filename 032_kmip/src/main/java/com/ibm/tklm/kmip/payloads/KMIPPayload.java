package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Abstract class for all KMIP payload objects
 * 
 */

public abstract class KMIPPayload
{
    private static Logger logger = Logger.getLogger(KMIPPayload.class.getName());

    protected ArrayList<KMIPMessageExtension> messageExtension;

    /**
     * Specifies if the payload class represents a request or response payload
     * 
     * @return true if the payload class represents a request payload, false for a response payload 
     */
    public abstract boolean isRequest();

    /**
     * Get the ArrayList of KMIPTypeObjects for the Payload object in the correct order based on the KMIP spec.
     */
    public abstract ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException;
    /**
     * Get the operation related to this payload
     */
    public abstract int getOperation();

    /**
     * Used as part of deserialization when determining if value can be overwritten.
     * Tests to make sure value isn't already set and if it is some logging is done
     * and then returns if the new value can be used to overwrite the old value. Will
     * also throw an exception for cases where an overwrite isn't allowed.
     * 
     * @param obj The object to check for a previous value.
     * @param curTag The tag value associated with the Object. Used for logging purposes.
     * @return True if the previous value can be overwritten, false otherwise.
     * @throws KMIPException If the previous value is not null and forgiving parse is disabled on KMIPMessage 
     */
    protected static boolean writeValue(Object obj, int curTag) throws KMIPException {
        // The null check runs before the tag-to-name lookup, so the usual first occurrence of a
        // tag costs no string conversion.
        if (obj == null) return (true);
        return(writeValue(obj, Utilities.getTagAsString(curTag)));
    }

    /**
     * Used as part of deserialization when determining if value can be overwritten.
     * Tests to make sure value isn't already set and if it is some logging is done
     * and then returns if the new value can be used to overwrite the old value. Will
     * also throw an exception for cases where an overwrite isn't allowed.
     * 
     * @param obj The object to check for a previous value.
     * @param name A string version of the tag/field name. Used for logging purposes.
     * @return True if the previous value can be overwritten, false otherwise.
     * @throws KMIPException If the previous value is not null and forgiving parse is disabled on KMIPMessage 
     */
    protected static boolean writeValue(Object obj, String name) throws KMIPException {
        // Outcomes when the field is already set: with forgiving parse off, throw code 7. With it
        // on and overwrite on, log and return true so the new value replaces the old. With it on
        // and overwrite off, log and return false so the first value is kept.
        if (obj == null) return (true);
        if (!KMIPMessage.isForgivingParse())
            throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPPayload.5"), name));
        if (KMIPMessage.isOverwriteOldValue())
            logger.error(MessageFormat.format(Messages.getString("KMIPPayload.6"), name));
        else
            logger.error(MessageFormat.format(Messages.getString("KMIPPayload.7"), name));
        return (KMIPMessage.isOverwriteOldValue());
    }

    /**
     * Used to handle parsed objects that do not map to fields in the current class.
     * 
     * @throws KMIPException If not configured to ignore unknown objects
     */
    protected void handleUnrecognized(KMIPDataTypeObject obj) throws KMIPException {
        // An unrecognised tag is fatal unless ignore-unknown is enabled. If it is enabled, the
        // object is logged at error level and dropped, and the payload is built from the
        // recognised fields only.
        if (!KMIPMessage.isIgnoreUnknownObjects()) {
            throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPPayload.8"), obj.toString()));
        }
        logger.error(MessageFormat.format(Messages.getString("KMIPPayload.9"), obj.toString()));
    }

    /**
     * Used to handle parsed objects that do not map to fields in the current class: the
     * configuration of the parsed version decides whether they are ignored.
     */
    protected void handleUnrecognized(ParsingContext context, KMIPDataTypeObject obj) throws KMIPException {
        KMIPConfig.getInstance().ignoreUnknownFields(context, obj, Utilities.getOperationAsString(getOperation()));
    }

    /**
     * Checks the fields given to a constructor, as checkParsed does after parsing.
     */
    public void checkInput() throws IllegalArgumentException {
        try {
            checkParsed();
        } catch (KMIPException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Checks the parsed fields; payloads with required fields override it.
     */
    public void checkParsed() throws KMIPException {
    }

    /**
     * returns the toString() representation of a payload object.
     */
    public String toString () {
        return(toString(0));
    }

    /**
     * returns the formatted output of the payload elements, or the one line
     * representation if the elements cannot be formatted.
     */
    public String toString (int maxlevels) {
        // Any exception while building or formatting the list, including from a null element,
        // falls back to toOnelineString().
        try{
            ArrayList<KMIPDataTypeObject> elements = getKMIPDataTypeObjects();
            // A null or empty list gives "". KMIPPendingResponse is one such case, because its
            // getKMIPDataTypeObjects() returns null.
            if(elements == null || elements.size() <= 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i=0; i < elements.size(); ++i ) {
                sb.append(Utilities.formatKMIPDataTypeObjectOutput(elements.get(i), maxlevels)) ;
            }
            return(sb.toString());
        } catch(Exception e) {
            return(toOnelineString());
        }
    }

    /**
     * returns the payload structure as 1 line of output string.
     */
    public abstract String toOnelineString();
}
