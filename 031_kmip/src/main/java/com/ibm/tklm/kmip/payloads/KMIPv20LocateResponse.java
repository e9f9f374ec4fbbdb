/*
 * Models the response payload that pairs with the request above; getOperation returns 8 in both.
 * It carries zero or more unique identifier strings and an optional located-items count. Objects
 * are either built from plain values or parsed from a slice of decoded data objects. Parsing
 * collects every identifier in arrival order, while the count is taken through writeValue.
 * getKMIPDataTypeObjects and toOnelineString then emit the count first, followed by the
 * identifiers.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20LocateResponse extends KMIPResponsePayload {

    private static Logger logger = Logger.getLogger(KMIPv20LocateResponse.class.getName());

    protected KMIPDataTextString[] uniqueIdentifiers;
    protected KMIPDataInteger locatedItems;

    /**
     * A null or empty uuids array leaves uniqueIdentifiers null. The count is kept only when it is
     * above zero: aLocatedItems 0 or -1 leaves locatedItems null, so getLocatedItems returns null
     * and no count is encoded.
     */
    public KMIPv20LocateResponse(String[] uuids, Integer aLocatedItems) {

        if (uuids != null && uuids.length > 0) {
            int objLength = uuids.length;
            this.uniqueIdentifiers = new KMIPDataTextString[objLength];
            for (int i = 0; i < uuids.length; i++) {
                this.uniqueIdentifiers[i] = new KMIPDataTextString(4325524, uuids[i]);
            }
        }

        if (aLocatedItems != null) {
            if (aLocatedItems.intValue() > 0)
                this.locatedItems = new KMIPDataInteger(4325589, aLocatedItems);
            else
                this.locatedItems = null;
        } else
            this.locatedItems = null;
    }

    public KMIPv20LocateResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> dataObjects, int position, int endPos)
            throws KMIPException {

        logger.debug(KMIPText.getPayloadParsingLogText(this.getOperation(), this.isRequest()));

        ArrayList<KMIPDataTextString> uIdentifiers = null;

        // Walks the entries from position up to endPos, skipping null entries after logging them.
        while (position < endPos) {

            KMIPDataTypeObject object = dataObjects.get(position++);

            if (object == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            final int tag = object.getTag();
            switch (tag) {
            case 4325589:
                if (writeValue(this.locatedItems, tag))
                    this.locatedItems = object.getDataInteger(tag);
                break;

            case 4325524:
                // Every identifier entry is appended, with no writeValue gate. Repeated
                // identifiers are all kept, in the order they appear.
                if (uIdentifiers == null)
                    uIdentifiers = new ArrayList<KMIPDataTextString>();

                uIdentifiers.add(object.getDataTextString(tag));
                break;

            default:
                handleUnrecognized(context, object);
            }
        }

        // The list is copied into the array only when it holds entries. With no identifier tags,
        // uniqueIdentifiers stays null.
        if (uIdentifiers != null && uIdentifiers.size() > 0) {
            uniqueIdentifiers = new KMIPDataTextString[uIdentifiers.size()];
            for (int i = 0; i < uniqueIdentifiers.length; i++)
                uniqueIdentifiers[i] = uIdentifiers.get(i);
        }
    }

    /**
     * Returns null for a missing or empty array. A null element keeps its slot as a null string,
     * so the result's length matches the array.
     */
    public String[] getUniqueIdentifiers() {
        String[] uuids = null;

        if (uniqueIdentifiers == null || uniqueIdentifiers.length == 0)
            return null;

        uuids = new String[uniqueIdentifiers.length];

        for (int i = 0; i < uniqueIdentifiers.length; i++) {
            if (uniqueIdentifiers[i] != null)
                uuids[i] = uniqueIdentifiers[i].getValue();
        }

        return uuids;
    }

    public Integer getLocatedItems() {

        if (locatedItems == null)
            return null;
        else
            return this.locatedItems.getValue();
    }

  
    @Override
    public int getOperation() {
        return 8;
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();

        if (this.locatedItems != null)
            objects.add(this.locatedItems);

        if (this.uniqueIdentifiers != null) {
            for (int i = 0; i < this.uniqueIdentifiers.length; i++)
                objects.add(this.uniqueIdentifiers[i]);
        }

        return objects;

    }

 

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();

        sb.append("KMIPv20LocateResponse");
        sb.append(" { ");

        boolean added = false;

        if (this.locatedItems != null) {
            sb.append(Utilities.getVariableValueAsString(4325589, this.locatedItems, ""));

            added = true;
        }

        // With no identifiers, one entry with a null value is still printed under the identifier
        // tag.
        if (this.uniqueIdentifiers == null) {
            if (!added)
                sb.append(Utilities.getVariableValueAsString(4325524, null, ""));
            else
                sb.append(Utilities.getVariableValueAsString(4325524, null));

            added = true;
        } else {
            for (int i = 0; i < this.uniqueIdentifiers.length; i++) {
                if (!added)
                    sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifiers[i], ""));
                else
                    sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifiers[i]));

                added = true;
            }
        }

        sb.append(" } ");
        return sb.toString();
    }

}
