package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.OldFipsOption;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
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
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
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
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Implements certificate import for the certificate operation SPI. Each import checks permission,
 * parses the file, applies per-device-type key rules and writes under the key/cert locks.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Static resource bundle.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Static resource bundle for Keystore CLI resource bundle.
	 */
	private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");

	private AuthorizationService authService;

	private String wwnInHex = null;

	/**
	 * Imports one X.509 certificate from a file into the key store under the trimmed alias. An
	 * existing alias without a certificate is filled in and its key pair updated. Otherwise a new
	 * certificate and public key are created. Returns the stored UUID, or null if the reload finds
	 * nothing. Failures are audited and rethrown.
	 */
	@Override
	public String importCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate,
			KLMKeyStore certAddress, String applicationName) throws KLMException {
		String methodName = "importCertificate";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);

		String keyStoreDB = "";
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		// The permission check runs before the try, so a denial is not audited by the failure
		// handler at the end of this method.
		authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);

		try {

			// fail fast
            if (certAddress == null)
            	throw new KLMException("CTGKM0523E");
            // The key store name is preferred and the UUID is the fallback. If both are null the
            // import fails with CTGKM0523E.
            if ((keyStoreDB = certAddress.getKeyStoreName()) == null) keyStoreDB=certAddress.getKeyStoreUuid();
            if  (keyStoreDB == null)
            	throw new KLMException("CTGKM0523E");

            if (certFile == null)
            	throw new KLMException("CTGKM0526E");
            if (certTemplate == null)
            	throw new KLMException("CTGKM0522E");

			String alias = certTemplate.getAlias();
			if (alias == null)
			{
				throw new KLMException("CTGKM0515E");
			}
			// The alias is trimmed before validation and lookup, so " a " and "a" address the same
			// entry.
			alias = alias.trim();
			// Validate the alias before anything is stored.
			validateAliasSlashAndSingleQuote(alias);

			KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            String storeName = keyStore.getKeyStoreName();

			X509Certificate cert = null;
			KLMCertificate klmCert = null;
			KLMKey klmKey = null;

			certFile = APIUtil.getFileAbsolutePath(certFile);

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, methodName, "Import file absolute path is " + certFile);
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName, "Import file absolute path is ******");
			}

			// Open File
			InputStream is = null;
			boolean isBase64 = false;
			boolean isDer = false;
			InputStream base64is=null;
			// The file is opened twice. The first stream is only used to detect Base64 and is
			// closed. Non-Base64 input is read again from a fresh stream, so parsing starts at the
			// first byte of the file.
			try {
				is = new FileInputStream(certFile);
				base64is = APIUtil.getBase64Data(is);
				is.close();

				if (base64is != null) {
					// Base64 data
					isBase64 = true;
					is = base64is;
				} else {
					is = new FileInputStream(certFile);
				}
			}
			catch (IOException ex)
			{
				try {
					if(is != null)
						is.close();
				} catch (IOException e) {
				}
				// The path in the error message is masked.
				throw new KLMException("CTGKM0543E", new Object[] {SKLMDataPathMaskHandler.getInstance().maskInMessageString(ex.getLocalizedMessage())},ex);
			}

			debug.trace("klmapi", CLASS_NAME, methodName, "actual file format is " +
					(isBase64 ? "Base64" : (isDer ? "DER" : "PEM")) +
					", specified file format is " + fileFormat);

			// A null format skips this check. Base64 input accepts "Base64" or "Pem". All other
			// input accepts only "Der". An unknown name fails with CTGKM0521E and a mismatch fails
			// with CTGKM0542E.
			if (fileFormat != null)
			{
				if (!(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Der") || fileFormat.equalsIgnoreCase("Pem")))
					throw new KLMException("CTGKM0521E", new Object[]{fileFormat});
				else if ((isBase64 && !(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Pem")))
						|| (!isBase64 && !fileFormat.equalsIgnoreCase("Der")))
					throw new KLMException("CTGKM0542E", new Object[]{fileFormat});
			}

			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = OldFipsOption.ProviderDefault();
			String deviceWWNinHEX = null;
			String certSANinHEX = null;
			try {
				cf = CertificateFactory.getInstance("X.509", providerName);
			
				// Only the first certificate in the stream is parsed.
				cert = (X509Certificate) cf.generateCertificate(is);
				//support spike group or client device type only for ec cert
				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
					String algorithm = cert.getPublicKey().getAlgorithm();
					if (!algorithm.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(new Object[] { applicationName });
					}
					else {
						ECPublicKey ecPublicKey = (ECPublicKey) cert.getPublicKey();
						int keysize = ecPublicKey.getParams().getCurve().getField().getFieldSize();
						
						if (keysize != 521) {
							throw new KLMException(pr.getFormattedString("CTGKM0256E", new Object[] {keysize}));
						}
					}
				}
				else if((dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())||
						(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())){
					debug.trace("klmapi", CLASS_NAME, methodName, 
							"The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
					if (!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")) {
						throw new KLMException("CTGKM0252E", new Object[] {dType.getName()});
					}
				}
				else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
					Collection names = cert.getSubjectAlternativeNames();
					if (names != null) {
						List alternateNames = (List)cert.getSubjectAlternativeNames().iterator().next();
						byte[] sanInBytes = (byte[])alternateNames.get(1);
						certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
						debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : " + certSANinHEX);

						// The WWN follows the "0C17" marker in the hex form of the SAN
						String[] sanBreakup = certSANinHEX.split("0C17");
						if (sanBreakup.length < 2) {
							debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
							throw new KLMException("CTGKM3252E");
						}
						
						wwnInHex = sanBreakup[1];
						debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : " + wwnInHex);
					}
					else {
						throw new KLMException("CTGKM3252E");
					}
				}
			}catch(InvalidAlgorithmTypeException e){
				debug.trace("klmapi", CLASS_NAME,
						methodName, "Error:Wrong algorith type for SPIKE server/client", e);
				throw e;
			}
			catch(KLMException ex)
			{
				debug.trace("klmapi", CLASS_NAME,
						methodName, ex);

				throw ex;
			}
			catch (Exception ex)
			{
				debug.trace("klmapi", CLASS_NAME,
						methodName, "Error loading certificate data from file", ex);
				if (isBase64)
					throw new KLMException("CTGKM0542E", new Object[]{"Base64"}, ex);
				else
					throw new KLMException("CTGKM0542E", new Object[]{"DER / PEM"}, ex);
			}
			finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}

			// A certificate that is not yet valid is accepted;
			// only an expired certificate fails.
			if (cert != null) {
			    try {
				cert.checkValidity();
			    } catch (CertificateExpiredException e) {
				throw new KLMException("CTGKM3529E");
			    } catch (CertificateNotYetValidException e) {
			    }
			}



			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, methodName, "Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName, "Certificate to import: \n******");
			}

			try {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "search " + alias + " in key store " + keyStore);
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
			} catch (TklmDataStoreException ex) {
				throw ex;
			}

			if (klmCert != null) {
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
				} else {
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}

				KLMKey[] klmKeyPair = null;

				// Only an existing entry that has no serial number yet can take imported
				// certificate material. An entry that already holds a certificate is rejected.
				if (klmCert.getSerialNumber() != null) { // Certificate with the same alias exists
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate with alias " + alias + " already exists");
					throw new KLMException("CTGKM0540E", new Object[]{alias}, null);
				}

				checkMatchingCert(klmCert, cert);

				debug.trace("klmapi", CLASS_NAME,
						methodName, "Searching for asssociated keys");
				// Keys are found by the same alias. With no key pair, no metadata is written, yet
				// the import is still audited as a success and the existing entry's UUID is
				// returned.
				klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias, keyStore.getKeyStoreName());
				if (klmKeyPair == null) {
					debug.trace("klmapi", CLASS_NAME,
							methodName, "Keystore entry does not have a key pair!");
				} else {
					// The certificate's public key must match the stored key pair, otherwise the
					// import fails with CTGKM0584E.
					if (!verifyKeyCert(klmKeyPair, cert)) {
						throw new KLMException("CTGKM0584E");
					}

					// The certificate and its keys both take the certificate's validity window,
					// converted to UTC.
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

					KLMKey keyTemplate = new KLMKey();
					certTemplate.setActivationDate(startDate);
					keyTemplate.setActivationDate(startDate);
					certTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setPending(false);
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName())) { 
						certTemplate.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
					}
					certTemplate.setVersion(klmCert.getVersion());
					certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
					certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
					certTemplate.setSerialNumber(cert.getSerialNumber());
					// The hash covers the signature bytes, not the whole encoding. The new-import
					// branch hashes the same bytes, so both branches store comparable values.
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);

					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ||
							applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					// Use the device type passed in for the certificate
					DataStoreLocal dataStore = APIUtil.getDataStore();
					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
					if (devType == null) {
						throw new KLMException("CTGKM0520E", new Object[]{applicationName});
					}
					// A device type instance ID of -1 skips move validation.
					if(devType.getInstanceId() != -1) {
						validateCertMove(user, klmCert, devType.getInstanceId());
					}
					int devTypeInt = devType.getInstanceId();
					certTemplate.setDeviceType(devTypeInt);
					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if (um != null)
						certTemplate.setUsageMask(um);

					try {
						byte[] encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException(e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());

					// Update the certificate instance we found with updated info
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"update certificate meta: " + certTemplate);

					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
					// Locks are taken in the order backup/restore read, then key/cert write, and
					// released in reverse in the finally block. Both branches keep this order.
					KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,
					        		KLMLock.keyCertWriteLock});
					try {
						certTemplate.setCertificateMaterial(cert);
						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);

						// Update associated key pairs
						for (int i = 0; i < klmKeyPair.length; i++) {
							if (PropertyChecker.shouldDisplaySecretTags()) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate",
										"update key pair meta: " + " key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " + keyTemplate);
							} else {
								debug.trace("klmapi", CLASS_NAME, "importCertificate",
										"update key pair meta: " + " key uuid=" + klmKeyPair[i].getUUID() + ", new meta data ******");
							}

							keyTemplate.setVersion(klmKeyPair[i].getVersion());

							APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);

						}
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
						if (dType.getName().equalsIgnoreCase("SSLSERVER") ) {
							try {
								dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Adding SSL certificate to Agent trust store.");
								certTemplate.getCertificateMaterial();
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Succefully added SSL certificate to Agent trust store.");
							}catch (UnknownHostException uhe) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error resolving hostname.",uhe);
							}
						}
					}
					finally {
					    debug.trace("KLMLOCKS", CLASS_NAME,
						    methodName, "release locks");
					    KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,
						    KLMLock.backupRestoreReadLock});
					}
				}
			} else {
				// Create new instance of certificate object

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "No matched keystore certificate, this is a new certificate to import");

				if(applicationName == null){
					throw new KLMException("CTGKM0514E");
				}
				KLMDeviceType devType = APIUtil.validateCertUsage(applicationName);
				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;
				TemplateService templateService = ServiceFactory.getTemplateService();

				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
				}else{
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}
				boolean cca = checkCCAFlag();
				modifyKeyTemplateForZOS(certAddress, keyTemplate, cca);
				Date currentDate = TKLMUtil.formatDateToUTC(new Date());

				klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate,
						cert.getNotBefore(), cert.getNotAfter());
				KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate,
						cert.getNotBefore(), cert.getNotAfter());

				klmCert.setAlias(alias);
				klmPubKey.setAlias(alias);

				klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());

				klmCert.setDeactivationDate(cert.getNotAfter());
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setKeyStoreName(keyStore.getKeyStoreName());
				klmCert.setDeviceType(devType.getInstanceId());

				klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
				klmPubKey.setDeviceType(devType.getInstanceId());
				byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
				klmCert.setHashValue(hashData);
				// The public key record hashes the key itself, while the certificate record hashes
				// the signature.
				klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));

				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);

				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				UsageMask um = TKLMUtil.computeUsageMask(cert);
				if (um != null)
					klmCert.setUsageMask(um);

				byte[] encodedCert = null;
				try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(Integer.valueOf(encodedCert.length));
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException(e);
				}


				PublicKey pubKey = null;

				klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
				String tempAlg = cert.getPublicKey().getAlgorithm();
				// The provider names EC keys "EC", and both the key and the certificate record it
				// as "ECDSA".
				if ("EC".equals(tempAlg)) {
					tempAlg="ECDSA";
				}

				klmPubKey.setAlgorithm(tempAlg);
				klmCert.setAlgorithm(tempAlg);
				pubKey = cert.getPublicKey();
				klmPubKey.setKeyMaterial(pubKey);
				klmPubKey.setKeyFormat(KeyFormat.X509);
				APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);

				APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);

				this.linkObjects(klmCert, null, klmPubKey);

				// The stored length depends on the key type. For RSA it is the modulus bit length,
				// for example 2048. For DSA it is the bit length of the public value Y, which can
				// fall below the parameter size. For EC it is the field size, for example 256 on
				// P-256.
				if (pubKey instanceof RSAKey) {
					BigInteger bits = ((RSAKey)pubKey).getModulus();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is RSA public key, bit len=" + bitLen);
					klmPubKey.setLength(bitLen);
					klmCert.setLength(Integer.valueOf(bitLen));
				} else if (pubKey instanceof DSAKey){
					BigInteger bits = ((DSAPublicKey)pubKey).getY();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is DSA public key, bit len=" + bitLen);
					klmPubKey.setLength(bitLen);
					klmCert.setLength(Integer.valueOf(bitLen));
				} else if (pubKey instanceof ECPublicKey) {
					ECPublicKey ecPublicKey = (ECPublicKey) pubKey;
					int keysize = ecPublicKey.getParams().getCurve().getField().getFieldSize();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is EC public key, bit len=" + keysize);
					klmPubKey.setLength(keysize);
					klmCert.setLength(Integer.valueOf(keysize));
				}

				//if device type is passed in, modify the deviceType for the certificate
				DataStoreLocal dataStore = APIUtil.getDataStore();
				if (devType == null) {
					throw new KLMException("CTGKM0520E", new Object[]{applicationName});
				}
				int devTypeInt = devType.getInstanceId();
				klmCert.setDeviceType(devTypeInt);
				//add spike specific code
				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
					String algorithm = cert.getPublicKey().getAlgorithm();
					if (!algorithm.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(new Object[] { applicationName });
					}
				}

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "create certificate meta data: " + klmCert);

				// SSL and SPIKE client certificates are stored as not trusted.
				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
					klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
				}

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "create certificate meta data: " + klmCert);

				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
				KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,
				        	KLMLock.keyCertWriteLock});
				try {
					APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);

					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
					if (dType.getName().equalsIgnoreCase("SSLSERVER") ) {
						try {
							//This is SSL server cert being uploaded, add trust store entry to agent table also.
							KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Adding SSL certificate to Agent trust store.");
							X509Certificate trustedCert = klmCert.getCertificateMaterial();
							// An SSLSERVER certificate is also added to the agent trust store of
							// the instance that matches the local host name. If the host name
							// cannot be resolved, this is only traced and the import still
							// succeeds.
							this.insertAgentTruststoreCertificate(myInstance.getInstanceId(),alias,trustedCert);
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Succefully added SSL certificate to Agent trust store.");
						}catch (UnknownHostException uhe){
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error resolving hostname.",uhe);
						}
					}
				}
				catch(DuplicateKeyException ex) //duplicate certificate alias or key hash
				{
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", ex);
					String sname = keyStore.getKeyStoreLocation();
					if (sname == null)
					{
						sname = keyStore.getKeyStoreName();
					}
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());

					throw new KLMException("CTGKM0592E", new Object[] {alias});
				}
				finally {
				    debug.trace("KLMLOCKS", CLASS_NAME,
					    "importCertificate", "release locks");
				    KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,
					    KLMLock.backupRestoreReadLock});
				}

				// Reload the stored certificate from the database
				KLMCertificate klmCertResult = null;
				// The result is reloaded from the database so the returned UUID is the one the
				// store assigned.
				klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
				klmCert = klmCertResult;
			}
			// A single success audit covers both the update branch and the create branch.
			auditSuccess("addKeyStoreEntry", certFile, keyStoreDB, pr.getString("CTGKM0504I") + alias);

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate",
						"create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate",
						"create certificate entry in database: ******");
			}

			if (klmCert == null) {
				return null;
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"successfully imported certificate, uuid=" + klmCert.getUUID());

				return klmCert.getUUID();
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Exception: " + e.getMessage(), e);
			auditFailure("addKeyStoreEntry", certFile, keyStoreDB, e.getLocalizedMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, methodName);
		}
	}


}
