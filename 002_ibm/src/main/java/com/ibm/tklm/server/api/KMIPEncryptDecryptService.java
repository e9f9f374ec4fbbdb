/*
 * Passes KMIP encrypt and decrypt requests to the provider in spi and returns its responses; the
 * package-private constructor lets only this package set the provider. There are two overload
 * pairs. The short one takes a key identifier, parameters, data and IV. The long one adds
 * authenticated-encryption inputs.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.api.spi.KMIPEncryptDecryptSpi;

/**
 * Service front over KMIPEncryptDecryptSpi; every method hands its arguments to the provider unchanged.
 */
public class KMIPEncryptDecryptService implements KLMService {

	private KMIPEncryptDecryptSpi spi;

	KMIPEncryptDecryptService(KMIPEncryptDecryptSpi spi) {
		this.spi = spi;
	}

	/**
	 * Short form: the provider gets the same five arguments in the same order, nulls included.
	 */
	public EncryptResponse encrypt(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] iv, KLMUserSession session) throws KLMException {
		return spi.encrypt(uniqueIdentifier, cryptoParams, data, iv, session);
	}

	public DecryptResponse decrypt(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] iv, KLMUserSession session) throws KLMException {
		return spi.decrypt(uniqueIdentifier, cryptoParams, data, iv, session);
	}

	/**
	 * Long form: authenticationData and the two Boolean presence flags carry the
	 * authenticated-encryption inputs, and iv_internal comes after the session. All nine reach the
	 * provider in this order, nulls included.
	 */
	public EncryptResponse encrypt(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] iv, byte[] authenticationData, Boolean authenticatedEncryptionAdditionalDataPresent, Boolean authenticatedEncryptionTagPresent, KLMUserSession session, byte[] iv_internal) throws KLMException {
		return spi.encrypt(uniqueIdentifier, cryptoParams, data, iv, authenticationData, authenticatedEncryptionAdditionalDataPresent, authenticatedEncryptionTagPresent, session, iv_internal);
	}

	public DecryptResponse decrypt(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] iv, byte[] authenticationData, Boolean authenticatedEncryptionAdditionalDataPresent, Boolean authenticatedEncryptionTagPresent, KLMUserSession session, byte[] iv_internal) throws KLMException {
		return spi.decrypt(uniqueIdentifier, cryptoParams, data, iv, authenticationData, authenticatedEncryptionAdditionalDataPresent, authenticatedEncryptionTagPresent, session, iv_internal);
	}
}
