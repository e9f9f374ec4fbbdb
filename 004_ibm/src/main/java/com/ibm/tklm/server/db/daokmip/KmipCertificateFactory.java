/*
 * Creates certificate records for KmipCertificateEntity. An attribute array is first sorted by
 * KmipCertificateEntity.SortAttributes into a KLMCertificate, which then takes the same path as a
 * built certificate. CertificateMetaDataEntity writes the main record and returns the created
 * certificate with its UUID. KmipEntityUtils and KmipAttributeEntity then store the multivalued
 * and remaining attributes for it. The KMT-object path stops after the main record write.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;

class KmipCertificateFactory {

	private static KmipCertificateFactory factory = null;
	private static final String className = KmipCertificateFactory.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private boolean shouldDisplaySecretTags = PropertyChecker
			.shouldDisplaySecretTags();

	public static KmipCertificateFactory getInstance() {
		if (factory == null) {
			factory = new KmipCertificateFactory();
		}

		return factory;
	}

	/**
	 * Has no null check of its own: the entity screens a null array, and after process the sorted
	 * certificate is never null.
	 */
	KLMCertificate create(Attribute[] theAttr) throws TklmDataStoreException {
		final String methodName = "create(Attribute[])";

		debug.entry("klmstoreapi", className, methodName, theAttr);

		KmipCertificateEntity.SortAttributes theSort = new KmipCertificateEntity.SortAttributes();
		theSort.process(theAttr);

		KLMCertificate certial = theSort.getCertificate();

		return create(certial);
	}

	KLMCertificate create(KLMCertificate thisCertificate)
			throws TklmDataStoreException {
		final String methodName = "create(KMIPCertificate)";

		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", className, methodName,
					new Object[] { thisCertificate });
		} else {
			debug.entry("klmstoreapi", className, methodName,
					new Object[] { "******" });
		}

		if (thisCertificate == null) {
			return null;
		}

		// The returned object, not the input, carries the UUID from the create call, so the later
		// attribute writes use createdCertificate.
		KLMCertificate createdCertificate = CertificateMetaDataEntity
				.getInstance().create(thisCertificate);

		String newCertificateUuid = createdCertificate.getUUID();

		createdCertificate.setUUID(newCertificateUuid);
		createdCertificate.setVersion(createdCertificate.getVersion());

		// Runs after the main create so that createdCertificate already holds its UUID when these
		// writes use it.
		KmipEntityUtils.createMultivaluedAttributes(createdCertificate);
		KmipAttributeEntity.getInstance().create(createdCertificate);

		return createdCertificate;
	}

	KLMCertificate createCertInKMTObject(KLMCertificate thisCertificate)
			throws TklmDataStoreException {
		final String methodName = "createCertInKMTObject(KMIPCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", className, methodName,
					new Object[] { thisCertificate });
		} else {
			debug.entry("klmstoreapi", className, methodName,
					new Object[] { "******" });
		}

		if (thisCertificate == null) {
			return null;
		}

		return CertificateMetaDataEntity
				.getInstance().createCertInKMTObject(thisCertificate);
	}
}
