package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.crypto.SecretKey;

/**
 * Implements key export and import against the DataStoreLocal store. Failures are generally
 * audited before they are thrown. Every operation dereferences store and authService, so both must
 * be assigned before any method runs.
 */
public class KeyOperationServiceImpl extends KeyOperationServiceSpi {
	private DataStoreLocal store = null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource(
			"com.ibm.tklm.messages.");
	private AuthorizationService authService = null;

	@Override
	public void exportPrivateKey(KLMUserSession user, String aliasString,
			KLMKeyStore keystore, String fileName, String password)
			throws KLMException {
		debug.serviceEntry("klmapi", className, "exportPrivateKey");
		// A null password skips the policy check. Any other value must pass the password policy
		// before any file or store work begins.
		if (password != null) {
			try {
				PasswordPolicyAuthority.getInstance().validate(password);
			} catch (PasswordPolicyAuthorityException e) {
				throw new KLMException(e.getLocalizedMessage(), false);
			}
		}
		String[] alias = null;
		// Aliases are comma-separated, for example "a,b" exports two entries. Spaces around commas
		// are kept as part of each alias.
		if (aliasString != null && !aliasString.isEmpty()) {
			alias = aliasString.split(",");
		}

		fileName = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", className, "exportPrivateKey",
				"absolute file path and name is " + fileName);

		File temp = new File(fileName);
		boolean isPathInDataFolder = false;
		// Any error while resolving the path counts as outside the data folder, so the export is
		// refused rather than written elsewhere.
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

		// An existing file is never overwritten; the export fails instead.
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
		// Every alias is resolved and its export permission checked before the output file is
		// opened. A denied or unknown alias therefore leaves no file behind.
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

			KLMKey[] keys = store.lookupKeyByAlias(alias[i],
					klmStore.getKeyStoreName());
			checkExportPermission(user, keys, alias[i]);

			// The export uses the alias as stored, not as the caller typed it.
			alias[i] = existingAlias;
		}
		PrintStream out = null;
		FileOutputStream fos = null;
		try {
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

		// The PKCS#12 data is written through out, which wraps fos.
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
		throw new UnsupportedOperationException();
	}

	@Override
	public KeyOpStatus importSecretKey(KLMUserSession user, KLMKeyStore keystore,
			String keyAlias, String fileName, String oldAlias, String newAlias,
			String usage) throws KLMException {
		debug.serviceEntry("klmapi", className, "importSecretKey");
		KLMDeviceType dType = null;
		try {
			// Usage is validated first so that the failure audit can still name the file and key
			// store.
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
		for (int i = 0; i < klmKeys.length; i++) {
			// This match uses contains, so any type whose name includes PRIVATE_KEY is accepted
			// here.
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

				// aex is never assigned in this method, so this branch does not throw. A
				// permission failure has already thrown inside the catch above.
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
			// This second search needs the type to equal "PRIVATE_KEY" exactly. A key accepted by
			// the contains check above can still leave keyTemp null here.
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

		map = getSecretKey(fileAbsolutePath, privKey, oldAlias, klmStore);

		// An empty result is reported against oldAlias, not keyAlias.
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

			// Each key is imported on its own, so a duplicate or failed key does not stop the rest
			// of the batch.
			result = internalImportSecretKey(aliasTemp, keyTemp1, klmStore,
					newAlias, usage);

			// Result codes are 0 for imported, 1 for duplicate alias and 2 for failed. Any other
			// value is dropped from all three lists.
			switch (result) {
			case 0: {
				// When newAlias is given, every entry is reported under newAlias, whatever its
				// alias in the file.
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
		// The success audit covers the whole call, even when some aliases ended up in the
		// duplicate or failed lists.
		APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", fileName,
				klmStore.getKeyStoreName());
		return status;

	}

	@Override
	public void importPrivateKey(KLMUserSession user, KLMKeyStore keystore,
			String fileName, char[] keyPwd, String newAlias, String usage,
			String alias) throws KLMException {
		debug.serviceEntry("klmapi", className, "importPrivateKey");

		KLMKeyStore klmStore = APIUtil.getKeyStore(store, keystore);

		KLMDeviceType dtype = APIUtil.validatePrivateKeyUsage(usage);
		// Usages in the P2P_TO_MANY_KEYS family cannot take a private key import.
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
			// Any load failure, including a wrong password or unreadable file, becomes CTGKM3043E.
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

		// The CTGKM0590E thrown for an empty file is caught by the catch below. It reaches the
		// caller as CTGKM0588E and is audited twice.
		try {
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

		// A caller-given alias must name a key entry. CTGKM3336E is not a KeyStoreException, so it
		// propagates without the audit below.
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

		// With several entries, the caller must say which alias to import.
		if (count > 1 && alias == null) {
			throw new KLMException("CTGKM3306E");
		}
		if (enumeration != null) {
			boolean found = false;
			while (enumeration.hasMoreElements()) {
				// A null alias or a single space means no alias was chosen, so the next alias from
				// the file is used.
				if (alias == null || alias.equals(" "))
					alias = (String) enumeration.nextElement();
				KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(
						keyPwd);
				KeyStore.Entry entry = null;
				try {
					if (pkcs12Keystore.isKeyEntry(alias)) {
						debug.trace("klmapi", className, "importPrivateKey",
								"try to get the entry from pkcs12 file");
						entry = pkcs12Keystore.getEntry(alias, protParam);
						// Only private key entries are imported; secret key entries are skipped.
						if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
							continue;
						}
						KLMKey[] klmKeyTemps = null;
						KLMCertificate klmCertTemp = null;
						String targetAlias = null;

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

						// The target alias must be free both as a key and as a certificate in this
						// key store.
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
						// SPIKE and SPIKEClient usages need an EC key whose curve field is 521
						// bits. A P-521 key gives 521 and passes; a P-384 key gives 384 and is
						// rejected.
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
						// At most one entry is imported per call; the loop stops after the first
						// success.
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
			// Reaching here without an import means no usable private key entry was found in the
			// file.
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

}
