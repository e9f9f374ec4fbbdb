package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The primary class to handle certificate updates to the database.
 */
class CertificateMetaDataUpdate {

	private KMSDebug debug = KMSDebug.getDebug();
	
	public static final String className = CertificateMetaDataUpdate.class.getName();
	 
	private static CertificateMetaDataUpdate theInstance = null;
	
	/** Prevent constructor from being invoked by anyone other than the getInstance() method. */
	private CertificateMetaDataUpdate()
	{
		
	}
	
	/**
	 * @return Returns the single instance of this class.
	 */
	public static CertificateMetaDataUpdate getInstance() {
		// Created on the first call and reused by every later call.
		if( theInstance == null ) {
			theInstance = new CertificateMetaDataUpdate();
		}
		return theInstance;
	}
	
	/**
	 * Update the embellished certificate object.
	 * 
	 * @param uuid the uuid of the certificate to update.
	 * @param certificate the certificate that needs to be updated with the uuid.
	 * @exception InvalidVersionException when the version identifier is invalid
	 * @exception ConcurrentUpdateException when multiple updates are made from
	 * different processes with only one successful update.
	 * @exception ObjectDoesNotExistException when try to update a certificate
	 * which doesn't exist.
	 * @exception TklmDataStoreException
	 */
	public void update(String uuid, KLMCertificate certificate ) throws TklmDataStoreException{

		String methodName = "update(String, KLMCertificate)";

		// A null uuid or certificate is a silent no-op. Nothing is read or written and no
		// exception is raised.
		if ((certificate == null) || (uuid == null)) {
			debug.entry( "klmstoreapi", className, methodName, new Object[] { "Null parameters" });
			debug.exit( "klmstoreapi", className, methodName);
			return;
		}
		//
		// Check the version parameter.
		//
		debug.entry( "klmstoreapi", className, methodName, new Object[]{uuid,certificate.toString()});
		int requestVersion = certificate.getVersion();
		// A negative version is rejected before the database is read.
		if ( requestVersion < 0) {
			InvalidVersionException ex = new InvalidVersionException();
			ex.setVersion(requestVersion);
			throw ex;
		}

		//
		// See if this certificate currently exists.  Need to read the
		// certificate from the database to make sure the version in the
		// database is consistent with the passed in the version.
		//
		KLMCertificate storedCertificate = lookupCertificateForUpdate( uuid );
		// No stored row exists, so the error carries the caller's alias.
		if ( storedCertificate == null ) {
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
			ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
			ex.setObjectName(certificate.getAlias());
			ex.setObjectUUID(uuid);
			throw ex;
		}
		int storeVersion = storedCertificate.getVersion();
		// Optimistic version check: the request must carry at least the stored version. With
		// stored 3, request 2 fails and request 3 or 4 proceeds. The new version is always derived
		// from the stored value, not the request.
		if (storeVersion > requestVersion) {
			ConcurrentUpdateException cuExc = new ConcurrentUpdateException();
			cuExc.setVersionInStore(storeVersion);
			cuExc.setVersionInUpdateRequest(requestVersion);
			throw cuExc;
		}
		//
		// getDeviceType from certificate and use that to determine if we need to
		// update the Relation for this certificate.  If the device type is >= 0 OR
		// the cert is a KLMClientCert, update the extended relation data.
		//
		int deviceType = certificate.getDeviceType();
        // The relation row is written before the certificate row. It is written even when
        // detectChanges finds no column to change, and it does not bump VERSION.
        if( deviceType >= 0 || certificate instanceof KLMClientCertificate ) {
		//
        // Look up the stored certificate; its alias is used if the supplied alias is null
        //
        KLMCertificate lookedUpCertificate = CertificateMetaDataSearch.getInstance().lookup(uuid);

        String alias = null;

        // The stored alias is lowercased so the fallback matches the lowercase form written for a
        // supplied alias.
        if(lookedUpCertificate.getAlias() != null)
        	alias = lookedUpCertificate.getAlias().toLowerCase();

        //
        // Stored keyStore uuid is used if the supplied one is null
        //
        String keyStoreUuid = lookedUpCertificate.getKeyStoreUuid();

        //
        // Create a new tklm cert store relation from the supplied parameters
        // If supplied parameters are null use the lookedup values
        TklmCertStoreRelation certStoreRel = new TklmCertStoreRelation();

        // A supplied value wins and a null one falls back to the stored value. Supplying only a
        // keystore uuid keeps the stored alias.
        if( certificate.getAlias() != null) {
 			certStoreRel.setAlias(certificate.getAlias().toLowerCase());
        }
        else {
 			certStoreRel.setAlias(alias);
        }

        if( certificate.getKeyStoreUuid() != null) {
        	certStoreRel.setKeyStoreId(certificate.getKeyStoreUuid());
        }
        else {
        	certStoreRel.setKeyStoreId(keyStoreUuid);
	    }
        certStoreRel.setUuid(uuid);
        certStoreRel.setDeviceType(deviceType);

        //
        // Update the tklm cert store relation
        //
        CertStoreRelationUpdate.getInstance().update(certStoreRel);
        }

		//
		// Find those column values that are modified
		//
		certificate.setUUID(uuid);
		// The uuid is set on the certificate first, because change detection and the
		// multivalued-attribute update receive only the certificate object.
		NamedParameters nParams = detectChanges(certificate);
		// VERSION is bumped only when a column changed. With stored 4, the row and the caller's
		// object both get 5. The multivalued attributes are updated after this whether or not
		// VERSION moved.
		if ( nParams != null && nParams.size() > 0 ) {
			int newVersion = ( storeVersion + 1 );
			nParams.addParam("VERSION", newVersion);
		//
		// Where clause
		//
		NamedParameters whereParams = new NamedParameters();
		whereParams.addParam("UUID", uuid);
		//
		// Execute the update statement
		//
			new Update().execute("KMT_CERT", "", nParams, whereParams);

			//
			// Update the local certificate's version.
			//
			certificate.setVersion(newVersion);
		}

		// now the changes to multivalued attributes
		KmipEntityUtils.updateMultivaluedAttributes(certificate);
		debug.exit( "klmstoreapi", className, methodName);

	}

	/**
	 * This method updates certificate material for a corresponding certificate, the certificate 
	 * material is stored in the KEY_DATA column of corresponding table.
	 * 
	 * @param uuid
	 * @param certificateMaterial
	 * @param expectedVersion
	 * @throws TklmDataStoreException
	 */
	public void updateCertificateMaterial(String uuid, byte[] certificateMaterial, int expectedVersion) throws TklmDataStoreException {
		debug.entry("klmstoreapi", className, "updateCertificateMaterial(uuid,certMaterial,version)"); 
		// Same version rule as update(). Here VERSION and LAST_CHANGED_DATE are always written,
		// and the caller holds no object whose version is refreshed.
		if (expectedVersion < 0) {
			InvalidVersionException ex = new InvalidVersionException();
			ex.setVersion(expectedVersion);
			throw ex;
		}

		KLMCertificate storedCertificate = lookupCertificateForUpdate( uuid );
		if ( storedCertificate == null ) {
			ObjectDoesNotExistException dne = new ObjectDoesNotExistException();
			dne.setObjectUUID(uuid);
			dne.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
			throw dne;
		}
		//
		// Verify current certificate version value match the starting version
		//
		int version = storedCertificate.getVersion();
		if (version > expectedVersion) {
			ConcurrentUpdateException cuExc = new ConcurrentUpdateException();
			cuExc.setVersionInStore(version);
			cuExc.setVersionInUpdateRequest(expectedVersion);
			throw cuExc;
		}

		NamedParameters params = new NamedParameters();
		params.addParam("KEY_DATA", certificateMaterial);
		params.addParam("LAST_CHANGED_DATE", new Timestamp(new Date().getTime()));
		// A stored 7 with an expected 7 writes 8. An expected 9 also passes and still writes 8.
		params.addParam("VERSION", version+1);
		// Where clause
		NamedParameters whereParams = new NamedParameters();
		whereParams.addParam("UUID", uuid);
		//
		// Execute the update statement
		//
		new Update().execute("KMT_CERT", "", params, whereParams);

		debug.exit("klmstoreapi", className, "updateCertificateMaterial(uuid,certMaterial,version)"); 


	}

	/**
	 * Detects changes to the embellished certificate object that
	 * need to stored into the database.  Returns empty parameters if there are no
	 * changes to be made.
	 * <p>
	 * @param theCertificate the embellished certificate that contains the values.
	 */
	private NamedParameters detectChanges( KLMCertificate theCertificate ) throws TklmDataStoreException {
		
		String methodName = "detectChanges(KLMCertificate)";
		this.debug.entry( "klmstoreapi", CertificateMetaDataUpdate.className, methodName, new Object[]{theCertificate.toString()});
		NamedParameters nParams = new NamedParameters();

		// Only fields that carry a value become columns. A null or sentinel value leaves the
		// stored column unchanged.
		if (theCertificate.getHashValue() != null) {
			nParams.addParam("HASHVALUE", theCertificate.getHashValue());
			}

		if (theCertificate.getNotify() != null) {
			nParams.addParam("NOTIFY", theCertificate.getNotify().intValue());
		}
		// A negative trusted value means "unchanged", so 0 is written as a real value.
		if (theCertificate.getTrusted() >= 0) {
			nParams.addParam("TRUSTED", theCertificate.getTrusted());
		}
		if (theCertificate.getDescription() != null) {
			nParams.addParam("DESCRIPTION", theCertificate.getDescription());
		}
		// The empty-key flag writes an explicit NULL and wins over any certificate material
		// present.
		if (theCertificate.getEmptyKeyData() == true) {
			nParams.addNullParam("KEY_DATA");
		} else {
			X509Certificate cert = theCertificate.getCertificateMaterial();
			//
			// Set the key data as byte array.
			//
			if (cert != null) {
				try {
					byte[] encryptedCertData = null;
					try {
						// The DER encoding is encrypted before storage. Encryption and encoding
						// failures both surface as TklmDataStoreException.
						encryptedCertData = EncryptionManager.getInstance().encrypt(cert.getEncoded());
					} catch (EncryptionException e) {
						debug.trace("klmstoreapi", CertificateMetaDataUpdate.className, "detectChanges(KLMCertificate)", e);
						throw new TklmDataStoreException(e);
					}
					nParams.addParam("KEY_DATA", encryptedCertData);
				} catch (CertificateException e) {
					throw new TklmDataStoreException(e);
				}
			}
		}

        // Only -1 means "unchanged". Any other value, including other negatives, is written.
        if ( theCertificate.getPreviousState() != -1 ) {
        	nParams.addParam("PREVSTATE", theCertificate.getPreviousState());
        }
		//
		// Update the PENDING_TRUST parameter for certificate that is running
		// in KMIP client mode.
		//
		if (theCertificate instanceof KLMClientCertificate) {
			// PENDING_TRUST is always written for a client certificate, so updating one always
			// counts as a change and bumps VERSION.
			if (((KLMClientCertificate)theCertificate).isPending()) {
				nParams.addParam("PENDING_TRUST",1);
			} else {
				nParams.addParam("PENDING_TRUST",0);
			}
		}
		// KMIP single-valued attributes are appended after the core columns into the same SET
		// list.
		KmipEntityUtils.appendSinglevaluedAttributes(nParams, theCertificate);
		this.debug.exit( "klmstoreapi", CertificateMetaDataUpdate.className, methodName);

		return nParams;
	}
	
	/**
	 * Returns null when no row matches the uuid. Both update paths treat null as "does not exist".
	 */
	private KLMCertificate lookupCertificateForUpdate( String theUUID) throws TklmDataStoreException {
		
		String methodName = "lookupCertificateForUpdate(String)";
		this.debug.entry( "klmstoreapi", CertificateMetaDataUpdate.className, methodName, new Object[]{theUUID});
		KLMCertificate theCertificate = CertificateMetaDataSearch.getInstance().lookupForUpdate(theUUID);
		this.debug.exit( "klmstoreapi", CertificateMetaDataUpdate.className, methodName, 
				((theCertificate == null) ? null : "Certificate = " + theCertificate.toString()));
		return theCertificate;
	}
}
