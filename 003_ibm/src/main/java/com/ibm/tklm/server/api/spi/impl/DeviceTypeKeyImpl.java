/*
 * Enables, disables and rotates a DGMK for one device type, and answers status questions from the
 * device type's attributes (deviceTypeMasterKeyEnabled, deviceTypeMasterKeyPending,
 * deviceTypeMasterKeyUUID, deviceTypeMasterKeyOldUUID). The public entry points modifyDGMKStatus
 * and rotateDGMK first reject the request while MKM or a backup, restore, export or import is
 * running, then check the pending operation. They then hand off to a private worker. Each worker
 * sets the shared static running flag, asks the acting primary node through checkPreReqDGMK, and
 * writes the pending attributes before re-encrypting keys, certificates, secret data and opaque
 * objects of that device type. It then removes the pending markers and clears the DGMK and
 * encryptor caches. Because the helpers skip items that already decrypt under the new cipher, an
 * interrupted operation can be run again and resumes from the stored attributes.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.DGMKException;
import com.ibm.tklm.common.exception.DGMKRotationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.MKMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ExportService;
import com.ibm.tklm.server.api.ImportService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.DeviceTypeKeySpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance takes its data stores and services in the constructor. The running flag is static,
 * so it is shared by every instance in the process.
 */
public class DeviceTypeKeyImpl implements DeviceTypeKeySpi{
	/**
	 * Used by enableDGMKForDeviceGroup only when neither the caller nor the configuration
	 * attribute deviceTypeMasterKeyAlgorithm gives an algorithm.
	 */
	public final static String DGMK_ALGO_DEFAULT = "AES";
	/**
	 * Used when the caller passes a negative key size and the configuration has no
	 * deviceTypeMasterKeySize value.
	 */
	public final static int DGMK_KEYSIZE_DEFAULT = 256;
	private static KMSDebug debug = KMSDebug.getDebug(); 
	private static final String CLASS_NAME=DeviceTypeKeyImpl.class.getName();
	/**
	 * Becomes the new provider on disable when EncryptionManager reports it is HSM based.
	 */
	public final static String DEFAULT_PKCS11_PROVIDER = "IBMPKCS11Impl-TKLM";
	/**
	 * The three operation names are returned by pendingOperation, and callers test for them with
	 * contains, next to the plain "false" result.
	 */
	public final static String DGMKEnableOperation = "enable";
	public final static String DGMKDisableOperation = "disable";
	public final static String DGMKRotateOperation = "rotate";
	/**
	 * Charset used to turn stored secret-data strings into bytes for cipher calls and back again.
	 */
	private static final String UTF8 = "UTF-8";

	/**
	 * Resolved once at class load through FipsOption from the configured JCE provider. It is the
	 * old and new provider for enable and rotate, and the old provider for disable.
	 */
	final public static String DEFAULT_ENCRYPTION_PROVIDER = FipsOption.Provider(TKLMUtil.getConfiguredJCEProvider());

	private DataStoreLocal store=null;
	private BackupService backupService;
	private ExportService exportService;
	private ImportService importService;
	private MultiMasterService multiMasterService;
	private KMIPDataStoreLocal kmipStore;

	/**
	 * Relative REST path that checkPreReqDGMK posts to on the acting primary node.
	 */
	public static String MKM_PREREQCHECK_REST_URL ="SKLM/rest/v1/mkmDGMKPreChecker";
	
	/**
	 * Process-wide flag read by isDGMKRunning. Each worker sets it true on entry and false on both
	 * its success and failure paths.
	 */
	private static DGMKStatus runningStatus = DGMKStatus.getInstance();
	private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	
	/**
	 * Resolves the data store, the KMIP store and the four services once. Every other method
	 * relies on these fields being set.
	 */
	public DeviceTypeKeyImpl() throws KLMException {		
		store = APIUtil.getDataStore();
		backupService =  ServiceFactory.getBackupService();
		exportService = ServiceFactory.getExportService();
		importService =ServiceFactory.getImportService();
		multiMasterService = ServiceFactory.getMultiMasterService();
		kmipStore =  APIUtil.getKMIPDataStore();
	}

	@Override
	public Boolean getDGMKStatus(int deviceTypeId)
			throws DGMKException {
		String  methodName="getDGMKStatus(KLMUserSession,int)";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		
		try { 

			// Returns false when the store gives no attributes or has no enabled property. Only a
			// present property is audited as a successful retrieve.
			Properties result = store.getDeviceTypeAttributes(deviceTypeId);
			if (result != null) {
				String dgmkEnabledProp = result.getProperty("deviceTypeMasterKeyEnabled");
				if ( dgmkEnabledProp == null ) {
					return false;
				}
				
				// parseBoolean ignores case and treats any text but "true" as false. For example
				// "TRUE" gives true and "yes" gives false.
				Boolean dgmkEnabled = Boolean.parseBoolean(dgmkEnabledProp);
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]");
				
				return dgmkEnabled;
			}
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]", e);
			throw new DGMKException(e);
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, methodName);
		}
		// Reached only when the store returned null attributes.
		return false;
	}
	
	@Override
	public Boolean getDGMKPendingStatus(int deviceTypeId)
			throws DGMKException {
		String  methodName="getDGMKStatus(KLMUserSession,int)";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		
		try { 
			// Same steps as getDGMKStatus, but reads deviceTypeMasterKeyPending. The enable and
			// rotate workers read it to decide whether to create a new key or resume with the
			// stored one.
			Properties result = store.getDeviceTypeAttributes(deviceTypeId);
			if (result != null) {
				String dgmkPendingProp = result.getProperty("deviceTypeMasterKeyPending");
				if ( dgmkPendingProp == null ) {
					return false;
				}
				
				Boolean dgmkEnabled = Boolean.parseBoolean(dgmkPendingProp);
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]");
				
				return dgmkEnabled;
			}
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]", e);
			throw new DGMKException(e);
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, methodName);
		}
		return false;
	}

	@Override
	public String pendingOperation(int deviceTypeId)
			throws DGMKException {
		String  methodName="pendingOperation(int)";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		try { 
			// Combines the four attributes into a string result: "false", "enable", "rotate" or
			// "disable". The string "false" is returned rather than null so that callers can call
			// contains on the result without a null check.
			Properties result = store.getDeviceTypeAttributes(deviceTypeId);
			if (result != null) {
				String dgmkPendingProp = result.getProperty("deviceTypeMasterKeyPending");
				String dgmkEnable = result.getProperty("deviceTypeMasterKeyEnabled");
				String dgmkUUID = result.getProperty("deviceTypeMasterKeyUUID");
				String dgmkOldUUID = result.getProperty("deviceTypeMasterKeyOldUUID");
				if ( dgmkPendingProp == null ) {
					return Boolean.FALSE.toString();
				}
				
				// Any non-true pending value, such as "false" or "no", counts as no pending
				// operation.
				Boolean dgmkPending = Boolean.parseBoolean(dgmkPendingProp);
				if(dgmkPending == false )
					return Boolean.FALSE.toString();
				else {
					// Enabled plus a UUID means enable or rotate. Rotate is told apart by the old
					// UUID that the rotate worker writes. Not enabled plus a UUID means disable,
					// because the disable worker removes the enabled flag first and removes the
					// UUID last.
					if(dgmkEnable != null && Boolean.parseBoolean(dgmkEnable) == true) {
						//verify for enable pending operation
						 if( dgmkUUID != null && !dgmkUUID.isEmpty() ) {
							//verify for rotate pending operation
							if ( dgmkOldUUID != null && !dgmkOldUUID.isEmpty() ) {
								return DGMKRotateOperation;
							}
							else
								return DGMKEnableOperation;
						 }
					}
					else {
						//verify for disable pending operation
						 if( dgmkUUID != null && !dgmkUUID.isEmpty() ) {
							//disable pending operation
							 return DGMKDisableOperation;
						 }
					}
				}
				
				// Only reached when pending is true but no UUID is set. The method then audits the
				// retrieve and returns "false".
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]");
				
			}
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceTypeAttributes: " + deviceTypeId + "]", e);
			throw new DGMKException(e);
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, methodName);
		}
		return Boolean.FALSE.toString();
	}

	
	@Override
	public void modifyDGMKStatus(int deviceTypeId, Boolean status, int rotationPeriod, String algorithm, int keySize, KLMUserSession userSession)
			throws DGMKException {

		String methodName = "modifyDGMKStatus(int,Boolean,int)";
		// Checks run in this order: MKM, then backup, export, import and restore, then the current
		// and pending state. The enable or disable worker runs only if all of them pass. status
		// must not be null, because compareTo and the unboxing in if(status) both need a value.
		debug.serviceEntry("server", CLASS_NAME, methodName, new Object []{deviceTypeId, status, rotationPeriod} );
		
		//check if MKM is running
		try {
			//check if Master key operation
			KMTMasterKeyMgmt mkmEntry = store.searchMKMEntry();
			// MKM counts as running if this process reports it, or if the stored MKM entry is
			// marked InProgress.
			if (MasterKeyMgmtServiceImpl.isMKMRunning() || 
					(mkmEntry != null && 
					 mkmEntry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal())) {
				throw new DGMKException("CTGKM3352E");
			}
		} catch (DGMKException e) {
			throw e;
		} catch ( TklmDataStoreException e) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException(e);
		}
		
		
		//check if backup/restore/export/import in progress
		try {
			if (backupService.isBackupRunning(userSession) || exportService.isExportRunning(userSession)|| importService.isImportRunning(userSession) || backupService.isRestoreRunning(userSession)) {
				throw new DGMKException("CTGKM3366E");
			}

		} catch (DGMKException e) {
			throw e;
		} catch(KLMException e ) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException(e);
		}
		
		// A failed lookup is only traced. The empty KLMDeviceType stays in place and supplies the
		// name used in the messages below.
		KLMDeviceType type = new KLMDeviceType();
		try {
			type = store.lookupDeviceType(deviceTypeId);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
		}
		

		// check existing status and new status
		Boolean existingStatus = getDGMKStatus(deviceTypeId);
		// switch status if there is difference between existing status and new
		// status
		String pendingStatus = pendingOperation(deviceTypeId);
		// A request for the state the type already has is rejected unless an enable or disable is
		// pending. For example, existing true, requested true and pending "false" throws
		// CTGKM3295E. Existing true, requested true and pending "enable" goes to the else branch
		// and resumes the enable. A pending "rotate" with the same status is rejected.
		if (existingStatus.compareTo(status) == 0
				&& !pendingStatus.contains(DGMKEnableOperation)
				&& !pendingStatus.contains(DGMKDisableOperation)) {
			
			if (status) {
				APIUtil.auditResourceMgmtEventFailure(this, "modify", "Device Group Master Key", 		
						resource.getFormattedString("CTGKM3295E", new Object []{type.getName() }));
				throw new DGMKException("CTGKM3295E", new Object []{type.getName()});
			} else {
				APIUtil.auditResourceMgmtEventFailure(this, "modify", "Device Group Master Key", 
						resource.getFormattedString("CTGKM3296E", new Object []{type.getName() }));
				throw new DGMKException("CTGKM3296E", new Object []{type.getName()});
			}
		} else { // switch activation status
			if (status) {
				// check if pending status is disable then throw exception
				if (pendingStatus.contains(DGMKDisableOperation)) {
					APIUtil.auditResourceMgmtEventFailure(this, "modify", "Device Group Master Key", 
							resource.getFormattedString("CTGKM3338E", new Object []{DGMKEnableOperation, pendingStatus }));
					throw new DGMKException("CTGKM3338E", new Object []{DGMKEnableOperation, pendingStatus });
				}
				enableDGMKForDeviceGroup(deviceTypeId, rotationPeriod,
						algorithm, keySize, userSession);
			} else {
				// check if pending status is enable or rotate then throw
				// exception
				if (pendingStatus.contains(DGMKEnableOperation)
						|| pendingStatus.contains(DGMKRotateOperation)) {
					APIUtil.auditResourceMgmtEventFailure(this, "modify", "Device Group Master Key", 
							resource.getFormattedString("CTGKM3338E", new Object []{DGMKDisableOperation, pendingStatus }));
					throw new DGMKException("CTGKM3338E", new Object []{DGMKDisableOperation, pendingStatus });
				}
				disableDGMKForDeviceGroup(deviceTypeId, userSession);
			}
		}
		
		// The success message depends on the requested status, not on what the worker found.
		String message = status?resource.getFormattedString("CTGKM3302I", new Object []{type.getName() }) : 
								resource.getFormattedString("CTGKM3303I", new Object []{type.getName() });
		
		APIUtil.auditResourceMgmtEventSuccess(this, "modify", "Device Group Master Key", message);
		debug.exit("server", CLASS_NAME, methodName);
	}


	/**
	 * Creates a new DGMK, or reuses the stored one when a previous enable left the pending flag
	 * set. It records the attributes, re-encrypts all four kinds of item from the default
	 * encryption to the DGMK, then clears the pending flag and the caches.
	 */
	private void enableDGMKForDeviceGroup(int deviceTypeId, int rotationPeriod,
			String algorithm, int keySize, KLMUserSession userSession)
			throws DGMKException {
		
		String methodName = "enableDGMKForDeviceGroup";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		runningStatus.setIsRunning(true);
		
		try {
			String newProvider = DEFAULT_ENCRYPTION_PROVIDER;
			// A false answer from the acting primary's pre-check aborts the enable before any
			// attribute is touched.
			if(checkPreReqDGMK(userSession) == false) {
				throw new DGMKException("CTGKM3366E");
			}

			KLMDeviceTypeMasterKey createdKey;
			// A pending flag at this point means an earlier enable already created the key and
			// wrote the attributes. The stored entry is reused so a second DGMK is not created.
			if(getDGMKPendingStatus(deviceTypeId) == false) {
					ConfigServiceImpl configService = new ConfigServiceImpl();
				//get algorithm
				if(algorithm == null) {
					Object configAlgorithm = configService.getAttributeValue("deviceTypeMasterKeyAlgorithm");
					if(configAlgorithm != null) {
						 algorithm = (String) configAlgorithm;
					}
				}

				//get key size
				 if(keySize < 0){
					 Object configKeySize = configService.getAttributeValue("deviceTypeMasterKeySize");
					if(configKeySize != null) {
							 keySize = Integer.parseInt((String) configKeySize);
						}
				}
				
				// if property not found use the default
				if(algorithm == null){
					algorithm = DGMK_ALGO_DEFAULT;
				}

				if(keySize < 0){
					keySize = DGMK_KEYSIZE_DEFAULT;
				}
				Key key = null;

				//generate new DGMK
				Crypto crypto = new Crypto();
				//selected algorithm and key size is used
				SecretKey[] dgmk =  crypto.generateSecretKeys(algorithm, keySize, 1);	
				// If generateSecretKeys returns null, key stays null and the entry is created
				// without key material.
				if (dgmk !=null) {
					key = dgmk[0];
				}

				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = new KLMDeviceTypeMasterKey();
				klmDeviceTypeMasterKey.setKeyAlgorithm(algorithm);
				klmDeviceTypeMasterKey.setKeySize(keySize);
				klmDeviceTypeMasterKey.setDgmkKey(key);
				klmDeviceTypeMasterKey.setRotationPeriod(rotationPeriod);
				
				createdKey = store.createNewDGMKEntry(klmDeviceTypeMasterKey);
				APIUtil.auditKeyMgmtEventSuccess(this,"addKeyStoreEntry", createdKey.getAlias(), null);
			} else {
				createdKey = store.getDGMKEntryByDeviceId(deviceTypeId);
			}
			
			String dgmkUUID = createdKey.getUuid();
			// These attributes are written before any re-encryption. If the run stops midway,
			// pendingOperation reports "enable", and a repeat request passes modifyDGMKStatus and
			// reaches the reuse branch above.
			Properties attributes = new Properties();
			attributes.put("deviceTypeMasterKeyEnabled", Boolean.TRUE.toString());
			attributes.put("deviceTypeMasterKeyPending",Boolean.TRUE.toString());
			attributes.put("deviceTypeMasterKeyUUID", dgmkUUID);			
			store.updateDeviceTypeAttributes(deviceTypeId, attributes);

			// The old cipher passed below is null. That makes each helper decrypt with
			// EncryptionManager's default decrypt and encrypt with this DGMK cipher.
			Cipher newEncryptionCipher = createdKey.getEnc_dgmkCipher();
			//reencryt key
			reencryptKeysForDG(deviceTypeId,null,null,newEncryptionCipher,newProvider);
			//reencrypt certificate
			reencryptCertsForDG(deviceTypeId,null,null,newEncryptionCipher,newProvider);
			// reencrypt secret data
			reencryptSecretDataForDG(deviceTypeId,null,null, newEncryptionCipher, newProvider);
			
			// reencrypt opaque data
			reencryptOpaqueForDG(deviceTypeId,null,null, newEncryptionCipher, newProvider);
			// The pending flag is removed only after all four helpers finish. The enabled flag and
			// the UUID stay set.
			store.removeDeviceTypeAttribute(deviceTypeId, "deviceTypeMasterKeyPending");
			//clear cached DGMK entries and encryptors
			store.clearDGMKCache();
			EncryptorFactory.clearEncryptorCache();
			APIUtil.auditResourceMgmtEventSuccess(this, "create", "[DeviceTypeAttributes: " + deviceTypeId + "]");
		} catch(Exception e) {
			runningStatus.setIsRunning(false);
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "modify", "[DeviceTypeMasterKey: " + deviceTypeId + "]", e);
			throw new DGMKException("CTGKM2928E");
		}
		runningStatus.setIsRunning(false);
		debug.exit("server", CLASS_NAME, methodName);
	}


	/**
	 * For every certificate of the device type, decrypts the stored material, rebuilds it as an
	 * X.509 certificate, encrypts its encoding under the new cipher and saves it with the current
	 * metadata version. A null old cipher means the material is under EncryptionManager's default
	 * key. A null new cipher means it should go back under that default key.
	 */
	private void reencryptCertsForDG(int deviceTypeId,
			Cipher oldEncryptionCipher, String oldProvider,
			Cipher newEncryptionCipher, String newProvider)
					throws DGMKException, TklmDataStoreException {
		final String METHOD_NAME = "reencryptCertsForDG";
		debug.serviceEntry("server", CLASS_NAME, "reencryptCertsForDG");

		Map<String, byte[]> certMap = store.getAllCertsWithCertMaterial(deviceTypeId);
		Set<String> certIdSet = certMap.keySet();
		Iterator<String> certIdIter = certIdSet.iterator();

		while (certIdIter.hasNext()) {
			String certUUID = certIdIter.next();
			byte[] encCertMaterial = certMap.get(certUUID);
			byte[] certMaterial = null;
			byte[] aCertMaterial = null;

		try {

				if (oldEncryptionCipher != null) {
					aCertMaterial = EncryptionManager.getInstance().decryptDataWithKey(encCertMaterial, oldEncryptionCipher, oldProvider);
				} else {
					aCertMaterial = EncryptionManager.getInstance().decrypt(encCertMaterial);
				}

				// The certificate is parsed and re-encoded so that only a valid X.509 encoding is
				// written back. A CertificateException is wrapped in KLMException and then handled
				// by the catches below.
				try {
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					X509Certificate xklmCert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(aCertMaterial));
					certMaterial = xklmCert.getEncoded();
				} catch (CertificateException e) {
					throw new KLMException(e);
				}

			} catch (EncryptionException e) {
				//data is probably already encrypted with the new key (node restarted after re-encryption)
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with " + certUUID + " - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
				try {
					//attempt to decrypt with new cipher
					if(newEncryptionCipher != null) {
						aCertMaterial = EncryptionManager.getInstance().decryptDataWithKey(encCertMaterial,
								newEncryptionCipher, newProvider);
					} else {
						aCertMaterial =EncryptionManager.getInstance().decrypt(encCertMaterial);
					}
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "reencryptCertsForDG");
					throw new DGMKException(ex);
				}

				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with UUID - " + certUUID + " already encrypted with new Master Key ...");
				continue;
			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			byte[] encryptedCertMaterial;
			try {
				// With a null new cipher (the disable case), the default EncryptionManager encrypt
				// is used and newProvider is not consulted.
				if(newEncryptionCipher != null) {
					encryptedCertMaterial = EncryptionManager.getInstance().encryptDataWithKey(certMaterial, newEncryptionCipher, newProvider);
				} else {
					encryptedCertMaterial = EncryptionManager.getInstance().encrypt(certMaterial); 
				}

			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			KLMCertificate certTemplate = new KLMCertificate();
			certTemplate.setUUID(certUUID);

			//TODO check search result first and only take first index
			KLMCertificate thisCert = (KLMCertificate)((ArrayList)store.searchCertificatesMeta(certTemplate)).get(0);
			store.updateCertificateMaterial(certUUID, encryptedCertMaterial, thisCert.getVersion());
		}
		debug.exit("server", CLASS_NAME, "reencryptCertsForDG");		
	}

	/**
	 * Follows the same decrypt, fallback and encrypt steps as reencryptCertsForDG, but the secret
	 * is kept as a String. Trace entries are logged under the name reencryptCertsForDG.
	 */
	private void reencryptSecretDataForDG(int deviceTypeId,
			Cipher oldEncryptionCipher, String oldProvider,
			Cipher newEncryptionCipher, String newProvider) throws DGMKException, TklmDataStoreException {

		final String METHOD_NAME = "reencryptCertsForDG";
		debug.serviceEntry("server", CLASS_NAME, "reencryptCertsForDG");

		Map<String, String> secretDataMap = kmipStore.getAllSecretDataWithSecret(deviceTypeId);
		Set<String> secretIdSet = secretDataMap.keySet();
		Iterator<String> secretIdIter = secretIdSet.iterator();

		while (secretIdIter.hasNext()) {
			String secretUUID = secretIdIter.next();
			String encSecret = secretDataMap.get(secretUUID);
			byte[] certMaterial = null;

			String secretData = null;
			
		try {

				if (oldEncryptionCipher != null) {
					// Cipher paths convert the stored string to UTF-8 bytes and convert the result
					// back. The null-cipher paths use EncryptionManager's String overloads
					// directly.
					secretData = new String(EncryptionManager.getInstance().decryptDataWithKey(encSecret.getBytes(UTF8), 
							oldEncryptionCipher, oldProvider), UTF8);
				} else {
					secretData = EncryptionManager.getInstance().decrypt(encSecret);
				}

			} catch (EncryptionException e) {
				//data is probably already encrypted with the new key (node restarted after re-encryption)
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with " + secretUUID + " - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
				try {
					//attempt to decrypt with new cipher
					if(newEncryptionCipher != null) {
						secretData = new String(EncryptionManager.getInstance().decryptDataWithKey(encSecret.getBytes(UTF8),
								newEncryptionCipher, newProvider),UTF8);
					} else {
						secretData =EncryptionManager.getInstance().decrypt(encSecret);
					}
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "reencryptCertsForDG");
					throw new DGMKException(ex);
				}

				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with UUID - " + secretUUID + " already encrypted with new Master Key ...");
				// The secret already decrypts under the new cipher, so it is left untouched.
				continue;
			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			String updatesecretData;
			try {
				if(newEncryptionCipher != null) {
					updatesecretData = new String(EncryptionManager.getInstance().encryptDataWithKey(secretData.getBytes(UTF8), newEncryptionCipher, newProvider),UTF8);
				} else {
					updatesecretData = EncryptionManager.getInstance().encrypt(secretData); 
				}

			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			SecretData secretDataTemplate = new SecretData();
			secretDataTemplate.setUUID(secretUUID);

			// Secret metadata is looked up by UUID only to supply the version that updateSecret
			// expects.
			SecretData thisSecretData = kmipStore.getSecretDataMetaData(secretUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			kmipStore.updateSecret(secretUUID, updatesecretData, thisSecretData.getVersion());
		}

		debug.exit("server", CLASS_NAME, "reencryptCertsForDG");		
	
	}
	
	/**
	 * Re-encrypts every opaque object of the device type with the same old-then-new fallback as
	 * the other helpers. The update here passes no version.
	 */
	private void reencryptOpaqueForDG(int deviceTypeId,
			Cipher oldEncryptionCipher, String oldProvider,
			Cipher newEncryptionCipher, String newProvider) throws DGMKException, TklmDataStoreException {

		final String METHOD_NAME = "reencryptCertsForDG";
		debug.serviceEntry("server", CLASS_NAME, "reencryptCertsForDG");

		Map<String, byte[]> opaqueMap = kmipStore.getAllOpaque(deviceTypeId);
		Set<String> opaqueIdSet = opaqueMap.keySet();
		Iterator<String> opaqueIdIter = opaqueIdSet.iterator();

		while (opaqueIdIter.hasNext()) {
			String opaqueUUID = opaqueIdIter.next();
			byte[] encOpaqueMaterial = opaqueMap.get(opaqueUUID);
			byte[] opaqueMaterial = null;
			
		try {

				if (oldEncryptionCipher != null) {
					opaqueMaterial = EncryptionManager.getInstance().decryptDataWithKey(encOpaqueMaterial, 
							oldEncryptionCipher, oldProvider);
				} else {
					opaqueMaterial = EncryptionManager.getInstance().decrypt(encOpaqueMaterial);
				}

			} catch (EncryptionException e) {
				//data is probably already encrypted with the new key (node restarted after re-encryption)
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with " + opaqueUUID + " - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
				try {
					//attempt to decrypt with new cipher
					if(newEncryptionCipher != null) {
						opaqueMaterial = EncryptionManager.getInstance().decryptDataWithKey(encOpaqueMaterial,
								newEncryptionCipher, newProvider);
					} else {
						opaqueMaterial =EncryptionManager.getInstance().decrypt(encOpaqueMaterial);
					}
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "reencryptCertsForDG");
					throw new DGMKException(ex);
				}

				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate  with UUID - " + opaqueUUID + " already encrypted with new Master Key ...");
				// The object already decrypts under the new cipher, so it is skipped.
				continue;
			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			byte[] encryptedOpaqueMaterial;
			try {
				if(newEncryptionCipher != null) {
					encryptedOpaqueMaterial = EncryptionManager.getInstance().encryptDataWithKey(opaqueMaterial, newEncryptionCipher, newProvider);
				} else {
					encryptedOpaqueMaterial = EncryptionManager.getInstance().encrypt(opaqueMaterial); 
				}

			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptCertsForDG", e.getMessage());
				throw new DGMKException(e);
			}

			OpaqueObject opaqueObjectTemplate = new OpaqueObject();
			opaqueObjectTemplate.setUUID(opaqueUUID);

			// Writes the re-encrypted bytes back under the same UUID.
			kmipStore.updateOpaqueData(opaqueUUID, encryptedOpaqueMaterial);
		}

		debug.exit("server", CLASS_NAME, "reencryptCertsForDG");		
	
	}
	
	
	/**
	 * Moves every item of the device type from its DGMK back to the default encryption. It then
	 * removes the pending and UUID attributes and deletes the DGMK entry.
	 */
	private void disableDGMKForDeviceGroup(int deviceTypeId,
			KLMUserSession userSession) throws DGMKException {

		String methodName = "disableDGMKForDeviceGroup";

		debug.serviceEntry("server", CLASS_NAME, methodName);		

		runningStatus.setIsRunning(true);
		try {

			String newProvider="";
			String oldProvider = DEFAULT_ENCRYPTION_PROVIDER;
			// The new provider depends on whether EncryptionManager is HSM based. The old provider
			// is always the default provider.
			if(EncryptionManager.getInstance().isHSMBased())
			{
				newProvider=DEFAULT_PKCS11_PROVIDER;
			}
			else
			{
				newProvider = DEFAULT_ENCRYPTION_PROVIDER;
			}
			// The DGMK entry is read before the attributes change, because its decrypt cipher is
			// needed for every helper below.
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = store.getDGMKEntryByDeviceId(deviceTypeId);
			
			if(checkPreReqDGMK(userSession) == false) {
				throw new DGMKException("CTGKM3366E");
			}
			
			//remove enabled first
			//mark pending operation 
			store.removeDeviceTypeAttribute(deviceTypeId, "deviceTypeMasterKeyEnabled");
			store.addDeviceTypeAttribute(deviceTypeId, "deviceTypeMasterKeyPending", Boolean.TRUE.toString());
			//re-encrypt all keys
			reencryptKeysForDG(deviceTypeId,klmDeviceTypeMasterKey.getDec_dgmkCipher(),oldProvider,null, newProvider);
			//reencrypt certificate
			reencryptCertsForDG(deviceTypeId,klmDeviceTypeMasterKey.getDec_dgmkCipher(),oldProvider,null, newProvider);
			//reencrypt secret data
			reencryptSecretDataForDG(deviceTypeId,klmDeviceTypeMasterKey.getDec_dgmkCipher(),oldProvider, null, newProvider);
			//reencrypt opaque data
			reencryptOpaqueForDG(deviceTypeId,klmDeviceTypeMasterKey.getDec_dgmkCipher(),oldProvider, null, newProvider);
			
			// Pending and UUID are removed together only after all items are back under the
			// default key. The DGMK entry itself is deleted after that.
			List<String> attributes = new ArrayList<String>();
			attributes.add("deviceTypeMasterKeyPending");
			attributes.add("deviceTypeMasterKeyUUID");
			store.removeDeviceTypeAttributes(deviceTypeId, attributes);
			APIUtil.auditResourceMgmtEventSuccess(this, "delete", "[DeviceTypeAttributes: " + deviceTypeId + "]");
			
			store.removeDGMKEntry(klmDeviceTypeMasterKey);

			//clear cached DGMK entries and encryptors
			store.clearDGMKCache();
			EncryptorFactory.clearEncryptorCache();
			APIUtil.auditKeyMgmtEventSuccess(this,"removeKeyStoreEntry", klmDeviceTypeMasterKey.getAlias(), null);
		} catch(Exception e) {
			runningStatus.setIsRunning(false);
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "modify", "[DeviceTypeMasterKey: " + deviceTypeId + "]", e);
			throw new DGMKException("CTGKM2928E");
		}
		runningStatus.setIsRunning(false);
		debug.exit("server", CLASS_NAME, methodName);		
	}

	@Override
	public String getDGMKUUID(int deviceTypeId) throws DGMKException {
		// Returns whatever the store holds for the device type. Store failures are wrapped in
		// DGMKException.
		String methodName = "getDGMKUUID(int)";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName, new Object[] {deviceTypeId});
		
		String dgmkUUID = null;
		try {
			dgmkUUID = store.getDGMKUUID(deviceTypeId);
		} catch (TklmDataStoreException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, new Object[] {dgmkUUID});
			throw new DGMKException(e);
		}
		
		debug.exit("klmapi", CLASS_NAME, methodName, new Object[] {dgmkUUID});
		return dgmkUUID;
	}

	@Override
	public KLMDeviceTypeMasterKey getDGMKObject(int deviceTypeId) throws DGMKException {
		// Returns the stored DGMK entry for the device type. Trace entries are logged under the
		// name getDGMKUUID(int).
		String methodName = "getDGMKUUID(int)";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName, new Object[] {deviceTypeId});
		
		KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
		try {
			klmDeviceTypeMasterKey = store.getDGMKEntryByDeviceId(deviceTypeId);
		} catch (TklmDataStoreException e) {
			debug.exit("klmapi", CLASS_NAME, methodName);
			throw new DGMKException(e);
		}
		
		debug.exit("klmapi", CLASS_NAME, methodName);
		return klmDeviceTypeMasterKey;
	}

	@Override
	public void rotateDGMK(int deviceTypeId, boolean force, KLMUserSession userSession) throws DGMKException {
		String methodName = "rotate(int,boolean)";
		
		try {
			// Rejects a rotation while MKM is running or recorded as InProgress, using the same
			// check as modifyDGMKStatus.
			KMTMasterKeyMgmt mkmEntry = store.searchMKMEntry();
			if (MasterKeyMgmtServiceImpl.isMKMRunning() || 
					(mkmEntry != null && 
					 mkmEntry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal())) {
				throw new DGMKException("CTGKM3352E");
			}

		} catch (DGMKException e) {
			throw e;
		} catch(KLMException e ) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException(e);
		}

		Boolean isDGMKEnabled = getDGMKStatus(deviceTypeId);
		String pendingStatus = pendingOperation(deviceTypeId);
		KLMDeviceType type = new KLMDeviceType();
		try {
			type = store.lookupDeviceType(deviceTypeId);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
		}
		// A device type without an enabled DGMK cannot rotate. This is checked before the backup,
		// export, import and restore check.
		if (isDGMKEnabled == false)  {
			throw new DGMKException("CTGKM3304E", new Object []{type.getName()});
		} 
	
		try {
			if (backupService.isBackupRunning(userSession) || exportService.isExportRunning(userSession)|| importService.isImportRunning(userSession) || backupService.isRestoreRunning(userSession)) {
				throw new DGMKException("CTGKM3366E");
			}

		} catch (DGMKException e) {
			throw e;
		} catch(KLMException e ) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException(e);
		}
		
		// Only "rotate" (resume) or "false" (nothing pending) may proceed. For example, pending
		// "disable" contains neither string and throws CTGKM3338E.
		if (!pendingStatus.contains(DGMKRotateOperation) && !pendingStatus.contains(Boolean.FALSE.toString())) {
			throw new DGMKException("CTGKM3338E", new Object []{DGMKRotateOperation, pendingStatus });
		}
		else {
			// force rotates at once. Otherwise the device type must appear in the store's due
			// list.
			if (force) {
				rotateDGMK(deviceTypeId, userSession);
			}
			else {
				try {
					Boolean rotated = false;
					// Maps each due DGMK back to its device type through the UUID attribute, and
					// rotates only on a match. No match, or a KLMException during the scan, ends
					// in DGMKRotationException CTGKM3299E.
					Collection<KLMDeviceTypeMasterKey> dgmkDueForRotation = store.getDGMKDueForRotation();
					Iterator<KLMDeviceTypeMasterKey> itr = dgmkDueForRotation.iterator();
					while ( itr.hasNext()) {
						KLMDeviceTypeMasterKey  dueDGMK = itr.next();
						int dueDeviceTypeId = store.getDeviceTypeIdByAttribute("deviceTypeMasterKeyUUID", dueDGMK.getUuid());
						if (dueDeviceTypeId == deviceTypeId) {
							rotateDGMK(deviceTypeId, userSession);
							rotated = true;
						} 
					}
					 if(!rotated) {
						 throw (new DGMKRotationException("CTGKM3299E"));
					 }
				} catch (KLMException e) {
					throw (new DGMKRotationException ("CTGKM3299E"));
				} 
	
			}
		}
	}

	/**
	 * Without a pending flag, creates a new DGMK with the old key's algorithm, size and rotation
	 * period, and records both UUIDs plus pending. With a pending flag, it resumes using the
	 * stored attributes. It then re-encrypts from the old key's decrypt cipher to the new key's
	 * encrypt cipher, deletes the old entry and clears the rotation markers.
	 */
	private void rotateDGMK(int deviceTypeId, KLMUserSession userSession) throws DGMKException {
		String methodName = "rotateDGMK(int)";
		 
		 debug.serviceEntry("server", CLASS_NAME, methodName);		

		 runningStatus.setIsRunning(true);
		try {

			String newProvider = DEFAULT_ENCRYPTION_PROVIDER;
			if(checkPreReqDGMK(userSession) == false) {
				throw new DGMKException("CTGKM3366E");
			}

			KLMDeviceTypeMasterKey oldKlmDeviceTypeMasterKey;
			KLMDeviceTypeMasterKey createdKey;
			
			if(getDGMKPendingStatus(deviceTypeId) == false) {
				
			
				// The current entry is read before the attributes are updated, so it is the key
				// being replaced.
				oldKlmDeviceTypeMasterKey = store.getDGMKEntryByDeviceId(deviceTypeId);
				//generate new DGMK
				Crypto crypto = new Crypto();
				//same algorithm and size is used for the current DGMK
				SecretKey[] dgmk =  crypto.generateSecretKeys(oldKlmDeviceTypeMasterKey.getKeyAlgorithm(), oldKlmDeviceTypeMasterKey.getKeySize(), 1);	
				Key key = null;
				if (dgmk !=null) {
					key = dgmk[0];
				}

				KLMDeviceTypeMasterKey newKlmDeviceTypeMasterKey = new KLMDeviceTypeMasterKey();
				newKlmDeviceTypeMasterKey.setKeyAlgorithm(oldKlmDeviceTypeMasterKey.getKeyAlgorithm());
				newKlmDeviceTypeMasterKey.setKeySize(oldKlmDeviceTypeMasterKey.getKeySize());
				newKlmDeviceTypeMasterKey.setDgmkKey(key);
				newKlmDeviceTypeMasterKey.setRotationPeriod(oldKlmDeviceTypeMasterKey.getRotationPeriod());

				createdKey = store.createNewDGMKEntry(newKlmDeviceTypeMasterKey);
				APIUtil.auditKeyMgmtEventSuccess(this,"addKeyStoreEntry", createdKey.getAlias(), null);

				// Writing the old UUID, the new UUID and pending before re-encryption lets
				// pendingOperation report "rotate" and lets a retry take the else branch below.
				Properties p = new Properties();
				p.put("deviceTypeMasterKeyOldUUID",  oldKlmDeviceTypeMasterKey.getUuid());
				p.put("deviceTypeMasterKeyUUID", createdKey.getUuid());
				p.put("deviceTypeMasterKeyPending", Boolean.TRUE.toString());
				store.updateDeviceTypeAttributes(deviceTypeId, p);
			} else {
				// On resume, the device type's entry is taken as the new key, and the old key is
				// found through the saved deviceTypeMasterKeyOldUUID.
				createdKey = store.getDGMKEntryByDeviceId(deviceTypeId);
				Properties result = store.getDeviceTypeAttributes(deviceTypeId);
				String oldKeyUUId = result.getProperty("deviceTypeMasterKeyOldUUID");
				oldKlmDeviceTypeMasterKey = store.getDGMKEntry(oldKeyUUId);
			}

			Cipher newEncryptionCipher = createdKey.getEnc_dgmkCipher();
			//reencryt key
			reencryptKeysForDG(deviceTypeId, oldKlmDeviceTypeMasterKey.getDec_dgmkCipher(),newProvider, newEncryptionCipher, newProvider);

			//reencrypt certificate
			reencryptCertsForDG(deviceTypeId, oldKlmDeviceTypeMasterKey.getDec_dgmkCipher(),newProvider, newEncryptionCipher, newProvider);
			
			//reencrypt secret data
			reencryptSecretDataForDG(deviceTypeId, oldKlmDeviceTypeMasterKey.getDec_dgmkCipher(),newProvider, newEncryptionCipher, newProvider);
			
			//reencrypt opaque data
			reencryptOpaqueForDG(deviceTypeId, oldKlmDeviceTypeMasterKey.getDec_dgmkCipher(),newProvider, newEncryptionCipher, newProvider);

			// The old entry is deleted only after every item moved to the new key. Until then,
			// items can still be decrypted with it on a retry.
			store.removeDGMKEntry(oldKlmDeviceTypeMasterKey);
			APIUtil.auditKeyMgmtEventSuccess(this,"removeKeyStoreEntry", oldKlmDeviceTypeMasterKey.getAlias(),null);
			List<String> attributes = new ArrayList<String>();
			attributes.add("deviceTypeMasterKeyOldUUID");
			attributes.add("deviceTypeMasterKeyPending");
			store.removeDeviceTypeAttributes(deviceTypeId, attributes);
			store.clearDGMKCache();
			EncryptorFactory.clearEncryptorCache();			
			APIUtil.auditResourceMgmtEventSuccess(this, "modify", "[DeviceTypeAttributes: " + deviceTypeId + "]");
		} catch(Exception e) {
			runningStatus.setIsRunning(false);
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "modify", "[DeviceTypeMasterKey: " + deviceTypeId + "]", e);
			throw new DGMKException("CTGKM2928E");
		}
		
		 runningStatus.setIsRunning(false);
		 debug.exit("server", CLASS_NAME, methodName);		
	}
	
	@Override
	public int autoRotateDueDGMK(KLMUserSession userSession) throws DGMKException {
		String methodName = "autoRotateDueDGMK()";
		 debug.serviceEntry("server", CLASS_NAME, methodName);	
		 try {
			 Collection<KLMDeviceTypeMasterKey> dgmkDueForRotation = store.getDGMKDueForRotation();
			 Iterator<KLMDeviceTypeMasterKey> itr = dgmkDueForRotation.iterator();
			 while ( itr.hasNext()) {
				 KLMDeviceTypeMasterKey  dueDGMK = itr.next();
				 int deviceTypeId = store.getDeviceTypeIdByAttribute("deviceTypeMasterKeyUUID", dueDGMK.getUuid());
				 rotateDGMK(deviceTypeId, userSession);
			 }
			 debug.exit("server", CLASS_NAME, methodName);
			 return dgmkDueForRotation.size();
		 } catch (Exception e) {
			 debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException("CTGKM2928E");
		}
		 
	 }

	@Override
	public void clearDGMKCache() throws DGMKException {
		// Clears only the store's DGMK cache. The encryptor cache that the workers also clear is
		// left untouched.
		store.clearDGMKCache();
	}

	@Override
	public void reencryptAllDGMK(Cipher oldSMK, Cipher newSMK) throws DGMKException {

	}

	private KLMDeviceTypeMasterKey reencryptSingleDGMK(KLMDeviceTypeMasterKey obj,
			Cipher oldSMK, Cipher newSMK) throws DGMKException {
		return null;
	}
	/**
	 * For every key of the device type, decrypts the stored material and rebuilds a Key object
	 * from the key's recorded type and algorithm, so that its standard encoding is what gets
	 * re-encrypted. The encrypted result is saved with the metadata version. Old and new cipher
	 * nulls mean the same as in reencryptCertsForDG.
	 */
	private void reencryptKeysForDG(int deviceTypeId,
			Cipher oldwEncryptionCipher, String oldProvider,
			Cipher newEncryptionCipher, String newProvider) throws DGMKException, TklmDataStoreException {
		final String METHOD_NAME = "reencryptKeysForDG";
		debug.serviceEntry("server", CLASS_NAME, "reencryptKeysForDG");

		Map<String, byte[]> keyMap = store.getAllKeysWithKeyMaterial(deviceTypeId);
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();

		while (keyIdIter.hasNext()) {
			String keyUUID = keyIdIter.next();
			byte[] encKeyMaterial = keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial;
			


			try {
                byte[] aKeyMaterial= null;
				if (oldwEncryptionCipher != null) {
					aKeyMaterial = EncryptionManager.getInstance().decryptDataWithKey(encKeyMaterial, oldwEncryptionCipher, oldProvider);
				} else {
					aKeyMaterial = EncryptionManager.getInstance().decrypt(encKeyMaterial);
				}
				KLMKey keyTemplate = new KLMKey();
				keyTemplate.setUUID(keyUUID);
				// Metadata is read through a fresh APIUtil.getDataStore() lookup, and the first
				// match is taken to get type and algorithm.
				KLMKey thisKey = (KLMKey)((ArrayList)APIUtil.getDataStore().searchKeysMeta(keyTemplate)).get(0);
				// getKeyFromEncodedBytes returns null for a non-symmetric, non-RSA type that names
				// neither PUBLIC nor PRIVATE. getEncoded then throws, and the generic catch turns
				// that into DGMKException.
				keyMaterial = getKeyFromEncodedBytes(thisKey.getType(), thisKey.getAlgorithm(), aKeyMaterial).getEncoded();
			} catch (EncryptionException e) {
				//data is probably already encrypted with the new key (node restarted after re-encryption)
				debug.trace("server", CLASS_NAME, "reencryptKeysForDG",  "Key with "+ keyUUID + " - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
				try {
					//attempt to decrypt with new cipher
					if(newEncryptionCipher != null) {
						// The decrypted bytes are discarded. Only whether the new cipher can
						// decrypt the material matters for skipping the key.
						EncryptionManager.getInstance().decryptDataWithKey(encKeyMaterial,
								newEncryptionCipher, newProvider);
					} else {
						EncryptionManager.getInstance().decrypt(encKeyMaterial);
					}
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "reencryptKeysForDG");
					throw new DGMKException(ex);
				}
				debug.trace("server", CLASS_NAME, "reencryptKeysForDG", "Key with UUID - " + keyUUID + " already encrypted with new Master Key...");
				continue;
			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptKeysForDG", e.getMessage());
				throw new DGMKException(e);
			}

			try {
				
				if(newEncryptionCipher != null) {
					encryptedKeyMaterial = EncryptionManager.getInstance().encryptDataWithKey(keyMaterial, newEncryptionCipher, newProvider);
				} else {
					encryptedKeyMaterial = EncryptionManager.getInstance().encrypt(keyMaterial); 
				}
			} catch ( Exception e) {
				debug.trace("server", CLASS_NAME, "reencryptKeysForDG", e.getMessage());
				throw new DGMKException(e);
			}

			KLMKey keyTemplate = new KLMKey();
			keyTemplate.setUUID(keyUUID);

			//TODO check search result first and only take first index
			KLMKey thisKey = (KLMKey)((ArrayList)store.searchKeysMeta(keyTemplate)).get(0);
			store.updateKeyMaterial(keyUUID, encryptedKeyMaterial, thisKey.getVersion()); 
		}
		debug.exit("server", CLASS_NAME, "reencryptKeysForDG");		
	}

	@Override
	public KLMDeviceType[] getDGMKPendingDevice() throws DGMKException {
		String  methodName="getDGMKPendingDevice()";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		ArrayList<KLMDeviceType> deviceType = new ArrayList();
		try {
			// Returns the device types whose pending attribute is "true", or an empty array when
			// there are none. Each lookup is audited with the list built so far.
			Integer[] result = store.getDeviceTypeIdsByAttribute("deviceTypeMasterKeyPending", Boolean.TRUE.toString());
			if (result != null && result.length > 0) {
				
				for (int i=0; i<result.length; i ++) {
					deviceType.add(store.lookupDeviceType(result[i].intValue()));
					APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceType" + deviceType  + "]");
				}
			}

			return deviceType.toArray(new KLMDeviceType[deviceType.size()]);
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceType" + deviceType  + "]", e);
			throw new DGMKException(e);
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, methodName);
		}
	}

	@Override
	public KLMDeviceType[] getDGMKEnabledDevice() throws DGMKException {
		String  methodName="getDGMKPendingDevice()";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		ArrayList<KLMDeviceType> deviceType = new ArrayList();
		try {
			// Same as getDGMKPendingDevice, but for the enabled attribute. Trace entries are
			// logged under the name getDGMKPendingDevice().
			Integer[] result = store.getDeviceTypeIdsByAttribute("deviceTypeMasterKeyEnabled", Boolean.TRUE.toString());
			if (result != null && result.length > 0) {
				for (int i=0; i<result.length; i ++) {
					deviceType.add(store.lookupDeviceType(result[i].intValue()));
					APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", "[DeviceType" + deviceType  + "]");
				}
			}
	
			return deviceType.toArray(new KLMDeviceType[deviceType.size()]);
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, "Error getting device type attributes: " + e.getMessage());
			APIUtil.auditResourceMgmtEventFailure(this, "retrieve", "[DeviceType" + deviceType  + "]", e);
			throw new DGMKException(e);
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, methodName);
		}
	}

	/**
	 * Holds one boolean for the whole process. The workers set it, and isDGMKRunning reads it.
	 */
	public static class DGMKStatus {

		private static DGMKStatus _instance;
		private boolean isRunning = false;

		private DGMKStatus() {

		}

		/**
		 * Synchronized so that concurrent first calls still create a single instance.
		 */
		public static synchronized DGMKStatus getInstance() {
			if (_instance == null) {
				_instance = new DGMKStatus();
			}
			return _instance;
		}

		/**
		 * Reads and writes lock the instance, so a value set in one thread is seen by the others.
		 */
		public void setIsRunning(boolean status) {
			synchronized (this) {
				isRunning = status;
			}
		}

		public boolean getIsRunning() {
			synchronized(this) {
				return isRunning;
			}
		}
	}
	
	/*
	 * Used to check if DGMK process is already running 
	 */
	public static boolean isDGMKRunning() {
		// Reports the shared flag set by the enable, disable and rotate workers.
		return runningStatus.getIsRunning();
	}
	
	private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws MKMException {
		final String methodName = "getKeyFromEncodedBytes";	
		debug.serviceEntry("klmstoreapi", CLASS_NAME, methodName);
		Key key = null;
		try {

			// Type checks are case-insensitive substring tests on the key type. Symmetric keys
			// wrap the raw bytes. RSA goes through deduceKey. Other algorithms decode as X.509 for
			// public keys and as PKCS#8 for private keys. For example, type "PRIVATE_KEY" with
			// algorithm "ECDSA" decodes through KeyFactory "EC" as PKCS#8.
			if (keyType.toUpperCase().contains("SYMMETRIC")) {
				key = new SecretKeySpec(encodedBytes, algorithm);
			} else if ("RSA".equals(algorithm)) {
				key = deduceKey(encodedBytes);
			} else {
				String algStr = new String(algorithm);
				// ECDSA is renamed because KeyFactory registers elliptic-curve keys under "EC".
				if ("ECDSA".equals(algorithm)) {
					algStr = "EC";
				}
				if (keyType.toUpperCase().contains("PUBLIC")) {
					key = KeyFactory.getInstance(algStr).generatePublic(new X509EncodedKeySpec(encodedBytes));
				} else if (keyType.toUpperCase().contains("PRIVATE")) {
					key = KeyFactory.getInstance(algStr).generatePrivate(new PKCS8EncodedKeySpec(encodedBytes));
				}
			}

		} catch (InvalidKeySpecException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new MKMException(e);
		} catch (NoSuchAlgorithmException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new MKMException(e);
		} catch (NoSuchProviderException e) {

			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);		
			throw new MKMException(e);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return key;
	}

	/**
	 * Works out which RSA encoding the DER bytes use, and builds a public or private key with the
	 * RSA KeyFactory of Crypto's provider. Successive reads through val.getData() consume the
	 * outer sequence's elements in order. Input that does not start with a DER SEQUENCE is
	 * rejected with InvalidKeySpecException.
	 */
	private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		KeySpec ks = null;
		try {
			DerInputStream dis = new DerInputStream(derStuff);
			int tag = dis.peekByte();
			if (tag == DerValue.tag_Sequence) {

				DerValue val = dis.getDerValue();
				tag = val.getData().peekByte();
				switch(tag)  {
				// A SEQUENCE as the first element is an algorithm identifier, so the whole input
				// is handed over as X.509 SubjectPublicKeyInfo.
				case DerValue.tag_Sequence: {
					// algorithm id first, ie an X.509 SubjectPublicKeyInfo
					ks = new X509EncodedKeySpec(derStuff);
					break;
				}
				case DerValue.tag_Integer: {
					BigInteger first = val.getData().getBigInteger();
					// A leading 0 or 1 is read as a version number, meaning a private key. Any
					// other integer is taken as the modulus of a public key {modulus, exponent}.
					// For example, a 2048-bit modulus is far above 1, so the else branch builds
					// RSAPublicKeySpec.
					if (BigInteger.ZERO.equals(first) || BigInteger.ONE.equals(first)) {
						// possible multiprime PKCS #1 v1.* private key
						if (BigInteger.ZERO.equals(first)) {
							// look for an alg-id
							tag = val.getData().peekByte();
							// Version 0 followed by a SEQUENCE whose first element is an OID is
							// PKCS#8 wrapping. This break leaves the switch, so the field parsing
							// below is skipped.
							if ((tag == DerValue.tag_Sequence)) {
								val = val.getData().getDerValue();
								tag = val.getData().peekByte();
								if (tag == DerValue.tag_ObjectId) {
									// PKCS#8 private key wrapping
									ks = new PKCS8EncodedKeySpec(derStuff);
									break;
								}
							}
						}
						
						BigInteger modulus;
						BigInteger publicExponent;
						BigInteger privateExponent;
						BigInteger primeP;
						BigInteger primeQ;
						BigInteger primeExponentP;
						BigInteger primeExponentQ;
						BigInteger coefficient;
						boolean canDoCrtPrivate = false;
						boolean canDoMultiPrime = false;
						// Modulus and both exponents are read first. The CRT fields that follow
						// are optional.
						modulus = val.getData().getBigInteger();
						publicExponent = val.getData().getBigInteger();
						privateExponent = val.getData().getBigInteger();
						primeP = primeQ = primeExponentP = primeExponentQ = coefficient = null;
						BigInteger otherPrimeInfo[] = new BigInteger[3];
						ArrayList aropi = new ArrayList();

						// Running out of data while reading the five CRT fields leaves
						// canDoCrtPrivate false, and the key falls back to the non-CRT spec.
						try {
							
							primeP = val.getData().getBigInteger();
							primeQ = val.getData().getBigInteger();
							primeExponentP = val.getData().getBigInteger();
							primeExponentQ = val.getData().getBigInteger();
							coefficient = val.getData().getBigInteger();
							canDoCrtPrivate = true;

							// read other prime infos until the data runs out
							try {
								DerValue val2 = val.getData().getDerValue();
								// The loop has no exit condition. It ends when a read throws
								// IOException at the end of the data. Each other-prime entry holds
								// three integers, and one parsed entry is enough to choose the
								// multi-prime spec.
								for (int i = 0; true; i++) {
									DerValue opiVal = val2.getData().getDerValue();
									for (int j = 0; j < otherPrimeInfo.length; j++) {
										otherPrimeInfo[j] = opiVal.getData().getBigInteger();
									}
									RSAOtherPrimeInfo ropi = new RSAOtherPrimeInfo(otherPrimeInfo[0], otherPrimeInfo[1], otherPrimeInfo[2]);
									aropi.add(ropi);
									canDoMultiPrime = true;
								}
							} catch (IOException eofE1) {
							}
						} catch (IOException eofE) {
						}

						// Picks the richest spec the parsed fields allow: multi-prime CRT, then
						// CRT, then the plain private spec.
						ks = (canDoMultiPrime)? 
								new RSAMultiPrimePrivateCrtKeySpec(modulus, publicExponent, 
										privateExponent, primeP, primeQ, 
										primeExponentP, primeExponentQ, coefficient,
										(RSAOtherPrimeInfo[])aropi.toArray(new RSAOtherPrimeInfo[0]))
										:
											(canDoCrtPrivate)? new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
													primeP, primeQ, primeExponentP, primeExponentQ, coefficient) : 
														new RSAPrivateKeySpec(first, privateExponent);
						break;
					}
					else {
						// regular PKCS #1 v1.5 public key
						BigInteger second = val.getData().getBigInteger();
						ks = new RSAPublicKeySpec(first, second);
						break;
					}
				}
				default: {
					break;
				}
				}
			}
			else {
				throw new InvalidKeySpecException("input is not a DER sequence");
			}

		} catch (IOException ioe) {
			throw new InvalidKeySpecException(ioe.getMessage(), ioe);
		}

		KeyFactory kf = KeyFactory.getInstance("RSA", Crypto.getStaticProviderName());

		Key wrapKey = null;
		// Public spec types go to generatePublic. Anything else, including PKCS#8, goes to
		// generatePrivate.
		if ((ks instanceof X509EncodedKeySpec) ||
				(ks instanceof RSAPublicKeySpec) || 
				(ks instanceof ECPublicKeySpec) ||
				(ks instanceof DHPublicKeySpec) ||
				(ks instanceof DSAPublicKeySpec))  {
			wrapKey = kf.generatePublic(ks);
		}
		else
		{
			wrapKey =  kf.generatePrivate(ks);
		}
		return wrapKey;
	}
	
	
	// Utility method to communicate with SKLM REST MKMPreChecker
	private boolean checkPreReqDGMK(KLMUserSession userSession) throws DGMKException {
		final String methodName = "checkPreReqDGMK";
		
		try {
			KMTMultiMasterInstance presentNode = multiMasterService.getMyNodeInstance(userSession);
			List<KMTMultiMasterInstance> existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
		
			// Stored instance passwords are decrypted first so that the login below can use them.
			if (existingInstances != null && existingInstances.isEmpty() == false) {
				Iterator<KMTMultiMasterInstance> iter = existingInstances.iterator();
				while (iter.hasNext()) {
					KMTMultiMasterInstance instance = iter.next();
					MultimasterUtil.decryptPasswordsForInstance(instance);
				}
			} 
			
			// Parsed as (!getActingPrimary()) == true, so this block runs only on nodes that are
			// not the acting primary.
			if(!presentNode.getActingPrimary() == true) {
				//check health on Primary Node
				Iterator<KMTMultiMasterInstance> iter = existingInstances.iterator();
				while (iter.hasNext()) {
					KMTMultiMasterInstance instance = iter.next();
					if(instance.getActingPrimary() == true) {
						JSONObject input = new JSONObject();

						// The body {"type":"DGMK"} is posted with the primary's own host, port and
						// credentials.
						input.put("type", "DGMK");
						JSONObject response = (JSONObject)RestServiceHelper.executeRESTServiceWithLogin(
								instance.getIpHostname(), instance.getHttpPort(), 
								MKM_PREREQCHECK_REST_URL, "POST", 
								input, instance.getSklmUserName(), instance.getSklmPassword());

						// The first acting primary that reports a non-zero code or any status
						// entries makes the check fail, and the DGMK operation does not start.
						String code = (String) response.get("code");
						if (!code.equals("0")) {
							return false;
						} else {
							JSONArray status = (JSONArray) response.get("status");
							if (status.isEmpty() == false) {
								return false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getMessage());
			throw new DGMKException(e);
		}
		
		return true;
	}
}
