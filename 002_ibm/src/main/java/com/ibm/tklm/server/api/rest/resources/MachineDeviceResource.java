/*
 * Serves v1/machineDevices, which links devices to machines: POST adds a link, GET lists the
 * devices linked to a machine, and DELETE removes a link. A machine is named by machineID,
 * machineText or both, and every handler requires at least one of them. The handlers share one
 * flow: an authentication check, a whitelist check of parameter names and value extraction that
 * map to 400, then a MachineIdentityService call that maps to 500. List entries come from
 * buildResponseObject, which writes every device field under a label text, with an empty string
 * for any missing value.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Machine Device resource adds, lists and removes the relations between machines and devices.
 */
@Path("v1/machineDevices")
public class MachineDeviceResource extends APIResource {

	/**
	 * Used in the shown code only as the class identifier for the debug entry, trace and exit
	 * calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Obtained once per instance in the constructor and used by all three handlers.
	 */
	private MachineIdentityService machineIdentityService;

	/**
	 * Label texts looked up in the constructor and used as JSON keys. They use the same message
	 * keys as the matching labels in PendingDeviceResource, so both listings name the shared
	 * device fields alike.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(9);

	/**
	 * validParamNames checks both the POST body and the DELETE query string; listValidParamNames
	 * leaves out deviceUUID, so a listing can filter only by machine. Both lists are filled once
	 * in the static block and only read afterwards.
	 */
	private static final ArrayList<String> validParamNames = new ArrayList<String>();
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();

	static {
		validParamNames.add("deviceUUID");
		validParamNames.add("machineID");
		validParamNames.add("machineText");

		listValidParamNames.add("machineID");
		listValidParamNames.add("machineText");
	}

	/**
	 * Every label is filled here before a handler runs, because displayAttribute reads the map for
	 * each field it writes.
	 */
	public MachineDeviceResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0650I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));
		labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM0655I", null));
		labels.put(Labels.IPADDRESS, getMessage("CTGKM0656I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
		machineIdentityService = ServiceFactory.getMachineIdentityService();
	}

	/**
	 * Links the device given by deviceUUID to a machine given by machineID, machineText or both.
	 * Parameter errors give a 400 and service errors a 500; on success the body holds result code
	 * "0" and a success message.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "deviceUUID"), @SwaggerParam(name = "machineID", required = false),
			@SwaggerParam(name = "machineText", required = false) })
	@SwaggerDescription(tag = "tag.devices")
	public Response addMachineDevice(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addMachineDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceUUID;
		String machineID;
		String machineText;
		try {
			validateRequestParameterNames(reqBody, validParamNames);
			deviceUUID = getParameterStringRequiredNonBlank(reqBody, "deviceUUID");
			// Each machine value is optional on its own. For example, a body with only deviceUUID
			// fails the check below with a 400, while {"deviceUUID":"d1","machineText":"m"} passes
			// with a null machineID.
			machineID = getParameterStringNonBlank(reqBody, "machineID");
			machineText = getParameterStringNonBlank(reqBody, "machineText");
			if (machineID == null && machineText == null) {
				throw new KLMException("CTGKM1401E", new Object[] { machineID, machineText });
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// From this endpoint the last argument is always false.
			machineIdentityService.addDevice(userSession, deviceUUID, machineID, machineText, false);
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Lists the devices linked to the machine named in the query string. One of machineID and
	 * machineText is required, and any other query name, deviceUUID included, is rejected by the
	 * whitelist.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "machineID"), @SwaggerQueryParam(name = "machineText") })
	@SwaggerDescription(tag = "tag.devices")
	public Response getMachineDeviceList() {
		final String METHOD_NAME = "getMachineDeviceList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String machineID;
		String machineText;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			machineID = getParameterStringNonBlank(servletRequest, "machineID");
			machineText = getParameterStringNonBlank(servletRequest, "machineText");
			if (machineID == null && machineText == null) {
				throw new KLMException("CTGKM1401E", new Object[] { machineText, machineID });
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			// A null collection is tolerated and yields an empty JSON array, as does an empty one.
			Collection<KLMDevice> devices = machineIdentityService.listDevices(userSession, machineID, machineText);
			if (devices != null) {
				for (KLMDevice device : devices) {
					responseArray.add(buildResponseObject(device));
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}

	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "deviceUUID", required = "true"),
			@SwaggerQueryParam(name = "machineID"), @SwaggerQueryParam(name = "machineText") })
	@SwaggerDescription(tag = "tag.devices")
	public Response deleteMachineDevice() {
		final String METHOD_NAME = "deleteMachineDevice";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceUUID;
		String machineID;
		String machineText;
		try {
			validateRequestParameterNames(servletRequest, validParamNames);
			deviceUUID = getParameterStringRequiredNonBlank(servletRequest, "deviceUUID");
			// These use getParameterString rather than the NonBlank getters used by add and list;
			// the check below only demands that they are not both null.
			machineID = getParameterString(servletRequest, "machineID");
			machineText = getParameterString(servletRequest, "machineText");
			if (machineID == null && machineText == null) {
				throw new KLMException("CTGKM1401E", new Object[] { deviceUUID, machineText });
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			machineIdentityService.removeDevice(userSession, deviceUUID, machineID, machineText);
			obj.put(resource.getString("CTGKM6008I"), "0");
			obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Turns one device into a JSON object with all nine label keys in a fixed order, so every
	 * entry in a listing has the same shape. The device type is resolved to its name first.
	 */
	private OrderedJSONObject buildResponseObject(KLMDevice device) throws KLMException {
		OrderedJSONObject outputObj = new OrderedJSONObject();
		String devTypeStr = null;
		// -1 means no device type and skips the lookup; when it is skipped, or the lookup returns
		// null, the type field is written as an empty string.
		if (device.getDeviceType() != -1) {
			KLMDeviceType devType = deviceService.lookupDeviceType(userSession, device.getDeviceType());
			if (devType != null) {
				devTypeStr = devType.getName();
			}
		}
		displayAttribute(outputObj, Labels.DESCRIPTION, device.getDescription());
		displayAttribute(outputObj, Labels.SERIALNUMBER, device.getSerialNumber());
		displayAttribute(outputObj, Labels.DEVICEUUID, device.getDeviceUuid());
		displayAttribute(outputObj, Labels.DEVICETYPE, devTypeStr);
		displayAttribute(outputObj, Labels.WWN, device.getWwn());
		displayAttribute(outputObj, Labels.SYMALIAS, device.getSymAlias());
		displayAttribute(outputObj, Labels.IPADDRESS, device.getIpAddress());
		displayAttribute(outputObj, Labels.KEYALIAS1, device.getKeyAlias1());
		displayAttribute(outputObj, Labels.KEYALIAS2, device.getKeyAlias2());
		return outputObj;
	}

	/**
	 * A null value is written as "", so the key is still present; a device with no WWN still gets
	 * the WWN key, set to "".
	 */
	private void displayAttribute(OrderedJSONObject obj, Labels label, String value) {
		obj.put(labels.get(label), value != null ? value : "");
	}

	/**
	 * Keys for the labels map; each constant gets its text in the constructor.
	 */
	private enum Labels {
		DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2
	}
}
