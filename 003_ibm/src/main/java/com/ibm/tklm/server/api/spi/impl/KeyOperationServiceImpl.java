/*
 * Carries out key operations for a key-management service. It destroys keys, exports and imports
 * secret and private keys, generates symmetric keys singly, in alias ranges or into a new key
 * group, and searches, counts and updates key metadata. It also handles KMIP create, register,
 * rekey and derive requests. Public methods usually follow the same path: validate input, check
 * permission through authService against a device-type resource, take KLMLock locks in a fixed
 * order, write through store or kmipStore, and audit success or failure through APIUtil. Secret
 * keys travel as length-prefixed DER records that wrap each key under a certificate's public key,
 * while private keys travel as PKCS#12.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.AliasHandleService;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;

import java.io.File;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.KLMResource;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import javax.crypto.SecretKey;
import com.ibm.tklm.common.exception.KLMLockException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import java.security.Key;
import java.util.Collection;
import java.util.Date;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.server.api.TemplateService;
import java.lang.reflect.Constructor;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import com.ibm.security.util.DerInputStream;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import java.io.FileNotFoundException;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.kmip.keys.SecretDataSecretKey;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.exception.kmip.ItemTooLargeException;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name.NameValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName.OperationPolicyNameValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm.AlgorithmValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length.LengthValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RNGSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits.UsageLimitsValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import java.util.TreeSet;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.exception.kmip.CryptoFailureException;
import com.ibm.tklm.common.exception.kmip.FeatureNotSupportedException;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.enums.DerivationMethod;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.server.api.kmip.Utilities;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	/**
	 * Data-store facade used for most of the work here: alias lookups, key, certificate and group
	 * metadata updates, material retrieval, membership changes and counts. It is set once in the
	 * constructor.
	 */
	private DataStoreLocal store = null;

	/**
	 * KMIP data store, used wherever objects are created, fetched by UUID, rekeyed or given new
	 * attributes: createKey, createCertificate, getKey, reKey, registerSecretData, addAttribute
	 * and modifyAttribute.
	 */
	private KMIPDataStoreLocal kmipStore = null;

	private static String className = KeyOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Resolves message keys to localized text. The text is used both in trace lines and in
	 * exceptions built from an already formatted string.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Supplies combineTemplatesAttrs, which merges template names and explicit attributes into one
	 * list for create, register and rekey.
	 */
	private static final APIUtil util = new APIUtil();

	/**
	 * Upper bound, in bytes, on the encoded form of a key passed to register. An encoding of 8193
	 * bytes raises ItemTooLargeException, while 8192 bytes is accepted.
	 */
	private static final int MAXINKEYSTORE = 8192;

	/**
	 * Every permission check and every accessible-resource probe goes through this service. It
	 * stays null if the factory call in the constructor throws.
	 */
	private AuthorizationService authService = null;

	/**
	 * Device-group name that is compared, ignoring case, with a KMIP session's device group. The
	 * comparison decides whether a new key gets the default operation policy.
	 */
	private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	private static final String RNG_DEFAULT = "QgDZAQAAADBCANoFAAAABAAAAAMAAAAAQgA4BQAAAAQAAAAGAAAAAEIA2wUAAAAEAAAAAwAAAAA=";

	private static final String RNG_UNSPEC = "QgDZAQAAABBCANoFAAAABAAAAAEAAAAA";

	/**
	 * Message key raised by exportSecretKey when the target file resolves outside the data folder.
	 * exportPrivateKey raises the same key through a literal of its own.
	 */
	private static final String CTGKM3254E = "CTGKM3254E";

	/** Service that handles aliases for keys/certificates/keystores. */
	private static AliasHandleService aliasService = null;

	/**
	 * Resolves both stores and the alias service, then the authorization service. A failure to get
	 * the authorization service is printed and swallowed. Because aliasService is static, each new
	 * instance replaces the reference that all instances share.
	 */
	public KeyOperationServiceImpl() throws KLMException {
		store = APIUtil.getDataStore();
		kmipStore = APIUtil.getKMIPDataStore();
		aliasService = ServiceFactory.getAliasHandleService();
		try {
			this.authService = ServiceFactory.getAuthorizationService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the overload taking a KLMKey is implemented; this UUID form throws
	 * UnsupportedOperationException.
	 */
	@Override
	public void destroyKey(KLMUserSession user, String uuid) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deletes every key entry that shares the given alias in the named key store, together with a
	 * certificate of that alias and the entries' group memberships. The protection checks and the
	 * first metadata deletion run under five locks. Material is removed afterwards, outside the
	 * locks. Each outcome is audited as removeKeyStoreEntry. A key without alias or store name is
	 * handled only by UUID, and only when it is already destroyed or has no material.
	 */
	@Override
	public void destroyKey(KLMUserSession user, KLMKey key) throws KLMException {
		debug.serviceEntry("klmapi", className, "destroyKey(KLMKey) + " + key);

		String keyAlias = null;

		// Because the alias is lowercased here, the protected-alias comparisons and the datastore
		// lookups below all see the lowercase form. The not-found message still shows the caller's
		// original casing.
		if (key.getAlias() != null) {
			keyAlias = key.getAlias().toLowerCase();
		}

		String keyStoreName = key.getKeyStoreName();

		// A missing alias or store name leaves only two quiet outcomes, both keyed on the UUID. A
		// key already DESTROYED or DESTROYED_COMPROMISED returns at once. A key whose store UUID
		// is the NO_KEY_MATERIAL marker has its metadata deleted by UUID. Every other case,
		// including a key with no UUID, ends in an audited CTGKM0586E.
		if (keyAlias == null || keyStoreName == null) {
			// Called for its permission effect before any outcome is revealed; the returned
			// resource list is discarded.
			this.authService.getAccessibleResources(user, KLMOperation.Key_Delete);
			if (key.getUUID() != null) {

				if (key.getState() == KeyState.DESTROYED || key.getState() == KeyState.DESTROYED_COMPROMISED) {
					debug.trace("klmapi", className, "destroyKey(KLMKey)", "key is already destroyed");
					return;
				}

				// NO_KEY_MATERIAL is the store UUID that createRegisterCryptoObject and rekey give
				// to keys without material. Such a key has no keystore entry, so only its metadata
				// needs deleting.
				if ("NO_KEY_MATERIAL".equals(key.getKeyStoreUuid())) {
					// destroy the key by its uuid
					store.deleteKeyMeta(key.getUUID(), true);

					debug.trace("klmapi", className, "destroyKey(KLMKey)", "keyless key is NOW destroyed");
					return;
				}

			}

			KLMException ex = new KLMException("CTGKM0586E");
			// audit the event
			APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, "Keystore name and key alias must be specified");
			throw ex;
		}

		//
		// acquire the locks
		//
		debug.trace("KLMLOCKS", className, "destroyKeys", "acquire locks");
		// The order is backupRestore read, config read, device read, group write, then keyCert
		// write, and the finally block releases them in reverse. updateKey and the import paths
		// take their locks in the same relative order.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configReadLock, KLMLock.deviceReadLock, KLMLock.groupWriteLock,
				KLMLock.keyCertWriteLock });

		KLMKeyStore klmKS = null;
		KLMKey[] klmKeys = null;

		try {
			// The alias lookup can return several entries, for example a private and a public key
			// under one alias. Each is permission-checked below, and each is deleted in the final
			// pass.
			klmKeys = store.lookupKeyByAlias(keyAlias, keyStoreName);
			klmKS = store.getKeyStoreMeta(keyStoreName);

			if ((klmKeys == null) || (klmKeys.length == 0)) {
				debug.trace("klmapi", className, "destroyKey", "Cannot find the key to be destroyed in database");

				// We'll know if user does not have authority to perform this
				// operation
				// or if the key does not exists.
				this.authService.getAccessibleResources(user, KLMOperation.Key_Delete);

				KLMException ex = new KLMException("CTGKM0565E", new Object[] { key.getAlias() });
				// audit the event
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, "Cannot find the key " + key);
				throw ex;
			}

			// deviceTypeId ends as the type of the last entry checked, and stays -1 when no check
			// ran. That type decides whose configuration supplies the protected aliases and the
			// default key set tested below.
			int deviceTypeId = -1;
			for (int i = 0; i < klmKeys.length; ++i) {
				KLMKey thisKey = klmKeys[i];
				debug.trace("klmapi", className, "destroyKey", "check if the caller has permission to delete the key " + thisKey);

				List<Integer> devTypeInt = thisKey.getDeviceTypes();
				thisKey.getKeyGroupIDs();
				// An entry with one device type is checked on that type. For an entry with
				// several, the aliases list is read in step with the device-type list, and only
				// indexes whose alias equals the requested one, ignoring case, are checked. For
				// aliases [a, b] with types [3, 5], deleting b checks type 5 only.
				if (devTypeInt.size() == 1) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((devTypeInt.get(0)).intValue());
					debug.trace("klmapi", className, "destroyKey", "key device type id is " + devTypeInt.get(0));
					deviceTypeId = devTypeInt.get(0);
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Key_Delete, dtypeObj);
				} else {
					for (int j = 0; j < devTypeInt.size(); j++) {
						if (key.getAlias().equalsIgnoreCase(thisKey.getAliases().get(j))) {

							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId((devTypeInt.get(j)).intValue());
							debug.trace("klmapi", className, "destroyKey", "key device type id is " + devTypeInt.get(j));
							deviceTypeId = devTypeInt.get(j);
							KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Key_Delete, dtypeObj);
						}
					}
				}
			}

			// The id is turned into a device-type name for the per-type configuration lookups.
			// When the lookup returns null, those lookups receive a null name.
			KLMDeviceType dtype = store.lookupDeviceType(deviceTypeId);
			String devTypeStr = null;
			if (dtype != null) {
				devTypeStr = dtype.getName();
			}

			// 4) the default and partner certificates can not be deleted
			ConfigServiceImpl cfgSvc = new ConfigServiceImpl();
			// The first two aliases come from the device type's own configuration and the last two
			// from global entries. All four are compared ignoring case, and a missing entry
			// matches nothing because equalsIgnoreCase(null) is false.
			String sysDefCertAlias = (String) cfgSvc.getConfigEntry(user, "drive.default.alias1", devTypeStr);
			String sysPartnerCertAlias = (String) cfgSvc.getConfigEntry(user, "drive.default.alias2", devTypeStr);
			// 5) SSL and SPIKE certificate can not be deleted
			String sslCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.ssl.certalias");
			String spikeCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.IKEV2SERVER.certalias");
			if (keyAlias.equalsIgnoreCase(sysDefCertAlias) || keyAlias.equalsIgnoreCase(sysPartnerCertAlias)) {
				throw new KLMException("CTGKM0761E", new Object[] { keyAlias });
			}
			if (keyAlias.equalsIgnoreCase(sslCertAlias) || keyAlias.equalsIgnoreCase(spikeCertAlias)) {
				throw new KLMException("CTGKM0759E", new Object[] { keyAlias });
			}

			// 6) default symetric key set can not be deleted
			String symKeySet = (String) cfgSvc.getConfigEntry(user, "symmetricKeySet", devTypeStr);
			if (symKeySet != null) {
				debug.trace("klmapi", className, "deleteGroup", "get the symmetricKeySet=" + symKeySet + " from config");
				if (symKeySet.equalsIgnoreCase(keyAlias)) {
					debug.trace("klmapi", className, "deleteGroup", "cannot delete the default key");
					throw new KLMException("CTGKM0434E", new Object[] { keyAlias });
				}
			}

			// checks for a key that belongs to key groups
			if ((klmKeys.length == 1) && (klmKeys[0].getKeyGroupIDs() != null)) {

				KLMKey keyD = klmKeys[0];
				int usage = keyD.getDeviceType();
				// The attributes of the key's own device type name its default symmetric key set.
				// Each group is then tested in turn, and the first broken rule aborts the call
				// before anything is deleted.
				Properties pro = APIUtil.getDataStore().getDeviceTypeAttributes(usage);
				String defaultD = pro.getProperty("symmetricKeySet");

				for (String groupId_ : keyD.getKeyGroupIDs()) {
					KLMGroup group = APIUtil.getDataStore().lookupGroup(groupId_);

					KLMKeyGroup testKeygroup = (KLMKeyGroup) group;
					String lastActiveKey = testKeygroup.getLastActiveMember();

					debug.trace("klmapi", className, "destroyKey", "Last Active Member = " + lastActiveKey);
					debug.trace("klmapi", className, "destroyKey", "Key UUUID = " + keyD.getUUID());

					// The group's last active member is compared with the key's UUID, ignoring
					// case. A key that is the last active member of any of its groups is refused
					// with CTGKM0255E.
					if (keyD.getUUID().equalsIgnoreCase(lastActiveKey)) {

						throw new KLMException("CTGKM0255E");
					}

					//
					// 1) the last key of the default symmetric key group can
					// not be deleted.
					//
					if (group.getGroupName().equals(defaultD) && (APIUtil.getDataStore().getKeyCountInGroup(groupId_, "") == 1)) {
						throw new KLMException("CTGKM0438E");
					}

					//
					// 2) the last key of a group in use by devices can not be
					// deleted.
					//
					DataStoreLocal dataStore = APIUtil.getDataStore();
					int deviceType = group.getDeviceType();

					// One device referencing the group by name within the group's device type is
					// enough to protect the group's final key, which fails here with CTGKM0439E.
					int groupUse = dataStore.countDevicesReferencingKeyGroup(testKeygroup.getGroupName(), deviceType);
					if (groupUse >= 1 && APIUtil.getDataStore().getKeyCountInGroup(groupId_, "") == 1) {
						throw new KLMException("CTGKM0439E");
					}

					//
					// 3) the last key of a group set for rollover can not be
					// deleted.
					//
					ConfigServiceImpl configSvc = new ConfigServiceImpl();
					KLMDeviceType devType = dataStore.lookupDeviceType(group.getDeviceType());
					String devName = devType.getName();
					// The rollover test is keyed on the group id and on the device-type name of
					// the group, not on the key's own type.
					if (configSvc.isRollOver("LTO_DEFAULT_SYSTEM_ROLLOVER", groupId_, devName)) {
						if (APIUtil.getDataStore().getKeyCountInGroup(groupId_, "") == 1) {
							throw new KLMException("CTGKM0440E", new Object[] { group.getGroupName() });
						}
					}

				}
			}

			// Key metadata is deleted by alias and store name while the locks are held. A
			// device-attachment failure and any other datastore failure are each audited and
			// rethrown, so nothing further is removed.
			try {
				debug.trace("klmapi", className, "destroyKey", "try to delete key metadata, key alias = " + keyAlias + ", key store name = "
						+ keyStoreName);
				store.deleteKeyMeta(keyAlias, keyStoreName, true);
			} catch (KeyAttachedToDeviceException ex) {
				debug.trace("klmapi", className, "destroyKey", ex);
				// audit the event
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, ex.getLocalizedMessage());
				throw ex;
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "destroyKey", ex);
				// audit the event
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, ex.getLocalizedMessage());
				throw ex;
			}

			// here, try to delete the certificate metadata, if it does exists.
			try {
				// Certificate cleanup is best effort. A plain datastore failure is only traced,
				// but a certificate still attached to a device is audited and aborts the call.
				KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByAlias(keyAlias, keyStoreName);
				if (klmCert != null) {
					debug.trace("klmapi", className, "destroyKey", "The key to be destroyed has a certificate");

					// A TS3592 certificate set for default or partner
					// rollover can not be deleted.
					if ((dtype.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())) {

						ConfigServiceImpl configSvc = new ConfigServiceImpl();
						String uuid = klmCert.getUUID();
						String devName = dtype.getName();
						if ((configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName)
								|| configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName))) {
							throw new KLMException("CTGKM1706E", new Object[] { klmCert.getAlias() });
						}
					}
				}
				debug.trace("klmapi", className, "destroyKey", "try to delete cert metadata, key alias = " + keyAlias + ", key store name = "
						+ keyStoreName);
				// The certificate metadata is deleted by the same alias and store name as the key.
				// Its material is then removed by the UUID taken from the earlier lookup, and only
				// when that lookup found a certificate.
				store.deleteCertificateMeta(keyAlias, keyStoreName, true);
				// remove the certificate material
				if (klmCert != null) {
					store.removeCertificateMaterial(klmCert.getUUID());
				}
			} catch (CertificateAttachedToDeviceException ex) {
				debug.trace("klmapi", className, "destroyKey", ex);
				// audit the event
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, ex.getLocalizedMessage());
				throw ex;
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "destroyKey", ex);
				// do not throw any exception here
			}

			// delete the group entry of every key with this alias
			for (int i = 0; i < klmKeys.length; ++i) {
				try {
					deleteKeyGroupEntry(klmKeys[i]);
				} catch (KLMException ex) {
					debug.trace("klmapi", className, "destroyKey", ex);
					// audit the event
					APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, ex.getLocalizedMessage());
					throw ex;
				}
			}
		} finally {
			//
			// release locks
			//
			debug.trace("KLMLOCKS", className, "destroyKey", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.groupWriteLock, KLMLock.deviceReadLock, KLMLock.configReadLock,
					KLMLock.backupRestoreReadLock });
		}

		// This second pass runs after the locks are released. It deletes metadata again by each
		// entry's alias and the requested store name, then removes each entry's material by UUID.
		// Any failure is wrapped as CTGKM0581E with the cause attached, and audited.
		try {
			// delete the key metadata and key material of every key found
			debug.trace("klmapi", className, "destroyKey", "delete the key material from keystore");
			for (int i = 0; i < klmKeys.length; ++i) {
				store.deleteKeyMeta(klmKeys[i].getAlias(), key.getKeyStoreName(), true);
				store.removeKeyMaterial(klmKeys[i].getUUID());
			}
		} catch (KLMException ex) {
			// wrap the exception in a new message
			debug.trace("klmapi", className, "destroyKey", ex);
			KLMException ex2 = new KLMException("CTGKM0581E", ex);
			// audit the event
			APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", keyAlias, keyStoreName, ex2.getLocalizedMessage());
			throw ex2;
		}
		//
		// audit the event
		//
		APIUtil.auditKeyMgmtEventSuccess(this, "removeKeyStoreEntry", keyAlias, keyStoreName);
		debug.serviceExit("klmapi", className, "destroyKey(KLMKey) " + key);

	}

	/**
	 * Writes one or more secret keys to a new file, each encrypted under the public key of the
	 * certificate named by keyAlias. The secret-key aliases come from the comma-separated
	 * aliasString or, when that is null or empty, from aliasRange parsed under the export rules.
	 * The file is created only after every check has passed: the certificate alias is given, the
	 * path is inside the data folder and not yet present, the store exists, each key exists and
	 * may be exported, the certificate is present, in an allowed state and permitted, and its
	 * public key is not EC.
	 */
	@Override
	public void exportSecretKey(KLMUserSession user, String aliasString, String keyAlias, KLMKeyStore keystore, String fileName, String aliasRange) throws KLMException {
		debug.serviceEntry("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)");
		String[] alias = null;
		if (aliasString != null && !aliasString.isEmpty()) {
			// Splitting keeps any spaces around commas, so "a, b" yields "a" and " b".
			alias = aliasString.split(",");
		}

		if ((keyAlias == null) || (keyAlias.trim().length() == 0)) {
			KLMException e = new KLMException("CTGKM3042E");
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", Arrays.toString(alias), null, e);
			throw e;
		}

		// The path is made absolute before the data-folder test, so a relative name is judged by
		// where it resolves.
		fileName = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)", "absolute path and file name is "
				+ fileName);

		File temp = new File(fileName);
		boolean isPathInDataFolder = false;
		try {
			// Any failure while testing the path counts as outside the data folder, so the export
			// is refused rather than attempted.
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
		} catch (Exception ioe) {
			ioe.printStackTrace();
			debug.trace("console", className, "exportSecretKey", ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}
		if (!isPathInDataFolder) {
			String messageId = CTGKM3254E;
			Object[] args = new Object[] { temp.getAbsolutePath() };
			debug.trace("klmapi", className, "exportSecretKey", pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		// An existing file is refused with CTGKM0571E. The permission probe runs first, so a
		// caller without export rights gets the authorization failure instead.
		if (temp.exists()) {
			debug.trace("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)", fileName
					+ " already exists");
			this.authService.getAccessibleResources(user, KLMOperation.Key_Export);

			KLMException ex = new KLMException("CTGKM0571E", new Object[] { fileName });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", Arrays.toString(alias), null, ex);
			throw ex;
		}

		KLMKeyStore klmStore = APIUtil.getKeyStore(store, keystore);
		if (klmStore == null) {
			this.authService.getAccessibleResources(user, KLMOperation.Key_Export);

			KLMException ex = new KLMException("CTGKM0558E", new Object[] { keystore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", Arrays.toString(alias), keystore.getKeyStoreName(), ex.getLocalizedMessage());
			throw ex;
		}

		// The range is used only when no explicit aliases were given. An explicit list wins even
		// when a range is passed as well.
		if (aliasRange != null && alias == null) {

			alias = parseAlias(aliasRange, "export");
		}
		KLMKey existingAlias = null;
		KLMKey[] exportKeys = new KLMKey[alias.length];
		// Each alias is resolved to its stored secret key and replaced with the stored alias, so
		// the written records carry the stored spelling. Export permission is checked per key, and
		// the first alias that cannot be found stops the call with CTGKM0587E.
		for (int i = 0; i < alias.length; i++) {
			existingAlias = APIUtil.getExistingSecretKeyAlias(store, klmStore, alias[i]);
			if (existingAlias == null) {
				this.authService.getAccessibleResources(user, KLMOperation.Key_Export);
				KLMException ex = new KLMException("CTGKM0587E", new Object[] { alias[i], klmStore.getKeyStoreName() });
				throw ex;
			}
			checkExportPermission(user, new KLMKey[] { existingAlias }, alias[i]);
			exportKeys[i] = existingAlias;
			alias[i] = existingAlias.getAlias();
		}

		// Check that the key identified by keyAlias has a certificate in an
		// exportable state
		KLMCertificate cert = null;
		try {
			// The certificate is looked up by keyAlias in the resolved store. States 3 to 6
			// inclusive fail with CTGKM3329E; any other state, including those below 3, passes.
			cert = store.lookupCertificateByAlias(keyAlias, klmStore.getKeyStoreName());
			if (cert != null) {
				if (cert.getState() > 2 && cert.getState() < 7) {
					KLMException e = new KLMException("CTGKM3329E");
					APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", Arrays.toString(alias), null, e);
					throw e;
				}
			} else {
				this.authService.getAccessibleResources(user, KLMOperation.Key_Export);
				KLMException ex = new KLMException("CTGKM0587E", new Object[] { keyAlias, klmStore.getKeyStoreName() });
				APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", keyAlias, klmStore.getKeyStoreName(), ex.getLocalizedMessage());
				throw ex;
			}

		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)", ex);
			throw ex;
		}

		// AsymKey_ImportExport is checked on the first device type of the certificate, so a
		// certificate with no device types skips this check. A refusal is rethrown with the text
		// of CTGKM3085E in front of the original text.
		List<Integer> deviceTypes = cert.getDeviceTypes();
		KLMAuthorizationException ex = null;
		// only the first device type of the certificate is checked
		Iterator it = deviceTypes.iterator();
		if (it.hasNext()) {
			KLMDeviceType dtype = new KLMDeviceType();
			dtype.setInstanceId(((Integer) it.next()).intValue());
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dtype);
			try {
				this.authService.checkPermission(user, KLMOperation.AsymKey_ImportExport, dtypeObj);
			} catch (KLMAuthorizationException aex) {
				debug.trace("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)", aex);
				KLMException ex1 = new KLMException("CTGKM3085E");
				throw new KLMAuthorizationException(ex1.getLocalizedMessage() + " " + aex.getLocalizedMessage());

			}
		}
		if (ex != null) {
			throw ex;
		}

		// no secret key was selected for export
		if (existingAlias == null) {
			KLMException ex1 = new KLMException("CTGKM0587E", new Object[] { keyAlias, klmStore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", keyAlias, klmStore.getKeyStoreName(), ex1.getLocalizedMessage());
			throw ex1;
		}

		// The public key is read from the certificate material stored under keyAlias. An
		// elliptic-curve key fails with CTGKM3105E before any file exists.
		PublicKey pubKey = getPublicKey(keyAlias, klmStore);
		if (pubKey.getAlgorithm().startsWith("EC")) {
			throw new KLMException("CTGKM3105E");
		}
		// Only here is the file created and written. The success audit lists every alias written.
		doExportSecretKey(alias, pubKey, klmStore, fileName);
		APIUtil.auditKeyMgmtEventSuccess(this, "exportKeyStoreEntry", Arrays.toString(alias), klmStore.getKeyStoreName(), pr.getString("CTGKM3328I"));

		debug.serviceExit("klmapi", className, "exportSecretKey");
	}


	/**
	 * Writes the private keys and certificates for the comma-separated aliases into a new PKCS#12
	 * file protected by password. A non-null password must satisfy the password policy. A null or
	 * empty one gets past this point and is refused by doExportCertToPkcs12 with CTGKM0748E, after
	 * the output file has already been opened. The checks on path, file, store, aliases and
	 * permission match exportSecretKey.
	 */
	@Override
	public void exportPrivateKey(KLMUserSession user, String aliasString,
			KLMKeyStore keystore, String fileName, String password)
			throws KLMException {
		debug.serviceEntry("klmapi", className, "exportPrivateKey");
		if (password != null) {
			try {
				PasswordPolicyAuthority.getInstance().validate(password);
			} catch (PasswordPolicyAuthorityException e) {
				// The policy failure's localized text is passed on as the exception text.
				throw new KLMException(e.getLocalizedMessage(), false);
			}
		}
		String[] alias = null;
		if (aliasString != null && !aliasString.isEmpty()) {
			alias = aliasString.split(",");
		}

		fileName = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", className, "exportPrivateKey",
				"absolute file path and name is " + fileName);

		File temp = new File(fileName);
		boolean isPathInDataFolder = false;
		try {
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
		} catch (Exception ioe) {
			ioe.printStackTrace();
			debug.trace("console", className, "exportPrivateKey",
					ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}
		if (!isPathInDataFolder) {
			String messageId = "CTGKM3254E";
			Object[] args = new Object[] { temp.getAbsolutePath() };
			debug.trace("klmapi", className, "exportPrivateKey",
					pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		if (temp.exists()) {
			debug.trace("klmapi", className, "exportPrivateKey", fileName
					+ " already exists");
			authService.getAccessibleResources(user, KLMOperation.Key_Export);
			KLMException ex = new KLMException("CTGKM0571E",
					new Object[] { fileName });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry",
					aliasString, keystore.toString(), ex);
			throw ex; // file already exists
		}
		KLMKeyStore klmStore = APIUtil.getKeyStore(store, keystore);
		if (klmStore == null) // Cannot get the key store object
		{
			authService.getAccessibleResources(user, KLMOperation.Key_Export);
			KLMException ex = new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry",
					aliasString, null, ex);
			throw ex;
		}
		String existingAlias = null;
		// For each alias, the stored private-key alias replaces the caller's spelling. The first
		// alias without a private key fails with an audited CTGKM0587E.
		for (int i = 0; i < alias.length; i++) {
			existingAlias = APIUtil.getExistingPrivateKeyAlias(store, klmStore,
					alias[i]);
			if (existingAlias == null) {
				authService.getAccessibleResources(user,
						KLMOperation.Key_Export);
				KLMException ex = new KLMException("CTGKM0587E", new Object[] {
						alias[i], klmStore.getKeyStoreName() });
				APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry",
						aliasString, klmStore.getKeyStoreName(), ex);
				throw ex;
			}

			// Permission is checked on every key entry found under the caller's alias, before that
			// alias is replaced.
			KLMKey[] keys = store.lookupKeyByAlias(alias[i],
					klmStore.getKeyStoreName());
			checkExportPermission(user, keys, alias[i]);

			alias[i] = existingAlias;
		}
		PrintStream out = null;
		FileOutputStream fos = null;
		try {
			// The output file is created only after all aliases have passed. The PrintStream
			// wrapping it is the stream the key store is written through.
			fos = new FileOutputStream(fileName);
			out = new PrintStream(fos);
		} catch (IOException ex) {
			debug.trace("klmapi", className, "exportPrivateKey", ex);
			KLMException ex2 = new KLMException("CTGKM0409E",
					new Object[] { fileName });
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry",
					aliasString, klmStore.getKeyStoreName(), ex2);
			throw ex2;
		}

		// Writes the whole PKCS#12 store into out. Both streams are then closed, and a close
		// failure is wrapped as KLMException.
		doExportCertToPkcs12(alias, klmStore, out, password);
		try {
			fos.close();
			out.close();
		} catch (IOException ex) {
			debug.trace("klmapi", className, "exportPrivateKey", ex);
			throw new KLMException(ex);
		}
		APIUtil.auditKeyMgmtEventSuccess(this, "exportKeyStoreEntry",
				aliasString, klmStore.getKeyStoreName(),
				pr.getString("CTGKM3328I"));
		debug.serviceExit("klmapi", className, "exportPrivateKey");
	}

	@Override
	public void importKey(KLMUserSession user, KLMKeyStore originalKeyStore,
			KLMKeyStore destKeyStore, String keyAlias, KLMKey key)
			throws KLMException {
		// The store-to-store import is not implemented and always throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * Imports secret keys from a file written by exportSecretKey, decrypting them with the private
	 * key stored under keyAlias. oldAlias selects a single record by alias, and newAlias, when
	 * given, replaces the alias of every record. Each record is imported on its own, and its alias
	 * goes into the successful, duplicate or failed list of the returned status. An empty map, or
	 * a missing private key, raises CTGKM0565E instead.
	 */
	@Override
	public KeyOpStatus importSecretKey(KLMUserSession user, KLMKeyStore keystore,
			String keyAlias, String fileName, String oldAlias, String newAlias,
			String usage) throws KLMException {
		debug.serviceEntry("klmapi", className, "importSecretKey");
		KLMDeviceType dType = null;
		try {
			// usage must name a secret-key device type. That type is the resource for the
			// Key_Import check, which runs before the key store is resolved.
			dType = APIUtil.validateSecretKeyUsage(usage);
		} catch (KLMException ex) {
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, keystore.getKeyStoreName(), ex);
			throw ex;
		}

		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_Import, res);

		KLMKeyStore klmStore = null;
		KLMKey[] klmKeys = null;
		KLMKey keyTemp = null;
		String aliasTemp = null;
		SecretKey keyTemp1 = null;
		KeyOpStatus status = new KeyOpStatus();

		klmStore = APIUtil.getKeyStore(store, keystore);
		if (klmStore == null) {
			KLMException ex = new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, null, ex);
			throw ex;
		}

		if (keyAlias == null) {
			KLMException ex = new KLMException("CTGKM0560E",
					new Object[] { pr.getString("CTGKM0512I") });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}

		String fileAbsolutePath = APIUtil.getFileAbsolutePath(fileName);

		debug.trace("klmapi", className, "importSecretKey",
				"get the absolute path is " + fileAbsolutePath);
		try {
			klmKeys = store.lookupKeyByAlias(keyAlias,
					klmStore.getKeyStoreName());
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "importSecretKey", ex);
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}

		if (klmKeys == null || klmKeys.length == 0) {
			debug.trace("klmapi", className, "importSecretKey",
					"klmKeys is null or empty");
			KLMException ex = new KLMException("CTGKM0565E",
					new Object[] { keyAlias });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}
		boolean foundPrivKey = false;
		// This loop finds an entry whose type string contains PRIVATE_KEY and checks
		// AsymKey_ImportExport on that entry's first device type. A refusal is rethrown with the
		// text of CTGKM3086E in front.
		for (int i = 0; i < klmKeys.length; i++) {
			if (klmKeys[i].getType().contains(
					ObjectType.ObjectTypes.PRIVATE_KEY.name())) { // got the
																	// key
				foundPrivKey = true;

				List<Integer> deviceTypes = klmKeys[i].getDeviceTypes();
				KLMAuthorizationException aex = null;
				Iterator it = deviceTypes.iterator();
				// only the first device type of the key is checked
				if (it.hasNext()) {
					KLMDeviceType dtype = new KLMDeviceType();
					dtype.setInstanceId((Integer) it.next());// get key type
																// id

					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
							dtype);
					try {
						authService.checkPermission(user,
								KLMOperation.AsymKey_ImportExport, dtypeObj);
					} catch (KLMAuthorizationException ex) {
						debug.trace("klmapi", className, "importSecretKey", ex);

						KLMException ex1 = new KLMException("CTGKM3086E");
						throw new KLMAuthorizationException(
								ex1.getLocalizedMessage() + " "
										+ ex.getLocalizedMessage());
					}
				}

				if (aex != null) {
					throw aex;
				}

				debug.trace("klmapi", className, "importSecretKey",
						"found the private key in database" + klmKeys[i]);
				break;
			}
		}
		if (!foundPrivKey) {
			debug.trace("klmapi", className, "importSecretKey",
					"Cannot find the private key in database " + keyAlias);
			KLMException ex = new KLMException("CTGKM0565E",
					new Object[] { keyAlias });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}
		PrivateKey privKey = null;
		try {
			// Here the type must equal PRIVATE_KEY exactly. If only the looser match above
			// succeeded, the CTGKM0565E thrown here is caught by the handler below and replaced by
			// CTGKM0589E.
			for (int i = 0; i < klmKeys.length; i++) {
				if (klmKeys[i].getType().equals("PRIVATE_KEY")) {
					keyTemp = klmKeys[i];
					debug.trace("klmapi", className, "importSecretKey",
							"found private key");
					break;
				}
			}
			if (keyTemp == null) {
				debug.trace("klmapi", className, "importSecretKey",
						"Cannot find the private key in the keystore file");
				KLMException ex = new KLMException("CTGKM0565E",
						new Object[] { keyAlias });
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
						fileName, klmStore.getKeyStoreName(), ex);
				throw ex;
			}
			// Material is fetched by alias and object type, and the first result is cast to
			// PrivateKey. A missing or non-private result also ends in CTGKM0589E.
			privKey = (PrivateKey) store.getKeyMaterialByAlias(
					keyTemp.getAlias(), ObjectType.ObjectTypes.PRIVATE_KEY)[0]
					.getKeyMaterial();

		} catch (Exception ex) {
			debug.trace("klmapi", className, "importSecretKey", ex);
			KLMException ex2 = new KLMException("CTGKM0589E", new Object[] {
					keyAlias, klmStore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex2);
			throw ex2;
		}
		HashMap map = new HashMap();

		// Returns a map from each record's alias to its decrypted key. When oldAlias is set, the
		// map holds only the first matching record.
		map = getSecretKey(fileAbsolutePath, privKey, oldAlias, klmStore);

		if (map.isEmpty()) {
			debug.trace("klmapi", className, "importSecretKey",
					"Cannot find the secret key in the file "
							+ fileAbsolutePath);
			KLMException ex = new KLMException("CTGKM0565E",
					new Object[] { oldAlias });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}

		debug.trace("klmapi", className, "importSecretKey",
				"how much secret keys to be imported? " + map.size());

		// HashMap iteration order is unspecified, so the status lists need not follow the order of
		// the file.
		Set keys = map.keySet(); // get keys

		Iterator it = keys.iterator();
		ArrayList<String> successfulAliases = new ArrayList<String>();
		ArrayList<String> duplicateAliases = new ArrayList<String>();
		ArrayList<String> failedAliases = new ArrayList<String>();

		int result = 0;
		while (it.hasNext()) {
			aliasTemp = (String) it.next(); // get alias for key
			debug.trace("klmapi", className, "importSecretKey",
					"Get secret key alias from import file " + aliasTemp);
			keyTemp1 = (SecretKey) map.get(aliasTemp); // get key

			// Worked example: with newAlias "k1" and two records, the first import creates k1 and
			// returns 0, and the second finds k1 taken and returns 1. The status then lists k1
			// once as successful and once as duplicate.
			result = internalImportSecretKey(aliasTemp, keyTemp1, klmStore,
					newAlias, usage);

			// The codes come from internalImportSecretKey: 0 created, 1 alias already used by a
			// key or certificate, 2 any failure. The alias reported is newAlias when set,
			// otherwise the record's alias.
			switch (result) {
			case 0: {
				if (newAlias == null)
					successfulAliases.add(aliasTemp);
				else
					successfulAliases.add(newAlias);
				break;
			}
			case 1: {
				if (newAlias == null)
					duplicateAliases.add(aliasTemp);
				else
					duplicateAliases.add(newAlias);
				break;
			}
			case 2: {
				if (newAlias == null)
					failedAliases.add(aliasTemp);
				else
					failedAliases.add(newAlias);
				break;
			}
			default:
				break;
			}

		}

		status.setDuplicatedAliasList(duplicateAliases);
		status.setSuccessfulAliasList(successfulAliases);
		status.setFailedAliasList(failedAliases);

		debug.serviceExit("klmapi", className, "importSecretKey");
		// The success audit is written even when every record ended up in the duplicate or failed
		// list.
		APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", fileName,
				klmStore.getKeyStoreName());
		return status;

	}

	/**
	 * Imports one private key entry and its certificate chain from a PKCS#12 file into the given
	 * store. keyPwd opens both the file and the entry. A file with several entries needs alias;
	 * with one entry and no alias, that entry's name is used. newAlias, when set, becomes the
	 * stored alias. The import stops after the first private-key entry is stored, and CTGKM0594E
	 * is raised if none was.
	 */
	@Override
	public void importPrivateKey(KLMUserSession user, KLMKeyStore keystore,
			String fileName, char[] keyPwd, String newAlias, String usage,
			String alias) throws KLMException {
		debug.serviceEntry("klmapi", className, "importPrivateKey");

		// The store is resolved here but tested only after the usage and permission checks, so an
		// authorization failure is reported before an unknown store.
		KLMKeyStore klmStore = APIUtil.getKeyStore(store, keystore);

		KLMDeviceType dtype = APIUtil.validatePrivateKeyUsage(usage);
		// Device types in the P2P_TO_MANY_KEYS base family fail with CTGKM0520E before any
		// permission check.
		if (dtype.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
				.ordinal()) {
			throw new KLMException("CTGKM0520E", new Object[] { usage });
		}

		KLMResource res = new KLMDeviceTypeObject(dtype);
		authService.checkPermission(user, KLMOperation.Key_Import, res);
		// Check the key store first
		if (klmStore == null)
		{
			KLMException ex = new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, keystore.toString(), ex);
			throw ex;
		}
		String fileAbsolutePath = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", className, "importPrivateKey",
				"get the absolute path is " + fileAbsolutePath);

		KeyStore pkcs12Keystore = null;
		try {
			// The file is read with the default provider named by TKLMUtil. Any load failure,
			// including one caused by a wrong password, is reported as CTGKM3043E.
			pkcs12Keystore = KeyStore.getInstance("pkcs12",
					TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
			try (FileInputStream fis = new FileInputStream(fileAbsolutePath)) {
				pkcs12Keystore.load(fis, keyPwd);
			}
		} catch (Exception ex) {
			debug.trace("klmapi", className, "importPrivateKey", ex);
			KLMException ex2 = new KLMException("CTGKM3043E",
					new Object[] { fileAbsolutePath });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex2);
			throw ex2;
		}

		try {
			// The CTGKM0590E thrown for an empty file is caught by the enclosing handler. That
			// handler replaces it with CTGKM0588E and audits a second time.
			if (pkcs12Keystore.size() == 0) {
				KLMException ex = new KLMException("CTGKM0590E");
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
						fileName, klmStore.getKeyStoreName(), ex);
				throw ex;
			}
		} catch (Exception ex) {
			debug.trace("klmapi", className, "importPrivateKey", ex);
			KLMException ex2 = new KLMException("CTGKM0588E",
					new Object[] { fileAbsolutePath });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex2);
			throw ex2;
		}

		// A named alias must be a key entry. CTGKM3336E escapes directly, because the handler
		// catches only KeyStoreException.
		if (alias != null) {
			try {
				boolean isKey = pkcs12Keystore.isKeyEntry(alias);
				debug.trace("klmapi", className, "importPrivateKey",
						"isKey Available" + isKey);
				if (!isKey) {
					throw new KLMException("CTGKM3336E");

				}
			} catch (KeyStoreException ex) {
				debug.trace("klmapi", className, "importPrivateKey", ex);
				KLMException ex2 = new KLMException("CTGKM0588E",
						new Object[] { fileAbsolutePath });
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
						fileName, klmStore.getKeyStoreName(), ex2);
				throw ex2;
			}
		}
		// Templates are chosen from usage before any entry is read. Index 0 holds the key template
		// and index 1 the certificate template.
		KLMTemplate[] templates = getPrivateKeyTemplates(usage);

		Enumeration enumeration = null;
		int count = 0;
		try {
			enumeration = pkcs12Keystore.aliases();
			count = pkcs12Keystore.size();
		} catch (Exception ex) {
			debug.trace("klmapi", className, "importPrivateKey", ex);
			KLMException ex2 = new KLMException("CTGKM0588E",
					new Object[] { fileAbsolutePath });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex2);
			throw ex2;
		}

		// Worked case: a file with two entries and no alias fails with CTGKM3306E, while a file
		// with one entry lets the loop below adopt that entry's name.
		if (count > 1 && alias == null) {
			throw new KLMException("CTGKM3306E");
		}
		if (enumeration != null) {
			boolean found = false;
			while (enumeration.hasMoreElements()) {
				// With alias null or a single space, the first enumerated name is adopted. On
				// later passes alias is no longer null, so the same name is tried again while the
				// enumeration advances.
				if (alias == null || alias.equals(" "))
					alias = (String) enumeration.nextElement();
				else
					enumeration.nextElement();
				KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(
						keyPwd);
				KeyStore.Entry entry = null;
				try {
					if (pkcs12Keystore.isKeyEntry(alias)) {
						debug.trace("klmapi", className, "importPrivateKey",
								"try to get the entry from pkcs12 file");
						entry = pkcs12Keystore.getEntry(alias, protParam);
						// Entries that are not private-key entries, such as trusted certificates,
						// are skipped.
						if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
							continue;
						}
						KLMKey[] klmKeyTemps = null;
						KLMCertificate klmCertTemp = null;
						String targetAlias = null;

						// The collision test uses newAlias when it is given. An existing key or
						// certificate under that name fails with an audited CTGKM0592E.
						if (newAlias != null) {
							targetAlias = newAlias;
						} else {
							targetAlias = alias;
						}
						try {
							klmKeyTemps = store.lookupKeyByAlias(targetAlias,
									klmStore.getKeyStoreName());
							klmCertTemp = store.lookupCertificateByAlias(
									targetAlias, klmStore.getKeyStoreName());
						} catch (TklmDataStoreException ex) {
							debug.trace("klmapi", className,
									"importPrivateKey", ex);
							APIUtil.auditKeyMgmtEventFailure(this,
									"addKeyStoreEntry", fileName,
									klmStore.getKeyStoreName(), ex);
							throw ex;
						}

						if (klmKeyTemps != null && klmKeyTemps.length != 0
								|| klmCertTemp != null) {
							debug.trace("klmapi", className,
									"importPrivateKey",
									"found existing alias in database, cannot import");
							KLMException ex = new KLMException("CTGKM0592E",
									new Object[] { targetAlias });
							APIUtil.auditKeyMgmtEventFailure(this,
									"addKeyStoreEntry", fileName,
									klmStore.getKeyStoreName(), ex);
							throw ex;
						}

						KeyStore.PrivateKeyEntry privkey = (KeyStore.PrivateKeyEntry) entry;
						// For the two device-type names tested here, the key must be
						// elliptic-curve over a 521-bit field. A key on a 384-bit curve, for
						// instance, fails with CTGKM0256E carrying 384.
						if (usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
								.getDeviceTypeName())
								|| usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
										.getDeviceTypeName())) {
							if (!privkey.getPrivateKey().getAlgorithm()
									.startsWith("EC")) {
								throw new InvalidAlgorithmTypeException(
										new Object[] { usage });
							}

							int keysize = ((ECPrivateKey) privkey
									.getPrivateKey()).getParams().getCurve()
									.getField().getFieldSize();
							if (keysize != 521) {
								throw new KLMException(
										pr.getFormattedString(
												"CTGKM0256E",
												new Object[] { Integer
														.valueOf(keysize) }));
							}
						}

						debug.trace("klmapi", className,
								"importPrivateKey",
								"no existing alias in database, try to import it");
						// internalImportPrivateKey builds the private-key, public-key and
						// certificate records from the entry and stores them under its own locks.
						internalImportPrivateKey(targetAlias,
								(KeyStore.PrivateKeyEntry) entry, klmStore, templates,
								usage);

						found = true;
						break;
					}
				} catch (KeyStoreException ksex) {
					debug.trace("klmapi", className, "importPrivateKey", ksex);
					continue;
				} catch (KLMException ex) {
					debug.trace("klmapi", className, "importPrivateKey", ex);
					throw ex;
				} catch (Exception rex) {
					debug.trace("klmapi", className, "importPrivateKey", rex);
					continue;
				}
			}
			if (!found) {
				KLMException ex = new KLMException("CTGKM0594E",
						new Object[] { fileName });
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
						fileName, klmStore.getKeyStoreName(), ex);
				throw ex;
			}
			APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName());
		} else {
			KLMException ex = new KLMException("CTGKM0594E",
					new Object[] { fileName });
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
					fileName, klmStore.getKeyStoreName(), ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "importPrivateKey");
	}


    /**
     * Generates numOfKeys symmetric keys named from keyPrefix, optionally as members of an
     * existing group; callers have already checked permission. Aliases come from AliasFactory and
     * metadata from the configured symmetric template. All material is generated in one batch
     * before any lock is taken, and genKeys then stores the keys one at a time. With a group, the
     * group's device-type name must equal applicationName, and the count is capped for one family.
     */
    private KeyOpStatus generateKeys(KLMDeviceType deviceType,
            String applicationName, String keyGroupID, String keyPrefix,
            int numOfKeys, KLMKeyStore keyStore) throws KLMException {
        debug.entry("klmapi", className, "generateKeys");

        if (deviceType == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        if (keyPrefix == null) {
            Object[] msgParms = { pr.getString("CTGKM0513I") };
            KLMException ex = new KLMException("CTGKM0560E", msgParms);
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        // Counts from 1 to 9999 inclusive are accepted. A count of 0 or 10000 fails with
        // CTGKM0598E before the prefix is validated.
        if (numOfKeys < 1 || numOfKeys > 9999) {
            KLMException ex = new KLMException("CTGKM0598E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }
        // validate the key alias prefix
        APIUtil.validateKeyAliasPrefix(keyPrefix);

        // lookup the key store
        KLMKeyStore klmStore = APIUtil.getKeyStore(store, keyStore);

        AliasFactory aliasFactory = AliasFactory.getInstance();

        // get a list of KLMKey metadata for the number of keys we are
        // generating.
        String[] aliases = aliasFactory.composeAliasesForPrefix(keyPrefix,
                numOfKeys);
        // The metadata array is sized by the composed aliases and the material batch by numOfKeys.
        // The loop below pairs the two by index.
        KLMKey[] klmKeys = constructKLMKeys(aliases, klmStore,
                deviceType.getInstanceId());

        // Generate number of Symmetric Key objects based on info
        // in klmKeys[0]
        SecretKey[] keys = doGenBatchSecretKey(numOfKeys,
                klmKeys[0].getAlgorithm(), klmKeys[0].getLength(), klmStore);

        debug.trace("klmapi", className, "generateKeys",
                "num of  klm keys: " + klmKeys.length + ", num of secret keys: "
                        + keys.length);

        Crypto crypto = new Crypto(klmStore);
        // This single list instance is attached to every key, so each one carries the same group
        // id.
        ArrayList groupIds = new ArrayList();
        if (keyGroupID != null) {
            groupIds.add(keyGroupID);
        }
        for (int i = 0; i < klmKeys.length; i++) {
            // add key material into klm key objects
            klmKeys[i].setKeyMaterial(keys[i]);
            // compute hash value with out uuid
            klmKeys[i].setHashValue(crypto.calculateHashValue(keys[i]));
            klmKeys[i].setKeyGroupIDs(groupIds);
            debug.trace("klmapi", className, "generateKeys",
                        "generate key metadata is " + klmKeys[i]);
        }

        KeyOpStatus status = null;
        debug.trace("KLMLOCKS", className, "generateKeys", "acquire locks");
        // acquire both locks at once when a group is involved
        if(keyGroupID !=null){ 
            // A group needs the group read lock as well as the backup/restore read lock. The
            // finally block releases whichever set was taken.
            KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.groupReadLock});
        }else {
            KLMLock.backupRestoreReadLock.tryLock();  
        }
        try {
            if (keyGroupID != null) {
                GroupServiceImpl groupService = new GroupServiceImpl();
                ConfigServiceImpl configSvc = new ConfigServiceImpl();
                KLMKeyGroup groupTemplate = new KLMKeyGroup();
                groupTemplate.setUuid(keyGroupID);
                KLMGroup group = groupService.getGroup(groupTemplate);

                if (group != null) {
                    debug.trace("klmapi", className, "generateKeys",
                            "found the group " + group);
                    int grpDevType = group.getDeviceType();
                    KLMDeviceType devType = store.lookupDeviceType(grpDevType);

                    String devTypeStr = devType.getName();
                    // It is the group's device-type name that is compared with applicationName,
                    // ignoring case. A mismatch fails with CTGKM1136E before any key is stored.
                    if (!devTypeStr.equalsIgnoreCase(applicationName)) {
                        throw new KLMException("CTGKM1136E");
                    }

                    /*
                     * For a DS5K device type, the number of keys must not exceed the configured
                     * numberOfKeys (12 if unset or invalid) nor 100.
                     */
                    String configNumKeysValue = (String) configSvc.getConfigEntry("numberOfKeys");
                    // Worked example: with numberOfKeys configured as 20, a request for 30 keys
                    // fails with CTGKM1702E. With 500 configured, a request for 150 keys still
                    // fails, because of the fixed cap of 100.
                    Integer configNumKeys = 12;
                    if (configNumKeysValue != null) {
                        configNumKeys = Integer.parseInt(configNumKeysValue);
                        if (configNumKeys == null || configNumKeys < 1) {
                            configNumKeys = 12;
                        }
                    }

                    int devFam = deviceType.getBaseDeviceFamily();
                    if (devFam == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                        if (numOfKeys > configNumKeys || numOfKeys > 100) {
                            throw new KLMException("CTGKM1702E");
                        }
                    }

                }
            }
            // genKeys reports the outcome of each key. A batch of one key rethrows on a
            // non-duplicate failure instead of reporting it.
            status = genKeys(klmKeys, klmStore, keyGroupID);
        } finally {
            // release the lock accordingly
            debug.trace("KLMLOCKS", className, "generateKeys", "release locks");
            if(keyGroupID !=null){
                KLMLock.unlock(new KLMLock[]{KLMLock.groupReadLock,KLMLock.backupRestoreReadLock});  
            }else{
                KLMLock.backupRestoreReadLock.unlock();
            }
        }

        debug.exit("klmapi", className, "generateKeys");
        return status;
    }

    /**
     * Creates a key group for applicationName and fills it with generated keys. The group is
     * removed again if generation fails outright or leaves it empty. Because the group is created
     * before any lock is taken, both the lock-failure path and the generation-failure path delete
     * it on a best-effort basis. The returned status is 1 when no key failed, and 2 when some
     * failed but the group kept at least one key.
     */
    @Override
    public KeyGroupGenStatus generateKeyGroup(KLMUserSession user, String applicationName, String groupName,
            String aliasPrefix, int numOfKeys, String keyStoreName) throws KLMException {

        debug.serviceEntry("klmapi", className, "generateKeyGroup");
        if (applicationName == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", aliasPrefix, keyStoreName, ex);
            throw ex;
        }

        KLMDeviceType result = APIUtil.validateSecretKeyUsage(applicationName);
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(result);
        // Only Group_Create is checked here. The private generateKeys called later makes no
        // permission check of its own.
        authService.checkPermission(user, KLMOperation.Group_Create, dtypeObj);

        GroupServiceImpl groupService = new GroupServiceImpl();
        KLMKeyGroup group = new KLMKeyGroup();
        group.setGroupName(groupName);
        group.setDeviceType(result.getInstanceId());

        groupService.createGroup(user, group);

        KLMGroup klmGroup = null;

        KeyOpStatus status = null;
        boolean throwException = false;

        debug.trace("KLMLOCKS", className, "generateKeyGroup", "acquire locks");
        try {
            // While these two locks are held, the private generateKeys takes the same two locks
            // again.
            KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,KLMLock.groupReadLock});
        } catch (KLMLockException ex) {
            // remove the empty key group created above
            debug.trace("klmapi", className, "generateKeyGroup", ex);
            debug.trace("klmapi", className, "generateKeyGroup", "try to delete the generated empty key group");
            try {
                klmGroup = groupService.getGroup(group);
            } catch (KLMException ex2) {
                debug.trace("klmapi", className, "generateKeyGroup", ex2);
            }
            if (klmGroup != null) {
                try {
                    groupService.deleteGroup(klmGroup.getUuid());
                } catch (KLMException ex2) {
                    debug.trace("klmapi", className, "generateKeyGroup", ex2);
                }
            }
            throw ex;
        }
        try {
            
                /*
                 * Get the group we just added
                 */
                try {
                    // The created group is read back through the same template to learn its UUID,
                    // which generateKeys needs.
                    klmGroup = groupService.getGroup(group);
                } catch (KLMException ex) {
                    throw ex;
                }
                debug.trace("klmapi", className, "generateKeyGroup", "get the generated key group: " + klmGroup);

                // generate keys and add each to the group.
                KLMKeyStore keystore = new KLMKeyStore();
                keystore.setKeyStoreName(keyStoreName);

                try {
                    status = generateKeys(result, applicationName, klmGroup.getUuid(), aliasPrefix, numOfKeys, keystore);
                } catch (KLMException ex) {
                    /*
                     * If we get an exception here, we should remove the key group from the database
                     */
                    debug.trace("klmapi", className, "generateKeyGroup", ex);
                    debug.trace("klmapi", className, "generateKeyGroup", "delete the new group");
                    try {
                        groupService.deleteGroup(klmGroup.getUuid());
                    } catch (KLMException ex2) {
                        debug.trace("klmapi", className, "generateKeyGroup", ex2);
                    }
                    throw ex;
                }

        } finally {
            // release the locks
            debug.trace("KLMLOCKS", className, "generateKeyGroup", "release locks");
            KLMLock.unlock(new KLMLock[]{KLMLock.groupReadLock,KLMLock.backupRestoreReadLock});
        }

        /*
         * If some keys failed and the group ended up without any key,
         * remove the group and throw an exception
         */
        List exceptions = status.getExceptions();
        if (exceptions != null && !exceptions.isEmpty()) {
            /*
             * Here, verify that we have at least one key in the group
             */
            int count = store.getKeyCountInGroup(klmGroup.getUuid(), null);
            if (count == 0) {
                /*
                 * Remove the group we just created
                 */
                try {
                    groupService.deleteGroup(klmGroup.getUuid());
                } catch (Exception ex) {
                    debug.trace("klmapi", className, "generateKeyGroup", ex);
                }
                throwException = true;

            }

        }
        if (throwException) {
            throw new KLMException("CTGKM3037E", new Object[] { groupName, aliasPrefix });
        }

        KeyGroupGenStatus keyGroupStatus = new KeyGroupGenStatus();
        keyGroupStatus.setKeyGroup((KLMKeyGroup) klmGroup);
        keyGroupStatus.setKeyStatus(status);
        if ((status.getExceptions() != null && !status.getExceptions().isEmpty())) {
            keyGroupStatus.setStatus(2);
        } else {
            keyGroupStatus.setStatus(1);
        }

        return keyGroupStatus;
    }

    /**
     * Resolves applicationName to a secret-key device type, checks Key_Create on it, and hands off
     * to the private overload.
     */
    @Override
    public KeyOpStatus generateKeys(KLMUserSession user, String applicationName, String keyGroupID, String keyPrefix,
            int numOfKeys, KLMKeyStore keyStore) throws KLMException {
        debug.serviceEntry("klmapi", className, "generateKeys");

        if (applicationName == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        KLMDeviceType dtype = APIUtil.validateSecretKeyUsage(applicationName);
        KLMResource res = new KLMDeviceTypeObject(dtype);

        authService.checkPermission(user, KLMOperation.Key_Create, res);

        return generateKeys(dtype, applicationName, keyGroupID, keyPrefix, numOfKeys, keyStore);
    }

    /**
     * Stores each prepared key and records its outcome in the returned status: successful,
     * duplicate alias, or failed with its exception. Each key is handled under its own keyCert
     * write lock, so a failure affects only that key. For a batch of one key, a non-duplicate
     * datastore failure is audited and rethrown instead of being recorded.
     */
    private KeyOpStatus genKeys(KLMKey[] klmKeys, KLMKeyStore klmStore, String groupId) throws KLMException {
        debug.serviceEntry("klmapi", className, "genKeys");

        KeyOpStatus status = new KeyOpStatus();
        Crypto crypto = new Crypto(klmStore);
        
        /*
         * Handle keys one at a time, each under the key/cert write lock
         */
        for (int i = 0; i < klmKeys.length; i++) {
            debug.trace("KLMLOCKS", className, "genKeys", "acquire keyCertWriteLock");
            KLMLock.keyCertWriteLock.tryLock();
            try {
                // set keystore uuid for this key
                klmKeys[i].setKeyStoreUuid(klmStore.getKeyStoreUuid());
                debug.trace("klmapi", className, "genKeys",
                        "Set key meta data for klmkey=" + klmKeys[i]);

                // add name to key for KMIP spec
                Name kmipName = klmKeys[i].getNames();
                // A KMIP name built from the alias is added only when the key has none. Keys built
                // by constructKLMKeys already carry one.
                if (kmipName == null) {
                    kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, klmKeys[i].getAlias()));
                    klmKeys[i].addName(kmipName);
                }

                // Set the key format and record the key digest
                Key jKey = klmKeys[i].getKeyMaterial();
                // The format is set to RAW even when there is no material. The digest and hash are
                // recorded only when material is present.
                klmKeys[i].setKeyFormat(KeyFormat.RAW);

                if (jKey != null) {
                    APIUtil.recordDigest(jKey, null, klmKeys[i], null, klmStore);
                    klmKeys[i].setHashValue(crypto.calculateHashValue(jKey));
                }

                KLMKey createdKey = kmipStore.createKey(klmKeys[i]);

                String uuid = createdKey.getUUID();
                createdKey.setActivationDate(TKLMUtil.formatDateToUTC(createdKey.getActivationDate()));
                debug.trace("klmapi", className, "genKeys", "returned generated key's uuid=" + uuid);

                // check to see if we need to add this to a key group...
                if (groupId != null) {
                    Collection<String> keyIds = new ArrayList();
                    keyIds.add(uuid);
                    debug.trace("klmapi", className, "genKeys", "add this key to be member of group " + groupId);
                    store.addGroupMembers(keyIds, groupId, KLMGroup.MEMBER_TYPE.KEY.getMemberType());
                }

            } catch (TklmDataStoreException ex) {

                debug.trace("klmapi", className, "genKeys", "catch TklmDataStoreException" + ex);
                
                // Duplicates are recorded without a failure audit and without an exception, so
                // callers see them only in the duplicate list.
                if (ex instanceof DuplicateKeyException || ex instanceof DuplicateNameException) {
                    debug.trace("klmapi", className, "genKeys", "The exception is DuplicateNameException or DuplicateKeyException");
                    String existingAlias = klmKeys[i].getAlias();
                    status.addDuplicatedAlias(existingAlias);
                    continue;
                } else {
                    if (klmKeys.length == 1) {
                        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", klmKeys[i].getAlias(),
                                klmStore.getKeyStoreName(), ex);
                        throw ex;
                    }

                    status.addFailedAlias(klmKeys[i].getAlias());
                    APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", klmKeys[i].getAlias(),
                            klmStore.getKeyStoreName(), ex);
                    status.addException(ex);

                    continue;
                }

            } finally {
               debug.trace("KLMLOCKS", className, "genKeys", "release keyCertWriteLock");
               KLMLock.keyCertWriteLock.unlock();
            }

            // No exception occurred, keep going
            String keyInfo = "Key Alias: " + klmKeys[i].getAlias() + "\n UUID:" + klmKeys[i].getUUID();
            APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry",
                    keyInfo, klmStore.getKeyStoreName());
            status.addSuccessfulAlias(klmKeys[i].getAlias());

        }

        debug.serviceExit("klmapi", className, "genKeys");
        return status;
    }

    /**
     * Looks up a key by UUID with no permission check. The session overload below adds the
     * authorization.
     */
    public KLMKey searchKey(String UUID) throws KLMException {
        debug.serviceEntry("klmapi", className, "searchKey(String)");

        KLMKey result = null;

        try {
            result = kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKey", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKey(String)");
        return result;
    }

    @Override
    public KLMKey searchKey(KLMUserSession user,
            String UUID) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKey(String)");

        KLMKey result = null;

        try {
            result = searchKey(UUID);

        } catch (TklmDataStoreException ex) {
            // no key is found with the provided uuid, thus make a permission check
            debug.trace("klmapi", className, "searchKey(String)", ex);
            // On a failed lookup the permission probe runs first, so a caller without list rights
            // sees the authorization error rather than the not-found error.
            authService.getAccessibleResources(user, KLMOperation.Key_List);
            throw ex;
        }

        if (result != null) {
            // checkSearchPermission may trim a key with several aliases down to the entries the
            // caller may list, or throw when none remain.
            result = checkSearchPermission(user, result);
        }

        debug.serviceExit("klmapi", className, "searchKey(String)");
        return result;
    }

    /**
     * With an alias, searches the named store for matching keys and keeps only those the caller
     * may list. Without an alias, returns every key in the store whose device type is among the
     * caller's accessible types, using one search. An unknown store name fails with CTGKM0558E
     * after a permission probe.
     */
    @Override
    public Collection searchKeys(KLMUserSession user, String alias,
            KLMKeyStore keystore) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)");

        Collection klmKeyCol = null;

        KLMKeyStore klmStore = null;
        if (keystore.getKeyStoreName() != null) {
            klmStore = APIUtil.getKeyStore(store, keystore);

            if (klmStore == null) {
                authService.getAccessibleResources(user, KLMOperation.Key_List);
                throw new KLMException("CTGKM0558E", new Object[] { keystore.getKeyStoreName() });
            }
        }

        if (alias != null) {

            // search keys matching the alias

            try {
                // A failed search is followed by a permission probe before the exception is
                // rethrown, as in searchKey.
                klmKeyCol = store.searchKeysInKeyStore(klmStore.getKeyStoreName(),
                        alias, -1);
            } catch (TklmDataStoreException ex) {

                debug.trace("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                        ex);

                // has no key with the provided alias, thus make a permission check
                authService.getAccessibleResources(user, KLMOperation.Key_List);

                throw ex;
            }

            // now, check for permission on results

            if (klmKeyCol != null && !klmKeyCol.isEmpty()) {
                KLMAuthorizationException ex = null;
                ArrayList<KLMKey> result = new ArrayList<KLMKey>();
                KLMKey temp = null;
                // Keys the caller may not list are dropped. If none remain, the last authorization
                // failure is thrown.
                for (Iterator it = klmKeyCol.iterator(); it.hasNext();) {
                    temp = (KLMKey) it.next();
                    try {
                        temp = checkSearchPermission(user, temp);
                        if (temp != null) {
                            result.add(temp);
                        }
                    } catch (KLMAuthorizationException e) {
                        debug.trace("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                                e);
                        ex = e;
                    }
                }

                if (result.isEmpty()) {
                    debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                            ex);

                    throw ex;
                } else
                    klmKeyCol = result;

            }

        } else {

            // alias is not given, return all accessible keys

            KLMKey searchTemplate = new KLMKey();
            searchTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Key_List);
            klmKeyCol = new ArrayList<KLMKey>();

            // Device-type ids are taken from the accessible resources. With none, the result is an
            // empty collection, not null.
            List<Integer> deviceTypes = new ArrayList<Integer>();
            // deviceTypes collects every accessible type, and one search covers them all.
            for (Iterator it = resources.iterator(); it.hasNext();) {
                KLMDeviceType dtype = ((KLMDeviceTypeObject) it.next()).getDeviceType();
                deviceTypes.add(dtype.getInstanceId());
            }
            if (!deviceTypes.isEmpty()) {
                searchTemplate.setDeviceTypes(deviceTypes);
                klmKeyCol.addAll(searchKeys(searchTemplate));
            }
        }

        debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)");
        return klmKeyCol;
    }

    private Collection searchKeys(KLMKey keyTemplate) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys " + keyTemplate);

        Collection keyCol = null;

        try {

            // Searches metadata by the template's fields with a null second argument, and rethrows
            // datastore errors after tracing them.
            keyCol = store.searchKeysMeta(keyTemplate, null);

        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKeys", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKeys");
        return keyCol;
    }

    /**
     * Searches key metadata by template, limited to device types the caller may list. Explicit
     * device types are each checked and all of them must pass; otherwise every accessible type is
     * added to the template's list. Returns null when the caller has no accessible type at all.
     */
    @Override
    public Collection<KLMKey> searchKeys(KLMUserSession user,
            KLMKey keyTemplate) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, KLMKey) " + keyTemplate);

        int deviceType = keyTemplate.getDeviceType();
        List<Integer> deviceInputTypeList = keyTemplate.getDeviceTypes();

        boolean isDevTypeAvailable = false;

        // Only the first entry decides. [-1, 4] counts as no device type, so 4 is not checked, and
        // the accessible types are appended after it, giving for instance [-1, 4, 2, 7]. Null
        // entries in an explicit list are skipped.
        if (deviceInputTypeList == null || deviceInputTypeList.isEmpty() ||
                deviceInputTypeList.iterator().next() == -1) {
            isDevTypeAvailable = false;
        } else {
            isDevTypeAvailable = true;
        }

        if (isDevTypeAvailable) {
            // have specific device types to search, check each of them

            for (Integer inputType : deviceInputTypeList) {
                if (inputType == null) {
                    continue;
                }
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(inputType.intValue());
                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Key_List, res);
            }

        } else {
            // no device type given or -1, search keys of all types
            // make a permission check first
            Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Key_List);

            if (res == null || res.isEmpty()) {
                return null;
            }

            // get all accessible device types if this user
            debug.trace("klmapi", className, "searchKeys", "accessible resources:");
            KLMDeviceTypeObject dTypeObj = null;
            KLMDeviceType dType = null;
            for (Iterator<KLMResource> it = res.iterator(); it.hasNext();) {
                dTypeObj = (KLMDeviceTypeObject) it.next();
                dType = dTypeObj.getDeviceType();
                debug.trace("klmapi", className, "searchKeys", dType.toString());

                if (deviceInputTypeList == null)
                    deviceInputTypeList = new ArrayList<Integer>();
                deviceInputTypeList.add(dType.getInstanceId());
            }
        }

        // The list is normalised by APIUtil and written back into the caller's template, so this
        // call changes the template.
        deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
        keyTemplate.setDeviceTypes(deviceInputTypeList);

        Collection<KLMKey> keyCol = null;

        try {

            keyCol = store.searchKeysMeta(keyTemplate);

        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKeys(KLMUserSession, KLMKey)", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, KLMKey)");
        return keyCol;
    }

    /**
     * Free-text queries are not implemented; this method throws UnsupportedOperationException.
     */
    @Override
    public Collection searchKeys(KLMUserSession user, String queryStatement)
            throws KLMException {
        // not supported

        throw new UnsupportedOperationException();
    }


	/**
	 * Update a key, given a key meta data template. The template may set the device type, the version and the
	 * id of the target group.
	 */
	@Override
	public void updateKey(KLMUserSession user, String UUID, KLMKey keyTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)");
		debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "these attriutes will be updated: " + keyTemplate);
				
		// Both UUID and template are required. Without them a permission probe runs before
		// CTGKM0400E is thrown.
		if(UUID!=null && keyTemplate!=null){
		
			KLMKey klmKey = null;
			try {
				// The key is read again by UUID, so every check below works on stored state rather
				// than on the template.
				klmKey = kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
				authService.getAccessibleResources(user, KLMOperation.Key_Update);
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
				throw ex;
			}
			// DESTROYED keys fall to the outer else, which probes permission before CTGKM0565E.
			// DESTROYED_COMPROMISED keys pass this test and are refused just below with the same
			// message but without a probe.
			if (klmKey != null && klmKey.getState() != KeyState.DESTROYED) {
				List<Integer> deviceTypes = klmKey.getDeviceTypes();
				
				if (klmKey.getState() != KeyState.DESTROYED && klmKey.getState() != KeyState.DESTROYED_COMPROMISED) {					
				
					// authorize user to this operation on the device type which owns the key
					if (deviceTypes.size() != 1) {
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "more than one device type with this key");
						boolean hasPermission = false;
						KLMAuthorizationException ex = null;
						for (int i = 0; i < deviceTypes.size(); i++) {
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(deviceTypes.get(i));
							KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
							try {
								authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
								hasPermission = true;
								break;
							} catch (KLMAuthorizationException aex) {
								ex = aex;
								continue;
							}
						}
						if (!hasPermission)
							throw ex;						
					} else {
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypes.get(0));
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
						if ( keyTemplate.getDeviceType() != -1) {						
							dType = new KLMDeviceType();
							dType.setInstanceId( keyTemplate.getDeviceType() );
							dtypeObj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
						}
					}

					
					int targetDeviceType = keyTemplate.getDeviceType();
					// This covers the target type for keys with several types, which did not check
					// it above. Single-type keys are checked on the target a second time.
					if (targetDeviceType != -1) {
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "update the key's device type to " + targetDeviceType);
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(targetDeviceType);
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);						
					}

					// The key's current first group is read here and only the first template group id
					// is the target below, so any further group ids are ignored.
					Collection groupIds = keyTemplate.getKeyGroupIDs();
                    // The first of the stored key's groups counts as its current group; the value
                    // is null when the key belongs to no group.
                    String originalKeyGroupId = null;
                    if(klmKey.getKeyGroupIDs()!=null && !klmKey.getKeyGroupIDs().isEmpty()){
                     originalKeyGroupId = klmKey.getKeyGroupIDs().iterator().next();
                    }
					KLMGroup targetGroup = null;
					DataStoreLocal dataStore = null;
					boolean lockGroup = false;
					boolean lockDevice = false;
					// The lock set depends on the change. A group change, or a device-type change
					// on a key already in a group, takes backupRestore read, device read, group
					// write and keyCert write. A device-type change alone drops the group lock,
					// and any other update takes backupRestore read and keyCert write. The two
					// flags record the choice so that finally releases the same set.
					debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "acquire backupRestoreRead lock");
					// acquire appropriate locks
					if( ( groupIds!=null && !groupIds.isEmpty() ) || ( targetDeviceType!=-1 && klmKey.getKeyGroupIDs()!=null && !klmKey.getKeyGroupIDs().isEmpty())){
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreRead, deviceRead, groupWrite and keyCertWrite locks");				  	
						KLMLock.tryLocks(new KLMLock []{KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.groupWriteLock, KLMLock.keyCertWriteLock});
						lockGroup = true;					
					}else if(targetDeviceType != -1 ){
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreRead, deviceRead, keyCertWriteLock");
						KLMLock.tryLocks(new KLMLock []{KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock});
						lockDevice = true;						
					}else{
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreReadLock");
						KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,KLMLock.keyCertWriteLock});
					}
                 try{                                         
					if(groupIds!=null && !groupIds.isEmpty()) {
						// Only the first group id in the template is used.
						String targetGroupUuid = (String)groupIds.iterator().next();
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "change key's gorup membership, new group uuid= " + targetGroupUuid);
						dataStore = APIUtil.getDataStore();
						targetGroup = dataStore.lookupGroup(targetGroupUuid);
						if (targetGroup != null) {
							// Moving to a different group whose device type differs from the key's
							// also needs Key_Update on the group's type. This check is skipped
							// when the key's device-type number equals the family ordinal compared
							// here.
							if (!targetGroupUuid.equals(originalKeyGroupId)){
								if(klmKey.getDeviceType() !=  KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()){
									if(klmKey.getDeviceType() != targetGroup.getDeviceType()){
									KLMDeviceType dType = new KLMDeviceType();
								    dType.setInstanceId(targetGroup.getDeviceType());
								    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
								    authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
								    }
								  }
                                                              }
								// a key may not leave the default key set if it is the last key in it
								if( klmKey.getKeyGroupIDs()!=null ){
                                 KLMKey keyD = klmKey;
								 int usage = keyD.getDeviceType();
								
	    						 Properties pro = APIUtil.getDataStore().getDeviceTypeAttributes(usage);
					                		 String defaultD = pro.getProperty("symmetricKeySet");
								 for (String groupId: keyD.getKeyGroupIDs()){
	    							    	 KLMGroup group = APIUtil.getDataStore().lookupGroup(groupId);
						
						            	 if (group.getGroupName().equals(defaultD)){
						            		 if( APIUtil.getDataStore().getKeyCountInGroup(groupId, "") == 1){					            		
						            			 throw new KLMException("CTGKM0438E");
									 	}
								 	 }
								  }
									}
						}
					}
					if(targetGroup != null ){
						// first check device references
						int count = countDevicesReferencingKey(user, klmKey);
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "device reference key count=" + count);
						if(count > 0 ){							
							throw new KLMException("CTGKM3039E");
						}else if(count ==-1){
							try {
								kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
								APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
								throw ex;
							}
						}
						Collection originalGroup = klmKey.getKeyGroupIDs();	
						KLMDeviceType dType = dataStore.lookupDeviceType( klmKey.getDeviceType() );
						// Keys whose device type is in the family tested here may only name their
						// current first group. Any other target fails with CTGKM3038E, and nothing
						// moves.
						if(dType!=null && dType.getBaseDeviceFamily()==KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()){
							String originalGroupId = "";
							if(originalGroup !=null && !originalGroup.isEmpty()){
								originalGroupId = (String)originalGroup.iterator().next();
							}
							if(!targetGroup.getUuid().equals( originalGroupId)){
								throw new KLMException("CTGKM3038E");
							}
						}else{
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "update the key's device type to match the target group's device type");
							// For other families the key takes the group's device type, so moving
							// it into the group can also change its type. When the type does
							// change, validateKeyMove checks the move.
							keyTemplate.setDeviceType( targetGroup.getDeviceType() );	

							int devTypeSrc = klmKey.getDeviceType();
							int devTypeDst = keyTemplate.getDeviceType();
							if( devTypeDst!=-1 && (devTypeSrc!=devTypeDst)) {
								validateKeyMove(user, klmKey, devTypeDst);
							}

							int memberType = KLMGroup.MEMBER_TYPE.KEY.getMemberType();						
							// The key is moved by removing it from its first stored group and
							// adding it to the target. When both are the same group, the key is
							// removed and then added back.
							if(originalGroup != null && !originalGroup.isEmpty()) {
								String originalGroupId = (String)originalGroup.iterator().next();
								debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "the key belongs to group:" + originalGroupId + ", we will remove it from this group");
								ArrayList<String> list = new ArrayList<String>();
								list.add(UUID);
								dataStore.removeGroupMembers(list, originalGroupId, memberType);
							}						
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "add the key to target group");
							ArrayList<String> list = new ArrayList<String>();
							list.add(UUID);
							dataStore.addGroupMembers(list, targetGroup.getUuid(), memberType);
						}
					}
					
					Date compromiseDate = keyTemplate.getCompromiseDate();
					Date currentTime = new Date();
					int devTypeSrc = klmKey.getDeviceType();
					int devTypeDst = keyTemplate.getDeviceType();
					// This check runs for every device-type change, including one already checked
					// in the group branch. validateKeyMove refuses any key whose stored record
					// lists a group, so a device-type change on a key that is in a group fails
					// with CTGKM1163E.
					if( devTypeDst!=-1 && (devTypeSrc!=devTypeDst)) {
						validateKeyMove(user, klmKey, devTypeDst);
					}
					
					boolean needCertUpdate = false;
					debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "uuid=" + UUID + ", fields to be updated:" + keyTemplate);
					String alias = klmKey.getAlias();
					String keyStore = klmKey.getKeyStoreName();
					// A version of -1 means the caller gave none, so the stored version is copied
					// into the template and the update is made against the current record.
					if(keyTemplate.getVersion() == -1) {
						keyTemplate.setVersion(klmKey.getVersion());
					}
					Boolean keyMaterialUpdateRequire = false;
					KLMDeviceType devTypeSrc1 = APIUtil.getDataStore().lookupDeviceType(devTypeSrc);
					KLMDeviceType devTypeTarg1 = APIUtil.getDataStore().lookupDeviceType(devTypeDst);
					// Only when both device types resolve: if either has its master-key enabled or
					// pending flag set to "true", the existing material is loaded into the
					// template. The update then rewrites the material as well as the metadata.
					if( devTypeSrc1!=null && devTypeTarg1!=null) {
						String srcDGMK = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
						String destDGMK = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
						String srcDGMKPending = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
						String destDGMKPending = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
						if(((srcDGMK!=null) && srcDGMK.equalsIgnoreCase("true")) || ((destDGMK!=null) && destDGMK.equalsIgnoreCase("true"))
								|| ((srcDGMKPending!=null) && srcDGMKPending.equalsIgnoreCase("true")) || ((destDGMKPending!=null) && destDGMKPending.equalsIgnoreCase("true"))) {
							keyMaterialUpdateRequire = true;
						}
					}
					
					// For a device-type change on a key with an alias and store name, a
					// certificate of the same alias is moved to the new type as well. The other
					// key entries under that alias, such as a public key, follow it. Each record
					// is written with its own stored version.
					if (alias != null && keyStore != null && keyTemplate.getDeviceType()!=-1 ) {
						KLMCertificate certTemplate = null;
						try {
							certTemplate = store.lookupCertificateByAlias(alias, keyStore);
						} catch (KLMException ex) {
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
							certTemplate = null;
						}
						if (certTemplate != null) {
							String certId = certTemplate.getUUID();							
							int devTypeS = certTemplate.getDeviceType();
							int certVersion = certTemplate.getVersion();
							// certTemplate is replaced by a fresh object carrying only the new
							// type, the stored version and, when required, the material, so no
							// other certificate field changes.
							certTemplate = new KLMCertificate();
							if (keyTemplate.getDeviceType() != devTypeS) {
								needCertUpdate = true;
								debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "acquire keyCertWriteLock");
								if(keyMaterialUpdateRequire) {
									ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
									KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
									if(keys!=null) {
										keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
									}
								}
								store.updateKeyMeta(UUID, keyTemplate);
								certTemplate.setDeviceType(keyTemplate.getDeviceType());
								certTemplate.setVersion(certVersion);
								if(keyMaterialUpdateRequire) {
									certTemplate.setCertificateMaterial(store.getCertificateMaterialByAlias(alias).getCertificateMaterial());
								}
								store.updateCertificateMeta(certId, certTemplate);
								
								Collection klmKeyCol = null;
								// Every other key entry of the alias in the same store gets the
								// new type. The entry being updated is skipped, because it was
								// written just above.
								klmKeyCol = store.searchKeysInKeyStore(keyStore, alias , -1);
								Iterator it = klmKeyCol.iterator();
								while (it.hasNext()) {
									KLMKey temp = (KLMKey) it.next();
									int tempVersion = temp.getVersion();
									String tempUuid = temp.getUUID();
									String tempType = temp.getType();
									temp = new KLMKey();
									if(!tempUuid.equals(UUID)){
										temp.setVersion(tempVersion);
										temp.setDeviceType( keyTemplate.getDeviceType() );
										if(keyMaterialUpdateRequire) {
											ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(tempType))).getObjectType();
											KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
											if(keys!=null) {
												temp.setKeyMaterial(keys[0].getKeyMaterial());
											}
										}
										store.updateKeyMeta(tempUuid, temp);										
									}
								}
							}
						}
						
						// Without a certificate, or when the certificate already has the target
						// type, only this key is updated.
						if (!needCertUpdate) {
							if(keyMaterialUpdateRequire) {
								ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
								KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
								if(keys!=null) {
									keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
								}
							}
							store.updateKeyMeta(UUID, keyTemplate);
						}
					} else {
						if(keyMaterialUpdateRequire) {
							ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
							KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
							if(keys!=null) {
								keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
							}
						}
						store.updateKeyMeta(UUID, keyTemplate);
					}
                 }finally{
                	debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "release locks");
					if(lockGroup)
						KLMLock.unlock(new KLMLock []{KLMLock.keyCertWriteLock,KLMLock.groupWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
					else if(lockDevice)
						KLMLock.unlock(new KLMLock [] {KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
					else
						KLMLock.unlock(new KLMLock [] {KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock});
                 }
					// The success audit is reached only when the update completed and the locks
					// have been released.
					APIUtil.auditKeyMgmtEventSuccess(this, "modifyKeyStoreEntry", UUID, klmKey.getKeyStoreName());
					debug.serviceExit("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)");
				}else{
					// key is destroyed - cannot be modified
					KLMException ex = new KLMException("CTGKM0565E", new Object[] {UUID});
                        APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
                        throw ex;	
				}
             }else{
            	// key can't be found or is destroyed - cannot be modified
       		  authService.getAccessibleResources(user, KLMOperation.Key_Update);
				  KLMException ex = new KLMException("CTGKM0565E", new Object[] {UUID});
                  APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
                  throw ex;	
             }

		}else{
			authService.getAccessibleResources(user, KLMOperation.Key_Update);
			KLMException ex = new KLMException("CTGKM0400E", new Object[]{ pr.getString("CTGKM0514I")});
			throw ex;
		}
	}

	/**
	 * Checks the rules for moving a key from its current device type to deviceTypeTarget, throwing
	 * on the first broken rule and returning normally otherwise. Both types must exist, and the
	 * key must belong to no group. A CONFLICTED source is refused. An UNKNOWN source may go only
	 * to the two families or the single type named in the check; any other source must keep its
	 * base family. One family also forbids moving its default key set and any key referenced by
	 * devices.
	 */
	private void validateKeyMove(KLMUserSession user, KLMKey key, int deviceTypeTarget) throws KLMException {
		debug.serviceEntry("klmapi", className, "validateKeyMove");
		
		// --------------------------------------------------------------------------------------------------
		//					Device Type validation check
		// --------------------------------------------------------------------------------------------------
		int deviceType = key.getDeviceType();
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);		
		KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
		
		int baseFamily = -1;
		int devTypeInt = -1;
		
		// -- If either device type is NULL, then exception
		if ( devTypeSrc == null || devTypeTarg == null ) {
			throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg } );
		}
		
		// The base family of the source decides which extra rules apply below.
		baseFamily = devTypeSrc.getBaseDeviceFamily();
		devTypeInt = devTypeSrc.getInstanceId();
		
		
		// --------------------------------------------------------------------------------------------------
		//			Checking KeyGroups and Moving keys of device type Conflicted
		// --------------------------------------------------------------------------------------------------
		// Check KeyGroups
		if( key.getKeyGroupIDs() != null && !key.getKeyGroupIDs().isEmpty() ) {
			throw new KLMException("CTGKM1163E", new Object[] { key.getAlias() } );
		}
		
		if( key.getKeyGroupIDs() != null && !key.getKeyGroupIDs().isEmpty() ) {
			throw new KLMException("CTGKM1163E", new Object[] { key.getAlias() } );
		}
		
		// Conflicted
		if( devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() )
			throw new KLMException("CTGKM1156E" , new Object[] { key.getAlias() }  );
		else if ( devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
			if( devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() &&
					devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() &&
					devTypeTarg.getInstanceId() != KLMDeviceType.DefaultDeviceType.SSL.ordinal() )
			throw new KLMException("CTGKM1157E", new Object[] {KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(), 
					KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), 
					KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() } );
		}
		
		// Families may differ only when the source type is UNKNOWN. A key of any other type moving
		// to another family fails with CTGKM1129E.
		if ( devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() ) {
			if ( devTypeSrc.getInstanceId() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
				debug.trace("klmapi", className, "validateKeyMove", "Not an unknown device");
				throw new KLMException("CTGKM1129E");
			}
			debug.trace("klmapi", className, "validateKeyMove", "Is an unknown device");
		}
		
		if ( baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "DS8K type valid");
			return;
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal() ) {
			debug.trace("klmapi", className, "validateKeyMove", "LTO type valid");
			// In this family the default key set, named in the source type's extended properties
			// and compared ignoring case, cannot move (CTGKM1123E). Neither can a key referenced
			// by any device (CTGKM1124E).
			Properties devTypeProps = devTypeSrc.getExtendedProperties();
			String alias = null;
			if( devTypeProps != null )
				alias = devTypeProps.getProperty("symmetricKeySet");
			if ( alias != null && alias.equalsIgnoreCase(key.getAlias())) { 
				debug.trace("klmapi", className, "validateKeyMove", "default symmetricKeySet:" + alias);
				throw new KLMException("CTGKM1123E");
			}
			
			// Check number of Devices used
			debug.trace("klmapi", className, "validateCertMove", "Checking number of Devices used");
			// Devices are counted by the key's alias and its current, source device type.
			int count = countDevicesReferencingKey(user, key);
			if ( count > 0 ) {
				debug.trace("klmapi", className, "validateCertMove", "Numenumber of Devices used" + count);
				throw new KLMException("CTGKM1124E");
			}
			
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "TS3592 type valid");
			return;
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "DS5000 type valid");
			return;
		}
		
		return;
	}

	@Override
	public void adoptKey(KLMUserSession user, KLMKey oldKey, KLMKey newKey) throws KLMException {
		// adoptKey and both delete variants are not implemented; each throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void deletKey(KLMUserSession user, KLMKey key) throws KLMException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteKey(KLMUserSession user, String uuid) throws KLMException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A hyphen anywhere marks a range, so a plain alias never contains one. "abc" is an alias,
	 * while "abc0001-00ff" is a range.
	 */
	private boolean isAlias( String alias ) {
		@SuppressWarnings("unused")
		int len = alias.length();
		debug.trace("klmapi", className, "isAlias", "check if this is an alias or alias range: " + alias);
		if ( alias.contains("-") )
			return false;
		else
			return true;
	}
	/**
	 * Expands a single alias, or an alias range, into the aliases to act on. A range is split into
	 * prefix, start and end, validated, and then composed under the rules of operationType. Those
	 * rules check the prefix's counter offset and, for generate, store a new one.
	 */
	private String[] parseAlias ( String alias, String operationType ) throws KLMException {
		String aliases[] = null;
		if ( isAlias(alias) ) {
			aliases = new String[1];
			aliases[0] = alias;
		} else {
			debug.trace("klmapi", className, "parseAlias", "try to parse as an alias range: " + alias);		
			String parsed[] = parseAliasRange( alias );
			BigInteger[] range = validatePrefixRange ( parsed[0], parsed[1], parsed[2] ); // prefix, start and end
			aliases = composeAliases ( parsed[0], range[0], range[1],operationType );
		}
		return aliases;
	}
	
	/**
	 * Builds unsaved metadata for each alias from the one symmetric template, sharing one
	 * timestamp, and sets each key's alias, KMIP name and device type.
	 */
	private KLMKey[] constructKLMKeys ( String[] aliases, KLMKeyStore klmStore, int deviceType ) throws KLMException {
		TemplateServiceImpl tsi = new TemplateServiceImpl();
		final KLMKeyTemplate keyTemplate = getSymKeyTemplate();
		KLMKey[] klmKeys = new KLMKey[aliases.length];
		
		Date currentDate = new Date();
		long currentTime = currentDate.getTime();
		for ( int i=0; i<klmKeys.length; i++ ) {
			klmKeys[i] = fillInWithSecretKeyTemplate(keyTemplate, currentDate, currentTime);
			klmKeys[i].setAlias(aliases[i]);
			Name kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, aliases[i]));
			klmKeys[i].addName(kmipName);
			klmKeys[i].setDeviceType(deviceType);
		}
		
		return klmKeys;
	}
	
	/**
	 * Derives a key's dates, algorithm, length and type from a symmetric template. Retirement is
	 * counted from now and includes the activation delay: with 2 activation days and 30 retirement
	 * days, activation is now plus 2 days and deactivation now plus 32 days. With no activation
	 * delay the key activates at the current date, and a total of zero or less leaves deactivation
	 * unset.
	 */
	private KLMKey fillInWithSecretKeyTemplate( 
			final KLMKeyTemplate keyTemplate, Date currentDate, long currentTime ) {
		debug.entry("klmapi", className, "fillInWithSecretKeyTemplate");

		KLMKey result = new KLMKey();

		int keyActivationDays = keyTemplate.getActivationDays();
		int keyRetirementDays = keyTemplate.getRetirementDays() + keyActivationDays;

		Date keyActivationDate = null;
		Date keyRetirementDate = null; // default has no deactivation date

		if (keyActivationDays > 0) {
			keyActivationDate = new Date(currentTime + (keyActivationDays * 24 * 60 * 60 * 1000L));
		} else {
			keyActivationDate = TKLMUtil.formatDateToUTC(currentDate);
		}

		if (keyRetirementDays > 0) {
			keyRetirementDate = new Date(currentTime + (keyRetirementDays * 24 * 60 * 60 * 1000L));
		}

		String algorithm = keyTemplate.getKeyAlg("IBMJCE");
		int keysize = keyTemplate.getKeysize();

		result.setActivationDate(keyActivationDate);
		result.setAlgorithm(algorithm);
		result.setInitialDate(currentDate);
		result.setLength(keysize);
		result.setDeactivationDate(keyRetirementDate);
		result.setType(keyTemplate.getKeyType());
		// The key is marked fresh. getKeyWithKeyMaterial clears the stored flag when a non-KMIP
		// session reads the material.
		result.setFresh(true);
		debug.exit("klmapi", className, "fillInWithSecretKeyTemplate, return klmkey: " + result);
		return result;
	}
	

	/**
	 * Turns a validated hexadecimal range into aliases for the lowercased prefix. For generate,
	 * the start must lie above the prefix's stored counter offset, and the end then becomes the
	 * new offset. For export, the end must not exceed the offset, and an unknown prefix yields
	 * null. Worked example with an offset of 0x20: generating from 0x21 passes, generating from
	 * 0x20 fails with CTGKM3016E, and exporting up to 0x21 fails with CTGKM3017E.
	 */
	private String[] composeAliases (
			String prefix,
			BigInteger start,
			BigInteger end,
			String operationType	
	) throws KLMException 
	{
		final String methodname = "composeAliases";
		debug.entry("klmstoreapi", className, methodname, 
				new Object[] {prefix, start, end, operationType});
		boolean result = false;
		String[] stringArray =null;
		prefix = prefix.toLowerCase();
		if ( operationType.equalsIgnoreCase("generate")){
			result=validateAliasRangeForGenerateFromKMTAliasHandle(prefix, start);
			debug.trace("klmapi", className, "composeAliases", "Generate result  : " + result);
		}else if ( operationType.equalsIgnoreCase("export")){
			result=validateAliasRangeForExportFromKMTAliasHandle(prefix, end);
			debug.trace("klmapi", className, "composeAliases", "Export result  : " + result);
		}
		if (result) {
			int numberOfKeys = end.intValue() - start.intValue();
			long startVal = start.longValue();
			debug.trace("klmapi", className, "composeAliases", "startVal  : " + startVal);
			long endVal = end.longValue();
			debug.trace("klmapi", className, "composeAliases", "endVal  : " + endVal);
			stringArray =AliasFactory.getInstance().composeAliasesForPrefixRange(prefix, startVal, endVal);
		}
		if ( operationType.equalsIgnoreCase("generate")){
		// persist the end of the range as the counter offset of this prefix
		long staticCounterOffset = end.intValue();
		// In generate mode the aliases are always composed first, because validation either passes
		// or throws. The end is stored as its int value, and in generateKey this happens before
		// any alias is tested for existence.
		aliasService.setAliasHandleCounterOffset(prefix,staticCounterOffset );
		debug.trace("klmapi", className, "composeAliases", "generated aliases with InstanceId and set CounterOIffset");		
		}
		debug.exit("klmstoreapi", className, methodname, 
				new Object[] {prefix, start, end, operationType});
		
		return stringArray;
	}

	/**
	 * A prefix with no stored handle accepts any start. A known prefix needs a start strictly
	 * greater than its counter offset.
	 */
	private boolean validateAliasRangeForGenerateFromKMTAliasHandle(String prefix, BigInteger start) throws KLMException{
		debug.trace("klmapi", className, "validateAliasRangeForGenerateFromKMTAliasHandle", "Prefix : " + prefix);
		boolean result=true;
		long starLong=start.longValue();
		//check if the processed prefix is in the KMT Alias Handle
		AliasHandle aliasHandle=aliasService.getAliasHandleByPrefix(prefix);
		debug.trace("klmapi", className, "validateAliasRangeForGenerateFromKMTAliasHandle", "AliasHandle : " + aliasHandle);
		//if the prefix does not exist in AliasHandle table then the range requested is valid
		if(aliasHandle == null)
		{
			return result;
		}
		long counterOffSet=aliasHandle.getCounterOffset();
		//the range being generated is valid only if its beginning is above the counter offset of the prefix in the KMT table
		if(counterOffSet >= starLong)
		{
			//the range being generated overlaps an existing range
			throw new KLMException("CTGKM3016E");
		}
		else
			return result;
	}
	/**
	 * A prefix with no stored handle returns false, so composeAliases returns null. A known prefix
	 * needs an end no greater than its counter offset.
	 */
	private boolean validateAliasRangeForExportFromKMTAliasHandle(String prefix, BigInteger end) throws KLMException{
		debug.trace("klmapi", className, "validateAliasRangeForExportFromKMTAliasHandle", "Prefix : " + prefix);
		boolean result=true;
		long endLong=end.longValue();
		//check if the processed prefix is in the KMT Alias Handle
		AliasHandle aliasHandle=aliasService.getAliasHandleByPrefix(prefix);
		debug.trace("klmapi", className, "validateAliasRangeForExportFromKMTAliasHandle", "AliasHandle : " + aliasHandle);
		//if the prefix does not exist in AliasHandle table then nothing can be exported
		if(aliasHandle == null)
		{
			return false;
		}
		
		long counterOffSet=aliasHandle.getCounterOffset();
		//the range being exported is valid only if its end is <= counter offset of the prefix in the KMT table
		if(endLong > counterOffSet)
		{
			//the range being exported goes beyond the generated range
			throw new KLMException("CTGKM3017E");
			
		}
		else
			return result;
	}

	private void byte2hex(byte b, StringBuffer buf) {
		  char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		                      '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		  int high = ((b & 0xf0) >> 4);
		  int low = (b & 0x0f);
		  buf.append(hexChars[high]);
		  buf.append(hexChars[low]);
	}

	private void bytes2hex(byte[] bytes, StringBuffer buf) {
		for (byte b : bytes) {
			byte2hex(b, buf);
		}
	}
	
	/**
	 * Generates the whole batch in one Crypto call bound to the store, so every key shares one
	 * algorithm and size.
	 */
	private SecretKey[] doGenBatchSecretKey( int numberOfKeys, String keyAlgName, int keysize, final KLMKeyStore klmStore ) throws KLMException
	{
		Crypto crypto = new Crypto( klmStore );
		SecretKey result[] = crypto.generateSecretKeys( keyAlgName, keysize, numberOfKeys );
		
		return result;
		
	}
	
	/**
	 * Splits a range on hyphens. The first token gives a three-character prefix and the start; the
	 * second gives the end, and later tokens are ignored. "abc0001-00ff" yields "abc", "0001" and
	 * "00ff". The first token needs at least three characters for the prefix split.
	 */
	private String[] parseAliasRange( String aliasRange ) {
		String delim = "-";
		final String results[] = {"", "", ""}; //prefix, start, end
		final StringTokenizer parser = new StringTokenizer( aliasRange, delim );
		
		//get the prefix and the starting number
		String prefix = "";
		if ( parser.hasMoreTokens() ) {
			prefix = parser.nextToken();
		}
		
		//get the ending number
		if ( parser.hasMoreTokens() )
			results[2] = parser.nextToken();
		
		if ( prefix != null ) {
			results[0] = prefix.substring(0, 3);
			results[1] = prefix.substring(3);
		}

		debug.trace("klmapi", className, "parseAliasRange", "after parsing, get alias in three parts: " + results[0] + " " + results[1] + " " + results[2]);
		
		return results;
	}
	
	/**
	 * The prefix must be alphabetic, both bounds non-empty hexadecimal, and the end not below the
	 * start. Each bound must fit in 64 unsigned bits.
	 */
	private BigInteger[] validatePrefixRange( String aliasName, String beginStr, String endStr ) throws KLMException {
		BigInteger range[] = {null, null};
		if( !APIUtil.isAlphabetic(aliasName) ) {
			throw new KLMException( "CTGKM0401E", new Object[] { aliasName } );
		}
		if( beginStr == null || beginStr.equals("") || endStr == null || endStr.equals("") ) {
			throw new KLMException( "CTGKM0402E", new Object[] { beginStr, endStr } );
		} else {
			byte[] s = new byte[]{0,0,0,0,0,0,0,0,0};
			byte[] e = new byte[]{0,0,0,0,0,0,0,0,0};
			
			byte[] s_small = new byte[9];
			byte[] e_small = new byte[9];

			// The hex test runs on uppercased text, so lowercase digits pass. BigInteger then
			// parses the original text in radix 16, which accepts either case.
			isStringHex( beginStr.toUpperCase() );
			isStringHex( endStr.toUpperCase() );
			
			// toByteArray adds a leading zero byte when the top bit is set. So ffffffffffffffff
			// becomes 00 followed by eight FF bytes and passes, while 10000000000000000 becomes 01
			// followed by eight zero bytes, which fits in 9 bytes but fails CTGKM0406E. Values
			// needing 10 bytes fail earlier with CTGKM0404E.
			range[0] = new BigInteger(beginStr, 16); //range_begin
			s_small = range[0].toByteArray(); //s
			range[1] = new BigInteger(endStr, 16); //range_end
			e_small = range[1].toByteArray(); //e

			if ( s_small.length > s.length || e_small.length > e.length ) { // at most 9 bytes, sign byte included
				throw new KLMException("CTGKM0404E");
			}
			
			if( range[1].compareTo( range[0] ) < 0 ) {
				throw new KLMException("CTGKM0405E");
			}
			
			// to align beginning (first) bits to 0
			System.arraycopy(s_small, 0, s, s.length - s_small.length, s_small.length);
			System.arraycopy(e_small, 0, e, e.length - e_small.length, e_small.length);
			
			if( s[0] != 0 || e[0] != 0 )
				throw new KLMException("CTGKM0406E");
		}
		
		return range;
	}
	
	/**
	 * Throws CTGKM0407E at the first character outside 0-9 and A-F. Callers pass uppercased text,
	 * and an empty string passes.
	 */
	private void isStringHex(String s) throws KLMException {
		
		for ( int i = 0; i < s.length(); i++ ) {
			char ch = s.charAt(i);
			
			if( !isCharHex(ch) ) {
				throw new KLMException("CTGKM0407E");
			}
		}
	}
	
	private boolean isCharHex(char ch) {
		
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		for ( int i = 0; i < hexChars.length; i++ ) {
			
			if( ch == hexChars[i] ) {
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Returns the public key from the certificate material stored under keyAlias; the store
	 * argument appears only in the trace. A missing certificate raises CTGKM0408E, but the
	 * catch-all below rewraps it, like any other failure, as CTGKM0581E.
	 */
	private PublicKey getPublicKey ( String keyAlias, KLMKeyStore keystore ) throws KLMException {
		debug.entry("klmapi", className, "getPublicKey");
		PublicKey pubKey = null;
		
		try {
			debug.trace("klmapi", className, "getPublicKey", "Call meta data to get certificate material, keystore name is " + keystore.getKeyStoreName() + "key alias is " + keyAlias);
			KLMCertificate klmCert = store.getCertificateMaterialByAlias( keyAlias );
			
			if( klmCert == null ) {
				throw new KLMException("CTGKM0408E", new Object[] { keyAlias } );
			}
			
			pubKey = klmCert.getCertificateMaterial().getPublicKey();
			
		} catch ( Exception ex ) {
			debug.trace("klmapi", className, "getPublicKey", ex);
			throw new KLMException ( "CTGKM0581E", ex );
		}
		
		debug.exit("klmapi", className, "getPublicKey");
		
		return pubKey;
	}

	/**
	 * Creates the file and writes one record per alias, in array order, each encrypted under
	 * pubKey. A failure while closing the file is ignored.
	 */
	private void doExportSecretKey ( String[] aliases, PublicKey pubKey, final KLMKeyStore keyStore, String fileName ) throws KLMException {
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream( fileName );
		} catch ( IOException ex ) {
			debug.trace("klmapi", className, "doExportSecretKey", ex);
			throw new KLMException("CTGKM0409E", new Object[] { fileName } );
		}
		
		Crypto crypto = new Crypto( keyStore );
		
		for (String alias : aliases) {
			exportSecretKeyToOutputStream( alias, pubKey, keyStore, fs, crypto );
		}
		
		try {
			fs.close();
		} catch (IOException e) {
			// ignore exception
		}

	}
	
	/**
	 * Appends one record for a secret key to os: a 4-byte length, the tag byte, then a DER body
	 * holding the alias, the key's algorithm name and the key encrypted with pubKey. getSecretKey
	 * reads the records back in this order.
	 */
	private void exportSecretKeyToOutputStream ( String alias, PublicKey pubKey, final KLMKeyStore keyStore, OutputStream os, Crypto crypto ) throws KLMException {
		SecretKey skey = getSecretKey ( alias, keyStore );
		if (skey == null) {
			throw new KLMException("CTGKM0565E", new Object[] { alias } );
		}
		
		
		byte[] cipherkey = crypto.encryptKey(pubKey, skey);
		DerOutputStream derData = new DerOutputStream();
		byte tag;
		try {
			derData.putGeneralString(alias);
			derData.putGeneralString(skey.getAlgorithm());
			derData.putOctetString(cipherkey);
			// The length counts the tag byte plus the DER body. A 60-byte body is written as 00 00
			// 00 3D, then the tag, then the 60 bytes, 65 bytes in all.
			int len = derData.toByteArray().length + 1;
			tag = getDerTag();
			
			os.write( toByte4FromInt( len ) );
			os.write( tag );
			os.write( derData.toByteArray() );
		} catch ( IOException ex ) {
			debug.trace("klmapi", className, "exportSecretKeyToOutputStream", ex);
			throw new KLMException("CTGKM0410E");
		}
	}
	
	/**
	 * Big-endian encoding of an int: 61 gives 00 00 00 3D, and 300 gives 00 00 01 2C.
	 */
	private final byte[] toByte4FromInt( int length ) {
		return new byte[]{
			(byte)( ( length ) >> 24 ),
			(byte)( ( length ) >> 16 ),
			(byte)( ( length ) >> 8 ),
			(byte)( length )
			};
	}
	
	/**
	 * The single tag byte written before every record and compared on import. It is built by
	 * DerValue.createTag from class 0x80, constructed form and number 0.
	 */
	private byte getDerTag() {
		return DerValue.createTag((byte) 0x80, true, (byte) 0);
	}
	
	/**
	 * Loads material by alias alone, with no object-type filter, and uses the first match. A
	 * lookup failure gives CTGKM0581E, no match CTGKM0565E, and material that is not a SecretKey
	 * CTGKM0411E.
	 */
	private SecretKey getSecretKey ( String alias, KLMKeyStore keyStore ) throws KLMException {
		debug.entry("klmapi", className, "getSecretKey");
		SecretKey skey = null;
		KLMKey klmKey = null;
		
		try {
            KLMKey[] arrKlmKey = store.getKeyMaterialByAlias( alias, null ); 
            if (arrKlmKey != null && arrKlmKey.length > 0){
            	klmKey = arrKlmKey[0]; // only the first match is used
            }
		} catch ( Exception ex ) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException ( "CTGKM0581E", ex );
		}
		
		if( klmKey == null )
			throw new KLMException("CTGKM0565E", new Object[] { alias } );
		
		try {
			skey = (SecretKey) klmKey.getKeyMaterial();
		} catch ( ClassCastException ex ) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException( "CTGKM0411E", new Object[] { alias });
		}

		debug.exit("klmapi", className, "getSecretKey");
		return skey;
	}


    /**
     * <p>
     * Export the private keys and certificates for the specified key aliases
     * to the output stream as a PKCS#12 key store.
     * </p>
     *
     * @param keyAliases
     *            The aliases of the private keys to export.
     *
     * @param klmStore
     *            The key store that holds the keys.
     *
     * @param out
     *            The stream to which the PKCS#12 data will be written.
     *
     * @param passphrase
     *            The passphrase used to protect the created keystore entry.
     *
     * @throws KLMException
     *             if the keys or certificates cannot be found or the export
     *             fails.
     */
    private void doExportCertToPkcs12(String[] keyAliases, KLMKeyStore klmStore, PrintStream out, String passphrase)
            throws KLMException {

        debug.entry("klmapi", className, "doExportCertToPkcs12");

        KLMKey[] keys = null;
        List<X509Certificate[]> certList = new ArrayList<X509Certificate[]>();
        List<PrivateKey> privateKeys = new ArrayList<PrivateKey>();

        for (String alias : keyAliases) {
            KLMKey key = null;
            KLMCertificate[] certs = null;

            try {
                // Only the first private-key material found under the alias is used.
                keys = store.getKeyMaterialByAlias(alias, ObjectType.ObjectTypes.PRIVATE_KEY);
                if (keys != null && keys.length > 0) {
                    key = keys[0];
                }

                try {
                    debug.trace("klmapi", className, "getPublicKey",
                            "Call meta data to get certificate, keystore name is " + klmStore.getKeyStoreName()
                                    + "key alias is " + alias);

                    // The certificate is sought by alias in this store first, then by the private
                    // key's UUID. Only that one certificate forms the chain exported for the key.
                    KLMCertificate cert = store.lookupCertificateByAlias(alias, klmStore.getKeyStoreName());
                    if (cert == null && key != null) {
                        cert = store.lookupCertificateByPrivateKey(key.getUUID(), klmStore.getKeyStoreName());
                    }
                    if (cert == null) {
                        certs = new KLMCertificate[0];
                    } else {
                        certs = new KLMCertificate[1];
                        certs[0] = cert;

                        // The lookups return metadata, so the X509 material is fetched separately
                        // by the certificate's alias and attached.
                        KLMCertificate certMaterial = store.getCertificateMaterialByAlias(cert.getAlias());
                        if (certMaterial != null)
                            certs[0].setCertificateMaterial(certMaterial.getCertificateMaterial());
                    }

                } catch (Exception e) {
                    // The inner handler wraps a failure as CTGKM0581E, and the outer handler wraps
                    // it again under the same key.
                    debug.trace("klmapi", className, "getPublicKey", e);
                    throw new KLMException("CTGKM0581E", e);
                }

            } catch (Exception ex) {
                // if any exception occurrs at this point, throw KLMException
                // with
                // CTGKM0581E;

                debug.trace("klmapi", className, "doExportCertToPkcs12", ex);
                throw new KLMException("CTGKM0581E", ex);
            }

            // These checks follow the lookups, so each missing piece gets its own message: no key
            // gives CTGKM0565E, no certificate CTGKM0408E, and non-private material CTGKM0412E.
            if (key == null) {
                throw new KLMException("CTGKM0565E", new Object[] { alias });
            }

            if ((certs == null) || (certs.length == 0)) {
                throw new KLMException("CTGKM0408E", new Object[] { alias });
            }

            PrivateKey priv = null;
            try {
                priv = (PrivateKey) key.getKeyMaterial();

            } catch (ClassCastException e) {
                throw new KLMException("CTGKM0412E", new Object[] { alias });
            }

            X509Certificate[] certificates = new X509Certificate[certs.length];
            for (int i = 0; i < certificates.length; i++) {
                certificates[i] = certs[i].getCertificateMaterial();
            }
            certList.add(certificates);
            privateKeys.add(priv);

        } // end for

        Crypto crypto = new Crypto(klmStore);
        // The passphrase is checked only after every alias has been gathered. By then the caller
        // has already created the output file.
        if (passphrase == null || passphrase.equals("")) {

            throw new KLMException("CTGKM0748E");

        }

        try {

            // Keys, chains and aliases go in as parallel lists in keyAliases order, and the one
            // passphrase protects both the entries and the store written to out. Any failure
            // becomes CTGKM0410E.
            KeyStore result = crypto.exportGroupOfKeys(privateKeys, certList, keyAliases, passphrase.toCharArray());
            result.store(out, passphrase.toCharArray());


        } catch (Exception e) {
            debug.trace("klmapi", className, "doExportCertToPkcs12", e);
            throw new KLMException("CTGKM0410E");

        }
        debug.exit("klmapi", className, "doExportCertToPkcs12");

        return;
    }

    /**
     * Returns the metadata templates for Private Key and Certificate.
     *
     * @param usage
     *            usage for Private Key.
     * @return Array containing Private Key and Certificate metadata templates.
     * @throws KLMException
     */
    private KLMTemplate[] getPrivateKeyTemplates(String usage) throws KLMException {
        APIUtil.validatePrivateKeyUsage(usage);
        KLMTemplate[] template = new KLMTemplate[2];
        TemplateService templateService = ServiceFactory.getTemplateService();

        // The two device-type names tested here select their own key and certificate templates,
        // and every other valid usage gets the defaults. Index 0 is the key template and index 1
        // the certificate template, as the import code reads them.
        if (usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
                || usage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
            template[0] = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
            template[1] = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
        } else {
            template[0] = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
            template[1] = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        }

        return template;
    }

    /**
     * This method actually creates the metadata records for the private key and
     * corresponding certificate(s)
     *
     * @param alias
     *            The user supplied alias.
     * @param privEntry
     *            The PrivateKeyEntry
     * @param klmStore
     *            The key store.
     * @param template
     *            The private key metadata templates
     * @param deviceType
     *            The device type.
     * @throws KLMException
     */
    private void internalImportPrivateKey(String alias, KeyStore.PrivateKeyEntry privEntry, KLMKeyStore klmStore,
            KLMTemplate[] template, KLMDeviceType deviceType) throws KLMException {

        debug.entry("klmapi", className, "internalImportPrivateKey, alias is " + alias);
        Date current = new Date();
        Key key = null;
        Crypto crypto = new Crypto(klmStore);
        boolean protect = crypto.checkCCAFlag();

        if (protect) {
            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "ICSF Protection flag turned on. Key will be imported into PKDS.");
            try {

                Class hwattrClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.RSAKeyHWAttributes");

                Class[] hwattrClassArgs = new Class[] { byte.class, byte.class };
                Constructor hwattrCon = hwattrClass.getConstructor(hwattrClassArgs);

                Object[] hwattrArgs = new Object[] { new Byte((byte) (0)), new Byte((byte) (4)) };

                Object hwAttr = hwattrCon.newInstance(hwattrArgs);

                Class wrapClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.WrapperKey");

                Class attributesClass = java.lang.Class.forName("com.ibm.crypto.hdwrCCA.provider.KeyHWAttributes");
                Class[] wrapClassArgs = new Class[] { PrivateKey.class, attributesClass };
                Constructor wrapCon = wrapClass.getConstructor(wrapClassArgs);
                Object[] wrapArgs = new Object[] { privEntry.getPrivateKey(), hwAttr };

                key = (Key) wrapCon.newInstance(wrapArgs);

            } catch (Exception e) {
                debug.trace("klmapi", className, "internalImportPrivateKey",
                        "Exception occured during setup for import of private key into the PKDS.");
                debug.trace("klmapi", className, "internalImportPrivateKey", e);
                throw new KLMException("CTGKM0599E", e);
            }

        } else
            key = privEntry.getPrivateKey();

        Certificate[] certs = privEntry.getCertificateChain();
        debug.trace("klmapi", className, "internalImportPrivateKey",
                "first cert in cert chain is " + certs[0]);
        Date start = (((X509Certificate) certs[0]).getNotBefore());
        Date expire = (((X509Certificate) certs[0]).getNotAfter());

        // validity in days of the first cert in the chain:
        // take the difference in milliseconds and divide that difference by
        // 1000 (seconds) * 60 (minutes) * 60 (hours) * 24 (days)
        long validity = (expire.getTime() - start.getTime()) / 86400000;
        debug.trace("klmapi", className, "internalImportPrivateKey",
                "get the validity from first certificate " + validity);

        KLMKey klmKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) template[0], current, start, expire);
        String algorithm = key.getAlgorithm();

        // when usage is ds8k or tape volume, it requires RSA key
        if ((deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())
                || (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())) {
            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "The usage is one of ds8k or 3592 families, key algorithm is " + algorithm);
            if (!algorithm.equalsIgnoreCase("RSA")) {
                throw new KLMException("CTGKM0252E", new Object[] { deviceType.getName() });
            }
        }
        if (algorithm.equals("DESede")) {
            algorithm = AlgorithmType.TRIPLE_DES.name();
        } else if (algorithm.startsWith("EC")) {
            algorithm = AlgorithmType.ECDSA.name();
        }

        klmKey.setAlgorithm(algorithm);
        klmKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
        klmKey.setKeyMaterial(key);
        klmKey.setKeyFormat(KeyFormat.PKCS8);
        klmKey.setAlias(alias);
        klmKey.setKeyStoreName(klmStore.getKeyStoreName());
        klmKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());

        klmKey.setHashValue(crypto.calculateHashValue(key));

        APIUtil.recordDigest(key, null, klmKey, null, klmStore);

        debug.trace("klmapi", className, "internalImportPrivateKey",
                "private key metadata is " + klmKey.toString());


        // create the corresponding certificate(s) metadata
        KLMCertificate[] klmCerts = new KLMCertificate[certs.length];

        for (int i = 0; i < certs.length; i++) {
            start = (((X509Certificate) certs[i]).getNotBefore());
            expire = (((X509Certificate) certs[i]).getNotAfter());

            KLMCertificate certTemp = APIUtil.fillInWithCertTemplate((KLMCertificateTemplate) template[1], current,
                    start, expire);

            certTemp.setAlias(alias);
            klmCerts[i] = certTemp;
            klmCerts[i].setKeyStoreName(klmStore.getKeyStoreName());
            klmCerts[i].setKeyStoreUuid(klmStore.getKeyStoreUuid());

            klmCerts[i].setCertificateMaterial(((X509Certificate) certs[i]));

            byte[] hashData = crypto.calculateHashValue(((X509Certificate) certs[i]).getSignature(), "SHA256");
            klmCerts[i].setHashValue(hashData);

            klmCerts[i].setIssuerName(((X509Certificate) certs[i]).getIssuerDN().getName().toString());

            klmCerts[i].setSubjectName(((X509Certificate) certs[i]).getSubjectDN().getName().toString());

            klmCerts[i].setSerialNumber(((X509Certificate) certs[i]).getSerialNumber());

            klmCerts[i].setDigitalSignatureAlgorithm(((X509Certificate) certs[i]).getSigAlgName());

            TKLMUtil.setCertAlgAndLength(klmCerts[i], certs[i].getPublicKey());

            debug.trace("klmapi", className, "internalImportPrivateKey",
                    "certificate metadata is " + klmCerts[i]);
        }

        debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "acquire locks");
        KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock });

        try {
            //  only insert the artifacts into the DB if no exception occurs in that chain parsing scenario
            debug.trace("klmapi", className, "internalImportPrivateKey", "klmcert is "
                    + klmCerts[0] + ", klmkey is " + klmKey);

            kmipStore.createCertificate(klmCerts[0], klmKey, null);

            if (klmCerts.length > 1) {
                for (int i = 1; i < klmCerts.length; i++) {
                    debug.trace("klmapi", className, "internalImportPrivateKey", "klmcerts[" + i
                            + "] is " + klmCerts[i]);
                    kmipStore.createCertificate(klmCerts[i], null, null);
                }
            }

        } catch (TklmDataStoreException e) {
            debug.trace("klmapi", className, "internalImportPrivateKey", e);
            throw e;
        } finally {
            debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "release keyCertWriteLock");
            KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });
        }

        debug.exit("klmapi", className, "internalImportPrivateKey");
    }


	/**
	 * Creates the private-key, public-key and certificate-chain records for one PKCS#12 entry and
	 * stores them in a single locked step. Both keys take their dates from the first certificate's
	 * validity, and every chain certificate gets its own record under the same alias. The device
	 * type resolved from usage is stamped on all records, while a null usage leaves the templates'
	 * type.
	 */
	private void internalImportPrivateKey(String alias, KeyStore.PrivateKeyEntry keyEntry, KLMKeyStore klmKeyStore,
			KLMTemplate[] templates, String usage) throws KLMException {

		debug.entry("klmapi", className, "internalImportPrivateKey, alias is " + alias);

		int devTypeInt = -1;
		KLMDeviceType devType = null;
		// A usage that cannot be resolved fails with CTGKM0599E, carrying the lookup exception as
		// its cause.
		try {
			if (usage != null) {
				devType = APIUtil.getDataStore().lookupDeviceType(usage);
				devTypeInt = devType.getInstanceId();
			}
		} catch (KLMException ex) {
			debug.trace(
					"klmapi",
					className,
					"internalImportPrivateKey",
					"Exception occured during setup for import of private key into the PKDS.");

			debug.trace("klmapi", className, "internalImportPrivateKey", ex);

			throw new KLMException("CTGKM0599E", ex);

		}

		Date currentDate = new Date();

		Crypto crypto = new Crypto(klmKeyStore);

		boolean isProtected = crypto.checkCCAFlag();

		Key privKey = null;

		// With the hardware protection flag set, the private key is wrapped in a hardware
		// provider's wrapper class, built by reflection with fixed attribute bytes. The provider
		// classes are loaded only on this path, and any reflection failure becomes CTGKM0599E.
		if (isProtected) {
			debug.trace("klmapi", className, "internalImportPrivateKey",
					"ICSF Protection flag turned on. Key will be imported into PKDS.");
			try {

				Class hwattrClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.RSAKeyHWAttributes");
				Class[] hwattrClassArgs = { byte.class, byte.class };
				Constructor hwattrCon = hwattrClass.getConstructor(hwattrClassArgs);
				Object[] hwattrArgs = { (byte)0, (byte)4 };
				Object hwAttr = hwattrCon.newInstance(hwattrArgs);

				// Wrap private key with hardware attributes, allows key to be
				// saved in PKDS
				Class wrapClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.WrapperKey");
				Class attributesClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.KeyHWAttributes");
				Class[] wrapClassArgs = { PrivateKey.class, attributesClass };
				Constructor wrapCon = wrapClass.getConstructor(wrapClassArgs);
				Object[] wrapArgs = { keyEntry.getPrivateKey(), hwAttr };
				privKey = (Key) wrapCon.newInstance(wrapArgs);

			} catch (Exception e) {
				debug.trace(
						"klmapi",
						className,
						"internalImportPrivateKey",
						"Exception occured during setup for import of private key into the PKDS.");
				debug.trace("klmapi", className, "internalImportPrivateKey", e);
				throw new KLMException("CTGKM0599E", e);
			}
		} else {
			privKey = keyEntry.getPrivateKey();
		}

		// the whole certificate chain is imported
		Certificate[] certs = keyEntry.getCertificateChain();
		debug.trace("klmapi", className, "internalImportPrivateKey", "first cert in cert chain is " + certs[0]);

		Date startDate = ((X509Certificate) certs[0]).getNotBefore();
		Date expirationDate = ((X509Certificate) certs[0]).getNotAfter();
		PublicKey pubKey = certs[0].getPublicKey();

		long validity = 0;

		// The validity is used only for tracing. Worked example: 31,536,000,000 ms between
		// notBefore and notAfter divided by 86,400,000 gives 365 days.
		validity = (expirationDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

		debug.trace("klmapi", className, "internalImportPrivateKey", "get the validity from first certificate "
				+ validity);

		// Both records are filled from the same template and dates, then told apart by type:
		// PRIVATE_KEY in PKCS8 format and PUBLIC_KEY in X509 format.
		KLMKey klmKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) templates[0], currentDate, startDate,
				expirationDate);

		KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) templates[0], currentDate, startDate,
				expirationDate);

		String algorithm = privKey.getAlgorithm();

		// Workaround: there is mismatch between kmip required key algorithm and
		// Java Key algorithm
		if (algorithm.equals("DESede")) {
			// Java algorithm names are mapped to KMIP names: DESede becomes TRIPLE_DES, and any
			// name starting with EC becomes ECDSA.
			algorithm = AlgorithmType.TRIPLE_DES.name();
		} else if (algorithm.startsWith("EC")) {
			algorithm = AlgorithmType.ECDSA.name();
		}

		klmKey.setAlgorithm(algorithm);

		klmKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
		klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());

		klmKey.setKeyMaterial(privKey);

		klmKey.setAlias(alias);
		klmPubKey.setAlias(alias);
		klmKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
		klmPubKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
		klmKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());

		klmKey.setHashValue(crypto.calculateHashValue(privKey));
		// The public record's hash and digest come from the first certificate's public key, the
		// same key stored as its material.
		klmPubKey.setHashValue(crypto.calculateHashValue(((X509Certificate) certs[0]).getPublicKey()));

		klmPubKey.setKeyMaterial(pubKey);

		klmKey.setKeyFormat(KeyFormat.PKCS8);
		klmPubKey.setKeyFormat(KeyFormat.X509);

		// Add the keyDigest row
		APIUtil.recordDigest(privKey, null, klmKey, null, klmKeyStore);
		APIUtil.recordDigest(((X509Certificate) certs[0]).getPublicKey(), null, klmPubKey, null, klmKeyStore);

		// DS8K and 3592 device families only accept RSA keys
		if (devType != null && (devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
				|| devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())) {
			debug.trace("klmapi", className, "internalImportPrivateKey",
					"The usage is one of ds8k or 3592 families, key algorithm is " + algorithm);

			// The mapped name is compared, so an RSA key passes, while an EC key, already mapped
			// to ECDSA, fails with CTGKM0252E.
			if (!algorithm.equalsIgnoreCase("RSA")) {
				throw new KLMException("CTGKM0252E", new Object[] { devType.getName() });
			}

		}

		// Lengths are derived per key kind. An RSA length is the modulus bit length, for example
		// 2048. A DSA public length is the bit length of Y. An EC length is the curve's field
		// size, for example 256 for P-256.
		if (pubKey instanceof RSAKey) {
			BigInteger bits = ((RSAKey) pubKey).getModulus();
			int bitLen = bits.bitLength();
			klmPubKey.setLength(bitLen);
		} else if (pubKey instanceof DSAKey) {
			BigInteger bits = ((DSAPublicKey) pubKey).getY();
			int bitLen = bits.bitLength();
			klmPubKey.setLength(bitLen);
		} else if (pubKey instanceof ECPublicKey) {
			int keysize = ((ECPublicKey) pubKey).getParams().getCurve().getField().getFieldSize();
			klmPubKey.setLength(keysize);
		}

		if (privKey instanceof RSAKey) {
			BigInteger bits = ((RSAKey) privKey).getModulus();
			int bitLen = bits.bitLength();
			klmKey.setLength(bitLen);
		} else if (privKey instanceof DSAKey) {
			byte[] bits = privKey.getEncoded();
			// length of the whole encoding, not of the key value alone
			klmKey.setLength(bits.length * 8);
		} else if (privKey instanceof ECKey) {
			int keysize = ((ECPrivateKey) privKey).getParams().getCurve().getField().getFieldSize();
			klmKey.setLength(keysize);
		}

		// Without a resolved usage, both records keep the device type set by the template.
		if (devTypeInt != -1) {
			klmKey.setDeviceType(devTypeInt);
			klmPubKey.setDeviceType(devTypeInt);
		}

		debug.trace("klmapi", className, "internalImportPrivateKey", "private key metadata is "
				+ klmKey.toString() + ", public key metadata is " + klmPubKey.toString());

		// store certificate into db
		KLMCertificate[] klmCerts = new KLMCertificate[certs.length];

		for (int i = 0; i < certs.length; i++) {
			startDate = ((X509Certificate) certs[i]).getNotBefore();
			expirationDate = ((X509Certificate) certs[i]).getNotAfter();
			KLMCertificate certTemp = APIUtil.fillInWithCertTemplate((KLMCertificateTemplate) templates[1],
					currentDate, startDate, expirationDate);
			certTemp.setAlias(alias);
			klmCerts[i] = certTemp;
			klmCerts[i].setKeyStoreName(klmKeyStore.getKeyStoreName());
			klmCerts[i].setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());
			klmCerts[i].setCertificateMaterial((X509Certificate) certs[i]);
			byte[] hashData = crypto.calculateHashValue(((X509Certificate) certs[i]).getSignature(), "SHA256");
			klmCerts[i].setHashValue(hashData);
			klmCerts[i].setIssuerName(((X509Certificate) certs[i]).getIssuerDN().getName().toString());
			klmCerts[i].setSubjectName(((X509Certificate) certs[i]).getSubjectDN().getName().toString());
			klmCerts[i].setSerialNumber(((X509Certificate) certs[i]).getSerialNumber());

			if (devTypeInt != -1) {
				klmCerts[i].setDeviceType(devTypeInt);
			}

			// A certificate whose notAfter is not after the current time is stored as NOT_TRUSTED.
			// Other certificates keep the trust value from the template.
			if (!expirationDate.after(currentDate)) {
				klmCerts[i].setTrusted(KLMCertificate.NOT_TRUSTED);
			}

			klmCerts[i].setDigitalSignatureAlgorithm(((X509Certificate) certs[i]).getSigAlgName());

			TKLMUtil.setCertAlgAndLength(klmCerts[i], certs[i].getPublicKey());

			// A usage mask derived from the certificate is set only when one could be computed.
			UsageMask um = TKLMUtil.computeUsageMask((X509Certificate) certs[i]);
			if (um != null) {
				klmCerts[i].setUsageMask(um);
			}

			// set certificate length
			byte[] encodedCert = null;
			// The encoded length is stored for each certificate. An encoding failure aborts the
			// import before any record has been written.
			try {
				encodedCert = ((X509Certificate) certs[i]).getEncoded();
				klmCerts[i].setCertificateLength(Integer.valueOf(encodedCert.length));
			} catch (CertificateEncodingException e) {
				debug.trace("klmapi", className, "internalImportPrivateKey", e);
				throw new KLMException(e);
			}

			debug.trace("klmapi", className, "internalImportPrivateKey",
					"certificate metadata is " + klmCerts[i]);

		}

		debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "acquire locks");
		// Records are written only now, after every certificate has been prepared. The first
		// certificate is stored with both keys, and the rest of the chain without keys.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock });

		try {
			debug.trace("klmapi", className, "internalImportPrivateKey", "klmcert is " + klmCerts[0]
					+ ", klmkey is " + klmKey);
			kmipStore.createCertificate(klmCerts[0], klmKey, klmPubKey);

			// the remaining certificates of the chain are stored without keys
			if (klmCerts.length > 1) {
				for (int i = 1; i < klmCerts.length; i++) {
					debug.trace("klmapi", className, "internalImportPrivateKey", "klmcerts[" + i + "] is "
							+ klmCerts[i]);
					kmipStore.createCertificate(klmCerts[i], null, null);
				}
			}

		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "internalImportPrivateKey", ex);
			throw ex;
		} finally {

			debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });

		}

		debug.exit("klmapi", className, "internalImportPrivateKey");

	}

	// read the import file and decrypt it with the key protector into a secret
	// key map, which maps each alias to its secret key.
	private HashMap getSecretKey(String importfile, PrivateKey privKey, String oldAlias, KLMKeyStore klmKeyStore)
			throws KLMException {

		debug.entry("klmapi", className, "getSecretKey");
		HashMap<String, SecretKey> result = new HashMap<String, SecretKey>();

		FileInputStream fis = null;
		int available = 0;
		byte[] buffer = null;

		try {
			// The file is read in one call sized by available(). An empty file raises CTGKM0414E,
			// which the IOException handlers below do not catch.
			fis = new FileInputStream(importfile);
			available = fis.available();
			if (available == 0) {
				// the import file is empty
				throw new KLMException("CTGKM0414E");
			} else {
				buffer = new byte[available];
				fis.read(buffer);
			}
		} catch (FileNotFoundException ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0415E", new Object[] { importfile });
		} catch (IOException ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0588E", new Object[] { importfile });
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					debug.trace("klmapi", className, "getSecretKey", ex);
				}
			}
		}

		int totalRead = 0;

		try {

			// each entry is a 4-byte big-endian length followed by a DER record
			while (totalRead < available) {
				byte[] lengthba = new byte[4];
				System.arraycopy(buffer, totalRead, lengthba, 0, 4);
				totalRead += 4;
				int length = toIntFromByte4(lengthba);

				// A length of zero or less, or one longer than the bytes left, marks the file as
				// corrupt. Worked example: in a 70-byte file whose first prefix says 61, 61 is
				// within the 66 bytes left, and totalRead becomes 65. With only 3 bytes left after
				// a record, the prefix copy itself fails, and the catch-all turns that into
				// CTGKM0588E.
				if (length <= 0 || length > available - totalRead) {
					throw new Exception("import file are corrupted");
				}

				byte[] derBuf = null;
				// Both branches allocate the same array; only the large branch turns an
				// OutOfMemoryError into CTGKM0588E.
				if (length < 4096) {
					derBuf = new byte[length];
				} else {
					try {
						derBuf = new byte[length];
					} catch (java.lang.OutOfMemoryError ex) {
						debug.trace("klmapi", className, "getSecretKey", ex);
						throw new KLMException("CTGKM0588E", new Object[] { importfile });
					}
				}

				System.arraycopy(buffer, totalRead, derBuf, 0, length);
				totalRead += length;

				if (getDerTag() != derBuf[0]) { // check the der tag
					throw new Exception("import file are corrupted");
				}

				// Decoding skips the tag byte and reads the alias, the algorithm name and the
				// encrypted key, in the order exportSecretKeyToOutputStream wrote them.
				DerInputStream derIs = new DerInputStream(derBuf, 1, length - 1);
				String alias = derIs.getGeneralString();
				String skeyalg = derIs.getGeneralString();
				debug.trace("klmapi", className, "getSecretKey", "Get the secret key alias " + alias
						+ ", secret key alg " + skeyalg);
				byte[] cipherKey = derIs.getOctetString();
				Crypto crypto = new Crypto(klmKeyStore);
				SecretKey secretKey = crypto.decryptSecretKey(cipherKey, skeyalg, privKey);
				// With oldAlias, the scan stops at the first record whose alias matches it
				// ignoring case. Without it every record is kept, and a later record with the same
				// alias replaces an earlier one in the map.
				if (oldAlias != null) {
					if (alias.equalsIgnoreCase(oldAlias)) {
						result.put(alias, secretKey);
						// found secret key
						break;
					}
				} else {
					result.put(alias, secretKey);
				}
			}
		} catch (KLMException ex) {
			throw ex;
		} catch (Exception ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0588E", new Object[] { importfile });
		}

		debug.exit("klmapi", className, "getSecretKey");
		return result;
	}

	/**
	 * Reverses toByte4FromInt: 00 00 00 3D gives 61. The first byte is not masked, so a prefix
	 * starting at 0x80 or above gives a negative length, which the caller rejects as corrupt.
	 */
	private final int toIntFromByte4(byte[] lengthBytes) {

		return (lengthBytes[0] << 24) | (lengthBytes[1] & 0xff) << 16 | (lengthBytes[2] & 0xff) << 8
				| (lengthBytes[3] & 0xff);
	}

	private int internalImportSecretKey(String alias, SecretKey secKey, KLMKeyStore klmKeyStore, String newAlias)
			throws KLMException {

		debug.entry("klmapi", className, "internalImportSecretKey(String, SecretKey, KLMKeyStore, String)");
		int result = 0;
		String targetAlias = null;

		if (newAlias != null) {
			targetAlias = newAlias;
		} else {
			targetAlias = alias;
		}

		// check if the alias exists
		try {

			KLMKey[] klmKeys = store.lookupKeyByAlias(targetAlias, klmKeyStore.getKeyStoreName());
			KLMCertificate klmCert = store.lookupCertificateByAlias(targetAlias, klmKeyStore.getKeyStoreName());

			if ((klmKeys != null && klmKeys.length != 0) || (klmCert != null)) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "internalImportSecretKey", ex);
			result = 2;
		}

		if (result == 0) {

			TemplateServiceImpl templateService = new TemplateServiceImpl();
			KLMKeyTemplate keyTemplate = null;
			try {

				if (secKey.getAlgorithm().equalsIgnoreCase("AES")) {
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
				} else if (secKey.getAlgorithm().equalsIgnoreCase("DESede")) {
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
				} else {
					debug.trace("klmapi", className, "internalImportSecretKey", "secret key algorithm="
							+ secKey.getAlgorithm());
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
					keyTemplate.setKeyAlg(secKey.getAlgorithm());
					keyTemplate.setKeyType(secKey.getAlgorithm() + "Key");
				}
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "internalImportSecretKey", ex);
				result = 2;
				return result;
			}

			if (keyTemplate == null) {
				debug.trace("klmapi", className, "internalImportSecretKey",
						"Cannot get the symmetric key template from database");
				result = 2;
				return result;
			}

			Date currentDate = new Date();
			long currentTime = currentDate.getTime();

			KLMKey resultKey = fillInWithSecretKeyTemplate(keyTemplate, currentDate, currentTime);

			String algorithm = secKey.getAlgorithm();

			// Workaround: there is mismatch between kmip required key algorithm
			// and Java Key algorithm
			if (algorithm.equals("DESede")) {
				algorithm = AlgorithmType.TRIPLE_DES.name();
			} else if (algorithm.startsWith("EC")) {
				algorithm = AlgorithmType.ECDSA.name();
			}

			resultKey.setAlgorithm(algorithm);
			resultKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
			resultKey.setLength(secKey.getEncoded().length * 8);
			resultKey.setAlias(targetAlias);

			Name kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, targetAlias));
			resultKey.addName(kmipName);

			resultKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
			resultKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());

			resultKey.setKeyFormat(KeyFormat.RAW);

			Crypto crypto = new Crypto(klmKeyStore);
			resultKey.setHashValue(crypto.calculateHashValue(secKey));

			// Add the keyDigest row
			APIUtil.recordDigest(secKey, null, resultKey, null, klmKeyStore);

			debug.trace("klmapi", className, "internalImportSecretKey", "secret key metadata is " + resultKey);

			try {
				kmipStore.createKey(resultKey);
				result = 0;
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "internalImportSecretKey", ex);
				result = 2;
			}
		}
		debug.exit("klmapi", className, "internalImportSecretKey");
		return result;
	}


  /**
   * Stores one decrypted secret key and returns 0 when it was created, 1 when a key or certificate
   * already uses the alias, and 2 on any failure. Failures include the lookup, the template, the
   * device type, the lock and the create. The alias is checked before any lock is taken, and only
   * the create runs under the backupRestore read and keyCert write locks.
   */
  private int internalImportSecretKey(String alias, SecretKey secKey,
      KLMKeyStore klmStore, String newAlias,
      String usage) throws KLMException {

    debug.entry("klmapi", className,
        "internalImportSecretKey(String , SecretKey, KLMKeyStore, String, String)");

    int result = 0;
    String targetAlias = null;
    if(newAlias != null) {
      targetAlias = newAlias;
    }else {
      targetAlias = alias;
    }

    try {	 
      KLMKey[] klmKeys = this.store.lookupKeyByAlias(targetAlias,
          klmStore.getKeyStoreName()); 
      KLMCertificate klmCert = this.store.lookupCertificateByAlias(
          targetAlias, klmStore.getKeyStoreName());

      if ( (klmKeys != null && klmKeys.length != 0)  || (klmCert != null) )
        result = 1;
      else
        result = 0;

    }catch(TklmDataStoreException ex) {
      debug.trace("klmapi", className,
          "internalImportSecretKey", ex);
      result = 2;

    }

    if (result == 0) {
      TemplateServiceImpl templateService = new TemplateServiceImpl();
      KLMKeyTemplate keyTemplate = null;
      try {
        // AES and DESede keys get their own templates. Any other algorithm takes the DESede
        // template with its algorithm and type overwritten on that template object; for
        // HmacSHA256, the type becomes "HmacSHA256Key".
        if(secKey.getAlgorithm().
            equalsIgnoreCase("AES")) {
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
        }else if(secKey.getAlgorithm().
            equalsIgnoreCase("DESede")) {
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
        }else {
          debug.trace("klmapi", className,
              "internalImportSecretKey", "secret key algorithm=" +
                  secKey.getAlgorithm());
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
          keyTemplate.setKeyAlg(secKey.getAlgorithm());
          keyTemplate.setKeyType(secKey.getAlgorithm() +
              "Key");
        }
      }catch(KLMException ex) {
        debug.trace("klmapi", className,
            "internalImportSecretKey", ex);
        result = 2;
        return result;
      }
      if(keyTemplate == null) {
        debug.trace("klmapi", className,
            "internalImportSecretKey",
            "Cannot get the symmetric key template from database");
        result = 2;
        return result;
      }    

      int devTypeInt = -1;

      try {
        // A usage that cannot be resolved returns 2. A null usage leaves the template's device
        // type in place.
        if(usage != null) {
          KLMDeviceType devType =
            APIUtil.getDataStore().lookupDeviceType(usage);
          devTypeInt = devType.getInstanceId();
        }
      }catch(KLMException ex){
        debug.trace("klmapi", className,
            "internalImportSecretKey", ex);
        result = 2;
        return result;
      }
      Date currentDate = new Date();
      long currentTime = currentDate.getTime();
      KLMKey resultKey = fillInWithSecretKeyTemplate(keyTemplate,
          currentDate, currentTime);
      String algorithm = secKey.getAlgorithm();
      if (algorithm.equals("DESede")) { 
		algorithm = AlgorithmType.TRIPLE_DES.name();
      } else if (algorithm.startsWith("EC")) {
        algorithm = AlgorithmType.ECDSA.name();
      }

      resultKey.setAlgorithm(algorithm);
      resultKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
      // The length is counted from the encoded bytes: a 32-byte key is recorded as 256 bits.
      resultKey.setLength(secKey.getEncoded().length * 8);
      resultKey.setAlias(targetAlias);

      // A new KMIPName Name
      Name kmipName = new Name(new Name.NameValue(
          Name.NameType.TEXT,targetAlias));
      resultKey.addName(kmipName); //Add new KMIPName to collection

      resultKey.setKeyStoreName(klmStore.getKeyStoreName());
      resultKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());

      resultKey.setKeyMaterial(secKey);
      resultKey.setKeyFormat(KeyFormat.RAW);

      if (devTypeInt != -1) {
        resultKey.setDeviceType(devTypeInt);
      }

      // hash value of the key material
      Crypto crypto = new Crypto(klmStore);
      resultKey.setHashValue(crypto.calculateHashValue(secKey));

      APIUtil.recordDigest(secKey, null, resultKey, null, klmStore);

      try {

        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          "acquire backupRestoreReadLock and keyCertWriteLock");
        // A lock failure returns 2 without an audit, and nothing is stored.
        KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
          KLMLock.keyCertWriteLock });

      }catch(KLMLockException ex) {
        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          ex);
        result = 2;
        return result;
      }

      try {

        debug.trace("klmapi", className,
            "internalImportSecretKey", "secret key metadata is " +
                resultKey);

        try {
          this.kmipStore.createKey(resultKey);
          result = 0;
        }catch(TklmDataStoreException ex) {
          debug.trace("klmapi", className,
              "internalImportSecretKey", ex);
          result = 2;
        }
      }finally {

        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          "release locks");
        KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
        KLMLock.backupRestoreReadLock });

      }
    }

    debug.exit("klmapi", className,
        "internalImportSecretKey");

    return result;

  }
	
	
	/**
	 * Removes a key from each of its groups. Where a group's last active member equals the key's
	 * alias, a new last-active value is written along with the group's version. The value is
	 * cleared when the first id in the group's key list equals that member or the group has a
	 * single key; otherwise the same value is written back.
	 */
	private void deleteKeyGroupEntry(KLMKey klmKey) throws KLMException {
		GroupServiceImpl groupService = new GroupServiceImpl();
		Collection<String> groups = klmKey.getKeyGroupIDs();
		debug.trace("klmapi", className,
				"deleteKeyGroupEntry", "get key group ids");
		if (groups != null && groups.size() > 0) {
			Iterator it = groups.iterator();
			while (it.hasNext()) {
				String groupId = (String) it.next();
				debug.trace("klmapi", className,
						"deleteKeyGroupEntry", "get key group id"+groupId);
				KLMKeyGroup keyGroup = new KLMKeyGroup();
				keyGroup.setUuid(groupId);
				KLMKeyGroup group = (KLMKeyGroup) groupService.getGroup(keyGroup);
				debug.trace("klmapi", className,
						"deleteKeyGroupEntry", "get the group fromd database "+group);
				String lastActiveKey = group.getLastActiveMember();
				List keyIds = group.getKeyIDs();
				KLMKeyGroup updatedGroup = null;
				if(lastActiveKey != null &&
						lastActiveKey.equals(klmKey.getAlias())){
					if(keyIds.get(0).equals(lastActiveKey)) {
						debug.trace("klmapi", className,
								"deleteKeyGroupEntry", 
								"last active key is the first key in group");
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember("");
						updatedGroup.setVersion(group.getVersion());
					}else if(keyIds.size() == 1) {
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember("");
						updatedGroup.setVersion(group.getVersion());
					}else{
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember(lastActiveKey);
						updatedGroup.setVersion(group.getVersion());
					}
				}
				
				// Membership is removed before the group record is updated. The update carries the
				// version read above.
				groupService.deleteGroupEntry(klmKey,keyGroup);
				if(updatedGroup != null) {
					debug.trace("klmapi", className,
							"deleteKeyGroupEntry", "update group "+updatedGroup);
					this.store.updateGroup(group.getUuid(), updatedGroup);
				}
			}
		}else {
			debug.trace("klmapi", className,
					"deleteKeyGrouspEntry", 
					"this key does not belong to any key group");
		}
	}
	
  /**
   * Returns the DESede symmetric template when the compatibility attribute read here is "true" in
   * any case. Otherwise, including when the attribute is absent, it returns the AES template.
   */
  private KLMKeyTemplate getSymKeyTemplate() throws KLMException {
    ConfigServiceImpl configService = new ConfigServiceImpl();
    String compt = (String) configService.getAttributeValue(
        "zOSCompatibility");
    boolean useAES = true;

    // check the configuration.
    if (compt != null) {
      if (compt.equalsIgnoreCase("true")) {
        debug.trace("klmapi", className,
            "getSymKeyTemplate", "zOSCompatibility is set to true");
        useAES = false;

      } else {
        useAES = true;

      }

    } else {
      debug.trace("klmapi", className,
          "getSymKeyTemplate", "zOSCompatibility is not in config file");

    }

    // load the template.
    TemplateServiceImpl templateService = new TemplateServiceImpl();

    if (useAES) {
      return (KLMKeyTemplate) templateService.getTemplate(
          "KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
    } else {
      return (KLMKeyTemplate) templateService.getTemplate(
          "KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
    }
  }
	
	/**
	 * Counts keys in a group after checking Key_List on the group's device type. The prefix is
	 * passed through to the store unchanged.
	 */
	@Override
	public int getKeyCountInGroup(KLMUserSession user, String groupUuid, String prefix)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getKeyCountInGroup");

	  	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
	  	int devTypeInt = group.getDeviceType();
			KLMDeviceType dType = new KLMDeviceType();
    	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		
		debug.trace("klmapi", className,
				"getKeyCountInGroup", "groupUuid="+groupUuid+", prefix="+prefix);
		int count = this.store.getKeyCountInGroup(groupUuid, prefix);
		debug.serviceExit("klmapi", className,
				"getKeyCountInGroup");
		return count;
	}

	/**
	 * Counts keys in a store, filtered by optional key type, state, alias prefix and device type.
	 * A named device type must pass Key_List. Otherwise the count covers all device types the
	 * caller may list, and 0 is returned when there are none.
	 */
	@Override
	public int getKeyCountInStore(KLMUserSession user, String storeName, String keyType, 
			Integer keyState, String prefix, String deviceType)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getKeyCountInStore(KLMUserSession, String, String, " +
				"String, String, String, key type="+keyType+", key state="+
				keyState+", prefix="+prefix+", device type="+deviceType);

			Collection<String> deviceTypeCol = new ArrayList<String>();
    	if(deviceType != null) {
    		KLMDeviceType dType = new KLMDeviceType();
    		dType.setName(deviceType);
    		KLMResource res = new KLMDeviceTypeObject(dType);
    		authService.checkPermission(user, KLMOperation.Key_List, res);
    		deviceTypeCol.add(deviceType);
    	}else {
    		Collection<KLMResource> res = 
    			authService.getAccessibleResources(user, KLMOperation.Key_List);
    		if(res == null || res.isEmpty()) 
    			return 0;
    		Iterator it = res.iterator();
    		while(it.hasNext()) {
    			KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject)it.next();
    			deviceTypeCol.add(dtobj.getDeviceType().getName());
    		}
    		debug.trace("klmapi", className,
    				"getKeyCountInStore(KLMUserSession, String, String, " +
    				"String, String, String)", 
    				"accessible keys' device types are"+deviceTypeCol);
    	}
    	
		int[] keyStates = null;
		// A null state, or any negative one, means no state filter.
		if (keyState != null) {
			if(keyState.intValue() > -1) {//Valid key state
			keyStates = new int[1];
			keyStates[0] = keyState;
			}
		}
		String[] keyTypes = null;
		// "secretkey" and "privatekey", in any case, map to SYMMETRIC_KEY and PRIVATE_KEY. Any
		// other value fails with CTGKM0742E, and only after the permission checks.
		if(keyType != null) {
			if(keyType.equalsIgnoreCase("secretkey")) {
				keyTypes = new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}else if(keyType.equalsIgnoreCase("privatekey")) {
				keyTypes = new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}else {
				throw new KLMException("CTGKM0742E",
						new Object[]{keyType});
			}
		}
		
		debug.trace("klmapi", className,
				"getKeyCountInStore", "calls store.getKeyCountInKeyStore" +
				"(storeName, prefix, keyStates, " +
						"keyTypes, new String[] {deviceType});");
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		int result = this.store.getKeyCountInKeyStore(storeName, prefix,
				keyStates, keyTypes, deviceTypes);
		debug.serviceExit("klmapi", className,
				"getKeyCountInStore(KLMUserSession, String, String, "+
				"String, String, String)");
		return result;
	}

	/**
	 * Lists up to numOfKeys keys of a group after Key_List on its device type. A count of 0
	 * returns an empty list without a query, but only after the permission check.
	 */
	@Override
	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int numOfKeys) throws KLMException {
		debug.trace("klmapi", className,
				"getKeysInGroup", "group uuid="+groupUuid+", prefix="+
				prefix+", num of keys="+Integer.toString(numOfKeys));

    	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
    	int devTypeInt = group.getDeviceType();
		KLMDeviceType dType = new KLMDeviceType();
  	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		if(numOfKeys == 0) return new ArrayList(0);
		return this.store.searchKeysInGroup(groupUuid, prefix,
				numOfKeys);
	}

	/**
	 * Paged form of the group listing, with the same permission rule and the same shortcut for a
	 * count of 0. needCount and cntHolder are passed to the store with the page bounds.
	 */
	@Override
	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int offset, int numOfKeys, boolean needCount, 
			CountHolder cntHolder) throws KLMException {
		debug.trace("klmapi", className,
				"getKeysInGroup", "group uuid="+groupUuid+", prefix="+
				prefix+", num of keys="+Integer.toString(numOfKeys));

    	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
    	int devTypeInt = group.getDeviceType();
		KLMDeviceType dType = new KLMDeviceType();
  	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		if(numOfKeys == 0) return new ArrayList(0);
		return this.store.searchKeysInGroup(groupUuid, prefix,
				offset, numOfKeys,
				needCount, cntHolder);
	}

	@Override
	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			KLMTemplate keyTemplate, KLMKeyStore keyStore)
	throws KLMException {
		// This method is not supported.
		throw new UnsupportedOperationException();
		
	}

	/**
	 * Generates one key named keyPrefix, or a range of keys when keyPrefix is written as prefix
	 * and start, a hyphen, then end, optionally into an existing group. A single alias may be at
	 * most 12 characters. Every alias must be unused in the store, and the first one in use fails
	 * with CTGKM0596E. Material is generated before the locks are taken, and genKeys stores the
	 * keys.
	 */
	@Override
	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			String keyGroupID, String keyPrefix, KLMKeyStore keyStore)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"generateKey");
		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						keyStore.toString(),
						ex);
			throw ex;
		}
		// The group must exist (CTGKM0562E). This is checked before the usage is validated and
		// before permission is checked.
		if (keyGroupID != null) {
			GroupServiceImpl groupService = new GroupServiceImpl();
			KLMKeyGroup groupTemplate = new KLMKeyGroup();
			groupTemplate.setUuid(keyGroupID);
			KLMGroup group = groupService.getGroup(groupTemplate);
			if (group == null) {
				KLMException ex = new KLMException("CTGKM0562E",
						new Object[] { keyGroupID });
				APIUtil.
					auditKeyMgmtEventFailure(this,
							"addKeyStoreEntry",
							keyPrefix,
							keyStore.toString(),
							ex);
				throw ex;
			} else {
				debug.trace("klmapi", className,
						"generateKey", "found the group "+group);
			}
		}
		// The name is uppercased before validation, so the type lookup and permission check use
		// the uppercase form.
		applicationName = applicationName.toUpperCase();
		APIUtil.validateSecretKeyUsage(applicationName);

    	KLMDeviceType devType = APIUtil.getDataStore().lookupDeviceType(applicationName);
    	int devTypeInt = devType.getInstanceId();
		KLMResource res = new KLMDeviceTypeObject(devType);
		authService.checkPermission(user, KLMOperation.Key_Create, res);

		// The resolved type from this second validation sets the device type of the new metadata.
		KLMDeviceType deviceType = APIUtil.validateSecretKeyUsage(applicationName);
		if (keyPrefix == null) {
			KLMException ex = new KLMException("CTGKM0560E",
					new Object[] {
					pr.getString("CTGKM0512I") });
			APIUtil.
							auditKeyMgmtEventFailure(this,
        			                                         "addKeyStoreEntry",
                                                 keyPrefix,					
                                                 keyStore.toString(),
                                                 ex);
			throw ex;
		}
		// For a range, parseAlias already stores the range end as the prefix's counter offset.
		// That happens before the existence check below and before any key is created.
		String[] aliases = parseAlias(keyPrefix, "generate");
		for (int i = 0; i < aliases.length; i++) {
			debug.trace("klmapi", className,
					"generateKey", "get alias[" + i + "] = " + aliases[i]);
		}
		// Worked example: "abcdefghijklm", 13 characters, fails with CTGKM0595E. Ranges skip this
		// length check.
		if (isAlias(keyPrefix) && aliases[0].length() > 12) {
			KLMException ex = new KLMException("CTGKM0595E");
			APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						keyStore.toString(),
						ex);
			throw ex;
		}
		KLMKeyStore klmStore = APIUtil.getKeyStore(this.store, keyStore);
		for (int i = 0; i < aliases.length; i++) {
			String existingAlias = APIUtil.getExistingAlias(this.store,
					klmStore, aliases[i]);
			if (existingAlias != null) {
				KLMException ex = new KLMException("CTGKM0596E",
						new Object[] { existingAlias, klmStore.getKeyStoreName() });
				APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						klmStore.getKeyStoreName(),
						ex);
				throw ex;		 
			}
		}
		KLMKey[] klmKeys = constructKLMKeys(aliases, klmStore,deviceType.getInstanceId());
		SecretKey[] keys = doGenBatchSecretKey(klmKeys.length, klmKeys[0].getAlgorithm(),klmKeys[0].getLength() , klmStore);
		KeyOpStatus status = null;
		debug.trace("KLMLOCKS", className,"generateKey", "acquire locks");
		if(keyGroupID == null) {
			KLMLock.backupRestoreReadLock.tryLock();
		}else {
			KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
         KLMLock.groupReadLock});
		}
		try {
      for (int i = 0; i < klmKeys.length; i++) {
          klmKeys[i].setKeyMaterial(keys[i]);
        if (keyGroupID != null) {
		  ArrayList<String> groupIds = new ArrayList<String>();
          groupIds.add(keyGroupID);
          klmKeys[i].setKeyGroupIDs(groupIds);
        }
        // The type found by looking up the uppercased name replaces the one set by
        // constructKLMKeys whenever it is not -1.
        if (devTypeInt != -1) {
        	klmKeys[i].setDeviceType(devTypeInt);
        }
      }
      status = genKeys(klmKeys, klmStore, keyGroupID);
		}finally {
			debug.trace("KLMLOCKS", className,"generateKey", "release locks");
			if(keyGroupID == null) {
				KLMLock.backupRestoreReadLock.unlock();
			}else {
				KLMLock.unlock(
						new KLMLock[] {KLMLock.groupReadLock, KLMLock.backupRestoreReadLock});
			}
		}
		debug.serviceExit("klmapi", className,
				"generateKey");
		return status;
	}



	/**
	 * Lists up to numOfKeys keys of a store, filtered as in getKeyCountInStore. Returns null when
	 * the caller may list no device type, and an empty list for a count of 0 after the permission
	 * checks.
	 */
	@Override
	 public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix, int numOfKeys, String deviceType)
	throws KLMException {
		debug.serviceEntry("klmapi", className, "getKeysInStore" + " key type=" + keyType + ", key state=" + keyState + ", prefix=" + prefix + "numOfKeys=" + numOfKeys + " device type=" + deviceType);
		int [] keyStates = null;
		if (keyState != null && keyState.intValue() > -1)
			{
			keyStates = new int[1];
			keyStates[0] = keyState;
			}
		String[] keyTypes = null;

		//authorization check on key list operation resource device types
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user,
					KLMOperation.Key_List,
					res);
			deviceTypeCol.add(deviceType);
		}
		else {
			Collection <KLMResource> res = authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			if (res == null || res.isEmpty()) {
				//return no keys if user has no list permissions on any device types
				return null;
			}
			else {
				//if user has list permissions on some devices type, collect them
				//in an array list
				Iterator it = res.iterator();
				while (it.hasNext()){
					KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject) it.next();
					deviceTypeCol.add(dtobj.getDeviceType().getName());
				}
			}
		}

		//short cut
		if (numOfKeys == 0) {
			return new ArrayList(0);
		}

		if (keyType != null) {
			if (keyType.equalsIgnoreCase("secretkey")) {
				keyTypes =  new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}
			else if (keyType.equalsIgnoreCase("privatekey"))
			{
				keyTypes =  new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}
			else {
				//invalid key type specified
				throw new KLMException("CTGKM0742E", new Object [] {keyType});
			}
		}

		//get accesible device type list.
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		debug.trace("klmapi", className, "getKeysInStore(KLMUserSession, String, String, String, String, String)","accessible keys' device types are" +
				deviceTypeCol );
		String [] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		List result = store.searchKeysInKeyStoreUsingAliasPattern(storeName, prefix, keyStates, keyTypes, numOfKeys, deviceTypesArray);


		debug.serviceExit("klmapi", className, "getKeysInStore");

		return result;
	}

	/**
	 * Checks operation on each relevant device type of the given entries, each distinct type once.
	 * Worked example: entries with types [3], [3] and [5] check type 3 and then type 5. For an
	 * entry with several types, only indexes whose alias equals the given alias, ignoring case,
	 * are checked. The first refusal propagates.
	 */
	private void checkPermission(KLMUserSession user,
			KLMKey[] keys, String alias, KLMOperation operation)
	throws KLMAuthorizationException {

		ArrayList<Integer> permitted = new ArrayList<Integer>();
		for (int i = 0; i < keys.length; i++) {
			List<Integer> devTypeInt = keys[i].getDeviceTypes();
			if (devTypeInt.size() == 1) {

				KLMDeviceType dType = new KLMDeviceType();
				//get the first one, as the list must have only one element
				Integer instanceID = devTypeInt.get(0);
				dType.setInstanceId(instanceID);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				if (permitted.indexOf(instanceID) < 0) {
					//check once
					authService.checkPermission(user,
							operation,
							(KLMResource) dtypeObj);
					permitted.add(instanceID);
				}
			} else {
				//check the device type of each entry whose alias matches
				for (int j = 0; j < devTypeInt.size(); j++) {
					if (alias.equalsIgnoreCase( keys[i].getAliases().get(j))) {
						KLMDeviceType dType = new KLMDeviceType();
						Integer instanceID = devTypeInt.get(j);
						dType.setInstanceId(instanceID);
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						if (permitted.indexOf(instanceID) < 0) {
							//check once
							authService.checkPermission(user,
									operation,
									(KLMResource) dtypeObj);
							permitted.add(instanceID);
						}
					}
				}
			}
		}
	}

	private void checkImportPermission(KLMUserSession user,
			KLMKey[] keys, String alias)
	throws KLMAuthorizationException {
		checkPermission(user, keys, alias, KLMOperation.Key_Import);
	}

	private void checkExportPermission(KLMUserSession user,
			KLMKey[] keys, String alias)
	throws KLMAuthorizationException {
		checkPermission(user, keys, alias, KLMOperation.Key_Export);
	}

	/**
	 * Decides whether the caller may see a key, trimming a key with several types down to what is
	 * visible. A key with no device types needs DestroyedObj_List, and a single-type key needs
	 * Key_List on its type. For several types, each index the caller may list is kept: with types
	 * [2, 7] and rights on 7 only, the alias, store UUID and type at index 1 survive. If none
	 * survive, the last refusal is thrown.
	 */
	private KLMKey checkSearchPermission(KLMUserSession user, KLMKey result) throws KLMAuthorizationException {
		debug.entry("klmapi", className, "checkSearchPermission, key is" + result);
		List<Integer> devTypeInt = result.getDeviceTypes();
		debug.trace("klmapi", className, "checkSearchPermission", "key device types are" + devTypeInt);
		debug.trace("klmapi", className, "checkSearchPermission", "key aliases are" + result.getAliases());
		debug.trace("klmapi", className, "checkSearchPermission", "keystore names are" + result.getKeyStoreNames());
		if (devTypeInt == null || devTypeInt.isEmpty()) {
			//a key without device types needs the destroyed object list permission
			authService.checkPermission(user,
					KLMOperation.DestroyedObj_List,
			                                (KLMResource) null);
			return result;
		}
		if (devTypeInt.size() == 1) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(devTypeInt.get(0));
			Integer instanceID = devTypeInt.get(0);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user,
					KLMOperation.Key_List,
					(KLMResource) dtypeObj);
		} else {
			//keep only the entries whose device type the user may list

			KLMAuthorizationException ex = null;
			ArrayList<String> aliases = new ArrayList<String>();
			ArrayList<Integer> deviceTypes = new ArrayList<Integer>();
			ArrayList<String> ksNames = new ArrayList<String>();
			ArrayList<String> ksUuids = new ArrayList<String>();
			for (int j = 0; j < devTypeInt.size(); j++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(j));
				Integer instanceID = devTypeInt.get(j);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				try {
					authService.checkPermission(user,
							KLMOperation.Key_List,
							(KLMResource) dtypeObj);
					aliases.add(result.getAliases().get(j));
					// Store names for kept entries are all taken from index 0 of the key's
					// store-name list. The other lists are read at the matching index.
					ksNames.add(result.getKeyStoreNames().get(0));
					ksUuids.add(result.getKeyStoreUuids().get(j));
					deviceTypes.add(result.getDeviceTypes().get(j));
				} catch (KLMAuthorizationException e) {
					ex = e;
				}
			}
			if (aliases.isEmpty()) {
				debug.exit("klmapi", className, "checkSearchPermission, key is" + result);
				throw ex;
			}
			result.setAliases(aliases);
			result.setKeyStoreNames(ksNames);
			result.setDeviceTypes(deviceTypes);
			result.setKeyStoreUuids(ksUuids);
		}
		debug.exit("klmapi", className, "checkSearchPermission, key is" + result);
		return result;
	}

	/**
	 * Counts devices referencing a key by the template's alias and device type, with no permission
	 * check.
	 */
	@Override
	public int countDevicesReferencingKey(KLMUserSession user, KLMKey keyTemplate)
	throws KLMException {
		String methodName = "countDevicesReferencingKey()";
		debug.serviceEntry("klmapi", className, methodName);

		int result = 0;

		try {
			String keyAlias = keyTemplate.getAlias();
			int deviceTypeId = keyTemplate.getDeviceType();
			DataStoreLocal dataStore = APIUtil.getDataStore();
			result = dataStore.countDevicesReferencingKey(keyAlias, deviceTypeId); 
		} catch (KLMException e) {
			debug.serviceExit("klmapi", className, 
					"countDevicesReferencingKey", "Error searching devices for key: " + e.getMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", className, methodName);
		}
		return result;
	}

	/**
	 * Returns a key by UUID, with its material attached, after a Key_List check. Destroyed keys
	 * and keys without a store name come back without material. A key whose material cannot be
	 * found raises ItemNotFoundException with CTGKM3040E.
	 */
	@Override
	public KLMKey getKeyWithKeyMaterial(KLMUserSession user,
			String UUID) throws KLMException {
		debug.serviceEntry("klmapi", className, "getKeyWithKeyMaterial");
		KLMKey result = null;
		try {
			result = this.kmipStore.getKey(UUID,
					KmipEntityInterface.LOOKUP_TYPE.UUID.name());
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "searchKey(String)", ex);
			
			authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			
			throw ex;
		}
		if (result != null) {
			debug.trace("klmapi", className, "getKeyWithKeyMaterial(KLMUserSession user, String UUID)", result.toString());
			result = checkSearchPermission(user, result);
			int state = result.getState();
			if (state == KeyState.DESTROYED || state == KeyState.DESTROYED_COMPROMISED)
			{
				//destroyed keys does not have key material
				return result;
			}
		}
		String keyStoreName = result.getKeyStoreName();
		if (keyStoreName == null) {
			return result;
		}
		// Material is fetched by alias and object type, and the first match is attached to the
		// returned key.
		KLMKey[] arrKlmKey = this.store.getKeyMaterialByAlias(result
				.getAlias(), result.getObjectType()
				.getObjectType());
		KLMKey klmkeyWithKey = null;
		if (arrKlmKey != null && arrKlmKey.length > 0) {
			klmkeyWithKey = arrKlmKey[0];
		}

		if (klmkeyWithKey == null) {
			throw new ItemNotFoundException("CTGKM3040E",
					new Object[] { UUID });
		}

		result.setKeyMaterial(klmkeyWithKey.getKeyMaterial());

		/*
		 * Clear the simulated fresh attribute when
		 * the key material is read by a user that is
		 * not a KMIP user.
		 */

		if ((!(user instanceof KMIPUserSession)) &&
				(result.getFreshYesNo()))
			{
				// Only the stored attribute is set to "false"; the returned object keeps its
				// current fresh value. KMIP sessions leave the flag untouched.
				Attribute fresh = new CustomServer(
						Attribute.Types.FRESH_SIMULATION.getName(), "false");

				this.kmipStore.modifyAttribute(
						result.getObjectType().getObjectType(),
						UUID, fresh);
			}

		debug.serviceExit("klmapi", className, "getKeyWithKeyMaterial");

		return result;
	}

	/**
	 * KMIP register of caller-supplied key material. keyFormat overrides the format that would
	 * otherwise be chosen from the object type.
	 */
	@Override
	public KLMKey register(KLMUserSession user, ObjectType.ObjectTypes objectType,
			Key key, 
			int keyFormat, Attribute[] attrs,
			Name[] templateNames, KLMKeyStore ks,
			String applicationName,
			ArrayList<Attribute> serverSuppliedAttrs, byte [] digestableBytes) throws KLMException {
		String methodName =
			"register(KLMUserSession, Key, Attribute[], String[], KLMKeyStore, String)";
		debug.serviceEntry("klmapi", className, methodName);

		KLMKey klmKey = (KLMKey) createRegisterCryptoObject(user, key, keyFormat,
				attrs, templateNames, ks, applicationName, OperationType.REGISTER.ordinal(), objectType,
				serverSuppliedAttrs, digestableBytes);

		debug.serviceExit("klmapi", className, methodName);
		return klmKey;
	}


	@Override
	public SecretData registerSecretData(KLMUserSession user,
			byte[] keyBytes, Attribute[] attrs, 
			Name[] templateNames, KLMKeyStore ks,
			String applicationName,
			Integer secretDataType,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String methodName =
			"registerSecretData(KLMUserSession, byte[], Attribute[], String[], KLMKeyStore, String, Integer)";
		debug.serviceEntry("klmapi", className, methodName);

		SecretDataSecretKey key = null;
		// The bytes are wrapped, with their secret-data type, in a SecretDataSecretKey. Null bytes
		// register an object without a value.
		if (keyBytes != null)
			{
			key = new SecretDataSecretKey(secretDataType,  keyBytes);
			}

		SecretData secretData = (SecretData)createRegisterCryptoObject(user, key,
				attrs, templateNames, ks, applicationName, OperationType.REGISTER.ordinal(),
				ObjectType.ObjectTypes.SECRET_DATA, serverSuppliedAttrs, null);

		debug.serviceExit("klmapi", className, methodName);
		return secretData;
	}

	private KMIPObject createRegisterCryptoObject(KLMUserSession context,
			Object inKey, Attribute[] attrs, Name[] templateNames, 
			KLMKeyStore keystore,
			String applicationName, int operation, ObjectType.ObjectTypes objectType,
			ArrayList<Attribute> serverSuppliedAttrs, byte [] digestableBytes)
	throws KLMException {
		// Passes a key format of -1, so the format is later chosen from the object type.
		return createRegisterCryptoObject(context,
				inKey,
				-1,
				attrs,
				templateNames,
				keystore,
				applicationName,
				operation,
				objectType,
				serverSuppliedAttrs,
				digestableBytes);
	}


	/**
	 * Shared body of KMIP create and register for keys and secret data. It validates the usage and
	 * an optional key group, merges and checks attributes, and builds the KMIP object. It then
	 * sets the owner, usage limits and dates, generates material for create or checks the supplied
	 * material for register, and stores the result under the backupRestore read lock.
	 */
	private KMIPObject createRegisterCryptoObject(KLMUserSession context, Object inKey,
			int keyFormat, Attribute[] attrs, Name[] templateNames,
			KLMKeyStore keystore, String applicationName, int operation,
			ObjectTypes objectType, ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes)
			throws KLMException {

		String methodName = "createRegisterCryptoObject(Key, Attribute[], String[], KLMKeyStore, String, int, ObjectTypes, Integer)";
		Key jceKey = null;
		SecretDataSecretKey sdsk = null;
		String alias = null;
		byte[] keyBytes = null;

		debug.serviceEntry("klmapi", className, methodName, (Object[]) attrs);

		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keystore.toString(), ex);
			throw ex;
		}

		boolean isGroup = false;
		String keyGroupName = null;
		KLMKeyGroup theKeyGroup = null;
		KLMDeviceType deviceType = null;

		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.PUBLIC_KEY)
			|| (objectType == ObjectTypes.SYMMETRIC_KEY)) {
			
			keyGroupName = KmipApiUtil.getKeyGroupName(attrs, context);
			debug.trace("klmapi", className, methodName, "KeygroupName= " + keyGroupName);
			if (keyGroupName != null) {
				// Look up the requested key group; it must already exist.
				KLMKeyGroup klmGrp = new KLMKeyGroup();
				klmGrp.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
				klmGrp.setGroupName(keyGroupName);
				
				DeviceService devService = ServiceFactory.getDeviceService();
				// The group is looked up by name and by the type of the session's device group, so
				// a request naming a group must come with DeviceMetadata credentials. An unknown
				// device group searches with type -1.
				KLMDeviceType devType = devService.lookupDeviceType(context,((DeviceMetadata)context.getCreds()).getDeviceGroup());
				if(devType != null){
					int devTypeInt = devType.getInstanceId();
					klmGrp.setDeviceType(devTypeInt);
				} else {
					klmGrp.setDeviceType(-1);
				}
				
				GroupService grpService = ServiceFactory.getGroupService();
				theKeyGroup = (KLMKeyGroup) grpService.getGroup(context,klmGrp);
	
				if (theKeyGroup == null) {
					throw new InvalidKeyGroupNameException(keyGroupName);
				}//if

				// Registering into a group needs material, because register cannot generate any; a
				// request without it fails with CTGKM1562E.
				if ((operation == OperationType.REGISTER.ordinal()) && (inKey == null)) {
					// register requires a key (no way to generate) so throw
					// exception
					throw new InvalidFieldException("CTGKM1562E");
				}
				isGroup = true;
			} //if

			// Symmetric keys need a secret-key usage, private and public keys a private-key usage,
			// and every other object type a secret-data usage.
			if(objectType == ObjectTypes.SYMMETRIC_KEY){
				deviceType = APIUtil.validateSecretKeyUsage(applicationName);
			} else {
				deviceType = APIUtil.validatePrivateKeyUsage(applicationName);
			}

		} else {
			deviceType = APIUtil.validateSecretDataUsage(applicationName);
		}//if

		
		// let's process the attributes now, starting with the templated ones.
		
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(operation, objectType.ordinal());
		// Every merged attribute name must be allowed for this operation and object type.
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, operation, context);

		// Create adds the default simulation attributes when they are not given.

		if(operation == OperationType.CREATE.ordinal() ) {
			if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
				givenStuff.getList().add(new FreshSimulation(true));
				givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}
			if (!givenAttrs.contains(Attribute.Types.RNG_SIMULATION.getName())) {
				// The RNG value is an encoded literal kept as written; rekey attaches the same
				// literal to its new key.
				givenStuff.getList().add(new RNGSimulation("QgDZAQAAABBCANoFAAAABAAAAAEAAAAA"));
				givenStuff.getSet().add(Attribute.Types.RNG_SIMULATION.getName());
			}
		}
		
		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.SECRET_DATA) 
				|| (objectType == ObjectTypes.PUBLIC_KEY)  || (objectType == ObjectTypes.SYMMETRIC_KEY)) {

			// a register without key material marks the key value as not present
			if (!givenAttrs.contains(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) 
					&& (inKey == null) && (operation == OperationType.REGISTER.ordinal()) ) {
				// A register without material adds a key-value-present flag of false, unless the
				// caller supplied that attribute.
				givenStuff.getList().add(new KeyValuePresentSimulation(false));
				givenStuff.getSet().add(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName());
			}
		}

		KMIPObject kmipObject = KmipApiUtil.processKmipObject(objectType.ordinal(), givenStuff.getList().toArray(new Attribute[0]));

		debug.trace("klmapi", className, methodName, "starting object" + kmipObject);
		KmipApiUtil.setValidatedActivationDate(kmipObject);

		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		//Set Creator and Owner
		Object creds = null;

		if (context != null) {
			creds = context.getCreds();
		}//if

		// String credentials set both owner and creator. A client user sets the owner to its
		// client UUID and the creator to the session user name. A KMIP session with a certificate
		// UUID then replaces the owner with the first client related to that certificate.
		if ((creds != null) && (creds instanceof String)) {
			kmipObject.setCreatedBy((String) creds);
			kmipObject.setOwner((String) creds);
		} else if ((creds != null) && (creds instanceof KLMClientUser)) {
			KLMClientUser appUser = (KLMClientUser) creds;
			kmipObject.setOwner(appUser.getClientUUID());
			kmipObject.setCreatedBy(context.getUsername());
		}//

		if (context instanceof KMIPUserSession) {
			String certUUID = ((KMIPUserSession) context).getCertUUID();

			if (certUUID != null) {
				Collection<KLMClientKeyCertRelation> clients = store
						.searchClientKeyCertRelationByKeyCert(certUUID);
				if ((clients != null) && (clients.iterator().hasNext())) {
					KLMClientKeyCertRelation client = clients.iterator().next();
					kmipObject.setOwner(client.getClientUUID());
				}
			}//if
		}

		// The permission checked later is KMIP_Create for create and KMIP_Register for register.
		KLMOperation op = operation == OperationType.CREATE.ordinal() ? KLMOperation.KMIP_Create
				: KLMOperation.KMIP_Register;

		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.PUBLIC_KEY) || (objectType == ObjectTypes.SYMMETRIC_KEY)) {
			((KLMKey) kmipObject).setDeviceType(deviceType.getInstanceId());
		} else if (objectType == ObjectTypes.SECRET_DATA) {
			((com.ibm.tklm.common.vobjects.kmip.SecretData) kmipObject).setDeviceType(deviceType
					.getInstanceId());
		}

		if ((objectType == ObjectTypes.PRIVATE_KEY)  || (objectType == ObjectTypes.PUBLIC_KEY) || (objectType == ObjectTypes.SYMMETRIC_KEY)){
			UsageMask usageMask = kmipObject.getUsageMask();
			// usage mask is required for asymm and symmkeys
			if (usageMask == null) {
				throw new InvalidFieldException("CTGKM1538E");
			}
		}
		
		Algorithm alg = kmipObject.getAlgorithm2();
		Length cryptoLen = kmipObject.getLength2();

		// initialize usage limits here
		// current will be set to same as Total
		UsageLimits usageLimits = kmipObject.getUsageLimits();
		// Worked example: limits with a total of 100 are stored with a current value of 100, so
		// counting starts from the full allowance.
		if (usageLimits != null) {
			UsageLimitsValue usageLimitsValue = (UsageLimitsValue) usageLimits.getValue();
			Long usageTotal = usageLimitsValue.getTotal();
			usageLimitsValue.setCurrent(usageTotal);
			UsageLimits newUsageLimits = new UsageLimits(usageLimitsValue);
			kmipObject.setUsageLimits(newUsageLimits);
		}


		KLMKeyStore ks = APIUtil.getKeyStore(store, keystore);
		if (ks == null) {
			KLMException ex = new KLMException("CTGKM0558E", new Object[] { ks });
			throw ex;
		}

		Date now = new Date();
		kmipObject.setInitial(new Initial(now));

		if(((operation == OperationType.CREATE.ordinal()) && (objectType == ObjectTypes.SECRET_DATA))){

			Crypto crypto = new Crypto(ks);
			// Create of secret data generates a random secret of the requested length and types it
			// as a password.
			byte secret[] = crypto.generateSecret( cryptoLen.getValue().getValue() );

			sdsk = new SecretDataSecretKey(SecretData.Type.PASSWORD.ordinal(), secret);


		} else if (operation == OperationType.CREATE.ordinal()) {
			kmipObject.setOriginalCreation(new OriginalCreation(now));

			if (alg == null) {
				// AES is the default algorithm for create. Server-chosen values are appended to
				// serverSuppliedAttrs when that list is given.
				alg = new Algorithm(new AlgorithmValue(AlgorithmType.AES.ordinal()));
				kmipObject.setAlgorithm(alg);
				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(alg);
				}
			}//if
			AlgorithmValue algValue = alg.getValue();

			if ((!AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())) && (!AlgorithmType.AES.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacMD5.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA384.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))) {
				throw new InvalidFieldException("CTGKM1539E", new Object[] {algValue.getValue()});
			}
			//Set default Length for create operation
			Length.LengthValue lenValue = null;
			// An explicit length is checked for two algorithms: TRIPLE_DES allows 112 or 168, and
			// AES allows 128, 192 or 256, so AES with 512 fails with CTGKM1540E. HMAC lengths are
			// not checked.
			if(cryptoLen != null){
				lenValue =  cryptoLen.getValue();
				// if length present check the validity based on algorithm used
				if(AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())){
					// check valid lengths for algorithm  values allowed are 168, 112
					
					if((lenValue.getValue() != 168) && (lenValue.getValue() != 112)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				}  else if(AlgorithmType.AES.name().equals(algValue.getValue())){
					// allowed values are  128, 192, 256
					if((lenValue.getValue() != 128) && (lenValue.getValue() != 192) && (lenValue.getValue() != 256)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}	
				} 
			} else {
				// Without a length, defaults come from KmipApiUtil: the TRIPLE_DES default must be
				// 168 and the AES default a valid AES size. The HMAC defaults are HMAC_512 for the
				// shorter hashes and HMAC_1024 for SHA384 and SHA512.
				if(AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())){
					// the default length must be 168
					int len = KmipApiUtil.getDefaultTripleDESAlgorithmLength();
					lenValue = new LengthValue(len);
					if(lenValue.getValue() != 168){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				} else if(AlgorithmType.AES.name().equals(algValue.getValue())){
					// allowed values are  128, 192, 256
					int len = KmipApiUtil.getDefaultAESAlgorithmLength();
					lenValue = new LengthValue(len);
					if((lenValue.getValue() != 128) && (lenValue.getValue() != 192) && (lenValue.getValue() != 256)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				} else if(AlgorithmType.HmacMD5.name().equals(algValue.getValue()) 
					|| (AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
					|| (AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
					|| (AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))){
					int len = KmipApiUtil.HMAC_512;
					lenValue = new LengthValue(len);
				}
				else if((AlgorithmType.HmacSHA384.name().equals(algValue.getValue())) || (AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))){
					int len = KmipApiUtil.HMAC_1024;
					lenValue = new LengthValue(len);
				}
				
				Length lenAttr = new Length(lenValue);
				kmipObject.setLength(lenAttr);
				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(lenAttr);
				}
			}

			// Exactly one key of the chosen algorithm and length is generated.
			jceKey = doGenBatchSecretKey(1, algValue.getValue(),
					lenValue.getValue(), ks)[0];

		} else {
			// On register, an original creation date supplied by the caller is kept.
			OriginalCreation orginalCreationDateFromClient = getOriginalCreationDate(attrs);
			if (orginalCreationDateFromClient != null) {
				kmipObject.setOriginalCreation(orginalCreationDateFromClient);
			}

			if (inKey != null) {
				if (!(inKey instanceof SecretKey)) {
					throw new InvalidFieldException("CTGKM1541E");
				}//if

				jceKey = (SecretKey)inKey;
				if (jceKey instanceof SecretDataSecretKey) {
					sdsk = (SecretDataSecretKey)jceKey;
				}

				try {
					keyBytes = ((SecretKey)inKey).getEncoded();


					// Worked example: an encoded key of 8193 bytes raises ItemTooLargeException
					// naming the object type.
					if ( keyBytes.length > MAXINKEYSTORE) {
						throw new ItemTooLargeException(new Object[] {objectType.name()});
					}

					
					// A symmetric key's algorithm must be one of the allowed names. A missing
					// length is derived from the bytes, so a 32-byte key is recorded as 256 bits.
					if ((objectType == ObjectTypes.SYMMETRIC_KEY)) {
						
						AlgorithmValue algValue = alg.getValue();

						if ((!AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())) && (!AlgorithmType.AES.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacMD5.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA384.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))) {
							throw new InvalidFieldException("CTGKM1539E", new Object[] {algValue.getValue()});
						}
						
						// length in bits
						int len = (keyBytes.length) << 3;
						if (cryptoLen == null) {
							cryptoLen = new Length(new Length.LengthValue(len));
							kmipObject.setLength(cryptoLen);
							if (serverSuppliedAttrs != null) {
								serverSuppliedAttrs.add(cryptoLen);
							}
						}
					}

				} finally {
					// The local copy of the encoded bytes is overwritten with zeros whether or not
					// validation passed.
					if (keyBytes != null) {
						Arrays.fill(keyBytes, (byte) 0);
					}//finally
				}//if
			}//if()  inKey test
		}

		// create a KLMKey from whatever was created or got so far
		KMIPObject createdObject = null;
		KLMKey klmKey = null;
		debug.trace("KLMLOCKS", className, "createRegisterCryptoObject", "acquire backupRestoreReadLock lock");
				
		KLMLock.backupRestoreReadLock.tryLock();
        try{
			if (( objectType == ObjectTypes.SYMMETRIC_KEY)  || (objectType == ObjectTypes.PRIVATE_KEY)|| (objectType == ObjectTypes.PUBLIC_KEY)) {
				//write to Key table
				/* KMIP uses UUID */
				String uuid = UUIDFactory.getInstance().createUUID(
						"KEY");

				Crypto crypto = new Crypto(ks);
				// The short UUID is the hex form of a SHA256 hash over the UUID's bytes.
				byte b[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				kmipObject.setShortUUID(TKLMUtil.byteArrayToHexString(b));

				klmKey = (KLMKey) kmipObject;
				klmKey.setUUID(uuid);
				if (keyFormat == -1) {
					if (objectType == ObjectTypes.SYMMETRIC_KEY) {
						keyFormat = KeyFormat.RAW.ordinal();
					} else if (objectType == ObjectTypes.PRIVATE_KEY) {
						keyFormat = KeyFormat.PKCS8.ordinal();
					} else {
						keyFormat = KeyFormat.X509.ordinal();
					}
				}
				klmKey.setKeyFormat(KeyFormat.values()[keyFormat]);

				Name kmipName = klmKey.getNames();
				// The alias is the Name's value when it is unused; otherwise a generated alias is
				// used.
				alias = chooseAnAlias(kmipName, context, ks);

				debug.trace("klmapi", className, methodName, "object after choose alias" + klmKey);

				// The permission check runs on the object with its alias chosen and before the
				// duplicate test. It uses the create or register operation computed above.
				authService.checkPermission(context, op,
						new KMIPResourceObject(kmipObject));
				// The alias is checked again after the permission call. A taken alias is audited
				// and reported as InvalidFieldException with the duplicate-name message.
				KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, ks.getKeyStoreName());
				boolean inUseAlready;
				if(arrKlmKey == null || arrKlmKey.length <= 0) {
					inUseAlready = false;
				} else {
					inUseAlready = true;
				}

				if (inUseAlready) {
					DuplicateNameException dne = new DuplicateNameException();
					dne.setObjectName(alias);
					dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
					APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", alias, ks.getKeyStoreName(), dne);
					throw new InvalidFieldException(dne.getMessageID(), dne.getTokens());
				}

				klmKey.setAlias(alias);



				//create name if we need to and didn't have one yet
				if ((deviceType.getBaseDeviceFamily() != BaseDeviceFamily.GENERIC.ordinal()) && (kmipName == null)) {
					kmipName = new Name(
							new NameValue(Name.NameType.TEXT, alias));
					klmKey.addName(kmipName);
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(kmipName);
					}
				}

				debug.trace("klmapi", className, methodName, "object after setting alias" + klmKey);
				debug.trace("klmapi", className, methodName, "isGroup=" + isGroup + " KeygroupName= " + keyGroupName);

				if ((keyGroupName != null) && isGroup) {
					ArrayList<String> glist = new ArrayList<String>(1);
					glist.add(theKeyGroup.getUuid());
					klmKey.setKeyGroupIDs(glist);
				}

				// Without material the store UUID is set to the NO_KEY_MATERIAL marker, which
				// destroyKey tests for. With material, the digest is recorded using
				// digestableBytes.
				if(jceKey == null){
					klmKey.setKeyStoreUuid("NO_KEY_MATERIAL");
					klmKey.setHashValue(new Crypto(keystore).calculateHashValue(jceKey));
				} else {
					klmKey.setKeyMaterial(jceKey);
					klmKey.setKeyStoreUuid(ks.getKeyStoreUuid());
					APIUtil.recordDigest(jceKey, digestableBytes, klmKey, serverSuppliedAttrs, ks);
					klmKey.setHashValue(new Crypto(keystore).calculateHashValue(jceKey));
				}


				//default operation policy name if needed
				if((context != null) && (context instanceof KMIPUserSession)){
					OperationPolicyName operationPolicyName = klmKey.getOperationPolicyName();
					String operationPolicy = null;
					if(operationPolicyName != null) {
						OperationPolicyNameValue value = (OperationPolicyNameValue)operationPolicyName.getValue();
						operationPolicy = value.getValue();
					}
					creds = context.getCreds();

					// KMIP sessions whose credentials are a string, or whose device group is the
					// generic one, get the operation policy "default" when none was given.
					if((operationPolicy == null || operationPolicy.trim().length() == 0) && 
							((creds instanceof String) || 
									((creds instanceof DeviceMetadata) && ((DeviceMetadata)creds).getDeviceGroup().equalsIgnoreCase(GENERIC_DEVICE_GROUP)))){
						klmKey.setOperationPolicyName(new OperationPolicyName("default"));

						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}
				}
				
				createdObject = kmipStore.createKey(klmKey);
				debug.trace("klmapi", className, methodName, "created key with uuid= " + createdObject.getUUID() );

				// The success audit is written before the group membership is added. A key rolled
				// back below therefore still has a success audit.
				APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", createdObject.getUUID(), ks.getKeyStoreName());

				try {
					if ((keyGroupName != null) && isGroup) {
						Collection<String> keyIds = new ArrayList<String>();
						keyIds.add(createdObject.getUUID());
						debug.trace("klmapi", className, methodName, "add key to the group " + keyGroupName);
						store.addGroupMembers(keyIds, theKeyGroup.getUuid(), KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					}
				} catch (Exception e) {
					debug.trace("klmapi", className, methodName, e);
					try {
						// Rollback deletes the metadata and material by UUID, suppressing any
						// error. The original message is then rethrown as a plain KLMException.
						store.deleteKeyMeta(createdObject.getUUID());
						store.removeKeyMaterial(createdObject.getUUID());
					} catch (Throwable e2) {}
					throw new KLMException(e.getLocalizedMessage());
				}//try

			} else {
				// anything else is stored as secret data
				
				String uuid = UUIDFactory.getInstance().createUUID(
						"K_SEC_DATA");
				// Secret data takes its alias from its own UUID rather than from a Name.
				alias = AliasHelper.uuidStringToAlias(uuid);
				com.ibm.tklm.common.vobjects.kmip.SecretData secretData
					= (com.ibm.tklm.common.vobjects.kmip.SecretData) kmipObject;
				secretData.setUUID(uuid);
					
				Crypto crypto = new Crypto(ks);
				byte b[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				secretData.setShortUUID(TKLMUtil.byteArrayToHexString(b));
				secretData.setAlias(alias);

				secretData.setKeyStoreId(ks.getKeyStoreUuid());

				if(sdsk != null)
				{
					klmKey = new KLMKey();
					klmKey.setUUID(uuid);
					klmKey.setAlias(alias);
					klmKey.setKeyMaterial(sdsk);
					klmKey.setKeyStoreUuid(ks.getKeyStoreUuid());					
				}
				
				// With a value, the type and password come from the wrapped key and the value is
				// marked present. Without one, the object is stored as a password type without a
				// value.
				if (sdsk != null) {
					secretData.setType(sdsk.getType());
					APIUtil.recordDigest(sdsk, null, secretData, serverSuppliedAttrs, ks);
					secretData.setKeyPassword(sdsk.getEncoded(), SecretData.Type.values()[sdsk.getType()]);
					secretData.setKeyValuePresent(true);
				} else {
					// stored even without key value
					secretData.setType(SecretData.Type.PASSWORD.ordinal());
					secretData.setKeyValuePresent(false);
				}

				createdObject = kmipStore.registerSecretData(secretData);

				APIUtil.auditKeyMgmtEventSuccess(this, "registerSecretData", createdObject.getUUID(), ks.getKeyStoreName());
			}

        }finally{
        	debug.trace("KLMLOCKS", className, "createRegisterCryptoObject", "release backupRestoreReadLock lock");

        	KLMLock.backupRestoreReadLock.unlock();
        }
		return createdObject;
	}


    /**
     * KMIP create of a symmetric key with generated material. No material is supplied, so
     * createRegisterCryptoObject takes its create path.
     */
    @Override
    public KLMKey create(KLMUserSession user, Attribute[] attrs, Name[] templateNames,
            KLMKeyStore ks, String applicationName, ArrayList<Attribute> serverSuppliedAttrs)
            throws KLMException {
        String methodName = "create(KLMUserSession, Attribute[], String[], KLMKeyStore, String)";
        debug.serviceEntry("klmapi", className, methodName);

        KLMKey klmKey = (KLMKey) createRegisterCryptoObject(user, null, attrs, templateNames, ks,
                applicationName, OperationType.CREATE.ordinal(), ObjectType.ObjectTypes.SYMMETRIC_KEY,
                serverSuppliedAttrs, null);

        debug.serviceExit("klmapi", className, methodName);
        return klmKey;
    }

    /**
     * Replaces a symmetric key with a new one under the backupRestore read lock, after KMIP_Rekey
     * permission. The new key copies the original's merged attributes, gets fresh material of the
     * same algorithm and length, and takes its dates either shifted by offset or from the caller
     * or the original. Only date attributes and Name are accepted. Failures are converted to KMIP
     * exceptions.
     */
    @Override
    public KLMKey[] rekey(KLMUserSession context, KLMKey originalKey, Integer offset,
            Name[] templates, Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs,
            boolean returnRefreshedKLMKeys)
            throws KMIPException {
        String methodName = "rekey(String, Integer, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";
        debug.serviceEntry("klmapi", className, methodName);

        KLMKey newKey = new KLMKey();
        KLMKey[] answer = null;

        try {
            debug.trace("KLMLOCKS", className, "rekey", "acquire backupRestoreReadLock lock");
            KLMLock.backupRestoreReadLock.tryLock();

            ObjectType.ObjectTypes objectType = originalKey.getObjectType().getObjectType();
            // Object types other than symmetric keys, and keys already rekeyed, are both refused
            // with AuthorizationException.
            if (objectType != ObjectType.ObjectTypes.SYMMETRIC_KEY) {
                debug.trace("klmapi", className, methodName,
                        "bad input to rekey...object isn't a SYMMETRIC_KEY");
                throw new AuthorizationException();
            }

            KLMKeyStore ks = new KeyStoreServiceImpl().getKeyStoreByUuid(originalKey
                    .getKeyStoreUuid());
            if (ks == null) {
                debug.trace("klmapi", className, methodName,
                        "couldn't find a keystore reference in the input KLMKey");
                throw new KLMException("CTGKM0558E", new Object[] {
                    ks
                });
            }

            authService.checkPermission(context, KLMOperation.KMIP_Rekey, new KMIPResourceObject(
                    originalKey));

            // A REPLACEMENT_OBJECT link shows the key was already rekeyed.
            Link links = originalKey.getLink();
            if (links != null) {
                Iterator<IndexedAttributeValue> iter = links.getIterator();
                while (iter.hasNext()) {
                    Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
                    if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
                        debug.trace("klmapi", className, methodName,
                                "bad input to rekey...object was already rekeyed");
                        throw new AuthorizationException();
                    }
                }
            }
            debug.trace("klmapi", className, methodName, "Passed Link check");

            APIUtil.rekeyMerge(newKey, originalKey);
            Activation origActivation = originalKey.getActivation();

            APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(templates, attributes);
            Attribute[] attrs = inputStuff.thisList.toArray(new Attribute[0]);

            Activation activate = null;
            Deactivation deactivate = null;
            ProcessStart pStart = null;
            ProtectStop pStop = null;
            Name reKeyName = null;

            // Only Activation, Deactivation, ProcessStart, ProtectStop and Name are accepted; any
            // other attribute raises InvalidFieldException.
            for (int i = 0; i < attrs.length; i++) {
                if (attrs[i] instanceof Activation) {
                    activate = (Activation) attrs[i];
                }
                else if (attrs[i] instanceof Deactivation) {
                    deactivate = (Deactivation) attrs[i];
                }
                else if (attrs[i] instanceof ProcessStart) {
                    pStart = (ProcessStart) attrs[i];
                }
                else if (attrs[i] instanceof ProtectStop) {
                    pStop = (ProtectStop) attrs[i];
                }
                else if (attrs[i] instanceof Name) {
                    reKeyName = (Name) attrs[i];
                }
                else {
                    debug.trace("klmapi", className, methodName, "bad input...rekey with this illegal attribute..." + attrs[i].getAttributeName());
                    throw new InvalidFieldException();
                }
            }

            Date nowDate = new Date();
            long now = nowDate.getTime();

            newKey.setInitial(new Initial(nowDate));
            newKey.setOriginalCreation(new OriginalCreation(nowDate));

            // An offset excludes explicit dates and needs an original activation date. Worked
            // example in ms: with the original activation at 1,000,000, now at 5,000,000 and an
            // offset of 2,000, the new activation is 5,002,000. The shift is therefore 4,002,000,
            // and an original deactivation at 9,000,000 moves to 13,002,000.
            if (offset != null) {
                // can't have any of the date attributes if we have an offset

                String illegalAttributes = "";

                if (activate != null)
                    illegalAttributes += Attribute.Types.ACTIVATION_DATE + " ";
                if (deactivate != null)
                    illegalAttributes += Attribute.Types.DEACTIVATION_DATE + " ";
                if (pStart != null)
                    illegalAttributes += Attribute.Types.PROCESS_START_DATE + " ";
                if (pStop != null)
                    illegalAttributes += Attribute.Types.PROTECT_STOP_DATE + " ";

                if (!"".equals(illegalAttributes)) {
                    debug.trace("klmapi",
                            className,
                            methodName,
                            "bad input...rekey with offset AND these attributes..."
                                    + illegalAttributes);
                    throw new InvalidMessageException();
                }

                if (origActivation == null) {
                    debug.trace("klmapi", className, methodName,
                            "bad input...rekey with offset, but original key did NOT have an ActivationDate");
                    throw new IllegalOperationException();
                }

                long oldActTime = ((AttributeDate.AttributeDateValue) origActivation.getValue()).getDate().getTime();

                long newActTime = now + offset.intValue();
                long deltaTime = newActTime - oldActTime;

                newKey.setActivation(new Activation(new Date(newActTime)));

                ProcessStart ps1 = originalKey.getProcessStart();
                if (ps1 != null) {
                    long psTime = ((AttributeDate.AttributeDateValue) ps1.getValue()).getDate().getTime();
                    newKey.setProcessStart(new ProcessStart(new Date(psTime + deltaTime)));
                }

                ProtectStop pstop1 = originalKey.getProtectStop();
                if (pstop1 != null) {
                    long psTime = ((AttributeDate.AttributeDateValue) pstop1.getValue()).getDate().getTime();
                    newKey.setProtectStop(new ProtectStop(new Date(psTime + deltaTime)));
                }

                Deactivation deact1 = originalKey.getDeactivation();
                if (deact1 != null) {
                    long daTime = ((AttributeDate.AttributeDateValue) deact1.getValue()).getDate().getTime();
                    newKey.setDeactivation(new Deactivation(new Date(daTime + deltaTime)));
                }
            }
            else {
                // Without an offset, each date is the caller's value if given, otherwise the
                // original key's.
                if (activate == null) {
                    activate = origActivation;
                }
                newKey.setActivation(activate);

                if (deactivate == null) {
                    deactivate = originalKey.getDeactivation();
                }
                newKey.setDeactivation(deactivate);

                if (pStart == null) {
                    pStart = originalKey.getProcessStart();
                }
                newKey.setProcessStart(pStart);

                if (pStop == null) {
                    pStop = originalKey.getProtectStop();
                }
                newKey.setProtectStop(pStop);
            }

            newKey.setUUID(UUIDFactory.getInstance().createUUID("KEY"));
            newKey.setUniqueIdentifier(new UniqueIdentifier(newKey.getUUID()));

            Key jceKey = originalKey.getKeyMaterial();
            // Without original material, the new key also gets the NO_KEY_MATERIAL marker and no
            // alias is chosen.
            if (jceKey == null) {
                // no key material on the original key: mark the new key accordingly
                newKey.setKeyStoreUuid("NO_KEY_MATERIAL");
                newKey.setHashValue(new Crypto(ks).calculateHashValue(jceKey));
            }
            else {
                Key newJceKey = doGenBatchSecretKey(1, originalKey.getAlgorithm(),
                        originalKey.getLength(), ks)[0];
                newKey.setKeyMaterial(newJceKey);
                APIUtil.recordDigest(newJceKey, null, newKey, serverSuppliedAttrs, ks);
                newKey.setHashValue(new Crypto(ks).calculateHashValue(newJceKey));
                // The alias chosen here is replaced just below, either by the Name's value or by a
                // second chosen alias.
                newKey.setAlias(chooseAnAlias(null, context, ks));

                if (reKeyName != null) {
                    Name.NameValue rekeyNameValue = (Name.NameValue) reKeyName.getValueAt(0);
                    String rekeyNameStr = rekeyNameValue.getName();
                    // The Name is also added as an attribute on the original key's record.
                    kmipStore.addAttribute(objectType, originalKey.getUUID(), reKeyName);
                    newKey.setAlias(rekeyNameStr);
                }
                else {
                    newKey.setAlias(chooseAnAlias(null, context, ks));
                }

                debug.trace("klmapi", className, methodName, "key with uuid= " +
                        newKey.getUUID() + " will have alias = " + newKey.getAlias());
                newKey.addCustom(new RNGSimulation("QgDZAQAAABBCANoFAAAABAAAAAEAAAAA"));
            }
            // reKey stores the original and new key together. returnRefreshedKLMKeys controls what
            // comes back.
            answer = kmipStore.reKey(new KLMKey[] {
                    originalKey, newKey
            }, returnRefreshedKLMKeys);

            debug.trace("klmapi", className, methodName,
                    "key with uuid= " + originalKey.getUUID() + " rekeyed with uuid= " +
                            newKey.getUUID());
        }
        catch (KLMException e) {
            // KMIP exceptions pass through. Authorization failures become AuthorizationException,
            // duplicate names InvalidFieldException, too-many-values the KMIP form of that
            // exception, and anything else GeneralFailureException, each keeping the message id
            // and tokens.
            debug.trace("klmapi", className, methodName, e);
            if (e instanceof KMIPException)
                throw (KMIPException) e;
            else if (e instanceof KLMAuthorizationException) {
                KLMAuthorizationException kae = (KLMAuthorizationException) e;
                throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
            }
            else if (e instanceof DuplicateNameException) {
                // a duplicate alias is re-routed to an InvalidFieldException
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            }
            else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            }
            else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }
        finally {
            debug.trace("KLMLOCKS", className, "rekey", "release backupRestoreReadLock lock");
            KLMLock.backupRestoreReadLock.unlock();
        }

        debug.serviceExit("klmapi", className, methodName);
        return answer;
    }

    private KLMKey rekeyUpdate(KLMKey originalKey) {
        KLMKey answer = new KLMKey();

        // copy the links
        answer.addLink(originalKey.getLink());

        // copy usage limits
        UsageLimits ul = originalKey.getUsageLimits();
        if (ul != null) {
            answer.setUsageLimits(ul);
        }

        // copy UniqueIdentifier
        answer.setUUID(originalKey.getUUID());

        // copy Version Number
        answer.setVersion(originalKey.getVersion());

        return answer;
    }

    /**
     * Returns an alias not yet used by a key in the store: the first value of the given Name if it
     * is free, otherwise aliases generated from the session until one is free. Each collision is
     * audited as a duplicate name.
     */
    private String chooseAnAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks)
            throws KLMException {
        String methodName = "chooseAnAlias";

        boolean useItOrLoseIt = false;
        String alias = null;
        DuplicateNameException firstDne = null;

        boolean foundItInStore = false; // pretend it's not true until proven
                                        // otherwise

        // client gave us a Name attribute
        if (kmipName != null) {
            // Only the first value of the Name is considered.
            Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
            Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
            alias = nv.getName();
            KLMKey keyTemp = null;
            KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, kks.getKeyStoreName());
            if (arrKlmKey != null && arrKlmKey.length > 0) {
                foundItInStore = true;
            }
            else {
                foundItInStore = false;
            }

            if (!foundItInStore) {
                // the client supplied alias isn't actually in use
                useItOrLoseIt = true;
            }
            else {
                // let's not use it, it's already used
                debug.trace("klmapi", className, methodName, "alias from Name " + alias +
                        " in use already");
                firstDne = createDNEAndAudit(alias, kks);

                // toss out the useless alias (have to re-get another one down
                // below)
                alias = null;
            }
        }

        // loop until we find an alias that is not in use
        while (!useItOrLoseIt) {
            // get a unique alias to use
            alias = AliasHelper.klmUserSessionToKeyAlias(context, null);

            KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, kks.getKeyStoreName());
            if (arrKlmKey != null && arrKlmKey.length > 0) {
                foundItInStore = true;
            }
            else {
                foundItInStore = false;
            }

            if (foundItInStore) {
                // this one is in the store, another go round on the loop
                // we'll carry over the first duplicate
                debug.trace("klmapi", className, methodName, "random alias " + alias +
                        " in use already");
                DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
                if (firstDne == null)
                    firstDne = thisDne;

                alias = null;
            }
            else {
                // we didn't find this one in the store, so we're done here
                useItOrLoseIt = true;
            }
        }

        if (alias == null)
            throw new InvalidFieldException(firstDne.getMessageID(), firstDne.getTokens());

        return alias;
    }

    /**
     * Builds the duplicate-name exception for an alias and audits it without throwing, leaving the
     * caller to decide.
     */
    private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
        DuplicateNameException dne = new DuplicateNameException();
        dne.setObjectName(collisionAlias);
        dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());

        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias,
                kks.getKeyStoreName(), dne);
        return dne;
    }

    /**
     * Records the last backup date as the configured release date. Permission is checked only when
     * a user is given. Without any backup, CTGKM1307E is raised and nothing changes.
     */
    @Override
    public void releaseKeys(KLMUserSession user) throws KLMException {
        String methodName = "releaseKeys(KLMUserSession)";
        debug.serviceEntry("klmapi", className, methodName);
        if (user != null) {
            debug.trace("klmapi", className, methodName,
                    "Cheking if the user is permitted to do the operation of the ReleaseKeys.");
            authService.checkPermission(user, KLMOperation.Key_Release, null);
        }

        debug.trace("klmapi", className, methodName, "Release the keys.");
        Date lastBackupDate = store.getLastBackupDate();

        if (lastBackupDate == null) {
            debug.serviceExit("klmapi", className, methodName);
            throw new KLMException("CTGKM1307E");
        }

        debug.trace("klmapi", className, methodName, "Set the release date.");

        ConfigServiceImpl configSvc = new ConfigServiceImpl();
        configSvc.updateConfig("release.date", lastBackupDate);

        debug.serviceExit("klmapi", className, methodName);
    }

    /**
     * Paged form of getKeysInStore, with the same permission, shortcut and key-type rules.
     */
    @Override
    public List getKeysInStore(KLMUserSession user, String storeName,
            String keyType, Integer keyState, String prefix, int offSet, int numOfKeys,
            String deviceType) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeysInStore key type=" + keyType
                + ", key state=" + keyState + ", prefix=" + prefix + "offSet="
                + offSet + "numOfKeys=" + numOfKeys + " device type=" + deviceType);

        int[] keyStates = null;
        if (keyState != null && keyState.intValue() > -1) {
            keyStates = new int[1];
            keyStates[0] = keyState;
        }

        String[] keyTypes = null;

        Collection<String> deviceTypeCol = new ArrayList<String>();

        if (deviceType != null) {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);
            KLMResource res = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Key_List, res);
            deviceTypeCol.add(deviceType);
        }
        else {
            Collection<KLMResource> res = authService.getAccessibleResources(user,
                    KLMOperation.Key_List);
            if (res == null || res.isEmpty())
                return null;
            Iterator it = res.iterator();
            while (it.hasNext()) {
                KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject) it.next();
                deviceTypeCol.add(dtobj.getDeviceType().getName());
            }
        }
        if (numOfKeys == 0) {
            return new ArrayList(0);
        }

        if (keyType != null) {
            if (keyType.equalsIgnoreCase("secretkey")) {
                keyTypes = new String[1];
                keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
            }
            else if (keyType.equalsIgnoreCase("privatekey")) {
                keyTypes = new String[1];
                keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
            }
            else {
                // invalid
                throw new KLMException("CTGKM0742E", new Object[] {
                    keyType
                });
            }
        }

        deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

        debug.trace("klmapi", className,
                "getKeysInStore(KLMUserSession, String, String, String, String, String)",
                "accessible keys' device types are" + deviceTypeCol);
        String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
        List result = store.searchKeysInKeyStoreUsingAliasPattern(storeName, prefix, keyStates,
                keyTypes, offSet, numOfKeys, deviceTypesArray);

        debug.serviceExit("klmapi", className, "getKeysInStore");

        return result;
    }


	/**
	 * Sorted, optionally counted form of getKeysInStore. sortCol, needCount and cntHolder are
	 * passed straight to the store.
	 */
	@Override
	public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix, int offSet, int numOfKeys, String deviceType, String sortCol, boolean needCount, CountHolder cntHolder)
			throws KLMException {

		debug.serviceEntry("klmapi", className, "getKeysInStore key type=" + keyType + ", key state="
				+ keyState + ", prefix=" + prefix + "offSet=" + offSet + "numOfKeys=" + numOfKeys + " device type=" + deviceType);

		int[] keyStates = null;
		if (keyState != null && keyState > -1) {
			keyStates = new int[1];
			keyStates[0] = keyState;
		}
		
		String[] keyTypes = null;

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
			KLMResource res = new KLMDeviceTypeObject(dType);
			this.authService.checkPermission(user, KLMOperation.Key_List, res);
			deviceTypeCol.add(deviceType);
		} else {
			Collection<KLMResource> res = this.authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			if (res == null || res.isEmpty()) {
				return null;
			} else {
				Iterator it = res.iterator();
				while(it.hasNext()){
					KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject)it.next();
					deviceTypeCol.add(dtobj.getDeviceType().getName());
				}
			}
		}

		if (numOfKeys == 0) {
			return new ArrayList<KLMKey>(0);
		}
		
		if(keyType != null){
			if(keyType.equalsIgnoreCase("secretkey")){
				keyTypes = new String[1];
				keyTypes[0]= ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}else if(keyType.equalsIgnoreCase("privatekey")){
				keyTypes = new String[1];
				keyTypes[0]= ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}else{
				throw new KLMException("CTGKM0742E", new Object[]{ keyType });
			}			
		}
		
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		debug.trace("klmapi", className,
				"getKeysInStore(KLMUserSession, String, String, String, String, String)",  "accessible keys' device types are" +  deviceTypeCol);
		
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		
		List result = this.store.searchKeysInKeyStoreUsingAliasPattern(storeName,  prefix, keyStates, keyTypes, offSet, numOfKeys,
				deviceTypesArray, sortCol, needCount, cntHolder);	

		debug.serviceExit("klmapi", className, "getKeysInStore");
		return result;

	}

	/**
	 * Paged form of the template search, with the same device-type rule: only the first entry is
	 * compared with -1.
	 */
	@Override
	public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate, int offset, int count) throws KLMException {
		debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, KLMKey) " + keyTemplate);
		int deviceType = keyTemplate.getDeviceType();
		List<Integer> deviceInputTypeList = keyTemplate.getDeviceTypes();
		// Only the first entry is tested against -1. Each listed device type must pass the
		// Key_List check.
		if ((deviceInputTypeList != null && !deviceInputTypeList.isEmpty()) && deviceInputTypeList.iterator().next() != -1) {
			for (Integer inputType : deviceInputTypeList) {
				if (inputType == null) {
					continue;
				}
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(inputType.intValue());
				KLMResource res = new KLMDeviceTypeObject(dType);
				this.authService.checkPermission(user, KLMOperation.Key_List, res);
			}
		} else {
			Collection<KLMResource> res = this.authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			if (res == null || res.isEmpty()) {
				return null;
			} else {
				debug.trace("klmapi", className, "searchKeys",  "accessible resources:");
				Iterator<KLMResource> it = res.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi", className, "searchKeys",  dType.toString());
					if(deviceInputTypeList == null){
						deviceInputTypeList = new ArrayList<Integer>();
					}
					deviceInputTypeList.add(dType.getInstanceId());
				}
			}
		}
		deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
		keyTemplate.setDeviceTypes(deviceInputTypeList);
		Collection<KLMKey> keyCol = null;
		try {
			keyCol = this.store.searchKeysMeta(keyTemplate, offset, count);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className,
					"searchKeys(KLMUserSession, KLMKey)", ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, KLMKey)");
		return keyCol;
	}
	
	
	/**
	 * Derives new material from a symmetric key or secret data by PBKDF2, HASH or HMAC, and
	 * registers it as a new symmetric key or secret data. Links between source and derived object
	 * are added on both objects in memory. Only a derived symmetric key is returned; for secret
	 * data the result is null.
	 */
	@Override
	public KLMKey derivekey(KLMUserSession context, ObjectType.ObjectTypes cryptoObjectType, KMIPObject originalKey,
			Integer derivationMethod, Name[] templates, Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs, byte[] derivationData,
			byte[] initializationVector, int iteration, byte[] salt, Parameters cryptoParam, String applicationName, KLMKeyStore ks)
			throws KMIPException {
		
		String methodName = "derivekey(String, Integer, KMIPDerivationParameters, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";

		debug.serviceEntry("klmapi", className, methodName);
		KLMKey klmDerivedKey = null;
		byte[] derivedKeyMaterial = null;
		
		Key origKey =  null;
		if(originalKey.getObjectType().getObjectType() == ObjectType.ObjectTypes.SYMMETRIC_KEY){
			KLMKey key = (KLMKey) originalKey;
			origKey = key.getKeyMaterial();
		}else if(originalKey.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA){
			SecretData secretData = (SecretData) originalKey;
			origKey = secretData.getKeyMaterial();
		}else{
			throw new InvalidFieldException("KMIPObject type is not supported = "
					+ originalKey.getObjectType());
		}
		
		// Source objects without material fail with ItemNotFoundException CTGKM1558E.
		if (origKey == null) {
			throw new ItemNotFoundException("CTGKM1558E",
					new Object[] { originalKey.getUUID() });
		}
				
		// The length is -1 when no cryptographic-length attribute was given.
		int specifiedCryptoLength = getCryptographicLength(attributes);
		// Hash index 0 is used when the parameters name no hash.
		int derivationHashingAlgorithm = getDerivationHashingAlgorithm(cryptoParam);
		HashAlgorithmType hashingAlgorithmtype = HashAlgorithmType.values()[derivationHashingAlgorithm];				
		DerivationMethod kmipDerivationMethod = DerivationMethod.values()[derivationMethod.intValue()];
		
		switch(kmipDerivationMethod) {
		case PBKDF2:
			// PBKDF2 needs a salt and a non-zero iteration count. The password is the hex text of
			// the source key's bytes, and unlisted hashes fall back to HmacSHA1.
			if(salt == null){
				throw new InvalidFieldException("Invalid Derivation Parameters, Salt value in Derivation Parameters is necessary");
			}
			if(iteration == 0){
				throw new InvalidFieldException("Invalid Derivation Parameters, IterationCount value in Derivation Parameters is necessary");
			}
			String secretFactoryAlgorithm = null;
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA512";
			}else{		
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA1";
			}
			try{
				SecretKeyFactory skf = SecretKeyFactory.getInstance(secretFactoryAlgorithm);
				PBEKeySpec pbekeyspec = new PBEKeySpec(Utilities.byteArrayToHexString(origKey.getEncoded()).toCharArray(), salt, iteration == 0 ? 1 : iteration, specifiedCryptoLength);
				SecretKey derivedKey = skf.generateSecret(pbekeyspec);
				derivedKeyMaterial = derivedKey.getEncoded();
				// This CryptoFailureException is caught by the enclosing handler and reported as
				// GeneralFailureException.
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}					
			break;
		case HASH:
			String hashAlgorithm = null;
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				hashAlgorithm = "SHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				hashAlgorithm = "SHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				hashAlgorithm = "SHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				hashAlgorithm = "SHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				hashAlgorithm = "SHA512";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD2){
				hashAlgorithm = "MD2";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD4){
				hashAlgorithm = "MD4";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD5){
				hashAlgorithm = "MD5";
			}else{
				throw new FeatureNotSupportedException("Hashing Algorithm not supported = "
						+ hashingAlgorithmtype);
			}	
			try{
				derivedKeyMaterial = new Crypto().calculateHashValue(origKey.getEncoded(), hashAlgorithm);
				// Worked example: SHA256 gives 32 bytes, so a length of 128 keeps the first 16. A
				// length of 512 exceeds 256 bits and fails, which the enclosing handler reports as
				// GeneralFailureException.
				int firstNBytes = specifiedCryptoLength/8;
				if(specifiedCryptoLength > derivedKeyMaterial.length*8){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
				derivedKeyMaterial = Arrays.copyOf(derivedKeyMaterial, firstNBytes);
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}						
			break;
		case HMAC:
			// HMAC needs derivation data, and converting it to hex must succeed, otherwise
			// InvalidMessageException is raised.
			if(derivationData == null){
				throw new InvalidFieldException("Invalid Derivation Parameters, DerivationData value in Derivation Parameters is necessary");
			}
			try{
				Utilities.byteArrayToHexString(derivationData);
			}catch(Exception e){
				throw new InvalidMessageException("Ambiguous derivation data provided both with Derivation Data and Secret Data object.");
			}					
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				hashAlgorithm = "HmacSHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				hashAlgorithm = "HmacSHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				hashAlgorithm = "HmacSHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				hashAlgorithm = "HmacSHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				hashAlgorithm = "HmacSHA512";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD5){
				hashAlgorithm = "HmacMD5";
			}else{
				// any other hashing algorithm falls back to HmacSHA1
				hashAlgorithm = "HmacSHA1";  
			}		
			// The source key keys a MAC over the derivation data, and the output is truncated as
			// in HASH. HmacSHA512 gives 64 bytes, so a length of 256 keeps the first 32.
			try{
				SecretKey secretKey = (SecretKey)origKey;
				Mac mac = Mac.getInstance(hashAlgorithm);
				mac.init(secretKey);
				derivedKeyMaterial = mac.doFinal(derivationData);
				int firstNBytes = specifiedCryptoLength/8;
				if(specifiedCryptoLength > derivedKeyMaterial.length*8){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
				derivedKeyMaterial = Arrays.copyOf(derivedKeyMaterial, firstNBytes);
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}						
			break;
		case ENCRYPT:
		case NIST800_108_C:
		case NIST800_108_F: 
		case NIST800_108_DPI:
			// The encryption and counter-mode methods are refused with
			// FeatureNotSupportedException.
			throw new FeatureNotSupportedException("Derivation Method not supported");
		default:
			throw new InvalidFieldException("Invalid Derivation Method");
		}
		
		if(cryptoObjectType == ObjectType.ObjectTypes.SYMMETRIC_KEY){
			// The derived key is registered in RAW format with the algorithm from the attributes,
			// or "" when none is given. Registration errors are traced, and then
			// CryptoFailureException is raised.
			String cryptoAlgoritm = getCryptoGraphicAlgorithm(attributes);
			SecretKey derivedKey = null;
			derivedKey = new SecretKeySpec(derivedKeyMaterial, 0, derivedKeyMaterial.length, cryptoAlgoritm);
			int keyFormat = KeyFormat.RAW.ordinal();
			try{				
				klmDerivedKey = register(context, cryptoObjectType, derivedKey, keyFormat, attributes, templates, ks, applicationName, serverSuppliedAttrs, null);				
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
			}
			if(klmDerivedKey == null){
				throw new CryptoFailureException("Error registering the derived key");
			}
			klmDerivedKey.addLink(new Link(LinkType.DERIVATION_BASE_OBJECT.toString(), originalKey.getUUID()));
			originalKey.addLink(new Link(LinkType.DERIVED_KEY.toString(), klmDerivedKey.getUUID()));	
		}else if(cryptoObjectType == ObjectType.ObjectTypes.SECRET_DATA){
			// Secret data is registered with type 1. The derived object gets a link to its source,
			// but the method returns null on this path.
			Integer secretDataType = 1;
			SecretData klmDerivedSecretData = null;
			try{				
				klmDerivedSecretData = registerSecretData(context, derivedKeyMaterial, attributes, templates, ks, applicationName, secretDataType, serverSuppliedAttrs);
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
			}
			if(klmDerivedSecretData == null){
				throw new CryptoFailureException("Error registering the derived key");
			}
			klmDerivedSecretData.addLink(new Link(LinkType.DERIVATION_BASE_OBJECT.toString(), originalKey.getUUID()));
			originalKey.addLink(new Link(LinkType.DERIVED_KEY.toString(), klmDerivedSecretData.getUUID()));	
		}

		debug.serviceExit("klmapi", className, methodName);
		return klmDerivedKey;
	}
	
	/**
	 * Returns the first cryptographic length found, or -1.
	 */
	private int getCryptographicLength(Attribute[] attrs){
		int length = -1;		
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())){
					Length cryptoLength = (Length) attrs[i];
					if (cryptoLength != null) {						
						Length.LengthValue lenValue = cryptoLength.getValue();
						length = lenValue.getValue();						
						return length;
					}					
				}
			}			
		}		
		return length;
	}
		
	/**
	 * Returns the first hash found in the parameters, used as a HashAlgorithmType ordinal, or 0.
	 */
	private int getDerivationHashingAlgorithm(Parameters cryptoParameters){
		Integer derivationHashingAlgorithm = 0;
		if(cryptoParameters != null){
			Iterator<IndexedAttributeValue> iter = cryptoParameters.getIterator();
			while (iter.hasNext()) {
				Parameters.ParametersValue pv = (Parameters.ParametersValue) iter.next().getAVI();
				Parameters.Hash hash = pv.getHash();
				if (hash != null) {
					derivationHashingAlgorithm = hash.getValue();			
					return derivationHashingAlgorithm;
				}
			}
		}
		return derivationHashingAlgorithm;
	}
	
	/**
	 * Returns the first algorithm found, or an empty string.
	 */
	private String getCryptoGraphicAlgorithm(Attribute[] attrs){
		String algorithm = "";		
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())){
					Algorithm cryptoAlgorithm = (Algorithm) attrs[i];
					if (cryptoAlgorithm != null) {						
						Algorithm.AlgorithmValue algoValue = cryptoAlgorithm.getValue();
						algorithm = algoValue.getValue();						
						return algorithm;
					}					
				}
			}			
		}		
		return algorithm;
	}
	
	/**
	 * Returns the first original-creation attribute, or null.
	 */
	private OriginalCreation getOriginalCreationDate(Attribute[] attrs){
		OriginalCreation orgDate = null;
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName())){
					orgDate = (OriginalCreation) attrs[i];
					return orgDate;		
				}
			}			
		}		
		return orgDate;
	}
	
	@Override
	public String registerWrapData(WrapData keyWrapData) throws KMIPException, TklmDataStoreException {
		// Stores the wrap data and returns null.
		this.kmipStore.registerWrapData(keyWrapData);
		return null;
	}
	

   @Override
   public SecretData createSecret(KLMUserSession user, Attribute[] attrs, Name[] templateNames, KLMKeyStore ks, String applicationName, ArrayList<Attribute> serverSuppliedAttrs ) throws KLMException {
        // KMIP create of secret data with generated content.
        String methodName = "createSecret(KLMUserSession, Attribute[], String[], KLMKeyStore, String)";
        debug.serviceEntry("klmapi", className, methodName);
        SecretData secret = null;
        secret = (SecretData)createRegisterCryptoObject(user, null, attrs, templateNames, ks, applicationName,  OperationType.CREATE.ordinal(), ObjectType.ObjectTypes.SECRET_DATA, serverSuppliedAttrs, null);
        debug.serviceExit("klmapi", className, methodName);
        return secret;
    }

   /**
    * Same material resolution as the session overload, without a permission check and without
    * clearing the fresh flag.
    */
   @Override
   public KLMKey getKeyWithKeyMaterial(String UUID) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyWithKeyMaterial");
        KLMKey result = null;

        try {
            //The key material may not always get resolved
            result = store.searchKeys(UUID);
        } catch (TklmDataStoreException ex){
            debug.trace("klmapi", className, "searchKey(String)", ex);
            throw ex;
        }
        if (result != null) {
            debug.trace("klmapi", className, "getKeyWithKeyMaterial(KLMUserSession user, String UUID)", result.toString());
            int state = result.getState();
            if (state == KeyState.DESTROYED || state == KeyState.DESTROYED_COMPROMISED) {
                return result;
            }
        }
        if (result == null) {
            throw new ItemNotFoundException("CTGKM3040E", new Object[] {UUID});
        }
        //Resolve the key material
        String keyStoreName = result.getKeyStoreName();
        if (keyStoreName == null)
            return result;
        KLMKey[] arrKlmKey = store.getKeyMaterialByAlias(result.getAlias(), result.getObjectType().getObjectType());
        KLMKey klmkeyWithKey = null;
        if (arrKlmKey!= null && arrKlmKey.length > 0)
            klmkeyWithKey = arrKlmKey[0];
        if (klmkeyWithKey == null) {
            throw new ItemNotFoundException("CTGKM3040E", new Object[] {UUID});
        }
        result.setKeyMaterial(klmkeyWithKey.getKeyMaterial());
        debug.serviceExit("klmapi", className, "getKeyWithKeyMaterial");
        return result;
    }


}
