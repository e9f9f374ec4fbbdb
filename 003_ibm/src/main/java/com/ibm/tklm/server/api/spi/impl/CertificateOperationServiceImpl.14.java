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
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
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
 * Certificate interface to interact with keystore.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
    private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();
	private static final String CLASS_NAME=CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug=APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");

	private AuthorizationService authService;
	
	private boolean autoScaleSignatureHashSize=false;
	private int useThisECKeySize=-1;
	

	/**
	 * Validates the request and checks permission, builds a self-signed certificate and key pair,
	 * fills in the key and certificate records, and stores them. Throws KLMException for invalid
	 * input, a GPFS device type, or a generation or store failure. Failures are audited before the
	 * exception is thrown.
	 */
	@Override
	public PkSsCertificate generateSelfSignedCertificate(
			KLMUserSession user, String applicationName, String alias, String commonName,
			String ou, String organization, String locality, String state, String zipcode, String country,
			int validity, KLMKeyStore keystore, String alghortim
			) throws KLMException {

		debug.serviceEntry("klmapi", CLASS_NAME, "generateSelfSignedCertificate");
		

		
		StringBuffer message = new StringBuffer();
		if (applicationName==null) {
			message.append(", " + pr2.getString("appUsageNotSpecified"));	
		}

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		KLMResource dtypeObj = null;
		// KMIP sessions are checked against a generic KMIP resource, and other users against the
		// certificate's device type.
		if (user instanceof KMIPUserSession) {
			debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "User is kmip user");
			dtypeObj = new KMIPResourceObject(null);
		} else {
			dtypeObj = new KLMDeviceTypeObject(dType);
		}
		
		// Permission is checked before any parameter validation, so an unauthorized caller fails
		// here whatever the input.
		authService.checkPermission(user, KLMOperation.Certificate_Create, dtypeObj);
		

        DataStoreLocal dataStore =  APIUtil.getDataStore();
        KLMDeviceType result=dataStore.lookupDeviceType(applicationName);

        int devTypeInt;
        // Any device type whose base family is 3 is recorded as 3, not as its own instance id.
        if (result.getBaseDeviceFamily()==3) {
        	devTypeInt = 3;
        } else {
        	devTypeInt = result.getInstanceId();
        }
        
        // we do not allow GPFS self signed certificates.
        if (result.getBaseDeviceFamily()==12) {
        	debug.trace("klmapi", CLASS_NAME,"generateSelfSignedCertificate", "Found GPFS type Device"); 
    		auditFailure("addKeyStoreEntry", "Cannot generate self signed certificate for GPFS Device", "", "Cannot generate self signed certificate for GPFS Device");
    		throw new KLMException(pr.getString("CTGKM3112E") + message.toString());        	
        }
        
		
		if (alias == null) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));	
		}

		validateAliasSlashAndSingleQuote(alias);

		alias=alias.trim();
		
		String integratedAlgorithm=alghortim;

		
		// Both null and blank common names are rejected, and names over 256 characters add a
		// separate note.
		if (commonName == null || commonName.trim().length()==0) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		} else {
			if (commonName.length() > 256) {
				message.append(", " + pr.getString("CTGKM0941I"));	
			}
		}
		
		if (validity <= 0) {
			message.append(", " + pr2.getString("validity") + "=" + validity);
		}
		
		if ( keystore == null) {
			message.append(", key store cannot be null");	
		}

		// subjectDN string should match format of "a=answer1,b=answer2".
		X500Name subjectName = null;
		// Values are appended as given, so a comma or equals sign inside one changes how X500Name
		// splits the name into attributes.
		StringBuffer sb= new StringBuffer();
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
			// Without secret-tag display, cn and ou are masked, and the other subject fields are
			// still logged.
			if (PropertyChecker.shouldDisplaySecretTags()) {				
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ", cn=" + commonName + ", ou=" + ou
						+ ", o=" + organization + ", locality=" + locality + ", state=" + state + ", zipcode=" + zipcode
						+ ", country =" + country);
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ", cn= ******, ou= ******, o=" + organization
						+ ", locality=" + locality + ", state=" + state + ", zipcode=" + zipcode
						+ ", country =" + country);
			}

			subjectName = new X500Name(sb.toString());
			
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "X500name=" + sb.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "X500name=******");
			}
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ex);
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

				// The alias must be unused in the target key store. DuplicateKeyException is still
				// handled when storing, because this lookup runs before the locks are held.
				if (APIUtil.getDataStore().lookupCertificateByAlias(alias, keyStoreName) != null){
					message.append(", " + pr2.getString("aliasExists") + ":" + alias);
				}
			}
		}
		
		// Every validation problem above is appended with a leading ", ", so all of them are
		// reported together in one CTGKM0525E failure; removing the first character drops only the
		// comma.
		if (message.length() > 0) {
			if (message.charAt(0) == ',') {
				message.deleteCharAt(0);
			}
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Invalid parameters: " + message);
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Invalid parameters: ******");
			}
			auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, keyStoreName, pr.getString("CTGKM0525E") + message.toString());
			throw new KLMException(pr.getString("CTGKM0525E") + message.toString());
		}
		
		
		TemplateService templateService = ServiceFactory.getTemplateService();
		

		KLMCertificateTemplate certTemplate = null;
		KLMKeyTemplate keyTemplate = null;

		// Choose templates based on the desired alghortim
		if (integratedAlgorithm.equalsIgnoreCase("ECDSA")) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			// A value of -1 keeps the key size from the EC template.
			if (useThisECKeySize!= -1) {
				keyTemplate.setKeysize(useThisECKeySize);
			}

		} else if ((applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName())) ||
				(applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  ) {

				certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
								
		} else {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");			
		}
		
		
		boolean useCCA=checkCCAFlag();
		// This runs before the key algorithm and size are read from the template, so any change it
		// makes reaches the generated key pair.
		modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
		
		Date currentDate = new Date();
        // The first three factors multiply as int and the 1000L widens only the last step; 365
        // days gives 31,536,000 seconds, then 31,536,000,000 ms.
        Date exDate = new Date(currentDate.getTime() + (validity*24*60*60*1000L));
		
		// Both key records and the certificate record use the current time for both of the first
		// two dates and exDate for the third.
		KLMKey klmPubKey= APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMKey klmPrivKey= APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMCertificate klmCert= APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);

		// client certificate can't be trusted 
		if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName())) {
			klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
		}
				
		String subjectDN=subjectName.getRFC2253Name();
		Date notBefore=currentDate;
		boolean useShortSubjectKId=false;
		
		String provider= "IBMJCE";
		
		
		String algorithm= keyTemplate.getKeyAlg(provider);
		int keysize = keyTemplate.getKeysize();

		klmPubKey.setAlgorithm(algorithm);
		klmPrivKey.setAlgorithm(algorithm);
		klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
		klmPrivKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
		klmPubKey.setLength(keysize);
		klmPrivKey.setLength(keysize);
		
				
		PkSsCertificate sscert = null;
		String signAlg=null;
		// When this flag is off, every branch signs with SHA1.
		boolean useSHA2=getUseSHA2Flag();
        
        try {
        	// Support ECDSA signing algorithm.
        	// signing algorithm is used by PkSsCertFactory.newSsCert
        	if (klmPrivKey.getAlgorithm().startsWith("EC")) {

        		if (useSHA2)  {
        			 signAlg="SHA256withECDSA";
                	// Scaling applies only with SHA-2 and the auto-scale flag: keysize 256 gives
                	// SHA256, 384 gives SHA384, and 521 gives SHA512.
                	if ((autoScaleSignatureHashSize ==true)&&keysize>256) {
                		signAlg=(keysize>384)?"SHA512withECDSA":"SHA384withECDSA";
                	}
	        	} else {
	            	signAlg="SHA1withECDSA";
	         	}
	        	  
	        	sscert = PkSsCertFactory.newSsCert(keysize, "EC", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, null, false,DEFAULT_PROVIDER);
	
	          	  
			} else if (useCCA){
				  if (useSHA2)  {
					 signAlg="SHA256withRSA";
				  } else  {
					signAlg="SHA1withRSA";
				  }
		         			         			 
			  
				  // The CCA branch builds the key pair itself and passes it to the factory, where
				  // the other branches pass null. The provider also becomes IBMJCECCA here.
				  Crypto crypto= new Crypto(klmStore);
				  KeyPair keyPair= crypto.generateIBMJCECCAKeyPair(keysize);				  
				  provider= "IBMJCECCA";
		    	  sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, keyPair, false, DEFAULT_PROVIDER);

	    			  
	  		} else {
	          	if (useSHA2)  {
	          	  signAlg="SHA256withRSA"; 
	         	} else {
	        	  signAlg="SHA1withRSA";
	         	} 
	          	  
          	  sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, null, false,DEFAULT_PROVIDER);
	
	          	  
	        }
        } catch (PkRejectionException ex)  {
            debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
            // Audit records prefer the key store location and use its name when no location is
            // set.
            String storeName = klmStore.getKeyStoreLocation();
            if (storeName == null ) {
				storeName = klmStore.getKeyStoreName();
			}
    		auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
    		throw new KLMException(ex);
        }
        
           
		// Create Certificate
		PrivateKey  privateKey = sscert.getKey();
		PublicKey   publicKey = sscert.getPublicKey();
		X509Certificate cert= sscert.getCertificate();
	        
        Crypto crypto=new Crypto(klmStore);        

        if(PropertyChecker.shouldDisplaySecretTags())
			debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", "generated certificate is  " + cert.toString());
        else
			debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", "generated certificate is  ******");
        
		char[] pwd = klmStore.getKeyStorePwd();
		// certificate expiration date.
		Date expirationDate = cert.getNotAfter(); 
		
		// populate public key
		klmPubKey.setAlias(alias);
		klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());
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
		
		// create new certificate
		klmCert.setAlias(alias); 
		klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid()); 
		klmCert.setDeactivationDate(expirationDate);
		klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
		klmCert.setSubjectName(cert.getSubjectDN().getName().toString());								
		klmCert.setKeyStoreName(klmStore.getKeyStoreName());
		klmCert.setSerialNumber(cert.getSerialNumber());
		klmCert.setCertificateMaterial(cert);
		klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
		klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
		klmCert.setAlgorithm(algorithm);
		klmCert.setLength(keysize);

		// The certificate's hash value is SHA256 over its signature bytes, not over the whole
		// encoding.
		byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
		klmCert.setHashValue(hashData);
		
		APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
		APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);

        try {
            // The DER length and its digest are recorded before the records are linked and stored.
            byte[] encodedCert = klmCert.getCertificateMaterial().getEncoded();
            klmCert.setCertificateLength(encodedCert.length);
            APIUtil.recordDigest(null, encodedCert, klmCert, null, klmStore);
        } catch (CertificateEncodingException e) {
            debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", e);
            throw new KLMException(e);
        }
                 
        // The three records are linked before being stored together, so the store receives a
        // consistent set.
        this.linkObjects(klmCert, klmPrivKey, klmPubKey);
		
        // A device type of -1 leaves the records' device type unset.
        if(devTypeInt != -1){
        	klmPubKey.setDeviceType(devTypeInt);
			klmPrivKey.setDeviceType(devTypeInt);
			klmCert.setDeviceType(devTypeInt);
        }
        
		Object creds = null;
		if (user != null) {
			creds = user.getCreds();
		}
		
		// Owner and creator are set only when the session credentials are a KLMClientUser;
		// otherwise they stay as the templates filled them.
		if (creds != null && creds instanceof KLMClientUser) {
			KLMClientUser appUser = (KLMClientUser) creds;
			klmCert.setOwner(appUser.getClientUUID());
			klmCert.setCreatedBy(user.getUsername());

			klmPrivKey.setOwner(appUser.getClientUUID());
			klmPrivKey.setCreatedBy(user.getUsername());

			klmPubKey.setOwner(appUser.getClientUUID());
			klmPubKey.setCreatedBy(user.getUsername());
		}

		debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "acquire locks");
		// Locks are taken as backup/restore read lock, then key/cert write lock, and the finally
		// block releases them in reverse order, so any failure while storing still frees both.
		KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		try {
			
			if (applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
			try{
				if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klmcert =" + klmCert.toString());
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm private key =" + klmPrivKey.toString());
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm public key =" + klmPubKey.toString());
				} else {
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klmcert =******");
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm private key =******");
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm public key =******");
				}

				// The certificate and both keys are written in one call while the locks are held.
				APIUtil.getKMIPDataStore().createCertificate(klmCert, klmPrivKey, klmPubKey);
				debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate","certificate added for device type : "+dType.getName());

				if(dType.getName().equalsIgnoreCase("SSLSERVER")){
					// getLocalHost can throw UnknownHostException, which is audited and reported
					// as CTGKM0592E for the alias.
					dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());						

					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Adding SSL certificate to Agent trust store.");							
					klmCert.getCertificateMaterial();
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Succefully added SSL certificate to Agent trust store.");
				}

			} catch (UnknownHostException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException("CTGKM0592E", new Object[] { alias });
			} catch (DuplicateKeyException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException("CTGKM0592E", new Object[] { alias });
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException(ex);
			}	
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});
		}
		
		// The success audit runs only after the locks are released and the store call has
		// completed.
		String storeName = klmStore.getKeyStoreLocation();
		if (storeName == null ) {
			storeName = klmStore.getKeyStoreName();
		}

		auditSuccess("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, 
				pr.getFormattedString("CTGKM0503I", new Object[] { alias, klmStore.getKeyStoreName() }));
		
		debug.serviceExit("klmapi", CLASS_NAME, "generateSelfSignedCertificate");

		return sscert; 
	}

}
