/*
 * Validates a server's certificate chain by delegating to the inherited isCertChainTrusted. Each
 * subject is traced, masked unless PropertyChecker allows secret tags. A null chain or any trust
 * failure first writes an audit authentication-failure event, then ends in a CertificateException.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TKLMMultiMasterTrustManager extends TKLMTrustManager {

    public TKLMMultiMasterTrustManager() throws Exception {
        super();
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     * java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain != null) {
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cer = chain[i];
                // Subject names reach the trace only when shouldDisplaySecretTags is true, and
                // otherwise a fixed mask replaces them.
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("transport", "TKLMTrustManager", "checkServerTrusted:",  cer.getSubjectX500Principal().getName());
                } else {
                    debug.trace("transport", "TKLMTrustManager", "checkServerTrusted:",  "******");
                }
            }
        }

        // A null chain skips the trace loop and fails with CTGKM3286E after a best-effort audit
        // event.
        if (chain == null) {
            try {
                TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKM3286E"), null);
            } catch (Exception e) {
                ;//don't interrupt the flow if we had an exception generating audit event
            }
            throw new CertificateException(tpr.getString("CTGKM3286E"));
        }

        try {
            boolean isTrusted = isCertChainTrusted(chain);
            if (!isTrusted) {
            	// The surrounding catch catches this exception, so an untrusted chain and an error
            	// inside isCertChainTrusted both lead to the same audit event and a new CTGKM3285E
            	// exception.
            	throw new CertificateException(tpr.getString("CTGKM3285E"));                
            }
        } catch (Exception e) {
            try {
                TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKM3285E"), e);
            } catch (Exception e1) {
                ;//don't interrupt the flow if we had an exception generating audit event
            }
            throw new CertificateException(tpr.getString("CTGKM3285E"));
        }
    }

}
