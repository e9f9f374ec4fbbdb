package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;

import java.security.GeneralSecurityException;

/**
 * Wraps and unwraps key values as the key wrapping data tells (encryption key, MAC/signature key,
 * wrapping method).
 */
public interface KMIPCrypto {

	byte[] wrap(byte[] toWrap, KMIPKey encryptionKey, KMIPKey macSignatureKey, KMIPKeyWrappingData data)
			throws GeneralSecurityException, KMIPException;

	byte[] unwrap(byte[] toUnwrap, KMIPKey decryptionKey, KMIPKey macSignatureKey, KMIPKeyWrappingData data)
			throws GeneralSecurityException, KMIPException;
}
