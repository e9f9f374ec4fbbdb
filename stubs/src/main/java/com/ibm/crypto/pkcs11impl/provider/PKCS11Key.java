// Stand-in for com.ibm.crypto.pkcs11impl.provider.PKCS11Key (the maker's type of a key held on a PKCS #11 token).
package com.ibm.crypto.pkcs11impl.provider;

import java.security.Key;
import javax.security.auth.Destroyable;

/** A key that stays on the token; its getEncoded() gives null. */
public interface PKCS11Key extends Key {

    /** True when the key is a token object, false for a session key. */
    boolean getToken();

    /** The token object behind the key. */
    Destroyable getObject();
}
