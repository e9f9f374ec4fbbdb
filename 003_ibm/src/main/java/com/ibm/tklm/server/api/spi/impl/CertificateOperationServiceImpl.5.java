package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Server-side implementation of certificate import, covering usage, algorithm and permission
 * checks.
 */
public class CertificateOperationServiceImpl extends
        CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class
            .getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static PropertyResource pr = new PropertyResource(
            "com.ibm.tklm.messages.");
    private static PropertyResource pr2 = new PropertyResource(
            "i18n.admin.cli.");

    private AuthorizationService authService;
    private String wwnInHex = null;

    /**
     * Imports an X.509 certificate into a keystore under the alias taken from certTemplate. An
     * existing entry with that alias and no serial number is completed in place: its certificate
     * and key pair metadata are updated. With no entry, a new certificate plus a public key record
     * are created. Returns the UUID of the stored certificate, or null if the final lookup finds
     * nothing.
     */
    @Override
    public String importCertificate(KLMUserSession user, KLMKeyStore certAddress, KLMCertificate certTemplate, X509Certificate cert,
            String applicationName) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "importCertificate");
        // The usage is resolved and the permission is checked before any keystore is touched. An
        // unknown usage or a denied user fails with nothing written.
        KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
        String keyStoreDB = certAddress.getKeyStoreName();
        try {
            
            // The keystore name is preferred and the UUID is the fallback; with neither,
            // CTGKM0523E.
            if(keyStoreDB==null) {
                keyStoreDB = certAddress.getKeyStoreUuid();
            }
            
            if (keyStoreDB==null){
                throw new KLMException("CTGKM0523E");
            }
            if (certTemplate == null){
                throw new KLMException("CTGKM0522E");
            }

            String alias = certTemplate.getAlias();
            if (alias == null) {
                throw new KLMException("CTGKM0515E");
            }
            // The alias is trimmed before validation and lookup, so " a " and "a" address the same
            // entry.
            alias = alias.trim();
            validateAliasSlashAndSingleQuote(alias);
            
            //Check if keystore exists in key store repository
            KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            String storeName = keyStore.getKeyStoreName();
            
            KLMCertificate klmCert = null;
            Crypto crypto = new Crypto(keyStore);
            String certSANinHEX = null;
            try {            
                // certificate with SPIKE usage must use ECDSA 521bit public key
                if( applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    if( !cert.getPublicKey().getAlgorithm().startsWith("EC")) {
                        throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
                    }
                    // The key size is the field size of the curve, e.g. 521 for a P-521 key. A
                    // P-256 or P-384 key gives 256 or 384 and is rejected.
                    int keysize = ((ECPublicKey) cert.getPublicKey()).getParams().getCurve().getField().getFieldSize();
                    if (keysize != 521){
                        throw new KLMException(pr.getFormattedString("CTGKM0256E", new Object[] { keysize }));
                    }
                }else if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()||
                		dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()){
                	debug.trace("klmapi", CLASS_NAME,"importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
                	if(!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")){
                		throw new KLMException("CTGKM0252E", new Object[]{dType.getName()});
                	}
                } else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){
                    Collection<?> names = cert.getSubjectAlternativeNames();
                    if( names == null ){
                        throw new KLMException("CTGKM3252E");
                    }
                    //get raw bytes of the first subject alternative name
                    List alternateNames = (List)cert.getSubjectAlternativeNames().iterator().next();
                    byte[] sanInBytes = (byte[]) alternateNames.get(1);
                    certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
                    debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                    	"SAN for P2P type device group is : " + certSANinHEX);
                    // The WWN is the text between the first and second "0C17" in the hex form of
                    // the SAN. For example, "AA0C17BB" splits into ["AA", "BB"] and gives "BB". If
                    // the marker is absent the split yields one element and the import is
                    // rejected.
                    String[] sanBreakup = certSANinHEX.split("0C17");
                    if( sanBreakup.length < 2){
                        debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                        	"Certificate doesn't have valid Subject Alternative Name");
                        throw new KLMException("CTGKM3252E");
                    }
                    wwnInHex = sanBreakup[1];
                    debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                        	"WWN for P2P type device group is : " + wwnInHex);
                }
            } catch (InvalidAlgorithmTypeException e) {
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error:Wrong algorith type for SPIKE server/client", e);
                throw e;
            } catch (KLMException ex ){
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", ex);
            	throw ex;
            }  catch (Exception ex) {                
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error loading certificate data from file", ex);
            }

            // The certificate text is traced only when secret tags may be shown; otherwise it is
            // masked.
            if(PropertyChecker.shouldDisplaySecretTags()){
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate to import: \n" + cert.toString());
            }else
            {
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate to import: \n******");
            }

            // Lookup Certificate in the Keystore Repository
            try {
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "search " + alias + " in key store " + keyStore);
                klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
            } catch (TklmDataStoreException ex) {
                throw ex;
            }

            if (klmCert != null) {
            	if(PropertyChecker.shouldDisplaySecretTags()){
            		debug.trace("klmapi", CLASS_NAME,"importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
            	}else{
            		debug.trace("klmapi", CLASS_NAME,"importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
            	}
                KLMKey[] klmKeyPair = null;
                /*
                 * Check if available keystore certificate has valid key material already.
                 */
                if (klmCert.getSerialNumber() != null) {
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate with alias " + alias + " already exists");
                    throw new KLMException("CTGKM0540E", new Object[] { alias }, null);
                }

                /**
                 * Check if the found Keystore certificate does not already have a matching x509 certificate
                 */
                checkMatchingCert(klmCert, cert);
                
                /*
                 * Locate the matched keystore key by the keystore name and the alias
                 */
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Searching for asssociated keys");
                klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(
                        alias, keyStore.getKeyStoreName());
                if(klmKeyPair == null){
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Keystore entry does not have a key pair!");
                } else {

                    // The stored key pair must match the imported certificate, otherwise
                    // CTGKM0584E.
                    if( !verifyKeyCert(klmKeyPair, cert)) {
                        throw new KLMException("CTGKM0584E");
                    }

                    Date startDate = TKLMUtil.formatDateToUTC(cert
                            .getNotBefore());
                    Date expirationDate = TKLMUtil.formatDateToUTC(cert
                            .getNotAfter());
                    
                    KLMKey keyTemplate = new KLMKey();

                    
                    // Certificate and keys take their activation and deactivation dates from the
                    // certificate's validity period, converted to UTC.
                    certTemplate.setActivationDate(startDate);
                    keyTemplate.setActivationDate(startDate);
                    certTemplate.setDeactivationDate(expirationDate);
                    keyTemplate.setDeactivationDate(expirationDate);
                    keyTemplate.setPending(false);
                    certTemplate.setVersion(klmCert.getVersion());
                    certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
                    certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
                    certTemplate.setSerialNumber(cert.getSerialNumber());

					// The hash is SHA-256 over the certificate's signature bytes, which is always
					// 32 bytes.
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);
                    
                    // Certificates for client usages are stored as not trusted.
                    if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
                        certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
                    }
                    DataStoreLocal dataStore = APIUtil.getDataStore();
                    KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
                    if (devType == null) {
                        throw new KLMException("CTGKM0520E", new Object[] { applicationName });
                    }
                    // validateCertMove runs only when the device type's instance id is not -1.
                    if(devType.getInstanceId() != -1)  
                        validateCertMove(user, klmCert, devType.getInstanceId());
                    int devTypeInt = devType.getInstanceId();
                    certTemplate.setDeviceType(devTypeInt);
                    certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
                    UsageMask um = TKLMUtil.computeUsageMask(cert);
                    if (um != null) {
                        certTemplate.setUsageMask(um);
                    }
                    
                    try {
						byte[] encodedCert = cert.getEncoded();
						// The certificate length is the size in bytes of the DER encoding.
						certTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException(e);
					}
                    TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "update certificate meta: " + certTemplate);
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
                    // The backup/restore read lock is taken before the key/cert write lock and
                    // released in reverse order in the finally block. Keep this order in step with
                    // every other holder of the two locks. Releasing in finally frees them even
                    // when an update throws.
                    KLMLock.tryLocks(KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock);
                    try {

                        certTemplate.setCertificateMaterial(cert);
                        APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);
                        for(int i = 0; i < klmKeyPair.length; i++){
	                        if(PropertyChecker.shouldDisplaySecretTags()){
	                        	debug.trace("klmapi", CLASS_NAME,"importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data "
	                                    + keyTemplate);
	                        	
	                        }else
	                        	debug.trace("klmapi", CLASS_NAME,"importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " +
			                                     "******");
	                        	                        
		                    // keyTemplate is shared by every key in the pair, so each key's own
		                    // version has to be set again before its update.
		                    keyTemplate.setVersion(klmKeyPair[i].getVersion());
		                    APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);
                        }

                        debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                        if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
                            try {
                                dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
                                debug.trace("klmapi", CLASS_NAME,"importCertificate","Adding SSL certificate to Agent trust store.");
                                certTemplate.getCertificateMaterial();
                                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Succefully added SSL certificate to Agent trust store.");
                            }
                            catch (UnknownHostException uhe) {
                                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error resolving hostname.", uhe);
                            }
                        }
                    } finally {
                        debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
                        KLMLock.unlock(KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock);
                    }
                }
            } else {

                debug.trace("klmapi", CLASS_NAME,"importCertificate", "No matched keystore certificate, this is a new certificate to import");

                if (applicationName == null) {
                    throw new KLMException("CTGKM0514E");
                }
                KLMDeviceType devType = APIUtil.validateCertUsage(applicationName);
                KLMCertificateTemplate certTemp = null;
                KLMKeyTemplate keyTemplate = null;
                TemplateService templateService = ServiceFactory.getTemplateService();
                
                // certificate with SPIKE usage uses the SPIKE metadata templates
                if( applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
                    keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
                }else{
                    certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
                    keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
                }
                
                boolean useCCA = checkCCAFlag();
                modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);
                
                Date currentDate = TKLMUtil.formatDateToUTC(new Date());
                klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate,
                        cert.getNotBefore(), cert.getNotAfter());
                // Both records are built from the templates chosen above. The current UTC date and
                // the certificate's validity bounds are passed in.
                KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate,
                        currentDate, cert.getNotBefore(), cert.getNotAfter());

                /*
                 * set certificate and key alias
                 */
                klmCert.setAlias(alias);
                klmPubKey.setAlias(alias);
                /*
                 * set keystore uuid
                 */
                klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
                klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
                // The deactivation date is the certificate's notAfter, replacing whatever the
                // template set.
                klmCert.setDeactivationDate(cert.getNotAfter());
                klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
                klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
                klmCert.setKeyStoreName(keyStore.getKeyStoreName());
                klmCert.setDeviceType(devType.getInstanceId());
                klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
                klmPubKey.setDeviceType(devType.getInstanceId());
                byte[] hashData = crypto.calculateHashValue(cert
                        .getSignature(), "SHA256");
                klmCert.setHashValue(hashData);
                // The public key record's hash is taken over the public key, not over the
                // signature.
                klmPubKey.setHashValue(crypto.calculateHashValue(cert
                        .getPublicKey()));
                klmCert.setSerialNumber(cert.getSerialNumber());
                klmCert.setCertificateMaterial(cert);
                klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
                UsageMask um = TKLMUtil.computeUsageMask(cert);
                if (um != null) {
                    klmCert.setUsageMask(um);
                }
                byte[] encodedCert = null;
                try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(Integer.valueOf(encodedCert.length));
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException(e);
				}
               
                

                klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
                String tempAlg = cert.getPublicKey().getAlgorithm();
                // The JCA name "EC" is stored as "ECDSA"; RSA and DSA names are kept as reported.
                if("EC".equals(tempAlg)){
                    tempAlg = "ECDSA";
                }
                klmPubKey.setAlgorithm(tempAlg);
                klmCert.setAlgorithm(tempAlg);
                PublicKey pubKey = cert.getPublicKey();
                klmPubKey.setKeyMaterial(pubKey);
                klmPubKey.setKeyFormat(KeyFormat.X509);
                
                APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);
                APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
                // The certificate is linked to its public key before both are created in one call
                // below. No private key is involved, since an import carries only the public part.
                linkObjects(klmCert, null, klmPubKey);
                // The stored length is the RSA modulus size in bits (a 2048-bit modulus gives
                // 2048). EC keys use the curve field size.
                if (pubKey instanceof RSAKey) {
                    BigInteger bits = ((RSAKey) pubKey).getModulus();
                    int bitLen = bits.bitLength();
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is RSA public key, bit len=" + bitLen);
                    klmPubKey.setLength(bitLen);
                    klmCert.setLength(bitLen);
                } else if (pubKey instanceof DSAKey) {
                    BigInteger bits = ((DSAPublicKey) pubKey).getY();
                    int bitLen = bits.bitLength();
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is DSA public key, bit len=" + bitLen);
                    klmPubKey.setLength(bitLen);
                    klmCert.setLength(bitLen);
                } else if (pubKey instanceof ECPublicKey) {
                	int keysize = ((ECPublicKey) pubKey).getParams().getCurve().getField().getFieldSize();
                	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is EC public key, bit len=" + keysize);
                	klmPubKey.setLength(keysize);
                	klmCert.setLength(keysize);
                }
                
                DataStoreLocal dataStore = APIUtil.getDataStore();
                if (devType == null) {
                    throw new KLMException("CTGKM0520E", new Object[] { applicationName });
                }
                int devTypeInt = devType.getInstanceId();
                klmCert.setDeviceType(devTypeInt);
    

                if( (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  && !cert.getPublicKey().getAlgorithm().startsWith("EC")){
                    throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
                }


                debug.trace("klmapi", CLASS_NAME,"importCertificate", "create certificate meta data: " + klmCert);
                if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) 
                		|| applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
                }
                
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "create certificate meta data: " + klmCert);
                debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
                debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                KLMLock.tryLocks(KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock);
                try {
                    APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                    if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
                        try {
                            dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
                            debug.trace("klmapi", CLASS_NAME,"importCertificate","Adding SSL certificate to Agent trust store.");
                            klmCert.getCertificateMaterial();
                            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Succefully added SSL certificate to Agent trust store.");
                        }
                        catch (UnknownHostException uhe) {
                            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error resolving hostname.", uhe);
                        }
                    }
                } catch (DuplicateKeyException ex) {
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", ex);
                    String sname = keyStore.getKeyStoreLocation();
                    if(sname == null)
                        sname = keyStore.getKeyStoreName();
                    auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName,
                            ex.getLocalizedMessage());
                    throw new KLMException("CTGKM0592E", new Object[] { alias });
                } finally {
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
                    KLMLock.unlock(KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock);
                }
                
                KLMCertificate klmCertResult = null;
    
                // The certificate is read back after creation to return the UUID under which the
                // data store saved it.
                klmCertResult = APIUtil.getDataStore()
                        .lookupCertificateByAlias(alias, storeName);
                klmCert = klmCertResult;
            }

            // A null lookup result gives a null return rather than an exception.
            if (klmCert == null) {
                return null;
            }
            debug.trace("klmapi", CLASS_NAME,"importCertificate", "successfully imported certificate, uuid=" + klmCert.getUUID());
            return klmCert.getUUID();
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Exception: " + e.getMessage(), e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "importCertificate");
        }
    }

}
