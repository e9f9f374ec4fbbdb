/*
 * Entry point for the issuer alternative names of a certificate, kept in KMT_KMIP_ATTR_CERTISSUER
 * with one row per certificate uuid and index. The lazily created singleton hands create to
 * CertIssuerAltNameFactory and lookup to CertIssuerAltNameSearch, adding only entry and exit
 * tracing.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.server.db.dao.TklmEntity;

public class CertIssuerAltNameEntity extends TklmEntity {

	public static final String TABLE_NAME = "KMT_KMIP_ATTR_CERTISSUER";

	public static final String COLUMN_INDEX = "INDEX_ID";
	public static final String COLUMN_ATTR_ALTERNATIVE_NAME = "ALTERNATIVE_NAME";

	/**
	 * In this table the certificate uuid column is named CERT_UUID, unlike MANAGED_OBJECT_UUID in
	 * the application information table.
	 */
	public static final String COLUMN_MANAGED_OBJECT_UUID =     "CERT_UUID";
	public static final String COLUMN_LASTUPDATETIMESTAMP ="LAST_UPDATE_TIMESTAMP";
	private static final String CLASS_NAME = CertIssuerAltNameEntity.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static CertIssuerAltNameEntity theInstance = null;
	

	/**
	 * Read once when the singleton is built; when false, the entry trace of create shows a mask in
	 * place of the issuer.
	 */
	private boolean  shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	


	private CertIssuerAltNameEntity() { }

	public static CertIssuerAltNameEntity getInstance() {
		if( theInstance == null ) {
			theInstance  = new CertIssuerAltNameEntity();
		}
		return theInstance;
	}


	/**
	 * Stores the issuer alternative names of the given certificate.
	 * 
	 * @param objectUuid
	 * @param issuer
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Issuer create(String objectUuid, Issuer issuer ) throws TklmDataStoreException {
		final String methodName = "create(String, Issuer)";
		if( shouldDisplaySecretTags ) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid , issuer});
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid , "******"});
		}
	
		// Returns whatever the factory returns: the same issuer object, or null when issuer is
		// null.
		Issuer newIssuer = CertIssuerAltNameFactory.getInstance().create(objectUuid,  issuer);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, newIssuer);

		return newIssuer;

	}

	public Issuer lookup(String objectUuid)
			throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		// Unless a SQLException occurs, an Issuer with an empty name list, rather than null, comes
		// back when the certificate has no rows.
		Issuer issuer = CertIssuerAltNameSearch.getInstance().lookup(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, issuer);
		return issuer;
	}

	

}
