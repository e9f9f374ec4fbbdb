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
 * Imports an X.509 certificate into a key store, either by filling in an existing entry with the
 * same alias or by creating a new certificate entry together with its public key.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();
	
	private static PropertyResource pr = new PropertyResource(
	"com.ibm.tklm.messages.");

	private static PropertyResource pr2 = new PropertyResource(
	"i18n.admin.cli.");

	
	private AuthorizationService authService;
	
	private boolean shouldDisplaySecretTags;
	
	private String wwnInHex = null;

	
	/**
	 * Returns the UUID of the stored certificate, or null if the new entry cannot be read back by
	 * alias. Permission is checked before any input is examined.
	 */
	@Override
	public String importCertificate(KLMUserSession user, KLMKeyStore certAddress,
			KLMCertificate certTemplate, X509Certificate cert, String applicationName)
			throws KLMException {
		
		debug
		.entry("klmapi", CLASS_NAME, "importCertificate");
		
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType); 
			
		authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
			

		String keyStoreDB = certAddress.getKeyStoreName();

		try {

			// The key store is addressed by name first and by UUID second. If neither is set, the
			// import fails with CTGKM0523E.
			if (keyStoreDB == null)
				keyStoreDB = certAddress.getKeyStoreUuid();

			if (keyStoreDB == null) {
				throw new KLMException("CTGKM0523E");
			}

			if (certTemplate == null) {
				throw new KLMException("CTGKM0522E");
			}

			String alias = certTemplate.getAlias();
			if (alias == null) {

				throw new KLMException("CTGKM0515E");
			}

			// The alias is trimmed before validation and lookup, so " a " and "a" name the same
			// entry.
			alias = alias.trim();
			validateAliasSlashAndSingleQuote(alias);

			KLMKeyStore keyStore = APIUtil
					.getKeyStore(APIUtil.getDataStore(), certAddress);

			String storeName = keyStore.getKeyStoreName();

			KLMCertificate klmCert = null;

			Crypto crypto = new Crypto(keyStore);

			String certSANinHEX = null;
			try {

				// throw exception if application name is spike and the
				// algorithm in the certificate is not EC
				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
						|| applicationName
								.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
										.getDeviceTypeName())) {
					// SPIKE server and client certificates must carry an EC key on a 521-bit
					// field. A P-256 key, for example, gives a field size of 256 and fails with
					// CTGKM0256E naming 256.
					if (!cert.getPublicKey().getAlgorithm().startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(
								new Object[] { applicationName });
					} else {
						int keysize = ((ECPublicKey) cert.getPublicKey())
								.getParams().getCurve().getField()
								.getFieldSize();
						if (keysize != 521) {
							throw new KLMException(pr.getFormattedString(
									"CTGKM0256E",
									new Object[] { keysize }));
						}
					}
				} 
				else if ((dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) || (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))
				{
					debug.trace("klmapi",
							CLASS_NAME,"importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
					// DS8K and TS3592 family device types accept only RSA keys, compared
					// case-insensitively.
					if(!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA"))						
						throw new KLMException("CTGKM0252E", new Object[] {dType.getName()});
				}
				else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
				{
					// Each subject alternative name is a two-element list of type and value. Only
					// the value of the first entry is used.
					Collection<?> names = cert.getSubjectAlternativeNames();
					if(names == null)throw new KLMException("CTGKM3252E");
					List alternateNames = (List) cert.getSubjectAlternativeNames().iterator().next();
					byte[] sanInBytes = (byte[]) ((byte[]) alternateNames.get(1));
					certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
					debug.trace("klmapi",
							CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : "+certSANinHEX);
							
					// the WWN follows the "0C17" marker in the hex-encoded SAN
					String [] sanBreakup = certSANinHEX.split("0C17");
					if(sanBreakup.length < 2)
					{
						debug.trace("klmapi",
								CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
						throw new KLMException("CTGKM3252E");
					}
					wwnInHex = sanBreakup[1];
					debug.trace("klmapi",
							CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : "+wwnInHex);
				}
				
				} catch (InvalidAlgorithmTypeException e) {
				debug
						.trace("klmapi",
								CLASS_NAME,
								"importCertificate",
								"Error:Wrong algorith type for SPIKE server/client",
								e);
				throw e;
			}

			catch (KLMException ex) {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate", ex);
				throw ex;
			} 
			catch (Exception ex) {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Error loading certificate data from file", ex);
			}

			// Certificate contents reach the trace only when secret tags may be shown. Otherwise
			// they are masked.
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Certificate to import: \n******");
			}

			try {

				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"search " + alias + " in key store " + keyStore);
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);

			} catch (TklmDataStoreException ex) {
				throw ex;
			}

			if (klmCert != null) {

				if (shouldDisplaySecretTags) {
					debug
							.trace("klmapi",
									CLASS_NAME,
									"importCertificate",
									"Found a matched keystore certificate, update key material with imported data. Keystore entry: "
											+ klmCert);
				} else {
					debug
							.trace("klmapi",
									CLASS_NAME,
									"importCertificate",
									"Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}

				KLMKey[] klmKeyPair = null;

				// An entry that already has a serial number already holds a certificate, so it is
				// refused. Only entries without one are filled in.
				if (klmCert.getSerialNumber() != null) {

					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", "Certificate with alias "
									+ alias + " already exists");

					throw new KLMException("CTGKM0540E", new Object[] {alias},
							null);

				}
				checkMatchingCert(klmCert, cert);
		
				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "Searching for asssociated keys");
	
				klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias,
							keyStore.getKeyStoreName());
				
				// With no key pair under the alias, nothing is updated, and the existing entry's
				// UUID is returned.
				if (klmKeyPair == null) {
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"Keystore entry does not have a key pair!");
				} else {

					boolean verified = false;

		
					// The imported certificate must match the stored key pair, or the import fails
					// with CTGKM0584E.
					verified = verifyKeyCert(klmKeyPair, cert);

					if (!verified) {
						throw new KLMException("CTGKM0584E");
					}

					// The certificate's validity period, converted to UTC, becomes the activation
					// window of both the certificate and its keys.
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

					KLMKey keyTemplate = new KLMKey();

				
					certTemplate.setActivationDate(startDate);
					keyTemplate.setActivationDate(startDate);

					certTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setDeactivationDate(expirationDate);


					keyTemplate.setPending(false);

			


					// The stored version is carried into the update of the existing record.
					certTemplate
							.setVersion(klmCert.getVersion());
	
					
					certTemplate
							.setSubjectName(cert.getSubjectX500Principal()
									.getName());
					certTemplate
							.setIssuerName(cert.getIssuerX500Principal()
									.getName());

					certTemplate.setSerialNumber(cert.getSerialNumber());

					// The hash is SHA-256 over the certificate's signature bytes, not over the
					// whole encoding.
					byte[] hashData = crypto.calculateHashValue(
							cert.getSignature(), "SHA256");

					certTemplate.setHashValue(hashData);
					// Client certificates for SPIKE and SSL are stored as not trusted.
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					DataStoreLocal dataStore = APIUtil.getDataStore();

					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);

					if(devType == null)
					{
						throw new KLMException("CTGKM0520E", new Object[] {applicationName} );
					}
					// Any device type instance id other than -1 goes through validateCertMove
					// before the device type is reassigned.
					if(devType.getInstanceId() != -1)
					{
						validateCertMove( user,  klmCert,  devType.getInstanceId());
					}
					int devTypeInt = devType.getInstanceId();
					certTemplate
					.setDeviceType(devTypeInt);

					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
			
					
					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if (um != null) {
						certTemplate.setUsageMask(um);
					}

					try {
						byte[] encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(encodedCert.length);
						APIUtil.recordDigest(null, encodedCert, certTemplate,
								null, keyStore);

					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate", e);

						throw new KLMException(e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", "update certificate meta: "
									+ certTemplate);

					debug.trace("KLMLOCKS", CLASS_NAME,
							"importCertificate", "acquire locks");

					// Locks are taken in the order backup/restore read, then key/cert write, and
					// released in reverse in the finally block. They are freed even when an update
					// throws.
					KLMLock.tryLocks(new KLMLock[] {
							KLMLock.backupRestoreReadLock,
							KLMLock.keyCertWriteLock });

					try {

						certTemplate.setCertificateMaterial(cert);

						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);

						// Every key in the pair gets the same new metadata, each with its own
						// stored version.
						for (int i = 0; i < klmKeyPair.length; i++) {
							if (shouldDisplaySecretTags) {
								debug.trace("klmapi",
										CLASS_NAME,
										"importCertificate",
										"update key pair meta: " + " key uuid="
												+ klmKeyPair[i].getUUID()
												+ ", new meta data "
												+ keyTemplate);
							} else {

								debug.trace("klmapi",
										CLASS_NAME,
										"importCertificate",
										"update key pair meta: " + " key uuid="
												+ klmKeyPair[i].getUUID()
												+ ", new meta data ******");
							}
					

							keyTemplate.setVersion(klmKeyPair[i].getVersion());
							APIUtil.getDataStore().updateKeyMeta(
									klmKeyPair[i].getUUID(), keyTemplate);
						}
						debug.trace("KLMLOCKS",
								CLASS_NAME,
								"importCertificate",
								"certificate added for device type : " + dType.getName());
						
						// An SSLSERVER certificate is also added to the agent trust store of the
						// instance that matches the local host name. A host name that cannot be
						// resolved is only traced, and the import still succeeds.
						if(dType.getName().equalsIgnoreCase("SSLSERVER"))
						{
							try
							{
								/* Adding SSL Server Self-Signed Certificate into Agent Trust Store */
								KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName( InetAddress.getLocalHost().getHostName());	
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Adding SSL certificate to Agent trust store.");	
								X509Certificate trustedCert = certTemplate.getCertificateMaterial();
								insertAgentTruststoreCertificate(myInstance.getInstanceId(), alias, trustedCert );
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Succefully added SSL certificate to Agent trust store.");
							}catch(UnknownHostException uhe)
							{
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Error resolving hostname.", uhe);
							}
						}
					} finally {

						debug.trace("KLMLOCKS", CLASS_NAME,
								"importCertificate", "release locks");

						KLMLock.unlock(new KLMLock[] {
								KLMLock.keyCertWriteLock,
								KLMLock.backupRestoreReadLock });
					}

				}

			} else {
				debug
						.trace("klmapi",
								CLASS_NAME,
								"importCertificate",
								"No matched keystore certificate, this is a new certificate to import");

				if (applicationName == null) {
					throw new KLMException("CTGKM0514E");
				}

				KLMDeviceType devType = APIUtil
						.validateCertUsage(applicationName);

				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;

				TemplateService templateService = ServiceFactory.getTemplateService();

				// SPIKE server and client imports use the SPIKE metadata templates. All other
				// device types use the defaults.
				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
						|| applicationName
								.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
										.getDeviceTypeName())) {
					
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");

				} else {
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}

					// The key template may be adjusted for z/OS according to the CCA flag before
					// it is used.
					boolean useCCA = checkCCAFlag();
					modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);

					Date currentDate = TKLMUtil.formatDateToUTC(new Date());
					
					
					// Both objects start from their templates, stamped with the current UTC date
					// and the certificate's validity bounds.
					klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate, cert.getNotBefore(), cert.getNotAfter());
					
					KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
					
					klmCert.setAlias(alias);
					klmPubKey.setAlias(alias);
					
					klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
					klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
					
					// The certificate's deactivation date is its notAfter, without UTC conversion.
					klmCert.setDeactivationDate(cert.getNotAfter());
				
					klmCert.setIssuerName(cert.getIssuerX500Principal()
							.getName());
					klmCert.setSubjectName(cert.getSubjectX500Principal()
							.getName());

					klmCert.setKeyStoreName(keyStore.getKeyStoreName());
					klmCert.setDeviceType(devType.getInstanceId());

					klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
					klmPubKey.setDeviceType(devType.getInstanceId());

					

					byte[] hashData = crypto.calculateHashValue(
							cert.getSignature(), "SHA256");
					klmCert.setHashValue(hashData);
					klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));
					
					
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
						klmCert.setCertificateLength(encodedCert.length);
					}
					catch (CertificateEncodingException e) 
					{
						debug.trace("klmapi", CLASS_NAME,	"importCertificate", e);
						throw new KLMException(e);
					}
					
					klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
					// Java reports EC keys as "EC". They are stored as "ECDSA", and other
					// algorithm names are kept unchanged.
					String tempAlg = cert.getPublicKey().getAlgorithm();
					if ("EC".equals(tempAlg)) {
						tempAlg = "ECDSA";
					}
					klmPubKey.setAlgorithm(tempAlg);
			
					klmCert.setAlgorithm(tempAlg); 
					PublicKey pubKey = cert.getPublicKey();
					klmPubKey.setKeyMaterial(pubKey);				
					klmPubKey.setKeyFormat(KeyFormat.X509);
					
					APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);		
					APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
					
					// The certificate and its public key are linked before they are created
					// together.
					linkObjects(klmCert, null, klmPubKey);

					// The stored length is the RSA modulus bit length, for example 2048, the bit
					// length of DSA's public value Y, or the EC field size, for example 521. For
					// other key types, the length comes from the template.
					if (pubKey instanceof RSAKey) {
						BigInteger bits = ((RSAKey) pubKey).getModulus();
						int bitLen = bits.bitLength();
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate",
								"Is RSA public key, bit len=" + bitLen);
						klmPubKey.setLength(bitLen);
						klmCert.setLength(bitLen);
					} else if (pubKey instanceof DSAKey) {
						BigInteger bits = ((DSAPublicKey) pubKey).getY();
						int bitLen = bits.bitLength();
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate",
								"Is DSA public key, bit len=" + bitLen);
						klmPubKey.setLength(bitLen);
						klmCert.setLength(bitLen);

					} else if (pubKey instanceof ECPublicKey) {
						int keysize = ((ECPublicKey) pubKey).getParams()
								.getCurve().getField().getFieldSize();
						debug
								.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Is EC public key, bit len=" + keysize);

						klmPubKey.setLength(keysize);
						klmCert.setLength(keysize);
					}

					DataStoreLocal dataStore = APIUtil.getDataStore();

					if(devType == null)
					{
						throw new KLMException("CTGKM0520E", new Object[] {applicationName} );
					}
					
					int devTypeInt = devType.getInstanceId();

					klmCert.setDeviceType(devTypeInt);
					// The SPIKE EC rule is checked again here, before anything is written.
					if ((applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
							.getDeviceTypeName()) || applicationName
							.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
									.getDeviceTypeName()))
							&& !cert.getPublicKey().getAlgorithm()
									.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(
								new Object[] { applicationName });
					}
	
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"create certificate meta data: " + klmCert);
				
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))
						klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
					
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"create certificate meta data: " + klmCert);
					
					debug.trace("KLMLOCKS", CLASS_NAME,
							"importCertificate", "acquire locks");
					debug
					.trace("KLMLOCKS",
							CLASS_NAME,
							"importCertificate",
							"certificate added for device type : " + dType.getName());
					// The same lock order applies as on the update path: backup/restore read
					// first, key/cert write second.
					KLMLock.tryLocks(new KLMLock[] {
					KLMLock.backupRestoreReadLock,
					KLMLock.keyCertWriteLock });
				
					try {
						APIUtil.getKMIPDataStore()
							.createCertificate(klmCert, null, klmPubKey);
				
						debug
						.trace("KLMLOCKS",
								CLASS_NAME,
								"importCertificate",
								"certificate added for device type : " + dType.getName());
						//Adding SSL Server Default Certificate into the agent trust store
						if(dType.getName().equalsIgnoreCase("SSLSERVER"))
						{
							try
							{
								KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName( InetAddress.getLocalHost().getHostName());	
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Adding SSL certificate to Agent trust store.");	
								X509Certificate trustedCert = klmCert.getCertificateMaterial();
								insertAgentTruststoreCertificate(myInstance.getInstanceId(), alias, trustedCert );
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Succefully added SSL certificate to Agent trust store.");
							}catch(UnknownHostException uhe)
							{
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Error resolving hostname.", uhe);
							}						
						}
				
					} catch (DuplicateKeyException ex) {
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate", ex);

						String sname = keyStore.getKeyStoreLocation();
						if (sname == null)
							sname = keyStore.getKeyStoreName();
						auditFailure("addKeyStoreEntry", pr2
								.getString("alias")
								+ ":" + alias, storeName, ex
								.getLocalizedMessage());

						throw new KLMException("CTGKM0592E",
								new Object[] { alias });
					} finally {
						debug.trace("KLMLOCKS", CLASS_NAME,
								"importCertificate", "release locks");

						KLMLock.unlock(new KLMLock[] {
								KLMLock.keyCertWriteLock,
								KLMLock.backupRestoreReadLock });
					}

					KLMCertificate klmCertResult = null;
					// The new entry is read back by alias so that the UUID assigned by the data
					// store is returned.
					klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
					klmCert = klmCertResult;
			}

			if (klmCert == null) {
				return null;
			}

			debug
					.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"successfully imported certificate, uuid="
									+ klmCert.getUUID());

			return klmCert.getUUID();

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,
					"importCertificate", "Exception: " + e.getMessage(), e);
			throw e;
		} finally {
			debug
					.exit("klmapi", CLASS_NAME,
							"importCertificate");
		}
	}
}
