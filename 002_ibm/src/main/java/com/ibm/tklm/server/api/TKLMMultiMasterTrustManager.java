/*
 * Trust manager for multi-master connections that checks server certificate chains with the trust
 * logic inherited from TKLMTrustManager. checkServerTrusted traces each subject, masked unless
 * PropertyChecker allows it. It rejects a null chain with CTGKM3286E, and otherwise accepts the
 * chain only if isCertChainTrusted returns true.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
* TKLMMultiMasterTrustManager class is used to create TrustManager with specific certificate trust
* anchor. Will be used to create SSLContext object.
*/

public class TKLMMultiMasterTrustManager extends TKLMTrustManager {

	/**
	  * TKLMMultiMasterTrustManager
	**/
	public TKLMMultiMasterTrustManager() throws Exception {
		super();
	}
	
	public void checkServerTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
		System.out.println("===> checkServerTrusted is called!");
		
		if ( chain != null ) {
			for( int i = 0; i < chain.length; i++ )
			{
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("transport","TKLMTrustManager", "checkServerTrusted:", chain[i].getSubjectX500Principal().getName());
				} else {
					debug.trace("transport","TKLMTrustManager", "checkServerTrusted:", "******");
				}
			}
		}
		// The audit write is attempted and its own errors are ignored, so the CertificateException
		// is always thrown.
		if (chain == null) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKM3286E"), null);
			} catch (Exception e) {}
			throw new CertificateException(tpr.getString("CTGKM3286E"));
		}
		
		try
		{
			// Any failure is caught below, including the untrusted result thrown here. It is
			// audited with its cause and rethrown as a CertificateException carrying CTGKM3285E,
			// so the original exception type does not reach the caller.
			boolean res = isCertChainTrusted(chain);
			if (!res) {
				throw new CertificateException(tpr.getString("CTGKM3285E"));
			}

		}
		catch (Exception e)
		{
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKM3285E"), e);
			} catch (Exception ex) {}
			
			throw new CertificateException(tpr.getString("CTGKM3285E"));
		}
	}
}
