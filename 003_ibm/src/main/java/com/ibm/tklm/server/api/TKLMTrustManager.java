/*
 * Decides whether TLS peers are trusted, using two sources: a JCEKS truststore file and
 * certificate records in the data store that are marked trusted for the SSL, SSLClient or SYSLOG
 * device types. Construction runs init, which calls setupTrustedCerts and then loadTrustStore once
 * per process, filling the static trustList map and the issuers array. checkClientTrusted accepts
 * a chain only if its members link and one of them matches issuers. checkServerTrusted makes the
 * same check and then falls back to checkClientCertChainOfTrust, which looks up each certificate's
 * SHA-256 signature hash in the data store. getAcceptedIssuers rebuilds issuers from the data
 * store plus trustList, so later checks compare against the result of the last call.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.keystore.PrivilegedConfigCreateAction;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivilegedActionException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class TKLMTrustManager implements X509TrustManager {
	protected static KMSDebug debug;

	private static String className = TKLMTrustManager.class.getName();

	public static final String DEFAULT_TKLM_TRUSTSTORENAME = "tklmTruststore.jceks";
	public static final String DEFAULT_TKLM_TRUSTSTORTYPE = "jceks";
	static X509TrustManager nativeTM = null;
	static KeyStore keystore;
	/**
	 * Certificates that isTrusted(X509Certificate) compares against; replaced by setupTrustedCerts
	 * and by getAcceptedIssuers.
	 */
	private X509Certificate[] issuers = new X509Certificate[1];
	private static KeyStore truststore;
	protected static Audit audit = null;
	/**
	 * Keyed by subject principal, so two truststore entries with the same subject leave only the
	 * one read last.
	 */
	private static HashMap<X500Principal, X509Certificate> trustList = new HashMap();
	protected static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	private static TKLMTrustManager theInstance = null;
	/**
	 * Static flags, so the guarded setup runs at most once per process rather than once per
	 * instance.
	 */
	private static boolean initd = false;
	private static boolean initdks = false;

	public TKLMTrustManager() {
		init();

	}

	private void init() {
		// debug and audit are filled in here because almost every method below uses them without a
		// null check.
		if(initd) return;
		if(debug == null)
			debug = KMSDebug.getInstance();
		if(audit == null)
			audit = Audit.getInstance();
		// setupTrustedCerts catches its own exceptions, so initd becomes true even when the
		// truststore could not be loaded.
		setupTrustedCerts();
		initd=true;
	}
	private void init(KeyStore ks) throws Exception {
		if(initdks) return;
		initdks=true;
	}
	/**
	 * The KeyStore argument is not read. Trust comes from the same static state the no-argument
	 * constructor sets up, and any failure in init is rethrown as a plain Exception carrying the
	 * original as its cause.
	 */
	public TKLMTrustManager(KeyStore ks) throws Exception {
		try {
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
			if(debug != null)
				debug.trace("transport", className, "TKLMTrustManager", ex);
			throw (Exception) new Exception().initCause(ex);
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String string)
			throws CertificateException {
		if(chain != null){
			for(int i = 0; i < chain.length; i++) {
				// Subject names reach the trace only when secret tags may be shown; otherwise a
				// mask is logged.
				if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("transport", "TKLMTrustManager", "checkClientTrusted:", chain[i].getSubjectX500Principal().getName());
				} else {
					debug.trace("transport", "TKLMTrustManager", "checkClientTrusted:", "******");
				}
			}
		}
		if(chain == null) {
			try {
				// Audit failures are swallowed so that the CertificateException below still
				// reaches the TLS layer.
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"), null);
			}  catch (Exception e1) {}
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}
		// The CertificateException thrown inside this try is caught by the catch below. A false
		// result and any exception from isCertChainTrusted therefore both end as an audited
		// CTGKS0070E failure.
		try {
			if(!isCertChainTrusted(chain))
				throw new CertificateException(tpr.getString("CTGKS0070E"));

		} catch (Exception e) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), e);
			}  catch (Exception e1) {}
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}
	}

	/**
	 * The chain must link first. Each certificate is then tried in order and the first one that
	 * passes stops the loop. For example, in [leaf, intermediate, root], if the leaf's hash is not
	 * stored but the intermediate is accepted, the result is true.
	 */
	public boolean checkClientCertChainOfTrust(Certificate[] clientCerts){
		String methodName = "checkClientCertChainOfTrust";
		debug.entry("transport", className, methodName);

		boolean isChainTrusted = false;
		KLMCertificate klmCert = null;
		X509Certificate certificate = null;
		if (!isChainLinked(clientCerts)) {
			debug.exit("transport", className, methodName);
			return false;
		}

		for(int i = 0; i<clientCerts.length; i++){
			try{
				certificate = (X509Certificate) clientCerts[i];
				debug.trace("transport", className, "TKLMTrustManager", "SerialNumber : " + certificate.getSerialNumber());
				debug.trace("transport", className, "TKLMTrustManager", "Issuer : " + certificate.getIssuerX500Principal().getName());
				klmCert = new KLMCertificate();
				Crypto crypto = new Crypto();
				// The hash is taken over the signature bytes, not the encoded certificate, and is
				// used as the hash filter in searchCertificates.
				byte[] certHash = crypto.calculateHashValue(certificate.getSignature(), "SHA256");
				// klmCert is new for each certificate and receives the matching record's UUID on a
				// data-store hit; nothing here reads it afterwards.
				this.checkClientTrusted(certHash, certificate,klmCert);
				isChainTrusted = true;
				String certDetails = "Certificate Serial Number : " + certificate.getSerialNumber() + "\tSubject : " + certificate.getSubjectX500Principal().getName() 
						+ "\tIssuer : " + certificate.getIssuerX500Principal().getName();
				TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Certificate in Client Chain Trusted : \n"+certDetails);
				debug.trace("transport", className, "TKLMTrustManager", "Client Certificate Trusted : \n"+certDetails );
				break;
			}
			catch(Exception ex){
				String certDetails = "Certificate Serial Number : "+certificate.getSerialNumber() 
						+ "\tSubject : " + certificate.getSubjectX500Principal().getName()
						+ "\tIssuer : " + certificate.getIssuerX500Principal().getName();
				TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Certificate NOT Trusted : \n" + certDetails);
				debug.trace("transport", className, "TKLMTrustManager",certDetails );
				//ignore and process next certificate.
				continue;
			}
		}
		debug.exit("transport", className, methodName);
		return isChainTrusted;
	}

	/**
	 * Null input is audited and rejected. The validity period is then checked at the current time
	 * before any lookup, so an expired certificate is refused even if a stored record marks it
	 * trusted.
	 */
	public void checkClientTrusted(byte[] certHashValue, X509Certificate clientCert, KLMCertificate klmCert) throws CertificateException {
		String methodname = "checkClientTrusted";
		if(certHashValue == null || clientCert == null){
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"), null);
			}  catch (Exception e1) {}
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}
		if(PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("transport", className, methodname+":issuerDN=", clientCert.getIssuerDN().toString());
		} else {
			debug.trace("transport", className, methodname+":issuerDN=", "******");
		}

		try {
			clientCert.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace("transport", className, methodname, e);
			throw new CertificateException(e);
		} catch (CertificateNotYetValidException ev) {
			debug.trace("transport", className, methodname, ev);
			throw new CertificateException(ev);
		}
		boolean validated = isTrusted(certHashValue,clientCert, klmCert);

		if(!validated)
			throw new CertificateException(tpr.getString("CTGKS0070E"));
	}

	/**
	 * Tries four sources in order and returns at the first success. First, data-store records with
	 * this signature hash; second, the truststore entry with the same subject, which must equal
	 * the certificate; third, the truststore entry for its issuer, which must verify its
	 * signature; fourth, the data-store record named as its issuer. Every error path returns
	 * false.
	 */
	private boolean isTrusted(byte[] certHashValue, X509Certificate clientCert, KLMCertificate klmCert) {
		String methodName = "isTrusted(byte[],X509Certificate)";
		try{
			Collection<KLMCertificate> klmCertList = searchCertificates(certHashValue,null);
			// No hash match falls through to the truststore and issuer checks rather than
			// rejecting.
			if (klmCertList == null || klmCertList.isEmpty()){

			}else{
				Iterator itObj = klmCertList.iterator();
				KLMCertificate cert = null;
				while(itObj.hasNext()){
					cert = (KLMCertificate) itObj.next();
					// Only a record that is trusted, has no destroy date and has one of the three
					// transport device types counts. Its UUID is handed back through klmCert.
					if (cert.getTrusted() == 1 && cert.getDestroyDate() == null){
						if (cert.getDeviceType() == KLMDeviceType.DefaultDeviceType.SSL.ordinal() ||
								cert.getDeviceType() ==  KLMDeviceType.DefaultDeviceType.SSLClient.ordinal() || 
								cert.getDeviceType() ==  KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal()){
							klmCert.setUUID(cert.getUUID());
							return true;		
						}
					}
				}	
			}

			X509Certificate certInTrustStore = trustList.get(clientCert.getSubjectX500Principal());
			// A subject match alone is not enough; equals compares the whole certificate, so a
			// different certificate with the same subject falls through to the issuer check.
			if ((certInTrustStore != null) && (certInTrustStore.equals(clientCert))) {
				return true;
			}
			certInTrustStore = trustList.get(clientCert.getIssuerX500Principal());

			if (certInTrustStore != null) {
				PublicKey issuerKey = certInTrustStore.getPublicKey();
				try {
					clientCert.verify(issuerKey);
					debug.exit("transport", className, methodName+":issuer", true);
					return true;
				} catch (Exception ex1) {
					debug.trace("transport", className, methodName+":issuer", ex1);
				}
			}

			// The issuer's RFC 2253 name, as returned by getName, is used as the subject-name
			// filter.
			klmCertList = searchCertificates(null,clientCert.getIssuerX500Principal().getName());

			if (klmCertList == null || klmCertList.isEmpty()){
				return false;
			}else{
				Iterator itObj = klmCertList.iterator();
				// Only the first record returned is used. If its certificate does not verify the
				// signature, the result is false even when other records exist.
				KLMCertificate cert = (KLMCertificate) itObj.next();
				X509Certificate issuerCert = APIUtil.getDataStore().getCertificateMaterialByAlias(cert.getAlias()).getCertificateMaterial();

				if (issuerCert != null) {
					PublicKey issuerKey = issuerCert.getPublicKey();
					try {
						clientCert.verify(issuerKey);
						debug.exit("transport", className, methodName+":issuer", true);
						return true;
					} catch (Exception ex1) {
						debug.trace("transport", className, methodName+":issuer", ex1);
					}
				}

			}
			return false;
		}catch(Exception ex){
			// Whether or not the audit write succeeds, this path ends in a false result.
			ex.printStackTrace();
			debug.trace("transport", className, methodName, ex);
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), ex);
			}  catch (Exception e1) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds a query for active, trusted, non-pending records of the SSL, SSLClient and SYSLOG
	 * device types. A null hash or subject name leaves that filter unset. Data-store errors are
	 * traced and give null, which callers treat like an empty result.
	 */
	public Collection<KLMCertificate> searchCertificates(byte[] hash,
			String subjectName) {
		String methodName = "searchCertificates(byte[],String)";
		KLMCertificate searchParams = new KLMCertificate();
		List<Integer> dtypes = new ArrayList<Integer>(2);
		dtypes.add(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
		dtypes.add(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
		dtypes.add(KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal());

		searchParams.setDeviceTypes(dtypes);
		searchParams.setTrusted(KLMCertificate.TRUSTED);
		searchParams.setPending(false);

		if (hash != null) {
			searchParams.setHashValue(hash);
		}
		if (subjectName != null) {
			searchParams.setSubjectName(subjectName);
		}
		searchParams.setState(KLMCertificate.getState("active"));
		try {
			return APIUtil.getDataStore().searchCertificatesMeta(searchParams, null, 1, 2000);
		} catch (TklmDataStoreException e) {

			debug.trace("transport", className, methodName, e);
		} catch (KLMException e) {

			debug.trace("transport", className, methodName, e);
		}
		return null;
	}


	public void checkServerTrusted(X509Certificate[] chain, String string)
			throws CertificateException {
		// An empty chain is rejected here. checkClientTrusted has no such test, and there an empty
		// chain is refused only later, because no member matches.
		if(chain == null || chain.length == 0) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"), null);
			}  catch (Exception e1) {}
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}
		boolean trusted = false;
		try {
			// Exceptions from the issuers check, such as an expired member, are only traced so
			// that the data-store fallback still gets a turn.
			trusted = isCertChainTrusted(chain);
		} catch (Exception e) {
			debug.trace("transport", className, "checkServerTrusted", e);
		}
		if(!trusted) {
			trusted = checkClientCertChainOfTrust(chain);
		}
		if(!trusted) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), null);
			}  catch (Exception e1) {}
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		// The data-store query runs through runAsSystem, and its result is treated as a collection
		// of certificate records.
		PrivilegedConfigCreateAction createAction = new PrivilegedConfigCreateAction(null, null);
		try {
			Collection<KLMCertificate> klmCertList = (Collection<KLMCertificate>) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(createAction);
			ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();

			if(klmCertList != null && !klmCertList.isEmpty()) {
				Iterator<KLMCertificate> it = klmCertList.iterator();
				KLMCertificate c = null;
				while(it.hasNext()) {
					c = it.next();
					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
					// Each record's certificate material is fetched by alias. An alias with no
					// material is traced and skipped instead of failing the whole list.
					X509Certificate cert = keyCertManagement.getCertificateMaterialByAlias(c.getAlias()).getCertificateMaterial();

					if(cert == null){
						debug.trace("transport", className, "getAcceptedIssuers", "Error:Did not find cert with alias " + c.getAlias());
					}else{
						if(PropertyChecker.shouldDisplaySecretTags()) {
							debug.trace("transport", className, "getAcceptedIssuers", "adding issuers cert :issuerName=" + cert.getSubjectX500Principal().getName()+
									" alias=" + c.getAlias());
						} else {
							debug.trace("transport", className, "getAcceptedIssuers", "adding issuers cert :issuerName=******" +
									" alias=" + c.getAlias());
						}  
						certList.add(cert);
					}
				}
			}else{
				debug.trace("transport", className, "getAcceptedIssuers", "certList empty");
			}
			// Truststore certificates are appended after the data-store ones, so issuers holds
			// both sources.
			if(trustList != null){
				certList.addAll(trustList.values());
			}
			synchronized(issuers) {
				issuers = certList.toArray(new X509Certificate[certList.size()]);
			}
		} catch (PrivilegedActionException pe) {
			pe.printStackTrace();
			debug.trace("transport", className, "getAcceptedIssuers", pe);
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), pe);
			}  catch (Exception e1) {}
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("transport", className, "getAcceptedIssuers", e);
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), e);
			}  catch (Exception e1) {}
		}

		debug.exit("transport", className, "getAcceptedIssuers:length", issuers.length);
		// Returns the field itself, not a copy, so isTrusted sees whatever was placed there last.
		return issuers;
	}

	/**
	 * False for a null or unlinked chain. Otherwise true as soon as any member matches issuers. An
	 * expired or not-yet-valid member makes isTrusted throw, which ends the whole check even if a
	 * later member would pass.
	 */
	protected boolean isCertChainTrusted(X509Certificate cert[])
			throws Exception {
		if(cert == null) {
			debug.trace("transport", className, "isCertChainTrusted", "No cert chain provided");
			return false;
		}
		if (!isChainLinked(cert)) {
			debug.trace("transport", className, "isCertChainTrusted", "Cert chain is not linked");
			return false;
		}
		for (int j = 0; j < cert.length; j++) {
			if (isTrusted(cert[j]))
				return true;
		}
		return false;
	}

	/**
	 * Each certificate's issuer must equal the next certificate's subject and must verify under
	 * that certificate's public key. For [A issued by B, B], it checks that A's issuer equals B's
	 * subject and that A verifies with B's key. Chains of zero or one certificate pass trivially.
	 */
	private boolean isChainLinked(Certificate[] chain) {
		for (int k = 0; k + 1 < chain.length; k++) {
			X509Certificate child = (X509Certificate) chain[k];
			X509Certificate parent = (X509Certificate) chain[k + 1];
			if (!child.getIssuerX500Principal().equals(parent.getSubjectX500Principal()))
				return false;
			try {
				child.verify(parent.getPublicKey());
			} catch (Exception e) {
				debug.trace("transport", className, "isChainLinked", e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the validity period first, then scans issuers. An entry whose subject is this
	 * certificate's issuer must verify its signature. An entry with the same subject must equal it
	 * exactly. A failed verification keeps scanning, so a later entry with the same subject can
	 * still succeed.
	 */
	private boolean isTrusted(X509Certificate clientCert) throws Exception {
		if (clientCert == null || issuers == null) {
			return false;
		}
		if(PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("transport", className, "isTrusted:issuerDN=", clientCert.getIssuerDN().toString());
		} else {
			debug.trace("transport", className, "isTrusted:issuerDN=", "******");
		}
		try {
			// Expiry is reported by throwing rather than returning false, so callers can tell it
			// apart from "no match".
			clientCert.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace("transport", className, "isTrusted", e);
			throw new Exception(e);
		} catch (CertificateNotYetValidException ev) {
			debug.trace("transport", className, "isTrusted", ev);
			throw new Exception(ev);
		}

		boolean isTrusted = false;
		try {
			if (issuers == null) {
				debug.trace("transport", className, "isTrusted", "NULL ISSUERS");
				return false;
			}
			for (int i = 0; i < issuers.length; i++) {
				X509Certificate tc = issuers[i];
				if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("transport", className, "isTrusted:issuers cert", tc.getSubjectX500Principal().getName());
				} else {
					debug.trace("transport", className, "isTrusted:issuers cert", "******");
				}

				if (clientCert.getIssuerX500Principal().equals(tc.getSubjectX500Principal())) {
					debug.trace("transport", className, "isTrusted:", "match on Issuer & subjectDN:");
					PublicKey issuerKey = tc.getPublicKey();
					try {
						clientCert.verify(issuerKey);
						isTrusted = true;
						debug.exit("transport", className, "isTrusted:issuer", true);
						return isTrusted;
					} catch (Exception ex1) {
						debug.trace("transport", className, "isTrusted:issuer", ex1);
					}
				} else if (clientCert.getSubjectX500Principal().equals(tc.getSubjectX500Principal())) {
					debug.trace("transport", className, "isTrusted:", "match on SubjectDN & subjectDN:");
					if (tc.equals(clientCert)) {
						isTrusted = true;
						debug.exit("transport", className, "isTrusted:subject", true);
						return isTrusted;
					}
				}
			}
		}catch(Exception ex){
			debug.trace("transport", className, "isTrusted", ex);
			throw new Exception(ex);
		}
		debug.exit("transport", className, "isTrusted", isTrusted);
		return isTrusted;
	}

	/**
	 * synchronized and guarded by the static truststore field, so the file is read at most once
	 * while the field stays set.
	 */
	private synchronized void loadTrustStore() throws KLMException {
		debug.entry("logic", className, "loadTrustStore");
		try {
			if (truststore != null){
				debug.exit("logic", className, "loadTrustStore");
				return;
			}
			// The file name is fixed and lives in the directory reported by
			// EncryptionManager.getKeystoreDir.
			String trustStorePath = EncryptionManager.getKeystoreDir() + File.separator + "tklmTruststore.jceks";

			debug.trace("logic", className, "loadTrustStore", "truststore file=" + trustStorePath);
			File trustStoreFile = new File(trustStorePath);
			truststore = KeyStore.getInstance("jceks",TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
			// A missing file is audited with its path. The KLMException thrown here is caught by
			// the outer catch, audited again and rethrown as CTGKS0065E, so callers only ever see
			// that code.
			if(!trustStoreFile.exists()) {
				debug.trace("logic", className, "loadTrustStore:Error:file does not exist:", trustStorePath);
				try {
					if(audit.isOn("runtime", "failure")){
						Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString("CTGKS0064E"), false);
						re.setAuditMsg(trustStorePath);
						audit.record(re);
					}
				}catch(KLMException e1){}

				throw new KLMException(tpr.getString("CTGKS0064E"));
			}

			debug.trace("logic", className, "loadTrustStore:", "loading tklm truststore");
			FileInputStream fis = new FileInputStream(trustStorePath);

			// The truststore password comes from
			// com.ibm.tklm.common.keystore.TrustStore.getPassword.
			truststore.load(fis,com.ibm.tklm.common.keystore.TrustStore.getPassword());
			fis.close();

			debug.exit("logic", className, "loadTrustStore:");
		} catch (Exception e) {
			try {
				if(audit.isOn("runtime", "failure")){
					Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString("CTGKS0065E"), false);
					re.setAuditMsg(e.getLocalizedMessage()); 
					audit.record(re);
				}
			}catch(KLMException e1){}

			debug.trace("logic", className, "loadTrustStore",  e);
			throw new KLMException("CTGKS0065E");
		}
		// The success audit event is written only after a load without errors; a failed audit
		// write is ignored.
		try {
			if(audit.isOn("runtime", "success")){
				Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString("CTGKS0010I"), true);
				audit.record(re);
			}
		}catch(KLMException e1){}

		debug.exit("logic", className, "loadTrustStore");
	}

	/**
	 * Returns at once if the truststore is already set. Otherwise it loads the file, copies every
	 * certificate entry into trustList by subject, and then replaces issuers with a snapshot of
	 * trustList.
	 */
	public synchronized void setupTrustedCerts() {
		debug.entry("logic", className, "setupTrustedCaCerts");
		try {
			if (truststore != null) {
				debug.exit("logic", className, "setupTrustedCaCerts");
				return;
			}
			loadTrustStore();

			Enumeration<String> aliases = truststore.aliases();
			while (aliases.hasMoreElements()) {
				String str = aliases.nextElement();
				// Only certificate entries are taken; key entries in the truststore are skipped.
				if (truststore.isCertificateEntry(str)) {
					X509Certificate cert = (X509Certificate)truststore.getCertificate(str);
					trustList.put(cert.getSubjectX500Principal(), cert);
					if(PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace("logic", className, "setupTrustedCaCerts", "adding trusted cert:" + str);
					} else {
						debug.trace("logic", className, "setupTrustedCaCerts", "adding trusted cert: ******");
					}
				}
			}
			issuers = trustList.values().toArray(new X509Certificate[trustList.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("logic", className, "setupTrustedCaCerts", e);
		}
		debug.exit("logic", className, "setupTrustedCaCerts:size=", trustList.size());
	}
}
