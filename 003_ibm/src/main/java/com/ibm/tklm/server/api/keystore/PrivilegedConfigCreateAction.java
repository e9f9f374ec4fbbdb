/*
 * Runs a certificate search as a PrivilegedExceptionAction. The constructor keeps an optional hash
 * and subject name. run asks the helper for trusted, non-pending, active certificates of the SSL,
 * SSLClient and SYSLOG device types, adding the hash and subject name to the criteria only when
 * they were given. Any exception inside run is printed and null is returned instead of being
 * thrown.
 */
package com.ibm.tklm.server.api.keystore;

import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

public class PrivilegedConfigCreateAction implements PrivilegedExceptionAction {

	private byte[] hash;
	private String subjectName;
	
	public PrivilegedConfigCreateAction(byte[] hashValue, String subjectName) {
		if (hashValue != null) {
			// Copies the array element by element, so later changes to the caller's array do not
			// alter the search hash.
			hash = new byte[hashValue.length];
			for (int i=0; i<hashValue.length; i++)
				hash[i] = hashValue[i];
		}
		if (subjectName != null)
			this.subjectName = subjectName;
	}
    
	@Override
	public Object run() throws Exception {

		try {
			KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

			KLMCertificate searchParams = new KLMCertificate();
			List<Integer> dtypes = new ArrayList<Integer>(2);
			dtypes.add(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
			dtypes.add(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
			dtypes.add(KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal());
			searchParams.setDeviceTypes(dtypes);
			searchParams.setTrusted(KLMCertificate.TRUSTED);
			searchParams.setPending(false);
			if (hash != null) {
				searchParams.setHashValue(hash);
			}
			if (subjectName != null)
				searchParams.setSubjectName(subjectName);
			searchParams.setState(KLMCertificate.getState("active"));
			return keyCertManagement.searchCertificates(searchParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
