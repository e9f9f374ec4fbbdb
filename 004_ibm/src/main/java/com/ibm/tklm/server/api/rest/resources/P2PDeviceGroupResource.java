/*
 * REST endpoints under v1/ckms/devicegroup that manage peer-to-peer devices and their
 * certificates. They add a device by importing its certificate and then creating the device
 * record, replace a device's certificate, accept a pending client certificate and create its
 * device, delete a device and its certificate, and generate one key for a device group. Every
 * endpoint first checks authentication and returns that failure's own response, then reads fields
 * from each JSON object in the request array, then calls the certificate, device, config and
 * policy services. A KLMException is reported in the JSON body through the same
 * Util.successResponse call as success, so callers must read "code" to tell the outcomes apart.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.P2PRollbackHandler;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/devicegroup")
public class P2PDeviceGroupResource extends APIResource {

	/**
	 * Taken from the runtime class, so a subclass would show its own name in trace output.
	 */
	private final String CLASS_NAME = this.getClass().getName();
	/**
	 * Config key whose value names the keystore; the add, modify, delete and key endpoints read it
	 * on each request through the mbeanclient ConfigService.
	 */
	private static final String KEYSTORE_NAME = "config.keystore.name";
	/**
	 * These services are fetched from ServiceFactory once per resource instance, when the fields
	 * are initialised.
	 */
	private CertificateOperationService certOpService = ServiceFactory
			.getCertOperationService();
	private DeviceService deviceService = ServiceFactory.getDeviceService();
	/**
	 * This is the api ConfigService, used for accepting pending certificates; it is a different
	 * type from the mbeanclient ConfigService the endpoints use to read the keystore name.
	 */
	private ConfigService configService = ServiceFactory.getConfigService();
	private static final String P2P_HOST = "Owner";
	private static final String P2P_PEER = "Partner";
	/**
	 * JSON key that each endpoint reads to get the device group (device type) name.
	 */
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_FAMILY_ID = "deviceFamilyId";

	/**
	 * JAX-RS injects the headers, servlet context and request, and the base class receives them
	 * unchanged; construction may throw KLMException.
	 */
	public P2PDeviceGroupResource(@Context HttpHeaders headers,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {

		super(headers, servletContext, request);
	}

	/**
	 * Add P2P Device
	 *
	 * @param reqBody
	 * @return Response
	 */

	@POST
	@Path("addP2PDevice")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addP2PDevice(JSONArray reqBody) {

		final String METHOD_NAME = "addP2PDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		// Authentication runs before any parsing or service call, so an unauthenticated request
		// changes nothing and gets back the exception's own response.
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certFile = null;
		String import_path_id_serverbrowse = null;
		String clientType = null;
		String trusted = null;

		P2PPolicyProcessor p2pPolicyProcessor = null;
		P2PRollbackHandler rollbackHandler = null;
		KLMCertificate cert = null;
		KLMDevice device = null;
		// These two flags record which steps have finished, so the catch block undoes only those
		// steps.
		boolean isCertificateImported = false;
		boolean isDeviceCreated = false;
		// Nothing in this method assigns this, so the policy check always receives null for the
		// WWNN.
		String wwnnFromCert = null;

		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();
			rollbackHandler = new P2PRollbackHandler();

			com.ibm.tklm.mbeanclient.ConfigService configService1 = com.ibm.tklm.mbeanclient.ConfigService
					.getInstance();
			String keyStoreName = (String) configService1
					.getConfigEntry(KEYSTORE_NAME);
			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			this.log(METHOD_NAME, "Reading request parameters");

			// Each array element is cast to JSONObject, and each pass overwrites the same locals,
			// so when there are several objects only the last one's values are used. An empty
			// array leaves every field null, and the nulls go on to the policy check and the
			// import.
			Iterator iter = reqBody.iterator();

			while (iter.hasNext()) {

				JSONObject nodeJsonObj = (JSONObject) iter.next();

				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj,
						"ks_alias");
				this.log(METHOD_NAME, "ks_alias :" + certAlias);
				certFile = getParameterStringRequiredNonBlank(nodeJsonObj,
						"import_path_id_browsetext");
				this.log(METHOD_NAME, "import_path_id_browsetext :"
						+ certFile);
				import_path_id_serverbrowse = getParameterString(nodeJsonObj,
						"import_path_id_serverbrowse");
				this.log(METHOD_NAME, "import_path_id_serverbrowse :"
						+ import_path_id_serverbrowse);

				clientType = getParameterStringRequiredNonBlank(nodeJsonObj,
						"clientType");
				this.log(METHOD_NAME, "clientType : " + clientType);

				trusted = getParameterStringRequiredNonBlank(nodeJsonObj,
						"trusted");
				this.log(METHOD_NAME, "trusted : " + trusted);

				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj,
						DEVICE_TYPE);
				this.log(METHOD_NAME, DEVICE_TYPE + " : " + deviceType);
			}
			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "PreDeviceAdditionRules passed");
			// The policy check runs before anything is written, so if it rejects the request there
			// is nothing to roll back.
			p2pPolicyProcessor.preDeviceAdditionRules(userSession, deviceType,
					clientType, wwnnFromCert);
			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "Import for " + certAlias + "; File: " + certFile
					+ "; Device TYpe: " + deviceType);

			cert = new KLMCertificate();
			cert.setAlias(certAlias);
			// importCert returns the stored certificate, which replaces the local one; its alias,
			// subject alternative name and device type then describe the device.
			cert = certOpService.importCert(userSession, certFile, null, cert,
					keyStore, deviceType);

			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "Imported Client Certificate : " + cert.getUUID());

			// Set only after importCert returns normally, so a failed import never triggers the
			// certificate rollback.
			isCertificateImported = true;

			// The KLMDevice object is not passed to addDevice; its key alias is what the rollback
			// uses to find the device.
			device = new KLMDevice();
			device.setKeyAlias1(cert.getAlias());
			device.setWwn(cert.getSubjectAlternativeName());
			device.setSerialNumber(cert.getSubjectAlternativeName());
			device.setDeviceType(cert.getDeviceType());
			device.setDescription(clientType);

			// Names and values pair up by index. For example, clientType "host", SAN "W1" and
			// alias "A1" give description=host, worldwideName=W1 and aliasOne=A1. The SAN serves
			// as both the WWN and the serial number.
			String[] attributeTypes = { "description", "worldwideName",
					"aliasOne" };
			String[] attributeValues = { clientType,
					cert.getSubjectAlternativeName(), cert.getAlias() };

			// The boolean is only traced; isDeviceCreated is set whenever addDevice returns,
			// whether it returned true or false.
			boolean result = deviceService.addDevice(userSession,
					cert.getAlias(), deviceType, attributeTypes,
					attributeValues);

			isDeviceCreated = true;

			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "Added Device : " + result);

			this.log(METHOD_NAME, "Added P2P Device successfully in Device Group : "
					+ deviceType);

		} catch (KLMException e) {
			// Failure gives code "1" with the exception's message and message id. Then the
			// certificate rollback runs, and after it the device rollback, each only if its flag
			// was set.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessageID());
			obj.put("code", "1");
			obj.put("status", e.getMessage());
			obj.put("messageId", e.getMessageID());
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			if (isCertificateImported) {
				rollbackHandler.rollbackCertificateImport(userSession, cert);
			}
			if (isDeviceCreated) {
				rollbackHandler.rollbackDeviceCreation(userSession,
						device.getKeyAlias1());
			}
			return Util.successResponse(obj, locale);
		}

		// Success reports code "0" with the CTGKM3250I message and id.
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3250I"));
		obj.put("messageId", "CTGKM3250I");
		this.log(METHOD_NAME, "P2P Device added Successfully");
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Modify P2P Device Certificate
	 *
	 * @param reqBody
	 * @return Response
	 */

	@DelModRestricted
	@POST
	@Path("modifyP2PDeviceCert")
	@Produces(MediaType.APPLICATION_JSON)
	public Response modifyP2PDevice(JSONArray reqBody) {

		// Replaces the certificate of an existing P2P device, identified by the UUID of its
		// current certificate.
		final String METHOD_NAME = "modifyP2PDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certFile = null;
		String import_path_id_serverbrowse = null;
		String certUUID = null;
		String trusted = null;

		P2PPolicyProcessor p2pPolicyProcessor = null;

		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();

			com.ibm.tklm.mbeanclient.ConfigService configService1 = com.ibm.tklm.mbeanclient.ConfigService
					.getInstance();
			String keyStoreName = (String) configService1
					.getConfigEntry(KEYSTORE_NAME);

			this.log(METHOD_NAME, "Reading request parameters");

			// Same last-object-wins parsing as addP2PDevice, here also requiring "uuid".
			Iterator iter = reqBody.iterator();

			while (iter.hasNext()) {

				JSONObject nodeJsonObj = (JSONObject) iter.next();

				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj,
						"ks_alias");
				this.log(METHOD_NAME, "ks_alias :" + certAlias);

				certFile = getParameterStringRequiredNonBlank(nodeJsonObj,
						"import_path_id_browsetext");
				this.log(METHOD_NAME, "import_path_id_browsetext :"
						+ certFile);

				import_path_id_serverbrowse = getParameterString(nodeJsonObj,
						"import_path_id_serverbrowse");
				this.log(METHOD_NAME, "import_path_id_serverbrowse :"
						+ import_path_id_serverbrowse);

				certUUID = getParameterStringRequiredNonBlank(nodeJsonObj,
						"uuid");
				this.log(METHOD_NAME, "certUUID : " + certUUID);

				trusted = getParameterStringRequiredNonBlank(nodeJsonObj,
						"trusted");
				this.log(METHOD_NAME, "trusted : " + trusted);

				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj,
						DEVICE_TYPE);
				this.log(METHOD_NAME, DEVICE_TYPE + " : " + deviceType);
			}

			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "Import for " + certAlias + "; File: " + certFile
					+ "; Device TYpe: " + deviceType);

			// The new certificate gets a temporary alias, for example "dev1" becomes "TEMP_dev1".
			// The service receives this certificate together with the real alias and the old UUID,
			// and carries out the swap.
			KLMCertificate newCert = new KLMCertificate();
			newCert.setAlias("TEMP_" + certAlias);

			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);

			// This endpoint does no policy check and no rollback; the whole replacement is left to
			// this one service call.
			certOpService.updateAliasOfCertificateByCertUUID(userSession,
					certFile, newCert, keyStore, deviceType, certUUID,
					certAlias);

		} catch (KLMException e) {
			// This error path reports getLocalizedMessage, where the other handlers use
			// getMessage.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			obj.put("code", "1");
			obj.put("status", e.getLocalizedMessage());
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}

		obj.put("code", "0");
		// Success reports code "0" with the CTGKM3259I message and id.
		obj.put("status", resource.getString("CTGKM3259I"));
		obj.put("messageId", "CTGKM3259I");
		this.log(METHOD_NAME,resource.getString("CTGKM3259I"));
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Accept P2P Device Certificate which is in pending state
	 *
	 * @param reqBody
	 * @return Response
	 */

	@DelModRestricted
	@POST
	@Path("acceptPendingP2PCert")
	@Produces(MediaType.APPLICATION_JSON)
	public Response acceptPendingP2PCert(JSONArray reqBody) {

		// Runs in three stages with separate catch blocks: parse, then accept, then create the
		// device. An error in one stage stops the later ones.
		final String METHOD_NAME = "acceptPendingP2PCert";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceGroup = null;
		String certAlias = null;
		String clientType = null;
		String certUUID = null;

		P2PPolicyProcessor p2pPolicyProcessor = null;

		// Parsing only; a missing field returns before any state changes.
		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();

			this.log(METHOD_NAME, "Reading request parameters");

			Iterator iter = reqBody.iterator();

			while (iter.hasNext()) {

				JSONObject nodeJsonObj = (JSONObject) iter.next();

				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj,
						"ks_alias");
				this.log(METHOD_NAME, "ks_alias :" + certAlias);

				clientType = getParameterStringRequiredNonBlank(nodeJsonObj,
						"clientType");
				this.log(METHOD_NAME, "clientType : " + clientType);

				deviceGroup = getParameterStringRequiredNonBlank(nodeJsonObj,
						DEVICE_TYPE);
				this.log(METHOD_NAME, "clientType : " + deviceGroup);

				certUUID = getParameterStringRequiredNonBlank(nodeJsonObj,
						"certUUID");
				this.log(METHOD_NAME, "clientType : " + certUUID);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			obj.put("code", "1");
			obj.put("status", e.getLocalizedMessage());
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}

		try {
			// The policy check passes a null WWNN, and acceptance happens only if the check
			// passes.
			p2pPolicyProcessor.preDeviceAdditionRules(userSession, deviceGroup,
					clientType, null);
			configService.acceptPendingClientCert(userSession, certUUID,
					certAlias, deviceGroup);
			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "client certificate accepted successfully");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			obj.put("code", "1");
			obj.put("status", e.getMessage());
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}

		try {
			// Runs after acceptance, reading back the WWNN and the stored certificate by UUID. If
			// this stage fails, the error response is returned and the certificate stays accepted,
			// because no rollback is attempted here.
			String wwnn = certOpService.getWWNNForCertificate(userSession,
					certUUID);
			KLMCertificate cert = new KLMCertificate();
			cert = certOpService.searchCertificate(userSession, certUUID);

			KLMDevice device = new KLMDevice();
			device.setKeyAlias1(cert.getAlias());
			// The WWNN from the certificate service serves as both the WWN and the serial number,
			// in the same attribute layout as addP2PDevice.
			device.setWwn(wwnn);
			device.setSerialNumber(wwnn);
			device.setDeviceType(cert.getDeviceType());
			device.setDescription(clientType);

			String[] attributeTypes = { "description", "worldwideName",
					"aliasOne" };
			String[] attributeValues = { clientType, wwnn, cert.getAlias() };

			boolean result = deviceService.addDevice(userSession,
					cert.getAlias(), deviceGroup, attributeTypes,
					attributeValues);

			// The result only controls tracing; false still leads to the success response.
			if (result) {
				debug.trace("console", CLASS_NAME, METHOD_NAME,
                        "Device added successfully");
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			obj.put("code", "1");
			obj.put("status", e.getMessage());
			obj.put("messageId", e.getMessageID());
			return Util.successResponse(obj, locale);
		}

		// Unlike the add and modify endpoints, this success body has no messageId.
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3273I"));
		this.log(METHOD_NAME,resource.getString("CTGKM3273I"));
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Delete P2P Device
	 *
	 * @param reqBody
	 * @return Response
	 */

	@DelModRestricted
	@POST
	@Path("deleteP2PDevice")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteP2PDevice(JSONArray reqBody) {

		// Deletes the device first and destroys its certificate only after the device is removed.
		final String METHOD_NAME = "deleteP2PDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceType = null;
		String certAlias = null;
		String certUUID = null;
		String keyStoreName = null;

		P2PPolicyProcessor p2pPolicyProcessor = null;

		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();

			com.ibm.tklm.mbeanclient.ConfigService configService1 = com.ibm.tklm.mbeanclient.ConfigService
					.getInstance();
			keyStoreName = (String) configService1
					.getConfigEntry(KEYSTORE_NAME);

			this.log(METHOD_NAME, "Reading request parameters");

			// Reads "certAlias" and "certUUID" here, not the "ks_alias" key the other endpoints
			// use, and keeps the last object's values.
			Iterator iter = reqBody.iterator();

			while (iter.hasNext()) {

				JSONObject nodeJsonObj = (JSONObject) iter.next();

				certAlias = getParameterStringRequiredNonBlank(nodeJsonObj,
						"certAlias");
				this.log(METHOD_NAME, "certAlias :" + certAlias);

				certUUID = getParameterStringRequiredNonBlank(nodeJsonObj,
						"certUUID");
				this.log(METHOD_NAME, "certUUID : " + certUUID);

				deviceType = getParameterStringRequiredNonBlank(nodeJsonObj,
						DEVICE_TYPE);
				this.log(METHOD_NAME, DEVICE_TYPE + " : " + deviceType);
			}

			// The device is found by its aliasOne attribute, which addP2PDevice and
			// acceptPendingP2PCert set to the certificate alias.
			boolean isDeviceDeleted = deviceService.deleteDeviceByAliasOne(
					userSession, certAlias);

			debug.trace("console", CLASS_NAME, METHOD_NAME,
                    "isDeviceDeleted " + isDeviceDeleted);

			// When deletion returns false, no certificate is destroyed, yet the success response
			// below is still sent.
			if (isDeviceDeleted) {
				KLMCertificate cert = new KLMCertificate();
				// The certificate to destroy is identified by keystore name, alias and UUID, all
				// taken from the request and config rather than looked up.
				cert.setKeyStoreName(keyStoreName);
				cert.setAlias(certAlias);
				cert.setUUID(certUUID);

				certOpService.destroyCertificate(userSession, cert, true);
				debug.trace("console", CLASS_NAME, METHOD_NAME,
                        "Certificate of P2P Device deleted");
			}

		} catch (KLMException e) {
			// Unlike the other endpoints, this error uses the message id as "code" and a fixed
			// CTGKM3261E text; the exception's message only goes to trace.
			obj.put("code", "CTGKM3261E");
			obj.put("status", resource.getString("CTGKM3261E"));
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			return Util.successResponse(obj, locale);
		}

		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3262I"));
		this.log(METHOD_NAME,resource.getString("CTGKM3262I"));
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Add single key in a key group
	 * 
	 * @param reqBody
	 * @return Response
	 */

	@POST
	@Path("addSingleKey")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addSingleKey(JSONArray reqBody) {

		// Generates keys for a device group unless the policy processor reports that keys were
		// already added for it.
		final String METHOD_NAME = "addSingleKey";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		String deviceTypeParam = null;
		String keyPrefix = null;
		P2PPolicyProcessor p2pPolicyProcessor = null;
		// Nothing assigns this, so generateKeys receives null as the key group UUID.
		String keygroupUUId = null;
		try {
			p2pPolicyProcessor = new P2PPolicyProcessor();

			com.ibm.tklm.mbeanclient.ConfigService configService1 = com.ibm.tklm.mbeanclient.ConfigService
					.getInstance();
			String keyStoreName = (String) configService1
					.getConfigEntry(KEYSTORE_NAME);

			this.log(METHOD_NAME, "Reading request parameters");

			Iterator iter = reqBody.iterator();

			while (iter.hasNext()) {

				JSONObject nodeJsonObj = (JSONObject) iter.next();

				deviceTypeParam = getParameterStringRequiredNonBlank(
						nodeJsonObj, DEVICE_TYPE);
				this.log(METHOD_NAME, DEVICE_TYPE + " :" + deviceTypeParam);

				keyPrefix = getParameterStringRequiredNonBlank(nodeJsonObj,
						"key_prefix");
				this.log(METHOD_NAME, "keyPrefix :" + keyPrefix);
			}

			// The group name is resolved to its device type so that its instance id can be handed
			// to the policy check.
			KLMDeviceType devicetype = deviceService.lookupDeviceType(
					userSession, deviceTypeParam);

			boolean result = p2pPolicyProcessor.areKeysAddedInGroup(
					devicetype.getInstanceId(), keyStoreName);

			// A true result returns the CTGKM3263E error with code "1" and generates nothing.
			if (result) {
				obj.put("code", "1");
				obj.put("status", resource.getString("CTGKM3263E"));
				obj.put("messageId", "CTGKM3263E");
				debug.trace("server", CLASS_NAME, METHOD_NAME, resource.getString("CTGKM3263E"));
				return Util.successResponse(obj, locale);
			}

			KeyCertManagement keyCertManagement = KeyCertManagement
					.getInstance();

			// Passes the group name, the null key group UUID, the prefix, the literal "1" and the
			// keystore name.
			keyCertManagement.generateKeys(deviceTypeParam, keygroupUUId,
					keyPrefix, "1", keyStoreName);
		} catch (KLMException e) {
			// The error body holds code "1" and the message but no messageId.
			obj.put("code", "1");
			obj.put("status", e.getMessage());
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			return Util.successResponse(obj, locale);
		}

		obj.put("code", "0");
		// Success reuses the CTGKM3250I message, the same one addP2PDevice returns.
		obj.put("status", resource.getString("CTGKM3250I"));
		this.log(METHOD_NAME, "Single Key added Successfully");
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Each message goes to both the debug trace and standard output.
	 */
	private void log(String methodName, String message) {
		debug.trace("server", CLASS_NAME, methodName, message);
		System.out.println(message);
	}

	/**
	 * Logs the message like the two-argument form, then prints the throwable's stack trace to
	 * standard error.
	 */
	private void log(String methodName, String message, Throwable th) {
		this.log(methodName, message);
		th.printStackTrace();
	}
}
