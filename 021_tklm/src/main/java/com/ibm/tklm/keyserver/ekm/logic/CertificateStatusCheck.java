/*
 * Decides, in a privileged action, whether every certificate the logic's certificate store finds
 * for one certificate is in an accepted state. run searches the store, walks the matches and
 * returns a Boolean; a search failure is rethrown.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;

class CertificateStatusCheck implements PrivilegedExceptionAction {

	final boolean skipDeactivated;
	final KLMCertificate certificate;
	final KeyServerLogic logic;

	CertificateStatusCheck(KeyServerLogic logicImpl, KLMCertificate paramKLMCertificate, boolean paramBoolean) {
		this.logic = logicImpl;
		this.certificate = paramKLMCertificate;
		this.skipDeactivated = paramBoolean;
	}

	public Object run() throws Exception {
		Collection localCertificates;
		try {
			localCertificates = this.logic.certificateStore.searchCertificates(null, this.certificate);
			if ((localCertificates != null) && (!localCertificates.isEmpty())) {
				Iterator localIterator = localCertificates.iterator();
				while (localIterator.hasNext()) {
					KLMCertificate localKLMCertificate = (KLMCertificate) localIterator.next();

					// When deactivated matches are not skipped, the first DEACTIVATED match
					// returns true at once, even if a later match has a different state.
					if (!this.skipDeactivated) {
						if (localKLMCertificate.getState2().getName().equals(StateType.DEACTIVATED.name())) {
							return new Boolean(true);
						}

					}

					if (localKLMCertificate.getState2().getName().equals(StateType.ACTIVE.name())) {
						continue;
					}

					if (localKLMCertificate.getState2().getName().equals(StateType.PRE_ACTIVE.name())) {
						continue;
					}

					// Any other state ends the walk with false, and that includes DEACTIVATED when
					// skipDeactivated is true.
					return new Boolean(false);
				}
				return new Boolean(true);
			}

		} catch (Exception e) {
			throw unwrap(e);
		}

		// A null or empty search result gives false.
		return new Boolean(false);
	}

	/**
	 * Returns the exception unchanged, so run rethrows the original exception.
	 */
	private static Exception unwrap(Exception e) {
		return e;
	}

}
