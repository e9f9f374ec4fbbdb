/*
 * Declares the certificate operations a provider must implement. These cover creating requests and
 * self-signed certificates; importing, registering, searching, updating, exporting and deleting
 * certificates; trusted and pending client certificates; and KMIP certify and recertify. Almost
 * every method takes a KLMUserSession. Many searches come as overloads that add paging, sorting
 * and filtering to a plain form. All failures surface as KLMException, and the class holds no
 * state.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An abstract class rather than an interface; it implements KLMService while declaring every
 * method abstract.
 */
public abstract class CertificateOperationServiceSpi implements KLMService {

    /**
     * Returns the request as raw bytes and, unlike generateSelfSignedCertificate, also takes an
     * ipAddress.
     */
    public abstract byte[] generateCertRequest(  KLMUserSession userSession, String commonName
												,String organization, String ou, String orgLocation
												,String orgState, String orgCountry, String email
												,String dnsName, String ipAddress, String signatureAlgoritm
												,int keysize, KLMKeyStore keyStore, String keyLabel) throws KLMException;
    
    /**
     * Returns a PkSsCertificate from the certclient library instead of a KLMCertificate.
     */
    public abstract PkSsCertificate generateSelfSignedCertificate(KLMUserSession userSession, String commonName
			 													 ,String organization, String ou, String orgLocation
			 													 ,String orgState, String orgCountry, String email
			 													 ,String dnsName, String signatureAlgorithm
			 													 ,int keySize, KLMKeyStore keyStore, String keyLabel) throws KLMException;
    
	/**
	 * forceDelete is passed through to the implementation; nothing is returned, so success is
	 * known only by the absence of an exception.
	 */
	public	abstract void destroyCertificate(KLMUserSession userSession, KLMCertificate certificate, boolean forceDelete) throws KLMException;
		
	public	abstract KLMCertificate searchCertificate(KLMUserSession userSession, String keyAlias) throws KLMException;	
	
	/**
	 * Same lookup as the alias-only overload, narrowed to one KLMKeyStore.
	 */
	public	abstract KLMCertificate searchCertificate(KLMUserSession userSession, String keyAlias, KLMKeyStore keyStore) throws KLMException;	
		
	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate certificate) throws KLMException;

	public abstract void updateCertificate(KLMUserSession userSession, String previousCertName, KLMCertificate certificate) throws KLMException;

	public abstract KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession userSession,String previousCertName, KLMCertificate certificate) throws KLMException;

	/**
	 * importCert returns a KLMCertificate, while both importCertificate overloads return a String.
	 */
	public abstract KLMCertificate importCert(KLMUserSession userSession, String certUUID, String alias, KLMCertificate cert, KLMKeyStore keyStore, String pwd) throws KLMException ;

	/**
	 * Takes a parsed X509Certificate with its KLMCertificate view, whereas the next overload takes
	 * an alias and a pwd instead.
	 */
	public abstract String importCertificate(KLMUserSession userSession, KLMKeyStore keyStore, KLMCertificate klmCert, X509Certificate x509Cert, String certUUID) throws KLMException;
	
	public abstract String importCertificate(KLMUserSession userSession, String certUUID, String alias, KLMCertificate certificate, KLMKeyStore keyStore, String pwd) throws KLMException;

	/**
	 * Both register methods take the same inputs: the X509 certificate, KMIP attributes and names,
	 * the key store, the UUID and an extra ArrayList of attributes.
	 */
	public abstract KLMCertificate registerCert(KLMUserSession userSession, X509Certificate x509, Attribute[] attributes, Name[] names, KLMKeyStore keyStore, String certUUID, ArrayList<Attribute> seceAttributes) throws KLMException;
	
	public abstract KLMCertificate registerCertificateAsKMTObject(KLMUserSession userSession, X509Certificate x509Cert, Attribute[] attributes, Name[] names, KLMKeyStore keyStore, String certUUID,ArrayList<Attribute> extensions) throws KLMException;

	public	abstract void exportCertificate(KLMUserSession userSession, String certUUID, String alias, String file) throws KLMException;

	/**
	 * Returns a collection of certificates that will expire within the given range and which belong to the given keyStore
	 * and have the given state and deviceType.
	 */
	public	abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int expirationDateRange, String keyStoreName, Integer deviceType, String stateItem) throws KLMException;
	
	/**
	 * Paged form of the overload above: offset and limit select a page, sort and filters order and
	 * narrow it, ascending picks the direction, and the caller supplies a CountHolder.
	 */
	public	abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int expirationDateRange, String keyStoreName, Integer deviceType, String stateItem
			, int offsetInt, int limitInt, String sort, Map<String, String> filters, boolean ascending, CountHolder totalExpiredCerts) throws KLMException;

	/**
	 * Returns a collection of certificates that will expire within the given range and which belong to the given keyStore
	 * and have any of the given states and the given deviceType.
	 */
	public	abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int expirationDateRange, String keyStoreName, Integer deviceType, String[] stateItems) throws KLMException;
	
	/**
	 * Takes the same paging parameters, with an array of states instead of a single state.
	 */
	public	abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int expirationDateRange, String keyStoreName, Integer deviceType, String[] stateItems
			, int offsetInt, int limitInt, String sort, Map<String,String> filters , boolean ascending, CountHolder totalExpiredCerts) throws KLMException;

	/**
	 * Comes in three overloads, plain, with offset and limit, and with sorting, filters and a
	 * CountHolder, the same ladder used by searchCertificates.
	 */
	public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate certificate) throws KLMException;
	
	public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate certificate, int offset, int limit) throws KLMException;
	
	 public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate certificate, int offset, int limit, String sort, Map<String, String> filters,
             boolean sortOrderAsc, CountHolder totalCerts) throws KLMException;

	public abstract Collection<KLMCertificate> searchByFilter(
			KLMUserSession userSession, TklmSearchParameters searchParameters)
			throws KLMException;

	/**
	 * Returns a count as an int, not the devices themselves.
	 */
	public abstract int countDevicesReferencingCert(KLMUserSession userSession, KLMCertificate cert) throws KLMException;

	/**
	 * Keyed by store and entry name, and unlike most methods here it takes no session.
	 */
	public abstract void createKeyStoreEntryMetaData(String storeName, String entryName, String attrKey, String attrValue) throws KLMException;

	public abstract String importTrustedCertificate(KLMUserSession user,
			String clientCertUUID, String alias, KLMCertificate klmCert)
			throws KLMException;

	public abstract Collection<KLMCertificate> searchTrustedCertificates(
			KLMUserSession user, String name) throws KLMException;

	public abstract void deleteTrustedCertificate(KLMUserSession user,
			String alias) throws KLMException;
	
	/**
	 * Takes a KLMClientCertificate instead of a KLMCertificate and returns a String.
	 */
	public abstract String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertificate) throws KLMException;

	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession userSession, KLMCertificate certificate, int offset, int limit) throws KLMException;
	
	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession userSession, KLMCertificate certificate, int offset, int limit, String sort, Map<String, String> filters,
	         boolean sortOrderAsc, CountHolder totalCerts) throws KLMException;

	/**
	 * The session is the last parameter here and in certify, while the other methods take it
	 * first.
	 */
	public abstract KMIPObject recertify(String kmipUID, int attrCount,
			Integer keyUsage, Name[] names, Attribute[] attrs,
			byte[] certRequest, ArrayList<Attribute> attributeList,
			KLMUserSession reqContext) throws KLMException;

	/**
	 * certify has no keyUsage argument, which recertify accepts as a nullable Integer.
	 */
	public abstract KMIPObject certify(String certUUID, int attrCount,
			Name[] names, Attribute[] attrs, byte[] certRequest,
			ArrayList<Attribute> attributeList, KLMUserSession reqContext) throws KLMException;

	/**
	 * Returns a boolean, unlike updateAliasOfCertificateForCertUUID, which returns a
	 * KLMCertificate.
	 */
	public abstract boolean updateAliasOfCertificateByCertUUID(KLMUserSession userSession, String certUUID, 
            KLMCertificate attrCertificate, KLMKeyStore ks, String alias, String clientName, String attrClientName)
                    throws KLMException;

	public abstract String getWWNNforCertificate(KLMUserSession userSession, String certUUID) throws KLMException;

	public abstract void updateOwner(KLMUserSession userSession, String alias,
			String newOwner) throws KLMException;

	/**
	 * Takes no session and a single string parameter named certOrCSR, alongside the key store.
	 */
	public abstract String readSANFromCert(String certOrCSR, KLMKeyStore km)
			throws KLMException;

	public abstract String addTrustedCert(KLMUserSession userSession, KLMCertificate klmCert) throws KLMException;
	
	/**
	 * deviceType is an int here but a nullable Integer in getToBeExpiredCertificates.
	 */
	public abstract KLMCertificate searchCertificateByAliasAndDeviceType(KLMUserSession userSession, String name, int deviceType) throws KLMException;


}
