/*
 * Provides the certificate operations of the KMIP data layer: create from loose attributes or from
 * a built certificate, update, delete, and lookup by name or UUID. Each public method logs entry,
 * returns null (or does nothing) on null input, and hands the work to a helper.
 * KmipCertificateFactory does creation, KmipCertificateUpdate applies changes,
 * KmipCertificateSearch does reads, and CertificateMetaDataEntity does deletes directly. Name
 * lookups first resolve a UUID through ObjectNameSearch and then read by that UUID. The nested
 * SortAttributes turns an attribute array into a KLMCertificate for the factory.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;

public class KmipCertificateEntity implements KmipEntityInterface {

	private final static String CLASS_NAME = KmipCertificateEntity.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Read once when the singleton is built. When false, entry logs show a masked placeholder
	 * instead of the certificate, so a property change only takes effect in a new instance.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker
			.shouldDisplaySecretTags();

	private static KmipCertificateEntity theInstance = null;

	private KmipCertificateEntity() {

	}

	/**
	 * Lazily creates the single shared instance on the first call; the constructor is private, so
	 * this is the only way to get one.
	 */
	public static final KmipCertificateEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KmipCertificateEntity();
		}

		return theInstance;
	}

	/**
	 * Builds and stores a certificate from a raw attribute array through the factory, which sorts
	 * it with SortAttributes. A null array returns null here, before the factory, whose sort step
	 * indexes into the array without checking it.
	 */
	public KLMCertificate create(Attribute[] theAttr)
			throws TklmDataStoreException {
		final String methodName = "create(Attribute[])";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { theAttr });

		KLMCertificate result = null;
		if (theAttr == null) {
			return result;
		}

		result = KmipCertificateFactory.getInstance().create(theAttr);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);

		return result;
	}

	/**
	 * Stores an already built certificate through the factory, which writes the main record and
	 * then its multivalued and attribute records. Null input returns null without an exit log.
	 */
	public KLMCertificate create(KLMCertificate aCertificate)
			throws TklmDataStoreException {
		final String methodName = "create(KLMCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { aCertificate });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { "******" });
		}

		KLMCertificate result = null;
		if (aCertificate == null) {
			return result;
		}

		result = KmipCertificateFactory.getInstance().create(aCertificate);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * Unlike create, this goes to the factory's createCertInKMTObject. That path calls only
	 * CertificateMetaDataEntity.createCertInKMTObject and skips the multivalued and attribute
	 * writes.
	 */
	public KLMCertificate createCertificateInKMTObject(
			KLMCertificate aCertificate) throws TklmDataStoreException {
		final String methodName = "createCertificateInKMTObject(KLMCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { aCertificate });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { "******" });
		}

		KLMCertificate result = null;
		if (aCertificate == null) {
			return result;
		}

		result = KmipCertificateFactory.getInstance().createCertInKMTObject(
				aCertificate);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	public void delete(KLMCertificate toDelete) throws TklmDataStoreException {
		final String methodName = "delete(KLMCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { toDelete });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { "******" });
		}

		if (toDelete == null) {
			return;
		}

		// Passes true as the second argument to CertificateMetaDataEntity.delete; a null
		// certificate was already ignored above.
		CertificateMetaDataEntity.getInstance().delete(toDelete, true);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Writes the changes and then returns a fresh read of the same UUID, so the caller sees what
	 * is stored rather than its own object. Without a UUID there is no record to target, so null
	 * is returned.
	 */
	public KLMCertificate update(KLMCertificate aCertificate)
			throws TklmDataStoreException {
		final String methodName = "update(KLMCertificate)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { aCertificate });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { "******" });
		}

		KLMCertificate result = null;
		if (aCertificate == null) {
			return result;
		}

		String theCertificateUniqueId = aCertificate.getUUID();

		if (theCertificateUniqueId == null) {
			return result;
		}
		result = KmipCertificateUpdate.getInstance().update(aCertificate);
		// Replaces the update result, which is just the input object, with a re-read by UUID that
		// reflects the store after all three update steps.
		result = this.lookupByUuid(aCertificate.getUUID());

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * Dispatches on the LOOKUP_TYPE constant named by lookupType. A string that is not a constant
	 * name falls back to NAME, because valueOf throws and the catch swallows it; this includes
	 * null. Only a valid constant other than NAME leads to a UUID lookup. For example, "NAME" or
	 * "foo" both search by name.
	 */
	public KLMCertificate lookup(String id, String lookupType)
			throws TklmDataStoreException {
		LOOKUP_TYPE l = LOOKUP_TYPE.NAME;
		try {
			l = LOOKUP_TYPE.valueOf(lookupType);
		} catch (Exception e) {
		}
		if (l == LOOKUP_TYPE.NAME) {
			return lookupByName(id);
		} else {
			return lookupByUuid(id);
		}
	}

	/**
	 * Two-step read: resolve the name to a UUID, then fetch by that UUID. A name that is unknown,
	 * or that belongs to an object that is not a certificate, yields null.
	 */
	public KLMCertificate lookupByName(String name)
			throws TklmDataStoreException {
		final String methodName = "lookupByName(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { name });

		KLMCertificate result = null;

		if (name == null) {
			return result;
		}

		String uuid = lookupUuid(name);

		if (uuid != null) {
			KmipCertificateSearch snsearch = KmipCertificateSearch.getInstance();
			result = snsearch.lookupByUuid(uuid);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	public KLMCertificate lookupByUuid(String uuid)
			throws TklmDataStoreException {
		final String methodName = "lookupByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		KLMCertificate result = null;

		if (uuid == null) {
			return result;
		}

		KmipCertificateSearch snsearch = KmipCertificateSearch.getInstance();
		result = snsearch.lookupByUuid(uuid);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * Resolves a text name to a UUID and keeps it only if it starts with "CERTIFICATE". A name
	 * that matches some other kind of object therefore returns null, which lookupByName treats as
	 * not found.
	 */
	public String lookupUuid(String name) throws TklmDataStoreException {
		final String methodName = "lookupUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { name });

		ObjectNameSearch oSearch = ObjectNameSearch.getInstance();
		String uuidS = oSearch.lookupByTextName(name);
		if (uuidS != null) {
			if (!uuidS.startsWith("CERTIFICATE")) {
				uuidS = null;
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuidS);
		return uuidS;
	}

	/**
	 * Sorts a set of attributes into a certificate and remembers an
	 * unrecognized attribute.
	 */
	static class SortAttributes {

		/**
		 * Holds only the last unrecognized attribute, since each later one overwrites it. It stays
		 * null when every attribute matched a branch.
		 */
		private Attribute invalidAttr;
		/**
		 * Created on the first process call and kept, so repeated process calls add to the same
		 * certificate.
		 */
		private KLMCertificate certificate;

		public SortAttributes() {
		}

		/**
		 * Matches each attribute by its type name and casts it to the class for that name, so an
		 * element whose name and class disagree fails with ClassCastException. The array and every
		 * element must be non-null. Names starting with "x-" or "y-" are stored as custom
		 * attributes, alongside the two named custom types.
		 */
		void process(Attribute[] attr) {
			if (certificate == null) {
				certificate = new KLMCertificate();
			}

			for (int i = 0; i < attr.length; i++) {

				String attrName = attr[i].getAttributeName();

				// Multi-valued kinds (names, object groups, links, customs, digests, application
				// information, parameters) are added, so every repeat is kept. Single-valued kinds
				// use setters, so a repeat keeps the last value: two Name attributes both stay,
				// but of two Activation dates only the second remains.
				if (attrName.equals(Attribute.Types.NAME.getName())) {
					certificate.addName((Name) attr[i]);
				} else if (attrName.equals(Attribute.Types.CERTIFICATE_ISSUER
						.getName())) {
					certificate.setIssuer((Issuer) attr[i]);
				} else if (attrName.equals(Attribute.Types.CERTIFICATE_SUBJECT
						.getName())) {
					certificate.setSubject((Subject) attr[i]);
				} else if (attrName.equals(Attribute.Types.CERTIFICATE_TYPE
						.getName())) {
					certificate.setCertificateType((Type) attr[i]);
				} else if (attrName.equals(Attribute.Types.CERTIFICATE_LENGTH
						.getName())) {
					certificate
							.setCertificateLength((CertificateLength) attr[i]);
				} else if (attrName
						.equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM
								.getName())) {
					certificate
							.setDigitalSignatureAlgorithm((DigitalSignatureAlgorithm) attr[i]);
				} else if (attrName
						.equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER
								.getName())) {
					certificate
							.setX509CertificateIdentifier((X509CertificateIdentifier) attr[i]);

				} else if (attrName.equals(Attribute.Types.OBJECT_GROUP
						.getName())) {
					certificate.addObjectGroup((ObjectGroup) attr[i]);
				} else if (attrName.equals(Attribute.Types.LINK.getName())) {
					certificate.addLink((Link) attr[i]);
				} else if (attrName.equals(Attribute.Types.NAME.getName())) {
					certificate.addName((Name) attr[i]);
				} else if (attrName.equals(Attribute.Types.CUSTOMCLIENT
						.getName())
						|| attrName.equals(Attribute.Types.CUSTOMSERVER
								.getName())) {
					certificate.addCustom((Custom) attr[i]);
				} else if (attrName.equals(Attribute.Types.DIGEST.getName())) {
					certificate.addDigest((Digest) attr[i]);
				} else if (attrName
						.equals(Attribute.Types.APPLICATION_SPECIFIC_INFORMATION
								.getName())) {
					certificate
							.addApplicationSpecificInformation((ApplicationSpecificInformation) attr[i]);
				} else if (attrName
						.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
					certificate.setContactInformation((ContactInformation) attr[i]);
				} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS
						.getName())) {
					certificate.addParameters((Parameters) attr[i]);
				} else if (attrName.equals(Attribute.Types.OPERATION_POLICY_NAME
						.getName())) {
					certificate.setOperationPolicyName((OperationPolicyName) attr[i]);
				} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK
						.getName())) {
					certificate.setUsageMask((UsageMask) attr[i]);
				} else if (attrName.equals(Attribute.Types.USAGE_LIMITS
						.getName())) {
					certificate.setUsageLimits((UsageLimits) attr[i]);
				} else if (attrName.equals(Attribute.Types.INITIAL_DATE
						.getName())) {
					certificate.setInitial((Initial) attr[i]);
				} else if (attrName.equals(Attribute.Types.ORIGINAL_CREATION_DATE
						.getName())) {
					certificate.setOriginalCreation((OriginalCreation) attr[i]);
				} else if (attrName.equals(Attribute.Types.ACTIVATION_DATE
						.getName())) {
					certificate.setActivation((Activation) attr[i]);
				} else if (attrName.equals(Attribute.Types.PROCESS_START_DATE
						.getName())) {
					certificate.setProcessStart((ProcessStart) attr[i]);
				} else if (attrName.equals(Attribute.Types.PROTECT_STOP_DATE
						.getName())) {
					certificate.setProtectStop((ProtectStop) attr[i]);
				} else if (attrName.equals(Attribute.Types.DEACTIVATION_DATE
						.getName())) {
					certificate.setDeactivation((Deactivation) attr[i]);
				} else if (attrName.startsWith("x-")
						|| attrName.startsWith("y-")) {
					certificate.addCustom((Custom) attr[i]);
				} else {
					invalidAttr = attr[i];
				}
			}
		}

		/**
		 * Null until process has run at least once.
		 */
		KLMCertificate getCertificate() {
			return certificate;
		}

		Attribute getInvalidAttribute() {
			return invalidAttr;
		}
	}
}
