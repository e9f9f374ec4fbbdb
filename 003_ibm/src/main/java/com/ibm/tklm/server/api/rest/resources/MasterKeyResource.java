/*
 * Handles one POST that either regenerates the server master key or moves it between a keystore
 * and an HSM, after a fixed chain of gates. A request passes authentication, a check for a
 * permission with action 1024, a multi-master role check, a Config permission check, body
 * validation, peer credential and read-write checks and, for an HSM destination, a remote
 * pre-check on each peer; only then is the master key service called. Each gate returns its own
 * response at once, so later steps can rely on the earlier ones having passed. Several refusals
 * come back as success responses that carry a message id and text rather than an HTTP error
 * status.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.crypto.util.IKSEncryptor;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.MKMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MasterKeyMgmtService;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * Requests under v1/ckms/masterKey reach this class; createMasterKey is the only method here
 * mapped to an HTTP verb.
 */
@Path("v1/ckms/masterKey")
public class MasterKeyResource extends APIResource {

    /**
     * Taken from the runtime class, so a subclass would trace under its own name; it is used only
     * as the class label in debug traces.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    /**
     * Filled in the constructor from ServiceFactory. It validates the source and destination pair
     * and performs the refresh or migration itself.
     */
    MasterKeyMgmtService masterKeyMgmtService;

    // List of valid parameter names
    private static final ArrayList<String> validRequestParamNames;
    static {
        // The body keys accepted by createMasterKey; this list is passed to
        // validateRequestParameterNames before any value is read.
        validRequestParamNames = new ArrayList<String>();
        validRequestParamNames.add("masterKeySize");
        validRequestParamNames.add("source");
        validRequestParamNames.add("destination");
    }

    // Services needed for this class
    private AuthorizationService authService = ServiceFactory.getAuthorizationService();

    /**
     * HSM_ENCRYPTOR and KEYSTORE_ENCRYPTOR are compared with equalsIgnoreCase against caller
     * input, so the "Keystore" literal used in validation matches KEYSTORE_ENCRYPTOR as well.
     */
    public static final String HSM_ENCRYPTOR = "HSM";
    public static final String KEYSTORE_ENCRYPTOR = "KEYSTORE";

    // Properties for localizing the error messages
    public static final String INVALID_PARAM_VALUE = "CTGKM0633E";

    /**
     * Used to find this node's cluster instance and, when multi-master is on, every instance in
     * its cluster.
     */
    private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();

    /**
     * Set in the constructor; it finds the local node's instance from this machine's host name.
     */
    private NodeService nodeService;
    
    private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();

    /**
     * Relative path on a peer, with a properties query appended in
     * getReadWriteMasterConfiguration.
     */
    public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
    private static String KEY_SIZE_PROP = "tklm.encryption.keysize";
    /**
     * Posted to each peer with body {"type":"MKM"} only when the destination is HSM in a
     * multi-master cluster.
     */
    public static String MKM_PREREQCHECK_REST_URL = "SKLM/rest/v1/mkmDGMKPreChecker";

    /**
     * Set by validateInputParameters only when a source is given, to the encryptor of that source;
     * it keeps the value of the last call that set it.
     */
    private IKSEncryptor encryptor;

    /**
     * The base class receives the injected headers, servlet context and request first; the node
     * and master key services are fetched after it.
     */
    public MasterKeyResource(@Context HttpHeaders headers, @Context ServletContext context,
            @Context HttpServletRequest reqContext) throws KLMException {
        super(headers, context, reqContext);
        this.nodeService = ServiceFactory.getNodeService();
        this.masterKeyMgmtService = ServiceFactory.getMasterKeyMgmtService();
    }

    /*
     * validates the input parameter values
     */
    private void validateInputParameters(int keySize, String source, String dest) throws MKMException {
        // Used only as the method label when an encryptor lookup is traced.
        String methodName = "validateInputParameters(int keySize, String source, String dest)";

        // Check parameter value : keySize
        if (keySize != 128 && keySize != 256) {
            String valid_values = "128 or 256";
            throw new MKMException(INVALID_PARAM_VALUE, new Object[] { "masterKeySize", keySize, valid_values });
        } else if (keySize == 256) {
            // Check whether JCE supports 256bit keys
            if (!EncryptionManager.isAES256BitSupported()) {
                throw new MKMException("256 bit not supported");
            }
        }

        // Source and destination must be given together or not at all; both null means a plain
        // refresh, while exactly one of them raises CTGKM3348E.
        if (source != null && dest == null || source == null && dest != null) {
            throw new MKMException("CTGKM3348E");
        }

        // Any letter case is accepted, so "keystore", "KEYSTORE" and "hsm" pass.
        if (source != null && !source.equalsIgnoreCase("Keystore") && !source.equalsIgnoreCase(HSM_ENCRYPTOR)) {
            String valid_values = "Keystore or HSM";
            throw new MKMException(INVALID_PARAM_VALUE, new Object[] { "source", source, valid_values });

        }

        // The destination takes the same two values, in any case, but its refusal uses message id
        // CTGKM0630E.
        if (dest != null && !dest.equalsIgnoreCase("Keystore") && !dest.equalsIgnoreCase(HSM_ENCRYPTOR)) {
            String valid_values = "Keystore or HSM";
            throw new MKMException("CTGKM0630E", new Object[] { "destination", dest, valid_values });

        }

        // A pair such as "HSM" and "hsm" counts as the same store and is refused with CTGKM3347E.
        if (source != null && dest != null && source.equalsIgnoreCase(dest)) {
            throw new MKMException("CTGKM3347E");
        }

        // Reached only after the local format checks pass, and called even when both values are
        // null.
        masterKeyMgmtService.validateSourceDestination(source, dest);

        // For an HSM source the HSM encryptor must report an existing master key, otherwise
        // CTGKM0630E is raised. An EncryptionException from the lookup or the check is only
        // traced, and validation then goes on.
        if (source != null && source.equalsIgnoreCase(HSM_ENCRYPTOR)) {
            try {
                encryptor = (IKSEncryptor) EncryptorFactory.getInstance(HSM_ENCRYPTOR, null, null);
                if (!encryptor.isMasterKeyExist()) {
                    String msg = "The master key is not present in the value specified";
                    throw new MKMException("CTGKM0630E", new Object[] { "source", msg });
                }
            } catch (EncryptionException e) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            }
        }

        // The same existence check for a keystore source; a source matches at most one of the two
        // blocks, so each call builds at most one encryptor.
        if (source != null && source.equalsIgnoreCase(KEYSTORE_ENCRYPTOR)) {
            try {
                encryptor = (IKSEncryptor) EncryptorFactory.getInstance(KEYSTORE_ENCRYPTOR, null, null);
                if (!encryptor.isMasterKeyExist()) {
                    String msg = "The master key is not present in the value specified";
                    throw new MKMException("CTGKM0630E", new Object[] { "source", msg });
                }
            } catch (EncryptionException e) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            }
        }

    }

    /**
     * Returns true at the first element whose action equals 1024 and false for a null or empty
     * collection; each element is cast to KLMPermission.
     */
    private boolean hasSecurityOfficerPermission(Collection permissions) {
        if (permissions != null) {
            Iterator itr = permissions.iterator();
            while (itr.hasNext()) {
                KLMPermission perm = (KLMPermission) itr.next();
                if (perm.getAction() == 1024) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Description : Create a master key for the server
     *
     * @param reqBody : JSON fields masterKeySize: integer source : String
     * destination : String
     *
     * @return : success or failure response based on whether master key has
     * been refreshed or not
     */
    @SuppressWarnings("unused")
    @POST
    @Produces("application/json")
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerObject({
        @SwaggerParam(name = "masterKeySize"),
        @SwaggerParam(name = "source", required = false),
        @SwaggerParam(name = "destination", required = false) })
    @SwaggerDescription(tag = "tag.masterKey")
    public Response createMasterKey(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "createMasterKey";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        // The flag becomes true only when this node's instance type is 2, and existingInstances
        // stays null otherwise; the later loops over existingInstances run only while the flag is
        // true.
        boolean isMultiMasterConfigured = false;
        KMTMultiMasterInstance myInstance = null;
        OrderedJSONObject obj = new OrderedJSONObject();
        List<KMTMultiMasterInstance> existingInstances = null;
        //
        // Check that user is authenticated. If not, return an error message
        //
        try {
            // Authentication comes first; on failure the exception's own response is returned
            // unchanged.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        try {
            // A user without the action-1024 permission gets a success response with code
            // CTGKM3022E and a message formatted with the user name and KLMSecurityOfficer, not an
            // HTTP error.
            Collection permissions = authService.getPermissions(this.userSession);
            if (!hasSecurityOfficerPermission(permissions)) {
                obj.put(resource.getString("CTGKM6008I"), "CTGKM3022E");
                obj.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM3022E",
                        new Object[] { this.userSession.getUsername(), "KLMSecurityOfficer"}));
                return Util.successResponse(obj, this.locale);
            }
        } catch (KLMAuthorizationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authorization Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, Util.errorMessage(e1, this.locale), this.locale);
        }
        try {
            // Only the instance type is read from presentNode; the node used for the primary check
            // below is looked up again by host name.
            KMTMultiMasterInstance presentNode = multiMasterService.getMyNodeInstance(userSession);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "getInstanceType() : " + (presentNode != null ? presentNode.getInstanceType() : null));
            if (presentNode != null && presentNode.getInstanceType() == 2) {
                isMultiMasterConfigured = true;
                existingInstances = multiMasterService.getInstancesForMyCluster(this.userSession);
            }
            // Each cluster instance goes through MultimasterUtil.decryptPasswordsForInstance
            // before its user name and password are used for the peer logins and REST calls
            // further down.
            if ( existingInstances != null ) {
                for ( KMTMultiMasterInstance instance : existingInstances ) {
                    MultimasterUtil.decryptPasswordsForInstance(instance);
                }
            }
            // The local host name selects myInstance, which may be null; the same instance is
            // later skipped when looping over peers, by comparing instance ids.
            String localHostName = InetAddress.getLocalHost().getHostName();
            myInstance = nodeService.getNodeForIPHostname(this.userSession, localHostName);
            if (myInstance != null)
                MultimasterUtil.decryptPasswordsForInstance(myInstance);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "isisMultiMasterConfigured : " + isMultiMasterConfigured);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "myInstance : " + (myInstance != null ? myInstance.getInstanceId() : null));
            if ( isMultiMasterConfigured ) {
                // In multi-master mode only the acting primary may go on; any other node gets a
                // success response with CTGKM2998I. A null myInstance does not stop the request
                // here.
                if ( myInstance != null && !myInstance.getActingPrimary() ) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "MM is configured. Master Key movement not allowed from NON Primary Nodes");
                    obj.put(resource.getString("CTGKM6008I"), "CTGKM2998I");
                    obj.put(resource.getString("CTGKM6010I"),resource.getString("CTGKM2998I"));
                    return Util.successResponse(obj, this.locale);
                }
            }
            
        } catch (KLMException e) {
            // A KLMException and an unknown local host both give the same success response with
            // CTGKM2999E.
            obj.put(resource.getString("CTGKM6008I"), "CTGKM2999E");
            obj.put(resource.getString("CTGKM6010I"),resource.getString("CTGKM2999E"));
            return Util.successResponse(obj, this.locale);
        } catch (UnknownHostException e) {
            obj.put(resource.getString("CTGKM6008I"), "CTGKM2999E");
            obj.put(resource.getString("CTGKM6010I"),resource.getString("CTGKM2999E"));
            return Util.successResponse(obj, this.locale);
        }
        //
        // Check that user has Config permission. If not, return an error message
        //
        try {
            // The Config permission is checked after the node checks, and a refusal gives HTTP
            // 401.
            authService.checkPermission(this.userSession, KLMOperation.Config, new KLMConfig());
        } catch (KLMAuthorizationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, Util.errorMessage(e1, this.locale), this.locale);
        }

        // Check request parameters : make sure the request contains the keySize
        // parameter, source, destination
        int masterKeySize;
        String source;
        String destination;

        try {
            // masterKeySize must be present as an integer. Source and destination may come back
            // null, and the checks below treat null as not supplied.
            validateRequestParameterNames(reqBody, validRequestParamNames);
            masterKeySize = getParameterIntRequired(reqBody, "masterKeySize");

            // Get the source
            source = getParameterStringNonBlank(reqBody, "source");

            // Get back the destination
            destination = getParameterStringNonBlank(reqBody, "destination");

            // Any KLMException from parsing or validation, including MKMException, becomes HTTP
            // 400 with its localized message.
            validateInputParameters(masterKeySize, source, destination);
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ex, this.locale), this.locale);
        }
        // Declared here so that the error branch of the HSM pre-check can name the peer it was
        // contacting.
        KMTMultiMasterInstance currentInstance = null;
        try {
            // Each peer other than this node must pass
            // MultimasterUtil.verifyLoginCredentialsValidity, otherwise CTGKM3367E names its host.
            // When getReadWriteMasterConfiguration returns true for a peer, a true result from
            // areDb2CredentialsValid raises CTGKM3368E for that host.
            if ( isMultiMasterConfigured ) {
                for ( KMTMultiMasterInstance instance : existingInstances ) {
                    if ( !instance.getInstanceId().equalsIgnoreCase(myInstance.getInstanceId()) ) {
                        if ( !MultimasterUtil.verifyLoginCredentialsValidity(instance) )
                            throw new KLMException("CTGKM3367E", new Object[] { instance.getIpHostname() });
                        else if ( getReadWriteMasterConfiguration(instance) ) {
                            /* Check if node is a read-write */
                            if ( MultimasterUtil.areDb2CredentialsValid(instance, myInstance, instance) )
                                throw new KLMException("CTGKM3368E", new Object[] { instance.getIpHostname() });

                        }
                    }
                }
            }
        } catch (KLMException e) {
            // KLMExceptions keep their own message id; any other exception is wrapped, and both
            // become HTTP 500.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, this.locale),
                    this.locale);
        } catch ( Exception e ) {
            KLMException e1 = new KLMException(e);
            debug.trace("server", CLASS_NAME, METHOD_NAME, e1);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e1, this.locale),
                    this.locale);
        }
        /*
         * Check whether HSM is configured if destination is HSM
         */
        try {
            // The peer pre-check runs only when destination is "HSM", compared
            // ignoring case. Every peer is queried before failing, so the error lists all
            // failed hosts together. For example, with two peers where one answers code "0" with
            // [] and the other answers a non-empty status, the error carries "[thatHost]".
            if ( isMultiMasterConfigured && destination != null && destination.equalsIgnoreCase(HSM_ENCRYPTOR) ) {
                List<String> failed = new ArrayList<String>();
                for ( KMTMultiMasterInstance instance : existingInstances ) {
                    if ( !instance.getInstanceId().equalsIgnoreCase(myInstance.getInstanceId()) ) {
                        currentInstance = instance;
                        JSONObject input = new JSONObject();
                        input.put("type", "MKM");
                        
                        JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                                instance.getIpHostname(), instance.getHttpPort(), MKM_PREREQCHECK_REST_URL, "POST", input,
                                instance.getSklmUserName(), instance.getSklmPassword());
                        // The peer's code and status are read under the same localized key names
                        // this method writes into its own responses.
                        String code = (String) response.get(resource.getString("CTGKM6008I"));
                        if ( code.equals("0") ) {
                            JSONArray status = (JSONArray) response.get(resource.getString("CTGKM6010I"));
                            if ( !status.isEmpty() ) {
                                failed.add(instance.getIpHostname());
                            }
                        } else {
                            failed.add(instance.getIpHostname());
                        }
                        // This trace runs for every peer queried, whether it passed or was added
                        // to the failed list.
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "Updated Key Size Property at Host: " + instance.getIpHostname());
                    }
                }
                if ( !failed.isEmpty() ) {
                    throw new KLMException("CTGKM3358E", new Object[] { failed.toString() });
                }
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, this.locale),
                    this.locale);
        } catch ( Exception e ) {
            // currentInstance holds the last peer reached in the loop, so an unexpected exception
            // is reported as CTGKM3367E for that host; if no peer was reached, the exception is
            // wrapped.
            KLMException e1 = null;
            if ( currentInstance != null )
                e1 = new KLMException("CTGKM3367E", new Object[] { currentInstance.getIpHostname() });
            else
                e1 = new KLMException(e);
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e1, this.locale),
                    this.locale);
        }

        // Without source/destination the key is refreshed; otherwise the data is migrated
        // between the given encryptors.
        try {
            if (source == null && destination == null) {
                masterKeyMgmtService.refreshKey(masterKeySize, this.userSession, resource);
            } else {
                // Validation has already ensured that both values are set, are each HSM or
                // keystore in some case, and differ, so exactly one of the two migration branches
                // runs.
                if (source.equalsIgnoreCase(HSM_ENCRYPTOR) && destination.equalsIgnoreCase(KEYSTORE_ENCRYPTOR)) {
                    masterKeyMgmtService.migrateDataFromHSMtoKS(masterKeySize, this.userSession, resource);
                } else if (source.equalsIgnoreCase(KEYSTORE_ENCRYPTOR) && destination.equalsIgnoreCase(HSM_ENCRYPTOR)) {
                    masterKeyMgmtService.migrateDataFromKStoHSM(masterKeySize, this.userSession, resource);
                }

            }
        } catch (MKMException e) {
            // An MKMException from the service returns a success response with its message id and
            // error message; other exceptions are not caught here.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(resource.getString("CTGKM6008I"), e.getTklm_messageId());
            obj.put(resource.getString("CTGKM6010I"), e.getErrorMessage());
            return Util.successResponse(obj, this.locale);
        }

        // A refresh reports CTGKM3350I. A migration reports CTGKM3349I formatted with source and
        // destination, where keystore in any case is written as "keystore" and HSM keeps the
        // caller's case; for example "KEYSTORE" to "hsm" gives the arguments "keystore" and "hsm".
        if (source == null && destination == null) {
            obj.put(resource.getString("CTGKM6008I"), "CTGKM3350I");
            obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM3350I"));
        } else {
            if (source.equalsIgnoreCase("Keystore"))
                source = "keystore";
            if (destination.equalsIgnoreCase("Keystore"))
                destination = "keystore";
            obj.put(resource.getString("CTGKM6008I"), "CTGKM3349I");
            obj.put(resource.getString("CTGKM6010I"),
                    resource.getFormattedString("CTGKM3349I", new Object[] { source, destination }));
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, this.locale);

    }
    
    /**
     * Makes two GET calls with login to the peer's configProperties path, one for
     * isDeleteModifyRestricted and one for multimasterRole of type MM, and reads the first object
     * of each array. It returns true only when the first value is "true" and the role equals the
     * name of NODE_ISOLATED. Any exception, such as a failed call, a cast error or an empty array,
     * is traced and gives false.
     */
    public boolean getReadWriteMasterConfiguration( KMTMultiMasterInstance instance ) {
        try {
            JSONArray response = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                    instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL + "?properties=isDeleteModifyRestricted", "GET", null,
                    instance.getSklmUserName(), instance.getSklmPassword());

            JSONArray response1 = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                    instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL + "?properties=multimasterRole&type=MM", "GET", null,
                    instance.getSklmUserName(), instance.getSklmPassword());
            JSONObject delModify = (JSONObject) response.get(0);
            JSONObject role = (JSONObject) response1.get(0);
            if ( !delModify.get("isDeleteModifyRestricted").equals("true")
                    || !role.get("multimasterRole").equals(KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name()) ) {
                return false;
            }
            return true;
        } catch ( Exception e ) {
            debug.trace("klmapi", CLASS_NAME, "deleteConfigInMMCluster", e.getMessage());
        }
        return false;
    }
}
