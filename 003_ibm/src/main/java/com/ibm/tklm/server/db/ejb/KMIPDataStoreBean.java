/*
 * Gives EJB clients transactional storage operations on KMIP managed objects, dispatching by
 * object type to the per-type entity singletons, and to generic JDBC helpers for the client
 * operation table. Attribute edits follow one path: findObject reads the full object, the change
 * is applied in memory, and storeObject or a per-attribute entity writes it back. locate gathers
 * candidate UUIDs, derives each type from the UUID prefix, loads the object and filters it with
 * matches. The session context set by the container must be present before any business call,
 * because every failure path uses it to mark rollback.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMIPClientEncryptDecrypt;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.daokmip.AlternativeNameEntity;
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
import com.ibm.tklm.server.db.daokmip.ObjectGroupEntity;
import com.ibm.tklm.server.db.daokmip.ObjectNameEntity;
import com.ibm.tklm.server.db.daokmip.ObjectNameSearch;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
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

	/**
	 * The lookup type name passed as identifierType when lookupObject reads an opaque object by
	 * its UUID.
	 */
	private static final String UUID = KmipEntityInterface.LOOKUP_TYPE.UUID.name();

	/** Which client encrypted with which key, and whether it gave an IV. */
	private static final String CLIENT_OPERATION_TABLE = "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT";

	/**
	 * Set by the container through setSessionContext before business calls; the catch blocks
	 * dereference it, so it must not be null by then.
	 */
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
			// Short-circuits: once one store reports an object without backup, the later stores
			// are not queried.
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
			// Keys go in before the certificate; if any insert fails, marking rollback undoes the
			// earlier inserts along with it.
			if (privateKey != null) {
				keyEntity.create(privateKey);
			}
			if (publicKey != null) {
				keyEntity.create(publicKey);
			}
			KLMCertificate created = KmipCertificateEntity.getInstance().create(cert);
			// A null answer from the entity gives a null UUID instead of an exception.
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
			// keys must not be null; its length fixes the answer size, and one failing insert
			// rolls back every key stored before it.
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
			// Walks pairs at even indexes; with an odd length the last key is never touched and
			// its slot stays null, e.g. five keys process indexes 0 to 3 only.
			for (int i = 0; i + 1 < keys.length; i += 2) {
				answer[i] = keyEntity.update(keys[i], refreshKeys);
				answer[i + 1] = keyEntity.create(keys[i + 1]);
				if (refreshKeys && answer[i + 1] != null) {
					// The key entity's create answer is replaced by a fresh read, so the caller
					// sees the stored state, as update already provides through refreshKeys.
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

	/**
	 * Records the operation: it replaces the row of the same client and key, and returns the
	 * operation it was given.
	 */
	public KMIPClientEncryptDecrypt addClientOperation(KMIPClientEncryptDecrypt op) throws TklmDataStoreException {
		try {
			NamedParameters key = new NamedParameters();
			key.addParam("KEY_UUID", op.getKeyUuid());
			// The old row is removed only when a client is known; with no client UUID nothing is
			// deleted, and a new row with a null client is added every time.
			if (op.getClientUuid() != null) {
				key.addParam("CLIENT_UUID", op.getClientUuid());
				new Delete().deleteByANDFilter(CLIENT_OPERATION_TABLE, "", key);
			}
			NamedParameters row = new NamedParameters();
			if (op.getClientUuid() != null) {
				row.addParam("CLIENT_UUID", op.getClientUuid());
			} else {
				row.addNullParam("CLIENT_UUID");
			}
			row.addParam("KEY_UUID", op.getKeyUuid());
			row.addParam("IV_FLAG", op.getIvFlag());
			row.addParam("OPERATION", op.getOperation());
			// The server's clock stamps the row, and getIVStatus picks the newest row for a key by
			// this column.
			row.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
			new Insert().execute(CLIENT_OPERATION_TABLE, "", row);
			return op;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/** The latest operation recorded for the key with the given UUID, or null. */
	public KMIPClientEncryptDecrypt getIVStatus(String uuid) throws TklmDataStoreException {
		ResultSet rs = null;
		try {
			NamedParameters key = new NamedParameters();
			key.addParam("KEY_UUID", uuid);
			rs = new Search().searchByANDFilter(CLIENT_OPERATION_TABLE, "", key);
			KMIPClientEncryptDecrypt latest = null;
			Timestamp latestTime = null;
			while (rs != null && rs.next()) {
				Timestamp time = rs.getTimestamp("LAST_UPDATE_TIMESTAMP");
				// The first row is always taken; a later row replaces it only when its time is
				// non-null and the kept time is null or strictly earlier. E.g. times null, 5, 3
				// keep the row at 5, and equal times keep the earlier row.
				if (latest == null || (time != null && (latestTime == null || time.after(latestTime)))) {
					latest = new KMIPClientEncryptDecrypt();
					latest.setClientUuid(rs.getString("CLIENT_UUID"));
					latest.setKeyUuid(rs.getString("KEY_UUID"));
					latest.setIvFlag(rs.getInt("IV_FLAG"));
					latest.setOperation(rs.getInt("OPERATION"));
					latestTime = time;
				}
			}
			return latest;
		} catch (SQLException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} finally {
			close(rs);
		}
	}

	private static void close(ResultSet rs) {
		try {
			if (rs != null) {
				// Under JDBC, closing the statement also releases its result set, so the second
				// close normally has nothing left to do.
				rs.getStatement().close();
				rs.close();
			}
		} catch (SQLException e) {
			// the answer is already read
		}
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
		// There is no rollback handling here: merge first copies the given attributes into an
		// empty SecretData, and the delegated register call marks rollback if the store fails.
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
		// All four key types live in the same key store, so the specific key type only selects
		// this branch.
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
			// The opaque object is read through the generic lookup, with the identifier named as a
			// UUID.
			return KmipOpaqueObjectEntity.getInstance().lookup(uuid, UUID);
		case TEMPLATE:
			return KmipTemplateEntity.getInstance().lookupByUuid(uuid);
		default:
			// Any other type raises an unchecked exception; the public callers do not catch it, so
			// they do not mark rollback for it.
			throw new IllegalArgumentException(String.valueOf(objectType));
		}
	}

	/** Same as lookupObject, but a missing object is an error. */
	private KMIPObject findObject(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException {
		KMIPObject obj = lookupObject(objectType, uuid);
		if (obj == null) {
			// A missing object becomes a TklmDataStoreException, so the attribute methods fail and
			// mark rollback instead of working on null.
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
			// false means the key is not read back from the store after the update, unlike reKey
			// with refreshKeys set.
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
			// Templates and any other type reach this branch: the multi-valued attributes are
			// written first, then the generic attribute row.
			KmipEntityUtils.updateMultivaluedAttributes(obj);
			KmipAttributeEntity.getInstance().update(obj);
			break;
		}
	}

	public void delete(ObjectType.ObjectTypes objectType, String uuid) throws TklmDataStoreException {
		try {
			KMIPObject obj = lookupObject(objectType, uuid);
			// Deleting an object that is not there is a quiet no-op, so repeated deletes succeed.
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
				// Every key type reaches this branch, since lookupObject has already rejected
				// types outside the known set.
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
			// The object is changed in memory and then written back in full; any other
			// KLMException raised in this block is wrapped below without marking rollback.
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
	 * Removes the value at index of the named attribute and returns it. Multi-valued attributes
	 * lose that one value; a single-valued date, contact information or operation policy name is
	 * cleared. Other attributes have no column that can be cleared.
	 */
	public Attribute deleteAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute.Types attrType,
			String name, int index) throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			// The index selects one value of the named attribute, as the object counts them; a
			// missing value fails before anything is deleted.
			Attribute removed = obj.getAttribute(name, Integer.valueOf(index));
			if (removed == null) {
				throw new TklmDataStoreException();
			}
			if (removed instanceof Custom) {
				// These attribute kinds have their own tables, so only the one matching row is
				// deleted, by object UUID and value.
				CustomAttributeEntity.getInstance().delete(uuid, (Custom) removed);
			} else if (removed instanceof Link) {
				LinkEntity.getInstance().delete(uuid, (Link) removed);
			} else if (removed instanceof Digest) {
				DigestEntity.getInstance().delete(uuid, (Digest) removed);
			} else if (removed instanceof ApplicationSpecificInformation) {
				ApplicationSpecificInformationEntity.getInstance().delete(uuid, (ApplicationSpecificInformation) removed);
			} else if (removed instanceof Parameters) {
				CryptoParametersEntity.getInstance().delete(uuid, (Parameters) removed);
			} else if (removed instanceof Name) {
				// Names, groups and alternative names are rewritten whole: the remaining values
				// are computed, every row for the object is deleted, and the rest are re-created.
				// E.g. removing one of two names leaves a single row, and removing the last leaves
				// none.
				Name names = (Name) withoutValue(obj, name, removed);
				ObjectNameEntity.getInstance().deleteByUuid(uuid);
				if (names.size() > 0) {
					ObjectNameEntity.getInstance().create(uuid, names);
				}
			} else if (removed instanceof ObjectGroup) {
				ObjectGroup groups = (ObjectGroup) withoutValue(obj, name, removed);
				ObjectGroupEntity.getInstance().deleteByUuid(uuid);
				if (groups.size() > 0) {
					ObjectGroupEntity.getInstance().create(uuid, groups);
				}
			} else if (removed instanceof AlternativeName) {
				AlternativeName altNames = (AlternativeName) withoutValue(obj, name, removed);
				AlternativeNameEntity.getInstance().deleteByUuid(uuid);
				if (altNames.size() > 0) {
					AlternativeNameEntity.getInstance().create(uuid, altNames);
				}
			} else if (removed instanceof AttributeDate || removed instanceof ContactInformation
					|| removed instanceof OperationPolicyName) {
				// Single-valued columns are cleared by merging a marker value and storing the
				// object, so the store's usual update path does the clearing.
				obj.merge(new Attribute[] { cleared(removed) });
				storeObject(objectType, obj);
			} else {
				// Reached before any write, so nothing has been changed.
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

	/** The object's whole attribute of that name, less the one value that removed holds. */
	private static Attribute withoutValue(KMIPObject obj, String name, Attribute removed) {
		// name must be held by the object, since getAttribute has already found a value under it.
		Attribute all = obj.getAttributeMap().get(name);
		// The identity comparison relies on getAttribute handing back the same value instance the
		// object holds; the held attribute is edited in place and returned.
		IndexedAttributeValue value = removed.getIterator().next();
		for (Iterator<IndexedAttributeValue> it = all.getIterator(); it.hasNext();) {
			if (it.next() == value) {
				it.remove();
			}
		}
		return all;
	}

	/** An attribute of the same kind whose value tells the store to clear the column. */
	private static Attribute cleared(Attribute attr) throws TklmDataStoreException {
		try {
			if (attr instanceof AttributeDate) {
				// Reflection makes a new instance of the exact date subclass, so the cleared value
				// keeps the attribute's name; this needs an accessible no-argument constructor.
				Attribute copy = attr.getClass().newInstance();
				copy.setValue(new AttributeDate.AttributeDateValue(KMIPObject.DELETE_DATE));
				return copy;
			}
		} catch (ReflectiveOperationException e) {
			throw new TklmDataStoreException(e);
		}
		if (attr instanceof ContactInformation) {
			return new ContactInformation(KMIPObject.DELETE_STRING);
		}
		// Only the three kinds listed in deleteAttribute reach here, so anything that is neither a
		// date nor contact information is an operation policy name.
		return new OperationPolicyName(KMIPObject.DELETE_STRING);
	}

	public Collection<Attribute> getAttributeList(ObjectType.ObjectTypes objectType, String uuid)
			throws TklmDataStoreException {
		try {
			KMIPObject obj = findObject(objectType, uuid);
			// Copied into a new list so callers cannot change the object's attribute map through
			// it.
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
				// A null name set returns every attribute; names the object does not hold are
				// simply absent from the answer.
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

	/**
	 * The managed objects that hold every given attribute value and lie within every {low, high}
	 * range (a null bound is open); at most maxItems of them when maxItems is positive. The
	 * candidates are the object of the given unique identifier, else the object of the given
	 * name, else all keys, certificates, secret data, opaque objects and templates.
	 */
	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems)
			throws TklmDataStoreException {
		try {
			List<KMIPObject> found = new ArrayList<KMIPObject>();
			for (String uuid : candidates(attributes)) {
				ObjectType.ObjectTypes type = typeOfUuid(uuid);
				KMIPObject obj = null;
				try {
					// A UUID whose prefix names no known type is skipped, as is one whose object
					// no longer exists.
					obj = type == null ? null : lookupObject(type, uuid);
				} catch (ObjectDoesNotExistException odnee) {
					// no such object: it matches nothing
				}
				if (obj != null && matches(obj, attributes, rangeAttributes)) {
					found.add(obj);
					// A maxItems of zero or less means no limit; otherwise the scan stops as soon
					// as enough matches are found.
					if (maxItems > 0 && found.size() >= maxItems) {
						break;
					}
				}
			}
			return found;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Page offset (counted from 1) of count located objects; with needCount the number of all
	 * located objects goes to countHolder. Sorting and filters are not applied.
	 */
	public Collection<KMIPObject> locate(Attribute[] attributes, Collection<Attribute[]> rangeAttributes, int maxItems,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder countHolder) throws TklmDataStoreException {
		// The cast holds because the three-argument locate always returns an ArrayList; maxItems
		// caps the list before the count and the page are taken.
		List<KMIPObject> all = (List<KMIPObject>) locate(attributes, rangeAttributes, maxItems);
		if (needCount && countHolder != null) {
			countHolder.setCount(all.size());
		}
		// A non-positive count turns paging off and returns every located object.
		if (count <= 0) {
			return all;
		}
		// Offsets below 1 start at the beginning; e.g. offset 3 and count 10 over 25 objects give
		// start 20 and end min(25, 30), so five objects, and an offset past the end gives an empty
		// page.
		int start = Math.min(all.size(), Math.max(0, (offset - 1) * count));
		return new ArrayList<KMIPObject>(all.subList(start, Math.min(all.size(), start + count)));
	}

	/**
	 * The order of this array sets the order in which a full scan returns candidates, and so the
	 * order of locate's answer.
	 */
	private static final String[] OBJECT_TABLES = { KeyMetaDataEntity.TABLE_NAME, CertificateMetaDataEntity.TABLE_NAME,
			KmipSecretDataEntity.TABLE_NAME, KmipOpaqueObjectEntity.TABLE_NAME, KmipTemplateEntity.TABLE_NAME };

	private static Collection<String> candidates(Attribute[] attributes) throws TklmDataStoreException {
		for (Attribute attr : attributes) {
			// A unique identifier wins over a name, and only the first of each kind is used; these
			// two cases avoid reading every table.
			if (attr instanceof UniqueIdentifier) {
				return Collections.singletonList(((UniqueIdentifier.UniqueIdentifierValue) attr.getValue()).getValue());
			}
		}
		for (Attribute attr : attributes) {
			if (attr instanceof Name) {
				String uuid = ObjectNameSearch.getInstance().lookupByName((Name) attr);
				// A name that resolves to no object gives an empty candidate list, so locate finds
				// nothing.
				return uuid == null ? Collections.<String>emptyList() : Collections.singletonList(uuid);
			}
		}
		List<String> uuids = new ArrayList<String>();
		for (String table : OBJECT_TABLES) {
			// Each search gets its own result set, which is closed in finally even when reading
			// fails.
			ResultSet rs = new Search().searchAll(table, "");
			try {
				while (rs != null && rs.next()) {
					// Every row of all five tables is read when neither an identifier nor a name
					// is given, so the cost grows with the whole store.
					uuids.add(rs.getString("UUID"));
				}
			} catch (SQLException e) {
				throw new TklmDataStoreException(e);
			} finally {
				close(rs);
			}
		}
		return uuids;
	}

	/** The object type that the UUID's prefix names, as the KMIP service reads it; else null. */
	private static ObjectType.ObjectTypes typeOfUuid(String uuid) {
		if (uuid == null) {
			return null;
		} else if (uuid.startsWith("KEY")) {
			return ObjectType.ObjectTypes.SYMMETRIC_KEY;
		} else if (uuid.startsWith("CERTIFICATE")) {
			return ObjectType.ObjectTypes.CERTIFICATE;
		} else if (uuid.startsWith("K_SEC_DATA")) {
			return ObjectType.ObjectTypes.SECRET_DATA;
		} else if (uuid.startsWith("K_OPQ_OBJ")) {
			return ObjectType.ObjectTypes.OPAQUE_OBJECT;
		} else if (uuid.startsWith("K_TEMPLATE")) {
			return ObjectType.ObjectTypes.TEMPLATE;
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static boolean matches(KMIPObject obj, Attribute[] attributes, Collection<Attribute[]> ranges) {
		Map<String, Attribute> held = obj.getAttributeMap();
		for (Attribute wanted : attributes) {
			if (wanted instanceof UniqueIdentifier) {
				// The UUID is compared through a UniqueIdentifier built from the object, so both
				// sides are value objects of the same type.
				if (!wanted.getValue().equals(new UniqueIdentifier(obj.getUUID()).getValue())) {
					return false;
				}
				continue;
			}
			Attribute have = held.get(wanted.getAttributeName());
			if (have == null || !holdsValue(have, wanted)) {
				// Every wanted attribute must be held with a matching value; one miss rejects the
				// object.
				return false;
			}
		}
		if (ranges != null) {
			for (Attribute[] range : ranges) {
				// Either bound may be null; the non-null one only supplies the attribute name to
				// look up, e.g. {null, high} checks an upper bound alone.
				Attribute bound = range[0] != null ? range[0] : range[1];
				if (bound == null) {
					continue;
				}
				Attribute have = held.get(bound.getAttributeName());
				// A missing or non-comparable held attribute fails the range, and bounds are
				// compared as whole attributes, not as raw values.
				if (!(have instanceof Comparable)) {
					return false;
				}
				if ((range[0] != null && ((Comparable) have).compareTo(range[0]) < 0)
						|| (range.length > 1 && range[1] != null && ((Comparable) have).compareTo(range[1]) > 0)) {
					// The low bound fails when the held attribute is below it and the high bound
					// when it is above; a value equal to either bound passes.
					return false;
				}
			}
		}
		return true;
	}

	/** Whether one of the held attribute's values equals the wanted attribute's value. */
	private static boolean holdsValue(Attribute have, Attribute wanted) {
		for (Iterator<IndexedAttributeValue> it = have.getIterator(); it.hasNext();) {
			// Any one of a multi-valued attribute's values is enough for a match.
			if (it.next().getAVI().equals(wanted.getValue())) {
				return true;
			}
		}
		return false;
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
					// The old UUID's rows are deleted before the names are created under the new
					// UUID, and an old UUID without names is skipped.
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
		// Touches no store, so there is nothing to roll back.
		return text;
	}
}
