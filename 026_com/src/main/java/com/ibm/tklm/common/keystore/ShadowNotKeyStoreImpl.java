/*
 * Holds an already loaded base KeyStore, its password and its file location, with no shadow file
 * behind it; saving is a no-op.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.security.KeyStore;

public class ShadowNotKeyStoreImpl extends AbstractShadowKeyStore implements
	ShadowKeyStore {

    static final String CLASSNAME = ShadowNotKeyStoreImpl.class.getName();
    
	public ShadowNotKeyStoreImpl(String location, KeyStore keyStore, char[] pwd) {
    	baseKs = keyStore;
    	updatePassword(pwd);
    	ksBaseFileName = location;
	}
	
	public boolean store(String name, char[] password) throws IOException, KLMException {
		String METHOD = "store";
		
		debug.trace("keystore",getClass().getName(),METHOD,"store name=" + name);
		// The name is only traced and false is always returned, so nothing is written to disk.
		return false;
	}
}
