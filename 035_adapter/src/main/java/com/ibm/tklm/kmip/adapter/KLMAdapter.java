/*
 * Turns each decoded KMIP batch item into a call on a pluggable service object, then turns the
 * service's result into the matching response payload. init loads the service class named by the
 * KMIPService property once, and every other method goes through that service, so init must run
 * first. A placeholder kept on the session context links items in one batch. Create, register,
 * locate and similar operations store the identifier they produce, and later items that omit an
 * identifier take it back through getUniqueIdentifier. Failures come out either as thrown
 * KMIPException variants or as KMIPErrorResponse payloads, and poll replays pending asynchronous
 * results through the same response builders the direct operations use.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPActivateRequest;
import com.ibm.tklm.kmip.payloads.KMIPActivateResponse;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPArchiveRequest;
import com.ibm.tklm.kmip.payloads.KMIPArchiveResponse;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCancelRequest;
import com.ibm.tklm.kmip.payloads.KMIPCancelResponse;
import com.ibm.tklm.kmip.payloads.KMIPCertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPCertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPCheckRequest;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPCreateKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPCreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateResponse;
import com.ibm.tklm.kmip.payloads.KMIPDeleteAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeleteAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPDeriveKeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeriveKeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPDestroyRequest;
import com.ibm.tklm.kmip.payloads.KMIPDestroyResponse;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributeListRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributeListResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributesRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributesResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetUsageAllocationRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetUsageAllocationResponse;
import com.ibm.tklm.kmip.payloads.KMIPLocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPLocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPModifyAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPModifyAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPNotifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPObtainLeaseRequest;
import com.ibm.tklm.kmip.payloads.KMIPObtainLeaseResponse;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPPollRequest;
import com.ibm.tklm.kmip.payloads.KMIPPutRequest;
import com.ibm.tklm.kmip.payloads.KMIPQueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPQueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPRecertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPRecoverRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecoverResponse;
import com.ibm.tklm.kmip.payloads.KMIPRegisterRequest;
import com.ibm.tklm.kmip.payloads.KMIPRegisterResponse;
import com.ibm.tklm.kmip.payloads.KMIPRekeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRekeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.payloads.KMIPRevokeRequest;
import com.ibm.tklm.kmip.payloads.KMIPRevokeResponse;
import com.ibm.tklm.kmip.payloads.KMIPValidateRequest;
import com.ibm.tklm.kmip.payloads.KMIPValidateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryResponse;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/*
 * Translates KMIP batch items into calls on the configured KMIP service and wraps the results in response payloads.
 */

public class KLMAdapter implements com.ibm.tklm.kmip.kmipadapter.KLMv11AdapterInterface {
	
	static private Logger logger = Logger.getLogger(KLMAdapter.class.getName());
	
	/**
	 * Message texts looked up by key, such as CTGKM1520E or CTGKM1509E, come from this resource
	 * built with the prefix shown. The KMIPInvalidValue texts come from Messages instead.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Set once by init and used by every request method. It stays null until init runs, so calling
	 * any other method first ends in a NullPointerException.
	 */
	private KMIPv11ServiceInterface service;

	@Override
	public void init(Properties properties) throws Exception {
		
		// The null check makes init effective once per adapter. A second call keeps the existing
		// service and ignores the new properties, including a different KMIPService class name.
		if (service == null) {
			// the service implementation class is taken from the KMIPService property
			service = (KMIPv11ServiceInterface) Class.forName(properties.getProperty("KMIPService")).newInstance();
			// The service receives the same properties object, so it is configured before any
			// request can reach it.
			service.init(properties);
		}
	}
	
	@Override
	public void startTransaction(KMIPSessionContext context) throws KMIPException {
		
		// Transaction bracketing is passed straight through; the adapter keeps no transaction
		// state of its own.
		service.startTransaction(context);
	}

	@Override
	public void endTransaction(KMIPSessionContext context, KMIPMessage responseMessage) throws KMIPException {
		
		service.endTransaction(context,responseMessage);
	}

	@Override
	public KMIPResponsePayload create(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		
		KMIPCreateRequest createRequest = (KMIPCreateRequest) batchItem.getPayload();
		int objectType = createRequest.getObjectType();
		Name[] templateNames = createRequest.getTemplateNames();
		KMIPAttribute[] attributes = createRequest.getAttributes();
		// The batch item's message extension is forwarded unchanged with every service call in
		// this class, and the adapter never reads it itself.
		CreateResponse createResponse = service.create(objectType,templateNames,attributes,context,batchItem.getMessageExtension());
		return createResponse(createResponse,context);
	}

	/**
	 * Shared by create and by poll's pending create branch, so a finished asynchronous create
	 * updates the placeholder the same way as a direct one. The identifier is stored only when the
	 * context allows it, so that later items in the batch that omit an identifier act on the new
	 * object.
	 */
	protected KMIPResponsePayload createResponse(CreateResponse createResponse, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		String uuid = createResponse.getUniqueIdentifier();
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid);
		}
		return new KMIPCreateResponse(createResponse.getObjectType(),uuid,createResponse.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload activate(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		
		String uuid = ((KMIPActivateRequest)batchItem.getPayload()).getUniqueIdentifier();
		// Resolving through getUniqueIdentifier means an activate without an identifier acts on
		// the placeholder object, for example the key created by an earlier item in the same
		// batch.
		uuid = getUniqueIdentifier(uuid,context);
		String resultUuid = service.activate(uuid, context, batchItem.getMessageExtension());
		return activateResponse(uuid,resultUuid);
	}

	/**
	 * requestUuid is null only when called from poll, where no identifier was sent, so any result
	 * is accepted. Otherwise the service must echo the requested identifier. Asking for A and
	 * getting back B yields an error payload with operation 18, the value poll routes to activate,
	 * and reason 256.
	 */
	protected KMIPResponsePayload activateResponse(String requestUuid, String resultUuid) throws KMIPException, KMIPPendingException {
		if (requestUuid == null || requestUuid.equals(resultUuid)) {
			return new KMIPActivateResponse(resultUuid);
		}
		else {
			return new KMIPErrorResponse(18,256,"Error activating cryptographic object");
		}
	}
	
	@Override
	public KMIPResponsePayload addAttribute(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPAddAttributeRequest...");
		KMIPAddAttributeRequest addAttrRequest = (KMIPAddAttributeRequest) batchItem.getPayload();
		
		String uuid = addAttrRequest.getUniqueIdentifier();
		// The identifier is resolved before the attribute checks. A batch item missing both an
		// identifier and a placeholder therefore fails on the identifier first, before its
		// attribute is looked at.
		uuid = getUniqueIdentifier(uuid,context);
		
		KMIPAttribute attr = addAttrRequest.getAttribute();
		String attrName = attr.getName();
		Integer attrIndex = attr.getIndex();
		KMIPAttributeValue attrValue = attr.getValue();
		
		if(attrName == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute name", " null"));
		}
		
		// An added attribute must not carry an index; one that does is thrown back with reason 7
		// and the TKLMAdapter.2 message.
		if(attrIndex != null) {
			throw new KMIPException(7, tpr.getString("TKLMAdapter.2"));
		}

		if(attrValue == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute Value", "null"));
		}

		AddAttributeResponse addAttrResp = service.addAttribute(uuid, attrName, attrValue, context, batchItem.getMessageExtension());
		return addAttributeResponse(addAttrResp);
	}

	/**
	 * Used by addAttribute and by poll's pending add-attribute branch. A null attribute from the
	 * service is thrown with reason 256 rather than returned as an error payload. checkParsed runs
	 * on the attribute before it is placed in the response.
	 */
	protected KMIPResponsePayload addAttributeResponse(AddAttributeResponse addAttrResp)
			throws KMIPException, KMIPPendingException {
		
		KMIPAttribute attr = addAttrResp.getAttribute();
		
		if(attr == null) {
			throw new KMIPException(256, tpr.getString("CTGKM1520E"));
		}
		
		attr.checkParsed();				
		
		return new KMIPAddAttributeResponse(addAttrResp.getUniqueIdentifier(),attr);
	}

	@Override
	public KMIPResponsePayload archive(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		String uuid = ((KMIPArchiveRequest)batchItem.getPayload()).getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
			
		if(uuid == null) {
			throw new KMIPException(7, tpr.getString("CTGKM1509E") + " uuid : " + "null");
		}
			
		String resultUuid =  service.archive(uuid, context, batchItem.getMessageExtension());
		return archiveResponse(uuid,resultUuid);
	}

	/**
	 * The test is the inverse of activateResponse's and gives the same outcomes. A mismatched
	 * identifier gives an error payload with operation 21, the value poll routes to archive. A
	 * null request identifier or an exact match gives the archive response.
	 */
	protected KMIPResponsePayload archiveResponse(String requestUuid, String resultUuid)
			throws KMIPException, KMIPPendingException {

		if (requestUuid != null && !requestUuid.equals(resultUuid)) {
			return new KMIPErrorResponse(21,256,tpr.getString("CTGKM1520E"));
		}
		else {
			return new KMIPArchiveResponse(resultUuid);
		}
	}

	@Override
	public KMIPResponsePayload cancel(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException {

		logger.debug("Processing KMIPCancelRequest");
		KMIPCancelRequest cancellationRequest = (KMIPCancelRequest) batchItem.getPayload();
		// The correlation value names an earlier asynchronous request. It and the service's
		// integer result are echoed into the response without any checks.
		byte[] requestId = cancellationRequest.getAsynchronousCorrelationValue();
		int cancellationResult = service.cancel(requestId,context,batchItem.getMessageExtension());
		return cancelResponse(requestId,cancellationResult);
	}

	protected KMIPResponsePayload cancelResponse(byte[] requestId, int cancellationResult) throws KMIPException {
		return new KMIPCancelResponse(requestId,cancellationResult);
	}

	@Override
	public KMIPResponsePayload certify(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		logger.debug("Processing KMIPCertifyRequest..");
				
		KMIPCertifyRequest certReq = (KMIPCertifyRequest) batchItem.getPayload();		
		
		String uuid = certReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		Name[] templateNames = certReq.getTemplateNames();
		KMIPAttribute[] attributes = certReq.getAttributes();		
		
		// The certificate request type is unboxed with intValue, so the request must carry one.
		// Template names and attributes go through unchanged.
		CertifyResponse resp = service.certify(uuid,certReq.getCertificateRequestType().intValue(),certReq.getCertificateRequest(),templateNames,attributes,context,batchItem.getMessageExtension());
		return certifyResponse(resp,context);
	}

	/**
	 * Shared with poll's pending certify branch. Like createResponse, it records the new
	 * certificate's identifier as the placeholder when the context allows it.
	 */
	protected KMIPResponsePayload certifyResponse(CertifyResponse response, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		String uuid = response.getUniqueIdentifier();
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid);
		}
		return new KMIPCertifyResponse(uuid,response.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload check(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException,
			KMIPCheckException {

		logger.debug("Processing KMIPCheckRequest...");
		KMIPCheckRequest checkRequest = (KMIPCheckRequest) batchItem.getPayload();

		String uuid = checkRequest.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);

		// Current count, usage mask and lease time are forwarded exactly as the request carries
		// them, nulls included.
		CheckResponse response = service.check(uuid,checkRequest.getCurrentCount(),checkRequest.getUsageMask(),checkRequest.getLeaseTime(),context,batchItem.getMessageExtension());
		return checkResponse(response,context);
	}

	/**
	 * A passing check yields a response holding only the identifier. A failing one clears the
	 * placeholder even when canUsePlaceholder is false. It then throws KMIPCheckException carrying
	 * the count, mask, lease time and message the service reported, so the caller can build the
	 * check-specific error reply.
	 */
	protected KMIPResponsePayload checkResponse(CheckResponse response, KMIPSessionContext context) throws KMIPException, KMIPPendingException, KMIPCheckException {
		
		if (response.isOK()) {
			return new KMIPCheckResponse(response.getUniqueIdentifier());
		}
		else {
			logger.error("Check failed");
			// the check failed, make sure the placeholder is not set
			context.setPlaceholder(null);
			throw new KMIPCheckException(response.getCurrentCount(),response.getUsageMask(),response.getLeaseTime(),response.getResultMessage());
		}
	}

	@Override
	public KMIPResponsePayload createKeyPair(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
				
		KMIPCreateKeyPairRequest createKPReq = (KMIPCreateKeyPairRequest) batchItem.getPayload();
		
		// no wrapping data is passed for the request as a whole
		KMIPKeyWrappingData keyWrappingData = null;
		
		Name[] commonTemplateNames = createKPReq.getCommonTemplateNames();
		Name[] privateKeyTemplateNames = createKPReq.getPrivateKeyTemplateNames();
		Name[] publicKeyTemplateNames = createKPReq.getPublicKeyTemplateNames();
		
		KMIPAttribute[] commonAttributes = createKPReq.getCommonAttributes();
		KMIPAttribute[] privateKeyAttributes = createKPReq.getPrivateKeyAttributes();
		KMIPAttribute[] publicKeyAttributes = createKPReq.getPublicKeyAttributes();

		// no extra attributes are passed, the lists stay empty
		ArrayList privateExtraAttributes = new ArrayList();
		ArrayList publicExtraAttributes = new ArrayList();
		
		// Templates and attributes go in the order common, private, public. The three groups share
		// types, so swapping two arguments would still compile and silently hand the private key's
		// settings to the public key or the reverse.
		CreateKeyPairResponse createKPResponse = service.createKeyPair(commonTemplateNames,commonAttributes,
																privateKeyTemplateNames,privateKeyAttributes,publicKeyTemplateNames,publicKeyAttributes,
																keyWrappingData,privateExtraAttributes,publicExtraAttributes,
																context,batchItem.getMessageExtension());
		return createKeyPairResponse(createKPResponse,context);
	}

	/**
	 * Both identifiers must be present, or the operation is thrown with reason 10 and the
	 * CTGKM1506E message. The private key's identifier, not the public key's, becomes the
	 * placeholder, so a following item without an identifier acts on the private key.
	 */
	protected KMIPResponsePayload createKeyPairResponse(CreateKeyPairResponse response, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		String uuid1 = response.getPrivateKeyUniqueIdentifier();
		String uuid2 = response.getPublicKeyUniqueIdentifier();
		if ((uuid1 == null) || (uuid2 == null)) {
			throw new KMIPException(10, tpr.getString("CTGKM1506E"));
		}
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid1);
		}
		return new KMIPCreateKeyPairResponse(uuid1,uuid2,response.getPrivateKeyChangedAttributes(),response.getPublicKeyChangedAttributes());
	}

	@Override
	public KMIPResponsePayload deleteAttribute(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPDeleteAttributeRequest...");
		KMIPDeleteAttributeRequest deleteAttrReq = (KMIPDeleteAttributeRequest) batchItem.getPayload();
		
		String uuid = deleteAttrReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		String attrName = deleteAttrReq.getAttributeName();
		Integer attrIndex = deleteAttrReq.getAttributeIndex();
		
		// A null attribute index is passed to the service unchanged.
		DeleteAttributeResponse delAttrResp = service.deleteAttribute(uuid,attrName,attrIndex,context,batchItem.getMessageExtension());
				
		KMIPAttribute attribute = delAttrResp.getAttribute();
		// A null attribute in the service result means nothing was reported deleted. The reply is
		// then an error payload that reuses the batch item's own operation number with reason 256,
		// instead of an exception.
		if (attribute != null) {
			attribute.checkParsed();				
			return new KMIPDeleteAttributeResponse(delAttrResp.getUniqueIdentifier(),attribute);
		}
		return new KMIPErrorResponse(batchItem.getOperation(),256,"Attribute(s) could not be deleted");
	}
	
	@Override
	public KMIPResponsePayload deriveKey(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		KMIPDeriveKeyRequest deriveKeyRequest = (KMIPDeriveKeyRequest) batchItem.getPayload();
		
		int objectType = deriveKeyRequest.getObjectType();
		String[] uuids = deriveKeyRequest.getUniqueIdentifiers();
		int method = deriveKeyRequest.getDerivationMethod();
		KMIPDerivationParameters derivationParams = deriveKeyRequest.getDerivationParameters();
		Name[] templateNames = deriveKeyRequest.getTemplateNames();
		KMIPAttribute[] attributes = deriveKeyRequest.getAttributes();
		
		// The source identifiers are taken as an array and are not resolved through the
		// placeholder, so a derive request must name its sources itself. Only the derived object's
		// identifier is then stored as the placeholder.
		DeriveKeyResponse response  = service.deriveKey(objectType, uuids, method, derivationParams, templateNames, attributes, context, batchItem.getMessageExtension());
		String uuid = response.getUniqueIdentifier();
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid);
		}
		return new KMIPDeriveKeyResponse(uuid,response.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload destroy(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		KMIPDestroyRequest destroyRequest = (KMIPDestroyRequest) batchItem.getPayload();
		
		String uuid = destroyRequest.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		String outcomeUuid = service.destroy(uuid,context,batchItem.getMessageExtension());
		
		// uuid cannot be null here because getUniqueIdentifier either returns a value or throws.
		// Any service result other than the requested identifier is reported as an error payload
		// with reason 1.
		if (uuid.equals(outcomeUuid)) {
			return new KMIPDestroyResponse(uuid);
		}
		else {
			return new KMIPErrorResponse(batchItem.getOperation(),1,"No cryptographic object found with the given unique identifier");
		}
	}


	@Override
	public KMIPResponsePayload discoverVersions(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		// The client's version list goes to the service, and the list it returns is wrapped as is;
		// raw ArrayLists are used in both directions.
		ArrayList clientVersions = ((KMIPv11DiscoverVersionsRequest)batchItem.getPayload()).getProtocolVersions();
		ArrayList versions = service.discoverVersions(clientVersions,context,batchItem.getMessageExtension());
		return new KMIPv11DiscoverVersionsResponse(versions);
	}

	@Override
	public KMIPResponsePayload get(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
	
		KMIPGetRequest getRequest = (KMIPGetRequest) batchItem.getPayload();

		String uuid = getRequest.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		// Key format type, compression type and wrapping specification are forwarded from the
		// request for the service to apply when producing the object.
		KMIPManagedObject atomicObject = service.get(uuid,getRequest.getKeyFormatType(),getRequest.getKeyCompressionType(),getRequest.getKeyWrappingSpecification(),context,batchItem.getMessageExtension());
		
		// The identifier check runs first but only when an object came back. A returned object
		// whose identifier differs from the request is thrown with TKLMAdapter.4. No object at all
		// is thrown with TKLMAdapter.3, both with reason 256.
		if (atomicObject != null && !uuid.equals(atomicObject.getUniqueIdentifier())) {
			throw new KMIPException(256, tpr.getString("TKLMAdapter.4"));
		}
		
		if (atomicObject == null) {
			throw new KMIPException(256, tpr.getString("TKLMAdapter.3"));
		}
		return new KMIPGetResponse(atomicObject.getObjectType(),uuid,atomicObject);
	}

	@Override
	public KMIPResponsePayload getAttributes(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPGetAttributesRequest...");
		KMIPGetAttributesRequest getAttributesRequest = (KMIPGetAttributesRequest) batchItem.getPayload();
		
		String uuid = getAttributesRequest.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);

		ArrayList attributeNames = getAttributesRequest.getAttributeNames();
		
		// A null or empty name list is passed unchanged, and the returned attributes are wrapped
		// without any filtering here.
		GetAttributesResponse getAttrResp = service.getAttributes(uuid,attributeNames,context,batchItem.getMessageExtension());
				
		return new KMIPGetAttributesResponse(getAttrResp.getUniqueIdentifier(),getAttrResp.getAttributes());
	}

	@Override
	public KMIPResponsePayload getAttributeList(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPGetAttributeListRequest");
		KMIPGetAttributeListRequest getAttrListReq = (KMIPGetAttributeListRequest) batchItem.getPayload();
		
		String uuid = getAttrListReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		GetAttributeListResponse getAttrListResp = service.getAttributeList(uuid,context,batchItem.getMessageExtension());
				
		ArrayList attrNames = getAttrListResp.getAttributeNames();
		
		// A null or empty list is treated like a missing object: the reply is an error payload
		// with reason 1 and the batch item's operation, not an empty list response.
		if(attrNames == null || attrNames.size() == 0) {
			return new KMIPErrorResponse(batchItem.getOperation(),1,"No attributes found");
		}
		return new KMIPGetAttributeListResponse(getAttrListResp.getUniqueIdentifier(),attrNames);
	}

	@Override
	public KMIPResponsePayload getUsageAllocation(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPGetUsageAllocationRequest");
		KMIPGetUsageAllocationRequest usgAllocRequest = (KMIPGetUsageAllocationRequest) batchItem.getPayload();
		
		String uuid = usgAllocRequest.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		
		Integer currentCount = usgAllocRequest.getCurrentCount();
		
		// The current count goes to the service, but only the identifier from its result goes into
		// the response.
		GetUsageAllocationResponse usgAllocResp = service.getUsageAllocation(uuid,currentCount,context,batchItem.getMessageExtension());
		
		return new KMIPGetUsageAllocationResponse(usgAllocResp.getUniqueIdentifier());
	}

	@Override
	public KMIPResponsePayload locate(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

	
		KMIPLocateRequest locateRequest = (KMIPLocateRequest) batchItem.getPayload();
		
		Integer maxItems = locateRequest.getMaximumItems();
		Integer storageStatusMask = locateRequest.getStorageStatusMask();
		// Only version 1.1 locate requests carry an object group member value; for any other
		// locate request it stays null.
		Integer objectGroupMember = null;
		if (locateRequest instanceof KMIPv11LocateRequest) {
			objectGroupMember = ((KMIPv11LocateRequest) locateRequest).getObjectGroupMember();
		}
		
		String[] uids = service.locate(maxItems,storageStatusMask,objectGroupMember,locateRequest.getAttributes(),context,batchItem.getMessageExtension());
		
		// The placeholder is set only when the match is unambiguous: exactly one identifier came
		// back, or several came back when the client asked for at most one. For example, three
		// results with maxItems 1 store the first. Three results with no limit clear it, and a
		// null or empty result clears it. Clearing replaces any identifier left by an earlier
		// item.
		if (context.canUsePlaceholder()) {
			if (uids != null &&
					((uids.length > 1 && maxItems != null && maxItems.intValue() == 1) ||
					  (uids.length == 1))) {
				context.setPlaceholder(uids[0]);	
			 }
			 else {
				 context.setPlaceholder(null);
			 }
		}
		
		return new KMIPLocateResponse(uids);
	}

	@Override
	public KMIPResponsePayload modifyAttribute(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPModifyAttributeRequest...");
		KMIPModifyAttributeRequest modifyAttrReq = (KMIPModifyAttributeRequest) batchItem.getPayload();
		
		String uuid = modifyAttrReq.getUniqueIdentifier();		
		uuid = getUniqueIdentifier(uuid,context);
		
		// Unlike addAttribute, an index is allowed here and is passed to the service with the name
		// and value.
		KMIPAttribute attr = modifyAttrReq.getAttribute();
		String attrName = attr.getName();
		Integer attrIndex = attr.getIndex();
		KMIPAttributeValue attrValue = attr.getValue();
		
		if(attrName == null) {
			throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute name : null");
		}
		
		if(attrValue == null) {
			throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute value : null");
		}
		
		// getAttribute is called directly on the service result, so the service must return a
		// response object even when it has no attribute to report.
		KMIPAttribute resultAttribute = service.modifyAttribute(uuid,attrName,attrIndex,attrValue,context,batchItem.getMessageExtension()).getAttribute();
		
		// The response echoes the requested identifier rather than one taken from the service
		// result. A null attribute becomes an error payload with reason 256.
		if (resultAttribute != null) {
			resultAttribute.checkParsed();
			return new KMIPModifyAttributeResponse(uuid,resultAttribute);
		}
		else {
			return new KMIPErrorResponse(batchItem.getOperation(),256,tpr.getString("CTGKM1520E"));
		}
	}

	@Override
	public KMIPResponsePayload obtainLease(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		String uuid = ((KMIPObtainLeaseRequest)batchItem.getPayload()).getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);

		if(uuid == null) {
			throw new KMIPException(7, tpr.getString("CTGKM1509E") + " uuid : " + "null");
		}
		
		logger.debug("processing KMIPObtainLeaseRequest");
		
		// A result without a last changed date is answered with an error payload using reason 256
		// and the CTGKP3033E message instead of a lease response.
		ObtainLeaseResponse obtLeaseResponse = service.obtainLease(uuid,context,batchItem.getMessageExtension());
		Long lastChangedDate = obtLeaseResponse.getLastChangedDate();
		if (lastChangedDate == null) {
			return new KMIPErrorResponse(batchItem.getOperation(), 256,Messages.getString("Messages.CTGKP3033E"));
		}
		
		return new KMIPObtainLeaseResponse(obtLeaseResponse.getUniqueIdentifier(),obtLeaseResponse.getLeaseTime(),lastChangedDate);
	}

	@Override
	public KMIPResponsePayload poll(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPCheckException {
	
		// Poll works in two steps. The correlation value is first mapped to the operation number
		// of the pending request. The service is then asked for that operation's result by the
		// same value.
		byte[] protocolCorrelationValue = ((KMIPPollRequest)batchItem.getPayload()).getAsynchronousCorrelationValue();
		int operation;
		try {
			operation = service.getOperation(protocolCorrelationValue,context,batchItem.getMessageExtension());
		}
		catch(Exception ex) {
			// Lookup failures become error payloads instead of thrown exceptions. A KMIPException
			// keeps its own reason and message; any other exception becomes reason 256 with a
			// fixed text.
			if (ex instanceof KMIPException) {
				return new KMIPErrorResponse(batchItem.getOperation(), ((KMIPException)ex).getResultReason(), ((KMIPException)ex).getResultMessage());	
			} else {
				return new KMIPErrorResponse(batchItem.getOperation(), 256, "No pending operation with given asynchronous correlation value found");
			}
		}
		// fetch the result of the pending operation and build the response for that operation
		try {
			// Each case hands the stored result to the same builder the direct operation uses
			// where one exists, so placeholder updates and identifier checks match. Locate,
			// archive and recover build their responses directly, so poll makes no placeholder
			// change or identifier comparison for them. Activate passes a null request identifier
			// because a poll carries none.
			switch (operation) {
			case 1:	
				CreateResponse resp = service.create(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return createResponse(resp,context);
			case 2:
				CreateKeyPairResponse resp2 = service.createKeyPair(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return createKeyPairResponse(resp2,context);
			case 6:
				CertifyResponse resp3 = service.certify(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return certifyResponse(resp3,context);
			case 8:
				String[] identifiers = service.locate(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return new KMIPLocateResponse(identifiers);
			case 9:
				CheckResponse resp4 = service.check(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return checkResponse(resp4,context);
			case 13:
				AddAttributeResponse resp5 = service.addAttribute(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return addAttributeResponse(resp5);
			case 18:
				String activatedUuid = service.activate(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return activateResponse(null,activatedUuid);
			case 21:				
				String archivedUuid = service.archive(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return new KMIPArchiveResponse(archivedUuid);
			case 22:
				String recoveredUuid = service.recover(protocolCorrelationValue,context,batchItem.getMessageExtension());
				return new KMIPRecoverResponse(recoveredUuid);	
			// Any other operation number is answered with an error payload tagged with that
			// operation and reason 5.
			default:
				return new KMIPErrorResponse(operation, 5, "Asynchronous requests not supported for given operation");
			}
		}
		catch(KMIPPendingException ex) {
			// A result that is still pending is returned as a pending response built from the
			// exception, not rethrown and not turned into an error.
			return new KMIPPendingResponse(ex);
		}

	}

	@Override
	public KMIPResponsePayload query(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPQueryRequest...");
		
		KMIPQueryRequest queryRequest = (KMIPQueryRequest) batchItem.getPayload();
		// Extension list and map flags exist only on version 1.1 and 1.2 requests. For any other
		// query request they stay false, and both false values go to the service.
		boolean queryExtensionList = false;
		boolean queryExtensionMap = false;
		boolean v11Response = false;
		boolean v12Response = false;
		
		// The v11 test runs first, so a request that is an instance of both classes is answered in
		// the 1.1 form.
		if (queryRequest instanceof KMIPv11QueryRequest) {
			KMIPv11QueryRequest q11Request = (KMIPv11QueryRequest) queryRequest;
			v11Response = true;
			queryExtensionList = q11Request.queryExtensionList();
			queryExtensionMap = q11Request.queryExtensionMap();			
		} else if (queryRequest instanceof KMIPv12QueryRequest) {
			KMIPv12QueryRequest q12Request = (KMIPv12QueryRequest) queryRequest;
			v12Response = true;
			queryExtensionList = q12Request.queryExtensionList();
			queryExtensionMap = q12Request.queryExtensionMap();
		}
		
		QueryResponse qresp = service.query(queryRequest.queryOperations(), queryRequest.queryObjects(), queryRequest.queryServerInformation(),
										queryRequest.queryApplicationNamespaces(), queryExtensionList,queryExtensionMap, context,batchItem.getMessageExtension());
		// The reply matches the request version. 1.2 gets extension information plus a null final
		// argument, and 1.1 gets extension information. Any other request gets neither, and its
		// operation list is trimmed by filterTo10Ops.
		if (v12Response) {
			return new KMIPv12QueryResponse(
					qresp.getOperation(),
					qresp.getObjectType(),
					qresp.getVendorIdentification(),
					qresp.getServerInformation(),
					qresp.getApplicationNamespaces(),
					qresp.getExtensionInformation(),
					null);
		}
		else if (v11Response) {					
			return new KMIPv11QueryResponse(
					qresp.getOperation(),
					qresp.getObjectType(),
					qresp.getVendorIdentification(),
					qresp.getServerInformation(),
					qresp.getApplicationNamespaces(),
					qresp.getExtensionInformation());
		}
		else {
			return new KMIPQueryResponse(filterTo10Ops(qresp.getOperation()),
					qresp.getObjectType(),
					qresp.getVendorIdentification(),
					qresp.getServerInformation(),
					qresp.getApplicationNamespaces());
		}
	}
	
	/**
	 * Keeps operation numbers from 1 through 28 (0x01 to 0x1C) in their original order and drops
	 * all others, duplicates included as they come. For example, {1, 8, 29, 31} gives {1, 8}. A
	 * null array gives null, and an empty array gives an empty one.
	 */
	private int[] filterTo10Ops(int[] operationsArray) {
		
		int[] result = null;
		
		if (operationsArray != null) {
			
			// The initial capacity is the input length, the most the filtered list can ever hold.
			ArrayList ops = new ArrayList(operationsArray.length);
			
			for (int i = 0; i < operationsArray.length; i++) {
				if (operationsArray[i] >= 0x01 && operationsArray[i] <= 0x1C) {
					ops.add(operationsArray[i]);
				}
			}
			result = new int[ops.size()];
			for (int i = 0; i < result.length; i++) {
				// The raw list holds Integers boxed when added above, so each is cast back and
				// unboxed into the int array.
				result[i] = (Integer) ops.get(i);
			}
		}
		return result;
	}

	@Override
	public KMIPResponsePayload recertify(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("Processing KMIPRecertifyRequest..");
		
		KMIPRecertifyRequest recReq =  (KMIPRecertifyRequest) batchItem.getPayload();
		
		String uuid = recReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);

		// The offset may be null and is passed through unchanged with the certificate request,
		// templates and attributes.
		Integer offset = recReq.getOffset();
		Name[] templateNames = recReq.getTemplateNames();
		KMIPAttribute[] attributes = recReq.getAttributes();
		
		RecertifyResponse response = service.recertify(uuid,recReq.getCertificateRequestType().intValue(),recReq.getCertificateRequest(),offset,templateNames,attributes,
				context,batchItem.getMessageExtension());
		
		return recertifyResponse(response,context);
	}

	/**
	 * Records the renewed certificate's identifier as the placeholder when allowed, as
	 * createResponse does for created objects.
	 */
	protected KMIPResponsePayload recertifyResponse(RecertifyResponse response, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		String uuid = response.getUniqueIdentifier();
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid);
		}
		return new KMIPRecertifyResponse(uuid,response.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload recover(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPRecoverRequest...");
		String uuid = ((KMIPRecoverRequest)batchItem.getPayload()).getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		String outcome = service.recover(uuid, context, batchItem.getMessageExtension());
		// The service must return exactly the requested identifier. Anything else, null included,
		// becomes an error payload with reason 256.
		if (uuid.equals(outcome)) {
			return new KMIPRecoverResponse(uuid);
		}
		return new KMIPErrorResponse(batchItem.getOperation(), 256,"Unique Identifier of recovered object does not match the one requested");
	}

	@Override
	public KMIPResponsePayload register(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		logger.debug("processing KMIPRegisterRequest...");
		KMIPRegisterRequest registerRequest = (KMIPRegisterRequest)batchItem.getPayload();
		Name[] templateNames = registerRequest.getTemplateNames();
		KMIPAttribute[] attributes = registerRequest.getAttributes();
		KMIPManagedObject mobj = registerRequest.getManagedObject();
		// The object type is unboxed with intValue, so a register request must include one. The
		// managed object, templates and attributes go to the service together.
		RegisterResponse response = service.register(registerRequest.getObjectType().intValue(),templateNames,attributes,mobj,context,batchItem.getMessageExtension());
		String uuid = response.getUniqueIdentifier();
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(uuid);
		}
		return new KMIPRegisterResponse(uuid,response.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload rekey(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		KMIPRekeyRequest rekeyReq = (KMIPRekeyRequest) batchItem.getPayload();
		String uuid = rekeyReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		Integer offset = rekeyReq.getOffset();
		Name[] templateNames = rekeyReq.getTemplateNames();
		KMIPAttribute[] attributes = rekeyReq.getAttributes();
		
		RekeyResponse response = service.rekey(uuid,offset,templateNames,attributes,context,batchItem.getMessageExtension());
		
		logger.debug("KLMAdapter.rekey response is\n" + response.toString());

		String resultUuid = response.getUniqueIdentifier();
		
		// A rekey without a new identifier is thrown with reason 10. Otherwise the placeholder
		// moves to the new key's identifier, not the one named in the request.
		if (resultUuid == null) {
			throw new KMIPException(10, tpr.getString("CTGKM1506E"));
		}
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(resultUuid);
		}
		return new KMIPRekeyResponse(resultUuid,response.getChangedAttributes());
	}

	@Override
	public KMIPResponsePayload rekeyKeyPair(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {

		KMIPv11RekeyKeyPairRequest rekeyKPReq = (KMIPv11RekeyKeyPairRequest) batchItem.getPayload();
		String uuid = rekeyKPReq.getPrivateKeyUniqueIdentifier();
		// Only the private key identifier is resolved from the request or the placeholder; the
		// public key of the pair is not named in this call.
		uuid = getUniqueIdentifier(uuid,context);
		Integer offset = rekeyKPReq.getOffset();
		Name[] commonTemplateNames = rekeyKPReq.getCommonTemplateNames();		
		Name[] privateKeyTemplateNames = rekeyKPReq.getPrivateKeyTemplateNames();
		Name[] publicKeyTemplateNames = rekeyKPReq.getPublicKeyTemplateNames();
		KMIPAttribute[] commonAttributes = rekeyKPReq.getCommonAttributes();
		KMIPAttribute[] privateKeyAttributes = rekeyKPReq.getPrivateKeyAttributes();
		KMIPAttribute[] publicKeyAttributes = rekeyKPReq.getPublicKeyAttributes();
		// no extra attributes are passed, the lists stay empty
		ArrayList privateExtraAttributes = new ArrayList();
		ArrayList publicExtraAttributes = new ArrayList();
		
		// The argument groups follow createKeyPair's order, but no wrapping data is passed, and
		// the private key identifier and offset come first.
		RekeyKeyPairResponse response = service.rekeyKeyPair(uuid,offset,
															commonTemplateNames,commonAttributes,
															privateKeyTemplateNames,privateKeyAttributes,
															publicKeyTemplateNames,publicKeyAttributes,
															privateExtraAttributes,publicExtraAttributes,
															context,batchItem.getMessageExtension());
		
		return createRekeyPairResponse(response,context);
	}

	/**
	 * Both halves must be present, or the operation is thrown with reason 10. As in
	 * createKeyPairResponse, the private key's identifier becomes the placeholder.
	 */
	protected KMIPResponsePayload createRekeyPairResponse(RekeyKeyPairResponse response, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		String privateKeyUuid  = response.getPrivateKeyUniqueIdentifier();
		String publicKeyUuid = response.getPublicKeyUniqueIdentifier();
		if ((privateKeyUuid == null) || (publicKeyUuid == null)) {
			throw new KMIPException(10, "Internal server error re-keying key pair");
		}
		if (context.canUsePlaceholder()) {
			context.setPlaceholder(privateKeyUuid);
		}
		return new KMIPv11RekeyKeyPairResponse(privateKeyUuid,publicKeyUuid,
							response.getPrivateKeyChangedAttributes(),response.getPublicKeyChangedAttributes());
	}

	@Override
	public KMIPResponsePayload revoke(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		
		logger.debug("Processing KMIPRevokeRequest..");
		KMIPRevokeRequest revokeReq = (KMIPRevokeRequest) batchItem.getPayload();
		String uuid = revokeReq.getUniqueIdentifier();
		uuid = getUniqueIdentifier(uuid,context);
		// The revocation reason code is unboxed, so a revoke request must carry it. The reason
		// message and compromise date are passed as they are, nulls included.
		String outcomeUuid = service.revoke(uuid,revokeReq.getRevocationReasonCode().intValue(),revokeReq.getRevocationReasonMessage(),
															revokeReq.getCompromiseOccurrenceDate(),context,batchItem.getMessageExtension());		
		// A null result is thrown with reason 1 and CTGKM1511E. Any non-null identifier is
		// accepted, even one that differs from the request.
		if(outcomeUuid != null) {
			return new KMIPRevokeResponse(outcomeUuid);			
		}
		else {
			throw new KMIPException(1,tpr.getString("CTGKM1511E"));
		}
	}

	@Override
	public KMIPResponsePayload validate(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		
		logger.debug("Processing KMIPValidateRequest...");
		KMIPValidateRequest request = (KMIPValidateRequest) batchItem.getPayload();		
		// Certificates, identifiers and validity date go to the service unchanged, and its result
		// is wrapped without any check.
		return new KMIPValidateResponse(service.validate(request.getCertificates(),
													request.getUniqueIdentifiers(), request.getValidityDate(), context,batchItem.getMessageExtension()));
	}

	@Override
	public KMIPResponsePayload notify(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException {

	    logger.debug("Processing KMIPNotifyRequest...");
		KMIPNotifyRequest request = (KMIPNotifyRequest) batchItem.getPayload();
		// The identifier is passed exactly as the request gives it; notify does not resolve it
		// through the placeholder.
		service.notify(request.getUniqueIdentifier(),
						 request.getAttributes(),
						 context,batchItem.getMessageExtension());
		// no response
		return null;
	}

	@Override
	public KMIPResponsePayload put(KMIPBatchItem batchItem, KMIPSessionContext context) throws KMIPException {
	
	    logger.debug("Processing KMIPPutRequest...");
		KMIPPutRequest request = (KMIPPutRequest) batchItem.getPayload();
		// As with notify, the identifiers go straight to the service without a placeholder lookup,
		// and the caller receives null instead of a payload.
		service.put(request.getUniqueIdentifier(),
					  request.getPutFunction(),
					  request.getReplacedUniqueIdentifier(),
					  request.getManagedObject(),
					  request.getAttributes(),
					  context,batchItem.getMessageExtension());
		// no response
		return null;
	}
	
	/**
	 * Resolves the target identifier for a batch item. An explicit identifier is returned
	 * unchanged, and a null one is replaced by the context's placeholder. The
	 * override.invalid.to.notfound entry is read on every call, even when an identifier is
	 * present. It only chooses the reason code when no identifier can be found.
	 */
	protected String getUniqueIdentifier(String uuid, final KMIPSessionContext context) throws KMIPException, KMIPPendingException {
		// This default survives when the config read throws one of the three caught exceptions,
		// whose handlers only print the stack trace. If the read returns null, the variable
		// becomes null.
		String enableDefaultDelete = "false";
		try {
			
			Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
			 
			final ConfigService config = ServiceFactory.getConfigService();
			
			// The config read runs as the server subject through the security context manager, not
			// as the calling client.
			enableDefaultDelete = (String) ContextManagerFactory.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<Object>() {
				@Override
				public Object run() throws Exception {
				  try {
					return config.getConfigEntry(null, "override.invalid.to.notfound", null);
				  } catch (Exception e) {
				    logger.debug(e.getMessage());
				    throw e;
				  }
				 }
			});
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
		} catch (WSSecurityException e) {
			e.printStackTrace();
		} catch (KLMException e) {
			e.printStackTrace();
		}
		
		if (uuid == null) {	
			uuid = context.getPlaceholder();
			
			// With the value true, a missing identifier is thrown with reason 1 and NOT_FOUND. Any
			// other non-empty value throws reason 7 with the invalid value message. For a null or
			// empty value, the check below gives the same reason 7 result.
			if(enableDefaultDelete!=null && enableDefaultDelete.length()>0) {
				if(enableDefaultDelete.equals("true")) {
					if(uuid == null) {
						throw new KMIPException(1, "NOT_FOUND");
					}
				}else {
					if(uuid == null) {
						throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1")," uuid", " null"));
					}
				}
			}
			
			// Past this point the returned identifier is never null, which is why callers such as
			// destroy and recover can call equals on it directly.
			if(uuid == null) {
				throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1")," uuid", " null"));
			}
		}	
		return uuid;
	}
}
