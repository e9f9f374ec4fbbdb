/*
 * Declares the KMIP v1.2 operations a service adds on top of the v1.1 interface: a query whose
 * flags include attestation types, random number retrieve and seed, and encrypt, decrypt, hash,
 * sign, verify, MAC and MAC verify. Every method takes the session context and the message
 * extension of the request as its last two arguments.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.Hashv12Response;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.MACVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;

/**
 * The interface of a KMIP v1.2 service: query with attestation types, RNG and the cryptographic operations.
 */
public interface KMIPv12ServiceInterface extends KMIPv11ServiceInterface {
    /**
     * Fills the QueryResponsev12 passed in instead of returning one; each flag picks a part of the
     * answer, and attestationTypes matches the list that QueryResponsev12 holds.
     */
    public void query(QueryResponsev12 res, boolean operations, boolean objectTypes, boolean serverInfo, boolean applicationNamespaces, boolean extensionList, boolean extensionMap, boolean attestationTypes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * The length is a boxed Integer, so null is a legal argument at the call site; the result is a
     * byte array.
     */
    public byte[] rngRetrieve(Integer dataLength, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public int rngSeed(byte[] data, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * Encrypt and decrypt take the v1.1 CryptographicParameters, not the v1.2 type the other
     * cryptographic methods here use, and they declare no KMIPPendingException.
     */
    public EncryptResponse encrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public DecryptResponse decrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public Hashv12Response hash(CryptographicParametersv12 cryptographicParameters, byte[] data, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public SignResponse sign(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * verify and macVerify take the value to check as a separate byte array after the data.
     */
    public SignVerifyResponse verify(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] signature, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public MACResponse mac(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public MACVerifyResponse macVerify(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] mac, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
}
