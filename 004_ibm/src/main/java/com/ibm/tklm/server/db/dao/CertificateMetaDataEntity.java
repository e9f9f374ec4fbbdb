package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.daokmip.KmipAttributeEntity;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data-access entry point for certificates in the KMT_CERT table and their links to keystores.
 * Most calls are delegated to the CertificateMetaDataSearch, CertificateMetaDataUpdate and
 * CertificateMetaDataFactory singletons. A null key argument usually makes a method return null or
 * do nothing rather than throw.
 */
public class CertificateMetaDataEntity extends TklmEntity {
	private static final String className = CertificateMetaDataEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	// Common Properties
	/**
	 * Certificate table name
	 * 
	 */
	public static final String TABLE_NAME = "KMT_CERT";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_ISSUERNAME = "ISSUERNAME";
	public static final String COLUMN_SERIALNUMBER = "SERIALNUMBER";
	public static final String COLUMN_SUBJECTNAME = "SUBJECTNAME";
	public static final String COLUMN_TARGETUUID = "TARGETUUID";
	public static final String COLUMN_CREATIONDATE = "CREATIONDATE";
	public static final String COLUMN_ACTIVATIONDATE = "ACTIVATIONDATE";
	public static final String COLUMN_EXPIRATIONDATE = "EXPIRATIONDATE";
	public static final String COLUMN_DESTROYDATE = "DESTROYDATE";
	public static final String COLUMN_COMPROMISEDATE = "COMPROMISEDATE";
	public static final String COLUMN_RETIREDATE = "RETIREDATE";
	public static final String COLUMN_AUTOSTATCHANGE = "AUTOSTATECHANGE";
	public static final String COLUMN_STATE = "STATE";
	public static final String COLUMN_PREVSTATE = "PREVSTATE";
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_ARCHIVETIME = "ARCHIVETIME";
	public static final String COLUMN_HASHVALUE = "HASHVALUE";
	public static final String COLUMN_NOTIFY = "NOTIFY";
	public static final String COLUMN_TRUSTED = "TRUSTED";
	public static final String COLUMN_PENDING = "PENDING_TRUST";
	public static final String COLUMN_PENDING_DATE = "PENDING_TRUST_DATE";
	public static final String COLUMN_CERT_BLOB = "KEY_DATA";
	public static final String COLUMN_DIGITAL_SIGNATURE_ALGORITHM = "DIGITAL_SIGNATURE_ALGORITHM";
	public static final String COLUMN_CERTIFICATE_LENGTH = "CERTIFICATE_LENGTH";
	/**
	 * The subject key identifier from the x509 extension attribute.
	 * 
	 * 
	 */
	public static final String COLUMN_X509EXT_SKI = "X509EXT_SKI";
	/**
	 * The subject key identifier generated from SHA1 of the public key BIT
	 * string of the certificate.
	 * 
	 * 
	 */
	public static final String COLUMN_SHA1PUBKEY_SKI = "SHA1PUBKEY_SKI";

	private static CertificateMetaDataEntity theInstance = null;

	private CertificateMetaDataEntity() {
		// Make it a singleton.
	}

	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static CertificateMetaDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new CertificateMetaDataEntity();
		}
		return theInstance;
	}

	 
	/**
	 * This routine will persist a certificate object into the database along
	 * with its certificate blob.
	 * 
	 * @param cert
	 *            The certificate object to persist.
	 * @return The certificate object after it was persisted successfully in
	 *         KMT_CERT table.
	 * @throws TklmDataStoreException
	 */
	public KLMCertificate create(KLMCertificate cert) throws TklmDataStoreException {
		final String methodName = "create(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, (cert != null) ? new Object[] { cert } : new Object[] { "null" });

		KLMCertificate ret = CertificateMetaDataFactory.getInstance().create(cert);
		debug.entry("klmstoreapi", className, methodName, new Object[] { ret });
		return ret;
	}

	/**
	 * This routine will create a KMT_CERT object using certMaterial provided in
	 * certificate object.
	 * @param cert
	 *            Input KMTCertificate object containing certificate materials
	 *            in a reading format.
	 * @returns a KMTCertificate object that has refreshed uuid obtained from
	 *          the database.
	 */
	public KLMCertificate createCertInKMTObject(KLMCertificate cert) throws TklmDataStoreException {
		final String methodName = "createCertInKMTObject(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, (cert != null) ? new Object[] { cert } : new Object[] { "null" });

		KLMCertificate ret = CertificateMetaDataFactory.getInstance().createCertAsKMTObject(cert);
		debug.entry("klmstoreapi", className, methodName, new Object[] { ret });
		return ret;
	}

	/**
	 * This routine will remove the certificate object referred by certId from
	 * the KMT_CERT table. If it does not exist, then it returns without doing
	 * anything.
	 * 
	 * @param certId
	 *            The uuid of the certificate object to delete.
	 * @throws TklmDataStoreException
	 */
	public void delete(String certId) throws TklmDataStoreException {
		final String methodName = "delete(String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certId });
		if (certId == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return;
		}  
		KLMCertificate cert = null;
		// lookup throws ObjectDoesNotExistException for an unknown UUID. That exception is
		// swallowed here, so cert stays null and the method returns without deleting anything, as
		// documented above.
		try {
			cert = lookup(certId);
			// The multivalued attributes go before the KMT_CERT row, while the certificate can
			// still be read through lookup. If this step throws ObjectDoesNotExistException, cert
			// is already set, so the row delete below still runs.
			KmipEntityUtils.deleteMultivaluedAttributes(cert);
		} catch(ObjectDoesNotExistException odne) {
			
		}
		int count = 0;
		if (cert != null) {
			Delete delete = new Delete();
			count = delete.delete(TABLE_NAME, "", "UUID", certId); 
			debug.trace("klmstoreapi", className, methodName, "Number of certificates deleted = " + count);
			// Zero rows deleted means the row was gone by the time of the delete, even though
			// lookup had found it. That case is reported as a missing certificate, not treated as
			// success.
			if (count == 0) {
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(certId);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
				throw odnee;
			}
		}
		debug.exit("klmstoreapi", className, methodName, "Certficiates deleted=" + count);
	}

	/**
	 * This routine will remove the relation of the given certificate with its
	 * keystore. If device check is required and devices are attached to the
	 * certificate, a CertificateAttachedToDeviceException is thrown. If the
	 * certificate is null, then it returns without doing anything.
	 * 
	 * @param cert
	 *            The certificate object to delete.
	 * @throws TklmDataStoreException
	 */
	public void delete(KLMCertificate cert, boolean isDeviceCheckRequired) throws TklmDataStoreException {
		final String methodName = "delete(String, String)";
		debug.trace("klmstoreapi", className, methodName, (cert != null) ? cert.toString() : "null");
		
		// The device check and the delete both need a certificate. A null cert skips both, and the
		// method returns silently.
		if((cert != null) && isDeviceCheckRequired) 
		{
			KLMDevice deviceSearch = new KLMDevice();
			deviceSearch.setKeyAlias1(cert.getAlias());
			// A device can reference the certificate alias in either key alias slot. Both slots
			// are searched and the results are merged into one set, so a device matching both
			// slots counts once if KLMDevice equality identifies it.
			Collection<KLMDevice> allDevicesAttachedtoCert = new HashSet<KLMDevice>();

			DeviceMetaDataSearch dds = new DeviceMetaDataSearch();
			Collection<KLMDevice> devicesAttachedToCert = dds.searchByTemplate(deviceSearch, null);
		       if(devicesAttachedToCert != null) {
				allDevicesAttachedtoCert.addAll(devicesAttachedToCert);
			}  
					 
			deviceSearch = new KLMDevice();
			deviceSearch.setKeyAlias2(cert.getAlias());
			devicesAttachedToCert = dds.searchByTemplate(deviceSearch, null);
			
		       if(devicesAttachedToCert != null) {
				allDevicesAttachedtoCert.addAll(devicesAttachedToCert);
			} 
			
			// Holds the serial numbers already written into deviceSerialNos, so each one appears
			// once in the message.
			Collection<String> serialNumbers = new HashSet<String>(allDevicesAttachedtoCert.size());			
			
			if((allDevicesAttachedtoCert != null) && (allDevicesAttachedtoCert.size() >0)) {
				String deviceSerialNos = null;
				Iterator<KLMDevice> it = allDevicesAttachedtoCert.iterator();
				boolean first = true;
				while (it.hasNext()) {
					KLMDevice device = it.next();
					String serialNumber = device.getSerialNumber();
					// The serial list is joined with commas and skips repeats. For example,
					// devices with serials A, B and A give "A,B". The first serial is taken as is,
					// and every device's serial is then added to the set.
					if (first) {
						deviceSerialNos = serialNumber;
					} else if (!serialNumbers.contains(serialNumber)) {
						deviceSerialNos = deviceSerialNos.concat("," + serialNumber);
					}
					serialNumbers.add(serialNumber);
					
					first = false;
				}
								
				// The exception carries the full device set, not just the joined serials. Callers
				// can then show or act on the attached devices.
				CertificateAttachedToDeviceException cade = new CertificateAttachedToDeviceException("CTGKM0853E", new Object[] {cert.getUUID(), cert.getAlias(), deviceSerialNos }); 
				cade.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
				cade.setObjectUUID(cert.getUUID());
				cade.setDevicesAttached(allDevicesAttachedtoCert);
				  
				throw cade;
			}
		}
		if(cert != null)
		{
			
			// Only the link between this alias and this keystore is removed here. The KMT_CERT row
			// itself is kept.
			CertStoreRelation csr = new CertStoreRelation();
			csr.delete(cert.getAlias(), cert.getKeyStoreName());
			 
			// check if certificate used in relationship with other keystores. if not, set its destroy date.
			   
		    TklmCertStoreRelation[] otherCertRelation = csr.lookupByCertId(cert.getUUID());
		    
			// The relation lookup runs after this keystore's relation is deleted, so a null result
			// means no other keystore still uses the certificate. In that case the row is marked
			// with a destroy date rather than deleted. Moving the lookup before the delete would
			// always find this keystore's relation, and the destroy date would never be set.
			if(otherCertRelation == null) {
				// This is a fresh object that holds only the destroy date and the certificate's
				// current version, and it is passed to update as the change set.
				KLMCertificate certChanges = new KLMCertificate();
				Date currentDate = Calendar.getInstance().getTime();
				certChanges.setDestroyDate(currentDate);
				certChanges.setVersion(cert.getVersion());
				CertificateMetaDataEntity cmde = new CertificateMetaDataEntity();
				cmde.update(cert.getUUID(), certChanges);
			}
			
			// The KMIP multivalued and single-valued attributes are removed whether or not other
			// keystores still reference the certificate.
			KmipEntityUtils.deleteMultivaluedAttributes(cert);
			
			KmipAttributeEntity.getInstance().deleteByUuid(cert.getUUID());
			
		}
	}
	
	/**
	 * This routine will remove the relation of the given certificate with its
	 * keystore without checking for attached devices. If the certificate is
	 * null, then it returns without doing anything.
	 * 
	 * @param cert
	 *            The certificate object to delete.
	 * @throws TklmDataStoreException
	 */
	public void deleteCertForce(KLMCertificate cert) throws TklmDataStoreException {
		// This method performs the same relation delete and destroy-date steps as
		// delete(KLMCertificate, boolean), but it never checks for attached devices. Changes to
		// that sequence belong in both methods.
		final String METHOD_NAME = "deleteCertForce(KLMCertificate cert)";
		debug.entry("server", className,METHOD_NAME);
		
		debug.trace("klmstoreapi", className, METHOD_NAME, (cert != null) ? cert.toString() : "null");		
		
		if(cert != null)
		{
			CertStoreRelation csr = new CertStoreRelation();
			csr.delete(cert.getAlias(), cert.getKeyStoreName());
			debug.trace("klmstoreapi", className, METHOD_NAME, "Relationship Deleted");
			// check if certificate used in relationship with other keystores. if not, set its destroy date.
			
		    TklmCertStoreRelation[] otherCertRelation = csr.lookupByCertId(cert.getUUID());

			if(otherCertRelation == null) {
				KLMCertificate certChanges = new KLMCertificate();
				Date currentDate = Calendar.getInstance().getTime();
				certChanges.setDestroyDate(currentDate);
				certChanges.setVersion(cert.getVersion());
				CertificateMetaDataEntity cmde = new CertificateMetaDataEntity();
				cmde.update(cert.getUUID(), certChanges);
			}
			
			KmipEntityUtils.deleteMultivaluedAttributes(cert);
			
			KmipAttributeEntity.getInstance().deleteByUuid(cert.getUUID());
		}
		debug.exit("klmstoreapi", className, METHOD_NAME);
	}	
	
	/**
	 * 
	 * This routine will search the certificate object referred by certAlias
	 * from the KMT_CERT table and delete it. If it does not exist, then it
	 * returns without doing anything.
	 * 
	 * @param certAlias
	 *            The alias of the certificate object to delete.
	 * @throws TklmDataStoreException
	 */
	public void delete(String certAlias, String keyStoreName) throws TklmDataStoreException {
		delete(certAlias, keyStoreName, false);
	}

	public void delete(String certAlias, String keyStoreName, boolean isDeviceCheckRequired) throws TklmDataStoreException {
		// A null alias or keystore name, or an unknown alias, gives a null certificate. The delete
		// below then does nothing.
		KLMCertificate cert = lookupCertificateByAlias(certAlias, keyStoreName);
		delete(cert, isDeviceCheckRequired);
	}

	public void updateAliasOfCertificateForCertUUID(String certUUID, String aliasToSet) throws TklmDataStoreException {
		final String methodName = "updateAliasOfCertificateForCertUUID";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certUUID, aliasToSet });
		// The alias change is made through the certificate-keystore relation, not through the
		// KMT_CERT row.
		CertStoreRelation csr = new CertStoreRelation();
		csr.updateAliasByCertificateUUID(certUUID, aliasToSet);
		debug.exit("klmstoreapi", className, methodName, new Object[] { certUUID, aliasToSet });
	}

	/**
	 * Return the certificate object of certId from the KMT_CERT table. (by UUID
	 * not by alias)
	 * 
	 * @param certId
	 *            The uuid value which will be use as the search key.
	 * @return The certificate object retrieve from the KMT_CERT table.
	 * @throws TklmDataStoreException
	 */
	public KLMCertificate lookup(String certId) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certId });

		// A null certId returns null. An unknown certId throws ObjectDoesNotExistException
		// instead.
		if (certId == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		KLMCertificate klmCertificate = search.lookup(certId);
		if (klmCertificate == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(certId);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
			throw odnee;
		} else {
			// Certificate material is looked up by alias and attached if found. Any failure,
			// including a null result from the alias lookup, is ignored, so the certificate is
			// still returned, just without material.
			try {
				klmCertificate.setCertificateMaterial((getCertificateMaterialByAlias(klmCertificate.getAlias())).getCertificateMaterial());
			} catch (Exception e) {
				// certificate would not have material
			}
		}
		debug.exit("klmstoreapi", className, methodName, new Object[] { klmCertificate });
		return klmCertificate;
	}

	public KLMCertificate lookupCertificateByAlias(String certAlias, String keyStoreName) throws TklmDataStoreException {

		final String methodName = "lookupCertificateByAlias(String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certAlias, keyStoreName });

		if ((certAlias == null) || (keyStoreName == null)) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		// Aliases are matched in lower case. The keystore name is passed unchanged.
		certAlias = certAlias.toLowerCase();
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		KLMCertificate klmCertificate = search.lookupCertificateByAlias(certAlias, keyStoreName);
		debug.exit("klmstoreapi", className, methodName, new Object[] { klmCertificate });
		return klmCertificate;
	}

	/**
	 * The certificates related to the device type.
	 */
	public Collection<KLMCertificate> searchCertificatesByDeviceType(int deviceType) throws TklmDataStoreException {
		return CertificateMetaDataSearch.getInstance().searchCertificatesByDeviceType(deviceType);
	}

	/**
	 * The certificates of the device type whose alias starts with the prefix, limited to the key
	 * store with the UUID vaultUUID when that is not null.
	 */
	public Collection<KLMCertificate> searchCertificatesByDeviceTypeAndAliasPrefix(int deviceType, String vaultUUID,
			String aliasPrefix) throws TklmDataStoreException {
		Collection<KLMCertificate> found = new ArrayList<KLMCertificate>();
		Collection<KLMCertificate> certs = searchCertificatesByDeviceType(deviceType);
		if (certs != null) {
			for (KLMCertificate cert : certs) {
				if ((aliasPrefix == null || (cert.getAlias() != null && cert.getAlias().startsWith(aliasPrefix)))
						&& (vaultUUID == null || vaultUUID.equals(cert.getKeyStoreUuid()))) {
					found.add(cert);
				}
			}
		}
		return found;
	}

	public KLMCertificate lookupCertificateByAliasAndDeviceType(String certAlias, int deviceTypeId)
			throws TklmDataStoreException {
		return CertificateMetaDataSearch.getInstance().lookupCertificateByAliasAndDeviceType(certAlias, deviceTypeId);
	}

	public KLMCertificate lookupCertificateByPrivateKey(String privateKeyUUID, String keyStoreName)
			throws TklmDataStoreException {
		return CertificateMetaDataSearch.getInstance().lookupCertificateByPrivateKey(privateKeyUUID, keyStoreName);
	}

	/**
	 * Certificate material keyed by UUID, for the certificates of the device type.
	 */
	public Map<String, byte[]> getAllWithCertificateMaterial(int deviceTypeId) throws TklmDataStoreException {
		return CertificateMetaDataSearch.getInstance().getAllWithCertificateMaterial(deviceTypeId);
	}

	/**
	 * Update the certificate in KMT_CERT table referred by certId with this
	 * changes.
	 * 
	 * @param certId
	 *            The UUID of certificate to updated.
	 * @param changes
	 *            The changes to apply to certificate in KMT_CERT table.
	 * @throws TklmDataStoreException
	 */
	public void update(String certId, KLMCertificate changes) throws TklmDataStoreException {
		final String methodName = "update (String, KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certId, changes });
		// A null certId or null changes is a silent no-op, logged only at debug exit.
		if ((certId != null) && (changes != null)) {
			CertificateMetaDataUpdate update = CertificateMetaDataUpdate.getInstance();
			update.update(certId, changes);
			debug.exit("klmstoreapi", className, methodName);
		} else {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
		}
	}

	/**
	 * 
	 * return certificates using the supplied search filters.
	 * 
	 * @param searchParams
	 *            The search filters to apply to search.
	 * @return The certificates that match the filters.
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException {
		final String methodName = "searchByFilter(searchParams)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { searchParams });
		// A null filter returns null, not an empty collection. Callers must check for null.
		if (searchParams == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchByFilter(searchParams);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}

	/**
	 * 
	 * return certificates using the supplied template.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate certTemplate) throws TklmDataStoreException {
		return searchCertificateByTemplate(certTemplate, null);
	}

	/**
	 * 
	 * return certificates using the supplied template and these parameters.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		// A null template returns null. A search with no matches returns whatever the search layer
		// returns, which may be empty or null.
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		// The false flag is passed on to the search layer unchanged. Each overload in this class
		// passes the same value.
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}

	/**
	 * 
	 * return client certificates using the supplied template and these
	 * parameters.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMClientCertificate> searchClientCertificateByTemplate(KLMClientCertificate certTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
		final String methodName = "searchClientCertificateByTemplate(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMClientCertificate> collection = search.searchClientCertificateByTemplate(certTemplate, false, deviceTypeNames);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}
	
	/**
	 * 
	 * return client certificates using the supplied template and these
	 * parameters.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMClientCertificate> searchClientCertificateByTemplate(KLMClientCertificate certTemplate, String[] deviceTypeNames, int offset, int count,
						String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		final String methodName = "searchClientCertificateByTemplate(KLMCertificate,deviceTypeNames, offset, count, sortCol, filters)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames, offset, count, sortCol , filters });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMClientCertificate> collection = search.searchClientCertificateByTemplate(certTemplate, false, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}

	
	/**
	 * 
	 * return certificates using the supplied template and these parameters.
	 * 
	 * This method will return all the certificates that matches the criteria
	 * and, for each certificate identify if it has a private key associated
	 * with.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertificateWithPrivateKeyByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
		// Rows are found first, then private-key presence is resolved for all of their aliases in
		// a single query, not once per certificate.
		final String methodName = "searchCertificateWithPrivateKeyByTemplate(KLMCertificate, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
			// The aliases of every returned certificate are gathered so one private-key query
			// covers the whole page.
			Collection<String> searchedCertsAliases = new ArrayList<String>();
			for (KLMCertificate cert : collection) {
				searchedCertsAliases.addAll(cert.getAliases());
			}
			Collection<String> aliases = search.searchCertificatesWithPrivateKey(searchedCertsAliases);
			debug.trace("klmstoreapi", className, methodName, "cert aliases that have private key " + aliases);
			Collection<KLMCertificate> result = new ArrayList<KLMCertificate>();
			for (KLMCertificate cert : collection) {
				List<String> certAliases = cert.getAliases();
				// A certificate with one alias gets a single HAS_PRIVATE_KEY or NO_PRIVATE_KEY
				// flag. A certificate with several aliases gets a list of flags in the same order
				// as getAliases(). For example, aliases ["a","b"] where only "b" has a key give
				// [NO_PRIVATE_KEY, HAS_PRIVATE_KEY].
				if(certAliases.size() == 1) {
					if (aliases.contains(certAliases.get(0))) {
						cert.setHasPrivateKey(KLMCertificate.HAS_PRIVATE_KEY);
					} else {
						cert.setHasPrivateKey(KLMCertificate.NO_PRIVATE_KEY);
					}
					result.add(cert);
				} else if (certAliases.size() > 1) {
					ArrayList<Integer> hasPKey = new ArrayList<Integer>();
					for(String alias : certAliases) {
						if (aliases.contains(alias)) {
							hasPKey.add(KLMCertificate.HAS_PRIVATE_KEY);
						} else {
							hasPKey.add(KLMCertificate.NO_PRIVATE_KEY);
						}
					}
						
					cert.setHasPrivateKey(hasPKey);
					result.add(cert);
					
				} else {
					result.add(cert);
				}
			}
			debug.exit("klmstoreapi", className, methodName, "Return certificates that have private keys");

			return result;
		}
		// An empty or null search result skips the private-key lookup and is returned as it came
		// from the search.
		debug.exit("klmstoreapi", className, methodName);

		return collection;
	}

	/**
	 * 
	 * return certificates using the supplied template and these parameters.
	 * 
	 * This method will return all the certificates that matches the criteria
	 * and, for each certificate identify if it has a private key associated
	 * with.
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertificateWithPrivateKeyByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames, int offSet, int numRecords)
			throws TklmDataStoreException {
		// This works like the two-argument overload but passes offSet and numRecords to the
		// search. The private-key flags therefore cover only the returned page.
		final String methodName = "searchCertificateWithPrivateKeyByTemplate(KLMCertificate, deviceTypeNames,offset,count)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames, offSet, numRecords);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
			Collection<String> searchedCertsAliases = new ArrayList<String>();
			for (KLMCertificate cert : collection) {
				searchedCertsAliases.addAll(cert.getAliases());
			}
			Collection<String> aliases = search.searchCertificatesWithPrivateKey(searchedCertsAliases);
			debug.trace("klmstoreapi", className, methodName, "cert aliases that have private key " + aliases);
			Collection<KLMCertificate> result = new ArrayList<KLMCertificate>();
			for (KLMCertificate cert : collection) {
				List<String> certAliases = cert.getAliases();
				if(certAliases.size() == 1) {
					if (aliases.contains(certAliases.get(0))) {
						cert.setHasPrivateKey(KLMCertificate.HAS_PRIVATE_KEY);
					} else {
						cert.setHasPrivateKey(KLMCertificate.NO_PRIVATE_KEY);
					}
					result.add(cert);
				} else if (certAliases.size() > 1) {
					ArrayList<Integer> hasPKey = new ArrayList<Integer>();
					for(String alias : certAliases) {
						if (aliases.contains(alias)) {
							hasPKey.add(KLMCertificate.HAS_PRIVATE_KEY);
						} else {
							hasPKey.add(KLMCertificate.NO_PRIVATE_KEY);
						}
					}
						
					cert.setHasPrivateKey(hasPKey);
					result.add(cert);
					
				} else {
					result.add(cert);
				}
			}
			debug.exit("klmstoreapi", className, methodName, "Return certificates that have private keys");
	
			return result;
		}
		debug.exit("klmstoreapi", className, methodName);
	
		return collection;
	}

	/**
	 * 
	 * 
	 * @param certTemplate
	 *            The search values
	 * @return The certificates that matched the criteria
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertificateWithPrivateKeyByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames, int offSet, int numRecords, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// This works like the other private-key overloads, adding sort column, filters and an
		// optional total count. The total is delivered through cntHolder when needCount is set,
		// not through the returned collection.
		final String methodName = "searchCertificateWithPrivateKeyByTemplate(KLMCertificate, deviceTypeNames,offset,numrecords, sortCol, filters)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames, offSet, numRecords, sortCol, filters });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames, offSet, numRecords, sortCol, filters, needCount, cntHolder);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
			Collection<String> searchedCertsAliases = new ArrayList<String>();
			for (KLMCertificate cert : collection) {
				searchedCertsAliases.addAll(cert.getAliases());
			}
			Collection<String> aliases = search.searchCertificatesWithPrivateKey(searchedCertsAliases);
			debug.trace("klmstoreapi", className, methodName, "cert aliases that have private key " + aliases);
			Collection<KLMCertificate> result = new ArrayList<KLMCertificate>();
			for (KLMCertificate cert : collection) {
				List<String> certAliases = cert.getAliases();
				if(certAliases.size() == 1) {
					if (aliases.contains(certAliases.get(0))) {
						cert.setHasPrivateKey(KLMCertificate.HAS_PRIVATE_KEY);
					} else {
						cert.setHasPrivateKey(KLMCertificate.NO_PRIVATE_KEY);
					}
					result.add(cert);
				} else if (certAliases.size() > 1) {
					ArrayList<Integer> hasPKey = new ArrayList<Integer>();
					for(String alias : certAliases) {
						if (aliases.contains(alias)) {
							hasPKey.add(KLMCertificate.HAS_PRIVATE_KEY);
						} else {
							hasPKey.add(KLMCertificate.NO_PRIVATE_KEY);
						}
					}
						
					cert.setHasPrivateKey(hasPKey);
					result.add(cert);
					
				} else {
					result.add(cert);
				}
			}
			debug.exit("klmstoreapi", className, methodName, "Return certificates that have private keys");
	
			return result;
		}
		debug.exit("klmstoreapi", className, methodName);
	
		return collection;
	}
	/**
	 * Return the collection of certificates that are currently in the keyStore
	 * in KMT_CERT table that match the search values.
	 * 
	 * 
	 * @param keyStoreName
	 *            The keyStore that we are searching certificates on.
	 * @param certAlias
	 *            The value of the alias to search for (optional).
	 * @param certState
	 *            The Certificate state to search for.
	 * @return The certificates that meets the search criteria.
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState) throws TklmDataStoreException {
		return searchCertsInKeyStore(keyStoreName, certAlias, certState, null);
	}

	/**
	 * Return the collection of certificates that are currently in the keyStore
	 * in KMT_CERT table that match the search values.
	 * 
	 * 
	 * @param keyStoreName
	 *            The keyStore that we are searching certificates on.
	 * @param certAlias
	 *            The value of the alias to search for (optional).
	 * @param certState
	 *            The Certificate state to search for.
	 * @return The certificates that meets the search criteria.
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState, String[] deviceTypeNames) throws TklmDataStoreException {
		final String methodName = "searchKeyByKeyStoreNameAndCertAlias(keyStoreName, certAlias, certState)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { keyStoreName, certAlias, certState });
		// A null keystore name returns null. A null certAlias is passed on, since the alias is
		// documented as optional.
		if (keyStoreName == null) {
			debug.exit("klmstoreapi", className, methodName, "Null keystore name");
			return null;
		}
		// Aliases are lowercased before the search to match stored aliases. The keystore name is
		// not changed.
		if (certAlias != null) {
			certAlias = certAlias.toLowerCase();
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertsInKeyStore(keyStoreName, certAlias, certState, deviceTypeNames);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certs returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certs that matched search = " + size);
		return collection;
	}

	/**
	 * Return the collection of certificates that are about to be expired
	 * 
	 * 
	 * @param startDate
	 *            The start date to search.
	 * @param endDate
	 *            The end date to search
	 * @return The certificates that meets the search criteria.
	 * @throws TklmDataStoreException
	 */
	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String deviceTypeName)
			throws TklmDataStoreException {
		// This passes straight through to the search layer, with no null checks or logging in this
		// class.
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		return search.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeName);
	}

	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String[] deviceTypeNames)
			throws TklmDataStoreException {
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		return search.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames);
	}
	
	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, 
									String[] deviceTypeNames, int offset, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		return search.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames, offset, sortCol, filters, needCount, cntHolder);
	}

	/*
	 * Find any certificate that are not backedup right now.
	 */
	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException {
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
        return search.existCertificatesWithNoBackup();

	}

	public KLMCertificate getCertificateMaterialByAlias(String certAlias) throws TklmDataStoreException {
		final String methodName = "getCertificateMaterialByAlias(String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certAlias });

		// A null alias returns null. The lookup uses only the alias, with no keystore, so it finds
		// certificate material across keystores.
		if (certAlias == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		certAlias = certAlias.toLowerCase();
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		KLMCertificate certificate = search.searchCertificateByAlias(certAlias);
		debug.exit("klmstoreapi", className, methodName);
		return certificate;

	}

	public KLMCertificate getCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException {
		final String methodName = "getCertificateMaterialBySKI(KLMCertificate certWithSk)";
		debug.entry("klmstoreapi", className, methodName);

		// certWithSki must not be null, because it is dereferenced here. When both identifiers are
		// set, only the SHA1 public-key SKI is logged. What the search matches on is decided by
		// searchCertificateMaterialBySKI.
		if (certWithSki.getSha1PubKeySKI() != null)
			debug.trace("klmstoreapi", className, methodName, "SKI - SHA1PUBKEY = " + certWithSki.getSha1PubKeySKI());
		else if (certWithSki.getX509ExtSKI() != null)
			debug.trace("klmstoreapi", className, methodName, "SKI -X509EXT = " + certWithSki.getX509ExtSKI());

		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		return search.searchCertificateMaterialBySKI(certWithSki);

	}

	/**
	 * This is the paged form of searchCertificateByTemplate. offset and count go straight to the
	 * search layer.
	 */
	public Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames, int offset, int count) throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames, offset, count);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}

	/**
	 * Sorting, column filters and the optional total count are handled by the search layer. When
	 * needCount is set, the total is returned through cntHolder.
	 */
	public Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate certTemplate, String[] deviceTypeNames, int offset, int count, String sortCol,
		Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate(KLMCertificate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certTemplate, deviceTypeNames });
		if (certTemplate == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return null;
		}
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		Collection<KLMCertificate> collection = search.searchCertificateByTemplate(certTemplate, false, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		if ((collection != null) && (collection.size() > 0)) {
			debug.trace("klmstoreapi", className, methodName, "Certifcates returned", collection.toArray());
		}
		int size = (collection != null) ? collection.size() : 0;
		debug.exit("klmstoreapi", className, methodName, "Number of certificates that matched search = " + size);
		return collection;
	}


	/**
	 * Returns certificate material as byte arrays in a map, built by the search layer.
	 */
	public Map<String, byte[]> getAllWithCertificateMaterial() throws TklmDataStoreException {
		CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
		return search.getAllWithCertificateMaterial();
	}
	
	/**
	 * The version is passed to the update layer together with the new material.
	 */
	public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version) throws TklmDataStoreException {
		CertificateMetaDataUpdate update = CertificateMetaDataUpdate.getInstance();
		update.updateCertificateMaterial( uuid, certMaterial, version);
	}
	
	/**
	 * Passes the old and new values to the update layer to replace the owner value on stored
	 * objects.
	 */
	public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
		CertificateMetaDataUpdate update = CertificateMetaDataUpdate.getInstance();
		update.updateObjectsOwnerValue(oldThumb, newThumb);
	}
	

}
