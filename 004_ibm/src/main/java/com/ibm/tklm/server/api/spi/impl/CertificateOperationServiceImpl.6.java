package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CertificateOperationServiceImpl 
							extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
	private boolean shouldDisplaySecretTags;
    private String wwnInHex=null;
    private AuthorizationService authService;
	
	/**
	 * Imports an X.509 certificate file into a keystore under the given alias. If an entry with
	 * that alias already exists and has no serial number, it is completed with this certificate;
	 * if no entry exists, new certificate and public-key entries are created. Returns the entry
	 * UUID, or null if the new entry cannot be read back.
	 */
	@Override
	public String importCertificate(KLMUserSession user, String certFile, 
									String fileFormat, 
									KLMCertificate certTemplate,
									KLMKeyStore certAddress, String applicationName) 
	throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "importCertificate");

		String keyStoreDB = "";

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName); 
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
		try {
			if (certAddress == null) {
				throw new KLMException ("CTGKM0523E");          
			}
			// The keystore name is preferred, with the UUID as fallback. This value is used only
			// for auditing.
			keyStoreDB = certAddress.getKeyStoreName();
			if ( keyStoreDB == null ) {
				keyStoreDB = certAddress.getKeyStoreUuid();
			}
			if (keyStoreDB == null) {
				throw new KLMException ("CTGKM0523E");          
			}
			if (certFile == null ) {
				throw new KLMException ("CTGKM0526E");          
			}
			if (certTemplate == null ) {
				throw new KLMException ("CTGKM0522E");          
			}
			
			String alias = certTemplate.getAlias();
			if ( alias == null ) {
				throw new KLMException ("CTGKM0515E");          
			}  
			
			// The alias is trimmed before validation and lookup, so " a " and "a" address the same
			// entry.
			alias=alias.trim();

			validateAliasSlashAndSingleQuote(alias);
			
			KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
			
			String storeName = keyStore.getKeyStoreName();
			
			X509Certificate cert = null;
			KLMCertificate klmCert = null;
			KLMKey klmKey = null;
			
			certFile = APIUtil.getFileAbsolutePath(certFile);
			
                        
			// The absolute path is logged only when secret tags may be displayed.
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Import file absolute path is " + certFile);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Import file absolute path is ******");
			}
			
			InputStream is = null;
			boolean isBase64 = false;
			boolean isDer = false;
			InputStream base64is = null;
                        
			// The file is read once to detect Base64 content. If decoded data comes back, it
			// replaces the stream. Otherwise the file is reopened, because the first stream was
			// consumed and closed.
			try {
				is = new FileInputStream(certFile);
		        base64is = APIUtil.getBase64Data(is);
		        is.close();
		        
		        if ( base64is != null ) {
		        	isBase64 = true;
		        	is = base64is;
		        } else {
		        	is = new FileInputStream(certFile);
		        }
		        
			} catch (IOException ex) {
				// Close whatever stream is open; a failed close is ignored so the original
				// IOException is the one reported.
				try {
					if ( is != null ) {
						is.close();
					}
				} catch (IOException e) {					
				}
				throw new KLMException ("CTGKM0543E", new Object[]{ex.getLocalizedMessage()}, ex);				
			}
			 

			debug.trace("klmapi", CLASS_NAME, "importCertificate", "actual file format is " + (isBase64?"Base64":(isDer?"DER":"PEM")) + ", specified file format is "
							+ fileFormat);

			if ( fileFormat != null ) {
				if (! (fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Der") || fileFormat.equalsIgnoreCase("Pem")) ) {
					throw new KLMException ("CTGKM0521E", new Object[]{fileFormat});
				}
				
				// Base64 content accepts "Base64" or "Pem", and raw content accepts only "Der",
				// case-insensitively. A null format skips both checks.
				if ( (isBase64 && !(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Pem"))) 
					 ||
					 (!isBase64 && !fileFormat.equalsIgnoreCase("Der") )
				   ) {
					throw new KLMException ("CTGKM0542E", new Object[]{fileFormat});
				}
			}
			
			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = crypto.getProviderName();

			// read the certificate from input stream
			String deviceWWNinHEX=null;
			String certSANinHEX=null;
			try {
			    // The certificate is parsed with the keystore's own crypto provider.
			    cf = CertificateFactory.getInstance("X.509", providerName ); 
			    cert = (X509Certificate) cf.generateCertificate(is);

			    //Check that the certificate public key has EC type when SPIKE server or client is selected for 
			    //importing the certificate.
			    if ( (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()))
			    		|| (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))) {
			    		// startsWith("EC") accepts any provider algorithm name that begins with
			    		// EC.
			    		if ( !cert.getPublicKey().getAlgorithm().startsWith("EC") ) {
			    			throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
			    		} else {
			    			// SPIKE requires a 521-bit curve field exactly, so a 256-bit curve
			    			// certificate is rejected with CTGKM0256E.
			    			int keysize = ((ECPublicKey)cert.getPublicKey()).getParams().getCurve().getField().getFieldSize();
			    			if(521 != keysize)
							{
			    				throw new KLMException (pr.getFormattedString("CTGKM0256E",new Object[]{keysize}));			    			
							}
			    		}
			    	}
		    	//DS8K/3592 where only RSA is supported
		    	else if ( (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())
		    			|| (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))  {
			    		debug.trace("klmapi", CLASS_NAME, "importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is "+ cert.getPublicKey().getAlgorithm());
		    			// The DS8K and TS3592 families accept only RSA public keys.
		    			if ( !cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA") ) {
		    				throw new KLMException("CTGKM0252E", new Object[]{dType.getName()});
		    			} 
		    	}
			    else if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
			    {
			    	Collection<?> names=cert.getSubjectAlternativeNames();
        			if (names == null) {
        				throw new KLMException ("CTGKM3252E");
        			}
        			
        			List alternateNames=(List)cert.getSubjectAlternativeNames().iterator().next();   		        			
        			// Only the first SAN entry is used. Its value must come back as a byte array,
        			// so a string-typed first name fails the cast and is reported by the generic
        			// catch below as a format error.
        			byte[] sanInBytes = (byte[])alternateNames.get(1);
        			
        		 	certSANinHEX=TKLMUtil.byteArrayToHexString(sanInBytes);	
        		 	
        		 	debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : "+certSANinHEX);            		            		
        		 	
        		 	// The WWN is the hex text after the first "0C17" marker, e.g. "AA0C17BBCC"
        		 	// splits to ["AA","BBCC"] and gives "BBCC". If a second marker appears, only
        		 	// the text between the two is kept. Split drops trailing empty strings, so a
        		 	// missing marker and a marker at the very end both give fewer than 2 parts.
        		 	String[] sanBreakup=certSANinHEX.split("0C17");
        		 	
        		 	if(sanBreakup.length<2)
        		 	{
        		 		debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
        		 		throw new KLMException("CTGKM3252E");
        		 	}
        		 	wwnInHex=sanBreakup[1];           		 	
        		 	debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : "+wwnInHex);
			    }
			} catch (InvalidAlgorithmTypeException e) {
			    	debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error:Wrong algorith type for SPIKE server/client", e);
			    	throw e;
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", ex);
				throw ex;
			} catch (Exception ex) {
			    debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error loading certificate data from file", ex);
			    if(isBase64){
			    	throw new KLMException("CTGKM0542E", new Object[]{"Base64"}, ex); 
			    }else{
			    	throw new KLMException("CTGKM0542E", new Object[]{"DER / PEM"}, ex);
			    }			        	
			}

			// we are good - we imported a cert file, now add it to data base
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate to import: \n******");
			}
			
			try {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "search " + alias + " in key store " + keyStore );
				
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);

			} catch (TklmDataStoreException ex) {

				throw ex;
			}

			if (klmCert != null ) {
				if ( shouldDisplaySecretTags ) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
				} else {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}
				KLMKey[] klmKeyPair = null;
				
				// the entry with this alias already holds a certificate
				if (klmCert.getSerialNumber() != null ) {
					// exsiting cert
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate with alias " + alias + " already exists");
					throw new KLMException("CTGKM0540E", new Object[]{alias}, null);					
				}
				
				
				// check and make sure we are overwriting data with same cert to begin with
				checkMatchingCert(klmCert, cert);
	                
			   debug.trace("klmapi", CLASS_NAME, "importCertificate", "Searching for asssociated keys");

	            klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias,
	                        keyStore.getKeyStoreName());

	            // With no key pair, nothing is updated here; the method goes straight to the
	            // success audit and returns the existing UUID.
	            if ( klmKeyPair == null) {
	                debug.trace("klmapi", CLASS_NAME, "importCertificate", "Keystore entry does not have a key pair!");
	            } else {
	                // make sure the key pair matches the imported certificate
	                if (! verifyKeyCert( (KLMKey[]) klmKeyPair, cert)) {
	                	throw new KLMException("CTGKM0584E");
	                }
					
					// set the activation/deactivation time of the cert and the key based on the imported cert
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
					
					KLMKey keyTemplate = new KLMKey();
					certTemplate.setActivationDate( startDate );
					keyTemplate.setActivationDate( startDate );
					
					certTemplate.setDeactivationDate( expirationDate );
					keyTemplate.setDeactivationDate( expirationDate);
					keyTemplate.setPending(false);
					
					// fill in version from klmCert in DB to make sure we have the correct version for update db
					certTemplate.setVersion(klmCert.getVersion());
					// fill in other information from imported certificate
					certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
					certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
					certTemplate.setSerialNumber(cert.getSerialNumber());
					
				    // create sha-256 hash of the certificate signature
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);
				
					// Client-side certificates (SPIKEClient, SSLClient) are stored as not trusted.
					if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())) {						
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}
					
					DataStoreLocal dataStore = APIUtil.getDataStore();
					
					// look up the device type by the application name
					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
					
					if ( devType == null ) {
						throw new KLMException("CTGKM0520E", new Object[]{applicationName});
					} 
					
					// An instance id of -1 skips the move validation.
					if (devType.getInstanceId() != -1 ) {
						validateCertMove( user, klmCert, devType.getInstanceId() );
					}

					int devTypeInt = devType.getInstanceId();
					certTemplate.setDeviceType(devTypeInt);
					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());

					// The usage mask is set only when one can be computed from the certificate;
					// otherwise the template's value stays.
					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if ( um != null ) {
						certTemplate.setUsageMask(um);
					}
					
					try {
						byte[]	encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(encodedCert.length);
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException (e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
					
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "update certificate meta: " + certTemplate);
		
		            debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");

		    		// Locks are taken in the order backup/restore read then key/cert write and
		    		// released in reverse in finally. Both branches use the same order.
		    		KLMLock.tryLocks( new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		    		
		    		try {					
		    			certTemplate.setCertificateMaterial(cert);
		    							    			
						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);
						
						for (int i = 0; i < klmKeyPair.length; i++) {
							
							if ( shouldDisplaySecretTags ) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " + keyTemplate);
							} else {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data ******");
							}
							
							// The key template is shared across the loop, so each key's own
							// version is set before its update.
							keyTemplate.setVersion( klmKeyPair[i].getVersion() );
							APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);
						}
		    			
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
						
						// An SSL server certificate is also added to the local instance's agent
						// trust store. A hostname that cannot be resolved is only logged, and the
						// import still succeeds.
						if(dType.getName().equalsIgnoreCase("SSLSERVER")){    		        	    					
				    		try{       		    			
				    			KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());        			
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
				                    "Adding SSL certificate to Agent trust store.");
				        		
				        		X509Certificate trustedCert = certTemplate.getCertificateMaterial();
				        		insertAgentTruststoreCertificate( myInstance.getInstanceId(), alias, trustedCert);
				        		
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
				                    "Succefully added SSL certificate to Agent trust store.");
				        	}catch(UnknownHostException uhe){
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Error resolving hostname.", uhe);
				        	} 					
						}
					}
					finally {
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");

							KLMLock.unlock( new KLMLock[]{KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock} );
					}
				}
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "No matched keystore certificate, this is a new certificate to import");
				
				if ( applicationName == null) {
					throw new KLMException ("CTGKM0514E");          
				}
	
				KLMDeviceType devType = APIUtil.validateCertUsage( applicationName);
				
				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;
				
					TemplateService templateService = ServiceFactory.getTemplateService();
					
				// SPIKE server and client certificates take their metadata defaults from the SPIKE
				// templates. All other types use the general defaults.
				if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
						certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
						keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
						
				} else {					
					certTemp = (KLMCertificateTemplate) 
						templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) 
						templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}
				
				boolean useCCA = checkCCAFlag();
				
				// modify the template to match z/OS
				modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);

				Date currentDate = TKLMUtil.formatDateToUTC(new Date() );
				
				// now fill in template data from cert
				klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate, cert.getNotBefore(), cert.getNotAfter());
				KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
				
				klmCert.setAlias(alias);
				klmPubKey.setAlias(alias);
				
				klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmCert.setDeactivationDate( cert.getNotAfter() );
				
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setKeyStoreName(keyStore.getKeyStoreName());
				klmCert.setDeviceType(devType.getInstanceId());
				
				klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
				klmPubKey.setDeviceType(devType.getInstanceId());
			                
				byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
			    klmCert.setHashValue(hashData);
			    klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));

				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);

				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				
				UsageMask um = TKLMUtil.computeUsageMask(cert);
				if ( um != null ) {
					klmCert.setUsageMask(um);
				}

				byte[] encodedCert = null;
				try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(encodedCert.length);					
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException (e);
				}
				
				// now fill in key props with what's derived from the cert

				klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
                String tempAlg = cert.getPublicKey().getAlgorithm(); 
                
                // Keys of type "EC" are recorded as "ECDSA" on both the key and the certificate.
                if("EC".equals(tempAlg)){
                	tempAlg="ECDSA";
                }
                                
				klmPubKey.setAlgorithm(tempAlg);
				
				klmCert.setAlgorithm(tempAlg);				
				
				PublicKey pubKey = cert.getPublicKey();
				klmPubKey.setKeyMaterial(pubKey);
				klmPubKey.setKeyFormat(KeyFormat.X509);
				APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);
				
				APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
				
				// The certificate and its public key are linked before they are stored together.
				linkObjects(klmCert, null, klmPubKey);
				
				// Length is the RSA modulus bit length (e.g. 2048), the bit length of the DSA
				// public value y, or the EC field size. Any other key type keeps the lengths set
				// from the template.
				int bitLen = 0;
				if ( pubKey instanceof RSAKey ) {
					BigInteger bits = ((RSAKey)pubKey).getModulus();
					bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is RSA public key, bit len=" + bitLen);
														
					klmPubKey.setLength(bitLen);
					klmCert.setLength(bitLen);
				} else if ( pubKey instanceof DSAKey ) {
					BigInteger bits = ((DSAPublicKey)pubKey).getY();
					bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is DSA public key, bit len=" + bitLen);
					
					klmPubKey.setLength(bitLen);
					klmCert.setLength(bitLen);
				} else if ( pubKey instanceof ECPublicKey) {
					int keysize = ((ECPublicKey)pubKey).getParams().getCurve().getField().getFieldSize();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is EC public key, bit len=" + keysize);
					
					klmPubKey.setLength(keysize);
	                klmCert.setLength(keysize);
				}
				
				DataStoreLocal dataStore = APIUtil.getDataStore();
				
				if ( devType == null ) {
					throw new KLMException("CTGKM0520E", new Object[]{applicationName});
				} 
				
				int devTypeInt = devType.getInstanceId();
				klmCert.setDeviceType(devTypeInt);

				// Only EC keys are allowed for SPIKE. The check is repeated here on the new-entry
				// path before anything is stored.
				if (  (applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  
			  	   && (!cert.getPublicKey().getAlgorithm().startsWith("EC") )) {
					// only EC keys are allowed for SPIKE server and client.
					throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
				}
				
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate meta data: " + klmCert);
				if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() )
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) 
				{					
					klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);					
				}
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate meta data: " + klmCert);
				
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
				
				KLMLock.tryLocks( new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
				try {
					APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);
					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
					
					if(dType.getName().equalsIgnoreCase("SSLSERVER")){		    			
		    			
		    			try{       		    			
		        			KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());        			
		        			
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Adding SSL certificate to Agent trust store.");
			        		
			        		X509Certificate trustedCert = klmCert.getCertificateMaterial();
			        		insertAgentTruststoreCertificate( myInstance.getInstanceId(), alias, trustedCert);
			        		
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Succefully added SSL certificate to Agent trust store.");
			        	}catch(UnknownHostException uhe){
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
		                    "Error resolving hostname.", uhe);
			        	} 					
					}				
				}catch (DuplicateKeyException ex) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", ex);

					String sname = keyStore.getKeyStoreLocation();
					if ( sname == null ) {
						sname = keyStore.getKeyStoreName();
					}
					
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName , ex.getLocalizedMessage());
					throw new KLMException("CTGKM0592E", new Object[]{alias});
				} finally {
					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
					KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock});
				}
				
				KLMCertificate klmCertResult = null;
				
				klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
				klmCert = klmCertResult; // reload the stored entry to get its UUID
			}
						
			auditSuccess("addKeyStoreEntry", 
					certFile, keyStoreDB,  pr.getString("CTGKM0504I") + alias );
			
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate entry in database: ******");
			}

			// If the stored entry cannot be read back, the method returns null without a failure
			// audit.
			if ( klmCert != null ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "successfully imported certificate, uuid=" + klmCert.getUUID());
			} else {
				return null;
			}
			
			return klmCert.getUUID();
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "importCertificate", "Exception: " + e.getMessage(), e);
			auditFailure("addKeyStoreEntry", certFile, keyStoreDB , e.getLocalizedMessage());
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "importCertificate");
		}
	}	
}
