/*
 * Declares the service contract the adapter calls, with one group of methods per KMIP operation.
 * Most operations come in two overloads: one takes the request's fields, and one takes only a
 * byte[] correlation value for the asynchronous form of that operation. Every operation method
 * ends with a KMIPSessionContext and a KMIPMessageExtension.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPPutResponse;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The interface of a KMIP v1.1 service: the operations KLMAdapter hands on to the loaded service class.
 */
public interface KMIPv11ServiceInterface {
    /**
     * Receives the service's configuration as Properties. It may throw any Exception, unlike the
     * operation methods, which declare only KMIP exception types.
     */
    public void init(Properties props) throws Exception;
    /**
     * startTransaction gets only the session context, while endTransaction also gets the
     * KMIPMessage response, so an implementation sees the finished response for that session.
     */
    public void startTransaction(KMIPSessionContext context) throws KMIPException;
    public void endTransaction(KMIPSessionContext context, KMIPMessage response) throws KMIPException;
    /**
     * A throws clause that lists KMIPPendingException marks an overload that may answer with a
     * pending result. The byte[] overloads accept a correlation value in place of the request
     * fields.
     */
    public CheckResponse check(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPCheckException, KMIPException;
    /**
     * currentCount, usageMask and leaseTime are boxed, so each may be null, while uuid names the
     * object to check.
     */
    public CheckResponse check(String uuid, Long currentCount, Integer usageMask, Integer leaseTime, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPCheckException, KMIPException;
    public KMIPManagedObject get(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException;
    /**
     * keyFormatType, keyCompressionType and wrappingSpec are object types and may be null. Only
     * the byte[] form of get declares KMIPPendingException.
     */
    public KMIPManagedObject get(String uniqueIdentification, Integer keyFormatType, Integer keyCompressionType, KMIPKeyWrappingSpecification wrappingSpec, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * locate has two request forms; the second adds objectGroupMember between storageStatusMask
     * and attributes. Because three Integer parameters sit in a row, passing them in the wrong
     * order still compiles.
     */
    public String[] locate(Integer maxItems, Integer storageStatusMask, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String[] locate(Integer maxItems, Integer storageStatusMask, Integer objectGroupMember, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String[] locate(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * recover and archive take one identifier and return a String. Their byte[] forms differ in
     * what they declare: archive's leaves out KMIPPendingException.
     */
    public String recover(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public String recover(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public String archive(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public String archive(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * cancel and getOperation have only a byte[] form, and both return an int.
     */
    public int cancel(byte[] asynchronousCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public CertifyResponse certify(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * certificateRequestType is a primitive int and cannot be null, while templates and attributes
     * are arrays that may be. recertify keeps the same order and adds an Integer offset after
     * certificateRequest.
     */
    public CertifyResponse certify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public CreateResponse create(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * The field form of create declares KMIPPendingException; its byte[] form does not.
     */
    public CreateResponse create(int cryptoObjectType, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException;
    public CreateKeyPairResponse createKeyPair(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * The Name and attribute arrays come in common, private, public pairs, followed by the key
     * wrapping data and the two changed lists. Keep this order when calling, because the repeated
     * types let a swap compile.
     */
    public CreateKeyPairResponse createKeyPair(Name[] commonTemplateNames, KMIPAttribute[] commonAttributes, Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames, KMIPAttribute[] publicAttributes, KMIPKeyWrappingData keyWrapperData, ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String destroy(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String destroy(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ArrayList<KMIPProtocolVersion> discoverVersions(ArrayList<KMIPProtocolVersion> versions, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public ArrayList<KMIPProtocolVersion> discoverVersions(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public RecertifyResponse recertify(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public RecertifyResponse recertify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest, Integer offset, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public RekeyResponse rekey(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public RekeyResponse rekey(String uniqueIdentifier, Integer offset, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * rekeyKeyPair uses the same common, private, public order after the existing private key
     * identifier and offset, and it has no byte[] overload.
     */
    public RekeyKeyPairResponse rekeyKeyPair(String existingPrivateKeyUUID, Integer offset, Name[] commonTemplateNames, KMIPAttribute[] commonAttributes, Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames, KMIPAttribute[] publicAttributes, ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * deriveKey takes several source identifiers in uniqueIdentifiers, together with an int
     * derivationMethod and its KMIPDerivationParameters. Its byte[] overload comes two lines
     * further down, after register's.
     */
    public DeriveKeyResponse deriveKey(int cryptoObjectType, String[] uniqueIdentifiers, int derivationMethod, KMIPDerivationParameters derivationParameters, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException;
    public RegisterResponse register(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public DeriveKeyResponse deriveKey(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    /**
     * register receives the managed object itself in kmipObject, together with its int
     * object_type, templates and attributes. The session parameter is named session here but is
     * the same KMIPSessionContext.
     */
    public RegisterResponse register(int object_type, Name[] templates, KMIPAttribute[] attributes, KMIPManagedObject kmipObject, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public String revoke(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * revocationMessage and compromiseOccurenceTime are objects and may be null, while
     * revocationReason is an int.
     */
    public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage, Long compromiseOccurenceTime, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public int validate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * validate takes the certificate chain and the identifiers as lists plus an optional Long
     * validityDate, and returns an int.
     */
    public int validate(ArrayList<KMIPCertificate> certificateChain, ArrayList<String> uniqueIdentifiers, Long validityDate, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public GetAttributesResponse getAttributes(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * names lists the attribute names requested for uniqueIdentifier.
     */
    public GetAttributesResponse getAttributes(String uniqueIdentifier, ArrayList<String> names, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException;
    public GetAttributeListResponse getAttributeList(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public GetAttributeListResponse getAttributeList(String uid, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public AddAttributeResponse addAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public AddAttributeResponse addAttribute(String uniqueIdentifier, String attribName, KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public DeleteAttributeResponse deleteAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * attribIndex is an Integer and may be null; modifyAttribute likewise takes an Integer index
     * along with the new value.
     */
    public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, String attribName, Integer attribIndex, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ModifyAttributeResponse modifyAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, String attribName, Integer index, KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String activate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public String activate(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ObtainLeaseResponse obtainLease(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public ObtainLeaseResponse obtainLease(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public GetUsageAllocationResponse getUsageAllocation(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public GetUsageAllocationResponse getUsageAllocation(String uniqueIdentifier, Long currentCount, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * query has a six-flag form that adds extensionList and extensionMap after the four shared
     * flags, a four-flag form, and a byte[] form. Only the flag forms declare
     * KMIPPendingException.
     */
    public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo, boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo, boolean applicationNamespaces, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException;
    public QueryResponse query(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * notify and put have no byte[] form and do not declare KMIPPendingException. put returns a
     * KMIPPutResponse from the kmip payloads package instead of a response type from this package.
     */
    public void notify(String uniqueIdentifier, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    public KMIPPutResponse put(String uniqueIdentifier, int putFunction, String replacedUniqueIdentifier, KMIPManagedObject co, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException;
    /**
     * Maps a correlation value to an int and may throw KMIPPendingException.
     */
    public int getOperation(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension messageExtension) throws KMIPException, KMIPPendingException;
}
