package com.ibm.tklm.server.api.spi.impl;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
    private AuthorizationService authService;
    private boolean shouldDisplaySecretTags;
    

	/*******************************************************************************
	 * Check if the subject name stored for the certificate matches the subject
	 * name of the given X509 certificate.
	 * 
	 * @param klmCert
	 *            KLMCertificate
	 * @param cert
	 *            X509Certificate
	 * @throws KLMException
	 *             if a subject name cannot be parsed or the names do not match
	 ******************************************************************************/
	private void checkMatchingCert(KLMCertificate klmCert, X509Certificate cert)
			throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "checkMatchingCert");
		
		String subjectName = klmCert.getSubjectName();
		String newName = cert.getSubjectX500Principal().getName();
		dumpDN(subjectName, "KLMCertificate.getSubjectName()");
		dumpDN(newName, "X509Certificate.getSubjectX500Principal().getName()");
		X500Name subName = null;
		X500Name subName2 = null;
		try {
			subName = new X500Name(subjectName);
			subName2 = new X500Name(newName);
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"checkMatchingCert", ex);
			// A name that cannot be parsed fails with CTGKM0517E, which is kept apart from the
			// mismatch error CTGKM0549E.
			throw new KLMException("CTGKM0517E");
		}
		// A name pair passes if any one of four forms agrees: the X500Name objects, their string
		// forms ignoring case, the RFC 2253 strings or the RFC 1779 strings. Stored and
		// certificate names that differ only in one of these spellings are not rejected.
		boolean comp1 = subName.equals(subName2);
		boolean comp2 = subName.toString().equalsIgnoreCase(subName2.toString());
		String name1_rfc2253 = subName.getRFC2253Name();
		String name2_rfc2253 = subName2.getRFC2253Name();
		boolean comp3 = name1_rfc2253.equals(name2_rfc2253);

		String name1_rfc1779 = subName.getRFC1779Name();
		String name2_rfc1779 = subName2.getRFC1779Name();
		boolean comp4 = name1_rfc1779.equals(name2_rfc1779);
		// Distinguished names reach the trace only when shouldDisplaySecretTags is set; otherwise
		// they are masked.
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"X500Name.equals: " + comp1 + "X500Name.toString.equals: "
							+ comp2 + "\nrfc2253.equals: " + comp3 + " ("
							+ name1_rfc2253 + "; " + name2_rfc2253 + ")"
							+ "\nrfc1779.equals: " + comp4 + " ("
							+ name1_rfc1779 + "; " + name2_rfc1779 + ")");
		} else { 
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "******");
		}

		// fail only when all the comparisons are false
		if (!comp1 && !comp2 && !comp3 && !comp4) {
			if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"subject names do not match, name in cert:"
							+ subName2.getRFC2253Name()
							+ ", name in database:" + subName.getRFC2253Name());
		 } else {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"subject names do not match, name in cert:******, name in database:******");
		 }
			throw new KLMException("CTGKM0549E");
		}

		debug.exit("klmapi", CLASS_NAME, "checkMatchingCert");
	}
	
	/*******************************************************************************
	 * Verify the key pair is belonged to the certificate
	 * 
	 * @param keys
	 *            KLMKey[]
	 * @param cert
	 *            X509Certificate
	 * @return boolean
	 * @throws KLMException
	 *             if the private key material cannot be read
	 ******************************************************************************/
	private boolean verifyKeyCert(KLMKey[] keys, X509Certificate cert)
			throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "verifyKeyCert");

        PublicKey pubKey = cert.getPublicKey();

		boolean verified = false;

		Crypto crypto = null;

		// The method returns true at the first private key whose material pairs with the
		// certificate's public key. Other key types are skipped, and an empty array gives false.
		for (int i = 0; i < keys.length; i++) {
			String keyType = keys[i].getType();
			if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" +
	        				i + "]:" + keys[i]);
			} else { 
				debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" +
        				i + "]:******");
			}
			
			// Only private keys are checked.
			if (keyType.contains(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
				PrivateKey privKey = null;
				// A keystore or key material that cannot be loaded aborts the whole check with
				// CTGKM0585E, including when the alias lookup returns no entries. Only the first
				// entry of that lookup is used.
				try {
					KLMKeyStore klmStore = APIUtil.getDataStore().getKeyStoreMeta(keys[i].getKeyStoreName());
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "Get the keystore meta: " + klmStore);

			        // Crypto is rebuilt for each key from that key's own keystore, so keys from
			        // different keystores are each verified against their own store.
			        crypto = new Crypto(klmStore);

					KLMKey[] privKeys = APIUtil.getDataStore()
							.getKeyMaterialByAlias(keys[i].getAlias(), ObjectType.ObjectTypes.PRIVATE_KEY);

					privKey = (PrivateKey) privKeys[0].getKeyMaterial();
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", 
							"Get the private key material from keystore");
				} catch (Exception ex) {
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", ex);
					throw new KLMException("CTGKM0585E", ex);
				}
				// An exception during verification is treated like a mismatch, and the loop moves
				// on to the next key.
				try {
					if (crypto.verifyKeyPair(privKey, pubKey)) {
						verified = true;
						break;
					}
				} catch (Exception ex) {
					// a failed verification counts as no match
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, "verifyKeyCert");

		return verified;
	}
	
	/**
	 * Delete key group list entry.
	 * 
	 * @param klmCert
	 *            The certificate within which the entries need to be deleted
	 * @exception com.ibm.tklm.common.exception.KLMException
	 *                if a group entry cannot be deleted
	 */

	private void deleteKeyGroupEntry(KLMCertificate klmCert)
			throws KLMException {
		// traversal of the key group id, form the Key Group id list.
		GroupServiceImpl groupService = new GroupServiceImpl();
		 Collection<String> groups = klmCert.getCertGroupIDs();
		 debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group ids");
		 // With no group IDs nothing is deleted. An exception from one group stops the loop, and
		 // removals already made stay in place.
		 if (null != groups) {
		 		Iterator it = groups.iterator();
		        while (it.hasNext()) {
		        		String groupId = (String)it.next();
		        		debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group id" + groupId);	        
		        		// Only the UUID is set on the group, since deleteGroupEntry is handed just
		        		// the identifier.
		        		KLMKeyGroup keyGroup = new KLMKeyGroup();
		        		keyGroup.setUuid(groupId);
		        		  groupService.deleteGroupEntry(klmCert, keyGroup);
		        }
		     } else {
		     	debug.trace("klmapi", CLASS_NAME, "deleteKeyGrouspEntry", "this cert does not belong to any key group");
		     	}

	}
	
	/**
	 * Returns true only when the property reads "true" in any case; a missing or other value gives
	 * false. The configuration file is read again on every call.
	 */
	private boolean checkCCAFlag() throws KLMException {
		 
		debug.entry("klmapi", CLASS_NAME, "checkCCAFlag");
		
		//Get the configuration file
		String configRoot=null;
		try {
			configRoot = TKLMUtil.getConfigLocation();
		} catch (Exception e) {
			throw new KLMException(e.getMessage(), e);
			
		}
		String configFile = TKLMUtil.CONFIG_FILE;

		String configName = configRoot + configFile;
		
		Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

		debug.trace("klmapi", CLASS_NAME, "checkCCAFlag",
				"Initializing configuration file: " + configName);
		
		config.init(configName);
	
		Object flagObj = config.get("requireHardwareProtectionForSymmetricKeys");
		
		if (flagObj==null) {
			debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
			return false;
		}
	
		String flag = flagObj.toString();
		
		if (flag.equalsIgnoreCase("true")) {
			debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", true);
			return true;
		}
		
		debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
		return false;
	}
	
	/**
	 * Unlike the hardware flag, a missing property here defaults to true. Any value other than
	 * "true" still gives false.
	 */
	private boolean getUseSHA2Flag() throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getUseSHA2Flag");
		
		//Get the configuration file
				String configRoot=null;
				try {
					configRoot = TKLMUtil.getConfigLocation();
				} catch (Exception e) {
					throw new KLMException(e.getMessage(), e);
					
				}
				String configFile = TKLMUtil.CONFIG_FILE;

				String configName = configRoot + configFile;
				
				Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

				debug.trace("klmapi", CLASS_NAME, "getUseSHA2Flag",
						"Initializing configuration file: " + configName);
				
				config.init(configName);
			
				Object flagObj = config.get("requireSHA2Signatures");
				
				if (flagObj==null) {
					debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
					return true;
				}
			
				String flag = flagObj.toString();
				
				if (flag.equalsIgnoreCase("true")) {
					debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
					return true;
				}
				
				debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", false);
				return false;
	}
	
	/**
	 * Changes the template in place. The key size is forced to 1024 only on z/OS reporting
	 * os.version exactly "01.09.00", and then only for a JCERACFKS keystore, or a JCECCARACFKS
	 * keystore when the hardware flag is off.
	 */
	private void modifyKeyTemplateForZOS(KLMKeyStore keystore, KLMKeyTemplate template, boolean useCCA) throws KLMException
	{
		debug.entry("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
		
		String OSVersion = System.getProperty("os.version");
	    String OSName = System.getProperty("os.name");
	    
	    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Version: " + OSVersion);
	    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Name: " + OSName);
	    
	    // If any of these values is null, the template keeps its own key size.
	    if(OSName != null && OSVersion != null && template != null && keystore != null)
	    {
	        if (OSVersion.equalsIgnoreCase("01.09.00") && OSName.equalsIgnoreCase("z/OS"))
	        {	       
	            //Using System Z
	            DataStoreLocal store = APIUtil.getDataStore();
	            String keyStoreType = null;
	            
	            //Get the keystore type
	            if(keystore != null)
	            {
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Searching for metadata for keystore: " + keystore.getKeyStoreName());
	            	KLMKeyStore klms = store.getKeyStoreMeta(keystore.getKeyStoreName());
	            	
	                if(klms != null) keyStoreType = klms.getKeyStoreType();
	                else
	                {
	                	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore metadata is null");
	                }
	            }
	            else
	            {
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore is null");
	            }
	            
	                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "useCCA: " + useCCA); 
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore type: " + keyStoreType);
	                //Using key size 1024
	                if(keyStoreType.equalsIgnoreCase("JCERACFKS"))
	                {
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 1");
	                    template.setKeysize(1024);
	                }
	                else if(keyStoreType.equalsIgnoreCase("JCECCARACFKS") && !useCCA)
	                {
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 2");
	                    template.setKeysize(1024);
	                }
	                else
	                {
	                	//Use the default key template key size
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
	                }
	                
	                debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	                return;       
	        }
	        else
	        {
	        	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
	        	debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	        	return;
	        }
	    }
	    else
	    {
	    	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size.");
	    	debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	        return;
	    }
	}

	@Override
	public byte[] generateCertRequest(KLMUserSession user, String appUsage,
			String alias, String keyStoreName, String commonName, String ou,
			String organization, String locality, String state,
			String zipcode, String country, int validity, KLMKeyStore keystore, String algorithm)
			throws KLMException {
		String auditAction = "addKeyStoreEntry";
		try {
			// do security checks with user and appUsage
			
			KLMDeviceType dType = APIUtil.validateCertUsage(appUsage);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);	
			authService.checkPermission(user, KLMOperation.CertRequest_Create, dtypeObj);
			
			if (commonName == null || commonName.trim().length() == 0)
				throw new KLMException("CTGKM0516E");
			// Common names longer than 256 characters are rejected.
			if (commonName.length() > 256)
				throw new KLMException("CTGKM0940E");
			if (alias == null || alias.trim().length() == 0)
				throw new KLMException("CTGKM0515E");
				
			if (appUsage == null)
				throw new KLMException("CTGKM0514E");
			
			validateAliasSlashAndSingleQuote(alias);
					
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType result = dataStore.lookupDeviceType(appUsage);
			int devTypeInt;
			// Base device family 3 always uses device type 3; every other family uses its own
			// instance ID.
			if (result.getBaseDeviceFamily() == 3) {
				// use Spike device type using key metadata defaults for Spike
				// to create the KLM Key
				devTypeInt = 3;
			} else {
				devTypeInt = result.getInstanceId();
			}
			if (validity < 1)
				throw new KLMException("CTGKM0527E",
						new Object[] { Integer.valueOf(validity) });

			// The alias is trimmed only after the character check, so it is stored without
			// surrounding spaces.
			alias = alias.trim();
			
			TemplateService templateService = ServiceFactory.getTemplateService();
			KLMKeyTemplate keyTemplate = null;
			if(algorithm.equalsIgnoreCase("ECDSA"))
			{
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			}
			else if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
					.getDeviceTypeName())
					|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
							.getDeviceTypeName())) {
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
			} 
			else {
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
			}

			// The hardware flag must be read before the template is adjusted, because the z/OS key
			// size depends on it.
			boolean useCCA = checkCCAFlag();
			//Modify template for ZOS on old measure.
			modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
			boolean useRSA = getUseRSA(keyTemplate);
			String keyType = keyTemplate.getKeyType();
			// Creation Date
			Date currentDate = new Date();
			KLMKey klmPubKey = setUpKeyValues(appUsage, keystore, currentDate,
					keyType, false, validity, useCCA, algorithm);
			KLMKey klmPrivKey = setUpKeyValues(appUsage, keystore, currentDate,
					keyType, true, validity, useCCA, algorithm);
			KLMCertificate klmCert = setUpCertificateValues(appUsage,
					currentDate, commonName, ou, organization, locality, state,
					zipcode, country, validity);
			// The L suffix keeps the product in long arithmetic. For example, 25 days is 25 *
			// 86400000 = 2,160,000,000 ms, which is already above the int maximum of
			// 2,147,483,647. For 365 days the expiry is 31,536,000,000 ms after creation.
			Date expirationDate = new Date(currentDate.getTime() + validity
					* 86400000L);
			klmCert.setDeactivationDate(expirationDate);
			klmPubKey.setDeactivationDate(expirationDate);
			klmPrivKey.setDeactivationDate(expirationDate);
						
			// A value of -1 leaves the device type already on the three objects unchanged.
			if (devTypeInt != -1) {
				klmPubKey.setDeviceType(devTypeInt);
				klmPrivKey.setDeviceType(devTypeInt);
				klmCert.setDeviceType(devTypeInt);
			}

			//Pull the KLMKeyStore from the DB
			KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);

	        Crypto crypto = new Crypto(klmStore);

			char[] pwd = klmStore.getKeyStorePwd();
			// The private key gets its own copy of the password array, so it does not share the
			// keystore's array.
			pwd = pwd.clone();
			
			klmPubKey.setAlias(alias);
			klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
			klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());
			klmPrivKey.setAlias(alias);
			klmPrivKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
			klmPrivKey.setKeyStoreName(klmStore.getKeyStoreName());
			klmPrivKey.setPassword(pwd);
			klmCert.setAlias(alias);
			klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid());
			klmCert.setKeyStoreName(klmStore.getKeyStoreName());
			if(klmCert.getDescription() == null)
				klmCert.setDescription("TKLM generateCertificateRequest");
			
			KeyPair keyPair=null;
			// A hardware key pair is generated only when the hardware flag is set; otherwise null
			// is passed on.
			if(useCCA){
				keyPair=crypto.generateIBMJCECCAKeyPair(klmPubKey.getLength());	
			}
			
			byte[] csr = generateCertRequestData(klmCert, klmPubKey,
					klmPrivKey, currentDate, useRSA, useCCA, keyPair);
			
			byte[] pubKeyHashValue = crypto.calculateHashValue(klmPubKey.getKeyMaterial());
			klmPubKey.setHashValue(pubKeyHashValue);
			
			byte[] privKeyHashValue = crypto.calculateHashValue(klmPrivKey.getKeyMaterial());
			klmPrivKey.setHashValue(privKeyHashValue);
			
			klmPubKey.setKeyFormat(KeyFormat.X509);
			klmPrivKey.setKeyFormat(KeyFormat.PKCS8);
			
			APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
			APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);
			
			linkObjects(klmCert, klmPrivKey, klmPubKey);
			
			//digest
			byte[] hashData = crypto.calculateHashValue(klmCert.getCertificateMaterial().getSignature(), "SHA256");
			klmCert.setHashValue(hashData);
			
			// SPIKE certificates are marked not trusted before the locks are taken; SSLClient and
			// SPIKEClient are marked inside them.
			if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
					|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
			
			// Creating the certificate must not run at the same time
			// as a backup or restore operation: take the backup/restore
			// read lock and the key/certificate write lock
			{
				debug.trace("KLMLOCKS", CLASS_NAME, "generateCertRequest",
						"acquire locks");
				// The key pair and CSR are already built at this point, so the locks cover only
				// the trust marking, the store write and the audit. The finally block releases
				// them in reverse order of acquisition.
				KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
						KLMLock.keyCertWriteLock });
				try {

					// TKLM requests and/or user requests that this certificate be
					// treated as not trusted
					// if it will be used to authenticate to TKLM
					if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())
							|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
						klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					try {
						if (shouldDisplaySecretTags) {
		     	 		 debug.trace("klmapi", CLASS_NAME, "generateCertRequest", "klmcert (incomplete) =" + klmCert.toString() + 
		     	 				 		"\n klm private key =" + klmPrivKey.toString() + "\n klm public key =" + klmPubKey.toString());
						} else { 
							debug.trace("klmapi", CLASS_NAME, "generateCertRequest", "******");

						}
						
						 APIUtil.getKMIPDataStore().createCertificate(klmCert,
								klmPrivKey, klmPubKey);
						auditSuccess("addKeyStoreEntry", alias, keyStoreName);
						auditSuccess("createCertificateMetaData", alias,
								keyStoreName);

					} catch (DuplicateKeyException ex) {
						debug.trace("klmapi", CLASS_NAME,
								"generateCertRequest", ex);
						// this is a duplicate entry - use the keystore name for
						// audit
						// if user did not specify a location.
						String storeName = klmStore.getKeyStoreLocation();
						// A keystore without a location is audited under its name.
						if (storeName == null)
							storeName = klmStore.getKeyStoreName();
							
						auditFailure("addKeyStoreEntry", pr2.getString("alias")
								+ ":" + alias, storeName,
								ex.getLocalizedMessage());
						throw new KLMException("CTGKM0592E",
								new Object[] { alias });
					} catch (KLMException e) {
						debug.trace("klmapi", CLASS_NAME,
								"generateCertRequest", e);
						// Failures from storing the certificate are audited by the outer handler
						// as createCertificateMetaData. Every earlier failure keeps the
						// addKeyStoreEntry action.
						auditAction = "createCertificateMetaData";
						throw e;
					}

				} finally {

					debug.trace("KLMLOCKS", CLASS_NAME,
							"generateCertRequest", "release locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
							KLMLock.backupRestoreReadLock });
				}

			}
		
			return csr;
		} catch (KLMException e) {
			Throwable excpt = e;
			// For a CTGKM0506E wrapper, the audit and trace record the underlying cause rather
			// than the wrapper. The wrapper itself is still rethrown.
			if ("CTGKM0506E".equals(e.getMessageID()))
				excpt = e.getCause();

			debug.trace("klmapi", CLASS_NAME, "generateCertRequest",
					"exit with error: Audit Failure: action=" + auditAction
							+ ", alias=" + alias + ", keyStoreName="
							+ keyStoreName + ", Exception: " + excpt.toString());			

			auditFailure(auditAction, alias, keyStoreName, excpt);
			throw e;

		} 

	}
	
	/**
	 * Backslash, forward slash and single quote are all rejected with the same message,
	 * CTGKM0928E.
	 */
	private void validateAliasSlashAndSingleQuote(String alias) throws KLMException {
		// Check if alias contains back slash
		int slashIndex = alias.indexOf("\\");
		
		if (slashIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
					
		// Check if alias contains forward slash
		slashIndex = alias.indexOf('/');
		
		if (slashIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
					
		// Check if alias contains single quote
		int singleQuoteIndex = alias.indexOf("\'");
		
		if (singleQuoteIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
	}
	
}
