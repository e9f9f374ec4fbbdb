// Stand-in for the maker's subject key identifier view of a key store (com.ibm.security.keystoreski.KeyStoreSKI).
package com.ibm.security.keystoreski;

import java.security.KeyStore;

/** The key store whose entries are looked up by subject key identifier. */
public class KeyStoreSKI {

    final KeyStore keyStore;

    KeyStoreSKI(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
