/*
 * Describes a file-based keystore, filling the fields inherited from KLMKeyStore in its
 * constructor.
 */
package com.ibm.tklm.common.vobjects;

public class KLMFileBasedKeyStore extends KLMKeyStore {

	private static final long serialVrsionUID = 4199714627261768090L;

	public KLMFileBasedKeyStore(String uuid, String keyStoreName,
			String keyStoreLocation, String keyStoreType, char[] keyStorePwd) {
		
		this.keyStoreUuid = uuid;
		this.keyStoreName = keyStoreName;
		this.keyStoreLocation = keyStoreLocation;
		this.keyStoreType = keyStoreType;
		// The password passes through the inherited copyChars before it is stored.
		this.keyStorePwd = copyChars(keyStorePwd);
	}

}
