/*
 * Declares the encrypt and decrypt contract that a concrete subclass must supply; every call names
 * an object by a unique identifier string, takes crypto Parameters, data and iv bytes and a
 * KLMUserSession, and returns a response object or throws KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;

public abstract class KMIPEncryptDecryptSpi {

	public abstract EncryptResponse encrypt(String uniqueIdentifier,
			Parameters cryptoParams,
			byte[] data, byte[] iv, KLMUserSession session)
			throws KLMException;

	public abstract DecryptResponse decrypt(String uniqueIdentifier,
			Parameters cryptoParams,
			byte[] data, byte[] iv, KLMUserSession session)
			throws KLMException;
	
	/**
	 * This overload adds authenticationData, two Boolean flags and a second iv array, iv_internal;
	 * the flags are boxed, so null can reach an implementation.
	 */
	public abstract EncryptResponse encrypt(String uniqueIdentifier,
			Parameters cryptoParams,
			byte[] data, byte[] iv,byte[] authenticationData , Boolean authenticatedEncryptionAdditionalDataPresent, 
			Boolean authenticatedEncryptionTagPresent, KLMUserSession session, byte[] iv_internal)
			throws KLMException;
			
	/**
	 * Mirrors the extended encrypt overload parameter for parameter, returning a DecryptResponse.
	 */
	public abstract DecryptResponse decrypt(String uniqueIdentifier,
			Parameters cryptoParams,
			byte[] data,  byte[] iv, byte[] authenticationData ,Boolean authenticatedEncryptionAdditionalDataPresent,
			Boolean authenticatedEncryptionTagPresent, KLMUserSession session, byte[] iv_internal)
			throws KLMException;

}
