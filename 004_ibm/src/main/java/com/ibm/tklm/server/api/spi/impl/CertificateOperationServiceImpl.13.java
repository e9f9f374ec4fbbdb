package com.ibm.tklm.server.api.spi.impl;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type.CertificateType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type.TypeValue;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Service implementation that creates a self-signed certificate and its key pair, then stores the
 * certificate and both keys in one call. Each step is authorized and audited.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	/**
	 * Passed as the last argument to every PkSsCertFactory.newSsCert call below.
	 */
	private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
	private AuthorizationService authService;
	/**
	 * Only affects EC keys with SHA-2 signing. Key sizes over 256 move to SHA384 and sizes over
	 * 384 move to SHA512. For example, 256 gives SHA256withECDSA, 384 gives SHA384withECDSA and
	 * 521 gives SHA512withECDSA.
	 */
	private boolean autoScaleSignatureHashSize = false;
	/**
	 * -1 keeps the key size from the EC key template. Any other value overrides it.
	 */
	private int useThisECKeySize = -1;

	/**
	 * When false, traces mask the cn and ou values and the dumps of the generated certificate and
	 * key objects.
	 */
	private boolean shouldDisplaySecretTags = false;


	/**
	 * Performs authorization and generates self signed cert.
	 */
	@Override
	public PkSsCertificate generateSelfSignedCertificate(KLMUserSession user,
			String applicationName, String alias, String commonName,
			String ou, String organization, String locality, String state,
			String zipcode, String country, int validity, KLMKeyStore keystore,
			String algorithm) throws KLMException {
		// Most parameter errors are collected in message and reported together in one CTGKM0525E
		// failure. The device family 12 check runs earlier and throws on its own.
		debug.entry("klmapi", CLASS_NAME , "generateSelfSignedCertificate");

		// Each problem is appended as ", reason". The leading comma is removed before reporting.
		StringBuffer message = new StringBuffer();
		if (applicationName == null) {
			message.append(", " + pr2.getString("appUsageNotSpecified"));
		}

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		// Authorization
		KLMResource dtypeObj = null;

		// KMIP sessions are checked against a KMIP resource with no specific object. All other
		// sessions are checked against the requested device type.
		if (user instanceof KMIPUserSession) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "User is kmip user");
			dtypeObj = new KMIPResourceObject(null);
		} else {
			dtypeObj = new KLMDeviceTypeObject(dType);
		}
		// Authorization runs before any parameter check other than the usage lookup, so an
		// unauthorized caller never reaches the validation errors.
		authService.checkPermission(user, KLMOperation.Certificate_Create, dtypeObj);			
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType result = dataStore.lookupDeviceType(applicationName);
		int devTypeInt;
		// For base family 3 the stored device type is the literal 3, not the instance id.
		if(result.getBaseDeviceFamily() == 3) {
			devTypeInt = 3;
		} else {
			devTypeInt = result.getInstanceId();
		}	
	
		// Rejected before the remaining checks run, so the message carries at most the
		// application-usage problem.
		if (result.getBaseDeviceFamily() == 12) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Found GPFS type Device");
			auditFailure("addKeyStoreEntry", "Cannot generate self signed certificate for GPFS Device",
					"",	"Cannot generate self signed certificate for GPFS Device");

			throw new KLMException(pr.getString("CTGKM3112E") + message.toString());
		}

		if (alias == null) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		}
		validateAliasSlashAndSingleQuote(alias);
		// strip leading / trailing spaces from  alias name
		alias = alias.trim();

		if (commonName == null || commonName.trim().length() == 0) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		} else { 
			if (commonName.length() > 256) {
				message.append(", " + pr.getString("CTGKM0941I"));
			}
		}

		if (validity <= 0) {
			message.append(", " + pr2.getString("validity") + "=" + validity);
		}

		if (keystore == null) { 
			message.append(", " + "key store cannot be null");
		}
		X500Name subjectName = null;

		// DN parts are added in the order cn, ou, o, l, s, postalCode, c. A null part is left out,
		// and an empty string is kept. For example, "cn=host,o=Org,c=US".
		StringBuffer sb = new StringBuffer();
		sb.append("cn=" + commonName);


		if (ou != null) {
			sb.append(",ou=" + ou);
		}
		if (organization != null) {
			sb.append(",o=" + organization);
		}
		if (locality != null) {
			sb.append(",l=" + locality);
		}
		if (state != null) {
			sb.append(",s=" + state);
		}
		if (zipcode != null) {
			sb.append(",postalCode=" + zipcode);
		}
		if (country != null) {
			sb.append(",c=" + country);
		}

		try {
			// Only cn and ou are masked. The other attributes are traced as given.
			if (shouldDisplaySecretTags) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", 
						", cn=" + commonName + 
                        ", ou=" + ou + 
						", o=" + organization + 
						", locality=" + locality + 
                        ", state=" + state + 
						", zipcode=" + zipcode + 
						", country =" + country);
            } else {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", 
						", cn= ******" +
                        ", ou= ******" + 
						", o=" + organization + 
						", locality=" + locality + 
                        ", state=" + state + 
						", zipcode=" + zipcode + 
						", country =" + country);
            }            
            // A parse failure here does not throw at once. It adds invalidX500 to the collected
            // errors.
            subjectName = new X500Name(sb.toString());

			if (shouldDisplaySecretTags) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "X500name=" + sb.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "X500name=******");
            }
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
			ex.printStackTrace();
			message.append(", " + pr2.getString("invalidX500"));
		}

		String keyStoreName = null;
		KLMKeyStore klmStore = null;

		if (keystore != null) {
			keyStoreName = keystore.getKeyStoreName();
			if (keyStoreName == null) {
				message.append(", " + pr2.getString("keyStoreNameNotSpecified"));
			} else {
				klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
				// Alias uniqueness is checked within the named keystore only.
				if (APIUtil.getDataStore().lookupCertificateByAlias(alias,
						keyStoreName) != null) {
					message.append(", " + pr2.getString("aliasExists") + ":"
							+ alias);
				}
			}
		}

		// Any collected error stops the request before a template is read or a key is generated.
		if (message.length() > 0) {
			if (message.charAt(0) == ',')
				message.deleteCharAt(0);

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Invalid parameters: " + message);
			} else {
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Invalid parameters: ******");
			}

			auditFailure("addKeyStoreEntry",
					pr2.getString("alias") + ":" + alias, keyStoreName,
					pr.getString("CTGKM0525E") + message.toString());

			throw new KLMException(pr.getString("CTGKM0525E")
					+ message.toString());
		}

		TemplateService templateService = ServiceFactory.getTemplateService();
		KLMCertificateTemplate certTemplate = null;
		KLMKeyTemplate keyTemplate = null;
		
		// ECDSA takes precedence over the SPIKE application types. It uses the default certificate
		// template with the EC key template. The match ignores case.
		if (algorithm.equalsIgnoreCase("ECDSA")) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			if (useThisECKeySize != -1) {
				keyTemplate.setKeysize(useThisECKeySize);
			}
		} else if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
		           applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
		} else {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
		}
	
		boolean useCCA = checkCCAFlag();
		// Must run before the key algorithm and size are read from the template, because the
		// signing branch below depends on both.
		modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);

		Date currentDate = new Date();
		// Converts validity from days to milliseconds. For example, 365 days is 365 × 86,400,000 =
		// 31,536,000,000 ms.
		Date exDate = new Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);

		// Both key records start from the same template and dates. Their types are set apart
		// below.
		KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMKey klmPrivKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		
		KLMCertificate klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);
		// Client certificates are stored as not trusted. The same rule is applied again under the
		// lock before the insert.
		if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ||
		    applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) ) {
			klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
		}
		String subjectDN = subjectName.getRFC2253Name();
		Date notBefore = currentDate;
		boolean useShortSubjectKId = false;
		// IBMJCE is used for the algorithm lookup and for software key generation. Only the CCA
		// branch switches the provider.
		String provider = "IBMJCE";			
		String keyAlgorithm = keyTemplate.getKeyAlg(provider);
		int keysize = keyTemplate.getKeysize();
        klmPubKey.setAlgorithm(keyAlgorithm);
        klmPrivKey.setAlgorithm(keyAlgorithm);
    	klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
    	klmPrivKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
    	klmPubKey.setLength(keysize);
    	klmPrivKey.setLength(keysize);

		PkSsCertificate sscert = null;
		String signAlg = null;

		boolean useSHA2 = getUseSHA2Flag();

		try {
            // The EC branch is chosen by the template's key algorithm, not by the algorithm
            // parameter.
            if(klmPrivKey.getAlgorithm().startsWith("EC")) {
                if (useSHA2) {
                    signAlg = "SHA256withECDSA";
                    if (autoScaleSignatureHashSize) {
                        if (keysize > 256) {
                            signAlg = (keysize>384) ? "SHA512withECDSA" : "SHA384withECDSA";
                        }
                    }
                }
                else {
                    signAlg = "SHA1withECDSA";
                }
                sscert = PkSsCertFactory.newSsCert(keysize,"EC",signAlg,
                                                   subjectDN,validity, notBefore,
                                                   useShortSubjectKId, null, null, null,
                                                   provider, null, false, DEFAULT_PROVIDER);

            } else if (useCCA) {
                if (useSHA2) {
                    signAlg = "SHA256withRSA";
                }
                else {
                    signAlg = "SHA1withRSA";
                }
                
                // On CCA the key pair is generated by Crypto and handed to the factory. The other
                // branches pass null, so the factory generates the pair itself.
                Crypto crypto = new Crypto(klmStore);
                KeyPair keyPair = crypto.generateIBMJCECCAKeyPair(keysize);
                
                provider = "IBMJCECCA";
                sscert = PkSsCertFactory.newSsCert(keysize,"RSA",signAlg,
                        subjectDN,validity, notBefore,
                        useShortSubjectKId, null, null, null,
                        provider, keyPair, false, DEFAULT_PROVIDER);

            } else {
                if (useSHA2) {
                    signAlg = "SHA256withRSA";
                }
                else {
                    signAlg = "SHA1withRSA";
                }
                sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg,
                                                   subjectDN,validity, notBefore,
                                                   useShortSubjectKId, null, null, null,
                                                   provider, null, false, DEFAULT_PROVIDER);

            }				
		} catch (PkRejectionException ex) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
			// Audits use the keystore location, or the keystore name when the location is null.
			String storeName = klmStore.getKeyStoreLocation();
			if (storeName == null)
				storeName = klmStore.getKeyStoreName();

			auditFailure("addKeyStoreEntry",
					pr2.getString("alias") + ":" + alias, storeName,
					ex.getLocalizedMessage());

			throw new KLMException(ex);
		}


		PrivateKey privateKey = sscert.getKey();
		PublicKey publicKey = sscert.getPublicKey();

		X509Certificate cert = sscert.getCertificate();

		Crypto crypto = new Crypto(klmStore);

		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "generated certificate is  " + cert.toString());
		} else {
            debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "generated certificate is  ******");
        }

		// The private key record carries the keystore password.
		char[] pwd = klmStore.getKeyStorePwd();
		Date expirationDate = cert.getNotAfter();

		klmPubKey.setAlias(alias);
		klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());

		// Deactivation follows the certificate's notAfter date, replacing the expiry date filled
		// in from the template.
		klmPubKey.setDeactivationDate(expirationDate);

		klmPubKey.setHashValue(crypto.calculateHashValue(publicKey));
		klmPubKey.setKeyMaterial(publicKey);
		klmPubKey.setKeyFormat(KeyFormat.X509);

		klmPrivKey.setAlias(alias);
		klmPrivKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPrivKey.setKeyStoreName(klmStore.getKeyStoreName());
		klmPrivKey.setPassword(pwd);
		klmPrivKey.setKeyMaterial(privateKey);
		klmPrivKey.setDeactivationDate(expirationDate);

		klmPrivKey.setHashValue(crypto.calculateHashValue(privateKey));
		klmPrivKey.setKeyFormat(KeyFormat.PKCS8);

		klmCert.setAlias(alias);
		klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmCert.setDeactivationDate(expirationDate);
		klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
		klmCert.setSubjectName(cert.getSubjectDN().getName().toString());
		klmCert.setKeyStoreName(klmStore.getKeyStoreName());

        klmCert.setSerialNumber(cert.getSerialNumber());

		klmCert.setCertificateMaterial(cert);
		// The certificate type is stored as the ordinal of CertificateType.X509.
		klmCert.setCertificateType(new Type(new TypeValue(CertificateType.X509.ordinal())));
		klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());

        klmCert.setAlgorithm(keyAlgorithm);
        klmCert.setLength(keysize);
        
        // The certificate hash is SHA256 over the signature bytes only, not over the full
        // encoding.
        byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
    	klmCert.setHashValue(hashData);


		APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
		APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);
		try {
			byte[] encodedCert = klmCert.getCertificateMaterial().getEncoded();
			// The encoded length is recorded alongside the digest of the same bytes.
			klmCert.setCertificateLength(encodedCert.length);
			APIUtil.recordDigest(null, encodedCert, klmCert, null ,klmStore);
		} catch (CertificateEncodingException e1) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", e1);
			throw new KLMException(e1);
		}


		linkObjects(klmCert, klmPrivKey, klmPubKey);

        // When devTypeInt is -1, the device type is left as the templates set it.
        if (devTypeInt != -1) {
        	klmPubKey.setDeviceType(devTypeInt);
        	klmPrivKey.setDeviceType(devTypeInt);
        	klmCert.setDeviceType(devTypeInt);
        }
		
		debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "acquire locks");
		// The locks are taken as backup/restore read, then key/cert write. They are released in
		// reverse order in the finally block, so every exit path frees them.
		KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		
		try {	
			// Repeats the earlier trust setting while the lock is held.
			if (applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) ||
			    applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
            try {
				if (shouldDisplaySecretTags) {
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klmcert =" + klmCert.toString());
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm private key =" + klmPrivKey.toString());
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm public key =" + klmPubKey.toString());
				} else {
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klmcert =******");
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm private key =******");
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm public key =******");
				}
            	// The certificate and both keys are created in a single datastore call.
            	APIUtil.getKMIPDataStore().createCertificate(klmCert,
            			klmPrivKey, klmPubKey);
            	debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "certificate added for device type : " + dType.getName());                	
				// SSLSERVER certificates are also added to the agent truststore of the instance
				// found by the local host name.
				if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
					KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Adding SSL certificate to Agent trust store.");
					X509Certificate trustedCert = klmCert.getCertificateMaterial();
					insertAgentTruststoreCertificate(myInstance.getInstanceId(),alias,trustedCert);
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Succefully added SSL certificate to Agent trust store.");
				}
            } catch (UnknownHostException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                // An unresolvable local host and a duplicate key both report CTGKM0592E with the
                // alias. Other datastore errors wrap the cause.
                throw new KLMException("CTGKM0592E", new Object[]{alias});

            } catch (DuplicateKeyException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                throw new KLMException("CTGKM0592E", new Object[]{alias});

            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                throw new KLMException(ex);
            }
        } finally {
			debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});	
		}

        // The success audit is written only after the locks have been released.
        String storeName = klmStore.getKeyStoreLocation();
		if (storeName == null)
			storeName = klmStore.getKeyStoreName();

		auditSuccess("addKeyStoreEntry", pr2.getString("alias") + ":" + alias,
				storeName,
				pr.getFormattedString("CTGKM0503I", new Object[] {
						alias, klmStore.getKeyStoreName() }));

		debug.exit("klmapi", CLASS_NAME ,"generateSelfSignedCertificate");
		// The returned object is the factory result, which still holds the private key.
		return sscert;
	}


	/**
	 * Adds the certificate to the agent truststore for the instance, keyed by instance and alias.
	 * An existing entry with that alias is left unchanged, not replaced. A new entry is always
	 * marked trusted.
	 */
	private void insertAgentTruststoreCertificate(String instId, String alias, X509Certificate cert)
	throws KLMException{
		debug.entry("klmapi", CLASS_NAME ,"insertAgentTruststoreCertificate(String, String, X509Certificate)");
		TrustoreEntry trustore = APIUtil.getDataStore().getAgentTrustoreEntryForInstanceWithAlias(instId, alias);
		if (trustore == null) {
			debug.trace("KLMLOCKS", CLASS_NAME , "insertAgentTruststoreCertificate", "creating truststore entry.");
			trustore = new TrustoreEntry();
			trustore.setAliasName(alias);
			trustore.setCert(cert);
			trustore.setInstanceId(instId);
			trustore.setTrusted(true);
			APIUtil.getDataStore().createAgentTruststoreEntry(trustore);
			debug.trace("KLMLOCKS", CLASS_NAME , "insertAgentTruststoreCertificate", "successfully created truststore entry.");
		}
        debug.exit("klmapi", CLASS_NAME ,"insertAgentTruststoreCertificate(String, String, X509Certificate)");
    }

}
