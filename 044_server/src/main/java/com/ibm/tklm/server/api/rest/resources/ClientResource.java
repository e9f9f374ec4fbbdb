/*
 * Serves the v1/clients REST endpoints: it creates, renames, deletes and lists clients, binds a
 * certificate to a KMIP client, and assigns or removes the users of a client. Every endpoint runs
 * the same sequence. It checks authentication, then checks permission for the Device_Add operation
 * (the users listing checks authentication only), then reads and validates input, and finally
 * calls the client, device, certificate, config and object services. Any KLMException becomes an
 * error body that carries its message ID. Each client is paired with a device type of the same
 * name: creation makes the device type first, renaming changes both, and deletion goes through the
 * device type. buildResponseObject and getObjectsToClient summarize users, certificate and
 * managed-object counts for the read endpoints.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMTObjectOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.JMRuntimeException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Every endpoint path below is relative to v1/clients, so a path such as {clientName}/assignUsers
 * resolves to v1/clients/{clientName}/assignUsers.
 */
@Path("v1/clients")
public class ClientResource extends APIResource {

    /**
     * Runtime class name passed as the class label to every debug entry, trace and exit call.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();

    /**
     * Service handles are fetched once in the constructor from ServiceFactory and then shared by
     * every endpoint method of this instance.
     */
    private ClientService clientSvc;
    private CertificateOperationService certificateOperationService;
    private KMTObjectOperationService kmtService;
    private AuthorizationService authorizationService;
    private DeviceService deviceService;
    private ConfigService configService;

    /**
     * Keys read from JSON request bodies. CLIENT_OLD_NAME and CLIENT_NAME hold the same key,
     * clientName; the rename endpoint uses the first and the create endpoint uses the second.
     */
    private String CLIENT_TYPE = "clientType";
    private String CLIENT_NEW_NAME = "newClientName";
    private String CLIENT_OLD_NAME = "clientName";
    /**
     * Values accepted for certUseOption in assignClientCert. They are compared with equals, so the
     * match is case-sensitive and a lowercase option falls through to the invalid-option error.
     */
    private String ACCEPT_PENDING_CERT = "ACCEPT_PENDING_CERT";
    private String IMPORT_CERTIFICATE = "IMPORT_CERT";

    /**
     * Keys of the JSON bodies returned to callers. Failures put their text under error, except
     * authorization failures, which use message. Successes use message, and every body also
     * carries messageId.
     */
    private static final String MESSAGE = "message";
    private static final String MESSAGE_ID = "messageId";
    private static final String ERROR = "error";

    /**
     * certUUID is the body key for the pending certificate's UUID. USE_EXISTING is declared as
     * Object, but String.equals compares content, so the option check still matches the text.
     */
    private String UUID = "certUUID";
    private Object USE_EXISTING = "USE_EXISTING";

    /**
     * Key of the user array returned by getWASUsers.
     */
    private Object USERS = "users";
    /**
     * Body keys read by assignClientCert (option and alias) and by createClient (name).
     */
    private String CLIENT_CERT_ASSIGN_OPTION = "certUseOption";
    private String CERT_ALIAS = "certAlias";
    private String CLIENT_NAME = "clientName";

    /**
     * Response key that wraps a single client object in getClientDetails and the client array in
     * getAllClientDetails.
     */
    private static final String CLIENT = "client";
    /**
     * Query parameter names accepted as list filters; getColumnForParamName maps each to its
     * column key, TYPE or NAME.
     */
    private static final ArrayList<String> FILTER_PARAMS = new ArrayList<String>();

    static {
        FILTER_PARAMS.add("clientType");
        FILTER_PARAMS.add("clientName");
    }

    /**
     * public constructor
     *
     * @param httpHeaders    given httpHeaders
     * @param servletContext given servletContext
     * @param servletRequest given servletRequest
     * @throws KLMException thrown if any error occurs during process
     */
    public ClientResource(@Context HttpHeaders httpHeaders,
                          @Context ServletContext servletContext,
                          @Context HttpServletRequest servletRequest) throws KLMException {
        // Hands the per-request headers, context and request to the base class; userSession,
        // locale, resource and debug used below are not declared here.
        super(httpHeaders, servletContext, servletRequest);
        // Each resource instance looks up its own service references; a failure here propagates as
        // the constructor's KLMException.
        clientSvc = ServiceFactory.getClientService();
        certificateOperationService = ServiceFactory.getCertOperationService();
        kmtService = ServiceFactory.getKMTObjectService();
        authorizationService = ServiceFactory.getAuthorizationService();

        deviceService = ServiceFactory.getDeviceService();
        configService = ServiceFactory.getConfigService();
    }

    /**
     * Request for adding new client
     *
     * @param reqBody JSON body containing parameters to add a new client<br>
     *                <ul>
     *                <li>clientName: Client name is the identifier of a device type/device group defined in
     *                  Safenet Key Lifecycle Manager.
     *                </li>
     *                <li>clientType: clientType can be KMIP or REST and default value is KMIP
     *                </li>
     *                </ul>
     * @return The response contains a message about the result of adding the client.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject(value = {
            @SwaggerParam(name = "clientName"),
            @SwaggerParam(name = "clientType",
                    required = false)
    })
    @SwaggerDescription(tag = "tag.client")
    public Response createClient(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "createClient";
        debug.entry("server", CLASS_NAME, "createClient");
        OrderedJSONObject obj = new OrderedJSONObject();
        KLMClient client = null;

        try {
            // Authentication must pass before anything else; the exception already holds the
            // complete response to return.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, "createClient", "Authentication Failed");
            debug.exit("server", CLASS_NAME, "createClient");
            return e.getResponse();
        }

        try {
            // Creating a client needs the Device_Add operation. A KLMAuthorizationException
            // becomes a 401 whose message text is CTGKM3255E.
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, "createClient", "Authentication Failed");
            debug.exit("server", CLASS_NAME, "createClient");
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        String clientName;
        String clientType;

        try {
            // clientName must be present and non-blank. clientType is optional, and a missing
            // value becomes KMIP.
            clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
            clientType = getParameterStringNonBlank(reqBody, CLIENT_TYPE);
            if (clientType == null) {
                clientType = "KMIP";
            }
            // The name is uppercased before validation, so 'my_client' is stored as 'MY_CLIENT'.
            // '9lives' still fails validateName because it starts with a digit.
            clientName = clientName.toUpperCase();
            validateName(clientName);
            // The type match ignores case, so 'rest' and 'Kmip' are accepted. Any other value
            // fails with CTGKM0630E naming the clientType key and the rejected value, and every
            // failure in this block returns 400.
            if (!clientType.equalsIgnoreCase("KMIP") && !clientType.equalsIgnoreCase("REST")) {
                throw new KLMException("CTGKM0630E", new Object[]{CLIENT_TYPE, clientType});
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, "createClient", e.getMessage());
            debug.exit("server", CLASS_NAME, "createClient");
            obj.put(ERROR, e.getMessage(locale));
            obj.put(MESSAGE_ID, e.getMessageID());
            return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, obj, locale);
        }

        // Only the name and type are known at this point; the device type UUID is filled in once
        // the device type exists.
        client = new KLMClient();
        client.setName(clientName);

        try {
            if (clientType.equalsIgnoreCase("KMIP")) {
                client.setType(KLMClient.TYPE_KMIP);
            } else if (clientType.equalsIgnoreCase("REST")) {
                client.setType(KLMClient.TYPE_REST);
            }

            // The backing device type uses the client's name as both its name and role name, takes
            // the generic base family and is tagged with the CLIENT device group type.
            KLMDeviceType deviceType = new KLMDeviceType();
            deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());

            deviceType.setName(clientName);
            deviceType.setRoleName(clientName);
            deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

            // Metadata naming the generic family is set on the shared userSession before
            // createDeviceType, so it travels with the session into that call.
            DeviceMetadata deviceCreds = new DeviceMetadata();
            deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
            userSession.setCreds(deviceCreds);
            // The device type must be created first, because the client record stores the instance
            // ID of the device type that was just created.
            KLMDeviceType createdDevice = deviceService.createDeviceType(userSession, deviceType);
            client.setDeviceTypeUUID(createdDevice.getInstanceId());
            client = clientSvc.addClient(client);
            // The client name is HTML-escaped before it goes into the localized success text.
            obj.put(MESSAGE, resource.getFormattedString("CTGKM3411I", new Object[]{escapeHtmlCharacters(clientName)}));
            obj.put(MESSAGE_ID, "CTGKM3411I");
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, "createClient", ex);
            debug.exit("server", CLASS_NAME, "createClient");
            // A failure whose message text contains CTGKM1134E is answered with 409 and CTGKM3430E
            // naming the client. Every other failure keeps its own message ID and response code.
            if (ex.getMessage().contains("CTGKM1134E")) {
                obj.put(ERROR, resource.getFormattedString("CTGKM3430E", new Object[]{escapeHtmlCharacters(clientName)}));
                obj.put(MESSAGE_ID, "CTGKM3430E");
                return Util.errorResponse(HttpURLConnection.HTTP_CONFLICT, obj, locale);
            } else {
                obj.put(ERROR, ex.getMessage(locale));
                obj.put(MESSAGE_ID, ex.getMessageID());
                return Util.errorResponse(ex.getResponseCode(), obj, locale);
            }
        }
        // Success answers 201 Created with CTGKM3411I.
        return Util.successResponse(HttpURLConnection.HTTP_CREATED, obj, locale);
    }

    /**
     * Rename existing client.
     *
     * @param reqBody JSON body containing parameters to update Client name<br>
     *                <ul>
     *                <li>newClientName: New client name that has alphanumeric
     *                    with underscore. Name should begin with a letter or underscore
     *                    and can be followed by alphanumeric/underscore characters.
     *                </li>
     *                <li>clientName: Client old name</li>
     *                </ul>
     * @throws JMRuntimeException thrown if operation is not allowed
     * @throws IOException        thrown if there is i/o error
     */
    @PUT
    @Path("updateClientName")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerObject(value = {
            @SwaggerParam(name = "clientName"),
            @SwaggerParam(name = "newClientName")
    })
    @SwaggerDescription(tag = "tag.client")
    public Response updateClientName(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {
        final String METHOD_NAME = "updateClientName";
        // Rename requires the same authentication and Device_Add permission as creation.
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        String clientNewName = "";
        String clientOldName = "";
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        // Both names are required and uppercased. Only the new name goes through validateName,
        // because the old name only has to match an existing device type.
        try {
            clientNewName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NEW_NAME);
            clientOldName = getParameterStringRequiredNonBlank(reqBody, CLIENT_OLD_NAME);
            clientNewName = clientNewName.toUpperCase();
            clientOldName = clientOldName.toUpperCase();
            validateName(clientNewName);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, e.getMessage(locale));
            obj.put(MESSAGE_ID, e.getMessageID());
            return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, obj, locale);
        }

        try {
            // The old name must resolve to a device type. A null result and a lookup exception
            // both produce 404 with CTGKM3408E naming the old name.
            KLMDeviceType deviceType = deviceService.lookupDeviceType(userSession, clientOldName.toUpperCase());
            if (deviceType == null) {
                obj.put(MESSAGE_ID, "CTGKM3408E");
                obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[]{escapeHtmlCharacters(clientOldName)}));
                return Util.errorResponse(HttpURLConnection.HTTP_NOT_FOUND, obj, locale);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "No device type present with name can update client name");
            obj.put(MESSAGE_ID, "CTGKM3408E");
            obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[]{escapeHtmlCharacters(clientOldName)}));
            return Util.errorResponse(HttpURLConnection.HTTP_NOT_FOUND, obj, locale);
        }

        try {
            // The new name must be free. A found device type gives 409 with CTGKM3443E, while a
            // lookup exception is only traced and the rename goes ahead.
            KLMDeviceType deviceType = deviceService.lookupDeviceType(userSession, clientNewName.toUpperCase());
            if (deviceType != null) {
                obj.put(MESSAGE_ID, "CTGKM3443E");
                obj.put(ERROR, resource.getFormattedString("CTGKM3443E", new Object[]{escapeHtmlCharacters(clientNewName)}));
                return Util.errorResponse(HttpURLConnection.HTTP_CONFLICT, obj, locale);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "No device type present with name can update client name");
        }

        try {
            // The device type is renamed before the client record. If either call throws, the
            // exception's message ID and response code are returned.
            deviceService.renameDevice(userSession, clientOldName, clientNewName);
            clientSvc.updateClientName(clientOldName, clientNewName);
            obj.put(MESSAGE, resource.getString("CTGKM3420I"));
            obj.put(MESSAGE_ID, "CTGKM3420I");
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE_ID, e.getMessageID());
            obj.put(ERROR, e.getMessage(locale));
            return Util.errorResponse(e.getResponseCode(), obj, locale);
        }
        // Success answers 200 with CTGKM3420I.
        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }

    /**
     * Request for deleting a client
     *
     * @param clientName Input parameter of delete client request:<br>
     *                   <ul>
     *                   <li>{clientName}: the name of the client.
     *                   </li>
     *                   </ul>
     * @return The response includes the result of the delete
     * client operation.
     */
    @Path("{clientName}")
    @DELETE
    @DelModRestricted
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.client")
    public Response deleteClient(@PathParam(value = "clientName") String clientName) {
        final String METHOD_NAME = "deleteClient";
        debug.entry("server", CLASS_NAME, "deleteClient");
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, "deleteClient", "Authentication Failed");
            debug.exit("server", CLASS_NAME, "deleteClient");
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, "deleteClient", "Authentication Failed");
            debug.exit("server", CLASS_NAME, "deleteClient");
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        // The client is searched by the path name exactly as given; no uppercasing is applied
        // here, although create and rename store names uppercased.
        KLMClient client = new KLMClient();
        client.setName(clientName);

        try {
            Collection<KLMClient> clients = clientSvc.searchClient(client);

            // A null or empty search result answers 404 with CTGKM3408E, whose text goes under
            // message rather than error.
            if (clients == null || clients.isEmpty()) {
                obj.put(MESSAGE, resource.getFormattedString("CTGKM3408E", new Object[]{clientName}));
                obj.put(MESSAGE_ID, "CTGKM3408E");
                return Util.errorResponse(HttpURLConnection.HTTP_NOT_FOUND, obj, locale);
            }
            // Only the first match is used when the search returns several clients.
            client = clients.iterator().next();

            // Removal goes through the device service using the client's device type UUID, with
            // the flag set to true; no client-service delete call is made here.
            deviceService.deleteDeviceType(userSession, client.getDeviceTypeUUID(), true);

            // The success body carries the client's UUID under message, with CTGKM6026I.
            obj.put(MESSAGE, client.getUuid());
            obj.put(MESSAGE_ID, "CTGKM6026I");
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, "deleteClient", ex);
            debug.exit("server", CLASS_NAME, "deleteClient");
            // A failure with message ID CTGKM1130E becomes 500 with CTGKM3431E. All other failures
            // keep their own ID and response code.
            if (ex.getMessageID().equals("CTGKM1130E")) {
                obj.put(ERROR, resource.getString("CTGKM3431E"));
                obj.put(MESSAGE_ID, "CTGKM3431E");
                return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, obj, locale);
            }
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        }
        // Success uses status 204 with the body built above.
        return Util.successResponse(HttpURLConnection.HTTP_NO_CONTENT, obj, locale);
    }

    /**
     * Request to assign a certificate to a client
     *
     * @param reqBody    Input parameter<br>
     *                   <ul>
     *                   <li>
     *                   certUseOption: one of assignable certificate options described below.
     *                   <ol>
     *                   <li>ACCEPT_PENDING_CERT: select this option if you are using a pending certificate.</li>
     *                   <li>IMPORT_CERT: select this option if you are choosing an existing certificate file
     *                   from the local file system.</li>
     *                   <li>USE_EXISTING: select this option if you want to reuse an existing certificate.</li>
     *                   </ol>
     *                   </li>
     *                   <li>
     *                   certAlias: certificate alias.
     *                   </li>
     *                   <li>
     *                   certUUID (required if you choose ACCEPT_PENDING_CERT of certUseOption): certificate UUID,
     *                   specify if you are using a pending certificate.
     *                   </li>
     *                   <li>
     *                   importPath (required if you choose IMPORT_CERT of certUseOption): path of the certificate
     *                   file, specify if you are importing a certificate file.
     *                   </li>
     *                   </ul>
     * @param clientName Specify the device group name for this parameter.
     * @return The response includes the result of the assign
     * certificate operation.
     */
    @PUT
    @Path("{clientName}/assignCertificate")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerObject(value = {
            @SwaggerParam(name = "certUseOption"),
            @SwaggerParam(name = "certAlias"),
            @SwaggerParam(name = "certUUID",
                    required = false),
            @SwaggerParam(name = "importPath",
                    required = false)
    })
    @SwaggerDescription(tag = "tag.client")
    public Response assignClientCert(OrderedJSONObject reqBody,
                                     @PathParam(value = "clientName") String clientName) throws JMRuntimeException, IOException {
        final String METHOD_NAME = "assignClientCert";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String clientCertSelectedOption = "";
        String certUuid = "";
        // Certificates are imported into, and searched in, the keystore named defaultKeyStore; the
        // template sets only that name.
        String keyStoreName = "defaultKeyStore";
        KLMKeyStore keyStore = new KLMKeyStore();
        keyStore.setKeyStoreName(keyStoreName);
        OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            resultOrderedJSON.put(MESSAGE, resource.getString("CTGKM3255E"));
            resultOrderedJSON.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, resultOrderedJSON, locale);
        }

        try {
            // The client must exist (otherwise 404, CTGKM3408E), and the first match must be a
            // KMIP client (otherwise 400, CTGKM3421E), before the request body is read.
            KLMClient client = new KLMClient();
            client.setName(clientName);
            Collection<KLMClient> foundClient = clientSvc.searchClient(client);
            if (foundClient == null || foundClient.isEmpty()) {
                // no client found with received name in db
                throw new KLMException("CTGKM3408E", new Object[]{clientName}, HttpURLConnection.HTTP_NOT_FOUND);
            }
            if (foundClient.iterator().next().getType() != KLMClient.TYPE_KMIP) {
                // client found with received name in db, but not a KMIP client
                throw new KLMException("CTGKM3421E", null, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // The option and the alias are required for every option; certUUID or importPath is
            // read only by the option that needs it.
            clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, CLIENT_CERT_ASSIGN_OPTION);
            String certAlias = getParameterStringRequiredNonBlank(reqBody, CERT_ALIAS);

            // ACCEPT_PENDING_CERT needs certUUID. The config service accepts the pending
            // certificate with that UUID under the given alias.
            if (clientCertSelectedOption.equals(ACCEPT_PENDING_CERT)) {
                certUuid = getParameterStringRequiredNonBlank(reqBody, UUID);
                configService.acceptPendingClientCert(userSession, certUuid, certAlias);
                debug.trace("console", CLASS_NAME, "addKMIPClient", "Accepted client certificate '" + certAlias + "' with UUID: " + certUuid);
            } else if (clientCertSelectedOption.equals(IMPORT_CERTIFICATE)) {
                // IMPORT_CERT needs importPath, which names a certificate file on the server's
                // file system.
                String certFile = getParameterStringRequiredNonBlank(reqBody, "importPath");
                // Imported certificates get the SSLClient default device type, which the device
                // type check further down requires.
                String deviceType = KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
                KLMCertificate cert = new KLMCertificate();
                cert.setAlias(certAlias);
                // The path is unmasked and then made absolute. The error message masks it again,
                // so the reply shows the masked form of the resolved path.
                certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
                certFile = APIUtil.getFileAbsolutePath(certFile);
                File importFile = new File(certFile);
                // A missing path or a directory fails with CTGKM3506E before any import is tried.
                if (!importFile.exists() || importFile.isDirectory()) {
                    throw new KLMException("CTGKM3506E", new Object[]{SKLMDataPathMaskHandler.getInstance().mask(certFile)});
                }
                // The import passes null as its third argument and uses the alias template, the
                // default keystore and the SSLClient device type.
                certificateOperationService.importCertificate(userSession, certFile, null, cert, keyStore, deviceType);

                // After the import, the certificate is found by alias to get its UUID. It is then
                // updated with a template whose only set field is trusted, which marks it trusted.
                cert = certificateOperationService.searchCertificate(userSession, certAlias, keyStore);
                certUuid = cert.getUUID();
                KLMCertificate certTemplate = new KLMCertificate();
                certTemplate.setTrusted(KLMCertificate.TRUSTED);
                certificateOperationService.updateCertificate(userSession, certUuid, certTemplate);
                debug.trace("console", CLASS_NAME, "addKMIPClient", "Trusted client certificate '" + certAlias + "' imported with UUID: " + certUuid);
            } else if (!clientCertSelectedOption.equals(USE_EXISTING)) {
                throw new KLMException("CTGKM0630E", new Object[]{CLIENT_CERT_ASSIGN_OPTION, clientCertSelectedOption}, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // All three options meet here: the certificate is located by alias in the default
            // keystore and must exist, otherwise 404 with CTGKM3410E.
            KLMCertificate cert = certificateOperationService.searchCertificate(userSession, certAlias, keyStore);
            if (cert == null) {
                throw new KLMException("CTGKM3410E", new Object[]{certAlias}, HttpURLConnection.HTTP_NOT_FOUND);
            }

            // verify that the certificate is not assigned to any other client
            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            // The relation search uses the certificate UUID alone, so it finds an assignment to
            // any client, this one included. Assigning a certificate that the same client already
            // holds therefore also fails with 400 and CTGKM3423E.
            clientKeyCertRelation.setKeyCertUUID(cert.getUUID());
            ArrayList<KLMClientKeyCertRelation> clientKeyCertRelations = (ArrayList<KLMClientKeyCertRelation>) clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
            if (clientKeyCertRelations != null && clientKeyCertRelations.size() > 0) {
                // found client key cert relation in db for the specified client key Cert UUID
                throw new KLMException("CTGKM3423E", new Object[]{certAlias}, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // verify that the cert has correct device type
            if (cert.getDeviceType() != KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()) {
                // The certificate's stored device type must equal the SSLClient ordinal. A
                // matching alias under any other device type is rejected with 400 and CTGKM3419E.
                throw new KLMException("CTGKM3419E", null, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // The client UUID comes from the first search result, the same record that passed the
            // KMIP type check above.
            String clientUUID = foundClient.iterator().next().getUuid();

            // The result is cast to ArrayList. If the client already has certificate relations,
            // deleteClientCert is called for it before the new relation is added, so the new
            // certificate takes the previous one's place.
            final ArrayList<KLMClientKeyCertRelation> klmClientKeyCertRel = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
            if (klmClientKeyCertRel.size() > 0) {
                clientSvc.deleteClientCert(clientUUID);
            }

            certUuid = cert.getUUID();
            // The new relation stores the certificate's UUID together with its hash value, linked
            // to this client's UUID.
            byte[] hash = cert.getHashValue();

            clientKeyCertRelation = new KLMClientKeyCertRelation();
            clientKeyCertRelation.setClientUUID(clientUUID);
            clientKeyCertRelation.setKeyCertUUID(certUuid);
            clientKeyCertRelation.setKeyCertHash(hash);

            clientKeyCertRelation = clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

            // Success answers 200 with CTGKM3409I.
            resultOrderedJSON.put(MESSAGE, resource.getString("CTGKM3409I"));
            resultOrderedJSON.put(MESSAGE_ID, "CTGKM3409I");
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            resultOrderedJSON.put(MESSAGE_ID, e.getMessageID());
            resultOrderedJSON.put(ERROR, e.getMessage(locale));
            // The error reply uses the exception's own response code and passes the JSON in string
            // form.
            return Util.errorResponse(e.getResponseCode(), resultOrderedJSON.toString(), locale);
        }

        return Util.successResponse(HttpURLConnection.HTTP_OK, resultOrderedJSON, locale);
    }

    /**
     * Assign users to the client.
     *
     * @param reqBody    JSON body containing parameters to assign user to client<br>
     *                   <ul>
     *                   <li>users: Comma separated list of valid user ids to assign to client
     *                   </li>
     *                   </ul>
     * @param clientName Input parameter of assign users to the client operation:<br>
     *                   clientName: the name of the client. Specify the device group name for this parameter.
     * @return The response includes the result of the assign
     * users operation, listing the assigned users and the users that could not be assigned.
     */
    @Path("{clientName}/assignUsers")
    @PUT
    @DelModRestricted
    @DualClusterRestricted
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerParam(name = "users")
    @SwaggerDescription(tag = "tag.client")
    public Response assignUserstoClient(OrderedJSONObject reqBody,
                                        @PathParam(value = "clientName") String clientName) {
        final String METHOD_NAME = "assignUserstoClient";
        // Assigning users needs Device_Add, like the other write endpoints.
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        String users = "";

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }
        try {
            // users is a comma-separated string split without trimming, so 'a, b' yields 'a' and '
            // b', and ' b' is then compared with its leading space.
            users = getParameterStringRequiredNonBlank(reqBody, "users");
            String[] userList = users.split(",");
            ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));

            // Valid users are the members of the group named by
            // KLMPermission.getActionString(4096). A null or empty member list marks every
            // requested user invalid.
            List<String> usersWAS = authorizationService.listUsersOfGroup(KLMPermission.getActionString(4096));

            ArrayList<String> notValidUsers = new ArrayList<String>();

            if (usersWAS == null || usersWAS.isEmpty()) {
                notValidUsers = new ArrayList<String>(Arrays.asList(userList));
            } else {
                // Example: users 'a,b,c' with group members [a, b] gives notValidUsers [c], and
                // removeAll leaves usersList [a, b].
                for (int i = 0; i < usersList.size(); i++) {
                    String user = usersList.get(i);
                    if (!usersWAS.contains(user)) {
                        notValidUsers.add(user);
                    }
                }
            }
            usersList.removeAll(notValidUsers);

            // Names the client service reports back are added to the invalid list and removed from
            // the valid list. Continuing the example, a returned [b] leaves usersList [a] and
            // notValidUsers [c, b].
            notValidUsers.addAll(clientSvc.assignUsersToClient(clientName, usersList.toArray(new String[usersList.size()])));
            usersList.removeAll(notValidUsers);

            // Both lists are rendered with List.toString, for example '[a]' and '[c, b]', into
            // CTGKM3445I. The call answers 200 even when no user was assigned.
            obj.put(MESSAGE, resource.getFormattedString("CTGKM3445I", new Object[]{usersList.toString(), notValidUsers.toString()}));
            obj.put(MESSAGE_ID, "CTGKM3445I");
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        }
        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }

    /**
     * Remove the given {users} from the client.
     *
     * @param reqBody    JSON body containing parameters to remove the given users from client<br>
     *                   <ul>
     *                   <li>users: Comma separated list of valid user ids to unassign from client
     *                   </li>
     *                   </ul>
     * @param clientName Input parameter of removing users from the client operation:<br>
     *                   <ul>
     *                   <li>
     *                   clientName: the name of the client. Specify the device group name for this parameter.
     *                   </li>
     *                   </ul>
     * @return The response includes the result of the remove
     * users operation, listing the removed users and the users that could not be removed.
     */
    @Path("{clientName}/removeUsers")
    @PUT
    @DelModRestricted
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerParam(name = "users")
    @SwaggerDescription(tag = "tag.client")
    public Response removeUserstoClient(OrderedJSONObject reqBody,
                                        @PathParam(value = "clientName") String clientName) {
        final String METHOD_NAME = "removeUserstoClient";
        // Removing users needs the same authentication and Device_Add permission.
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        String users = "";

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }
        try {
            users = getParameterStringRequiredNonBlank(reqBody, "users");
            // No group check happens here: every split name goes to removeUsersFromClient, and the
            // names it returns are treated as invalid.
            String[] userList = users.split(",");
            ArrayList<String> invalidUsers = clientSvc.removeUsersFromClient(clientName, userList);
            // Example: users 'a,b' with the service returning [b] reports removed [a] and invalid
            // [b]. removeAll drops every occurrence, so a repeated 'b,b' is removed in full.
            ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));
            usersList.removeAll(invalidUsers);
            // The reply is 200 with CTGKM3446I even when every name came back invalid.
            obj.put(MESSAGE, resource.getFormattedString("CTGKM3446I", new Object[]{usersList.toString(), invalidUsers.toString()}));
            obj.put(MESSAGE_ID, "CTGKM3446I");
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        }
        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }

    /**
     * Get the list of all clients defined on the server.
     *
     * @return The response includes multiple client records that are
     * returned from the search criteria.
     * <p>
     * The following sample response illustrates the structure of what
     * you might see in a response to get all clients associated with the server.
     * <pre>
     * {@code
     *     {
     *     "client": [
     *      {
     *      "clientName": "client1",
     *      "object": "Symmetric Key (5) Opaque Object (2)",
     *      "users": "",
     *      "clientCert": "",
     *      "managedObjectCount": 7,
     *      "userCount": 0,
     *      "clientType": "KMIP"
     *     },
     *     {
     *      "clientName": "Client_2",
     *      "object": "",
     *      "users": "",
     *      "managedObjectCount": 0,
     *      "userCount": 0,
     *      "clientType": "KMIP"
     *     }
     *     ]
     * }
     * </pre>
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllClientDetails(@QueryParam("isSKLMUI") String isSKLMUI) {
        final String METHOD_NAME = "getAllClientDetails";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        JSONArray array = new JSONArray();
        Collection<KLMClient> clients = new ArrayList<KLMClient>();
        // needCount asks the service to fill cntHolder with the total number of matches, which
        // becomes the count part of the response header.
        boolean needCount = true;
        CountHolder cntHolder = new CountHolder();
        int offset = 0;
        // Offset 0 and count 9999 are used unless the paginated parameters can be read.
        int count = 9999;
        String headerValue = "";

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Query filters are read before the permission check and used only after it succeeds.
        Map<String, String> filters = getFilterParameters(servletRequest, FILTER_PARAMS);

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        try {
            // Any failure reading the paginated parameters, including a failed int cast, is
            // swallowed, leaving whatever offset and count were assigned so far.
            final OrderedJSONObject obj1 = getGUIPaginatedParameters();
            offset = (int) obj1.get("offset");
            count = (int) obj1.get("count");
        } catch (Exception e) {
        }

        try {
            KLMClient clientTemplate = new KLMClient();
            // filters maps the column keys TYPE and NAME to values, already converted for
            // wildcards by getFilterParameters.
            if (filters != null) {
                // Without a TYPE filter, an IP_HOSTNAME entry with the value NULL is added to the
                // map. A TYPE value containing KMIP or REST sets the template's type and leaves
                // the map. Any other TYPE value, including lowercase 'kmip' (contains is
                // case-sensitive), stays in the map and goes to the service as it is.
                if (!filters.containsKey("TYPE")) {
                    filters.put("IP_HOSTNAME", "NULL");
                } else if (filters.containsKey("TYPE") && filters.get("TYPE").contains("KMIP")) {
                    clientTemplate.setType(KLMClient.TYPE_KMIP);
                    filters.remove("TYPE");
                } else if (filters.containsKey("TYPE") && filters.get("TYPE").contains("REST")) {
                    clientTemplate.setType(KLMClient.TYPE_REST);
                    filters.remove("TYPE");
                }
                // The name filter is uppercased to match the uppercase names stored by this
                // resource, so ?clientName=my* reaches the service as MY%.
                if (filters.get("NAME") != null) {
                    String nameValue = filters.get("NAME");
                    filters.put("NAME", nameValue.toUpperCase());
                }
            }
            clients = clientSvc.getAllClients(clientTemplate, offset, count, filters, needCount, cntHolder);

            // An empty result answers the UI (isSKLMUI equal to true, in any case) with an empty
            // array and the count header. Other callers get 404 with an empty client array.
            if (clients == null || clients.isEmpty()) {
                obj.put(CLIENT, array);
                // The header value is the request's Range header, then '/', then the total count,
                // so a Range of X with 25 matches gives 'X/25'. Without a Range header, getHeader
                // returns null and the value starts with 'null'.
                headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(cntHolder.getCount());
                if (isSKLMUI != null && isSKLMUI.equalsIgnoreCase("true")) {
                    return Util.successGUIResponse(array.toString(), locale, headerValue);
                }
                return Util.errorResponse(HttpURLConnection.HTTP_NOT_FOUND, obj, locale);
            }

            // Clients of other types are skipped, so the array can be shorter than the page while
            // the header count still comes from the service total.
            for (KLMClient client : clients) {
                // only KMIP, REST and generic client types are listed
                if (client.getType() == KLMClient.TYPE_KMIP || client.getType() == KLMClient.TYPE_REST || client.getType() == KLMClient.TYPE_CLIENT) {
                    array.add(buildResponseObject(client));
                }
            }
            obj.put(CLIENT, array);
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(cntHolder.getCount());
        // UI callers get the bare array with the count header; other callers get the array wrapped
        // under client with 200.
        if (isSKLMUI != null && isSKLMUI.equalsIgnoreCase("true")) {
            return Util.successGUIResponse(array.toString(), locale, headerValue);
        }

        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }

    /**
     * Request for client details
     *
     * @param clientName param <br>
     *                   {clientName}: the name of the client. Specify the device group name for this path parameter.
     * @return The returned response includes client
     * information.
     * <p>
     * A sample response to this request is:
     * <pre>
     * {@code
     *{
     *     "client": {
     *         "clientName": "Client_2",
     *         "object": "",
     *         "users": "",
     *         "managedObjectCount": 0,
     *         "userCount": 0,
     *         "clientType": "KMIP"
     *     }
     * }
     * }
     * </pre>
     */
    @GET
    @Path("{clientName}")
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.client")
    public Response getClientDetails(@PathParam(value = "clientName") String clientName) {
        final String METHOD_NAME = "getClientDetails";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        // The client is looked up by the path name exactly as given, and only the first match is
        // summarized by buildResponseObject.
        KLMClient client = new KLMClient();
        client.setName(clientName);

        try {
            Collection<KLMClient> clients = clientSvc.searchClient(client);
            // A null or empty result answers 404 with CTGKM3408E naming the requested client.
            if (clients == null || clients.isEmpty()) {
                obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[]{clientName}));
                obj.put(MESSAGE_ID, "CTGKM3408E");
                return Util.errorResponse(HttpURLConnection.HTTP_NOT_FOUND, obj, locale);
            }
            client = clients.iterator().next();
            obj.put(CLIENT, buildResponseObject(client));
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        }

        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }

    /**
     * @param clientName Input parameter for list objects of client:<br>
     *                   <ul>
     *                   <li>
     *                   clientName: the name of the client.
     *                   </li>
     *                   </ul>
     * @return The response includes client objects.
     * <p>
     * The following sample response illustrates the structure of
     * what you might see in a response to list objects to a client
     * request.
     * <pre>
     *  [
     *{
     *         "objectType": "SYMMETRIC_KEY",
     *         "noOfObjects": 5
     *},
     *     {
     *         "objectType": "OPAQUE_OBJECT",
     *         "noOfObjects": 2
     *     }
     *]
     * </pre>
     */
    @GET
    @Path("{clientName}/listObjectsToClient")
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.client")
    public Response listObjectsOfClient(@PathParam(value = "clientName") String clientName) {
        final String METHOD_NAME = "getClientDetails";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        JSONArray array = new JSONArray();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
        } catch (KLMAuthorizationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(MESSAGE, resource.getString("CTGKM3255E"));
            obj.put(MESSAGE_ID, "CTGKM3255E");
            return Util.errorResponse(HttpURLConnection.HTTP_UNAUTHORIZED, obj, locale);
        }

        // An unknown client is not an error here: the array stays empty, and the reply is a
        // successful GUI response whose header count is 0.
        KLMClient client = new KLMClient();
        client.setName(clientName);

        try {
            Collection<KLMClient> clients = clientSvc.searchClient(client);
            if (clients != null && !clients.isEmpty()) {
                client = clients.iterator().next();
                array = getObjectsToClient(client);
            }
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            // Service failures map to 500 whatever response code the exception carries.
            return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, obj, locale);
        }
        // The header count is the number of object-type entries, not the number of objects. For
        // example, 5 symmetric keys and 2 opaque objects give a count of 2.
        String headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(array.size());
        return Util.successGUIResponse(array.toString(), locale, headerValue);
    }

    /**
     * Counts a client's managed objects by type name, ignoring case, in six buckets and returns
     * one objectType/noOfObjects entry for each non-zero bucket, in the fixed order symmetric key,
     * public key, private key, secret data, opaque object, certificate. A lookup failure is only
     * traced and yields an empty array. Type names outside the six buckets are not counted.
     */
    private JSONArray getObjectsToClient(KLMClient client) {
        final String METHOD_NAME = "getObjectsToClient";
        int symmetricCountObject = 0;
        int pubKeyCountObject = 0;
        int privKeyCountObject = 0;
        int secretDataCountObject = 0;
        int opaqueObjectCountObject = 0;
        int certificateCount = 0;
        String SYM_KEY = "SYMMETRIC_KEY";
        String PUB_KEY = "PUBLIC_KEY";
        String PRIV_KEY = "PRIVATE_KEY";
        String SECRET_DATA = "SECRET_DATA";
        String OPAQUE_OBJECT = "OPAQUE_OBJECT";
        String CERTIFICATE = "CERTIFICATE";
        KMTObjectToClient objectsToClient = null;
        try {
            objectsToClient = kmtService.getAllKMTObjectsToAClient(client.getUuid());
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
        }

        if (objectsToClient != null) {
            // The service result is cast to ArrayList, so any other collection type would throw
            // ClassCastException here.
            ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
            for (KMTObject kmtObject : kmtObjects) {
                String keyType = kmtObject.getTypeName();
                if (keyType.equalsIgnoreCase(SYM_KEY)) {
                    symmetricCountObject++;
                } else if (keyType.equalsIgnoreCase(PUB_KEY)) {
                    pubKeyCountObject++;
                } else if (keyType.equalsIgnoreCase(PRIV_KEY)) {
                    privKeyCountObject++;
                } else if (keyType.equalsIgnoreCase(SECRET_DATA)) {
                    secretDataCountObject++;
                } else if (keyType.equalsIgnoreCase(OPAQUE_OBJECT)) {
                    opaqueObjectCountObject++;
                } else if (keyType.equalsIgnoreCase(CERTIFICATE)) {
                    certificateCount++;
                }
            }
        }

        // Example: 5 symmetric keys and 2 opaque objects give [{SYMMETRIC_KEY, 5}, {OPAQUE_OBJECT,
        // 2}]; buckets with zero add nothing.
        JSONArray objects = new JSONArray();
        if (symmetricCountObject > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", SYM_KEY);
            resultOrderedJSON.put("noOfObjects", symmetricCountObject);
            objects.add(resultOrderedJSON);
        }

        if (pubKeyCountObject > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", PUB_KEY);
            resultOrderedJSON.put("noOfObjects", pubKeyCountObject);
            objects.add(resultOrderedJSON);
        }

        if (privKeyCountObject > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", PRIV_KEY);
            resultOrderedJSON.put("noOfObjects", privKeyCountObject);
            objects.add(resultOrderedJSON);
        }

        if (secretDataCountObject > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", SECRET_DATA);
            resultOrderedJSON.put("noOfObjects", secretDataCountObject);
            objects.add(resultOrderedJSON);
        }

        if (opaqueObjectCountObject > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", OPAQUE_OBJECT);
            resultOrderedJSON.put("noOfObjects", opaqueObjectCountObject);
            objects.add(resultOrderedJSON);
        }

        if (certificateCount > 0) {
            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
            resultOrderedJSON.put("objectType", CERTIFICATE);
            resultOrderedJSON.put("noOfObjects", certificateCount);
            objects.add(resultOrderedJSON);
        }

        return objects;
    }

    /**
     * Build JSON response for a client.
     *
     * @param client Access to client properties
     * @return OrderedJSONObject Back to the caller
     */
    private OrderedJSONObject buildResponseObject(KLMClient client) throws KLMException {

        final String METHOD_NAME = "buildResponseObject(KLMClient)";
        OrderedJSONObject responseObject = new OrderedJSONObject();

        // The client name is HTML-escaped before it is returned.
        responseObject.put("clientName", escapeHtmlCharacters(client.getName()));

        Collection<KLMClientUser> users = null;
        try {
            // A failed user lookup is only traced; the response then has userCount 0 and no users
            // key.
            users = clientSvc.getUserAssociatedWithClient(client.getUuid());
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
        }

        if (users != null) {
            responseObject.put("userCount", users.size());
            // User IDs are joined by taking Arrays.toString and removing brackets, so [u1, u2]
            // becomes 'u1, u2' and an empty list becomes ''. Any bracket inside an ID is removed
            // as well.
            java.util.List<String> usr = users.stream().map(KLMClientUser::getUserID).collect(Collectors.toList());
            String[] userArray = usr.toArray(new String[usr.size()]);
            String str = Arrays.toString(userArray).replaceAll("\\[|\\]", "");
            responseObject.put("users", str);
        } else {
            responseObject.put("userCount", 0);
        }


        //UUID
        String clientUUID = client.getUuid();

        //check if client certificate is present
        String clientCertUUID = null;
        // clientCert defaults to an empty string and is added only when the relation lookup
        // returned a list, even an empty one.
        String clientCertName = "";

        ArrayList<KLMClientKeyCertRelation> clientKeyCerts = null;
        try {
            clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
        }

        if (clientKeyCerts != null) {
            Iterator<KLMClientKeyCertRelation> itClientKeyCerts = clientKeyCerts.iterator();
            // The loop keeps the key cert UUID of the last relation, so when several relations
            // exist only the last one's alias is reported.
            while (itClientKeyCerts.hasNext()) {
                KLMClientKeyCertRelation clientKeyCertRelation = itClientKeyCerts.next();
                clientCertUUID = clientKeyCertRelation.getKeyCertUUID();
            }

            if (clientCertUUID != null && !clientCertUUID.isEmpty()) {
                // The certificate is found by UUID through the two-argument searchCertificate, and
                // its alias is HTML-escaped for the response.
                KLMCertificate klmCert = certificateOperationService.searchCertificate(userSession, clientCertUUID);
                clientCertName = escapeHtmlCharacters(klmCert.getAlias());
            }
            responseObject.put("clientCert", clientCertName);
        }

        // TYPE_CLIENT is reported as KMIP. A type outside KMIP, REST and TYPE_CLIENT gets no
        // clientType key.
        if (client.getType() == KLMClient.TYPE_KMIP || client.getType() == KLMClient.TYPE_CLIENT) {
            responseObject.put("clientType", "KMIP");
        } else if (client.getType() == KLMClient.TYPE_REST) {
            responseObject.put("clientType", "REST");
        }

        // Object counting repeats the bucketing of getObjectsToClient but renders readable labels
        // instead of JSON entries.
        ArrayList<String> keyTypeArr = new ArrayList<>();

        int symmetricCountObject = 0;
        int pubKeyCountObject = 0;
        int privKeyCountObject = 0;
        int secretDataCountObject = 0;
        int opaqueObjectCountObject = 0;
        int certificateCount = 0;

        String SYM_KEY = "SYMMETRIC_KEY";
        String PUB_KEY = "PUBLIC_KEY";
        String PRIV_KEY = "PRIVATE_KEY";
        String SECRET_DATA = "SECRET_DATA";
        String OPAQUE_OBJECT = "OPAQUE_OBJECT";
        String CERTIFICATE = "CERTIFICATE";
        KMTObjectToClient objectsToClient = null;
        try {
            objectsToClient = kmtService.getAllKMTObjectsToAClient(clientUUID);
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
        }

        if (objectsToClient != null) {
            ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
            for (KMTObject kmtObject : kmtObjects) {
                String keyType = kmtObject.getTypeName();
                if (keyType.equalsIgnoreCase(SYM_KEY)) {
                    symmetricCountObject++;
                } else if (keyType.equalsIgnoreCase(PUB_KEY)) {
                    pubKeyCountObject++;
                } else if (keyType.equalsIgnoreCase(PRIV_KEY)) {
                    privKeyCountObject++;
                } else if (keyType.equalsIgnoreCase(SECRET_DATA)) {
                    secretDataCountObject++;
                } else if (keyType.equalsIgnoreCase(OPAQUE_OBJECT)) {
                    opaqueObjectCountObject++;
                } else if (keyType.equalsIgnoreCase(CERTIFICATE)) {
                    certificateCount++;
                }
            }

            // Example: 5 symmetric keys and 2 opaque objects produce the labels 'Symmetric Key
            // (5)' and 'Opaque Object (2)', in the same fixed order as the buckets.
            if (symmetricCountObject > 0) {
                keyTypeArr.add("Symmetric Key (" + symmetricCountObject + ")");
            }
            if (pubKeyCountObject > 0) {
                keyTypeArr.add("Public Key (" + pubKeyCountObject + ")");
            }
            if (privKeyCountObject > 0) {
                keyTypeArr.add("Private Key (" + privKeyCountObject + ")");
            }
            if (secretDataCountObject > 0) {
                keyTypeArr.add("Secret Data (" + secretDataCountObject + ")");
            }
            if (opaqueObjectCountObject > 0) {
                keyTypeArr.add("Opaque Object (" + opaqueObjectCountObject + ")");
            }
            if (certificateCount > 0) {
                keyTypeArr.add("Certificate (" + certificateCount + ")");
            }


            String listString = "";

            // Every label is followed by a tab, the last one included, giving 'Symmetric Key
            // (5)\tOpaque Object (2)\t' for the example above.
            for (String s : keyTypeArr) {
                listString += s + "\t";
            }

            String objectsTypeOwned = listString.toString();

            // managedObjectCount is the size of the whole object list, so objects whose type falls
            // outside the six buckets count here but get no label.
            responseObject.put("managedObjectCount", kmtObjects.size());
            responseObject.put("object", escapeHtmlCharacters(objectsTypeOwned));
        } else {
            // When the object lookup failed or returned null, managedObjectCount is 0 and the
            // object key is absent.
            responseObject.put("managedObjectCount", 0);
        }
        return responseObject;
    }

    /**
     * Returns the result list of users
     *
     * @return The current users of the group associated with the server.
     * <p>
     * A sample response to this request is:
     * <pre>
     * {@code
     *{
     *    "users": [
     *        "admin1",
     *         "sklm",
     *         "admina"
     *     ]
     * }
     * }
     * </pre>
     */
    @GET
    @Path("users")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getWASUsers() {
        final String METHOD_NAME = "getWASUsers";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            // Returns the members of the same group that assignUserstoClient validates against, as
            // a JSON array under users.
            List<String> users = authorizationService.listUsersOfGroup(KLMPermission.getActionString(4096));
            JSONArray user = new JSONArray();
            user.addAll(users);
            obj.put(USERS, user);
        } catch (KLMException ex) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            obj.put(ERROR, ex.getMessage(locale));
            obj.put(MESSAGE_ID, ex.getMessageID());
            return Util.errorResponse(ex.getResponseCode(), obj, locale);
        }

        return Util.successResponse(HttpURLConnection.HTTP_OK, obj, locale);
    }


    /**
     * Accepts a letter or underscore followed by at most 256 letters, digits or underscores, so
     * names run from 1 to 257 characters. 'A_1' passes, while '1A', 'A-B' and a lone '_' fail with
     * CTGKM3429E. The value 1 only signals success and is not used by callers.
     */
    private int validateName(String deviceGroupName) throws KLMException {

        // name should begin with a letter or underscore and can be followed with alphanumeric/underscore;
        // a lone underscore is rejected
        if (deviceGroupName.matches("[a-zA-Z_]([a-zA-Z_0-9]{0,256})") && !deviceGroupName.equals("_")) {
            return 1;
        }
        throw new KLMException("CTGKM3429E", new Object[]{escapeHtmlCharacters(deviceGroupName)});
    }

    /**
     * Builds a map from column key to filter value for the query parameters named in
     * FILTER_PARAMS, converting wildcards and skipping all other parameters. For example,
     * ?clientName=ab*&clientType=KMIP&x=1 gives {NAME=ab%, TYPE=KMIP}.
     */
    private Map<String, String> getFilterParameters(HttpServletRequest servletRequest, ArrayList<String> filterParams) {
        Map<String, String> filters = new HashMap<String, String>();
        Set<String> iter = servletRequest.getParameterMap().keySet();

        for (String param : iter) {
            if (!isFilterParam(param)) {
                continue;
            }
            String colName = getColumnForParamName(param);
            if (colName == null) {
                continue;
            }

            // Values without * or ? are stored unchanged; the others go through convertWildCards
            // first.
            String value = getParameterString(servletRequest, param);
            if (value.contains("*") || value.contains("?")) {
                String newValue = convertWildCards(value);
                filters.put(colName, newValue);
            } else {
                filters.put(colName, value);
            }
        }

        return filters;
    }

    /**
     * Membership test against FILTER_PARAMS uses exact, case-sensitive equality, so clientname or
     * CLIENTTYPE is ignored.
     */
    private boolean isFilterParam(String param) {
        return (FILTER_PARAMS.stream().anyMatch(p -> p.equals(param)));
    }

    /**
     * Maps clientType to TYPE and clientName to NAME. A null, blank or unknown parameter gives
     * null, and the caller then skips it.
     */
    private String getColumnForParamName(String param) {
        if (param == null || param.trim().length() == 0) {
            return null;
        }
        if (param.equals("clientType")) {
            return "TYPE";
        } else if (param.equals("clientName")) {
            return "NAME";
        }
        return null;
    }


    /**
     * Turns * into % and ? into _, matching SQL LIKE's multi-character and single-character
     * wildcards, so 'cl?ent*' becomes 'cl_ent%'. A null value is returned as it is.
     */
    private String convertWildCards(String value) {
        if (value != null) {
            if (value.contains("*")) {
                value = value.replace("*", "%");
            }
            if (value.contains("?")) {
                value = value.replace("?", "_");
            }
        }
        return value;
    }
}
