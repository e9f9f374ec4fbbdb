/*
 * Bridges parsed KMIP batch items to a key-management service. Each handler casts the batch item's
 * payload to the request type it expects, pulls out the request fields and calls the service
 * object with the session context and the item's message extension. It then wraps the result in
 * the response payload class that matches the request's protocol version. The service object is
 * created by class name in init and stored under one reference per interface level it implements,
 * so init must run before any handler. Handlers share state through the session context
 * placeholder: when the context allows it, operations that create or find objects record an
 * identifier there, and getUniqueIdentifier substitutes it when a later request omits its unique
 * identifier. The protected and private response builders are reused by poll to finish operations
 * that were pending.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.Hashv12Response;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.MACVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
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
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.parser.KMIPv14DecryptRequest;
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
import com.ibm.tklm.kmip.payloads.KMIPMACRequest;
import com.ibm.tklm.kmip.payloads.KMIPMACResponse;
import com.ibm.tklm.kmip.payloads.KMIPMACVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPMACVerifyResponse;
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
import com.ibm.tklm.kmip.payloads.KMIPRNGRetrieveRequest;
import com.ibm.tklm.kmip.payloads.KMIPRNGRetrieveResponse;
import com.ibm.tklm.kmip.payloads.KMIPRNGSeedRequest;
import com.ibm.tklm.kmip.payloads.KMIPRNGSeedResponse;
import com.ibm.tklm.kmip.payloads.KMIPRecertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPRecoverRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecoverResponse;
import com.ibm.tklm.kmip.payloads.KMIPRegisterRequest;
import com.ibm.tklm.kmip.payloads.KMIPRegisterResponse;
import com.ibm.tklm.kmip.payloads.KMIPRekeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRekeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPRequestPayload;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.payloads.KMIPRevokeRequest;
import com.ibm.tklm.kmip.payloads.KMIPRevokeResponse;
import com.ibm.tklm.kmip.payloads.KMIPSignRequest;
import com.ibm.tklm.kmip.payloads.KMIPSignResponse;
import com.ibm.tklm.kmip.payloads.KMIPSignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPSignatureVerifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPValidateRequest;
import com.ibm.tklm.kmip.payloads.KMIPValidateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12DecryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12DecryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12EncryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12HashRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12HashResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13EncryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13HashRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13HashResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13LocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13MACRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13MACResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13SignRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13SignResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13SignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13SignatureVerifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14EncryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14SignRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14SignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14SignatureVerifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20AddAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20AddAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20DeleteAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20DeleteAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20DeriveKeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20DeriveKeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributeListRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributeListResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributesRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributesResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20LocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20ModifyAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20ModifyAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RecertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RecertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RegisterRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RegisterResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Request handlers take a batch item and a session context, while the protected and private
 * builders take a service result, which lets poll reuse several builders for pending operations
 * that later complete.
 */
public class KLMAdapter implements com.ibm.tklm.kmip.kmipadapter.KLMv11AdapterInterface {

    /**
     * Logger named after this class; its debug output covers the chosen service class and the
     * entry to most handlers.
     */
    private static Logger logger = Logger.getLogger(KLMAdapter.class.getName());
    /**
     * Looks up message text by key for exceptions and error responses; other messages come from
     * Messages.getString instead.
     */
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
    private KMIPv11ServiceInterface v11service;
    /**
     * Each versioned reference is set by init only when the loaded object implements that
     * interface level, and stays null otherwise. Handlers that call one of them need a service of
     * that level, for example encrypt through v12service or get with a wrap type through
     * v14service.
     */
    private KMIPv12ServiceInterface v12service;
    private KMIPv13ServiceInterface v13service;
    private KMIPv14ServiceInterface v14service;
    private KMIPv20ServiceInterface v20service;
    /**
     * Reference that most handlers call; init assigns it in every branch, so after a successful
     * init it points at the loaded object.
     */
    private KMIPv11ServiceInterface service;

    /**
     * Each KLMAdapter keeps its own flag. Once this instance has finished init, a later init on
     * it returns at once. It then loads no class and keeps the service fields already set.
     */
    private boolean serviceChosen = false;

    /**
     * Loads the service class named by the KMIPService property, instantiates it, assigns it to
     * the service field of every interface level it implements, then hands the same properties to
     * the service's own init. Any exception, including a ClassCastException from those
     * assignments, is logged at debug level and rethrown unchanged.
     */
    public void init(Properties props) throws Exception {
        Class<?> c = null;

        try {
            if (!serviceChosen) {

                // A missing property gives Class.forName a null name, which fails with an
                // exception that the catch below logs and rethrows.
                String name = props.getProperty("KMIPService");
                logger.debug("KMIPService name requested = "+name);
                c = Class.forName(name);
                // Class.newInstance needs an accessible no-argument constructor; the single
                // instance created here is the one shared by every field assigned below.
                Object o = c.newInstance();

                // The checks run from the highest level down, so the first match wins. Each branch
                // also casts the object to every lower interface, which only succeeds if the
                // object implements those too. An object that matches none of the higher levels
                // falls to the last branch, which requires it to implement
                // KMIPv11ServiceInterface.
                if (o instanceof KMIPv20ServiceInterface) {
                    v20service = (KMIPv20ServiceInterface) o;
                    v14service = (KMIPv14ServiceInterface) o;
                    v13service = (KMIPv13ServiceInterface) o;
                    v12service = (KMIPv12ServiceInterface) o;
                    v11service = (KMIPv11ServiceInterface) o;
                    service = (KMIPv11ServiceInterface) o;

                } else if (o instanceof KMIPv14ServiceInterface) {
                    v14service = (KMIPv14ServiceInterface) o;
                    v13service = (KMIPv13ServiceInterface) o;
                    v12service = (KMIPv12ServiceInterface) o;
                    v11service = (KMIPv11ServiceInterface) o;
                    service = (KMIPv11ServiceInterface) o;

                } else if (o instanceof KMIPv13ServiceInterface) {
                    v13service = (KMIPv13ServiceInterface) o;
                    v12service = (KMIPv12ServiceInterface) o;
                    v11service = (KMIPv11ServiceInterface) o;
                    service = (KMIPv11ServiceInterface) o;

                } else if (o instanceof KMIPv12ServiceInterface) {
                    v12service = (KMIPv12ServiceInterface) o;
                    v11service = (KMIPv11ServiceInterface) o;
                    service = (KMIPv11ServiceInterface) o;

                } else {
                    v11service = (KMIPv11ServiceInterface) o;
                    service = (KMIPv11ServiceInterface) o;

                }

                // delegate the config
                service.init(props);

                serviceChosen = true;
            }
        } catch (Exception e) {
        	// The exception is only logged at debug level before being rethrown, so the caller
        	// decides how a failed load is reported.
        	logger.debug(e);
            throw e;
        }
        
        // c stays null when serviceChosen was already true, so a repeated init logs null rather
        // than the class actually in use.
        logger.debug("KMIPService = "+((c==null)?"null":c.getCanonicalName()));
    }

    @Override
    public void startTransaction(KMIPSessionContext context) throws KMIPException {
        // Transaction start and end are passed to the service without checks; service is null
        // until init has assigned it, so transactions can only begin after init.
        service.startTransaction(context);
    }

    @Override
    public void endTransaction(KMIPSessionContext context, KMIPMessage response) throws KMIPException {
        service.endTransaction(context, response);
    }

    @Override
    public KMIPResponsePayload create(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        // The payload is cast to the common request type so the branch below can choose between
        // the v2.0 and older request classes by instanceof. A payload of neither kind fails the
        // cast in the else branch with ClassCastException.
        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload rsp;

        // The v2.0 request carries no template names, so null is passed in their place; both
        // branches make the same service.create call and differ only in the response builder.
        if (request instanceof KMIPv20CreateRequest) {
            KMIPv20CreateRequest v20req = (KMIPv20CreateRequest) request;
            int objectType = v20req.getObjectType();
            KMIPAttribute[] attributes = v20req.getAttributes();
            rsp = createv20Response(service.create(objectType, null, attributes, context, bi.getMessageExtension()), context);

        } else {
            KMIPCreateRequest req = (KMIPCreateRequest) request;
            int objectType = req.getObjectType();
            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();
            rsp = createResponse(service.create(objectType, templates, attributes, context, bi.getMessageExtension()), context);
        }

        return rsp;
    }
    
    /**
     * Records the new object's identifier as placeholder when the context allows it, then returns
     * a v2.0 response holding just the object type and identifier, without the changed attributes
     * the older response carries.
     */
    protected KMIPResponsePayload createv20Response(CreateResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
    	
    	String id = res.getUniqueIdentifier();
            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(id);
            }    	
            return new KMIPv20CreateResponse(res.getObjectType(), id);
    }
    

    /**
     * Also used by poll for a completed pending create; besides the type and identifier it passes
     * back the attributes the service reports as changed.
     */
    protected KMIPResponsePayload createResponse(CreateResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

    	String id = res.getUniqueIdentifier(); 
        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(id);
        }

        return new KMIPCreateResponse(res.getObjectType(), id, res.getChangedAttributes());
    }

    @Override
    public KMIPResponsePayload activate(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPActivateRequest req = (KMIPActivateRequest) bi.getPayload();
        // The identifier may come from the placeholder when the request leaves it out. That
        // resolved value is both sent to the service and compared by activateResponse against what
        // the service returns.
        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
        return activateResponse(uuid, service.activate(uuid, context, bi.getMessageExtension()));

    }

    /**
     * Returns an error response instead of throwing when the service activates a different
     * identifier than requested. Poll passes null as the requested identifier, which skips the
     * comparison and accepts the returned value.
     */
    protected KMIPResponsePayload activateResponse(String requestedUniqueIdentifier, String activatedUniqueIdentifier)
            throws KMIPException, KMIPPendingException {

        if (requestedUniqueIdentifier != null && !requestedUniqueIdentifier.equals(activatedUniqueIdentifier)) {
            // The first argument here is the same value that the poll switch routes to activate.
            return (new KMIPErrorResponse(18, 256, "Error activating cryptographic object"));
        }

        return new KMIPActivateResponse(activatedUniqueIdentifier);
    }

    @Override
    public KMIPResponsePayload addAttribute(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPAddAttributeRequest...");

        // Both protocol branches resolve the identifier the same way and apply the same three
        // checks; they differ in the request class read and in how the response is built.
        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();

        if (request instanceof KMIPv20AddAttributeRequest) {

            KMIPv20AddAttributeRequest req = (KMIPv20AddAttributeRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute attr = req.getAttribute();
            String name = attr.getName();
            Integer index = attr.getIndex();
            KMIPAttributeValue value = attr.getValue();

            // A missing name or value, or a present index, ends the request with an exception
            // before the service is called. The service therefore only sees a named, valued
            // attribute with no index.
            if (name == null) {
                throw new KMIPException(7,
                        MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute name", " null"));
            }
            if (index != null) {
                throw new KMIPException(7, tpr.getString("TKLMAdapter.2"));
            }
            if (value == null) {
                throw new KMIPException(7,
                        MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute Value", "null"));

            }

            // The v2.0 response carries only the identifier from the service result. The attribute
            // itself is not echoed, and the null-attribute check of addAttributeResponse is not
            // applied on this path.
            return new KMIPv20AddAttributeResponse(
            		service.addAttribute(uuid, name, value, context, bi.getMessageExtension()).getUniqueIdentifier()
            		);

        } else {

            KMIPAddAttributeRequest req = (KMIPAddAttributeRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute attr = req.getAttribute();
            String name = attr.getName();
            Integer index = attr.getIndex();
            KMIPAttributeValue value = attr.getValue();

            if (name == null) {
                throw new KMIPException(7,
                        MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute name", " null"));
            }
            if (index != null) {
                throw new KMIPException(7, tpr.getString("TKLMAdapter.2"));
            }
            if (value == null) {
                throw new KMIPException(7,
                        MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " attribute Value", "null"));
            }

            // The older protocol goes through addAttributeResponse, which also requires the
            // service to return the stored attribute.
            return addAttributeResponse(service.addAttribute(uuid, name, value, context, bi.getMessageExtension()));
        }
    }

    /**
     * Shared with poll for a completed pending add. A result without an attribute raises an
     * exception rather than producing an error response.
     */
    protected KMIPResponsePayload addAttributeResponse(AddAttributeResponse res)
            throws KMIPException, KMIPPendingException {

        KMIPAttribute newAttribute = res.getAttribute();

        if (newAttribute == null) {
            throw new KMIPException(256, tpr.getString("CTGKM1520E"));
        }

        newAttribute.checkParsed();

        return new KMIPAddAttributeResponse(res.getUniqueIdentifier(), newAttribute);
    }

    @Override
    public KMIPResponsePayload archive(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPArchiveRequest req = (KMIPArchiveRequest) bi.getPayload();

        // The resolved identifier goes to the service and then to archiveResponse for comparison
        // against the identifier the service reports.
        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        if (uuid == null) {
            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " uuid : null");
        }

        return archiveResponse(uuid, service.archive(uuid, context, bi.getMessageExtension()));
    }

    /**
     * Mirrors activateResponse: a mismatch between the requested and archived identifiers yields
     * an error response, and a null requested value skips the comparison. Poll's archive case
     * builds its response directly and does not come through here.
     */
    protected KMIPResponsePayload archiveResponse(String requestedUniqueIdentifier, String archivedUniqueIdentifier)
            throws KMIPException, KMIPPendingException {

        if (requestedUniqueIdentifier != null && !requestedUniqueIdentifier.equals(archivedUniqueIdentifier)) {
            return (new KMIPErrorResponse(21, 256, tpr.getString("CTGKM1520E")));
        }

        return new KMIPArchiveResponse(archivedUniqueIdentifier);
    }

    @Override
    public KMIPResponsePayload cancel(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException {

        logger.debug("Processing KMIPCancelRequest");

        KMIPCancelRequest req = (KMIPCancelRequest) bi.getPayload();

        // The correlation value from the request is both passed to the service and echoed in the
        // response, next to the integer result the service returns.
        return cancelResponse(req.getAsynchronousCorrelationValue(),
                service.cancel(req.getAsynchronousCorrelationValue(), context, bi.getMessageExtension()));
    }

    protected KMIPResponsePayload cancelResponse(byte[] asynchCorrelationValue, int cancellationResult)
            throws KMIPException {

        return new KMIPCancelResponse(asynchCorrelationValue, cancellationResult);
    }

    @Override
    public KMIPResponsePayload certify(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("Processing KMIPCertifyRequest..");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        // The v2.0 branch builds its response inline, with no templates and no changed attributes,
        // but records the certificate identifier as placeholder the same way certifyResponse does.
        if (request instanceof KMIPv20CertifyRequest) {
            KMIPv20CertifyRequest req = (KMIPv20CertifyRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute[] attributes = req.getAttributes();
            CertifyResponse res = service.certify(uuid, req.getCertificateRequestType(), req.getCertificateRequest(),
                    null, attributes, context, bi.getMessageExtension());
            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(res.getUniqueIdentifier());
            }
            response = new KMIPv20CertifyResponse(res.getUniqueIdentifier());

        } else {
            KMIPCertifyRequest req = (KMIPCertifyRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();

            // The older branch passes template names and returns through certifyResponse, which
            // poll also uses for a completed pending certify.
            response = certifyResponse(
                    service.certify(uuid, req.getCertificateRequestType(), req.getCertificateRequest(),
                            templates, attributes, context, bi.getMessageExtension()),
                    context);
        }
        return response;
    }

    protected KMIPResponsePayload certifyResponse(CertifyResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        String certificateID = res.getUniqueIdentifier();
        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(certificateID);
        }

        return new KMIPCertifyResponse(certificateID, res.getChangedAttributes());
    }

    @Override
    public KMIPResponsePayload check(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException, KMIPCheckException {

        logger.debug("Processing KMIPCheckRequest...");
        KMIPCheckRequest req = (KMIPCheckRequest) bi.getPayload();
        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        // The current count, usage mask and lease time from the request go to the service
        // unchanged. Whether the check passed is decided from the returned object in
        // checkResponse.
        return checkResponse(
                service.check(uuid, req.getCurrentCount(), req.getUsageMask(), req.getLeaseTime(), context, bi.getMessageExtension()),
                context);
    }

    /**
     * A failed check is not turned into an error payload here. Instead it throws
     * KMIPCheckException carrying the count, mask, lease time and message that the service
     * reported.
     */
    protected KMIPResponsePayload checkResponse(CheckResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException, KMIPCheckException {

        if (!res.isOK()) {
            logger.error("Check failed");
            // Clears the placeholder without asking canUsePlaceholder. A later batch item that
            // omits its identifier then gets an exception from getUniqueIdentifier rather than the
            // checked object, unless another item sets the placeholder again first.
            context.setPlaceholder(null);
            throw new KMIPCheckException(res.getCurrentCount(), res.getUsageMask(), res.getLeaseTime(),
                    res.getResultMessage());
        }

        return new KMIPCheckResponse(res.getUniqueIdentifier());
    }

    @Override
    public KMIPResponsePayload createKeyPair(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload rsp;

        // v2.0 requests have no template names, so nulls take their place in the three template
        // positions of the shared createKeyPair call.
        if (request instanceof KMIPv20CreateKeyPairRequest) {
            KMIPv20CreateKeyPairRequest req = (KMIPv20CreateKeyPairRequest) request;
            // Neither request version supplies key wrapping data; both branches pass null.
            KMIPKeyWrappingData wrapperData = null;

            KMIPAttribute[] commonAttributes = req.getCommonAttributes();
            KMIPAttribute[] privateAttributes = req.getPrivateKeyAttributes();
            KMIPAttribute[] publicAttributes = req.getPublicKeyAttributes();
            
            // Fresh empty lists are passed on each call. The v2.0 response ignores changed
            // attributes, and the older response reads them from the returned object rather than
            // from these lists.
            ArrayList<KMIPAttribute> changedPrivate = new ArrayList<KMIPAttribute>(); 
            ArrayList<KMIPAttribute> changedPublic = new ArrayList<KMIPAttribute>(); 
  
            CreateKeyPairResponse res = service.createKeyPair(null, commonAttributes, null, privateAttributes, null, publicAttributes, wrapperData, changedPrivate, changedPublic, context, bi.getMessageExtension());
            rsp = createv20KeyPairResponse(res, context);

        } else {
            KMIPCreateKeyPairRequest req = (KMIPCreateKeyPairRequest) request;
            KMIPKeyWrappingData wrapperData = null;
            
            Name[] commonTemplates = req.getCommonTemplateNames();
            Name[] privateTemplates = req.getPrivateKeyTemplateNames();
            Name[] publicTemplates = req.getPublicKeyTemplateNames();
            KMIPAttribute[] commonAttributes = req.getCommonAttributes();
            KMIPAttribute[] privateAttributes = req.getPrivateKeyAttributes();
            KMIPAttribute[] publicAttributes = req.getPublicKeyAttributes();
            ArrayList<KMIPAttribute> changedPrivate = new ArrayList<KMIPAttribute>();
            ArrayList<KMIPAttribute> changedPublic = new ArrayList<KMIPAttribute>();

            rsp = createKeyPairResponse(
                    service.createKeyPair(commonTemplates, commonAttributes, privateTemplates, privateAttributes,
                            publicTemplates, publicAttributes, wrapperData, changedPrivate, changedPublic, context, bi.getMessageExtension()),
                    context);
        }

        return rsp;
     }    

    /**
     * Same identifier checks and placeholder rule as createKeyPairResponse, but the v2.0 response
     * carries only the two identifiers.
     */
    private KMIPResponsePayload createv20KeyPairResponse(CreateKeyPairResponse res, KMIPSessionContext context) 
            throws KMIPException {

        String privateKeyUniqueIdentifier = res.getPrivateKeyUniqueIdentifier();
        String publicKeyUniqueIdentifier = res.getPublicKeyUniqueIdentifier();

        // Both identifiers must be present; a service result missing either one becomes an
        // exception rather than a partial response.
        if (privateKeyUniqueIdentifier == null || publicKeyUniqueIdentifier == null) {
            throw new KMIPException(10, tpr.getString("CTGKM1506E"));
        }

        // The private key's identifier is the one recorded as placeholder, so a following item
        // that omits its identifier acts on the private key.
        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(privateKeyUniqueIdentifier);
        }
        return new KMIPv20CreateKeyPairResponse(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier);
    }
    
    /**
     * Used by the older createKeyPair branch and by poll for a completed pending key pair
     * creation.
     */
    protected KMIPResponsePayload createKeyPairResponse(CreateKeyPairResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        String privateKeyUniqueIdentifier = res.getPrivateKeyUniqueIdentifier();
        String publicKeyUniqueIdentifier = res.getPublicKeyUniqueIdentifier();

        if (privateKeyUniqueIdentifier == null || publicKeyUniqueIdentifier == null) {
            throw new KMIPException(10, tpr.getString("CTGKM1506E"));
        }

        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(privateKeyUniqueIdentifier);
        }
        return new KMIPCreateKeyPairResponse(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier,
                res.getPrivateKeyChangedAttributes(), res.getPublicKeyChangedAttributes());
    }

    @Override
    public KMIPResponsePayload deleteAttribute(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPDeleteAttributeRequest...");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();

        // v2.0 delete goes to v20service, so the loaded service must implement
        // KMIPv20ServiceInterface. It identifies the attribute by a current attribute value and a
        // name rather than by a name and index.
        if (request instanceof KMIPv20DeleteAttributeRequest) {
            KMIPv20DeleteAttributeRequest req = (KMIPv20DeleteAttributeRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute currAttr = req.getCurrentAttribute();
            String attrName = req.getAttributeName();
            DeleteAttributeResponse res = v20service.deleteAttribute(uuid, currAttr, attrName, context, bi.getMessageExtension());            
            KMIPAttribute deletedAttribute = res.getAttribute();
            // A null deleted attribute produces an error response tied to the batch item's own
            // operation rather than an exception; on success the v2.0 reply carries just the
            // identifier.
            if (deletedAttribute != null) {
                deletedAttribute.checkParsed();
                return new KMIPv20DeleteAttributeResponse(res.getUniqueIdentifier());
            } else {
                return new KMIPErrorResponse(bi.getOperation(), 256,
                        "Attribute(s) could not be deleted");
            }

        } else {
            KMIPDeleteAttributeRequest req = (KMIPDeleteAttributeRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            String name = req.getAttributeName();
            // The index may be null and is passed through as is; what a null index selects is left
            // to the service.
            Integer index = req.getAttributeIndex();

            DeleteAttributeResponse res = service.deleteAttribute(uuid, name, index, context, bi.getMessageExtension());

            KMIPAttribute deletedAttribute = res.getAttribute();
            if (deletedAttribute != null) {
                deletedAttribute.checkParsed();
                return new KMIPDeleteAttributeResponse(res.getUniqueIdentifier(), deletedAttribute);
            } else {
                return new KMIPErrorResponse(bi.getOperation(), 256,
                        "Attribute(s) could not be deleted");
            }
        }
    }

    @Override
    public KMIPResponsePayload deriveKey(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        // Both branches read the same fields except templates, which v2.0 replaces with null. Both
        // record the derived object's identifier as placeholder when the context allows.
        if (request instanceof KMIPv20DeriveKeyRequest) {
            KMIPv20DeriveKeyRequest req = (KMIPv20DeriveKeyRequest) request;
            int objectType = req.getObjectType();
            String[] uuids = req.getUniqueIdentifiers();
            int derivationMethod = req.getDerivationMethod();
            KMIPDerivationParameters derivationParams = req.getDerivationParameters();
            KMIPAttribute[] attributes = req.getAttributes();

            DeriveKeyResponse res = service.deriveKey(objectType, uuids, derivationMethod, derivationParams, null, attributes, context, bi.getMessageExtension());
            String id = res.getUniqueIdentifier();
            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(id);
            }
            response = new KMIPv20DeriveKeyResponse(id);

        } else {
            KMIPDeriveKeyRequest req = (KMIPDeriveKeyRequest) request;

            int objectType = req.getObjectType();
            String[] uuids = req.getUniqueIdentifiers();
            int derivationMethod = req.getDerivationMethod();
            KMIPDerivationParameters derivationParams = req.getDerivationParameters();
            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();

            DeriveKeyResponse res = service.deriveKey(objectType, uuids, derivationMethod, derivationParams, templates, attributes, context, bi.getMessageExtension());
            String id = res.getUniqueIdentifier();
            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(id);
            }
            // Only the older response carries the changed attributes reported by the service.
            response = new KMIPDeriveKeyResponse(id, res.getChangedAttributes());
        }

        return response;
    }

    @Override
    public KMIPResponsePayload destroy(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPDestroyRequest req = (KMIPDestroyRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        // getUniqueIdentifier never returns null, so equals is called on a non-null value. A
        // different or null return from the service gives an error response instead of an
        // exception.
        String returned = service.destroy(uuid, context, bi.getMessageExtension());

        if (uuid.equals(returned)) {
            return new KMIPDestroyResponse(uuid);

        } else {
            return new KMIPErrorResponse(bi.getOperation(), 1,
                    "No cryptographic object found with the given unique identifier");

        }
    }

    @Override
    public KMIPResponsePayload discoverVersions(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
        // The client's list of protocol versions goes to the service, and the list the service
        // returns becomes the response payload.
        KMIPv11DiscoverVersionsRequest req = (KMIPv11DiscoverVersionsRequest) bi.getPayload();

        ArrayList<KMIPProtocolVersion> versions = req.getProtocolVersions();

        return new KMIPv11DiscoverVersionsResponse(service.discoverVersions(versions, context, bi.getMessageExtension()));
    }

    @Override
    public KMIPResponsePayload get(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPGetRequest req = (KMIPGetRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        KMIPManagedObject co = null;
        
        // A request that names a key wrap type is sent to v14service, the only call here that
        // takes that argument, so it needs a service of at least the v1.4 level. Otherwise the
        // shared service call without the wrap type is used.
        if (req.getKeyWrapType() != null) {
        	co = v14service.get(uuid, req.getKeyFormatType(), req.getKeyCompressionType(), req.getKeyWrapType(), req.getKeyWrappingSpecification(), context, bi.getMessageExtension());
        } else {
        	co = service.get(uuid, req.getKeyFormatType(), req.getKeyCompressionType(), req.getKeyWrappingSpecification(), context, bi.getMessageExtension());
        }         
        
        // A null object and an object whose identifier differs from the requested one are both
        // raised as exceptions, not as error responses.
        if (co == null) {
            throw new KMIPException(256, tpr.getString("TKLMAdapter.3"));
        }

        if (!uuid.equals(co.getUniqueIdentifier())) {
            throw new KMIPException(256, tpr.getString("TKLMAdapter.4"));
        }

        // The response uses the requested identifier, which the check above has just shown to
        // equal the object's own.
        return new KMIPGetResponse(co.getObjectType(), uuid, co);
    }

    @Override
    public KMIPResponsePayload getAttributes(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPGetAttributesRequest...");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        // Both protocol versions make the same service.getAttributes call with the requested
        // names; only the response class wrapping the returned identifier and attributes differs.
        if (request instanceof KMIPv20GetAttributesRequest) {
            KMIPv20GetAttributesRequest req = (KMIPv20GetAttributesRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            ArrayList<String> attributeNames = req.getAttributeNames();
            GetAttributesResponse res =
                service.getAttributes(uuid, attributeNames, context,
                        bi.getMessageExtension());
            response =
                new KMIPv20GetAttributesResponse(res.getUniqueIdentifier(),
                        res.getAttributes());            
        } else {

            KMIPGetAttributesRequest req = (KMIPGetAttributesRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            ArrayList<String> attributeNames = req.getAttributeNames();

            GetAttributesResponse res =
            service.getAttributes(uuid, attributeNames, context,
                    bi.getMessageExtension());
        
            response = new KMIPGetAttributesResponse(res.getUniqueIdentifier(), res.getAttributes());        
        }
        
        return response;  
    }            

    @Override
    public KMIPResponsePayload getAttributeList(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPGetAttributeListRequest");
        
        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        if (request instanceof KMIPv20GetAttributeListRequest) {

            KMIPv20GetAttributeListRequest req = (KMIPv20GetAttributeListRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

            GetAttributeListResponse res = service.getAttributeList(uuid, context, bi.getMessageExtension());

            ArrayList<String> attributeList = res.getAttributeNames();

            // A null or empty attribute name list is reported as an error response rather than as
            // an empty list; the older branch below applies the same rule.
            if (attributeList != null && attributeList.size() != 0) {
                response = new KMIPv20GetAttributeListResponse(res.getUniqueIdentifier(), attributeList);
            } else {
                response = new KMIPErrorResponse(bi.getOperation(), 1, "No attributes found");
            }

            
            
        } else {

            KMIPGetAttributeListRequest req = (KMIPGetAttributeListRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

            GetAttributeListResponse res = service.getAttributeList(uuid, context, bi.getMessageExtension());

            ArrayList<String> attributeList = res.getAttributeNames();

            if (attributeList != null && attributeList.size() != 0) {
                response = new KMIPGetAttributeListResponse(res.getUniqueIdentifier(), attributeList);
            } else {
                response = new KMIPErrorResponse(bi.getOperation(), 1, "No attributes found");
            }            
        }

        return response;        
    }

    @Override
    public KMIPResponsePayload getUsageAllocation(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPGetUsageAllocationRequest");

        KMIPGetUsageAllocationRequest req = (KMIPGetUsageAllocationRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        // The current count is passed to the service; the reply carries only the identifier the
        // service returns.
        GetUsageAllocationResponse res = service.getUsageAllocation(uuid, req.getCurrentCount(), context, bi.getMessageExtension());

        return new KMIPGetUsageAllocationResponse(res.getUniqueIdentifier());
    }

    @Override
    public KMIPResponsePayload locate(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
        logger.debug("processing KMIPLocate");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload rsp = null;

        if (request instanceof KMIPv20LocateRequest) {
            KMIPv20LocateRequest req = (KMIPv20LocateRequest) request;

            // The object group member is read from the v2.0 request directly. locatedItems stays
            // null unless the offset path below fills it.
            Integer maxItems = req.getMaximumItems();
            Integer storageStatusMask = req.getStorageStatusMask();
            Integer objectGroupMember = req.getObjectGroupMember();
            Integer locatedItems = null;
            String[] uuids = null;

            // When the client gives an offset, the search goes through v13service, which fills a
            // LocateResponsev13 passed in rather than returning a value. That object supplies both
            // the identifiers and the located item count.
            if (req.getOffsetItems() != null) {

                LocateResponsev13 resp = new LocateResponsev13();
                v13service.locate(resp, maxItems, storageStatusMask, objectGroupMember, req.getAttributes(), req.getOffsetItems(), context, bi.getMessageExtension());
                uuids = resp.getUuids();
                locatedItems = resp.getLocatedItems();

            } else {
                // Without an offset, the shared locate call returns the identifiers directly and
                // no located item count is reported.
                uuids = service.locate(maxItems, storageStatusMask, objectGroupMember, req.getAttributes(), context, bi.getMessageExtension());
            }

            // The placeholder becomes the first identifier when exactly one object is found, or
            // when several are found and the client asked for at most one item; otherwise it is
            // cleared. For example, three matches with maximum items 1 set the first, three
            // matches with maximum items 5 or none clear it, and a null or empty result clears it.
            if (context.canUsePlaceholder()) {
                if (!(uuids != null
                        && ((uuids.length > 1 && maxItems != null && maxItems.intValue() == 1)
                                || uuids.length == 1))) {
                	context.setPlaceholder(null);

                } else {
                	context.setPlaceholder(uuids[0]);
                }

            }
            rsp = new KMIPv20LocateResponse(uuids, locatedItems);

        } else {

            KMIPLocateRequest req = (KMIPLocateRequest) request;

            Integer maxItems = req.getMaximumItems();
            Integer storageStatusMask = req.getStorageStatusMask();
            Integer objectGroupMember = null;
            String[] uuids = null;

            // Only the v1.1 request class carries an object group member here; other request
            // classes leave it null.
            if (req instanceof KMIPv11LocateRequest) {
                objectGroupMember = ((KMIPv11LocateRequest) req).getObjectGroupMember();
            }

            // The offset path needs both a v1.3 request and a service object of the concrete
            // KMIPv13Service class. If either test fails, the offset is not used and the plain
            // locate runs.
            if (req instanceof KMIPv13LocateRequest && service instanceof KMIPv13Service) {
                LocateResponsev13 resp = new LocateResponsev13();
                ((KMIPv13Service) service).locate(resp, maxItems, storageStatusMask, objectGroupMember, req.getAttributes(), ((KMIPv13LocateRequest) req).getOffsetItems(), context, bi.getMessageExtension());
                // The response is built here from the filled result, and uuids is copied out only
                // for the placeholder rule below.
                rsp = new KMIPv13LocateResponse(resp.getUuids(), resp.getLocatedItems());
                uuids = resp.getUuids();

            } else {
                uuids = service.locate(maxItems, storageStatusMask, objectGroupMember, req.getAttributes(), context, bi.getMessageExtension());
                rsp = new KMIPLocateResponse(uuids);
            }
            // Same placeholder rule as in the v2.0 branch, applied after either path.
            if (context.canUsePlaceholder()) {
                if (!(uuids != null
                        && ((uuids.length > 1 && maxItems != null && maxItems.intValue() == 1)
                                || uuids.length == 1))) {
                	context.setPlaceholder(null);

                } else {
                	context.setPlaceholder(uuids[0]);
                }

            }

        }

        return rsp;
    }

    @Override
    public KMIPResponsePayload modifyAttribute(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPModifyAttributeRequest...");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;
        KMIPAttribute modifiedAttribute = null;

        // v2.0 modify passes both the current and the new attribute to v20service. Only a missing
        // new attribute is rejected before the call; a null current attribute is passed through.
        if (request instanceof KMIPv20ModifyAttributeRequest) {
            KMIPv20ModifyAttributeRequest req = (KMIPv20ModifyAttributeRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute currAttr = req.getCurrentAttribute();
            KMIPAttribute newAttr = req.getNewAttribute();

            if (newAttr == null) {
                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute value : null");
            }

            ModifyAttributeResponse res = v20service.modifyAttribute(uuid, currAttr, newAttr, context, bi.getMessageExtension());            
            modifiedAttribute = res.getAttribute();            
            if (modifiedAttribute != null) {
                modifiedAttribute.checkParsed();
                // The reply uses the requested identifier rather than one from the service result;
                // a null modified attribute yields an error response instead.
                response = new KMIPv20ModifyAttributeResponse(uuid);
            } else {
                response = new KMIPErrorResponse(bi.getOperation(), 256, tpr.getString("CTGKM1520E"));
            }

        } else {
            KMIPModifyAttributeRequest req = (KMIPModifyAttributeRequest) request;
            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            KMIPAttribute attr = req.getAttribute();
            String name = attr.getName();
            Integer index = attr.getIndex();
            KMIPAttributeValue value = attr.getValue();
            // The older path rejects a missing name or value but, unlike addAttribute, accepts an
            // index, which may be null, and passes it to the service.
            if (name == null) {
                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute name : null");

            }
            if (value == null) {
                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " attribute value : null");
            }
            ModifyAttributeResponse res = service.modifyAttribute(uuid, name, index, value, context, bi.getMessageExtension());
            modifiedAttribute = res.getAttribute();            
            if (modifiedAttribute != null) {
                modifiedAttribute.checkParsed();
                response = new KMIPModifyAttributeResponse(uuid, modifiedAttribute);
            } else {
                response = new KMIPErrorResponse(bi.getOperation(), 256, tpr.getString("CTGKM1520E"));
            }
        }

        return response;

    }

    @Override
    public KMIPResponsePayload obtainLease(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPObtainLeaseRequest req = (KMIPObtainLeaseRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        if (uuid == null) {
            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " uuid : null");
        }

        logger.debug("processing KMIPObtainLeaseRequest");

        ObtainLeaseResponse res = service.obtainLease(uuid, context, bi.getMessageExtension());

        Long lastChangedDate = res.getLastChangedDate();

        // The reply needs a last-changed date. Without one, the service result is turned into an
        // error response; otherwise the lease time is passed on as reported.
        if (lastChangedDate == null) {
            return new KMIPErrorResponse(bi.getOperation(), 256,
                    Messages.getString("Messages.CTGKP3033E"));
        }

        return new KMIPObtainLeaseResponse(res.getUniqueIdentifier(), res.getLeaseTime(), lastChangedDate);
    }

    @Override
    public KMIPResponsePayload poll(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPCheckException {

        KMIPPollRequest req = (KMIPPollRequest) bi.getPayload();
        // Poll works in two stages. It first asks the service which operation the correlation
        // value belongs to, then asks the service for that operation's result under the same
        // value.
        byte[] asynchCorrValue = req.getAsynchronousCorrelationValue();

        int operation;

        /*
         * First, find the operation and confirm the async correlation value. If
         * correlation value is found to be invalid, return early since an error
         * will be returned anyway
         */
        try {
            operation = service.getOperation(asynchCorrValue, context, bi.getMessageExtension());

        } catch (Exception e) {
            // A KMIPException keeps its own reason and message; any other exception becomes an
            // error with a fixed not-found message. Either way poll returns a payload and does not
            // throw at this stage.
            if (e instanceof KMIPException) {
                return new KMIPErrorResponse(bi.getOperation(), ((KMIPException) e).getResultReason(),
                        ((KMIPException) e).getResultMessage());
            } else {
                return new KMIPErrorResponse(bi.getOperation(), 256,
                        "No pending operation with given asynchronous correlation value found");
            }
        }

        /* If we got this far, then the correlation value was valid */
        try {

            int o = operation;
            KMIPErrorResponse response;

            // For Create, CreateKeyPair, Certify, Locate, Check, AddAttr,
            // Activate, Archive and Recover return on complete, otherwise
            // just return an error message.
            switch (o) {
                // Each supported case reuses the builder the direct handler uses, so a completed
                // pending operation gets the non-v2.0 response form with the same placeholder and
                // identifier checks. For example, case 2 goes through createKeyPairResponse and
                // its check that both key identifiers exist.
                case 1:
                    return createResponse(service.create(asynchCorrValue, context, bi.getMessageExtension()), context);

                case 2:
                    return createKeyPairResponse(service.createKeyPair(asynchCorrValue, context, bi.getMessageExtension()),
                            context);

                case 6:
                    return certifyResponse(service.certify(asynchCorrValue, context, bi.getMessageExtension()), context);

                // Unlike the direct locate handler, a completed locate neither touches the
                // placeholder nor reports a located item count.
                case 8: {
                    String[] uuids = service.locate(asynchCorrValue, context, bi.getMessageExtension());
                    return new KMIPLocateResponse(uuids);
                }
                // A failed check throws KMIPCheckException out of poll, because only
                // KMIPPendingException is caught below.
                case 9:
                    return checkResponse(service.check(asynchCorrValue, context, bi.getMessageExtension()), context);

                case 13:
                    return addAttributeResponse(service.addAttribute(asynchCorrValue, context, bi.getMessageExtension()));


                case 18:
                    // Null as the requested identifier makes activateResponse skip its comparison,
                    // since only the correlation value is known here.
                    return activateResponse(null, service.activate(asynchCorrValue, context, bi.getMessageExtension()));

                // Archive and recover results are wrapped directly, without the identifier
                // comparisons that their direct handlers make.
                case 21: {
                    String archiveUuid = service.archive(asynchCorrValue, context, bi.getMessageExtension());
                    return new KMIPArchiveResponse(archiveUuid);
                }
                case 22: {
                    String uuid = service.recover(asynchCorrValue, context, bi.getMessageExtension());
                    return new KMIPRecoverResponse(uuid);

                }
                default:
                    // Other operations get an error response whose first argument is the pending
                    // operation's code found above, not the batch item's operation.
                    response = new KMIPErrorResponse(operation, 5, "Asynchronous requests not supported for given operation");
                    break;
            }

            return response;

        } catch (KMIPPendingException p) {
            // A KMIPPendingException from any case is turned into a pending response payload
            // instead of propagating to the caller.
            return new KMIPPendingResponse(p);
        }
    }

    @Override
    public KMIPResponsePayload query(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPQueryRequest...");

        KMIPQueryRequest req = (KMIPQueryRequest) bi.getPayload();

        // These flags collect the optional query items; each stays false unless the request class
        // of the matching protocol level supplies a value.
        boolean extensionList = false;
        boolean extensionMap = false;
        boolean attestationType = false;
        boolean profileInformation = false;
        boolean rngs = false;
        boolean validations = false;
        boolean capabilities = false;
        boolean clientRegMethods = false;

        boolean v11 = false;
        boolean v12 = false;
        boolean v13 = false;
        boolean v14 = false;

        // The four instanceof tests are separate ifs, not a chain, so a request class that matches
        // several levels sets every matching version flag. When the request also matches v1.3,
        // that block rewrites the five flags the v1.4 block set.
        if (req instanceof KMIPv14QueryRequest) {
            KMIPv14QueryRequest v14Req = (KMIPv14QueryRequest) req;
            v14 = true;
            profileInformation = v14Req.queryProfileInformation();
            capabilities = v14Req.queryCapabilities();
            rngs = v14Req.queryRngs();
            validations = v14Req.queryValidations();
            clientRegMethods = v14Req.queryClientRegistrationMethods();
        }

        if (req instanceof KMIPv13QueryRequest) {
            KMIPv13QueryRequest v13Req = (KMIPv13QueryRequest) req;
            v13 = true;
            profileInformation = v13Req.queryProfileInformation();
            capabilities = v13Req.queryCapabilities();
            rngs = v13Req.queryRngs();
            validations = v13Req.queryValidations();
            clientRegMethods = v13Req.queryClientRegistrationMethods();
        }

        if (req instanceof KMIPv12QueryRequest) {
            KMIPv12QueryRequest v12Req = (KMIPv12QueryRequest) req;
            v12 = true;
            attestationType = v12Req.queryAttestationType();
        }

        if (req instanceof KMIPv11QueryRequest) {
            KMIPv11QueryRequest v11Req = (KMIPv11QueryRequest) req;
            v11 = true;
            extensionList = v11Req.queryExtensionList();
            extensionMap = v11Req.queryExtensionMap();
        }

        QueryResponsev14 res;

        // A v1.4 request is answered entirely from v14service and returns here; all other requests
        // fall through to the v1.3 path.
        res = new QueryResponsev14();
        if (v14 && res instanceof QueryResponsev14) {
        	v14service.query(res, req.queryOperations(), req.queryObjects(), req.queryServerInformation(), req.queryApplicationNamespaces(), extensionList, extensionMap, rngs, validations, attestationType, profileInformation, capabilities, clientRegMethods, context, bi.getMessageExtension());
            QueryResponsev14 resv14 = res;
            return new KMIPv14QueryResponse(resv14.getOperation(), resv14.getObjectType(), resv14.getVendorIdentification(), resv14.getServerInformation(), resv14.getApplicationNamespaces(), resv14.getExtensionInformation(), resv14.getAttestationTypes(), resv14.getRngParameters(), resv14.getValidationInformation(), resv14.getProfileInformation(), resv14.getCapabilityInformation(), resv14.getClientRegistrationMethods());
        }

        // Every request that is not v1.4, including the plainest query, is filled by v13service,
        // so that reference must be set for any such query. The response class is then chosen by
        // the highest version flag set.
        QueryResponsev13 res13 = new QueryResponsev13();

        v13service.query(res13, req.queryOperations(), req.queryObjects(), req.queryServerInformation(), req.queryApplicationNamespaces(), extensionList, extensionMap, rngs, validations, attestationType, profileInformation, capabilities, clientRegMethods, context, bi.getMessageExtension());

        if (v13 && res13 instanceof QueryResponsev13) {

            QueryResponsev13 resv13 = res13;
            return new KMIPv13QueryResponse(resv13.getOperation(), resv13.getObjectType(), resv13.getVendorIdentification(), resv13.getServerInformation(), resv13.getApplicationNamespaces(), resv13.getExtensionInformation(), resv13.getAttestationTypes(), resv13.getRngParameters(), resv13.getValidationInformation(), resv13.getProfileInformation(), resv13.getCapabilityInformation(), resv13.getClientRegistrationMethods());

        } else if (v12) {
            // The v1.3 result object is reused through its QueryResponsev12 type; the v1.2
            // response takes the fields up to attestation types and drops the rest.
            QueryResponsev12 resv12 = res13;
            return new KMIPv12QueryResponse(resv12.getOperation(), resv12.getObjectType(), resv12.getVendorIdentification(), resv12.getServerInformation(), resv12.getApplicationNamespaces(), resv12.getExtensionInformation(), resv12.getAttestationTypes());

        } else if (v11) {
            // The v1.1 response adds extension information to the base fields. The base response
            // below returns only operations, object types, vendor, server information and
            // namespaces.
            return new KMIPv11QueryResponse(res13.getOperation(), res13.getObjectType(), res13.getVendorIdentification(), res13.getServerInformation(), res13.getApplicationNamespaces(), res13.getExtensionInformation());

        } else {
            return new KMIPQueryResponse(res13.getOperation(), res13.getObjectType(), res13.getVendorIdentification(), res13.getServerInformation(), res13.getApplicationNamespaces());
        }
    }

    @SuppressWarnings("unused")
    private int[] filterTo10Ops(int[] operations) {
        int[] answer = null;
        int i;
        ArrayList<Integer> filteredOps;
        if (operations != null) {
            filteredOps = new ArrayList<Integer>(operations.length);
            for (i = 0; i < operations.length; i++) {
                if (operations[i] >= 1 &&
                        operations[i] <= 28) {
                    filteredOps.add(operations[i]);
                }
            }

            answer = new int[filteredOps.size()];
            for (i = 0; i < answer.length; i++) {
                answer[i] = (filteredOps.get(i)).intValue();
            }
        }
        return answer;
    }

    @Override
    public KMIPResponsePayload recertify(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("Processing KMIPRecertifyRequest..");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        // v2.0 passes null templates and builds its reply inline with only the identifier, while
        // the older form goes through recertifyResponse. Both pass the request's offset unchanged
        // and record the new certificate's identifier as placeholder when allowed.
        if (request instanceof KMIPv20RecertifyRequest) {
            KMIPv20RecertifyRequest req = (KMIPv20RecertifyRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();
            KMIPAttribute[] attributes = req.getAttributes();
            RecertifyResponse res = service.recertify(uuid, req.getCertificateRequestType(), req.getCertificateRequest(), offsetInt, null, attributes, context, bi.getMessageExtension());


            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(res.getUniqueIdentifier());
            }

            response = new KMIPv20RecertifyResponse(res.getUniqueIdentifier());

        } else {
            KMIPRecertifyRequest req = (KMIPRecertifyRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();
            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();

            response = recertifyResponse(
                    service.recertify(uuid, req.getCertificateRequestType(), req.getCertificateRequest(), offsetInt,
                            templates, attributes, context, bi.getMessageExtension()),context);
        }

        return response;

    }

    /**
     * Called only from the older recertify branch in this class; unlike certifyResponse, it has no
     * poll case.
     */
    protected KMIPResponsePayload recertifyResponse(RecertifyResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        String certificateID = res.getUniqueIdentifier();
        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(certificateID);
        }

        return new KMIPRecertifyResponse(certificateID, res.getChangedAttributes());
    }

    @Override
    public KMIPResponsePayload recover(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPRecoverRequest...");

        KMIPRecoverRequest req = (KMIPRecoverRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        String recoveredUUID = service.recover(uuid, context, bi.getMessageExtension());

        // Same rule as destroy: the service must return the identifier it was given, otherwise an
        // error response is returned.
        if (uuid.equals(recoveredUUID)) {
            return new KMIPRecoverResponse(uuid);

        } else {
            return new KMIPErrorResponse(bi.getOperation(), 256,
                    "Unique Identifier of recovered object does not match the one requested");

        }
    }

    @Override
    public KMIPResponsePayload register(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("processing KMIPRegisterRequest...");

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        // Unlike the other v2.0 branches, register reads template names from the v2.0 request and
        // passes them on. Both branches record the registered object's identifier as placeholder
        // when allowed.
        if (request instanceof KMIPv20RegisterRequest) {

            KMIPv20RegisterRequest req = (KMIPv20RegisterRequest) request;

            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();
            KMIPManagedObject co = req.getManagedObject();
        	RegisterResponse res =
                service.register(req.getObjectType(), templates, attributes, co,
                        context, bi.getMessageExtension());
            String id = res.getUniqueIdentifier();
            if (context.canUsePlaceholder()) {
                context.setPlaceholder(id);
            }
            response = new KMIPv20RegisterResponse(id);
        } else {

            KMIPRegisterRequest req = (KMIPRegisterRequest) request;

            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();
            KMIPManagedObject co = req.getManagedObject();

            RegisterResponse res = service.register(req.getObjectType(), templates, attributes, co, context, bi.getMessageExtension());            
            String id = res.getUniqueIdentifier();
            if (context.canUsePlaceholder()) {
                context.setPlaceholder(id);
            }
            response =
                    new KMIPRegisterResponse(id, res.getChangedAttributes());            
        }
        
        return response;
    }

    @Override
    public KMIPResponsePayload rekey(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();
        KMIPResponsePayload response;

        if (request instanceof KMIPv20RekeyRequest) {
            KMIPv20RekeyRequest req = (KMIPv20RekeyRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();
            KMIPAttribute[] attributes = req.getAttributes();

            RekeyResponse res = service.rekey(uuid, offsetInt, null, attributes, context, bi.getMessageExtension());
            logger.debug("KLMAdapter.rekey response is\n" + res.toString());
            String newUUID = res.getUniqueIdentifier();
            // A null new identifier is raised as an exception before the placeholder is touched,
            // so a failed rekey leaves the previous placeholder in place.
            if (newUUID == null) {
                throw new KMIPException(10, tpr.getString("CTGKM1506E"));
            }
            if (context.canUsePlaceholder()) {
                context.setPlaceholder(newUUID);
            }            
            response = new KMIPv20RekeyResponse(newUUID);

        } else {

            KMIPRekeyRequest req = (KMIPRekeyRequest) request;

            String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();
            Name[] templates = req.getTemplateNames();
            KMIPAttribute[] attributes = req.getAttributes();

            RekeyResponse res = service.rekey(uuid, offsetInt, templates, attributes, context, bi.getMessageExtension());
            logger.debug("KLMAdapter.rekey response is\n" + res.toString());
            String newUUID = res.getUniqueIdentifier();
            if (newUUID == null) {
                throw new KMIPException(10, tpr.getString("CTGKM1506E"));
            }
            if (context.canUsePlaceholder()) {
            	context.setPlaceholder(newUUID);
            }            
            response =
                    new KMIPRekeyResponse(newUUID, res.getChangedAttributes());            
        }
        
        return response;
    }

    @Override
    public KMIPResponsePayload rekeyKeyPair(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRequestPayload request = (KMIPRequestPayload) bi.getPayload();

        // The private key identifier, taken from the placeholder when the request leaves it out,
        // names the key pair the service rekeys; v2.0 passes null for all three template lists.
        if (request instanceof KMIPv20RekeyKeyPairRequest) {
            KMIPv20RekeyKeyPairRequest req = (KMIPv20RekeyKeyPairRequest) request;

            String uuid =
                getUniqueIdentifier(req.getPrivateKeyUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();

            KMIPAttribute[] commonAttributes = req.getCommonAttributes();
            KMIPAttribute[] privateKeyAttributes = req.getPrivateKeyAttributes();
            KMIPAttribute[] publicKeyAttributes = req.getPublicKeyAttributes();
            ArrayList<KMIPAttribute> changedPrivate = new ArrayList<KMIPAttribute>(); 
            ArrayList<KMIPAttribute> changedPublic = new ArrayList<KMIPAttribute>();            

            RekeyKeyPairResponse res = service.rekeyKeyPair(uuid, offsetInt, null, commonAttributes, null, privateKeyAttributes, null, publicKeyAttributes, changedPrivate, changedPublic, context, bi.getMessageExtension());
            String privateKeyUniqueIdentifier = res.getPrivateKeyUniqueIdentifier();
            String publicKeyUniqueIdentifier = res.getPublicKeyUniqueIdentifier();
            // Both returned identifiers must be present; the new private key's identifier then
            // becomes the placeholder, as in createKeyPair.
            if (privateKeyUniqueIdentifier == null || publicKeyUniqueIdentifier == null) {
                throw new KMIPException(10, "Internal server error re-keying key pair");
            }
            if (context.canUsePlaceholder()) {
                context.setPlaceholder(privateKeyUniqueIdentifier);
            }
            return new KMIPv20RekeyKeyPairResponse(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier);
            
        } else {

            KMIPv11RekeyKeyPairRequest req = (KMIPv11RekeyKeyPairRequest) request;

            String uuid =
                    getUniqueIdentifier(req.getPrivateKeyUniqueIdentifier(), context);
            Integer offsetInt = req.getOffset();

            Name[] commonTemplates = req.getCommonTemplateNames();
            Name[] privateKeyTemplates = req.getPrivateKeyTemplateNames();
            Name[] publicKeyTemplates = req.getPublicKeyTemplateNames();

            KMIPAttribute[] commonAttributes = req.getCommonAttributes();
            KMIPAttribute[] privateKeyAttributes = req.getPrivateKeyAttributes();
            KMIPAttribute[] publicKeyAttributes = req.getPublicKeyAttributes();

            ArrayList<KMIPAttribute> changedPrivate = new ArrayList<KMIPAttribute>(); 
            ArrayList<KMIPAttribute> changedPublic = new ArrayList<KMIPAttribute>();

            return createRekeyPairResponse(service.rekeyKeyPair(uuid, offsetInt, commonTemplates, commonAttributes,
                    privateKeyTemplates,
                    privateKeyAttributes, publicKeyTemplates, publicKeyAttributes, changedPrivate, changedPublic, context, bi.getMessageExtension()), context);            
        }        
    }

    /**
     * Builder for the older rekeyKeyPair branch. It applies the same checks and placeholder rule
     * as the v2.0 branch and adds the changed attributes of both keys.
     */
    protected KMIPResponsePayload createRekeyPairResponse(RekeyKeyPairResponse res, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        String privateKeyUniqueIdentifier = res.getPrivateKeyUniqueIdentifier();
        String publicKeyUniqueIdentifier = res.getPublicKeyUniqueIdentifier();

        if (privateKeyUniqueIdentifier == null || publicKeyUniqueIdentifier == null) {
            throw new KMIPException(10, "Internal server error re-keying key pair");
        }

        if (context.canUsePlaceholder()) {
        	context.setPlaceholder(privateKeyUniqueIdentifier);
        }

        return new KMIPv11RekeyKeyPairResponse(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier,
                res.getPrivateKeyChangedAttributes(), res.getPublicKeyChangedAttributes());
    }

    @Override
    public KMIPResponsePayload revoke(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
        logger.debug("Processing KMIPRevokeRequest..");
        KMIPRevokeRequest req = (KMIPRevokeRequest) bi.getPayload();

        String uuid = getUniqueIdentifier(req.getUniqueIdentifier(), context);

        // The revocation reason code, message and compromise date go to the service as given. A
        // null returned identifier becomes an exception instead of an error response.
        String revokedID = service.revoke(uuid, req.getRevocationReasonCode(), req.getRevocationReasonMessage(), req.getCompromiseOccurrenceDate(), context, bi.getMessageExtension());

        if (revokedID == null) {
            throw new KMIPException(1, tpr.getString("CTGKM1511E"));
        }

        return new KMIPRevokeResponse(revokedID);
    }

    @Override
    public KMIPResponsePayload validate(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        logger.debug("Processing KMIPValidateRequest...");

        KMIPValidateRequest req = (KMIPValidateRequest) bi.getPayload();

        // Certificates, identifiers and validity date are passed straight through, and the service
        // result is wrapped without inspection.
        return new KMIPValidateResponse(
                service.validate(req.getCertificates(), req.getUniqueIdentifiers(), req.getValidityDate(), context, bi.getMessageExtension()));
    }

    @Override
    public KMIPResponsePayload notify(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException {

        logger.debug("Processing KMIPNotifyRequest...");

        KMIPNotifyRequest req = (KMIPNotifyRequest) bi.getPayload();

        // The request's identifier is passed as given, with no placeholder lookup, and the method
        // returns null rather than a payload.
        service.notify(req.getUniqueIdentifier(), req.getAttributes(), context, bi.getMessageExtension());
        return null;
    }

    @Override
    public KMIPResponsePayload put(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException {

        logger.debug("Processing KMIPPutRequest...");

        KMIPPutRequest req = (KMIPPutRequest) bi.getPayload();

        // Like notify, put passes its fields to the service without placeholder lookup and returns
        // null rather than a payload.
        service.put(req.getUniqueIdentifier(), req.getPutFunction(), req.getReplacedUniqueIdentifier(),
                req.getManagedObject(), req.getAttributes(), context, bi.getMessageExtension());
        return null;
    }

    /**
     * Returns the given identifier unchanged when it is non-null; only a null one is replaced by
     * the session placeholder. When both are null it throws, and the configuration value
     * override.invalid.to.notfound chooses which exception: the string true gives the not-found
     * one, and any other value gives the invalid-value one.
     */
    protected String getUniqueIdentifier(String uniqueIdentifier, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        // Starts as false so that both a missing setting and a failed configuration read lead to
        // the invalid-value exception.
        String flag = "false";

        try {
            Config config = Config.getInstance();
            // The setting is looked up on every call rather than once in init.
            Object overrideValue = (String) config.get("override.invalid.to.notfound");
            if (overrideValue != null) {
                flag = (String) overrideValue;
            }
        } catch (KLMException e) {
            // A configuration read failure is printed and otherwise ignored; resolution continues
            // with the default flag.
            e.printStackTrace();
        }

        if (uniqueIdentifier == null) {
        	uniqueIdentifier = context.getPlaceholder();

            // With a non-empty flag, this block throws for a still-null identifier. An empty flag
            // skips the block, and the check below then throws the invalid-value exception.
            if (flag != null && flag.length() > 0) {

                if (flag.equals("true")) {
                    if (uniqueIdentifier == null) {
                        throw new KMIPException(1, "NOT_FOUND");
                    } 
                } else { // KLM behavior 
                    if (uniqueIdentifier == null) {
                        throw new KMIPException(7,
                                MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " uuid", " null"));
                    }
                }
            }
                                    
            if (uniqueIdentifier == null) {
                throw new KMIPException(7,
                                        MessageFormat.format(Messages.getString("KMIPInvalidValue.1"),
                                                                " uuid",
                                                                " null"));
            }
            
            
        }
        // Callers receive a non-null value, which is why handlers such as destroy, recover and get
        // call equals on it directly.
        return uniqueIdentifier;
    }

    @Override
    public KMIPResponsePayload encrypt(KMIPBatchItem bi,
                                       KMIPSessionContext context) 
        throws KMIPException, KMIPPendingException {

        // Requests are dispatched by class. v1.4 and v1.3 requests both go to v13service.encrypt,
        // which takes correlation value and the init and final indicators, and only the v1.4 form
        // passes additional authenticated data. Every other request uses the shorter
        // v12service.encrypt call.
        KMIPv12EncryptRequest req = (KMIPv12EncryptRequest)bi.getPayload();

        // The v1.4 type is tested before the v1.3 type, so a request matching both gets the v1.4
        // handling with its additional data and tag.
        if (req instanceof KMIPv14EncryptRequest) {
            // kmip v1.4
            KMIPv14EncryptRequest v4Req = (KMIPv14EncryptRequest)req;
            return encryptv14Response(v13service.encrypt(v4Req.getUniqueIdentifier(), 
                                                         v4Req.getCryptographicParameters(), 
                                                         v4Req.getDataBytes(),
                                                         v4Req.getIvCounterNonce(),
                                                         v4Req.getCorrelationValue(),
                                                         Boolean.valueOf(v4Req.getInitIndicator()),
                                                         Boolean.valueOf(v4Req.getFinalIndicator()),
                                                         context, bi.getMessageExtension(),
                                                         v4Req.getAuthenticatedEncryptionAdditionalData()), context);
        }

        else if (req instanceof KMIPv13EncryptRequest) {
            // kmip v1.3
            KMIPv13EncryptRequest v3Req = (KMIPv13EncryptRequest)req;
            return encryptv13Response(v13service.encrypt(v3Req.getUniqueIdentifier(), 
                                                         v3Req.getCryptographicParameters(), 
                                                         v3Req.getDataBytes(),
                                                         v3Req.getIvCounterNonce(),
                                                         v3Req.getCorrelationValue(),
                                                         Boolean.valueOf(v3Req.getInitIndicator()),
                                                         Boolean.valueOf(v3Req.getFinalIndicator()),
                                                         context, bi.getMessageExtension(),
			 /* v1.4 */                             null), context);
        }

        // else kmip v1.2    
        return encryptResponse(v12service.encrypt(req.getUniqueIdentifier(), 
											       req.getCryptographicParameters(), req.getDataBytes(),
											       req.getIvCounterNonce(), context, bi.getMessageExtension()), context);
        
    }    
    
    /**
     * Adds the authenticated encryption tag from the service result to the fields that the v1.3
     * response carries.
     */
    private KMIPResponsePayload encryptv14Response(EncryptResponse res,
            KMIPSessionContext context) {
    	
    	return new KMIPv14EncryptResponse(res.getUniqueIdentifier(),
    								res.getData(),
    								res.getIvCounterNonce(),
    								res.getCorrelationValue(),
    								res.getAuthenticateEncryptionTag());
    }


    /**
     * Adds the correlation value to the identifier, data and IV/counter/nonce that the v1.2
     * response carries.
     */
    private KMIPResponsePayload encryptv13Response(EncryptResponse res,
                                                   KMIPSessionContext context) {
        return new KMIPv13EncryptResponse(res.getUniqueIdentifier(),
            res.getData(),
            res.getIvCounterNonce(),
            res.getCorrelationValue());
    }

    protected KMIPResponsePayload encryptResponse(EncryptResponse res,
                                                  KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
        return new KMIPv12EncryptResponse(res.getUniqueIdentifier(),
                res.getData(),
                res.getIvCounterNonce());
    }	  

    public KMIPResponsePayload decrypt(KMIPBatchItem bi,
                                       KMIPSessionContext context) 
        throws KMIPException, KMIPPendingException {

        // Mirrors the dispatch in encrypt, but both v1.3 and v1.4 results go through
        // decryptv13Response, so the v1.4 reply uses the v1.3 response class.
        KMIPv12DecryptRequest req = (KMIPv12DecryptRequest)bi.getPayload();

        if (req instanceof KMIPv14DecryptRequest) {
            // kmip v1.4
            KMIPv14DecryptRequest v3Req = (KMIPv14DecryptRequest)req;
            byte[] data = null;
            
            // When the v1.4 request carries an authenticated encryption tag, the tag is appended
            // to the ciphertext in a new array, because the service call has no separate tag
            // argument. For example, 32 data bytes and a 16-byte tag give a 48-byte array with the
            // tag starting at offset 32; without a tag, the data array is passed as is.
            if (v3Req.getAuthenticatedEncryptionTag() != null) { 
                data = new byte[v3Req.getDataBytes().length + v3Req.getAuthenticatedEncryptionTag().length];
                System.arraycopy(v3Req.getDataBytes(), 0, data, 0, v3Req.getDataBytes().length);
                System.arraycopy(v3Req.getAuthenticatedEncryptionTag(), 0, data, v3Req.getDataBytes().length, v3Req.getAuthenticatedEncryptionTag().length);
            } else {
            	data = v3Req.getDataBytes();
            }

            return decryptv13Response(
                    v13service.decrypt(v3Req.getUniqueIdentifier(), 
                                       v3Req.getCryptographicParameters(), 
                                       data,
                                       v3Req.getIvCounterNonce(),
                                       v3Req.getCorrelationValue(),
                                       Boolean.valueOf(v3Req.getInitIndicator()),
                                       Boolean.valueOf(v3Req.getFinalIndicator()),
                                       context, bi.getMessageExtension(),
                                       v3Req.getAuthenticatedEncryptionAdditionalData()), context);
        }
        else if (req instanceof KMIPv13DecryptRequest) {
            // kmip v1.3
            KMIPv13DecryptRequest v3Req = (KMIPv13DecryptRequest)req;

            return decryptv13Response(
                v13service.decrypt(v3Req.getUniqueIdentifier(), 
                                   v3Req.getCryptographicParameters(), 
                                   v3Req.getDataBytes(),
                                   v3Req.getIvCounterNonce(),
                                   v3Req.getCorrelationValue(),
                                   Boolean.valueOf(v3Req.getInitIndicator()),
				   Boolean.valueOf(v3Req.getFinalIndicator()),
				   context, bi.getMessageExtension(),
			 /* v1.4 */                             null), context);
        }
        // else kmip v1.2  
        return decryptResponse(
                v12service.decrypt(req.getUniqueIdentifier(), 
					   req.getCryptographicParameters(), req.getDataBytes(),
					   req.getIvCounterNonce(), context, bi.getMessageExtension()), context);
        
    }    
    
    /**
     * Returns identifier, data and correlation value; unlike the encryption replies, no
     * IV/counter/nonce is echoed.
     */
    private KMIPResponsePayload decryptv13Response(DecryptResponse res,
                                                   KMIPSessionContext context) {
        return new KMIPv13DecryptResponse(res.getUniqueIdentifier(),
            res.getData(),
            res.getCorrelationValue());
    }

    protected KMIPResponsePayload decryptResponse(DecryptResponse res,
                                                  KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {
        return new KMIPv12DecryptResponse(res.getUniqueIdentifier(),
                res.getData());
    }


    /**
     * Seeding and retrieval go only through v12service, so they need a service of at least the
     * v1.2 level; the seed reply carries the integer the service returns.
     */
    public KMIPResponsePayload rngSeed(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRNGSeedRequest req = (KMIPRNGSeedRequest) bi.getPayload();

        return rngSeedResponse(v12service.rngSeed(req.getData(), context, bi.getMessageExtension()));
    }

    public KMIPResponsePayload rngRetrieve(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPRNGRetrieveRequest req = (KMIPRNGRetrieveRequest) bi.getPayload();

        // The request's data bytes go to the service, and the returned bytes become the reply.
        return rngRetrieveResponse(v12service.rngRetrieve(req.getDataBytes(), context, bi.getMessageExtension()));
    }  

    /**
     * v1.4 signing goes to v14service with both data and digested data and passes the indicators
     * as the request returns them. v1.3 goes to v13service with the indicators boxed through
     * Boolean.valueOf. Anything else goes to v12service with only identifier, parameters and data.
     */
    public KMIPResponsePayload sign(KMIPBatchItem bi, KMIPSessionContext context)
            throws KMIPException, KMIPPendingException {

        KMIPSignRequest req = (KMIPSignRequest) bi.getPayload();

        if (req instanceof KMIPv14SignRequest) {
        	// kmip v1.4
            KMIPv14SignRequest v4Req = (KMIPv14SignRequest)req;
            return signv14Response(
                    v14service.sign(v4Req.getUniqueIdentifier(), 
			                       v4Req.getCryptographicParameters(), 
			                       v4Req.getDataBytes(),
			                       v4Req.getDigestDataBytes(),
			                       v4Req.getCorrelationValue(),
			                       v4Req.getInitIndicator(), v4Req.getFinalIndicator(),
			                       context, bi.getMessageExtension()), context);
        }
        else if (req instanceof KMIPv13SignRequest) {
            // kmip v1.3
            KMIPv13SignRequest v3Req = (KMIPv13SignRequest)req;
            return signv13Response(
                    v13service.sign(v3Req.getUniqueIdentifier(), 
			                       v3Req.getCryptographicParameters(), 
			                       v3Req.getDataBytes(),
			                       v3Req.getCorrelationValue(),
			                       Boolean.valueOf(v3Req.getInitIndicator()),
                                   Boolean.valueOf(v3Req.getFinalIndicator()),
			                       context, bi.getMessageExtension()), context);
        }
        // else kmip v1.2  
    	return signResponse(v12service.sign(req.getUniqueIdentifier(), 
					   req.getCryptographicParameters(), req.getDataBytes(),
					   context, bi.getMessageExtension()), context);
    }

    
    /**
     * Adds the correlation value to the identifier and signature data of the v1.2 reply.
     */
    protected KMIPResponsePayload signv13Response(SignResponse res,
						      KMIPSessionContext context) 
	throws KMIPException, KMIPPendingException {
	return new KMIPv13SignResponse(res.getUniqueIdentifier(),
				       res.getData(), res.getCorrelationValue());
    }

    protected KMIPResponsePayload signv14Response(SignResponse res,
            KMIPSessionContext context) 
    	 throws KMIPException, KMIPPendingException {
    	return new KMIPv13SignResponse(res.getUniqueIdentifier(),
	    			       res.getData(), res.getCorrelationValue());
    }

    protected KMIPResponsePayload signResponse(SignResponse res,
					       KMIPSessionContext context) 
	throws KMIPException, KMIPPendingException {
	return new KMIPSignResponse(res.getUniqueIdentifier(),
				    res.getData());
    }

    /**
     * Same three-way dispatch as sign: v1.4 sends data, signature and digested data to v14service,
     * and v1.3 sends data and signature with boxed indicators to v13service. The base case sends
     * identifier, parameters, data and signature to v12service.
     */
    public KMIPResponsePayload verify(KMIPBatchItem bi, KMIPSessionContext context)
        throws KMIPException, KMIPPendingException {

        KMIPSignatureVerifyRequest req = (KMIPSignatureVerifyRequest) bi.getPayload();

        if (req instanceof KMIPv14SignatureVerifyRequest) {
        	// kmip v1.4
            KMIPv14SignatureVerifyRequest v4Req = (KMIPv14SignatureVerifyRequest)bi.getPayload();
            return verifyv14Response(
                    v14service.verify(v4Req.getUniqueIdentifier(), 
                                            v4Req.getCryptographicParameters(), 
                                            v4Req.getDataBytes(),
                                            v4Req.getSignatureBytes(), 
                                            v4Req.getDigestedData(),
                                            v4Req.getCorrelationValue(),
                                            v4Req.getInitIndicator(), v4Req.getFinalIndicator(),
                                            context, bi.getMessageExtension()), context);
        }
        else if (req instanceof KMIPv13SignatureVerifyRequest) {
        	// kmip v1.3
            KMIPv13SignatureVerifyRequest v3Req = (KMIPv13SignatureVerifyRequest)bi.getPayload();
            return verifyv13Response(
                v13service.verify(v3Req.getUniqueIdentifier(), 
		                   v3Req.getCryptographicParameters(), 
		                   v3Req.getDataBytes(),
		                   v3Req.getSignatureBytes(), 
		                   v3Req.getCorrelationValue(),
		                   Boolean.valueOf(v3Req.getInitIndicator()),
                           Boolean.valueOf(v3Req.getFinalIndicator()),
		                   context, bi.getMessageExtension()), context);
        }    
        // else kmip v1.2    
        return verifyResponse(v12service.verify(req.getUniqueIdentifier(), 
                req.getCryptographicParameters(),
                req.getDataBytes(), 
                req.getSignatureBytes(),
                context, bi.getMessageExtension()), context);
    
    }

    /**
     * The v1.4 and v1.3 builders return the same fields, each in its own response class:
     * identifier, data, validity indicator and correlation value.
     */
    private KMIPResponsePayload verifyv14Response(SignVerifyResponse res,
            KMIPSessionContext context) {
    	return new KMIPv14SignatureVerifyResponse(res.getUniqueIdentifier(), res.getData(),
        				res.getValidityIndicator(),
        				res.getCorrelationValue());
	}


	protected KMIPResponsePayload verifyv13Response(SignVerifyResponse res,
						final KMIPSessionContext context) 
	throws KMIPException, KMIPPendingException {
	    return new KMIPv13SignatureVerifyResponse(res.getUniqueIdentifier(), res.getData(),
				res.getValidityIndicator(),
				res.getCorrelationValue());
	}

/**
 * The base reply carries identifier, data and validity indicator, and omits the correlation value.
 */
protected KMIPResponsePayload verifyResponse(SignVerifyResponse res,
					    final KMIPSessionContext context) 
	throws KMIPException, KMIPPendingException {
    return new KMIPSignatureVerifyResponse(res.getUniqueIdentifier(), res.getData(),
			      res.getValidityIndicator());
}

	/**
	 * Hashing takes no unique identifier. v1.3 requests add correlation value and the two
	 * indicators and go to v13service; others go to v12service with parameters and data only.
	 */
	public KMIPResponsePayload hash(KMIPBatchItem bi, KMIPSessionContext context)
	throws KMIPException, KMIPPendingException {

		KMIPv12HashRequest req = (KMIPv12HashRequest)bi.getPayload();

		if (req instanceof KMIPv13HashRequest) {
			// kmip v1.3
			KMIPv13HashRequest v3Req = (KMIPv13HashRequest)req;
			return hashv13Response(
					v13service.hash(v3Req.getCryptographicParameters(), 
							v3Req.getDataBytes(), 
							v3Req.getCorrelationValue(), 
							v3Req.getInitIndicator(), v3Req.getFinalIndicator(),
							context, bi.getMessageExtension()), context);
		}    
		// else kmip v1.2    
		return hashResponse(v12service.hash(req.getCryptographicParameters(), 
				req.getDataBytes(), 
				context, bi.getMessageExtension()), context);}

	/**
	 * The v1.3 hash reply carries data and correlation value but no identifier, matching the hash
	 * call, which names no key.
	 */
	protected KMIPResponsePayload hashv13Response(Hashv12Response res,
			final KMIPSessionContext context) 
					throws KMIPException, KMIPPendingException {
		return new KMIPv13HashResponse(res.getData(), res.getCorrelationValue());
	}


	protected KMIPResponsePayload hashResponse(Hashv12Response res,
			final KMIPSessionContext context) 
					throws KMIPException, KMIPPendingException {
		return new KMIPv12HashResponse(res.getData());
	}

	/**
	 * Same split as hash, but both paths pass the key's unique identifier; v1.3 requests box the
	 * indicators through Boolean.valueOf before calling v13service.
	 */
	public KMIPResponsePayload mac(KMIPBatchItem bi, KMIPSessionContext context)
	throws KMIPException, KMIPPendingException {

		KMIPMACRequest req = (KMIPMACRequest)bi.getPayload();

		if (req instanceof KMIPv13MACRequest) {
			// kmip v1.3
			KMIPv13MACRequest v3Req = (KMIPv13MACRequest)req;
			return macv13Response(
					v13service.mac(v3Req.getUniqueIdentifier(), 
							v3Req.getCryptographicParameters(), 
							v3Req.getDataBytes(), 
							v3Req.getCorrelationValue(),
							Boolean.valueOf(v3Req.getInitIndicator()),
							Boolean.valueOf(v3Req.getFinalIndicator()),
							context, bi.getMessageExtension()), context);
		}    
		// else kmip v1.2    
		return macResponse(v12service.mac(req.getUniqueIdentifier(), 
				req.getCryptographicParameters(), 
				req.getDataBytes(),
				context, bi.getMessageExtension()), context);}

	/**
	 * Adds the correlation value to the identifier and MAC data of the base reply.
	 */
	protected KMIPResponsePayload macv13Response(MACResponse res,
			final KMIPSessionContext context) 
					throws KMIPException, KMIPPendingException {
		return new KMIPv13MACResponse(res.getUniqueIdentifier(), res.getData(), res.getCorrelationValue());
	}


	protected KMIPResponsePayload macResponse(MACResponse res,
			final KMIPSessionContext context) 
					throws KMIPException, KMIPPendingException {
		return new KMIPMACResponse(res.getUniqueIdentifier(), res.getData());
	}

	private KMIPResponsePayload rngRetrieveResponse(byte[] data) {
		return new KMIPRNGRetrieveResponse(data);
	}

	private KMIPResponsePayload rngSeedResponse(int length) {
		return new KMIPRNGSeedResponse(length);
	}

	/**
	 * MAC verification has a single path through v12service whatever the request's protocol level;
	 * the reply carries the identifier and validity indicator.
	 */
	public KMIPResponsePayload macVerify(KMIPBatchItem bi, KMIPSessionContext context)
		throws KMIPException, KMIPPendingException {

        KMIPMACVerifyRequest req = (KMIPMACVerifyRequest)bi.getPayload();

        return macVerifyResponse(v12service.macVerify(req.getUniqueIdentifier(), 
												   req.getCryptographicParameters(), 
												   req.getDataBytes(), 
												   req.getMACBytes(), 
												   context, bi.getMessageExtension()), context);
    }

    protected KMIPResponsePayload macVerifyResponse(MACVerifyResponse res,
                                                    KMIPSessionContext context) 
        throws KMIPException, KMIPPendingException {
        return new KMIPMACVerifyResponse(res.getUniqueIdentifier(),
                                         res.getValidityIndicator());
    }


}
