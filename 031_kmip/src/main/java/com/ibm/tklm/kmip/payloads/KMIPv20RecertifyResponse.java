/*
 * Response payload that carries one text-string unique identifier, created from a String for
 * encoding or picked out of a list of parsed objects. checkParsed rejects a payload without the
 * identifier, and getUniqueIdentifier returns null when it is absent. getKMIPDataTypeObjects emits
 * the identifier alone, or an empty list when it is unset.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20RecertifyResponse extends KMIPResponsePayload {

    private static Logger logger = Logger.getLogger(KMIPv20RecertifyResponse.class.getName());

    private KMIPDataTextString uniqueIdentifier;			// Required


    /**
     * Constructor for encoding
     */
    public KMIPv20RecertifyResponse(String aUniqueIdentifier) throws KMIPException {
        // A null identifier leaves the field unset; the constructor does not reject it, so a later
        // checkParsed call is where it fails.
        if (aUniqueIdentifier != null) {
            uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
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
    public KMIPv20RecertifyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size) throws KMIPException {
        super();

        logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

        // Scans from index up to size - 1 on a local copy of index; null entries are skipped, the
        // identifier tag is taken if writeValue allows, and every other tag goes to
        // handleUnrecognized.
        while (index < size) {
            KMIPDataTypeObject o = objects.get(index++);

            if (o == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            int tag = o.getTag();

            switch (tag) {
                case 4325524:
                    if (writeValue(uniqueIdentifier, tag)) {
                        uniqueIdentifier = o.getDataTextString(tag);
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
        // The identifier is the only required field; without it, checkParsed throws a
        // KMIPException with code 7 and a message looked up by key from Messages.
        if (uniqueIdentifier == null) {
            throw new KMIPException(7,
                    Messages.getString("KMIPRecertifyResponse.1"));
        }
    }

    public String getUniqueIdentifier() {
        if (uniqueIdentifier == null) {
            return null;
        }

        return uniqueIdentifier.getValue();
    }

    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        ArrayList<KMIPDataTypeObject> o = new ArrayList<>();

        if (uniqueIdentifier != null) {
            o.add(uniqueIdentifier);
        }
        return o;
    }

    @Override
    public int getOperation() {
        // Returns 7, the same value KMIPv20RecertifyRequest.getOperation returns.
        return 7;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPv20RecertifyResponse");
        sb.append(" { ");
        // Unlike the request, the identifier is printed without the extra empty-string argument.
        sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
        sb.append(" } ");
        return sb.toString();
    }
}
