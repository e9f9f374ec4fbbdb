/*
 * Entry point for the subject alternative names of a certificate, kept in
 * KMT_KMIP_ATTR_CERTSUBJECT with one row per certificate uuid and index. The lazily created
 * singleton hands create to CertSubjectAltNameFactory and lookup to CertSubjectAltNameSearch,
 * adding entry and exit tracing around each call.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.server.db.dao.TklmEntity;

public class CertSubjectAltNameEntity extends TklmEntity {

	public static final String TABLE_NAME = "KMT_KMIP_ATTR_CERTSUBJECT";

	public static final String COLUMN_INDEX = "INDEX_ID";
	public static final String COLUMN_ATTR_ALTERNATIVE_NAME = "ALTERNATIVE_NAME";

	/**
	 * As in the issuer table, the certificate uuid column is named CERT_UUID.
	 */
	public static final String COLUMN_MANAGED_OBJECT_UUID =     "CERT_UUID";
	public static final String COLUMN_LASTUPDATETIMESTAMP ="LAST_UPDATE_TIMESTAMP";
	private static final String CLASS_NAME = CertSubjectAltNameEntity.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static CertSubjectAltNameEntity theInstance = null;

	private CertSubjectAltNameEntity() { }

	public static CertSubjectAltNameEntity getInstance() {
		if( theInstance == null ) {
			theInstance  = new CertSubjectAltNameEntity();
		}
		return theInstance;
	}


	/**
	 * Stores the subject alternative names of the given certificate.
	 * 
	 * @param objectUuid
	 * @param subject
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Subject create(String objectUuid, Subject subject) throws TklmDataStoreException {
		final String methodName = "create(String, Subject)";
		
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid , subject});

		// Returns exactly what the factory returns, with no change.
		Subject newSubject = CertSubjectAltNameFactory.getInstance().create(objectUuid,  subject);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, newSubject);

		return newSubject;

	}

	public Subject lookup(String objectUuid)
			throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		Subject subject = CertSubjectAltNameSearch.getInstance().lookup(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, subject);
		return subject;
	}

	

}
