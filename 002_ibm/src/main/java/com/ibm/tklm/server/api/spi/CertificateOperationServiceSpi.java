/*
 * Defines the certificate contract a concrete KLMService supplies. It covers certificate requests
 * and self-signed certificates, importing, registering, certifying and recertifying, search by id,
 * alias, template or filter, expiry tracking, trusted and pending client certificates, export and
 * deletion. Nearly every call carries a KLMUserSession, and all declare KLMException. Paged
 * overloads add start and limit, and the fullest forms also take a sort column, a filter map, an
 * ascending flag and a CountHolder.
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
 * Implements KLMService but leaves every method abstract, so a subclass must provide all of them
 * before anything can be instantiated.
 */
public abstract class CertificateOperationServiceSpi implements KLMService {
	/**
	 * Returns the request as a raw byte array rather than an object, and keySize is a plain int
	 * whose accepted range is set by the implementation.
	 */
	public abstract byte[] generateCertRequest(KLMUserSession session, String cn, String org, String ou, String locality, String state, String country, String email,
			String ipAddr, String hostName, String password, int keySize, KLMKeyStore keyStore, String alias) throws KLMException;

	/**
	 * Shares the subject and network fields of generateCertRequest but takes a day count instead
	 * of a password and key size, and returns a PkSsCertificate.
	 */
	public abstract PkSsCertificate generateSelfSignedCertificate(KLMUserSession session, String cn, String org, String ou, String locality, String state, String country, String email, String ipAddr, String hostName, int days, KLMKeyStore keyStore, String alias) throws KLMException;

	public abstract void destroyCertificate(KLMUserSession session, KLMCertificate certObject, boolean certificateentry) throws KLMException;

	/**
	 * Looks up by a single uuid string; the overload below finds a certificate by alias within a
	 * given KLMKeyStore instead.
	 */
	public abstract KLMCertificate searchCertificate(KLMUserSession session, String uuid) throws KLMException;

	// alternate signature
	public abstract KLMCertificate searchCertificate(KLMUserSession session, String alias, KLMKeyStore keyStore) throws KLMException;

	/**
	 * Identifies the device type by a plain int id, whereas the other lookups identify the store
	 * through a KLMKeyStore object.
	 */
	public abstract KLMCertificate searchCertificateByAliasAndDeviceType(KLMUserSession session, String alias, int deviceType) throws KLMException;

	/**
	 * Unpaged template search; the overloads near the end of the class add start and limit, then
	 * sorting, filtering and a CountHolder.
	 */
	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession session, KLMCertificate template) throws KLMException;

	/**
	 * Returns nothing, whereas updateAliasOfCertificateForCertUUID below returns the resulting
	 * KLMCertificate.
	 */
	public abstract void updateCertificate(KLMUserSession session, String uuid, KLMCertificate updateTemplate) throws KLMException;

	public abstract KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession session, String certUUID, KLMCertificate updateTemplate) throws KLMException;

	/**
	 * Returns a KLMCertificate, while both importCertificate overloads below return a String.
	 */
	public abstract KLMCertificate importCert(KLMUserSession session, String alias, String keyStoreName, KLMCertificate certTobeImported,KLMKeyStore keyStore, String owner) throws KLMException;

	/**
	 * This overload takes a parsed X509Certificate plus an identifier; the next takes a uuid, a
	 * client alias and an owner instead.
	 */
	public abstract String importCertificate(KLMUserSession session, KLMKeyStore keyStoreName, KLMCertificate Wrapper, X509Certificate X509Cert, String uniqueIdentifier) throws KLMException;

	public abstract String importCertificate(KLMUserSession session, String uuid, String clientCertAlias,KLMCertificate keyCertObject, KLMKeyStore keyStoreName, String owner) throws KLMException;

	/**
	 * isPermanent is a String, not a boolean, so the values it accepts are fixed by the
	 * implementation.
	 */
	public abstract KLMCertificate registerCert(KLMUserSession session, java.security.cert.X509Certificate cert, Attribute[] attributes, Name[] name, KLMKeyStore keyStore, String isPermanent,ArrayList<Attribute> allowedAttributes) throws KLMException;

	public abstract KLMCertificate registerCertificateAsKMTObject(KLMUserSession session,java.security.cert.X509Certificate X509Cert, Attribute[] attributes,Name[] names, KLMKeyStore keyStore, String keyStoreEntry, ArrayList<Attribute> allowedAttributes) throws KLMException;

	/**
	 * Returns nothing, so a failed export is reported only through an exception.
	 */
	public abstract void exportCertificate(KLMUserSession session, String certificateID, String destinationPath, String formatType) throws KLMException;

	/**
	 * The four overloads share days, searchValue and deviceType. deviceType is a boxed Integer and
	 * may be null. The first pair takes a sortBy string and the second pair a status array, and
	 * within each pair the later form adds paging, sort column, filter, direction and CountHolder.
	 */
	public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession session, int days, String searchValue, Integer deviceType, String sortBy) throws KLMException;
	
	public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession session, int days, String searchValue, Integer deviceType, String sortBy, int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;
	
	public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession session, int days, String searchValue, Integer deviceType, String[] status) throws KLMException;
	
	public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession session, int days, String searchValue, Integer deviceType, String[] status, int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;

	/**
	 * Grows like searchCertificates, through three forms: plain, then paged, then paged with sort,
	 * filter and CountHolder.
	 */
	public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate template) throws KLMException;

	public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate template,int start, int limit) throws KLMException;
	
	public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession session, KLMCertificate template,int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;

	
	/**
	 * Takes all criteria bundled in one TklmSearchParameters object instead of a template
	 * certificate.
	 */
	public abstract Collection<KLMCertificate> searchByFilter(KLMUserSession session, TklmSearchParameters parameters) throws KLMException;

	
	/**
	 * Returns only an int count, not the referencing devices.
	 */
	public abstract int countDevicesReferencingCert(KLMUserSession session,KLMCertificate cert) throws KLMException;

	/**
	 * Takes no KLMUserSession and names the key store by string rather than by a KLMKeyStore
	 * object.
	 */
	public abstract void createKeyStoreEntryMetaData(String keyStoreName, String alias, String metaName, String metaValue) throws KLMException;
	
	public abstract String importTrustedCertificate(KLMUserSession session, String subName, String description, KLMCertificate keyCertObject) throws KLMException; 

	/**
	 * Returns a collection even though it is given a single uuid.
	 */
	public abstract Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession session, String uuid) throws KLMException;

	public abstract void deleteTrustedCertificate(KLMUserSession session, String certificateId) throws KLMException;

	/**
	 * add a client cert to pending client cert table
	 */
	public abstract String addPendingClientCert(KLMUserSession session, KLMClientCertificate clientCert) throws KLMException;
		
	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession session, KLMCertificate template,int start, int limit) throws KLMException;

	public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession session, KLMCertificate template,int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;

	/**
	 * Takes the session as its last argument, unlike most methods here; the request arrives as raw
	 * bytes and the device type as a nullable Integer.
	 */
	public abstract KMIPObject recertify(String certificateID, int policyValue, Integer deviceTypeId, Name[] names,Attribute[] attributes, byte[] pkcs10Request,ArrayList<Attribute> allowedAttributes, KLMUserSession session) throws KLMException;

	/**
	 * Same argument shape as recertify without the device type id, and it also returns a
	 * KMIPObject.
	 */
	public abstract KMIPObject certify(String uniqueIdentifierName, int policyValue, Name[] name,Attribute[] attributes, byte[] certRequest,ArrayList<Attribute> allowedAttributes, KLMUserSession session) throws KLMException;

	/**
	 * Takes both the old and the new alias and returns a boolean, unlike
	 * updateAliasOfCertificateForCertUUID, which returns the certificate.
	 */
	public abstract boolean updateAliasOfCertificateByCertUUID(KLMUserSession session, String cUUID, KLMCertificate cert,
			KLMKeyStore keyStore, String oldAliasName, String newAliasName,	String description) throws KLMException;

	/**
	 * Receives the certificate as a String, not as bytes or an X509Certificate.
	 */
	public abstract String getWWNNforCertificate(KLMUserSession session, String certBytes) throws KLMException;
	
	public abstract void updateOwner(KLMUserSession session, String uniqueDeviceID, String owner) throws KLMException;

	/**
	 * Also reads a String-encoded certificate, but needs no session.
	 */
	public abstract String readSANFromCert(String certBytes, KLMKeyStore keyStore) throws KLMException;
	
	public abstract String addTrustedCert(KLMUserSession session, KLMCertificate keyCertObject) throws KLMException;
}
