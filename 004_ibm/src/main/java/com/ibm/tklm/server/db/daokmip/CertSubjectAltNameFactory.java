package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Date;
import java.util.Iterator;

/**
 * Writes the subject alternative names of a certificate to KMT_KMIP_ATTR_CERTSUBJECT, one row per
 * name.
 */
class CertSubjectAltNameFactory {
    /** A single instance object of this DAO type */
    private static CertSubjectAltNameFactory factory = null;

    /** The name of this class for use during logging. */
    private static final String className = CertSubjectAltNameFactory.class.getName();

    /** A reference to the KMS-wide debug logger */
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * This method returns the shared instance of the factory that stores certificate subject alternative names.
     *
     * @return The shared instance of this factory.
     */
    public static CertSubjectAltNameFactory getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (factory == null) {
            factory = new CertSubjectAltNameFactory();
        }
        return factory;
    }

    /**
     * A null subject returns null without writing anything; otherwise the same subject object is
     * returned.
     */
    Subject create(String objectUuid, Subject subject) throws TklmDataStoreException {
        String methodName = "create(String, Subject)";

        if (subject == null) {
            return null;
        }

        debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid, subject.toString() });

        Iterator<IndexedAttributeValue> iter = subject.getIterator();
        int selectedIndex = 0;

        // Rows are written only when the subject has at least one entry, and the names come from
        // its current value, not from each entry.
        if (iter.hasNext()) {
            NamedParameters np = new NamedParameters();
            np.addParam("CERT_UUID", objectUuid);

            Subject.SubjectValue subjectValue = (Subject.SubjectValue) subject.getValue();

            Iterator altNamesIte = subjectValue.getSubjectANs().iterator();
            while (altNamesIte.hasNext()) {
                String altName = (String) altNamesIte.next();
                np.addParam("ALTERNATIVE_NAME", altName);
                // Indexes count up from 0 on every call, e.g. three names get 0, 1 and 2; rows
                // already stored for the certificate are not consulted.
                np.addParam("INDEX_ID", selectedIndex++);
                np.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));

                Insert insert = new Insert();
                insert.execute("KMT_KMIP_ATTR_CERTSUBJECT", "", np);
            }
        }

        debug.exit("klmstoreapi", className, methodName, subject == null ? null : subject.toString());

        return subject;
    } // create(String, Subject)


}
