package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager for outbound TLS. It accepts a server chain only if the chain links to a
 * trusted SSLClient-type certificate from the key store. Trusted certificates are loaded once in
 * the constructor, so changes to the store need a new instance from getNewInstance.
 */
public class SKLMKMIPOutboundTrustManager implements X509TrustManager 
{
	
	private static KMSDebug debug =null;
	private static Config config=null;
	private static Audit audit=null;
	private static String className = SKLMKMIPOutboundTrustManager.class.getName();
	private static PropertyResource tpr  = new PropertyResource("com.ibm.tklm.messages.");
	
	
	private long creationTimestamp = 0;

	X509Certificate[] trustedCerts;
	X509Certificate[] currentKLMServerCerts;

	public SKLMKMIPOutboundTrustManager() throws Exception{

		if (config==null) {
			
			// Locks on the key manager class, so both managers initialise their static config
			// under the same monitor.
			synchronized(SKLMKMIPOutboundKeyManager.class) {
				if (config==null) {
					config = Config.getInstance();
				}
			}
		}

		
		if (debug == null) {			
			debug = KMSDebug.getInstance();
		}

		if (audit == null) {			
			audit = Audit.getInstance();
		}
		
		// Loads trusted SSL-type certificates. Trust decisions in this class use only
		// trustedCerts.
		currentKLMServerCerts = setupTrustedClientCert();
		// trustedCerts holds trusted SSLClient-type certificates. It stays null when none exist or
		// the lookup fails, and then every server chain is rejected.
		trustedCerts = setupTrustedServerCerts();
		
		creationTimestamp = System.currentTimeMillis();
	}
	public static SKLMKMIPOutboundTrustManager getNewInstance() throws Exception
	{
		return new SKLMKMIPOutboundTrustManager();
	}	

	private X509Certificate[] setupTrustedClientCert() throws IOException, CertificateException, KLMException{

		String METHOD = "setupTrustedClientCert";

		X509Certificate[] answer = null;

		debug.entry("logic", className, "setupTrustedClientCert");

		try{

			PrivilegedSSLClientCertAction action = new PrivilegedSSLClientCertAction();
			answer = (X509Certificate[]) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(action);

			if ((answer == null) || (answer.length == 0)) {
				debug.trace("keystore", className, "setupTrustedClientCert", "Error: No SSL server cert found in the database");
			}
		}catch(Exception e){
			e.printStackTrace();
			debug.trace("logic", className, "setupTrustedClientCert", e);
		}

		debug.exit("logic", className, "setupTrustedClientCert");
		return answer;

	}

	private X509Certificate[] setupTrustedServerCerts() throws IOException, CertificateException, KLMException{

		String METHOD = "setupTrustedServerCerts";

		X509Certificate[] answer = null;

		debug.entry("logic", className, "setupTrustedServerCerts");

		try{

			PrivilegedSSLServerCertsAction action = new PrivilegedSSLServerCertsAction();
			answer = (X509Certificate[]) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(action);

			if ((answer == null) || (answer.length == 0)) {
				debug.trace("keystore", className, "setupTrustedServerCerts", "Error: No trusted SSL client certs found in the database");
			}

		}catch(Exception e){
			e.printStackTrace();
			debug.trace("logic", className, "setupTrustedServerCerts", e);
		}
		debug.exit("logic", className, "setupTrustedServerCerts");

		return answer;
	}



	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String)
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String)
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		
		if(chain !=  null){
		
			for (int i = 0; i < chain.length; i++) 
			{
				debug.trace("transport", "TKLMTrustManager", 
						"checkClientTrusted:", chain[i].getSubjectX500Principal().getName());		
			}
		}		
		// A null chain is audited and rejected with CTGKS0069E. Audit failures are swallowed so
		// they cannot replace the certificate rejection.
		if (chain == null) {				
			try{				
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"), null);				
			}catch(Exception eee){				
			}
			throw new CertificateException(tpr.getString("CTGKS0069E"));				
		}
		
		// Every failure here is caught, audited once and rethrown as CTGKS0070E. That includes the
		// CertificateException thrown just below and an expired certificate reported by isTrusted.
		try{

			if (!isCertChainTrusted(chain)) {				
				throw new CertificateException(tpr.getString("CTGKS0070E"));				
			}
		
		}catch (Exception e) {				
			try{					
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), e);					
			}catch(Exception eee){					
			}								
			throw new CertificateException(tpr.getString("CTGKS0070E"));				
		}		
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() 
	{	
		// May be null when no trusted certificates were loaded.
		return trustedCerts;
	}

	// PRIVATE METHODS - NOT IN THE INTERFACE


	private boolean isCertChainTrusted(X509Certificate[] certChain) throws Exception
	{

		if (certChain == null) {
			debug.trace("transport", className, "isCertChainTrusted", "No cert chain provided");
			return false;
		}
		// Walks from the leaf upward: each certificate must be signed by the one after it, and the
		// walk stops at the first trusted certificate. E.g. for [leaf, intermediate, root], if the
		// leaf's issuer is trusted, true is returned at j=0 and the rest is not checked.
		for (int j = 0; j < certChain.length; j++) 
		{
			if (j > 0 && !isIssuedBy(certChain[j - 1], certChain[j])) {
				debug.trace("transport", className, "isCertChainTrusted", "Certificate chain is not linked");
				return false;
			}
			if(isTrusted(certChain[j])) return true;
		}
		// An empty chain, or one where no certificate is trusted, is rejected.
		return false;
	}

	private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer)
	{
		// Both the name link and the signature must hold. Either one failing returns false rather
		// than throwing.
		if ((cert == null) || (issuer == null)
				|| !cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			debug.trace("transport", className, "isIssuedBy", "Issuer is not a CA certificate");
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			debug.trace("transport", className, "isIssuedBy", e);
			return false;
		}
	}

	/**
	 * Check to see if this client certificate is trusted.
	 * 
	 * @param clientCert the certificate to check
	 * @return true if the client certificate is to be trusted
	 * @throws Exception if the certificate is not currently valid or the check fails
	 */
	private boolean isTrusted(X509Certificate clientCert) throws Exception 
	{
		
		// A null certificate or an empty trust list means not trusted.
		if((clientCert ==  null) || (trustedCerts == null)){
			return false;
		}
		
		debug.trace("transport", className, 
				"isTrusted:issuerDN=", clientCert.getIssuerDN().toString());
		// check to see if its still valid... 
		// - if the cert has expired, nobody wants to know.
		try{
			// An expired or not yet valid certificate throws instead of returning false. This ends
			// the chain walk in isCertChainTrusted, even when a later certificate would be
			// trusted.
			clientCert.checkValidity();
		}catch(CertificateExpiredException e){			
			debug.trace("transport", className, "isTrusted",e);
			throw new Exception(e);
		}catch(CertificateNotYetValidException ev){			
			debug.trace("transport", className, "isTrusted",ev);
			throw new Exception(ev);
		}

		// If we made it this far, we check its signature against our currently trusted issuers
		try  {
			if (trustedCerts==null) {
				debug.trace("transport", className, "isTrusted", "NULL ISSUERS");
				return false;
			}

			// We will perform this check twice - once for a client cert with an issuer
			// and once for a self-signed cert.

			for (int i = 0; i < trustedCerts.length; i++) {
				X509Certificate tc = trustedCerts[i];
				debug.trace("transport", className, 
						"isTrusted:issuers cert",tc.getSubjectX500Principal().getName());	
				// Manual attempt to verify signature...
				// if we find the public key of the issuer of this cert and it matches
				// the pub key of one of our trusted certs, the signature STILL has
				// to match!

				if (clientCert.getIssuerX500Principal().equals(
						tc.getSubjectX500Principal())) {
					debug.trace("transport", className, 
							"isTrusted:", "match on Issuer & subjectDN:");
					PublicKey issuerKey = tc.getPublicKey();
					try  {
						clientCert.verify(issuerKey);
						debug.exit("transport", className, 
								"isTrusted:issuer", true);
						return true;
					} catch (Exception e) {					
						debug.trace("transport", className, 
								"isTrusted:issuer", e);
					}
				}
				else if (clientCert.getSubjectX500Principal().equals(
						tc.getSubjectX500Principal())) {
					debug.trace("transport", className, 
							"isTrusted:", "match on SubjectDN & subjectDN:");
					// A certificate with the same subject as a trusted one is accepted only if it
					// is exactly that certificate. This covers a directly trusted self-signed
					// certificate.
					if (tc.equals(clientCert)) {
						debug.exit("transport", className, "isTrusted:subject", true);
						return true;
					}
				}
			}
		}catch (Exception e) {
			debug.trace("transport", className, "isTrusted", e);
			throw new Exception(e);
		}				
		// No trusted certificate matched, either by issuer plus signature or by identity.
		debug.exit("transport", className, "isTrusted", false);
		return false;
	}


	/**
	 * Loads trusted SSLClient-type certificates, which become trustedCerts. Records without
	 * material are fetched again by alias, and records still lacking material are skipped. Any
	 * failure yields null.
	 */
	class PrivilegedSSLServerCertsAction implements PrivilegedExceptionAction<X509Certificate[]> {

		public PrivilegedSSLServerCertsAction() {
		}

		public X509Certificate[] run() throws Exception {
			// Whatever it returns is what the "runAsSystem" returns.

			X509Certificate[] finalAnswer = null;
			try{
				Collection<X509Certificate> tempAnswer = null;
				
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

				// First, we find all the KLMCertificates that are trusted and are of our SSL type. 
				KLMCertificate searchParams = new KLMCertificate();
				searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
				searchParams.setTrusted(KLMCertificate.TRUSTED);
				Collection<KLMCertificate> firstQuery = keyCertManagement.searchCertificates(searchParams);

				// An empty search leaves tempAnswer null, so null, not an empty array, is
				// returned.
				if (firstQuery != null && firstQuery.size() > 0) {
					tempAnswer = new ArrayList<X509Certificate>(firstQuery.size());
					Iterator<KLMCertificate> iter = firstQuery.iterator();
					// Iterate through the first query result and pull out the actual certificate material,
					// fetching it by alias where the record does not carry it.
					while (iter.hasNext()) {
						KLMCertificate thisKCert = (KLMCertificate) iter.next();
						X509Certificate thisXCert = thisKCert.getCertificateMaterial();
						if (thisXCert == null) {
							// We have the record but no material - fetch it by alias.
							KLMCertificate fullKCert = keyCertManagement.getCertificateMaterialByAlias(thisKCert.getAlias());
							if (fullKCert != null) {
								thisXCert = fullKCert.getCertificateMaterial();
							}
						}
						if (thisXCert != null) {
							tempAnswer.add(thisXCert);
						}
					}
				}
				if (tempAnswer != null) {
					finalAnswer = tempAnswer.toArray(new X509Certificate[0]);
				}
			} catch (Exception e) {
				debug.trace("transport", this.getClass().getName(), "run", e);
			}
			return finalAnswer;
		}
	}
	
	
	/**
	 * Same lookup for the SSL device type. The result is stored in currentKLMServerCerts.
	 */
	class PrivilegedSSLClientCertAction implements PrivilegedExceptionAction<X509Certificate[]> {

		public PrivilegedSSLClientCertAction() {
		}

		public X509Certificate[] run() throws Exception {
			// Whatever it returns is what the "runAsSystem" returns.

			X509Certificate[] finalAnswer = null;
			try{
				Collection<X509Certificate> tempAnswer = null;
				
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

				// First, we find all the KLMCertificates that are trusted and are of our SSL type. 
				KLMCertificate searchParams = new KLMCertificate();
				searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
				searchParams.setTrusted(KLMCertificate.TRUSTED);
				Collection<KLMCertificate> firstQuery = keyCertManagement.searchCertificates(searchParams);

				if (firstQuery != null && firstQuery.size() > 0) {
					tempAnswer = new ArrayList<X509Certificate>(firstQuery.size());
					Iterator<KLMCertificate> iter = firstQuery.iterator();
					// Iterate through the first query result and pull out the actual certificate material,
					// fetching it by alias where the record does not carry it.
					while (iter.hasNext()) {
						KLMCertificate thisKCert = (KLMCertificate) iter.next();
						X509Certificate thisXCert = thisKCert.getCertificateMaterial();
						if (thisXCert == null) {
							// We have the record but no material - fetch it by alias.
							KLMCertificate fullKCert = keyCertManagement.getCertificateMaterialByAlias(thisKCert.getAlias());
							if (fullKCert != null) {
								thisXCert = fullKCert.getCertificateMaterial();
							}
						}
						if (thisXCert != null) {
							tempAnswer.add(thisXCert);
						}
					}
				}
				if (tempAnswer != null) {
					finalAnswer = tempAnswer.toArray(new X509Certificate[0]);
				}
			} catch (Exception e) {
				debug.trace("transport", this.getClass().getName(), "run", e);
				e.printStackTrace();
			}
			return finalAnswer;
		}
	}
}
