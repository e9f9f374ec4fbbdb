/*
 * Serves key material to key-serving requests and checks that the requester may receive it. getKey
 * first tries getNextKey, which walks the rotating members of a named key group and accepts the
 * first key that passes validateKey. When that yields nothing, getKey treats the name as an alias
 * or a subject key identifier, enforces device-type binding on the stored certificate or key,
 * loads the key material and wraps it with an alternate name in a KeyGroup. All collaborators live
 * in static fields that init fills, so getInstance must have succeeded before any other method is
 * called.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.security.keystoreski.SKIDefinition;
import com.ibm.security.keystoreski.SKIDefinitionFactory;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypeValue;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.api.spi.impl.GroupServiceImpl;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.security.auth.Subject;

public class KeyGroupManager {

	/**
	 * Filled once by the static initializer; the class's log messages, configuration keys and
	 * resource keys are read from it by index, so the order of the encoded entries must not
	 * change.
	 */
	private static final String[] strings = new String[88];
	// string table, each entry XOR-decoded with a five-value key
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		// The encoded array holds 88 entries, matching the size of strings; a longer array would
		// throw ArrayIndexOutOfBoundsException while the class loads.
		for (int si = 0; si < encoded.length; si++) {
			char[] ca = encoded[si].toCharArray();
			for (int sj = 0; sj < ca.length; sj++) {
				int s;
				switch (sj % 5) {
				case 0:
					s = 77;
					break;
				case 1:
					s = 96;
					break;
				case 2:
					s = 40;
					break;
				case 3:
					s = 74;
					break;
				default:
					s = 96;
					break;
				}
				// XOR is its own inverse, so applying the same five-value pattern again would
				// restore the encoded form.
				ca[sj] = (char) (ca[sj] ^ s);
			}
			// Interning lets equal entries share one String instance.
			strings[si] = new String(ca).intern();
		}
	}

	/**
	 * The fields below are static even though init assigns them through this, so the single
	 * instance and every caller share one configuration, audit sink and key manager.
	 */
	private static Config DTconf;
	private static Audit DTaudit;
	private static KMSDebug debug = null;
	private static EkmKeyManager keyMgrImpl = null;
	/**
	 * Keystore name passed to every alias lookup against the data store and to
	 * updateGroupLastActiveMember.
	 */
	private static String ksName = strings[53];
	private static Crypto cryptoHelper = null;

	private static final SKIDefinition x509SkiDefinition = SKIDefinitionFactory
			.newX509ExtensionSKIDefinition();
	private static final SKIDefinition sha1SkiDefinition = SKIDefinitionFactory
			.newSHA1PublicKeySKIDefinition();
	/**
	 * Per-instance resource bundle used only to build the audit messages written by validateKey.
	 */
	private PropertyResource resources = new PropertyResource(strings[55]);
	/**
	 * Same character that parseName uses as its field separator; parseName hard-codes its own
	 * copy.
	 */
	public static final char COMPLEX_SEPARATOR_STR = ':';
	private static String className = KeyGroupManager.class.getName();
	private static EkmManager ekmManager = null;

	private static KeyGroupManager instance = null;

	/**
	 * Synchronized so concurrent first calls build only one instance; once it exists the arguments
	 * are ignored, so later configuration changes must go through refresh.
	 */
	public static synchronized KeyGroupManager getInstance(Config DTconf,
			Audit DTaudit, EkmManager ekmManager) throws KLMException {
		if (instance != null) {
			return instance;
		} else {
			instance = new KeyGroupManager(DTconf, DTaudit, ekmManager);
			return instance;
		}
	}

	private KeyGroupManager(Config DTconf, Audit DTaudit, EkmManager ekmManager)
			throws KLMException {
		init(DTconf, DTaudit, ekmManager);
	}

	/**
	 * Null conf or audit is rejected before any state changes; ekmManager is not checked here but
	 * getNextKey dereferences it when it serves a key.
	 */
	public void init(Config conf, Audit audit, EkmManager ekmManager)
			throws KLMException {
		if ((conf == null) || (audit == null)) {
			throw new KLMException(strings[8]);
		}
		this.DTconf = conf;
		this.DTaudit = audit;
		// The debug logger is fetched before the try block so the exit trace at the end can use
		// it; a failure to get the key manager is printed and rethrown wrapped in KLMException.
		debug = KMSDebug.getInstance();
		this.ekmManager = ekmManager;
		try {
			keyMgrImpl = EkmKeyManager.getInstance();

			debug.trace(strings[1], className, strings[7], strings[6]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(strings[1], className, strings[7]);
	}

	private void loadDefaultKeyStore() throws KLMException {
	}

	public KeyStore getDefaultKeyStore() throws KLMException {

		return null;
	}

	/**
	 * Returns true only when the key group exists for serName and the key manager reports an
	 * active key in it; the exit trace is written only on the false path.
	 */
	public boolean validateGroup(String grpStr, char[] authToken, String serName)
			throws KLMException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {

		debug.entry(strings[1], className, strings[13]);

		// check whether the group exists
		if (keyMgrImpl.keyGroupExists(grpStr, serName)) {
			return keyMgrImpl.groupHasActiveKey(grpStr, serName);
		} else {

			debug.exit(strings[1], className, strings[13], strings[12]);
			return false;
		}

	}

	/**
	 * Only SecretKey instances can be accepted; a null key or any other key type falls through to
	 * false. A configured mode, defaulting to strings[14], decides the test: in one mode the
	 * algorithm name alone decides, otherwise a key of a class loaded by name passes, and anything
	 * else must have a 32-byte encoding. Any exception inside is printed and turned into false, so
	 * callers get a boolean rather than an error.
	 */
	public boolean validateKey(Key key) throws Exception {

		String methodNm = strings[36];
		debug.entry(strings[1], className, methodNm);

		byte[] encodedKey = null;
		try {

			if (key != null) {
				if (key instanceof SecretKey) {
					// symmetric key validation
					String algo = key.getAlgorithm();
					debug.trace(strings[1], className, methodNm, strings[42]
							+ algo);
					// The config value is cast to String; a non-string value throws
					// ClassCastException, which the outer catch turns into false.
					String standardAES = (String) DTconf
							.get(strings[45]);
					if (standardAES == null) {
						standardAES = strings[14];
					}
					debug.trace(strings[1], className, methodNm, strings[28]
							+ standardAES);
					// In this mode the key passes or fails on its algorithm name only, without
					// looking at the encoded bytes.
					if (standardAES.equalsIgnoreCase(strings[27])) {
						debug.trace(strings[1], className, methodNm,
								strings[31]);
						if (algo.equals(strings[33])
								|| algo.equals(strings[35])) {
							debug.trace(strings[1], className, methodNm,
									strings[38]);
							return true;
						} else {
							debug.trace(strings[1], className, methodNm,
									strings[41]);
							return false;
						}
					} else {
						Class<?> klass;
						try {
							// The class is resolved by name at run time; if it cannot be loaded or
							// the check throws, the failure is only traced and the key goes on to
							// the encoded-length test.
							klass = Class.forName(strings[44]);
							if (klass.isInstance(key)) {
								debug.trace(strings[1], className, methodNm,
										strings[46]);
								debug.trace(strings[1], className, methodNm,
										strings[47] + key.getFormat());
								return true;
							}
						} catch (ClassNotFoundException cnfe) {
							debug.trace(strings[1], className, methodNm, cnfe);

						} catch (Exception e) {
							debug.trace(strings[1], className, methodNm, e);
						}

					}
					// Encoded bytes are read for one algorithm name only; keys with any other
					// algorithm leave encodedKey null and are rejected in the next block.
					if (algo.equals(strings[29])) {
						encodedKey = key.getEncoded();
					}

					if (encodedKey == null) {
						// A PKCS11Key gets a formatted audit message with an extra argument, other
						// keys a plain one; both are rejected.
						if (key instanceof PKCS11Key) {
							String auditMsg = resources.getFormattedString(
									strings[30],
									new Object[] { strings[32] });
							writeAuditFailEvent(auditMsg);
							return false;
						}
						String auditMsg = resources.getString(strings[34]);
						writeAuditFailEvent(auditMsg);
						return false;
					}

					// only a 32-byte encoded key is accepted
					if (encodedKey.length == 32){
						debug.trace(strings[1], className, methodNm,
								strings[37]);
						return true;
					} else {						
						String auditMsg = resources.getString(strings[40]);
						debug.trace(strings[1], className, methodNm,
								 auditMsg);
						// The audit message carries the actual length, for example a 16-byte key
						// is logged with 16 and rejected.
						writeAuditFailEvent(resources.getFormattedString(strings[43],new Object[]{encodedKey.length}));
						return false;
					}

				} 				
			} else {
				debug.trace(strings[1], className, methodNm, strings[39]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * Returns null when grpStr is null, the group is unknown for serName, has no active key, or
	 * lists no key IDs, or when no served key passes validateKey. NoKeyToServeException is
	 * rethrown unchanged; every other failure becomes a KLMException holding only the message.
	 */
	public KeyGroup getNextKey(String grpStr, char[] authToken, String serName)
			throws NoKeyToServeException, KLMException {
		String methodNm = strings[64];

		debug.entry(strings[1], className, methodNm,
				new Object[] { grpStr });

		try {
			if (!this.defaultKeyStore()) {
				// unable to load default key store
				return null;
			}

			// Key group validation
			if (grpStr != null) {
				String defaultKeyName = grpStr;
				boolean issuedFromDefaultList = false;
				KLMKeyGroup kssSymKeyGroup = keyMgrImpl.getKeyGroup(grpStr,
						serName);
				if (kssSymKeyGroup != null) {
					debug.trace(strings[1], className, methodNm,
							strings[63] + defaultKeyName);
					if (!keyMgrImpl.hasActiveKey(kssSymKeyGroup)) {
						debug.trace(strings[1], className, methodNm,
								strings[62] + defaultKeyName);
						return null;
					}
					debug.trace(strings[1], className, methodNm,
							strings[61] + defaultKeyName);
					List<?> keysList = kssSymKeyGroup.getKeyIDs();
					if (keysList == null || keysList.size() == 0) {
						debug.trace(strings[1], className, methodNm,
								strings[60] + defaultKeyName);
						return null;
					}
					// The loop asks the key manager for the next key to serve once per listed key
					// ID, so a group whose keys all fail validation ends instead of looping; for
					// example with three key IDs where only the third served key validates, the
					// loop runs three times and returns that key's alias.
					int count = 0;
					do {
						KLMKey kssNextKey = keyMgrImpl.getNextKeyToServe(
								grpStr, serName);
						if (kssNextKey != null) {
							debug.trace(strings[1], className, methodNm,
									strings[59] + kssNextKey.getAlias());
							KLMKey[] lkks = APIUtil.getDataStore()
									.lookupKeyByAlias(kssNextKey.getAlias(),
											ksName);
							if (lkks != null) {
								for (int i = 0; i < lkks.length; i++) {
									// The object type comes from each stored record, so the key
									// material is fetched for that record's own type; only the
									// first material entry is validated.
									ObjectType.ObjectTypes objType = new ObjectType(
											new ObjectTypeValue(
													lkks[i].getType()))
											.getObjectType();
									Key key = APIUtil
											.getDataStore()
											.getKeyMaterialByAlias(
													kssNextKey.getAlias(),
													objType)[0].getKeyMaterial();
									if (validateKey(key)) {
										defaultKeyName = kssNextKey.getAlias();
										issuedFromDefaultList = true;
										// break leaves only the inner for loop; the do-while
										// condition then sees issuedFromDefaultList and stops.
										break;
									}
								}
							}
						}
						count++;
					} while (!issuedFromDefaultList && (count < keysList.size()));

					if (!issuedFromDefaultList) {
						debug.trace(strings[1], className, methodNm,
								strings[62] + defaultKeyName);
						return null;
					}
					debug.trace(strings[1], className, methodNm,
							strings[58] + defaultKeyName);
					// The chosen alias becomes grpStr, the EKM password the token, and the
					// original group name serName, which getKeyElement later tries as a key
					// identifier if the alias has no material.
					return getKeyElement(defaultKeyName,
							ekmManager.getPassword(), grpStr);
				}
				debug.trace(strings[1], className, methodNm,
						strings[57]);
			}
			debug.exit(strings[1], className, methodNm);
		} catch (NoKeyToServeException nex) {
			debug.trace(strings[1], className, methodNm,
					strings[56] + nex);
			throw nex;
		} catch (Exception ex) {
			debug.trace(strings[1], className, methodNm, ex);
			throw new KLMException(ex.getMessage());
		}
		return null;
	}

	private boolean defaultKeyStore() throws KLMException {

		return true;

	}

	/**
	 * Passes a null device, so the extra per-device check in the four-argument form is skipped.
	 */
	public KeyGroup getKey(String keyName, char[] authToken, String clientId)
			throws KLMException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			NoKeyToServeException, Exception {
		return getKey(keyName, authToken, clientId, null);

	}

	/**
	 * Works in stages: try the key group path, resolve keyName to an alias, enforce device-type
	 * binding on the matching certificate or else the matching key, load the material, and build a
	 * KeyGroup only if the alias is in ksName, returning null otherwise. Any exception is traced
	 * and rethrown as is, so callers see the original type.
	 */
	public KeyGroup getKey(String keyName, char[] authToken, String clientId,
			KLMDevice device) throws KLMException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, NoKeyToServeException, Exception {

		String aliasName = null;
		CertificateOperationService certService = null;
		KLMCertificate caFilteredCert = null;
		Collection<KLMCertificate> resultCerts = null;
		Iterator<KLMCertificate> resultCertsITerator = null;
		KLMCertificate kssCert = null;

		KeyOperationService keyService = null;
		KLMKey caFilteredKey = null;
		Collection<KLMKey> resultKeys = null;
		Iterator<KLMKey> resultKeysITerator = null;
		KLMKey kssKey = null;

		DeviceService deviceService = null;
		KLMDeviceType kssDeviceType = null;

		Subject subject = null;
		String[] parts = null;

		try {
			debug.entry(strings[1], className, strings[87],
					new Object[] { keyName, clientId });

			if (!defaultKeyStore()) {
				// unable to load default key store
				return null;
			}

			try {
				// clientId serves as the group lookup's serName; a group-path failure other than
				// NoKeyToServeException is only traced, and the name is then tried as an alias or
				// identifier.
				KeyGroup keyGroup = getNextKey(keyName, authToken, clientId);

				if (keyGroup != null) {
					return keyGroup;
				}
			} catch (NoKeyToServeException nke) {
				throw nke;
			} catch (Exception ex) {
				debug.trace(strings[1], className, strings[87], ex);
			}

			// An alias match wins; otherwise the name is tried as an X.509 extension identifier,
			// then as a SHA-1 public-key identifier, and if both fail the name is still used as
			// the alias.
			if (APIUtil.getDataStore().lookupKeyByAlias(keyName, ksName) != null) {
				aliasName = keyName;
			} else // Check if it is an Key Id
			{
				kssKey = new KLMKey();
				kssKey.setX509ExtSKI(keyName);
				aliasName = APIUtil.getDataStore().getAliasBySKI(kssKey);
				if (aliasName == null) {
					kssKey.setX509ExtSKI(null);
					kssKey.setSha1PubKeySKI(keyName);
					aliasName = APIUtil.getDataStore().getAliasBySKI(kssKey);
				}
			}
			if (aliasName == null) {
				debug.trace(strings[1], className, strings[87],
						strings[67] + keyName + strings[70]);
				aliasName = keyName;
			}

			kssCert = new KLMCertificate();
			certService = ServiceFactory.getCertOperationService();
			kssCert.setAlias(aliasName);

			// Lookups and updates below run as the server subject through action objects; the
			// returned Object is cast without a check.
			subject = ContextManagerFactory.getInstance().getServerSubject();

			// Currently, we are expecting only one object in the result
			resultCerts = (Collection<KLMCertificate>) ContextManagerFactory
					.getInstance().runAsSpecified(subject,
							new CertificateLookupAction(this, certService,
									kssCert));
			// Fetched before the branch because both the certificate and the key branch look up
			// the client's device type.
			deviceService = ServiceFactory.getDeviceService();
			if ((resultCerts != null) && (resultCerts.size() != 0)) {
				resultCertsITerator = resultCerts.iterator();
				if (resultCertsITerator.hasNext()) {
					caFilteredCert = resultCertsITerator.next();
					int id = caFilteredCert.getDeviceType();
					debug.trace(strings[1],
							className,
							strings[87],
							strings[73]
									+ caFilteredCert.getAlias() + strings[76]
									+ id);

					kssDeviceType = deviceService.lookupDeviceType(
							null, clientId);
					// A certificate still marked UNKNOWN is bound to the requesting client's
					// device type, both in storage through an object carrying only UUID and type
					// and in the local copy, so id is re-read as the new type. For example an
					// UNKNOWN certificate first requested by a client of type 7 becomes type 7 and
					// is served; a later client of type 9 is refused.
					if (id == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
						// device type not set yet, so set it
						KLMCertificate updateDeviceCert = new KLMCertificate();
						updateDeviceCert.setUUID(caFilteredCert
								.getUUID());
						updateDeviceCert.setDeviceType(kssDeviceType.getInstanceId());
						caFilteredCert.setDeviceType(kssDeviceType
								.getInstanceId());
						ContextManagerFactory.getInstance()
								.runAsSpecified(subject,
										new CertificateDeviceTypeUpdateAction(
												this, certService,
												updateDeviceCert));
						id = caFilteredCert.getDeviceType();
					}
					if (kssDeviceType != null) {
						// CONFLICTED lets any device type through; otherwise the stored type must
						// equal the client's type instance id.
						if (id == KLMDeviceType.DefaultDeviceType.CONFLICTED
								.ordinal()
								|| id == kssDeviceType.getInstanceId()) {
							// device type matches, access granted
						} else {
							throw new NoKeyToServeException(
									strings[79]);
						}
					}
				}
			} else {
				// Device filtering starts
				kssKey = new KLMKey();
				// Reached only when no certificate matched the alias; the same binding rules are
				// applied to the stored key instead.
				keyService = ServiceFactory.getKeyOperationService();
				kssKey.setAlias(aliasName);
				resultKeys = (Collection<KLMKey>) ContextManagerFactory
						.getInstance().runAsSpecified(subject,
								new KeyLookupAction(this, keyService, kssKey));

				if ((resultKeys != null) && (resultKeys.size() != 0)) {
					resultKeysITerator = resultKeys.iterator();
					if (resultKeysITerator.hasNext()) {
						caFilteredKey = resultKeysITerator.next();
						int id = caFilteredKey.getDeviceType();
						debug.trace(strings[1],
								className,
								strings[87],
								strings[80] + caFilteredKey.getAlias()
										+ strings[76] + id);
						kssDeviceType = deviceService.lookupDeviceType(
								null, clientId);
						if (id == KLMDeviceType.DefaultDeviceType.UNKNOWN
								.ordinal()) {
							KLMKey updateDeviceKey = new KLMKey();
							updateDeviceKey.setUUID(caFilteredKey
									.getUUID());
							updateDeviceKey.setDeviceType(kssDeviceType
									.getInstanceId());
							caFilteredKey.setDeviceType(kssDeviceType
									.getInstanceId());
							ContextManagerFactory.getInstance().runAsSpecified(
									subject,
									new KeyDeviceTypeUpdateAction(this,
											keyService, updateDeviceKey));
							id = caFilteredKey.getDeviceType();
						}

						// For the DS5K device family an extra per-device check runs, and only when
						// the caller supplied a device.
						if (kssDeviceType
								.getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K
								.ordinal()) {
							if (device != null)
								checkDS5KKeyAccess(device, caFilteredKey);
						}
						
						if (kssDeviceType != null) {
							if (id == KLMDeviceType.DefaultDeviceType.CONFLICTED
									.ordinal()
									|| id == kssDeviceType.getInstanceId()) {
								// device type matches, access granted
							} else {
								throw new NoKeyToServeException(
										strings[79]);

							}
						}
					}
				}

			}

			Key key = null;

			debug.trace(strings[1], className, strings[87],
					strings[82] + aliasName);

			// Private key material is preferred over symmetric material, and only the first entry
			// is used.
			KLMKey[] lkks = APIUtil.getDataStore().getKeyMaterialByAlias(
					aliasName, ObjectType.ObjectTypes.PRIVATE_KEY);

			if (lkks == null) {
				lkks = APIUtil.getDataStore().getKeyMaterialByAlias(aliasName,
						ObjectType.ObjectTypes.SYMMETRIC_KEY);

			}
			if (lkks != null) {
				key = lkks[0].getKeyMaterial();
			}

			if (key == null) {

				debug.trace(strings[1], className, strings[87],
						strings[84]);

				kssKey = new KLMKey();
				// These fallbacks use the original keyName, not the resolved alias, as the
				// identifier to search by.
				kssKey.setX509ExtSKI(keyName);

				KLMKey kssCkey = APIUtil.getDataStore().getKeyMaterialBySKI(
						kssKey);
				if (kssCkey != null) {
					key = kssCkey.getKeyMaterial();
				}
			}

			if (key == null) {

				debug.trace(strings[1], className, strings[87],
						strings[86]);
				kssKey = new KLMKey();
				kssKey.setSha1PubKeySKI(keyName);

				KLMKey kssCkey = APIUtil.getDataStore().getKeyMaterialBySKI(
						kssKey);
				if (kssCkey != null) {
					key = kssCkey.getKeyMaterial();
				}

			}

			// Get certificate information
			if (APIUtil.getDataStore().lookupKeyByAlias(aliasName, ksName) != null)
			{
				// Reached only when the alias exists in ksName; otherwise the method traces and
				// returns null below.
				debug.trace(strings[1], className, strings[87],
						strings[66]);
				Provider provider = null;
				KLMCertificate certificateMaterialByAlias = APIUtil
						.getDataStore().getCertificateMaterialByAlias(aliasName);

				X509Certificate cert = null;
				if (certificateMaterialByAlias != null) {
					cert = certificateMaterialByAlias.getCertificateMaterial();
				}
				Certificate[] chain = null;

				// Cleared when the alias has a certificate but no private key, or when its key
				// uses one of two algorithm names; when cleared, only the short first-field branch
				// below can still set an alternate name.
				boolean deriveAltName = true;
				try {
					KLMCertificate kssCertificate = APIUtil
							.getDataStore()
							.lookupCertificateByAlias(aliasName, ksName);

					lkks = APIUtil
							.getDataStore()
							.getKeyMaterialByAlias(aliasName,
									ObjectType.ObjectTypes.PRIVATE_KEY);

					if (kssCertificate != null && lkks == null) {
						// a certificate without a private key
						debug.trace(strings[1], className, strings[87],
								strings[69]);
						deriveAltName = false;
					} else if (APIUtil.getDataStore().lookupKeyByAlias(
							aliasName, ksName) != null) {
						try {
							lkks = APIUtil
									.getDataStore()
									.getKeyMaterialByAlias(aliasName,
											ObjectType.ObjectTypes.PRIVATE_KEY);
							if (lkks == null) {
								lkks = APIUtil
										.getDataStore()
										.getKeyMaterialByAlias(
												aliasName,
												ObjectType.ObjectTypes.SYMMETRIC_KEY);

							}
							if (lkks != null) {
								Key ckey = lkks[0].getKeyMaterial();
								if (strings[72].equals(ckey.getAlgorithm())
										|| strings[75].equals(ckey.getAlgorithm())) {
									debug.trace(
											strings[1],
											className,
											strings[87],
											strings[78]);
									deriveAltName = false;
								}
							}
						} catch (Exception ex) {
							debug.trace(strings[1], className,
									strings[87], ex.getMessage());
							// Failures here become KeyStoreException, which the enclosing catch
							// turns into a KLMException carrying only the message.
							throw new KeyStoreException(ex.getMessage());

						}
					}

				} catch (Exception ex) {
					debug.trace(strings[1], className,
							strings[87], ex);
					throw new KLMException(ex.getMessage());
				}

				KLMKey[] ckeys = APIUtil.getDataStore().lookupKeyByAlias(
						aliasName, ksName);
				// The first key record's initial date becomes the KeyGroup's date.
				Date shreDate = (ckeys[0]).getInitialDate();

				String altName = "";
				// Index of the fifth field of a five-field alias.
				int pos = 4;

				parts = parseName(aliasName);
				// For a five-field alias whose second and fourth fields match two fixed values,
				// the fifth field's length picks the result: exactly 24 is uppercased, longer is
				// cut to its first 24 and uppercased, 21 or at most 12 is converted by nameToBytes
				// to uppercase hex, and 13 to 20, 22 or 23 fails with KeyStoreException. For
				// example a 30-character fifth field yields its first 24 characters uppercased.
				if ((parts.length == 5) && deriveAltName) {

					if (parts[1].equalsIgnoreCase(strings[81])
							&& parts[3].equalsIgnoreCase(strings[83])) {

						try {
							if (parts[pos].length() == 24) {
								altName = parts[pos].toUpperCase();
							} else if (parts[pos].length() > 24) {
								altName = parts[pos].substring(0, 24)
										.toUpperCase();
							} else if ((parts[pos].length() == 21)
									|| (parts[pos].length() <= 12)) {

								String key1 = TKLMUtil
										.byteArrayToHexString(EkmSettings
												.nameToBytes(parts[pos]));
								if (key1 != null) {
									altName = key1.toUpperCase();
								}
							} else {
								throw new KeyStoreException(strings[85]);
							}
						} catch (Exception ex) {
							debug.trace(strings[1], className,
									strings[65], ex.getMessage());
							throw new KeyStoreException(ex.getMessage());
						}
					}
				} else if (((deriveAltName) && (parts[0].length() == 21))
						|| (parts[0].length() <= 12)) {
					altName = TKLMUtil.byteArrayToHexString(EkmSettings
							.nameToBytes(parts[0]));
				}

				KeyGroup nm = new KeyGroup(provider, cert, chain, keyName,
						false, key, false, true, shreDate, aliasName,
						altName);

				debug.exit(strings[1], className, strings[68] + aliasName
						+ strings[71] + altName);
				return nm;

			}
			debug.trace(strings[1], className, strings[87],
					strings[74] + aliasName + strings[77]);
			debug.exit(strings[1], className, strings[87]);
			return null;
		} catch (Exception ex) {
			debug.trace(strings[1], className, strings[87], ex);
			throw ex;
		}
	}

	/**
	 * Builds a KeyGroup for alias grpStr, or returns null when the alias is not in ksName. Unlike
	 * getKey, the alternate name ignores the second and fourth fields, and key material that is
	 * not found by alias is searched by using serName as an identifier. Errors while loading
	 * material become a KLMException with a fixed message; other failures are wrapped.
	 */
	private KeyGroup getKeyElement(String grpStr, char[] authToken,
			String serName) throws KLMException {
		String alias = "";
		String[] parts = null;
		String methodNm = strings[50];

		debug.entry(strings[1], className, strings[50],
				new Object[] { grpStr });

		KeyGroup kg = null;
		KLMKey key = null;
		Key lar;

		if (!defaultKeyStore()) {
			// unable to load default key store
			return null;
		}

		String altName = "";
		parts = parseName(grpStr);

		// Five fields with a fifth of 24 or more characters give its first 24 uppercased; a
		// 21-character fifth field is uppercased before nameToBytes; any other shape converts the
		// whole grpStr.
		if ((parts.length == 5) && (parts[4].length() >= 24)) {
			altName = parts[4].substring(0, 24).toUpperCase();
		} else if ((parts.length == 5) && (parts[4].length() == 21)) {
			altName = TKLMUtil.byteArrayToHexString(EkmSettings
					.nameToBytes(parts[4].toUpperCase()));
		} else {
			altName = TKLMUtil.byteArrayToHexString(EkmSettings
					.nameToBytes(grpStr));
		}
		debug.trace(strings[1], className, strings[50],
				strings[48] + altName);

		try {

			if (APIUtil.getDataStore().lookupKeyByAlias(grpStr, ksName) != null) {
				debug.trace(strings[1], className, strings[50],
						strings[54]);
			} else {
				debug.trace(strings[1], className, strings[50],
						strings[49] + grpStr);
				debug.exit(strings[1], className, strings[50]);
				return null;
			}

			Provider provider = null;
			KLMCertificate certificateMaterialByAlias = APIUtil
					.getDataStore().getCertificateMaterialByAlias(grpStr);

			X509Certificate cert = null;
			if (certificateMaterialByAlias != null) {
				cert = certificateMaterialByAlias.getCertificateMaterial();
			}
			Certificate[] chain = null;
			lar = null;

			try {
				KLMKey[] lkks = APIUtil
						.getDataStore()
						.getKeyMaterialByAlias(grpStr,
								ObjectType.ObjectTypes.PRIVATE_KEY);

				if (lkks == null) {
					lkks = APIUtil
							.getDataStore()
							.getKeyMaterialByAlias(grpStr,
									ObjectType.ObjectTypes.SYMMETRIC_KEY);

				}
				if (lkks != null) {
					lar = lkks[0].getKeyMaterial();
				}

				debug.trace(strings[1], className, strings[50],
						strings[52] + grpStr);

				if (lar == null) {

					key = new KLMKey();
					// serName is tried first as an X.509 extension identifier, then as a SHA-1
					// public-key identifier; from getNextKey it holds the group name.
					key.setX509ExtSKI(serName);

					KLMKey kssCkey = APIUtil.getDataStore()
							.getKeyMaterialBySKI(key);
					if (kssCkey != null) {
						lar = kssCkey.getKeyMaterial();
					}
				}

				if (lar == null) {
					key = new KLMKey();
					key.setSha1PubKeySKI(serName);
					key.setX509ExtSKI(null);

					KLMKey kssCkey = APIUtil.getDataStore()
							.getKeyMaterialBySKI(key);
					if (kssCkey != null) {
						lar = kssCkey.getKeyMaterial();
					}
				}

			}

			catch (Exception e) {
				throw new KLMException(
						strings[51]);
			}

			KLMKey[] ckeys = APIUtil.getDataStore().lookupKeyByAlias(grpStr,
					ksName);
			Date shreDate = (ckeys[0]).getInitialDate();

			// The alias argument is the empty local alias, not grpStr.
			kg = new KeyGroup(provider, cert, chain, grpStr, false, lar,
					false, true, shreDate, alias, altName);

		} catch (Exception ex) {
			throw new KLMException(ex);
		}
		debug.exit(strings[1], className, strings[50]);
		return kg;
	}

	/**
	 * Null arguments keep the previous values; the key manager and EKM manager set by init are
	 * left untouched.
	 */
	public void refresh(Config conf, Audit audit) throws KLMException {
		debug.entry(strings[1], className, strings[0]);
		if (conf != null)
			this.DTconf = conf;
		if (audit != null)
			this.DTaudit = audit;
		debug = KMSDebug.getInstance();
		debug.exit(strings[1], className, strings[0]);
	}

	/**
	 * Digests buf from offset for len bytes. It tries the provider named by Crypto first, then the
	 * JVM's default providers; if neither has the algorithm, it throws a KLMException wrapping the
	 * first failure. A bad offset or length makes MessageDigest.update throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public byte[] hash(String algoSpecifiedForHashing, byte[] buf, int offset,
			int len) throws KLMException {

		debug.entry(strings[1], className, strings[5]);
		byte[] digest = null;
		MessageDigest hash = null;
		try {
			hash = MessageDigest.getInstance(algoSpecifiedForHashing,
					Crypto.getStaticProviderName());
		} catch (Exception ex) {
			// Try with default provider loaded by JVM
			debug.trace(
					strings[4],
					className,
					strings[5],
					strings[3]
							+ ex.getMessage());
			try {
				hash = MessageDigest.getInstance(algoSpecifiedForHashing);
			} catch (NoSuchAlgorithmException nsae) {
				debug.exit(
						strings[4],
						className,
						strings[5],
						strings[2]
								+ nsae.getMessage());
				throw new KLMException(ex);
			}
		}
		hash.update(buf, offset, len);
		digest = hash.digest();

		debug.exit(strings[1], className, strings[5]);
		return digest;
	}

	/**
	 * Splits on colons, where a backslash before a colon makes it literal and is removed; empty
	 * fields from leading, trailing or doubled colons are dropped. For example a:b\:c::d gives a,
	 * b:c and d. name must not be null.
	 */
	protected static String[] parseName(String name) {
		char separatorChar = ':';
		String[] entries = null;
		Vector<String> entryList = new Vector<String>();
		int startPos = 0;
		String nameStr = name;
		int i = 0;
		while (i < nameStr.length()) {
			if (nameStr.charAt(i) == separatorChar) {
				if ((i > 0) && (nameStr.charAt(i - 1) == '\\')) {
					// drop the escape character and examine the same position again
					nameStr = nameStr.substring(0, i - 1)
							+ nameStr.substring(i, nameStr.length());
					// After the removal, position i holds the character that followed the colon,
					// so the escaped colon is never seen as a separator.
					continue;
				} else {
					if (startPos < i)
						entryList.addElement(nameStr.substring(startPos, i));
					startPos = i + 1;
				}
			}
			i++;
		}
		// The loop ends with i equal to the length, so this adds the last field when it is not
		// empty.
		if ((i == nameStr.length()) && (startPos < i))
			entryList.addElement(nameStr.substring(startPos, i));
		entries = new String[entryList.size()];
		entryList.copyInto(entries);
		return entries;
	}

	/**
	 * Records a failed runtime event only when auditing is on for this category; a KLMException
	 * from the audit sink is swallowed, so a failed audit never changes the result of validateKey.
	 */
	void writeAuditFailEvent(String msg) {
		try {
			if (msg == null) {
				msg = "";
			}
			if (DTaudit.isOn(strings[11],
					strings[10])) {
				Runtime_Event auditEvent = new Runtime_Event(this,
						strings[9], msg, false);
				DTaudit.record(auditEvent);

			}
		} catch (KLMException e) {

		}
	}

	/**
	 * Delegates to the key manager, which marks mName as the last served member of the group in
	 * ksName.
	 */
	public void updateLastKeyServed(String mName, String grpName,
			final int gAlgo) throws KLMException {

		keyMgrImpl.updateGroupLastActiveMember(mName, grpName, gAlgo, ksName);

	}


	/**
	 * Looks up the stored device by serial number and its device type's properties. If one
	 * property equals strings[14], access is granted without further checks. Otherwise the key
	 * must be a member of the key group named by the device's symmetric alias, and when a second
	 * property matches, the requesting device's WWN must also pass a membership check; each
	 * failure throws NoKeyToServeException.
	 */
	private void checkDS5KKeyAccess(final KLMDevice device, KLMKey caFilteredKey)
			throws KLMException, Exception {

		String serialNumber = device.getSerialNumber();
		DeviceService deviceService = ServiceFactory.getDeviceService();
		Subject subject = ContextManagerFactory.getInstance()
				.getServerSubject();
		final KLMDevice deviceFromUUID = (KLMDevice) ContextManagerFactory
				.getInstance().runAsSpecified(subject,
						new DeviceLookupAction(this, deviceService,
								serialNumber));
		int deviceFromUUID_Type = deviceFromUUID.getDeviceType();
		String deviceType = null;
		Properties deviceProps = null;

		deviceProps = (Properties) ContextManagerFactory.getInstance()
				.runAsSpecified(subject, new DeviceTypePropertiesAction(this,
						deviceService, deviceFromUUID_Type));

		final String keyName = strings[26];
		if (deviceProps != null) {
			deviceType = deviceProps.getProperty(keyName);
		}
		debug.trace(strings[1], className, strings[25],
				strings[24] + deviceType);
		if (deviceType != null && strings[14].equals(deviceType))
			return;

		String symAlias = deviceFromUUID.getSymAlias();
		String keyUUID = caFilteredKey.getUUID();
		// get the group with groupname=symAlias
		GroupServiceImpl impl = new GroupServiceImpl();
		KLMGroup gd = new KLMGroup();
		gd.setGroupName(symAlias);
		gd.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());

		KLMGroup nistKeyGroup = impl.getGroup(gd);

		if (nistKeyGroup != null) {
			// the key must be a member of the symAlias group
			if (impl.memberExists(keyUUID, nistKeyGroup.getUuid())) {
				// Add checking for server side WWN key

				String serverSideWWN = strings[19];
				deviceType = null;
				if (deviceProps != null) {
					deviceType = deviceProps.getProperty(serverSideWWN);
				}
				debug.trace(strings[1], className, strings[25],
						strings[18] + deviceType);

				// equalsIgnoreCase returns false for a null property, so the WWN check is skipped
				// when the property is absent.
				if (strings[27].equalsIgnoreCase(deviceType)) {
					final String _deviceType = device.getWwn();
					Boolean groupMember = (Boolean) ContextManagerFactory
							.getInstance().runAsSpecified(subject,
									new DeviceWwnCheckAction(this,
											deviceFromUUID, _deviceType));
					debug.trace(strings[17], className, strings[25],
							strings[16] + groupMember);
					// A false result refuses the key and names the serial number and WWN in the
					// message.
					if (!groupMember.booleanValue()) {
						debug.trace(
								strings[1],
								className,
								strings[25],
								strings[23] + serialNumber
										+ strings[15]
										+ _deviceType);
						throw new NoKeyToServeException(strings[23]
								+ serialNumber + strings[15]
								+ _deviceType);

					}
				}
			} else {
				// The key exists but is not in the device's group, so it is refused with the
				// device serial and key alias.
				debug.trace(strings[1], className, strings[25],
						strings[23] + serialNumber
								+ strings[22] + caFilteredKey.getAlias());
				throw new NoKeyToServeException(strings[23]
						+ serialNumber + strings[22]
						+ caFilteredKey.getAlias());
			}
		} else {
			// No key group carries the device's symmetric alias, so no key can be served to it.
			debug.trace(strings[1], className, strings[25],
					strings[21] + symAlias
							+ strings[20]);
			throw new NoKeyToServeException(strings[21]
					+ symAlias + strings[20]);
		}
	}

}
