/*
 * Declares the KMIP v1.4 forms of query, sign, verify and get on top of the v1.3 interface: query,
 * sign and verify take more arguments than their v1.2 forms, and get takes a key wrap type next to
 * the key format and compression types.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;

/**
 * The interface of a KMIP v1.4 service: query with v1.4 capabilities, sign and verify of digested data, and get with a key wrap type.
 */
public interface KMIPv14ServiceInterface extends KMIPv13ServiceInterface {
    /**
     * Writes into a QueryResponsev14, whose capability information is the v1.4 type; the flags add
     * RNGs, validations, profile information, capabilities and client registration methods to the
     * v1.2 set, matching the fields of QueryResponsev13.
     */
    public void query(QueryResponsev14 res, boolean operations, boolean objectTypes, boolean serverInfo, boolean applicationNamespaces, boolean extensionList, boolean extensionMap, boolean rngs, boolean validations, boolean attestationTypes, boolean profileInformation, boolean capabilities, boolean clientRegistrationMethods, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * Besides the data, sign and verify take digested data, a correlation value and init and final
     * indicators; the indicators are primitive booleans, so every call must give both.
     */
    public SignResponse sign(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] dataBytes, byte[] digestData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, KMIPSessionContext context, KMIPMessageExtension messageExtension) throws KMIPException, KMIPPendingException;
    public SignVerifyResponse verify(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] dataBytes, byte[] signature, byte[] digestedData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, KMIPSessionContext context, KMIPMessageExtension messageExtension) throws KMIPException, KMIPPendingException;
    public KMIPManagedObject get(String uniqueIdentification, Integer keyFormatType, Integer keyCompressionType, Integer keyWrapType, KMIPKeyWrappingSpecification keySpec, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
}
