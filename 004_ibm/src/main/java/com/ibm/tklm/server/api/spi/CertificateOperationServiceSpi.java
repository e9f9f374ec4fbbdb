/*
 * Declares, as an abstract KLMService, the certificate operations a concrete service must supply.
 * These cover generating a certificate request or a self-signed certificate against a keystore,
 * and importing, registering, exporting, searching, updating and deleting certificates. They also
 * cover listing certificates near expiry and certifying or recertifying into KMIP objects. Most
 * methods take the caller's KLMUserSession first, but certify and recertify take it last, and
 * createKeyStoreEntryMetaData and readSANFromCert take none. Failures surface as KLMException, and
 * many overloads differ only in how results are paged, sorted and filtered.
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
 * This class describes the certificate operations in general
 * 
 */
 public abstract class CertificateOperationServiceSpi implements KLMService{
		 
		 /**
		  * Returns the request as a byte array. It takes the same subject and keystore arguments
		  * as generateSelfSignedCertificate, plus alias_pwd, which the self-signed variant lacks.
		  */
		 public abstract byte[] generateCertRequest(KLMUserSession userSession, String cert_version, String serial_number, String org,String org_serial,String country,String alias_name, String alias_pwd,String cert_type,String algorithm_size,String signature_algorithm,int validity,KLMKeyStore keystore,String keystorepwd) throws KLMException;
		 
		  

		 public abstract PkSsCertificate generateSelfSignedCertificate(KLMUserSession userSession, String cert_version, String serial_number,String org,String org_serial,String country,String alias_name,String cert_type, String algorithm_size,String signature_algorithm,int validity,KLMKeyStore keystore,String keystorepwd) throws KLMException;

		 
		 public abstract void destroyCertificate(KLMUserSession userSession, KLMCertificate certificate, boolean flag) throws KLMException;

		 
		 /**
		  * One of two single-certificate lookups: this one goes by certificate UUID alone, and the
		  * overload below goes by serial number within a given keystore.
		  */
		 public abstract KLMCertificate searchCertificate(KLMUserSession userSession, String certificate_uuid) throws KLMException;
		 
		 public abstract KLMCertificate searchCertificate(KLMUserSession userSession, String serial_number,KLMKeyStore keystore) throws KLMException;

		 /**
		  * Uses a KLMCertificate as the query argument. The overloads below add index bounds, and
		  * then ordering, a filter map, an ascending flag and a CountHolder.
		  */
		 public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession userSession, KLMCertificate certificate) throws KLMException;
		
		 public abstract void updateCertificate(KLMUserSession userSession, String certificate_uuid, KLMCertificate certificate) throws KLMException;

		 public abstract KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession userSession, String oldAlias, KLMCertificate certificate) throws KLMException;

		 
		 /**
		  * Returns the imported KLMCertificate from a path and format. The two importCertificate
		  * overloads return a String instead, and take either an in-memory X509Certificate or a
		  * path plus certName.
		  */
		 public abstract KLMCertificate importCert(KLMUserSession userSession, String path, String format, KLMCertificate certificate, KLMKeyStore keystore, String password) throws KLMException;

		 public abstract String importCertificate(KLMUserSession userSession, KLMKeyStore keystore, KLMCertificate certificate, X509Certificate x509Certificate, String keystorePassword) throws KLMException;

		 public abstract String importCertificate(KLMUserSession userSession, String path, String certName, KLMCertificate certificate, KLMKeyStore keyStore, String keystorePassword) throws KLMException;

		 
		 public abstract KLMCertificate registerCert(KLMUserSession userSession, X509Certificate x509Certificate, Attribute[] attributes, Name[] names, KLMKeyStore keystore, String keystorePassword, ArrayList<Attribute> listnonstandardAttributes) throws KLMException;

		 /**
		  * Has exactly the same parameter list as registerCert, so a caller chooses between them
		  * by name, not by arguments.
		  */
		 public abstract KLMCertificate registerCertificateAsKMTObject(KLMUserSession userSession, X509Certificate x509Certificate, Attribute[] attributes, Name[] names, KLMKeyStore keystore, String keystorePassword, ArrayList<Attribute> listnonstandardAttributes) throws KLMException;
		 
		 public abstract void exportCertificate(KLMUserSession userSession, String certificateUUID, String file_path, String file_password)throws KLMException;
		 
		 /**
		  * First of four overloads: nameTag is a single String here and an array in two others,
		  * each with or without paging. certificateState is a boxed Integer, so null can be
		  * passed.
		  */
		 public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int deltaNumber, String Device_id, Integer certificateState, String nameTag) throws KLMException;

		 /**
		  * Paged variant with a sortField and a sort flag; unlike the other three overloads it
		  * takes no name tag at all.
		  */
		 public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int deltaNumber, String Device_id, Integer certificateState, String sortField, int start, int count, String sourceType, Map<String, String> whereClause, boolean sort, CountHolder holder) throws KLMException;

		 public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int deltaNumber, String Device_id, Integer certificateState, String[] nameTags)throws KLMException;

		 /**
		  * Paged variant keyed by an array of name tags; it has a sort flag but, unlike the
		  * sortField variant, no column to sort on.
		  */
		 public abstract List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession userSession, int deltaNumber, String Device_id, Integer certificateState, String[] nameTags, int start, int count, String sourceType, Map<String, String> whereClause, boolean sort, CountHolder holder) throws KLMException;

		 /**
		  * Mirrors the searchCertificates overloads (template only, index bounds, or paging with
		  * ordering, filters and a CountHolder), restricted by name to certificates with a private
		  * key.
		  */
		 public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession userSession, KLMCertificate certificate)throws KLMException;

		 public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession userSession, KLMCertificate certificate, int lastLength, int endLength) throws KLMException;

		 public abstract Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession userSession, KLMCertificate certificate, int startIndex, int endIndex, String orderby, Map<String, String> filters, boolean asc, CountHolder count) throws KLMException;

		 /**
		  * Takes every criterion bundled in one TklmSearchParameters object instead of separate
		  * arguments.
		  */
		 public abstract Collection<KLMCertificate> searchByFilter(
	 			KLMUserSession userSession, TklmSearchParameters parameters) throws KLMException;
		 
		 
		 /**
		  * Returns a count as an int, not the device list itself.
		  */
		 public abstract int countDevicesReferencingCert(KLMUserSession userSession,  KLMCertificate certificate) throws KLMException;

		 /**
		  * Takes no user session; the entry is described only by alias, friendly name, UUID and
		  * path strings.
		  */
		 public abstract void createKeyStoreEntryMetaData(String aliasName, String friendlyName, String uuid, String path)throws KLMException;

		 /**
		  * Trusted certificates have their own import, search-by-name and delete-by-alias calls,
		  * separate from the keystore certificate methods above.
		  */
		 public abstract String importTrustedCertificate(KLMUserSession userSession, String path, String format, KLMCertificate certificate)throws KLMException;

		 public abstract Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession userSession, String name)throws KLMException;

		 public abstract void deleteTrustedCertificate(KLMUserSession userSession, String alias)throws KLMException;
		 
		 public abstract String addPendingClientCert(KLMUserSession userSession, KLMClientCertificate certificate)throws KLMException;

		 
		 public abstract Collection<KLMCertificate> searchCertificates(KLMUserSession userSession,KLMCertificate certificate, int lastLength, int endLength)throws KLMException;
		 
		 public abstract Collection<KLMCertificate> searchCertificates(
				 KLMUserSession userSession, KLMCertificate certificate,
				 int startIndex, int endIndex, String orderby, Map<String, String> filters,
				 boolean asc, CountHolder count) throws KLMException;
		 
		 
		 /**
		  * Takes the private key as raw bytes and the session last. offset is an int and state a
		  * boxed Integer, so state may be null.
		  */
		 public abstract KMIPObject recertify(String existingCertificateUUID, int offset, Integer state, Name[] names, Attribute[] attributes, byte[] privateKeyToBeCertified, ArrayList<Attribute> nonStandardAttributes, KLMUserSession userSession) throws KLMException;
		 
		 /**
		  * Takes the certificate signing request as raw bytes and the subject name as an attribute
		  * list, and returns a KMIPObject rather than a KLMCertificate.
		  */
		 public abstract KMIPObject certify(String name, int certficateLength,
				  Name[] names, Attribute[] dates, byte[] csr,
				  ArrayList<Attribute> subjectName, KLMUserSession session)
						 throws KLMException;
		 /**
		  * Unlike updateAliasOfCertificateForCertUUID, this takes the certificate UUID, keystore,
		  * keystore password and both the old and new alias, and returns a boolean instead of the
		  * updated certificate.
		  */
		 public abstract boolean updateAliasOfCertificateByCertUUID(KLMUserSession userSession, String certUuid, KLMCertificate certificate, KLMKeyStore keystore, String oldAlias, String newAlias, String password)throws KLMException;
		 
		 public abstract String getWWNNforCertificate(KLMUserSession userSession, String certificateUUID) throws KLMException;

		 public abstract void updateOwner(KLMUserSession userSession, String certificate_uuid, String owner) throws KLMException;
		 
		 /**
		  * Takes no user session, only the certificate UUID and the keystore to read from.
		  */
		 public abstract String readSANFromCert(String certificate_uuid, KLMKeyStore keystore) throws KLMException;
}
