/*
 * Privileged action that asks the owning EkmKeyProcessor's certificate service whether the given
 * certificate is known, optionally requiring a valid match.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;

/**
 * Looks up a client certificate (by alias and hash value) in the key store, run as the server
 * subject. Returns Boolean.TRUE when a stored certificate matches and, when expiry is checked,
 * one of the matches is still valid.
 */
class CertificateAction implements PrivilegedExceptionAction<Object> {
	final EkmKeyProcessor owner;
	final KLMCertificate certificate;
	final boolean checkExpirationDate;

	CertificateAction(EkmKeyProcessor owner, KLMCertificate certificate, boolean checkExpirationDate) {
		this.owner = owner;
		this.certificate = certificate;
		this.checkExpirationDate = checkExpirationDate;
	}

	@Override
	public Object run() throws Exception {
		Collection<KLMCertificate> found = owner.certService.searchCertificates(null, certificate);
		// A null result is treated like an empty one, and both give FALSE.
		if (found == null || found.isEmpty()) {
			return Boolean.FALSE;
		}
		// Without the expiry check, the existence of any match is enough.
		if (!checkExpirationDate) {
			return Boolean.TRUE;
		}
		// The first valid match ends the search, so any later matches are not examined.
		for (KLMCertificate match : found) {
			if (match.isValid()) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
