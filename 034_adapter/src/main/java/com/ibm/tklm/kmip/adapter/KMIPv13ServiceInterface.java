package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.Hashv12Response;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;

/**
 * The interface of a KMIP v1.3 service.
 */
public interface KMIPv13ServiceInterface extends KMIPv12ServiceInterface
{
	/**
	 * This operation is used by a client to interrogate a server to determine its capabilities and/or
	 * protocol mechanisms.
	 *
	 * @param res the response to fill in
	 * @param operations whether to return the supported operations
	 * @param objectTypes whether to return the supported object types
	 * @param serverInfo whether to return the server information
	 * @param applicationNamespaces whether to return the supported application namespaces
	 * @param extensionList whether to return the extension list
	 * @param extensionMap whether to return the extension map
	 * @param attestationTypes whether to return the supported attestation types
	 * @param rngParameters whether to return the RNG parameters
	 * @param profileInformation whether to return the profile information
	 * @param validations whether to return the validations
	 * @param capabilities whether to return the capabilities
	 * @param clientRegistrationMethods whether to return the client registration methods
	 * @param context the KMIP session context 
	 * @param ext the KMIP message extension
	 */
	void query(QueryResponsev13 res,boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, 
			boolean attestationTypes, boolean rngParameters, boolean profileInformation, 
			boolean validations, boolean capabilities, boolean clientRegistrationMethods,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException;

	/**
	 * This operation is used to locate one or more cryptographic objects managed by the server.
	 * <p>
	 * This operation requires specifying search criteria in terms of one or more managed object attributes.
	 *
	 * @param res the response to fill in
	 * @param maximumItems is the maximum number of items to be returned in one response
	 * @param offsetItems is the offset of all matched items to be returned in one response
	 * @param storageStatusMask specifies whether potentially on-line or archival storage or both have to be searched 
	 * @param attributes represents the list of name-value pairs specified by users
	 * @param objectType specifies the object type
	 * @param context the KMIP session context 
	 * @param ext the KMIP message extension
	 */
	void locate(LocateResponsev13 res, Integer maximumItems, Integer offsetItems, 
			Integer storageStatusMask, KMIPAttribute[] attributes, Integer objectType, 
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException;

	/**
	 * v1.3 overload of encrypt. It adds authenticated data, stream start and end flags, and a
	 * correlation value that links the parts of a multi-part request.
	 */
	EncryptResponse encrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data, byte[] ivCounterNonce,
			byte[] authenticatedData, Boolean streamStart, Boolean streamEnd,
			KMIPSessionContext context, KMIPMessageExtension ext, byte[] correlationValue) throws KMIPException, KMIPPendingException;

	/**
	 * v1.3 overload of decrypt. It adds an authentication tag alongside the stream flags and
	 * correlation value. Unlike encrypt, it does not declare KMIPPendingException.
	 */
	DecryptResponse decrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data,
			byte[] ivCounterNonce, byte[] authTag, Boolean streamStart,
			Boolean streamEnd, KMIPSessionContext context, KMIPMessageExtension ext, byte[] correlationValue) throws KMIPException;

	/**
	 * v1.3 overload of hash. The init and last flags, with the correlation value, mark the first
	 * and final parts of a multi-part hash. No key identifier is taken.
	 */
	Hashv12Response hash(CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] correlationValue, Boolean init,
			Boolean last, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException;

	/**
	 * v1.3 overload of sign. It carries the same correlation value and init/last flags as hash.
	 */
	SignResponse sign(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] correlationValue,
			Boolean init, Boolean last, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException,
			KMIPPendingException;

	/**
	 * v1.3 overload of verify. It takes the signature to check plus the same multi-part fields as
	 * sign.
	 */
	SignVerifyResponse verify(String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters,
			byte[] data, byte[] signature, byte[] correlationValue,
			Boolean init, Boolean last, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException,
			KMIPPendingException;

	/**
	 * v1.3 overload of mac. It has the same multi-part fields as sign. This interface declares no
	 * matching multi-part MAC verify.
	 */
	MACResponse mac(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters,
			byte[] data, byte[] correlationValue, Boolean init, Boolean last,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException;

}
