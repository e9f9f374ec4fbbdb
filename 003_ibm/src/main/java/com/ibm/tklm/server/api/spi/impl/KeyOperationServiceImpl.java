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

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store = null;

	private KMIPDataStoreLocal kmipStore = null;

	private static String className = KeyOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	private static final APIUtil util = new APIUtil();

	private static final int MAXINKEYSTORE = 8192;

	private AuthorizationService authService = null;

	private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	private static final String RNG_DEFAULT = "QgDZAQAAADBCANoFAAAABAAAAAMAAAAAQgA4BQAAAAQAAAAGAAAAAEIA2wUAAAAEAAAAAwAAAAA=";

	private static final String RNG_UNSPEC = "QgDZAQAAABBCANoFAAAABAAAAAEAAAAA";

	private static final String CTGKM3254E = "CTGKM3254E";

	/** Service that handles aliases for keys/certificates/keystores. */
	private static AliasHandleService aliasService = null;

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

	@Override
	public void destroyKey(KLMUserSession user, String uuid) throws KLMException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void destroyKey(KLMUserSession user, KLMKey key) throws KLMException {
		debug.serviceEntry("klmapi", className, "destroyKey(KLMKey) + " + key);

		String keyAlias = null;

		if (key.getAlias() != null) {
			keyAlias = key.getAlias().toLowerCase();
		}

		String keyStoreName = key.getKeyStoreName();

		if (keyAlias == null || keyStoreName == null) {
			this.authService.getAccessibleResources(user, KLMOperation.Key_Delete);
			if (key.getUUID() != null) {

				if (key.getState() == KeyState.DESTROYED || key.getState() == KeyState.DESTROYED_COMPROMISED) {
					debug.trace("klmapi", className, "destroyKey(KLMKey)", "key is already destroyed");
					return;
				}

				if (key.getKeyStoreUuid() == null || !"NO_KEY_MATERIAL".equals(key.getKeyStoreUuid())) {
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
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configReadLock, KLMLock.deviceReadLock, KLMLock.groupWriteLock,
				KLMLock.keyCertWriteLock });

		KLMKeyStore klmKS = null;
		KLMKey[] klmKeys = null;

		try {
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

			int deviceTypeId = -1;
			for (int i = 0; i < klmKeys.length; ++i) {
				KLMKey thisKey = klmKeys[i];
				debug.trace("klmapi", className, "destroyKey", "check if the caller has permission to delete the key " + thisKey);

				List<Integer> devTypeInt = thisKey.getDeviceTypes();
				thisKey.getKeyGroupIDs();
				if (devTypeInt.size() == 1) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((devTypeInt.get(0)).intValue());
					debug.trace("klmapi", className, "destroyKey", "key device type id is " + devTypeInt.get(0));
					deviceTypeId = devTypeInt.get(0);
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Key_Delete, dtypeObj);
				} else {
					for (int j = 0; j < devTypeInt.size(); j++) {
						if (key.getAlias().equalsIgnoreCase((String) thisKey.getAliases().get(j))) {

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

			KLMDeviceType dtype = store.lookupDeviceType(deviceTypeId);
			String devTypeStr = null;
			if (dtype != null) {
				devTypeStr = dtype.getName();
			}

			// 4) the default and partner certificates can not be deleted
			ConfigServiceImpl cfgSvc = new ConfigServiceImpl();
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
				Properties pro = APIUtil.getDataStore().getDeviceTypeAttributes(usage);
				String defaultD = pro.getProperty("symmetricKeySet");

				for (String groupId_ : keyD.getKeyGroupIDs()) {
					KLMGroup group = APIUtil.getDataStore().lookupGroup(groupId_);

					KLMKeyGroup testKeygroup = (KLMKeyGroup) group;
					String lastActiveKey = testKeygroup.getLastActiveMember();

					debug.trace("klmapi", className, "destroyKey", "Last Active Member = " + lastActiveKey);
					debug.trace("klmapi", className, "destroyKey", "Key UUUID = " + keyD.getUUID());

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
					if (configSvc.isRollOver("LTO_DEFAULT_SYSTEM_ROLLOVER", groupId_, devName)) {
						if (APIUtil.getDataStore().getKeyCountInGroup(groupId_, "") == 1) {
							throw new KLMException("CTGKM0440E", new Object[] { group.getGroupName() });
						}
					}

				}
			}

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

	@Override
	public void exportSecretKey(KLMUserSession user, String aliasString, String keyAlias, KLMKeyStore keystore, String fileName, String aliasRange) throws KLMException {
		debug.serviceEntry("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)");
		String[] alias = null;
		if (aliasString != null && !aliasString.isEmpty()) {
			alias = aliasString.split(",");
		}

		if ((keyAlias == null) || (keyAlias.trim().length() == 0)) {
			KLMException e = new KLMException("CTGKM3042E");
			APIUtil.auditKeyMgmtEventFailure(this, "exportKeyStoreEntry", Arrays.toString(alias), null, e);
			throw e;
		}

		fileName = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", className, "exportSecretKey(KLMUserSession, String, String, KLMKeyStore, String)", "absolute path and file name is "
				+ fileName);

		File temp = new File(fileName);
		boolean isPathInDataFolder = false;
		try {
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

		if (aliasRange != null && alias == null) {

			alias = parseAlias(aliasRange, "export");
		}
		KLMKey existingAlias = null;
		KLMKey[] exportKeys = new KLMKey[alias.length];
		for (int i = 0; i < alias.length; i++) {
			existingAlias = APIUtil.getExistingSecretKeyAlias(store, klmStore, alias[i]);
			if (existingAlias == null) {
				this.authService.getAccessibleResources(user, KLMOperation.Key_Export);
				KLMException ex = new KLMException("CTGKM0587E", new Object[] { alias[i], klmStore.getKeyStoreName() });
				throw ex;
			}
			exportKeys[i] = existingAlias;
			alias[i] = existingAlias.getAlias();
		}

		// Check that the key identified by keyAlias has a certificate in an
		// exportable state
		KLMCertificate cert = null;
		try {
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

		PublicKey pubKey = getPublicKey(keyAlias, klmStore);
		if (pubKey.getAlgorithm().startsWith("EC")) {
			throw new KLMException("CTGKM3105E");
		}
		doExportSecretKey(alias, pubKey, klmStore, fileName);
		APIUtil.auditKeyMgmtEventSuccess(this, "exportKeyStoreEntry", Arrays.toString(alias), klmStore.getKeyStoreName(), pr.getString("CTGKM3328I"));

		debug.serviceExit("klmapi", className, "exportSecretKey");
	}

}
