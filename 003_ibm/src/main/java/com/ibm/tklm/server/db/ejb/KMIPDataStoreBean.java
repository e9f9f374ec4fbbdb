package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMIPClientEncryptDecrypt;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.daokmip.ApplicationSpecificInformationEntity;
import com.ibm.tklm.server.db.daokmip.CryptoParametersEntity;
import com.ibm.tklm.server.db.daokmip.CustomAttributeEntity;
import com.ibm.tklm.server.db.daokmip.DigestEntity;
import com.ibm.tklm.server.db.daokmip.KMIPWrapEntity;
import com.ibm.tklm.server.db.daokmip.KmipAttributeEntity;
import com.ibm.tklm.server.db.daokmip.KmipCertificateEntity;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.daokmip.KmipKeyEntity;
import com.ibm.tklm.server.db.daokmip.KmipOpaqueObjectEntity;
import com.ibm.tklm.server.db.daokmip.KmipSecretDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipTemplateEntity;
import com.ibm.tklm.server.db.daokmip.LinkEntity;
import com.ibm.tklm.server.db.daokmip.ObjectNameEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean in front of the KMIP managed object entities (keys, certificates, secret data,
 * opaque objects, templates and their attributes). Like DataStoreBean, each method hands the work
 * to an entity singleton and, on TklmDataStoreException, marks the container transaction
 * rollback-only before rethrowing. Other KLMExceptions are wrapped in TklmDataStoreException.
 */
public class KMIPDataStoreBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static final String UUID = KmipEntityInterface.LOOKUP_TYPE.UUID.name();

	private SessionContext mySessionCtx;

	public void ejbActivate() {
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public boolean existKMIPObjectWithNoBackup() throws TklmDataStoreException {
		try {
			return KmipOpaqueObjectEntity.getInstance().existOpaqueWithNoBackup()
					|| KmipSecretDataEntity.getInstance().existSecretDataWithNoBackup()
					|| KmipTemplateEntity.getInstance().existTemplateWithNoBackup();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Certificates */

	public KLMCertificate createCertificate(KLMCertificate cert) throws TklmDataStoreException {
		try {
			return KmipCertificateEntity.getInstance().create(cert);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMCertificate createCertificate(Attribute[] attrs) throws TklmDataStoreException {
		try {
			return KmipCertificateEntity.getInstance().create(attrs);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Stores the given keys (either may be null) and then the certificate, in one transaction, and
	 * returns the certificate's UUID.
	 */
	public String createCertificate(KLMCertificate cert, KLMKey privateKey, KLMKey publicKey)
			throws TklmDataStoreException {
		try {
			KmipKeyEntity keyEntity = KmipKeyEntity.getInstance();
			if (privateKey != null) {
				keyEntity.create(privateKey);
			}
			if (publicKey != null) {
				keyEntity.create(publicKey);
			}
			KLMCertificate created = KmipCertificateEntity.getInstance().create(cert);
			return created == null ? null : created.getUUID();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMCertificate createCertificateInKMTObjectTable(KLMCertificate cert) throws TklmDataStoreException {
		try {
			return KmipCertificateEntity.getInstance().createCertificateInKMTObject(cert);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMCertificate getCertificate(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipCertificateEntity.getInstance().lookup(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMCertificate updateCertificate(KLMCertificate cert) throws TklmDataStoreException {
		try {
			return KmipCertificateEntity.getInstance().update(cert);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Keys */

	public KLMKey createKey(KLMKey key) throws TklmDataStoreException {
		try {
			return KmipKeyEntity.getInstance().create(key);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMKey createKey(Attribute[] attrs) throws TklmDataStoreException {
		try {
			return KmipKeyEntity.getInstance().create(attrs);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Stores all keys in one transaction; the answer holds the stored keys in the same order.
	 */
	public KLMKey[] createKeys(KLMKey[] keys) throws TklmDataStoreException {
		try {
			KmipKeyEntity keyEntity = KmipKeyEntity.getInstance();
			KLMKey[] created = new KLMKey[keys.length];
			for (int i = 0; i < keys.length; i++) {
				created[i] = keyEntity.create(keys[i]);
			}
			return created;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMKey getKey(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipKeyEntity.getInstance().lookup(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMKey updateKey(KLMKey key) throws TklmDataStoreException {
		try {
			return KmipKeyEntity.getInstance().update(key);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * keys holds pairs: an existing key followed by the key that replaces it. In one transaction
	 * each existing key is updated and its replacement stored. The answer has the same layout;
	 * with refreshKeys set it holds the keys as read back from the store.
	 */
	public KLMKey[] reKey(KLMKey[] keys, boolean refreshKeys) throws TklmDataStoreException {
		try {
			KmipKeyEntity keyEntity = KmipKeyEntity.getInstance();
			KLMKey[] answer = new KLMKey[keys.length];
			for (int i = 0; i + 1 < keys.length; i += 2) {
				answer[i] = keyEntity.update(keys[i], refreshKeys);
				answer[i + 1] = keyEntity.create(keys[i + 1]);
				if (refreshKeys && answer[i + 1] != null) {
					answer[i + 1] = keyEntity.lookupByUuid(answer[i + 1].getUUID());
				}
			}
			return answer;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Client encrypt/decrypt operations */

	public KMIPClientEncryptDecrypt addClientOperation(KMIPClientEncryptDecrypt op) throws TklmDataStoreException {
		throw new UnsupportedOperationException("No data access object for KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");
	}

	public KMIPClientEncryptDecrypt getIVStatus(String uuid) throws TklmDataStoreException {
		throw new UnsupportedOperationException("No data access object for KMT_KMIP_CLIENT_ENCRYPT_DECRYPT");
	}

	/* Opaque objects */

	public OpaqueObject getOpaqueObject(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipOpaqueObjectEntity.getInstance().lookup(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public OpaqueObject registerOpaqueObject(OpaqueObject object) throws TklmDataStoreException {
		try {
			return KmipOpaqueObjectEntity.getInstance().register(object);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void destroyOpaqueObject(OpaqueObject op) throws TklmDataStoreException {
		try {
			KmipOpaqueObjectEntity.getInstance().delete(op);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateOpaqueData(String uuid, byte[] opaqueData) throws TklmDataStoreException {
		try {
			KmipOpaqueObjectEntity.getInstance().updateOpaqueData(uuid, opaqueData);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Map<String, byte[]> getAllOpaque(int deviceTypeId) throws TklmDataStoreException {
		try {
			return KmipOpaqueObjectEntity.getInstance().getAllWithOpaque(deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Map<String, byte[]> getAllOpaqueData() throws TklmDataStoreException {
		try {
			return KmipOpaqueObjectEntity.getInstance().getAllWithOpaque();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Secret data */

	public SecretData getSecretData(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipSecretDataEntity.getInstance().lookup(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public SecretData getSecretDataMetaData(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipSecretDataEntity.getInstance().lookupForMetaData(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public SecretData registerSecretData(SecretData data) throws TklmDataStoreException {
		try {
			return KmipSecretDataEntity.getInstance().register(data);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public SecretData registerSecretData(Attribute[] attributes) throws TklmDataStoreException {
		SecretData data = new SecretData();
		data.merge(attributes);
		return registerSecretData(data);
	}

	public void updateSecret(String uuid, String secret, int version) throws TklmDataStoreException {
		try {
			KmipSecretDataEntity.getInstance().updateSecret(uuid, secret, version);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Map<String, String> getAllSecretDataWithSecret() throws TklmDataStoreException {
		try {
			return KmipSecretDataEntity.getInstance().getAllWithSecret();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Map<String, String> getAllSecretDataWithSecret(int deviceTypeId) throws TklmDataStoreException {
		try {
			return KmipSecretDataEntity.getInstance().getAllWithSecret(deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Wrap data */

	public WrapData getWrapData(String uuid) throws TklmDataStoreException {
		try {
			return KMIPWrapEntity.getInstance().lookupByUuid(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void registerWrapData(WrapData data) throws TklmDataStoreException {
		try {
			KMIPWrapEntity.getInstance().register(data);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Templates */

	public KMIPTemplate createTemplate(Attribute[] attrs) throws TklmDataStoreException {
		try {
			return KmipTemplateEntity.getInstance().create(attrs);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KMIPTemplate createTemplate(KMIPTemplate tmpl) throws TklmDataStoreException {
		try {
			return KmipTemplateEntity.getInstance().create(tmpl);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KMIPTemplate getTemplate(Name name) throws TklmDataStoreException {
		try {
			return KmipTemplateEntity.getInstance().lookupByName(name);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KMIPTemplate getTemplate(String identifier, String identifierType) throws TklmDataStoreException {
		try {
			return KmipTemplateEntity.getInstance().lookup(identifier, identifierType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/* Any managed object */

	/** Reads the object of the given type with all its attributes; null when there is none. */
	private KMIPObject lookupObject(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException {
		switch (objectType) {
		case SYMMETRIC_KEY:
		case PUBLIC_KEY:
		case PRIVATE_KEY:
		case SPLIT_KEY:
			return KmipKeyEntity.getInstance().lookupByUuid(uuid);
		case CERTIFICATE:
			return KmipCertificateEntity.getInstance().lookupByUuid(uuid);
		case SECRET_DATA:
			return KmipSecretDataEntity.getInstance().lookupByUuid(uuid);
		case OPAQUE_OBJECT:
			return KmipOpaqueObjectEntity.getInstance().lookup(uuid, UUID);
		case TEMPLATE:
			return KmipTemplateEntity.getInstance().lookupByUuid(uuid);
		default:
			throw new IllegalArgumentException(String.valueOf(objectType));
		}
	}

	/** Same as lookupObject, but a missing object is an error. */
	private KMIPObject findObject(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException {
		KMIPObject obj = lookupObject(objectType, uuid);
		if (obj == null) {
			throw new TklmDataStoreException();
		}
		return obj;
	}

	/** Writes the object's attributes back to the store of its type. */
	private void storeObject(ObjectType.ObjectTypes objectType, KMIPObject obj) throws TklmDataStoreException {
		switch (objectType) {
		case SYMMETRIC_KEY:
		case PUBLIC_KEY:
		case PRIVATE_KEY:
		case SPLIT_KEY:
			KmipKeyEntity.getInstance().update((KLMKey) obj, false);
			break;
		case CERTIFICATE:
			KmipCertificateEntity.getInstance().update((KLMCertificate) obj);
			break;
		case SECRET_DATA:
			KmipSecretDataEntity.getInstance().update(obj.getUUID(), (SecretData) obj);
			break;
		case OPAQUE_OBJECT:
			KmipOpaqueObjectEntity.getInstance().update(obj.getUUID(), (OpaqueObject) obj);
			break;
		default:
			KmipEntityUtils.updateMultivaluedAttributes(obj);
			KmipAttributeEntity.getInstance().update(obj);
			break;
		}
	}

	public void delete(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException {
		try {
			KMIPObject obj = lookupObject(objectType, uuid);
			if (obj == null) {
				return;
			}
			switch (objectType) {
			case CERTIFICATE:
				KmipCertificateEntity.getInstance().delete((KLMCertificate) obj);
				break;
			case SECRET_DATA:
				KmipSecretDataEntity.getInstance().delete((SecretData) obj);
				break;
			case OPAQUE_OBJECT:
				KmipOpaqueObjectEntity.getInstance().delete((OpaqueObject) obj);
				break;
			case TEMPLATE:
				KmipTemplateEntity.getInstance().delete((KMIPTemplate) obj);
				break;
			default:
				KmipKeyEntity.getInstance().delete((KLMKey) obj);
				break;
			}
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/** Adds the attribute to the stored object and returns it. */
	public Attribute addAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attribute)
			throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			obj.add(new Attribute[] { attribute });
			storeObject(objectType, obj);
			return attribute;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/** Merges the attribute into the stored object and returns it. */
	public Attribute modifyAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attr)
			throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			obj.merge(new Attribute[] { attr });
			storeObject(objectType, obj);
			return attr;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Removes the value at index of the named attribute and returns it. Only the multi-valued
	 * attributes kept in their own tables (custom, link, digest, application specific
	 * information, cryptographic parameters) can be removed one value at a time.
	 */
	public Attribute deleteAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute.Types attrType,
			String name, int index) throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			Attribute removed = obj.getAttribute(name, Integer.valueOf(index));
			if (removed == null) {
				throw new TklmDataStoreException();
			}
			if (removed instanceof Custom) {
				CustomAttributeEntity.getInstance().delete(uuid, (Custom) removed);
			} else if (removed instanceof Link) {
				LinkEntity.getInstance().delete(uuid, (Link) removed);
			} else if (removed instanceof Digest) {
				DigestEntity.getInstance().delete(uuid, (Digest) removed);
			} else if (removed instanceof ApplicationSpecificInformation) {
				ApplicationSpecificInformationEntity.getInstance().delete(uuid, (ApplicationSpecificInformation) removed);
			} else if (removed instanceof Parameters) {
				CryptoParametersEntity.getInstance().delete(uuid, (Parameters) removed);
			} else {
				throw new UnsupportedOperationException("No data access object deletes a single " + name);
			}
			return removed;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public Collection<Attribute> getAttributeList(ObjectType.ObjectTypes objectType, String uuid)
			throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			return new ArrayList<Attribute>(obj.getAttributeMap().values());
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Collection<Attribute> getAttributes(ObjectType.ObjectTypes objectType, String uuid, Set<String> attributeNames)
			throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			Collection<Attribute> answer = new ArrayList<Attribute>();
			for (Map.Entry<String, Attribute> entry : obj.getAttributeMap().entrySet()) {
				if (attributeNames == null || attributeNames.contains(entry.getKey())) {
					answer.add(entry.getValue());
				}
			}
			return answer;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("No data access object searches managed objects by attribute");
	}

	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder countHolder) throws TklmDataStoreException {
		throw new UnsupportedOperationException("No data access object searches managed objects by attribute");
	}

	/**
	 * Each row holds an old and a new UUID: the names held by the old object pass to the new one.
	 */
	public void moveNames(String[][] uuidPairs) throws TklmDataStoreException {
		try {
			ObjectNameEntity nameEntity = ObjectNameEntity.getInstance();
			for (String[] pair : uuidPairs) {
				Name names = nameEntity.lookup(pair[0]);
				if (names != null) {
					nameEntity.deleteByUuid(pair[0]);
					nameEntity.create(pair[1], names);
				}
			}
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/** Round trip through the container: answers with the text it was given. */
	public String test(String text) {
		return text;
	}
}
