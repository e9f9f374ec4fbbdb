// Stand-in for com.ibm.security.certclient.PkEeFactory (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient;

/** Holds the JCE provider name that certificate requests are made with. */
public class PkEeFactory {

	private static String provider;

	public static void setProvider(String name) {
		provider = name;
	}

	public static String getProvider() {
		return provider;
	}
}
