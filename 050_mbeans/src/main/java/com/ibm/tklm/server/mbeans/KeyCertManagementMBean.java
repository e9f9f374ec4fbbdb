/*
 * Declares the management operations for certificates and keys: generating self-signed
 * certificates and requests, and importing and exporting certificates, secret keys and private
 * keys. It also covers searches and counts over the key store, expiry queries, device reference
 * counts and pending client certificates. MBeansServlet activates it as KeyCertManagementMBean and
 * loads com.ibm.tklm.server.mbeans.impl.KeyCertManagementMBeanImpl. Key size, validity period and
 * count arrive as strings, so any parsing and range checks happen behind this interface.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;

import java.util.Collection;
import java.util.List;

public interface KeyCertManagementMBean {
	/**
	 * Must equal the bean name plus "Id" as MBeansServlet builds it, or the servlet cannot find or
	 * deactivate this bean.
	 */
	public static final String ID = "KeyCertManagementMBeanId";
	
	public void generateSelfSignedCertificate(String alias, String group, String subjectDN, 
			String reqOrganization, String reqOrganizationUnit, String reqLocality, String reqState, String reqCountry,
			String signatureFileName, String keySize, String signingAlgorithm, String validityPeriod) throws KLMException;

	public String generateCertificateRequest(String alias, String group, String subjectDN, String reqOrganization, 
			String reqOrganizationUnit, String reqLocality, String reqState, String reqCountry, String requestFileName, 
			String keySize, String signingAlgorithm, String altName, String requestFormat) throws KLMException;

	public String importCertificate(String certFileName, String certFormat, String certPassword, String certAlias, 
			String certGroup, String keyGroup) throws KLMException;
	
	public String importTrustedCertificate(String certFileName, String certGroup, String certAlias) throws KLMException;
	
	public Collection<KLMCertificate> searchTrustedCertificates(String alias) throws KLMException;
	
	public void deleteTrustedCertificate(String alias) throws KLMException;

	public KLMCertificate searchCertificate(String alias) throws KLMException;

	public KLMCertificate searchCertificate(String alias, String group) throws KLMException;
	
	public Collection<KLMCertificate> searchCertificates(KLMCertificate filter) throws KLMException;
	

	public void updateCertificate(String alias, KLMCertificate certUpdate) throws KLMException;
	
	public String exportCertificate(String fileName, String type, String alias) throws KLMException;
	
	public void destroyCertificate(KLMCertificate certificate) throws KLMException;

	public void generateKey(String alias, String group, String algorithm, String sizeString) 
		throws KLMException;	
	
	/**
	 * Unlike generateKey, this takes a count as a string and reports the outcome as a KeyOpStatus
	 * instead of returning nothing.
	 */
	public KeyOpStatus generateKeys(String alias, String group, String algorithm, String sizeString, String count) 
		throws KLMException;	

	public KeyGroupGenStatus generateKeyGroup(String keyGroup, String algorithm, String sizeString, String keyPrefix, String count) throws KLMException;
	
	public void destroyKey(KLMKey key) throws KLMException;

	public void exportSecretKey(String alias, String group, String format, String password, String destinationDir) throws KLMException;

	public void exportPrivateKey(String alias, String group, String destinationDir, String password) throws KLMException;

	/**
	 * The two importSecretKey overloads order their strings differently: this one takes group
	 * before fileName, and the four-argument form takes fileName before group. A swapped call
	 * still compiles.
	 */
	public KeyOpStatus importSecretKey(String alias, String group, String fileName, String format, String certAlias, String password)
		throws KLMException;

	public KeyOpStatus importSecretKey(String alias, String fileName, String group, String password)
		throws KLMException;

	public void importPrivateKey(String alias, String group, String fileName, String certAlias, String certStoreAlias, String groupName)
		throws KLMException;

	public KLMKey searchKey(String alias) throws KLMException;

	/**
	 * The filter is a KLMKey, and the result is a raw Collection that callers must cast.
	 */
	public Collection searchKeys(KLMKey filter) throws KLMException;

	public void updateKey(String alias, KLMKey update) throws KLMException;

	public Integer getKeyCountInGroup(String state, String group) throws KLMException;
	
	/**
	 * The count methods take state before group.
	 */
	public Integer getKeyCountInStore(String state, String group, Integer age, String vendor) throws KLMException;

	public Integer getKeyCountInStore(String state, String group, Integer age, String vendor, String algorithm) throws KLMException;

	public List getKeysInGroup(String state, String group, String algorithm) throws KLMException;

	/**
	 * Here group comes before state, the reverse of getKeyCountInStore; all are strings, so a swap
	 * still compiles.
	 */
	public List getKeysInStore(String group, String state, Integer age, String vendor, String sortBy) throws KLMException;

	public List getKeysInStore(String group, String state, Integer age, String vendor, String algorithm, String sortBy) throws KLMException;

	/**
	 * The three overloads differ only in the algorithm filter: none, one name, or an array of
	 * names.
	 */
	public List getToBeExpiredCertificates(Integer age, String vendor, Integer max) throws KLMException;

	public List getToBeExpiredCertificates(Integer age, String vendor, Integer max, String algorithm) throws KLMException;

	public List getToBeExpiredCertificates(Integer age, String vendor, Integer max, String[] algorithms) throws KLMException;

	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMCertificate cert) throws KLMException;

	public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters filter) throws KLMException;

	public int countDevicesReferencingKey(KLMKey key) throws KLMException;

	public int countDevicesReferencingCert(KLMCertificate cert) throws KLMException;

	public void createKeyStoreEntryMetaData(String entryType, String entryProductType, String entryName, String entryAlias) throws KLMException;

	public String addPendingClientCert(KLMClientCertificate pendingClientCert) throws KLMException;
	
	public void releaseKeys() throws KLMException;

	/**
	 * Public like every interface method despite the missing modifier. It returns an array of keys
	 * for one alias and group.
	 */
	KLMKey[] getKeyMaterialByAlias(String entryAlias, String group) throws KLMException;

	KLMCertificate getCertificateMaterialByAlias(String entryAlias) throws KLMException;
	
}
