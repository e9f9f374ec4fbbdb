package com.ibm.tklm.server.api;

import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.cs.Certificate;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class provides the services related with certificate operation as defined by CertificateOperationServiceSpi
 * 
 */
public class CertificateOperationService implements KLMService{

	//Service Provider interface used by this class to call internal functions.
	private CertificateOperationServiceSpi spi;

	/**
	 * 
	 * @param spi
	 */
	CertificateOperationService(CertificateOperationServiceSpi spi) {
		// The constructor is package-private, so only code in com.ibm.tklm.server.api can create
		// this service. Every method forwards to this spi, so a null spi makes the first call
		// throw NullPointerException.
		this.spi = spi;
	}

	/**
	 * Generates a certificate signing request and stores the corresponding private key in the specified key store.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param applicationName
	 *            application which wants to create the key
	 * @param alias
	 *            alias name of the key to be generated and which is to be associated with the corresponding certificate.
	 * @param keyStoreName
	 *            name of key store. 
	 * @param commonName
	 *            common name to distinguish a certificate from another certificate.
	 * @param organization
	 *            organization name of the business entity.
	 * @param ou
	 *            organizational unit name of the organization unit which owns the certified key.
	 * @param locality
	 *            locality name
	 * @param state
	 *            state (or province) name
	 * @param zipcode
	 *            zip code
	 * @param country
	 *            country name, e.g., US
	 * @param validity
	 *            validity period for the certificate.
	 * @param keystore
	 *            the KLMKeyStore object contains keystore type and other keystore attributes required to connect the
	 *            target keystore to store the certificate
	 * @param algorithm
	 *            name of the algorithm of the generated key.
	 * @return the CSR as byte array.
	 * @throws KLMException
	 */
	public byte[] generateCertRequest(KLMUserSession user, String applicationName, String alias, String keyStoreName,
			String commonName, String organization, String ou, String locality, String state, String zipcode,
			String country, int validity, KLMKeyStore keystore, String algorithm) throws KLMException  {
		
		// Methods that create or import certificates follow one pattern. They open a change-set
		// context tagged CERTIFICATE under this method name, delegate to the spi, and clear the
		// context in a finally block, so it never outlives the call even when the spi throws. The
		// same name string goes to both the open and the clear call.
		String method =  "generateCertRequest";
		try {
			// The context is opened inside the try block, so the clear in the finally block also
			// runs if opening it throws.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.generateCertRequest(user, applicationName, alias, keyStoreName, commonName, organization, ou, locality,
				state, zipcode, country, validity, keystore, algorithm);
		} finally {	
			// This path calls clearCSContext without ChangesetContextUtil.commit(). In this class
			// only the delete paths commit explicitly.
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Generates a self-signed certificate.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param applicationName
	 *            application which wants to create the key
	 * @param alias
	 *            alias name of the self-signed certificate to be generated and which is to be associated with the
	 *            corresponding certificate.
	 * @param commonName
	 *            common name to distinguish a certificate from another certificate.
	 * @param organization
	 *            organization name of the business entity.
	 * @param ou
	 *            organizational unit name of the organization unit which owns the certified key.
	 * @param locality
	 *            locality name
	 * @param state
	 *            state (or province) name
	 * @param zipcode
	 *            zip code
	 * @param country
	 *            country name, e.g., US
	 * @param validity
	 *            validity period for the certificate.
	 * @param keystore
	 *            the KLMKeyStore object contains keystore type and other keystore attributes required to connect the
	 *            target keystore to store the certificate
	 * @param alogrithm
	 *            name of the algorithm of the generated key.
	 * @return the generated self-signed certificate as PkSsCertificate object.
	 * @throws KLMException
	 */
	public PkSsCertificate generateSelfSignedCertificate(KLMUserSession user, String applicationName, String alias,
			String commonName, String organization, String ou, String locality, String state, String zipcode,
			String country, int validity, KLMKeyStore keystore, String alogrithm) throws KLMException {	
		// This method uses the same open, delegate and clear pattern as generateCertRequest. The
		// parameter alogrithm is passed through as it stands.
		String method =  "generateSelfSignedCertificate";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			// The result is held in a local only so it can be returned. The finally block still
			// clears the context before the caller receives the certificate.
			PkSsCertificate sscert = spi.generateSelfSignedCertificate(user, applicationName, alias, commonName, organization, ou, locality, state,
					zipcode, country, validity, keystore, alogrithm);
			return sscert;
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
		}
	}
	
	/**
	 * Destroy the specified certificate.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param cert
	 *            the KLMCertificate object.
	 * @param isDeviceCheckRequired
	 *            whether device-key/cert mapping checking is required
	 * @throws KLMException
	 */
	public void destroyCertificate(KLMUserSession user, KLMCertificate cert, boolean isDeviceCheckRequired) throws KLMException {
		// Unlike the create paths, deletion records the object being removed and commits
		// explicitly.
		String method =  "destroyCertificate";
		try {
			// The recorded object carries only the UUID and alias of cert. A null cert throws
			// NullPointerException here, before any context is opened, yet the finally block still
			// calls clearCSContext.
			Certificate certificate = new Certificate(cert.getUUID());
			certificate.setAliasName(cert.getAlias());
			
			// The change-set record is built from cert before the spi deletes it, and the context
			// is opened with operation type SERVICE_DELETE.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method, certificate.toJSONObject(),
					KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			spi.destroyCertificate(user, cert, isDeviceCheckRequired);
			// The commit runs only when spi.destroyCertificate returns normally. If it throws, the
			// context is cleared without a commit.
			ChangesetContextUtil.commit();
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * This method will be called to search key certificate in keystore meta data
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param UUID
	 *            UUID to support search of certificate by UUID
	 * @return KLMCertificate object.
	 * @throws KLMException
	 */
	public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {
		// Read-only lookups in this class delegate straight to the spi and open no change-set
		// context.
		return (spi.searchCertificate(user, UUID));
	}

	/**
	 * This method will be called to search key certificate in keystore based on alias and key store name
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param alias
	 *            the object name
	 * @param keystore
	 *            the KLMKeyStore object contains keystore type and other keystore attributes required to connect the
	 *            target keystore for searching the certificate
	 * @return KLMCertificate object.
	 * @throws KLMException
	 */
	public KLMCertificate searchCertificate(KLMUserSession user, String alias, KLMKeyStore keystore) throws KLMException  {
		return spi.searchCertificate(user, alias, keystore);
	}

	/**
	 * This method will be called to search key certificate in keystore meta data based on one or more search filters.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param filter
	 *            the filter is KLMCertificate object contain filters for searching certificates
	 * @return the certificate list as Collection<KLMCertificate>
	 * @throws KLMException
	 */
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate filter) throws KLMException {
		return (spi.searchCertificates(user, filter));
	}
	
  /**
   * This method will be called to search key certificate in keystore meta data based on one or more search filters.
   *
   * @param user
   *      the KLMUserSession object containing the user information
   * @param filter
   *      the filter is KLMCertificate object contain filters for searching certificates
   * @param offset
   *      offset of the search result.
   * @param count
   *      the number of records to be fetched
   * @return the certificate list as Collection<KLMCertificate>
   * @throws KLMException
   */
  public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate filter, int offset, int count) throws KLMException {
    // offset and count are passed through unchecked, so any range rules come only from the spi.
    return (spi.searchCertificates(user, filter, offset, count));
  }
  
  /**
   * This method will be called by rest API to search key certificate in key store meta data based on one or more search filters.
   *
   * @param user
   *      the KLMUserSession object containing the user information
   * @param filter
   *      the filter is KLMCertificate object contain filters for searching certificates
   * @param offset
   *      offset of the the search result.
   * @param count
   *      number of records needed.
   * @param sortCol
   *      sort criteria.
   * @param criteriaMap
   *      search criteria.
   * @param getCount
   *      whether the count has to be fetched.
   * @param cntHolder
   *      the dataholder object which holds entityCount.
   * @return the certificate list as Collection<KLMCertificate>
   * @throws KLMException
   */
  public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate filter, int offset,
          int count, String sortCol, Map<String, String> criteriaMap, boolean getCount,
          CountHolder cntHolder) throws KLMException  {
	  // cntHolder is handed to the spi to fill, and this method never reads it. The returned
	  // collection comes straight from the spi.
	  return (spi.searchCertificates(user, filter, offset, count, sortCol, criteriaMap, getCount, cntHolder));
  }


	/**
	 * This method will be called to update attributes of an KMIP managed certificate.
	 * @param user the KLMUserSession object containing the user information
	 * @param UUID 
	 * @param certTemplate the KLMCertificate type containing the attributes' values to be updated
	 * @throws KLMException
	 */
	public void updateCertificate(KLMUserSession user, String UUID, KLMCertificate certTemplate) throws KLMException {
		// Updates here open no change-set context, unlike the generate, import and register paths.
		spi.updateCertificate(user, UUID, certTemplate);
	}
		
	/**
	 * This method will be called to update Alias of a KMIP or not managed certificate.
	 * @param user the KLMUserSession object containing the user information
	 * @param UUID 
	 * @param certTemplate the KLMCertificate type containing the attributes' values to be updated
	 * @throws KLMException
	 */
	public void updateAliasOfCertificateForCertUUID(KLMUserSession user, String UUID, KLMCertificate certTemplate) throws KLMException {
        // This alias update also goes straight to the spi without opening a change-set context.
        spi.updateAliasOfCertificateForCertUUID(user, UUID, certTemplate);
    }
    
	/**
	 * Import the certificate.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param certFile
	 *            certificate file with the complete path.
	 * @param fileFormat
	 *            corresponding certificate file format:"PEM" or "DER".
	 * @param cert
	 *            certificate object.
	 * @param certAddress
	 *            the KLMKeyStore object contains keystore type and other keystore attributes required to connect the
	 *            target keystore for storing the certificate
	 * @param applicationName
	 *            the application name.
	 * @throws KLMException
	 */
	public KLMCertificate importCert(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert, KLMKeyStore certAddress, String applicationName) throws KLMException {
		String method = "importCert";
		try {
			// This import uses the same open, delegate and clear pattern, with no explicit commit.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.importCert(user, certFile, fileFormat, cert, certAddress, applicationName);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}
	
	/**
	 * Import certificate from X509Certificate object.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param certAddress
	 *             the KLMKeyStore object contains keystore type and other keystore attributes required to connect
	 *             the target keystore for storing the certificate
	 * @param certTemplate
	 *             certificate template.
	 * @param cert
	 *             certificate object.
	 * @param applicationName
	 *             the application name, pre-defined and registered in the application table.
	 * @throws KLMException
	 */    
	public String importCertificate(KLMUserSession user, KLMKeyStore certAddress, KLMCertificate certTemplate, X509Certificate cert, String applicationName) throws KLMException {
		// Both importCertificate overloads open their context under the same name
		// "importCertificate", so the name alone does not tell them apart.
		String method = "importCertificate";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.importCertificate(user, certAddress, certTemplate, cert, applicationName);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}
	
	/**
	 * Imports a certificate by generating the corresponding data in the metadata base.
	 * 
	 * @param user
	 *             the KLMUserSession object containing the user information
	 * @param certFile
	 *             certificate file with the complete path.
	 * @param fileFormat
	 *             corresponding certificate file format: "PEM" or "DER".
	 * @param cert
	 *             certificate object.
	 * @param certAddress
	 *             the KLMKeyStore object for storing the certificate
	 * @param applicationName
	 *             the application name, pre-defined and registered in the application table.
	 * @throws KLMException
	 */    
	public String importCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert, KLMKeyStore certAddress, String applicationName) throws KLMException {
		String method = "importCertificate";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.importCertificate(user, certFile, fileFormat, cert, certAddress, applicationName);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
	    }
	}  

	    
	/** 
	* 
	* Register a certificate
	* @param  X509Certificate signedCertificate
	* @param  Attribute[] attributes 
	* @param  Name[] vNames 
	* @param KLMKeyStore tklmKeyStore
	* @param String applicationName
	* @param  ArrayList<Attribute> referencedAttrs
	* @return the KMIP compatible object representing certificate
	* @throws KLMException
	*  
	*/
	public KLMCertificate registerCert(
			KLMUserSession usrSession, X509Certificate signedCertificate, Attribute[] attrs, 
					Name[] vNames, KLMKeyStore tklmKeyStore, String applicationName, ArrayList<Attribute> referencedAttrs) throws KLMException {
		String method = "registerCert";
		try {
			// attrs, vNames and referencedAttrs are forwarded unchanged, with no null or empty
			// checks here.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.registerCert(usrSession, signedCertificate, attrs, vNames, tklmKeyStore, applicationName, referencedAttrs);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
	    }
	}
	    
	/** 
	 * 
	 * Register a certificate
	 * @param   signedCertificate
	 * @param  Attribute[] attributes 
	 * @param  Name[] vNames 
	 * @param KLMKeyStore tklmKeyStore
	 * @param String applicationName
	 * @param  legacyAttrs
	 * @return the KMIP compatible object representing certificate
	 * @throws KLMException
	 *
	 */
	public KLMCertificate registerCertAsKMTObject(
			KLMUserSession usrSession, X509Certificate signedCertificate, Attribute[] attrs, 
					Name[] vNames, KLMKeyStore tklmKeyStore, String applicationName, ArrayList<Attribute> legacyAttrs) throws KLMException {
		String method = "registerCertAsKMTObject";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			// The spi method has a different name, registerCertificateAsKMTObject. The context is
			// still tagged with this class's method name, "registerCertAsKMTObject".
			return spi.registerCertificateAsKMTObject(usrSession, signedCertificate, attrs, vNames, tklmKeyStore, applicationName, legacyAttrs);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
	    }
	}
    
	/**
	 * Import a trusted certificate based on establishment and client certificates.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param certFile
	 *            certificate file with the complete path. It could be establishment or client certificate.
	 * @param fileFormat
	 *            corresponding certificate file format: "PEM" or "DER".
	 * @param cert
	 *            certificate object.
	 * @throws KLMException
	 */      
	public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate cert) throws KLMException {
		// Importing, searching and deleting trusted certificates all go straight to the spi
		// without a change-set context.
		return spi.importTrustedCertificate(user, certFile, fileFormat, cert);
	}
    
	/**
	 * Search trusted certificates with the specified alias.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param certAlias
	 *            certificate alias name.
	 * @return the collection of KLMCertificate objects.
	 * @throws KLMException
	 */
	public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias) throws KLMException {
		return (spi.searchTrustedCertificates(user, certAlias));
	}

  /**
   * Delete trusted certificate with the specified <i>certAlias</i>. The typical use case is to delete a client certificate.
   *  
   * @param user
   *      the KLMUserSession object containing the user information
   * @param certAlias
   *      certificate alias name.
   * @throws KLMException
   */
  public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {
    spi.deleteTrustedCertificate(user, certAlias);
  }
  
  /**
   * Export the certificate with the specified <i>certUUID</i> to a file in the given format.
   *
   * @param user
   *            the KLMUserSession object containing the user information
   * @param exportFileName
   *            name of the file to export to.
   * @param exportCertFormat
   *            corresponding certificate format
   * @param certUUID
   *            certificate UUID.
   * @throws KLMException
   * 
   */
  public void exportCertificate(KLMUserSession user, String exportFileName, String exportCertFormat, String certUUID) throws KLMException {
    // The export is a plain delegation. exportCertFormat and exportFileName are not checked here.
    spi.exportCertificate(user, exportFileName, exportCertFormat, certUUID);
  }

	/**
	 * Get to be expired certificates.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param days
	 *            number of days
	 * @param owner
	 *            owner
	 * @param notify
	 *            notify
	 * @param deviceType
	 *            the device type
	 * @return the collection of KLMCertificate objects.
	 * @throws KLMException
	 */
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify,
			String deviceType) throws KLMException {
		// The four getToBeExpiredCertificates overloads differ only in taking one device type or
		// an array, with or without paging. Each one forwards its arguments unchanged.
		return (spi.getToBeExpiredCertificates(user, days, owner, notify, deviceType));
	}
  
  /**
   * This method will be called by rest API to get to be expired certificates.
   * 
   * @param user
   *      the KLMUserSession object containing the user information
   * @param days
   *      number of days
   * @param owner
   *      owner
   * @param notify
   *      notify
   * @param deviceType
   *      the device type
   * @param offset
   *      offset of the the search result.
   * @param count
   *      number of records needed.
   * @param sortCol
   *      sort criteria.
   * @param criteriaMap
   *      search criteria.
   * @param getCount
   *      whether the count has to be fetched.
   * @param cntHolder
   *      the dataholder object which holds entityCount.
   * @return the collection of KLMCertificate objects.
   * @throws KLMException
   */
  public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify,
          String deviceType, int offset, int count, String sortCol, Map<String, String> criteriaMap, boolean getCount,
          CountHolder cntHolder) throws KLMException {
    return (spi.getToBeExpiredCertificates(user, days, owner, notify, deviceType, offset, count, sortCol, criteriaMap,
            getCount, cntHolder));
  }
  
	/**
	 * This method will be called to get to be expired certificates.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param days
	 *            number of days
	 * @param owner
	 *            owner
	 * @param notify
	 *            notify flag = 0 or 1
	 * @param deviceTypes
	 *            the device types
	 * @return the collection of KLMCertificate objects.
	 * @throws KLMException
	 */
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify,
			String[] deviceTypes) throws KLMException {
		// notify is an Integer, so a null value reaches the spi unchanged. days is a primitive int
		// and cannot be null.
		return (spi.getToBeExpiredCertificates(user, days, owner, notify, deviceTypes));
	}
  
  /**
   * Get to be expired certificates.
   * 
   * @param user
   *      the KLMUserSession object containing the user information
   * @param days
   *      number of days
   * @param owner
   *      owner
   * @param notify
   *      notify flag = 0 or 1
   * @param deviceTypes
   *      the device types
   * @param offset
   *      offset of the the search result.
   * @param count
   *      number of records needed.
   * @param sortCol
   *      sort criteria.
   * @param criteriaMap
   *      search criteria.
   * @param getCount
   *      whether the count has to be fetched.
   * @param cntHolder
   *      the dataholder object which holds entityCount.
   * @return the collection of KLMCertificate objects.
   * @throws KLMException
   */
  public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify,
          String[] deviceTypes, int offset, int count, String sortCol, Map<String, String> criteriaMap, boolean getCount,
          CountHolder cntHolder) throws KLMException {
    return (spi.getToBeExpiredCertificates(user, days, owner, notify, deviceTypes, offset, count, sortCol, criteriaMap,
            getCount, cntHolder));
  }

	public Collection<KLMCertificate> findPrivateKeyByCertAlias(KLMCertificate filter) {
		// Asked by the key server, running as the server subject; null when the search fails.
		try {
			return com.ibm.tklm.server.api.spi.impl.APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(filter);
		} catch (KLMException e) {
			return null;
		}
	}

	/**
	 * This method will be called to search key certificate in keystore meta data based on one or more search filters
	 * for certificates which has private keys.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param filter
	 *            the filter is KLMCertificate object contain filters for searching certificates
	 * @return the collection of KLMCertificate objects.
	 * @throws KLMException
	 */
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate filter)
			throws KLMException {
		// Searches for certificates with private keys delegate directly, with no change-set
		// context.
		return (spi.searchCertificatesWithPrivateKey(user, filter));
	}
    
    /**
     * This method will be called to search key certificate in keystore meta data based on one or more search filters
     * for certificates which has private keys.
     * 
     * @param user
     *            the KLMUserSession object containing the user information
     * @param filter
     *            the filter is KLMCertificate object contain filters for searching certificates
     * @param offSet
     *            the offset of certificate with private key
     * @param numRecords
     *            the number of records returned.
     * @return the collection of KLMCertificate objects.
     * @throws KLMException
     */
    public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate filter, int offSet,
            int numRecords) throws KLMException {
        return (spi.searchCertificatesWithPrivateKey(user, filter, offSet, numRecords));
    }
  
  /**
   * This method will be called to search key certificate in keystore meta data based on one or more search filters
   * for certificates which has private keys.
   * 
   * @param user
   *      the KLMUserSession object containing the user information
   * @param filter
   *      the filter is KLMCertificate object contain filters for searching certificates
   * @param offset
   *      offset of the the search result.
   * @param count
   *      number of records needed.
   * @param sortCol
   *      sort criteria.
   * @param criteriaMap
   *      search criteria.
   * @param getCount
   *      whether the count has to be fetched.
   * @param cntHolder
   *      the dataholder object which holds entityCount.
   * @return the collection of KLMCertificate objects.
   * @throws KLMException
   */
  public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate filter, int offset,
          int count, String sortCol, Map<String, String> criteriaMap, boolean getCount,
          CountHolder cntHolder) throws KLMException  {
	  // As in the other paged searches, cntHolder is only passed through for the spi to fill.
	  return (spi.searchCertificatesWithPrivateKey(user, filter, offset, count, sortCol, criteriaMap, getCount, cntHolder));
  }

	/**
	 * Search certificate based on the TklmSearchParameters.
	 * 
	 * @param user
	 *            the KLMUserSession object containing the user information
	 * @param searchParms
	 *            the filter is TklmSearchParameters object contain filters for searching certificates
	 * @return the certificate list as Collection<KLMCertificate>
	 * @throws KLMException
	 */
	public Collection<KLMCertificate> searchByFilter(KLMUserSession user, TklmSearchParameters searchParms) throws KLMException {
		return (spi.searchByFilter(user, searchParms));
	}
  
  /**
   * Return the number of devices associated with the given certificate.
   * 
   * @param user
   *      the KLMUserSession object containing the user information
   * @param cert
   *      the KLMCertificate object describing the certificate
   * 
   * @return the number of devices associated with the certificate.
   * 
   * @throws KLMException
   */
	public int countDevicesReferencingCert(KLMUserSession user, KLMCertificate cert) throws KLMException {
		return (spi.countDevicesReferencingCert(user, cert));
	}
    
    /** 
     * This method will be called to create key store metadata
     * 
     * @param alias
     * @param entryType
     * @param keyStoreName
     * @param usage
     * @throws KLMException
     */
    public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName, String usage) throws KLMException{
    	// This is the only operation here that takes no user session; the four strings go to the
    	// spi as given.
    	spi.createKeyStoreEntryMetaData(alias, entryType, keyStoreName, usage);
    }
    
    /**
     * Add pending certificate
     * @param user
     * @param cert
     * @throws KLMException
     */
    public String addPendingClientCert(KLMUserSession user, KLMClientCertificate cert) throws KLMException {
    	// The pending client certificate is tagged CERTIFICATE, not CLIENT, even though the
    	// argument is a KLMClientCertificate.
    	String method = "addPendingClientCert";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			return spi.addPendingClientCert(user, cert);
		} finally {	
			ChangesetContextUtil.clearCSContext(method);
	    }
    }
    
    /**
	 * Recertify a certificate
	 * @param publicKeyUniqueID
	 * @param certificateRequestType
	 * @param offset
	 * @param vNames
	 * @param tklmAttrs
	 * @param certRequest
	 * @param referencedAttrs
	 * @param usrSession
	 * @return KMIP compatible object
	 * @throws KLMException
	 */
    public KMIPObject recertify(String publicKeyUniqueID, int certificateRequestType, Integer offset, 
			Name[] vNames, Attribute[] tklmAttrs, byte[] certRequest, ArrayList<Attribute> referencedAttrs, KLMUserSession usrSession) throws KLMException{
		// recertify is the only certify variant that takes an offset, and it passes it as a
		// nullable Integer. The user session comes last here, unlike most methods in this class.
		return spi.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, tklmAttrs, certRequest, referencedAttrs, usrSession);
	}

    /**
	 * Certify a certificate
	 * @param publicKeyUniqueID
	 * @param certificateRequestType
	 * @param vNames
	 * @param tklmAttrs
	 * @param certificateRequest
	 * @param referencedAttrs
	 * @param usrSession
	 * @return KMIP compatible object
	 * @throws KLMException
	 */
	public KMIPObject certify(String publicKeyUniqueID, int certificateRequestType, 
			Name[] vNames, Attribute[] tklmAttrs, byte[] certificateRequest, ArrayList<Attribute> referencedAttrs, KLMUserSession usrSession) throws KLMException {
		// certify and recertify run without a change-set context in this class.
		return spi.certify(publicKeyUniqueID, certificateRequestType, vNames, tklmAttrs, certificateRequest, referencedAttrs, usrSession);
	}
	
    /**
     * Update the certificate alias based on the certificate UUID.
     * @param user
     * @param certFile
     * @param cert
     * @param keystore
     * @param applicationName
     * @param certUUID
     * @param alias
     * @throws KLMException
     */
    public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user, String certFile, KLMCertificate cert, KLMKeyStore keystore, String applicationName, String certUUID, String alias)
    		throws KLMException {
    	// The boolean result comes straight from the spi, and this class does not act on it.
    	return spi.updateAliasOfCertificateByCertUUID(user, certFile, cert, keystore, applicationName, certUUID, alias);
    }

	/** 
	 * The method returns the WWNN for the given certificate.
	 * @param user
	 * @param certUUID
	 * @return WWNN string
	 * @throws KLMException
	 */
	public String getWWNNForCertificate(KLMUserSession user, String certUUID) throws KLMException {
		// This delegates to getWWNNforCertificate, whose name differs from this method's only in
		// letter case.
		return spi.getWWNNforCertificate(user, certUUID);
	}
   
	/**
	 * Update owner
	 * 
	 * @param user
	 *            object
	 * @param oldCertAlias
	 * @param newCertAlias
	 * @throws KLMException
	 */
	public void updateOwner(KLMUserSession user, String oldCertAlias, String newCertAlias) throws KLMException {
		// The owner update is a plain delegation with no change-set context.
		spi.updateOwner(user, oldCertAlias, newCertAlias);
	}
    
	/**
	 * readSANFromCert
	 * 
	 * @param certFile
	 * @param certAddress
	 * @throws KLMException
	 */
	public String readSANFromCert(String certFile, KLMKeyStore certAddress) throws KLMException {
		// This method takes no user session and passes only the file and key store through.
		return spi.readSANFromCert(certFile, certAddress);
	}
    
	/**
	 * Add certificate to trustStore
	 * 
	 * @param cert
	 * @throws KLMException
	 */
	public String addTrustedCert(KLMUserSession user, KLMCertificate cert) throws KLMException {
		// addTrustedCert opens no change-set context, unlike addPendingClientCert.
		return spi.addTrustedCert(user, cert);
	}
	
	/**
	 * This method is used to search the certificates based on the alias and device type
	 * @param user
	 * @param alias
	 * @param deviceTypeId
	 * @return
	 * @throws KLMException
	 */
	public KLMCertificate searchCertificateForAliasAndDeviceType(KLMUserSession user, String alias, int deviceTypeId) throws KLMException {
	    // This delegates to searchCertificateByAliasAndDeviceType. deviceTypeId is a primitive
	    // int, so it can never be null.
	    return (spi.searchCertificateByAliasAndDeviceType(user, alias, deviceTypeId));
	}
	
}
