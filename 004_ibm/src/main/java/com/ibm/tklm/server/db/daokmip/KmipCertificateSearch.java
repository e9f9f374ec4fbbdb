/*
 * Reads a single certificate by UUID from CertificateMetaDataEntity for KmipCertificateEntity's
 * lookups, through one lazily created shared instance. The exit log includes the found certificate
 * only when secret tags may be shown; otherwise it logs the exit alone. No null check is made
 * here, because both entity lookups screen out null UUIDs before calling.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;

class KmipCertificateSearch {

	private static final String CLASS_NAME = KmipCertificateSearch.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static KmipCertificateSearch theInstance = null;
	private boolean shouldDisplaySecretTags = PropertyChecker
			.shouldDisplaySecretTags();

	private KmipCertificateSearch() {

	}

	public static KmipCertificateSearch getInstance() {

		if (theInstance == null) {
			theInstance = new KmipCertificateSearch();
		}

		return theInstance;
	}

	public KLMCertificate lookupByUuid(String uuid)
			throws TklmDataStoreException {
		final String methodName = "lookupByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		KLMCertificate result = CertificateMetaDataEntity.getInstance().lookup(
				uuid);

		if (shouldDisplaySecretTags) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}

		return result;
	}

}
