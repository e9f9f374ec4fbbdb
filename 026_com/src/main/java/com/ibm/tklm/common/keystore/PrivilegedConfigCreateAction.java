/*
 * Searches the certificate store for active, trusted, non-pending certificates of the SSL,
 * SSLClient and SYSLOG device types. The search can be narrowed by a hash value and subject name
 * given at construction, and run() returns the matching collection, or null if the search throws.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.KeyCertManagement;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrivilegedConfigCreateAction implements PrivilegedExceptionAction {

	private byte[] hash;
	private String subjectName;

	/**
	 * The hash is copied element by element, so later changes to the caller's array do not alter
	 * the search. A null hash or subject leaves the field null, which run() treats as no filter on
	 * that value.
	 */
	public PrivilegedConfigCreateAction(byte[] hashValue,
			String subjectName) {
		if (hashValue != null) {
			this.hash = new byte[hashValue.length];
			for (int i = 0; i < hashValue.length; i++) {
				this.hash[i] = hashValue[i];
			}
		}
		if (subjectName != null) {
			this.subjectName = subjectName;	
		}
	}

	public Object run() throws Exception {
		Collection<KLMCertificate> klmCertList = null;
		try {
			KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
			KLMCertificate searchParams = new KLMCertificate();
			// Device types to be searched upon.
			List<Integer> dtypes = new ArrayList<Integer>(2);
			dtypes.add(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
			dtypes.add(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
			dtypes.add(KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal());
			searchParams.setDeviceTypes(dtypes);
			searchParams.setTrusted(KLMCertificate.TRUSTED); // only want the trusted ones
			searchParams.setPending(false);	// only certificates that are not pending
			if (this.hash != null) {
				searchParams.setHashValue(this.hash);
			}
			if (this.subjectName != null) {
				searchParams.setSubjectName(this.subjectName);
			}
			// only want active certs
			// deleted certificates should not be part of the search
			searchParams.setState(KLMCertificate.getState("active"));
			klmCertList = keyCertManagement.searchCertificates(searchParams);
		} 
		catch (Exception e) {
			// Failures are printed and turned into a null result instead of being thrown.
			e.printStackTrace();
			return null;
		}
	    return klmCertList;
	} 

}
