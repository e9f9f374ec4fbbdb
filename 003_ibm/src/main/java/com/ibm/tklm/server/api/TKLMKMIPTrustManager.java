/*
 * Extends TKLMTrustManager for the KMIP transport. Client chains pass without any check here, only
 * trace entries are written, and no accepted issuers are reported. The inner
 * PrivilegedExceptionAction wraps one certificate in a KLMClientCertificate and returns the result
 * of KeyCertManagementMBeanHelper.addPendingClientCert.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;

import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TKLMKMIPTrustManager extends TKLMTrustManager {
	private static String CLASS_NAME = TKLMKMIPTrustManager.class.getName();
	
	
	/**
	 * Default constructor
	 */
	public TKLMKMIPTrustManager() throws Exception {
	}
	
	/**
	 * Non-default constructor to retrieve CA's certs from keystore
	 * @param keyStore
	 * @throws Exception
	 */
	public TKLMKMIPTrustManager(KeyStore keyStore) throws Exception {
		// The keystore goes to the TKLMTrustManager constructor, and the exit trace runs only if
		// that call succeeds.
		super(keyStore);
		debug.exit("transport", "TKLMKMIPTrustManager", "ctor", "TKLMTrustManager: non-empty constructor:");		
	}

	/*
	 * (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate [] chain, String authType) throws CertificateException {
		// Returns normally for any chain and authType, null included, so no client chain is ever
		// rejected here.
		debug.entry("transport", "TKLMKMIPTrustManager", "checkClientTrusted");
		debug.trace("transport", "TKLMKMIPTrustManager", "checkClientTrusted", "Trusting all client certs...");
	}

	/*
	 * (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		debug.entry("transport", "TKLMKMIPTrustManager", "getAcceptedIssuers");
		debug.trace("transport", "TKLMKMIPTrustManager", "getAcceptedIssuers", "Not supporting getAcceptedIssuers operation.");
		// An empty array rather than null, so callers that iterate it simply see no issuers.
		return new X509Certificate [] {};
	}

	/**
	 * Holds one certificate from construction, and all the work happens in run().
	 */
	class PrivilegedCertPushAction implements PrivilegedExceptionAction {
		private X509Certificate clientCert = null;

		public PrivilegedCertPushAction(X509Certificate  clientCertificate) {
			clientCert = clientCertificate;
		}

		@Override
		public Object run() throws Exception {
			try {
				// A null certificate fails with KLMException before any helper object is built.
				if(clientCert == null) {
					throw new KLMException("CTGKM0522E");
				}
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
				KLMClientCertificate client = new KLMClientCertificate();
				client.setCertificateMaterial(clientCert);

				return keyCertManagement.addPendingClientCert(client);
			} catch(Exception ex) {
				// Printing does not swallow the failure, because the same exception is rethrown to
				// the caller.
				ex.printStackTrace();
				throw ex;
			}
		}
	}
}
