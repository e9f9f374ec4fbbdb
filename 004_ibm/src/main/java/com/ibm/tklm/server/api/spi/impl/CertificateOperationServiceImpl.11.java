package com.ibm.tklm.server.api.spi.impl;

import com.ibm.misc.BASE64Encoder;
import com.ibm.security.x509.RDN;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.TrustStore;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate operation service implementation.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME =CertificateOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	private static Audit audit = APIUtil.getAudit();

	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	private AuthorizationService authService;

	private boolean shouldDisplaySecretTags;


	@Override
	public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias) throws KLMException {

		final String METHOD_NAME = "searchTrustedCertificates";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {

			TrustStore tklmTrust = new TrustStore();
			authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

			// An alias that is blank or only whitespace is treated like null, which selects every
			// trusted certificate.
			if (certAlias != null) {
				certAlias = certAlias.trim();
				if (certAlias.equals("")) certAlias = null;
			}

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"Certificate to display: "+(certAlias==null? "all":certAlias)+"\n");

			Map<String, X509Certificate> trustedCerts=new HashMap<String, X509Certificate>();
			if (certAlias==null)
				trustedCerts=tklmTrust.getCertificates();
			else {
				trustedCerts=new HashMap<String, X509Certificate>();
				X509Certificate cert=tklmTrust.getCertificate(certAlias);
				if (cert!=null) trustedCerts.put(certAlias, cert);
			}

			// No match, including an unknown alias, gives an empty list rather than an error.
			if (trustedCerts.isEmpty()) return new ArrayList<KLMCertificate>();

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully retrieved trusted certificate, alias="+(certAlias==null? "all":certAlias) + "\n");
			List<KLMCertificate> klmCerts=new ArrayList<KLMCertificate>();
			for (Map.Entry<String, X509Certificate> entry: trustedCerts.entrySet()) {
				String alias=entry.getKey();
				X509Certificate cert=entry.getValue();
				// Turn X509Certificate into KLMCertificate object
				KLMCertificate klmCert = new KLMCertificate();

				// The template is fetched for each certificate. The result of
				// fillInWithCertTemplate replaces the KLMCertificate created above. Fields set
				// after it override the template defaults.
				KLMCertificateTemplate certTemplate = null;
				TemplateService templateService = ServiceFactory
						.getTemplateService();
				certTemplate = (KLMCertificateTemplate) templateService
						.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
				Date currentDate = new Date();
				klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
				klmCert.setAlias(alias);
				klmCert.setActivationDate(cert.getNotBefore());
				klmCert.setDeactivationDate(cert.getNotAfter());
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);
				// The SHA-256 hash is taken over the certificate's signature bytes only, not over
				// its whole encoding.
				byte[] hashData = (new Crypto()).calculateHashValue(cert.getSignature(),"SHA256");
				klmCert.setHashValue(hashData);
				klmCert.setTrusted(KLMCertificate.TRUSTED);

				klmCerts.add(klmCert);
			}

			return klmCerts;

		} finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		}

	}


	@Override
	public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {

		final String METHOD_NAME = "deleteTrustedCertificate";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		try {
			// The TrustStore permission check runs before the alias is validated, so an
			// unauthorized caller fails before a null alias is reported.
			TrustStore tklmTrust = new TrustStore();
			authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

			if (certAlias == null)
				throw new KLMException("CTGKM0515E");

			certAlias=certAlias.trim();

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to delete: "+ certAlias + "\n");
			tklmTrust.deleteCertificate(certAlias);
			// The key database recorded in the audit is always the fixed truststore file name.
			auditSuccess("removeTrustStoreEntry",certAlias,"tklmTruststore.jceks");
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"Exception: "+e.getMessage(),e);
			String localisedMessage = e.getLocalizedMessage();
			if (localisedMessage==null) {
				StringWriter traceWriter = new StringWriter();

				e.printStackTrace(new PrintWriter(traceWriter));
				localisedMessage =traceWriter.toString();
			}
			auditFailure("removeTrustStoreEntry",certAlias,"tklmTruststore.jceks",localisedMessage);
			throw e;
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		}
	}




	@Override
	public void exportCertificate(KLMUserSession user, String exportFileName,String exportCertFormat, String certUUID) throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "exportCertificate");

		if (exportFileName == null) {
			KLMException ex = new KLMException("CTGKM0526E");
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}


		// Make sure the file is within the Datafolder or subfolder.
		// the security check requires the exportFileName is an absolute path
		exportFileName = APIUtil.getFileAbsolutePath(exportFileName);
		File temp = new File(exportFileName);

		boolean isPathInDataFolder = false;
		try {
			// Any exception from the containment check counts as outside the data folder, so the
			// export is refused with CTGKM3265E.
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
		} catch (Exception ioe) {
			ioe.printStackTrace();

			debug.trace("console", CLASS_NAME, "exportCertificate", ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}
		if (isPathInDataFolder == false) {

			String messageId = "CTGKM3265E";
			Object[] args = {temp.getAbsolutePath()};
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}


		// Check if file exists, if yes, error message is displayed.
		if (temp.exists()) {
			debug.trace("klmapi", CLASS_NAME,"exportCertificate", exportFileName+" already exists");
			// The accessible-resources lookup runs on this failure path, as it does on the other
			// early failures after the path check.
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			KLMException ex = new KLMException("CTGKM0571E", new Object[] { exportFileName });
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		// determine the output encoding from the requested format

		boolean base64 = false;
		// A null format means Base64. The format name is matched without regard to case, so "DER"
		// and "base64" are both accepted. Any other value fails with CTGKM0521E.
		if (exportCertFormat == null) {
			exportCertFormat = "Base64";
			base64 = true;
		} else {
			// Base64
			if (exportCertFormat.equalsIgnoreCase("Base64")) {
				base64 = true;
			}
			// DER
			else if (exportCertFormat.equalsIgnoreCase("der")) {
				base64 = false;
			}
			// unsupported format
			else {
				authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
				KLMException ex = new KLMException("CTGKM0521E", new Object[] { exportCertFormat });
				auditFailure("exportKeyStoreEntry", certUUID, null, ex);
				throw ex;
			}
		}

		// need to use the UUID to get the certificate
		KLMCertificate klmCert = null;
		try{
			// The certificate is found by UUID in the KMIP store, but its material is later loaded
			// by alias from APIUtil.getDataStore(). Both stores must therefore know the
			// certificate under the same alias.
			klmCert = APIUtil.getKMIPDataStore().getCertificate(certUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
		}catch (KLMException ex) {
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			throw ex;
		}
		if (klmCert == null) {
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			KLMException ex = new KLMException("CTGKM0530E");
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		// check user permission to access key
		List<Integer> devTypeInt = klmCert.getDeviceTypes();
		// When the certificate does not have exactly one device type, it is enough that any one of
		// its types grants Certificate_Export. The loop stops at the first type that passes. If
		// none passes, the last authorization exception caught is rethrown.
		if (devTypeInt.size() != 1) {
			boolean hasPermission = false;
			KLMAuthorizationException authEx = null;
			for (int i = 0; i < devTypeInt.size(); i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(i));
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				try {
					authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
					hasPermission = true;
					break;
				} catch(KLMAuthorizationException ex) {
					authEx = ex;
				}
			}
			if (!hasPermission) {
				throw authEx;
			}
		} else {
                        // With a single device type, checkPermission is called directly, so its
                        // exception leaves the method unchanged.
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt.get(0));
                        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			// should exit on this instant if there is exception
                        authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
		}

		String certAlias = klmCert.getAlias();
		String storeName = klmCert.getKeyStoreName();
		// The alias and store name are always traced. Only the certificate object's text is masked
		// unless shouldDisplaySecretTags is set.
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", "klmcert is " + klmCert + ", storeName is " + storeName + ", certAlias is " + certAlias);
		} else {
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", "klmcert is ******, storeName is " + storeName + ", certAlias is " + certAlias);
		}

		X509Certificate x509Cert = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias).getCertificateMaterial();
		if (x509Cert == null) {
			String messageId = "CTGKM0544E";
			KLMException ex = new KLMException(messageId);
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		byte[] encodedCert = null;

		try {
			encodedCert = x509Cert.getEncoded();
		} catch (CertificateEncodingException ex) {
			debug.trace("klmapi", CLASS_NAME,	"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)	+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		}

		try {
			writeCertificate(exportFileName,encodedCert, base64);
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)
					+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		} catch (Exception ex) {
			debug.trace("klmapi", CLASS_NAME,
					"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)
					+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		}

		auditSuccess("exportKeyStoreEntry", klmCert.getAlias(),
				klmCert.getKeyStoreName());

		debug.exit("klmapi", CLASS_NAME, "exportCertificate");
		return;
	}

	private void writeCertificate(String fileName,byte[] encodedCert, boolean base64) throws IOException {
		debug.entry("klmapi", CLASS_NAME, "writeCertificate");
		if (base64) {
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintStream out = new PrintStream(fos);
			BASE64Encoder encoder = new BASE64Encoder();
			try {
				// PEM framing is a header line ending in CRLF, then the encoder's line-broken
				// Base64 body, then a footer with no trailing line break. The markers are written
				// as ISO-8859-1 bytes. If that charset name is rejected, the platform default
				// encoding is used.
				out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes("8859_1"));
			} catch (Exception e) {
				out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes());
			}
			encoder.encodeBuffer(encodedCert, out);
			try {
				out.write("-----END CERTIFICATE-----".getBytes("8859_1"));
			} catch (Exception e) {
				out.write("-----END CERTIFICATE-----".getBytes());
			}
			out.close();
		} else {
			// DER output is the raw encoded certificate with no framing.
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(encodedCert);
			fos.close();
		}

		debug.exit("klmapi", CLASS_NAME, "writeCertificate");
	}

	private void auditSuccess(String action, String keyInfo, String keyDB) {

		// With no audit instance this does nothing. Errors while recording are only traced, so
		// auditing never changes the outcome of the operation.
		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "success")) {
				MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(),true, keyInfo, keyDB);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
		}
	}
	private void auditSuccess(String action, String keyInfo, String keyDB,String mesg) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "success")) {
				MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(),true, keyInfo, keyDB);
				event.setAuditMsg(mesg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
		}
	}

	private void auditFailure(String action, String keyInfo, String keyDB, Throwable e) {

		String messageId = null;
		Object[] tokens = null;
		// A KLMException is audited by its message ID. Any other throwable is audited by its
		// localized message.
		if (e instanceof KLMException) {
			messageId = ((KLMException) e).getMessageID();
			tokens = ((KLMException) e).getTokens();
		} else
			messageId = e.getLocalizedMessage();
		auditFailure(action, keyInfo, keyDB, messageId, tokens);
	}

	private void auditFailure(String action, String keyInfo, String keyDB, String messageId, Object[] messageArgs) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "failure")) {
				MgmtKey_Event event = new MgmtKey_Event(this,action, APIUtil.getCallerId() , false, keyInfo, keyDB);
				event.setAuditMsg(messageId);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	private void auditFailure(String action, String keyInfo, String keyDB,
			String message) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "failure")) {
				MgmtKey_Event event = new MgmtKey_Event(this,action, APIUtil.getCallerId(), false, keyInfo, keyDB);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}


	/*
	 * Returns true if the given dates are in strictly increasing order:
	 * activation < expiration < retirement < destroy. Dates that are null are
	 * left out of the comparison.
	 */
	private boolean datesInOrder(Date activation, Date expiration, Date retirement, Date destroy) {

		debug.trace("klmapi", CLASS_NAME, "datesInOrder", "compare date time: activation date=" + activation+", expiration date=" + expiration+", retirement date="+retirement+", destroy date="+ destroy);

		// Every non-null pair is compared, so an out-of-order pair is caught even when a date
		// between them is null. Equal dates fail, because before() is strict. For example,
		// activation equal to expiration returns false.
		if (activation != null) {
			if (expiration != null) {
				if (!activation.before(expiration))
					return false;
			}
			if (retirement != null) {
				if (!activation.before(retirement))
					return false;
			}
			if (destroy != null) {
				if (!activation.before(destroy))
					return false;
			}
		}

		if (expiration != null) {
			if (retirement != null) {
				if (!expiration.before(retirement))
					return false;
			}
			if (destroy != null) {
				if (!expiration.before(destroy))
					return false;
			}
		}
		if (retirement != null && destroy != null) {
			if (!retirement.before(destroy))
				return false;
		}

		return true;
	}

	/**
	 * Checks that the current date is after every given earlier date and not
	 * after any given later date. Null arrays and null entries are skipped.
	 */
	private boolean isValidState(Date[] earlyTimes, Date current, Date[] laterTimes) {

		// if the date present, that must be later then earlier states
		for (int i = 0; earlyTimes != null && i < earlyTimes.length; i++) {
			if (earlyTimes[i] != null)
				// should be after earlier dates, if not, false
				if (!current.after(earlyTimes[i]))
					return false;
		}

		// if the date is present, the current date must not be after these dates,
		// if not, false
		for (int i = 0; laterTimes != null && i < laterTimes.length; i++) {
			if (laterTimes[i] != null)
				if (current.after(laterTimes[i]))
					return false;
		}

		return true;
	}

	/**
	 * Checks the expiration date against the activation, deactivation and
	 * destroy dates of the given object.
	 */
	private void checkExpirationDate(Date expirationDate, KLMKey klmKey, int validity) throws KLMException {
		checkDate(expirationDate, klmKey.getActivationDate(),klmKey.getDeactivationDate(), klmKey.getDestroyDate(), validity);
	}
	private void checkExpirationDate(Date expirationDate, KLMCertificate klmCert,int validity) throws KLMException {
		checkDate(expirationDate, klmCert.getActivationDate(),klmCert.getDeactivationDate(), klmCert.getDestroyDate(), validity);
	}

	/**
	 * An expiration equal to activation, retirement or destroy passes, because only strict
	 * before/after is rejected. validity is used only as the message token. expiration must not be
	 * null when any bound is non-null.
	 */
	private void checkDate(Date expiration, Date activation, Date retirement,Date destroy, int validity) throws KLMException {
		if (activation != null) {
			if (expiration.before(activation))
				throw new KLMException("CTGKM0546E",new Object[] { new Integer(validity) });
		}
		if (retirement != null) {
			if (expiration.after(retirement))
				throw new KLMException("CTGKM0547E",new Object[] { new Integer(validity) });
		}
		if (destroy != null)
			if (expiration.after(destroy))
				throw new KLMException("CTGKM0548E",new Object[] { new Integer(validity) });
	}

	private void dumpDN(String dn, String text) {

		try {
			X500Name subjectName = new X500Name(dn);
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, "dumpDN", text + " = \"" + dn+"\", X500name(..).toString="+subjectName.toString()+"\n X500Name(..).getRFC2253Name="+subjectName.getRFC2253Name()+"\n X500Name(..).RFC2253CanonicalName="+subjectName.getRFC2253CanonicalName());
			} else {
				debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");
			}

			StringBuffer buf = new StringBuffer(128);
			// RDNs are appended from the highest index down to 0, which reverses the stored order.
			// For a name of size 3, the result is RDN[2],RDN[1],RDN[0], with commas only between
			// entries.
			for (int idx = subjectName.size() - 1; idx >= 0; idx--) {
				RDN rdn = subjectName.getRDN(idx);
				if (shouldDisplaySecretTags) {
					debug.trace("klmapi", CLASS_NAME, "dumpDN", "RDN["+idx+"] = toString = " + rdn.toString()+", toRFC1779String = "+rdn.toRFC1779String()+", toRFC2253String = "+rdn.toRFC2253String()+", toRFC2253String(true) = "+rdn.toRFC2253String(true)+", toRFC2253String(false) = "+rdn.toRFC2253String(false));
				} else {
					debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");
				}
				buf.append(rdn.toString());
				if( idx != 0) {
					buf.append(',');
				}
			}
			// The rebuilt string is parsed again so its RFC 2253 forms can be traced next to those
			// of the original DN.
			debug.trace("klmapi", CLASS_NAME, "dumpDN","converted DN string="+buf+"\n X500Name(converted).getRFC2253Name="+(new X500Name(buf.toString())).getRFC2253Name()+"\n X500Name(converted).RFC2253CanonicalName="+(new X500Name(buf.toString())).getRFC2253CanonicalName());
		} catch (IOException e) {
			debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"" + dn + "\" to DN", e);
		}
	}


}
