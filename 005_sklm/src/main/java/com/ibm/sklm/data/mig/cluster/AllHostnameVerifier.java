/*
 * Supplies a HostnameVerifier whose verify method returns true for any name and session it
 * receives.
 */
package com.ibm.sklm.data.mig.cluster;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllHostnameVerifier implements HostnameVerifier {

	// accepts every host name
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
