/*
 * Exposes REST endpoints under v1/clients that create, rename, delete and list clients and client
 * groups, bind an SSL client certificate to a client, and add or remove the users allowed for a
 * client. Most endpoints run the same steps in the same order: verifyUserAuthentication, then
 * validateRequestParameterNames to check the body holds only allowed keys, then
 * authorizationService.checkPermission, then the service work. Each failed step returns at once
 * with a JSON body holding messageId and either error or message. A client is created as a device
 * type first and then as a client record that stores that device type's UUID, so renames and
 * deletes touch deviceService as well as clientSvc. The private builders near the end turn a
 * client or a group into JSON, filling in users, the bound certificate and per-type managed-object
 * counts from clientSvc, certificateOperationService and kmtService.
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
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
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
import javax.servlet.http.HttpServletResponse;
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
 * Base path for every endpoint in this class; each method-level path is relative to it. The
 * literal paths groups, groups/clientList and users sit at the same level as the {clientName}
 * template, and JAX-RS prefers the literal match when both could apply.
 */
@Path("v1/clients")
public class ClientResource extends APIResource {

	/**
	 * Used only as the class tag in the debug entry, exit and trace calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Service handles, looked up once in the constructor and shared by every endpoint method of
	 * this instance.
	 */
	private ClientService clientSvc;
	private CertificateOperationService certificateOperationService;
	private KMTObjectOperationService kmtService;
	private AuthorizationService authorizationService;
	private DeviceService deviceService;
	private ConfigService configService;
	/**
	 * Request-body key names. CLIENT_OLD_NAME and CLIENT_NAME both hold clientName, so the rename
	 * body gives the current name under the same key that createClient uses for a new one.
	 */
	private String CLIENT_NEW_NAME = "newClientName";
	private String CLIENT_OLD_NAME = "clientName";
	/**
	 * The two certUseOption values that assignClientCert handles by doing work; USE_EXISTING is
	 * the third value it accepts, and any other value is rejected with a 400.
	 */
	private String ACCEPT_PENDING_CERT = "ACCEPT_PENDING_CERT";
	private String IMPORT_CERTIFICATE = "IMPORT_CERT";
	/**
	 * Keys of the response JSON. Success bodies carry message and messageId and failure bodies
	 * carry error and messageId. Permission failures mostly use message, but deleteClient and
	 * deleteGroup use error.
	 */
	private static final String MESSAGE = "message";
	private static final String MESSAGE_ID = "messageId";
	private static final String ERROR = "error";
	private String UUID = "certUUID";
	/**
	 * USE_EXISTING and USERS are typed Object but hold strings. String.equals and Map.containsKey
	 * or get compare by equals, so the declared type does not change any match.
	 */
	private Object USE_EXISTING = "USE_EXISTING";
	private Object USERS = "users";
	private String CLIENT_CERT_ASSIGN_OPTION = "certUseOption";
	private String CERT_ALIAS = "certAlias";
	private String CLIENT_NAME = "clientName";
	private static final String CLIENT = "client";
	private static final String GROUP = "groups";
	private String GROUP_NAME = "groupName";
	/**
	 * Allowed parameter names per endpoint, filled once in the static block. FILTER_PARAMS and
	 * GROUP_FILTER_PARAMS also name the query parameters that getFilterParameters turns into
	 * column filters. The other lists are key whitelists for request bodies.
	 */
	private static final ArrayList<String> FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> UPDATE_NAME_FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> UPDATE_GROUP_NAME_FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> ASSIGN_CERT_FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> ASSIGN_USERS_FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> GROUP_FILTER_PARAMS = new ArrayList<>();
	private static final ArrayList<String> ASSIGN_CLIENTS_FILTER_PARAMS = new ArrayList<>();

	/**
	 * Passes the JAX-RS context objects to APIResource, which supplies the inherited userSession,
	 * locale, resource, debug and servletRequest used throughout, and then fetches each service
	 * from ServiceFactory. A KLMException from any lookup fails construction, so no endpoint runs.
	 */
	public ClientResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		clientSvc = ServiceFactory.getClientService();
		certificateOperationService = ServiceFactory.getCertOperationService();
		kmtService = ServiceFactory.getKMTObjectService();
		authorizationService = ServiceFactory.getAuthorizationService();
		deviceService = ServiceFactory.getDeviceService();
		configService = ServiceFactory.getConfigService();
	}

	static {
		// These literals repeat the values of the instance key fields such as CLIENT_NAME and
		// CLIENT_CERT_ASSIGN_OPTION, because static code cannot read non-static fields. A key
		// renamed in one place must be renamed in the other, or validation will reject a key that
		// the method then reads.
		FILTER_PARAMS.add("clientName");
		GROUP_FILTER_PARAMS.add("groupName");
		UPDATE_NAME_FILTER_PARAMS.add("clientName");
		UPDATE_NAME_FILTER_PARAMS.add("newClientName");
		UPDATE_GROUP_NAME_FILTER_PARAMS.add("clientGroupName");
		UPDATE_GROUP_NAME_FILTER_PARAMS.add("newClientGroupName");
		ASSIGN_CERT_FILTER_PARAMS.add("certUseOption");
		ASSIGN_CERT_FILTER_PARAMS.add("certAlias");
		ASSIGN_CERT_FILTER_PARAMS.add("certUUID");
		ASSIGN_CERT_FILTER_PARAMS.add("importPath");
		ASSIGN_USERS_FILTER_PARAMS.add("users");
		ASSIGN_CLIENTS_FILTER_PARAMS.add("clients");
	}

	// Create new client
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "clientName")
	@SwaggerDescription(tag = "tag.client")
	public Response createClient(OrderedJSONObject reqBody) {
		// Creates a client. The name from the body is upper-cased and validated, a GENERIC device
		// type named after it is created, and a client record pointing at that device type's UUID
		// is added. The result is 201 with a formatted message; the name is HTML-escaped in the
		// response but passed raw to the audit record.
		final String METHOD_NAME = "createClient";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		// Verify User
		try {
			// Authentication comes first, so a caller without a session gets the response built
			// into AuthVerificationException rather than a parameter or permission error.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			// A body holding any key besides clientName is rejected with 400 before permissions
			// are checked.
			validateRequestParameterNames(reqBody, FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}

		try {
			// Every client and group change here is gated on the Device_Add operation, with null
			// as the third argument. A denial becomes a 401 carrying the permission message.
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		String clientName;
		try {
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			// Upper-casing happens before validateName, so the lower-case ranges in its pattern
			// never come into play on this path; for example my_client is stored as MY_CLIENT.
			clientName = clientName.toUpperCase();
			validateName(clientName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, e.getMessage(locale));
			obj.put(MESSAGE_ID, e.getMessageID());
			return Util.errorResponse(400, obj, locale);
		}

		KLMClient client = new KLMClient();
		client.setName(clientName);
		KLMDeviceType deviceType = null;
		DeviceMetadata deviceCreds = null;
		try {
			// add client
			client.setType(KLMClient.TYPE_CLIENT);

			// add device type
			deviceType = new KLMDeviceType();
			// The device type uses the client's name as both its name and its role name, in the
			// CLIENT device group of the GENERIC family. updateClientName later looks the device
			// type up by that same upper-cased name.
			deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
			deviceType.setName(clientName);
			deviceType.setRoleName(clientName);
			deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
			// Set device credentials
			deviceCreds = new DeviceMetadata();
			deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
			// The credentials holding the device group family are placed on the session before
			// createDeviceType, which receives only the session and the template.
			userSession.setCreds(deviceCreds);

			// The device type has to exist first because the client record stores its instance id
			// as deviceTypeUUID. deleteClient later deletes the device type through that UUID.
			KLMDeviceType createdDevice = deviceService.createDeviceType(userSession, deviceType);
			client.setDeviceTypeUUID(createdDevice.getInstanceId());

			client = clientSvc.addClient(client);
			obj.put(MESSAGE, resource.getFormattedString("CTGKM3411I", new Object[] { escapeHtmlCharacters(clientName) }));
			obj.put(MESSAGE_ID, "CTGKM3411I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// A failure whose message text contains CTGKM1134E is reported as 409 Conflict with
			// CTGKM3430E naming the client. Every other KLMException keeps its own message ID and
			// response code.
			if (ex.getMessage().contains("CTGKM1134E")) {
				obj.put(ERROR, resource.getFormattedString("CTGKM3430E", new Object[] { escapeHtmlCharacters(clientName) }));
				obj.put(MESSAGE_ID, "CTGKM3430E");
				APIUtil.auditResourceMgmtEventFailure(this, "Create Client", clientName,
						resource.getFormattedString("CTGKM3430E", new Object[] { clientName }));
				return Util.errorResponse(409, obj, locale);
			} else {
				obj.put(ERROR, ex.getMessage(locale));
				obj.put(MESSAGE_ID, ex.getMessageID());
				APIUtil.auditResourceMgmtEventFailure(this, "Create Client", clientName, ex.getMessage(locale));
				return Util.errorResponse(ex.getResponseCode(), obj, locale);
			}
		}

		return Util.successResponse(201, obj, locale);
	}

	// Method to update client name
	@PUT
	@Path("updateClientName")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "clientName"), @SwaggerParam(name = "newClientName") })
	@SwaggerDescription(tag = "tag.client")
	public Response updateClientName(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {

		// Renames a client. Both names are upper-cased, but only the new one goes through
		// validateName. The old name must have a device type and the new name must not. The device
		// and then the client record are renamed, in that order.
		final String METHOD_NAME = "updateClientName";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String clientNewName = "";
		String clientOldName = "";
		OrderedJSONObject obj = new OrderedJSONObject();

		// Verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, UPDATE_NAME_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}

		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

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
			return Util.errorResponse(400, obj, locale);
		}

		// check if there is a device type on the old name
		try {
			// A null result and a lookup exception are treated alike: 404 naming the old client,
			// plus an audit failure record.
			KLMDeviceType deviceType = deviceService.lookupDeviceType(userSession, clientOldName.toUpperCase());
			if (deviceType == null) {
				obj.put(MESSAGE_ID, "CTGKM3408E");
				obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[] { escapeHtmlCharacters(clientOldName) }));
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientOldName, resource.getFormattedString("CTGKM3408E", new Object[] { clientOldName }));
				return Util.errorResponse(404, obj, locale);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "No device type present with name can update client name");
			obj.put(MESSAGE_ID, "CTGKM3408E");
			obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[] { escapeHtmlCharacters(clientOldName) }));
			APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientOldName, resource.getFormattedString("CTGKM3408E", new Object[] { clientOldName }));
			return Util.errorResponse(404, obj, locale);
		}

		// check if there is a device type on the new name
		try {
			// A device type already under the new name gives 409. An exception from this lookup is
			// taken to mean there is no such device type, and the rename goes on.
			KLMDeviceType deviceType = deviceService.lookupDeviceType(userSession, clientNewName.toUpperCase());
			if (deviceType != null) {
				obj.put(MESSAGE_ID, "CTGKM3443E");
				obj.put(ERROR, resource.getFormattedString("CTGKM3443E", new Object[] { escapeHtmlCharacters(clientNewName) }));
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientOldName, resource.getFormattedString("CTGKM3443E", new Object[] { clientNewName }));
				return Util.errorResponse(409, obj, locale);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "No device type present with name can update client name");
		}

		// Rename the device items
		try {
			// The device rename runs before the client record rename. A KLMException from either
			// call returns its own message ID and response code.
			deviceService.renameDevice(userSession, clientOldName, clientNewName);
			clientSvc.updateClientName(clientOldName, clientNewName);
			obj.put(MESSAGE, resource.getString("CTGKM3420I"));
			obj.put(MESSAGE_ID, "CTGKM3420I");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(locale));
			APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientOldName, e.getMessage(locale));
			return Util.errorResponse(e.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	// delete client
	@Path("{clientName}")
	@DELETE
	@DelModRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response deleteClient(@PathParam("clientName") String clientName) {
		// Deletes a client looked up by the path name. The name is not upper-cased here, so the
		// search sees it exactly as sent. The first match from searchClient is used, and its
		// device type is deleted through deviceService with the flag true. The response is 204,
		// with the client's UUID placed in the message field.
		final String METHOD_NAME = "deleteClient";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		// verify User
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
			obj.put(ERROR, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		KLMClient client = new KLMClient();
		client.setName(clientName);
		try {
			Collection<KLMClient> clients = clientSvc.searchClient(client);
			// A null or empty search result gives 404 and writes an audit failure record.
			if (clients == null || clients.isEmpty()) {
				obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[] { clientName }));
				obj.put(MESSAGE_ID, "CTGKM3408E");
				APIUtil.auditResourceMgmtEventFailure(this, "Delete Client", clientName, resource.getFormattedString("CTGKM3408E", new Object[] { clientName }));
				return Util.errorResponse(404, obj, locale);
			}
			client = clients.iterator().next();

			deviceService.deleteDeviceType(userSession, client.getDeviceTypeUUID(), true);
			obj.put(MESSAGE, client.getUuid());
			obj.put(MESSAGE_ID, "CTGKM6026I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// A failure with message ID CTGKM1130E is replaced by CTGKM3431E with status 500; any
			// other failure keeps its own message ID and code.
			if (ex.getMessageID().equals("CTGKM1130E")) {
				obj.put(ERROR, resource.getString("CTGKM3431E"));
				obj.put(MESSAGE_ID, "CTGKM3431E");
				APIUtil.auditResourceMgmtEventFailure(this, "Delete Client", clientName, resource.getString("CTGKM3431E"));
				return Util.errorResponse(500, obj, locale);
			} else {
				obj.put(ERROR, ex.getMessage(locale));
				obj.put(MESSAGE_ID, ex.getMessageID());
				APIUtil.auditResourceMgmtEventFailure(this, "Delete Client", clientName, ex.getMessage(locale));
				return Util.errorResponse(ex.getResponseCode(), obj, locale);
			}
		}
		return Util.successResponse(204, obj, locale);
	}

	// assign client certificate to client
	@PUT
	@Path("{clientName}/assignCertificate")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "certUseOption"), @SwaggerParam(name = "certAlias"),
			@SwaggerParam(name = "certUUID", required = false), @SwaggerParam(name = "importPath", required = false) })
	@SwaggerDescription(tag = "tag.client")
	public Response assignClientCert(OrderedJSONObject reqBody, @PathParam("clientName") String clientName) throws JMRuntimeException, IOException {
		// Binds one SSL client certificate from the keystore named defaultKeyStore to the client
		// named in the path. certUseOption decides how the certificate gets there:
		// ACCEPT_PENDING_CERT accepts a pending certificate by certUUID under certAlias,
		// IMPORT_CERT imports a file from importPath and marks it trusted, and USE_EXISTING
		// expects the alias to be present already. Then the alias must resolve, must not be linked
		// to any client and must have the SSLClient device type. Finally the client's old link is
		// dropped and a new one is stored.
		final String METHOD_NAME = "assignClientCert";

		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String clientCertSelectedOption = "";
		String certUuid = "";
		// Only the keystore name is set on this template. Every certificate import and search in
		// this method uses it, so all of them work against defaultKeyStore.
		String keyStoreName = "defaultKeyStore"; 
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, ASSIGN_CERT_FILTER_PARAMS);
		} catch (KLMException e) {
			resultOrderedJSON.put(MESSAGE_ID, e.getMessageID());
			resultOrderedJSON.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, resultOrderedJSON, locale);
		}

		// Check for user authorization
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			resultOrderedJSON.put(MESSAGE, resource.getString("CTGKM3255E"));
			resultOrderedJSON.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, resultOrderedJSON, locale);
		}

		try {
			// get client-UUID
			KLMClient client = new KLMClient();
			client.setName(clientName);
			// The client must exist before any certificate work is done. Otherwise a 404
			// KLMException is thrown to the shared catch at the end.
			Collection<KLMClient> foundClient = clientSvc.searchClient(client);
			if (foundClient == null || foundClient.isEmpty()) {
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, resource.getFormattedString("CTGKM3408E", new Object[] { clientName }));
				throw new KLMException("CTGKM3408E", new Object[] { clientName }, HttpServletResponse.SC_NOT_FOUND);
			}

			// certUseOption and certAlias are required for every option, certUUID only for
			// ACCEPT_PENDING_CERT and importPath only for IMPORT_CERT. A missing or blank required
			// value throws to the shared catch.
			clientCertSelectedOption = getParameterStringRequiredNonBlank(reqBody, CLIENT_CERT_ASSIGN_OPTION);

			final String certAlias = getParameterStringRequiredNonBlank(reqBody, CERT_ALIAS);
			if (clientCertSelectedOption.equals(ACCEPT_PENDING_CERT)) {
				certUuid = getParameterStringRequiredNonBlank(reqBody, UUID);
				configService.acceptPendingClientCert(userSession, certUuid, certAlias);
				debug.trace("console", CLASS_NAME, "addKMIPClient",
						"Accepted client certificate '" + certAlias + "' with UUID: " + certUuid);
			} else if (clientCertSelectedOption.equals(IMPORT_CERTIFICATE)) {
				String certFile = getParameterStringRequiredNonBlank(reqBody, "importPath");
				String deviceType = DefaultDeviceType.SSLClient.getDeviceTypeName();
				// Create Certificate template KEY
				KLMCertificate cert = new KLMCertificate();
				cert.setAlias(certAlias);

				// check if file exist before importing it
				certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
				certFile = APIUtil.getFileAbsolutePath(certFile);
				File importFile = new File(certFile);
				if (!importFile.exists() || importFile.isDirectory()) {
					APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, resource.getFormattedString("CTGKM3506E", new Object[] { SKLMDataPathMaskHandler.getInstance().mask(certFile) }));
					throw new KLMException("CTGKM3506E", new Object[] { SKLMDataPathMaskHandler.getInstance().mask(certFile) });
				}
				// file exists, import certificate
				certificateOperationService.importCertificate(userSession,certFile, null, cert, keyStore, deviceType);
				// next, search for just imported certificate in the keystore defined above
				cert = certificateOperationService.searchCertificate(userSession, certAlias, keyStore);
				certUuid = cert.getUUID();

				// mark the imported certificate as trusted
				KLMCertificate certTemplate = new KLMCertificate();
				certTemplate.setTrusted(KLMCertificate.TRUSTED);
				certificateOperationService.updateCertificate(userSession, certUuid, certTemplate);
				debug.trace("console", CLASS_NAME, "addKMIPClient", "Trusted client certificate '" + certAlias + "' imported with UUID: " + certUuid);
			}else if (clientCertSelectedOption.equals(USE_EXISTING)) {
				// Do nothing here. client will be associated to client certificate in next steps
			} else {
				throw new KLMException("CTGKM0630E", new Object[] { CLIENT_CERT_ASSIGN_OPTION, clientCertSelectedOption },
				HttpServletResponse.SC_BAD_REQUEST);
			}

			// Every option reaches this lookup by alias. For the accept and import options it also
			// confirms that the certificate ended up in defaultKeyStore under certAlias. A null
			// result gives 404.
			KLMCertificate cert = certificateOperationService.searchCertificate(userSession, certAlias, keyStore);
			// does this cert exist in the keystore?
			if (cert == null) {
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, resource.getFormattedString("CTGKM3410E", new Object[] { certAlias }));
				throw new KLMException("CTGKM3410E", new Object[] { certAlias }, 404);
			}

		
			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			clientKeyCertRelation.setKeyCertUUID(cert.getUUID());
			// Searches links by certificate UUID alone. Any existing link, to this client or to
			// another one, rejects the request with 400, so binding the same certificate to the
			// same client again is refused too.
			ArrayList<KLMClientKeyCertRelation> clientKeyCertRelations = (ArrayList<KLMClientKeyCertRelation>) clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);

			// is this cert already associated with a client?
			if (clientKeyCertRelations != null && clientKeyCertRelations.size() > 0) {
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName,resource.getFormattedString("CTGKM3423E", new Object[] { certAlias }));;
				throw new KLMException("CTGKM3423E", new Object[] { certAlias }, HttpServletResponse.SC_BAD_REQUEST);
			}
			//Is associated certificate SSL client cert?
			if (cert.getDeviceType() != DefaultDeviceType.SSLClient.ordinal()) {
				APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName,resource.getString("CTGKM3419E"));
				throw new KLMException("CTGKM3419E", null, HttpServletResponse.SC_BAD_REQUEST);
			}
			//Get the client uuid and delete its current certificate association if any.
			String clientUUID = foundClient.iterator().next().getUuid();
			// The method keeps one link per client: all existing links for this client are removed
			// before the new one is added.
			ArrayList<KLMClientKeyCertRelation> klmClientKeyCertRel = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
			if (klmClientKeyCertRel.size() > 0) {
				clientSvc.deleteClientCert(clientUUID);
			}

			
			certUuid = cert.getUUID();
			// The new link stores the certificate's hash value alongside its UUID.
			byte[] hash = cert.getHashValue();

			clientKeyCertRelation = new KLMClientKeyCertRelation();
			clientKeyCertRelation.setClientUUID(clientUUID);
			clientKeyCertRelation.setKeyCertUUID(certUuid);
			clientKeyCertRelation.setKeyCertHash(hash);
			clientKeyCertRelation = clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

			resultOrderedJSON.put(MESSAGE, resource.getString("CTGKM3409I"));
			resultOrderedJSON.put(MESSAGE_ID, "CTGKM3409I");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "assignClientCert", e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			resultOrderedJSON.put(MESSAGE_ID, e.getMessageID());
			resultOrderedJSON.put(ERROR, e.getMessage(locale));
			APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, e.getMessage(locale));
			return Util.errorResponse(e.getResponseCode(), resultOrderedJSON.toString(), locale);
		}
		return Util.successResponse(200, resultOrderedJSON, locale);
	}

	@Path("{clientName}/assignUsers")
	@PUT
	@DelModRestricted
	@DualClusterRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "users", type = "array", required = true)
	@SwaggerDescription(tag = "tag.client")
	public Response assignUserstoClient(@PathParam("clientName") String clientName, Object reqBody) {
		// Adds users to a client. The body is read as a Map with a users list, and each name is
		// trimmed. Each name is then matched case-insensitively against listUsersOfGroup for the
		// group named by KLMPermission.getActionString(4096), and the group list's casing is kept.
		// Names with no match, and names the service refuses, are reported as not valid. The
		// message lists both the accepted and the refused names.
		final String METHOD_NAME = "assignUserstoClient";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String users = "";

		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			// reqBody is declared Object here and is cast to Map further down, so the body has to
			// be a JSON object.
			validateRequestParameterNames(reqBody, ASSIGN_USERS_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}
		try {
			String[] userList = new String[0];
			// A body without the users key gives 400 CTGKM0631E. A users value that is not a List
			// leaves userList empty, so nothing is assigned and the message shows two empty lists.
			if (!((Map<?, ?>) reqBody).containsKey(USERS)) {
				throw new KLMException("CTGKM0631E", new Object[] { USERS }, HttpServletResponse.SC_BAD_REQUEST);
			}
			// read the requested user names
			if (((Map<?, ?>) reqBody).get(USERS) instanceof List) {
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) ((Map<?, ?>) reqBody).get(USERS);
				userList = new String[list.size()];
				int i = 0;
				for (Object user : list) {
					userList[i] = user.toString().trim();
					i++;
				}
			}

			// precheck the requested users against WAS
			ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));
			List<String> usersWAS = authorizationService.listUsersOfGroup(KLMPermission.getActionString(4096));
			ArrayList<String> notValidUsers = new ArrayList<String>();
			if (null != usersWAS && !usersWAS.isEmpty()) {
				int usersWASsize = usersWAS.size();
				for (int i = 0; i < usersList.size(); i++) {
					String user = usersList.get(i).trim();
					boolean found = false;
					for (int j = 0; j < usersWASsize; j++) {
						if (usersWAS.get(j).equalsIgnoreCase(user)) {
							found = true;
							usersList.set(i, usersWAS.get(j)); // put the WAS casing
							break;
						}
					}
					if (!found) {
						notValidUsers.add(user);
					}
				}
			} else {
				// When the group list is null or empty, every requested name is marked not valid
				// and the service is never called.
				notValidUsers = new ArrayList<String>(Arrays.asList(userList));
			}

			// removeAll works because an unmatched entry was never recased, so it still equals the
			// trimmed name stored in notValidUsers.
			usersList.removeAll(notValidUsers);
			if (usersList.size() > 0) {
				// Names the service returns are added to the refused list and then taken out of
				// the accepted list, so the message reflects the final outcome of both checks.
				notValidUsers.addAll(clientSvc.assignUsersToClient(clientName, usersList.toArray(new String[usersList.size()])));
				usersList.removeAll(notValidUsers);
			}

			obj.put(MESSAGE, resource.getFormattedString("CTGKM3445I", new Object[] { usersList.toString(), notValidUsers.toString() }));
			obj.put(MESSAGE_ID, "CTGKM3445I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, ex.getMessage(locale));
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@Path("{clientName}/removeUsers")
	@PUT
	@DelModRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "users", type = "array", required = true)
	@SwaggerDescription(tag = "tag.client")
	public Response removeUserstoClient(Object reqBody, @PathParam("clientName") String clientName) {
		// Removes users from a client. It reads the users list the same way assignUserstoClient
		// does but skips the group precheck. The service gets every trimmed name and returns those
		// it could not remove; all other names are reported as removed.
		final String METHOD_NAME = "removeUserstoClient";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String users = "";

		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, ASSIGN_USERS_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}
		try {
			String[] userList = new String[0];

			if (!((Map<?, ?>) reqBody).containsKey("users")) {
				throw new KLMException("CTGKM0631E", new Object[] { "users" }, HttpServletResponse.SC_BAD_REQUEST);
			}
			if (((Map<?, ?>) reqBody).get("users") instanceof List) {
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) ((Map<?, ?>) reqBody).get("users");
				userList = new String[list.size()];
				int i = 0;
				for (Object role : list) {
					userList[i] = role.toString().trim();
					i++;
				}
			}

			// Example: request [u1, u2] with the service returning [u2] reports u1 as removed and
			// u2 as not valid.
			ArrayList<String> invalidUsers = clientSvc.removeUsersFromClient(clientName, userList);
			ArrayList<String> usersList = new ArrayList<String>(Arrays.asList(userList));
			usersList.removeAll(invalidUsers);

			obj.put(MESSAGE,
					resource.getFormattedString("CTGKM3446I", new Object[] { usersList.toString(), invalidUsers.toString() }));
			obj.put(MESSAGE_ID, "CTGKM3446I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			APIUtil.auditResourceMgmtEventFailure(this, "Update Client", clientName, ex.getMessage(locale));
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response getAllClientDetails(@QueryParam("isSKLMUI") String isSKLMUI) {
		// Lists clients a page at a time. Query parameters named in FILTER_PARAMS become column
		// filters, and offset and count come from getGUIPaginatedParameters, defaulting to 0 and
		// 9999. With isSKLMUI=true, the bare array is returned with a range header. Otherwise the
		// array is wrapped under client, and an empty result is a 404.
		final String METHOD_NAME = "getClientDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray array = new JSONArray();
		Collection<KLMClient> clients = new ArrayList<KLMClient>();
		boolean needCount = true;
		CountHolder cntHolder = new CountHolder();
		int offset = 0;
		int count = 9999;
		String headerValue = "";

		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// A clientName query value becomes a NAME filter, with * and ? turned into % and _.
		Map<String, String> filters = getFilterParameters(this.servletRequest, FILTER_PARAMS);
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		// Any failure while reading the pagination values, including a value that is missing or
		// not an Integer, keeps the defaults.
		try {
			OrderedJSONObject paginationParams = getGUIPaginatedParameters();
			offset = (int) paginationParams.get("offset");
			count = (int) paginationParams.get("count");
		} catch (Exception ex) {
			// If no paginated values are passed
		}

		try {
			KLMClient clientTemplate = new KLMClient();
			// getFilterParameters always returns a map, so this block always runs. IP_HOSTNAME is
			// set to NULL and TYPE to a <> expression that excludes groups. A NAME filter is
			// upper-cased because createClient stores names upper-cased.
			if (null != filters) {
				filters.put("IP_HOSTNAME","NULL");
				filters.put("TYPE","<> "+KLMClient.TYPE_GROUP);
				if (filters.get("NAME") != null) {
					String nameValue = filters.get("NAME");
					filters.put("NAME", nameValue.toUpperCase());
				}
			}
			// needCount is true, so cntHolder receives the total match count. That total, not the
			// page size, goes after the slash in the range header.
			clients = clientSvc.getAllClients(clientTemplate, offset, count, filters, needCount, cntHolder);
			if ((clients == null) || (clients.isEmpty())) {
				obj.put("client", array);
				// Example: with a Range header of items=0-24 and 130 matches, the header value is
				// items=0-24/130.
				headerValue = this.servletRequest.getHeader("Range") +"/"+String.valueOf(cntHolder.getCount());
				if ((isSKLMUI != null) && (isSKLMUI.equalsIgnoreCase("true"))) {
					return Util.successGUIResponse(array.toString(), locale, headerValue);
				} else {
					return Util.errorResponse(404, obj, locale);
				}
			}

			for (KLMClient client : clients) {
				// Only the client, KMIP and REST types are built into the array; other types in
				// the returned page are skipped.
				if ((client.getType() == KLMClient.TYPE_CLIENT) || (client.getType() == KLMClient.TYPE_KMIP) || (client.getType() == KLMClient.TYPE_REST))
					array.add(buildResponseObject(client));
			}
			obj.put("client", array);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}

		headerValue = this.servletRequest.getHeader("Range") +"/"+String.valueOf(cntHolder.getCount());
		if ((isSKLMUI != null) && (isSKLMUI.equalsIgnoreCase("true"))) {
			return Util.successGUIResponse(array.toString(), locale, headerValue);
		} else {
			return Util.successResponse(200, obj, locale);
		}
	}

	@GET
	@Path("{clientName}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response getClientDetails(@PathParam("clientName") String clientName) {
		// Returns one client by path name, used as sent and not upper-cased. The JSON is built by
		// buildResponseObject from the first search match, and the result is 404 when nothing
		// matches.
		final String METHOD_NAME = "getClientDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		// verify User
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
			return Util.errorResponse(401, obj, locale);
		}

		KLMClient client = new KLMClient();
		client.setName(clientName);
		try {

			Collection<KLMClient> clients = clientSvc.searchClient(client);
			if (clients == null || clients.isEmpty()) {
				obj.put(ERROR, resource.getFormattedString("CTGKM3408E", new Object[] { clientName }));
				obj.put(MESSAGE_ID, "CTGKM3408E");
				return Util.errorResponse(404, obj, locale);
			}

			obj.put(CLIENT, buildResponseObject(clients.iterator().next()));
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@GET
	@Path("{clientName}/listObjectsToClient")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response listObjectsOfClient(@PathParam("clientName") String clientName) {
		// Returns per-type object counts for one client as a bare array with a range header. An
		// unknown client yields an empty array with success rather than a 404, and a search
		// failure gives 500. The header total is array.size(), which counts type entries: 3
		// symmetric keys and 1 certificate give /2, not /4.
		final String METHOD_NAME = "getClientDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray array = new JSONArray();

		// verify User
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
			return Util.errorResponse(401, obj, locale);
		}

		KLMClient client = new KLMClient();
		client.setName(clientName);

		try {
			Collection<KLMClient> clients = clientSvc.searchClient(client);
			if (clients != null && !clients.isEmpty()) {
				array = getObjectsToClient(clients.iterator().next());
			}
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(500, obj, locale);
		}
		String headerValue = this.servletRequest.getHeader("Range") +"/"+String.valueOf(array.size());
		return Util.successGUIResponse(array.toString(), locale, headerValue);
	}
	
	// Create new client group
	@Path("groups")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "groupName")
	@SwaggerDescription(tag = "tag.client")
	public Response createGroup(OrderedJSONObject reqBody) {
		// Creates a client group as a KLMClient of TYPE_GROUP. Its name is upper-cased and checked
		// by validateGroupName, and the result is 201.
		final String METHOD_NAME = "createGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, GROUP_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}

		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		String groupName;
		try {
			groupName = getParameterStringRequiredNonBlank(reqBody, GROUP_NAME);
			groupName = groupName.toUpperCase();
			validateGroupName(groupName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, e.getMessage(locale));
			obj.put(MESSAGE_ID, e.getMessageID());
			return Util.errorResponse(400, obj, locale);
		}

		KLMClient group = new KLMClient();
		group.setName(groupName);
		group.setType(KLMClient.TYPE_GROUP);
		try {
			group = clientSvc.addClientGroup(group);
			obj.put(MESSAGE, resource.getFormattedString("CTGKM3533I", new Object[] { escapeHtmlCharacters(groupName) }));
			obj.put(MESSAGE_ID, "CTGKM3533I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			APIUtil.auditResourceMgmtEventFailure(this, "Create Group", groupName, ex.getMessage(locale));
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}

		return Util.successResponse(201, obj, locale);
	}

	@Path("groups/{groupName}/assignClients")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "clients")
	@SwaggerDescription(tag = "tag.client")
	public Response assignClientsToGroup(OrderedJSONObject reqBody, @PathParam("groupName") String groupName) {
		// Adds clients to a group. Unlike the users endpoints, clients is a single comma-separated
		// string, and the group name from the path is passed on as sent.
		final String METHOD_NAME = "assignClientsToGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String clients = "";
		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, ASSIGN_CLIENTS_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		try {
			clients = getParameterStringRequiredNonBlank(reqBody, "clients");
			// All whitespace is stripped before splitting, so " c1, c2 ,c3" becomes c1, c2 and c3.
			// String.split drops trailing empty pieces, so "c1,c2," gives two names.
			String[] clientList = clients.replaceAll("\\s", "").split(",");
			ArrayList<String> clientsList = new ArrayList<String>(Arrays.asList(clientList));
			ArrayList<String> notValidClients = new ArrayList<String>();

			// The service returns the names it refused, and removeAll leaves the accepted ones.
			// Example: [C1, C2, X] with [X] refused reports C1 and C2 as assigned and X as not
			// valid.
			notValidClients.addAll(clientSvc.assignClientsToGroup(groupName, clientsList.toArray(new String[clientsList.size()])));
			clientsList.removeAll(notValidClients);

			obj.put(MESSAGE,
					resource.getFormattedString("CTGKM3534I", new Object[] { clientsList.toString(), notValidClients.toString() }));
			obj.put(MESSAGE_ID, "CTGKM3534I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			APIUtil.auditResourceMgmtEventFailure(this, "Update Group", groupName, ex.getMessage(locale));
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@Path("groups/{groupName}/removeClients")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "clients")
	@SwaggerDescription(tag = "tag.client")
	public Response removeClientsFromGroup(OrderedJSONObject reqBody, @PathParam("groupName") String groupName) {
		// Removes clients from a group, parsing the comma-separated clients string the same way
		// assignClientsToGroup does. The names the service returns are reported as not removed.
		final String METHOD_NAME = "removeClientsFromGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String clients = "";

		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, ASSIGN_CLIENTS_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		try {
			clients = getParameterStringRequiredNonBlank(reqBody, "clients");
			String[] clientList = clients.replaceAll("\\s", "").split(",");
			ArrayList<String> clientsList = new ArrayList<String>(Arrays.asList(clientList));
			ArrayList<String> notValidClients = new ArrayList<String>();
			notValidClients.addAll(clientSvc.removeClientsFromGroup(groupName, clientsList.toArray(new String[clientsList.size()])));
			clientsList.removeAll(notValidClients);

			obj.put(MESSAGE,
					resource.getFormattedString("CTGKM3536I", new Object[] { clientsList.toString(), notValidClients.toString() }));
			obj.put(MESSAGE_ID, "CTGKM3536I");
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			APIUtil.auditResourceMgmtEventFailure(this, "Update Group", groupName, ex.getMessage(locale));
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@Path("groups/{groupName}")
	@DELETE
	@DelModRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response deleteGroup(@PathParam("groupName") String groupName) {
		// Deletes a group found by name after emptying it. Every member name from
		// getAllClientsOfGroup is passed to removeClientsFromGroup. The group is deleted only when
		// none of them come back as not valid; otherwise the result is 500.
		final String METHOD_NAME = "deleteGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		// verify User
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
			obj.put(ERROR, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		KLMClient group = new KLMClient();
		group.setName(groupName);
		try {
			// searchClient takes a KLMClient template with only the name set; the first match is
			// taken as the group.
			Collection<KLMClient> groups = clientSvc.searchClient(group);
			if (groups == null || groups.isEmpty()) {
				obj.put(ERROR, resource.getFormattedString("CTGKM3535E", new Object[] { groupName }));
				obj.put(MESSAGE_ID, "CTGKM3535E");
				APIUtil.auditResourceMgmtEventFailure(this, "Delete Group", groupName, resource.getFormattedString("CTGKM3535E", new Object[] { groupName }));
				return Util.errorResponse(404, obj, locale);
			}

			// remove all clients from the group before deleting it
			group = groups.iterator().next();
			Collection<KLMClient> clients = clientSvc.getAllClientsOfGroup(group.getUuid());
			// The delete and the success message sit inside this non-null check on the member
			// collection. An empty collection still reaches removeClientsFromGroup, with an empty
			// array.
			if (clients != null) {
				List<String> clientsInGrp = clients.stream().map(KLMClient::getName).collect(Collectors.toList());
				String[] clientsArray = clientsInGrp.toArray(new String[clientsInGrp.size()]);
				// removeClientsFromGroup returns the names it could not remove. A non-empty list
				// stops the delete and returns 500 with CTGKM3537E.
				ArrayList<String> notValidClients = clientSvc.removeClientsFromGroup(groupName, clientsArray);
				if (notValidClients.size() != 0) {
					obj.put(ERROR, resource.getFormattedString("CTGKM3537E", new Object[] { groupName }));
					obj.put(MESSAGE_ID, "CTGKM3537E");
					APIUtil.auditResourceMgmtEventFailure(this, "Delete Group", groupName, resource.getFormattedString("CTGKM3408E", new Object[] { groupName }));
					return Util.errorResponse(500, obj, locale);
				} else {
					clientSvc.deleteClientGroup(group.getUuid());
					obj.put(MESSAGE, group.getUuid());
					obj.put(MESSAGE_ID, "CTGKM6026I");
				}
			}
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			APIUtil.auditResourceMgmtEventFailure(this, "Delete Group", groupName, ex.getMessage(locale));
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(204, obj, locale);
	}

	@Path("groups")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response getAllGroupsDetails(@QueryParam("isSKLMUI") String isSKLMUI) {
		// Follows the same flow as getAllClientDetails, with groupName as the only filter and TYPE
		// restricted to groups. Each group is built with its member names as one comma-separated
		// string.
		final String METHOD_NAME = "getAllGroupsDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray array = new JSONArray();
		Collection<KLMClient> groups = new ArrayList<KLMClient>();
		boolean needCount = true;
		CountHolder cntHolder = new CountHolder();
		int offset = 0;
		int count = 9999;
		String headerValue = "";

		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		Map<String, String> filters = getFilterParameters(this.servletRequest, GROUP_FILTER_PARAMS);
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		try {
			OrderedJSONObject paginationParams = getGUIPaginatedParameters();
			offset = (int) paginationParams.get("offset");
			count = (int) paginationParams.get("count");
		} catch (Exception ex) {
			// If no paginated values are passed
		}

		try {
			KLMClient groupTemplate = new KLMClient();
			if (null != filters) {
				// TYPE here is an exact value, unlike the <> expression that getAllClientDetails
				// uses to exclude groups.
				filters.put("TYPE",Integer.toString(KLMClient.TYPE_GROUP));
				if (filters.get("NAME") != null) {
					String nameValue = filters.get("NAME");
					filters.put("NAME", nameValue.toUpperCase());
				}
			}
			groups = clientSvc.getAllClients(groupTemplate, offset, count, filters, needCount, cntHolder);
			if ((groups == null) || (groups.isEmpty())) {
				obj.put(GROUP, array);
				headerValue = this.servletRequest.getHeader("Range") +"/"+String.valueOf(cntHolder.getCount());
				if ((isSKLMUI != null) && (isSKLMUI.equalsIgnoreCase("true"))) {
					return Util.successGUIResponse(array.toString(), locale, headerValue);
				} else {
					return Util.errorResponse(404, obj, locale);
				}
			}

			for (KLMClient group : groups) {
				if (group.getType() == KLMClient.TYPE_GROUP)
					array.add(buildResponseObjectForGroup(group,false));
			}
			obj.put(GROUP, array);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		headerValue = this.servletRequest.getHeader("Range") +"/"+String.valueOf(cntHolder.getCount());
		if ((isSKLMUI != null) && (isSKLMUI.equalsIgnoreCase("true"))) {
			return Util.successGUIResponse(array.toString(), locale, headerValue);
		} else {
			return Util.successResponse(200, obj, locale);
		}
	}
	
	@Path("groups/clientList")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response getAllClientsNotInGroup() {
		// Returns only client names, under the client key, taken from getAllClientsOfGroup called
		// with a null group UUID. This is the only endpoint in this class checked against
		// Device_List rather than Device_Add.
		final String METHOD_NAME = "getAllClientsNotInGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray array = new JSONArray();
		Collection<KLMClient> clients = new ArrayList<KLMClient>();
		JSONArray clientList = new JSONArray();
		// verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_List, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}
		
		List<String> clientNames = new ArrayList<String>();
		try {
			clients = clientSvc.getAllClientsOfGroup(null);
			if (clients != null && !clients.isEmpty()) {
				for (KLMClient client : clients) {
					clientNames.add(client.getName());
				}
			}
			clientList.addAll(clientNames);
			obj.put(CLIENT, clientList);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Util.successResponse(200, obj, locale);
	}

	@Path("groups/{groupName}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response getGroupDetails(@PathParam("groupName") String groupName) {
		// Returns one group by path name. needList is true, so clients comes back as a JSON array.
		// The group object is placed under the client key, not groups.
		final String METHOD_NAME = "getGroupDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		// verify User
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
			return Util.errorResponse(401, obj, locale);
		}

		KLMClient group = new KLMClient();
		group.setName(groupName);
		try {

			Collection<KLMClient> clients = clientSvc.searchClient(group);
			if (clients == null || clients.isEmpty()) {
				obj.put(ERROR, resource.getFormattedString("CTGKM3535E", new Object[] { groupName }));
				obj.put(MESSAGE_ID, "CTGKM3535E");
				return Util.errorResponse(404, obj, locale);
			}

			obj.put(CLIENT, buildResponseObjectForGroup(clients.iterator().next(),true));
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, ex.getMessage(locale));
			obj.put(MESSAGE_ID, ex.getMessageID());
			return Util.errorResponse(ex.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	@PUT
	@Path("groups/updateGroupName")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "clientGroupName"), @SwaggerParam(name = "newClientGroupName") })
	@SwaggerDescription(tag = "tag.client")
	public Response updateGroupName(OrderedJSONObject reqBody) throws JMRuntimeException, IOException {

		// Renames a group. It reads clientGroupName and newClientGroupName, upper-cases both and
		// validates only the new one. Existence and clash checks are left to
		// updateClientGroupName, whose KLMException code becomes the response status.
		final String METHOD_NAME = "updateGroupName";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String groupNewName = "";
		String groupOldName = "";
		OrderedJSONObject obj = new OrderedJSONObject();

		// Verify User
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// Check for Extra Paramters
		try {
			validateRequestParameterNames(reqBody, UPDATE_GROUP_NAME_FILTER_PARAMS);
		} catch (KLMException e) {
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(this.locale));
			return Util.errorResponse(400, obj, locale);
		}

		try {
			authorizationService.checkPermission(userSession, KLMOperation.Device_Add, null);
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE, resource.getString("CTGKM3255E"));
			obj.put(MESSAGE_ID, "CTGKM3255E");
			return Util.errorResponse(401, obj, locale);
		}

		try {
			groupNewName = getParameterStringRequiredNonBlank(reqBody, "newClientGroupName");
			groupOldName = getParameterStringRequiredNonBlank(reqBody, "clientGroupName");
			groupNewName = groupNewName.toUpperCase();
			groupOldName = groupOldName.toUpperCase();
			validateGroupName(groupNewName);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(ERROR, e.getMessage(locale));
			obj.put(MESSAGE_ID, e.getMessageID());
			return Util.errorResponse(400, obj, locale);
		}

		// Rename the group
		try {
			// No device type is involved for groups, so only the client store is renamed, unlike
			// updateClientName.
			clientSvc.updateClientGroupName(groupOldName, groupNewName);
			obj.put(MESSAGE, resource.getString("CTGKM3547I"));
			obj.put(MESSAGE_ID, "CTGKM3547I");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			obj.put(MESSAGE_ID, e.getMessageID());
			obj.put(ERROR, e.getMessage(locale));
			APIUtil.auditResourceMgmtEventFailure(this, "Update Group", groupOldName, e.getMessage(locale));
			return Util.errorResponse(e.getResponseCode(), obj, locale);
		}
		return Util.successResponse(200, obj, locale);
	}

	// count the objects of a client by object type
	private JSONArray getObjectsToClient(KLMClient client) {
		// Counts a client's managed objects by type name, ignoring case. It returns one
		// {objectType, noOfObjects} entry per type whose count is above zero, in a fixed order:
		// symmetric, public, private, secret data, opaque, certificate. Types outside these six
		// are not counted, and a failed lookup is only traced and gives an empty array. For 2
		// symmetric keys and 1 certificate the result is [{SYMMETRIC_KEY, 2}, {CERTIFICATE, 1}].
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
	};

	/**
	 * Builds the JSON for one client: clientName, userCount with a users array, clientCert,
	 * managedObjectCount and an object summary string. A failure in a list lookup is traced and
	 * treated as absent rather than failing the request. A KLMException from the certificate
	 * search by UUID propagates to the caller.
	 */
	private OrderedJSONObject buildResponseObject(KLMClient client) throws KLMException {
		final String METHOD_NAME = "buildResponseObject(KLMClient)";
		OrderedJSONObject responseObject = new OrderedJSONObject();
		responseObject.put("clientName", client.getName());
		Collection<KLMClientUser> users = null;
		try {
			users = clientSvc.getUserAssociatedWithClient(client.getUuid());
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
		}
		// When the user lookup fails, userCount is 0 and no users key is written.
		if (users != null) {
			responseObject.put("userCount", users.size());
			List<String> usr = users.stream().map(KLMClientUser::getUserID).collect(Collectors.toList());
			JSONArray arr = new JSONArray();
			arr.addAll(usr);
			responseObject.put("users", arr);
		} else {
			responseObject.put("userCount", 0);
		}

		// Add CLient cert name
		String clientUUID = client.getUuid();
		String clientCertUUID = null;
		String clientCertName = "";
		ArrayList<KLMClientKeyCertRelation> clientKeyCerts = null;
		try {
			clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientSvc.getClientKeyCertsByClient(clientUUID);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
		}
		if (clientKeyCerts != null) {
			// The loop keeps only the last link's certificate UUID, so with several links the
			// alias shown is the last one's. clientCert is written, possibly empty, only when the
			// link lookup succeeded.
			Iterator<KLMClientKeyCertRelation> itClientKeyCerts = clientKeyCerts.iterator();
			while (itClientKeyCerts.hasNext()) {
				KLMClientKeyCertRelation clientKeyCertRelation = itClientKeyCerts.next();
				clientCertUUID = clientKeyCertRelation.getKeyCertUUID();
			}
			if (clientCertUUID != null && !clientCertUUID.isEmpty()) {
				KLMCertificate klmCert = certificateOperationService.searchCertificate(this.userSession, clientCertUUID);
				// The alias is HTML-escaped before it goes into the JSON.
				clientCertName = escapeHtmlCharacters(klmCert.getAlias());
			}
			responseObject.put("clientCert", clientCertName);
		}
		// End of client cert

		ArrayList<String> keyTypeArr = new ArrayList<String>();;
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

			// Builds a summary such as "Symmetric Key (3) Certificate (1) ", with a trailing
			// space, in the same fixed order as getObjectsToClient.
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

			for (String s : keyTypeArr) {
				listString += s + " ";
			}

			final String objectsTypeOwned = listString.toString();

			// managedObjectCount is the size of the whole list, so objects of a type outside the
			// six still count. For example, 3 symmetric, 1 certificate and 1 other object give 5,
			// while the summary shows only 4.
			responseObject.put("managedObjectCount", kmtObjects.size());
			responseObject.put("object", objectsTypeOwned);
		} else {
			// When the object lookup failed, the count is 0 and no object key is written.
			responseObject.put("managedObjectCount", 0);
		}

		return responseObject;
	}
	
	
	/**
	 * Builds a group's JSON: groupName, clientCount, clients, and totals over every member
	 * client's managed objects. needList picks the shape of clients: a JSON array for the
	 * single-group view, or a comma-separated string for the list view.
	 */
	private OrderedJSONObject buildResponseObjectForGroup(KLMClient group, boolean needList) throws KLMException {
		final String METHOD_NAME = "buildResponseObjectForGroup(KLMClient)";
		OrderedJSONObject responseObject = new OrderedJSONObject();
		responseObject.put("groupName", group.getName());
		Collection<KLMClient> clients = null;
		try {
			clients = clientSvc.getAllClientsOfGroup(group.getUuid());
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
		}
		if (clients != null) {
			responseObject.put("clientCount", clients.size());
			List<String> usr = clients.stream().map(KLMClient::getName).collect(Collectors.toList());
			String[] userArray = usr.toArray(new String[usr.size()]);
			// Arrays.toString gives "[A, B]", and stripping the brackets leaves "A, B".
			final String str = Arrays.toString(userArray).replaceAll("\\[|\\]", "");
			if(needList) {
				JSONArray clientList = new JSONArray();
				clientList.addAll(usr);
				responseObject.put("clients", clientList);
			}else {
				responseObject.put("clients", str);
			}
		} else {
			responseObject.put("clientCount", 0);
		}

		ArrayList<String> keyTypeArr = new ArrayList<String>();;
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
		int totalObjects = 0;
		// Counts are summed across all members, and a member whose object lookup fails adds
		// nothing. totalObjects adds each full list size, so objects outside the six types count
		// here as they do in buildResponseObject.
		if (clients != null) {
			for(KLMClient client : clients) {
				KMTObjectToClient objectsToClient = null;
				try {
					objectsToClient = kmtService.getAllKMTObjectsToAClient(client.getUuid());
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
					totalObjects = totalObjects + kmtObjects.size();
				} 
			}
		}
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
		for (String s : keyTypeArr) {
			listString += s + " ";
		}

		final String objectsTypeOwned = listString.toString();

		// Unlike buildResponseObject, object is always written here, as an empty string when no
		// member has objects.
		responseObject.put("managedObjectCount", totalObjects);
		responseObject.put("object", objectsTypeOwned);

		return responseObject;
	}

	// gets all the wasUsers
	@GET
	@Path("users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getWASUsers() {
		// Lists the user IDs of the group named by KLMPermission.getActionString(4096), the same
		// list assignUserstoClient checks names against. Only authentication is verified before
		// the lookup.
		final String METHOD_NAME = "getWASUsers";

		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return ex.getResponse();
		}
		try {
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
		return Util.successResponse(HttpServletResponse.SC_OK, obj, locale);
	}

	// validate the client name from client creation
	private int validateName(String deviceGroupName) throws KLMException {
		// Accepts one to 257 characters drawn from letters, digits and underscore, but not a lone
		// underscore. CLIENT_01 and 9A pass; _ and A-B fail. The int return is always 1, and
		// callers rely only on the exception.
		if (!deviceGroupName.matches("[a-zA-Z_0-9]([a-zA-Z_0-9]{0,256})") || deviceGroupName.equals("_")) {
			throw new KLMException("CTGKM3429E", new Object[] { escapeHtmlCharacters(deviceGroupName) });
		}
		return 1;
	}
	
	private int validateGroupName(String groupName) throws KLMException {
		// Same rule as validateName, except that the first character cannot be a digit: G1 passes
		// and 1G fails.
		if (!groupName.matches("[a-zA-Z_]([a-zA-Z_0-9]{0,256})") || groupName.equals("_")) {
			throw new KLMException("CTGKM3551E", new Object[] { escapeHtmlCharacters(groupName) });
		}
		return 1;
	}

	// Collects the filter parameters of the request, keyed by column name
	private Map<String, String> getFilterParameters(HttpServletRequest request, ArrayList<String> filterParams) {
		// Builds column-to-value filters from the request's query parameters. Only names listed in
		// filterParams that also map to a column are kept. Values holding * or ? go through
		// convertWildCards, so clientName=ab*c? puts NAME mapped to ab%c_. An empty map is
		// returned when nothing matches, never null.
		Map<String, String> filters = new HashMap<>();
		String colName = null;
		String value = null;
		Set<String> iter = request.getParameterMap().keySet();

		// Iterate over all the parameters in the URL
		for (String param : iter) {
			// Skip if not filter parameters
			if (!filterParams.contains(param))
				continue;

			// Retrieve column name that is used to filter
			colName = getColumnForParamName(param);
			if (colName == null)
				continue;

			// Retrieve value of filter parameters
			value = getParameterString(request, param);
			// Check if the filter parameters are containing wildcard or not
			if (value.contains("*") | value.contains("?")) {
				String newValue = convertWildCards(value);
				filters.put(colName, newValue);
			} else
				filters.put(colName, value);
		}
		return filters;
	}

	// Is this request parameter a filter parameter ?
	private boolean isFilterParam(String param) {

		// True when param equals an entry of FILTER_PARAMS, which holds only clientName.
		return ClientResource.FILTER_PARAMS.stream().anyMatch(p -> p.equals(param));
	}

	// For the given SKLM name, retrieve the corresponding column name
	private String getColumnForParamName(String param) {
		// clientName and groupName map to the NAME column and clientType to TYPE. Any other name, a blank name
		// or null maps to no column and is skipped.
		if (param == null || param.trim().length() == 0)
			return null;
		else if (param.equals("clientType"))
			return "TYPE";
		else if (param.equals("clientName"))
			return "NAME";
		else if (param.equals("groupName"))
			return "NAME";
		else
			return null;
	}

	/**
	 * Replaces every * with % and every ? with _, and returns null unchanged. Any % or _ already
	 * in the value passes through untouched.
	 */
	private String convertWildCards(String value) {
		if (value == null)
			return value;

		if (value.contains("*")) {
			value = value.replace("*", "%");
		}

		if (value.contains("?")) {
			value = value.replace("?", "_");
		}
		return value;
	}

}
