package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Certificate operations: queuing pending client certificates, replacing device certificates after
 * a WWNN check, linking certificates to keys, and reading certificates from files.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	private AuthorizationService authService;
	private Config config = null;
	private boolean shouldDisplaySecretTags = false;

	@Override
	public String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertTemplate) throws KLMException {
		final String METHOD_NAME = "addPendingClientCert";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);

		// The permission check runs before the try. A denial is therefore not audited by the catch
		// below and does not pass through the finally that releases locks.
		this.authService.checkPermission(user, KLMOperation.Config, dtypeObj);

		try {
			if (clientCertTemplate == null) {
				throw new KLMException("CTGKM0522E");
			}

			X509Certificate cert = null;
			KLMCertificate klmCert = null;

			KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
			KLMCertificateTemplate certTemplate = null;
			TemplateService templateService = ServiceFactory.getTemplateService();

			cert = clientCertTemplate.getCertificate();

			String keyStoreName = null;
			String certPushEnable = "False";
			int maxPendingClientCerts = 0;
			Config config = null;
			try {
				config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
				config.init();
				keyStoreName = (String) config.get("config.keystore.name");
				certPushEnable = (String) config.get("enableClientCertPush");
				String maxCertsConfig = (String) config.get("maxPendingClientCerts");
				// An unset maxPendingClientCerts defaults to 100. A value that does not parse as
				// an int lands in the catch and is reported under config.keystore.name.
				if (maxCertsConfig != null) {
					maxPendingClientCerts = Integer.parseInt(maxCertsConfig);
				} else {
					maxPendingClientCerts = 100;
				}
			} catch (Exception e) {
				throw new KLMConfigException("CTGKM0602E", new Object[] { "config.keystore.name" }, e);
			}
			// Pending client certificates are accepted only when enableClientCertPush is "true" in
			// any letter case. A missing value or any other value rejects the request.
			if (certPushEnable == null) {
				throw new KLMException("CTGKM2300E", new Object[] {});
			}

			if (!certPushEnable.equalsIgnoreCase("true")) {
				throw new KLMException("CTGKM2300E", new Object[] {});
			}

			// The allowed limit is 1 to 999.
			if (maxPendingClientCerts <= 0 || maxPendingClientCerts > 999) {
				throw new KLMException("CTGKM2311E", new Object[] { maxPendingClientCerts });
			}

			DataStoreLocal dataStore = APIUtil.getDataStore();
			klmNewCertTemplate.setClientPending(true);
			// Counts the existing pending client certificates. With a limit of 100 and 100 entries
			// already pending, a new one is rejected.
			Collection<KLMClientCertificate> pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
			if (pendingList != null && (!pendingList.isEmpty()) && (pendingList.size() >= maxPendingClientCerts)) {
				throw new KLMException("CTGKM2301E", new Object[] {});
			}

			KLMKeyStore klmStore = null;

			// Without a keystore name, the certificate is stored with no keystore UUID or name.
			if (keyStoreName != null) {
				klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Keystore is null");
			}

			if (cert == null) {
				throw new KLMException("CTGKM2302E", new Object[] {});
			}

			Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
			Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

			Date currentTime = new Date();

			// double check the properties db for duplicate
			klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
			klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
			klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());

			// SHA-256 over the certificate's signature bytes. It is part of the identity used for
			// the duplicate check.
			byte[] hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
			klmNewCertTemplate.setHashValue(hashData);

			klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

			KLMDeviceType devType = null;

			// A negative device type on the request selects the default SSLClient type.
			if (clientCertTemplate.getDeviceType() < 0) {
				devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
			} else {
				devType = dataStore.lookupDeviceType(clientCertTemplate.getDeviceType());
			}

			if (devType == null) {
				if (clientCertTemplate.getDeviceType() < 0) {
					throw new KLMException("CTGKM0520E", new Object[] {KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
				} else {
					throw new KLMException("CTGKM0520E", new Object[] {clientCertTemplate.getDeviceType()});
				}
			}

			int devTypeInt = devType.getInstanceId();
			klmNewCertTemplate.setDeviceType(devTypeInt);

			// see if a cert entry already exists for this certificate
			try {
				// The search template still carries the pending flag from the limit check,
				// together with subject, issuer, serial number, signature hash, trust state and
				// device type.
				Collection<KLMClientCertificate> result = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
				if (result != null && !result.isEmpty()) {
					throw new KLMException("CTGKM2303E", new Object[] {});
				}
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ex);
				throw ex;

			}

			certTemplate = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");

			// The variable now holds the object returned for the defaults template, so the
			// identifying fields, device type, signature hash and trust flag set for the duplicate
			// search are applied again below.
			klmNewCertTemplate = APIUtil.fillInWithClientCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

			if (devType == null) {
				throw new KLMException("CTGKM0520E", new Object[] {KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
			}

			int devTypeInt1 = devType.getInstanceId();
			klmNewCertTemplate.setDeviceType(devTypeInt1);

			klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
			klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
			klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());

			hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
			klmNewCertTemplate.setHashValue(hashData);

			klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

			if (klmStore != null) {
				klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
				klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
			}

			// shouldDisplaySecretTags starts false, so certificate content is masked in traces
			// unless it is enabled.
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Client Certificate to add pending: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Client Certificate to add pending: \n******");
			}
			// Activation and deactivation follow the certificate's validity period in UTC, while
			// the pending date is the time of this request.
			klmNewCertTemplate.setActivationDate(startDate);
			klmNewCertTemplate.setDeactivationDate(expirationDate);
			klmNewCertTemplate.setCertificateMaterial(cert);
			klmNewCertTemplate.setPendingDate(currentTime);
			klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
			UsageMask um = TKLMUtil.computeUsageMask(cert);
			if (um != null) {
				klmNewCertTemplate.setUsageMask(um);
			}

			byte[] encodedCert = null;
			try {
				encodedCert = cert.getEncoded();
				klmNewCertTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
			} catch (CertificateEncodingException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
				throw new KLMException(e);
			}

			debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "acquire locks");
			KLMLock write = KLMLock.keyCertWriteLock;
			KLMLock read = KLMLock.backupRestoreReadLock;
			// The backup-restore read lock and the key-cert write lock are taken together. Both
			// are released in the outer finally rather than here.
			KLMLock[] locks = new KLMLock[] { read, write };
			KLMLock.tryLocks(locks);

			try {
				if (shouldDisplaySecretTags) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
				} else {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "klmcert (incomplete) =" + "******");
				}
				klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);
				auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
			} catch (KLMException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
				// The outer catch audits the rethrown exception again, there without a subject
				// name.
				auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null, e);
				throw e;
			}

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + "******");
			}

			// A null result from createCertificate makes this method return null instead of
			// failing.
			if (klmCert == null) {
				return null;
			}

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully imported certificate, uuid=" + klmCert.getUUID());
			return klmCert.getUUID();

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);
			auditFailure("createCertificateMetaData", null, null, e);
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});
		}
	}

	/**
	 * a convenience method to ensure this new alias is not used already in this keystore
	 *
	 * @param kmipName
	 *            from optional kmip Name field on request, can be null
	 * @param context
	 *            session with user info, used to derive alias with user id prepended if needed
	 * @param kks
	 *            keystore context
	 * @return alias name
	 * @throws KLMException
	 *             if an alias could not be verified as unused
	 */
	private String chooseAnCertAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks) throws KLMException {
		final String METHOD_NAME = "chooseAnCertAlias";
		String alias = null;
		DuplicateNameException firstDne = null;
		boolean inUseAlready = true;
		if (kmipName != null) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
			// Only the first Name value is used. A Name with no values makes the iterator throw
			// NoSuchElementException.
			Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
			alias = nv.getName();
			inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
			if (inUseAlready) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "alias from Name " + alias + " in use already");
				firstDne = createDNEAndAudit(alias, kks);
				alias = null;
			}
		}
		// Aliases are generated until one is free in this keystore. Every collision is audited,
		// and only the first collision's exception is kept for reporting.
		while (alias == null) {
			alias = AliasHelper.klmUserSessionToKeyAlias(context, null);
			inUseAlready = (APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null);
			if (inUseAlready) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "random alias " + alias + " in use already");
				DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
				if (firstDne == null) {
					firstDne = thisDne;
				}
				alias = null;
			} else {
				break;
			}
		}
		if (alias == null) {
			throw new InvalidFieldException(firstDne.getMessageID(), firstDne.getTokens());
		}

		return alias;
	}

	/**
	 * Audits the collision as an addKeyStoreEntry failure and returns the exception without
	 * throwing it, so the caller decides whether to throw.
	 */
	private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
		DuplicateNameException dne = new DuplicateNameException();
		dne.setObjectName(collisionAlias);
		dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
		APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias, kks.getKeyStoreName(), dne);

		return dne;
	}

	/**
	 * link the certificate and key objects to each other by their uuids
	 *
	 * @param klmCert
	 *            certificate - a uuid is created if it has none
	 * @param klmPrivKey
	 *            key private - can be null; a uuid is created if it has none
	 * @param klmPubKey
	 *            key public - a uuid is created if it has none
	 * @throws KLMException
	 */
	protected void linkObjects(KLMCertificate klmCert, KLMKey klmPrivKey, KLMKey klmPubKey) throws KLMException {
		// UUIDs are assigned before linking because each link stores its peer's UUID. The public
		// and private keys are linked to each other, and the public key and certificate are linked
		// to each other. The private key is never linked to the certificate. klmCert and klmPubKey
		// must not be null.
		String klmCertUuid = null;
		String klmPrivKeyUuid = null;
		String klmPubKeyUuid = null;

		UUIDFactory fact = UUIDFactory.getInstance();

		klmCertUuid = klmCert.getUUID();
		if (klmCertUuid == null) {
			klmCertUuid = fact.createUUID("CERTIFICATE");
			klmCert.setUUID(klmCertUuid);
		}

		klmPubKeyUuid = klmPubKey.getUUID();
		if (klmPubKeyUuid == null) {
			klmPubKeyUuid = fact.createUUID("KEY");
			klmPubKey.setUUID(klmPubKeyUuid);
		}

		if (klmPrivKey != null) {
			klmPrivKeyUuid = klmPrivKey.getUUID();
			if (klmPrivKeyUuid == null) {
				klmPrivKeyUuid = fact.createUUID("KEY");
				klmPrivKey.setUUID(klmPrivKeyUuid);
			}

			klmPubKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), klmPrivKeyUuid)));
			klmPrivKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
		}

		klmPubKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertUuid)));
		klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
	}

	/**
	 * Replaces the certificate with the given UUID by the one in certFile, after checking that the
	 * device WWNN matches, and gives the new certificate the given alias.
	 */
	@Override
	public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user, String certFile, KLMCertificate cert, KLMKeyStore keyStore, String applicationName, String certUUID, String certAlias)
		throws KLMException {
		final String METHOD_NAME = "updateAliasOfCertificateByCertUUID";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMCertificate existingCert = null;
		KLMDevice device = null;
		String wwnnFromCert = null;

		// STEP 1: Fetch existing certificate for given cert UUID
		try {
			// Any exception in this block is rethrown as CTGKM3260E with the original as cause.
			existingCert = searchCertificate(user, certUUID);

			debug.trace("console", CLASS_NAME, METHOD_NAME, "Existing Device Certificate : " + existingCert.getUUID() + " and ALIAS : " + existingCert.getAlias());
			DataStoreLocal dataStore = APIUtil.getDataStore();
			device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(), true);

			// The WWNN in the file is read before anything is written, so a mismatch rejects the
			// request without changes.
			wwnnFromCert = getWWNNFromCertFile(keyStore, certFile);

		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		// the device WWNN must match the one in the certificate file
		if (!device.getWwn().equalsIgnoreCase(wwnnFromCert)) {
			throw new KLMException("CTGKM3264E", new Object[] {pr.getString("CTGKM3264E")}, null);
		}

		KLMCertificate newCert;

		// STEP 2: Add device certificate
		try {
			newCert = importCert(user, certFile, null, cert, keyStore, applicationName);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "To Modify Device Certificate : " + newCert.getUUID() + " and ALIAS : " + newCert.getAlias());

		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// The device is looked up again by the old certificate's alias after the import. Its
			// WWNN is then compared with the imported certificate's subject alternative name.
			device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(), true);
		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		// the device WWNN must match the subject alternative name of the imported certificate
		if (!device.getWwn().equalsIgnoreCase((newCert.getSubjectAlternativeName()))) {
			throw new KLMException("CTGKM3264E", new Object[] {pr.getString("CTGKM3264E")}, null);
		}

		// STEP 3: Delete existing certificate
		try {
			existingCert.setDeviceType(0);
			destroyCertificate(user, existingCert, false);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "Deleted Existing certificate " + existingCert.getUUID());

			// A blank certificate carrying only the alias serves as the update template for the
			// new certificate.
			KLMCertificate certToUpdate = new KLMCertificate();
			certToUpdate.setAlias(certAlias);
			updateAliasOfCertificateForCertUUID(user, newCert.getUUID(), certToUpdate);
		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		return true;
	}

	@Override
	public String getWWNNforCertificate(KLMUserSession user, String certUUID) throws KLMException {
		final String METHOD_NAME = "getWWNNforCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String wwnnStr = null;
		KLMCertificate existingCert = null;

		try {
			new KLMClientCertificate();
			existingCert = searchCertificate(user, certUUID);
			X509Certificate cert = null;
			cert = existingCert.getCertificateMaterial();
			// The subject alternative name is returned as the WWNN. Any exception becomes
			// CTGKM3252E without the original cause.
			wwnnStr = APIUtil.readSANFromClientCert(cert);

		} catch (Exception ex) {
			throw new KLMException("CTGKM3252E", new Object[] {pr.getString("CTGKM3252E")}, null);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return wwnnStr;
	}

	public String getWWNNFromCertFile(KLMKeyStore keyStore, String certFile) throws KLMException {
		final String METHOD_NAME = "getWWNNforCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String wwnnStr = null;

		try {
			new KLMClientCertificate();
			X509Certificate cert = null;
			cert = readCertFromFile(certFile, keyStore);
			wwnnStr = APIUtil.readSANFromClientCert(cert);

		} catch (Exception ex) {
			throw new KLMException("CTGKM3252E", new Object[] {pr.getString("CTGKM3252E")}, null);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return wwnnStr;
	}

	public X509Certificate readCertFromFile(String certFile, KLMKeyStore certAddress) throws KLMException {

		X509Certificate cert = null;
		// Relative paths are resolved before the file is opened.
		certFile = APIUtil.getFileAbsolutePath(certFile);
		InputStream is = null;
		boolean isBase64 = false;
		boolean isDer = false;
		InputStream base64is = null;

		try {
			KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);

			is = new FileInputStream(certFile);
			base64is = APIUtil.getBase64Data(is);
			// The base64 probe consumes the first stream and closes it, so raw DER input needs a
			// fresh stream on the same file.
			is.close();
			if (base64is != null) {
				isBase64 = true;
				is = base64is;
			} else {
				is = new FileInputStream(certFile);
			}

			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = crypto.getProviderName();
			// The certificate is parsed with the provider of the keystore's Crypto, not the
			// platform default.
			cf = CertificateFactory.getInstance("X.509", providerName);

			cert = (X509Certificate) cf.generateCertificate(is);

		} catch (Exception ex) {

			throw new KLMException(ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
					// nothing more to do for a stream that was only read
				}
			}
		}
		return cert;
	}

	@Override
	public String readSANFromCert(String certFile, KLMKeyStore certAddress) throws KLMException {
		X509Certificate cert = readCertFromFile(certFile, certAddress);
		return APIUtil.readSANFromClientCert(cert);

	}

}
