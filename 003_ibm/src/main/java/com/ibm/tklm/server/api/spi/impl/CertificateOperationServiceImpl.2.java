package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Certificate operation service implementation.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");	

	private AuthorizationService authService = null;

	/**
	 * destroy the certificate with alias and key store information including private key
	 * 
	 * @param cert
	 *            - the certificate to be destroyed, only alias and key store information used
	 * */
	@Override
	public void destroyCertificate(KLMUserSession user, KLMCertificate cert,
			boolean isDeviceCheckRequired) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME,
				"destroyCertificate(KLMCertificate) + " + cert);

		String certAlias = cert.getAlias();
		String keyStoreName = cert.getKeyStoreName();
		if (certAlias == null || keyStoreName == null) {
			KLMException ex = new KLMException("CTGKM0580E");
			// call the auditFailure
			auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr
					.getString("CTGKM0580E"));

			throw ex;
		}
		
		certAlias = certAlias.toLowerCase();

		// get the certificate meta data to be deleted.
		KLMCertificate klmCert = APIUtil.getDataStore()
				.lookupCertificateByAlias(certAlias, keyStoreName);

		// get the key store meta data.
		APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);

		if (klmCert == null) {
			debug
					.trace("klmapi", CLASS_NAME,
							"destroyCertificate",
							"Cannot find the certificate to be destroyed in database");
			authService.getAccessibleResources(user, KLMOperation.Certificate_Delete);
			KLMException ex = new KLMException("CTGKM0567E",
					new Object[] { certAlias });
			// call the auditFailure for the certificate fail to alias lookup
			auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr
					.getString("CTGKM0567E"));

			throw ex;
		}

		//Check if the user has the specific resource.
		List<Integer> devTypeInt = klmCert.getDeviceTypes();
		KLMDeviceType dType = new KLMDeviceType();
		if(devTypeInt.size() != 1) {
			for(int i=0; i<devTypeInt.size(); i++){
				if(klmCert.getAliases().get(i).equals(certAlias)){
					dType.setInstanceId(devTypeInt.get(i));
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
					break;
				}
			}
		} else {
			dType.setInstanceId(devTypeInt.get(0));
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
		}

		debug.trace("KLMLOCKS", CLASS_NAME,
				"destroyCertificate", "acquire locks");
		KLMLock.tryLocks(new KLMLock[] { 
				KLMLock.backupRestoreReadLock, KLMLock.configReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock });
		try {
			Properties devGrpProps = APIUtil.getDataStore()
					.getDeviceTypeAttributes(klmCert.getDeviceType());

			ConfigServiceImpl cfgSvc = new ConfigServiceImpl();

			//Check if the certificate we are trying to delete is system default or system partner certificate.
			String sysDefCertAlias = (String) devGrpProps
					.getProperty("drive.default.alias1");
			String sysPartnerCertAlias = (String) devGrpProps
					.getProperty("drive.default.alias2");

			String sslCertAlias = (String)cfgSvc.getConfigEntry("config.keystore.ssl.certalias");
			String spikeCertAlias = (String)cfgSvc.getConfigEntry("config.keystore.IKEV2SERVER.certalias");

			if(certAlias.equalsIgnoreCase(sysDefCertAlias) || certAlias.equalsIgnoreCase(sysPartnerCertAlias)) {
				throw new KLMException("CTGKM0760E", new Object[] { certAlias });
			}             		
			if(certAlias.equalsIgnoreCase(sslCertAlias) || certAlias.equalsIgnoreCase(spikeCertAlias)) {
				throw new KLMException("CTGKM0758E", new Object[] { certAlias });
			}
			
			KLMDeviceType klmDevType = APIUtil.getDataStore().lookupDeviceType(klmCert.getDeviceType());
			//Check if we are doing the roll over for the default key or the partner key. If we are in rollover stage, do not delete them
			if(klmDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
				ConfigServiceImpl configSvc = new ConfigServiceImpl();

				String uuid = klmCert.getUUID();
				String devName = klmDevType.getName();

				if(configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER",uuid,devName) || configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER",uuid,devName)) {
					throw new KLMException("CTGKM1706E", new Object[] { klmCert.getAlias() });
				}
			}

			try {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate",
						"try to delete cert metadata, cert alias = "
								+ certAlias + ", key store name = "
								+ keyStoreName);
				APIUtil.getDataStore().deleteCertificateMeta(certAlias,
						keyStoreName, isDeviceCheckRequired);
			} catch (CertificateAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditFailure for the certificate is in use exception
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			} catch (KeyAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditKeyMGMTFailure for the key exist exception
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry",
						certAlias, keyStoreName, ex.getLocalizedMessage());
				throw ex;
			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			}

			try {
				// delete private key
				// the name of private key is mapping with cert alias
				KLMKey[] keys = APIUtil.getDataStore().lookupKeyByAlias(
						certAlias, keyStoreName);
				if (keys != null && keys.length > 0) {
					debug.trace("klmapi", CLASS_NAME,
							"destroyCertificate",
							"try to delete key metadata, key alias = "
									+ certAlias + ", key store name = "
									+ keyStoreName);
					APIUtil.getDataStore().deleteKeyMeta(certAlias,
							keyStoreName, isDeviceCheckRequired);
					DataStoreLocal dataStore = APIUtil.getDataStore();
					for (int i = 0; i < keys.length; i++) {
						dataStore.removeKeyMaterial(keys[i].getUUID());
					}
				}
			} catch (KeyAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditKeyMGMTFailure for the key is in use exception
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry",
						certAlias, keyStoreName, ex.getLocalizedMessage());

				throw ex;

			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			}
			try {
				// delete the key group entry of the certificate.
				deleteKeyGroupEntry(klmCert);
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate(KLMCertificate)", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());
				throw ex;
			}

			try {
				debug
						.trace("klmapi", CLASS_NAME,
								"destroyCertificate",
								"delete the certificate material from keystore");
				APIUtil.getDataStore()
						.removeCertificateMaterial(klmCert.getUUID());
			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());

				throw ex;
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				ex = new KLMException("CTGKM0581E", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());

				throw ex;
			}

		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME,
					"destroyCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] { 
					KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.configReadLock, KLMLock.backupRestoreReadLock});
		}

		// audit the success event
		auditSuccess("removeKeyStoreEntry", certAlias, keyStoreName);
		if (PropertyChecker.shouldDisplaySecretTags())
		{

			debug.serviceExit("klmapi", CLASS_NAME,
					"destroyCertificate(KLMCertificate) " + cert);
		}
		else
		{
			debug.serviceExit("klmapi", CLASS_NAME,
					"destroyCertificate(KLMCertificate) ******");
		}
	}

	/**
	 * Search for the certificate with given certificate UUID
	 * @param String
	 *            UUID
	 * @return KLMCertificate - the search result.
	 */
	public KLMCertificate searchCertificate(String UUID) throws KLMException {		
		debug.serviceEntry("klmapi",CLASS_NAME,
				"searchCertificate", new Object[] { UUID });
		try {
			if ((UUID == null) || (UUID.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			} 			
			KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(UUID,KmipEntityInterface.LOOKUP_TYPE.UUID.name());			

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for uuid=" + UUID);
			}
			return cert;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME,
				"searchCertificate", new Object[] { UUID });
		try {
			if ((UUID == null) || (UUID.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			} 			
			KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(UUID,KmipEntityInterface.LOOKUP_TYPE.UUID.name());			

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for uuid=" + UUID);
				authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				return cert;
			}

			ArrayList<KLMCertificate> list = new ArrayList<KLMCertificate>();
			list.add(cert);

			Iterator it = list.iterator();
			cert = (KLMCertificate)it.next();

			List<Integer> devTypeInt = cert.getDeviceTypes();

			//Check if the device is associated to this certificate. If certificate is a destroyed one, we can do 
			//the check on provided DestroyedObjects list.
			if(devTypeInt == null || devTypeInt.isEmpty()) {
				authService.checkPermission(user,KLMOperation.DestroyedObj_List,null);
				return cert;
			} 

			if(devTypeInt.size() == 1) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(0));
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			} else {
				List<String> aliases = cert.getAliases();
				List<String> keyStores = cert.getKeyStoreNames();
				List<String> keyStoreUuids = cert.getKeyStoreUuids();

				List<Integer> newDevTypes = new ArrayList<Integer>();
				List<String> newAliases = new ArrayList<String>();
				List<String> newKeyStores = new ArrayList<String>();
				List<String> newKeyStoreUuids = new ArrayList<String>();

				KLMAuthorizationException authEx = null;
				for(int i=0; i<devTypeInt.size(); i++) {
					try{
						Integer id = devTypeInt.get(i);
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(id);
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
						newDevTypes.add(id);
						newAliases.add(aliases.get(i));
						newKeyStores.add(keyStores.get(i));
						newKeyStoreUuids.add(keyStoreUuids.get(i));
					} catch (KLMAuthorizationException ex) {
						debug.trace("klmapi", CLASS_NAME,
								"searchCertificate(KLMUserSession, String)",ex);
						authEx = ex;
					}
				}
				if(newDevTypes.isEmpty()){
					throw authEx;
				}

				cert.setAliases(newAliases);
				cert.setDeviceTypes(newDevTypes);
				cert.setKeyStoreNames(newKeyStores);
				cert.setKeyStoreUuids(newKeyStoreUuids);				
			}
			return cert;
		} catch (KLMAuthorizationException ex) {
			throw ex;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", ex);
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	/**
	 * Search for the certificate with given certificate alias and key store information.
	 * 
	 * @param String
	 *            alias
	 * @param KLMKeyStore
	 *            keystore  
	 * 
	 * @return KLMCertificate - the search result.
	 */
	public KLMCertificate searchCertificate(String certAlias, KLMKeyStore keystore) throws KLMException {
		KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
		if (klmStore == null) {
			throw new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
		}
		
		String keyStoreName = klmStore.getKeyStoreName();
		debug.serviceEntry("klmapi", CLASS_NAME,
				"searchCertificate", new Object[] { certAlias, keyStoreName });
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)
					|| (keyStoreName == null)
					|| (keyStoreName.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}
			KLMCertificate cert = APIUtil.getDataStore()
					.lookupCertificateByAlias(certAlias, keyStoreName);

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for alias=" + certAlias
								+ ", keyStoreName=" + keyStoreName);
			}
			return cert;
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);

			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificate(KLMUserSession user,
			String certAlias, KLMKeyStore keystore) throws KLMException {
		KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
		if (klmStore == null) {
			throw new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
		}

		String keyStoreName = klmStore.getKeyStoreName();
		debug.serviceEntry("klmapi", CLASS_NAME,
				"searchCertificate", new Object[] { certAlias, keyStoreName });
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)
					|| (keyStoreName == null)
					|| (keyStoreName.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}
			KLMCertificate cert = APIUtil.getDataStore()
					.lookupCertificateByAlias(certAlias, keyStoreName);

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for alias=" + certAlias
								+ ", keyStoreName=" + keyStoreName);
				authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			}

			if(cert != null) {
				int devTypeInt = cert.getDeviceType();

				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			}
			return cert;
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificateByAliasAndDeviceType(
			KLMUserSession user, String certAlias, int deviceType) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificateByAliasAndDeviceType", new Object[] {
			certAlias, Integer.valueOf(deviceType) });

		KLMCertificate cert = null;
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}

			cert = APIUtil.getDataStore().lookupCertificateByAliasAndDeviceTypeId(certAlias, deviceType);
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);
			throw e;
		}

		debug.exit("klmapi", CLASS_NAME,
				"searchCertificateByAliasAndDeviceType", new Object[] {
			certAlias, Integer.valueOf(deviceType) });
		return cert;
	}

	/**
	 * Search for the certificate with given certificate template.
	 * 
	 * @param KLMCertificate
	 *            template the template of certificate meta data for searching
	 * 
	 * @return Collection<KLMCertificate> the search result.
	 */	
	public Collection<KLMCertificate> searchCertificates(
			KLMCertificate template) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME,"searchCertificates");
		try {
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if( deviceInputTypeList != null ) {
				deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
				template.setDeviceTypes(deviceInputTypeList);
			}

			Collection<KLMCertificate> result = APIUtil.getDataStore()
			.searchCertificatesMeta(template);

			if (result == null) {
				// do not return null, return an empty collection
				result = new ArrayList<KLMCertificate>(0);
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificates", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificates");
		}		
	}
}
