// Stand-in for com.ibm.crypto.pkcs11impl.provider.PKCS11Key (the maker's type of a key held on a PKCS #11 token).
package com.ibm.crypto.pkcs11impl.provider;

import java.security.Key;

/** A key that stays on the token; its getEncoded() gives null. */
public interface PKCS11Key extends Key {
}
