/*
 * Holds the request payload for operation 23: zero or more certificates, zero or more unique
 * identifiers and an optional validity date. The building constructor converts Certificate objects
 * through KMIPCertificate into data structures and strings into text objects. The parsing
 * constructor collects repeated certificate and identifier tags into lists in input order and
 * demands at least one of either. Getters turn the stored objects back into KMIPCertificate and
 * String values, and getKMIPDataTypeObjects emits certificates, then identifiers, then the date.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.util.Utilities;

import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class KMIPValidateRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPValidateRequest.class.getName());

    /**
     * Kept as encoded structures, not Certificate objects. Null means no certificate was given,
     * and getCertificates then returns null rather than an empty list.
     */
    private ArrayList<KMIPDataStruct> certificates; // 0x420013
    private ArrayList<KMIPDataTextString> uniqueIDs; // 0x420094

    private KMIPDataDateTime validityDate; // 0x42009A O 1


    /**
     * Rejects the call only when both arrays are null. Null array elements are skipped, and any
     * exception raised while converting a certificate is rethrown as IllegalArgumentException with
     * the cause kept. For example, certs holding {c1, null, c2} stores two structures.
     */
    public KMIPValidateRequest(Certificate[] certs, String[] uuids, Date timestamp) {
        if (certs == null && uuids == null) {
            throw new IllegalArgumentException(Messages.getString("KMIPValidateRequest.0")); //$NON-NLS-1$
        }

        try {
            if ((certs != null) && (certs.length > 0)) {
                // The array length is only an upper bound on the list size, because null entries
                // are dropped.
                this.certificates = new ArrayList<KMIPDataStruct>(certs.length);

                for (int i = 0; i < certs.length; i++) {
                    if (certs[i] != null) {
                        this.certificates.add((new KMIPCertificate(certs[i])).getKMIPDataTypeObject());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPValidateRequest.2"), //$NON-NLS-1$
                    e.getMessage()), e);
        }

        if ((uuids != null) && (uuids.length > 0)) {
            this.uniqueIDs = new ArrayList<KMIPDataTextString>(uuids.length);

            for (int j = 0; j < uuids.length; j++) {
                if (uuids[j] != null) {
                    this.uniqueIDs.add(new KMIPDataTextString(4325524, uuids[j]));
                }
            }
        }

        // Conditioned
        if (timestamp != null) {
            try {
                this.validityDate = new KMIPDataDateTime(4325530, timestamp);
            } catch (KMIPException e) {
                // Reuses the Revoke request's message key, passing the operation name and the
                // cause text as its two format arguments, just as the Revoke request does with
                // "Revoke".
                throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPRevokeRequest.2"), //$NON-NLS-1$
                        "Validate", e.getMessage()), e); //$NON-NLS-1$
            }
        }
    }


    /**
     * Parses entries from startIndex inclusive to endIndex exclusive and skips null entries.
     * Certificate and identifier tags may repeat, and each occurrence is appended; the validity
     * date goes through writeValue. After the loop, a slice with neither a certificate nor an
     * identifier throws KMIPException code 4, so a date alone is not enough.
     */
    public KMIPValidateRequest(ArrayList<KMIPDataTypeObject> fields, int startIndex, int endIndex) throws KMIPException {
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
                case 4325395 :
                    // Conditioned
                    if (this.certificates == null) {
                        // The list is created on the first matching tag, so null keeps meaning
                        // that the tag never appeared; the check after the loop relies on this.
                        this.certificates = new ArrayList<KMIPDataStruct>();
                    }
                    this.certificates.add(nextField.getDataStruct(type));
                    break;

                case 4325524 :
                    // Conditioned
                    if (this.uniqueIDs == null) {
                        this.uniqueIDs = new ArrayList<KMIPDataTextString>();
                    }

                    this.uniqueIDs.add(nextField.getDataTextString(type));
                    break;

                case 4325530 :
                    // Conditioned
                    if (writeValue(this.validityDate, type)) {
                        this.validityDate = nextField.getDataDateTime(type);
                    }
                    break;

                default :
                    handleUnrecognized(nextField);
                    break;
            }
        }

        // If any fields are NULL and required, throw an exception.

        // Conditioned on Certificates and Unique Identifier being absent.
        if ((this.certificates == null) && (this.uniqueIDs == null)) {
            throw new KMIPException(4, Messages.getString("KMIPValidateRequest.1")); //$NON-NLS-1$
        }
    }


    /**
     * Decodes each stored structure with KMIPCertificate.parse on every call and drops any that
     * parse to null, so the result can be shorter than the stored list. Returns null when no
     * certificate was ever set.
     */
    public ArrayList<KMIPCertificate> getCertificates() throws KMIPException {
        if (this.certificates == null) {
            return null;
        }

        int numCerts = this.certificates.size();
        ArrayList<KMIPCertificate> certs = new ArrayList<KMIPCertificate>(numCerts);

        for (int i = 0; i < numCerts; i++) {
            KMIPCertificate c = (KMIPCertificate) KMIPCertificate
                    .parse(null, null, this.certificates.get(i));
            if (c != null) {
                certs.add(c);
            }
        }

        return certs;
    }


    /**
     * Copies the string values out of the text objects, skipping null values. Returns a fresh list
     * on each call, or null when no identifiers were stored.
     */
    public ArrayList<String> getUniqueIdentifiers() {
        if (this.uniqueIDs == null) {
            return null;
        }

        int numIDs = this.uniqueIDs.size();
        ArrayList<String> myIDs = new ArrayList<String>(numIDs);

        for (int i = 0; i < numIDs; i++) {
            String s = (this.uniqueIDs.get(i)).getValue();

            if (s != null) {
                myIDs.add(s);
            }
        }

        return myIDs;
    }


    public Long getValidityDate() {
        if (this.validityDate == null) {
            return null;
        }
        return this.validityDate.getValue();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getOperation()
     */
    @Override
    public int getOperation() {
        return 23;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getKMIPDataTypeObjects()
     */
    @Override
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
        // Each certificate and each identifier becomes its own top-level entry with its own tag.
        // The parsing constructor reads this shape back by appending each repeated tag.
        ArrayList<KMIPDataTypeObject> kmipObjects = new ArrayList<KMIPDataTypeObject>();

        // Conditioned, and may occur 0 or more times
        if (this.certificates != null) {
            for (int i = 0; i < this.certificates.size(); i++) {
                kmipObjects.add(this.certificates.get(i));
            }
        }

        // Conditioned, and may occur 0 or more times
        if (this.uniqueIDs != null) {
            for (int i = 0; i < this.uniqueIDs.size(); i++) {
                kmipObjects.add(this.uniqueIDs.get(i));
            }
        }

        if (this.validityDate != null) {
            kmipObjects.add(this.validityDate);
        }

        return kmipObjects;
    }

    @Override
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KMIPValidateRequest"); //$NON-NLS-1$
        sb.append(" { "); //$NON-NLS-1$
        // An absent or empty certificate list is rendered through a single null entry; otherwise
        // every stored certificate is listed in order.
        if (this.certificates == null || this.certificates.size() == 0) {
            sb.append(Utilities.getVariableValueAsString(4325395, null, "")); //$NON-NLS-1$
        } else {
            sb.append(Utilities.getVariableValueAsString(4325395, this.certificates.get(0), "")); //$NON-NLS-1$
            for (int i = 1; i < this.certificates.size(); i++) {
                sb.append(Utilities.getVariableValueAsString(4325395, this.certificates.get(i)));
            }
        }
        // Unlike certificates, a non-null but empty identifier list adds nothing here.
        if (this.uniqueIDs == null) {
            sb.append(Utilities.getVariableValueAsString(4325524, null));
        } else {
            for (int i = 0; i < this.uniqueIDs.size(); i++) {
                sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIDs.get(i)));
            }
        }
        sb.append(Utilities.getVariableValueAsString(4325530, this.validityDate));
        sb.append(" } "); //$NON-NLS-1$
        return sb.toString();
    }

}
