package com.ibm.tklm.common.keystore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Builds JSSE key and trust managers from files given by absolute path. The constants are names
 * shared with implementers.
 */
public interface KeyStoreLoaderInterface {
	public static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
	
	public static final String TAPEDRIVE_KEYSTORE = "TapeKS";
	
	public static final String KMIP="KMIP";
	
	/**
	 * @param keyfile the absolute path to the key file.
	 * @param password
	 */
	public KeyManager[] loadKeyManagers(String keyfile, char[] password) throws Exception;
	
	/**
	 * @param keyfile the absolute path to the trust file.
	 */
	public TrustManager[] loadTrustManagers(String keyfile) throws Exception;
}
