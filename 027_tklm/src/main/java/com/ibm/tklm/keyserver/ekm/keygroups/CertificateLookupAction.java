/*
 * Wraps a certificate search as a PrivilegedExceptionAction. run passes the given certificate to
 * searchCertificates as the query, with a null first argument. It returns the service's result
 * unchanged as an Object, so the caller must cast it.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.server.api.CertificateOperationService;

import java.security.PrivilegedExceptionAction;

class CertificateLookupAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final CertificateOperationService certService;
	final KLMCertificate certificate;

	CertificateLookupAction(KeyGroupManager owner, CertificateOperationService certService, KLMCertificate certificate) {
		this.owner = owner;
		this.certService = certService;
		this.certificate = certificate;
	}

	@Override
	public Object run() throws Exception {
		return certService.searchCertificates(null, certificate);
	}
}
