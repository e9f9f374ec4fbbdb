/*
 * Trust manager for KMIP connections that reuses TKLMTrustManager's setup through its constructors
 * but overrides client checking and issuer reporting. checkClientTrusted only traces and returns,
 * so it throws for no chain. getAcceptedIssuers reports an empty array. The inner
 * PrivilegedCertPushAction wraps a client certificate in a KLMClientCertificate and passes it to
 * KeyCertManagement as a pending client certificate.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.mbeanclient.KeyCertManagement;

import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
* TKLMKMIPTrustManager class is the TrustManager used for KMIP connections.
* Will be used to create SSLContext object.
*/

public class TKLMKMIPTrustManager extends TKLMTrustManager {

	private static String CLASS_NAME = TKLMKMIPTrustManager.class.getName();

    public TKLMKMIPTrustManager() throws Exception {
        super();
    }
	
	/**
	  * TKLMKMIPTrustManager
	  *
	  * @param keyStore key store
	**/
	public TKLMKMIPTrustManager(KeyStore keyStore)
	    throws Exception
	{
	    super(keyStore);
	    
	    // debug is inherited from TKLMTrustManager, since this class declares none.
	    debug.exit("transport", "TKLMKMIPTrustManager", "ctor", "TKLMTrustManager: non-empty constructor:");
	}

    class PrivilegedCertPushAction implements PrivilegedExceptionAction
    {

        private X509Certificate clientCert = null;

        public PrivilegedCertPushAction(X509Certificate clientCertificate) {
            clientCert = clientCertificate;
        }

        /**
         * A null certificate is rejected with CTGKM0522E before KeyCertManagement is touched. Any
         * failure is printed and rethrown unchanged, so the code running the privileged action
         * sees the original exception.
         */
        public Object run() throws Exception {
            try {
                if (clientCert == null) {
                    throw new KLMException("CTGKM0522E");
                }

                KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                KLMClientCertificate client = new KLMClientCertificate();
                client.setCertificateMaterial(clientCert);
                return keyCertManagement.addPendingClientCert(client);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
	
    @Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException {
		
		// No check runs after these traces; the method returns normally whatever chain or auth
		// type it receives.
		debug.entry("transport", "TKLMKMIPTrustManager", "checkClientTrusted");
		
		debug.trace("transport","TKLMKMIPTrustManager", "checkClientTrusted",
                            "Trusting all client certs...");
	}
	
	
	public X509Certificate[] getAcceptedIssuers() {
			debug.entry("transport", "TKLMKMIPTrustManager", "getAcceptedIssuers");
			debug.trace("transport", "TKLMKMIPTrustManager", "getAcceptedIssuers", "Not supporting getAcceptedIssuers operation.");
			// A non-null empty array is returned, so callers that iterate the issuers see none.
			return new X509Certificate[0];		
	}
}
