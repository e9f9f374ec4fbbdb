// Stand-in for the maker's factory of subject key identifier key store views (com.ibm.security.keystoreski.KeyStoreSKIFactory).
package com.ibm.security.keystoreski;

import java.security.KeyStore;

public class KeyStoreSKIFactory {

    public static KeyStoreSKI newKeyStoreSKI(KeyStore keyStore) {
        return new KeyStoreSKI(keyStore);
    }
}
