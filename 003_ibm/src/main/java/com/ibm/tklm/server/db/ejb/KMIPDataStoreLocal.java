/*
 * Declares the local business view of a KMIP data store, reached through
 * KMIPDataStoreLocalHome.create(), for creating, reading, updating, locating and deleting
 * certificates, keys, secret data, opaque objects, templates, wrap data and per-object attributes.
 * Lookups take either an identifier paired with an identifierType string or a bare uuid. Attribute
 * calls also take an ObjectType.ObjectTypes to pick the object kind. Every method except test
 * declares TklmDataStoreException.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMIPClientEncryptDecrypt;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Local component view of the KMIP data store bean (KMIPDataStoreBean), reached through the
 * container's wrapper EJSLocalStatelessKMIPDataStore_804b3a8b.
 */
public interface KMIPDataStoreLocal extends javax.ejb.EJBLocalObject {

	public boolean existKMIPObjectWithNoBackup() throws TklmDataStoreException;

	public KLMCertificate createCertificate(KLMCertificate cert) throws TklmDataStoreException;

	/**
	 * Takes the certificate's attributes as an Attribute array instead of a prepared
	 * KLMCertificate; createKey, registerSecretData and createTemplate have the same pair of
	 * overloads.
	 */
	public KLMCertificate createCertificate(Attribute[] attrs) throws TklmDataStoreException;

	public KLMCertificate createCertificateInKMTObjectTable(KLMCertificate cert) throws TklmDataStoreException;

	public KLMCertificate getCertificate(String identifier, String identifierType) throws TklmDataStoreException;

	public KLMCertificate updateCertificate(KLMCertificate cert) throws TklmDataStoreException;

	public KLMKey createKey(KLMKey key) throws TklmDataStoreException;

	public KLMKey createKey(Attribute[] attrs) throws TklmDataStoreException;

	public KLMKey getKey(String identifier, String identifierType) throws TklmDataStoreException;

	public KLMKey updateKey(KLMKey key) throws TklmDataStoreException;

	public KLMKey[] createKeys(KLMKey[] keys) throws TklmDataStoreException;

	/**
	 * Works on a whole array of keys in one call and returns a KLMKey array, with refreshKeys as
	 * the only extra input.
	 */
	public KLMKey[] reKey(KLMKey[] keys, boolean refreshKeys) throws TklmDataStoreException;

	public KMIPClientEncryptDecrypt addClientOperation(KMIPClientEncryptDecrypt op) throws TklmDataStoreException;

	public KMIPClientEncryptDecrypt getIVStatus(String uuid) throws TklmDataStoreException;

	public OpaqueObject getOpaqueObject(String identifier, String identifierType) throws TklmDataStoreException;

	public OpaqueObject registerOpaqueObject(OpaqueObject object) throws TklmDataStoreException;

	public SecretData getSecretData(String identifier, String identifierType) throws TklmDataStoreException;

	/**
	 * Same identifier and identifierType arguments as getSecretData, kept as a separate call for
	 * the object's metadata.
	 */
	public SecretData getSecretDataMetaData(String identifier, String identifierType) throws TklmDataStoreException;

	public SecretData registerSecretData(SecretData data) throws TklmDataStoreException;

	public SecretData registerSecretData(Attribute[] attributes) throws TklmDataStoreException;

	public WrapData getWrapData(String uuid) throws TklmDataStoreException;

	public Attribute addAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attribute) throws TklmDataStoreException;

	/**
	 * An attribute is picked out by its type, its name and an int index, so one of several values
	 * stored under the same name can be removed alone.
	 */
	public Attribute deleteAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute.Types attrType, String name, int index) throws TklmDataStoreException;

	public Attribute modifyAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attr) throws TklmDataStoreException;

	public KMIPTemplate createTemplate(Attribute[] attrs) throws TklmDataStoreException;

	public KMIPTemplate createTemplate(KMIPTemplate tmpl) throws TklmDataStoreException;

	public KMIPTemplate getTemplate(Name name) throws TklmDataStoreException;

	public KMIPTemplate getTemplate(String identifier, String identifierType) throws TklmDataStoreException;

	/**
	 * Unlike the other createCertificate overloads, this one also takes the public and private
	 * KLMKey and returns a String rather than a KLMCertificate.
	 */
	public String createCertificate(KLMCertificate cert, KLMKey publicKey, KLMKey privateKey) throws TklmDataStoreException;

	/**
	 * The only method declared without TklmDataStoreException.
	 */
	public String test(String text);

	public Collection<Attribute> getAttributeList(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException;

	/**
	 * Limits the result to the names in attributeNames, while getAttributeList takes only the
	 * object kind and uuid.
	 */
	public Collection<Attribute> getAttributes(ObjectType.ObjectTypes objectType, String uuid, Set<String> attributeNames) throws TklmDataStoreException;

	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems) throws TklmDataStoreException;

	/**
	 * Adds offset, count, sortCol and filters to the three-argument locate; needCount and
	 * countHolder ask for a count alongside the returned objects.
	 */
	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder countHolder) throws TklmDataStoreException;

	/**
	 * getAllOpaque and getAllSecretDataWithSecret each have one form taking an int deviceTypeId
	 * and one taking no argument.
	 */
	public Map<String, byte[]> getAllOpaque(int deviceTypeId) throws TklmDataStoreException;

	public Map<String, byte[]> getAllOpaqueData() throws TklmDataStoreException;

	public Map<String, String> getAllSecretDataWithSecret() throws TklmDataStoreException;

	public Map<String, String> getAllSecretDataWithSecret(int deviceTypeId) throws TklmDataStoreException;

	public void delete(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException;

	public void destroyOpaqueObject(OpaqueObject op) throws TklmDataStoreException;

	/**
	 * Each inner array of uuidPairs carries uuids in pairs.
	 */
	public void moveNames(String[][] uuidPairs) throws TklmDataStoreException;

	public void registerWrapData(WrapData data) throws TklmDataStoreException;

	public void updateOpaqueData(String uuid, byte[] opaqueData) throws TklmDataStoreException;

	/**
	 * Takes a version int along with the uuid and the new secret string.
	 */
	public void updateSecret(String uuid, String secret, int version) throws TklmDataStoreException;
}
