/*
 * An X509TrustManager that raises no CertificateException for any client or server chain and keeps
 * the last server chain passed to it. getAcceptedIssuers returns that chain, which stays null
 * until a server check has run, so a caller can read a peer's certificates after a handshake.
 */
package com.ibm.sklm.data.mig.cluster;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class NullTrustManager implements X509TrustManager {    
	private static Logger    logger   = Logger.getLogger();
    private X509Certificate[] issuers = null;

    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        return;
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        logger.log("certs="+certs);
        this.issuers = certs;
    }

    public X509Certificate[] getAcceptedIssuers() {
        logger.log("issuers="+issuers);
        return this.issuers;
    }
}
