/*
 * Resolves which stored key or certificate a device request is served from and packages it with
 * its certificate, start date and a serial into a KeyGroup. The singleton is reached through
 * getInstance; init stores the config, audit and key-manager handles in static fields that every
 * later call shares, so init must succeed before any other method is used. getKey first tries
 * getNextKey, which walks a key group's active members and runs validateKey on each until one
 * passes, then builds the result through getKeyElement. If the group path gives nothing, getKey
 * resolves the name as an alias or SKI, reconciles device types and builds the result itself.
 * parseName splits the colon-separated names that both result builders use to derive the serial.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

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
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.api.spi.impl.GroupServiceImpl;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.Key;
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
	 * Configuration shared by all callers; validateKey reads the product mode from it, and refresh
	 * can replace it.
	 */
	private static Config DTconf;
	/**
	 * Audit sink used only by writeAuditFailEvent; refresh can replace it when it is given a
	 * non-null value.
	 */
	private static Audit DTaudit;
	private static KMSDebug debug;

	private static String ksName;
	/**
	 * Server parameters kept from the first init; getNextKey takes the password it passes to
	 * getKeyElement from here.
	 */
	private static EkmKeyServer sparams;
	private static KeyGroupManager instance;
	/**
	 * Key manager that answers the group membership and active-key questions; set in init, so
	 * every group method depends on init having run.
	 */
	private static EkmKeyManager keyMgrImpl;
	private static Crypto cryptoHelper;
	private static final SKIDefinition aSKIDefX509;
	private static final SKIDefinition aSKIDefSHA1;
	/**
	 * Message resource for the audit failure texts that validateKey writes.
	 */
	private PropertyResource tpr = new PropertyResource(stringTable[21]);

	/**
	 * Only the first call builds the instance, and its arguments are the ones kept; later calls
	 * return that instance and ignore conf, aud and params. Synchronization prevents two threads
	 * from each building one.
	 */
	public static synchronized KeyGroupManager getInstance(Config conf, Audit aud, EkmKeyServer params) throws KLMException {
		if (instance != null) {
			return instance;
		}
		instance = new KeyGroupManager(conf, aud, params);
		return instance;
	}

	
	private KeyGroupManager(Config conf, Audit aud, EkmKeyServer params) throws KLMException {
		init(conf, aud, params);
	}

	/**
	 * Rejects a null config or audit, but params is stored unchecked. All values go into static
	 * fields, so calling init again on the singleton rebinds state for every caller; a failure to
	 * get the key manager is wrapped in a KLMException.
	 */
	public void init(Config conf, Audit aud, EkmKeyServer params) throws KLMException {
		if (conf == null || aud == null) {
			throw new KLMException(stringTable[19]);
		}

		DTconf = conf;
		DTaudit = aud;
		debug = KMSDebug.getInstance();

		sparams = params;
		
		try {
			keyMgrImpl = EkmKeyManager.getInstance();
			debug.trace(stringTable[17], className, stringTable[18], stringTable[20]);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex);
		}

		debug.exit(stringTable[17], className, stringTable[18]);
	}

	private void loadDefaultKeyStore() throws KLMException {
		
	}

	public java.security.KeyStore getDefaultKeyStore() throws KLMException {
		java.security.KeyStore ks = null;
	
		return ks;
	}

	/**
	 * A group is valid only when the key manager knows it for that server and it holds at least
	 * one active key; the key store password is not consulted.
	 */
	public boolean validateGroup(String keyStoreServerName, char[] passwordForKeyStoreServer, String groupName) throws KLMException,

	KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		debug.entry(stringTable[17], className, stringTable[48]);
		if (keyMgrImpl.hasKeyGroup(keyStoreServerName, groupName)) {
			return keyMgrImpl.hasActiveKeyByName(keyStoreServerName, groupName);
		} else {
			debug.exit(stringTable[17], className, stringTable[48], stringTable[47]);
			return false;
		}
	}


	/**
	 * Returns true only for a SecretKey that passes the checks below; null, non-secret keys and
	 * any exception give false. In one product mode only a single algorithm is accepted. Otherwise
	 * a key of the class named in the table is accepted outright, and any other key must expose
	 * raw encoding under the listed algorithm and be exactly 32 bytes long.
	 */
	public boolean validateKey(Key key) throws Exception {
		
		String methodName = stringTable[82];

		Key getKey = null;
		byte[] keyEnc = null;
		debug.entry(stringTable[17], className, methodName);
		try{

			if (key == null) {
				debug.trace(stringTable[17], className, methodName, stringTable[81]);
				return false;
			}
			if (key instanceof SecretKey) {

				String keyAlgorithm = key.getAlgorithm();
				debug.trace(stringTable[17], className, methodName, stringTable[77] + keyAlgorithm);
				// The mode comes from configuration and falls back to a fixed default when unset,
				// so a missing entry never reaches equalsIgnoreCase as null.
				String keyProductMode = (String) DTconf.get(stringTable[75]);

				if (keyProductMode == null)
				{
					keyProductMode = stringTable[4];
				}

				if (keyProductMode.equalsIgnoreCase(stringTable[3])) 
				{
					if (keyAlgorithm.equals(stringTable[71]))
						return true;
					else
						return false;
				}

				try {
					// The class is loaded by name so this check runs without a compile-time
					// dependency; if it is absent, the exception is only traced and the length
					// check below still decides.
					Class cls = Class.forName(stringTable[80]);
					if (cls.isInstance(key)) 
					{
						debug.trace(stringTable[17], className, methodName, stringTable[79]);
						debug.trace(stringTable[17], className, methodName, stringTable[78] + key.getFormat());
						return true;
					} 
				}catch (ClassNotFoundException cnfe) {
					debug.trace(stringTable[17], className, methodName, cnfe);
				}catch (Exception e){
					debug.trace(stringTable[17], className, methodName, e);
				}

				// keyEnc stays null for any other algorithm, so such keys are refused through the
				// audit path below.
				if (keyAlgorithm.equals(stringTable[76]))
				{
					keyEnc = key.getEncoded();
				}

				// A key with no raw encoding is refused; PKCS#11 keys get a formatted message
				// naming the provider case, others a fixed one.
				if (keyEnc == null) {
					if(key instanceof com.ibm.crypto.pkcs11impl.provider.PKCS11Key) {
						writeAuditFailEvent(tpr.getFormattedString(stringTable[74], new Object[] {stringTable[73]}));
					}
					else {
						String errMsg = tpr.getString(stringTable[72]);
						writeAuditFailEvent(errMsg);
					}
					return false;
				} else if (keyEnc.length != 32) {
					debug.trace(stringTable[17], className, methodName, tpr.getString(stringTable[69]));
					writeAuditFailEvent(tpr.getFormattedString(stringTable[68], new Object[] {keyEnc.length}));
					return false;
				} else {
					debug.trace(stringTable[17], className, methodName, stringTable[70]);
					return true;
				}
			}
		} catch (Exception ke) {
			ke.printStackTrace();
		}
		
		return false;
	}

	
	/**
	 * The first argument is treated as the group name, and the second argument is not used. The
	 * method asks the key manager for successive active keys, at most as many times as the group
	 * has members, and serves the first one whose stored material passes validateKey. Null means
	 * no group, no active key or no valid member, while NoKeyToServeException passes through
	 * unchanged and any other failure becomes a KLMException.
	 */
	public KeyGroup getNextKey(String groupName, char[] pass, String keyStoreServerName)
	throws NoKeyToServeException, KLMException {
		String alias = null;
		int pos;
		final String methodName = stringTable[49];
		debug.entry(stringTable[17], className, methodName, new Object[]{groupName});
		try {
			if (!(defaultKeyStore())) {
				return null;
			} else {
				java.security.KeyStore ks = null;
				if (groupName != null) {
					alias = groupName;
					String groupAlias = groupName;
					pos = 0;
					KLMKeyGroup kg = keyMgrImpl.getKeyGroup(groupName, keyStoreServerName);
					if (kg != null) {
						debug.trace(stringTable[17], className, methodName, stringTable[57] + groupAlias);
						if (keyMgrImpl.hasActiveKey(kg)) {
							debug.trace(stringTable[17], className, methodName, stringTable[55] + groupAlias);
						} else {
							debug.trace(stringTable[17], className, methodName, stringTable[56] + groupAlias);
							return null;
						}

						// The member count bounds the retry loop below; with no members the loop
						// cannot run, so null is returned at once.
						List members = kg.getKeyIDs();
						if(members == null || members.size() == 0) {
							debug.trace(stringTable[17], className, methodName, stringTable[54] + groupAlias);
							return null;
						}
						boolean exitLoop = false;
						// Each pass asks for the next active key again. For example, with 3
						// members whose first two fail validation, the third call finds a valid
						// key; if all 3 fail, pos reaches 3 and the loop stops without a result.
						do {
							KLMKey gkey = keyMgrImpl.getNextActiveKey(groupName, keyStoreServerName);
							if (gkey != null) {
								debug.trace(stringTable[17], className, methodName, stringTable[53] + gkey.getAlias());
								// Every record stored under the returned alias is tried; each
								// record's type picks which material is fetched, and only element
								// 0 of that material is validated.
								KLMKey[] alias_keys = APIUtil.getDataStore().lookupKeyByAlias(gkey.getAlias(), stringTable[36]);
								if(alias_keys != null) {
									for(int i=0; i<alias_keys.length; i++) {
										ObjectTypeValue objectValue = new ObjectTypeValue(alias_keys[i].getType());
										ObjectType objectType = new ObjectType(objectValue);
										ObjectTypes type = objectType.getObjectType();
										boolean isKeyValid = validateKey(APIUtil.getDataStore().getKeyMaterialByAlias(gkey.getAlias(), type)[0].getKeyMaterial());
										if(isKeyValid) {
											alias = gkey.getAlias();
											exitLoop = true;
											break;
										}
									}
								}
							}
							pos++;
						} while (!exitLoop && pos < members.size());

						if(!exitLoop) {
							debug.trace(stringTable[17], className, methodName, stringTable[56] + groupAlias);
							return null;
						}

						debug.trace(stringTable[17], className, methodName, stringTable[52] + alias);
						// The chosen alias is built into the result with the server password from
						// init, not the pass argument.
						return getKeyElement(alias, sparams.getPassword(), groupName);
					} else {
						debug.trace(stringTable[17], className, methodName, stringTable[51]);
					}
				}
			}
		} catch (NoKeyToServeException ex) {
			debug.trace(stringTable[17], className, methodName, stringTable[50] + ex);
			throw ex;
		} catch (Exception ex) {
			debug.trace(stringTable[17], className, methodName, ex);
			throw new KLMException(ex.getMessage());
		}
		debug.exit(stringTable[17], className, methodName);
		return null;
	}


	private boolean defaultKeyStore() throws KLMException {
		
		return true;
	}

	
	/**
	 * Same as the four-argument form with no device, so the DS5K access check never runs.
	 */
	public KeyGroup getKey(String alias, char[] password, String keyGroup) throws KLMException,

	KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoKeyToServeException, Exception {
		return getKey(alias, password, keyGroup, null);
	}

	
	/**
	 * The group path through getNextKey is tried first; its NoKeyToServeException is rethrown, and
	 * any other error only falls through to direct lookup. Direct lookup resolves the alias,
	 * reconciles the stored device type with the group's device type, finds key material and
	 * builds a KeyGroup only if a key record exists under the resolved alias. Otherwise it returns
	 * null.
	 */
	public KeyGroup getKey(String alias, char[] password, String keyGroup, KLMDevice device) throws KLMException,

	KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoKeyToServeException, Exception {
		try {
			debug.entry(stringTable[17], className, stringTable[46], new Object[]{alias, keyGroup});

			if (!(defaultKeyStore())) {
				return null;
			} else {
				try {
					// The alias is passed as the group name and keyGroup fills the server-name
					// position of getNextKey.
					KeyGroup kg = getNextKey(alias, password, keyGroup);
					if(kg != null)
						return kg;
				} catch (NoKeyToServeException ex) {
					throw ex;
				} catch (Exception e) {
					debug.trace(stringTable[17], className, stringTable[46], e);
				}

				KeyGroup pair = null;

				Provider prov = null;
				String oriAlias = alias;
				// When nothing is stored under the name, it is retried first as an X.509 extension
				// SKI and then as a SHA-1 public-key SKI; the first SKI field is cleared so the
				// second lookup matches on the SHA-1 field alone.
				if (APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]) == null) {
					KLMKey key = new KLMKey();
					key.setX509ExtSKI(alias);
					alias = APIUtil.getDataStore().getAliasBySKI(key);
					if (alias == null) {
						key.setX509ExtSKI(null);
						key.setSha1PubKeySKI(oriAlias);
						alias = APIUtil.getDataStore().getAliasBySKI(key);
					}
				}
				// If neither SKI resolves, the original name is used again, so the later lookups
				// still run against something non-null.
				if (alias == null) {
					debug.trace(stringTable[17], className, stringTable[46], stringTable[26] + oriAlias + stringTable[28]);
					alias = oriAlias;
				}
				
				KLMCertificate cert = new KLMCertificate();
				CertificateOperationService certs = ServiceFactory.getCertOperationService();
				cert.setAlias(alias);
				Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
				// The lookup runs as the server subject rather than the caller.
				Collection<KLMCertificate> certCol = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().
						runAsSpecified(serverSubject, new CertificateLookupAction(this,certs,cert));
				DeviceService devService = ServiceFactory.getDeviceService();

				// A certificate under the alias takes precedence; the key records are read only
				// when no certificate is found.
				if(certCol == null || certCol.size() == 0) {
					// no certificate under this alias: check the key instead
					KLMKey key = null;
					key = new KLMKey();
					KeyOperationService key_service = ServiceFactory.getKeyOperationService();
					key.setAlias(alias);
					Collection<KLMKey> keyCol = (Collection<KLMKey>) ContextManagerFactory.getInstance()
							.runAsSpecified(serverSubject, new KeyLookupAction(this,key_service,key));

					if(keyCol != null && keyCol.size() != 0) {
						KLMKey key_copy = null;
						Iterator<KLMKey> iter = keyCol.iterator();
						if(iter.hasNext()) {
							key_copy = iter.next();
							int keyDeviceType = key_copy.getDeviceType(); 
							debug.trace(stringTable[17], className, stringTable[46], stringTable[33] + key_copy.getAlias() + stringTable[34] + keyDeviceType);

							KLMDeviceType deviceType = devService.lookupDeviceType(null, keyGroup);

							// A key still marked UNKNOWN is assigned the group's device type. The
							// update object carries only the UUID and the new type, and the local
							// copy is changed too so the comparison below uses the new value.
							if (keyDeviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
								KLMKey symKey = new KLMKey ();                  	
								symKey.setUUID(key_copy.getUUID());
								symKey.setDeviceType(deviceType.getInstanceId());
								key_copy.setDeviceType(deviceType.getInstanceId());
								ContextManagerFactory.getInstance()
								.runAsSpecified(serverSubject, new KeyUpdateAction(this,key_service,symKey));
								keyDeviceType = key_copy.getDeviceType();
							} 

							// The per-device access check applies only to DS5K-family groups and
							// only when the caller supplied a device.
							if((deviceType.getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) && (device != null)) {
								checkDS5KKeyAccess(device, key_copy);
							}
							
							// Outside the CONFLICTED case, a key tagged for a different device
							// type than the group's is refused instead of served.
							if (deviceType != null && keyDeviceType != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()
									&& keyDeviceType != deviceType.getInstanceId()) {
								throw new NoKeyToServeException(stringTable[30]);
							}
						}
					}
				} else {
					KLMCertificate cert_copy = null;
					Iterator<KLMCertificate> it = certCol.iterator();
					if(it.hasNext()) {
						cert_copy = it.next();
						int certDeviceType = cert_copy.getDeviceType(); 
						debug.trace(stringTable[17], className, stringTable[46], stringTable[31] + cert_copy.getAlias() + stringTable[34] + certDeviceType);
						KLMDeviceType deviceType = devService.lookupDeviceType(null, keyGroup);

						// The certificate path mirrors the key path: UNKNOWN certificates take the
						// group's device type before the same mismatch test.
						if (certDeviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
							KLMCertificate certTmp = new KLMCertificate ();                  	
							certTmp.setUUID(cert_copy.getUUID());
							certTmp.setDeviceType(deviceType.getInstanceId());
							cert_copy.setDeviceType(deviceType.getInstanceId());
							ContextManagerFactory.getInstance()
							.runAsSpecified(serverSubject,new CertificateUpdateAction(this,certs,certTmp));
							certDeviceType = cert_copy.getDeviceType();
						}
						if (deviceType != null && certDeviceType != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()
								&& certDeviceType != deviceType.getInstanceId()) {
							throw new NoKeyToServeException(stringTable[30]);
						}
					}
				}
				debug.trace(stringTable[17], className, stringTable[46], stringTable[35] + alias);
				Key pk = null;
				
				// Material is tried as a private key, then as a symmetric key; only the first
				// element is used.
				KLMKey[] klm_keys = APIUtil.getDataStore().getKeyMaterialByAlias(
						alias, ObjectTypes.PRIVATE_KEY);
				if(klm_keys == null) {
					klm_keys = APIUtil.getDataStore().getKeyMaterialByAlias(
							alias, ObjectTypes.SYMMETRIC_KEY);
				}
				if(klm_keys != null) {
					pk = klm_keys[0].getKeyMaterial();
				}
				
				String skiToUse = null;
				// Without material under the alias, the original requested name is tried as an
				// X.509 extension SKI and then as a SHA-1 public-key SKI.
				if (pk == null) {
					debug.trace(stringTable[17], className, stringTable[46], stringTable[38]);

					KLMKey key_ski_x509ext = new KLMKey();
					key_ski_x509ext.setX509ExtSKI(oriAlias);
					KLMKey key_ski104 = APIUtil.getDataStore().getKeyMaterialBySKI(key_ski_x509ext);
					if(key_ski104 != null)
						pk = key_ski104.getKeyMaterial();
				}

				if (pk == null){
					debug.trace(stringTable[17], className, stringTable[46], stringTable[40]);
					KLMKey key_ski_pk = new KLMKey();
					skiToUse = oriAlias;
					key_ski_pk.setSha1PubKeySKI(skiToUse);
					KLMKey key_ski5a = APIUtil.getDataStore().getKeyMaterialBySKI(key_ski_pk);
					if(key_ski5a != null)
						pk = key_ski5a.getKeyMaterial();
				}

				// A result is built only when a key record exists under the resolved alias.
				if (APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]) != null) {
					debug.trace(stringTable[17], className, stringTable[46], stringTable[42]);
					X509Certificate x509Cert = null;
					KLMCertificate klm_cert = APIUtil.getDataStore().getCertificateMaterialByAlias(alias);
					if(klm_cert != null)
						x509Cert = klm_cert.getCertificateMaterial();
					
					Certificate[] chain = null;
					// keyfound is cleared when a certificate exists without a private key, or when
					// the key uses either of two listed algorithms; a cleared flag leaves the
					// serial empty below.
					boolean keyfound = true;
					try {
						KLMCertificate symK = APIUtil.getDataStore().lookupCertificateByAlias(alias, stringTable[36]);
						KLMKey[] keys = APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectTypes.PRIVATE_KEY);
						if (symK != null && keys == null) {
							debug.trace(stringTable[17], className, stringTable[46], stringTable[44]);
							keyfound = false;
						} else if(APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]) != null) {
							try {
								keys = APIUtil.getDataStore().getKeyMaterialByAlias(
										alias, ObjectTypes.PRIVATE_KEY);
								if(keys == null) {
									keys = APIUtil.getDataStore().getKeyMaterialByAlias(
											alias, ObjectTypes.SYMMETRIC_KEY);
								}
								if(keys != null) {
									Key keyMaterial = keys[0].getKeyMaterial();
									if (keyMaterial.getAlgorithm() == stringTable[24] || keyMaterial.getAlgorithm() == stringTable[29]) {
										debug.trace(stringTable[17], className, stringTable[46], stringTable[32]);
										keyfound = false;

									}
								}
							} catch (Exception e) {
								debug.trace(stringTable[17], className, stringTable[46], e.getMessage());
								throw new KeyStoreException(e.getMessage());
							}
						}
					}catch (Exception e) {
						debug.trace(stringTable[17], className, stringTable[46], e);
						throw new KLMException(e.getMessage());
					}

					KLMKey[] klm_key = APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]);
					Date keyDate = klm_key[0].getInitialDate();
					String keySerial = "";
					// For a five-field name whose second and fourth fields match the expected
					// markers, the serial comes from the fifth field. For example, a 30-character
					// field gives its first 24 characters in upper case, a 16-character field is
					// rejected, and a field of 21 or at most 12 characters is turned into an
					// encoded device name in hex.
					String[] keyFields = parseName(alias);
					if (keyFields.length == 5 && keyfound) {
						if (keyFields[1].equalsIgnoreCase(stringTable[37]) && keyFields[3].equalsIgnoreCase(stringTable[39])) {
							try {
								if (keyFields[4].length() == 24) {
									keySerial = keyFields[4].toUpperCase();
								} else if (keyFields[4].length() > 24) {
									String temp = keyFields[4].substring(0, 24).toUpperCase();
									keySerial = temp;
								}else if (keyFields[4].length() != 21 && keyFields[4].length() > 12) {
									throw new KeyStoreException(stringTable[41]);
								} else {
									String temp = TKLMUtil.byteArrayToHexString(RequestHandler.encodeDeviceName(keyFields[4]));
									if (temp != null)
										keySerial = temp.toUpperCase();
								}
							} catch (Exception e) {
								debug.trace(stringTable[17], className, stringTable[43], e.getMessage());
								throw new KeyStoreException(e.getMessage());
							}
						}
					} else if(keyfound && keyFields[0].length() == 21 || keyFields[0].length() <= 12) {
						keySerial = TKLMUtil.byteArrayToHexString(RequestHandler.encodeDeviceName(keyFields[0]));
					}

					// The result keeps the caller's original name and the resolved alias
					// separately, with no provider or chain.
					pair = new KeyGroup(prov, x509Cert, chain, oriAlias, false, pk, false, true, keyDate, alias, keySerial);
					debug.exit(stringTable[17], className, stringTable[23] + alias +stringTable[45] + keySerial);
					return pair;
				} else {
					debug.trace(stringTable[17], className, stringTable[46], stringTable[25] + alias + stringTable[27]);
					debug.exit(stringTable[17], className, stringTable[46]);
					return null;
				}
			}
		} catch (Exception ex) {
			debug.trace(stringTable[17], className, stringTable[46], ex);
			throw ex;
		}
	}

	/**
	 * Builds the served KeyGroup for an alias picked by getNextKey, passing an empty key alias. It
	 * returns null only when no key record exists under the alias; any failure during lookup is
	 * wrapped in a KLMException.
	 */
	private KeyGroup getKeyElement(String alias, char[] password, String keyGroup) throws KLMException {

		debug.entry(stringTable[17], className, stringTable[63], new Object[]{alias});

		KeyGroup pair = null;
		java.security.KeyStore ks = null;

		if (!(defaultKeyStore())) {
			return null;
		} else {

			Provider prov = null;
			String oriAlias = alias;
			String keyAlias = "";
			String keySerial = "";
			String[] keyFields = null;
			// Serial rule: a five-field name with a fifth field of at least 24 characters uses the
			// first 24 in upper case, one of exactly 21 is encoded, and any other name is encoded
			// whole. For example, a one-field alias gives the hex of the encoded full alias.
			keyFields = parseName(oriAlias);
			if (keyFields.length == 5 && keyFields[4].length() >= 24)
				keySerial = keyFields[4].substring(0, 24).toUpperCase();
			else if (keyFields.length == 5 && keyFields[4].length() == 21)
				keySerial = TKLMUtil.byteArrayToHexString(RequestHandler.encodeDeviceName(keyFields[4].toUpperCase()));
			else
				keySerial = TKLMUtil.byteArrayToHexString(RequestHandler.encodeDeviceName(oriAlias));

			debug.trace(stringTable[17], className, stringTable[63], stringTable[67] + keySerial);

			try {
				if (APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]) == null) {
					debug.trace(stringTable[17], className, stringTable[63], stringTable[66] +  alias);
					debug.exit(stringTable[17], className, stringTable[63]);
					return null;
				}

				debug.trace(stringTable[17], className, stringTable[63], stringTable[65]);
				X509Certificate cert = null;
				
				KLMCertificate klm_cert = APIUtil.getDataStore().getCertificateMaterialByAlias(alias);
				if(klm_cert != null)
					cert = klm_cert.getCertificateMaterial();
				
				Certificate[] chain = null;
				Key pk = null;
				try {
					KLMKey[] keys = APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectTypes.PRIVATE_KEY);
					if(keys == null)
						keys = APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectTypes.SYMMETRIC_KEY);
					if(keys != null)
						pk = keys[0].getKeyMaterial();	
					
					debug.trace(stringTable[17], className, stringTable[63], stringTable[64] + alias);
					// When no material sits under the alias, keyGroup (the group name from
					// getNextKey) is tried as an X.509 extension SKI and then as a SHA-1
					// public-key SKI.
					if (pk == null) {
						KLMKey key_ski_x509ext = new KLMKey();
						key_ski_x509ext.setX509ExtSKI(keyGroup);
						KLMKey key_ski104 = APIUtil.getDataStore().getKeyMaterialBySKI(key_ski_x509ext);
						if(key_ski104 != null)
							pk = key_ski104.getKeyMaterial();
					}

					if (pk == null) {
						KLMKey key_ski_pk = new KLMKey();
						String skiToUse = keyGroup;
						key_ski_pk.setSha1PubKeySKI(skiToUse);
						key_ski_pk.setX509ExtSKI(null);
						KLMKey key_ski5a = APIUtil.getDataStore().getKeyMaterialBySKI(key_ski_pk);
						if(key_ski5a != null)
							pk = key_ski5a.getKeyMaterial();
					}
				} catch (Exception ex) {
					throw new KLMException(stringTable[62]);
				}

				KLMKey[] klm_key = APIUtil.getDataStore().lookupKeyByAlias(alias, stringTable[36]);
				Date keyDate = klm_key[0].getInitialDate();
				pair = new KeyGroup(prov, cert, chain, oriAlias, false, pk, false, true, keyDate, keyAlias, keySerial);
			} catch (Exception ex) {
				throw new KLMException(ex);
			}
		}
		debug.exit(stringTable[17], className, stringTable[63]);
		return pair;
	}

	/**
	 * A null argument keeps the current value, so callers can refresh just one of the two; the
	 * debug handle is always fetched again.
	 */
	public void refresh(Config conf, Audit aud) throws KLMException {

		debug.entry(stringTable[17], className, stringTable[22]);

		if (conf != null)
		{
			DTconf = conf;
		}

		if (aud != null)
		{
			DTaudit = aud;
		}
		
		debug = KMSDebug.getInstance();
		debug.exit(stringTable[17], className, stringTable[22]);
	}

	/**
	 * Tries the digest from the provider Crypto names, then from any installed provider; only
	 * offset..offset+length of the input is hashed. If both lookups fail, the KLMException wraps
	 * the first provider's failure, not the second.
	 */
	public byte[] hash(String algorithmName, byte[] inputByteArray, int offset, int length) throws KLMException {
		String methodName = stringTable[58];
		debug.entry(stringTable[17], className, methodName);

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithmName, Crypto.getStaticProviderName());
		} catch (Exception e) {
			debug.trace(stringTable[61], className, methodName, stringTable[60] + e.getMessage());
			try {
				md = MessageDigest.getInstance(algorithmName);
			} catch (NoSuchAlgorithmException ne) {
				debug.exit(stringTable[61], className, methodName, stringTable[59] + ne.getMessage());
				throw new KLMException(e);
			}
		}
		md.update(inputByteArray, offset, length);
		byte[] hashPayload = md.digest();
		debug.exit(stringTable[17], className, methodName);
		return hashPayload;
	}

	/*
	 * Splits a name into its colon-separated fields; a backslash escapes the separator.
	 */
	protected static String[] parseName(String alias) {
		String a = alias;
		Vector<String> keyParts = new Vector<String>();
		int beg = 0;
		int end = 0;
		// Empty fields are dropped, and an escaping backslash is removed before the scan resumes
		// at the same index. For example, "a\:b:c" becomes "a:b:c", and its first colon is then
		// skipped, giving ["a:b", "c"]; "a::b" gives ["a", "b"] and an empty name gives an empty
		// array.
		while (end < a.length()) {
			if (a.charAt(end) == COMPLEX_SEPARATOR_STR) {

				if ((end > 0) && (a.charAt(end - 1) == '\\')) {
					a = a.substring(0, end - 1) + a.substring(end, a.length());
					continue;
				}

				if (beg < end)
					keyParts.addElement(a.substring(beg, end)); 	
				beg = end + 1;
			}
			end++;
		}
		// The tail after the last separator is added here, since the loop only adds fields when it
		// meets a separator.
		if (end == a.length()) {
			if (beg < end) {
				keyParts.addElement(a.substring(beg, end));
			}
		}
		String[] name = new String[keyParts.size()];
		keyParts.copyInto(name);
		return name;
	}

	/**
	 * Field separator used by parseName.
	 */
	public static final char COMPLEX_SEPARATOR_STR  = ':';

	private static final String stringTable[] ;
	// Decodes the XOR-masked string table, then sets up the remaining static state.
	static {
		String encodedStrings[] = new String[83];
		for (int encodedStringsSlot = 0; encodedStringsSlot < encodedStrings.length; encodedStringsSlot++) {
			String encodedString = "";
			char[] encodedStringArray = encodedString.toCharArray();
			int encodedStringArrayIndex = 0;
			do {
				int xorSegmentChar;
				switch (encodedStringArrayIndex % 5) {
					case 0:
						xorSegmentChar = 125;
						break;
					case 1:
						xorSegmentChar = 87;
						break;
					case 2:
						xorSegmentChar = 72;
						break;
					case 3:
						xorSegmentChar = 39;
						break;
					default:
						xorSegmentChar = 55;
						break;
				}
				encodedStringArray[encodedStringArrayIndex] = (char) (encodedStringArray[encodedStringArrayIndex] ^ xorSegmentChar);
				encodedStringArrayIndex++;
			} while (encodedStringArrayIndex < encodedStringArray.length);
			encodedStrings[encodedStringsSlot] = new String(encodedStringArray).intern();
		}
		stringTable = encodedStrings;
		// Uses the same table entry that every alias lookup in this class passes as its second
		// argument.
		ksName = stringTable[36];
		cryptoHelper = null;
		aSKIDefX509 = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
		aSKIDefSHA1 = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();
	}
	/**
	 * Class name reported with each trace, entry and exit call.
	 */
	private static String className = KeyGroupManager.class.getName();

	/**
	 * A null message is recorded as an empty string; nothing is recorded unless auditing is on for
	 * this event kind. A KLMException from the audit call is swallowed, so validateKey can still
	 * return false.
	 */
	void writeAuditFailEvent(String msg) {
		try {
			if(msg == null) 
				msg = "";
			if(DTaudit.isOn(stringTable[0], stringTable[2])) {
				Runtime_Event ev = new Runtime_Event(this, stringTable[1], msg, false);
				DTaudit.record(ev);
			}
		} catch (KLMException e) {
			
		}
		
	}

	/**
	 * Delegates to the key manager with the fixed store name from the static table, so every group
	 * is recorded against that one store name.
	 */
	public void updateLastKeyServed(String groupName, String keyStoreServerName,  int pos) throws KLMException {
		keyMgrImpl.updateGroupLastActiveMember(groupName, keyStoreServerName, pos, ksName);
	}
	
	/**
	 * Looks up the stored device by the caller's serial number and reads its device-type
	 * properties, both as the server subject. Unless a property matches the listed value, the key
	 * must belong to the key group named by the device's symmetric alias. Depending on a second
	 * property, the device's WWN must also pass a check, and each refusal raises
	 * NoKeyToServeException.
	 */
	private void checkDS5KKeyAccess(KLMDevice device, KLMKey key) throws KLMException, Exception {
		final String serialNumber = device.getSerialNumber();
		DeviceService deviceService = ServiceFactory.getDeviceService();
		Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
		KLMDevice devCopy = (KLMDevice) ContextManagerFactory.getInstance().runAsSpecified(serverSubject, 
			new DeviceLookupAction(this, deviceService, serialNumber));
		int deviceType = devCopy.getDeviceType();
		
		Properties pr = (Properties) ContextManagerFactory.getInstance()
			.runAsSpecified(serverSubject,new DeviceTypePropertiesAction(this, deviceService, deviceType));
			
		String onlySymKeyAllowed = null;
		String propertyName = stringTable[16];
		// With no properties, both settings stay null, so group membership is enforced and the WWN
		// check is skipped.
		if (pr != null){
		    onlySymKeyAllowed = pr.getProperty(propertyName);
		}
		debug.trace(stringTable[17], className, stringTable[15], stringTable[14] + onlySymKeyAllowed);
		if (onlySymKeyAllowed == null || !stringTable[4].equals(onlySymKeyAllowed)) {
			final String symAlias = devCopy.getSymAlias();
			final String keyId = key.getUUID();

			GroupServiceImpl groupService = new GroupServiceImpl();

			KLMGroup group = new KLMGroup();
			group.setGroupName(symAlias);
			group.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			group = groupService.getGroup(group);
			// A missing group is refused in the same way as a key that is not a member, but with
			// its own message naming the alias.
			if (group != null) {
				boolean memberExist = groupService.memberExists(keyId, group.getUuid());
				if (!memberExist) {
					debug.trace(stringTable[17], className, stringTable[15],
					stringTable[13] + serialNumber + stringTable[12] + key.getAlias());
					throw new NoKeyToServeException (stringTable[13] + serialNumber + stringTable[12] + key.getAlias());
				} else {
					final String controlWWPNSSetting = stringTable[9];
					String setting = null;
					if (pr != null) {
						setting = pr.getProperty(controlWWPNSSetting);}
					debug.trace(stringTable[17], className, stringTable[15], stringTable[8] + setting);
					if (stringTable[3].equalsIgnoreCase(setting)) {
						final String deviceWWN = device.getWwn();
						Boolean isWWNAllowed = (Boolean) ContextManagerFactory.getInstance().runAsSpecified(
							serverSubject, new WwnCheckAction(this, devCopy, deviceWWN));
						debug.trace(stringTable[7], className, stringTable[15], stringTable[6] + isWWNAllowed);
						if (!isWWNAllowed) {
							debug.trace(stringTable[17], className, stringTable[15],
							stringTable[13] + serialNumber + stringTable[5] + deviceWWN);
							throw new NoKeyToServeException (stringTable[13] + serialNumber + stringTable[5] + deviceWWN);
						}
					}
				}
			} else {
				debug.trace(stringTable[17], className, stringTable[15], stringTable[11] + symAlias + stringTable[10]);
				throw new NoKeyToServeException (stringTable[11] + symAlias + stringTable[10]);
			}
		}
	}

}
