/*
 * Builds certificate records and writes them to the data store. create finds the owning key store
 * by UUID, or by name when no UUID is set, and lowercases the alias. It then turns the certificate
 * into named parameters, including encrypted certificate bytes, inserts a KMT_CERT row and records
 * a certificate-to-store relation row. createCertAsKMTObject instead writes a generic KMT_OBJECT
 * row holding the type, the type table and the subject name. Both methods change the passed
 * certificate in place (alias, key store details, UUID) and return that same instance, which comes
 * from the shared factory given by getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Its only state is the debug handle and the static instance reference, so one object can serve
 * every caller in the package.
 */
class CertificateMetaDataFactory {

	// The class name
	private static final String className = CertificateMetaDataFactory.class.getName();

	// The debug object
	private final KMSDebug debug = KMSDebug.getDebug();

	// The singleton reference
	private static CertificateMetaDataFactory factory = null;

	/**
	 * Get the factory.
	 * 
	 * @return <code>CertificateMetaDataFactory</code> The factory.
	 */
	public static CertificateMetaDataFactory getInstance() {
		// The instance is created on the first call, and each later call returns that same object.
		if (factory == null) {
			factory = new CertificateMetaDataFactory();
		}
		return factory;
	}

	/**
	 * Create a certificate and record its association with the key store.
	 * 
	 * @param certificate
	 *            {@code KLMCertificate} The certificate object to be created.
	 * @return {@code KLMCertificate} The created certificate object.
	 * @throws TklmDataStoreException 
	 */
	KLMCertificate create(KLMCertificate certificate) throws TklmDataStoreException {
		String methodName = "create(certificate)";
		// A null certificate yields null before any logging or store access.
		if (certificate == null)
			return null;

		debug.entry("klmstoreapi", className, methodName, new Object[] { certificate.toString() });

		try {

			String keyStoreUuid = certificate.getKeyStoreUuid();
			String keyStoreName = certificate.getKeyStoreName();

			debug.trace("klmstoreapi", className, methodName, "The Key Store UUID  = " + keyStoreUuid);

			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();

			KLMKeyStore klmKeyStore = null;
			// A UUID takes precedence over a name: when the UUID is set, the certificate's name is
			// overwritten with the stored key store's name, and the name is used for the search
			// only when the UUID is null.
			if (keyStoreUuid != null) {
				// Grab the reference to the key store.
				klmKeyStore = keyStoreMetaDataEntity.lookup(keyStoreUuid);
				keyStoreName = klmKeyStore.getKeyStoreName();
				certificate.setKeyStoreName(keyStoreName);
			} else {

				debug.trace("klmstoreapi", className, methodName, "SearchByName = " + keyStoreName);

				// With neither a UUID nor a name there is nothing to search by, so
				// ObjectDoesNotExistException is thrown carrying a null object name.
				if (keyStoreName == null) {
					// There's nothing more we can do here so throw exception
					debug.trace("klmstoreapi", className, methodName, "The key store meta data does not exist for the key store " + keyStoreName);
					ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
					odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
					odnee.setObjectName(keyStoreName);
					throw odnee;
				}

				// When the search by name finds nothing, the same exception type is raised, this
				// time naming the store; on success the resolved UUID is copied onto the
				// certificate.
				klmKeyStore = keyStoreMetaDataEntity.searchByName(keyStoreName);

				if (klmKeyStore == null) {
					ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
					odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
					odnee.setObjectName(keyStoreName);
					throw odnee;
				}

				keyStoreUuid = klmKeyStore.getKeyStoreUuid();

				certificate.setKeyStoreUuid(keyStoreUuid);

			}

			// This check covers both branches, so no insert runs unless a key store object was
			// resolved.
			if (klmKeyStore == null) {
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
				odnee.setObjectName(keyStoreName);
				throw odnee;
			} else {
				debug.trace("klmstoreapi", className, methodName, " The key store id where certificate will be stored " + klmKeyStore.getKeyStoreUuid());
			}

			// Store the alias in lowercase.
			String alias = certificate.getAlias();

			if (alias != null) {
				// The lowercased alias is also what addCertStoreRelation copies later, so the
				// KMT_CERT row and the relation row carry the same alias.
				certificate.setAlias(alias.toLowerCase());
			}

			// Assign key store uuid
			certificate.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());

			// Execute the create logic.
			Insert insert = new Insert();
			// The parameter map carries either the certificate's own UUID or a newly generated
			// one, plus VERSION 0; both are read back below.
			NamedParameters params = getNamedParametersMap(certificate);

			insert.execute("KMT_CERT", "", params);

			// The UUID has to be copied back before the relation step, because both relation
			// helpers read certificate.getUUID().
			certificate.setUUID((String) params.getParamValue("UUID"));
			certificate.setVersion((Integer) params.getParamValue("VERSION"));

		} catch (TklmDataStoreException tklmDataStoreException) {
			// Data-store failures are traced and rethrown unchanged; the relation row is not
			// written in that case.
			debug.trace("klmstoreapi", className, methodName, tklmDataStoreException);
			throw tklmDataStoreException;
		}

		// Persist the association between the key store and the certificate.
		if (certificate instanceof KLMClientCertificate) {
			addClientCertStoreRelation((KLMClientCertificate) certificate);
		} else {
			addCertStoreRelation(certificate);
		}

		debug.exit("klmstoreapi", className, methodName, certificate.toString());

		return certificate;
	}

	/**
	 * Create a certificate entry in the KMT_OBJECT table.
	 * 
	 * @param certificate
	 *            {@code KLMCertificate} The certificate object to be created.
	 * @return {@code KLMCertificate} The created certificate object.
	 * @throws TklmDataStoreException 
	 */
	KLMCertificate createCertAsKMTObject(KLMCertificate certificate) throws TklmDataStoreException {
		String methodName = "createCertAsKMTObject(certificate)";
		if (certificate == null)
			return null;

		debug.entry("klmstoreapi", className, methodName, new Object[] { certificate.toString() });

		try {

			// Store the alias in lowercase.
			String alias = certificate.getAlias();

			// The alias is lowercased on the object to match create, although the KMT_OBJECT
			// parameters do not include it.
			if (alias != null) {
				certificate.setAlias(alias.toLowerCase());
			}

			// Execute the create logic.
			Insert insert = new Insert();
			NamedParameters params = getNamedParametersMapForKMTObjectTable(certificate);

			insert.execute("KMT_OBJECT", "", params);

			// Only the UUID is copied back here; no version is set, because this table's
			// parameters carry none.
			certificate.setUUID((String) params.getParamValue("UUID"));

		} catch (TklmDataStoreException tklmDataStoreException) {
			throw tklmDataStoreException;
		}

		return certificate;
	}

	/**
	 * Record the fact that the certificate was added to the key store.
	 * 
	 * @param certificate
	 * @throws TklmDataStoreException 
	 */
	private void addCertStoreRelation(KLMCertificate certificate) throws TklmDataStoreException {
		final String methodName = "addCertStoreRelation(KLMCertificate)";

		debug.entry("klmstoreapi", className, methodName);

		CertStoreRelation certStoreRelation = new CertStoreRelation();

		TklmCertStoreRelation tklmCertStoreRelation = new TklmCertStoreRelation();

		// The relation copies the certificate's alias, key store UUID, UUID and device type;
		// create has already filled in the key store UUID and the UUID.
		tklmCertStoreRelation.setAlias(certificate.getAlias());
		tklmCertStoreRelation.setKeyStoreId(certificate.getKeyStoreUuid());
		tklmCertStoreRelation.setUuid(certificate.getUUID());
		// Relation rows written here always have an empty password.
		tklmCertStoreRelation.setPassword(new String(""));
		tklmCertStoreRelation.setDeviceType(certificate.getDeviceType());

		debug.trace("klmstoreapi", className, methodName, tklmCertStoreRelation.toString());

		certStoreRelation.create(tklmCertStoreRelation);

		debug.exit("klmstoreapi", className, methodName);

	}

	/**
	 * Record the fact that the client certificate was added to the key store.
	 * 
	 * @param certificate
	 * @throws TklmDataStoreException 
	 */
	private void addClientCertStoreRelation(KLMClientCertificate certificate) throws TklmDataStoreException {
		final String methodName = "addCertStoreRelation(KLMCertificate)";

		debug.entry("klmstoreapi", className, methodName);

		CertStoreRelation certStoreRelation = new CertStoreRelation();

		// The alias comes from the certificate's UUID rather than from its alias, so the UUID must
		// be set before this runs, as create ensures.
		TklmCertStoreRelation tklmCertStoreRelation = new TklmCertStoreRelation();

		// Set the alias to be the UUID name.
		tklmCertStoreRelation.setAlias(certificate.getUUID().toLowerCase());
		tklmCertStoreRelation.setKeyStoreId(certificate.getKeyStoreUuid());
		tklmCertStoreRelation.setUuid(certificate.getUUID());
		tklmCertStoreRelation.setPassword(new String(""));
		tklmCertStoreRelation.setDeviceType(certificate.getDeviceType());

		debug.trace("klmstoreapi", className, methodName, tklmCertStoreRelation.toString());

		certStoreRelation.create(tklmCertStoreRelation);

		debug.exit("klmstoreapi", className, methodName);

	}

	/*
	 * Return the named parameters map for this object.
	 */
	private NamedParameters getNamedParametersMap(KLMCertificate certificate) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();

		// Assign the UUID for this object.
		try {

			// An existing UUID is kept; otherwise one is generated with the "CERTIFICATE"
			// argument, and a KLMException from that is converted, keeping only its message.
			if (certificate.getUUID() != null) {
				np.addParam("UUID", certificate.getUUID());
			} else {
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("CERTIFICATE"));
			}

		} catch (KLMException ex) {
			throw new TklmDataStoreException(ex.getMessage());
		}

		// AUTOSTATECHANGE is always inserted as 1.
		np.addParam("AUTOSTATECHANGE", 1);

		// -1 marks trust as unset and is replaced with the KLMCertificate.TRUSTED default; any
		// other value, such as 0, is stored as given.
		if (certificate.getTrusted() == -1) {
			np.addParam("TRUSTED", KLMCertificate.TRUSTED.intValue());
		} else {
			np.addParam("TRUSTED", certificate.getTrusted());
		}
		// NOTIFY defaults to 1 when the certificate has no value, and an explicit 0 is kept.
		int notify = 1;
		if (certificate.getNotify() != null) {
			notify = certificate.getNotify();
		}
		np.addParam("NOTIFY", notify);

		// Without a hash, the bytes of a newly generated UUID string are stored so that HASHVALUE
		// is still filled.
		if (certificate.getHashValue() == null) {
			np.addParam("HASHVALUE", UUIDFactory.getInstance().createUUID().getBytes());
		} else {
			np.addParam("HASHVALUE", certificate.getHashValue());
		}

		// Optional columns are added only when present, so absent values are left out of the
		// insert.
		if (certificate.getDescription() != null)
			np.addParam("DESCRIPTION", certificate.getDescription());

		if (certificate.getSerialNumber() != null)
			np.addParam("SERIALNUMBER", certificate.getSerialNumber().toString());

		// A previous state of -1 means unset and is not written.
		if (certificate.getPreviousState() != -1)
			np.addParam("PREVSTATE", certificate.getPreviousState());

		// Client certificates take their X509 data from getCertificate; every other certificate
		// takes it from getCertificateMaterial in the branch below.
		if (certificate instanceof KLMClientCertificate) {
			// Let's write the key data

			try {
				X509Certificate theCert = ((KLMClientCertificate) certificate).getCertificate();

				if (theCert != null) {

					int deviceType = certificate.getDeviceType();

					byte[] encrypted = null;
					DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
					// The device-generated master key path runs only when the device type is
					// positive, its base family is one of the two listed, and the key is enabled
					// for that type; in every other case the default encryption in
					// getEncryptedCert is used.
					KLMDeviceType klmDeviceType = deviceTypeEntity.lookup(deviceType);
					// Check if the device generated master key is required for key encryption
					if (deviceType > 0 && (klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() 
							|| klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
							&& deviceTypeEntity.isDGMKEnabled(deviceType)) {
						try {
							KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
							// The DER-encoded certificate is encrypted with the stored master key
							// cipher, using the KEYSTORE encryptor.
							encrypted = EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(theCert.getEncoded(), klmDeviceTypeMasterKey.getEnc_dgmkCipher());
						} catch (TklmDataStoreException tklm) {
							// A data-store failure whose message contains this code falls back to
							// default encryption, other data-store failures are rethrown as they
							// are, and any other exception is traced and wrapped.
							if (tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")) {
								encrypted = getEncryptedCert(theCert.getEncoded());
							} else {
								throw tklm;
							}
						} catch (Exception enc) {
							debug.trace("klmstoreapi", className, methodName, enc);
							throw new TklmDataStoreException(enc);
						}
					} else
						encrypted = getEncryptedCert(theCert.getEncoded());

					// Write the key data.
					np.addParam("KEY_DATA", encrypted);

				}
			} catch (CertificateException e) {
				// A CertificateException from getEncoded is wrapped so callers only deal with
				// TklmDataStoreException.
				throw new TklmDataStoreException(e);
			}
			// For client certificates, pending trust should be '1', otherwise, it should be '0'
			np.addParam("PENDING_TRUST", 1);
			// Only client certificates get a pending trust date, formatted in UTC.
			np.addParam("PENDING_TRUST_DATE", TKLMUtil.formatDateToUTC(((KLMClientCertificate) certificate).getPendingDate()));
		} else // Any other certificate.
		{
			try {
				X509Certificate theCert = certificate.getCertificateMaterial();

				if (theCert != null) {
					int deviceType = certificate.getDeviceType();
					// The device type is looked up before the positive-type test, so the lookup
					// runs even for types that take the default path.
					KLMDeviceType klmDeviceType = DeviceTypeEntity.getInstance().lookup(deviceType);
					byte[] encrypted = null;
					// Check if the device generated master key is required for key encryption
					if (deviceType > 0 && (klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() 
							|| klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) 
							&& DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType)) {
						try {
							KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
							// Unlike the client branch, this one encrypts through
							// EncryptionManager with the master key's default provider constant.
							encrypted = EncryptionManager.getInstance().encryptDataWithKey(theCert.getEncoded(), klmDeviceTypeMasterKey.getEnc_dgmkCipher(), 
									KLMDeviceTypeMasterKey.DEFAULT_ENCRYPTION_PROVIDER);
						} catch (TklmDataStoreException tklm) {
							// This uses the same fallback rule as the client branch: the listed
							// code leads to default encryption, and other data-store failures are
							// rethrown.
							if (tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")) {
								encrypted = getEncryptedCert(theCert.getEncoded());
							} else {
								throw tklm;
							}
						} catch (Exception enc) {
							debug.trace("klmstoreapi", className, methodName, enc);
							throw new TklmDataStoreException(enc);
						}
					} else
						encrypted = getEncryptedCert(theCert.getEncoded());
					// get the cert and use it to set the key data.
					np.addParam("KEY_DATA", encrypted);
				}
			} catch (CertificateException e) {
				throw new TklmDataStoreException(e);
			}
			// For non-client certificates, pending trust should be '0'
			np.addParam("PENDING_TRUST", 0);
		}

		// The subject key identifier columns are optional and written only when non-null.
		if (certificate.getX509ExtSKI() != null)
			np.addParam("X509EXT_SKI", certificate.getX509ExtSKI());

		if (certificate.getSha1PubKeySKI() != null)
			np.addParam("SHA1PUBKEY_SKI", certificate.getSha1PubKeySKI());

		if (certificate.getCreatedBy() != null)
			np.addParam("CREATED_BY", certificate.getCreatedBy());

		// KMIP single-valued attributes are appended to the same map before VERSION is added.
		KmipEntityUtils.appendSinglevaluedAttributes(np, certificate);

		// The version will be initialized to zero.
		np.addParam("VERSION", 0);

		debug.exit("klmstoreapi", className, methodName);

		return np;

	}
	
	/**
	 * The KMT_OBJECT row needs only a UUID, using the same keep-or-generate rule as above, plus
	 * the object type, the KMT_CERT type table name and the subject name as NAME.
	 */
	private NamedParameters getNamedParametersMapForKMTObjectTable(KLMCertificate certificate) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();

		// Assign the UUID for this object.
		try {

			if (certificate.getUUID() != null) {
				np.addParam("UUID", certificate.getUUID());
			} else {
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("CERTIFICATE"));
			}

		} catch (KLMException ex) {
			throw new TklmDataStoreException(ex.getMessage());
		}

		// The type table value records which table holds the type-specific certificate data.
		np.addParam("TYPE", KMTObjectTypeEnum.CERTIFICATE.getType());
		np.addParam("TYPE_TABLE", "KMT_CERT");
		np.addParam("NAME", certificate.getSubjectName());
		
		return np;

	}

	/*
	 * Convert a date to a SQL timestamp.
	 */
	protected static java.sql.Timestamp convertToTimestamp(java.util.Date date) {
		final String methodName = "convertToTimeStamp (Date)";
		java.sql.Timestamp ts = null;
		KMSDebug debug = KMSDebug.getDebug();

		debug.entry("klmapi", className, methodName, new Object[] { date });

		// A null date gives null; otherwise the Timestamp keeps the date's millisecond value.
		if (date != null)
			ts = new java.sql.Timestamp(date.getTime());

		// The ternary keeps ts.toString() from being called when the date is null.
		debug.exit("klmapi", className, methodName, date == null ? null : ts.toString());
		return ts;
	}

	/**
	 * Default encryption of encoded certificate bytes through EncryptionManager, with an
	 * EncryptionException wrapped as TklmDataStoreException.
	 */
	private byte[] getEncryptedCert(byte[] arrKeyEncoded) throws TklmDataStoreException {
		final String methodName = "getEncryptedKey(byte[])";
		if (arrKeyEncoded != null) {
			try {

				return EncryptionManager.getInstance().encrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", className, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
		// A null input yields null, and that null then becomes the KEY_DATA value.
		return null;
	}

}
