/*
 * Applies changes to a stored certificate in three steps, all keyed on its UUID. The main record
 * is updated through CertificateMetaDataEntity, then the multivalued attributes through
 * KmipEntityUtils, then the remaining attributes through KmipAttributeEntity.
 * KmipCertificateEntity calls update only after checking that the certificate and its UUID are
 * non-null. It also re-reads the stored result itself, because update returns the same object it
 * received.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;

class KmipCertificateUpdate {

	private final KMSDebug debug = KMSDebug.getDebug();
	public static final String className = KmipCertificateUpdate.class
			.getName();
	private static KmipCertificateUpdate theInstance = null;
	private boolean shouldDisplaySecretTags = PropertyChecker
			.shouldDisplaySecretTags();

	private KmipCertificateUpdate() {

	}

	public static KmipCertificateUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KmipCertificateUpdate();
		}

		return theInstance;
	}

	public KLMCertificate update(KLMCertificate changes)
			throws TklmDataStoreException {
		String certificateUuid = changes.getUUID();

		updateMainTable(certificateUuid, changes);
		KmipEntityUtils.updateMultivaluedAttributes(changes);
		KmipAttributeEntity.getInstance().update(changes);

		return changes;
	}

	/**
	 * Logs the changes in full only when secret tags may be shown; otherwise it logs the UUID with
	 * a masked placeholder before passing both to CertificateMetaDataEntity.
	 */
	public void updateMainTable(String uuid, KLMCertificate changes)
			throws TklmDataStoreException {

		final String methodName = "updateMainTable(String, KLMCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", className, methodName, new Object[] {
					uuid, changes.toString() });
		} else {
			debug.entry("klmstoreapi", className, methodName, new Object[] {
					uuid, "******" });
		}

		CertificateMetaDataEntity.getInstance().update(uuid, changes);

		debug.exit("klmstoreapi", className, methodName);
	}

}
